package com.ralnetra.android.hotelfinder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;

import java.io.FileOutputStream;

/**
 * Starts the app against the replacement backend (README: `mvn -Pstart test`), lets the splash and
 * the intro run, and writes a picture of the screen to target/screen.png. Not part of the test run.
 */
public class ScreenLauncher extends RunningApp {

	@Test
	public void start() throws Exception {
		SupportMapFragment map = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
		await(() -> !map.getMap().getMarkers().isEmpty());
		idle(2000);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
