package com.evleria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start of the app on this machine (README): lays the data folder, starts the local server,
 * builds the launcher activity the way Android would, follows the activities that it starts,
 * prints the chain and every dialog's text, and writes a picture of the top window to
 * target/start.png. Not a test: run it with
 *   mvn -q test -Dtest=StartApp [-Dstart.activity=com.evleria.navi.APIMain] [-Dstart.extras=code:int=6,lon:float=116.39]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private static final int STEPS = 12;

	@Test
	public void start() throws Exception {
		TestEnv.setUp();
		Application app = RuntimeEnvironment.getApplication();
		String name = System.getProperty("start.activity", "com.evleria.navi.Main");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (name.equals("com.evleria.navi.Main") && System.getProperty("start.extras", "").isEmpty()) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		putExtras(intent, System.getProperty("start.extras", ""));
		intent.setClassName(app, name);
		Activity top = build(intent);
		// a dialog counts once it is shown over the newest activity
		Dialog shown = null, before = ShadowDialog.getLatestDialog();
		for (int step = 0; step < STEPS; step++) {
			Intent next = null;
			// the app's own timers run on real threads (the splash waits 2.5 s)
			for (int t = 0; t < 40 && next == null; t++) {
				ShadowLooper.idleMainLooper();
				next = shadowOf(app).getNextStartedActivity();
				Dialog d = ShadowDialog.getLatestDialog();
				if (d != null && d != shown && d != before && d.isShowing()) {
					shown = d;
					System.out.println("[start] dialog: " + TestEnv.text(d.getWindow().getDecorView()).trim().replaceAll("\n+", " | "));
				}
				if (next == null) {
					Thread.sleep(100);
				}
			}
			if (next == null) {
				break;
			}
			if (next.getComponent() == null) {
				System.out.println("[start] intent for another app: " + next);
				break;
			}
			before = ShadowDialog.getLatestDialog();
			shown = null;
			top = build(next);
		}
		View v = shown != null && shown.isShowing() ? shown.getWindow().getDecorView()
				: top.getWindow().getDecorView();
		picture(v, "target/start.png");
		System.out.println("[start] picture of the top window: target/start.png");
	}

	private static Activity build(Intent intent) {
		System.out.println("[start] activity: " + intent.getComponent().getClassName()
				+ (intent.getExtras() == null ? "" : " " + intent.getExtras()));
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** "k=v,k:int=v,k:float=v,k:bool=v" as extras of the intent. */
	private static void putExtras(Intent intent, String spec) {
		for (String kv : spec.split(",")) {
			int i = kv.indexOf('=');
			if (i < 0) {
				continue;
			}
			String k = kv.substring(0, i), v = kv.substring(i + 1);
			if (k.endsWith(":int")) {
				intent.putExtra(k.substring(0, k.length() - 4), Integer.parseInt(v));
			} else if (k.endsWith(":float")) {
				intent.putExtra(k.substring(0, k.length() - 6), Float.parseFloat(v));
			} else if (k.endsWith(":bool")) {
				intent.putExtra(k.substring(0, k.length() - 5), Boolean.parseBoolean(v));
			} else {
				intent.putExtra(k, v);
			}
		}
	}

	private static void picture(View v, String file) throws Exception {
		int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
		if (v.getWidth() == 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			w = Math.max(1, v.getMeasuredWidth());
			h = Math.max(1, v.getMeasuredHeight());
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
