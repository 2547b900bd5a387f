/*
 * Holds static font sizes and a bubble width that UI code reads directly, with a switch between
 * normal and enlarged values. The isEnlarge flag makes enlarge and normalize idempotent, so
 * repeated calls never stack offsets. For example, LARGESIZE goes from 22 to 29 and back to 22.
 * Map label scale is set separately on the map engine.
 */
package com.evleria.navi;

/**
 * 为在不同大小的屏幕上设置合适大小的字体
 * 
 * 
 */
public class FontSizeManager {
	
	public static final int SIZE = 7;
	public static final int LARGESIZE_FINAL=15+SIZE;
	private static boolean isEnlarge = false;
	public static int LARGESIZE = 15 + SIZE;
	/**
	 * MIDDLESIZE is not changed by enlarge or normalize.
	 */
	public static int MIDDLESIZE = 12 + SIZE - 3;
	public static int SMALLSIZE = 12 + SIZE;
	public static int MINISIZE = 12 + SIZE - 3;
	public static int BUTTONSIZE = 12 + SIZE - 3;
	public static int CITY_LARGESIZE = 24;
	public static int CITY_MIDDLESIZE = 20;
	public static int BUBBLEWIDTH = 210;
	
	/**
	 * 放大字体
	 */
	public static void enlarge() {
		if (isEnlarge == false) {
			LARGESIZE+=SIZE;
			BUTTONSIZE+=SIZE;
			CITY_LARGESIZE+=SIZE;
			CITY_MIDDLESIZE+=4;
			SMALLSIZE+=SIZE;
			MINISIZE+=SIZE;
			BUBBLEWIDTH = 200+100;
		}
		isEnlarge = true;
	}
	
	/**
	 * 回复字体大小
	 */
	public static void normalize() {
		if (isEnlarge == true) {
			LARGESIZE-=SIZE;
			BUTTONSIZE-=SIZE;
			CITY_LARGESIZE-=SIZE;
			CITY_MIDDLESIZE-=4;
			SMALLSIZE-=SIZE;
			MINISIZE-=SIZE;
			BUBBLEWIDTH = 210;
		}
		isEnlarge = false;
	}
	
	/**
	 * 回复字体大小
	 */
	public static void reset() {
		// Restores both the static UI sizes and the map's label scale.
		normalize();
		normalizeMapFontSize();
	}
	
	private static void setMapFontSize(float scale) {
		MainInfo.GetInstance().GetMap().MapSetFontScale(scale);
		// Redrawing right away makes the new scale visible without waiting for the next map
		// update.
		MainInfo.GetInstance().GetMap().Redraw();
	}
	
	public static void enlargeMapFontSize() {
		setMapFontSize(1.5f);
	}
	
	public static void normalizeMapFontSize() {
		setMapFontSize(1.0f);
	}
}
