/*
 * Keeps track of the overlays that route planning draws on the shared HelloMap: the start and end
 * markers, up to three intermediate ("poj") points, one POI marker, a current-position icon, a 3D
 * car, route polylines and a red line to the end point. Each overlay is held by the object id that
 * AddPoint or AddPline returns, with -1 (or a null array) meaning nothing is drawn, and is removed
 * later with RemoveObj. Setting a different start, end or intermediate point first calls
 * ClearRoute, which wipes the navi engine's data and the drawn route, and then calls ShowRoute,
 * which asks the navi controller to show the route if the flags allow it. Clear instead drops
 * every map object in one call and resets the ids without removing them one by one.
 */
package com.evleria.navi.maper;

import com.evleria.m3d.M3DCar;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.data.VNInterface;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.navi.routerecoder.DBRouteRecoder;

import java.util.ArrayList;
import java.util.Vector;

public class MapAddons {

	public static final int ICON_ARROW_BASE_3D = R.drawable.ui_navigate;

	public static final int CONF_MAPPOINT_STARTPOS = R.drawable.icon211;
	public static final int CONF_MAPPOINT_ENDPOS = R.drawable.icon212;
	public static final int CONF_MAPPOINT_STARTPOS_3D = R.drawable.icon211;
	public static final int CONF_MAPPOINT_ENDPOS_3D = R.drawable.icon212;
	public static final int CONF_MAPPOINT_CURPOS = R.drawable.icon203; 
	//intermediary point
	public static final int CONF_MAPPONT_POJ = R.drawable.icon217;
	/**
	 * Number of intermediate-point slots; the constructor sizes pojList and POI to it, and every
	 * poj loop walks exactly this many indexes.
	 */
	public static final int POJ_MAX_COUNT = 3;
	//map's POI point
	public static final int ICON_POIS = R.drawable.icon201;
	
	/**
	 * Static, so one car-position id is shared by every MapAddons instance.
	 */
	private static int  m_nCurCarPosID = -1;
	
	/**
	 * Map id of the single marker placed by AddPOI; AddPOI removes the old marker before adding
	 * the new one, so at most one exists.
	 */
	private int    m_nPointPOI = -1;
	//just POI's struct 
	PoiBase m_PoiBaseStart = null;
	PoiBase m_PoiBaseEnd = null;
	//the coordinate of the start point 
	MapCoordinate  m_CoorStart = null;
	MapCoordinate  m_CoorEnd = null;
	
	/**
	 * Map ids of the start and end markers; DrawStartPoint and DrawEndPoint add a marker while the
	 * id is -1 and move it in place otherwise.
	 */
	private int    m_nPointStart = -1;
	private int    m_nPointEnd = -1;
	
	/**
	 * Start and end flags, set once a point is placed; ShowRoute reads them to decide whether a
	 * route can be requested.
	 */
	private boolean   m_bSetStart = false;
	private boolean   m_bSetEnd = false; 
	/**
	 * Gate for ShowRoute; re-setting an unchanged start or end while the engine still has a line
	 * sets it to false.
	 */
	private boolean   m_bShowRoute = false; 
	
	private int       m_nCurPosID = -1;
	/**
	 * Ids of the drawn route polylines, with m_nRouteCount giving how many there are;
	 * ClearNaviLine removes that many entries.
	 */
	private int       [] m_pnRouteID = null;
	private int		  m_nRouteCount = 0;
	private int       m_nLineID = -1;
	
	private M3DCar    m_m3dCar = null;
	/**
	 * Record id whose line AddRouteLine drew; set back to -1 when ClearNaviLine removes the lines.
	 */
	private int       road_id = -1;

	/**
	 * Two ids, the start and end text markers added by AddNaviTXTLine; ClearNaviText removes them.
	 */
	private int[] m_pnPointID = null;
	//the start,end point's structure of route 
	private NaviRouteInfo m_pRouteInfo = null;
 
	private final short m_iconHeight;

	/**
	 * Fills pojList with null and POI with -1 in each of the three slots, so the later get/set
	 * calls by index 0 to 2 stay in bounds; both lists must keep this size.
	 */
	public MapAddons()
	{
		m_iconHeight = 0;
		//save the poj 
		pojList = new ArrayList<PoiBase>();
		m_poiBase = null;
    	POI = new ArrayList<Integer>();	     	

    	for(int ti=0; ti<POJ_MAX_COUNT; ti++)
    	{
    		pojList.add(null);
			POI.add(-1);
    	}

	}
	
