/*
 * One watched road link of a channel: map (mesh) id and link id.
 */
package com.evleria.maplet.trafinfo;

public class RoadSection {
	private int m_iMapID;
	private int m_iLinkID;

	public RoadSection(int mapid, int linkid) {
		m_iMapID = mapid;
		m_iLinkID = linkid;
	}

	public int getMapID() {
		return m_iMapID;
	}

	public int getLinkID() {
		return m_iLinkID;
	}
}
