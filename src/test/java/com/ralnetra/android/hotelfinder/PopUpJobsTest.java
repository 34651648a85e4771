/*
 * Robolectric tests that drive the running app through its map. Each test moves the camera, taps a
 * marker found by its coordinates and checks the pop-up fragment in the sub-top-bar placeholder.
 * It then follows the fragments opened from that pop-up's list rows: offer, room, facilities,
 * gallery and community info. Lists are read through rows(), which turns each adapter row into a
 * "Kind:text|text" string, so expected rows are compared as strings. Expected prices are rebuilt
 * with the app's own conversion and formatting for whatever currency UserPreferences holds, so the
 * assertions hold for any user currency.
 */
package com.ralnetra.android.hotelfinder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ralnetra.android.hotelfinder.currencies.Currencies;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.util.StringUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 9, 10, 14-17: the hotel and place pop-ups, a provider's offer, rooms, facilities, photos, community info, directions. */
public class PopUpJobsTest extends RunningApp {

	// Positions from stubs/server/data.json.
	private static final double[] STRAND = {51.5098, -0.1206};
	/**
	 * Each pair is latitude then longitude; marker() matches them against marker positions to
	 * within 1e-6 degrees.
	 */
	private static final double[] COVENT_GARDEN = {51.5129, -0.1243};
	private static final double[] LONDON = {51.5074, -0.1278};
	private static final double[] LONDON_EYE = {51.5033, -0.1195};
	private static final double[] KINGS_CROSS = {51.5308, -0.1238};

	@Test
	public void hotelMarkerOpensHotelPopUp() throws Exception {
		// openHotel returns only once the community row is in, so the indices below are fixed: 0
		// is rate and review, 1 is community info, and providers start at 2.
		View info = openHotel(STRAND);
		// While a pop-up is open, the top bar is the variant with a back button.
		assertTrue(fragment(R.id.top_bar) instanceof FragmentTopBarBack);
		// assertHeader resolves the two colour resources and compares them with the container's
		// background colour and the name's text colour.
		assertHeader(info, "The Strand Grand", "5", "550 m", R.color.red, R.color.white);
		ListView list = (ListView) info.findViewById(R.id.f_hotel_info_providers_community_list);
		List<String> rows = rows(list);
		assertEquals("HotelInfoRateAndReview:Rate & review|\"Lovely stay, great breakfast.\"", rows.get(0));
		assertEquals("HotelInfoCommunityInfo:Community info", rows.get(1));
		// Three providers fill positions 2 to 4. Each expected row is built from the offer's price
		// and currency in the server data, converted the way the app converts it.
		assertEquals(Arrays.asList(providerRow(320, "GBP"), providerRow(365, "EUR"), providerRow(410, "USD")), rows.subList(2, 5));
		for (int i = 2; i < 5; i++) {
			// Every provider row must have its logo drawable loaded, not just its text.
			assertNotNull(((ImageView) row(list, i).findViewById(R.id.f_hotel_info_item_provider_logo)).getDrawable());
		}

		// Another hotel's marker while the pop-up is open: the pop-up goes and comes back with it.
		tapMarker(COVENT_GARDEN);
		// The view is fetched from the placeholder again instead of reusing info, since the second
		// tap puts a different view there, as assertNotSame checks.
		View other = awaitCommunityRow(fragment(R.id.sub_top_bar_placeholder).getView());
		assertNotSame(info, other);
		assertHeader(other, "Covent Garden Rooms", "3", "650 m", R.color.blue, R.color.white);
		List<String> otherRows = rows((ListView) other.findViewById(R.id.f_hotel_info_providers_community_list));
		// This hotel has two providers, at positions 2 and 3.
		assertEquals(Arrays.asList(providerRow(118, "GBP"), providerRow(149, "USD")), otherRows.subList(2, 4));
	}

