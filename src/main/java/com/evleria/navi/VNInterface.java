/*
 * Wraps one VNaviDataManager behind a process-wide singleton and exposes navigation, simulation,
 * route-point, voice and position calls. Most methods forward to the manager, its route data,
 * request and position info, or its sound player, and return a fixed default (null, 0, false,
 * true, 1 or 100) when the manager is absent. GetInstance creates the instance lazily, and
 * VNInterfaceFree releases the manager and clears the static reference so the next GetInstance
 * builds a fresh one. A route is loaded with VNInterfaceLoadNaviData, read through the getters,
 * and dropped with VNInterfaceClearVNData. The two position getters share the CurCoor cache.
 */
package com.evleria.navi;

import android.content.Context;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.data.VNaviDataManager;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.NaviRouteInfo;

public class VNInterface {
	/**
	 * Registered instance, set by the first constructor call or by GetInstance and cleared by
	 * VNInterfaceFree.
	 */
	private static VNInterface m_pSelf = null;
	
	private  String VNaviVersion ="2.3.3.22.27.2"; 
	
	/**
	 * Manager owned by this instance; it stays null when the object is built while another
	 * instance is registered, and becomes null after VNInterfaceFree.
	 */
	private VNaviDataManager m_poVNMger = null;
	/**
	 * Only stored and returned; nothing in this class calls it.
	 */
	private MapFormBase m_poMFBase = null;

	/**
	 * Only creates a manager and registers itself when no instance is registered yet, so later
	 * constructions get a null manager and the guarded methods return their defaults.
	 */
	public VNInterface() {
		if (m_pSelf == null) {
			m_poVNMger = new VNaviDataManager();
			m_pSelf = this;
		}
	}
	public String getVNaviVersion(){
		
		return VNaviVersion;
	}

	//Selectsimspeed
	public void Selectsimspeed(int speed){
		// Requires a live manager: like the other simulation calls below, there is no null check,
		// so calling it after VNInterfaceFree throws NullPointerException.
		m_poVNMger.Selectsimspeed(speed);
		return;
	}
	
	
	//---暂停------
	public void SimPause(){
		m_poVNMger.SelectsimPause();
		return;
	}
	//---开始
	public void SimStart(){
		m_poVNMger.SelectsimStart();
		return;
	}
	
	//---上一次\下一次 播放声音
	public void SimPreSoundPoint(){
		m_poVNMger.SelectsimPreSound();
		return;
	}
	public void SimNextSoundPoint(){
		m_poVNMger.SelectsimNextSound();
		return;
	}
	
	//--simspeedlever
	public int simSpeedLever(){
		return m_poVNMger.simspeedlever();
	}
	
	public boolean simRunState(){
		return m_poVNMger.simRunState();
	}

	
	
	
	 public boolean VNInterfaceCrossImage(){
		 return m_poVNMger.crossImage();
	 }

	public MapFormBase getCallBack() {
		return m_poMFBase;
	}

	public void SetCallBack(MapFormBase oCB) {
		m_poMFBase = oCB;
	}

	/**
	 * Frees the manager's resources before dropping the reference, then clears the singleton so
	 * GetInstance will create a new instance with a new manager.
	 */
	public void VNInterfaceFree() {
		if (m_poVNMger != null)
			m_poVNMger.VNaviDataManagerFree();

		m_poVNMger = null;

		m_pSelf = null;
	}

	public static VNInterface GetInstance() {
		if (m_pSelf == null) {
			m_pSelf = new VNInterface();
		}
		return m_pSelf;
	}
	
	/**
	 * Last current coordinate copied by the position getters while no call is active; an x at or
	 * below 1 is treated as not yet recorded.
	 */
	MapCoordinate CurCoor=new MapCoordinate();

