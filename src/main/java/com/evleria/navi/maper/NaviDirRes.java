/*
 * Static lookup of drawables: getResID scans two parallel arrays, and getSpeedRes turns a speed
 * into an index into an eleven-step table.
 */
package com.evleria.navi.maper;

import com.evleria.navi.R;

/**
 * 转向图标和限速图标的资源号。转向编号dir对应图标icon1000+dir（501出发地，502目的地），
 * 没有图标的编号用直行图标；限速值按10公里取整到20至120公里的图标。
 */
public class NaviDirRes {
	/**
	 * Index i in DIR_IDS pairs with index i in DIR_RES, so both arrays must keep the same length
	 * and order when an id is added.
	 */
	private static final int[] DIR_IDS = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
			22, 27, 28, 29, 35, 42, 43, 44, 501, 502 };
	private static final int[] DIR_RES = { R.drawable.icon1001, R.drawable.icon1002,
			R.drawable.icon1003, R.drawable.icon1004, R.drawable.icon1005, R.drawable.icon1006,
			R.drawable.icon1007, R.drawable.icon1008, R.drawable.icon1009, R.drawable.icon1010,
			R.drawable.icon1011, R.drawable.icon1012, R.drawable.icon1013, R.drawable.icon1014,
			R.drawable.icon1015, R.drawable.icon1022, R.drawable.icon1027, R.drawable.icon1028,
			R.drawable.icon1029, R.drawable.icon1035, R.drawable.icon1042, R.drawable.icon1043,
			R.drawable.icon1044, R.drawable.icon1501, R.drawable.icon1502 };
	private static final int[] SPEED_RES = { R.drawable.navi_speed_20, R.drawable.navi_speed_30,
			R.drawable.navi_speed_40, R.drawable.navi_speed_50, R.drawable.navi_speed_60,
			R.drawable.navi_speed_70, R.drawable.navi_speed_80, R.drawable.navi_speed_90,
			R.drawable.navi_speed_100, R.drawable.navi_speed_110, R.drawable.navi_speed_120 };

	public static int getResID(int dirId) {
		// Linear scan over the 25 ids; the first match wins.
		for (int i = 0; i < DIR_IDS.length; i++) {
			if (DIR_IDS[i] == dirId) {
				return DIR_RES[i];
			}
		}
		return R.drawable.icon1001;
	}

	public static int getSpeedRes(int kmh) {
		// Rounds to the nearest ten and shifts so 20 maps to 0: 64 gives 69/10-2 = 4, the 60 icon;
		// 14 gives -1, clamped to the 20 icon; 130 gives 11, clamped to 120.
		int i = (kmh + 5) / 10 - 2;
		if (i < 0) {
			i = 0;
		} else if (i >= SPEED_RES.length) {
			i = SPEED_RES.length - 1;
		}
		return SPEED_RES[i];
	}
}
