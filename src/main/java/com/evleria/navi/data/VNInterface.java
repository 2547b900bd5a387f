/*
 * Exposes the navigation engine as one shared object that forwards nearly every call to a single
 * VNaviDataManager. The manager owns the route data (m_poVNaviData), request info, position info
 * and sound player. Most getters read those fields directly and return null, 0 or a fixed default
 * when the manager or its route data is absent. Loading a route always stops any running
 * navigation first. VNInterfaceFree releases the manager and clears the shared instance.
 */
package com.evleria.navi.data;

import android.content.Context;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.trafinfo.TIService;
import com.evleria.navi.data.dataprocessing.VNaviDataManager;
import com.evleria.navi.pub.CommonDefination;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.tts.SoundPlayerControler;

import java.util.ArrayList;
import java.util.List;

public class VNInterface
{
	/**
	 * Fixed string returned unchanged by getVNaviVersion; nothing in this class reads its parts.
	 */
	private String VNaviVersion = "2.3.3.23.51";

	private VNaviDataManager m_poVNMger = null;
	private MapFormBase m_poMFBase = null;

	/**
	 * Shared instance handed out by GetInstance; it is set by the first constructor run and
	 * cleared by VNInterfaceFree.
	 */
	private static VNInterface m_pSelf = null;

	public String getVNaviVersion()
	{
		return VNaviVersion;
	}
	
	/**
	 * Reports false when there is no manager.
	 */
	public boolean getVNaviVersion_HighVoice()
	{
		boolean ret = false;
		if(m_poVNMger != null)
			ret = m_poVNMger.getVNaviVersion_HighVoice();
		return ret;
	}

	/**
	 * Always returns true, whatever the state.
	 */
	public boolean getVNaviVersion_Sound()
	{
		boolean ret = true;
		return ret;
	}

	public void Selectsimspeed(int speed)
	{
		m_poVNMger.Selectsimspeed(speed);
	}

	public void SimPause()
	{
		m_poVNMger.SelectsimPause();
	}

	public void SimStart()
	{
		m_poVNMger.SelectsimStart();
	}

	public void SimPreSoundPoint()
	{
		m_poVNMger.SelectsimPreSound();
	}

	public void SimNextSoundPoint()
	{
		m_poVNMger.SelectsimNextSound();
	}

	public int simSpeedLever()
	{
		return m_poVNMger.simspeedlever();
	}

	public boolean simRunState()
	{
		return m_poVNMger.simRunState();
	}

	public boolean VNInterfaceCrossImage()
	{
		boolean ret = false;
		ret = m_poVNMger.crossImage();
		return ret;
	}

	public MapFormBase getCallBack()
	{
		return m_poMFBase;
	}

	/**
	 * Only stored here for other code to fetch through getCallBack; this class never calls
	 * VNCallBack on it.
	 */
	public void SetCallBack(MapFormBase oCB)
	{
		m_poMFBase = oCB;
	}

	/**
	 * Frees the manager and clears the shared instance, so the next GetInstance builds a new
	 * VNInterface with a fresh manager. After this, the null-checked methods of this object do
	 * nothing.
	 */
	public void VNInterfaceFree()
	{
		if (m_poVNMger != null)
		{
			m_poVNMger.VNaviDataManagerFree();
		}
		m_poVNMger = null;
		m_pSelf = null;
	}

	/**
	 * Creates the shared instance on first use; the constructor is what records it in m_pSelf.
	 */
	public static VNInterface GetInstance()
	{
		if (m_pSelf == null)
			m_pSelf = new VNInterface();
		return m_pSelf;
	}

	/**
	 * Only a construction made while m_pSelf is null creates a VNaviDataManager and becomes the
	 * shared instance. An object built after that has a null manager, so its null-checked methods
	 * return their defaults.
	 */
	public VNInterface()
	{
		if (m_pSelf == null)
		{
			m_poVNMger = new VNaviDataManager();
			m_pSelf = this;
		}
	}

	/**
	 * Running navigation is stopped before anything else, so a null start or end coordinate leaves
	 * navigation stopped with nothing loaded. bINS is stored as the byte mode, and only the value
	 * 32 is also written to m_nStatus: bINS 32 gives mode 32 and status 32, while bINS 1 changes
	 * only the mode. StopState(false) undoes the earlier StopState(true) before the new route is
	 * loaded.
	 */
	public void VNInterfaceLoadNaviData(int bINS, MapCoordinate coorStart,
			MapCoordinate coorEnd)
	{
		if (m_poVNMger != null)
		{
			m_poVNMger.StopState(true);
			m_poVNMger.StopVNavi();
			if (coorStart == null || coorEnd == null)
				return;
			m_poVNMger.m_nMode = (byte) bINS;
			if (32 == bINS)
				m_poVNMger.m_nStatus = bINS;
			m_poVNMger.StopState(false);
			m_poVNMger.LoadNaviData(coorStart, coorEnd);
		}
	}

