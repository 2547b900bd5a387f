/*
 * Runs a voice-guided navigation session: start, end and via points become a route search, and the
 * resulting route is bound against each real or simulated position to update guidance info, play
 * prompts and choose between an off-route warning and replanning. State is shared through the
 * m_nStatus bits, the current VNaviData, the PositionInfo binding and a five-point GPS history.
 * The usual order is LoadNaviData, StartNavi, StartPathSearch, StartVN4Sound, StartVoiceNavi,
 * repeated SetCurrentPos, then StopVNavi. In mode 5 SimTimer feeds generated points to
 * SetCurrentPos from a Timer, and outcomes reach the front end as VNInterface callback codes.
 */
package com.evleria.navi.data.dataprocessing;

import android.content.Context;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Link;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.trafinfo.TIService;
import com.evleria.navi.MainInfo;
import com.evleria.navi.data.MapFormBase;
import com.evleria.navi.data.VNInterface;
import com.evleria.navi.pub.CommonDefination;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.NaviRoute;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.navi.pub.PubFunction;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.data.sim.PointGener;
import com.evleria.navi.data.timer.TimerTaskSimNavi;
import com.evleria.tts.SoundPlayerControler;

import java.util.Date;
import java.util.List;
import java.util.Timer;

public class VNaviDataManager
{
	// 正在规划路线时保存修改的请求信息
	public VNaviReqInfo			m_poVNaviReqInfoB;
	// 是否正在规划路线
	boolean						m_bRunning;

	int							m_iAngle;

	/**
	 * Counts replans triggered within 500 of a still-set via point; once it has reached 2, the
	 * next such replan drops that via point instead, and an ordinary replan away from via points
	 * resets it to 0.
	 */
	private int					m_nReNavi	= 0;

	/**
	 * Current route from the engine; null before the first result, replaced on every StartVN4Sound
	 * result and read by binding, guidance and the route listing.
	 */
	public VNaviData			m_poVNaviData;
	int							m_nSearchResult;
	public VNaviReqInfo			m_poVNaviReqInfo;
	public VNSoundPlayer		m_poSoundPlayer;
	/**
	 * Binding of the latest position to the route (sub-route, shape point, bind status, distance
	 * to the next prompt); while it is paused SetCurrentPos does not bind.
	 */
	public PositionInfo			m_poVNaviPosInfo;
	/**
	 * Newest position in slot 0 and older ones behind it, shifted by SetCurrentPos; StartNavi uses
	 * this history as the start of a replan, and the off-route handler takes its heading from
	 * slots 2 and 0.
	 */
	MapCoordinate[]				m_mcGPSPoint	= null;
	/**
	 * Multiplier applied to m_nSimStep on every simulated tick; 0 holds the simulated car still,
	 * and SetVNInfo divides the remaining distance by ten times this value to estimate time left.
	 */
	private int					nSimStepDis		= 10;
	/**
	 * False while the simulation is paused or waiting for a sound-point jump; SimTimer then asks
	 * the generator for a step of 0.
	 */
	boolean						simRunState		= true;
	int							simRunSpeed		= 0;					// 模拟导航的速度
	int							SimStatus		= 0;					// 模拟导航状态
																		// 0为运行状态，1为下一语音状态，2为上一语音状态，3为暂停状态
	int							simSpeedSave	= 0;

	/**
	 * PlaySound uses this as the rest-reminder distance: in mode 1, when a regular prompt is not
	 * started and m_nPassDistance has reached it, the reminder plays and the pass distance
	 * restarts at 0; a value of 0 or less disables it.
	 */
	public void SetTakeRestDist( int nDis )
	{
		m_nTRDistance = nDis;
	}

	public boolean isReset()
	{
		return m_bReset;
	}

	/**
	 * A true value makes LoadNaviData plan again even with unchanged endpoints; StartVN4Sound
	 * clears it once a search result is taken.
	 */
	public void setReset( boolean mBReset )
	{
		m_bReset = mBReset;
	}

	int		m_nTotalDistance;	// 导航总的行驶距离
	int		m_nPassDistance;	// 当前行驶的距离
	int		m_nTRDistance;	// 提示休息的固定距离
	/**
	 * Planning strategy; StartPathSearch treats 3 by switching on MapSetPathTurnAdv and passes
	 * other values as the map's path type, and changing it through SetPathScheme forces a replan.
	 */
	int		m_nPathScheme;

	public int GetSpeed()
	{
		return m_iSpeed;
	}

