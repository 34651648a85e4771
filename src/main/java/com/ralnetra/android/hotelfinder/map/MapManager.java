package com.ralnetra.android.hotelfinder.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.events.IEventListener;
import com.ralnetra.android.hotelfinder.globals.Filter;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.map.clusters.ClustersManager;
import com.ralnetra.android.hotelfinder.map.hotels.HotelsManager;
import com.ralnetra.android.hotelfinder.map.implementation.HotelsMap;
import com.ralnetra.android.hotelfinder.map.implementation.IMapObject;
import com.ralnetra.android.hotelfinder.map.implementation.MapBounds;
import com.ralnetra.android.hotelfinder.map.implementation.MapUpdate;
import com.ralnetra.android.hotelfinder.map.locations.City;
import com.ralnetra.android.hotelfinder.map.locations.LocationsManager;
import com.ralnetra.android.hotelfinder.map.logicalclusters.LogicalClustersManager;
import com.ralnetra.android.hotelfinder.util.ClusterDisplay;
import com.ralnetra.android.hotelfinder.util.ILifecycle;

/**
 * Top level map manager.
 * Keeps track of all map updates triggered by user events.
 * Starts updates and updates the map with the result.
 *
 */
public class MapManager implements IEventListener, ILifecycle {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final HotelsMap mMap;
	private final LogicalClustersManager mLogicalClusters = LogicalClustersManager.getInstance();
	private final ClustersManager mClusters = ClustersManager.getInstance();
	private final LocationsManager mLocations = LocationsManager.getInstance();

	private MapUpdater mCurrentMapUpdate = null;
	private boolean mIsPendingUpdate = false;
	private final Object mMapUpdateLock = new Object();
	
	public MapManager(GoogleMap googleMap) {
		mMap = new HotelsMap(googleMap);

		// move to last known location.
		double lastLocationLatitude = UserPreferences.getLastLocationLatitude();
		double lastLocationLongitude = UserPreferences.getLastLocationLongitude();
		float lastLocationZoom = UserPreferences.getLastLocationZoom();
		// Restores the camera saved by cityChange, with an animation duration of 500.
		mMap.moveTo(lastLocationLatitude, lastLocationLongitude, lastLocationZoom,
				Const.GOOGLE_MAP_ANIMATION_DURATION);
	}

	@Override
	public void onStart() {
		// nothing to do.
	}

	@Override
	public void onResume() {
		
		// A download that ended while paused fired HOTELS_DOWNLOAD_END to no one: take its hotels.
		mLogicalClusters.reloadBaseLevelClusters();

		// listen for events.
		registerEventListeners();
		
		// resume hotels downloads.
		HotelsManager.getInstance().onResume();
	}

	@Override
	public void notifyForEvent(EventType eventType, Bundle data) {
		switch (eventType) {
		case FILTER_PRICE:
			mMap.unselectAnySelectedMarker();
			// No update is started while the price filter is disabled, which is the case in
			// cluster mode. The selected marker is still cleared.
			if (Filter.getPriceState() != Filter.State.DISABLED) {
				startMapUpdate();
			}
			break;
		case FILTER_CLASS:
			mMap.unselectAnySelectedMarker();
			if (Filter.getClassState() != Filter.State.DISABLED) {
				startMapUpdate();
			}
			break;
		case ZOOM_OUT_CONTROL:
			mMap.zoomOut();
			break;
		case ZOOM_IN_CONTROL:
			mMap.zoomIn();
			break;
		case HOTELS_DOWNLOAD_END:
			// Base level clusters are rebuilt first, so the update that follows includes the newly
			// downloaded hotels.
			mLogicalClusters.reloadBaseLevelClusters();
			startMapUpdate();
			break;
		case MAP_CAMERA_CHANGED:
			startMapUpdate();
			break;
		case ANIMATION_SHOW_HOTELS_LIST_START:
			mMap.unselectAnySelectedMarker();
			break;
		case LOCATION_CHANGE:
			// data must be non-null here. A missing key reads as 0.0, which would put the current
			// location at latitude 0, longitude 0.
			double latitude = data.getDouble(EventParams.MAP_LATITUDE);
			double longitude = data.getDouble(EventParams.MAP_LONGITUDE);
			updateCurrentLocation(latitude, longitude);
			break;
		case LOCALE_CHANGE:
			startMapUpdate();
			break;
		default:
			// Every event type registered in registerEventListeners needs a case above, or it ends
			// up here.
			MelonLog.wtf(getClass().getSimpleName(), "Notified for unsupported event: " + eventType);
		}
	}

