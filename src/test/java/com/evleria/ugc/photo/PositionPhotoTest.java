/*
 * Checks the five-row photo menu of PositionPhoto. Each row must start the right screen: my
 * photos, which with no local photo only shows a prompt, the camera, registration, and the
 * server's latest and "mine" lists. The list rows carry the list kind and the downloaded photos.
 */
package com.evleria.ugc.photo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.evleria.ugc.Ugc;
import com.evleria.ugc.camera.TakePhotoActivity;
import com.evleria.ugc.photo.obj.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The photo menu of the map ("位置照片"). */
@RunWith(RobolectricTestRunner.class)
public class PositionPhotoTest {
	@Test
	public void theMenuOpensTheCameraTheServerListsAndRegistration() {
		Ugc.open();
		PositionPhoto home = Ugc.start(PositionPhoto.class, new Intent());
		ListView rows = home.getListView();
		// The menu has exactly five rows, indexed 0 to 4 in the clicks below.
		assertEquals(5, rows.getCount());
		Ugc.click(rows, 1);
		// With no local photo, row 1 shows a prompt instead of opening a screen.
		Ugc.shows("没有发现照片，请先拍照!");
		Ugc.click(rows, 0);
		assertEquals(TakePhotoActivity.class.getName(), Ugc.next(home).getComponent().getClassName());
		Ugc.click(rows, 2);
		assertEquals(Register_input.class.getName(), Ugc.next(home).getComponent().getClassName());

		Photo p = Ugc.takePhoto(home, 419009760, 143663755);
		// The upload returns the server id, which the latest list must contain.
		int pid = Ugc.upload(home, p, "13900139000");
		Ugc.click(rows, 3);
		Intent latest = Ugc.next(home);
		assertEquals(PhotoList.class.getName(), latest.getComponent().getClassName());
		// Row 3 passes 0 as "photoItem" and row 4 passes 1, so the same PhotoList screen knows
		// which list it shows.
		assertEquals(0, latest.getIntExtra("photoItem", -1));
		assertEquals(pid, ((ArrayList<Photo>) latest.getSerializableExtra("photoList")).get(0).getPid());
		Ugc.click(rows, 4);
		assertEquals(1, Ugc.next(home).getIntExtra("photoItem", -1));
	}
}
