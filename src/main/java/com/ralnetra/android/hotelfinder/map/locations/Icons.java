/*
 * Decodes the city, layer and transport pin drawables into Bitmaps through one shared helper that
 * reads resources from Globals.context, so Globals.context must be set before any call.
 */
package com.ralnetra.android.hotelfinder.map.locations;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.globals.Globals;

class Icons {
	static Bitmap getCityIcon() {
		return decode(R.drawable.pin_center);
	}
	
	static Bitmap getLayerIcon() {
		return decode(R.drawable.pin_place);
	}
	
	static Bitmap getTransportIcon() {
		return decode(R.drawable.pin_airport);
	}
	
	private static Bitmap decode(int resId) {
		Resources resources = Globals.context.getResources();
		return BitmapFactory.decodeResource(resources, resId);
	}
}
