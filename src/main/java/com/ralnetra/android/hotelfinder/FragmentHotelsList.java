/*
 * Shows the hotels currently on the map as a list under a count header, and keeps both in step
 * with app-wide events. Rows are IItemHolder objects kept in mHotels, the list behind the adapter.
 * updateHotels fills it with either one placeholder row (zoom in, loading or no items) or one
 * sorted row per hotel taken from Globals. Events received between onStart and onStop rebuild the
 * rows, refresh the count and label, redraw rows in place, or block taps while the list animates.
 * Taps on a hotel row or on the count container are passed on to ActivityMain.
 */
package com.ralnetra.android.hotelfinder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.map.hotels.HotelViewFactory;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads the hotel set, count, map bounds and download flag from the shared Globals; it keeps only
 * the row holders built from them.
 */
public class FragmentHotelsList extends BaseFragment {

    private ListView mList;

    private View mHotelsCountContainer;
    private TextView mHotelsCount;
    private TextView mHotelsLabel;
    private HotelsArrayAdapter mAdapter;

    /**
     * Backing list of the adapter; both the adapter and the item click listener read rows from it
     * by position, so they agree on indexing.
     */
    private ArrayList<IItemHolder> mHotels = new ArrayList<IItemHolder>();

    /**
     * Cleared by a show or hide animation START event and set again by the matching END event, so
     * isEnabled rejects taps while the list moves.
     */
    private boolean mEnableItemClick = true;

    /**
     * One row, either a placeholder or a hotel. getLayoutType must stay within 0 to 3, the range
     * declared by getViewTypeCount. Rows of the same type must inflate the same layout so that a
     * recycled view fits them.
     */
    private interface IItemHolder extends Comparable<IItemHolder> {

        View getView(LayoutInflater inflater, View convertView, ViewGroup parent);

        boolean isClickable();

        int getLayoutType();

        void handleClick(ActivityMain activity);

    }

    static FragmentHotelsList newInstance() {
        return new  FragmentHotelsList();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_hotels_list, container, false);

