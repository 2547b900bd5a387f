package com.evleria.navi.maper;

import android.content.Intent;

import com.evleria.TestEnv;
import com.evleria.navi.MainInfo;
import com.evleria.navi.data.VNInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The map screen as the app opens it: a fresh MainInfo bound to the application (as MainPage leaves
 * it), then NaviControler started with a setupcode.
 */
final class MapScreen {
	private MapScreen() {
	}

	static void open() {
		TestEnv.setUp();
		// the engine is one per process, as MainInfo is: the next MainInfo gets a new one
		VNInterface.GetInstance().VNInterfaceFree();
		try {
			Field f = MainInfo.class.getDeclaredField("m_hinst");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		MainInfo.m_oContext = RuntimeEnvironment.getApplication();
	}

	static NaviControler start(Intent in) {
		NaviControler nc = Robolectric.buildActivity(NaviControler.class,
				in.setClass(RuntimeEnvironment.getApplication(), NaviControler.class)).setup().get();
		ShadowLooper.idleMainLooper();
		return nc;
	}

	static NaviControler start(int setupcode) {
		return start(new Intent().putExtra("setupcode", setupcode));
	}

	static void await(BooleanSupplier done) {
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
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
