/*
 * Keeps hotel clusters in one shared instance. reloadBaseLevelClusters sorts every hotel into a
 * base-level grid cell. refresh walks the cells of the current level that cover the visible
 * bounds, builds coarser clusters from their base cells, and feeds hotels or cluster markers into
 * a MapUpdate. Both public methods are synchronized on the instance, so a refresh never runs
 * during a reload. The hotels shown by the last refresh are published through Globals.
 */
package com.ralnetra.android.hotelfinder.map.logicalclusters;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.map.hotels.HotelsManager;
import com.ralnetra.android.hotelfinder.map.implementation.MapBounds;
import com.ralnetra.android.hotelfinder.map.implementation.MapUpdate;
import com.ralnetra.android.hotelfinder.util.ClusterDisplay;
import com.ralnetra.android.hotelfinder.util.Distance;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class LogicalClustersManager {	
	private static final LogicalClustersManager INSTANCE = new LogicalClustersManager();
	/**
	 * Entries are put only by reloadBaseLevelClusters, so this map holds base-level cells only and
	 * coarser clusters are rebuilt on every refresh.
	 */
	private final HashMap<LogicalClusterId, LogicalCluster> mLogicalClusters = new HashMap<LogicalClusterId, LogicalCluster>();
	
	private LogicalClustersManager() {}
	
	public static LogicalClustersManager getInstance() {
		return INSTANCE;
	}
	
	public synchronized void reloadBaseLevelClusters() {
		mLogicalClusters.clear();
		
		final long reloadTimeBenchmarkStart = System.currentTimeMillis();
		List<Hotel> hotels = HotelsManager.getInstance().getHotels();
		
		// A null hotel list leaves the map empty, so later refreshes show nothing.
		if (hotels != null) {
			for (Hotel hotel : hotels) {			
				final LogicalClusterId currentId = new LogicalClusterId(Const.BASE_CLUSTER_LEVEL, hotel.getLatitude(), hotel.getLongitude());
				final LogicalCluster currentCluster = mLogicalClusters.get(currentId);
				
				if (currentCluster == null) {
					LogicalCluster logicalCluster = new LogicalCluster(currentId, hotel);
					mLogicalClusters.put(currentId, logicalCluster);
				} else
					currentCluster.addHotel(hotel);
			}
		}
		final long reloadTimeBenchmarkFinish = System.currentTimeMillis();
		MelonLog.i(Const.BENCHMARK_TAG, "Total time reloading base level clusters: " + (reloadTimeBenchmarkFinish - reloadTimeBenchmarkStart) + "ms");
	}
	
	public synchronized void refresh(MapUpdate mapUpdate, MapBounds mapBounds) {
		final int currentLevel = ClusterDisplay.calculateClusterLevel(mapBounds);
		
		// Each range starts one index before the cell of the bottom or left edge, adding one extra
		// row and column of cells to the scan.
		final long startLatitudeIndex = Distance.getLatitudeLongitudeIndex(mapBounds.getBottom(), currentLevel) - 1;
		final long finishLatitudeIndex = Distance.getLatitudeLongitudeIndex(mapBounds.getTop(), currentLevel);
		final long startLongitudeIndex = Distance.getLatitudeLongitudeIndex(mapBounds.getLeft(), currentLevel) - 1;
		final long finishLongitudeIndex = Distance.getLatitudeLongitudeIndex(mapBounds.getRight(), currentLevel);
		
		LinkedList<Hotel> displayedHotels = new LinkedList<Hotel>();
		LinkedList<LogicalCluster> clustersToBeDisplayed = new LinkedList<LogicalCluster>();
		
		final long generateMapUpdateBenchmarkStart = System.currentTimeMillis();
		for (long i = startLatitudeIndex; i <= finishLatitudeIndex; ++i) {
			for (long j = startLongitudeIndex; j <= finishLongitudeIndex; ++j) {
				final LogicalClusterId curId = new LogicalClusterId(currentLevel, i, j);
				LogicalCluster currentCluster = mLogicalClusters.get(curId);
				if (currentCluster == null)
					currentCluster = loadLogicalCluster(curId);
				
				if (currentCluster != null) {
					// All clusters are filtered before any is displayed, so each display reads the
					// list and icon built in this same refresh.
					currentCluster.calculateMapHotels(mapBounds);
					clustersToBeDisplayed.add(currentCluster);
				}
			}
		}
		
		for (LogicalCluster oneCluster : clustersToBeDisplayed) {
			oneCluster.display(mapUpdate, mapBounds, displayedHotels);
		}
		
		// City info is updated only for hotels that display reported as shown, using the map
		// center.
		for (Hotel oneHotel : displayedHotels) {
			oneHotel.updateMapCity(mapUpdate, mapBounds.getCenterLatitude(), mapBounds.getCenterLongitude());
		}
		
		final long generateMapUpdateBenchmarkFinish = System.currentTimeMillis();
		MelonLog.i(Const.BENCHMARK_TAG, "Total time generating map update: " + (generateMapUpdateBenchmarkFinish - generateMapUpdateBenchmarkStart) + "ms");
		MelonLog.i(Const.BENCHMARK_TAG, "Map update logical cluster level: " + currentLevel);
		
		Globals.hotelsOnMap = displayedHotels;
		Globals.hotelsOnMapCount = displayedHotels.size();
	}
	
	private LogicalCluster loadLogicalCluster(LogicalClusterId id) {
		final int curLevel = id.getLevel();
		final int newLevel = curLevel - 1;
		LogicalCluster resultCluster = null;
		// For an id already at the base level, nothing is looked up and null is returned.
		if (newLevel >= Const.BASE_CLUSTER_LEVEL) {
			// A cell at level L with indices (a, b) covers the four level L - 1 cells with indices
			// 2a..2a+1 and 2b..2b+1: for level 3 at (5, 7), these are latitude 10, 11 and
			// longitude 14, 15.
			long curLatitudeIndex = id.getLatitudeIndex() * 2;
			long lastLatitudeIndex = curLatitudeIndex + 2;
			long curLongitudeIndex = id.getLongitudeIndex() * 2;
			long lastLongitudeIndex = curLongitudeIndex + 2;
			
			for (long i = curLatitudeIndex; i < lastLatitudeIndex; ++i) {
				for (long j = curLongitudeIndex; j < lastLongitudeIndex; ++j) {		
					final LogicalClusterId curId = new LogicalClusterId(newLevel, i, j);
		
					LogicalCluster currentCluster = mLogicalClusters.get(curId);
					
					// Sub-clusters above the base level are built recursively on demand
					if (currentCluster == null && newLevel > Const.BASE_CLUSTER_LEVEL)
						currentCluster = loadLogicalCluster(curId);
					
					if (currentCluster != null) {
						// The first child is copied rather than reused, so merging the other
						// children never changes a stored base cluster.
						if (resultCluster == null)
							resultCluster = new LogicalCluster(id, currentCluster);
						else
							resultCluster.addLogicalCluster(currentCluster);
					}
				}
			}
		}
		
		// Null when none of the child cells holds hotels.
		return resultCluster;
	}
}
