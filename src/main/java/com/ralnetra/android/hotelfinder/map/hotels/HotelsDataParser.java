/*
 * Reads the hotels response as a flat sequence of values into a HotelsData, in a fixed order:
 * currencies, then hotels with their nested provider offers, then providers. Each list starts with
 * a record count and the number of properties each record carries. Known properties are read by
 * position, and any extra ones at the end of a record are skipped, so the server can append
 * fields. Any failure is logged locally and remotely and yields null rather than an exception.
 */
package com.ralnetra.android.hotelfinder.map.hotels;

import com.ralnetra.android.hotelfinder.currencies.Currency;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.logger.RemoteLogger;
import com.ralnetra.android.hotelfinder.map.hotels.providers.Provider;
import com.ralnetra.android.hotelfinder.util.Parser;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class HotelsDataParser extends Parser<HotelsData> {
	
	/**
	 * Each expected count equals the values read per record: currencies 2, providers 6, hotels 16
	 * counting the nested provider list as one, and hotel providers 5 counting the two skipped
	 * values.
	 */
	private static final int EXPECTED_CURRENCY_PROPERTIES = 2;
	
	private static final int EXPECTED_PROVIDER_PROPERTIES = 6;
	
	private static final int EXPECTED_HOTEL_PROPERTIES = 16;
	
	private static final int EXPECTED_HOTEL_PROVIDER_PROPERTIES = 5;
	
	@Override
	protected HotelsData parse() {
		HotelsData hotelData;
		
		try {
			hotelData = new HotelsData();
			hotelData.currencies = loadCurrencies();
			hotelData.hotels = loadHotels();
			hotelData.providers = loadProviders();
		} catch (Throwable error) {
			MelonLog.e(getClass().getSimpleName(), "Parsing failed: " + error.getMessage(), error);
			RemoteLogger.log(error, null, "Parsing of hotels data has failed");
			hotelData = null;
		}
		
		return hotelData;
	}
	
	@Override
	protected String getContentTagName() {
		// Tag name of the response element this parser handles.
		return "HotelsByPositionResult";
	}
	
	private List<Currency> loadCurrencies() throws IOException {
		List<Currency> result = new LinkedList<Currency>();
		int currencyCount = nextInt();
		int actualCurrencyProperties = nextInt();
		// The post-decrement test runs the body exactly count times, and not at all for a count of
		// 0 or less.
		while (currencyCount --> 0) {
			String code = nextString();
			double rate = nextDouble();
			result.add(new Currency(code, rate));
			
			skipExtraProperties(EXPECTED_CURRENCY_PROPERTIES, actualCurrencyProperties);
		}
		return result;
	}

	private List<Hotel> loadHotels() throws IOException {
		List<Hotel> result = new LinkedList<Hotel>();
		int hotelCount = nextInt();
		int actualHotelProperties = nextInt();
		while (hotelCount --> 0) {
			int id = nextInt();
			double rate = nextDouble();
			String currencyCode = nextString();
			int reviewNumber = nextInt();
			double reviewScore = nextDouble();
			int hotelClass = nextInt();
			double latitude = nextDouble();
			double longitude = nextDouble();
			// Two positional values between longitude and distance are read and discarded.
			skip();
			skip();
			int distanceToCenter = nextInt();
			// The nested offer list sits in the middle of each hotel record and carries its own
			// count and property-count header.
			List<HotelProvider> providers = loadHotelProviders();
			String hotelName = nextString();
			String cityName = nextString();
			String detailLink = nextString();
			int cityId = nextInt();
			Hotel hotel = new Hotel(id, rate, currencyCode, reviewNumber, reviewScore, hotelClass, latitude, longitude, detailLink, providers, hotelName, cityName, distanceToCenter, cityId);
			result.add(hotel);
			
			skipExtraProperties(EXPECTED_HOTEL_PROPERTIES, actualHotelProperties);
		}
		return result;
	}

	private List<HotelProvider> loadHotelProviders() throws IOException {
		List<HotelProvider> result = new LinkedList<HotelProvider>();
		int hotelProviderCount = nextInt();
		int actualHotelProviderProperties = nextInt();
		while (hotelProviderCount --> 0) {
			int providerId = nextInt();
			double providerRate = nextDouble();
			String providerCurrency = nextString();
			skip();
			skip();
			result.add(new HotelProvider(providerId, providerRate, providerCurrency));
			
			skipExtraProperties(EXPECTED_HOTEL_PROVIDER_PROPERTIES, actualHotelProviderProperties);
		}
		return result;
	}
	
	private List<Provider> loadProviders() throws IOException {
		List<Provider> result = new LinkedList<Provider>();
		int providerCount = nextInt();
		int actualProviderProperties = nextInt();
		while (providerCount --> 0) {
			int providerId = nextInt();
			String providerName = nextString();
			String providerColor = nextString();
			String providerBackgroundColor = nextString();
			String providerBorderColor = nextString();
			String providerLogoPath = nextString();
			result.add(new Provider(providerId, providerName, providerColor, providerBackgroundColor, providerBorderColor, providerLogoPath));
			
			skipExtraProperties(EXPECTED_PROVIDER_PROPERTIES, actualProviderProperties);
		}
		return result;
	}
	
	private void skipExtraProperties(int expectedProperties, int actualProperties) throws IOException {
		// Skips actual minus expected values, for example 2 when a hotel record has 18 properties,
		// and none when the counts match.
		for (int i = expectedProperties; i < actualProperties; i++) {
			skip();
		}
	}
}
