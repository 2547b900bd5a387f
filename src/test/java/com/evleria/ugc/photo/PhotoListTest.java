/*
 * Checks the server photo lists that PositionPhoto opens. It covers showing a latest photo with
 * its thumbnail and map, keeping a viewed photo in the albums, writing a comment and a reply,
 * scaling a tall picture, refusing to keep a photo without a place as a favourite, and renaming
 * and deleting uploaded photos. list() uploads one photo under a number and follows a menu row to
 * a PhotoList. The later steps work on that list or on the screens it opens.
 */
package com.evleria.ugc.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evleria.TestEnv;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.SelectItem;
import com.evleria.stubs.UgcServer;
import com.evleria.ugc.Ugc;
import com.evleria.ugc.photo.common.NetTools;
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
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

/** The server's photo lists: latest, hot and mine, with a photo's comments and replies. */
@RunWith(RobolectricTestRunner.class)
public class PhotoListTest {
	/** A photo uploaded by the number, and the list of the menu row (3 latest, 2 mine). */
	private static PhotoList list(int row, String mdn) {
		Ugc.open();
		PositionPhoto home = Ugc.start(PositionPhoto.class, new Intent());
		Ugc.upload(home, Ugc.takePhoto(home, 419009760, 143663755), mdn);
		if (row == 2) {
			// Only the "mine" row needs the number saved locally, since that list is requested for
			// the registered number.
			new OpDB(null).saveRegister(mdn);
		}
		Ugc.click(home.getListView(), row);
		return Ugc.follow(home, PhotoList.class);
	}

	private static String kept(PhotoList pl, int pid) {
		// A kept photo is found in the albums folder under its id, so pid 12 becomes
		// albums/12.jpg.
		return com.evleria.navi.MainInfo.GetInstance().GetDataPath() + "albums/" + pid + ".jpg";
	}

	@Test
	public void theLatestPhotoShowsItsThumbnailAndMapAndIsViewedAndKept() {
		PhotoList pl = list(3, "13900139001");
		ListView lv = pl.getListView();
		// The thumbnail arrives asynchronously, so the row's drawable is awaited until it becomes
		// a BitmapDrawable.
		TestEnv.await(() -> ((SelectItem) lv.getItemAtPosition(0)).drawable instanceof BitmapDrawable);
		assertNotNull(((ImageView) pl.findViewById(R.id.map)).getDrawable());

		Ugc.click(lv, 0);
		Ugc.pick(0);
		ShowPicture shown = Ugc.follow(pl, ShowPicture.class);
		TestEnv.await(() -> ((ImageView) shown.findViewById(R.id.show_picture)).getDrawable() != null);
		// viewed as a navigation picture, it is kept in the albums under its id
		Photo viewed = (Photo) shown.getIntent().getSerializableExtra("photo");
		assertTrue(new File(kept(pl, viewed.getPid())).exists());
	}

