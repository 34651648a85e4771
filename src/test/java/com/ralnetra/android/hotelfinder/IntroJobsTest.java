/*
 * Robolectric tests of the intro screen: the promotions download and carousel, the promotion web
 * page and the calls its script makes into the app, "Look around you" and the show-map tile. Each
 * test drives the activity inherited from RunningApp with synthetic touches, clicks, back presses
 * and camera moves. It then reads the result back from the fragments in the placeholders, the map
 * camera, the web view and PromotionsManager. The helpers share one convention: texts and listRows
 * flatten views into "|"-separated strings, and assertOpened and the list checks match against
 * those strings. callPage reaches the registered JavaScript interface by reflection, as the page's
 * script would.
 */
package com.ralnetra.android.hotelfinder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.ralnetra.android.hotelfinder.detailscomponents.MelonImageManager;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.events.IEventListener;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.map.hotels.HotelsManager;
import com.ralnetra.android.hotelfinder.map.locations.LocationsManager;
import com.ralnetra.android.hotelfinder.promotions.Promotions;
import com.ralnetra.android.hotelfinder.promotions.PromotionsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Issue 8: the intro, its promotions, "Look around you" and "Continue looking in". */
public class IntroJobsTest extends RunningApp {

	/**
	 * Matches a script call such as AndroidHandler.loadHotel('101_51.5_-0.1'). Group 1 is the
	 * method name and group 2 is the argument without its quotes, so an argument containing a
	 * quote is not matched.
	 */
	private static final Pattern PAGE_CALL = Pattern.compile("AndroidHandler\\.(\\w+)\\('([^']*)'\\)");
	/**
	 * The first paragraph's text, which the promotion test expects to be the name of the hotel or
	 * place that the page's call opens.
	 */
	private static final Pattern PAGE_TARGET = Pattern.compile("<p>([^<]*)</p>");

	/** Job 37: a pan far away downloads the promotions nearest the new centre, with their images. */
	@Test
	public void promotionsDownloadNearTheMapCentre() throws Exception {
		// A one-element array, because the listener lambda can only capture effectively final
		// variables but must still increment the count.
		final int[] endsOnMainThread = new int[1];
		// Counts only the end events delivered on the main looper; an event on any other thread
		// adds 0.
		IEventListener counter = (type, data) -> endsOnMainThread[0] += Looper.myLooper() == Looper.getMainLooper() ? 1 : 0;
		EventManager.registerListener(counter, EventType.PROMOTIONS_DOWNLOAD_END);
		try {
			// One of the two pans is more than 200 km from the last download, whatever ran before.
			panTo(41.8902, 12.4922, 13);
			// The expected order follows distance from the camera centre: near Rome the Roman
			// promotion comes first, and after the pan to London the London Eye does.
			await(() -> descriptions().equals(List.of("A Roman holiday", "Paris in spring", "The London Eye at sunset")));
			panTo(51.5033, -0.1195, 13);
			await(() -> descriptions().equals(List.of("The London Eye at sunset", "Five stars on the Strand", "Paris in spring")));
			// At least one download end must have reached the listeners on the main thread.
			await(() -> endsOnMainThread[0] > 0);
		} finally {
			// Removed in finally so that a failed await does not leave the counter registered for
			// later tests.
			EventManager.removeListener(counter, EventType.PROMOTIONS_DOWNLOAD_END);
		}
		MelonImageManager images = (MelonImageManager) PromotionsManager.getImageManager();
		for (int i = 0; i < 3; i++) {
			// For each of the first three promotions, the image URL points at the test server's
			// /images/ path, and the image manager's memory holds an entry at that index.
			assertTrue(PromotionsManager.getPromotions().get(i).getImageUrl().startsWith(server.getBaseUrl() + "/images/"));
			assertNotNull(images.memoryGet(i));
		}
	}