	@Override
	public void onPause() {

		// stop listening for events.
		unregisterEventListeners();

		// stop downloads.
		HotelsManager.getInstance().onPause();
	}

	@Override
	public void onStop() {
		// nothing to do.
	}

	public void layoutHeightChanged(int newHeight) {
		mMap.layoutHeightChanged(newHeight);
	}
	
	/**
	 * Moves the map centre at the provided coordinates.
	 * 
	 * @param latitude
	 * @param longitude
	 * @param zoom
	 * @param animationDuration
	 */
	public void moveTo(double latitude, double longitude, float zoom,
			int animationDuration) {
		mMap.moveTo(latitude, longitude, zoom, animationDuration);
	}
	
	/**
	 * Zooms to the region defined by the provided bounds.
	 * 
	 * @param top
	 * @param right
	 * @param bottom
	 * @param left
	 * @param animationDuration
	 */
	public void moveTo(double top, double right, double bottom, double left,
			int animationDuration) {
		mMap.moveTo(top, right, bottom, left, animationDuration);
	}

	public boolean selectMapObject(IMapObject object) {
		return mMap.selectMapObject(object);
	}

	public void unselectAnySelectedMapObject() {
		mMap.unselectAnySelectedMarker();
	}

	public float getZoomLevel() {
		return mMap.getCurrentZoom();
	}
	
	/**
	 * Registers all events.
	 */
	private void registerEventListeners() {
		EventManager.registerListener(this, EventType.FILTER_CLASS);
		EventManager.registerListener(this, EventType.FILTER_PRICE);
		EventManager.registerListener(this, EventType.ZOOM_IN_CONTROL);
		EventManager.registerListener(this, EventType.ZOOM_OUT_CONTROL);
		EventManager.registerListener(this, EventType.MAP_CAMERA_CHANGED);
		EventManager.registerListener(this, EventType.HOTELS_DOWNLOAD_END);
		EventManager.registerListener(this, EventType.ANIMATION_SHOW_HOTELS_LIST_START);
		EventManager.registerListener(this, EventType.LOCATION_CHANGE);
		EventManager.registerListener(this, EventType.LOCALE_CHANGE);
	}

	/**
	 * Unregisters all events.
	 */
	private void unregisterEventListeners() {
		// Must list the same event types as registerEventListeners, or a listener would remain
		// registered after onPause.
		EventManager.removeListener(this, EventType.FILTER_CLASS);
		EventManager.removeListener(this, EventType.FILTER_PRICE);
		EventManager.removeListener(this, EventType.ZOOM_IN_CONTROL);
		EventManager.removeListener(this, EventType.ZOOM_OUT_CONTROL);
		EventManager.removeListener(this, EventType.MAP_CAMERA_CHANGED);
		EventManager.removeListener(this, EventType.HOTELS_DOWNLOAD_END);
		EventManager.removeListener(this, EventType.ANIMATION_SHOW_HOTELS_LIST_START);
		EventManager.removeListener(this, EventType.LOCATION_CHANGE);
		EventManager.removeListener(this, EventType.LOCALE_CHANGE);
	}

	/**
	 * Creates a {@link CurrentLocation} object and updates the map.
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void updateCurrentLocation(double latitude, double longitude) {
		CurrentLocation currentLocation = new CurrentLocation(latitude, longitude);
		mMap.updateCurrentLocation(currentLocation);
	}

	/**
	 * Starts the map update process.
	 * If an update is in progress, marks another one as pending.
	 */
	private void startMapUpdate() {
		// At most one MapUpdater runs at a time. Requests arriving meanwhile collapse into a
		// single pending flag, so ten camera changes during one update cause just one follow-up
		// update rather than ten.
		synchronized (mMapUpdateLock) {
			if (mCurrentMapUpdate != null) {
				mIsPendingUpdate = true;
			} else {
				mCurrentMapUpdate = new MapUpdater();
				mCurrentMapUpdate.execute();
			}
		}
	}

