/*
 * Background thread that sends one search log record to the server named by a string resource. It
 * writes the city code, the search key, the phone identifier from MainInfo and the result count,
 * in that order. The response stream is opened and closed unread, and any failure is printed and
 * ignored.
 */
package com.evleria.navi;

import android.content.Context;
import android.os.Handler;

import com.evleria.navi.tools.ToolSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class POISearchLogThread extends Thread {
	private int citycode = 0;
	private String strKey = "";
	private int resSize = 0;
	private Handler handler = null;
	private Context context = null;
	private boolean m_bFinished = false;

	public POISearchLogThread(Handler handler, Context context, String strKey, int citycode, int resSize) {
		this.handler = handler;
		this.context = context;
		this.strKey = strKey;
		this.citycode = citycode;
		this.resSize = resSize;
	}

	public void Stop() {
		OnStop();
	}

	public void OnStop() {
		handler = null;
		context = null;
	}

	private void Clear() {
	}

	public void run() {
		// The do/while(false) runs the body exactly once.
		do {
			try {
				URL url = new URL(context.getString(R.string.poi_log_server));
				MainInfo.GetInstance().LogAdd("URL04" + url.toString());
				URLConnection con = url.openConnection();
				try {
				con.setUseCaches(false);
				con.setDoOutput(true);
				con.setDoInput(true);

				DataOutputStream out = new DataOutputStream(
						con.getOutputStream());
				try {
				ToolSet.writeInt(out, citycode);// 城市代码
				ToolSet.marshalUNIString(out, strKey);// 搜索词
				ToolSet.marshalUNIString(out, MainInfo.GetInstance().getSimInfo(context));// 手机标识
				ToolSet.writeByte(out, resSize);
				out.flush();
				} finally {
				out.close();
				}

				// Opening the input stream completes the exchange; nothing is read from it.
				DataInputStream in = new DataInputStream(con.getInputStream());
				in.close();
				} finally {
					if (con instanceof HttpURLConnection) {
						((HttpURLConnection) con).disconnect();
					}
				}

			} catch (Exception ex) {
				System.out.println("ERROR: not connection with POIServer");
				ex.printStackTrace();
			}
		} while (false);

		// Set after every run, whether the send succeeded or not.
		m_bFinished = true;
	}
}
