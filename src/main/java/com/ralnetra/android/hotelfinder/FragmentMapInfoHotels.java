package com.ralnetra.android.hotelfinder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnetra.android.hotelfinder.animations.AnimatedTransformationsFacade;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Filter;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.globals.PriceRange;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.util.StringUtils;

/**
 * <p>Fragment of info labels (clickable also) on the activity map screen.
 * The hotel data is displayed in different states (ordinary state and filter state) which
 * differs each other visually ([filter data] &amp; [hotels count] visibility ...)</p><br/>
 * @see #switchToFilterState()
 * @see #switchToCountState()
 */
public class FragmentMapInfoHotels extends BaseFragment {

    /**
     * A reference to the fragment main container. This is a container for sub-containers of
     * different states and is listening for touch events.
     */
    private View mContainerMain;

    /** A reference to the fragment container with hotels count, class and price info labels. */
    private View mContainerTotalHotels;

    /** A reference to the fragment container with price and class filtered data. */
    private View mContainerFilters;

    /** A reference to the fragment container with price and class filter info labels. */
    private View mContainerFiltersInfo;

    /** A reference to the fragment container with price and class filters. */
    private View mContainerSupFilters;

    /** A reference to the fragment container with price filters. */
    private View mContainerPrices;

    /** A reference to the fragment container with class filters. */
    private View mContainerClasses;

    /** A label that displays max of prices range. */
    private TextView mPriceMax;

    /** A label that displays medium to max of prices range. */
    private TextView mPriceMedToMax;

    /** A label that displays minimum to medium of prices range. */
    private TextView mPriceMinToMed;

    /** A label that displays minimum of prices range. */
    private TextView mPriceMin;

    /** A label that displays five stars class property. */
    private TextView mClassFiveStarsLabel;

    /** A label that displays four stars class property. */
    private TextView mClassFourStarsLabel;

    /** A label that displays three stars class property. */
    private TextView mClassThreeStarsLabel;

    /** A label that displays two stars class property. */
    private TextView mClassTwoStarsLabel;

    /** A label that displays one star class property. */
    private TextView mClassOneStarLabel;

    /** A label that display hotel count of map markers. */
    private TextView mInfoHotelsCount;

    /** A label that display hotel (s) string dependent to count of map markers. */
    private TextView mInfoHotelsLabel;

    /** A label that display price currency dependent to user preferences. */
    private TextView mInfoPrice;

    /** A label that display class of hotels: class filter data / map filtered hotels. */
    private TextView mInfoClass;

    /** A runnable object for hiding the filter state with specified delay. */
    private Runnable mDelayedRunnable;

    /**
     * Time in milliseconds of the last filter interaction, set on each FILTER_INTERACTION event.
     * HideFilterStateRunnable compares it with the current time, so filter state is only hidden
     * once 4000 ms pass with no new interaction.
     */
    private long mLastFilterInteraction = 0;

    public FragmentMapInfoHotels() {
        super();
    }

    /**
     * A factory method for instance creation.
     *
     * @return new instance of fragment {@link FragmentMapInfoHotels}
     */
    static FragmentMapInfoHotels newInstance() {
        FragmentMapInfoHotels fragment = new FragmentMapInfoHotels();
        return fragment;
    }

    @Override
    protected void notifyViewPreDraw(ActivityMain activity) {
        // Nothing to do.
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadComponents must run first, because every refresh below dereferences the view fields
        // it sets.
        View rootView = inflater.inflate(R.layout.fragment_map_info_hotels, container, false);
        loadComponents(rootView);
        refreshHotels();
        setPrices();
        refreshActivePrices();
        refreshClasses();
        refreshPriceInfo();
        setOnTouchListener(mContainerMain);
        // Runs after the refreshes, so the class label ends on the generic hotel_class text.
        resetTextualData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register for hotel count, filter data and animation events.
        EventManager.registerListener(this, EventType.MAP_HOTELS);
        EventManager.registerListener(this, EventType.FILTER_CLASS);
        EventManager.registerListener(this, EventType.FILTER_PRICE);
        EventManager.registerListener(this, EventType.FILTER_INTERACTION);
        EventManager.registerListener(this, EventType.PRICE_CALCULATED);
        EventManager.registerListener(this, EventType.ANIMATION_SHOW_MAP_INFO_FILTER_STATE_START);
        EventManager.registerListener(this, EventType.ANIMATION_HIDE_MAP_INFO_FILTER_STATE_END);
        EventManager.registerListener(this, EventType.ANIMATION_HIDE_HOTELS_LIST_START);
        EventManager.registerListener(this, EventType.ANIMATION_HIDE_HOTELS_LIST_END);
        EventManager.registerListener(this, EventType.ANIMATION_SHOW_HOTELS_LIST_START);
        EventManager.registerListener(this, EventType.ANIMATION_SHOW_HOTELS_LIST_END);
        EventManager.registerListener(this, EventType.CURRENCY_CHANGE);
    }