	public void SetShowRoute(boolean bIn)
	{
		m_bShowRoute = bIn;
	}
	
	public MapCoordinate GetCurSartPoint()
	{
		
		return m_CoorStart;
	}
	public MapCoordinate GetCurEndPoint()
	{
		return m_CoorEnd;
	}
	
	//delete the destination from the database
	public void DelEnd2DB(OpDB odb)
	{
		odb.delDestPoint();
	}
	/**
	 * Draws a two-point polyline from coor to the stored end point. If either point has a
	 * coordinate of zero or less, any existing line is removed instead; a null coor or null end
	 * returns without touching the map.
	 */
	public void DrawRedLine(MapCoordinate coor)
	{
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		int[] x;
		int[] y;	

		x = new int[2];
		y = new int[2]; 
		int[] pLonLatx = x;
		int[] pLonLaty = y;
		if (coor == null) return;

		if (m_CoorEnd == null) return;
		if (    (m_CoorEnd.x <= 0)
			||  (m_CoorEnd.y <= 0)
			||  (coor.x <= 0)
			||  (coor.y <= 0) )
		{
			m_Map.RemoveObj(m_nLineID);
			m_nLineID = -1;
			return;
		}
		pLonLatx[0] = coor.x;
		pLonLaty[0] = coor.y;
		pLonLatx[1] = m_CoorEnd.x;
		pLonLaty[1] = m_CoorEnd.y; 
		// The previous line is removed before the new one is added, so only one red line stays on
		// the map.
		if (m_nLineID >= 0) m_Map.RemoveObj(m_nLineID);
		m_nLineID = m_Map.AddPLine(pLonLatx, pLonLaty, null, 0x000003E8, true);		
	}
	
	/**
	 * Copies the engine's navi line into x/y arrays after Clear has wiped every map object, then
	 * draws it with the engine's heights. Next it places markers at the end points of the first
	 * and last route segments, labelled with their route names, and centres the map on the first
	 * one.
	 */
	public boolean AddNaviTXTLine() {
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		VNInterface m_NaviEngine = MainInfo.GetInstance().GetVNavi();
		MapCoordinate[] pMapCoordinate = m_NaviEngine.VNInterfaceGetNaviLine();
		int nLength = m_NaviEngine.VNInterfaceGetPointNum();
		if ( (pMapCoordinate == null) 
				|| (pMapCoordinate.length == 0)
      			|| (nLength == 0) )
      	{
			return false;
      	}
		
		Clear();
		int[] m_pLonLatx = null;
    	int[] m_pLonLaty = null;
    	short [] parLineHight = null;
		m_pLonLatx = new int[nLength];
		m_pLonLaty = new int[nLength];
		if ( (m_pLonLatx == null) || (m_pLonLaty == null) )
		{
			m_pLonLatx = null;
			m_pLonLatx = null;
			m_pLonLaty = null;
			m_pLonLaty = null;
			return false;
		}
		
		
		// Reads nLength entries from pMapCoordinate, so the point count reported by the engine
		// must not be larger than the array it returned.
		for (int i = 0; i < nLength; i ++)
		{
			m_pLonLatx[i] = pMapCoordinate[i].x;
			m_pLonLaty[i] = pMapCoordinate[i].y;
		}
		
		{			
			m_nRouteCount = 1;
	    	m_pnRouteID = new int[m_nRouteCount];    	
	    	parLineHight = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviHigh();
			m_pnRouteID[0] = m_Map.AddPline(m_pLonLatx, m_pLonLaty, 
							parLineHight,
							null, 0x01F);
			m_pLonLatx = null;
			m_pLonLatx = null;
		}	
		
		 m_pRouteInfo = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviRouteInfo();
		 // Returning false here leaves the polyline added just above on the map.
		 if ( m_pRouteInfo == null )	 return false;
		 
		 m_pnPointID = new int[2];
		 m_pnPointID[0] = m_Map.AddPoint(
				 			m_pRouteInfo.m_pNaviRoute[0].m_corEndPoint.x, 
				 			m_pRouteInfo.m_pNaviRoute[0].m_corEndPoint.y,
				 			0, 
				 			m_pRouteInfo.m_pNaviRoute[0].m_paeRouteName, 
				 			CONF_MAPPOINT_STARTPOS);
		 // The last segment sits at index m_nRouteNum - 1, for example index 3 when m_nRouteNum is
		 // 4, so m_nRouteNum must be at least 1.
		 m_pnPointID[1] = m_Map.AddPoint(
				 m_pRouteInfo.m_pNaviRoute[m_pRouteInfo.m_nRouteNum - 1].m_corEndPoint.x, 
				 m_pRouteInfo.m_pNaviRoute[m_pRouteInfo.m_nRouteNum - 1].m_corEndPoint.y,
				 0,
				 m_pRouteInfo.m_pNaviRoute[m_pRouteInfo.m_nRouteNum - 1].m_paeRouteName, 
				 CONF_MAPPOINT_ENDPOS);	
		
		 MainInfo.GetInstance().getNaviControler().getMPManager().setLonLatArrow(0);
		 //initlize the map
		 MainInfo.GetInstance().GetMap().MapSetCenter(m_pRouteInfo.m_pNaviRoute[0].m_corEndPoint.x, 
				 								m_pRouteInfo.m_pNaviRoute[0].m_corEndPoint.y);
		 //draw poj point
		 drawPoj(); 
		return true;
	}
	
