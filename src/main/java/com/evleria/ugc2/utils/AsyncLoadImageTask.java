/*
 * Loads one image from a URL on a worker thread and shows it in a given ImageView. getBitmapByUrl
 * fetches the image and may shrink it. onProgressUpdate then sets it, or the
 * UGCMainActivity.mImgNull placeholder when it is null, and, if a Handler was given, posts message
 * 4 carrying the bitmap.
 */
package com.evleria.ugc2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.evleria.ugc2.UGCMainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AsyncLoadImageTask extends AsyncTask<Object, Object, Void>{
	
	private boolean m_isNeedResize;
	
	private Context m_Context;
	
	private Handler handler;
	
	/**
	 * The Handler is optional; with the two-argument constructor it stays null and no message is
	 * posted.
	 */
	public AsyncLoadImageTask(Context mContext, boolean b,Handler h) {
		super();
		m_Context = mContext;
		m_isNeedResize = b;
		handler = h;
	}
	
	public AsyncLoadImageTask(Context mContext, boolean b) {
		super();
		m_Context = mContext;
		m_isNeedResize = b;
	}

	@Override
	protected Void doInBackground(Object... params) {
		try{
			// params must be the ImageView followed by the URL String.
			ImageView imgView = (ImageView) params[0];
			String url = (String) params[1];
			Bitmap img = getBitmapByUrl(url);
			publishProgress(imgView, img);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Object... progress){
		ImageView imgView = (ImageView) progress[0];
		Bitmap img = (Bitmap) progress[1];
		if (img != null){
			imgView.setImageBitmap(img);
		}else{
			imgView.setImageBitmap(UGCMainActivity.mImgNull);
		}
		if(handler!=null){
			// 通知图片加载完成
			handler.sendMessage(handler.obtainMessage(4,img));
		}
	}
	
	@Override
	protected void onCancelled(){
		super.onCancelled();
	}
	
	public Bitmap getBitmapByUrl(String urlString) throws MalformedURLException, IOException {
		Bitmap bitmap = null;
		URL imgUrl = new URL(urlString);
		URLConnection connt = imgUrl.openConnection();
		connt.setConnectTimeout(25000);
		connt.setReadTimeout(90000);
		InputStream in = null;
		try {
			in = connt.getInputStream();
			if(in == null){
				return null;
			}
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (OutOfMemoryError e) {
			return bitmap;
		} catch (Exception e) {
			return bitmap;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		if (m_isNeedResize && bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix m = new Matrix();
			
			
			DisplayMetrics dm = m_Context.getResources().getDisplayMetrics();
			int nWidth = dm.widthPixels;
			if(dm.widthPixels < dm.heightPixels){
				nWidth = dm.widthPixels;
			}else{
				nWidth = dm.heightPixels;
			}
			
			// Both sides scale to the same target, so the result is square: on a 720x1280 screen
			// the target is (720-75)/4 = 161.25, and a 400x300 image gets sx 0.403 and sy 0.5375.
			float sx =((nWidth-75) / 4.0f)/width;
			float sy =((nWidth-75) / 4.0f)/height;
			m.postScale(sx, sy);
			Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
			// Frees the full-size decoded pixels once the scaled copy exists.
			if (!bitmap.isRecycled())
				bitmap.recycle();
			bitmap = bitmap2;
		}
		return bitmap;
	}
}
