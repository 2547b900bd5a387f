/*
 * Collects filtered GPS points in memory and saves them through DBRouteRecoder. add runs each raw
 * point through a KFTest filter and may drop zero-speed points. stop creates the road row from the
 * first and last buffered points. record then writes the buffer as one blob under id and clears
 * it.
 */
package com.evleria.navi.routerecoder;

import android.content.Context;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.kalmanfilter.KFTest;

import java.util.Vector;

public class RouteRecoder {
	String str;
	private Vector<MapCoordinate> mapCoordinates = new Vector<MapCoordinate>();

	private String name="自我定位";

	private int id=-1;
	private Context context;
	
	public KFTest KFResult = null; 
	
	/**
	 * Zero-speed fixes counted since the last point was kept.
	 */
	int SpeedRNum = 0;

	public RouteRecoder(Context cxt) {
		context = cxt;
	}
	/**
	 * 路线开始记录
	 * @param strName 路线名称
	 */
	public void start(String strName) {
		if(strName==null)
		{
			strName=name;
		}
	}

	/**
	 * 添加路线方法的开始
	 */
	public void add(MapCoordinate newGPSCoor_GPS,float speed,long time) { 

		if(KFResult==null)
		{
			KFResult = new KFTest();
		}
		MapCoordinate newGPSCoor = new MapCoordinate();
		newGPSCoor=KFResult.indata(newGPSCoor_GPS);

		// The counter grows only on fixes that are not kept. For example, speed 0 with a null
		// filter result gives 1, the next zero-speed fix gives 2 and is dropped, and a kept
		// nonzero-speed point resets the count.
		if(speed==0)
			SpeedRNum++;

		if(newGPSCoor == null)
		{
		}
		else if(speed == 0 && SpeedRNum > 1)
		{
		}
		else
		{
			SpeedRNum = 0;
			mapCoordinates.add(newGPSCoor);
		}	
	}

	/**
	 * 轨迹记录
	 */
	public boolean record() {
		DBRouteRecoder db = new DBRouteRecoder(context);
		if (mapCoordinates != null&&mapCoordinates.size()>0) {
			int road_id = id;
			// Before stop sets id, blobs are stored under road_id -1.
			db.insertCol(mapCoordinates, road_id);
			mapCoordinates.clear();
			return true;
		} else {
			return false;
		}

	}
	/**
	 * 路线结束记录
	 * @param strName 路线名
	 * @param routeType 路线类型
	 * @return boolean 结果
	 */
	public boolean stop(String strName, int routeType) {
		DBRouteRecoder db = new DBRouteRecoder(context);
		if (mapCoordinates != null&&mapCoordinates.size()>0) {
			
			// The long row id is cast to int, and the start and end points are taken from the
			// buffer ends.
			id = (int) db.add(strName, "轨迹记录之开始地点", mapCoordinates
					.get(0).x, mapCoordinates
					.get(0).y, "轨迹记录之结束地点", mapCoordinates.get(
					mapCoordinates.size()-1).x, mapCoordinates.get(
					mapCoordinates.size()-1).y, routeType);
		}
	// An empty buffer adds no road row, and record returns false.
	return record();
	}

	/**
	 * 删除当前路线
	 */
	public void cancel(int id) {
		DBRouteRecoder db = new DBRouteRecoder(context);
		db.delete(id);
	}
	

	/**
	 * 判断记录是否超过规定值
	 * @return true|false
	 */
	public boolean isOutOfCount(int nMaxCount) {
		DBRouteRecoder db=new DBRouteRecoder(context);
		Vector<Route> route=db.getNames();
		// Reaching the limit exactly also counts as out.
		if(route.size()>=nMaxCount)
		{
			return true;
		}else{
			return false;
		}
	}

}