	/**
	 * Re-fetches the route info and, if segment n exists, redraws the intermediate markers and
	 * centres the map on that segment's end point.
	 */
	public void NaviTextMove(int n)
	{
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		 m_pRouteInfo = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviRouteInfo();
		 NaviRouteInfo pRouteInfo = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviRouteInfo();
		 if (     (pRouteInfo != null) 
				&&(pRouteInfo.m_pNaviRoute != null) 
				&&(n < pRouteInfo.m_pNaviRoute.length)
				&&(pRouteInfo.m_pNaviRoute[n] != null ) )
		 {
			 // The old intermediate markers must be removed first, because AddOnePOI overwrites
			 // the stored id and would leave the previous marker unreachable.
			 for (int i = 0; i < POJ_MAX_COUNT; i++) ClearOnePOI(i);
			 drawPoj(); 
			 MainInfo.GetInstance().GetMap().MapSetCenter(pRouteInfo.m_pNaviRoute[n].m_corEndPoint.x, 
					 											pRouteInfo.m_pNaviRoute[n].m_corEndPoint.y);
			 MainInfo.GetInstance().GetMap().postInvalidate();
		 }
	}
	/**
	 * Removes the text markers only while the route info holds at least one segment; the id array
	 * is nulled in every case.
	 */
	public void ClearNaviText()
	{
		if ( (m_pRouteInfo != null) && (m_pRouteInfo.m_nRouteNum > 0) && (m_pnPointID != null) )
		{
			//remove the text point from map
			for (int i = 0; i < m_pnPointID.length; i ++)
			{
				MainInfo.GetInstance().GetMap().RemoveObj(m_pnPointID[i]);
			}
		}
		m_pnPointID = null;
	}
	
	/**
	 * Loads the recorded coordinates for nRoadID from the route database and draws them as one
	 * polyline. An empty or missing record returns false before anything on the map changes.
	 */
	public boolean AddRouteLine(int nRoadID)
	{
    	DBRouteRecoder dbRouteRecoder = new DBRouteRecoder(MainInfo.m_oContext);
		int[] m_pLonLatx = null;
    	int[] m_pLonLaty = null;
    	short [] parLineHight = null;
    	
		Vector<MapCoordinate> mapCor = dbRouteRecoder.getRecord(nRoadID);
		int nLength = (mapCor == null) ? 0 : mapCor.size();
      	if ( (mapCor == null) 
      			|| (mapCor.size() == 0)
      			|| (nLength == 0) )
      	{
      		return false;
      	}
      	// ClearNaviLine also removes the red line and the car, while the start and end markers
      	// stay.
      	ClearNaviLine();
      	ClearNaviText();
		m_pLonLatx = new int[nLength];
		m_pLonLaty = new int[nLength];
		if ( (m_pLonLatx == null) || (m_pLonLaty == null) )
			return false;
		for (int i = 0; i < nLength; i ++)
		{
			m_pLonLatx[i] = mapCor.get(i).x;
			m_pLonLaty[i] = mapCor.get(i).y;
		}
		m_nRouteCount = 1;
    	m_pnRouteID = new int[m_nRouteCount];    	
    	parLineHight = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviHigh();
		m_pnRouteID[0] = MainInfo.GetInstance().GetMap().AddPline(m_pLonLatx, m_pLonLaty, 
						parLineHight,
						null, 0x01F);
		road_id = nRoadID;
		return true;
	}
	
