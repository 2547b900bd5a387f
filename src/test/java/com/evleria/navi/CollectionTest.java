/*
 * Tests the collection screens against rows stored in OpDB: favourites added with addCol(...,
 * true), recent places added with addCol(..., false), the home and office slots of
 * Collection_setSpec, and landmark files in the card's lmx folder. Each test clicks list rows with
 * Phone.click, follows the activity each click starts, and then reads OpDB back or checks the
 * intent that was handed on.
 */
package com.evleria.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.evleria.TestEnv;
import com.evleria.navi.obj.PoiBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** My collection: home and office, favourites, landmark files, recent places. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
	/**
	 * Asks the adapter for the row view and flattens its text, so a row can be checked without
	 * laying out the list.
	 */
	private static String row(Collection c, int position) {
		return TestEnv.text(c.getListView().getAdapter().getView(position, null, c.getListView()));
	}

	/**
	 * Row 2 of the action screen opens the rename dialog. Idling the main looper lets the save run
	 * and the next screen start before the caller follows it.
	 */
	private static void rename(Collection_poi_action a, String name) {
		Phone.click(a.getListView(), 2);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.name)).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aFavouriteIsRenamedTwiceAndDeleted() {
		Phone.open();
		OpDB db = new OpDB(null);
		db.addCol(new PoiBase("天安门", "北京市东城区东长安街", null, 419009760, 143663755), true);
		db.addCol(new PoiBase("北京站", "北京市东城区", null, 419123700, 143632555), true);
		Collection c = Phone.start(Collection.class);
		// home, office, landmarks and tracks come first, then the newest favourite
		assertTrue(row(c, 4).contains("北京站"));
		// Row 4 is the newer favourite, 北京站, so that is the entry being renamed.
		Phone.click(c.getListView(), 4);
		Collection_poi_action a = Phone.follow(c, Collection_poi_action.class);
		rename(a, "北京火车站");
		// Each rename starts a new Collection_poi_action, so the test follows it before renaming
		// again.
		Collection_poi_action again = Phone.follow(a, Collection_poi_action.class);
		assertTrue(Phone.dialog().contains("修改成功！"));
		rename(again, "北京站东");
		// After both renames, the renamed entry is still first in the favourite list and 天安门 is
		// still second.
		assertEquals("北京站东", db.getColList(true).get(0).poi.name);
		assertEquals("天安门", db.getColList(true).get(1).poi.name);

		Collection_poi_action last = Phone.follow(again, Collection_poi_action.class);
		// Row 3 deletes the entry once the dialog's positive button confirms. One favourite
		// remains, and the screen goes back to Collection.
		Phone.click(last.getListView(), 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, db.getColList(true).size());
		assertEquals(Collection.class.getName(), Phone.next(last).getComponent().getClassName());
	}

	@Test
	public void theOfficeIsSetFromARecentPlace() {
		Phone.open();
		new OpDB(null).addCol(new PoiBase("中国美术馆", "北京市东城区五四大街1号", null, 419064620, 143723555), false);
		// id 1 opens the office slot; SearchTest uses id 0 for home.
		Collection_setSpec spec = Phone.start(Collection_setSpec.class, new Intent().putExtra("id", 1));
		// Row 2 picks from recent places by opening History; row 0 there is the place just added.
		Phone.click(spec.getListView(), 2);
		History h = Phone.follow(spec, History.class);
		Phone.click(h.getListView(), 0);
		assertEquals(Collection.class.getName(), Phone.next(h).getComponent().getClassName());
		Collection c = Phone.start(Collection.class);
		assertTrue(row(c, 1).contains("中国美术馆"));

		// as a chooser, the set place is handed back as "x,y"
		Collection chooser = Phone.start(Collection.class, new Intent().putExtra("action", "editPosition"));
		Phone.click(chooser.getListView(), 1);
		assertEquals(1, shadowOf(chooser).getResultCode());
		// As a chooser, Collection hands back the office as "x,y" in map units with result code 1.
		// Row 0, the home slot, is still unset and is refused with a dialog.
		assertEquals("419064620,143723555", shadowOf(chooser).getResultIntent().getStringExtra("poi"));
		Phone.click(chooser.getListView(), 0);
		assertTrue(Phone.dialog().contains("尚未设置，不能选择"));
	}

	@Test
	public void aScannedLandmarkIsListed() throws Exception {
		Phone.open();
		File dir = new File(TestEnv.SD + "lmx");
		dir.mkdirs();
		// Longitude 116.3904278 × 3600000 = 419005540.08 and latitude 39.9232097 × 3600000 =
		// 143723554.92, so the parsed coordinates are truncated, not rounded, to the values
		// checked below.
		Files.write(new File(dir, "jingshan.lmx").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<lm:lmx xmlns:lm=\"http://www.nokia.com/schemas/location/landmarks/1/0\"><lm:landmark>"
				+ "<lm:name>景山公园</lm:name><lm:coordinates><lm:latitude>39.9232097</lm:latitude>"
				+ "<lm:longitude>116.3904278</lm:longitude></lm:coordinates></lm:landmark></lm:lmx>")
				.getBytes(StandardCharsets.UTF_8));
		// The finally block deletes the file so later tests on the same card folder do not find
		// it.
		try {
			Collection c = Phone.start(Collection.class);
			Phone.click(c.getListView(), 2);
			// Row 2 starts the landmark scan for a result. Its intent carries the found places as
			// '^^' strings, which the result screen then lists as one row.
			Intent found = Phone.nextForResult(c);
			ArrayList<String> pois = found.getStringArrayListExtra("pois");
			assertTrue(pois.get(0), pois.get(0).startsWith("景山公园^^419005540^^143723554^^"));
			result r = Phone.start(result.class, found);
			assertEquals(1, r.getListView().getCount());
		} finally {
			new File(dir, "jingshan.lmx").delete();
		}
	}
}
