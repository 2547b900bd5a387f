/*
 * Front end for the account screens: it holds the context and handler, starts and stops the worker
 * threads for name checking, login and modification, and wraps local database calls through OpDB.
 * Each start method stops any earlier thread of the same kind before starting a fresh one, so at
 * most one unstopped thread per kind posts results. The threads report back through the handler
 * with the result codes defined here.
 */
package com.evleria.personal;

import android.content.Context;
import android.os.Handler;

import com.evleria.navi.OpDB;

/**
 * 登录类
 *
 */
public class AmountTools {
    /**
     * Result codes posted to the handler; the modify and check threads map server codes 0, 1, 2
     * and 5 onto the equal values here, and 0x80 is their fallback for a failed or unreadable
     * reply.
     */
    public static final int LOGIN_MSG_SUCCESS = 0x00;
    public static final int LOGIN_MSG_SUCCESS_PLUS = 0x01;
    public static final int LOGIN_MSG_UN_INVALIS = 0x02;
    public static final int LOGIN_MSG_NO_UN = 0x03;
    public static final int LOGIN_MSG_EMAIL_INUSED = 0x04;
    public static final int LOGIN_MSG_NO_USER = 0x05;
    public static final int LOGIN_MSG_PASSWORD_WRONG = 0x06;
    public static final int LOGIN_MSG_AREALDY_BINDED = 0x07;
    public static final int LOGIN_MSG_NET_ERROR = 0x80;
    public static final int LOGIN_UN_ERROR = -1;
    public static final int LOGIN_MSG_PARA_ERROR = 0x67;

    private Handler mHandler = null;
    private Context mContext = null;

    private AmountUserNameCheckThread mCheckUserNameThread = null;
    private AmountLoginThread mLoginThread = null;
    private AmountModifyThread mModifyThread = null;
    
    /**
     * Leaves context and handler null, so the thread and database methods need the two-argument
     * constructor, because the threads read resources from the context and post to the handler.
     */
    public AmountTools()
    {
        
    }

    public AmountTools(Context context, Handler handler)
    {
        mContext = context;
        mHandler = handler;
    }

    /**
     * 校验用户名
     * @param name
     */
    public void startCheckUserName(String name)
    {
        // The old thread is only flagged to stop, not interrupted, so its request may still
        // finish, but it will not post its result.
        if(null != mCheckUserNameThread)
        {
            mCheckUserNameThread.Stop();
            mCheckUserNameThread = null;
        }

        mCheckUserNameThread = new AmountUserNameCheckThread(mContext, mHandler, name);
        mCheckUserNameThread.start();
    }

    /**
     * 停止校验用户名
     */
    public void stopCheckUserName()
    {
        // The reference is kept after stopping, so calling this again, or startCheckUserName
        // later, is harmless.
        if(null != mCheckUserNameThread)
        {
            mCheckUserNameThread.Stop();
        }
    }

    /**
     * 登录
     * @param name 用户名
     * @param pwd 密码
     * @param bind 是否绑定
     */
    public void startLogin(String name, String pwd, boolean bind)
    {
        if(null != mLoginThread)
        {
            mLoginThread.Stop();
            mLoginThread = null;
        }

        mLoginThread = new AmountLoginThread(mContext, mHandler, name, pwd, bind);
        mLoginThread.start();
    }

    /**
     * 停止登录
     */
    public void stopLogin()
    {
        if(null != mLoginThread)
        {
            mLoginThread.Stop();
        }
    }
    
    /**
     * 修改
     * @param name 用户名
     * @param newName 新用户名
     * @param pwd 密码
     */
    public void startModify(String name, String newName, String pwd)
    {
        // Same replace-then-start rule as the name check: a second tap stops the first request's
        // reply and only the newest one reports.
        if(null != mModifyThread)
        {
            mModifyThread.Stop();
            mModifyThread = null;
        }

        mModifyThread = new AmountModifyThread(mContext, mHandler, name, newName, pwd);
        mModifyThread.start();
    }

    /**
     * 停止修改
     */
    public void stopModify()
    {
        if(null != mModifyThread)
        {
            mModifyThread.Stop();
        }
    }

    /**
     * 获取已登陆的用户名
     * @return
     */
    public String getRegisterName()
    {
        // A fresh OpDB is opened for every call; the modify screen treats a null return as not
        // logged in.
        return new OpDB(mContext).getNickName();
    }

    /**
     * 插入数据库
     * @param nick
     * @param pwd
     * @return
     */
    public boolean insertAmount(String nick, String pwd)
    {
        // Used after a successful nickname change to record the new name locally.
        return new OpDB(mContext).insertAmount(nick, pwd);
    }

    /**
     * 保存注册的手机
     */
    public void saveRegisterIMSI(String imsi)
    {
        new OpDB(mContext).saveMobileRegisted(imsi);
    }

    /**
     * 删除注册的IMSI
     */
    public void deleteRegisterIMSI()
    {
        new OpDB(mContext).deleteRegisterIMSI();
    }
}