	public void VNInterfaceLoadPathData(MapCoordinate PathPoin, int PathPointID)
	{
		m_poVNMger.LoadPathData(PathPoin, PathPointID);
	}

	public void VNInterfaceDeletePathData(int PathPointID)
	{
		m_poVNMger.deletePathData(PathPointID);
	}

	public void VNInterfaceDeleteAllPathData()
	{
		m_poVNMger.deleteAllPathData();
	}

	public int[] VNInterfacePathPointstuta()
	{
		if (m_poVNMger != null)
		{
			return m_poVNMger.deletePathPointstuta();

		}
		return null;
	}

	/**
	 * Returns the manager's own array rather than a copy, so changes the caller makes reach the
	 * manager.
	 */
	public MapCoordinate[] VNInterfacePathPointList()
	{
		if (m_poVNMger != null)
		{
			return m_poVNMger.m_poVNaviReqInfo.m_pathPointList;
		}
		return null;
	}

	/**
	 * Hands out the manager's live list, so additions or removals by the caller change the request
	 * info itself.
	 */
	public ArrayList<Integer> VNInterfacePathList()
	{ 
		if (m_poVNMger != null)
		{
			return m_poVNMger.m_poVNaviReqInfo.PathList;
		}
		return null;
	}
	
	public int VNInterfaceGetPathIndex() 
	{
		// A result of -1 means there is no manager.
		if (m_poVNMger != null) 
		{		
			return m_poVNMger.getPathIndex();
		}
		return -1;
	}

	public void VNInterfaceLoadVoiceData()
	{
		if (m_poVNMger !=null)
		    m_poVNMger.LoadVoiceData();
	}

	public void VNInterfaceSuspend()
	{
		if (m_poVNMger !=null)
		    m_poVNMger.Suspend();
	}

	public void VNInterfaceResume()
	{
		if (m_poVNMger !=null)
		    m_poVNMger.Resume();
	}

	/**
	 * Uses the same stop sequence that opens VNInterfaceLoadNaviData, but leaves the route data in
	 * place.
	 */
	public void VNInterfaceStopVN()
	{
		if(m_poVNMger != null)
		{
			m_poVNMger.StopState(true);
			m_poVNMger.StopVNavi();
		}
	}
	
	public void VNInterfaceStopState(boolean balose)
	{
		if(m_poVNMger != null)
			m_poVNMger.StopState(balose);
	}

	public MapCoordinate[] VNInterfaceGetNaviLine()
	{
		// Returns null both without a manager and after VNInterfaceClearVNData has dropped the
		// route data.
		if ((m_poVNMger == null) || (m_poVNMger.m_poVNaviData == null))
			return null;
		return m_poVNMger.m_poVNaviData.m_pCoordinates;
	}

	public int[] VNInterfaceGetNaviToEndDis()
	{
		if ((m_poVNMger == null) || (m_poVNMger.m_poVNaviData == null))
			return null;
		return m_poVNMger.m_poVNaviData.m_pCurToEndDis;
	}

	/**
	 * Returns false only when there is no manager; otherwise the flag is passed on and true is
	 * returned.
	 */
	public boolean VNInterfaceSetReNavi(boolean bSet)
	{
		if (m_poVNMger == null)
		{
			return false;
		}
		m_poVNMger.setReset(bSet);
		return true;
	}

	public MapCoordinate[] VNInterfaceGetNaviArraw(int Length,int Length_Portreeve)
	{
		if (m_poVNMger != null)
		{
			return m_poVNMger.addArrow(Length,Length_Portreeve);
		}
		return null;
	}

	public int[] VNInterfaceGetNaviArrawHort()
	{
		if (m_poVNMger != null)
		{
			return m_poVNMger.gethort();
		}
		return null;
	}

	public boolean VNInterfaceGetShowArrow()
	{
		if (m_poVNMger != null)
		{
			return m_poVNMger.getNaviArrowShow();
		}
		return false;
	}

