/*
 * Stand-in for the phone's location service (android.location.LocationManager) in one rule: Android
 * refuses GpsStatus listeners only to apps that target SDK 31 or later (compat change
 * BLOCK_GPS_STATUS_USAGE), and this app targets SDK 10, so the listener is kept as on the phone; the
 * rest is Robolectric's location manager.
 */
package com.evleria.stubs;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
	private final Set<GpsStatus.Listener> listeners = new HashSet<GpsStatus.Listener>();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return listeners.add(listener) || true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		listeners.remove(listener);
	}
}
