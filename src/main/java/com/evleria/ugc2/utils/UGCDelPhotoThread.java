/*
 * Asks the server to delete one photo on a background thread and reports through a handler: 103 at
 * construction, 4 when the reply arrives, then MSG_RESET or 2 for the outcome. isShow is static,
 * so Stop on any instance silences the outcome messages of every running instance until a new one
 * is constructed.
 */
package com.evleria.ugc2.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.evleria.navi.Constant;
import com.evleria.navi.R;
import com.evleria.navi.Tool;

import java.net.URLEncoder;

public class UGCDelPhotoThread extends Thread {
	public static boolean isShow = true;
	public static final int MSG_RESET = -1;
	private Activity act;
	private Handler handler;
	private int oldOri,photoId;

	public UGCDelPhotoThread(Handler handler, Activity act, int photoId) {
		this.act = act;
		this.oldOri = act.getRequestedOrientation();
		this.photoId = photoId;
		this.handler = handler;
		isShow = true;
		handler.sendEmptyMessage(103);
	}

	public void Stop() {
		isShow = false;
	}

	@Override
	public void run() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(act.getString(R.string.UGC_server));
		sbf.append("UGC/PictureOperatedSV?");
		sbf.append("ID=02&");
		sbf.append("mdn=");
		sbf.append(Constant.mdn);
		sbf.append("&");
		sbf.append("pid=");
		sbf.append(photoId);
		sbf.append("&imsi=");
		sbf.append(URLEncoder.encode(Constant.Acount_imsi));
		sbf.append("&version=2");
		Tool t  =new Tool();
		String res = t.getInput2(sbf.toString());
		show(res);
	}

	public void show(String resultValue) {
		Message message;
		handler.sendEmptyMessage(4);
		// Message 4 is sent even after Stop. Success is a reply starting with "0" or equal to
		// "error = 9" after trimming; a null or any other reply yields 2.
		if (isShow) {
			if (resultValue != null
					&& (resultValue.startsWith("0") || resultValue.trim()
							.equals("error = 9"))) {
				message = handler.obtainMessage(MSG_RESET);
				handler.sendMessage(message);
			} else {
				message = handler.obtainMessage(2);
				handler.sendMessage(message);
			}
		}
	}
}
