package com.evleria.maplet.mapex;

import com.evleria.maplet.MapObj;
import com.evleria.maplet.tools.ByteBuffer;

/**
 * 线要素（道路、河流等）；取图只用到点要素，所以坐标读过不留
 */
public class MapPlineEx extends MapObj {
	/**
	 * Record layout: short kind, short point count with an (x, y) int pair per point, one byte name
	 * length, then the name.
	 */
	public MapPlineEx(ByteBuffer buf) {
		m_iConfType = buf.getShort();
		buf.skip(buf.getShort() * 8);
		int namelength = buf.get();
		if (namelength > 0) {
			m_pName = buf.getUNIString(namelength);
		}
	}
}
