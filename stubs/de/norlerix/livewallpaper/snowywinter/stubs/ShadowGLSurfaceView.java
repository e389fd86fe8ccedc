package de.norlerix.livewallpaper.snowywinter.stubs;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for GLSurfaceView's GL thread: calls the renderer on the calling thread with a GlStub.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

	public final GlStub glStub = new GlStub();
	private GLSurfaceView.Renderer mRenderer;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		mRenderer = renderer;
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
		mRenderer.onSurfaceCreated(glStub.gl, null);
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mRenderer.onSurfaceChanged(glStub.gl, width, height);
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Implementation
	protected void requestRender() {
		mRenderer.onDrawFrame(glStub.gl);
	}

	@Implementation
	protected void queueEvent(Runnable runnable) {
		runnable.run();
	}

	@Implementation
	protected void onPause() {
	}

	@Implementation
	protected void onResume() {
	}

	/**
	 * The mode is ignored, and frames come only from requestRender, whereas a real GLSurfaceView
	 * in continuous mode redraws on its own.
	 */
	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	@Implementation
	protected void onAttachedToWindow() {
	}

	@Implementation
	protected void onDetachedFromWindow() {
	}
}
