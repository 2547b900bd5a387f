/*
 * Computes a route through the native PathEngine and turns its binary answers into a list of Link
 * objects and a polyline. Callers set start points, up to three pass points, a destination and
 * option bits, then call Find. Find asks the engine for one leg per segment and reads each answer
 * as an int status, an int exec code, an int link count, then one int map id and short link id
 * pair per link. The Links it fetches are appended to m_FindRes. Link, Node and LinkData objects
 * are fetched through three DataCaches, which are filled from the engine on a miss and cleared by
 * each Find and by PathFinderFree. PathFinderGetRouteRes lazily builds RouteData from m_FindRes by
 * trimming link geometry at the start and destination and joining each link's coordinates in
 * travel direction.
 */
package com.evleria.maplet.path;

import android.util.Log;

import com.evleria.maplet.Link;
import com.evleria.maplet.LinkData;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.Node;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.navi.pub.GisToolSet;

/**
 * Settings made by the Set and Add methods stay in place across calls to Find; each Find only
 * resets the stop flag and the two result fields.
 */
public class PathFinder {
	/**
	 * Links of the last successful Find, in travel order; Find sets it to null first and allocates
	 * it only after every engine leg has passed its checks, so it stays null after any
	 * FINDRES_NOT_FOUND.
	 */
	private ArrayList m_FindRes = null;
	/**
	 * Built on demand from m_FindRes and reset to null by each Find, so the polyline is rebuilt
	 * for every new search.
	 */
	private RouteData m_RouteRes = null;

	/**
	 * Parallel with m_iStartLat and holding only the non-null sources given to SetSource; geometry
	 * trimming uses only element 0.
	 */
	private int m_iStartLon[] = null;
	private int m_iStartLat[] = null;
	private int m_iEndLon = 0;
	private int m_iEndLat = 0;
	/**
	 * Engine option bits: bit 0 is the search type, bit 8 toll, bit 16 traffic and bit 24 turn
	 * advice. For example, turn and toll both on gives 0x01000100.
	 */
	private int m_iFindOpt = 0;

	/**
	 * MapCoordinate entries that Find visits in list order; AddPassPoint stops appending once
	 * three are held.
	 */
	private ArrayList passpntlist = new ArrayList(1);
	private int m_PassPntCnt = 0; // store the count of pass point

	private String m_DataDir;
	// set by Stop() while a search runs
	private volatile boolean m_bStop = false;

	// cache data
	private DataCache m_LinkCache;
	private DataCache m_NodeCache;
	private DataCache m_LinkDataCache;

	// find result
	public static final int FINDRES_TO_BE_CONTINUE = 1;
	public static final int FINDRES_FOUND_EXACT = 2; // find route success 
	public static final int FINDRES_FOUND_FUZZY = 3;  // not used
	public static final int FINDRES_NOT_FOUND = 4; // can not find route

	public PathFinder(String DataDir) {
		m_DataDir = DataDir;
		// setup data path to native layer 
		PathEngine.setupDataPath(m_DataDir);
		// Each cache is keyed by map id and an id narrowed to char, and is filled only by the get
		// methods below.
		m_LinkCache = new DataCache();
		m_NodeCache = new DataCache();

		m_LinkDataCache = new DataCache();
	}

	public void PathFinderFree() {
		// tell native layer to cleanup data
		PathEngine.cleanEngineData();

		m_LinkCache.clean(); // clean link cache data
		m_NodeCache.clean(); // clean node cache data

		m_LinkDataCache.clean(); // clean link data cache
	}

	// get data from native layer || cache
	public LinkData getLinkData(int mapID, int iLinkID) {
		// The id is cast to char (its low 16 bits) for both the cache lookup and the new LinkData,
		// so ids 65537 and 1 give the same key, while the engine still receives the full int.
		LinkData res = (LinkData) m_LinkDataCache.getObj(mapID, (char)iLinkID);
		if (res == null) {
			// if can not find data from cache , find from native layer 
			byte[] linkdata = PathEngine.getLinkData(mapID, iLinkID);
			if (linkdata == null) {
				res = null;
			} else {
				res = new LinkData(mapID, (char)iLinkID, linkdata);
                if (res != null) {
                    m_LinkDataCache.putObj(res);
                }
			}
		} 
		return res;
	}

