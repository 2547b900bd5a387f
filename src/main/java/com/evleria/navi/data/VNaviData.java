/*
 * Turns the map's computed route, a list of links, into navigation data. The output is one flat
 * array of coordinates with a parallel height array, a vector of Route segments that index into
 * it, per-point distance to the end, and per-segment sound lists. VNaviDataGetVNData drives the
 * build: VNaviDataSetTotalPointNum first trims the first, last and map-boundary link geometries
 * and estimates the point count that sizes the arrays; then a single link is copied directly,
 * while longer routes go through VNaviDataVoiceBulid. That method walks consecutive link pairs,
 * appends each link's points through AddPointData or, when cameras are active,
 * AddPointDataWithCamera, picks the junction node and turn lines, and fills sound lists from
 * prepared junction voices, lights, turn tables and road-name IDs. The other public and package
 * methods post-process the finished arrays and vector in place, and the coordinate array object
 * doubles as the lock shared by release and distance calculation.
 */
package com.evleria.navi.data;

import android.util.Log;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Link;
import com.evleria.maplet.LinkData;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.Node;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.navi.MainInfo;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.MapEnvelope;
import com.evleria.navi.pub.PubFunction;
import com.evleria.navi.pub.RoadName2ID;
import com.evleria.navi.pub.VNaviReqInfo;

import java.util.Vector;

/**
 * One instance holds a single route's geometry and guidance. The build methods replace the public
 * arrays wholesale instead of resizing them, so any reference held from an earlier build keeps the
 * old contents.
 */
public class VNaviData {

	/**
	 * Each Route's m_nStartPoint and m_nEndPoint are indices into this array. Every allocation in
	 * this class makes it m_nPointsNum + 1 long, and the array object itself is the lock used by
	 * VNaviDataFree and VNaviDataCalculateDistance.
	 */
	public MapCoordinate[] m_pCoordinates = null; // 路网的坐标点
	/**
	 * Parallel to m_pCoordinates: the height at index k belongs to the coordinate at index k, and
	 * every writer sets both at the same index.
	 */
	public short[] m_CoorHigh = null; // 路网的有效高度
	// 路网的 mapID和LinkID
	public int[] m_mapID = null;
	/**
	 * Filled by getRouteID, together with m_mapID, with one entry per index of m_vSubWay; both
	 * arrays are sized m_nSubNum + 1.
	 */
	public int[] m_linkID= null;
	
	/**
	 * Indexed by sub-way index, not by point; getPointColor reads it and needs at least m_nSubNum
	 * entries.
	 */
	public byte[] m_RColor = null; //Color
	/**
	 * Per-point expansion of m_RColor, built by getPointColor and sized m_nPointsNum + 1.
	 */
	public byte[] m_PColor = null; //Color
	
	byte m_nDataType; // 数据类型
	/**
	 * After each build this is reset from m_vSubWay.size(), so it tracks the vector rather than
	 * the number of links.
	 */
	public short m_nSubNum; // 起点到终点的SubWay 数目
	/**
	 * Holds two different values over time: first the estimate from VNaviDataSetTotalPointNum that
	 * sizes the arrays, then the number of points actually written once the build finishes.
	 */
	public int m_nPointsNum; // 总地点坐标数目
	/**
	 * The build sums the links' m_iLength into this field; VNaviDataCalculateDistance later
	 * overwrites it with the sum of geometric distances between consecutive points.
	 */
	public int m_nDistance; // 路网总长
	/**
	 * Indexed like m_pCoordinates; the last real point holds 0 and the first holds the whole route
	 * length.
	 */
	public int[] m_pCurToEndDis = null; // 第i个点到终点的距离
	public Vector<Route> m_vSubWay = null; // 路网指向
	/**
	 * Eleven entries are allocated by the constructor; no method shown here fills them, and
	 * VNaviDataFree drops the array.
	 */
	public int[] m_pnAheadSoundList = null; // 提前转向所有语音
	public boolean m_bVoiceReady = false; // 语音是否准备好

	public int m_NaviTime = 0; // 导航时间

	public int m_nDisLeft; // 剩余距离
	/**
	 * Supplies m_Coordinate1 and m_Coordinate2, which trim the first and last links and choose the
	 * copy direction of a single-link route.
	 */
	VNaviReqInfo m_pReqInfo; // 请求信息
	public byte m_nAheadVoiceLength; // 提前转向语音长度

	/**
	 * 构造
	 */
	public VNaviData(VNaviReqInfo pReqInfo) {
		// The request object is the only input; all geometry stays null until VNaviDataGetVNData
		// runs.
		m_pReqInfo = pReqInfo;
		m_nDataType = 0;
		m_nSubNum = 0;
		m_nPointsNum = 0;
		m_nDistance = 0;
		m_pCoordinates = null;
		m_CoorHigh = null;
		m_pCurToEndDis = null;
		m_nDisLeft = 0;
		m_vSubWay = null;
		m_nAheadVoiceLength = 0;
		// This is the only array the constructor creates, so a freshly built instance still has
		// null coordinate, height and distance arrays.
		m_pnAheadSoundList = new int[11];
		m_bVoiceReady = false;
	}

	/**
	 * 释放VNaviData
	 * 
	 */
	public void VNaviDataFree() {
		/* 释放坐标点坐标 */
		if (m_pCoordinates == null) {
			// With no coordinate array there is no lock object to take, so the heights are dropped
			// directly.
			m_CoorHigh = null;
		} else synchronized (m_pCoordinates) {
			// Locks the same array object that VNaviDataCalculateDistance locks, so the release
			// waits for a distance pass that is in progress; the inner test repeats the check once
			// the lock is held.
			if (m_pCoordinates != null || m_CoorHigh != null) {
				// 考虑到两者其中一个为null的情况
				m_pCoordinates = null;
				m_CoorHigh = null;
			}
		}
		/* 释放路口点内容 */
		if (m_pCurToEndDis != null) {
			// The array is only dereferenced; nothing here zeroes its contents, so an outside
			// holder of the old reference still sees the values.
			m_pCurToEndDis = null;
		}

		/* 释放提前转向语音列表 */
		if (m_pnAheadSoundList != null) {
			m_pnAheadSoundList = null;
		}
		/* 释放子路 */
		if (m_nSubNum > 0 && m_vSubWay != null) {
			// The count is taken from the vector itself, so each Route actually present receives
			// RouteFree even if m_nSubNum disagrees. When m_nSubNum is 0 this block is skipped and
			// the vector is left as it is.
			m_nSubNum = (short) m_vSubWay.size();

			for (int i = 0; i < m_nSubNum; i++) {
				Route pRoute = m_vSubWay.get(i);
				if (pRoute != null) {
					pRoute.RouteFree();
				}

			}

			// Clearing before nulling also empties the vector for any other holder of the same
			// reference.
			m_vSubWay.clear();
			m_vSubWay = null;
		}
	}

	/**
	 * 将接收到数据中的路网数据转换为导航时需要的"剩余距离+中间点+终点"
	 */
	public void VNaviDataCalculateDistance() {
		// Distances are accumulated from the route end backwards, so each entry is the sum of the
		// segments after that point.
		int nTotalLength = 0;
		int[] pCurToEndDis = null;
		int i = 0, nTempLength = 0;
		MapCoordinate[] pCoordinates = m_pCoordinates;

		/* 对错误情况处理 */
		if (m_nPointsNum < 0 || pCoordinates == null) {
			// Leaves m_nDistance and m_pCurToEndDis untouched when there are no coordinates or the
			// count is negative.
			return;
		}

		// One spare slot, matching the size of the coordinate arrays.
		pCurToEndDis = new int[m_nPointsNum + 1];

		/* 计算每个点到终点的距离 */
		synchronized (pCoordinates) {
			// Worked example with three points whose segments are 30 (p2 to p1) and 20 (p1 to p0).
			// At i = 2 the entry becomes 0 and the total 30; at i = 1 the entry becomes 30 and the
			// total 50; the loop stops at i = 0, and the write after it gives entry 0 the value
			// 50.
			for (i = m_nPointsNum - 1; i > 0; i--) {
				pCurToEndDis[i] = nTotalLength;
				// GetLonLatDist returns an int per segment, so rounding happens per segment before
				// summing.
				nTempLength = GisToolSet.GetLonLatDist(pCoordinates[i],
						pCoordinates[i - 1]);
				nTotalLength += nTempLength;
			}
		}
		// After the loop i is 0, or -1 when there are no points, which is taken as 0. The first
		// point therefore receives the full total.
		pCurToEndDis[Math.max(i, 0)] = nTotalLength;

		/* 计算总路长 */
		m_nDistance = nTotalLength;
		if (m_pCurToEndDis != null)
			m_pCurToEndDis = null;
		// The new array is swapped in only after it is complete, so readers of the field never see
		// a half-filled table.
		m_pCurToEndDis = pCurToEndDis;
	}

	/**
	 * 链接中的坐标点
	 * 
	 * @param nPos
	 * @param ALonx
	 * @param ALaty
	 * @param high
	 * @param Alength
	 * @param nAddNum
	 * @param bAsc
	 * @return
	 */
	int VNaviDataAddPoints(int nPos, int[] ALonx, int[] ALaty, short[] high,
			int Alength, int nAddNum, boolean bAsc) {
		/* 对错误进行处理 */
		int nNumber = 0;
		// Copies up to nAddNum of the source points into m_pCoordinates and m_CoorHigh starting at
		// nPos, in forward or reverse order, and returns how many were written.
		MapCoordinate tempcoor = null;
		int i = 0;
		int nCount = 0;

		// Example with Alength 5 and nAddNum 4: four points are copied. Forward order takes source
		// indices 0 to 3 and leaves out the last point; reverse order takes 4 down to 1 and leaves
		// out the first point. Callers pass length minus one to leave out the joint shared with
		// the next link.
		nNumber = Math.min(Alength, nAddNum);

		// Returns 0 without writing anything when the target array is missing, the start is
		// already at or past m_nPointsNum, or either coordinate array or count is empty. The high
		// array is not checked and must be at least as long as the x array.
		if (m_pCoordinates == null || nPos >= m_nPointsNum || ALonx == null
				|| ALaty == null || Alength <= 0 || nAddNum <= 0) {
			return nCount;
		}

		if (bAsc) // 正序
		{
			for (i = 0; i < nNumber; i++) {
				tempcoor = new MapCoordinate();
				tempcoor.x = ALonx[i];
				tempcoor.y = ALaty[i];
				// A new MapCoordinate is created for each slot, so the route array never shares
				// objects with the link data.
				m_pCoordinates[nPos + nCount] = tempcoor;
				m_CoorHigh[nPos + nCount] = high[i];

				nCount++;
				// Stops when the write position reaches m_nPointsNum, so the count never exceeds
				// the space counted for the route even though the arrays have one more slot.
				if ((nPos + nCount) >= m_nPointsNum)
					break;
			}
		} else // 逆序
		{
			// Runs from the last source index down to Alength - nNumber, so the first Alength -
			// nNumber points are the ones left out.
			for (i = (Alength - 1); i >= (Alength - nNumber); i--) {
				tempcoor = new MapCoordinate();
				tempcoor.x = ALonx[i];
				tempcoor.y = ALaty[i];
				m_pCoordinates[nPos + nCount] = tempcoor;
				m_CoorHigh[nPos + nCount] = high[i];

				nCount++;
				if ((nPos + nCount) >= m_nPointsNum)
					break;
			}
		}

		// The caller adds this count to its write position; a short count means the m_nPointsNum
		// bound was hit.
		return nCount;
	}

