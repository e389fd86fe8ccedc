/*
 * Each draw moves the object by the elapsed time: sideways by the tilt, downward by speed. It sets
 * alpha from the age and marks the object dead once it is too old or past the bottom. The dying
 * frame is still drawn, and the renderer prunes it afterwards.
 */
package com.bridevan.wallpaper.mainlib;

import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

/**
 * Falls from where it was thrown, drifts sideways with the tilt and fades by the factor fade each
 * second; it dies after lifeTime ms or below the screen.
 */
public class GlideFadeObject extends StandardDrawObject {

	private final TiltListener mTiltListener;
	private final int mLifeTime;
	private final float mSpeed, mFade;
	private final long mStartTime = SystemClock.uptimeMillis();
	/**
	 * Starts at construction, so the first step covers the time since the object was made.
	 */
	private long mLastTime = mStartTime;

	public GlideFadeObject(GL10 gl, TiltListener tiltListener, Texture tex, int lifeTime, float xRel,
			float yRel, float z, float heightRel, float speed, float fade) {
		super(gl, tex, xRel, yRel, z, heightRel);
		mTiltListener = tiltListener;
		mLifeTime = lifeTime;
		mSpeed = speed;
		mFade = fade;
	}

	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth, int totalHeight) {
		long now = SystemClock.uptimeMillis();
		float seconds = (now - mLastTime) / 1000f;
		mLastTime = now;
		// The tilt lies in −1..1, so a full tilt moves 0.1 of the background width per second.
		mXRel += mTiltListener.getTiltX() * seconds * 0.1f;
		// speed is in tenths of the background height per second: 2 gives 0.2 per second.
		mYRel += mSpeed * seconds * 0.1f;
		// For example, fade 0.5 gives alpha 0.5 after 1 s and 0.25 after 2 s.
		setAlpha((float) Math.pow(mFade, (now - mStartTime) / 1000f));
		if (now - mStartTime > mLifeTime || mYRel > 1) {
			setAlive(false);
		}
		super.draw(canvasWidth, canvasHeight, offsetMove, totalWidth, totalHeight);
	}
}
