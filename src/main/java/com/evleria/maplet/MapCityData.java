/*
 * A plain holder of public fields, which stay zero or null until set.
 */
package com.evleria.maplet;

/**
 * 行政区信息：类型、区号（6位）和名称
 */
public class MapCityData {
	public int m_iCityType;
	public int m_iAreaCode;
	public String m_pName;
}
