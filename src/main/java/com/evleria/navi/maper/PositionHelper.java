/*
 * start and stop share the m_bRegistered flag, so repeated calls register or remove the listener
 * at most once; the listener calls stop before it sends, making each start yield at most one
 * reply.
 */
package com.evleria.navi.maper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;

/**
 * 单次定位：start后监听GPS定位，收到第一个有效定位（南纬、西经不算）后停止监听，
 * 向handler发送what=1、obj=MapCoordinate的消息。超时由调用者处理。
 */
public class PositionHelper {
	private Handler m_Handler;
	private LocationManager mLocationManager;
	private boolean m_bRegistered = false;

	private LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location loc) {
			// Zero or negative latitude or longitude is dropped, which also skips fixes reported
			// at 0,0.
			if (loc == null || loc.getLatitude() <= 0 || loc.getLongitude() <= 0) {
				return;
			}
			MapCoordinate coor = MainInfo.GetInstance().GetGisEncoder().GetGPSRes(loc, null);
			// Listening stops before the message is sent, so only one coordinate is posted per
			// start.
			stop();
			m_Handler.sendMessage(m_Handler.obtainMessage(1, coor));
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public PositionHelper(Context context, Handler handler) {
		m_Handler = handler;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void start() {
		if (!m_bRegistered) {
			// GPS provider only, with a minimum interval of 1000 ms and a minimum distance of 0.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
			m_bRegistered = true;
		}
	}

	public void stop() {
		if (m_bRegistered) {
			mLocationManager.removeUpdates(mLocationListener);
			m_bRegistered = false;
		}
	}

	public boolean isRegistered() {
		return m_bRegistered;
	}
}