	/**
	 * Needs both an engine line and stored start and end coordinates. It wipes the map, then draws
	 * the start, end and intermediate markers before drawing the route polyline.
	 */
	public boolean AddNaviLine() {
		VNInterface m_NaviEngine = MainInfo.GetInstance().GetVNavi();
		MapCoordinate[] pMapCoordinate = m_NaviEngine.VNInterfaceGetNaviLine();
		int nLength = m_NaviEngine.VNInterfaceGetPointNum();
		if ( (pMapCoordinate == null) 
				|| (pMapCoordinate.length == 0)
      			|| (nLength == 0) )
      		return false;
		
		if ( m_CoorStart == null || m_CoorEnd == null)
			return false;
		
		
		Clear();
		
		// Clear has just reset the marker ids to -1, so these calls add fresh markers rather than
		// updating objects that RemoveAllObjs already removed.
		DrawStartPoint(m_CoorStart.x,m_CoorStart.y);
		DrawEndPoint(m_CoorEnd.x, m_CoorEnd.y);
		//draw poj point
		drawPoj();
		int[] m_pLonLatx = null;
    	int[] m_pLonLaty = null;
    	short [] parLineHight = null;
		m_pLonLatx = new int[nLength];
		m_pLonLaty = new int[nLength];
		if ( (m_pLonLatx == null) || (m_pLonLaty == null) )
			return false;
		for (int i = 0; i < nLength; i ++)
		{
			m_pLonLatx[i] = pMapCoordinate[i].x;
			m_pLonLaty[i] = pMapCoordinate[i].y;
		}

		m_nRouteCount = 1;
    	m_pnRouteID = new int[m_nRouteCount];    	
    	parLineHight = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviHigh();
		m_pnRouteID[0] = MainInfo.GetInstance().GetMap().AddPline(m_pLonLatx, m_pLonLaty, 
						parLineHight,
						null, 0x01F);	

		return true;
	}
	public void ClearRedLine()
	{
		if (m_nLineID != -1) {
			MainInfo.GetInstance().GetMap().RemoveObj(m_nLineID);
			m_nLineID = -1;	
		}		
	}
	
	/**
	 * Removes the 2D car marker, if one is stored, and the 3D car layer; the next SetCurPoint then
	 * builds a new car.
	 */
	public void ClearCurPoint()
	{			
		if (-1!=m_nCurCarPosID) {
			MainInfo.GetInstance().GetMap().RemoveObj(m_nCurCarPosID);
		}
		
		if (m_m3dCar != null)
		{
			HelloMap m_Map = MainInfo.GetInstance().GetMap();
			m_Map.removeM3DLayer(m_m3dCar);
			m_m3dCar = null;
		}

		m_nCurCarPosID = -1;
	}
	
	/**
	 * Moves the 3D car to coor, ignoring coordinates equal to -1 or 0. The car layer is created on
	 * first use, and the height and heading come from NaviInfo. The angle is negated, so an
	 * m_iAngle of 90 gives -90; with no NaviInfo both height and angle are 0.
	 */
	public void SetCurPoint(boolean bBinded, MapCoordinate coor)
	{
		if( coor == null )
			return;
		
		if ( ( -1 == coor.x ) || ( -1 == coor.y ) 
			|| (coor.x == 0) || (coor.y == 0))
			return;
		
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		
		short bindHight = 0;
		NaviInfo info = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviInfo();
		if( info != null )
		{
			bindHight = info.m_bindHigh;
		}
		
		
		if( m_m3dCar == null )
		{
			m_m3dCar = new M3DCar( MainInfo.m_oContext, R.raw.car );
			
			// 添加绘制			
			m_Map.addM3DLayer(m_m3dCar);
			
		}		
		
		m_m3dCar.setPosition( coor.x, 
							coor.y, 
							bindHight,
							(info != null) ? - info.m_iAngle : 0);
			
	}
	
	public void ClearNaviLine()
	{
		ClearRedLine();
		//remove the cur point
		ClearCurPoint();
		
		if (m_nRouteCount > 0)
		{
	    	for (int i = 0; i < m_nRouteCount; i ++)
	    	{
	    		MainInfo.GetInstance().GetMap().RemoveObj(m_pnRouteID[i]);
	    	}
	    	m_pnRouteID = null;
	    	m_nRouteCount = 0;	
	    	road_id = -1;
		}
  
	}
	public int[] getLineIDs(){
		return m_pnRouteID;
	}
	
