/*
 * Turns the current clock time and the "HH:MM" sunrise_time and sunset_time settings into a 0..1
 * night fraction. The fraction feeds getAddColor, which tints the sun, and draw, which sets the
 * alpha of an optional black shade. setLightAlarm uses only the sunrise setting. Every call
 * rereads the preferences, so a changed time takes effect at once without rebuilding the object.
 */
package com.bridevan.wallpaper.mainlib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

/**
 * Day and night from the clock and the sunrise_time / sunset_time settings: the sun's tint, the
 * night shade and the light alarm at sunrise.
 */
public class SunUpDown2 {

	// minutes before and after sunset or sunrise over which the fraction ramps
	private static final int RAMP_MINUTES = 60;

	private final AlarmManager mAlarmManager;
	private final Context mContext;
	private final Class mAlarmActivity;
	private final SharedPreferences mPrefs;
	private final StandardDrawObject mShade;
	/**
	 * Per-channel tint multiplied into getAddColor's result. The default white, 0xffffff, leaves
	 * the sun colour unchanged.
	 */
	private int mAddColor2 = 0xffffff;

	public SunUpDown2(GL10 gl, Texture blank1, Handler handler, AlarmManager alarmManager, Context context,
			Class alarmActivity, boolean doDrawShade) {
		mAlarmManager = alarmManager;
		mContext = context;
		mAlarmActivity = alarmActivity;
		// Multi-process mode so that reads see values written from another process.
		mPrefs = context.getSharedPreferences(AppBasicData.sAppData.SHARED_PREFS_NAME(), Context.MODE_MULTI_PROCESS);
		// The shade exists only when requested. draw checks for null, so nothing is drawn without
		// it.
		mShade = doDrawShade ? new StandardDrawObject(gl, blank1, 0, 0, 0, 1) : null;
		if (mShade != null) {
			mShade.setBasicAddColor(0);
		}
	}

	// minutes after midnight of an "HH:MM" setting, or the default when it is malformed
	private int getMinutes(String key, int defaultMinutes) {
		try {
			// A missing setting gives "", and parsing that throws; "7" has no second part, so
			// time[1] throws. Both fall to the catch. Extra parts are ignored, so "7:30:15" gives
			// 450.
			String[] time = mPrefs.getString(key, "").split(":");
			int hours = Integer.parseInt(time[0].trim()), minutes = Integer.parseInt(time[1].trim());
			return hours >= 0 && hours < 24 && minutes >= 0 && minutes < 60 ? hours * 60 + minutes : defaultMinutes;
		} catch (RuntimeException e) {
			return defaultMinutes;
		}
	}

	/**
	 * 0 by day .. 1 by night, ramping linearly from RAMP_MINUTES before to RAMP_MINUTES after
	 * sunset and back around sunrise.
	 */
	public double getActSundownFraction() {
		Calendar now = Calendar.getInstance();
		int sunset = getMinutes("sunset_time", 19 * 60);
		// Minutes since the last sunset, kept in 0..1439 by adding a day before the modulo. For
		// example, 01:00 with sunset at 19:00 gives (60 - 1140 + 1440) % 1440 = 360.
		int sinceSunset = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - sunset + 1440) % 1440;
		// Length of the night in minutes. Sunset 19:00 and sunrise 07:00 give (420 - 1140 + 1440)
		// % 1440 = 720.
		int night = (getMinutes("sunrise_time", 7 * 60) - sunset + 1440) % 1440;
		// Signed distance to the nearer night edge: positive inside the night, negative outside
		// it. At 18:30 sinceSunset is 1410, which is at least 720, so the result is -min(690, 30)
		// = -30.
		int intoNight = sinceSunset < night ? Math.min(sinceSunset, night - sinceSunset)
				: -Math.min(sinceSunset - night, 1440 - sinceSunset);
		// -30 gives 0.5 - 30/120 = 0.25. Exactly at sunset the value is 0.5. From RAMP_MINUTES
		// into the night or the day on, the clamp pins it to 1 or 0.
		return Math.max(0, Math.min(1, 0.5 + intoNight / (2.0 * RAMP_MINUTES)));
	}

	public void setAddColor2(int addColor2) {
		mAddColor2 = addColor2;
	}

	// the sun colours interpolated at the fraction, mixed with white, times the day mood's tint
	public int getAddColor() {
		int[] colors = AppBasicData.sAppData.mSunColors();
		float use = AppBasicData.sAppData.SUN_USECOLOR_FRACTION();
		float pos = (float) getActSundownFraction() * (colors.length - 1);
		// pos spreads the fraction over the colour gaps. i is capped at length - 2, so a fraction
		// of 1 uses the last pair with t = 1. The array needs at least two colours.
		int i = Math.min((int) pos, colors.length - 2);
		// With three colours and fraction 0.75, pos is 1.5, so i is 1 and t is 0.5: halfway
		// between the second and third colour.
		float t = pos - i;
		int[] channels = new int[3];
		for (int c = 0; c < 3; c++) {
			int shift = 16 - 8 * c;
			float sun = ((colors[i] >> shift) & 0xff) * (1 - t) + ((colors[i + 1] >> shift) & 0xff) * t;
			// A use of 0 gives white and a use of 1 gives the full sun channel; the result is then
			// scaled by the mAddColor2 channel divided by 255.
			channels[c] = (int) ((255 - use * (255 - sun)) * ((mAddColor2 >> shift) & 0xff) / 255f);
		}
		// Color.rgb sets alpha to 0xff.
		return Color.rgb(channels[0], channels[1], channels[2]);
	}

	// black over the screen, darker by night
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth, int totalHeight) {
		if (mShade != null) {
			// The shade's alpha goes from 0 by day to 0.5 at full night.
			mShade.setAlpha(0.5f * (float) getActSundownFraction());
			int size = Math.max(canvasWidth, canvasHeight);
			// Passes offset 0 and a square total of the larger canvas side, so the shade does not
			// move with scrolling.
			mShade.draw(canvasWidth, canvasHeight, 0, size, size);
		}
	}

	// an alarm at the next sunrise that starts the alarm activity, or none
	public void setLightAlarm(boolean enabled) {
		// The same context, activity and request code give an equal PendingIntent on every call,
		// so cancel here matches an alarm set by an earlier call.
		PendingIntent intent = PendingIntent.getActivity(mContext, 0,
				new Intent(mContext, mAlarmActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
		if (!enabled) {
			mAlarmManager.cancel(intent);
			return;
		}
		int sunrise = getMinutes("sunrise_time", 7 * 60);
		Calendar alarm = Calendar.getInstance();
		alarm.set(Calendar.HOUR_OF_DAY, sunrise / 60);
		alarm.set(Calendar.MINUTE, sunrise % 60);
		alarm.set(Calendar.SECOND, 0);
		alarm.set(Calendar.MILLISECOND, 0);
		// If today's sunrise is now or already past, the alarm moves to tomorrow. At 08:00 with
		// sunrise at 07:00 it rings tomorrow at 07:00.
		if (!alarm.after(Calendar.getInstance())) {
			alarm.add(Calendar.DAY_OF_MONTH, 1);
		}
		// RTC_WAKEUP wakes the device. Setting an alarm for an equal PendingIntent replaces any
		// earlier one.
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, alarm.getTimeInMillis(), intent);
	}
}
