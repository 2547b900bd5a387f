package com.evleria.maplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evleria.TestEnv;
import com.evleria.m3d.M3DLabelLayer;
import com.evleria.maplet.mapex.ScrCoordinate;
import com.evleria.navi.MainInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The map view of HelloMap as MainInfo.InitMap makes it, shown in an activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {
	static final int LON = 419009760, LAT = 143661805;
	private HelloMap map;

	@Before
	public void setUp() {
		TestEnv.layData();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// a new map for each test: its views post to this test's main looper
		try {
			Field f = MainInfo.class.getDeclaredField("m_hMap");
			f.setAccessible(true);
			f.set(MainInfo.GetInstance(), null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		MainInfo.GetInstance().InitMap(act);
		map = MainInfo.GetInstance().GetMap();
		act.setContentView(map);
		map.setZoom(4);
		map.MapSetCenter(LON, LAT);
		frames(10);
	}

	/** lets the GL host draw frames (animations run on the wall clock) and the tile worker fill tiles */
	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private int pixel(int x, int y) {
		Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(shot));
		return shot.getPixel(x, y);
	}

	/** the pixel once it shows the colour wanted, or after ten seconds of frames */
	private int pixel(int x, int y, int want) {
		for (int i = 0; i < 250 && pixel(x, y) != want; i++) {
			frames(1);
		}
		return pixel(x, y);
	}

	private ScrCoordinate screen(int lon, int lat) {
		ScrCoordinate s = new ScrCoordinate();
		map.LonLat2Screen(new MapCoordinate(lon, lat), s);
		return s;
	}

	@Test
	public void viewShowsBaseMapTilesRouteAndNightMode() {
		int w = map.getWidth(), h = map.getHeight();
		// 长安街 runs through the centre: white road on the light background
		assertEquals(Color.WHITE, pixel(w / 4, h / 2, Color.WHITE));
		assertEquals(Color.rgb(242, 239, 233), pixel(w / 4, h / 2 - 40));
		// road and POI labels are placed over it
		M3DLabelLayer labels = (M3DLabelLayer) ((ViewGroup) map.getChildAt(0)).getChildAt(2);
		for (int i = 0; i < 750 && labels.getContextRects().isEmpty(); i++) {
			frames(1);
		}
		assertFalse(labels.getContextRects().isEmpty());
		int id = map.AddPLine(new int[] { LON, LON }, new int[] { LAT, LAT - 40 * 48 * 4 }, "路线");
		map.Redraw();
		assertEquals(Color.rgb(40, 90, 220), pixel(w / 2, h / 2 + 20, Color.rgb(40, 90, 220)));
		map.RemoveObj(id);
		map.setNightMode(true);
		map.Redraw();
		assertTrue(map.isNightMode());
		assertEquals(Color.rgb(30, 36, 48), pixel(w / 4, h / 2 - 40, Color.rgb(30, 36, 48)));
		assertNotEquals(Color.rgb(40, 90, 220), pixel(w / 2, h / 2 + 20));
		// paused and resumed, the GL view comes back and the engine loads again
		map.onPause();
		map.onResume();
		assertEquals(Color.rgb(30, 36, 48), pixel(w / 4, h / 2 - 40, Color.rgb(30, 36, 48)));
		assertEquals(Color.rgb(120, 120, 130), pixel(w / 4, h / 2, Color.rgb(120, 120, 130)));
	}

	@Test
	public void dragZoomAndRotateMoveTheMap() {
		int w = map.getWidth(), h = map.getHeight();
		ScrCoordinate s = screen(LON, LAT);
		assertEquals(w / 2, s.x);
		assertEquals(h / 2, s.y);
		// drag the map 100 px to the left, slowly (no fling): the centre moves east
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		for (int x = 180; x >= 100; x -= 20) {
			map.dispatchTouchEvent(MotionEvent.obtain(t, t + (200 - x) * 50, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, 100, 200, 0));
		frames(5);
		MapCoordinate c = new MapCoordinate();
		map.MapGetCenter(c);
		assertEquals(LON + 100 * 12 * 5, c.x, 12 * 5);
		assertEquals(w / 2 - 100, screen(LON, LAT).x, 1);
		// zoom in one step (animated): index 3 is value 8, so the same point comes 1.5 times nearer
		map.MapSetCenter(LON, LAT);
		map.zoomIn();
		for (int i = 0; i < 500 && map.getController().isDirty(); i++) {
			frames(1);
		}
		assertEquals(3, map.getZoom());
		assertEquals(w / 2 + 60, screen(LON + 60 * 8 * 5, LAT).x);
		// rotated 90 degrees, east points up the screen; Screen2LonLat goes back
		map.rotate(90);
		frames(2);
		s = screen(LON + 60 * 8 * 5, LAT);
		assertEquals(w / 2, s.x, 1);
		assertEquals(h / 2 - 60, s.y, 1);
		MapCoordinate back = new MapCoordinate();
		assertTrue(map.Screen2LonLat(s, back));
		assertEquals(LON + 60 * 8 * 5, back.x, 8 * 5);
		assertEquals(LAT, back.y, 8 * 4);
		map.setZoom(4);
		// the compass resets rotation and tilt
		map.getController().setDAngle(40);
		map.reset(false);
		assertEquals(0, map.getRotateAngle());
		assertEquals(90f, map.getController().getDAngle(), 0);
	}

	@Test
	public void theEnvelopeOfARotatedMapLiesAroundItsCentre() {
		map.rotate(90);
		frames(2);
		MapEnvelope env = map.getController().getProjection().getMapEnvelope();
		// turned a quarter, the screen's height spans the longitudes
		assertEquals(LON, (env.m_iStartLon + env.m_iEndLon) / 2, 12 * 5);
		assertEquals(LAT, (env.m_iStartLat + env.m_iEndLat) / 2, 12 * 4);
		assertEquals(map.getHeight() * 12 * 5, env.m_iEndLon - env.m_iStartLon, 2 * 12 * 5);
	}

	@Test
	public void userIconFollowsItsPointAndGoes() {
		ColorDrawable red = new ColorDrawable(Color.RED);
		red.setBounds(0, 0, 6, 6);
		int lon = LON + 50 * 12 * 5, lat = LAT - 30 * 12 * 4;
		int id = map.AddPoint(lon, lat, 0, "终点", red);
		map.Redraw();
		ScrCoordinate s = screen(lon, lat);
		assertEquals(map.getWidth() / 2 + 50, s.x);
		assertEquals(Color.RED, pixel(s.x + 2, s.y + 2, Color.RED));
		map.RemoveObj(id);
		map.Redraw();
		frames(2);
		assertNotEquals(Color.RED, pixel(s.x + 2, s.y + 2));
	}

	@Test
	public void pointInfoAndAreaOfAPlace() {
		MapPointInfo info = map.MapGetMapPointInfo(LON, LAT + 1950);
		assertEquals("东城区", info.getDistrict());
		assertEquals("北京市", info.getCity());
		assertEquals("天安门", info.getPointList().get(info.getPointList().size() - 1).m_pName);
		MapCityData city = map.MapGetAreaCode(LON - 200000, LAT, 2);
		assertEquals(110000, city.m_iAreaCode);
		assertEquals("西城区", map.MapGetAreaCode(LON - 200000, LAT, 3).m_pName);
		// far from any data: no area, no names
		assertNull(map.MapGetAreaCode(LON, LAT - 36000000, 2));
		assertTrue(map.MapGetMapPointInfo(LON, LAT - 36000000).getPointList().isEmpty());
	}

	@Test
	public void aUserPointAtThePlaceIsListedOnceAndLast() {
		map.AddPoint(LON, LAT + 1950, 0, "终点", new ColorDrawable(Color.RED));
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (com.evleria.maplet.mapex.MapPointEx p : map.MapGetMapPointInfo(LON, LAT + 1950).getPointList()) {
			names.add(p.m_pName);
		}
		assertEquals(names.indexOf("终点"), names.lastIndexOf("终点"));
		assertEquals("终点", names.get(names.size() - 1));
	}

	@Test
	public void staticPictureForLists() {
		Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		map.MapGetDrawable(100, 100, LON, LAT + 40 * 10 * 4, 10, 0, bmp);
		// 长安街 40 px below the centre
		assertEquals(Color.WHITE, bmp.getPixel(50, 90));
		assertEquals(Color.rgb(242, 239, 233), bmp.getPixel(20, 20));
	}

	@Test
	public void editionData() {
		assertEquals("2.10.122812.3.2", map.getDataVersion());
		assertEquals("GS(2011)0000号", map.getCensorCode());
		assertEquals("ISBN 000-0-00-000000-0", map.getISBNCode());
	}
}
