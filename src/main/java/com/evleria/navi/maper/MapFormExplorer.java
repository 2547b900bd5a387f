/*
 * Runs the explorer (map-browsing) mode: it keeps the current-position icon and the return-to
 * center in step with position updates, recenters on request, builds a two-page options menu and
 * carries out its items. Display changes go through an integer state mask: the code reads it from
 * the MP manager, sets or clears bits, and sends the new mask as a handler message to apply it.
 * The static flags are shared by every instance, and the menu page depends on isFirstMenu, which
 * menu selections update. Position updates check whether the map was centered before moving the
 * stored center, so the map follows the position only while the user has not panned away.
 */
package com.evleria.navi.maper;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.Collection;
import com.evleria.navi.Constant;
import com.evleria.navi.Help;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.Setting;
import com.evleria.navi.Sistant;
import com.evleria.ugc.photo.PositionPhoto;

public class MapFormExplorer extends MapForm {
	/**
	 * Matched against resultCode, not requestCode, in onActivityResult.
	 */
	public static final int PRO_RESULT_CODE = 0;// /PRO_RESULT_CODE 属性页回调码
	public static final int AROUND_RESULT_CODE = 1;// /AROUND_RESULT_CODE 导航播报页回调码

	// /POJ_MENUITEMID 途经点菜单ID
	private static final int POJ_MENUITEMID = 0;
	// /COLLECTION_MENUITEMID 收藏菜单ID
	private static final int COLLECTION_MENUITEMID = 2;
	// /CLEAR_MENUITEMID 清除图面菜单ID
	private static final int CLEAR_MENUITEMID = 3;
	// /MORE_MENUITEMID 更多功能菜单ID
	private static final int MORE_MENUITEMID = 4;
	// /EXIT_MENUITEMID 退出应用菜单ID
	private static final int EXIT_MENUITEMID = 5;
	// /SISTANT_MENUITEMID 导航秘书菜单ID
	private static final int SISTANT_MENUITEMID = 6;
	// /PHOTO_MENUITEMID 位置照片菜单ID
	private static final int PHOTO_MENUITEMID = 7;
	// /SETTING_MENUITEMID 设置菜单ID
	private static final int SETTING_MENUITEMID = 9;
	// /HELP_MENUITEMID 帮助菜单ID
	private static final int HELP_MENUITEMID = 10;
	// /BACK_MENUITEMID 返回菜单ID
	private static final int BACK_MENUITEMID = 11;
	// /SEARCH_MENUITEMID 搜索菜单ID
	private static final int SEARCH_MENUITEMID = 12;

	private static final int MENU_OPENTRACK = 14;

	private static final int MENU_CLOSETRACK = 13;

	/**
	 * Once set by BTChewei it is never cleared here, so the current-position toast appears at most
	 * once while the class stays loaded.
	 */
	private static boolean m_bToast = false;

	/**
	 * Set true by SetGPSPoint and false by SetCurPoint, so it records whether the latest position
	 * came from GPS; BTChewei uses it to choose its toast.
	 */
	private static boolean m_bGPS = true;

	/**
	 * True builds the main menu page and false builds the "more" page; MORE sets it false, and
	 * BACK and every second-page item set it true.
	 */
	private boolean isFirstMenu = true;

	public MapFormExplorer(NaviControler controler, int modecode) {
		super(controler, modecode);

		int nState = m_Controler.getMPManager().GetState();
		Handler handler = m_Controler.getMPManager().GetHandler();

		// In route-planning mode the distance bubble is filled in, and bits 3 and 0x100 are sent
		// only if 0x100 is still clear; other modes send nothing.
		switch (modecode) {
		case NaviControler.SETUPCODE_VNRPV:
			setRouteInfo();

			if ((nState & 0x100) == 0)
				handler.sendMessage(handler.obtainMessage(nState
						| 3
						| 0x100));
			break;
		}
	}

	/**
	 * The form must really be a MapFormExplorer, or the cast throws ClassCastException.
	 */
	public static void SetGPSPoint(MapForm form, MapCoordinate coorGPS) {
		m_bGPS = true;
		((MapFormExplorer) form).updateCurPosition(coorGPS.x, coorGPS.y);
	}

	public static void SetCurPoint(MapForm form, MapCoordinate coorGPS) {
		m_bGPS = false;
		((MapFormExplorer) form).updateCurPosition(coorGPS.x, coorGPS.y);
	}

