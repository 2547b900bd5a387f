package com.evleria.maplet.mapex;

import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapObj;
import com.evleria.maplet.tools.ByteBuffer;

/**
 * 线要素（道路、河流等）
 */
public class MapPlineEx extends MapObj implements MapObjEx {
	public int[] m_pLonLatx;
	public int[] m_pLonLaty;
	public MapEnvelope m_Envelope = new MapEnvelope();

	/**
	 * Record layout: short kind, short point count with an (x, y) int pair per point, one byte name
	 * length, then the name.
	 */
	public MapPlineEx(ByteBuffer buf) {
		m_iConfType = buf.getShort();
		int n = buf.getShort();
		m_pLonLatx = new int[n];
		m_pLonLaty = new int[n];
		for (int i = 0; i < n; i++) {
			m_pLonLatx[i] = buf.getInt();
			m_pLonLaty[i] = buf.getInt();
			m_Envelope.ext2inc(m_pLonLatx[i], m_pLonLaty[i]);
		}
		int namelength = buf.get();
		if (namelength > 0) {
			m_pName = buf.getUNIString(namelength);
		}
	}

	public MapEnvelope getEnvelope() {
		return m_Envelope;
	}
}
