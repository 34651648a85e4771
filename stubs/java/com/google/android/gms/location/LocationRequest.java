// Stand-in for Google Play Services location: how often and after how much movement updates come.
package com.google.android.gms.location;

public final class LocationRequest {
	private long mInterval = 60 * 60 * 1000;
	private float mSmallestDisplacement = 0;

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		mSmallestDisplacement = meters;
		return this;
	}

	public long getInterval() {
		return mInterval;
	}

	public float getSmallestDisplacement() {
		return mSmallestDisplacement;
	}
}
