package com.evleria.navi.maper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evleria.TestEnv;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The map screen as the app opens it: a fresh MainInfo bound to the application (as MainPage leaves
 * it), then NaviControler started with a setupcode.
 */
public final class MapScreen {
	private MapScreen() {
	}

	public static void open() {
		TestEnv.setUp();
		TestEnv.freshMainInfo();
		MainInfo.m_oContext = RuntimeEnvironment.getApplication();
		// the map is made at the start, before the map screen opens (a former screen's timers ask
		// for it, and would end the app if it had to be made on their thread)
		MainInfo.GetInstance().InitMap(RuntimeEnvironment.getApplication());
	}

	public static NaviControler start(Intent in) {
		NaviControler nc = Robolectric.buildActivity(NaviControler.class,
				in.setClass(RuntimeEnvironment.getApplication(), NaviControler.class)).setup().get();
		ShadowLooper.idleMainLooper();
		return nc;
	}

	public static NaviControler start(int setupcode) {
		return start(new Intent().putExtra("setupcode", setupcode));
	}

	/** The panel of this class that the panel manager put in the screen's container. */
	public static <T extends View> T panel(NaviControler nc, Class<T> cls) {
		ViewGroup c = (ViewGroup) nc.findViewById(R.id.container);
		for (int i = 0; i < c.getChildCount(); i++) {
			if (cls.isInstance(c.getChildAt(i))) {
				return cls.cast(c.getChildAt(i));
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** A finger on a map button: down, then up. */
	public static void press(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper();
	}

	/** The i-th child of a panel (its buttons, in the order the panel adds them). */
	public static View child(View panel, int i) {
		return ((ViewGroup) panel).getChildAt(i);
	}

	/** All the text of the dialog shown last (its list rows too). */
	public static String dialog() {
		ShadowLooper.idleMainLooper();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return "";
		}
		CharSequence m = d instanceof AlertDialog ? Shadows.shadowOf((AlertDialog) d).getMessage() : null;
		return (m == null ? "" : m + "\n") + TestEnv.text(d.getWindow().getDecorView());
	}

	public static void await(BooleanSupplier done) {
		for (int i = 0; i < 1200; i++) {
			ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out");
	}
}
