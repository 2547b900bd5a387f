package com.evleria.navi.maper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.ScrCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.data.VNInterface;
import com.evleria.navi.pub.NaviInfo;

/**
 * 地图形态的接口
 * 
 */
public abstract class MapForm {
	protected NaviControler m_Controler;
	protected HelloMap m_Map;
	protected LinearLayout m_MapLayout;
	protected VNInterface m_NaviEngine;
	protected LinearLayout m_NaviInfoLayput;
	protected MapAddons m_MapAddons;
	protected int m_iModeCode;

	/**
	 * (-1, -1) means no return center has been set yet; isAtCenter and backToCenter treat either
	 * coordinate being -1 as unset.
	 */
	protected MapCoordinate coorCenter = new MapCoordinate(-1, -1);

	/**
	 * Scratch buffer filled by isAtCenter and backToCenter with the map center they observe.
	 */
	protected MapCoordinate mapCenter = new MapCoordinate();

	/**
	 * True once backToCenter has shifted coorCenter for the cross image; SetCenter clears it.
	 */
	private boolean bCenterShifted = false;

	public MapForm(NaviControler controler, int modecode) {
		m_Controler = controler;
		m_Map = m_Controler.m_Map;
		m_MapLayout = m_Controler.m_MapLayout;
		m_NaviEngine = m_Controler.m_NaviEngine;
		m_MapAddons = MainInfo.GetInstance().GetMapAddons();
		m_iModeCode = modecode;
	}

	/**
	 * 地图结束
	 */
	public void destroy() {
		MainInfo.GetInstance().GetMapAddons().ClearCurPoint();
		MainInfo.GetInstance().GetMapAddons().ClearCurPOI();
	}

	/**
	 * 地图移动后需要返回的中心点
	 * 
	 * @param x
	 * @param y
	 */
	public void SetCenter(int x, int y) {
		coorCenter.x = x;
		coorCenter.y = y;
		bCenterShifted = false;
	}

	/**
	 * 判断当前中心是否就在设定的中心位置
	 * 
	 * @return
	 */
	public boolean isAtCenter() {
		// With no map or no stored center, report "at center" so callers go on following the
		// position.
		if (m_Map == null || -1 == coorCenter.x || -1 == coorCenter.y)
			return true;

		// Also refreshes mapCenter.
		m_Map.MapGetCenter(mapCenter);

		if (mapCenter.x == coorCenter.x && mapCenter.y == coorCenter.y)
			return true;

		return false;
	}

