/*
 * Robolectric tests of the free build's settings screen and of the sunrise light alarm.
 * Preferences are written with commit. The alarm that the app schedules in response is read from
 * the shadow AlarmManager, and the alarm test starts the wallpaper first. Started activities are
 * read back through WallpaperHost.
 */
package de.norlerix.livewallpaper.snowywinter.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bridevan.wallpaper.mainlib.WallpaperTest;

import de.norlerix.livewallpaper.snowywinter.AppData;
import de.norlerix.livewallpaper.snowywinter.stubs.WallpaperHost;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAlarmTest {

	/**
	 * JUnit makes a new instance per test, so each test reads the prefs file of its own fresh
	 * application.
	 */
	private final SharedPreferences mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(new AppData().SHARED_PREFS_NAME(), 0);

	@Test
	public void freeSettingsGreyFullVersionItemsAndPromoteProducts() {
		DroidTecLiveWallpaperSettings settings = Robolectric.buildActivity(DroidTecLiveWallpaperSettings.class).setup().get();
		assertFalse(settings.findPreference("toggleevent0").isEnabled());
		assertFalse(settings.findPreference("lightalarm_enabled").isEnabled());
		assertTrue(settings.findPreference("toggleevent3").isEnabled());
		assertTrue(settings.findPreference("daymood_type").isEnabled());
		assertFalse(((CheckBoxPreference) settings.findPreference("falling_enabled")).isChecked());
		// The default true passed here means false was actually written to the file, not just
		// shown.
		assertFalse(mPrefs.getBoolean("falling_enabled", true));

		// getView builds the preference's row, whose two children are the promoted products.
		ViewGroup products = (ViewGroup) settings.findPreference("productinfo").getView(null, settings.getListView());
		assertEquals(2, products.getChildCount());
		products.getChildAt(1).performClick();
		assertEquals("market://details?id=de.norlerix.livewallpaper.mountainsummer" + new AppData().REFERRER_PROMO_STD(),
				WallpaperHost.startedActivity());
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	// the time at which the light alarm is set for the given sunrise setting
	private long alarmAt(String sunrise) {
		mPrefs.edit().putBoolean("lightalarm_enabled", true).putString("sunrise_time", sunrise).commit();
		// No call besides the commit is made, so the app has to reschedule on the preference
		// change by itself.
		return alarms().peekNextScheduledAlarm().triggerAtTime;
	}

	@Test
	public void lightAlarmStartsTheLightAtTheNextSunrise() throws Exception {
		WallpaperHost.start().frame();
		long at = alarmAt("06:30");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(at);
		// 06:30 is 390 minutes after midnight, in local time.
		assertEquals(6 * 60 + 30, time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE));
		// The next 06:30 always lies within the coming 24 hours.
		assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + 24 * 3600 * 1000L);
		alarm.operation.send();
		assertTrue(WallpaperHost.startedActivity().endsWith("TransparentLightAlarmActivity"));
		mPrefs.edit().putBoolean("lightalarm_enabled", false).commit();
		// Turning the alarm off cancels it and leaves nothing scheduled.
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		// today or tomorrow, and a malformed time is the default 07:00
		long now = System.currentTimeMillis();
		// A sunrise 60 minutes ahead lands today. The one-minute tolerance covers times given only
		// to the minute.
		assertEquals(now + 60 * 60000, alarmAt(WallpaperTest.timeFromNow(60)), 60000.0);
		// A sunrise 60 minutes past lands tomorrow, 24 − 1 = 23 h from now.
		assertEquals(now + 23 * 60 * 60000, alarmAt(WallpaperTest.timeFromNow(-60)), 60000.0);
		time.setTimeInMillis(alarmAt("7.30"));
		assertEquals(7 * 60, time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE));
	}

	@Test
	public void lightAlarmActivityLightsTheScreenUntilTouched() {
		TransparentLightAlarmActivity activity = Robolectric.buildActivity(TransparentLightAlarmActivity.class).setup().get();
		int flags = WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Masking with the four flags checks that each one is set, whatever other flags the window
		// has.
		assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Any touch down ends the activity.
		assertTrue(activity.isFinishing());
	}
}