	/** Job 7: bullets, the switch every 5 s, swipes both ways; short or slow drags change nothing. */
	@Test
	public void carouselSwitchesEveryFiveSecondsAndOnSwipes() throws Exception {
		View carousel = activity.findViewById(R.id.f_intro_promotions);
		ViewGroup bullets = activity.findViewById(R.id.f_intro_promotions_bullets);
		// Waits for three bullets and for the selected bullet to match the shown promotion, so the
		// timing below starts from a settled carousel.
		await(() -> bullets.getChildCount() == 3 && shownIndex() == selectedBullet(bullets));
		int first = shownIndex();
		// The automatic switch advances by one and wraps, for example from index 2 to 0.
		await(() -> shownIndex() == (first + 1) % 3);
		assertEquals((first + 1) % 3, selectedBullet(bullets));

		// A 300 px leftward swipe over 100 ms shows the next promotion; the index is first + 2
		// because the timer has already advanced it once.
		drag(carousel, 400, 100, 100);
		assertEquals((first + 2) % 3, shownIndex());
		assertEquals((first + 2) % 3, selectedBullet(bullets));
		// Each rightward swipe steps back by one, so three of them wrap around the three
		// promotions to the same index.
		drag(carousel, 100, 400, 100);
		drag(carousel, 100, 400, 100);
		drag(carousel, 100, 400, 100);
		assertEquals((first + 2) % 3, shownIndex());
		// One more leftward swipe gives (first + 3) % 3, which is first again.
		drag(carousel, 400, 100, 100);
		assertEquals(first, shownIndex());
		assertEquals(first, selectedBullet(bullets));

		// A 60 px drag over 40 ms is too short and a 300 px drag over 2.5 s is too slow; neither
		// may move the carousel.
		drag(carousel, 100, 160, 40);
		drag(carousel, 100, 300, 2500);
		assertEquals(first, shownIndex());
	}

	/**
	 * Job 8: a tap opens the served page; back steps through its history; the page's calls open
	 * its hotel or place (or just move the map), and back returns to the page, then to the intro.
	 */
	@Test
	public void promotionOpensItsHotelOrPlaceAndBackReturnsToIntro() throws Exception {
		// The description opened by the previous iteration; it is null on the first pass, so no
		// swipe happens before it.
		String opened = null;
		for (int i = 0; i < 2; i++) {
			// Swipes until a different promotion shows, so the two iterations open two different
			// pages.
			while (shown().equals(opened)) {
				drag(activity.findViewById(R.id.f_intro_promotions), 400, 100, 100);
			}
			opened = shown();
			String page = openShownPromotion();
			String url = webView().getUrl();
			assertTrue(page.contains(opened));
			// Gives the shadow web view a two-entry history, the page and a second URL with "9"
			// put after "id=" (id=3 becomes id=93). Back must then return to the page and keep the
			// web container open instead of leaving it.
			shadowOf(webView()).pushEntryToHistory(url);
			shadowOf(webView()).pushEntryToHistory(url.replace("id=", "id=9"));
			activity.onBackPressed();
			idle(1500);
			assertEquals(url, webView().getUrl());
			assertEquals(View.VISIBLE, webContainer().getVisibility());

			Matcher call = PAGE_CALL.matcher(page);
			Matcher target = PAGE_TARGET.matcher(page);
			assertTrue(page, call.find() && target.find());
			// The argument is id_latitude_longitude, so parts[1] is the latitude the map must
			// centre on; hotels open at zoom 17 and places at 17.5.
			String[] parts = call.group(2).split("_");
			callPage(call.group(1), call.group(2));
			assertOpened(target.group(1), Double.parseDouble(parts[1]), call.group(1).equals("loadHotel") ? 17f : 17.5f);

			backToPromotion();
			// Page calls made within 1 s of the previous call are ignored, so the test waits 1.1 s
			// before the next one.
			Thread.sleep(1100);
			// goToCoordinates only moves the map: no pop-up fills the sub-top-bar placeholder, and
			// the page is hidden.
			callPage("goToCoordinates", "48.8584_2.2945");
			idle(1500);
			assertNull(frag(R.id.sub_top_bar_placeholder));
			assertEquals(17.5f, map().getCameraPosition().zoom, 0.01f);
			assertEquals(48.8584, map().getCameraPosition().target.latitude, 1e-4);
			assertEquals(View.GONE, webContainer().getVisibility());

			backToPromotion();
			// The top bar's back button closes the page entirely: the web view is reset to
			// about:blank and the normal top bar and the intro return.
			activity.findViewById(R.id.f_top_bar_back_back).performClick();
			idle(1500);
			assertEquals(View.GONE, webContainer().getVisibility());
			assertEquals("about:blank", webView().getUrl());
			assertTrue(frag(R.id.top_bar) instanceof FragmentTopBarNormal);
			assertTrue(frag(R.id.sub_top_bar_placeholder) instanceof FragmentIntro);
			// Keeps the next iteration's first call out of the 1 s window.
			Thread.sleep(1100);
		}
	}

