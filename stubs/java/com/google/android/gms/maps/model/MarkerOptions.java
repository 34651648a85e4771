// Stand-in for Google Play Services maps: what a new marker looks like and where it goes.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng mPosition;
	BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	/** A null icon is allowed, as on the real map (it then shows its default pin). */
	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}
}
