/*
 * Counts launches in a rater preferences file, chosen by whether the build is free or full. Once
 * both thresholds are met, it starts itself as a new task and shows a three-button dialog whose
 * answers write back to the same file. appLaunched is called once per launch; onCreate only shows
 * the dialog and finishes when it is dismissed.
 */
package com.bridevan.wallpaper.mainlib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bridevan.wallpaper.mainlib.AppBasicData;
import com.bridevan.wallpaper.mainlib.R;
import com.bridevan.wallpaper.mainlib.StaticUtil;

/**
 * Asks for a rating from the LAUNCHES_UNTIL_PROMPT-th launch on, DAYS_UNTIL_PROMPT days after the
 * first, unless "never" was chosen.
 */
public class RateDialogActivity extends Activity {

	private static final int LAUNCHES_UNTIL_PROMPT = 5;
	private static final int DAYS_UNTIL_PROMPT = 3;

	private static SharedPreferences getRaterPrefs(Context context, AppBasicData appData) {
		return context.getSharedPreferences(appData.isFree() ? appData.FREE_RATER_SETTINGS() : appData.FULL_RATER_SETTINGS(), 0);
	}

	public static void appLaunched(Context context, AppBasicData appData) {
		SharedPreferences prefs = getRaterPrefs(context, appData);
		// After "rate" or "never", counting stops for good.
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		// The getLong default is now, so the first call records its own time and later calls keep
		// it.
		long firstLaunch = prefs.getLong("date_firstlaunch", System.currentTimeMillis());
		// commit writes synchronously, so the next launch sees the new values.
		prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).commit();
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
			context.startActivity(new Intent(context, RateDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final AppBasicData appData = AppBasicData.sAppData;
		final SharedPreferences prefs = getRaterPrefs(this, appData);
		new AlertDialog.Builder(this).setTitle(R.string.rate_title).setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate, (dialog, which) -> {
					// Rating opens this package's own store page and stops further prompts.
					StaticUtil.showInMarket(this, getPackageName(), appData.MARKET_PREFIX(), appData.REFERRER_PROMO_STD());
					prefs.edit().putBoolean("dontshowagain", true).commit();
				})
				.setNeutralButton(R.string.later, (dialog, which) -> prefs.edit().putLong("launch_count", 0).commit())
				.setNegativeButton(R.string.never, (dialog, which) -> prefs.edit().putBoolean("dontshowagain", true).commit())
				.setOnDismissListener(dialog -> finish())
				.show();
	}
}