	public void ClearCurPositionIcon() {
		if (m_nCurPosID >= 0)
		{
			MainInfo.GetInstance().GetMap().RemoveObj(m_nCurPosID);
		}
		m_nCurPosID = -1;		
	}
	
	/**
	 * Adds the current-position icon on the first call and afterwards moves that same object in
	 * place.
	 */
	public void UpdateCurPosition(int nX, int nY) {
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		if (-1 == m_nCurPosID)
		{
			m_nCurPosID = m_Map.AddPoint(nX, nY, 0, null, CONF_MAPPOINT_CURPOS);
		}
		else
		{
			m_Map.UpdatePoint(m_nCurPosID, nX, nY, 0);
		}		
	}
	
	public PoiBase GetEndPoint()
	{
		return m_PoiBaseEnd;
	}
	
	public PoiBase GetStartPoint()
	{
		return m_PoiBaseStart;
	}
	
	/**
	 * The POI is stored before any check, so a null POI is passed on to SetStartPoint(null), which
	 * uses the map centre and replaces the stored POI.
	 */
	public void SetStartPointbyPOI(PoiBase poi)
	{
		m_PoiBaseStart = poi;
		if( poi == null )
		{
			SetStartPoint( null );
			return;
		}
		
		if ( m_CoorStart == null )
		{
			m_CoorStart = new MapCoordinate();
		}
		
		// The point is treated as unchanged when both x and y match the old value.
		if ( (m_CoorStart.x == poi.x) && (m_CoorStart.y == poi.y) )
		{
			if ( (m_bSetEnd) && (MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviLine() != null) )
			{
				m_bShowRoute = false;
			}
		}
		else
		{
			// Clearing happens before the coordinates change, so the engine and map never keep a
			// route built for the old start.
			ClearRoute();
			
			m_CoorStart.x = poi.x;
			m_CoorStart.y = poi.y;
			DrawStartPoint(m_CoorStart.x, m_CoorStart.y);
			m_bSetStart = true;
			MainInfo.GetInstance().GetMap().Redraw();
		}
		ShowRoute();
	}
	/**
	 * Same flow as SetStartPointbyPOI, but m_PoiBaseEnd is replaced only when the coordinates
	 * differ, so a POI at the same spot keeps the stored end POI.
	 */
	public void SetEndPointbyPOI(PoiBase poi)
	{
		if( poi == null )
		{
			SetEndPoint( null );
		}
		else
		{
		
			if ( null == m_CoorEnd )
			{
				m_CoorEnd = new MapCoordinate();
			}
			if ( (m_CoorEnd.x == poi.x) && (m_CoorEnd.y == poi.y) )
			{
				if ( (m_bSetStart) && (MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviLine() != null) )
				{
					m_bShowRoute = false;
				}
			}
			else
			{
				ClearRoute();
				
				m_CoorEnd.x = poi.x;
				m_CoorEnd.y = poi.y;
				m_PoiBaseEnd = poi;
				DrawEndPoint(m_CoorEnd.x, m_CoorEnd.y);
				m_bSetEnd = true;
				MainInfo.GetInstance().GetMap().Redraw();
			}
			
			ShowRoute();
		}
	}
	/**
	 * A null point means the current map centre. When the position differs, the stored start POI
	 * is replaced by a generated PoiBase at those coordinates.
	 */
	public void SetStartPoint(MapCoordinate point)
	{
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		if (point == null) {
			point = new MapCoordinate();
			m_Map.MapGetCenter(point);
		}
		
		if ( null == m_CoorStart )
		{
			m_CoorStart = new MapCoordinate();
		}
		
		if ( (m_CoorStart.x == point.x) && (m_CoorStart.y == point.y) )
		{
			if ( (m_bSetEnd) && (MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviLine() != null) )
			{
				m_bShowRoute = false;
			}
		}
		else
		{
			ClearRoute();
			
			m_CoorStart.x = point.x;
			m_CoorStart.y = point.y;
			if (m_PoiBaseStart != null) m_PoiBaseStart = null;
			m_PoiBaseStart = new PoiBase("地图点选出发地",
											null,
											null,
											m_CoorStart.x,
											m_CoorStart.y);
			DrawStartPoint(m_CoorStart.x, m_CoorStart.y);
			m_bSetStart = true;
			m_Map.Redraw();			
		}
		
		ShowRoute();
	}
	
