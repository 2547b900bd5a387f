/*
 * Map-matches each GPS fix onto a planned route held in VNaviData. PositionInfoBind scans route
 * segments forward from the last matched point and keeps the nearest projection within range. It
 * then sets a status byte, the matched leg, point index, bound coordinate, remaining time and
 * height. The previous bound point, five-slot histories of GPS and bound points, and waypoint
 * marks persist in fields between calls, so each bind depends on the ones before it. detRouteDir
 * and computeDistance shape the search, while saveDistance and BindGPSdistance feed a check that
 * marks the match failed when the fixes drift away from the bound points; PositionInfoReset clears
 * this state and PositionInfoSetPause makes binding return at once.
 */
package com.evleria.navi.data;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.PubFunction;

//
// GPS定位物
//
public class PositionInfo
{
	short		m_angle;							// 保存上次返回的角度值
	/**
	 * m_curAngle and m_nextAngle are overwritten by each detRouteDir step with the headings of the
	 * segments entering and leaving the examined point.
	 */
	short		m_curAngle;						// 保存判断角度用的当前角度值
	short		m_nextAngle;					//	保存判断角度用的下一个角度角度值																
	// 变量
	byte		m_nBindStatus;					// 定位物状态
	/**
	 * Index into VNaviData.m_vSubWay; it is -1 after a reset and clamped to 0 when a bind starts.
	 */
	short		m_nRID;							// 匹配的航段ID
	/**
	 * Only reset to 0 here; PositionInfoBind reports a turn (0x19) when m_nRID is at least two
	 * legs past it.
	 */
	short		m_nRIDPre;						// 前一个匹配的航段ID
	short	    m_high;
	Route		m_poRoute;						// 匹配的航段
	public MapCoordinate m_currCoordinate;				// 定位物当前点
	public MapCoordinate m_bindCoordinate;				// 投影到道路上的点
	int			m_nLength;						// 采样距离
	/**
	 * Index of the second point of the matched segment, so the match lies between points
	 * m_nPointID-1 and m_nPointID.
	 */
	int			m_nPointID;						// 匹配的航段的点ID
	int			m_nRIDNext;						// 导航时下一个航段的ID
	boolean		m_bPaused;			//是否暂停
	/**
	 * Newest-first history of five GPS fixes; slot 0 is the latest, filled by saveDistance.
	 */
	public  MapCoordinate[] m_GpsCoordinate = null;
	/**
	 * Bound points that pair slot by slot with m_GpsCoordinate.
	 */
	public  MapCoordinate[] m_PreBindCoordinate = null;
	MapCoordinate siveBindCoordinate=null;		//上次绑定的点的信息
	MapCoordinate siveGPSCoordinate=null;
	int bindDistance=0;
	int[] gpsDistance=null;
	/**
	 * GPS-to-bound distance for each history slot, shifted along with the coordinates.
	 */
	int[] gpsBindDistance=null;
	/**
	 * Waypoint marks: slot i holds i+1 once pass-through point i has been reached, 0 otherwise.
	 */
	int[] m_pathPoint = null;
	/**
	 * Last result of bindToPath.
	 */
	int m_pathDistance;
	/**
	 * 构造函数
	 */
	public PositionInfo()
	{
		siveBindCoordinate = new MapCoordinate();
		siveGPSCoordinate = new MapCoordinate();
		m_GpsCoordinate = new MapCoordinate[5];
		m_PreBindCoordinate = new MapCoordinate[5];
		gpsBindDistance = new int[5];
		for(int i = 0 ; i < 5; i++)
		{
			m_GpsCoordinate[i] = new MapCoordinate();
			m_PreBindCoordinate[i] = new MapCoordinate();
		}
		m_pathPoint = new int[3];
		m_bPaused = false;

		// These two must exist before PositionInfoReset, which writes their x and y; the history
		// arrays are allocated earlier for the same reason, since reset refills them.
		m_currCoordinate = new MapCoordinate();
		m_bindCoordinate = new MapCoordinate();
		PositionInfoReset();
	}
	public void PositionInfoFree()
	{
		
	}
	//是否匹配失败
	public boolean PositionInfoIsFailed()
	{
		return (m_nBindStatus == 0x20);
	}
	//是否匹配成功
	public boolean PositionInfoIsBinded()
	{
		// Any status other than 0x20 counts as bound, including 0 right after PositionInfoReset.
		return (m_nBindStatus != 0x20);
	}
	//定位
	//gps : GPS经纬度
	//status : 定位状态
	public void PositionInfoBind(VNaviData poVNData,
		MapCoordinate gps, 
				byte status,
				MapCoordinate[] pathPointList)
	{
		// Nothing changes when the data or its leg list is missing or binding is paused; otherwise
		// the previous bound point and point index are where the search starts.
		if(poVNData == null )
		{
			return;
		}	
		if(m_bPaused)
		{
			return;
		}
		if (poVNData.m_vSubWay==null)
			return;
		
		int iSubWayNum = poVNData.m_vSubWay.size();
		
		Route poRoute=null;
		MapCoordinate[] pCoordinate = poVNData.m_pCoordinates;
		int pCount = poVNData.m_nPointsNum;
		// 256 exceeds any accepted distance (at most 79), so if it survives the scan no segment
		// matched and the status becomes 0x20.
		int nDisMin=256;
		int nRealDisMin=-1;
		m_nBindStatus=0x21 ;//0x20=匹配失败；0x21=初始状态；0x10=同一航段匹配；0x14=后续航段匹配；0x18=到达；0x19=拐点；0x1A=接近；0x1C=途经点.
		if(m_nRID<0)
			m_nRID=0;
		
		int i,m=0,j;
		int nCountT=-1;
		int nOldPID=m_nPointID;		
		int nOldRID=m_nRID;
	
		MapCoordinate poCd=new MapCoordinate();
		
		// 保存数据
		MapCoordinate curCoor = new MapCoordinate();
		// curCoor keeps the previous bound point; the first segment searched starts from it
		// instead of a route vertex, so the search covers only route ahead of the last match.
		curCoor.x = m_bindCoordinate.x;
		curCoor.y = m_bindCoordinate.y;
	    m_currCoordinate.x = gps.x;
		m_currCoordinate.y = gps.y;	
			
		//GPS头角
		//=============================
		int angle = 0;
		boolean GPSDecode  = false;
		boolean buc = false;
		int detDistance = 0;
		// Status 5 restarts the search from the first leg and point and, below, drops the turn
		// look-ahead, accepts only distances of at most 1 instead of under 80, and skips
		// getBindstate and the time update.
		if(status == 5)
		{
			nOldPID = 0;
			nOldRID = 0;
		}
		
		// The look-ahead needs points on both sides of nOldPID; detRouteDir reports a heading
		// change within 100 units ahead, and buc is set only for changes strictly between 60 and
		// 300, so 90 sets it while 30 or 330 do not.
		if(nOldPID > 2 && nOldPID < pCount - 1)
		{
			angle = detRouteDir(pCoordinate, nOldPID, curCoor,  pCount, 100);
			GPSDecode = computeDistance();
			if(angle > 60 && angle < 300)
				buc = true;
			else
				buc = false;
		}
		if(5==status)
			buc = false;
		// Legs are scanned in order from the last matched one; for the last leg the stop index is
		// lowered by one, so the segment ending at its final point is not scanned.
		for(i=nOldRID;i<iSubWayNum;i++)
		{
		    poRoute=poVNData.m_vSubWay.get(i);
			if (poRoute==null)
				continue;
		    int nStart=poRoute.m_nStartPoint;
		    int nStop=poRoute.m_nEndPoint;
			// Skips segments behind the last match: with nOldPID 12 and a leg starting at point 5,
			// the scan begins at 11, the piece from the previous bound point to point 12.
			if(nStart + 1 < nOldPID)
				nStart = nOldPID - 1;
			if(i+1 >= iSubWayNum)
				nStop--;
			for(m=nStart;m<nStop;m++)
			{
				int _BindMM=80;
				
				poCd.x = 0;
				poCd.y = 0;
				// With a turn ahead and computeDistance false, detDistance accumulates route
				// length walked from the previous bound point; past 100 it stops the scan.
				if(buc && !GPSDecode)
				{
					if(m == nOldPID - 1)
					{
						GisToolSet.GetPointLineDist(gps.x, gps.y,
							curCoor.x, curCoor.y,
							pCoordinate[m+1].x, pCoordinate[m+1].y,poCd);
						detDistance = GisToolSet.GetLonLatDist(curCoor, pCoordinate[m + 1]);
					}
					else
					{
						GisToolSet.GetPointLineDist(gps.x, gps.y,
								pCoordinate[m].x,pCoordinate[m].y,
								pCoordinate[m+1].x, pCoordinate[m+1].y,poCd);
						detDistance += GisToolSet.GetLonLatDist(pCoordinate[m], pCoordinate[m + 1]);
					}
				}
				else
				{
					if(m == nOldPID - 1)
					{
						GisToolSet.GetPointLineDist(gps.x, gps.y,
								curCoor.x, curCoor.y,
							pCoordinate[m+1].x, pCoordinate[m+1].y,poCd);
					}
					else 
					{
						GisToolSet.GetPointLineDist(gps.x, gps.y,
								pCoordinate[m].x,pCoordinate[m].y,
								pCoordinate[m+1].x, pCoordinate[m+1].y,poCd);
					}
				}
				// poCd is the projection of the fix onto the current segment, and nDisTemp is how
				// far the fix lies from it.
				int nDisTemp=GisToolSet.GetLonLatDist(gps, poCd);
				if(5!=status)
					getBindstate(gps,poCd);
				if(nRealDisMin==-1)
					nRealDisMin=nDisTemp;
				else if(nDisTemp<nRealDisMin)
					nRealDisMin=nDisTemp;
				if((5==status&&nDisTemp<=1) || (5!=status&&_BindMM>nDisTemp))
				{
					// 定位最近点
					if(nDisMin<nDisTemp)
					{
						// Once distances grow past a match already under 16, or past a turn more
						// than 100 ahead, the rest of this leg is skipped.
						if(nDisMin<16||(detDistance > 100 && buc && !GPSDecode))
							break;
					}
					else
					{
						// Equal distances land here, so ties go to the later segment; nCountT
						// restarts so the leg limit below counts from the newest match, and the
						// status records whether the match stayed on the old leg (0x10) or moved
						// forward (0x14).
						nCountT=0;
						nDisMin=nDisTemp;	
						m_bindCoordinate.x = poCd.x;
						m_bindCoordinate.y = poCd.y;					
						m_nPointID = m+1;
						m_nRID=(short)i;
						m_poRoute=poRoute;
							   if(nOldRID==i)
								{
									m_nBindStatus=0x10;
								}
								else if(nOldRID<i)
								{
									m_nBindStatus=0x14;
								}
					}
				}
			}
		    // A close match on a leg, or a turn passed, ends the scan of further legs.
		    if( nDisMin<16 && (0x10 == m_nBindStatus || 0x14 == m_nBindStatus)
				||(detDistance > 100 && buc && !GPSDecode))
			{
				break;
			}
			// After a match at most 3 more legs are scanned, 4 when computeDistance was true: a
			// match in leg 2 gives counts 1, 2, 3, 4 after legs 2 to 5, so the scan stops after
			// leg 5.
			if(nCountT>=0)
			{
				nCountT++;
				if(GPSDecode)
				{
					if(nCountT>4)break;
				}
				else
				{
					if(nCountT>3)break;
				}
			}
		}
		// Remaining time scales the leg's m_NaviTime by the share of its points still ahead: start
		// 10, end 20, m_nPointID 13 and time 100 give (20-12)*100/10 = 80; the times of the
		// following legs up to the second-to-last are then added.
		if(5!=status && m_poRoute != null)
		{
			if(iSubWayNum == 1)
				poVNData.m_NaviTime = (m_poRoute.m_nEndPoint - (m_nPointID - 1)) * m_poRoute.m_NaviTime / (m_poRoute.m_nEndPoint - m_poRoute.m_nStartPoint);
			else
			{
				poVNData.m_NaviTime = (m_poRoute.m_nEndPoint - (m_nPointID - 1)) * m_poRoute.m_NaviTime / (m_poRoute.m_nEndPoint - m_poRoute.m_nStartPoint);
				for(j = m_nRID; j < iSubWayNum - 2; j++)
				{
					poRoute = poVNData.m_vSubWay.get(j + 1);
					poVNData.m_NaviTime += poRoute.m_NaviTime;
				}
			}
		}
		// Once past point 4 the fix and bound point enter the history; if across the five samples
		// the fixes spread more than 20 units further than the bound points, e.g. 60 against 35,
		// the match is marked failed.
		if(nOldPID > 4)
		{
			saveDistance(m_currCoordinate,m_bindCoordinate,nDisMin);
			int BGdistance = BindGPSdistance(m_GpsCoordinate, m_PreBindCoordinate);
			if( BGdistance > 20)
				m_nBindStatus = 0x20;
		}
		if(nDisMin == 256)
			m_nBindStatus = 0x20;
		else
		{
			// 判定当前是否超过了线路
			int nNum = 3;
			// nNum is how many final points count as near the end, 3 or one less than the point
			// count on short routes; with 10 points, m_nPointID 7 or more within 50 of the last
			// point (at most 10 for status 5) sets arrival 0x18.
			if(poVNData.m_nPointsNum <= nNum)
				nNum = poVNData.m_nPointsNum - 1;
			if(m_nPointID >= poVNData.m_nPointsNum - nNum)
			{
				int nDisEnd = GisToolSet.GetLonLatDist( m_currCoordinate,pCoordinate[poVNData.m_nPointsNum-1]);				
				int nDis=50;				
				
				if((5==status&&nDisEnd<=10) || (5!=status&&nDis>nDisEnd))
				{
					m_nBindStatus=0x18;							
				}
			}
		}
		if(m_bPaused)
			return;

		//如果匹配成功，则剩余距离……
		if(PositionInfoIsBinded())
		{
			int iDistance = 0;
		// 计算剩余距离
			int iCurPID = m_nPointID;			//m_iPID计算出的数据第二个点序列号
			int iCurRID = m_nRID;				//航段序列号（从0开始）
			// Remaining distance is the straight line to the last point, replaced by the
			// along-route sum from the bound point when the stored m_nDisLeft was at least 100 and
			// the straight line is under 100.
			iDistance = GisToolSet.GetLonLatDist(pCoordinate[poVNData.m_nPointsNum-1],m_bindCoordinate);
			if(poVNData.m_nDisLeft >= 100 && iDistance < 100 )
			{
				iDistance = GisToolSet.GetLonLatDist(m_bindCoordinate, pCoordinate[iCurPID]);
				for(i = iCurPID; i < poVNData.m_nPointsNum - 1; i ++)
				{
					iDistance += GisToolSet.GetLonLatDist(pCoordinate[i], pCoordinate[i + 1]);
				}
			}
			// bindToPath measures to the first non-null, unmarked point among the first three;
			// when that is above 0 and under 300 the status becomes 0x1C, the same point is marked
			// and the method returns before the height and arrival checks.
			if(pathPointList != null)
			{
				m_pathDistance = bindToPath(pathPointList);
				if(m_pathDistance > 0 && m_pathDistance < 300)
				{
					m_nBindStatus = 0x1C;
					for(i = 0; i < 3; i++)
					{
						if(pathPointList[i] == null) continue;
						if(m_pathPoint[i] != i + 1)
						{
							m_pathPoint[i] = i + 1;
							break;
						}
					}
					return;
				}
			}
			
			// Height is interpolated between the two points around the match and offset by 3; a
			// result of 0 becomes 1, so this step never leaves 0.
			m_high = poVNData.getCoorHigh(m_bindCoordinate, poVNData.m_pCoordinates[m_nPointID - 1], poVNData.m_pCoordinates[m_nPointID] 
			           ,poVNData.m_CoorHigh[m_nPointID - 1], poVNData.m_CoorHigh[m_nPointID]);
				m_high += 3;
			
			if(m_high == 0) m_high ++;
			// 判断是否到了终点
			if(iDistance < 5)//判断到达：
			{
				// Under 5 to the end is arrival; otherwise a jump of two or more legs past
				// m_nRIDPre is a turn (0x19), else under 100 is approach (0x1A), overridden by
				// arrival on one of the last two legs when under 50 (at most 10 for status 5).
				m_nBindStatus = 0x18;
			} 
			else
			{
				// 判断是否到了航段终点
				if(m_nRID - m_nRIDPre >= 2)//到达拐点：
				{
					m_nBindStatus = 0x19;
				} 
				else// 判断是否到了报距
				{
					if(iDistance < 100)//最直接接近：
						m_nBindStatus = 0x1A;
					
					// 判断是否到了终点
					if(iCurRID >= iSubWayNum - 2)
					{
						if((5 == status && iDistance <= 10) || (5 != status && iDistance < 50))
						m_nBindStatus = 0x18;
					}
				}
			}
		}
	}

