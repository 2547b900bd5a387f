/*
 * Stand-in for the phone's GPS status service (a Robolectric shadow of LocationManager). Android keeps
 * the GpsStatus API (addGpsStatusListener, getGpsStatus) working for apps that target SDK 30 or lower,
 * as this one does (10); Robolectric's SDK 35 LocationManager refuses it. Here the listeners are kept
 * and told of the satellite status that a test simulates, and getGpsStatus builds the GpsStatus from
 * the last satellite status, as Android does.
 */
package com.evleria.stubs;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
	private final List<GpsStatus.Listener> gpsListeners = new CopyOnWriteArrayList<GpsStatus.Listener>();
	private GnssStatus lastStatus = new GnssStatus.Builder().build();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		if (!gpsListeners.contains(listener)) {
			gpsListeners.add(listener);
		}
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		return GpsStatus.create(lastStatus, 0);
	}

	@Override
	public void simulateGnssStatus(GnssStatus status) {
		super.simulateGnssStatus(status);
		lastStatus = status;
		for (GpsStatus.Listener l : gpsListeners) {
			l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}
}
