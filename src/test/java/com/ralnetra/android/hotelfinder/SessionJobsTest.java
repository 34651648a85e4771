/*
 * Robolectric tests of how the app opens and keeps its session with the backend that RunningApp
 * starts, and how it reacts when requests are refused, fail or crash, including token renewal, the
 * deprecation dialog, network loss, uncaught exceptions and remote error reports. The tests drive
 * the screen through openCity and closePopUp, read dialogs through dialogs, and read the server's
 * stored error requests through report. The static server is shared by every test, so each test
 * that stops it or changes its mode restarts it on the same port or resets the mode in a finally
 * block.
 */
package com.ralnetra.android.hotelfinder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.logger.MelonUncaughtExceptionHandler;
import com.ralnetra.android.hotelfinder.logger.RemoteLogger;
import com.ralnetra.android.hotelfinder.user.InitiateConnection;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;

public class SessionJobsTest extends RunningApp {

	@Test
	public void sessionStartsWithServerTokenAndRenewsItOnceExpired() throws Exception {
		// At start InitiateConnection replaced the preset token and set the hotel count; the
		// session is anonymous, so the user fields are empty.
		String token = Globals.userToken;
		// In the deprecated test every answer is refused and the token stays 123456789, so a token
		// starting with anon- shows the server's answer was used.
		assertTrue(token, token.startsWith("anon-"));
		// Sums the hotels of every city in the backend's default data; for cities holding 3 and 4
		// hotels the app must report 7.
		int hotels = 0;
		for (JsonNode city : new ObjectMapper().readTree(BackendServer.DEFAULT_DATA.toFile()).path("cities")) {
			hotels += city.path("hotels").size();
		}
		assertEquals(hotels, Globals.totalHotels);
		assertNull(Globals.userName);
		assertNull(Globals.userEmail);
		assertNull(Globals.userImageUrl);

		// Once the token is no longer the preset one, a new connection leaves it alone.
		server.expireTokens();
		InitiateConnection again = new InitiateConnection();
		again.execute();
		// Blocks until the task ends and fails with a TimeoutException after 20 seconds; the idle
		// then lets its main-thread result run.
		again.get(20, TimeUnit.SECONDS);
		idle(100);
		assertEquals(token, Globals.userToken);

		// A request answered "token_expired" asks for a new token and is sent again with it.
		ListView place = placeList(openCity());
		// The place list holds one entry before its request is answered, as the offline step
		// shows, and two once it loads; two therefore means the renewed request succeeded.
		await(() -> place.getAdapter().getCount() == 2);
		assertNotEquals(token, Globals.userToken);
		assertTrue(Globals.userToken.startsWith("anon-"));
	}

	@Test
	public void deprecatedAppShowsOneDialogWithTheMarketLink() throws Exception {
		server.setDeprecated(true);
		try {
			// Every request of a new start is answered "Deprecated": one dialog for them all.
			controller.pause().stop().destroy();
			controller = Robolectric.buildActivity(ActivityMain.class).setup();
			activity = controller.get();
			idle(6000);
			await(() -> dialogs(R.string.deprecated_message).size() == 1);
			// Leaves time for any later answers to arrive, so a second dialog would be caught by
			// the count below.
			Thread.sleep(1000);
			idle(100);
			assertEquals(1, dialogs(R.string.deprecated_message).size());
			assertEquals("123456789", Globals.userToken);

			AlertDialog dialog = (AlertDialog) dialogs(R.string.deprecated_message).get(0);
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			idle(100);
			Intent market = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals(Uri.parse("market://details?id=com.ralnetra.android.hotelfinder"), market.getData());

			// The next request shows the dialog again; with no app store installed its button opens nothing.
			shadowOf(activity.getApplication()).checkActivities(true);
			openCity();
			await(() -> dialogs(R.string.deprecated_message).size() == 2);
			((AlertDialog) dialogs(R.string.deprecated_message).get(1)).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			idle(100);
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			shadowOf(activity.getApplication()).checkActivities(false);
			server.setDeprecated(false);
		}
	}

	@Test
	public void requestsNeedNetworkAndFailuresShowTheirDialog() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(ConnectivityManager.class);
		// Kept so the network can be restored, also in the finally block.
		NetworkInfo online = connectivity.getActiveNetworkInfo();

		// Offline: no request goes out and nothing is shown.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ListView place = placeList(openCity());
		// Real time for a request to finish plus looper time for its result; one entry still means
		// nothing was loaded.
		Thread.sleep(1000);
		idle(100);
		assertEquals(1, place.getAdapter().getCount());
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(connectivity).setActiveNetworkInfo(online);

		// The app's server address was fixed when the tests first started, so the restart must
		// reuse this port.
		int port = server.getPort();
		server.stop();
		try {
			// Online, server unreachable: each request is tried three times, then shows the
			// internal error dialog.
			closePopUp();
			openCity();
			// Two failures, for example, must come with six SocketException logs and two internal
			// error dialogs.
			await(() -> {
				int attempts = 0;
				int failures = 0;
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SYNC_REQUEST")) {
					attempts += item.msg.startsWith("SocketException") ? 1 : 0;
					failures += item.msg.startsWith("Download failed") ? 1 : 0;
				}
				return failures > 0 && attempts == 3 * failures && dialogs(R.string.iternal_error).size() == failures;
			});

