package com.ralnetra.android.hotelfinder.map.clusters;

import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.map.implementation.MapBounds;
import com.ralnetra.android.hotelfinder.map.implementation.MapUpdate;
import com.ralnetra.android.hotelfinder.map.locations.City;
import com.ralnetra.android.hotelfinder.util.Distance;

/**
 * Loads the hotel clusters shown while zoomed out, and the city closest to the map center, from
 * the server. Runs on a worker thread and touches neither the map nor views.
 */
public class ClustersManager {
	private static final ClustersManager INSTANCE = new ClustersManager();
	
	private ClustersManager() {}
	
	public static ClustersManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Fills the update with the clusters inside the bounds and sets the closest city. A failed
	 * request leaves the update empty.
	 */
	public synchronized void refresh(MapUpdate mapUpdate, MapBounds mapBounds) {
		RequestClusters request = new RequestClusters(mapBounds.getBottom(), mapBounds.getLeft(), mapBounds.getTop(),
				mapBounds.getRight(), UserPreferences.getLocale());
		ClustersData data = request.send();
		
		int hotelsCount = 0;
		if (data != null) {
			for (Cluster cluster : data.clusters) {
				mapUpdate.add(cluster);
				hotelsCount += cluster.getHotelCount();
			}
			
			City closestCity = data.closestCity;
			if (closestCity != null) {
				float distance = Distance.calculateDistance(
						mapBounds.getCenterLatitude(),
						mapBounds.getCenterLongitude(),
						closestCity.getLatitude(),
						closestCity.getLongitude());
				mapUpdate.setClosestCity(closestCity, distance);
			}
		}
		
		// The map info counter shows this count after a cluster update.
		Globals.hotelsOnMapCount = hotelsCount;
	}
}
