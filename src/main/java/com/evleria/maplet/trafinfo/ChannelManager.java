/*
 * Keeps an in-memory copy of the channels stored through ChannelDataHelper and keeps it in step
 * with the helper's file version. Any read that might be stale compares the cached version with
 * the helper's and reloads on a mismatch. Channel writes go to the helper, bump the version and
 * reload at once. Road-section writes only bump the version, so the reload waits for the next
 * channel read. The list handed out is the cached list object itself, refilled in place on every
 * reload.
 */
package com.evleria.maplet.trafinfo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ChannelManager {

	private Context m_context = null;

	private ChannelDataHelper m_db = null;
	private List<Channel> m_channelList = null;
	/**
	 * Version seen at the last reload; the initial 1 is overwritten by the constructor's
	 * readDataFromDB.
	 */
	private int m_fileVersion=1;
	
	public ChannelManager(Context context) {

		this.m_context = context;
    	m_db = new ChannelDataHelper(m_context);
		m_channelList = new ArrayList<Channel>();
		readDataFromDB();
	}
	
	
	public synchronized List<Channel> getChannelList() {
		if (m_fileVersion != m_db.getFileVersion()) {
			readDataFromDB();
		}
		return m_channelList;
		
	}
	
	public int getFileVersion() {
		int v = m_db.getFileVersion();
		if (v != m_fileVersion) {
			this.readDataFromDB();
		}
		this.m_fileVersion = v;
		return v;
	}
	
	public boolean addChannel(Channel channel) {

		if (channel != null)
		{
			if (m_channelList != null) {
				// Duplicate names are checked against the cached list without reloading it first;
				// a match rejects the add before anything is written.
				for (int i=0;i<m_channelList.size();i++) {
					Channel cnl = m_channelList.get(i);
					if (cnl.getName().equals(channel.getName()))
					{
						return false;
					}
				}
			}
			boolean res = this.m_db.addOrUpdateChannel(channel);
			this.refreshData();
			return res;
		}

		return false;
	}
	
	
	public boolean updateChannelNameById(long cid, String name) {

		// Null or blank names are rejected. A name already used by a different id fails, while
		// keeping the channel's own current name is allowed and still goes on to the write.
		if (name != null && !name.trim().equals("") && m_channelList != null)
		{
			for (int i=0;i<m_channelList.size();i++) {
				Channel cnl = m_channelList.get(i);
				if (cnl.getName().equals(name) && cnl.getId() != cid)
				{
					return false;
				}
			}
			for (int i=0;i<m_channelList.size();i++) {
				Channel cnl = m_channelList.get(i);
				if (cnl.getId() == cid)
				{
					// The cached object is renamed first and then written through updateChannel,
					// which itself bumps the version and reloads.
					cnl.setName(name);
					boolean res = updateChannel(cnl);
					this.refreshData();
					return res;
				}
			}
			
		}
		return false;
	}
	
	public void delChannelDestination(long cid) {
		this.m_db.delDestination(cid);
		this.refreshData();
	}
	
	/**
	 * Unlike deleteAllRoadSection, this leaves the file version as it is, so cached readers are
	 * not told to reload.
	 */
	public void delAllRoadSection(long cid) {
		this.m_db.delAllRoadSection(cid);
		
	}
	
	public void addOrUpdateChannelDestination(long cid, ChannelDestination dest) {
		this.m_db.addOrUpdateDestination(cid, dest);
		this.refreshData();
	}
	
	public Channel getChannelByID(long id) {
		if (m_fileVersion != m_db.getFileVersion()) {
			this.refreshData();
		}
		if (m_channelList != null) 
		{
			for (int i=0;i<m_channelList.size();i++) 
			{
				if (m_channelList.get(i).getId() == id) 
				{
					return m_channelList.get(i);
				}
			}
		}
		
		return null;
	}
	
	public void delChannelByID(long id) {
		this.m_db.delChannelById(id);
		this.refreshData();
	}


	public String[] getRoadSecList(long cid) {
		
		List<RoadAttentionObj> roads = m_db.getRoadList(cid);
		String[] res = null;
		// A missing or empty road list yields null rather than an empty array, so callers must
		// check for null.
		if (roads == null || roads.size() == 0)
		{
			return null;
		}
		
		res = new String[roads.size()];
		for (int i=0;i<roads.size();i++)
		{
			res[i] = roads.get(i).getName();
		}
		
		return res;
		
	}
	
	public void deleteRoadSection(long cid, String roadname)
	{
		// Only a non-null blank name is skipped; a null name is passed on to delRoadSection.
		if (roadname != null && roadname.trim().equals("")) 
		{
			return ;
		}
		m_db.delRoadSection(cid, roadname);
		updateFileVersion();
	}

	public void deleteAllRoadSection(long cid)
	{
		m_db.delAllRoadSection(cid);
		updateFileVersion();
	}

	

	public void addAttentionRoad(long cid, List<RoadAttentionObj> roads) 
	{
		if (roads == null || roads.size() == 0) 
		{
			return;
		}
		// Each road is written separately, and the version is bumped once after the whole batch.
		for (RoadAttentionObj ra : roads)
		{
			m_db.addOrUpdateRoadSection(cid, ra.getName(), ra.getRoadList());
		}
		updateFileVersion();
	}
	
	
	private boolean updateChannel(Channel channel)
	{

		if (channel == null || channel.getName() == null || channel.getName().trim().equals(""))
		{
			return false;
		}
		boolean res = m_db.addOrUpdateChannel(channel);
		this.refreshData();
		return res;
	}
	
	private void refreshData()
	{
		updateFileVersion();
		this.readDataFromDB();
	}
	
	private void readDataFromDB()
	{
		// Clears in place so earlier holders of the list see the reload; a null or empty result
		// from the helper leaves the list empty.
		m_channelList.clear();
		List<Channel> cls = m_db.getChannels();
		if (cls != null && cls.size() > 0)
		{
			m_channelList.addAll(cls);
		}
		m_fileVersion = m_db.getFileVersion();
		
	}
	
	private void updateFileVersion()
	{
		m_db.updateFileVersion();
		
	}
	
	
}
