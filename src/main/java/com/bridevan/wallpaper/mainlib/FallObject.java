/*
 * On every draw, even while hidden, it advances a phase in [0, 1) by the elapsed time over the
 * fall time. It then covers the whole canvas with texture coordinates shifted by that phase and by
 * x, relying on repeat wrapping. It ignores the scroll and never marks itself dead, so its owner
 * must remove it.
 */
package com.bridevan.wallpaper.mainlib;

import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

/**
 * A full-screen layer of falling snow: the texture, repeated, moves down one screen height per
 * fallTime ms, shifted sideways by its x.
 */
public class FallObject extends StandardDrawObject {

	private final int mFallTime;
	private float mSpeedFactor = 1;
	private float mPhase = 0;
	/**
	 * −1 means no draw yet, so the first frame adds no phase.
	 */
	private long mLastTime = -1;

	public FallObject(GL10 gl, Texture tex, int fallTime, float xShift, float z) {
		super(gl, tex, xShift, 0, z, 1);
		mFallTime = fallTime;
	}

	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth, int totalHeight) {
		long now = SystemClock.uptimeMillis();
		// For example, fallTime 4000, a 40 ms frame and speed 1 add 0.01; % 1 wraps the phase back
		// into [0, 1).
		mPhase = (mPhase + (mLastTime < 0 ? 0 : (now - mLastTime) * mSpeedFactor / mFallTime)) % 1;
		mLastTime = now;
		if (!mVisible) {
			return;
		}
		// Moving the texture window up by the phase makes the picture slide down.
		float u = mXRel, v = -mPhase;
		System.arraycopy(new float[] { u, v, u, v + 1, u + 1, v, u + 1, v + 1 }, 0, mTexCoords, 0, 8);
		mGL.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.id);
		// Repeat wrapping is set on the texture each draw because the coordinates leave 0..1. The
		// setting stays on that texture for everyone who uses it.
		mGL.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		mGL.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		drawQuad(mTexture, 0, 0, canvasWidth, canvasHeight, 0, 0, 0);
	}

	public void setSpeedFactor(float speedFactor) {
		mSpeedFactor = speedFactor;
	}
}
