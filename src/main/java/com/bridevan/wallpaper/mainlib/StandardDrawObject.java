/*
 * Positions are fractions of whatever total size the caller passes. The renderer passes the
 * background size and scroll for scene objects, and the screen size with no scroll for fixed
 * overlays. draw turns the fractions into pixels and skips quads that lie wholly left or right of
 * the canvas. drawQuad sets colour, blend and buffers, draws a triangle strip, and keeps the
 * rectangle for hit tests. The colour combines the object's base tint with the scene tint by a
 * fraction.
 */
package com.bridevan.wallpaper.mainlib;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad placed relative to the whole scrolling background: top-left at (xRel, yRel),
 * height heightRel of the background, width from the texture's aspect. Larger z is farther.
 */
public class StandardDrawObject implements IFlowerDrawable {

	protected final GL10 mGL;
	protected Texture mTexture;
	protected float mXRel, mYRel, mZ, mHeightRel;
	/**
	 * Listed in the vertex order top-left, bottom-left, top-right, bottom-right, for the strip.
	 * Subclasses such as FallObject overwrite these.
	 */
	protected final float[] mTexCoords = { 0, 0, 0, 1, 1, 0, 1, 1 };
	/**
	 * Direct buffers in native order holding 8 floats (32 bytes), as GL client arrays need. They
	 * are reused on every draw.
	 */
	private final FloatBuffer mVertexBuffer = newBuffer();
	private final FloatBuffer mTexBuffer = newBuffer();
	/**
	 * White, 0xffffff, means no tint.
	 */
	private int mBasicAddColor = 0xffffff;
	private int mAddColor = 0xffffff;
	/**
	 * At 1 the outside tint applies fully; at 0 it is ignored.
	 */
	private float mAllowFraction = 1;
	private float mAlpha = 1;
	protected boolean mVisible = true;
	private boolean mAlive = true;
	/**
	 * The last drawn rectangle in pixels. It stays zero until the first draw, so isHit is false
	 * until then.
	 */
	private float mLeft, mTop, mDrawWidth, mDrawHeight;

	public StandardDrawObject(GL10 gl, Texture tex, float xRel, float yRel, float z, float heightRel) {
		mGL = gl;
		mTexture = tex;
		mXRel = xRel;
		mYRel = yRel;
		mZ = z;
		mHeightRel = heightRel;
	}

	private static FloatBuffer newBuffer() {
		return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth, int totalHeight) {
		float height = mHeightRel * totalHeight;
		// Keeps the texture's aspect: a 200×100 texture drawn 300 px tall is 600 px wide.
		float width = height * mTexture.width / mTexture.height;
		float left = mXRel * totalWidth - offsetMove;
		float top = mYRel * totalHeight;
		// Only horizontal culling; objects above or below the canvas are still drawn.
		if (!mVisible || left > canvasWidth || left + width < 0) {
			return;
		}
		drawQuad(mTexture, left, top, width, height, 0, 0, 0);
	}

	/**
	 * Draws tex at the pixel rectangle, turned by rotation degrees about (pivotX, pivotY), in this
	 * object's colour and alpha, and keeps the rectangle for isHit.
	 */
	protected void drawQuad(Texture tex, float left, float top, float width, float height,
			float rotation, float pivotX, float pivotY) {
		mLeft = left;
		mTop = top;
		mDrawWidth = width;
		mDrawHeight = height;
		float alpha = onGetAlpha();
		// Textures blended with GL_ONE hold premultiplied colour, so their RGB is scaled by alpha
		// too for fading to work.
		float premultiply = tex.blendFunc == GL10.GL_ONE ? alpha : 1;
		int color = getColor();
		mGL.glColor4f(Color.red(color) / 255f * premultiply, Color.green(color) / 255f * premultiply,
				Color.blue(color) / 255f * premultiply, alpha);
		mGL.glBlendFunc(tex.blendFunc, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mGL.glBindTexture(GL10.GL_TEXTURE_2D, tex.id);
		// The same corner order as mTexCoords.
		mVertexBuffer.put(new float[] { left, top, left, top + height, left + width, top, left + width, top + height }).position(0);
		mTexBuffer.put(mTexCoords).position(0);
		// With the push and pop, the modelview matrix is unchanged for the next object. With
		// rotation 0 the pivot has no effect.
		mGL.glPushMatrix();
		mGL.glTranslatef(pivotX, pivotY, 0);
		mGL.glRotatef(rotation, 0, 0, 1);
		mGL.glTranslatef(-pivotX, -pivotY, 0);
		mGL.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertexBuffer);
		mGL.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuffer);
		mGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		mGL.glPopMatrix();
	}

	// own tint x (1 - f + f x outside tint), per channel
	private int getColor() {
		// For example, a white base, an outside grey of 128 and f = 0.5 give 255 × (0.5 + 0.5 ×
		// 128 / 255) ≈ 191 per channel.
		float f = mAllowFraction;
		return Color.rgb(
				(int) (Color.red(mBasicAddColor) * (1 - f + f * Color.red(mAddColor) / 255f)),
				(int) (Color.green(mBasicAddColor) * (1 - f + f * Color.green(mAddColor) / 255f)),
				(int) (Color.blue(mBasicAddColor) * (1 - f + f * Color.blue(mAddColor) / 255f)));
	}

	public boolean isHit(float x, float y) {
		return isHit(x, y, 1, 1);
	}

	public boolean isHit(float x, float y, float fx, float fy) {
		// fx and fy scale the hit box about its centre: 1.5 makes it half as large again.
		float halfWidth = mDrawWidth * fx / 2, halfHeight = mDrawHeight * fy / 2;
		float centreX = mLeft + mDrawWidth / 2, centreY = mTop + mDrawHeight / 2;
		// mDrawWidth > 0 rules out objects that have never been drawn.
		return Math.abs(x - centreX) <= halfWidth && Math.abs(y - centreY) <= halfHeight && mDrawWidth > 0;
	}

	/**
	 * Subclasses may override this to change alpha over time, since drawQuad reads alpha through
	 * it.
	 */
	public float onGetAlpha() {
		return mAlpha;
	}

	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}

	public void setBasicAddColor(int color) {
		mBasicAddColor = color;
	}

	public void setAddColor(int addColor) {
		mAddColor = addColor;
	}

	public void setAllowFractionExternalAddColor(float fraction) {
		mAllowFraction = fraction;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public float getZ() {
		return mZ;
	}

	public void setZ(float z) {
		mZ = z;
	}

	public boolean isAlive() {
		return mAlive;
	}

	public void setAlive(boolean alive) {
		mAlive = alive;
	}

	/**
	 * Returns the stored left-edge fraction.
	 */
	public float getXPosRel(boolean centred) {
		return mXRel;
	}

	public float getYPosRel() {
		return mYRel;
	}

	/**
	 * The last drawn size in pixels, truncated to an int.
	 */
	public int getDirectDrawWidth() {
		return (int) mDrawWidth;
	}

	public int getDirectDrawHeight() {
		return (int) mDrawHeight;
	}
}
