package com.evleria.navi.pub;

import com.evleria.maplet.MapCoordinate;

/**
 * 路书中的一步：道路名、终点、转向、距离与语音
 */
public class NaviRoute {
	/** 道路名称 */
	public String m_paeRouteName;
	/** 该步的终点 */
	public MapCoordinate m_corEndPoint;
	/** 转向图标编号（501 出发地，502 目的地） */
	public short m_nRouteDir;
	/** 该步距离（米） */
	public int m_nRouteDist;
	/** 语音编号列表 */
	public int[] m_nSoundPlayer;
	/** 该步在路线点列中的位置 */
	public int m_nRouteId;
	/** 路口编号 */
	public int m_nRouteId_portreeve;
	/** 子路段编号 */
	public int m_nLinkID;
}