    @Override
    public void notifyForEvent(EventType eventType, Bundle data) {
        switch (eventType) {
            case FILTER_PRICE:
                refreshActivePrices();
                break;

            case FILTER_CLASS:
                refreshClasses();
                break;

            case FILTER_INTERACTION:
                mLastFilterInteraction = System.currentTimeMillis();
                switchToFilterState();
                break;

            case ANIMATION_SHOW_HOTELS_LIST_START:
                // Freeze the container touches.
                removeOnTouchListener(mContainerMain);
                // A pending hide means the filter state is on screen. Cancel the hide and restore
                // the count layout at once, without the hide animation, before the hotels list
                // appears.
                if (mDelayedRunnable != null) {
                    Const.MAIN_HANDLER.removeCallbacks(mDelayedRunnable);
                    mDelayedRunnable = null;
                    mContainerFiltersInfo.setVisibility(View.GONE);
                    mContainerTotalHotels.setVisibility(View.VISIBLE);
                    mContainerFilters.setVisibility(View.GONE);
                }
                break;
            case ANIMATION_SHOW_HOTELS_LIST_END:
                // Reset the container touches.
                setOnTouchListener(mContainerMain);
                break;

            case ANIMATION_HIDE_HOTELS_LIST_START:
                // Freeze the container touches.
                removeOnTouchListener(mContainerMain);
                break;
            case ANIMATION_HIDE_HOTELS_LIST_END:
                // Reset the container touches.
                setOnTouchListener(mContainerMain);
                break;

            case ANIMATION_SHOW_MAP_INFO_FILTER_STATE_START:
                // Touches stay off for the whole filter state. They come back only on
                // ANIMATION_HIDE_MAP_INFO_FILTER_STATE_END or the end of a hotels list animation.
                removeOnTouchListener(mContainerMain);
                break;
            case ANIMATION_HIDE_MAP_INFO_FILTER_STATE_END:
                switchToCountState();
                // Reset the container touches.
                setOnTouchListener(mContainerMain);
                break;

            case MAP_HOTELS:
                refreshHotels();
                break;

            case PRICE_CALCULATED:
                // Price labels are updated through Const.MAIN_HANDLER rather than inline, unlike
                // the filter events, which change views directly.
                Const.MAIN_HANDLER.post(new Runnable() {

                    @Override
                    public void run() {
                        setPrices();
                    }
                });
                break;

            case CURRENCY_CHANGE:
                Const.MAIN_HANDLER.post(new Runnable() {

                    @Override
                    public void run() {
                        refreshPriceInfo();
                    }
                });
                break;

            // Events not handled here go to BaseFragment.
            default:
                super.notifyForEvent(eventType, data);
                break;
        }
    }

    @Override
    public void onStop() {
        EventManager.removeListener(this, EventType.MAP_HOTELS);
        EventManager.removeListener(this, EventType.FILTER_CLASS);
        EventManager.removeListener(this, EventType.FILTER_PRICE);
        EventManager.removeListener(this, EventType.FILTER_INTERACTION);
        EventManager.removeListener(this, EventType.PRICE_CALCULATED);
        EventManager.removeListener(this, EventType.ANIMATION_SHOW_MAP_INFO_FILTER_STATE_START);
        EventManager.removeListener(this, EventType.ANIMATION_HIDE_MAP_INFO_FILTER_STATE_END);
        EventManager.removeListener(this, EventType.ANIMATION_HIDE_HOTELS_LIST_START);
        EventManager.removeListener(this, EventType.ANIMATION_HIDE_HOTELS_LIST_END);
        EventManager.removeListener(this, EventType.ANIMATION_SHOW_HOTELS_LIST_START);
        EventManager.removeListener(this, EventType.ANIMATION_SHOW_HOTELS_LIST_END);
        EventManager.removeListener(this, EventType.CURRENCY_CHANGE);

        super.onStop();
    }

    @Override
    protected void resetTextualData() {
        setHotelsLabel();
        refreshPriceInfo();
        mInfoClass.setText(R.string.hotel_class);
    }

    /**
     * Clear hotels count data.
     */
    void clearHotelsOnMap() {
        mInfoHotelsCount.setText(String.valueOf(0));
    }

    private void loadComponents(View v) {
        loadContainerComponents(v);
        loadClassFilterComponents(v);
        loadPriceFilterComponents(v);
        loadInfoLabels(v);
    }

