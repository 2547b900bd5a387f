/*
 * Serializable point-of-interest record with public name, address, phone, x/y and id fields,
 * filled by three constructors that each take one or two more values than the last.
 */
package com.evleria.navi.obj;

import java.io.Serializable;

public class PoiBase implements Serializable {
	public String name = "";
	public String address = "";
	public String tel = "";
	public int x = 0;
	public int y = 0;
	public int id=0;

	/**
	 * Field initializers run before this body, so tel stays "" and id stays 0.
	 */
	public PoiBase(String name, String address,  int x, int y) {
		this.name = name;
		this.address = address;
		this.x = x;
		this.y = y;
	}
	public PoiBase(String name, String address, String tel, int x, int y) {
		this.name = name;
		this.address = address;
		this.tel=tel;
		this.x = x;
		this.y = y;
	}
	public PoiBase(String name, String address, String tel, int x, int y,int id) {
		this.name = name;
		this.address = address;
		this.tel=tel;
		this.x = x;
		this.y = y;
		this.id=id;
	}
}
