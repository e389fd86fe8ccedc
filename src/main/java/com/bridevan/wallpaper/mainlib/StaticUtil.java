/*
 * Shared helpers: debug logging under the app's tag, showing a titled dialog built from a layout,
 * opening a store page, and appending a configured falling layer to a caller-owned list of layers.
 */
package com.bridevan.wallpaper.mainlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class StaticUtil {

	public static void Log(String text) {
		// The tag comes from AppBasicData.sAppData, so that static must be set before the first
		// call or this throws a NullPointerException.
		android.util.Log.d(AppBasicData.sAppData.TAG(), text);
	}

	public static AlertDialog showTeaserTextDialog(Activity activity, String title, int layoutId) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title)
				.setView(activity.getLayoutInflater().inflate(layoutId, null)).create();
		dialog.show();
		return dialog;
	}

	public static void showInMarket(Context context, String packageId, String marketPrefix, String referrer) {
		try {
			// The URI is the plain concatenation prefix + package id + referrer, with no separator
			// added. NEW_TASK lets a non-activity context such as the application start it.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketPrefix + packageId + referrer))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			// Without an app that handles the URI, the failure is only logged and the user sees
			// nothing.
			Log("No market app: " + e.getMessage());
		}
	}

	public static void createRainLayer(GL10 gl, ArrayList<FallObject> rainObjects, Texture tex, int fallTime,
			float xShift, float z, int addColor, float alpha, float speedFactor) {
		FallObject layer = new FallObject(gl, tex, fallTime, xShift, z);
		layer.setBasicAddColor(addColor);
		layer.setAlpha(alpha);
		layer.setSpeedFactor(speedFactor);
		// Layers draw in the order they were added, so the caller decides the stacking by the
		// order of its calls.
		rainObjects.add(layer);
	}
}
