/*
 * Downloads the image of one UGCShareItem on a worker thread, stores it on the item and refreshes
 * the list adapter. doInBackground takes the item and a UGCShareListAdapter2 and fetches from the
 * item's own URL through getBitmapByUrl. onProgressUpdate sets that bitmap, or the
 * UGCMainActivity.mImgNull placeholder when it is null, then calls notifyDataSetChanged so the
 * rows redraw.
 */
package com.evleria.ugc2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.evleria.ugc2.UGCMainActivity;
import com.evleria.ugc2.adapter.UGCShareListAdapter2;
import com.evleria.ugc2.data.UGCShareItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GetShareImageAsyncTask extends AsyncTask<Object, Object, Void>{
		
	private boolean m_isNeedResize;
	
	private Context m_Context;
	
	public GetShareImageAsyncTask(Context mContext, boolean b) {
		super();
		m_Context = mContext;
		m_isNeedResize = b;
	}
	
	@Override
	protected Void doInBackground(Object... params) {
		try{
			// params must be the UGCShareItem followed by the adapter.
			UGCShareItem mShareItem = (UGCShareItem) params[0];
			UGCShareListAdapter2 ugcAdapter =(UGCShareListAdapter2) params[1];
			String url = mShareItem.getImgURL();
			Bitmap img = getBitmapByUrl(url);
			publishProgress(mShareItem,img,ugcAdapter);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Object... progress){
		UGCShareItem mShareItem = (UGCShareItem) progress[0];
		Bitmap img = (Bitmap) progress[1];
		UGCShareListAdapter2 ugcAdapter =(UGCShareListAdapter2) progress[2];
		if (img != null){
			mShareItem.setShareBitmap(img);
		}else
		{
			mShareItem.setShareBitmap(UGCMainActivity.mImgNull);
		}
			
		ugcAdapter.notifyDataSetChanged();
		
	}
	
	@Override
	protected void onCancelled(){
		super.onCancelled();
	}
	
	/**
	 * 根据URL地址生成位图
	 * 
	 * @param urlString
	 *            指定的URL地址
	 * @return 返回生成的位图对象
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public Bitmap getBitmapByUrl(String urlString)
			throws MalformedURLException, IOException {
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
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			return null;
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
			
			// Both sides scale to (shorter screen side - 75) / 4, so on a 480x800 screen any image
			// ends about 101x101 pixels.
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
