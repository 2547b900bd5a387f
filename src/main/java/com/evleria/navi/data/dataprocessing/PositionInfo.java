/*
 * Matches each GPS fix onto the planned route's point sequence and keeps the match between calls.
 * PositionInfoBind searches forward from the last bound route and point. It projects the fix onto
 * each polyline edge and keeps the nearest projection under the accept distance. It then turns the
 * result into a status code: 32 means no match, 16 or 20 means matched, 24 means near the end, 25
 * means a route jump, 26 is also set, and 28 means a waypoint was reached. Five-slot histories of
 * GPS and bound points, newest at index 0, feed computeDistance and getBindstate, and saveDistance
 * shifts them. PositionInfoReset restores the start state, and the constructor runs it after
 * allocating the arrays it writes.
 */
package com.evleria.navi.data.dataprocessing;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.pub.CommonDefination;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.PubFunction;

//////////////////////////////////////////////////////////////////////
//file		:	PositionInfo.java
//describe	:	导航位置信息类
//////////////////////////////////////////////////////////////////////

public class PositionInfo
{
	//当前GPS点在该Route上的编号
	public int		m_nPointID;
	//绑定点
	public MapCoordinate	m_bindCoordinate = new MapCoordinate();
	/**
	 * The raw GPS point from the latest bind call, used for the distance to the destination.
	 */
	public MapCoordinate     m_currCoordinate = new MapCoordinate();
	//匹配到的路段地址信息
	Route			m_poRoute;
	//匹配到的路段识别码
	short			m_nRID;
	short			m_nRIDNext;
	short       	m_nRIDPre;
	/**
	 * Set from the height interpolated at the bound point, plus 3, and never left at 0.
	 */
	short  		    m_high;              // 高程
	public int				m_nCurRouteId;
	//路段长度	
	int m_nLength;        	
	
	//绑定状态
	byte 				m_nBindStatus;

	//用于跳屏和漂移判断
	public MapCoordinate  []   m_GpsCoordinate;
	/**
	 * Bound points that run parallel to m_GpsCoordinate; index 0 is the newest.
	 */
	public MapCoordinate  []   m_PreBindCoordinate;
	MapCoordinate siveBindCoordinate; 
	MapCoordinate siveGPSCoordinate; 
	int bindDistance;
	int []gpsDistance;
	/**
	 * GPS-to-bound-point distances, kept in the same slot order as the two coordinate histories.
	 */
	int []gpsBindDistance;
	
	
	/**
	 * While true, PositionInfoBind returns at once and keeps the previous match.
	 */
	boolean   m_bPaused;//暂停绑定标记
	
	short m_curAngle = 0;                //记录当前弧段的角度
	short m_nextAngle = 0;               //记录下一个弧段的角度
	short m_angle = 0;              //记录角度差
	 
	public PositionInfo()
	{
		int i;
		siveBindCoordinate = new MapCoordinate(); 
		siveGPSCoordinate = new MapCoordinate(); 
		m_GpsCoordinate = new MapCoordinate[5];
		m_PreBindCoordinate = new MapCoordinate[5];
		gpsBindDistance = new int[5]; 

		
		for(i = 0; i< 5; i++){
			m_GpsCoordinate[i] = new MapCoordinate();
			m_PreBindCoordinate[i] = new MapCoordinate();
		}
		

		// Must follow the array allocation above, because the reset writes into every slot of both
		// histories.
		PositionInfoReset();
		m_nCurRouteId = 0;
		
		m_pathDistanceNavi = 0;
		m_pathPoint = new int[3];
		m_ipathindex = 0;
		// Default limit on the distance from the fix to a projection that can still be accepted;
		// setBindDis changes it.
		m_iBindDis = 80;
	}
	
	public void PositionInfoFree()
	{
	}
	
	//定位失败（状态32）
	public boolean PositionInfoIsFailed()
	{
		// Status 32 is set only when no projection was accepted during the search.
		return (m_nBindStatus == CommonDefination.MAP_VN_BIND_FAILED)? true : false;
	}
	
	//定位成功
	public boolean PositionInfoIsBinded()
	{
		// Every status other than 32 counts as bound, including 0 before the first bind call.
		return (m_nBindStatus == CommonDefination.MAP_VN_BIND_FAILED)? false: true;
	}
	
