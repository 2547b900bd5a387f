/*
 * A mutable screen point stored in shorts, so it only holds values from -32768 to 32767.
 */
package com.evleria.maplet.mapex;

/**
 * 屏幕坐标（像素）
 */
public class ScrCoordinate {
	public short x;
	public short y;

	public ScrCoordinate() {
	}

	public ScrCoordinate(short x, short y) {
		this.x = x;
		this.y = y;
	}
}
