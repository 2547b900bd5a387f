/*
 * Holds one region's data: its id, short form, name, codes, map coordinates, city level, and the
 * taxi, bus and traffic flags.
 */
package com.evleria.navi;

/*
 * 行政区域节点
 */
public class RegionNode
{
	public int[] mapcoord;
	byte zoneid;//--区域id
	String shortDec;//--简称如“京”、“沪”		
	public int AC;
	public String name;
	
	short citylevel; //-- 城市等级
	byte taxi;//-- 是否开通出租车
	byte bus;    //--  是否开通公交
	byte traffic;//--  是否开通路况
	int SID;
	public RegionNode(byte zid,String sd, String n, int sid,int ac,int[] ll,short cl,byte t,byte b,byte tf)
	{
		zoneid=zid;
		shortDec=sd;
		name=n;
		SID=sid;
		AC=ac;  //code
		mapcoord=ll;
		citylevel=cl;
		taxi=t;
		bus=b;
		traffic=tf;
	}
	/**
	 * Sets only name and AC; the other fields keep their defaults of null or 0.
	 */
	public RegionNode(String n,int ac)
	{
		name = n;
		AC = ac;
	}
}