	// get data from native layer || cache
	public Link getLink(int mapID, int iLinkID) {
		// Same cache-then-engine pattern as getLinkData; Find clears this cache at its start, so
		// Links are fetched again for every search.
		Link res = (Link) m_LinkCache.getObj(mapID, (char)iLinkID);
		if (res == null) {
			byte[] linkdata = PathEngine.getLink(mapID, iLinkID);
			if (linkdata == null) {
				res = null;
			} else {
				res = new Link(mapID, (char)iLinkID, linkdata);
                if (res != null) {
                    m_LinkCache.putObj(res);
                }
			}
		}
		return res;
	}

	// get data from native layer || cache
	public Node getNode(int mapID, int iNodeID) {
		// Same cache-then-engine pattern for nodes, with the id narrowed to char for the key.
		Node res = (Node) m_NodeCache.getObj(mapID, (char)iNodeID);
		if (res == null) {
			byte[] nodedata = PathEngine.getNode(mapID, iNodeID);
			if (nodedata == null) {
				res = null;
			} else {
				res = new Node(mapID, (char)iNodeID, nodedata);
                if (res != null) {
                    m_NodeCache.putObj(res);
                }				
			}
		}
		return res;
	}

	// set turn advice , default no
	public void SetTurnAdv(boolean bAdv) {
		if (bAdv) {
			// Clearing masks with 0xFFFFFF, which zeroes the whole top byte and keeps the toll,
			// traffic and search-type bytes.
			m_iFindOpt |= 0x01 << 24; 
		} else {
			 m_iFindOpt &= 0xFFFFFF;
		}
	}

	// multi anchor : several start points, null entries are skipped
	public void SetSource(MapCoordinate []infos) {
	    // Null entries are dropped and the rest packed to the front. For example, [a, null, b]
	    // ends as two-element arrays holding a then b.
	    int cnt = 0;
        m_iStartLon = new int[infos.length];
        m_iStartLat = new int[infos.length];
		for (int i = 0; i < infos.length; i++) {
			if (null != infos[i]) {
				m_iStartLon[cnt] = infos[i].x;
				m_iStartLat[cnt] = infos[i].y;
				cnt++;
			}

		}
		
		// A copy is made only when nulls were dropped, so the arrays always have exactly cnt
		// entries.
		if (cnt != infos.length) {
            int [] Lon = new int [cnt];
            int [] Lat = new int [cnt];
			for (int i = 0; i < cnt; i++) {
			    Lon[i] = m_iStartLon[i];
			    Lat[i] = m_iStartLat[i];
			}
			m_iStartLon = Lon;
			m_iStartLat = Lat;
		}
	}

	// add pass point before find route
	public void AddPassPoint(int lon , int lat) {
        MapCoordinate passpts = new MapCoordinate();
		// A point is appended only while fewer than 3 are set.
		if (passpntlist.size() < 3) {
			passpts.x = lon;
			passpts.y = lat;
			passpntlist.append(passpts);
		}
	}
	
	/**
	 * Returns the list object itself, so changes made through it by the caller affect the next
	 * Find.
	 */
	public ArrayList GetPassPntList() {
	    return passpntlist;
	}

	// clear all pass point
	public void ClearPassPoint() {
		passpntlist.clear();
	}

	// remove a pass point
	public void RemovePassPnt(int index) {
		// The index is a position in visiting order; removing one shifts the later pass points
		// forward.
		passpntlist.remove(index);
	}

	// links the next searches avoid (null entries are skipped)
	public void SetEludedLinks(Link[] links) {
		// Null links are skipped and both arrays are trimmed to cnt with Arrays.copyOf. For
		// example, [L1, null, L2] sends two map ids and two link ids; nothing is kept on this
		// object.
		int cnt = 0;
		int[] mapids = new int[links.length];
		int[] linkids = new int[mapids.length];
		for (int i = 0; i < mapids.length; i++) {
			if (links[i] != null) {
				mapids[cnt] = links[i].m_iMapID;
				linkids[cnt++] = links[i].m_iObjID;
			}
		}
		PathEngine.setEludedPath(java.util.Arrays.copyOf(mapids, cnt), java.util.Arrays.copyOf(linkids, cnt));
	}

	// ends the running search, Find() then gives FINDRES_NOT_FOUND
	public void Stop() {
		// Only raises the flag. Find clears it at its start and checks it once, after all legs are
		// read, so a stop discards the whole result.
		m_bStop = true;
	}

