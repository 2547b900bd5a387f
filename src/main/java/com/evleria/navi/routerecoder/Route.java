/*
 * Mutable bean of an id and a name; an unset id reads as 0 and an unset name as null.
 */
package com.evleria.navi.routerecoder;

/**
 * 轨迹记录的一条路线：表road中的id和名称
 */
public class Route {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
