package com.ralnetra.android.hotelfinder;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.ralnetra.android.hotelfinder.globals.PriceRange;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.map.hotels.HotelsManager;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 9: search for a destination or a hotel (job 5), and go to a result (job 6). */
public class SearchJobsTest extends RunningApp {

	@After
	public void forgetLastLocation() {
		// Every pick and map update stores the last location, where the next test's map starts.
		UserPreferences.clearLastLocation();
	}

	/**
	 * Job 5 from the intro's "Find hotels": under three characters the hint stays; three or more
	 * are searched a second after the last keystroke, locations first, then hotels priced in the
	 * user currency; a pattern nothing matches gives the one "No results" row.
	 */
	@Test
	public void findHotelsSearchesListsLocationsThenHotelsInUserCurrency() throws Exception {
		String currency = UserPreferences.getCurrency();
		// the currency the user picked in the settings
		UserPreferences.setCurrency("EUR");
		try {
			activity.findViewById(R.id.f_intro_find_hotels).performClick();
			idle(1500);
			assertSearchShown();
			type("To");
			assertEquals(activity.getString(R.string.enter_destination_or_hotel_name), text(activity.findViewById(R.id.fragment_search_presearch)));
			assertTrue(rows().isEmpty());

			long typed = type("Tower");
			assertEquals(Arrays.asList(searching()), rows());
			awaitResults();
			assertTrue(System.currentTimeMillis() - typed >= 1000);
			List<String> rows = rows();
			assertEquals(3, rows.size());
			assertEquals("Tower of London 0 hotels", rows.get(0));
			assertEquals("Eiffel Tower 0 hotels", rows.get(1));
			// 135 GBP at 0.79 to the dollar and 0.92 EUR to the dollar
			assertTrue(rows.get(2), rows.get(2).startsWith("Tower Bridge Lodge London"));
			assertTrue(rows.get(2), rows.get(2).endsWith("from 157 EUR"));

			type("zzz");
			awaitResults();
			assertEquals(Arrays.asList(activity.getString(R.string.no_results)), rows());
		} finally {
			UserPreferences.setCurrency(currency);
		}
	}

	/**
	 * Job 5 from the top bar's search button: over the intro, on the bare map and over a pop-up
	 * (which goes back first, dropping the search the pop-up came from); close returns to the
	 * map, the menu button to the side menu.
	 */
	@Test
	public void searchButtonOpensSearchCloseAndMenuLeaveIt() throws Exception {
		activity.findViewById(R.id.f_top_bar_normal_search).performClick();
		idle(1500);
		assertSearchShown();
		activity.findViewById(R.id.f_top_bar_search_close).performClick();
		idle(1500);
		assertTrue(frag(R.id.top_bar) instanceof FragmentTopBarNormal);
		assertNull(frag(R.id.sub_top_bar_placeholder));

		activity.findViewById(R.id.f_top_bar_normal_search).performClick();
		idle(1500);
		assertSearchShown();
		assertFalse(activity.findViewById(R.id.container_menu).isShown());
		activity.findViewById(R.id.f_top_bar_search_menu).performClick();
		idle(1500);
		assertTrue(frag(R.id.top_bar) instanceof FragmentTopBarNormal);
		assertNull(frag(R.id.sub_top_bar_placeholder));
		assertTrue(activity.findViewById(R.id.container_menu).isShown());
		touch(activity.getSlidingMenu(), activity.getSlidingMenu().getWidth() - 5, 300);
		assertFalse(activity.findViewById(R.id.container_menu).isShown());

		activity.findViewById(R.id.f_top_bar_normal_search).performClick();
		idle(1500);
		Fragment search = frag(R.id.sub_top_bar_placeholder);
		type("Strand");
		awaitResults();
		pick(0);
		awaitPopUp(FragmentHotelInfo.class, "The Strand Grand");
		activity.findViewById(R.id.f_top_bar_back_search).performClick();
		idle(3000);
		assertSearchShown();
		assertNotSame(search, frag(R.id.sub_top_bar_placeholder));
		assertTrue(activity.findViewById(R.id.fragment_search_presearch).isShown());
	}