	// the road nearest to the point
	public BandObj GetBandObj(int lon, int lat) {
		// A null answer from the engine is passed through as null; otherwise BandObj parses the
		// bytes.
		byte[] res = PathEngine.getBandObj(lon, lat);
		return res == null ? null : new BandObj(res);
	}

	public void SetDestination(int lon, int lat) {
		m_iEndLon = lon;
		m_iEndLat = lat;
	}

	public int GetSrcBandDist(int lon, int lat) {
		return PathEngine.getBandDist(lon, lat);
	}

	public int GetLonLatDist(int lon1, int lat1, int lon2, int lat2) {
		return PathEngine.getLonLatDist(lon1, lat1, lon2, lat2);
	}

	// set traffic advice, default no
	public void SetTrafAdv(boolean bAdv) {
		if (bAdv) {
			// Sets bit 16; clearing masks with 0xFF00FFFF, which zeroes bits 16 to 23 only.
			m_iFindOpt |= 0x01 << 16; 
		} else {
			 m_iFindOpt &= 0xFF00FFFF;
		}
	}

	// set toll advice , default no
	public void SetTollAdv(boolean bAdv) {
		if (bAdv) {
			// Sets bit 8; clearing masks with 0xFFFF00FF, which zeroes bits 8 to 15 only.
			m_iFindOpt |= 0x01 << 8; 
		} else {
			 m_iFindOpt &= 0xFFFF00FF;
		}
	}

	// set search type , default 0
	public void SetSearchType(int iSearchType) {
		// Only the value 1 sets bit 0; any other value clears the whole low byte, so
		// SetSearchType(2) acts like SetSearchType(0).
		if (iSearchType == 1) {
			m_iFindOpt |= 0x01; 
		} else {
		     m_iFindOpt &= 0xFFFFFF00;
		}
	}

