/*
 * Draws a textured quad that turns about a pivot, its angle swinging sinusoidally with the uptime
 * clock. Size and position are fractions of the wallpaper's total size, shifted left by the scroll
 * offset. The quad is skipped when it lies off screen horizontally, unless it is marked always
 * visible.
 */
package com.bridevan.wallpaper.mainlib;

import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stands with its bottom centre (or its centre) at (xRel, yRel), turned by angle degrees and
 * swaying by sway degrees over cycleTime ms.
 */
public class SwayObject extends StandardDrawObject {

	private final int mCycleTime;
	private final float mAngle, mSway;
	private final boolean mCentred;
	private boolean mAlwaysVisible = false;

	public SwayObject(GL10 gl, int cycleTime, Texture tex, float heightRel, float xRel, float yRel,
			float angle, float z) {
		// Defaults to a sway of 1 degree, not mirrored and not centred.
		this(gl, cycleTime, tex, heightRel, xRel, yRel, angle, 1, false, z);
	}

	public SwayObject(GL10 gl, int cycleTime, Texture tex, float heightRel, float xRel, float yRel,
			float angle, float sway, boolean mirrored, float z) {
		this(gl, cycleTime, tex, heightRel, xRel, yRel, angle, sway, mirrored, z, false);
	}

	public SwayObject(GL10 gl, int cycleTime, Texture tex, float heightRel, float xRel, float yRel,
			float angle, float sway, boolean mirrored, float z, boolean centred) {
		super(gl, tex, xRel, yRel, z, heightRel);
		mCycleTime = cycleTime;
		mAngle = angle;
		mSway = sway;
		mCentred = centred;
		if (mirrored) {
			// Overwrites the inherited texture coordinates with this fixed set, reversing u for
			// the mirrored look.
			System.arraycopy(new float[] { 1, 0, 1, 1, 0, 0, 0, 1 }, 0, mTexCoords, 0, 8);
		}
	}

	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth, int totalHeight) {
		float height = mHeightRel * totalHeight;
		// The width keeps the texture's aspect ratio at the chosen height.
		float width = height * mTexture.width / mTexture.height;
		float pivotX = mXRel * totalWidth - offsetMove;
		float pivotY = mYRel * totalHeight;
		float left = pivotX - width / 2;
		// Culling is horizontal only; a quad above or below the canvas is still drawn.
		if (!mVisible || (!mAlwaysVisible && (left > canvasWidth || left + width < 0))) {
			return;
		}
		// For example, angle 5 with sway 2 gives 7 degrees a quarter of the way through the cycle
		// and 3 degrees at three quarters.
		float rotation = mAngle + mSway * (float) Math.sin(2 * Math.PI * getCycleTimeProgress());
		// The top is a full height above the pivot (bottom-anchored) or half a height above it
		// (centred). The rotation always turns about the pivot.
		drawQuad(mTexture, left, mCentred ? pivotY - height / 2 : pivotY - height, width, height,
				rotation, pivotX, pivotY);
	}

	public float getCycleTimeProgress() {
		// cycleTime must be positive, because a zero makes the modulo throw ArithmeticException.
		// With 4000 ms and an uptime of 10000, progress is 2000 / 4000 = 0.5.
		return (SystemClock.uptimeMillis() % mCycleTime) / (float) mCycleTime;
	}

	public void setAlwaysVisible(boolean alwaysVisible) {
		mAlwaysVisible = alwaysVisible;
	}
}
