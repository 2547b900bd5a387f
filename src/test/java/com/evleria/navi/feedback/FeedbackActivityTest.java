/*
 * Tests of FeedbackActivity: a filled form is committed, the activity finishes and starts
 * FeedbackHistoryAct, whose list must end with the text just sent. AccountsHelp.setUp runs before
 * each test. The second test checks that blank text stops the send before anything finishes or
 * starts.
 */
package com.evleria.navi.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evleria.AccountsHelp;
import com.evleria.TestEnv;
import com.evleria.navi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sending feedback to the feedback server and seeing it in "my feedback". */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	@Before
	public void setUp() {
		AccountsHelp.setUp();
	}

	@Test
	public void sentFeedbackIsListed() {
		FeedbackActivity act = Robolectric.setupActivity(FeedbackActivity.class);
		((EditText) act.findViewById(R.id.edit)).setText("路口放大图很清楚");
		((Spinner) act.findViewById(R.id.age)).setSelection(2);
		((Spinner) act.findViewById(R.id.gender)).setSelection(1);
		((RatingBar) act.findViewById(R.id.rating)).setRating(4);
		act.findViewById(R.id.commitButton).performClick();
		// The send completes after the click returns, so the test polls until the activity is
		// finishing before reading the started intent.
		TestEnv.await(act::isFinishing);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(FeedbackHistoryAct.class.getName(), next.getComponent().getClassName());

		FeedbackHistoryAct hist = Robolectric.buildActivity(FeedbackHistoryAct.class, next).setup().get();
		ListView list = hist.getListView();
		// The history list fills after setup, so the test waits for at least one row.
		TestEnv.await(() -> list.getAdapter().getCount() > 0);
		// The newest feedback is expected in the last row of the adapter.
		TextView content = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.content);
		assertEquals("路口放大图很清楚", content.getText().toString());
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		FeedbackActivity act = Robolectric.setupActivity(FeedbackActivity.class);
		((EditText) act.findViewById(R.id.edit)).setText("   ");
		act.findViewById(R.id.commitButton).performClick();
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		assertTrue(shadowOf(act).getNextStartedActivity() == null);
	}
}
