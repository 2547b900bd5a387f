/*
 * Turns a stream of raw position fixes into a track matched to road links and speaks a warning
 * when a traffic camera is near. AddOneLoc snaps each fix to the road through the map; while
 * m_bFirstStarted holds, it waits for two snapped fixes on the same link more than 30 apart, then
 * seeds m_pCoor with both and loads and trims that link's data. After that, each fix updates the
 * current link, loads new link data when the link changes, and looks up a camera on it through
 * GetCamPoint, whose hits are cached per link in m_mTrafficCam. Snapped points within 80 of the
 * road extend m_pCoor, which clearData empties.
 */
package com.evleria.roam;

import android.content.Context;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.LinkData;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.path.BandObj;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.navi.MainInfo;
import com.evleria.navi.data.TrafficCameraInfo;
import com.evleria.navi.data.dataprocessing.TrafficCamera;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.tts.SoundPlayerControler;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class RoamInterface {
	
	/**
	 * 记录是否是第一次定位的状态位
	 */
	private boolean m_bFirstStarted = true;
	/**
	 * 最后一次得Ｍapid
	 */
	private int m_sLastMapID = -1;
	/**
	 * 当前Mapid
	 */
	private int m_sCurMapID = -1;
	/**
	 * 最后一次的linkid
	 */
	private short m_sLastLinkID = -1;
	/**
	 * 当前的linid
	 */
	private short m_sCurLinkID = -1;
	/**
	 * 最后一次的定位坐标
	 */
	private MapCoordinate m_LastCoor = new MapCoordinate();
	/**
	 * 当前的定位坐标
	 */
	private MapCoordinate m_CurCoor = new MapCoordinate();
	/**
	 * 记录上次查找的摄像点所处的坐标
	 */
	private MapCoordinate m_PreCoorCamera = new MapCoordinate();
	/**
	 * 记录的定位坐标
	 */
	public Vector<MapCoordinate> m_pCoor = null;
	/**
	 * 地图
	 */
	private HelloMap m_Map;
	/**
	 * linkData
	 */
	LinkData linkres = null;
	
	/**
	 * 存摄像投存出的变量
	 */
	Map<Integer,CamPoint> m_mTrafficCam = new HashMap<Integer, CamPoint>();
	/**
	 * 摄像头地图
	 */
	TrafficCamera m_pTrafficCamera;
	
	/**
	 * The map comes from the MainInfo singleton, so it must be loaded before construction; when
	 * the camera file gives a null TrafficCamera, AddOneLoc skips all camera handling.
	 */
	public RoamInterface(Context context){
		m_pCoor = new Vector<MapCoordinate>();
		m_Map = MainInfo.GetInstance().GetMap();
		
		String CamDir = MainInfo.GetInstance().GetDataPath() + "locdata/mapdata/tc.dat";
		m_pTrafficCamera = TrafficCamera.TrafficCameraNew(CamDir);
		
	}
	
	/**
	 * 获取定位点对应的公路信息
	 * @param x   x坐标
	 * @param y   y坐标
	 */
	public BandObj GetBandObj(int x,int y)
	{
		//首先找到定位点对应的路和公路
		BandObj bandObj = m_Map.MapGetPathBandObj(x, y);
		return bandObj;
	}
	
	/**
	 * 定位输入接口
	 * @param time         定位时间
	 * @param x            定位x
	 * @param y            定位y
	 * @param speed        当前速度
	 */
	public void AddOneLoc(Long time, int x,int y,int speed)
	{
		// Cleared when the camera found is within 250 of the last announced camera position, which
		// stops a second announcement for the same camera.
		boolean isPlayer = true;
    	//首先找到定位点对应的路和公路
    	BandObj bandObj = m_Map.MapGetPathBandObj(x, y);
    	// Fixes with no matching road are dropped without touching any state.
    	if(bandObj == null)
    	{
    		return;
    	}
    	//获取当前在link上的位置
    	m_CurCoor.x = bandObj.getX();
    	m_CurCoor.y = bandObj.getY();

		if(m_bFirstStarted)
    	{
    		//如果互到公路的距离　小于80的情况
    		if(bandObj.getDist()< 80)
    		{
    			//当前linkid不存在，则保存当前的定位点和公路ID
    			if(m_sCurLinkID == -1)
    			{
    				// The first fix near a road seeds both link IDs and the anchor point; the map
    				// ID is set only from the next fix on.
    				m_sCurLinkID = (short) bandObj.getLinkID();
    				m_sLastLinkID = (short) bandObj.getLinkID();
    				
    				m_LastCoor.x = bandObj.getX();
    	    		m_LastCoor.y = bandObj.getY();
    			}
    			else
    			{
    				m_sCurMapID = bandObj.getMapID();
    				m_sCurLinkID = (short) bandObj.getLinkID();
    				//如果当前定位点的linkID不等于上次定位的linkid
    				if(m_sCurLinkID != m_sLastLinkID)
    				{
    					// The link changed before the vehicle moved far enough, so the anchor
    					// restarts at this point and the 30 distance is measured on the new link.
    					m_sLastLinkID = m_sCurLinkID;
    					m_LastCoor.x = m_CurCoor.x;
    					m_LastCoor.y = m_CurCoor.y;
    				}
    				//如果当前定位点的linkid等于，上建定位的linkid，且和上次的定位点的位移大于30
    				else if(GisToolSet.GetLonLatDist(m_CurCoor.x,m_CurCoor.y,m_LastCoor.x,m_LastCoor.y)>30 && m_sCurLinkID == m_sLastLinkID)
    				{
    					//用当前的linkid进行链轨.同时把相关的定位点对应的坐标保存到m_pCoor中
    					
    					m_bFirstStarted = false;
    					m_pCoor.add(new MapCoordinate(m_LastCoor.x, m_LastCoor.y));
    					m_pCoor.add(new MapCoordinate(m_CurCoor.x, m_CurCoor.y));
    					
    					linkres = m_Map.MapGetLinkData(m_sCurMapID, m_sCurLinkID);
    					
    					//剪切算法
    					int dist2src = GisToolSet.GetLonLatDist(m_LastCoor, new MapCoordinate(linkres.m_pLonLatx[0], linkres.m_pLonLaty[0]));
    					int dist2cur = GisToolSet.GetLonLatDist(m_CurCoor, new MapCoordinate(linkres.m_pLonLatx[0], linkres.m_pLonLaty[0]));
    					
						if (dist2src < dist2cur)
						{
							// 第一个点比第二个点更接近 link的起点，剪切 link 的尾巴
							linkres.cutEnd(m_CurCoor.x, m_CurCoor.y);
						}
						else
						{
							// 第一个点比第二个点更接近 link的尾点，剪切 link 的前端
							linkres.cutBegin(m_CurCoor.x, m_CurCoor.y);
						}
    				}
    			}
    		}
    	}
    	//如果保存了 linkid 且已经链轨成功
    	else
    	{
    		// Tracking phase: runs for every fix once the start phase has ended.
    		m_sCurMapID = bandObj.getMapID();
			m_sCurLinkID = (short) bandObj.getLinkID();
			
			CamPoint pPoiTemp;
			// On a link change the previous link's camera gets playStatus reset, so it can be
			// announced again if that link is entered later; linkres is refreshed only here, so
			// between changes the same link data is reused.
			if(m_sCurLinkID != m_sLastLinkID)
    		{
    			//处理上一段Link
    			pPoiTemp = m_mTrafficCam.get((int)m_sLastLinkID);
    			if (pPoiTemp != null)
    			{
    				pPoiTemp.playStatus = false;
    			}
    			
    			m_sLastLinkID = m_sCurLinkID;
    			
    			//获取下一段Link的数据
    			linkres = m_Map.MapGetLinkData(m_sCurMapID, m_sCurLinkID);
    		}
			//如果当前摄像头地图存在,获取定位点对应道路上是否有实况点
			if(m_pTrafficCamera != null)
			{
				// 查找关联的 Traffis camera, !!!再定位的过程中，每一个link只做一次查询
				pPoiTemp = GetCamPoint(linkres);
				
				if(	(m_PreCoorCamera != null) && (pPoiTemp != null) )
				{
					// A camera within 250 of the last announced one counts as already announced:
					// it is marked played and the prompt is skipped.
					if(GisToolSet.GetLonLatDist(m_PreCoorCamera.x, m_PreCoorCamera.y, pPoiTemp.x, pPoiTemp.y) < 250)
					{
						isPlayer = false;
						pPoiTemp.playStatus = true;
					}
				}
				
				//如果还没有播放过，就认为在关联的路段内，则判定距离
				if(isPlayer && (pPoiTemp != null) )
				{
						// Announces only within 300 of the snapped position and only once per
						// played flag, then stores the camera position for the 250 check above.
						if (GisToolSet.GetLonLatDist(m_CurCoor.x,m_CurCoor.y, pPoiTemp.x, pPoiTemp.y) <= 300 )
						{ 
							if (pPoiTemp.playStatus == false )
							{	
								m_PreCoorCamera.x = pPoiTemp.x;
								m_PreCoorCamera.y = pPoiTemp.y;
								
								SoundPlayerControler.getInstance().playInThread(2,"前方，注意摄像头", -1,false);
								

								pPoiTemp.playStatus  = true;
							}
						}
				   
					
				}
			
			}

    		// Only fixes within 80 of the road extend the recorded track.
    		if(bandObj.getDist() < 80)
    		{
    			MapCoordinate bandPos = new MapCoordinate();
    			bandPos.x = bandObj.getX();
    			bandPos.y = bandObj.getY();
    			m_pCoor.add(bandPos);
    		}
    		
    		m_sLastLinkID = m_sCurLinkID;
    	}
	}
	/**
     * 寻找LinkData对应的摄像头点
     * @param linkres 要查找的link数据
     * @return 找到的摄像头点，没有则返回null
     */
    public CamPoint GetCamPoint(LinkData linkres)
    {
    	// Results are cached by the link's object ID, and only links where a camera was found are
    	// stored.
    	CamPoint pPoiTemp = null;
    	
    	if (linkres == null)  return null;
    	
    	pPoiTemp = m_mTrafficCam.get((int)linkres.m_iObjID);
    	if (pPoiTemp == null)
    	{
    		MapCoordinate poi1 = new MapCoordinate();
	    	MapCoordinate poi2 = new MapCoordinate();
	    	MapCoordinate poi = new MapCoordinate();
    		
    		pPoiTemp = new CamPoint();
    		
    		ArrayList pArrayListRes = null;
    		boolean bFound = false; 
    		short poi1Z,poi2Z;
    		int  i,j;
    		
    		
    		// Walks each pair of consecutive shape points, so a link with n points gives n - 1
    		// segments.
    		for (i=0; i < linkres.m_pLonLatx.length -1; i++)
    		{
    			pArrayListRes = new ArrayList(8);
    			
    			bFound = false;
    			poi1.x = linkres.m_pLonLatx[i];
    			poi1.y = linkres.m_pLonLaty[i];
    			poi1Z = linkres.m_pLonLatz[i];
    			
    			poi2.x = linkres.m_pLonLatx[i+1];
    			poi2.y = linkres.m_pLonLaty[i+1];
    			poi2Z = linkres.m_pLonLatz[i+1];
    			
    			//获取包含于两个点的最大矩形
    			MapEnvelope pMapEnvelope = TrafficCamera.GetMapEnvelope(poi1,poi2);
    			// Fills the list with the camera points that fall inside the box spanned by the
    			// segment's two ends.
    			TrafficCamera.TrafficCameraGetPoints(m_pTrafficCamera, pMapEnvelope, pArrayListRes);
    			
    			if ( pArrayListRes.size() > 0) 
				{
					// Only the first returned camera is tested for each segment.
					TrafficCameraInfo pTrafficCameraInfo = (TrafficCameraInfo) pArrayListRes.get(0);
		
					if (null != pTrafficCameraInfo)
					{
						// poi is read after this call as the camera's projection onto the
						// segment's line.
						GisToolSet.GetPointLineDist(
								pTrafficCameraInfo.iX, 
								pTrafficCameraInfo.iY, 
								poi1.x, 
								poi1.y, 
								poi2.x,
								poi2.y, 
								poi
								);
						
						// The projection must fall inside the segment's bounding box, so a camera
						// beside the line's extension is rejected; for example, with segment x
						// from 100 to 200, a projection at 250 fails.
						if((poi.x <= Math.max(poi1.x, poi2.x) && poi.x >= Math.min(poi1.x, poi2.x))
							&&(poi.y <= Math.max(poi1.y, poi2.y) && poi.y >= Math.min(poi1.y, poi2.y))
						)
						{
							if(pPoiTemp != null)
							{
								pPoiTemp.x = poi.x;
								pPoiTemp.y = poi.y;
								pPoiTemp.prop = pTrafficCameraInfo.prop;
								pPoiTemp.type = pTrafficCameraInfo.type;
								pPoiTemp.speed = pTrafficCameraInfo.speed;
								
								bFound = true;
							}
						}
						
					}
				}
    			
    			//清除获取的所有数据
				for (j = 0; j < pArrayListRes.size(); ++j)
				{
					TrafficCameraInfo pTrafficCameraInfo = (TrafficCameraInfo) pArrayListRes.get(j);
					TrafficCamera.TrafficCameraInfoFree(pTrafficCameraInfo);
				}
				pArrayListRes.clear();
				
    			if (bFound)
    			{
    				// The first matching segment ends the search; the new point has playStatus
    				// false, so it can still be announced.
    				m_mTrafficCam.put((int)linkres.m_iObjID, pPoiTemp);
    				return pPoiTemp;
    			}
    			
    		}
    	}
    	else
        {
    		
    		return pPoiTemp;
            
    	}
    	
    	// No segment matched: null is returned and nothing is cached, so the next call searches
    	// again.
    	return null;
    }
	
	/**
	 * Only the track is cleared; link state, the start flag and the camera cache remain.
	 */
	public void clearData()
	{
		m_pCoor.clear();
	}
	
	
	
    
    /**
     * Filled by GetCamPoint with the projected position and the camera's type, speed and prop;
     * AddOneLoc toggles playStatus.
     */
    public class CamPoint
    {
    	int pos;
    	int x, y;
    	int[] SoundList;
    	int  nLength;
    	boolean playStatus;
    	
    	int type;
    	int speed; //限速
    	int prop;
    }
	
}