	/*-------------------------------------------------------------
	函数说明：绑定函数
	输入： poVNData	  数据
           coordinate	  原始点
	     nStatus	     原始点信息（5：导航中重新规划了路径）
	     pathPointList 途经点
	     pathID       途经点对应的点序号
	     preRouteId   原规划路径绑定的路段
	     prePointId   原规划路径绑定的点
	-------------------------------------------------------------*/
	public  void PositionInfoBind(VNaviData poVNData, MapCoordinate coordinate, byte nStatus,
			MapCoordinate [] pathPointList, int[] pathID, int preRouteId, int prePointId)
	{
		if(poVNData == null || m_bPaused == true||poVNData.m_vSubWay == null)
		{
			return;
		}
		
		int nCount = poVNData.m_vSubWay.size();       //路段数目
		Route poRoute = null;     //搜索的路段
		Route poRoute1= null;
		MapCoordinate coordinate1[];      //搜索路段的点序列

		coordinate1 = poVNData.m_pCoordinates;        //原始点坐标
		
		final int pCount = poVNData.m_nPointsNum;         //采样点个数
		// 256 marks that nothing was accepted; if it is still 256 after the search, the status
		// becomes 32.
		int nDisMin = 256;		        
		int nRealDisMin = -1;

		//默认状态，绑定成功
		m_nBindStatus = 33;

		//容错处理，人为设定m_nRID不能为负值
		if (m_nRID < 0)
		{
			m_nRID = 0;
		}
		int i = 0, m = 0, nCountT = -1;       
		int nOldPID = m_nPointID, nOldRID = m_nRID; 
		int angle = 0;  
		
		boolean bindPose = false; 
		
		MapCoordinate newCoor = new MapCoordinate(); 
		newCoor.x = 0;
		newCoor.y = 0;
		
		int nDisTemp = 0;
		
		//记录供漂移的点坐标
		MapCoordinate preCoor = new MapCoordinate();
		preCoor.x = m_bindCoordinate.x;
		preCoor.y = m_bindCoordinate.y;
		
		//记录供跳屏的点坐标
		m_currCoordinate.x = coordinate.x;
		m_currCoordinate.y = coordinate.y;
		
		//如果导航中重新规划了路径，以原规划路径的绑定点作为初始点绑定
		int distance = 0;
		boolean back = false;
		// After a reroute the search restarts from point 0, at preRouteId limited to the range 0
		// to nCount-2; for example nCount 10 and preRouteId 9 give 8.
		if(nStatus == 5)
		{
			nOldPID = 0;
			//由于压点不在缓存中，首先以原规划路线的ID为起点匹配，防止错误将起点匹配到
			//与原路线偏离的路上
			
			if(preRouteId >= nCount-1)
			{
				preRouteId-=1;
			}
			if(preRouteId <= 0)
			{
				nOldRID = 0;
			}
			else nOldRID = preRouteId;
			
		}
		// The turn check needs points on both sides of nOldPID, because detRouteDir reads the
		// point before and the point after.
		if(nOldPID > 2&&nOldPID < pCount-1)
	{
		angle = detRouteDir(coordinate1, nOldPID, preCoor, pCount, 100);         //监测前方100米角度
		bindPose = computeDistance();   //判断最近5个点构成的五边形状态，返回前后点漂移的状态
		}
		// A turn of 60 to 300 degrees within 100 m ahead switches on back mode, which limits how
		// far ahead the search may run.
		if(60 < angle&&angle < 300)
		{
			back = true;
		}
		if(5 == nStatus) back = false;
		
	
		for(i = nOldRID; i < nCount; i++)
		{
			poRoute =  poVNData.m_vSubWay.get(i);                    //得到路段
			
			if(poRoute != null)
			{
				int nStart = poRoute.m_nStartPoint;
				int nStop = poRoute.m_nEndPoint;
				// Never starts before the point preceding the last bind, so the match cannot slide
				// backward.
				if(nStart +1 < nOldPID) nStart = nOldPID-1;
				// On the last route the final edge is left out, so m+1 stays below the route's end
				// point.
				if(i+1 >= nCount) nStop --;
				// On the first route after a reroute, the scan begins at the point bound on the
				// old plan, unless that route is among the last two.
				if(5 == nStatus&&i == nOldRID&&i < nCount-2)
				{
					nStart = prePointId;
				}

				for(m = nStart; m < nStop; m++)
				{
					//求出坐标点在路段上的绑定点
					newCoor.x = 0;
					newCoor.y = 0;
					//当前有角度变化，而且角度变化不在可控范围内
					if(back == true&&!bindPose)
					{
						//从上次绑定点开始累计沿路线的距离
						if(m == nOldPID-1)
						{
							// The first edge starts at the previous bound point and not at a route
							// vertex, so the projection cannot land behind it.
							GisToolSet.GetPointLineDist(coordinate.x, coordinate.y, preCoor.x, preCoor.y, coordinate1[m+1].x, coordinate1[m+1].y, newCoor);
							distance = GisToolSet.GetLonLatDist(preCoor,coordinate1[m + 1] );
						}
						else{
							GisToolSet.GetPointLineDist(coordinate.x, coordinate.y, coordinate1[m].x, coordinate1[m].y, coordinate1[m+1].x, coordinate1[m+1].y, newCoor);
							distance += GisToolSet.GetLonLatDist(coordinate1[m],coordinate1[m + 1] );
						}

					}
					else{
						if(m == nOldPID-1)
						{
							
							GisToolSet.GetPointLineDist(coordinate.x, coordinate.y, preCoor.x, preCoor.y, coordinate1[m+1].x, coordinate1[m+1].y, newCoor);
						}
						else{
							GisToolSet.GetPointLineDist(coordinate.x, coordinate.y, coordinate1[m].x, coordinate1[m].y, coordinate1[m+1].x, coordinate1[m+1].y, newCoor);
							}
					}
					nDisTemp = GisToolSet.GetLonLatDist(coordinate, newCoor);   //距离求得
					
					if(nStatus != 5)
					{
							getBindstate(coordinate, newCoor); //判断最新GPS点与绑定点的最近距离与最近之前一个点的差值
							
							
					}
					//获取最近距离
					if (nRealDisMin == -1)					
					{
						nRealDisMin = nDisTemp;
					}
					else
					{
						if (nDisTemp < nRealDisMin)
						{							
							nRealDisMin = nDisTemp;
						}
					}


					//最短距离
					if(5 == nStatus&&nDisTemp <= 1 || nStatus!= 5&&m_iBindDis > nDisTemp)
					{
						
						// Distances have started to grow past the best one. The scan stops this
						// route if the best is under 16, or if back mode has gone past 100;
						// otherwise it keeps looking. For example, a best of 10 followed by 12
						// breaks.
						if(nDisMin < nDisTemp)
						{
							//已经找到满足好的点，则跳出当前循环
							
							if(nDisMin < 16||(distance > 100&&back == true&&bindPose == false))
							{
								break;
							}
							else continue;
						}
						// Resets the count of routes scanned since the latest best match.
						nCountT = 0;
						nDisMin = nDisTemp;
						m_bindCoordinate.x = newCoor.x;
						m_bindCoordinate.y = newCoor.y;
							
						m_nPointID = m+1;
						m_nRID = (short)i;
						m_poRoute = poRoute;
						m_nCurRouteId = i;
						
							
						// 16 means the match stays on the same route; 20 means it moved to a later
						// route.
						if(nOldRID == i)
						{
								m_nBindStatus = CommonDefination.MAP_VN_BIND_SUCCESS;
							}
							else if(nOldRID < i)
							{
								m_nBindStatus = CommonDefination.MAP_VN_BIND_NEWROAD;
							}
							
						}
		
					} 	
					//漂移匹配
					if(nDisMin < 16&&(CommonDefination.MAP_VN_BIND_SUCCESS == m_nBindStatus||CommonDefination.MAP_VN_BIND_NEWROAD == m_nBindStatus)||
						(distance > 100&&back == true&&bindPose == false))//有连续性
					{
						break;
					}
				if(nCountT >= 0)
			{
				nCountT++;
				// After a best match, at most 3 more routes are scanned, or 4 when bindPose is
				// set. With the best on route i, the count reaches 4 after route i+3 and breaks.
				if(bindPose?nCountT >4:nCountT >3)
				{
					break;
				}
			}
		}

				
			

		}
		
	
		// 剩余时间：吸附路段按剩余点数折算，加上其后各路段
		if(5 != nStatus && m_poRoute != null && m_poRoute.m_nEndPoint > m_poRoute.m_nStartPoint)
		{		
			//重新计算初始误差
			poVNData.m_NaviTime = m_poRoute.m_NaviTime * (m_poRoute.m_nEndPoint - m_nPointID + 1) / (m_poRoute.m_nEndPoint - m_poRoute.m_nStartPoint);
			// Adds the times of routes m_nRID+1 through nCount-2.
			for(i = m_nRID; i < nCount-2; i ++)
			{
				poRoute1 = poVNData.m_vSubWay.get(i + 1);
				poVNData.m_NaviTime += poRoute1.m_NaviTime;
			}
		}
		
		// 不满足所有点进入缓存，所以要看原始点是否在绑定点周围256米
		if ((nDisMin == 256))
		{
			m_nBindStatus = CommonDefination.MAP_VN_BIND_FAILED; //匹配到null，原始点不在周围256米
		}
		else
		{

			saveDistance(coordinate, m_bindCoordinate, nDisMin);
			// Near the destination means within the last 3 points, or fewer on tiny routes, and
			// with the fix under 50 from the end. For example, with 100 points, m_nPointID must be
			// at least 97.
			int nNum = 3;
			int nDis = 50;
			if(poVNData.m_nPointsNum <= nNum)
			{
				nNum = poVNData.m_nPointsNum-1;
			}
			//----------------------------------------
			//目的地是否可能结束判断
			//----------------------------------------
			if(m_nPointID >= poVNData.m_nPointsNum-nNum)
			{
				//目的地距离可能结束, 设定是否到达目的地
				int nDisEnd = 0;
				nDisEnd = GisToolSet.GetLonLatDist(m_currCoordinate, coordinate1[poVNData.m_nPointsNum-1]);

				//未到达终点,但是靠近终点给出提示
				if((5 != nStatus && nDis > nDisEnd))
				{
					m_nBindStatus = CommonDefination.MAP_VN_BIND_END;
				}

			}
			
		}

		if (!m_bPaused && PositionInfoIsBinded())
		{
			// Starts as the straight distance from the end to the bound point. When m_nDisLeft is
			// at least 100 and that distance is under 100, it is replaced by the along-route
			// distance from the bound point to the end.
			int iDistance = GisToolSet.GetLonLatDist(coordinate1[poVNData.m_nPointsNum-1], m_bindCoordinate);
			if ((poVNData.m_nDisLeft >= 100) && (iDistance < 100))
			{
				//如果终点离绑定点近才进行判断
				iDistance = GisToolSet.GetLonLatDist(m_bindCoordinate, coordinate1[m_nPointID]);
				//尚未到达终点，计算绑定点到目的地的距离
				for (int j = m_nPointID; j < poVNData.m_nPointsNum-1; j++)
				{
					iDistance += GisToolSet.GetLonLatDist(coordinate1[j], coordinate1[j+1]);
				}
			}
			
			if(pathPointList != null)
			{
				// Reaching a waypoint within (0, 150] sets status 28, marks the waypoint and
				// returns, skipping the height and end checks.
				m_pathDistanceNavi = bindToPathNavi(pathPointList, pathID, poVNData);
				if(m_pathDistanceNavi <= 150&&m_pathDistanceNavi > 0)
				{
					m_nBindStatus = CommonDefination.MAP_VN_BIND_PATHPOINT;
					//标记已到达的途经点
					
					for(m = 0; m < 3; m++)
					{
						// Marks the first waypoint not yet reached by storing its index plus 1,
						// and records its index.
						if(pathPointList[m] != null&&m_pathPoint[m] != m+1)
						{
							m_pathPoint[m] = m+1; 
							m_ipathindex = m;
						break;
						}
					}
					return;
				}
			}
			// Interpolates the height between the route points on either side of the bound point,
			// so m_nPointID must be at least 1.
			m_high = poVNData.getCoorHigh(m_bindCoordinate, poVNData.m_pCoordinates[m_nPointID-1], poVNData.m_pCoordinates[m_nPointID],
					poVNData.m_CoorHigh[m_nPointID-1], poVNData.m_CoorHigh[m_nPointID]);
			m_high = (short)(m_high+3);
			if(m_high == 0)
			{
				m_high = 1;
			}
			// Stays 1000 unless the bound point lies on one of the last two named links; then it
			// is the straight distance to the end.
			int isEndDis = 1000;
			//绑定点位于最后两条link上时，计算绑定点到终点的距离
			for(int t = 0; t < poVNData.m_vSubWay_RouteName.size(); t++)
			{
				Route curRouteTemp = poVNData.m_vSubWay_RouteName.get(t);
				if(curRouteTemp!= null&&m_nPointID > curRouteTemp.m_nStartPoint&&m_nPointID <= curRouteTemp.m_nEndPoint&&(
				   curRouteTemp.m_iLinkID == poVNData.m_vSubWay_RouteName.get(Math.max(poVNData.m_vSubWay_RouteName.size()-2, 0)).m_iLinkID
				||curRouteTemp.m_iLinkID == poVNData.m_vSubWay_RouteName.get(poVNData.m_vSubWay_RouteName.size()-1).m_iLinkID
				)
				){
					isEndDis = GisToolSet.GetLonLatDist(coordinate1[poVNData.m_nPointsNum-1], m_bindCoordinate);
					break;
				}
			}
		
			// Being under 5 along the route or under 10 from the end on the last links means
			// arrival, status 24.
			if(iDistance >=5 && isEndDis >= 10)
			{
				//如果找到的最近绑定点超出连续绑定范围
				if (m_nRID-m_nRIDPre >= 2)
				{
					m_nBindStatus = 25;
					return;
				}
				if (iDistance < 100)
				{
					m_nBindStatus = CommonDefination.MAP_VN_BIND_NEAR_END; 
				}
				if(m_nRID >= nCount-2)
				{
					// On the last two routes, a reroute needs to be within 10 to count as arrived;
					// otherwise under 50 is enough.
					if((5 == nStatus && iDistance <= 10) 
						|| (5 != nStatus && iDistance < 50))
					{
						m_nBindStatus = CommonDefination.MAP_VN_BIND_END;
					}
				}
				
				


			}else{
				m_nBindStatus = CommonDefination.MAP_VN_BIND_END;
			}
		}
		
		
	}
	
	
	
