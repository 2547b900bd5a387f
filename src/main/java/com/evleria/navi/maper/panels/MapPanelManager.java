/*
 * Manages a set of map overlay panels inside one FrameLayout, driven by an integer bit mask of
 * mode flags. SetState(int, Activity) creates each panel once, or re-attaches it, and then hands
 * the mask to exChangeState. exChangeState shows or hides each panel for that mask, stores it in
 * m_nState, and calls ReSet to refresh the panels whose bits are set. Other code changes modes by
 * direct calls, or by sending the new mask as a message's what to the Handler. dispatchTouchEvent
 * offers each touch to the visible panels first; unclaimed touches become map gestures. HideAll
 * and RestoreAll suspend and rebuild the overlay from the stored mask.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapPointInfo;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.maplet.mapex.ScrCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.RoutePoiBase;
import com.evleria.navi.obj.PoiBase;
import com.evleria.ugc.photo.facade.EditPositionImpl;
import com.evleria.ugc.photo.facade.EditPositionInterface;
import com.evleria.ugc.photo.obj.Photo;

import java.util.ArrayList;

public class MapPanelManager {
	/**
	 * The handler sends this value to ReSet instead of SetState.
	 */
	public static final int MAP_MODE_RESET 			= -1;		//复位
	public static final int MAP_MODE_NONE 			= 0;		//无状态 
	
	//地图浏览位面板状态关联
	public static final int MAP_MODE_BROWSER_L 		= 1;		//左浏览位面板状态
	public static final int MAP_MODE_BROWSER_R 		= 2;		//右浏览位面板状态
	
	//搜索面板状态关联
	public static final int MAP_MODE_POI_SEARCH			= 4;		//POI搜索面板
	public static final int MAP_MODE_POI_SEARCH_AROUND	= 8;		//周边搜索
	public static final int MAP_MODE_POI_BROWSE	= 16;		//poi浏览
	
	/**
	 * Equals 1 | 2 = 3, so ANDing with it matches either side browser panel.
	 */
	public static final int MAP_MODE_BROWSER   				=   MAP_MODE_BROWSER_L | MAP_MODE_BROWSER_R;		//左右浏览位面板状态

	public static final int MAP_MODE_MAPINFO    			=    64;		//地图信息面板
	public static final int MAP_MODE_RULE    				=    32;		//地图比例面板
	public static final int MAP_MODE_ROUTE_PV				=   256;		//预览路径
	public static final int MAP_MODE_ROUTE_SIM				=   512;		//模拟路径
	public static final int MAP_MODE_ROUTE_NV				=  1024;		//导航路径
	public static final int MAP_MODE_ROUTE_TAXI				=  2048;		//打车路径
	public static final int MAP_MODE_ROUTE_RB				=  4096;		//换乘路径
	
	public static final int MAP_MODE_CUR					=  16384;		//十字光标面板
	public static final int MAP_MODE_MYPOS					=  8192;		//定位信息
	
	public static final int m_nBTSize				= 16;		//每个按钮占size
	
	private MapPanelMenu m_MPMenu = null;							
	private MapPanelNorth m_MPNorth = null;												//顶层状态面板
	private MapPanelMapRule m_MPRule = null; 
	private MapPanelLeft m_MPBrowserLeft = null;													//左浏览位面板
    public MapPanelLeft getM_MPBrowserLeft() {
		return m_MPBrowserLeft;
	}

	private MapPanelRight m_MPBrowserRight = null;												//右浏览位面板
	private NaviSimPanelSpeedManipulation  m_NVSimSpeedMani = null;						//模拟导航速度调节面板
	private MapPanelSearch m_MPSearch = null;
	private MapPanelSearchAround m_MPSearchAround = null;
	private MapPanelPoiBrowser m_MPPoiBrowser = null;
	private MapPanelNaviInfo m_NaviInfo = null;
	private MapInfoPanel m_MapInfo = null;
	private MapRBBrowser m_MRBBrowser = null;
	private MapPanelGpsAccuracy m_GpsAccuracy = null;

	private MapCursorLayer m_oMapCur = null;
	
	/**
	 * Holds the mask currently applied. Only exChangeState stores a new mask, and CloseAll clears
	 * it to 0. ReSet, RestoreAll, OnResume and the touch code all read their decisions from it.
	 */
	private  int m_nState = 0;
	private FrameLayout m_container = null;
	
	/**
	 * Set only in SetState(int, Activity). While it is null, SetState(int) does nothing and
	 * HideAll and CloseAll return at once.
	 */
	private Activity m_Act = null;
	private Context m_Context = null;

	private boolean m_bMotionMove = false;

	/**
	 * Anchor of the current touch gesture. It is set on ACTION_DOWN and moved again after each
	 * long press fires.
	 */
	private int m_nXOld = 0;
	private int m_nYOld = 0;
	/**
	 * Becomes true once a move leaves the 15 pixel radius around the anchor. It stays true until
	 * the next down or up event.
	 */
	private boolean m_bDrag = false;
	
	private boolean m_bPaused = false;
	 
	private int m_nMotionMove = 0;
	/**
	 * Start time of the current hold, in milliseconds. The long press and short pause thresholds
	 * are measured from it.
	 */
	private long m_nTime = 0;
	
	/**
	 * False from HideAll until RestoreAll. While false, the handler drops messages, ReSet and
	 * OnResume return at once, and touches are not handled.
	 */
	private boolean  m_bIsEndaled = true;
	
	// 收到的消息为新的面板状态，MAP_MODE_RESET 表示复位
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while disabled are dropped, not kept for later.
			if (m_bIsEndaled)
			{
				if (msg.what == MAP_MODE_RESET)
				{
					ReSet();
				}
				else
				{
					SetState(msg.what);
				}
			}
		}
	};
	
	/**
	 * Only stores its arguments. No panel exists until SetState(int, Activity) runs.
	 */
	public MapPanelManager(Context context, FrameLayout container){
		m_Context = context;
		m_container = container;
	} 
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bRes = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			// Enter goes to the search panel only while the search bit is set.
			if((m_nState & MAP_MODE_POI_SEARCH) != 0)
				bRes = m_MPSearch.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_SEARCH:
			{
				// Search toggles the search and POI browse bits as a pair, clearing both if either
				// is set. For example, 2 | 4 = 6 becomes 2, and 2 becomes 2 | 4 | 16 = 22.
				int nState = m_nState;
				int nMode = MAP_MODE_POI_SEARCH | MAP_MODE_POI_BROWSE;
				if((m_nState & nMode) > 0)
					nState &= ~nMode;
				else
					nState |= nMode;
				exChangeState(nState);
				
				bRes = true;
			}
			break;
		default:
			break;
		}
		return bRes;
	}

	public MapPanelPoiBrowser getM_MPPoiBrowser() {
		return m_MPPoiBrowser;
	}

	public MapPanelSearch getM_MPSearch() {
		return m_MPSearch;
	}

	public MapPanelSearchAround getM_MPSearchAround() {
		return m_MPSearchAround;
	}

	/**
	 * Needs the panels from SetState(int, Activity), because m_NaviInfo is dereferenced without a
	 * null check.
	 */
	public void OnResume() 
	{
		if (m_bIsEndaled)
		{
			// Status code for the navi info viewer: preview gives 2, simulation or navigation
			// gives 1, taxi gives 3, and anything else gives 0. Preview is checked first, so it
			// wins when several route bits are set.
			int nStat = 0;
			if ((m_nState & MAP_MODE_ROUTE_PV) > 0)
			{
				nStat = 2;
			}
			else if (((m_nState & MAP_MODE_ROUTE_SIM) > 0) || ((m_nState & MAP_MODE_ROUTE_NV) > 0))
			{
				nStat = 1;
			}	
			else if ((m_nState & MAP_MODE_ROUTE_TAXI) > 0)
			{
				nStat = 3; 
			}
			m_NaviInfo.m_NaviInfoViewer.setStat(nStat);
			int nState = m_nState;
			// Subtracting is exact only because the bit was just tested as set. The mask is
			// reapplied without map info.
			if ((m_nState & MAP_MODE_MAPINFO) > 0)
			{
				nState -= MAP_MODE_MAPINFO;
			}
			exChangeState(nState);
		}
	}
	
	/**
	 * Only the panel is hidden, not the MYPOS bit. The next exChangeState, as in OnResume, shows
	 * the panel again.
	 */
	public void OnStop() {
		if( (m_nState & MAP_MODE_MYPOS) > 0)
			m_GpsAccuracy.HidePanel(m_Act);
	}
	
	public int GetState()
	{
		return m_nState;
	}
	
	public Handler GetHandler()
	{
		return m_Handler;
	}

	public void SetGPSInfo(GpsStatus gsv)
	{
		// A GONE north panel still passes this check, because only INVISIBLE is excluded.
		if (m_MPNorth != null && View.INVISIBLE != m_MPNorth.getVisibility() && gsv != null)
		{
			m_MPNorth.setGpsStatus(gsv);
		}
	}

	public void SetCurSpeed(int nSpeed)
	{
		if (m_NaviInfo != null)
		{
			m_NaviInfo.m_NaviInfoViewer.SetCurSpeed(nSpeed);
		}
	}
	
	public void SetSpeed(int nSpeed){
		if (m_NaviInfo != null)
		{
			m_NaviInfo.m_NaviInfoViewer.SetCurSpeed(nSpeed);
		}
	}
	
	public void setDistance( String strdis ) {
		if (m_NaviInfo != null)
		{
			// A null distance is shown as "----".
			if( strdis == null )
				strdis = "----";
			
			m_NaviInfo.m_NaviInfoViewer.setDistance(strdis);
		}
	}
	
	//Taxi面板信息更新接口
	public void setTaxiInfo( String pwszFee, String pwszPri ) {

		if (m_NaviInfo != null)
		{
			// Null fee and price texts are shown as "--".
			if( pwszFee == null )
				pwszFee = "--";
			if( pwszPri == null )
				pwszPri = "--";
			
			m_NaviInfo.m_NaviInfoViewer.setTaxiInfo(pwszFee, pwszPri);
		}
	
	}

	public void NaviInfoUpdate()
	{
		if (m_NaviInfo != null)
		{
			// postInvalidate queues a redraw on the UI thread, so it can be called from any
			// thread.
			m_NaviInfo.postInvalidate();
		}
	}
	
	public void HideMapInfo()
	{
		if (m_MapInfo != null)
		{
			m_MapInfo.setVisibility(View.GONE);
		}
	}
	
	public void SetPOISelect(int index)
	{
		// Adding the bit is exact only because it was tested as clear. exChangeState runs ShowPOI
		// before the index is selected.
		if ((m_nState & MAP_MODE_POI_BROWSE) == 0)
		{
			exChangeState(m_nState + MAP_MODE_POI_BROWSE);
		}

		if (m_MPPoiBrowser != null)
		{
			m_MPPoiBrowser.SelectSet(index);
		}
	}
	public void SetRBPOISelect(int index)
	{
		// Adds the RB route bit the same way, so the RB browser is shown before its entry is
		// selected.
		if ((m_nState & MAP_MODE_ROUTE_RB) == 0)
		{
			exChangeState(m_nState + MAP_MODE_ROUTE_RB);
		}

		if (m_MRBBrowser != null)
		{
			m_MRBBrowser.SelectSet(index);
		}
	}
	/**
	 * Refreshes panels from the stored m_nState. It only changes visibility for the simulation
	 * speed panel and the POI browser. The menu and north panels are refreshed whatever the mask.
	 */
	public void ReSet()
	{
		if (!m_bIsEndaled) return;
		if (m_MPNorth != null)
		{
			m_MPNorth.ReSet();
		}
		
		// Only the preview, simulation, navigation and taxi bits reset navi info; the RB bit alone
		// does not.
		if (((m_nState & MAP_MODE_ROUTE_PV) > 0) || ((m_nState & MAP_MODE_ROUTE_SIM) > 0) || ((m_nState & MAP_MODE_ROUTE_NV) > 0) || ((m_nState & MAP_MODE_ROUTE_TAXI) > 0))
		{
			m_NaviInfo.ReSet();
		}
		
		if (m_NVSimSpeedMani != null)
		{
			// The speed panel is refreshed only in simulation without POI browsing; otherwise it
			// is hidden.
			if (((m_nState & MAP_MODE_ROUTE_SIM) > 0) && ((m_nState & MAP_MODE_POI_BROWSE) == 0))
				m_NVSimSpeedMani.ReSet();
			else m_NVSimSpeedMani.HidePanel(m_Act);
			
		}

		if ((m_nState & MAP_MODE_BROWSER_L) > 0 && (m_MPBrowserLeft != null))
			m_MPBrowserLeft.ReSet();

		if ((m_nState & MAP_MODE_BROWSER_R) > 0 && (m_MPBrowserRight != null))
			m_MPBrowserRight.ReSet();
		
		if (((m_nState & MAP_MODE_POI_BROWSE) > 0))
		{
			// The POI browser is hidden when GetPOIS finds no results in either search panel.
			if (GetPOIS() == null)
			{
				m_MPPoiBrowser.HidePanel(m_Act);
			}
			else 
			{
				m_MPPoiBrowser.ShowPanel(m_Act);
			}
		}
		if (((m_nState & MAP_MODE_ROUTE_RB) > 0) && m_MRBBrowser != null)
			m_MRBBrowser.ReSet();

		if ((m_nState & MAP_MODE_POI_SEARCH) > 0 && (m_MPSearch != null))
			m_MPSearch.ReSet();
		
		if ((m_nState & MAP_MODE_POI_SEARCH_AROUND) > 0 && (m_MPSearchAround != null))
			m_MPSearchAround.ReSet();
		
		if ((m_nState & MAP_MODE_MAPINFO) > 0 && (m_MapInfo != null))
		{
			m_MapInfo.ReSet();
		}
		
		if (m_MPMenu != null)
		{
			m_MPMenu.ReSet();
		}
	}
	
	/**
	 * Later blocks can override what earlier blocks set for navi info. The search, search around
	 * and POI browse blocks each set it to GONE after the route block. Keep this order when adding
	 * panels.
	 */
	public void exChangeState(int nState)
	{
		int nstat = 0;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Any of the five route bits shows the navi info block. For RB alone (4096), nstat stays
		// 0, navi info becomes visible, and the RB browser is shown.
		if (((nState & MAP_MODE_ROUTE_PV) > 0) || ((nState & MAP_MODE_ROUTE_SIM) > 0) || ((nState & MAP_MODE_ROUTE_NV) > 0) || ((nState & MAP_MODE_ROUTE_TAXI) > 0) || ((nState & MAP_MODE_ROUTE_RB) > 0))
		{
			boolean bRBPOI = true;
			if (((nState & MAP_MODE_ROUTE_PV) > 0))
			{
				nstat = 2;
			}
			else if (((nState & MAP_MODE_ROUTE_SIM) > 0) || ((nState & MAP_MODE_ROUTE_NV) > 0))
			{
				nstat = 1;
			}	
			else if (((nState & MAP_MODE_ROUTE_TAXI) > 0))
			{
				nstat = 3; 
			}
			
			m_NaviInfo.m_NaviInfoViewer.setStat(nstat);
			
			// Either search mode keeps navi info INVISIBLE and closes the RB browser, even during
			// a route.
			if ((nState & MAP_MODE_POI_SEARCH) > 0 || (nState & MAP_MODE_POI_SEARCH_AROUND) > 0 )
			{
				bRBPOI = false;
				m_MRBBrowser.HidePanel(m_Act);
			}
			
			if (bRBPOI == true)
			{
				m_NaviInfo.setVisibility(View.VISIBLE);
				if (((nState & MAP_MODE_ROUTE_RB) > 0)) 
				{
					m_MRBBrowser.ShowPanel(m_Act);
				}
			}
			else
			{
				m_NaviInfo.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			if (m_NaviInfo != null) m_NaviInfo.setVisibility(View.GONE);
		}
		
		// The RB browser closes whenever its bit is clear, whatever the other route bits are.
		if ((nState & MAP_MODE_ROUTE_RB) <= 0)
		{
			m_MRBBrowser.HidePanel(m_Act);
		}
		
		if ((nState & MAP_MODE_RULE) > 0)
		{
			m_MPRule.ShowPanel(m_Act);
		}
		else
		{
			m_MPRule.HidePanel(m_Act);
		}
		
		if ((nState & MAP_MODE_MYPOS) > 0)
		{
			m_GpsAccuracy.ShowPanel(m_Act);
		}
		else
		{
			m_GpsAccuracy.HidePanel(m_Act);
		}
		
		if( (nState & MAP_MODE_CUR) > 0 ){
			m_oMapCur.setVisibility(View.VISIBLE);
		}else {
			m_oMapCur.setVisibility(View.INVISIBLE);
		}
			
		
		//模拟 定巡
		if (((nState & MAP_MODE_ROUTE_SIM) > 0))
		{
			// For example, 512 | 2 = 514 shows the speed panel, but 514 | 16 hides it.
			if (((nState & MAP_MODE_BROWSER_R) > 0) && ((nState & MAP_MODE_POI_BROWSE) == 0))
			{
				if (m_NVSimSpeedMani != null) m_NVSimSpeedMani.ShowPanel(m_Act);
			}
			else
			{
				if (m_NVSimSpeedMani != null) m_NVSimSpeedMani.HidePanel(m_Act);
			}
		}
		else
		{
			if (m_NVSimSpeedMani != null) m_NVSimSpeedMani.HidePanel(m_Act);
		}
		
		if ((nState & MAP_MODE_BROWSER_L) > 0)
			m_MPBrowserLeft.ShowPanel(m_Act);
		else
			m_MPBrowserLeft.HidePanel(m_Act);

		// Without the right browser the north panel is hidden too. At 471 its visibility is tied
		// to the right bit again.
		if ((nState & MAP_MODE_BROWSER_R) > 0)
		{
			m_MPBrowserRight.ShowPanel(m_Act);
		} else
		{
			m_MPBrowserRight.HidePanel(m_Act);
			m_MPNorth.HidePanel(m_Act);
		}
		
		//poi search
		if ((nState & MAP_MODE_POI_SEARCH) > 0)
		{
			if (m_NaviInfo != null) m_NaviInfo.setVisibility(View.GONE);
			m_MPSearch.ShowPanel(m_Act);
			m_MPSearchAround.setVisibility(View.GONE);
			if (m_MRBBrowser != null) m_MRBBrowser.HidePanel(m_Act);
			m_MPNorth.setVisibility(View.INVISIBLE);
		} 
		else
		{
			if (m_MPSearch != null) m_MPSearch.HidePanel(m_Act);
			if ((nState & MAP_MODE_BROWSER_R) > 0) m_MPNorth.setVisibility(View.VISIBLE);
		}
		
		//MapInfo
		if ((nState & MAP_MODE_MAPINFO) <= 0)
		{
		
			if (m_MapInfo != null)
			{
				m_MapInfo.setVisibility(View.GONE);
			}
		}
		
		//poi search around
		if ((nState & MAP_MODE_POI_SEARCH_AROUND) > 0)
		{
			if (m_NaviInfo != null) m_NaviInfo.setVisibility(View.GONE);
			m_MPSearchAround.setVisibility(View.VISIBLE);
			m_MPSearch.ReSet();
			if (m_MRBBrowser != null) m_MRBBrowser.HidePanel(m_Act);
		}else
		{
			if (m_MPSearchAround != null)
			{
				m_MPSearchAround.setVisibility(View.GONE);
			}
		}
		
		// m_nState must be assigned before the POI browser shows its first POI, which posts the
		// stored mask plus the map info bit, and before ReSet(), which chooses which panels to
		// refresh from the stored mask.
		m_nState = nState;
		
		// ShowPOI runs only after m_nState is stored, as the comment above requires.
		if ((nState & MAP_MODE_POI_BROWSE) > 0)
		{
			if (m_NaviInfo != null) m_NaviInfo.setVisibility(View.GONE);
			
			if (m_MPPoiBrowser.getVisibility() != View.VISIBLE)
			{
				m_MPPoiBrowser.setVisibility(View.VISIBLE);
			}
			m_MPPoiBrowser.ShowPOI();
		}
		else
		{
			if (m_MPPoiBrowser != null)m_MPPoiBrowser.setVisibility(View.GONE);
		}

		// Refreshes the panels for the new mask. It returns at once if the manager is disabled.
		ReSet();
	}
	
	/**
	 * Each panel that exists recomputes its position for the new configuration.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{	
		if (m_MapInfo != null)
		{
			m_MapInfo.SetPos();
		}
		
		if (m_MPMenu != null)
		{
			m_MPMenu.SetPos();
		}
		
		if (m_MPNorth != null)
		{
			m_MPNorth.SetPos();
		}
		
		if (m_MPBrowserLeft != null)
		{
			m_MPBrowserLeft.SetPos();
		}	
		
		if (m_NVSimSpeedMani != null)
		{
			m_NVSimSpeedMani.SetPos();
		}

		if (m_MPBrowserRight != null)
		{
			m_MPBrowserRight.SetPos();
		}	
		
		if (m_MPSearch != null)
		{
			m_MPSearch.SetPos();
			m_MPSearch.onConfigurationChanged(newConfig);
		}	
		
		if (m_MPSearchAround != null)
		{
			m_MPSearchAround.SetPos();
		}
		
		if (m_MPPoiBrowser != null)
		{
			m_MPPoiBrowser.SetPos();
			// removeDialog discards the activity's managed dialog with id 265, so it is built
			// again the next time it is shown.
			if (m_Act != null)
			{
				m_Act.removeDialog(265);
			}
		}
		
		if (m_NaviInfo != null)
		{
			m_NaviInfo.m_NaviInfoViewer.onConfigurationChanged(newConfig);
		}
		
		if (m_MRBBrowser != null)
		{
			m_MRBBrowser.SetPos();
		}
		
		if (m_MPRule != null)
		{
			m_MPRule.SetPos();
		}
	}

	/**
	 * Makes panels invisible without touching m_nState, so RestoreAll can rebuild the same layout.
	 * If m_Act is null, nothing changes, including the enabled flag.
	 */
	public void HideAll() 
	{
		if (m_Act != null)
		{
			if (m_oMapCur != null)
				m_oMapCur.setVisibility(View.INVISIBLE);
			if( m_GpsAccuracy != null )
				m_GpsAccuracy.HidePanel(m_Act);
			if ((m_MPMenu != null) && (m_MPMenu.getVisibility() == View.VISIBLE))
			{
				m_MPMenu.setVisibility(View.INVISIBLE);
			}

			if ((m_MPNorth != null) && (m_MPNorth.getVisibility() == View.VISIBLE))
			{
				m_MPNorth.setVisibility(View.INVISIBLE);
			}

			if ( ((m_MPBrowserLeft != null) && (m_MPBrowserLeft.getVisibility() == View.VISIBLE))
					|| ((m_MPBrowserRight != null) && (m_MPBrowserRight.getVisibility() == View.VISIBLE))
					|| ((m_NVSimSpeedMani != null) && (m_NVSimSpeedMani.getVisibility() == View.VISIBLE))
					)
			{
				// The three side panels are hidden together as soon as any one of them is visible.
				m_MPBrowserLeft.setVisibility(View.INVISIBLE);
				m_MPBrowserRight.setVisibility(View.INVISIBLE);
				m_NVSimSpeedMani.setVisibility(View.INVISIBLE);
			}
			
			if ((m_MPSearch != null) && (m_MPSearch.getVisibility() == View.VISIBLE))
			{
				m_MPSearch.HidePanel(m_Act);
			}

			if ((m_MPSearchAround != null) && (m_MPSearchAround.getVisibility() == View.VISIBLE))
			{
				m_MPSearchAround.setVisibility(View.INVISIBLE);
			}

			
			if (m_MPPoiBrowser != null && m_MPPoiBrowser.getVisibility() == View.VISIBLE)
			{
				m_MPPoiBrowser.setVisibility(View.INVISIBLE);
			}
			
			if (m_MRBBrowser != null && m_MRBBrowser.getVisibility() == View.VISIBLE)
			{
				m_MRBBrowser.HidePanel(m_Act);
			}
			
			if (m_NaviInfo != null && m_NaviInfo.getVisibility() == View.VISIBLE)
				{
				m_NaviInfo.setVisibility(View.INVISIBLE);
			
			}
			
			if ((m_MPRule != null) && (m_MPRule.getVisibility() == View.VISIBLE))
			{
				m_MPRule.setVisibility(View.INVISIBLE);
			}
			
			if ((m_MapInfo != null) && (m_MapInfo.getVisibility() == View.VISIBLE))
			{
				m_MapInfo.setVisibility(View.INVISIBLE);
			}

			m_bIsEndaled = false;
		}
	}
	
	/**
	 * Rebuilds the layout from m_nState and needs every panel to exist. The enabled flag is set
	 * first, so the ReSet calls on the panels below run normally.
	 */
	public void RestoreAll()  
	{
		m_bIsEndaled = true;
		m_MPMenu.setVisibility(View.VISIBLE);
		
		if( (m_nState & MAP_MODE_CUR) > 0 )
			m_oMapCur.setVisibility(View.VISIBLE);
		
		if ((m_nState & MAP_MODE_MYPOS) > 0)
		{
			m_GpsAccuracy.ShowPanel(m_Act);
		}
		
		if ((m_nState & MAP_MODE_BROWSER_L) > 0)
		{
			m_MPBrowserLeft.ShowPanel(m_Act);
		}
		
		if (((m_nState & MAP_MODE_ROUTE_SIM) > 0) && ((m_nState & MAP_MODE_BROWSER_R) > 0))
		{
			m_NVSimSpeedMani.ShowPanel(m_Act);
		}
		
		if ((m_nState & MAP_MODE_BROWSER_R) > 0)
		{
			m_MPBrowserRight.ShowPanel(m_Act);
			// The north panel comes back only with the right browser bit and no search bit. For
			// example, 512 | 2 shows the speed, right and north panels.
			if ((m_nState & MAP_MODE_POI_SEARCH) <= 0)
			{
				m_MPNorth.ShowPanel(m_Act);
			}
		}
		
		if ((m_nState & MAP_MODE_POI_BROWSE) > 0)
		{
			m_MPPoiBrowser.setVisibility(View.VISIBLE);
		}
		
		m_MapInfo.ReSet();
		
		if ((m_nState & MAP_MODE_POI_SEARCH) > 0)
			{m_MPSearch.ShowPanel(m_Act);}
		else if ((m_nState & MAP_MODE_POI_SEARCH_AROUND) > 0)
			m_NaviInfo.setVisibility(View.GONE);
		else 
		{
			// This route check appears in both the search and search-around branches. Navi info
			// becomes visible only when both search modes are off.
			if(((m_nState & MAP_MODE_ROUTE_PV) > 0)
			 || ((m_nState & MAP_MODE_ROUTE_SIM) > 0) 
			 || ((m_nState & MAP_MODE_ROUTE_NV) > 0) 
			 || ((m_nState & MAP_MODE_ROUTE_TAXI) > 0)
			 || ((m_nState & MAP_MODE_ROUTE_RB) > 0)
				)
					m_NaviInfo.setVisibility(View.VISIBLE);
			
			if ((m_nState & MAP_MODE_ROUTE_RB) > 0) 
			{
				m_MRBBrowser.ReSetResult();
				m_MRBBrowser.ShowPanel(m_Act);
			}
		}

		if ((m_nState & MAP_MODE_POI_SEARCH_AROUND) > 0)
		{
			m_MPSearchAround.setVisibility(View.VISIBLE);
		}
		else if ((m_nState & MAP_MODE_POI_SEARCH) > 0)
			m_NaviInfo.setVisibility(View.GONE);
		else 
		{
			if(((m_nState & MAP_MODE_ROUTE_PV) > 0)
			 || ((m_nState & MAP_MODE_ROUTE_SIM) > 0) 
			 || ((m_nState & MAP_MODE_ROUTE_NV) > 0) 
			 || ((m_nState & MAP_MODE_ROUTE_TAXI) > 0)
			 || ((m_nState & MAP_MODE_ROUTE_RB) > 0)
				)
					m_NaviInfo.setVisibility(View.VISIBLE);
			
			if ((m_nState & MAP_MODE_ROUTE_RB) > 0) 
			{
				m_MRBBrowser.ReSetResult();
				m_MRBBrowser.ShowPanel(m_Act);
			}
		}
	}
	
	// 用于分发Touch事件，菜单可点击时，则点击优先于任何面板对地图浏览位的操作
	public boolean dispatchTouchEvent(MotionEvent ev){
		boolean bRes = false;
		if (!m_bIsEndaled) return bRes;
		// Panels see the touch moved up by 38 pixels. If a panel claims it, the event is returned
		// with that offset still applied.
		ev.setLocation(ev.getX(), ev.getY()- 38);

		// The first visible panel that consumes the event wins, in the order of this chain.
		if(m_MPMenu != null && m_MPMenu.getVisibility() == View.VISIBLE && m_MPMenu.dispatchTouchEvent(ev)) {
			bRes = true;
		}
		else if(m_MPNorth != null && m_MPNorth.getVisibility() == View.VISIBLE && m_MPNorth.dispatchTouchEvent(ev)) {
			bRes = true;
		}
		else if(m_MPRule != null && m_MPRule.getVisibility() == View.VISIBLE && m_MPRule.dispatchTouchEvent(ev)) {
			bRes = true;
		}
		else if(m_MPBrowserLeft != null && m_MPBrowserLeft.getVisibility() == View.VISIBLE
				&& m_MPBrowserLeft.dispatchTouchEvent(ev)){
			bRes = true;
		}
		else if(m_NVSimSpeedMani != null && m_NVSimSpeedMani.getVisibility() == View.VISIBLE
				&& m_NVSimSpeedMani.dispatchTouchEvent(ev)){
			bRes = true;
		}
		else if(m_MPBrowserRight != null && m_MPBrowserRight.getVisibility() == View.VISIBLE
				&& m_MPBrowserRight.dispatchTouchEvent(ev)){
			bRes = true;
		}
		else if ((m_MPSearch != null) && (m_MPSearch.getVisibility() == View.VISIBLE) && m_MPSearch.dispatchTouchEvent(ev))
		{
			bRes = true;
		}
		else if (m_MPSearchAround != null && m_MPSearchAround.getVisibility() == View.VISIBLE
				&& m_MPSearchAround.dispatchTouchEvent(ev))
		{
			bRes = true;
		}
		else if (m_MPPoiBrowser != null && m_MPPoiBrowser.getVisibility() == View.VISIBLE
				&& m_MPPoiBrowser.dispatchTouchEvent(ev))
		{
			bRes = true;
		}
		else if (m_MRBBrowser != null && m_MRBBrowser.getVisibility() == View.VISIBLE
				&& m_MRBBrowser.dispatchTouchEvent(ev))
		{
			bRes = true;
		}
		else if (m_NaviInfo != null && m_NaviInfo.getVisibility() == View.VISIBLE
				&& m_NaviInfo.dispatchTouchEvent(ev))
		{
			bRes = true;
		}
		else if (m_MapInfo != null && m_MapInfo.getVisibility() == View.VISIBLE
				&& m_MapInfo.dispatchTouchEvent(ev))
		{
			bRes = true;
		}
		else{
			// The offset is removed so the map gestures below use the original coordinates.
			ev.setLocation(ev.getX(), ev.getY() + 38);
			switch (ev.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				{
					// A new gesture restarts the hold timer and anchor and clears every flag.
					m_nTime = System.currentTimeMillis();
					m_nXOld = (int) ev.getX();
					m_nYOld = (int) ev.getY();
					m_bDrag = false;
					m_bPaused = false;
					m_nMotionMove = 0;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				{
					// Squared distance in whole pixels against 15 * 15 = 225, which avoids a
					// square root. A move of (10, 10) gives 200 and counts as a pause; (9, 12)
					// gives 225 and counts as a drag.
					int nDis = ((int) (ev.getX() - m_nXOld)) * ((int) (ev.getX() - m_nXOld)) + ((int) (ev.getY() - m_nYOld)) * ((int) (ev.getY() - m_nYOld));

					if (nDis < 15 * 15)
					{
						m_bPaused = true;	
					}
					else m_bDrag = true;
					
					// After more than one second of holding, a press that never dragged opens the
					// place dialog. The timer and anchor are then reset, so another long press
					// needs another full second.
					if ((System.currentTimeMillis() - m_nTime) > 1000)
					{
						HelloMap m_Map = MainInfo.GetInstance().GetMap();
						
						// 长按不动：弹出所选地点的对话框
						if (m_bPaused && (!m_bDrag))
						{
							MapCoordinate point = new MapCoordinate();
							ScrCoordinate scr = new ScrCoordinate();
							// Raw coordinates are screen based, not relative to the view, and are
							// cut to short for the map conversion.
							scr.x = (short) ev.getRawX();
							scr.y = (short) ev.getRawY();
							if (m_Map.Screen2LonLat(scr, point))
						    {
								final ArrayList<MapPointEx> array = m_Map.MapGetMapPointInfo(point.x, point.y).getPointList();
								String sName = null;
								String sAddres = m_Map.MapGetMapPointInfo(point.x, point.y).getAddress();
								// A blank or missing address is replaced with a fixed label. The
								// name stays null when no POI is found at that point.
								if (sAddres == null || sAddres.trim().equals(""))
									sAddres="地图点选地点";
								if (array != null && array.size() > 0)
								{
									sName = array.get(0).m_pName;	
								}
								
								MainInfo.GetInstance().setPoiBase(new PoiBase(sName, sAddres, null, point.x,point.y));
								MainInfo.GetInstance().getNaviControler().showDialog(276);
						    }
						}
						m_MapInfo.ReSet();
						m_nTime =  System.currentTimeMillis();
						m_nXOld = (int) ev.getX();
						m_nYOld = (int) ev.getY();
						m_bPaused = false;
						// This break skips the move counter and the route check for this event.
						break;
					}
					else if (System.currentTimeMillis() - m_nTime > 500 && m_bPaused)
					{
						MapCoordinate point = new MapCoordinate();
						HelloMap map = MainInfo.GetInstance().GetMap();
						map.MapGetCenter(point);
						MapPointInfo mappInfo = MainInfo.GetInstance().GetMap()
								.MapGetMapPointInfo(point.x, point.y);
						ArrayList<MapPointEx> poiArry = mappInfo.getPointList();
						if (poiArry.size() != 0)
						{
							MapPanelManager mp = MainInfo.GetInstance().getNaviControler().getMPManager();
							final int nState = mp.GetState();
							// The message is posted only while the bit is absent, so a continued
							// pause does not queue duplicates.
							if ( (nState & MAP_MODE_MAPINFO) == 0 )
							{
								Handler handler = mp.GetHandler();
								handler.sendMessage(handler.obtainMessage(nState | MAP_MODE_MAPINFO));
							}
						}
						m_MapInfo.ReSet();
					}
					
					m_nMotionMove++;
					// During simulation or navigation, a move that no panel consumed brings back
					// the right browser by posting its bit.
					if (((m_nState & MAP_MODE_ROUTE_SIM) > 0) || ((m_nState & MAP_MODE_ROUTE_NV) > 0))
					{
						if ((m_nState & MAP_MODE_BROWSER_R) == 0)
						{
							MapPanelManager mp = MainInfo.GetInstance().getNaviControler().getMPManager();
							int nState = mp.GetState();
							Handler handler = mp.GetHandler();
							handler.sendMessage(handler.obtainMessage(nState | MAP_MODE_BROWSER_R));
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// The release is offered to panels again, this time gated by mode bits instead of
				// visibility.
				bRes = onMotionUp(ev);
				
				m_nMotionMove = 0;
				m_MapInfo.ReSet();
				
				// Runs after the panels so that m_bDrag still reflects this gesture; it is cleared
				// just after.
				setPosition(ev);
				
				m_bDrag = false;
				break;
			default:
				break;
			}
			
		}
		
		return bRes;
	}
	
	
	
	/**
	 * On a release without dragging, if the controller's intent carries a "photo" extra, the touch
	 * point is converted to lon/lat and saved as the photo's position. Each such tap saves again
	 * while the extra is present.
	 */
	private void setPosition(MotionEvent ev){
		//获取图片位置信息
		Intent intent = MainInfo.GetInstance().getNaviControler().getIntent();
		if( intent != null ) {
			Bundle bundle = intent.getExtras();
			if( !m_bDrag ) {
				if( bundle != null ) {
					Photo photo = (Photo)bundle.getSerializable("photo");
					if( photo != null ) {
						
						HelloMap m_Map = MainInfo.GetInstance().GetMap();
						MapCoordinate point = new MapCoordinate();
						ScrCoordinate scr = new ScrCoordinate();
						scr.x = (short) ev.getRawX();
						scr.y = (short) ev.getRawY();
						if (m_Map.Screen2LonLat(scr, point)){
							Toast.makeText(MainInfo.GetInstance().getNaviControler().getApplicationContext(), "获取照片位置", Toast.LENGTH_LONG).show();
							photo.setX(point.x);
							photo.setY(point.y);
							EditPositionInterface ep = new EditPositionImpl(MainInfo.GetInstance().getNaviControler());
							
							ep.saveGps(photo);
						}
					}
					
				}
			}
				
		}
	}
	

	/**
	 * Menu and north are always tried, because their calls are not gated by mode bits. If both
	 * search bits are set, the search around result replaces the search result.
	 */
	private boolean onMotionUp(MotionEvent ev)
	{
		boolean bRes = m_MPMenu.dispatchTouchEvent(ev);
			
		if (!bRes)
		{
			bRes = m_MPNorth.dispatchTouchEvent(ev);
			
			if (!bRes)
			{	
				if ((m_nState & MAP_MODE_POI_SEARCH) > 0)
				{
					bRes = m_MPSearch.dispatchTouchEvent(ev);
				}
				
				if ((m_nState & MAP_MODE_POI_SEARCH_AROUND) > 0)
				{
					bRes = m_MPSearchAround.dispatchTouchEvent(ev);
				}
				
				if (!bRes)
				{
					//rule
					if ((m_nState & MAP_MODE_RULE) > 0)
					{
						bRes = m_MPRule.dispatchTouchEvent(ev);
					}
					
					if (!bRes)
					{	
						//browse
						if ((m_nState & MAP_MODE_POI_BROWSE) > 0)
						{
							bRes = m_MPPoiBrowser.dispatchTouchEvent(ev);
						}
						if (!bRes && (m_nState & MAP_MODE_ROUTE_RB) > 0)
						{
							bRes = m_MRBBrowser.dispatchTouchEvent(ev);
						}
					}
				}
			}
		}
		
		return bRes;
	}

	/**
	 * Does nothing, not even storing act, when the mask is unchanged. CloseAll detaches most
	 * panels and zeroes m_nState; each panel is then created once or re-attached if it has no
	 * parent. FrameLayout draws children in the order they are added, so re-attached panels end up
	 * above the ones CloseAll leaves in place.
	 */
	public void SetState(int nState, Activity act)
	{
		if (m_nState != nState)
		{
			CloseAll();
			m_Act = act;

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if( m_oMapCur == null ) {
				m_oMapCur = new MapCursorLayer(m_Context);
				m_container.addView(m_oMapCur, lp);
			}
			if(m_GpsAccuracy == null){
				m_GpsAccuracy = new MapPanelGpsAccuracy(m_Context);
				m_container.addView(m_GpsAccuracy, lp);
			}
			if (m_MRBBrowser == null)
			{
				m_MRBBrowser = new MapRBBrowser(m_Context);
				m_MRBBrowser.setOnClickListener(m_Act);
				m_MRBBrowser.SetPos();
				m_container.addView(m_MRBBrowser, lp);
			}
			// Avoids a second addView: a panel created just above already has a parent.
			if (m_MRBBrowser.getParent() == null) m_container.addView(m_MRBBrowser, lp);
			if (m_MPMenu == null)
			{
				m_MPMenu = new MapPanelMenu(m_Context);
				m_MPMenu.setOnClickListener(m_Act);
				m_MPMenu.SetPos();
				m_MPMenu.registerLisnter();
				m_container.addView(m_MPMenu, lp);
			}
			if (m_MPNorth == null)
			{
				m_MPNorth = new MapPanelNorth(m_Context);
				m_MPNorth.setOnClickListener(m_Act);
				m_MPNorth.SetPos();
				m_container.addView(m_MPNorth, lp);
			}
			if (m_MPBrowserLeft == null)
			{
				m_MPBrowserLeft = new MapPanelLeft(m_Context);
				m_MPBrowserLeft.setOnClickListener(m_Act);
				m_MPBrowserLeft.SetPos();
				m_container.addView(m_MPBrowserLeft, lp);
			}	
			if (m_MPBrowserLeft.getParent() == null) m_container.addView(m_MPBrowserLeft, lp);
			if (m_MPBrowserRight == null)
			{
				m_MPBrowserRight = new MapPanelRight(m_Context);
				m_MPBrowserRight.setOnClickListener(m_Act);
				m_MPBrowserRight.SetPos();
				m_container.addView(m_MPBrowserRight, lp);
				
			}	
			if (m_MPBrowserRight.getParent() == null) m_container.addView(m_MPBrowserRight, lp);
			if (m_MPSearch == null)
			{
				m_MPSearch = new MapPanelSearch(m_Context);
				m_MPSearch.setOnClickListener(m_Act);
				m_MPSearch.setOnTextChangedListener(m_Act);
				m_MPSearch.SetPos();
				m_container.addView(m_MPSearch, lp);
				
			}
			if (m_MPSearch.getParent() == null) m_container.addView(m_MPSearch, lp);
			if (m_MPSearchAround == null)
			{
				m_MPSearchAround = new MapPanelSearchAround(m_Context);
				m_MPSearchAround.setOnClickListener(m_Act);
				m_MPSearchAround.SetPos();
				m_container.addView(m_MPSearchAround, lp);
			}
			
			if (m_MPSearchAround.getParent() == null) m_container.addView(m_MPSearchAround, lp);
			if (m_NaviInfo == null)
			{
				m_NaviInfo = new MapPanelNaviInfo(m_Context);
				m_container.addView(m_NaviInfo, lp);
			}
			if (m_NaviInfo.getParent() == null) m_container.addView(m_NaviInfo, lp);
			if( m_NVSimSpeedMani == null )
			{
				m_NVSimSpeedMani = new NaviSimPanelSpeedManipulation(m_Context);
				m_NVSimSpeedMani.setOnClickListener(m_Act);
				m_NVSimSpeedMani.SetPos();
				m_container.addView(m_NVSimSpeedMani, lp);
			}
			if (m_NVSimSpeedMani.getParent() == null) m_container.addView(m_NVSimSpeedMani, lp);
			if (m_MPRule == null)
			{
				m_MPRule = new MapPanelMapRule(m_Context);
				m_MPRule.setOnClickListener(m_Act);
				m_MPRule.SetPos();
				m_container.addView(m_MPRule, lp);
			}
			if (m_MapInfo == null)
			{
				m_MapInfo = new MapInfoPanel(m_Context);
				m_container.addView(m_MapInfo, lp);
			}
			if (m_MPPoiBrowser == null)
			{
				m_MPPoiBrowser = new MapPanelPoiBrowser(m_Context);
				m_MPPoiBrowser.setOnClickListener(m_Act);
				m_MPPoiBrowser.SetPos();
				m_container.addView(m_MPPoiBrowser, lp);
			}
			if (m_MPPoiBrowser.getParent() == null) m_container.addView(m_MPPoiBrowser, lp);
			
			// CloseAll zeroed m_nState, so the full new mask is applied here.
			exChangeState(nState);
		}
	}


	/**
	 * Has no effect until SetState(int, Activity) has supplied an activity, or when the mask is
	 * unchanged.
	 */
	public void SetState(int nState)
	{
		if (m_nState != nState)
		{
			if (m_container != null && m_Act != null && m_Context != null)
			{
				exChangeState(nState);
			}

		}
	}
	
	public ArrayList<PoiBase> GetPOIS() 
	{
		// Returns null until both search panels exist. Otherwise non-empty search results take
		// precedence over search around results.
		if ((m_MPSearch == null) || (m_MPSearchAround == null))
		{
			return null;
		}
		else if ((m_MPSearch != null) && (m_MPSearch.m_pois != null) && (m_MPSearch.m_pois.size() != 0))
		{
			return m_MPSearch.m_pois;
		} 
		else if ((m_MPSearchAround != null) && (m_MPSearchAround.m_pois != null) && (m_MPSearchAround.m_pois.size() != 0))
		{
			return m_MPSearchAround.m_pois;
		}
		return null;
	}
	
	public ArrayList<RoutePoiBase> GetRBPOIS() 
	{
		if (m_MRBBrowser == null)
		{
			return null;
		}
		// Returns null when the RB list is missing or empty.
		if (m_MRBBrowser == null || (m_MRBBrowser != null && ((m_MRBBrowser.m_pois == null) || (m_MRBBrowser.m_pois.size() == 0))))
		{
			return null;
		}
		else if ((m_MRBBrowser != null) && (m_MRBBrowser.m_pois != null) && (m_MRBBrowser.m_pois.size() != 0))
		{
			return m_MRBBrowser.m_pois;
		} 
		return null;
	}
	/**
	 * Only detaches views; the references are kept, so SetState reuses the same instances. Cursor,
	 * GPS, menu, north, rule and map info stay attached.
	 */
	public void CloseAll()
	{
		if (m_Act != null)
		{
			if (m_MPBrowserLeft != null) m_container.removeView(m_MPBrowserLeft);
			if (m_NVSimSpeedMani != null) m_container.removeView(m_NVSimSpeedMani);
			if (m_MPBrowserRight != null) m_container.removeView(m_MPBrowserRight);
			
			if (m_MPSearch != null) m_container.removeView(m_MPSearch);
			if (m_MPSearchAround != null) m_container.removeView(m_MPSearchAround);
			if (m_MPPoiBrowser != null) m_container.removeView(m_MPPoiBrowser);
			if (m_MRBBrowser != null) m_container.removeView(m_MRBBrowser);
			
			if (m_NaviInfo != null) m_container.removeView(m_NaviInfo);
			
			m_nState = 0;
		}
	}

	public void resetSpeedMani(Activity act)
	{
		if( m_NVSimSpeedMani != null )
			m_NVSimSpeedMani.ReSet();		
	}

	public void ReSetRBResult() {
		
		// Like the setters below, this needs the panel created by SetState(int, Activity), because
		// there is no null check.
		m_MRBBrowser.ReSetResult();
		
	}

	public void setGpsStatus(Location location) {
		m_GpsAccuracy.setGpsStatus(location);
	}

	public void setLonLat(int lon, int lat) {
		m_GpsAccuracy.setLonLat(lon, lat);
	}

	/**
	 * Selects the RB browser entry at the given index.
	 */
	public void setLonLatArrow(int index) {
		m_MRBBrowser.SelectSet(index);
		
	}

}
