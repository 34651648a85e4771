/*
 * Fills the facilities row of the hotel details list with up to five facility icons plus a
 * trailing "more" icon, and opens a facilities fragment when the row is clicked. getView inflates
 * the row and runs setFacilityImages over the current list. onClick creates the fragment and keeps
 * it, so resetTextualData can pass the list to it again while it is still attached. The price
 * callbacks do nothing here.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.FragmentHotelDetailsFacilities;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.map.hotels.providerdetails.ProvidersHotelDetails;
import com.ralnetra.android.hotelfinder.util.FacilitiesMapping;

import java.util.List;

class Facilities implements Listable {

	private static final int[] FIELDS = new int[]{R.id.hotel_details_facilities_one, R.id.hotel_details_facilities_two,
			R.id.hotel_details_facilities_three, R.id.hotel_details_facilities_four, R.id.hotel_details_facilities_five,
			R.id.hotel_details_facilities_six};

	private List<ProvidersHotelDetails.ProviderHotelDetails.HotelFacility> mFacilities;

	/**
	 * Set only by onClick, so it stays null until the row is first clicked, and until then
	 * resetTextualData does nothing.
	 */
	private FragmentHotelDetailsFacilities mShowedFacilities = null;

	Facilities(final List<ProvidersHotelDetails.ProviderHotelDetails.HotelFacility> facilities) {
		mFacilities = facilities;
	}

	@Override
	public View getView(final LayoutInflater inflater, final ViewGroup parent, final View convertView) {
		final View layout = inflater.inflate(getViewType(), parent, false);
		setFacilityImages(layout);
		return layout;
	}

	@Override
	public int getViewType() {
		return R.layout.hotel_details_facilities;
	}

	@Override
	public void onClick(final View itemView, final ActivityMain activity) {
		mShowedFacilities = FragmentHotelDetailsFacilities.newInstance(itemView, mFacilities);
		activity.addHotelFacilities(itemView, mShowedFacilities);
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
		if (mShowedFacilities != null && mShowedFacilities.isAdded()) {
			mShowedFacilities.resetTextualData(mFacilities);
		}
	}

	/**
	 * Replaces the list used by the next getView, onClick or resetTextualData; icons already drawn
	 * on an inflated row are not changed.
	 */
	void setFacilities(final List<ProvidersHotelDetails.ProviderHotelDetails.HotelFacility> facilities) {
		mFacilities = facilities;
	}

	private void setFacilityImages(final View layout) {
		int index = 0;
		for (final ProvidersHotelDetails.ProviderHotelDetails.HotelFacility facility : mFacilities) {
			final int facilityId = facility.getId();
			final int resourceId = FacilitiesMapping.resolveToDrawableResourceId(facilityId);
			// Facilities that map to the default icon take no slot, so the slot index advances
			// only for facilities that have their own icon.
			if (resourceId == R.drawable.icon_default) {
				continue;
			}
			//noinspection ResourceType
			final ImageView image = (ImageView) layout.findViewById(FIELDS[index++]);
			image.setImageResource(resourceId);

			// the last slot is reserved for the "more" icon
			if (index >= FIELDS.length - 1) {
				break;
			}
		}
		//noinspection ResourceType
		final ImageView image = (ImageView) layout.findViewById(FIELDS[index]);
		image.setImageResource(R.drawable.icon_more);
	}
}
