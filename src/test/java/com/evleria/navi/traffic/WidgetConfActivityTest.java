/*
 * Exercises the traffic-channel screens through ChannelManager, which both the screens and the
 * tests read and write. The tests cover channel creation by a chain of activity results (list,
 * setDes, favourites, AttentionRouadList), renaming and deleting from a long-press menu, attaching
 * map roads with AddRoadAttention, and making a channel from a POI page. Channels added straight
 * through ChannelManager only show once a new WidgetConfActivity is built, so tests that add them
 * first rebuild the list screen. Helpers idle the main looper after clicks so that posted updates
 * have run before rows or dialogs are read.
 */
package com.evleria.navi.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.TestEnv;
import com.evleria.maplet.trafinfo.Channel;
import com.evleria.maplet.trafinfo.ChannelDestination;
import com.evleria.maplet.trafinfo.ChannelManager;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.maper.MapScreen;
import com.evleria.navi.obj.PoiBase;
import com.evleria.ugc.poi.PoiBrowseDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

/** The traffic channels: list, add through setDes and the favourites, rename, delete, watched roads. */
@RunWith(RobolectricTestRunner.class)
public class WidgetConfActivityTest {
	private WidgetConfActivity list;

	@Before
	public void setUp() {
		TestEnv.setUp();
		// The shared context is cleared before the list screen is built and then pointed at that
		// screen, so MainInfo works against this test's activity.
		MainInfo.m_oContext = null;
		list = Robolectric.buildActivity(WidgetConfActivity.class).setup().visible().get();
		MainInfo.GetInstance().SetContext(list);
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	/**
	 * Depth-first search for a Button whose text equals text exactly; the first match in child
	 * order is returned, null if none, so a missing button fails as a NullPointerException at the
	 * caller.
	 */
	private static Button button(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static String row(ListView lv, int position) {
		// Idles first so that changes posted to the adapter are in place, then reads the
		// R.id.btn_channel text of a freshly made row view.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.btn_channel)).getText().toString();
	}

	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog longPress(ListView lv, int position) {
		// Calls the long-click listener directly with a null view; the menu it shows is then the
		// latest alert dialog.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, lv.getAdapter().getItemId(position));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void channelIsAddedWithAFavouriteAsDestination() {
		new OpDB(list).addCol(new PoiBase("天安门", "东长安街", null, 419000000, 143661805), true);
		ListView lv = list.getListView();
		// With no channels the list holds one placeholder row, and tapping it starts setDes for a
		// result.
		assertEquals("当前没有频道，请点击这里或菜单键创建一个新频道", row(lv, 0));
		shadowOf(lv).performItemClick(0);
		IntentForResult toSetDes = shadowOf(list).getNextStartedActivityForResult();
		setDes chooser = start(setDes.class, toSetDes.intent);
		IntentForResult toFavourites = shadowOf(chooser).getNextStartedActivityForResult();
		CollectionSelect favourites = start(CollectionSelect.class, toFavourites.intent);
		// Picking the favourite finishes the favourites screen; its result is then handed by hand
		// to setDes, and setDes's result to the list, which starts the road editor.
		shadowOf((ListView) favourites.findViewById(R.id.view2)).performItemClick(0);
		assertTrue(favourites.isFinishing());
		shadowOf(chooser).receiveResult(toFavourites.intent, shadowOf(favourites).getResultCode(),
				shadowOf(favourites).getResultIntent());
		shadowOf(list).receiveResult(toSetDes.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		Intent toEditor = shadowOf(list).getNextStartedActivityForResult().intent;
		AttentionRouadList editor = start(AttentionRouadList.class, toEditor);
		button(editor.getWindow().getDecorView(), "保存").performClick();
		assertTrue(editor.isFinishing());
		List<Channel> channels = new ChannelManager(list).getChannelList();
		assertEquals(1, channels.size());
		// The new channel takes the POI's name and its longitude as destination.
		assertEquals("天安门", channels.get(0).getName());
		assertEquals(419000000, channels.get(0).getDest().getLon());
	}

	@Test
	public void channelIsRenamedOnlyToAFreeNameAndDeleted() {
		ChannelManager mgr = new ChannelManager(list);
		mgr.addChannel(new Channel(1001, "上班", new ChannelDestination("公司", 419051760, 143661805)));
		mgr.addChannel(new Channel(1002, "回家", new ChannelDestination("家", 418942760, 143726605)));
		list = Robolectric.buildActivity(WidgetConfActivity.class).setup().visible().get();
		ListView lv = list.getListView();
		assertTrue(row(lv, 1).endsWith("回家"));

		shadowOf(longPress(lv, 1)).clickOnItem(0);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) ((ViewGroup) shadowOf(rename).getView()).getChildAt(0);
		assertEquals("回家", name.getText().toString());
		// "上班" is already the other channel's name, so the change is refused: row 1 keeps "回家" and
		// a new rename dialog becomes the latest.
		name.setText("上班");
		ok(rename);
		assertTrue(row(lv, 1).endsWith("回家"));
		rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(rename).getView()).getChildAt(0)).setText("接孩子");
		ok(rename);
		assertTrue(row(lv, 1).endsWith("接孩子"));

		// Item 1 of the long-press menu asks to delete row 0, and ok confirms it, leaving only the
		// renamed channel.
		shadowOf(longPress(lv, 0)).clickOnItem(1);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		List<Channel> left = new ChannelManager(list).getChannelList();
		assertEquals(1, left.size());
		assertEquals("接孩子", left.get(0).getName());
	}

