/*
 * Tests of the browsing map form. titles() hands a fresh RoboMenu to onPrepareOptionsMenu and
 * joins the titles, so it shows whichever menu page is current; opens() clicks an item id and
 * returns the class of the activity that click started. Item 4 turns to the second page and item
 * 11 turns back; the test clicks 4 again before each second-page item it opens.
 */
package com.evleria.navi.maper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.Collection;
import com.evleria.navi.Help;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.Setting;
import com.evleria.navi.Sistant;
import com.evleria.navi.maper.panels.MapPanelRight;
import com.evleria.ugc.photo.PositionPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The browsing form: both pages of its options menu and the position button. */
@RunWith(RobolectricTestRunner.class)
public class MapFormExplorerTest {
	/**
	 * Titles are joined with single spaces and trimmed, so an empty menu gives an empty string.
	 */
	static String titles(NaviControler nc) {
		Menu m = new RoboMenu(nc);
		nc.onPrepareOptionsMenu(m);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m.size(); i++) {
			sb.append(m.getItem(i).getTitle()).append(' ');
		}
		return sb.toString().trim();
	}

	static String opens(NaviControler nc, int item) {
		shadowOf(nc).clickMenuItem(item);
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
		// the activity started by this click.
		return shadowOf(nc).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void bothMenuPagesOpenTheirScreens() {
		MapScreen.open();
		NaviControler nc = MapScreen.start(12);
		// Six items on the first page; item ids 0 to 5 follow this order in the clicks below.
		assertEquals("途经点 开始轨迹记录 我的收藏 清空地图 更多功能 退出应用", titles(nc));
		assertEquals(Collection.class.getName(), opens(nc, 2));
		shadowOf(nc).clickMenuItem(0);
		assertTrue(MapScreen.dialog().contains("途经点"));

		shadowOf(nc).clickMenuItem(4);
		assertEquals("导航秘书 位置照片 系统设置 帮助关于 返回", titles(nc));
		assertEquals(Sistant.class.getName(), opens(nc, 6));
		shadowOf(nc).clickMenuItem(4);
		assertEquals(PositionPhoto.class.getName(), opens(nc, 7));
		shadowOf(nc).clickMenuItem(4);
		assertEquals(Setting.class.getName(), opens(nc, 9));
		shadowOf(nc).clickMenuItem(4);
		assertEquals(Help.class.getName(), opens(nc, 10));
		shadowOf(nc).clickMenuItem(4);
		// Item 11 is the second page's last item and brings the first page back.
		shadowOf(nc).clickMenuItem(11);
		assertTrue(titles(nc).startsWith("途经点"));

		shadowOf(nc).clickMenuItem(5);
		assertTrue(MapScreen.dialog().contains("您确定要退出吗？"));
	}

	@Test
	public void clearingTheMapDropsPointsAndTheSavedDestination() {
		MapScreen.open();
		// A destination is saved before the screen starts so the clear below has one to remove.
		new OpDB(null).saveDesPoint(419009760, 143663755, "天安门");
		NaviControler nc = MapScreen.start(3);
		MainInfo.GetInstance().GetMapAddons().SetStartPoint(new MapCoordinate(419031000, 143671320));
		MainInfo.GetInstance().GetMapAddons().SetEndPoint(new MapCoordinate(419076000, 143694000));
		// Item 3 must drop both points and the saved destination and leave the status at 12.
		shadowOf(nc).clickMenuItem(3);
		assertNull(MainInfo.GetInstance().GetMapAddons().GetStartPoint());
		assertNull(MainInfo.GetInstance().GetMapAddons().GetEndPoint());
		assertEquals(12, nc.getM_iCurStatus());
		assertNull(new OpDB(null).getDesPoint());
	}

	@Test
	public void thePositionButtonCentresOnTheLastPosition() {
		MapScreen.open();
		NaviControler nc = MapScreen.start(6);
		MapPanelRight right = MapScreen.panel(nc, MapPanelRight.class);
		// The position button is the right panel's last child.
		View pos = MapScreen.child(right, right.getChildCount() - 1);
		MapScreen.press(pos);
		// With no current position yet the button only shows this toast.
		assertEquals("途语提示:\n\t 尚未获取到用户当前位置，请稍候", ShadowToast.getTextOfLatestToast());

		MainInfo.GetInstance().GetUserDataManager().SetCurPos(new MapCoordinate(419076000, 143694000));
		MapScreen.press(pos);
		// Once a position exists the same press sets status 12 and centres the map exactly on it.
		assertEquals(12, nc.getM_iCurStatus());
		MapCoordinate c = new MapCoordinate();
		MainInfo.GetInstance().GetMap().MapGetCenter(c);
		assertEquals(419076000, c.x);
		assertEquals(143694000, c.y);
	}
}
