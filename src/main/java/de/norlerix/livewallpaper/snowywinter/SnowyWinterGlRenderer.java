/*
 * Builds and drives an OpenGL winter wallpaper scene on top of CustomBasicGlRenderer. Textures are
 * loaded first in initTextures, then buildDisplayObjectList wraps them in drawable objects: sky,
 * moon, hut, hut light, fire, snowfall layers, trees, presents and flower sprites. Touch,
 * preference and edit callbacks change those objects afterwards, and most changes to shared lists
 * take place under mDrawLock. The crisp-snowfall and day-mood settings decide which textures get
 * loaded, so changing either sets mReloadRenderer instead of editing objects in place. The hut
 * light's on/off state is shared between its draw method and onTouchDown, which both lock on
 * mHutLightTexture.
 */
package de.norlerix.livewallpaper.snowywinter;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;

import com.bridevan.wallpaper.mainlib.AppDataSource;
import com.bridevan.wallpaper.mainlib.CustomBasicGlRenderer;
import com.bridevan.wallpaper.mainlib.FallObject;
import com.bridevan.wallpaper.mainlib.FireDrawObject;
import com.bridevan.wallpaper.mainlib.GlideFadeObject;
import com.bridevan.wallpaper.mainlib.IFlowerDrawable;
import com.bridevan.wallpaper.mainlib.RenderSupervisor;
import com.bridevan.wallpaper.mainlib.StandardDrawObject;
import com.bridevan.wallpaper.mainlib.StaticUtil;
import com.bridevan.wallpaper.mainlib.SwayObject;
import com.bridevan.wallpaper.mainlib.Texture;
import com.bridevan.wallpaper.mainlib.TiltListener;
import com.bridevan.wallpaper.mainlib.activity.DrawSurfaceActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

public class SnowyWinterGlRenderer extends CustomBasicGlRenderer {
	
	private Texture mWinterTree1;
	private Texture mWinterTree2;
	private Texture mWinterTree3;
	private Texture mWinterTree4;
	private Texture mWinterTree5;
	private Texture mHutTexture;
	private Texture mHutLightTexture;
	private Texture mSnowFront;
	private Texture mSnowBack;
	private Texture mSnowball1;
	private Texture mSnowball2;
	private Texture mSnowball3;
	private Texture mSnowball4;
	private Texture mSnowball5;
	private Texture mSnowball6;
	private Texture mMoon;
	private Texture mYellowMany;
	private Texture mPresentLeftTexture;
	private Texture mPresentRightTexture;
	private Texture mBlank1;
	private Texture mFire1;
	private Texture mFire2;
	private Texture mFire3;
	private Texture mFire4;
	private Texture mFireCalc2;
	private Texture mStones1BackTexture;
	private Texture mStones1Texture;
	private Texture mSparkleLightTexture;
	private Texture mDayMoodBackTexture;
	private Texture mSnowFrontTexture;
	private Texture mSnowFrontSharpTexture;
	private Texture mSnowMiddleTexture;
	private Texture mSnowBackTexture;
	
	/**
	 * Falling snowballs added by showSnowball, tracked apart from the general draw list so
	 * doFlowerRain can retire them together; doRemoveDrawObjects keeps it in step with removals.
	 */
	protected final ArrayList<IFlowerDrawable> mFallFlowers = new ArrayList<IFlowerDrawable>();
	private SwayObject mYellowFlower1;
	private SwayObject mYellowFlower2;
	private SwayObject mYellowFlower3;
	private SwayObject mYellowFlower4;
	private SwayObject tree;
	private StandardDrawObject mAntigreen;
	private StandardDrawObject mHut;
	private StandardDrawObject mPresentLeft;
	private StandardDrawObject mPresentRight;
	private FireDrawObject mFire;
	private StandardDrawObject mStones1;
	private StandardDrawObject mStones1back;
	private StandardDrawObject mDayMoodBack;
	private StandardDrawObject mHutLight;
	
	/**
	 * Day-mood type used to pick the sky texture and tint; 8 maps to the standard sky in
	 * loadDayMoodBackTexture.
	 */
	private int mActDaymoodType = 8;
	/**
	 * Stays null until initRain runs, which is why enableRain and setRainSpeed check it.
	 */
	private ArrayList<FallObject> mRainObjects = null;
	/**
	 * Grows by 0.0001 for each snowball and wraps at 1, so snowballs get slightly different
	 * depths, from -100 up toward -99.
	 */
	private float mSnowZOffset = 0;
	private boolean mShowSnowballs = false;
	/**
	 * True while a user tap has overridden the automatic hut-light state; cleared when the tap
	 * matches the automatic value or when the automatic value flips.
	 */
	private boolean mHutLightFixed = false;
	private boolean mHutLightOn = false;
	/**
	 * Last automatic light state (alpha at least 0.5) that has been applied, compared against the
	 * current one in the hut light's draw.
	 */
	private boolean mHutLightAutoValue = false;
	private boolean mSign1TextDisplayed = true;
	private boolean mCrispSnowfall = true;
	private int mSnowSpeed = 1;
	/**
	 * Time of the last accepted edit touch, used to drop edit events that come within 100 ms of
	 * each other.
	 */
	private long mLastUserPaintTime = 0;
	/**
	 * Sparkle lights the user placed in edit mode, in placement order; checkDisplayBall reads the
	 * last one and resetUserPainting empties it.
	 */
	private ArrayList<StandardDrawObject> mUserDefinedGfx = new ArrayList<StandardDrawObject>();
	private boolean mColorSnowballs = false;

