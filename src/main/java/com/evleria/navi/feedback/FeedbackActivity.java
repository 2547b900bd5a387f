/*
 * Screen where the user types feedback, picks an age range and gender, sets a rating and submits
 * it. Submitting shows a progress dialog and hands the values to FeedbackMgr. FeedbackMgr posts
 * them on a worker thread and reports a result code back through a Message aimed at this
 * activity's handler. On success the handler opens FeedbackHistoryAct and closes this screen; on
 * failure it shows a dialog or a toast. Cancelling the dialog or destroying the activity sets
 * FeedbackMgr's cancel flag, so a late result is dropped.
 */
package com.evleria.navi.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.evleria.navi.Constant;
import com.evleria.navi.R;

public class FeedbackActivity extends Activity {

	// UI
	private EditText m_view_edit = null;
	private Spinner m_spinner_age = null;
	private Spinner m_spinner_gender = null;
	private Button m_btn_commit = null;
	private RatingBar m_rating = null;
	private ImageButton m_btn_listfb = null;
	/**
	 * Message.what value for the submit result; handleMessage reacts only to this value.
	 */
	private static final int FEEDBACK_CODE     = 0x01;
	/**
	 * Dialog id for the upload spinner built in onCreateDialog.
	 */
	public static final int DIALOG_FEEDBACK_ING = 1;

	private FeedbackMgr mFeedbackMgr = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// One manager per activity; the submit thread, the dialog's cancel listener and onDestroy
		// all share its cancel flag.
		mFeedbackMgr = new FeedbackMgr(this);

		setContentView(R.layout.ui_feedback);

		getViews();
		setListeners();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ret = null;
		switch (id) {
		case DIALOG_FEEDBACK_ING: {
			// Stored in the shared Constant.progressDialog field; FeedbackListAdapter's handler
			// cancels and clears that same field when history arrives.
			Constant.progressDialog = new ProgressDialog(this);
			Constant.progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Constant.progressDialog.setTitle("请稍等");
			Constant.progressDialog.setMessage("正在上传...");
			Constant.progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
							// Backing out of the spinner does not stop the upload; it only sets
							// the flag, so the worker thread skips sending the result message.
							mFeedbackMgr.calcel();
						}
					});
			ret = Constant.progressDialog;
		}
			break;
		default: {
			ret = super.onCreateDialog(id);
		}
			break;
		}
		return ret;
	}

	private void getViews() {
		m_view_edit = (EditText) findViewById(R.id.edit);
		m_spinner_age = (Spinner) findViewById(R.id.age);
		m_spinner_gender = (Spinner) findViewById(R.id.gender);
		m_btn_commit = (Button) findViewById(R.id.commitButton);
		m_btn_listfb = (ImageButton) findViewById(R.id.listbtn);
		m_rating = (RatingBar) findViewById(R.id.rating);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.ages, android.R.layout.simple_spinner_item);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinner_age.setAdapter(adapter);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
				R.array.gender, android.R.layout.simple_spinner_item);
		adapter2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinner_gender.setAdapter(adapter2);
	}

	private void setListeners() {
		m_btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String contentToSubmit = m_view_edit.getText().toString();
				// Rejects null, empty and whitespace-only text: for example "   " trims to "" and
				// gets the toast instead of a request.
				if (contentToSubmit != null && contentToSubmit.length() != 0
						&& !contentToSubmit.trim().equals("")) {
					int sex = 0;
					int age = 0;
					// Selected positions, which are indices into the gender and ages arrays, are
					// sent as numbers, so the first entry in each spinner sends 0.
					sex = m_spinner_gender.getSelectedItemPosition();
					age = m_spinner_age.getSelectedItemPosition();
					float rate = m_rating.getRating();
					// removeDialog first drops any cached dialog, so showDialog calls
					// onCreateDialog again and Constant.progressDialog refers to the dialog now on
					// screen.
					removeDialog(DIALOG_FEEDBACK_ING);
	                showDialog(DIALOG_FEEDBACK_ING);
					// Name and phone are passed as null, so FeedbackMgr leaves those elements out
					// of the request XML; the worker thread puts the result code in arg1.
					mFeedbackMgr.commitFeedback(null, contentToSubmit, sex, age, rate, null,
							handler.obtainMessage(FEEDBACK_CODE));
				} else {
					Toast.makeText(FeedbackActivity.this, "请输入反馈意见", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		
		m_btn_listfb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(FeedbackActivity.this, FeedbackHistoryAct.class);
					FeedbackActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Created during construction on the main thread, so it is bound to the main looper and the
	 * worker's sendToTarget runs handleMessage there, where UI calls are allowed.
	 */
	private Handler handler = new Handler() {
		// 转发命令给当主线程
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FEEDBACK_CODE: { //反馈
				removeDialog(DIALOG_FEEDBACK_ING);
				
				if(msg.arg1 == FeedbackMgr.RESCODE_SUCCESS) {
					Intent intent = new Intent();
					intent.setClass(FeedbackActivity.this, FeedbackHistoryAct.class);
					FeedbackActivity.this.startActivity(intent);
					finish();
					
				} else {
					// arg1 holds a FeedbackMgr result code; only a network error gets a dialog,
					// and every other failure code, such as RESCODE_ERRO_SERVER, gets the generic
					// toast.
					switch(msg.arg1) {
					case FeedbackMgr.RESCODE_ERRO_NET: 
						Constant.getDialog(FeedbackActivity.this, "网络访问错误,请检查网络.").show();
						break;
					default: 
						Toast.makeText(FeedbackActivity.this, "添加评论失败", Toast.LENGTH_LONG).show();
					}
				}
			}break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// Sets the cancel flag so a submit still running cannot deliver its message to this
		// finished activity's handler.
		mFeedbackMgr.calcel();
		super.onDestroy();
	}
}