	// 设置暂停状态
	public void PositionInfoSetPause(boolean bPause)
	{
		m_bPaused = bPause;
	}
	
	// 重置
	public void PositionInfoReset()
	{
		// m_nRID -1 is clamped to 0 at the next bind, and a new m_pathPoint array clears every
		// waypoint mark.
		m_nBindStatus = 0x00;
		m_nRID = -1;
		m_nRIDPre = 0;
		m_high = 0;
		m_poRoute=null;
		m_currCoordinate.x = -1;
		m_currCoordinate.y = -1;
		m_bindCoordinate.x = -1;
		m_bindCoordinate.y = -1;
		m_nLength = 0;
		m_nPointID = 0;
		m_nRIDNext = 0;
		m_bPaused = false;
		m_angle = 0;
		m_curAngle = 0;
		m_nextAngle = 0;
		m_pathPoint = new int[3];
		for(int i = 0 ; i < 5; i++)
		{
			m_GpsCoordinate[i] = new MapCoordinate();
			m_PreBindCoordinate[i] = new MapCoordinate();
		}
	}
	/**
	 * Shifts the five-slot histories one place toward the old end, dropping slot 4, and writes the
	 * newest sample into slot 0; x and y are copied because the caller passes m_currCoordinate and
	 * m_bindCoordinate, which the next bind overwrites in place.
	 */
	private void saveDistance(MapCoordinate gpscoor,MapCoordinate newBindCoor,int tempDistance)
	{
		int nCountT=4;
		for(int i=nCountT;i>0;i--)
		{
			m_GpsCoordinate[i].x=m_GpsCoordinate[i-1].x;
			m_GpsCoordinate[i].y=m_GpsCoordinate[i-1].y;
			m_PreBindCoordinate[i].x=m_PreBindCoordinate[i-1].x;
			m_PreBindCoordinate[i].y=m_PreBindCoordinate[i-1].y;
			gpsBindDistance[i]=gpsBindDistance[i-1];
		}
		m_GpsCoordinate[0].x=gpscoor.x;
		m_GpsCoordinate[0].y = gpscoor.y;
		m_PreBindCoordinate[0].x=newBindCoor.x;
		m_PreBindCoordinate[0].y=newBindCoor.y;
		gpsBindDistance[0]=tempDistance;

	}
	/**
	 * True when, since the last stored sample, the fix and the candidate bound point moved by
	 * amounts within 5 of each other and the fix-to-point distance is within 5 of the stored one;
	 * moves of 12 and 9 with offsets 7 and 4 pass.
	 */
	public boolean getBindstate(MapCoordinate gpscoor,MapCoordinate newBindCoor)
	{
		if(m_GpsCoordinate[0]==null || m_PreBindCoordinate[0]==null)
			return false;
		int tempGpsDis=GisToolSet.GetLonLatDist(m_GpsCoordinate[0],gpscoor);
		int tempBindDis=GisToolSet.GetLonLatDist(m_PreBindCoordinate[0],newBindCoor);
		int tempGpsBindDis=GisToolSet.GetLonLatDist(gpscoor,newBindCoor);
		if(Math.abs(tempGpsDis-tempBindDis)<=5&&Math.abs(gpsBindDistance[0]-tempGpsBindDis)<=5)
			return true;
		return false;    
	}
	/**
	 * Walks forward from pointID, adding segment lengths to the distance from the bound point, and
	 * returns the first heading change at a vertex strictly between 45 and 315, or 0 once the
	 * distance reaches dislimit or the points run out; pointID must be at least 1 because the
	 * segment into it is read, and headings 10 then 350 give 20, which is no turn.
	 */
	public short detRouteDir(MapCoordinate [] RouteCoordinate, int pointID, MapCoordinate bindCoordinate, 
			int count, int dislimit)
	{
		short angle;
		int distance = GisToolSet.GetLonLatDist(bindCoordinate, RouteCoordinate[pointID]);
		for(int i = pointID; i < count - 2; i++)
		{
			if(distance >= dislimit)
			{
				angle = 0;
				return angle;
			}

			distance += GisToolSet.GetLonLatDist(RouteCoordinate[i], RouteCoordinate[i+1]);
			m_curAngle = (short)PubFunction.GetLineAngle(RouteCoordinate[i - 1], RouteCoordinate[i]);
			m_nextAngle = (short)PubFunction.GetLineAngle(RouteCoordinate[i], RouteCoordinate[i + 1]);		
			// A plain subtraction of headings, moved into the range 0 to 359 when it is negative.
			angle = (short)(m_curAngle - m_nextAngle);		
			if(angle < 0) angle += 360;
			if(angle > 45 && angle < 315)
				return (short)(angle);
		}
		angle = 0;
		return (short)(angle);
	}
	
