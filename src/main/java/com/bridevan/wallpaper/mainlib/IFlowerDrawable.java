/*
 * The contract for everything in the renderer's display list: drawing in pixels for a given
 * scroll, depth for sorting, tint, and a liveness flag the renderer prunes on.
 */
package com.bridevan.wallpaper.mainlib;

public interface IFlowerDrawable {
	void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth, int totalHeight);
	float getZ();
	void setAddColor(int addColor);
	boolean isAlive();
	void setAlive(boolean alive);
}
