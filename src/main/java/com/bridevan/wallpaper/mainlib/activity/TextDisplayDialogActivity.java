/*
 * Edits the two user text overlays and their colours, loading them from shared preferences and
 * writing them back when OK is pressed. onCreate claims the static single-instance slot under the
 * lock, finishing any earlier instance, and builds the editor layout with its ad view; onDestroy
 * clears the slot and removes the ad view. The colour buttons open a colour picker on paid builds
 * and a teaser dialog on free builds. The activity finishes on pause, or on losing focus while
 * mNoDialogOpen is true.
 */
package com.bridevan.wallpaper.mainlib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridevan.wallpaper.mainlib.AdsMaster;
import com.bridevan.wallpaper.mainlib.AnalyticsMaster;
import com.bridevan.wallpaper.mainlib.AppBasicData;
import com.bridevan.wallpaper.mainlib.R;
import com.bridevan.wallpaper.mainlib.StaticUtil;
import com.bridevan.wallpaper.mainlib.ambilwarna.AmbilWarnaDialog;

/**
 * Dialog-styled activity that edits the two user text overlays and their colours. Only one
 * instance is kept alive at a time, tracked in sTextDisplayDialogActivity under sTextDisplayDialogActLock.
 */
public class TextDisplayDialogActivity extends Activity {
	
	/**
	 * Checked together with sDoNotStart in onCreate, and reset to false when the registered
	 * instance is destroyed.
	 */
	public static boolean sStartFromActivePrefs = false;
	public static Object sTextDisplayDialogActLock = new Object();
	/**
	 * The registered instance; this class reads and writes it only inside
	 * sTextDisplayDialogActLock.
	 */
	public static TextDisplayDialogActivity sTextDisplayDialogActivity = null;

	/**
	 * When true, onCreate finishes at once unless sStartFromActivePrefs is also true.
	 */
	public static boolean sDoNotStart = false;
	
	private AlertDialog mDialog;
	/**
	 * Focus loss finishes the activity only while this is true; onCreate sets it false before
	 * building the layout.
	 */
	private boolean mNoDialogOpen = true;
	
	private EditText mInput1 = null,
			         mInput2 = null;
	/**
	 * Created in createEditTextDialog and handed back to AdsMaster on rebuild or destroy.
	 */
	private View mAdViewParent = null;
	private SharedPreferences mPrefs = null;
	
