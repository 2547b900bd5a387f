/*
 * A watched road of a channel: the road name and the links that carry it.
 */
package com.evleria.maplet.trafinfo;

import java.util.List;

public class RoadAttentionObj {
	private String m_pName;
	private List<RoadSection> m_roadList;

	public RoadAttentionObj(String name, List<RoadSection> roadList) {
		m_pName = name;
		m_roadList = roadList;
	}

	public String getName() {
		return m_pName;
	}

	public List<RoadSection> getRoadList() {
		return m_roadList;
	}
}
