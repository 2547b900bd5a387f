/*
 * Destination of a traffic channel: a name and a point (1/3600000 degree units).
 */
package com.evleria.maplet.trafinfo;

public class ChannelDestination {
	private String m_pName;
	private int m_iLon;
	private int m_iLat;

	public ChannelDestination(String name, int lon, int lat) {
		m_pName = name;
		m_iLon = lon;
		m_iLat = lat;
	}

	public String getName() {
		return m_pName;
	}

	public int getLon() {
		return m_iLon;
	}

	public int getLat() {
		return m_iLat;
	}
}
