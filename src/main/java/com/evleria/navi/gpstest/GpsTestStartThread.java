/*
 * Waits 2 seconds off the calling thread, then calls RestartGPS on the constructing thread's
 * looper and reports 16386 on success or 16387 on failure, unless Stop was called first.
 */
package com.evleria.navi.gpstest;

import android.os.Handler;
import android.os.Message;

import com.evleria.navi.MainInfo;

/**
 *   开始GPS 线程
 */
public class GpsTestStartThread extends Thread {

	private Handler mHandler;
	 private boolean m_bStop = false;
	 
	public GpsTestStartThread(Handler handler){
		mHandler = handler;
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}	
		uiHandler.sendEmptyMessage(0);
		super.run();
	}
	
	public void Stop(){
		m_bStop = true;
	}
	
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			boolean result = false;
			result = MainInfo.GetInstance().RestartGPS();
			// RestartGPS runs even after Stop; the flag only suppresses the result message.
			if(!m_bStop){
				if (result) {
					mHandler.sendEmptyMessage(16386);
				} else {
					mHandler.sendEmptyMessage(16387);
				}
			}
			
		}
	};
}
