// Stand-in for Google Play Services maps: a marker on the map. Equality is identity, so the
// object GoogleMap.addMarker returns is the one a click hands to the app.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> mLiveMarkers;
	private final LatLng mPosition;

	/** Made by GoogleMap.addMarker; liveMarkers is the map's list, which remove() takes it off. */
	public Marker(MarkerOptions options, List<Marker> liveMarkers) {
		mLiveMarkers = liveMarkers;
		mPosition = options.mPosition;
		liveMarkers.add(this);
	}

	public void remove() {
		mLiveMarkers.remove(this);
	}

	public void setIcon(BitmapDescriptor icon) {
	}

	public void setTitle(String title) {
	}

	/** Draws nothing: the stand-in map renders no info windows. */
	public void showInfoWindow() {
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
