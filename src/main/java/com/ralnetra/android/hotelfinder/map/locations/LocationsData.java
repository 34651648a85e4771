package com.ralnetra.android.hotelfinder.map.locations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralnetra.android.hotelfinder.communication.BaseResponse;

import java.util.LinkedList;
import java.util.List;

/**
 * Encapsulates the response to a request for places by location.
 */

/* By specifying @JsonIgnoreProperties(ignoreUnknown=true), we can tell Jackson
 * to ignore properties that we don't have any JavaBeans properties for.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationsData extends BaseResponse {

	/**
	 * Each list starts empty, so a response without that key leaves an empty list.
	 * LocationsManager iterates these lists without null checks.
	 */
	@JsonProperty("Layer") 	        List<Layer> layers      = new LinkedList<Layer>();
	@JsonProperty("Cities") 		List<City> cities        = new LinkedList<City>();
    @JsonProperty("Transport")      List<Transport> transports   = new LinkedList<Transport>();
}
