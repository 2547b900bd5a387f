/*
 * Checks that licence activation is refused along both paths Activation offers. choose taps a
 * mode's radio button and the select button, checks which screen was started and returns that
 * screen's controller, so a test can take it through pause, stop and destroy. The typed-code path
 * and the serial path each end with DBRegister holding no licence; the serial path also checks
 * empty input and a short phone number before any request.
 */
package com.evleria.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evleria.AccountsHelp;
import com.evleria.navi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Licence activation: every code and every serial is refused (the native check and the licence server always refuse). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		AccountsHelp.setUp();
	}

	/** Activation's chosen mode opens its screen; returns the started screen's controller. */
	private <T extends Activity> ActivityController<T> choose(Class<T> cls, int radio) {
		Activation act = Robolectric.setupActivity(Activation.class);
		act.findViewById(radio).performClick();
		act.findViewById(R.id.select).performClick();
		Intent next = shadowOf(act).getNextStartedActivityForResult().intent;
		// Fails at once if the chosen radio button led to another screen than cls.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	@Test
	public void typedCodeIsRefused() {
		ManualRegister mr = choose(ManualRegister.class, R.id.manual).get();
		// The device number field starts as eight zeros.
		assertEquals("00000000", ((EditText) mr.findViewById(R.id.devicenum)).getText().toString());
		((EditText) mr.findViewById(R.id.activation)).setText("0123-4567-89AB");
		mr.findViewById(R.id.OK).performClick();
		AccountsHelp.shows("您输入的激活码有误");
		assertFalse(new DBRegister(mr).hasLicense());
		// A refused code leaves the screen open for another try.
		assertFalse(mr.isFinishing());
	}

	@Test
	public void serialIsRefusedByTheLicenceServer() {
		ActivityController<AutoRegister> c = choose(AutoRegister.class, R.id.auto);
		AutoRegister ar = c.get();
		((EditText) ar.findViewById(R.id.phonenum)).setText("13800138000");
		((EditText) ar.findViewById(R.id.serial)).setText("SN-0001");
		ar.findViewById(R.id.OK).performClick();
		AccountsHelp.shows("您输入的序列号有误，请重新输入。");
		assertFalse(new DBRegister(ar).hasLicense());
		// the typed values come back the next time
		c.pause().stop().destroy();
		AutoRegister again = Robolectric.setupActivity(AutoRegister.class);
		assertEquals("SN-0001", ((EditText) again.findViewById(R.id.serial)).getText().toString());
	}

	@Test
	public void anEmptySerialAsksForInput() {
		AutoRegister ar = Robolectric.setupActivity(AutoRegister.class);
		((EditText) ar.findViewById(R.id.phonenum)).setText("13800138000");
		((EditText) ar.findViewById(R.id.serial)).setText("");
		ar.findViewById(R.id.OK).performClick();
		AccountsHelp.shows("输入不能为空！");
	}

	@Test
	public void shortPhoneNumberIsNotSent() {
		AutoRegister ar = Robolectric.setupActivity(AutoRegister.class);
		((EditText) ar.findViewById(R.id.phonenum)).setText("138001");
		((EditText) ar.findViewById(R.id.serial)).setText("SN-0001");
		ar.findViewById(R.id.OK).performClick();
		AccountsHelp.shows("电话号码输入有误！");
	}
}