	/**
	 * Forgets the start coordinates and POI as well as the marker; ClearStartPoint below removes
	 * only the marker.
	 */
	public void DeleteStartPoint()
	{
		m_CoorStart = null;
		m_PoiBaseStart = null;
		
		if (m_nPointStart >= 0)
		{
			MainInfo.GetInstance().GetMap().RemoveObj(m_nPointStart);
		}
		
		m_nPointStart = -1;
	}
	
	public void ClearStartPoint() {
		if (m_nPointStart >= 0)
		{
			MainInfo.GetInstance().GetMap().RemoveObj(m_nPointStart);
		}
		m_nPointStart = -1;
	}
	
	public void DeleteEndPoint()
	{
		m_CoorEnd = null;
		m_PoiBaseEnd = null;
		
		if (m_nPointEnd >= 0)
		{
			MainInfo.GetInstance().GetMap().RemoveObj(m_nPointEnd);
		}
		m_nPointEnd = -1;
	}
	
	public void ClearEndPoint() {
		if (m_nPointEnd >= 0)
		{
			MainInfo.GetInstance().GetMap().RemoveObj(m_nPointEnd);
		}
		m_nPointEnd = -1;
	}
	
	public void SetEndPoint(MapCoordinate point)
	{
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		
		if (point == null) {
			point = new MapCoordinate();
			m_Map.MapGetCenter(point);
		}
		
		if ( null == m_CoorEnd )
		{
			m_CoorEnd = new MapCoordinate();
		}
		
		if ( (m_CoorEnd.x == point.x) && (m_CoorEnd.y == point.y) )
		{
			if ( (m_bSetStart) && (MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviLine() != null) )
			{
				m_bShowRoute = false;
			}
		}
		else
		{
			ClearRoute();
			
			// Keeps the passed object itself, unlike SetStartPoint, which copies x and y, so later
			// changes to the caller's object move the stored end.
			m_CoorEnd = point;
			if (m_PoiBaseEnd != null) m_PoiBaseEnd = null;
			m_PoiBaseEnd = new PoiBase("地图点选目的地",
										null,
										null, 
										m_CoorEnd.x,
										m_CoorEnd.y);
			DrawEndPoint(m_CoorEnd.x, m_CoorEnd.y);
			m_bSetEnd = true;
			m_Map.Redraw();			
		}
		
		ShowRoute();
	}

	/**
	 * Order: the engine's route data first, then the drawn lines (which also take the red line and
	 * car), the text markers and the red line.
	 */
	public void ClearRoute() {
		MainInfo.GetInstance().GetVNavi().VNInterfaceClearVNData();
		ClearNaviLine();
		ClearNaviText();
		ClearRedLine();
	}
	
	void DrawStartPoint(int x, int y)
	{
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		if (-1 == m_nPointStart) {
			m_nPointStart = m_Map.AddPoint(x, y, 0, null, CONF_MAPPOINT_STARTPOS);
		} else {
			m_Map.UpdatePoint(m_nPointStart, x, y, 0);
		}
	}
	
	/**
	 * Adds the start marker only when none is drawn and both POI and coordinates are present; an
	 * existing marker is not moved.
	 */
	void ShowStartPoint()
	{
		if ((m_PoiBaseStart != null) && (m_CoorStart != null)) {
			if (-1 == m_nPointStart) {
				HelloMap m_Map = MainInfo.GetInstance().GetMap();
				m_nPointStart = m_Map.AddPoint(m_CoorStart.x, m_CoorStart.y, 
											   0, null, CONF_MAPPOINT_STARTPOS);
			}
		} 
	}

	
	void DrawEndPoint(int x, int y)
	{
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		if (-1 == m_nPointEnd) {
			m_nPointEnd = m_Map.AddPoint(x, y, 0, null, CONF_MAPPOINT_ENDPOS);
		} else {
			m_Map.UpdatePoint(m_nPointEnd, x, y, 0);
		}
	}
	
	void ShowEndPoint()
	{
		if ((m_PoiBaseEnd != null) && (m_CoorEnd != null)) {
			if (-1 == m_nPointEnd) {
				HelloMap m_Map = MainInfo.GetInstance().GetMap();
				m_nPointEnd = m_Map.AddPoint(m_CoorEnd.x, m_CoorEnd.y, 
											 0, null, CONF_MAPPOINT_ENDPOS);
			}
		}		 
	}
	
