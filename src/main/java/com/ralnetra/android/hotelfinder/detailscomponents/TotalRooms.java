/*
 * Shows the number of rooms as a single localized line, using the singular or plural string for
 * the count.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.globals.Globals;

class TotalRooms implements Listable {
	private int mRoomsCount;
	
	TotalRooms(int roomsCount) {
		mRoomsCount = roomsCount;
	}

	@Override
	public int getViewType() {
		return R.layout.hotel_details_total_rooms;
	}
	
	@Override
	public void refreshPrice(String currency) {
		// noop
	}
	
	@Override
	public void updatePriceDetails(View view) {
		// noop
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent, View view) {
		View child = inflater.inflate(getViewType(), parent, false);
		resetTextualData(child);
		return child;
	}
	
	@Override
	public void resetTextualData(View view) {
		// The whole inflated view is cast, so the layout's root must itself be a TextView.
		final TextView text = (TextView) view;
		text.setText(getRoomsText(mRoomsCount));
	}
	
	@Override
	public void onClick(View view, ActivityMain activity) {
	}
	
	/**
	 * Only stores the count; the text changes on the next resetTextualData.
	 */
	void setRoomCount(int roomsCount) {
		mRoomsCount = roomsCount;
	}

	private static String getRoomsText(int count) {
		final Context context = Globals.context;
		final Resources resources = context.getResources();
		// Only a count of exactly 1 picks the singular string. Zero and larger counts use the
		// plural, and the count is passed as the format argument.
		return resources.getString(count == 1 ? R.string.total_room : R.string.total_rooms, count);
	}
	
}
