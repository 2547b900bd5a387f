/*
 * Runs one registration request off the main thread and hands the server's reply to a Handler. run
 * builds a UserRegister URL from the user_server_ string resource with longitude, latitude,
 * nickname, IMSI, device model and fixed business and version fields. It fetches the URL through
 * Tool.getInput2 and posts the reply as message what 0. Stop only sets a flag that is checked
 * before posting, so the request itself still runs to the end.
 */
package com.evleria.navi.tools;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.Constant;
import com.evleria.navi.R;
import com.evleria.navi.Tool;

import java.net.URLEncoder;

public class AutoRegisterThread extends Thread {
	private MapCoordinate mapCoor;

	private Context mContext;

	private Handler mHandler;

	private volatile boolean m_bStop = false;

	private String m_strUserName = "";

	public AutoRegisterThread(final Context context, final Handler handler,
			final MapCoordinate coor) {
		mContext = context;
		mHandler = handler;
		mapCoor = coor;
	}

	public AutoRegisterThread(final Context context, final Handler handler,
			final String userName) {
		mContext = context;
		mHandler = handler;
		m_strUserName = userName;
	}

	public void Stop() {
		m_bStop = true;
	}

	public void run() {
		String msg = null;
		// The name constructor leaves mapCoor null, so those requests send 0,0. The coordinate
		// constructor leaves the nickname empty.
		if (mapCoor != null) {
			msg = getAutoName(mapCoor.x, mapCoor.y);
		} else {
			msg = getAutoName(0, 0);
		}
		// Drops any still-queued what-0 reply, so the handler gets only this newer one.
		if (mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
		}
		Message message = new Message();
		message.what = 0;
		message.obj = msg;
		if (!m_bStop)
			mHandler.sendMessage(message);

		super.run();
	}

	private String getAutoName(int lon, int lat) {
		final String strUrl = mContext.getResources().getString(
				R.string.user_server_);

		final StringBuffer sb = new StringBuffer();
		sb.append(strUrl).append("UserRegister?");
		sb.append("lon=").append(lon).append("&lat=").append(lat);
		sb.append("&nick=").append(URLEncoder.encode(m_strUserName));
		sb.append("&imsi=").append(URLEncoder.encode(Constant.imsi)).append(
				"&phonetype=" + URLEncoder.encode(Build.MODEL) + "&business=navito_android");

		sb.append("&version=2");

		Tool toolInternet = new Tool();
		String result = toolInternet.getInput2(sb.toString());
		return result;
	}
}
