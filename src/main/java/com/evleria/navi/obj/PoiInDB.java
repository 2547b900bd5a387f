/*
 * Pairs a record id with its PoiBase; both fields are public and mutable.
 */
package com.evleria.navi.obj;

/**
 * 数据库中的一条地点记录（收藏、历史等）及其编号
 */
public class PoiInDB {
	public int id;
	public PoiBase poi;

	public PoiInDB(int id, PoiBase poi) {
		this.id = id;
		this.poi = poi;
	}
}
