/*
 * Abstract activity that defines navigation callback codes. VNCallBack receives a type, either
 * path or bind, and a code from the matching group.
 */
package com.evleria.navi;

import android.app.Activity;

public abstract class MapFormBase extends Activity {
	public static final int NAVI_PATHFIND_START = 0;
	public static final int NAVI_PATHFIND_SUCCESS = 1;
	public static final int NAVI_PATHFIND_TOO_CLOSE = 2;
	public static final int NAVI_PATHFIND_ERROR = 3;
	
	/**
	 * nType selects which group nCode comes from: PATHFIND codes for PATH, BIND codes for BIND.
	 */
	public static final int NAVI_CB_TYPE_PATH = 0;
	public static final int NAVI_CB_TYPE_BIND = 1;
	
	public static final int NAVI_BIND_END = 0;
	public static final int NAVI_BIND_OK = 1;
	public static final int NAVI_BIND_OFFROUTE = 2;
	public static final int NAVI_BIND_RENAVI = 3;
	public static final int NAVI_BIND_GPSFAIL = 4;
	
	// 导航回调
	public abstract void VNCallBack(int nType, int nCode);
}
