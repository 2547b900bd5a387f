package com.evleria.navi.pub;

import com.evleria.maplet.MapCoordinate;

import java.util.ArrayList;

public class VNaviReqInfo {
	
	public void close() {
		// Clears only the three path-point slots; the two coordinates and PathList are kept.
		for (int i = 0; i < 3; i++) {
			m_pathPointList[i] = null;
		}
	}

	public MapCoordinate m_Coordinate1 = new MapCoordinate();
	public MapCoordinate m_Coordinate2 = new MapCoordinate();
	/**
	 * Fixed at three path points; close() depends on this length.
	 */
	public MapCoordinate m_pathPointList[] = new MapCoordinate[3];
	public ArrayList<Integer> PathList = new ArrayList<Integer>();
}
