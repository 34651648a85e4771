/*
 * Shows one provider's details for a hotel as a list of rows, with a button that opens the
 * provider's booking URL. newInstance fills the fields before any view exists. createView builds
 * the layout and fills the adapter from the details, or adds a loading row while the details are
 * still null. setData later supplies the details and rebuilds the rows, while resetTextualData
 * updates the text of rows that already exist. Events received between onStart and onStop pause
 * and resume the adapter's scheduled actions around overlay animations, load and release
 * resources, and refresh prices; a low-priority thread loads each room's first photo.
 */
package com.ralnetra.android.hotelfinder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnetra.android.hotelfinder.detailscomponents.DetailsListAdapter;
import com.ralnetra.android.hotelfinder.detailscomponents.Listable;
import com.ralnetra.android.hotelfinder.detailscomponents.MelonImageManager;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.map.hotels.HotelProvider;
import com.ralnetra.android.hotelfinder.map.hotels.providerdetails.ProvidersHotelDetails;
import com.ralnetra.android.hotelfinder.map.hotels.providers.Provider;

import java.util.List;

public class FragmentHotelDetails extends BaseFragment {

    /**
     * Only passed to activity.preDrawHotelDetails in notifyViewPreDraw; nothing else in this class
     * reads it.
     */
    private View mItemContainer;

    private View mLayout;
    private Hotel mHotel;
    private Provider mProvider;
    /**
     * Null means the details are still loading; the booking button, the show-animation handler and
     * the downloader all rely on it being set.
     */
    private ProvidersHotelDetails.ProviderHotelDetails mProviderHotelDetails;
    private TextView mBookHotel;
    private TextView mWith;
    private ListView mDetailsList;
    private DetailsListAdapter mItemsAdapter;
    /**
     * Counts overlay animations (images, facilities, room) that have started showing but not
     * finished hiding; scheduled actions stay paused while it is above zero.
     */
    private int mEventCounter = 0;
    private MelonImageManager mImageManager = null;
    /**
     * Set when the show animation ends before details exist, so that setData starts the initial
     * loading instead.
     */
    private boolean mInitialLoading = false;

    /**
     * Time in milliseconds of the last accepted list click, used by the 1500 ms debounce.
     */
    private long mLastItemClick = 0;

