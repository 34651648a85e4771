/*
 * Backs the details ListView with a list of Listable items, each of which inflates and binds its
 * own row. The add methods append items in call order, so the order on screen is the order in
 * which callers add them. The refresh methods find an item by its class, or a room by its id, and
 * change that item's state in place. Lifecycle calls such as load, pause, resume and release are
 * forwarded to every image slide show, and free is forwarded to every room details item.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.map.community.CommunityInfoDataHolder;
import com.ralnetra.android.hotelfinder.map.community.CommunityReviewData;
import com.ralnetra.android.hotelfinder.map.hotels.providerdetails.ProvidersHotelDetails.ProviderHotelDetails.HotelAcceptedCard;
import com.ralnetra.android.hotelfinder.map.hotels.providerdetails.ProvidersHotelDetails.ProviderHotelDetails.HotelDescription;
import com.ralnetra.android.hotelfinder.map.hotels.providerdetails.ProvidersHotelDetails.ProviderHotelDetails.HotelFacility;
import com.ralnetra.android.hotelfinder.map.hotels.providerdetails.ProvidersHotelDetails.ProviderHotelDetails.HotelRoom;

import java.util.ArrayList;
import java.util.List;

public class DetailsListAdapter extends ArrayAdapter<Listable> {

	private final LayoutInflater mInflater;

	public DetailsListAdapter() {
		// The layout id passed to ArrayAdapter is not used for rows because getView is overridden.
		// The backing list starts empty.
		super(Globals.context, R.layout.images_slide_show, new ArrayList<Listable>());
		mInflater = (LayoutInflater) Globals.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Listable listable = getItem(position);
		View view = listable.getView(mInflater, parent, convertView);
		return view;
	}

	public void addLoading() {
		add(new Loading());
	}

	/**
	 * Each add method appends one new item. ArrayAdapter.add notifies observers by default, so the
	 * list redraws.
	 */
	public void addImageSlideShow(MelonImageManager imageManager) {
		add(new ImageSlideShow(imageManager));
	}

	public void addFacilities(List<HotelFacility> facilities) {
		add(new Facilities(facilities));
	}

	public void addRoomDetails(HotelRoom hotelRoom, boolean clickable) {
		add(new RoomDetails(hotelRoom, clickable));
	}

	public void addHotelInformation(String checkIn, String checkOut,
			List<HotelDescription> desc, List<HotelAcceptedCard> cards) {
		add(new HotelInformation(checkIn, checkOut, desc, cards));
	}

	public void addRoomInformation(String roomInfo) {
		add(new RoomInformation(roomInfo));
	}

	public void addDrivingDirection(double latitude, double longitude) {
		add(new DrivingDirections(latitude, longitude));
	}

	public void addConvertedPriceReminder(String originalCurrency) {
		add(new ConvertedPriceReminder(originalCurrency));
	}

	public void addLocation(String address, int distanceToCenter) {
		add(new Location(address, distanceToCenter));
	}

	public void addTotalRooms(int totalRooms) {
		add(new TotalRooms(totalRooms));
	}

	public void addReview(CommunityReviewData reviewData) {
		add(new CommunityReview(reviewData));
	}

	public void addCommunityContactInformation(CommunityInfoDataHolder holder, int distanceToCenter) {
		add(new CommunityContactInformation(holder, distanceToCenter));
	}

	public void addCommunityInformation(CommunityInfoDataHolder holder) {
		add(new CommunityInformation(holder));
	}

	/**
	 * Accepts any Listable, which covers item types without a dedicated add method, such as
	 * Community.
	 */
	public void addItem(Listable listable) {
		add(listable);
	}

	/**
	 * There is no break here, so every RoomDetails item whose id matches receives the manager, not
	 * just the first.
	 */
	public void setRoomImageManager(int roomId, MelonImageManager imageManager) {
		final int size = getCount();
		for (int i = 0; i < size; i++) {
			final Listable item = getItem(i);
			if (item instanceof RoomDetails) {
				final RoomDetails roomDetails = (RoomDetails) item;
				if (roomDetails.getId() == roomId) {
					roomDetails.setImageManager(imageManager);
				}
			}
		}
	}

	/**
	 * Stops at the first Community item it finds. An empty adapter returns false.
	 */
	public boolean containsCommunityInfo() {
		boolean result = false;
		final int size = getCount();
		for (int i = 0; i < size; i++) {
			final Listable item = getItem(i);
			if (item instanceof Community) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * The refresh methods change item state only and do not call notifyDataSetChanged. A visible
	 * row shows the new values only once it is bound again through getView or resetTextualData.
	 * Except where noted, they update the first matching item and stop.
	 */
	public void refreshTotalRooms(int totalRooms) {
		final int size = getCount();
		for (int i = 0; i < size; i++) {
			final Listable item = getItem(i);
			if (item instanceof TotalRooms) {
				final TotalRooms totalRoomsItem = (TotalRooms) item;
				totalRoomsItem.setRoomCount(totalRooms);
				break;
			}
		}
	}

	/**
	 * Matches on room id, so a room that is not already in the list is ignored rather than added.
	 */
	public void refreshHotelRoom(HotelRoom hotelRoom) {
		final int size = getCount();
		for (int i = 0; i < size; i++) {
			final Listable item = getItem(i);
			if (item instanceof RoomDetails) {
				final RoomDetails roomDetails = (RoomDetails) item;
				if (roomDetails.getId() == hotelRoom.getId()) {
					roomDetails.setHotelRoom(hotelRoom);
					break;
				}
			}
		}
	}

	public void refreshConvertedPriceReminder(String originalCurrency) {
		final int size = getCount();
		for (int i = 0; i < size; i++) {
			final Listable item = getItem(i);
			if (item instanceof ConvertedPriceReminder) {
				final ConvertedPriceReminder reminder = (ConvertedPriceReminder) item;
				reminder.setOriginalCurrency(originalCurrency);
				break;
			}
		}
	}

	public void refreshFacilities(List<HotelFacility> facilitiesList) {
		final int size = getCount();
		for (int i = 0; i < size; i++) {
			final Listable item = getItem(i);
			if (item instanceof Facilities) {
				final Facilities facilities = (Facilities) item;
				facilities.setFacilities(facilitiesList);
				break;
			}
		}
	}

	/**
	 * Replaces both the address and the distance on the first Location item.
	 */
	public void refreshLocation(String address, int distanceToCenter) {
		final int size = getCount();
		for (int i = 0; i < size; i++) {
			final Listable item = getItem(i);
			if (item instanceof Location) {
				final Location location = (Location) item;
				location.setAddress(address);
				location.setDistanceToCenter(distanceToCenter);
				break;
			}
		}
	}

	/**
	 * Replaces all four fields of the first HotelInformation item together.
	 */
	public void refreshHotelInformation(String checkIn, String checkOut,
			List<HotelDescription> description, List<HotelAcceptedCard> cards) {
		final int size = getCount();
		for (int i = 0; i < size; i++) {
			final Listable item = getItem(i);
			if (item instanceof HotelInformation) {
				final HotelInformation hotelInformation = (HotelInformation) item;
				hotelInformation.setCheckIn(checkIn);
				hotelInformation.setCheckOut(checkOut);
				hotelInformation.setHotelDescription(description);
				hotelInformation.setAcceptedCreditCards(cards);
				break;
			}
		}
	}

	/**
	 * Unlike the other refresh methods, this one has no break and updates every RoomInformation
	 * item.
	 */
	public void refreshHotelRoomInformation(String roomInformation) {
		final int size = getCount();
		for (int i = 0; i < size; i++) {
			final Listable item = getItem(i);
			if (item instanceof RoomInformation) {
				final RoomInformation roomInformationItem = (RoomInformation) item;
				roomInformationItem.setRoomInformation(roomInformation);
			}
		}
	}

	/**
	 * ListView children hold only the visible rows, so adapter position p maps to child p minus
	 * the first visible position. For example, with positions 3 to 5 visible, items 3, 4 and 5 are
	 * reset on children 0, 1 and 2.
	 */
	public void resetTextualData(ListView listView) {
		int firstVisibleItemIndex = listView.getFirstVisiblePosition();
		int lastVisibleItemIndex = listView.getLastVisiblePosition();
		for (int listViewChildIndex = firstVisibleItemIndex; listViewChildIndex <= lastVisibleItemIndex; listViewChildIndex++) {
			final Listable item = getItem(listViewChildIndex);
			final View view = listView.getChildAt(listViewChildIndex - firstVisibleItemIndex);
			item.resetTextualData(view);
		}
	}

	/**
	 * Loops over the whole list, not only the visible rows, so slide shows that are off screen are
	 * reached too.
	 */
	public void loadInitialResources() {
		final int size = getCount();
		for (int i = 0; i < size; i++) {
			final Listable item = getItem(i);
			if (item instanceof ImageSlideShow) {
				final ImageSlideShow imageSlideShow = (ImageSlideShow) item;
				imageSlideShow.loadInitialResources();
			}
		}
	}

	/**
	 * Like the resume and release calls below, this reaches every ImageSlideShow in the adapter,
	 * whether or not its row is visible.
	 */
	public void pauseScheduledActions() {
		final int size = getCount();
		for (int i = 0; i < size; i++) {
			final Listable item = getItem(i);
			if (item instanceof ImageSlideShow) {
				final ImageSlideShow imageSlideShow = (ImageSlideShow) item;
				imageSlideShow.pauseScheduledActions();
			}
		}
	}

	public void resumeScheduledActions() {
		final int size = getCount();
		for (int i = 0; i < size; i++) {
			final Listable item = getItem(i);
			if (item instanceof ImageSlideShow) {
				final ImageSlideShow imageSlideShow = (ImageSlideShow) item;
				imageSlideShow.resumeScheduledActions();
			}
		}
	}

	public void releaseResources() {
		final int size = getCount();
		for (int i = 0; i < size; i++) {
			final Listable item = getItem(i);
			if (item instanceof ImageSlideShow) {
				final ImageSlideShow imageSlideShow = (ImageSlideShow) item;
				imageSlideShow.releaseResources();
			}
		}
	}

	/**
	 * Forwards free to every RoomDetails item. The items themselves stay in the adapter.
	 */
	public void free() {
		int size = getCount();
		for (int i = 0; i < size; i++) {
			final Listable item = getItem(i);
			if (item instanceof RoomDetails) {
				final RoomDetails roomDetails = (RoomDetails) item;
				roomDetails.free();
			}
		}
	}

}