	public short[] VNInterfaceGetNaviHigh()
	{
		if ((m_poVNMger == null) || (m_poVNMger.m_poVNaviData == null))
			return null;
		return m_poVNMger.m_poVNaviData.m_CoorHigh;
	}

	public boolean setCircumvention(int[] id)
	{
		boolean linkid = false;
		if (m_poVNMger != null)
		{
			linkid = m_poVNMger.setCircumvention(id);
		}
		return linkid;
	}

	/**
	 * getColor() is called first and its return value is discarded; m_PColor is read only after
	 * that call.
	 */
	public int[] VNInterfaceGetPointColor()
	{
		int m_PColor[] = null;
		if ((m_poVNMger != null) && (m_poVNMger.m_poVNaviData != null))
		{
			m_poVNMger.m_poVNaviData.getColor();
			m_PColor = m_poVNMger.m_poVNaviData.m_PColor;
		}
		return m_PColor;
	}

	public int VNInterfaceGetPointNum()
	{
		if ((m_poVNMger != null) && (m_poVNMger.m_poVNaviData != null))
			return m_poVNMger.m_poVNaviData.m_nPointsNum;
		return 0;
	}

	public int VNInterfaceGetCurRouteLimitSpeed()
	{
		int retval = 0;
		if (m_poVNMger != null){
			retval = m_poVNMger.GetCurRouteLimitSpeed() ; 
		}
		return retval;
	}

	public int[] VNInterfaceGetMapId()
	{
		if ((m_poVNMger != null) && (m_poVNMger.m_poVNaviData != null))
		{
			return m_poVNMger.m_poVNaviData.m_mapID;
		}
		return null;
	}

	public int[] VNInterfaceGetLinkId()
	{
		if ((m_poVNMger != null) && (m_poVNMger.m_poVNaviData != null))
		{
			return m_poVNMger.m_poVNaviData.m_linkID;
		}
		return null;
	}

	/**
	 * The result tells whether a manager received the position, not whether the position was
	 * accepted.
	 */
	public boolean VNInterfaceSetLocation(MapCoordinate mapCoor)
	{
		if (m_poVNMger == null)
		{
			return false;
		}
		m_poVNMger.SetCurrentPos(mapCoor);
		return true;
	}

	public void VNInterfaceSetSpeed(int nSpeed)
	{
		if (m_poVNMger != null)
			m_poVNMger.SetSpeed(nSpeed);
	}

	public int VNInterfaceGetSpeed()
	{
		int nSpeed = 0;
		if (m_poVNMger != null)
			nSpeed = m_poVNMger.GetSpeed();
		return nSpeed;
	}

	public void VNInterfaceSetCameraActive(boolean bActive)
	{
		if (m_poVNMger != null)
			m_poVNMger.SetCameraActive(bActive);
	}

	public boolean VNInterfaceGetCameraActive()
	{
		// Defaults to true when there is no manager; the straight-prompt getter below defaults the
		// same way.
		boolean bActive = true;
		if (m_poVNMger != null)
			bActive = m_poVNMger.GetCameraActive();
		return bActive;
	}

	public void VNInterfaceSetStraightActive(boolean bActive)
	{
		if (m_poVNMger != null)
			m_poVNMger.m_poSoundPlayer.VNSoundPlayerSetEnableStraight(bActive);
	}

	public boolean VNInterfaceGetStraightActive()
	{
		boolean bActive = true;
		if (m_poVNMger != null)
			bActive = m_poVNMger.m_poSoundPlayer.VNSoundPlayerGetEnableStraight();
		return bActive;
	}

	public void VNInterfaceSetSimStep(int nStep)
	{
		if (m_poVNMger != null)
			m_poVNMger.SimSetStep(nStep);
	}
	
	public void VNInterfaceSetAngle(int myAngle)
	{
		if (m_poVNMger != null)
			m_poVNMger.SetAngle(myAngle);
	}

	public void VNInterfaceSetINSNaviStatus(boolean iBegin)
	{
		if (m_poVNMger != null)
		{
			m_poVNMger.SetNaviStatus(iBegin);
		}
	}

	public int VNInterfaceGetSimStep()
	{
		// A step of 1 is reported when there is no manager.
		int nStep = 1;
		if (m_poVNMger != null)
			nStep = m_poVNMger.SimGetStep();
		return nStep;
	}

	public MapCoordinate VNInterfaceGetStartPos()
	{
		if ((m_poVNMger != null) && (m_poVNMger.m_poVNaviReqInfo != null))
			return m_poVNMger.m_poVNaviReqInfo.m_Coordinate1;
		return null;
	}