	/**
	 * Stores the speed and, in real navigation, warns about over-speed against the limit set for
	 * the bound sub-route's road kind.
	 */
	public void SetSpeed( int Speed )
	{
		m_iSpeed = Speed;
		// 检测当前速度是否超过了当前道路的最高限速
		if ( m_INSNavi )
		{
			// Under inertial navigation only the speed is kept; no limit check runs.
			return;
		}
		// Checked only in mode 1 with the navigating bit 0x01 set and the planning bit 0x04 clear,
		// so simulation and route calculation never warn.
		if ( ( CommonDefination.VN_MODE_NV == m_nMode ) && ( 0 < ( m_nStatus & CommonDefination.VN_STATUS_START ) ) && ( 0 == ( m_nStatus & CommonDefination.VN_STATUS_GETDATA ) ) )
		{
			PositionInfo poPosInfo = m_poVNaviPosInfo;
			if ( null != poPosInfo )
			{
				Route poRoute = GetRouteObj( poPosInfo.m_nRID );
				if ( null != poRoute )
				{
					boolean bOverSpeed = false;
					int nSpeedLimit;
					// Kind 1 takes the highway limit and kind 7 the expressway limit, matching the
					// names isRouteKindName gives, and every other kind the normal-road limit.
					if ( 1 == poRoute.m_iKind )
					{
						nSpeedLimit = m_iHightRoadSpeed;
					}
					else if ( 7 == poRoute.m_iKind )
					{
						nSpeedLimit = m_iFastRoadSpeed;
					}
					else
					{
						nSpeedLimit = m_iNormalRoadSpeed;
					}
					// A limit of 0 counts as unset and never triggers; any reading at or under the
					// limit resets both the consecutive count and the last-warning minute.
					if ( ( nSpeedLimit != 0 ) && ( m_iSpeed > nSpeedLimit ) )
					{
						bOverSpeed = true;
						m_nOSCount++;
					}
					else
					{
						m_nOSCount = 0;
						m_nOSTime = 0;
					}
					Date date = new Date();
					// Minute of the local day, 0 to 1439, so warnings are throttled by clock
					// minute rather than by elapsed seconds.
					int curtime = date.getHours() * 60 + date.getMinutes();
					if ( bOverSpeed )
					{
						// Two consecutive over-limit readings are needed, e.g. 130 then 125
						// against a limit of 120; a single spike is ignored.
						if ( 2 <= m_nOSCount )
						{
							// At most one warning per clock minute; the second test covers the day
							// wrap, e.g. last warning at minute 1439 and now 0.
							if ( ( curtime - m_nOSTime >= 1 ) || ( ( m_nOSTime > curtime ) ) )
							{
								// 播放超速语音
								if ( SoundPlayerControler.getInstance().canOverrideMediaFile( 256, false ) )
								{
									// Time and count are updated only when the player accepts the
									// prompt, so a refused prompt is tried again on the next
									// over-limit reading.
									if ( m_poSoundPlayer.VNSoundPlayerStart( CommonDefination.VN_VOICE_OVERSPEED, null, -1, -1, -1, -1 ) )
									{
										m_nOSTime = curtime;
										m_nOSCount = 0;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public void SetHighSpeed( int iHighSpeed )
	{
		m_iHightRoadSpeed = iHighSpeed;
	}

	public int GetHighSpeed()
	{
		return m_iHightRoadSpeed;
	}

	public void SetFastSpeed( int iFastSpeed )
	{
		m_iFastRoadSpeed = iFastSpeed;
	}

	public int GetFastSpeed()
	{
		return m_iFastRoadSpeed;
	}

	public void SetNormalSpeed( int iNormalSpeed )
	{
		m_iNormalRoadSpeed = iNormalSpeed;
	}

	public int GetNormalSpeed()
	{
		return m_iNormalRoadSpeed;
	}

	/**
	 * Toggling the flag clears distances and guidance info; the engine receives it on its next
	 * creation, which StartNavi does for every plan.
	 */
	public void SetCameraActive( boolean bActive )
	{
		if ( m_bCameraActive != bActive )
		{
			ClearData();
		}
		m_bCameraActive = bActive;
	}

	public boolean GetCameraActive()
	{
		return m_bCameraActive;
	}

	/*电子眼数据目录*/
	String						m_pszCamDir;
	String						m_pVNaviDataURL;
	String						m_pRouteNameURL;
	String						m_pRouteVoiceURL;
	// 语音资源目录
	String						m_pszSoundResDir;
	/**
	 * 1 is real navigation (also forced after a successful replan), 5 drives the simulation timer
	 * and simulated timing; after a route result, modes 2, 3 and 4 do not start guidance.
	 */
	public byte					m_nMode;
	/**
	 * Recreated for every plan in StartNavi from m_pszCamDir and freed in VNaviDataManagerFree.
	 */
	NaviEngine					m_pNaviEngine;
	/**
	 * Map object from MainInfo, fetched lazily and fetched again before most search calls.
	 */
	HelloMap					m_pMaplet;
	/**
	 * Walks the current route to produce simulated positions; created by SimStart once per route
	 * and freed by SimStop.
	 */
	PointGener					m_pPointGener;
	boolean						m_bCameraActive;
	/**
	 * Base simulated step; each tick uses it times nSimStepDis, and SimSetStep ignores values
	 * below 1.
	 */
	int							m_nSimStep;
	/**
	 * Number of positions pushed since the last stop, not capped at five; it decides how many
	 * history slots shift.
	 */
	int							m_nmcCount;
	int							m_nmcCurPos;
	long[]						m_nmcTime;
	/**
	 * Arrival binds counted in this session; the arrival sound and the binding pause happen on the
	 * first, and SoundPlayCB asks for a stop once it is at least 1.
	 */
	public int					m_nVNaviEndCount;
	/**
	 * Becomes 1 after the near-arrival prompt so that prompt plays once per session.
	 */
	public int					m_nVNaviNearEndCount;
	/**
	 * Consecutive failed binds: 1 raises the off-route warning, 2 or more with a failed
	 * PositionInfo go to replan or inertial-off handling; any successful bind resets it.
	 */
	public int					m_nCountFailed;
	int							m_nGPSFailCount;
	// 状态位：0x01导航中，0x04路线规划中，0x20需重新规划，0x40已偏离路线
	public int					m_nStatus;
	/**
	 * Guidance info filled by SetVNInfo and created lazily; ClearData and StopVNavi reset its
	 * contents but keep the object.
	 */
	public NaviInfo				m_poNaviInfo;
	int							m_nNaviOption;							// 导航参数：避免拥堵、避免收费
	int							m_nProCounter;

	/**
	 * Together with the following m_iPre* fields, m_nPreIconID and m_nPreDis, records the current
	 * and next sub-route links, the icon and the prompt distance at the last bind (see
	 * ResetPreList), so SetCurrentPos can detect a repeat of the same manoeuvre and merge its
	 * prompt.
	 */
	short						m_iPreLinkID;
	int							m_iPreMapID;
	short						m_iPreNLinkID;
	int							m_iPreNMapID;
	int							m_nPreIconID;
	int							m_nPreDis;
	boolean						m_bRenvFirst;							/*提供是否提示相同语音*/

	// 速度控制的一些变量
	int							m_iHightRoadSpeed;
	int							m_iFastRoadSpeed;
	int							m_iNormalRoadSpeed;
	int							m_iSpeed;
	int							m_nOSCount;								// 记录超速的次数
	int							m_nOSTime;								// 超速的时间
	/**
	 * -1 until LoadNaviData measures it; at 60000 or more it turns path scheme 1 into 0.
	 */
	int							m_nSEDistance;							// 起终点距离

	/**
	 * Daemon timer for simulation, replaced on every SimTimerStart and nulled by SimTimerCancel;
	 * it is also the monitor SimTimer notifies when stopping.
	 */
	Timer						m_poSimTimer;
	boolean						m_bFirstSound;							// 导航开始后的第一个语音是否已播放

	/**
	 * Forces LoadNaviData to plan even with unchanged endpoints; set when the path scheme or
	 * navigation option changes.
	 */
	boolean						m_bReset;

	// 路线计算的同步对象
	Boolean						m_bPanthSynflag;

	/**
	 * True while SetVNInfo shows a junction image; read through crossImage.
	 */
	boolean						crossState;
	/**
	 * True while the simulated heading is still being turned in steps; meanwhile SimTimer steps by
	 * 0 and SetCurrentPos keeps m_lastAngle fixed.
	 */
	boolean						m_rotationState;
	short						m_lastAngle;
	/**
	 * Set once StartVN4Sound handles a result; from then on LoadNaviData acts only when both
	 * coordinates are given.
	 */
	boolean						m_stopLoadroute;
	boolean						m_bStopNaviState;						// 当前正在规划路线时，当前用户按下停止导航
	/**
	 * Also makes SetCurrentPos skip binding and SimTimer stop producing points while StopVNavi
	 * runs.
	 */
	boolean						m_bStop;								// 防止重复两次
	boolean						m_bfirstBind;
	/**
	 * Slot i holds i + 1 once via point i has been announced as passed, so bindToPath does not
	 * announce it twice; StopVNavi replaces the array.
	 */
	int[]						m_pathPoint;

	/**
	 * Builds the request, position info and sound player and puts every counter into its idle
	 * state; the rest-reminder distance starts at 10000 and m_nmcCurPos at -1.
	 */
	public VNaviDataManager()
	{
		m_nReNavi = 0;
		m_poVNaviReqInfo = new VNaviReqInfo();
		if ( null != m_poVNaviReqInfo )
		{
			m_poVNaviData = null;
			m_poVNaviPosInfo = new PositionInfo();
			m_poSoundPlayer = new VNSoundPlayer( this );
			m_poNaviInfo = null;
			m_nTotalDistance = 0;
			m_nPassDistance = 0;
			m_nTRDistance = 10000;
			m_nPathScheme = 0;
			m_nGPSFailCount = 0;
			m_nNaviOption = 0;
			m_nStatus = CommonDefination.VN_STATUS_IDLE;
			m_nMode = CommonDefination.VN_MODE_IDLE;
			m_pPointGener = null;
			m_nSimStep = 1;
			m_mcGPSPoint = new MapCoordinate[5];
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
			m_bStopNaviState = false;
			m_bStop = false;
			m_bPanthSynflag = true;
			hort = null;
			m_iCurSubIndex = 0;
			m_iCurSegIndex = 0;
			m_pathSoundPoint = null;
			m_pathPoint = new int[3];
			m_poPojLinkID = new int[3];
			m_ipathIndexID = 0;
			m_ipathIndex = 0;
			m_bCircumvention = false;
			m_links = null;
			m_PreLinks = null;
			m_INSNavi = false;
			m_bisShowNaviArrow = false;
		}
	}

	/**
	 * Stops simulation before anything else is released, then frees the engine, route data, sound
	 * player, guidance and position info; the request, history arrays and via-point arrays end up
	 * null as well.
	 */
	public void VNaviDataManagerFree()
	{
		SimStop();
		ResetPreList( -1 );

		if ( null != m_mcGPSPoint )
		{
			m_mcGPSPoint = null;
		}
		if ( null != m_nmcTime )
		{
			m_nmcTime = null;
		}

		if ( null != m_pNaviEngine )
		{
			NaviEngine.NaviEngineFree( m_pNaviEngine );
			m_pNaviEngine = null;
		}
		m_pszCamDir = null;

		m_pVNaviDataURL = null;
		m_pRouteNameURL = null;
		m_pRouteVoiceURL = null;
		m_ipathIndex = 0;
		m_poPojLinkID = null;
		m_pathSoundPoint = null;
		m_pathPoint = null;
		m_bCircumvention = false;
		m_links = null;
		m_PreLinks = null;
		m_INSNavi = false;
		m_bisShowNaviArrow = false;

		if ( null != m_poVNaviReqInfo )
		{
			m_poVNaviReqInfo = null;
		}
		if ( null != m_poVNaviData )
		{
			m_poVNaviData.VNaviDataFree();
			m_poVNaviData = null;
		}
		if ( null != m_poSoundPlayer )
		{
			m_poSoundPlayer.VNSoundPlayerFree();
			m_poSoundPlayer = null;
		}
		if ( null != m_poNaviInfo )
		{
			ClearNaviInfo( m_poNaviInfo );
			m_poNaviInfo = null;
		}
		if ( null != m_poVNaviPosInfo )
		{
			m_poVNaviPosInfo.PositionInfoFree();
			m_poVNaviPosInfo = null;
		}
	}

	/*****************************************************************************************************************/

	/**
	 * 设置URL参数
	 * 
	 * @param pstrUrlVNData
	 * @param pstrUrlRouteName
	 *            (路名URL)
	 * @param pstrURLRouteVoice
	 *            (语音URL)
	 */
	/*****************************************************************************************************************/

	public void SetURL( String pstrUrlVNData, String pstrUrlRouteName, String pstrURLRouteVoice )
	{
		// Each URL is replaced only when its argument is non-null, so passing null keeps the
		// previous value.
		if ( null != pstrUrlVNData )
		{
			m_pVNaviDataURL = new String( pstrUrlVNData );
		}
		if ( null != pstrUrlRouteName )
		{
			m_pRouteNameURL = new String( pstrUrlRouteName );
		}
		if ( null != pstrURLRouteVoice )
		{
			m_pRouteVoiceURL = new String( pstrURLRouteVoice );
		}
	}

	/*****************************************************************************************************************/
	public void SetNaviConfig( int nOption )
	{
		// A changed option sets m_bReset and clears distances so the next LoadNaviData plans again
		// even with the same endpoints.
		if ( nOption != m_nNaviOption )
		{
			m_bReset = true;
			ClearData();
		}
		m_nNaviOption = nOption;
		if ( m_pMaplet == null )
		{
			m_pMaplet = MainInfo.GetInstance().GetMap();
		}
		// Bit 4 switches traffic avoidance and bit 2 toll avoidance on the map, e.g. option 6
		// enables both and 0 disables both; other bits are stored but not applied here.
		if ( ( m_nNaviOption & CommonDefination.VNAVI_OPT_EVADELIGHT ) > 0 )
		{
			m_pMaplet.MapSetPathTrafAdv( true );
		}
		else
		{
			m_pMaplet.MapSetPathTrafAdv( false );
		}
		if ( ( m_nNaviOption & CommonDefination.VNAVI_OPT_EVADEPAY ) > 0 )
		{
			m_pMaplet.MapSetPathTollAdv( true );
		}
		else
		{
			m_pMaplet.MapSetPathTollAdv( false );
		}
	}

	/*****************************************************************************************************************/
	/**
	 * 设置参数处理
	 * 
	 * @param nScheme 规划策略
	 *            */
	/*****************************************************************************************************************/

	public void SetPathScheme( int nScheme )
	{
		// A different scheme forces the next LoadNaviData to plan again and clears distances;
		// setting the same value changes nothing.
		if ( m_nPathScheme != nScheme )
		{
			m_bReset = true;
			ClearData();
		}
		m_nPathScheme = nScheme;
	}

	/*****************************************************************************************************************/
	public int GetPathScheme()
	{
		return m_nPathScheme;
	}

	/*****************************************************************************************************************/
	public void LoadNaviData( MapCoordinate coordinate1, MapCoordinate coordinate2 )
	{
		// Proceeds when both coordinates are given, or while no route result has been handled yet.
		if ( ( ( coordinate1 != null ) && ( coordinate2 != null ) ) || ( !m_stopLoadroute ) )
		{
			// During a search the current request is cloned once into m_poVNaviReqInfoB, then the
			// new coordinate objects are stored by reference in the live request.
			if ( m_bRunning )
			{
				if ( null == m_poVNaviReqInfoB )
				{
					if ( null != m_poVNaviReqInfo )
					{
						m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();
					}
				}
				m_poVNaviReqInfo.m_Coordinate1 = coordinate1;
				m_poVNaviReqInfo.m_Coordinate2 = coordinate2;
			}
			else
			{
				// Kept in m_nSEDistance for StartPathSearch, which picks the path type by trip
				// length.
				int iDistance = GisToolSet.GetLonLatDist( coordinate1, coordinate2 );
				m_nSEDistance = iDistance;
				// Start equal to end, or within 50 either way, frees the old route data and
				// reports (0, 2) instead of planning.
				if ( ( ( coordinate1.x == coordinate2.x ) && ( coordinate1.y == coordinate2.y ) ) || ( Math.abs( iDistance ) <= 50 ) )
				{
					if ( m_poVNaviData != null )
					{
						m_poVNaviData.VNaviDataFree();
					}
					MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
					if ( null != mapbase )
					{
						mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_PATH, MapFormBase.NAVI_PATHFIND_TOO_CLOSE );
					}
					return;
				}
				// The old route is reused only when route data exists, both endpoints match
				// exactly and no reset is pending; (0, 1) is reported and modes 1 and 5 restart
				// guidance on it.
				if ( ( m_poVNaviReqInfo != null ) && ( m_poVNaviReqInfo.m_Coordinate1 != null ) && ( m_poVNaviReqInfo.m_Coordinate2 != null )
						&& ( m_poVNaviData != null ) && ( m_poVNaviReqInfo.m_Coordinate1.x == coordinate1.x )
						&& ( m_poVNaviReqInfo.m_Coordinate1.y == coordinate1.y ) && ( m_poVNaviReqInfo.m_Coordinate2.x == coordinate2.x )
						&& ( m_poVNaviReqInfo.m_Coordinate2.y == coordinate2.y ) && ( !m_bReset ) )
				{
					// 起终点未变，沿用已有路线
					MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
					if ( null != mapbase )
					{
						mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_PATH, MapFormBase.NAVI_PATHFIND_SUCCESS );
					}
					if ( ( CommonDefination.VN_MODE_NV_SIM == m_nMode ) || ( CommonDefination.VN_MODE_NV == m_nMode ) )
					{
						LoadVoiceData();
					}
				}
				else
				{
					/* 设置导航要素 */
					m_poVNaviReqInfo.m_Coordinate1.x = coordinate1.x;
					m_poVNaviReqInfo.m_Coordinate1.y = coordinate1.y;
					m_poVNaviReqInfo.m_Coordinate2.x = coordinate2.x;
					m_poVNaviReqInfo.m_Coordinate2.y = coordinate2.y;
					// Zeroing the old route length makes GetNaviRouteInfo recalculate it if asked
					// before a new result arrives.
					if ( m_poVNaviData != null )
					{
						m_poVNaviData.m_nDistance = 0;
					}

					MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
					if ( null != mapbase )
					{
						mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_PATH, MapFormBase.NAVI_PATHFIND_START );
					}

					// 开始规划路线
					m_bRunning = true;
					// m_bRunning stays true for the whole of StartNavi, which reaches
					// StartVN4Sound through StartPathSearch before returning; via-point edits and
					// endpoint changes made meanwhile take the m_bRunning branches.
					StartNavi();
					m_bRunning = false;
				}
			}
		}
	}

	/**
	 * Route link index for each via-point slot, filled together with m_pathSoundPoint and passed
	 * to PositionInfoBind.
	 */
	int[]					m_poPojLinkID;
	int						m_ipathIndexID	= 0;
	/**
	 * Slot of the via point passed most recently, read through getPathIndex; m_ipathIndexID is the
	 * slot bindToPath found.
	 */
	int						m_ipathIndex	= 0;

	/**
	 * True while a search avoids links from setCircumvention; if it then fails the front end gets
	 * (0, 5) instead of (0, 3) and m_links is dropped.
	 */
	boolean					m_bCircumvention;
	/**
	 * Sub-route and sound-point indices last reported by the point generator; SetCurrentPos hands
	 * them to binding in every mode.
	 */
	int						m_iCurSubIndex;
	int						m_iCurSegIndex;
	/**
	 * Route-side position for each via-point slot, null for unused slots; bindToPath measures
	 * against these.
	 */
	MapCoordinate[]			m_pathSoundPoint;

	/**
	 * Links avoided by the pending search, and those from the last successful avoidance that
	 * setCircumvention(null) applies again.
	 */
	Link[]					m_links;
	Link[]					m_PreLinks;
	/**
	 * Inertial navigation flag, set through SetNaviStatus, which also changes the bind distance;
	 * while true the over-speed check is skipped.
	 */
	boolean					m_INSNavi		= false;
	boolean					m_bisShowNaviArrow	= false;

	/**
	 * Stores via point 0 to 2, ignoring other ids and a null point. During a search the point goes
	 * into m_poVNaviReqInfoB, cloned from the live request if still null; otherwise the map's pass
	 * points are cleared and the live request updated, and StartNavi sends the set points to the
	 * map on the next plan.
	 */
	public void LoadPathData( MapCoordinate PathPoin, int PathPointID )
	{
		if ( PathPoin != null && ( PathPointID >= 0 && PathPointID <= 2 ) )
		{

			if ( m_bRunning )
			{
				if ( null == m_poVNaviReqInfoB )
				{
					if ( null != m_poVNaviReqInfo )
					{
						m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();
					}
				}
				m_poVNaviReqInfoB.m_pathPointList[PathPointID] = PathPoin;
			}
			else
			{
				if ( null == m_pMaplet )
				{
					m_pMaplet = MainInfo.GetInstance().GetMap();
				}
				m_pMaplet.MapClearAllPathPass();
				m_poVNaviReqInfo.m_pathPointList[PathPointID] = PathPoin;
			}
		}
	}

	/**
	 * Same routing as LoadPathData but clears the slot; ids outside 0 to 2 are ignored.
	 */
	public void deletePathData( int PathPointID )
	{
		if ( PathPointID >= 0 && PathPointID <= 2 )
		{

			if ( m_bRunning )
			{
				if ( null == m_poVNaviReqInfoB )
				{
					if ( null != m_poVNaviReqInfo )
					{
						m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();
					}
				}
				m_poVNaviReqInfoB.m_pathPointList[PathPointID] = null;
			}
			else
			{
				if ( null == m_pMaplet )
				{
					m_pMaplet = MainInfo.GetInstance().GetMap();
				}
				m_pMaplet.MapClearAllPathPass();
				m_poVNaviReqInfo.m_pathPointList[PathPointID] = null;

			}
		}

	}

	/**
	 * Clears all three via-point slots, in the pending copy during a search or in the live request
	 * and the map otherwise.
	 */
	public void deleteAllPathData()
	{

		if ( m_bRunning )
		{
			if ( null == m_poVNaviReqInfoB )
			{
				if ( null != m_poVNaviReqInfo )
				{
					m_poVNaviReqInfoB = m_poVNaviReqInfo.Clone();
				}
			}
			for ( int i = 0 ; i < 3 ; i++ )
			{
				m_poVNaviReqInfoB.m_pathPointList[i] = null;
			}
		}
		else
		{
			for ( int i = 0 ; i < 3 ; i++ )
			{
				m_poVNaviReqInfo.m_pathPointList[i] = null;
			}
			if ( null == m_pMaplet )
			{
				m_pMaplet = MainInfo.GetInstance().GetMap();
			}
			m_pMaplet.MapClearAllPathPass();
		}

	}

	/**
	 * Returns the live passed-flags array, not a copy; StopVNavi replaces it, so a held reference
	 * stops tracking after a stop.
	 */
	public int[] deletePathPointstuta()
	{
		return m_pathPoint;
	}

	/*****************************************************************************************************************/
	/**
	 * 载入语音导航数据
	 */
	/*****************************************************************************************************************/
	public void LoadVoiceData()
	{
		StartVoiceNavi();
	}

	/*****************************************************************************************************************/
	boolean InitNaviEngine( String pszPathCam )
	{
		// Only one engine exists at a time; if creation fails the method returns false with
		// m_pNaviEngine null, which StartNavi reports as (0, 3).
		if ( m_pNaviEngine != null )
		{
			NaviEngine.NaviEngineFree( m_pNaviEngine );
			m_pNaviEngine = null;
		}
		m_pNaviEngine = NaviEngine.NaviEngineNew( pszPathCam );
		if ( m_pNaviEngine == null )
		{
			return false;
		}
		m_pNaviEngine.NaviEngineSetCameraActive( m_bCameraActive );

		return true;
	}

	/**
	 * Runs the result-handling step of a search directly; it acts only while the planning bit 0x04
	 * is set.
	 */
	public void GetRes()
	{
		StartVN4Sound();
	}

	/****************************************************************************************************************/
	void StartPathSearch()
	{
		// 设置规划方法
		if ( m_nPathScheme == CommonDefination.MAP_VN_CURVE_FIRST )
		{
			// Scheme 3 only switches on MapSetPathTurnAdv and leaves the path type as the map last
			// had it.
			m_pMaplet.MapSetPathTurnAdv( true );
		}
		else
		{
			m_pMaplet.MapSetPathTurnAdv( false );
			int nScheme = m_nPathScheme;
			// Scheme 1 becomes 0 for trips of 60000 or more, e.g. a 75000 trip searches with type
			// 0; while m_nSEDistance is still -1, scheme 1 is kept.
			if ( ( m_nSEDistance >= 60000 ) && ( m_nPathScheme == CommonDefination.MAP_VN_DIS_FIRST ) )
			{
				nScheme = CommonDefination.MAP_VN_TIME_FIRST;
			}

			m_pMaplet = MainInfo.GetInstance().GetMap();
			m_pMaplet.MapSetPathType( nScheme );
		}

		// 开始规划
		m_pMaplet.MapSearchPath();
		// The result is taken right after MapSearchPath returns.
		StartVN4Sound();

	}

	/**********************************************************************************************************************/
	void StopPathSearch()
	{
		// Acts only while a search runs and no result exists: asks the map to stop, then waits up
		// to 4 seconds on m_bPanthSynflag, which StartVN4Sound notifies after fetching data when a
		// stop was requested through StopState.
		if ( ( m_bRunning ) && ( m_poVNaviData == null ) )
		{
			
			synchronized ( m_bPanthSynflag ) 
			{
				m_pMaplet.MapStopPathFinding();
				try 
				{
					// 最多等待路线计算4秒
					m_bPanthSynflag.wait( 4000 );
				}
				catch ( InterruptedException e )
				{
					e.printStackTrace();
				}
			}

		}
	}

	/******************************************************************************************************************/
	public void StartVN4Sound()
	{
		// Marks that a result has been handled, which narrows what LoadNaviData accepts.
		m_stopLoadroute = true;
		// Runs only while the planning bit 0x04 is set; a successful result clears it further
		// down.
		if ( ( m_nStatus & CommonDefination.VN_STATUS_GETDATA ) > 0 )
		{
			if ( null != m_poVNaviPosInfo )
			{
				m_poVNaviPosInfo.PositionInfoSetPause( false );
			}
			if ( null != m_poVNaviData )
			{
				m_poVNaviData.VNaviDataFree();
				m_poVNaviData = null;
			}

			// On a replan (0x20) voice is stopped and reset, and the off-route bit, the current
			// sound type and the binding are cleared, so nothing from the old route plays over the
			// new one.
			if ( ( m_nStatus & CommonDefination.VN_STATUS_RENAVI ) > 0 )
			{

				// 重新计算后停止播放语音和计算
				if ( m_poSoundPlayer != null )
				{
					m_poSoundPlayer.VNSoundPlayerStop();
					m_poSoundPlayer.VNSoundPlayerReset();
				}
				if ( ( m_nStatus & CommonDefination.VN_STATUS_ROUTEOUT ) > 0 )
				{
					m_nStatus -= CommonDefination.VN_STATUS_ROUTEOUT;
				}
				m_poSoundPlayer.m_nCurrentType = -1;
				m_poVNaviPosInfo.PositionInfoReset();
				ClearData();

			}

			// Fetching under the lock lets a StopPathSearch waiter resume as soon as the data is
			// fetched.
			synchronized ( m_bPanthSynflag )
			{
				m_poVNaviData = NaviEngine.NaviEngineGetNaviData( m_poVNaviReqInfo, m_pNaviEngine );
				if ( m_bStopNaviState )
				{
					m_bPanthSynflag.notify();
				}
			}
			m_bReset = false;
			m_stopLoadroute = true;
			// Stop pressed during planning: the fetched route is kept but guidance does not start,
			// m_bRunning is cleared and the front end gets (0, 4).
			if ( m_bStopNaviState )
			{
				// 在规划的时候，点击停止导航按钮,直接设置为不计算路线
				m_bRunning = false;
				m_bStopNaviState = false;
				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				if ( null != mapbase )
				{
					mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_PATH, MapFormBase.NAVI_PATHFIND_CANCELED );

				}
			}
			else
			{
				if ( m_poVNaviData != null )
				{
					// 剔除A->A问题
					if ( m_poVNaviData != null )
					{
						// A route whose first and last points lie under 50 apart is discarded as a
						// same-place trip and reported as (0, 2), like the check in LoadNaviData.
						MapCoordinate coordinate1 = m_poVNaviData.m_pCoordinates[0];
						MapCoordinate coordinate2 = m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1];
						if ( coordinate1 != null && coordinate2 != null )
						{
							int iDistance = Math.abs( GisToolSet.GetLonLatDist( coordinate1, coordinate2 ) );
							if ( iDistance < 50 )
							{
								if ( m_poVNaviData != null )
								{
									m_poVNaviData.VNaviDataFree();
								}
								m_poVNaviData = null;
								MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
								if ( null != mapbase )
								{
									mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_PATH, MapFormBase.NAVI_PATHFIND_TOO_CLOSE );
								}
								return;
							}
						}
					}
					// Fills via-point slots in request order: each engine pass point takes the
					// next request slot that is set, skipping empty ones, so slots stay aligned
					// with the request; e.g. via points only in slots 1 and 2 fill
					// m_pathSoundPoint[1] and [2] and leave [0] null.
					m_pathSoundPoint = new MapCoordinate[3];
					m_poPojLinkID = new int[3];
					int index = 0;
					if(VNaviData.m_poPojLinkList!=null)
					{
						for ( int i = 0 ; i < VNaviData.m_poPojLinkList.size() ; i++ )
						{
							for ( int j = index ; j < 3 ; j++ )
							{
								if ( m_poVNaviReqInfo.m_pathPointList[j] != null
										&& VNaviData.m_poPathPoint[i] != null )
								{
									m_pathSoundPoint[index] = new MapCoordinate();
									m_pathSoundPoint[index].x = VNaviData.m_poPathPoint[i].x;
									m_pathSoundPoint[index].y = VNaviData.m_poPathPoint[i].y;
									m_poPojLinkID[index] = m_poVNaviData.m_poPojLinkID[i];
									index++;
									break;
								}
								index++;
							}
						}
					}

					// Builds the distance-to-end table that binding, GetLength, SetVNInfo and
					// addArrow read.
					m_poVNaviData.VNaviDataCalculateDistance();
					// Links avoided in this successful search move to m_PreLinks so
					// setCircumvention(null) can apply them again.
					if ( m_links != null )
					{
						m_PreLinks = m_links;
					}
					m_bCircumvention = false;
					MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
					if ( null != mapbase )
					{
						mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_PATH, MapFormBase.NAVI_PATHFIND_SUCCESS );
					}
					if ( ( m_nStatus & CommonDefination.VN_STATUS_GETDATA ) > 0 )
					{
						m_nStatus -= CommonDefination.VN_STATUS_GETDATA;
					}
					// Modes 2, 3 and 4 only plan; in any other mode guidance starts, and a
					// successful replan first switches the mode to 1.
					if ( ( CommonDefination.VN_MODE_NV_PV != m_nMode ) && ( CommonDefination.VN_MODE_NV_TAXI != m_nMode ) && ( CommonDefination.VN_MODE_NV_TEXT != m_nMode ) )
					{
						// 重新计算成功后修改为真实导航
						if ( ( m_nStatus & CommonDefination.VN_STATUS_RENAVI ) > 0 )
						{
							m_nMode = CommonDefination.VN_MODE_NV;
						}
						StartVoiceNavi();
					}
				}
				else
				{
					MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
					if ( null != mapbase )
					{
						// A failed avoidance search reports (0, 5) and drops the avoided links;
						// any other failure reports (0, 3).
						if ( m_bCircumvention )
						{
							MainInfo.GetInstance().LogAdd( "Paht Find: Error ... 路线计算结果m_poVNaviData为null" );
							mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_PATH, MapFormBase.NAVI_PATHFIND_CIRCUMVENTION_ERROR );
							m_links = null;
							m_bCircumvention = false;
						}
						else
						{
							MainInfo.GetInstance().LogAdd( "Paht Find: Error ... 路线计算结果m_poVNaviData为null" );
							mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_PATH, MapFormBase.NAVI_PATHFIND_ERROR );
						}
	
					}
				}
			}

		}
	}
	void OutRouteInfo()
	{
		Route pRoute = null;
		for ( int i = 0 ; i < m_poVNaviData.m_nSubNum ; i++ )
		{
			pRoute = new Route();
			pRoute = m_poVNaviData.m_vSubWay.get( i );
		}
	}
	/*****************************************************************************************************************/
	void StartNavi()
	{
		// Without a request the front end gets (0, 3) and a log line, and nothing else changes.
		if ( m_poVNaviReqInfo == null )
		{
			// 通知前台，添加诊断信息，结束
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if ( null != mapbase )
			{
				MainInfo.GetInstance().LogAdd( "Paht Find: Error ... 导航对象m_poVNaviReqInfo为null" );
				mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_PATH, MapFormBase.NAVI_PATHFIND_ERROR );
			}

			return;
		}

