/*
 * Shows the location row of the hotel details: the address and, when positive, the formatted
 * distance to the city center with its label and icon. getView and resetTextualData run the same
 * two view writers, so resetTextualData also rereads the city-center label from resources on an
 * existing layout. The setters only store values for the next such call. The row cannot be clicked
 * and has no prices.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.util.StringUtils;

class Location implements Listable {

	private String mAddress;

	private int mDistanceToCenter;

	Location(final String address, final int distanceToCenter) {
		mAddress = address;
		mDistanceToCenter = distanceToCenter;
	}

	@Override
	public View getView(final LayoutInflater inflater, final ViewGroup parent, final View convertView) {
		final View layout = inflater.inflate(getViewType(), parent, false);
		setAddress(layout);
		setCityCenter(layout);
		return layout;
	}

	@Override
	public int getViewType() {
		return R.layout.hotel_details_location;
	}

	@Override
	public void onClick(final View view, final ActivityMain activity) {
		//Cannot be clicked
	}

	@Override
	public void refreshPrice(final String targetCurrency) {
		//This list of views does not contain price related stuff
	}

	@Override
	public void updatePriceDetails(final View layout) {
		//This list of views does not contain price related stuff
	}

	@Override
	public void resetTextualData(final View view) {
		setAddress(view);
		setCityCenter(view);
	}

	/**
	 * The package setters only store values; the private overload of setAddress is the one that
	 * writes to a layout.
	 */
	void setAddress(final String address) {
		mAddress = address;
	}

	void setDistanceToCenter(final int distanceToCenter) {
		mDistanceToCenter = distanceToCenter;
	}

	private void setAddress(final View layout) {
		final TextView address = (TextView) layout.findViewById(R.id.hotel_details_location_address);
		// A null address shows as empty text, because TextView treats null as an empty string.
		address.setText(mAddress);
	}

	private void setCityCenter(final View layout) {
		final TextView distanceToCenter = (TextView) layout.findViewById(R.id.hotel_details_location_city_center_distance);
		final TextView cityCenter = (TextView) layout.findViewById(R.id.hotel_details_location_city_center_text);
		final ImageView centerIcon = (ImageView) layout.findViewById(R.id.hotel_details_location_city_center_icon);
		// A zero or negative distance hides the distance, its label and its icon. A positive
		// distance shows them again, also on a layout that was hidden.
		if (mDistanceToCenter <= 0) {
			distanceToCenter.setVisibility(View.GONE);
			cityCenter.setVisibility(View.GONE);
			centerIcon.setVisibility(View.GONE);
		}
		else {
			final String formatedDistanceToCenter = StringUtils.getDistanceFormatedString(mDistanceToCenter);
			distanceToCenter.setText(formatedDistanceToCenter);
			// Set from resources on every call, so resetTextualData picks up the current resource
			// value.
			cityCenter.setText(R.string.city_center);
			distanceToCenter.setVisibility(View.VISIBLE);
			cityCenter.setVisibility(View.VISIBLE);
			centerIcon.setVisibility(View.VISIBLE);
		}
	}
}
