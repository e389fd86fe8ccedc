/*
 * Robolectric tests for the sign-text dialog, the full-version teaser, the colour picker and the
 * rating prompt. Before each test a wallpaper is started through WallpaperHost and one frame is
 * drawn. Results are read back from the wallpaper's preferences, from the active renderer, and
 * from WallpaperHost.startedActivity. The assertions compare that value with "-" when nothing was
 * started, with a market URI, or with an activity class name.
 */
package com.bridevan.wallpaper.mainlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.bridevan.wallpaper.mainlib.activity.RateDialogActivity;
import com.bridevan.wallpaper.mainlib.activity.TextDisplayDialogActivity;
import com.bridevan.wallpaper.mainlib.ambilwarna.AmbilWarnaDialog;

import de.norlerix.livewallpaper.snowywinter.AppData;
import de.norlerix.livewallpaper.snowywinter.stubs.WallpaperHost;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private final AppData mAppData = new AppData();
	/**
	 * The same preferences file the wallpaper and the dialogs use, so the tests see what was
	 * saved.
	 */
	private final SharedPreferences mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(mAppData.SHARED_PREFS_NAME(), 0);
	private WallpaperHost mHost;

	@Before
	public void startWallpaper() {
		// A live renderer is needed because the tests read and replace
		// CustomBasicGlRenderer.sActiveRenderer's objects.
		mHost = WallpaperHost.start();
		mHost.frame();
	}

	// the index-th button whose text holds the given text
	private static void click(Window window, String text, int index) {
		ArrayList<View> views = new ArrayList<View>();
		// The match is a case-insensitive substring, so "Colour" also matches "Default colour".
		// index picks among all matches in view-tree order and throws when there are too few.
		window.getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(index).performClick();
	}

	private TextDisplayDialogActivity openTextDialog() {
		// setup runs the activity through create, start and resume, so its dialog views exist.
		return Robolectric.buildActivity(TextDisplayDialogActivity.class).setup().get();
	}

	private EditText field(Activity activity, int id) {
		return activity.findViewById(id);
	}

	@Test
	public void okSavesTheSignTextsAndTheWallpaperShowsThem() {
		TextDisplayDialogActivity dialog = openTextDialog();
		// The field starts with the layout's text when nothing has been saved.
		assertEquals("Merry\nChristmas", field(dialog, R.id.editUserText1).getText().toString());
		field(dialog, R.id.editUserText1).setText("Frohe");
		field(dialog, R.id.editUserText2).setText("");
		// Kept so the test can check that the next frame builds a new sign-text object instead of
		// reusing this one.
		StandardDrawObject oldText = CustomBasicGlRenderer.sActiveRenderer.mUserText1;
		click(dialog.getWindow(), "OK", 0);
		assertTrue(dialog.isFinishing());
		assertEquals("Frohe", mPrefs.getString("user_text1", null));
		// The colour was never changed, so the default colour is stored.
		assertEquals(mAppData.TEXT_USER_COLOR_DEFAULT(), mPrefs.getInt("text1color", 0));
		assertTrue(mPrefs.getBoolean("user_text_enabled", false));
		mHost.frame();
		assertNotSame(oldText, CustomBasicGlRenderer.sActiveRenderer.mUserText1);

		// an empty text leaves the layout's own text in the field
		dialog = openTextDialog();
		assertEquals("Frohe", field(dialog, R.id.editUserText1).getText().toString());
		assertEquals("Happy\nNew Year", field(dialog, R.id.editUserText2).getText().toString());
	}

	@Test
	public void cancelAndLeavingCloseWithoutSaving() {
		TextDisplayDialogActivity dialog = openTextDialog();
		field(dialog, R.id.editUserText1).setText("Frohe");
		click(dialog.getWindow(), "Cancel", 0);
		assertTrue(dialog.isFinishing());
		assertFalse(mPrefs.contains("user_text1"));
		// Leaving the activity, shown here by pausing it, also finishes it without saving.
		dialog = Robolectric.buildActivity(TextDisplayDialogActivity.class).setup().pause().get();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void freeColourButtonsShowTheTeaserAndDefaultsResetTheColour() {
		TextDisplayDialogActivity dialog = openTextDialog();
		// In the free build the colour button opens the full-version teaser instead of a picker.
		click(dialog.getWindow(), "Colour", 0);
		AlertDialog teaser = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(teaser.isShowing());
		click(teaser.getWindow(), "Get the full version", 0);
		// The teaser's button opens the full package's store page.
		assertEquals("market://details?id=de.norlerix.livewallpaper.snowywinter.full" + mAppData.REFERRER_PROMO_STD(),
				WallpaperHost.startedActivity());

		field(dialog, R.id.editUserText2).setTextColor(Color.RED);
		click(dialog.getWindow(), "Default colour", 0);
		// The first default button belongs to the first text, so the second text keeps its red
		// colour.
		assertEquals(Color.RED, field(dialog, R.id.editUserText2).getCurrentTextColor());
		// The second default button resets the second text, so OK stores the default colour for
		// text2color.
		click(dialog.getWindow(), "Default colour", 1);
		click(dialog.getWindow(), "OK", 0);
		assertEquals(mAppData.TEXT_USER_COLOR_DEFAULT(), mPrefs.getInt("text2color", 0));
	}

	@Test
	public void colourPickerHandsOnTheColourOrCancels() {
		// picked[0] holds the last colour reported by OK and picked[1] counts cancels. An array
		// lets the anonymous listener write to them.
		final int[] picked = { 0, 0 };
		AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
			public void onOk(AmbilWarnaDialog dialog, int color) {
				picked[0] = color;
			}
			public void onCancel(AmbilWarnaDialog dialog) {
				picked[1]++;
			}
		};
		TextDisplayDialogActivity activity = openTextDialog();
		new AmbilWarnaDialog(activity, Color.RED, listener).show();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The custom container's first child is the picker's layout. Its children are the preview
		// at 0, the hue bar at 1 and the brightness bar at 2.
		ViewGroup picker = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		((SeekBar) picker.getChildAt(1)).setProgress(120);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dialog button clicks are delivered through the main looper, so it must be idled before
		// the listener has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.GREEN, picked[0]);
		assertEquals(0, picked[1]);
		new AmbilWarnaDialog(activity, Color.RED, listener).show();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel leaves the picked colour unchanged and only adds a cancel.
		assertEquals(Color.GREEN, picked[0]);
		assertEquals(1, picked[1]);
	}

	private void answerRateDialog(int button) {
		// Each answer builds a new activity, whose onCreate shows a new dialog.
		Robolectric.buildActivity(RateDialogActivity.class).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rateDialogAsksFromTheFifthLaunchThreeDaysOn() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences rater = app.getSharedPreferences(mAppData.FREE_RATER_SETTINGS(), 0);
		for (int i = 0; i < 5; i++) {
			RateDialogActivity.appLaunched(app, mAppData);
		}
		// Five launches reach the count, but not three days since the first launch, so no prompt
		// starts.
		assertEquals("-", WallpaperHost.startedActivity());
		// Backdated four days with a count of 3: the next launch makes 4 and stays quiet, and the
		// one after makes 5 and prompts.
		rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).putLong("launch_count", 3).commit();
		RateDialogActivity.appLaunched(app, mAppData);
		assertEquals("-", WallpaperHost.startedActivity());
		RateDialogActivity.appLaunched(app, mAppData);
		assertTrue(WallpaperHost.startedActivity().endsWith("RateDialogActivity"));

		// "Later" zeroes the count.
		answerRateDialog(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, rater.getLong("launch_count", -1));
		answerRateDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(rater.getBoolean("dontshowagain", false));
		// The file is cleared after "never" so that the positive answer can be checked separately.
		rater.edit().clear().commit();
		answerRateDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=de.norlerix.livewallpaper.snowywinter" + mAppData.REFERRER_PROMO_STD(),
				WallpaperHost.startedActivity());
		// Date 1 and count 9 would meet both thresholds, but the positive answer set
		// dontshowagain, so nothing starts.
		rater.edit().putLong("date_firstlaunch", 1).putLong("launch_count", 9).commit();
		RateDialogActivity.appLaunched(app, mAppData);
		assertEquals("-", WallpaperHost.startedActivity());
	}
}
