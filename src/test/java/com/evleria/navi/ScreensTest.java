/*
 * Starts screens directly after Phone.open() and checks what each one stores or shows:
 * SecurityDriver's camera tip switch in OpDB, RouteBook's step list against the route that
 * NaviControler plans with setupcode 4, and Pro_method's travel method in OpDB along with its
 * dialog.
 */
package com.evleria.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evleria.TestEnv;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.data.VNInterface;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.pub.NaviRouteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screens that no menu opens any more, started directly. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void securityDriverStoresACameraTipSwitchedOff() {
		Phone.open();
		SecurityDriver s = Phone.start(SecurityDriver.class);
		// Item 1 of the preference list is the camera tip and starts checked; clicking it unchecks
		// it and stores monitor as 1.
		CheckBoxPreference camera = (CheckBoxPreference) s.getListView().getAdapter().getItem(1);
		assertTrue(camera.isChecked());
		Phone.click(s.getListView(), 1);
		assertFalse(camera.isChecked());
		assertEquals(1, new OpDB(null).getSetting("monitor"));
	}

	@Test
	public void routeBookListsTheStepsOfTheRoute() {
		Phone.open();
		// the route description of the map plans the route (setupcode 4)
		MainInfo.GetInstance().GetMapAddons().SetStartPoint(new MapCoordinate(419009760, 143663755));
		MainInfo.GetInstance().GetMapAddons().SetEndPoint(new MapCoordinate(419053648, 143662455));
		Phone.start(NaviControler.class, new Intent().putExtra("setupcode", 4));
		VNInterface navi = MainInfo.GetInstance().GetVNavi();
		// Planning runs on the app's threads, so the route info is awaited before RouteBook reads
		// it.
		TestEnv.await(() -> navi.VNInterfaceGetNaviRouteInfo() != null);
		NaviRouteInfo info = navi.VNInterfaceGetNaviRouteInfo();
		RouteBook book = Phone.start(RouteBook.class);
		ListView steps = (ListView) ((ViewGroup) book.findViewById(R.id.container)).getChildAt(0);
		// The step list is the container's first child and has one row per route segment
		// (m_nRouteNum). Row 0 is the departure, and row 1 names segment 1's road.
		assertEquals(info.m_nRouteNum, steps.getAdapter().getCount());
		assertTrue(TestEnv.text(steps.getAdapter().getView(0, null, steps)).contains("出发行驶大约"));
		assertTrue(TestEnv.text(steps.getAdapter().getView(1, null, steps)).contains(info.m_pNaviRoute[1].m_paeRouteName));
	}

	@Test
	public void proMethodStoresTheTravelMethod() {
		Phone.open();
		Pro_method p = Phone.start(Pro_method.class);
		// Row 1 stores method 1 and shows a dialog with some text.
		Phone.click(p.getListView(), 1);
		assertEquals(1, new OpDB(null).getMethod());
		assertTrue(Phone.dialog().length() > 0);
	}
}
