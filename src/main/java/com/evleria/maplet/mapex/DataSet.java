/*
 * Six public lists of the project's own tools ArrayList, each built with the argument 16 and
 * filled by the caller.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.tools.ArrayList;

/**
 * 一次取图得到的要素集合：点、线、面以及用户的点、线、面
 */
public class DataSet {
	public ArrayList m_pPointList = new ArrayList(16);
	public ArrayList m_pPlineList = new ArrayList(16);
	public ArrayList m_pRegionList = new ArrayList(16);
	public ArrayList m_pUsrPointList = new ArrayList(16);
	public ArrayList m_pUsrPlineList = new ArrayList(16);
	public ArrayList m_pUsrRegionList = new ArrayList(16);
}
