/*
 * Drives a GPS self-test by starting and stopping GPS on worker threads, polling the satellite
 * count, and timing a position fix, reporting every step as a numbered message to the caller's
 * Handler. startGps and stopGps each replace the previous start or stop thread after setting its
 * stop flag, so a stale thread's result message is dropped. showAvaliableSateLiteNum runs a
 * one-second poll, and startGetPosition starts a PositionHelper with a one-shot timeout taken from
 * the saved delay setting. Stop tears all of this down and restarts GPS.
 */
package com.evleria.navi.gpstest;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.maper.PositionHelper;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class GpsTestManager {
	private Context mContext;
	private PositionHelper mPositionHelper;
	private Timer mGetPositionTimer;
	private TimerTask mGetPositionTimerTask;
	private Handler mHandler;

	private GpsTestStartThread mGpsTestStart = null;
	private GpsTestStopThread mGpsTestStop = null;

	private Timer mTimer;
	private TimerTask mTimerTask;

	private int mCount = 0;

	public static final int stop = 1;
	public static final int start = 0;

	public GpsTestManager(Context context, Handler h) {
		mContext = context;
		mHandler = h;
		mGpsTestStart = new GpsTestStartThread(h);
		mGpsTestStop = new GpsTestStopThread(h);
	}

	/**
	 * With GPS on, the restart goes through a new GpsTestStartThread after 2 s and the caller gets
	 * its result message; with GPS off, RestartGPS is called directly and no message is sent.
	 */
	public void startGps(boolean isGpsOn) {
		if (isGpsOn) {
			if (mGpsTestStart != null) {
				mGpsTestStart.Stop();
			}
			mGpsTestStart = new GpsTestStartThread(mHandler);
			mGpsTestStart.start();
		} else {
			MainInfo.GetInstance().RestartGPS();
		}
	}

	public void stopGps() {
		if (mGpsTestStop != null) {
			mGpsTestStop.Stop();
		}
		mGpsTestStop = new GpsTestStopThread(mHandler);
		mGpsTestStop.start();
	}

	/**
	 * Calls RestartGPS first, then sets the stop flag on both threads so their pending result
	 * messages are dropped, and cancels both timers.
	 */
	public void Stop() {
		MainInfo.GetInstance().RestartGPS();

		if (mGpsTestStart != null) {
			mGpsTestStart.Stop();
			mGpsTestStart = null;
		}

		if (mGpsTestStop != null) {
			mGpsTestStop.Stop();
			mGpsTestStop = null;
		}

		stopShowAvaliableSateLiteNum();
		stopGetPosition();
	}

	/**
	 * Sends 16389 when the GPS provider is enabled and 16388 when it is not.
	 */
	public void checkGps() {
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		boolean selectProvider = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (selectProvider) {
			mHandler.sendEmptyMessage(16389);
		} else {
			mHandler.sendEmptyMessage(16388);
		}
	}

	/**
	 * Same check for the network provider: 16391 when it is enabled, 16390 when it is not.
	 */
	public void checkNetWorkGps() {
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		boolean selectProvider = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (selectProvider) {
			mHandler.sendEmptyMessage(16391);
		} else {
			mHandler.sendEmptyMessage(16390);
		}
	}

	public void showAvaliableSateLiteNum() {
		// Any earlier poll is cancelled first, so repeated calls never leave two timers sending
		// counts at once.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}

		mCount = 0;
		// 每隔1秒钟获取一次卫星数据。一分钟后停止(因定位很可能一直取不到数据，所以若卫星达不到一分钟）
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				// mCount runs from 0 to 60, giving 61 count messages one second apart; each later
				// tick sends 16393 until stopShowAvaliableSateLiteNum cancels the timer.
				if (mCount <= 60) {
					int count = getAvaliableSateliteNum();
					Message msg = new Message();
					msg.what = 16392;
					// The count is boxed into an Integer in msg.obj for the receiving handler.
					msg.obj = count;
					mHandler.sendMessage(msg);
					mCount++;
				} else {
					// 定位失败
					mHandler.sendEmptyMessage(16393);
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	public void stopShowAvaliableSateLiteNum() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	/**
	 * A null GpsStatus, before any satellite report has arrived, gives 0.
	 */
	private int getAvaliableSateliteNum() {
		int count = 0;
		GpsStatus gsv = MainInfo.GetInstance().getNaviControler().GetCurGSV();

		if (gsv == null) {
			count = 0;
		} else {
			Iterable<GpsSatellite> sats = gsv.getSatellites();
			Iterator<GpsSatellite> iter = sats.iterator();
			while (iter.hasNext()) {
				GpsSatellite gpsSatellite = iter.next();

				int mPrn = gpsSatellite.getPrn();
				float mSnr = gpsSatellite.getSnr();
				float mElev = gpsSatellite.getElevation();
				float mAzi = gpsSatellite.getAzimuth();
				// 只统计有效星
				if ((mElev >= 90) || (mAzi < 0) || mPrn <= 0 || mSnr < 0) {
					continue;
				}

				count++;
			}
		}
		return count;
	}

	/**
	 * 开始取位置
	 */
	public void startGetPosition() {
		// A helper that is still registered from an earlier run is stopped and reused rather than
		// replaced.
		if (mPositionHelper != null && mPositionHelper.isRegistered()) {
			mPositionHelper.stop();
		}
		if (mGetPositionTimerTask != null) {
			mGetPositionTimerTask.cancel();
			mGetPositionTimerTask = null;
		}
		if (mGetPositionTimer != null) {
			mGetPositionTimer.cancel();
			mGetPositionTimer.purge();
			mGetPositionTimer = null;
		}
		if(mPositionHelper == null){
			mPositionHelper = new PositionHelper(mContext, mHandler);
		}
		mPositionHelper.start();
		mGetPositionTimer = new Timer();
		mGetPositionTimerTask = new TimerTask() {
			public void run() {
				// Fires only if no fix has unregistered the helper in time; it then stops the
				// helper and sends the timeout message 16394.
				if (mPositionHelper != null && mPositionHelper.isRegistered()) {
					mPositionHelper.stop();
					mHandler.sendEmptyMessage(16394);
				}
			}
		};
		OpDB m_opDB = new OpDB(mContext);
		int n = m_opDB.getSetting("delay");
		// The saved setting is an index into Constant.delays, which holds seconds, so an entry of
		// 30 gives a 30000 ms timeout.
		int delay = Constant.delays[n] * 1000;
		mGetPositionTimer.schedule(mGetPositionTimerTask, delay);
	}

	/**
	 * 停止取位置
	 */
	public void stopGetPosition() {
		if (mGetPositionTimerTask != null) {
			mGetPositionTimerTask.cancel();
			mGetPositionTimerTask = null;
		}
		if (mGetPositionTimer != null) {
			mGetPositionTimer.cancel();
			mGetPositionTimer.purge();
			mGetPositionTimer = null;
		}
		if (mPositionHelper != null && mPositionHelper.isRegistered()) {
			mPositionHelper.stop();
		}
		// Dropping the helper makes the next startGetPosition create a new one.
		mPositionHelper = null;
	}
}
