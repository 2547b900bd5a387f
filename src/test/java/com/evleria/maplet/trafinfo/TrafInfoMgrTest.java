package com.evleria.maplet.trafinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.evleria.TestEnv;
import com.evleria.maplet.HelloMap;
import com.evleria.navi.MainInfo;
import com.evleria.stubs.TrafficServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Traffic colouring of the map (J1): the right panel's traffic switch as HelloMap carries it out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrafInfoMgrTest {
	static final int LON = 419009760, LAT = 143661805;
	private HelloMap map;

	@Before
	public void setUp() {
		TestEnv.setUp();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		MainInfo.m_oContext = act.getApplicationContext();
		MainInfo.GetInstance().InitMap(act);
		map = MainInfo.GetInstance().GetMap();
		if (map.getParent() != null) {
			((ViewGroup) map.getParent()).removeView(map);
		}
		act.setContentView(map);
		map.closeRotate();
		map.setZoom(4);
		map.MapSetCenter(LON, LAT);
		// the traffic button is offered and the server set when locdata/trafinfodata/trafinfo.dat is there
		MainInfo.GetInstance().SetTInfo();
		assertTrue(MainInfo.GetInstance().IsSupportTInfo());
	}

	@After
	public void tearDown() throws Exception {
		map.setTrafInfoStat(false);
		until(() -> !TrafInfoMgr.inited);
		TrafficServer.load();
	}

	private static void until(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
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
		return String.valueOf(ShadowToast.getTextOfLatestToast()).trim();
	}

	@Test
	public void congestedRoadsOfTheServerTurnRedAndGoWhenSwitchedOff() {
		map.setTrafInfoStat(true);
		until(() -> toast().equals("北京市交通数据已更新"));
		assertTrue(ShadowToast.showedToast("开始接收交通信息"));
		assertEquals(122, map.MapGetTrafinfoData(1, 6));
		assertEquals(115, map.MapGetTrafinfoData(1, 16));
		// 西长安街 (link 6) runs left of the centre
		final int x = map.getWidth() / 2 - 30, y = map.getHeight() / 2;
		until(() -> pixel(x, y) == 0xFFE02020);
		map.setTrafInfoStat(false);
		until(() -> toast().equals("交通信息已关闭"));
		until(() -> pixel(x, y) != 0xFFE02020);
	}

	@Test
	public void noCongestionIsReportedAndNothingIsColoured() {
		TrafficServer.setData("I\t0\n");
		map.setTrafInfoStat(true);
		until(() -> toast().equals("北京市暂无交通信息，更新已暂停"));
		assertEquals(0, map.MapGetTrafinfoData(1, 6));
		assertNotEquals(0xFFE02020, pixel(map.getWidth() / 2 - 30, map.getHeight() / 2));
	}
}
