/*
 * Plain holder of four map coordinates; each field starts as a fresh MapCoordinate, so callers can
 * fill them in without null checks.
 */
package com.evleria.navi.data.dataprocessing;

import com.evleria.maplet.MapCoordinate;

/**
 * 路口转向的四个点：进入路段的 point1、point2，离开路段的 point3、point4
 */
public class TurnPoints {
	public MapCoordinate point1 = new MapCoordinate();
	public MapCoordinate point2 = new MapCoordinate();
	public MapCoordinate point3 = new MapCoordinate();
	public MapCoordinate point4 = new MapCoordinate();
}