	public SnowyWinterGlRenderer(Context context, AppDataSource appData, RenderSupervisor renderSu,
			Class settingsClass, Handler handler, AlarmManager alarmManager, TiltListener tiltListener) {
		super(context, appData, renderSu, settingsClass, handler, alarmManager, tiltListener);
	}

	/**
	 * Loads every texture the scene objects need, so it has to run before buildDisplayObjectList.
	 * Only one of the two front-snow textures is loaded, depending on mCrispSnowfall, and initRain
	 * reads the same flag to pick it. That is why a change of the flag goes through a renderer
	 * reload.
	 */
	@Override
	protected void initTextures(GL10 gl) {
		
		mWinterTree1 = initTexture(gl, R.drawable.tree1);
		mWinterTree1.blendFunc = GL10.GL_ONE;
		mWinterTree2 = initTexture(gl, R.drawable.tree2);
		mWinterTree2.blendFunc = GL10.GL_ONE;
		mWinterTree3 = initTexture(gl, R.drawable.tree3);
		mWinterTree3.blendFunc = GL10.GL_ONE;
		mWinterTree4 = initTexture(gl, R.drawable.tree4);
		mWinterTree4.blendFunc = GL10.GL_ONE;
		mWinterTree5 = initTexture(gl, R.drawable.tree5);
		mWinterTree5.blendFunc = GL10.GL_ONE;
		
		mHutTexture = initTexture(gl, R.drawable.hut_512_2);
		mHutTexture.blendFunc = GL10.GL_ONE;
		
		mSnowFront = initTexture(gl, R.drawable.snowback_1024);
		mSnowFront.blendFunc = GL10.GL_ONE;
		mSnowBack = initTexture(gl, R.drawable.snowbackback_1024);
		mSnowBack.blendFunc = GL10.GL_ONE;

		mYellowMany = initTexture(gl, R.drawable.manyyellowflowers_onelayer);
		mYellowMany.blendFunc = GL10.GL_ONE;
		
		mPresentLeftTexture = initTexture(gl, R.drawable.geschenke_left);
		mPresentLeftTexture.blendFunc = GL10.GL_ONE;
		mPresentRightTexture = initTexture(gl, R.drawable.geschenke_right);
		mPresentRightTexture.blendFunc = GL10.GL_ONE;
		mBlank1 = initTexture(gl, R.drawable.smallwhiteempty);
		
		mInfoTexture = initTexture(gl, R.drawable.infotext);
		mInfoTexture.blendFunc = GL10.GL_ONE;
		
		mSnowball1 = initTexture(gl, R.drawable.snow204);
		mSnowball2 = initTexture(gl, R.drawable.snow206);
		mSnowball3 = initTexture(gl, R.drawable.snow207);
		mSnowball4 = initTexture(gl, R.drawable.snow210);
		mSnowball5 = initTexture(gl, R.drawable.snow213_1);
		mSnowball6 = initTexture(gl, R.drawable.snow213_2);
		mPetalMany = initTexture(gl, R.drawable.multisnow);
		mPetalMany.blendFunc = GL10.GL_ONE;
		
		mMoon = initTexture(gl, R.drawable.moonandstars);
		
		mFire1 = initTexture(gl, R.drawable.fire1, true);
		mFire2 = initTexture(gl, R.drawable.fire2, true);
		mFire3 = initTexture(gl, R.drawable.fire3, true);
		mFire4 = initTexture(gl, R.drawable.fire4, true);
		mStones1Texture = initTexture(gl, R.drawable.stones1);
		mStones1Texture.blendFunc = GL10.GL_ONE;
		mStones1BackTexture = initTexture(gl, R.drawable.stones1_back);
		mStones1BackTexture.blendFunc = GL10.GL_ONE;
		mFireCalc2 = initTexture(gl, null);
		mSparkleLightTexture = initTexture(gl, R.drawable.sparklelight);
		mSparkleLightTexture.blendFunc = GL10.GL_ONE;
		// Sets mDayMoodBackTexture, which addDayMood needs later; it may also rewrite
		// mActDaymoodType for the free edition.
		loadDayMoodBackTexture(gl);
		mHutLightTexture = initTexture(gl, R.drawable.hut_light1);
		if(mCrispSnowfall){
			mSnowFrontSharpTexture = initTexture(gl, R.drawable.snowfront1b);
			mSnowFrontSharpTexture.blendFunc = GL10.GL_ONE;
		} else {
			mSnowFrontTexture = initTexture(gl, R.drawable.snowback_1024);
			mSnowFrontTexture.blendFunc = GL10.GL_ONE;
		}
		mSnowMiddleTexture = initTexture(gl, R.drawable.snowbackmiddle_1024);
		mSnowMiddleTexture.blendFunc = GL10.GL_ONE;
		mSnowBackTexture = initTexture(gl, R.drawable.snowbackback_1024);
		mSnowBackTexture.blendFunc = GL10.GL_ONE;
		mBlank1 = initTexture(gl, R.drawable.smallwhiteempty);
	}

