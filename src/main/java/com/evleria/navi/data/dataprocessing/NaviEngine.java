/*
 * Builds and holds the route navigation data for whatever route the map currently has.
 * NaviEngineNew creates an engine, loads a traffic camera object only when a path is given, and
 * clears the stop flag. NaviEngineFree releases the camera, sets the stop flag and drops the route
 * data. The route data and the stop flag are static, so every instance shares them: freeing any
 * engine makes later or in-progress NaviEngineGetNaviData calls return null. NaviEngineGetNaviData
 * rebuilds the data in fixed steps and checks the stop flag between them.
 */
package com.evleria.navi.data.dataprocessing;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.navi.MainInfo;
import com.evleria.navi.pub.VNaviReqInfo;

//////////////////////////////////////////////////////////////////////
//file		:	NaviEngine.java
//describe  :	Navi主体类
//////////////////////////////////////////////////////////////////////

public class NaviEngine

{
	
	//主体车行数据
	static volatile VNaviData m_pRouteData;
	
	//摄像头
	TrafficCamera m_pTrafficCamera;
	
	
	//停止标记
	static volatile boolean m_bStop;
	
	boolean	m_bCameraActive = true;
	
	//	Instance一个Navi：
//	输入：摄像头文件名
//	输出：指向NaviEngine的指针
//	完成部分TrafficCamera的读取
	public static NaviEngine NaviEngineNew(String pszPathCam)
	{
		NaviEngine	naviengine =  new NaviEngine();
		if (null == naviengine)
		{
			return null;
		}

		//摄像头
		naviengine.m_bCameraActive = true;
		naviengine.m_pTrafficCamera = null;
		if (null != pszPathCam)
		{
			// When no path is given the camera stays null, and NaviEngineFree then skips releasing
			// it.
			naviengine.m_pTrafficCamera = com.evleria.navi.data.dataprocessing.TrafficCamera.TrafficCameraNew(pszPathCam);
		}
		
		
		// The flag is static, so creating any engine clears a stop that an earlier free set.
		m_bStop = false;
		
		return naviengine;//返回主体类指针
	}
	
	
//	释放NaviEngine
//	输入：指向NaviEngine的指针
//	释放部分TrafficCamera的读取
	public static void NaviEngineFree(NaviEngine naviengine)
	{
		//释放交通摄像头
		if (null != naviengine.m_pTrafficCamera)
		{
			TrafficCamera.TrafficCameraFree(naviengine.m_pTrafficCamera);//释放交通摄像头
			naviengine.m_pTrafficCamera = null;
		}
		// A NaviEngineGetNaviData call that is running sees this between its steps and returns
		// null.
		m_bStop = true;
		m_pRouteData = null;
	}
	
	public void NaviEngineSetCameraActive(boolean bCameraActive)
	{
		this.m_bCameraActive = bCameraActive;
	}
	
	/**
	 * NaviEngineGetNaviData 获取导航数据
	 * @param pNavInfo
	 * @param naviengine
	 * @return 导航数据，停止时为null
	 */
	public static VNaviData NaviEngineGetNaviData(VNaviReqInfo pNavInfo, NaviEngine naviengine)
	{
		 HelloMap helloMap = MainInfo.GetInstance().GetMap();
		 ArrayList pLinkList = helloMap.MapGetRouteLinks();
		 if(pLinkList == null)
		 {
			 // With no link list the last built data comes back unchanged and the stop flag is not
			 // checked; after NaviEngineFree that data is null.
			 return m_pRouteData;
		 }
		// 标记
		if(m_bStop)
		{
			return null;
		}
		
		// An empty link list also returns the existing data without rebuilding it.
		if(pLinkList.size()> 0)
		{
			// The shared field is replaced before the new data is filled, so it points at partly
			// built data until the steps finish.
			m_pRouteData = new VNaviData(pNavInfo);
			if (null == m_pRouteData)
				return null;
			
			// 对所有来源的路径解析后，数据存储在m_vSubWay
			m_pRouteData.m_nDataType =1;
			
			// 得到语音播报信息
			try {
				//同步完成
				m_pRouteData.VNaviDataGetVNData(naviengine);
				// 标记
				if(m_bStop)
				{
					return null;
				}
			
	
				// Merging straight segments returns the new segment count, which is narrowed to
				// short and stored back.
				m_pRouteData.m_nSubNum = (short)m_pRouteData.VNaviDataCombineStraight(m_pRouteData.m_vSubWay,
						m_pRouteData.m_nSubNum);
				if(m_bStop || m_pRouteData.m_vSubWay == null)
				{
					return null;
				}
				//处理语音        查询当前点，是否正处于交通压点附近                                                               
				m_pRouteData.VNaviDataAchieveThenVoice(m_pRouteData.m_vSubWay, m_pRouteData
						.m_nSubNum, m_pRouteData.m_pCoordinates,naviengine);// 处理数据包里路名压点及电子眼语音压点
			} catch (Exception e) {
				// 标记
				if(m_bStop)
				{
					return null;
				}
				// Any other exception is printed, and the partly processed data is dropped.
				e.printStackTrace();
				m_pRouteData = null;
				return null;
			}
		}
		
		return m_pRouteData;//返回主体类指针
	}
}
