package com.ralnetra.android.hotelfinder.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.globals.Filter;
import com.ralnetra.android.hotelfinder.globals.Globals;

/**
 * This class is used to easily create a map marker bitmap with info written over
 * it.
 */
public class Paints
{
	/**
	 * Creates a cluster map marker.
	 * 
	 * @param count
	 *            The number of hotels in the cluster.
	 * @param clusterIcon
	 *            The icon used for the map marker.
	 * @return The map marker bitmap.
	 */
	public static Bitmap signClusterIcon( int count, Bitmap clusterIcon)
	{
		// create a new bitmap from the original asset
		Bitmap bm = Bitmap.createBitmap(clusterIcon.getWidth(), clusterIcon.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawBitmap(clusterIcon, 0, 0, null);
		String text = StringUtils.getMapMarkerShortedString(count);
		// write text over image
		c.drawText(text, clusterIcon.getWidth() * 0.5f, clusterIcon.getHeight() * 0.6f, getPaint(
				Color.WHITE, R.dimen.cluster_font_size));

		return bm;
	}

	/**
	 * Creates a hotel map marker.
	 * 
	 * @param state
	 *            The price range of the hotel.
	 * @param starRating
	 *            The number of stars written on the marker.
	 * @param markerIcon
	 *            The icon used for the map marker.
	 * @return The map marker bitmap.
	 */
	public static Bitmap signHotelIcon(Filter.State state, int starRating, Bitmap markerIcon)
	{
		// create a new bitmap from the original asset
		Bitmap bm = Bitmap.createBitmap(markerIcon.getWidth(), markerIcon.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawBitmap(markerIcon, 0, 0, null);

		String text = String.valueOf(starRating);

		// write text over image
		c.drawText(
				text, 
				markerIcon.getWidth() * 0.5f, 
				markerIcon.getHeight() * 0.75f, 
				getPaint(getPaintColor(state), R.dimen.hotel_font_size));

		return bm;
	}

	private static Paint getPaint(int color, int fontSizeId)
	{
		Paint paint = new Paint();
		paint.setColor(color);

		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextAlign(Paint.Align.CENTER);
		// setFlags replaces all existing flags, leaving only anti-aliasing.
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// The dimension resource is converted to pixels for the current screen density.
		float pixels = Globals.context.getResources().getDimensionPixelSize(fontSizeId);
		paint.setTextSize(pixels);

		return paint;
	}

	private static int getPaintColor(Filter.State state)
	{
		int color;
		switch (state)
		{
		// LOW, MEDIUM and HIGH all give white; only other states get orange.
		case LOW:
		{
			color = Color.WHITE;
			break;
		}
		case MEDIUM:
		{
			color = Color.WHITE;
			break;
		}
		case HIGH:
		{
			color = Color.WHITE;
			break;
		}
		default: 
		{
			color = Globals.context.getResources().getColor(R.color.orange);
			break;		
		}
		}

		return color;
	}
}
