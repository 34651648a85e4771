/*
 * Holds the service endpoint URLs plus the request, SOAP and log-info key names the client sends.
 * Each *_BASE_URL joins SERVER_PATH with one private METHOD_ path, so every REST endpoint and
 * SOAP_URL moves together when the hotelfinder.server property names another host. The SOAP_
 * values describe one HotelsByPosition call, and its action string is assembled from the namespace
 * and method name. The PARAM_ and LOG_INFO_ entries are plain key strings with no logic.
 */
package com.ralnetra.android.hotelfinder.constants;

/**
 * Endpoint addresses and request parameter names. SERVER_PATH is read from the system property
 * hotelfinder.server when this class loads, and every *_BASE_URL and SOAP_URL is built on it.
 */
public class ConstRequests {

	/**
	 * As a compile-time constant, this value is copied into every class that reads it, so changing
	 * it means rebuilding those classes too.
	 */
	public final static boolean IS_LIVE = true;
	
	/**
	 * Read once while the class initializes, so setting the property after ConstRequests has
	 * loaded changes neither SERVER_PATH nor any URL built from it. Each METHOD_ path starts with
	 * a slash, so a value ending in a slash would give a doubled slash in every URL.
	 */
	private static final String SERVER_PATH = System.getProperty("hotelfinder.server", "https://service.booking-api.example");
	
	/**
	 * These paths are relative to SERVER_PATH. Being private, they reach callers only through the
	 * matching *_BASE_URL fields below.
	 */
	private static final String METHOD_PUBLISH = "/Users.svc/rest/post/Publish";

	private static final String METHOD_REGISTER = "/Users.svc/rest/post/Register";
	
	private static final String METHOD_REQUEST_TOKEN = "/Users.svc/rest/get/RequestToken";

	private static final String METHOD_LOGIN = "/Users.svc/rest/post/Login";
	
	private static final String METHOD_FORGOT_PASSWORD = "/Users.svc/rest/get/ForgotPassword";

	private static final String METHOD_LOCATIONS_BY_POSITION = "/Location.svc/rest/get/LocationsByPositionJSON";

	private static final String METHOD_LOCATIONS_BY_PATTERN = "/Location.svc/rest/get/LocationsByPatternJSON";

	private static final String METHOD_LOCATION_INFORMATION = "/Location.svc/rest/get/LocationInformationJSON";

	private static final String METHOD_CLUSTERS_BY_POSITION = "/Location.svc/rest/get/LocationClustersByPositionJSON";

	private static final String METHOD_HOTELS_BY_POSITION = "/Hotel.svc/rest/get/HotelsByPositionJSON";

	private static final String METHOD_HOTEL_INFORMATION = "/Hotel.svc/rest/get/HotelInformationJSON";

	private static final String METHOD_HOTEL_DETAILS = "/Hotel.svc/rest/get/HotelDetailsJSON";

	private static final String METHOD_LOG_ERROR = "/Error.svc/rest/post/ErrorHandle";

	private static final String METHOD_INITIATE_CONNECTION = "/Users.svc/rest/get/InitiateConnection";

	private static final String METHOD_PROMOTIONS_BY_POSITION = "/Promo.svc/rest/get/PromotionsByPositionJSON";

	private static final String METHOD_UPDATE_PROFILE = "/Users.svc/rest/post/UpdateProfile";
	
	private static final String METHOD_LOGOUT = "/Users.svc/rest/get/Logout";
	
	private static final String METHOD_UPLOAD_IMAGE = "/Users.svc/rest/post/UploadImage";
	
	/**
	 * Because SERVER_PATH comes from a runtime property, these URLs are not compile-time
	 * constants: they are computed when the class initializes, not copied into callers. With
	 * hotelfinder.server set to X, LOGIN_BASE_URL becomes X followed by
	 * /Users.svc/rest/post/Login.
	 */
	public static final String PUBLISH_BASE_URL = SERVER_PATH + METHOD_PUBLISH;

	public static final String REGISTER_BASE_URL = SERVER_PATH + METHOD_REGISTER;
	
	public static final String REQUEST_TOKEN_BASE_URL = SERVER_PATH + METHOD_REQUEST_TOKEN;
	
	public static final String LOGIN_BASE_URL = SERVER_PATH + METHOD_LOGIN;

