package com.evleria.maplet.mapex;

import android.view.ViewGroup;

import com.evleria.maplet.MapCoordinate;

/**
 * HelloMap 子视图的布局参数：mode 0 时挂在地图点 point 上（x、y 为像素偏移），否则 x、y 为屏幕像素位置
 */
public class MapLayoutParams extends ViewGroup.LayoutParams {
	public int mode;
	public MapCoordinate point;
	public int x;
	public int y;
	/** Gravity 对齐方式 */
	public int alignment;

	public MapLayoutParams(int width, int height, int x, int y, int alignment) {
		super(width, height);
		this.mode = 1;
		this.x = x;
		this.y = y;
		this.alignment = alignment;
	}
}
