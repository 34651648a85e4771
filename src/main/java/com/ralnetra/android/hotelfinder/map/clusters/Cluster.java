package com.ralnetra.android.hotelfinder.map.clusters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.map.implementation.HotelsMap;
import com.ralnetra.android.hotelfinder.map.implementation.IMapObject;
import com.ralnetra.android.hotelfinder.util.Paints;

/**
 * A server-side cluster of hotels shown while zoomed out: a position and a hotel count. Unknown
 * keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Cluster implements IMapObject {
	@JsonProperty("lt") private double mLatitude;
	@JsonProperty("lg") private double mLongitude;
	@JsonProperty("c")  private int    mHotelCount;
	
	/* Jackson works through reflection and so it needs default constructor. */
	public Cluster() { }
	
	public int getHotelCount() {
		return mHotelCount;
	}
	
	@Override
	public boolean isCity() {
		return false;
	}
	
	@Override
	public double getLatitude() {
		return mLatitude;
	}
	
	@Override
	public double getLongitude() {
		return mLongitude;
	}
	
	@Override
	public BitmapDescriptor getMarkerIcon() {
		Bitmap base = BitmapFactory.decodeResource(Globals.context.getResources(), R.drawable.cluster_orange);
		return BitmapDescriptorFactory.fromBitmap(Paints.signClusterIcon(mHotelCount, base));
	}
	
	@Override
	public BitmapDescriptor getSelectedMarkerIcon() {
		return null;
	}
	
	@Override
	public void processSelect(HotelsMap map) {
		float zoom = map.getCurrentZoom() + 1;
		map.moveTo(mLatitude, mLongitude, zoom, Const.GOOGLE_MAP_ANIMATION_DURATION);
		
		//Every click of markers on map is considered "unselection"
		EventManager.fireEvent(EventType.MARKER_UNSELECTED);
	}
	
	/**
	 * Equal position and count mean the same marker, so a refresh keeps the markers of clusters
	 * that did not change.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof Cluster) {
			Cluster cluster = (Cluster) obj;
			isEqual = Double.compare(cluster.mLatitude, mLatitude) == 0
					&& Double.compare(cluster.mLongitude, mLongitude) == 0
					&& cluster.mHotelCount == mHotelCount;
		}
		
		return isEqual;
	}
	
	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(mLatitude) * 31 + Double.doubleToLongBits(mLongitude);
		return (int) (bits ^ (bits >>> 32)) * 31 + mHotelCount;
	}
}