	public static final String FORGOT_PASSWORD_BASE_URL = SERVER_PATH + METHOD_FORGOT_PASSWORD;

	public static final String LOCATIONS_BY_POSITION_BASE_URL = SERVER_PATH + METHOD_LOCATIONS_BY_POSITION;

	public static final String LOCATIONS_BY_PATTERN_BASE_URL = SERVER_PATH + METHOD_LOCATIONS_BY_PATTERN;

	public static final String LOCATION_INFORMATION_BASE_URL = SERVER_PATH + METHOD_LOCATION_INFORMATION;

	public static final String CLUSTERS_BY_POSITION_BASE_URL = SERVER_PATH + METHOD_CLUSTERS_BY_POSITION;

	public static final String HOTELS_BY_POSITION_BASE_URL = SERVER_PATH + METHOD_HOTELS_BY_POSITION;

	public static final String HOTEL_INFORMATION_BASE_URL = SERVER_PATH + METHOD_HOTEL_INFORMATION;

	public static final String HOTEL_DETAILS_BASE_URL = SERVER_PATH + METHOD_HOTEL_DETAILS;

	public static final String LOG_ERROR_BASE_URL = SERVER_PATH + METHOD_LOG_ERROR;

	public static final String INITIATE_CONNECTION_BASE_URL = SERVER_PATH + METHOD_INITIATE_CONNECTION;

	public static final String PROMOTIONS_BY_POSITION_BASE_URL = SERVER_PATH + METHOD_PROMOTIONS_BY_POSITION;

	public static final String UPDATE_PROFILE_BASE_URL = SERVER_PATH + METHOD_UPDATE_PROFILE;
	
	public static final String LOGOUT_BASE_URL = SERVER_PATH + METHOD_LOGOUT;
	
	/**
	 * Asks Hotel.svc for its WSDL description rather than calling a REST method, and it follows
	 * SERVER_PATH like the REST URLs.
	 */
	public static final String SOAP_URL = SERVER_PATH + "/Hotel.svc?wsdl";
	
	/**
	 * Unlike the URLs, the namespace does not depend on SERVER_PATH, so it stays the same
	 * whichever server is configured.
	 */
	public static final String SOAP_NAMESPACE = "http://soapns.booking-api.example";
	
	public static final String SOAP_METHOD_NAME = "HotelsByPosition";
	
	/**
	 * Built only from literals, so it is a compile-time constant: the namespace, then the
	 * /IHotelSOAP/ segment, then SOAP_METHOD_NAME. Renaming SOAP_METHOD_NAME changes the action as
	 * well, and classes reading either value must be rebuilt to see the change.
	 */
	public static final String SOAP_ACTION = SOAP_NAMESPACE + "/IHotelSOAP/" + SOAP_METHOD_NAME;
	
	/**
	 * Keys are sent exactly as written, and their casing is mixed (Token, Name and Password are
	 * capitalized, culture and latitude are not), so copy each one letter for letter.
	 */
	public static final String PARAM_TOKEN = "Token";
	
	public final static String PARAM_NAME = "Name";
	
	public final static String PARAM_PASSWORD = "Password";
	
	public final static String PARAM_CULTURE = "culture";
	
	public static final String PARAM_EXCEPTION = "exception";
	
	public static final String PARAM_INFO = "info";
	
	public static final String PARAM_INNER_EXCEPTION = "innerException";
	
	public final static String PARAM_EMAIL = "Email";
	
	public static final String PARAM_LOG_INFO = "loginInfo";
	
	public static final String PARAM_LATITUDE = "latitude";
	
	public static final String PARAM_LONGITUDE = "longitude";
	
	/**
	 * These four edge names are separate keys from the single-point latitude and longitude pair
	 * above.
	 */
	public static final String PARAM_LATITUDE_TOP = "latitudeTop";
	
	public static final String PARAM_LATITUDE_BOTTOM = "latitudeBottom";
	
	public static final String PARAM_LONGITUDE_LEFT = "longitudeLeft";
	
	public static final String PARAM_LONGITUDE_RIGHT = "longitudeRight";
	
	public static final String PARAM_PATTERN = "pattern";
	
	public static final String PARAM_LOCATION_ID = "locationId";
	
