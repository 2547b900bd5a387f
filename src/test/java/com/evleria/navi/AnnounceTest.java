/*
 * Checks the disclaimer screen. Agreeing with the never-show box ticked stores nevershow as 1 and
 * starts NaviControler with setupcode 12, so the next start finishes at once and goes to the map.
 * Disagreeing asks whether to exit and leaves the setting at 0.
 */
package com.evleria.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.evleria.navi.maper.NaviControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnnounceTest {
	@Test
	public void agreeingWithNeverShowOpensTheMapAndIsKept() {
		Phone.open();
		// A destination and a navigation destination are both stored before the screen opens, and
		// the despoint and continue extras of the map intent are checked with these already in
		// OpDB.
		new OpDB(null).saveDesPoint(419009760, 143663755, "天安门");
		new OpDB(null).saveNaviDesPoint(419053648, 143662455, "王府井地铁站");
		Announce a = Phone.start(Announce.class);
		((CheckBox) a.findViewById(R.id.check)).setChecked(true);
		a.findViewById(R.id.agree).performClick();
		Intent map = Phone.next(a);
		assertEquals(NaviControler.class.getName(), map.getComponent().getClassName());
		assertEquals(12, map.getIntExtra("setupcode", 0));
		assertTrue(map.getBooleanExtra("despoint", false));
		assertTrue(map.getBooleanExtra("continue", false));
		assertEquals(1, new OpDB(null).getSetting("nevershow"));

		// the next start goes straight to the map
		Announce again = Phone.start(Announce.class);
		// isFinishing shows that the second start forwards at once, with no choice shown.
		assertTrue(again.isFinishing());
		assertEquals(12, Phone.next(again).getIntExtra("setupcode", 0));
	}

	@Test
	public void disagreeingAsksToExitAndKeepsTheDisclaimer() {
		Phone.open();
		Announce a = Phone.start(Announce.class);
		a.findViewById(R.id.disagree).performClick();
		assertTrue(Phone.dialog().contains("您确定要退出吗？"));
		assertEquals(0, new OpDB(null).getSetting("nevershow"));
	}
}
