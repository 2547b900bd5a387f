/*
 * Worker thread that sends one change request for a user's nickname and optionally password to the
 * user server, then posts a single result code to the given handler. The constructor URL-encodes
 * the inputs; run builds the UpdateInfo query, reads the RESCODE value from the reply and maps it
 * to an AmountTools code. Stop only suppresses the final message, it does not cut the request
 * short.
 */
package com.evleria.personal;

import android.content.Context;
import android.os.Handler;

import com.evleria.navi.R;
import com.evleria.navi.Tool;
import com.evleria.navi.tools.ToolRegister;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 修改用户名、密码线程
 *
 */
public class AmountModifyThread extends Thread {
    /** 、原用户名 */
    private String m_strNick = null;
    /** 、新用户名 */
    private String m_strNewNick = null;
    /** 、新密码 */
    private String m_strNewPwd = null;

    /** 停止标志 */
    private volatile boolean m_bStop = false;

    private Context mContext = null;
    private Handler mHandler = null;

    /**
     * 构造函数
     * @param context
     * @param handler
     * @param nick 原用户名
     * @param newNick 新用户名
     * @param newPwd 新密码
     */
    public AmountModifyThread(Context context, Handler handler, String nick,
            String newNick, String newPwd)
    {
        mContext = context;
        mHandler = handler;

        // Values are URL-encoded as UTF-8 up front, so for example "a b" goes into the query as
        // "a+b".
        if (nick != null)
        {
            try {
                m_strNick = URLEncoder.encode(nick, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (newNick != null)
        {
            try {
                m_strNewNick = URLEncoder.encode(newNick, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else
        {
            // A null new nickname becomes an empty string, so the newnick parameter is always
            // present, possibly empty.
            m_strNewNick = "";
        }

        if (newPwd != null)
        {
            try {
                m_strNewPwd = URLEncoder.encode(newPwd, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止
     */
    public void Stop()
    {
        m_bStop = true;
    }

    /**
     * 运行
     */
    public void run()
    {
        // Network error is the fallback whenever the reply is missing, has no RESCODE value, or
        // carries a code not listed below.
        int ret = AmountTools.LOGIN_MSG_NET_ERROR;
        StringBuffer sb = new StringBuffer();
        sb.append(mContext.getResources().getString(R.string.user_server_));
        sb.append("UpdateInfo?");
        sb.append("nick=").append(m_strNick);
        sb.append("&newnick=").append(m_strNewNick);
        // A null password leaves the parameter out entirely, which is how a nickname-only change
        // is sent.
        if(m_strNewPwd != null)
            sb.append("&password=").append(m_strNewPwd);
        sb.append("&version=2");

        Tool tool = new Tool();
        String res = ToolRegister.getKey(tool.getInput2(sb.toString()), "RESCODE=");
        if(res != null)
        {
            // Server codes 0 and 1 both count as success; 2 maps to name taken, 5 to unknown user
            // and -1 to LOGIN_UN_ERROR.
            if(res.equals("0") || res.equals("1")) // 成功
                ret = AmountTools.LOGIN_MSG_SUCCESS;
            else if(res.equals("2")) // 用户名已存在
                ret = AmountTools.LOGIN_MSG_UN_INVALIS;
            else if(res.equals("5")) // 用户名不存在
                ret = AmountTools.LOGIN_MSG_NO_USER;
            else if(res.equals("-1"))
                ret = AmountTools.LOGIN_UN_ERROR;
        }

        // The flag is checked only here, after the request returns, so a stopped thread still
        // finishes its network call but stays silent.
        if(!m_bStop)
            mHandler.sendEmptyMessage(ret);

        // This thread was built without a Runnable, so the base run adds nothing.
        super.run();
    }
}
