/*
 * Immutable box of a map region with its zoom: top and bottom are latitudes, left and right are
 * longitudes, and left greater than right marks a box crossing the ±180° meridian. The constructor
 * works out the centre and then asks ClusterDisplay for three cluster values, passing this, so
 * each call sees only the fields assigned before it. The point and box tests use strict
 * inequalities, so a point lying on an edge counts as outside.
 */
package com.ralnetra.android.hotelfinder.map.implementation;

import com.google.android.gms.maps.model.LatLng;
import com.ralnetra.android.hotelfinder.util.ClusterDisplay;

public class MapBounds
{
	private final double mTop;
	private final double mLeft;
	private final double mBottom;
	private final double mRight;
	private final double mCenterLatitude;
	private final double mCenterLongitude;
	private final float mZoom;
	private final double mExactLength;
	private final double mClusterLength;
	private final int mClusterLevel;
	
	public MapBounds(double top, double left, double bottom, double right, float zoom)
	{
		mBottom = bottom;
		mTop = top;
		mLeft = left;
		mRight = right;
		mZoom = zoom;
        // Midpoint of each pair, for example top 46 and bottom 44 give 45. Across the ±180° line
        // the plain midpoint lies on the far side of the globe, so it is turned half a circle:
        // left 170 and right -170 give 180.
        mCenterLatitude = (mTop - mBottom)/2.0 + mBottom;
        mCenterLongitude = (mLeft - mRight)/2.0 + mRight
                + ((mLeft <= mRight) ? 0.0 : ((mLeft + mRight > 0) ? -180.0 : 180.0));
        mExactLength = ClusterDisplay.calculateExactLength(this);
        mClusterLength = ClusterDisplay.calculateClusterLength(this);
        mClusterLevel = ClusterDisplay.calculateClusterLevel(this);
	}
	
	boolean contains(LatLng location)
	{
		return contains(location.latitude, location.longitude);
	}
	
	public boolean contains(double latitude, double longitude)
	{
		if (isContainingLongitudeResetBorder())
		{
			// Across the meridian a point is inside when it lies east of left or west of right:
			// with left 170 and right -170, 175 and -175 are inside and 0 is outside.
			return (mBottom < latitude && mTop > latitude && (mLeft < longitude || mRight > longitude));
		}
		else
		{
			return (mBottom < latitude && mTop > latitude && mLeft < longitude && mRight > longitude);
		}
	}
	
    public boolean contains(MapBounds mapBounds)
    {
		return contains(mapBounds.getBottom(), mapBounds.getLeft(), mapBounds.getTop(), mapBounds.getRight());
    }
    
	/**
	 * Argument order is bottom, left, top, right; the edges are compared directly, with no
	 * meridian branch.
	 */
	public boolean contains(double bottom, double left, double top, double right)
	{
		return (mBottom < bottom && mTop > top && mLeft < left && mRight > right);
	}
	
	/**
	 * Tests the inner box left after trimming 40% off each side, i.e. the middle 20% of each span:
	 * top 50 and bottom 40 need a latitude strictly between 44 and 46.
	 */
	public boolean isInCenter(double latitude, double longitude)
	{
		double fourtyPercentsSideLatitude = 0.4*(mTop - mBottom);
		double fourtyPercentsSideLongitude = 0.4*(mRight - mLeft);
		return  mTop - fourtyPercentsSideLatitude > latitude &&
				mBottom + fourtyPercentsSideLatitude < latitude &&
				mRight - fourtyPercentsSideLongitude > longitude &&
				mLeft + fourtyPercentsSideLongitude < longitude;
	}
	
	public double getBottom()
	{
		return mBottom;
	}
	
	public double getTop()
	{
		return mTop;
	}
	
	public double getLeft()
	{
		return mLeft;
	}
	
	public double getRight()
	{
		return mRight;
	}
	
	public double getCenterLatitude()
	{
		return mCenterLatitude;
	}
	
	public double getCenterLongitude()
	{
		return mCenterLongitude;
	}
	
	public double getLatitudeDelta()
	{
		return Math.abs(mTop - mBottom);
	}
	
	/**
	 * Across the ±180° line the span runs east from left over the line to right, e.g. left 170
	 * and right -170 give 20.
	 */
	public double getLongitudeDelta()
	{
		return isContainingLongitudeResetBorder() ? (mRight - mLeft + 360.0) : Math.abs(mRight - mLeft);
	}
	
	public float getZoom()
	{
		return mZoom;
	}
	
	public boolean isContainingLongitudeResetBorder()
	{
		return (mLeft > mRight);
	}

	public double getExactLength()
	{
		return mExactLength;
	}
	
	public double getClusterLength()
	{
		return mClusterLength;
	}
	
	public int getClusterLevel()
	{
		return mClusterLevel;
	}
}
