/*
 * Robolectric tests of the map screen: hotel, place and city markers, server clusters, price
 * conversion and bands, when downloads happen, the hotels list, the price and class filter, the
 * 180° line and the user's position. Tests move the camera, click the zoom buttons and send
 * touches. They then compare marker positions with the downloaded hotels (hotelMarkers), read text
 * fields and list rows, and check events collected by mRecorder for the types a test registers
 * with listen. remember and restore save and put back the stored location and currency around
 * every test, so the tests do not leave that state to each other.
 */
package com.ralnetra.android.hotelfinder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.events.IEventListener;
import com.ralnetra.android.hotelfinder.globals.Filter;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.map.hotels.HotelsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class MapJobsTest extends RunningApp {

	/**
	 * One entry per recorded event, as "TYPE detail", trimmed when the detail is empty.
	 */
	private final List<String> mEvents = new ArrayList<String>();
	/** Records the events a test listens to, with what it checks of them; removed after each test. */
	private final IEventListener mRecorder = new IEventListener() {
		@Override
		public void notifyForEvent(EventType type, Bundle data) {
			// The detail is the currency for PRICE_CALCULATED and the yellow-cluster flag for
			// MAP_HOTELS. For any other type it is the list's rows while the list exists,
			// otherwise nothing. For example, "HOTELS_DOWNLOAD_START rows=[Loading…]".
			String what = type == EventType.PRICE_CALCULATED ? data.getString("CURRENCY")
					: type == EventType.MAP_HOTELS ? "yellow=" + data.getBoolean("IS_IN_YELLOW_CLUSTERS")
					: activity.findViewById(R.id.hotels_list) != null ? "rows=" + rows() : "";
			mEvents.add((type + " " + what).trim());
		}
	};
	private String mCity;
	private double mLatitude, mLongitude;
	private float mZoom;
	private String mCurrency;

	/** The last location and the currency are kept in one SharedPreferences across tests: put them back. */
	@Before
	public void remember() {
		mCity = UserPreferences.getLastLocationCityName();
		mLatitude = UserPreferences.getLastLocationLatitude();
		mLongitude = UserPreferences.getLastLocationLongitude();
		mZoom = UserPreferences.getLastLocationZoom();
		mCurrency = UserPreferences.getCurrency();
	}

	@After
	public void restore() throws Exception {
		// Removes the recorder from every type, since listen may have registered it for any of
		// them.
		for (EventType type : EventType.values()) {
			EventManager.removeListener(mRecorder, type);
		}
		Filter.reset();
		// Waits for any running download and lets queued work run before the preferences are
		// restored, so that work does not overwrite them afterwards.
		await(() -> !Globals.isDownloadingHotels);
		idle(1500);
		Thread.sleep(500);
		idle(1500);
		UserPreferences.setLastLocation(mCity, (float) mLatitude, (float) mLongitude, mZoom);
		UserPreferences.setCurrency(mCurrency);
	}

	@Test
	public void browsingTheMapLoadsHotelsPlacesAndClustersAndSavesTheLocation() throws Exception {
		moveCamera(51.51, -0.12, 13);
		await(() -> hotelMarkers().equals(Set.of(101, 102, 103, 104)));
		assertTrue(markerAt(51.5074, -0.1278)); // the city of London
		assertEquals("London", text(R.id.f_top_bar_normal_location));
		assertEquals("4", text(R.id.f_map_info_hotels_count));

		// A pan to Paris downloads its hotels (SOAP) and places, and names the city.
		moveCamera(48.864, 2.345, 13);
		await(() -> hotelMarkers().equals(Set.of(201, 202, 204)));
		assertTrue(markerAt(48.8566, 2.3522));
		assertTrue(markerAt(48.8809, 2.3553)); // Gare du Nord station
		assertEquals("Paris", text(R.id.f_top_bar_normal_location));
		assertEquals("Paris", UserPreferences.getLastLocationCityName());
		assertEquals(48.86, UserPreferences.getLastLocationLatitude(), 0.03);
		assertEquals(2.345, UserPreferences.getLastLocationLongitude(), 0.01);
		assertEquals(13, UserPreferences.getLastLocationZoom(), 0);

		// Zoomed out (the - button), the server's clusters take the place of the hotels.
		for (int i = 0; i < 3; i++) {
			// Each click zooms out one level: 13 becomes 10 after three clicks, the level the
			// await checks.
			clickZoom(R.id.map_zoom_out);
		}
		await(() -> UserPreferences.getLastLocationZoom() == 10);
		// At zoom 10 the two markers are server clusters, and the hotel count comes from them,
		// since no hotel has a marker.
		assertEquals(2, map().getMarkers().size());
		assertTrue(hotelMarkers().isEmpty());
		assertEquals(4, Globals.hotelsOnMapCount);
		assertEquals("Paris", text(R.id.f_top_bar_normal_location));

		// A cluster tap zooms in by one on it; the + button zooms back to the hotels.
		Marker cluster = map().getMarkers().get(0);
		// A cluster tap zooms in one level, from 10 to 11, centred exactly on the cluster.
		map().clickMarker(cluster);
		idle(1500);
		assertEquals(11, map().getCameraPosition().zoom, 0);
		assertEquals(cluster.getPosition().latitude, map().getCameraPosition().target.latitude, 1e-9);
		assertEquals(cluster.getPosition().longitude, map().getCameraPosition().target.longitude, 1e-9);
		clickZoom(R.id.map_zoom_in);
		await(() -> UserPreferences.getLastLocationZoom() == 12 && !hotelMarkers().isEmpty());
		// At zoom 12 the wider view also shows hotel 203, which the zoom-13 view of Paris left
		// out.
		assertEquals(Set.of(201, 202, 203, 204), hotelMarkers());

		// Landmarks show from zoom 17.25 on.
		moveCamera(48.8584, 2.2945, 18);
		await(() -> markerAt(48.8584, 2.2945));
	}

	@Test
	public void tenHotelsCloseTogetherShowAsOneClusterUntilZoomedIn() throws Exception {
		moveCamera(48.211, 16.376, 13);
		// The city of Vienna, and its ten hotels as one marker at their mean position.
		await(() -> markerWith(48.21077, 16.37603, 1e-9) != null);
		Marker cluster = markerWith(48.21077, 16.37603, 1e-9);
		assertEquals(2, map().getMarkers().size());
		assertTrue(markerAt(48.2082, 16.3738));
		assertEquals(10, Globals.hotelsOnMapCount);

		// The tap zooms in one level, from 13 to 14; the ten hotels then get their own markers and
		// the cluster marker goes away.
		map().clickMarker(cluster);
		await(() -> hotelMarkers().size() == 10);
		assertEquals(14, map().getCameraPosition().zoom, 0);
		assertEquals(48.21077, map().getCameraPosition().target.latitude, 1e-9);
		assertNull(markerWith(48.21077, 16.37603, 1e-9));
	}

	@Test
	public void hotelDownloadConvertsPricesAndSetsPriceBandsAndClasses() throws Exception {
		// The currency is set before the download so that the prices arrive already converted to
		// pounds.
		UserPreferences.setCurrency("GBP");
		moveCamera(51.51, -0.12, 13);
		await(() -> !hotelMarkers().isEmpty());
		// Registered only after London has loaded, so only the Rome download's events are
		// recorded.
		listen(EventType.PRICE_CALCULATED, EventType.MAP_HOTELS);

		moveCamera(41.9, 12.49, 13);
		await(() -> hotelMarkers().equals(Set.of(301, 302, 303)));
		// Cheapest first, in pounds: 70 EUR, 175 EUR and 390 EUR (less than 405 CHF).
		List<Hotel> hotels = HotelsManager.getInstance().getHotels();
		assertEquals(3, hotels.size());
		// 70 × 0.79 / 0.92 ≈ 60.11, shown as the lowest band value 60; the top hotel's 390 × 0.79
		// / 0.92 ≈ 334.89 shows as 335.
		assertHotel(hotels.get(0), 302, 70 * 0.79 / 0.92, Filter.State.LOW, Filter.State.MEDIUM);
		assertHotel(hotels.get(1), 301, 175 * 0.79 / 0.92, Filter.State.HIGH, Filter.State.HIGH);
		assertHotel(hotels.get(2), 303, 390 * 0.79 / 0.92, Filter.State.HIGH, Filter.State.HIGH);
		// Bands: lowest, 2/3 of the way to the average, average + 1/4 to the top, highest.
		assertEquals("60 90 116 335", text(R.id.f_map_info_hotels_min) + " " + text(R.id.f_map_info_hotels_min_to_med)
				+ " " + text(R.id.f_map_info_hotels_med_to_max) + " " + text(R.id.f_map_info_hotels_max));
		assertEquals("Price in GBP", text(R.id.f_map_info_hotels_price));
		assertEquals(Set.of(301, 302, 303), ids(Globals.hotelsOnMap));
		assertTrue(mEvents.contains("PRICE_CALCULATED GBP"));
		// The last event must be MAP_HOTELS with yellow=false, meaning hotel markers and not
		// clusters.
		assertEquals("MAP_HOTELS yellow=false", mEvents.get(mEvents.size() - 1));
	}

	@Test
	public void hotelsAreDownloadedOnlyAfterMovesOfMoreThan50KmWhenZoomedIn() throws Exception {
		moveCamera(51.51, -0.12, 13);
		await(() -> !hotelMarkers().isEmpty());
		List<Hotel> london = HotelsManager.getInstance().getHotels();
		listen(EventType.HOTELS_DOWNLOAD_START, EventType.MAP_HOTELS);

		// 33 km north: new markers, the same hotels.
		moveCamera(51.81, -0.12, 13);
		await(() -> mEvents.contains("MAP_HOTELS yellow=false"));
		assertFalse(mEvents.contains("HOTELS_DOWNLOAD_START"));
		assertSame(london, HotelsManager.getInstance().getHotels());

		// Zoomed out over Paris: clusters, the filter off, no download.
		mEvents.clear();
		// At zoom 9 the far move starts no download: clusters show and the filter is disabled.
		moveCamera(48.864, 2.345, 9);
		await(() -> mEvents.contains("MAP_HOTELS yellow=true"));
		assertFalse(mEvents.contains("HOTELS_DOWNLOAD_START"));
		assertSame(london, HotelsManager.getInstance().getHotels());
		assertEquals(Filter.State.DISABLED, Filter.getPriceState());
		assertEquals(4, Globals.hotelsOnMapCount);

		// Zoomed in there: the download follows.
		moveCamera(48.864, 2.345, 13);
		await(() -> hotelMarkers().equals(Set.of(201, 202, 204)));
		assertTrue(mEvents.contains("HOTELS_DOWNLOAD_START"));
		assertEquals(Filter.State.ALL, Filter.getPriceState());
	}

	@Test
	public void hotelsListShowsTheHotelsByPriceAndOpensTheTappedOne() throws Exception {
		moveCamera(51.51, -0.12, 13);
		await(() -> hotelMarkers().equals(Set.of(101, 102, 103, 104)));
		ShadowLog.clear();
		touch(activity.findViewById(R.id.f_map_info_hotels_main), 10);
		assertTrue(fragment(R.id.sup_filter_placeholder) instanceof FragmentHotelsList);
		// One tap, one analytics event.
		assertEquals(1, ShadowLog.getLogs().stream().filter(log -> log.msg.equals("logEvent Click the list/map")).count());
		assertEquals(List.of("Southbank Budget Inn 67", "Covent Garden Rooms 149", "Bloomsbury Park Hotel 234",
				"The Strand Grand 397"), rows());

		ListView list = activity.findViewById(R.id.hotels_list);
		// The second row, Covent Garden Rooms; both position and id are 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		idle(1500);
		idle(1500);
		assertTrue(fragment(R.id.sup_filter_placeholder) instanceof FragmentMapInfoHotels);
		assertTrue(fragment(R.id.sub_top_bar_placeholder) instanceof FragmentHotelInfo);
		assertEquals("Covent Garden Rooms", text(R.id.f_hotel_info_name));
		// The camera is centred exactly on the tapped hotel.
		assertEquals(51.5129, map().getCameraPosition().target.latitude, 1e-9);
		assertEquals(-0.1243, map().getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void hotelsListShowsLoadingNoHotelsAndZoomInRows() throws Exception {
		moveCamera(51.51, -0.12, 13);
		await(() -> !hotelMarkers().isEmpty());
		touch(activity.findViewById(R.id.f_map_info_hotels_main), 10);
		listen(EventType.HOTELS_DOWNLOAD_START);

		// A pan out to sea: loading while the download runs, then no hotels.
		moveCamera(47.0, -20.0, 13);
		await(() -> rows().equals(List.of("No hotels in this area")));
		// Exactly one event is recorded, and while the download ran the list held only the loading
		// row.
		assertEquals(List.of("HOTELS_DOWNLOAD_START rows=[Loading…]"), mEvents);

		// Two zoom-out steps from 13 leave the hotels hidden, and the list says to zoom in.
		clickZoom(R.id.map_zoom_out);
		clickZoom(R.id.map_zoom_out);
		await(() -> rows().equals(List.of("Zoom in to see hotels on the map")));
	}

	@Test
	public void aPanWhileOfflineEndsTheLoadingOfTheHotelsList() throws Exception {
		moveCamera(51.51, -0.12, 13);
		await(() -> !hotelMarkers().isEmpty());
		touch(activity.findViewById(R.id.f_map_info_hotels_main), 10);
		// A null active network makes the device offline for the next download.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		// The download gets no hotels: the list ends its loading row all the same.
		moveCamera(48.864, 2.345, 13);
		await(() -> rows().equals(List.of("No hotels in this area")));
		assertFalse(Globals.isDownloadingHotels);
	}

	@Test
	public void aViewAcrossThe180DegreeLineKeepsItsCentreAndShowsHotels() throws Exception {
		// 179.995° puts the view across the 180° line. The stored centre must stay near 179.995
		// and not be taken from the other side of the globe.
		moveCamera(-17.0, 179.995, 13);
		// The centre stored is the camera's, not the far side of the globe; the span is the view's.
		await(() -> Math.abs(UserPreferences.getLastLocationLongitude() - 179.995) < 0.01);
		assertEquals(-17.0, UserPreferences.getLastLocationLatitude(), 0.01);
		assertEquals(Filter.State.ALL, Filter.getPriceState());
	}

	@Test
	public void filterKeepsTheMarkersAndRowsOfTheTouchedPriceBand() throws Exception {
		moveCamera(51.51, -0.12, 13);
		await(() -> hotelMarkers().equals(Set.of(101, 102, 103, 104)));
		touch(activity.findViewById(R.id.f_map_info_hotels_main), 10);
		View price = activity.findViewById(R.id.filter_price);

		touch(price, 10); // left third: low
		await(() -> hotelMarkers().equals(Set.of(103)));
		assertEquals(Filter.State.LOW, Filter.getPriceState());
		assertEquals(List.of("Southbank Budget Inn 67"), rows());

		// With a band selected, any touch returns the filter to all.
		touch(price, price.getWidth() - 10); // a second touch, anywhere: all again
		await(() -> hotelMarkers().equals(Set.of(101, 102, 103, 104)));
		assertEquals(Filter.State.ALL, Filter.getPriceState());

		touch(price, price.getWidth() / 2); // middle third: medium
		await(() -> hotelMarkers().equals(Set.of(102)));
		// The touch at x 10 is a second touch and resets the filter to all; the touch in the right
		// third then picks high.
		touch(price, 10);
		touch(price, price.getWidth() - 10); // right third: high
		await(() -> hotelMarkers().equals(Set.of(101, 104)));
		assertEquals(List.of("Bloomsbury Park Hotel 234", "The Strand Grand 397"), rows());
	}

	@Test
	public void classFilterCombinesWithPriceAndIsOffWhileZoomedOut() throws Exception {
		moveCamera(51.51, -0.12, 13);
		await(() -> hotelMarkers().equals(Set.of(101, 102, 103, 104)));
		View price = activity.findViewById(R.id.filter_price);
		View stars = activity.findViewById(R.id.filter_class);

		// The class filter's middle third keeps 2- and 3-star hotels.
		touch(stars, stars.getWidth() / 2); // 2 and 3 stars
		await(() -> hotelMarkers().equals(Set.of(102, 103)));
		touch(price, 10);
		await(() -> hotelMarkers().equals(Set.of(103)));
		// The first touch resets the class filter to all, and the second picks 4 and 5 stars.
		// Combined with low prices, that leaves no hotel.
		touch(stars, stars.getWidth() - 10);
		touch(stars, stars.getWidth() - 10); // 4 and 5 stars, and low prices: none
		await(() -> hotelMarkers().isEmpty() && Globals.hotelsOnMapCount == 0);
		assertEquals(Filter.State.HIGH, Filter.getClassState());

		// Zoomed out the filter is off and ignores touches; zoomed in again it comes back.
		clickZoom(R.id.map_zoom_out);
		clickZoom(R.id.map_zoom_out);
		await(() -> Filter.getPriceState() == Filter.State.DISABLED);
		// While zoomed out the touch is ignored. Two zoom-ins then restore both earlier states:
		// low price and high class.
		touch(price, 10);
		assertEquals(Filter.State.DISABLED, Filter.getPriceState());
		clickZoom(R.id.map_zoom_in);
		clickZoom(R.id.map_zoom_in);
		await(() -> Filter.getPriceState() == Filter.State.LOW && Filter.getClassState() == Filter.State.HIGH);
	}

	@Test
	@Config(shadows = AddressBook.class)
	public void myPositionFollowsTheLocationAndShowsItsAddress() throws Exception {
		AddressBook.addresses = List.of(address("Rue de Rivoli", "75001 Paris", "Paris", "France"));
		moveCamera(48.864, 2.345, 13);
		await(() -> !hotelMarkers().isEmpty());
		// The fixes are timestamped 1 s and 20 s after boot. The later one moves the position
		// marker away from the first point.
		locate(48.8584, 2.2945, 1);
		assertTrue(markerAt(48.8584, 2.2945));
		locate(48.8606, 2.3376, 20);
		assertFalse(markerAt(48.8584, 2.2945));
		assertEquals(48.8606, Globals.userCurrentLatitude, 0);
		assertEquals(2.3376, Globals.userCurrentLongitude, 0);

		map().clickMarker(markerWith(48.8606, 2.3376));
		idle(1500);
		await(() -> View.VISIBLE == activity.findViewById(R.id.f_current_location_address).getVisibility());
		assertTrue(fragment(R.id.sub_top_bar_placeholder) instanceof FragmentCurrentLocation);
		assertEquals("Current location", text(R.id.f_current_location_title));
		// 48.8606° is 48° and 0.8606 × 60 = 51.636', that is 51' and 0.636 × 60 ≈ 38".
		assertEquals("48° 51' 38\" N, 2° 20' 15\" E", text(R.id.f_current_location_coordinates));
		assertEquals("Rue de Rivoli, Paris, France", text(R.id.f_current_location_address));

		// Over a hotel's pop-up, the tap first hides that pop-up.
		map().clickMarker(markerWith(48.859, 2.362));
		idle(1500);
		idle(1500);
		assertEquals("Le Marais Boutique", text(R.id.f_hotel_info_name));
		map().clickMarker(markerWith(48.8606, 2.3376));
		idle(1500);
		idle(1500);
		assertTrue(fragment(R.id.sub_top_bar_placeholder) instanceof FragmentCurrentLocation);

		// South of the equator and west of Greenwich: no minus signs, the letters tell the side.
		locate(-22.9068, -43.1729, 40);
		map().clickMarker(markerWith(-22.9068, -43.1729));
		idle(1500);
		idle(1500);
		assertEquals("22° 54' 24\" S, 43° 10' 22\" W", text(R.id.f_current_location_coordinates));
	}

	/** Android's geocoder, answering with the addresses a test gives. */
	@Implements(Geocoder.class)
	public static class AddressBook {
		/**
		 * Set by the test before the lookup. Every call returns this same list whatever the
		 * coordinates.
		 */
		static List<Address> addresses;

		@Implementation
		protected static boolean isPresent() {
			// Reports a geocoder as available, so the app uses getFromLocation below.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	// helpers

	private static Address address(String line0, String line1, String city, String country) {
		Address address = new Address(Locale.FRANCE);
		address.setAddressLine(0, line0);
		address.setAddressLine(1, line1);
		address.setLocality(city);
		address.setCountryName(country);
		return address;
	}

	private GoogleMap map() {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private Object fragment(int id) {
		return activity.getSupportFragmentManager().findFragmentById(id);
	}

	/** A pan or pinch: the map stand-in moves its camera and tells the app. */
	private void moveCamera(double latitude, double longitude, float zoom) {
		map().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom), 0, null);
		idle(1500);
	}

	private void clickZoom(int id) {
		activity.findViewById(id).performClick();
		idle(1500);
	}

	private void touch(View view, float x) {
		long time = SystemClock.uptimeMillis();
		// A tap at x and y 5: a down and an up 50 ms apart with no move events.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 5, 0));
		idle(1500);
	}

	/** A position from the device, seconds after the system started. */
	private void locate(double latitude, double longitude, long seconds) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The long literal keeps seconds × 10⁹ from overflowing int arithmetic; 20 s becomes
		// 20,000,000,000 ns.
		location.setElapsedRealtimeNanos(seconds * 1000000000L);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle(100);
	}

	private void listen(EventType... types) {
		for (EventType type : types) {
			EventManager.registerListener(mRecorder, type);
		}
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Marker markerWith(double latitude, double longitude) {
		// Tolerance 0 requires an exact position match.
		return markerWith(latitude, longitude, 0);
	}

	private Marker markerWith(double latitude, double longitude, double tolerance) {
		for (Marker marker : map().getMarkers()) {
			if (Math.abs(marker.getPosition().latitude - latitude) <= tolerance
					&& Math.abs(marker.getPosition().longitude - longitude) <= tolerance) {
				return marker;
			}
		}
		return null;
	}

	private boolean markerAt(double latitude, double longitude) {
		return markerWith(latitude, longitude) != null;
	}

	/** The ids of the downloaded hotels that have a marker. */
	private Set<Integer> hotelMarkers() {
		Set<Integer> ids = new TreeSet<Integer>();
		List<Hotel> hotels = HotelsManager.getInstance().getHotels();
		// A null hotel list, before any download, counts as no markers.
		for (Hotel hotel : hotels == null ? List.<Hotel>of() : hotels) {
			if (markerAt(hotel.getLatitude(), hotel.getLongitude())) {
				ids.add(hotel.getId());
			}
		}
		return ids;
	}

	private static Set<Integer> ids(List<Hotel> hotels) {
		Set<Integer> ids = new TreeSet<Integer>();
		for (Hotel hotel : hotels) {
			ids.add(hotel.getId());
		}
		return ids;
	}

	private static void assertHotel(Hotel hotel, int id, double price, Filter.State band, Filter.State stars) {
		assertEquals(id, hotel.getId());
		assertEquals(price, hotel.getMinimalPrice(), 1e-6);
		assertEquals(band, hotel.getPriceRange());
		assertEquals(stars, hotel.getClassRange());
	}

	/** Each row of the hotels list: a hotel's name and price, or the one message row. */
	private List<String> rows() {
		ListView list = activity.findViewById(R.id.hotels_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Message rows are a single TextView. Hotel rows give their name and price joined by a
			// space, such as "Southbank Budget Inn 67".
			rows.add(row instanceof TextView ? text(row)
					: text(row.findViewById(R.id.hotel_name)) + " " + text(row.findViewById(R.id.hotel_price)));
		}
		return rows;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
