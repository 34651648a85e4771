/*
 * Renders one hotel room as a list row with occupancy icons, the room type and a price range. The
 * arrow is shown only when the row is clickable. Clicking a clickable row creates a
 * FragmentHotelDetailsRoom, hands it to ActivityMain and keeps a reference to it. Later text
 * resets and image-manager changes then reach the fragment while it is added. The room and image
 * manager can be swapped after construction, and free releases the image manager's caches.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.FragmentHotelDetailsRoom;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.map.hotels.providerdetails.ProvidersHotelDetails;
import com.ralnetra.android.hotelfinder.util.StringUtils;

class RoomDetails implements Listable {
	/**
	 * Passed to the room fragment on click. It is null until setImageManager is called, and again
	 * after free.
	 */
	private MelonImageManager mImageManager;
	/**
	 * Set on each click of a clickable row. Every use first checks isAdded, since the fragment may
	 * no longer be attached.
	 */
	private FragmentHotelDetailsRoom mHotelDetailsRoom = null;
	private ProvidersHotelDetails.ProviderHotelDetails.HotelRoom mHotelRoom;
	final private boolean mIsClickable;
	
	RoomDetails(ProvidersHotelDetails.ProviderHotelDetails.HotelRoom hotelRoom, boolean isClickable){
		mHotelRoom = hotelRoom;
		mIsClickable = isClickable;
	}
	
	@Override
	public int getViewType() {
		return R.layout.hotel_details_room;
	}
	
	@Override
	public void refreshPrice(String currency) {
	}
	
	@Override
	public void updatePriceDetails(View view) {
		// Only the price range is redrawn here; refreshPrice does nothing.
		setPriceRange(view);
	}
	

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent, View view) {
		View child = inflater.inflate(getViewType(), parent, false);
		adjustRooms(child);
		adjustArrow(child);
		setRoomType(child);
		setPriceRange(child);
		return child;
	}
	
	@Override
	public void resetTextualData(View view) {
		setRoomType(view);
		if ((mHotelDetailsRoom != null) && mHotelDetailsRoom.isAdded()) {
			mHotelDetailsRoom.resetTextualData(mHotelRoom);
		}
	}

	@Override
	public void onClick(View view, ActivityMain activity) {
		if (mIsClickable) {
			mHotelDetailsRoom = FragmentHotelDetailsRoom.newInstance(view, mHotelRoom, mImageManager);
			activity.addHotelRoom(view, mHotelDetailsRoom);
		}
	}
	
	void setImageManager(MelonImageManager imageManager) {
		mImageManager = imageManager;
		if ((mHotelDetailsRoom != null) && mHotelDetailsRoom.isAdded()) {
			mHotelDetailsRoom.setImageManager(imageManager);
		}
	}
	
	/**
	 * Only swaps the data. The row shows the new room after the next getView, resetTextualData or
	 * updatePriceDetails call.
	 */
	void setHotelRoom(ProvidersHotelDetails.ProviderHotelDetails.HotelRoom hotelRoom) {
		mHotelRoom = hotelRoom;
	}
	
	int getId() {
		return mHotelRoom.getId();
	}
	
	/**
	 * Frees the manager's caches and drops the reference, so a second call does nothing.
	 */
	void free() {
		if (mImageManager != null) {
			mImageManager.free();
			mImageManager = null;
		}
	}
	
	/**
	 * One to four guests show that many room icons. Above four, one icon is shown with a count
	 * label; for example, 6 gives "6 X". Zero or negative counts set no icon and no label.
	 */
	private void adjustRooms(View view) {
		final int persons = mHotelRoom.getPersons();
		
		final TextView number = (TextView) view.findViewById(R.id.hotel_details_room_persons_text);
		final ImageView one = (ImageView) view.findViewById(R.id.hotel_details_room_persons_one);
		final ImageView two = (ImageView) view.findViewById(R.id.hotel_details_room_persons_two);
		final ImageView three = (ImageView) view.findViewById(R.id.hotel_details_room_persons_three);
		final ImageView four = (ImageView) view.findViewById(R.id.hotel_details_room_persons_four);

		if (persons == 1) {
			one.setImageResource(R.drawable.room);
		} else if (persons == 2){
			one.setImageResource(R.drawable.room);
			two.setImageResource(R.drawable.room);
		} else if (persons == 3){
			one.setImageResource(R.drawable.room);
			two.setImageResource(R.drawable.room);
			three.setImageResource(R.drawable.room);
		} else if (persons == 4){
			one.setImageResource(R.drawable.room);
			two.setImageResource(R.drawable.room);
			three.setImageResource(R.drawable.room);
			four.setImageResource(R.drawable.room);
		} else if (persons > 4){
			one.setImageResource(R.drawable.room);
			number.setText(persons + " X");
		}
	}
	
	private void adjustArrow(View view) {
		if (!mIsClickable) {
			final ImageView arrow = (ImageView) view.findViewById(R.id.hotel_details_room_arrow);
			arrow.setVisibility(View.GONE);
		}
	}

	private void setRoomType(View view) {
		final String roomType = mHotelRoom.getRoomType();
		final TextView roomTypeComponent = (TextView) view.findViewById(R.id.hotel_details_room_type);
		roomTypeComponent.setText(roomType);
	}

	private void setPriceRange(View view) {
		final double minimalPrice = mHotelRoom.getMinimalPrice();
		final double maximumPrice = mHotelRoom.getMaximumPrice();
		final TextView priceRange = (TextView) view.findViewById(R.id.hotel_details_room_price);
		// If either bound is below Const.FLOATING_POINT_ZERO, the not-available text replaces the
		// range.
		if ((minimalPrice < Const.FLOATING_POINT_ZERO) || (maximumPrice < Const.FLOATING_POINT_ZERO)) {
			priceRange.setText(R.string.not_available);
		} else {
			// The user's currency code prefixes the range, and each number gets an asterisk when
			// the room's currency differs. For example, a user currency of EUR and a USD room give
			// "EUR <min>* - <max>*", with numbers formatted by StringUtils.formatHotelPrice.
			final boolean convert = !UserPreferences.getCurrency().equals(mHotelRoom.getCurrency());
			String text = UserPreferences.getCurrency() + " ";
			text += formatPrice(minimalPrice, convert);
			text += " - ";
			text += formatPrice(maximumPrice, convert);
			
			priceRange.setText(text);
		}
	}

	private String formatPrice(double price, boolean convered) {
		String format = StringUtils.formatHotelPrice(price);
		if (convered) {
			format += "*";
		}
		return format;
	}
}
