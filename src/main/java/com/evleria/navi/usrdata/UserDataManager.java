/*
 * Holds one position reference, null until SetCurPos; GetCurPos returns that same object.
 */
package com.evleria.navi.usrdata;

import com.evleria.maplet.MapCoordinate;

/**
 * 用户数据：当前位置
 */
public class UserDataManager {
	private MapCoordinate m_CurPos = null;

	public void SetCurPos(MapCoordinate pos) {
		m_CurPos = pos;
	}

	public MapCoordinate GetCurPos() {
		return m_CurPos;
	}
}
