/*
 * Uploads one photo, logs in as 小红, opens the shared photo from a hand-built UGCPhotoItem and
 * posts comments through the dialog on the first tab. An empty comment must be refused. The
 * accepted comment is then checked both on the server's comment list for that photo and in the
 * screen's own list.
 */
package com.evleria.ugc2;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evleria.TestEnv;
import com.evleria.navi.R;
import com.evleria.personal.AmountTools;
import com.evleria.ugc.Ugc;
import com.evleria.ugc.photo.PositionPhoto;
import com.evleria.ugc.photo.common.NetTools;
import com.evleria.ugc2.data.UGCPhotoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A shared photo in the photo centre: its picture and comments. */
@RunWith(RobolectricTestRunner.class)
public class UGCShowPhotoActivityTest {
	@Test
	public void aLoggedInUserCommentsOnASharedPhoto() {
		Ugc.open();
		PositionPhoto home = Ugc.start(PositionPhoto.class, new Intent());
		// The pid returned by the upload ties the hand-built item to the server's record and is
		// later used to query its comments.
		int pid = Ugc.upload(home, Ugc.takePhoto(home, 419009760, 143663755), "13600136000");
		new AmountTools(home, null).insertAmount("小红", "");
		UGCPhotoItem item = new UGCPhotoItem();
		item.setPid(pid);
		item.setImgTitle("天安门");
		item.setX(419009760);
		item.setY(143663755);
		item.setCommitDate("2026/01/01 12:00");
		UGCShowPhotoActivity shown = Ugc.start(UGCShowPhotoActivity.class, new Intent().putExtra("UGCPhotoItem", item));
		ListView comments = (ListView) shown.findViewById(R.id.commentListView);
		// Waits until the comment list has an adapter before the tab is used.
		TestEnv.await(() -> comments.getAdapter() != null);

		RelativeLayout commentTab = (RelativeLayout) shown.getTabWidget().getChildAt(0);
		commentTab.findViewById(R.id.my_icon).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		// Posting with the text box left empty must be refused with 内容不能为空！.
		Ugc.findText(box.getWindow().getDecorView(), "发表").performClick();
		Ugc.shows("内容不能为空！");
		// Reopens the box. box is not fetched again, so the test relies on this click showing the
		// same Dialog object.
		commentTab.findViewById(R.id.my_icon).performClick();
		Ugc.find(box.getWindow().getDecorView(), EditText.class).setText("拍得真好");
		Ugc.findText(box.getWindow().getDecorView(), "发表").performClick();
		// The server answer joins each comment's fields with $; here that is the nickname of the
		// stored account followed by the text just typed.
		TestEnv.await(() -> NetTools.getInput2(shown.getString(R.string.UGC_server) + "UGC/ShowCommentServlet?pid=" + pid)
				.contains("NICKNAME=小红$Comment=拍得真好"));
		TestEnv.await(() -> Ugc.rows(comments).contains("拍得真好"));
	}
}
