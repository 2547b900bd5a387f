/*
 * Stand-in for the device's GL thread and window surface behind android.opengl.GLSurfaceView (Robolectric
 * has no GL): runs the renderer's onSurfaceCreated / onSurfaceChanged / onDrawFrame on the main looper
 * whenever a frame is asked for, with a GL10 that does nothing, and lends a bitmap of the
 * view's size as the surface that the renderer stand-in draws into; the view shows that bitmap.
 */
package com.evleria.stubs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@Implements(GLSurfaceView.class)
public class ShadowGLHost extends ShadowGLSurfaceView {
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, m, args) -> {
				Class<?> t = m.getReturnType();
				return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : t == float.class ? 0f : null;
			});
	private static Bitmap current;

	@RealObject
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private boolean created;
	// clock time of the frame asked for and not yet drawn, or -1
	private long asked = -1;
	// clock time of the last frame drawn and how many were drawn then
	private long frameAt = -1;
	private int framesAt;
	private Bitmap surface;

	/** the surface of the frame being drawn, or null outside a frame */
	static Bitmap surface() {
		return current;
	}

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer r) {
		renderer = r;
		view.addOnLayoutChangeListener((v, l, t, ri, b, ol, ot, or, ob) -> requestRender());
	}

	@Implementation
	protected void setRenderMode(int mode) {
	}

	/**
	 * A frame when the main looper next runs, unless one is due (a test's new looper or clock drops an
	 * old one); after 30 frames at one clock time the next waits 16 ms, as animations run on that clock.
	 */
	@Implementation
	protected synchronized void requestRender() {
		long now = SystemClock.uptimeMillis();
		if (renderer != null && (asked < 0 || now < asked || now > asked + 100)) {
			asked = now;
			new Handler(Looper.getMainLooper()).postDelayed(this::frame, now == frameAt && framesAt >= 30 ? 16 : 0);
		}
	}

	private void frame() {
		synchronized (this) {
			asked = -1;
			long now = SystemClock.uptimeMillis();
			framesAt = now == frameAt ? framesAt + 1 : 1;
			frameAt = now;
		}
		int w = view.getWidth(), h = view.getHeight();
		if (w <= 0 || h <= 0 || !view.isAttachedToWindow()) {
			return;
		}
		if (!created) {
			created = true;
			renderer.onSurfaceCreated(GL, null);
		}
		if (surface == null || surface.getWidth() != w || surface.getHeight() != h) {
			surface = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			renderer.onSurfaceChanged(GL, w, h);
			view.setBackground(new BitmapDrawable(view.getResources(), surface));
		}
		synchronized (ShadowGLHost.class) {
			current = surface;
			try {
				renderer.onDrawFrame(GL);
			} finally {
				current = null;
			}
		}
		view.invalidate();
	}
}
