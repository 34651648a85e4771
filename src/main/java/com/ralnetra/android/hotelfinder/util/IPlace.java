/*
 * Parcelable contract for a place: id, icon, name, details URL, rating, coordinates, plus a
 * ratingAdded hook.
 */
package com.ralnetra.android.hotelfinder.util;

import android.graphics.Bitmap;
import android.os.Parcelable;

public interface IPlace extends Parcelable
{
	 int getId();

	 Bitmap getIcon();

	 String getName();

	 String getDetailsUrl();

	 double getRating();

	 double getLatitude();

	 double getLongitude();
	 
	 void ratingAdded(double rating);
}
