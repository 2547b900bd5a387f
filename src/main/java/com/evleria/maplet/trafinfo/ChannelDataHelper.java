/*
 * Stores the traffic channels in their own database file, com.evleria.channel.db, which TIService
 * uploads to the traffic server as it is (the "fab" upload). Tables: channel (id, name, creation
 * time), destination (one per channel) and roadsection (the watched links of a channel, each with
 * its road name). The file version that ChannelManager compares lives in the file's own header
 * (user_version), so the uploaded bytes carry it; it is raised by updateFileVersion only.
 */
package com.evleria.maplet.trafinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChannelDataHelper {
	private static final String DATABASE_NAME = "com.evleria.channel.db";

	/** One connection to the file for the whole process, shared by every helper. */
	private static SQLiteDatabase s_db = null;
	private SQLiteDatabase m_db = null;

	public ChannelDataHelper(Context context) {
		String path = context.getDatabasePath(DATABASE_NAME).getPath();
		synchronized (ChannelDataHelper.class) {
			if (s_db == null || !s_db.isOpen() || !s_db.getPath().equals(path)) {
				s_db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
				// the file is uploaded as it lies on disk, so no write-ahead log may hold its changes
				s_db.disableWriteAheadLogging();
			}
			m_db = s_db;
		}
		m_db.execSQL("CREATE TABLE IF NOT EXISTS channel (id INTEGER PRIMARY KEY, name TEXT, createtime INTEGER)");
		m_db.execSQL("CREATE TABLE IF NOT EXISTS destination (cid INTEGER PRIMARY KEY, name TEXT, lon INTEGER, lat INTEGER)");
		m_db.execSQL("CREATE TABLE IF NOT EXISTS roadsection (cid INTEGER, roadname TEXT, mapid INTEGER, linkid INTEGER,"
				+ " UNIQUE (cid, mapid, linkid))");
	}

	public int getFileVersion() {
		return m_db.getVersion();
	}

	public synchronized void updateFileVersion() {
		synchronized (ChannelDataHelper.class) {
			m_db.setVersion(m_db.getVersion() + 1);
		}
	}

	public List<Channel> getChannels() {
		List<Channel> list = new ArrayList<Channel>();
		Cursor c = m_db.rawQuery("SELECT c.id, c.name, c.createtime, d.name, d.lon, d.lat FROM channel c"
				+ " LEFT JOIN destination d ON d.cid = c.id ORDER BY c.createtime, c.id", null);
		while (c.moveToNext()) {
			ChannelDestination dest = null;
			if (!c.isNull(4)) {
				dest = new ChannelDestination(c.getString(3), c.getInt(4), c.getInt(5));
			}
			list.add(new Channel(c.getLong(0), c.getString(1), dest, new Date(c.getLong(2))));
		}
		c.close();
		return list;
	}

	public boolean addOrUpdateChannel(Channel channel) {
		ContentValues cv = new ContentValues();
		cv.put("id", channel.getId());
		cv.put("name", channel.getName());
		cv.put("createtime", channel.getCreateTime().getTime());
		boolean res = m_db.insertWithOnConflict("channel", null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1;
		if (res && channel.getDest() != null) {
			addOrUpdateDestination(channel.getId(), channel.getDest());
		}
		return res;
	}

	public void delChannelById(long id) {
		String[] args = { String.valueOf(id) };
		m_db.delete("channel", "id=?", args);
		m_db.delete("destination", "cid=?", args);
		m_db.delete("roadsection", "cid=?", args);
	}

	public void addOrUpdateDestination(long cid, ChannelDestination dest) {
		ContentValues cv = new ContentValues();
		cv.put("cid", cid);
		cv.put("name", dest.getName());
		cv.put("lon", dest.getLon());
		cv.put("lat", dest.getLat());
		m_db.insertWithOnConflict("destination", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delDestination(long cid) {
		m_db.delete("destination", "cid=?", new String[] { String.valueOf(cid) });
	}

	/** Road names in the order they were first added, each with its links. */
	public List<RoadAttentionObj> getRoadList(long cid) {
		List<RoadAttentionObj> roads = new ArrayList<RoadAttentionObj>();
		Cursor c = m_db.rawQuery("SELECT roadname, mapid, linkid FROM roadsection WHERE cid=? ORDER BY rowid",
				new String[] { String.valueOf(cid) });
		while (c.moveToNext()) {
			RoadAttentionObj road = null;
			for (RoadAttentionObj r : roads) {
				if (r.getName().equals(c.getString(0))) {
					road = r;
				}
			}
			if (road == null) {
				road = new RoadAttentionObj(c.getString(0), new ArrayList<RoadSection>());
				roads.add(road);
			}
			road.getRoadList().add(new RoadSection(c.getInt(1), c.getInt(2)));
		}
		c.close();
		return roads;
	}

	/** Adds the links under the road name; a link the channel watches already moves to this name. */
	public void addOrUpdateRoadSection(long cid, String roadname, List<RoadSection> sections) {
		for (RoadSection rs : sections) {
			ContentValues cv = new ContentValues();
			cv.put("cid", cid);
			cv.put("roadname", roadname);
			cv.put("mapid", rs.getMapID());
			cv.put("linkid", rs.getLinkID());
			m_db.insertWithOnConflict("roadsection", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public void delRoadSection(long cid, String roadname) {
		m_db.execSQL("DELETE FROM roadsection WHERE cid=? AND roadname=?", new Object[] { cid, roadname });
	}

	public void delAllRoadSection(long cid) {
		m_db.delete("roadsection", "cid=?", new String[] { String.valueOf(cid) });
	}
}