	@Test
	public void aCommentAndAReplyAreWrittenAndRead() throws InterruptedException {
		PhotoList pl = list(3, "13900139002");
		// Commenting needs a registered number, which is saved before the comment menu is used.
		new OpDB(null).saveRegister("13900139002");
		Ugc.click(pl.getListView(), 0);
		Ugc.pick(1);
		// Before anything is written, the comments item reports that there are no comments.
		Ugc.shows("此图片暂时无评论!");

		Ugc.click(pl.getListView(), 0);
		Ugc.pick(0);
		ShowPicture shown = Ugc.follow(pl, ShowPicture.class);
		shadowOf(shown).clickMenuItem(2);
		EditCommentView edit = Ugc.follow(shown, EditCommentView.class);
		edit.findViewById(R.id.uploadComment).performClick();
		// An empty comment is refused before anything is sent.
		Ugc.shows("评论内容不能为空");
		((EditText) edit.findViewById(R.id.widget29)).setText("真美");
		edit.findViewById(R.id.uploadComment).performClick();
		Ugc.shows("发表成功！");
		Ugc.press(DialogInterface.BUTTON_NEGATIVE);

		ActivityListComment comments = Ugc.follow(edit, ActivityListComment.class);
		assertTrue(Ugc.rows(Ugc.list(comments.getWindow().getDecorView())).contains("真美"));
		Ugc.click(Ugc.list(comments.getWindow().getDecorView()), 0);
		ActivityListReview replies = Ugc.follow(comments, ActivityListReview.class);
		shadowOf(replies).clickMenuItem(1);
		Intent toReply = Ugc.next(replies);
		EditReviewView reply = Ugc.start(EditReviewView.class, toReply);
		((EditText) reply.findViewById(R.id.rwidget29)).setText("谢谢");
		reply.findViewById(R.id.uploadReview).performClick();
		Ugc.shows("回复成功！");
		Ugc.press(DialogInterface.BUTTON_NEUTRAL);
		// The reply screen was started separately, so its result code and intent are handed to the
		// replies screen by hand to make it reload.
		shadowOf(replies).receiveResult(toReply, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		ListView replyRows = (ListView) replies.findViewById(R.id.listreview);
		assertTrue(Ugc.rows(replyRows).contains("谢谢"));
		Ugc.click(replyRows, 0);
		Ugc.shows("回复详情");

		// the server keeps both: a new reader gets the comment with its reply
		Ugc.click(pl.getListView(), 0);
		Ugc.pick(1);
		ActivityListComment again = Ugc.follow(pl, ActivityListComment.class);
		// The comment row counts its reply, as in "回复(1)".
		assertTrue(Ugc.rows(Ugc.list(again.getWindow().getDecorView())).contains("回复(1)"));
		// its reply is fetched while its screen is up: the screen opens while the server is busy
		Ugc.click(Ugc.list(again.getWindow().getDecorView()), 0);
		// The thread holds the UgcServer class lock for three seconds, and the latch makes sure
		// the lock is taken before the screen is opened.
		CountDownLatch busy = new CountDownLatch(1);
		AtomicBoolean answered = new AtomicBoolean();
		Thread server = new Thread(() -> {
			synchronized (UgcServer.class) {
				busy.countDown();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				answered.set(true);
			}
		});
		server.start();
		busy.await();
		ActivityListReview fetched = Ugc.follow(again, ActivityListReview.class);
		// Still false here, the flag shows the replies screen came up while the lock was held,
		// without waiting on the fetch.
		assertFalse(answered.get());
		server.join();
		// Once the thread has ended, the reply is awaited until it appears in the list.
		TestEnv.await(() -> Ugc.rows((ListView) fetched.findViewById(R.id.listreview)).contains("谢谢"));
	}

	@Test
	public void aTallPhotoFitsTheScreenTurnedOnItsSide() throws IOException {
		Ugc.open();
		Photo p = Ugc.takePhoto(Ugc.start(PositionPhoto.class, new Intent()), 419009760, 143663755);
		ImageIO.write(new BufferedImage(300, 600, BufferedImage.TYPE_INT_RGB), "jpg", new File(p.getPath() + p.getFileName()));
		// The flag is set to 1 on the photo and also passed as the "flag" extra.
		p.setFlag(1);
		RuntimeEnvironment.setQualifiers("+land");
		ShowPicture shown = Ugc.start(ShowPicture.class, new Intent().putExtra("photo", p).putExtra("flag", 1));
		ViewGroup.LayoutParams size = shown.findViewById(R.id.show_picture).getLayoutParams();
		// 853 x 480 pixels, of which 140 are kept for the title, date and text
		assertEquals(170, size.width);
		assertEquals(340, size.height);
	}

	@Test
	public void aLatestPhotoWithoutAPlaceIsNotKeptAsAFavourite() {
		Ugc.open();
		PositionPhoto home = Ugc.start(PositionPhoto.class, new Intent());
		Photo p = Ugc.takePhoto(home, 419009760, 143663755);
		// Both coordinates are zeroed before upload, so the server copy has no place.
		p.setX(0);
		p.setY(0);
		Ugc.upload(home, p, "13900139004");
		Ugc.click(home.getListView(), 3);
		PhotoList pl = Ugc.follow(home, PhotoList.class);
		Ugc.click(pl.getListView(), 0);
		Ugc.pick(2);
		Ugc.shows("该照片没有相应的位置信息");
		// After the message, the favourites stay empty.
		assertEquals(0, new OpDB(null).getColList(true).size());
	}

	@Test
	public void myUploadedPhotoIsRenamedAndDeleted() {
		PhotoList pl = list(2, "13900139003");
		Ugc.click(pl.getListView(), 0);
		Ugc.pick(3);
		((EditText) ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.name)).setText("雪后故宫");
		Ugc.ok();
		Intent renamed = Ugc.next(pl);
		// The rename restarts the list with the updated photos under "photoList", and the first of
		// them holds the new title.
		assertEquals("雪后故宫", ((ArrayList<Photo>) renamed.getSerializableExtra("photoList")).get(0).getTitle());

		// with a second photo of mine, deleting the first reloads the list with the second, its text whole
		Photo second = Ugc.takePhoto(pl, 419009760, 143663755);
		second.setTitle("景山万春亭");
		Ugc.upload(pl, second, "13900139003");
		PhotoList mine = Ugc.start(PhotoList.class, renamed);
		Ugc.click(mine.getListView(), 0);
		Ugc.pick(4);
		Ugc.ok();
		PhotoList rest = Ugc.follow(mine, PhotoList.class);
		String row = Ugc.rows(rest.getListView());
		// The remaining row must show the second photo's full title together with "游客", and the
		// row text is included in the failure message.
		assertTrue(row, row.contains("景山万春亭") && row.contains("游客"));

		Ugc.click(rest.getListView(), 0);
		Ugc.pick(4);
		Ugc.ok();
		Intent left = Ugc.next(rest);
		assertEquals(PhotoList.class.getName(), left.getComponent().getClassName());
		// Deleting the last photo restarts PhotoList without any "photoList" extra.
		assertEquals(null, left.getSerializableExtra("photoList"));
		// The server's list for the number is queried directly and must answer exactly "error=3".
		assertEquals("error=3", NetTools.getInput2(pl.getString(R.string.UGC_server) + "UGC/ShowMyPhotoServlet?mdn=13900139003"));
	}
}
