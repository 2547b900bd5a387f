/*
 * Gets a one-shot network position. After the delay, a timer task identifies the device, sends a
 * request through Tool.getInput2 and parses the reply. On success it broadcasts a NetWorkLocation
 * intent, then asks MainInfo to stop assisted positioning. The timer field doubles as a live flag:
 * stop cancels and clears it, and setCurPos broadcasts only while it is set.
 */
package com.evleria.navi.maper;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.telephony.TelephonyManager;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.Tool;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CNetAssistedPos {
	private Timer timer;
	private MapCoordinate mapCoor;
	private Context mContext;

	public CNetAssistedPos()
	{
		MainInfo.GetInstance();
		mContext = MainInfo.m_oContext;
		mapCoor = new MapCoordinate();
	}
	public void start(int delay) {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				boolean bGetPos = GetCurPos();
				setCurPos(bGetPos); // 广播网络定位结果
				MainInfo.GetInstance().stopAssistedPos();
			}
		}, delay);
	};
	public void stop(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}		
	}
	private boolean GetCurPos() 
	{
		boolean bgetpos = false;

		mapCoor = new MapCoordinate();
		StringBuffer sb = new StringBuffer();
		String TPID = getPhoneNum();
		// With no identity, no request is sent and the result is false.
		if(TPID == null)
		{
			return bgetpos;
		}
		sb.append(
				"http://traffic.location.example/LocationServer/le?ReqInfo=TPID:")
				.append(TPID)
				.append("%20UID:YOUR_UID%20UPWD:YOUR_PASSWORD%20LTYPE:0");
		String result = new Tool().getInput2(sb.toString());
		Map<String, String> map = parseResult(result);
		// An empty map from a null reply, or any RESID other than 0, leaves the result false.
		if (map.get("RESID") != null) {
			if (map.get("RESID").equals("0")) {
				// Degrees are scaled by 3600000 and truncated to int; for example, 116.5 becomes
				// 419400000.
				int x = (int) (Float.parseFloat(map.get("Longitude")) * 3600000);
				int y = (int) (Float.parseFloat(map.get("Latitude")) * 3600000);
				mapCoor.x = x;
				mapCoor.y = y;
				bgetpos = true;
			} else {
				bgetpos = false;
			}

		}
		return bgetpos;
	}
	private String getPhoneNum() {
		String strID = null;
		TelephonyManager telMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// ---get the SIM Card Number--
		strID = telMgr.getLine1Number();
		// Falls back to the subscriber ID when no line number is available; the result can still
		// be null.
		if (strID == null || strID.length() <= 0) {
			// ---get the subscriber ID--
			strID = telMgr.getSubscriberId();
			strID = telMgr.getSubscriberId();
		}
		return strID;
	}

	// 获取位置数据后解析
	private Map<String, String> parseResult(String result) {
		Map<String, String> map = new HashMap<String, String>();
		if (result != null) {
			// A success reply is expected as at least seven space-separated KEY:VALUE tokens.
			// split(":")[1] keeps the text between the first and second colon.
			if (result.contains("RESID:0")) {
				String[] value = result.split(" ");
				// RESID总返回结果
				map.put("RESID", value[0].split(":")[1]);
				map.put("TPNO", value[1].split(":")[1]);
				// 日期与时间以空格分开
				map.put("Time", value[2].split(":")[1] + " " + value[3]);
				map.put("Longitude", value[4].split(":")[1]);
				map.put("Latitude", value[5].split(":")[1]);
				map.put("TimeUsed", value[6].split(":")[1]);
			} else if (result.contains("RESID")) {
				String[] value = result.split(" ");
				map.put("RESID", value[0].split(":")[1]);
			}
		}
		return map;
	}

	public void setCurPos(boolean bGetPos){
		if( timer != null && bGetPos )// 定时器结束时就不再发广播了
		{
			Intent intent = new Intent("NetWorkLocation");
			Location location = new Location("");
			location.setAltitude((double) 0);
			// Dividing by 3600000.0 reverses GetCurPos's scaling, for example 419400000 back to
			// 116.5.
			location.setLongitude(mapCoor.x / 3600000.0);
			location.setLatitude(mapCoor.y / 3600000.0);
			location.setTime(System.currentTimeMillis());
			intent.putExtra("loc", location);
	    	MainInfo.GetInstance();
			MainInfo.m_oContext.sendBroadcast(intent);
		}
	}
}
