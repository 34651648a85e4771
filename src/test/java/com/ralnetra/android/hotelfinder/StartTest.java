package com.ralnetra.android.hotelfinder;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;

public class StartTest extends AppTestCase {

	@Test
	public void appStartsWithIntroOverMap() throws Exception {
		assertSame(activity, com.ralnetra.android.hotelfinder.globals.Globals.context);
		assertEquals(View.GONE, activity.findViewById(R.id.splash_screen).getVisibility());
	}
}
