/*
 * Drives the main activity under Robolectric through the side menu and the screens it reaches. It
 * opens the menu by button, edge swipe and tap, then covers the Settings language and currency
 * spinners, Review and Clear data, the About links, Help and Privacy, sharing from a provider's
 * details, back navigation and the offline button. Each test acts through the private helpers,
 * which click or touch views and then call idle before asserting. Results are read from the
 * support fragment manager, the shadowed activity's started intents and the latest shadow dialog.
 * fragment() treats fragments marked for removal as absent, so a screen being torn down already
 * counts as gone.
 */
package com.ralnetra.android.hotelfinder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ralnetra.android.hotelfinder.currencies.Currencies;
import com.ralnetra.android.hotelfinder.currencies.Currency;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.map.hotels.HotelsManager;
import com.ralnetra.android.hotelfinder.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuJobsTest extends RunningApp {

	@Test
	public void menuOpensByButtonAndSwipeAndLogoGoesHome() throws Exception {
		// The menu is opened from the normal top bar, and choosing an item hides the menu again
		// before the item shows in the overlay.
		click(R.id.f_top_bar_normal_menu);
		assertTrue(menuShown());
		click(R.id.f_menu_settings);
		assertFalse(menuShown());
		assertTrue(fragment(R.id.menu_item_overlay) instanceof FragmentSettings);
		assertEquals("Settings", text(R.id.f_top_bar_menu_item_name));
		// another item from the item's own menu button replaces it in place
		openMenuItem(R.id.f_menu_about);
		assertTrue(fragment(R.id.menu_item_overlay) instanceof FragmentAbout);
		assertEquals("About", text(R.id.f_top_bar_menu_item_name));
		// on the intro, the logo closes the item
		openMenuItem(R.id.f_menu_logo);
		assertNull(fragment(R.id.menu_item_overlay));
		assertEquals(View.GONE, activity.findViewById(R.id.menu_item_overlay).getVisibility());
		assertTrue(fragment(R.id.top_bar) instanceof FragmentTopBarNormal);

		// on the map, a swipe from the left edge opens the menu and the logo goes back to the intro
		map().clickMap(new LatLng(51.5, -0.12));
		idle(1500);
		idle(1500);
		assertTrue(fragment(R.id.sup_filter_placeholder) instanceof FragmentMapInfoHotels);
		assertNull(fragment(R.id.sub_top_bar_placeholder));
		// The gesture starts 2 px from the left edge, which is what makes it an edge swipe.
		swipe(2, 300);
		assertTrue(menuShown());
		click(R.id.f_menu_logo);
		idle(1500);
		assertFalse(menuShown());
		assertTrue(fragment(R.id.sub_top_bar_placeholder) instanceof FragmentIntro);
		assertTrue(fragment(R.id.sup_filter_placeholder) instanceof FragmentMapInfoLatest);
		assertNull(fragment(R.id.filter_placeholder));
	}

	@Test
	public void swipeWaitsForSplashAndMenuItemsTakeTapsOnlyWhileOpen() throws Exception {
		// The default activity is torn down so that a new one can be built that is resumed but not
		// yet visible.
		controller.pause().stop().destroy();
		// created and resumed, the splash still up
		controller = Robolectric.buildActivity(ActivityMain.class).create().start().postCreate(null).resume();
		activity = controller.get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_screen).getVisibility());
		// While the splash is still up, the same edge swipe must leave the menu closed.
		swipe(2, 300);
		assertFalse(menuShown());
		// The splash only goes away once the activity is visible and 6000 ms of idle have passed.
		controller.visible();
		idle(6000);
		assertEquals(View.GONE, activity.findViewById(R.id.splash_screen).getVisibility());
		swipe(2, 300);
		assertTrue(menuShown());
		// a tap on the content beside the menu closes it; the items then ignore taps
		tap(activity.getSlidingMenu(), activity.getSlidingMenu().getWidth() - 5, 300);
		assertFalse(menuShown());
		// With the menu closed, a tap on a menu item must not open its screen. Once the menu
		// button is clicked, the same tap must open it.
		tap(activity.findViewById(R.id.f_menu_settings), 5, 5);
		assertNull(fragment(R.id.menu_item_overlay));
		click(R.id.f_top_bar_normal_menu);
		tap(activity.findViewById(R.id.f_menu_settings), 5, 5);
		assertTrue(fragment(R.id.menu_item_overlay) instanceof FragmentSettings);
	}

	@Test
	public void languageChangeStoresLocaleResetsTextsAndReloadsInThatCulture() throws Exception {
		openMenuItem(R.id.f_menu_settings);
		Spinner languages = activity.findViewById(R.id.f_settings_language);
		assertEquals("English", languages.getSelectedItem());
		TextView title = activity.findViewById(R.id.f_top_bar_menu_item_name);
		// Each row holds the spinner label, the locale code, then the expected Settings title,
		// language label and intro motto in that language. English comes last, so the locale is
		// back to "en" when the loop ends.
		String[][] expected = {{"Deutsch", "de", "Einstellungen", "Sprache", "Finden Sie Ihr perfektes Hotel"},
				{"Français", "fr", "Paramètres", "Langue", "Trouvez l'hôtel parfait"},
				{"Español", "es", "Ajustes", "Idioma", "Encuentra tu hotel perfecto"},
				{"English", "en", "Settings", "Language", "Find your perfect hotel"}};
		for (String[] language : expected) {
			// The title is cleared first, so the next check proves that the language change
			// rewrote it rather than left old text in place.
			title.setText("");
			select(R.id.f_settings_language, language[0]);
			assertEquals(language[1], UserPreferences.getLocale());
			assertEquals(language[1], activity.getResources().getConfiguration().locale.getLanguage());
			assertEquals(language[2], title.getText().toString());
			assertEquals(language[3], text(R.id.f_settings_language_label));
			assertEquals(language[4], text(R.id.f_intro_moto));
			// Waits until the test server reports the new culture for both the hotel path and the
			// locations-by-position path, which shows that data was requested again in that
			// language.
			await(() -> language[1].equals(server.getCulture("/Hotel.svc"))
					&& language[1].equals(server.getCulture("/Location.svc/rest/get/LocationsByPositionJSON")));
		}
	}

	@Test
	public void currencyChangeStoresItAndRepricesHotels() throws Exception {
		map().clickMap(new LatLng(51.5, -0.12));
		idle(3000);
		await(() -> HotelsManager.isLoaded());
		assertEquals("USD", UserPreferences.getCurrency());
		Hotel hotel = null;
		// Keeps the last hotel with a positive minimal price. If none has one, hotel stays null
		// and the test fails at the next line.
		for (Hotel h : HotelsManager.getInstance().getHotels()) {
			hotel = h.getMinimalPrice() > 0 ? h : hotel;
		}
		double usd = hotel.getMinimalPrice();
		openMenuItem(R.id.f_menu_settings);
		// the currencies of the last hotel download (the default list has no CHF)
		assertEquals(Arrays.asList("CHF", "EUR", "GBP", "USD"), items(R.id.f_settings_currency));
		select(R.id.f_settings_currency, "EUR");
		assertEquals("EUR", UserPreferences.getCurrency());
		// The price is expected to scale by a fixed rate: EUR gives 0.92 times and GBP 0.79 times
		// the stored USD price, within 1e-6.
		assertEquals(usd * 0.92, hotel.getMinimalPrice(), 1e-6);
		assertEquals("Price in EUR", text(R.id.f_map_info_hotels_price));
		select(R.id.f_settings_currency, "GBP");
		assertEquals(usd * 0.79, hotel.getMinimalPrice(), 1e-6);
		click(R.id.f_top_bar_menu_item_close);
		// The price label must follow the chosen currency once the Settings overlay is closed.
		assertEquals("Price in GBP", text(R.id.f_map_info_hotels_price));

		// with no downloaded currencies the list is the default one
		List<Currency> downloaded = new ArrayList<>();
		// Each currency code is saved with its convert(code, "USD", 1) rate, so that the list can
		// be put back after the empty-list check.
		for (String code : Currencies.getCurrencies()) {
			downloaded.add(new Currency(code, Currencies.convert(code, "USD", 1)));
		}
		// The spinner is built from an empty list while Settings opens. The downloaded list is
		// then restored so that selecting USD can still convert the prices.
		Currencies.setCurrencies(new ArrayList<Currency>());
		openMenuItem(R.id.f_menu_settings);
		Currencies.setCurrencies(downloaded);
		assertEquals(Arrays.asList("EUR", "GBP", "USD"), items(R.id.f_settings_currency));
		select(R.id.f_settings_currency, "USD");
		// Going back to USD must give the original USD price.
		assertEquals(usd, hotel.getMinimalPrice(), 1e-6);
	}

	@Test
	public void reviewOpensMarketAndClearResetsLanguageAndCurrency() throws Exception {
		openMenuItem(R.id.f_menu_settings);
		// With no app store installed the tap opens nothing and Settings stay.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(R.id.f_settings_review);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(fragment(R.id.menu_item_overlay) instanceof FragmentSettings);
		shadowOf(activity.getApplication()).checkActivities(false);
		click(R.id.f_settings_review);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.ralnetra.android.hotelfinder", market.getDataString());

		select(R.id.f_settings_language, "Français");
		select(R.id.f_settings_currency, "EUR");
		// Language and currency are first moved off their defaults (French, EUR), so the reset can
		// be seen. The dialog text is therefore in French.
		click(R.id.f_settings_clear_data);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rétablir la langue et la devise par défaut ?", shadowOf(confirm).getMessage().toString());
		// The negative button must leave both preferences as they were.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(1500);
		assertEquals("fr", UserPreferences.getLocale());
		assertEquals("EUR", UserPreferences.getCurrency());
		click(R.id.f_settings_clear_data);
		// The positive button resets both preferences to "en" and "USD", and the two Settings
		// spinners follow.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1500);
		assertEquals("en", UserPreferences.getLocale());
		assertEquals("USD", UserPreferences.getCurrency());
		assertEquals("English", ((Spinner) activity.findViewById(R.id.f_settings_language)).getSelectedItem());
		assertEquals("USD", ((Spinner) activity.findViewById(R.id.f_settings_currency)).getSelectedItem());
	}

	@Test
	public void aboutShowsVersionHotelCountAndOpensLinks() throws Exception {
		// Waits until Globals.totalHotels holds a value other than 750000. The description is then
		// checked against whatever value it holds, formatted with StringUtils.formatInt.
		await(() -> Globals.totalHotels != 750000);
		openMenuItem(R.id.f_menu_about);
		assertEquals("Hotel Finder v1.0", text(R.id.f_about_application_name));
		assertEquals("Compare prices of " + StringUtils.formatInt(Globals.totalHotels) + " hotels worldwide.",
				text(R.id.f_about_application_description));
		assertEquals("http://hotelsite.example", clickForIntent(R.id.f_about_website).getDataString());
		assertEquals("http://www.youtube.com/watch?v=demo_video", clickForIntent(R.id.f_about_watch_demo_link).getDataString());
		assertEquals("https://twitter.com/hotelsite_example", clickForIntent(R.id.f_about_twitter_icon).getDataString());
		assertEquals("https://www.facebook.com/hotelsite.example", clickForIntent(R.id.f_about_facebook_icon).getDataString());
		// links and addresses are parallel arrays: each link must open a chooser wrapping an
		// ACTION_SEND intent whose EXTRA_EMAIL holds just the matching address.
		int[] links = {R.id.f_about_suport_email, R.id.f_about_beta_tester_link};
		String[] addresses = {"support@hotelsite.example", "betaandroid@hotelsite.example"};
		for (int i = 0; i < links.length; i++) {
			Intent chooser = clickForIntent(links[i]);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertArrayEquals(new String[] {addresses[i]}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		}
	}

	@Test
	public void helpContinueClosesItAndPrivacyShowsItsText() throws Exception {
		openMenuItem(R.id.f_menu_help);
		assertTrue(fragment(R.id.menu_item_overlay) instanceof FragmentHelp);
		assertEquals("Help", text(R.id.f_top_bar_menu_item_name));
		// Continue closes Help the same way the close button closes Privacy below: the overlay
		// empties and the normal top bar returns.
		click(R.id.f_help_continue);
		assertNull(fragment(R.id.menu_item_overlay));
		assertTrue(fragment(R.id.top_bar) instanceof FragmentTopBarNormal);

		openMenuItem(R.id.f_menu_privacy);
		assertTrue(fragment(R.id.menu_item_overlay) instanceof FragmentPrivacy);
		assertEquals("Privacy", text(R.id.f_top_bar_menu_item_name));
		assertEquals(activity.getString(R.string.privacy_text), text(R.id.f_privacy_text));
		click(R.id.f_top_bar_menu_item_close);
		assertNull(fragment(R.id.menu_item_overlay));
		assertTrue(fragment(R.id.top_bar) instanceof FragmentTopBarNormal);
	}

	@Test
	public void shareFromProviderDetailsByMailTwitterAndFacebook() throws Exception {
		Hotel hotel = openProviderDetails();
		assertTrue(fragment(R.id.top_bar) instanceof FragmentTopBarDetails);
		View share = activity.findViewById(R.id.f_top_bar_details_share);
		// The share button may appear only after the details have loaded, so the test waits for
		// it.
		await(() -> share.getVisibility() == View.VISIBLE);

		// The share dialog has three entries: index 0 is Facebook, 1 is Twitter and 2 is mail.
		Intent chooser = share(2);
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(hotel.getName(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String url = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The shared link must be an https URL on a .example host with a /hotel/ path of lowercase
		// letters and dashes.
		assertTrue(url, url.matches("https://www\\.\\w+\\.example/hotel/[a-z-]+"));
		String tweet = hotel.getName() + "\n" + url + " via @TripPlannerApp";

		// Twitter: with no Twitter app the web page, else a chooser of the Twitter apps only
		Intent web = share(1);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("www.twitter.com", web.getData().getHost());
		assertEquals(tweet, web.getData().getQueryParameter("status"));
		// Three text/plain send apps are registered. The chooser must leave out the mail app, put
		// com.twitter.android as its main intent and add com.twidroid.pro as the one extra initial
		// intent.
		for (String app : new String[] {"com.example.mail", "com.twitter.android", "com.twidroid.pro"}) {
			addSendApp(app);
		}
		Intent apps = share(1);
		Intent first = apps.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.twitter.android", first.getPackage());
		assertEquals(tweet, first.getStringExtra(Intent.EXTRA_TEXT));
		Parcelable[] more = apps.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(1, more.length);
		assertEquals("com.twidroid.pro", ((Intent) more[0]).getPackage());

		// Facebook: the session opens, then the feed dialog; offline, the network message instead
		assertNull(share(0));
		assertEquals(SessionState.OPENED, Session.getActiveSession().getState());
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
		// With no active network, the same Facebook choice shows the no-connection alert instead.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		share(0);
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No internet connection.", shadowOf(offline).getMessage().toString());
		offline.dismiss();
		idle(1500);
	}

	@Test
	public void backStepsThroughTheScreensAndFinishesAtTheEnd() throws Exception {
		openProviderDetails();
		assertTrue(fragment(R.id.f_hotel_info_provider_hotel_details) instanceof FragmentHotelDetails);
		// Back steps out one level at a time: provider details, then hotel info, then the normal
		// top bar.
		click(R.id.f_top_bar_details_back);
		assertNull(fragment(R.id.f_hotel_info_provider_hotel_details));
		assertTrue(fragment(R.id.sub_top_bar_placeholder) instanceof FragmentHotelInfo);
		assertTrue(fragment(R.id.top_bar) instanceof FragmentTopBarBack);
		click(R.id.f_top_bar_back_back);
		assertNull(fragment(R.id.sub_top_bar_placeholder));
		assertTrue(fragment(R.id.top_bar) instanceof FragmentTopBarNormal);

		// back while a screen is being put up is ignored
		activity.findViewById(R.id.f_top_bar_normal_menu).performClick();
		activity.findViewById(R.id.f_menu_help).performClick();
		activity.onBackPressed();
		idle(1500);
		assertTrue(fragment(R.id.menu_item_overlay) instanceof FragmentHelp);
		activity.onBackPressed();
		idle(1500);
		assertNull(fragment(R.id.menu_item_overlay));
		assertTrue(fragment(R.id.top_bar) instanceof FragmentTopBarNormal);

		// Back from the map returns to the intro with no filter, and the activity keeps running. A
		// further back at the intro finishes the activity.
		activity.onBackPressed();
		idle(1500);
		assertTrue(fragment(R.id.sub_top_bar_placeholder) instanceof FragmentIntro);
		assertNull(fragment(R.id.filter_placeholder));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineShowsNoInternetButtonAndItsDialogOpensWirelessSettings() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		View button = activity.findViewById(R.id.no_internet_button);
		assertEquals(View.GONE, button.getVisibility());
		// Clearing the active network alone is not enough: the connectivity broadcast is what
		// makes the activity show the button.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(1500);
		assertEquals(View.VISIBLE, button.getVisibility());
		click(R.id.no_internet_button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No internet connection.", shadowOf(dialog).getMessage().toString());
		// The neutral button of the no-internet dialog starts the wireless settings screen.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(1500);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// A connected Wi-Fi network plus a new broadcast must hide the button again.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(1500);
		assertEquals(View.GONE, button.getVisibility());
	}

	// helpers

	private GoogleMap map() {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private Fragment fragment(int id) {
		Fragment f = activity.getSupportFragmentManager().findFragmentById(id);
		// A BaseFragment marked for removal counts as null, so the checks see a screen as gone
		// while its removal is still pending.
		return f instanceof BaseFragment && ((BaseFragment) f).isMarkedForRemove() ? null : f;
	}

	private boolean menuShown() {
		// The menu's visibility is read from the parent of container_menu, not from the container
		// itself.
		return ((View) activity.findViewById(R.id.container_menu).getParent()).getVisibility() == View.VISIBLE;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		// performClick returns true only when the view has a click listener, so this also checks
		// that the view is clickable.
		assertTrue(activity.findViewById(id).performClick());
		idle(1500);
	}

	private Intent clickForIntent(int id) {
		click(id);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The menu button of whichever top bar shows, then a button of the side menu. */
	private void openMenuItem(int menuButtonId) {
		// The normal top bar's menu button is used when it exists. Otherwise the menu item's own
		// top bar is assumed to be showing, as it is while a menu screen is open.
		click(activity.findViewById(R.id.f_top_bar_normal_menu) != null ? R.id.f_top_bar_normal_menu : R.id.f_top_bar_menu_item_menu);
		click(menuButtonId);
	}

	private void select(int spinnerId, String item) {
		Spinner spinner = activity.findViewById(spinnerId);
		// The item must be one of the spinner's entries, since its index comes from items().
		spinner.setSelection(items(spinnerId).indexOf(item));
		idle(1500);
	}

	private List<String> items(int spinnerId) {
		Spinner spinner = activity.findViewById(spinnerId);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			// Each spinner entry is cast to String. An adapter that holds other types throws
			// ClassCastException here.
			items.add((String) spinner.getItemAtPosition(i));
		}
		return items;
	}

	private void swipe(float fromX, float toX) {
		View root = activity.getSlidingMenu();
		long down = SystemClock.uptimeMillis();
		// A horizontal drag at y 300 made of down, two moves and up, 50 ms apart. For swipe(2,
		// 300) the x values are 2, 151, 300 and 300.
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, toX, 300, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, toX, 300, 0));
		idle(1500);
	}

	private Intent share(int option) {
		click(R.id.f_top_bar_details_share);
		// Picks the dialog entry at the given index. The result is the next started activity, or
		// null when that choice starts none.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		idle(1500);
		return shadowOf(activity).getNextStartedActivity();
	}

	private void addSendApp(String packageName) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = packageName;
		// Registers the package as a default handler of ACTION_SEND with type text/plain, so the
		// share code finds it when it queries send apps.
		app.activityInfo.name = packageName + ".Send";
		app.isDefault = true;
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
	}

	private void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the same point make a tap with no movement.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(1500);
	}

	/** Taps a hotel pin near the Strand, then the hotel's first provider: its details and FragmentTopBarDetails. */
	private Hotel openProviderDetails() throws Exception {
		GoogleMap map = map();
		// A duration of 0 moves the camera to zoom 15 at once. The idle that follows gives the
		// hotels for that view time to load.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5098, -0.1206), 15), 0, null);
		idle(3000);
		// One-element arrays let the lambda fill in results, since the variables it captures must
		// be effectively final.
		Marker[] marker = new Marker[1];
		Hotel[] hotel = new Hotel[1];
		await(() -> {
			// The loop walks a copy of Globals.hotelsOnMap, so changes to the shared list during
			// the loop don't break it. A marker matches a hotel by exact coordinate equality, and
			// the last match found wins. Only hotels with providers are chosen.
			for (Hotel h : new ArrayList<>(Globals.hotelsOnMap)) {
				for (Marker m : map.getMarkers()) {
					if (!h.getProviders().isEmpty() && m.getPosition().latitude == h.getLatitude()
							&& m.getPosition().longitude == h.getLongitude()) {
						marker[0] = m;
						hotel[0] = h;
					}
				}
			}
			return marker[0] != null;
		});
		map.clickMarker(marker[0]);
		idle(1500);
		idle(1500);
		// Clicking the marker puts FragmentHotelInfo in the sub-top-bar slot. Its list mixes
		// provider rows with other rows.
		FragmentHotelInfo info = (FragmentHotelInfo) fragment(R.id.sub_top_bar_placeholder);
		ListView list = info.getView().findViewById(R.id.f_hotel_info_providers_community_list);
		awaitAsyncTasks(); // the providers' details
		int row = 0;
		// Skips rows until the first item whose class is named ProviderItem.
		while (!list.getAdapter().getItem(row).getClass().getSimpleName().equals("ProviderItem")) {
			row++;
		}
		// getChildAt counts only visible rows, so the adapter position is shifted by the first
		// visible position. For example, row 3 with first visible row 1 uses child 1.
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
		idle(1500);
		idle(1500);
		return hotel[0];
	}
}
