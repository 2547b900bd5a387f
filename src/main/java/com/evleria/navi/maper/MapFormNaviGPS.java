/*
 * Navigation form used while driving with GPS: the engine reports bind results through
 * handleNaviCallback, which moves the car marker, re-plans from the current position, shows tips
 * or ends navigation. Ending goes through stopNavi, which stops the engine, deletes the saved
 * destination and then, on the UI thread, leaves the simple view, clears the overlay and switches
 * to map browsing. The m_bSimple flag is shared by the menu, the back key and the callbacks, and
 * tracks whether exchangedView(true) is in effect.
 */
package com.evleria.navi.maper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.RouteBook;
import com.evleria.navi.data.MapFormBase;

/**
 * GPS导航形态：导航信息栏，车标跟随吸附位置，偏离后从当前位置重新规划，到达终点结束导航
 */
public class MapFormNaviGPS extends MapForm {
	// /STOP_MENUITEMID 停止导航菜单ID
	private static final int STOP_MENUITEMID = 0;
	// /ROUTE_MENUITEMID 路书菜单ID
	private static final int ROUTE_MENUITEMID = 1;
	// /SIMPLE_MENUITEMID 简易导航菜单ID
	private static final int SIMPLE_MENUITEMID = 2;
	// /CAMERA_MENUITEMID 电子眼菜单ID
	private static final int CAMERA_MENUITEMID = 3;

	/** 简易导航画面是否显示 */
	private boolean m_bSimple = false;

	public MapFormNaviGPS(NaviControler controler, int modecode) {
		super(controler, modecode);

		// 导航信息栏与右侧面板
		Handler handler = m_Controler.getMPManager().GetHandler();
		// Panel setup is queued as a message to the panel manager's handler rather than done
		// inline in the constructor.
		handler.sendMessage(handler.obtainMessage(0x400 | 2));
	}

	public boolean IsSimple() {
		return m_bSimple;
	}

	/** 在界面线程中提示 */
	protected void toast(final String strInfo) {
		// Posting through runOnUiThread lets this be called from any thread, as handleNaviCallback
		// does.
		m_Controler.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(m_Controler, strInfo, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** 结束导航，回到地图浏览 */
	protected void stopNavi() {
		// Engine stop and destination delete run on the calling thread; only the view changes are
		// posted to the UI thread.
		m_NaviEngine.VNInterfaceStopVN();
		new OpDB(null).delNaviDestPoint();
		m_Controler.runOnUiThread(new Runnable() {
			public void run() {
				if (m_bSimple) {
					// The simple view is switched back and the flag reset first, so a later back
					// key does not try to leave it again.
					m_Controler.exchangedView(false);
					m_bSimple = false;
				}
				Clear();
				m_Controler.getMPManager().SetState(3);
				m_Controler.onModeChange(-1, NaviControler.SETUPCODE_MAPSHOW);
			}
		});
	}

	@Override
	public void handleNaviCallback(int cmd, int result) {
		// Only bind events are handled; every other callback type returns at once.
		if (MapFormBase.NAVI_CB_TYPE_BIND != cmd)
			return;

		switch (result) {
		case MapFormBase.NAVI_BIND_OK:
			SetCurPoint(true);
			// While the simple view shows, its own car marker is bound too, guarded against that
			// view being absent.
			if (m_bSimple && m_Controler.GetSNView() != null)
				m_Controler.GetSNView().SetCurPointSimp(true);
			update();
			break;
		case MapFormBase.NAVI_BIND_OFFROUTE:
			SetCurPoint(false);
			update();
			break;
		case MapFormBase.NAVI_BIND_RENAVI:
			// 从当前位置重新规划到终点
			m_Controler.startNavi(32, m_NaviEngine.VNInterfaceGetCurrPos(),
					m_MapAddons.GetCurEndPoint());
			break;
		case MapFormBase.NAVI_BIND_GPSFAIL:
			toast("途语提示:\n\t GPS信号弱，请到开阔地带");
			break;
		case MapFormBase.NAVI_BIND_PATHPOINT:
			toast("途语提示:\n\t 已经过途经点");
			break;
		case MapFormBase.NAVI_BIND_NEAR_PATHPOINT:
			toast("途语提示:\n\t 未能经过途经点，已取消该途经点");
			break;
		case MapFormBase.NAVI_BIND_END:
			toast("途语提示:\n\t 已到达目的地，导航结束");
			stopNavi();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back return false so the caller can handle them.
		if (KeyEvent.KEYCODE_BACK != keyCode)
			return false;

		// In simple view the back key only returns to the full navigation view; a second press
		// then asks whether to stop.
		if (m_bSimple) {
			m_Controler.exchangedView(false);
			m_bSimple = false;
			return true;
		}

		// Stopping waits for the dialog; choosing no just closes it and navigation goes on.
		new AlertDialog.Builder(m_Controler).setTitle("提示")
				.setMessage("是否停止导航？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						stopNavi();
					}
				}).setNegativeButton("否", null).show();
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on each preparation so the camera item's label follows the engine's
		// current state.
		menu.clear();
		menu.add(0, STOP_MENUITEMID, 0, "停止导航").setIcon(
				R.drawable.ui_menu_navi_stop);
		menu.add(0, ROUTE_MENUITEMID, 0, "路书").setIcon(R.drawable.ui_menu_route);
		menu.add(0, SIMPLE_MENUITEMID, 0, "简易导航").setIcon(
				R.drawable.ui_menu_backtomap);
		menu.add(0, CAMERA_MENUITEMID, 0,
				m_NaviEngine.VNInterfaceGetCameraActive() ? "关闭电子眼" : "打开电子眼")
				.setIcon(R.drawable.ui_menu_ec);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case STOP_MENUITEMID:
			stopNavi();
			break;
		case ROUTE_MENUITEMID:
			m_Controler.startActivity(new Intent(m_Controler, RouteBook.class));
			break;
		case SIMPLE_MENUITEMID:
			m_Controler.exchangedView(true);
			m_bSimple = true;
			break;
		case CAMERA_MENUITEMID:
			// Flips the engine's camera alert state and saves the new choice in the monitor
			// setting, as 0 when turned on and 1 when off.
			boolean bActive = !m_NaviEngine.VNInterfaceGetCameraActive();
			m_NaviEngine.VNInterfaceSetCameraActive(bActive);
			new OpDB(m_Controler).updSetting("monitor", bActive ? 0 : 1);
			break;
		}
		return true;
	}
}
