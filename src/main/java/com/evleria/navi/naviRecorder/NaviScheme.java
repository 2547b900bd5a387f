/*
 * Records a navigation route request (start and end coordinates, a path-scheme value, a
 * navigation-config value, a creation time and a list of points) and converts it to and from a
 * big-endian byte array. ComposerByte writes a point count, then a fixed 32-byte header, then 8
 * bytes per point. Parser reads that same layout back into the fields. m_nSize holds a byte length
 * only after one of those two calls.
 */
package com.evleria.navi.naviRecorder;

import com.evleria.navi.obj.PoiBase;

import java.nio.ByteBuffer;
import java.util.Date;

public class NaviScheme {
	/**
	 * One 8-byte long for the time plus six 4-byte ints: 8 + 24 = 32.
	 */
	public final int BASE_SIZE = 32;

	private long          m_time = 0;
	private int           m_coorStartLon = 0;
	private int           m_coorStartLat	= 0;
	private int           m_coorEndLon = 0;
	private int           m_coorEndLat = 0;
	private int           m_nPathScheme = 0;
	private int           m_nNaviConfig = 0;
	private PoiBase[]     m_pojList = null;
	
	public int            m_nSize = 0;

	public NaviScheme() {
	}
	
	
	/**
	 * start and end must be non-null or the field reads throw; the time stamp is the creation
	 * moment in milliseconds.
	 */
	public NaviScheme(PoiBase start, PoiBase end, int nPathScheme, int nNaviConf, PoiBase[] pojList) {
		m_coorStartLon = start.x;
		m_coorStartLat = start.y;
		m_coorEndLon = end.x;
		m_coorEndLat = end.y;
		
		m_nPathScheme = nPathScheme;
		m_nNaviConfig = nNaviConf;
		
		m_pojList = pojList;
		
		Date date = new Date();
		m_time = date.getTime();
	}

	
	public long getTime() {
		return m_time;
	}
	
	public int getStartLon() {
		return m_coorStartLon;
	}
	
	public int getStartLat() {
		return m_coorStartLat;
	}
	
	public int getEndLon() {
		return m_coorEndLon;
	}
	
	public int getEndLat() {
		return m_coorEndLat;
	}
	
	public int getPathScheme() {
		return m_nPathScheme;
	}
	
	public int getNaviConfig() {
		return m_nNaviConfig;
	}
	
	public PoiBase[] getPojList() {
		return m_pojList;
	}

	/**
	 * Points are staged in a large scratch buffer because their count is known only after nulls
	 * are skipped; a right-sized buffer then takes the count first and copies the staged bytes.
	 * Example: two non-null points give 32 + 16 = 48 bytes, plus 4 for the count, so 52 bytes are
	 * returned and m_nSize ends at 52.
	 */
	public byte[] ComposerByte() {
		m_nSize = BASE_SIZE;
		ByteBuffer oBuffer = ByteBuffer.allocate(589823);
		oBuffer.putLong(m_time);
		oBuffer.putInt(m_coorStartLon);
		oBuffer.putInt(m_coorStartLat);
		oBuffer.putInt(m_coorEndLon);
		oBuffer.putInt(m_coorEndLat);
		oBuffer.putInt(m_nPathScheme);
		oBuffer.putInt(m_nNaviConfig);
		
		int nPojListLen = 0;
		if(m_pojList != null) {
			for(int i=0; i<m_pojList.length; i++) {
				PoiBase poi = m_pojList[i];
				// Null entries are skipped and not counted, so a parsed copy has no nulls and may
				// be shorter than the original array.
				if(poi != null) {
					oBuffer.putInt(m_pojList[i].x);
					oBuffer.putInt(m_pojList[i].y);
					m_nSize += 8;
					nPojListLen++;
				}
			}
		}

		ByteBuffer tmpBuffer = ByteBuffer.allocate( m_nSize + 4 );
		tmpBuffer.putInt(nPojListLen);
		tmpBuffer.put(oBuffer.array(), 0, m_nSize);
		m_nSize += 4;		
		return tmpBuffer.array();
	}

	public void Parser(byte[] oIn) {
		if(oIn == null)
			return;
		
		ByteBuffer oBuffer = ByteBuffer.wrap(oIn);
		
		// The count is read first, matching the order ComposerByte writes.
		int nPojListLen = oBuffer.getInt();
		
		m_time = oBuffer.getLong();
		m_coorStartLon = oBuffer.getInt();
		m_coorStartLat = oBuffer.getInt();
		m_coorEndLon = oBuffer.getInt();
		m_coorEndLat = oBuffer.getInt();
		m_nPathScheme = oBuffer.getInt();
		m_nNaviConfig = oBuffer.getInt();
		
		if(nPojListLen > 0) {
			m_pojList = new PoiBase[nPojListLen]; 
			for(int i=0; i < nPojListLen; i++) {
				byte[] dest = new byte[8];
				oBuffer.get(dest, 0, 8);
				ByteBuffer tmpBuffer = ByteBuffer.wrap( dest );
				
				int x = tmpBuffer.getInt();
				int y = tmpBuffer.getInt();
				
				// Only coordinates are restored, since nothing else about a point is in the bytes.
				m_pojList[i] = new PoiBase(null, null, x, y);
			}
		}
		// Counts header and points but not the 4-byte count prefix; for example, two points give
		// 48 here.
		m_nSize = BASE_SIZE + (nPojListLen * 8);
	}
}