	/**
	 * Fills the list in a fixed order, then sorts it by depth, all under mDrawLock so the draw
	 * thread never sees a partly built list. The moon is added only when the edition is not free.
	 * Clearing mSortZRequest after sortZ marks the list as already ordered.
	 */
	@Override
	protected void buildDisplayObjectList(ArrayList<IFlowerDrawable> mSwayObjects) {
		synchronized (mDrawLock) {
			if (!mAppData.appData().isFree())
				{
				final StandardDrawObject moon = new StandardDrawObject(mGL, mMoon, 0, 0, 0.991f, 0.58f) {
					@Override
					public float onGetAlpha() {
						double dstdFraction = mSunUpDown.getActSundownFraction();
						float alpha;
						if(dstdFraction <= 0.1){
							alpha = 0;
						} else if(dstdFraction >= 0.85){
							alpha = 1f;
						} else{
							dstdFraction = (dstdFraction - 0.1)/0.75;
							alpha = (float) ((Math.pow(512, dstdFraction)-1)/511);
						}
						return alpha;
					}
	
				};
				mSwayObjects.add(moon);
			}
			// A faint full-screen violet layer (add colour 0x7700ff at alpha 0.075). Its
			// setAddColor does nothing, so only the basic colour set below applies; preference
			// toggle 5 shows or hides it.
			mAntigreen = new StandardDrawObject(mGL, mBlank1, 0,
					0, -1000f, 2f) {		
				@Override
				public void setAddColor(int addColor) {
				}				
			};
			mAntigreen.setBasicAddColor(0x7700ff);
			mAntigreen.setAlpha(0.075f);
			mSwayObjects.add(mAntigreen);
			addDayMood(mSwayObjects);
			
			mHut = new SwayObject(mGL, 9000, mHutTexture,
					0.55f, 0.45f, 0.66f, 0, 0);
			mSwayObjects.add(mHut);
			
			// Built before the fire and trees are added; the sortZ call at the end decides the
			// final drawing order, not the insertion order.
			mHutLight = createHutLight();
			mHutLight.setBasicAddColor(0xeeee11);
			mSwayObjects.add(mHutLight);
	
			initFire(mSwayObjects, 0.111f, 0.59f, 0.12f);
			initRain(mSwayObjects);
	
			mSwayObjects.add(new SwayObject(mGL, 7000, mWinterTree1,
					1f, -0.15f, 1.6f, 3, 3));
			mSwayObjects.add(new SwayObject(mGL, 9000, mWinterTree3,
					0.95f, -0.035f, 0.88f, 4.5f, 5));
			mSwayObjects.add(new SwayObject(mGL, 11000, mWinterTree1,
					1f, 0.093f, 0.63f, -1, 7));
			mSwayObjects.add(new SwayObject(mGL, 11000, mWinterTree2,
					0.6f, 0.13f, 0.69f, -2, 7));
			mSwayObjects.add(new SwayObject(mGL, 9000, mWinterTree1,
					0.95f, 0.220f, 0.8f, 0, 5));
			mSwayObjects.add(new SwayObject(mGL, 7000, mWinterTree2,
					0.6f, 0.27f, 1.2f, -5, 2));
			mSwayObjects.add(new SwayObject(mGL, 7000, mWinterTree4,
					0.95f, 0.300f, 1.07f, -3, 3));
			mSwayObjects.add(new SwayObject(mGL, 9000, mWinterTree3,
					0.95f, 0.360f, 0.76f, -1, 5));
			
			// Kept in a field and marked always visible, unlike the other trees, which are added
			// anonymously.
			tree = new SwayObject(mGL, 9000, mWinterTree4,
					0.57f, 0.300f, 0.97f, 30, 5);
			mSwayObjects.add(tree);
			tree.setAlwaysVisible(true);
			mSwayObjects.add(new SwayObject(mGL, 11000, mWinterTree2,
					0.450f, 0.50f, 0.64f, -4, 7));
			mSwayObjects.add(new SwayObject(mGL, 11000, mWinterTree4,
					0.608f, 0.525f, 0.62f, -4, 7));
			mSwayObjects.add(new SwayObject(mGL, 9000, mHutTexture,
					0.55f, 0.45f, 0.66f, 0, 0));
			mSwayObjects.add(new SwayObject(mGL, 9000, mWinterTree3,
					0.95f, 0.580f, 0.87f, -1, 5));
			mSwayObjects.add(new SwayObject(mGL, 7000, mWinterTree1,
					0.98f, 0.642f, 1.04f, 0.5f, 3));
			mSwayObjects.add(new SwayObject(mGL, 9000, mWinterTree2,
					0.522f, 0.766f, 0.8f, -6, 5));
			
			mSwayObjects.add(new SwayObject(mGL, 7000, mWinterTree2,
					0.600f, 0.810f, 0.9f, -5, 3));
			mSwayObjects.add(new SwayObject(mGL, 9000, mWinterTree1,
					1f, 0.844f, 0.8f, 1, 5));
			mSwayObjects.add(new SwayObject(mGL, 9000, mWinterTree4,
					0.475f, 0.742f, 0.95f, -12, 5));
			mSwayObjects.add(new SwayObject(mGL, 9000, mWinterTree5,
					0.400f, 0.88f, 0.82f, -12, 5));
			mSwayObjects.add(new SwayObject(mGL, 9000, mWinterTree5,
					0.400f, 0.91f, 0.84f, 0, 5));
			mSwayObjects.add(new SwayObject(mGL, 11000, mWinterTree4,
					0.95f, 0.946f, 0.65f, -10, 7));
			mSwayObjects.add(new SwayObject(mGL, 7000, mWinterTree3,
					0.95f, 1.081f, 1.4f, -2.5f, 3));
			
			// present
			mPresentLeft = new StandardDrawObject(mGL, mPresentLeftTexture, 0.460f, 0.740f, 0.10f, 0.17f);
			mSwayObjects.add(mPresentLeft);			
			mPresentRight = new StandardDrawObject(mGL, mPresentRightTexture, 0.850f, 0.860f, 0.10f, 0.17f);
			mSwayObjects.add(mPresentRight);
			
			// many yellow flowers
			mYellowFlower1 = new SwayObject(mGL, 9000, mYellowMany,
					0.25f, 0.2f+0.7f, 0.88f-0.125f, 0.5f, 2.6f, false, 5);
			mSwayObjects.add(mYellowFlower1);		
			mYellowFlower2 = new SwayObject(mGL, 11000, mYellowMany,
					0.25f, 0.540f, 0.687f, 0, 2f, false, 4);
			mSwayObjects.add(mYellowFlower2);
			
			mYellowFlower3 = new SwayObject(mGL, 9000, mYellowMany,
					0.25f, 0.208f-0.21f, 0.88f-0.2f, 0.5f, 2.6f, false, 5);
			mSwayObjects.add(mYellowFlower3);
			mYellowFlower4 = new SwayObject(mGL, 9000, mYellowMany,
					0.25f, 0.204f-0.21f, 0.85f-0.2f, -2.5f, 1.7f, false, 5);
			mSwayObjects.add(mYellowFlower4);
			
			sortZ();
			mSortZRequest = false;
		}
	}
	
