/*
 * Base Activity for screens that receive navigation callbacks through VNCallBack(nType, nData).
 * nType is NAVI_CB_TYPE_PATH or NAVI_CB_TYPE_BIND and selects which constant group nData belongs
 * to. The groups reuse the same numbers, so nData 1 means NAVI_PATHFIND_SUCCESS for a path
 * callback but NAVI_BIND_OK for a bind callback.
 */
package com.evleria.navi.data;

import android.app.Activity;

public abstract class MapFormBase extends Activity{
	public static final int NAVI_CB_TYPE_PATH = 0;
	public static final int NAVI_CB_TYPE_BIND = 1;
	public static final int NAVI_PATHFIND_START = 0;
	public static final int NAVI_PATHFIND_SUCCESS = 1;
	public static final int NAVI_PATHFIND_TOO_CLOSE = 2;
	public static final int NAVI_PATHFIND_ERROR = 3;
	public static final int NAVI_PATHFIND_CANCELED = 4;
	public static final int NAVI_PATHFIND_CIRCUMVENTION_ERROR = 5;
	public static final int NAVI_BIND_END = 0;
	public static final int NAVI_BIND_OK = 1;
	public static final int NAVI_BIND_OFFROUTE = 2;
	public static final int NAVI_BIND_RENAVI = 3;
	public static final int NAVI_BIND_GPSFAIL = 4;
	public static final int NAVI_BIND_PATHPOINT = 5;
	public static final int NAVI_BIND_NEAR_PATHPOINT = 6;
	public static final int NAVI_BIND_INS_OFFROUTE = 7;
	
	public abstract void VNCallBack(int nType, int nData);	
}
