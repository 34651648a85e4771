/*
 * Turns a visible map area into a cluster size that doubles with each level. A static block sizes
 * a grid from the screen and the cluster icon, and calculateExactLength divides the visible span
 * by that grid. The two private searches then round the result to a power-of-two multiple of
 * Const.BASE_CLUSTER_LENGHT.
 */
package com.ralnetra.android.hotelfinder.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.map.implementation.MapBounds;

public class ClusterDisplay {
    private static int maxXClusters = -1;
    private static int maxYClusters = -1;

    static {
        Resources res = Globals.context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Drawable image = res.getDrawable(R.drawable.cluster_orange);
        int w = image.getIntrinsicWidth();
        int h = image.getIntrinsicHeight();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Each cluster is given three icon widths of room. For example, a 1080-pixel-wide screen
        // with a 60-pixel icon allows 1080 / 180 = 6 columns.
        maxXClusters = width / (w * 3);
        maxYClusters = height / (h * 3);
    }

    public static int calculateClusterLevel(MapBounds mapBounds) {
        double exactLength = calculateExactLength(mapBounds);
        return calculateClosestExactClusterLevel(exactLength);
    }

    public static double calculateClusterLength(MapBounds mapBounds) {
        double exactLength = calculateExactLength(mapBounds);
        return  calculateClosestExactClusterLength(exactLength);
    }

    public static double calculateExactLength(MapBounds mapBounds) {
        double heightLength = mapBounds.getLatitudeDelta() / maxYClusters;
        double widthLength = mapBounds.getLongitudeDelta() / maxXClusters;

        // The larger of the two per-cell spans is taken, so the grid fits in both directions.
        return Math.max(heightLength, widthLength);
    }

    private static int calculateClosestExactClusterLevel(double exactLength) {
        int result = 1;
        int k = 1;
        
        for(int i = 0; i < 2000; i++) {
        	if (k*Const.BASE_CLUSTER_LENGHT > exactLength) {  //0,002 will be the initial size of the cluster - Level 1
        		// Level i is the first i where 2^i times the base exceeds exactLength, with a
        		// floor of 1. An exactLength of 3 bases stops at k = 4 and gives level 2.
        		result = (i < 1) ? 1 : i;
        		break;
        	} 
        	k *= 2; 
        }

        return result;
    }
    
    private static double calculateClosestExactClusterLength(double exactLength) {
    	double result = Const.BASE_CLUSTER_LENGHT;
    	int k = 1;
    	
        for(int i = 1; i < 2000; i++) {
        	if (k*Const.BASE_CLUSTER_LENGHT > exactLength) {  //0,002 will be the initial size of the cluster - Level 1
        		// Halving k gives the largest power step that is not above exactLength. For 3
        		// bases it stops at k = 4 and yields 2 bases; below one base it yields half a
        		// base.
        		result = k*Const.BASE_CLUSTER_LENGHT/2.0;
        		break;
        	} 
        	k *= 2; 
        }

        return result;
    }

}
