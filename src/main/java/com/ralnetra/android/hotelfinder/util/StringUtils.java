package com.ralnetra.android.hotelfinder.util;

import android.content.Context;

import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.globals.PriceRange;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.logger.MelonLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Helpers for formatting strings, numbers, dates and coordinates.
 *
 */
public class StringUtils {

	//region stringBuilder
	/**
	 * Gets the formated string representing the distance in meters or kilometers (if 1000 or above).
	 * @param distanceInMeters the distance in meters
	 * @return the distance as string
	 */
	public static String getDistanceFormatedString(int distanceInMeters){
		
		Context context = Globals.context;
		// Zero or negative distances give an empty string.
		if(distanceInMeters <=0){
			return "";
		}
		else if(distanceInMeters < 1000){
			// Rounds down, e.g. 749 m shows as "700 m".
			int m = roundToFifty(distanceInMeters);
			return new StringBuilder().append(m).append(" ").append(context.getString(R.string.m)).toString();
		}else if(distanceInMeters < 1000000){
			// Rounds to the nearest kilometre, e.g. 1999 m shows as "2 km".
			return new StringBuilder().append(Math.round(distanceInMeters / 1000.0)).append(" ").
					append(context.getString(R.string.km)).toString();
		}else{
			// Rounds to the nearest thousand kilometres, e.g. 2,400,000 m shows as "2K km".
			return new StringBuilder().append(Math.round(distanceInMeters/1000000.0)).append("K ").
					append(context.getString(R.string.km)).toString();
		}
	}
	//endregion stringBuilder
	
	private static int roundToFifty(int m) {
		return m - (m % 50);
	}

	//region Counter & Marker
	public static String getMapCounterShortedString(int counter){
		if(counter < 10000){
			return String.valueOf(counter);
		}else{
			// Rounds half up, e.g. 12,500 gives "13K".
			return new StringBuilder(String.valueOf(Math.round(counter / 1000.0))).append("K").toString();
		}
	}
	public static String getMapMarkerShortedString(int value) {
		if(value < 10000) {
			return String.valueOf(value);
		} else {
			return new StringBuilder(String.valueOf(Math.round(value / 1000.0))).append("K").toString();
		}
	}
	//endregion Counter & Marker
	
	//region NumberFormat
	public static String formatDigitToTwoFractionDigit(double digit){
		return mDoublePrecisionFormat.format(digit);
	}
	
	/**
	 * Formats the price of a hotel.
	 * -If eighty percent of the prices are below 100 and the price is below 100, it is shown with two fraction digits.
	 * -If less than 1,000 without fraction digits.
	 * -If less than 100,000 with a single fraction digit and char K (thousands).
	 * -If less than 1,000,000 without fraction digits and char K (thousands).
	 * -If above 1,000,000 without fraction digits and char M (millions).
	 * @param hotelPrice The price to be formatted.
	 * @return The formatted price(String) 
	 */
	public static String formatHotelPrice(double hotelPrice){
				
		// The bound keeps the two-digit form below "100.00".
		if(PriceRange.areEightyPercentsBelowOneHundred() && hotelPrice <= 99.994){
			return mDoublePrecisionFormat.format(hotelPrice);				
		}else{
			if(hotelPrice < 1000){			// below 1K
				// Rounding can reach 1000, e.g. 999.6 shows as "1000".
				return String.valueOf(Math.round(hotelPrice));
			}else if(hotelPrice < 100000){	// 1K - 99.9K
				// e.g. 12,345 shows as "12.3K", with the locale's decimal separator.
				return new StringBuilder(mSinglePrecisionFormat.format(hotelPrice / 1000)).append("K").toString();
			}else if(hotelPrice < 1000000){	// 100K - 999K
				return new StringBuilder(String.valueOf(Math.round(hotelPrice / 1000))).append("K").toString();
			}else{							// 1M and above
				return new StringBuilder(String.valueOf(Math.round(hotelPrice / 1000000))).append("M").toString();
			}
		}
	}
	//endregion NumberFormat
	/**
	 * formats integer with digit representation according to given locale
	 * @param i Integer to format
	 * @return representation of string in digits
	 */
	public static String formatInt(int i){
		final NumberFormat nf = NumberFormat.getInstance(mCurrentLocale);
        return nf.format(i);
	}
		 	
