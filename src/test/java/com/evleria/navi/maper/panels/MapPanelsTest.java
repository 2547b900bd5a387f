/*
 * Presses the map screen's panels the way a touch would, through MapScreen.press on child views
 * found by index. It checks the effects on the map held by MainInfo, on the panel manager's state
 * bits and on the dialogs shown. Each test opens and starts the screen first, so the panels exist
 * before they are looked up. The child indexes tie the tests to each panel's layout, and state is
 * checked one bit mask at a time, never as a whole value.
 */
package com.evleria.navi.maper.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.maper.MapScreen;
import com.evleria.navi.maper.NaviControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The panels of the map screen, pressed as a finger does. */
@RunWith(RobolectricTestRunner.class)
public class MapPanelsTest {
	/**
	 * MapGetCenter fills the coordinate it is given, so a fresh one is passed and then returned.
	 */
	static MapCoordinate centre() {
		MapCoordinate c = new MapCoordinate();
		MainInfo.GetInstance().GetMap().MapGetCenter(c);
		return c;
	}

	@Test
	public void leftPanelSetsEndAndStartHereAndTogglesSearch() {
		MapScreen.open();
		NaviControler nc = MapScreen.start(6);
		MapPanelLeft left = MapScreen.panel(nc, MapPanelLeft.class);
		// Child 0 stays hidden until an end point exists.
		assertEquals(View.INVISIBLE, MapScreen.child(left, 0).getVisibility());

		MapScreen.press(MapScreen.child(left, 1));
		// Child 1 puts the end point at the map centre and shows the start prompt, and after that
		// child 0 is visible.
		assertEquals(centre().x, MainInfo.GetInstance().GetMapAddons().GetEndPoint().x);
		assertTrue(MapScreen.dialog().contains("开始导航"));
		assertEquals(View.VISIBLE, MapScreen.child(left, 0).getVisibility());

		// The centre is moved first, so the start point set by child 2 can be told apart from the
		// earlier end point.
		MainInfo.GetInstance().GetMap().MapSetCenter(419076000, 143694000);
		MapScreen.press(MapScreen.child(left, 2));
		assertEquals(419076000, MainInfo.GetInstance().GetMapAddons().GetStartPoint().x);

		// Child 3 toggles search: the first press sets both bits of mask 0x14 and the second
		// clears them.
		MapScreen.press(MapScreen.child(left, 3));
		assertEquals(0x14, nc.getMPManager().GetState() & 0x14);
		MapScreen.press(MapScreen.child(left, 3));
		assertEquals(0, nc.getMPManager().GetState() & 0x14);
	}

	@Test
	public void rightPanelLocksTheScreenAndTogglesTraffic() {
		MapScreen.open();
		// Called before start; the right panel then has three children.
		MainInfo.GetInstance().SetTInfo();
		NaviControler nc = MapScreen.start(6);
		MapPanelRight right = MapScreen.panel(nc, MapPanelRight.class);
		assertEquals(3, right.getChildCount());
		MapScreen.press(MapScreen.child(right, 0));
		assertTrue(MainInfo.GetInstance().IsScreenLocked());
		// Locking the screen also pins the activity to portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, nc.getRequestedOrientation());
		MapScreen.press(MapScreen.child(right, 0));
		assertFalse(MainInfo.GetInstance().IsScreenLocked());

		boolean traf = MainInfo.GetInstance().GetMap().getTrafInfoStat();
		MapScreen.press(MapScreen.child(right, 1));
		// Child 1 flips the traffic layer from whatever state it had.
		assertEquals(!traf, MainInfo.GetInstance().GetMap().getTrafInfoStat());
	}

	@Test
	public void northPanelScaleOpensTheZoomGrades() {
		MapScreen.open();
		NaviControler nc = MapScreen.start(6);
		MapPanelNorth north = MapScreen.panel(nc, MapPanelNorth.class);
		// the scale's text and bar lie in its button, on the phone's screen
		View scale = MapScreen.child(north, 2);
		// The panel's left padding and the scale button's width must add up to 480 px.
		assertEquals(480, north.getPaddingLeft() + scale.getWidth());
		// The bitmap is 60 px wider than the button, and every pixel in that margin must stay
		// transparent, which shows the scale draws nothing beyond its own width.
		Bitmap shot = Bitmap.createBitmap(scale.getWidth() + 60, scale.getHeight(), Bitmap.Config.ARGB_8888);
		scale.draw(new Canvas(shot));
		for (int x = scale.getWidth(); x < shot.getWidth(); x++) {
			for (int y = 0; y < shot.getHeight(); y++) {
				assertEquals(0, Color.alpha(shot.getPixel(x, y)));
			}
		}
		MapScreen.press(scale);
		MapPanelMapRule rule = MapScreen.panel(nc, MapPanelMapRule.class);
		assertEquals(View.VISIBLE, rule.getVisibility());
		int zoom = MainInfo.GetInstance().GetMap().getZoom();
		// Pressing a grade in the zoom rule changes the zoom and clears state bit 0x20.
		MapScreen.press(MapScreen.child(MapScreen.child(rule, 2), 0));
		assertNotEquals(zoom, MainInfo.GetInstance().GetMap().getZoom());
		assertEquals(0, nc.getMPManager().GetState() & 0x20);

		float angle = MainInfo.GetInstance().GetMap().getController().getDAngle();
		MapScreen.press(MapScreen.child(north, 0));
		// The angle change is awaited rather than asserted at once, since it may come later on the
		// looper.
		MapScreen.await(() -> angle != MainInfo.GetInstance().GetMap().getController().getDAngle());
	}

