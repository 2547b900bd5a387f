/*
 * Runs a voice-guided navigation session. It takes start, end and pass points, has the map plan a
 * path, and builds route data through NaviEngine. Each incoming position, either real GPS or a
 * simulated point from PointGener on a timer, is then bound to the route and turned into on-screen
 * guidance in NaviInfo and voice prompts through VNSoundPlayer. m_nStatus is a bit set shared by
 * most methods: 4 while a path search is pending, 1 once voice guidance has started, 0x20 while a
 * re-route is requested, and 0x40 after the position leaves the route. The usual call order is
 * LoadNaviData, StartNavi, StartPathSearch, StartVN4Sound, StartVoiceNavi, then repeated
 * SetCurrentPos; results reach the UI through MapFormBase.VNCallBack(kind, code).
 */
package com.evleria.navi.data;

import android.content.Context;
import android.util.Log;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.MapFormBase;
import com.evleria.navi.VNInterface;
import com.evleria.navi.data.timer.TimerTaskSimNavi;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.NaviRoute;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.navi.pub.PubFunction;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.sim.PointGener;

import java.util.Date;
import java.util.Timer;

public class VNaviDataManager
{
	/**
	 * Newest-first history of the last five positions, with slot 0 the newest, filled by
	 * SetCurrentPos. StartNavi feeds an odd-length prefix of it to the map as extra start points
	 * when re-routing, and the re-route heading runs from slot 2 to slot 0.
	 */
	MapCoordinate		m_mcGPSPoint[] = null;				// 最近几次的GPS点记录
	int 						m_nSearchResult;
	boolean					m_bRunning;

	// for simulation
	private int nSimStepDis = 10;
	/**
	 * Goes false on a pause or a voice-point jump and stays false until SelectsimStart. While it
	 * is false, a state-0 tick asks for a point with step 0.
	 */
	boolean		simRunState = true;
	int			simRunSpeed = 0;
	/**
	 * Simulation command read by each SimTimer tick: 0 moves normally, 1 jumps once to the next
	 * voice point, 2 jumps back to the previous voice point, and 3 skips the tick.
	 */
	int			SimStatus = 0;
	/**
	 * Multiplier chosen by the last Selectsimspeed call. SelectsimStart restores it, because the
	 * pause and jump commands zero nSimStepDis.
	 */
	int			simSpeedSave = 0;
	
	/**
	 * Incremented for each bound position with bind status 24. Sound 14 plays and binding pauses
	 * only when the count first reaches 1, and SoundPlayCB sends the finish event once it is at
	 * least 1.
	 */
	public int				m_nVNaviEndCount;					// 到达目的地语音计数 
	public int				m_nVNaviNearEndCount;					// 到达目的地附近语音计数
	
	/**
	 * Last value passed to SetSpeed, compared against the limit for the current road kind.
	 */
	int						m_iSpeed;				// 当前值
	/**
	 * Counts consecutive over-limit readings; a warning needs at least two. Any reading at or
	 * under the limit, or with a limit of 0, resets both this count and m_nOSTime.
	 */
	int						m_nOSCount;					// 超速计数
	/**
	 * Minute of the day (hours * 60 + minutes) at which the last speeding warning played, or 0
	 * when none has played.
	 */
	int						m_nOSTime;					// 超速语音时间
		
	public TTSEngine			m_poTTSEngine = null;	
	
	String					m_pVNaviDataURL;					// VoiceNavi Data URL
	String					m_pRouteNameURL;					// Navi Route Name URL
	String					m_pRouteVoiceURL;					// Navi Route Voice URL
	
	String					m_pszSoundResDir;					// Voice Resource Dir
	
	String					m_pszTTSDestDir = null;				// TTS Dest Data Dir
	
	/**
	 * Request handed to NaviEngine.NaviEngineGetNaviData. It holds the start and end coordinates,
	 * up to three pass points in m_pathPointList, and in PathList the slot indexes that held a
	 * pass point at the last search.
	 */
	public VNaviReqInfo		m_poVNaviReqInfo = new VNaviReqInfo();	// VoiceNavi Request Info
	/**
	 * Route data for the current request. It is null until StartVN4Sound gets a result, and
	 * StartVN4Sound frees and replaces it on every new search.
	 */
	public VNaviData		m_poVNaviData;						// VoiceNavi Data
	/**
	 * Binds each position to the route. It exposes the bound sub-route m_nRID, the shape point
	 * m_nPointID, the distance to the next maneuver m_nLength and the bind status m_nBindStatus.
	 */
	public PositionInfo		m_poVNaviPosInfo;					// VoiceNavi Position Info
	public VNSoundPlayer	m_poSoundPlayer;
	
	/**
	 * Display state rebuilt by SetVNInfo on every bound position; created lazily by SetCurrentPos
	 * or SetVNInfo.
	 */
	public	NaviInfo		m_poNaviInfo;						// 实时更新导航信息
	int						m_nTotalDistance;					// 规划路线长度
	/**
	 * Increased only in SetCurrentPos. PlaySound compares it with m_nTRDistance for the rest
	 * reminder and zeroes it once that reminder plays.
	 */
	int						m_nPassDistance;					// 已走距离
	/**
	 * Defaults to 10000; a value of 0 or less turns the rest reminder in PlaySound off.
	 */
	int						m_nTRDistance;                		// 休息提示距离	
	/**
	 * Consecutive positions that failed to bind. The first failure raises the off-route callback,
	 * the second and later ones may start a re-route, and any bound position resets the count.
	 */
	public	int				m_nCountFailed;						// 定位失败次数累计
	/**
	 * Set to -1 when no request is loaded. StartPathSearch downgrades scheme 1 to 0 when this
	 * distance is 60000 or more.
	 */
	int						m_nSEDistance;						// 起点对终点直线距离
	
	/**
	 * Passed to the map as the path type, except that 3 switches on turn advice instead.
	 */
	int						m_nPathScheme;						// 选路偏好
	int						m_nGPSFailCount;					// GPS距离计数
	int						m_nNaviOption;						// 引导参数(4:路况, 2:收费)
	/**
	 * Each bit is tested before it is subtracted, so a subtraction only ever clears a bit that is
	 * set.
	 */
	public int				m_nStatus;							// 导航状态	
	/**
	 * Mode 5 drives simulation and mode 1 enables the speeding and rest prompts. In modes 2, 3 and
	 * 4, StartVN4Sound loads route data without starting voice guidance, and a re-route switches
	 * the mode to 1.
	 */
	public byte				m_nMode;							// 导航模式，5为模拟导航
	PointGener				m_pPointGener;						// for simulation							
	/**
	 * Base simulated step, multiplied by nSimStepDis on each tick; SimSetStep accepts only
	 * positive values.
	 */
	int						m_nSimStep;							// for simulation
	/**
	 * Number of positions recorded since the last StopVNavi. It is not capped; it only decides how
	 * many history slots are shifted.
	 */
	int						m_nmcCount;							// 存放记录的个数
	int						m_nmcCurPos;						// 当前记录的位置
	long					m_nmcTime[];						// GPS定位时间戳
	/**
	 * Passed to NaviEngine.NaviEngineNew each time StartNavi rebuilds the engine; SetCamDataPath
	 * sets it.
	 */
	String					m_pszCamDir;						// camera data dir for NaviEngine
	/**
	 * Obtained lazily from MainInfo, and several methods fetch it again right before use.
	 */
	HelloMap				m_pMaplet;
	NaviEngine				m_pNaviEngine;
	boolean					m_bCameraActive;					// 是否激活电子眼
	int						m_nProCounter;
	/**
	 * This group is a snapshot of the bound sub-route and its successor (link and map IDs, icon,
	 * distance), taken by ResetPreList after each bound position. m_bRenvFirst is set by
	 * StartVoiceNavi after a re-route and makes SetCurrentPos compare the first bound position
	 * against this snapshot.
	 */
	short					m_iPreLinkID;						// for camera
	int						m_iPreMapID;						// for camera
	short					m_iPreNLinkID;						// for camera
	int						m_iPreNMapID;						// for camera
	int						m_nPreIconID;						// for camera
	int						m_nPreDis;							// for camera
	boolean					m_bRenvFirst;						// for camera
	int						m_iHightRoadSpeed;					// 超速提醒 - 高速，0为不提醒
	int						m_iFastRoadSpeed;					// 超速提醒 - 快速，0为不提醒
	int						m_iNormalRoadSpeed;					// 超速提醒 - 其他道路，0为不提醒
	/**
	 * Daemon timer that runs TimerTaskSimNavi; SimTimerStart replaces it each time it is called.
	 */
	Timer					m_poSimTimer;						// Timer Instance 
	/**
	 * Makes the start prompt (sound 43) play once per session. StopVNavi clears it unless a
	 * re-route is pending.
	 */
	boolean					m_bFirstSound;						// vn的第一句声音标志
	boolean					m_bfirstBind;		 
	/**
	 * Set when SetNaviConfig or SetPathScheme changes a value, forcing LoadNaviData to search
	 * again even for the same endpoints. StartVN4Sound clears it after fetching new data.
	 */
	boolean					m_bReset;
	/**
	 * Smoothing step, from 1 to 10, used by SetVNInfo in simulation; reset to 1 when no smoothing
	 * is needed.
	 */
	int						m_RotationCount;					//拟合角度累加i
	/**
	 * True when the last SetVNInfo call found an arrow image for the junction view; crossImage
	 * reports it.
	 */
	boolean					crossState;							//是否显示路口大图
	/**
	 * True while the simulated heading is being smoothed. SimTimer then asks for points with step
	 * 0, and SetCurrentPos keeps m_lastAngle fixed.
	 */
	boolean					m_rotationState;					//拟合角度累加标示
	/**
	 * Heading that the smoothing starts from. SetCurrentPos refreshes it only while no smoothing
	 * is in progress.
	 */
	short					m_lastAngle;							//最后一次角度
	boolean					m_stopLoadroute;
	/**
	 * Heights that match, index by index, the coordinate array last built by addArrow.
	 */
	int[]					hort;
	public VNaviDataManager()
	{
		// m_poVNaviReqInfo is already created at its declaration, so this block runs on every
		// construction.
		if (m_poVNaviReqInfo != null)
		{
			m_poVNaviData = null;
			m_poVNaviPosInfo = new PositionInfo();
			m_poSoundPlayer = new VNSoundPlayer(this);
			m_poNaviInfo = null;
			m_nTotalDistance = 0;
			m_nPassDistance = 0;
			m_nTRDistance = 10000;
			m_nPathScheme = 0;
			
			m_nGPSFailCount = 0;
			m_nNaviOption = 0;
			m_nStatus = 0;
			m_nMode = 0;
			m_pPointGener = null;
			m_nSimStep = 1; 				// meter
			
			// The five-slot size is what SetCurrentPos's shift (at most four moves) and
			// StartNavi's start-point scan work within.
			m_mcGPSPoint = new MapCoordinate[5];			// 最近几次的GPS点记录
			m_nmcTime = new long[5];
			
			m_pszCamDir = null;
			m_nmcCount = 0;
			m_nmcCurPos = -1;
			m_pMaplet = null;
			m_pNaviEngine = null;
			m_bCameraActive = true;
			m_nProCounter = 0;
			m_iPreLinkID = 0;
			m_iPreMapID = 0;
			m_iPreNLinkID = 0;
			m_iPreNMapID = 0;
			m_nPreIconID = 0;
			m_nPreDis = 0;
			m_bRenvFirst = false;
			m_iHightRoadSpeed = 0;
			m_iFastRoadSpeed = 0;
			m_iNormalRoadSpeed = 0;
			m_iSpeed = 0;
			m_nOSCount = 0;
			m_nOSTime = 0;
			m_nSEDistance = -1;
			m_poSimTimer = null;
			m_bFirstSound = false;
			m_bfirstBind = false;
			m_bReset = false;
			
			m_RotationCount = 0;
			crossState = false;
			m_rotationState = false;
			m_lastAngle = 0;
			m_stopLoadroute = false;
			hort = null;
		}
	}
	
