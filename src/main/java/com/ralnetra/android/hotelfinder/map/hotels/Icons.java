/*
 * Produces hotel map pin bitmaps, decoding a drawable resource through the global context on every
 * call. Normal markers get a pin coloured by price range and the selected hotel gets a grey pin. A
 * star count of zero returns the bare pin; any other count hands the pin to Paints.signHotelIcon,
 * whose bitmap is returned instead.
 */
package com.ralnetra.android.hotelfinder.map.hotels;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.globals.Filter;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.util.Paints;

class Icons {
	static Bitmap getHotelIcon(final Filter.State priceRange,final int stars) {
		final Bitmap icon = getHotelMarker(priceRange);
		if (stars == 0) return icon;
		return Paints.signHotelIcon(priceRange,stars,icon);
	}

	static Bitmap getSelectedHotelIcon(final int stars) {
		final Bitmap icon = BitmapFactory.decodeResource(Globals.context.getResources(),R.drawable.pin_grey);
		if (stars == 0) return icon;
		return Paints.signHotelIcon(Filter.State.LOW,stars,icon);
	}

	private static Bitmap getHotelMarker(final Filter.State priceRange) {
		final int id = getHotelMarkerResourceId(priceRange);
		final Resources res = Globals.context.getResources();
		return BitmapFactory.decodeResource(res,id);
	}

	/**
	 * LOW, MEDIUM and HIGH each map to their own pin; any other state falls to the empty pin. A
	 * null priceRange throws NullPointerException at the switch.
	 */
	private static int getHotelMarkerResourceId(final Filter.State priceRange) {
		final int id;
		switch (priceRange) {
		case LOW:
			id = R.drawable.pin_green;
			break;
		case MEDIUM:
			id = R.drawable.pin_blue;
			break;
		case HIGH:
			id = R.drawable.pin_red;
			break;
		default:
			id = R.drawable.pin_empty;
			break;
		} // switch
		return id;
	}
}
