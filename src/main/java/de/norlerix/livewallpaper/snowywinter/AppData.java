package de.norlerix.livewallpaper.snowywinter;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.bridevan.wallpaper.mainlib.AppBasicData;
import com.bridevan.wallpaper.mainlib.ProductInfoPreference;
import com.bridevan.wallpaper.mainlib.SunUpDown2;
import com.bridevan.wallpaper.mainlib.Texture;

import de.norlerix.livewallpaper.snowywinter.activity.TransparentLightAlarmActivity;

import javax.microedition.khronos.opengles.GL10;

/**
 * Per-app configuration of the snowy winter wallpaper for the shared library code.
 */
public class AppData extends AppBasicData{
    
	public boolean doDebug()
		{ return false; }
	
	/**
	 * Because this returns true, SHARED_PREFS_NAME resolves to FREE_SETTINGS, and the text dialog
	 * shows the teaser instead of the colour picker.
	 */
	public boolean isFree() { return true; }
	
	public boolean isAmazon() { return false; }
	
	// determines whether the setting "falling objects" is enabled
	// by default in the current preferences
	public boolean FALLING_ENABLED_DEFAULT(){ return true; }
	public boolean FALLING_ENABLED_FREE(){ return true; }

	private String MARKET_PREFIX_GOOGLE(){
		return "market://details?id=";
	}

	private String MARKET_PREFIX_AMAZON(){
		return "amzn://apps/android?p=";
	}
	
	/**
	 * The package id is appended directly after this prefix.
	 */
	public String MARKET_PREFIX(){
		return isAmazon() ? MARKET_PREFIX_AMAZON()
				: MARKET_PREFIX_GOOGLE();
	}
	
	/**
	 * The referrer is appended after the package id inside the market URL. Its inner & and = are
	 * percent-encoded so they stay part of the referrer value and don't become separate URL
	 * parameters.
	 */
	public String REFERRER_PROMO_STD(){
		// Marketing
		
		// no referrer for Amazon
		return isAmazon() ? ""
				// UTM code with & substituted by %26
				// and = sign by %3D
				: "&referrer=utm_source%3Ddetoarlivewallpapersnowywinter%26utm_medium%3Dprefsteaser%26utm_campaign%3Dsnowywinterpromo";
	}	
	
	/**
	 * Unlike REFERRER_PROMO_STD, this is a plain, unencoded query string that starts with "/?".
	 */
	public String REFERRER_SOS(){
		// Marketing
		return "/?utm_source=detoarlivewallpapersnowywinter&utm_medium=prefsteaser&utm_campaign=sospromo";
	}
	
	// Returns the keys of the preferences which are disabled
	// when no full version is installed
	public String[] disableKeysFree(){
	    // toggleevent3, 5 and 13 are not listed, so they stay usable in the free version.
	    return new String[]{
				"mood_color_enabled",
				"mood_color",
				"toggleevent0",
				"toggleevent1",
				"toggleevent2",
				"toggleevent4",
				"toggleevent6",
				"toggleevent7",
				"toggleevent8",
				"toggleevent9",
				"toggleevent10",
				"toggleevent11",
				"toggleevent12",
				"toggleevent14",
				"flag_enabled",
				"flag_type",
				"flag_color",
				"sunset_type",
				"lightalarm_enabled",
				"suntime",
				"sunrise_time",
				"shakeintense",
				"sunset_time",
				"shake_enabled",
				"fps",
				"watermove",
				"sway",
				"falling_enabled",
				"orientation_enabled"
	    		};
	}
	
	// Returns the keys of the preferences that have to be deselected
	// when no full version is installed
	public String[] deselectKeysFree(){
	    // All three keys also appear in disableKeysFree, so they are both switched off and
	    // disabled.
	    return new String[]{
	    		"shake_enabled",
	    		"falling_enabled",
	    		"orientation_enabled",
	    		};	
	}
	
