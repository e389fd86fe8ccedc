/*
 * Installs a new AppData as the shared AppBasicData.sAppData, binds the preference screen to the
 * wallpaper's multi-process preferences file and loads it. In the free build it then unticks the
 * listed checkboxes and disables the listed preferences.
 */
package de.norlerix.livewallpaper.snowywinter.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.bridevan.wallpaper.mainlib.AppBasicData;

import de.norlerix.livewallpaper.snowywinter.AppData;

/**
 * The wallpaper's settings; the free build unticks and disables its full-version settings.
 */
public class DroidTecLiveWallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppData appData = new AppData();
		// Anything in this process that reads sAppData after this point sees this instance.
		AppBasicData.sAppData = appData;
		// The file name and mode must be set before addPreferencesFromResource so that the loaded
		// preferences read and write that file.
		getPreferenceManager().setSharedPreferencesName(appData.SHARED_PREFS_NAME());
		getPreferenceManager().setSharedPreferencesMode(MODE_MULTI_PROCESS);
		addPreferencesFromResource(appData.PREFERENCES_XML());
		if (appData.isFree()) {
			for (String key : appData.deselectKeysFree()) {
				Preference preference = findPreference(key);
				// Keys that are missing or are not checkboxes are skipped. setChecked also stores
				// false in the preferences.
				if (preference instanceof CheckBoxPreference) {
					((CheckBoxPreference) preference).setChecked(false);
				}
			}
			for (String key : appData.disableKeysFree()) {
				Preference preference = findPreference(key);
				if (preference != null) {
					preference.setEnabled(false);
				}
			}
		}
	}
}
