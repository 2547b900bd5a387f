/*
 * Fetches input-word suggestions for a key in a city through MapletEngine on its own thread, and
 * posts the list to the handler as message 100 unless OnStop ran first.
 */
package com.evleria.navi;

import android.os.Handler;
import android.os.Message;

import com.evleria.maplet.MapletEngine;

import java.util.List;

public class PoiSearchInputWordThread extends Thread{
	private int citycode = 0;
	private String strKey = "";
	private List<String> list = null;
	private int count = 0;
	public boolean isOver = false;
	public volatile boolean isShow = true ;
	
	private volatile Handler handler = null;

	public PoiSearchInputWordThread(Handler handler, String strKey, int citycode, int count) {
		this.handler = handler;
		this.strKey = strKey;
		this.citycode = citycode;
		this.count =count ;
	}

	public void Stop() {
		OnStop();
	}

	public void OnStop() {
		// Clearing isShow makes run drop a result that arrives later.
		isShow = false ;
		this.handler = null;
		list = null ;
	}

	public void run() {
		
		List<String> result = MapletEngine.searchInputWord(strKey, citycode, count, null);
		list = result;
		Handler h = handler;

		if(isShow && h != null)
		{
			if (result != null) {
				Message msg = h.obtainMessage(100, result);
				
				h.sendMessage(msg);
			}
		}
	}
}
