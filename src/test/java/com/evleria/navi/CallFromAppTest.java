/*
 * Tests the entry points that another app uses. Main and APIMain read an integer code and extras
 * such as name, cityName, lon, lat and key. They either set a result intent that holds
 * '^^'-separated place records, or start NaviControler, which the tests then start themselves from
 * the captured intent. The widget and code-3 tests each start APIMain twice: once before the map
 * runs and once while it runs. Most tests begin from Phone.fresh(); the refusal test first uses
 * Phone.open() so that the map is already made.
 */
package com.evleria.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.evleria.TestEnv;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.maper.MapFormNaviGPS;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.traffic.WidgetConfActivity;
import com.evleria.stubs.ShadowTTSEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.List;

/** Another app calls Main or APIMain with the extra "code" (behind the phone-model check). */
@RunWith(RobolectricTestRunner.class)
public class CallFromAppTest {
	/**
	 * Turns the shadowed GPS provider on or off. The code 2, 6 and 3 tests turn it on, and the
	 * code-3 refusal turns it off.
	 */
	private static void gps(boolean on) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	@Test
	public void code4SearchesOfflineAndReturnsTheRecords() {
		Phone.fresh();
		ActivityController<Main> c = Robolectric.buildActivity(Main.class,
				new Intent().putExtra("code", 4).putExtra("name", "天安门"));
		// Setup and the wait both run inside Phone.exits, because Main ends in the trapped
		// System.exit. Phone.exits returns true only when that exit arrived.
		boolean exited = Phone.exits(() -> {
			c.setup();
			TestEnv.await(() -> shadowOf(c.get()).getResultIntent() != null);
		});
		Main main = c.get();
		assertTrue(exited);
		assertEquals(1, shadowOf(main).getResultCode());
		// In Main's result, records are split by '&' and fields by '^^': name, x, y, address, tel
		// and a last field. The keyword matches three records.
		String[] recs = shadowOf(main).getResultIntent().getStringExtra("result").split("&");
		assertEquals("天安门^^419009760^^143663755^^address北京市东城区东长安街^^tel010-63095718^^1", recs[0]);
		assertEquals(3, recs.length);
	}

	@Test
	public void apiMainCode4FindsTheKeywordInTheNamedCity() {
		Phone.fresh();
		ActivityController<APIMain> c = Robolectric.buildActivity(APIMain.class, new Intent()
				.putExtra("code", 4).putExtra("name", "王府井").putExtra("cityName", "北京"));
		assertTrue(Phone.exits(() -> {
			c.setup();
			TestEnv.await(() -> shadowOf(c.get()).getResultIntent() != null);
		}));
		String result = shadowOf(c.get()).getResultIntent().getStringExtra("result");
		// APIMain ends each record with '%%', so contains checks one whole record, including its
		// terminator.
		assertTrue(result, result.contains("王府井百货大楼^^419052804^^143668305^^address北京市东城区王府井大街255号^^tel010-65126677^^6%%"));
	}

	@Test
	public void apiMainCode9FindsPlacesAroundAPointByKey() {
		Phone.fresh();
		ActivityController<APIMain> c = Robolectric.buildActivity(APIMain.class, new Intent()
				.putExtra("code", 9).putExtra("lon", 116.40379f).putExtra("lat", 39.906237f).putExtra("key", "地铁"));
		assertTrue(Phone.exits(() -> {
			c.setup();
			TestEnv.await(() -> shadowOf(c.get()).getResultIntent() != null);
		}));
		// Splitting on '%%' gives five records. The first is checked only by a prefix that runs up
		// to its country field.
		String[] recs = shadowOf(c.get()).getResultIntent().getStringExtra("result").split("%%");
		assertEquals(5, recs.length);
		assertTrue(recs[0], recs[0].startsWith("王府井地铁站^^419053648^^143662455^^address北京市东城区东长安街^^tel010-96165^^14^^country"));
	}

	@Test
	public void code2OpensTheMapWithTheKeywordAndCity() {
		Phone.fresh();
		gps(true);
		Main main = Phone.start(Main.class, new Intent().putExtra("code", 2).putExtra("name", "故宫")
				.putExtra("proName", "广东省").putExtra("cityName", "广州市"));
		Intent map = Phone.next(main);
		assertEquals(NaviControler.class.getName(), map.getComponent().getClassName());
		assertEquals(12, map.getIntExtra("setupcode", 0));
		assertEquals("故宫", map.getStringExtra("name"));
		assertTrue(map.getBooleanExtra("success", false));
		// The cityName extra is stored as the search city; getCity returns the name at index 0.
		assertEquals("广州市", new OpDB(null).getCity("search")[0]);
	}

