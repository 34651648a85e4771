/*
 * Picks the marker bitmap for a logical cluster: three flags telling which price ranges occur
 * among the cluster's shown hotels select one drawable. That drawable is decoded from the app
 * resources and handed, with the hotel count, to Paints.signClusterIcon, whose returned bitmap is
 * the result.
 */
package com.ralnetra.android.hotelfinder.map.logicalclusters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.util.Paints;

class Icons {
	static Bitmap getLogicalClusterIcon(boolean lowPrice, boolean mediumPrice, boolean highPrice, int hotelsCount) {
		// A new bitmap is decoded on every call; nothing is cached here.
		Bitmap icon = getLogicalClusterMarker(lowPrice, mediumPrice, highPrice);
		icon = Paints.signClusterIcon(hotelsCount, icon);

		return icon;
	}
	
	private static Bitmap getLogicalClusterMarker(boolean lowPrice, boolean mediumPrice, boolean highPrice) {
		int resource = getLogicalClusterResourceId(lowPrice, mediumPrice, highPrice);
		Resources res = Globals.context.getResources();
		return BitmapFactory.decodeResource(res, resource);
	}

	/**
	 * Each of the eight flag combinations maps to its own drawable; with no flag set, as for a
	 * cluster with no shown hotels, cluster_orange is used.
	 */
	private static int getLogicalClusterResourceId(boolean lowPrice, boolean mediumPrice, boolean highPrice) {
		if (highPrice) {
			if (mediumPrice) {
				if (lowPrice) return R.drawable.cluster_blue_red_green;
				else return R.drawable.cluster_blue_red;
			} else {
				if (lowPrice) return R.drawable.cluster_red_green;
				else return R.drawable.cluster_red;
			}
		} else if (mediumPrice) {
				if (lowPrice) return R.drawable.cluster_blue_green;
				else return R.drawable.cluster_blue;
		} else {
			if (lowPrice) return R.drawable.cluster_green;
			else return R.drawable.cluster_orange;
		}
	}
}
