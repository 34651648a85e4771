/*
 * Contract for anything HotelsMap draws as a marker: position, normal and selected icons, and a
 * tap handler.
 */
package com.ralnetra.android.hotelfinder.map.implementation;

import com.google.android.gms.maps.model.BitmapDescriptor;

public interface IMapObject
{
	boolean isCity();
	double getLatitude();
	double getLongitude();
	BitmapDescriptor getMarkerIcon();
	BitmapDescriptor getSelectedMarkerIcon();
	void processSelect(HotelsMap hotelsMap);
}
