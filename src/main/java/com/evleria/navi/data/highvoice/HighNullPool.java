/*
 * Remembers lookups that found no voice record, so HighDataPool can answer them again without
 * reading the file. Entries are grouped by map id, then object id, and each object holds a list of
 * outlink arrays. Both levels are plain lists that are scanned linearly.
 */
package com.evleria.navi.data.highvoice;

import com.evleria.maplet.tools.ArrayList;

public class HighNullPool 
{
	private class NullObj
	{
		int m_iObjID;//objid 
		ArrayList m_pItemIDList;
		/**
		 * Only the first non-null stored array decides. If it is no longer than obj and is a
		 * prefix of obj, the result is true. A mismatch, or a stored array longer than obj, gives
		 * false without checking later arrays.
		 */
		boolean NullObjInc(int[] obj)
		{
			int[] id;

            for(int i=0;i<m_pItemIDList.size();i++)
			{
				id=(int[])m_pItemIDList.get(i);
                if(id==null)
					continue;
				if(id.length<=obj.length)
				{
					for(int j=0;j<id.length;j++)
				    {
					  if(id[j]!=obj[j])
						return false;
				    }
				   return true;
				}
				break;
			}
			return false;
		}
	}

	private class NullMap
	{
		int m_iMapID;
		ArrayList m_pItemIDList;
	}

	private ArrayList m_pMapList;
	
	public HighNullPool(int rank) 
	{
		m_pMapList=new ArrayList(10);
	}
	
	boolean NullPoolInc(int mapid,int itemid,int[] outlinkid)
	{
		for(int i=0;i<m_pMapList.size();i++)
		{
			NullMap map=(NullMap)m_pMapList.get(i);
			if(map.m_iMapID==mapid)
			{
				for(int j=0;j<map.m_pItemIDList.size();j++)
				{
					NullObj res=(NullObj)map.m_pItemIDList.get(j);
					if(res.m_iObjID==itemid)
					{
						// The first object with a matching id answers, even when its answer is
						// false.
						return res.NullObjInc(outlinkid); 
					}
				}
			}
		}
		return false;
	}
	
	void NullPoolAdd(int mapid, int itemid, int[] outlinkids)
	{
		for(int i=0;i<m_pMapList.size();i++)
		{
			NullMap map=(NullMap)m_pMapList.get(i);
			if(map.m_iMapID==mapid)
			{
				for(int j=0;j<map.m_pItemIDList.size();j++)
				{
					NullObj res=(NullObj)map.m_pItemIDList.get(j);
					if(res.m_iObjID==itemid)
					{
						res.m_pItemIDList.append(outlinkids);
						map.m_pItemIDList.append(res);
						return ; 
					}
				}
			}
		}
		// Also reached when the map exists but lacks this object. A second NullMap with the same
		// id is then added, and NullPoolInc still finds it because it scans every map.
		NullMap resmap=new NullMap();
		NullObj resobj=new NullObj();
		resmap.m_iMapID=mapid;
		resobj.m_iObjID=itemid;
		resobj.m_pItemIDList=new ArrayList(10);
		resobj.m_pItemIDList.append(outlinkids);
		resmap.m_pItemIDList=new ArrayList(3);
		resmap.m_pItemIDList.append(resobj);
		
		m_pMapList.append(resmap);
	}

}
