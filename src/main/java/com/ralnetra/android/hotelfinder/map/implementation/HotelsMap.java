/*
 * Wraps a GoogleMap and keeps its markers in step with the map objects the app supplies.
 * processUpdate compares each MapUpdate with the markers already shown: hotels, clusters,
 * transports and layers are added or removed one by one, the city marker is swapped when the City
 * instance changes, and logical-cluster markers are all recreated; after that the marker-to-object
 * lookup used for taps is rebuilt from all of them. Marker taps, map taps and long taps drive a
 * single selection that swaps icons and calls the object's processSelect. Camera moves publish the
 * visible bounds through Globals.mapBounds and EventManager.
 */
package com.ralnetra.android.hotelfinder.map.implementation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.map.CurrentLocation;
import com.ralnetra.android.hotelfinder.map.clusters.Cluster;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.map.locations.City;
import com.ralnetra.android.hotelfinder.map.locations.Layer;
import com.ralnetra.android.hotelfinder.map.locations.Transport;
import com.ralnetra.android.hotelfinder.map.logicalclusters.LogicalCluster;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HotelsMap
{
	private final GoogleMap mMap;
	/**
	 * Lookup from tappable marker to its object, rebuilt by refreshSelectableObjects after every
	 * update; updateCurrentLocation also puts its marker here directly so it can be tapped before
	 * the next update.
	 */
	private final HashMap<Marker, IMapObject> mSelectableObjects;
	private final MapObjectUpdater<Hotel> mHotels;
	private final MapObjectUpdater<Cluster> mClusters;
	private final MapObjectUpdater<Transport> mTransports;
	private final MapObjectUpdater<Layer> mLayers;
	/**
	 * Logical-cluster markers, removed and recreated wholesale on every update rather than
	 * compared.
	 */
	private final HashMap<Marker, LogicalCluster> mLogicalClusters;
	private Marker mCityMarker;
	private City mCity;
	/**
	 * Set and cleared together with mSelectedObject; both stay null when the tapped object has no
	 * selected icon.
	 */
	private Marker mSelectedMarker;
	private IMapObject mSelectedObject;
	/**
	 * Pixel height of the map view, set only by layoutHeightChanged; used to turn the pin height
	 * into a fraction of the visible latitude span.
	 */
	private double mLayoutHeight;
	/**
	 * Intrinsic pixel height of the red pin drawable, read once here and used by getCurrentBounds.
	 */
	private final double mHotelMarkerHeight;
	private Marker mCurrentLocationMarker;
	private CurrentLocation mCurrentLocation;

    public HotelsMap(GoogleMap googleMap)
	{
		mSelectableObjects = new HashMap<Marker, IMapObject>();
		mHotels = new MapObjectUpdater<Hotel>();
		mClusters = new MapObjectUpdater<Cluster>();
		mTransports = new MapObjectUpdater<Transport>();
		mLayers = new MapObjectUpdater<Layer>();
		mLogicalClusters = new HashMap<Marker, LogicalCluster>();
		mCityMarker = null;
		mCity = null;
		mSelectedMarker = null;
		mSelectedObject = null;
		mCurrentLocationMarker = null;
		mCurrentLocation = null;
		mMap = googleMap;
        // The built-in zoom buttons are hidden, so zooming by button goes through zoomIn and
        // zoomOut.
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
        {
        	// The first camera change is the initial positioning, not a user interaction
        	private boolean mConsumeCameraChange = true;
        	
            @Override
            public void onCameraChange(CameraPosition cameraPosition)
            {
            	Bundle bundle = new Bundle();
            	bundle.putDouble(EventParams.MAP_LATITUDE, cameraPosition.target.latitude);
            	bundle.putDouble(EventParams.MAP_LONGITUDE, cameraPosition.target.longitude);
            	// Globals.mapBounds is set before the event fires, so listeners reading it see the
            	// new bounds.
            	Globals.mapBounds = getCurrentBounds();
            	bundle.putFloat(EventParams.MAP_ZOOM, cameraPosition.zoom);
            	EventManager.fireEvent(EventType.MAP_CAMERA_CHANGED, bundle);
            	
            	if (mConsumeCameraChange)
            	{
                	mConsumeCameraChange = false;
            	}
            	else
            	{
            		EventManager.fireEvent(EventType.MAP_INTERACTION);
            	}
            }
        });
        
        // Taps on empty map clear the selection (MARKER_UNSELECTED fires only if something was
        // selected) and count as interaction.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() 
        {
        	@Override
            public void onMapClick(LatLng latLng)
            {
                switchSelectedMarker(null);
            	EventManager.fireEvent(EventType.MAP_INTERACTION);
            }
        });
        
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener()
        {
        	@Override
        	public void onMapLongClick(LatLng latLng)
        	{
                switchSelectedMarker(null);
            	EventManager.fireEvent(EventType.MAP_INTERACTION);
        	}
        });
        
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
        {
        	@Override
        	public boolean onMarkerClick(Marker marker)
        	{
        		FlurryAgent.logEvent("Click map pin - hotel");
                switchSelectedMarker(marker);
            	EventManager.fireEvent(EventType.MAP_INTERACTION);
            	// Returning true consumes the click, so the map skips its default of moving the
            	// camera to the marker and opening its info window.
            	return true;
        	}
        });
        
        // The adapter supplies the transparent_layout view for every info window, including the
        // one opened in setMarkerIcon.
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

        // Globals.context must be set before this constructor runs, both here and in
        // CustomInfoWindowAdapter.
        mHotelMarkerHeight = Globals.context.getResources().getDrawable(R.drawable.pin_red).getIntrinsicHeight();
	}
    
	public void moveTo(double latitude, double longitude, float zoom, int duration)
	{
		LatLng target = new LatLng(latitude, longitude);
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(target, zoom);
		mMap.animateCamera(cameraUpdate, duration, null);
	}
	
	/**
	 * Arguments come in the order top, right, bottom, left and become southwest (bottom, left) and
	 * northeast (top, right); padding is zero.
	 */
	public void moveTo(double top, double right, double bottom, double left, int duration)
	{
		LatLng southwest = new LatLng(bottom, left);
		LatLng northeast = new LatLng(top, right);
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southwest, northeast), 0);
		mMap.animateCamera(cameraUpdate, duration, null);
	}
	
	/**
	 * The old marker is removed from the map and the lookup before the new one is added.
	 */
	public void updateCurrentLocation(CurrentLocation currentLocation)
	{
		if (mCurrentLocationMarker != null)
		{
            mSelectableObjects.remove(mCurrentLocationMarker);
            mCurrentLocationMarker.remove();
		}
		mCurrentLocationMarker = addMapObject(currentLocation);
		mCurrentLocation = currentLocation;
        mSelectableObjects.put(mCurrentLocationMarker, mCurrentLocation);
	}
	
	/**
	 * Matches by equals, and the first hit wins. A marker selected before gets its normal icon
	 * back. Returns false when the object currently has no marker.
	 */
	public boolean selectMapObject(IMapObject mapObject)
	{
		for (Map.Entry<Marker, IMapObject> entry : mSelectableObjects.entrySet())
		{
			if (mapObject.equals(entry.getValue()))
			{
				// The earlier selection gets its normal icon back first, even when the same object
				// is selected again.
				unselectAnySelectedMarker();
				selectMarker(entry.getKey(), entry.getValue());
				return true;
			}
		}
		return false;
	}

	public void zoomIn()
	{
		mMap.animateCamera(CameraUpdateFactory.zoomIn(), Const.GOOGLE_MAP_ANIMATION_DURATION, null);
	}
	
	public void zoomOut()
	{
		mMap.animateCamera(CameraUpdateFactory.zoomOut(), Const.GOOGLE_MAP_ANIMATION_DURATION, null);
	}
	
	/**
	 * The top edge is lowered by half a pin height, while left, bottom and right come straight
	 * from the visible region.
	 */
	public MapBounds getCurrentBounds()
	{
		LatLngBounds latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
		double top = excludeHalfMarkerHeightFromTopLatitude(latLngBounds);
		double left = latLngBounds.southwest.longitude;
		double bottom = latLngBounds.southwest.latitude;
		double right = latLngBounds.northeast.longitude;
		float zoom = mMap.getCameraPosition().zoom;
		return new MapBounds(top, left, bottom, right, zoom);
	}
	
	public float getCurrentZoom()
	{
		return mMap.getCameraPosition().zoom;
	}
	
	/**
	 * The lookup refresh must run last, since it reads every marker map filled by the steps above;
	 * the logical-cluster icon list must be at least as long as the cluster list.
	 */
	public void processUpdate(MapUpdate mapUpdate)
	{
		mHotels.update(mapUpdate.hotels);
		mTransports.update(mapUpdate.transports);
		mLayers.update(mapUpdate.layers);
		mClusters.update(mapUpdate.clusters);
		updateCity(mapUpdate.city);
		updateLogicalClusters(mapUpdate.logicalClusters, mapUpdate.logicalClusterIcons);
		refreshSelectableObjects();
	}
	
	public void layoutHeightChanged(int height)
	{
		mLayoutHeight = height;
	}
	
	/**
	 * No event is fired here; switchSelectedMarker fires MARKER_UNSELECTED itself when it needs
	 * to.
	 */
	public void unselectAnySelectedMarker()
	{
		if (mSelectedMarker != null)
		{
			BitmapDescriptor normalIcon = mSelectedObject.getMarkerIcon();
			setMarkerIcon(mSelectedMarker, normalIcon);
			mSelectedMarker = null;
			mSelectedObject = null;
		}
	}
	
	private void setMarkerIcon(Marker marker, BitmapDescriptor newIcon)
	{
		// Any Throwable from these three calls is logged at info level and swallowed, so the
		// caller's selection state is still updated.
		try
		{
			marker.setIcon(newIcon);
			marker.setTitle(" ");
			marker.showInfoWindow();
		}
		catch (Throwable ex)
		{
			MelonLog.i(getClass().getSimpleName(), "Marker.setIcon failed: " + ex.getMessage());
		}
	}
	
	/**
	 * Cases: null with nothing selected does nothing; null with a selection unselects and fires
	 * MARKER_UNSELECTED; a marker with nothing selected selects it; a different marker swaps the
	 * selection; the selected marker tapped again does nothing, so processSelect is not called
	 * again.
	 */
	private void switchSelectedMarker(Marker newMarker)
	{
		if ((newMarker == null) || (mSelectedMarker == null))
		{
			if (newMarker != null)
			{
				selectMarker(newMarker);
			}
			else
			{
				if (mSelectedMarker != null)
				{
					unselectAnySelectedMarker();
					EventManager.fireEvent(EventType.MARKER_UNSELECTED);
				}
			}
		}
		else
		{
			if (!newMarker.equals(mSelectedMarker))
			{
				unselectAnySelectedMarker();
				selectMarker(newMarker);
			}
		}
	}
	
	private void selectMarker(Marker marker)
	{
		// A marker missing from the lookup changes no state but still fires MARKER_UNSELECTED.
		IMapObject mapObject = mSelectableObjects.get(marker);
		if (mapObject != null)
		{
			selectMarker(marker, mapObject);
		}
		else
		{
			EventManager.fireEvent(EventType.MARKER_UNSELECTED);
		}
	}
	
	private void selectMarker(Marker marker, IMapObject mapObject)
	{
		BitmapDescriptor selectedIcon = mapObject.getSelectedMarkerIcon();
		// An object with no selected icon is left unselected but still gets processSelect, so it
		// reacts to taps without a highlight.
		if (selectedIcon != null)
		{
			setMarkerIcon(marker, selectedIcon);
			mSelectedMarker = marker;
			mSelectedObject = mapObject;
		}
		else
		{
			mSelectedMarker = null;
			mSelectedObject = null;
		}
		mapObject.processSelect(this);
	}
	
	/**
	 * Cases: null to null does nothing, null to a city adds a marker, a city to null removes it,
	 * and one city to another swaps the marker. Instances are compared with !=, so a new but equal
	 * City still gets a new marker.
	 */
	private void updateCity(City city)
	{
		if ((mCity == null) || (city == null))
		{
			if (mCity != null)
			{
				mCityMarker.remove();
				mCity = null;
				mCityMarker = null;
			}
			else
			{
				if (city != null)
				{
					mCityMarker = addMapObject(city);
					mCity = city;
				}
			}
		}
		else
		{
			if (mCity != city)
			{
				mCityMarker.remove();
				mCityMarker = addMapObject(city);
				mCity = city;
			}
		}
	}
	
	private void updateLogicalClusters(List<LogicalCluster> clusters, List<BitmapDescriptor> icons)
	{
		// Every old logical-cluster marker leaves the map before the new list is drawn.
		for (Marker marker : mLogicalClusters.keySet())
		{
			marker.remove();
		}
		mLogicalClusters.clear();
		
		int clustersCount = clusters.size();
		for (int i = 0; i < clustersCount; i++)
		{
			LogicalCluster logicalCluster = clusters.get(i);
			// Icon i belongs to cluster i, the pairing kept by MapUpdate.add(LogicalCluster,
			// BitmapDescriptor).
			BitmapDescriptor icon = icons.get(i);
			LatLng position = new LatLng(logicalCluster.getLatitude(), logicalCluster.getLongitude());
			Marker marker = mMap.addMarker(new MarkerOptions().position(position).icon(icon));
			mLogicalClusters.put(marker, logicalCluster);
		}
	}
	
	private void refreshSelectableObjects()
	{
		// Cleared first so markers removed by the updaters drop out of the lookup.
		mSelectableObjects.clear();
		for (Map.Entry<Marker, Hotel> hotelEntry : mHotels.mapObjects.entrySet())
		{
			mSelectableObjects.put(hotelEntry.getKey(), hotelEntry.getValue());
		}
		for (Map.Entry<Marker, LogicalCluster> logicalClusterEntry : mLogicalClusters.entrySet())
		{
			mSelectableObjects.put(logicalClusterEntry.getKey(), logicalClusterEntry.getValue());
		}
		for (Map.Entry<Marker, Cluster> clusterEntry : mClusters.mapObjects.entrySet())
		{
			mSelectableObjects.put(clusterEntry.getKey(), clusterEntry.getValue());
		}
		for (Map.Entry<Marker, Transport> transportEntry : mTransports.mapObjects.entrySet())
		{
			mSelectableObjects.put(transportEntry.getKey(), transportEntry.getValue());
		}
		for (Map.Entry<Marker, Layer> layerEntry : mLayers.mapObjects.entrySet())
		{
			mSelectableObjects.put(layerEntry.getKey(), layerEntry.getValue());
		}
		// City and current location are added only when both the object and its marker are set.
		if ((mCity != null) && (mCityMarker != null))
		{
			mSelectableObjects.put(mCityMarker, mCity);
		}
		if ((mCurrentLocation != null) && (mCurrentLocationMarker != null))
		{
			mSelectableObjects.put(mCurrentLocationMarker, mCurrentLocation);
		}
	}
	
	private double excludeHalfMarkerHeightFromTopLatitude(LatLngBounds fullBounds)
	{
		double maxLatitude = fullBounds.northeast.latitude;
		double minLatitude = fullBounds.southwest.latitude;
		double latitudeHeight = maxLatitude - minLatitude;
		// Example: 60 px pin, 1200 px layout, visible latitudes 40 to 50 give 50 − (60/1200/2)×10
		// = 49.75.
		return maxLatitude - ((mHotelMarkerHeight/mLayoutHeight)/2.0)*latitudeHeight;
	}
	
	/**
	 * Position and icon are read from the object once, at creation; the caller stores the returned
	 * marker.
	 */
	private Marker addMapObject(IMapObject mapObject)
	{
		BitmapDescriptor icon = mapObject.getMarkerIcon();
		LatLng position = new LatLng(mapObject.getLatitude(), mapObject.getLongitude());
		return mMap.addMarker(new MarkerOptions().position(position).icon(icon));
	}
	
	/**
	 * Keeps one marker per object of one kind and compares an incoming list with it by equals.
	 */
	private class MapObjectUpdater<T extends IMapObject>
	{
		final HashMap<Marker, T> mapObjects;
		
		MapObjectUpdater()
		{
			mapObjects = new HashMap<Marker, T>();
		}
		
		/**
		 * Example: shown {A, B}, update [B, C]: A's marker is removed, B's marker is left as is,
		 * and a marker for C is added.
		 */
		void update(List<T> updatedMapObjects)
		{
			removeUnpresentedObjects(updatedMapObjects);
			addNewObjects(updatedMapObjects);
		}
		
		private void removeUnpresentedObjects(List<T> updatedMapObjects)
		{
			Iterator<Map.Entry<Marker, T>> iterator = mapObjects.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry<Marker, T> entry = iterator.next();
				T mapObject = entry.getValue();
				// Matching uses equals, so an object that changed but stays equal keeps its old
				// marker, with the old icon and position.
				if (!updatedMapObjects.contains(mapObject))
				{
					Marker marker = entry.getKey();
					marker.remove();
					iterator.remove();
				}
			}
		}
		
		private void addNewObjects(List<T> updatedMapObjects)
		{
			// values() is a live view of the map, so markers added in this loop are seen by later
			// iterations, and a duplicate in the list gets only one marker.
			Collection<T> presentedMapObjects = mapObjects.values();
			for (T mapObject : updatedMapObjects)
			{
				if (!presentedMapObjects.contains(mapObject))
				{
					Marker marker = addMapObject(mapObject);
					mapObjects.put(marker, mapObject);
				}
			}
		}
	}
	
    private static class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
    {
        /**
         * Inflated once per adapter and returned for every marker.
         */
        private final View mTransparentLayout = ((LayoutInflater)Globals.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.transparent_layout, null);

        CustomInfoWindowAdapter()
        {
        }

        @Override
        public View getInfoWindow(Marker marker)
        {
        	return mTransparentLayout;
        }

        @Override
        public View getInfoContents(Marker marker)
        {
        	// The map calls getInfoContents only when getInfoWindow returns null, which it never
        	// does here.
        	return mTransparentLayout;
        }
    }
}
