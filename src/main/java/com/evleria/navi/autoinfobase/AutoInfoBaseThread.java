/*
 * Runs one query to a server on a background thread and posts the raw reply to a Handler. run
 * builds the query URL from the constructor's fields and fetches it through Tool.getInput2. It
 * then removes any result message not yet delivered and sends a new one, unless Stop was called.
 */
package com.evleria.navi.autoinfobase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.navi.Tool;

public class AutoInfoBaseThread extends Thread {

		private Context mContext = null;
		private Handler mHandler = null;
		private MapCoordinate mCoor = null;
		/**
		 * Checked only after the request returns; Stop discards the reply but does not cut the
		 * request short.
		 */
		private volatile boolean m_bStop = false;
		/**
		 * Stays -1 unless a constructor passes a type; it is always sent as QT.
		 */
		private int m_iType = -1;
		private String m_strUserName = "";
		private int m_iAreaCode = -1;
		public static int Thread_CellInfo_Handler_MSG_Base = 0x0001;
		/**
		 * Equals 2; used as the message's what, with obj holding the reply string.
		 */
		public static int Thread_CellInfo_Handler_MSG_OK =Thread_CellInfo_Handler_MSG_Base+1;
	
		public AutoInfoBaseThread(Context context, Handler handler,String strUserName, int type, MapCoordinate coor){
			mContext = context;
			mHandler = handler;
			m_strUserName = strUserName;
			m_iType = type;
			mCoor = coor;
		}
		
		public AutoInfoBaseThread(Context context, Handler handler,String strUserName, int type, MapCoordinate coor,int areacode){
			mContext = context;
			mHandler = handler;
			m_strUserName = strUserName;
			m_iType = type;
			mCoor = coor;
			m_iAreaCode = areacode;
		}
		
		public AutoInfoBaseThread(Context context, Handler handler,String strUserName, MapCoordinate coor){
			mContext = context;
			mHandler = handler;
			m_strUserName = strUserName;
			mCoor = coor;
		}
		
		public void Stop(){
			m_bStop = true;
		}
	
		public void run() {
			String cellInfo = getResult(m_iType);
			// Clears earlier undelivered results so the Handler sees only the newest reply.
			if(mHandler.hasMessages(Thread_CellInfo_Handler_MSG_OK)){
				mHandler.removeMessages(Thread_CellInfo_Handler_MSG_OK);
			}
			Message msg = new Message();
			msg.what = Thread_CellInfo_Handler_MSG_OK;
			msg.obj = cellInfo;
			if(!m_bStop){mHandler.sendMessage(msg);}
			super.run();
		}

		private String getResult(int type) {
			String strUrl = mContext.getResources().getString(R.string.autoinfobase_server);
			StringBuffer oSB = new StringBuffer();
			// Yields server?UN=name&CX=x&CY=y&AC=code&QT=type. UN, CX/CY and AC are added only
			// when their fields are set, while QT is always added.
			oSB.append(strUrl).append("?");
			if(m_strUserName != null){
				oSB.append("UN=").append(encodeParam(m_strUserName));
			}
			if(mCoor != null){
				oSB.append("&CX=").append(mCoor.x).append("&CY=").append(mCoor.y);
			}
			if(-1  != m_iAreaCode){
				oSB.append("&AC=").append(m_iAreaCode);
			}
			oSB.append("&QT=").append(m_iType);
			MainInfo.GetInstance().LogAdd("动态信息URL："+oSB.toString());
			String backHtml = new Tool().getInput2(oSB.toString());
			MainInfo.GetInstance().LogAdd("动态信息结果："+backHtml);
			return backHtml;
		}

		private static String encodeParam(String value) {
			try {
				return URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return value;
			}
		}
		
		
}
