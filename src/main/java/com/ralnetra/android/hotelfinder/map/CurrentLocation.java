/*
 * A fixed latitude/longitude pair shown as a map object. HotelsMap reads its position and its two
 * pin icons, and on selection it only passes the position on through EventManager, leaving the map
 * itself unmoved.
 */
package com.ralnetra.android.hotelfinder.map;

import android.os.Bundle;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.map.implementation.HotelsMap;
import com.ralnetra.android.hotelfinder.map.implementation.IMapObject;

/**
 * The user's own position on the map. Selecting it fires CURRENT_LOCATION_SELECTED with the
 * position.
 */
public class CurrentLocation implements IMapObject {
	/**
	 * Set once in the constructor; the getters and processSelect all read these same two values.
	 */
	private final double mLatitude;
	private final double mLongitude;
	
	public CurrentLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}
	
	/**
	 * Always false, so the user's position is never handled as a city.
	 */
	@Override
	public boolean isCity() {
		return false;
	}
	
	@Override
	public double getLatitude() {
		return mLatitude;
	}
	
	@Override
	public double getLongitude() {
		return mLongitude;
	}
	
	/**
	 * A new descriptor is built from the resource on each call; the selected state uses the grey
	 * variant.
	 */
	@Override
	public BitmapDescriptor getMarkerIcon() {
		return BitmapDescriptorFactory.fromResource(R.drawable.pin_current_location);
	}
	
	@Override
	public BitmapDescriptor getSelectedMarkerIcon() {
		return BitmapDescriptorFactory.fromResource(R.drawable.pin_current_location_grey);
	}
	
	@Override
	public void processSelect(HotelsMap map) {
		// Sized for the two doubles it carries.
		Bundle data = new Bundle(2);
		// ActivityMain reads the position under these two keys.
		data.putDouble(EventParams.MAP_LATITUDE, mLatitude);
		data.putDouble(EventParams.MAP_LONGITUDE, mLongitude);
		EventManager.fireEvent(EventType.CURRENT_LOCATION_SELECTED, data);
	}
}