	/**
	 * 加载导航数据
	 * 
	 * @param coorStart
	 *            起点
	 * @param coorEnd
	 *            终点
	 */
	public void VNInterfaceLoadNaviData(int iStatus, MapCoordinate coorStart,
			MapCoordinate coorEnd) {
		if (m_poVNMger != null) {
			// Stops the running navigation before the null check, so passing a null start or end
			// still stops navigation but loads nothing.
			m_poVNMger.StopVNavi();
			if (coorStart == null || coorEnd == null) {
				return;
			}
			// The cast keeps only the low byte, so for example 200 becomes -56.
			m_poVNMger.m_nMode = (byte) iStatus;
			// Only status 32 (0x20) is also written to m_nStatus; that is one of the bits
			// VNInterfaceSetVNMode clears.
			if (32 == iStatus) {
				m_poVNMger.m_nStatus = iStatus;
			}
			m_poVNMger.LoadNaviData(coorStart, coorEnd);
		}
	}

	/**
	 * @param PathPoin
	 *            要添加的路径点坐标
	 * @param PathPointID
	 *            添加的路径点位置
	 * @return 增加路径点到发送节点
	 */
	public void VNInterfaceLoadPathData(MapCoordinate PathPoin, int PathPointID) {
		// No null guard on the manager, unlike the loaders around it.
		m_poVNMger.LoadPathData(PathPoin,PathPointID);
	}

	/**
	 * @param PathPointID
	 *            删除第指定路径点数据
	 * @return 无
	 */
	public void VNInterfaceDeletePathData(int PathPointID ){
		m_poVNMger.deletePathData(PathPointID );
	}

	/**
	 * 删除所有的路径点数据
	 * @return 无
	 */
	public void VNInterfaceDeleteAllPathData(){
	
		m_poVNMger.deleteAllPathData();
	}
	
	
	public int []VNInterfacePathPointstuta(){
		return m_poVNMger == null ? null :m_poVNMger.deletePathPointstuta();
	}

	/**
	 * 加载导航语音
	 * 
	 */
	public void VNInterfaceLoadVoiceData() {
		if (m_poVNMger != null)
			m_poVNMger.LoadVoiceData();
	}

	public void VNInterfaceSuspend() {
		if (m_poVNMger != null) {
			m_poVNMger.Suspend();
		}
	}

	public void VNInterfaceResume() {
		if (m_poVNMger != null)
			m_poVNMger.Resume();
	}

	public void VNInterfaceStopVN() {
		if (m_poVNMger != null) {
			m_poVNMger.StopVNavi();
		}
	}

