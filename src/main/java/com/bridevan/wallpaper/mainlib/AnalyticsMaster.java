/*
 * Turns location and button events into prefixed strings such as "location x" or "button y" and
 * sends them through one gate. The gate logs them unless the app's configuration turns analytics
 * off.
 */
package com.bridevan.wallpaper.mainlib;

/**
 * Stand-in for the analytics service, which is not rebuilt: events are only logged, and not even
 * that while ANALYTICS_OFF().
 */
public class AnalyticsMaster {

	public static void trackActLocation(String location) {
		track("location " + location);
	}

	public static void trackEventButtonPressed(String button) {
		track("button " + button);
	}

	/**
	 * Reads AppBasicData.sAppData, so the wallpaper service must have set it first.
	 */
	private static void track(String event) {
		if (!AppBasicData.sAppData.ANALYTICS_OFF()) {
			StaticUtil.Log(event);
		}
	}
}
