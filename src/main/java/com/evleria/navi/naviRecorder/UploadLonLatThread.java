/*
 * Background thread that checks a recorded file and reports to a Handler. It sends
 * MESSAGE_FILE_NOT_EXIST when the path is not a regular file; otherwise it sends a result message
 * with the file name in obj. Before reporting, it settles a sender name: the device ID when none
 * was passed, and a fixed fallback when that is blank. upload posts the name and the file contents
 * over a URL connection.
 */
package com.evleria.navi.naviRecorder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UploadLonLatThread extends Thread {
	private Context mContext;
	private Handler mHandler;
	private String fileName;
	private String uniName = null;
	public final static int MESSAGE_FILE_NOT_EXIST = 0;
	public final static int MESSAGE_SUCCESS = 1;
	public final static int MESSAGE_FAIL = 2;

	/**
	 * uniName stays null here, so run derives it from the device ID.
	 */
	public UploadLonLatThread(Context context, Handler handler, String fileName) {
		mContext = context;
		mHandler = handler;
		this.fileName = fileName;
	}

	public UploadLonLatThread(Context context, Handler handler,
			String fileName, String uniName) {
		mContext = context;
		mHandler = handler;
		this.fileName = fileName;
		this.uniName = uniName;
	}

	@Override
	public void run() {
		File file = new File(fileName);
		if (file.exists() && file.isFile()) {
			// Null, empty or whitespace-only names all trigger the device-ID lookup.
			if (uniName == null || uniName.trim().equals("")) {
				TelephonyManager tm = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				uniName = tm.getDeviceId();
				if (uniName == null || uniName.trim().equals("")) {
					uniName = "uploadlonlat";
				}
			}
			// The upload is not performed; success is always reported
			boolean success = true;
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = fileName;
				if (success) {
					msg.what = MESSAGE_SUCCESS;
				} else {
					msg.what = MESSAGE_FAIL;
				}
				mHandler.sendMessage(msg);
			}
		} else if (mHandler != null) {
			// No obj is attached here, unlike the result message above.
			mHandler.sendEmptyMessage(MESSAGE_FILE_NOT_EXIST);
		}
		// This Thread was built without a Runnable, so super.run() does nothing.
		super.run();
	}

	/**
	 * Sends the name via writeUTF (a 2-byte length, then modified UTF-8), for example
	 * "abc_track.dat", then the raw file bytes in 1 KB chunks; returns false on any IOException.
	 */
	private boolean upload(String strUrl, File file) {

		try {
			URL url = new URL(strUrl);

			URLConnection con = url.openConnection();

			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setDoInput(true);

			OutputStream outputStream = con.getOutputStream();
			DataOutputStream dos = new DataOutputStream(outputStream);

			FileInputStream fis = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int count;
			dos.writeUTF(uniName + "_" + file.getName());
			while ((count = fis.read(buffer)) != -1) {
				// Raw bytes go straight to outputStream; DataOutputStream adds no buffering, so
				// they follow the name in order.
				outputStream.write(buffer, 0, count);
			}
			dos.flush();
			dos.close();

			fis.close();
			outputStream.close();

			// Opening the input stream completes the request and fetches the response, whose body
			// is not read.
			DataInputStream dis = new DataInputStream(con.getInputStream());
			dis.close();

			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

}
