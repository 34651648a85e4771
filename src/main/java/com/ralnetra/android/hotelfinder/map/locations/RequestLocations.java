/*
 * Builds a GET request for all places inside a latitude and longitude box in a given culture.
 * LocationsManager creates one per refresh and calls send to get a LocationsData back.
 */
package com.ralnetra.android.hotelfinder.map.locations;

import android.net.Uri;

import com.ralnetra.android.hotelfinder.communication.SyncGetRequest;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.util.LogInfo;

public class RequestLocations extends SyncGetRequest<LocationsData>
{
	private final double 		mLatitudeBottom;
	private final double 		mLongitudeLeft;
	private final double 		mLatitudeTop;
	private final double 		mLongitudeRight;
	private final String 		mCulture;

	/**
	 * Arguments run bottom, left, top, right, in the order LocationsManager passes them from
	 * MapBounds, and all of them are kept final.
	 */
	public RequestLocations(double latitudeBottom, double longitudeLeft, double latitudeTop, double longitudeRight, String culture) 
	{
		this.mLatitudeBottom 	= latitudeBottom;
		this.mLongitudeLeft 	= longitudeLeft;
		this.mLatitudeTop 		= latitudeTop;
		this.mLongitudeRight 	= longitudeRight; 
		this.mCulture 			= culture;
	}

	/**
	 * Each value is appended as an encoded query parameter on the base URL; a null culture becomes
	 * the text null through String.valueOf.
	 */
	@Override
	protected String buildRequestUrl() 
	{
		//@formatter:off
		return Uri.parse(ConstRequests.LOCATIONS_BY_POSITION_BASE_URL).buildUpon()
				.appendQueryParameter(ConstRequests.PARAM_LATITUDE_BOTTOM,  String.valueOf(mLatitudeBottom))
				.appendQueryParameter(ConstRequests.PARAM_LONGITUDE_LEFT,   String.valueOf(mLongitudeLeft))
				.appendQueryParameter(ConstRequests.PARAM_LATITUDE_TOP,     String.valueOf(mLatitudeTop))
				.appendQueryParameter(ConstRequests.PARAM_LONGITUDE_RIGHT,  String.valueOf(mLongitudeRight))
				.appendQueryParameter(ConstRequests.PARAM_CULTURE,          String.valueOf(mCulture))
				.appendQueryParameter(ConstRequests.PARAM_INFO,             LogInfo.generateJSONInfo())
				.build()
				.toString();
		//@formatter:on
	}
	
	@Override
	protected Class<LocationsData> getParsingObjectClass() 
	{
		// This is the type that send returns to LocationsManager.
		return LocationsData.class;
	}

}