	/**
	 * Swaps the two POIs and copies their coordinates into m_CoorStart and m_CoorEnd, which must
	 * both be non-null whenever both POIs are set. The markers are not redrawn here. PojListRevert
	 * then reverses the intermediate points so they stay in travel order.
	 */
	public void ExchangePoints()
	{
		if ((m_PoiBaseStart == null) || (m_PoiBaseEnd == null)) {
			return;
		}
		ClearRoute();
		
		PoiBase poTemp = m_PoiBaseEnd;
		m_PoiBaseEnd = m_PoiBaseStart;
		m_PoiBaseStart = poTemp;
		
		m_CoorStart.x = m_PoiBaseStart.x;
		m_CoorStart.y = m_PoiBaseStart.y;
		m_CoorEnd.x = m_PoiBaseEnd.x;
		m_CoorEnd.y = m_PoiBaseEnd.y;
		
		PojListRevert();
	}
	
	/**
	 * poi must be non-null; its id is passed with the marker along with its name.
	 */
	public void AddPOI(PoiBase poi)
	{
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		if (-1 != m_nPointPOI) {
			m_Map.RemoveObj(m_nPointPOI);
		}
		m_nPointPOI = m_Map.AddPoint(poi.x, poi.y, 0, poi.name, ICON_POIS, poi.id);
		
		m_poiBase = poi;
	}

	public void ClearCurPOI() {
		if (-1 != m_nPointPOI) {
			MainInfo.GetInstance().GetMap().RemoveObj(m_nPointPOI);
		}
		m_nPointPOI = -1;
		m_poiBase = null;
	}
	

	/**
	 * RemoveAllObjs drops every object at once, so the ids are only reset to -1 rather than
	 * removed one by one. With no map the ids are still reset.
	 */
	public void Clear() {
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		
		m_nPointPOI = -1;
		m_nPointStart = -1;
		m_nPointEnd = -1;
		m_nCurPosID = -1;
		m_nLineID = -1;
		m_nCurCarPosID = -1;
		
		if (m_Map != null) {
			m_Map.RemoveAllObjs();
		}
		m_poiBase = null;
	}
	
	/**
	 * Requests the route when both ends are set, or when only the end is set and the controller
	 * state carries the flag checked below.
	 */
	private void ShowRoute() {
		if (m_bShowRoute)
		{
			if ((m_bSetStart) && (m_bSetEnd)) {
				MainInfo.GetInstance().getNaviControler().ShowRoute();
			} else {
				int nState = MainInfo.GetInstance().getNaviControler().getMPManager().GetState();
				// state flag 0x400 allows showing the route with only the end point set
				if ((m_bSetEnd) && ((nState & 0x400) > 0)) {
					MainInfo.GetInstance().getNaviControler().ShowRoute();
				}
			}
		}
	}

	//get the POI struct list 
	public ArrayList<PoiBase> getPojList() {
		return pojList;
	}
	
	//poj point
	private ArrayList<PoiBase> pojList;
	private PoiBase m_poiBase;
	
	private ArrayList<Integer> POI;
	
	//clear pojList(set all point as null)
	public boolean clearPoj() {
		// Empties every filled slot and removes its marker; the route is not cleared, unlike
		// addOnePoj.
		for (int i = 0; i < POJ_MAX_COUNT; i++) {
			if(pojList.get(i) != null){
				deleteOnePoj(i);
			}		
		}
		return true;
	}
	
	//draw all point in pojList
	public boolean drawPoj() {
		for (int i = 0; i < POJ_MAX_COUNT; i++) {
			if(pojList.get(i) != null){
				drawOnePoj(i,pojList.get(i));
			}
		}
		return true;
	}
	
	//delete the point in special position
	public boolean deleteOnePoj(int i) {
		if(pojList.get(i) != null){
			pojList.set(i, null);
			clearOnePoj(i);
			
			return true;
		}
		return false;
	}
	
