/*
 * Simulates travel along a polyline, giving successive positions a fixed step apart and letting
 * callers jump forward or back between sub-route end points. The constructor copies the points and
 * the sub-route list out of VNaviData. PointGenerSetCurSegIndex loads a segment's start, deltas
 * and length. PointGenerGetNextPoint uses these, taking the step off the remaining length and
 * interpolating. Every public getter mutates and returns the same MapCoordinate, so a caller that
 * keeps it sees it change on later calls.
 */
package com.evleria.navi.data.sim;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.data.dataprocessing.Route;
import com.evleria.navi.data.dataprocessing.VNaviData;
import com.evleria.navi.pub.GisToolSet;

import java.util.Vector;

public class PointGener {

	/**
	 * The class's own copy of the route points; segment i runs from element i to element i+1.
	 */
	MapCoordinate[] m_pCoordinateArray;

	/**
	 * Number of points; index m_iCoorCnt-1 is the finish point that several methods snap to.
	 */
	int m_iCoorCnt;

	MapCoordinate m_CurCoordinate;

	Vector<Route>	m_iSubWay;
	int m_idistance;
	/**
	 * m_iCurRoute is the active sub-route and m_iSoundPoint its end point index;
	 * PointGenerGetNextPoint moves to the next sub-route once m_iCurSegIndex reaches that index.
	 */
	Route	m_iCurRoute;
	int m_iSubNum;
	int m_iSoundPoint;
	/**
	 * Counts sub-routes whose end point has been jumped to; after PointGenerGetNextSoundPoint it
	 * sits one past the route it moved to.
	 */
	int m_iCurSubIndex;

	int m_iCurSegIndex;

	/**
	 * Distance advanced by each PointGenerGetNextPoint call, in the units GetLonLatDist returns;
	 * 10 after construction.
	 */
	int m_iStep;

	int m_iCurSegDX;

	int m_iCurSegDY;

	int m_iCurSegLength;

	/**
	 * Distance from the current position to the end of the current segment; it starts at the
	 * segment length and drops by the step.
	 */
	int m_iCurSegRemain;

	public PointGener(VNaviData m_ioVNaviData) {

		m_pCoordinateArray = null;
		m_iCoorCnt = 0;
		m_CurCoordinate = new MapCoordinate();
		m_iSubWay = null;
		m_idistance = 100;
		m_iCurRoute = null;
		m_iSubNum = 0;
		m_iSoundPoint = 0;
		m_iCurSubIndex = 0;
		int iSubWayAmount = m_ioVNaviData.m_nPointsNum;
		
		m_pCoordinateArray=new MapCoordinate[iSubWayAmount];
		m_iCurSubIndex=0;
		if (m_pCoordinateArray != null) {
			m_iSubWay = m_ioVNaviData.m_vSubWay;
			m_iSubNum = m_ioVNaviData.m_nSubNum;
			
			
		    m_iCoorCnt=iSubWayAmount;
		   
		    m_iCurSegIndex = 0;
		    
		    // The first sub-route is active from the start, so m_iSubWay must hold at least one
		    // route or this get throws.
		    m_iCurRoute = m_iSubWay.get(0);
		    m_iSoundPoint = m_iCurRoute.m_nEndPoint;
		    for (int i=0;i<iSubWayAmount;i++)
		    {
		    	m_pCoordinateArray[i]=new MapCoordinate();
		    	m_pCoordinateArray[i].x=m_ioVNaviData.m_pCoordinates[i].x;
		    	m_pCoordinateArray[i].y=m_ioVNaviData.m_pCoordinates[i].y;
		    }
		    
			m_CurCoordinate.x = m_pCoordinateArray[0].x;

			m_CurCoordinate.y = m_pCoordinateArray[0].y;

			m_iStep = 10;
			
			// With a single point there is no segment, so the deltas and the length keep their
			// default of zero.
			if(iSubWayAmount > 1)
			{
				m_iCurSegDX = m_pCoordinateArray[1].x-m_pCoordinateArray[0].x;

				m_iCurSegDY = m_pCoordinateArray[1].y-m_pCoordinateArray[0].y;

				m_iCurSegLength = GisToolSet.GetLonLatDist(
						m_pCoordinateArray[0].x, m_pCoordinateArray[0].y,
				    	m_pCoordinateArray[1].x, m_pCoordinateArray[1].y);
			}
			m_iCurSegRemain = m_iCurSegLength;
		}
		}