	/**
	 * 引擎得到导航数据
	 * 
	 * @param pNaviEng
	 */
	void VNaviDataGetVNData(NaviEngine pNaviEng) {
		/* 错误处理 */
		if (pNaviEng == null) {
			return;
		}

		// The map singleton owns the route result; this method reads its link list and per-link
		// geometry from it.
		HelloMap map = MainInfo.GetInstance().GetMap();
		ArrayList linklist = map.MapGetRouteLinks();

		// A fresh vector with capacity 8 and increment 2 replaces any previous m_vSubWay whenever
		// a link list exists.
		if (linklist != null) {
			/* 分配路指向 */
			m_vSubWay = new Vector<Route>(8, 2);

			// Must run before the allocation below, because it fills m_nPointsNum, adding to its
			// current value, and trims the geometry of the first, last and boundary links first.
			VNaviDataSetTotalPointNum(pNaviEng); // 设置总点数，好为坐标分配内存

			// With a zero or negative estimate nothing is built, and m_vSubWay stays an empty
			// vector.
			if (m_nPointsNum > 0) {
				/* 总地图方向列表内存分配 */

				if (pNaviEng.m_pTrafficCamera == null
						|| !pNaviEng.m_bCameraActive) {
					// With cameras active, allocation is left to VNaviDataVoiceBulid, which adds
					// one slot per link for inserted camera points; without cameras the estimate
					// alone sizes the arrays.
					m_pCoordinates = new MapCoordinate[m_nPointsNum + 1];
					m_CoorHigh = new short[m_nPointsNum + 1];
				}

				// Temporarily holds the link count; both branches below replace it with the size
				// of m_vSubWay.
				m_nSubNum = (short) linklist.size();

				// One link produces exactly two Routes (the link itself and a one-point end
				// marker); two or more links go to VNaviDataVoiceBulid.
				if (m_nSubNum == 1) // 只有一条路段
				{
					int nPos = 0;
					Link pLink1 = (Link) linklist.get(0);
					LinkData pRouteInfo1 = map.MapGetLinkData(pLink1.m_iMapID,
							pLink1.m_iObjID);
					Route pRoute = new Route();
					Route pRoute2 = new Route();
					// For a single link the total distance is the link's stored length, not a
					// geometric sum.
					m_nDistance = pLink1.m_iLength;

					// Covers the camera-active case, where the allocation above was skipped; a
					// single link never inserts camera points, so no extra slots are added.
					if (m_pCoordinates == null && m_CoorHigh == null) {
						m_pCoordinates = new MapCoordinate[m_nPointsNum + 1];
						m_CoorHigh = new short[m_nPointsNum + 1];
					}

					boolean bAsc = true;
					// For directions 0 and 1 the copy order depends on geometry: if the link's
					// first point is nearer the request end point than its last point, the points
					// are copied in reverse so the array ends near the destination. For example,
					// with d1 = 120 and d2 = 900 the order is reversed. Direction 3 is always
					// reversed, and any other value is copied forward.
					switch (pLink1.m_iDirection) {
					case 0:
					case 1: {
						MapCoordinate pCoorTmp = new MapCoordinate();
						MapCoordinate pCoorTmp2 = new MapCoordinate();
						MapCoordinate pCoorEnd = m_pReqInfo.m_Coordinate2;
						pCoorTmp.x = pRouteInfo1.m_pLonLatx[0];
						pCoorTmp.y = pRouteInfo1.m_pLonLaty[0];
						pCoorTmp2.x = pRouteInfo1.m_pLonLatx[pRouteInfo1.m_pLonLatx.length - 1];
						pCoorTmp2.y = pRouteInfo1.m_pLonLaty[pRouteInfo1.m_pLonLatx.length - 1];

						int d1 = GisToolSet.GetLonLatDist(pCoorTmp, pCoorEnd);
						int d2 = GisToolSet.GetLonLatDist(pCoorTmp2, pCoorEnd);

						if (d1 < d2)
							bAsc = false;
						break;
					}
					case 3:
						bAsc = false;
						break;

					default:
						bAsc = true;
						break;
					}

					// Unlike the multi-link build, every point is copied here because there is no
					// following link to supply the joint.
					int nAddCount = VNaviDataAddPoints(nPos,
							pRouteInfo1.m_pLonLatx, pRouteInfo1.m_pLonLaty,
							pRouteInfo1.m_pLonLatz,
							pRouteInfo1.m_pLonLatx.length,
							pRouteInfo1.m_pLonLatx.length, bAsc);

					nPos += nAddCount;

					if (pRouteInfo1.m_pName != null) {
						pRoute.m_paeName = VNaviDataGetName(pRouteInfo1.m_pName);
					}
					// The estimate is replaced by the count actually written.
					m_nPointsNum = nPos;
					pRoute.m_nStartPoint = 0;
					pRoute.m_iKind = pRouteInfo1.m_iKind;
					pRoute.m_iProperty = pRouteInfo1.m_iProperty;
					// The end index comes from the link's point count, not from nAddCount, so the
					// two differ only if the m_nPointsNum bound cut the copy short.
					pRoute.m_nEndPoint = pRouteInfo1.m_pLonLatx.length - 1;
					pRoute.m_iDirection = pLink1.m_iDirection;
					// The object ID is narrowed to short, so IDs above 32767 wrap; for example,
					// 40000 becomes -25536.
					pRoute.m_iLinkID = (short) pLink1.m_iObjID;
					pRoute.m_iMapID = pLink1.m_iMapID;

					pRoute.m_nIconID = 0x01;
					if (pRouteInfo1.m_pName != null)
						pRoute2.m_paeName = VNaviDataGetName(pRouteInfo1.m_pName);
					// The end marker spans from the last point to one past it, and it carries icon
					// 0x01f6, the same value the multi-link build gives its final marker.
					pRoute2.m_nStartPoint = pRouteInfo1.m_pLonLatx.length - 1;
					pRoute2.m_nEndPoint = pRouteInfo1.m_pLonLatx.length;
					pRoute2.m_nIconID = 0x01f6;
					pRoute2.m_iKind = pRouteInfo1.m_iKind;
					pRoute2.m_iProperty = pRouteInfo1.m_iProperty;
					pRoute2.m_iDirection = pLink1.m_iDirection;
					pRoute2.m_iLinkID = (short) pLink1.m_iObjID;
					pRoute2.m_iMapID = pLink1.m_iMapID;
					// Both Routes carry the full link time, since there is only one link.
					pRoute2.m_NaviTime = pLink1.m_iTimeLength;
					pRoute.m_NaviTime = pLink1.m_iTimeLength;
					/* 加入子路到总地图方向表 */
					m_vSubWay.add(pRoute);
					m_vSubWay.add(pRoute2);
					// Always 2 in this branch.
					m_nSubNum = (short) m_vSubWay.size();
				} else {
					// 构建语音
					VNaviDataVoiceBulid(pNaviEng);
				}
			}
		}
	}

	/**
	 * 去掉连续的直行
	 * 
	 * @param vSubWay
	 *            路径
	 * @param nLength
	 *            路径长度
	 * @return 合并后的长度
	 */
	int VNaviDataCombineStraight(Vector<Route> vSubWay, int nLength) {
		// Merges a Route into the following one when it has no arrow image and its sound list does
		// not hold it back, then returns the shortened length.
		Route pRoute1 = null;
		Route pRoute2 = null;
		int i = 0;
		// Tracks the list length as Routes are removed, because vSubWay shrinks while the loop
		// runs.
		int nLen = nLength;

		/* 对错误情况进行处理 */
		if (vSubWay == null)
			return nLength;

		// Stops two short of the end, so the last Route is never examined and the second-to-last
		// can absorb earlier Routes but is never removed.
		for (i = 0; i < (nLen - 2); i++) // vSubWay.length有动态变化
		{
			pRoute1 = vSubWay.get(i);
			pRoute2 = vSubWay.get(i + 1);
			// 有语音的路段只有同名且为指定方向语音时才合并
			if ((pRoute1.m_pSoundList != null)
					&& (pRoute1.m_pSoundList[0] != 0) && (pRoute1.m_nLength != 0)
					&& !((((pRoute1.m_paeName != null) && (pRoute2.m_paeName != null) && (pRoute1.m_paeName
							.equals(pRoute2.m_paeName)))
							|| ((pRoute1.m_paeName == null) && (pRoute2.m_paeName == null)))
							&& ((pRoute1.m_iDirVoice == 44)
									|| (pRoute1.m_iDirVoice == 47)
									|| (pRoute1.m_iDirVoice == 48)))) {
				// A Route is kept, not merged, when it has a non-empty sound list whose first
				// entry is non-zero. The exception is when both names match (or both are null) and
				// its m_iDirVoice is 44, 47 or 48. A Route with no sound list, a zero first entry
				// or zero length is always a merge candidate.
				continue;
			}

			// Only Routes without an arrow image merge: the following Route takes over their start
			// point and time, so it then covers both point ranges.
			if (pRoute1.m_szArrowImageName == null) {
				pRoute2.m_NaviTime += pRoute1.m_NaviTime;
				pRoute2.m_nStartPoint = pRoute1.m_nStartPoint;
				// The earlier connection_id is carried forward only when the later Route has none.
				if ((pRoute2.connection_id == 0) && (pRoute1.connection_id != 0))
					pRoute2.connection_id = pRoute1.connection_id;
				Route pTRoute = vSubWay.remove(i);
				pTRoute.RouteFree();
				--nLen;
				// Stepping i back makes the same index be checked again, now holding the merged
				// Route. Example: with [A, B, C, E1, E2] and A mergeable, A is folded into B, the
				// list becomes [B, C, E1, E2] with nLen 4, and B is compared with C next.
				i--;
			}
		}
		// The caller's own count goes stale unless it takes this return value.
		return nLen;
	}