	//check does there exist same x,y in the poj list 
	public boolean existPoj(PoiBase pt) {
		for (int j = 0; j < POJ_MAX_COUNT; j++) {
			PoiBase pix = pojList.get(j);
			if( pix != null)
			{
				if ( pt != null ) {
					if ((pix.x == pt.x) && (pix.y == pt.y)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	//check does there exist another point within 600 of x,y in the poj list 
	public boolean existPojDis(PoiBase pt) {
		// Empty slots are skipped, so every filled slot is checked wherever it sits.
		for (int j = 0; j < POJ_MAX_COUNT; j++) {
			PoiBase pix = pojList.get(j);
			if( pix != null)
			{
				if ( pt != null ) {
					// A slot holding the very same object as pt is skipped, so a point already in
					// the list is not counted as near itself.
					if( !( pix != pt ) ) {
						continue; 
					}
					MapCoordinate coor0 = new MapCoordinate();
					MapCoordinate coor1 = new MapCoordinate();
					coor0.x = pix.x;
					coor0.y = pix.y;
					coor1.x = pt.x;
					coor1.y = pt.y;
					int nDis = GisToolSet.GetLonLatDist(coor0, coor1);
					if ( nDis <= 600 )
					{
						return true;
					}
				}
			}
			else
			{
				continue;
			}
		}
		return false;
	}
		
	//insert the address 
	public boolean addOnePoj(PoiBase pt) {
		for (int i = 0; i < POJ_MAX_COUNT; i++) {
			if(pojList.get(i) == null){
				pojList.set(i, pt);
				drawOnePoj(i,pt);
				ClearRoute();
				ShowRoute();
				return true;
			}		
		}
		return false;
	}
	
	//update the point for jiaozheng
	public boolean updOnePoj(PoiBase pt,int index) {
		//clear the point at first
		if(pojList.get(index) != null){
			clearOnePoj(index);
		}
		ClearOnePOI(index);

		pojList.set(index, pt);
		drawOnePoj(index,pt);
		ClearRoute();
		ShowRoute();

		return true;
	}
	
	//draw special point
	public boolean drawOnePoj(int index ,PoiBase pt){
				
		AddOnePOI(index,pt);
		
		MainInfo.GetInstance().GetMap().Redraw();
		return true;
	}
	
	//clear special point 
	public boolean clearOnePoj(int index) {
		ClearOnePOI(index);
		MainInfo.GetInstance().GetMap().Redraw();
		return true;
	}
	
	//impl the insert functions
	public void AddOnePOI(int index ,PoiBase poi) {
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		POI.set(index, m_Map.AddPoint(poi.x, poi.y, 0, poi.name, CONF_MAPPONT_POJ));
	}

	//impl the set functions
	public void ClearOnePOI(int index) {
		if (-1 != POI.get(index)) {
			HelloMap m_Map = MainInfo.GetInstance().GetMap();
			m_Map.RemoveObj(POI.get(index));
			POI.set(index, -1);
		}
	}
	
	/**
	 * Reverses the slots, so [A, null, C] becomes [C, null, A]. Each engine path slot k is loaded
	 * with old slot 2 - k, or deleted when that slot is empty.
	 */
	public void PojListRevert() {
		ArrayList<PoiBase> pojListT = new ArrayList<PoiBase>();
		MapCoordinate PathPoin;
		for (int i=POJ_MAX_COUNT-1;i>=0;i--){
			pojListT.add(pojList.get(i));
			if(pojList.get(i) != null){
			PathPoin=new MapCoordinate();
			PathPoin.x=pojList.get(i).x;
			PathPoin.y=pojList.get(i).y;
			MainInfo.GetInstance().GetVNavi().VNInterfaceLoadPathData(PathPoin, POJ_MAX_COUNT-i-1);
			}
			else{
				MainInfo.GetInstance().GetVNavi().VNInterfaceDeletePathData(POJ_MAX_COUNT-i-1);	
			}				
		}
	
		// clearPoj must run while pojList still holds the old points, since it removes markers
		// only for filled slots; the reversed list is swapped in and drawn afterwards.
		clearPoj();
		pojList = pojListT;
		drawPoj();
	}
	
    //get the coordinate list
	public ArrayList<MapCoordinate> getCoorList() {
		ArrayList<MapCoordinate> list = new ArrayList<MapCoordinate>();
		for (int i = 0; i < pojList.size(); i++) {
				if(pojList.get(i) != null){
					list.add(new MapCoordinate(pojList.get(i).x,pojList.get(i).y));
				}
		}
		return list;
	}

	/**
	 * 漫游（roam.RoamInterface，无路线时的摄像头提示）不在地图上画线，没有可清除的对象
	 */
	public void ClearRoamLine() {
	}
}
