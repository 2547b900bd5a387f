package com.evleria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.evleria.navi.MainInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Helpers of the accounts part's tests: a fresh MainInfo context, and waiting for the app's threads. */
public final class AccountsHelp {
	private AccountsHelp() {
	}

	/** The phone (TestEnv) with a new MainInfo holding this test's application, as the first screen sets it. */
	public static void setUp() {
		TestEnv.setUp();
		TestEnv.freshMainInfo();
		MainInfo.GetInstance().SetContext(Robolectric.buildActivity(Activity.class).get());
	}

	/** Runs the main looper until cond holds (the app's worker threads post to it), at most 20 s. */
	public static void until(BooleanSupplier cond) {
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			if (!cond.getAsBoolean()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		assertTrue("timed out", cond.getAsBoolean());
	}

	/** Waits until the latest alert dialog shows a message that starts with text. */
	public static void shows(String text) {
		until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith(text);
		});
	}
}
