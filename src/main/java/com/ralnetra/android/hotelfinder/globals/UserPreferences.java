package com.ralnetra.android.hotelfinder.globals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.logger.MelonLog;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class UserPreferences {

    /**
     * Identifies application unique user. Used when no Android ID is available, so it is made
     * random, unique and persistent across application sessions.
     */
    private static final String PREF_UNIQUE_USER_ID = "unique_user_id";

    /**
     * Keeps the value of user-selected currency.
     */
    private static final String PREF_CURRENCY = "currency";

    /**
     * Keeps the value of user-selected language. Used when user wants to change the application
     * language.
     */
    private static final String PREF_LANGUAGE = "language";
    private static final String PREF_LAST_LOCATION_CITY_NAME = "last_location_city";
    private static final String PREF_LAST_LOCATION_LATITUDE = "last_location_latitude";
    private static final String PREF_LAST_LOCATION_LONGITUDE = "last_location_longitude";
    private static final String PREF_LAST_LOCATION_ZOOM = "last_location_zoom";

    /**
     * Read once, when the class is first loaded, so Globals.context must already be set by then.
     */
    private static SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(Globals.context);

    /**
     * Applies the stored locale to the given activity.
     *
     * @param activity Activity on which the locale setting is forced.
     */
    public static void initApplicationLocale(Activity activity) {
        // Falls back to "en" when no language has been stored.
        Locale locale = new Locale(getLocale());
        setApplicationLocale(activity, locale);
    }

    /**
     * Sets the desired currency to SharedPreferences.
     *
     * @param currency User selected currency to be stored.
     */
    public static void setCurrency(String currency) {
        SharedPreferences.Editor preferenceEditor = mPreferences.edit();
        preferenceEditor.putString(PREF_CURRENCY, currency);
        // commit() writes synchronously; its success result is not checked here.
        preferenceEditor.commit();
    }

    /**
     * Returns the newest desired currency.
     *
     * @return User selected currency.
     */
    public static String getCurrency() {
        return mPreferences.getString(PREF_CURRENCY, Const.DEFAULT_CURRENCY);
    }

    /**
     * Sets the desired locale to SharedPreferences.
     * Sets the desired locale to app globally
     *
     * @param activity Application activity on which the locale setting is forced.
     * @param locale Currently selected locale, from the language list screen.
     */
    public static void setLocale(Activity activity, String locale) {
        SharedPreferences.Editor preferenceEditor = mPreferences.edit();
        preferenceEditor.putString(PREF_LANGUAGE, locale);
        preferenceEditor.commit();

        // The preference is stored first, so a later initApplicationLocale() reapplies the same
        // language.
        setApplicationLocale(activity, new Locale(locale));
    }

    /**
     * Updates the resources configuration of the given activity with the given locale.
     *
     * @param activity Application activity on which the locale setting is forced.
     * @param locale   Locale that should be made current for the selected application activity.
     */
    private static void setApplicationLocale(Activity activity, Locale locale) {
        // The activity's configuration object is modified in place, then pushed to the base
        // context's resources.
        Resources activityRes = activity.getResources();
        Configuration activityConf = activityRes.getConfiguration();
        activityConf.locale = locale;
        Resources applicationRes = activity.getBaseContext().getResources();
        applicationRes.updateConfiguration(activityConf, activityRes.getDisplayMetrics());
    }

    /**
     * Returns the local valid for the main application activity.
     *
     * @return Current application locale.
     */
    public static String getLocale() {
        return mPreferences.getString(PREF_LANGUAGE, Const.DEFAULT_LOCALE);
    }

    public static String getDeviceId() {
        // ANDROID_ID can be null. In that case a random UUID is created once and persisted, so the
        // same id is returned in later sessions.
        String deviceId = Settings.Secure.getString(Globals.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = mPreferences.getString(PREF_UNIQUE_USER_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                SharedPreferences.Editor preferencesEditor = mPreferences.edit();
                preferencesEditor.putString(PREF_UNIQUE_USER_ID, deviceId);
                preferencesEditor.commit();
            }
        }

        // Only the hashed form is ever returned, never the raw id.
        return hashDeviceId(deviceId);
    }

    public static void clearLastLocation() {
        SharedPreferences.Editor preferenceEditor = mPreferences.edit();
        preferenceEditor.remove(PREF_LAST_LOCATION_CITY_NAME);
        preferenceEditor.remove(PREF_LAST_LOCATION_LATITUDE);
        preferenceEditor.remove(PREF_LAST_LOCATION_LONGITUDE);
        preferenceEditor.remove(PREF_LAST_LOCATION_ZOOM);
        preferenceEditor.commit();
    }

    public static void setLastLocation(String cityName, float latitude, float longitude, float zoom) {
        SharedPreferences.Editor preferenceEditor = mPreferences.edit();
        preferenceEditor.putString(PREF_LAST_LOCATION_CITY_NAME, cityName);
        preferenceEditor.putFloat(PREF_LAST_LOCATION_LATITUDE, latitude);
        preferenceEditor.putFloat(PREF_LAST_LOCATION_LONGITUDE, longitude);
        preferenceEditor.putFloat(PREF_LAST_LOCATION_ZOOM, zoom);
        preferenceEditor.commit();
    }

    public static String getLastLocationCityName() {
        return mPreferences.getString(PREF_LAST_LOCATION_CITY_NAME, "");
    }

    public static double getLastLocationLatitude() {
        // Stored as a float and widened to double. The defaults apply when no last location is
        // stored.
        return mPreferences.getFloat(PREF_LAST_LOCATION_LATITUDE, Const.INITIAL_MAP_LATITUDE);
    }

    public static double getLastLocationLongitude() {
        return mPreferences.getFloat(PREF_LAST_LOCATION_LONGITUDE, Const.INITIAL_MAP_LONGITUDE);
    }

    public static float getLastLocationZoom() {
        return mPreferences.getFloat(PREF_LAST_LOCATION_ZOOM, Const.INITIAL_MAP_ZOOM_LEVEL);
    }

    // private region

    private static String hashDeviceId(String deviceId) {
        // Each pass hashes the lowercase hex output of the previous one. Changing the order or the
        // count changes every derived id.
        deviceId = hash(deviceId, "SHA-1");
        deviceId = hash(deviceId, "MD5");
        deviceId = hash(deviceId, "MD5");
        deviceId = hash(deviceId, "SHA-1");

        return deviceId;
    }

    /**
     * On failure the input comes back unchanged, so a failed pass in hashDeviceId just passes its
     * input on.
     */
    public static String hash(String originalUnicode, String algorithm) {
        // On failure the original text is returned unchanged
        String hashed = originalUnicode;
        try {
            MessageDigest crypt = MessageDigest.getInstance(algorithm);
            byte[] originalBytes = originalUnicode.getBytes("UTF-8");
            crypt.update(originalBytes, 0, originalBytes.length);
            byte[] digest = crypt.digest();

            hashed = convertToHex(digest);
        } catch (Throwable ex) {
            MelonLog.e("DEVICE_ID", ex.getMessage(), ex);
        }

        return hashed;
    }

    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // Writes the high nibble, then the low nibble. The loop runs exactly twice, because
            // two_halfs goes 0 then 1. Masking with 0x0F undoes sign extension: byte -1 (0xFF)
            // becomes "ff", and 0x3F becomes "3f".
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append(((0 <= halfbyte) && (halfbyte <= 9)) ? (char) ('0' + halfbyte) : (char) ('a' + (
                        halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }

        return buf.toString();
    }
}
