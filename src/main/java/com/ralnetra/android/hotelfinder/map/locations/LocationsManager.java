package com.ralnetra.android.hotelfinder.map.locations;

import com.google.android.gms.maps.model.LatLng;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.map.implementation.MapBounds;
import com.ralnetra.android.hotelfinder.map.implementation.MapUpdate;
import com.ralnetra.android.hotelfinder.util.Distance;
import com.ralnetra.android.hotelfinder.util.IPlace;

import java.util.Iterator;
import java.util.List;

/* Loads location data (cities, layers, transports) from the server and
 * selects which of them are shown on the map.
 * 
 * Two main functions: calculateMapUpdate(mapUpdate, mapBounds) - filter all
 * objects for display;
 * refreshData(mapBounds) - request new data when needed.
 */
public class LocationsManager {

	/**
	 * This is an eagerly created singleton. Every public method is synchronized, so refreshData
	 * and calculateMapUpdate never interleave.
	 */
	private static final LocationsManager INSTANCE = new LocationsManager();

	// Location data for the displayed bounds, used at high zoom levels.
	private LocationsData mDisplayLocationsData;

	// Location data for the wide bounds around the map center.
	private LocationsData mWideLocationsData;

	// The loaded (wider) bounds for which mWideLocationsData was fetched
	private MapBounds mWideLocationsBounds;

	// Locale used for the last wide data request.
	// Compared with the current locale to decide whether the wide data
	// has to be reloaded.
	private String mLocale;

	public static LocationsManager getInstance() {
		return INSTANCE;
	}

	private LocationsManager() {
		mDisplayLocationsData = null;
		mWideLocationsData = null;
		mWideLocationsBounds = null;
		mLocale = UserPreferences.getLocale();
	}

	/* Request and parse data when needed. */
	public synchronized void refreshData(MapBounds mapBounds) {
		// LOCATIONS_UPDATE is fired once, even when both the display and wide data were reloaded.
		boolean fShouldSendMapUpdate = false;

		// Updates display data if the zoom level is >= 17.25
		if (mapBounds.getZoom() >= Const.PLACES_ZOOM_LEVEL) {
			// At zoom 17.25 or higher the display data is requested again on every call, with no
			// check of earlier bounds.
			refreshDisplayLocationsData(mapBounds);
			fShouldSendMapUpdate = true;
		}

		// Refresh wider data if the data is obsoleted.
		if (isLocationsDataForUpdate(mapBounds)) {
			refreshWideLocationsData(mapBounds);
			fShouldSendMapUpdate = true;
		}

		if (fShouldSendMapUpdate) {
			EventManager.fireEvent(EventType.LOCATIONS_UPDATE);
		}
	}

	/* Fill the map update with the objects to display. */
	public synchronized void calculateMapUpdate(MapUpdate mapUpdate, MapBounds mapBounds) {

		// Always add wide bounds data (for using closest city, 
		// which is always a part of the wide bounds data).
		if (mWideLocationsData != null) {
			// The closest city always comes from the wide data, even at high zoom.
			addWideLocationsData(mapUpdate, mapBounds);
		}

		// If zoom level is high enough for display data - add it
		if (mapBounds.getZoom() >= Const.PLACES_ZOOM_LEVEL && mDisplayLocationsData != null) {
			// The threshold must stay equal to the one in refreshData, or stale or null display
			// data is used.
			addDisplayLocationsData(mapUpdate, mapBounds);
		}
	}

	/*  Get parsed location data. */
	public synchronized IPlace getPlace(int id) {
		// try to find place within WideLocationsData
		IPlace place = getPlace(mWideLocationsData, id);

		// if place is not found then try to find in DisplayLocationsData
		if (place == null) {
			// The wide data is searched first, so an id present in both sets returns the wide
			// copy.
			place = getPlace(mDisplayLocationsData, id);
		}

		return place;
	}

