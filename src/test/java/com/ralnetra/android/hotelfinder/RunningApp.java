package com.ralnetra.android.hotelfinder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.ralnetra.android.hotelfinder.animations.AnimatedTransformationsFacade;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.map.hotels.HotelsManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * Starts the replacement backend once, points the app at it (before the app's classes read the
 * setting), and builds ActivityMain as the app joins it: created, started, resumed and shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {

	protected static BackendServer server;

	protected ActivityController<ActivityMain> controller;
	protected ActivityMain activity;

	@Before
	public void startApp() throws Exception {
		if (server == null) {
			server = BackendServer.start(0);
			System.setProperty("hotelfinder.server", server.getBaseUrl());
		}
		// A fresh process: no stored preferences, no back steps left by an earlier activity.
		clearPreferences();
		AnimatedTransformationsFacade.getInstance().clearBackStack();
		controller = Robolectric.buildActivity(ActivityMain.class).setup();
		activity = controller.get();
		idle(6000);
		// A camera move while a hotel download runs starts none: let the start's download end.
		Field update = HotelsManager.class.getDeclaredField("mRunningUpdate");
		update.setAccessible(true);
		await(() -> update.get(HotelsManager.getInstance()) == null);
		idle(100);
	}

	@After
	public void stopApp() {
		controller.pause().stop().destroy();
		idle(100);
	}

	/**
	 * UserPreferences keeps the first activity's SharedPreferences for the whole run: empty them.
	 */
	private static void clearPreferences() throws Exception {
		Field preferences = UserPreferences.class.getDeclaredField("mPreferences");
		preferences.setAccessible(true);
		if (Globals.context == null) {
			Globals.context = RuntimeEnvironment.getApplication();
		}
		((SharedPreferences) preferences.get(null)).edit().clear().commit();
	}

	/** Runs the main looper for the given time, letting posted work and animations run. */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for the app's own threads until the condition holds, running the main looper meanwhile. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			Thread.sleep(20);
			idle(50);
		}
	}

	/** Waits until the app's AsyncTasks queued so far have run, then lets their results in. */
	protected static void awaitAsyncTasks() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		idle(100);
	}
}
