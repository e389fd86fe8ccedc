/*
 * Robolectric tests of what taps, sensors, edit-mode touches and the time of day do to the running
 * wallpaper. Each test begins with a wallpaper started by WallpaperHost and one frame already
 * drawn. It finds the renderer through the static sActiveRenderer. Effects are mostly checked by
 * comparing a frame's quad count with an earlier count. Looper time moves by idle and by the 40 ms
 * of each frame, while the Thread.sleep waits are for real time.
 */
package de.norlerix.livewallpaper.snowywinter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bridevan.wallpaper.mainlib.CustomBasicGlRenderer;
import com.bridevan.wallpaper.mainlib.GlideFadeObject;
import com.bridevan.wallpaper.mainlib.StandardDrawObject;
import com.bridevan.wallpaper.mainlib.WallpaperTest;
import com.bridevan.wallpaper.mainlib.activity.DrawSurfaceActivity;

import de.norlerix.livewallpaper.snowywinter.stubs.WallpaperHost;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {

	private SharedPreferences mPrefs;
	private WallpaperHost mHost;
	private SnowyWinterGlRenderer mRenderer;

	@Before
	public void startWallpaper() {
		// The file name comes from AppData, so prefs written here land in the file the wallpaper
		// reads.
		mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(new AppData().SHARED_PREFS_NAME(), 0);
		mHost = WallpaperHost.start();
		mHost.frame();
		// The cast assumes the active renderer is the snowy winter one once the host has started
		// and drawn a frame.
		mRenderer = (SnowyWinterGlRenderer) CustomBasicGlRenderer.sActiveRenderer;
	}

	private void idle(int millis) {
		// Moves the paused main looper's clock forward and runs the tasks due by then. No real
		// time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void signAreaShowsButtonsThatStartTheActivities() {
		int quads = mHost.frame();
		// bottom strip: a snowball, no buttons
		mHost.tap(324, 1728);
		assertEquals(quads + 1, mHost.frame());
		mHost.tap(324, 1728);
		assertEquals("-", WallpaperHost.startedActivity());

		String[] started = { ".activity.TextDisplayDialogActivity", ".activity.DroidTecLiveWallpaperSettings", ".activity.DrawSurfaceActivity" };
		for (int i = 0; i < 3; i++) {
			mHost.tap(324, 1536);
			// 2 for the snowballs of the two bottom taps, 3 for the buttons shown.
			assertEquals(quads + 2 + 3, mHost.frame());
			// x is 189, 324 and 459 for i = 0, 1, 2: buttons 135 px apart, with the middle one
			// under the opening tap.
			mHost.tap(324 + (i - 1) * 135, 1536);
			assertTrue(WallpaperHost.startedActivity().endsWith(started[i]));
		}

		// the free build's edit mode is a teaser, and while it is open the sign area does nothing
		ActivityController<DrawSurfaceActivity> edit = Robolectric.buildActivity(DrawSurfaceActivity.class).setup();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ArrayList<View> buttons = new ArrayList<View>();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewsWithText(buttons, "Get the full version", View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		assertTrue(WallpaperHost.startedActivity().startsWith("market://details?id=de.norlerix.livewallpaper.snowywinter.full&"));
		mHost.tap(324, 1536);
		assertEquals(quads + 3, mHost.frame());
		edit.destroy();
	}

	@Test
	public void snowballsFallFadeAndLeave() {
		mHost.tap(700, 300);
		assertEquals(1, mRenderer.mFallFlowers.size());
		GlideFadeObject ball = (GlideFadeObject) mRenderer.mFallFlowers.get(0);
		assertEquals(-100, ball.getZ(), 0.01);
		idle(1000);
		mHost.frame();
		// After 1.04 s (the idle plus a frame's 40 ms), the ball has dropped more than 0.05 of the
		// height below its start at 300/1920 ≈ 0.156.
		assertTrue(ball.getYPosRel() > 300f / 1920 + 0.05);
		assertEquals(0.93f, ball.onGetAlpha(), 0.01);
		assertTrue(ball.isAlive());
		idle(20000);
		int quads = mHost.frame();
		assertFalse(ball.isAlive());
		assertEquals(0, mRenderer.mFallFlowers.size());
		// The frame that found the ball dead still drew it while dropping it from the list, so
		// only this next frame draws one quad fewer.
		assertEquals(quads - 1, mHost.frame());
	}

	@Test
	public void shakeBringsAShowerAndTiltMovesSnowballs() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		mPrefs.edit().putBoolean("shake_enabled", true).putBoolean("orientation_enabled", true).commit();
		mHost.tap(700, 300);
		GlideFadeObject ball = (GlideFadeObject) mRenderer.mFallFlowers.get(0);
		int quads = mHost.frame();
		float x = ball.getXPosRel(false);

		// tilted right edge down: the ball drifts right
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { -4.9f, 0, 8.5f }).build());
		idle(1000);
		mHost.frame();
		// The expected drift is 0.5, matching 4.9 against about 9.8 of gravity, times the factor
		// 0.1, times the 1.04 s of the 1000 ms idle plus the frame's 40 ms.
		assertEquals(x + 0.5f * 0.1f * 1.04f, ball.getXPosRel(false), 0.001);

		// A z reading of 25, far above gravity, counts as a shake and adds one quad for the
		// shower.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 25 }).build());
		assertEquals(quads + 1, mHost.frame());
		// the snowballs die a second after the shake, the shower when it has fallen
		Thread.sleep(1500);
		assertFalse(ball.isAlive());
		mHost.frame();
		// The first frame after the ball's death removes it, so the second frame is back at the
		// baseline, with the shower in its place.
		assertEquals(quads, mHost.frame());
		idle(7000);
		assertEquals(quads - 1, mHost.frame());

		mHost.engine.onVisibilityChanged(false);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	private MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void editModePaintsAndRemovesSparkles() throws Exception {
		int quads = mHost.frame();
		mRenderer.executeEditAction(touch(MotionEvent.ACTION_DOWN, 500, 900));
		mRenderer.executeEditAction(touch(MotionEvent.ACTION_UP, 500, 900));
		// at most one sparkle per 100 ms
		mRenderer.executeEditAction(touch(MotionEvent.ACTION_MOVE, 200, 900));
		assertEquals(quads + 1, mHost.frame());
		Thread.sleep(110);
		mRenderer.executeEditAction(touch(MotionEvent.ACTION_UP, 500, 880));
		// An up 20 px from the first touch, once 100 ms have passed, takes that sparkle away.
		assertEquals(quads, mHost.frame());
		Thread.sleep(110);
		mRenderer.executeEditAction(touch(MotionEvent.ACTION_MOVE, 200, 900));
		Thread.sleep(110);
		mRenderer.executeEditAction(touch(MotionEvent.ACTION_MOVE, 500, 900));
		assertEquals(quads + 2, mHost.frame());
		mRenderer.resetUserPainting();
		assertEquals(quads, mHost.frame());
	}

	@Test
	public void hutLightComesOnAfterDusk() {
		StandardDrawObject light = mRenderer.createHutLight();
		// timeFromNow takes minutes: sunset 2 h ago and sunrise in 5 h put the present in the
		// night.
		mPrefs.edit().putString("sunset_time", WallpaperTest.timeFromNow(-120)).putString("sunrise_time", WallpaperTest.timeFromNow(300)).commit();
		light.draw(1080, 1920, 0, 3442, 1920);
		assertEquals(1, light.onGetAlpha(), 0);
		mPrefs.edit().putString("sunset_time", WallpaperTest.timeFromNow(5)).commit();
		light.draw(1080, 1920, 0, 3442, 1920);
		// With sunset 5 minutes ahead it is still day, and the light is off.
		assertEquals(0, light.onGetAlpha(), 0);
	}
}