	/** Job 5 with a promotion's page open over the intro: the search button puts the map screen back and searches. */
	@Test
	public void searchButtonOverPromotionPage() throws Exception {
		await(() -> text(activity.findViewById(R.id.f_intro_promotions_current_desc)).length() > 0);
		View carousel = activity.findViewById(R.id.f_intro_promotions);
		touch(carousel, 100, 50);
		idle(1500);
		View page = activity.findViewById(R.id.promotions_web_view_container);
		assertEquals(View.VISIBLE, page.getVisibility());
		activity.findViewById(R.id.f_top_bar_back_search).performClick();
		idle(3000);
		assertEquals(View.GONE, page.getVisibility());
		assertSearchShown();
	}

	/**
	 * Job 6: a place row clears the last location, moves the map to it at 17.5 and opens its
	 * pop-up; a hotel row stores the last location, moves to the hotel and opens its pop-up once
	 * its hotels are loaded. Closing either pop-up puts the same search back, searched again.
	 */
	@Test
	public void resultRowMovesMapOpensPopUpAndCloseBringsSearchBack() throws Exception {
		activity.findViewById(R.id.f_intro_find_hotels).performClick();
		idle(1500);
		Fragment search = frag(R.id.sub_top_bar_placeholder);
		type("Eiffel");
		awaitResults();
		assertEquals(Arrays.asList("Eiffel Tower 0 hotels"), rows());
		pick(0);
		assertEquals("", UserPreferences.getLastLocationCityName());
		awaitPopUp(FragmentPlaceInfo.class, "Eiffel Tower");
		assertCamera(48.8584, 2.2945, 17.5f);

		closePopUp();
		assertSame(search, frag(R.id.sub_top_bar_placeholder));
		assertEquals("Eiffel", ((EditText) activity.findViewById(R.id.f_top_bar_search_location)).getText().toString());
		awaitResults();
		assertEquals(Arrays.asList("Eiffel Tower 0 hotels"), rows());

		type("Colosseo");
		awaitResults();
		assertTrue(rows().get(0).startsWith("Colosseo View Hotel Rome"));
		pick(0);
		assertEquals("Rome", UserPreferences.getLastLocationCityName());
		assertEquals((float) 41.8925, UserPreferences.getLastLocationLatitude(), 0);
		assertEquals((float) 12.495, UserPreferences.getLastLocationLongitude(), 0);
		assertEquals(17.5f, UserPreferences.getLastLocationZoom(), 0);
		awaitPopUp(FragmentHotelInfo.class, "Colosseo View Hotel");
		assertCamera((float) 41.8925, (float) 12.495, 17.5f);
		assertNotNull(HotelsManager.getInstance().getHotel(301));

		closePopUp();
		assertSame(search, frag(R.id.sub_top_bar_placeholder));
		awaitResults();
		assertTrue(rows().get(0).startsWith("Colosseo View Hotel"));
	}

	/**
	 * Job 6 by kind of result: a hotel already in the middle of the map opens its pop-up without
	 * moving the map; a city with bounds fits the map to them; a transport moves at zoom 13.
	 */
	@Test
	public void resultZoomByKindAndHotelInCentreOpensAtOnce() throws Exception {
		activity.findViewById(R.id.f_intro_find_hotels).performClick();
		idle(1500);
		type("Strand");
		awaitResults();
		pick(0);
		awaitPopUp(FragmentHotelInfo.class, "The Strand Grand");
		closePopUp();
		awaitResults();
		CameraPosition camera = map().getCameraPosition();
		pick(0);
		awaitPopUp(FragmentHotelInfo.class, "The Strand Grand");
		assertSame(camera, map().getCameraPosition());

		closePopUp();
		type("Rome");
		awaitResults();
		assertEquals(Arrays.asList("Rome 3 hotels"), rows());
		pick(0);
		awaitPopUp(FragmentPlaceInfo.class, "Rome");
		// the middle of the box round the city and its hotels, 41.879-41.916 by 12.46-12.5064
		assertCamera(41.8975, 12.4832, map().getCameraPosition().zoom);
		assertTrue(map().getCameraPosition().zoom < 17.5f);

		closePopUp();
		type("Gare du Nord");
		awaitResults();
		assertEquals(2, rows().size());
		assertEquals("Gare du Nord 0 hotels", rows().get(0));
		pick(0);
		awaitPopUp(FragmentPlaceInfo.class, "Gare du Nord");
		assertCamera(48.8809, 2.3553, 13f);
	}

