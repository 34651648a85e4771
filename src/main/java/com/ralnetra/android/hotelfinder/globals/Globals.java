package com.ralnetra.android.hotelfinder.globals;

import android.content.Context;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.map.implementation.MapBounds;

import java.util.LinkedList;

/**
 * Global static variables shared between different activities or classes.
 */
public class Globals {

    /**
     * Holds {@link com.ralnetra.android.hotelfinder.map.hotels.Hotel}s that are currently displayed on the map.
     */
    public static LinkedList<Hotel> hotelsOnMap = new LinkedList<Hotel>();

    /**
     * Number of {@link com.ralnetra.android.hotelfinder.map.hotels.Hotel}s that are currently displayed on the map.
     */
    public static int hotelsOnMapCount = 0;

    /**
     * Global context, used for persistent stores like {@link android.content.SharedPreferences}.
     */
    public static Context context = null;

    /**
     * Is the app currently downloading hotels info.
     */
    public static boolean isDownloadingHotels = false;

    /**
     * Rectangular area of the map that is currently being displayed.
     */
    public static MapBounds mapBounds = null;

    /**
     * Total number of hotels.
     */
    public static int totalHotels = Const.DEFAULT_TOTAL_HOTELS;

    /**
     * Authorization token of the current user.
     */
    public static String userToken = Const.DEFAULT_INVALID_TOKEN;

    /**
     * Current user email.
     */
    public static String userEmail = null;

    /**
     * Current user name.
     */
    public static String userName = null;

    /**
     * Current user birth date.
     */
    public static String userBirthdate = null;

    /**
     * Current user gender.
     */
    public static int userGender = Const.SIGN_UP_MALE;

    /**
     * Current user image URL.
     */
    public static String userImageUrl = null;

    /**
     * Keeps track of the most recently typed search text.
     */
    public static String lastSearchPattern = "";

    /**
     * Latest known user latitude.
     */
    public static double userCurrentLatitude = Const.UNKNOWN_LOCATION;

    /**
     * Latest known user longitude.
     */
    public static double userCurrentLongitude = Const.UNKNOWN_LOCATION;

    /**
     * Restores every field to its declared initial value; keep these in step with the field
     * initializers above.
     */
    public static void init() {
        // Context is cleared here, so it must be assigned again before UserPreferences is first
        // loaded, since that class reads it once in a static initializer.
        context = null;

        // Cleared in place rather than replaced, so anyone holding this list sees it empty. The
        // separate count is reset alongside it.
        hotelsOnMap.clear();
        hotelsOnMapCount = 0;
        isDownloadingHotels = false;

        mapBounds = null;

        totalHotels = Const.DEFAULT_TOTAL_HOTELS;

        userToken = Const.DEFAULT_INVALID_TOKEN;
        userEmail = null;
        userName = null;
        userBirthdate = null;
        userGender = Const.SIGN_UP_MALE;
        userImageUrl = null;

        lastSearchPattern = "";

        userCurrentLatitude = Const.UNKNOWN_LOCATION;
        userCurrentLongitude = Const.UNKNOWN_LOCATION;
    }
}
