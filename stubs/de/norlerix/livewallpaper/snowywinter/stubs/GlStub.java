package de.norlerix.livewallpaper.snowywinter.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU (OpenGL ES is not rebuilt): a GL10 that hands out texture names 1, 2, 3...
 * and records each quad drawn; every other call does nothing.
 */
public class GlStub implements InvocationHandler {

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class }, this);
	// per quad drawn: left, top, width, height, alpha, texture v at the top left, texture name
	public final ArrayList<float[]> quads = new ArrayList<float[]>();
	public int textures = 0;
	private FloatBuffer mVertices, mTexCoords;
	private float mAlpha;
	private int mBound;

	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
			case "glGenTextures":
				for (int i = 0; i < (Integer) args[0]; i++) {
					((int[]) args[1])[(Integer) args[2] + i] = ++textures;
				}
				break;
			case "glBindTexture":
				mBound = (Integer) args[1];
				break;
			case "glColor4f":
				mAlpha = (Float) args[3];
				break;
			case "glVertexPointer":
				mVertices = (FloatBuffer) args[3];
				break;
			case "glTexCoordPointer":
				mTexCoords = (FloatBuffer) args[3];
				break;
			case "glDrawArrays":
				quads.add(new float[] { mVertices.get(0), mVertices.get(1), mVertices.get(6) - mVertices.get(0),
						mVertices.get(7) - mVertices.get(1), mAlpha, mTexCoords.get(1), mBound });
				break;
		}
		// Int methods return 0 and all others null, so glGetString gives null here, unlike a real
		// GL10, which returns a string.
		return method.getReturnType() == int.class ? (Object) 0 : null;
	}
}
