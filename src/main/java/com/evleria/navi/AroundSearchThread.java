/*
 * Runs a nearby-place search on a worker thread against the map object's own POI data, not a
 * server, and reports the result to a Handler. The progress dialog is shown only when bUI is true.
 * Cancelling it clears isShow, as OnStop does. run() queries HelloMap.searchPOI around the current
 * position within the selected range. It enriches each hit with an address and a telephone number
 * from the map and sorts the hits by distance. It then chooses among messages 4, 2 and 450 from
 * the hit count and Constant.distance_idx.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapPoint;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.obj.AroundPoi;
import com.evleria.navi.obj.PoiBase;

import java.util.Collections;
import java.util.Comparator;

public class AroundSearchThread extends Thread {

	private ProgressDialog progressDialog = null;
	private String typeKey = null; // 地点类型—分类名称String
	private int[] typeCode = null; // 地点类型—分类编码
	private Handler handler = null; // Activity传来的handler
	public boolean isShow = true;

	private Activity act;
	private String typeName;
	private boolean m_bFinished = false;
	private boolean m_bShowed = false;
	private boolean m_bUI = true;
	private HelloMap map;

	public AroundSearchThread(Handler handler, Activity act, String typeKey, int[] typeCode,
			String typeName,boolean bUI) {
		this.handler = handler;
		this.act = act;
		this.typeKey = typeKey;
		this.typeCode = typeCode;
		this.typeName = typeName;
		m_bUI = bUI;
		// With bUI false no dialog is created, so only OnStop can suppress the messages.
		if(m_bUI)
		{
			if (progressDialog != null) 
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = new ProgressDialog(act);
			progressDialog.setTitle("请稍等");
			progressDialog.setMessage("正在搜索数据...");
			progressDialog
				.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface arg0) {
						isShow = false;
						m_bShowed = true;
					}

				});
		
			progressDialog.show();
		}
		// run() searches the map fetched here, at construction time.
		map = MainInfo.GetInstance().GetMap();
	}

	public void Stop() {
		this.OnStop();
	}

	public void OnStop() {
		isShow = false;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		act = null;
		handler = null;
	}

	public void run() {
		
		MainInfo.GetInstance().MemCheck();
		ArrayList reslist;
		//Lon/Lat based POI search
		reslist = map.searchPOI(
				MainInfo.GetInstance().getPoi().x,
				MainInfo.GetInstance().getPoi().y, 
				Constant.DISTANCEVALLIST[Constant.distance_idx],
				50, typeKey, typeCode);
		
		
		java.util.ArrayList<AroundPoi> poiList = new java.util.ArrayList<AroundPoi>();
		if(reslist!=null&&reslist.size()>0)
		{   //insert  map search result into poiList
			for(int i=0;i<reslist.size();i++)
			{
				// reslist is the maplet ArrayList, so each element is cast to MapPoint.
				MapPoint poi = (MapPoint)reslist.get(i);
				String poiName = poi.m_pName;
				if (poiName == null) {
					poiName = typeName;
				}
				// Each hit costs two more map lookups, keyed by its coordinates and m_ID, for its
				// address and telephone number.
				poiList.add(new AroundPoi(new PoiBase(poiName,
						map.MapPointGetAddress(poi.m_pLonLatx,poi.m_pLonLaty, poi.m_ID),
						map.MapPointGetTelephone(poi.m_pLonLatx,poi.m_pLonLaty, poi.m_ID),
						poi.m_pLonLatx,poi.m_pLonLaty,
						poi.m_ID),GisToolSet.GetLonLatDist(
								new MapCoordinate(poi.m_pLonLatx,poi.m_pLonLaty),
								new MapCoordinate(MainInfo.GetInstance().getPoi().x,
												  MainInfo.GetInstance().getPoi().y))));				
			}
		    // The list is sorted in ascending distance, so the nearest place comes first.
		    PointComparator comp = new PointComparator();
			Collections.sort(poiList,comp);
			
		}
		m_bFinished = true;
		m_bShowed = true;
		// The handler field is read only after the search, so an OnStop during the search leaves
		// it null and suppresses every message.
		Handler handler = this.handler;
		if (isShow && handler != null) {
			Message message;
			// At index 4 an empty result sends message 2 with 272; at any other index it sends
			// message 4.
			if (poiList == null || poiList.size() == 0) {// 返回结果为0
				if (Constant.distance_idx != 4) {
					message = handler.obtainMessage(4);
					handler.sendMessage(message);
				} else {
					message = handler.obtainMessage(2, Integer.valueOf(272));
					handler.sendMessage(message);
				}
			} else {
				// For example, at distance_idx 2 thirty hits send message 4, while sixty hits, or
				// any non-empty result at index 4, send the list as message 450.
				if (Constant.distance_idx != 4 && poiList.size() < 50) {
					message = handler.obtainMessage(4);
					handler.sendMessage(message);
				} else {
					if (poiList != null && poiList.size()!= 0) {

						message = handler.obtainMessage(450, poiList);
						handler.sendMessage(message);

					} else {
						message = handler.obtainMessage(2, Integer.valueOf(272));
						handler.sendMessage(message);
					}
			
				}
			}

		}  
	}

	/**
	 * Orders AroundPoi by getDist ascending and returns 0 for equal distances; for example, 120
	 * against 80 gives 1, so the farther place sorts after the nearer one.
	 */
	class PointComparator implements Comparator<AroundPoi>
	{
		public int compare(AroundPoi p1,AroundPoi p2)
		{
			return p1.getDist()>p2.getDist()?1:p1.getDist() == p2.getDist()?0:-1;
		}
	}
	
		
};
