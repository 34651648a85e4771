/*
 * Shows a search screen for places and hotels. Each pattern change goes through
 * notifySearchPatternChange, which either shows the pre-search view or shows a "searching" row and
 * hands the pattern to one background SearchUpdater thread. That thread waits, drops stale
 * patterns, sends a SearchRequest and posts a SearchDisplayer. The SearchDisplayer rebuilds
 * mSearchItems, the list backing SearchAdapter. Each row is a Listable of one of four kinds, and a
 * tapped row registers a one-shot listener for ANIMATION_HIDE_SEARCH_END before telling the
 * activity and firing SEARCH_ITEM_SELECTED. PRICE_CALCULATED events reprice the rows; the listener
 * is registered in onStart and removed in onStop, which also ends the thread.
 */
package com.ralnetra.android.hotelfinder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.detailscomponents.Listable;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.events.IEventListener;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.map.hotels.HotelViewFactory;
import com.ralnetra.android.hotelfinder.map.implementation.IMapObject;
import com.ralnetra.android.hotelfinder.search.SearchLocationViewFactory;
import com.ralnetra.android.hotelfinder.search.SearchRequest;
import com.ralnetra.android.hotelfinder.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment which represents the search for hotels and cities feature.
 */
public class FragmentSearch extends BaseFragment {

    /**
     * Factory method which instantiates an object of this class.
     */
    static FragmentSearch newInstance() {
        return new FragmentSearch();
    }

    /**
     * Shown while the pattern is too short or null; it and mSearchResults are toggled so only one
     * of the two is visible.
     */
    private View mPreSearchState;
    private ListView mSearchResults;

    /**
     * Backing list handed to SearchAdapter, so clearing or filling it and then calling
     * notifyDataSetChanged is how every screen state is drawn.
     */
    private ArrayList<Listable> mSearchItems;
    private SearchAdapter mAdapter;

    /**
     * The single worker thread, created on the first long enough pattern and set back to null in
     * onStop so a later pattern starts a fresh one.
     */
    private SearchUpdater mCurrentUpdater;
    /**
     * Last pattern received, replayed by resetTextualData.
     */
    private String mCurrentPattern;