	/**
	 * Ends the manager. Simulation is stopped first so its timer no longer drives SetCurrentPos.
	 * Each owned object then gets its own Free call before its reference is dropped, which leaves
	 * most fields used by the other methods null.
	 */
	public void VNaviDataManagerFree()
	{
		SimStop();
		ResetPreList(-1);		
		if (m_mcGPSPoint != null)
		{			
			m_mcGPSPoint = null;
		}
		if (m_nmcTime != null)
			m_nmcTime = null;
		
		if (m_pNaviEngine != null)
		{			
			NaviEngine.NaviEngineFree(m_pNaviEngine);
			m_pNaviEngine = null;			
		}
		
		m_pszTTSDestDir = null;		
		m_pszCamDir = null;		
		m_pVNaviDataURL = null;
		m_pRouteNameURL = null;
		m_pRouteVoiceURL = null;		
		
		if (m_poVNaviReqInfo != null)
		{
			m_poVNaviReqInfo = null;
		}		
		if (m_poVNaviData != null)
		{
			m_poVNaviData.VNaviDataFree();
			m_poVNaviData = null;			
		}		
		if (m_poSoundPlayer != null)
		{		m_poSoundPlayer.VNSoundPlayerFree();
			m_poSoundPlayer = null;	
		}		
		if (m_poNaviInfo != null)
		{
			ClearNaviInfo(m_poNaviInfo);
			m_poNaviInfo = null;
		}
		if(m_poVNaviPosInfo != null)
		{
			m_poVNaviPosInfo.PositionInfoFree();
			m_poVNaviPosInfo = null;
		}				
	}	

	public void SetTakeRestDist(int nDis)
	{
		m_nTRDistance = nDis;
	}
	
	public int GetSpeed()
	{
		return m_iSpeed;
	}
	
