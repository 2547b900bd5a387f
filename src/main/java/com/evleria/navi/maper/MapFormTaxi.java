package com.evleria.navi.maper;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * 打车路线形态：显示路线、总里程与按里程估算的车费
 */
public class MapFormTaxi extends MapForm {
	/** 起步价（元），含起步里程 */
	static final int TAXI_START_FEE = 10;
	/** 起步里程（米） */
	static final int TAXI_START_DIST = 3000;
	/** 超出起步里程后每公里的价格（元） */
	static final int TAXI_PRICE = 2;

	public MapFormTaxi(NaviControler controler, int modecode) {
		super(controler, modecode);

		int nDis = m_NaviEngine.VNInterfaceGetDistance();
		m_Controler.getMPManager().setDistance(nDis < 1000 ? nDis + " m" : (nDis + 500) / 1000 + " KM");
		m_Controler.getMPManager().setTaxiInfo(GetTaxiFee(nDis) + "元", TAXI_PRICE + "元/公里");

		Handler handler = m_Controler.getMPManager().GetHandler();
		handler.sendMessage(handler.obtainMessage(0x800 | 2));
	}

	/** 按里程估算车费：起步价含起步里程，超出部分每公里计价，不足一公里按一公里 */
	static int GetTaxiFee(int nDis) {
		int nFee = TAXI_START_FEE;
		if (nDis > TAXI_START_DIST)
			nFee += (nDis - TAXI_START_DIST + 999) / 1000 * TAXI_PRICE;
		return nFee;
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
	public boolean onCreateOptionsMenu(Menu menu) {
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
	public void keyBackGPSView() {
		if (m_Controler.isMbToGpsView()) {
			m_Controler.exchangView(false);
		}
	}

	@Override
	public void BTChewei() {
		backToCenter();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void update() {
		m_Map.postInvalidate();
	}
}
