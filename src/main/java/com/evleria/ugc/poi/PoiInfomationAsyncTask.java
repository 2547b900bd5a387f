/*
 * Fetches the address and phone for a PoiBase from the search server on a background thread. On
 * the UI thread it then copies them onto the same object and notifies a Handler. The reply is a
 * string split on ",,"; its first two fields are address and telephone, and "NONE" leaves a field
 * unchanged.
 */
package com.evleria.ugc.poi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.evleria.navi.R;
import com.evleria.navi.obj.PoiBase;

/**
 * POI信息扩展
 * <p>Title: PoiInfomationAsyncTask.java</p>
 */
public class PoiInfomationAsyncTask extends AsyncTask<Object, Object, Void> {
	private Handler handler;
	private Context m_Context;
	private String m_strPoiInfoUrl;
	
	/**
	 * 构造函数
	 * @param context
	 * @param handler
	 */
	public PoiInfomationAsyncTask(Context context, Handler handler) {
		super();
		m_Context = context;
		this.handler = handler;		
	}
	
	/**
	 * 运行在后台线程中
	 * @param params[0]	原样传给onProgressUpdate
	 * @param params[1]	兴趣点对象
	 */
	@Override
	protected Void doInBackground(Object... params) {
		// params[1] must be a PoiBase; its x, y and id become the lon, lat and localId query
		// values.
		PoiBase poi = (PoiBase) params[1];
		StringBuffer sbf = new StringBuffer().append(m_Context.getString(R.string.search_server)).append("PoiExtraServer/PoiExtraServer?typeId=1");
		sbf.append("&lon=").append(poi.x);
		sbf.append("&lat=").append(poi.y);
		sbf.append("&localId=").append(poi.id);
		
        m_strPoiInfoUrl = sbf.toString();
        String resultValue = null;
        try {
        	resultValue = PoiNetTools.getInputUTF(m_strPoiInfoUrl);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		// Results go out through publishProgress rather than the return value, so they are handled
		// on the UI thread; a failed request leaves resultValue null.
		publishProgress(params[0], poi, resultValue);
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		PoiBase poi = (PoiBase) values[1];
        String resultValue = (String) values[2];	
        if (!(resultValue == null))
        {
        	Message message;
            // A missing or NONE field keeps the old value, e.g. "Main St,,NONE" or "Main St,,"
            // sets the address and keeps the old phone.
            String[] strList = resultValue.split(",,");            
            if (strList.length > 0 && (strList[0].compareTo("NONE") != 0)) { //地址
            	poi.address = strList[0];
            }
            if (strList.length > 1 && (strList[1].compareTo("NONE") != 0)) { //电话
            	poi.tel = strList[1];
            }
            // Sends message 1 with the updated PoiBase as obj; the null branch below sends 512
            // instead.
            message = handler.obtainMessage(1, poi );
            handler.sendMessage(message);	            
        } else {
        	if(handler != null)
    	        handler.sendEmptyMessage(512);		            
		}
	}
}
