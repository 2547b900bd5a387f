/*
 * Calls StopGPS on the constructing thread's looper and sends 16384 before it and 16385 after it;
 * Stop suppresses both messages but not the StopGPS call.
 */
package com.evleria.navi.gpstest;

import android.os.Handler;
import android.os.Message;

import com.evleria.navi.MainInfo;

/**
 *   停止GPS 线程
 */
public class GpsTestStopThread extends Thread {

	private Handler mHandler;
	private boolean m_bStop = false;
	
	public GpsTestStopThread(Handler handler){
		mHandler = handler;
	}
	
	@Override
	public void run() {
		uiHandler.sendEmptyMessage(0);
		super.run();
	}
	
	public void Stop(){
		m_bStop = true;
	}
	
	/**
	 * Bound to the thread that constructed this object, so StopGPS runs there and not on the new
	 * thread.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(!m_bStop){
				mHandler.sendEmptyMessage(16384);
			}
			
			MainInfo.GetInstance().StopGPS();
			
			if(!m_bStop){
				mHandler.sendEmptyMessage(16385);
			}
		}
	};
	
}
