/*
 * Robolectric tests that start the wallpaper through WallpaperHost and inspect what its GL stub
 * recorded. The stub holds a texture count and one float array per drawn quad; the tests read
 * indices 0 to 3 as position and size, 4 as alpha and 5 as a texture offset. Preferences are
 * changed between frames to check scrolling, day and night, toggles, snow speed and day mood.
 */
package com.bridevan.wallpaper.mainlib;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import de.norlerix.livewallpaper.snowywinter.AppData;
import de.norlerix.livewallpaper.snowywinter.stubs.WallpaperHost;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	/**
	 * Integer arithmetic: 1920 * 1836 = 3525120, and dividing by 1024 gives 3442, not 3442.5. The
	 * tolerance of 1 in the assertions covers the difference.
	 */
	static final float TOTAL_WIDTH = 1920 * 1836 / 1024;
	private SharedPreferences mPrefs;
	private WallpaperHost mHost;
	private CustomBasicGlRenderer mRenderer;

	@Before
	public void startWallpaper() {
		mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(new AppData().SHARED_PREFS_NAME(), 0);
		mHost = WallpaperHost.start();
		mHost.frame();
		mRenderer = CustomBasicGlRenderer.sActiveRenderer;
	}

	// "HH:MM" of the time the given minutes from now
	public static String timeFromNow(int minutes) {
		// The long multiplier avoids int overflow, and the formatter uses the default time zone,
		// as Calendar.getInstance does.
		return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
	}

	// the sky: the quad after the background that starts at its top left
	private float skyHeight() {
		mHost.frame();
		// Quad 0 is the background. The sky is the first later quad at the background's x and at y
		// 0, and its height is returned as a fraction of the screen height.
		float[] background = mHost.glStub.quads.get(0);
		for (float[] quad : mHost.glStub.quads.subList(1, mHost.glStub.quads.size())) {
			if (quad[0] == background[0] && quad[1] == 0) {
				return quad[3] / WallpaperHost.HEIGHT;
			}
		}
		return 0;
	}

	@Test
	public void startsAndDrawsTheSceneFarFirst() {
		// the default toggleevent7 (no crisp snow) reloaded the renderer once, at the first frame
		assertEquals(84, mHost.glStub.textures);
		// The tests use frame's return value as the number of quads drawn in that frame.
		assertEquals(30, mHost.frame());
		// Later frames load no further textures.
		assertEquals(84, mHost.glStub.textures);
		// The background spans the full total width.
		assertEquals(TOTAL_WIDTH, mHost.glStub.quads.get(0)[2], 1);
		float z = Float.MAX_VALUE;
		for (IFlowerDrawable object : mRenderer.mSwayObjects) {
			// z never increases along the list, so far objects are drawn first.
			assertTrue(object.getZ() <= z);
			z = object.getZ();
			// no moon in the free build
			assertNotEquals(0.991f, z, 0);
		}
		assertTrue(mRenderer.mSwayObjects.contains(mRenderer.mUserText1));
		assertEquals(0.66f, skyHeight(), 0.001);
	}

	@Test
	public void scrollingMovesTheScene() {
		// The starting offset is 0.3 of the scroll range, and scroll(1) moves to the right end.
		assertEquals(-0.3f * (TOTAL_WIDTH - WallpaperHost.WIDTH), mHost.glStub.quads.get(0)[0], 1);
		mHost.scroll(1);
		mHost.frame();
		assertEquals(WallpaperHost.WIDTH - TOTAL_WIDTH, mHost.glStub.quads.get(0)[0], 1);
	}

	@Test
	public void dayAndNightFollowTheSunTimes() {
		// With sunset in 300 minutes and sunrise 120 minutes ago, sinceSunset is 1140 and the
		// night is 1020 minutes. That gives -120 and a fraction of 0.5 - 1, clamped to 0.
		mPrefs.edit().putString("sunset_time", timeFromNow(300)).putString("sunrise_time", timeFromNow(-120)).commit();
		assertEquals(0, mRenderer.mSunUpDown.getActSundownFraction(), 0);
		assertEquals(0xffffffff, mRenderer.mSunUpDown.getAddColor());
		mPrefs.edit().putString("sunset_time", timeFromNow(-30)).commit();
		// With sunset 30 minutes ago and the night now 1350 minutes, the result is 0.5 + 30/120 =
		// 0.75.
		assertEquals(0.75, mRenderer.mSunUpDown.getActSundownFraction(), 0.01);
		mPrefs.edit().putString("sunset_time", timeFromNow(-120)).putString("sunrise_time", timeFromNow(300)).commit();
		// 120 minutes into the night gives 1.5, clamped to 1.
		assertEquals(1, mRenderer.mSunUpDown.getActSundownFraction(), 0);
		// the last sun colour, mixed with white by SUN_USECOLOR_FRACTION
		assertEquals(0xff6f6f75, mRenderer.mSunUpDown.getAddColor());
		mHost.frame();
		// The shade is the second-last quad, and its alpha at full night is 0.5 * 1.
		float[] shade = mHost.glStub.quads.get(mHost.glStub.quads.size() - 2);
		assertEquals(0.5f, shade[4], 0);
	}

	@Test
	public void settingsReachTheRunningScene() {
		mPrefs.edit().putBoolean("toggleevent3", true).commit();
		int withFlowers = mHost.frame();
		mPrefs.edit().putBoolean("toggleevent3", false).putBoolean("toggleevent5", true).commit();
		int withTint = mHost.frame();
		// With the tint toggle on, the third-last quad is drawn at alpha 0.075.
		assertEquals(0.075f, mHost.glStub.quads.get(mHost.glStub.quads.size() - 3)[4], 0.0001);
		// three of the four flower patches are on screen
		assertEquals(withFlowers - 3 + 1, withTint);
		// one of the two sign texts is on screen
		mPrefs.edit().putBoolean("user_text_enabled", false).commit();
		assertEquals(withTint - 1, mHost.frame());
		mPrefs.edit().putBoolean("user_text_enabled", true).putBoolean("toggleevent4", false).commit();
		assertEquals(withTint - 1, mHost.frame());

		float slow = snowFallPerFrame();
		mPrefs.edit().putString("seekbarevent0", "8").commit();
		// Setting seekbarevent0 to "8" doubles how far the snow texture moves per frame.
		assertEquals(2 * slow, snowFallPerFrame(), 0.0001);
	}

	// how far the first front snow layer's texture moves in a frame
	private float snowFallPerFrame() {
		mHost.frame();
		// The seventh quad from the end is the first front snow layer; index 5 is read as its
		// texture offset.
		float v = mHost.glStub.quads.get(mHost.glStub.quads.size() - 7)[5];
		mHost.frame();
		return v - mHost.glStub.quads.get(mHost.glStub.quads.size() - 7)[5];
	}

	@Test
	public void dayMoodReloadsTheSkyAndTheFreeBuildKeepsToTwo() {
		mPrefs.edit().putString("daymood_type", "6").commit();
		assertEquals(0, ShadowToast.shownToastCount());
		// Day mood 6 gives a sky 0.88 of the screen high, and no toast is shown.
		assertEquals(0.88f, skyHeight(), 0.001);
		mPrefs.edit().putString("daymood_type", "8").commit();
		assertEquals(0.66f, skyHeight(), 0.001);
		mPrefs.edit().putString("daymood_type", "1").commit();
		// The free build rejects mood 1 with a toast and keeps the previous sky.
		assertEquals("Snowy Winter Free: " + RuntimeEnvironment.getApplication().getString(R.string.free_version_backgrounds_restriction),
				ShadowToast.getTextOfLatestToast());
		assertEquals(0.88f, skyHeight(), 0.001);
		int textures = mHost.glStub.textures;
		mHost.frame();
		// A rejected mood loads no textures on later frames.
		assertEquals(textures, mHost.glStub.textures);
	}
}
