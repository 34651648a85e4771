/*
 * Holds the analytics API key together with the event names and parameter values logged for user
 * actions. These cover filter taps, list/map switches, map pins, booking, currency and language
 * changes, location shortcuts, provider selection, app review and sharing. All entries are plain
 * strings with no logic.
 */
package com.ralnetra.android.hotelfinder.constants;

public class FlurryConstants {

	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	
	public final static String PARAM_FILTER = "Filter";
	
	/**
	 * Ends with a colon and a space, so it reads as a prefix for a value appended after it.
	 */
	public final static String ACTION_FILTER = "Click the filter buton: ";
	
	public final static String CLICK_LIST_MAP = "Click the list/map";
	
	public final static String CLICK_PIN = "Click map pin - hotel";
	
	public final static String CLICK_BOOK_NOW = "click Book Now";
	
	public final static String CLICK_FAVORITES_MAP = "CLick favorites";
	
	public final static String CLICK_CHANGE_CURRENCY = "Change currency";
	
	public final static String CLICK_CHANGE_LANGUAGE = "Change language";

	public static final String CLICK_YOUR_LOCATION = "Click Your location";

	public static final String CLICK_YOUR_LAST_VISIT = "Click Your latest visit";

	public static final String CLICK_YOUR_NEXT_TRIP = "Click Your next trip";
	
	public static final String FILTER_RED = "Filter Red";
	
	public static final String FILTER_BLUE = "Filter Blue";
	
	public static final String FILTER_GREEN = "Filter Green";
	
	public static final String FILTER_LOW_STAR = "Filter 1st yellow";
	
	public static final String FILTER_MIDDLE_STAR = "Filter 2nd yellow";
	
	public static final String FILTER_HIGH_STAR = "Filter 3nd yellow";

	/**
	 * Format pattern with one %s. Passing it to String.format without an argument throws
	 * MissingFormatArgumentException.
	 */
	public static final String PROVIDER_PLACEHOLDER_SELECTED = "Provider %s Selected";

	public static final String APP_REVIEW_CLICKED = "App Review Clicked";

	public static final String SHARE_CLICKED = "Share Clicked Event";

	/**
	 * These three values go with SHARE_CLICKED to tell the share channels apart.
	 */
	public static final String SHARE_CLICKED_PARAM_FACEBOOK = "Share via Facebook";

	public static final String SHARE_CLICKED_PARAM_TWITTER = "Share via Twitter";

	public static final String SHARE_CLICKED_PARAM_EMAIL = "Share via Email";
	
}
