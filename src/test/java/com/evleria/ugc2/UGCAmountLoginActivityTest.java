/*
 * Drives the photo centre's login in Robolectric. It covers a name-and-password login against a
 * user added to the in-memory AccountServer store, how that password is kept in the local
 * database, and the automatic login of a phone whose IMSI has no account. Each test calls Ugc.open
 * and sets Constant.imsi before any screen is started.
 */
package com.evleria.ugc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.personal.AmountTools;
import com.evleria.stubs.AccountServer;
import com.evleria.ugc.Ugc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in to the photo centre: by name and password, or by the phone's own account. */
@RunWith(RobolectricTestRunner.class)
public class UGCAmountLoginActivityTest {
	/** The photo centre's login screen, with the user 旅行者 (password secret) on the server. */
	private static UGCRegister_input openLogin() {
		// openLogin calls Ugc.open, empties the IMSI and stores 旅行者 in AccountServer as nick ->
		// {secret, no bound IMSI}, all before the login screen is started.
		Ugc.open();
		Constant.imsi = "";
		AccountServer.addUser("旅行者", "secret");
		UGCRegister_input login = Ugc.start(UGCRegister_input.class,
				new Intent().putExtra("ActivityType", UGCMainActivity.MAIN_LOGIN));
		return login;
	}

	@Test
	public void aUserLogsInAndTheMySharesTabGetsTheLogin() {
		UGCRegister_input login = openLogin();
		// Checked before any input: the result code is already RESULTCODE_LOGIN as soon as the
		// screen has started.
		assertEquals(UGCMainActivity.RESULTCODE_LOGIN, shadowOf(login).getResultCode());
		((EditText) login.findViewById(R.id.name)).setText("旅行者");
		((EditText) login.findViewById(R.id.pwd)).setText("wrong");
		// A wrong password comes first. The AccountServer stub answers RESCODE=6 for a known nick
		// whose password does not match, and the message shown must mention 密码.
		login.findViewById(R.id.login).performClick();
		Ugc.shows("密码");
		((EditText) login.findViewById(R.id.pwd)).setText("secret");
		login.findViewById(R.id.login).performClick();
		Ugc.shows("通过验证，登录成功!");
		// The name typed on the screen, 旅行者, is what AmountTools then reads back as the registered
		// name.
		assertEquals("旅行者", new AmountTools(login, null).getRegisterName());
	}

	@Test
	public void theLoggedInPasswordIsNotStoredAsTyped() {
		UGCRegister_input login = openLogin();
		((EditText) login.findViewById(R.id.name)).setText("旅行者");
		((EditText) login.findViewById(R.id.pwd)).setText("secret");
		login.findViewById(R.id.login).performClick();
		Ugc.shows("通过验证，登录成功!");
		// Reads the pwd column of the amount table; only the first row is checked.
		Cursor c = MainInfo.GetInstance().getReadableDatabase().query("amount", new String[] { "pwd" }, null, null, null, null, null);
		c.moveToFirst();
		// Passes only if the stored text does not contain secret anywhere, so neither the bare
		// password nor one wrapped in other text would pass.
		assertFalse(c.getString(0).contains("secret"));
		c.close();
	}

	@Test
	public void aPhoneWithoutAnAccountIsLoggedInAutomatically() {
		Ugc.open();
		// addUser is not called here, so no user in AccountServer's store is bound to this IMSI
		// when the screen starts.
		Constant.imsi = "460001234567890";
		Ugc.start(UGCAmountLoginActivity.class, new Intent());
		Ugc.shows("自动登录成功");
		assertEquals("460001234567890", Constant.Acount_imsi);
		// The expected nick is the fixed prefix 途友 followed by the IMSI, so 460001234567890 gives
		// 途友460001234567890; the IMSI itself must also be kept in Constant.Acount_imsi.
		assertEquals("途友460001234567890", new AmountTools(null, null).getRegisterName());
	}
}
