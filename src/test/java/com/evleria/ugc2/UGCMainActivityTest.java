/*
 * Drives the photo centre's main screen. Photos are taken and uploaded from the PositionPhoto
 * screen, then tabs are switched to check the paged share grid, the local list of my photos, and
 * the login that tab 0 asks for when no account is stored. Paging is forced to one photo per page
 * through the static UGCMainActivity.nVisibleCount, which is set before the screen starts.
 * scrollToEnd stands in for the user's scroll that fetches the next page.
 */
package com.evleria.ugc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.evleria.TestEnv;
import com.evleria.navi.R;
import com.evleria.ugc.Ugc;
import com.evleria.personal.AmountTools;
import com.evleria.ugc.photo.PositionPhoto;
import com.evleria.ugc.photo.common.NetTools;
import com.evleria.ugc2.data.UGCPhotoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The photo centre (second version): its tabs and their paged lists. */
@RunWith(RobolectricTestRunner.class)
public class UGCMainActivityTest {
	/** The user scrolls the grid to its last row. */
	private static void scrollToEnd(GridView g) {
		// Reads AbsListView's private mOnScrollListener by reflection and calls it with the last
		// row as the only visible one: for n items that is first visible n-1, one visible, n in
		// total, so with one item loaded it is onScroll(g, 0, 1, 1).
		try {
			Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
			f.setAccessible(true);
			int n = g.getAdapter().getCount();
			((AbsListView.OnScrollListener) f.get(g)).onScroll(g, n - 1, 1, n);
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the test at once rather than being passed over
			// silently.
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void newSharesArePagedMyPhotosListedAndMySharesAskForALogin() {
		Ugc.open();
		PositionPhoto home = Ugc.start(PositionPhoto.class, new Intent());
		// Two photos at nearby points, both uploaded under the same number, so the share grid and
		// the my-photos list should each end up with two items.
		Ugc.upload(home, Ugc.takePhoto(home, 419009760, 143663755), "13700137000");
		Ugc.upload(home, Ugc.takePhoto(home, 419009760, 143691055), "13700137000");
		UGCMainActivity.nVisibleCount = 1;
		UGCMainActivity main = Ugc.start(UGCMainActivity.class, new Intent().putExtra("Tab", Integer.valueOf(1)));
		GridView shares = (GridView) main.findViewById(R.id.ugcGridview1);
		// Waits for the first page, which holds a single item because nVisibleCount is 1.
		TestEnv.await(() -> shares.getAdapter() != null && shares.getAdapter().getCount() == 1);
		// one photo a page: scrolling to the end fetches the next page
		TestEnv.await(() -> {
			// The scroll sits inside the awaited condition, so it is made again every time the
			// condition is checked, until the count reaches 2.
			scrollToEnd(shares);
			return shares.getAdapter().getCount() == 2;
		});

		main.getTabHost().setCurrentTab(4);
		ListView mine = (ListView) main.findViewById(R.id.ugcListView2);
		// Tab 4 must list both taken photos, and it is read here without any wait.
		assertEquals(2, mine.getAdapter().getCount());
		Ugc.click(mine, 0);
		Intent shown = Ugc.next(main);
		assertEquals(UGCShowMyPhotoActivity.class.getName(), shown.getComponent().getClassName());
		// The item handed on points to the thumbnail, whose local path ends with _s.jpg.
		assertTrue(((UGCPhotoItem) shown.getSerializableExtra("UGCPhotoItem")).getLocalPath().endsWith("_s.jpg"));

		// No account has been stored in this test, so opening tab 0 must send the user to
		// UGCRegister_input with ActivityType MAIN_LOGIN.
		main.getTabHost().setCurrentTab(0);
		Intent login = Ugc.next(main);
		assertEquals(UGCRegister_input.class.getName(), login.getComponent().getClassName());
		assertEquals(UGCMainActivity.MAIN_LOGIN, login.getIntExtra("ActivityType", 0));
	}

	@Test
	public void myShareIsListedAndDeleted() {
		Ugc.open();
		PositionPhoto home = Ugc.start(PositionPhoto.class, new Intent());
		Ugc.upload(home, Ugc.takePhoto(home, 419009760, 143663755), "13500135000");
		// Stores an account for 小李 before the main screen starts; the other test stores none and
		// gets the login screen on tab 0 instead.
		new AmountTools(home, null).insertAmount("小李", "");
		UGCMainActivity main = Ugc.start(UGCMainActivity.class, new Intent());
		main.getTabHost().setCurrentTab(0);
		ListView shares = (ListView) main.findViewById(R.id.ugcListView1);
		TestEnv.await(() -> shares.getAdapter() != null && shares.getAdapter().getCount() == 1);
		// Builds the first row's view from the adapter and clicks its delete icon, which must ask
		// for confirmation before anything is removed.
		shares.getAdapter().getView(0, null, shares).findViewById(R.id.ugc_icon_del).performClick();
		Ugc.shows("您确定要删除该分享项吗？");
		Ugc.ok();
		Ugc.shows("您没有分享照片");
		// The server must have dropped the share too: its my-photo servlet answers error=3 for
		// 13500135000, the number used in the upload.
		assertEquals("error=3", NetTools.getInput2(main.getString(R.string.UGC_server) + "UGC/ShowMyPhotoServlet?mdn=13500135000"));
	}
}