			// The connection drops while a request waits for its answer: the no internet dialog.
			try (ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
				closePopUp();
				openCity();
				listener.setSoTimeout(20000);
				// Waits up to 20 seconds for the request's connection; the network goes off while
				// it is open, and the socket closes on leaving.
				try (Socket request = listener.accept()) {
					shadowOf(connectivity).setActiveNetworkInfo(null);
				}
			}
			await(() -> !dialogs(R.string.no_internet).isEmpty());
			// Lets any further no internet dialogs appear before all of them are dismissed.
			Thread.sleep(1000);
			idle(100);
			for (Dialog dialog : dialogs(R.string.no_internet)) {
				dialog.dismiss();
			}
		} finally {
			shadowOf(connectivity).setActiveNetworkInfo(online);
			// Runs whether or not the checks passed, so later tests find a server again.
			server = BackendServer.start(port);
		}
	}

	@Test
	public void uncaughtExceptionIsReportedAndHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof MelonUncaughtExceptionHandler);
		Field previous = MelonUncaughtExceptionHandler.class.getDeclaredField("mPreviousHandler");
		previous.setAccessible(true);
		Object before = previous.get(handler);
		List<Throwable> handedOn = new ArrayList<>();
		// The worker's exception is collected here instead of going on to the handler that was
		// there before.
		previous.set(handler, (Thread.UncaughtExceptionHandler) (thread, ex) -> handedOn.add(ex));
		try {
			// Reports already stored are skipped; only the ones after this index are read.
			int reports = server.getErrorReports().size();
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("worker failed", new ArithmeticException("cause"));
			}, "photo-worker");
			worker.start();
			// The default handler runs on the worker thread before it ends, so after the join the
			// collected exception is already in the list.
			worker.join();
			assertEquals("worker failed", handedOn.get(0).getMessage());
			await(() -> server.getErrorReports().size() > reports);
			JsonNode report = report(server.getErrorReports().get(reports));
			assertTrue(report.path("exception").asText().startsWith("java.lang.IllegalStateException: worker failed"));
			assertTrue(report.path("innerException").asText().startsWith("java.lang.ArithmeticException: cause"));
			// The report's customData holds the failing thread's name.
			assertEquals("photo-worker", report.path("customData").asText());
		} finally {
			previous.set(handler, before);
		}
	}

	@Test
	public void remoteLoggerReportsOffTheMainThreadWithoutDialog() throws Exception {
		int reports = server.getErrorReports().size();
		// The server is held busy: the calls return before any report is answered.
		synchronized (server) {
			RemoteLogger.log(new IllegalArgumentException("bad value"), new NullPointerException("inner"), "while parsing");
			RemoteLogger.abnormal();
			assertEquals(reports, server.getErrorReports().size());
		}
		await(() -> server.getErrorReports().size() == reports + 2);
		JsonNode logged = null;
		JsonNode abnormal = null;
		// The two reports may arrive in either order, so they are told apart by customData.
		for (String text : server.getErrorReports().subList(reports, reports + 2)) {
			JsonNode report = report(text);
			if (report.path("customData").asText().equals("while parsing")) {
				logged = report;
			} else {
				abnormal = report;
			}
		}
		assertTrue(logged.path("exception").asText().startsWith("java.lang.IllegalArgumentException: bad value"));
		// The reported trace includes this test method, so the exception keeps the caller's stack.
		assertTrue(logged.path("exception").asText().contains("remoteLoggerReportsOffTheMainThreadWithoutDialog"));
		assertTrue(logged.path("innerException").asText().startsWith("java.lang.NullPointerException: inner"));
		// info is a JSON text inside the report and is parsed a second time.
		JsonNode info = new ObjectMapper().readTree(logged.path("info").asText());
		assertEquals(Globals.userToken, info.path("State").path("token").asText());
		assertFalse(info.path("DeviceUniqueId").asText().isEmpty());
		assertTrue(abnormal.path("exception").asText().contains("remoteLoggerReportsOffTheMainThreadWithoutDialog"));
		// abnormal sends no inner exception, so the field reads as an empty string.
		assertEquals("", abnormal.path("innerException").asText());

		// A report that can't be sent is dropped quietly.
		int port = server.getPort();
		server.stop();
		try {
			// Passing null for the inner exception and the custom data is accepted.
			RemoteLogger.log(new IllegalStateException("lost"), null, null);
			Thread.sleep(1000);
			idle(100);
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			server = BackendServer.start(port);
		}
	}

	// ---------------------------------------------------------------------------------------------

	/** An ErrorHandle request as the server keeps it ("POST  {json}"). */
	private static JsonNode report(String request) throws Exception {
		// Keeps the text from the first brace on, for example "POST  {\"a\":1}" becomes {"a":1};
		// with no brace, substring(-1) throws.
		return new ObjectMapper().readTree(request.substring(request.indexOf('{')));
	}

	/** The dialogs shown so far with the given message. */
	private List<Dialog> dialogs(int message) {
		List<Dialog> found = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog
					&& activity.getString(message).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				found.add(dialog);
			}
		}
		return found;
	}

	/** Taps the city name in the top bar, which opens the city's pop-up. */
	private FragmentPlaceInfo openCity() {
		activity.findViewById(R.id.f_top_bar_normal_location).performClick();
		// Gives the pop-up's transition time to run and the city's request time to be sent.
		idle(4500);
		return (FragmentPlaceInfo) activity.getSupportFragmentManager().findFragmentById(R.id.sub_top_bar_placeholder);
	}

	private static ListView placeList(FragmentPlaceInfo placeInfo) {
		// getView is non-null only once the fragment has created its view, which the idle in
		// openCity allows.
		return (ListView) placeInfo.getView().findViewById(R.id.f_place_info_additions);
	}

	private void closePopUp() {
		// Back closes the open pop-up, and the idle lets its transition end.
		activity.onBackPressed();
		idle(1500);
	}
}
