/*
 * String keys for Bundle entries, where each constant's value equals its own name, so two keys are
 * the same only if their names are.
 */
package com.ralnetra.android.hotelfinder.events;

public class EventParams {

    public static final String HOTEL = "HOTEL";
    public static final String PLACE = "PLACE";

    public static final String MAP_LATITUDE = "MAP_LATITUDE";
    public static final String MAP_LONGITUDE = "MAP_LONGITUDE";
    public static final String MAP_CITY_NAME = "MAP_CITY_NAME";
    public static final String MAP_ZOOM = "MAP_ZOOM";
    public static final String MAP_CITY = "MAP_CITY";

    public static final String POST_EXECUTE_ACTION = "POST_EXECUTE_ACTION";
    public static final String CURRENCY = "CURRENCY";
    public static final String LOCALE = "LOCALE";
    public static final String IS_IN_YELLOW_CLUSTERS = "IS_IN_YELLOW_CLUSTERS";
}
