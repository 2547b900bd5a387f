/*
 * Drives the traffic radio widget the way the home screen and the system would. setUp places the
 * widget, takes the start intent the widget sends and creates and starts TIService with it. Each
 * test then taps widget views and hands every sent intent to the service, simulates a GPS fix or a
 * GSM cell, and waits for spoken text, widget texts and icons, or data received by the stub
 * TrafficServer. tearDown destroys the service after each test.
 */
package com.evleria.maplet.trafinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleria.TestEnv;
import com.evleria.navi.R;
import com.evleria.stubs.ShadowTTSEngine;
import com.evleria.stubs.ShadowWidgetHost;
import com.evleria.stubs.TrafficServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The traffic radio widget and its service, as the home screen and the system drive them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class TIServiceTest {
	private Application app;
	private ShadowAppWidgetManager widgets;
	private int widgetId;
	/**
	 * Holds the single service instance: tap feeds it every intent the widget sends, and tearDown
	 * destroys it.
	 */
	private ServiceController<TIService> service;

	@Before
	public void setUp() {
		TestEnv.setUp();
		app = RuntimeEnvironment.getApplication();
		// a new process for the widget: the app was never opened, no map was made
		TestEnv.freshMainInfo();
		// This subscriber id is the key under which the stub server keeps the phone's uploaded
		// channels (fab) and reported positions.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460000000000007");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowTTSEngine.clearSpoken();
		// Removes any upload left by an earlier test, so the channel test waits for a fresh one.
		TrafficServer.fab.remove("460000000000007");
		// the phone's media framework: every sound (the background music included) plays half a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// the home screen places the widget, which starts the service
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		widgetId = widgets.createWidget(TIWidget.class, R.layout.tiwidget_idle);
		// Placing the widget must start the service. Its first intent carries TIWidgetAction 1.
		Intent first = shadowOf(app).getNextStartedService();
		assertEquals(1, first.getIntExtra("TIWidgetAction", 0));
		// Uses start id 1. Taps later deliver their intents with start id 2.
		service = Robolectric.buildService(TIService.class, first).create().startCommand(0, 1);
	}

	/** The widget is removed: the system stops the service, whose threads would play on in the next test. */
	@After
	public void tearDown() {
		service.destroy();
	}

	/** Taps a view of the placed widget and hands the intent it sends to the service, as the system does. */
	private void tap(int id) {
		// The click goes to the view in the host's copy of the widget. assertNotNull then requires
		// every tapped view to send a service intent.
		widgets.getViewFor(widgetId).findViewById(id).performClick();
		Intent sent = shadowOf(app).getNextStartedService();
		assertNotNull(sent);
		service.withIntent(sent).startCommand(0, 2);
		// the user's next move comes a while later
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Runs the main-looper work due within one second, so the widget is redrawn before the
		// test checks it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void gpsFix(double lon, double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		// Stamps the fix with the current wall-clock time, so it still counts when the service
		// reads it.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/**
	 * Polls for up to 1500 rounds of 100 ms looper time plus 20 ms of real sleep, about 30 s of
	 * real time. The assertion message names what was awaited.
	 */
	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(what, done.getAsBoolean());
	}

	private String widgetText(int id) {
		View v = widgets.getViewFor(widgetId).findViewById(id);
		// Returns null when the current layout has no such view, since the widget changes layout
		// between idle and running.
		return v == null ? null : ((TextView) v).getText().toString();
	}

	private int icon(int id) {
		ImageView v = widgets.getViewFor(widgetId).findViewById(id);
		// Compares by the resource id the drawable was loaded from, so callers match it against
		// R.drawable ids.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Matches substrings across every text the shadow TTS engine recorded. The spoken text keeps a
	 * comma that the widget text leaves out.
	 */
	private static boolean spoke(String part) {
		for (String s : ShadowTTSEngine.spoken()) {
			if (s.contains(part)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startedWidgetSpeaksTheCityTrafficAndReportsThePosition() throws Exception {
		tap(R.id.ti_btn_start);
		// Before any fix arrives, the widget shows that it is locating the city.
		assertEquals("正在定位确定城市...", widgetText(R.id.tiloadingtext));
		gpsFix(116.39, 39.91);
		// the fix shows at the widget's next update from the service (within the 4 s that a fix counts)
		waitFor("GPS shown", () -> icon(R.id.ti_gps) == R.drawable.tti_gps_on);
		waitFor("first message spoken", () -> spoke("西长安街西单至天安门方向,车多缓慢"));
		assertEquals("西长安街西单至天安门方向车多缓慢", widgetText(R.id.titrafinfotext));
		assertEquals("公共频道", widgetText(R.id.trafinfo_channel));
		assertEquals(R.drawable.tti_star_red, icon(R.id.ti_star_3));
		assertEquals(R.drawable.tti_star_green, icon(R.id.ti_star_4));
		waitFor("position reported", () -> TrafficServer.positions.containsKey("460000000000007"));
		// the music is switched off, then the radio
		tap(R.id.ti_btn_music);
		assertEquals(R.drawable.btn_music_selector, icon(R.id.ti_btn_music));
		// A second start tap stops the radio, and the widget then has a ti_log view again.
		tap(R.id.ti_btn_start);
		assertNotNull(widgets.getViewFor(widgetId).findViewById(R.id.ti_log));
	}

	@Test
	public void stoppedServiceNoLongerAsksForThePosition() {
		tap(R.id.ti_btn_start);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Starting the radio must register location listeners. Destroying the service must remove
		// all of them.
		assertTrue(!shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// the last widget is removed while the radio runs
		service.destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withGpsOffTheGsmCellPlacesThePhone() throws Exception {
		// With the GPS provider disabled, the first message must still be spoken, so the position
		// has to come from the GSM cell set below.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ShadowTelephonyManager tel = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		tel.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		tel.setNetworkOperator("46000");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4101, 20481);
		tel.setCellLocation(cell);
		tap(R.id.ti_btn_start);
		waitFor("first message spoken", () -> spoke("西长安街西单至天安门方向,车多缓慢"));
	}

	@Test
	public void userChannelUploadsTheChannelsAndPlaysTheTrafficOnItsWay() throws Exception {
		ChannelManager mgr = new ChannelManager(app);
		// made on the channel screen, whose ids are the time of making
		mgr.addChannel(new Channel(System.currentTimeMillis(), "上班", new ChannelDestination("公司", 419051760, 143661805)));
		tap(R.id.ti_btn_start);
		gpsFix(116.39, 39.91);
		waitFor("first message spoken", () -> spoke("西长安街"));
		// Tapping right moves from the public channel to the user's channel 1.
		tap(R.id.ti_btn_right);
		assertEquals("频道1-上班", widgetText(R.id.trafinfo_channel));
		waitFor("channels uploaded", () -> TrafficServer.fab.containsKey("460000000000007"));
		byte[] db = TrafficServer.fab.get("460000000000007");
		// Bytes 60 to 63 of the uploaded data are read big-endian (ByteBuffer's default order) and
		// must equal the manager's file version.
		assertEquals(mgr.getFileVersion(), java.nio.ByteBuffer.wrap(db, 60, 4).getInt());
		waitFor("accident on the way spoken", () -> spoke("东单路口东向西发生交通事故"));
		// The construction message is not on this channel's way, so it must not be spoken.
		assertTrue(!spoke("西单北大街道路施工"));
	}

	@Test
	public void weatherChannelReadsTheForecast() throws Exception {
		tap(R.id.ti_btn_start);
		gpsFix(116.39, 39.91);
		waitFor("first message spoken", () -> spoke("西长安街"));
		// Tapping left from the public channel goes to the weather channel.
		tap(R.id.ti_btn_left);
		assertEquals("天气频道", widgetText(R.id.trafinfo_channel));
		waitFor("forecast spoken", () -> spoke("北京今天白天晴，夜间多云"));
	}

	@Test
	public void settingsAndTheTextOpenTheApp() {
		tap(R.id.ti_btn_setting);
		// The settings tap opens APIMain with code 7, and the text tap opens it with code 6.
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals("com.evleria.navi.APIMain", settings.getComponent().getClassName());
		assertEquals(7, settings.getIntExtra("code", 0));
		tap(R.id.ti_log);
		Intent show = shadowOf(app).getNextStartedActivity();
		assertEquals(6, show.getIntExtra("code", 0));

		// Confirming the dialog sends a service intent. The service receives it with start id 3
		// and must then open the app with code 7.
		Intent ask = new Intent(app, GotoNaviToDialog.class).putExtra("actCode", 1);
		Robolectric.buildActivity(GotoNaviToDialog.class, ask).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		assertEquals(7, shadowOf(app).getNextStartedActivity().getIntExtra("code", 0));
	}

	/** The words 开关 and 设置 fit their buttons at the widget's smallest size, before and after the start. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void buttonWordsFitTheSmallestWidget() {
		// Each round measures the widget at exactly 294 by 72 px and requires each button word to
		// stay on one line. The tap at the end of round one switches to the running layout; the
		// second tap stops the radio again.
		for (int round = 0; round < 2; round++) {
			View w = widgets.getViewFor(widgetId);
			w.measure(View.MeasureSpec.makeMeasureSpec(294, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(72, View.MeasureSpec.EXACTLY));
			w.layout(0, 0, 294, 72);
			assertEquals(1, ((TextView) w.findViewById(R.id.ti_btn_start)).getLineCount());
			assertEquals(1, ((TextView) w.findViewById(R.id.ti_btn_setting)).getLineCount());
			tap(R.id.ti_btn_start);
		}
	}
}
