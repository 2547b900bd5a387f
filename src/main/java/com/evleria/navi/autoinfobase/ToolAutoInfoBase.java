/*
 * Fetches AutoInfoBase records on a background AutoInfoBaseThread and passes them to the caller's
 * Handler. startGettingInfo stops any running thread and starts a new one that posts its string
 * result to m_hAutoInfo. That handler parses the string into m_autoInfos and then sends
 * Thread_CellInfo_Handler_MSG_OK to the caller, which reads the list through getAutoInfos. After
 * stopGettingInfo, late results are still parsed and stored but are no longer announced.
 */
package com.evleria.navi.autoinfobase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.OpDB;

import java.util.Vector;

public class ToolAutoInfoBase
{
	private Context mContext;
	private Handler mHander;
	private boolean m_bStop = false;
	private AutoInfoBaseThread thread;
	private Vector<AutoInfoBase> m_autoInfos = new Vector<AutoInfoBase>();
	
	/**
	 * Runs on the Looper of the thread that constructs this object; each fetch gets its own
	 * handler on that Looper, and only the current one's results are used. A null or empty
	 * msg.obj is ignored and the previous list is kept; a parsed result replaces the whole
	 * vector rather than adding to it.
	 */
	private Handler m_hAutoInfo = createAutoInfoHandler(Looper.myLooper());
	
	private Handler createAutoInfoHandler(Looper looper)
	{
		return new Handler(looper) {
        public void handleMessage(Message msg) {  
        	if(this != m_hAutoInfo)
        		return;
        	 String str = null;
        	if(null != msg.obj && !msg.obj.toString().equals(""))
        		str = msg.obj.toString();
        	
            if(null != str)
            {
                m_autoInfos = AutoInfoBase.Parser(str);
                if(!m_bStop)
                    mHander.sendEmptyMessage(AutoInfoBaseThread.Thread_CellInfo_Handler_MSG_OK);
            }
        }
		};
	}
	
	
	public ToolAutoInfoBase(Context context, Handler hander)
	{
		mContext = context;
		mHander = hander;
	}
	
	public Vector<AutoInfoBase> getAutoInfos ()
	{
		return m_autoInfos;
	}
	
	public void startGettingInfo(String cellid, int sta, MapCoordinate coor, int kindMask)
	{
		if(null != thread)
		{
			thread.Stop();
			thread = null;
		}
		
		m_hAutoInfo = createAutoInfoHandler(m_hAutoInfo.getLooper());
		thread = new AutoInfoBaseThread(mContext, m_hAutoInfo, cellid, sta, coor, kindMask);
		// Cleared only after the old thread is stopped, so the new thread's results are announced
		// again.
		m_bStop = false;
		thread.start();
	}
	
	public void stopGettingInfo()
	{
		m_bStop = true;
		if(null != thread)
		{
			thread.Stop();
			thread = null;
		}
	}
	
	public String getRegisterName()
	{
		OpDB db = new OpDB(mContext);
		return db.getNickName();
	}
	
	public boolean insertRegisterName(String name, String cellid)
	{
		OpDB db = new OpDB(mContext);
		return db.insertAmount(name, cellid);
	}
}
