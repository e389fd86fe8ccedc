/*
 * Builds a colour picker in code: a vertical layout of a 100-pixel preview, a hue bar and a
 * brightness bar. All three edit one shared HSV array, which the OK button converts back to a
 * colour. Saturation keeps the starting colour's value, because no bar writes index 1.
 */
package com.bridevan.wallpaper.mainlib.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A small colour picker: hue and brightness bars over a preview of the colour.
 */
public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {
		void onOk(AmbilWarnaDialog dialog, int color);
		void onCancel(AmbilWarnaDialog dialog);
	}

	private final AlertDialog mDialog;
	private final View mPreview;
	/**
	 * Hue in degrees and saturation and value in 0..1, as filled by Color.colorToHSV.
	 */
	private final float[] mHsv = new float[3];

	public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
		Color.colorToHSV(color, mHsv);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mPreview = new View(context);
		mPreview.setBackgroundColor(Color.HSVToColor(mHsv));
		layout.addView(mPreview, LinearLayout.LayoutParams.MATCH_PARENT, 100);
		// The hue bar spans 0..359, so the starting hue is truncated to whole degrees.
		layout.addView(createBar(context, 359, (int) mHsv[0], 0));
		// Brightness as a percentage: a value of 0.5 starts the bar at 50.
		layout.addView(createBar(context, 100, (int) (mHsv[2] * 100), 2));
		mDialog = new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onOk(this, Color.HSVToColor(mHsv)))
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancel(this))
				.setOnCancelListener(dialog -> listener.onCancel(this))
				.create();
	}

	// a bar for the HSV component index: hue in degrees, brightness in percent
	private SeekBar createBar(Context context, int max, int progress, final int index) {
		SeekBar bar = new SeekBar(context);
		bar.setMax(max);
		bar.setProgress(progress);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
				// Index 0 stores degrees as they are; index 2 maps percent to 0..1. Moving the hue
				// of pure red to 120 gives pure green.
				mHsv[index] = index == 0 ? value : value / 100f;
				// This also runs for programmatic setProgress calls, because fromUser is ignored.
				mPreview.setBackgroundColor(Color.HSVToColor(mHsv));
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		return bar;
	}

	public void show() {
		mDialog.show();
	}
}