	//设定停止绑定
	public void PositionInfoSetPause(boolean bPause)
	{
		m_bPaused = bPause;
	}
	//重置状态信息
	public void PositionInfoReset()
	{
	
		//默认状态
		m_nBindStatus  = CommonDefination.MAP_VN_BIND_NO; 
		//上次绑定的路点，初始为空
		m_nRID         = -1; 
		m_nRIDPre	   = 0;
		m_high = 0; 
		m_poRoute      = null;
		m_currCoordinate.x = -1;
		m_currCoordinate.y = -1;
		m_bindCoordinate.x = -1;
		m_bindCoordinate.y = -1;
		
		//未收到第一包数据前，总数据不可得
		m_nLength	   = 0;  
		//上次绑定的GPS采样点
		m_nPointID     = 0;
		//存下一段路的id，在判断车到哪一段有用一下
		m_nRIDNext	   = 0;

		m_bPaused = false;
		
		m_angle = 0;               
		m_curAngle = 0;                
		m_nextAngle = 0;
		m_ipathindex = 0;
		m_pathDistanceNavi = 0;
		// Waypoint marks are cleared by a new array, and history slots get new coordinate objects
		// rather than being zeroed in place.
		m_pathPoint = new int[3];
		for(int i = 0; i< 5; i++){
				m_GpsCoordinate[i] = new MapCoordinate();
				m_PreBindCoordinate[i] = new MapCoordinate();
			}
		
	}	
	
	
		
