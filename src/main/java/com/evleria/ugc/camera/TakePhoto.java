/*
 * Turns the JPEG bytes delivered by the camera into a full-size JPEG file and a thumbnail in the
 * albums directory under the app data path. It then records the photo in the UGC photo table and
 * asks the media scanner to index the file. savePhoto runs the whole chain: getFileName names the
 * file from the current time, createPhoto fills the database row, and saveDB inserts it. Whatever
 * the outcome, savePhoto posts MSG_SET_TAKEPHOTO_ENABLED to the handler given at construction.
 */
package com.evleria.ugc.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.ugc.photo.AlertDialogFactory;
import com.evleria.ugc.photo.common.BitmapTool;
import com.evleria.ugc.photo.common.DestoryBitmap;
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.sql.UgcSqlPhoto;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakePhoto {
	private Context ctx = null;
	/**
	 * SimpleDateFormat is not thread-safe and this instance is shared by every TakePhoto.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy_MM_dd_HHmmss");
	private UgcSqlPhoto ugcDB = new UgcSqlPhoto();
	private Handler handler;

	/**
	 * ctx is used for toasts, the media-scanner broadcast and the error dialog; handler receives
	 * the shutter re-enable message from savePhoto's finally block.
	 */
	public TakePhoto(Context ctx, Handler handler) {
		this.ctx = ctx;
		this.handler = handler;
	}

	/**
	 * 获得默认的照片名称
	 * 
	 * @return
	 */
	private String getDefaultCameraName() {
		// Fixed path used only by the no-argument delFile, which the activity calls when its
		// surface is destroyed.
		return MainInfo.GetInstance().GetDataPath() + "albums/camera_snap.jpg";
	}

	/**
	 * 保存照片
	 * 
	 * @param _bytes
	 * @param bm
	 */
	public void savePhoto(byte[] _bytes, Bitmap bm) {
		File myCaptureFile = null;
		BufferedOutputStream bos = null;
		BufferedOutputStream bos2 = null;
		try {
			// The camera bytes are decoded and re-encoded at quality 100 rather than written as
			// they are; if they cannot be decoded, bitmap is null, the compress call throws, and
			// control lands in the generic catch.
			Bitmap bitmap = BitmapFactory.decodeByteArray(_bytes, 0,
					_bytes.length);
			myCaptureFile = new File(getDefaultCameraName());
			/** 保存文件 **/
			String fileName = getFileName();
			// The file is getPath() plus a name of the form yyyy_MM_dd_HHmmss.jpg.
			myCaptureFile = new File(getPath() + fileName);
			if (!myCaptureFile.exists()) {
				myCaptureFile.createNewFile();
			}
			bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();

			/** 保存缩略图 **/
			bos2 = new BufferedOutputStream(
					new FileOutputStream(new File(BitmapTool
							.setMatrixFileName(getPath() + fileName))));
			BitmapTool bmpTool = new BitmapTool();
			Bitmap bitmap2 = bmpTool.matrixImage(bitmap, 100, 100);
			bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, bos2);
			bos2.flush();
			bos2.close();
			/** 保存数据库信息 **/
			saveDB(fileName);
			DestoryBitmap.destory(bitmap2);
			ctx.sendBroadcast(new Intent(
					"android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri
							.fromFile(myCaptureFile)));
			Toast.makeText(ctx, R.string.toast_camera_ready, 500).show();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Toast.makeText(ctx, R.string.toast_camera_oom, 500).show();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception removes the photo file and reports a storage problem in a dialog,
			// whatever the actual cause.
			if (myCaptureFile != null) {
				myCaptureFile.delete();
			}
			AlertDialogFactory.createAlertDialoy(ctx, "",
					"T卡空间不足，请删除部分内容后再拍照。");
		} finally {
			// The shutter button is re-enabled whether or not the photo was saved.
			Message msg = handler
					.obtainMessage(TakePhotoConstant.MSG_SET_TAKEPHOTO_ENABLED);
			handler.sendMessage(msg);
			// On success the streams were already closed above; these calls matter when an
			// exception skipped those closes.
			closeQuietly(bos);
			closeQuietly(bos2);
		}
	}

	/**
	 * Null-safe and swallows IOException, so the finally block cannot throw.
	 */
	private static void closeQuietly(OutputStream os) {
		if (os == null) {
			return;
		}
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除默认照片文件
	 */
	public void delFile() {
		delFile(getDefaultCameraName());
	}

	/**
	 * 删除指定文件
	 * 
	 * @param strFileName
	 */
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
	 * 获得保存照片的名称
	 * 
	 * @return
	 */
	public static String getFileName() {
		// The name has one-second resolution, so two saves within the same second get the same
		// name and the second write replaces the first file.
		StringBuffer sbf = new StringBuffer();
		sbf.append(sdf.format(new Date()));
		sbf.append(".jpg");
		return sbf.toString();
	}

	/**
	 * 获得保存照片的路径
	 * 
	 * @return
	 */
	public String getPath() {
		return MainInfo.GetInstance().GetDataPath() + "albums/";
	}

	/**
	 * 创建照片信息
	 * 
	 * @param fileName
	 */
	public Photo createPhoto(String fileName) {
		// Coordinates come from the activity's static lon and lat; if either is 0, the current
		// position from the user data manager is used, and if that is null, a fixed pair. Example:
		// lon 0 and lat nonzero still takes the fallback.
		Photo p = new Photo();
		p.setFileNme(fileName);
		p.setTake_date(sdf.format(new Date()));
		p.setTitle(fileName);
		p.setPath(this.getPath());
		p.setFlag(0);
		p.setX(TakePhotoActivity.lon);
		p.setY(TakePhotoActivity.lat);
		if (p.getX() == 0 || p.getY() == 0) {
			MapCoordinate m = MainInfo.GetInstance().GetUserDataManager()
					.GetCurPos();
			if (m == null) {
				p.setX(419031529);
				p.setY(143659566);
			} else {
				p.setX(m.x);
				p.setY(m.y);
			}
		}
		return p;
	}

	/**
	 * 保存文件到数据库
	 * 
	 * @param fileName
	 *            照片文件名
	 */
	private void saveDB(String fileName) {
		Photo photo = createPhoto(fileName);
		// addPhoto returning more than 0 is treated as success; either way only a toast reports
		// the result.
		if (ugcDB.addPhoto(photo) > 0) {
			Toast.makeText(ctx, "保存成功  ... ", 500).show();
		} else {
			Toast.makeText(ctx, "保存失败  ... ", 500).show();
		}
	}

}