	/**
	 * Makes the hut window light. Its alpha follows sundown unless the user has fixed it by
	 * tapping, and its setAddColor does nothing so outside tints cannot change it.
	 */
	protected StandardDrawObject createHutLight() {
		return new StandardDrawObject(mGL, mHutLightTexture, 0.3115f, 0.384f, 0.499f, 0.285f) {
			@Override
			public void draw(int canvasWidth, int canvasHeight, int offsetMove,
					int totalWidth, int totalHeight) {
				synchronized (mHutLightTexture) {
					float alpha = calcLightAlpha();
					boolean autoValue;
					if (alpha < 0.5f) {
						autoValue = false;
					} else {
						autoValue = true;
					}
					if (autoValue != mHutLightAutoValue) {
						if (alpha==0 || alpha==1) {
							mHutLightOn = autoValue;
							mHutLightFixed = false;
							mHutLightAutoValue = autoValue;
						}
					}
					
					if (!mHutLightFixed) {
						setAlpha(alpha);
					} else {
						setAlpha(mHutLightOn ? 1 : 0);
					}
					super.draw(canvasWidth, canvasHeight, offsetMove, totalWidth, totalHeight);
				}
			}
			
			// Maps sundown fraction to light alpha with a short linear ramp: 0 up to 0.6, 1 from
			// 0.62, so 0.61 gives (0.61-0.6)/0.02 = 0.5.
			public float calcLightAlpha() {
				double dstdFraction = mSunUpDown.getActSundownFraction();
				float alpha;
				if(dstdFraction <= 0.6){
					alpha = 0;
				} else if(dstdFraction >= 0.62){
					alpha = 1f;
				} else{
					dstdFraction = (dstdFraction - 0.6)/0.02;
					alpha = (float)dstdFraction;
				}
				return alpha;
			}

			@Override
			public void setAddColor(int addColor) {
			}				
		};
	}

	/**
	 * Adds the fire and two stone rings placed relative to it. For the call with x 0.111, y 0.59
	 * and length 0.12, the stones get 0.111-0.12/3.75 = 0.079, 0.59+0.0133 ≈ 0.603 and 4*0.12/3 =
	 * 0.16. The front and back rings differ only in texture and their third argument (0.1 against
	 * 0.2), and both get the same grey-blue add colour.
	 */
	private void initFire(ArrayList<IFlowerDrawable> swayObjects, float fireX, float fireY, float fireLen) {
		mFire = new FireDrawObject(mGL, 1000, mFire1, mFire2, mFire3, mFire4,
				mFireCalc2, fireX, fireY, fireLen);
		swayObjects.add(mFire);
		
		mStones1 = new StandardDrawObject(mGL, mStones1Texture, (fireX-fireLen/3.75f),
				0.33333337f*fireLen/3f+fireY, 0.1f, (4*fireLen/3f));
		swayObjects.add(mStones1);
		mStones1back = new StandardDrawObject(mGL, mStones1BackTexture, (fireX-fireLen/3.75f),
				0.33333337f*fireLen/3f+fireY, 0.2f, (4*fireLen/3f));
		swayObjects.add(mStones1back);
		mStones1.setBasicAddColor(0xc0c0d0);
		mStones1back.setBasicAddColor(0xc0c0d0);
	}
	
