/*
 * register restarts listening with a tilt flag and a shake action. unregister stops listening and
 * clears the tilt and the last sample, so the next registration starts fresh. Each sample may
 * update the tilt, then compares its acceleration magnitude with the previous sample. It runs the
 * shake action at most once per SHAKE_PAUSE ms.
 */
package com.bridevan.wallpaper.mainlib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer: keeps the sideways tilt while asked to, and runs the shake action
 * when the acceleration jumps by more than SHAKE_THRESHOLD.
 */
public class OrientationMaster implements TiltListener, SensorEventListener {

	/**
	 * In m/s²; at rest the magnitude is about gravity, 9.81.
	 */
	private static final float SHAKE_THRESHOLD = 8f;
	private static final int SHAKE_PAUSE = 1000;

	private final SensorManager mSensorManager;
	private boolean mTilt = false;
	private Runnable mOnShake = null;
	private float mTiltX = 0;
	private float mLastAcceleration = -1;
	/**
	 * Negative, so that the first shake passes the pause test whatever the uptime.
	 */
	private long mLastShakeTime = -SHAKE_PAUSE;

	public OrientationMaster(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void register(boolean tilt, Runnable onShake) {
		// Unregistering first prevents a double listener and resets the previous sample.
		unregister();
		mTilt = tilt;
		mOnShake = onShake;
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void unregister() {
		mSensorManager.unregisterListener(this);
		mTiltX = 0;
		mLastAcceleration = -1;
	}

	public float getTiltX() {
		return mTiltX;
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		if (mTilt) {
			// x is negated, divided by gravity and clamped: x = −4.9 gives about 0.5.
			mTiltX = Math.max(-1, Math.min(1, -x / SensorManager.GRAVITY_EARTH));
		}
		float acceleration = (float) Math.sqrt(x * x + y * y + z * z);
		long now = SystemClock.uptimeMillis();
		// mLastAcceleration below 0 means there is no previous sample, so the first sample only
		// records. For example, a jump from 9.8 to 19 differs by 9.2 and fires.
		if (mOnShake != null && mLastAcceleration >= 0 && Math.abs(acceleration - mLastAcceleration) > SHAKE_THRESHOLD
				&& now - mLastShakeTime >= SHAKE_PAUSE) {
			mLastShakeTime = now;
			mOnShake.run();
		}
		mLastAcceleration = acceleration;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
