package com.evleria.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evleria.cra.ACRA;
import com.evleria.stubs.ShellServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchEndsAtTheIllegalUserDialog() {
		Phone.fresh();
		Main main = Phone.start(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Phone.follow(main, MainPage.class);
		// this machine's model is not in R.string.phonemodel: dialog 293
		assertTrue(Phone.dialog(), Phone.dialog().contains("非法用户"));
	}

	@Test
	public void aCrashIsReportedToTheServer() throws Exception {
		Phone.open();
		Thread t = new Thread(() -> {
			throw new IllegalStateException("测试崩溃");
		});
		// the process's handler is the app's (here each sandbox's app put its own, the last one wins)
		t.setUncaughtExceptionHandler(ReflectionHelpers.<Thread.UncaughtExceptionHandler>getStaticField(ACRA.class, "mHandler"));
		t.start();
		t.join();
		Map<String, String> r = null;
		synchronized (ShellServer.reports) {
			for (Map<String, String> m : ShellServer.reports) {
				// the first: this app's handler reports, then hands on to the one it replaced (here another
				// sandbox's app, which reports too)
				if (r == null && m.getOrDefault("STACK_TRACE", "").contains("测试崩溃")) {
					r = m;
				}
			}
		}
		assertNotNull(r);
		assertEquals("Crash", r.get("reptype"));
		assertEquals("YOUR_APP_ID", r.get("appid"));
		assertEquals("Android-35", r.get("platform"));
		assertEquals("2.3.3$1", r.get("appver"));
	}
}
