/*
 * Navigation form for simulated driving: the engine's bind callbacks move the car marker on or off
 * the route, and the end event or the back key calls stopSim. stopSim stops the engine, then on
 * the UI thread sets the panel manager's state and returns to route preview. Menu items step the
 * simulation to the previous or next prompt point, or open the route book.
 */
package com.evleria.navi.maper;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.evleria.navi.R;
import com.evleria.navi.RouteBook;
import com.evleria.navi.data.MapFormBase;

/**
 * 模拟导航形态：沿规划路线模拟行驶并播报，速度面板控制暂停、倍速与上/下一提示点，结束后回到路线预览
 */
public class MapFormNaviSim extends MapForm {
	// /STOP_MENUITEMID 停止模拟菜单ID
	private static final int STOP_MENUITEMID = 0;
	// /LAST_MENUITEMID 上一提示点菜单ID
	private static final int LAST_MENUITEMID = 1;
	// /NEXT_MENUITEMID 下一提示点菜单ID
	private static final int NEXT_MENUITEMID = 2;
	// /ROUTE_MENUITEMID 路书菜单ID
	private static final int ROUTE_MENUITEMID = 3;

	public MapFormNaviSim(NaviControler controler, int modecode) {
		super(controler, modecode);

		// 导航信息栏、模拟速度面板与右侧面板
		Handler handler = m_Controler.getMPManager().GetHandler();
		// Panels are set up by a message queued to the panel manager's handler.
		handler.sendMessage(handler.obtainMessage(0x200 | 2));
	}

	/** 停止模拟，回到路线预览 */
	protected void stopSim() {
		m_NaviEngine.VNInterfaceStopVN();
		m_Controler.runOnUiThread(new Runnable() {
			public void run() {
				m_Controler.getMPManager().SetState(3);
				m_Controler.onModeChange(-1, NaviControler.SETUPCODE_VNRPV);
			}
		});
	}

	@Override
	public void handleNaviCallback(int cmd, int result) {
		// Bind results other than OK, off-route and end fall through the switch and are ignored.
		if (MapFormBase.NAVI_CB_TYPE_BIND != cmd)
			return;

		switch (result) {
		case MapFormBase.NAVI_BIND_OK:
			SetCurPoint(true);
			update();
			break;
		case MapFormBase.NAVI_BIND_OFFROUTE:
			SetCurPoint(false);
			update();
			break;
		case MapFormBase.NAVI_BIND_END:
			stopSim();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK != keyCode)
			return false;
		// Back stops the simulation at once, with no confirmation dialog.
		stopSim();
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first keeps repeated preparation from adding the same items twice.
		menu.clear();
		menu.add(0, STOP_MENUITEMID, 0, "停止模拟").setIcon(
				R.drawable.ui_menu_navi_stop);
		menu.add(0, LAST_MENUITEMID, 0, "上一提示点").setIcon(R.drawable.ui_menu_last);
		menu.add(0, NEXT_MENUITEMID, 0, "下一提示点").setIcon(R.drawable.ui_menu_next);
		menu.add(0, ROUTE_MENUITEMID, 0, "路书").setIcon(R.drawable.ui_menu_route);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case STOP_MENUITEMID:
			stopSim();
			break;
		case LAST_MENUITEMID:
			m_NaviEngine.SimPreSoundPoint();
			break;
		case NEXT_MENUITEMID:
			m_NaviEngine.SimNextSoundPoint();
			break;
		case ROUTE_MENUITEMID:
			m_Controler.startActivity(new Intent(m_Controler, RouteBook.class));
			break;
		}
		return true;
	}
}