	@Test
	public void placeMarkersAndTopBarCityOpenPlacePopUp() throws Exception {
		// Zoom 15 is enough for the station's marker, while the landmark below needs more than
		// 17.25.
		View transport = openPlace(KINGS_CROSS, 15);
		assertEquals("King's Cross St Pancras", text(transport, R.id.f_place_info_name));
		// This place's rating is hidden, unlike the landmark's below.
		assertEquals(View.GONE, transport.findViewById(R.id.f_place_info_rating).getVisibility());
		ListView list = (ListView) transport.findViewById(R.id.f_place_info_additions);
		// The additions arrive asynchronously; waiting for both rows and then idling lets their
		// views lay out before rows() reads their texts.
		await(() -> list.getAdapter().getCount() == 2);
		idle(1500);
		assertEquals(Arrays.asList("RateAndReview:Rate & review|\"Underground station under two main-line stations.\"",
				"Community:Community info"), rows(list));

		// A landmark shows from zoom 17.25; the city's marker, tapped with its pop-up open, replaces it.
		View layer = openPlace(LONDON_EYE, 17.5f);
		assertEquals("London Eye", text(layer, R.id.f_place_info_name));
		assertEquals(View.VISIBLE, layer.findViewById(R.id.f_place_info_rating).getVisibility());
		// Tapping the city's marker while the landmark pop-up is open replaces that pop-up with
		// the city's.
		tapMarker(LONDON);
		assertEquals("London", text(fragment(R.id.sub_top_bar_placeholder).getView(), R.id.f_place_info_name));
		// A single back press removes the city pop-up entirely, leaving the placeholder without a
		// fragment.
		activity.onBackPressed();
		idle(1500);
		assertNull(fragment(R.id.sub_top_bar_placeholder));

		// The city name in the top bar moves the map to the city and opens it.
		TextView city = (TextView) activity.findViewById(R.id.f_top_bar_normal_location);
		assertEquals("London", city.getText().toString());
		// Clicking the city name both moves the camera and opens the city's pop-up.
		city.performClick();
		idle(3000);
		assertEquals("London", text(fragment(R.id.sub_top_bar_placeholder).getView(), R.id.f_place_info_name));
		// The camera must end at exactly zoom 13, with the city's latitude to within 1e-6.
		assertEquals(13f, map().getCameraPosition().zoom, 0f);
		assertEquals(LONDON[0], map().getCameraPosition().target.latitude, 1e-6);
	}

	@Test
	public void providerRowOpensOfferAndBookNowStartsBrowser() throws Exception {
		// Row 2 is the first provider, the offer priced at 320 GBP.
		ListView list = (ListView) openHotel(STRAND).findViewById(R.id.f_hotel_info_providers_community_list);
		ListView details = openOffer(list, 2);
		// While an offer is open, the top bar switches to the details variant.
		assertTrue(fragment(R.id.top_bar) instanceof FragmentTopBarDetails);
		List<String> rows = rows(details);
		String reminder = "ConvertedPriceReminder:* Prices converted from GBP";
		// Rows 0 to 3 are fixed. Room prices come as a range, 320 to 448 GBP for the double room,
		// both ends converted by roomPrices.
		assertEquals(Arrays.asList("ImageSlideShow:", "TotalRooms:180 rooms", "RoomDetails:Double room|" + roomPrices(320, 448, "GBP"),
				"RoomDetails:Suite|" + roomPrices(800, 1120, "GBP")), rows.subList(0, 4));
		// The reminder row is present exactly when the user's currency is not GBP; with GBP it is
		// absent and the prices carry no "*".
		assertEquals(!"GBP".equals(UserPreferences.getCurrency()), rows.contains(reminder));
		assertTrue(rows.contains("Location:12 Strand, London WC2|550 m|to city center"));
		// startsWith, because the row's texts go on after the hotel description.
		assertTrue(rows.get(rows.size() - 1).startsWith("HotelInformation:Check-in|14:00|Check-out|11:00|"
				+ "Cards accepted for reservation|Cards accepted for payment|Hotel information|The Strand Grand|A grand hotel"));
		View information = row(details, rows.size() - 1);
		// The two card groups are counted by child views, one per accepted card.
		assertEquals(3, ((ViewGroup) information.findViewById(R.id.hotel_details_reservation_cards)).getChildCount());
		assertEquals(3, ((ViewGroup) information.findViewById(R.id.hotel_details_payment_cards)).getChildCount());
		// Book now starts an ACTION_VIEW intent for this provider's booking page, with the hotel's
		// id in the query.
		assertEquals("https://www.bookit.example/book?hotel=101", bookNow().getDataString());

		// Another provider: its prices are in US dollars; one of its cards books, three pay.
		topBarBack();
		// The back button in the details top bar removes the offer fragment and restores the
		// pop-up's top bar.
		assertNull(fragment(R.id.f_hotel_info_provider_hotel_details));
		assertTrue(fragment(R.id.top_bar) instanceof FragmentTopBarBack);
		// Without this pause, the next tap would come within 1500 ms of real time after the last
		// one and be ignored.
		waitTapGap();
		// Position 4 is the third provider, whose offer is in USD.
		details = openOffer(list, 4);
		rows = rows(details);
		// Row 2 is the first room row: 410 to 574 USD, converted to the user's currency.
		assertEquals("RoomDetails:Double room|" + roomPrices(410, 574, "USD"), rows.get(2));
		assertEquals(!"USD".equals(UserPreferences.getCurrency()), rows.contains("ConvertedPriceReminder:* Prices converted from USD"));
		information = row(details, rows.size() - 1);
		assertEquals(1, ((ViewGroup) information.findViewById(R.id.hotel_details_reservation_cards)).getChildCount());
		assertEquals(3, ((ViewGroup) information.findViewById(R.id.hotel_details_payment_cards)).getChildCount());
		assertEquals("https://www.roomdeal.example/book?hotel=101", bookNow().getDataString());
	}

