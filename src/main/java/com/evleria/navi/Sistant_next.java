/*
 * Shows a screen with two titles and submit and cancel buttons sized from the screen width. Submit
 * starts a GetPoiFromServiceThread with Constant.mdn and a Handler. A message with what 2 carries
 * a dialog id in obj, which showDialog passes to onCreateDialog to build either a network-failure
 * or a destination-not-found dialog. Cancel just finishes the activity.
 */
package com.evleria.navi;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Sistant_next extends NavitoActivity {
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uisistant_next);

		// 用代码设置标题和按钮的宽度，横屏时标题各占一半宽度
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int viewWidth = dm.widthPixels;
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			TextView mytextview=(TextView)findViewById(R.id.main_title);
			// Only in landscape, each title gets half of the width less 10 px; for example, 800 px
			// gives (800 - 10) / 2 = 395.
			mytextview.setWidth((viewWidth-10)/2);
			TextView mytextview2=(TextView)findViewById(R.id.second_title);
			mytextview2.setWidth((viewWidth-10)/2);
		}
		
		Button submitBut = (Button) findViewById(R.id.submit);
		Button cancelBut = (Button) findViewById(R.id.cancel);
		
		submitBut.setWidth(viewWidth/2);
		cancelBut.setWidth(viewWidth/2);
		
		submitBut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The handler is created inside the click on the UI thread, so messages from the
				// worker thread run on the main looper; each click makes a new handler and thread.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Messages that arrive after MainInfo reports exit are dropped, so no
						// dialog is shown then.
						if (!MainInfo.GetInstance().IsExit()) {
							switch (msg.what) {
							case 2:
								showDialog(Integer.parseInt(msg.obj.toString()));
								break;
							}
						}
					}
				};

				GetPoiFromServiceThread g = new GetPoiFromServiceThread(
						handler, Sistant_next.this, Constant.mdn);
				g.start();
			}
		});

		cancelBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		MainInfo.GetInstance().WakeOff();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Any id other than DIALOG_NET_ERROR, including unknown ones, gets the
		// destination-not-found message.
		return id == Constant.DIALOG_NET_ERROR ? Constant.getDialog(this, "网络连接失败，"
				+ "请稍后再试。")
				: Constant.getDialog(this, "对不起，目的地设置尚未找到，"
						+ "请再次尝试联系客服。");
	}
}