	/**
	 * Job 8, a hotel or place not loaded yet: the map moves there and its pop-up opens after the
	 * download (HOTELS_DOWNLOAD_END, LOCATIONS_UPDATE); the hotel's provider rows get their details.
	 */
	@Test
	public void promotionOfFarHotelOrPlaceOpensItAfterTheDownload() throws Exception {
		// The place and the hotel are in two cities other than the one on the map.
		boolean inRome = map().getCameraPosition().target.latitude < 45;
		// The place and hotel are chosen from cities the camera is not in. From Rome it loads the
		// London Eye and Le Marais; from Paris the Colosseum and the Strand; from London the
		// Colosseum and Le Marais.
		boolean inParis = Math.abs(map().getCameraPosition().target.latitude - 48.86) < 1;
		openShownPromotion();
		// The place must not be loaded yet, so the pop-up can only appear after the download that
		// the move starts.
		assertNull(LocationsManager.getInstance().getPlace(inRome ? 501 : 521));
		callPage("loadLocation", inRome ? "501_51.5033_-0.1195" : "521_41.8902_12.4922");
		assertOpened(inRome ? "London Eye" : "Colosseum", inRome ? 51.5033 : 41.8902, 17.5f);
		// that move downloads the city's hotels: the hotel's pop-up waits for the end of the next download
		await(() -> !Globals.isDownloadingHotels);

		backToPromotion();
		Thread.sleep(1100);
		assertNull(HotelsManager.getInstance().getHotel(inParis ? 101 : 202));
		callPage("loadHotel", inParis ? "101_51.5098_-0.1206" : "202_48.859_2.362");
		assertOpened(inParis ? "The Strand Grand" : "Le Marais Boutique", inParis ? 51.5098 : 48.859, 17f);
		ListView rows = frag(R.id.sub_top_bar_placeholder).getView().findViewById(R.id.f_hotel_info_providers_community_list);
		// getChildAt counts only visible children, so the last row's view is found by subtracting
		// the first visible position from its adapter position.
		int last = rows.getAdapter().getCount() - 1;
		awaitAsyncTasks(); // the provider details, loaded as the pop-up showed
		rows.performItemClick(rows.getChildAt(last - rows.getFirstVisiblePosition()), last, last);
		await(() -> texts(activity.findViewById(R.id.f_hotel_info_provider_hotel_details)).contains("rooms"));
	}

	/** Job 8, the page's mistakes: null, too few parts and no number are ignored; so is a call within 1 s. */
	@Test
	public void promotionPageCallsThatAreMalformedOrTooSoonAreIgnored() throws Exception {
		openShownPromotion();
		// Five malformed calls: a null argument, a hotel with only two parts, a non-numeric id,
		// one coordinate only, and non-numeric coordinates.
		String[][] calls = { { "loadHotel", null }, { "loadHotel", "101_51.5098" }, { "loadLocation", "x_51.5_-0.1" },
				{ "goToCoordinates", "51.5" }, { "goToCoordinates", "north_west" } };
		for (String[] call : calls) {
			// Each malformed call comes 1.1 s after the previous call. The valid call right after
			// it is expected to be ignored, so a malformed call still starts the 1 s window.
			Thread.sleep(1100);
			callPage(call[0], call[1]);
			callPage("goToCoordinates", "48.8584_2.2945");
			idle(1500);
			assertEquals(View.VISIBLE, webContainer().getVisibility());
			assertTrue(frag(R.id.sub_top_bar_placeholder) instanceof FragmentIntro);
		}
		Thread.sleep(1100);
		// The same call, after 1.1 s of quiet, does hide the page, which shows that the call
		// itself is valid.
		callPage("goToCoordinates", "48.8584_2.2945");
		idle(1500);
		assertEquals(View.GONE, webContainer().getVisibility());
	}