	/**
	 * Remembers whether text is shown, so preference toggle 4 can combine it with its own setting.
	 */
	@Override
	protected void textIsDisplayed(boolean displayed) {
		mSign1TextDisplayed = displayed;
		showSignAndText(displayed);
	}

	@Override
	protected void addRemoveFlowersFall(ArrayList<IFlowerDrawable> swayObjects) {
	}
	
	/**
	 * Adds one snowball at the given relative point, but only while falling objects are enabled.
	 * The random type 0 to 5 picks a texture and base speed; type 0 takes the default branch. Size
	 * lies between 0.1 and 0.125, and the speed is then scaled by a random factor between 0.9 and
	 * 1.1.
	 */
	@Override
	protected void showSnowball(ArrayList<IFlowerDrawable> swayObjects, float xRel, float yRel) {
		if (!mShowSnowballs) {
			return;
		}
		int type = (int) (Math.random()*6);
		float size = (float) (0.1 +
				Math.random()*0.025);
		Texture tex;
		float speed;
		switch (type) {
			case 1:
				tex = mSnowball2;
				speed = 1.1f;
				break;
			case 2:
				tex = mSnowball3;
				speed = 0.9f;
				break;
			case 3:
				tex = mSnowball4;
				speed = 1f;
				break;
			case 4:
				tex = mSnowball5;
				speed = 1.3f;
				break;
			case 5:
				tex = mSnowball6;
				speed = 1.4f;
				break;
			default:
				tex = mSnowball1;
				speed = 1.2f;
				break;
		}
		speed *= 0.9 + Math.random()*0.2;
		
		// The depth counter, list insertion and sort request all change under mDrawLock because
		// the draw thread reads the same list.
		synchronized (mDrawLock) {
			mSnowZOffset += 0.0001;
			if (mSnowZOffset >= 1) {
				mSnowZOffset = 0;
			}
			GlideFadeObject snowball =	new GlideFadeObject(mGL, mTiltListener,
					tex,
					21000,
					xRel,
					yRel,
					-(100 - mSnowZOffset), 
					size,
					speed,
					0.93f);
			if (mColorSnowballs) {
				// Tint between 0x888888 and just under 0xffffff; the mask keeps the value within
				// 24 colour bits.
				snowball.setBasicAddColor(0x00ffffff & (int) (0x888888 + Math.random()*0x777777));
			}
			// Inserted at the front of the list and flagged for re-sorting, since the new object's
			// depth differs from its neighbours.
			swayObjects.add(0, snowball);
			mFallFlowers.add(snowball);
			mSortZRequest = true;
		}
	}
	
	/**
	 * Drops removed objects from mFallFlowers before the base removal, so a later doFlowerRain
	 * does not act on objects no longer drawn.
	 */
	@Override
	protected void doRemoveDrawObjects(ArrayList<IFlowerDrawable> removeObjects) {
		mFallFlowers.removeAll(removeObjects);
		super.doRemoveDrawObjects(removeObjects);
	}

	@Override
	public void showFlower1(boolean showFlower1) {
	}

	@Override
	public void showFlower2(boolean showFlower2) {
	}

	/**
	 * Returns true only when no drawing-surface activity is open, the touch lies outside the edge
	 * strip (x at least 0.87 in landscape, y at least 0.88 in portrait), and it lies inside x 0.05
	 * to 0.56 with y above 0.7. For example, portrait x 0.3, y 0.8 gives true; y 0.9 gives false.
	 */
	@Override
	protected boolean testIsButtonsArea(float xRel, float yRel,
			boolean isLandscape) {		
		return ((DrawSurfaceActivity.sDrawSurfaceActivity == null) &&
			!((xRel >= 0.87f && isLandscape) || (yRel >= 0.88f && !isLandscape)) &&
			((xRel > 0.05f && xRel < 0.56f) && (yRel > 0.7f))
			);
	}