	/**
	 * Shifts each history one slot older, dropping slot 4, and stores the new GPS point, bound
	 * point and distance at slot 0.
	 */
	private void saveDistance(MapCoordinate gpscoor,MapCoordinate newBindCoor,int tempDistance)
	{
		//历史记录后移
		int nCountT = 4; 
		for(int i = nCountT; i >0; i--)
		{
			m_GpsCoordinate[i].x = m_GpsCoordinate[i-1].x;
			m_GpsCoordinate[i].y = m_GpsCoordinate[i-1].y;
			m_PreBindCoordinate[i].x = m_PreBindCoordinate[i-1].x;
			m_PreBindCoordinate[i].y = m_PreBindCoordinate[i-1].y;
			gpsBindDistance[i] = gpsBindDistance[i-1];
		}
		m_GpsCoordinate[0].x = gpscoor.x;
		m_GpsCoordinate[0].y = gpscoor.y;
		m_PreBindCoordinate[0].x = newBindCoor.x;
		m_PreBindCoordinate[0].y = newBindCoor.y;
		gpsBindDistance[0] = tempDistance;
	}
	
	/**
	 * Returns true when the GPS move since the last sample and the bound-point move differ by at
	 * most 5, and the GPS-to-bound distance changed by at most 5.
	 */
	public boolean getBindstate(MapCoordinate gpscoor,MapCoordinate newBindCoor)
	{
		boolean jump_flag = false;
		if(m_GpsCoordinate[0] != null&&m_PreBindCoordinate[0] != null)
		{
			int tempGpsDis = GisToolSet.GetLonLatDist(m_GpsCoordinate[0], gpscoor);
			int tempBindDis = GisToolSet.GetLonLatDist(m_PreBindCoordinate[0], newBindCoor);
			int tempGpsBindDis = GisToolSet.GetLonLatDist(gpscoor, newBindCoor);
			
			if(Math.abs( tempGpsDis - tempBindDis )<= 5&&Math.abs(gpsBindDistance[0] - tempGpsBindDis)<= 5)
			{
				jump_flag = true;
			}
		}
		return jump_flag;
	}
	//判断前方dislimit米内的角度变化
	public  short detRouteDir(MapCoordinate []RouteCoordinate, int pointID, MapCoordinate bindCoordinate, int count, int dislimit)
	{
		int distance= 0;
		short angle = 0;
		distance = GisToolSet.GetLonLatDist(bindCoordinate, RouteCoordinate[pointID]);
		for(int i = pointID; i < count-2 && distance < dislimit; i++){
			
			distance += GisToolSet.GetLonLatDist(RouteCoordinate[i], RouteCoordinate[i +1]);
			m_curAngle = (short)PubFunction.GetLineAngle(RouteCoordinate[i -1], RouteCoordinate[i]);
			m_nextAngle = (short)PubFunction.GetLineAngle(RouteCoordinate[i], RouteCoordinate[i +1]);
			short diff = (short) (m_curAngle-m_nextAngle);
			if(diff < 0) diff += 360;
			if(diff > 45&&diff < 315)
				{
					angle = diff;
					break;
				}
			
			}		
			
		return angle; 
		}
	
