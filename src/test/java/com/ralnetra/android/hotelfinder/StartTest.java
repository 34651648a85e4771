package com.ralnetra.android.hotelfinder;

import static org.junit.Assert.*;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ralnetra.android.hotelfinder.globals.Globals;

import org.junit.Test;

public class StartTest extends RunningApp {

	@Test
	public void appStartsWithIntroOverMap() throws Exception {
		assertSame(activity, Globals.context);
		assertEquals(View.GONE, activity.findViewById(R.id.splash_screen).getVisibility());
		GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		await(() -> !map.getMarkers().isEmpty());
		System.out.println("markers " + map.getMarkers().size() + " hotels " + Globals.hotelsOnMapCount);
		for (int id : new int[] {R.id.top_bar, R.id.sub_top_bar_placeholder, R.id.sup_filter_placeholder, R.id.container_menu}) System.out.println("frag " + activity.getSupportFragmentManager().findFragmentById(id));
	}
}
