/*
 * Downloads one bitmap from a URL on its own thread and posts it to a handler as message 514,
 * optionally shrinking it to a small square. setUrl must be called before start. Stop only sets a
 * flag checked before the download and before the message is sent, so it does not interrupt a
 * download already running. The message object is null when anything fails.
 */
package com.evleria.ugc2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.evleria.ugc2.UGCMainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class LoadImageThread extends Thread {

	private Context m_Context = null;
	private Handler mHandler;
	private String strUrl;
	// 是否需要重置图片大小
	private boolean m_isNeedResize;
	private volatile boolean bIsStop = false;

	public LoadImageThread(Context context, boolean isNeedResize, Handler handler) {
		m_Context = context;
		m_isNeedResize = isNeedResize;
		mHandler = handler;
	}

	public void setUrl(String strUrl) {
		this.strUrl = strUrl;
	}

	@Override
	public void run() {
		if (bIsStop)
			return;

		Bitmap bitmap = getBitmapByUrl(strUrl);
		if (mHandler != null && !bIsStop) {
			mHandler.sendMessage(mHandler.obtainMessage(UGCMainActivity.MSG_LOAD_IMG_SUCCESS, bitmap));
		}
	}

	public void Stop() {
		bIsStop = true;
	}

	/**
	 * Connect timeout is 25 s and read timeout is 90 s; out-of-memory or any other error while
	 * decoding returns null instead of propagating.
	 */
	private Bitmap getBitmapByUrl(String url) {
		Bitmap img = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(25000);
			conn.setReadTimeout(90000);

			InputStream is = null;
			try {
				is = conn.getInputStream();
				if (is == null) {
					return img;
				}
				img = BitmapFactory.decodeStream(is);
				is.close();
			} catch (OutOfMemoryError err) {
				return img;
			} catch (Exception err) {
				return img;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
			// 重置图片大小
			if (m_isNeedResize && img != null) {
				int width = img.getWidth();
				int height = img.getHeight();
				Matrix matrix = new Matrix();
				DisplayMetrics dms = m_Context.getResources().getDisplayMetrics();
				int nWidth;
				// The target side is (shorter screen side − 75) / 4, used for both axes, so the
				// result is square whatever the source shape. For example, a 480×800 screen gives
				// 101.25; a 200×100 image gets scales 0.506 and 1.0125, ending near 101×101.
				if (dms.widthPixels < dms.heightPixels) {
					nWidth = dms.widthPixels;
				} else {
					nWidth = dms.heightPixels;
				}

				float scaleW = (nWidth - 75) / 4f / width;
				float scaleH = (nWidth - 75) / 4f / height;
				matrix.postScale(scaleW, scaleH);

				Bitmap result = Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);
				// The source is recycled once the scaled copy is made, and only the scaled bitmap
				// is returned.
				if (!img.isRecycled()) {
					img.recycle();
				}
				return result;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img;
	}
}
