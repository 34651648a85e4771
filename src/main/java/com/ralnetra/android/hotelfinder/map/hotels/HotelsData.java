/*
 * Holds the parsed hotels response: currency rates, provider descriptions and hotels. Jackson can
 * map it from the named keys, or HotelsDataParser in the same package assigns it field by field.
 */
package com.ralnetra.android.hotelfinder.map.hotels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralnetra.android.hotelfinder.communication.BaseResponse;
import com.ralnetra.android.hotelfinder.currencies.Currency;
import com.ralnetra.android.hotelfinder.map.hotels.providers.Provider;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class HotelsData extends BaseResponse {
    
    @JsonProperty("Currencies")
	public List<Currency> currencies;
	
	@JsonProperty("Providers")
	public List<Provider> providers;
	
	@JsonProperty("Hotels")
	public List<Hotel> hotels;

    HotelsData() {}
}