	/**
	 * Maps preference toggle numbers to scene changes: 0 snowfall layers, 1 snowball tinting, 2
	 * presents, 3 flower sprites, 4 sign text, 5 the violet layer, 7 crisp snowfall; other numbers
	 * are ignored. Objects are checked for null because a preference may arrive before the display
	 * list has been built.
	 */
	@Override
	public void setPrefsToggleEvent(int toggleEventNum, boolean isEnabled) {
		switch (toggleEventNum) {
			case 0:
				enableRain(isEnabled);
				break;
			case 1:
				mColorSnowballs = isEnabled;
				break;
			case 2:
				if(mPresentLeft != null){
					mPresentLeft.setVisible(isEnabled);
				}
				if(mPresentRight != null){
					mPresentRight.setVisible(isEnabled);
				}
				break;
			case 3:
				if(mYellowFlower1 != null){
					mYellowFlower1.setVisible(isEnabled);
				}
				if(mYellowFlower2 != null){
					mYellowFlower2.setVisible(isEnabled);
				}
				if(mYellowFlower3 != null){
					mYellowFlower3.setVisible(isEnabled);
				}
				if(mYellowFlower4 != null){
					mYellowFlower4.setVisible(isEnabled);
				}
				break;
			case 4:
				if(mUserText1!= null && mUserText2!=null){
					// The sign only shows when the preference is on and the text is currently displayed.
					showSignAndText(isEnabled && mSign1TextDisplayed);
				}
				break;
			case 5:
				if(mAntigreen!= null){
					mAntigreen.setVisible(isEnabled);
				}
				break;
			case 7:
				// The front-snow texture is chosen at load time, so a change only sets the reload
				// flag, under the draw lock.
				synchronized (mDrawLock) {
					if(mCrispSnowfall != isEnabled){
						mCrispSnowfall = isEnabled;
						mReloadRenderer = true;
					}
				}
				break;
		}
	}
	
	/**
	 * Seekbar 0 sets snowfall speed; the value is cut to an int, so 2.7 becomes 2.
	 */
	@Override
	public void setPrefsSeekbarEvent(int seekbarEventNum, float value) {
		switch (seekbarEventNum) {
			case 0:
				mSnowSpeed = (int) value;
				setRainSpeed(mSnowSpeed);
				break;
		}
	}
	
	/**
	 * Sets both user text objects to the same visibility, skipping any that do not exist yet.
	 */
	protected void showSignAndText(boolean isEnabled){
		if(mUserText1!= null){
			mUserText1.setVisible(isEnabled);
		}
		if(mUserText2!= null){
			mUserText2.setVisible(isEnabled);
		}		
	}
	
	/**
	 * Creates nine snowfall layers: four front layers whose texture, colour and fourth argument
	 * follow mCrispSnowfall, then three middle and two back layers. The current speed is applied
	 * before the layers join the draw list. The 4 passed to the ArrayList is only its starting
	 * capacity.
	 */
	protected void initRain(ArrayList<IFlowerDrawable> swayObjects){
		mRainObjects = new ArrayList<FallObject>(4);
		if(mCrispSnowfall){
			StaticUtil.createRainLayer(mGL, mRainObjects, mSnowFrontSharpTexture, 12000, -0.140f, -2, 0xf0f0f0, 0.5f, 1);	
			StaticUtil.createRainLayer(mGL, mRainObjects, mSnowFrontSharpTexture, 20000, 0.700f, -2, 0xf0f0f0, 0.5f, 1);
			StaticUtil.createRainLayer(mGL, mRainObjects, mSnowFrontSharpTexture, 24000, -0.330f, -2, 0xf0f0f0, 0.5f, 1);
			StaticUtil.createRainLayer(mGL, mRainObjects, mSnowFrontSharpTexture, 14000, 0.220f, -2, 0xf0f0f0, 0.5f, 1);			
			
		} else {
			StaticUtil.createRainLayer(mGL, mRainObjects, mSnowFrontTexture, 12000, 0.02f, -2, 0xffffffff, 0.3f, 1);	
			StaticUtil.createRainLayer(mGL, mRainObjects, mSnowFrontTexture, 20000, 0.700f, -2, 0xffffffff, 0.3f, 1);
			StaticUtil.createRainLayer(mGL, mRainObjects, mSnowFrontTexture, 24000, -0.300f, -2, 0xffffffff, 0.3f, 1);
			StaticUtil.createRainLayer(mGL, mRainObjects, mSnowFrontTexture, 14000, 0.220f, -2, 0xffffffff, 0.3f, 1);
		}
		StaticUtil.createRainLayer(mGL, mRainObjects, mSnowMiddleTexture, 30000, 0.550f, 0.1f, 0xeeeeee, 0.5f, 1);
		StaticUtil.createRainLayer(mGL, mRainObjects, mSnowMiddleTexture, 28000, 0.100f, 0.1f, 0xeeeeee, 0.5f, 1);
		StaticUtil.createRainLayer(mGL, mRainObjects, mSnowMiddleTexture, 33000, -0.235f, 0.1f, 0xeeeeee, 0.5f, 1);
		StaticUtil.createRainLayer(mGL, mRainObjects, mSnowBackTexture, 40000, 0.400f, 0.3f, 0xcccccc, 0.5f, 1);
		StaticUtil.createRainLayer(mGL, mRainObjects, mSnowBackTexture, 48000, -0.180f, 0.3f, 0xcccccc, 0.5f, 1);
		setRainSpeed(mSnowSpeed);
		        
		swayObjects.addAll(mRainObjects);
	}

	private void enableRain(boolean isEnabled) {
		if(mRainObjects != null){
			for(FallObject rain : mRainObjects){
				rain.setVisible(isEnabled);
			}
		}
	}