	public static final String PARAM_IDENTIFIER = "AnonymousUserIdentifier";
	
	public static final String PARAM_CUSTOM_DATA = "customData";
	
	public static final String PARAM_HOTEL_COUNT = "hotelCount";
	
	public static final String PARAM_CURRENCY = "currency";
	
	public static final String PARAM_IS_PERSISTANT = "IsPersistant";
	
	/**
	 * PARAM_ID and PARAM_ID_CAPITAL differ only in the case of the first letter, so use the one
	 * whose casing the request needs.
	 */
	public static final String PARAM_ID = "id";
	
	public static final String PARAM_ID_CAPITAL = "Id";
	
	public static final String PARAM_BIRTHDATE = "Birthday";
	
	public static final String PARAM_GENDER = "Gender";
	
	public static final String PARAM_RATING = "Rating";
	
	public static final String PARAM_REVIEW = "Review";
	
	public static final String PARAM_PROVIDER_ID = "providerId";
	
	public static final String PARAM_TIMESTAMP = "timestamp";
	
	public static final String PARAM_PROFILE = "profile";
	
	public static final String PARAM_RECORD = "record";
	
	public static final String PARAM_LENGTH = "length";
	
	public static final String PARAM_RECORDS = "records";
	
	public static final String PARAM_PROVIDER = "Provider";
	
	public static final String PARAM_TYPE = "type";
	
	public static final String PARAM_FILE = "File";
	
	/**
	 * This key differs from PARAM_IDENTIFIER in both spelling and casing, so the two cannot stand
	 * in for each other.
	 */
	public static final String PARAM_IDENTIFICATOR = "anonymousIdentificator";
	
	public static final String PARAM_FILE_NAME = "FileName";
	
	/**
	 * Built like the other *_BASE_URL values. Fields are set in the order they are written, so it
	 * must stay below SERVER_PATH.
	 */
	public static final String UPLOAD_IMAGE_BASE_URL = SERVER_PATH + METHOD_UPLOAD_IMAGE;
	
	/**
	 * Lower-case twin of PARAM_EMAIL; the two keys are not interchangeable.
	 */
	public static final String PARAM_EMAIL_LOWER = "email";

	/**
	 * Server mode
	 */
	public static final String LOG_INFO_SERVER_MODE = "(live)";

	/**
	 * Queries stamp param
	 */
	public static final String LOG_INFO_QUERY_STAMP = "QueryStamp";

	/**
	 * Queries state param
	 */
	public static final String LOG_INFO_STATE = "State";

	/**
	 * Longitude state param
	 */
	public static final String LOG_INFO_STATE_LONGITUDE = "lg";

	/**
	 * Latitude state param
	 */
	public static final String LOG_INFO_STATE_LATITUDE = "lt";

	/**
	 * Zoom state param
	 */
	public static final String LOG_INFO_STATE_ZOOM = "zm";

	/**
	 * Class (stars) filter state param
	 */
	public static final String LOG_INFO_STATE_FILTER_CLASS = "cr";

	/**
	 * Price filter state param
	 */
	public static final String LOG_INFO_STATE_FILTER_PRICE = "pr";

	/**
	 * Current currency state param
	 */
	public static final String LOG_INFO_STATE_CURR = "curr";

	/**
	 * Locale state param
	 */
	public static final String LOG_INFO_STATE_LOCALE = "lang";

	/**
	 * Token state param
	 */
	public static final String LOG_INFO_STATE_TOKEN = "token";

	/**
	 * Android version param
	 */
	public static String LOG_INFO_ANDROID_VERSION = "AndroidDefault v";

	/**
	 * App version param
	 */
	public static final String LOG_INFO_APP_VERSION = "AppVersion";

	/**
	 * Device unique id param
	 */
	public static final String LOG_INFO_DEVICE_UNIQUE_ID = "DeviceUniqueId";

	/**
	 * Device name param
	 */
	public static final String LOG_INFO_DEVICE_NAME = "DeviceName";

	/**
	 * User's current latitude param
	 */
	public static final String LOG_INFO_USER_LATITUDE = "UsersCLLt";

	/**
	 * User's current longitude param
	 */
	public static final String LOG_INFO_USER_LONGITUDE = "UsersCLLg";
	
}
