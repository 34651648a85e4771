package com.ralnetra.android.hotelfinder.detailscomponents;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.R;

/**
 * A placeholder row shown while details load. It has no click or price behaviour.
 */
public class Loading implements Listable {

	@Override
	public View getView(final LayoutInflater inflater, final ViewGroup parent, final View convertView) {
		return inflater.inflate(getViewType(), parent, false);
	}

	@Override
	public int getViewType() {
		return R.layout.hotel_details_loading;
	}

	@Override
	public void onClick(final View info, final ActivityMain mainActivity) {
		//Cannot be clicked
	}

	@Override
	public void refreshPrice(final String userCurrency) {
		//This list of views does not contain price related stuff
	}

	@Override
	public void updatePriceDetails(final View layout) {
		//This list of views does not contain price related stuff
	}

	/**
	 * Expects a view inflated from hotel_details_loading. It only re-reads the loading string from
	 * resources.
	 */
	@Override
	public void resetTextualData(final View view) {
		((TextView) view.findViewById(R.id.hotel_details_loading_text)).setText(R.string.loading);
	}


}