		// A new engine is built for every plan, so the current camera directory and camera flag
		// apply to each search.
		if ( m_pNaviEngine != null )
		{
			NaviEngine.NaviEngineFree( m_pNaviEngine );
			m_pNaviEngine = null;
		}

		if ( ( m_pNaviEngine == null ) )
		{
			InitNaviEngine( m_pszCamDir );
		}

		if ( m_pNaviEngine == null )
		{
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			// 通知前台，添加诊断信息
			if ( null != mapbase )
			{
				MainInfo.GetInstance().LogAdd( "Paht Find: Error ... 路线引擎初始化失败" );
				mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_PATH, MapFormBase.NAVI_PATHFIND_ERROR );
			}
			return;
		}

		if ( m_pNaviEngine != null )
		{
			m_pNaviEngine.NaviEngineSetCameraActive( m_bCameraActive );
		}

		int nX1 = m_poVNaviReqInfo.m_Coordinate1.x;
		int nY1 = m_poVNaviReqInfo.m_Coordinate1.y;

		m_poSoundPlayer.VNSoundPlayerStop();
		// Nothing is planned when the start x is not positive, and the planning bit then stays
		// clear.
		if ( nX1 > 0 )
		{
			MapCoordinate pathCoor;
			// 清空所有途径点
			m_pMaplet = MainInfo.GetInstance().GetMap();
			m_pMaplet.MapClearAllPathPass();

			// On a replan the recent GPS history, newest first, replaces the requested start as
			// the search source.
			if ( ( m_nStatus & CommonDefination.VN_STATUS_RENAVI ) > 0 )
			{
				// 开始规划的点换为偏离的点
				m_pMaplet = MainInfo.GetInstance().GetMap();
				int nCount = 1;
				for ( ; nCount < m_mcGPSPoint.length; nCount++ )
				{
					if ( m_mcGPSPoint[nCount] == null )
					{
						break;
					}
				}
				MapCoordinate[] corStartPos = new MapCoordinate[nCount];
				for ( int nT = 0 ; nT < nCount ; nT++ )
				{
					corStartPos[nT] = m_mcGPSPoint[nT];
				}

				m_pMaplet.MapSetPathSrc( corStartPos );
				m_pMaplet.MapSetPathDes( m_poVNaviReqInfo.m_Coordinate2 );
				// 增加重新规划的途径点
				pathCoor = new MapCoordinate();

				// PathList is rebuilt with the slot numbers of the set via points in slot order; a
				// point is added to the map only when both coordinates are at least 1, but its
				// slot is listed either way.
				m_poVNaviReqInfo.PathList.clear();
				for ( int i = 0 ; i < 3 ; i++ )
				{
					if ( m_poVNaviReqInfo.m_pathPointList[i] != null )
					{

						pathCoor.x = m_poVNaviReqInfo.m_pathPointList[i].x;
						pathCoor.y =  m_poVNaviReqInfo.m_pathPointList[i].y;
	
						if ( pathCoor.x >= 1 && pathCoor.y >= 1 )
						{
							m_pMaplet.MapAddPathPass( pathCoor );
						}

						m_poVNaviReqInfo.PathList.add( Integer.valueOf( i ) );
					}
				}
			}
			else
			{
				MapCoordinate[] corStartPos = { new MapCoordinate() };
				corStartPos[0].x = nX1;
				corStartPos[0].y = nY1;

				m_pMaplet = MainInfo.GetInstance().GetMap();
				m_pMaplet.MapSetPathSrc( corStartPos );
				m_pMaplet.MapSetPathDes( m_poVNaviReqInfo.m_Coordinate2 );
				pathCoor = new MapCoordinate();
				m_poVNaviReqInfo.PathList.clear();
				for ( int i = 0 ; i < 3 ; i++ )
				{
					if ( m_poVNaviReqInfo.m_pathPointList[i] != null )
					{

						pathCoor.x = m_poVNaviReqInfo.m_pathPointList[i].x;
						pathCoor.y = m_poVNaviReqInfo.m_pathPointList[i].y;

						if ( pathCoor.x >= 1 && pathCoor.y >= 1 )
						{
							m_pMaplet.MapAddPathPass( pathCoor );
						}

						m_poVNaviReqInfo.PathList.add( Integer.valueOf( i ) );
					}

				}

			}
			
			// The planning bit is set before the search because StartVN4Sound acts only while it
			// is set.
			m_nProCounter = 0;
			m_nStatus |= CommonDefination.VN_STATUS_GETDATA;
			StartPathSearch();
		}
	}

	/**
	 * Pauses for an interruption: in mode 5 the simulation timer is cancelled and binding paused,
	 * and Calling is set on the player, which also makes SetCurrentPos keep warning instead of
	 * replanning when far from the route.
	 */
	public void Suspend()
	{
		if ( CommonDefination.VN_MODE_NV_SIM == m_nMode )
		{
			SimSuspend();
		}

		m_poSoundPlayer.Calling = true;
		m_poSoundPlayer.VNSoundPlayerStop();
	}

	/**
	 * Clears Calling and, in mode 5, unpauses binding and restarts the timer with the same
	 * generator.
	 */
	public void Resume()
	{
		m_poSoundPlayer.Calling = false;
		if ( CommonDefination.VN_MODE_NV_SIM == m_nMode )
		{
			SimResume();
		}
	}

	

	/**
	 * Builds the turn-by-turn list: a start entry, one entry for each sub-route that begins a
	 * listed manoeuvre, and a destination entry; returns null without route data or when an index
	 * check fails.
	 */
	public NaviRouteInfo GetNaviRouteInfo()
	{
		if ( m_poVNaviData == null )
		{
			return null;
		}

		NaviRouteInfo pNaviRouteInfo = new NaviRouteInfo();
		if ( pNaviRouteInfo == null )
		{
			return pNaviRouteInfo;
		}

		pNaviRouteInfo.m_nRouteNum = 0;
		pNaviRouteInfo.m_pNaviRoute = null;

		// Distances are recalculated when the table is missing or the length is 0.
		if ( m_poVNaviData.m_pCurToEndDis == null || m_poVNaviData.m_nDistance == 0 )
		{
			m_poVNaviData.VNaviDataCalculateDistance();
		}

		pNaviRouteInfo.m_nTotalDist = m_poVNaviData.m_nDistance;

		// pIDTmp holds the sub-route index where each entry begins; one slot per sub-route plus
		// one is enough.
		int pIDTmp[] = new int[m_poVNaviData.m_nSubNum + 1];
		if ( pIDTmp == null )
		{
			FreeNaviRouteInfo( pNaviRouteInfo );

			return null;
		}

		int iTmp = 0;
		String paeName = null;

		pIDTmp[pNaviRouteInfo.m_nRouteNum] = 0; // 起点对应一个
		pNaviRouteInfo.m_nRouteNum++;
		Route pRoutePre = m_poVNaviData.m_vSubWay.get( 0 ); // 设置第一条子路
		if ( pRoutePre.m_paeName != null )
		{
			paeName = pRoutePre.m_paeName;
		}

		// A sub-route is skipped when the previous one has icon 1 or 27 and the same name as the
		// running name, or no name while one is running; otherwise it is listed only if the
		// previous sub-route has a non-empty sound list, an icon other than 27, m_iDirVoice1 other
		// than 63, and is not just a single 63 sound.
		for ( iTmp = 1 ; iTmp < m_poVNaviData.m_vSubWay.size() ; iTmp++ )
		{
			Route pRouteCur = m_poVNaviData.m_vSubWay.get( iTmp );
			if ( pRouteCur != null )
			{
		
				// 增加对环岛去除重复名字的处理
				if ( ( ( 1 == pRoutePre.m_nIconID ) || ( 27 == pRoutePre.m_nIconID ) ) 
						&& ( ( pRouteCur.m_paeName == paeName ) || ( ( ( pRouteCur.m_paeName != null )
								&& ( paeName != null ) && ( pRouteCur.m_paeName.equals( paeName ) ) ) || ( ( pRouteCur.m_paeName == null )
								&& ( paeName != null ) ) ) ) )
				{
					// 同名路段不单独列出
				}
				else if ( ( 27 != pRoutePre.m_nIconID ) && ( 0 != pRoutePre.m_nLength )
						&& ( null != pRoutePre.m_pSoundList ) 
						&& ( null == pRoutePre.m_pSoundList || ( 63 != pRoutePre.m_iDirVoice1 ) )
						&& ( ( 1 != pRoutePre.m_nLength ) || ( null == pRoutePre.m_pSoundList ) || ( 63 != pRoutePre.m_pSoundList[0] ) ) )
				{

					pIDTmp[pNaviRouteInfo.m_nRouteNum] = iTmp;
					pNaviRouteInfo.m_nRouteNum++;

					if ( pRouteCur.m_paeName != null )
					{
						paeName = pRouteCur.m_paeName;
					}
					else
					{
						paeName = null;
					}
				}
				pRoutePre = pRouteCur;
			}
		}

		// Example: sub-routes 0 to 2 where 1 and 2 are listed give pIDTmp {0, 1, 2} and
		// m_nRouteNum 4: start, two manoeuvres, destination.
		pNaviRouteInfo.m_nRouteNum++; // 终点对应一个
		// 此处加一是为了充余
		pNaviRouteInfo.m_pNaviRoute = new NaviRoute[pNaviRouteInfo.m_nRouteNum + 1];
		if ( pNaviRouteInfo.m_pNaviRoute == null )
		{
			FreeNaviRouteInfo( pNaviRouteInfo );

			return null;
		}
		for ( iTmp = 0 ; iTmp < pNaviRouteInfo.m_nRouteNum ; iTmp++ )
		{
			NaviRoute pnrNaviRoute = new NaviRoute();
			pNaviRouteInfo.m_pNaviRoute[iTmp] = pnrNaviRoute;

			// 路线说明信息
			if ( ( m_poVNaviData == null ) || ( m_poVNaviData.m_vSubWay == null ) )
			{
				return null;
			}

			// The start entry sits at the first route point with icon 501 and distance 0, and
			// shares sub-route 0's sound list.
			if ( iTmp == 0 )
			{
				pnrNaviRoute.m_paeRouteName = new String( "出发地" );
				pnrNaviRoute.m_corEndPoint = new MapCoordinate();
				pnrNaviRoute.m_corEndPoint.x = m_poVNaviData.m_pCoordinates[0].x;
				pnrNaviRoute.m_corEndPoint.y = m_poVNaviData.m_pCoordinates[0].y;
				pnrNaviRoute.m_nRouteDir = 501;
				pnrNaviRoute.m_nRouteDist = 0;
				pnrNaviRoute.m_nRouteId = 0;
				pnrNaviRoute.m_nLinkID = 0;

				pnrNaviRoute.m_nSoundPlayer = new int[m_poVNaviData.m_vSubWay.get( 0 ).m_pSoundList.length];
				pnrNaviRoute.m_nSoundPlayer = m_poVNaviData.m_vSubWay.get( 0 ).m_pSoundList;
			}
			else if ( iTmp + 1 < pNaviRouteInfo.m_nRouteNum )
			{
				if ( ( pIDTmp[iTmp - 1] >= m_poVNaviData.m_vSubWay.size() ) || ( pIDTmp[iTmp] - 1 >= m_poVNaviData.m_vSubWay.size() )
						|| ( pIDTmp[iTmp] >= m_poVNaviData.m_vSubWay.size() ) )
				{
					return null;
				}
				// A middle entry is named after the sub-route just before the manoeuvre, takes
				// that sub-route's icon and sound list, and is placed at the start point of the
				// listed sub-route.
				Route pRouteCurr = m_poVNaviData.m_vSubWay.get( pIDTmp[iTmp - 1] );
				Route pRouteLast = m_poVNaviData.m_vSubWay.get( pIDTmp[iTmp] - 1 );
				Route pRouteNext = m_poVNaviData.m_vSubWay.get( pIDTmp[iTmp] );
				if ( ( pRouteLast.m_paeRoadName != null ) && ( pRouteLast.m_paeRoadName.length() != 0 ) )
				{
					pnrNaviRoute.m_paeRouteName = new String( pRouteLast.m_paeRoadName );
				}
				else
				{
					pnrNaviRoute.m_paeRouteName = new String( "无名路" );
				}
				pnrNaviRoute.m_corEndPoint = new MapCoordinate();
				pnrNaviRoute.m_corEndPoint.x = m_poVNaviData.m_pCoordinates[pRouteNext.m_nStartPoint].x;
				pnrNaviRoute.m_corEndPoint.y = m_poVNaviData.m_pCoordinates[pRouteNext.m_nStartPoint].y;
				pnrNaviRoute.m_nRouteId = pRouteNext.m_nStartPoint;
				pnrNaviRoute.m_nLinkID = pIDTmp[iTmp];
				if ( pRouteNext.connection_id != 0 )
				{
					pnrNaviRoute.m_nRouteId_portreeve = pRouteNext.connection_id;
				}
				pnrNaviRoute.m_nRouteDir = (short) pRouteLast.m_nIconID;

				pnrNaviRoute.m_nSoundPlayer = new int[pRouteLast.m_pSoundList.length];
				pnrNaviRoute.m_nSoundPlayer = pRouteLast.m_pSoundList;

				// Distance from the previous entry's sub-route start to this one, e.g. 5200 − 3100
				// = 2100.
				pnrNaviRoute.m_nRouteDist = m_poVNaviData.m_pCurToEndDis[pRouteCurr.m_nStartPoint]
						- m_poVNaviData.m_pCurToEndDis[pRouteNext.m_nStartPoint];
			}
			else
			{
				if ( pIDTmp[iTmp - 1] >= m_poVNaviData.m_vSubWay.size() )
				{
					return null;
				}
				Route pRouteCurr = m_poVNaviData.m_vSubWay.get( pIDTmp[iTmp - 1] );
				pnrNaviRoute.m_paeRouteName = new String( "目的地" );
				pnrNaviRoute.m_corEndPoint = new MapCoordinate();
				pnrNaviRoute.m_corEndPoint.x = m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1].x;
				pnrNaviRoute.m_corEndPoint.y = m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1].y;
				pnrNaviRoute.m_nRouteId = m_poVNaviData.m_nPointsNum - 1;
				pnrNaviRoute.m_nRouteDir = 502;
				pnrNaviRoute.m_nLinkID = m_poVNaviData.m_vSubWay.size() - 1;

				pnrNaviRoute.m_nSoundPlayer = new int[m_poVNaviData.m_vSubWay.get( pIDTmp[iTmp - 1] ).m_pSoundList.length];
				pnrNaviRoute.m_nSoundPlayer = m_poVNaviData.m_vSubWay.get( pIDTmp[iTmp - 1] ).m_pSoundList;
		
				// The destination entry covers the distance from the last listed sub-route's start
				// to the end, with icon 502 and the last route point.
				pnrNaviRoute.m_nRouteDist = m_poVNaviData.m_pCurToEndDis[pRouteCurr.m_nStartPoint];
			}
		}

		return pNaviRouteInfo;
	}

	/**
	 * Drops the names and the entry array; m_nRouteNum keeps its value.
	 */
	public void FreeNaviRouteInfo( NaviRouteInfo pNaviRouteInfo )
	{
		if ( ( pNaviRouteInfo == null ) || ( pNaviRouteInfo.m_pNaviRoute == null ) )
		{
			return;
		}
		for ( int i = 0 ; i < pNaviRouteInfo.m_nRouteNum ; i++ )
		{
			if ( pNaviRouteInfo.m_pNaviRoute[i].m_paeRouteName != null )
			{
				pNaviRouteInfo.m_pNaviRoute[i].m_paeRouteName = null;
			}
		}
		pNaviRouteInfo.m_pNaviRoute = null;
	}

	// 函数功能：语音导航界面触发播放语音和规划词条
	public void StartVoiceNavi()
	{
		// Needs route data; marks voice ready, sets the navigating bit and restarts the arrival
		// counters even when a stop is pending.
		if ( m_poVNaviData != null )
		{
			m_poVNaviData.m_bVoiceReady = true;
			m_nStatus |= CommonDefination.VN_STATUS_START;
			m_nVNaviNearEndCount = 0;
			m_nVNaviEndCount = 0;

			if ( ( m_nStatus & CommonDefination.VN_STATUS_ROUTEOUT ) > 0 )
			{
				m_nStatus -= CommonDefination.VN_STATUS_ROUTEOUT;
			}
			// A pending stop request is consumed here and skips the opening prompt, the simulation
			// start and the clearing of the replan bit.
			if ( m_bStopNaviState )
			{
				// 如果按下了停止按钮，直接退出此函数
				m_bStopNaviState = false;
			}
			else
			{
				// Opening prompt only for a fresh plan: the ahead list is rewritten to two entries
				// and played with 43 in mode 1 or 369 otherwise, once per session as guarded by
				// m_bFirstSound.
				if ( ( ( m_nStatus & CommonDefination.VN_STATUS_RENAVI ) == 0 ) && !m_bReset )
				{
					// 出发时播放开始导航的语音
					m_poVNaviData.m_nAheadVoiceLength = 0;
					m_poVNaviData.m_pnAheadSoundList[m_poVNaviData.m_nAheadVoiceLength] = CommonDefination.VN_VOICE_TOTAL_PRE;
					m_poVNaviData.m_nAheadVoiceLength++;
					m_poVNaviData.m_pnAheadSoundList[m_poVNaviData.m_nAheadVoiceLength] = 10000;
					m_poVNaviData.m_nAheadVoiceLength++;
					if ( m_bFirstSound == false )
					{
						if ( m_nMode == CommonDefination.VN_MODE_NV )
						{
							m_poSoundPlayer.VNSoundPlayerStart( CommonDefination.VN_VOICE_START, m_poVNaviData.m_pnAheadSoundList, m_poVNaviData.m_nAheadVoiceLength, -1, -1, -1 );
						}
						else
						{
							m_poSoundPlayer.VNSoundPlayerStart( 369, m_poVNaviData.m_pnAheadSoundList, m_poVNaviData.m_nAheadVoiceLength, -1, -1, -1 );
						}
						m_bFirstSound = true;
					}

				}
				else
				{
					// After a replan or reset no opening prompt plays; m_bRenvFirst lets the next
					// bind merge a repeated manoeuvre prompt.
					m_bRenvFirst = true;

					m_bFirstSound = true;
				}

				if ( CommonDefination.VN_MODE_NV_SIM == m_nMode )
				{
					SimStart();
				}

				// The replan bit is cleared last so the checks above still see it.
				if ( ( m_nStatus & CommonDefination.VN_STATUS_RENAVI ) > 0 )
				{
					m_nStatus -= CommonDefination.VN_STATUS_RENAVI;
				}
			}

		}
	}

	/*****************************************************************************************************************/
	/**
	 * 设置当前GPS位置
	 */
	/*****************************************************************************************************************/
	public void SetCurrentPos( MapCoordinate newCoordinate )
	{
		// While replanning, planning or stopping, a position is only checked against via points;
		// it is neither recorded nor bound.
		if ( ( ( m_nStatus & CommonDefination.VN_STATUS_RENAVI ) > 0 ) || ( ( m_nStatus & CommonDefination.VN_STATUS_GETDATA ) > 0 ) || ( m_bStop ) )
		{
			// 规划中或已停止，只检查途径点
			bingPathSoundDelete( newCoordinate );
			return;
		}
		if ( m_poNaviInfo == null )
		{
			m_poNaviInfo = new NaviInfo();
		}

		// 累计行驶距离：上一个位置到本位置
		if ( 0 < m_nmcCount )
		{
			int nTmp = GisToolSet.GetLonLatDist( m_mcGPSPoint[0], newCoordinate );
			m_nTotalDistance += nTmp;
			m_nPassDistance += nTmp;
		}

		// 记录最近5个历史点
		int nCountT = 4;
		// nCountT is capped at 4; the loop moves slots nCountT − 1 down to 0 one place back before
		// slot 0 takes the new point, e.g. with five or more points slots 3 to 0 move to 4 to 1
		// and the oldest is dropped.
		if ( 5 <= m_nmcCount )
		{
			nCountT = 4;
		}
		else
		{
			nCountT = m_nmcCount;
		}
		for ( int i = nCountT ; i > 0 ; i-- )
		{
			m_mcGPSPoint[i] = m_mcGPSPoint[i - 1];
			m_nmcTime[i] = m_nmcTime[i - 1];
		}
		m_mcGPSPoint[0] = newCoordinate;
		m_nmcTime[0] = System.currentTimeMillis();

		m_nmcCount++;
		// Binding needs an unpaused PositionInfo, no search running and route data; the
		// generator's last sub-route and sound-point indices are passed along.
		if ( !m_poVNaviPosInfo.m_bPaused && ( ( m_nStatus & CommonDefination.VN_STATUS_GETDATA ) == 0 ) && ( null != m_poVNaviData ) )
		{
			// 匹配位置
			m_poVNaviPosInfo.PositionInfoBind( m_poVNaviData, newCoordinate, m_nMode, m_pathSoundPoint, m_poPojLinkID,
					m_iCurSubIndex, m_iCurSegIndex );

			// Successful bind: the failure count resets and the bound sub-route is remembered in
			// m_nRIDPre.
			if ( m_poVNaviPosInfo.PositionInfoIsBinded() )
			{
				m_nCountFailed = 0;
				m_bfirstBind = true;
				m_poVNaviPosInfo.m_nRIDPre = m_poVNaviPosInfo.m_nRID;
				// 计算剩余距离
				if ( m_poVNaviData.m_pCurToEndDis == null )
				{
					m_poVNaviData.m_nDisLeft = m_poVNaviData.m_nDistance;
				}
				else
				{
					int m_iFirstDis;
					// Remaining distance is the table value at the bound shape point plus the gap
					// from the bound position to it, e.g. 4200 + 35 = 4235; past the last point
					// only the gap to the end is used.
					if ( m_poVNaviPosInfo.m_nPointID < m_poVNaviData.m_nPointsNum )
					{
						m_iFirstDis = GisToolSet.GetLonLatDist( m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID],
								m_poVNaviPosInfo.m_bindCoordinate );
						m_poVNaviData.m_nDisLeft = m_poVNaviData.m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID]
								+ m_iFirstDis;
					}
					else
					{
						m_iFirstDis = GisToolSet.GetLonLatDist( m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1],
								m_poVNaviPosInfo.m_bindCoordinate );
						m_poVNaviData.m_nDisLeft = m_iFirstDis;
					}
				}
				// 处理特殊情况匹配成功
				switch ( m_poVNaviPosInfo.m_nBindStatus )
				{
				// Bind status 17 ends the call before guidance, voice and the callback.
				case CommonDefination.MAP_VN_BIND_SAME:
				{
					return;
				}
				case CommonDefination.MAP_VN_BIND_END: // 到达终点
				{
					// The arrival sound plays and binding pauses only on the first arrival bind,
					// so later positions are not bound again.
					m_nVNaviEndCount++;

					if ( 1 == m_nVNaviEndCount )
					{
						m_poSoundPlayer.VNSoundPlayerStart( CommonDefination.VN_VOICE_END, null, -1, -1, -1, -1 );
						m_poVNaviPosInfo.PositionInfoSetPause( true );
					}
					break;
				}
				case CommonDefination.MAP_VN_BIND_NEAR_END: // 提示快到达
				{
					if ( 0 == m_nVNaviNearEndCount )
					{
						m_nVNaviNearEndCount++;
						m_poSoundPlayer.VNSoundPlayerStart( CommonDefination.VN_VOICE_NEAR_END, null, -1, -1, -1, -1 );
					}
					break;
				}

				case CommonDefination.MAP_VN_BIND_PATHPOINT:
				{
					// 经过途径点，删除该途径点
					m_ipathIndex = m_poVNaviPosInfo.m_ipathindex;
					for ( int i = 0 ; i < m_poVNaviReqInfo.PathList.size() ; i++ )
					{
						if ( m_ipathIndex == m_poVNaviReqInfo.PathList.get( i ).intValue() )
						{
							m_poVNaviReqInfo.PathList.remove( i );
						}

					}
					MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
					if ( null != mapbase )
					{
						mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_BIND, MapFormBase.NAVI_BIND_PATHPOINT );
					}
					break;
				}
				default:
				{
					break;
				}
				}

				// Back on route: the off-route bit clears and, unless arriving, any sound still
				// playing is stopped.
				if ( ( m_nStatus & CommonDefination.VN_STATUS_ROUTEOUT ) > 0 )
				{

					m_nStatus -= CommonDefination.VN_STATUS_ROUTEOUT;
					if ( CommonDefination.MAP_VN_BIND_END != m_poVNaviPosInfo.m_nBindStatus )
					{
						m_poSoundPlayer.VNSoundPlayerStop();
					}
				}
				// 设置导航界面信息
				boolean bSetInfoSuc = SetVNInfo();

				// m_lastAngle advances only outside a stepwise rotation, so getAngle keeps
				// interpolating from the heading held before the turn.
				if ( m_rotationState == false )
				{
					m_lastAngle = m_poNaviInfo.m_iAngle;
				}
				// 播放语音
				if ( bSetInfoSuc )
				{
					// A merged prompt 308 replaces the regular one on the first bind after a
					// replan or reset when the sub-route's m_iDirection is 1, the same two links,
					// maps and icon were recorded last time, and the distance to the next prompt
					// has grown since then.
					boolean bPromptRegular = true;
					// 增加提示语音合并
					if ( m_bRenvFirst && ( m_nPreDis < m_poVNaviPosInfo.m_nLength ) && ( m_poVNaviPosInfo.m_nRID < ( m_poVNaviData.m_nSubNum - 1 ) ) )
					{
						Route pRoute = GetRouteObj( m_poVNaviPosInfo.m_nRID );
						Route pRouteN = GetRouteObj( m_poVNaviPosInfo.m_nRID + 1 );
						if ( ( pRoute != null ) && ( 1 == pRoute.m_iDirection ) && ( pRouteN != null ) && 
								( m_iPreLinkID == pRoute.m_iLinkID ) && ( m_iPreMapID == pRoute.m_iMapID ) 
								&& ( m_iPreNLinkID == pRouteN.m_iLinkID ) && ( m_iPreNMapID == pRouteN.m_iMapID ) 
								&& ( m_nPreIconID == pRoute.m_nIconID ) )
						{
							bPromptRegular = false;
							m_poSoundPlayer.VNSoundPlayerStart( CommonDefination.VN_VOICE_TURNAROUND, pRoute.m_pSoundList, pRoute.m_nLength,
									m_poVNaviPosInfo.m_nLength, m_poVNaviPosInfo.m_nRID, -1 );
						}
					}
					// Records the current sub-route for the next comparison and clears
					// m_bRenvFirst.
					ResetPreList( m_poVNaviPosInfo.m_nRID );

					if ( ( bPromptRegular == true ) && m_poVNaviData.m_bVoiceReady )
					{
						PlaySound();
					}

				}
				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				if ( null != mapbase )
				{
					mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_BIND, MapFormBase.NAVI_BIND_OK );
				}

			}
			else
			{
				m_nCountFailed++;
			}

			// One failure gives an off-route warning; two or more with a failed PositionInfo lead
			// to replan handling.
			int iOutRoadCount = 1;
			int iReNaviCount = 2;

			// Under inertial navigation a lost bind instead turns it off, which restores the 80
			// bind distance, speaks a notice and reports (1, 7).
			if ( ( m_nCountFailed >= iReNaviCount ) && ( m_poVNaviPosInfo.PositionInfoIsFailed() ) && ( m_INSNavi ) )
			{
				m_nCountFailed = 0;
				SetNaviStatus( false );
				SoundPlayerControler.getInstance().playInThread(
						3,
						"路线偏离，惯性导航关闭，请等待GPS信号恢复",
						-1L,
						false );

				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				if ( null != mapbase )
				{
					mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_BIND, MapFormBase.NAVI_BIND_INS_OFFROUTE );

				}
				return;
			}

			// The first failure checks via points, sets the off-route bit and reports (1, 2).
			if ( m_nCountFailed == iOutRoadCount )
			{
				// 第一次走丢的时候进行偏离语音的播放
				MainInfo.GetInstance().LogAdd( " 路线偏离次数 " );
				bingPathSoundDelete( newCoordinate );

				m_nStatus |= CommonDefination.VN_STATUS_ROUTEOUT;
				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				if ( null != mapbase )
				{
					mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_BIND, MapFormBase.NAVI_BIND_OFFROUTE );

				}
			}

			else if ( ( m_nCountFailed >= iReNaviCount ) && ( m_poVNaviPosInfo.PositionInfoIsFailed() ) )
			{

				MainInfo.GetInstance().LogAdd( " 重新导航的时候路线偏离次数 " + m_nCountFailed );
				// Regular prompts stay off until StartVoiceNavi marks voice ready again on a new
				// route.
				m_poVNaviData.m_bVoiceReady = false;
				// 当前点到路线的距离大于80m时只提示偏离
				m_pMaplet = MainInfo.GetInstance().GetMap();
				// Far from the route (over 80 by the map's measure) only the off-route warning
				// repeats, for the first 64 failures or any time Calling is set; closer, or from
				// the 65th failure otherwise, a replan is requested, e.g. failure 10 at 120 warns
				// but failure 3 at 40 replans.
				int nDist1 = m_pMaplet.MapGetPathBandDist( newCoordinate.x, newCoordinate.y );
				if ( ( 80 < nDist1 ) && ( m_nCountFailed <= 64 || m_poSoundPlayer.Calling ) )
				{
					bingPathSoundDelete( newCoordinate );
					if ( ( m_nStatus & CommonDefination.VN_STATUS_RENAVI ) > 0 )
					{
						m_nStatus -= CommonDefination.VN_STATUS_RENAVI;
					}
					m_nStatus |= CommonDefination.VN_STATUS_ROUTEOUT;

					MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
					if ( null != mapbase )
					{
						mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_BIND, MapFormBase.NAVI_BIND_OFFROUTE );

					}
					return;
				}

				MainInfo.GetInstance().LogAdd( " 开始重新导航  + " + newCoordinate );
				// The replan heading runs from the third-newest to the newest GPS point once three
				// are recorded.
				if ( m_mcGPSPoint[2] != null )
				{
					m_poNaviInfo.m_iAngle = (short) PubFunction.GetLineAngle( m_mcGPSPoint[2].x, m_mcGPSPoint[2].y,
							m_mcGPSPoint[0].x, m_mcGPSPoint[0].y );
				}
				// Binding pauses until StartVN4Sound unpauses it with the new route.
				m_poVNaviPosInfo.PositionInfoSetPause( true );
				m_nCountFailed = 0;
				if ( m_poVNaviReqInfo.m_pathPointList != null && m_poVNaviReqInfo.m_pathPointList.length > 0 )
				{
					// index counts only set slots; PathList entries are removed by slot number.
					int index = -1;
					for ( int i = 0 ; i < 3 ; i++ )
					{
						MapCoordinate cur = new MapCoordinate( newCoordinate.x, newCoordinate.y );
						if ( m_poVNaviReqInfo.m_pathPointList[i] != null )
						{
							index++;
							MapCoordinate poj = new MapCoordinate( m_poVNaviReqInfo.m_pathPointList[i].x,
									m_poVNaviReqInfo.m_pathPointList[i].y );
							int m_nCurPojDist = GisToolSet.GetLonLatDist( cur.x, cur.y, poj.x, poj.y );
							if ( m_nCurPojDist <= 500 )
							{
								// Within 500 of a set via point the first two replans keep it and
								// report (1, 3); the third drops it from PathList, plays 363 and
								// reports (1, 6).
								if ( m_nReNavi >= 2 )
								{
									m_poVNaviReqInfo.PathList.remove( Integer.valueOf( i ) );
									m_ipathIndex = i;
									m_nReNavi = 0;
									int[] plistSound = { CommonDefination.VN_VOICE_PATHPOINT };
									m_poSoundPlayer.VNSoundPlayerStart( CommonDefination.VN_VOICE_PATHPOINT, plistSound, plistSound.length, -1, -1, -1 );

									MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
									if ( null != mapbase )
									{
										mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_BIND, MapFormBase.NAVI_BIND_NEAR_PATHPOINT );
										if ( ( m_nStatus & CommonDefination.VN_STATUS_ROUTEOUT ) > 0 )
										{
											m_nStatus -= CommonDefination.VN_STATUS_ROUTEOUT;
										}
										m_nStatus |= CommonDefination.VN_STATUS_RENAVI;
									}
									return;
								}
								else
								{

									m_nReNavi++;
									MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
									if ( null != mapbase )
									{
										mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_BIND, MapFormBase.NAVI_BIND_RENAVI );
										if ( ( m_nStatus & CommonDefination.VN_STATUS_ROUTEOUT ) > 0 )
										{
											m_nStatus -= CommonDefination.VN_STATUS_ROUTEOUT;
										}
										m_nStatus |= CommonDefination.VN_STATUS_RENAVI;
									}
									return;
								}
							}
						}
					}
				}

				// Ordinary replan request: (1, 3) is reported and the replan bit set; no search
				// starts here, and the next StartNavi sees the bit and starts from the GPS
				// history.
				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				if ( null != mapbase )
				{
					mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_BIND, MapFormBase.NAVI_BIND_RENAVI );
					if ( ( m_nStatus & CommonDefination.VN_STATUS_ROUTEOUT ) > 0 )
					{
						m_nStatus -= CommonDefination.VN_STATUS_ROUTEOUT;
					}
					m_nStatus |= CommonDefination.VN_STATUS_RENAVI;
					m_nReNavi = 0;
				}

			}

		}
	}

	/****************************************************************************************************************/
	/**
	 * 模拟导航函数
	 */
	/*****************************************************************************************************************/
	void SimStart()
	{
		// Mode 5 only: the multiplier resets to 1, the generator is created once per route and an
		// existing one is kept, and the timer restarts.
		if ( CommonDefination.VN_MODE_NV_SIM == m_nMode )
		{
			nSimStepDis = 1;
			simRunState = true;
			if ( ( m_pPointGener == null ) && ( m_poVNaviData != null ) )
			{
				m_pPointGener = new PointGener( m_poVNaviData );
			}
			SimTimerStart();
		}
	}

	/******************************************************************************************************************/
	public void SimTimer()
	{
		if ( m_pPointGener != null )
		{
			// On stop, any thread waiting on the timer object is notified and no point is
			// produced.
			if ( m_bStop ) // 程序退出的时候，停止模拟导航
			{
				if ( null != m_poSimTimer )
				{
					synchronized ( m_poSimTimer )
					{
						m_poSimTimer.notify();
					}
				}
				return;
			}
			else
			{

				MapCoordinate nextcoor = null;
				// Step for this tick is the base step times the multiplier, e.g. 1 × 4 after
				// choosing level 2.
				m_pPointGener.PointGenerSetStep( m_nSimStep * nSimStepDis );

				switch ( SimStatus )
				{
				case 0:
				{
					// Paused or rotating, the generator is asked for a point with step 0, so the
					// car stays put while SetVNInfo finishes the rotation.
					if ( simRunState && !m_rotationState )
					{
						nextcoor = m_pPointGener.PointGenerGetNextPoint();
						break;
					}
					// 暂停或转向时，模拟导航原地不动
					int step = 0;
					m_pPointGener.PointGenerSetStep( m_nSimStep * step );
					nextcoor = m_pPointGener.PointGenerGetNextPoint();
				}
					break;
				case 1:// 下一个语音
				{
					// States 1 and 2 jump once to the next or previous sound point, then fall back
					// to state 0.
					nextcoor = m_pPointGener.PointGenerGetNextSoundPoint();
					SimStatus = 0;
				}
					break;
				case 2:// 上一个语音
				{
					nextcoor = m_pPointGener.PointGenerGetPreSoundPoint();
					if ( null != nextcoor )
					{
						SimStatus = 0;
					}
				}
					break;
				case 3:// 暂停
				{
					// Pause: the timer keeps firing but nothing is produced.
					return;
				}
				default:
				{
				}
				}
				// With no point left the simulation stops and the generator is freed.
				if ( null == nextcoor )
				{
					if ( SimStatus == 2 )
					{
						SimStatus = 0;
						nSimStepDis = 0;
						SimStart();
					}
					else
					{
						SimStop();
					}
					return;
				}
				m_iCurSubIndex = m_pPointGener.getSubIndex();
				m_iCurSegIndex = m_pPointGener.getSoundPoint();

				SetCurrentPos( nextcoor );
			}

		}
	}

	// 设置模拟导航的速度
	public void Selectsimspeed( int i )
	{
		// Levels 0 to 3 select multipliers 1, 2, 4 and 8; any other value keeps the current
		// multiplier but still saves it for SelectsimStart.
		switch ( i )
		{
		case 0: // 1倍速
		{
			nSimStepDis = 1;
			SimStatus = 0;
			simRunSpeed = 0;
		}
			break;
		case 1: // 2倍速
		{
			nSimStepDis = 2;
			SimStatus = 0;
			simRunSpeed = 1;
		}
			break;
		case 2: // 4倍速
		{
			nSimStepDis = 4;
			SimStatus = 0;
			simRunSpeed = 2;
		}
			break;
		case 3: // 8倍速
		{

			nSimStepDis = 8;
			SimStatus = 0;
			simRunSpeed = 3;
		}
			break;
		}
		simSpeedSave = nSimStepDis;
	}

	// 设置模拟导航的下一个语音
	public void SelectsimNextSound()
	{
		// Requests a single jump on the next tick; afterwards SimStatus is 0 but the step stays 0
		// until SelectsimStart or Selectsimspeed restores it.
		m_bisShowNaviArrow = false;
		nSimStepDis = 0;
		SimStatus = 1;
		simRunState = false;
	}

	// 设置模拟导航的暂停
	public void SelectsimPause()
	{
		// SimTimer returns at once while SimStatus is 3; the timer itself keeps running.
		nSimStepDis = 0;
		SimStatus = 3;
		simRunState = false;
	}

	// 设置模拟导航的开始
	public void SelectsimStart()
	{
		// Restores the multiplier last saved by Selectsimspeed, 0 if it has never run.
		nSimStepDis = simSpeedSave;
		SimStatus = 0;
		simRunState = true;
	}

	// 设置模拟导航的上一个语音
	public void SelectsimPreSound()
	{
		m_bisShowNaviArrow = false;
		nSimStepDis = 0;
		SimStatus = 2;
		simRunState = false;
	}

	// 判断当前模拟导航的状态， true 为运行
	public boolean simRunState()
	{
		return simRunState;
	}

	// 获取模拟导航速度的档位
	public int simspeedlever()
	{
		// -1 means simRunSpeed holds none of the four levels.
		int i = -1;
		if ( simRunSpeed == 0 ) // 一倍速的等级
		{
			i = 0;
		}
		else if ( simRunSpeed == 1 ) // 二倍速的等级
		{
			i = 1;
		}
		else if ( simRunSpeed == 2 ) // 四倍速的等级
		{
			i = 2;
		}
		else if ( simRunSpeed == 3 ) // 八倍速的等级
		{
			i = 3;
		}
		return i;
	}

	void SimSuspend()
	{
		// Cancels the timer and pauses binding but keeps the generator, so SimResume continues
		// with it.
		if ( m_pPointGener != null )
		{
			if ( m_poSimTimer != null )
			{
				SimTimerCancel();
			}
			m_poVNaviPosInfo.PositionInfoSetPause( true );
		}
	}

	void SimResume()
	{
		if ( m_pPointGener != null )
		{
			if ( m_poSimTimer != null )
			{
				SimTimerCancel();
			}
			m_poVNaviPosInfo.PositionInfoSetPause( false );
			SimTimerStart();
		}
	}

	void SimStop()
	{
		// Frees the generator so the next SimStart builds one from the current route.
		if ( m_pPointGener != null )
		{
			if ( m_poSimTimer != null )
			{
				SimTimerCancel();
			}
			if ( m_pPointGener != null )
			{
				m_pPointGener.PointGenerFree();
				m_pPointGener = null;
			}
		}
	}

	public void SimSetStep( int nStep )
	{
		if ( nStep > 0 )
		{
			m_nSimStep = nStep;
		}
	}

	public int SimGetStep()
	{
		return m_nSimStep;
	}

	boolean SimSeek( boolean bNext )
	{
		// Only in mode 5 with a generator. Cancels the timer and stops voice, then feeds points to
		// SetCurrentPos, forward step by step or back to the previous sound point, until the
		// player holds a non-empty sound list, and restarts the timer; running off the end stops
		// simulation and returns false, running off the start restarts it.
		if ( m_pPointGener == null || CommonDefination.VN_MODE_NV_SIM != m_nMode )
		{
			return false;
		}

		SimTimerCancel();
		MapCoordinate nextcoor = null;
		if ( null != m_poSoundPlayer )
		{
			m_poSoundPlayer.VNSoundPlayerStop();
		}
		m_pPointGener.PointGenerSetStep( m_nSimStep * nSimStepDis ); // 增加了模拟导航的跳倍数
		while ( true )
		{
			if ( bNext )
			{
				nextcoor = m_pPointGener.PointGenerGetNextPoint();
			}
			else
			{
				nextcoor = m_pPointGener.PointGenerGetPreSoundPoint();
			}

			if ( null == nextcoor )
			{
				if ( !bNext )
				{
					SimStart();
					return true;
				}

				SimStop();
				return false;
			}
			SetCurrentPos( nextcoor );
			if ( null != m_poSoundPlayer.m_pnSoundIDList && 0 != m_poSoundPlayer.m_pnSoundIDList.length )
			{
				break;
			}
		}
		SimTimerStart();

		return true;
	}

	void SimTimerStart()
	{
		if ( m_poSimTimer != null )
		{
			SimTimerCancel();
		}
		try
		{
			// Daemon thread, so it does not keep the process alive; first run after 2000 ms, then
			// every 300 ms.
			m_poSimTimer = new Timer( true );
			m_poSimTimer.schedule( new TimerTaskSimNavi( this ), 2000, 300 );
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	void SimTimerCancel()
	{
		if ( m_poSimTimer != null )
		{

			// Cancels under the timer's monitor, the one SimTimer notifies, and clears the field
			// even if cancel throws.
			synchronized ( m_poSimTimer )
			{
				try
				{
					// 终止此计时器，丢弃所有当前已安排的任务。
					m_poSimTimer.cancel();
				}
				catch ( Exception ex )
				{
					ex.printStackTrace();
				}
				finally
				{
					m_poSimTimer = null;
				}
			}

		}
	}

	/*****************************************************************************************************************/
	/**
	 * 设置导航界面信息，主要是前方路名和道路距离
	 */
	/*****************************************************************************************************************/
	boolean SetVNInfo()
	{
		// Fills m_poNaviInfo for the bound position and returns false when position info is
		// missing or GetLength fails; SetCurrentPos plays prompts only after a true result.
		if ( m_poVNaviPosInfo == null )
		{
			return false;
		}

		Route poRoute = null;
		Route poRoute1 = null;
		int nDir = 1;
		String paeName = null;
		if ( m_poNaviInfo == null )
		{
			m_poNaviInfo = new NaviInfo();
		}

		if ( !GetLength() )
		{
			return false;
		}
		int nNextRID = GetNextRouteID();
		int nDis = m_poVNaviPosInfo.m_nLength;

		// With a next sub-route, the icon and prompt name come from the sub-route before it.
		if ( nNextRID > 0 )
		{
			poRoute = GetRouteObj( nNextRID - 1 );
			poRoute1 = GetRouteObj( nNextRID );
			paeName = GetNextRouteName( nNextRID - 1 );
			nDir = poRoute.m_nIconID;

			if ( nNextRID > ( m_poVNaviPosInfo.m_nRID + 1 ) )
			{
				Route pRouteTmp = GetRouteObj( m_poVNaviPosInfo.m_nRID + 1 );
				nDis = nDis + m_poVNaviData.m_pCurToEndDis[pRouteTmp.m_nStartPoint]
						- m_poVNaviData.m_pCurToEndDis[poRoute1.m_nStartPoint];
			}
		}
		else if ( -1 == nNextRID )
		{
			// No next sub-route: destination icon 502 and the remaining distance.
			nDir = 502;
			nDis = m_poVNaviData.m_nDisLeft;
		}
		if ( m_poNaviInfo != null )
		{
			// Camera speed comes from the camera on the current sub-route; the camera distance
			// reuses the distance to the next prompt.
			m_poNaviInfo.m_nSpeedCamera = GetRouteCamSpeed( m_poVNaviPosInfo.m_nRID );
			m_poNaviInfo.m_nDisToCamera = m_poVNaviPosInfo.m_nLength;
		}

		// Name fallback: the next road name from the sound list, else the next sub-route's name or
		// road-kind name, else the destination label.
		if ( null == paeName )
		{
			if ( ( null != poRoute1 ) )
			{
				if ( poRoute1.m_paeName != null )
				{
					paeName = new String( poRoute1.m_paeName );
				}
				else
				{
					paeName = new String( isRouteKindName( poRoute1.m_iKind ) );
				}
			}
			else
			{
				paeName = new String( "目的地" );
			}
		}

		String paeDisLeft;
		String paeDistance;
		StringBuffer szStr = null;

		int nDisLeft = m_poVNaviData.m_nDisLeft;

		// Under 1000 prints metres; otherwise kilometres with one decimal: 2345 gives 2.3km, 2399
		// gives 2.4km, a remainder over 950 rounds up (2960 gives 3km) and one of 50 or less is
		// dropped (3030 gives 3km).
		if ( nDisLeft < 1000 )
		{
			szStr = new StringBuffer();
			szStr.append( nDisLeft );
			szStr.append( "m" );
		}
		else
		{
			nDisLeft = nDisLeft / 1000;
			szStr = new StringBuffer();
			if ( ( m_poVNaviData.m_nDisLeft % 1000 ) > 950 )
				nDisLeft++;
			szStr.append( nDisLeft );
			if ( ( ( m_poVNaviData.m_nDisLeft % 1000 ) <= 950 )
					&& ( ( m_poVNaviData.m_nDisLeft % 1000 ) > 50 ) )
			{
				int nNum = m_poVNaviData.m_nDisLeft % 1000;
				int nNm = nNum / 100;
				if ( ( nNum % 100 ) > 50 )
				{
					nNm++;
				}
				szStr.append( "." );
				szStr.append( nNm );
			}
			szStr.append( "km" );
		}
		paeDisLeft = szStr.toString();

		// nDis, the distance to the next manoeuvre, is formatted the same way.
		int nDisToNext = nDis;
		StringBuffer szStr1 = null;
		if ( nDisToNext < 1000 )
		{
			szStr1 = new StringBuffer();
			szStr1.append( nDisToNext );
			szStr1.append( "m" );
		}
		else
		{
			nDisToNext = nDisToNext / 1000;

			szStr1 = new StringBuffer();
			if ( ( nDis % 1000 ) > 950 )
				nDisToNext++;
			szStr1.append( nDisToNext );
			if ( ( ( nDis % 1000 ) <= 950 ) && ( ( nDis % 1000 ) > 50 ) )
			{
				int nNum = nDis % 1000;
				int nNm = nNum / 100;
				if ( ( nNum % 100 ) > 50 )
				{
					nNm++;
				}
				szStr1.append( "." );
				szStr1.append( nNm );
			}
			szStr1.append( "km" );
		}
		paeDistance = szStr1.toString();

		if ( m_poNaviInfo != null )
		{
			m_poNaviInfo.m_nID = (short) nDir;
			m_poNaviInfo.m_pointID = m_poVNaviPosInfo.m_nPointID;
			m_poNaviInfo.m_bindHigh = m_poVNaviPosInfo.m_high;

			// Both start at the current sub-route; the junction-image scan below moves pNRoute
			// forward.
			Route pCurRoute = GetRouteObj( m_poVNaviPosInfo.m_nRID );
			Route pNRoute = GetRouteObj( m_poVNaviPosInfo.m_nRID );

			// 前方路口箭头
			if ( m_poVNaviPosInfo.m_nRID < ( m_poVNaviData.m_nSubNum - 2 ) )
			{

				// 距离路口太近时不显示箭头，阈值随缩放变化
				if ( nDis < MainInfo.GetInstance().GetMap().getController().getZoomVal() * 8.0 + 15.0 )
				{
					// The arrow hides when the manoeuvre is closer than zoom × 8 + 15, e.g. zoom
					// 10 gives 95, so 80 to go hides it; only sub-routes before the last two get
					// an arrow.
					m_poNaviInfo.m_iArrowCoorLonlat = 0;
					m_poNaviInfo.m_iArrowConnection_id = 0;
					m_bisShowNaviArrow = false;
				}
				else
				{

					// The arrow is placed at the end point of the manoeuvre sub-route with the
					// next sub-route's connection id, the inputs addArrow takes.
					m_poNaviInfo.m_iArrowCoorLonlat = poRoute.m_nEndPoint;
					m_poNaviInfo.m_iArrowConnection_id = poRoute1.connection_id;
					m_bisShowNaviArrow = true;

				}
			}
			else
			{
				m_poNaviInfo.m_iArrowCoorLonlat = 0;
				m_poNaviInfo.m_iArrowConnection_id = 0;
				m_bisShowNaviArrow = false;
			}

			// Junction image scan: within 500 of the next prompt, the first sub-route with an
			// image wins; one that has sounds but no image ends the scan without an image, and
			// when past the first sub-route any sound other than 44, 61 or 63 on the sub-routes in
			// between cancels it.
			boolean soundState = false;
			int crosslength = m_poVNaviPosInfo.m_nLength;
			for ( int i = m_poVNaviPosInfo.m_nRID ; i < ( m_poVNaviData.m_nSubNum - 2 ) ; i++ )
			{
				pNRoute = GetRouteObj( i );
				
				if ( pNRoute == null )
				{
					soundState = false;
					break;
				}
				
				if ( crosslength <= 500 )
				{
					
					if ( pNRoute.m_nLength > 0
							&& ( ( pNRoute.m_szArrowImageName == null ) || ( pNRoute.m_iImageNo == 0 ) ) )
					{
						soundState = false;
						break;
					}
					
					if ( pNRoute.m_szArrowImageName != null && pNRoute.m_iImageNo != 0 && crosslength <= 500 )
					{
						soundState = true;
						
						
							if ( m_poVNaviPosInfo.m_nRID > 0 )
							{
								for ( int j = m_poVNaviPosInfo.m_nRID ; j < i ; j++ )
								{
									Route pNPRpute = GetRouteObj( j );
									if ( pNPRpute == null )
									{
										break;
									}
									for ( int k = 0 ; k < pNPRpute.m_nLength ; k++ )
									{
										if ( ( pNPRpute.m_pSoundList[k] != 44 ) 
												&& ( pNPRpute.m_pSoundList[k] != 61 )
												&& ( pNPRpute.m_pSoundList[k] != 63 ) )
										{
											soundState = false;
											break;
										}
									}
								}
							}
						break;
					}
				}
				else
				{
					
					break;
				}
			}

			if ( pCurRoute != null )
			{
				if ( crosslength <= 500 && ( soundState ) )
				{
					m_poNaviInfo.m_nBGImgID = pNRoute.m_iImageNo;
					m_poNaviInfo.m_pszArrowImgID = pNRoute.m_szArrowImageName;
					crossState = true;
				}
				else
				{
					m_poNaviInfo.m_nBGImgID = 0;

					m_poNaviInfo.m_pszArrowImgID = null;
					crossState = false;
				}
				m_poNaviInfo.m_iRouteKind = (byte) pCurRoute.m_iKind;
				// 通过名称列表，根据当前点的位置确定当前路名称
				for ( int i = 0 ; i < m_poVNaviData.m_vSubWay_RouteName.size() ; i++ )
				{
					Route curRouteTemp = m_poVNaviData.m_vSubWay_RouteName.get( i );
					if ( curRouteTemp == null )
					{
						if ( pCurRoute.m_paeName != null )
						{
							m_poNaviInfo.m_paestrCurRName = new String( pCurRoute.m_paeName );
						}
						else
						{
							m_poNaviInfo.m_paestrCurRName = new String( isRouteKindName( pCurRoute.m_iKind ) );
						}
						break;
					}
					// The current road name comes from the first name-list entry whose point range
					// holds the bound point, start exclusive and end inclusive; a null entry falls
					// back to the current sub-route.
					if ( ( ( m_poVNaviPosInfo.m_nPointID > curRouteTemp.m_nStartPoint ) )
							&& ( m_poVNaviPosInfo.m_nPointID <= curRouteTemp.m_nEndPoint ) )
					{
						if ( curRouteTemp.m_paeName != null )
						{
							m_poNaviInfo.m_paestrCurRName = new String( curRouteTemp.m_paeName );
						}
						else
						{
							m_poNaviInfo.m_paestrCurRName = new String( isRouteKindName( curRouteTemp.m_iKind ) );
						}
						break;
					}
				}

			}

			// Only icon 1 is treated as not an intersection.
			m_poNaviInfo.m_bIntersect = ( 1 != m_poNaviInfo.m_nID );
			if ( paeName != null )
			{
				m_poNaviInfo.m_paestrInfo1 = paeName;
			}
			else
			{
				m_poNaviInfo.m_paestrInfo1 = null;
			}

			if ( paeDistance != null )
			{
				m_poNaviInfo.m_paestrInfo2 = paeDistance;
			}
			else
			{
				m_poNaviInfo.m_paestrInfo2 = null;
			}

			if ( paeDisLeft != null )
			{
				m_poNaviInfo.m_paestrDisLeft = paeDisLeft;
			}
			else
			{
				m_poNaviInfo.m_paestrDisLeft = null;
			}
			if ( CommonDefination.VN_MODE_NV_SIM == m_nMode )
			{
				// 倍速修改，时间也进行改变
				if ( nSimStepDis > 0 )
				{
					// Simulated time left is distance over ten times the multiplier, e.g. 6000 at
					// 2x gives 300; a multiplier of 0 gives 0.
					m_poVNaviData.m_NaviTime = m_poVNaviData.m_nDisLeft / ( nSimStepDis * 10 );
				}
				else
				{
					m_poVNaviData.m_NaviTime = 0;
				}

			}

			// 设置剩余时间
			StringBuffer timeStr = null;
			int nTimeLeft = m_poVNaviData.m_NaviTime;
			// Formatted as HH:MM:SS plus a space, e.g. 3725 gives 01:02:05; 0 or less keeps the
			// previous string.
			if ( nTimeLeft > 0 )
			{
				int hour = nTimeLeft / 3600;
				int minute = ( nTimeLeft % 3600 ) / 60;
				int second = ( nTimeLeft % 3600 ) % 60;
				timeStr = new StringBuffer();
				if ( hour < 10 )
					timeStr.append( 0 );
				timeStr.append( hour );
				timeStr.append( ":" );
				if ( minute < 10 )
					timeStr.append( 0 );
				timeStr.append( minute );
				timeStr.append( ":" );
				if ( second < 10 )
					timeStr.append( 0 );
				timeStr.append( second );
				timeStr.append( " " );
			}
			if ( null != timeStr )
			{
				m_poNaviInfo.m_NaviTime = timeStr.toString();
			}

			int nx1, ny1, nx2, ny2;
			// Heading from the previous shape point to the bound one; at point 0 or past the end
			// the bound position stands in for one end.
			if ( m_poVNaviPosInfo.m_nPointID == 0 )
			{
				nx1 = m_poVNaviPosInfo.m_bindCoordinate.x;
				ny1 = m_poVNaviPosInfo.m_bindCoordinate.y;
				nx2 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID].x;
				ny2 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID].y;
			}
			else if ( m_poVNaviPosInfo.m_nPointID >= m_poVNaviData.m_nPointsNum )
			{
				nx1 = m_poVNaviPosInfo.m_bindCoordinate.x;
				ny1 = m_poVNaviPosInfo.m_bindCoordinate.y;
				nx2 = m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1].x;
				ny2 = m_poVNaviData.m_pCoordinates[m_poVNaviData.m_nPointsNum - 1].y;
			}
			else
			{
				nx1 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID - 1].x;
				ny1 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID - 1].y;
				nx2 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID].x;
				ny2 = m_poVNaviData.m_pCoordinates[m_poVNaviPosInfo.m_nPointID].y;
			}
			double m_dAngle = PubFunction.GetLineAngle( nx1, ny1, nx2, ny2 );
			m_poNaviInfo.m_iAngle = (short) m_dAngle;

			// 模拟导航时角度变化较大则分步旋转
			if ( CommonDefination.VN_MODE_NV_SIM == m_nMode )
			{
				// In simulation a turn of 16 to 344 degrees is shown in ten steps, each count/10
				// of the way from m_lastAngle, e.g. 10 to 100 shows 19, 28 and so on, with
				// m_rotationState holding the car still; otherwise the count restarts at 1.
				if ( ( Math.abs( m_poNaviInfo.m_iAngle - m_lastAngle ) > 15 )
						&& (Math.abs(m_poNaviInfo.m_iAngle - m_lastAngle)<345)
						&& ( m_RotationCount <= 10 ) && ( m_RotationCount >= 1 ) )
				{
					m_poNaviInfo.m_iAngle = (short) getAngle( m_lastAngle, m_poNaviInfo.m_iAngle, m_RotationCount );
					m_RotationCount++;
					m_rotationState = true;
				}
				else
				{
					m_rotationState = false;
					m_RotationCount = 1;
				}
			}

		}
		return true;

	}

	/**
	 * Step of that rotation, used from 1 to 10; it starts at 0, so the first check fails and
	 * resets it to 1.
	 */
	int	m_RotationCount;
	public boolean crossImage(){
		return crossState;
	}

	// 播放语音
	public void PlaySoundWithID( int nSID )
	{
		if ( null != m_poSoundPlayer )
		{
			m_poSoundPlayer.VNSoundPlayerStart( nSID, null, -1, -1, -1, -1 );
		}
	}

	/**
	 * Plays the regular prompt for the bound sub-route; m_nStatus must equal exactly 1, so any
	 * off-route, replan or planning bit suppresses it.
	 */
	void PlaySound()
	{
		if ( ( null != m_poVNaviPosInfo ) && ( null != m_poVNaviData ) && ( 1 == m_nStatus )
				&& ( m_poVNaviData.m_bVoiceReady ) )
		{

			// 真实导航时，开始导航的语音之前不播放
			if ( ( ( m_nStatus & CommonDefination.VN_STATUS_RENAVI ) == 0 ) && ( CommonDefination.VN_MODE_NV == m_nMode ) && ( false == m_bFirstSound ) )
			{
				return;
			}

			PositionInfo poPosInfo = m_poVNaviPosInfo;
			Route poRoute = null;

			poRoute = GetRouteObj( poPosInfo.m_nRID );

			if ( null == poRoute )
			{
				return;
			}

			// Bind statuses 25 and 27 produce no regular prompt.
			if ( ( 25 != poPosInfo.m_nBindStatus ) && ( 27 != poPosInfo.m_nBindStatus ) )
			{
				int nType = -1;

				// nType 1, passed to the player, marks an icon other than 1 with a following
				// sub-route and no next-road name on screen.
				if ( ( 1 != poRoute.m_nIconID ) && ( poPosInfo.m_nRID + 1 < m_poVNaviData.m_nSubNum )
						&& ( m_poNaviInfo == null || m_poNaviInfo.m_paestrInfo1 == null ) )
				{
					nType = 1;
				}

				// 提示语音的合并
				int dis = poPosInfo.m_nLength;
				int pRoute_id = poPosInfo.m_nRID;
				Route pRoute1 = poRoute;
				Route pRoute2 = poRoute;

				// Kind 9 with property 18 plays 307 once per sub-route, compared with the player's
				// last route id, instead of the regular prompt.
				if ( ( 9 == poRoute.m_iKind ) && ( 18 == poRoute.m_iProperty ) )
				{
					if ( poPosInfo.m_nRID > m_poSoundPlayer.m_nRouteID )
					{
						m_poSoundPlayer.VNSoundPlayerStart( CommonDefination.VN_VOICE_ONSHIP, null, -1, -1, poPosInfo.m_nRID, -1 );
					}

					return;
				}

				if ( ( poRoute.m_szArrowImageName != null )
						&& ( ( poRoute.m_pSoundList == null ) || ( poRoute.m_pSoundList != null && poRoute.m_nLength == 0 ) ) )
				{
					// A sub-route with an image but no sounds hands the prompt to the next
					// sub-route with sounds, extending dis by the table difference; it gives up
					// when that would fall within the last two sub-routes.
					boolean isC = true;
					pRoute_id = poPosInfo.m_nRID + 1;
					if ( pRoute_id + 1 >= ( m_poVNaviData.m_nSubNum - 1 ) )
					{
						return;
					}
					while ( isC )
					{
						pRoute1 = GetRouteObj( pRoute_id );
						if ( pRoute1 == null || ( pRoute1 != null && ( pRoute1.m_pSoundList == null || pRoute1.m_nLength == 0 ) ) )
						{
							pRoute_id = pRoute_id + 1;
							pRoute2 = GetRouteObj( pRoute_id );
						}
						else
						{
							isC = false;
						}
						dis = m_poVNaviData.m_pCurToEndDis[pRoute1.m_nEndPoint] + dis
								- m_poVNaviData.m_pCurToEndDis[pRoute2.m_nEndPoint];
					}
				}

				// When the player does not take the prompt and, in mode 1, the driven distance has
				// reached the rest distance, the rest reminder 310 plays and the driven distance
				// restarts.
				if ( !m_poSoundPlayer.VNSoundPlayerStart( -1, pRoute1.m_pSoundList, pRoute1.m_nLength, dis,
						pRoute_id, nType ) )
				{

					if ( ( m_nTRDistance > 0 ) && ( m_nTRDistance <= m_nPassDistance ) && ( CommonDefination.VN_MODE_NV == m_nMode ) )
					{
						m_poSoundPlayer.VNSoundPlayerStart( CommonDefination.VN_VOICE_TAKEAREST, null, -1, -1, -1, -1 );
						m_nPassDistance = 0;

					}
				}
			}

		}
	}

	/*****************************************************************************************************************/

	// 复位导航界面信息
	void ClearNaviInfo( NaviInfo poIn )
	{
		if ( null != poIn )
		{
			poIn.ResetVNInfo();
		}
	}

	/*****************************************************************************************************************/
	/**
	 * 设置电子眼配置文件路径，需要在语音导航启动之前设置
	 */
	/*****************************************************************************************************************/
	public boolean SetCamDataPath( String pszPathCam )
	{
		// A null or empty path leaves no camera directory for the next engine; the result is
		// always true.
		if ( null != m_pszCamDir )
		{
			m_pszCamDir = null;
		}

		if ( ( pszPathCam != null ) && ( pszPathCam.length() > 0 ) )
		{
			m_pszCamDir = new String( pszPathCam );
		}

		return true;
	}

	/*****************************************************************************************************************/
	/**
	 * 设置语音播放器的资源
	 */
	/*****************************************************************************************************************/
	public boolean SetResFile( Context pContext )
	{
		// Returns false whether or not the player got the context.
		if ( null != m_poSoundPlayer ) // 设置Res
		{
			m_poSoundPlayer.VNSoundPlayerSetRes( pContext );
		}

		return false;
	}

	/*****************************************************************************************************************/
	/**
	 * 给VN设置语音资源库文件目录
	 */
	/*****************************************************************************************************************/
	public void SetSoundResDir( String sounddir )
	{
		m_pszSoundResDir = new String( sounddir );
	}

	/*****************************************************************************************************************/

	// 把距离转换为中文读法
	public String TransNumToCh( int nNum )
	{
		String pwszRes = null;
		// Zero or negative gives null.
		if ( nNum <= 0 )
		{
			return null;
		}
		boolean bMeter = true;
		// 1000 or more becomes whole kilometres, rounding up when the remainder exceeds 500, e.g.
		// 2501 gives 3 and 2500 gives 2.
		if ( nNum < 1000 )
		{
			bMeter = true;
		}
		else
		{
			bMeter = false;
			int nTmp = nNum / 1000;

			if ( ( nNum % 1000 ) > 500 )
			{
				nTmp++;
			}
			nNum = nTmp;
		}
		int iTempNum = nNum;
		pwszRes = "零一二三四五六七八九";
		StringBuffer szStr = new StringBuffer();
		int iOffset = 1;
		// The converted value must be below 100000, otherwise null; each pass writes one place
		// using the digit characters in pwszRes.
		if ( null != szStr && 100000 > iTempNum )
		{
			while ( iTempNum > 0 )
			{
				// A zero digit is added when a place is skipped, e.g. 105 gives 一百零五米.
				if ( iOffset >= 10 )
				{
					if ( iTempNum < ( iOffset / 10 ) )
					{
						szStr.append( pwszRes.charAt( 0 ) ); // 添加一个零
					}
				}
				if ( 10000 <= iTempNum )
				{
					int iTN = iTempNum / 10000;
					szStr.append( pwszRes.charAt( iTN ) );
					szStr.append( "万" );
					iOffset = 10000;
					iTempNum -= 10000 * iTN;
				}
				else if ( 1000 <= iTempNum )
				{
					int iTN = iTempNum / 1000;
					szStr.append( pwszRes.charAt( iTN ) );
					szStr.append( "千" );
					iOffset = 1000;
					iTempNum -= 1000 * iTN;
				}
				else if ( 100 <= iTempNum )
				{
					int iTN = iTempNum / 100;
					szStr.append( pwszRes.charAt( iTN ) );
					szStr.append( "百" );
					iOffset = 100;
					iTempNum -= 100 * iTN;
				}
				else if ( 10 <= iTempNum )
				{
					int iTN = iTempNum / 10;
					// A lone tens digit 1 is read as 十 for 10 to 19 but keeps its digit above 100,
					// e.g. 15 gives 十五米 and 115 gives 一百一十五米.
					if ( 1 < iTN || nNum > 100 ) // 10要单独处理
					{
						szStr.append( pwszRes.charAt( iTN ) );
					}
					szStr.append( "十" );
					iOffset = 10;
					iTempNum -= 10 * iTN;
				}
				else
				{
					szStr.append( pwszRes.charAt( iTempNum ) );
					iOffset = 0;
					iTempNum -= iTempNum;
				}
			}

			if ( bMeter )
			{
				szStr.append( "米" );
			}
			else
			{
				szStr.append( "公里" );
			}

			pwszRes = szStr.toString();
			return pwszRes;

		}

		return null;
	}

	// 获取路
	public Route GetRouteObj( int nID )
	{
		// Null without route data or for an id outside 0 to m_nSubNum − 1.
		if ( m_poVNaviData == null || m_poVNaviData.m_vSubWay == null || nID < 0 || m_poVNaviData.m_nSubNum <= nID )
		{
			return null;
		}
		return m_poVNaviData.m_vSubWay.get( nID );
	}

	// 计算到下一个语音点的距离
	boolean GetLength()
	{
		if ( m_poVNaviPosInfo == null || m_poVNaviPosInfo.m_poRoute == null )
		{
			return false;
		}

		if ( m_poVNaviData == null )
		{
			return false;
		}
		PositionInfo poPosInfo = m_poVNaviPosInfo;
		Route poRoute = poPosInfo.m_poRoute;

		int m_nPointID = poPosInfo.m_nPointID;
		MapCoordinate[] pCoordinates = m_poVNaviData.m_pCoordinates;
		int nCount = poRoute.m_nEndPoint;
		// When the cached next-prompt sub-route is not ahead, searches forward for the next one
		// with sounds and measures to its start; with none, it measures to the current sub-route's
		// end.
		if ( poPosInfo.m_nRIDNext <= poPosInfo.m_nRID )
		{

			poPosInfo.m_nRIDNext = poPosInfo.m_nRID;
			for ( int i = poPosInfo.m_nRID + 1 ; i < m_poVNaviData.m_nSubNum ; i++ )
			{
				poRoute = GetRouteObj( i );
				if ( poRoute.m_pSoundList != null && poRoute.m_nLength > 0 )
				{
					poPosInfo.m_nRIDNext = (short) i;
					nCount = poRoute.m_nStartPoint;
					break;
				}
			}
		}
		else
		{
			// Otherwise simulation measures to the start of the very next sub-route and real
			// navigation to the cached one.
			if ( CommonDefination.VN_MODE_NV_SIM == m_nMode )
			{
				nCount = GetRouteObj( poPosInfo.m_nRID + 1 ).m_nStartPoint;
			}
			else
			{
				nCount = GetRouteObj( poPosInfo.m_nRIDNext ).m_nStartPoint;
			}

		}
		// Distance to the next prompt is the gap to the next shape point plus the table
		// difference, e.g. 20 + (5300 − 4800) = 520.
		poPosInfo.m_nLength = GisToolSet.GetLonLatDist( poPosInfo.m_bindCoordinate, pCoordinates[poPosInfo.m_nPointID] );
		poPosInfo.m_nLength += m_poVNaviData.m_pCurToEndDis[poPosInfo.m_nPointID]
				- m_poVNaviData.m_pCurToEndDis[nCount];

		return true;
	}

	// 获取下一条路的ID，返回-1为没有下一条路
	int GetNextRouteID()
	{
		if ( m_poVNaviData == null || m_poVNaviPosInfo == null )
		{
			return -1;
		}
		int i = m_poVNaviPosInfo.m_nRID + 1;
		int nID = m_poVNaviPosInfo.m_nRID;
		// Returns the current sub-route plus 1 while it lies before the last two, else -1; e.g.
		// with 10 sub-routes, 7 gives 8 and 8 gives -1.
		for ( i = nID ; i < m_poVNaviData.m_nSubNum ; i++ )
		{
			Route pRoute = GetRouteObj( i );
			if ( pRoute != null && ( i < ( m_poVNaviData.m_nSubNum - 2 ) ) )
			{
				return i + 1;
			}
		}

		return -1;
	}

	// 根据当前路ID获取下一条路的路名，返回null为没有
	String GetNextRouteName( int nID )
	{
		String pwszRes = null;
		if ( m_poVNaviData == null || nID < 0 || nID >= m_poVNaviData.m_nSubNum )
		{
			return pwszRes;
		}
		Route pRoute = GetRouteObj( nID );
		if ( pRoute == null )
		{
			return pwszRes;
		}
		int nNameID = -1;
		boolean bGoTo = false;

		// Looks for 209 in the sound list, whose next entry is the name id, stopping at 20; the
		// road found gets the direction suffix appended.
		for ( int i = 0 ; i < pRoute.m_nLength - 1 ; i++ )
		{
			if ( 209 == pRoute.m_pSoundList[i] )
			{
				bGoTo = true;
				nNameID = pRoute.m_pSoundList[i + 1];
				break;
			}
			if ( 20 == pRoute.m_pSoundList[i] )
			{
				break;
			}
		}
		if ( -1 != nNameID )
		{
			// The search starts at sub-route nameID − 20000 and stops at the first voice name id
			// above the one sought.
			int nTemp = nNameID - 20000;
			for ( ; nTemp < m_poVNaviData.m_nSubNum ; nTemp++ )
			{
				Route pTempRoute = GetRouteObj( nTemp );
				if ( pTempRoute != null )
				{
					if ( pTempRoute.m_nVoiceRoadNameID > nNameID )
					{
						break;
					}
					else if ( pTempRoute.m_nVoiceRoadNameID == nNameID )
					{
						pwszRes = null;
						String pwszTmp = null;
						if ( pTempRoute.m_paeRoadName != null )
						{
							pwszTmp = pTempRoute.m_paeRoadName;
						}
						else if ( pTempRoute.m_paeName != null )
						{
							pwszTmp = pTempRoute.m_paeName;
						}
						if ( ( pwszTmp != null ) && ( pwszTmp.length() > 0 ) )
						{
							if ( bGoTo )
							{
								pwszRes = new String( pwszTmp + "方向" );
							}
							else
							{
								pwszRes = new String( pwszTmp );
							}
						}
						break;
					}
				}
			}
		}

		return pwszRes;
	}

	int GetRouteCamSpeed( int nRouteID )
	{
		if ( m_poVNaviData == null || nRouteID < 0 || nRouteID >= m_poVNaviData.m_nSubNum )
		{
			return 0;
		}
		Route pRoute = GetRouteObj( nRouteID );
		if ( pRoute == null )
		{
			return 0;
		}

		// The sound lists of the cameras are kept in m_vCamera (the sub-route's own list holds
		// none): in the list of a camera on this sub-route, the entry after the first 315 is a
		// voice id turned into a camera type and then a speed; 0 when none is found.
		for ( int n = 0 ; m_poVNaviData.m_vCamera != null && n < m_poVNaviData.m_vCamera.size() ; n++ )
		{
			VNaviData.CamPoint pCam = m_poVNaviData.m_vCamera.get( n );
			for ( int i = 0 ; pCam.pos >= pRoute.m_nStartPoint && pCam.pos < pRoute.m_nEndPoint && i < pCam.nLength - 1 ; i++ )
			{
				if ( 315 == pCam.SoundList[i] )
				{
					int nVoice = pCam.SoundList[i + 1];
					int nType = VNaviData.GetCamTypeByVoiceID( nVoice );
					return VNaviData.GetSpeedByCamType( nType );
				}
			}
		}
		return 0;
	}

	/*****************************************************************************************************************/
	public int GetCurRouteLimitSpeed() // 前台请求当前道路限速的接口
	{
		// Uses the same road-kind limits as SetSpeed; 0 without position info or route.
		int i = 0;
		Route poRoute = null;
		if ( null != m_poVNaviPosInfo )
			poRoute = GetRouteObj( m_poVNaviPosInfo.m_nRID );
		if ( null != poRoute )
		{
			if ( 1 == poRoute.m_iKind )
			{
				i = m_iHightRoadSpeed;
			}
			else if ( 7 == poRoute.m_iKind )
			{
				i = m_iFastRoadSpeed;
			}
			else
			{
				i = m_iNormalRoadSpeed;
			}
		}

		return i;
	}

	/**
	 * Ends the session; m_bStop is set for the whole call so SetCurrentPos and SimTimer back off
	 * and a nested call returns at once, then cleared so navigation can start again.
	 */
	public void StopVNavi()
	{

		if ( false == m_bStop )
		{

			m_bStop = true;
			if ( null != m_poVNaviPosInfo )
			{
				m_poVNaviPosInfo.PositionInfoSetPause( true ); // 不插值等停止的处理
			}
			if ( null != m_poSoundPlayer )
			{
				m_poSoundPlayer.VNSoundPlayerStop();
				m_poSoundPlayer.VNSoundPlayerReset();
			}

			SimStop();
			// A running search is stopped first and may be waited on for up to 4 seconds.
			if ( ( m_nStatus & CommonDefination.VN_STATUS_GETDATA ) > 0 )
			{
				StopPathSearch();
				m_nStatus = m_nStatus - CommonDefination.VN_STATUS_GETDATA;

			}
			// Outside a replan the opening prompt will play again next time.
			if ( ( m_nStatus & CommonDefination.VN_STATUS_RENAVI ) == 0 )
			{
				m_bFirstSound = false;
			}

			// Full reset only once navigation has started (bit 0x01); otherwise the history and
			// counters are left as they are.
			if ( ( m_nStatus & CommonDefination.VN_STATUS_START ) > 0 )
			{
				m_nStatus = CommonDefination.VN_STATUS_IDLE;

				m_nCountFailed = 0;
				m_nVNaviEndCount = 0;
				m_nVNaviNearEndCount = 0;
				m_nSEDistance = -1;
				m_nOSCount = 0;
				m_nOSTime = 0;

				m_nPassDistance = 0;

				m_nGPSFailCount = 0;
				m_ipathIndexID = 0;
				m_ipathIndex = 0;
				// A new array, so a reference from deletePathPointstuta no longer tracks.
				m_pathPoint = new int[3];
				m_poVNaviPosInfo.PositionInfoReset();
				if ( m_poNaviInfo != null )
				{
					m_poNaviInfo.ResetVNInfo();
				}
				ClearNaviInfo( m_poNaviInfo );
				ResetPreList( -1 ); // 重置变量
				if ( null != m_poVNaviData )
				{
					m_poVNaviData.m_bVoiceReady = false;
				}

				m_nmcCount = 0;
				m_nmcCurPos = -1;
				m_bfirstBind = false;
				m_bisShowNaviArrow = false;
			}
			m_bStop = false;
		}

	}

	/*****************************************************************************************************************/
	// 语音播放结束
	public void SoundPlayCB()
	{

		// After any sound ends, once arrival has been bound, the front end is asked to stop with
		// (1, 0).
		m_poSoundPlayer.VNSoundPlayerStop();
		if ( null != m_poVNaviPosInfo )
		{
			if ( CommonDefination.MAP_VN_BIND_END == m_poVNaviPosInfo.m_nBindStatus )
			{
				if ( 1 <= m_nVNaviEndCount )
				{
					StopVNEventSend();
				}
			}
		}
	}

	/*****************************************************************************************************************/
	// 语音导航结束时通知前台发送请求停止语音导航
	void StopVNEventSend()
	{
		MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
		if ( null != mapbase )
		{
			mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_BIND, MapFormBase.NAVI_BIND_END );
		}

	}


	/*******************************************************************************************************************/
	/**
	 * 清除VNavi内数据
	 * */
	public void ClearData()
	{
		// Only distances and guidance info are reset; the route stays, which is why a replan also
		// needs m_bReset.
		if ( m_poVNaviData != null )
		{
			m_poVNaviData.m_nDistance = 0;
			m_poVNaviData.m_nDisLeft = 0;
			ClearNaviInfo( m_poNaviInfo );
		}
	}
	

	/*****************************************************************************************************************/
	// 复位查询链表
	void ResetPreList( int nID )
	{
		// -1 clears the record and sets m_bRenvFirst false.
		if ( -1 == nID )
		{
			m_iPreLinkID = 0;
			m_iPreMapID = 0;
			m_iPreNLinkID = 0;
			m_iPreNMapID = 0;
			m_nPreIconID = 0;
			m_nPreDis = 0;
			m_bRenvFirst = false;
		}
		else
		{
			// The last sub-route has no successor, so the previous record stays.
			if ( nID < ( m_poVNaviData.m_nSubNum - 1 ) )
			{
				Route pRoute = GetRouteObj( nID );
				Route pRouteN = GetRouteObj( nID + 1 );
				m_iPreLinkID = pRoute.m_iLinkID;
				m_iPreMapID = pRoute.m_iMapID;
				m_iPreNLinkID = pRouteN.m_iLinkID;
				m_iPreNMapID = pRouteN.m_iMapID;
				m_nPreIconID = pRoute.m_nIconID;
				m_nPreDis = m_poVNaviPosInfo.m_nLength;
				m_bRenvFirst = false;
			}
		}
	}

	String isRouteKindName( short kind )
	{
		// Kinds not listed fall back to this default.
		String routename = "一般道路"; // 默认设置

		switch ( kind )
		{
		case 1:
		{
			routename = "高速公路";
			break;
		}
		case 2:
		{
			routename = "国道";
			break;
		}
		case 3:
		{
			routename = "省道";
			break;
		}
		case 7:
		{
			routename = "快速路";
			break;
		}
		case 8:
		{
			routename = "主要道路";
			break;
		}
		case 9:
		{
			routename = "一般道路";
			break;
		}
		case 65:
		{
			routename = "细道路";
			break;
		}
		case 66:
		{
			routename = "步行道路";
			break;
		}
		}

		return routename;
	}

	// 获取中间角度
	public int getAngle( int angle1, int angle2, int count )
	{
		// 按夹角的count/10进行插值
		int angle = angle1;
		if ( angle1 == angle2 )
		{
			return angle;
		}
		// Interpolates along the shorter arc, e.g. 350 to 10 steps 352, 354 and reaches 10 at
		// count 10 after wrapping past 360; 10 to 350 at count 7 gives 356.
		int bothAngle = angle2 - angle1;
		if ( bothAngle > 0 )
		{
			if ( bothAngle < 180 )
				angle = angle1 + bothAngle * count / 10;
			else
			{
				angle = angle1 - ( 360 - bothAngle ) * count / 10;
				if ( angle < 0 )
				{
					angle += 360;
				}
			}
		}
		else
		{
			if ( bothAngle > ( -180 ) )
			{
				angle = angle1 + ( bothAngle * count / 10 );
			}
			else
			{
				bothAngle += 360;
				angle = angle1 + ( bothAngle * count / 10 );
				if ( angle > 360 )
				{
					angle -= 360;
				}
			}
		}

		return angle;
	}

	/**
	 * Heights for the coordinates addArrow last returned, index for index; read through gethort.
	 */
	int	hort[];

	public int[] gethort()
	{
		return hort;
	}

	// 前方路口的对应坐标
	public MapCoordinate[] addArrow( int inflexioninfo, int inflexioninfo_portreeve )
	{
		// Returns the arrow polyline around a junction, or null without route data or its tables.
		if ( m_poVNaviData == null )
		{
			return null;
		}
		if ( ( m_poVNaviData == null ) || ( ( m_poVNaviData != null )
				&& ( ( m_poVNaviData.m_pCurToEndDis == null ) || ( m_poVNaviData.m_pCoordinates == null ) || ( m_poVNaviData.m_CoorHigh == null ) ) ) )
		{
			return null;
		}

		int XHead = 0;
		int YHead = 0;
		int XTail = 0;
		int YTail = 0;

		int n = 0;
		int k = 0;
		int j;
		// The back side starts at inflexioninfo and the front side at inflexioninfo_portreeve,
		// falling back to inflexioninfo when that is 0.
		int inflexion = inflexioninfo;
		int inflexion_portreeve = inflexioninfo;
		if ( inflexioninfo_portreeve != 0 )
		{
			inflexion_portreeve = inflexioninfo_portreeve;
		}

		int dis1 = 0;
		int dis2 = 0;
		int i;

		// Each side of the arrow should cover zoom × 8, e.g. zoom 5 gives 40.
		int zoomvalue = (int) MainInfo.GetInstance().GetMap().getController().getZoomVal();
		int widthValue = zoomvalue * 8;

		// Walks up to five shape points back from the start point and forward from the exit until
		// each side covers widthValue; n and k are the outermost points reached, clamped to 0 and
		// the last point.
		for ( i = 1 ; i < 6 ; i++ )
		{
			if ( dis1 < widthValue )
			{
				if ( ( inflexion - i ) >= 0 )
				{
					dis1 = m_poVNaviData.m_pCurToEndDis[inflexion - i] - m_poVNaviData.m_pCurToEndDis[inflexion];
					n = inflexion - i;

				}
				else
				{
					n = 0;
				}
			}
			if ( dis2 < widthValue )
			{
				if ( ( inflexion_portreeve + i ) < m_poVNaviData.m_nPointsNum )
				{
					dis2 = m_poVNaviData.m_pCurToEndDis[inflexion_portreeve]
							- m_poVNaviData.m_pCurToEndDis[inflexion_portreeve + i];
					k = inflexion_portreeve + i;
				}
				else
				{
					k = m_poVNaviData.m_nPointsNum - 1;
				}
			}
			if ( dis1 >= widthValue && dis2 >= widthValue )
			{
				break;
			}

		}

		if ( k - n + 1 <= 0 )
		{
			return null;
		}

		MapCoordinate[] coordinate = new MapCoordinate[k - n + 1];
		hort = new int[k - n + 1];

		// If the back side overshoots, the first point moves along n to n+1 so the tail sits
		// exactly widthValue back, e.g. 50 covered, 40 wanted on a 20-long segment puts it
		// halfway; integer division truncates.
		if ( dis1 > widthValue )
		{
			if ( m_poVNaviData.m_pCurToEndDis[n] - m_poVNaviData.m_pCurToEndDis[n + 1] != 0 )
			{
				int XTailDiff = ( ( m_poVNaviData.m_pCoordinates[n + 1].x - m_poVNaviData.m_pCoordinates[n].x )
						* ( m_poVNaviData.m_pCurToEndDis[n] - widthValue - m_poVNaviData.m_pCurToEndDis[inflexion] ) / ( m_poVNaviData.m_pCurToEndDis[n] - m_poVNaviData.m_pCurToEndDis[n + 1] ) );

				int YTailDiff = ( ( m_poVNaviData.m_pCoordinates[n + 1].y - m_poVNaviData.m_pCoordinates[n].y )
						* ( m_poVNaviData.m_pCurToEndDis[n] - widthValue - m_poVNaviData.m_pCurToEndDis[inflexion] ) / ( m_poVNaviData.m_pCurToEndDis[n] - m_poVNaviData.m_pCurToEndDis[n + 1] ) );

				XTail = m_poVNaviData.m_pCoordinates[n].x + XTailDiff;
				YTail = m_poVNaviData.m_pCoordinates[n].y + YTailDiff;
			}
		}

		// Same for the head on segment k−1 to k, e.g. 30 covered before k−1, 40 wanted and a
		// 20-long segment put it halfway.
		if ( dis2 > widthValue )
		{
			if ( m_poVNaviData.m_pCurToEndDis[k - 1] - m_poVNaviData.m_pCurToEndDis[k] != 0 )
			{
				int XHeadDiff = ( ( m_poVNaviData.m_pCoordinates[k].x - m_poVNaviData.m_pCoordinates[k - 1].x )
						* ( widthValue - m_poVNaviData.m_pCurToEndDis[inflexion_portreeve] + m_poVNaviData.m_pCurToEndDis[k - 1] ) / ( m_poVNaviData.m_pCurToEndDis[k - 1] - m_poVNaviData.m_pCurToEndDis[k] ) );

				int YHeadDiff = ( ( m_poVNaviData.m_pCoordinates[k].y - m_poVNaviData.m_pCoordinates[k - 1].y )
						* ( widthValue - m_poVNaviData.m_pCurToEndDis[inflexion_portreeve] + m_poVNaviData.m_pCurToEndDis[k - 1] ) / ( m_poVNaviData.m_pCurToEndDis[k - 1] - m_poVNaviData.m_pCurToEndDis[k] ) );

				XHead = m_poVNaviData.m_pCoordinates[k - 1].x + XHeadDiff;
				YHead = m_poVNaviData.m_pCoordinates[k - 1].y + YHeadDiff;
			}
		}

		MapCoordinate tempCoor = new MapCoordinate();
		MapCoordinate tempCoor1 = new MapCoordinate();

		// Interpolated end points replace n or k when that side overshot; the shape points in
		// between and their heights are copied as they are.
		if ( dis1 > widthValue )
		{
			if ( dis2 > widthValue )
			{
				tempCoor.x = XTail;
				tempCoor.y = YTail;
				coordinate[0] = tempCoor;
				hort[0] = m_poVNaviData.m_CoorHigh[n];

				i = n + 1;
				for ( j = 1 ; j < k - n ; j++ )
				{
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
					hort[j] = m_poVNaviData.m_CoorHigh[i];
					i++;
				}
				tempCoor1.x = XHead;
				tempCoor1.y = YHead;
				coordinate[k - n] = tempCoor1;
				hort[k - n] = m_poVNaviData.m_CoorHigh[k];

			}
			else
			{
				tempCoor.x = XTail;
				tempCoor.y = YTail;
				coordinate[0] = tempCoor;
				hort[0] = m_poVNaviData.m_CoorHigh[n + 1];

				i = n + 1;
				for ( j = 1 ; j < k - n + 1 ; j++ )
				{
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
					hort[j] = m_poVNaviData.m_CoorHigh[i];
					i++;
				}
			}
		}
		else
		{
			if ( dis2 > widthValue )
			{
				i = n;
				for ( j = 0 ; j < k - n ; j++ )
				{
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
					hort[j] = m_poVNaviData.m_CoorHigh[i];
					i++;
				}
				tempCoor1.x = XHead;
				tempCoor1.y = YHead;
				coordinate[k - n] = tempCoor1;
				hort[k - n] = m_poVNaviData.m_CoorHigh[k];
			}
			else
			{
				i = n;
				for ( j = 0 ; j < k - n + 1 ; j++ )
				{
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
					coordinate[j] = m_poVNaviData.m_pCoordinates[i];
					hort[j] = m_poVNaviData.m_CoorHigh[i];
					i++;
				}
			}
		}

		return coordinate;

	}

	/**
	 * Recorded only while a search runs, so a stop pressed with no search has no delayed effect;
	 * StartVN4Sound or StartVoiceNavi consume it.
	 */
	public void StopState( boolean stopState )
	{
		m_bStopNaviState = stopState;

		if ( !m_bRunning )
		{
			m_bStopNaviState = false;
		}
	}

	/**
	 * 获取当前GPS坐标，模拟状态下为当前模拟采样点
	 */
	public MapCoordinate getCurGPSMapCoordinate()
	{
		if ( m_mcGPSPoint != null && m_mcGPSPoint[0] != null )
		{
			return m_mcGPSPoint[0];
		}
		return null;
	}

	public boolean getVNaviVersion_HighVoice()
	{
		return ( MainInfo.GetInstance().GetMapDataVersion()[5] >= 103 );
	}



	/**
	 * null reapplies the links avoided in the last successful search, or returns false if there
	 * are none. Otherwise each sub-route index adds its combined straight links and the link at
	 * its m_ilink_length index from the static link list, and the map is told to avoid them; a
	 * missing own link returns false. StartVN4Sound moves m_links to m_PreLinks after a successful
	 * search.
	 */
	public boolean setCircumvention( int[] linkids )
	{
		if ( linkids == null )
		{
			if ( m_PreLinks != null )
			{

				m_bCircumvention = true;

				m_pMaplet.MapSetEludedPath( m_PreLinks );

			}
			else
			{
				return false;
			}
		}
		else
		{
			if ( VNaviData.m_pLinkList == null )
			{
				return false;
			}

			int length = 0;
			for ( int i = 0 ; i < linkids.length ; i++ )
			{
				if ( m_poVNaviData.m_vSubWay.get( linkids[i] ).m_pCombineStraight != null )
				{
					length = length + m_poVNaviData.m_vSubWay.get( linkids[i] ).m_pCombineStraight.length;
				}
			}

			// Sized for every combined link plus one own link per index; null combined links leave
			// trailing slots empty.
			m_links = new Link[length + linkids.length];
			if ( m_links == null )
			{
				return false;
			}
			int length_link = 0;
			for ( int i = 0 ; i < linkids.length ; i++ )
			{

				if ( m_poVNaviData.m_vSubWay.get( linkids[i] ).m_pCombineStraight != null )
				{
					for ( int j = 0 ; j < m_poVNaviData.m_vSubWay.get( linkids[i] ).m_pCombineStraight.length ; j++ )
					{
						Link link = (Link) VNaviData.m_pLinkList.get( m_poVNaviData.m_vSubWay.get( linkids[i] ).m_pCombineStraight[j] );
						if ( link != null )
						{
							m_links[length_link] = link;
							length_link++;
						}
					}
				}
				Link link = null;
				if ( m_poVNaviData.m_vSubWay.get( linkids[i] ) != null )
				{
					link = (Link) VNaviData.m_pLinkList.get( m_poVNaviData.m_vSubWay.get( linkids[i] ).m_ilink_length );
				}
				if ( link == null )
				{
					return false;
				}

				m_links[length_link] = link;
				length_link++;

			}

			if ( m_pMaplet == null )
			{
				m_pMaplet = MainInfo.GetInstance().GetMap();
			}
			m_bCircumvention = true;
			m_pMaplet.MapSetEludedPath( m_links );

		}
		return true;
	}
	
	/**
	 * After this, setCircumvention(null) returns false.
	 */
	public void deletPreCircumvention()
	{
		m_PreLinks=null;
		m_links=null;
	}

	public int getPathIndex()
	{
		return m_ipathIndex;

	}

	/**
	 * Finds the first via point not yet announced that lies within 300 but not at distance 0, and
	 * stores its slot in m_ipathIndexID.
	 */
	public boolean bindToPath( MapCoordinate newCoordinate )
	{
		boolean isDis = false;
		int pathDis;
		for ( int i = 0 ; i < 3 ; i++ )
		{
			if ( m_pathSoundPoint[i] != null && ( m_pathPoint[i] != i + 1 ) )
			{
				pathDis = GisToolSet.GetLonLatDist( m_pathSoundPoint[i], newCoordinate );
				if ( pathDis <= 300 && pathDis > 0 )
				{
					m_ipathIndexID = i;
					return true;
				}
			}
		}
		return isDis;
	}

	public void bingPathSoundDelete( MapCoordinate newCoordinate )
	{

		if ( m_pathSoundPoint == null )
		{
			return;
		}

		boolean isDist = bindToPath( newCoordinate );

		if ( isDist )
		{
			// Marks the slot passed, removes it from PathList, plays 363 and reports (1, 5), the
			// same as bind status 28 in SetCurrentPos.
			if ( m_pathSoundPoint[m_ipathIndexID] != null && m_pathPoint[m_ipathIndexID] != m_ipathIndexID + 1 )
			{
				m_pathPoint[m_ipathIndexID] = m_ipathIndexID + 1;
				m_ipathIndex = m_ipathIndexID;

				for ( int i = 0 ; i < m_poVNaviReqInfo.PathList.size() ; i++ )
				{
					if ( m_ipathIndex == m_poVNaviReqInfo.PathList.get( i ).intValue() )
					{
						m_poVNaviReqInfo.PathList.remove( i );
					}
				}

				// 经过途径点，提示并通知前端更新
				int[] plistSound = { CommonDefination.VN_VOICE_PATHPOINT };
				m_poSoundPlayer.VNSoundPlayerStart( CommonDefination.VN_VOICE_PATHPOINT, plistSound, plistSound.length, -1, -1, -1 );

				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				if ( null != mapbase )
				{
					mapbase.VNCallBack( MapFormBase.NAVI_CB_TYPE_BIND, MapFormBase.NAVI_BIND_PATHPOINT );
				}

			}
		}

	}

	public void SetAngle( int Angle )
	{
		m_iAngle = Angle;
	}

	// 惯性导航状态改变
	public void SetNaviStatus( boolean status )
	{
		m_INSNavi = status;
		// 惯性导航时绑定距离为160m，否则为80m
		if ( null != m_poVNaviPosInfo )
		{
			if ( status )
			{
				m_poVNaviPosInfo.setBindDis( 160 );

			}
			else
			{
				m_poVNaviPosInfo.setBindDis( 80 );
			}
		}
	}

	public boolean getNaviArrowShow()
	{
		return m_bisShowNaviArrow;
	}
	
	public void SetTIMsgList( List<TIService.TIMsg> tiMsgList )
	{
		// Ignored without a route; the route data takes the messages before the player refreshes
		// its traffic state.
		if ( m_poVNaviData != null )
		{
			m_poVNaviData.UpdateTIMsg( tiMsgList );

			m_poSoundPlayer.UpdateTrafficStatus();
		}
	}
	
	boolean m_bTrafAvable;
	
	public void SetTrafAvable(boolean flag){
		m_bTrafAvable = flag;
	}

}
