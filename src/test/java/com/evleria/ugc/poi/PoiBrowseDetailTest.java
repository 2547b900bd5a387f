/*
 * Checks a POI's detail page and its comments, opened with the POI passed as the "poi" extra. The
 * page must show the address, keep the star as a favourite, take a picture through gallery and
 * crop and upload it, set the place as the map's destination, and post and read comments. After
 * four comments it must show a rating of 0.5. page() waits until the phone number is shown, which
 * marks the details as loaded, and the last test shows a one-photo list in PoiImageSwitcher.
 */
package com.evleria.ugc.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.evleria.TestEnv;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.PoiBase;
import com.evleria.ugc.Ugc;
import com.evleria.ugc.photo.PositionPhoto;
import com.evleria.ugc2.data.UGCPhotoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A POI's detail page (reached by no menu of this version; the test opens it as its opener would) and its comments. */
@RunWith(RobolectricTestRunner.class)
public class PoiBrowseDetailTest {
	/**
	 * The POI every test opens, and whose name the favourites, destination and photo title are
	 * checked against.
	 */
	private static final PoiBase GATE = new PoiBase("天安门", "", "", 419009760, 143663755, 1);

	private static PoiBrowseDetail open() {
		Ugc.open();
		// the map behind the result list (created only: starting its GPS is the map screen's part)
		Robolectric.buildActivity(NaviControler.class).create();
		return page();
	}

	private static PoiBrowseDetail page() {
		PoiBrowseDetail d = Ugc.start(PoiBrowseDetail.class, new Intent().putExtra("poi", GATE));
		// The details are filled in asynchronously, so the page is returned only once the phone
		// number appears in its text.
		TestEnv.await(() -> TestEnv.text(d.getWindow().getDecorView()).contains("010-63095718"));
		return d;
	}

	@Test
	public void thePageShowsAddressAndPhoneKeepsTheStarAndTakesAPhoto() {
		PoiBrowseDetail d = open();
		assertTrue(TestEnv.text(d.getWindow().getDecorView()).contains("北京市东城区东长安街"));
		CheckBox star = Ugc.find(d.getWindow().getDecorView(), CheckBox.class);
		// A POI not yet kept as a favourite starts unstarred, and confirming the star stores it by
		// name.
		assertFalse(star.isChecked());
		star.performClick();
		Ugc.ok();
		Ugc.shows("收藏成功");
		assertTrue(star.isChecked());
		assertTrue(new OpDB(null).isExitInPoiCol("天安门"));

		Ugc.findText(d.getWindow().getDecorView(), "添加照片").performClick();
		Ugc.pick(1);
		// The photo menu's second item asks the gallery for a picture with ACTION_PICK.
		Intent gallery = Ugc.next(d);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/1");
		shadowOf(d).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked URI is passed on to a crop request as its data.
		Intent crop = Ugc.next(d);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		// The cropped picture comes back as a Bitmap under "data", which leads to the confirmation
		// and then the upload.
		shadowOf(d).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Ugc.shows("请确定是否添加照片？");
		Ugc.ok();
		Ugc.shows("上传成功。");
		Ugc.ok();

		// The view with id 200 gets a click listener only once the uploaded photo is loaded, so
		// that is awaited before clicking.
		View top = d.findViewById(200);
		TestEnv.await(top::hasOnClickListeners);
		top.performClick();
		Intent viewer = Ugc.next(d);
		assertEquals(PoiImageSwitcher.class.getName(), viewer.getComponent().getClassName());
		// The viewer receives the photo as "imageItem", titled with the POI's name.
		assertEquals("天安门", ((UGCPhotoItem) viewer.getSerializableExtra("imageItem")).getImgTitle());
		PoiImageSwitcher switcher = Ugc.start(PoiImageSwitcher.class, viewer);
		TestEnv.await(() -> TestEnv.text(switcher.getWindow().getDecorView()).contains("天安门"));
	}

