/*
 * Declares every value and factory the shared wallpaper code asks of a concrete app: flags,
 * resource ids, colours, sign placements, setting defaults, the product-info view and the sun
 * object. The static sAppData holds the one active configuration. Code that has no other handle to
 * it reads it there, so it must be assigned before that code runs.
 */
package com.bridevan.wallpaper.mainlib;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import javax.microedition.khronos.opengles.GL10;

/**
 * The per-app configuration that the library code reads.
 */
public abstract class AppBasicData {

	/**
	 * Null until the wallpaper service's onCreate assigns it. AnalyticsMaster.track and
	 * ProductInfoPreference.onCreateView read it directly.
	 */
	public static AppBasicData sAppData;

	public abstract boolean isFree();
	public abstract boolean FALLING_ENABLED_DEFAULT();
	public abstract String MARKET_PREFIX();
	public abstract String REFERRER_PROMO_STD();
	public abstract String[] disableKeysFree();
	public abstract String[] deselectKeysFree();
	public abstract View createProductInfoPreferenceContents(Context context, Bitmap extrapromo_bitmap, String extrapromo_starttext,
		String extrapromo_linktext, String extrapromo_linkid);
	public abstract int PREFERENCES_XML();
	/**
	 * Together with the height, this gives the aspect of the part of the background that is used.
	 * The renderer's scrolling width is the surface height × width / height: for a 1200×800 part
	 * on a 1920 px tall screen, that is 2880 px.
	 */
	public abstract int BACKGROUND_ORG_USE_WIDTH();
	public abstract int BACKGROUND_ORG_USE_HEIGHT();
	public abstract int BACKGROUND_IMG_ID();
	public abstract String TAG();
	public abstract String FREE_RATER_SETTINGS();
	public abstract String FULL_RATER_SETTINGS();
	public abstract String SHARED_PREFS_NAME();
	public abstract int[] mSunColors();
	public abstract int BACKGROUND_BLENDFUNC();
	/**
	 * The scroll fraction from 0 to 1 that is used until the engine reports the first real offset.
	 */
	public abstract float PREVIEW_OFFSET();
	public abstract int TEXT_USER_COLOR_DEFAULT();
	/**
	 * Given as fractions of the background: x and y are the sign's top-left corner, width and
	 * height its size. The renderer passes the box's centre on to SwayObject.
	 */
	public abstract float TEXT_USER1_X();
	public abstract float TEXT_USER1_Y();
	public abstract float TEXT_USER1_Z();
	public abstract float TEXT_USER1_WIDTH();
	public abstract float TEXT_USER1_HEIGHT();
	public abstract float TEXT_USER2_X();
	public abstract float TEXT_USER2_Y();
	public abstract float TEXT_USER2_Z();
	public abstract float TEXT_USER2_WIDTH();
	public abstract float TEXT_USER2_HEIGHT();
	public abstract float TEXT_USER1_ROTATION();
	public abstract float TEXT_USER2_ROTATION();
	public abstract int TEXT_USER_BLEND_FUNC();
	public abstract float TEXT_USER_ALPHA();
	public abstract boolean AD_FREE();
	public abstract boolean ANALYTICS_OFF();
	/**
	 * Its length sets how many "toggleevent<i>" keys applyPreferences reads. Each element is the
	 * default for its key.
	 */
	public abstract boolean[] PREFS_TOGGLE_INIT_EVENTS_VAL();
	public abstract String FONT_SIGN();
	/**
	 * The time in ms for the shake rain to fall one screen height. It is also how long the rain
	 * stays before the renderer removes it.
	 */
	public abstract int SHAKE_OBJECTS_FALL_TIME();
	public abstract int BUTTON_ADD_COLOR();
	public abstract int BUTTON_REGULAR_TEXTURE1();
	public abstract int BUTTON_SETTINGS_TEXTURE1();
	/**
	 * When true, the touch buttons include a third one that opens the edit surface.
	 */
	public abstract boolean EDIT_MODE_ENABLED();
	public abstract boolean EDIT_MODE_FULLVERSION_ONLY();
	public abstract int fullversionTeaserEditLayout();
	public abstract int BUTTON_GOTO_EDIT_TEXTURE1();
	public abstract int fullversionTeaserLayout();
	/**
	 * The renderer passes a blank 2×2 white texture and doDrawShade true.
	 */
	public abstract SunUpDown2 newSunUpDown2(GL10 mGL, Texture blank1, Handler mHandler, AlarmManager mAlarmManager,
			Context mContext, boolean doDrawShade);
	/**
	 * The fraction of the sun's tint that is let through onto the shake rain.
	 */
	public abstract float SHAKE_OBJECTS_COLOR_ADD();
	/**
	 * Defaults for the "seekbarevent<i>" keys, which are stored as strings and parsed as floats.
	 */
	public abstract float[] PREFS_SEEKBAR_INIT_EVENTS_VAL();
	public abstract float SUN_USECOLOR_FRACTION();
	public abstract boolean useCustomUserTextBackgroundColor();
}
