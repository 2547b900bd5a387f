/*
 * Runs the update flow against UpdateServer, which serves files from a temporary folder: a
 * "release" file naming the version and apk, and the apk itself. Help's first row asks the server.
 * With no release written, a toast says the app is up to date; otherwise a 下载新版本 dialog offers the
 * download into the card's apk folder. Main's version prompt, reached directly or after a boot
 * broadcast, either exits or opens Help. A finished download must match the served bytes and leads
 * to an ACTION_VIEW intent for the package-archive type.
 */
package com.evleria.navi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.evleria.AccountsHelp;
import com.evleria.TestEnv;
import com.evleria.stubs.UpdateServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The update check of "帮助关于", the download of a newer version with pause and resume, and its install. */
@RunWith(RobolectricTestRunner.class)
public class HelpUpdateTest {
	@Rule
	public TemporaryFolder server = new TemporaryFolder();
	/**
	 * 256 KiB of apk bytes, filled in setUp from Random(7) so every run serves the same content.
	 */
	private final byte[] apk = new byte[256 * 1024];
	/**
	 * Where the downloaded apk is written on the card. setUp deletes it, so no test starts with a
	 * partial file.
	 */
	private final File got = new File(TestEnv.SD + "apk/navito_2.4.0.apk");

	@Before
	public void setUp() throws Exception {
		AccountsHelp.setUp();
		// Registers the card path with 1 << 20 blocks, all of them free and available, so the card
		// reports free space.
		ShadowStatFs.registerStats(TestEnv.SD, 1 << 20, 1 << 20, 1 << 20);
		// Each test gets its own empty folder. upToDate writes no release file there.
		UpdateServer.dir = server.getRoot();
		new Random(7).nextBytes(apk);
		got.delete();
	}

	private void release() throws Exception {
		// The release file holds VER and FILENAME as ';'-separated key=value pairs, and FILENAME
		// names the apk written next to it.
		Files.write(server.newFile("release").toPath(), "VER=2.4.0;FILENAME=navito_2.4.0.apk".getBytes());
		Files.write(server.newFile("navito_2.4.0.apk").toPath(), apk);
	}

	/** "检查更新" (the first row) */
	private static void check(Help help) {
		help.getListView().performItemClick(null, 0, 0);
	}

	/** The download page, once it shows. */
	private static AlertDialog page() {
		// The check answers on the app's threads, so this waits until the latest alert dialog is
		// showing with the download title.
		TestEnv.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "下载新版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void installs(Help help) throws Exception {
		AccountsHelp.shows("文件已下载完毕");
		// The whole file must equal the served bytes, and in the pause test this must hold after
		// the resume too.
		assertArrayEquals(apk, Files.readAllBytes(got.toPath()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(got.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void upToDate() {
		Help help = Robolectric.setupActivity(Help.class);
		check(help);
		TestEnv.await(() -> "已是最新版本,不需要更新".equals(ShadowToast.getTextOfLatestToast()));
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void downloadsPausesResumesAndInstalls() throws Exception {
		release();
		Help help = Robolectric.setupActivity(Help.class);
		check(help);
		Button start = page().findViewById(R.id.atonce_up);
		assertEquals("开始", start.getText().toString());
		// 重新下载 shows whole on the dialog
		assertEquals(1, ((Button) page().findViewById(R.id.atonce_start)).getLineCount());
		start.performClick();
		TestEnv.await(() -> got.length() > 0);
		// down_state pauses the download. 300 ms later, both the length read at the pause and the
		// current length are still below the full 262144 bytes, so writing stopped before the end.
		page().findViewById(R.id.down_state).performClick();
		long paused = got.length();
		Thread.sleep(300);
		assertTrue(paused < apk.length && got.length() < apk.length);

		// Checking again finds the partial file, so the same button now reads 继续 and resumes the
		// download.
		check(help);
		Button resume = page().findViewById(R.id.atonce_up);
		assertEquals("继续", resume.getText().toString());
		resume.performClick();
		installs(help);
	}

	@Test
	public void decliningTheNewVersionClosesThePrompt() {
		// The showversion and version extras make Main show the new-version prompt when it starts.
		Main main = Robolectric.buildActivity(Main.class, new Intent(RuntimeEnvironment.getApplication(), Main.class)
				.putExtra("showversion", true).putExtra("version", "2.4.0")).setup().get();
		AccountsHelp.shows("途语导航检测到新版本：2.4.0");
		// The negative button ends the app through the trapped exit, and Main is left finishing.
		assertTrue(Phone.exits(() -> {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
		}));
		assertTrue(main.isFinishing());
	}

	@Test
	public void newVersionFoundAfterBootLeadsToTheDownload() throws Exception {
		release();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// Polls every 200 ms for up to 90 s, longer than the receiver's 60 s delay, for the
		// activity that the boot receiver starts.
		long end = System.currentTimeMillis() + 90000; // RebootReceiver asks the server after 60 s
		Intent boot;
		while ((boot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertTrue(boot.getBooleanExtra("showversion", false));
		Main main = Robolectric.buildActivity(Main.class, boot).setup().get();
		AccountsHelp.shows("途语导航检测到新版本：2.4.0");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The positive button starts Help. Its download page shows without clicking the update
		// row, so the start button is pressed directly.
		Intent next = shadowOf(main).getNextStartedActivity();
		Help help = Robolectric.buildActivity(Help.class, next).setup().get();
		page().findViewById(R.id.atonce_up).performClick();
		installs(help);
	}
}