	boolean updateCurPosition(int nX, int nY) {
		// Must be read before SetCenter, which overwrites the stored center and would make the
		// check compare against the new point.
		boolean bAtCenter = isAtCenter();

		int nState = MainInfo.GetInstance().getNaviControler().getMPManager()
				.GetState();
		// 状态位0x2000未置位时才更新当前位置图标
		if ((nState & 0x2000) == 0)
			MainInfo.GetInstance().GetMapAddons()
					.UpdateCurPosition(nX, nY);

		// SetCenter also resets the cross-image shift, so backToCenter may shift the new center
		// once more.
		SetCenter(nX, nY);

		// Returns true only when the map was centered and was moved to the new point; otherwise
		// the view is just redrawn at its current pan.
		if (bAtCenter) {
			backToCenter();
			return true;
		} else {
			m_Map.postInvalidate();
		}

		return false;
	}

	/**
	 * 保存气泡信息
	 * 
	 */
	private void setRouteInfo() {
		if (m_NaviEngine != null) {
			String strInfo = null;
			int nDis = this.m_NaviEngine.VNInterfaceGetDistance();
			// Whole kilometres, rounded half up only from 5 km: 7600 gives 7, then 600 >= 500
			// makes it 8, shown as "8 KM"; 4800 gives 4, which is under 5, so "4800 m" is shown.
			int nLen = nDis / 1000;
			if (nLen >= 5) // 距离不小于5公里时按公里四舍五入
			{
				if (nDis % 1000 >= 500)
					++nLen;
			}

			// A distance of zero or less leaves strInfo null, and null is what setDistance
			// receives.
			if (nDis > 0) {
				if (5 > nLen)
					strInfo = new String(nDis + " m");
				else
					strInfo = new String(nLen + " KM");
			}
			m_Controler.getMPManager().setDistance(strInfo);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		// The back key is always reported as handled, even when the map is already centered and
		// nothing changes.
		case KeyEvent.KEYCODE_BACK:
			if (!isAtCenter()) {
				backToCenter();

				int nState = m_Controler.getMPManager().GetState();
				Handler handler = m_Controler.getMPManager().GetHandler();

				// POI点已经打开，则关闭
				if ((nState & 0x4000) > 0)
					nState -= 0x4000;

				// Only route-planning mode sends the mask with the 0x4000 bit removed and 0x100
				// set; it also refreshes the distance first.
				switch (m_iModeCode) {
				case NaviControler.SETUPCODE_VNRPV:
					setRouteInfo();

					handler.sendMessage(handler
							.obtainMessage(nState
									| 0x100));
					break;
				default:
					break;
				}
			}

			ret = true;
			break;
		}

		return ret;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The two checks are independent: code 0 makes the left bubble recompute its position, and
		// code 1 sets the state to 16.
		if (PRO_RESULT_CODE == resultCode) {
			// 通知气泡重新计算位置
			MainInfo.GetInstance().getNaviControler().getMPManager()
					.getM_MPBrowserLeft().ReSet();
		}

		if (AROUND_RESULT_CODE == resultCode) {
			// 导航播报页回调消息
			MainInfo.GetInstance().getNaviControler().getMPManager()
					.SetState(16);
		}
	}

	@Override
	public void handleNaviCallback(int cmd, int result) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shared by the second-page items that open an activity; COLLECTION builds its own intent.
		Intent intent = new Intent();

