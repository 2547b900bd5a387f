/*
 * Keeps at most one AutoRegisterThread running for a Handler. Each start stops the previous
 * thread, which only suppresses its reply, and then starts a new one. Coordinate starts are gated
 * by level, name starts always run, and reset reopens the gate.
 */
package com.evleria.navi.tools;

import android.content.Context;
import android.os.Handler;

import com.evleria.maplet.MapCoordinate;

public class ToolRegister {
	private Context mContext;

	private Handler mHandler;

	private AutoRegisterThread thread;

	public static final int LEVEL_LOW = 0;

	public static final int LEVEL_MEDIUM = 0;

	public static final int LEVEL_HIGH = 0;

	public static final int LEVEL_HIGHEST = 0;

	private int m_iLevel = -1;
	
	public ToolRegister(Context context,Handler handler)
	{
		mContext = context;
		mHandler = handler;
	}

	public void startRegister(MapCoordinate coor, int iLevel) {

		// A start runs only when iLevel is above the last started level. Every LEVEL constant is
		// 0, so after a level-0 start or any name start, further level-0 starts are ignored until
		// reset sets -1.
		if (iLevel <= m_iLevel)
			return;

		if (thread != null) {
			thread.Stop();
			thread = null;
		}
		thread = new AutoRegisterThread(mContext, mHandler, coor);
		thread.start();

		m_iLevel = iLevel;
	}

	public void startRegister(String name) {
		if (thread != null) {
			thread.Stop();
			thread = null;
		}
		thread = new AutoRegisterThread(mContext, mHandler, name);
		thread.start();

		m_iLevel = LEVEL_HIGHEST;
	}

	public static String getKey(String aim, String key) {
		String strRet = null;
		if (aim == null || key == null)
			return strRet;

		// Splits aim on '|' and each piece on key as a regex, keeps the text after the first
		// match, and joins the kept parts with '|'. Example: aim "a=1|b=2|a=3" with key "a=" gives
		// "1|3". If nothing matches, the result is null.
		String[] pstrT = aim.split("\\|");

		boolean bValid = false;
		
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < pstrT.length; ++i) {
			
			String[] pstrSub = pstrT[i].split(key);
			if (pstrSub != null && pstrSub.length > 1) {
				if (bValid)
					sb.append("|");
				else
					bValid = true;
				sb.append(pstrSub[1]);
			}
			pstrSub = null;
		}

		if (bValid)
			strRet = sb.toString();

		return strRet;
	}
	
	public void reset()
	{
		m_iLevel = -1;
	}
	
	public void StopRegister()
	{
		if (thread != null) {
			thread.Stop();
			thread = null;
		}
	}
}
