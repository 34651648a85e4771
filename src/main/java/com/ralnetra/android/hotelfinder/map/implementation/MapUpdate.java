/*
 * Gathers what one map refresh should show, then goes to HotelsMap.processUpdate, which reads the
 * package-private lists directly. The lists start empty and city starts null, so an update with
 * nothing added removes every compared marker set and the city marker. Logical clusters and their
 * icons can only be added as pairs, keeping index i of one list matched with index i of the other.
 * Closest-city name, id, object and distance ride along for callers to read.
 */
package com.ralnetra.android.hotelfinder.map.implementation;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.map.clusters.Cluster;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.map.locations.City;
import com.ralnetra.android.hotelfinder.map.locations.Layer;
import com.ralnetra.android.hotelfinder.map.locations.Transport;
import com.ralnetra.android.hotelfinder.map.logicalclusters.LogicalCluster;

import java.util.ArrayList;
import java.util.List;

public class MapUpdate
{
    List<Hotel> hotels;
    List<LogicalCluster> logicalClusters;
    List<BitmapDescriptor> logicalClusterIcons;
    List<Cluster> clusters;
    City city;
    List<Transport> transports;
    List<Layer> layers;
    private String mCityName;
    private int mCityId;
    private City mClosestCity;
    private double mMapCenterDistance;
    
    public MapUpdate()
    {
    	hotels = new ArrayList<Hotel>();
    	logicalClusters = new ArrayList<LogicalCluster>();
    	logicalClusterIcons = new ArrayList<BitmapDescriptor>();
    	clusters = new ArrayList<Cluster>();
    	city = null;
    	transports = new ArrayList<Transport>();
    	layers = new ArrayList<Layer>();
    	// Empty name, INVALID_ID, null city and Double.MAX_VALUE stay until a setClosestCity call.
    	mCityName = "";
    	mCityId = Const.INVALID_ID;
    	mClosestCity = null;
    	mMapCenterDistance = Double.MAX_VALUE;
    }
    
    public void add(Hotel hotel)
    {
    	hotels.add(hotel);
    }
    
    public void add(LogicalCluster cluster, BitmapDescriptor icon)
    {
    	logicalClusters.add(cluster);
    	logicalClusterIcons.add(icon);
    }
    
    public void add(Cluster cluster)
    {
    	clusters.add(cluster);
    }
    
    /**
     * One city per update; a later call replaces the earlier.
     */
    public void add(City city)
    {
    	this.city = city;
    }
    
    public void add(Transport transport)
    {
    	transports.add(transport);
    }
    
    public void add(Layer layer)
    {
    	layers.add(layer);
    }
    
    /**
     * Name and id are read from city, so it must be non-null.
     */
    public void setClosestCity(City city, double mapCenterDistance)
    {
    	mClosestCity = city;
    	mCityName = city.getName();
    	mCityId = city.getId();
    	mMapCenterDistance = mapCenterDistance;
    }
    
    /**
     * mClosestCity is left unchanged, so getClosestCity can return null while name and id are set.
     */
    public void setClosestCity(String cityName, int cityId, double mapCenterDistance)
    {
    	mCityName = cityName;
    	mCityId = cityId;
    	mMapCenterDistance = mapCenterDistance;
    }
    
    public City getClosestCity()
    {
    	return mClosestCity;
    }
    
    public String getClosestCityName()
    {
    	return mCityName;
    }
    
    public int getClosestCityId()
    {
    	return mCityId;
    }
    
    public double getMapCenterDistance()
    {
    	return mMapCenterDistance;
    }
}
