/*
 * Checks traffic colouring of the map through the map screen's traffic button. setUp opens and
 * starts the map screen with traffic info supported, centres an unrotated map at zoom 4 and finds
 * the button in the right panel. Tests press the button and use until to wait on toasts, per-link
 * traffic values and drawn pixel colours served by the stub TrafficServer. tearDown switches
 * traffic off if it is on, waits until TrafInfoMgr.inited is false, reloads the server's data and
 * clears MainInfo.
 */
package com.evleria.maplet.trafinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.evleria.maplet.HelloMap;
import com.evleria.navi.MainInfo;
import com.evleria.navi.maper.MapScreen;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.panels.MapPanelRight;
import com.evleria.stubs.TrafficServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Traffic colouring of the map: the traffic button of the map screen's right panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrafInfoMgrTest {
	static final int LON = 419009760, LAT = 143661805;
	private HelloMap map;
	private View traffic;

	@Before
	public void setUp() {
		MapScreen.open();
		// the start's init thread offers traffic because locdata/trafinfodata/trafinfo.dat is there
		MainInfo.GetInstance().SetTInfo();
		assertTrue(MainInfo.GetInstance().IsSupportTInfo());
		NaviControler nc = MapScreen.start(6);
		map = MainInfo.GetInstance().GetMap();
		// Keeps north up, so the fixed pixel offsets below fall on the named roads.
		map.closeRotate();
		map.setZoom(4);
		map.MapSetCenter(LON, LAT);
		// the traffic button lies above the position button
		MapPanelRight right = MapScreen.panel(nc, MapPanelRight.class);
		// The traffic button is the second-to-last child of the right panel.
		traffic = MapScreen.child(right, right.getChildCount() - 2);
	}

	@After
	public void tearDown() throws Exception {
		// Switches traffic off first and waits until TrafInfoMgr.inited is false. Only then does
		// it reload the server data, which undoes setData in the tests.
		if (map.getTrafInfoStat()) {
			MapScreen.press(traffic);
		}
		until(() -> !TrafInfoMgr.inited);
		TrafficServer.load();
		// no map screen left in MainInfo (one per class loader) for the next test of this sandbox
		com.evleria.TestEnv.freshMainInfo();
	}

	/**
	 * Polls for up to 1500 rounds of 50 ms looper time plus 20 ms of real sleep, about 30 s of
	 * real time, then asserts the condition.
	 */
	private static void until(BooleanSupplier done) {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	private int pixel(int x, int y) {
		Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(shot));
		return shot.getPixel(x, y);
	}

	private static String toast() {
		// String.valueOf turns a missing toast (null) into "null", so trim does not throw before
		// any toast appears.
		return String.valueOf(ShadowToast.getTextOfLatestToast()).trim();
	}

	@Test
	public void congestedRoadsOfTheServerTurnRedAndGoWhenSwitchedOff() {
		MapScreen.press(traffic);
		until(() -> toast().equals("东城区交通数据已更新"));
		assertTrue(ShadowToast.showedToast("开始接收交通信息"));
		assertEquals(122, map.MapGetTrafinfoData(1, 6));
		assertEquals(115, map.MapGetTrafinfoData(1, 16));
		// 西长安街 (link 6) runs left of the centre
		final int x = map.getWidth() / 2 - 30, y = map.getHeight() / 2;
		// Waits for the exact opaque colour 0xFFE02020 at a point on link 6, which the map only
		// reaches once the colouring is drawn.
		until(() -> pixel(x, y) == 0xFFE02020);
		MapScreen.press(traffic);
		until(() -> toast().equals("交通信息已关闭"));
		assertEquals(0, map.MapGetTrafinfoData(1, 6));
		until(() -> pixel(x, y) != 0xFFE02020);
	}

	@Test
	public void noCongestionIsReportedAndNothingIsColoured() {
		// Replaces the server's data for this test only; tearDown reloads the default data.
		TrafficServer.setData("I\t0\n");
		MapScreen.press(traffic);
		until(() -> toast().equals("东城区暂无交通信息，更新已暂停"));
		assertEquals(0, map.MapGetTrafinfoData(1, 6));
		assertNotEquals(0xFFE02020, pixel(map.getWidth() / 2 - 30, map.getHeight() / 2));
	}

	@Test
	public void slowTrafficStandsOutOnARingRoad() {
		TrafficServer.setData("Y\t1\t22\n");
		// 东二环路 (link 22) runs north through the centre
		map.MapSetCenter(419179760, 143690000);
		final int x = map.getWidth() / 2, y = map.getHeight() / 2;
		// Waits until a road is drawn. The centre pixel must equal the pixel 20 px below it, on
		// the same north-running road, and differ from the pixel 20 px to the right, off the road.
		until(() -> pixel(x, y) == pixel(x, y + 20) && pixel(x, y) != pixel(x + 20, y));
		final int road = pixel(x, y);
		MapScreen.press(traffic);
		until(() -> pixel(x, y) != road);
		int slow = pixel(x, y);
		// The summed per-channel change must exceed 200. For example, white to 0xFFE02020 gives 31
		// + 223 + 223 = 477.
		assertTrue(Integer.toHexString(slow), Math.abs(Color.red(slow) - Color.red(road))
				+ Math.abs(Color.green(slow) - Color.green(road)) + Math.abs(Color.blue(slow) - Color.blue(road)) > 200);
	}

	@Test
	public void movingIntoAnotherDistrictRefreshesAtOnce() {
		MapScreen.press(traffic);
		until(() -> toast().equals("东城区交通数据已更新"));
		// Moving 100000 units west enters 西城区. The refresh must follow without another press of
		// the button.
		map.MapSetCenter(LON - 100000, LAT);
		until(() -> toast().equals("西城区交通数据已更新"));
		assertTrue(ShadowToast.showedToast("当前区域：西城区"));
	}
}
