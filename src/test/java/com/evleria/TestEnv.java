package com.evleria;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evleria.navi.MainInfo;
import com.evleria.navi.data.VNInterface;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.panels.MapInfoPanel;
import com.evleria.stubs.LocalServer;
import com.evleria.stubs.ShadowMapletEngine;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The phone that the app expects, on this machine: the repository's data folder at /sdcard/navito/
 * (laid once per JVM), the card mounted, the permissions of the manifest granted, and the local
 * server (stubs/robolectric) running.
 */
public final class TestEnv {
	public static final String SD = "/sdcard/navito/";
	private static boolean laid;
	private static final List<Object> mainInfos = new ArrayList<Object>();

	private TestEnv() {
	}

	public static void setUp() {
		layData();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CALL_PHONE);
		try {
			LocalServer.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A new MainInfo, as in a new process, with no context yet. The former one stays reachable for
	 * good (a collected one runs its finalize(), which frees the engine, nulls MainInfo.m_oContext and
	 * exits, in the middle of a later test), with its network position stopped (its timer would stop
	 * the next one's); the guidance engine, one per process as MainInfo is, is freed, and the map engine
	 * (its stand-in's state is one per class loader too) has no data path yet.
	 */
	public static void freshMainInfo() {
		awaitRouteCalculation();
		VNInterface.GetInstance().VNInterfaceFree();
		try {
			Field f = MainInfo.class.getDeclaredField("m_hinst");
			f.setAccessible(true);
			MainInfo old = (MainInfo) f.get(null);
			if (old != null) {
				old.stopAssistedPos();
				stopBubbleCheck(old.getNaviControler());
				mainInfos.add(old);
			}
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		MainInfo.m_oContext = null;
		ReflectionHelpers.setStaticField(ShadowMapletEngine.class, "data", null);
	}

	/**
	 * A former map screen's route calculation (its anonymous thread) ends first: on that thread the
	 * engine asks MainInfo for the map, which it would make anew there, and end the app, once MainInfo
	 * is new.
	 */
	private static void awaitRouteCalculation() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().isAnonymousClass() && t.getClass().getEnclosingClass() == NaviControler.class) {
				try {
					t.join(30000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/**
	 * The one-second check of the former map screen's bubble (MapInfoPanel's timer, restarted at each
	 * bubble) asks MainInfo for the map screen of its time, which would be the next test's, and hides
	 * its bubble when the map's centre differs from its own.
	 */
	private static void stopBubbleCheck(NaviControler nc) {
		MapInfoPanel bubble = nc == null || nc.getMPManager() == null ? null
				: ReflectionHelpers.<MapInfoPanel>getField(nc.getMPManager(), "m_MapInfo");
		Timer check = bubble == null ? null : ReflectionHelpers.<Timer>getField(bubble, "m_TimerAutoCheck");
		if (check != null) {
			check.cancel();
		}
	}

	/** Runs the main looper until cond holds (the app's worker threads post to it), at most 30 s. */
	public static void await(BooleanSupplier cond) {
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/** All the text of a view and the views in it (a list's: all its rows), a line each. */
	public static String text(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				sb.append(text(a.getView(i, null, (ViewGroup) v)));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Copies data/navito/ of the repository to /sdcard/navito/, replacing what a former run left. */
	public static synchronized void layData() {
		if (laid) {
			return;
		}
		Path src = Paths.get("data/navito").toAbsolutePath();
		Path dst = Paths.get(SD);
		try {
			if (Files.exists(dst)) {
				try (Stream<Path> s = Files.walk(dst)) {
					s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
			try (Stream<Path> s = Files.walk(src)) {
				for (Path p : (Iterable<Path>) s::iterator) {
					Path t = dst.resolve(src.relativize(p).toString());
					if (Files.isDirectory(p)) {
						Files.createDirectories(t);
					} else {
						Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		laid = true;
	}
}