	// find route , if find route success return FINDRES_FOUND_EXACT ,else FINDRES_NOT_FOUND
	public int Find() {
	    // clean all cache data before find route 
	    m_LinkCache.clean();
        m_NodeCache.clean();
        m_LinkDataCache.clean();

	    // Results are dropped before any engine call, so PathFinderGetLinkRes returns null after a
	    // failure and the route is rebuilt after a success.
	    m_RouteRes = null;
        m_FindRes = null;
        m_bStop = false;
	    // With pass points P0..Pn the legs are start to P0, each Pi to Pi+1, and Pn to the
	    // destination. Only the first leg uses every start point; later legs start from a single
	    // point.
	    if (passpntlist.size() > 0) {
	        // has pass point , so need to find route by pass point 
	        // find route from anchor to first pass point
	        byte[] res = PathEngine.findPath(m_iStartLon, m_iStartLat, 
                    ((MapCoordinate) passpntlist.get(0)).x, ((MapCoordinate) passpntlist.get(0)).y, this.m_iFindOpt);
	        if (res == null) {
	            return FINDRES_NOT_FOUND;
	        }
	        
	        // store last appended link object id
	        int endobjid = 0;
	        // store last appended link mapid
	        int endmapid = 0;
        
	        // getInt, return data : 0 : ok
	        ByteBuffer smyBuffer = ByteBuffer.wrap(res);
	        // The first int must be 0, and an exec code above 2000 counts as failure; the third
	        // int is the number of (int map id, short link id) pairs that follow.
	        int x = smyBuffer.getInt();
	        if (0 != x) {
	            Log.e("PathFinder", "FINDRES_NOT_FOUND, 0 != smyBuffer.getInt()");
                return FINDRES_NOT_FOUND;
            }
	        int execres = smyBuffer.getInt();
            if (execres > 2000) {
                Log.e("PathFinder", "FINDRES_NOT_FOUND, execres > 2000");
                return FINDRES_NOT_FOUND;
            }
	        // linkcount of start to first pass point
	        int slinkcnt = smyBuffer.getInt();
	        
	        // pass point link data
	        ArrayList mybufferlist = new ArrayList(1);
	        int plinkcnt = 0;
	        // between first pass point to all pass point
	        if (passpntlist.size() > 1) {
	            int i = 0; 
	            // One leg per consecutive pair, so three pass points give two middle legs. Every
	            // header is checked here, before any Link is fetched, so a failing leg ends Find
	            // without a partial result.
	            for (i = 0; i < passpntlist.size() - 1; i++) {
                    int Lon[] = new int [1];
                    int Lat[] = new int [1];
	                Lon[0] = ((MapCoordinate) passpntlist.get(i)).x;
	                Lat[0] = ((MapCoordinate) passpntlist.get(i)).y;
	                byte[] pres = PathEngine.findPath(Lon, Lat, 
                            ((MapCoordinate) passpntlist.get(i + 1)).x, ((MapCoordinate) passpntlist.get(i + 1)).y, this.m_iFindOpt);
	                if (pres == null) {
	                    return FINDRES_NOT_FOUND;
	                }
	                
	                ByteBuffer pmyBuffer = ByteBuffer.wrap(pres);
	                int startres = pmyBuffer.getInt();
	                if (0 != startres) {
                        System.out.println("path engine ret data error");
                        return FINDRES_NOT_FOUND;
                    }
	                execres = pmyBuffer.getInt();
	                if (execres > 2000) {
	                    System.out.println("path engine ret code : " + execres);
	                    return FINDRES_NOT_FOUND;
	                }
	                // get pass point link count
	                plinkcnt = pmyBuffer.getInt();
	                // A new wrap of pres is stored, and the merge loop below reads its three
	                // header ints again before the link pairs.
	                mybufferlist.append(ByteBuffer.wrap(pres));
	            }
            }
	        
            // pass point to end point 
            int [] Lon = new int [1];
            int [] Lat = new int [1];
            Lon[0] = ((MapCoordinate) passpntlist.get(passpntlist.size() - 1)).x;
            Lat[0] = ((MapCoordinate) passpntlist.get(passpntlist.size() - 1)).y;
            byte[] eres = PathEngine.findPath(Lon, Lat, 
	                    this.m_iEndLon, this.m_iEndLat, this.m_iFindOpt);
            if (eres == null) {
                return FINDRES_NOT_FOUND;
            }
            
            ByteBuffer emyBuffer = ByteBuffer.wrap(eres);
            int startres = emyBuffer.getInt();
            if (0 != startres) {
                System.out.println("path engine ret data error");
                return FINDRES_NOT_FOUND;
            }
            execres = emyBuffer.getInt();
            if (execres > 2000) {
                System.out.println("path engine ret code : " + execres);
                return FINDRES_NOT_FOUND;
            }
            // get end link size
            int elinkcnt = emyBuffer.getInt();
            
            // total link count
            int nlinkcnt = elinkcnt + plinkcnt + slinkcnt;
            // get all find result in result list
            m_FindRes = new ArrayList(nlinkcnt);
            int smapid = 0;
            int slinkid = 0;
            
            // start ---> first pass point
            for (int i = 0; i < slinkcnt; i++) {
                smapid = smyBuffer.getInt();
                slinkid = (char) smyBuffer.getShort();
                Link link = getLink(smapid, slinkid);
                endobjid = link.m_iObjID;
                endmapid = smapid;
                m_FindRes.append(link);
            }

            // first pass point to last pass point
            if (mybufferlist.size() > 0) {
                for (int j = 0; j < mybufferlist.size(); j++) {
                    ByteBuffer pmyBuffer = (ByteBuffer) mybufferlist.get(j);
                    // skip result flag and exec code
                    pmyBuffer.getInt();
                    pmyBuffer.getInt();
                    // linkcount of pass point
                    int cnt = pmyBuffer.getInt();
                    // Only the first pair of a leg can be dropped, and only when both its map id
                    // and link id match the last appended link. For example, a leg ending with (7,
                    // 12) followed by one starting with (7, 12) keeps a single copy.
                    for (x = 0; x < cnt; x++) {
                        if (0 == x) {
                            smapid = pmyBuffer.getInt();
                            slinkid = (char) pmyBuffer.getShort();
                            if (smapid == endmapid && slinkid == endobjid) {
                                // overlap first link between to section
                                continue;
                            }
                        } else {
                            smapid = pmyBuffer.getInt();
                            slinkid = (char) pmyBuffer.getShort();
                        }
                        Link link = getLink(smapid, slinkid);
                        endobjid = link.m_iObjID;
                        endmapid = smapid;
                        m_FindRes.append(link);
                    }
                }
            }

            // last pass point to end point 
            for (int k = 0; k < elinkcnt; k++) {
                if (0 == k) {
                    smapid = emyBuffer.getInt();
                    slinkid = (char) emyBuffer.getShort();
                    if (smapid == endmapid && slinkid == endobjid) {
                        // overlap first link between to section
                        continue;
                    }
                } else {
                    smapid = emyBuffer.getInt();
                    slinkid = (char) emyBuffer.getShort();
                }
                Link link = getLink(smapid, slinkid);
                m_FindRes.append(link);
            }
	        
        } else {
            // find route by two point ; from start to end point
            byte[] res = PathEngine.findPath(m_iStartLon, m_iStartLat, m_iEndLon, m_iEndLat, m_iFindOpt);
            if (res == null) {
                return FINDRES_NOT_FOUND;
            }
            ByteBuffer myBuffer = ByteBuffer.wrap(res);
            int startres = myBuffer.getInt();
            if (startres != 0) {
                return FINDRES_NOT_FOUND;
            }

            int execres = myBuffer.getInt();
            if (execres > 2000) {
                return FINDRES_NOT_FOUND;
            }
            int linkcnt = myBuffer.getInt();
            // get all find result in result list
            m_FindRes = new ArrayList(linkcnt);

            // put all find result into m_FindRes
            for (int i = 0; i < linkcnt; i++) {
                int smapid = myBuffer.getInt();
                int slinkid = (char) myBuffer.getShort();
                Link link = getLink(smapid, slinkid);
                m_FindRes.append(link);
            }
        }
        // This is the only point where the stop flag is read, after every engine call and Link
        // fetch.
        if (m_bStop) {
            m_FindRes = null;
            return FINDRES_NOT_FOUND;
        }
        return FINDRES_FOUND_EXACT;
	}

