/*
 * Renders the wallpaper scene with OpenGL ES 1.x, while subclasses fill in the scene through
 * abstract hooks. onSurfaceCreated sets GL state, uploads textures and rebuilds the display list
 * under mDrawLock, then asks the supervisor to apply the settings. onSurfaceChanged sets a pixel
 * projection and the scrolling width, and onDrawFrame draws every frame. Touches, scroll offsets,
 * settings and shake rain arrive from outside the GL thread, so every change to the display list
 * and the buttons takes mDrawLock, which drawing also holds. Each texture id generated is
 * recorded, so that a reload request can delete them all and rebuild from scratch.
 */
package com.bridevan.wallpaper.mainlib;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bridevan.wallpaper.mainlib.activity.DrawSurfaceActivity;
import com.bridevan.wallpaper.mainlib.activity.TextDisplayDialogActivity;

import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the background, the display list sorted by z (far first), the sun's shade, the start hint
 * and the buttons, on a pixel orthographic projection.
 */
public abstract class CustomBasicGlRenderer implements GLSurfaceView.Renderer {

	/**
	 * Points at whichever renderer last ran onSurfaceCreated.
	 */
	public static CustomBasicGlRenderer sActiveRenderer;

	/**
	 * How long, in ms, the buttons stay touchable and drawn after a touch in the buttons area.
	 */
	private static final int BUTTONS_SHOW_TIME = 5000;
	/**
	 * The start hint is drawn only for this many ms after the renderer is constructed.
	 */
	private static final int INFO_SHOW_TIME = 10000;

	protected final Context mContext;
	protected final AppDataSource mAppData;
	protected final RenderSupervisor mRenderSupervisor;
	protected final Class mSettingsClass;
	protected final Handler mHandler;
	protected final AlarmManager mAlarmManager;
	protected final TiltListener mTiltListener;
	/**
	 * Guards mSwayObjects and mButtons between the GL thread and callers on other threads.
	 */
	protected final Object mDrawLock = new Object();
	/**
	 * The display list, ordered far to near after sortZ. Objects whose isAlive turns false are
	 * pruned after each frame.
	 */
	protected final ArrayList<IFlowerDrawable> mSwayObjects = new ArrayList<IFlowerDrawable>();
	protected GL10 mGL;
	protected SunUpDown2 mSunUpDown;
	protected StandardDrawObject mBackground;
	protected StandardDrawObject mUserText1;
	protected StandardDrawObject mUserText2;
	protected Texture mInfoTexture;
	protected Texture mPetalMany;
	protected int mWidth, mHeight;
	/**
	 * May be set from any thread. The next frame sorts on the GL thread and then clears the flag.
	 */
	protected volatile boolean mSortZRequest = false;
	/**
	 * Set by the engine when a sign text or colour changes. The next frame deletes every texture
	 * and reruns onSurfaceCreated, so the sign bitmaps are redrawn.
	 */
	protected volatile boolean mReloadRenderer = false;
	/**
	 * Every id made by uploadTexture, so that a reload can delete them. It is only touched on the
	 * GL thread.
	 */
	private final ArrayList<Integer> mTextureIds = new ArrayList<Integer>();
	/**
	 * Index 0 opens the text dialog, 1 the settings and 2 the edit surface, matching the targets
	 * array in onTouchDown.
	 */
	private final Texture[] mButtonTextures = new Texture[3];
	private final StandardDrawObject[] mButtons = new StandardDrawObject[3];
	private StandardDrawObject mInfo;
	/**
	 * Fixed at construction, so a reload does not show the hint again.
	 */
	private final long mInfoEndTime = SystemClock.uptimeMillis() + INFO_SHOW_TIME;
	/**
	 * 0 means the buttons are hidden.
	 */
	private long mButtonsEndTime = 0;
	private float mOffset;
	/**
	 * The pixel width of the whole background drawn at surface height.
	 */
	private int mTotalWidth;

