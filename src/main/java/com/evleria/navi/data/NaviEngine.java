/*
 * Builds route guidance data from the current map route and keeps the latest result in a
 * class-wide field shared by every instance. Creating an engine clears the stop flag; freeing one
 * sets it and drops the cached data under the class lock. A build in progress checks the flag
 * between its steps and returns null once it is set.
 */
package com.evleria.navi.data;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.navi.MainInfo;
import com.evleria.navi.pub.VNaviReqInfo;

public class NaviEngine {
	TrafficCamera	m_pTrafficCamera;		//!< 电子眼
	boolean 		m_bCameraActive = true;		//!< 电子眼是否告警
	
	/**
	 * Last published route data, returned when the map has no route links or none are built.
	 */
	static volatile VNaviData m_pRouteData = null;
	
	static volatile boolean m_bStop = false;//!< 标记是否退出导航;
	
	 public static NaviEngine NaviEngineNew(String pszPathCam)
	{
		NaviEngine pRes = null;
		pRes = new NaviEngine();
		
		pRes.m_bCameraActive = true;
		pRes.m_pTrafficCamera = null;
		if(pszPathCam != null ){
			pRes.m_pTrafficCamera = TrafficCamera.TrafficCameraNew(pszPathCam);
		}
			//! 停止导航为FALSE
			m_bStop = false;
		
		return pRes;
	}
	 
	public static void  NaviEngineFree(NaviEngine pThis)
	{
		if(pThis.m_pTrafficCamera != null )
		{
			TrafficCamera.TrafficCameraFree(pThis.m_pTrafficCamera);
			pThis.m_pTrafficCamera = null;
		}
	
	
		synchronized (NaviEngine.class)
		{
			m_bStop = true;
	 
			m_pRouteData = null;
		}
	}

	public void NaviEngineSetCameraActive(boolean bTrue)
	{
		m_bCameraActive = bTrue;	
	}
	
	public static VNaviData NaviEngineGetNaviData(VNaviReqInfo pNaviReqInfo, NaviEngine pThis)
	{
		HelloMap map = MainInfo.GetInstance().GetMap();
		ArrayList pLinkList = map.MapGetRouteLinks();
		
	    // Without a route list the cached data is returned, even after a stop.
	    if(pLinkList == null)
	    {
		    return m_pRouteData;
		}
		if (m_bStop)
		{
			return null;
		}
		
		if(pLinkList.size() > 0)
		{
		
			VNaviData pRouteData = new VNaviData(pNaviReqInfo);
			if(pRouteData == null)
				return null;
			pRouteData.m_nDataType = 1;
			// Checking the flag and publishing under the same lock NaviEngineFree takes keeps new
			// data from being cached after a stop.
			synchronized (NaviEngine.class)
			{
				if (m_bStop)
				{
					return null;
				}
				m_pRouteData = pRouteData;
			}
			
			try {

			pRouteData.VNaviDataGetVNData(pThis);
		
			if (m_bStop)
			{
				return null;
			}
			// 合并直行路段
			pRouteData.m_nSubNum = (short) pRouteData.VNaviDataCombineStraight(
					pRouteData.m_vSubWay,
					pRouteData.m_nSubNum);

			if (m_bStop)
			{
				return null;
			}
			
			//! 3.先算一遍有无“然后”
			pRouteData.VNaviDataAchieveThenVoice(pRouteData.m_vSubWay,
					pRouteData.m_nSubNum,
					pRouteData.m_pCoordinates,
					pThis);
			}
			catch (Exception e)
			{
				
				// After a stop, a failure returns null. Otherwise the partly built data is dropped.
				if (m_bStop)
				{
					return null;
				}
				
				e.printStackTrace();
				m_pRouteData = null;
				return null;
			}

			return pRouteData;
		}

		// An empty route list leaves the cached data as the answer.
		return m_pRouteData;
	}

}
