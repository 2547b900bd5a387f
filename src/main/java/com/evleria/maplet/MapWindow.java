/*
 * A plain holder of public pixel fields, all zero until the caller assigns them.
 */
package com.evleria.maplet;

/**
 * 地图窗口：屏幕上的显示区域及其焦点（像素）
 */
public class MapWindow {
	public int m_iStartX;
	public int m_iStartY;
	public int m_iWindowWidth;
	public int m_iWindowHeight;
	/** 焦点（旋转、缩放的中心） */
	public int m_iFocusX;
	public int m_iFocusY;
}