	@Test
	public void aCropWithoutAPictureIsNotOfferedForUpload() {
		PoiBrowseDetail d = open();
		Ugc.findText(d.getWindow().getDecorView(), "添加照片").performClick();
		Ugc.pick(1);
		Intent gallery = Ugc.next(d);
		shadowOf(d).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// A crop result without "data" gives the type message instead of an upload offer.
		shadowOf(d).receiveResult(Ugc.next(d), Activity.RESULT_OK, new Intent());
		Ugc.shows("请确定照片类型!");
	}

	@Test
	public void thePlaceBecomesTheDestinationOnTheMap() {
		PoiBrowseDetail d = open();
		Ugc.findText(d.getWindow().getDecorView(), "设置目的地").performClick();
		// Setting the destination closes the page and makes the POI the map's end point.
		assertTrue(d.isFinishing());
		assertEquals(GATE.name, MainInfo.GetInstance().GetMapAddons().GetEndPoint().name);
	}

	@Test
	public void aCommentIsPostedListedAndRated() {
		PoiBrowseDetail d = open();
		((View) Ugc.findText(d.getWindow().getDecorView(), "评论和热度").getParent()).performClick();
		ShowPoiCommentActivity comments = Ugc.follow(d, ShowPoiCommentActivity.class);
		comments.findViewById(R.id.submit).performClick();
		// An empty comment is refused before anything is sent.
		Ugc.shows("内容不能为空！");
		ListView list = (ListView) comments.findViewById(R.id.poicomment);
		String[] said = { "城楼很壮观", "人很多", "适合拍照", "值得一去" };
		for (int i = 0; i < said.length; i++) {
			((EditText) comments.findViewById(R.id.poieditcomment)).setText(said[i]);
			comments.findViewById(R.id.submit).performClick();
			int n = i + 1;
			// Each comment is awaited until the list holds i + 1 rows, so the four posts are
			// counted one at a time.
			TestEnv.await(() -> list.getAdapter().getCount() == n);
		}

		// another visit reads them back from the server, and the page rates the place by its
		// comments (eight make a star)
		PoiBrowseDetail back = page();
		((View) Ugc.findText(back.getWindow().getDecorView(), "评论和热度").getParent()).performClick();
		ShowPoiCommentActivity again = Ugc.follow(back, ShowPoiCommentActivity.class);
		ListView listed = (ListView) again.findViewById(R.id.poicomment);
		TestEnv.await(() -> listed.getAdapter() != null && Ugc.rows(listed).contains("城楼很壮观"));
		PoiBrowseDetail rated = page();
		// Four comments at eight per star give 4 / 8 = 0.5, and the rating is awaited because the
		// page loads it asynchronously.
		TestEnv.await(() -> Ugc.find(rated.getWindow().getDecorView(), RatingBar.class).getRating() == 0.5f);
	}

	@Test
	public void aListOfOnePhotoIsShown() {
		Ugc.open();
		PositionPhoto home = Ugc.start(PositionPhoto.class, new Intent());
		UGCPhotoItem one = new UGCPhotoItem();
		one.setPid(Ugc.upload(home, Ugc.takePhoto(home, 419009760, 143663755), "13900139000"));
		ArrayList<UGCPhotoItem> list = new ArrayList<UGCPhotoItem>();
		list.add(one);
		// The viewer gets a list under "imageList" instead of a single "imageItem".
		PoiImageSwitcher switcher = Ugc.start(PoiImageSwitcher.class, new Intent().putExtra("imageList", list));
		View screen = switcher.getWindow().getDecorView();
		// The progress bar goes away once the photo has loaded, and the position reads "1/1" for
		// the only photo.
		TestEnv.await(() -> Ugc.find(screen, ProgressBar.class).getVisibility() == View.GONE);
		assertTrue(TestEnv.text(screen).contains("1/1"));
	}
}
