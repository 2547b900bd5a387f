package com.evleria.ugc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.TestEnv;
import com.evleria.navi.MainInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The phone of the photo tests: TestEnv's data, card and servers, MainInfo as MainPage leaves it. */
public final class Ugc {
	private Ugc() {
	}

	public static void open() {
		TestEnv.setUp();
		try {
			Field f = MainInfo.class.getDeclaredField("m_hinst");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		MainInfo.m_oContext = RuntimeEnvironment.getApplication();
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
		MainInfo.GetInstance().SetContext(a);
		return a;
	}

	/** The next activity that one starts (for a result or not), waiting for the app's threads. */
	public static Intent next(Activity from) {
		Intent[] got = new Intent[1];
		await(() -> {
			ShadowActivity s = shadowOf(from);
			ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
			got[0] = r != null ? r.intent : s.getNextStartedActivity();
			return got[0] != null;
		});
		return got[0];
	}

	/** Starts what the activity started, checking that it is cls. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent i = next(from);
		if (!i.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("started " + i.getComponent().getClassName());
		}
		return start(cls, i);
	}

	public static void click(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds (the app's server threads). */
	public static void await(BooleanSupplier done) {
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

	/** All the text of the dialog shown last, once it shows text. */
	public static String dialog() {
		String[] t = new String[1];
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			t[0] = d == null || !d.isShowing() ? "" : text(d.getWindow().getDecorView());
			return !t[0].trim().isEmpty();
		});
		return t[0];
	}

	/** Taps a button of the alert shown last. */
	public static void press(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Picks an item of the list alert shown last. */
	public static void pick(int item) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(d).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	public static void ok() {
		press(DialogInterface.BUTTON_POSITIVE);
	}

	public static String text(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