	/**
	 * Stores the speed. In mode 1, with voice guidance on (bit 1) and no path search pending (bit
	 * 4), it also runs the speeding warning.
	 */
	public void SetSpeed(int Speed)
	{
		m_iSpeed = Speed;
		if(m_nMode == 1 && (m_nStatus & 1) > 0 && (m_nStatus & 4) == 0)
		{
			//超速提示
			int iSpeedLimit = 0;
			Route poRoute; //当前道路
			int curtime = 0;//当前时间
			if(m_poVNaviPosInfo != null)
			{
				poRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);
				if(poRoute != null)
				{
					// The limit comes from the road kind of the bound sub-route: kind 1 uses the
					// high-speed limit, 7 the fast-road limit, and any other kind the normal
					// limit. A limit of 0 turns warnings off.
					if(1 == poRoute.m_iKind)
						iSpeedLimit = m_iHightRoadSpeed; //高速
					else if(7 == poRoute.m_iKind)
						iSpeedLimit = m_iFastRoadSpeed; //快速
					else
						iSpeedLimit = m_iNormalRoadSpeed; //其他道路
					if(0 != iSpeedLimit && iSpeedLimit < m_iSpeed) //超速时计数
						m_nOSCount++; 
					else
					{	//未超速或不提醒时归零
						m_nOSCount = 0; 
						m_nOSTime = 0;						
					}
					
					Date date = new Date(); 
					curtime = date.getHours() * 60 + date.getMinutes(); 
					// Warning sound 301 needs two over-limit readings in a row, a minute different
					// from the last warning, and an idle player. Example: with limit 100, readings
					// 105 and then 110 at 08:15 give count 2 and curtime 495, so the warning plays
					// and m_nOSTime becomes 495. The m_nOSTime > curtime test lets a warning
					// through after midnight, e.g. last at 1439 and now 0.
					if(2 <= m_nOSCount && (1 <= curtime - m_nOSTime || m_nOSTime > curtime) && !m_poSoundPlayer.m_poSoundPlayer.IsPlaying())
					{
						//超过限定提醒语音间隔
						if(m_poSoundPlayer.VNSoundPlayerStart(301, null, -1, -1, -1, -1))
						{
							//成功播放语音
							m_nOSTime = curtime;
							// If playback is refused the count is kept, so the next over-limit
							// reading tries again.
							m_nOSCount = 0;
						}
					}
				}
			}
		}
		
	}
	
	public void SetHighSpeed(int iHighSpeed)
	{
		m_iHightRoadSpeed = iHighSpeed;
	}
	
	public int GetHighSpeed()
	{
		return m_iHightRoadSpeed;
	}
	
	public void SetFastSpeed(int iFastSpeed)
	{
		m_iFastRoadSpeed = iFastSpeed;
	}
	
	public int GetFastSpeed()
	{
		return m_iFastRoadSpeed;
	}
	
	public void SetNormalSpeed(int iNormalSpeed)
	{
		m_iNormalRoadSpeed = iNormalSpeed;
	}
	
	public int GetNormalSpeed()
	{
		return m_iNormalRoadSpeed;
	}
	
	/**
	 * Changing the state clears the distances. The new flag reaches the engine when StartNavi or
	 * InitNaviEngine next creates one.
	 */
	public void SetCameraActive(boolean bActive)
	{
		if (m_bCameraActive != bActive)
			ClearData();
		m_bCameraActive = bActive;
	}
	
	public boolean GetCameraActive()
	{
		return m_bCameraActive;		
	}
	
	/**
	 * A null argument leaves the stored URL unchanged.
	 */
	public void SetURL(String pstrUrlVNData, String pstrUrlRouteName, String pstrURLRouteVoice)
	{
		if (pstrUrlVNData != null)
		{
			m_pVNaviDataURL = new String(pstrUrlVNData);
		}
		
		if (pstrUrlRouteName != null)
		{
			m_pRouteNameURL = new String(pstrUrlRouteName);
		}
		
		if (pstrURLRouteVoice != null)
		{
			m_pRouteVoiceURL = new String(pstrURLRouteVoice);
		}
	}
	
	/**
	 * A changed option marks the route stale (m_bReset), so the next LoadNaviData searches again.
	 * Bit 4 switches traffic advice and bit 2 switches toll advice on the map right away.
	 */
	public void SetNaviConfig(int nOption)
	{
		if (nOption != m_nNaviOption)
		{
			m_bReset = true;
			ClearData();			
		}
		m_nNaviOption = nOption;
		if (m_pMaplet == null)
			m_pMaplet = MainInfo.GetInstance().GetMap();
		
		if ((m_nNaviOption & 4) > 0)
			m_pMaplet.MapSetPathTrafAdv(true);					// traffic info
		else
			m_pMaplet.MapSetPathTrafAdv(false);
		
		if ((m_nNaviOption & 2) > 0)							// toll info
			m_pMaplet.MapSetPathTollAdv(true);
		else
			m_pMaplet.MapSetPathTollAdv(false);
	}
	
	/**
	 * A changed scheme marks the route stale, so the next LoadNaviData searches again even for the
	 * same endpoints.
	 */
	public void SetPathScheme(int nScheme)
	{
		if (m_nPathScheme != nScheme)
		{
			m_bReset = true;
			ClearData();
		}
		m_nPathScheme = nScheme;
	}
	
	public int GetPathScheme()
	{
		return m_nPathScheme;
	}
	
	/**
	 * Entry point for a new trip, with three outcomes. Endpoints that are equal or within 50 of
	 * each other free the route data and report code 2. Endpoints equal to the last request, with
	 * data loaded and nothing stale, report code 1 and, in mode 5 or 1, restart voice guidance
	 * without a search. Anything else stores the endpoints, reports code 0 and runs StartNavi.
	 */
	public void  LoadNaviData(MapCoordinate Coordinate1,MapCoordinate Coordinate2)
	{
		// Null coordinates are rejected here.
		if (Coordinate1 == null || Coordinate2 == null)
			return;
		// m_bRunning is true only while StartNavi runs below, so a call made from inside that run
		// returns here.
		if (m_bRunning)
			return;
		// Stored before the checks so that StartPathSearch can use it when choosing the scheme.
		m_nSEDistance = GisToolSet.GetLonLatDist(Coordinate1, Coordinate2);
		
		if ((Coordinate1.x == Coordinate2.x && Coordinate1.y == Coordinate2.y) || (Math.abs(m_nSEDistance) <= 50))
		{
			if (m_poVNaviData != null)
			{
				m_poVNaviData.VNaviDataFree();
			}
			
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null )
	    	 {
				mapbase.VNCallBack(0, 2);  // 起点终点过近
	    	 }
			return;
		}
		else if (m_poVNaviReqInfo != null && m_poVNaviReqInfo.m_Coordinate1 != null && m_poVNaviReqInfo.m_Coordinate2 != null
				&& m_poVNaviData != null
				&& m_poVNaviReqInfo.m_Coordinate1.x == Coordinate1.x && m_poVNaviReqInfo.m_Coordinate1.y == Coordinate1.y 
				&& m_poVNaviReqInfo.m_Coordinate2.x == Coordinate2.x && m_poVNaviReqInfo.m_Coordinate2.y == Coordinate2.y
				&& !m_bReset)
		{
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null )
	    	 {
				mapbase.VNCallBack(0, 1);  // 起点终点与上次引导起点终点相同
	    	 }
			
			if ((5 == m_nMode) || (1 == m_nMode))
				LoadVoiceData();
			return;
		}
		else
		{
			// Values are copied into the request's own coordinate objects, so the caller's objects
			// can change later without affecting the request.
			m_poVNaviReqInfo.m_Coordinate1.x = Coordinate1.x;
			m_poVNaviReqInfo.m_Coordinate1.y = Coordinate1.y;			
			m_poVNaviReqInfo.m_Coordinate2.x = Coordinate2.x;
			m_poVNaviReqInfo.m_Coordinate2.y = Coordinate2.y;
			
			// A zero distance makes GetNaviRouteInfo recompute it.
			if (m_poVNaviData != null)
				m_poVNaviData.m_nDistance = 0;			
							
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null )
	    	 {
				mapbase.VNCallBack(0, 0);
	    	 }				
			m_bRunning = true;
			StartNavi();			
			m_bRunning = false;
		}
	}

	/**
	 * Stores the pass point by reference in slot 0..2 and clears every pass marker from the map.
	 * StartNavi adds markers again from all filled slots at the next search.
	 */
	public void  LoadPathData(MapCoordinate PathPoin, int PathPointID)
	{
		if (PathPoin == null || PathPointID < 0 || PathPointID > 2)
			return;
		if (m_pMaplet == null)
			m_pMaplet = MainInfo.GetInstance().GetMap();
		m_pMaplet.MapClearAllPathPass();
		m_poVNaviReqInfo.m_pathPointList[PathPointID] = PathPoin;
	}
	//通过点置空，并清除地图中的全部途经点
	public void deletePathData(int PathPointID)
	{
		if (PathPointID < 0 || PathPointID > 2)
			return;
		if (m_pMaplet == null)
			m_pMaplet = MainInfo.GetInstance().GetMap();
		m_pMaplet.MapClearAllPathPass();
		
		m_poVNaviReqInfo.m_pathPointList[PathPointID] = null;
	}
	
	/**
	 * Empties all three slots. The request's PathList still lists the old slots until the next
	 * StartNavi rebuilds it.
	 */
	public void deleteAllPathData()
	{
		for (int i = 0; i < 3; i++)
			m_poVNaviReqInfo.m_pathPointList[i] = null;
		
		if (m_pMaplet == null)
			m_pMaplet = MainInfo.GetInstance().GetMap();
		m_pMaplet.MapClearAllPathPass();
	}
	
	/**
	 * Returns PositionInfo's m_pathPoint array, or null when no position object exists.
	 */
	public int[] deletePathPointstuta()
	{
		return m_poVNaviPosInfo != null ? m_poVNaviPosInfo.m_pathPoint : null;
	}
	public void  LoadVoiceData()
	{
		StartVoiceNavi();
	}
	
	/**
	 * Replaces any existing engine with one built from pszPathCam and gives it the current camera
	 * flag. Returns false when NaviEngineNew yields null, which leaves m_pNaviEngine null.
	 */
	boolean InitNaviEngine(String pszPathCam)
	{
		boolean bRes = true;
				
		if (m_pNaviEngine != null)
		{
			NaviEngine.NaviEngineFree(m_pNaviEngine);
			m_pNaviEngine = null;
		}
		
		m_pNaviEngine = NaviEngine.NaviEngineNew(pszPathCam);		
		if (m_pNaviEngine == null)
		{
			bRes = false;
		}
		else
		{
			m_pNaviEngine.NaviEngineSetCameraActive(m_bCameraActive);
		}		
		return bRes;		
	}
	
	/**
	 * Same as StartVN4Sound, which does nothing unless a path search is pending (bit 4).
	 */
	public void GetRes()
	{
		StartVN4Sound();
	}	

	/**
	 * Configures the map and starts its path search, then calls StartVN4Sound to fetch the result
	 * through NaviEngine. Scheme 3 keeps the map's path type and only enables turn advice.
	 */
	void StartPathSearch()
	{
		if (m_nPathScheme == 3)
		{
			m_pMaplet.MapSetPathTurnAdv(true);
		}
		else
		{
			m_pMaplet.MapSetPathTurnAdv(false);
			int nScheme = m_nPathScheme;
			// Scheme 1 becomes 0 for trips whose start-to-end distance is 60000 or more; e.g.
			// 75000 with scheme 1 searches with type 0.
			if (m_nSEDistance >= 60000 &&  m_nPathScheme == 1)
				nScheme = 0;
			m_pMaplet = MainInfo.GetInstance().GetMap();
			m_pMaplet.MapSetPathType(nScheme);
		}
		
		m_pMaplet.MapSearchPath();
		StartVN4Sound();
	}
	
	void StopPathSearch()
	{
	}
	
	/**
	 * Turns a finished path search into route data, acting only while bit 4 is set. It unpauses
	 * binding and frees the old data; with a re-route pending (0x20) it also stops and resets the
	 * player, clears 0x40, and resets position and distances. On success it computes distances,
	 * reports code 1, clears bit 4 and, outside modes 2 to 4, starts voice guidance, switching a
	 * re-route to mode 1. On failure it reports code 3 and leaves bit 4 set, so SetCurrentPos
	 * keeps ignoring positions.
	 */
	public void StartVN4Sound()
	{
		m_stopLoadroute = true;
		if ((m_nStatus & 4) > 0 )
		{							// After Loading Route Data
			if (m_poVNaviPosInfo != null)
				m_poVNaviPosInfo.PositionInfoSetPause(false);

			if (m_poVNaviData != null)
			{
				m_poVNaviData.VNaviDataFree();
				m_poVNaviData = null;
			}	
			if ((m_nStatus & 0x20) > 0)
			{
				if (m_poSoundPlayer != null)
				{	
					m_poSoundPlayer.VNSoundPlayerStop();
					m_poSoundPlayer.VNSoundPlayerReset();
				}	
				if ((m_nStatus & 0x40) > 0)
					m_nStatus -= 0x40;
				
				m_poSoundPlayer.m_nCurrentType = -1;
				m_poVNaviPosInfo.PositionInfoReset();
				ClearData();
			}
		
			m_poVNaviData = NaviEngine.NaviEngineGetNaviData(m_poVNaviReqInfo, m_pNaviEngine);
			// The stale mark is cleared once a fetch has been tried, whether or not it returned
			// data.
			m_bReset = false;
			m_stopLoadroute = true;
			if (m_poVNaviData != null)
			{				
				m_poVNaviData.VNaviDataCalculateDistance();
				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				if (mapbase != null )
		    	 {								
					mapbase.VNCallBack(0, 1);
		    	 }
				
				if ((m_nStatus & 4) > 0)
					m_nStatus -=  4;	
				if (3 != m_nMode &&  4 != m_nMode && 2 != m_nMode)
				{
					if ((m_nStatus & 0x20) > 0)
					{
						m_nStatus -= 0x20;
						m_nMode = 1;
					}				
					StartVoiceNavi();
				}
			}			
			else
			{
				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				if (mapbase != null )
		    	 {
					mapbase.VNCallBack(0, 3);
		    	 }
			}
		}
	}

	void OutRouteInfo()
	{
		// Logs every sub-route's sound list and requires route data to be loaded.
		for (int i=0;i<m_poVNaviData.m_nSubNum;i++)
		{
			Route route = new Route();
			route = m_poVNaviData.m_vSubWay.get(i);
			for (int n=0;n<route.m_nLength;n++)
			{
				Log.e("VNaviDebug", "soundList = " + route.m_nLength + " " + route.m_pSoundList[n]);
			}
			 
		}
	}
	
	void StartNavi()
	{
		// Rebuilds the engine, stops playback, hands the request to the map, sets bit 4 and starts
		// the search. A missing request or engine reports code 3, and nothing is searched when the
		// start x is not positive.
		if (m_poVNaviReqInfo == null)
		{
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null )
	    	 {
				mapbase.VNCallBack(0, 3);
	    	 }
			return;
		}
		
		// The engine is always recreated, so changes to the camera data path and flag take effect
		// on each search.
		if(m_pNaviEngine != null)
		{
			NaviEngine.NaviEngineFree(m_pNaviEngine);
			m_pNaviEngine = null;	
		}	
		if (m_pNaviEngine == null)
		{
			InitNaviEngine(m_pszCamDir);
		}		
		
		if (m_pNaviEngine == null)
		{
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null )
	    	 {
				mapbase.VNCallBack(0, 3);
	    	 }
			return;
		}	
	
		if (m_pNaviEngine != null)
			m_pNaviEngine.NaviEngineSetCameraActive(m_bCameraActive);
		
		int nX1 = m_poVNaviReqInfo.m_Coordinate1.x;
		int nY1 = m_poVNaviReqInfo.m_Coordinate1.y;
		m_poSoundPlayer.VNSoundPlayerStop();						
		if (nX1 > 0)
		{	
			MapCoordinate  corStartPos[];
			m_pMaplet = MainInfo.GetInstance().GetMap();
			m_pMaplet.MapClearAllPathPass();
			if ((m_nStatus & 0x20) > 0)
			{
				m_pMaplet = MainInfo.GetInstance().GetMap();
				int nCount = 1;
				// While re-routing, history slots are taken in odd counts, with the request start
				// added as the last point. With five filled slots, nCount goes 1, 3, 5, giving
				// slots 0..3 plus the start. With only slots 0 and 1 filled, nCount is 3, giving
				// slots 0, 1 and the start. With slot 1 empty, only the start is used.
				while(nCount < m_mcGPSPoint.length && m_mcGPSPoint[nCount] != null)
				{
					nCount += 2;
				}
				corStartPos = new MapCoordinate[nCount];
				for (int nT = 0; nT < nCount - 1; nT++)
				{
					corStartPos[nT] = m_mcGPSPoint[nT];
				}
				corStartPos[nCount - 1] = new MapCoordinate();
				corStartPos[nCount - 1].x = nX1;
				corStartPos[nCount - 1].y = nY1;

				m_pMaplet.MapSetPathSrc(corStartPos);				// 设置起点
				m_pMaplet.MapSetPathDes(m_poVNaviReqInfo.m_Coordinate2);
				MapCoordinate pathCoor = new MapCoordinate();
				// PathList is rebuilt with the slot index of every filled pass point. Only points
				// whose two coordinates are both at least 1 become map pass points.
				m_poVNaviReqInfo.PathList.clear();
				for (int i = 0; i < 3; i++)
				{
					if (m_poVNaviReqInfo.m_pathPointList[i] != null)
					{
						pathCoor.x = m_poVNaviReqInfo.m_pathPointList[i].x;
						pathCoor.y = m_poVNaviReqInfo.m_pathPointList[i].y;
						if (pathCoor.x >= 1 && pathCoor.y >= 1)
							m_pMaplet.MapAddPathPass(pathCoor);
						m_poVNaviReqInfo.PathList.add(i);

					}
				}
			}	
			else
			{
				// Without a pending re-route, the search starts from the request start alone.
				corStartPos = new MapCoordinate[1];
				corStartPos[0] = new MapCoordinate();			
				corStartPos[0].x = nX1;
				corStartPos[0].y = nY1;
				
				m_pMaplet=MainInfo.GetInstance().GetMap();
				m_pMaplet.MapSetPathSrc(corStartPos);				// 设置起点
				m_pMaplet.MapSetPathDes(m_poVNaviReqInfo.m_Coordinate2);
				MapCoordinate pathCoor = new MapCoordinate();
				m_poVNaviReqInfo.PathList.clear();
				for (int i = 0; i < 3; i++)
				{
					if (m_poVNaviReqInfo.m_pathPointList[i] != null)
					{
						pathCoor.x = m_poVNaviReqInfo.m_pathPointList[i].x;
						pathCoor.y = m_poVNaviReqInfo.m_pathPointList[i].y;
						if (pathCoor.x >= 1 && pathCoor.y >= 1)
							m_pMaplet.MapAddPathPass(pathCoor);
						m_poVNaviReqInfo.PathList.add(i);
					}
				}
			}
			// Bit 4 must be set before StartPathSearch, because StartVN4Sound, which it calls,
			// acts only while that bit is set.
			m_nProCounter = 0;
			m_nStatus |= 4;
			StartPathSearch();
		}	
	}
	
	public void Suspend()
	{
		// Pauses simulation, marks the player as interrupted and stops any current sound. While
		// Calling is true, SetCurrentPos only reports a distant failed position as off-route
		// instead of re-routing.
		if (5 == m_nMode)
		{
			// 模拟导航
			SimSuspend();
		}
		m_poSoundPlayer.Calling = true;
		if (m_poSoundPlayer.m_poSoundPlayer.IsPlaying())
			m_poSoundPlayer.m_poSoundPlayer.Stop();
	}
	
	public void Resume()
	{
		// Clears the interruption flag; in simulation the timer restarts after its 2-second delay.
		m_poSoundPlayer.Calling = false;
		if (5 == m_nMode)
		{
			// 模拟导航
			SimResume();
		}	
	}
	
	public NaviRouteInfo GetNaviRouteInfo()
	{
		// Builds the maneuver list. pIDTmp collects the sub-route indexes where an entry begins,
		// starting with 0. Entry 0 is the start (direction 501) and the last entry is the
		// destination (502). Each middle entry takes its name, icon and sounds from the sub-route
		// just before its split, its end point from the split sub-route's start, and its length
		// from the cumulative-distance difference. Example: splits at 2 and 4 give pIDTmp [0, 2,
		// 4] and four entries, and entry 1's length is CurToEnd[start of 0] minus CurToEnd[start
		// of 2].
		if (m_poVNaviData == null)
			return null;		
		NaviRouteInfo	pNaviRouteInfo = new NaviRouteInfo();		
		pNaviRouteInfo.m_nRouteNum = 0;
		pNaviRouteInfo.m_pNaviRoute = null;
		
		// Distances are computed here when the table is missing, or when ClearData or LoadNaviData
		// zeroed the total.
		if (m_poVNaviData.m_pCurToEndDis == null || 0 == m_poVNaviData.m_nDistance)
		{
			m_poVNaviData.VNaviDataCalculateDistance();
		}				
		pNaviRouteInfo.m_nTotalDist = m_poVNaviData.m_nDistance;
		int pIDTmp[] = new int[m_poVNaviData.m_nSubNum + 1];
		String  paeName = null;		
		pIDTmp[pNaviRouteInfo.m_nRouteNum] = 0;
		pNaviRouteInfo.m_nRouteNum++;
		// m_vSubWay must hold at least one sub-route.
		Route pRoutePre = m_poVNaviData.m_vSubWay.get(0); 
		if (pRoutePre.m_paeName != null)
			paeName = pRoutePre.m_paeName;		
		for (int iTmp = 1; iTmp < m_poVNaviData.m_vSubWay.size(); iTmp++)
		{
			Route pRouteCur = m_poVNaviData.m_vSubWay.get(iTmp);
			if (pRouteCur == null)
			{
				continue;
			}
			// 直行路段仅在道路名变化时分段
			boolean bNameChanged = pRouteCur.m_paeName != paeName && !(pRouteCur.m_paeName != null && paeName != null && pRouteCur.m_paeName.equals(paeName))  && !(pRouteCur.m_paeName == null && paeName != null);
			// bNameChanged is true when the new name is non-null and differs from the tracked
			// name; a null name after a named road does not count as a change. The preceding
			// sub-route starts a new entry when its icon is neither 1 nor 27, or when its icon is
			// 1 and the name changed. Icon 27, an empty or missing sound list, m_iDirVoice1 of 63,
			// or a lone sound 63 never start one.
			if (((1 != pRoutePre.m_nIconID && 27 != pRoutePre.m_nIconID) || bNameChanged)
					&& 27 != pRoutePre.m_nIconID && pRoutePre.m_nLength != 0 && pRoutePre.m_pSoundList != null
					&& pRoutePre.m_iDirVoice1 != 63
					&& !(pRoutePre.m_nLength == 1 && pRoutePre.m_pSoundList[0] == 63))
			{
				pIDTmp[pNaviRouteInfo.m_nRouteNum] = iTmp;
				pNaviRouteInfo.m_nRouteNum++;
				if (pRouteCur.m_paeName != null)
				{
					paeName = pRouteCur.m_paeName;
				}
				else
					paeName = null;
			}
			pRoutePre = pRouteCur;
		}
 
		// This increment adds the destination entry. The array gets one slot more than
		// m_nRouteNum, and that extra slot stays null.
		pNaviRouteInfo.m_nRouteNum++;	
		pNaviRouteInfo.m_pNaviRoute = new NaviRoute[pNaviRouteInfo.m_nRouteNum+1];
		if (pNaviRouteInfo.m_pNaviRoute == null)
		{
			pIDTmp = null;
			FreeNaviRouteInfo(pNaviRouteInfo);
			return null;
		}		
		for (int iTmp = 0; iTmp < pNaviRouteInfo.m_nRouteNum; iTmp++)
		{			
			NaviRoute pnrNaviRoute = new NaviRoute();		
			pNaviRouteInfo.m_pNaviRoute[iTmp] = pnrNaviRoute;	
			
			if (iTmp == 0)
			{
				pnrNaviRoute.m_paeRouteName = new String("出发地");
				pnrNaviRoute.m_corEndPoint = new MapCoordinate();
				pnrNaviRoute.m_corEndPoint.x = m_poVNaviReqInfo.m_Coordinate1.x;
				pnrNaviRoute.m_corEndPoint.y = m_poVNaviReqInfo.m_Coordinate1.y;
				pnrNaviRoute.m_nRouteDir = 501;
				pnrNaviRoute.m_nRouteDist = 0;
				pnrNaviRoute.m_nRouteId = 0;//地图中ID
				pnrNaviRoute.m_nSoundPlayer = new int[m_poVNaviData.m_vSubWay.get(0).m_pSoundList.length];
				// m_nSoundPlayer ends up sharing the sub-route's own sound array, so changes made
				// through a NaviRoute reach the route data.
				pnrNaviRoute.m_nSoundPlayer = m_poVNaviData.m_vSubWay.get(0).m_pSoundList;
				
			}
			else if (iTmp + 1 < pNaviRouteInfo.m_nRouteNum)
			{
				Route pRouteCurr = m_poVNaviData.m_vSubWay.get(pIDTmp[iTmp - 1]);
				Route pRouteLast = m_poVNaviData.m_vSubWay.get(pIDTmp[iTmp] - 1);
				Route pRouteNext = m_poVNaviData.m_vSubWay.get(pIDTmp[iTmp]);
				// The name comes from the last sub-route before the split, with "无名路" when its
				// road name is missing or empty.
				if (pRouteLast.m_paeRoadName != null && pRouteLast.m_paeRoadName.length() != 0)
				{
					pnrNaviRoute.m_paeRouteName = new String(pRouteLast.m_paeRoadName);
				}
				else 
					pnrNaviRoute.m_paeRouteName = new String("无名路");

				pnrNaviRoute.m_corEndPoint = new MapCoordinate();
				pnrNaviRoute.m_corEndPoint.x = m_poVNaviData.m_pCoordinates[pRouteNext.m_nStartPoint].x;
				pnrNaviRoute.m_corEndPoint.y = m_poVNaviData.m_pCoordinates[pRouteNext.m_nStartPoint].y;
				pnrNaviRoute.m_nRouteId = pRouteNext.m_nStartPoint;
				// The connection ID is copied only when non-zero; otherwise the field keeps its
				// default.
				if(pRouteNext.connection_id != 0)
					pnrNaviRoute.m_nRouteId_portreeve = pRouteNext.connection_id;
				pnrNaviRoute.m_nRouteDir = (short)pRouteLast.m_nIconID;
				pnrNaviRoute.m_nSoundPlayer = new int[pRouteLast.m_pSoundList.length];
				pnrNaviRoute.m_nSoundPlayer = pRouteLast.m_pSoundList;
				pnrNaviRoute.m_nRouteDist = m_poVNaviData.m_pCurToEndDis[pRouteCurr.m_nStartPoint]
     							    		- m_poVNaviData.m_pCurToEndDis[pRouteNext.m_nStartPoint]; 
			}
			else
			{
				// The destination entry's length is the remaining cumulative distance from the
				// start of the last split sub-route.
				Route pRouteCurr = m_poVNaviData.m_vSubWay.get(pIDTmp[iTmp - 1]);
				
				pnrNaviRoute.m_paeRouteName = new String("目的地");
				pnrNaviRoute.m_corEndPoint = new MapCoordinate();
				pnrNaviRoute.m_corEndPoint.x = m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1].x;
				pnrNaviRoute.m_corEndPoint.y = m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1].y;
				pnrNaviRoute.m_nRouteId = m_poVNaviData.m_nPointsNum - 1;
				pnrNaviRoute.m_nRouteDir = 502;
				pnrNaviRoute.m_nSoundPlayer = new int[m_poVNaviData.m_vSubWay.get(pIDTmp[iTmp - 1]).m_pSoundList.length];
				pnrNaviRoute.m_nSoundPlayer = m_poVNaviData.m_vSubWay.get(pIDTmp[iTmp - 1]).m_pSoundList;
				pnrNaviRoute.m_nRouteDist = m_poVNaviData.m_pCurToEndDis[pRouteCurr.m_nStartPoint]; 
			}	
		}	
		return pNaviRouteInfo;}
	
	public void FreeNaviRouteInfo(NaviRouteInfo pNaviRouteInfo)
	{
		// Drops each entry's name and the entry array; m_nRouteNum is left as it was.
		if (pNaviRouteInfo == null || pNaviRouteInfo.m_pNaviRoute == null)
		{
			return;
		}		
		for (int i = 0; i < pNaviRouteInfo.m_nRouteNum; i++)
		{
			if (pNaviRouteInfo.m_pNaviRoute[i].m_paeRouteName != null)
			{
				pNaviRouteInfo.m_pNaviRoute[i].m_paeRouteName = null;
			}
		}		
		pNaviRouteInfo.m_pNaviRoute = null;
	}	
	
	public void StartVoiceNavi()
	{	
		// Starts voice guidance on loaded route data. It marks voice as ready, sets bit 1, resets
		// the end counters and clears 0x40. A fresh start queues sounds 289 and 10000 in the ahead
		// list and plays them with sound 43, once per session; after a re-route it sets
		// m_bRenvFirst instead. Mode 5 then starts simulation, and 0x20 is cleared last.
		if (m_poVNaviData != null)
		{
			m_poVNaviData.m_bVoiceReady = true;
			m_nStatus |= 1;
	
			m_nVNaviNearEndCount = 0;
			m_nVNaviEndCount = 0;
			if ((m_nStatus & 0x40) > 0)
				m_nStatus -= 0x40;
			
			if ((m_nStatus & 0x20) == 0)
			{
				
				m_poVNaviData.m_nAheadVoiceLength = 0;			
				m_poVNaviData.m_pnAheadSoundList[m_poVNaviData.m_nAheadVoiceLength] = 289;
				m_poVNaviData.m_nAheadVoiceLength++;
				m_poVNaviData.m_pnAheadSoundList[m_poVNaviData.m_nAheadVoiceLength] = 10000;
				m_poVNaviData.m_nAheadVoiceLength++;
				// 只播放一次,设置标志位
				if(!m_bFirstSound)
				{
					m_poSoundPlayer.VNSoundPlayerStart(43, m_poVNaviData.m_pnAheadSoundList, m_poVNaviData.m_nAheadVoiceLength, -1, -1, -1);
					m_bFirstSound = true;
				}
			}
			else
			{
				m_bRenvFirst = true;
			}
			
			if (5 == m_nMode)
			{	// simulate
				SimStart();
			}
			
			if ((m_nStatus & 0x20) > 0)
				m_nStatus -= 0x20;
		}		
	}
	
	public synchronized void SetCurrentPos(MapCoordinate newCoordinate)
	{
		// Handles each incoming position and is synchronized with SimTimer and SimStop. It records
		// the position, binds it, updates the remaining distance and NaviInfo, plays prompts and
		// reports code 1 under callback kind 1. Unbound positions drive the off-route report (code
		// 2) and the re-route (code 3). While a re-route or path search is pending, positions are
		// not even recorded.
		if ((m_nStatus & 0x20) > 0 || (m_nStatus & 4) > 0)
			return;
		
		if (m_poNaviInfo == null)
			m_poNaviInfo = new NaviInfo();
		
		if (m_nmcCurPos == 0 && 1 == m_nmcCount)
		{
			int nTmp = GisToolSet.GetLonLatDist(m_poVNaviReqInfo.m_Coordinate1, newCoordinate);
			m_nTotalDistance += nTmp;
			m_nPassDistance += nTmp;
		}
		
		// 记录最近几次的GPS点
		int nCountT = 4;
		if (5 > m_nmcCount)
			nCountT = m_nmcCount;
		for (int i = nCountT; i > 0; i--)
		{
			m_mcGPSPoint[i] = m_mcGPSPoint[i - 1];
			m_nmcTime[i] = m_nmcTime[i - 1];
		}
		m_mcGPSPoint[0] = newCoordinate;
		m_nmcTime[0] = System.currentTimeMillis();
		m_nmcCount++;
		
		// Recording happens before this check, so the history keeps filling while binding is
		// paused or no route is loaded.
		if (m_poVNaviPosInfo.m_bPaused || (m_nStatus & 4) != 0 || m_poVNaviData == null)
			return;
		
		// One failed bind raises the off-route report; two or more may lead to a re-route below.
		int iOutRoadCount = 1;
		int iReNaviCount = 2;
		m_poVNaviPosInfo.PositionInfoBind(m_poVNaviData, newCoordinate, m_nMode, m_poVNaviReqInfo.m_pathPointList);
		if (m_poVNaviPosInfo.PositionInfoIsBinded())
		{
			m_nCountFailed = 0;
			m_bfirstBind = true;
			m_poVNaviPosInfo.m_nRIDPre = m_poVNaviPosInfo.m_nRID;
			// The remaining distance is the table value at the next shape point plus the distance
			// from the bound point to that shape point. Example: a table value of 4200 and 35 to
			// reach the point gives 4235. Beyond the last shape point, only the distance to that
			// point is used.
			if (m_poVNaviData.m_pCurToEndDis == null)
			{
				m_poVNaviData.m_nDisLeft = m_poVNaviData.m_nDistance;
			}
			else
			{
				int nFirstDis;
				if (m_poVNaviPosInfo.m_nPointID < m_poVNaviData.m_nPointsNum)
				{
					nFirstDis = GisToolSet.GetLonLatDist(m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID], m_poVNaviPosInfo.m_bindCoordinate);
					m_poVNaviData.m_nDisLeft = m_poVNaviData.m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID] + nFirstDis;
				}
				else
				{
					nFirstDis = GisToolSet.GetLonLatDist(m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1], m_poVNaviPosInfo.m_bindCoordinate);
					m_poVNaviData.m_nDisLeft = nFirstDis;
				}
			}
			
			// Status 17 returns without refreshing NaviInfo or sending the callback. Status 24
			// plays sound 14 and pauses binding the first time only, 26 plays sound 91 once, and
			// 28 plays sound 363 with the pass-point distance.
			switch (m_poVNaviPosInfo.m_nBindStatus)
			{
				case 17:
					return;
				case 24:
					m_nVNaviEndCount++;
					if (1 == m_nVNaviEndCount)
					{
						m_poSoundPlayer.VNSoundPlayerStart(14, null, -1, -1, -1, -1);
						m_poVNaviPosInfo.PositionInfoSetPause(true);
					}
					break;
				case 26:
					if (m_nVNaviNearEndCount == 0)
					{
						m_nVNaviNearEndCount++;
						m_poSoundPlayer.VNSoundPlayerStart(91, null, -1, -1, -1, -1);
					}
					break;
				case 28:
					m_poSoundPlayer.VNSoundPlayerStart(363, null, -1, m_poVNaviPosInfo.m_pathDistance, -1, -1);
					break;
				default:
					break;
			}
			
			// A bound position after an off-route report clears 0x40 and stops playback. Status 24
			// is exempt, so that sound 14, started just above, is not cut off.
			if ((m_nStatus & 0x40) > 0)
			{
				m_nStatus -= 0x40;
				if (24 != m_poVNaviPosInfo.m_nBindStatus)
					m_poSoundPlayer.VNSoundPlayerStop();
			}
			
			boolean bSetInfoSuc = SetVNInfo();
			// SetVNInfo has already updated the heading and m_rotationState, so m_lastAngle holds
			// still for the whole smoothing run.
			if (!m_rotationState)
				m_lastAngle = m_poNaviInfo.m_iAngle;
			if (bSetInfoSuc)
			{
				boolean bPromptRegular = true;
				// This check runs on the first bound position after a re-route. If the car is
				// still on the same sub-route and successor links with the same icon, and farther
				// from the maneuver than at the snapshot, sound 308 replays the sub-route's prompt
				// in place of the regular one.
				if (m_bRenvFirst && m_nPreDis < m_poVNaviPosInfo.m_nLength && m_poVNaviPosInfo.m_nRID < m_poVNaviData.m_nSubNum - 1)
				{
					Route pRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);
					Route pRouteN = GetRouteObj(m_poVNaviPosInfo.m_nRID + 1);
					if (pRoute != null && 1 == pRoute.m_iDirection && pRouteN != null
							&& m_iPreLinkID == pRoute.m_iLinkID && m_iPreMapID == pRoute.m_iMapID
							&& m_iPreNLinkID == pRouteN.m_iLinkID && m_iPreNMapID == pRouteN.m_iMapID
							&& m_nPreIconID == pRoute.m_nIconID)
					{
						bPromptRegular = false;
						m_poSoundPlayer.VNSoundPlayerStart(308, pRoute.m_pSoundList, pRoute.m_nLength, m_poVNaviPosInfo.m_nLength, m_poVNaviPosInfo.m_nRID, -1);
					}
				}
				// The snapshot is refreshed on every bound position, which also clears
				// m_bRenvFirst.
				ResetPreList(m_poVNaviPosInfo.m_nRID);
				if (bPromptRegular && m_poVNaviData.m_bVoiceReady)
					PlaySound();
			}
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null)
			{
				mapbase.VNCallBack(1, 1);
			}
		}
		else
		{
			m_nCountFailed++;
		}
		
		// Only the first failure of a streak equals 1, so this off-route report fires once per
		// streak.
		if (m_nCountFailed == iOutRoadCount)
		{
			m_nStatus |= 0x40;
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null)
			{
				mapbase.VNCallBack(1, 2);
			}
			return;
		}
		
		// From the second failure on, when PositionInfo also reports failure, voice is turned off
		// and the distance to the planned path is checked. A position more than 80 away, with at
		// most 64 failures or during a call, is only reported off-route. Otherwise a re-route
		// starts, whether near the path or after 65 or more failures with no call. Example: 10
		// failures at 30 away re-routes, while 10 failures at 120 away only reports.
		if (m_nCountFailed >= iReNaviCount && m_poVNaviPosInfo.PositionInfoIsFailed())
		{
			m_poVNaviData.m_bVoiceReady = false;
			m_pMaplet = MainInfo.GetInstance().GetMap();
			int nDist1 = m_pMaplet.MapGetPathBandDist(newCoordinate.x, newCoordinate.y);
			if (80 < nDist1 && (m_nCountFailed <= 64 || m_poSoundPlayer.Calling))
			{
				if ((m_nStatus & 0x20) > 0)
					m_nStatus -= 0x20;
				m_nStatus |= 0x40;
				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				if (mapbase != null)
				{
					mapbase.VNCallBack(1, 2);
				}
				return;
			}
			if (m_mcGPSPoint[2] != null)
			{
				// The heading for the re-route runs from the position two steps back to the newest
				// one.
				m_poNaviInfo.m_iAngle = (short) PubFunction.GetLineAngle(m_mcGPSPoint[2].x, m_mcGPSPoint[2].y, m_mcGPSPoint[0].x, m_mcGPSPoint[0].y);
			}
			m_poVNaviPosInfo.PositionInfoSetPause(true);
			m_nCountFailed = 0;
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null)
			{
				mapbase.VNCallBack(1, 3);
				// 0x20 is set only when a callback is registered.
				m_nStatus |= 0x20;
			}
		}
	}
	
	/**
	 * 开始模拟导航
	 */ 
	void SimStart()
	{	
		// Acts only in mode 5. It resets the multiplier to 1, while simSpeedSave keeps the chosen
		// speed, and creates the point generator from the current route data if none exists. The
		// timer then restarts with its 2-second delay.
		if (5 == m_nMode)
		{	
			nSimStepDis = 1;
			simRunState = true;
			if (m_pPointGener == null && m_poVNaviData != null)
			{
				m_pPointGener = new PointGener(m_poVNaviData);
			}
			SimTimerStart();
		}								
	}
	
	/**
	 * 通过定时器循环回调的函数
	 */ 
	public synchronized void  SimTimer()
	{
		// One simulation tick, synchronized with SetCurrentPos and SimStop. It gets the next point
		// according to SimStatus and feeds it to SetCurrentPos, or ends or restarts the simulation
		// when no point comes back.
		MapCoordinate nextcoor = null;
		if (m_pPointGener != null)
		{
			// Step for this tick; e.g. m_nSimStep 1 with multiplier 4 moves 4 per tick, and a tick
			// comes every 50 ms.
			m_pPointGener.PointGenerSetStep(m_nSimStep * nSimStepDis);
			switch(SimStatus)
			{
				case 0: 
					// While paused, after a jump, or while the heading is being smoothed, the
					// generator is asked for a point with step 0, so the same position is bound
					// again.
					if(simRunState&&!m_rotationState)
					{
						nextcoor = m_pPointGener.PointGenerGetNextPoint();			
					}
					else
					{
						m_pPointGener.PointGenerSetStep(m_nSimStep * 0);			
						nextcoor = m_pPointGener.PointGenerGetNextPoint();
					}
					break;
				case 1:
					nextcoor = m_pPointGener.PointGenerGetNextSoundPoint();					
					// After one jump the state returns to 0, but nSimStepDis and simRunState stay
					// as the jump set them, so the car holds there until SelectsimStart.
					SimStatus = 0;
					break;
				case 2: 
					nextcoor = m_pPointGener.PointGenerGetPreSoundPoint();
					// A backward jump that yields no point keeps state 2 for the restart below.
					if (nextcoor != null)
						SimStatus = 0;
					break;
				case 3:
					return;
				default:
					break;
			}
			// Running out of points in any other state ends the simulation and frees the
			// generator.
			if (nextcoor == null)
			{
				// On null after a jump to the previous voice point, SimStatus is still 2 and the simulation restarts.
				if (SimStatus == 2)
				{
					SimStatus = 0;
					nSimStepDis = 0;
					SimStart();
				}
				else
					SimStop();
			}
			else
			{
				SetCurrentPos(nextcoor);
			}
		}
	}		
	
	public void Selectsimspeed(int i)
	{
		// Levels 0 to 3 set multipliers 1, 2, 4 and 8 and resume normal movement. Any other value
		// only copies the current multiplier into simSpeedSave.
		switch(i)
		{
		case 0:
			nSimStepDis = 1;
			SimStatus = 0;
			simRunSpeed = 0;
			break;
		case 1:
			nSimStepDis = 2;
			SimStatus = 0;
			simRunSpeed = 1;
			break;
		case 2:
			nSimStepDis = 4;
			SimStatus = 0;
			simRunSpeed = 2;
			break;
		case 3:
			nSimStepDis = 8;
			SimStatus = 0;
			simRunSpeed = 3;
			break;
		}
		simSpeedSave = nSimStepDis;
	}
	
	public void SelectsimNextSound()
	{
		// The jump happens on the next tick, and movement then stays held until SelectsimStart.
		nSimStepDis = 0;
		SimStatus = 1;
		simRunState = false;
	}
	
	public void SelectsimPause()
	{
		// In state 3, SimTimer returns at once on each tick, so no position reaches SetCurrentPos.
		nSimStepDis = 0;
		SimStatus = 3;
		simRunState = false;
	}
	
	public void SelectsimStart()
	{
		// Resumes with the speed saved by Selectsimspeed. If no speed was ever chosen the saved
		// multiplier is 0, so the car stays held.
		nSimStepDis = simSpeedSave;
		SimStatus = 0;
		simRunState = true;
	}
	
	public void SelectsimPreSound()
	{
		nSimStepDis = 0;
		SimStatus = 2;
		simRunState = false;
	}
	
	public boolean simRunState()
	{
		return simRunState;
	}
	
	public int simspeedlever()
	{
		// Returns the level set by Selectsimspeed, or -1 for any other stored value.
		if(simRunSpeed == 0)
			return 0;
		else if(simRunSpeed == 1)
			return 1;
		else if(simRunSpeed == 2)
			return 2;
		else if(simRunSpeed == 3)
			return 3;
		else 
			return -1;
	}
	void SimSuspend()
	{
		// Acts only when a generator exists. The timer is cancelled and binding paused, so
		// incoming positions are only recorded.
		if(m_pPointGener != null)
		{
			if(m_poSimTimer != null)
				SimTimerCancel();
			m_poVNaviPosInfo.PositionInfoSetPause(true);
		}
	}
	
	void SimResume()
	{
		// Cancels any timer, unpauses binding and schedules a new timer whose first tick comes 2
		// seconds later.
		if(m_pPointGener != null)
		{
			if(m_poSimTimer != null)
				SimTimerCancel();
		
			m_poVNaviPosInfo.PositionInfoSetPause(false);
			SimTimerStart();
		}
	}
	
	synchronized void SimStop()
	{		
		// Synchronized with SimTimer, so a tick in progress finishes first. The generator is
		// freed, and SimStart later builds a new one from the route data.
		if (m_pPointGener != null )
		{			
			if(m_poSimTimer != null)
				SimTimerCancel();
			
			if (m_pPointGener != null)
			{
				m_pPointGener.PointGenerFree();
				m_pPointGener = null;
			}
		}
	}

	public void SimSetStep(int nStep)
	{
		if (nStep > 0)
			m_nSimStep = nStep;
	}
	
	public int SimGetStep()
	{
		return m_nSimStep;
	}
	
	boolean SimSeek(boolean bNext)
	{
		// Steps the simulation until a position leaves the player with a non-empty sound ID list:
		// forward with ordinary steps, backward by previous voice points. Running out of points
		// backward restarts the simulation and returns true; forward it stops the simulation and
		// returns false.
		if (m_pPointGener == null || 5 != m_nMode)
		{
			return false;
		}
		
		SimTimerCancel();
		
		if (m_poSoundPlayer != null)
		{
			if ( m_poSoundPlayer.VNSoundPlayerIsPlaying())
				m_poSoundPlayer.VNSoundPlayerStop();
		}
		
		m_pPointGener.PointGenerSetStep(m_nSimStep * nSimStepDis);
		// 移动到下一个有语音的位置
		do
		{
			MapCoordinate nextcoor = null;
			
			if (bNext)
				nextcoor = m_pPointGener.PointGenerGetNextPoint();			
			else
				nextcoor = m_pPointGener.PointGenerGetPreSoundPoint();

			if (nextcoor == null)
			{
				if (!bNext)	
				{	
					SimStart();
					return true;
				}
				SimStop();
				return false;
			}
			
			SetCurrentPos(nextcoor);			
		}while(m_poSoundPlayer.m_pnSoundIDList == null || m_poSoundPlayer.m_pnSoundIDList.length == 0);
		
		SimTimerStart();
		return true;
	}
	
	void SimTimerStart()
	{
		if(m_poSimTimer != null)
			SimTimerCancel();
		
		// The timer is a daemon so it does not keep the process alive. The first tick comes after
		// 2000 ms, then one every 50 ms, and an exception is only printed.
		try 
		{
			int  period = 50;//间隔时间
			int delay = 2000;//2秒后再启动任务
			m_poSimTimer = new Timer(true);
			m_poSimTimer.schedule(new TimerTaskSimNavi(this), delay, period);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}
	
	void SimTimerCancel() 
	{
		if(m_poSimTimer != null)
		{
			try 
			{
				// The reference is dropped in finally, so the next SimTimerStart always builds a
				// fresh Timer.
				m_poSimTimer.cancel();
		    } 
			catch (Exception e) 
			{
				e.printStackTrace();
		    } 
			finally 
			{
				m_poSimTimer = null;
		    }
		}		
	}
	
	boolean SetVNInfo()
	{
		// Rebuilds NaviInfo for the bound position: next road name, direction icon, distance to
		// the maneuver and to the destination as text, camera limit, junction image, road kind,
		// estimated time and heading. Returns false, leaving NaviInfo reset, when there is no
		// position or GetLength fails.
		int nNextRID;
		int nDis;
		int nDisLeft;
		int nDisToNext;
		Route poRoute1 = null;
		boolean bIntersect = false;
		String pNextRName = null;
		int nx1, ny1, nx2, ny2;
		int nDir =  1;

		if (m_poVNaviPosInfo == null)
			return false;
		
		if (m_poNaviInfo == null)
			m_poNaviInfo = new NaviInfo();
		else
			ClearNaviInfo(m_poNaviInfo);
		m_poNaviInfo.ResetVNInfo();
		
		if (!GetLength())
			return false;
			
		// Next sub-route index, or -1 on the last two sub-routes, which leads to the destination
		// branch below.
		nNextRID = GetNextRouteID();				// 下一路径的ID
		nDis = m_poVNaviPosInfo.m_nLength;		// 距离下一转弯点距离
		
		StringBuffer szStr;
		if (nNextRID > 0)
		{									// 正常下一方向描述
			Route poRoute  = GetRouteObj(nNextRID - 1);
			poRoute1 = GetRouteObj(nNextRID);
			pNextRName = GetNextRouteName(nNextRID - 1);
			nDir = poRoute.m_nIconID;
			
			// If the next sub-route is more than one ahead, the table distance across the skipped
			// sub-routes is added.
			if (nNextRID > m_poVNaviPosInfo.m_nRID + 1)
			{
				Route pRouteTmp = GetRouteObj(m_poVNaviPosInfo.m_nRID + 1);
				nDis += m_poVNaviData.m_pCurToEndDis[pRouteTmp.m_nStartPoint] -
						m_poVNaviData.m_pCurToEndDis[poRoute1.m_nStartPoint];
			}
		}

		else if (-1 == nNextRID)
		{									// 终点
			// Near the end, the icon becomes 502 and the maneuver distance becomes the whole
			// remaining distance.
			nDir = 502;
			nDis = m_poVNaviData.m_nDisLeft;
		}
			
		if (m_poNaviInfo != null)
		{
			m_poNaviInfo.m_nSpeedCamera = GetRouteCamSpeed(m_poVNaviPosInfo.m_nRID);

			m_poNaviInfo.m_nDisToCamera = m_poVNaviPosInfo.m_nLength;
		}		

		// Without a spoken next-road name, the next sub-route's name or its road-kind name is
		// shown, or "目的地" when there is no next sub-route.
		if (pNextRName == null)
		{
			if (poRoute1 != null)
			{
				if(poRoute1.m_paeName != null)
				{			
					pNextRName = new String(poRoute1.m_paeName);
				}
				else
				{
					pNextRName = isRouteKindName(poRoute1.m_iKind);
				}	
			}
			else
				pNextRName = new String("目的地");
		}
		
		nDisLeft = m_poVNaviData.m_nDisLeft;		
		nDisToNext = nDis;
		
		String paeDisLeft;  
		// Under 1000 the value is printed in meters; otherwise in kilometers with at most one
		// decimal. Example: 12345 prints "12.3km", 12980 rounds up to "13km", and 12020 prints
		// "12km", since remainders of 50 or less drop the decimal.
		if (nDisLeft < 1000)
		{	// 不超过1000米
			szStr = new StringBuffer();
			szStr.append(nDisLeft);
			szStr.append("m");
		}
		else
		{									// 总距离
			nDisLeft = nDisLeft / 1000;
			szStr = new StringBuffer();
			if ((m_poVNaviData.m_nDisLeft % 1000) > 950)
				nDisLeft = nDisLeft + 1;
			szStr.append(nDisLeft);
			if ((m_poVNaviData.m_nDisLeft % 1000) <= 950 && (m_poVNaviData.m_nDisLeft % 1000) > 50)
			{
				int nNum = m_poVNaviData.m_nDisLeft % 1000;
				int n1 = nNum / 100;
				int n2 = nNum % 100;
				// The tenth is rounded up when the hundredths part exceeds 50; e.g. remainder 370
				// gives .4. Remainders above 950 were already rounded to the next whole km, so the
				// digit stays below 10.
				if (n2 > 50) n1 = n1 + 1;
				szStr.append(".");
				szStr.append(n1);
			}
			szStr.append("km");			
		}		
		paeDisLeft = szStr.toString();
		
		String paeDistance;
		// Same formatting for the distance to the next maneuver.
		if (nDisToNext < 1000)
		{
			szStr = new StringBuffer();
			szStr.append(nDisToNext);
			szStr.append("m");
		}
		else
		{
			nDisToNext = nDisToNext / 1000;
			szStr = new StringBuffer();
			if ((nDis % 1000) > 950)
				nDisToNext = nDisToNext + 1;
			szStr.append(nDisToNext);
			if ((nDis % 1000) <= 950 && (nDis % 1000) > 50)
			{
				int nNum = nDis % 1000;
				int n1 = nNum / 100;
				int n2 = nNum % 100;
				if (n2 > 50) n1 = n1 + 1;
				szStr.append(".");
				szStr.append(n1);
			}
			szStr.append("km");			
		}		
		paeDistance = szStr.toString();	
		
		// Sets the junction flag when the maneuver is under 200 away and its icon is not 1; the
		// flag is checked again against NaviInfo below.
		if (nDis < 200 && 1 != nDir)
			bIntersect = true;

		if (m_poNaviInfo != null)
		{
			m_poNaviInfo.m_nID = (short) nDir;		
			m_poNaviInfo.m_nBGImgID = 0;
			m_poNaviInfo.m_pszArrowImgID = null;
			m_poNaviInfo.m_iRouteKind = 0;
			
			m_poNaviInfo.m_pointID = m_poVNaviPosInfo.m_nPointID;
			m_poNaviInfo.m_bindHigh = m_poVNaviPosInfo.m_high;
			
			Route pCurRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);
			Route pNRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);
			int crosslength = m_poVNaviPosInfo.m_nLength;
			boolean soundState = true;
			// 查找需要显示路口大图的路段
			int i = m_poVNaviPosInfo.m_nRID;
			// Walks forward from the bound sub-route. A sub-route with sounds but no arrow image
			// ends the walk with no image. Otherwise, while the maneuver is under 500 away, the
			// first sub-route with an arrow image is chosen, as long as every sub-route between
			// the bound one and it has only sounds 44, 61 or 63 (checked when the bound index is
			// above 0).
			while (i < m_poVNaviData.m_nSubNum - 2)
			{
				pNRoute = GetRouteObj(i);
				if (pNRoute.m_nLength > 0 && pNRoute.m_szArrowImageName == null)
				{
					soundState = false;
					break;
				}
				if (pNRoute == null || crosslength > 500)
					break;
				if (pNRoute.m_szArrowImageName == null || crosslength >= 500)
				{
					i++;
					continue;
				}
				if (m_poVNaviPosInfo.m_nRID > 0)
				{
					for (int j = m_poVNaviPosInfo.m_nRID; j < i; j++)
					{
						Route pNPRoute = GetRouteObj(j);
						if (pNPRoute != null)
						{
							for (int k = 0; k < pNPRoute.m_nLength; k++)
							{
								if (pNPRoute.m_pSoundList[k] != 44 && pNPRoute.m_pSoundList[k] != 61
										&& pNPRoute.m_pSoundList[k] != 63)
								{
									soundState = false;
									break;
								}
							}
						}
					}
				}
				break;
			}

			if (pCurRoute != null)
			{
				if (crosslength <= 500 && soundState)
				{
					// pNRoute is the sub-route where the walk stopped, or the bound sub-route when
					// the loop did not run.
					m_poNaviInfo.m_nBGImgID = pNRoute.m_iImageNo;
					m_poNaviInfo.m_pszArrowImgID = pNRoute.m_szArrowImageName;
				}

				if (m_poNaviInfo.m_pszArrowImgID != null)
					crossState = true;
				else
					crossState = false;
				m_poNaviInfo.m_iRouteKind = (byte) pCurRoute.m_iKind;
				if(pCurRoute.m_paeName != null)
				{			
					m_poNaviInfo.m_paestrCurRName = new String(pCurRoute.m_paeName);
				}
				else
				{
					// Unnamed roads fall back to the road-kind name, which is null for kinds
					// isRouteKindName does not list.
					m_poNaviInfo.m_paestrCurRName = isRouteKindName(pCurRoute.m_iKind);
				}						
			}

			if (1 == m_poNaviInfo.m_nID)
				bIntersect = false;
			
			m_poNaviInfo.m_bIntersect = bIntersect;
			m_poNaviInfo.m_paestrInfo1 = pNextRName;
			
			if (paeDistance != null)
				m_poNaviInfo.m_paestrInfo2 = paeDistance;
			
			if (paeDisLeft != null)
				m_poNaviInfo.m_paestrDisLeft = paeDisLeft;
			
			// In simulation the time estimate is remaining distance / (multiplier * 10); e.g. 5000
			// left at multiplier 2 gives 250, shown as "00:04:10 ". Outside simulation, m_NaviTime
			// is used as the route data holds it.
			if (5 == m_nMode)
			{
				//计算时间暂用总方法
				if (nSimStepDis > 0)
					m_poVNaviData.m_NaviTime = m_poVNaviData.m_nDisLeft/(nSimStepDis*10);
				else
					m_poVNaviData.m_NaviTime = 0;

			}
			
			StringBuffer timeStr = null;	
			int nTimeLeft = m_poVNaviData.m_NaviTime;	
			if (nTimeLeft > 0)
			{				
				// Formatted as hh:mm:ss with zero padding and a trailing space; nothing is stored
				// when the time is 0 or less.
				int hour = nTimeLeft/3600;
				int minute = (nTimeLeft%3600)/60;
				int second = (nTimeLeft%3600)%60;
				timeStr = new StringBuffer();
				if (hour < 10)
					timeStr.append(0);
				timeStr.append(hour);
				timeStr.append(":");
				if (minute < 10)
					timeStr.append(0);
				timeStr.append(minute);
				timeStr.append(":");
				if (second < 10)
					timeStr.append(0);
				timeStr.append(second);
				timeStr.append(" ");
			}
			if (timeStr != null)
				m_poNaviInfo.m_NaviTime = timeStr.toString();					//参考时间,小时显示
			// The heading runs from the bound point toward shape point 0 at the start, and toward
			// the last shape point beyond the end. Otherwise it follows the segment that ends at
			// the current shape point.
			if (m_poVNaviPosInfo.m_nPointID == 0)
			{
				nx1 = m_poVNaviPosInfo.m_bindCoordinate.x;
				ny1 = m_poVNaviPosInfo.m_bindCoordinate.y;
				nx2 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID].x;
				ny2 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID].y;
			}
			else if (m_poVNaviPosInfo.m_nPointID >= m_poVNaviData.m_nPointsNum)
			{
				nx1 = m_poVNaviPosInfo.m_bindCoordinate.x;
				ny1 = m_poVNaviPosInfo.m_bindCoordinate.y;
				nx2 = m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1].x;
				ny2 = m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1].y;
			}
			else
			{
				nx1 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID-1].x;
				ny1 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID-1].y;
				nx2 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID].x;
				ny2 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID].y;
			}
			double m_dAngle = PubFunction.GetLineAngle(nx1, ny1, nx2, ny2);
			m_poNaviInfo.m_iAngle = (short)m_dAngle;
			if (5 == m_nMode)
			{
				// In simulation, a heading change above 15 degrees is spread over ten ticks, e.g.
				// step 3 from 90 toward 180 shows 117. Changes of 345 or more count as small, so
				// 350 to 5 is not smoothed. After step 10 the count is 11, so the next call resets
				// it.
				if(Math.abs(m_poNaviInfo.m_iAngle - m_lastAngle) > 15 && Math.abs(m_poNaviInfo.m_iAngle - m_lastAngle) < 345 && m_RotationCount <= 10 && m_RotationCount >= 1)
				{
					//角度差值过大，逐步拟合
					m_poNaviInfo.m_iAngle = (short)getAngle(m_lastAngle, m_poNaviInfo.m_iAngle, m_RotationCount);
					m_RotationCount++;
					m_rotationState = true;
					Log.e("VNaviDebug", "angle = " + m_poNaviInfo.m_iAngle);
				}
				else
				{
					//角度差过小
					m_rotationState = false;
					m_RotationCount = 1;
				}
			}
		}
		
		return true;
	}
	
	public boolean crossImage()
	{
		return crossState;
	}
	
	public void PlaySoundWithID(int nSID)
	{
		// Plays a single sound ID without a list; ignored when there is no player.
		if (m_poSoundPlayer == null)
			return;
		
		m_poSoundPlayer.VNSoundPlayerStart(nSID, null, -1, -1, -1, -1);
	}
	
	void PlaySound()
	{
		// Plays the bound sub-route's prompt. m_nStatus must be exactly 1, so any pending search,
		// re-route or off-route bit mutes it, and bind statuses 25 and 27 are skipped.
		if ((null == m_poVNaviPosInfo ) || (null == m_poVNaviData ) || (1 != m_nStatus) || !m_poVNaviData.m_bVoiceReady)
			return;
		
		int nType;
		Route poRoute;
		PositionInfo poPosInfo = m_poVNaviPosInfo;
		
		poRoute = GetRouteObj(poPosInfo.m_nRID);
		if (poRoute == null || 25 == m_poVNaviPosInfo.m_nBindStatus || 27 == m_poVNaviPosInfo.m_nBindStatus)
			return;
		
		// Sub-routes of kind 9 with property 18 play only sound 307, and only when their index is
		// above the player's m_nRouteID.
		if (9 == poRoute.m_iKind && 18 == poRoute.m_iProperty)
		{
			if (poPosInfo.m_nRID > m_poSoundPlayer.m_nRouteID)
				m_poSoundPlayer.VNSoundPlayerStart(307, null, -1, -1, poPosInfo.m_nRID, -1);			
			return;
		}
		
		// nType 1 asks the player to include the road name when the maneuver is not straight, is
		// not on the last sub-route, and NaviInfo has no next-road name.
		nType = -1;
		if (1 != poRoute.m_nIconID && (poPosInfo.m_nRID + 1 < m_poVNaviData.m_nSubNum)
				&& (null == m_poNaviInfo || null == m_poNaviInfo.m_paestrInfo1))
			nType = 1;		//强制播放道路名
		
		// When the player declines the prompt, the rest reminder may play instead. In mode 1 with
		// m_nTRDistance 10000 and 10230 passed, sound 310 plays and the pass distance restarts at
		// 0.
		if (!m_poSoundPlayer.VNSoundPlayerStart(-1, poRoute.m_pSoundList, poRoute.m_nLength, poPosInfo.m_nLength, poPosInfo.m_nRID, nType))
		{
			if (m_nTRDistance > 0 && m_nTRDistance <= m_nPassDistance)
			{
				if (1 == m_nMode)
				{
					m_poSoundPlayer.VNSoundPlayerStart(310, null, -1, -1, -1, -1);
					m_nPassDistance = 0;
				}
			}
		}		
	}
	
	void ClearNaviInfo(NaviInfo poIn)
	{
		if (poIn != null)
		{
			poIn.ResetVNInfo();
		}
	}

	public boolean SetCamDataPath(String pszPathCam)
	{
		// Stores a copy of the path, or clears it for null or empty input, and returns true in
		// every case. StartNavi uses the path the next time it rebuilds the engine.
		if (m_pszCamDir != null)
			m_pszCamDir = null;				
		if (pszPathCam != null && pszPathCam.length() > 0)
		{
			m_pszCamDir = new String(pszPathCam);			
		}
		
		
		return true;
	}
	
	public boolean SetResFile(Context pContext)
	{
		if (m_poSoundPlayer != null)
		{
			m_poSoundPlayer.VNSoundPlayerSetRes(pContext);
		}
		// Returns false whether or not the resources were set.
		return false;
	}
	
	public void FreeTTSData()
	{
		TTSEngine.clean();
	}
	
	public boolean ReloadTTSData(String pszTTSDir)
	{
		boolean bRes = false;
		// Passes the directory to TTSEngine and returns false in every case.
		TTSEngine.setsrcdir(pszTTSDir);
		return bRes;
	}
	
	public void SetTTSDestDir(String pszDestDir)
	{
		// A null directory leaves the previous one in place.
		if (pszDestDir != null)
		{
			if (m_pszTTSDestDir != null)
				m_pszTTSDestDir = null;
			m_pszTTSDestDir = new String(pszDestDir);
			TTSEngine.setdesdir(m_pszTTSDestDir);
		}
	}
	
	public void SetSoundResDir(String sounddir)
	{
		// sounddir must not be null, because copying a null String throws.
		m_pszSoundResDir = new String(sounddir);
	}
	
	public String TransNumToCh(int nNum)
	{
		// Turns a distance into Chinese words, and 0 or less gives null. Values below 1000 are
		// read as meters with "米". Larger values become kilometers with "公里", rounded up when the
		// remainder exceeds 500. Examples: 305 gives "三百零五米", 15 gives "十五米", 115 gives "一百一十五米",
		// and 2600 gives "三公里".
		String pchsNum = null;
		if (nNum <= 0)
			return pchsNum;
		boolean bMeter = false;
		
		if (nNum < 1000)
			bMeter = true;
		else
		{
			int nTmp = nNum / 1000;
			if (nNum % 1000 > 500)
				nTmp = nTmp + 1;
			nNum = nTmp;
		}
		
		StringBuffer pwszRes = new StringBuffer();
		String wszNum = "零一二三四五六七八九";
		int iTempNum = nNum;
		int iOffset = 1;
		// Values of 100000 or more return null, because the digit loop handles places only up to
		// 万.
		if (pwszRes == null || 100000 <= iTempNum)
			return pchsNum;
		while (iTempNum > 0)
		{		
			// A zero is written when the remaining value skipped a place. In 305, after 三百 the 5
			// is below 100/10, so 零 comes before 五.
			if ((iOffset >= 10) && (iTempNum < iOffset / 10))
			{
				pwszRes.append(wszNum.charAt(0));
			}
			
			if (10000 <= iTempNum)
			{
				int iTN = iTempNum / 10000;
				pwszRes.append(wszNum.charAt(iTN));
 				pwszRes.append("万");
				iTempNum -= iTN * 10000;
				iOffset = 10000; 
			}
			else if (1000 <= iTempNum)
			{
				int iTN = iTempNum / 1000;
				pwszRes.append(wszNum.charAt(iTN));
 				pwszRes.append("千");
				iTempNum -= iTN * 1000;
				iOffset = 1000;
			}
			else if (100 <= iTempNum)
			{
				int iTN = iTempNum / 100;
				pwszRes.append(wszNum.charAt(iTN));
 				pwszRes.append("百");
				iTempNum -= iTN * 100;
				iOffset = 100;
			}
			else if (10 <= iTempNum)
			{
				int iTN = iTempNum / 10;
				// The leading 一 before 十 is dropped only for values up to 100, so 15 reads 十五
				// while 115 reads 一百一十五.
				if (1 < iTN  || nNum > 100)
					pwszRes.append(wszNum.charAt(iTN));
				pwszRes.append("十");
				iTempNum -= iTN * 10;
				iOffset = 10;
			}
			else
			{
				pwszRes.append(wszNum.charAt(iTempNum));
				iTempNum = 0;
				iOffset = 0;
			}		
		}
		
		if (bMeter)
			pwszRes.append("米");
		else
			pwszRes.append("公里");
		pchsNum = pwszRes.toString();
		return pchsNum;
	}

	/**
	 * 返回路径对象 如果没有则返回空
	 * @param nID
	 * @return
	 */
	public Route GetRouteObj(int nID)
	{
		Route poRoute = null;
		if (m_poVNaviData == null || m_poVNaviData.m_vSubWay == null || nID < 0 || m_poVNaviData.m_nSubNum <= nID)
			return poRoute;		
		
		poRoute = m_poVNaviData.m_vSubWay.get(nID);		
		return poRoute;
	}
	/**
	 * 获取匹配点与下一转弯点的距离  
	 * @return
	 */
	boolean GetLength()
	{
		if (m_poVNaviPosInfo == null || m_poVNaviPosInfo.m_poRoute == null ||
			m_poVNaviData == null)
			return false;
		
		Route poRoute = m_poVNaviPosInfo.m_poRoute;
		int nDis;
		MapCoordinate pCoordinates[] = m_poVNaviData.m_pCoordinates;
		int i;		
		int nCountB;
		
		// The default target is the bound sub-route's end point, used when no later sub-route has
		// sounds.
		nCountB = poRoute.m_nEndPoint;			// 终点
		
		PositionInfo poPosInfo = m_poVNaviPosInfo;
		
		// 以下是下一转弯点ID
		if(poPosInfo.m_nRIDNext <= poPosInfo.m_nRID)
		{
			poPosInfo.m_nRIDNext = poPosInfo.m_nRID;
			for (i = poPosInfo.m_nRID + 1; i < m_poVNaviData.m_nSubNum; ++i)
			{
				poRoute = GetRouteObj(i);
				if (null != poRoute.m_pSoundList && poRoute.m_nLength > 0)
				{	// 语音播报列表
					poPosInfo.m_nRIDNext = (short) i;
					nCountB = poRoute.m_nStartPoint;
					break;
				}
			}
		}
		else
		{
			if (5 == m_nMode)
			{	// simulation
				poRoute = GetRouteObj(poPosInfo.m_nRID + 1);
				nCountB = poRoute.m_nStartPoint;
			}
			else
			{
				poRoute = GetRouteObj(poPosInfo.m_nRIDNext);
				nCountB = poRoute.m_nStartPoint;
			}
		}		
		
		// 距离下一转弯点的距离
		poPosInfo.m_nLength = GisToolSet.GetLonLatDist(poPosInfo.m_bindCoordinate,
								pCoordinates[poPosInfo.m_nPointID]);
		// Distance to the maneuver is the distance to the next shape point plus the table
		// difference from that point to the target start, e.g. 30 + (5200 - 4700) = 530.
		nDis = m_poVNaviData.m_pCurToEndDis[poPosInfo.m_nPointID] - 
				m_poVNaviData.m_pCurToEndDis[nCountB];
		poPosInfo.m_nLength += nDis;
		return true;		
	}
	/**
	 * 获取下一路段的ID
	 * @return
	 */
	int GetNextRouteID()
	{
		if (m_poVNaviData == null ||  m_poVNaviPosInfo == null)
			return -1;		
		
		Route poRoute;
		
		// For a bound sub-route present in the list, returns m_nRID + 1 while m_nRID is below
		// m_nSubNum - 2. With 6 sub-routes, index 3 gives 4, while indexes 4 and 5 give -1.
		for (int i = m_poVNaviPosInfo.m_nRID; i < m_poVNaviData.m_nSubNum; ++i)
		{
			poRoute = GetRouteObj(i);				
			if (poRoute == null)
				continue;
			if (i < m_poVNaviData.m_nSubNum - 2)
			{									
				return i + 1;
			}			
		}
		
		return -1;		
	}
	/**
	 * 获取路径下一转弯点的路名/方向
	 * @param nID
	 * @return
	 */
	String GetNextRouteName(int nID)
	{
		if (m_poVNaviData == null || nID < 0 || nID >= m_poVNaviData.m_nSubNum)
			return null;
		
		Route pRoute = GetRouteObj(nID);
		
		if (pRoute == null)
			return null;					
		
		int i;
		String pwszName = null;
		int nNameID = -1;
		boolean bGoTo = false;
		
		// Looks for sound 209 and takes the value after it as the name ID, stopping at sound 20;
		// the last list element is never tested.
		for (i = 0; i < pRoute.m_nLength - 1; ++i)
		{
			if (209 == pRoute.m_pSoundList[i])
			{
				bGoTo = true;
				nNameID = pRoute.m_pSoundList[i+1];
				break;
			}
			else if (20 == pRoute.m_pSoundList[i])
				break;
		}		
		if (-1 == nNameID)
			return pwszName;		
		String pwszTmp = null;
		// The search starts at sub-route index nameID - 20000, so 20005 starts at 5, and stops at
		// the first sub-route with a larger name ID. It returns the road name, or else the general
		// name, with "方向" appended.
		for (i = nNameID - 20000; i < m_poVNaviData.m_nSubNum; ++i)
		{
			Route pTempRoute = GetRouteObj(i);
			
			if (pTempRoute == null)
				continue;	
			if (pTempRoute.m_nVoiceRoadNameID > nNameID)
				break;
			if (pTempRoute.m_nVoiceRoadNameID == nNameID)
			{
				if (pTempRoute.m_paeRoadName != null)
					pwszTmp = pTempRoute.m_paeRoadName;
				else if (pTempRoute.m_paeName != null)
					pwszTmp = pTempRoute.m_paeName;
				
				if (pwszTmp != null &&  pwszTmp.length() > 0)
				{
					if (bGoTo)
					{
						pwszName = new String(pwszTmp + "方向");
					}
					else
					{
						pwszName = new String(pwszTmp);
					}
				}
				break;
			}
		}		
		return pwszName;
	}
	
	/**
	 *  获取路段的电子眼限速 
	 * @param nRouteID
	 * @return
	 */
	int GetRouteCamSpeed(int nRouteID)
	{
		if (m_poVNaviData == null|| nRouteID < 0 || nRouteID >= m_poVNaviData.m_nSubNum)
			return 0;
		
		Route pRoute = GetRouteObj(nRouteID);
		if (pRoute == null)
			return 0;
		
		int i;
		int nSpeed = 0;
		
		// Sound 315 is followed by a voice ID that VNaviData maps to a camera type and then to a
		// speed. Returns 0 when no 315 appears before the last element.
		for (i = 0; i < pRoute.m_nLength - 1; ++i)
		{
			if (315 == pRoute.m_pSoundList[i])
			{			
				int nVoice = pRoute.m_pSoundList[i + 1];
				int nType = VNaviData.GetCamTypeByVoiceID(nVoice);				
				nSpeed = VNaviData.GetSpeedByCamType(nType);				
				break;
			}
		}
		return nSpeed;
	}
	
	
	public int GetCurRouteLimitSpeed()
	{
		// Same road-kind mapping as SetSpeed; 0 when no sub-route is bound or the limit for that
		// kind is off.
		int nSpdLmt = 0;
		Route poRoute;
		
		if (m_poVNaviPosInfo != null)
		{
			poRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);
			if (poRoute == null)
				return nSpdLmt;
			if (1 == poRoute.m_iKind)	// 高速公路
				nSpdLmt = m_iHightRoadSpeed;
			else if (7 == poRoute.m_iKind)	// 快速路
				nSpdLmt = m_iFastRoadSpeed;	
			else
				nSpdLmt = m_iNormalRoadSpeed;
		}
		
		return nSpdLmt;
	}
