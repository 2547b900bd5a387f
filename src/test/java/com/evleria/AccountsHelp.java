package com.evleria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.evleria.navi.MainInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers of the accounts part's tests: a fresh MainInfo context, and waiting for a dialog. */
public final class AccountsHelp {
	private AccountsHelp() {
	}

	/** The phone (TestEnv) with a new MainInfo holding this test's application, as the first screen sets it. */
	public static void setUp() {
		TestEnv.setUp();
		TestEnv.freshMainInfo();
		MainInfo.GetInstance().SetContext(Robolectric.buildActivity(Activity.class).get());
	}

	/** Waits until the latest alert dialog shows a message that starts with text. */
	public static void shows(String text) {
		TestEnv.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith(text);
		});
	}
}
