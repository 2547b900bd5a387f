package com.evleria.maplet.path;

import com.evleria.maplet.tools.ByteBuffer;

/**
 * 定位点在路径上的投影（带状图）：最近道路上的点、到它的距离（米）和该道路
 */
public class BandObj {
	private int m_iX;
	private int m_iY;
	private int m_iDist;
	private int m_iMapID;
	private int m_iLinkID;

	/**
	 * Record layout: int x, int y, int distance (m), int map id, short link id.
	 */
	BandObj(byte[] data) {
		ByteBuffer buf = ByteBuffer.wrap(data);
		m_iX = buf.getInt();
		m_iY = buf.getInt();
		m_iDist = buf.getInt();
		m_iMapID = buf.getInt();
		m_iLinkID = (char) buf.getShort();
	}

	public int getX() {
		return m_iX;
	}

	public int getY() {
		return m_iY;
	}

	public int getDist() {
		return m_iDist;
	}

	public int getMapID() {
		return m_iMapID;
	}

	public int getLinkID() {
		return m_iLinkID;
	}
}
