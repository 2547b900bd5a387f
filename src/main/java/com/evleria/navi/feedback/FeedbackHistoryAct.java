/*
 * List screen that shows the user's earlier feedback by installing a FeedbackListAdapter, which
 * starts fetching history from the server as soon as it is built. On destroy it tells the adapter
 * to cancel, so a late reply is not applied.
 */
package com.evleria.navi.feedback;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import com.evleria.navi.R;

public class FeedbackHistoryAct extends ListActivity {

	EditText m_view_historyList = null;
	FeedbackListAdapter m_adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.feedback_conversation_history);

		m_adapter = new FeedbackListAdapter(this);
		setListAdapter(m_adapter);

		getViews();
		setListeners();
	}

	private void getViews() {

	}

	private void setListeners() {

	}

	@Override
	protected void onDestroy() {

		m_adapter.onDestroy();
		super.onDestroy();
	}

}
