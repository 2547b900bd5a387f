package com.evleria.navi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.evleria.TestEnv;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone for the tests of the app's own screens: the data folder, card and servers of TestEnv and
 * a fresh MainInfo (a singleton that outlives a test), then the ways a user reaches the screens.
 */
final class Phone {
	private Phone() {
	}

	/** As at a cold start: nothing bound yet (the launcher and other apps start here). */
	static void fresh() {
		TestEnv.setUp();
		TestEnv.freshMainInfo();
		Constant.distance_idx = 2;
	}

	/** As behind the start: MainInfo bound to this application and the map made, as MainPage leaves them. */
	static void open() {
		fresh();
		MainInfo.GetInstance().InitMap(RuntimeEnvironment.getApplication());
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	/** The next activity that a started one starts, as that activity. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = next(from);
		if (!next.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("started " + next.getComponent().getClassName());
		}
		return start(cls, next);
	}

	/** The next intent that the activity starts, waiting for the app's threads. */
	static Intent next(final Activity from) {
		final Intent[] got = new Intent[1];
		TestEnv.await(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
		return got[0];
	}

	/** The next intent that the activity starts for a result, waiting for the app's threads. */
	static Intent nextForResult(final Activity from) {
		final Intent[] got = new Intent[1];
		TestEnv.await(() -> {
			ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
			return (got[0] = r == null ? null : r.intent) != null;
		});
		return got[0];
	}

	/** Clicks a row of a list screen, as a finger does. */
	static void click(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** All the text of the dialog shown last. */
	static String dialog() {
		ShadowLooper.idleMainLooper();
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : TestEnv.text(d.getWindow().getDecorView());
	}

	/**
	 * Runs an action that ends in MainInfo.finalize(), whose System.exit the test JVM refuses
	 * (com.evleria.ExitTrap): true when the exit came.
	 */
	static boolean exits(Runnable action) {
		try {
			action.run();
			return false;
		} catch (SecurityException e) {
			return "exit".equals(e.getMessage());
		}
	}
}
