/*
 * Tests nick and password changes of the signed-in account against a stub sign-in server that
 * setUp fills with two users. signedIn stores lisi's account locally and opens
 * AmountModifyActivity from the login screen's menu with the intent it starts for a result. login
 * asks the server's Validate call directly and returns its RESCODE value, so each test can confirm
 * what the server now holds besides the name AmountTools keeps locally.
 */
package com.evleria.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.evleria.AccountsHelp;
import com.evleria.navi.Constant;
import com.evleria.navi.R;
import com.evleria.navi.Tool;
import com.evleria.navi.tools.ToolRegister;
import com.evleria.stubs.AccountServer;
import com.evleria.ugc2.UGCAmountLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Changing the signed-in account's nick and password on the sign-in server. */
@RunWith(RobolectricTestRunner.class)
public class AmountModifyActivityTest {
	@Before
	public void setUp() {
		AccountsHelp.setUp();
		AccountServer.addUser("lisi", "pw1");
		AccountServer.addUser("zhangsan", "pw2");
	}

	/** Signed in as lisi, the login screen's menu item "修改个人信息" opens the screen. */
	private static AmountModifyActivity signedIn() {
		// The account is stored locally before the login screen opens, so the screen finds it
		// signed in.
		new AmountTools(RuntimeEnvironment.getApplication(), null).insertAmount("lisi", "pw1");
		UGCAmountLoginActivity login = Robolectric.setupActivity(UGCAmountLoginActivity.class);
		shadowOf(login).clickMenuItem(0);
		Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(AmountModifyActivity.class, next).setup().get();
	}

	private static String login(String nick, String pwd) {
		String url = RuntimeEnvironment.getApplication().getString(R.string.user_server_)
				+ "Validate?nick=" + nick + "&password=" + pwd + "&version=2";
		return ToolRegister.getKey(new Tool().getInput2(url), "RESCODE=");
	}

	private static void modify(AmountModifyActivity act, String nick) {
		((EditText) act.findViewById(R.id.name)).setText(nick);
		act.findViewById(R.id.modify).performClick();
	}

	@Test
	public void changesTheNick() {
		modify(signedIn(), "wangwu");
		AccountsHelp.shows("修改成功");
		assertEquals("wangwu", new AmountTools().getRegisterName());
		assertEquals("0", login("wangwu", "pw1"));
		// After the rename the old nick gets "5" while the new one, with the same password, gets
		// "0".
		assertEquals("5", login("lisi", "pw1"));
	}

	@Test
	public void thePhonesOwnAccountChangesItsNickAndSignsInWithIt() {
		// no account yet: the login screen registers the phone's own and signs in
		Constant.imsi = "460007654321098";
		UGCAmountLoginActivity login = Robolectric.setupActivity(UGCAmountLoginActivity.class);
		AccountsHelp.shows("自动登录成功");
		shadowOf(login).clickMenuItem(0);
		modify(Robolectric.buildActivity(AmountModifyActivity.class,
				shadowOf(login).getNextStartedActivityForResult().intent).setup().get(), "赵六");
		AccountsHelp.shows("修改成功");
		// a new sign-in, with no password as the account has none
		EditText name = (EditText) login.findViewById(R.id.name);
		// The auto-made account's name is this prefix followed by the imsi; after the change the
		// server no longer knows it.
		name.setText("途友460007654321098");
		login.findViewById(R.id.login).performClick();
		AccountsHelp.shows("登录失败，用户名不存在");
		name.setText("赵六");
		login.findViewById(R.id.login).performClick();
		AccountsHelp.shows("通过验证，登录成功!");
		assertEquals("赵六", new AmountTools().getRegisterName());
	}

	@Test
	public void takenNickIsRefused() {
		modify(signedIn(), "zhangsan");
		AccountsHelp.shows("修改失败，用户名已经存在");
		assertEquals("lisi", new AmountTools().getRegisterName());
	}

	@Test
	public void takenNickIsToldWhenLeavingTheField() {
		EditText name = (EditText) signedIn().findViewById(R.id.name);
		name.setText("zhangsan");
		// Losing focus alone runs the check, before the modify button is pressed.
		name.getOnFocusChangeListener().onFocusChange(name, false);
		AccountsHelp.shows("修改失败，用户名已经存在");
	}

	@Test
	public void changesThePassword() {
		AmountModifyActivity act = signedIn();
		((TabHost) act.findViewById(R.id.tabhost)).setCurrentTab(1);
		((EditText) act.findViewById(R.id.pwd)).setText("new");
		((EditText) act.findViewById(R.id.checkPwd)).setText("other");
		act.findViewById(R.id.modify).performClick();
		AccountsHelp.shows("修改失败，两次输入的密码不匹配");
		((EditText) act.findViewById(R.id.checkPwd)).setText("new");
		act.findViewById(R.id.modify).performClick();
		AccountsHelp.shows("修改成功");
		assertEquals("0", login("lisi", "new"));
		assertEquals("lisi", new AmountTools().getRegisterName());
	}

	@Test
	public void notSignedInIsTold() {
		// Started with no intent from the login screen, the screen has no account, and none is
		// stored afterwards.
		modify(Robolectric.setupActivity(AmountModifyActivity.class), "wangwu");
		AccountsHelp.shows("修改失败，未登录");
		assertNull(new AmountTools().getRegisterName());
	}
}