    private void loadContainerComponents(View v) {
        mContainerMain = v.findViewById(R.id.f_map_info_hotels_main);
        mContainerFilters = v.findViewById(R.id.f_map_info_hotels_filter);
        mContainerFiltersInfo = v.findViewById(R.id.f_map_info_hotels_filter_info);
        mContainerTotalHotels = v.findViewById(R.id.f_map_info_hotels_total_hotels);
        mContainerSupFilters = v.findViewById(R.id.f_map_info_hotels_sup_filters);
        mContainerPrices = v.findViewById(R.id.f_map_info_hotels_prices);
        mContainerClasses = v.findViewById(R.id.f_map_info_hotels_classes);
    }

    private void loadClassFilterComponents(View v) {
        mClassOneStarLabel = (TextView) v.findViewById(R.id.f_map_info_hotels_one_star_label);
        mClassTwoStarsLabel = (TextView) v.findViewById(R.id.f_map_info_hotels_two_stars_label);
        mClassThreeStarsLabel =
                (TextView) v.findViewById(R.id.f_map_info_hotels_three_stars_label);
        mClassFourStarsLabel = (TextView) v.findViewById(R.id.f_map_info_hotels_four_stars_label);
        mClassFiveStarsLabel = (TextView) v.findViewById(R.id.f_map_info_hotels_five_stars_label);
    }

    private void loadPriceFilterComponents(View v) {
        mPriceMin = (TextView) v.findViewById(R.id.f_map_info_hotels_min);
        mPriceMinToMed = (TextView) v.findViewById(R.id.f_map_info_hotels_min_to_med);
        mPriceMedToMax = (TextView) v.findViewById(R.id.f_map_info_hotels_med_to_max);
        mPriceMax = (TextView) v.findViewById(R.id.f_map_info_hotels_max);
    }

    private void loadInfoLabels(View v) {
        mInfoHotelsCount = (TextView) v.findViewById(R.id.f_map_info_hotels_count);
        mInfoHotelsLabel = (TextView) v.findViewById(R.id.f_map_info_hotels_label);
        mInfoPrice = (TextView) v.findViewById(R.id.f_map_info_hotels_price);
        mInfoClass = (TextView) v.findViewById(R.id.f_map_info_hotels_class);
    }

    private void refreshPriceInfo() {
        String priceIn = getResources().getString(R.string.price_in);
        String currency = UserPreferences.getCurrency();
        // Shows the price_in string and the user's currency, joined by a single space.
        mInfoPrice.setText(priceIn + " " + currency);
    }

    private void refreshHotels() {
        mInfoHotelsCount.setText(StringUtils.getMapCounterShortedString(Globals.hotelsOnMapCount));
        setHotelsLabel();
        // Invalidates the filter sub-container after the count changes.
        mContainerSupFilters.invalidate();
    }

    private void setHotelsLabel() {
        // Only a count of exactly 1 uses the singular string. Zero and larger counts use the
        // plural.
        if (Globals.hotelsOnMapCount == 1) {
            mInfoHotelsLabel.setText(R.string.hotel);
        } else {
            mInfoHotelsLabel.setText(R.string.hotels);
        }
    }

    private void refreshActivePrices() {
        // Each price state highlights two adjacent labels: LOW is min and min-to-med, MEDIUM is
        // min-to-med and med-to-max, HIGH is med-to-max and max. An unlisted state leaves the
        // colours unchanged.
        switch (Filter.getPriceState()) {
            case ALL:
                setActivePrices(true, true, true, true);
                break;
            case LOW:
                setActivePrices(true, true, false, false);
                break;
            case MEDIUM:
                setActivePrices(false, true, true, false);
                break;
            case HIGH:
                setActivePrices(false, false, true, true);
                break;
            case DISABLED:
                setActivePrices(false, false, false, false);
                break;
            default:
                break;
        }
    }

    private void setActivePrices(boolean min, boolean minToMed, boolean medToMax, boolean max) {
        setActivePrice(min, mPriceMin);
        setActivePrice(minToMed, mPriceMinToMed);
        setActivePrice(medToMax, mPriceMedToMax);
        setActivePrice(max, mPriceMax);
    }

    /**
     * Active price labels are white and inactive ones light grey.
     */
    private void setActivePrice(boolean isActive, TextView textView) {
        int colorId = isActive ? R.color.white : R.color.lightgrey;
        textView.setTextColor(getResources().getColor(colorId));
    }

    private void setPrices() {
        // NEGATIVE_INFINITY as the minimum means no range has been calculated yet. The labels then
        // keep their previous text.
        if (PriceRange.getMin() != Double.NEGATIVE_INFINITY) {
            mPriceMin.setText(StringUtils.formatHotelPrice(PriceRange.getMin()));
            mPriceMinToMed.setText(StringUtils.formatHotelPrice(PriceRange.getMinToMed()));
            mPriceMedToMax.setText(StringUtils.formatHotelPrice(PriceRange.getMedToMax()));
            mPriceMax.setText(StringUtils.formatHotelPrice(PriceRange.getMax()));
        }
    }