	public void PointGenerFree() {
		m_pCoordinateArray = null;
	}

	public MapCoordinate PointGenerReset() {
		
		if (m_CurCoordinate == null) {
			return null;
		}
		// Reloads segment 0, which fails with fewer than two points; only after it succeeds are
		// the sub-route counters rewound.
		if (!PointGenerSetCurSegIndex(0, true)){
			return null;
		}
		m_iCurSubIndex = 0;
		m_iCurRoute = m_iSubWay.get(0);
		m_iSoundPoint = m_iCurRoute.m_nEndPoint;
		return m_CurCoordinate;
	}

	public MapCoordinate PointGenerGetNextPoint() {
		// Checked before advancing, so once the position is within 5 of the last point every call
		// returns that point instead of moving past it.
		int iDis = GisToolSet.GetLonLatDist(m_CurCoordinate, m_pCoordinateArray[m_iCoorCnt-1]);
		if (iDis < 5 ){//连续获取某个gps点的距离若小于5m则认为该点是终点，返回最后一个gps点。
			m_CurCoordinate.x = m_pCoordinateArray[m_iCoorCnt-1].x;
			m_CurCoordinate.y = m_pCoordinateArray[m_iCoorCnt-1].y;
			return m_CurCoordinate;
		}
		
		// When the current segment index reaches the active sub-route's end point, the next
		// sub-route becomes active. The index is only advanced while a following sub-route exists
		// in m_iSubWay.
		if (m_iSoundPoint <= m_iCurSegIndex  && m_iCurSubIndex + 1 < m_iSubWay.size() ) {
			m_iCurSubIndex++;
			m_iCurRoute = m_iSubWay.get(m_iCurSubIndex);
			m_iSoundPoint = m_iCurRoute.m_nEndPoint;
		}
		
		if (m_CurCoordinate == null) {
			return null;
		}

		// 检测剩余距离是否到了移动步长
		if (m_iCurSegRemain <= m_iStep) {

			int stepreq = m_iStep - m_iCurSegRemain;
			// 移动到下一个线段计算坐标
			while(stepreq>0) {
				
				m_iCurSegIndex++;
				// Failure means no segment follows; null is returned if the position already
				// equals the last point, otherwise the position snaps to it.
				if(PointGenerSetCurSegIndex(m_iCurSegIndex, true)) {
					stepreq = stepreq - m_iCurSegLength;
				} else {
					// 遍历结束
					// 根据是否有坐标点判断遍历是否结束
					if (m_CurCoordinate.x == m_pCoordinateArray[m_iCoorCnt-1].x
							&& m_CurCoordinate.y == m_pCoordinateArray[m_iCoorCnt-1].y) {
						return null;
					} else {
						// 返回最后一个点
						m_iCurSegRemain = 0;
						m_CurCoordinate.x = m_pCoordinateArray[m_iCoorCnt-1].x;
						m_CurCoordinate.y = m_pCoordinateArray[m_iCoorCnt-1].y;
						return m_CurCoordinate;
					}
				}
			}
			m_iCurSegRemain = -stepreq;
		} else {
			m_iCurSegRemain = m_iCurSegRemain - m_iStep;
		}

		// 计算当前坐标
		int dXOff = (int)((m_iCurSegLength - m_iCurSegRemain)*(double)m_iCurSegDX/(double)m_iCurSegLength);
		int dYOff = (int)((m_iCurSegLength - m_iCurSegRemain)*(double)m_iCurSegDY/(double)m_iCurSegLength);
		

		m_CurCoordinate.x = m_pCoordinateArray[m_iCurSegIndex].x + dXOff;
		m_CurCoordinate.y = m_pCoordinateArray[m_iCurSegIndex].y + dYOff;
	
		return m_CurCoordinate;
	}
	
