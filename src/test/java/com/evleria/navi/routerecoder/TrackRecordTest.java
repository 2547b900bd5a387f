/*
 * Drives the track recorder end to end: a map screen is started with GPS enabled, and one menu
 * item starts recording. Six simulated fixes go through the shadow LocationManager, another menu
 * item stores the track, and DBRouteRecoder is read back for its name and points. The stored track
 * is then handled from the Address list through action, in the order export, view, rename and,
 * last, delete.
 */
package com.evleria.navi.routerecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.Address;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.navi.maper.MapScreen;
import com.evleria.navi.maper.NaviControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

/** A track recorded from the map menu, kept in tables road and record, and handled in Address. */
@RunWith(RobolectricTestRunner.class)
public class TrackRecordTest {
	/**
	 * Idles the main looper after setup so that work posted while the screen was built has run
	 * before its list is read.
	 */
	static Address address() {
		Address a = Robolectric.buildActivity(Address.class,
				new Intent(RuntimeEnvironment.getApplication(), Address.class)).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Taps row 0 of the track list and picks an action of its menu (查看, 输出, 重命名, 删除). */
	static void action(Address a, int which) {
		ListView lv = a.getListView();
		// A freshly built row view for position 0 is passed as the clicked view; the click opens
		// the menu dialog that the next step takes as the latest dialog.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		ShadowLooper.idleMainLooper();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aTrackIsRecordedFilteredAndHandledInTheList() throws Exception {
		MapScreen.open();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		NaviControler nc = MapScreen.start(12);
		shadowOf(nc).clickMenuItem(14);
		assertEquals("途语提示: \n\t开始记录轨迹", ShadowToast.getTextOfLatestToast());
		// going east, 0.001 degree (about 85 m) a fix, then standing still twice
		for (int i = 0; i < 6; i++) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			// Longitude runs 116.400, .401, .402, .403, .404, .404 for i = 0 to 5, as min caps i
			// at 4; speed is 10 except on the last fix.
			l.setLongitude(116.40 + 0.001 * Math.min(i, 4));
			l.setLatitude(39.91);
			l.setSpeed(i < 5 ? 10 : 0);
			// one fix every two seconds (the app asks for one a second at most)
			l.setElapsedRealtimeNanos((i + 1) * 2000000000L);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(l);
			ShadowLooper.idleMainLooper();
		}
		shadowOf(nc).clickMenuItem(13);
		assertEquals("途语提示: \n\t轨迹已存储", ShadowToast.getTextOfLatestToast());

		DBRouteRecoder db = new DBRouteRecoder(nc);
		Vector<Route> routes = db.getNames();
		assertEquals(1, routes.size());
		assertTrue(routes.get(0).getName().matches("\\d{4}_\\d\\d_\\d\\d_\\d{6}"));
		int id = routes.get(0).getId();
		Vector<MapCoordinate> pts = db.getRecord(id);
		// Fewer than six points means some fixes are dropped before storing, yet at least two are
		// kept.
		assertTrue(pts.size() >= 2 && pts.size() < 6);
		for (int i = 1; i < pts.size(); i++) {
			// Strictly rising x rules out two neighbouring points with the same longitude, so the
			// repeated 116.404 fix is not stored twice in a row.
			assertTrue(pts.get(i).x > pts.get(i - 1).x);
			// y is latitude in 1/3,600,000 degree: 39.91 × 3,600,000 = 143,676,000, and the 3600
			// tolerance is 0.001 degree.
			assertEquals(143676000d, pts.get(i).y, 3600);
		}

		Address a = address();
		action(a, 1);
		assertEquals(a.getString(R.string.toast_printout_success), ShadowToast.getTextOfLatestToast());
		File[] kml = new File(Environment.getExternalStorageDirectory(), "navito/kml").listFiles();
		String doc = new String(Files.readAllBytes(kml[0].toPath()), StandardCharsets.UTF_8);
		// The export writes longitude first, in degrees, and closes the document with CRLF line
		// ends.
		assertTrue(doc, doc.contains("<coordinates>116.40"));
		assertTrue(doc.endsWith("</Placemark>\r\n</kml>"));

		action(a, 0);
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(33, show.getIntExtra("setupcode", 0));
		assertEquals(id, show.getIntExtra("road_id", 0));
		assertEquals(pts.get(0).x, MainInfo.GetInstance().GetMapAddons().GetStartPoint().x);
		NaviControler map = MapScreen.start(show);
		assertEquals(33, map.getM_iCurStatus());
		MapCoordinate c = new MapCoordinate();
		MainInfo.GetInstance().GetMap().MapGetCenter(c);
		assertEquals(pts.get(pts.size() - 1).x, c.x);

		action(a, 2);
		AlertDialog edit = (AlertDialog) shadowOf(a).getDialogById(1);
		((EditText) edit.findViewById(R.id.name)).setText("上班路");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("上班路", db.getNames().get(0).getName());

		// Deleting goes through a newly built Address screen; afterwards no track is listed and
		// the old id has no points.
		action(address(), 3);
		assertEquals(0, db.getNames().size());
		assertEquals(0, db.getRecord(id).size());
	}
}