	/** 判断放大图片是否显示 */
	private boolean CheckIsCrossImage() {
		if (m_NaviEngine == null || m_Controler == null)
			return false;
		NaviInfo naviInfo = m_NaviEngine.VNInterfaceGetNaviInfo();
		if (naviInfo == null)
			return false;
		String crsImageName = naviInfo.m_pszArrowImgID;
		if (crsImageName == null)
			return false;
		int nStatus = m_Controler.getM_iCurStatus();
		if ((nStatus == 1 || nStatus == 2)
				&& m_NaviEngine.VNInterfaceCrossImage()
				&& crsImageName.length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 返回到设置的中心
	 * 
	 */
	protected void backToCenter() {
		if (m_Map == null || -1 == coorCenter.x || -1 == coorCenter.y)
			return;

		// When the cross image is shown and the map is tilted at least 45 degrees, the stored
		// center is shifted, once, so the position lands off the screen middle, keeping the image
		// area clear.
		if (!bCenterShifted && CheckIsCrossImage()
				&& MainInfo.GetInstance().GetMap().getController().getDAngle() >= 45.0F) {
			MapCoordinate coor;
			m_Map.MapGetCenter(mapCenter);
			// A zero mapCenter coordinate means the map gave no center, so the stored center is
			// used as the reference.
			if (mapCenter.x != 0 && mapCenter.y != 0) {
				coor = new MapCoordinate(mapCenter.x, mapCenter.y);
			} else {
				coor = new MapCoordinate(coorCenter.x, coorCenter.y);
			}
			MapCoordinate coor_screen = new MapCoordinate();

			// Portrait aims at the point a quarter of the way down; on a 480x800 screen that is
			// pixel (240, 200).
			if (m_Controler.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				int x = m_Controler.getResources().getDisplayMetrics().widthPixels / 2;
				int y = m_Controler.getResources().getDisplayMetrics().heightPixels / 4;

				// Screen coordinates are cast to short, so values above 32767 would wrap.
				ScrCoordinate scrCoor = new ScrCoordinate((short) x, (short) y);
				m_Map.Screen2LonLat(scrCoor, coor_screen);

				// Adds the world offset between that screen point and the reference center to the
				// stored center, so coorCenter is rewritten; it is not shifted again until SetCenter
				// sets a new one.
				coorCenter.x = coor_screen.x + coorCenter.x - coor.x;
				coorCenter.y = coor_screen.y + coorCenter.y - coor.y;

			} else {
				// Landscape aims at the point a quarter of the way across the vertical middle
				// instead.
				int x = m_Controler.getResources().getDisplayMetrics().widthPixels / 4;
				int y = m_Controler.getResources().getDisplayMetrics().heightPixels / 2;

				m_Map.Screen2LonLat(new ScrCoordinate((short) x, (short) y),
						coor_screen);

				coorCenter.x = coor_screen.x + coorCenter.x - coor.x;
				coorCenter.y = coor_screen.y + coorCenter.y - coor.y;
			}
			bCenterShifted = true;
		}

		m_Map.MapSetCenter(coorCenter.x, coorCenter.y);
		m_Map.postInvalidate();
	}

	/**
	 * Clears state bit 0x4000 and posts the new state only when bReset is true; without bReset
	 * nothing changes and false is returned.
	 */
	protected boolean CloseMapCur(boolean bReset) {
		int nState = m_Controler.getMPManager().GetState();
		// POI点已经打开，则关闭
		if ((nState & 0x4000) > 0) {
			nState -= 0x4000;

			if (bReset) {// 刷新地图
				Handler handler = m_Controler.getMPManager().GetHandler();
				handler.sendMessage(handler.obtainMessage(nState));

				return true;
			}
		}

		return false;
	}

	/**
	 * Sets state bit 0x4000 and posts it under the same bReset rule as CloseMapCur.
	 */
	protected boolean ShowMapCur(boolean bReset) {
		int nState = m_Controler.getMPManager().GetState();
		// POI点已经关闭，则打开
		if ((nState & 0x4000) == 0) {
			nState |= 0x4000;

			if (bReset) {// 刷新地图
				Handler handler = m_Controler.getMPManager().GetHandler();
				handler.sendMessage(handler.obtainMessage(nState));

				return true;
			}
		}

		return false;
	}

	protected void SetCurPoint(boolean bBinded) {
		MapCoordinate coor;

		if (!bBinded) {
			coor = m_NaviEngine.VNInterfaceGetCurrPos();
		} else {
			coor = m_NaviEngine.VNInterfaceGetBindPos();
			// 道路坐标
		}

		MainInfo.GetInstance().GetMapAddons().SetCurPoint(bBinded, coor);

		// The at-center test must run before SetCenter overwrites the stored center; otherwise the
		// map would always look off-center.
		boolean bAtCenter = isAtCenter();
		SetCenter(coor.x, coor.y);
		if (bAtCenter)
			backToCenter();
		else
			m_Map.postInvalidate();
	}

	/**
	 * 返回GPS定位
	 */
	public void keyBackGPSView() {
		if (m_Controler.isMbToGpsView()) {
			m_Controler.exchangView(false);
		}
	}

	public void Clear() {
		m_MapAddons.ClearCurPoint();
		m_Map.closeRotate();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public abstract boolean onPrepareOptionsMenu(Menu menu);

	public abstract boolean onOptionsItemSelected(MenuItem item);

	public abstract boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent);

	public void BTChewei() {
		backToCenter();
	}

	public abstract void handleNaviCallback(int cmd, int result);

	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	public void update() {
		m_Map.postInvalidate();
		Handler handler = m_Controler.getMPManager().GetHandler();
		handler.sendMessage(handler.obtainMessage(-1));
	}

}