	/**
	 * Looks up to distance ahead of bindCoordinate along the route and returns the projection of
	 * gpsCoor on the closest piece; the first piece runs from bindCoordinate to point pointID,
	 * later ones are whole segments, and the segment where the running length reaches distance is
	 * cut there, ending the search; a closer later segment also moves m_nPointID to its end index.
	 */
	public MapCoordinate ComputeBindPoint(MapCoordinate bindCoordinate,MapCoordinate gpsCoor,int distance,
										  MapCoordinate[] RouteCoordinate,int pointID,int count  )
	{
		MapCoordinate CurBindPoint = new MapCoordinate();
		
		MapCoordinate CurPoint=new MapCoordinate();
		CurPoint.x=0;
		CurPoint.y=0;
		int Distance=0;
		int mindis=0;
		int pointCount=pointID;
		MapCoordinate newCoor=new MapCoordinate();
		newCoor.x=0;
		newCoor.y=0;
		for(int n=pointCount-1;n<count;n++)
		{
			if(n<pointCount)
			{
				Distance=GisToolSet.GetLonLatDist(bindCoordinate, RouteCoordinate[n+1]);
				if(Distance>=distance)
				{
					// Linear cut by length ratio: a 40-unit first piece with distance 10 puts
					// newCoor a quarter of the way from bindCoordinate to the next point.
					newCoor.x=bindCoordinate.x+(RouteCoordinate[n+1].x-bindCoordinate.x)*distance/GisToolSet.GetLonLatDist(bindCoordinate, RouteCoordinate[n+1]);
					newCoor.y=bindCoordinate.y+(RouteCoordinate[n+1].y-bindCoordinate.y)*distance/GisToolSet.GetLonLatDist(bindCoordinate, RouteCoordinate[n+1]);
					GisToolSet.GetPointLineDist(gpsCoor.x, gpsCoor.y, bindCoordinate.x,bindCoordinate.y,newCoor.x,newCoor.y,CurPoint);
					CurBindPoint.x=CurPoint.x;
					CurBindPoint.y=CurPoint.y;
					return  CurBindPoint; 
				}
				else
				{
					GisToolSet.GetPointLineDist(gpsCoor.x,gpsCoor.y,bindCoordinate.x,bindCoordinate.y, RouteCoordinate[n+1].x,RouteCoordinate[n+1].y,CurPoint);
					mindis=GisToolSet.GetLonLatDist(gpsCoor,CurPoint);
					CurBindPoint.x=CurPoint.x;
					CurBindPoint.y=CurPoint.y;
				}
			}
			else
			{
				// dis is the length still needed before this segment is added, so it gives the cut
				// point inside the segment.
				int dis = distance-Distance;
				Distance = Distance + GisToolSet.GetLonLatDist(RouteCoordinate[n],RouteCoordinate[n+1]);
				if (Distance >= distance)
				{
					newCoor.x=RouteCoordinate[n].x+(RouteCoordinate[n+1].x-RouteCoordinate[n].x)*dis/GisToolSet.GetLonLatDist(RouteCoordinate[n], RouteCoordinate[n+1]);
					newCoor.y=RouteCoordinate[n].y+(RouteCoordinate[n+1].y-RouteCoordinate[n].y)*dis/GisToolSet.GetLonLatDist(RouteCoordinate[n], RouteCoordinate[n+1]);
					GisToolSet.GetPointLineDist(gpsCoor.x, gpsCoor.y,RouteCoordinate[n].x,RouteCoordinate[n].y,newCoor.x,newCoor.y,CurPoint);
					int tempdis=GisToolSet.GetLonLatDist(gpsCoor,CurPoint);
					if(tempdis<mindis)
					{
						m_nPointID=n+1;
						CurBindPoint.x=CurPoint.x;
						CurBindPoint.y=CurPoint.y;
					}
					return CurBindPoint;
				}
				else
				{
					GisToolSet.GetPointLineDist(gpsCoor.x, gpsCoor.y,RouteCoordinate[n].x,RouteCoordinate[n].y, RouteCoordinate[n+1].x,RouteCoordinate[n+1].y, CurPoint);
					int tempdis=GisToolSet.GetLonLatDist(gpsCoor,CurPoint);
					if(tempdis<mindis)
					{
						mindis=tempdis;
						m_nPointID=n+1;
						CurBindPoint.x=CurPoint.x;
						CurBindPoint.y=CurPoint.y;
					}
				}
			}
		}
		return CurBindPoint;
	}
	
