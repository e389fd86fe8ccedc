/*
 * The link from the renderer back to its host, through which the renderer asks for the current
 * settings to be pushed into it.
 */
package com.bridevan.wallpaper.mainlib;

public interface RenderSupervisor {
	// called by the renderer each time it has (re)built its display list
	void applyPreferences();
}
