/*
 * Route request holding two endpoint coordinates, up to three path points and a list of integers;
 * Clone makes an independent copy and close clears the path points.
 */
package com.evleria.navi.pub;

import com.evleria.maplet.MapCoordinate;

import java.util.ArrayList;

public class VNaviReqInfo {
	
	public void close() {
		for (int i = 0; i < 3; i++) {
			m_pathPointList[i] = null;
		}
	}

	public MapCoordinate m_Coordinate1 = new MapCoordinate();
	public MapCoordinate m_Coordinate2 = new MapCoordinate();
	public MapCoordinate m_pathPointList[] = new MapCoordinate[3];
	public ArrayList<Integer> PathList = new ArrayList<Integer>();

	/**
	 * Each coordinate is copied into a new MapCoordinate. A null endpoint leaves the clone's fresh
	 * default coordinate rather than null. The Integer list is copied into the clone's own list.
	 */
	public VNaviReqInfo Clone() {
		VNaviReqInfo o = new VNaviReqInfo();
		if (m_Coordinate1 != null)
			o.m_Coordinate1 = new MapCoordinate(m_Coordinate1.x, m_Coordinate1.y);
		if (m_Coordinate2 != null)
			o.m_Coordinate2 = new MapCoordinate(m_Coordinate2.x, m_Coordinate2.y);
		for (int i = 0; i < 3; i++) {
			if (m_pathPointList[i] != null)
				o.m_pathPointList[i] = new MapCoordinate(m_pathPointList[i].x, m_pathPointList[i].y);
		}
		o.PathList.addAll(PathList);
		return o;
	}
}
