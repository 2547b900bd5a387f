/*
 * Network POI search run on its own thread while a cancellable progress dialog is shown. run()
 * fetches a reply from the search server for the key and city code, then show() parses the reply
 * into "name^^x^^y" strings. Non-empty results go to the calling screen through a 440 message or
 * by starting result; an empty reply makes show() report through the handler and start a search
 * through MainInfo.StartPOISearch instead. OnStop or cancelling the dialog clears isShow, and once
 * it is cleared show() delivers nothing.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class POINetSearchThread extends Thread {
	private ProgressDialog progressDialog = null;
	/**
	 * Filled only by show(); sent as the message object or put into the result extras.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	public boolean isOver = false;
	private String str = null;
	
	public boolean isShow = true;
	private Handler handler = null;
	private int m_oldOri = -1;
	
	private boolean m_bFinished = false;
	private boolean m_bShowed = false;
	
	private Activity act;
	
	private String strKey;
	private int citycode;
	
	/**
	 * Must be called on a thread that can show dialogs, because the progress dialog is created and
	 * shown here, before start().
	 */
	public POINetSearchThread(Handler handler, Activity act, String strKey, int citycode){
		this.handler = handler;
		this.act = act;
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(act);
		progressDialog.setTitle("请稍等");
		progressDialog.setMessage("正在搜索数据...");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				 // Cancelling the dialog stops delivery of results and tells the handler with
				 // message 4097.
				 isShow = false;
				 m_bShowed = true;
				 Message message = POINetSearchThread.this.handler.obtainMessage(4097);
				 POINetSearchThread.this.handler.sendMessage(message);
			 }
		});
		progressDialog.show();
		
		this.strKey = strKey;
		this.citycode = citycode;
	}
	
	public void Stop(){
		OnStop();
	}
	
	/**
	 * Clears act and handler; show() works on its own copies, taken before its last isShow check,
	 * and skips the results once they are gone.
	 */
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
		Tool t = new Tool();
		try {
			// Net Search
			String urlStr = act.getString(R.string.search_server) + "telecomnavi/PoiSearchSv?ID=30&AC=" + citycode + "&QS=" + URLEncoder.encode(strKey, "UTF-8") 
			+ "&DV=1002";
			// Any exception is only printed and leaves str null, which show() then treats as an
			// empty result.
			str = t.getInput2(urlStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		m_bFinished = true;
		this.show();
	}
	
	/**
	 * Records are split on "|" and fields on "$"; a missing field leaves its default of "" or 0.
	 * For example "CN=A$CX=116.5$CY=40|CN=B" gives "A^^419400000^^144000000" and "B^^0^^0".
	 */
	public void show(){
		m_bShowed = true;
		if(isShow)
		{
			if(str != null && !str.trim().equals("") && !str.startsWith("error"))
			{
				StringTokenizer stk = new StringTokenizer(str, "|");
				
				while(stk.hasMoreTokens()){
					String ele = stk.nextToken();
					StringTokenizer stk_child = new StringTokenizer(ele, "$");
					String name = "";
					int x = 0, y = 0;
					while(stk_child.hasMoreTokens()){
						String tmp = stk_child.nextToken();
						if(tmp.startsWith("CN=")){
							name = tmp.substring("CN=".length());
						}else if(tmp.startsWith("CX=")){
							String s = tmp.substring("CX=".length());
							// Scales the coordinate: 116.5 × 3600000 = 419400000, truncated to
							// int.
							x = (int)(Double.parseDouble(s) * 3600000);
						}else if(tmp.startsWith("CY=")){
							String s = tmp.substring("CY=".length());
							y = (int)(Double.parseDouble(s) * 3600000);
						}
					}
					
					list.add(name + "^^" + x + "^^" + y);
				}
			}
			
			// Local copies are kept because OnStop may null the fields from another thread while
			// this method runs.
			Activity act = this.act;
			Handler handler = this.handler;
			if(isShow && act != null && handler != null)
			{
				if(str != null && list != null && list.size() != 0)
				{
					// These two screens take the list directly through message 440; every other
					// screen is sent to result.
					if(act.getClass().toString().contains("NaviControler")
							||act.getClass().getName().endsWith("EditPosition")){
						Message message = handler.obtainMessage(440, list);
						handler.sendMessage(message);
					}else{
						Intent intent = new Intent();
						intent.setClass(act.getApplicationContext(), result.class);
						Bundle bundle = new Bundle();
						// When result itself called the search, the original entry screen stored
						// in its extras is passed on, so the chain keeps pointing at the first
						// caller.
						if(act.getClass().getName().endsWith("result"))
						{
							bundle.putString("enterAct", act.getIntent().getExtras().getString("enterAct"));
							bundle.putBoolean("notFromResult", false);
						}else {
							bundle.putString("enterAct", act.getClass().getName());
						}
						bundle.putStringArrayList("pois", list);
						intent.putExtras(bundle);
						act.startActivityForResult(intent, 3);
						
						Message message = handler.obtainMessage(3, Integer.valueOf(Constant.MSG_POI_END));
						handler.sendMessage(message);
					}
				}else {
					// An empty or failed network search falls back to StartPOISearch with the same
					// key and city code, after telling the handler.
					Message message = handler.obtainMessage(3, Integer.valueOf(Constant.MSG_POI_LOC));
					handler.sendMessage(message);
					MainInfo.GetInstance().StartPOISearch(handler, act, strKey, citycode, false);
				}
			}
		}
	}
}
