package com.evleria.maplet;

/**
 * 地图要素基类
 */
public class MapObj {
	/** 名称 */
	public String m_pName;
	/** 配置ID号（要素种类） */
	public int m_iConfType;
}
