/*
 * Binds to TIService as an in-app client and registers an observer. The test then moves the map
 * focus to a Beijing point and polls until the observer is told of city code 110000. Finally it
 * reads the message list and the traffic index through the same interface.
 */
package com.evleria.maplet.trafinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evleria.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The binder of TIService for in-app clients: a bound observer hears of the city's list and reads it. */
@RunWith(RobolectricTestRunner.class)
public class TIDataServiceTest {
	@Test
	public void boundObserverGetsTheListOfTheFocusedCity() throws Exception {
		TestEnv.setUp();
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), TIService.class);
		ServiceController<TIService> controller = Robolectric.buildService(TIService.class, bind).create();
		TIService service = controller.get();
		// Wraps the binder that onBind returns, as a client in the same process would.
		ITIService ti = ITIService.Stub.asInterface(service.onBind(bind));
		final List<Integer> heard = new ArrayList<Integer>();
		ti.registerListener(new ITIObserver.Stub() {
			public void onTrafficUpdated(int cityCode) {
				synchronized (heard) {
					heard.add(cityCode);
				}
			}
		});
		ti.updateMapFocus(419000000, 143661805);
		// Allows at most 1500 rounds. Each round runs 100 ms of main-looper time and sleeps 20 ms
		// of real time so the service's threads can run, for about 30 s of real time in total.
		for (int i = 0; i < 1500 && !heard.contains(110000); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(heard.toString(), heard.contains(110000));
		TIMsgList list = ti.getTIMsgList();
		// The city's list holds three messages, and the traffic index is 3.
		assertEquals(3, list.size());
		assertEquals(201, list.get(1).evtcode);
		assertEquals(3, ti.getTrafficIndex());
		// the client unbinds: the service stops, with its threads
		controller.destroy();
	}
}
