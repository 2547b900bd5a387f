/*
 * Takes one photo without uploading it, logs in as 小刚, opens the photo from the my-photos tab and
 * follows the screens to the upload page. An empty title must be refused. With a title and a
 * description, the upload must succeed and mark the local record as uploaded. It must also appear
 * as the server's latest upload with the same pid, nickname and texts.
 */
package com.evleria.ugc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evleria.navi.R;
import com.evleria.personal.AmountTools;
import com.evleria.ugc.Ugc;
import com.evleria.ugc.photo.PositionPhoto;
import com.evleria.ugc.photo.common.NetTools;
import com.evleria.ugc2.logic.UGCSqlPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A photo of mine in the photo centre, uploaded from its page. */
@RunWith(RobolectricTestRunner.class)
public class UGCUpPhotoActivityTest {
	@Test
	public void myPhotoIsUploadedWithItsTitleAndDescription() {
		Ugc.open();
		PositionPhoto home = Ugc.start(PositionPhoto.class, new Intent());
		// The photo is only taken, not uploaded, so its local record starts with flag 0.
		Ugc.takePhoto(home, 419009760, 143663755);
		new AmountTools(home, null).insertAmount("小刚", "");
		UGCMainActivity main = Ugc.start(UGCMainActivity.class, new Intent().putExtra("Tab", Integer.valueOf(4)));
		Ugc.click((ListView) main.findViewById(R.id.ugcListView2), 0);
		UGCShowMyPhotoActivity mine = Ugc.follow(main, UGCShowMyPhotoActivity.class);
		// The icon on the first tab of the my-photo screen leads to the upload page, which
		// Ugc.follow then picks up.
		mine.getTabWidget().getChildAt(0).findViewById(R.id.my_icon).performClick();
		UGCUpPhotoActivity up = Ugc.follow(mine, UGCUpPhotoActivity.class);

		// Uploading with an empty title must be refused with 标题不能为空.
		up.findViewById(R.id.upload).performClick();
		Ugc.shows("标题不能为空");
		((EditText) up.findViewById(R.id.ugc_imgname)).setText("长安街");
		((EditText) up.findViewById(R.id.ugc_imgdesc)).setText("傍晚");
		up.findViewById(R.id.upload).performClick();
		Ugc.shows("上传成功。");
		int pid = new UGCSqlPhoto().getMyPhoto(999, 100, null).get(0).getPid();
		// Flag 1 marks the local record as uploaded.
		assertEquals(1, new UGCSqlPhoto().getMyPhoto(999, 100, null).get(0).getFlag());
		String latest = NetTools.getInput2(up.getString(R.string.UGC_server) + "UGC/ShowLastUploadSV");
		// The latest upload's fields come joined by $ in this order, keyed by the local pid, so a
		// mismatch in any of them fails the test; the full answer serves as the assertion message.
		assertTrue(latest, latest.contains("ID=" + pid + "$Subject=长安街$NICKNAME=小刚$Desription=傍晚"));
	}
}