/**
 * 停止模拟和导航，主要清除定时器和释放需要释放内存，但是不释放整个类
 */
	public synchronized void StopVNavi()
	{
		SimStop();
		
		if ((m_nStatus & 4) > 0)
		{
			StopPathSearch();
			m_nStatus -= 4;
		}
		// A pending re-route keeps m_bFirstSound, so the start prompt is not repeated.
		if((m_nStatus & 0x20) == 0)
			m_bFirstSound = false;
		// The full reset runs only after voice guidance has started (bit 1), and setting m_nStatus
		// to 0 also drops 0x20 and 0x40. Route data stays loaded with voice off, so LoadNaviData
		// with the same endpoints can restart guidance without a new search.
		if ((m_nStatus & 1) > 0)
		{
			m_nStatus = 0;			
			m_poVNaviPosInfo.PositionInfoSetPause(true);
			m_poSoundPlayer.VNSoundPlayerStop();
			m_poSoundPlayer.VNSoundPlayerReset();
			
			m_nCountFailed = 0;
			m_nVNaviEndCount = 0;
			m_nVNaviNearEndCount = 0;	
			
			m_nSEDistance = -1;
			
			m_nOSCount = 0;
			m_nOSTime = 0;
			m_nPassDistance = 0;
			m_nGPSFailCount = 0;
			
			m_poVNaviPosInfo.PositionInfoReset();
			ClearNaviInfo(m_poNaviInfo);
			ResetPreList(-1);
			if (m_poVNaviData != null)
				m_poVNaviData.m_bVoiceReady = false;
			m_nmcCount = 0;
			m_nmcCurPos = -1;
			
			m_bfirstBind = false;
		}		
	}
	
	/**
	 * VNSoundPlay的播放完成回调
	 */
	public void SoundPlayCB()
	{
		// When playback finishes while the bind status is 24 and the end prompt has been
		// triggered, the finish event is sent.
		m_poSoundPlayer.VNSoundPlayerStop();
		if (m_poVNaviPosInfo != null)
		{
			if (24 == m_poVNaviPosInfo.m_nBindStatus && 1 <= m_nVNaviEndCount){
				StopVNEventSend();
			}
		}			
	}
	
	void StopVNEventSend()
	{
		MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
		if (mapbase != null )
		{
			mapbase.VNCallBack(1, 0);
    	}
	}
	
	public void ClearData()
	{
		// Zeroed totals make GetNaviRouteInfo recompute distances; without route data nothing
		// happens.
		if (m_poVNaviData != null)
		{
			m_poVNaviData.m_nDistance = 0;
			m_poVNaviData.m_nDisLeft = 0;
			ClearNaviInfo(m_poNaviInfo);
		}
	}
	
	void ResetPreList(int nID)
	{
		// -1 clears the snapshot, and an index with a following sub-route copies both into it.
		// Both cases clear m_bRenvFirst; the last index leaves everything unchanged.
		if (-1 == nID)
		{
			m_iPreLinkID = 0;
			m_iPreMapID = 0;
			m_iPreNLinkID = 0;
			m_iPreNMapID = 0;
			m_nPreIconID = 0;
			m_nPreDis = 0;
			m_bRenvFirst = false;
		}			
		else if (nID < m_poVNaviData.m_nSubNum - 1)
		{
			Route pRoute = GetRouteObj(nID);
			Route pRouteN = GetRouteObj(nID + 1);
			m_iPreLinkID = pRoute.m_iLinkID;
			m_iPreMapID = pRoute.m_iMapID;
			m_iPreNLinkID = pRouteN.m_iLinkID;
			m_iPreNMapID = pRouteN.m_iMapID;
			m_nPreIconID = pRoute.m_nIconID;
			m_nPreDis = m_poVNaviPosInfo.m_nLength;
			m_bRenvFirst = false;
		}		
	}
	
	String isRouteKindName(short kind)
	{
		// Returns null for kinds not listed.
		String routename = null;
		switch(kind)
		{
			case 1:
				routename = "高速公路";
				break;
			case 2:
				routename = "国道";
				break;
			case 3:
				routename = "省道";
				break;
			case 7:
				routename = "快速路";
				break;
			case 8:
				routename = "主要道路";
				break;
			case 9:
				routename = "一般道路";
				break;
			case 65:
				routename = "细道路";
				break;
			case 66:
				routename = "步行道路";
				break;
			default:
				break;					
		}
		
		return routename;
	}
	
	/**
	 * 计算拟合的方向角度，利用当前角度，转弯点方向角度，拟合的第几次
	 * @param angle1..当前角度， angle2..转弯点方向角度，count..第几次拟合
	 * */
	public int getAngle(int angle1, int angle2, int count)
	{
		// Moves count tenths of the shorter turn from angle1 toward angle2. Examples: 90 to 180
		// with count 3 gives 117, and 10 to 350 turns down through 0 so count 5 gives 0. 350 to 10
		// turns up, so count 6 gives 362, wrapped to 2, while exactly 360 is kept as 360.
		int bothAngle = 0;
		int angle = angle1;
		if(angle1 == angle2)
			return angle1;
		bothAngle = angle2 - angle1;
		if(bothAngle > 0)
		{
			if(bothAngle < 180)
				angle = angle1 + ((bothAngle * count) / 10);
			else
			{
				angle = angle1 - ((360 - bothAngle) * count / 10);
				if(angle < 0)
					angle = 360 + angle;
			}
			
		}
		else
		{
			if(bothAngle > -180)
				angle = angle1 + ((bothAngle * count) / 10);
			else
			{
				bothAngle = 360 + bothAngle;
				angle = angle1 + ((bothAngle * count) / 10);
				if(angle > 360)
					angle = angle - 360;
			}
			
		}
		return angle;
	}
	
	public int[] gethort()
	{
		return hort;
	}
	public MapCoordinate[] addArrow(int inflexioninfo,int inflexioninfo_portreeve)
	{
		// Builds the polyline for a maneuver arrow and needs route data. It takes up to five shape
		// points back from inflexioninfo and forward from inflexioninfo_portreeve, which falls
		// back to inflexioninfo when 0. Each side stops once it spans 50 of cumulative distance,
		// and hort receives matching heights.
		MapCoordinate[] coordinate= null;
		int XHead=0,YHead=0,XTail=0,YTail=0;
		int inflexion=inflexioninfo,inflexion_portreeve;
		if(inflexioninfo_portreeve==0)
			inflexion_portreeve=inflexioninfo;
		else
			inflexion_portreeve=inflexioninfo_portreeve;
		int dis1=0,dis2=0,n = 0,k = 0,i;
		// n and k end up as the outermost indexes reached; n stops at 0 and k at the last shape
		// point.
		for(i=1;i<6;i++)
		{
			if(dis1<50)
			{
				if(inflexion-i>=0)
				{
					dis1=m_poVNaviData.m_pCurToEndDis[inflexion-i]-m_poVNaviData.m_pCurToEndDis[inflexion];
					n=inflexion-i;
				}
				else
					n=0;
			}
			if(dis2<50)
			{
				if((inflexion_portreeve+i)<m_poVNaviData.m_nPointsNum)
				{
					dis2=m_poVNaviData.m_pCurToEndDis[inflexion_portreeve]-m_poVNaviData.m_pCurToEndDis[inflexion_portreeve+i];
					k=inflexion_portreeve+i;
				}
				else
					k=m_poVNaviData.m_nPointsNum-1;
			}
			if(dis1>=50&&dis2>=50)
				break;
		}
		coordinate =new MapCoordinate[k-n+1];
		hort = new int[k-n+1];
		
		// Tail interpolation: table 1300 at n, 1240 at n+1 and 1200 at the maneuver put the tail
		// 50/60 of the way from n to n+1, where the table reads 1250. Integer arithmetic truncates
		// the result.
		if(dis1>50&&(m_poVNaviData.m_pCurToEndDis[n]-m_poVNaviData.m_pCurToEndDis[n+1]!=0))
		{
			int XTailDiff=(m_poVNaviData.m_pCoordinates[n+1].x-m_poVNaviData.m_pCoordinates[n].x)*(m_poVNaviData.m_pCurToEndDis[n]-50-m_poVNaviData.m_pCurToEndDis[inflexion])/(m_poVNaviData.m_pCurToEndDis[n]-m_poVNaviData.m_pCurToEndDis[n+1]);
			int YTailDiff=(m_poVNaviData.m_pCoordinates[n+1].y-m_poVNaviData.m_pCoordinates[n].y)*(m_poVNaviData.m_pCurToEndDis[n]-50-m_poVNaviData.m_pCurToEndDis[inflexion])/(m_poVNaviData.m_pCurToEndDis[n]-m_poVNaviData.m_pCurToEndDis[n+1]);
			XTail =m_poVNaviData.m_pCoordinates[n].x+XTailDiff;
			YTail =m_poVNaviData.m_pCoordinates[n].y+YTailDiff;
		}
		// Head interpolation works the same way: 1000 at the maneuver, 980 at k-1 and 930 at k put
		// the head 30/50 of the way from k-1 to k.
		if(dis2>50&&(m_poVNaviData.m_pCurToEndDis[k-1]-m_poVNaviData.m_pCurToEndDis[k])!=0)
		{
			int XHeadDiff=(m_poVNaviData.m_pCoordinates[k].x-m_poVNaviData.m_pCoordinates[k-1].x)*(50-m_poVNaviData.m_pCurToEndDis[inflexion_portreeve]+m_poVNaviData.m_pCurToEndDis[k-1])/(m_poVNaviData.m_pCurToEndDis[k-1]-m_poVNaviData.m_pCurToEndDis[k]);
			int YHeadDiff=(m_poVNaviData.m_pCoordinates[k].y-m_poVNaviData.m_pCoordinates[k-1].y)*(50-m_poVNaviData.m_pCurToEndDis[inflexion_portreeve]+m_poVNaviData.m_pCurToEndDis[k-1])/(m_poVNaviData.m_pCurToEndDis[k-1]-m_poVNaviData.m_pCurToEndDis[k]);
			XHead =m_poVNaviData.m_pCoordinates[k-1].x+XHeadDiff;
			YHead =m_poVNaviData.m_pCoordinates[k-1].y+YHeadDiff;
		}
		MapCoordinate tempCoor = new MapCoordinate();
		MapCoordinate tempCoor1 = new MapCoordinate();
		// Only sides longer than 50 get an interpolated end point; a side exactly 50 long keeps
		// its shape point unchanged.
		if(dis1>50)
		{
			if(dis2>50)
			{
				tempCoor.x = XTail;
				tempCoor.y = YTail;
				coordinate[0] = tempCoor;
				hort[0] = m_poVNaviData.m_CoorHigh[n];
				for(i=1;i<k-n;i++)
				{
					coordinate[i]=m_poVNaviData.m_pCoordinates[n+i];
					coordinate[i]=m_poVNaviData.m_pCoordinates[n+i];
					hort[i] = m_poVNaviData.m_CoorHigh[n+i];
				}
				tempCoor1.x = XHead;
				tempCoor1.y = YHead;
				coordinate[k-n] = tempCoor1;
				hort[k-n] = m_poVNaviData.m_CoorHigh[k];
				return coordinate;
			}
			else
			{
				tempCoor.x = XTail;
				tempCoor.y = YTail;
				coordinate[0] = tempCoor;
				hort[0] = m_poVNaviData.m_CoorHigh[n+1];
				for(i=1;i<k-n+1;i++)
				{
					coordinate[i]=m_poVNaviData.m_pCoordinates[n+i];
					coordinate[i]=m_poVNaviData.m_pCoordinates[n+i];
					hort[i] = m_poVNaviData.m_CoorHigh[n+i];
				}
			}
		}
		else
		{
			if(dis2>50)
			{
				for(i=0;i<k-n;i++)
				{
					coordinate[i]=m_poVNaviData.m_pCoordinates[n+i];
					coordinate[i]=m_poVNaviData.m_pCoordinates[n+i];
					hort[i] = m_poVNaviData.m_CoorHigh[n+i];
				}
				tempCoor1.x = XHead;
				tempCoor1.y = YHead;
				coordinate[k-n] = tempCoor1;
				hort[k-n] = m_poVNaviData.m_CoorHigh[k];
				return coordinate;
			}
			else
			{
				for(i=0;i<k-n+1;i++)
				{
					coordinate[i]=m_poVNaviData.m_pCoordinates[n+i];
					coordinate[i]=m_poVNaviData.m_pCoordinates[n+i];
					hort[i] = m_poVNaviData.m_CoorHigh[n+i];
				}
			}
		}
		return coordinate;
	}
}