	public MapCoordinate VNInterfaceGetEndPos()
	{
		if ((m_poVNMger != null) && (m_poVNMger.m_poVNaviReqInfo != null))
			return m_poVNMger.m_poVNaviReqInfo.m_Coordinate2;
		return null;
	}

	// 上次返回的位置，语音播报期间沿用
	MapCoordinate CurCoor = new MapCoordinate();

	/**
	 * While the sound player reports Calling and CurCoor.x is above 1, the cached CurCoor is
	 * returned. Otherwise a bound position refreshes CurCoor from m_currCoordinate and returns
	 * m_bindCoordinate, and an unbound position returns null. The cache therefore holds the
	 * current coordinate, not the bound one. It is also the shared object itself, so a caller that
	 * modifies it changes what later calls return.
	 */
	public MapCoordinate VNInterfaceGetBindPos()
	{
		MapCoordinate coor = null;
		if ((m_poVNMger != null) && (m_poVNMger.m_poVNaviPosInfo != null))
		{
			// 当语音播报时不回调吸附位置避免跑动问题
			if (!m_poVNMger.m_poSoundPlayer.Calling || CurCoor.x <= 1)
			{
				if (m_poVNMger.m_poVNaviPosInfo.PositionInfoIsBinded())
				{
					CurCoor.x = m_poVNMger.m_poVNaviPosInfo.m_currCoordinate.x;
					CurCoor.y = m_poVNMger.m_poVNaviPosInfo.m_currCoordinate.y;
					coor = m_poVNMger.m_poVNaviPosInfo.m_bindCoordinate;
				}
			}
			else
			{
				coor = CurCoor;
			}
		}
		return coor;
	}

	public int VNInterfaceGetBingNextPoint()
	{
		int nPos = -1;
		if ((m_poVNMger != null) && (m_poVNMger.m_poVNaviPosInfo != null))
		{
			if (m_poVNMger.m_poVNaviPosInfo.PositionInfoIsBinded())
				nPos = m_poVNMger.m_poVNaviPosInfo.m_nPointID;
		}
		return nPos;
	}

	/**
	 * Shares CurCoor with VNInterfaceGetBindPos. Outside a call, or while CurCoor.x is at most 1,
	 * it copies the current GPS map coordinate into CurCoor and returns the manager's object.
	 * During a call it returns CurCoor as last written by either method.
	 */
	public MapCoordinate VNInterfaceGetCurrPos()
	{
		MapCoordinate coor = null;
		// 首次定位之前没有当前位置
		if (m_poVNMger != null && m_poVNMger.getCurGPSMapCoordinate() != null)
		{
			if (!m_poVNMger.m_poSoundPlayer.Calling || CurCoor.x <= 1)
			{
				CurCoor.x = m_poVNMger.getCurGPSMapCoordinate().x;
				CurCoor.y = m_poVNMger.getCurGPSMapCoordinate().y;
				coor = m_poVNMger.getCurGPSMapCoordinate();
			}
			else
			{
				coor = CurCoor;
			}
		}
		return coor;
	}

	/**
	 * Package-private and always returns 0.
	 */
	int VNInterfaceGetGPSStatus()
	{
		int retval = 0;
		return retval;
	}

	public void VNInterfaceClearVNColor()
	{
		if ((m_poVNMger != null) && (m_poVNMger.m_poVNaviData != null))
			m_poVNMger.m_poVNaviData.VNaviDataColor();
	}

	/**
	 * Navigation is stopped before the route data is freed. The field is then set to null, so the
	 * route getters fall back to null or 0 until new data is loaded.
	 */
	public void VNInterfaceClearVNData()
	{
		if ((m_poVNMger != null) && (m_poVNMger.m_poVNaviData != null))
		{
			m_poVNMger.StopVNavi();
			m_poVNMger.m_poVNaviData.VNaviDataFree();
			m_poVNMger.m_poVNaviData = null;
		} 
	}

	public void VNInterfaceDeletCircumvention() 
	{
		if (m_poVNMger != null) 
		{
			m_poVNMger.deletPreCircumvention();
		}
	}

	public int VNInterfaceGetDistance()
	{
		// Distance and navigation time both read 0 when there is no route data.
		if ((m_poVNMger != null) && (m_poVNMger.m_poVNaviData != null))
		{
			return m_poVNMger.m_poVNaviData.m_nDistance;
		}
		else
		{
			return 0;
		}
	}

