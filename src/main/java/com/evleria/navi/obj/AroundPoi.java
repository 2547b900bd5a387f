/*
 * Immutable pair set once by its constructor; the PoiBase is held by reference.
 */
package com.evleria.navi.obj;

/**
 * 周边查找的一个结果：地点及其到中心点的距离（米）
 */
public class AroundPoi {
	private PoiBase poi;
	private int dist;

	public AroundPoi(PoiBase poi, int dist) {
		this.poi = poi;
		this.dist = dist;
	}

	public PoiBase getPoi() {
		return poi;
	}

	public int getDist() {
		return dist;
	}
}