	/**
	 * Sums step lengths across the five-slot histories, skipping a slot whose bound and GPS x are
	 * both at most 1; true only when the bound points moved at most 2 in total while the fixes
	 * moved at least 15, e.g. 1 against 40.
	 */
	public  boolean computeDistance()
	{
		int b_PointDis=0;
		int g_PointDis=0;
		for(int i=1;i<5;i++)
		{
			if(m_PreBindCoordinate[i].x<=1 && m_GpsCoordinate[i].x<=1)
				continue;
			b_PointDis += GisToolSet.GetLonLatDist(m_PreBindCoordinate[i-1], m_PreBindCoordinate[i]);
			g_PointDis += GisToolSet.GetLonLatDist(m_GpsCoordinate[i-1], m_GpsCoordinate[i]);
		}
		if(b_PointDis>2||g_PointDis<15)
			return false;
		else 
			return true;
	}
	/**
	 * Returns 0 while the oldest GPS slot has x at most 1; otherwise the straight distance from
	 * newest to oldest fix minus the same for bound points, so a positive value means the fixes
	 * spread further than the matches.
	 */
	public int BindGPSdistance(MapCoordinate[] gpsCoordinate, MapCoordinate[] bindCoordinate)
	{
		int distance = 0;
		for(int i=1;i<5;i++)
		{
			if(gpsCoordinate[4].x<=1)				continue;
			distance =  GisToolSet.GetLonLatDist(gpsCoordinate[0], gpsCoordinate[4])
							-GisToolSet.GetLonLatDist(bindCoordinate[0], bindCoordinate[4]);
		}
		return distance;
	}
	/**
	 * Only the first three slots are read, so the list must hold at least three entries; the
	 * result is 0 when every non-null point is marked, which the caller treats as no waypoint.
	 */
	public int bindToPath(MapCoordinate[] pathPointList)
	{
		int pathDis = 0;
		for(int i = 0; i < 3; i++)
		{
			if(pathPointList[i] == null)  continue;
			if(m_pathPoint[i] != i + 1)
			{
				pathDis = GisToolSet.GetLonLatDist(pathPointList[i], m_bindCoordinate);
				break;
			}
		}
		return pathDis;
	}
}