        // loadViews must run first, because every later step writes to the views it looks up, and
        // updateHotels also sets the divider on mList.
        loadViews(layout);
        resetHotelsCount();
        resetTextualData();
        setContainerClickListener();
        loadListView(mList);

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening lasts only from onStart to onStop; onStop removes the same seven event types.
        EventManager.registerListener(this, EventType.MAP_HOTELS);
        EventManager.registerListener(this, EventType.HOTELS_DOWNLOAD_START);
        EventManager.registerListener(this, EventType.ANIMATION_HIDE_HOTELS_LIST_START);
        EventManager.registerListener(this, EventType.ANIMATION_HIDE_HOTELS_LIST_END);
        EventManager.registerListener(this, EventType.ANIMATION_SHOW_HOTELS_LIST_START);
        EventManager.registerListener(this, EventType.ANIMATION_SHOW_HOTELS_LIST_END);
        EventManager.registerListener(this, EventType.HOTEL_PRICE_RECALCULATED_AFTER_CURRENCY_CHANGE);
    }

    @Override
    public void notifyForEvent(EventType eventType, Bundle data) {
        switch (eventType) {
            // A new hotel set also updates the count and label; both cases then rebuild the rows.
            case MAP_HOTELS:
                resetHotelsCount();
                resetTextualData();
                // falls through
            case HOTELS_DOWNLOAD_START:
                loadMapHotels();
                break;
            case ANIMATION_HIDE_HOTELS_LIST_START:
            case ANIMATION_SHOW_HOTELS_LIST_START:
                mEnableItemClick = false;
                break;
            case ANIMATION_HIDE_HOTELS_LIST_END:
            case ANIMATION_SHOW_HOTELS_LIST_END:
                mEnableItemClick = true;
                break;
            case LOCALE_CHANGE:
                resetTextualData();
                // falls through
            case HOTEL_PRICE_RECALCULATED_AFTER_CURRENCY_CHANGE:
                // invalidateViews redraws the visible rows with their existing holders, which is
                // enough when only text or prices changed and the set of rows did not.
                mList.invalidateViews();
                break;
            default:
                super.notifyForEvent(eventType, data);
                break;
        }
    }

    @Override
    public void onStop() {
        EventManager.removeListener(this, EventType.MAP_HOTELS);
        EventManager.removeListener(this, EventType.HOTELS_DOWNLOAD_START);
        EventManager.removeListener(this, EventType.ANIMATION_HIDE_HOTELS_LIST_START);
        EventManager.removeListener(this, EventType.ANIMATION_HIDE_HOTELS_LIST_END);
        EventManager.removeListener(this, EventType.ANIMATION_SHOW_HOTELS_LIST_START);
        EventManager.removeListener(this, EventType.ANIMATION_SHOW_HOTELS_LIST_END);
        EventManager.removeListener(this, EventType.HOTEL_PRICE_RECALCULATED_AFTER_CURRENCY_CHANGE);
        // Listeners are removed before super.onStop, so no event arrives during the base class's
        // stop handling.
        super.onStop();
    }

    @Override
    protected void notifyViewPreDraw(ActivityMain activity) {
        activity.preDrawHotelsList();
    }

    private void loadViews(View layout) {
        mList = (ListView) layout.findViewById(R.id.hotels_list);
        mHotelsCount = (TextView) layout.findViewById(R.id.f_map_info_hotels_count);
        mHotelsLabel = (TextView) layout.findViewById(R.id.f_map_info_hotels_label);
        mHotelsCountContainer = layout.findViewById(R.id.hotels_count_container);
    }

    private void resetHotelsCount() {
        mHotelsCount.setText(String.valueOf(Globals.hotelsOnMapCount));
    }

    @Override
    protected void resetTextualData() {
        // Only a count of exactly 1 takes the singular; 0 and 2 both show the plural label.
        int labelId = (Globals.hotelsOnMapCount == 1) ? R.string.hotel : R.string.hotels;
        mHotelsLabel.setText(labelId);
    }

    private void setContainerClickListener() {
        mHotelsCountContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityMain activity = (ActivityMain) getActivity();
                // Acts once per tap, on its release.
                if (activity != null && event.getAction() == MotionEvent.ACTION_UP) {
                    activity.onMapInfoHotelsClicked();
                }
                // Returning true also for ACTION_DOWN keeps the gesture on this view, which is
                // what lets the later ACTION_UP reach it.
                return true;
            }
        });
    }

    private void loadListView(ListView listView) {
        updateHotels();
        // ArrayAdapter keeps the list it is given, so the later clear and refill of mHotels reach
        // the adapter once notifyDataSetChanged is called.
        mAdapter = new HotelsArrayAdapter(mHotels);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityMain activity = (ActivityMain) getActivity();
                if (activity != null) {
                    // position indexes mHotels directly. Placeholder rows are disabled by
                    // isEnabled, and their handleClick does nothing in any case.
                    mHotels.get(position).handleClick(activity);
                }
            }
        });
    }

    private void loadMapHotels() {
        // Clearing first matters because updateHotels only appends; without it the old rows would
        // stay in front of the new ones.
        mHotels.clear();
        updateHotels();
        mAdapter.notifyDataSetChanged();
    }

    private void updateHotels() {
        // The first matching case wins. For example, a cluster length at or above
        // Const.MINIMAL_YELLOW_CLUSTER_LENGTH shows the zoom-in row even while a download is
        // running. Each placeholder case adds exactly one row and removes the divider.
        if (Globals.mapBounds != null && Globals.mapBounds.getClusterLength() >= Const.MINIMAL_YELLOW_CLUSTER_LENGTH) {
            mList.setDivider(null);
            mHotels.add(SpecialCaseItemHolder.INSTANCE_ZOOM_IN);
        } else if (Globals.isDownloadingHotels) {
            mList.setDivider(null);
            mHotels.add(SpecialCaseItemHolder.INSTANCE_LOADING);
        } else if (Globals.hotelsOnMap.isEmpty()) {
            mList.setDivider(null);
            mHotels.add(SpecialCaseItemHolder.INSTANCE_NO_ITEMS);
        } else {
            // The divider is set only while the fragment has an activity; otherwise whatever
            // divider was there before stays.
            Activity activity = getActivity();
            if (activity != null) {
                mList.setDivider(activity.getResources().getDrawable(R.drawable.inseted_line_shadow));
            }

            // Holds the lock on Globals.hotelsOnMap while copying, so other code that synchronizes
            // on the same object cannot change it mid-iteration.
            synchronized (Globals.hotelsOnMap) {
                for (Hotel hotel : Globals.hotelsOnMap) {
                    mHotels.add(new HotelItemHolder(hotel));
                }
            }
            // Only HotelItemHolder rows are present here, so the order comes entirely from
            // Hotel.compareTo.
            Collections.sort(mHotels);
        }
    }

    private static class SpecialCaseItemHolder implements IItemHolder {

        /**
         * These are shared singletons. Their second argument is the view type, 1 to 3, kept apart
         * from the hotel rows' type 0.
         */
        static final SpecialCaseItemHolder INSTANCE_LOADING = new SpecialCaseItemHolder(R.layout.hotels_list_loading, 1, R.string.loading);
        static final SpecialCaseItemHolder INSTANCE_NO_ITEMS = new SpecialCaseItemHolder(R.layout.hotels_list_empty, 2, R.string.no_items);
        static final SpecialCaseItemHolder INSTANCE_ZOOM_IN = new SpecialCaseItemHolder(R.layout.hotels_list_zoom_in, 3, R.string.zoom_in_in_order_to_see_hotels_on_map);
        private final int mLayoutResourceId;
        private final int mStringResourceId;
        private final int mLayoutType;

        private SpecialCaseItemHolder(int layoutResourceId, int layoutType, int stringResourceId) {
            this.mLayoutResourceId = layoutResourceId;
            this.mLayoutType = layoutType;
            this.mStringResourceId = stringResourceId;
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(mLayoutResourceId, parent, false);
            }
            // The cast holds because ListView hands back only a convertView of the same view type,
            // and each instance has its own type and layout.
            TextView layout = (TextView)convertView;
            layout.setText(mStringResourceId);
            return convertView;
        }

        @Override
        public boolean isClickable() {
            return false;
        }

        @Override
        public int getLayoutType() {
            return mLayoutType;
        }

        @Override
        public void handleClick(ActivityMain activity) {
            //SPECIAL CASE
        }

        @Override
        public int compareTo(IItemHolder another) {
            // Always -1, so a placeholder ranks before anything else. The list holds at most one
            // placeholder, and no sort runs in those cases.
            return -1;
        }
    }

    private static class HotelItemHolder implements IItemHolder {
        private final Hotel mHotel;

        HotelItemHolder(Hotel hotel) {
            this.mHotel = hotel;
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            View hotelView;
            if (convertView == null) {
                hotelView = inflater.inflate(HotelViewFactory.getViewType(), parent, false);
            } else {
                hotelView = convertView;
            }
            return HotelViewFactory.getListView(hotelView, mHotel, false);
        }

        @Override
        public boolean isClickable() {
            return true;
        }

        @Override
        public int getLayoutType() {
            // Every hotel row shares type 0, so any recycled hotel view can be refilled for a
            // different hotel.
            return 0; //DEFAULT
        }

        @Override
        public void handleClick(ActivityMain activity) {
            activity.onHotelsListItemClick(mHotel);
        }

        @Override
        public int compareTo(IItemHolder another) {
            int i;
            if (this == another) {
                i = 0;
            } else if (another instanceof HotelItemHolder) {
                HotelItemHolder anotherHotelHolder = (HotelItemHolder)another;
                i = this.mHotel.compareTo(anotherHotelHolder.mHotel);
            } else {
                // A hotel ranks after a placeholder, which matches the placeholder's constant -1.
                i = 1;
            }
            return i;
        }
    }

    private class HotelsArrayAdapter extends ArrayAdapter<IItemHolder> {

        private final LayoutInflater mInflater;

        HotelsArrayAdapter(ArrayList<IItemHolder> hotelsList) {
            // getActivity() is the context here, so the adapter has to be built while the fragment
            // is attached.
            super(getActivity(), R.layout.hotels_list_item, hotelsList);
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IItemHolder item = getItem(position);
            return item.getView(mInflater, convertView, parent);
        }

        @Override
        public int getViewTypeCount() {
            // Four types cover 0 for hotels and 1 to 3 for the placeholders, matching every value
            // getLayoutType returns.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getLayoutType();
        }

        @Override
        public boolean isEnabled(int position) {
            // During an animation no row is enabled, and placeholder rows are never enabled at
            // all.
            return mEnableItemClick && getItem(position).isClickable();
        }
    }

}
