/*
 * Public fields only, filled in by callers; m_pNaviRoute stays null until set.
 */
package com.evleria.navi.pub;

/**
 * 路书：全部步骤与总距离
 */
public class NaviRouteInfo {
	public int m_nRouteNum;
	public NaviRoute[] m_pNaviRoute;
	/** 总距离（米） */
	public int m_nTotalDist;
}
