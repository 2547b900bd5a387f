/*
 * Checks an upload by a user who is not yet registered. Pressing upload sends the user to
 * Register_input; a 10-digit number is refused and an 11-digit one is accepted; then the
 * registration's result code 1 is handed back to UpPhoto, which finishes the upload. The test then
 * expects the local flag to become 1 and the server record to hold the typed title, nickname and
 * description.
 */
package com.evleria.ugc.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evleria.TestEnv;
import com.evleria.navi.Constant;
import com.evleria.navi.R;
import com.evleria.ugc.Ugc;
import com.evleria.ugc.photo.common.NetTools;
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.sql.UgcSqlPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Uploading a photo of mine, registering the phone number first. */
@RunWith(RobolectricTestRunner.class)
public class UpPhotoTest {
	/**
	 * Types text into the EditText with the given id on the given screen.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void aNewUserRegistersAndUploadsWithTheTitleTyped() {
		Ugc.open();
		Photo p = Ugc.takePhoto(Ugc.start(PositionPhoto.class, new Intent()), 419009760, 143663755);
		UpPhoto up = Ugc.start(UpPhoto.class, new Intent().putExtra("photo", p));
		type(up, R.id.photoname, "天安门广场");
		type(up, R.id.photo_desc, "晴天");
		up.findViewById(R.id.upload).performClick();

		// With no registered number, pressing upload starts the registration screen instead of
		// uploading.
		Intent toRegister = Ugc.next(up);
		Register_input reg = Ugc.start(Register_input.class, toRegister);
		type(reg, R.id.tel, "1380013800");
		reg.findViewById(R.id.submit).performClick();
		// "1380013800" has ten digits and is refused, while the eleven-digit number below is
		// accepted.
		Ugc.shows("号码输入有误");
		type(reg, R.id.tel, "13800138000");
		type(reg, R.id.pwd, "123456");
		type(reg, R.id.rePwd, "123456");
		type(reg, R.id.nick, "小明");
		reg.findViewById(R.id.submit).performClick();
		// Submitting finishes the screen asynchronously, so finishing is awaited before the result
		// is read.
		TestEnv.await(() -> reg.isFinishing());
		Ugc.close(reg);
		assertEquals(1, shadowOf(reg).getResultCode());
		// The accepted number is kept in Constant.mdn for later requests.
		assertEquals("13800138000", Constant.mdn);

		// The registration result is handed back by hand with code 1, which lets the upload
		// continue.
		shadowOf(up).receiveResult(toRegister, 1, null);
		Ugc.shows("上传成功");
		Photo kept = new UgcSqlPhoto().getMyPhoto(999, 100, null).get(0);
		assertEquals(1, kept.getFlag());
		String mine = NetTools.getInput2(up.getString(R.string.UGC_server) + "UGC/ShowMyPhotoServlet?mdn=13800138000");
		// The server record lists fields as NAME=value separated by "$", and the test matches the
		// id, subject, nickname, description and x in that order.
		assertTrue(mine, mine.contains("ID=" + kept.getPid() + "$Subject=天安门广场$NICKNAME=小明$Desription=晴天$CX=419009760"));
	}
}
