/*
 * Drives the map screen's dialogs through Robolectric. Each test starts the screen through
 * MapScreen, shows a dialog by its DialogManager id and picks rows and buttons with the static
 * helpers. It then checks the results through OpDB rows, the MainInfo singleton, toasts or the
 * text of the dialog on screen. All the helpers follow one rule: every action is followed by
 * idling the main looper, so dialogs that were posted, and the click handlers, have run before the
 * next lookup of the latest dialog. Tests that show a dialog id again call removeDialog first, so
 * that showDialog builds it afresh instead of reusing the one the activity cached.
 */
package com.evleria.navi.maper.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.TestEnv;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.maper.MapScreen;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.obj.PoiInDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Vector;

/** The map screen's dialogs (DialogManager), as the user goes through them, and the rows they write. */
@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {
	/**
	 * Idles the main looper before asking Robolectric for the most recent dialog, so a dialog
	 * shown by a posted message is the one returned. The cast assumes that every dialog these
	 * tests touch is an AlertDialog.
	 */
	static AlertDialog latest() {
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** A row of the latest dialog's list (an adapter list, or a list view of its own). */
	static void row(int i) {
		AlertDialog d = latest();
		// Item-list AlertDialogs expose their list through getListView(). A dialog with its own
		// content view returns null there, so the first ListView found in the window's view tree
		// is used instead.
		ListView lv = d.getListView() != null ? d.getListView() : find(d.getWindow().getDecorView());
		// performItemClick needs a row view, so one is built from the adapter at position i. The
		// item id comes from the adapter too, so a listener that reads the id sees the real value.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
		// Idles so that any dialog the click opens is already showing when latest() is next
		// called.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first search in child order that returns the first ListView, or null when the tree has
	 * none. A ListView is returned before its own children are searched, so a ListView nested
	 * inside it is never reached.
	 */
	static ListView find(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView lv = find(((ViewGroup) v).getChildAt(i));
				if (lv != null) {
					return lv;
				}
			}
		}
		return null;
	}

	/**
	 * which is one of the DialogInterface.BUTTON_* constants. If the dialog lacks that button,
	 * getButton gives null and the click fails with a NullPointerException.
	 */
	static void button(int which) {
		latest().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The place is stored on MainInfo before showDialog, so the menu built for it carries its name
	 * and address, as the first test checks. Later tests that change the place must therefore
	 * remove and show the menu again.
	 */
	static NaviControler poiMenu(PoiBase poi) {
		MapScreen.open();
		NaviControler nc = MapScreen.start(6);
		MainInfo.GetInstance().setPoiBase(poi);
		nc.showDialog(DialogManager.DIALOG_MAP_MENU);
		return nc;
	}

	static PoiBase tiananmen() {
		return new PoiBase("天安门", "北京市东城区东长安街", null, 419009760, 143663755);
	}

	@Test
	public void aPlaceIsSavedToFavouritesOnce() {
		NaviControler nc = poiMenu(tiananmen());
		assertTrue(MapScreen.dialog().contains("天安门\n北京市东城区东长安街"));
		// Row 4 of the map menu opens the favourite form, whose name field is already filled with
		// the place's name.
		row(4);
		assertEquals("天安门", ((EditText) latest().findViewById(com.evleria.navi.R.id.name)).getText().toString());
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(MapScreen.dialog().contains("收藏成功！"));
		// getColList(true) reads the favourites. With false it reads the recent places, which
		// addCol(..., false) stores.
		Vector<PoiInDB> cols = new OpDB(null).getColList(true);
		assertEquals(1, cols.size());
		assertEquals("天安门", cols.get(0).poi.name);

		// Saving the same place a second time is refused with the duplicate message instead of
		// adding another row.
		nc.removeDialog(DialogManager.DIALOG_POICOL);
		nc.showDialog(DialogManager.DIALOG_POICOL);
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(MapScreen.dialog().contains("收藏中已存在相同的地点！"));

		nc.removeDialog(DialogManager.DIALOG_POICOL);
		nc.showDialog(DialogManager.DIALOG_POICOL);
		((EditText) latest().findViewById(com.evleria.navi.R.id.name)).setText(" ");
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(MapScreen.dialog().contains("名称不能为空。"));
	}

	@Test
	public void startAndEndFromTheMapThenTheRoutePreferences() {
		NaviControler nc = poiMenu(tiananmen());
		// Row 0 makes the place the end point and brings up the start-navigation prompt.
		row(0);
		assertEquals("天安门", MainInfo.GetInstance().GetMapAddons().GetEndPoint().name);
		assertTrue(MapScreen.dialog().contains("开始导航"));
		latest().dismiss();

		// a new destination on the same meridian replaces the old one
		MainInfo.GetInstance().setPoiBase(new PoiBase("故宫博物院", "", null, 419009760, 143691055));
		nc.removeDialog(DialogManager.DIALOG_MAP_MENU);
		nc.showDialog(DialogManager.DIALOG_MAP_MENU);
		row(0);
		// Only y differs from the first destination, so checking y proves that the end point was
		// replaced and not kept.
		assertEquals(143691055, MainInfo.GetInstance().GetMapAddons().GetEndPoint().y);
		latest().dismiss();

		MainInfo.GetInstance().setPoiBase(new PoiBase("北京协和医院", "", null, 419073060, 143687805));
		nc.removeDialog(DialogManager.DIALOG_MAP_MENU);
		nc.showDialog(DialogManager.DIALOG_MAP_MENU);
		// With an end point already set, the menu offers to replace it. Row 1 instead makes the
		// new place the start point.
		assertTrue(MapScreen.dialog().contains("替换为目的地"));
		row(1);
		assertEquals("北京协和医院", MainInfo.GetInstance().GetMapAddons().GetStartPoint().name);

		nc.showDialog(DialogManager.DIALOG_NAVI_INFO_SHOW);
		// Rows 2 and then 4 of the route-info dialog pick the two options that the positive button
		// saves as the xlguihua and guibi settings checked below.
		row(2);
		row(4);
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, new OpDB(null).getSetting("xlguihua"));
		assertEquals(2, new OpDB(null).getSetting("guibi"));
		// With both a start and an end set, the test waits until the navigation engine has
		// produced a route line.
		MapScreen.await(() -> MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviLine() != null);
	}

	@Test
	public void routeDetailsWithoutAStartWaitForOneFix() {
		NaviControler nc = poiMenu(tiananmen());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled so that the fix simulated below is delivered to the screen.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		row(0);
		// Row 2 of the start prompt, with no start point set, shows the locating message and waits
		// for a position.
		row(2);
		assertTrue(MapScreen.dialog().contains("定位中,请稍候..."));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(116.41);
		l.setLatitude(39.915);
		l.setTime(System.currentTimeMillis());
		// One fix is enough: once it is idled through, the current position becomes the start
		// point.
		shadowOf(lm).simulateLocation(l);
		ShadowLooper.idleMainLooper();
		PoiBase start = MainInfo.GetInstance().GetMapAddons().GetStartPoint();
		assertEquals("当前位置", start.name);
		// The delta of 2 allows for rounding when the longitude in degrees is turned into the map
		// x value.
		assertEquals(419076000d, start.x, 2);
		assertEquals(4, nc.getM_iCurStatus());
	}

	@Test
	public void searchSettingsChooseTheNetworkAndACity() {
		MapScreen.open();
		NaviControler nc = MapScreen.start(6);
		nc.showDialog(DialogManager.DIALOG_SETTING);
		// Row 0 opens the search-source choice and row 1 picks the network. The positive button
		// stores search_setting as 1.
		row(0);
		row(1);
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, new OpDB(null).getSetting("search_setting"));

		nc.showDialog(DialogManager.DIALOG_SETTING);
		row(1);
		row(0);
		// The first city row's label is read before row(0) picks it. It is compared, trimmed, with
		// the stored search city.
		String city = TestEnv.text(latest().getListView().getAdapter().getView(0, null, latest().getListView()));
		row(0);
		assertEquals(city.trim(), new OpDB(null).getCity("search")[0]);
	}

	@Test
	public void homeIsSetToTheMapCentreAndAFavouriteDeleted() {
		MapScreen.open();
		// The favourite is added before the screen starts, so the collection dialog lists it.
		new OpDB(null).addCol(tiananmen(), true);
		NaviControler nc = MapScreen.start(6);
		// Row 0 of the collection dialog sets home from the map centre, so the centre is fixed
		// first.
		MainInfo.GetInstance().GetMap().MapSetCenter(419076000, 143694000);
		nc.showDialog(DialogManager.DIALOG_MY_COLLECTION);
		row(0);
		assertEquals(419076000, new OpDB(null).getSpecList().get(0).poi.x);

		nc.showDialog(DialogManager.DIALOG_MY_COLLECTION);
		ListView lv = find(latest().getWindow().getDecorView());
		// The long-click listener is called directly. Position 2 is the favourite added above.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
		ShadowLooper.idleMainLooper();
		// Two positive presses are needed before the favourite is gone from the list.
		button(DialogInterface.BUTTON_POSITIVE);
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, new OpDB(null).getColList(true).size());
	}

	@Test
	public void aWaypointIsPutInASlotForTheRoute() {
		poiMenu(tiananmen());
		// Row 2 opens the waypoint slots and row 1 fills the second slot, leaving slot 0 null.
		row(2);
		row(1);
		assertEquals("天安门", MainInfo.GetInstance().GetMapAddons().getPojList().get(1).name);
		assertNull(MainInfo.GetInstance().GetMapAddons().getPojList().get(0));
	}

	/** The waypoint in slot 1 (slot 0 empty) still keeps a second one from being put 111 m away. */
	@Test
	public void aWaypointCloseToOneInALaterSlotIsRefused() {
		NaviControler nc = poiMenu(tiananmen());
		row(2);
		row(1);
		// Same x, with y moved by 3600 units, so the new point lies close enough to the first to
		// be refused.
		MainInfo.GetInstance().setPoiBase(new PoiBase("天安门广场", "", null, 419009760, 143663755 + 3600));
		nc.removeDialog(DialogManager.DIALOG_MAP_MENU);
		nc.showDialog(DialogManager.DIALOG_MAP_MENU);
		row(2);
		assertEquals("设置途经点失败，两个途经点之间的距离过近", ShadowToast.getTextOfLatestToast());
	}

	/** A slot set from the map centre, then a second slot refused (the same point): 返回 still replans the route. */
	@Test
	public void aRefusedWaypointKeepsAnEarlierOneForTheRoute() {
		MapScreen.open();
		// The extras give the screen two points to route between. The await waits until the route
		// exists and no dialog is showing.
		NaviControler nc = MapScreen.start(new android.content.Intent().putExtra("setupcode", 3).putExtra("lon0", 116.3975f)
				.putExtra("lat0", 39.9087f).putExtra("lon1", 116.41f).putExtra("lat1", 39.915f));
		MapScreen.await(() -> MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviLine() != null && MapScreen.dialog().isEmpty());
		// The array reference is kept so that a replanned line can be told apart from it by
		// identity below.
		MapCoordinate[] line = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviLine();
		MainInfo.GetInstance().GetMap().MapSetCenter(419053500, 143682660);
		nc.showDialog(DialogManager.DIALOG_POJ_BROWSE);
		// Each slot row is a PojItemView. Pressing its button sets that slot from the map centre,
		// so pressing slot 1 after slot 0 gives the same point and is refused.
		ListView lv = latest().getListView();
		((PojItemView) lv.getAdapter().getView(0, null, lv)).getButton().performClick();
		((PojItemView) lv.getAdapter().getView(1, null, lv)).getButton().performClick();
		assertEquals("设置途经点失败，已存在该途经点", ShadowToast.getTextOfLatestToast());
		button(DialogInterface.BUTTON_POSITIVE);
		// A different array reference shows that the route was computed again, keeping the
		// waypoint in slot 0.
		MapScreen.await(() -> MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviLine() != null
				&& MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviLine() != line);
	}

	@Test
	public void recentPlacesAreShownOnTheMap() {
		MapScreen.open();
		// addCol with false stores a recent place, not a favourite.
		new OpDB(null).addCol(tiananmen(), false);
		NaviControler nc = MapScreen.start(6);
		nc.showDialog(DialogManager.DIALOG_RECENT_RECORD);
		assertTrue(MapScreen.dialog().contains("天安门"));
		// Row 0 moves the map centre to the recent place and makes it the current place.
		row(0);
		MapCoordinate c = new MapCoordinate();
		MainInfo.GetInstance().GetMap().MapGetCenter(c);
		assertEquals(419009760, c.x);
		assertNotNull(MainInfo.GetInstance().getPoi());
	}
	@Test
	public void nearbyStationsFromTheRadiusLocallyAndOverTheNetwork() {
		NaviControler nc = poiMenu(tiananmen());
		nc.showDialog(DialogManager.DIALOG_AROUND_SETTING);
		// Row 1 of the radius dialog is saved as radius setting 1 by the positive button.
		row(1);
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, new OpDB(null).getSetting("radius"));
		MapPanelSearchAround around = nc.getMPManager().getM_MPSearchAround();
		nc.showDialog(DialogManager.DIALOG_MAP_MENU);
		// Rows 3, 4 and 1 lead from the map menu through the nearby-search choices to a search.
		// m_pois is set only when the results arrive.
		row(3);
		row(4);
		row(1);
		MapScreen.await(() -> around.m_pois != null);
		// from 1 km out, widened until enough are found: the stations, nearest first
		assertEquals(5, around.m_pois.size());
		assertTrue(around.m_pois.get(0).name.startsWith("天安门"));
		for (PoiBase p : around.m_pois) {
			assertTrue(p.name, p.name.endsWith("地铁站"));
		}
		// Bit 0x10 of the panel state is set while the results are shown.
		assertEquals(0x10, nc.getMPManager().GetState() & 0x10);

		// search_setting 1 sends the next search over the network. m_pois is cleared so that the
		// await waits for the new result and not the old one.
		new OpDB(null).updSetting("search_setting", 1);
		around.m_pois = null;
		nc.removeDialog(DialogManager.DIALOG_MAIN_TYPE_CHOICE);
		nc.showDialog(DialogManager.DIALOG_MAIN_TYPE_CHOICE);
		row(4);
		row(1);
		MapScreen.await(() -> around.m_pois != null);
		assertTrue(around.m_pois.get(0).name.endsWith("地铁站"));
		// A network search task is left on MainInfo, showing that this search went over the
		// network.
		assertTrue(MainInfo.GetInstance().GetPOISearchANetT() != null);
	}

	/** The POI page's 周边搜索 (269) by keyword, after a category search for banks. */
	@Test
	public void nearbyPlacesByKeywordOrItsNoResultMessage() {
		NaviControler nc = poiMenu(tiananmen());
		MapPanelSearchAround around = nc.getMPManager().getM_MPSearchAround();
		row(3);
		row(5);
		row(1);
		MapScreen.await(() -> around.m_pois != null);
		assertEquals("中国银行王府井支行", around.m_pois.get(0).name);
		nc.showDialog(DialogManager.DIALOG_AROUND_SELECT);
		// Row 1 of the nearby choice shows the keyword panel: child 0 is its text box and child 1
		// its search button.
		row(1);
		((TextView) MapScreen.child(around, 0)).setText("地铁");
		MapScreen.press(MapScreen.child(around, 1));
		MapScreen.await(() -> around.m_pois != null);
		assertEquals(5, around.m_pois.size());
		for (PoiBase p : around.m_pois) {
			assertTrue(p.name, p.name.endsWith("地铁站"));
		}
		((TextView) MapScreen.child(around, 0)).setText("无此地名");
		MapScreen.press(MapScreen.child(around, 1));
		MapScreen.await(() -> MapScreen.dialog().contains("未查询到符合条件的地点"));
		// When nothing matches, m_pois is null rather than an empty list, and the no-result
		// message is shown.
		assertNull(around.m_pois);
	}

	/** Continuing is NavigationTest's continued navigation; "no" drops the saved destination. */
	@Test
	public void theLastNavigationIsDropped() {
		MapScreen.open();
		OpDB db = new OpDB(null);
		// A saved destination together with continue=true makes the screen ask whether to resume.
		// The negative button must delete the saved point.
		db.saveNaviDesPoint(419009760, 143663755, "天安门");
		MapScreen.start(new android.content.Intent().putExtra("setupcode", 12).putExtra("continue", true));
		assertTrue(MapScreen.dialog().contains("是否继续上一次导航？"));
		button(DialogInterface.BUTTON_NEGATIVE);
		assertNull(db.getNaviDesPoint());
	}
}
