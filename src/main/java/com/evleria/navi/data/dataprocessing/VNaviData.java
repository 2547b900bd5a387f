/*
 * Turns the map's computed route into guidance data: the shape points of all links go, in driving
 * order and with heights, into one flat array, which is cut into Route segments holding point
 * ranges, sound ids, icons and road names. VNaviDataGetVNData drives it, sizing the arrays through
 * VNaviDataSetTotalPointNum and then filling them inline for one link or through
 * VNaviDataVoiceBulid for more. Static lists and m_nPreLinkResult carry state between calls, so
 * one build must run start to finish on one instance. getRouteID, getColor,
 * VNaviDataCalculateDistance and UpdateTIMsg later read those arrays.
 */
package com.evleria.navi.data.dataprocessing;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Link;
import com.evleria.maplet.LinkData;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.Node;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.maplet.trafinfo.TIService;
import com.evleria.navi.MainInfo;
import com.evleria.navi.data.highvoice.HighPathDataPool;
import com.evleria.navi.data.highvoice.HighVoiceInfo;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.maplet.MapEnvelope;
import com.evleria.navi.pub.PubFunction;
import com.evleria.navi.pub.RoadName2ID;
import com.evleria.navi.data.TrafficCameraInfo;
import com.evleria.navi.pub.VNaviReqInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class VNaviData {
    /**
     * Return pair for AddPathPointData: the next free index in m_pCoordinates, and the Route the
     * caller should keep filling. That Route differs from the one passed in whenever a pass point
     * was inserted, because the incoming Route is closed at the pass point and a fresh one begins
     * there.
     */
    private class AddPathPointRes {
        int nPos;
        Route route;
    }

    /**
     * Return pair for AddPointDataWithCamera. That method always puts back the Route it was given,
     * so callers in practice only read the advanced nPos from it.
     */
    private class AddPointRes {
        int nPos;
        Route route;
    }

    /**
     * One traffic camera snapped onto the route. x, y and z are the foot of the perpendicular from
     * the camera to a link segment, with an interpolated height. prop, type and speed are copied
     * from the camera record. pos is an index into m_pCoordinates, and SoundList with nLength
     * holds the one or two sound ids queued for it.
     */
    public class CamPoint {
        int[] SoundList;
        int nLength;
        int pos;
        int prop;
        int speed;
        int type;
        int x;
        int y;
        short z;
    }

    /**
     * A pass point projected onto the route. x and y are the closest point on the nearest segment,
     * z is the height of that segment's end point, and index is the segment's end index k within
     * its link, so the point lies between shape points index-1 and index. index_length is given
     * the same value.
     */
    public class PathPoint {
        int index;
        int index_length;
        int x;
        int y;
        short z;
    }

    /**
     * Static, so shared by every instance of this class: the link nearest to each pass point, in
     * pass-point order. GetPathListPoint fills it and VNaviDataVoiceBulid consumes it in step with
     * m_nPathPointIndex.
     */
    public static ArrayList m_poPojLinkList;
    /**
     * Static companion of m_poPojLinkList with the same order and at most three entries, since
     * GetPathListPoint reads exactly three pass-point slots.
     */
    public static PathPoint[] m_poPathPoint;
    /**
     * Static reference to the route link list taken from the map while VNaviDataVoiceBulid runs;
     * VNaviDataFree and the constructor set it back to null.
     */
    public static ArrayList m_pLinkList;
    /**
     * Every route shape point in driving order, sized m_nPointsNum + 1. The array object is also
     * the monitor that VNaviDataFree and VNaviDataCalculateDistance lock on, so replacing the
     * array changes which monitor those blocks use.
     */
    public MapCoordinate[] m_pCoordinates = null;
    /**
     * Height for each entry of m_pCoordinates, at the same index, written together with it by
     * every point writer.
     */
    public short[] m_CoorHigh = null;
    /**
     * Map id of each Route in m_vSubWay, filled by getRouteID; one slot longer than the Route
     * vector, so the last slot stays 0.
     */
    public int[] m_mapID = null;
    /**
     * Link object id of each Route, filled by getRouteID alongside m_mapID and used with it by
     * getColor to look up traffic values.
     */
    public int[] m_linkID = null;

    /**
     * Traffic value per Route, read from the map by getColor; getPointColor spreads it over the
     * points each Route covers.
     */
    public int[] m_RColor = null;
    public int[] m_PColor = null;//每个点的颜色
    /**
     * For each point index, the distance left from that point to the last point along the line;
     * built by VNaviDataCalculateDistance.
     */
    public int[] m_pCurToEndDis = null;
    /**
     * The ordered Route segments of the whole route. Their m_nStartPoint and m_nEndPoint index
     * into m_pCoordinates, and consecutive Routes usually share their boundary index.
     */
    public Vector<Route> m_vSubWay = null;
    /**
     * One getRouteCopy result for each Route of m_vSubWay, in the same order, made at the end of
     * VNaviDataGetVNData.
     */
    public Vector<Route> m_vSubWay_RouteName = null;
    /**
     * Allocated with 11 slots in the constructor and released in VNaviDataFree.
     */
    public int[] m_pnAheadSoundList = null;
    public boolean m_bVoiceReady = false;
    /**
     * Sum of the time length of the first link of each pair handled in VNaviDataVoiceBulid.
     */
    public int m_NaviTime = 0;
    /**
     * Three slots from the constructor; set to null by VNaviDataVoiceBulid and by VNaviDataFree.
     */
    public MapCoordinate[] m_pPathPointList = null;
    /**
     * Index of the next pass point still to be matched. It advances each time a link equal to
     * m_poPojLinkList at this index is written by AddPathPointData, and AddPathPointData reads
     * m_poPathPoint and writes m_poPojLinkID at this index.
     */
    public int m_nPathPointIndex = 0;
    /**
     * Guards only the replacement of m_vTIMsg in UpdateTIMsg.
     */
    Object mTIMsgLock = new Object();
    /**
     * Request whose m_Coordinate1 and m_Coordinate2 are used as start and end when trimming the
     * first and last link and when ordering a single-link route.
     */
    VNaviReqInfo m_pReqInfo;
    byte m_nDataType;
    public short m_nSubNum;
    /**
     * First an estimate summed in VNaviDataSetTotalPointNum to size the coordinate arrays; after a
     * build it is overwritten with the number of points actually written.
     */
    public int m_nPointsNum;
    /**
     * Route length: the single link's length, or the sum of link lengths added pair by pair in
     * VNaviDataVoiceBulid; VNaviDataCalculateDistance replaces it with the summed point-to-point
     * distance.
     */
    public int m_nDistance;
    public int m_nDisLeft;
    public byte m_nAheadVoiceLength;
    public Vector<CamPoint> m_vCamera = null;
    /**
     * Join type, 1 to 4 from VNaviDataJudgeRoadDirection, of the link written last. The point
     * writers read it to write a link reversed when the same link object id is met again right
     * after a reversing join.
     */
    public int m_nPreLinkResult;
    /**
     * Holds each Route's m_nEndPoint, filled by getRouteID; getPointColor takes consecutive
     * entries as the point range of each Route.
     */
    public int[] m_linkpointstart = null;
    /**
     * Traffic-message anchor points for the route, rebuilt as a new vector by each UpdateTIMsg
     * call.
     */
    public Vector<TIMsgPoint> m_vTIMsg = null;
    /**
     * For each pass point, the index in m_pCoordinates where its projected point was inserted;
     * three slots, written by AddPathPointData.
     */
    public int[] m_poPojLinkID;

    /**
     * Drops both color arrays so that the next getColor call builds them again from the current
     * ids.
     */
    public void VNaviDataColor() {
        m_RColor = null;
        m_PColor = null;
    }

    /**
     * Only stores the request and resets counters and arrays; no map data is read until
     * VNaviDataGetVNData. Because it also sets the three static lists to null, creating a new
     * instance clears the pass-point state that any other instance was using.
     */
    public VNaviData(VNaviReqInfo reqInfo) {
        m_pReqInfo = reqInfo;
        m_nDataType = 0;
        this.m_nSubNum = (short) 0;
        m_nPointsNum = 0;
        m_nDistance = 0;
        m_pCoordinates = null;
        m_CoorHigh = null;
        m_RColor = null;
        m_PColor = null;
        m_pCurToEndDis = null;
        m_nDisLeft = 0;
        m_vSubWay = null;
        m_nAheadVoiceLength = (byte) 0;
        // Eleven slots, released again by VNaviDataFree.
        m_pnAheadSoundList = new int[11];
        m_bVoiceReady = false;
        m_nPreLinkResult = 0;
        m_nPathPointIndex = 0;
        // Three slots, matching the three pass-point slots that GetPathListPoint reads.
        m_pPathPointList = new MapCoordinate[3];
        m_poPojLinkList = null;
        m_poPathPoint = null;
        m_pLinkList = null;
        m_poPojLinkID = new int[3];
        m_linkpointstart = null;
    }

    /**
     * Releases everything built for a route so the instance can be built again. Each Route in
     * m_vSubWay gets RouteFree before the vector is cleared, and static lists shared with other
     * instances are cleared too. VNaviDataVoiceBulid also calls this when a link's data is
     * missing, which leaves the instance empty.
     */
    public void VNaviDataFree() {
        int i;
        if (m_pCoordinates != null) {
            // Locks the coordinate array itself, the same monitor VNaviDataCalculateDistance holds
            // while it reads the points, so the arrays are not dropped in the middle of a distance
            // pass on that array.
            synchronized (m_pCoordinates) {
                if (!(m_pCoordinates == null && m_CoorHigh == null)) {
                    m_pCoordinates = null;
                    m_CoorHigh = null;
                }
            }
        }
        if (m_pCurToEndDis != null) {
            m_pCurToEndDis = null;
        }
        if (m_pPathPointList != null) {
            m_pPathPointList = null;
        }
        if (m_pnAheadSoundList != null) {
            m_pnAheadSoundList = null;
        }
        // m_nSubNum is first reset to the vector's actual size so that the loop frees every Route
        // the vector holds, whatever count was stored earlier.
        if (m_nSubNum > (short) 0 && m_vSubWay != null) {
            m_nSubNum = (short) m_vSubWay.size();
            for (i = 0; i < m_nSubNum; i++) {
                Route pRoute = m_vSubWay.get(i);
                if (pRoute != null) {
                    pRoute.RouteFree();
                }
            }
            m_vSubWay.clear();
            m_vSubWay = null;
        }
        if (m_vCamera != null) {
            for (i = 0; i < m_vCamera.size(); i++) {
                CamPoint point = m_vCamera.get(i);
            }
            m_vCamera.clear();
            m_vCamera = null;
        }
        m_mapID = null;
        m_linkID = null;
        m_RColor = null;
        m_PColor = null;
        // These three lists are static, so clearing them here also clears what any other instance
        // sees.
        m_poPojLinkID = null;
        m_pLinkList = null;
        m_poPojLinkList = null;
        m_poPathPoint = null;
        m_nPathPointIndex = 0;
        m_linkpointstart = null;
    }

    /**
     * Walks the points from last to first and records the distance still to go at each. With three
     * points A, B, C: slot 2 gets 0, slot 1 gets |BC|, and after the loop i is 0, so slot 0 gets
     * |BC|+|AB|, which also becomes m_nDistance. A null point adds nothing and passes the running
     * total on unchanged.
     */
    public void VNaviDataCalculateDistance() {
        int i, nTotalLength = 0, nTempLength;
        int[] pCurToEndDis = null;
        MapCoordinate[] pCoordinates = m_pCoordinates;
        if (m_nPointsNum >= 0 && pCoordinates != null) {
            // One slot more than the point count, matching the size of the coordinate arrays.
            pCurToEndDis = new int[(m_nPointsNum + 1)];
            synchronized (pCoordinates) {
                // Stops at i = 1 because each step measures point i to point i-1; the first
                // point's slot is filled after the loop.
                for (i = m_nPointsNum - 1; i > 0; i--) {
                    pCurToEndDis[i] = nTotalLength;
                    if (pCoordinates[i] != null) {
                        nTempLength = GisToolSet.GetLonLatDist(pCoordinates[i], pCoordinates[i - 1]);
                        nTotalLength += nTempLength;
                    }
                }
            }
            // After the loop i is 0, or -1 when there are no points, which is taken as 0, so this
            // stores the full length for the first point.
            pCurToEndDis[Math.max(i, 0)] = nTotalLength;
            m_nDistance = nTotalLength;
            if (m_pCurToEndDis != null) {
                m_pCurToEndDis = null;
            }
            // The new array is built completely before it is published, so readers of
            // m_pCurToEndDis see either the old or the finished array.
            m_pCurToEndDis = pCurToEndDis;
        }
    }

    /**
     * Copies up to min(nLength, nAddNum) points from parallel x, y and z arrays into the
     * coordinate arrays starting at nPos, and returns how many were written. bAsc true takes the
     * first n in order; false takes the last n in reverse order. Example: nLength 5, nAddNum 4 and
     * bAsc false copies source indices 4, 3, 2, 1 and returns 4. It returns 0 without writing when
     * arrays are null, counts are not positive or nPos is already at or past m_nPointsNum.
     */
    int VNaviDataAddPoints(int nPos, int[] pLons, int[] pLats, short[] high, int nLength, int nAddNum, boolean bAsc) {
        int i, nCount = 0;
        MapCoordinate tempcoor;
        int nNumber = nLength > nAddNum ? nAddNum : nLength;
        if (!(m_pCoordinates == null || nPos >= m_nPointsNum || pLons == null || pLats == null || nLength <= 0 || nAddNum <= 0)) {
            if (bAsc) {
                for (i = 0; i < nNumber; i++) {
                    tempcoor = new MapCoordinate();
                    tempcoor.x = pLons[i];
                    tempcoor.y = pLats[i];
                    m_pCoordinates[nPos + nCount] = tempcoor;
                    m_CoorHigh[nPos + nCount] = high[i];
                    nCount++;
                    // Writing stops at index m_nPointsNum - 1 even if more source points remain;
                    // the spare last slot of the arrays is never written here.
                    if (nPos + nCount >= m_nPointsNum) {
                        break;
                    }
                }
            } else {
                // Reverse walk from the last source point down to nLength - nNumber, so when
                // nAddNum is one short of nLength the source point 0 is left out.
                for (i = nLength - 1; i >= nLength - nNumber; i--) {
                    tempcoor = new MapCoordinate();
                    tempcoor.x = pLons[i];
                    tempcoor.y = pLats[i];
                    m_pCoordinates[nPos + nCount] = tempcoor;
                    m_CoorHigh[nPos + nCount] = high[i];
                    nCount++;
                    if (nPos + nCount >= m_nPointsNum) {
                        break;
                    }
                }
            }
        }
        return nCount;
    }

    /**
     * Entry point that builds the whole route from the map's current route links. It resets the
     * Route vectors, sizes everything through VNaviDataSetTotalPointNum, then handles a one-link
     * route inline and a longer route through VNaviDataVoiceBulid. Afterwards it stores a copy of
     * each Route in m_vSubWay_RouteName and fills the id arrays through getRouteID. Nothing is
     * built when the engine is null, the map has no route links or the point count comes out as
     * zero.
     */
    void VNaviDataGetVNData(NaviEngine pNaviEng) {
        if (pNaviEng != null) {
            LinkData pRouteInfo1;
            HelloMap map = MainInfo.GetInstance().GetMap();
            ArrayList linklist = map.MapGetRouteLinks();
            if (linklist != null) {
                // Fresh vectors each time, so Routes from an earlier build are not reused; the old
                // ones are only freed through VNaviDataFree.
                m_vSubWay = new Vector<>(8, 2);
                m_vSubWay_RouteName = new Vector<>(8, 2);
                m_nPathPointIndex = 0;
                if (m_poPojLinkID == null) {
                    m_poPojLinkID = new int[3];
                }
                m_nDistance = 0;
                m_NaviTime = 0;
                // Must come before any allocation: it trims the link shapes and leaves the point
                // estimate in m_nPointsNum.
                VNaviDataSetTotalPointNum(pNaviEng);
                if (m_nPointsNum > 0) {
                    Link pLink1;
                    // With cameras active the arrays are left unallocated here; the single-link
                    // branch allocates them below and VNaviDataVoiceBulid allocates them with
                    // three extra slots.
                    if (pNaviEng.m_pTrafficCamera == null || !pNaviEng.m_bCameraActive) {
                        m_pCoordinates = new MapCoordinate[(m_nPointsNum + 1)];
                        m_CoorHigh = new short[(m_nPointsNum + 1)];
                    }
                    // The link count, read again after VNaviDataSetTotalPointNum may have removed
                    // links from the list.
                    m_nSubNum = (short) linklist.size();
                    int i;
                    if (m_nSubNum == 1) {
                        Route pRoute;
                        Route pRoute2;
                        boolean bAsc = true;
                        int nPos = 0;
                        pLink1 = (Link) linklist.get(0);
                        // Link data is fetched again after VNaviDataSetTotalPointNum trimmed it,
                        // so the points written are those left by that trimming.
                        pRouteInfo1 = map.MapGetLinkData(pLink1.m_iMapID, pLink1.m_iObjID);
                        pRoute = new Route();
                        pRoute2 = new Route();
                        if (pRoute == null) {
                            return;
                        }
                        m_nDistance = pLink1.m_iLength;
                        if (m_pCoordinates == null && m_CoorHigh == null) {
                            m_pCoordinates = new MapCoordinate[(m_nPointsNum + 1)];
                            m_CoorHigh = new short[(m_nPointsNum + 1)];
                        }
                        // Chooses the order in which the single link's points are written.
                        // Directions 0 and 1 compare both ends with the destination: with d1 = 40
                        // and d2 = 900, point 0 is by the destination, so bAsc becomes false and
                        // point 0 is written last. Direction 3 always writes reversed, any other
                        // value in stored order.
                        switch (pLink1.m_iDirection) {
                            case 0:
                            case 1:
                                // store the points so that the route ends near the destination
                                MapCoordinate pCoorTmp = new MapCoordinate();
                                MapCoordinate pCoorTmp2 = new MapCoordinate();
                                MapCoordinate pCoorEnd = m_pReqInfo.m_Coordinate2;
                                pCoorTmp.x = pRouteInfo1.m_pLonLatx[0];
                                pCoorTmp.y = pRouteInfo1.m_pLonLaty[0];
                                pCoorTmp2.x = pRouteInfo1.m_pLonLatx[pRouteInfo1.m_pLonLatx.length - 1];
                                pCoorTmp2.y = pRouteInfo1.m_pLonLaty[pRouteInfo1.m_pLonLatx.length - 1];
                                int d1 = GisToolSet.GetLonLatDist(pCoorTmp, pCoorEnd);
                                int d2 = GisToolSet.GetLonLatDist(pCoorTmp2, pCoorEnd);
                                if (d1 < d2) {
                                    bAsc = false;
                                }
                                break;
                            case 3:
                                bAsc = false;
                                break;
                            default:
                                bAsc = true;
                                break;
                        }
                        // Both counts are the link's full length, so every point is written unless
                        // the arrays run out first.
                        int nAddCount = VNaviDataAddPoints(nPos, pRouteInfo1.m_pLonLatx, pRouteInfo1.m_pLonLaty, pRouteInfo1.m_pLonLatz, pRouteInfo1.m_pLonLatx.length, pRouteInfo1.m_pLonLatx.length, bAsc);
                        nPos += nAddCount;
                        if (pRouteInfo1.m_pName != null) {
                            pRoute.m_paeName = VNaviDataGetName(pRouteInfo1.m_pName);
                        }
                        // Replaces the estimate with the number of points actually written.
                        m_nPointsNum = nPos;
                        pRoute.m_nStartPoint = 0;
                        pRoute.m_iKind = pRouteInfo1.m_iKind;
                        pRoute.m_iProperty = pRouteInfo1.m_iProperty;
                        // The link Route spans indices 0 to length - 1 of the written points, with
                        // the link's kind, property, direction and ids copied on.
                        pRoute.m_nEndPoint = pRouteInfo1.m_pLonLatx.length - 1;
                        pRoute.m_iDirection = pLink1.m_iDirection;
                        pRoute.m_iLinkID = (short) pLink1.m_iObjID;
                        pRoute.m_iMapID = pLink1.m_iMapID;
                        pRoute.m_ilink_length = 0;
                        if (pRoute2 == null) {
                            pRoute.m_nIconID = 502;
                        } else {
                            pRoute.m_nIconID = 1;
                            if (pRouteInfo1.m_pName != null) {
                                pRoute2.m_paeName = VNaviDataGetName(pRouteInfo1.m_pName);
                            }
                            // The closing Route covers only the last point index to one past it
                            // and gets icon 502, while the link Route gets icon 1; it is appended
                            // after the link Route.
                            pRoute2.m_nStartPoint = pRouteInfo1.m_pLonLatx.length - 1;
                            pRoute2.m_nEndPoint = pRouteInfo1.m_pLonLatx.length;
                            pRoute2.m_nIconID = 502;
                            pRoute2.m_iKind = pRouteInfo1.m_iKind;
                            pRoute2.m_iProperty = pRouteInfo1.m_iProperty;
                            pRoute2.m_iDirection = pLink1.m_iDirection;
                            pRoute2.m_iLinkID = (short) pLink1.m_iObjID;
                            pRoute2.m_iMapID = pLink1.m_iMapID;
                            pRoute2.m_NaviTime = pLink1.m_iTimeLength;
                            pRoute2.m_ilink_length = 0;
                        }
                        pRoute.m_NaviTime = pLink1.m_iTimeLength;
                        m_vSubWay.add(pRoute);
                        if (pRoute2 != null) {
                            m_vSubWay.add(pRoute2);
                        }
                        // Two Routes for a single-link route: the link itself and the closing
                        // piece.
                        m_nSubNum = (short) m_vSubWay.size();
                    } else {
                        // Longer routes: VNaviDataVoiceBulid writes all points, builds all Routes
                        // and sets m_nPointsNum and m_nSubNum itself.
                        VNaviDataVoiceBulid(pNaviEng);
                    }
                    // Each Route of m_vSubWay contributes the result of its getRouteCopy, in the
                    // same order, so index i in both vectors refers to the same segment.
                    for (i = 0; i < m_vSubWay.size(); i++) {
                        Route routeTemp = m_vSubWay.get(i);
                        Route route = routeTemp.getRouteCopy();
                        m_vSubWay_RouteName.add(route);
                    }
                    getRouteID();
                }
            }
        }
    }

    /**
     * Merges a Route into the next one when it carries nothing to announce on its own, and returns
     * the new length. Merging moves its start point and time onto the next Route, keeps its
     * connection_id when the next has none, appends its m_ilink_length to the next Route's
     * m_pCombineStraight history, then removes and frees it. The last two Routes are never
     * examined.
     */
    int VNaviDataCombineStraight(Vector<Route> vSubWay, int nLength) {
        if (vSubWay != null) {
            int i = 0;
            // i only advances when a Route is kept; after a merge the Route now at index i, the
            // former i + 1, is tested against its new successor.
            while (i < nLength - 2) {
                Route pRoute1 = vSubWay.get(i);
                Route pRoute2 = vSubWay.get(i + 1);
                // A Route is kept when it has a non-empty sound list with a nonzero first id and
                // either its name differs from the next Route's or its m_iDirVoice is not 44 and,
                // when it is 47 or 48, m_piOutLinkID is not 1. A Route with an arrow image is
                // always kept.
                if (pRoute1.m_pSoundList != null && pRoute1.m_pSoundList[0] != 0 && pRoute1.m_nLength != 0
                        && ((pRoute1.m_paeName == null || pRoute2.m_paeName == null
                        || !pRoute1.m_paeName.equals(pRoute2.m_paeName))
                        && (pRoute1.m_paeName != null || pRoute2.m_paeName != null) || pRoute1.m_iDirVoice != 44
                        && (pRoute1.m_iDirVoice != 47 && pRoute1.m_iDirVoice != 48 || pRoute1.m_piOutLinkID != 1))
                        || pRoute1.m_szArrowImageName != null) {
                    i++;
                } else {
                    pRoute2.m_NaviTime += pRoute1.m_NaviTime;
                    pRoute2.m_nStartPoint = pRoute1.m_nStartPoint;
                    if (pRoute2.connection_id == 0 && pRoute1.connection_id != 0) {
                        pRoute2.connection_id = pRoute1.connection_id;
                    }
                    int j;
                    if (pRoute1.m_pCombineStraight != null) {
                        // The history grows by one entry. For example, if the removed Route had
                        // already absorbed two earlier Routes with history [a, b], the survivor
                        // receives [a, b, c], where c is the removed Route's own m_ilink_length.
                        pRoute2.m_pCombineStraight = new int[(pRoute1.m_pCombineStraight.length + 1)];
                        for (j = 0; j < pRoute1.m_pCombineStraight.length; j++) {
                            pRoute2.m_pCombineStraight[j] = pRoute1.m_pCombineStraight[j];
                        }
                    } else {
                        pRoute2.m_pCombineStraight = new int[1];
                    }
                    pRoute2.m_pCombineStraight[pRoute2.m_pCombineStraight.length - 1] = pRoute1.m_ilink_length;
                    // Removal shifts later Routes down by one, which is why nLength is reduced and
                    // i is not advanced.
                    Route pTRoute = vSubWay.remove(i);
                    pTRoute.RouteFree();
                    nLength--;
                }
            }
        }
        return nLength;
    }

    /**
     * Joins a Route's announcement with the next one's when the next maneuver follows closely,
     * measured by GetPointDistance over the next Route's points. Depending on the next Route's
     * first sound, either a 63 is spliced into the current list and the next Route is silenced, or
     * the next list is appended after a connector. The last two Routes are never examined.
     */
    void VNaviDataAchieveThenVoice(Vector<Route> vSubWay, int nLength, MapCoordinate[] pCoordinates, NaviEngine pNaviEng) {
        if (vSubWay != null && pCoordinates != null && pNaviEng != null) {
            for (int i = 0; i < nLength - 2; i++) {
                Route pRoute1 = vSubWay.get(i);
                Route pRoute2 = vSubWay.get(i + 1);
                // A pair is skipped when either m_iDirVoice1 is 69, when either list is empty,
                // when the current first sound is 0, when the next m_iDirVoice1 is 44, or when the
                // current is 44 and the next is 64, 62, 63, 315 or 61.
                if ((pRoute1 == null || pRoute1.m_iDirVoice1 != 69) && (pRoute2 == null || pRoute2.m_iDirVoice1 != 69)
                        && (pRoute1 == null || pRoute2 == null || pRoute1.m_nLength <= 0 || pRoute1.m_pSoundList[0] == 0
                        || pRoute1.m_iDirVoice1 != 44 || pRoute2.m_nLength <= 0 || pRoute2.m_iDirVoice1 != 64
                        && pRoute2.m_iDirVoice1 != 62 && pRoute2.m_iDirVoice1 != 63 && pRoute2.m_iDirVoice1 != 315
                        && pRoute2.m_iDirVoice1 != 61) && pRoute1.m_nLength > 0 && pRoute1.m_pSoundList[0] != 0
                        && pRoute2.m_nLength > 0 && pRoute2.m_iDirVoice1 != 44) {
                    // Length of the next Route, measured over its own point range in the
                    // coordinate array.
                    int nDis = GisToolSet.GetPointDistance(pCoordinates, pRoute2.m_nStartPoint, pRoute2.m_nEndPoint);
                    // Also requires a next Route shorter than 500. Under 45 it rules out 47 or 48
                    // followed by 47 or 48, and it skips pairs whose first sounds are both 63 or
                    // 315.
                    if ((nDis >= 45 || (pRoute1.m_iDirVoice1 != 47
                            || pRoute2.m_iDirVoice1 != 47 && pRoute2.m_iDirVoice1 != 48)
                            && (pRoute1.m_iDirVoice1 != 48 || pRoute2.m_iDirVoice1 != 47 && pRoute2.m_iDirVoice1 != 48))
                            && nDis < 500 && (pRoute1.m_pSoundList == null || pRoute2.m_pSoundList == null
                            || 63 != pRoute1.m_pSoundList[0] && 315 != pRoute1.m_pSoundList[0]
                            || 63 != pRoute2.m_pSoundList[0] && 315 != pRoute2.m_pSoundList[0])) {
                        if (pRoute2.m_nLength > 0 && pRoute2.m_pSoundList != null
                                && (63 == pRoute2.m_pSoundList[0] || 315 == pRoute2.m_pSoundList[0])) {
                            // Only for a next Route under 100 and a current list below 16.
                            // Example: list [61, 47] with length 2. The scan moves 47 to slot 2,
                            // finds 61 at slot 0 and writes 63 into slot 1, giving [61, 63, 47]
                            // with length 3; without any 61 every entry shifts and 63 lands in
                            // slot 0.
                            if (nDis < 100 && pRoute1.m_nLength < 16) {
                                int j;
                                for (j = pRoute1.m_nLength - 1; j >= 0; j--) {
                                    if (pRoute1.m_pSoundList[j] == 61) {
                                        pRoute1.m_pSoundList[j + 1] = 63;
                                        break;
                                    }
                                    pRoute1.m_pSoundList[j + 1] = pRoute1.m_pSoundList[j];
                                }
                                if (j < 0) {
                                    pRoute1.m_pSoundList[0] = 63;
                                }
                                pRoute1.m_nLength++;
                                // The next Route is then silenced so that its sound is not played
                                // a second time.
                                pRoute2.m_pSoundList[0] = 0;
                                pRoute2.m_nLength = 0;
                            }
                        } else if (pRoute1.m_nLength + pRoute2.m_nLength < 16) {
                            // The first id of GetVoiceData(0) goes between the two announcements;
                            // copying of the next list stops as soon as the current list reaches
                            // 16 entries.
                            int[] VoiceData = TurnDataInfo.GetVoiceData(0);
                            pRoute1.m_pSoundList[pRoute1.m_nLength] = VoiceData[0];
                            pRoute1.m_nLength++;
                            for (int j = 0; j < pRoute2.m_nLength; j++) {
                                pRoute1.m_pSoundList[pRoute1.m_nLength] = pRoute2.m_pSoundList[j];
                                pRoute1.m_nLength++;
                                if (pRoute1.m_nLength >= 16) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Trims the first and last link to the request's start and end, trims overlaps where
     * consecutive links cross between map ids below and above 100000, and sums the shape points of
     * all links into m_nPointsNum so the arrays can be sized. LinkData objects are edited through
     * the cut methods, and entries can be removed from the list returned by MapGetRouteLinks.
     */
    void VNaviDataSetTotalPointNum(NaviEngine pNaviEng) {
        int i = 0;
        HelloMap map = MainInfo.GetInstance().GetMap();
        if (pNaviEng != null) {
            ArrayList pLinkList = map.MapGetRouteLinks();
            if (pLinkList != null && pLinkList.size() > 0) {
                Link pLink1;
                LinkData pRouteInfo1;
                Link pLink2;
                LinkData pRouteInfo2;
                int nResult;
                Link lastLink;
                LinkData lastGeom;
                // With one link, whichever request point lies nearer to point 0 decides how both
                // ends are cut: if the start is nearer, cutEnd gets the start and cutBegin the
                // destination, otherwise the other way round.
                if (pLinkList.size() == 1) {
                    Link pLink = (Link) pLinkList.get(0);
                    LinkData resobj = map.MapGetLinkData(pLink.m_iMapID, pLink.m_iObjID);
                    int[] m_pLonLatx = resobj.m_pLonLatx;
                    int[] m_pLonLaty = resobj.m_pLonLaty;
                    int dist2src1 = GisToolSet.GetLonLatDist(m_pReqInfo.m_Coordinate1, new MapCoordinate(resobj.m_pLonLatx[0], resobj.m_pLonLaty[0]));
                    int dist2des1 = GisToolSet.GetLonLatDist(m_pReqInfo.m_Coordinate2, new MapCoordinate(resobj.m_pLonLatx[0], resobj.m_pLonLaty[0]));
                    if (dist2src1 < dist2des1) {
                        resobj.cutEnd(m_pReqInfo.m_Coordinate1.x, m_pReqInfo.m_Coordinate1.y);
                        resobj.cutBegin(m_pReqInfo.m_Coordinate2.x, m_pReqInfo.m_Coordinate2.y);
                    } else {
                        resobj.cutBegin(m_pReqInfo.m_Coordinate1.x, m_pReqInfo.m_Coordinate1.y);
                        resobj.cutEnd(m_pReqInfo.m_Coordinate2.x, m_pReqInfo.m_Coordinate2.y);
                    }
                    // The estimate adds the trimmed link's full point count.
                    m_nPointsNum += resobj.m_pLonLatx.length;
                } else {
                    pLink1 = (Link) pLinkList.get(0);
                    pRouteInfo1 = map.MapGetLinkData(pLink1.m_iMapID, pLink1.m_iObjID);
                    pLink2 = (Link) pLinkList.get(1);
                    pRouteInfo2 = map.MapGetLinkData(pLink2.m_iMapID, pLink2.m_iObjID);
                    MapCoordinate startpoint = m_pReqInfo.m_Coordinate1;
                    MapCoordinate endpoint = m_pReqInfo.m_Coordinate2;
                    // The first link's join with the second decides how it is cut at the start:
                    // joins 1 and 2 mean its last point meets link 2 and cutEnd is used; joins 3
                    // and 4 mean its point 0 meets it and cutBegin is used.
                    nResult = VNaviDataJudgeRoadDirection(pRouteInfo1, pRouteInfo2);
                    if (nResult == 1 || nResult == 2) {
                        pRouteInfo1.cutEnd(startpoint.x, startpoint.y);
                    } else if (nResult == 3 || nResult == 4) {
                        pRouteInfo1.cutBegin(startpoint.x, startpoint.y);
                    }
                    lastLink = pLink1;
                    lastGeom = pRouteInfo1;
                    // The first link's trimmed point count starts the estimate.
                    m_nPointsNum += pRouteInfo1.m_pLonLatx.length;
                    // Middle links only, from index 1 to size - 2. outi is advanced by hand
                    // because removing a link moves the following one into the same index, which
                    // must then be processed.
                    for (int outi = 1; outi < pLinkList.size() - 1; ) {
                        Link pLink = (Link) pLinkList.get(outi);
                        LinkData resobj = map.MapGetLinkData(pLink.m_iMapID, pLink.m_iObjID);
                        if (resobj != null) {
                            // trim the overlap where the route passes between the two map levels
                            if (outi >= 2 && pLink.m_iMapID < 100000 && lastLink.m_iMapID > 100000) {
                                // Needs the link two back and the link ahead.
                                // LinkDataGetConntIndex gives the index in each shape at which it
                                // meets its neighbour; when lastGeom meets the link before it at
                                // index 0, its last point is taken as the reference, otherwise its
                                // point 0.
                                Link lastbutonelink = (Link) pLinkList.get(outi - 2);
                                LinkData lastbutonegeom = map.MapGetLinkData(lastbutonelink.m_iMapID, lastbutonelink.m_iObjID);
                                int conntindex1 = LinkData.LinkDataGetConntIndex(lastGeom, lastbutonegeom);
                                Link nextLink = (Link) pLinkList.get(outi + 1);
                                LinkData nextgeom = map.MapGetLinkData(nextLink.m_iMapID, nextLink.m_iObjID);
                                int conntindex2 = LinkData.LinkDataGetConntIndex(resobj, nextgeom);
                                int lon, lat;
                                if (conntindex1 == 0) {
                                    lon = lastGeom.m_pLonLatx[lastGeom.m_pLonLatx.length - 1];
                                    lat = lastGeom.m_pLonLaty[lastGeom.m_pLonLatx.length - 1];
                                } else {
                                    lon = lastGeom.m_pLonLatx[0];
                                    lat = lastGeom.m_pLonLaty[0];
                                }

                                // cutindex is where resobj comes closest to that reference point
                                // of lastGeom, connindex where it comes closest to lastGeom's
                                // joining point. When resobj meets the next link at index 0 its
                                // tail is cut, otherwise its head.
                                int cutindex = resobj.getCloestIndex(lon, lat);
                                int connindex = resobj.getCloestIndex(lastGeom.m_pLonLatx[conntindex1], lastGeom.m_pLonLaty[conntindex1]);
                                if (conntindex2 == 0) {
                                    if (connindex >= cutindex) {
                                        resobj.cutEndIndex(cutindex);
                                    } else {
                                        // When the indices are in the other order, resobj is cut
                                        // at connindex and dropped from the list; outi stays, so
                                        // the link that moved into this slot is processed next
                                        // against the same lastGeom, and the dropped link adds no
                                        // points.
                                        resobj.cutEndIndex(connindex);
                                        pLinkList.remove(outi);
                                        continue;
                                    }
                                } else {
                                    if (connindex <= cutindex) {
                                        resobj.cutBegIndex(cutindex);
                                    } else {
                                        resobj.cutBegIndex(connindex);
                                        pLinkList.remove(outi);
                                        continue;
                                    }
                                }
                            } else if (outi >= 2 && pLink.m_iMapID > 100000 && lastLink.m_iMapID < 100000) {
                                Link lastbutonelink = (Link) pLinkList.get(outi - 2);
                                LinkData lastbutonegeom = map.MapGetLinkData(lastbutonelink.m_iMapID, lastbutonelink.m_iObjID);
                                int conntindex1 = LinkData.LinkDataGetConntIndex(lastGeom, lastbutonegeom);
                                Link nextLink = (Link) pLinkList.get(outi + 1);
                                LinkData nextgeom = map.MapGetLinkData(nextLink.m_iMapID, nextLink.m_iObjID);
                                int conntindex2 = LinkData.LinkDataGetConntIndex(resobj, nextgeom);
                                int lon, lat;
                                if (conntindex2 == 0) {
                                    lon = resobj.m_pLonLatx[resobj.m_pLonLatx.length - 1];
                                    lat = resobj.m_pLonLaty[resobj.m_pLonLatx.length - 1];
                                } else {
                                    lon = resobj.m_pLonLatx[0];
                                    lat = resobj.m_pLonLaty[0];
                                }

                                int cutindex = lastGeom.getCloestIndex(lon, lat);
                                int connindex = lastGeom.getCloestIndex(resobj.m_pLonLatx[conntindex2], resobj.m_pLonLaty[conntindex2]);
                                if (conntindex1 == 0) {
                                    // Here too the current link is removed, yet lastLink and
                                    // lastGeom move on to it, so the next link is compared with
                                    // the removed link's geometry.
                                    if (connindex < cutindex) {
                                        lastGeom.cutEndIndex(connindex);
                                        pLinkList.remove(outi);
                                        lastLink = pLink;
                                        lastGeom = resobj;
                                        continue;
                                    } else {
                                        lastGeom.cutEndIndex(cutindex);
                                    }
                                } else {
                                    if (connindex > cutindex) {
                                        lastGeom.cutBegIndex(connindex);
                                        pLinkList.remove(outi);
                                        lastLink = pLink;
                                        lastGeom = resobj;
                                        continue;
                                    } else {
                                        lastGeom.cutBegIndex(cutindex);
                                    }
                                }
                            }
                            // A kept middle link adds its full point count, measured after any
                            // trimming of its own.
                            m_nPointsNum += resobj.m_pLonLatx.length;
                            lastLink = pLink;
                            lastGeom = resobj;
                        }
                        outi++;
                    }
                    // The last two links of the possibly shortened list decide how the final link
                    // is cut at the destination: joins 1 and 4 use cutBegin, joins 2 and 3 use
                    // cutEnd.
                    pLink1 = (Link) pLinkList.get(pLinkList.size() - 2);
                    pRouteInfo1 = map.MapGetLinkData(pLink1.m_iMapID, pLink1.m_iObjID);
                    pLink2 = (Link) pLinkList.get(pLinkList.size() - 1);
                    pRouteInfo2 = map.MapGetLinkData(pLink2.m_iMapID, pLink2.m_iObjID);
                    nResult = VNaviDataJudgeRoadDirection(pRouteInfo1, pRouteInfo2);
                    if (pRouteInfo2 != null && (nResult == 1 || nResult == 4)) {
                        pRouteInfo2.cutBegin(endpoint.x, endpoint.y);
                    } else if (nResult == 2 || nResult == 3) {
                        pRouteInfo2.cutEnd(endpoint.x, endpoint.y);
                    }
                    if (pRouteInfo2 != null) {
                        // The final link's trimmed point count completes the sum.
                        m_nPointsNum += pRouteInfo2.m_pLonLatx.length;
                    }
                }
                // Adjusts by size - 3 for the ends links share. Example: five links take 2 off the
                // sum, two links add 1 and a single link adds 2.
                m_nPointsNum -= (pLinkList.size() - 3);
                // Links whose data is missing or has at most one point are removed from the route
                // list after the count; the later builders only see the remaining links.
                for (i = 0; i < pLinkList.size(); i++) {
                    Link pLink = (Link) pLinkList.get(i);
                    LinkData resobj = map.MapGetLinkData(pLink.m_iMapID, pLink.m_iObjID);
                    if (resobj == null || resobj.m_pLonLatx.length <= 1) {
                        pLinkList.remove(i--);
                    }
                }
            }
        }
    }

    /**
     * Classifies how two consecutive link shapes meet: 1 means last of A equals first of B, 2 last
     * of A equals last of B, 3 first of A equals last of B, 4 first of A equals first of B. The
     * first exact match in that order wins. Without any match, the end pair with the smallest |dx|
     * + |dy| is taken, ties going to the lower number. Either argument null gives 1.
     */
    byte VNaviDataJudgeRoadDirection(LinkData pRouteInfo1, LinkData pRouteInfo2) {
        byte byRes = (byte) 0;
        if (pRouteInfo1 == null || pRouteInfo2 == null) {
            byRes = (byte) 1;
        } else {
            int iLength1 = pRouteInfo1.m_pLonLatx.length;
            int iLength2 = pRouteInfo2.m_pLonLatx.length;
            if (pRouteInfo1.m_pLonLatx[iLength1 - 1] == pRouteInfo2.m_pLonLatx[0] && pRouteInfo1.m_pLonLaty[iLength1 - 1] == pRouteInfo2.m_pLonLaty[0]) {
                byRes = (byte) 1;
            } else if (pRouteInfo1.m_pLonLatx[iLength1 - 1] == pRouteInfo2.m_pLonLatx[iLength2 - 1] && pRouteInfo1.m_pLonLaty[iLength1 - 1] == pRouteInfo2.m_pLonLaty[iLength2 - 1]) {
                byRes = (byte) 2;
            } else if (pRouteInfo1.m_pLonLatx[0] == pRouteInfo2.m_pLonLatx[iLength2 - 1] && pRouteInfo1.m_pLonLaty[0] == pRouteInfo2.m_pLonLaty[iLength2 - 1]) {
                byRes = (byte) 3;
            } else if (pRouteInfo1.m_pLonLatx[0] == pRouteInfo2.m_pLonLatx[0] && pRouteInfo1.m_pLonLaty[0] == pRouteInfo2.m_pLonLaty[0]) {
                byRes = (byte) 4;
            } else {
                // Example: sums {120, 30, 400, 30} pick index 1, because the later 30 is not
                // strictly smaller, so the result is 2.
                int[] nDis = new int[4];
                nDis[0] = Math.abs(pRouteInfo1.m_pLonLatx[iLength1 - 1] - pRouteInfo2.m_pLonLatx[0]) + Math.abs(pRouteInfo1.m_pLonLaty[iLength1 - 1] - pRouteInfo2.m_pLonLaty[0]);
                nDis[1] = Math.abs(pRouteInfo1.m_pLonLatx[iLength1 - 1] - pRouteInfo2.m_pLonLatx[iLength2 - 1]) + Math.abs(pRouteInfo1.m_pLonLaty[iLength1 - 1] - pRouteInfo2.m_pLonLaty[iLength2 - 1]);
                nDis[2] = Math.abs(pRouteInfo1.m_pLonLatx[0] - pRouteInfo2.m_pLonLatx[iLength2 - 1]) + Math.abs(pRouteInfo1.m_pLonLaty[0] - pRouteInfo2.m_pLonLaty[iLength2 - 1]);
                nDis[3] = Math.abs(pRouteInfo1.m_pLonLatx[0] - pRouteInfo2.m_pLonLatx[0]) + Math.abs(pRouteInfo1.m_pLonLaty[0] - pRouteInfo2.m_pLonLaty[0]);
                int temp = nDis[0];
                int pos = 0;
                for (int i = 1; i < 4; i++) {
                    if (temp > nDis[i]) {
                        temp = nDis[i];
                        pos = i;
                    }
                }
                byRes = (byte) (pos + 1);
            }
        }
        return byRes;
    }

    /**
     * Core builder for routes of two or more links. It walks the route links in pairs (i, i + 1),
     * writes link i's points with one of three writers, then decides the junction's announcement:
     * first from a HighPathDataPool lookup, and when that gives nothing, from road types and the
     * turn angle through TurnDataInfo. Each pair yields Routes in m_vSubWay; the final pair also
     * adds a Route for the last link and a closing Route.
     */
    void VNaviDataVoiceBulid(NaviEngine pNaviEng) {
        if (pNaviEng != null) {
            int i;
            HelloMap map = MainInfo.GetInstance().GetMap();
            TurnPoints turnpoints = new TurnPoints();
            int nPos = 0;
            Vector<RoadName2ID> RoadName2IDList = new Vector<>(8, 2);
            // Ids handed out to road names not yet seen; starts at 20000 and grows by one per new
            // name, so a name heard twice on the route reuses its id.
            int nNowRoadID = 20000;
            if (RoadName2IDList != null) {
                // The four turn points start at zero. Each writer fills point1 and point2 from
                // link i and point3 and point4 from link i + 1, and the fallback turn logic
                // measures the angle between those two lines.
                turnpoints.point1.x = 0;
                turnpoints.point1.y = 0;
                turnpoints.point2.x = 0;
                turnpoints.point2.y = 0;
                turnpoints.point3.x = 0;
                turnpoints.point3.y = 0;
                turnpoints.point4.x = 0;
                turnpoints.point4.y = 0;
                ArrayList linklist = map.MapGetRouteLinks();

                if (m_pLinkList != null) {
                    m_pLinkList = null;
                }
                if (linklist != null) {
                    if (m_pPathPointList != null) {
                        m_pPathPointList = null;
                    }
                    m_pLinkList = linklist;
                    // Reached with a null array when cameras are active, since VNaviDataGetVNData
                    // did not allocate then; the estimate then grows by three before allocating.
                    if (m_pCoordinates == null) {
                        m_nPointsNum += 3;
                        m_pCoordinates = new MapCoordinate[(m_nPointsNum + 1)];
                        m_CoorHigh = new short[(m_nPointsNum + 1)];
                    }
                    HighPathDataPool data = null;
                    // If the pool cannot be opened, the IOException is printed and data stays
                    // null.
                    try {
                        data = new HighPathDataPool();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // Must run before the loop: it fills the static pass-point lists that the loop
                    // compares with each link.
                    try {
                    GetPathListPoint();

                    i = 0;
                    // i is also advanced inside the lookup branches, once for each extra link
                    // taken from the voice info's outlinkids, so one iteration can cover several
                    // links.
                    while (i < linklist.size() - 1) {
                        boolean canRemove = false;
                        Link pLink1 = (Link) linklist.get(i);
                        Link pLink2 = (Link) linklist.get(i + 1);
                        int j;
                        int k = 0;
                        Route pRoute = null;
                        LinkData pRouteInfo1 = null;
                        LinkData pRouteInfo2 = null;
                        int pRouteType1 = 0;
                        int pRouteType2 = 0;
                        // Object ids of every link after link i, handed to the voice lookup
                        // together with link i + 1's id.
                        int[] outlinks = new int[(linklist.size() - i - 1)];
                        for (j = i + 1; j < linklist.size(); j++) {
                            outlinks[k] = ((Link) linklist.get(j)).m_iObjID;
                            k++;
                        }
                        pRouteInfo1 = map.MapGetLinkData(pLink1.m_iMapID, pLink1.m_iObjID);
                        pRouteInfo2 = map.MapGetLinkData(pLink2.m_iMapID, pLink2.m_iObjID);
                        // A two-point link whose points coincide has no length; canRemove makes it
                        // skip every announcement branch, although its Route is still added.
                        if (pRouteInfo1.m_pLonLatx.length == 2 && pRouteInfo1.m_pLonLatx[0] == pRouteInfo1.m_pLonLatx[1] && pRouteInfo1.m_pLonLaty[0] == pRouteInfo1.m_pLonLaty[1]) {
                            canRemove = true;
                        }
                        // Length and time are summed from the first link of each pair; the last
                        // link's length is added when the final pair is reached.
                        m_nDistance += pLink1.m_iLength;
                        m_NaviTime += pLink1.m_iTimeLength;
                        // Missing data for either link aborts the whole build and frees all state.
                        if (pRouteInfo1 == null || pRouteInfo2 == null) {
                            VNaviDataFree();
                            return;
                        }
                        pRouteType1 = GetRoadTypeInfo(pRouteInfo1.m_iKind, pRouteInfo1.m_iProperty);
                        pRouteType2 = GetRoadTypeInfo(pRouteInfo2.m_iKind, pRouteInfo2.m_iProperty);
                        pRoute = new Route();
                        if (pRoute == null) {
                            return;
                        }
                        boolean bNameVoice = false;
                        LinkData pGeomObj = null;
                        if (pRouteInfo1.m_pName != null) {
                            pRoute.m_paeName = VNaviDataGetName(pRouteInfo1.m_pName);
                        }

                        // When link i is the link holding the next pass point, its points go
                        // through AddPathPointData, which may close one Route at the pass point
                        // and return a new one; pRoute then continues as that new Route.
                        Link m_pPojLink = null;
                        if (m_poPojLinkList != null && m_nPathPointIndex < m_poPojLinkList.size()) {
                            m_pPojLink = (Link) m_poPojLinkList.get(m_nPathPointIndex);
                        }
                        if (m_pPojLink != null && pLink1.m_iObjID == m_pPojLink.m_iObjID) {
                            pRoute.m_nStartPoint = nPos;
                            pRoute.m_ilink_length = i;
                            AddPathPointRes addres = AddPathPointData(pRouteInfo1, pRouteInfo2, pLink1, nPos, turnpoints, pRoute);
                            nPos = addres.nPos;
                            pRoute = addres.route;
                            pRoute.m_nEndPoint = nPos;
                            m_nPathPointIndex++;
                        } else if (pNaviEng.m_pTrafficCamera != null && pNaviEng.m_bCameraActive) {
                            int[] pnID;
                            Vector<CamPoint> pvCamPoint = new Vector<>(pRouteInfo1.m_pLonLatx.length, 8);
                            pnID = new int[(pRouteInfo1.m_pLonLatx.length + 1)];
                            int nPointNum = TrafficCameraIntersect(pNaviEng, pRouteInfo1, pvCamPoint, pnID);
                            pRoute.m_nStartPoint = nPos;
                            AddPointRes addres = AddPointDataWithCamera(pRouteInfo1, pRouteInfo2, pLink1, nPos, turnpoints, null, pRoute, pvCamPoint, pnID, nPointNum, i);
                            nPos = addres.nPos;
                            pRoute = addres.route;
                            pRoute.m_nEndPoint = nPos;
                            if (m_vCamera == null) {
                                m_vCamera = new Vector<>(4, 2);
                            }

                            if (nPointNum > 0) {
                                CamPoint pCamPoint = new CamPoint();
                                if (pCamPoint != null) {
                                    CamPoint pPoint = pvCamPoint.get(0);
                                    pCamPoint.x = pPoint.x;
                                    pCamPoint.y = pPoint.y;
                                    pCamPoint.prop = pPoint.prop;
                                    pCamPoint.type = pPoint.type;
                                    pCamPoint.speed = pPoint.speed;
                                    // The camera's index is the Route's first point index plus the
                                    // segment index reported by TrafficCameraIntersect.
                                    pCamPoint.pos = pRoute.m_nStartPoint + pnID[0];
                                    // The default sound is the single id 63; camera types 27 to 37
                                    // use 315 followed by 316 plus the type's offset, so type 30
                                    // gives [315, 319].
                                    pCamPoint.SoundList = new int[2];
                                    pCamPoint.SoundList[0] = 63;
                                    pCamPoint.nLength = 1;
                                    if (27 <= pPoint.type && 37 >= pPoint.type) {
                                        int nStep = pPoint.type - 27;
                                        pCamPoint.SoundList = new int[2];
                                        pCamPoint.SoundList[0] = 315;
                                        pCamPoint.SoundList[1] = nStep + 316;
                                        pCamPoint.nLength = 2;
                                    }
                                }
                                // A camera within 200 of the last recorded one, by GetLonLatDist,
                                // is not stored.
                                if (m_vCamera.size() > 0) {
                                    CamPoint ptmp = m_vCamera.get(m_vCamera.size() - 1);
                                    int len = GisToolSet.GetLonLatDist(ptmp.x, ptmp.y, pCamPoint.x, pCamPoint.y);
                                    if (len > 200) {
                                        m_vCamera.add(pCamPoint);
                                    }
                                } else {
                                    m_vCamera.add(pCamPoint);
                                }
                            }
                            // The scratch vector is emptied once the first camera has been copied
                            // out.
                            if (pvCamPoint != null) {
                                pvCamPoint.clear();
                            }
                        } else {
                            // AddPointData returns the next free index, so the Route spans from
                            // the old index to the new one.
                            pRoute.m_nStartPoint = nPos;
                            nPos = AddPointData(pRouteInfo1, pRouteInfo2, nPos, turnpoints, null);
                            pRoute.m_nEndPoint = nPos;
                        }
                        // When the previous link's type is 0, this Route records its first point
                        // index in connection_id; VNaviDataCombineStraight carries that value
                        // forward when it merges Routes.
                        if (i > 0) {
                            Link pLink0 = (Link) linklist.get(i - 1);
                            LinkData pRouteInfo0 = map.MapGetLinkData(pLink0.m_iMapID, pLink0.m_iObjID);
                            int pRouteType0 = GetRoadTypeInfo(pRouteInfo0.m_iKind, pRouteInfo0.m_iProperty);
                            if (pRouteType0 == 0) {
                                pRoute.connection_id = pRoute.m_nStartPoint;
                            }
                        }
                        // Leaving this block with break skips the shared Route fields and
                        // end-of-route handling below, because the lookup branches have already
                        // added their Routes themselves.
                        buildRoute:
                        {
                            // Type 2 or 3 on either side of the junction makes GetVoiceBuildStype
                            // return 1 and selects this branch, which uses only the lookup.
                            if (GetVoiceBuildStype(pRouteType1, pRouteType2) == 1 && !canRemove) {
                                HighVoiceInfo pHighVoiceInfo;
                                int NodeID;
                                // The junction node is a node id both links share. When none is
                                // shared, the four node pairs are measured, and the nearest pair
                                // decides which of link i's nodes is used.
                                if (pLink1.m_iSNodeID == pLink2.m_iSNodeID || pLink1.m_iSNodeID == pLink2.m_iENodeID) {
                                    NodeID = pLink1.m_iSNodeID;
                                } else if (pLink1.m_iENodeID == pLink2.m_iSNodeID || pLink1.m_iENodeID == pLink2.m_iENodeID) {
                                    NodeID = pLink1.m_iENodeID;
                                } else {
                                    // links not joined: take the node nearest to the next link
                                    int tempindex;
                                    Node psnode1 = map.MapGetNode(pLink1.m_iMapID, pLink1.m_iSNodeID);
                                    Node penode1 = map.MapGetNode(pLink1.m_iMapID, pLink1.m_iENodeID);
                                    Node psnode2 = map.MapGetNode(pLink2.m_iMapID, pLink2.m_iSNodeID);
                                    Node penode2 = map.MapGetNode(pLink2.m_iMapID, pLink2.m_iENodeID);
                                    if (psnode1 != null && penode1 != null && psnode2 != null && penode2 != null) {
                                        int mindist = 0;
                                        int tempnodedist[] = new int[4];
                                        tempnodedist[0] = GisToolSet.GetLonLatDist(psnode1, psnode2);
                                        tempnodedist[1] = GisToolSet.GetLonLatDist(psnode1, penode2);
                                        tempnodedist[2] = GisToolSet.GetLonLatDist(penode1, psnode2);
                                        tempnodedist[3] = GisToolSet.GetLonLatDist(penode1, penode2);
                                        for (tempindex = 1; tempindex < 4; tempindex++) {
                                            if (tempnodedist[tempindex] < tempnodedist[0]) {
                                                tempnodedist[0] = tempnodedist[tempindex];
                                                mindist = tempindex;
                                            }
                                        }
                                        // tempnodedist[0] serves as the running minimum; an index
                                        // above 1 means link i's end node was in the nearest pair.
                                        if (1 < mindist) {
                                            NodeID = pLink1.m_iENodeID;
                                        } else {
                                            NodeID = pLink1.m_iSNodeID;
                                        }
                                    } else {
                                        NodeID = pLink1.m_iSNodeID;
                                    }
                                }

                                pHighVoiceInfo = data == null ? null : data.PathDataPoolGetHighVoiceInfo(pLink1.m_iMapID,
                                        NodeID, pLink1.m_iObjID, outlinks, pLink2.m_iObjID);

                                if (pHighVoiceInfo != null) {
                                    pRoute.m_iImageNo = pHighVoiceInfo.m_iImageNo;
                                    pRoute.m_szArrowImageName = pHighVoiceInfo.m_szArrowImageName;
                                }
                                if (pHighVoiceInfo != null && pHighVoiceInfo.m_iVoiceList != null && pHighVoiceInfo.m_iVoiceLength > 0) {
                                    // Voice lists longer than 16 get a fresh array one longer than
                                    // the voice length; shorter ones are copied into the Route's
                                    // own list.
                                    if (pHighVoiceInfo.m_iVoiceLength > 16) {
                                        if (pRoute.m_pSoundList != null)
                                            pRoute.m_pSoundList = null;
                                        pRoute.m_pSoundList = new int[pHighVoiceInfo.m_iVoiceLength + 1];
                                    }

                                    if (pRoute.m_pSoundList != null) {
                                        for (int Temp_ii = 0; Temp_ii < pHighVoiceInfo.m_iVoiceLength; Temp_ii++)
                                            pRoute.m_pSoundList[Temp_ii] = pHighVoiceInfo.m_iVoiceList[Temp_ii];

                                        pRoute.m_nLength = (byte) pHighVoiceInfo.m_iVoiceLength;
                                        // The direction voice is set from the lookup: from type 1
                                        // or 7 onto type 2 or 3 with first sound 77 it becomes
                                        // 200; onto type 7 with sounds 77 then 364 it becomes 201;
                                        // otherwise it is the first sound. The icon follows from
                                        // GetHightSpeedVoiceIconID.
                                        if ((1 == pRouteType1 || 7 == pRouteType1) && (3 == pRouteType2 || 2 == pRouteType2) &&
                                                77 == pRoute.m_pSoundList[0]) {
                                            pRoute.m_nIconID = this.GetHightSpeedVoiceIconID(200);
                                            pRoute.m_iDirVoice1 = 200;
                                        } else if (7 == pRouteType2 && 77 == pRoute.m_pSoundList[0] && 364 == pRoute.m_pSoundList[1]) {
                                            pRoute.m_nIconID = this.GetHightSpeedVoiceIconID(201);
                                            pRoute.m_iDirVoice1 = 201;
                                        } else {
                                            pRoute.m_nIconID = this.GetHightSpeedVoiceIconID(pRoute.m_pSoundList[0]);
                                            pRoute.m_iDirVoice1 = pRoute.m_pSoundList[0];
                                        }
                                    }

                                    //get name.
                                    if (pHighVoiceInfo.m_VoiceRoadName != null) {
                                        // A known name reuses its id and a new name takes
                                        // nNowRoadID. When the lookup marks a slot
                                        // (m_RoadVoiceIDPos not -1), that slot of the sound list
                                        // is overwritten with the id.
                                        int m_iRoadID = RoadName2ID.GetRoadNameID(RoadName2IDList, pHighVoiceInfo.m_VoiceRoadName);
                                        RoadName2ID pObj;
                                        if (m_iRoadID == -1) {
                                            pObj = RoadName2ID.RoadName2IDNew(pHighVoiceInfo.m_VoiceRoadName, nNowRoadID);
                                            m_iRoadID = nNowRoadID;
                                            nNowRoadID++;
                                            if (pObj != null)
                                                RoadName2IDList.add(pObj);
                                        }

                                        pRoute.m_paeRoadName = VNaviDataGetName(pHighVoiceInfo.m_VoiceRoadName);
                                        pRoute.m_nVoiceRoadNameID = m_iRoadID;

                                        if (pRoute.m_pSoundList != null && pHighVoiceInfo.m_RoadVoiceIDPos != -1) {
                                            pRoute.m_pSoundList[pHighVoiceInfo.m_RoadVoiceIDPos] = m_iRoadID;
                                        }
                                    }

                                    // Only when link i + 2 exists is the multi-link handling done;
                                    // otherwise control falls through to the shared fields and end
                                    // handling below.
                                    if (i < linklist.size() - 2) {
                                        pRoute.m_iKind = pRouteInfo1.m_iKind;
                                        pRoute.m_iProperty = pRouteInfo1.m_iProperty;
                                        pRoute.m_iDirection = pLink1.m_iDirection;
                                        pRoute.m_iLinkID = (short) pLink1.m_iObjID;
                                        pRoute.m_iMapID = pLink1.m_iMapID;
                                        pRoute.m_NaviTime = pLink1.m_iTimeLength;
                                        pRoute.m_ilink_length = i;
                                        m_vSubWay.add(pRoute);

                                        // the links covered by the voice info each get their own route
                                        for (j = 0; j < pHighVoiceInfo.outlinkids.length - 1; j++) {
                                            // Each extra Route takes link i + 1, with link i + 2
                                            // as its successor, and then i is incremented, so the
                                            // loop moves forward one link per outlinkids entry
                                            // beyond the first.
                                            pRoute = new Route();
                                            if (pRoute == null)
                                                return;
                                            LinkData pRouteInfo4 = null;
                                            Link pLink3 = (Link) linklist.get(i + 1);
                                            if (pLink3 == null)
                                                return;
                                            LinkData pRouteInfo3 = map.MapGetLinkData(pLink3.m_iMapID, pLink3.m_iObjID);
                                            if (pRouteInfo3 == null)
                                                return;

                                            // The successor's data is only fetched when link i + 2
                                            // exists.
                                            if (i + 2 < linklist.size()) {
                                                Link pLink4 = (Link) linklist.get(i + 2);
                                                if (pLink4 == null)
                                                    return;
                                                pRouteInfo4 = map.MapGetLinkData(pLink4.m_iMapID, pLink4.m_iObjID);
                                                if (pRouteInfo4 == null)
                                                    return;
                                            }

                                            if (pRouteInfo3.m_pName != null) {
                                                pRoute.m_paeName = VNaviDataGetName(pRouteInfo3.m_pName);
                                            }
                                            Link m_pPojLink_temp = null;
                                            if (m_poPojLinkList != null && m_nPathPointIndex < m_poPojLinkList.size()) {
                                                m_pPojLink_temp = (Link) m_poPojLinkList.get(m_nPathPointIndex);
                                            }
                                            // The same three writers as for link i: pass point,
                                            // camera, or plain points.
                                            if (m_pPojLink_temp != null && pLink3.m_iObjID == m_pPojLink_temp.m_iObjID) {
                                                pRoute.m_nStartPoint = nPos;
                                                pRoute.m_ilink_length = i + 1;
                                                AddPathPointRes addres = AddPathPointData(pRouteInfo3, pRouteInfo4, pLink3, nPos, turnpoints, pRoute);
                                                nPos = addres.nPos;
                                                pRoute = addres.route;
                                                pRoute.m_nEndPoint = nPos;
                                                m_nPathPointIndex++;
                                            } else if (pNaviEng.m_pTrafficCamera != null && pNaviEng.m_bCameraActive) {
                                                Vector<CamPoint> pvCamPoint;
                                                int[] pnID;
                                                pvCamPoint = new Vector<>(pRouteInfo3.m_pLonLatx.length, 8);
                                                pnID = new int[(pRouteInfo3.m_pLonLatx.length + 1)];
                                                int nPointNum = TrafficCameraIntersect(
                                                        pNaviEng, pRouteInfo3, pvCamPoint, pnID);
                                                pRoute.m_nStartPoint = nPos;
                                                AddPointRes addres = AddPointDataWithCamera(pRouteInfo3, pRouteInfo4, pLink3,
                                                        nPos, turnpoints, null, pRoute, pvCamPoint, pnID, nPointNum, i + 1);

                                                nPos = addres.nPos;
                                                pRoute = addres.route;
                                                pRoute.m_nEndPoint = nPos;
                                                if (m_vCamera == null) {
                                                    m_vCamera = new Vector<>(4, 2);
                                                }

                                                if (nPointNum > 0) {
                                                    CamPoint pCamPoint = new CamPoint();
                                                    if (pCamPoint != null) {
                                                        CamPoint pPoint = pvCamPoint.get(0);
                                                        pCamPoint.x = pPoint.x;
                                                        pCamPoint.y = pPoint.y;
                                                        pCamPoint.prop = pPoint.prop;
                                                        pCamPoint.type = pPoint.type;
                                                        pCamPoint.speed = pPoint.speed;
                                                        pCamPoint.pos = pRoute.m_nStartPoint + pnID[0];

                                                        pCamPoint.SoundList = new int[2];
                                                        pCamPoint.SoundList[0] = 63;
                                                        pCamPoint.nLength = 1;

                                                        if (27 <= pPoint.type && 37 >= pPoint.type) {
                                                            int nStep = pPoint.type - 27;
                                                            pCamPoint.SoundList = new int[2];
                                                            pCamPoint.SoundList[0] = 315;
                                                            pCamPoint.SoundList[1] = nStep + 316;
                                                            pCamPoint.nLength = 2;
                                                        }
                                                    }
                                                    if (m_vCamera.size() > 0) {
                                                        CamPoint ptmp = m_vCamera.get(m_vCamera.size() - 1);
                                                        int len = GisToolSet.GetLonLatDist(ptmp.x, ptmp.y, pCamPoint.x, pCamPoint.y);
                                                        if (len > 200)
                                                            m_vCamera.add(pCamPoint);
                                                    } else
                                                        m_vCamera.add(pCamPoint);
                                                }

                                                if (pvCamPoint != null) {
                                                    pvCamPoint.clear();
                                                }
                                            } else {
                                                pRoute.m_nStartPoint = nPos;
                                                nPos = AddPointData(pRouteInfo3, pRouteInfo4, nPos, turnpoints, null);
                                                pRoute.m_nEndPoint = nPos;
                                            }

                                            pRoute.m_iKind = pRouteInfo3.m_iKind;
                                            pRoute.m_iProperty = pRouteInfo3.m_iProperty;
                                            pRoute.m_iDirection = pLink3.m_iDirection;
                                            pRoute.m_iLinkID = (short) pLink3.m_iObjID;
                                            pRoute.m_iMapID = pLink3.m_iMapID;
                                            pRoute.m_ilink_length = i + 1;
                                            m_vSubWay.add(pRoute);

                                            i++;
                                        }
                                        // Every Route for the covered links is already added, so
                                        // the shared code after the block is skipped.
                                        break buildRoute;
                                    }
                                }
                            } else if (!canRemove) {
                                HighVoiceInfo pHighVoiceInfo;
                                int NodeID;
                                if (pLink1.m_iSNodeID == pLink2.m_iSNodeID || pLink1.m_iSNodeID == pLink2.m_iENodeID) {
                                    NodeID = pLink1.m_iSNodeID;
                                } else if (pLink1.m_iENodeID == pLink2.m_iSNodeID || pLink1.m_iENodeID == pLink2.m_iENodeID) {
                                    NodeID = pLink1.m_iENodeID;
                                } else {
                                    // links not joined: take the node nearest to the next link
                                    int tempindex;
                                    Node psnode1 = map.MapGetNode(pLink1.m_iMapID, pLink1.m_iSNodeID);
                                    Node penode1 = map.MapGetNode(pLink1.m_iMapID, pLink1.m_iENodeID);
                                    Node psnode2 = map.MapGetNode(pLink2.m_iMapID, pLink2.m_iSNodeID);
                                    Node penode2 = map.MapGetNode(pLink2.m_iMapID, pLink2.m_iENodeID);
                                    if (psnode1 != null && penode1 != null && psnode2 != null && penode2 != null) {
                                        int mindist = 0;

                                        int tempnodedist[] = new int[4];
                                        tempnodedist[0] = GisToolSet.GetLonLatDist(psnode1, psnode2);
                                        tempnodedist[1] = GisToolSet.GetLonLatDist(psnode1, penode2);
                                        tempnodedist[2] = GisToolSet.GetLonLatDist(penode1, psnode2);
                                        tempnodedist[3] = GisToolSet.GetLonLatDist(penode1, penode2);
                                        for (tempindex = 1; tempindex < 4; tempindex++) {
                                            if (tempnodedist[tempindex] < tempnodedist[0]) {
                                                tempnodedist[0] = tempnodedist[tempindex];
                                                mindist = tempindex;
                                            }
                                        }
                                        if (1 < mindist) {
                                            NodeID = pLink1.m_iENodeID;
                                        } else {
                                            NodeID = pLink1.m_iSNodeID;
                                        }
                                    } else {
                                        NodeID = pLink1.m_iSNodeID;
                                    }
                                }

                                // Same arguments as in the branch above: map id, junction node,
                                // link i, all later link ids, link i + 1.
                                pHighVoiceInfo = data == null ? null : data.PathDataPoolGetHighVoiceInfo(pLink1.m_iMapID,
                                        NodeID, pLink1.m_iObjID, outlinks, pLink2.m_iObjID);
                                if (pHighVoiceInfo != null) {
                                    pRoute.m_iImageNo = pHighVoiceInfo.m_iImageNo;
                                    pRoute.m_szArrowImageName = pHighVoiceInfo.m_szArrowImageName;
                                }
                                if (pHighVoiceInfo != null && pHighVoiceInfo.m_iVoiceList != null && pHighVoiceInfo.m_iVoiceLength > 0) {
                                    //get voice and icon
                                    if (pHighVoiceInfo.m_iVoiceLength > 16) {
                                        if (pRoute.m_pSoundList != null)
                                            pRoute.m_pSoundList = null;
                                        pRoute.m_pSoundList = new int[pHighVoiceInfo.m_iVoiceLength + 1];
                                    }

                                    for (int Temp_ii = 0; Temp_ii < pHighVoiceInfo.m_iVoiceLength; Temp_ii++)
                                        pRoute.m_pSoundList[Temp_ii] = pHighVoiceInfo.m_iVoiceList[Temp_ii];

                                    pRoute.m_nLength = (byte) pHighVoiceInfo.m_iVoiceLength;

                                    // Only the 77 then 364 onto type 7 case is turned into 201
                                    // here; any other list uses its first sound.
                                    if (7 == pRouteType2 && 77 == pRoute.m_pSoundList[0] && 364 == pRoute.m_pSoundList[1]) {
                                        pRoute.m_nIconID = this.GetHightSpeedVoiceIconID(201);
                                        pRoute.m_iDirVoice1 = 201;
                                    } else {
                                        pRoute.m_nIconID = this.GetHightSpeedVoiceIconID(pRoute.m_pSoundList[0]);
                                        pRoute.m_iDirVoice1 = pRoute.m_pSoundList[0];
                                    }

                                    //get name.
                                    if (pHighVoiceInfo.m_VoiceRoadName != null) {
                                        int m_iRoadID = RoadName2ID.GetRoadNameID(RoadName2IDList, pHighVoiceInfo.m_VoiceRoadName);
                                        RoadName2ID pObj;
                                        if (m_iRoadID == -1) {
                                            pObj = RoadName2ID.RoadName2IDNew(pHighVoiceInfo.m_VoiceRoadName, nNowRoadID);
                                            m_iRoadID = nNowRoadID;
                                            nNowRoadID++;
                                            if (pObj != null)
                                                RoadName2IDList.add(pObj);
                                        }

                                        pRoute.m_paeRoadName = VNaviDataGetName(pHighVoiceInfo.m_VoiceRoadName);
                                        pRoute.m_nVoiceRoadNameID = m_iRoadID;

                                        if (pRoute.m_pSoundList != null && pHighVoiceInfo.m_RoadVoiceIDPos != -1) {
                                            pRoute.m_pSoundList[pHighVoiceInfo.m_RoadVoiceIDPos] = m_iRoadID;
                                        }
                                    }

                                    // As above, only with link i + 2 present does the lookup take
                                    // over the following links.
                                    if (i < linklist.size() - 2) {
                                        pRoute.m_iKind = pRouteInfo1.m_iKind;
                                        pRoute.m_iProperty = pRouteInfo1.m_iProperty;
                                        pRoute.m_iDirection = pLink1.m_iDirection;
                                        pRoute.m_iLinkID = (short) pLink1.m_iObjID;
                                        pRoute.m_iMapID = pLink1.m_iMapID;
                                        pRoute.m_NaviTime = pLink1.m_iTimeLength;
                                        pRoute.m_ilink_length = i;
                                        m_vSubWay.add(pRoute);

                                        // the links covered by the voice info each get their own route
                                        for (j = 0; j < pHighVoiceInfo.outlinkids.length - 1; j++) {
                                            pRoute = new Route();
                                            if (pRoute == null)
                                                return;

                                            LinkData pRouteInfo4 = null;
                                            Link pLink3 = (Link) linklist.get(i + 1);
                                            if (pLink3 == null)
                                                return;
                                            LinkData pRouteInfo3 = map.MapGetLinkData(pLink3.m_iMapID, pLink3.m_iObjID);
                                            if (pRouteInfo3 == null)
                                                return;

                                            if (i + 2 < linklist.size()) {
                                                Link pLink4 = (Link) linklist.get(i + 2);
                                                if (pLink4 == null)
                                                    return;
                                                pRouteInfo4 = map.MapGetLinkData(pLink4.m_iMapID, pLink4.m_iObjID);
                                                if (pRouteInfo4 == null)
                                                    return;
                                            }

                                            if (pRouteInfo3.m_pName != null) {
                                                pRoute.m_paeName = VNaviDataGetName(pRouteInfo3.m_pName);
                                            }

                                            Link m_pPojLink_temp = null;
                                            if (m_poPojLinkList != null && m_nPathPointIndex < m_poPojLinkList.size()) {
                                                m_pPojLink_temp = (Link) m_poPojLinkList.get(m_nPathPointIndex);
                                            }
                                            if (m_pPojLink_temp != null && pLink3.m_iObjID == m_pPojLink_temp.m_iObjID) {
                                                pRoute.m_nStartPoint = nPos;
                                                pRoute.m_ilink_length = i + 1;
                                                AddPathPointRes addres = AddPathPointData(pRouteInfo3, pRouteInfo4, pLink3, nPos, turnpoints, pRoute);
                                                nPos = addres.nPos;
                                                pRoute = addres.route;
                                                pRoute.m_nEndPoint = nPos;

                                                m_nPathPointIndex++;
                                            } else if (pNaviEng.m_pTrafficCamera != null && pNaviEng.m_bCameraActive) {
                                                Vector<CamPoint> pvCamPoint;
                                                int[] pnID;
                                                pvCamPoint = new Vector<>(pRouteInfo3.m_pLonLatx.length, 8);
                                                pnID = new int[(pRouteInfo3.m_pLonLatx.length + 1)];
                                                int nPointNum = TrafficCameraIntersect(
                                                        pNaviEng, pRouteInfo3, pvCamPoint, pnID);
                                                pRoute.m_nStartPoint = nPos;
                                                AddPointRes addres = AddPointDataWithCamera(pRouteInfo3, pRouteInfo4, pLink3,
                                                        nPos, turnpoints, null, pRoute, pvCamPoint, pnID, nPointNum, i + 1);
                                                nPos = addres.nPos;
                                                pRoute = addres.route;
                                                pRoute.m_nEndPoint = nPos;
                                                if (m_vCamera == null) {
                                                    m_vCamera = new Vector<>(4, 2);
                                                }

                                                if (nPointNum > 0) {
                                                    CamPoint pCamPoint = new CamPoint();
                                                    if (pCamPoint != null) {
                                                        CamPoint pPoint = pvCamPoint.get(0);

                                                        pCamPoint.x = pPoint.x;
                                                        pCamPoint.y = pPoint.y;
                                                        pCamPoint.prop = pPoint.prop;
                                                        pCamPoint.type = pPoint.type;
                                                        pCamPoint.speed = pPoint.speed;
                                                        pCamPoint.pos = pRoute.m_nStartPoint + pnID[0];

                                                        pCamPoint.SoundList = new int[2];
                                                        pCamPoint.SoundList[0] = 63;
                                                        pCamPoint.nLength = 1;

                                                        if (27 <= pPoint.type && 37 >= pPoint.type) {
                                                            int nStep = pPoint.type - 27;
                                                            pCamPoint.SoundList = new int[2];
                                                            pCamPoint.SoundList[0] = 315;
                                                            pCamPoint.SoundList[1] = nStep + 316;
                                                            pCamPoint.nLength = 2;
                                                        }
                                                    }

                                                    if (m_vCamera.size() > 0) {
                                                        CamPoint ptmp = m_vCamera.get(m_vCamera.size() - 1);
                                                        int len = GisToolSet.GetLonLatDist(ptmp.x, ptmp.y, pCamPoint.x, pCamPoint.y);
                                                        if (len > 200)
                                                            m_vCamera.add(pCamPoint);
                                                    } else {
                                                        m_vCamera.add(pCamPoint);
                                                    }
                                                }

                                                if (pvCamPoint != null) {
                                                    pvCamPoint.clear();
                                                }
                                            } else {
                                                pRoute.m_nStartPoint = nPos;
                                                nPos = AddPointData(pRouteInfo3, pRouteInfo4, nPos, turnpoints, null);
                                                pRoute.m_nEndPoint = nPos;
                                            }
                                            pRoute.m_iKind = pRouteInfo3.m_iKind;
                                            pRoute.m_iProperty = pRouteInfo3.m_iProperty;
                                            pRoute.m_iDirection = pLink3.m_iDirection;
                                            pRoute.m_iLinkID = (short) pLink3.m_iObjID;
                                            pRoute.m_iMapID = pLink3.m_iMapID;
                                            pRoute.m_ilink_length = i + 1;
                                            m_vSubWay.add(pRoute);

                                            i++;
                                        }
                                        break buildRoute;
                                    }
                                } else {
                                    // Fallback only for a first link of type 1 or 7; other types
                                    // leave the Route without turn sounds. The second link's type
                                    // chooses the rule: 0 scans ahead over following type-0 links,
                                    // 1 and 7 announce this junction, 5 counts exits, 6 gives a
                                    // fixed sound.
                                    switch (pRouteType1) {
                                        case 1:
                                        case 7: {
                                            Node resNode;
                                            int iAngle;
                                            switch (pRouteType2) {
                                                case 0: {
                                                    Link pTmpLink = null;
                                                    LinkData pTmpRInfo = null;
                                                    Link m_PreTLinkinfo = pLink2;
                                                    LinkData pPreTmpRInfo = pRouteInfo2;
                                                    Link pTmpLink1 = null;
                                                    int Temp_i = i;
                                                    boolean bNoEnd = false;
                                                    boolean m_bANNULAR_ROAD = false;
                                                    boolean m_bCONNECTION_ROAD_NOT = false;
                                                    boolean isOnly = false;

                                                    // Scans forward from link i + 2, adding each scanned
                                                    // link's time to link i. The first link whose type
                                                    // is neither 0 nor 5 ends the scan; type 5 sets
                                                    // m_bANNULAR_ROAD and the scan continues. Any type
                                                    // other than 0 sets m_bCONNECTION_ROAD_NOT and
                                                    // records link Temp_i + 1 as pTmpLink1.
                                                    while (Temp_i < linklist.size() - 2) {
                                                        pTmpLink = (Link) linklist.get(Temp_i + 2);
                                                        pTmpRInfo = map.MapGetLinkData(pTmpLink.m_iMapID, pTmpLink.m_iObjID);
                                                        byte Type = GetRoadTypeInfo(pTmpRInfo.m_iKind, pTmpRInfo.m_iProperty);
                                                        if (Type != 0) {
                                                            m_bCONNECTION_ROAD_NOT = true;
                                                            pTmpLink1 = (Link) linklist.get(Temp_i + 1);
                                                            if (Type != 5) {
                                                                bNoEnd = true;
                                                                break;
                                                            } else
                                                                m_bANNULAR_ROAD = true;
                                                        }
                                                        Temp_i++;
                                                        pLink1.m_iTimeLength += pTmpLink.m_iTimeLength;
                                                        m_PreTLinkinfo = pTmpLink;
                                                        pPreTmpRInfo = pTmpRInfo;
                                                    }

                                                    // Only when the scan stopped at such a link: point3
                                                    // and point4 come from its end that joins the last
                                                    // scanned link, so the angle runs from link i into
                                                    // the link after the scanned ones.
                                                    if (pTmpRInfo != null && bNoEnd) {
                                                        int iLength = pTmpRInfo.m_pLonLatx.length;

                                                        int NodeID_connection, NodeID1;
                                                        int judgeroad = VNaviDataJudgeRoadDirection(pPreTmpRInfo, pTmpRInfo);
                                                        switch (judgeroad) {
                                                            case 1:
                                                            case 4:
                                                                turnpoints.point3.x = pTmpRInfo.m_pLonLatx[0];
                                                                turnpoints.point3.y = pTmpRInfo.m_pLonLaty[0];
                                                                turnpoints.point4.x = pTmpRInfo.m_pLonLatx[1];
                                                                turnpoints.point4.y = pTmpRInfo.m_pLonLaty[1];
                                                                break;
                                                            case 2:
                                                            case 3:
                                                                turnpoints.point3.x = pTmpRInfo.m_pLonLatx[iLength - 1];
                                                                turnpoints.point3.y = pTmpRInfo.m_pLonLaty[iLength - 1];
                                                                turnpoints.point4.x = pTmpRInfo.m_pLonLatx[iLength - 2];
                                                                turnpoints.point4.y = pTmpRInfo.m_pLonLaty[iLength - 2];
                                                                break;
                                                            default:
                                                                break;
                                                        }

                                                        // Junction between the last scanned link and the
                                                        // link that stopped the scan, found as shared node
                                                        // or nearest node pair.
                                                        if (m_PreTLinkinfo.m_iSNodeID == pTmpLink.m_iSNodeID || m_PreTLinkinfo.m_iSNodeID == pTmpLink.m_iENodeID)
                                                            NodeID_connection = m_PreTLinkinfo.m_iSNodeID;
                                                        else if (m_PreTLinkinfo.m_iENodeID == pTmpLink.m_iSNodeID || m_PreTLinkinfo.m_iENodeID == pTmpLink.m_iENodeID)
                                                            NodeID_connection = m_PreTLinkinfo.m_iENodeID;
                                                        else {
                                                            int tempindex, mindist;
                                                            Node psnode1 = map.MapGetNode(m_PreTLinkinfo.m_iMapID, m_PreTLinkinfo.m_iSNodeID);
                                                            Node penode1 = map.MapGetNode(m_PreTLinkinfo.m_iMapID, m_PreTLinkinfo.m_iENodeID);
                                                            Node psnode2 = map.MapGetNode(pTmpLink.m_iMapID, pTmpLink.m_iSNodeID);
                                                            Node penode2 = map.MapGetNode(pTmpLink.m_iMapID, pTmpLink.m_iENodeID);
                                                            mindist = 0;
                                                            if (psnode1 != null && penode1 != null && psnode2 != null && penode2 != null) {
                                                                int tempnodedist[] = new int[4];
                                                                tempnodedist[0] = GisToolSet.GetLonLatDist(psnode1, psnode2);
                                                                tempnodedist[1] = GisToolSet.GetLonLatDist(psnode1, penode2);
                                                                tempnodedist[2] = GisToolSet.GetLonLatDist(penode1, psnode2);
                                                                tempnodedist[3] = GisToolSet.GetLonLatDist(penode1, penode2);
                                                                for (tempindex = 1; tempindex < 4; tempindex++) {
                                                                    if (tempnodedist[tempindex] < tempnodedist[0]) {
                                                                        tempnodedist[0] = tempnodedist[tempindex];
                                                                        mindist = tempindex;
                                                                    }
                                                                }

                                                                if (1 < mindist) {
                                                                    NodeID_connection = m_PreTLinkinfo.m_iENodeID;
                                                                } else {
                                                                    NodeID_connection = m_PreTLinkinfo.m_iSNodeID;
                                                                }
                                                            } else {
                                                                NodeID_connection = m_PreTLinkinfo.m_iSNodeID;
                                                            }
                                                        }

                                                        // When a lookup at that junction returns info with
                                                        // either no voice list or a non-empty one, the
                                                        // switch is left here and this Route gets no turn
                                                        // sound.
                                                        if (m_bCONNECTION_ROAD_NOT) {
                                                            HighVoiceInfo pHighVoiceInfo_next;
                                                            // Object ids of the links after the stopping link,
                                                            // for the lookup at that junction.
                                                            int[] outlinks1 = new int[linklist.size() - Temp_i - 2];
                                                            k = 0;
                                                            for (j = Temp_i + 2; j < linklist.size(); j++) {
                                                                outlinks1[k] = ((Link) (linklist.get(j))).m_iObjID;
                                                                k++;
                                                            }

                                                            pHighVoiceInfo_next = data == null ? null : data.PathDataPoolGetHighVoiceInfo(pTmpLink1.m_iMapID,
                                                                    NodeID_connection, pTmpLink1.m_iObjID, outlinks1, pTmpLink.m_iObjID);

                                                            if (pHighVoiceInfo_next != null && (pHighVoiceInfo_next.m_iVoiceList == null ||
                                                                    (pHighVoiceInfo_next.m_iVoiceList != null && pHighVoiceInfo_next.m_iVoiceLength > 0))) {
                                                                break;
                                                            }
                                                        }

                                                        // Checks every junction from link i up to the
                                                        // stopping link. isOnly stays true only while each
                                                        // junction node has exactly one outgoing link, and
                                                        // also becomes true when the walk reaches the
                                                        // second-to-last link.
                                                        for (int outlink = i; outlink < Temp_i + 2; outlink++) {
                                                            if (outlink + 1 >= linklist.size() - 1) {
                                                                isOnly = true;
                                                                break;
                                                            }

                                                            Link m_PreTLinkinfo_pre = (Link) linklist.get(outlink);
                                                            Link pTmpLink_next = (Link) linklist.get(outlink + 1);

                                                            if (m_PreTLinkinfo_pre.m_iSNodeID == pTmpLink_next.m_iSNodeID || m_PreTLinkinfo_pre.m_iSNodeID == pTmpLink_next.m_iENodeID)
                                                                NodeID1 = m_PreTLinkinfo_pre.m_iSNodeID;
                                                            else if (m_PreTLinkinfo_pre.m_iENodeID == pTmpLink_next.m_iSNodeID || m_PreTLinkinfo_pre.m_iENodeID == pTmpLink_next.m_iENodeID)
                                                                NodeID1 = m_PreTLinkinfo_pre.m_iENodeID;
                                                            else {
                                                                int tempindex, mindist;
                                                                Node psnode1 = map.MapGetNode(m_PreTLinkinfo_pre.m_iMapID, m_PreTLinkinfo_pre.m_iSNodeID);
                                                                Node penode1 = map.MapGetNode(m_PreTLinkinfo_pre.m_iMapID, m_PreTLinkinfo_pre.m_iENodeID);
                                                                Node psnode2 = map.MapGetNode(pTmpLink_next.m_iMapID, pTmpLink_next.m_iSNodeID);
                                                                Node penode2 = map.MapGetNode(pTmpLink_next.m_iMapID, pTmpLink_next.m_iENodeID);
                                                                mindist = 0;
                                                                if (psnode1 != null && penode1 != null && psnode2 != null && penode2 != null) {
                                                                    int tempnodedist[] = new int[4];
                                                                    tempnodedist[0] = GisToolSet.GetLonLatDist(psnode1, psnode2);
                                                                    tempnodedist[1] = GisToolSet.GetLonLatDist(psnode1, penode2);
                                                                    tempnodedist[2] = GisToolSet.GetLonLatDist(penode1, psnode2);
                                                                    tempnodedist[3] = GisToolSet.GetLonLatDist(penode1, penode2);
                                                                    for (tempindex = 1; tempindex < 4; tempindex++) {
                                                                        if (tempnodedist[tempindex] < tempnodedist[0]) {
                                                                            tempnodedist[0] = tempnodedist[tempindex];
                                                                            mindist = tempindex;
                                                                        }
                                                                    }
                                                                    if (1 < mindist) {
                                                                        NodeID1 = m_PreTLinkinfo_pre.m_iENodeID;
                                                                    } else {
                                                                        NodeID1 = m_PreTLinkinfo_pre.m_iSNodeID;
                                                                    }
                                                                } else {
                                                                    NodeID1 = m_PreTLinkinfo_pre.m_iSNodeID;
                                                                }
                                                            }
                                                            Node resNode1 = map.MapGetNode(m_PreTLinkinfo_pre.m_iMapID, NodeID1);
                                                            if (resNode1.m_piOutLinkID != null && resNode1.m_piOutLinkID != null && resNode1.m_piOutLinkID != null && resNode1.m_piOutLinkID.length == 1) {
                                                                isOnly = true;
                                                            } else {
                                                                isOnly = false;
                                                                break;
                                                            }
                                                        }
                                                        // m_piOutLinkID receives the number of outgoing
                                                        // links at the junction node.
                                                        resNode = map.MapGetNode(m_PreTLinkinfo.m_iMapID, NodeID_connection);
                                                        if (resNode != null && resNode.m_piOutLinkID != null)
                                                            pRoute.m_piOutLinkID = resNode.m_piOutLinkID.length;

                                                        // A node with its light flag set adds sound 61;
                                                        // otherwise, when the node has a main node
                                                        // (m_iMainMapID not 0), that node is checked the
                                                        // same way.
                                                        if (resNode != null && resNode.m_bLightFlag) {
                                                            pRoute.m_pSoundList[pRoute.m_nLength] = 61;
                                                            pRoute.m_nLength++;
                                                            pRoute.m_iDirVoice = 61;
                                                        } else if (resNode != null && resNode.m_iMainMapID != 0) {
                                                            resNode = map.MapGetNode(resNode.m_iMainMapID, resNode.m_iMainNodeID);
                                                            if (resNode != null && resNode.m_bLightFlag) {
                                                                pRoute.m_pSoundList[pRoute.m_nLength] = 61;
                                                                pRoute.m_nLength++;
                                                                pRoute.m_iDirVoice = 61;
                                                            }
                                                        }

                                                        // The angle between link i's line (point1 to point2)
                                                        // and the stopping link's line (point3 to point4)
                                                        // picks a turn sound and icon from GetTurnInfo.
                                                        iAngle = (int) PubFunction.Get2LineAgle(turnpoints.point1,
                                                                turnpoints.point2, turnpoints.point3,
                                                                turnpoints.point4);
                                                        int[] turndata = TurnDataInfo.GetTurnInfo(iAngle);

                                                        // When every junction passed had one way out and the
                                                        // turn sound is 47, 44 or 48, the sound list is set
                                                        // to null instead.
                                                        if (isOnly == true && (turndata[0] == 47 || turndata[0] == 44 || turndata[0] == 48))
                                                            pRoute.m_pSoundList = null;
                                                        else {
                                                            pRoute.m_pSoundList[pRoute.m_nLength] = turndata[0];
                                                            pRoute.m_nIconID = turndata[1];

                                                            // m_iDirVoice takes the turn sound only when it
                                                            // still holds 231; m_iDirVoice1 always takes it.
                                                            if (pRoute.m_iDirVoice == 231)
                                                                pRoute.m_iDirVoice = pRoute.m_pSoundList[pRoute.m_nLength];
                                                            pRoute.m_iDirVoice1 = pRoute.m_pSoundList[pRoute.m_nLength];

                                                            // After a type-5 link, the turn sound is replaced by
                                                            // GetRoundAboutVoiceID of the turn sound;
                                                            // otherwise 49 and 50 become 51 with icon 8.
                                                            if (m_bANNULAR_ROAD) {
                                                                pRoute.m_pSoundList[pRoute.m_nLength] = TurnDataInfo.GetRoundAboutVoiceID(pRoute.m_pSoundList[pRoute.m_nLength]);
                                                            } else if (pRoute.m_pSoundList[pRoute.m_nLength] == 49 || pRoute.m_pSoundList[pRoute.m_nLength] == 50) {
                                                                pRoute.m_pSoundList[pRoute.m_nLength] = 51;
                                                                pRoute.m_nIconID = 8;
                                                            }

                                                            pRoute.m_nLength++;

                                                            // pGeomObj is the link whose name may be appended
                                                            // after the turn.
                                                            pGeomObj = pTmpRInfo;
                                                            bNameVoice = true;
                                                        }
                                                    }
                                                    break;
                                                }

                                                case 1:
                                                case 7:
                                                    // Uses the junction node chosen before the lookup. A
                                                    // light flag on the node or its main node adds 61, a
                                                    // main node without the flag adds 231, and the turn
                                                    // sound from the current pair's angle follows.
                                                    resNode = map.MapGetNode(pLink1.m_iMapID, NodeID);
                                                    if (resNode != null) {
                                                        if (resNode.m_piOutLinkID != null)
                                                            pRoute.m_piOutLinkID = resNode.m_piOutLinkID.length;

                                                        if (resNode.m_bLightFlag) {
                                                            pRoute.m_pSoundList[pRoute.m_nLength] = 61;
                                                            pRoute.m_nLength++;
                                                            pRoute.m_iDirVoice = 61;
                                                        } else if (resNode.m_iMainMapID != 0) {
                                                            resNode = map.MapGetNode(resNode.m_iMainMapID, resNode.m_iMainNodeID);
                                                            if (resNode != null) {
                                                                if (resNode.m_bLightFlag) {
                                                                    pRoute.m_pSoundList[pRoute.m_nLength] = 61;
                                                                    pRoute.m_nLength++;
                                                                    pRoute.m_iDirVoice = 61;
                                                                } else {
                                                                    pRoute.m_pSoundList[pRoute.m_nLength] = 231;
                                                                    pRoute.m_nLength++;
                                                                    pRoute.m_iDirVoice = 231;
                                                                }
                                                            }
                                                        }

                                                        iAngle = (int) PubFunction.Get2LineAgle(turnpoints.point1,
                                                                turnpoints.point2, turnpoints.point3,
                                                                turnpoints.point4);

                                                        int[] turndata = TurnDataInfo.GetTurnInfo(iAngle);

                                                        // A junction with one way out and turn sound 47, 44
                                                        // or 48 gets a null sound list and leaves the switch
                                                        // at once.
                                                        if (pRoute.m_piOutLinkID == 1 && (turndata[0] == 47 || turndata[0] == 44 || turndata[0] == 48)) {
                                                            pRoute.m_pSoundList = null;
                                                            break;
                                                        }
                                                        pRoute.m_pSoundList[pRoute.m_nLength] = turndata[0];
                                                        pRoute.m_nIconID = turndata[1];
                                                        pRoute.m_nLength++;
                                                    }

                                                    // The condition holds whenever m_iDirVoice is not
                                                    // 61, so a 61 from the light flag is kept and
                                                    // anything else becomes the last sound.
                                                    if (pRoute.m_nLength > 0) {
                                                        if (pRoute.m_iDirVoice == 231 || pRoute.m_iDirVoice != 61)
                                                            pRoute.m_iDirVoice = pRoute.m_pSoundList[pRoute.m_nLength - 1];
                                                        pRoute.m_iDirVoice1 = pRoute.m_pSoundList[pRoute.m_nLength - 1];
                                                    }

                                                    pGeomObj = pRouteInfo2;
                                                    bNameVoice = true;
                                                    break;

                                                // Walks forward over following type-5 links,
                                                // counting into out_length each junction node with
                                                // more than one outgoing link, until the first link
                                                // of another type, which ends the walk.
                                                case 5: {
                                                    LinkData pTmpRInfo = null;
                                                    Link pPreTempLink = pLink2;
                                                    LinkData pListRoute = pRouteInfo1;
                                                    LinkData pListRoute2 = pRouteInfo1;
                                                    LinkData pListRoute3 = pRouteInfo1;
                                                    int Temp_i = i;
                                                    boolean bNoEnd = false;
                                                    int out_length = 0;
                                                    map.MapGetNode(pLink1.m_iMapID, NodeID);
                                                    // count the exits passed on the roundabout
                                                    while (Temp_i < linklist.size() - 2) {
                                                        Link pTmpLink = (Link) linklist.get(Temp_i + 2);
                                                        pTmpRInfo = map.MapGetLinkData(pTmpLink.m_iMapID, pTmpLink.m_iObjID);

                                                        if (pPreTempLink.m_iSNodeID == pTmpLink.m_iSNodeID || pPreTempLink.m_iSNodeID == pTmpLink.m_iENodeID) {
                                                            NodeID = pPreTempLink.m_iSNodeID;
                                                        } else if (pPreTempLink.m_iENodeID == pTmpLink.m_iSNodeID || pPreTempLink.m_iENodeID == pTmpLink.m_iENodeID) {
                                                            NodeID = pPreTempLink.m_iENodeID;
                                                        } else {
                                                            int tempindex, mindist;
                                                            Node psnode1 = map.MapGetNode(pPreTempLink.m_iMapID, pPreTempLink.m_iSNodeID);
                                                            Node penode1 = map.MapGetNode(pPreTempLink.m_iMapID, pPreTempLink.m_iENodeID);
                                                            Node psnode2 = map.MapGetNode(pTmpLink.m_iMapID, pTmpLink.m_iSNodeID);
                                                            Node penode2 = map.MapGetNode(pTmpLink.m_iMapID, pTmpLink.m_iENodeID);
                                                            mindist = 0;

                                                            if (psnode1 != null && penode1 != null && psnode2 != null && penode2 != null) {
                                                                int[] tempnodedist = new int[4];
                                                                tempnodedist[0] = GisToolSet.GetLonLatDist(psnode1, psnode2);
                                                                tempnodedist[1] = GisToolSet.GetLonLatDist(psnode1, penode2);
                                                                tempnodedist[2] = GisToolSet.GetLonLatDist(penode1, psnode2);
                                                                tempnodedist[3] = GisToolSet.GetLonLatDist(penode1, penode2);
                                                                for (tempindex = 1; tempindex < 4; tempindex++) {
                                                                    if (tempnodedist[tempindex] < tempnodedist[0]) {
                                                                        tempnodedist[0] = tempnodedist[tempindex];
                                                                        mindist = tempindex;
                                                                    }
                                                                }
                                                                if (1 < mindist) {
                                                                    NodeID = pPreTempLink.m_iENodeID;
                                                                } else {
                                                                    NodeID = pPreTempLink.m_iSNodeID;
                                                                }
                                                            } else {
                                                                NodeID = pPreTempLink.m_iSNodeID;
                                                            }
                                                        }

                                                        resNode = map.MapGetNode(pTmpLink.m_iMapID, NodeID);
                                                        if (resNode.m_piOutLinkID != null && resNode.m_piOutLinkID.length > 1)
                                                            out_length++;

                                                        if (GetRoadTypeInfo(pTmpRInfo.m_iKind, pTmpRInfo.m_iProperty) == 5) {
                                                            Temp_i++;
                                                            pPreTempLink = pTmpLink;
                                                            continue;
                                                        }
                                                        bNoEnd = true;

                                                        // When a link follows the exit link, pTmpRInfo moves
                                                        // to it and pListRoute3 keeps the exit link, so the
                                                        // join test below compares these two; otherwise
                                                        // pListRoute3 becomes link Temp_i + 1.
                                                        if (Temp_i + 3 < linklist.size()) {
                                                            pListRoute3 = pTmpRInfo;
                                                            pTmpLink = (Link) linklist.get(Temp_i + 3);
                                                            pTmpRInfo = map.MapGetLinkData(pTmpLink.m_iMapID, pTmpLink.m_iObjID);
                                                        } else {
                                                            Link pTmpLink3 = (Link) linklist.get(Temp_i + 1);
                                                            pListRoute3 = map.MapGetLinkData(pTmpLink3.m_iMapID, pTmpLink3.m_iObjID);
                                                        }
                                                        break;
                                                    }

                                                    // pListRoute becomes the link before i when there is
                                                    // one; at i == 0, pListRoute stays link i and
                                                    // pListRoute2 becomes link i + 1. Their join decides
                                                    // which end of the entry line is point1.
                                                    if (i - 1 >= 0) {
                                                        Link pTmpLink1 = (Link) linklist.get(i - 1);
                                                        pListRoute = map.MapGetLinkData(pTmpLink1.m_iMapID, pTmpLink1.m_iObjID);
                                                    } else {
                                                        Link pTmpLink2 = (Link) linklist.get(i + 1);
                                                        pListRoute2 = map.MapGetLinkData(pTmpLink2.m_iMapID, pTmpLink2.m_iObjID);
                                                    }

                                                    if (pTmpRInfo != null && bNoEnd) {
                                                        int iLength = pTmpRInfo.m_pLonLatx.length;
                                                        int judgeroad1 = VNaviDataJudgeRoadDirection(pListRoute, pListRoute2);
                                                        int judgeroad2 = VNaviDataJudgeRoadDirection(pListRoute3, pTmpRInfo);
                                                        int judgeroadid;

                                                        // judgeroadid combines the entry join (1 or 2
                                                        // against 3 or 4) with the exit join (2 or 3 against
                                                        // 1 or 4). Example: entry 1 and exit 4 give case 1,
                                                        // where both lines run in stored point order.
                                                        if (judgeroad1 == 1 || judgeroad1 == 2) {
                                                            if (judgeroad2 == 3 || judgeroad2 == 2) {
                                                                judgeroadid = 2;
                                                            } else {
                                                                judgeroadid = 1;
                                                            }
                                                        } else {
                                                            if (judgeroad2 == 3 || judgeroad2 == 2) {
                                                                judgeroadid = 3;
                                                            } else {
                                                                judgeroadid = 4;
                                                            }
                                                        }

                                                        switch (judgeroadid) {
                                                            case 1:
                                                                turnpoints.point1.x = pListRoute.m_pLonLatx[0];
                                                                turnpoints.point1.y = pListRoute.m_pLonLaty[0];
                                                                turnpoints.point2.x = pListRoute.m_pLonLatx[pListRoute.m_pLonLatx.length - 1];
                                                                turnpoints.point2.y = pListRoute.m_pLonLaty[pListRoute.m_pLonLatx.length - 1];
                                                                turnpoints.point3.x = pTmpRInfo.m_pLonLatx[0];
                                                                turnpoints.point3.y = pTmpRInfo.m_pLonLaty[0];
                                                                turnpoints.point4.x = pTmpRInfo.m_pLonLatx[iLength - 1];
                                                                turnpoints.point4.y = pTmpRInfo.m_pLonLaty[iLength - 1];
                                                                break;
                                                            case 2:
                                                                turnpoints.point1.x = pListRoute.m_pLonLatx[0];
                                                                turnpoints.point1.y = pListRoute.m_pLonLaty[0];
                                                                turnpoints.point2.x = pListRoute.m_pLonLatx[pListRoute.m_pLonLatx.length - 1];
                                                                turnpoints.point2.y = pListRoute.m_pLonLaty[pListRoute.m_pLonLatx.length - 1];
                                                                turnpoints.point3.x = pTmpRInfo.m_pLonLatx[iLength - 1];
                                                                turnpoints.point3.y = pTmpRInfo.m_pLonLaty[iLength - 1];
                                                                turnpoints.point4.x = pTmpRInfo.m_pLonLatx[0];
                                                                turnpoints.point4.y = pTmpRInfo.m_pLonLaty[0];
                                                                break;
                                                            case 3:
                                                                turnpoints.point1.x = pListRoute.m_pLonLatx[pListRoute.m_pLonLatx.length - 1];
                                                                turnpoints.point1.y = pListRoute.m_pLonLaty[pListRoute.m_pLonLatx.length - 1];
                                                                turnpoints.point2.x = pListRoute.m_pLonLatx[0];
                                                                turnpoints.point2.y = pListRoute.m_pLonLaty[0];
                                                                turnpoints.point3.x = pTmpRInfo.m_pLonLatx[iLength - 1];
                                                                turnpoints.point3.y = pTmpRInfo.m_pLonLaty[iLength - 1];
                                                                turnpoints.point4.x = pTmpRInfo.m_pLonLatx[0];
                                                                turnpoints.point4.y = pTmpRInfo.m_pLonLaty[0];
                                                                break;
                                                            case 4:
                                                                turnpoints.point1.x = pListRoute.m_pLonLatx[pListRoute.m_pLonLatx.length - 1];
                                                                turnpoints.point1.y = pListRoute.m_pLonLaty[pListRoute.m_pLonLatx.length - 1];
                                                                turnpoints.point2.x = pListRoute.m_pLonLatx[0];
                                                                turnpoints.point2.y = pListRoute.m_pLonLaty[0];
                                                                turnpoints.point3.x = pTmpRInfo.m_pLonLatx[0];
                                                                turnpoints.point3.y = pTmpRInfo.m_pLonLaty[0];
                                                                turnpoints.point4.x = pTmpRInfo.m_pLonLatx[iLength - 1];
                                                                turnpoints.point4.y = pTmpRInfo.m_pLonLaty[iLength - 1];
                                                                break;
                                                            default:
                                                                break;
                                                        }

                                                        // The list becomes 69, 20 and 69 plus the counted
                                                        // junctions; with two counted junctions the third
                                                        // entry is 71.
                                                        pRoute.m_pSoundList[0] = 69;
                                                        pRoute.m_pSoundList[1] = 20;
                                                        pRoute.m_pSoundList[2] = out_length + 69;
                                                        pRoute.m_iDirVoice = pRoute.m_pSoundList[0];
                                                        pRoute.m_iDirVoice1 = 69;
                                                        pRoute.m_nIconID = 29;
                                                        pRoute.m_nLength = (byte) 3;
                                                        pGeomObj = pTmpRInfo;
                                                        bNameVoice = true;
                                                    }
                                                    break;
                                                }

                                                // A fixed single sound 249 with icon 43; no road
                                                // name is appended.
                                                case 6:
                                                    pRoute.m_pSoundList[0] = 249;
                                                    pRoute.m_nIconID = 43;
                                                    pRoute.m_nLength = (byte) 1;
                                                    bNameVoice = false;
                                                    break;

                                                default:
                                                    break;
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }

                                // When a turn sound was produced and the target link's name
                                // differs from link i's, 77 and the road-name id are appended; the
                                // id comes from the same name table as the lookup branches use.
                                if (pRoute.m_nLength > 0 && bNameVoice && pRoute.m_pSoundList != null
                                        && pGeomObj.m_pName != null && (pRouteInfo1.m_pName == null || !pRouteInfo1.m_pName.equals(pGeomObj.m_pName))) {
                                    int m_iRoadID = RoadName2ID.GetRoadNameID(RoadName2IDList, pGeomObj.m_pName);
                                    RoadName2ID pObj;
                                    if (m_iRoadID == -1) {
                                        pObj = RoadName2ID.RoadName2IDNew(pGeomObj.m_pName, nNowRoadID);
                                        m_iRoadID = nNowRoadID;
                                        nNowRoadID++;
                                        if (pObj != null) {
                                            RoadName2IDList.add(pObj);
                                        }
                                    }

                                    pRoute.m_pSoundList[pRoute.m_nLength] = 77;
                                    pRoute.m_nLength++;
                                    pRoute.m_pSoundList[pRoute.m_nLength] = m_iRoadID;
                                    pRoute.m_nVoiceRoadNameID = m_iRoadID;
                                    pRoute.m_paeRoadName = VNaviDataGetName(pGeomObj.m_pName);
                                    pRoute.m_nLength++;
                                }
                            }
                            // Shared fields for the Route of link i when no lookup branch took
                            // over.
                            pRoute.m_iKind = pRouteInfo1.m_iKind;
                            pRoute.m_iProperty = pRouteInfo1.m_iProperty;
                            pRoute.m_iDirection = pLink1.m_iDirection;
                            pRoute.m_iLinkID = (short) pLink1.m_iObjID;
                            pRoute.m_iMapID = pLink1.m_iMapID;
                            pRoute.m_NaviTime = pLink1.m_iTimeLength;
                            pRoute.m_ilink_length = i;
                            m_vSubWay.add(pRoute);

                            // When link i + 1 is the final link, all its points are written, in
                            // stored order for joins 1 and 4 and reversed for 2 and 3, and two
                            // more Routes follow: one spanning the final link with icon 1, then a
                            // closing Route from its last index to one past it with icon 502.
                            if (i == linklist.size() - 2) {
                                Route m_pRouteEnd = new Route();
                                m_pRouteEnd.m_nStartPoint = nPos;
                                m_nDistance += pLink2.m_iLength;
                                switch (VNaviDataJudgeRoadDirection(pRouteInfo1, pRouteInfo2)) {
                                    case 1:
                                    case 4: {
                                        int nAddCount = VNaviDataAddPoints(nPos, pRouteInfo2.m_pLonLatx, pRouteInfo2.m_pLonLaty, pRouteInfo2.m_pLonLatz, pRouteInfo2.m_pLonLatx.length, pRouteInfo2.m_pLonLatx.length, true);
                                        nPos += nAddCount;
                                        break;
                                    }
                                    case 2:
                                    case 3: {
                                        int nAddCount = VNaviDataAddPoints(nPos, pRouteInfo2.m_pLonLatx, pRouteInfo2.m_pLonLaty, pRouteInfo2.m_pLonLatz, pRouteInfo2.m_pLonLatx.length, pRouteInfo2.m_pLonLatx.length, false);
                                        nPos += nAddCount;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                // The final link's Route ends at the last index actually written.
                                m_pRouteEnd.m_nEndPoint = nPos - 1;
                                if (pRouteInfo2.m_pName != null) {
                                    m_pRouteEnd.m_paeName = VNaviDataGetName(pRouteInfo2.m_pName);
                                }
                                m_pRouteEnd.m_iKind = pRouteInfo2.m_iKind;
                                m_pRouteEnd.m_iProperty = pRouteInfo2.m_iProperty;
                                m_pRouteEnd.m_iDirection = pLink2.m_iDirection;
                                m_pRouteEnd.m_iLinkID = (short) pLink2.m_iObjID;
                                m_pRouteEnd.m_iMapID = pLink2.m_iMapID;
                                m_pRouteEnd.m_NaviTime = pLink2.m_iTimeLength;
                                m_pRouteEnd.m_ilink_length = linklist.size() - 2;

                                Route pEndRoute = new Route();
                                if (pEndRoute == null) {
                                    m_pRouteEnd.m_nIconID = 502;
                                } else {
                                    m_pRouteEnd.m_nIconID = 1;
                                    if (pRouteInfo2.m_pName != null) {
                                        pEndRoute.m_paeName = VNaviDataGetName(pRouteInfo2.m_pName);
                                    }
                                    pEndRoute.m_nStartPoint = m_pRouteEnd.m_nEndPoint;
                                    pEndRoute.m_nEndPoint = m_pRouteEnd.m_nEndPoint + 1;
                                    pEndRoute.m_nIconID = 502;
                                    // The closing Route copies kind, property, direction, ids and
                                    // time from the final link.
                                    pEndRoute.m_iKind = pRouteInfo2.m_iKind;
                                    pEndRoute.m_iProperty = pRouteInfo2.m_iProperty;
                                    pEndRoute.m_iDirection = pLink2.m_iDirection;
                                    pEndRoute.m_iLinkID = (short) pLink2.m_iObjID;
                                    pEndRoute.m_iMapID = pLink2.m_iMapID;
                                    pEndRoute.m_NaviTime = pLink2.m_iTimeLength;
                                    pEndRoute.m_ilink_length = linklist.size() - 2;
                                }
                                m_vSubWay.add(m_pRouteEnd);
                                if (pEndRoute != null) {
                                    m_vSubWay.add(pEndRoute);
                                }
                            }
                        }
                        i++;
                    }

                    // The name table is freed after the loop; the ids already written into Routes
                    // and sound lists remain.
                    for (i = 0; i < RoadName2IDList.size(); i++) {
                        RoadName2ID pObj = RoadName2IDList.get(i);
                        if (pObj != null) {
                            RoadName2ID.RoadName2IDFree(pObj);
                        }
                    }
                    RoadName2IDList.clear();
                    } finally {
                        if (data != null) {
                            data.clean();
                            data.close();
                        }
                    }
                    // The point count becomes the number of points actually written, replacing the
                    // estimate.
                    m_nPointsNum = nPos;
                    m_nSubNum = (short) m_vSubWay.size();
                    return;
                }
                RoadName2IDList.clear();
            }
        }
    }

    /**
     * Writes link 1's points for a plain link and sets the turn points for its junction with link
     * 2. Joins 1 and 2 write in stored order and 3 and 4 reversed; join 2 is also reversed when
     * both links have the same object id and the previous join was 2 or 3. Only length - 1 points
     * are written, leaving out the point shared with link 2: a 6-point link on join 1 writes
     * indices 0 to 4 and returns pos + 5.
     */
    int AddPointData(LinkData pRouteInfo1, LinkData pRouteInfo2, int pos, TurnPoints turnpoints, MapCoordinate point) {
        int nPos = pos;
        int nResult = 0;
        boolean isHomonymy = false;
        String pRoute1Name = VNaviDataGetName(pRouteInfo1.m_pName);
        String pRoute2Name = VNaviDataGetName(pRouteInfo2.m_pName);
        // Equal names, or both missing, change point4: with the same name the neighbouring point
        // of link 2 gives its local heading; with different names link 2's far end gives its
        // overall heading.
        if ((pRoute1Name != null && pRoute2Name != null && pRoute1Name.equals(pRoute2Name)) || (pRoute1Name == null && pRoute2Name == null)) {
            isHomonymy = true;
        }
        nResult = VNaviDataJudgeRoadDirection(pRouteInfo1, pRouteInfo2);
        switch (nResult) {
            case 1:
                turnpoints.point1.x = pRouteInfo1.m_pLonLatx[0];
                turnpoints.point1.y = pRouteInfo1.m_pLonLaty[0];
                turnpoints.point2.x = pRouteInfo1.m_pLonLatx[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point2.y = pRouteInfo1.m_pLonLaty[pRouteInfo1.m_pLonLatx.length - 1];
                if (isHomonymy) {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[0];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[1];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[1];
                } else {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[0];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                }
                int nAddCount = VNaviDataAddPoints(nPos, pRouteInfo1.m_pLonLatx, pRouteInfo1.m_pLonLaty, pRouteInfo1.m_pLonLatz, pRouteInfo1.m_pLonLatx.length, pRouteInfo1.m_pLonLatx.length - 1, true);
                nPos += nAddCount;
                break;
            case 2:
                turnpoints.point1.x = pRouteInfo1.m_pLonLatx[0];
                turnpoints.point1.y = pRouteInfo1.m_pLonLaty[0];
                turnpoints.point2.x = pRouteInfo1.m_pLonLatx[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point2.y = pRouteInfo1.m_pLonLaty[pRouteInfo1.m_pLonLatx.length - 1];
                if (isHomonymy) {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 2];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 2];
                } else {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[0];
                }
                // A link met twice in a row with the same object id, after a reversing join, is
                // written reversed.
                if (pRouteInfo1.m_iObjID == pRouteInfo2.m_iObjID && (this.m_nPreLinkResult == 2 || this.m_nPreLinkResult == 3)) {
                    nAddCount = VNaviDataAddPoints(nPos, pRouteInfo1.m_pLonLatx, pRouteInfo1.m_pLonLaty, pRouteInfo1.m_pLonLatz, pRouteInfo1.m_pLonLatx.length, pRouteInfo1.m_pLonLatx.length - 1, false);
                } else {
                    nAddCount = VNaviDataAddPoints(nPos, pRouteInfo1.m_pLonLatx, pRouteInfo1.m_pLonLaty, pRouteInfo1.m_pLonLatz, pRouteInfo1.m_pLonLatx.length, pRouteInfo1.m_pLonLatx.length - 1, true);
                }
                nPos += nAddCount;
                break;
            case 3:
                turnpoints.point1.x = pRouteInfo1.m_pLonLatx[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point1.y = pRouteInfo1.m_pLonLaty[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point2.x = pRouteInfo1.m_pLonLatx[0];
                turnpoints.point2.y = pRouteInfo1.m_pLonLaty[0];
                if (isHomonymy) {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 2];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 2];
                } else {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[0];
                }
                nAddCount = VNaviDataAddPoints(nPos, pRouteInfo1.m_pLonLatx, pRouteInfo1.m_pLonLaty, pRouteInfo1.m_pLonLatz, pRouteInfo1.m_pLonLatx.length, pRouteInfo1.m_pLonLatx.length - 1, false);
                nPos += nAddCount;
                break;
            case 4:
                turnpoints.point1.x = pRouteInfo1.m_pLonLatx[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point1.y = pRouteInfo1.m_pLonLaty[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point2.x = pRouteInfo1.m_pLonLatx[0];
                turnpoints.point2.y = pRouteInfo1.m_pLonLaty[0];
                if (isHomonymy) {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[0];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[1];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[1];
                } else {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[0];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                }
                nAddCount = VNaviDataAddPoints(nPos, pRouteInfo1.m_pLonLatx, pRouteInfo1.m_pLonLaty, pRouteInfo1.m_pLonLatz, pRouteInfo1.m_pLonLatx.length, pRouteInfo1.m_pLonLatx.length - 1, false);
                nPos += nAddCount;
                break;
            default:
                break;
        }
        // Stored for the same-link test on the next call.
        this.m_nPreLinkResult = nResult;
        return nPos;
    }

    /**
     * Like AddPointData, but while copying link 1 it inserts the projected pass point next to the
     * shape point before it. At that insertion it closes the incoming Route with sound 363 and
     * icon 503, adds it to m_vSubWay, records the inserted index in m_poPojLinkID, and starts a
     * new Route at that point, which it returns.
     */
    AddPathPointRes AddPathPointData(LinkData pRouteInfo1, LinkData pRouteInfo2, Link pLink1, int pos, TurnPoints turnpoints, Route ppRoute4Voice) {
        AddPathPointRes addres = new AddPathPointRes();
        int nCount = 0;
        PathPoint pPoint = m_poPathPoint[m_nPathPointIndex];
        int nResult = VNaviDataJudgeRoadDirection(pRouteInfo1, pRouteInfo2);
        boolean isHomonymy = false;
        String pRoute1Name = VNaviDataGetName(pRouteInfo1.m_pName);
        String pRoute2Name = VNaviDataGetName(pRouteInfo2.m_pName);
        if ((pRoute1Name != null && pRoute2Name != null && pRoute1Name.equals(pRoute2Name)) || (pRoute1Name == null && pRoute2Name == null)) {
            isHomonymy = true;
        }
        addres.route = ppRoute4Voice;
        int j;
        switch (nResult) {
            case 1:
                turnpoints.point1.x = pRouteInfo1.m_pLonLatx[0];
                turnpoints.point1.y = pRouteInfo1.m_pLonLaty[0];
                turnpoints.point2.x = pRouteInfo1.m_pLonLatx[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point2.y = pRouteInfo1.m_pLonLaty[pRouteInfo1.m_pLonLatx.length - 1];
                if (isHomonymy) {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[0];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[1];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[1];
                } else {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[0];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                }
                j = 0;
                while (j < pRouteInfo1.m_pLonLatx.length - 1) {
                    MapCoordinate tempCoor = new MapCoordinate();
                    tempCoor.x = pRouteInfo1.m_pLonLatx[j];
                    tempCoor.y = pRouteInfo1.m_pLonLaty[j];
                    m_pCoordinates[pos] = tempCoor;
                    m_CoorHigh[pos] = pRouteInfo1.m_pLonLatz[j];
                    pos++;
                    // Forward walk: after writing point j, the pass point is inserted when j + 1
                    // equals its index. Example with index 3 on a 6-point link: points 0, 1, 2,
                    // then the pass point, then 3 and 4.
                    if (pPoint == null || j + 1 != pPoint.index) {
                        j++;
                    } else {
                        MapCoordinate tmpCoor = new MapCoordinate();
                        tmpCoor.x = pPoint.x;
                        tmpCoor.y = pPoint.y;
                        m_pCoordinates[pos] = tmpCoor;
                        m_CoorHigh[pos] = pPoint.z;
                        m_poPojLinkID[m_nPathPointIndex] = pos;
                        pos++;
                        Route pRoute = ppRoute4Voice;
                        // The incoming Route ends at the pass point and the new one starts there,
                        // so that point is shared by both Routes.
                        pRoute.m_nEndPoint = pos - 1;
                        pRoute.m_pSoundList[0] = 363;
                        pRoute.m_nLength = (byte) 1;
                        pRoute.m_nIconID = 503;
                        pRoute.m_iDirVoice = 363;
                        pRoute.m_iDirVoice1 = 363;
                        pRoute.m_iKind = pRouteInfo1.m_iKind;
                        pRoute.m_iProperty = pRouteInfo1.m_iProperty;
                        pRoute.m_iDirection = pLink1.m_iDirection;
                        pRoute.m_iLinkID = (short) pLink1.m_iObjID;
                        pRoute.m_iMapID = pLink1.m_iMapID;
                        pRoute.m_NaviTime = pLink1.m_iTimeLength;
                        m_vSubWay.add(pRoute);
                        Route pTmpRoute4Voice = new Route();
                        if (pRouteInfo1.m_pName != null) {
                            pTmpRoute4Voice.m_paeName = VNaviDataGetName(pRouteInfo1.m_pName);
                        }
                        // From here on the caller continues with the new Route, named after link
                        // 1.
                        addres.route = pTmpRoute4Voice;
                        pTmpRoute4Voice.m_nStartPoint = pos - 1;
                        nCount++;
                        j++;
                    }
                }
                break;
            case 2:
                turnpoints.point1.x = pRouteInfo1.m_pLonLatx[0];
                turnpoints.point1.y = pRouteInfo1.m_pLonLaty[0];
                turnpoints.point2.x = pRouteInfo1.m_pLonLatx[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point2.y = pRouteInfo1.m_pLonLaty[pRouteInfo1.m_pLonLatx.length - 1];
                if (isHomonymy) {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 2];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 2];
                } else {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[0];
                }
                if (pRouteInfo1.m_iObjID == pRouteInfo2.m_iObjID && (this.m_nPreLinkResult == 2 || this.m_nPreLinkResult == 3)) {
                    j = pRouteInfo1.m_pLonLatx.length - 1;
                    while (j >= 1) {
                        MapCoordinate tempCoor = new MapCoordinate();
                        tempCoor.x = pRouteInfo1.m_pLonLatx[j];
                        tempCoor.y = pRouteInfo1.m_pLonLaty[j];
                        m_pCoordinates[pos] = tempCoor;
                        m_CoorHigh[pos] = pRouteInfo1.m_pLonLatz[j];
                        pos++;
                        // Reverse walk tests j equal to the index, so the pass point follows point
                        // index and again lies between index and index - 1.
                        if (pPoint == null || j != pPoint.index) {
                            j--;
                        } else {
                            MapCoordinate tmpCoor = new MapCoordinate();
                            tmpCoor.x = pPoint.x;
                            tmpCoor.y = pPoint.y;
                            m_pCoordinates[pos] = tmpCoor;
                            m_CoorHigh[pos] = pPoint.z;
                            m_poPojLinkID[m_nPathPointIndex] = pos;
                            pos++;
                            Route pRoute = ppRoute4Voice;
                            pRoute.m_nEndPoint = pos - 1;
                            pRoute.m_pSoundList[0] = 363;
                            pRoute.m_nLength = (byte) 1;
                            pRoute.m_nIconID = 503;
                            pRoute.m_iKind = pRouteInfo1.m_iKind;
                            pRoute.m_iProperty = pRouteInfo1.m_iProperty;
                            pRoute.m_iDirVoice = 363;
                            pRoute.m_iDirVoice1 = 363;
                            pRoute.m_iDirection = pLink1.m_iDirection;
                            pRoute.m_iLinkID = (short) pLink1.m_iObjID;
                            pRoute.m_iMapID = pLink1.m_iMapID;
                            pRoute.m_NaviTime = pLink1.m_iTimeLength;
                            m_vSubWay.add(pRoute);
                            Route pTmpRoute4Voice = new Route();
                            if (pRouteInfo1.m_pName != null) {
                                pTmpRoute4Voice.m_paeName = VNaviDataGetName(pRouteInfo1.m_pName);
                            }
                            addres.route = pTmpRoute4Voice;
                            pTmpRoute4Voice.m_nStartPoint = pos - 1;
                            nCount++;
                            j--;
                        }
                    }
                } else {
                    j = 0;
                    while (j < pRouteInfo1.m_pLonLatx.length - 1) {
                        MapCoordinate tempCoor = new MapCoordinate();
                        tempCoor.x = pRouteInfo1.m_pLonLatx[j];
                        tempCoor.y = pRouteInfo1.m_pLonLaty[j];
                        m_pCoordinates[pos] = tempCoor;
                        m_CoorHigh[pos] = pRouteInfo1.m_pLonLatz[j];
                        pos++;
                        if (pPoint == null || j + 1 != pPoint.index) {
                            j++;
                        } else {
                            MapCoordinate tmpCoor = new MapCoordinate();
                            tmpCoor.x = pPoint.x;
                            tmpCoor.y = pPoint.y;
                            m_pCoordinates[pos] = tmpCoor;
                            m_CoorHigh[pos] = pPoint.z;
                            m_poPojLinkID[m_nPathPointIndex] = pos;
                            pos++;
                            Route pRoute = ppRoute4Voice;
                            pRoute.m_nEndPoint = pos - 1;
                            pRoute.m_pSoundList[0] = 363;
                            pRoute.m_nLength = (byte) 1;
                            pRoute.m_nIconID = 503;
                            pRoute.m_iKind = pRouteInfo1.m_iKind;
                            pRoute.m_iProperty = pRouteInfo1.m_iProperty;
                            pRoute.m_iDirection = pLink1.m_iDirection;
                            pRoute.m_iDirVoice = 363;
                            pRoute.m_iDirVoice1 = 363;
                            pRoute.m_iLinkID = (short) pLink1.m_iObjID;
                            pRoute.m_iMapID = pLink1.m_iMapID;
                            pRoute.m_NaviTime = pLink1.m_iTimeLength;
                            m_vSubWay.add(pRoute);
                            Route pTmpRoute4Voice = new Route();
                            if (pRouteInfo1.m_pName != null) {
                                pTmpRoute4Voice.m_paeName = VNaviDataGetName(pRouteInfo1.m_pName);
                            }
                            addres.route = pTmpRoute4Voice;
                            pTmpRoute4Voice.m_nStartPoint = pos - 1;
                            nCount++;
                            j++;
                        }
                    }
                }
                break;
            case 3:
                turnpoints.point1.x = pRouteInfo1.m_pLonLatx[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point1.y = pRouteInfo1.m_pLonLaty[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point2.x = pRouteInfo1.m_pLonLatx[0];
                turnpoints.point2.y = pRouteInfo1.m_pLonLaty[0];
                if (isHomonymy) {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 2];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 2];
                } else {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[0];
                }
                j = pRouteInfo1.m_pLonLatx.length - 1;
                while (j > 0) {
                    MapCoordinate tempCoor = new MapCoordinate();
                    tempCoor.x = pRouteInfo1.m_pLonLatx[j];
                    tempCoor.y = pRouteInfo1.m_pLonLaty[j];
                    m_CoorHigh[pos] = pRouteInfo1.m_pLonLatz[j];
                    m_pCoordinates[pos] = tempCoor;
                    pos++;
                    // Same reverse test as for join 2, ending at j = 1 so point 0 is left for link
                    // 2.
                    if (pPoint == null || j != pPoint.index) {
                        j--;
                    } else {
                        MapCoordinate tmpCoor = new MapCoordinate();
                        tmpCoor.x = pPoint.x;
                        tmpCoor.y = pPoint.y;
                        m_pCoordinates[pos] = tmpCoor;
                        m_CoorHigh[pos] = pPoint.z;
                        m_poPojLinkID[m_nPathPointIndex] = pos;
                        pos++;
                        Route pRoute = ppRoute4Voice;
                        pRoute.m_nEndPoint = pos - 1;
                        pRoute.m_pSoundList[0] = 363;
                        pRoute.m_nLength = (byte) 1;
                        pRoute.m_nIconID = 503;
                        pRoute.m_iKind = pRouteInfo1.m_iKind;
                        pRoute.m_iProperty = pRouteInfo1.m_iProperty;
                        pRoute.m_iDirVoice = 363;
                        pRoute.m_iDirVoice1 = 363;
                        pRoute.m_iDirection = pLink1.m_iDirection;
                        pRoute.m_iLinkID = (short) pLink1.m_iObjID;
                        pRoute.m_iMapID = pLink1.m_iMapID;
                        pRoute.m_NaviTime = pLink1.m_iTimeLength;
                        m_vSubWay.add(pRoute);
                        Route pTmpRoute4Voice = new Route();
                        if (pRouteInfo1.m_pName != null) {
                            pTmpRoute4Voice.m_paeName = VNaviDataGetName(pRouteInfo1.m_pName);
                        }
                        addres.route = pTmpRoute4Voice;
                        pTmpRoute4Voice.m_nStartPoint = pos - 1;
                        nCount++;
                        j--;
                    }
                }
                break;
            case 4:
                turnpoints.point1.x = pRouteInfo1.m_pLonLatx[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point1.y = pRouteInfo1.m_pLonLaty[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point2.x = pRouteInfo1.m_pLonLatx[0];
                turnpoints.point2.y = pRouteInfo1.m_pLonLaty[0];
                if (isHomonymy) {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[0];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[1];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[1];
                } else {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[0];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                }
                j = pRouteInfo1.m_pLonLatx.length - 1;
                while (j > 0) {
                    MapCoordinate tempCoor = new MapCoordinate();
                    tempCoor.x = pRouteInfo1.m_pLonLatx[j];
                    tempCoor.y = pRouteInfo1.m_pLonLaty[j];
                    m_pCoordinates[pos] = tempCoor;
                    m_CoorHigh[pos] = pRouteInfo1.m_pLonLatz[j];
                    pos++;
                    if (pPoint == null || j != pPoint.index) {
                        j--;
                    } else {
                        MapCoordinate tmpCoor = new MapCoordinate();
                        tmpCoor.x = pPoint.x;
                        tmpCoor.y = pPoint.y;
                        m_pCoordinates[pos] = tmpCoor;
                        m_CoorHigh[pos] = pPoint.z;
                        m_poPojLinkID[m_nPathPointIndex] = pos;
                        pos++;
                        Route pRoute = ppRoute4Voice;
                        pRoute.m_nEndPoint = pos - 1;
                        pRoute.m_pSoundList[0] = 363;
                        pRoute.m_nLength = (byte) 1;
                        pRoute.m_nIconID = 503;
                        pRoute.m_iKind = pRouteInfo1.m_iKind;
                        pRoute.m_iProperty = pRouteInfo1.m_iProperty;
                        pRoute.m_iDirection = pLink1.m_iDirection;
                        pRoute.m_iDirVoice = 363;
                        pRoute.m_iDirVoice1 = 363;
                        pRoute.m_iLinkID = (short) pLink1.m_iObjID;
                        pRoute.m_iMapID = pLink1.m_iMapID;
                        pRoute.m_NaviTime = pLink1.m_iTimeLength;
                        m_vSubWay.add(pRoute);
                        Route pTmpRoute4Voice = new Route();
                        if (pRouteInfo1.m_pName != null) {
                            pTmpRoute4Voice.m_paeName = VNaviDataGetName(pRouteInfo1.m_pName);
                        }
                        addres.route = pTmpRoute4Voice;
                        pTmpRoute4Voice.m_nStartPoint = pos - 1;
                        nCount++;
                        j--;
                    }
                }
                break;
            default:
                break;
        }
        this.m_nPreLinkResult = nResult;
        addres.nPos = pos;
        return addres;
    }

    /**
     * Writes link 1's points exactly as AddPointData does, including the same-link reversal for
     * join 2 and leaving out the shared point, sets the same turn points, and returns the next
     * free index with the Route it was given.
     */
    AddPointRes AddPointDataWithCamera(LinkData pRouteInfo1, LinkData pRouteInfo2, Link pLink1, int pos, TurnPoints turnpoints, MapCoordinate point, Route ppRoute4Voice, Vector<CamPoint> pvPoint, int[] pnID, int nCamNum, int linkID) {
        AddPointRes addres = new AddPointRes();
        int nResult = VNaviDataJudgeRoadDirection(pRouteInfo1, pRouteInfo2);
        boolean isHomonymy = false;
        String pRoute1Name = VNaviDataGetName(pRouteInfo1.m_pName);
        String pRoute2Name = VNaviDataGetName(pRouteInfo2.m_pName);
        if ((pRoute1Name != null && pRoute2Name != null && pRoute1Name.equals(pRoute2Name)) || (pRoute1Name == null && pRoute2Name == null)) {
            isHomonymy = true;
        }
        addres.route = ppRoute4Voice;
        int j;
        switch (nResult) {
            case 1:
                turnpoints.point1.x = pRouteInfo1.m_pLonLatx[0];
                turnpoints.point1.y = pRouteInfo1.m_pLonLaty[0];
                turnpoints.point2.x = pRouteInfo1.m_pLonLatx[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point2.y = pRouteInfo1.m_pLonLaty[pRouteInfo1.m_pLonLatx.length - 1];
                if (isHomonymy) {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[0];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[1];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[1];
                } else {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[0];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                }
                j = 0;
                while (j < pRouteInfo1.m_pLonLatx.length - 1) {
                    MapCoordinate tempCoor = new MapCoordinate();
                    tempCoor.x = pRouteInfo1.m_pLonLatx[j];
                    tempCoor.y = pRouteInfo1.m_pLonLaty[j];
                    m_pCoordinates[pos] = tempCoor;
                    m_CoorHigh[pos] = pRouteInfo1.m_pLonLatz[j];
                    pos++;
                    j++;
                }
                break;
            case 2:
                turnpoints.point1.x = pRouteInfo1.m_pLonLatx[0];
                turnpoints.point1.y = pRouteInfo1.m_pLonLaty[0];
                turnpoints.point2.x = pRouteInfo1.m_pLonLatx[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point2.y = pRouteInfo1.m_pLonLaty[pRouteInfo1.m_pLonLatx.length - 1];
                if (isHomonymy) {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 2];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 2];
                } else {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[0];
                }
                // Same reversal rule as AddPointData; break leaves the switch after the reversed
                // copy.
                if (pRouteInfo1.m_iObjID == pRouteInfo2.m_iObjID && (this.m_nPreLinkResult == 2 || this.m_nPreLinkResult == 3)) {
                    j = pRouteInfo1.m_pLonLatx.length - 1;
                    while (j >= 1) {
                        MapCoordinate tempCoor = new MapCoordinate();
                        tempCoor.x = pRouteInfo1.m_pLonLatx[j];
                        tempCoor.y = pRouteInfo1.m_pLonLaty[j];
                        m_pCoordinates[pos] = tempCoor;
                        m_CoorHigh[pos] = pRouteInfo1.m_pLonLatz[j];
                        pos++;
                        j--;
                    }
                    break;
                }
                j = 0;
                while (j < pRouteInfo1.m_pLonLatx.length - 1) {
                    MapCoordinate tempCoor = new MapCoordinate();
                    tempCoor.x = pRouteInfo1.m_pLonLatx[j];
                    tempCoor.y = pRouteInfo1.m_pLonLaty[j];
                    m_pCoordinates[pos] = tempCoor;
                    m_CoorHigh[pos] = pRouteInfo1.m_pLonLatz[j];
                    pos++;
                    j++;
                }
                break;
            case 3:
                turnpoints.point1.x = pRouteInfo1.m_pLonLatx[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point1.y = pRouteInfo1.m_pLonLaty[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point2.x = pRouteInfo1.m_pLonLatx[0];
                turnpoints.point2.y = pRouteInfo1.m_pLonLaty[0];
                if (isHomonymy) {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 2];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 2];
                } else {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[0];
                }
                j = pRouteInfo1.m_pLonLatx.length - 1;
                while (j > 0) {
                    MapCoordinate tempCoor = new MapCoordinate();
                    tempCoor.x = pRouteInfo1.m_pLonLatx[j];
                    tempCoor.y = pRouteInfo1.m_pLonLaty[j];
                    m_CoorHigh[pos] = pRouteInfo1.m_pLonLatz[j];
                    m_pCoordinates[pos] = tempCoor;
                    pos++;
                    j--;
                }
                break;
            case 4:
                turnpoints.point1.x = pRouteInfo1.m_pLonLatx[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point1.y = pRouteInfo1.m_pLonLaty[pRouteInfo1.m_pLonLatx.length - 1];
                turnpoints.point2.x = pRouteInfo1.m_pLonLatx[0];
                turnpoints.point2.y = pRouteInfo1.m_pLonLaty[0];
                if (isHomonymy) {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[0];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[1];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[1];
                } else {
                    turnpoints.point3.x = pRouteInfo2.m_pLonLatx[0];
                    turnpoints.point3.y = pRouteInfo2.m_pLonLaty[0];
                    turnpoints.point4.x = pRouteInfo2.m_pLonLatx[pRouteInfo2.m_pLonLatx.length - 1];
                    turnpoints.point4.y = pRouteInfo2.m_pLonLaty[pRouteInfo2.m_pLonLatx.length - 1];
                }
                j = pRouteInfo1.m_pLonLatx.length - 1;
                while (j > 0) {
                    MapCoordinate tempCoor = new MapCoordinate();
                    tempCoor.x = pRouteInfo1.m_pLonLatx[j];
                    tempCoor.y = pRouteInfo1.m_pLonLaty[j];
                    m_pCoordinates[pos] = tempCoor;
                    m_CoorHigh[pos] = pRouteInfo1.m_pLonLatz[j];
                    pos++;
                    j--;
                }
                break;
            default:
                break;
        }
        this.m_nPreLinkResult = nResult;
        addres.nPos = pos;
        return addres;
    }

    /**
     * Looks for a camera along a link segment by segment: each segment's envelope is queried, the
     * first camera returned is projected onto the segment, and if the foot lies within the
     * segment's bounding box it is recorded with an interpolated height and the segment index in
     * pnID. The scan stops at the first hit, so the result is 0 or 1. Every returned camera record
     * is freed.
     */
    int TrafficCameraIntersect(NaviEngine pNaviEng, LinkData pRouteInfo, Vector<CamPoint> pvVector, int[] pnID) {
        int i, j, nPointNum = 0;
        if (pNaviEng == null || pRouteInfo == null || pvVector == null || pnID == null) {
            return 0;
        }
        MapCoordinate poi1 = new MapCoordinate();
        MapCoordinate poi2 = new MapCoordinate();
        MapCoordinate poi = new MapCoordinate();
        for (i = 0; i < pRouteInfo.m_pLonLatx.length - 1; i++) {
            ArrayList pArrayListRes = new ArrayList(8);
            boolean bFound = false;
            poi1.x = pRouteInfo.m_pLonLatx[i];
            poi1.y = pRouteInfo.m_pLonLaty[i];
            short high1 = pRouteInfo.m_pLonLatz[i];
            poi2.x = pRouteInfo.m_pLonLatx[i + 1];
            poi2.y = pRouteInfo.m_pLonLaty[i + 1];
            short high2 = pRouteInfo.m_pLonLatz[i + 1];
            MapEnvelope pMapEnvelope = TrafficCamera.GetMapEnvelope(poi1, poi2);
            TrafficCamera.TrafficCameraGetPoints(pNaviEng.m_pTrafficCamera, pMapEnvelope, pArrayListRes);
            if (pArrayListRes.size() <= 0) {
                continue;
            }
            TrafficCameraInfo pTrafficCameraInfo = (TrafficCameraInfo) pArrayListRes.get(0);
            if (pTrafficCameraInfo != null) {
                GisToolSet.GetPointLineDist(pTrafficCameraInfo.iX, pTrafficCameraInfo.iY, poi1.x, poi1.y, poi2.x, poi2.y, poi);
                // The bounding-box test keeps only feet that lie on the segment itself, not on its
                // extension.
                if (poi.x <= Math.max(poi1.x, poi2.x) && poi.x >= Math.min(poi1.x, poi2.x) && poi.y <= Math.max(poi1.y, poi2.y) && poi.y >= Math.min(poi1.y, poi2.y)) {
                    CamPoint pPoiTemp = new CamPoint();
                    short high = getCoorHigh(poi, poi1, poi2, high1, high2);
                    if (pPoiTemp != null) {
                        pPoiTemp.x = poi.x;
                        pPoiTemp.y = poi.y;
                        pPoiTemp.z = high;
                        pPoiTemp.prop = pTrafficCameraInfo.prop;
                        pPoiTemp.type = pTrafficCameraInfo.type;
                        pPoiTemp.speed = pTrafficCameraInfo.speed;
                        if (GetRoadTypeInfo(pRouteInfo.m_iKind, pRouteInfo.m_iKind) == 2) {
                        }
                        pvVector.add(pPoiTemp);
                        // pnID holds the segment's start index, not a point count.
                        pnID[nPointNum] = i;
                        nPointNum++;
                        bFound = true;
                    }
                }
            }
            // All records returned for the segment are freed, whether or not one was used.
            for (j = 0; j < pArrayListRes.size(); j++) {
                TrafficCamera.TrafficCameraInfoFree((TrafficCameraInfo) pArrayListRes.get(j));
            }
            pArrayListRes.clear();
            if (bFound) {
                break;
            }
        }
        return nPointNum;
    }

    /**
     * Maps a kind and property pair to a type code, testing the second argument first: 10 or 11
     * give 3, 2 gives 0, 4 gives 5, 19 gives 6; then a kind of 1 or 7 gives 2, a second argument
     * of 7 gives 7, and anything else 1. Example: kind 1 with property 2 gives 0, because the
     * property test comes first.
     */
    byte GetRoadTypeInfo(short kind1, short kind2) {
        byte byRes = (byte) 1;
        if (kind2 == 10 || kind2 == 11) {
            byRes = (byte) 3;
        } else if (kind2 == 2) {
            byRes = (byte) 0;
        } else if (kind2 == 4) {
            byRes = (byte) 5;
        } else if (kind2 == 19) {
            byRes = (byte) 6;
        } else if (kind1 == 1 || kind1 == 7) {
            byRes = (byte) 2;
        } else if (kind2 == 7) {
            byRes = (byte) 7;
        }
        return byRes;
    }

    /**
     * Sums the point-to-point distances of a link from nStart; nStop is clamped to the last index
     * and the loop ends before nStop - 1. Example: nStart 0 and nStop 4 sum segments 0-1, 1-2 and
     * 2-3.
     */
    private static int GetDisbyLinkdata(LinkData pRouteInfo, int nStart, int nStop) {
        int i, nDis = 0;
        if (pRouteInfo == null) {
            return 0;
        }

        if (nStop > (pRouteInfo.m_pLonLatx.length - 1)) {
            nStop = (pRouteInfo.m_pLonLatx.length - 1);
        }

        MapCoordinate poi1 = new MapCoordinate();
        MapCoordinate poi2 = new MapCoordinate();
        for (i = nStart; i < nStop - 1; i++) {
            poi1.x = pRouteInfo.m_pLonLatx[i];
            poi1.y = pRouteInfo.m_pLonLaty[i];
            poi2.x = pRouteInfo.m_pLonLatx[i + 1];
            poi2.y = pRouteInfo.m_pLonLaty[i + 1];
            nDis += GisToolSet.GetLonLatDist(pRouteInfo.m_pLonLatx[i], pRouteInfo.m_pLonLaty[i], pRouteInfo.m_pLonLatx[i + 1], pRouteInfo.m_pLonLaty[i + 1]);
        }
        return nDis;
    }

    /**
     * Camera types 27 to 37 map onto 316 to 326, so type 29 gives 318; any other type gives 0.
     */
    public static int GetVoiceIDByCamType(int nType) {
        if (27 <= nType && 37 >= nType) {
            return (nType - 27) + 316;
        }
        return 0;
    }

    /**
     * Camera types 27 to 37 map to 20 to 120 in steps of 10, so type 29 gives 40; any other type
     * gives 0.
     */
    public static int GetSpeedByCamType(int nType) {
        if (27 <= nType && 37 >= nType) {
            return ((nType - 27) * 10) + 20;
        }
        return 0;
    }

    /**
     * Reverse of GetVoiceIDByCamType but accepting 316 to 416, so 318 gives 29 and 400 gives 111.
     */
    public static int GetCamTypeByVoiceID(int nID) {
        if (316 <= nID && 416 >= nID) {
            return (nID - 316) + 27;
        }
        return 0;
    }

    /**
     * Returns 1 when either type is 2 or 3, otherwise 2; VNaviDataVoiceBulid takes 1 as the
     * lookup-only path.
     */
    int GetVoiceBuildStype(int Stype1, int Stype2) {
        int nRes = 2;

        if (Stype1 == 3 || Stype1 == 2) {
            nRes = 1;
        } else if (Stype2 == 3 || Stype2 == 2) {
            nRes = 1;
        }
        return nRes;
    }

    /**
     * Maps a voice id to an icon id; ids not listed give 1, and several ids share an icon, for
     * example 47, 54 and 205 all give 4.
     */
    int GetHightSpeedVoiceIconID(int VoiceID) {
        int nRes = 1;

        switch (VoiceID) {
            case 200:
                nRes = 9;
                break;
            case 201:
                nRes = 10;
                break;
            case 64:
                nRes = 35;
                break;
            case 202:
                nRes = 13;
                break;
            case 204:
                nRes = 14;
                break;
            case 45:
                nRes = 2;
                break;
            case 46:
                nRes = 3;
                break;
            case 50:
                nRes = 7;
                break;
            case 49:
                nRes = 6;
                break;
            case 47:
            case 54:
            case 205:
                nRes = 4;
                break;
            case 48:
            case 53:
            case 206:
                nRes = 5;
                break;
            case 51:
                nRes = 8;
                break;
            case 250:
                nRes = 15;
                break;
            case 251:
                nRes = 11;
                break;
            case 211:
                nRes = 42;
                break;
            case 212:
                nRes = 44;
                break;
            default:
                break;
        }

        return nRes;
    }

    /**
     * Returns the name with every double-quote character removed, or null for a null or empty
     * name; the same-name checks in the writers therefore treat two missing names as equal.
     */
    String VNaviDataGetName(String pwszName) {
        String pwszRes = null;
        if (!(pwszName == null || pwszName.length() == 0)) {
            pwszRes = pwszName.replace("\"", "");
        }
        return pwszRes;
    }

    /**
     * A traffic-message anchor: an index into m_pCoordinates, the message text, and the coordinate
     * where it applies.
     */
    class TIMsgPoint {
        public int index;
        public String msg;
        public int x;
        public int y;
    }

    /**
     * Fills map id, link id and end point index for each Route. The arrays are one longer than
     * m_vSubWay, so the final slot stays 0.
     */
    public void getRouteID() {
        m_mapID = new int[(this.m_vSubWay.size() + 1)];
        m_linkID = new int[(this.m_vSubWay.size() + 1)];
        m_linkpointstart = new int[(this.m_vSubWay.size() + 1)];
        Route route = new Route();
        if (!(route == null || this.m_vSubWay == null)) {
            for (int i = 0; i < this.m_vSubWay.size(); i++) {
                Route route1 = this.m_vSubWay.get(i);
                if (route1 != null) {
                    this.m_mapID[i] = route1.m_iMapID;
                    this.m_linkID[i] = route1.m_iLinkID;
                    this.m_linkpointstart[i] = route1.m_nEndPoint;
                }
            }
        }
    }

    /**
     * Looks up a traffic value for every slot of m_mapID, including the trailing slot, then
     * spreads the values over the points.
     */
    public void getColor() {
        if (!(this.m_mapID == null || this.m_linkID == null)) {
            this.m_RColor = new int[this.m_mapID.length];
            for (int i = 0; i < this.m_mapID.length; i++) {
                this.m_RColor[i] = MainInfo.GetInstance().GetMap().MapGetTrafinfoData(this.m_mapID[i], this.m_linkID[i]);
            }
            getPointColor();
        }
    }

    /**
     * Gives each point the value of the Route containing it. Routes share their boundary point, so
     * count does not advance on a Route's last point and the next Route overwrites it. Example:
     * end indices 3 and 6 with values A and B fill slots 0 to 2 with A and 3 to 6 with B.
     */
    public void getPointColor() {
        int m;
        int start, end;
        if (!(this.m_RColor == null || this.m_mapID == null)) {
            this.m_PColor = new int[(this.m_nPointsNum + 1)];
            int count = 0;

            Route route = new Route();
            if (!(route == null || this.m_vSubWay == null)) {
                for (int i = 0; i < this.m_mapID.length; i++) {

                    if (i == 0) {
                        start = 0;
                    } else {
                        start = this.m_linkpointstart[i - 1];
                    }
                    end = this.m_linkpointstart[i];

                    for (m = start; m <= end; m++) {
                        m_PColor[count] = m_RColor[i];
                        if (m != end) {
                            count++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Interpolates a height on the segment point1 to point2: distance from the lower end, scaled
     * by the height difference over the segment length, plus the lower height. Example: heights 10
     * and 30, length 100, 25 from the lower end give 10 + 20 * 25 / 100 = 15. A zero-length
     * segment returns high1.
     */
    public short getCoorHigh(MapCoordinate point, MapCoordinate point1, MapCoordinate point2, short high1, short high2) {
        int distance1, distance2 = GisToolSet.GetLonLatDist(point1, point2);
        if (high1 <= high2) {
            distance1 = GisToolSet.GetLonLatDist(point, point1);
        } else {
            distance1 = GisToolSet.GetLonLatDist(point, point2);
        }
        short high;
        high = (short) Math.min(high1, high2);

        if (distance2 != 0) {
            high = (short) (((short) Math.abs(high2 - high1) * distance1) / distance2 + high);
        } else {
            high = high1;
        }
        return high;
    }

    /**
     * For each of the three pass-point slots, scans the route links from the last matched one
     * onward for the nearest segment, and stores that link and the projected point. Searching from
     * the previous match keeps pass points in route order, and one link can match two pass points.
     * A null slot is skipped without using an entry, so entries stay packed.
     */
    private void GetPathListPoint() {
        HelloMap map = MainInfo.GetInstance().GetMap();
        ArrayList linklist = map.MapGetRouteLinks();

        m_poPojLinkList = new ArrayList(1);
        m_poPathPoint = new PathPoint[3];
        int pos = 0;
        int pojIndex = 0;
        for (int i = 0; i < 3; i++) {
            MapCoordinate pathPoint = new MapCoordinate();
            pathPoint = MainInfo.GetInstance().GetVNavi().VNInterfacePathPointList()[i];
            if (pathPoint != null) {

                MapCoordinate closestPoint = new MapCoordinate();
                MapCoordinate median = new MapCoordinate();
                short mediaz = 0;

                int pointIndex = 0;
                int linkIndex = 0;
                // Starts far above any real distance so that the first segment measured always
                // replaces it.
                double resDist = 1e100;
                // find the route segment closest to the pass point
                for (int j = pos; j < linklist.size(); j++) {
                    Link link = (Link) linklist.get(j);
                    LinkData route = map.MapGetLinkData(link.m_iMapID, link.m_iObjID);
                    for (int k = 1; k < route.m_pLonLatx.length; k++) {
                        int startx = route.m_pLonLatx[k - 1];
                        int starty = route.m_pLonLaty[k - 1];
                        int endx = route.m_pLonLatx[k];
                        int endy = route.m_pLonLaty[k];

                        double dist = GisToolSet.GetPointLineDist(pathPoint.x, pathPoint.y, startx, starty, endx, endy, closestPoint);
                        if (dist < resDist) {
                            resDist = dist;
                            median.x = closestPoint.x;
                            median.y = closestPoint.y;
                            // Height and index are those of the segment's end point k.
                            mediaz = route.m_pLonLatz[k];
                            pointIndex = k;
                            linkIndex = j;
                        }

                    }
                }
                m_poPojLinkList.append(linklist.get(linkIndex));

                m_poPathPoint[pojIndex] = new PathPoint();
                m_poPathPoint[pojIndex].x = median.x;
                m_poPathPoint[pojIndex].y = median.y;
                m_poPathPoint[pojIndex].z = mediaz;
                m_poPathPoint[pojIndex].index = pointIndex;
                m_poPathPoint[pojIndex].index_length = pointIndex;
                pojIndex++;
                pos = linkIndex;
            }
        }

    }

    /**
     * Rebuilds m_vTIMsg from traffic messages. Each message's affected links are mapped to the
     * message's index under the key "mapid linkid", so a later message on the same link replaces
     * an earlier one. Route links are then walked in order and one point is added at the first
     * link of each run of consecutive links sharing a message.
     */
    public synchronized void UpdateTIMsg(List<TIService.TIMsg> TIMsgList) {
        HelloMap map = MainInfo.GetInstance().GetMap();
        ArrayList linklist = map.MapGetRouteLinks();
        int[] linkMsg;
        Map<String, Integer> m_pTIMsgMap = new HashMap<String, Integer>();
        synchronized (mTIMsgLock) {
            if (m_vTIMsg != null) {
                m_vTIMsg = null;
            }
            // Swapped under mTIMsgLock so that GetTIMsgList returns either the old or the new
            // vector.
            m_vTIMsg = new Vector<>(4, 2);
        }
        if (!(TIMsgList == null || TIMsgList.size() == 0)) {
            int i;
            for (i = 0; i < TIMsgList.size(); i++) {
                TIService.TIMsg msg = TIMsgList.get(i);

                List<TIService.TrafLink> list = map.MapGetTrafLinkList(msg.loccode, msg.range, msg.dir);
                if (list != null && list.size() != 0) {
                    for (int j = 0; j < list.size(); j++) {
                        TIService.TrafLink tlink = list.get(j);
                        m_pTIMsgMap.put(tlink.mapid + " " + tlink.linkid, i);
                    }
                }
            }

            linkMsg = new int[linklist.size()];
            for (i = 0; i < linklist.size(); i++) {
                Link link = (Link) linklist.get(i);
                // Same key format as the one stored above, with the object id as an int.
                String key = link.m_iMapID + " " + (int) link.m_iObjID;
                if (m_pTIMsgMap.containsKey(key)) {
                    int pos = m_pTIMsgMap.get(key);
                    // A link carrying the same message as the one before it adds no new point; -1
                    // marks links without a message, so a run starts again after a gap.
                    if (i > 0 && pos == linkMsg[i - 1]) {
                        linkMsg[i] = linkMsg[i - 1];
                    } else {
                        // Markup tags and bracketed parts, ASCII or full-width, are removed and
                        // each space becomes an enumeration comma.
                        String voice = TIMsgList.get(pos).msg.replaceAll("<[^>]*>", "").replaceAll("[\\(（][^\\)）]*[\\)）]", "").replaceAll(" ", "、");
                        this.AddTIMsg2Vector(link, i, voice);
                        linkMsg[i] = pos;
                    }
                } else {
                    linkMsg[i] = -1;
                }
            }
        }

    }

    /**
     * Finds where a message's link meets the route and adds a point there. For the first link the
     * point is its end away from the route start, with index 1, and nothing is added when neither
     * end equals the first route point. For later links the join with the previous link picks the
     * joining end, and index becomes the first route point equal to either joining point, or stays
     * 0 when none matches.
     */
    private void AddTIMsg2Vector(Link link, int pos, String msg) {
        HelloMap map = MainInfo.GetInstance().GetMap();
        ArrayList linklist = map.MapGetRouteLinks();
        LinkData linkdata = map.MapGetLinkData(link.m_iMapID, link.m_iObjID);
        int len = linkdata.m_pLonLatx.length;
        if (pos == 0) {
            TIMsgPoint point = new TIMsgPoint();
            if (m_pCoordinates[0].x == linkdata.m_pLonLatx[0] && m_pCoordinates[0].y == linkdata.m_pLonLaty[0]) {
                point.x = linkdata.m_pLonLatx[len - 1];
                point.y = linkdata.m_pLonLaty[len - 1];
            } else if (m_pCoordinates[0].x == linkdata.m_pLonLatx[len - 1] && m_pCoordinates[0].y == linkdata.m_pLonLaty[len - 1]) {
                point.x = linkdata.m_pLonLatx[0];
                point.y = linkdata.m_pLonLaty[0];
            } else {
                return;
            }
            point.index = 1;
            point.msg = msg;
            m_vTIMsg.add(point);
        } else {
            TIMsgPoint point = new TIMsgPoint();
            int nResult = 0;
            Link link0 = (Link) linklist.get(pos - 1);
            LinkData linkdata0 = map.MapGetLinkData(link0.m_iMapID, link0.m_iObjID);
            int len0 = linkdata0.m_pLonLatx.length;
            nResult = VNaviDataJudgeRoadDirection(linkdata0, linkdata);
            switch (nResult) {
                case 1:
                    for (int i = 0; i < m_nPointsNum; i++) {
                        if ((m_pCoordinates[i].x == linkdata0.m_pLonLatx[len0 - 1] && m_pCoordinates[i].y == linkdata0.m_pLonLaty[len0 - 1])
                                || (m_pCoordinates[i].x == linkdata.m_pLonLatx[0] && m_pCoordinates[i].y == linkdata.m_pLonLaty[0])) {
                            point.index = i;
                            break;
                        }
                    }
                    point.x = linkdata.m_pLonLatx[0];
                    point.y = linkdata.m_pLonLaty[0];
                    break;
                case 2:
                    for (int i = 0; i < m_nPointsNum; i++) {
                        if ((m_pCoordinates[i].x == linkdata0.m_pLonLatx[len0 - 1] && m_pCoordinates[i].y == linkdata0.m_pLonLaty[len0 - 1])
                                || (m_pCoordinates[i].x == linkdata.m_pLonLatx[len - 1] && m_pCoordinates[i].y == linkdata.m_pLonLaty[len - 1])) {
                            point.index = i;
                            break;
                        }
                    }
                    point.x = linkdata.m_pLonLatx[len - 1];
                    point.y = linkdata.m_pLonLaty[len - 1];
                    break;
                case 3:
                    for (int i = 0; i < m_nPointsNum; i++) {
                        if ((m_pCoordinates[i].x == linkdata0.m_pLonLatx[0] && m_pCoordinates[i].y == linkdata0.m_pLonLaty[0])
                                || (m_pCoordinates[i].x == linkdata.m_pLonLatx[len - 1] && m_pCoordinates[i].y == linkdata.m_pLonLaty[len - 1])) {
                            point.index = i;
                            break;
                        }
                    }
                    point.x = linkdata.m_pLonLatx[len - 1];
                    point.y = linkdata.m_pLonLaty[len - 1];
                    break;
                case 4:
                    for (int i = 0; i < m_nPointsNum; i++) {
                        if ((m_pCoordinates[i].x == linkdata0.m_pLonLatx[0] && m_pCoordinates[i].y == linkdata0.m_pLonLaty[0])
                                || (m_pCoordinates[i].x == linkdata.m_pLonLatx[0] && m_pCoordinates[i].y == linkdata.m_pLonLaty[0])) {
                            point.index = i;
                            break;
                        }
                    }
                    point.x = linkdata.m_pLonLatx[0];
                    point.y = linkdata.m_pLonLaty[0];
                    break;
                default:
                    break;
            }
            point.msg = msg;
            m_vTIMsg.add(point);
        }

    }

    /**
     * Returns the current vector itself; UpdateTIMsg replaces it with a new one instead of
     * clearing it.
     */
    public Vector<TIMsgPoint> GetTIMsgList() {
        return this.m_vTIMsg;
    }
}
