/*
 * Checks the province and city list for a province that has no cities. The test appends one extra
 * record to the shared city data file, opens the list, and expects the new province as the last
 * group with no children. It then restores the file's original bytes.
 */
package com.evleria.ugc.photo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.evleria.TestEnv;
import com.evleria.ugc.Ugc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The list of provinces and their cities, for browsing the map. */
@RunWith(RobolectricTestRunner.class)
public class CityListExpandTest {
	@Test
	public void aProvinceWithoutCitiesOpensEmpty() throws IOException {
		Ugc.open();
		Path list = Paths.get(TestEnv.SD + "locdata/citylistdata/citylist_Y.dat");
		byte[] kept = Files.readAllBytes(list);
		try {
			// The text is decoded and re-encoded as GBK so the existing records keep their bytes,
			// and the new record is appended after them.
			Files.write(list, (new String(kept, "GBK") + "3,苏,江苏省,0,320000,118.78,32.04,2,0,0,0\r\n").getBytes(Charset.forName("GBK")));
			CityListExpand cities = Ugc.start(CityListExpand.class, new Intent());
			ExpandableListView lv = cities.getExpandableListView();
			int last = lv.getExpandableListAdapter().getGroupCount() - 1;
			assertEquals("江苏省", lv.getExpandableListAdapter().getGroup(last).toString());
			lv.expandGroup(last);
			// The visible count after expanding equals the number of groups alone, so the expanded
			// province added no child rows.
			assertEquals(last + 1, lv.getCount());
		} finally {
			// The file is shared with other tests, so its original bytes are written back in
			// finally, even when an assertion fails.
			Files.write(list, kept);
		}
	}
}
