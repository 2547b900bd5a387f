package com.evleria.maplet;

import com.evleria.maplet.tools.ByteBuffer;

/**
 * 道路结点（路口）
 */
public class Node extends PathObj {
	public int m_iX;
	public int m_iY;
	/** 是否有红绿灯 */
	public boolean m_bLightFlag;
	/** 主结点（路口的代表结点） */
	public int m_iMainMapID;
	public int m_iMainNodeID;
	/** 驶出道路 */
	public int[] m_piOutLinkID;

	/**
	 * Record layout: int x, int y, byte light, int main map id, short main node id, byte out-link
	 * count with a short per out-link.
	 */
	public Node(int mapid, char nodeid, byte[] data) {
		m_iMapID = mapid;
		m_iObjID = nodeid;
		ByteBuffer buf = ByteBuffer.wrap(data);
		m_iX = buf.getInt();
		m_iY = buf.getInt();
		m_bLightFlag = buf.get() != 0;
		m_iMainMapID = buf.getInt();
		m_iMainNodeID = (char) buf.getShort();
		int n = buf.get() & 0xff;
		m_piOutLinkID = new int[n];
		for (int i = 0; i < n; i++) {
			m_piOutLinkID[i] = (char) buf.getShort();
		}
	}
}
