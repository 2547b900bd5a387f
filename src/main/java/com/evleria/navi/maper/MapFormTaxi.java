/*
 * Route form for the taxi view: the constructor reads the planned distance once, writes it and
 * empty fare info to the panel manager, then queues panel setup. It offers no menu items and
 * ignores navigation callbacks.
 */
package com.evleria.navi.maper;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * 打车路线形态：显示路线与总里程；车费与单价没有数据，显示为"--"
 */
public class MapFormTaxi extends MapForm {
	public MapFormTaxi(NaviControler controler, int modecode) {
		super(controler, modecode);

		int nDis = m_NaviEngine.VNInterfaceGetDistance();
		// Under 1000 m shows metres; otherwise rounds to the nearest km, so 1499 gives
		// (1499+500)/1000 = 1 KM and 1500 gives 2 KM.
		m_Controler.getMPManager().setDistance(nDis < 1000 ? nDis + " m" : (nDis + 500) / 1000 + " KM");
		m_Controler.getMPManager().setTaxiInfo(null, null);

		Handler handler = m_Controler.getMPManager().GetHandler();
		handler.sendMessage(handler.obtainMessage(0x800 | 2));
	}

	@Override
	public void handleNaviCallback(int cmd, int result) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 地图移开后，返回键回到路线中心
		if (KeyEvent.KEYCODE_BACK != keyCode || isAtCenter())
			return false;
		backToCenter();
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	public void Clear() {
		m_MapAddons.ClearCurPoint();
	}

	@Override
	public void update() {
		m_Map.postInvalidate();
	}
}
