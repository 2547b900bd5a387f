package com.evleria.navi.maper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;

import com.evleria.TestEnv;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.RouteBook;
import com.evleria.navi.data.VNInterface;
import com.evleria.navi.data.dataprocessing.VNaviDataManager;
import com.evleria.navi.maper.panels.MapPanelNorth;
import com.evleria.navi.maper.panels.MapRBBrowser;
import com.evleria.navi.maper.panels.NaviInfoViewer;
import com.evleria.navi.maper.panels.NaviSimPanelSpeedManipulation;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.stubs.ShadowTTSEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Route preview, route text, simulated, GPS and taxi navigation on the map screen, over the roads,
 * cameras and junction voices of the data folder; the prompts are the texts the TTS stand-in spoke.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	static final int LAT = 143661805;
	// on 建国门内大街 (link 8), over 京通快速路 (23, a 70 and an 80 camera) to 建国路 (25)
	static final int SX = 419120000, EX = 419330000;
	// on 京通快速路, 470 m before 建国路
	static final int NEAR = 419290000;
	// about 100 m of longitude here
	static final int M100 = 4220;

	private VNInterface engine;

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
		// a MainInfo that other tests left is finalized now, not while the engine runs: it frees the engine
		System.gc();
		System.runFinalization();
		TestEnv.freshMainInfo();
		MainInfo.m_oContext = RuntimeEnvironment.getApplication();
		ShadowTTSEngine.clearSpoken();
	}

	/** The map screen with start and end set as the map menu sets them. */
	private NaviControler start(int setupcode, int sx) {
		MainInfo.GetInstance().GetMapAddons().SetStartPoint(new MapCoordinate(sx, LAT));
		MainInfo.GetInstance().GetMapAddons().SetEndPoint(new MapCoordinate(EX, LAT));
		Intent in = new Intent(RuntimeEnvironment.getApplication(), NaviControler.class).putExtra("setupcode", setupcode);
		NaviControler c = Robolectric.buildActivity(NaviControler.class, in).setup().get();
		engine = MainInfo.GetInstance().GetVNavi();
		return c;
	}

	/** Runs the main looper, and its clock so that prompts play out, until the condition holds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 90000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out; spoken " + ShadowTTSEngine.spoken());
	}

	/**
	 * Runs the simulation until the condition holds. Its ticks come from here, on a thread of their
	 * own as from the engine's 300 ms timer, each followed by two seconds of the main looper, whose
	 * clock plays the prompts out: however busy the machine, the car does not outrun a prompt that
	 * is still playing, which would refuse the next one.
	 */
	void simulate(BooleanSupplier done) throws Exception {
		VNaviDataManager mgr = (VNaviDataManager) field(engine, "m_poVNMger");
		Method cancel = VNaviDataManager.class.getDeclaredMethod("SimTimerCancel");
		cancel.setAccessible(true);
		ExecutorService ticks = Executors.newSingleThreadExecutor();
		try {
			long end = System.currentTimeMillis() + 90000;
			while (!done.getAsBoolean()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out; spoken " + ShadowTTSEngine.spoken());
				}
				cancel.invoke(mgr);
				ticks.submit(mgr::SimTimer).get();
				ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			}
		} finally {
			ticks.shutdown();
		}
	}

	/** A GPS fix at a map coordinate, as LocationBroadcaster passes it on. */
	static void fix(int x, int y) throws InterruptedException {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLongitude(x / 3600000.0);
		loc.setLatitude(y / 3600000.0);
		loc.setSpeed(15);
		loc.setTime(System.currentTimeMillis());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("receiveLocation").putExtra("loc", loc));
		// time for a prompt to play out
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
	}

	static int index(List<String> spoken, String text) {
		for (int i = 0; i < spoken.size(); i++) {
			if (spoken.get(i).equals(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " not in " + spoken);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void previewShowsTheRouteItsDistanceAndSteps() throws Exception {
		NaviControler c = start(3, SX);
		await(() -> engine.VNInterfaceGetNaviLine() != null && (c.getMPManager().GetState() & 0x100) != 0);
		assertEquals(4982, engine.VNInterfaceGetDistance(), 20);
		NaviRouteInfo book = engine.VNInterfaceGetNaviRouteInfo();
		assertEquals(4, book.m_nRouteNum);
		assertEquals("京通快速路", book.m_pNaviRoute[1].m_paeRouteName);
		assertEquals("建国路", book.m_pNaviRoute[2].m_paeRouteName);
		assertEquals(502, book.m_pNaviRoute[3].m_nRouteDir);
		assertTrue(ShadowTTSEngine.spoken().isEmpty());
		drawnOnItsBackground(c, R.drawable.ui_naviinfodist);
	}

	/**
	 * The navigation panel, drawn; its texts lie on its background: nothing right of it or just below
	 * it; and the background ends before the right-hand column (视角, 卫星, 级别).
	 */
	static Bitmap drawnOnItsBackground(NaviControler c, int bg) throws Exception {
		NaviInfoViewer viewer = (NaviInfoViewer) field(field(c.getMPManager(), "m_NaviInfo"), "m_NaviInfoViewer");
		Bitmap shot = Bitmap.createBitmap(viewer.getWidth(), viewer.getHeight(), Bitmap.Config.ARGB_8888);
		viewer.draw(new Canvas(shot));
		Bitmap b = BitmapFactory.decodeResource(viewer.getResources(), bg);
		assertTrue(b.getWidth() <= MapScreen.panel(c, MapPanelNorth.class).getPaddingLeft());
		assertEquals(b.getPixel(1, 1), shot.getPixel(1, 1));
		for (int y = 0; y < b.getHeight() + 20; y++) {
			for (int x = y < b.getHeight() ? b.getWidth() : 0; x < shot.getWidth(); x++) {
				assertEquals(x + "," + y, 0, Color.alpha(shot.getPixel(x, y)));
			}
		}
		return shot;
	}

	@Test
	public void routeTextListsTheStepsInTheBrowserAndDialog300() throws Exception {
		NaviControler c = start(4, SX);
		await(() -> (c.getMPManager().GetState() & 0x1000) != 0 && c.getMPManager().GetRBPOIS() != null);
		assertEquals(4, c.getMPManager().GetRBPOIS().size());
		// the browser's list button
		MapScreen.press(MapScreen.child(MapScreen.child(MapScreen.panel(c, MapRBBrowser.class), 1), 1));
		assertEquals("5千米   8分钟\n出发地\n前行2千米\n向右前方转进入京通快速路\n继续前行4千米\n向右前方转进入建国路\n继续前行480米\n到达目的地\n",
				TestEnv.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

		// RouteBook opens the map on the route text it lists
		assertEquals(11, MapScreen.start(11).getM_iCurStatus());
	}

	@Test
	public void taxiShowsTheRouteWithoutAFare() throws Exception {
		NaviControler c = start(5, SX);
		await(() -> c.GetCurentMapForm() instanceof MapFormTaxi);
		Object info = field(c.getMPManager(), "m_NaviInfo");
		assertEquals("--", field(field(info, "m_NaviInfoViewer"), "m_taxiFee"));
		assertTrue((c.getMPManager().GetState() & 0x800) != 0);
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void simulationSpeaksThePromptsInOrderToTheEnd() throws Exception {
		NaviControler c = start(2, SX);
		// 40 m a tick at the stored 8x speed
		engine.VNInterfaceSetSimStep(5);
		await(() -> c.GetCurentMapForm() instanceof MapFormNaviSim);
		simulate(() -> c.GetCurentMapForm() instanceof MapFormExplorer);
		assertEquals(3, c.getM_iCurStatus());
		List<String> spoken = ShadowTTSEngine.spoken();
		assertEquals("开始模拟导航本路线共计约五公里", spoken.get(0));
		int a = index(spoken, "前方大约一公里向右前方转进入京通快速路");
		int b = index(spoken, "前方测速区限速七十公里");
		int d = index(spoken, "前方大约两百米向右前方转进入京通快速路");
		int e = index(spoken, "前方向右前方转进入京通快速路");
		int f = index(spoken, "前方大约两公里向右前方转进入建国路");
		int g = index(spoken, "前方测速区限速八十公里");
		int h = index(spoken, "前方向右前方转进入建国路");
		assertTrue(spoken.toString(), a < b && b < d && d < e && e < f && f < g && g < h);
		assertEquals("到达目的地感谢使用示例导航服务", spoken.get(spoken.size() - 1));
	}

	/** A menu item of the map screen, chosen as a finger does. */
	static void menu(NaviControler c, String title) {
		RoboMenu m = new RoboMenu(c);
		c.onPrepareOptionsMenu(m);
		c.onOptionsItemSelected(m.findMenuItem(title));
	}

	@Test
	public void simulationPausesJumpsToTheNextPromptPointAndStops() throws Exception {
		NaviControler c = start(2, SX);
		await(() -> c.GetCurentMapForm() instanceof MapFormNaviSim && engine.VNInterfaceGetCurrPos() != null);
		// the speed panel's speed button: one step on (1x, 2x, 4x, 8x, 1x)
		int lever = engine.simSpeedLever();
		MapScreen.press(MapScreen.child(MapScreen.panel(c, NaviSimPanelSpeedManipulation.class), 3));
		assertEquals((lever + 1) % 4, engine.simSpeedLever());
		// the speed panel's pause: the car stays
		engine.SimPause();
		Thread.sleep(400);
		int x = engine.VNInterfaceGetCurrPos().x;
		Thread.sleep(900);
		assertEquals(x, engine.VNInterfaceGetCurrPos().x);
		// the panels are up to date (their refresh sets the speed, as a finger finds them)
		ShadowLooper.idleMainLooper();
		// the camera sign: the 70 camera ahead on this sub-route (建国门内大街)
		assertEquals(70, engine.VNInterfaceGetNaviInfo().m_nSpeedCamera);
		// to the junction onto 京通快速路
		menu(c, "下一提示点");
		await(() -> engine.VNInterfaceGetCurrPos().x == 419179760);
		menu(c, "停止模拟");
		await(() -> c.GetCurentMapForm() instanceof MapFormExplorer);
		assertEquals(3, c.getM_iCurStatus());
	}

	@Test
	public void simulationGuidesOnToTheEndAfterAJumpToThePromptPoint() throws Exception {
		NaviControler c = start(2, SX);
		await(() -> c.GetCurentMapForm() instanceof MapFormNaviSim && engine.VNInterfaceGetCurrPos() != null);
		engine.SimPause();
		// the panels' refresh after the last tick sets the speed, which would drop a jump asked before it
		Thread.sleep(400);
		ShadowLooper.idleMainLooper();
		menu(c, "下一提示点");
		// at the junction onto 京通快速路 the panel shows the turn after it
		await(() -> engine.VNInterfaceGetCurrPos().x == 419179760 && "建国路".equals(engine.VNInterfaceGetNaviInfo().m_paestrInfo1));
		engine.VNInterfaceSetSimStep(5);
		// the speed panel's start button
		MapScreen.press(MapScreen.child(MapScreen.panel(c, NaviSimPanelSpeedManipulation.class), 2));
		simulate(() -> c.GetCurentMapForm() instanceof MapFormExplorer);
		List<String> spoken = ShadowTTSEngine.spoken();
		assertTrue(spoken.toString(), spoken.contains("前方向右前方转进入建国路"));
		assertEquals("到达目的地感谢使用示例导航服务", spoken.get(spoken.size() - 1));
	}

	@Test
	public void gpsNavigationGuidesWarnsOfSpeedingAndReplansFromAnotherRoad() throws Exception {
		new OpDB(null).updSetting("caosu1", 50);
		NaviControler c = start(1, NEAR);
		await(() -> c.GetCurentMapForm() instanceof MapFormNaviGPS && !ShadowTTSEngine.spoken().isEmpty());
		MapFormNaviGPS form = (MapFormNaviGPS) c.GetCurentMapForm();
		menu(c, "路书");
		assertEquals(RouteBook.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		menu(c, "简易导航");
		for (int x = NEAR; x < NEAR + 3 * M100; x += M100) {
			fix(x, LAT);
		}
		assertTrue(form.IsSimple());
		// the simple view shows the distance to the next turn and the turn
		assertEquals("269m", c.GetSNView().sDist);
		assertNotNull(c.GetSNView().tImgs);
		c.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(form.IsSimple());
		NaviInfo info = engine.VNInterfaceGetNaviInfo();
		assertEquals("建国路", info.m_paestrInfo1);
		assertEquals("269m", info.m_paestrInfo2);
		assertEquals("749m", info.m_paestrDisLeft);
		assertEquals("京通快速路", info.m_paestrCurRName);
		assertEquals(5, info.m_nID);
		assertEquals("jgl", info.m_pszArrowImgID);
		// the panel shows its crossing picture from the data folder (grey ground, magenta arrow)
		NaviInfoViewer viewer = (NaviInfoViewer) field(field(c.getMPManager(), "m_NaviInfo"), "m_NaviInfoViewer");
		Bitmap shot = Bitmap.createBitmap(viewer.getWidth(), viewer.getHeight(), Bitmap.Config.ARGB_8888);
		viewer.draw(new Canvas(shot));
		assertEquals(0xff3c3c46, shot.getPixel(4, 4));
		// 54 km/h on the highway, set to 50 in the settings
		await(() -> ShadowTTSEngine.spoken().contains("当前超速请小心驾驶"));
		assertEquals("开始语音导航本路线共计约九百四十九米", ShadowTTSEngine.spoken().get(0));
		// onto 建国路 (link 24) south-west of the junction instead
		MapCoordinate[] line = engine.VNInterfaceGetNaviLine();
		fix(419303260, LAT - 3000);
		fix(419296760, LAT - 6000);
		await(() -> engine.VNInterfaceGetNaviLine() != line && engine.VNInterfaceGetNaviLine() != null
				&& engine.VNInterfaceGetVNStatus() == 1
				&& engine.VNInterfaceGetDistance() < 900);
		assertTrue(c.GetCurentMapForm() instanceof MapFormNaviGPS);
		// the new route starts at the car on 建国路, not on 京通快速路 that it has left
		assertEquals(419296760, engine.VNInterfaceGetNaviLine()[0].x, 30);
		assertEquals(LAT - 6000, engine.VNInterfaceGetNaviLine()[0].y, 30);
		// back up 建国路 30 m a fix: guided from the car on, to the end
		int said = ShadowTTSEngine.spoken().size();
		fix(419296760 + 1083, LAT - 5500);
		info = engine.VNInterfaceGetNaviInfo();
		assertEquals("建国路", info.m_paestrInfo1);
		assertEquals("329m", info.m_paestrInfo2);
		for (int k = 2; k <= 12; k++) {
			fix(419296760 + k * 1083, LAT - 6000 + k * 500);
		}
		for (int x = 419309760 + M100; x < EX; x += M100) {
			fix(x, LAT);
		}
		fix(EX, LAT);
		await(() -> c.GetCurentMapForm() instanceof MapFormExplorer);
		List<String> spoken = ShadowTTSEngine.spoken();
		assertEquals("[前方大约两百米红绿灯路口向右前方转, 前方红绿灯路口向右前方转, 目的地附近减速慢行, 到达目的地感谢使用示例导航服务]",
				spoken.subList(said, spoken.size()).toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gpsNavigationShowsTheCameraSignBeforeAJunctionWithoutCrossingPicture() throws Exception {
		// south on 崇文门内大街 (its 70 camera 307 m before the turn) and left onto 崇文门东大街 to 北京站
		int x = 419068760, turn = 143629405, m100 = 3256;
		MainInfo.GetInstance().GetMapAddons().SetStartPoint(new MapCoordinate(x, turn + 8 * m100));
		MainInfo.GetInstance().GetMapAddons().SetEndPoint(new MapCoordinate(419123700, 143632555));
		NaviControler c = Robolectric.buildActivity(NaviControler.class,
				new Intent(RuntimeEnvironment.getApplication(), NaviControler.class).putExtra("setupcode", 1)).setup().get();
		engine = MainInfo.GetInstance().GetVNavi();
		await(() -> c.GetCurentMapForm() instanceof MapFormNaviGPS && !ShadowTTSEngine.spoken().isEmpty());
		for (int k = 7; k >= 4; k--) {
			fix(x, turn + k * m100);
		}
		NaviInfo info = engine.VNInterfaceGetNaviInfo();
		assertEquals("崇文门东大街", info.m_paestrInfo1);
		assertEquals(70, info.m_nSpeedCamera);
		assertTrue(info.m_nDisToCamera <= 500);
		assertFalse(engine.VNInterfaceCrossImage());
		// the panel draws the sign (red disc) and its distance bar where NaviInfoViewer puts them upright
		Bitmap shot = drawnOnItsBackground(c, R.drawable.ui_naviinfo);
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int bottom = res.getDisplayMetrics().heightPixels - res.getDrawable(R.drawable.ui_panel_menu_3).getIntrinsicHeight();
		int top = bottom - 155 - res.getDrawable(R.drawable.navi_speed_20).getIntrinsicHeight();
		Bitmap sign = BitmapFactory.decodeResource(res, R.drawable.navi_speed_70);
		assertEquals(0xffc62828, shot.getPixel(10 + sign.getWidth() / 2, top + sign.getHeight() / 8));
		Bitmap bar = BitmapFactory.decodeResource(res, R.drawable.navi_speed_bar);
		assertEquals(0xff8c237d, shot.getPixel(10 + bar.getWidth() - 2, bottom - 150 + bar.getHeight() - 2));
	}

	/** Descriptors this process holds open on the crossing picture pack. */
	static long openPacks() throws IOException {
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).endsWith("image.bin");
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}

	@Test
	public void aCrossingPictureMissingFromThePackLeavesThePackClosed() throws Exception {
		NaviControler c = start(1, SX);
		await(() -> c.GetCurentMapForm() instanceof MapFormNaviGPS);
		NaviInfoViewer viewer = (NaviInfoViewer) field(field(c.getMPManager(), "m_NaviInfo"), "m_NaviInfoViewer");
		NaviInfo info = new NaviInfo();
		info.m_pszArrowImgID = "nosuch";
		viewer.setNaviInfo(info);
		long open = openPacks();
		viewer.draw(new Canvas(Bitmap.createBitmap(viewer.getWidth(), viewer.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(open, openPacks());
	}

	@Test
	public void aCrossingPictureLargerThanTheOneBeforeIsDrawn() throws Exception {
		NaviControler c = start(1, SX);
		await(() -> c.GetCurentMapForm() instanceof MapFormNaviGPS);
		NaviInfoViewer viewer = (NaviInfoViewer) field(field(c.getMPManager(), "m_NaviInfo"), "m_NaviInfoViewer");
		// a pack in ImgManager's layout: the header's end, name / start / length records, the pictures
		String[] names = {"small.png", "large.png"};
		int[][] sizes = {{160, 120, 0x3c3c46}, {320, 240, 0x2e7d32}};
		ByteArrayOutputStream head = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
		DataOutputStream records = new DataOutputStream(head);
		for (int i = 0; i < names.length; i++) {
			BufferedImage img = new BufferedImage(sizes[i][0], sizes[i][1], BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(new java.awt.Color(sizes[i][2]));
			g.fillRect(0, 0, sizes[i][0], sizes[i][1]);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			records.writeUTF(names[i]);
			records.writeLong(1 + body.size());
			records.writeInt(png.size());
			png.writeTo(body);
		}
		File pack = File.createTempFile("image", ".bin");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(pack))) {
			out.writeLong(8 + head.size());
			head.writeTo(out);
			body.writeTo(out);
		}
		String shipped = NaviInfoViewer.fileName;
		NaviInfoViewer.fileName = pack.getPath();
		try {
			Bitmap shot = null;
			for (String id : new String[] {"small", "large"}) {
				NaviInfo info = new NaviInfo();
				info.m_pszArrowImgID = id;
				info.m_paestrInfo1 = "建国路";
				info.m_paestrInfo2 = "269m";
				viewer.setNaviInfo(info);
				shot = Bitmap.createBitmap(viewer.getWidth(), viewer.getHeight(), Bitmap.Config.ARGB_8888);
				viewer.draw(new Canvas(shot));
			}
			assertEquals(0xff2e7d32, shot.getPixel(4, 4));
		} finally {
			NaviInfoViewer.fileName = shipped;
		}
	}

	/** With the crossing picture up, the car button puts the map where following puts it, however often pressed. */
	@Test
	public void theCarButtonWithTheCrossingPictureReturnsToWhereFollowingPutsTheMap() throws Exception {
		NaviControler c = start(1, NEAR);
		await(() -> c.GetCurentMapForm() instanceof MapFormNaviGPS && !ShadowTTSEngine.spoken().isEmpty());
		for (int x = NEAR; x < NEAR + 3 * M100; x += M100) {
			fix(x, LAT);
		}
		assertTrue(engine.VNInterfaceCrossImage());
		MapForm form = c.GetCurentMapForm();
		com.evleria.maplet.HelloMap map = MainInfo.GetInstance().GetMap();
		MapCoordinate car = new MapCoordinate(engine.VNInterfaceGetBindPos().x, engine.VNInterfaceGetBindPos().y);
		MapCoordinate at = new MapCoordinate();
		map.MapGetCenter(at);
		form.BTChewei();
		form.BTChewei();
		MapCoordinate now = new MapCoordinate();
		map.MapGetCenter(now);
		assertEquals(at.x, now.x);
		assertEquals(at.y, now.y);
		// moved away, a fix comes, moved further: the button puts the new place as following would
		map.MapSetCenter(SX, LAT);
		fix(NEAR + 3 * M100, LAT);
		MapCoordinate car2 = new MapCoordinate(form.coorCenter.x, form.coorCenter.y);
		map.MapSetCenter(SX + M100, LAT + M100);
		form.BTChewei();
		map.MapGetCenter(now);
		assertEquals(car2.x + at.x - car.x, now.x, 60);
		assertEquals(car2.y + at.y - car.y, now.y, 60);
	}

	@Test
	public void restReminderAfterTheSetDistance() throws Exception {
		NaviControler c = start(1, SX);
		await(() -> c.GetCurentMapForm() instanceof MapFormNaviGPS && !ShadowTTSEngine.spoken().isEmpty());
		engine.VNInterfaceSetTakeRestDist(1);
		for (int k = 0; k <= 10; k++) {
			fix(SX + k * M100, LAT);
		}
		assertEquals("长途旅行中请您不要疲劳驾驶祝您一路平安", ShadowTTSEngine.spoken().get(ShadowTTSEngine.spoken().size() - 1));
	}

	@Test
	public void continuedNavigationPassesTheWaypointAndEndsAtTheDestination() throws Exception {
		new OpDB(null).saveNaviDesPoint(EX, LAT, "建国路");
		new OpDB(null).saveNaviPOJ(0, NEAR + 2 * M100 + 1500, LAT, "途经点");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), NaviControler.class).putExtra("setupcode", 12)
				.putExtra("continue", true);
		NaviControler c = Robolectric.buildActivity(NaviControler.class, in).setup().get();
		engine = MainInfo.GetInstance().GetVNavi();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		fix(NEAR, LAT);
		await(() -> c.GetCurentMapForm() instanceof MapFormNaviGPS && !ShadowTTSEngine.spoken().isEmpty());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		for (int x = NEAR + M100; x <= EX; x += M100) {
			fix(x, LAT);
		}
		fix(EX, LAT);
		await(() -> c.GetCurentMapForm() instanceof MapFormExplorer);
		assertEquals(12, c.getM_iCurStatus());
		List<String> spoken = ShadowTTSEngine.spoken();
		assertTrue(spoken.toString(), index(spoken, "前方前方到达途径点然后向右前方转") < index(spoken, "前方向右前方转进入建国路"));
		assertEquals("到达目的地感谢使用示例导航服务", spoken.get(spoken.size() - 1));
		assertTrue(ShadowToast.showedToast("途语提示:\n\t 已经过途经点"));
		assertTrue(ShadowToast.showedToast("途语提示:\n\t 已到达目的地，导航结束"));
		assertNull(new OpDB(null).getNaviDesPoint());
	}
}