	/**
	 * Returns the live list; PathFinderGetRouteRes can remove links from it while building
	 * geometry.
	 */
	public ArrayList PathFinderGetLinkRes() {
		return this.m_FindRes;
	}
	
	/**
	 * Built once after each Find and then reused; stays null when there is no link result or the
	 * build gives up on missing data.
	 */
	public RouteData PathFinderGetRouteRes() {
		if (m_RouteRes == null) {
			PathFinderBuildRouteData();
		}		
		return m_RouteRes;
	}

	/**
	 * Returns true when the link's first vertex is nearer the first start point than the
	 * destination. In that case the end is cut at the start and the beginning at the destination;
	 * otherwise the reverse. For example, distances of 100 to start and 900 to destination give
	 * true, and the caller emits the coordinates in stored order. pLink is only checked for null.
	 */
	boolean CutSingleLink(LinkData pReSingleLink, Link pLink) {
      boolean direction = false;
      if (pReSingleLink != null && pLink != null) {
          MapCoordinate pSrcMapCrd = new MapCoordinate(
                  this.m_iStartLon[0], this.m_iStartLat[0]);

          MapCoordinate pGeoMapCrd = new MapCoordinate(
                  pReSingleLink.m_pLonLatx[0], pReSingleLink.m_pLonLaty[0]);

          int dist2src = GisToolSet.GetLonLatDist(pSrcMapCrd, pGeoMapCrd);

          MapCoordinate pDesMapCrd = new MapCoordinate(this.m_iEndLon,
                  this.m_iEndLat);

          pGeoMapCrd = new MapCoordinate(pReSingleLink.m_pLonLatx[0],
                  pReSingleLink.m_pLonLaty[0]);

          int dist2des = GisToolSet.GetLonLatDist(pDesMapCrd, pGeoMapCrd);
          if (dist2src < dist2des) {
              pReSingleLink.cutEnd(this.m_iStartLon[0], this.m_iStartLat[0]);
              pReSingleLink.cutBegin(this.m_iEndLon, this.m_iEndLat);
              direction = true;
          } else {
              pReSingleLink.cutBegin(this.m_iStartLon[0], this.m_iStartLat[0]);
              pReSingleLink.cutEnd(this.m_iEndLon, this.m_iEndLat);
              direction = false;
          }
      }
      return direction;
	}