    /**
     * The adapter is created here, so setData, notifyForEvent and onDetach can use it before or
     * without a view; provider must be non-null, while hotelDetails may be null.
     */
    static FragmentHotelDetails newInstance(
            View itemContainer,
            Hotel hotel,
            HotelProvider provider,
            ProvidersHotelDetails.ProviderHotelDetails hotelDetails,
            MelonImageManager imageManager) {
        FragmentHotelDetails result = new FragmentHotelDetails();
        result.mItemContainer = itemContainer;
        result.mHotel = hotel;
        result.mProvider = provider.getProvider();
        result.mProviderHotelDetails = hotelDetails;
        result.mItemsAdapter = new DetailsListAdapter();
        result.mImageManager = imageManager;
        return result;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container because the inflated view is returned to the caller.
        mLayout = inflater.inflate(R.layout.fragment_hotel_details, container, false);

        mBookHotel = (TextView) mLayout.findViewById(R.id.f_hotel_details_book_hotel);
        mWith = (TextView) mLayout.findViewById(R.id.f_hotel_details_with);
        mBookHotel.setText(R.string.book_hotel);
        mWith.setText(R.string.with);

        //Details list.
        mDetailsList = (ListView) mLayout.findViewById(R.id.f_hotel_details_list);
        // The adapter is attached before addProviderDetails fills it, so notifyDataSetChanged
        // reaches this list.
        mDetailsList.setAdapter(mItemsAdapter);

        // The cast assumes the host activity is ActivityMain; both click handlers below reuse this
        // reference.
        final ActivityMain activity = (ActivityMain) getActivity();
        mDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long currentTime = System.currentTimeMillis();
                // Ignored clicks do not move the timestamp: a click at 10000 is accepted, one at
                // 11000 is dropped (gap 1000), and one at 11600 is accepted (gap 1600 from 10000).
                if (currentTime - mLastItemClick > 1500) {
                    mLastItemClick = currentTime;
                    // Scheduled actions are paused before the item handles the click.
                    mItemsAdapter.pauseScheduledActions();
                    Listable item = mItemsAdapter.getItem(position);
                    item.onClick(view, activity);
                }
            }
        });

        //Booking button.
        View bookNow = mLayout.findViewById(R.id.f_hotel_details_book);
        bookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the details are still loading.
                if (mProviderHotelDetails != null) {
                    FlurryAgent.logEvent("click Book Now");
                    String bookingUrl = mProviderHotelDetails.getBookingUrl();
                    Uri uri = Uri.parse(bookingUrl);
                    // ACTION_VIEW on the parsed URL lets the system pick an app that can open it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
            }
        });

        // Needs mLayout, so it must run after the inflate above.
        setProviderLogo();

        // With null details this shows a loading row and removes the list divider until setData
        // runs.
        addProviderDetails(mProviderHotelDetails);

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are added here and removed in onStop, so events sent while the fragment is
        // stopped are not received.
        EventManager.registerListener(this, EventType.ANIMATION_SHOW_HOTEL_IMAGES_START);
        EventManager.registerListener(this, EventType.ANIMATION_SHOW_HOTEL_FACILITIES_START);
        EventManager.registerListener(this, EventType.ANIMATION_SHOW_HOTEL_ROOM_START);
        EventManager.registerListener(this, EventType.ANIMATION_HIDE_HOTEL_IMAGES_END);
        EventManager.registerListener(this, EventType.ANIMATION_HIDE_HOTEL_FACILITIES_END);
        EventManager.registerListener(this, EventType.ANIMATION_HIDE_HOTEL_ROOM_END);
        EventManager.registerListener(this, EventType.PRICE_CALCULATED);
        EventManager.registerListener(this, EventType.ANIMATION_SHOW_HOTEL_DETAILS_END);
        EventManager.registerListener(this, EventType.ANIMATION_HIDE_HOTEL_DETAILS_END);
    }

    @Override
    public void notifyForEvent(EventType eventType, Bundle data) {
        switch (eventType) {
            case ANIMATION_SHOW_HOTEL_DETAILS_END:
                // Resources are loaded and photos downloaded only once details exist; otherwise
                // the flag hands this work to setData.
                if (mProviderHotelDetails != null) {
                    mItemsAdapter.loadInitialResources();
                    new ImageDownloader().start();
                } else {
                    mInitialLoading = true;
                }
                break;
            case ANIMATION_HIDE_HOTEL_DETAILS_END:
                // Hiding the details frees what loadInitialResources acquired.
                mItemsAdapter.releaseResources();
                break;
            case ANIMATION_SHOW_HOTEL_ROOM_START:
            case ANIMATION_SHOW_HOTEL_FACILITIES_START:
            case ANIMATION_SHOW_HOTEL_IMAGES_START:
                // Only the first start pauses and only the last end resumes: images start gives 1
                // (pause), room start gives 2, images end gives 1, room end gives 0 (resume).
                mEventCounter++;
                if (mEventCounter == 1)
                    mItemsAdapter.pauseScheduledActions();
                break;
            case ANIMATION_HIDE_HOTEL_ROOM_END:
            case ANIMATION_HIDE_HOTEL_FACILITIES_END:
            case ANIMATION_HIDE_HOTEL_IMAGES_END:
                mEventCounter--;
                if (mEventCounter == 0)
                    mItemsAdapter.resumeScheduledActions();
                break;
            case PRICE_CALCULATED:
                // The bundle must be non-null for this event and carries the user's currency.
                String userCurrency = data.getString(EventParams.CURRENCY);
                refreshPriceDetails(userCurrency);
                break;
            default:
                // Events not handled here go to BaseFragment.
                super.notifyForEvent(eventType, data);
                break;
        }
    }

    @Override
    public void onStop() {
        // Removes exactly the nine listeners registered in onStart.
        EventManager.removeListener(this, EventType.ANIMATION_SHOW_HOTEL_IMAGES_START);
        EventManager.removeListener(this, EventType.ANIMATION_SHOW_HOTEL_FACILITIES_START);
        EventManager.removeListener(this, EventType.ANIMATION_SHOW_HOTEL_ROOM_START);
        EventManager.removeListener(this, EventType.ANIMATION_HIDE_HOTEL_IMAGES_END);
        EventManager.removeListener(this, EventType.ANIMATION_HIDE_HOTEL_FACILITIES_END);
        EventManager.removeListener(this, EventType.ANIMATION_HIDE_HOTEL_ROOM_END);
        EventManager.removeListener(this, EventType.PRICE_CALCULATED);
        EventManager.removeListener(this, EventType.ANIMATION_SHOW_HOTEL_DETAILS_END);
        EventManager.removeListener(this, EventType.ANIMATION_HIDE_HOTEL_DETAILS_END);
        super.onStop();
    }

    @Override
    public void onDetach() {
        // The adapter always exists here because newInstance creates it.
        mItemsAdapter.free();
        super.onDetach();
    }

    //region Protected methods
    @Override
    protected void notifyViewPreDraw(ActivityMain activity) {
        activity.preDrawHotelDetails(mItemContainer);
    }
    //endregion

    //region Package-private methods
    void setData(ProvidersHotelDetails.ProviderHotelDetails hotelDetails, MelonImageManager imageManager) {
        // Replaces a loading row or earlier rows with rows built from the new details; needs
        // createView to have run, since it uses mDetailsList.
        mProviderHotelDetails = hotelDetails;
        mImageManager = imageManager;

        // Clearing first keeps the loading row or old rows from staying above the new ones.
        mItemsAdapter.clear();

        // Restores the divider that addProviderDetails removed when it added the loading row.
        Drawable divider = Globals.context.getResources().getDrawable(R.drawable.hr);
        mDetailsList.setDivider(divider);
        addProviderDetails(hotelDetails);

        // The show animation already ended while details were missing, so the loading it skipped
        // starts now.
        if (mInitialLoading) {
            mItemsAdapter.loadInitialResources();
            new ImageDownloader().start();
        }
    }

    /**
     * Updates the text of existing rows in place instead of rebuilding the list; hotelDetails must
     * be non-null because each refresh call reads from it.
     */
    void resetTextualData(Hotel hotel, HotelProvider provider, ProvidersHotelDetails.ProviderHotelDetails hotelDetails) {
        mHotel = hotel;
        mProvider = provider.getProvider();
        mProviderHotelDetails = hotelDetails;

        mBookHotel.setText(R.string.book_hotel);
        mWith.setText(R.string.with);

        refreshTotalRooms(hotelDetails);
        refreshHotelRooms(hotelDetails);
        refreshConvertedPriceReminder(hotelDetails);
        refreshFacilities(hotelDetails);
        refreshLocation(hotelDetails);
        refreshHotelInformation(hotelDetails);

        // The adapter also receives the ListView along with the new data.
        mItemsAdapter.resetTextualData(mDetailsList);
    }
    //endregion

    //region Private methods
    private void refreshPriceDetails(String userCurrency) {
        // Every item recomputes its price, but only rows on screen get their views updated.
        DetailsListAdapter adapter = mItemsAdapter;
        ListView list = mDetailsList;
        int first = list.getFirstVisiblePosition();
        int last = list.getLastVisiblePosition();
        int count = adapter.getCount();
        for (int i = 0; i < count; ++i) {
            Listable item = adapter.getItem(i);
            item.refreshPrice(userCurrency);

            if (i >= first && i <= last) {
                // ListView children are indexed from the first visible row: with first 3 and last
                // 7, item 5 is child 2.
                View listItem = list.getChildAt(i - first);
                item.updatePriceDetails(listItem);
            }
        }
    }

    private void setProviderLogo() {
        ImageView logo = (ImageView) mLayout.findViewById(R.id.f_hotel_details_provider_logo);
        // The provider draws its own logo into the image view.
        mProvider.setLogo(logo);
    }

    private void addProviderDetails(ProvidersHotelDetails.ProviderHotelDetails hotelDetails) {
        // Null details take the loading-row path; either way the list is told that its data
        // changed.
        if (hotelDetails != null) {
            updateHotelDetails(hotelDetails);
        } else {
            mItemsAdapter.addLoading();
            mDetailsList.setDivider(null);
        }
        mItemsAdapter.notifyDataSetChanged();
    }

    private void updateHotelDetails(ProvidersHotelDetails.ProviderHotelDetails result) {
        // The call order fixes the row order: photos, totals, rooms, price reminder, facilities,
        // location, directions, information.
        addHotelPhotos(mImageManager);
        addTotalRooms(result);
        addRooms(result);
        addConvertedPriceReminder(result);
        addFacilities(result);
        addLocation(result);
        addDrivingDirections();
        addHotelInformation(result);
    }

    private void addHotelPhotos(MelonImageManager imageManager) {
        // No slideshow row unless the manager exists and already has an initial image.
        if (imageManager != null && imageManager.getInitialImage() != null) {
            mItemsAdapter.addImageSlideShow(imageManager);
        }
    }

    private void addTotalRooms(ProvidersHotelDetails.ProviderHotelDetails result) {
        int rooms = result.getRoomsCount();
        // A count of zero or less adds no row.
        if (rooms > 0) {
            mItemsAdapter.addTotalRooms(rooms);
        }
    }

    private void addRooms(ProvidersHotelDetails.ProviderHotelDetails result) {
        List<ProvidersHotelDetails.ProviderHotelDetails.HotelRoom> rooms = result.getHotelRooms();

        // One row per room; an empty list adds none.
        for (ProvidersHotelDetails.ProviderHotelDetails.HotelRoom room : rooms) {
            mItemsAdapter.addRoomDetails(room, true);
        }
    }

    private void addConvertedPriceReminder(ProvidersHotelDetails.ProviderHotelDetails result) {
        String currency = result.getCurrency();
        List<ProvidersHotelDetails.ProviderHotelDetails.HotelRoom> rooms = result.getHotelRooms();
        String userCurrency = UserPreferences.getCurrency();
        // Added only when the provider's currency is known, differs from the user's currency, and
        // at least one room exists; for example provider "EUR", user "USD" and two rooms add a
        // reminder for "EUR".
        if (currency != null
                        && !userCurrency.equals(currency)
                        && !rooms.isEmpty()) {
            mItemsAdapter.addConvertedPriceReminder(currency);
        }
    }

    private void addFacilities(ProvidersHotelDetails.ProviderHotelDetails result) {
        List<ProvidersHotelDetails.ProviderHotelDetails.HotelFacility> facilities = result.getFacilities();
        if (!facilities.isEmpty()) {
            mItemsAdapter.addFacilities(facilities);
        }
    }

    private void addLocation(ProvidersHotelDetails.ProviderHotelDetails result) {
        String address = result.getAddress();
        // The distance comes from the hotel, not from the provider details.
        int distanceToCenter = mHotel.getDistanceToCenter();
        mItemsAdapter.addLocation(address, distanceToCenter);
    }

    private void addDrivingDirections() {
        // The directions row uses the hotel's coordinates, so it is added whenever details exist.
        double latitude = mHotel.getLatitude();
        double longitude = mHotel.getLongitude();
        mItemsAdapter.addDrivingDirection(latitude, longitude);
    }

    private void addHotelInformation(ProvidersHotelDetails.ProviderHotelDetails result) {
        String checkIn = result.getCheckInTime();
        String checkOut = result.getCheckOutTime();
        List<ProvidersHotelDetails.ProviderHotelDetails.HotelDescription> description = result.getDescription();
        List<ProvidersHotelDetails.ProviderHotelDetails.HotelAcceptedCard> cards = result.getCards();
        // Check-in, check-out, descriptions and accepted cards form a single row.
        mItemsAdapter.addHotelInformation(checkIn, checkOut, description, cards);
    }

    private void refreshTotalRooms(ProvidersHotelDetails.ProviderHotelDetails result) {
        // Unlike addTotalRooms, the count is passed on without checking that it is positive.
        int roomsCount = result.getRoomsCount();
        mItemsAdapter.refreshTotalRooms(roomsCount);
    }

    private void refreshHotelRooms(ProvidersHotelDetails.ProviderHotelDetails result) {
        List<ProvidersHotelDetails.ProviderHotelDetails.HotelRoom> hotelRooms = result.getHotelRooms();
        // Each room is refreshed one by one through the adapter.
        for (ProvidersHotelDetails.ProviderHotelDetails.HotelRoom hotelRoom : hotelRooms) {
            mItemsAdapter.refreshHotelRoom(hotelRoom);
        }
    }

    private void refreshConvertedPriceReminder(ProvidersHotelDetails.ProviderHotelDetails result) {
        String originalCurrency = result.getCurrency();
        // Passed on even if null; the currency checks in addConvertedPriceReminder are not applied
        // here.
        mItemsAdapter.refreshConvertedPriceReminder(originalCurrency);
    }

    private void refreshFacilities(ProvidersHotelDetails.ProviderHotelDetails result) {
        List<ProvidersHotelDetails.ProviderHotelDetails.HotelFacility> facilities = result.getFacilities();
        // Passed on even when empty, unlike addFacilities.
        mItemsAdapter.refreshFacilities(facilities);
    }

    private void refreshLocation(ProvidersHotelDetails.ProviderHotelDetails result) {
        String address = result.getAddress();
        // Distance again comes from mHotel, which resetTextualData has just replaced.
        int distanceToCenter = mHotel.getDistanceToCenter();
        mItemsAdapter.refreshLocation(address, distanceToCenter);
    }

    private void refreshHotelInformation(ProvidersHotelDetails.ProviderHotelDetails result) {
        String checkIn = result.getCheckInTime();
        String checkOut = result.getCheckOutTime();
        List<ProvidersHotelDetails.ProviderHotelDetails.HotelDescription> descriptions = result.getDescription();
        List<ProvidersHotelDetails.ProviderHotelDetails.HotelAcceptedCard> cards = result.getCards();
        // Mirrors addHotelInformation with the new values.
        mItemsAdapter.refreshHotelInformation(checkIn, checkOut, descriptions, cards);
    }
    //endregion

    // Loads the initial photo of every room in the background and hands it to the adapter.
    private class ImageDownloader extends Thread {

        public ImageDownloader() {
            // Minimum priority keeps photo loading behind other threads.
            setPriority(Thread.MIN_PRIORITY);
        }

        @Override
        public void run() {
            // Read when the thread runs; both paths that start this thread do so only once the
            // details are non-null.
            List<ProvidersHotelDetails.ProviderHotelDetails.HotelRoom> hotelRooms = mProviderHotelDetails.getHotelRooms();

            for (ProvidersHotelDetails.ProviderHotelDetails.HotelRoom room : hotelRooms) {
                List<String> photoUrls = room.getPhotos();
                // One image manager per room built from its photo URLs; loadInitialImage runs on
                // this background thread.
                MelonImageManager imageManager = new MelonImageManager(photoUrls);
                imageManager.loadInitialImage();

                int roomId = room.getId();
                // The adapter receives the manager keyed by room id, called from this background
                // thread.
                mItemsAdapter.setRoomImageManager(roomId, imageManager);
            }
        }
    }
}
