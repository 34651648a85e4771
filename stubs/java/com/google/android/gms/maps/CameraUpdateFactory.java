// Stand-in for Google Play Services maps: makes camera moves. Zoom stays within 2..21.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition camera, Projection view) {
				return new CameraPosition(latLng, Projection.clampZoom(zoom));
			}
		};
	}

	/** Centres the bounds and picks the largest zoom at which they fit, padding px in from each edge. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition camera, Projection view) {
				return view.fit(bounds, padding);
			}
		};
	}

	public static CameraUpdate zoomIn() {
		return zoomBy(1.0f);
	}

	public static CameraUpdate zoomOut() {
		return zoomBy(-1.0f);
	}

	private static CameraUpdate zoomBy(final float amount) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition camera, Projection view) {
				return new CameraPosition(camera.target, Projection.clampZoom(camera.zoom + amount));
			}
		};
	}
}
