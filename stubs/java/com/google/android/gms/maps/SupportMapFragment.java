// Stand-in for Google Play Services maps: a support Fragment whose view is an empty FrameLayout
// (no tiles are drawn) and whose GoogleMap exists from the first onCreateView on.
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class SupportMapFragment extends Fragment {
	private GoogleMap mMap;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		BitmapDescriptorFactory.initialize(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new FrameLayout(getActivity());
		if (mMap == null) {
			mMap = new GoogleMap(view);
		} else {
			mMap.setView(view);
		}
		return view;
	}

	/** Null until the fragment's view has been made. */
	public final GoogleMap getMap() {
		return mMap;
	}
}
