/*
 * Checks the RandSettings activity under Robolectric: what it writes to the "preferences" file
 * when it opens, how clicks on its rows and its interval dialog change stored keys and icons,
 * where the more-apps row sends the user, and that its lifecycle calls reach the ad classes. Each
 * test opens a fresh activity and reads the results back from that preferences file, from the
 * shadow of each ImageView's drawable and from log lines the ad classes write under their own
 * tags.
 */
package com.telvatra.buterflywallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RandSettingsTest {

	/**
	 * The same file name and mode 0 the activity uses, so values written there by the activity
	 * show up here.
	 */
	private final SharedPreferences prefs =
			RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0);

	private RandSettings open() {
		return Robolectric.buildActivity(RandSettings.class).setup().get();
	}

	/**
	 * Robolectric records the resource a drawable was made from, so the icon can be compared with
	 * an R.drawable id.
	 */
	private static int icon(RandSettings settings, int id) {
		return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void opensWithAdsGoingAndPreferencesNormalised() {
		RandSettings settings = open();

		// Appnext logs under this tag on showBubble and StartAppSDK on init, so a non-empty log
		// shows the activity called both during setup.
		assertFalse(ShadowLog.getLogsForTag("Appnext").isEmpty());
		assertFalse(ShadowLog.getLogsForTag("StartAppSDK").isEmpty());
		// A default of -1 makes the test fail if a key was never written; opening must store 0, 0
		// and 60000, which is one minute.
		assertEquals(0, prefs.getInt("doubletap", -1));
		assertEquals(0, prefs.getInt("screen_awake", -1));
		assertEquals(60000, prefs.getInt("duration", -1));
		assertEquals(R.drawable.doubletapchange, icon(settings, R.id.doubles));
		assertEquals(R.drawable.wakechange, icon(settings, R.id.wakes));
	}

	@Test
	public void storedNonzeroTogglesOpenAsOneAndIntervalStays() {
		// commit writes synchronously, so the activity reads these on opening; the nonzero 5 and 2
		// must come back rewritten as 1, while 900000 (15 minutes) is kept.
		prefs.edit().putInt("doubletap", 5).putInt("screen_awake", 2).putInt("duration", 900000).commit();
		RandSettings settings = open();

		assertEquals(1, prefs.getInt("doubletap", -1));
		assertEquals(1, prefs.getInt("screen_awake", -1));
		assertEquals(900000, prefs.getInt("duration", -1));
		assertEquals(R.drawable.doubletapchange_selected, icon(settings, R.id.doubles));
		assertEquals(R.drawable.wakechange_selected, icon(settings, R.id.wakes));
	}

	/** Each click on the row flips the key, 0 to 1 and back, and the icon with it. */
	private void assertRowFlips(int row, String key, int image, int off, int on) {
		RandSettings settings = open();
		// A fresh activity starts with the key at 0, so the first click must store 1 and the
		// second 0.
		for (int stored : new int[] {1, 0}) {
			settings.findViewById(row).performClick();
			assertEquals(stored, prefs.getInt(key, -1));
			assertEquals(stored == 1 ? on : off, icon(settings, image));
		}
	}

	@Test
	public void doubleTapRowFlipsKeyAndIcon() {
		assertRowFlips(R.id.doubletapchange, "doubletap", R.id.doubles,
				R.drawable.doubletapchange, R.drawable.doubletapchange_selected);
	}

	@Test
	public void wakeRowFlipsKeyAndIcon() {
		assertRowFlips(R.id.wakechange, "screen_awake", R.id.wakes,
				R.drawable.wakechange, R.drawable.wakechange_selected);
	}

	@Test
	public void durationDialogStoresEachIntervalAndCloses() {
		RandSettings settings = open();
		// Parallel arrays: the row at each index must store that many minutes in milliseconds,
		// e.g. R.id.fourty gives 45 * 60000 = 2700000.
		int[] rows = {R.id.one, R.id.five, R.id.fifteen, R.id.thirty, R.id.fourty, R.id.sixty};
		int[] minutes = {1, 5, 15, 30, 45, 60};

		for (int i = 0; i < rows.length; i++) {
			// A choice closes the dialog, so the duration row is clicked again each pass and the
			// newest dialog is taken.
			settings.findViewById(R.id.duration).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertFalse(shadowOf(dialog).isCancelable());
			dialog.findViewById(rows[i]).performClick();
			assertEquals(minutes[i] * 60000, prefs.getInt("duration", -1));
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void moreAppsOpensStoreThenWebPageWhenNoAppTakesMarket() {
		RandSettings settings = open();
		settings.findViewById(R.id.moreapps).performClick();
		// Robolectric does not check targets by default, so the market intent is recorded as
		// started.
		assertEquals("market://developer?id=Sample+Studio",
				shadowOf(settings).getNextStartedActivity().getDataString());

		// Only the web URI gets a resolving activity; with checkActivities on, starting the
		// unresolved market intent throws, and the activity must then start the web page instead.
		Uri web = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		shadowOf(settings.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		shadowOf(settings.getApplication()).checkActivities(true);
		settings.findViewById(R.id.moreapps).performClick();
		assertEquals(web, shadowOf(settings).getNextStartedActivity().getData());
	}

	@Test
	public void leavingReachesStartAppAndBackFinishes() {
		// setup() runs create, start and resume, so with the pause and resume below the activity
		// must forward four calls to StartAppAd in exactly the order asserted.
		ActivityController<RandSettings> controller = Robolectric.buildActivity(RandSettings.class).setup();
		controller.pause();
		controller.resume();
		controller.get().onBackPressed();

		List<String> reached = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartAppAd"))
			reached.add(item.msg);
		assertEquals(Arrays.asList("onResume", "onPause", "onResume", "onBackPressed"), reached);
		assertTrue(controller.get().isFinishing());
	}
}
