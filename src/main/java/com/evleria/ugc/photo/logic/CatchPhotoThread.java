/*
 * Downloads an image on a worker thread and hands the decoded Bitmap to a Handler. The constructor
 * shows a spinner; cancelling it clears isShow and immediately posts what 3 with 1000. run makes
 * up to two getPicture attempts and dismisses the dialog. If not cancelled, it then posts what 1
 * with the bitmap and sets ShowPicture.isLoaded. getPicture reads the body through getData into an
 * exact-length array and decodes it with BitmapTool.
 */
package com.evleria.ugc.photo.logic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.ugc.photo.ShowPicture;
import com.evleria.ugc.photo.common.BitmapTool;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CatchPhotoThread extends Thread {

	/**
	 * 显示
	 */
	private boolean isShow = true;
	private Context ctx;
	private Handler handler;
	private String uriPic;

	/**
	 * 等待对话框
	 */
	ProgressDialog progressDialog;

	public CatchPhotoThread(Context ctx, Handler handler, String uriPic) {
		this.ctx = ctx;
		this.handler = handler;
		this.uriPic = uriPic;
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("请稍等");
		progressDialog.setMessage("正在连接网络...");

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				isShow = false;
				// Posted from the cancel callback, so the handler learns of the cancel right away,
				// while the worker may still be reading.
				Message message = CatchPhotoThread.this.handler.obtainMessage(
						3, 1000);
				CatchPhotoThread.this.handler.sendMessage(message);
			}
		});
		progressDialog.show();

	}

	public void run() {
		Bitmap bitmap = getPicture(uriPic);
		// One retry; a cancel during the first attempt also gives null, so a second download is
		// attempted.
		if (bitmap == null) {
			bitmap = getPicture(uriPic);
		}
		progressDialog.dismiss();
		if (isShow) {
			// The bitmap can still be null after both attempts; the handler gets what 1 either
			// way, and isLoaded is set to true.
			Message message = handler.obtainMessage(1, bitmap);
			handler.sendMessage(message);
			ShowPicture.isLoaded = true;
		}
	}

	/**
	 * 获取网络图片
	 * 
	 * @param uriPic
	 *            photo的url地址
	 * @return Bitmap对象
	 */

	public Bitmap getPicture(String uriPic) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			// 实例化URL类，并用uriPic初始化
			URL imageUrl = new URL(uriPic);
			// openConnection()返回URLConnection类的对象
			URLConnection conn = imageUrl.openConnection();
			is = conn.getInputStream();
			BufferedInputStream buffer = new BufferedInputStream(is);
			int total = 0;
			total = conn.getContentLength();
			if (total <= 0) {
				total = is.available();
			}

			byte[] data = getData(buffer, total);
			// isShow is read here after the full read, so a download cancelled midway returns null
			// without decoding; data is null when the read failed.
			if (isShow == false || data == null) {
				return null;
			}

			BitmapTool bitTool = new BitmapTool();
			bitmap = bitTool.create(data);

			data = null;
			buffer.close();

			buffer.close();
			// The dialog closes here on success; run() closes it after the attempts otherwise.
			progressDialog.dismiss();

			data = null;
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Reads the stream into a buffer that grows by 8192 bytes whenever it fills, then copies
	 * exactly nCount bytes out.
	 */
	private byte[] getData(BufferedInputStream buffer, int total) {

		/**
		 * 读取图片数据
		 */
		int nSize = 1024;
		int nCount = 0;
		byte[] data = new byte[nSize];

		try {
			int nRes = buffer.read(data, 0, nSize);
			// Example: a first read of 1024 bytes fills the buffer, so it grows to 9216 and the
			// next read asks for up to 8192. An empty body ends at once and yields a zero-length
			// array, not null.
			while (nRes != -1) {
				nCount += nRes;
				if (nCount >= nSize) {
					nSize += 8192;

					byte[] dataT = new byte[nSize];
					ByteBuffer bb = ByteBuffer.wrap(dataT);
					bb.put(data, 0, nCount);
					data = dataT;
				}
				nRes = buffer.read(data, nCount, nSize - nCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A read error returns null, so getPicture returns null and run may retry.
			return null;
		}

		byte[] dataT = new byte[nCount];
		ByteBuffer bb = ByteBuffer.wrap(dataT);
		bb.put(data, 0, nCount);
		data = dataT;
		return data;

	}
}
