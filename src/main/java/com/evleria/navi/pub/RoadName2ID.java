/*
 * Pairs a road name with a numeric id. RoadName2IDNew builds checked entries, and GetRoadNameID
 * maps a name back to its id by searching a Vector of them.
 */
package com.evleria.navi.pub;

import java.util.Vector;

public class RoadName2ID {
	public String m_pRoadName;
	public int m_nID;

	public static RoadName2ID RoadName2IDNew(String pName, int ID) {
		RoadName2ID pRes = null;
		// Null names and ids below BASEROADNAMEID (20000) give null.
		if (pName == null || ID < CommonDefination.BASEROADNAMEID)
			return null;
		pRes = new RoadName2ID();
		pRes.m_pRoadName = new String(pName);
		if (pRes.m_pRoadName == null) {
			RoadName2IDFree(pRes);
			pRes = null;
			return null;
		}
		pRes.m_nID = ID;
		return pRes;
	}

	/**
	 * Clears only the name; the object and its id remain.
	 */
	public static void RoadName2IDFree(RoadName2ID poIn) {
		if (poIn == null)
			return;
		if (poIn.m_pRoadName != null) {
			poIn.m_pRoadName = null;
		}
	}

	public static int GetRoadNameID( Vector<RoadName2ID> pList, String pName)
	{
		RoadName2ID pRoadName2ID = null;
		if (pList == null || pName== null)
			return -1;
		// Scans from the end, so when names repeat, the id of the last-added entry wins; null
		// entries are skipped, and -1 means not found or null input.
		for (int i = pList.size() - 1; i >= 0; --i) {
			pRoadName2ID=pList.get(i);
			if (pRoadName2ID == null)
				continue;
			if ( pName.equals( pRoadName2ID.m_pRoadName)) {
				return pRoadName2ID.m_nID;
			}
		}
		return -1;
	}
}