	/**
	 * Each layer gets speed/4 as its factor, so a setting of 1 gives 0.25 and 4 gives 1.0.
	 */
	private void setRainSpeed(int speed) {
		synchronized (mDrawLock) {
			if(mRainObjects != null){
				for(FallObject rain : mRainObjects){
					rain.setSpeedFactor(speed / 4f);
				}
			}
		}
	}

	/**
	 * A new type takes effect only after a reload, because the sky texture is loaded in
	 * initTextures; repeating the current type does nothing.
	 */
	@Override
	public void setDaymoodType(int daymoodType) {
		if(mActDaymoodType != daymoodType){
			mActDaymoodType = daymoodType;
			mReloadRenderer = true;
		}
	}

	/**
	 * In the free edition any type other than 8 is forced to 6. Types 3, 4 and 6 share the first
	 * evening sky, 7 uses the second, and 8 and every unlisted value fall back to the standard
	 * sky.
	 */
	private void loadDayMoodBackTexture(GL10 gl) {
		if (mAppData.appData().isFree() &&
			mActDaymoodType != 8) {
			mActDaymoodType = 6;
		}
		switch (mActDaymoodType) {
			case 1:
				mDayMoodBackTexture = initTexture(gl, R.drawable.sky_blue1);
				break;
			case 2:
				mDayMoodBackTexture = initTexture(gl, R.drawable.sky_blue2);
				break;
			case 3:
			case 4:
			case 6:
				mDayMoodBackTexture = initTexture(gl, R.drawable.sky_evening1);
				break;
			case 7:
				mDayMoodBackTexture = initTexture(gl, R.drawable.sky_evening2);
				break;
			default:
				mDayMoodBackTexture = initTexture(gl, R.drawable.sky_std);
				break;
		}
	}
	
	/**
	 * Runs after loadDayMoodBackTexture and applies the free-edition rule from the other side,
	 * forcing anything but 6 to 8; after both methods a free type is 6 or 8. The second add colour
	 * resets to white, then is tinted for types 3, 6 and 7. The sky's last argument is 0.6 for
	 * type 3, 0.66 for type 8 and 0.88 otherwise.
	 */
	private void addDayMood(ArrayList<IFlowerDrawable> mSwayObjects) {
		if (mAppData.appData().isFree() &&
				mActDaymoodType != 6) {
				mActDaymoodType = 8;
		}
		mSunUpDown.setAddColor2(0xffffffff);
		switch (mActDaymoodType) {
			case 3:
				mSunUpDown.setAddColor2(0xccccbb);
				break;
			case 6:
				mSunUpDown.setAddColor2(0xffcccc);
				break;
			case 7:
				mSunUpDown.setAddColor2(0xffbbbb);
				break;
		}
		
		if(mDayMoodBackTexture != null){
			mDayMoodBack = new StandardDrawObject(mGL, mDayMoodBackTexture, 0,
					0, 0.994f, mActDaymoodType == 3 ?
							0.6f : mActDaymoodType == 8 ?
									0.66f : 0.88f);
			mSwayObjects.add(mDayMoodBack);
		}
	}

	@Override
	public void showFalling(boolean showFalling) {
		mShowSnowballs = showFalling;
	}