	public int VNInterfaceGetNaviTime()
	{
		if ((m_poVNMger != null) && (m_poVNMger.m_poVNaviData != null))
		{
			return m_poVNMger.m_poVNaviData.m_NaviTime;
		}
		else
		{
			return 0;
		}
	}

	public void VNInterfaceSetNaviConfig(int nOption)
	{
		if (m_poVNMger != null)
			m_poVNMger.SetNaviConfig(nOption);
	}

	public void VNInterfaceSetPathScheme(int nScheme)
	{
		if (m_poVNMger != null)
			m_poVNMger.SetPathScheme(nScheme);
	}

	/**
	 * Empty; the data code is ignored.
	 */
	public void VNInterfaceSetDataCode(int nDataCode)
	{
	}

	/**
	 * Reports false when there is no manager, as VNInterfaceSetResFile does.
	 */
	public boolean VNInterfaceSetCamDataPath(String pszPathCam)
	{
		boolean bRes = false;
		if (m_poVNMger != null)
			bRes = m_poVNMger.SetCamDataPath(pszPathCam);
		return bRes;
	}

	public boolean VNInterfaceSetResFile(Context pContext)
	{
		boolean bRes = false;
		if (m_poVNMger == null)
			return bRes;
		bRes = m_poVNMger.SetResFile(pContext);
		return bRes;
	}

	public void VNInterfaceSetSoundResDir(String pszSoundDir)
	{
		if (m_poVNMger != null)
			m_poVNMger.SetSoundResDir(pszSoundDir);
	}

	// TTS资源路径；先加载TTS库（tts2_u，没有则tts2）
	public void VNInterfaceSetTTSDataPath(String pszTTSDataPath)
	{
		SoundPlayerControler oCtrl = SoundPlayerControler.getInstance();
		if (!oCtrl.initTTS("tts2_u"))
			oCtrl.initTTS("tts2");
		oCtrl.setTTSDataPath(pszTTSDataPath);
	}

	// TTS生成语音文件的目录，也是播放的目录
	public void VNInterfaceSetTTSDestPath(String pszTTSDestPath)
	{
		SoundPlayerControler.getInstance().setTTSEngineDesDir(pszTTSDestPath);
		SoundPlayerControler.getInstance().setWaveDir(pszTTSDestPath);
	}

	/**
	 * Only positive modes are applied. Bits 0x20 and 0x40 of m_nStatus are cleared by subtraction,
	 * each only when set, so status 0x61 becomes 0x01 and status 0x01 stays 0x01. The failure, end
	 * and near-end counters are then zeroed and the position info is reset.
	 */
	public void VNInterfaceSetVNMode(byte iMode)
	{
		if ((m_poVNMger != null) && (iMode > 0))
		{
			m_poVNMger.m_nMode = iMode;
			if ((m_poVNMger.m_nStatus & CommonDefination.VN_STATUS_RENAVI) > 0)
				m_poVNMger.m_nStatus -= CommonDefination.VN_STATUS_RENAVI;
			if ((m_poVNMger.m_nStatus & CommonDefination.VN_STATUS_ROUTEOUT) > 0)
				m_poVNMger.m_nStatus -= CommonDefination.VN_STATUS_ROUTEOUT;
			m_poVNMger.m_nCountFailed = 0;
			m_poVNMger.m_nVNaviEndCount = 0;
			m_poVNMger.m_nVNaviNearEndCount = 0;
			m_poVNMger.m_poVNaviPosInfo.PositionInfoReset();
		}
	}

	/**
	 * Returns m_nMode, not m_nStatus, and 0 when there is no manager.
	 */
	public int VNInterfaceGetVNStatus()
	{
		if (m_poVNMger != null)
			return m_poVNMger.m_nMode;
		return 0;
	}

	/**
	 * Returns the manager's NaviInfo object itself, not a snapshot.
	 */
	public NaviInfo VNInterfaceGetNaviInfo()
	{
		if ((m_poVNMger != null) && (m_poVNMger.m_poNaviInfo != null))
			return m_poVNMger.m_poNaviInfo;
		return null;
	}

	/**
	 * Playback is stopped before the flag is cleared. VNInterfaceEnableSoundPlay only sets the
	 * flag back and does not resume anything.
	 */
	public void VNInterfaceDisableSoundPlay()
	{
		if ((m_poVNMger != null) && (m_poVNMger.m_poSoundPlayer != null))
		{
			m_poVNMger.m_poSoundPlayer.VNSoundPlayerStop();
			m_poVNMger.m_poSoundPlayer.m_bEnableSound = false;
		}
	}

