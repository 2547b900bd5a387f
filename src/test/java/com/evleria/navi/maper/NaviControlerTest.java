/*
 * Tests of NaviControler started with various setupcodes and extras. gps() enables the shadow GPS
 * provider and fix() feeds it a location, after which the main looper idles; MapScreen.await polls
 * for results that arrive later. Map coordinates here are degrees times 3,600,000: 116.3975° gives
 * 419031000 and 39.9087° gives 143671320.
 */
package com.evleria.navi.maper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.maper.panels.DialogManager;
import com.evleria.navi.maper.panels.MapPanelNorth;
import com.evleria.stubs.NetPosServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The map screen as Announce, other apps, RouteBook and the POI screens open it (setupcodes). */
@RunWith(RobolectricTestRunner.class)
public class NaviControlerTest {
	/**
	 * Shared by every fix() call in this class and never reset, so each fix's elapsed time is
	 * later than the last one's.
	 */
	private static long clock;

	static LocationManager gps() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return lm;
	}

	static void fix(LocationManager lm, double lon, double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setAccuracy(10);
		l.setSpeed(10);
		l.setTime(System.currentTimeMillis());
		// the app asks for one fix a second at most
		l.setElapsedRealtimeNanos(clock += 2000000000L);
		shadowOf(lm).simulateLocation(l);
		// The location listener's work is posted, so it runs only when the looper idles.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void locateMeShowsTheFixAndSetsTheSearchCity() {
		MapScreen.open();
		LocationManager lm = gps();
		MainInfo.GetInstance().setUseFirst(true);
		new OpDB(null).saveDesPoint(419009760, 143663755, "天安门");
		// With "despoint" the saved destination becomes the end point; 419009760 is the x saved
		// just above.
		NaviControler nc = MapScreen.start(new Intent().putExtra("setupcode", 12).putExtra("despoint", true));
		assertEquals(12, nc.getM_iCurStatus());
		assertEquals(419009760, MainInfo.GetInstance().GetMapAddons().GetEndPoint().x);

		fix(lm, 116.3975, 39.9087);
		MapCoordinate pos = MainInfo.GetInstance().GetUserDataManager().GetCurPos();
		// A tolerance of 2 map units; 116.3975 × 3600000 is 419031000 and 39.9087 × 3600000 is
		// 143671320.
		assertEquals(419031000d, pos.x, 2);
		assertEquals(143671320d, pos.y, 2);
		// in a municipality the search city is the district of the fix
		assertEquals("东城区", new OpDB(null).getCity("search")[0]);
		assertEquals("东城区", new OpDB(null).getCity("desc")[0]);
		assertTrue(ShadowToast.showedToast("途语提示:\n\tGPS定位成功，显示当前位置"));

		// a fix in the southern hemisphere is not taken
		fix(lm, 116.3975, -39.9087);
		// A negative latitude must not move the kept position, so y stays at the earlier fix's
		// value.
		assertEquals(143671320d, MainInfo.GetInstance().GetUserDataManager().GetCurPos().y, 2);
	}

	@Test
	public void withoutAFixTheNetworkPositionIsShown() {
		MapScreen.open();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow phone number is the key NetPosServer.place uses for the network position.
		shadowOf(tm).setLine1Number("13912345678");
		NetPosServer.place("13912345678", 116.40, 39.91);
		MapScreen.start(12);
		MapScreen.await(() -> MainInfo.GetInstance().GetUserDataManager().GetCurPos() != null);
		MapCoordinate pos = MainInfo.GetInstance().GetUserDataManager().GetCurPos();
		// 116.40 × 3600000 = 419040000 and 39.91 × 3600000 = 143676000, checked within 100 units.
		assertEquals(419040000d, pos.x, 100);
		assertEquals(143676000d, pos.y, 100);
		assertTrue(ShadowToast.showedToast("C网辅助定位成功，显示当前位置"));
	}

	@Test
	public void anotherAppsRoutePreviewShowsTheRouteAndItsLength() {
		MapScreen.open();
		NaviControler nc = MapScreen.start(new Intent().putExtra("setupcode", 3).putExtra("lon0", 116.3975f)
				.putExtra("lat0", 39.9087f).putExtra("lon1", 116.41f).putExtra("lat1", 39.915f));
		// the preview's panels come at once, the route when its thread ends; then the route-calculating
		// progress is gone: the map is the top window
		MapScreen.await(() -> (nc.getMPManager().GetState() & 0x100) != 0
				&& MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviLine() != null && MapScreen.dialog().isEmpty());
		// The form's mode code matches setupcode 3 once the preview is up.
		assertEquals(3, nc.GetCurentMapForm().m_iModeCode);
		assertTrue(MainInfo.GetInstance().GetVNavi().VNInterfaceGetDistance() > 0);
	}

	@Test
	public void aPoiFromAnotherScreenOpensWithItsBubble() {
		MapScreen.open();
		NaviControler nc = MapScreen.start(new Intent().putExtra("setupcode", 7).putExtra("lon", 116.3916f)
				.putExtra("lat", 39.9062f));
		// 116.3916 × 3600000 = 419009760, so the POI lands at the given longitude within 50 units.
		assertEquals(0x40, nc.getMPManager().GetState() & 0x40);
		assertEquals(419009760d, MainInfo.GetInstance().getPoi().x, 50);
	}

	@Test
	public void theGpsCountOpensTheSkyViewAndBackCloses() {
		MapScreen.open();
		LocationManager lm = gps();
		NaviControler nc = MapScreen.start(12);
		// Child 1 of the north panel is the GPS count that opens the sky view.
		MapScreen.press(MapScreen.child(MapScreen.panel(nc, MapPanelNorth.class), 1));
		assertTrue(nc.isMbToGpsView());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// In the builder only the first satellite is marked used in the fix, so the count of 1
		// below equals the satellites used, not the two seen.
		GnssStatus sats = new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 40, 60, 120, false, false, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 9, 20, 30, 200, false, false, false, false, 0, false, 0)
				.build();
		shadowOf(lm).simulateGnssStatus(sats);
		assertEquals(1, nc.getGpsNum());
		// Back must close the sky view and its dialog.
		nc.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertFalse(nc.isMbToGpsView());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aDialogAskedForAtTheStartOpensOverTheMap() {
		MapScreen.open();
		NaviControler nc = MapScreen.start(new Intent().putExtra("setupcode", 6).putExtra("dialog", DialogManager.DIALOG_SETTING));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(6, nc.GetCurentMapForm().m_iModeCode);
		// panel() throws an AssertionError when no such panel exists, so this call alone asserts
		// the north panel is there under the dialog.
		MapScreen.panel(nc, MapPanelNorth.class);
	}

	@Test
	public void lowBatteryIsToldOnce() {
		MapScreen.open();
		NaviControler nc = MapScreen.start(6);
		// Level 15 of scale 100 is shown as 15%.
		nc.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15).putExtra("scale", 100));
		ShadowLooper.idleMainLooper();
		assertEquals("途语提示:\n\t电量不足，当前电量：15%", ShadowToast.getTextOfLatestToast());
		// Toasts are cleared so the null check below sees only what the second broadcast shows;
		// 14% must show nothing, as the warning is given once.
		ShadowToast.reset();
		nc.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 14).putExtra("scale", 100));
		ShadowLooper.idleMainLooper();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