	/**
	 * After the base method, waits one second on a one-shot Timer, then marks every tracked
	 * snowball as no longer alive. The list is cloned under mDrawLock so the marking loop runs
	 * without holding the lock. Cancelling the timer inside its task ends its thread.
	 */
	@Override
	public void doFlowerRain() {
		super.doFlowerRain();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				ArrayList<IFlowerDrawable> clearList;
				synchronized (mDrawLock) {
					clearList = (ArrayList<IFlowerDrawable>) mFallFlowers.clone();
				}
				Iterator<IFlowerDrawable> iterator = clearList.iterator();
				while (iterator.hasNext()) {
					IFlowerDrawable drawable = iterator.next();
					drawable.setAlive(false);
				}
				timer.cancel();
			}
		}, 1000);
		
	}
	
	/**
	 * The base handler runs first. A hit on the hut light, outside the free edition, also counts
	 * as handled and toggles the light. The override stays fixed only while the chosen state
	 * differs from the automatic one, so tapping back to the automatic state hands control to the
	 * sundown fade again.
	 */
	@Override
	public boolean onTouchDown(float touchX, float touchY) {
		boolean touch = super.onTouchDown(touchX, touchY);
		synchronized (mHutLightTexture) {
			if (!mAppData.appData().isFree() &&
					mHutLight.isHit(touchX, touchY, 1f, 1f)) {
				touch = true;
				mHutLightOn = !mHutLightOn;
				if (mHutLightOn == mHutLightAutoValue) {
					mHutLightFixed = false;
				} else {
					mHutLightFixed = true;
				}
			}
		}		
		return touch;
	}
	
	/**
	 * Places or removes sparkle lights while editing. ACTION_DOWN is ignored, and nothing happens
	 * until the background has a positive draw height. The x position adds the scroll offset, so
	 * offset 200 and touch 100 on a 1000-pixel draw width give 0.3. Events within 100 ms of the
	 * last accepted one are dropped.
	 */
	@Override
	public void executeEditAction(MotionEvent event) {
		if (event != null && mBackground != null &&
			mBackground.getDirectDrawHeight() > 0) {
			float touchX = event.getX();
			float touchY = event.getY();
			int eventType = event.getAction();
			if (eventType == MotionEvent.ACTION_DOWN) {
				return;
			}
			float offsetpixels = getOffsetMove();
			float xRel = (offsetpixels+touchX)/
					mBackground.getDirectDrawWidth();
			float yRel = touchY/mBackground.getDirectDrawHeight();
			
			long actTime = System.currentTimeMillis();
			if(actTime - mLastUserPaintTime >= 100){
				// a tap on an existing sparkle removes it
				if(eventType != MotionEvent.ACTION_MOVE){
					// The hit test uses raw screen coordinates, not the offset-adjusted relative
					// ones.
					StandardDrawObject removeObj = checkRemoveUserGfx(touchX, touchY);
					if(removeObj != null){
						mUserDefinedGfx.remove(removeObj);
						removeGraphicsObject(removeObj);
						mLastUserPaintTime = actTime;
						return;
					}
				}
				mLastUserPaintTime = actTime;
				SwayObject light = new SwayObject(mGL, 2343, mSparkleLightTexture,
					0.0475f, xRel, yRel, -2, 4, false, -1.3f, false) {
						// Random phase so sparkles placed together do not pulse in step.
						final float offset = (float)Math.random();
						@Override
						public void draw(int canvasWidth, int canvasHeight, int offsetMove,
								int totalWidth, int totalHeight) {
							setBasicAddColor(getSparkleAddColor(getCycleTimeProgress(), offset));
							super.draw(canvasWidth, canvasHeight, offsetMove, totalWidth, totalHeight);
						}
				};
				// Stops outside add colours from mixing in, so only the colour set in draw shows.
				light.setAllowFractionExternalAddColor(0);
				light.setZ(-1.3f);
				mUserDefinedGfx.add(light);
				addGraphicsObject(light, true);
			}
		}
	}

	/**
	 * Pulses a warm colour toward white once per cycle. The phase moves through 0 to 1, and |2f-1|
	 * makes a triangle that is 1 at the ends and 0 in the middle; raising it to 0.6 widens the
	 * bright part. At full strength coladd is 192 and every channel reaches 0xFF. At phase 0.5 the
	 * colour is 0xCF, 0x9F, 0x3F. At phase 0.25, 0.5^0.6 ≈ 0.66 gives coladd 126.
	 */
	protected int getSparkleAddColor(float cycleTimeProgress, float cycleOffset) {
		float fraction = (cycleTimeProgress + cycleOffset) % 1;
		float twofraction = Math.abs(2 * fraction - 1);
		twofraction = (float) Math.pow(twofraction, 0.6);
		int coladd = (int) (192f * twofraction);
		return Color.rgb(0xCf + coladd/4, 0x9f + coladd/2, 0x3f + coladd);
	}

	/**
	 * Returns the first placed sparkle hit by the touch, in placement order, or null when none is
	 * hit.
	 */
	private StandardDrawObject checkRemoveUserGfx(
			float touchX, float touchY) {
		StandardDrawObject gfxObj;
		Iterator<StandardDrawObject> iterator = mUserDefinedGfx.iterator();
		while (iterator.hasNext()) {
			gfxObj = iterator.next();
			if(gfxObj.isHit(touchX, touchY)){
				return gfxObj;
			}
		}
		return null;
	}
	
	/**
	 * Refuses a new point closer than 0.053 to the last placed sparkle; with no sparkles it always
	 * allows one. The y gap is scaled by width/height to match the x units, for example by
	 * 1080/1920 = 0.5625 on a portrait screen.
	 */
	protected boolean checkDisplayBall(float xRel, float yRel){
		if(mUserDefinedGfx.size() > 0){
			StandardDrawObject lastFlower = mUserDefinedGfx.get(mUserDefinedGfx.size() - 1);
			float lastXPosRel = lastFlower.getXPosRel(false);
			float lastYPosRel = lastFlower.getYPosRel();
			float dx = lastXPosRel - xRel;
			float dy = lastYPosRel - yRel;
			float widthBiggerFactor = (float) mWidth / mHeight;
			dy *= widthBiggerFactor;
			float abstand = (float) Math.sqrt(Math.pow(dx, 2) +
					Math.pow(dy, 2));
			if(abstand < 0.053f){
				return false;
			}
		}
		return true;
	}

	/**
	 * Works from an array copy so each removal cannot disturb the loop, then empties the list in
	 * one step.
	 */
	@Override
	public void resetUserPainting() {
		StandardDrawObject gfxObj;
		Object[] objects = mUserDefinedGfx.toArray();
		for (Object objectel : objects) {
			gfxObj = (StandardDrawObject) objectel;
			if(gfxObj != null){
				removeGraphicsObject(gfxObj);
			}
		}
		mUserDefinedGfx.clear();
	}

}
