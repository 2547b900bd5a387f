/*
 * Caches path objects in two levels, first by map id and then by character object id, so each pair
 * is held once.
 */
package com.evleria.maplet.path;

import com.evleria.maplet.PathObj;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
	private class CacheMap {
		Map<Character, PathObj> m_ObjMap;

		CacheMap() {
			m_ObjMap = new HashMap<Character, PathObj>();
		}
	}

	private Map<Integer, CacheMap> m_pMapSet;

	public DataCache() {
		m_pMapSet = new HashMap<Integer, CacheMap>();
	}

	PathObj getObj(int mapid, char objid) {
		CacheMap cm = m_pMapSet.get(mapid);
		return (cm == null ? null : cm.m_ObjMap.get(objid));
	}

	/**
	 * If an object with the same ids is already cached, the new one is not stored and the cached
	 * one is returned, so callers should use the result.
	 */
	PathObj putObj(PathObj pobj) {
		CacheMap cm = m_pMapSet.get(pobj.m_iMapID);
		if (cm == null) {
			cm = new CacheMap();
			m_pMapSet.put(pobj.m_iMapID, cm);
		}
		PathObj tmpObj = cm.m_ObjMap.get(pobj.m_iObjID);
		if (tmpObj == null) {
			cm.m_ObjMap.put(pobj.m_iObjID, pobj);
			return pobj;
		}

		return tmpObj;
	}

	void clean() {
		for (CacheMap cm : m_pMapSet.values()) {
			cm.m_ObjMap.clear();
		}
		m_pMapSet.clear();
	}
}
