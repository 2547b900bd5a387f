/*
 * Serializes an array of NaviLocation track points as a 4-byte big-endian count followed by each
 * point's own bytes, and parses that back. Both directions rely on NaviLocation.size() matching
 * the bytes each point writes and reads.
 */
package com.evleria.navi.naviRecorder;

import java.nio.ByteBuffer;

public class NaviTrackData {
	private NaviLocation[] m_locations = null;
	
	public void setLocationData(NaviLocation[] oIn) {
		m_locations = oIn;
	}
	
	public NaviLocation[] getLocationData() {
		return m_locations;
	}

	
	/**
	 * A null or empty array yields just a 4-byte count of 0, because trackData2Byte returns null
	 * when there are no elements.
	 */
	public byte[] ComposerByte() {
		byte[] pbRes = null;
		byte[] pbLoc = null;
		int nSize = 4;
		if(m_locations != null) {
			pbLoc = trackData2Byte(m_locations);
			if(pbLoc != null) {
				nSize += pbLoc.length;
			}
		}
		
		ByteBuffer oBuffer = ByteBuffer.allocate(nSize);
		if(oBuffer != null) {
			if(m_locations != null) {
				oBuffer.putInt(m_locations.length);
			} else {
				oBuffer.putInt(0);
			}
			
			if(pbLoc != null) {
				oBuffer.put(pbLoc);
			}
			pbRes = oBuffer.array();
		}
		return pbRes;
	}
	
	public void Parser(byte[] oIn) {
		if(oIn == null)
			return;
		
		ByteBuffer oBuffer = ByteBuffer.wrap(oIn);
		final int nSize = NaviLocation.size();
		
		int nLength = oBuffer.getInt();
		// A count of 0 leaves m_locations as it was rather than clearing it.
		if(nLength > 0) {
			// One scratch array is reused for every point and refilled before each loc.Parser
			// call.
			byte[] dest = new byte[nSize];
			
			m_locations = new NaviLocation[nLength];
			for(int i=0; i<nLength; i++) {
				NaviLocation loc = new NaviLocation();
				oBuffer.get(dest, 0, nSize);
				loc.Parser(dest);
				
				m_locations[i] = loc;
			}
		}
	}
	
	public byte[] trackData2Byte(NaviLocation[] oIn) {
		byte[] pbRes = null;
		if(oIn != null) {
			int nLen = oIn.length;
			if(nLen > 0) {
				int nSize = nLen * NaviLocation.size();
				ByteBuffer oBuffer = ByteBuffer.allocate(nSize);
				for(int i=0; i<nLen; i++) {
					// A null element throws NullPointerException here.
					oBuffer.put(oIn[i].ComposerByte());
				}
				
				pbRes = oBuffer.array();
			}
		}
		return pbRes;
	}
	

}
