/*
 * Builds RandSettings with the intent the package's launcher resolves to and prints each settings
 * row's label next to the value stored for it. It then starts the wallpaper engine on a portrait
 * surface and prints the image drawn when shown and after each of three simulated minutes.
 */
package com.telvatra.buterflywallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric the way Android does and prints what it shows; the plain test run
 * leaves it out. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/**
	 * Takes the row's last child as its label, so a row whose last child is not a TextView fails
	 * with a ClassCastException.
	 */
	private static String label(RandSettings settings, int row) {
		ViewGroup group = (ViewGroup) settings.findViewById(row);
		return ((TextView) group.getChildAt(group.getChildCount() - 1)).getText().toString();
	}

	@Test
	public void start() {
		Context app = RuntimeEnvironment.getApplication();
		// The short class name printed below comes from this intent's component, so it names the
		// activity the manifest marks as launcher.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		RandSettings settings = Robolectric.buildActivity(RandSettings.class, launcher).setup().get();
		SharedPreferences prefs = settings.getSharedPreferences("preferences", 0);
		System.out.println("Settings screen (" + launcher.getComponent().getShortClassName() + "):");
		// Duration is stored in milliseconds and integer division gives whole minutes, e.g. 900000
		// / 60000 = 15.
		System.out.println("  " + label(settings, R.id.duration) + ": " + prefs.getInt("duration", 0) / 60000 + " min");
		System.out.println("  " + label(settings, R.id.doubletapchange) + ": " + prefs.getInt("doubletap", 0));
		System.out.println("  " + label(settings, R.id.wakechange) + ": " + prefs.getInt("screen_awake", 0));
		System.out.println("  " + label(settings, R.id.moreapps));

		WaterfallTest wallpaper = new WaterfallTest();
		wallpaper.show(1080, 1920);
		System.out.println("Wallpaper on a 1080x1920 surface:");
		System.out.println("  on showing: " + wallpaper.drawn());
		for (int minute = 0; minute <= 3; minute++) {
			// The first pass idles zero minutes, which only runs work already due on the main
			// looper; each later pass advances the clock one minute.
			WaterfallTest.minutes(minute == 0 ? 0 : 1);
			System.out.println("  minute " + minute + ": " + wallpaper.drawn());
		}
	}
}
