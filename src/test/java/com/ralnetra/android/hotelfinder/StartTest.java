/*
 * Checks the state the app reaches once started: the activity held as the global context, the
 * splash screen gone, the fragment placed in each slot, the fallback database created, and, after
 * waiting, hotels counted, markers on the map and the top bar naming the city.
 */
package com.ralnetra.android.hotelfinder;

import static org.junit.Assert.*;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ralnetra.android.hotelfinder.globals.Globals;

import org.junit.Test;

public class StartTest extends RunningApp {

	@Test
	public void appStartsWithIntroOverMapAndHotelsFromServer() throws Exception {
		FragmentManager fragments = activity.getSupportFragmentManager();
		assertSame(activity, Globals.context);
		// GONE rather than INVISIBLE, so the splash must have left the layout, not merely be
		// hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.splash_screen).getVisibility());
		assertTrue(fragments.findFragmentById(R.id.top_bar) instanceof FragmentTopBarNormal);
		assertTrue(fragments.findFragmentById(R.id.sub_top_bar_placeholder) instanceof FragmentIntro);
		assertTrue(fragments.findFragmentById(R.id.sup_filter_placeholder) instanceof FragmentMapInfoLatest);
		assertTrue(fragments.findFragmentById(R.id.container_menu) instanceof FragmentMenu);
		// getDatabasePath only builds the path, so exists() is what proves the database file was
		// created during start-up.
		assertTrue(activity.getDatabasePath("Fallback.db").exists());

		// The first camera move around the last location (London) loads its hotels and city.
		GoogleMap map = ((SupportMapFragment) fragments.findFragmentById(R.id.map)).getMap();
		await(() -> Globals.hotelsOnMapCount > 0 && !map.getMarkers().isEmpty());
		assertEquals("London", ((TextView) activity.findViewById(R.id.f_top_bar_normal_location)).getText().toString());
	}
}