	@Test
	public void renameLeftWithBackOpensAfreshForTheNextChannel() {
		ChannelManager mgr = new ChannelManager(list);
		mgr.addChannel(new Channel(1001, "上班", new ChannelDestination("公司", 419051760, 143661805)));
		mgr.addChannel(new Channel(1002, "回家", new ChannelDestination("家", 418942760, 143726605)));
		list = Robolectric.buildActivity(WidgetConfActivity.class).setup().visible().get();
		ListView lv = list.getListView();
		shadowOf(longPress(lv, 1)).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(longPress(lv, 0)).clickOnItem(0);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		// After the rename of row 1 is cancelled, the next rename dialog shows row 0's own name,
		// not the text left from the cancelled one.
		assertEquals("上班", ((EditText) ((ViewGroup) shadowOf(rename).getView()).getChildAt(0)).getText().toString());
	}

	@Test
	public void roadsFromTheMapAreWatchedAndDeletedTogether() {
		ChannelManager mgr = new ChannelManager(list);
		mgr.addChannel(new Channel(1001, "上班", new ChannelDestination("公司", 419051760, 143661805)));
		Intent add = new Intent(list, AddRoadAttention.class);
		// The three map ids and three link ids make three road sections; tapping channel row 0
		// attaches all of them to channel 1001 and closes the picker.
		add.putExtra("mapid", new int[] { 1, 1, 1 });
		add.putExtra("linkid", new int[] { 6, 7, 15 });
		AddRoadAttention picker = start(AddRoadAttention.class, add);
		shadowOf(picker.getListView()).performItemClick(0);
		assertTrue(picker.isFinishing());
		assertEquals(3, mgr.getRoadSecList(1001).length);

		list = Robolectric.buildActivity(WidgetConfActivity.class).setup().visible().get();
		shadowOf(list.getListView()).performItemClick(0);
		AttentionRouadList editor = start(AttentionRouadList.class, shadowOf(list).getNextStartedActivityForResult().intent);
		// The label holds two spaces between the count and its unit.
		assertEquals("3  条", AttentionRouadList.tv_road_size.getText().toString());
		shadowOf(editor).clickMenuItem(22);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		button(editor.getWindow().getDecorView(), "保存").performClick();
		// Menu item 22, once confirmed and saved, removes every road, and getRoadSecList then
		// returns null rather than an empty array.
		assertNull(mgr.getRoadSecList(1001));
	}
	@Test
	public void placeOfAPoiDetailBecomesAChannel() {
		// a POI's page is opened over the map screen
		MapScreen.open();
		MapScreen.start(6);
		Intent detail = new Intent(list, PoiBrowseDetail.class);
		detail.putExtra("poi", new PoiBase("王府井", "王府井大街", null, 419051760, 143690000));
		PoiBrowseDetail page = start(PoiBrowseDetail.class, detail);
		button(page.getWindow().getDecorView(), "设置为路况频道").performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否以“王府井”为目的地新建路况频道？", shadowOf(offer).getMessage().toString());
		ok(offer);
		// After the offer is accepted the editor is started from the application, so its intent is
		// read from the application's shadow, not from the POI page.
		AttentionRouadList editor = start(AttentionRouadList.class, shadowOf(list.getApplication()).getNextStartedActivity());
		button(editor.getWindow().getDecorView(), "保存").performClick();
		Channel made = new ChannelManager(list).getChannelList().get(0);
		assertEquals("王府井", made.getName());
		assertEquals(143690000, made.getDest().getLat());
	}
}
