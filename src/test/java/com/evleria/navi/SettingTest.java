/*
 * Robolectric tests of the Setting screen: each test taps a row of its list, answers the dialog
 * that opens and reads the result back through OpDB, the map or FontSizeManager. choose() is the
 * common path: tap the row, optionally pick a list item, press the positive button, then idle the
 * main looper. Each test calls Phone.open() before Phone.start(), and several reuse the same
 * Setting instance for more than one dialog.
 */
package com.evleria.navi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * Returns the dialog it answered; an item below zero skips the list pick, for rows whose
	 * dialog only asks to be confirmed, as the reset row 9 does.
	 */
	private static AlertDialog choose(Setting s, int row, int item) {
		Phone.click(s.getListView(), row);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (item >= 0) {
			shadowOf(d).clickOnItem(item);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Work posted by the button's click runs only when the main looper idles, so without this
		// the stored values would still be the old ones.
		ShadowLooper.idleMainLooper();
		return d;
	}

	@Test
	public void settingsAreKeptReadBackAndReset() {
		Phone.open();
		Setting s = Phone.start(Setting.class);
		choose(s, 0, 1); // search mode: network
		choose(s, 2, 3); // positioning timeout: 3 minutes
		choose(s, 6, 1); // night
		// A new OpDB reads back what the screen stored, so the asserts check the kept values
		// rather than the dialog's state.
		OpDB db = new OpDB(null);
		assertEquals(1, db.getSetting("search_setting"));
		assertEquals(3, db.getSetting("delay"));
		assertEquals(1, db.getSetting("zhouye"));
		assertEquals(true, MainInfo.GetInstance().GetMap().isNightMode());

		// opened again, the rows show what is kept
		Phone.click(s.getListView(), 0);
		// Reopening row 0 must preselect the kept choice, item 1, so the checked position is read
		// from the dialog shown last.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		Phone.click(s.getListView(), 2);
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());

		// reset: the defaults come back and the app restarts without the disclaimer
		choose(s, 9, -1);
		assertEquals(0, db.getSetting("search_setting"));
		assertEquals(2, db.getSetting("delay"));
		assertEquals(0, db.getSetting("zhouye"));
		// After the reset the next started activity carries "noannounce" under "extra".
		assertEquals("noannounce", Phone.next(s).getStringExtra("extra"));
	}

	@Test
	public void theStandardFontBringsBackTheBubbleWidth() {
		Phone.open();
		Setting s = Phone.start(Setting.class);
		choose(s, 7, 1); // 超大字体
		// The second choice is made on the Setting that Phone.follow returns after the first font
		// change.
		Setting again = Phone.follow(s, Setting.class);
		choose(again, 7, 0); // 标准字体
		// Going from the largest font back to the standard one must leave the bubble width at 210.
		assertEquals(210, FontSizeManager.BUBBLEWIDTH);
	}

	@Test
	public void aSpeedLimitIsStoredInStepsOfTen() {
		Phone.open();
		Setting s = Phone.start(Setting.class);
		Phone.click(s.getListView(), 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 高速路
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) d.findViewById(R.id.seek1)).setProgress(23);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(70, new OpDB(null).getSetting("caosu1"));
		assertEquals(1, new OpDB(null).getSetting("rb1"));
	}

	@Test
	public void theVolumeSetWithTheKeysIsStored() {
		Phone.open();
		Setting s = Phone.start(Setting.class);
		Phone.click(s.getListView(), 8); // 音量调节
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		int before = ((SeekBar) d.findViewById(R.id.volume_seekbar)).getProgress();
		// One volume-up key on the open dialog must raise the slider by one, and btn_ok stores
		// that value under "vol" at once, with no looper idle before the assert.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		d.findViewById(R.id.btn_ok).performClick();
		assertEquals(before + 1, new OpDB(null).getSetting("vol"));
	}
}
