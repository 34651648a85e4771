/*
 * Holds app-wide constants that other classes read directly, grouped into display and timing
 * values, geographic and business rules, and login codes. Several values are built from ones
 * declared earlier, such as the powers of ten and the coordinate bounds. A constant used in
 * another initializer must therefore stay above it. MAIN_HANDLER carries work to the main thread,
 * and HTTP_CONNECTION_TIMEOUT sets both timeouts of the HTTP requests in the communication
 * classes.
 */
package com.ralnetra.android.hotelfinder.constants;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Const {
	// Application controls
	public final static int KILOMETER = 1000;
	public static final int ONE_HUNDRED = 100;
	public static final int ONE_THOUSAND = 1000;
	/**
	 * Each power of ten is the one above times 10, giving 1000, 10000, 100000 and 1000000.
	 */
	public final static int TEN_THOUSANDS = ONE_THOUSAND * 10;
	public static final int ONE_HUNDRED_THOUSANDS = TEN_THOUSANDS * 10;
	public final static int ONE_MILLION = ONE_HUNDRED_THOUSANDS * 10;
	public static final String EMPTY_STRING = "";
	public static final float MAX_ZOOM_LEVEL = 2.f;
	/**
	 * Every real price compares greater than negative infinity, and zero stays a distinct value
	 * from it.
	 */
	public final static double NO_PRICE = Double.NEGATIVE_INFINITY;
	public static final int INVALID_ID = -1;
	/**
	 * One Bundle instance is shared by all users. Bundle is mutable, so anything put into it is
	 * seen by every user of this constant.
	 */
	public static final Bundle EVENT_EMPTY_DATA = new Bundle();
	

	// Interface
	public static final int GOOGLE_MAP_ANIMATION_DURATION = 500;
	public static final int IMAGE_MANAGER_CACHE_FAIL_LIMIT = 5;
	public static final int IMAGE_MANAGER_PRECACHE_MAXIMUM = 1;
	public static final String GOOGLE_MAP_URL = "http://maps.google.com/maps";
	public static final String GOOGLE_MAP_PARAM = "daddr";
	public static final int GOOGLE_MAP_SEARCH_ANIMATION_DURATION = 3000;
	public static final long AUTO_SWITCH_FILTER_STATE_INTERVAL = 4000;
	public static final long PHOTO_SLIDE_CHANGE_PERIOD = 3000;
	public static final int PROMOTION_SWITCH_PERIOD = 5000;
	public static final String TWITTER_URL = "http://www.twitter.com";
	public static final long SEARCH_WAIT_TIME = 1000;
	
	
	public static final int UI_ANIMATION_DURATION = 500;
	public static final String TWITTER_VIA_ACCOUNT = "@exampletravel";
	public static final int MIN_PATTERN_SEARCH_LENGTH = 2;
	public static final String DEFAULT_CURRENCY = "USD";
	public static final String POST_ACTION_SHOW_MENU = "post_action_show_menu";
	public static final String POST_ACTION_SHOW_FILTER = "post_action_show_filter";
	public static final String POST_ACTION_SHOW_SEARCH = "post_action_show_search";
	public static final String POST_ACTION_SHOW_CURRENT_LOCATION = "post_action_show_current_location";
	public static final String POST_ACTION_SHOW_CITY = "post_action_show_city";
	public static final String POST_ACTION_SHOW_PLACE = "post_action_show_place";
	public static final String POST_ACTION_MOVE_TO_CURRENT_LOCATION = "post_action_move_to_current_location";
	public static final String POST_ACTION_SHOW_HOTELS_LIST = "post_action_show_hotels_list";
	public static final String POST_ACTION_SHOW_HOTEL_INFO = "post_action_show_hotel_info";
	/**
	 * Evaluates to 120000, and the L suffix makes the product a long.
	 */
	public static final long FALLBACK_PUBLISH_INTERVAL = 2 * 60 * 1000L;
	public static final String FACEBOOK_SHARE_LINK = "facebook_share_link";
	public static final String FACEBOOK_SHARE_MESSAGE = "facebook_share_message";
	public static final String FACEBOOK_SHARE_TITLE = "facebook_share_title";
	public static final String ABOUT_HOTELS4D_URL = "http://travelapp.example";
	public static final String ABOUT_SUPPORT_MAIL = "support@travelapp.example";
	public static final String ABOUT_BETA_TESTER_MAIL = "betaandroid@travelapp.example";
	public static final String ABOUT_TWITTER_URL = "https://twitter.com/exampletravel";
	public static final String ABOUT_FACEBOOK_URL = "https://www.facebook.com/exampletravel";
	public static final int SPLASH_SCREEN_MAX_DURATION = 5000;
	public static final String ABOUT_DEMO_URL = "http://www.youtube.com/watch?v=exampledemo";
	public static final int UI_ANIMATION_LIMIT = ONE_THOUSAND;
	public static final String ABOUT_BLANK = "about:blank";
	public static final String PROVIDER_LOGO_URL_PARAM = "mobile";
	public static final String APP_MARKET_URL = "market://details?id=com.ralnetra.android.hotelfinder";
	/**
	 * Bound to the main looper, so runnables posted from worker threads run on the UI thread.
	 * SyncRequest posts its dialogs this way.
	 */
	public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
	public static final float CITY_ZOOM_LEVEL = 13;
	public static final float PLACE_ZOOM_LEVEL = 17.5f;
	public static final float HOTEL_ZOOM_LEVEL = 17.f;
	/**
	 * Declared double while the other zoom levels are float, so assigning it to a float needs a
	 * cast.
	 */
	public final static double PLACES_ZOOM_LEVEL = 17.25;
	/**
	 * In milliseconds, as HttpConnectionParams expects, so 30000 is 30 seconds. SyncRequest and
	 * SyncImageRequest use it for both the connect and the socket timeout.
	 */
	public static final int HTTP_CONNECTION_TIMEOUT = 30000;
	public final static double ONE_FOURTH = 0.25;
	/**
	 * 2.0 / 3 is computed in double and gives about 0.6667, whereas 2 / 3 would be integer
	 * division giving 0.
	 */
	public final static double TWO_THIRDS = 2.0 / 3;

	
	// Rules
	public static final int DEFAULT_TOTAL_HOTELS = 750 * KILOMETER;
	/**
	 * Double.MIN_VALUE is the smallest positive double, not the most negative one, so this is a
	 * tiny value just above zero.
	 */
	public static final double UNKNOWN_LOCATION = Double.MIN_VALUE;
	public static final double FLOATING_POINT_ZERO = 0.001;
	public static final int HOTELS_4D_PROVIDER_ID = -1;
	/**
	 * KILOMETER is 1000, so these two are 200000 and 50000. The radii below are 50000 and 100000,
	 * and DEFAULT_TOTAL_HOTELS above is 750000.
	 */
	public static final int DIASTANCE_FOR_REDOWNLOADING_PROMOTIONS = 200 * KILOMETER;
	public static final int DIASTANCE_FOR_REDOWNLOADING_HOTELS = 50 * KILOMETER;
	public static final int PUBLISH_HOTEL_TYPE = 1;
	public static final int PUBLISH_LOCATION_TYPE = 2;
	public static final double MIN_LONGITUDE = -180;
	/**
	 * The bounds derive from MIN_LONGITUDE: longitude runs from -180 to 180 and latitude from -90
	 * to 90.
	 */
	public static final double MAX_LONGITUDE = -MIN_LONGITUDE;
	public static final double MIN_LATITUDE = MIN_LONGITUDE / 2;
	public static final double MAX_LATITUDE = -MIN_LATITUDE;
	public static final int PLACES_RADIUS = 50 * KILOMETER;
	public static final int RADIUS_AROUND_CENTERPOINT = 100 * KILOMETER;
	public static final double BASE_CLUSTER_LENGHT = 0.002;
	public static final double MINIMAL_YELLOW_CLUSTER_LENGTH = 0.064;
	public static final String DEFAULT_USERNAME = "anonymous";
	public static final String DEFAULT_LOCALE = "en";
	
	
	public static final int SEARCH_HOTEL_COUNT = 10;
	public static final int MIN_HOTEL_COUNT_IN_CLUSTER = 10;
	public static final int BASE_CLUSTER_LEVEL = 1;
	public static final String DEFAULT_INVALID_TOKEN = "123456789";
	/**
	 * The cast stores the nearest float to 51.51, so the value read back is not exactly 51.51.
	 */
	public static final float INITIAL_MAP_LATITUDE = (float) 51.51;
	public static final float INITIAL_MAP_LONGITUDE = (float) -0.12;
	public static final int INITIAL_MAP_ZOOM_LEVEL = 13;
	public static final int EARTH_RADIUS = 6378137;
	
	
	public static final String BENCHMARK_TAG = "BENCHMARK_TAG";
	public final static String FACEBOOK_SHARE_DEFAULT_IMAGE = "http://travelapp.example/bundle/css/images/logo.png";
	
	
	// Login/Register
	public static final int LOGIN_PROVIDER_H4D = 1;
	public static final int LOGIN_PROVIDER_FACEBOOK = 2;
	public static final int LOGIN_PROVIDER_GOOGLE = 3;
	public static final String LOGIN_ERROR_INVALID_EMAIL = "invalid_argument_email";
	public static final String LOGIN_ERROR_INVALID_PASSWORD = "invalid_argument_password";
	public static final String LOGIN_ERROR_LOGIN_FAILED = "login_failed";
	public static final String FORGOT_PASSWORD_ERROR_ANONYMOUS = "user_is_anonymous";
	public static final String REGISTER_ERROR_EMAIL_REGISTERED = "email_registered";
	/**
	 * Holds the same string as LOGIN_ERROR_INVALID_EMAIL, so a code with that value matches both
	 * constants.
	 */
	public static final String REGISTER_ERROR_INVALID_EMAIL = "invalid_argument_email";
	public static final String REGISTER_ERROR_REGISTRATION_FAILED = "registration_failed";
	public static final int SIGN_UP_MALE = 1;
	public static final int SIGN_UP_FEMALE = 2;
	public static final int UPLOAD_PHOTO_MAX_WIDTH = 640;
}