	@Test
	public void menuBarZoomsAndHidesTheBrowsePanels() {
		MapScreen.open();
		NaviControler nc = MapScreen.start(6);
		View bar = MapScreen.child(MapScreen.panel(nc, MapPanelMenu.class), 0);
		int zoom = MainInfo.GetInstance().GetMap().getZoom();
		// Child 0 of group 1 zooms one way and child 1 zooms back, so the zoom returns to its
		// starting value.
		MapScreen.press(MapScreen.child(MapScreen.child(bar, 1), 0));
		MapScreen.await(() -> zoom != MainInfo.GetInstance().GetMap().getZoom());
		MapScreen.press(MapScreen.child(MapScreen.child(bar, 1), 1));
		MapScreen.await(() -> zoom == MainInfo.GetInstance().GetMap().getZoom());

		// Child 0 of group 2 clears both low state bits (mask 3), and a second press sets them
		// again.
		MapScreen.press(MapScreen.child(MapScreen.child(bar, 2), 0));
		assertEquals(0, nc.getMPManager().GetState() & 3);
		MapScreen.press(MapScreen.child(MapScreen.child(bar, 2), 0));
		assertEquals(3, nc.getMPManager().GetState() & 3);

	}

	@Test
	public void searchPanelFindsPoisAndBrowsesThem() {
		MapScreen.open();
		// The search city is stored before start, so the text search has a city to search in.
		new OpDB(null).setCity("北京市", 110000, "search");
		NaviControler nc = MapScreen.start(6);
		MapScreen.press(MapScreen.child(MapScreen.panel(nc, MapPanelLeft.class), 3));
		MapPanelSearch search = nc.getMPManager().getM_MPSearch();
		// The text box is child 0 of child 0 of the search panel's child 0. Its search button is
		// child 0 of child 1.
		EditText box = (EditText) MapScreen.child(MapScreen.child(MapScreen.child(search, 0), 0), 0);
		box.setText("故宫");
		// Idles so that the text change's listeners have run before the press.
		ShadowLooper.idleMainLooper();
		MapScreen.press(MapScreen.child(MapScreen.child(MapScreen.child(search, 0), 1), 0));
		MapScreen.await(() -> search.m_pois != null);
		assertEquals("故宫博物院", search.m_pois.get(0).name);
		assertEquals(0x10, nc.getMPManager().GetState() & 0x10);

		MapPanelPoiBrowser browser = nc.getMPManager().getM_MPPoiBrowser();
		// Child 1 of the POI browser opens the dialog for the shown result.
		MapScreen.press(MapScreen.child(browser, 1));
		assertTrue(MapScreen.dialog().contains("故宫博物院"));
	}

	@Test
	public void longPressOffersThePlaceAndAPauseShowsItsBubble() {
		MapScreen.open();
		NaviControler nc = MapScreen.start(6);
		MainInfo.GetInstance().GetMap().MapSetCenter(419009760, 143663755);
		// A down at the screen centre, the place set above, followed 600 ms later by a one-pixel
		// move, is what sets state bit 0x40 and the bubble.
		long t = SystemClock.uptimeMillis();
		int x = nc.getResources().getDisplayMetrics().widthPixels / 2;
		int y = nc.getResources().getDisplayMetrics().heightPixels / 2;
		nc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// the panels read the clock of the phone (its touch timing), which the test moves on
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
		nc.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x + 1, y, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(0x40, nc.getMPManager().GetState() & 0x40);
		MapInfoPanel bubble = MapScreen.panel(nc, MapInfoPanel.class);
		bubble.btn.performClick();
		assertTrue(MapScreen.dialog().contains("天安门"));
		// Opening the place from the bubble also records it as a recent place.
		assertEquals("天安门", new OpDB(null).getColList(false).get(0).poi.name);
		ShadowDialog.getLatestDialog().dismiss();
		// The current place is cleared, so the next check proves that the later move sets it
		// again.
		MainInfo.GetInstance().setPoiBase(null);
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		// After another 500 ms, a further move sets a current place again and shows a dialog that
		// offers saving it as a favourite.
		nc.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x + 2, y, 0));
		assertNotNull(MainInfo.GetInstance().getPoi());
		assertTrue(MapScreen.dialog().contains("收藏"));
	}

	@Test
	public void myPositionAndCrosshairFollowTheirBits() {
		MapScreen.open();
		NaviControler nc = MapScreen.start(6);
		// Setting bits 0x2000 and 0x4000 shows the GPS accuracy panel and the crosshair layer, and
		// clearing 0x2000 hides the accuracy panel again.
		nc.getMPManager().exChangeState(nc.getMPManager().GetState() | 0x2000 | 0x4000);
		assertEquals(View.VISIBLE, MapScreen.panel(nc, MapPanelGpsAccuracy.class).getVisibility());
		assertEquals(View.VISIBLE, MapScreen.panel(nc, MapCursorLayer.class).getVisibility());
		nc.getMPManager().exChangeState(nc.getMPManager().GetState() & ~0x2000);
		assertEquals(View.INVISIBLE, MapScreen.panel(nc, MapPanelGpsAccuracy.class).getVisibility());
	}
}
