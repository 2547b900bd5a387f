/*
 * Tests the SoundPlayerControler singleton, whose priority levels decide whether new speech may
 * replace what is playing. setUp loads the engine through MainInfo, stops playback and clears the
 * stub TTS engine's record, so each test starts silent. One test plays through a handler and a
 * thread; the other creates and plays speech directly to check which levels can interrupt which.
 */
package com.evleria.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evleria.TestEnv;
import com.evleria.navi.MainInfo;
import com.evleria.stubs.ShadowTTSEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Speech of the app's screens and of navigation through the one controller, by priority. */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayerControlerTest {
	private SoundPlayerControler ctrl;

	@Before
	public void setUp() {
		TestEnv.setUp();
		MainInfo.m_oContext = RuntimeEnvironment.getApplication();
		// the engine's set-up loads TTS and gives it its folders
		MainInfo.GetInstance().GetVNavi();
		ctrl = SoundPlayerControler.getInstance();
		ctrl.stopPlay();
		ShadowTTSEngine.clearSpoken();
	}

	@Test
	public void screenSpeechIsSpokenAndReportedToTheHandler() throws Exception {
		final List<Message> got = new ArrayList<Message>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, because the looper recycles the original once
				// handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		ctrl.playInThread(h, SoundPlayerControler.LEVEL_LOW, "欢迎使用", 3000, false);
		// Waits at most 3000 × 10 ms, idling the main looper each time so the player thread's
		// message reaches the handler.
		for (int i = 0; i < 3000 && got.isEmpty(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(SoundPlayerControler.MSG_READY_PLAY, got.get(0).what);
		assertEquals("欢迎使用", got.get(0).obj);
		assertEquals("[欢迎使用]", ShadowTTSEngine.spoken().toString());
		// While LOW speech plays, MEDIUM may replace it but another LOW may not.
		assertTrue(ctrl.canOverrideMediaFile(SoundPlayerControler.LEVEL_MEDIUM, false));
		assertFalse(ctrl.canOverrideMediaFile(SoundPlayerControler.LEVEL_LOW, false));
	}

	@Test
	public void navigationPromptsInterruptScreenSpeechNotTheOtherWay() {
		assertTrue(ctrl.createMediaFile(SoundPlayerControler.LEVEL_LOW, "已为您规划好路线", false));
		assertTrue(ctrl.play(-1));
		assertTrue(ctrl.createMediaFile(SoundPlayerControler.LEVEL_NAVI_LOW, "前方向左转", false));
		assertTrue(ctrl.play(-1));
		// During a NAVI_LOW prompt both HIGN and another NAVI_LOW are refused, and neither is
		// spoken.
		assertFalse(ctrl.createMediaFile(SoundPlayerControler.LEVEL_HIGN, "网络繁忙", true));
		assertFalse(ctrl.createMediaFile(SoundPlayerControler.LEVEL_NAVI_LOW, "前方向右转", false));
		assertEquals("[已为您规划好路线, 前方向左转]", ShadowTTSEngine.spoken().toString());
		// played out, the player takes any level again
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(ctrl.createMediaFile(SoundPlayerControler.LEVEL_LOW, "网络繁忙", false));
	}
}
