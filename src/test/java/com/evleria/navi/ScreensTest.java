package com.evleria.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screens that no menu opens any more, started directly. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void securityDriverStoresACameraTipSwitchedOff() {
		Phone.open();
		SecurityDriver s = Phone.start(SecurityDriver.class);
		CheckBoxPreference camera = (CheckBoxPreference) s.getListView().getAdapter().getItem(1);
		assertTrue(camera.isChecked());
		Phone.click(s.getListView(), 1);
		assertFalse(camera.isChecked());
		assertEquals(1, new OpDB(null).getSetting("monitor"));
	}

	@Test
	public void proMethodStoresTheTravelMethod() {
		Phone.open();
		Pro_method p = Phone.start(Pro_method.class);
		Phone.click(p.getListView(), 1);
		assertEquals(1, new OpDB(null).getMethod());
		assertTrue(Phone.dialog().length() > 0);
	}
}
