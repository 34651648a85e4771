// Stand-in for Google Play Services maps: turns the camera and the view's size into the visible
// region, with Web Mercator at 256 dp tiles (256 px at density 1), as a real map lays it out.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	static final float MIN_ZOOM = 2.0f;
	static final float MAX_ZOOM = 21.0f;

	private final CameraPosition mCamera;
	private final int mWidth;
	private final int mHeight;
	private final int[] mPadding;
	private final double mTileSize;

	/** padding is left, top, right, bottom in px; the camera target sits in the middle of what it leaves. */
	Projection(CameraPosition camera, int width, int height, int[] padding, double tileSize) {
		mCamera = camera;
		mWidth = width;
		mHeight = height;
		mPadding = padding;
		mTileSize = tileSize;
	}

	/** The whole view, padding included. */
	public VisibleRegion getVisibleRegion() {
		double world = mTileSize * Math.pow(2.0, mCamera.zoom);
		double x = lngToX(mCamera.target.longitude) * world;
		double y = latToY(mCamera.target.latitude) * world;
		double centerX = mPadding[0] + (mWidth - mPadding[0] - mPadding[2]) / 2.0;
		double centerY = mPadding[1] + (mHeight - mPadding[1] - mPadding[3]) / 2.0;
		LatLng southwest = new LatLng(yToLat((y + mHeight - centerY) / world), xToLng((x - centerX) / world));
		LatLng northeast = new LatLng(yToLat((y - centerY) / world), xToLng((x + mWidth - centerX) / world));
		return new VisibleRegion(new LatLngBounds(southwest, northeast));
	}

	/** The camera that shows bounds as large as fits in the padded view less padding px on each side. */
	CameraPosition fit(LatLngBounds bounds, int padding) {
		double west = lngToX(bounds.southwest.longitude);
		double east = lngToX(bounds.northeast.longitude);
		if (east < west) {
			// The bounds cross the 180° line.
			east += 1.0;
		}
		double north = latToY(bounds.northeast.latitude);
		double south = latToY(bounds.southwest.latitude);
		double width = mWidth - mPadding[0] - mPadding[2] - 2 * padding;
		double height = mHeight - mPadding[1] - mPadding[3] - 2 * padding;
		double zoomX = Math.log(width / ((east - west) * mTileSize)) / Math.log(2.0);
		double zoomY = Math.log(height / ((south - north) * mTileSize)) / Math.log(2.0);
		LatLng target = new LatLng(yToLat((north + south) / 2.0), xToLng((west + east) / 2.0));
		return new CameraPosition(target, clampZoom((float) Math.min(zoomX, zoomY)));
	}

	static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	// World coordinates run from 0 to 1: x from 180° W eastwards, y from the north edge southwards.
	private static double lngToX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	private static double xToLng(double x) {
		return x * 360.0 - 180.0;
	}

	private static double latToY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
	}

	private static double yToLat(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
	}
}
