/*
 * Shows a room's free-text information under a localized title, turning HTML into plain text.
 * setRoomInformation replaces the text, and resetTextualData redraws it.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.R;

class RoomInformation implements Listable {
	private String mInformation;
	
	RoomInformation(String information) {
		mInformation = information;
	}

	@Override
	public int getViewType() {
		return R.layout.hotel_details_room_information;
	}
	
	@Override
	public void refreshPrice(String currency) {
	}
	
	@Override
	public void updatePriceDetails(View view) {
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent, View view) {
		View child = inflater.inflate(getViewType(), parent, false);
		setRoomInformation(child);
		setRoomInformationTitle(child);
		return child;
	}

	@Override
	public void resetTextualData(View view) {
		setRoomInformation(view);
		setRoomInformationTitle(view);
	}
	
	@Override
	public void onClick(View view, ActivityMain activity) {
	}

	/**
	 * Only stores the text, which reaches the screen on the next getView or resetTextualData.
	 */
	void setRoomInformation(String information) {
		mInformation = information;
	}

	private void setRoomInformation(View view) {
		final TextView value = (TextView) view.findViewById(R.id.hotel_details_room_information_value);
		value.setText(fromHtml(mInformation));
	}
	
	private void setRoomInformationTitle(View view) {
		final TextView title = (TextView) view.findViewById(R.id.hotel_details_room_information_title);
		title.setText(R.string.room_information);
	}
	
	@SuppressWarnings("deprecation")
	private String fromHtml(String html) {
		String result = "";
		if (!TextUtils.isEmpty(html)) {
			final Spanned spanned = Html.fromHtml(html);
			result = spanned.toString();
		}
		return result;
	}
}
