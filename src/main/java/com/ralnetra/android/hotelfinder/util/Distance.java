package com.ralnetra.android.hotelfinder.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.ralnetra.android.hotelfinder.constants.Const;

public class Distance {

	/**
	 * Calculates the distance between two locations on earth
	 *
	 * @param startLatitude latitude of the current position
	 * @param startLongitude longitude of the current position
	 * @param endLatitude latitude of the target position 
	 * @param endLongitude longitude of the target position
	 * @return distance in meters between two locations on earth
	 */
	public static float calculateDistance(double startLatitude, double startLongitude, 
			double endLatitude, double endLongitude) {
		float distance[] = new float[1];
		Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, distance);
		// The result is in meters.
		return Math.abs(distance[0]);
	}
	
	
	/**
	 * Returns the point reached from (lat, lng) after radius meters on the great circle along
	 * bearing angle in degrees. The sphere radius is 6378137 m, and the returned longitude is not
	 * wrapped into -180..180.
	 */
	public static LatLng addDistanceToPoint(double lat, double lng, double radius, double angle) {
		Double lng2,lat2;
		
		//X-axis (longitude) goes from -180 to 180 degrees
		//Y-axis (latitude) goes from -90 to 90 degrees
		//Angle is in degrees, converted to radians for the calculation

		lat2 = Math.asin(Math.sin(Math.PI*lat/180)*Math.cos(radius/Const.EARTH_RADIUS) + Math.cos(Math.PI*lat/180)*Math.sin(radius/Const.EARTH_RADIUS)*Math.cos(Math.PI*angle/180));
	    lng2 = Math.PI*lng/180 + Math.atan2(Math.sin(Math.PI*angle/180)*Math.sin(radius/Const.EARTH_RADIUS)*Math.cos(Math.PI*lat/180), Math.cos(radius/Const.EARTH_RADIUS)-Math.sin(Math.PI*lat/180)*Math.sin(lat2));

	    lng2 = 180.0d * lng2 / Math.PI ;
	    lat2 = 180.0d * lat2 / Math.PI ;
	    
	    return new LatLng(lat2, lng2);
	}
	
	//Calculate a unique index for the cluster level
	public static long getLatitudeLongitudeIndex(double locationDegrees, int requiredLevel) {
		
		// Cell size is 0.002 * 2^(level-1) degrees; e.g. level 3 makes 0.008, so 1.0 degree gives
		// index 125. The cast truncates toward zero, so small values on both sides of 0 share
		// index 0.
		return (long)(locationDegrees / ((Math.pow(2, (requiredLevel-1)))*Const.BASE_CLUSTER_LENGHT));
	}
	
}
