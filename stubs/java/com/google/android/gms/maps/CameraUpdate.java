// Stand-in for Google Play Services maps: a camera move, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
	CameraUpdate() {
	}

	/** The camera after the move, from the camera before it and the view it is seen in. */
	abstract CameraPosition apply(CameraPosition camera, Projection view);
}
