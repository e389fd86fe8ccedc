/*
 * Holds a loaded GL texture's id and pixel size, plus the source blend factor it is drawn with.
 */
package com.bridevan.wallpaper.mainlib;

import javax.microedition.khronos.opengles.GL10;

public class Texture {
	public int id;
	public int width;
	public int height;
	// source blend factor: GL_ONE for premultiplied art
	public int blendFunc = GL10.GL_SRC_ALPHA;

	public Texture(int id, int width, int height) {
		this.id = id;
		this.width = width;
		this.height = height;
	}
}
