/*
 * Holds the app-wide price and class filter selections as static state, each paired with the value
 * it last replaced. The setters change a filter only when the new state differs. On a change they
 * record a Flurry event for narrowed states and fire a filter event through EventManager.
 * disable() and enable() use the remembered previous values so filters can be switched off and
 * later restored. The getters and drawable lookups read the current state for display.
 */
package com.ralnetra.android.hotelfinder.globals;

import com.flurry.android.FlurryAgent;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.constants.FlurryConstants;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;

import java.util.TreeMap;

/**
 * Keeps track and provides information about the current state of different filters.
 */
public class Filter {
    public enum State {

        /**
         * Show all the hotel markers.
         */
        ALL,

        /**
         * Show only good price hotel markers.
         */
        LOW,

        /**
         * Show only average priced hotel markers.
         */
        MEDIUM,

        /**
         * Show only much priced hotel markers.
         */
        HIGH,

        /**
         * Completely hide hotel markers.
         */
        DISABLED,
    }

    /**
     * Previous values exist so enable() can restore whatever disable() replaced; they start at
     * ALL.
     */
    private static State mPreviousPrice = State.ALL;
    private static State mPreviousClass = State.ALL;

    private static State mPrice = State.ALL;
    private static State mClass = State.ALL;


    public static void setPriceState(State state) {

        // This equality guard means repeating the current state neither logs, fires nor overwrites
        // the previous value. A second disable() is therefore a no-op that keeps the pre-disable
        // state intact.
        if (mPrice != state) {
            mPreviousPrice = mPrice;
            mPrice = state;
            // Logging and the event come after the assignment, so listeners calling
            // getPriceState() see the new value.
            logPriceChange();
            EventManager.fireEvent(EventType.FILTER_PRICE);
        }
    }

    public static void setClassState(State state) {
        if (mClass != state) {
            mPreviousClass = mClass;
            mClass = state;
            logClassChange();
            EventManager.fireEvent(EventType.FILTER_CLASS);
        }
    }

    /**
     * An event fires only for a filter that was not already ALL.
     */
    public static void reset() {
        setPriceState(State.ALL);
        setClassState(State.ALL);
    }

    /**
     * Only a filter that is currently DISABLED is restored. For example, price MEDIUM, then
     * disable(), leaves the previous value MEDIUM and the current DISABLED; enable() sets MEDIUM
     * again and the previous value becomes DISABLED.
     */
    public static void enable() {
        if (mPrice == State.DISABLED)
            setPriceState(mPreviousPrice);

        if (mClass == State.DISABLED)
            setClassState(mPreviousClass);
    }

    public static void disable() {
        setPriceState(State.DISABLED);
        setClassState(State.DISABLED);
    }

    public static State getPriceState() {
        return mPrice;
    }

    public static State getClassState() {
        return mClass;
    }

    /**
     * DISABLED maps to the same filter_00 drawable that getClassResourceId() uses.
     */
    public static int getPriceResourceId() {
        int resourceId;
        switch (mPrice) {
            case ALL:
                resourceId = R.drawable.filter_a0;
                break;
            case LOW:
                resourceId = R.drawable.filter_a1;
                break;
            case MEDIUM:
                resourceId = R.drawable.filter_a2;
                break;
            case HIGH:
                resourceId = R.drawable.filter_a3;
                break;
            case DISABLED:
                resourceId = R.drawable.filter_00;
                break;

            // Every current enum value has a case, so this throws only if a new State is added
            // without one here.
            default:
                throw new IllegalStateException("Unknown price state: " + mPrice);
        }
        return resourceId;
    }

    public static int getClassResourceId() {
        int resourceId;
        switch (mClass) {
            case ALL:
                resourceId = R.drawable.filter_b0;
                break;
            case LOW:
                resourceId = R.drawable.filter_b1;
                break;
            case MEDIUM:
                resourceId = R.drawable.filter_b2;
                break;
            case HIGH:
                resourceId = R.drawable.filter_b3;
                break;
            case DISABLED:
                resourceId = R.drawable.filter_00;
                break;

            default:
                throw new IllegalStateException("Unknown class state: " + mClass);
        }
        return resourceId;
    }

    // private region

    private static void logClassChange() {
        // ALL and DISABLED match no case, so only a choice of LOW, MEDIUM or HIGH is recorded.
        switch (mClass) {
            case LOW:
                logFlurry(FlurryConstants.FILTER_LOW_STAR);
                break;
            case MEDIUM:
                logFlurry(FlurryConstants.FILTER_MIDDLE_STAR);
                break;
            case HIGH:
                logFlurry(FlurryConstants.FILTER_HIGH_STAR);
                break;
        }
    }

    private static void logPriceChange() {
        switch (mPrice) {
            case LOW:
                logFlurry(FlurryConstants.FILTER_GREEN);
                break;
            case MEDIUM:
                logFlurry(FlurryConstants.FILTER_BLUE);
                break;
            case HIGH:
                logFlurry(FlurryConstants.FILTER_RED);
                break;
        }
    }

    /**
     * Each call logs one event under ACTION_FILTER with a single PARAM_FILTER entry naming the
     * selection.
     */
    private static void logFlurry(String filterSelected) {
        TreeMap<String, String> flurryArgs = new TreeMap<String, String>();
        flurryArgs.put(FlurryConstants.PARAM_FILTER, filterSelected);
        FlurryAgent.logEvent(FlurryConstants.ACTION_FILTER, flurryArgs);
    }
}