		switch (item.getItemId()) {
		case POJ_MENUITEMID:
			m_Controler.removeDialog(289);
			m_Controler.showDialog(289);
			break;
		case COLLECTION_MENUITEMID:
			Intent collection = new Intent();
			collection.setClass(m_Controler, Collection.class);
			m_Controler.startActivity(collection);
			break;
		// Clears in order: the position icon (through the overridden Clear), overlays, route data
		// and navigation, then switches to map-show mode with state 3, shows the POI marker and
		// finally deletes the stored destination records.
		case CLEAR_MENUITEMID:
			Clear();
			MainInfo.GetInstance().GetMapAddons().DeleteEndPoint();
			MainInfo.GetInstance().GetMapAddons().DeleteStartPoint();
			MainInfo.GetInstance().GetMapAddons().ClearCurPOI();
			MainInfo.GetInstance().GetMapAddons().ClearNaviLine();
			MainInfo.GetInstance().GetMapAddons().ClearNaviText();
			MainInfo.GetInstance().GetMapAddons().ClearRedLine();
			MainInfo.GetInstance().GetMapAddons().clearPoj();
			MainInfo.GetInstance().GetVNavi().VNInterfaceDeleteAllPathData();
			MainInfo.GetInstance().getNaviControler().setM_bStartByUser(false);
			MainInfo.GetInstance().GetVNavi().VNInterfaceStopVN();
			m_Controler.onModeChange(-1, NaviControler.SETUPCODE_MAPSHOW);
			MainInfo.GetInstance().getNaviControler().getMPManager()
					.SetState(3);
			m_Controler.getMPManager().getM_MPBrowserLeft().ReSet();
			// Sends a state message with 0x4000 set only if that bit was clear after the SetState
			// call above.
			super.ShowMapCur(true);

			m_Map.postInvalidate();

			OpDB oDB = new OpDB(null);
			oDB.delDestPoint();
			oDB.delNaviDestPoint();
			break;
		case MORE_MENUITEMID:
			// The page flag changes before the empty message asks the menu handler to redisplay
			// the menu.
			isFirstMenu = false;
			Message message = new Message();
			m_Controler.getM_HandlerMenu().sendMessage(message);
			break;
		case EXIT_MENUITEMID:
			Constant c = new Constant();
			c.getExitDialog(m_Controler).show();
			break;
		case SISTANT_MENUITEMID:
			isFirstMenu = true;
			intent.setClass(m_Controler, Sistant.class);
			m_Controler.startActivity(intent);
			break;
		case PHOTO_MENUITEMID:
			isFirstMenu = true;
			intent.setClass(m_Controler, PositionPhoto.class);
			m_Controler.startActivity(intent);
			break;
		case SETTING_MENUITEMID:
			isFirstMenu = true;
			intent.setClass(m_Controler, Setting.class);
			m_Controler.startActivity(intent);
			break;
		case HELP_MENUITEMID:
			isFirstMenu = true;
			intent.setClass(m_Controler, Help.class);
			m_Controler.startActivity(intent);
			break;
		case BACK_MENUITEMID:
			isFirstMenu = true;
			Message message1 = new Message();
			m_Controler.getM_HandlerMenu().sendMessage(message1);
			break;
		case SEARCH_MENUITEMID:
			int nState = m_Controler.getMPManager().GetState();
			// Bits 4 and 0x10 toggle as a pair, keyed on bit 4: 0x4 or 0x14 becomes 0, while 0x10
			// becomes 0x14.
			if ((nState & 4) > 0)
				nState = nState
						& ~0x14;
			else
				nState = nState
						| 0x14;

			Handler handler = m_Controler.getMPManager().GetHandler();
			handler.sendMessage(handler.obtainMessage(nState));
			break;
		case MENU_CLOSETRACK:
			MainInfo.GetInstance().stopRecord();
			break;
		case MENU_OPENTRACK:
			MainInfo.GetInstance().startRecord();
			break;
		}