	/************************************************************************/
	// builds the product info views shown in the preferences
	public View createProductInfoPreferenceContents(Context context, Bitmap extrapromo_bitmap, String extrapromo_starttext, 
		String extrapromo_linktext, String extrapromo_linkid  ){
		
		// Full version entry first, then the extra promo entry.
		LinearLayout all_products = new LinearLayout(context);
		all_products.setOrientation(LinearLayout.VERTICAL);
		
		View full_product = ProductInfoPreference.createProductInfoView(context, this
				, null
				, R.drawable.icon512pro
				, null
				, context.getResources().getString(R.string.fullversion_pre_link)
				, context.getResources().getString(R.string.fullversion_link_name)
				, context.getResources().getString(R.string.fullversion_post_link)
				, context.getResources().getString(R.string.fullversion_promo_endtext)
				, context.getResources().getString(R.string.snowywinter_full_package_name) );

		// Without a bitmap, every text and the target package come from resources. With one, the
		// caller's start text, link text and link id are used, and the pre- and post-link texts
		// are empty.
		View mountain_freeproduct = ProductInfoPreference.createProductInfoView(context, this
				, extrapromo_bitmap==null ? context.getResources().getString(R.string.extrapromo_starttext) : extrapromo_starttext
				, R.drawable.icon512promo
				, extrapromo_bitmap
				, extrapromo_bitmap==null ? context.getResources().getString(R.string.extrapromo_pre_link) : ""
				, extrapromo_bitmap==null ? context.getResources().getString(R.string.extrapromo_link_name) : extrapromo_linktext
				, extrapromo_bitmap==null ? context.getResources().getString(R.string.extrapromo_post_link) : ""
				, context.getResources().getString(R.string.promo_endtext)
				, extrapromo_bitmap==null ? context.getResources().getString(R.string.mountainsummer_free_package_name) : extrapromo_linkid );
		
		all_products.addView(full_product);
		all_products.addView(mountain_freeproduct);

		return all_products;
	}
	/**********************************************************************/
	
	
	// Returns the id of the settings xml file
	public int PREFERENCES_XML()
		{ return R.xml.springflowers_settings; }
	
	// Returns the width of the original picture background1.jpg
	public int BACKGROUND_ORG_USE_WIDTH()
		{ return 1836; }
	
	// Returns the height of the original picture background1.jpg
	public int BACKGROUND_ORG_USE_HEIGHT()
		{ return 1024; }
	
	// Returns the full height of the original background image
	public int BACKGROUND_ORG_FULL_HEIGHT()
		{ return 1024; }
	
	// Returns the id of the background image
	public int BACKGROUND_IMG_ID()
		{ return R.drawable.background1; }
		
	// Returns the TAG (used for logging)
	public String TAG()
		{ return "de.norlerix.livewallpaper.snowywinter"; }
	
	/**
	 * Same value as TAG().
	 */
	public String PREFERENCE_NS()
		{ return "de.norlerix.livewallpaper.snowywinter"; }
	
	// Returns the alpha value for circle objects that represent drops
	public int OBJECT_RAIN_ALPHA()
		{ return 191; }
	
	// Returns the alpha value for normal rain & snow objects
	public int FALL_STD_ALPHA()
		{ return 230; }

	// Returns the name of the preferences holding the settings
	// of the free version of the App
	public String FREE_SETTINGS() { return "de.norlerix.livewallpaper.snowywinter.free.settings"; }
	// Returns the name of the preferences holding the settings
	// of the full version of the App
	public String FULL_SETTINGS() { return "de.norlerix.livewallpaper.snowywinter.full.settings"; }
	
	// Returns the name of the preferences used by the rate dialog (free version)
	public String FREE_RATER_SETTINGS() { return "de.norlerix.livewallpaper.snowywinter.free.apprater"; }
	// Returns the name of the preferences used by the rate dialog (full version)
	public String FULL_RATER_SETTINGS() { return "de.norlerix.livewallpaper.snowywinter.full.apprater"; }
	
	// Returns the correct name of the shared preferences
	public String SHARED_PREFS_NAME() { return isFree() ? FREE_SETTINGS()
			: FULL_SETTINGS(); }

	// returns the fraction on top of the main picture image where
	// sky is regularly expected 
	public float mTopFract(){ return 0.4f; }
	
	private int lightYellow(){return Color.rgb(255, 255, 213);}
	private int orange(){return Color.rgb(255, 227, 177);}
	private int orangeyellow(){return Color.rgb(240, 170, 90);}
	private int lastred(){return Color.rgb(255, 120, 96);}
	private int blacklastred(){return Color.rgb(134, 86, 86);}
	private int verydarkblue(){return Color.rgb(50, 50, 58);}
	
	// specifies the set of sun colors
	@Override
	public int[] mSunColors(){
		// Runs from white through yellow, orange and red to dark blue, with the last colour
		// repeated.
		return new int[]{Color.WHITE,
				Color.WHITE,
				lightYellow(),
				orangeyellow(),
				lastred(),
				blacklastred(),
				verydarkblue(),
				verydarkblue() };
	}

	public int BACKGROUND_BLENDFUNC()
		{ return GL10.GL_ONE; }
	
	@Override
	public float PREVIEW_OFFSET()
		{ return 0.3F; }
	
