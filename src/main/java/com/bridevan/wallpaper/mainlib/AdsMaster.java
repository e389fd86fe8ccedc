/*
 * Hands out one shared instance, and appData does not change which one. createAdView always
 * returns null, so callers must handle having no ad view. removeAdView detaches a view from its
 * parent group.
 */
package com.bridevan.wallpaper.mainlib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad service, which is not rebuilt: this build is AD_FREE(), so no ad view is made.
 */
public class AdsMaster {

	private static final AdsMaster sInstance = new AdsMaster();

	/**
	 * Every call returns the same instance, whatever appData is.
	 */
	public static AdsMaster getInstance(AppBasicData appData) {
		return sInstance;
	}

	public View createAdView(Activity activity, String location) {
		return null;
	}

	/**
	 * adView must not be null; a view whose parent is not a ViewGroup is left where it is.
	 */
	public void removeAdView(View adView) {
		if (adView.getParent() instanceof ViewGroup) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
	}
}