	/**
	 * Get place by id from LocationData
	 * 
	 * @param locationsData - the original LocationData from which data's been fetched
	 * @param id - the id of the place
	 * @return place found or null if not found
	 */
	private static IPlace getPlace(LocationsData locationsData, int id) {
		IPlace place = null;

		if (locationsData != null) {
			// The search order is cities, then layers, then transports. An id shared across types
			// returns the city.
			place = getPlace(locationsData.cities, id);
			if (place == null) {
				place = getPlace(locationsData.layers, id);
				if (place == null) {
					place = getPlace(locationsData.transports, id);
				}
			}
		}

		return place;
	}

	/**
	 * Search the list of IPlace derived objects. For each object, compare the
	 * id of the object with the id passed as a parameter to the function. If id
	 * is found, return the relevant object
	 */
	private static IPlace getPlace(List<? extends IPlace> list, int id) {
		// Returns null when nothing matches. The list itself must not be null.
		IPlace place = null;

		// Iterate throughout the list
		for (IPlace loopPlace : list) {

			// Return loopPlace if it matches the id
			if (loopPlace.getId() == id) {
				place = loopPlace;
				break;
			}
		}
		
		return place;
	}

	/* Request and parse location by coordinates, 
	 * and get only display bounds data. */
	private void refreshDisplayLocationsData(MapBounds mapBounds) {
		// A null result from a failed request replaces the previous display data.
		mDisplayLocationsData = requestLocationsData(mapBounds);
	}
	
	/* Request and parse location by coordinates, 
	 * and get wide by extended bounds data.
	 * */
	private void refreshWideLocationsData(MapBounds mapBounds) {
			
		// First, calculate new (wider) mapBounds.
		// After that request for location data.
		MapBounds newWideBounds = createWideBounds(mapBounds);
		// Only the wide request records its locale, so a display request in a new locale does not
		// hide that the wide data is still in the old one.
		mLocale = UserPreferences.getLocale();
		mWideLocationsData = requestLocationsData(newWideBounds);
		
		// The bounds are cleared when the request fails, so isLocationsDataForUpdate requests wide
		// data again on the next refresh.
		mWideLocationsBounds = (mWideLocationsData == null) ? null : newWideBounds;
	}

	private LocationsData requestLocationsData(MapBounds bounds) {
		RequestLocations request = new RequestLocations(bounds.getBottom(), bounds.getLeft(), bounds.getTop(),
				bounds.getRight(), UserPreferences.getLocale());
		LocationsData result = request.send();
		return result;
	}
	
	/**
	 * Calculate wider bounds for the latest mapBounds
	 * using points 50 km from the center at 45 and 225 degree bearings
	 * as the top right and bottom left corners.
	 * @param mapBounds The current mapBounds.
	 * @return The newly calculated wide bounds
	 */
	private MapBounds createWideBounds(MapBounds mapBounds) {
		double currentMapLat = mapBounds.getCenterLatitude();
		double currentMapLong = mapBounds.getCenterLongitude();

		// With 50 km at a 45 degree bearing, the corner lies about 35.4 km north and 35.4 km east
		// of the center (50 × cos 45°). The box is therefore roughly 70.7 km on each side.
		double distanceInMeters = Const.PLACES_RADIUS; // 50km
		
		// Get points from current center bounds
		// with suitable bearings
		final double bearingTopRight = 45;
		LatLng topRight = Distance.addDistanceToPoint(currentMapLat,
				currentMapLong,
				distanceInMeters, 
				bearingTopRight);

		final double bearingBottomLeft = 225;
		LatLng bottomLeft = Distance.addDistanceToPoint(currentMapLat,
				currentMapLong,
				distanceInMeters, 
				bearingBottomLeft);

		// Values are passed as top latitude, left longitude, bottom latitude, right longitude,
		// then the current zoom.
		MapBounds newWideBounds = new MapBounds(
				topRight.latitude, 
				bottomLeft.longitude,
				bottomLeft.latitude, 
				topRight.longitude, 
				mapBounds.getZoom());
		return newWideBounds;
	}

	private boolean isLocationsDataForUpdate(MapBounds mapBounds) {
		// Reload when there are no wide bounds, when the data is missing, when the view left the
		// loaded bounds, or when the locale changed.
		return (mWideLocationsBounds == null)
				|| ((mWideLocationsData == null) || !mWideLocationsBounds.contains(mapBounds))
				|| (!mLocale.equals(UserPreferences.getLocale()));
	}
	
