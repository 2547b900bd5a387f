/*
 * Relays GPS fixes from LocationManager as receiveLocation broadcasts carrying the Location under
 * loc, and shows toasts for GPS status events. start registers a status listener and GPS updates,
 * and stop removes both. m_bGPSStopped keeps start and stop from registering or removing twice.
 * m_bStop marks a stop that this class itself asked for.
 */
package com.evleria.navi.maper;

import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.evleria.navi.MainInfo;
import com.evleria.navi.R;

public class LocationBroadcaster {
	private Context context;

	private LocationManager mLocationManager;
	private static LocationBroadcaster instance;
	private boolean m_bGPSStopped = true;
	private boolean m_bStop = false;
	
	private GpsStatus.Listener m_GpsStatus = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			switch (event) 
			{
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					Toast.makeText(context, R.string.toast_gps_success, 500).show();
					break;
				case GpsStatus.GPS_EVENT_STARTED:
					Toast.makeText(context, R.string.toast_gps_open, 500).show();
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					// A stop event that follows this class's own stop() is silent; any other one
					// shows a toast and tells MainInfo to stop GPS. The flag is cleared either
					// way, so the next stop event is judged afresh.
					if (!m_bStop) {
						System.out.println("  GPS Status Listener ...  GpsStatus.GPS_EVENT_STOPPED ");
						Toast.makeText(context, R.string.toast_prompt_gps_stopped, Toast.LENGTH_LONG).show();
						MainInfo.GetInstance().StopGPS();
					}
					m_bStop = false;
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					break;
			}
		}
	};
	private LocationListener mLocationListener = new LocationListener() {
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
			System.out.println("  LocationBroadcaster ...  onProviderEnabled ");
		}

		public void onProviderDisabled(String provider) {
			System.out.println("  LocationBroadcaster ...  onProviderDisabled ");
		}

		public void onLocationChanged(Location location) {
			// Null locations are dropped, not broadcast.
			if (location != null) {
				Intent intent = new Intent("receiveLocation");
				intent.putExtra("loc", location);
				context.sendBroadcast(intent);
			}
		}
	};

	public LocationBroadcaster(Context con) {
		mLocationManager = (LocationManager) con
				.getSystemService(Context.LOCATION_SERVICE);
		context = con;
	}

	public void start() {
		if (m_bGPSStopped) {
			if (mLocationManager != null && mLocationListener != null) {
				mLocationManager.addGpsStatusListener(m_GpsStatus);
				// Requests GPS updates with a 1000 ms interval and a minimum distance of 0.
				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 0,
						mLocationListener);
			}
			if (m_bGPSStopped) {
				m_bGPSStopped = false;
			}
		}
	}

	public void stop() {
		if (!m_bGPSStopped) {
			// Set before the listener is removed, so the GPS_EVENT_STOPPED that may follow is
			// ignored by m_GpsStatus.
			m_bStop = true;
			if (mLocationManager != null && mLocationListener != null) {
				mLocationManager.removeUpdates(mLocationListener);
			}
			mLocationManager.removeGpsStatusListener(m_GpsStatus);
			m_bGPSStopped = true;
		}
	}

}
