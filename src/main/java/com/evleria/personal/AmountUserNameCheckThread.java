/*
 * Background check that asks the user server whether a nickname is already taken and, only when
 * the raw reply is exactly "2", posts LOGIN_MSG_UN_INVALIS to the handler. Any other reply, a null
 * reply or a stopped thread results in no message at all. The name is URL-encoded once in the
 * constructor and run builds the IsNickExist query from it.
 */
package com.evleria.personal;

import android.content.Context;
import android.os.Handler;

import com.evleria.navi.R;
import com.evleria.navi.Tool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 判断用户名是否存在
 * 若用户名已存在发送Handler消息
 *
 */
public class AmountUserNameCheckThread extends Thread
{
    /** 上下文 */
    private Context mContext = null;
    /** 用户名 */
    private String m_strName = null;
    /** Handler对象 */
    private Handler mHnadler = null;
    /** 停止标志位 */
    private volatile boolean m_bStop = false;

    /**
     * 构造函数
     * @param context
     * @param name 用户名
     * @param handler 发送消息Handler
     */
    public AmountUserNameCheckThread(Context context, Handler handler, String name)
    {
        mContext = context;
        mHnadler = handler;

        // A null name leaves the encoded name null, which makes run skip the request.
        if (name != null)
        {
            try {
                m_strName = URLEncoder.encode(name, "utf-8");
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
        // The do-while(false) block is a single pass that break can leave early when there is no
        // name to check.
        do
        {
            if(m_strName == null || m_strName.equals(""))
                break;

            String strUrl =
                mContext.getResources().getString(R.string.user_server_);

            StringBuffer sb = new StringBuffer();
            sb.append(strUrl).append("IsNickExist?");
            sb.append("nick=").append(m_strName);
            sb.append("&version=2");

            Tool tool = new Tool();
            // Unlike the modify thread, the raw reply is compared as-is rather than parsed for a
            // RESCODE key.
            String res = tool.getInput2(sb.toString());

            /** 显示结果 */
            show(res);
        } while(false);

        super.run();
    }

    /**
     * 显示结果
     * @param res 结果
     */
    private void show(String res)
    {
        // The stop flag is checked before any message goes out, so a check cancelled while its
        // request ran stays silent.
        if(m_bStop)
            return;

        if(res == null)
            return ;

        if(res.equals("2"))
            mHnadler.sendEmptyMessage(AmountTools.LOGIN_MSG_UN_INVALIS);
        else
            return ;
    }
}