	public MapCoordinate PointGenerGetPreSoundPoint(){
		//获取声音点的上一个声音点。
		int pointpos = m_iSoundPoint-1;//上一个声音点在点序列中的序号。
		if (m_iCurSubIndex > 0) {
			
			// The -2 here and the ++ after this block together move the counter one step back,
			// undoing the extra increment that PointGenerGetNextSoundPoint leaves after each jump.
			if (m_iSoundPoint >= m_iCurSegIndex  && m_iCurSubIndex <= m_iCoorCnt ) {
				
				m_iCurSubIndex = m_iCurSubIndex-2;
				if(m_iCurSubIndex<0)
					m_iCurSubIndex = 0;
				m_iCurRoute = m_iSubWay.get(m_iCurSubIndex);		 
							        
				if(m_iCurRoute != null){
					m_iSoundPoint = m_iCurRoute.m_nEndPoint;
					m_CurCoordinate.x = m_pCoordinateArray[m_iSoundPoint-1].x;
					m_CurCoordinate.y = m_pCoordinateArray[m_iSoundPoint-1].y;
					pointpos = m_iSoundPoint-1;							    
					//距离声音点较近时改用再前一个点
					double dis = 0.0;
					dis = GisToolSet.GetLonLatDist(m_CurCoordinate, m_pCoordinateArray[m_iSoundPoint]);
					// If the point before the end lies within 300 of the end, the point before
					// that is used instead, provided its index stays above 1; when it falls before
					// the route's start, the counter drops one more.
					if(dis < 300 && m_iSoundPoint-2 > 1){	
						m_CurCoordinate.x = m_pCoordinateArray[m_iSoundPoint-2].x;
						m_CurCoordinate.y = m_pCoordinateArray[m_iSoundPoint-2].y;
						pointpos = m_iSoundPoint-2;	
						if(m_iSoundPoint-2 < m_iCurRoute.m_nStartPoint){
							m_iCurSubIndex--;//过滤后，子路名的偏移量需要回退一位
						}
					}								
				}
			}
			
			m_iCurSubIndex++;
			// pointpos becomes the start of the new segment, so the next PointGenerGetNextPoint
			// call walks forward from there.
			m_iCurSegIndex = pointpos;				
			PointGenerSetCurSegIndex(m_iCurSegIndex, true);				
			
		}else {
			m_iCurSubIndex = 0; 		
		}
		
		return m_CurCoordinate;
	}
	
	/**
	 * Jumps to the point just before the next sub-route's end point. If that route ends no later
	 * than the current one, it is treated as an empty transition and skipped, unless it is the
	 * current route and that point still lies ahead. It returns null when
	 * skipping would go past the last sub-route.
	 */
	public synchronized MapCoordinate PointGenerGetNextSoundPoint(){
		//获取下一个声音点，并按照此点调整地图上当前引导点位置。
		
		//该路段的终点。
		int CurRouteEndPoint = m_iCurRoute.m_nEndPoint;
		// Kept so a reference comparison can tell whether the route read at m_iCurSubIndex is the
		// one already active.
		Route prevRoute = m_iCurRoute;
		
		if (m_iCurSubIndex < m_iSubNum) {
			if (m_iSoundPoint >= m_iCurSegIndex && m_iSoundPoint <= m_iCoorCnt) {
				
				m_iCurRoute = m_iSubWay.get(m_iCurSubIndex);	
				
				if(m_iCurRoute != null){
					m_iSoundPoint = m_iCurRoute.m_nEndPoint;
					
					// Jumps when the route ends after the previous one, or when it is the same
					// route and the point before its end still lies ahead; end 30 with current
					// segment 12 jumps to point 29.
					if(CurRouteEndPoint < m_iSoundPoint || (m_iCurRoute == prevRoute && m_iCurSegIndex < m_iSoundPoint-1))
					{
						//获取声音点在数组中的点的对应位置，并实时更新地图上引导点。
						m_CurCoordinate.x =  m_pCoordinateArray[m_iSoundPoint-1].x;
						m_CurCoordinate.y =  m_pCoordinateArray[m_iSoundPoint-1].y;
						m_iCurSegIndex = m_iSoundPoint-1;
						PointGenerSetCurSegIndex(m_iCurSegIndex, true);
						
						m_iCurSubIndex++;//记录声音点的数目，在下一个声音点播放后，index才会+1，也就是终点播放后+1.
					}
					else
					{
						//若为两路段之间的过渡的空的路段则跳过。
						
						m_iCurSubIndex++;
						
						// Past the last sub-route the counter is restored and null is returned,
						// leaving the position unchanged.
						if(m_iCurSubIndex>=m_iSubWay.size()){
							m_iCurSubIndex--;
							return null;
						}
						
						m_iCurRoute = m_iSubWay.get(m_iCurSubIndex);		 
									        
						if(m_iCurRoute != null){
							m_iSoundPoint = m_iCurRoute.m_nEndPoint;
							//获取声音点在数组中的点的对应位置，并实时更新地图上引导点。
							m_CurCoordinate.x =  m_pCoordinateArray[m_iSoundPoint-1].x;
							m_CurCoordinate.y =  m_pCoordinateArray[m_iSoundPoint-1].y;
							m_iCurSegIndex = m_iSoundPoint-1;
							PointGenerSetCurSegIndex(m_iCurSegIndex, true);
							
							m_iCurSubIndex++;//记录声音点的数目，在下一个声音点播放后，index才会+1，也就是终点播放后+1.
						}										
					}											
				}	
			}				
		}
		else
		{
			// Once every sub-route has been counted, the position snaps to the last point.
			m_CurCoordinate.x =  m_pCoordinateArray[m_iCoorCnt-1].x;
			m_CurCoordinate.y =  m_pCoordinateArray[m_iCoorCnt-1].y;
		}	
		
		return m_CurCoordinate;
	}