	// build find route result ; cut geom data to right form
	void PathFinderBuildRouteData() {
	    // Without a link result m_RouteRes stays null.
	    if (null == m_FindRes) {
	        return;
	    }
		m_RouteRes = new RouteData();
		// For two or more links, the first and last links are trimmed at the start and
		// destination, and interior links are adjusted where map ids cross 100000; a single link
		// is handled by CutSingleLink.
		if (1 != m_FindRes.size()) {
            Link pLink1;
            Link pLink2;
            LinkData resobj1;
            LinkData resobj2;
            // left source side
            pLink1 = (Link) m_FindRes.get(0);
            pLink2 = (Link) m_FindRes.get(1);
            if (pLink1 == null || pLink2 == null) {
                m_RouteRes = null;
                return;
            }
            resobj1 = getLinkData(pLink1.m_iMapID, pLink1.m_iObjID);
            resobj2 = getLinkData(pLink2.m_iMapID, pLink2.m_iObjID);
            if (resobj1 == null || resobj2 == null) {
                m_RouteRes = null;
                return;
            }

            // From how the codes are used below: 1 walks both links in stored order, 2 walks link1
            // forward and link2 backward, 3 walks both backward, and 4 walks link1 backward and
            // link2 forward.
            int conndirection = resobj1
                    .LinkDataGetConnDirection(resobj1, resobj2);
            switch (conndirection) {
            case 1:
            case 2:
                resobj1.cutEnd(this.m_iStartLon[0], this.m_iStartLat[0]);
                break;
            case 3:
            case 4:
                resobj1.cutBegin(this.m_iStartLon[0], this.m_iStartLat[0]);
                break;
            default:
                break;
            }
            
            // lastLink and lastGeom track the previously kept link as the loop moves forward.
            Link lastLink = pLink1;
            LinkData lastGeom = resobj1;
            int i = 1;
            
            // Only interior indices 1 to size-2 are visited; the loop bound is read again on each
            // pass because links may be removed.
            while (i < m_FindRes.size() - 1) {
                int nLonLatLen1 = lastGeom.m_pLonLatx.length;
                Link pLink = (Link) m_FindRes.get(i);
                int conntindex1;
                int cutindex;
                int connindex;
                int conntindex2;
                int nLonLatLen2;
                LinkData resobj = getLinkData(
                        pLink.m_iMapID, pLink.m_iObjID);
                if (null == resobj) {
                    i++;
                    continue;
                }
                nLonLatLen2 = resobj.m_pLonLatx.length;
                // map id crosses the 100000 boundary between the last link and this one
                if (i > 1 && pLink.m_iMapID < 100000
                        && lastLink.m_iMapID > 100000) {
                    {
                        Link lastbutonelink = (Link) m_FindRes.get(i - 2);
                        if (lastbutonelink == null) {
                            i++;
                            continue;
                        }
                        LinkData lastbutonegeom = getLinkData(
                                lastbutonelink.m_iMapID, lastbutonelink.m_iObjID);
                        conntindex1 = lastGeom.LinkDataGetConntIndex(lastGeom, 
                                lastbutonegeom);
                        Link nextLink = (Link) m_FindRes.get(i + 1);
                        if (nextLink == null) {
                            i++;
                            continue;
                        }
                        LinkData nextgeom = getLinkData(
                                nextLink.m_iMapID, nextLink.m_iObjID);
                        conntindex2 = resobj.LinkDataGetConntIndex(resobj, nextgeom);
                        int tempLon1;
                        int tempLat1;
                        // If the previous link joins the one before it at vertex 0, its far end is
                        // its last vertex; otherwise it is its first vertex.
                        if (conntindex1 == 0) {
                            tempLon1 = lastGeom.m_pLonLatx[nLonLatLen1 - 1];
                            tempLat1 = lastGeom.m_pLonLaty[nLonLatLen1 - 1];
                        } else {
                            tempLon1 = lastGeom.m_pLonLatx[0];
                            tempLat1 = lastGeom.m_pLonLaty[0];
                        }
                        // cutindex is the current link's vertex nearest the previous link's far
                        // end; connindex is its vertex nearest the previous link's joining vertex.
                        cutindex = resobj.getCloestIndex(tempLon1,
                                tempLat1);
                        connindex = resobj.getCloestIndex(lastGeom.m_pLonLatx[conntindex1], 
                                lastGeom.m_pLonLaty[conntindex1]);
                        // The current link is cut at whichever index lies nearer the end being
                        // kept. When connindex is chosen, remove(--i) drops the previous link. For
                        // example, with i = 3 the link at 2 is removed, the current link slides to
                        // 2, and the i++ below returns i to 3, the next link.
                        if (conntindex2 == 0) {
                            if (connindex >= cutindex) {
                                resobj.cutEndIndex(cutindex);
                            } else {
                                resobj.cutEndIndex(connindex);
                                m_FindRes.remove(--i);
                            }
                        } else {
                            if (connindex <= cutindex) {
                                resobj.cutBegIndex(cutindex);
                            } else {
                                resobj.cutBegIndex(connindex);
                                m_FindRes.remove(--i);
                            }
                        }
                    }
                } else if (i > 1 && pLink.m_iMapID > 100000
                        && lastLink.m_iMapID < 100000) {
                    Link lastbutonelink = (Link) m_FindRes.get(i - 2);
                    if (lastbutonelink == null) {
                        i++;
                        continue;
                    }
                    LinkData lastbutonegeom = getLinkData(
                            lastbutonelink.m_iMapID, lastbutonelink.m_iObjID);
                    conntindex1 = lastGeom.LinkDataGetConntIndex(lastGeom,
                            lastbutonegeom);

                    Link nextLink = (Link) m_FindRes.get(i + 1);
                    LinkData nextgeom = getLinkData(
                            nextLink.m_iMapID, nextLink.m_iObjID);
                    conntindex2 = resobj.LinkDataGetConntIndex(resobj, nextgeom);
                    int tempLon1;
                    int tempLat1;
                    // The roles are swapped here: the far end is taken from the current link, and
                    // the previous link's geometry is cut.
                    if (conntindex2 == 0) {
                        tempLon1 = resobj.m_pLonLatx[nLonLatLen2 - 1];
                        tempLat1 = resobj.m_pLonLaty[nLonLatLen2 - 1];
                    } else {
                        tempLon1 = resobj.m_pLonLatx[0];
                        tempLat1 = resobj.m_pLonLaty[0];
                    }
                    cutindex = lastGeom.getCloestIndex(tempLon1,
                            tempLat1);
                    connindex = lastGeom.getCloestIndex(resobj.m_pLonLatx[conntindex2],
                            resobj.m_pLonLaty[conntindex2]);
                    if (conntindex1 == 0) {
                        if (connindex >= cutindex) {
                            lastGeom.cutEndIndex(cutindex);
                        } else {
                            lastGeom.cutEndIndex(connindex);
                            // remove(i--) drops the current link, and the i++ that follows leaves
                            // i on the link that slid into its place; lastLink is still set to the
                            // removed link.
                            m_FindRes.remove(i--);
                            lastLink = pLink;
                            lastGeom = resobj;
                            i++;
                            continue;
                        }
                    } else {
                        if (connindex <= cutindex) {
                            lastGeom.cutBegIndex(cutindex);
                        } else {
                            lastGeom.cutBegIndex(connindex);
                            m_FindRes.remove(i--);
                            lastLink = pLink;
                            lastGeom = resobj;
                            i++;
                            continue;
                        }
                    }
                }
                lastLink = pLink;
                lastGeom = resobj;
                i++;
            }
            
            // right destination side
            pLink1 = (Link) m_FindRes.get(m_FindRes.size() - 2);
            resobj1 = getLinkData(
                    pLink1.m_iMapID, pLink1.m_iObjID);

            pLink2 = (Link) m_FindRes.get(m_FindRes.size() - 1);
            resobj2 = getLinkData(
                    pLink2.m_iMapID, pLink2.m_iObjID);

            conndirection = resobj1.LinkDataGetConnDirection(resobj1,
                    resobj2);
            // When link2 is walked forward (codes 1 and 4) its beginning is cut at the
            // destination; when it is walked backward, its end is cut.
            switch (conndirection) {
            case 1:
            case 4:
                resobj2.cutBegin(this.m_iEndLon, this.m_iEndLat);
                break;
            case 2:
            case 3:
                resobj2.cutEnd(this.m_iEndLon, this.m_iEndLat);
                break;
            default:
                break;
            }
        } else {
            // Points are added directly here; the pair loop below then runs zero times, because
            // size-1 is 0.
            Link link = (Link) this.m_FindRes.get(0);
            LinkData linkdata = getLinkData(
                    link.m_iMapID, link.m_iObjID);
            // the cut result tells whether the coordinates run from start to end
            boolean direction = CutSingleLink(linkdata, link);
            if (direction) {
                for (int index = 0; index < linkdata.m_pLonLatx.length; index++) {
                    this.m_RouteRes.addPoint(linkdata.m_pLonLatx[index],
                            linkdata.m_pLonLaty[index]);
                }
            } else {
                for (int index = linkdata.m_pLonLatx.length - 1; index >= 0; index--) {
                    this.m_RouteRes.addPoint(linkdata.m_pLonLatx[index],
                            linkdata.m_pLonLaty[index]);
                }
            }
        }

		// collect the route points link by link
		for (int i = 0; i < m_FindRes.size() - 1; i++) {
			Link pLink1 = (Link) m_FindRes.get(i);
			Link pLink2 = (Link) m_FindRes.get(i + 1);

			LinkData pRouteInfo1 = getLinkData(
                    pLink1.m_iMapID, pLink1.m_iObjID);
			LinkData pRouteInfo2 = getLinkData(
                    pLink2.m_iMapID, pLink2.m_iObjID);
			if (pRouteInfo1 == null || pRouteInfo2 == null) {
				continue;
			}
		
			int data1_size = pRouteInfo1.m_pLonLatx.length;
			int data2_size = pRouteInfo2.m_pLonLatx.length;

			int conndirection = pRouteInfo1.LinkDataGetConnDirection(
					pRouteInfo1, pRouteInfo2);

			switch (conndirection) {
			case 1:
			case 2:
				for (int j = 0; j < data1_size; j++) {
					m_RouteRes.addPoint(pRouteInfo1.m_pLonLatx[j],
                            pRouteInfo1.m_pLonLaty[j]);
				}
				break;
			case 3:
			case 4:
				for (int j = data1_size - 1; j >= 0; j--) {
					m_RouteRes.addPoint(pRouteInfo1.m_pLonLatx[j],
                            pRouteInfo1.m_pLonLaty[j]);
				}
				break;
			default:
				break;
			}
			if (i != (m_FindRes.size() - 2)) {
				continue;
			}
			switch (conndirection) {
			case 1:
			case 4:
				for (int j = 0; j < data2_size; j++) {
					m_RouteRes.addPoint(pRouteInfo2.m_pLonLatx[j],
                            pRouteInfo2.m_pLonLaty[j]);
				}

				break;
			case 2:
			case 3:
				for (int j = data2_size - 1; j >= 0; j--) {
					m_RouteRes.addPoint(pRouteInfo2.m_pLonLatx[j],
                            pRouteInfo2.m_pLonLaty[j]);
				}
				break;
			default:
				break;
			}
		}
		// Trims the arrays so their length equals the point count.
		m_RouteRes.end();
	}