		// Every item, including an unknown ID, is reported as consumed.
		return true;
	}

	@Override
	public void update() {
		m_Map.postInvalidate();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on each prepare, so track-recording state and the waypoint feature
		// flag are read again each time.
		menu.clear();

		if (isFirstMenu) {
			if (MainInfo.GetInstance().IsFunctionWork_TU_JING_DIAN()) {
				MenuItem itemPOJ = menu.add(0, POJ_MENUITEMID, 0, "途经点");
				itemPOJ.setIcon(R.drawable.ui_menu_poj);
			} else {
				MenuItem itemClear = menu.add(0, SEARCH_MENUITEMID, 0,
						"搜索");
				itemClear.setIcon(R.drawable.ui_menu_search);
			}
			if (MainInfo.GetInstance().isM_bTrackStarted()) {
				MenuItem itemRecordStop = menu.add(0, MENU_CLOSETRACK, 0,
						"停止轨迹记录");
				itemRecordStop
						.setIcon(R.drawable.ui_menu_record_stop);
			} else {
				MenuItem itemRecordStart = menu.add(0, MENU_OPENTRACK, 0,
						"开始轨迹记录");
				itemRecordStart
						.setIcon(R.drawable.ui_menu_record_start);
			}
			MenuItem itemCollection = menu.add(1, COLLECTION_MENUITEMID, 0,
					"我的收藏");
			itemCollection.setIcon(R.drawable.ui_menu_collection);
			MenuItem itemClear = menu.add(1, CLEAR_MENUITEMID, 0,
					"清空地图");
			itemClear.setIcon(R.drawable.ui_menu_clear);
			SubMenu itemMore = menu.addSubMenu(0, MORE_MENUITEMID, 0,
					"更多功能");
			itemMore.setIcon(R.drawable.ui_menu_more);
			MenuItem itemExit = menu.add(0, EXIT_MENUITEMID, 0, "退出应用");
			itemExit.setIcon(R.drawable.ui_menu_exit);
		} else {
			MenuItem itemSistant = menu.add(0, SISTANT_MENUITEMID, 0,
					"导航秘书");
			itemSistant.setIcon(R.drawable.ui_menu_sistant);
			MenuItem itemPhoto = menu.add(0, PHOTO_MENUITEMID, 0,
					"位置照片");
			itemPhoto.setIcon(R.drawable.ui_menu_photo);
			MenuItem itemSetting = menu.add(0, SETTING_MENUITEMID, 0,
					"系统设置");
			itemSetting.setIcon(R.drawable.ui_menu_setting);
			MenuItem itemHelp = menu.add(0, HELP_MENUITEMID, 0, "帮助关于");
			itemHelp.setIcon(R.drawable.ui_menu_help);
			MenuItem itemBack = menu.add(0, BACK_MENUITEMID, 0, "返回");
			itemBack.setIcon(R.drawable.ui_menu_back);
		}

		return true;
	}

	@Override
	public void Clear() {
		MainInfo.GetInstance().GetMapAddons().ClearCurPositionIcon();
	}

	@Override
	public void keyBackGPSView() {
		if(m_Controler.isMbToGpsView()){
			m_Controler.exchangView(false);
		}
	}

	@Override
	public void BTChewei() {
		MapCoordinate coor = MainInfo.GetInstance().GetUserDataManager()
				.GetCurPos();

		// Records whether the map moved, either by backToCenter or by updateCurPosition; only then
		// is the 0x4000 bit removed below.
		boolean bRemoveCur = false;
		if (coor != null) {
			if (!isAtCenter()) {
				backToCenter();
				bRemoveCur = true;
			}

			m_Controler.onModeChange(-1, NaviControler.SETUPCODE_MAPSHOW);

			if (updateCurPosition(coor.x, coor.y))
				bRemoveCur = true;

			// The "last user position" toast appears every time while m_bGPS is false; the
			// "current position" toast appears once.
			if (m_bGPS == false)
				Toast.makeText(m_Controler,
						"途语提示:\n\t 显示最后一次用户位置", Toast.LENGTH_LONG).show();
			else if (!m_bToast) {
				Toast.makeText(m_Controler,
						"途语提示:\n\t 显示用户当前位置", Toast.LENGTH_LONG)
						.show();
				m_bToast = true;
			}
		} else {
			Toast.makeText(m_Controler, "途语提示:\n\t 尚未获取到用户当前位置，请稍候",
					Toast.LENGTH_LONG).show();
		}

		// The mask steps below run even when no position is known.
		boolean bReset = false;

		int nState = MainInfo.GetInstance().getNaviControler().getMPManager()
				.GetState();
		if ((nState & 0x40) > 0) {
			nState -= 0x40;
			bReset = true;
		}

		// Once the position state is past LOC_LASTPOS, bit 0x2000 is set; updateCurPosition then
		// stops moving the icon.
		if (m_Controler.GetPosState() > NaviControler.LOC_LASTPOS) {
			if ((nState & 0x2000) == 0) {
				nState |= 0x2000;
				bReset = true;
			}
		}

		if (bRemoveCur && (nState & 0x4000) > 0) {
			nState -= 0x4000;
			bReset = true;
		}

		// The message is sent only if a bit actually changed; otherwise the MP manager is just
		// reset.
		if (bReset) {
			Handler handler = MainInfo.GetInstance().getNaviControler()
					.getMPManager().GetHandler();
			handler.sendMessage(handler.obtainMessage(nState));
		} else
			m_Controler.getMPManager().ReSet();

	}

}
