/*
 * Key of one grid cell of logical clusters: a level plus latitude and longitude indices, given
 * directly or computed from coordinates by Distance.getLatitudeLongitudeIndex at that level.
 * equals and hashCode both use all three fields, so ids built either way find the same HashMap
 * entry.
 */
package com.ralnetra.android.hotelfinder.map.logicalclusters;

import com.ralnetra.android.hotelfinder.util.Distance;

class LogicalClusterId {
	
	private final int mLevel;
	private final long mLatitudeIndex;
	private final long mLongitudeIndex;
	
	LogicalClusterId(int level, long latitudeIndex, long longitudeIndex) {
		mLevel = level;
		mLatitudeIndex = latitudeIndex;
		mLongitudeIndex = longitudeIndex;
	}
	
	LogicalClusterId(int level, double latitude, double longitude) {
		mLevel = level;
		mLatitudeIndex = Distance.getLatitudeLongitudeIndex(latitude, level);
		mLongitudeIndex = Distance.getLatitudeLongitudeIndex(longitude, level);
	}
	
	int getLevel() {
		return mLevel;
	}
	
	long getLatitudeIndex() {
		return mLatitudeIndex;
	}
	
	long getLongitudeIndex() {
		return mLongitudeIndex;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = mLevel;
		// Each long index is folded into an int by XOR-ing its high and low 32 bits, the same
		// scheme as Long.hashCode.
		result = prime * result + (int) (mLatitudeIndex ^ (mLatitudeIndex >>> 32));
		result = prime * result + (int) (mLongitudeIndex ^ (mLongitudeIndex >>> 32));
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result;
		if (this == obj)
			result = true;
		else if (obj == null)
			result = false;
		else if (obj instanceof LogicalClusterId) {
			LogicalClusterId id = (LogicalClusterId) obj;
			result = mLevel == id.mLevel && mLatitudeIndex == id.mLatitudeIndex && mLongitudeIndex == id.mLongitudeIndex;
		} else
			result = false;
		return result;
	}
	
	@Override
	public String toString() {
		return "Level: " + mLevel + "; Latitude index: " + mLatitudeIndex + "; Longitude index: " + mLongitudeIndex;
	}
}