	/** Job 3: "Look around you" shows the filter and the hotels at the user's position. */
	@Test
	public void lookAroundYouShowsHotelsAtUsersPosition() throws Exception {
		// The simulated position is in the other city: Paris when the camera is over London,
		// otherwise London. The hotels shown must therefore come from the position and not from
		// the current map.
		boolean inLondon = map().getCameraPosition().target.latitude > 50;
		double latitude = inLondon ? 48.868 : 51.5115;
		double longitude = inLondon ? 2.345 : -0.1225;
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		idle(100);

		activity.findViewById(R.id.f_intro_look_around_you).performClick();
		idle(3000);
		assertNull(frag(R.id.sub_top_bar_placeholder));
		assertTrue(frag(R.id.filter_placeholder) instanceof FragmentFilter);
		CameraPosition camera = map().getCameraPosition();
		assertEquals(latitude, camera.target.latitude, 1e-4);
		assertEquals(longitude, camera.target.longitude, 1e-4);
		assertEquals(13f, camera.zoom, 0.01f);
		String city = inLondon ? "Paris" : "London";
		// listRows starts each row with "|", so "|Paris|" can match any field, the first one
		// included.
		await(() -> listRows().size() > 1 && listRows().stream().allMatch(row -> row.contains("|" + city + "|")));
	}