	@Test
	public void theTrafficWidgetShowsAPositionAndOpensItsChannels() {
		Phone.fresh();
		gps(true);
		// the map is not running: APIMain starts it, and the map does what the code asks
		APIMain api = Phone.start(APIMain.class, new Intent().putExtra("code", 6)
				.putExtra("lon", 116.3975f).putExtra("lat", 39.9087f));
		NaviControler map = Phone.start(NaviControler.class, Phone.next(api));
		// Map coordinates are degrees × 3600000, cast to int, so the POI x is compared with that
		// product. The map centre's y is then checked the same way from the latitude.
		TestEnv.await(() -> MainInfo.GetInstance().getPoi() != null && MainInfo.GetInstance().getPoi().x == (int) (116.3975f * 3600000));
		MapCoordinate centre = new MapCoordinate();
		MainInfo.GetInstance().GetMap().MapGetCenter(centre);
		assertEquals((int) (39.9087f * 3600000), centre.y);

		// the map runs: the call goes through its launch-by-API handler
		APIMain again = Phone.start(APIMain.class, new Intent().putExtra("code", 7));
		// The two started intents are read from both activities and compared as a set, so it does
		// not matter which activity starts which screen.
		List<String> started = Arrays.asList(Phone.next(again).getComponent().getClassName(),
				Phone.next(map).getComponent().getClassName());
		assertTrue(started.toString(), started.contains(NaviControler.class.getName())
				&& started.contains(WidgetConfActivity.class.getName()));
	}

	@Test
	public void apiMainCode3NavigatesFromTheFixToThePoint() {
		Phone.fresh();
		gps(true);
		ShadowTTSEngine.clearSpoken();
		// the map is not running: the point becomes the destination, and the map waits for a fix
		APIMain api = Phone.start(APIMain.class, new Intent().putExtra("code", 3)
				.putExtra("lon", 116.3975f).putExtra("lat", 39.9087f));
		NaviControler map = Phone.start(NaviControler.class, Phone.next(api));
		TestEnv.await(() -> map.getM_iCurStatus() == 1);
		assertEquals((int) (116.3975f * 3600000), MainInfo.GetInstance().GetMapAddons().GetCurEndPoint().x);

		// the map runs: another point on 建国路 replaces it, and a fix on 京通快速路 starts guidance there
		Phone.start(APIMain.class, new Intent().putExtra("code", 3).putExtra("lon", 116.480556f).putExtra("lat", 39.906057f));
		// The second code-3 call, made while the map runs, replaces the end point; its y is the
		// new latitude × 3600000.
		assertEquals((int) (39.906057f * 3600000), MainInfo.GetInstance().GetMapAddons().GetCurEndPoint().y);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.469444);
		fix.setLatitude(39.906057);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// This fix becomes the start point: 116.469444 × 3600000 ≈ 419289998.4, which is within
		// the delta of 2 from the 419290000 checked below.
		shadowOf(lm).simulateLocation(fix);
		// Guidance begins on the app's threads, so the test waits for both the GPS navigation form
		// and the first spoken phrase.
		TestEnv.await(() -> map.GetCurentMapForm() instanceof MapFormNaviGPS && !ShadowTTSEngine.spoken().isEmpty());
		assertEquals(419290000d, MainInfo.GetInstance().GetMapAddons().GetCurSartPoint().x, 2);
		assertEquals("开始语音导航本路线共计约九百四十九米", ShadowTTSEngine.spoken().get(0));
	}

	@Test
	public void aSecondStartAndAMissingCardAreRefused() {
		// open() has already made the map, so a code-2 start is refused as a second run. fresh()
		// then returns to a cold start, and a removed card gives the SD-card dialog instead.
		Phone.open();
		Phone.start(Main.class, new Intent().putExtra("code", 2).putExtra("name", "故宫"));
		assertTrue(Phone.dialog().contains("已经启动并在后台运行"));

		Phone.fresh();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Phone.start(Main.class, new Intent().putExtra("code", 2).putExtra("name", "故宫"));
		assertTrue(Phone.dialog().contains("未检测到SD卡"));
	}

	@Test
	public void apiMainWithoutExtrasIsANormalStart() {
		Phone.fresh();
		APIMain api = Phone.start(APIMain.class);
		// With no code extra, APIMain passes straight on to MainPage.
		assertEquals(MainPage.class.getName(), Phone.next(api).getComponent().getClassName());
	}

	@Test
	public void apiMainCode3WithoutGpsOffersTheSettings() {
		Phone.fresh();
		gps(false);
		// With GPS off, code 3 stops at a dialog that offers the GPS settings.
		Phone.start(APIMain.class, new Intent().putExtra("code", 3));
		assertTrue(Phone.dialog().contains("尚未设定可用的GPS功能"));
	}
}