	public boolean SHOW_TULIPS_FREE() { return false; }
	public boolean SHOW_GET_FULL_VERSION() { return true; }
	public int MAX_NON_PREMULTI_IMG_SIZE() { return 8192; }
	
	public float FALL_OBJECT_STD_CIRCLE_ROOT()
		{ return -1.1F; }
	
	// Specifies the default colour of the user texts
	public int TEXT_USER_COLOR_DEFAULT()
		{ return Color.rgb(255,255,128); }

	// Specify the position of the user text overlays
	public float TEXT_USER1_X() { return 0.04f; }
	/**
	 * With these values, text 1 spans x 0.04 to 0.175 and text 2 spans 0.416 to 0.526, so the two
	 * overlays do not overlap horizontally.
	 */
	public float TEXT_USER1_Y() { return 0.78f; }
	public float TEXT_USER1_Z() { return 0.4f; }
	public float TEXT_USER1_WIDTH() { return 0.135f; }
	public float TEXT_USER1_HEIGHT() { return 0.20f; }
	public float TEXT_USER2_X() { return 0.416f; }
	public float TEXT_USER2_Y() { return 0.775f; }
	public float TEXT_USER2_Z() { return 0.4f; }
	public float TEXT_USER2_WIDTH() { return 0.11f; }
	public float TEXT_USER2_HEIGHT() { return 0.20f; }
	public float TEXT_USER1_ROTATION(){ return -5f; }
	public float TEXT_USER2_ROTATION(){ return -3.3f; }
	public int TEXT_USER_BLEND_FUNC() { return GL10.GL_ZERO; }
	// The alpha of the user texts
	public float TEXT_USER_ALPHA() { return 0.75f; }
	
	public String POSTCARD_FILENAME(){ return "winter_postcard.jpg"; }
	
	public boolean AD_FREE() { return true; }
	public boolean ANALYTICS_OFF() { return true; }
	/**
	 * Holds 14 initial values.
	 */
	public boolean[] PREFS_TOGGLE_INIT_EVENTS_VAL() {
		return new boolean[]{ true,false,false,false,true,
				false,false,false,false,true,true,true,false,true };
	}
	
	public float SUN_RED_FRACTION() { return 0.5f; }
	public float SUN_BLUE_FRACTION() { return 0.7f; }

	public String ADMOB_ID() {
		return "ADMOB_ID_PLACEHOLDER"; }
	public String ANALYTICS_ID() {
		return "ANALYTICS_ID_PLACEHOLDER"; }
	public String FONT_SIGN()
		{return "fonts/aescrawl.ttf";}
	
	public int SHAKE_OBJECTS_FALL_TIME(){ return 7000; }
	public int BUTTON_ADD_COLOR(){ return 0xD0AAFF; }
	public int BUTTON_REGULAR_TEXTURE1(){ return R.drawable.bluebutton2; }
	public int BUTTON_SETTINGS_TEXTURE1(){ return R.drawable.blue2_settings; }
	public boolean EDIT_MODE_ENABLED(){ return true; }
	public boolean EDIT_MODE_FULLVERSION_ONLY(){ return true; }
	public int fullversionTeaserEditLayout(){ return R.layout.fullversion_edit_teaser; }
	public int BUTTON_GOTO_EDIT_TEXTURE1(){ return R.drawable.blue2_edit; }
	public boolean SHOW_TOUCH_OBJECTS_FREE(){ return false; }
	public int fullversionTeaserLayout(){ return R.layout.fullversion_teaser; }
	public float TOUCH_OBJECTS_MAX_Y(){ return 1f; }
	
	/**
	 * Passes TransparentLightAlarmActivity so the library's sun object opens this app's activity.
	 */
	@Override
	public SunUpDown2 newSunUpDown2(
			final GL10 mGL,
			final Texture blank1,
			final Handler	mHandler,
			final AlarmManager mAlarmManager,
			final Context mContext,
			boolean doDrawShade
			) {
		return new SunUpDown2( mGL, blank1, mHandler, mAlarmManager,
				mContext, TransparentLightAlarmActivity.class, doDrawShade );
	}
	@Override
	public float SHAKE_OBJECTS_COLOR_ADD() {
		return 0.2f;
	}
	@Override
	public float[] PREFS_SEEKBAR_INIT_EVENTS_VAL(){
		// A single initial seekbar value.
		return new float[]{ 4.0f };
	}	
	@Override
	public float SUN_USECOLOR_FRACTION() {
		return 0.7f;
	}
	
	@Override
	public boolean useCustomUserTextBackgroundColor(){
		return true;
	}
	
}
