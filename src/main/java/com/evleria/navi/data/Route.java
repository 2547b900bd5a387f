/*
 * Holds one leg of a planned route as public fields: names, icon, direction and voice ids, the
 * range of point indices the leg covers in the shared coordinate array, and its travel time. The
 * constructor marks the point range and both direction voice ids unset with -1, and RouteFree
 * drops the name strings and sound list.
 */
package com.evleria.navi.data;

//
// 导航路线
//
public class Route
{
	public int   		m_iImageNo;			// 拐弯图标的序号
	public short		m_iKind;			// 拐弯图标的种类
	public short	    m_iProperty;		// 路段属性
	public String       m_szArrowImageName; // 路线转向图标名称
	public boolean      m_bSame2RoadName;   // 路名和名称是否相同
	public String   	m_paeName; 			// 路名
	public String   	m_paeRoadName; 		// 道路名称

	public int 		m_nVoiceRoadNameID;	// 语音取模ID	
	public byte		m_nLength; 			// AE路段长度			
	public int		m_nIconID; 			// 图标编号	
	public int		m_nStartPoint; 		// 节点起始坐标点点序号
	public int		m_nEndPoint; 		// 节点结束坐标点点序号

	public int		m_iDirVoice;		// 方向指令的语音取模ID
	public int		m_iDirVoice1;		// 方向指令的语音取模ID
	public byte		m_iDirection;		// 偏向方向
	public short	m_iLinkID;			// 连接线别名
	public int		m_iMapID;
	public int		connection_id;
	public int              m_NaviTime;		//时间信息
	public int[] m_pSoundList=new int[17];
	public Route() 
	{
		m_nLength = 0;
		m_nIconID = 1;
		m_nStartPoint = -1;
		m_nEndPoint = -1;
		m_iDirVoice = -1;
		m_iDirVoice1 = -1;
		m_iDirection = 0;
		m_iLinkID = 0;
		m_iMapID = 0;
		connection_id = 0;
	}
	public void RouteFree()
	{
		m_paeRoadName = null;
		m_paeName = null;
		m_pSoundList = null;
	}
	
}