	// ensure there is only one Activity running
	protected void onDestroy(){
		synchronized(sTextDisplayDialogActLock){
			// Clear the slot only if it still points here, because a newer instance may already
			// have replaced this one in its onCreate.
			if( sTextDisplayDialogActivity==this ){
				sTextDisplayDialogActivity=null;
				mNoDialogOpen = true;
				sStartFromActivePrefs = false;
			}
		}
		if( mAdViewParent != null ){
			AdsMaster.getInstance(AppBasicData.sAppData).removeAdView(mAdViewParent);
			mAdViewParent = null;
		}
		super.onDestroy();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		synchronized(sTextDisplayDialogActLock){
			// Finishing the older instance before registering keeps at most one instance in the
			// slot.
			if( sTextDisplayDialogActivity != null ){
				sTextDisplayDialogActivity.finish();
				sTextDisplayDialogActivity = null;
			}
			// do not start unless started from the active preferences
			if( sDoNotStart && !sStartFromActivePrefs ){
				finish();
				return;
			}
			sTextDisplayDialogActivity = this;
		}
		
		AnalyticsMaster.trackActLocation("text_display_dialog");
		
		RateDialogActivity.appLaunched(this, AppBasicData.sAppData);
		
		// An empty layout is set first, so the activity still has content if building the editor
		// throws or returns null.
		setContentView(new LinearLayout(this));
		
		try{
			// show the wallpaper behind the activity
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
			mNoDialogOpen = false;
			
			LinearLayout content = createEditTextDialog();
			if( content != null )
				setContentView(content);
			
		} catch( Exception e ){
			StaticUtil.Log("TextDisplayDialogActivity failed.");
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		if (!hasFocus && mNoDialogOpen) {
			
			if( mDialog != null )
				mDialog.dismiss();
			
			finish();
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	private LinearLayout createEditTextDialog(){		
		
		// MODE_MULTI_PROCESS makes this read pick up values that another process has written to
		// the same preferences file.
		mPrefs = getSharedPreferences(AppBasicData.sAppData.SHARED_PREFS_NAME(), Context.MODE_MULTI_PROCESS);
		if (mPrefs==null)
			StaticUtil.Log("Prefs missing!");
		else {

			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout text_user_settings = (LinearLayout) 
					inflater.inflate(R.layout.textuser_settings, null);

			String text1 = mPrefs.getString ("user_text1", getString(R.string.userstringinit1));
			String text2 = mPrefs.getString ("user_text2", getString(R.string.userstringinit2));
			mInput1 = text_user_settings.findViewById(R.id.editUserText1);
			mInput2 = text_user_settings.findViewById(R.id.editUserText2);
			
			if( AppBasicData.sAppData.useCustomUserTextBackgroundColor() ){
				// ensure there is contrast
				mInput1.setBackgroundColor(Color.DKGRAY);
				mInput2.setBackgroundColor(Color.DKGRAY);
			}
			
			// An empty or missing stored text leaves the layout's own text in place.
			if (text1 != null && text1.compareTo("") != 0 )
				mInput1.setText(text1);			
			// Without a stored colour, the app's default user-text colour is used.
			mInput1.setTextColor(mPrefs.getInt( "text1color", AppBasicData.sAppData.TEXT_USER_COLOR_DEFAULT() ) );
			if (text2 != null &&text2.compareTo("") != 0 )
				mInput2.setText(text2);
			mInput2.setTextColor(mPrefs.getInt( "text2color", AppBasicData.sAppData.TEXT_USER_COLOR_DEFAULT() ) );
			
			// Any earlier ad view is released before a new one is created, so only one is held.
			if( mAdViewParent != null ){
				AdsMaster.getInstance(AppBasicData.sAppData).removeAdView(mAdViewParent);
			}
			mAdViewParent = AdsMaster.getInstance(AppBasicData.sAppData).createAdView(this, "textdialog");
			FrameLayout adViewFrame = text_user_settings.findViewById(R.id.adViewFrame);
			// The ad is inserted at index 0 only when both the frame and the ad view exist.
			if( adViewFrame != null && mAdViewParent != null )
				adViewFrame.addView(mAdViewParent, 0);
			
			return text_user_settings;
		}		
		return null;
	}

	public void onDlgCancel(View view){
		AnalyticsMaster.trackEventButtonPressed("text_cancel");
		finish();
	}

	public void onDlgOk(View view){
		AnalyticsMaster.trackEventButtonPressed("text_ok");
		// If the editor was never built, nothing is saved and the activity stays open.
		if( mPrefs != null && mInput1 != null && mInput2 != null ) {
			String  value1 = mInput1.getText().toString();
			// Colours are read back from the inputs' current text colour, which the colour buttons
			// change, so a picked colour is stored only here.
			int     col1 = mInput1.getTextColors().getDefaultColor();

			String  value2 = mInput2.getText().toString();
			int     col2 = mInput2.getTextColors().getDefaultColor();
			
			// commit writes synchronously before finish, and saving also turns the user text on.
			mPrefs.edit().putString ("user_text1", value1)
						 .putString ("user_text2", value2)
						 .putInt("text1color", col1 )
						 .putInt("text2color", col2 )
			             .putBoolean("user_text_enabled", true)
			             .commit();
			finish();
		}
	}
	
	public void setColor1(View view){
		AnalyticsMaster.trackEventButtonPressed("set_color1");
		showColorChooserDialog(mInput1);
	}
	
	public void setColor1Default(View view){
		AnalyticsMaster.trackEventButtonPressed("set_color1_default");
		// Resets the colour only on screen; it is stored when OK is pressed.
		mInput1.setTextColor(AppBasicData.sAppData.TEXT_USER_COLOR_DEFAULT());
	}
	
	public void setColor2(View view){
		AnalyticsMaster.trackEventButtonPressed("set_color2");
		showColorChooserDialog(mInput2);
	}
	
	public void setColor2Default(View view){
		AnalyticsMaster.trackEventButtonPressed("set_color2_default");
		mInput2.setTextColor(AppBasicData.sAppData.TEXT_USER_COLOR_DEFAULT());
	}
	
	private void showColorChooserDialog(final EditText input){
		// Paid builds open the picker at the input's current colour, and OK applies the chosen
		// colour to that input only.
		if( !AppBasicData.sAppData.isFree() ){
		int color = input.getTextColors().getDefaultColor();
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
		public void onOk(AmbilWarnaDialog dialog, int color) {
			input.setTextColor(color);
		}
		@Override
		public void onCancel(AmbilWarnaDialog dialog) {
			// cancel was selected by the user
		}
		});
		dialog.show();
		
		} else {
			// free version: show the full version teaser instead
			mDialog = StaticUtil.showTeaserTextDialog(this, getString(R.string.teaserdialog_title),
						AppBasicData.sAppData.fullversionTeaserLayout()
				);
		}
	}
	
	public void gotoFullversion(View view){
		StaticUtil.showInMarket(this, getString(R.string.app_package_full_id), AppBasicData.sAppData.MARKET_PREFIX(), AppBasicData.sAppData.REFERRER_PROMO_STD() );
	}
	
	@Override
	protected void onPause() {
		// ensure that this Activity finishes
		finish();
		super.onPause();
	}	
}
