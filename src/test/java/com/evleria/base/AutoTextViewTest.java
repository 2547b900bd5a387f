/*
 * Checks the search box's stored keyword history, which is written by one box and read through the
 * adapter of another box made on the same application. AccountsHelp.setUp runs before each test.
 */
package com.evleria.base;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.evleria.AccountsHelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search box's keyword history: newest first, upper case, at most 20, a repeated key moves to the top. */
@RunWith(RobolectricTestRunner.class)
public class AutoTextViewTest {
	@Before
	public void setUp() {
		AccountsHelp.setUp();
	}

	@Test
	public void keepsTheLatestTwentyKeys() {
		AutoTextView box = new AutoTextView(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 21; i++) {
			box.addSearchKey(" key" + i + " ");
		}
		// The keys are stored as KEY0 to KEY20, and the limit of 20 drops KEY0. Adding "Key5"
		// again moves KEY5 to the top, giving KEY5, KEY20 down to KEY6, then KEY4 to KEY1 at index
		// 19.
		box.addSearchKey("Key5");
		// A new box is read here, so the keys must outlive the box that added them.
		ListAdapter a = new AutoTextView(RuntimeEnvironment.getApplication()).getAdapter();
		assertEquals(20, a.getCount());
		assertEquals("KEY5", a.getItem(0));
		assertEquals("KEY20", a.getItem(1));
		assertEquals("KEY1", a.getItem(19));
	}

	@Test
	public void offersTheKeysThatExtendTheTypedWord() {
		AutoTextView box = new AutoTextView(RuntimeEnvironment.getApplication());
		box.addSearchKey("北京站");
		box.addSearchKey("北京西站");
		box.addSearchKey("上海站");
		// Of the three keys, only the two that begin with 北京 remain. 北京西站 was added after 北京站, so
		// it comes first.
		box.resSetAdapterFromDB("北京");
		assertEquals(2, box.getAdapter().getCount());
		assertEquals("北京西站", box.getAdapter().getItem(0));
	}
}