	public CustomBasicGlRenderer(Context context, AppDataSource appData, RenderSupervisor renderSu,
			Class settingsClass, Handler handler, AlarmManager alarmManager, TiltListener tiltListener) {
		mContext = context;
		mAppData = appData;
		mRenderSupervisor = renderSu;
		mSettingsClass = settingsClass;
		mHandler = handler;
		mAlarmManager = alarmManager;
		mTiltListener = tiltListener;
		mOffset = appData.appData().PREVIEW_OFFSET();
	}

	protected abstract void initTextures(GL10 gl);
	protected abstract void buildDisplayObjectList(ArrayList<IFlowerDrawable> swayObjects);
	protected abstract void textIsDisplayed(boolean displayed);
	protected abstract void addRemoveFlowersFall(ArrayList<IFlowerDrawable> swayObjects);
	protected abstract void showSnowball(ArrayList<IFlowerDrawable> swayObjects, float xRel, float yRel);
	public abstract void showFlower1(boolean showFlower1);
	public abstract void showFlower2(boolean showFlower2);
	protected abstract boolean testIsButtonsArea(float xRel, float yRel, boolean isLandscape);
	public abstract void setPrefsToggleEvent(int toggleEventNum, boolean isEnabled);
	public abstract void setPrefsSeekbarEvent(int seekbarEventNum, float value);
	public abstract void setDaymoodType(int daymoodType);
	public abstract void showFalling(boolean showFalling);
	public abstract void executeEditAction(MotionEvent event);
	public abstract void resetUserPainting();

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Set on every surface creation and reload.
		sActiveRenderer = this;
		mGL = gl;
		// Enabled once here, because every drawQuad relies on texturing, blending and both client
		// arrays.
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		AppBasicData appData = mAppData.appData();
		Texture background = initTexture(gl, appData.BACKGROUND_IMG_ID());
		// drawn at screen height in the aspect of the used part of the picture
		background.width = appData.BACKGROUND_ORG_USE_WIDTH();
		background.height = appData.BACKGROUND_ORG_USE_HEIGHT();
		background.blendFunc = appData.BACKGROUND_BLENDFUNC();
		// Height 1 at (0, 0) makes the background cover the whole scrolling width and height.
		mBackground = new StandardDrawObject(gl, background, 0, 0, 1, 1);
		mSunUpDown = appData.newSunUpDown2(gl, initTexture(gl, null), mHandler, mAlarmManager, mContext, true);
		// Subclasses must set mInfoTexture here, since the next line uses it, and mPetalMany,
		// which doFlowerRain needs.
		initTextures(gl);
		// Drawn later with offset 0 and the screen size, so the hint sits at 10%/75% of the
		// screen, 5% tall, and does not scroll.
		mInfo = new StandardDrawObject(gl, mInfoTexture, 0.1f, 0.75f, 0, 0.05f);
		mButtonTextures[0] = initTexture(gl, appData.BUTTON_REGULAR_TEXTURE1());
		mButtonTextures[1] = initTexture(gl, appData.BUTTON_SETTINGS_TEXTURE1());
		mButtonTextures[2] = initTexture(gl, appData.BUTTON_GOTO_EDIT_TEXTURE1());
		// Rebuilt under the lock because touches and shakes may add objects at the same time.
		// Clearing drops every object left from before a reload.
		synchronized (mDrawLock) {
			mSwayObjects.clear();
			// MODE_MULTI_PROCESS makes settings written by another process visible here.
			SharedPreferences prefs = mContext.getSharedPreferences(appData.SHARED_PREFS_NAME(), Context.MODE_MULTI_PROCESS);
			mUserText1 = createUserText(gl, prefs, 1, appData.TEXT_USER1_X(), appData.TEXT_USER1_Y(), appData.TEXT_USER1_Z(),
					appData.TEXT_USER1_WIDTH(), appData.TEXT_USER1_HEIGHT(), appData.TEXT_USER1_ROTATION());
			mUserText2 = createUserText(gl, prefs, 2, appData.TEXT_USER2_X(), appData.TEXT_USER2_Y(), appData.TEXT_USER2_Z(),
					appData.TEXT_USER2_WIDTH(), appData.TEXT_USER2_HEIGHT(), appData.TEXT_USER2_ROTATION());
			mSwayObjects.add(mUserText1);
			mSwayObjects.add(mUserText2);
			buildDisplayObjectList(mSwayObjects);
			addRemoveFlowersFall(mSwayObjects);
		}
		// Called after the rebuild so that visibility, toggles and mood reach the new objects. On
		// a reload this reapplies every setting.
		mRenderSupervisor.applyPreferences();
	}

	// the sign text number n from the settings, in the sign font, placed and turned on the background
	private StandardDrawObject createUserText(GL10 gl, SharedPreferences prefs, int n, float x, float y, float z,
			float width, float height, float rotation) {
		AppBasicData appData = mAppData.appData();
		// With no saved text, the default string resource for sign 1 or sign 2 is used.
		String text = prefs.getString("user_text" + n, mContext.getString(n == 1 ? R.string.userstringinit1 : R.string.userstringinit2));
		String[] lines = text.split("\n");
		int bitmapHeight = 256;
		// Keeps the sign box's aspect on the background. For example, width 0.2, height 0.1 and a
		// 1200×800 background give 256 × 0.2 × 1200 / (0.1 × 800) = 768 px.
		int bitmapWidth = (int) (bitmapHeight * width * appData.BACKGROUND_ORG_USE_WIDTH() / (height * appData.BACKGROUND_ORG_USE_HEIGHT()));
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.createFromAsset(mContext.getAssets(), appData.FONT_SIGN()));
		paint.setColor(prefs.getInt("text" + n + "color", appData.TEXT_USER_COLOR_DEFAULT()));
		paint.setTextAlign(Paint.Align.CENTER);
		// Each line gets an equal share of the 256 px. The text is 80% of a line, with its
		// baseline 0.8 of the way down: two lines give a line height of 128, a size of 102.4, and
		// baselines at 102.4 and 230.4.
		float lineHeight = bitmapHeight / (float) lines.length;
		paint.setTextSize(lineHeight * 0.8f);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < lines.length; i++) {
			// With CENTER alignment, x is the middle of each line.
			canvas.drawText(lines[i], bitmapWidth / 2f, lineHeight * (i + 0.8f), paint);
		}
		// The bitmap is recycled inside uploadTexture, so it must not be used after this.
		Texture tex = uploadTexture(gl, bitmap);
		tex.blendFunc = appData.TEXT_USER_BLEND_FUNC();
		// SwayObject receives the centre of the sign box, x + width / 2 and y + height / 2.
		SwayObject userText = new SwayObject(gl, 10000, tex, height, x + width / 2, y + height / 2, rotation, 0, false, z, true);
		userText.setAlpha(appData.TEXT_USER_ALPHA());
		return userText;
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
		AppBasicData appData = mAppData.appData();
		// Integer arithmetic. For example, a 1920 px tall surface with a 1200×800 background gives
		// 2880.
		mTotalWidth = height * appData.BACKGROUND_ORG_USE_WIDTH() / appData.BACKGROUND_ORG_USE_HEIGHT();
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top and bottom are swapped so that y grows downward in pixels, like touch coordinates.
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public void onDrawFrame(GL10 gl) {
		// Reloads run here because textures can only be deleted and made on the GL thread.
		if (mReloadRenderer) {
			mReloadRenderer = false;
			int[] ids = new int[mTextureIds.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = mTextureIds.get(i);
			}
			gl.glDeleteTextures(ids.length, ids, 0);
			mTextureIds.clear();
			// onSurfaceCreated never reads the config, so null is accepted.
			onSurfaceCreated(gl, null);
		}
		long now = SystemClock.uptimeMillis();
		// Computed once, so every object in this frame uses the same scroll.
		int offsetMove = getOffsetMove();
		// Dead objects are collected during the loop and removed afterwards, because removing from
		// mSwayObjects while iterating it would throw ConcurrentModificationException.
		ArrayList<IFlowerDrawable> deadObjects = new ArrayList<IFlowerDrawable>();
		synchronized (mDrawLock) {
			if (mSortZRequest) {
				sortZ();
				mSortZRequest = false;
			}
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			// The sun's current tint is pushed onto the background and every object each frame.
			int addColor = mSunUpDown.getAddColor();
			mBackground.setAddColor(addColor);
			mBackground.draw(mWidth, mHeight, offsetMove, mTotalWidth, mHeight);
			for (IFlowerDrawable object : mSwayObjects) {
				object.setAddColor(addColor);
				object.draw(mWidth, mHeight, offsetMove, mTotalWidth, mHeight);
				if (!object.isAlive()) {
					deadObjects.add(object);
				}
			}
			// Drawn after the list, so the shade lies over every object.
			mSunUpDown.draw(mWidth, mHeight, offsetMove, mTotalWidth, mHeight);
			if (now < mInfoEndTime) {
				// Drawn with offset 0 and the screen width as the total, so the hint and buttons
				// stay fixed on screen.
				mInfo.draw(mWidth, mHeight, 0, mWidth, mHeight);
			}
			if (now < mButtonsEndTime) {
				for (StandardDrawObject button : mButtons) {
					if (button != null) {
						button.draw(mWidth, mHeight, 0, mWidth, mHeight);
					}
				}
			}
			if (!deadObjects.isEmpty()) {
				doRemoveDrawObjects(deadObjects);
			}
		}
	}

	public Texture initTexture(GL10 gl, Integer resId) {
		return initTexture(gl, resId, false);
	}

	// decodes unscaled and uploads; a null id gives a small blank texture
	public Texture initTexture(GL10 gl, Integer resId, boolean nonPremultiplied) {
		Bitmap bitmap;
		if (resId == null) {
			bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inScaled false keeps the bitmap at its pixel size whatever the screen density.
			options.inScaled = false;
			options.inPremultiplied = !nonPremultiplied;
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId, options);
		}
		return uploadTexture(gl, bitmap);
	}

	/**
	 * Uploads with linear filtering both ways, then recycles the bitmap. The Texture records the
	 * bitmap's size; callers may change it afterwards, as onSurfaceCreated does for the
	 * background.
	 */
	private Texture uploadTexture(GL10 gl, Bitmap bitmap) {
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		// Recorded so that a reload can delete it.
		mTextureIds.add(ids[0]);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		Texture tex = new Texture(ids[0], bitmap.getWidth(), bitmap.getHeight());
		bitmap.recycle();
		return tex;
	}

	// from the wallpaper's scroll position, 0..1
	public void setOffset(float xOffset) {
		mOffset = xOffset;
	}

	/**
	 * The pixels scrolled: the offset × the part of the background wider than the screen. For
	 * example, a total of 2880, a screen of 1080 and offset 0.5 give 900.
	 */
	public int getOffsetMove() {
		return (int) (mOffset * (mTotalWidth - mWidth));
	}

	/**
	 * With sort false the list stays unsorted until sortZ runs or mSortZRequest is set.
	 */
	public void addGraphicsObject(IFlowerDrawable object, boolean sort) {
		synchronized (mDrawLock) {
			mSwayObjects.add(object);
			if (sort) {
				sortZ();
			}
		}
	}

	public void removeGraphicsObject(IFlowerDrawable object) {
		synchronized (mDrawLock) {
			mSwayObjects.remove(object);
		}
	}

	// far (larger z) first; equal z keeps its order
	public void sortZ() {
		// synchronized is reentrant, so calls from addGraphicsObject and onDrawFrame, which
		// already hold the lock, do not block.
		synchronized (mDrawLock) {
			Collections.sort(mSwayObjects, (a, b) -> Float.compare(b.getZ(), a.getZ()));
		}
	}

	protected void doRemoveDrawObjects(ArrayList<IFlowerDrawable> removeObjects) {
		synchronized (mDrawLock) {
			// removeAll matches by equals, so every entry equal to a dead object goes.
			mSwayObjects.removeAll(removeObjects);
		}
	}

	/**
	 * By default the snowball is allowed anywhere; subclasses may override this to limit where it
	 * can appear.
	 */
	protected boolean checkDisplayBall(float xRel, float yRel) {
		return true;
	}

	/**
	 * A shown button hit runs it; a touch in the buttons area shows them; elsewhere a snowball may
	 * be thrown at the place on the background.
	 */
	public boolean onTouchDown(float touchX, float touchY) {
		if (SystemClock.uptimeMillis() < mButtonsEndTime) {
			// Index i here matches mButtons[i]; a null slot is never hit.
			Class[] targets = { TextDisplayDialogActivity.class, mSettingsClass, DrawSurfaceActivity.class };
			for (int i = 0; i < mButtons.length; i++) {
				if (mButtons[i] != null && mButtons[i].isHit(touchX, touchY)) {
					// Hides the buttons once one is used.
					mButtonsEndTime = 0;
					// FLAG_ACTIVITY_NEW_TASK is required because the context is not an activity.
					mContext.startActivity(new Intent(mContext, targets[i]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					return true;
				}
			}
		}
		// Passes screen fractions and whether the surface is landscape.
		if (testIsButtonsArea(touchX / mWidth, touchY / mHeight, mWidth > mHeight)) {
			showButtons(touchX, touchY);
			return true;
		}
		// A fraction of the whole background, with the scroll added. For example, touchX 540 with
		// offset 900 on 2880 gives 0.5.
		float xRel = (touchX + getOffsetMove()) / mTotalWidth;
		float yRel = touchY / mHeight;
		if (checkDisplayBall(xRel, yRel)) {
			showSnowball(mSwayObjects, xRel, yRel);
		}
		// Returns true only when a button was hit or the buttons were shown.
		return false;
	}

	// a row of buttons centred on the touch: text, settings, and edit when enabled
	private void showButtons(float touchX, float touchY) {
		AppBasicData appData = mAppData.appData();
		// Each button is 10% of the shorter screen side.
		float size = 0.1f * Math.min(mWidth, mHeight);
		synchronized (mDrawLock) {
			for (int i = 0; i < mButtons.length; i++) {
				mButtons[i] = null;
				// The edit slot stays null unless edit mode is enabled, and drawing and hit tests
				// skip null slots.
				if (i < 2 || appData.EDIT_MODE_ENABLED()) {
					// Centres are spaced 1.25 sizes apart around the touch. For example, size 108
					// at x 540 gives left edges of 351, 486 and 621 px. The values are screen
					// fractions, because the buttons are drawn with the screen as total.
					mButtons[i] = new StandardDrawObject(mGL, mButtonTextures[i], (touchX + (i - 1) * 1.25f * size - size / 2) / mWidth,
							(touchY - size / 2) / mHeight, 0, size / mHeight);
					mButtons[i].setBasicAddColor(appData.BUTTON_ADD_COLOR());
				}
			}
			// Set under the lock together with the slots, so a frame never sees new slots with the
			// old end time.
			mButtonsEndTime = SystemClock.uptimeMillis() + BUTTONS_SHOW_TIME;
		}
	}

	// a shower of mPetalMany through the screen, removed when it has fallen
	public void doFlowerRain() {
		AppBasicData appData = mAppData.appData();
		// z of −3 sorts it after objects with larger z, so it is drawn over them.
		final FallObject rain = new FallObject(mGL, mPetalMany, appData.SHAKE_OBJECTS_FALL_TIME(), 0, -3);
		rain.setAllowFractionExternalAddColor(appData.SHAKE_OBJECTS_COLOR_ADD());
		addGraphicsObject(rain, true);
		// FallObject never marks itself dead, so this delayed removal is what ends the rain.
		mHandler.postDelayed(() -> removeGraphicsObject(rain), appData.SHAKE_OBJECTS_FALL_TIME());
	}
}
