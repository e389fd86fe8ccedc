/*
 * A one-method source for the current sideways tilt.
 */
package com.bridevan.wallpaper.mainlib;

public interface TiltListener {
	// sideways tilt, -1..1
	float getTiltX();
}
