/*
 * Keeps decoded HighVoiceInfo records in a three-level map: map id, then object id, then the
 * record's outlink array. The map is static, so every instance shares it. A lookup matches records
 * by outlink prefix. A put keeps whichever record was stored first under a key and returns it.
 * DataCache3Clean empties the whole shared structure.
 */
package com.evleria.navi.data.highvoice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HighDataCache
{
	/**
	 * Static, so the cache owned by each HighDataPool reads and writes the same entries, and
	 * cleaning through any instance clears them all.
	 */
	private static Map<Integer, CacheMap> m_pMapSet=new HashMap<Integer, CacheMap>();
	
	private class CacheMapHigh
	{
		Map<int [], HighVoiceInfo> m_ObjTwoMap;
		private CacheMapHigh()
		{
			m_ObjTwoMap=new HashMap<int [], HighVoiceInfo>();
		}
	}
	private class CacheMap
	{
		Map<Integer, CacheMapHigh> m_ObjMap;
		private CacheMap()
		{
			m_ObjMap=new HashMap<Integer, CacheMapHigh>();
		}
	}
	
	HighVoiceInfo DataCache3GetObj(int mapid, int objid,int[] outlink) 
	{
		HighVoiceInfo val=null;
		CacheMap map=m_pMapSet.get(mapid);
		if (map==null)
			return null;
		
		CacheMapHigh res_high=map.m_ObjMap.get(objid);

		if (res_high==null)
			return null;
		Map.Entry<int [], HighVoiceInfo> entry;
		Iterator<Map.Entry<int [], HighVoiceInfo>> iter = res_high.m_ObjTwoMap.entrySet().iterator(); 
		while (iter.hasNext()) 
		{ 
		    entry = iter.next(); 
		    entry.getKey();
		    val=entry.getValue();
		    // Each entry whose outlinkids is no longer than outlink is tested. If each of its ids
		    // equals outlink at the same position, that entry is returned; otherwise the next entry
		    // is tried, and the lookup ends with null when none matches. For example, stored {3,7}
		    // matches outlink {3,7,9}, while outlink {3,8,9} does not.
		    if(val.outlinkids.length<=outlink.length)
			{
				boolean match=true;
				for(int i=0;i<val.outlinkids.length;i++)
				{
					if(val.outlinkids[i]!=outlink[i])
					{
						match=false;
						break;
					}
				}
				if(match)
					return val;
			}
		}
		return null;
	}
	
	HighVoiceInfo DataCache3PutObj(HighVoiceInfo obj) 
	{
		HighVoiceInfo res =null;
        CacheMap map=m_pMapSet.get(obj.m_iMapID);
		if (map==null)
		{
			map=new CacheMap();
			m_pMapSet.put(obj.m_iMapID, map);
		}
		
		CacheMapHigh res_high=map.m_ObjMap.get(obj.m_iObjID);
        if(res_high==null)
		{
        	res_high=new CacheMapHigh();
			map.m_ObjMap.put(obj.m_iObjID, res_high);
		}

        // An existing record under the same key wins. obj is stored only when the slot is empty,
        // and the caller always gets back whatever the cache now holds.
        for(Map.Entry<int [], HighVoiceInfo> e:res_high.m_ObjTwoMap.entrySet())
        {
        	if(Arrays.equals(e.getKey(), obj.m_iObjID_OutLinkID))
        	{
        		res=e.getValue();
        		break;
        	}
        }
        if(res==null)
        {
        	res_high.m_ObjTwoMap.put(obj.m_iObjID_OutLinkID, obj);
			res=obj;
		}
		return res;
	}
	void DataCache3Clean()
	{
		for(CacheMap map:m_pMapSet.values())
		{
			map.m_ObjMap.clear();
		}
		m_pMapSet.clear();
	}
}