	private void addWideLocationsData(MapUpdate mapUpdate, MapBounds mapBounds) {
		int closestCityId = mapUpdate.getClosestCityId();
		City closestCity = mapUpdate.getClosestCity();

		// -1 means no closest-city id is set. A known id without a City object is resolved from
		// the wide data.
		if ( (closestCityId != Const.INVALID_ID) && (closestCity == null) ) {
			// the closest city is known by id, but its data is not set yet
			updateCityData(closestCityId, mapUpdate, mapBounds);
		} else {
			// calculate closest city and add it to the list
			addClosestToMapCenterCity(mapUpdate, mapBounds);
		}
		
		// add transport data
		addTransports(mapUpdate, mapBounds, mWideLocationsData.transports);
	}
	
	/**
	 * Iterate throughout the wide bounds location data, 
	 * and assign values to current closest city
	 */
	private void updateCityData(int closestCityId, MapUpdate mapUpdate, MapBounds mapBounds) {
		// If the id is not in the wide data, nothing is set and the closest city stays null.
		for (City city : mWideLocationsData.cities) {
			if (city.getId() == closestCityId) {
				
				// get distance between map center and the city
				float distance = Distance.calculateDistance(
						mapBounds.getCenterLatitude(),
						mapBounds.getCenterLongitude(),
						city.getLatitude(),
						city.getLongitude()
						);
				
				// The closest city is recorded even when it lies off screen. It is only added to
				// the update when visible.
				mapUpdate.setClosestCity(city, distance);
				
				// Add the city if it is visible.
				if (mapBounds.contains(city.getLatitude(), city.getLongitude())) {
					mapUpdate.add(city);
				}
				
				break;
			}
		}
	}
	
	/**
	 * Iterate throughout the city location data, 
	 * find the city closest to the map center and add it.
	 */
	private void addClosestToMapCenterCity(MapUpdate mapUpdate, MapBounds mapBounds) {
		City closestCity = null;
		
		double latitude  = mapBounds.getCenterLatitude();
		double longitude = mapBounds.getCenterLongitude();
		
		// Starting at Float.MAX_VALUE lets the first city always win. An empty city list leaves
		// closestCity null, and the update is untouched.
		float closestCityDistance = Float.MAX_VALUE;
		
		for (City city : mWideLocationsData.cities) {
			float distance = Distance.calculateDistance(
					latitude, 
					longitude, 
					city.getLatitude(), 
					city.getLongitude());
			
			// Strict comparison: on a tie the city earlier in the list is kept.
			if (distance < closestCityDistance) {
				closestCity = city;
				closestCityDistance = distance;
			}
		}
		
		if (closestCity != null) {
			mapUpdate.setClosestCity(closestCity, closestCityDistance);
			mapUpdate.add(closestCity);
		}
	}
	
	private void addDisplayLocationsData(MapUpdate mapUpdate, MapBounds mapBounds) {
		// This searches mWideLocationsData.cities, not the display data's cities, so it is skipped
		// when the wide request failed.
		if (mWideLocationsData != null) {
			addClosestToMapCenterCity(mapUpdate, mapBounds);
		}
		addTransports(mapUpdate, mapBounds, mDisplayLocationsData.transports);
		addLayers(mapUpdate, mapBounds, mDisplayLocationsData.layers);
	}

	/**
	 * Iterate throughout the transport location data, 
	 * and add the transports within the bounds.
	 */
	private void addTransports(MapUpdate mapUpdate, MapBounds mapBounds, List<Transport> transports) {
		// The lists cover more than the view, so only points inside the current bounds are added.
		for (Transport place : transports) {
			if (mapBounds.contains(place.getLatitude(), place.getLongitude())) {
				mapUpdate.add(place);
			}
		}
	}

	/**
	 * Iterate throughout the layer location data, 
	 * and add the layers within the bounds.
	 */
	private void addLayers(MapUpdate mapUpdate, MapBounds mapBounds,  List<Layer> placesOfInterest) {
		for (Layer place : placesOfInterest) {
			if (mapBounds.contains(place.getLatitude(), place.getLongitude())) {
				mapUpdate.add(place);
			}
		}
	}
}