    private void setOnTouchListener(View container) {
        container.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityMain activity = ((ActivityMain) getActivity());
                // When the fragment is detached there is no activity, so the touch is consumed
                // without any action or log.
                if (activity != null && event.getAction() == MotionEvent.ACTION_UP) {
                    activity.onMapInfoHotelsClicked();

                    // Flurry event.
                    FlurryAgent.logEvent("Click the list/map");
                }

                // Returning true consumes every event of the gesture. onMapInfoHotelsClicked and
                // the Flurry log run once per tap, on its release.
                return true;
            }
        });
    }

    private void removeOnTouchListener(View container) {
        container.setOnTouchListener(null);
    }

    private void refreshClasses() {
        // Class states map to star labels: LOW is one star, MEDIUM is two and three, HIGH is four
        // and five. An unlisted state leaves the labels unchanged.
        switch (Filter.getClassState()) {
            case ALL:
                setStarsEnabled(true, true, true, true, true);
                break;
            case LOW:
                setStarsEnabled(true, false, false, false, false);
                break;
            case MEDIUM:
                setStarsEnabled(false, true, true, false, false);
                break;
            case HIGH:
                setStarsEnabled(false, false, false, true, true);
                break;
            case DISABLED:
                setStarsEnabled(false, false, false, false, false);
                break;
            default:
                break;
        }
    }

    private void setStarsEnabled(boolean one, boolean two, boolean three, boolean four,
            boolean five) {
        setStarEnabled(one, mClassOneStarLabel);
        setStarEnabled(two, mClassTwoStarsLabel);
        setStarEnabled(three, mClassThreeStarsLabel);
        setStarEnabled(four, mClassFourStarsLabel);
        setStarEnabled(five, mClassFiveStarsLabel);
    }

    /**
     * An enabled label gets white text and an orange star on its right side. A disabled one gets
     * light grey text and a grey star.
     */
    private void setStarEnabled(boolean enabled, TextView label) {
        if (enabled == true) {
            label.setTextColor(getResources().getColor(R.color.white));
            label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.star_orange, 0);
        } else {
            label.setTextColor(getResources().getColor(R.color.lightgrey));
            label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.star_grey, 0);
        }
    }

    /**
     * Dropping the reference makes the next switchToFilterState take the show branch again and
     * replay the show animation.
     */
    private void switchToCountState() {
        mDelayedRunnable = null;
    }

    /**
     * Each filter interaction restarts the 4000 ms hide timer. If a hide is already pending, the
     * filter state is showing, so only the pending runnable is cancelled. Otherwise the count
     * container is swapped for the filter containers and the show animation starts.
     */
    private void switchToFilterState() {
        if (mDelayedRunnable != null) {
            Const.MAIN_HANDLER.removeCallbacks(mDelayedRunnable);
        } else {
            mContainerTotalHotels.setVisibility(View.GONE);
            mContainerFilters.setVisibility(View.VISIBLE);
            mContainerFiltersInfo.setVisibility(View.VISIBLE);
            AnimatedTransformationsFacade.getInstance().showMapInfoFilterState(mContainerPrices,
                    mContainerClasses, mContainerSupFilters);
        }
        // A new runnable instance on every call lets HideFilterStateRunnable tell whether it is
        // still the current one.
        mDelayedRunnable = new HideFilterStateRunnable();
        Const.MAIN_HANDLER.postDelayed(mDelayedRunnable, Const.AUTO_SWITCH_FILTER_STATE_INTERVAL);
    }

    private class HideFilterStateRunnable implements Runnable {

        @Override
        public void run() {
            // Clear the reference only if no newer runnable has replaced this one, so a later
            // schedule stays tracked.
            if (mDelayedRunnable == this) {
                mDelayedRunnable = null;
            }

            // Hide only when the whole 4000 ms window has passed since the last interaction. For
            // example, an interaction at 10000 ms hides no earlier than 14000 ms.
            if ((System.currentTimeMillis() - mLastFilterInteraction) >= Const.AUTO_SWITCH_FILTER_STATE_INTERVAL) {
                mContainerFiltersInfo.setVisibility(View.GONE);
                mContainerTotalHotels.setVisibility(View.VISIBLE);
                AnimatedTransformationsFacade.getInstance().hideMapInfoFilterState(mContainerPrices,
                        mContainerClasses, mContainerSupFilters);
            }
        }

    }

}
