/*
 * Performs one login request on a background thread. It builds a query URL from a server base
 * string, the nick, the password and possibly the device IMSI, and fetches the reply through
 * `Tool.getInput2`. The reply's `RESCODE` is mapped to an `AmountTools` message code and posted to
 * the handler given at construction. `Stop` only suppresses that final post.
 */
package com.evleria.personal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evleria.navi.Constant;
import com.evleria.navi.R;
import com.evleria.navi.Tool;
import com.evleria.navi.tools.ToolRegister;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AmountLoginThread extends Thread {

	/**
	 * `volatile` because `Stop` sets this from another thread while `run` reads it on this one.
	 */
	private volatile boolean m_bStop = false;
	private Context mContext = null;
	private Handler mHandler = null;
	// 用户帐号
	private String m_strName = null;
	private String m_strPwd = null;
	// 用户是否绑定
	private boolean m_bBind = false;

	/**
	 * The name is URL-encoded here as UTF-8, and the password is encoded later in `getMessage`. If
	 * encoding throws, `m_strName` stays null.
	 */
	public AmountLoginThread(Context context, Handler handler, String strName, String strPWd, boolean bBind) {
		mContext = context;
		mHandler = handler;
		if (strName != null)
			try {
				m_strName = URLEncoder.encode(strName, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		m_strPwd = strPWd;
		m_bBind = bBind;
	}

	public void Stop() {
		m_bStop = true;
	}

	/**
	 * A null reply gives a network error, and a missing or `-1` `RESCODE` gives an unknown error.
	 * Codes 0 and 7 give success and code 1 gives success-plus, each carrying the full reply. For
	 * example, `RESCODE=6` gives password-wrong, and any unlisted code keeps the network-error
	 * default.
	 */
	public void run() {
		// 服务端回复的消息
		String strMessageFromServer = getMessage();
		Message msg = new Message();
		// 默认为网络错误
		msg.what = AmountTools.LOGIN_MSG_NET_ERROR;
		if (strMessageFromServer != null) {
			String strResult = strMessageFromServer;
			String strResCode = ToolRegister.getKey(strResult, "RESCODE=");
			if (strResCode != null && !strResCode.equals("-1")) {
				if (strResCode.equals("0")) {
					msg.what = AmountTools.LOGIN_MSG_SUCCESS;
					if (strResult != null) {
						msg.obj = strResult;
					}
				}
				else if (strResCode.equals("1")) {
					msg.what = AmountTools.LOGIN_MSG_SUCCESS_PLUS;
					if (strResult != null) {
						msg.obj = strResult;
					}
				}
				else if (strResCode.equals("2"))
					msg.what = AmountTools.LOGIN_MSG_UN_INVALIS;
				else if (strResCode.equals("3"))
					msg.what = AmountTools.LOGIN_MSG_NO_UN;
				else if (strResCode.equals("4"))
					msg.what = AmountTools.LOGIN_MSG_EMAIL_INUSED;
				else if (strResCode.equals("5"))
					msg.what = AmountTools.LOGIN_MSG_NO_USER;
				else if (strResCode.equals("6"))
					msg.what = AmountTools.LOGIN_MSG_PASSWORD_WRONG;
				else if (strResCode.equals("7")) {
					msg.what = AmountTools.LOGIN_MSG_SUCCESS;
					if (strResult != null) {
						msg.obj = strResult;
					}
				}
				else if (strResCode.equals("103"))
					msg.what = AmountTools.LOGIN_MSG_PARA_ERROR;
			} else
				msg.what = AmountTools.LOGIN_UN_ERROR;

		}
		// This flag is checked only after the request returns, so `Stop` does not cut the network
		// call short; it only keeps the result from being posted.
		if (!m_bStop)
			mHandler.sendMessage(msg);
	}

	/**
	 * The URL is the base string, then `Validate?` or `Banding?`, then `&imsi` when needed,
	 * `&nick`, `&password` and `&version=2`. For example, unbound with nick `ab` and password `x`
	 * gives `base` + `Validate?&nick=ab&password=x&version=2`.
	 */
	private String getMessage() {
		String m_strUrl = mContext.getResources().getString(R.string.user_server_);
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(m_strUrl);
		// 不与手机号绑定，则仅验证用户名和密码
		if (!m_bBind) {
			stringBuffer.append("Validate?");
			// 昵称为空时上传imsi
			if (m_strName == null || m_strName.trim().equals(""))
				stringBuffer.append("&imsi=").append(URLEncoder.encode(Constant.imsi));
		} else {// 与手机号绑定则需要验证用户名密码及IMSI号
			// Binding always sends the device IMSI. Unbound validation sends it only when the nick
			// is blank, as set by the check above.
			stringBuffer.append("Banding?");
			stringBuffer.append("&imsi=").append(URLEncoder.encode(Constant.imsi));
		}

		// 昵称
		stringBuffer.append("&nick=").append(m_strName);
		// 密码
		stringBuffer.append("&password=").append(m_strPwd == null ? null : URLEncoder.encode(m_strPwd));
		stringBuffer.append("&version=2");
		Tool tool = new Tool();
		String message = tool.getInput2(stringBuffer.toString());
		return message;
	}

}
