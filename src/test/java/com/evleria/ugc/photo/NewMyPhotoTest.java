/*
 * Checks the local "my photos" screen and its row menu: renaming, keeping as a favourite,
 * deleting, viewing, mailing, showing on the map and searching for navigation. Each test takes
 * photos through PositionPhoto, opens NewMyPhoto and drives the first row's menu through menu(). A
 * last test checks how a tall picture is scaled in landscape.
 */
package com.evleria.ugc.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.navi.OpDB;
import com.evleria.navi.Poi_action;
import com.evleria.navi.R;
import com.evleria.navi.maper.NaviControler;
import com.evleria.ugc.Ugc;
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.sql.UgcSqlPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** My photos: the local photos with their menu. */
@RunWith(RobolectricTestRunner.class)
public class NewMyPhotoTest {
	/**
	 * Clicks the first row and picks the given menu item, then returns the same activity so the
	 * call can be chained with follow or next.
	 */
	private static NewMyPhoto menu(NewMyPhoto my, int item) {
		Ugc.click((ListView) my.findViewById(R.id.listmyphoto), 0);
		Ugc.pick(item);
		return my;
	}

	@Test
	public void aPhotoIsRetitledKeptAsFavouriteAndDeleted() {
		Ugc.open();
		PositionPhoto home = Ugc.start(PositionPhoto.class, new Intent());
		Photo p = Ugc.takePhoto(home, 419009760, 143663755);
		NewMyPhoto my = Ugc.start(NewMyPhoto.class, new Intent());
		assertEquals(1, ((ListView) my.findViewById(R.id.listmyphoto)).getCount());

		// Menu item 5 opens the title editor, and OK writes the new title to the stored row.
		menu(my, 5);
		AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.name)).setText("天安门广场");
		Ugc.ok();
		assertEquals("天安门广场", new UgcSqlPhoto().getMyPhoto(999, 100, null).get(0).getTitle());

		// Item 7 is used on the reopened list, and the favourite it creates takes the photo's new
		// title.
		NewMyPhoto again = menu(Ugc.follow(my, NewMyPhoto.class), 7);
		Ugc.shows("收藏成功");
		assertEquals("天安门广场", new OpDB(null).getColList(true).get(0).poi.name);

		menu(again, 6);
		// The delete dialog is confirmed with its neutral button, which must remove both the image
		// file and the stored row.
		Ugc.press(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(new File(p.getPath() + p.getFileName()).exists());
		assertEquals(0, new UgcSqlPhoto().getMyPhoto(999, 100, null).size());
	}

	@Test
	public void aPhotoTakenBeyondTheMapsAreasIsListed() {
		Ugc.open();
		PositionPhoto home = Ugc.start(PositionPhoto.class, new Intent());
		// 上海: no area of the map data holds it
		Ugc.takePhoto(home, 437305320, 112429440);
		NewMyPhoto my = Ugc.start(NewMyPhoto.class, new Intent());
		// A position outside every map area must not keep the photo out of the list.
		assertEquals(1, ((ListView) my.findViewById(R.id.listmyphoto)).getCount());
	}

	@Test
	public void aPhotoIsShownMailedAndFoundOnTheMap() {
		Ugc.open();
		PositionPhoto home = Ugc.start(PositionPhoto.class, new Intent());
		Photo p = Ugc.takePhoto(home, 419009760, 143663755);
		NewMyPhoto my = Ugc.start(NewMyPhoto.class, new Intent());

		ShowMyPicture shown = Ugc.follow(menu(my, 0), ShowMyPicture.class);
		assertEquals(p.getTitle(), ((TextView) shown.findViewById(R.id.show_picture_title)).getText().toString());

		Intent mail = Ugc.next(menu(my, 2));
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail intent carries the photo as a file URI built from its folder and file name.
		assertEquals(Uri.fromFile(new File(p.getPath() + p.getFileName())), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		Intent place = Ugc.next(menu(my, 4));
		assertEquals(NaviControler.class.getName(), place.getComponent().getClassName());
		assertEquals(419009760, place.getIntExtra("ugcx", 0));
		// The map intent carries the photo's x under "ugcx" and the value 7 under "setupcode".
		assertEquals(7, place.getIntExtra("setupcode", 0));

		Intent navi = Ugc.next(menu(my, 8));
		assertEquals(Poi_action.class.getName(), navi.getComponent().getClassName());
		assertEquals("search", navi.getStringExtra("entry"));
	}

	@Test
	public void aTallPhotoFitsTheScreenTurnedOnItsSide() throws IOException {
		Ugc.open();
		Photo p = Ugc.takePhoto(Ugc.start(PositionPhoto.class, new Intent()), 419009760, 143663755);
		// The stored image is replaced by a 300 by 600 picture, so its height is twice its width.
		ImageIO.write(new BufferedImage(300, 600, BufferedImage.TYPE_INT_RGB), "jpg", new File(p.getPath() + p.getFileName()));
		RuntimeEnvironment.setQualifiers("+land");
		ShowMyPicture shown = Ugc.start(ShowMyPicture.class, new Intent().putExtra("photo", p));
		ViewGroup.LayoutParams size = shown.findViewById(R.id.show_picture).getLayoutParams();
		// 853 x 480 pixels, of which the picture has 853 x 340
		assertEquals(170, size.width);
		assertEquals(340, size.height);
	}
}
