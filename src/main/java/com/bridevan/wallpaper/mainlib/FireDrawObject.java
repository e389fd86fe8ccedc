/*
 * On each draw it picks the flame frame from the clock. It then draws calc as a glow twice the
 * flame's width, centred under it and half its height. The glow uses an orange tint and a pulsing
 * alpha. The flame is drawn last, untinted and opaque, by the parent draw. z is always 0.
 */
package com.bridevan.wallpaper.mainlib;

import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the four flame frames in turn over cycleTime ms, over a flickering glow drawn with calc.
 */
public class FireDrawObject extends StandardDrawObject {

	private final int mCycleTime;
	private final Texture[] mFrames;
	private final Texture mCalc;

	public FireDrawObject(GL10 gl, int cycleTime, Texture f1, Texture f2, Texture f3, Texture f4,
			Texture calc, float xRel, float yRel, float heightRel) {
		super(gl, f1, xRel, yRel, 0, heightRel);
		mCycleTime = cycleTime;
		mFrames = new Texture[] { f1, f2, f3, f4 };
		mCalc = calc;
	}

	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth, int totalHeight) {
		// Taken from uptime, so all fires with the same cycle stay in step.
		float progress = (SystemClock.uptimeMillis() % mCycleTime) / (float) mCycleTime;
		// progress is below 1, so the index is 0..3. For example, cycle 800 and uptime % 800 = 500
		// give 0.625, which is frame 2.
		mTexture = mFrames[(int) (progress * 4)];
		float height = mHeightRel * totalHeight;
		float width = height * mTexture.width / mTexture.height;
		float left = mXRel * totalWidth - offsetMove;
		// Widened culling, because the glow reaches half a width beyond each side of the flame.
		if (!mVisible || left - width > canvasWidth || left + 2 * width < 0) {
			return;
		}
		setBasicAddColor(0xff8030);
		// Alpha moves between 0.15 and 0.35, three times per cycle.
		setAlpha(0.25f + 0.1f * (float) Math.sin(2 * Math.PI * progress * 3));
		drawQuad(mCalc, left - width / 2, mYRel * totalHeight + height / 2, 2 * width, height / 2, 0, 0, 0);
		// Resets to white and full alpha, so any base tint set earlier is overwritten on every
		// draw.
		setBasicAddColor(0xffffff);
		setAlpha(1);
		super.draw(canvasWidth, canvasHeight, offsetMove, totalWidth, totalHeight);
	}
}