	public void VNInterfaceEnableSoundPlay()
	{
		if ((m_poVNMger != null) && (m_poVNMger.m_poSoundPlayer != null))
		{
			m_poVNMger.m_poSoundPlayer.m_bEnableSound = true;
		}
	}

	public void VNInterfacePlaySound(int nID)
	{
		// Negative IDs are ignored, as is any call made without a manager or sound player.
		if ((m_poVNMger != null) && (m_poVNMger.m_poSoundPlayer != null)
				&& (nID >= 0))
		{
			m_poVNMger.PlaySoundWithID(nID);
		}
	}

	public void VNInterfaceSetSoundVolume(int nVolume)
	{
		if ((m_poVNMger != null) && (m_poVNMger.m_poSoundPlayer != null))
		{
			m_poVNMger.m_poSoundPlayer.VNSoundPlayerSetVolume(nVolume);
		}
	}

	public int VNInterfaceGetSoundVolume()
	{
		// A volume of 100 is reported when there is no manager or sound player.
		int nVolume = 100;
		if ((m_poVNMger != null) && (m_poVNMger.m_poSoundPlayer != null))
		{
			nVolume = m_poVNMger.m_poSoundPlayer.VNSoundPlayerGetVolume();
		}
		return nVolume;
	}

	public void VNInterfaceSetHighSpeed(int iHighSpeed)
	{
		if (m_poVNMger != null)
		{
			m_poVNMger.SetHighSpeed(iHighSpeed);
		}
	}

	public int VNInterfaceGetHighSpeed()
	{
		// The speed-threshold getters below all return 0 without a manager.
		if (m_poVNMger != null)
		{
			return m_poVNMger.GetHighSpeed();
		}
		return 0;
	}

	public void VNInterfaceSetFastSpeed(int iFastSpeed)
	{
		if (m_poVNMger != null)
		{
			m_poVNMger.SetFastSpeed(iFastSpeed);
		}
	}

	public int VNInterfaceGetFastSpeed()
	{
		if (m_poVNMger != null)
		{
			return m_poVNMger.GetFastSpeed();
		}
		return 0;
	}

	public void VNInterfaceSetNormalSpeed(int iNormalSpeed)
	{
		if (m_poVNMger != null)
		{
			m_poVNMger.SetNormalSpeed(iNormalSpeed);
		}
	}

	public int VNInterfaceGetNormalSpeed()
	{
		if (m_poVNMger != null)
		{
			return m_poVNMger.GetNormalSpeed();
		}
		return 0;
	}

	// 路径查询结果数据结构处理函数
	public NaviRouteInfo VNInterfaceGetNaviRouteInfo()
	{
		// Built only while route data exists; the result is handed back to the manager through
		// VNInterfaceFreeNaviRouteInfo.
		NaviRouteInfo pNaviRouteInfo = null;
		if ((m_poVNMger != null) && (m_poVNMger.m_poVNaviData != null))
		{
			pNaviRouteInfo = m_poVNMger.GetNaviRouteInfo();
		}
		return pNaviRouteInfo;
	}

	public void VNInterfaceFreeNaviRouteInfo(NaviRouteInfo pNaviRouteInfo)
	{
		// A null argument or a missing manager makes this call do nothing.
		if (pNaviRouteInfo != null)
		{
			if (m_poVNMger != null)
			{
				m_poVNMger.FreeNaviRouteInfo(pNaviRouteInfo);
			}
		}
	}

	public void VNInterfaceSetTakeRestDist(int nDis)
	{
		if (m_poVNMger != null)
		{
			// The argument is multiplied by 1000 before it reaches the manager, so 2 is stored as
			// 2000.
			m_poVNMger.SetTakeRestDist(nDis * 1000);
		}
	}

	// 清除累积的信息
	public void VNInterfaceClearData()
	{
		if (m_poVNMger != null)
			m_poVNMger.ClearData();
	}

	/**
	 * 设置事件
	 * 
	 * @param tiMsgList
	 *            事件列表
	 */
	public void VNInterfaceSetTIMsgList(List<TIService.TIMsg> tiMsgList)
	{
		// The list reference is passed on as it is, so later changes the caller makes to it are
		// seen by the manager.
		if (m_poVNMger != null)
			m_poVNMger.SetTIMsgList(tiMsgList);
	}

	public void VNInterfaceSetTrafAvable(boolean flag)
	{
		if (m_poVNMger != null) {
			m_poVNMger.SetTrafAvable(flag);
		}
	}

}
