/*
 * Gives access to the app's configuration; the wallpaper service implements it, and the renderer
 * reads through it.
 */
package com.bridevan.wallpaper.mainlib;

public interface AppDataSource {
	AppBasicData appData();
}
