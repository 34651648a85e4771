/*
 * Groups hotels into one map cluster whose position is the mean of its hotels' coordinates, kept
 * as running sums that addHotel and addLogicalCluster update. Before each display,
 * calculateMapHotels filters the hotels by the visible bounds and the global price and class
 * filters, and builds the marker icon from the price ranges it found. display then reads that
 * filtered list and icon to show either the single hotels or one cluster marker, so
 * calculateMapHotels must run first.
 */
package com.ralnetra.android.hotelfinder.map.logicalclusters;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Filter;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.map.implementation.HotelsMap;
import com.ralnetra.android.hotelfinder.map.implementation.IMapObject;
import com.ralnetra.android.hotelfinder.map.implementation.MapBounds;
import com.ralnetra.android.hotelfinder.map.implementation.MapUpdate;

import java.util.LinkedList;
import java.util.List;

public class LogicalCluster implements IMapObject {
	/**
	 * Running coordinate sums; dividing them by mHotels.size() gives the center, so they must
	 * cover exactly the hotels in mHotels.
	 */
	private double mLatitudeSum = 0;
	private double mLongitudeSum = 0;
	private double mLatitudeCenter;
	private double mLongitudeCenter;
	
	private final LogicalClusterId mId;
	private LinkedList<Hotel> mHotels = new LinkedList<Hotel>();
	/**
	 * Subset of mHotels that passed the last calculateMapHotels; display and displayOnlyHotels
	 * read only this list.
	 */
	private LinkedList<Hotel> mMapHotels = new LinkedList<Hotel>();
	
	private Bitmap mMarkerIcon = null;
	
	LogicalCluster(LogicalClusterId id, Hotel hotel) {
		mLatitudeSum = mLatitudeCenter = hotel.getLatitude();
		mLongitudeSum = mLongitudeCenter = hotel.getLongitude();

		mHotels.add(hotel);
		mId = id;
	}
	
	/**
	 * Copies sums, center and hotels into this cluster's own list under a new id, so later merges
	 * into the copy leave the source list untouched; the filtered list and icon are not copied.
	 */
	LogicalCluster(LogicalClusterId id, LogicalCluster logicalCluster) {
		mLatitudeSum = logicalCluster.mLatitudeSum;
		mLongitudeSum = logicalCluster.mLongitudeSum;
		mLatitudeCenter = logicalCluster.mLatitudeCenter;
		mLongitudeCenter = logicalCluster.mLongitudeCenter;
		
		mId = id;
		mHotels.addAll(logicalCluster.mHotels);
	}
	
	void addHotel(Hotel hotel) {
		mHotels.add(hotel);
		
		mLatitudeSum += hotel.getLatitude();
		mLongitudeSum += hotel.getLongitude();
		
		mLatitudeCenter = mLatitudeSum / mHotels.size();
		mLongitudeCenter = mLongitudeSum / mHotels.size();
	}
	
	/**
	 * The center becomes a mean weighted by hotel count: merging 2 hotels with latitude sum 100
	 * (center 50) with 1 hotel at 53 gives 153 / 3 = 51.
	 */
	void addLogicalCluster(LogicalCluster logicalCluster) {
		mHotels.addAll(logicalCluster.mHotels);
		mLatitudeSum += logicalCluster.mLatitudeSum;
		mLongitudeSum += logicalCluster.mLongitudeSum;
		
		mLatitudeCenter = mLatitudeSum / mHotels.size();
		mLongitudeCenter = mLongitudeSum / mHotels.size();
	}
	
	@Override
	public double getLatitude() {
		return mLatitudeCenter;
	}

	@Override
	public double getLongitude() {
		return mLongitudeCenter;
	}
	
	@Override
	public boolean isCity() {
		return false;
	}
	
	@Override
	public void processSelect(HotelsMap map) {
		// Selecting a cluster zooms one level in, centered on it.
		float zoom = map.getCurrentZoom() + 1;
		map.moveTo(mLatitudeCenter, mLongitudeCenter, zoom, Const.GOOGLE_MAP_ANIMATION_DURATION);
		
		//Every click of markers on map is considered "unselection"
		EventManager.fireEvent(EventType.MARKER_UNSELECTED);
	}

	@Override
	public BitmapDescriptor getSelectedMarkerIcon() {
		return null;
	}

	/**
	 * For clusters the icon is passed to MapUpdate directly in display.
	 */
	@Override
	public BitmapDescriptor getMarkerIcon() {
		return null;
	}
	
	void calculateMapHotels(MapBounds mapBounds) {
		mMapHotels.clear();
		mMarkerIcon = null;
		
		boolean lowPrice = false;
		boolean mediumPrice = false;
		boolean highPrice = false;
		
		Filter.State currentPriceFilter = Filter.getPriceState();
		Filter.State currentClassFilter = Filter.getClassState();
		
		for (Hotel hotel : mHotels) {
			boolean isWithinMapBounds = mapBounds.contains(hotel.getLatitude(), hotel.getLongitude());
			boolean isSpecifiedPriceRange = currentPriceFilter == Filter.State.ALL || currentPriceFilter == hotel.getPriceRange();
			boolean isSpecifiedClassRange = currentClassFilter == Filter.State.ALL || currentClassFilter == hotel.getClassRange();

			if (isWithinMapBounds && isSpecifiedPriceRange && isSpecifiedClassRange) {
				mMapHotels.add(hotel);
				switch (hotel.getPriceRange()) {
				case LOW:
					lowPrice = true;
					break;
				case MEDIUM:
					mediumPrice = true;
					break;
				case HIGH:
					highPrice = true;
					break;
				default:
					break;
				}
			}
		}
		// With no visible hotels, all flags stay false and the icon is built for a count of 0.
		int hotelsCount = mMapHotels.size();
		
		mMarkerIcon = Icons.getLogicalClusterIcon(lowPrice, mediumPrice, highPrice, hotelsCount);
	}
	
	void display(MapUpdate mapUpdate, MapBounds mapBounds, List<Hotel> mapHotels) {
		// Below the minimum hotel count, or when the map length is under the base cluster length,
		// hotels are shown one by one. Otherwise the cluster marker is added only if its center is
		// in view; if it is not, none of its hotels reach mapUpdate or mapHotels.
		if (mMapHotels.size() < Const.MIN_HOTEL_COUNT_IN_CLUSTER || mapBounds.getExactLength() < Const.BASE_CLUSTER_LENGHT) {
			for (Hotel hotel : mMapHotels) {
				mapUpdate.add(hotel);
				mapHotels.add(hotel);
			}
		} else if (mapBounds.contains(mLatitudeCenter, mLongitudeCenter)) {
			BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(mMarkerIcon);		
			mapUpdate.add(this, icon);
			
			for (Hotel hotel : mMapHotels) {
				mapHotels.add(hotel);
			}
		}
	}
	
	/**
	 * Unlike display, this adds nothing to a displayed-hotels list.
	 */
	void displayOnlyHotels(MapUpdate mapUpdate) {
		for (Hotel hotel : mMapHotels) {
			mapUpdate.add(hotel);
		}
	}
	
	@Override
	public String toString() {
		String str = "Cluster: " + mId + "; hotels: " + mHotels.size() + "\n"; 
		for (Hotel hotel : mHotels) {
			str += hotel;
		}
		return str;
	}
}
