/*
 * Extends MapPoint with a screen position and a bounding envelope, filled by one of three
 * constructors: from explicit values, from a point record read off a ByteBuffer, or from an
 * existing MapPoint. MapEngine sets m_ScreenX and m_ScreenY itself after projecting the point.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapPoint;
import com.evleria.maplet.tools.ByteBuffer;

/**
 * point对象
 */
public class MapPointEx extends MapPoint implements MapObjEx
{
	//屏幕坐标
	public short m_ScreenX;
	public short m_ScreenY;
	//范围
	public MapEnvelope m_Envelope;
	
	/**
	 * 获得包围盒
	 * @return  m_Envelope			形状的外包盒
	 */
	public MapEnvelope getEnvelope()
	{
		return m_Envelope;
	}
	
	public MapPointEx()
	{
		
	}
	/**
	 * 创建点对象的类
	 * @param lon			经度坐标
	 * @param lat			纬度坐标
	 * @param name			名称
	 * @param conftype		配置ID号
	 * @param id			数据ID号
	 */
	public MapPointEx(int lon,int lat,String name,int conftype,int id)
	{
		m_ID = id;
		m_Envelope = new MapEnvelope();
		m_iConfType = conftype;
		m_pLonLatx = lon;
		m_pLonLaty = lat;
		m_pName = name;
		m_Envelope.ext2inc(m_pLonLatx, m_pLonLaty);
	}
	
	/**
	 * Reads the fields in a fixed order: short ID, short config type, int lon, int lat, one length
	 * byte, then the name. Each read advances the buffer, so MapEngine parses consecutive records
	 * by calling this constructor repeatedly.
	 */
	public MapPointEx(ByteBuffer myBuffer)
	{
		m_ID = myBuffer.getShort();;
		m_iConfType = myBuffer.getShort();
		m_pLonLatx  = myBuffer.getInt();
		m_pLonLaty  = myBuffer.getInt();
		int namelength = myBuffer.get();
		// A length of zero or below leaves m_pName unassigned, and no name bytes are consumed.
		if(namelength > 0)
		{
			m_pName = myBuffer.getUNIString(namelength);
		}
		// The envelope collapses to the single point, with start and end both equal to the
		// coordinates.
		m_Envelope = new MapEnvelope();
		m_Envelope.m_iStartLon = m_pLonLatx;
		m_Envelope.m_iStartLat = m_pLonLaty;
		m_Envelope.m_iEndLon = m_pLonLatx;
		m_Envelope.m_iEndLat = m_pLonLaty;				
	}
	
	/**
	 * 创建点对象的类
	 * @param poi			点对象的引用
	 */
	public MapPointEx(MapPoint poi)
	{
		m_ID = poi.m_ID;
		m_pLonLatx = poi.m_pLonLatx;
		m_pLonLaty = poi.m_pLonLaty;
		m_iConfType = poi.m_iConfType;
		m_pName = poi.m_pName;
		m_Envelope = new MapEnvelope();
		m_Envelope.m_iStartLon = m_pLonLatx;
		m_Envelope.m_iStartLat = m_pLonLaty;
		m_Envelope.m_iEndLon = m_pLonLatx;
		m_Envelope.m_iEndLat = m_pLonLaty;
	}
}
