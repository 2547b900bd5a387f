/*
 * Gathers what is known at one coordinate: county, city and province names from three area-code
 * lookups, and the engine's point list at that spot copied into a java.util.ArrayList. getCity
 * picks between the city and province names using the area code left by the last lookup.
 */
package com.evleria.maplet;

import com.evleria.maplet.mapex.MapEngine;
import com.evleria.maplet.mapex.MapPointEx;

import java.util.ArrayList;

/**
 * 点搜索信息类.用于获取屏幕界面点的信息描述
 *
 */
public class MapPointInfo {
	private int m_LonLatx;

	private int m_LonLaty;

	private String m_Address;

	private String m_Telephone;
	
	private String m_District;
	
	private String m_City;
	
	private String m_Provience;

	private String m_Country;
	
	private MapCityData m_cityinfo;	

	public ArrayList<MapPointEx> m_PointList;
	
	
	public MapPointInfo(
			MapEngine hMap,int lon,int lat,
						int id
						)
	{
		m_LonLatx = lon;
		m_LonLaty = lat;
		
		// 1: 省份, 2: 城市, 3: 县(区)
		this.m_cityinfo = MapletEngine.getAreaCode(lon, lat, 3);		
		this.m_District = this.m_cityinfo==null?null:this.m_cityinfo.m_pName;
				
		// m_cityinfo is overwritten by each lookup, so after the constructor it holds the level-1
		// result that getCity checks.
		this.m_cityinfo = MapletEngine.getAreaCode(lon, lat, 2);
		this.m_City = this.m_cityinfo==null?null:m_cityinfo.m_pName;
		
		this.m_cityinfo = MapletEngine.getAreaCode(lon, lat, 1);
		this.m_Provience = this.m_cityinfo==null?null:m_cityinfo.m_pName;
		
		// Each element is cast to MapPointEx, so any other type in the engine's list throws
		// ClassCastException here.
		com.evleria.maplet.tools.ArrayList arr = hMap.MapGetMapPointList(lon,lat);
		m_PointList = new ArrayList<MapPointEx>();
		for(int i=0;i<arr.size();i++)
		{
			m_PointList.add((MapPointEx)arr.get(i));
		}
	}
	/**
	 * 获取点信息的经度坐标
	 * @return 返回点的经度信息
	 */
	public int getLonLatx()
	{
		return m_LonLatx;
	}
	/**
	 * 获取点信息的纬度坐标
	 * @return 返回点的纬度信息
	 */
	public int getLonLaty()
	{
		return m_LonLaty;
	}
	/**
	 * 获取点的地址信息
	 * @return 点的地址信息字符串
	 */
	public String getAddress()
	{
		return m_Address;
	}
	/**
	 * 获取点的电话信息
	 * @return 点的电话信息字符串
	 */
	public String getTelephone()
	{
		return m_Telephone;
	}
	/**
	 * 获取点的间信息的县(区)信息
	 * @return 返回县（区）的信息字符串
	 */
	public String getDistrict()
	{
		return this.m_District;
	}
	/**
	 * 获取点的间信息的城市(地市)信息
	 * @return 返回城市(地市)的信息字符串
	 */
    public String getCity()
    {
    	String pResCity;
    	if(this.m_cityinfo==null)
    	{
    		pResCity = null;
    	}
    	else
    	{
    		// Integer division keeps the leading digits of the stored area code, e.g. 310000 gives
    		// 31; for 11, 12, 31 and 50 the province name is returned in place of the city name,
    		// and a failed level-1 lookup gives null.
    		int iProvienceCode = this.m_cityinfo.m_iAreaCode/10000;
    		pResCity = (50==iProvienceCode
    				||12==iProvienceCode
    				||31==iProvienceCode
    				||11==iProvienceCode
    						)?this.m_Provience:this.m_City;
    	}
    	return pResCity;
    }
    /**
     * 获取点所处的省份信息
     * @return 点所处的省份信息字符串
     */
    public String getProvience()
    {
    	return this.m_Provience;
    }
    /**
     * 获取点的所在国家信息
     * @return 点所在国家信息的字符串
     */
    public String getCountry()
    {
    	return "中国";
    }
    /**
     * 获取点的命名列表
     * @return 点的命名列表
     */
    public  ArrayList<MapPointEx> getPointList()
    {
    	return this.m_PointList;
    }

	@Override
	public String toString()
	{
		String info =  "LonLat: "+
		m_LonLatx+"  "+m_LonLaty+
		"  "+
		this.m_Country+
			"  "+
		this.m_Provience+
			"  "+
		this.m_City+
			"  "+
		this.m_District;
		// Each point name is appended after two spaces; a null list adds nothing.
		if (this.m_PointList!=null)
		{
			for(int i=0;i<m_PointList.size();i++)
			{
				info  += "  "+this.m_PointList.get(i).m_pName+" ";
			}
		}
		return info ;
	}
}
