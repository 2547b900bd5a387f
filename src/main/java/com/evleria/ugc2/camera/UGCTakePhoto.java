/*
 * Saves a camera capture as a full-size JPEG plus a 100×100 thumbnail under the albums folder of
 * the data path, and records it in the photo database with coordinates. The steps run in order:
 * decode the bytes, write the photo, write the thumbnail, add the database row, recycle the
 * thumbnail, trigger a media scan, then play a toast. Whatever the outcome, the handler gets
 * MSG_SET_TAKEPHOTO_ENABLED so the shutter button is usable again.
 */
package com.evleria.ugc2.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.tts.SoundPlayerControler;
import com.evleria.ugc2.UGCTakePhotoActivity;
import com.evleria.ugc2.data.UGCAlertDialogFactory;
import com.evleria.ugc2.data.UGCPhotoItem;
import com.evleria.ugc2.logic.UGCBitmapTool;
import com.evleria.ugc2.logic.UGCDestoryBitmap;
import com.evleria.ugc2.logic.UGCSqlPhoto;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UGCTakePhoto {
	private Context ctx;
	private Handler handler;
	private UGCSqlPhoto ugcDB = new UGCSqlPhoto();
	/**
	 * One formatter serves both file names and the stored take date, so both use the pattern
	 * year_month_day_hourminutesecond.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy_MM_dd_HHmmss");

	/**
	 * 构造函数
	 * 
	 * @param ctx
	 *            文境
	 * @param handler
	 *            handler
	 */
	public UGCTakePhoto(Context ctx, Handler handler) {
		this.ctx = ctx;
		this.handler = handler;
	}

	/**
	 * Path of a fixed snapshot file; delFile() with no argument deletes it.
	 */
	private String getDefaultCameraName() {
		return MainInfo.GetInstance().GetDataPath() + "albums/camera_snap.jpg";
	}

	/**
	 * 保存快照
	 * */
	public void savePhoto(byte[] _data, Bitmap bm) {
		File myCaptureFile = null;
		BufferedOutputStream bos = null;
		BufferedOutputStream bosm = null;
		try {
			/* 获取Bitmap图片 */
			Bitmap bitmap = BitmapFactory.decodeByteArray(_data, 0, _data.length);
			/*获取缓存文件*/
			myCaptureFile = new File(getDefaultCameraName());
			/*以当前时间为文件名*/
			String fileName = getFileName();
			/*生成文件*/
			myCaptureFile = new File(getPath() + fileName);
			/*如果文件不存在则创建*/
			if (!myCaptureFile.exists()) {
				// An existing file with the same name is reused, and FileOutputStream then
				// overwrites it. Two captures within the same second share a name.
				myCaptureFile.createNewFile();
			}
			/*将图片以JPEG格式写入文件*/
			bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			// Quality 100 keeps the full-size JPEG at maximum quality; the thumbnail below uses
			// the same setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			
			/*生成缩略图*/
			bosm = new BufferedOutputStream(
					new FileOutputStream(
							new File(UGCBitmapTool.setMatrixFileName(getPath()
									+ fileName))));
			// The thumbnail's name comes from UGCBitmapTool.setMatrixFileName applied to the full
			// photo path.
			Bitmap mbitmap = new UGCBitmapTool().matrixImage(bitmap, 100, 100);
			mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, bosm);
			bosm.flush();
			bosm.close();

			/*保存进数据库*/
			saveDB(fileName);

			/* 释放缩略图 */
			UGCDestoryBitmap.destory(mbitmap);
			/*通知相册*/
			ctx.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.fromFile(myCaptureFile)));
			// Reached only after both files are written and saveDB has shown its own result toast.
			SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(), 1,
					ctx.getText(R.string.toast_camera_ready).toString(), -1L, false);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(), 1,
					ctx.getText(R.string.toast_camera_oom).toString(), -1L, false);
		} catch (Exception e) {
			// Any other failure deletes the partly written photo and shows a storage-full dialog.
			// A thumbnail already written is left in place.
			e.printStackTrace();
			if(myCaptureFile != null)
				myCaptureFile.delete();
			UGCAlertDialogFactory.createAlertDialoy(ctx, "", "T卡空间不足，请删除部分内容后再拍照。");
		} finally {
			/*释放拍照按钮*/
			Message msg = handler.obtainMessage(TakePhotoConstant.MSG_SET_TAKEPHOTO_ENABLED);
			// Sent in finally so the shutter is released even after out-of-memory or write errors.
			// The second close calls tolerate streams that were already closed.
			handler.sendMessage(msg);
			try {
				if (bos != null) bos.close();
			} catch (Exception e) {
			}
			try {
				if (bosm != null) bosm.close();
			} catch (Exception e) {
			}
		}
	}

	public void delFile() {
		delFile(getDefaultCameraName());
	}

	public void delFile(String strFileName) {
		try {
			File myFile = new File(strFileName);
			if (myFile.exists()) {
				myFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the file name from the current time, for example a capture at 09:05:07 ends in
	 * "_090507.jpg".
	 */
	public static String getFileName() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(sdf.format(new Date()));
		sbf.append(".jpg");
		return sbf.toString();
	}

	public String getPath() {
		return MainInfo.GetInstance().GetDataPath() + "albums/";
	}

	/**
	 * Builds the database record: title and local name are the file name, flag is 0, and the
	 * coordinates come from the camera's last GPS fix.
	 */
	public UGCPhotoItem createPhoto(String fileName) {
		UGCPhotoItem p = new UGCPhotoItem();
		p.setLocalFileName(fileName);
		p.setTakeDate(UGCTakePhoto.sdf.format(new Date()));
		p.setImgTitle(fileName);
		p.setLocalPath(getPath());
		p.setFlag(0);
		p.setX(UGCTakePhotoActivity.lon);
		p.setY(UGCTakePhotoActivity.lat);
		// If either coordinate is 0, the user's current position is used. When none is stored, a
		// fixed coordinate pair is used instead.
		if( p.getX() == 0 || p.getY() == 0 )
		{
			MapCoordinate m = MainInfo.GetInstance().GetUserDataManager().GetCurPos();
			if( m!= null )
			{
				p.setX(m.x);
				p.setY(m.y);
			}
			else
			{
				p.setX(419031529);
				p.setY(143659566);
			}
		}
		return p;
	}

	private void saveDB(String fileName) {
		// A positive return from addPhoto counts as success; zero or less produces the failure
		// toast.
		if (ugcDB.addPhoto(createPhoto(fileName)) > 0) {
			SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(),
					1, "保存成功  ... ", -1L, false);
		} else {
			SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(),
					1, "保存失败  ... ", -1L, false);
		}
	}
}
