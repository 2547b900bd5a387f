/*
 * Polls a LocationProvider (wifi, GSM cell, CDMA cell) on its own thread while a listener is
 * registered, every getTime2Wait() ms, and hands each fix to the listener on the thread that
 * created the Locationer, as LocationManager does for its providers.
 */
package com.evleria.maplet.trafinfo;

import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;

public class Locationer {

	public interface LocationProvider {
		public int getTime2Wait();

		public Location getLocation();

		public String getName();
	}

	private LocationProvider mProvider;
	private LocationListener mListener = null;
	private Thread mThread = null;
	private Handler mHandler = new Handler();

	public Locationer(LocationProvider provider) {
		mProvider = provider;
	}

	public synchronized void requestLocationUpdates(LocationListener listener) {
		mListener = listener;
		if (mThread == null) {
			mThread = new Thread(mProvider.getName()) {
				public void run() {
					while (mThread == this) {
						final Location loc = mProvider.getLocation();
						if (loc != null) {
							mHandler.post(new Runnable() {
								public void run() {
									LocationListener l = mListener;
									if (l != null)
										l.onLocationChanged(loc);
								}
							});
						}
						try {
							Thread.sleep(mProvider.getTime2Wait());
						} catch (InterruptedException e) {
						}
					}
				}
			};
			mThread.start();
		}
	}

	public synchronized void removeUpdates(LocationListener listener) {
		if (mListener == listener) {
			mListener = null;
			if (mThread != null) {
				Thread t = mThread;
				mThread = null;
				t.interrupt();
			}
		}
	}
}
