/*
 * Drives the Waterfall wallpaper engine through Robolectric as the system would and checks which
 * image it draws by reading the recorded draw calls on its canvas. show() must run first, since it
 * creates the engine and captures the canvas that drawn() and shown() parse. minutes() advances
 * the main-looper clock that the engine's timer runs on, and RandSettings activities opened in the
 * same test write the preferences the engine must follow, whether set before or after it starts.
 */
package com.telvatra.buterflywallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WaterfallTest {

	private WallpaperService.Engine engine;
	/**
	 * drawn() reads only this canvas, so the tests rely on the engine's later draws being recorded
	 * on it.
	 */
	private Canvas canvas;

	/** Starts the engine as the system does and shows it on a surface of the given size. */
	void show(int width, int height) {
		engine = Robolectric.setupService(Waterfall.class).onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		// Robolectric attaches no window to the engine: let its surface be locked as the system would.
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
		// Locking once captures the canvas before the engine draws anything.
		canvas = holder.lockCanvas();
		holder.unlockCanvasAndPost(canvas);
		// Same order as the system: create, surface created, size known, then visible.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
	}

	/** What the surface shows last: "bN transformed by ...". */
	String drawn() {
		String all = shadowOf(canvas).getDescription();
		// The description lists every draw call, so the text after the last "drawable/" is the
		// latest bitmap, e.g. "b3 transformed by ...".
		return all.substring(all.lastIndexOf("drawable/") + "drawable/".length());
	}

	/** The number N of the image bN that the surface shows. */
	private int shown() {
		// For "b12 transformed by ..." this parses the text between "b" and the first space,
		// giving 12.
		return Integer.parseInt(drawn().substring(1, drawn().indexOf(' ')));
	}

	static void minutes(int count) {
		// Advances the fake clock and runs every main-looper task that falls due, while zero runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(count));
	}

	private void doubleTap() {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 2; i++) {
			// Two taps 100 ms apart, each held 50 ms at the same point, well inside Android's
			// double-tap timeout.
			engine.onTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i, MotionEvent.ACTION_DOWN, 50, 50, 0));
			engine.onTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		}
	}

	private static void screenOn() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// Idling delivers the broadcast to the receivers registered on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static RandSettings settings() {
		return Robolectric.buildActivity(RandSettings.class).setup().get();
	}

	@Test
	public void showsFirstImageScaledOnWhiteAndRotatedOnLandscape() {
		show(1080, 1920);
		assertEquals(1, shown());
		// 1.6875 = 1080 / 640 and 2.0 = 1920 / 960, the factors that stretch a 640x960 image over
		// the portrait surface; draw color -1 is opaque white.
		assertTrue(drawn().contains("pre=[], set={}, post=[scale 1.6875 2.0"));
		assertTrue(shadowOf(canvas).getDescription().endsWith("draw color -1\nBitmap for resource:"
				+ "com.telvatra.buterflywallpaper:drawable/" + drawn()));

		show(1920, 1080);
		// On a landscape surface the image is turned 90 degrees so that its 640x960 rectangle maps
		// exactly onto 1920x1080.
		assertTrue(drawn().contains("rotate 90.0"));
		RectF image = new RectF(0, 0, 640, 960);
		((Matrix) ReflectionHelpers.getField(engine, "matrix")).mapRect(image);
		assertEquals(new RectF(0, 0, 1920, 1080), image);
	}

	@Test
	public void timerShowsOneNextImageEachMinuteAfterHideAndShowAndWrapsToFirst() {
		show(1080, 1920);
		// Hiding and showing three times must still leave one step per minute, not one per
		// showing.
		for (int i = 0; i < 3; i++) {
			engine.onVisibilityChanged(false);
			engine.onVisibilityChanged(true);
		}
		minutes(0);
		assertEquals(2, shown());
		for (int minute = 1; minute <= 13; minute++) {
			minutes(1);
			// Fourteen images in turn: minute 1 gives 3, minute 12 gives 14 and minute 13 wraps to
			// 1.
			assertEquals((minute + 1) % 14 + 1, shown());
		}
	}

	@Test
	public void doubleTapChangesImageOnlyWhileSwitchedOn() {
		RandSettings settings = settings();
		show(1080, 1920);
		// As in the timer test, running what is due first moves the image to 2; the double tap
		// then changes nothing while the key is 0.
		minutes(0);
		doubleTap();
		assertEquals(2, shown());

		settings.findViewById(R.id.doubletapchange).performClick();
		doubleTap();
		assertEquals(3, shown());
	}

	@Test
	public void screenOnChangesImageOnlyWhileSwitchedOnAndUntilDestroyed() {
		RandSettings settings = settings();
		show(1080, 1920);
		minutes(0);
		screenOn();
		assertEquals(2, shown());

		settings.findViewById(R.id.wakechange).performClick();
		screenOn();
		assertEquals(3, shown());

		// After destroy, a screen-on broadcast must no longer change the image.
		engine.onDestroy();
		screenOn();
		assertEquals(3, shown());
	}

	@Test
	public void followsNewIntervalFromSettingsAndStopsWithSurface() {
		show(1080, 1920);
		minutes(0);
		settings().findViewById(R.id.duration).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.five).performClick();
		minutes(0);
		// The image is read after the new interval takes effect, so later steps are counted from
		// here.
		int picked = shown();
		for (int minute = 1; minute <= 10; minute++) {
			minutes(1);
			// Integer division gives one step per five minutes: minutes 1–4 add 0, 5–9 add 1 and
			// 10 adds 2.
			assertEquals(picked + minute / 5, shown());
		}

		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		// With the surface gone the timer must stop, so ten more minutes leave the image
		// unchanged.
		minutes(10);
		assertEquals(picked + 2, shown());
	}

	@Test
	public void engineStartedAfterSettingsFollowsThem() {
		RandSettings settings = settings();
		settings.findViewById(R.id.doubletapchange).performClick();
		settings.findViewById(R.id.wakechange).performClick();
		settings.findViewById(R.id.duration).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.five).performClick();

		show(1080, 1920);
		minutes(0);
		doubleTap();
		// Both switches and the five-minute interval were stored before the engine existed: the
		// double tap gives 3, screen-on gives 4, and only the fifth minute moves to 5.
		assertEquals(3, shown());
		screenOn();
		assertEquals(4, shown());
		minutes(4);
		assertEquals(4, shown());
		minutes(1);
		assertEquals(5, shown());
	}
}
