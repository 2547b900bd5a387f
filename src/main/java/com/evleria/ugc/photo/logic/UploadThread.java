/*
 * Uploads a locally stored photo and its metadata as one multipart/form-data POST, then records
 * the server-assigned id in the local database. The constructor copies position, title and
 * description and shows a cancellable spinner. run streams the text fields and then the image file
 * in 1 KB chunks, checking the cancel flag between chunks. Unless cancelled, each outcome reaches
 * the handler as what=2 with a dialog constant in obj, and the finally block dismisses the spinner
 * on every exit.
 */
package com.evleria.ugc.photo.logic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.evleria.navi.Constant;
import com.evleria.navi.R;
import com.evleria.ugc.photo.UpPhoto;
import com.evleria.ugc.photo.common.RegisterInfo;
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.sql.UgcSqlPhoto;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * <pre>
 * 上传线程
 * </pre>
 */ 
public class UploadThread extends Thread {
	// 发送handler对象
	private Handler handler;

	// Activity对象
	private Activity act;
	// Activity当前方向
	private int oldOri;

	// 数据实体
	private Photo photo;
	/**
	 * Copied from photo at construction and sent as the longitude and latitude fields
	 * respectively.
	 */
	private int x;
	private int y;
	private String title;
	private String desc;

	// 消息框
	private ProgressDialog progressDialog = null;
	/**
	 * Set false by the dialog's cancel listener; read by the upload loop between chunks and before
	 * every handler message.
	 */
	private boolean isShow = true;

	/**
	 * 构造方法
	 */
	public UploadThread(Handler handler, Activity act, Photo photo) {
		this.photo = photo;
		this.act = act;
		this.oldOri = act.getRequestedOrientation();

		x = photo.getX();
		y = photo.getY();
		this.handler = handler;
		title = photo.getTitle();
		desc = photo.getDescribe();

		progressDialog = new ProgressDialog(act);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("请稍等");
		progressDialog.setMessage("正在上传...");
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
		uploadFile();
	}