	/**
	 * Gets notified after an update has finished and preforms another in case an update is pending.
	 */
	private void mapUpdateFinished() {
		synchronized (mMapUpdateLock) {
			// Runs on the main thread, posted by both completion paths. The follow-up MapUpdater
			// reads the map bounds when it is constructed, so it covers the camera position at
			// this moment, not when the pending request was made.
			if (mIsPendingUpdate) {
				mIsPendingUpdate = false;
				mCurrentMapUpdate = new MapUpdater();
				mCurrentMapUpdate.execute();
			} else {
				// Clearing this is what lets startMapUpdate run again. Any completion path that
				// skipped mapUpdateFinished would leave it set and stop all further updates.
				mCurrentMapUpdate = null;
			}
		}
	}
	
	/**
	 * An encapsulation of the clusters update task.
	 *
	 */
	private class AsyncClustersUpdate extends Thread {

		private final MapUpdate mMapUpdate;
		private final MapBounds mMapBounds;
		private final MapUpdater mCaller;
		
		public AsyncClustersUpdate(MapUpdate mapUpdate, MapBounds mapBounds, MapUpdater caller) {
			mMapUpdate = mapUpdate;
			mMapBounds = mapBounds;
			mCaller = caller;
			// Low priority, so the refresh work yields to the UI thread.
			setPriority(Thread.MIN_PRIORITY);
		}

		@Override
		public void run() {
			mClusters.refresh(mMapUpdate, mMapBounds);
			mCaller.yellowClustersUpdateFinished(mMapUpdate);
		}
	}

	/**
	 * An encapsulation of the logical clusters update task.
	 *
	 */
	private class AsyncHotelsUpdate extends Thread {

		private final MapUpdate mMapUpdate;
		private final MapBounds mMapBounds;
		private final MapUpdater mCaller;
		
		public AsyncHotelsUpdate(MapUpdate mapUpdate, MapBounds mapBounds, MapUpdater caller) {
			mMapUpdate = mapUpdate;
			mMapBounds = mapBounds;
			mCaller = caller;
			setPriority(Thread.MIN_PRIORITY);
		}

		@Override
		public void run() {
			mLogicalClusters.refresh(mMapUpdate, mMapBounds);
			mCaller.hotelsUpdateFinished(mMapUpdate);
		}
	}

	/**
	 * An encapsulation of the location markers update task.
	 *
	 */
	private class AsyncLocationsUpdate extends Thread {

		private final MapUpdate mMapUpdate;
		private final MapBounds mMapBounds;
		private final MapUpdater mCaller;
		
		public AsyncLocationsUpdate(MapUpdate mapUpdate, MapBounds mapBounds, MapUpdater caller) {
			mMapUpdate = mapUpdate;
			mMapBounds = mapBounds;
			mCaller = caller;
			setPriority(Thread.MIN_PRIORITY);
		}

		@Override
		public void run() {
			mLocations.refreshData(mMapBounds);
			mCaller.locationsUpdateFinished(mMapUpdate);
		}
	}
	
	/**
	 * Composite map update task.
	 *
	 */
	private class MapUpdater {
		
		private boolean mLocationsUpdated = false;
		private boolean mColorClustersUpdated = false;
		
		private AsyncLocationsUpdate mLocationsUpdate = null;
		private AsyncHotelsUpdate mHotelsUpdate = null;
		private AsyncClustersUpdate mClustersUpdate = null;
		
		/**
		 * Captured once, so every thread and the final UI step of this update work on the same
		 * bounds, even if the camera moves meanwhile.
		 */
		private final MapBounds mMapBounds = mMap.getCurrentBounds();
		
		void execute() {
			MapUpdate mapUpdate = new MapUpdate();
			// check if map should show hotels or hotels clusters.
			if (ClusterDisplay.calculateClusterLength(mMapBounds) < Const.MINIMAL_YELLOW_CLUSTER_LENGTH) {
				mHotelsUpdate = new AsyncHotelsUpdate(mapUpdate, mMapBounds, this);
				mLocationsUpdate = new AsyncLocationsUpdate(mapUpdate, mMapBounds, this);
				// start the async updates.
				mLocationsUpdate.start();
				mHotelsUpdate.start();
			} else {
				mClustersUpdate = new AsyncClustersUpdate(mapUpdate, mMapBounds, this);
				// start the async update.
				mClustersUpdate.start();
			}
		}

