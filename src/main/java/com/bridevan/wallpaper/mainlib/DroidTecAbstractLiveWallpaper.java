/*
 * Runs the live wallpaper. The service publishes its configuration to AppBasicData.sAppData and
 * creates one accelerometer helper. Each engine hosts a GLSurfaceView that draws into the
 * wallpaper's surface with a renderer built by the subclass. The engine forwards touches,
 * horizontal scroll and visibility to the renderer. It also listens for settings changes and
 * pushes them through applyPreferences, which the renderer calls itself after every rebuild. The
 * accelerometer listens only while the wallpaper is visible and tilt or shake is on.
 */
package com.bridevan.wallpaper.mainlib;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

/**
 * A WallpaperService whose engine shows the app's GL renderer in a GLSurfaceView and pushes the
 * settings into it.
 */
public abstract class DroidTecAbstractLiveWallpaper extends WallpaperService implements AppDataSource {

	/**
	 * Created in onCreate on the thread that runs the service.
	 */
	protected Handler mHandler;
	/**
	 * Shared by every engine of this service; each register call replaces the previous tilt flag
	 * and shake action.
	 */
	protected OrientationMaster mOrientationMaster;

	public abstract Class getSettingsClass();
	public abstract CustomBasicGlRenderer startNewRenderer(RenderSupervisor renderSu);
	public abstract String getDaymoodNotInSettingsMessage();
	public abstract String getDaymoodNotInSettingsTitle();

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any engine exists, because analytics and the preferences read sAppData.
		AppBasicData.sAppData = appData();
		mHandler = new Handler();
		mOrientationMaster = new OrientationMaster(this);
	}

	@Override
	public Engine onCreateEngine() {
		return new GlEngine();
	}

	class GlEngine extends Engine implements RenderSupervisor, SharedPreferences.OnSharedPreferenceChangeListener {

		private GLSurfaceView mView;
		private CustomBasicGlRenderer mRenderer;
		private SharedPreferences mPrefs;
		/**
		 * −1 matches no mood, so the first applyPreferences always pushes one.
		 */
		private int mDaymoodType = -1;
		private boolean mVisible = false;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// getHolder returns the wallpaper's holder, so GL draws into the wallpaper surface.
			mView = new GLSurfaceView(DroidTecAbstractLiveWallpaper.this) {
				@Override
				public SurfaceHolder getHolder() {
					return getSurfaceHolder();
				}
			};
			// The renderer gets this engine as its supervisor and calls applyPreferences after
			// each rebuild.
			mRenderer = startNewRenderer(this);
			mView.setRenderer(mRenderer);
			mView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			mPrefs = getSharedPreferences(appData().SHARED_PREFS_NAME(), MODE_MULTI_PROCESS);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			mOrientationMaster.unregister();
			super.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				// Pausing stops the GL thread while the wallpaper is hidden.
				mView.onResume();
			} else {
				mView.onPause();
			}
			updateOrientationMaster();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Only the first press is forwarded; moves and lifts are ignored.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mRenderer.onTouchDown(event.getX(), event.getY());
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			// Only the horizontal offset is used.
			mRenderer.setOffset(xOffset);
		}

		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// In the free build, a mood other than "6" or "8" shows a long toast, but the value is
			// still passed on below.
			if ("daymood_type".equals(key) && appData().isFree() && !prefs.getString(key, "8").matches("[68]")) {
				Toast.makeText(DroidTecAbstractLiveWallpaper.this,
						getDaymoodNotInSettingsTitle() + ": " + getDaymoodNotInSettingsMessage(), Toast.LENGTH_LONG).show();
			}
			// key may be null. Matching keys, such as "user_text1" or "text2color", trigger a full
			// rebuild of the sign textures on the next frame.
			if (key != null && key.matches("user_text\\d|text\\dcolor")) {
				mRenderer.mReloadRenderer = true;
			}
			// before the renderer's first build, it applies them itself
			if (mRenderer.mSunUpDown != null) {
				applyPreferences();
			}
		}

		/**
		 * Runs on the GL thread when called from onSurfaceCreated, and on the listener's thread
		 * when called from a settings change.
		 */
		public void applyPreferences() {
			AppBasicData appData = appData();
			// before the toggles: the sign's toggle shows the texts only while they are displayed
			mRenderer.textIsDisplayed(mPrefs.getBoolean("user_text_enabled", true));
			boolean[] toggles = appData.PREFS_TOGGLE_INIT_EVENTS_VAL();
			for (int i = 0; i < toggles.length; i++) {
				mRenderer.setPrefsToggleEvent(i, mPrefs.getBoolean("toggleevent" + i, toggles[i]));
			}
			float[] seekbars = appData.PREFS_SEEKBAR_INIT_EVENTS_VAL();
			for (int i = 0; i < seekbars.length; i++) {
				// Seekbar values are stored as strings, and each default is the float's string
				// form: 0.5 becomes "0.5".
				mRenderer.setPrefsSeekbarEvent(i, Float.parseFloat(mPrefs.getString("seekbarevent" + i, "" + seekbars[i])));
			}
			// pushed on change only: the free build's renderer maps moods, and a push of the same
			// setting would reload it again and again
			int daymood = Integer.parseInt(mPrefs.getString("daymood_type", "8"));
			if (daymood != mDaymoodType) {
				mDaymoodType = daymood;
				mRenderer.setDaymoodType(daymood);
			}
			mRenderer.showFalling(mPrefs.getBoolean("falling_enabled", appData.FALLING_ENABLED_DEFAULT()));
			// Needs mSunUpDown: onSurfaceCreated makes it before calling here, and the listener
			// checks for it.
			mRenderer.mSunUpDown.setLightAlarm(mPrefs.getBoolean("lightalarm_enabled", false));
			updateOrientationMaster();
		}

		// the sensors run only while visible and tilt or shake is on
		private void updateOrientationMaster() {
			boolean tilt = mPrefs.getBoolean("orientation_enabled", false);
			boolean shake = mPrefs.getBoolean("shake_enabled", false);
			if (mVisible && (tilt || shake)) {
				// The lambda reads mRenderer when the shake happens.
				mOrientationMaster.register(tilt, shake ? () -> mRenderer.doFlowerRain() : null);
			} else {
				mOrientationMaster.unregister();
			}
		}
	}
}
