/*
 * Deletes a photo on the server from a worker thread, then shows the user's updated list. run
 * sends a GET with operation code 02, Constant.mdn and the photo id, keeping the body only on HTTP
 * 200. show opens PhotoList for a reply starting with 0 or equal to error=9, and posts what 2 for
 * anything else. Cancelling the spinner clears isShow, and show then does nothing.
 */
package com.evleria.ugc.photo.logic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evleria.navi.Constant;
import com.evleria.navi.R;
import com.evleria.navi.Tool;
import com.evleria.ugc.photo.PhotoList;
import com.evleria.ugc.photo.common.NetTools;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DelPhotoThread extends Thread {
	/**
	 * 等待对话框
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * 显示
	 */
	public boolean isShow = true;

	private int photoId;
	private Activity act;
	private int oldOri;
	/**
	 * 消息机制
	 */
	private Handler handler;

	public DelPhotoThread(Handler handler, Activity act, int aPhotoId) {

		this.act = act;
		this.oldOri = act.getRequestedOrientation();

		this.photoId = aPhotoId;
		this.handler = handler;

		progressDialog = new ProgressDialog(act);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("请稍等");
		progressDialog.setMessage("正在连接网络...");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isShow = false;
			}
		});
		progressDialog.show();
	}

	public void run() {
		String resultValue = null;
		StringBuffer sbf = new StringBuffer();
		sbf.append(act.getString(R.string.UGC_server));
		sbf.append("UGC/PictureOperatedSV");
		sbf.append("?ID=02&mdn=");
		sbf.append(Constant.mdn);
		sbf.append("&pid=");
		sbf.append(this.photoId);

		Tool t = new Tool();
		// Stays empty on a non-200 status or an exception; an empty reply fails both tests in
		// show, so the handler gets what 2.
		String res = "";
		String url = sbf.toString();

		HttpGet httpRequest = new HttpGet(url);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				res = EntityUtils.toString(httpResponse.getEntity());
				// Passes a line-break pattern and an empty replacement to eregi_replace before the
				// reply is checked.
				res = t.eregi_replace("(\r\n|\r|\n|\n\r)", "", res);
			}
		} catch (Exception e) {

		} finally {
			// Runs on success and failure alike, releasing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}
		resultValue = res;

		show(resultValue);
	}

	/**
	 * 跳转
	 */
	public void show(String resultValue) {
		if (isShow) {
			// 关闭等待对话框
			progressDialog.dismiss();

			// Example: "0:..." and "error=9" open the list; "", "1" or "error=5" post what 2.
			if (resultValue == null
					|| (!resultValue.startsWith("0") && !resultValue.trim()
							.equals("error=9"))) {
				Message message = handler.obtainMessage(2);
				handler.sendMessage(message);
			} else {
				// 转向
				Intent intent = new Intent();
				intent.setClass(act, PhotoList.class);
				// Bundle准备数据
				Bundle bundle = new Bundle();
				// "0:" and "error=9" mean no photos remain, so only an empty resultValue is sent.
				// Otherwise substring(2) drops the two-character prefix, turning "0:abc" into
				// "abc", before parsing.
				if (resultValue.trim().equals("error=9")
						|| resultValue.trim().equals("0:")) {
					bundle.putString("resultValue", "");
				} else {

					bundle.putSerializable("photoList",
							NetTools.parser(resultValue.substring(2)));
				}
				bundle.putInt("photoItem", 2);
				intent.putExtras(bundle);
				// CLEAR_TOP brings an existing PhotoList back to the top, closing the activities
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// 启动新界面
				act.startActivity(intent);
			}
		}
	}

}
