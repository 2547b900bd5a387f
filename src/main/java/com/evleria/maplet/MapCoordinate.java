/*
 * A mutable integer point; the no-argument constructor leaves both axes at zero.
 */
package com.evleria.maplet;

/**
 * 地图坐标（经纬度 x 3600000）
 */
public class MapCoordinate {
	/** 经度坐标 */
	public int x;
	/** 纬度坐标 */
	public int y;

	public MapCoordinate() {
	}

	public MapCoordinate(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
