package com.evleria.maplet;

import com.evleria.maplet.tools.ByteBuffer;

/**
 * 道路（路径引擎的一条link）
 */
public class Link extends PathObj {
	/** 起点结点编号 */
	public int m_iSNodeID;
	/** 终点结点编号 */
	public int m_iENodeID;
	/** 长度（米） */
	public int m_iLength;
	/** 通行时间（秒） */
	public int m_iTimeLength;
	/** 通行方向：0、1 双向，3 逆向，其它顺向 */
	public byte m_iDirection;

	/**
	 * Record layout: short start node, short end node, int length, int time, byte direction.
	 */
	public Link(int mapid, char linkid, byte[] data) {
		m_iMapID = mapid;
		m_iObjID = linkid;
		ByteBuffer buf = ByteBuffer.wrap(data);
		m_iSNodeID = (char) buf.getShort();
		m_iENodeID = (char) buf.getShort();
		m_iLength = buf.getInt();
		m_iTimeLength = buf.getInt();
		m_iDirection = buf.get();
	}
}