	/**
	 * 建立连接
	 */
	private void uploadFile() {
		String end = "\r\n";
		String twoHyphens = "--";
		// The server splits parts on '--' followed by this string, so it must not occur in the
		// image bytes or field values.
		String boundary = "pdageruploadx";
		FileInputStream fStream = null;
		DataOutputStream ds = null;
		InputStream is = null;
		try {
			URL url = new URL(new StringBuffer(this.act
					.getString(R.string.UGC_server)).append(
					"UGC/UpLoadPictureSV").toString());
			URLConnection con = url.openConnection();

			// 设置是否向httpUrlConnection输出，因为这个是post请求，参数要放在http正文内，因此需要设为true
			con.setDoOutput(true);
			con.setDoInput(true);
			// Post 请求不能使用缓存
			con.setUseCaches(false);
			con.setRequestProperty("Connection", "Keep-Alive");
			// 设置字符集为UTF-8
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			ds = new DataOutputStream(con.getOutputStream());

			// Two CRLFs before the first delimiter form a preamble that multipart parsers skip.
			ds.writeBytes(end + end);
			ds.writeBytes("--" + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"mdn\"" + end
					+ end);

			// An empty Constant.mdn falls back to the number from RegisterInfo.
			String requestMdn = Constant.mdn.equals("") ? RegisterInfo.getPropertiesPhone(this.act) : Constant.mdn;
			// writeBytes keeps only the low byte of each char, so mdn, imsi, the coordinates and
			// the file name go out unchanged only when they are ASCII; free text goes through
			// getBytes("UTF-8") instead.
			ds.writeBytes(requestMdn);

			ds.writeBytes(end + "--" + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"imsi\"" + end
					+ end);
			ds.writeBytes(Constant.imsi);
			ds.writeBytes(end + "--" + boundary + end);
			// 用UTF-8解决中文乱码问题
			ds.writeBytes("Content-Disposition: form-data; name=\"subject\""
					+ end + end);
			ds.write(title.getBytes("UTF-8"));
			ds.writeBytes(end + "--" + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"longitude\""
					+ end + end);
			ds.writeBytes(new Integer(x).toString());
			ds.writeBytes(end + "--" + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"latitude\""
					+ end + end);
			ds.writeBytes(new Integer(y).toString());
			ds.writeBytes(end + "--" + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"description\""
					+ end + end);
			ds.write(desc.getBytes("UTF-8"));
			ds.writeBytes(end + "--" + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"date\"" + end
					+ end);
			ds.write(photo.getPublication_date().getBytes("UTF-8"));
			ds.writeBytes(end + "--" + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"nickName\""
					+ end + end);
			ds.write(photo.getNickName().getBytes("UTF-8"));
			ds.writeBytes(end + "--" + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\""
					+ photo.getFileName() + "\"" + end + end);

			// The path is joined directly to the file name, so getPath() must already end with a
			// separator.
			fStream = new FileInputStream(photo.getPath()
					+ photo.getFileName());

			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			int available = 0;
			int count = 0;
			available = fStream.available();
			while ((length = fStream.read(buffer)) != -1) {
				// Cancellation takes effect at the next chunk boundary; the chunk just read is not
				// written.
				if (!isShow) {
					break;
				}
				count += length;
				ds.write(buffer, 0, length);
				ds.flush();
			}

			// 用户取消上传
			if (!isShow) {
				// On cancel the body is left without its closing delimiter and no reply is read or
				// reported; finally still dismisses the dialog and closes the file.
				ds.close();
				return;
			}

			// The file stream is closed here on the normal path. Cancellation and exceptions close
			// it in the finally block.
			fStream.close();
			ds.writeBytes(end);
			// This closing delimiter ('--', boundary, '--') follows the CRLF that ends the file
			// part.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

			ds.flush();

			StringBuffer b = new StringBuffer();
			is = con.getInputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				// Each byte is widened to one char, so a multibyte UTF-8 reply is not decoded; the
				// checks below only look for empty text, an 'error' prefix or a number.
				b.append((char) ch);
			}
			ds.close();
			is.close();

			if (isShow) {
				if (b == null || b.toString().equals("")
						|| b.toString().startsWith("error")) {
					
					Message message = handler.obtainMessage(2, Integer.valueOf(UpPhoto.DIALOG_UP_FAIL));
					handler.sendMessage(message);
				} else {
					// 保存ID
					UgcSqlPhoto ugcDB = new UgcSqlPhoto();
					// The photo is marked uploaded and gets the server's numeric ID, for example a
					// reply of "123\n" gives pid 123. A non-numeric reply throws and is reported
					// as obj=10.
					photo.setFlag(1);
					photo.setPid(Integer.parseInt(b.toString().trim()));
					ugcDB.updatePhotoUpload(1, photo.getId(), photo);
					Message message = handler.obtainMessage(2, Integer.valueOf(Constant.DIALOG_UP_SUCCESS));
					handler.sendMessage(message);
				}
			}

		} catch (Exception e) {
			// Any exception, such as a missing file or a null title, description, date or
			// nickname, is reported as Constant.DIALOG_NET_ERROR unless the user cancelled.
			if (isShow) {
				Message message = handler.obtainMessage(2, Integer.valueOf(Constant.DIALOG_NET_ERROR));
				handler.sendMessage(message);
			}
		} finally {
			progressDialog.dismiss();
			try {
				if (fStream != null) {
					fStream.close();
				}
			} catch (Exception e) {
			}
			try {
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e) {
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 实时显示进度条
	 * 
	 * @param pen
	 *            数值
	 */
	private void handlerPercent(int pen) {
		// Posts what=3 with pen as an Integer, separate from the what=2 result codes used above.
		Message message = handler.obtainMessage(3, Integer.valueOf(pen));
		handler.sendMessage(message);

	}
}
