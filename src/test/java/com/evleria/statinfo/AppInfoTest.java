package com.evleria.statinfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.evleria.AccountsHelp;
import com.evleria.TestEnv;
import com.evleria.navi.MainInfo;
import com.evleria.stubs.StatServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** The usage log: start, actions and exit go to appstat.dat, which is uploaded later on a non-mobile network. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final File log = new File(app.getFilesDir(), "appstat.dat");

	@Before
	public void setUp() {
		AccountsHelp.setUp();
		StatServer.uploads.clear();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
	}

	@Test
	public void logIsUploadedOnWifiOnly() throws Exception {
		MainInfo.GetInstance().getAppInfo().addActionInfo("NaviControler", "autoinfo", null);
		assertFalse(log.exists());
		// nothing is sent while the app runs, nor on a mobile network (an upload would start 10 s later)
		network(ConnectivityManager.TYPE_WIFI);
		MainInfo.GetInstance().getAppInfo().destroy();
		assertTrue(log.length() > 0);
		network(ConnectivityManager.TYPE_MOBILE);
		Thread.sleep(11000);
		assertTrue(log.exists());

		network(ConnectivityManager.TYPE_WIFI);
		TestEnv.await(() -> !log.exists());
		// the lines of this run (the log of an earlier test's run in this JVM may come before them)
		String sent = StatServer.uploads.stream().filter(u -> u.contains("autoinfo")).findFirst().get();
		assertTrue(sent.startsWith("com.evleria.navi\n"));
		assertTrue(sent.matches("(?s).*\tappstart\tcom.evleria.navi\t2.3.3\n[^\n]*\tactivity\tNaviControler\tautoinfo\tnull\n[^\n]*\tappexit\n"));
	}
}
