package com.ralnetra.android.hotelfinder.map.clusters;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralnetra.android.hotelfinder.communication.BaseResponse;
import com.ralnetra.android.hotelfinder.map.locations.City;

import java.util.LinkedList;
import java.util.List;

/**
 * Encapsulates the response to a request for clusters by location. The list starts empty, so a
 * response without "Clusters" gives no clusters; ClosestCity stays null when missing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClustersData extends BaseResponse {
	@JsonProperty("Clusters")       List<Cluster> clusters = new LinkedList<Cluster>();
	@JsonProperty("ClosestCity")    City closestCity;
}