	/**
	 * @return 导航线路的点坐标数组
	 */
	public MapCoordinate[] VNInterfaceGetNaviLine() {
		if (m_poVNMger != null && m_poVNMger.m_poVNaviData != null) {
			// Returns the array held by the route data itself, not a copy, so writes by the caller
			// change the route data.
			return m_poVNMger.m_poVNaviData.m_pCoordinates;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns null when no manager exists; otherwise the arrow points come straight from addArrow
	 * with both lengths passed through.
	 */
	public MapCoordinate[] VNInterfaceGetNaviArraw(int length,int length_portreeve) {
		return m_poVNMger == null?null:m_poVNMger.addArrow(length,length_portreeve);	
	}
	public int[] VNInterfaceGetNaviArrawHort() {
		return  m_poVNMger == null?null:m_poVNMger.gethort();
	}
	
	/**
	 * @return 导航线路的点坐标高程数组
	 */
	public short[] VNInterfaceGetNaviHigh() {
		if (m_poVNMger != null && m_poVNMger.m_poVNaviData != null) {
			return m_poVNMger.m_poVNaviData.m_CoorHigh;
		} else {
			return null;
		}
	}

	/**
	 * @return 导航线路的点颜色数组
	 */
	public byte[] VNInterfaceGetPointColor() {
		if (m_poVNMger != null && m_poVNMger.m_poVNaviData != null) {
			return m_poVNMger.m_poVNaviData.m_PColor;
		} else {
			return null;
		}
	}

	/**
	 * @return 获取当前数据的数量点个数
	 */
	public int VNInterfaceGetPointNum() {
		if (m_poVNMger != null && m_poVNMger.m_poVNaviData != null) {
			return m_poVNMger.m_poVNaviData.m_nPointsNum;
		} else {
			return 0;
		}
	}

	/**
	 * @return 获取当前路段的限制速度
	 */
	public int VNInterfaceGetCurRouteLimitSpeed() {
		if (m_poVNMger != null) {
			return m_poVNMger.GetCurRouteLimitSpeed();
		} else {
			return 0;
		}
	}

	/**
	 * @param mapCoor
	 *            当前坐标
	 * @return 是否设置成功
	 */
	public boolean VNInterfaceSetLocation(MapCoordinate mapCoor) {
		if (m_poVNMger == null) {
			return false;
		} else {
			m_poVNMger.SetCurrentPos(mapCoor);
			return true;
		}
	}

	/**
	 * @param nSpeed
	 *            当前车速
	 * @return 无
	 */
	public void VNInterfaceSetSpeed(int nSpeed) {
		if (m_poVNMger != null)
			m_poVNMger.SetSpeed(nSpeed);
	}

	/**
	 * @return 当前车速
	 */
	public int VNInterfaceGetSpeed() {
		if (m_poVNMger != null) {
			return m_poVNMger.GetSpeed();
		} else {
			return 0;
		}
	}

	/**
	 * @param bActive
	 *            是否开启TTS摄像头提示
	 * @return 无
	 */
	public void VNInterfaceSetCameraActive(boolean bActive) {
		if (m_poVNMger != null)
			m_poVNMger.SetCameraActive(bActive);
	}

	/**
	 * @return 是否开启TTS摄像头提示
	 */
	public boolean VNInterfaceGetCameraActive() {
		if (m_poVNMger != null) {
			return m_poVNMger.GetCameraActive();
		} else {
			// With no manager, camera prompts are reported as enabled.
			return true;
		}
	}

	/**
	 * @param bActive
	 *            是否开启直行提示
	 * @return 无
	 */
	public void VNInterfaceSetStraightActive(boolean bActive) {
		// Assumes the sound player exists; there is no check for it here.
		if (m_poVNMger != null)
			m_poVNMger.m_poSoundPlayer.VNSoundPlayerSetEnableStraight(bActive);
	}

	/**
	 * @return 是否开启直行提示
	 */
	public boolean VNInterfaceGetStraightActive() {
		if (m_poVNMger != null) {
			return m_poVNMger.m_poSoundPlayer.VNSoundPlayerGetEnableStraight();
		} else {
			return true;
		}
	}

	/**
	 * @param nStep
	 *            模拟步点
	 */
	public void VNInterfaceSetSimStep(int nStep) {
		if (m_poVNMger != null)
			m_poVNMger.SimSetStep(nStep);
	}

	/**
	 * @return 模拟步点
	 */
	public int VNInterfaceGetSimStep() {
		if (m_poVNMger != null) {
			return m_poVNMger.SimGetStep();
		} else {
			// With no manager, the step is reported as 1.
			return 1;
		}
	}

	/**
	 * @return 获取开始位置
	 */
	public MapCoordinate VNInterfaceGetStartPos() {
		if (m_poVNMger != null && m_poVNMger.m_poVNaviReqInfo != null) {
			return m_poVNMger.m_poVNaviReqInfo.m_Coordinate1;
		} else {
			return null;
		}
	}

	/**
	 * @return 获取结束位置
	 */
	public MapCoordinate VNInterfaceGetEndPos() {
		if (m_poVNMger != null && m_poVNMger.m_poVNaviReqInfo != null) {
			return m_poVNMger.m_poVNaviReqInfo.m_Coordinate2;
		} else {
			return null;
		}
	}

	/**
	 * @return 获取匹配点
	 */
	public MapCoordinate VNInterfaceGetBindPos() {
		if (m_poVNMger != null && m_poVNMger.m_poVNaviPosInfo != null) {
			// 通话中且已记录过坐标时，返回上次记录的坐标
			if(!m_poVNMger.m_poSoundPlayer.Calling||CurCoor.x<=1){
				if (m_poVNMger.m_poVNaviPosInfo.PositionInfoIsBinded()) {
					
					// The cache takes the current coordinate, not the bind coordinate, even though
					// the bind coordinate is what is returned.
					CurCoor.x = m_poVNMger.m_poVNaviPosInfo.m_currCoordinate.x;
					CurCoor.y = m_poVNMger.m_poVNaviPosInfo.m_currCoordinate.y;
					return m_poVNMger.m_poVNaviPosInfo.m_bindCoordinate;
				} else {
					return null;
				}
			}else{
				// During a call this returns the cached current coordinate instead of a bind
				// point. For example, with CurCoor.x at 5 it returns the cached position, and the
				// same CurCoor object is returned on every such call.
				return CurCoor;
			}
		} else {
			return null;
		}
	}

	/**
	 * @return 获取当前坐标
	 */
	public MapCoordinate VNInterfaceGetCurrPos() {
		if (m_poVNMger != null && m_poVNMger.m_poVNaviPosInfo != null) {
			// 通话中且已记录过坐标时，返回上次记录的坐标
			if(!m_poVNMger.m_poSoundPlayer.Calling||CurCoor.x<=1){
				// Copies into the shared cache so that a later call-time request returns this
				// position.
				CurCoor.x = m_poVNMger.m_poVNaviPosInfo.m_currCoordinate.x;
				CurCoor.y = m_poVNMger.m_poVNaviPosInfo.m_currCoordinate.y;
					return 	m_poVNMger.m_poVNaviPosInfo.m_currCoordinate;
			} else {
				return CurCoor;
			}
		} else {
			return null;
		}
	}

	/**
	 * @return 获取GPS状态
	 */
	int VNInterfaceGetGPSStatus() {
		// Always returns 0.
		return 0;
	}

	/**
	 * @return 清除导航数据
	 */
	public void VNInterfaceClearVNData() {
		if (m_poVNMger != null && m_poVNMger.m_poVNaviData != null) {
			// Stops navigation before freeing the route data, then drops it, so every route getter
			// returns its default until a new route is loaded.
			m_poVNMger.StopVNavi();
			m_poVNMger.m_poVNaviData.VNaviDataFree();
			m_poVNMger.m_poVNaviData = null;
		}
	}

	/**
	 * @return 返回剩余距离
	 */
	public int VNInterfaceGetDistance() {
		if (m_poVNMger != null && m_poVNMger.m_poVNaviData != null) {
			return m_poVNMger.m_poVNaviData.m_nDistance;
		} else {
			return 0;
		}
	}

	/**
	 * @return 计算当前路径的时间
	 */
	public int VNInterfaceGetNaviTime() {
		if (m_poVNMger != null && m_poVNMger.m_poVNaviData != null) {
			return m_poVNMger.m_poVNaviData.m_NaviTime;
		} else {
			return 0;
		}
	}

	/**
	 * @return 设置导航开关
	 */
	public void VNInterfaceSetNaviConfig(int nOption) {
		if (m_poVNMger != null) {
			m_poVNMger.SetNaviConfig(nOption);
		}
	}

	/**
	 * @return 设置路径计算方案
	 */
	public void VNInterfaceSetPathScheme(int nScheme) {
		if (m_poVNMger != null) {
			m_poVNMger.SetPathScheme(nScheme);
		}
	}

	/**
	 * @return 设置数据编码
	 */
	public void VNInterfaceSetDataCode(int nDataCode) {
	}

	/**
	 * @param[in]
	 *            pszPathCam 摄像头数据路径
	 * @return 是否设置成功
	 */
	public boolean VNInterfaceSetCamDataPath(String pszPathCam) {
		return m_poVNMger == null ? false : m_poVNMger.SetCamDataPath(pszPathCam);

	}

	/**
	 * @param[in]
	 *            pContext 上下文
	 * @return 是否设置成功
	 */
	public boolean VNInterfaceSetResFile(Context pContext) {
		return m_poVNMger == null ? false : m_poVNMger.SetResFile(pContext);
	}

	/**
	 * @param[in]
	 *            pszSoundDir 本地声音路径
	 */
	public void VNInterfaceSetSoundResDir(String pszSoundDir) {
		if (m_poVNMger != null) {
			m_poVNMger.SetSoundResDir(pszSoundDir);
		}

	}

	/**
	 * @param[in]
	 *            iMode 设置导航模式
	 * @return 无
	 */
	public void VNInterfaceSetVNMode(byte iMode) {
		// Only positive modes are accepted; because iMode is a byte, that is 1 through 127.
		if (m_poVNMger == null || !(iMode > 0)) {
			return;
		}
		m_poVNMger.m_nMode = iMode;
		// Bits 0x20 and 0x40 are removed by subtraction only when set. For example, status 0x61
		// (97) becomes 0x01.
		if ((m_poVNMger.m_nStatus & 0x20) > 0) {
			m_poVNMger.m_nStatus -= 0x20;
		}
		if ((m_poVNMger.m_nStatus & 0x40) > 0) {
			m_poVNMger.m_nStatus -= 0x40;
		}
		// Resets the failure and end counters and the position info so the new mode starts from a
		// clean state; m_poVNaviPosInfo is not null-checked.
		m_poVNMger.m_nCountFailed = 0;
		m_poVNMger.m_nVNaviEndCount = 0;
		m_poVNMger.m_nVNaviNearEndCount = 0;
		m_poVNMger.m_poVNaviPosInfo.PositionInfoReset();
	}

	/**
	 * @return 导航状态
	 */
	public int VNInterfaceGetVNStatus() {
		// Returns the mode (m_nMode), not m_nStatus.
		return m_poVNMger != null ? m_poVNMger.m_nMode : 0;
	}

	/**
	 * @return 获取导航提示信息
	 */
	public NaviInfo VNInterfaceGetNaviInfo() {
		if (m_poVNMger != null && m_poVNMger.m_poNaviInfo != null) {
			return m_poVNMger.m_poNaviInfo;
		} else {
			return null;
		}
	}

	/**
	 * @return 重新加载TTS数据
	 */
	public boolean VNInterfaceSetTTSDataPath(String pszTTSDir) {
		// A null directory returns false without reaching the manager.
		return m_poVNMger !=  null && pszTTSDir != null ?  m_poVNMger
				.ReloadTTSData(pszTTSDir) : false;
	}

	/**
	 * @return 设置TTS destination路径
	 */
	public void VNInterfaceSetTTSDestPath(String pszDestDir) {
		if (m_poVNMger != null && pszDestDir != null) {
			m_poVNMger.SetTTSDestDir(pszDestDir);
		}
	}

	/**
	 * @return 禁用播放声音
	 */
	public void VNInterfaceDisableSoundPlay() {
		if (m_poVNMger != null && m_poVNMger.m_poSoundPlayer != null) {
			// Stops any sound already playing before turning the flag off; re-enabling only sets
			// the flag and does not restart playback.
			m_poVNMger.m_poSoundPlayer.VNSoundPlayerStop();
			m_poVNMger.m_poSoundPlayer.m_bEnableSound = false;
		}
	}

	/**
	 * @return 恢复播放声音
	 */
	public void VNInterfaceEnableSoundPlay() {
		if (m_poVNMger != null && m_poVNMger.m_poSoundPlayer != null) {
			m_poVNMger.m_poSoundPlayer.m_bEnableSound = true;
		}
	}

	/**
	 * @return 释放TTS数据
	 */
	void VNInterfaceFreeTTSData() {
		if (m_poVNMger != null) {
			m_poVNMger.FreeTTSData();
		}
	}

	/**
	 * @return 重新加载TTS数据
	 */
	boolean VNInterfaceReloadTTSData(String pszTTSDir) {
		return m_poVNMger == null ? false : m_poVNMger
				.ReloadTTSData(pszTTSDir);
	}

	/**
	 * @return 播放指定TTS数据
	 */
	public void VNInterfacePlaySound(int nID) {
		// Negative IDs are ignored.
		if (m_poVNMger != null && m_poVNMger.m_poSoundPlayer != null && nID >= 0) {
			m_poVNMger.PlaySoundWithID(nID);
		}
	}

	/**
	 * @return 设置TTS音量
	 */
	public void VNInterfaceSetSoundVolume(int nVolume) {
		if (m_poVNMger != null && m_poVNMger.m_poSoundPlayer != null) {
			m_poVNMger.m_poSoundPlayer.VNSoundPlayerSetVolume(nVolume);
		}
	}

	/**
	 * @return 获取TTS音量
	 */
	public int VNInterfaceGetSoundVolume() {
		if (m_poVNMger != null && m_poVNMger.m_poSoundPlayer != null) {
			return m_poVNMger.m_poSoundPlayer.VNSoundPlayerGetVolume();
		} else {
			// With no manager or no player, the volume is reported as 100.
			return 100;
		}
	}

	/**
	 * @return 设置高速
	 */
	public void VNInterfaceSetHighSpeed(int iHighSpeed) {
		if (m_poVNMger != null) {
			m_poVNMger.SetHighSpeed(iHighSpeed);
		}
	}

	/**
	 * @return 获取高速
	 */
	public int VNInterfaceGetHighSpeed() {
		return m_poVNMger != null ? m_poVNMger.GetHighSpeed() : 0;
	}

	/**
	 * @return 设置快速
	 */
	public void VNInterfaceSetFastSpeed(int iFastSpeed) {
		if (m_poVNMger != null) {
			m_poVNMger.SetFastSpeed(iFastSpeed);
		}
	}

	/**
	 * @return 获取快速
	 */
	public int VNInterfaceGetFastSpeed() {
		return m_poVNMger != null ? m_poVNMger.GetFastSpeed() : 0;
	}

	/**
	 * @return 设置普通
	 */
	public void VNInterfaceSetNormalSpeed(int iNormalSpeed) {
		if (m_poVNMger != null) {
			m_poVNMger.SetNormalSpeed(iNormalSpeed);
		}
	}

	/**
	 * @return 获取普通
	 */
	public int VNInterfaceGetNormalSpeed() {
		return m_poVNMger != null ? m_poVNMger.GetNormalSpeed() : 0;
	}

	/**
	 * @return 获取后续路径信息
	 */
	public NaviRouteInfo VNInterfaceGetNaviRouteInfo() {
		// Null when no route data is loaded; pass a non-null result to
		// VNInterfaceFreeNaviRouteInfo when done.
		return m_poVNMger != null && m_poVNMger.m_poVNaviData != null ? m_poVNMger
				.GetNaviRouteInfo()
				: null;
	}

	/**
	 * @return 释放后续路径信息
	 */
	public void VNInterfaceFreeNaviRouteInfo(NaviRouteInfo pNaviRouteInfo) {
		if (pNaviRouteInfo != null && m_poVNMger != null) {
			m_poVNMger.FreeNaviRouteInfo(pNaviRouteInfo);
		}
	}

	/**
	 * @return 设置停车休息提醒的距离
	 */
	public void VNInterfaceSetTakeRestDist(int nDis) {
		if (m_poVNMger != null) {
			// Multiplies the argument by 1000, so 2 is passed as 2000. Values above 2147483
			// overflow int.
			m_poVNMger.SetTakeRestDist(nDis * 1000);
		}
	}

	public void VNInterfaceClearData() {
		if (m_poVNMger != null) {
			// Unlike VNInterfaceClearVNData, this does not stop navigation or null the route data
			// here; it only delegates to ClearData.
			m_poVNMger.ClearData();
		}
	}

}
