package com.evleria.ugc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.TestEnv;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.ugc.camera.TakePhoto;
import com.evleria.ugc.camera.TakePhotoActivity;
import com.evleria.ugc.photo.logic.UploadThread;
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.sql.UgcSqlPhoto;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** The phone of the photo tests: TestEnv's data, card and servers, MainInfo as MainPage leaves it. */
public final class Ugc {
	private static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<Activity, ActivityController<?>>();

	private Ugc() {
	}

	public static void open() {
		TestEnv.setUp();
		TestEnv.freshMainInfo();
		MainInfo.m_oContext = RuntimeEnvironment.getApplication();
		SCREENS.clear();
		Constant.mdn = "";
		Constant.Acount_imsi = "";
		// the photo screens are opened from the map, which is up by then
		MainInfo.GetInstance().GetMap();
	}

	/** A photo taken here, as the camera screen keeps it: picture, thumbnail, row (newest first). */
	public static Photo takePhoto(Activity on, int lon, int lat) {
		TakePhotoActivity.lon = lon;
		TakePhotoActivity.lat = lat;
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		new File(MainInfo.GetInstance().GetDataPath() + "albums").mkdirs();
		new TakePhoto(on, new Handler()).savePhoto(out.toByteArray(), null);
		return new UgcSqlPhoto().getMyPhoto(999, 100, null).get(0);
	}

	/** Runs the step with a file in the place of the card's photo folder, so that no photo can be saved there. */
	public static void withoutAlbums(Runnable step) {
		File albums = new File(MainInfo.GetInstance().GetDataPath() + "albums");
		File kept = new File(albums.getPath() + ".kept");
		try {
			if (!albums.renameTo(kept) || !albums.createNewFile()) {
				throw new IOException("albums not replaced");
			}
			step.run();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			albums.delete();
			kept.renameTo(albums);
		}
	}

	/** A registered user's photo sent to the photo server; its new id. */
	public static int upload(Activity on, Photo p, String mdn) {
		Constant.mdn = mdn;
		p.setTitle(p.getTitle() == null ? "" : p.getTitle());
		p.setDescribe("");
		p.setNickName("游客");
		p.setPublication_date("2026/01/01 12:00");
		boolean[] told = new boolean[1];
		new UploadThread(new Handler() {
			@Override
			public void handleMessage(Message m) {
				told[0] = true;
			}
		}, on, p).start();
		TestEnv.await(() -> told[0]);
		return p.getPid();
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls));
		T a = c.setup().get();
		MainInfo.GetInstance().SetContext(a);
		SCREENS.put(a, c);
		return a;
	}

	/** Takes a screen that finished off the phone's screen (pause, stop, destroy). */
	public static void close(Activity a) {
		SCREENS.remove(a).pause().stop().destroy();
	}

	/** The next activity that one starts (for a result or not), waiting for the app's threads. */
	public static Intent next(Activity from) {
		Intent[] got = new Intent[1];
		TestEnv.await(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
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

	/** Waits until the dialog shown last holds the text (the app's threads show it). */
	public static void shows(String text) {
		String[] t = new String[1];
		try {
			TestEnv.await(() -> {
				Dialog d = ShadowDialog.getLatestDialog();
				t[0] = d == null || !d.isShowing() ? "" : TestEnv.text(d.getWindow().getDecorView());
				return t[0].contains(text);
			});
		} catch (AssertionError e) {
			throw new AssertionError("shown: " + t[0]);
		}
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

	/** The text of every row of a list, as its adapter makes them. */
	public static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(TestEnv.text(lv.getAdapter().getView(i, null, lv)));
		}
		return sb.toString();
	}

	/** The first view of the class under v. */
	public static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The view under v that shows the text. */
	public static View findText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View t = findText(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The first list on the screen. */
	public static ListView list(View v) {
		return find(v, ListView.class);
	}
}