	/**
	 * Parallel longitude and latitude arrays that only PathFinder fills, because the constructor,
	 * addPoint and end are private.
	 */
	public static class RouteData {
		private RouteData() {
		}

		// route point long data
		public int[] m_iLonData;
		// route point lat data
		public int[] m_iLatData;
		// route length
		public int m_iLength;
		// route time 
		public int m_iTimeLength;
		// data count 
		private int m_iValideLength;

		/**
		 * When full, capacity grows to (count+10)*4/3: the first point allocates 13 slots, the
		 * 14th gives 30, and the 31st gives 53.
		 */
		private void addPoint(int Longitude, int Latitude) {
			if (m_iLonData == null || m_iLatData == null
					|| m_iValideLength >= m_iLonData.length) {
				int[] reslong = new int[(m_iValideLength + 10)
						* 4 / 3];
				int[] reslat = new int[(m_iValideLength + 10)
						* 4 / 3];
				if (m_iLonData != null && m_iLatData != null) {
					System.arraycopy(m_iLonData, 0, reslong, 0,
							m_iValideLength);
					System.arraycopy(m_iLatData, 0, reslat, 0,
							m_iValideLength);
				}
				m_iLonData = reslong;
				m_iLatData = reslat;

			}

			m_iLonData[m_iValideLength] = Longitude;
			m_iLatData[m_iValideLength] = Latitude;
			m_iValideLength++;
		}

		/**
		 * After this call, m_iLonData.length is the number of points, which is how callers can
		 * read the count, since m_iValideLength is private.
		 */
		private void end() {
			if (m_iValideLength != m_iLonData.length) {
				int[] reslong = new int[m_iValideLength];
				int[] reslat = new int[m_iValideLength];

				System.arraycopy(m_iLonData, 0, reslong, 0,
						m_iValideLength);
				System.arraycopy(m_iLatData, 0, reslat, 0,
						m_iValideLength);
				m_iLonData = reslong;
				m_iLatData = reslat;
			}
		}
	}
}
