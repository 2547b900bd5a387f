/*
 * Holds one route segment's display and voice data as public fields, with a field-by-field copy
 * and a release method that drops the larger references.
 */
package com.evleria.navi.data.dataprocessing;

/**
 * 路线数据类
 */
public class Route{

	public String m_paeName;//地图语音名称
	public int m_nVoiceRoadNameID;//语音路名Id
	
	public boolean m_bSame2RoadName = false;//与前后路有相同的路名
	public String m_paeRoadName = null;//路线路名
	public byte m_nLength = 0;//路线长度
	public int m_nIconID = 1;//对应icon的ID
	public int m_nStartPoint = -1;//起点位置		
	public int m_nEndPoint = -1;//结束位置
	public int m_NaviTime ;//线路行驶时间
	public int m_iDirVoice = -1;
	public int m_iDirVoice1 = -1;
	public byte m_iDirection= 0 ;//0 表示正向   1  表示逆向
	public short m_iLinkID= 0 ;
	public int m_iMapID= 0 ;
	public int connection_id= 0 ;
	public short m_iKind ;//道路种类
	public short m_iProperty;//限制属性
	public int[] m_pSoundList = new int[17];//语音IDs
	public int m_iImageNo;
	public String m_szArrowImageName;
	public int m_piOutLinkID = 0;
	public int[]  m_pCombineStraight = null;
	public int m_ilink_length = 0;

	/**
	 * Returns a new Route with every field assigned from this one. m_pSoundList and
	 * m_pCombineStraight are copied as references, so both objects share the same arrays and a
	 * write through either is seen by the other. Strings cannot be changed in place, so sharing
	 * them has no such effect.
	 */
	public Route getRouteCopy(){
		Route poTmp = new Route();
		
		poTmp.m_paeName = this.m_paeName;
		poTmp.m_nVoiceRoadNameID = this.m_nVoiceRoadNameID;
		poTmp.m_paeRoadName = this.m_paeRoadName;
		poTmp.m_bSame2RoadName = this.m_bSame2RoadName;
		poTmp.m_nStartPoint = this.m_nStartPoint;
		poTmp.m_nEndPoint = this.m_nEndPoint;
		poTmp.m_nIconID = this.m_nIconID;
		poTmp.m_pSoundList = this.m_pSoundList;
		poTmp.m_nLength = this.m_nLength;
		poTmp.m_iKind = this.m_iKind;
		poTmp.m_iProperty = this.m_iProperty;
		poTmp.m_iDirection = this.m_iDirection;
		poTmp.m_iLinkID = this.m_iLinkID;
		poTmp.m_iMapID = this.m_iMapID;
		poTmp.m_NaviTime = this.m_NaviTime;
		poTmp.m_iDirVoice = this.m_iDirVoice;
		poTmp.m_iDirVoice1 = this.m_iDirVoice1;
		poTmp.m_iImageNo = this.m_iImageNo;
		poTmp.m_szArrowImageName = this.m_szArrowImageName;
		poTmp.connection_id = this.connection_id;
		poTmp.m_piOutLinkID = this.m_piOutLinkID;
		poTmp.m_ilink_length = this.m_ilink_length;
		poTmp.m_pCombineStraight = this.m_pCombineStraight;

		return poTmp;
		
	}
	/**
	 * Clears only this object's references to the names and the sound list. A copy made by
	 * getRouteCopy keeps its own reference to the shared array, and all other fields are left as
	 * they are.
	 */
	public void RouteFree(){
		m_paeRoadName = null;
		m_paeName = null;
		m_pSoundList = null;
		
	}
}
