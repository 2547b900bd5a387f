/*
 * Renames an uploaded photo on the server. The constructor shows a cancellable spinner, run sends
 * the request with the phone number, photo id and URL-encoded new name, and show either reopens
 * the photo list from the reply or reports failure through the handler. Cancelling the dialog
 * clears isShow, after which show does nothing with the result. Construct it where the activity's
 * dialogs can be shown, then call start.
 */
package com.evleria.ugc.photo.logic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evleria.navi.R;
import com.evleria.ugc.photo.PhotoList;
import com.evleria.ugc.photo.common.NetTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <pre>
 * 修改照片信息线程
 * </pre>
 */
public class UpdPhotoInfoThread extends Thread {

	// 发送handler对象
	private Handler handler;
	// Activity对象
	private Activity act;
	// Activity当前方向
	private int oldOri;
	private String newName;// 新照片的名称
	private int photoId;
	// 消息框
	private ProgressDialog progressDialog = null;
	/**
	 * This public flag is cleared by the dialog's cancel listener; show reads it after the network
	 * call returns.
	 */
	public boolean isShow = true;
	private String mdn;

	/**
	 * 构造方法
	 */
	public UpdPhotoInfoThread(Handler handler, Activity act, String newName,
			int photoId, String mdn) {
		this.act = act;
		this.oldOri = act.getRequestedOrientation();
		this.newName = newName;
		this.photoId = photoId;
		this.mdn = mdn;

		this.handler = handler;
		progressDialog = new ProgressDialog(act);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("请稍等");
		progressDialog.setMessage("正在连接网络...");
		progressDialog
				.setOnCancelListener(new ProgressDialog.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						isShow = false;
					}
				});
		progressDialog.show();
	}

	/**
	 * 发送线程
	 * 
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		StringBuffer sbf = new StringBuffer();
		String resultValue = "";

		sbf.append(act.getString(R.string.UGC_server));
		sbf.append("UGC/PictureOperatedSV?ID=01");
		sbf.append("&mdn=" + mdn);
		sbf.append("&pid=" + photoId);
		sbf.append( "&subject=");
		try {
			// If UTF-8 were rejected, the subject would stay empty and the request would still go
			// out.
			sbf.append(URLEncoder.encode(newName, "utf8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		resultValue = NetTools.getInput2(sbf.toString());

		show(resultValue);

	}

	/**
	 * 结果显示
	 * 
	 * @param resultValue
	 *            返回的数据串
	 */
	public void show(String resultValue) {
		if (isShow) {
			progressDialog.dismiss();

			// A reply beginning with '0' means success; substring(2) skips that digit and the one
			// character after it, and the rest is parsed into the list handed to PhotoList.
			if (resultValue != null && resultValue.startsWith("0")) {
				act.finish();
				Intent intent = new Intent();
				intent.setClass(this.act, PhotoList.class);
				Bundle bundle = new Bundle();
				// 解析放进list
				bundle.putSerializable("photoList", NetTools.parser(resultValue
						.substring(2)));
				bundle.putInt("photoItem", 2);
				intent.putExtras(bundle);
				act.startActivity(intent);
			} else {
				// Any other reply, including null, sends what=2 with obj 8.
				Message message = handler.obtainMessage(2, Integer.valueOf(8));
				handler.sendMessage(message);
			}
		}
	}

}
