/*
 * Shows a screen with two half-width buttons, and both first check whether the phone reports its
 * own line number. Without a number, each opens Sistant_confirm_mdn so the user can enter it. With
 * one, the call button opens Sistant_next, and the submit button starts a GetPoiFromServiceThread
 * whose message with what == 2 carries a dialog id in obj. onCreateDialog maps
 * Constant.DIALOG_NET_ERROR to a network message and every other id to a not-found message.
 */
package com.evleria.navi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Sistant extends NavitoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.uisistant);

		// In landscape, each of the two titles gets half the screen width less 5 pixels, for
		// example 475 pixels on a 960-pixel screen.
		int viewWidth = getResources().getDisplayMetrics().widthPixels;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			TextView tv = (TextView) findViewById(R.id.main_title);
			tv.setWidth((viewWidth - 10) / 2);
			tv = (TextView) findViewById(R.id.second_title);
			tv.setWidth((viewWidth - 10) / 2);
		}

		Button telBut = (Button) findViewById(R.id.tel);
		Button submitBut = (Button) findViewById(R.id.submit);
		telBut.setWidth(viewWidth / 2);
		submitBut.setWidth(viewWidth / 2);

		telBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String mdn = null;
				TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
				// getLine1Number can return null or an empty string when the SIM does not expose
				// the number, and both cases leave mdn null.
				if (telephonyManager.getLine1Number() != null && !telephonyManager.getLine1Number().equals(""))
					mdn = telephonyManager.getLine1Number();

				if (mdn == null || mdn.length() == 0) {
					Intent intent = new Intent();
					intent.setClass(Sistant.this, Sistant_confirm_mdn.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(Sistant.this, Sistant_next.class);
					startActivity(intent);
				}
				// The dialer is started after whichever screen the branch above opened;
				// ACTION_DIAL only fills in the fixed number, and the user still has to place the
				// call.
				MainInfo.GetInstance().WakeOn();
				Intent dial_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
				startActivity(dial_intent);
			}
		});

		submitBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The handler is created on the UI thread inside the click, so handleMessage runs
				// there and can call showDialog; messages with a what other than 2 are ignored.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						switch (msg.what) {

						case 2:

							// msg.obj must hold an integer dialog id as text, otherwise parseInt
							// throws NumberFormatException.
							showDialog(Integer.parseInt(msg.obj.toString()));
							break;
						}
					}
				};

				String mdn = null;
				TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
				if (telephonyManager.getLine1Number() != null && !telephonyManager.getLine1Number().equals(""))
					mdn = telephonyManager.getLine1Number();

				if (mdn == null || mdn.length() == 0) {
					Intent intent = new Intent();
					intent.setClass(Sistant.this, Sistant_confirm_mdn.class);
					startActivity(intent);

				} else {
					// 启动提交线程
					GetPoiFromServiceThread thread = new GetPoiFromServiceThread(handler, Sistant.this, Constant.mdn);
					thread.start();
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// The activity caches a dialog per id, so each message dialog is built once for each id.
		if (id == Constant.DIALOG_NET_ERROR)
			dialog = Constant.getDialog(Sistant.this, "网络连接失败，请稍后再试。");
		else
			dialog = Constant.getDialog(Sistant.this, "对不起，目的地设置尚未找到，请再次尝试联系客服。");
		return dialog;
	}

}