	@Test
	public void offerOpenedBeforeItsDetailsArriveShowsLoadingUntilThey() throws Exception {
		// The camera is moved and the marker looked up before the server is held. Only the tap and
		// the requests it starts run while the server stalls.
		map().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(COVENT_GARDEN[0], COVENT_GARDEN[1]), 15), 0, null);
		idle(1500);
		Marker marker = marker(COVENT_GARDEN);
		ListView details;
		// The server answers nothing while the test holds it: the pop-up's requests wait.
		synchronized (server) {
			map().clickMarker(marker);
			idle(3000);
			ListView list = (ListView) fragment(R.id.sub_top_bar_placeholder).getView().findViewById(R.id.f_hotel_info_providers_community_list);
			// With the community info unanswered, the provider sits at row 1, not at row 2 as it
			// does once that row is in.
			assertEquals(providerRow(118, "GBP"), rows(list).get(1));
			clickRow(list, 1);
			details = (ListView) fragment(R.id.f_hotel_info_provider_hotel_details).getView().findViewById(R.id.f_hotel_details_list);
			// Before the details arrive, the list holds a single Loading row showing the app's
			// loading string.
			assertEquals(Arrays.asList("Loading:" + activity.getString(R.string.loading)), rows(details));
			// Book now tapped with no details yet must start no activity at all.
			fragment(R.id.f_hotel_info_provider_hotel_details).getView().findViewById(R.id.f_hotel_details_book).performClick();
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		ListView offer = details;
		// Once the lock is released, the server answers and the list grows past its Loading row.
		await(() -> offer.getAdapter().getCount() > 1);
		idle(1500);
		assertEquals("TotalRooms:40 rooms", rows(offer).get(1));
		// Book now now works and opens this hotel's page with the first provider.
		assertEquals("https://www.bookit.example/book?hotel=102", bookNow().getDataString());
	}

	@Test
	public void roomFacilitiesAndGalleryOpenAndGoBack() throws Exception {
		ListView list = (ListView) openHotel(STRAND).findViewById(R.id.f_hotel_info_providers_community_list);
		ListView details = openOffer(list, 2);

		// Row 3 is the suite's room row (rows 0 to 3 are as checked in
		// providerRowOpensOfferAndBookNowStartsBrowser).
		clickRow(details, 3);
		ListView room = listIn(R.id.f_hotel_details_room_placeholder);
		await(() -> room.getAdapter().getCount() == 4); // the slide show comes with the room's first photo
		idle(1500);
		// The room view repeats the suite's price range, then shows its photos, facilities and
		// description.
		assertEquals(Arrays.asList("RoomDetails:Suite|" + roomPrices(800, 1120, "GBP"), "ImageSlideShow:", "Facilities:",
				"RoomInformation:Room information|Bedroom and a separate living room"), rows(room));
		topBarBack();
		// assertClosed checks both that the fragment is gone and that its placeholder is GONE.
		assertClosed(R.id.f_hotel_details_room_placeholder);

		waitTapGap();
		// Found by its row text rather than a position, so it holds whether or not the currency
		// reminder row is present.
		clickRow(details, rows(details).indexOf("Facilities:"));
		assertEquals(Arrays.asList("HotelFacility:Parking", "HotelFacility:Restaurant", "HotelFacility:Bar", "HotelFacility:Fitness centre",
				"HotelFacility:Spa", "HotelFacility:Free WiFi", "HotelFacility:Air conditioning"),
				rows(listIn(R.id.f_hotel_details_facilities_placeholder)));
		topBarBack();
		assertClosed(R.id.f_hotel_details_facilities_placeholder);

		waitTapGap();
		// Row 0 is the offer's slide show; tapping it opens the full photo gallery.
		clickRow(details, 0);
		ListView gallery = listIn(R.id.image_gallery_placeholder);
		// Both photos must have drawables, not just rows, before the gallery is closed.
		await(() -> gallery.getAdapter().getCount() == 2 && photo(gallery, 0) != null && photo(gallery, 1) != null);
		// Back closes only the gallery; the offer fragment beneath it stays, as the last assertion
		// checks.
		activity.onBackPressed();
		idle(1500);
		assertClosed(R.id.image_gallery_placeholder);
		assertNotNull(fragment(R.id.f_hotel_info_provider_hotel_details));
	}

	@Test
	public void communityInfoShowsReviewsPhotosAndContactLinks() throws Exception {
		// openCommunity taps row 1 of the hotel pop-up, the community info row.
		ListView community = openCommunity(STRAND);
		assertTrue(fragment(R.id.top_bar) instanceof FragmentTopBarDetails);
		List<String> rows = rows(community);
		assertEquals(Arrays.asList("ImageSlideShow:", "RateAndReview:Rate & review"), rows.subList(0, 2));
		// Each review row begins with its quoted text and author; startsWith leaves the rest of
		// the author line unchecked.
		assertTrue(rows.get(2).startsWith("CommunityReview:\"Lovely stay, great breakfast.\"|mia, "));
		assertTrue(rows.get(3).startsWith("CommunityReview:\"Pricey but worth it.\"|raj, "));
		// The contact row is located by its full text, which also checks the address, phone, mail
		// and web texts.
		View contact = row(community, rows.indexOf("CommunityContactInformation:12 Strand, London WC2|+44 20 0000 0101|"
				+ "stay@strandgrand.example|https://www.strandgrand.example"));
		// The phone link starts an intent with a tel: URI built from the number as shown.
		assertEquals("tel:+44 20 0000 0101", clickForIntent(contact, R.id.phone).getDataString());
		assertEquals("https://www.strandgrand.example", clickForIntent(contact, R.id.website).getDataString());
		// The mail link starts a chooser with a title that wraps an ACTION_SEND intent carrying
		// the address.
		Intent chooser = clickForIntent(contact, R.id.mail);
		assertEquals("Send e-mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"stay@strandgrand.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The first back press closes the community info and the second closes the hotel pop-up,
		// so the next openCommunity starts from the map.
		activity.onBackPressed();
		idle(1500);
		assertNull(fragment(R.id.community_info_placeholder));
		activity.onBackPressed();
		idle(1500);

		// A hotel with no web site: its link is hidden, the others stay.
		contact = row(community = openCommunity(COVENT_GARDEN), rows(community).indexOf(
				"CommunityContactInformation:5 Long Acre, London WC2|+44 20 0000 0102|hello@cgrooms.example"));
		// The hidden website view drops out of the row's text, since rows() skips views that are
		// not VISIBLE.
		assertEquals(View.GONE, contact.findViewById(R.id.website).getVisibility());
		assertEquals("tel:+44 20 0000 0102", clickForIntent(contact, R.id.phone).getDataString());
	}

	@Test
	public void drivingDirectionsStartMapsWithTheDestination() throws Exception {
		// Position 3 is the second provider. Driving directions do not depend on the provider
		// chosen.
		ListView details = openOffer((ListView) openHotel(STRAND).findViewById(R.id.f_hotel_info_providers_community_list), 3);
		clickRow(details, rows(details).indexOf("DrivingDirections:Driving directions"));
		// The destination is the hotel's coordinates, with the comma URL-encoded as %2C.
		assertEquals("http://maps.google.com/maps?daddr=51.5098%2C-0.1206", shadowOf(activity).getNextStartedActivity().getDataString());
		// topBarBack closes the offer, then back closes the pop-up so the station can be opened.
		topBarBack();
		activity.onBackPressed();
		idle(1500);

		// From a place's community info, which has no contact row (no contact data, no distance).
		ListView place = (ListView) openPlace(KINGS_CROSS, 15).findViewById(R.id.f_place_info_additions);
		await(() -> place.getAdapter().getCount() == 2);
		idle(1500);
		// On a place pop-up, row 1 is the Community row.
		clickRow(place, 1);
		ListView community = community();
		List<String> rows = rows(community);
		// The whole list is joined into one string so that no row of any position may be a contact
		// row.
		assertFalse(rows.toString().contains("CommunityContactInformation"));
		clickRow(community, rows.indexOf("DrivingDirections:Driving directions"));
		Intent maps = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// The place's destination is the station's own coordinates.
		assertEquals("http://maps.google.com/maps?daddr=51.5308%2C-0.1238", maps.getDataString());
	}

	// ---------------------------------------------------------------------------------------------

	private GoogleMap map() {
		// The map is always read from the fragment in the map container, never cached.
		return ((SupportMapFragment) fragment(R.id.map)).getMap();
	}

	private Fragment fragment(int id) {
		return activity.getSupportFragmentManager().findFragmentById(id);
	}

	/** Moves the map to the position at the zoom, then taps the marker there once it shows. */
	private View openPlace(double[] at, float zoom) throws Exception {
		// A duration of 0 moves the camera without animation, and idle then lets markers for the
		// new view load.
		map().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(at[0], at[1]), zoom), 0, null);
		idle(1500);
		tapMarker(at);
		// The placeholder is shown only after the tap, which makes a missing pop-up fail here
		// rather than on a null view.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sub_top_bar_placeholder).getVisibility());
		return fragment(R.id.sub_top_bar_placeholder).getView();
	}

	private View openHotel(double[] at) throws Exception {
		// Zoom 15 is used for every hotel opened this way.
		return awaitCommunityRow(openPlace(at, 15));
	}

	/** Waits for the hotel pop-up's community info, which puts its row in after "Rate and review". */
	private static View awaitCommunityRow(View info) throws Exception {
		ListView list = (ListView) info.findViewById(R.id.f_hotel_info_providers_community_list);
		// More than two rows and a community row at position 1: until then the first provider sits
		// at row 1.
		await(() -> list.getAdapter().getCount() > 2 && list.getAdapter().getItem(1).getClass().getSimpleName().equals("HotelInfoCommunityInfo"));
		idle(1500);
		return info;
	}

	private void tapMarker(double[] at) throws Exception {
		// The 3000 ms idle gives the pop-up time to fetch and show its content.
		map().clickMarker(marker(at));
		idle(3000);
	}

	private Marker marker(double[] at) throws Exception {
		// A one-element array, so the lambda passed to await can hand back the marker it finds.
		Marker[] marker = new Marker[1];
		await(() -> {
			for (Marker m : map().getMarkers()) {
				// A tolerance of 1e-6 degrees is used because the constants are rounded
				// coordinates; if several markers match, the last one wins.
				if (Math.abs(m.getPosition().latitude - at[0]) < 1e-6 && Math.abs(m.getPosition().longitude - at[1]) < 1e-6) {
					marker[0] = m;
				}
			}
			return marker[0] != null;
		});
		return marker[0];
	}

	/** Taps a provider row once the provider details (an AsyncTask) are in; returns the offer's list. */
	private ListView openOffer(ListView hotelInfo, int position) throws Exception {
		awaitAsyncTasks();
		clickRow(hotelInfo, position);
		// The offer is shown in its own container, which must be visible after the tap.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.f_hotel_info_provider_hotel_details).getVisibility());
		ListView details = (ListView) fragment(R.id.f_hotel_info_provider_hotel_details).getView().findViewById(R.id.f_hotel_details_list);
		// More than one row means the details replaced the single Loading row.
		await(() -> details.getAdapter().getCount() > 1);
		idle(1500);
		return details;
	}

	private ListView openCommunity(double[] hotel) throws Exception {
		// Row 1 of the hotel pop-up is community info once openHotel has waited for it.
		clickRow((ListView) openHotel(hotel).findViewById(R.id.f_hotel_info_providers_community_list), 1);
		ListView community = community();
		// More than one row means more than a placeholder: the community data are in.
		await(() -> community.getAdapter().getCount() > 1);
		idle(1500);
		return community;
	}

	private ListView community() {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.community_info_placeholder).getVisibility());
		return (ListView) fragment(R.id.community_info_placeholder).getView().findViewById(R.id.f_community_info_details);
	}

	/** The app's lists ignore a row tap within 1500 ms (real time) of the last one taken. */
	private static void waitTapGap() throws InterruptedException {
		// 1600 ms leaves a 100 ms margin over the 1500 ms window.
		Thread.sleep(1600);
	}

	private Intent bookNow() {
		fragment(R.id.f_hotel_info_provider_hotel_details).getView().findViewById(R.id.f_hotel_details_book).performClick();
		// The started intent is taken from the shadow activity, so a missing start shows up as a
		// null intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent;
	}

	private Intent clickForIntent(View row, int id) {
		row.findViewById(id).performClick();
		// Returns null if the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void topBarBack() {
		activity.findViewById(R.id.f_top_bar_details_back).performClick();
		// The back button exists only in the details variant of the top bar.
		idle(1500);
	}

	private void assertClosed(int placeholder) {
		assertNull(fragment(placeholder));
		// The placeholder must be hidden as well as empty.
		assertEquals(View.GONE, activity.findViewById(placeholder).getVisibility());
	}

	private ListView listIn(int placeholder) {
		assertEquals(View.VISIBLE, activity.findViewById(placeholder).getVisibility());
		View view = fragment(placeholder).getView();
		// A placeholder's view is either the ListView itself or a group whose first child is that
		// list.
		return (ListView) (view instanceof ListView ? view : ((ViewGroup) view).getChildAt(0));
	}

	private void assertHeader(View info, String name, String stars, String distance, int background, int textColour) {
		assertEquals(name, text(info, R.id.f_hotel_info_name));
		assertEquals(stars, text(info, R.id.f_hotel_info_stars));
		assertEquals(distance, text(info, R.id.f_hotel_info_distance_to_center));
		assertEquals(View.VISIBLE, info.findViewById(R.id.f_hotel_info_rating_icon).getVisibility());
		// The rating must show with exactly two decimals, e.g. 8.00.
		assertTrue(text(info, R.id.f_hotel_info_rating).matches("\\d+\\.\\d\\d"));
		int colour = activity.getResources().getColor(background);
		assertEquals(colour, ((ColorDrawable) info.findViewById(R.id.f_hotel_info_container).getBackground()).getColor());
		assertEquals(activity.getResources().getColor(textColour), ((TextView) info.findViewById(R.id.f_hotel_info_name)).getCurrentTextColor());
	}

	/** A provider row for an offer in the server's data: the price in the user's currency. */
	private static String providerRow(double price, String currency) {
		String user = UserPreferences.getCurrency();
		// For a 320 GBP offer with GBP as the user's currency, this gives "ProviderItem:GBP "
		// followed by 320 formatted as the app formats prices, then "|from".
		return "ProviderItem:" + user + " " + StringUtils.formatHotelPrice(Currencies.convert(user, currency, price)) + "|from";
	}

	private static String roomPrices(double min, double max, String currency) {
		String user = UserPreferences.getCurrency();
		// The "*" marks each end of the range when the price was converted; e.g. user currency EUR
		// and offer in GBP gives "EUR a* - b*".
		String mark = user.equals(currency) ? "" : "*";
		return user + " " + StringUtils.formatHotelPrice(Currencies.convert(user, currency, min)) + mark + " - "
				+ StringUtils.formatHotelPrice(Currencies.convert(user, currency, max)) + mark;
	}

	private static Object photo(ListView gallery, int position) {
		// Null until the gallery row's photo has loaded.
		return ((ImageView) row(gallery, position).findViewById(R.id.hotel_details_images_item_image)).getDrawable();
	}

	private static View row(ListView list, int position) {
		// Off-screen rows have no child view, so the list is scrolled to them first and given time
		// to lay out.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			idle(100);
		}
		// Children are indexed from the first visible row: with row 3 first visible, position 5 is
		// child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void clickRow(ListView list, int position) {
		// The id comes from the adapter so the list's click listener sees the same arguments as
		// for a real tap.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle(3000);
	}

	/** Each row as "Kind:text|text", the visible texts in layout order. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<>();
			texts(row(list, i), texts);
			// The kind is the simple class name of the adapter item, e.g. ProviderItem.
			rows.add(list.getAdapter().getItem(i).getClass().getSimpleName() + ":" + String.join("|", texts));
		}
		return rows;
	}

	private static void texts(View view, List<String> texts) {
		// Hidden or GONE views, and everything under them, add no text.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so a blank label adds no empty segment between the "|"
		// separators.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		// Children are visited in order, so texts appear in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
