/*
 * A traffic channel: id, name, destination (null for the system channels) and creation time.
 * Its watched roads are kept by ChannelDataHelper under the channel id.
 */
package com.evleria.maplet.trafinfo;

import java.util.Date;

public class Channel {
	private long m_lID;
	private String m_pName;
	private ChannelDestination m_dest;
	private Date m_createTime;

	public Channel(long id, String name, ChannelDestination dest) {
		this(id, name, dest, new Date());
	}

	public Channel(long id, String name, ChannelDestination dest, Date createTime) {
		m_lID = id;
		m_pName = name;
		m_dest = dest;
		m_createTime = createTime;
	}

	public long getId() {
		return m_lID;
	}

	public String getName() {
		return m_pName;
	}

	public void setName(String name) {
		m_pName = name;
	}

	public ChannelDestination getDest() {
		return m_dest;
	}

	public Date getCreateTime() {
		return m_createTime;
	}
}
