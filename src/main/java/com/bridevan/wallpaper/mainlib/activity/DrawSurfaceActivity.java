/*
 * Shows the wallpaper with touch input routed to the renderer published in
 * CustomBasicGlRenderer.sActiveRenderer. The activity also publishes itself in a static field for
 * other code.
 */
package com.bridevan.wallpaper.mainlib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bridevan.wallpaper.mainlib.AppBasicData;
import com.bridevan.wallpaper.mainlib.CustomBasicGlRenderer;
import com.bridevan.wallpaper.mainlib.R;
import com.bridevan.wallpaper.mainlib.StaticUtil;

/**
 * Paints on the wallpaper shown behind it: every touch goes to the active renderer's edit action.
 * The free build shows the full version teaser instead.
 */
public class DrawSurfaceActivity extends Activity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so an
	 * older instance's destroy never clears a newer one.
	 */
	public static DrawSurfaceActivity sDrawSurfaceActivity = null;

	private boolean mEditAllowed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sDrawSurfaceActivity = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		AppBasicData appData = AppBasicData.sAppData;
		if (appData.isFree() && appData.EDIT_MODE_FULLVERSION_ONLY()) {
			// On this path no content view is set and mEditAllowed stays false. Dismissing the
			// teaser finishes the activity.
			StaticUtil.showTeaserTextDialog(this, getString(R.string.teaserdialog_title), appData.fullversionTeaserEditLayout())
					.setOnDismissListener(dialog -> finish());
		} else {
			mEditAllowed = true;
			setContentView(R.layout.draw_surface);
		}
	}

	@Override
	protected void onDestroy() {
		if (sDrawSurfaceActivity == this) {
			sDrawSurfaceActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches fall through to the default handling when editing is not allowed or no renderer
		// is active.
		if (mEditAllowed && CustomBasicGlRenderer.sActiveRenderer != null) {
			CustomBasicGlRenderer.sActiveRenderer.executeEditAction(event);
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void resetUserPainting(View view) {
		// Takes a View as android:onClick handlers do, and clears the user's painting on the
		// active renderer.
		CustomBasicGlRenderer.sActiveRenderer.resetUserPainting();
	}

	public void gotoFullversion(View view) {
		// Opens the store page of the full package with the standard promo referrer.
		StaticUtil.showInMarket(this, getString(R.string.app_package_full_id), AppBasicData.sAppData.MARKET_PREFIX(),
				AppBasicData.sAppData.REFERRER_PROMO_STD());
	}
}
