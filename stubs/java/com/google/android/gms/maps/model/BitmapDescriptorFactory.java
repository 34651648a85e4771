// Stand-in for Google Play Services maps: makes marker images. Safe on any thread.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
	private static volatile Context sContext;

	private BitmapDescriptorFactory() {
	}

	/**
	 * Not in the real API: SupportMapFragment hands over the application context when it is
	 * attached, as the real map initialises this factory; fromResource decodes with it.
	 */
	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(BitmapFactory.decodeResource(sContext.getResources(), resourceId));
	}
}
