package de.norlerix.livewallpaper.snowywinter.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;

import de.norlerix.livewallpaper.snowywinter.DroidTecLiveWallpaper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the system's part of a live wallpaper: starts the service, creates the engine, fires
 * its surface holder's callbacks at 1080x1920, makes it visible, draws frames (40 ms apart),
 * scrolls and taps. Run as a test, it prints per frame the quads drawn and the activities started.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

	public static final int WIDTH = 1080, HEIGHT = 1920;

	public WallpaperService.Engine engine;
	public GLSurfaceView view;
	public GlStub glStub;

	public static WallpaperHost start() {
		WallpaperHost host = new WallpaperHost();
		host.engine = Robolectric.setupService(DroidTecLiveWallpaper.class).onCreateEngine();
		SurfaceHolder holder = host.engine.getSurfaceHolder();
		host.engine.onCreate(holder);
		for (SurfaceHolder.Callback callback : ((BaseSurfaceHolder) holder).getCallbacks()) {
			host.view = (GLSurfaceView) callback;
			host.glStub = ((ShadowGLSurfaceView) Shadow.extract(callback)).glStub;
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		}
		host.engine.onVisibilityChanged(true);
		return host;
	}

	// draws one frame, 40 ms after the last; returns the number of quads drawn
	public int frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		glStub.quads.clear();
		view.requestRender();
		return glStub.quads.size();
	}

	public void scroll(float xOffset) {
		engine.onOffsetsChanged(xOffset, 0, 0.25f, 0, 0, 0);
	}

	public void tap(float x, float y) {
		// Only an ACTION_DOWN with times 0 is sent, straight to onTouchEvent. The system instead
		// delivers the whole gesture, through the up, via the engine's window, and only after the
		// engine has enabled touch events.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	public static String startedActivity() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? "-" : intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getDataString();
	}

	@Test
	public void run() {
		WallpaperHost host = start();
		for (int i = 1; i <= 12; i++) {
			if (i == 4) {
				host.scroll(1);
			} else if (i == 6) {
				host.tap(0.3f * WIDTH, 0.8f * HEIGHT);
			} else if (i == 8) {
				host.tap(0.3f * WIDTH + 0.125f * WIDTH, 0.8f * HEIGHT);
			}
			System.out.println("frame " + i + ": " + host.frame() + " quads, activities started: " + startedActivity());
		}
	}
}
