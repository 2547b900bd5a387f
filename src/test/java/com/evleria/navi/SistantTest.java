/*
 * Tests of the assistant screens: ShellServer.assign gives the stub a destination for a number,
 * submit() starts Sistant, presses submit and types that number on the Sistant_confirm_mdn screen,
 * and the test then follows to Poi_action or reads the last dialog. Each test assigns before
 * submitting so the stub already holds the answer when the app asks.
 */
package com.evleria.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.evleria.TestEnv;
import com.evleria.navi.obj.PoiBase;
import com.evleria.stubs.ShellServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The call-centre assistant: the agent sets a destination for the caller's number, the app fetches it. */
@RunWith(RobolectricTestRunner.class)
public class SistantTest {
	/**
	 * Returns the number screen so callers can follow the activity it starts next, or read the
	 * dialog it shows.
	 */
	private static Sistant_confirm_mdn submit(String mdn) {
		Sistant s = Phone.start(Sistant.class);
		s.findViewById(R.id.submit).performClick();
		// no line number on this phone: it is asked for
		Sistant_confirm_mdn c = Phone.follow(s, Sistant_confirm_mdn.class);
		((EditText) c.findViewById(R.id.tel)).setText(mdn);
		c.findViewById(R.id.submit).performClick();
		return c;
	}

	@Test
	public void theDestinationSetByTheAgentIsFetchedAndCanBeKept() {
		Phone.open();
		ShellServer.assign("13800000001", "北京站");
		Sistant_confirm_mdn c = submit("13800000001");
		Poi_action a = Phone.follow(c, Poi_action.class);
		PoiBase dest = MainInfo.GetInstance().getPoi();
		assertEquals("北京站", dest.name);
		// The fetched POI must arrive with these map coordinates, the same ones the test of the
		// number screen path compares with.
		assertEquals(419123700, dest.x);
		assertEquals(143632555, dest.y);
		// The number typed is kept against Constant.imsi, so it can be read back later.
		assertEquals("13800000001", new OpDB(null).getMDN(Constant.imsi));

		// Row 6 pressed twice: the first press adds the place, which then heads getColList(true);
		// the second is refused because the same place is already kept.
		Phone.click(a.getListView(), 6); // 加入收藏夹
		assertTrue(Phone.dialog().contains("收藏成功！"));
		assertEquals("北京站", new OpDB(null).getColList(true).get(0).poi.name);
		Phone.click(a.getListView(), 6);
		assertTrue(Phone.dialog().contains("收藏中已存在相同的地点！"));
	}

	@Test
	public void aSimulationChosenBeforeTheScreenTurnsStartsOnTheFix() {
		Phone.open();
		ShellServer.assign("13800000003", "北京站");
		Sistant_confirm_mdn c = submit("13800000003");
		// The activity is built from the intent the number screen started, through a controller,
		// because the test needs recreate() below.
		ActivityController<Poi_action> a = Robolectric.buildActivity(Poi_action.class, Phone.next(c)).setup();
		Phone.click(a.get().getListView(), 2); // 模拟导航, which waits for a fix
		// recreate() stands for the screen turning; the fix is given only to the new instance,
		// which must still start the simulation with setupcode 2.
		Poi_action turned = a.recreate().get();
		LocationManager lm = (LocationManager) turned.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.3975);
		fix.setLatitude(39.9087);
		shadowOf(lm).simulateLocation(fix);
		assertEquals(2, Phone.next(turned).getIntExtra("setupcode", -1));
	}

	@Test
	public void withoutADestinationTheCallerIsToldToCallAgain() {
		Phone.open();
		submit("13800000002");
		// Waits with TestEnv.await instead of asserting at once, since the message for an unknown
		// number is expected later, not right after submit.
		TestEnv.await(() -> Phone.dialog().contains("目的地设置尚未找到"));
	}

	@Test
	public void aNumberMustHaveElevenDigits() {
		Phone.open();
		// Seven digits instead of eleven: the number screen must refuse it with its own message.
		submit("1380000");
		assertTrue(Phone.dialog().contains("请检查您输入的电话号码。"));
	}
}