    private TextView mTooltip;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_search, container, false);

        mTooltip = (TextView) layout.findViewById(R.id.fragment_search_tooltip);
        mTooltip.setText(R.string.enter_destination_or_hotel_name);

        mPreSearchState = layout.findViewById(R.id.fragment_search_presearch);

        mSearchResults = (ListView) layout.findViewById(R.id.fragment_search_results);
        final ActivityMain activity = (ActivityMain) getActivity();
        // The list outlives the view, so a recreated view gets the previous rows back and is
        // switched straight to the result list below.
        if (mSearchItems == null) {
            mSearchItems = new ArrayList<Listable>();
        }
        mAdapter = new SearchAdapter(mSearchItems);
        mSearchResults.setAdapter(mAdapter);
        mSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                // The activity captured above is passed on, so each row kind decides for itself
                // what a tap does.
                Listable item = (Listable) parent.getItemAtPosition(position);
                item.onClick(view, activity);
            }
        });

        if (!mSearchItems.isEmpty()) {
            mAdapter.notifyDataSetChanged();
            mPreSearchState.setVisibility(View.GONE);
            mSearchResults.setVisibility(View.VISIBLE);
        }

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventManager.registerListener(this, EventType.PRICE_CALCULATED);
    }

    @Override
    public void notifyForEvent(EventType eventType, Bundle bundle) {
        switch (eventType) {
        case PRICE_CALCULATED:
            String userCurrency = bundle.getString(EventParams.CURRENCY);
            refreshPriceDetails(userCurrency);
            break;
        default:
            super.notifyForEvent(eventType, bundle);
            break;
        }
    }

    @Override
    public void onStop() {
        EventManager.removeListener(this, EventType.PRICE_CALCULATED);
        // Ends the loop in run and wakes the thread if it is parked in its untimed wait.
        if (mCurrentUpdater != null) {
            mCurrentUpdater.terminate();
            mCurrentUpdater = null;
        }
        super.onStop();
    }

    @Override
    protected void notifyViewPreDraw(ActivityMain activity) {
        activity.preDrawSearch();
    }

    @Override
    protected void resetTextualData() {
        mTooltip.setText(R.string.enter_destination_or_hotel_name);
        // Replaying the stored pattern rebuilds the searching state. A live updater is handed the
        // same pattern and searches it again; a null updater starts a new search.
        notifySearchPatternChange(mCurrentPattern);
    }

    void notifySearchPatternChange(String newPattern) {
        synchronized (this) {
            mCurrentPattern = newPattern;
            // Fewer than three characters never searches: "ab" shows the pre-search view, while
            // "abc" starts or updates the search.
            if (newPattern != null && newPattern.length() > 2) {
                showSearchingState();
                if (mCurrentUpdater == null) {
                    mCurrentUpdater = new SearchUpdater(newPattern);
                    mCurrentUpdater.start();
                } else {
                    mCurrentUpdater.updateSearchPattern(newPattern);
                }
            } else {
                if (mCurrentUpdater != null) {
                    // A request already under way is dropped at the updater's checks instead of
                    // overwriting the pre-search view.
                    mCurrentUpdater.invalidateSearch();
                }
                showPreSearchState();
            }
        }
    }

    private void showPreSearchState() {
        mSearchItems.clear();
        mAdapter.notifyDataSetChanged();
        mPreSearchState.setVisibility(View.VISIBLE);
        mSearchResults.setVisibility(View.GONE);
    }

    private void showSearchingState() {
        mSearchItems.clear();
        // A single placeholder row without dividers stands in until SearchDisplayer replaces the
        // list.
        mSearchItems.add(new SearchingState());
        mSearchResults.setDivider(null);
        mAdapter.notifyDataSetChanged();
        mPreSearchState.setVisibility(View.GONE);
        mSearchResults.setVisibility(View.VISIBLE);
    }

    private void refreshPriceDetails(String targetCurrency) {
        ListView searchResults = mSearchResults;
        SearchAdapter adapter = mAdapter;

        // Every item is repriced, but only rows on screen have their views updated. getChildAt
        // counts from the first visible row, so with firstVisible 5 the item at i 7 uses child 2.
        int firstVisible = searchResults.getFirstVisiblePosition();
        int lastVisible = searchResults.getLastVisiblePosition();
        int count = adapter.getCount();

        Listable item;
        for (int i = 0; i < count; i++) {
            item = adapter.getItem(i);
            item.refreshPrice(targetCurrency);

            if (i >= firstVisible && i <= lastVisible) {
                View itemLayout = searchResults.getChildAt(i - firstVisible);
                item.updatePriceDetails(itemLayout);
            }
        }
    }

    private void fireSearchItemSelected(double latitude, double longitude) {
        Bundle bundle = new Bundle(2);
        bundle.putDouble(EventParams.MAP_LATITUDE, latitude);
        bundle.putDouble(EventParams.MAP_LONGITUDE, longitude);
        EventManager.fireEvent(EventType.SEARCH_ITEM_SELECTED, bundle);
    }

    /**
     * One-shot listener for a point and zoom. It calls back the activity on the first
     * ANIMATION_HIDE_SEARCH_END and then removes itself, so later animations do not repeat the
     * move.
     */
    private void registerHideSearchListener(final ActivityMain activity,
            final IMapObject mapObject, final double latitude, final double longitude,
            final float zoom) {
        IEventListener hideSearchAnimationListener = new IEventListener() {
            @Override
            public void notifyForEvent(EventType eventType, Bundle bundle) {
                activity.onHideSearchAnimationEnd(mapObject, latitude, longitude, zoom);
                EventManager.removeListener(this, EventType.ANIMATION_HIDE_SEARCH_END);
            }
        };
        EventManager.registerListener(hideSearchAnimationListener,
                EventType.ANIMATION_HIDE_SEARCH_END);
    }

    /**
     * Same one-shot pattern for a place that has a bounding box instead of a zoom.
     */
    private void registerHideSearchListener(final ActivityMain activity,
            final IMapObject mapObject, final double north, final double east, final double south,
            final double west) {
        IEventListener hideSearchAnimationListener = new IEventListener() {
            @Override
            public void notifyForEvent(EventType eventType, Bundle bundle) {
                activity.onHideSearchAnimationEnd(mapObject, north, east, south, west);
                EventManager.removeListener(this, EventType.ANIMATION_HIDE_SEARCH_END);
            }
        };
        EventManager.registerListener(hideSearchAnimationListener,
                EventType.ANIMATION_HIDE_SEARCH_END);
    }

    /**
     * Placeholder row while a request runs; it ignores taps and price events.
     */
    private static final class SearchingState implements Listable {

        @Override
        public View getView(LayoutInflater inflater, ViewGroup parent, View convertView) {
            // Reusing convertView as a TextView relies on the adapter's view types, which only
            // hand back views of this same kind.
            TextView result = (TextView) (convertView == null ? inflater.inflate(getViewType(),
                    parent, false) : convertView);
            result.setText(R.string.searching);
            return result;
        }

        @Override
        public int getViewType() {
            return R.layout.search_searching_state;
        }

        @Override
        public void onClick(View view, ActivityMain activity) {}

        @Override
        public void refreshPrice(String targetCurrency) {}

        @Override
        public void updatePriceDetails(View listItem) {}

        @Override
        public void resetTextualData(View listItem) {}
    }

    /**
     * Row shown when a search returns neither places nor hotels; like SearchingState it ignores
     * taps and prices.
     */
    private static final class NoResultsState implements Listable {

        @Override
        public View getView(LayoutInflater inflater, ViewGroup parent, View convertView) {
            TextView result = (TextView) (convertView == null ? inflater.inflate(getViewType(),
                    parent, false) : convertView);
            result.setText(R.string.no_results);
            return result;
        }

        @Override
        public int getViewType() {
            return R.layout.search_no_results_state;
        }

        @Override
        public void onClick(View view, ActivityMain activity) {}

        @Override
        public void refreshPrice(String targetCurrency) {}

        @Override
        public void updatePriceDetails(View listItem) {}

        @Override
        public void resetTextualData(View listItem) {}
    }

    /**
     * Not static, because onClick calls the fragment's own listener and event helpers.
     */
    private class SearchLocationItem implements Listable {

        private final SearchResult.SearchLocation mSearchLocation;

        SearchLocationItem(SearchResult.SearchLocation searchLocation) {
            mSearchLocation = searchLocation;
        }

        @Override
        public View getView(LayoutInflater inflater, ViewGroup parent, View convertView) {
            return SearchLocationViewFactory.getListView(
                    convertView == null ? inflater
                            .inflate(SearchLocationViewFactory.getViewType(), parent, false)
                            : convertView, mSearchLocation);
        }

        @Override
        public int getViewType() {
            return SearchLocationViewFactory.getViewType();
        }

        @Override
        public void onClick(View view, ActivityMain activity) {
            SearchResult.SearchLocation item = mSearchLocation;
            SearchResult.SearchLocation.SearchLocationBounds bounds = item.getBounds();
            // A place selection clears any stored last location, unlike a hotel selection, which
            // stores one.
            UserPreferences.clearLastLocation();
            double lat;
            double lng;
            if (bounds != null) {
                double north = bounds.getTop();
                double south = bounds.getBottom();
                double east = bounds.getRight();
                double west = bounds.getLeft();
                // The centre is the midpoint of each pair: north 10 and south 0 give lat 5, and
                // east 20 and west 10 give lng 15.
                lat = south + (north - south) / 2.0;
                lng = east + (west - east) / 2.0;
                // A place with bounds is framed by its box. Otherwise its own point and zoom are
                // used below.
                registerHideSearchListener(activity, item, north, east, south, west);
            } else {
                lat = item.getLatitude();
                lng = item.getLongitude();
                float zoom = item.getZoom();
                registerHideSearchListener(activity, item, lat, lng, zoom);
            }
            // The hide listener is registered before these two calls, so it is already listening
            // by the time they run.
            activity.onSearchItemSelected(item);
            fireSearchItemSelected(lat, lng);
        }

        @Override
        public void refreshPrice(String targetCurrency) {}

        @Override
        public void updatePriceDetails(View listItem) {}

        @Override
        public void resetTextualData(View listItem) {}
    }

    private class HotelListItem implements Listable {

        private final Hotel mHotel;

        HotelListItem(Hotel hotel) {
            mHotel = hotel;
        }

        @Override
        public View getView(LayoutInflater inflater, ViewGroup parent, View convertView) {
            return HotelViewFactory.getListView(
                    convertView == null ? inflater.inflate(HotelViewFactory.getViewType(), parent,
                            false) : convertView, mHotel, true);
        }

        @Override
        public int getViewType() {
            return HotelViewFactory.getViewType();
        }

        @Override
        public void onClick(View view, ActivityMain activity) {
            Hotel hotel = mHotel;
            String city = hotel.getCity();
            // Hotels always open at this fixed zoom. Their coordinates are narrowed to float for
            // the stored location and widen back to double for the listener and event.
            float zoom = 17.5F;
            float latitude = (float) hotel.getLatitude();
            float longitude = (float) hotel.getLongitude();

            UserPreferences.setLastLocation(city, latitude, longitude, zoom);
            registerHideSearchListener(activity, hotel, latitude, longitude, zoom);
            activity.onSearchItemSelected(hotel);
            fireSearchItemSelected(latitude, longitude);
        }

        @Override
        public void refreshPrice(String targetCurrency) {
            // Recomputes the hotel's minimum price in the new currency; updatePriceDetails then
            // redraws it on a visible row.
            mHotel.refreshMinPrice(targetCurrency);
        }

        @Override
        public void updatePriceDetails(View listItem) {
            HotelViewFactory.updatePriceDetails(listItem, mHotel);
        }

        @Override
        public void resetTextualData(View listItem) {}
    }

    /**
     * Background loop: snapshot the pattern, wait SEARCH_WAIT_TIME, skip if stale, send, recheck,
     * post results, then park until a new pattern or terminate.
     */
    private class SearchUpdater extends Thread {

        /**
         * These fields are volatile because the main thread writes them while run reads them on
         * this thread.
         */
        private volatile boolean mActive = true;
        private volatile boolean mValidSearch = true;

        private volatile String mSearchPattern;

        SearchUpdater(String searchPattern) {
            mSearchPattern = searchPattern;
        }

        @Override
        public void run() {
            while (mActive) {
                try {

                    // Taking the snapshot before the wait lets typing settle. If "par" becomes
                    // "pari" during the wait, the equals check fails, the round is skipped and the
                    // next round waits on "pari".
                    String currentSearchPattern = mSearchPattern;
                    synchronized (this) {
                        wait(Const.SEARCH_WAIT_TIME);
                    }

                    // While mValidSearch is false the loop just keeps waiting on its timer and
                    // sends nothing until updateSearchPattern sets it again.
                    if (!mActive || !mValidSearch
                            || !currentSearchPattern.equals(mSearchPattern)) {
                        continue;
                    }

                    String locale = UserPreferences.getLocale();
                    SearchRequest searchRequest = new SearchRequest(currentSearchPattern, locale,
                            Const.SEARCH_HOTEL_COUNT);
                    // Runs on this worker thread. A null result is skipped by the check below
                    // rather than shown.
                    SearchResult result = (SearchResult) searchRequest.send();

                    // The check, the post and the wait hold the lock, so a pattern change or a
                    // terminate either comes before the check or finds the thread waiting.
                    synchronized (this) {
                        if (!mActive || !mValidSearch
                                || !currentSearchPattern.equals(mSearchPattern) || result == null) {
                            continue;
                        }

                        // Rows and views are changed only inside SearchDisplayer, posted through
                        // Const.MAIN_HANDLER, never on this thread.
                        Const.MAIN_HANDLER.post(new SearchDisplayer(result));

                        // wait until a new pattern arrives or the updater is terminated
                        // After posting results the thread parks here until updateSearchPattern or
                        // terminate notifies it. Without this it would keep resending the same
                        // request every second.
                        wait();
                    }
                } catch (Throwable t) {
                    // Any failure, including an interrupted wait, is logged and the loop carries
                    // on while mActive is true.
                    MelonLog.e(getClass().getSimpleName(), t.getMessage(), t);
                }
            }
        }

        void updateSearchPattern(String searchPattern) {
            // Revalidates before storing, so a search invalidated by a short pattern comes back to
            // life with the new one.
            mValidSearch = true;
            mSearchPattern = searchPattern;
            // Notify is sent only in an untimed wait(), which reports State.WAITING. A timed
            // wait(1000) reports TIMED_WAITING and is never cut short; the equals check after it
            // catches the change instead. The state is read under the lock that run holds from its
            // last check until it waits.
            synchronized (this) {
                // Skipping the notify in TIMED_WAITING or RUNNABLE is safe because the equals or
                // mActive checks after the wait pick up the change.
                if (getState() == State.WAITING) {
                    notify();
                }
            }
        }

        void invalidateSearch() {
            // Sends no notify. A thread parked after posting stays parked, and one in its timed
            // wait skips the round.
            mValidSearch = false;
        }

        void terminate() {
            // Cleared before the notify, so the woken thread sees it at the loop condition and
            // exits.
            mActive = false;
            synchronized (this) {
                if (getState() == State.WAITING) {
                    notify();
                }
            }
        }

        /**
         * Nested in the updater so it can read mActive, which may have gone false between posting
         * and running.
         */
        private class SearchDisplayer implements Runnable {

            private final SearchResult mResult;

            public SearchDisplayer(SearchResult result) {
                mResult = result;
            }

            @Override
            public void run() {
                try {
                    updateResults();
                } catch (Throwable t) {
                    MelonLog.e(getClass().getSimpleName(), t.getMessage(), t);
                }
            }

            private void updateResults() {
                // A result posted just before onStop or after the fragment was detached is
                // discarded here.
                if (!mActive || !FragmentSearch.this.isAdded()) {
                    // no need to continue since the updater was terminated or
                    // the fragment is no longer attached
                    return;
                }

                synchronized (mSearchItems) {
                    mSearchItems.clear();

                    // Places are listed before hotels, and each hotel is priced in the user's
                    // currency before it is added.
                    for (SearchResult.SearchLocation searchLocation : mResult.getSearchLocations()) {
                        mSearchItems.add(new SearchLocationItem(searchLocation));
                    }

                    String userCurrency = UserPreferences.getCurrency();
                    for (Hotel hotel : mResult.getHotels()) {
                        hotel.refreshMinPrice(userCurrency);
                        mSearchItems.add(new HotelListItem(hotel));
                    }

                    // An empty result becomes a single "no results" row without dividers; real
                    // rows get the inset line drawable as divider.
                    if (mSearchItems.isEmpty()) {
                        mSearchItems.add(new NoResultsState());
                        mSearchResults.setDivider(null);
                    } else {
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.inseted_line_search);
                        mSearchResults.setDivider(drawable);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Thin adapter over mSearchItems that lets each Listable inflate and fill its own row.
     */
    private class SearchAdapter extends ArrayAdapter<Listable> {

        private final LayoutInflater mInflater;

        SearchAdapter(List<Listable> items) {
            super(Globals.context, R.layout.hotels_list_item, items);
            mInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Listable item = getItem(position);
            return item.getView(mInflater, parent, convertView);
        }

        @Override
        public int getViewTypeCount() {
            // Must match the four values from getItemViewType, so ListView only recycles a row
            // into an item of the same kind, which the casts in each getView rely on.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            Listable item = getItem(position);

            int viewType;
            if (item instanceof HotelListItem) {
                viewType = 0;
            } else if (item instanceof SearchLocationItem) {
                viewType = 1;
            } else if (item instanceof SearchingState) {
                viewType = 2;
            } else if (item instanceof NoResultsState) {
                viewType = 3;
            } else {
                // Any Listable outside the four known kinds fails here, not with a wrong recycled
                // view.
                throw new UnsupportedOperationException("Unsupported element type: " + item);
            }

            return viewType;
        }
    }
}
