/*
 * Tests keyword search as opened from the home slot of Collection_setSpec. Row 0 opens a keyword
 * dialog, and pressing search starts the result screen for a result, with the found places as '^^'
 * strings in the pois extra. search_setting set to 1 sends the keyword to the server; a server
 * miss is then tried offline before the not-found dialog. Choosing a place stores it as home and
 * as the newest recent place. The search city comes from a province-then-city picker or, with
 * isAutoCity, from the CDMA cell, and getCity returns it as name then code.
 */
package com.evleria.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.widget.EditText;
import android.widget.TextView;

import com.evleria.TestEnv;
import com.evleria.navi.obj.PoiBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** Keyword search, as "set my home" uses it: the keyword dialog, the searches and the result list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/** Opens "set my home" and its keyword dialog. */
	private static Collection_setSpec home() {
		// id 0 is the home slot, and its row 0 opens the keyword dialog.
		Collection_setSpec spec = Phone.start(Collection_setSpec.class, new Intent().putExtra("id", 0));
		Phone.click(spec.getListView(), 0);
		return spec;
	}

	/** Types the keyword into the open keyword dialog and presses search. */
	private static void search(String key) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.search_name)).setText(key);
		// The positive button runs the search; callers then wait with Phone.nextForResult for the
		// result screen that it starts.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void offlineSearchListsThePlaceAndSetsHome() {
		Phone.open();
		Collection_setSpec spec = home();
		search("故宫");
		Intent found = Phone.nextForResult(spec);
		ArrayList<String> pois = found.getStringArrayListExtra("pois");
		assertEquals(1, pois.size());
		assertTrue(pois.get(0), pois.get(0).startsWith("故宫博物院^^419009760^^143691055^^address北京市东城区景山前街4号^^tel"));

		result r = Phone.start(result.class, found);
		assertTrue(TestEnv.text(r.getListView().getAdapter().getView(0, null, r.getListView())).contains("故宫博物院"));
		// Clicking the place sets result code 2. The home entry keeps the place name in its
		// address field along with its map x, and the place also becomes the newest recent place.
		Phone.click(r.getListView(), 0);
		assertEquals(2, shadowOf(r).getResultCode());
		PoiBase home = new OpDB(null).getSpecList().get(0).poi;
		assertEquals("故宫博物院", home.address);
		assertEquals(419009760, home.x);
		assertEquals("故宫博物院", new OpDB(null).getColList(false).get(0).poi.name);
	}

	@Test
	public void networkSearchAsksTheServer() {
		Phone.open();
		// search_setting 1 sends the keyword to the server instead of the offline data.
		new OpDB(null).updSetting("search_setting", 1);
		Collection_setSpec spec = home();
		search("王府井");
		ArrayList<String> pois = Phone.nextForResult(spec).getStringArrayListExtra("pois");
		// Each server entry here is exactly name, x and y, so List.contains matches the whole
		// string; six places are returned.
		assertTrue(pois.toString(), pois.contains("王府井百货大楼^^419052804^^143668305"));
		assertEquals(6, pois.size());
	}

	@Test
	public void aNetworkMissFallsBackOfflineAndSaysNothingWasFound() {
		Phone.open();
		new OpDB(null).updSetting("search_setting", 1);
		home();
		search("外滩");
		// The not-found dialog comes only after the offline retry on the app's threads, so the
		// test waits for its text.
		TestEnv.await(() -> Phone.dialog().contains("未查询到包含外滩的地点"));
	}

	@Test
	public void anEmptyKeywordIsRefused() {
		Phone.open();
		Collection_setSpec spec = home();
		// A keyword of spaces counts as empty: a dialog refuses it, and no result screen is
		// started.
		search("  ");
		assertTrue(Phone.dialog().contains("关键字不能为空"));
		assertEquals(null, shadowOf(spec).getNextStartedActivityForResult());
	}

	@Test
	public void theCityIsChosenByProvinceThenCity() {
		Phone.open();
		home();
		AlertDialog key = ShadowAlertDialog.getLatestAlertDialog();
		key.findViewById(R.id.changecity).performClick();
		AlertDialog prov = ShadowAlertDialog.getLatestAlertDialog();
		// The province list starts with 直辖市 and then 广东省. Under 广东省, item 1 of the two cities
		// stores 深圳市 with code 440300 and shows it in the keyword dialog.
		assertEquals("直辖市", prov.getListView().getAdapter().getItem(0));
		assertEquals("广东省", prov.getListView().getAdapter().getItem(1));
		shadowOf(prov).clickOnItem(1);
		AlertDialog city = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, city.getListView().getAdapter().getCount());
		shadowOf(city).clickOnItem(1);
		String[] chosen = new OpDB(null).getCity("search");
		assertEquals("深圳市", chosen[0]);
		assertEquals("440300", chosen[1]);
		TextView shown = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.city);
		assertEquals("深圳市", shown.getText().toString());
	}

	@Test
	public void theAutoCityFollowsTheCdmaSystemId() {
		Phone.open();
		new OpDB(null).updSetting("isAutoCity", 1);
		CdmaCellLocation cell = new CdmaCellLocation();
		// The fourth argument is the CDMA system id. Once Setting starts and ToolCheck.init runs,
		// both the search city and the desc city are 广州市 with code 440100.
		cell.setCellLocationData(1, 0, 0, 14176, 1);
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCellLocation(cell);
		ToolCheck.init(Phone.start(Setting.class));
		assertEquals("广州市", new OpDB(null).getCity("search")[0]);
		assertEquals("440100", new OpDB(null).getCity("desc")[1]);
	}

	@Test
	public void poiKindsComeFromTheDataFolder() {
		Phone.open();
		POITypeParser p = new POITypeParser();
		// POITypeParser reads the kinds from the data folder that TestEnv prepares: main kind 4 is
		// 交通, whose child 1 is 地铁站 with the single code 1501.
		assertEquals("交通", p.getMainTypeList()[4]);
		TypeNode metro = p.getChildren("交通").get(1);
		assertEquals("地铁站", metro.name);
		assertEquals(1, metro.codes.length);
		assertEquals(1501, metro.codes[0]);
	}
}
