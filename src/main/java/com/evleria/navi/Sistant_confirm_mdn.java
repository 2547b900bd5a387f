/*
 * Lets the user enter or confirm their phone number before the destination request is sent. A
 * number stored in OpDB for Constant.imsi is filled in. Submitting checks that the number is not
 * blank and is exactly 11 characters after trimming, saves it only when it differs from the stored
 * one, and then starts a GetPoiFromServiceThread with it. The thread's what == 2 messages carry a
 * dialog id that onCreateDialog turns into a message, unless MainInfo reports that the app is
 * exiting.
 */
package com.evleria.navi;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Sistant_confirm_mdn extends NavitoActivity {

	private EditText tel_et;
	private String mdn;

	/**
	 * Built in a field initializer, before onCreate runs, with this activity as its context.
	 */
	private OpDB db = new OpDB(this);

	/**
	 * Local dialog ids; they share the id space with Constant.DIALOG_NET_ERROR in onCreateDialog.
	 */
	private final int DIALOG_MDN_EMPTY = 1;
	private final int DIALOG_MDN_ERROR = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.uisistant_confirm_mdn);

		// A null result means no number is stored for this IMSI, which selects the first prompt
		// text and leaves the field empty.
		mdn = db.getMDN(Constant.imsi);
		tel_et = (EditText) findViewById(R.id.tel);
		TextView tip_tv = (TextView) findViewById(R.id.tip);

		if (mdn == null) {
			tip_tv.setText("请输入您的手机号码");
		} else {
			tip_tv.setText("请您确认手机号码");
			tel_et.setText(mdn);
		}

		int viewWidth = getResources().getDisplayMetrics().widthPixels;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			TextView tv = (TextView) findViewById(R.id.main_title);
			tv.setWidth((viewWidth - 10) / 2);
			tv = (TextView) findViewById(R.id.second_title);
			tv.setWidth((viewWidth - 10) / 2);
		}

		Button submitBut = (Button) findViewById(R.id.submit);
		Button cancelBut = (Button) findViewById(R.id.cancel);
		submitBut.setWidth(viewWidth / 2);
		cancelBut.setWidth(viewWidth / 2);

		submitBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (tel_et.getText() == null || tel_et.getText().toString().trim().equals("")) {
					showDialog(DIALOG_MDN_EMPTY);
					tel_et.requestFocus();
				} else {
					// Only the length is checked here: an 11-character entry such as 12345678901
					// passes and a 10-character one fails, and the characters themselves are not
					// checked.
					if (tel_et.getText().toString().trim().length() != 11) {
						showDialog(DIALOG_MDN_ERROR);
						tel_et.requestFocus();
					} else {
						// Compares against the number loaded in onCreate, not one saved by an
						// earlier submit on this screen, so submitting the same changed number
						// again saves it again.
						if (mdn == null || !mdn.equals(tel_et.getText().toString().trim())) {// 如果两次的mdn相等，那么不存入
							db.saveCardInfo(tel_et.getText().toString().trim(), Constant.imsi);
						}

						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								// Results that arrive after MainInfo reports exit are dropped, so
								// no dialog is shown then.
								if (!MainInfo.GetInstance().IsExit()) {
									switch (msg.what) {
									case 2:
										// Same contract as in Sistant: obj must hold an integer
										// dialog id as text.
										showDialog(Integer.parseInt(msg.obj.toString()));
										break;
									}
								}
							}
						};

						GetPoiFromServiceThread thread = new GetPoiFromServiceThread(handler,
								Sistant_confirm_mdn.this, tel_et.getText().toString().trim());
						thread.start();

					}
				}
			}
		});

		cancelBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}

		});

		MainInfo.GetInstance().WakeOff();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_MDN_EMPTY:
			dialog = Constant.getDialog(Sistant_confirm_mdn.this, "请输入电话号码。");
			break;
		case DIALOG_MDN_ERROR:
			dialog = Constant.getDialog(Sistant_confirm_mdn.this, "请检查您输入的电话号码。");
			break;
		case Constant.DIALOG_NET_ERROR:
			dialog = Constant.getDialog(Sistant_confirm_mdn.this, "网络连接失败，请稍后再试。");
			break;
		// Every id not matched above, including ids from the thread other than the network error,
		// shows the not-found message.
		default:
			dialog = Constant.getDialog(Sistant_confirm_mdn.this, "对不起，目的地设置尚未找到，请再次尝试联系客服。");
			break;
		}

		return dialog;
	}
}