	public void PointGenerSetStep(int step) {

		m_iStep = step;
	}

	public int PointGenerGetStep() {

		return m_iStep;
	}

	/**
	 * Makes cursegindex the current segment, puts the position at its start and sets the full
	 * length as remaining. Valid indexes run from 0 to m_iCoorCnt-2, because a segment needs a
	 * following point. For any other index it returns false and changes nothing.
	 */
	boolean PointGenerSetCurSegIndex(int cursegindex, boolean bNext) {
		
		if(bNext){
			if(cursegindex < 0 || cursegindex > m_iCoorCnt-2
					|| m_pCoordinateArray == null) {
				return false;
			}
			m_iCurSegIndex = cursegindex;
			m_CurCoordinate.x = m_pCoordinateArray[m_iCurSegIndex].x;
			m_CurCoordinate.y = m_pCoordinateArray[m_iCurSegIndex].y;

			m_iCurSegDX = m_pCoordinateArray[m_iCurSegIndex+1].x - m_pCoordinateArray[m_iCurSegIndex].x;
			m_iCurSegDY = m_pCoordinateArray[m_iCurSegIndex+1].y - m_pCoordinateArray[m_iCurSegIndex].y;

			m_iCurSegLength = GisToolSet.GetLonLatDist(
					m_pCoordinateArray[m_iCurSegIndex].x,
					m_pCoordinateArray[m_iCurSegIndex].y,
					m_pCoordinateArray[m_iCurSegIndex+1].x,
					m_pCoordinateArray[m_iCurSegIndex+1].y);
			
			m_iCurSegRemain = m_iCurSegLength;
		} else {
			if(cursegindex < 0 || cursegindex > m_iCoorCnt-2
					|| m_pCoordinateArray == null) {
				return false;
			}
			
			m_iCurSegIndex = cursegindex;
			m_CurCoordinate.x = m_pCoordinateArray[m_iCurSegIndex].x;
			m_CurCoordinate.y = m_pCoordinateArray[m_iCurSegIndex].y;

			m_iCurSegDX = m_pCoordinateArray[m_iCurSegIndex+1].x - m_pCoordinateArray[m_iCurSegIndex].x;
			m_iCurSegDY = m_pCoordinateArray[m_iCurSegIndex+1].y - m_pCoordinateArray[m_iCurSegIndex].y;

			m_iCurSegLength = GisToolSet.GetLonLatDist(
					m_pCoordinateArray[m_iCurSegIndex].x,
					m_pCoordinateArray[m_iCurSegIndex].y,
					m_pCoordinateArray[m_iCurSegIndex+1].x,
					m_pCoordinateArray[m_iCurSegIndex+1].y);
			
			m_iCurSegRemain = m_iCurSegLength;
		}
		return true;
	}

	/** 当前位置所在的子路段（跳到提示点后 m_iCurSubIndex 记的是已过的提示点数，指在其后） */
	public int getSubIndex() {
		// Starts from the counter, clamped to the last route, and walks back until a route starts
		// at or before the current segment. Example: counter 3, route 3 starting at 40, route 2 at
		// 25 and segment 30 give 2.
		int i = Math.min(m_iCurSubIndex, m_iSubWay.size() - 1);
		while (i > 0 && m_iCurSegIndex < m_iSubWay.get(i).m_nStartPoint) {
			i--;
		}
		return i;
	}

	/** 当前位置所在线段的起点，吸附从此点开始查找 */
	public int getSoundPoint() {
		return m_iCurSegIndex;
	}
}