		/**
		 * Called after a clusters update has been completed and does the required processing on the UI.
		 * @param mapUpdate
		 */
		void yellowClustersUpdateFinished(final MapUpdate mapUpdate) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// update map.
					mMap.processUpdate(mapUpdate);
					// fire city change event.
					cityChange(mapUpdate.getClosestCity(), mapUpdate.getClosestCityName());
					// disable filter.
					Filter.disable();
					// fire the map hotels event.
					fireMapHotelsEvent(true);
					mapUpdateFinished();
				}
			});
		}
		
		/**
		 * Called after a location update has been completed and finishes the update if the hotels update has already finished.
		 * @param mapUpdate
		 */
		void locationsUpdateFinished(final MapUpdate mapUpdate) {
			// Joins the two hotel-mode threads. Each one, under this lock, either sees that the
			// other is done and finishes, or records itself as done. So finishColorClusterUpdate
			// runs exactly once, whichever thread ends last.
			synchronized (this) {
				if (mColorClustersUpdated) {
					finishColorClusterUpdate(mapUpdate);
				} else {
					mLocationsUpdated = true;
				}
			}
		}

		/**
		 * Called after a hotels update has been completed and finishes the update if the location update has already finished.
		 * @param mapUpdate
		 */
		void hotelsUpdateFinished(final MapUpdate mapUpdate) {
			synchronized (this) {
				if (mLocationsUpdated) {
					finishColorClusterUpdate(mapUpdate);
				} else {
					// mColorClustersUpdated records that the hotels thread has finished;
					// locationsUpdateFinished checks it.
					mColorClustersUpdated = true;
				}
			}
		}

		/**
		 * Called after a location and a hotels update have been completed and does the required processing on the UI.
		 * @param mapUpdate
		 */
		private void finishColorClusterUpdate(final MapUpdate mapUpdate) {
			// Map changes are posted to the main looper because GoogleMap must only be touched on
			// the UI thread.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// Runs only after both threads have finished, and before processUpdate, so the
					// update already holds the location data.
					mLocations.calculateMapUpdate(mapUpdate, mMapBounds);
					// update map.
					mMap.processUpdate(mapUpdate);
					// fire city change event.
					cityChange(mapUpdate.getClosestCity(), mapUpdate.getClosestCityName());
					// enable filter
					Filter.enable();
					// fire the map hotels event.
					fireMapHotelsEvent(false);
					mapUpdateFinished();
				}
			});
		}
		
		/**
		 * Stores the last location in {@link UserPreferences} and fires the {@link EventType#MAP_CITY} event.
		 * @param city
		 * @param cityName
		 */
		private void cityChange(City city, String cityName) {
			// Stored as floats; the constructor reads these back to restore the camera on the next
			// launch.
			UserPreferences.setLastLocation(cityName, (float) mMapBounds.getCenterLatitude(), (float) mMapBounds.getCenterLongitude(), mMapBounds.getZoom());
			Bundle args = new Bundle(3);
			args.putString(EventParams.MAP_CITY_NAME, cityName);
			args.putParcelable(EventParams.MAP_CITY, city);
			args.putFloat(EventParams.MAP_ZOOM, mMapBounds.getZoom());
			EventManager.fireEvent(EventType.MAP_CITY, args);
		}
		
		/**
		 * Fires the {@link EventType#MAP_HOTELS} event.
		 * @param yellowClustersUpdate true when the event is fired after a yellow cluster update.
		 */
		private void fireMapHotelsEvent(boolean yellowClustersUpdate) {
			Bundle args = new Bundle(1);
			// true after a cluster update, false after a hotels and locations update.
			args.putBoolean(EventParams.IS_IN_YELLOW_CLUSTERS, yellowClustersUpdate);
			EventManager.fireEvent(EventType.MAP_HOTELS, args);
		}
	}
}