	//region Stream content
	public static String getStreamContent(InputStream inputStream) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream( );
			byte[] buf = new byte[4096];
			int read;
			while ((read = inputStream.read(buf)) != -1) {
				bos.write(buf, 0, read);
			}
			// Bytes are decoded with the platform default charset. Any failure returns "Error: "
			// plus the message instead of throwing, and the stream is left open.
			return new String(bos.toByteArray());
		} catch (Throwable t) {
			return "Error: " + t.getMessage();
		}
	}
	//endregion Stream content 
	
	//region Time & Date
	/**
	 * Gets the current UTC timestamp as string.
	 * @return the current UTC time as string.
	 */
	public static String getCurrentTimestampAtUTC(){
		return mDateFormater.format(new Date());
	}
	
	public static String getTimestampAtUTC(int year, int month, int date){
		// The month is zero-based. The date is midnight in UTC, so the string shows that date in any
		// device time zone.
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(year, month, date);
		return mDateFormater.format(calendar.getTime());
	}
	
	public static Date timestampToDate(String timestamp) {
		Date result = null;
		
		try {
			// Unparseable input is logged and gives null. Read in the device's current zone, the
			// local date is the one getTimestampAtUTC wrote at midnight UTC.
			mBirthDateFormater.setTimeZone(TimeZone.getDefault());
			result = mBirthDateFormater.parse(timestamp);
		} catch (ParseException ex) {
			MelonLog.e(StringUtils.class.getSimpleName(), ex.getMessage(), ex);
		}
		
		return result;
	}
	//endregion Time & Date	
	
	/**
	 * Gets the current UTC timestamp as string.
	 * @return the current UTC time as string.
	 */
	public static String getPostCurrentTimestampAtUTC(){
		// Unlike getCurrentTimestampAtUTC there is no 'Z' suffix, and the single 'S' prints
		// milliseconds unpadded, e.g. 5 ms as ".5".
		return mReviewStringToDateFormater.format(new Date());
	}
	
	/**
	 * Gets the stack trace of the supplied throwable.
	 * @param t Throwable
	 * @return The stack trace as string.
	 */
	public static String getStackTrace(Throwable t){
		String result = "";
		
		if(t != null){
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			result = sw.toString();
		}
		
		return result;
	}
	
	public static String formatReviewDate(String date){
		String result = null;
		
		// Null, empty or unparseable input gives null; otherwise PrettyTime gives relative text in
		// the current locale.
		if(date != null && !date.isEmpty()){
			// format date
			try{
				Date originalDate = mReviewStringToDateFormater.parse(date);
				result = mPrettyTime.format(originalDate);
			}catch(ParseException e){
				MelonLog.e("STRING UTILS", e.getMessage(), e);				
			}
		}
			
		return result;
	}
	
	private static String formatCoordinate(double value) {
		// Truncates to degrees, minutes and seconds, e.g. 48.8584 gives 48° 51' 30". The sign is
		// dropped: the N/S/E/W letter tells the side.
		value = Math.abs(value);
		StringBuilder sb = new StringBuilder()
			.append((int)value).append('\u00B0').append(' ')
			.append((int)((value % 1) * 60)).append('\'').append(' ')
			.append((int)((((value % 1) * 60) % 1) * 60)).append('\"').append(' ');
		return sb.toString();
	}
	public static String formatLatitude(double value) {
		if(value > 90.0 || value < -90.0) {
			throw new IllegalArgumentException("The latitude should be between 90.0 and -90.0, but the value is " + value);
		}
		
		String result = formatCoordinate(value);
		// Zero counts as south.
		int nameId = (value > 0) ? R.string.north : R.string.south;
		String name = Globals.context.getResources().getString(nameId);
		result += name;
		return result;
	}
	public static String formatLongitude(double value) {
		if(value > 180.0 || value < -180.0) {
			throw new IllegalArgumentException("The longitude should be between 180.0 and -180.0, but the value is " + value);
		}
		
		String result = formatCoordinate(value);
		// Zero counts as west.
		int nameId = (value > 0) ? R.string.east : R.string.west;
		String name = Globals.context.getResources().getString(nameId);
		result += name;
		return result;
	}

	//region Fields
	private static Locale mCurrentLocale = new Locale(UserPreferences.getLocale()); // default locale
	private static NumberFormat mDoublePrecisionFormat;
	private static NumberFormat mSinglePrecisionFormat;
	private static PrettyTime mPrettyTime;
	/**
	 * All callers share these instances; SimpleDateFormat keeps state while formatting or parsing,
	 * so concurrent use needs outside synchronization.
	 */
	private static SimpleDateFormat mDateFormater;
	private static SimpleDateFormat mReviewStringToDateFormater;
	private static SimpleDateFormat mBirthDateFormater;
	//endregion Fields
	
	static {
		// Works only because mCurrentLocale is declared above this block; moving the block up
		// would pass a null locale.
		setFormatters();
	}
	
	//region locale
	/**
	 * Sets local for formatting string
	 * @param locale the locale to set to as default
	 */
	public static void setLocale(Locale locale){
		// Rebuilds every formatter; formatInt reads the locale on each call.
		mCurrentLocale = locale;
		setFormatters();
	}
	
	/**
	 * Inits the formatters
	 */
	private static void setFormatters(){		
		mDoublePrecisionFormat = NumberFormat.getNumberInstance(mCurrentLocale);
		mDoublePrecisionFormat.setMinimumFractionDigits(2);				// set two digits percision after floating point
		mDoublePrecisionFormat.setMaximumFractionDigits(2);
		mDoublePrecisionFormat.setMinimumIntegerDigits(1);				// set minimum one digit for the integer part
		
		mSinglePrecisionFormat = NumberFormat.getNumberInstance(mCurrentLocale);
		mSinglePrecisionFormat.setMinimumFractionDigits(1);				// set single digit percision after floating point
		mSinglePrecisionFormat.setMaximumFractionDigits(1);
		mSinglePrecisionFormat.setMinimumIntegerDigits(1);				// set minimum one digit for the integer part
		
		mPrettyTime = new PrettyTime(mCurrentLocale);
		
		// date formatter
		TimeZone utc = TimeZone.getTimeZone("UTC");
		// 'Z' is a quoted literal, correct only because the zone is set to UTC below.
		mDateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mCurrentLocale);
		mDateFormater.setTimeZone(utc);
		
		// format of the date to convert string as received from the server into date.
		mReviewStringToDateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S", mCurrentLocale);
		mReviewStringToDateFormater.setTimeZone(utc);
		
		// the birthDate received from the server is in a full string representation (without the precison),
		// thus it has to be parsed with different date formater, in the device's zone (see
		// timestampToDate).
		mBirthDateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", mCurrentLocale);
	}
	//endregion locale
}