	//逆推路段上绑定点
	public MapCoordinate ComputeBindPoint(MapCoordinate bindCoordinate, MapCoordinate gpsCoor, int distance, MapCoordinate []RouteCoordinate, int pointID, int count)
{
		MapCoordinate CurBindPoint = new MapCoordinate(); //绑定点
		MapCoordinate CurPoint = new MapCoordinate(); //绑定点
		CurPoint.x = 0;
		CurPoint.y = 0;
		int Distance = 0; //新生成点到绑定点距离
		int mindis = 0;
		int pointCount = pointID; //轨迹序列点
		MapCoordinate newCoor = new MapCoordinate(); //新点
		newCoor.x = 0;
		newCoor.y = 0;
		int tempdis = 0;
		for(int n = pointCount-1; n<count; n++)
	{
		if(n < pointCount)
		{
			Distance = GisToolSet.GetLonLatDist(bindCoordinate, RouteCoordinate[n+1]);
			if(Distance >= distance)
			{
				 newCoor.x = bindCoordinate.x + (RouteCoordinate[n+1].x- bindCoordinate.x)*distance/GisToolSet.GetLonLatDist(bindCoordinate, RouteCoordinate[n+1]);
				 newCoor.y = bindCoordinate.y + (RouteCoordinate[n+1].y- bindCoordinate.y)*distance/GisToolSet.GetLonLatDist(bindCoordinate, RouteCoordinate[n+1]);
				 GisToolSet.GetPointLineDist(gpsCoor.x, gpsCoor.y, bindCoordinate.x, bindCoordinate.y, newCoor.x, newCoor.y, CurPoint);
				 CurBindPoint.x = CurPoint.x;
				 CurBindPoint.y = CurPoint.y;
				 return CurBindPoint;
			}
			GisToolSet.GetPointLineDist(gpsCoor.x, gpsCoor.y, bindCoordinate.x, bindCoordinate.y, RouteCoordinate[n+1].x, RouteCoordinate[n+1].y, CurPoint);
			mindis = GisToolSet.GetLonLatDist(gpsCoor, CurPoint);
			CurBindPoint.x = CurPoint.x;
			CurBindPoint.y = CurPoint.y;
		}
		else{
			int dis = distance - Distance;
			Distance += GisToolSet.GetLonLatDist(RouteCoordinate[n], RouteCoordinate[n+1]);
			if(Distance >= distance)
			{
				 newCoor.x = RouteCoordinate[n].x + (RouteCoordinate[n+1].x- RouteCoordinate[n].x)*dis/GisToolSet.GetLonLatDist(RouteCoordinate[n], RouteCoordinate[n+1]);
				 newCoor.y = RouteCoordinate[n].y + (RouteCoordinate[n+1].y- RouteCoordinate[n].y)*dis/GisToolSet.GetLonLatDist(RouteCoordinate[n], RouteCoordinate[n+1]);
				 GisToolSet.GetPointLineDist(gpsCoor.x, gpsCoor.y, RouteCoordinate[n].x, RouteCoordinate[n].y, newCoor.x, newCoor.y, CurPoint);
				 tempdis = GisToolSet.GetLonLatDist(gpsCoor, CurPoint);
				 if(tempdis < mindis)
				 {
					 m_nPointID = n +1;
					 CurBindPoint.x = CurPoint.x ;
					 CurBindPoint.y = CurPoint.y;
				 }
				 
				 return CurBindPoint;
			}
			GisToolSet.GetPointLineDist(gpsCoor.x, gpsCoor.y, RouteCoordinate[n].x, RouteCoordinate[n].y, RouteCoordinate[n+1].x, RouteCoordinate[n+1].y, CurPoint);
			tempdis = GisToolSet.GetLonLatDist(gpsCoor, CurPoint);
			if(tempdis < mindis)
			 {
				 mindis = tempdis;
				 m_nPointID = n + 1;
				 CurBindPoint.x = CurPoint.x ;
				 CurBindPoint.y = CurPoint.y;
			 }
		}
		
	}

	return CurBindPoint;

}
	
	
	/**
	 * Sums how far the bound points and the GPS points moved over the four history intervals. Only
	 * slots where either x exceeds 1 count. It returns true only when the bound point moved 2 or
	 * less while the GPS moved 15 or more, for example 0 against 20.
	 */
	public boolean computeDistance()
	{
		int b_PointDis = 0;
		int g_PointDis = 0;
		for(int i = 1; i< 5; i++)
		{
			if(m_PreBindCoordinate[i].x > 1||m_GpsCoordinate[i].x > 1)
			{
				b_PointDis += GisToolSet.GetLonLatDist(m_PreBindCoordinate[i-1], m_PreBindCoordinate[i]);
				g_PointDis += GisToolSet.GetLonLatDist(m_GpsCoordinate[i-1], m_GpsCoordinate[i]);
				
			}
		}
		if(b_PointDis > 2||g_PointDis < 15)
		{
			return false;
		}
		return true;
	}
	
	
	/**
	 * Difference between the GPS span and the bound span from slot 0 to slot 4; it is 0 until slot
	 * 4 holds an x above 1.
	 */
	public int BindGPSdistance(MapCoordinate[] gpsCoordinate,MapCoordinate[] bindCoordinate)
	{
		int distance = 0;
		for(int i = 1; i< 5; i++)
		{
			if(gpsCoordinate[4].x > 1)
			{
				
				distance = GisToolSet.GetLonLatDist(gpsCoordinate[0], gpsCoordinate[4])
				-GisToolSet.GetLonLatDist(bindCoordinate[0], bindCoordinate[4]);
			}
		}
		return distance;
		
	}

	
	int m_pathDistanceNavi;
	/**
	 * Slot i equal to i+1 means waypoint i has been reached.
	 */
	int[] m_pathPoint;
	int m_ipathindex;
	int m_iBindDis;
	
	public int bindToPathNavi(MapCoordinate []pathPointList, int[] pathID, VNaviData poVNData)
	{
		int pathDis = 0;
		for(int i = 0; i< 3; i++)
		{
			if(pathPointList[i] != null&&m_pathPoint[i] != i+1)
			{
				// Distance from the bound point to its next route point, plus the m_pCurToEndDis
				// difference between that point and the waypoint's point. It returns 0 once every
				// waypoint is marked, which the caller's check excludes.
				pathDis = GisToolSet.GetLonLatDist(poVNData.m_pCoordinates[m_nPointID],m_bindCoordinate)
				+poVNData.m_pCurToEndDis[m_nPointID]-poVNData.m_pCurToEndDis[pathID[i]];
				break;
			}
		}
		return pathDis;
	}
	
	public void setBindDis(int bindDis)
	{
		m_iBindDis = bindDis;
	}
}