	/** Job 3 with no position: the cant_locate dialog, and the intro stays. */
	@Test
	public void lookAroundYouWithoutPositionSaysCantLocate() throws Exception {
		activity.findViewById(R.id.f_intro_look_around_you).performClick();
		idle(1500);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Title and message are compared with the app's own string resources, so the test does not
		// depend on their wording.
		assertEquals(activity.getString(R.string.cant_locate), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.cant_locate_hint), shadowOf(dialog).getMessage().toString());
		assertTrue(frag(R.id.sub_top_bar_placeholder) instanceof FragmentIntro);
	}

	/** Job 4: the tile shows the map with the filter, and the list only when zoomed in. */
	@Test
	public void showMapTileShowsFilterAndListWhenZoomedIn() throws Exception {
		// The tile came up with no stored city; back from the background with one, it says
		// "Continue looking in" that city.
		UserPreferences.setLastLocation("London", 51.5115f, -0.1225f, 13);
		// A full pause, stop, restart and resume cycle makes the intro show again with the stored
		// city.
		controller.pause().stop().restart().resume();
		idle(1500);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.f_map_info_latest_continue).getVisibility());
		for (float zoom : new float[] { 13, 9 }) {
			panTo(51.5115, -0.1225, zoom);
			activity.onBackPressed();
			idle(1500);
			assertTrue(frag(R.id.sub_top_bar_placeholder) instanceof FragmentIntro);
			String city = UserPreferences.getLastLocationCityName();
			TextView label = activity.findViewById(R.id.f_map_info_latest_show_map_or_city_name);
			// With no stored city the tile reads the show_map string and hides the "continue"
			// line; otherwise it shows the city name.
			assertEquals(city.isEmpty() ? activity.getString(R.string.show_map) : city, label.getText().toString());
			assertEquals(city.isEmpty() ? View.GONE : View.VISIBLE, activity.findViewById(R.id.f_map_info_latest_continue).getVisibility());
			View tile = (View) label.getParent();

			tile.performClick();
			idle(1500);
			assertNull(frag(R.id.sub_top_bar_placeholder));
			assertTrue(frag(R.id.filter_placeholder) instanceof FragmentFilter);
			// At zoom 13 the tile also opens the hotels list, whose rows are checked and which one
			// back press closes. At zoom 9 the map info fragment sits in that placeholder instead.
			if (zoom == 13) {
				await(() -> listRows().size() > 1 && listRows().stream().allMatch(row -> row.contains("|London|")));
				activity.onBackPressed();
				idle(1500);
			} else {
				assertTrue(frag(R.id.sup_filter_placeholder) instanceof FragmentMapInfoHotels);
			}
			activity.onBackPressed();
			idle(1500);
		}
	}

	private String openShownPromotion() throws Exception {
		// Equal start and end x make drag a tap: a down and an up 50 ms apart with no moves.
		drag(activity.findViewById(R.id.f_intro_promotions), 100, 100, 50);
		idle(1500);
		assertEquals(View.VISIBLE, webContainer().getVisibility());
		assertTrue(frag(R.id.top_bar) instanceof FragmentTopBarBack);
		assertTrue(webView().getUrl().startsWith(server.getBaseUrl() + "/mobile/promo.aspx?platform=Android&id="));
		// Reads the served page over a plain URL connection so the test can parse its script calls
		// and paragraphs.
		try (InputStream in = new URL(webView().getUrl()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** What the page's script does: call the object the app registered as AndroidHandler. */
	private void callPage(String method, String argument) throws Exception {
		Object handler = shadowOf(webView()).getJavascriptInterface("AndroidHandler");
		// getMethod finds only a public method taking one String; a null argument is passed
		// through as null.
		handler.getClass().getMethod(method, String.class).invoke(handler, argument);
	}

	private void assertOpened(String name, double latitude, float zoom) throws Exception {
		// Waits until a pop-up implementing IObjectPopUpInfo fills the sub-top-bar placeholder,
		// then checks that the pop-up's first text is the expected name.
		await(() -> frag(R.id.sub_top_bar_placeholder) instanceof IObjectPopUpInfo);
		idle(1500);
		assertTrue(texts(frag(R.id.sub_top_bar_placeholder).getView()).startsWith(name + "|"));
		assertTrue(frag(R.id.top_bar) instanceof FragmentTopBarBack);
		assertTrue(frag(R.id.filter_placeholder) instanceof FragmentFilter);
		assertEquals(View.GONE, webContainer().getVisibility());
		assertEquals(latitude, map().getCameraPosition().target.latitude, 1e-4);
		assertEquals(zoom, map().getCameraPosition().zoom, 0.01f);
	}

	private void backToPromotion() {
		activity.onBackPressed();
		idle(1500);
		assertTrue(frag(R.id.sub_top_bar_placeholder) instanceof FragmentIntro);
		assertTrue(frag(R.id.top_bar) instanceof FragmentTopBarBack);
		assertEquals(View.VISIBLE, webContainer().getVisibility());
	}

	private WebView webView() {
		return activity.findViewById(R.id.promotions_web_view);
	}

	private View webContainer() {
		return activity.findViewById(R.id.promotions_web_view_container);
	}

	private List<String> descriptions() {
		List<String> all = new ArrayList<>();
		for (Promotions.Promotion promotion : PromotionsManager.getPromotions()) {
			all.add(promotion.getDescription());
		}
		return all;
	}

	private String shown() {
		return ((TextView) activity.findViewById(R.id.f_intro_promotions_current_desc)).getText().toString();
	}

	private int shownIndex() {
		// Returns -1 when the shown text is not among the current promotions.
		return descriptions().indexOf(shown());
	}

	private static int selectedBullet(ViewGroup bullets) {
		for (int i = 0; i < bullets.getChildCount(); i++) {
			ImageView bullet = (ImageView) bullets.getChildAt(i);
			// A bullet counts as selected when its drawable was created from circle_select. The
			// method returns -1 if none is.
			if (shadowOf(bullet.getDrawable()).getCreatedFromResId() == R.drawable.circle_select) {
				return i;
			}
		}
		return -1;
	}

	/** The hotels list's rows as their texts; empty while the list is not shown. */
	private List<String> listRows() {
		List<String> rows = new ArrayList<>();
		Fragment list = frag(R.id.sup_filter_placeholder);
		if (list instanceof FragmentHotelsList) {
			ListView view = list.getView().findViewById(R.id.hotels_list);
			for (int i = 0; i < view.getAdapter().getCount(); i++) {
				// getView with no view to reuse builds a fresh row. Each row reads like
				// "|Name|London|…".
				rows.add("|" + texts(view.getAdapter().getView(i, null, view)));
			}
		}
		return rows;
	}

	private void panTo(double latitude, double longitude, float zoom) {
		// Duration 0, so the camera jumps to the target instead of animating.
		map().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom), 0, null);
		idle(1500);
	}

	private Fragment frag(int id) {
		return activity.getSupportFragmentManager().findFragmentById(id);
	}

	private GoogleMap map() {
		return ((SupportMapFragment) frag(R.id.map)).getMap();
	}

	private static String texts(View view) {
		// Walks the tree depth first: each TextView adds its text plus "|", and other leaves add
		// nothing. For example, a group holding TextViews "A" and "B" gives "A|B|".
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	/** A finger from fromX to toX over the given time, a move every 10 ms; a tap when they are equal. */
	private static void drag(View view, float fromX, float toX, long millis) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		// Moves come at 10, 20, … ms, before the finger lifts, with x interpolated linearly. For
		// 400 to 100 over 100 ms: 370 at 10 ms, 130 at 90 ms, and the up at 100. Equal x values
		// skip the moves entirely.
		for (long t = 10; t < millis && fromX != toX; t += 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + t, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * t / millis, 50, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, toX, 50, 0));
		idle(600);
	}
}