	/**
	 * For each adjacent pair of Routes, except pairs involving the last one, this folds the second
	 * Route's sounds into the first when the second Route is short. Route lengths come from the
	 * coordinate array, so it needs the finished geometry. It either moves a 63/315 head forward
	 * or appends the whole second list after a separator, keeping every list at 16 entries at
	 * most.
	 */
	void VNaviDataAchieveThenVoice(Vector<Route> vSubWay, int nLength,
			MapCoordinate[] pCoordinates, NaviEngine pNaviEng) {
		Route pRoute1 = null;
		Route pRoute2 = null;
		int i = 0;
		int j = 0;
		int nDis = 0;
		int[] VoiceData = null;
		int nTmp = 0;

		/* 对错误进行处理 */
		if ((vSubWay == null) || (pCoordinates == null)
				|| (pNaviEng == null)) {
			return;
		}

		// Same bound as VNaviDataCombineStraight: the last Route is never read as pRoute2.
		for (i = 0; i < (nLength - 2); i++) {
			pRoute1 = vSubWay.get(i);
			pRoute2 = vSubWay.get(i + 1);

			// Both Routes need non-empty sound lists, and the second must not have 44 as its
			// m_iDirVoice1.
			if ((pRoute1.m_nLength > 0)
					&& (pRoute1.m_pSoundList[0] != 0)
					&& (pRoute2.m_nLength > 0)
					&& (!(pRoute2.m_iDirVoice1 == 44))
			) {
				// nDis is the along-route length of the second Route, measured over its point
				// index range.
				nDis = GisToolSet.GetPointDistance(pCoordinates,
						pRoute2.m_nStartPoint, pRoute2.m_nEndPoint);
				// Three tests must all hold. First, it is not the case that nDis is under 45 with
				// both m_iDirVoice1 values in {47, 48}. Second, nDis is under 500. Third, the two
				// lists do not both start with 63 or 315.
				if (!((nDis < 45) && (((pRoute1.m_iDirVoice1 == 47) && ((pRoute2.m_iDirVoice1 == 47) || (pRoute2.m_iDirVoice1 == 48))) || ((pRoute1.m_iDirVoice1 == 48) && ((pRoute2.m_iDirVoice1 == 47) || (pRoute2.m_iDirVoice1 == 48)))))
						&& (nDis < 500)
						&& ((pRoute1.m_pSoundList == null)
								|| (pRoute2.m_pSoundList == null)
								|| ((!(63 == pRoute1.m_pSoundList[0] || 315 == pRoute1.m_pSoundList[0])) || (!(63 == pRoute2.m_pSoundList[0] || 315 == pRoute2.m_pSoundList[0]))))) {
					// Here pRoute2 starts with 63 or 315, which by the previous test means pRoute1
					// does not.
					if ((pRoute2.m_nLength > 0)
							&& (pRoute2.m_pSoundList != null)
							&& ((63 == pRoute2.m_pSoundList[0]) || (315 == pRoute2.m_pSoundList[0]))) {
						// Under 100 and with fewer than 16 entries, 63 is inserted just after the
						// last 61 in pRoute1, shifting the later entries right. Example: [61, 49]
						// with length 2 becomes [61, 63, 49] with length 3. The second Route's
						// sound list is then emptied.
						if ((nDis < 100) && (pRoute1.m_nLength < 11 + 5)) {
							for (nTmp = pRoute1.m_nLength - 1; nTmp >= 0; nTmp--) {
								if (pRoute1.m_pSoundList[nTmp] == 61) {
									pRoute1.m_pSoundList[nTmp + 1] = 63;
									break;
								} else {
									pRoute1.m_pSoundList[nTmp + 1] = pRoute1.m_pSoundList[nTmp];
								}
							}

							// A negative index means no 61 was found; every entry has already
							// moved one slot right, so 63 goes first.
							if (nTmp < 0) {
								pRoute1.m_pSoundList[0] = 63;
							}
							pRoute1.m_nLength++;
							pRoute2.m_pSoundList[0] = 0;
							pRoute2.m_nLength = 0;
						}
					} else if ((pRoute1.m_nLength + pRoute2.m_nLength) < (11 + 5)) {
						VoiceData = TurnDataInfo.GetVoiceData(0);
						pRoute1.m_pSoundList[pRoute1.m_nLength] = VoiceData[0];
						pRoute1.m_nLength++;
						for (j = 0; j < pRoute2.m_nLength; j++) {
							pRoute1.m_pSoundList[pRoute1.m_nLength] = pRoute2.m_pSoundList[j];
							pRoute1.m_nLength++;
							// Caps the combined list at 16 entries, dropping the rest of pRoute2's
							// sounds.
							if (pRoute1.m_nLength >= (11 + 5)) {
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Estimates the number of route points into m_nPointsNum and trims link geometry along the
	 * way. The first link is cut at the request start, the last at the request end, and links at
	 * map-ID boundary crossings against each other. Links with null or single-point geometry are
	 * then removed from the link list.
	 */
	void VNaviDataSetTotalPointNum(NaviEngine pNaviEng) {
		int i = 0;
		int nResult = 0;

		/* 错误处理，统一处理问题片段 */
		HelloMap map = MainInfo.GetInstance().GetMap();
		if (pNaviEng == null) {
			return;
		}
		ArrayList pLinkList = map.MapGetRouteLinks();

		// An empty or missing list leaves m_nPointsNum unchanged.
		if ((pLinkList == null) || (pLinkList.size() <= 0)) {
			return;
		}

		/* 设定m_nPointsNum值 */
		if (pLinkList.size() != 1) {
			Link pLink1 = (Link) pLinkList.get(0);
			Link pLink2 = (Link) pLinkList.get(1);
			LinkData resobj1 = map.MapGetLinkData(pLink1.m_iMapID,
					pLink1.m_iObjID);
			LinkData resobj2 = map.MapGetLinkData(pLink2.m_iMapID,
					pLink2.m_iObjID);
			MapCoordinate startpoint = m_pReqInfo.m_Coordinate1;
			MapCoordinate endpoint = m_pReqInfo.m_Coordinate2;

			// Codes 1 and 2 mean the first link's last point meets the second link, so cutEnd is
			// applied at the start coordinate. Codes 3 and 4 mean its first point meets it, so
			// cutBegin is used.
			nResult = VNaviDataJudgeRoadDirection(resobj1, resobj2);
			if ((nResult == 1) || (nResult == 2)) {
				resobj1.cutEnd(startpoint.x, startpoint.y);
			} else if ((nResult == 3) || (nResult == 4)) {
				resobj1.cutBegin(startpoint.x, startpoint.y);
			}

			// lastLink and lastGeom follow the previous link that was kept, which the boundary
			// handling below trims or compares against.
			Link lastLink = pLink1;
			LinkData lastGeom = resobj1;
			m_nPointsNum += resobj1.m_pLonLatx.length;
			// Only the middle links are visited here; the first link was counted above and the
			// last is handled after the loop.
			for (i = 1; i < (pLinkList.size() - 1); i++) {
				Link pLink = (Link) pLinkList.get(i);
				LinkData resobj = map.MapGetLinkData(pLink.m_iMapID,
						pLink.m_iObjID);

				// A link with no geometry is neither counted nor made the new lastLink.
				if (resobj == null) // 错误的数据忽略
					continue;

				// 地图边界处理
				if (i >= 2 && pLink.m_iMapID < 100000 && lastLink.m_iMapID > 100000) {

					// Boundary case where the previous link's map ID is above 100000 and the
					// current one below. The link two back tells which end of the previous link is
					// its entry, and the next link tells which end of the current link is its
					// exit.
					Link lastbutonelink = (Link) pLinkList.get(i - 2);
					LinkData lastbutonegeom = map.MapGetLinkData(
							lastbutonelink.m_iMapID, lastbutonelink.m_iObjID);

					int conntindex1 = LinkData.LinkDataGetConntIndex(lastGeom,
							lastbutonegeom);

					Link nextLink = (Link) pLinkList.get(i + 1);
					LinkData nextgeom = map.MapGetLinkData(nextLink.m_iMapID,
							nextLink.m_iObjID);

					int conntindex2 = LinkData.LinkDataGetConntIndex(resobj,
							nextgeom);

					int lon = 0;
					int lat = 0;
					// conntindex1 is the previous link's point index joined to the link before it.
					// When that index is 0, its last point is the far end; otherwise its first
					// point is.
					if (conntindex1 == 0) {
						lon = lastGeom.m_pLonLatx[lastGeom.m_pLonLatx.length - 1];
						lat = lastGeom.m_pLonLaty[lastGeom.m_pLonLatx.length - 1];
					} else {
						lon = lastGeom.m_pLonLatx[0];
						lat = lastGeom.m_pLonLaty[0];
					}
					// cutindex is the current link's point nearest the previous link's far end,
					// and connindex is the one nearest the previous link's entry point.
					int cutindex = resobj.getCloestIndex(lon, lat);
					int connindex = resobj.getCloestIndex(
							lastGeom.m_pLonLatx[conntindex1],
							lastGeom.m_pLonLaty[conntindex1]);

					// When the current link leaves from index 0, it is cut at whichever of the two
					// indices comes first, and if that is connindex the link is also removed from
					// the list. Stepping i back keeps the next link from being skipped. The
					// removed link is still counted and becomes lastLink.
					if (conntindex2 == 0) {
						if (connindex >= cutindex) {
							resobj.cutEndIndex(cutindex);
						} else {
							resobj.cutEndIndex(connindex);
							pLinkList.remove(i--);
						}
					} else {
						// Mirror of the previous rule for a link that leaves from its last point:
						// the larger index is kept as the new beginning.
						if (connindex <= cutindex)
							resobj.cutBegIndex(cutindex);
						else {
							resobj.cutBegIndex(connindex);
							pLinkList.remove(i--);
						}
					}

				} else if (i >= 2 && pLink.m_iMapID > 100000 && lastLink.m_iMapID < 100000) {

					// Opposite crossing, from below 100000 to above. Here the previous link is
					// trimmed, using the current link's exit end and the point where the current
					// link joins the next one.
					Link lastbutonelink = (Link) pLinkList.get(i - 2);
					LinkData lastbutonegeom = map.MapGetLinkData(
							lastbutonelink.m_iMapID, lastbutonelink.m_iObjID);

					int conntindex1 = LinkData.LinkDataGetConntIndex(lastGeom,
							lastbutonegeom);

					Link nextLink = (Link) pLinkList.get(i + 1);
					LinkData nextgeom = map.MapGetLinkData(nextLink.m_iMapID,
							nextLink.m_iObjID);

					int conntindex2 = LinkData.LinkDataGetConntIndex(resobj,
							nextgeom);

					int lon = 0;
					int lat = 0;
					// conntindex2 is the current link's point index joined to the next link, so
					// this picks the current link's other end.
					if (conntindex2 == 0) {
						lon = resobj.m_pLonLatx[resobj.m_pLonLatx.length - 1];
						lat = resobj.m_pLonLaty[resobj.m_pLonLatx.length - 1];
					} else {
						lon = resobj.m_pLonLatx[0];
						lat = resobj.m_pLonLaty[0];
					}
					int cutindex = lastGeom.getCloestIndex(lon, lat);
					int connindex = lastGeom
							.getCloestIndex(resobj.m_pLonLatx[conntindex2],
									resobj.m_pLonLaty[conntindex2]);

					// When connindex comes before cutindex, the previous link is cut at connindex
					// and the current link is removed without being counted. It still becomes
					// lastLink and lastGeom, so the next comparison uses its geometry.
					if (conntindex1 == 0) {
						if (connindex < cutindex) {
							lastGeom.cutEndIndex(connindex);
							pLinkList.remove(i--);
							lastLink = pLink;
							lastGeom = resobj;
							continue;
						} else
							lastGeom.cutEndIndex(cutindex);
					} else {
						if (connindex > cutindex) {
							lastGeom.cutBegIndex(connindex);
							pLinkList.remove(i--);
							lastLink = pLink;
							lastGeom = resobj;
							continue;
						} else
							lastGeom.cutBegIndex(cutindex);
					}
				}

				// Counts the current link after any trimming above.
				m_nPointsNum += resobj.m_pLonLatx.length;
				lastLink = pLink;
				lastGeom = resobj;
			}

			// The last two links are fetched again because removals above may have changed which
			// links are last.
			Link pLink11 = (Link) pLinkList.get(pLinkList.size() - 2);
			resobj1 = map.MapGetLinkData(pLink11.m_iMapID, pLink11.m_iObjID);
			Link pLink21 = (Link) pLinkList.get(pLinkList.size() - 1);
			resobj2 = map.MapGetLinkData(pLink21.m_iMapID, pLink21.m_iObjID);

			nResult = VNaviDataJudgeRoadDirection(resobj1, resobj2);
			// Codes 1 and 4 mean the last link's first point is the joint, so cutBegin is applied
			// at the end coordinate; codes 2 and 3 use cutEnd.
			if ((resobj2 != null) && ((nResult == 1) || (nResult == 4))) {
				resobj2.cutBegin(endpoint.x, endpoint.y);
			} else if ((nResult == 2) || (nResult == 3)) {
				resobj2.cutEnd(endpoint.x, endpoint.y);
			}

			if (resobj2 != null) {
				// After this, the estimate drops by size - 3. For example, five links of 10 points
				// give 50 - 2 = 48, and a single link of 10 gives 10 + 2 = 12.
				m_nPointsNum += resobj2.m_pLonLatx.length;
			}
		} else {
			// i is still 0 here, so this reads the only link.
			Link pLink = (Link) pLinkList.get(i);
			LinkData resobj = map
					.MapGetLinkData(pLink.m_iMapID, pLink.m_iObjID);
			m_nPointsNum += resobj.m_pLonLatx.length;
		}

		/* 相邻路段共用连接点 */
		m_nPointsNum -= (pLinkList.size() - 3);
		
		// Runs after counting, so removed links still contribute to the estimate; stepping i back
		// keeps the next link from being skipped.
		for (i = 0; i < pLinkList.size(); i++) {
			Link pLink = (Link) pLinkList.get(i);
			LinkData resobj = map
					.MapGetLinkData(pLink.m_iMapID, pLink.m_iObjID);

			if ((resobj == null) || (resobj.m_pLonLatx.length <= 1)) {
				pLinkList.remove(i--);
			}
		}
	}

	/**
	 * 判断道路走向
	 * 
	 * @param pRouteInfo1
	 * @param pRouteInfo2
	 * @return
	 */
	byte VNaviDataJudgeRoadDirection(LinkData pRouteInfo1, LinkData pRouteInfo2) {
		// Returns 1 to 4 for which pair of endpoints joins the two links. Every shown caller's
		// switch depends on it: 1 is last-first, 2 is last-last, 3 is first-last and 4 is
		// first-first. A null argument gives 1, and each non-null link needs at least one point.
		byte byRes = 1;
		int iLength1 = 0, iLength2 = 0;
		int[] nDis = new int[4];

		/* 处理错误点 */
		if ((pRouteInfo1 == null) || (pRouteInfo2 == null)) {
			return byRes;
		}

		/* 用点坐标判断道路走向 */
		iLength1 = pRouteInfo1.m_pLonLatx.length;
		iLength2 = pRouteInfo2.m_pLonLatx.length;
		// Exact matches are tested in code order, so when two endpoint pairs coincide the lower
		// code wins.
		if ((pRouteInfo1.m_pLonLatx[iLength1 - 1] == pRouteInfo2.m_pLonLatx[0])
				&& (pRouteInfo1.m_pLonLaty[iLength1 - 1] == pRouteInfo2.m_pLonLaty[0])) {
			byRes = 1;
		} else if ((pRouteInfo1.m_pLonLatx[iLength1 - 1] == pRouteInfo2.m_pLonLatx[iLength2 - 1])
				&& (pRouteInfo1.m_pLonLaty[iLength1 - 1] == pRouteInfo2.m_pLonLaty[iLength2 - 1])) {
			byRes = 2;
		} else if ((pRouteInfo1.m_pLonLatx[0] == pRouteInfo2.m_pLonLatx[iLength2 - 1])
				&& (pRouteInfo1.m_pLonLaty[0] == pRouteInfo2.m_pLonLaty[iLength2 - 1])) {
			byRes = 3;
		} else if ((pRouteInfo1.m_pLonLatx[0] == pRouteInfo2.m_pLonLatx[0])
				&& (pRouteInfo1.m_pLonLaty[0] == pRouteInfo2.m_pLonLaty[0])) {
			byRes = 4;
		} else {
			/* 力求精确 */
			nDis[0] = Math.abs(pRouteInfo1.m_pLonLatx[iLength1 - 1]
					- pRouteInfo2.m_pLonLatx[0])
					+ Math.abs(pRouteInfo1.m_pLonLaty[iLength1 - 1]
							- pRouteInfo2.m_pLonLaty[0]);
			nDis[1] = Math.abs(pRouteInfo1.m_pLonLatx[iLength1 - 1]
					- pRouteInfo2.m_pLonLatx[iLength2 - 1])
					+ Math.abs(pRouteInfo1.m_pLonLaty[iLength1 - 1]
							- pRouteInfo2.m_pLonLaty[iLength2 - 1]);
			nDis[2] = Math.abs(pRouteInfo1.m_pLonLatx[0]
					- pRouteInfo2.m_pLonLatx[iLength2 - 1])
					+ Math.abs(pRouteInfo1.m_pLonLaty[0]
							- pRouteInfo2.m_pLonLaty[iLength2 - 1]);
			nDis[3] = Math.abs(pRouteInfo1.m_pLonLatx[0]
					- pRouteInfo2.m_pLonLatx[0])
					+ Math.abs(pRouteInfo1.m_pLonLaty[0]
							- pRouteInfo2.m_pLonLaty[0]);

			// With no exact match, each endpoint pairing is scored by |dx| + |dy| in code order
			// and the smallest wins. A tie goes to the lower index, since only a strictly smaller
			// value replaces the current best. Example: {40, 7, 7, 90} gives position 1, which is
			// code 2.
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

		return byRes;
	}

	/**
	 * 根据地图方向表创建要读的语音
	 * 
	 * @param pNaviEng
	 */
	void VNaviDataVoiceBulid(NaviEngine pNaviEng) {
		Route pRoute = null;
		Link pLink1 = null;
		Link pLink2 = null;
		Link pLink0 = null;
		AddPointRes addres = null;
		LinkData pRouteInfo0 = null;
		LinkData pRouteInfo1 = null;
		LinkData pRouteInfo2 = null;
		LinkData pTmpRInfo = null;
		LinkData pPreTmpRInfo = null;
		LinkData pGeomObj = null;
		Vector<RoadName2ID> RoadName2IDList = null;
		TurnPoints turnpoints = null;
		Route m_pRouteEnd = null;
		Route pEndRoute = null;

		int nRes = 0;
		int i = 0, j = 0;
		int pRouteType1 = 0;
		int pRouteType2 = 0;
		int k = 0;
		int nPos = 0;
		int iAngle = 0;
		int m_iRoadID = 0;
		int nCamNum = 0;
		int nNowRoadID = 20000;
		int NodeID = 0;
		boolean bNameVoice;

		if (pNaviEng == null)
			return;

		// The four turn points describe an incoming line (point1 to point2) and an outgoing line
		// (point3 to point4). AddPointData sets them on every pair, and some branches below
		// replace them before the angle is taken.
		turnpoints = new TurnPoints();

		turnpoints.point1.x = 0;
		turnpoints.point1.y = 0;
		turnpoints.point2.x = 0;
		turnpoints.point2.y = 0;
		turnpoints.point3.x = 0;
		turnpoints.point3.y = 0;
		turnpoints.point4.x = 0;
		turnpoints.point4.y = 0;

		/* 分配路名称对应表内存 */
		RoadName2IDList = new Vector<RoadName2ID>(8, 2);
		HelloMap map = MainInfo.GetInstance().GetMap();

		ArrayList linklist = map.MapGetRouteLinks();
		if (linklist == null) {
			RoadName2IDList.clear();
			return;
		}

		nPos = 0;

		// With cameras active the arrays are allocated here with one extra slot per link.
		// TrafficCameraIntersect stops at the first camera it finds, so each link inserts at most
		// one point.
		if (m_pCoordinates == null) {
			m_nPointsNum += linklist.size();
			m_pCoordinates = new MapCoordinate[m_nPointsNum + 1];
			m_CoorHigh = new short[m_nPointsNum + 1];
		}

		// Visits each consecutive pair (link i, link i + 1); the last link is only ever pLink2,
		// and its points and end Routes are added on the final pair.
		for (i = 0; i < (linklist.size() - 1); i++) {
			k = 0;
			pLink1 = (Link) linklist.get(i);
			pLink2 = (Link) linklist.get(i + 1);

			// Holds the object IDs of every link after i, passed to the junction voice lookup. For
			// example, with five links and i = 1 it holds the IDs of links 2, 3 and 4.
			int outlinks[] = new int[linklist.size() - i - 1];
			for (j = i + 1; j < linklist.size(); j++) {
				Link pmidlink = (Link) linklist.get(j);
				outlinks[k] = pmidlink.m_iObjID;
				k++;
			}

			pRouteInfo1 = map.MapGetLinkData(pLink1.m_iMapID, pLink1.m_iObjID);
			pRouteInfo2 = map.MapGetLinkData(pLink2.m_iMapID, pLink2.m_iObjID);
			// Distance and time come from each pLink1; the last link's length is added on the
			// final pair. In case 0 below, later links' times are also folded into
			// pLink1.m_iTimeLength.
			m_nDistance += pLink1.m_iLength;
			m_NaviTime += pLink1.m_iTimeLength;

			bNameVoice = false;
			pGeomObj = null;
			pRouteType1 = GetRoadTypeInfo(pRouteInfo1.m_iKind,
					pRouteInfo1.m_iProperty);
			pRouteType2 = GetRoadTypeInfo(pRouteInfo2.m_iKind,
					pRouteInfo2.m_iProperty);

			pRoute = new Route();
			if (pRouteInfo1.m_pName != null) {
				pRoute.m_paeName = VNaviDataGetName(pRouteInfo1.m_pName);
			}

			// AddPointDataWithCamera may add the Route ending at a camera point to m_vSubWay
			// itself and return a new Route for the part after it. Everything from here on then
			// works on that returned Route.
			if (pNaviEng.m_pTrafficCamera != null && pNaviEng.m_bCameraActive) {
				Vector<CamPoint> pvCamPoint = new Vector<CamPoint>(
						pRouteInfo1.m_pLonLatx.length, 8);
				int[] pnID = new int[pRouteInfo1.m_pLonLatx.length + 1]; // 存放电子警察的位置，是在那个段内

				nCamNum = TrafficCameraIntersect(pNaviEng, pRouteInfo1,
						pvCamPoint, pnID);
				pRoute.m_nStartPoint = nPos;

				addres = AddPointDataWithCamera(pRouteInfo1, pRouteInfo2,
						pLink1, nPos, turnpoints, null, pRoute, pvCamPoint,
						pnID, nCamNum);

				nPos = addres.nPos;
				pRoute = addres.route;
				// nPos is where the next link's first point will go, so this Route's end index
				// equals the next Route's start and the joint point is shared.
				pRoute.m_nEndPoint = nPos;
				pvCamPoint.clear();
			} else {
				pRoute.m_nStartPoint = nPos;
				nPos = AddPointData(pRouteInfo1, pRouteInfo2, nPos, turnpoints,
						null);
				pRoute.m_nEndPoint = nPos;
			}

			/* 判断是否连续，以便连续路段处理 */
			if (i > 0) {
				// When the previous link's road type is 0, the Route records its own start index
				// as connection_id.
				pLink0 = (Link) linklist.get(i - 1);
				pRouteInfo0 = map.MapGetLinkData(pLink0.m_iMapID,
						pLink0.m_iObjID);
				if (GetRoadTypeInfo(pRouteInfo0.m_iKind, pRouteInfo0.m_iProperty) == 0) {
					pRoute.connection_id = pRoute.m_nStartPoint;
				}
			}

			/* 判断路型 */
			if (GetVoiceBuildStype(pRouteType1, pRouteType2) == 1) {
				// When either road type is 2 or 3, voices come only from the prepared junction
				// lookup. The junction node is the node ID both links share. Failing that, the
				// four node-to-node distances are compared in the order SS, SE, ES, EE, and a
				// minimum at index 2 or 3 picks link 1's end node, otherwise its start node.
				// Example: {50, 30, 10, 80} gives index 2, so the end node. A missing node falls
				// back to the start node.
				if ((pLink1.m_iSNodeID == pLink2.m_iSNodeID)
						|| (pLink1.m_iSNodeID == pLink2.m_iENodeID)) {
					NodeID = pLink1.m_iSNodeID;
				} else if ((pLink1.m_iENodeID == pLink2.m_iSNodeID)
						|| (pLink1.m_iENodeID == pLink2.m_iENodeID)) {
					NodeID = pLink1.m_iENodeID;
				} else {
					// 分四种情况
					Node psnode1 = map.MapGetNode(pLink1.m_iMapID,
							pLink1.m_iSNodeID);
					Node penode1 = map.MapGetNode(pLink1.m_iMapID,
							pLink1.m_iENodeID);
					Node psnode2 = map.MapGetNode(pLink2.m_iMapID,
							pLink2.m_iSNodeID);
					Node penode2 = map.MapGetNode(pLink2.m_iMapID,
							pLink2.m_iENodeID);
					if ((psnode1 == null) || (penode1 == null)
							|| (psnode2 == null) || (penode2 == null)) {
						NodeID = pLink1.m_iSNodeID;
					} else {
						int mindist = 0;
						int tempnodedist[] = new int[4];
						tempnodedist[0] = GisToolSet.GetLonLatDist(psnode1,
								psnode2);
						tempnodedist[1] = GisToolSet.GetLonLatDist(psnode1,
								penode2);
						tempnodedist[2] = GisToolSet.GetLonLatDist(penode1,
								psnode2);
						tempnodedist[3] = GisToolSet.GetLonLatDist(penode1,
								penode2);
						for (int tempindex = 1; tempindex < 4; tempindex++) {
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
					}
				}

				// The lookup is keyed by map ID, junction node, incoming and outgoing link, plus
				// the remaining route links.
				HighVoiceInfo pHighVoiceInfo = HighVoiceInfo
						.HighVoiceInfoGetVoiceList(pLink1.m_iMapID, NodeID,
								pLink1.m_iObjID, pLink2.m_iObjID, outlinks);

				if (pHighVoiceInfo != null) {
					// In this branch the image number is the fixed 2345 rather than the one
					// carried by the lookup result.
					pRoute.m_iImageNo = 2345;
					pRoute.m_szArrowImageName = pHighVoiceInfo.m_szArrowImageName;
				} else {
					Log.e("navitest  sdsdadasas", "AAAAAAAAAAAAAAAAAAAAA");
				}

				if ((pHighVoiceInfo != null)
						&& (pHighVoiceInfo.m_iVoiceList != null)
						&& (pHighVoiceInfo.m_iVoiceLength > 0)) {
					// Lists longer than 16 get a new array with one spare slot; shorter ones are
					// copied into the Route's existing list, and the null check below skips the
					// copy if there is none.
					if (pHighVoiceInfo.m_iVoiceLength > 11 + 5) {
						if (pRoute.m_pSoundList != null) {
							pRoute.m_pSoundList = null;
						}
						pRoute.m_pSoundList = new int[pHighVoiceInfo.m_iVoiceLength + 1];
					}

					if (pRoute.m_pSoundList != null) {
						int Temp_ii = 0;
						for (Temp_ii = 0; Temp_ii < pHighVoiceInfo.m_iVoiceLength; Temp_ii++) {
							pRoute.m_pSoundList[Temp_ii] = pHighVoiceInfo.m_iVoiceList[Temp_ii];
						}

						// m_nLength is a byte, so the length is narrowed here.
						pRoute.m_nLength = (byte) (pHighVoiceInfo.m_iVoiceLength);
						// 特别处理普通道路 到 高速
						if ((1 == pRouteType1)
								&& ((3 == pRouteType2) || (2 == pRouteType2))
								&& (77 == pRoute.m_pSoundList[0])) {
							pRoute.m_nIconID = GetHightSpeedVoiceIconID(200);
						} else {
							pRoute.m_nIconID = GetHightSpeedVoiceIconID(pRoute.m_pSoundList[0]);
						}
					}

					// The road name's ID replaces the placeholder slot at m_RoadVoiceIDPos; a
					// position of 0 means no slot is replaced.
					if (pHighVoiceInfo.m_VoiceRoadName != null) { // 有路名
						m_iRoadID = RoadName2ID.GetRoadNameID(RoadName2IDList,
								pHighVoiceInfo.m_VoiceRoadName);
						if (m_iRoadID == -1) // 不存在，新建
						{
							RoadName2ID pObj = RoadName2ID.RoadName2IDNew(
									pHighVoiceInfo.m_VoiceRoadName, nNowRoadID);
							m_iRoadID = nNowRoadID;
							nNowRoadID++;
							if (pObj != null) {
								RoadName2IDList.add(pObj);
							}
						}

						// 名称
						pRoute.m_paeRoadName = VNaviDataGetName(pHighVoiceInfo.m_VoiceRoadName);
						pRoute.m_nVoiceRoadNameID = m_iRoadID;
						// 语音
						if ((pRoute.m_pSoundList != null)
								&& (pHighVoiceInfo.m_RoadVoiceIDPos != 0)) {
							pRoute.m_pSoundList[pHighVoiceInfo.m_RoadVoiceIDPos] = m_iRoadID;
						}
					}
				}

				if (pHighVoiceInfo != null) {
					pHighVoiceInfo.HighVoiceInfoFree();
				}

			} else {
				// Only roads of type 1 get sounds in this branch; any other incoming type leaves
				// the Route without sounds.
				switch (pRouteType1) {
				case 1: // 普通
				{
					switch (pRouteType2) {
					// Next road is type 0. The scan starts at link i + 2 and moves over links of
					// type 0 and 5, adding each one's time to pLink1. It stops at the first link
					// of any other type, setting bNoEnd, and records in m_bANNULAR_ROAD whether a
					// type 5 link was crossed.
					case 0:
					{
						pTmpRInfo = null;
						pPreTmpRInfo = pRouteInfo2;
						Link pTmpLink = null;
						Link m_PreTLinkinfo = pLink2;
						Link m_TLinkinfo = null;
						boolean bNoEnd = false;
						boolean m_bANNULAR_ROAD = false;
						boolean m_bCONNECTION_ROAD_NOT = false;
						// 向后查找第一条非同类路段，同时累加经过路段的时间
						for (int Temp_i = i; Temp_i < linklist.size() - 2; Temp_i++) {
							pTmpLink = (Link) (linklist
									.get(Temp_i + 2));
							pTmpRInfo = map.MapGetLinkData(pTmpLink.m_iMapID,
									pTmpLink.m_iObjID);
							byte Type = GetRoadTypeInfo(
									pTmpRInfo.m_iKind,
									pTmpRInfo.m_iProperty);
							if (Type != 0) {
								// When the very first scanned link is already not type 0, the link
								// between (i + 1) is kept as m_TLinkinfo for a second junction
								// lookup.
								if (Temp_i == i) {
									m_bCONNECTION_ROAD_NOT = true;
									m_TLinkinfo = (Link) (linklist
											.get(Temp_i + 1));
								}

								if (Type != 5) {
									bNoEnd = true;
									break;
								}
								m_bANNULAR_ROAD = true;
							}
							pLink1.m_iTimeLength += pTmpLink.m_iTimeLength;
							m_PreTLinkinfo = pTmpLink;
							pPreTmpRInfo = pTmpRInfo;
						}

						// Without a terminating link nothing is added. Otherwise the outgoing line
						// is the first or last two points of the terminating link, according to
						// which end meets the link before it; the incoming line stays as
						// AddPointData set it.
						if ((pTmpRInfo != null) && (bNoEnd)) {
							int iLength = pTmpRInfo.m_pLonLatx.length;
							nRes = VNaviDataJudgeRoadDirection(
									pPreTmpRInfo, pTmpRInfo);
							switch (nRes) {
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

							// Same junction-node choice as above, between the last scanned link
							// and the terminating link.
							if ((m_PreTLinkinfo.m_iSNodeID == pTmpLink.m_iSNodeID)
									|| (m_PreTLinkinfo.m_iSNodeID == pTmpLink.m_iENodeID)) {
								NodeID = m_PreTLinkinfo.m_iSNodeID;
							} else if ((m_PreTLinkinfo.m_iENodeID == pTmpLink.m_iSNodeID)
									|| (m_PreTLinkinfo.m_iENodeID == pTmpLink.m_iENodeID)) {
								NodeID = m_PreTLinkinfo.m_iENodeID;
							} else {
								// 分四种情况
								Node psnode1 = map.MapGetNode(
										m_PreTLinkinfo.m_iMapID,
										m_PreTLinkinfo.m_iSNodeID);
								Node penode1 = map.MapGetNode(
										m_PreTLinkinfo.m_iMapID,
										m_PreTLinkinfo.m_iENodeID);
								Node psnode2 = map.MapGetNode(
										pTmpLink.m_iMapID,
										pTmpLink.m_iSNodeID);
								Node penode2 = map.MapGetNode(
										pTmpLink.m_iMapID,
										pTmpLink.m_iENodeID);
								if ((psnode1 == null) || (penode1 == null)
										|| (psnode2 == null)
										|| (penode2 == null)) {
									NodeID = m_PreTLinkinfo.m_iSNodeID;
								} else {
									int mindist = 0;
									int tempnodedist[] = new int[4];
									tempnodedist[0] = GisToolSet
											.GetLonLatDist(psnode1,
													psnode2);
									tempnodedist[1] = GisToolSet
											.GetLonLatDist(psnode1,
													penode2);
									tempnodedist[2] = GisToolSet
											.GetLonLatDist(penode1,
													psnode2);
									tempnodedist[3] = GisToolSet
											.GetLonLatDist(penode1,
													penode2);
									for (int tempindex = 1; tempindex < 4; tempindex++) {
										if (tempnodedist[tempindex] < tempnodedist[0]) {
											tempnodedist[0] = tempnodedist[tempindex];
											mindist = tempindex;
										}
									}

									if (1 < mindist) {
										NodeID = m_PreTLinkinfo.m_iENodeID;
									} else {
										NodeID = m_PreTLinkinfo.m_iSNodeID;
									}
								}
							}

							// When a prepared voice exists for the junction between link i + 1 and
							// the terminating link, and it either has no list or a non-empty one,
							// the break leaves this case. No turn sound or name sound is then
							// added.
							if (m_bCONNECTION_ROAD_NOT) {
								outlinks = new int[linklist.size() - i - 2];
								k = 0;
								for (j = i + 2; j < linklist.size(); j++) {
									Link pmidlink = (Link) linklist.get(j);
									outlinks[k] = pmidlink.m_iObjID;
									k++;
								}
								HighVoiceInfo pHighVoiceInfo = HighVoiceInfo
										.HighVoiceInfoGetVoiceList(
												m_TLinkinfo.m_iMapID,
												NodeID,
												m_TLinkinfo.m_iObjID,
												pTmpLink.m_iObjID,
												outlinks);

								if ((pHighVoiceInfo != null)
										&& ((pHighVoiceInfo.m_iVoiceList == null)
												|| (pHighVoiceInfo.m_iVoiceLength > 0))) {
									break;
								}
							}

							int turndata[] = null;
							Node resNode = map.MapGetNode(
									m_PreTLinkinfo.m_iMapID, NodeID);

							// A light on the junction node, or on its main node when it has none,
							// appends 61 and records 61 as m_iDirVoice.
							if ((resNode != null) && resNode.m_bLightFlag) { // 有灯
								/* 添加红灯信息 */
								pRoute.m_pSoundList[pRoute.m_nLength] = 61;
								pRoute.m_nLength++;

								pRoute.m_iDirVoice = 61;
							} else if (resNode != null) { // 无灯
								if (resNode.m_iMainMapID != 0) {
									resNode = map.MapGetNode(
											resNode.m_iMainMapID,
											resNode.m_iMainNodeID);
									if ((resNode != null) && resNode.m_bLightFlag) { // 有灯
										/* 添加红灯信息 */
										pRoute.m_pSoundList[pRoute.m_nLength] = 61;
										pRoute.m_nLength++;

										pRoute.m_iDirVoice = 61;
									}
								}
							}

							// The angle between the two turn lines selects a sound and icon pair
							// from TurnDataInfo.GetTurnInfo.
							iAngle = (int) PubFunction.Get2LineAgle(
									turnpoints.point1, turnpoints.point2,
									turnpoints.point3, turnpoints.point4);
							turndata = TurnDataInfo.GetTurnInfo(iAngle);

							pRoute.m_pSoundList[pRoute.m_nLength] = turndata[0];
							// 图标
							pRoute.m_nIconID = turndata[1];

							// m_iDirVoice takes the turn sound only when it currently holds 231.
							if (pRoute.m_iDirVoice == 231) {
								pRoute.m_iDirVoice = pRoute.m_pSoundList[pRoute.m_nLength]; // 提前转向语音内容
							}
							// m_iDirVoice1 records the turn sound before the roundabout and 49/50
							// substitutions below; VNaviDataAchieveThenVoice compares this value.
							pRoute.m_iDirVoice1 = pRoute.m_pSoundList[pRoute.m_nLength]; // 下一个语音内容
							// 环岛
							if (m_bANNULAR_ROAD) {
								pRoute.m_pSoundList[pRoute.m_nLength] = TurnDataInfo
										.GetRoundAboutVoiceID(pRoute.m_pSoundList[pRoute.m_nLength]);
							}// 将“左/右转”变为“向左/右转”
							else if (pRoute.m_pSoundList[pRoute.m_nLength] == 49
									|| pRoute.m_pSoundList[pRoute.m_nLength] == 50) {
								pRoute.m_pSoundList[pRoute.m_nLength] = 51;
								pRoute.m_nIconID = 0x08;
							}

							pRoute.m_nLength++;

							// The name sound added after the switch uses the terminating link's
							// name.
							pGeomObj = pTmpRInfo;
							bNameVoice = true;
						}
						break;
					}
					// Normal road to normal road. The prepared junction voice is used when
					// present; otherwise the code appends a light sound (61) or a 231 placeholder,
					// then the angle-based turn sound.
					case 1: // 普通路 走普通语音流程
					{
						if ((pLink1.m_iSNodeID == pLink2.m_iSNodeID)
								|| (pLink1.m_iSNodeID == pLink2.m_iENodeID)) {
							NodeID = pLink1.m_iSNodeID;
						} else if ((pLink1.m_iENodeID == pLink2.m_iSNodeID)
								|| (pLink1.m_iENodeID == pLink2.m_iENodeID)) {
							NodeID = pLink1.m_iENodeID;
						} else {
							// 分四种情况
							Node psnode1 = map.MapGetNode(pLink1.m_iMapID,
									pLink1.m_iSNodeID);
							Node penode1 = map.MapGetNode(pLink1.m_iMapID,
									pLink1.m_iENodeID);
							Node psnode2 = map.MapGetNode(pLink2.m_iMapID,
									pLink2.m_iSNodeID);
							Node penode2 = map.MapGetNode(pLink2.m_iMapID,
									pLink2.m_iENodeID);
							if ((psnode1 == null) || (penode1 == null)
									|| (psnode2 == null) || (penode2 == null)) {
								NodeID = pLink1.m_iSNodeID;
							} else {
								int mindist = 0;
								int tempnodedist[] = new int[4];
								tempnodedist[0] = GisToolSet.GetLonLatDist(
										psnode1, psnode2);
								tempnodedist[1] = GisToolSet.GetLonLatDist(
										psnode1, penode2);
								tempnodedist[2] = GisToolSet.GetLonLatDist(
										penode1, psnode2);
								tempnodedist[3] = GisToolSet.GetLonLatDist(
										penode1, penode2);
								for (int tempindex = 1; tempindex < 4; tempindex++) {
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
							}
						}

						HighVoiceInfo pHighVoiceInfo = HighVoiceInfo
								.HighVoiceInfoGetVoiceList(pLink1.m_iMapID,
										NodeID, pLink1.m_iObjID,
										pLink2.m_iObjID, outlinks);

						// Unlike the type 2/3 branch, the image number comes from the lookup
						// result.
						if (pHighVoiceInfo != null) {
							pRoute.m_iImageNo = pHighVoiceInfo.m_iImageNo;
							pRoute.m_szArrowImageName = pHighVoiceInfo.m_szArrowImageName;
						}

						if ((pHighVoiceInfo != null)
								&& (pHighVoiceInfo.m_iVoiceList != null)
								&& (pHighVoiceInfo.m_iVoiceLength > 0)) {
							if (pHighVoiceInfo.m_iVoiceLength > 11 + 5) {
								if (pRoute.m_pSoundList != null) {
									pRoute.m_pSoundList = null;
								}
								pRoute.m_pSoundList = new int[pHighVoiceInfo.m_iVoiceLength + 1];
							}

							int Temp_ii = 0;
							for (Temp_ii = 0; Temp_ii < pHighVoiceInfo.m_iVoiceLength; Temp_ii++) {
								pRoute.m_pSoundList[Temp_ii] = pHighVoiceInfo.m_iVoiceList[Temp_ii];
							}

							pRoute.m_nLength = (byte) (pHighVoiceInfo.m_iVoiceLength);

							// 图标
							pRoute.m_nIconID = GetHightSpeedVoiceIconID(pRoute.m_pSoundList[0]);

							if (pHighVoiceInfo.m_VoiceRoadName != null) {
								m_iRoadID = RoadName2ID.GetRoadNameID(
										RoadName2IDList,
										pHighVoiceInfo.m_VoiceRoadName);
								if (m_iRoadID == -1) // 不存在，新建
								{
									RoadName2ID pObj = RoadName2ID
											.RoadName2IDNew(
													pHighVoiceInfo.m_VoiceRoadName,
													nNowRoadID);
									m_iRoadID = nNowRoadID;
									nNowRoadID++;
									if (pObj != null) {
										RoadName2IDList.add(pObj);
									}
								}

								// 名称
								pRoute.m_paeRoadName = VNaviDataGetName(pHighVoiceInfo.m_VoiceRoadName);
								pRoute.m_nVoiceRoadNameID = m_iRoadID;

								// 语音
								if (pRoute.m_pSoundList != null && pHighVoiceInfo.m_RoadVoiceIDPos != 0) {

									pRoute.m_pSoundList[pHighVoiceInfo.m_RoadVoiceIDPos] = m_iRoadID;
								}
							}
						} else {
							// Without a prepared voice, a light at the node or at its main node
							// appends 61. 231 is appended only when a main node exists and has no
							// light; a node with neither adds nothing before the turn sound.
							Node resNode = map.MapGetNode(pLink1.m_iMapID,
									NodeID);
							if (resNode != null) {
								if (resNode.m_bLightFlag) { // 有灯
									/* 添加红灯信息 */
									pRoute.m_pSoundList[pRoute.m_nLength] = 61;
									pRoute.m_nLength++;

									pRoute.m_iDirVoice = 61;
								} else if (resNode.m_iMainMapID != 0) { // 无灯
									resNode = map.MapGetNode(
											resNode.m_iMainMapID,
											resNode.m_iMainNodeID);
									if (resNode != null) {
										if (resNode.m_bLightFlag) { // 有灯
											/* 添加红灯信息 */
											pRoute.m_pSoundList[pRoute.m_nLength] = 61;
											pRoute.m_nLength++;

											pRoute.m_iDirVoice = 61;
										} else {
											/* 添加路名语音 */
											pRoute.m_pSoundList[pRoute.m_nLength] = 231;
											pRoute.m_nLength++;

											pRoute.m_iDirVoice = 231;
										}
									}
								}

								// Uses the turn points AddPointData set for this pair.
								iAngle = (int) PubFunction.Get2LineAgle(
										turnpoints.point1,
										turnpoints.point2,
										turnpoints.point3,
										turnpoints.point4);
								int turndata[] = TurnDataInfo
										.GetTurnInfo(iAngle);

								pRoute.m_pSoundList[pRoute.m_nLength] = turndata[0];
								// 图标
								pRoute.m_nIconID = turndata[1];

								pRoute.m_nLength++;
							}

							// The test holds whenever m_iDirVoice is not 61, so a light keeps 61
							// while any other case takes the last sound.
							if (pRoute.m_nLength > 0) {
								if ((pRoute.m_iDirVoice == 231) || (pRoute.m_iDirVoice != 61)) {
									pRoute.m_iDirVoice = pRoute.m_pSoundList[pRoute.m_nLength - 1];
								}
								pRoute.m_iDirVoice1 = pRoute.m_pSoundList[pRoute.m_nLength - 1];
							}

							// The name sound after the switch uses the next link's name, and only
							// when no prepared voice was found.
							pGeomObj = pRouteInfo2;
							bNameVoice = true;
						}

						if (pHighVoiceInfo != null) {
							pHighVoiceInfo.HighVoiceInfoFree();
						}
						break;
					}
					case 5: // 环岛
					{
						// Next road is a roundabout. The scan starts at link i + 2 and skips type
						// 5 links. At the first other link it takes the link after it as pTmpRInfo
						// when one exists, while pPreTmpRInfo stays the last roundabout link seen.
						pTmpRInfo = null;
						pPreTmpRInfo = pRouteInfo2;
						boolean bNoEnd = false;
						LinkData pListRoute = pRouteInfo1;

						for (int Temp_i = i; Temp_i < linklist.size() - 2; Temp_i++) {
							Link pTmpLink = (Link) (linklist.get(Temp_i + 2));
							pTmpRInfo = map.MapGetLinkData(pTmpLink.m_iMapID,
									pTmpLink.m_iObjID);
							if (GetRoadTypeInfo(pTmpRInfo.m_iKind,
									pTmpRInfo.m_iProperty) == 5) {
								pPreTmpRInfo = pTmpRInfo;
								continue;
							}

							bNoEnd = true;

							if ((Temp_i + 3) < linklist.size()) {
								pTmpLink = (Link) (linklist.get(Temp_i + 3));
								pTmpRInfo = map.MapGetLinkData(
										pTmpLink.m_iMapID, pTmpLink.m_iObjID);
							}
							break;
						}
												
						// The incoming line is taken from the link before i when there is one,
						// otherwise from link i itself.
						if (i - 1 >= 0) {
							Link pTmpLink1 = (Link) (linklist.get(i - 1));
							pListRoute = map.MapGetLinkData(pTmpLink1.m_iMapID,
									pTmpLink1.m_iObjID);
						}
						
						// 环岛之后还有路段时才处理
						if ((pTmpRInfo != null) && (bNoEnd)) { 
							int iLength = pTmpRInfo.m_pLonLatx.length;
							nRes = VNaviDataJudgeRoadDirection(pPreTmpRInfo,
									pTmpRInfo);
							// The direction code picks which ends form the lines; both lines run
							// between whole-link endpoints, not adjacent points.
							switch (nRes) {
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

							// 语音赋值
							int[] turndata = null;

							/* 得到Node点 */
							if ((pLink1.m_iSNodeID == pLink2.m_iSNodeID)
									|| (pLink1.m_iSNodeID == pLink2.m_iENodeID)) {
								NodeID = pLink1.m_iSNodeID;
							} else if ((pLink1.m_iENodeID == pLink2.m_iSNodeID)
									|| (pLink1.m_iENodeID == pLink2.m_iENodeID)) {
								NodeID = pLink1.m_iENodeID;
							} else {
								// 分四种情况
								Node psnode1 = map.MapGetNode(pLink1.m_iMapID,
										pLink1.m_iSNodeID);
								Node penode1 = map.MapGetNode(pLink1.m_iMapID,
										pLink1.m_iENodeID);
								Node psnode2 = map.MapGetNode(pLink2.m_iMapID,
										pLink2.m_iSNodeID);
								Node penode2 = map.MapGetNode(pLink2.m_iMapID,
										pLink2.m_iENodeID);
								if ((psnode1 == null) || (penode1 == null)
										|| (psnode2 == null) || (penode2 == null)) {
									NodeID = pLink1.m_iSNodeID;
								} else {
									int mindist = 0;
									int tempnodedist[] = new int[4];
									tempnodedist[0] = GisToolSet.GetLonLatDist(
											psnode1, psnode2);
									tempnodedist[1] = GisToolSet.GetLonLatDist(
											psnode1, penode2);
									tempnodedist[2] = GisToolSet.GetLonLatDist(
											penode1, psnode2);
									tempnodedist[3] = GisToolSet.GetLonLatDist(
											penode1, penode2);
									for (int tempindex = 1; tempindex < 4; tempindex++) {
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
								}
							}

							// Same junction lookup as the normal-road case, keyed on links i and i
							// + 1.
							HighVoiceInfo pHighVoiceInfo = HighVoiceInfo
									.HighVoiceInfoGetVoiceList(pLink1.m_iMapID,
											NodeID, pLink1.m_iObjID,
											pLink2.m_iObjID, outlinks);

							if (pHighVoiceInfo != null) {
								pRoute.m_iImageNo = pHighVoiceInfo.m_iImageNo;
								pRoute.m_szArrowImageName = pHighVoiceInfo.m_szArrowImageName;
							}

							if ((pHighVoiceInfo != null)
									&& (pHighVoiceInfo.m_iVoiceList != null)
									&& (pHighVoiceInfo.m_iVoiceLength > 0)) {
								if (pHighVoiceInfo.m_iVoiceLength > 11 + 5) {
									if (pRoute.m_pSoundList != null) {
										pRoute.m_pSoundList = null;
									}
									pRoute.m_pSoundList = new int[pHighVoiceInfo.m_iVoiceLength + 1];
								}

								int Temp_ii = 0;
								for (Temp_ii = 0; Temp_ii < pHighVoiceInfo.m_iVoiceLength; Temp_ii++) {
									pRoute.m_pSoundList[Temp_ii] = pHighVoiceInfo.m_iVoiceList[Temp_ii];
								}

								pRoute.m_nLength = (byte) (pHighVoiceInfo.m_iVoiceLength);

								// 图标
								pRoute.m_nIconID = GetHightSpeedVoiceIconID(pRoute.m_pSoundList[0]);

								if (pHighVoiceInfo.m_VoiceRoadName != null) // 有路名
								{
									m_iRoadID = RoadName2ID
											.GetRoadNameID(
													RoadName2IDList,
													pHighVoiceInfo.m_VoiceRoadName);
									if (m_iRoadID == -1) // 不存在，新建
									{
										RoadName2ID pObj = RoadName2ID
												.RoadName2IDNew(
														pHighVoiceInfo.m_VoiceRoadName,
														nNowRoadID);
										m_iRoadID = nNowRoadID;
										nNowRoadID++;
										if (pObj != null) {
											RoadName2IDList.add(pObj);
										}
									}

									// 名称
									pRoute.m_paeRoadName = VNaviDataGetName(pHighVoiceInfo.m_VoiceRoadName);
									pRoute.m_nVoiceRoadNameID = m_iRoadID;

									// 语音
									if (pHighVoiceInfo.m_RoadVoiceIDPos != 0) {
										pRoute.m_pSoundList[pHighVoiceInfo.m_RoadVoiceIDPos] = m_iRoadID;
									}
								}
							} else {
								// Without a prepared voice, the turn sound is mapped to its
								// roundabout form. That single sound becomes both direction
								// voices, and the icon is fixed at 0x1D.
								iAngle = (int) PubFunction.Get2LineAgle(
										turnpoints.point1, turnpoints.point2,
										turnpoints.point3, turnpoints.point4);
								turndata = TurnDataInfo.GetTurnInfo(iAngle);

								pRoute.m_pSoundList[0] = turndata[0];
								// 图标
								pRoute.m_nIconID = turndata[1];

								// 环岛
								pRoute.m_pSoundList[0] = TurnDataInfo.GetRoundAboutVoiceID(pRoute.m_pSoundList[0]);
								pRoute.m_iDirVoice = pRoute.m_pSoundList[0];
								pRoute.m_iDirVoice1 = pRoute.m_pSoundList[0];

								pRoute.m_nIconID = 0x1D;
								pRoute.m_nLength = 1;

								pGeomObj = pTmpRInfo;
								bNameVoice = true;
							}
						}
					}
						break;

					// Next road is type 6: a single fixed sound 0xf9 (249), which the icon table
					// also maps to 0x2b, and no name sound.
					case 6:
					{
						pRoute.m_pSoundList[0] = 0xf9;
						pRoute.m_nIconID = 0x2b;
						pRoute.m_nLength = 1;
						bNameVoice = false;

						break;
					}

					default:
						break;
					}
					break;
				}
				default:
					break;
				}
			}

			// A name sound is appended only when the target road's name differs from link i's
			// name, or link i is unnamed. Example: [61, 49] with a new name becomes [61, 49, 77,
			// 20000], length 4.
			if ((pRoute.m_nLength > 0) && (bNameVoice)
					&& (pRoute.m_pSoundList != null) && (pGeomObj.m_pName != null)) {
				if ((pRouteInfo1.m_pName == null)
						|| (!pRouteInfo1.m_pName.equals(pGeomObj.m_pName))) {
					m_iRoadID = RoadName2ID.GetRoadNameID(RoadName2IDList,
							pGeomObj.m_pName);

					if (m_iRoadID == -1) // 不存在，新建
					{
						RoadName2ID pObj = RoadName2ID.RoadName2IDNew(
								pGeomObj.m_pName, nNowRoadID);

						m_iRoadID = nNowRoadID;
						nNowRoadID++;
						if (pObj != null) {
							RoadName2IDList.add(pObj);
						}
					}
					// 语音
					pRoute.m_pSoundList[pRoute.m_nLength] = 77;
					pRoute.m_nLength++;
					pRoute.m_pSoundList[pRoute.m_nLength] = m_iRoadID;
					pRoute.m_nVoiceRoadNameID = m_iRoadID;
					// 名称
					pRoute.m_paeRoadName = VNaviDataGetName(pGeomObj.m_pName);

					pRoute.m_nLength++;
				}
			}
			// 地图方向属性
			pRoute.m_iKind = pRouteInfo1.m_iKind;
            pRoute.m_iProperty = pRouteInfo1.m_iProperty;
            pRoute.m_iDirection = pLink1.m_iDirection;
            pRoute.m_iLinkID = (short)pLink1.m_iObjID;
            pRoute.m_iMapID = pLink1.m_iMapID;
			pRoute.m_NaviTime = pLink1.m_iTimeLength;

			/* 加入子路到总地图方向表 */
			m_vSubWay.add(pRoute);

            // On the last pair, all of the final link's points are added, forward for codes 1 and
            // 4 and reversed for 2 and 3, so the shared joint at nPos continues the chain. Two
            // Routes close the vector.
            if (i == (linklist.size() - 2))
            {
            	m_pRouteEnd = new Route();
                m_pRouteEnd.m_nStartPoint = nPos;
                m_nDistance += pLink2.m_iLength;

                nRes = VNaviDataJudgeRoadDirection(pRouteInfo1, pRouteInfo2);

                switch (nRes)
                {
	                case 1:
	                case 4:
	                {
	                    int nAddCount = VNaviDataAddPoints(nPos, pRouteInfo2.m_pLonLatx,
	                                                              pRouteInfo2.m_pLonLaty, pRouteInfo2.m_pLonLatz, pRouteInfo2.m_pLonLatx.length,
	                                                              pRouteInfo2.m_pLonLatx.length, true);

	                    nPos += nAddCount;
	                    break;
	                }
	                case 2:
	                case 3:
	                {
	                    int nAddCount = VNaviDataAddPoints(nPos, pRouteInfo2.m_pLonLatx,
	                                                              pRouteInfo2.m_pLonLaty, pRouteInfo2.m_pLonLatz, pRouteInfo2.m_pLonLatx.length,
	                                                              pRouteInfo2.m_pLonLatx.length, false);
	                    nPos += nAddCount;
	                    break;
	                }
                }

                // nPos - 1 is the last index written.
                m_pRouteEnd.m_nEndPoint = nPos - 1;

                if (pRouteInfo2.m_pName != null)
                {
                    m_pRouteEnd.m_paeName = VNaviDataGetName(pRouteInfo2.m_pName);
                }

                m_pRouteEnd.m_iKind = pRouteInfo2.m_iKind;
	            m_pRouteEnd.m_iProperty = pRouteInfo2.m_iProperty;
	            m_pRouteEnd.m_iDirection = pLink2.m_iDirection;
	            m_pRouteEnd.m_iLinkID = (short)pLink2.m_iObjID;
	            m_pRouteEnd.m_iMapID = pLink2.m_iMapID;
                m_pRouteEnd.m_NaviTime = pLink2.m_iTimeLength;
                pEndRoute = new Route();
                
                m_pRouteEnd.m_nIconID = 0x01;
                
                if (pRouteInfo2.m_pName != null)
                {
                    pEndRoute.m_paeName = VNaviDataGetName(pRouteInfo2.m_pName);
                }
                
                // The end marker spans a single step from the last point, matching the single-link
                // build.
                pEndRoute.m_nStartPoint = m_pRouteEnd.m_nEndPoint;
                pEndRoute.m_nEndPoint = m_pRouteEnd.m_nEndPoint + 1;
                pEndRoute.m_nIconID = 0x01f6;
                // The end marker takes its kind, link and time from the final link.
                pEndRoute.m_iKind = pRouteInfo2.m_iKind;
                pEndRoute.m_iProperty = pRouteInfo2.m_iProperty;
                pEndRoute.m_iDirection = pLink2.m_iDirection;
                pEndRoute.m_iLinkID = (short)pLink2.m_iObjID;
                pEndRoute.m_iMapID = pLink2.m_iMapID;
                pEndRoute.m_NaviTime = pLink2.m_iTimeLength;
                
                /* 加入子路到总地图方向表 */
                m_vSubWay.add(m_pRouteEnd);
                m_vSubWay.add(pEndRoute);
            }
		}

		/* 释放路名内容 */
		for (i = 0; i < RoadName2IDList.size(); i++) {
			// Only the mapping objects are released; the numeric IDs already stored in Routes and
			// sound lists stay.
			RoadName2ID pObj = (RoadName2ID) RoadName2IDList.get(i);
			if (pObj != null) {
				RoadName2ID.RoadName2IDFree(pObj);
			}
		}
		RoadName2IDList.clear();

		// Replaces the estimate with the number of points actually written.
		m_nPointsNum = nPos;
		m_nSubNum = (short) m_vSubWay.size();
	}

	/**
	 * 链接中的坐标点
	 * 
	 * @param pRouteInfo1
	 * @param pRouteInfo2
	 * @param pos
	 * @param turnpoints
	 * @param point
	 * @return
	 */
	int AddPointData(LinkData pRouteInfo1, LinkData pRouteInfo2, int pos,
			TurnPoints turnpoints, MapCoordinate point) {
		// Writes link 1's points at pos, leaving out the point it shares with link 2, and sets the
		// four turn points; returns the next free position.
		int nPos = pos;
		int nAddCount = 0;
		int nResult = 0;
		String pRoute1Name = null;
		String pRoute2Name = null;
		boolean isHomonymy = false;

		pRoute1Name = VNaviDataGetName(pRouteInfo1.m_pName);
		pRoute2Name = VNaviDataGetName(pRouteInfo2.m_pName);
		// Two links count as the same road when their cleaned names are equal or both are missing.
		if (((pRoute1Name != null) && (pRoute2Name != null) && (pRoute1Name
				.equals(pRoute2Name)))
				|| ((pRoute1Name == null) && (pRoute2Name == null))) {
			isHomonymy = true;
		}

		// The code decides which end of link 1 is the joint, and so the copy order. Codes 1 and 2
		// copy forward; codes 3 and 4 copy reversed.
		nResult = VNaviDataJudgeRoadDirection(pRouteInfo1, pRouteInfo2);

		switch (nResult) {
		case 1:
			turnpoints.point1.x = pRouteInfo1.m_pLonLatx[0];
			turnpoints.point1.y = pRouteInfo1.m_pLonLaty[0];
			turnpoints.point2.x = pRouteInfo1.m_pLonLatx[pRouteInfo1.m_pLonLatx.length - 1];
			turnpoints.point2.y = pRouteInfo1.m_pLonLaty[pRouteInfo1.m_pLonLatx.length - 1];

			// For the same road the outgoing line is link 2's first segment from the joint;
			// otherwise it runs from the joint to link 2's far end.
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

			// Passing length minus one leaves out the joint, which the next call writes. Example:
			// a 4-point link at pos 10 with code 3 writes indices 3, 2 and 1 into slots 10 to 12
			// and returns 13.
			nAddCount = VNaviDataAddPoints(nPos, pRouteInfo1.m_pLonLatx,
					pRouteInfo1.m_pLonLaty, pRouteInfo1.m_pLonLatz,
					pRouteInfo1.m_pLonLatx.length,
					(pRouteInfo1.m_pLonLatx.length) - 1, true);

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

			nAddCount = VNaviDataAddPoints(nPos, pRouteInfo1.m_pLonLatx,
					pRouteInfo1.m_pLonLaty, pRouteInfo1.m_pLonLatz,
					pRouteInfo1.m_pLonLatx.length,
					(pRouteInfo1.m_pLonLatx.length) - 1, true);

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

			nAddCount = VNaviDataAddPoints(nPos, pRouteInfo1.m_pLonLatx,
					pRouteInfo1.m_pLonLaty, pRouteInfo1.m_pLonLatz,
					pRouteInfo1.m_pLonLatx.length,
					(pRouteInfo1.m_pLonLatx.length) - 1, false);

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

			nAddCount = VNaviDataAddPoints(nPos, pRouteInfo1.m_pLonLatx,
					pRouteInfo1.m_pLonLaty, pRouteInfo1.m_pLonLatz,
					pRouteInfo1.m_pLonLatx.length,
					(pRouteInfo1.m_pLonLatx.length) - 1, false);

			nPos += nAddCount;
			break;

		default:
			break;
		}

		return nPos;
	}

	/**
	 * 添加坐标点，并在电子警察位置插入点和子路
	 * 
	 * @param pRouteInfo1
	 * @param pRouteInfo2
	 * @param pLink1
	 * @param pos
	 * @param turnpoints
	 * @param point
	 * @param ppRoute4Voice
	 * @param pvPoint
	 * @param pnID
	 * @param nCamNum
	 * @return
	 */
	AddPointRes AddPointDataWithCamera(LinkData pRouteInfo1,
			LinkData pRouteInfo2, Link pLink1, int pos, TurnPoints turnpoints,
			MapCoordinate point, Route ppRoute4Voice, Vector<CamPoint> pvPoint,
			int[] pnID, int nCamNum) {
		// Same point layout and turn points as AddPointData, but points are written directly, and
		// a camera point is inserted after the segment where TrafficCameraIntersect found it. The
		// Route ending there is added to m_vSubWay, and a new Route starting at the camera point
		// is handed back.
		AddPointRes addres = new AddPointRes();
		MapCoordinate tempCoor = null;
		int nResult = 0;
		int nCount = 0;
		int j = 0;
		CamPoint pPoint = null;
		MapCoordinate tmpCoor = null;
		Route pRoute = null;
		Route pTmpRoute4Voice = null;

		/* 得到道路走向 */
		nResult = VNaviDataJudgeRoadDirection(pRouteInfo1, pRouteInfo2);

		String pRoute1Name = null;
		String pRoute2Name = null;
		pRoute1Name = VNaviDataGetName(pRouteInfo1.m_pName);
		pRoute2Name = VNaviDataGetName(pRouteInfo2.m_pName);
		boolean isHomonymy = false;
		if (((pRoute1Name != null) && (pRoute2Name != null) && (pRoute1Name
				.equals(pRoute2Name)))
				|| ((pRoute1Name == null) && (pRoute2Name == null))) {
			isHomonymy = true;
		}

		// With no camera inserted, the caller's Route comes back unchanged.
		addres.route = ppRoute4Voice;

		switch (nResult) {
		case 1: // 终点与起点相连接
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
			// Forward copy leaves out link 1's last point, just as AddPointData does.
			for (j = 0; j < (pRouteInfo1.m_pLonLatx.length) - 1; j++) {
				tempCoor = new MapCoordinate();
				tempCoor.x = pRouteInfo1.m_pLonLatx[j];
				tempCoor.y = pRouteInfo1.m_pLonLaty[j];
				m_pCoordinates[pos] = tempCoor;
				m_CoorHigh[pos] = pRouteInfo1.m_pLonLatz[j];

				pos++;

				if (pvPoint != null && pnID != null && nCamNum > 0
						&& nCount < nCamNum) { // 处理路上的静态电子警察
					// pnID holds a segment index: the camera lies between points pnID and pnID +
					// 1, so it is written right after point pnID.
					if (pnID[nCount] == j
							|| ((j == (pRouteInfo1.m_pLonLatx.length) - 2) && (j + 1) == pnID[nCount])) {
						pRoute = ppRoute4Voice;
						pPoint = pvPoint.get(nCount);
						if (pPoint != null) {
							tmpCoor = new MapCoordinate();
							tmpCoor.x = pPoint.x;
							tmpCoor.y = pPoint.y;
							m_pCoordinates[pos] = tmpCoor;

							m_CoorHigh[pos] = pPoint.z;

							pos++;
							// The current Route ends at the camera point. When the camera's prop
							// is 22270, its sound list is set to 63 for types 1 to 4, or to 315
							// followed by GetVoiceIDByCamType for other types.
							pRoute.m_nEndPoint = pos - 1;
							if (pPoint.prop == 22270) {
								if (pPoint.type >= 1 && pPoint.type <= 4) {
									pRoute.m_pSoundList[0] = 63;
									pRoute.m_nLength = 1;
								} else {
									pRoute.m_pSoundList[0] = 315;
									pRoute.m_pSoundList[1] = GetVoiceIDByCamType(pPoint.type);
									pRoute.m_nLength = 2;
								}
							}
							pRoute.m_nIconID = 0x01;

							pRoute.m_iKind = pRouteInfo1.m_iKind;
							pRoute.m_iProperty = pRouteInfo1.m_iProperty;
							pRoute.m_iDirection = pLink1.m_iDirection;
							pRoute.m_iLinkID = (short) pLink1.m_iObjID;
							pRoute.m_iMapID = pLink1.m_iMapID;
							pRoute.m_NaviTime = pLink1.m_iTimeLength;

							// 加入子路到总地图方向表
							m_vSubWay.add(pRoute);

							// 下一段路的语音
							pTmpRoute4Voice = new Route();

							if (pRouteInfo1.m_pName != null) {
								pTmpRoute4Voice.m_paeName = VNaviDataGetName(pRouteInfo1.m_pName);
							}

							// The new Route starts at the camera point, so that point is shared by
							// both Routes.
							addres.route = pTmpRoute4Voice;
							pTmpRoute4Voice.m_nStartPoint = pos - 1;

							// nCount moves on only after an insertion; with at most one camera per
							// link, at most one point is inserted.
							nCount++;
						}
					}
				}
			}
			break;

		case 2: // 终止点相连接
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
			for (j = 0; j < (pRouteInfo1.m_pLonLatx.length) - 1; j++) {
				tempCoor = new MapCoordinate();
				tempCoor.x = pRouteInfo1.m_pLonLatx[j];
				tempCoor.y = pRouteInfo1.m_pLonLaty[j];
				m_pCoordinates[pos] = tempCoor;
				m_CoorHigh[pos] = pRouteInfo1.m_pLonLatz[j];

				pos++;

				if (pvPoint != null && pnID != null && nCamNum > 0
						&& nCount < nCamNum) { // 处理路上的静态电子警察
					if ((pnID[nCount] == j)
							|| ((j == (pRouteInfo1.m_pLonLatx.length) - 2) && (j + 1) == pnID[nCount])) {
						pRoute = ppRoute4Voice;
						pPoint = pvPoint.get(nCount);
						if (pPoint != null) {
							tmpCoor = new MapCoordinate();
							tmpCoor.x = pPoint.x;
							tmpCoor.y = pPoint.y;
							m_pCoordinates[pos] = tmpCoor;

							m_CoorHigh[pos] = pPoint.z;

							pos++;
							pRoute.m_nEndPoint = pos - 1;
							if (pPoint.prop == 22270) {
								if (pPoint.type >= 1 && pPoint.type <= 4) {
									pRoute.m_pSoundList[0] = 63;
									pRoute.m_nLength = 1;
								} else {
									pRoute.m_pSoundList[0] = 315;
									pRoute.m_pSoundList[1] = GetVoiceIDByCamType(pPoint.type);
									pRoute.m_nLength = 2;
								}
							}
							pRoute.m_nIconID = 0x01;

							pRoute.m_iKind = pRouteInfo1.m_iKind;
							pRoute.m_iProperty = pRouteInfo1.m_iProperty;
							pRoute.m_iDirection = pLink1.m_iDirection;
							pRoute.m_iLinkID = (short) pLink1.m_iObjID;
							pRoute.m_iMapID = pLink1.m_iMapID;
							pRoute.m_NaviTime = pLink1.m_iTimeLength;
							// 加入子路到总地图方向表
							m_vSubWay.add(pRoute);

							// 下一段路的语音
							pTmpRoute4Voice = new Route();

							if (pRouteInfo1.m_pName != null) {
								pTmpRoute4Voice.m_paeName = VNaviDataGetName(pRouteInfo1.m_pName);
							}

							addres.route = pTmpRoute4Voice;
							pTmpRoute4Voice.m_nStartPoint = pos - 1;

							nCount++;
						}
					}
				}
			}
			break;

		case 3: // 起始点相连接-应该反向插入，即：从后向前插入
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

			// Reverse copy writes from the last point down to index 1, leaving out point 0, which
			// is the joint in codes 3 and 4.
			for (j = (pRouteInfo1.m_pLonLatx.length) - 1; j > 0; j--) {
				tempCoor = new MapCoordinate();
				tempCoor.x = pRouteInfo1.m_pLonLatx[j];
				tempCoor.y = pRouteInfo1.m_pLonLaty[j];
				m_CoorHigh[pos] = pRouteInfo1.m_pLonLatz[j];
				m_pCoordinates[pos] = tempCoor;

				pos++;

				if (pvPoint != null && pnID != null && nCamNum > 0
						&& nCount < nCamNum && j > 0) { // 处理路上的静态电子警察
					// Going backwards, the segment pnID to pnID + 1 lies between the written point
					// j = pnID + 1 and the next one. Example: five points, pnID 1 and pos 20 give
					// p4, p3, p2, then the camera at 23, then p1 at 24, returning 25.
					if ((j - 1) == pnID[nCount]) {
						pRoute = ppRoute4Voice;
						pPoint = pvPoint.get(nCount);
						if (pPoint != null) {
							tmpCoor = new MapCoordinate();
							tmpCoor.x = pPoint.x;
							tmpCoor.y = pPoint.y;
							m_pCoordinates[pos] = tmpCoor;

							m_CoorHigh[pos] = pPoint.z;

							pos++;
							pRoute.m_nEndPoint = pos - 1;

							if (pPoint.prop == 22270) {
								if (pPoint.type >= 1 && pPoint.type <= 4) {
									pRoute.m_pSoundList[0] = 63;
									pRoute.m_nLength = 1;
								} else {
									pRoute.m_pSoundList[0] = 315;
									pRoute.m_pSoundList[1] = GetVoiceIDByCamType(pPoint.type);
									pRoute.m_nLength = 2;
								}
							}
							pRoute.m_nIconID = 0x01;

							pRoute.m_iKind = pRouteInfo1.m_iKind;
							pRoute.m_iProperty = pRouteInfo1.m_iProperty;
							pRoute.m_iDirection = pLink1.m_iDirection;
							pRoute.m_iLinkID = (short) pLink1.m_iObjID;
							pRoute.m_iMapID = pLink1.m_iMapID;
							pRoute.m_NaviTime = pLink1.m_iTimeLength;

							// 加入子路到总地图方向表
							m_vSubWay.add(pRoute);

							// 下一段路的语音
							pTmpRoute4Voice = new Route();

							if (pRouteInfo1.m_pName != null) {
								pTmpRoute4Voice.m_paeName = VNaviDataGetName(pRouteInfo1.m_pName);
							}

							addres.route = pTmpRoute4Voice;
							pTmpRoute4Voice.m_nStartPoint = pos - 1;

							nCount++;
						}
					}
				}
			}
			break;

		case 4: // 起始点相连接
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

			for (j = pRouteInfo1.m_pLonLatx.length - 1; j > 0; j--) {
				tempCoor = new MapCoordinate();
				tempCoor.x = pRouteInfo1.m_pLonLatx[j];
				tempCoor.y = pRouteInfo1.m_pLonLaty[j];
				m_pCoordinates[pos] = tempCoor;
				m_CoorHigh[pos] = pRouteInfo1.m_pLonLatz[j];

				pos++;

				if (pvPoint != null && pnID != null && nCamNum > 0
						&& nCount < nCamNum && j > 0) { // 处理路上的静态电子警察
					if ((j - 1) == pnID[nCount]) {
						pRoute = ppRoute4Voice;
						pPoint = pvPoint.get(nCount);
						if (pPoint != null) {
							tmpCoor = new MapCoordinate();
							tmpCoor.x = pPoint.x;
							tmpCoor.y = pPoint.y;
							m_pCoordinates[pos] = tmpCoor;

							m_CoorHigh[pos] = pPoint.z;

							pos++;
							pRoute.m_nEndPoint = pos - 1;

							if (pPoint.prop == 22270) {
								if (pPoint.type >= 1 && pPoint.type <= 4) {
									pRoute.m_pSoundList[0] = 63;
									pRoute.m_nLength = 1;
								} else {
									pRoute.m_pSoundList[0] = 315;
									pRoute.m_pSoundList[1] = GetVoiceIDByCamType(pPoint.type);
									pRoute.m_nLength = 2;
								}
							}
							pRoute.m_nIconID = 0x01;

							pRoute.m_iKind = pRouteInfo1.m_iKind;
							pRoute.m_iProperty = pRouteInfo1.m_iProperty;
							pRoute.m_iDirection = pLink1.m_iDirection;
							pRoute.m_iLinkID = (short) pLink1.m_iObjID;
							pRoute.m_iMapID = pLink1.m_iMapID;
							pRoute.m_NaviTime = pLink1.m_iTimeLength;
							// 加入子路到总地图方向表
							m_vSubWay.add(pRoute);

							// 下一段路的语音
							pTmpRoute4Voice = new Route();

							if (pRouteInfo1.m_pName != null) {
								pTmpRoute4Voice.m_paeName = VNaviDataGetName(pRouteInfo1.m_pName);
							}

							addres.route = pTmpRoute4Voice;
							pTmpRoute4Voice.m_nStartPoint = pos - 1;

							nCount++;
						}
					}
				}
			}
			break;

		default:
			break;
		}

		// pos counts link points plus any inserted camera point.
		addres.nPos = pos;
		return addres;
	}

/**
 * 计算路网上电子警察情况
 * @param pNaviEng
 * @param pRouteInfo
 * @param pvVector
 * @param pnID
 * @return
 */
	int TrafficCameraIntersect(NaviEngine pNaviEng, LinkData pRouteInfo,
			Vector<CamPoint> pvVector, int[] pnID) {
		// Searches link segments in order for a camera near the route. It returns 1 with the
		// projected point in pvVector and the segment index in pnID[0], or 0 when none is found.
		int nPointNum = 0;
		MapEnvelope pMapEnvelope = null;
		MapCoordinate poi1 = null;
		MapCoordinate poi2 = null;
		MapCoordinate poi;
		ArrayList pArrayListRes = null;
		TrafficCameraInfo pTrafficCameraInfo = null;
		CamPoint pPoiTemp = null;
		int i = 0, j = 0;
		short high1 = 0;
		short high2 = 0;
		short high = 0;

		// 错误处理
		if ((pNaviEng == null) || (pRouteInfo == null) || (pvVector == null)
				|| (pnID == null)) {
			return 0;
		}

		poi1 = new MapCoordinate();
		poi2 = new MapCoordinate();
		poi = new MapCoordinate();

		// Each segment from point i to i + 1 is queried using the envelope of its two endpoints.
		for (i = 0; i < pRouteInfo.m_pLonLatx.length - 1; i++) {

			pArrayListRes = new ArrayList(8);
			
			boolean bFound = false;
			poi1.x = pRouteInfo.m_pLonLatx[i];
			poi1.y = pRouteInfo.m_pLonLaty[i];
			high1 = pRouteInfo.m_pLonLatz[i];

			poi2.x = pRouteInfo.m_pLonLatx[i + 1];
			poi2.y = pRouteInfo.m_pLonLaty[i + 1];
			high2 = pRouteInfo.m_pLonLatz[i + 1];

			pMapEnvelope = TrafficCamera.GetMapEnvelope(poi1, poi2);
			TrafficCamera.TrafficCameraGetPoints(pNaviEng.m_pTrafficCamera,
					pMapEnvelope, pArrayListRes);
			// 若范围内有电子警察
			if (pArrayListRes.size() > 0) {
				// Only the first camera returned for a segment is tested.
				pTrafficCameraInfo = (TrafficCameraInfo) pArrayListRes.get(0);
				if (pTrafficCameraInfo != null) {
					// The foot of the perpendicular from the camera to the segment's line is
					// written into poi.
					GisToolSet.GetPointLineDist(pTrafficCameraInfo.iX,
							pTrafficCameraInfo.iY, poi1.x, poi1.y, poi2.x,
							poi2.y, poi);

					// The foot is kept only if it falls within the segment's bounding box.
					if ((poi.x <= Math.max(poi1.x, poi2.x))
							&& (poi.x >= Math.min(poi1.x, poi2.x))
							&& (poi.y <= Math.max(poi1.y, poi2.y))
							&& (poi.y >= Math.min(poi1.y, poi2.y))) {
						pPoiTemp = new CamPoint();
						
						// The camera point's height is interpolated between the segment's end
						// heights.
						high = getCoorHigh(poi, poi1, poi2, high1, high2);

						pPoiTemp.x = poi.x;
						pPoiTemp.y = poi.y;
						pPoiTemp.z = high;
						pPoiTemp.prop = pTrafficCameraInfo.prop;
						pPoiTemp.type = pTrafficCameraInfo.type;
						pPoiTemp.speed = pTrafficCameraInfo.speed;

						if (GetRoadTypeInfo(pRouteInfo.m_iKind,
								pRouteInfo.m_iKind) == 2) {
						}
						pvVector.add(pPoiTemp);
						pnID[nPointNum] = i;
						nPointNum++;
						bFound = true;
					}
				}
			}

			// Every returned camera object is freed after each query, whether it was used or not.
			for (j = 0; j < pArrayListRes.size(); j++) {
				TrafficCamera.TrafficCameraInfoFree((TrafficCameraInfo) pArrayListRes
								.get(j));
			}
			pArrayListRes.clear();
			pArrayListRes = null;
			// The search ends at the first accepted camera.
			if (bFound) {
				break;
			}
		}
		poi1 = null;
		poi2 = null;
		poi = null;

		return nPointNum;
	}

	/**
	 * 根据道路属性获取道路类型
	 * @param kind1
	 * @param kind2
	 * @return 道路类型 0、1、2、3、5、6
	 */
	byte GetRoadTypeInfo(short kind1, short kind2) {
		// kind2 is tested first: 10 or 11 gives 3, 2 gives 0, 4 gives 5 and 19 gives 6. Only then
		// does kind1 1 or 7 give 2; anything else gives 1. Example: kind1 1 with kind2 2 gives 0.
		byte byRes = 1;

		if ((kind2 == 10) || (kind2 == 11)) {
			byRes = 3;
		} else if (kind2 == 2) {
			byRes = 0;
		} else if (kind2 == 4) { // 环岛
			byRes = 5;
		} else if (kind2 == 19) {
			byRes = 6;
		} else if ((kind1 == 1) || (kind1 == 7)) {
			byRes = 2;
		} else {
			byRes = 1;
		}

		return byRes;
	}

	/**
	 * 从LinkData结构中获得距离信息
	 * @param pRouteInfo
	 * @param nStart
	 * @param nStop
	 * @return
	 */
	private static int GetDisbyLinkdata(LinkData pRouteInfo, int nStart,
			int nStop) {
		MapCoordinate poi1 = null;
		MapCoordinate poi2 = null;
		int i = 0;
		int nDis = 0;

		if (pRouteInfo != null) {
			// nStop is clamped to the last point index.
			if (nStop > (pRouteInfo.m_pLonLatx.length - 1)) {
				nStop = pRouteInfo.m_pLonLatx.length - 1;
			}

			poi1 = new MapCoordinate();
			poi2 = new MapCoordinate();

			// Sums the segments from nStart up to point nStop - 1. Example: nStart 0 and nStop 3
			// add segments 0-1 and 1-2.
			for (i = nStart; i < nStop - 1; i++) {
				poi1.x = pRouteInfo.m_pLonLatx[i];
				poi1.y = pRouteInfo.m_pLonLaty[i];
				poi2.x = pRouteInfo.m_pLonLatx[i + 1];
				poi2.y = pRouteInfo.m_pLonLaty[i + 1];
				nDis += GisToolSet.GetLonLatDist(pRouteInfo.m_pLonLatx[i],
						pRouteInfo.m_pLonLaty[i], pRouteInfo.m_pLonLatx[i + 1],
						pRouteInfo.m_pLonLaty[i + 1]);
			}
		}

		return nDis;
	}

	/**
	 * Camera types 0x1b to 0x25 (27 to 37) map one to one onto 0x13c to 0x146 (316 to 326), and
	 * any other type gives 0. Example: 29 gives 318.
	 */
	public static int GetVoiceIDByCamType(int nType) {
		if ((nType < 0x1b) || (nType > 0x25))
			return 0;
		else
			return (nType - 0x1b + 0x13c);
	}
	
	/**
	 * 根据摄像头类型  获得速度值
	 * @param nType
	 * @return
	 */
	public static int GetSpeedByCamType(int nType) {
		// Over the same type range, speed rises by 10 per type from 20. Example: 27 gives 20, and
		// 37 gives 120.
		if ((nType < 0x1b) || (nType > 0x25))
			return 0;
		else
			return ((nType - 0x1b) * 10 + 0x14);
	}
	
	/**
	 * Accepts 0x13c to 0x1a0 (316 to 416). Within 316 to 326 it inverts GetVoiceIDByCamType (320
	 * gives 31); higher IDs give types above 37.
	 */
	public static int GetCamTypeByVoiceID(int nID) {
		if ((nID < 0x13c) || (nID > 0x1a0))
			return 0;
		else
			return (nID - 0x13c + 0x1b);
	}

	/**
	 * Returns 1 when either road type is 2 or 3, and 2 otherwise.
	 */
	int GetVoiceBuildStype(int Stype1, int Stype2) {
		int nRes = 2;

		if ((Stype1 == 3) || (Stype1 == 2)
				|| (Stype2 == 3) || (Stype2 == 2)) {
			nRes = 1;
		} else {
			nRes = 2;
		}

		return nRes;
	}

	/**
	 * 高速语音ID获取相应的图标ID，通过此可得到图标
	 * 
	 * @param VoiceID
	 *            导航语音ID
	 * @return 图标ID(图标名称)
	 */

	int GetHightSpeedVoiceIconID(int VoiceID) {
		int nRes = 1;

		// Fixed mapping from sound to icon; unlisted sounds get 0x01. Example: 47 gives 0x04, and
		// 48 gives 0x05.
		switch (VoiceID) {
		case 47:
		case 54:
		case 205: {
			nRes = 0x04;
			break;
		}
		case 48:
		case 53:
		case 206: {
			nRes = 0x05;
			break;
		}
		case 49: {
			nRes = 0x06;
			break;
		}
		case 50: {
			nRes = 0x07;
			break;
		}
		case 64: {
			nRes = 0x23;
			break;
		}
		case 200: {
			nRes = 0x09;
			break;
		}
		case 201: {
			nRes = 0x0a;
			break;
		}
		case 202: {
			nRes = 0x0d;
			break;
		}
		case 203: {
			nRes = 0x0c;
			break;
		}
		case 204: {
			nRes = 0x0e;
			break;
		}
		case 211: {
			nRes = 0x2a;
			break;
		}
		case 212: {
			nRes = 0x2c;
			break;
		}
		case 249: {
			nRes = 0x2b;
			break;
		}
		case 250: {
			nRes = 0x0f;
			break;
		}
		case 251: {
			nRes = 0x0b;
			break;
		}
		default: {
			nRes = 0x01;
			break;
		}
		}

		return nRes;
	}

	String VNaviDataGetName(String pwszName) {
		String pwszRes = null;
		// A null or empty name gives null, so callers can test for null alone.
		if ((pwszName == null) || (pwszName.length() == 0)) {
			return pwszRes;
		}

		// 去掉所有双引号
		pwszRes = pwszName.replace("\"", "");
		return pwszRes;
	}

	/*
	 * 取得路的ID号
	 */
	public void getRouteID() {
		// Entries for null Routes keep 0, and the link ID is the short stored in the Route.
		int i = 0;
		m_mapID = new int[m_nSubNum + 1];
		m_linkID= new int[m_nSubNum + 1];
		Route route1 = new Route();

		if (m_vSubWay != null) {

			for (i = 0; i < m_nSubNum; i++) {
				route1 = (Route) m_vSubWay.get(i);
				if (route1 != null) {
					m_mapID[i] = route1.m_iMapID;
					m_linkID[i] = route1.m_iLinkID;
				}
			}
		}
		getColor();
	}

	public void getColor() {

	}
	
	/*
	 * 设定每个点的颜色
	 */
	public void getPointColor() {
		int i = 0, m = 0;
		int start = 0, end = 0;
		int count = 0;
		// Each Route's inclusive point range takes its m_RColor entry. A shared joint point
		// therefore takes the later Route's colour: with Routes covering 0 to 5 and 5 to 9, point
		// 5 gets the second colour. A null Route repeats the previous range.
		m_PColor = new byte[m_nPointsNum + 1];
		Route route1 = new Route();

		if (m_vSubWay != null) {
			for (i = 0; i < m_nSubNum; i++) {
				route1 = (Route) m_vSubWay.get(i);
				if (route1 != null) {
					start = route1.m_nStartPoint;
					end = route1.m_nEndPoint;
				}
				for (m = start; m <= end; m++) {
					m_PColor[m] = m_RColor[i];
					count++;
				}
			}
		}
	}

	/**
	 * 得到一个点的高度
	 * 
	 * @param point
	 * @param point1
	 * @param point2
	 * @param high1
	 * @param high2
	 * @return
	 */
	public short getCoorHigh(MapCoordinate point, MapCoordinate point1,
			MapCoordinate point2, short high1, short high2) {
		int distance1 = 0, distance2 = 0;
		short high = 0;
		distance2 = GisToolSet.GetLonLatDist(point1, point2);
		// Interpolation starts from the lower end's height, so the distance is measured from that
		// end.
		if (high1 <= high2) { // Z取两端点较小的Z值
			distance1 = GisToolSet.GetLonLatDist(point, point1);
		} else {
			distance1 = GisToolSet.GetLonLatDist(point, point2);
		}
		high = (short) Math.min(high1, high2);
		// A zero-length segment returns high1 unchanged.
		if (distance2 != 0) {
			// Adds the height difference scaled by the distance from the lower end, with integer
			// division. Example: heights 10 and 30, a segment of 100 and a point 25 from the lower
			// end give 10 + 20 * 25 / 100 = 15.
			high += (short) Math.abs(high1 - high2) * distance1 / distance2;
		} else {
			high = high1;
		}
		return high;
	}

	/**
	 * 添加坐标点的结果
	 */
	private class AddPointRes {
		/**
		 * The next free write position, and the Route the caller should keep filling.
		 */
		int nPos;
		Route route;
	}

	/**
	 * 电子警察点
	 */
	private class CamPoint {
		/**
		 * Projected camera position on the link, with its interpolated height in z.
		 */
		int x;
		int y;
		short z;
		int prop; // 22270 为电子警察
		int speed; // 速度限制
		int type; // 限制类型, 27~37 带速度限制
	}
}
