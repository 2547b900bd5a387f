/*
 * Fetches a photo-info listing from a URL on a worker thread while a spinner dialog is shown, then
 * routes the result. run retries getInput2 once if the first attempt gives null. getInput2 also
 * stores the parsed list in photoList as a side effect. show then posts to the caller's handler or
 * opens PhotoList with that list, depending on the reply and photoItem. Cancelling the dialog
 * clears isShow, and show then does nothing.
 */
package com.evleria.ugc.photo.logic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.ugc.photo.PhotoList;
import com.evleria.ugc.photo.common.NetTools;
import com.evleria.ugc.photo.obj.Photo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class CatchPhotoInfoThread extends Thread {
	/**
	 * 等待对话框
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * 显示
	 */
	public boolean isShow = true;

	/**
	 * 消息机制
	 */
	private Handler handler = null;
	/**
	 * 3 sends results to the handler; any other value opens PhotoList and is passed along in the
	 * bundle.
	 */
	private int photoItem;
	private String strUrl;
	private Activity act;
	private int oldOri;
	// 照片信息列表
	private ArrayList<Photo> photoList = null;

	/**
	 * The dialog is shown during construction, so the object must be created on act's UI thread
	 * before start() is called.
	 */
	public CatchPhotoInfoThread(Handler handler, Activity act, String strUrl,
			int photoItem, ProgressDialog progress) {
		this.handler = handler;
		this.act = act;
		this.oldOri = act.getRequestedOrientation();
		this.strUrl = strUrl;
		this.photoItem = photoItem;
		progressDialog = new ProgressDialog(act);
		progressDialog.setTitle("请稍等");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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
		// One retry: a second null leaves resultValue null, which show reports as an error.
		String resultValue = getInput2(strUrl);
		if (resultValue == null) {
			resultValue = getInput2(strUrl);
		}

		// Dismissed even when the user cancelled; show dismisses it again only when isShow is
		// still true.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		show(resultValue);
	}

	/**
	 * 接受http连接回调信息
	 * 
	 * @param strUrl
	 *            连接URL
	 * @return 服务器返回的内容，失败时为null
	 */
	private String getInput2(String strUrl) {
		String str = null;
		InputStream is = null;
		try {
			// 建立连接对象
			URL url = new URL(strUrl);
			URLConnection conn = url.openConnection();

			is = conn.getInputStream();
			if (conn.getContentLength() <= 0) {
				is.available();
			}

			// 输入流
			int nSize = 1024;
			BufferedInputStream buffer = new BufferedInputStream(is, nSize);
			int nCount = 0;
			byte[] data = new byte[nSize];
			int nRes = buffer.read(data, 0, nSize);
			// The buffer grows by 256 bytes whenever it fills. Example: a first read of 1024 bytes
			// makes nCount 1024, so data becomes a 1280-byte copy and the next read asks for up to
			// 256 bytes.
			while (nRes != -1) {
				nCount += nRes;
				if (nCount >= nSize) {
					nSize += 256;
					byte[] dataT = new byte[nSize];
					ByteBuffer buf = ByteBuffer.wrap(dataT);
					buf.put(data, 0, nCount);
					data = dataT;
				}
				nRes = buffer.read(data, nCount, nSize - nCount);
			}

			str = new String(data, 0, nSize, "UTF-8");

			// 去掉缓冲区末尾的空字节
			str = str.trim();

			// Parsed before show checks the reply for error codes; photoList is only used when
			// show opens PhotoList.
			photoList = NetTools.parser(str);
			// 关闭流
			is.close();
			buffer.close();
		} catch (Exception e) {
			// A bad URL, an I/O error or a parse error all give null, which makes run retry.
			e.printStackTrace();
			str = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return str;
	}

	/**
	 * 根据返回结果通知Handler或跳转到照片列表
	 */
	public void show(String _strUrl) {

		// Skipped entirely once the dialog was cancelled.
		if (isShow && true) {
			// 关闭等待对话框
			progressDialog.dismiss();
			// 检测错误代码
			if ((_strUrl == null) || (_strUrl.trim().equals(""))
					|| (_strUrl.startsWith("error")) && !_strUrl.equals("error=3")) {// 错误
				// && binds tighter than ||, so this branch takes null, blank, or an error reply
				// other than error=3. Example: "error=5" posts what 2 with 6, while "error=3" goes
				// to the else branch.
				Message message = handler.obtainMessage(2, 6);
				handler.sendMessage(message);
			} else {

				// error=3 becomes an empty result. For photoItem 3 it posts what 2 with an empty
				// string; other items continue and open PhotoList with whatever photoList holds.
				if (_strUrl.equals("error=3")) {
					_strUrl = "";
					if (this.photoItem == 3) {
						Message message = handler.obtainMessage(2, _strUrl);
						handler.sendMessage(message);
						return;
					}
				}

				if (this.photoItem == 3) {

					// For photoItem 3 the handler gets what 1 with the raw reply string.
					Message message = handler.obtainMessage(1, _strUrl);
					handler.sendMessage(message);

				} else {

					// PhotoList receives photoItem and the list parsed in getInput2 through the
					// bundle.
					Intent intent = new Intent();
					intent.setClass(this.act, PhotoList.class);
					Bundle bundle = new Bundle();
					bundle.putInt("photoItem", this.photoItem);
					bundle.putSerializable("photoList", this.photoList);
					intent.putExtras(bundle);
					act.startActivity(intent);

				}
			}
		}
	}
}
