/*
 * POI search over the map object held by MainInfo, run on its own thread. If bUI is set, a
 * cancellable progress dialog is shown during the search. run() turns each hit into a
 * "^^"-separated string with name, coordinates, address, phone and id, then show() sends the list
 * to the calling screen. That happens through a handler message or by starting result, depending
 * on the screen's class name. OnStop or cancelling the dialog clears isShow and the references,
 * after which show() delivers nothing.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapPoint;

import java.util.ArrayList;

// 搜索的线程
public class POISearchThread extends Thread {
	private ProgressDialog progressDialog = null;
	private ArrayList<String> list = new ArrayList<String>();
	public boolean isOver = false;
	/**
	 * Raw search hits; null or empty means show() sends a "no result" message instead of the list.
	 */
	private com.evleria.maplet.tools.ArrayList reslist = null;
	
	public boolean isShow = true;
	private int m_oldOri = -1;
	
	private boolean m_bFinished = false;
	private boolean m_bShowed = false;
	
	private Handler handler;
	private Activity act;
	
	private String strKey;
	private int citycode;
	
	private HelloMap map;
	
	/**
	 * When false no dialog is created, so progressDialog stays null and OnStop has nothing to
	 * dismiss.
	 */
	private boolean m_bUI = true;
	
	public POISearchThread(Handler handler, Activity act, String strKey, int citycode, boolean bUI){
		this.handler = handler;
		this.act = act;
		this.strKey = strKey;
		this.citycode = citycode;
		m_bUI = bUI;
		
		if(m_bUI)
		{
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = new ProgressDialog(act);
			progressDialog.setTitle("请稍等");
			progressDialog.setMessage("正在搜索数据...");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					 // Cancelling stops delivery of results and posts message 4097 to the handler.
					 isShow = false;
					 m_bShowed = true;
					 Message message = POISearchThread.this.handler.obtainMessage(4097);
					 POISearchThread.this.handler.sendMessage(message);
				 }
			});
			progressDialog.show();
		}
		
		map = MainInfo.GetInstance().GetMap();
	}
	
	public void Stop(){
		OnStop();
	}
	
	public void OnStop(){
		isShow = false;
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		act = null;
		handler = null;
	}
	
	public void run(){
		// The map is taken in the constructor, so it is the MainInfo map from the moment the
		// thread was created.
		reslist = map.searchPOI(strKey, citycode, 50, null);
		if(reslist != null){
			int reslistSize = reslist.size();
			for(int i = 0; i < reslistSize; i++){
				MapPoint poi = (MapPoint) reslist.get(i);
				StringBuffer sbf = new StringBuffer();
				// The literal labels "address" and "tel" stay even when a lookup returns null. For
				// example name A, x 10, y 20, no address, tel 123 and id 7 give
				// "A^^10^^20^^address^^tel123^^7".
				sbf.append(poi.m_pName).append("^^")
				   .append(poi.m_pLonLatx).append("^^")
				   .append(poi.m_pLonLaty).append("^^")
				   .append("address");
				String address = MainInfo.GetInstance().GetMap()
										.MapPointGetAddress(poi.m_pLonLatx, poi.m_pLonLaty, poi.m_ID);
				if(address != null){
					sbf.append(address);
				}
				sbf.append("^^").append("tel");
				String tel = MainInfo.GetInstance().GetMap()
						.MapPointGetTelephone(poi.m_pLonLatx, poi.m_pLonLaty, poi.m_ID);
				if(tel != null){
					sbf.append(tel);
				}
				sbf.append("^^").append(poi.m_ID);
				list.add(sbf.toString());
			}
		}
		
		m_bFinished = true;
		this.show();
	}
	
	public void show(){
		m_bShowed = true;
		// Copied once so that OnStop nulling the fields on another thread cannot change them
		// between the check and their use.
		Activity act = this.act;
		Handler handler = this.handler;
		if(isShow && act != null && handler != null)
		{
			// The map screen gets message 2 with 264 when nothing is found; other screens get
			// message 2 with 6.
			if(act.getClass().toString().contains("NaviControler"))
			{
				if(reslist == null || reslist.size() == 0)
				{
					Message message = handler.obtainMessage(2, Integer.valueOf(264));
					handler.sendMessage(message);
				}else {
					Message message = handler.obtainMessage(440, list);
					handler.sendMessage(message);
				}
			}else {
				if(reslist == null || reslist.size() == 0)
				{
					Message message = handler.obtainMessage(2, Integer.valueOf(6));
					handler.sendMessage(message);
				}else {
					// endsWith matches any class name ending in "Main" or "NewMyPhoto". Such
					// screens receive the list directly, and the early return skips Clear().
					if(act.getClass().getName().endsWith("NewMyPhoto") 
							|| act.getClass().getName().endsWith("Main"))
					{
						Message message = handler.obtainMessage(440, list);
						handler.sendMessage(message);
						return;
					}
					
					Intent intent = new Intent();
					intent.setClass(act.getApplicationContext(), result.class);
					Bundle bundle = new Bundle();
					// A search started from result forwards the entry screen recorded in result's
					// own extras rather than result itself.
					if(act.getClass().getName().endsWith("result"))
					{
						bundle.putString("enterAct", act.getIntent().getExtras().getString("enterAct"));
					}else {
						bundle.putString("enterAct", act.getClass().getName());
					}
					// Unlike the network search, the key and city code are passed on to result
					// with the list.
					bundle.putString("strKey", strKey);
					bundle.putInt("citycode", citycode);
					bundle.putStringArrayList("pois", list);
					intent.putExtras(bundle);
					act.startActivityForResult(intent, 3);
					
					Message message = handler.obtainMessage(3, Integer.valueOf(Constant.MSG_POI_END));
					handler.sendMessage(message);
				}
				Clear();
			}
		}
	}
	
	private void Clear(){
		
	}
}
