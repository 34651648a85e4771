/*
 * Extends the support map fragment so that a MapManager drives the map, and passes map operations
 * from the rest of the app on to it. The manager is created lazily in onResume, once getMap
 * returns a map. It is given bottom padding and the layout height, and after that receives every
 * resume and pause. Until the manager exists, each operation logs through RemoteLogger.abnormal
 * and does nothing, and the zoom query falls back to the last saved zoom.
 */
package com.ralnetra.android.hotelfinder;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.logger.RemoteLogger;
import com.ralnetra.android.hotelfinder.map.MapManager;
import com.ralnetra.android.hotelfinder.map.implementation.IMapObject;

public class FragmentMap extends SupportMapFragment {
	public static FragmentMap newInstance() {
		return new FragmentMap();
	}

	// Attributes
	private MapManager mMapManager;
	private View mLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = super.onCreateView(inflater, container, savedInstanceState);

		ViewTreeObserver observer = mLayout.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself so it runs only on the first pre-draw; returning
				// true lets that draw go ahead.
				mLayout.getViewTreeObserver().removeOnPreDrawListener(this);

				// The manager may not exist yet; in that case onResume passes the height itself
				// when it creates one.
				if (mMapManager != null) {
					mMapManager.layoutHeightChanged(mLayout.getHeight());
				}

				return true;
			}
		});

		return mLayout;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The manager is built only once. If getMap returns null, creation is tried again on the
		// next resume.
		if (mMapManager == null) {
			GoogleMap map = getMap();
			if (map != null) {
				Resources res = getResources();
				// The bottom padding equals the intrinsic height of the filter_00 drawable.
				int height = res.getDrawable(R.drawable.filter_00).getIntrinsicHeight();
				map.setPadding(0, 0, 0, height);
				mMapManager = new MapManager(map);
				// The height is sent here as well because the pre-draw listener may already have
				// run before the manager existed.
				mMapManager.layoutHeightChanged(mLayout.getHeight());
			}
		}

		if (mMapManager != null) {
			mMapManager.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mMapManager != null) {
			mMapManager.onPause();
		}
	}

	//==============================================================================================
	// Map operations
	//==============================================================================================
	boolean selectMapObject(IMapObject mapObject) {
		// Stays false when there is no manager, so callers see the selection as failed.
		boolean success = false;

		if (mMapManager != null) {
			success = mMapManager.selectMapObject(mapObject);
		} else {
			RemoteLogger.abnormal();
		}

		return success;
	}

	void moveTo(double latitude, double longitude, float zoom, int duration) {
		if (mMapManager != null) {
			mMapManager.moveTo(latitude, longitude, zoom, duration);
		} else {
			RemoteLogger.abnormal();
		}
	}

	void moveTo(double top, double right, double bottom, double left, int duration) {
		if (mMapManager != null) {
			mMapManager.moveTo(top, right, bottom, left, duration);
		} else {
			RemoteLogger.abnormal();
		}
	}

	void unselectAnySelectedMapObject() {
		if (mMapManager != null) {
			mMapManager.unselectAnySelectedMapObject();
		} else {
			RemoteLogger.abnormal();
		}
	}

	float getZoomLevel() {
		float zoomLevel;

		if (mMapManager != null) {
			zoomLevel = mMapManager.getZoomLevel();
		} else {
			RemoteLogger.abnormal();
			// With no manager yet, the zoom last saved in UserPreferences is returned instead of
			// the live map's.
			zoomLevel = UserPreferences.getLastLocationZoom();
		}

		return zoomLevel;
	}
}
