/*
 * Mutable, all-public holder of guidance text, distance left, road name, image ids, angle, camera
 * values and arrow position.
 */
package com.evleria.navi.pub;

public class NaviInfo {

	public int m_pointID;

	public short m_bindHigh;
	public short m_iAngle;

	public boolean m_bIntersect;
	public short m_nID;

	public String m_paestrInfo1;
	public String m_paestrInfo2;
	public String m_paestrDisLeft;
	public String m_paestrCurRName;
	public int m_nBGImgID;
	public String m_pszArrowImgID;
	public byte m_iRouteKind;

	public int m_nSpeedCamera;
	public int m_nDisToCamera;

	public String m_NaviTime;

	// 路口箭头：箭头所在的路线点与连接点
	public int m_iArrowCoorLonlat;
	public int m_iArrowConnection_id;

	public NaviInfo() {
		ResetVNInfo();
	}

	/**
	 * Clears most fields, but m_pointID, m_bindHigh, m_NaviTime and both arrow fields keep
	 * whatever was last assigned to them.
	 */
	public void ResetVNInfo() {

		m_bIntersect = false;
		m_nID = 0;
		m_paestrInfo1 = null;
		m_paestrInfo2 = null;
		m_paestrDisLeft = null;
		m_paestrCurRName = null;
		m_nBGImgID = 0;
		m_pszArrowImgID = null;
		m_iRouteKind = 0;
		m_iAngle = 0;
		m_nSpeedCamera = 0;
		m_nDisToCamera = 0;
	}
}