	/**
	 * Job 5's rules: typing on within the pause searches only the last pattern; going under three
	 * characters brings the hint back; Done searches the same text again; a price recalculation
	 * keeps hotel rows in the user currency.
	 */
	@Test
	public void onlyLastPatternIsSearchedAndPricesSurviveRecalculation() throws Exception {
		activity.findViewById(R.id.f_intro_find_hotels).performClick();
		idle(1500);
		type("Par");
		Thread.sleep(500);
		long typed = type("Pari");
		awaitResults();
		assertTrue(System.currentTimeMillis() - typed >= 1000);
		assertEquals(Arrays.asList("Paris 4 hotels"), rows());

		type("Pa");
		assertTrue(rows().isEmpty());
		assertTrue(activity.findViewById(R.id.fragment_search_presearch).isShown());

		type("Strand");
		awaitResults();
		String row = rows().get(0);
		assertTrue(row, row.matches("The Strand Grand London .* from \\d+ " + UserPreferences.getCurrency()));
		EditText field = (EditText) activity.findViewById(R.id.f_top_bar_search_location);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle(100);
		assertEquals(Arrays.asList(searching()), rows());
		awaitResults();
		assertEquals(Arrays.asList(row), rows());

		// as when a hotel download ends while the search is open
		PriceRange.calculatePriceRange();
		idle(500);
		assertEquals(Arrays.asList(row), rows());
	}

	private void assertSearchShown() {
		assertTrue(frag(R.id.top_bar) instanceof FragmentTopBarSearch);
		assertTrue(frag(R.id.sub_top_bar_placeholder) instanceof FragmentSearch);
		assertTrue(activity.findViewById(R.id.fragment_search_presearch).isShown()
				|| activity.findViewById(R.id.fragment_search_results).isShown());
	}

	private void assertCamera(double latitude, double longitude, float zoom) {
		CameraPosition camera = map().getCameraPosition();
		assertEquals(latitude, camera.target.latitude, 1e-3);
		assertEquals(longitude, camera.target.longitude, 1e-3);
		assertEquals(zoom, camera.zoom, 0.01f);
	}

	/** Sets the search text as a keyboard would, and lets the list show the change. */
	private long type(String text) {
		((EditText) activity.findViewById(R.id.f_top_bar_search_location)).setText(text);
		idle(100);
		return System.currentTimeMillis();
	}

	private void awaitResults() throws Exception {
		await(() -> !rows().isEmpty() && !rows().get(0).equals(searching()));
	}

	private void pick(int position) {
		ListView list = (ListView) activity.findViewById(R.id.fragment_search_results);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	private void awaitPopUp(Class<?> type, String name) throws Exception {
		idle(1500);
		await(() -> type.isInstance(frag(R.id.sub_top_bar_placeholder)));
		idle(1500);
		assertTrue(frag(R.id.top_bar) instanceof FragmentTopBarBack);
		assertTrue(text(activity.findViewById(R.id.sub_top_bar_placeholder)).startsWith(name + " "));
	}

	private void closePopUp() {
		activity.findViewById(R.id.f_top_bar_back_back).performClick();
		idle(3000);
		assertSearchShown();
	}

	/** The rows the result list shows, each as its visible texts. */
	private List<String> rows() {
		ListView list = (ListView) activity.findViewById(R.id.fragment_search_results);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
			rows.add(text(list.getChildAt(i)));
		}
		return rows;
	}

	private static String text(View view) {
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView && view.isShown()) {
			text.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
			}
		}
		return text.toString().replaceAll("\\s+", " ").trim();
	}

	private static void touch(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(600);
	}

	private String searching() {
		return activity.getString(R.string.searching);
	}

	private Fragment frag(int id) {
		return activity.getSupportFragmentManager().findFragmentById(id);
	}

	private GoogleMap map() {
		return ((SupportMapFragment) frag(R.id.map)).getMap();
	}
}
