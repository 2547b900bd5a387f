/*
 * Looks up the phone's position from the serving GSM cell once, after a delay, on a Timer thread.
 * start schedules a single task that calls GetCurPos, which reads the cell id and area code and
 * hands them to QueryLoc; QueryLoc posts them as JSON to a remote location service and stores the
 * answer in mapCoor as integer coordinates scaled by 3.6E06. setCurPos then broadcasts a
 * "NetWorkLocation" intent with the result, and the task finally asks MainInfo to stop
 * cell-assisted positioning. stop cancels the timer and sets mStop, and either one blocks the
 * broadcast.
 */
package com.evleria.navi.maper;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 	基站辅助定位类
 * 
 */

public class CellAssistedPos {

	/**
	 * Coordinates are degrees times 3.6E06 as ints: longitude 116.5 is stored as 419,400,000.
	 */
	private MapCoordinate mapCoor;
	private Context mContext;
	private Timer timer ;
	private boolean mStop = false;
	TelephonyManager telManager;
	
	public CellAssistedPos()
	{
		MainInfo.GetInstance();
		mContext = MainInfo.m_oContext;
		mapCoor = new MapCoordinate();
	}
	
	public void start(final int delayTime)
	{
		// A new Timer on each call; the task runs once, delayTime milliseconds later.
		timer = new Timer();
		timer.schedule ( new TimerTask (){
			@Override
			public void run (){
			    boolean bSucess = GetCurPos();
				// The result is broadcast on failure too, with success set to false and no
				// location.
				setCurPos(bSucess);
				MainInfo . GetInstance().stopCellAssistedPos ();
		    }
		} , delayTime );
	}
	
	public void stop()
    {
		if ( timer != null ) {
			timer . cancel ();
			timer = null;
		}
		// mStop is never reset in this class, so a stopped instance never broadcasts again.
		mStop = true;
    }
	
	/**
     * 获取当前位置
     * @return 是否成功获取当前位置
     */
	private boolean GetCurPos(){
		boolean bSucess = false;
		mapCoor = new MapCoordinate();
		
		telManager =(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Only GSM phones get a lookup; CDMA, SIP and any other type return false.
		int nType = telManager.getPhoneType();
		switch ( nType ) {
		case TelephonyManager.PHONE_TYPE_GSM:
			 GsmCellLocation gcl  = (GsmCellLocation) telManager.getCellLocation();
			 // No cell location means no lookup and a false result.
			 if ( gcl == null ) {
			     break;
			 }
			 int cid = gcl.getCid();
			 int lac  = gcl.getLac(); 
			 bSucess  = QueryLoc(cid , lac);
			 break;
		case TelephonyManager.PHONE_TYPE_CDMA:
		case TelephonyManager.PHONE_TYPE_SIP:
			break;
		}
		return bSucess;
	}
	
	/**
	 * 根据cid和lac查询经纬度.
	 * @param cid
	 * @param lac
	 */
	private boolean QueryLoc(int cid, int lac) {
	    boolean bSuccess = false;
		String netWorkOperator = telManager.getNetworkOperator();
		// MCC is the first three characters of the operator string and MNC the rest, two or three
		// digits: "12345" gives mcc 123 and mnc 45; shorter strings leave the missing code at 0.
		int mcc = 0;
		if (netWorkOperator != null
				&& netWorkOperator.length() >= 3)
			mcc = Integer.valueOf(telManager.getNetworkOperator().substring(0, 3));
		int mnc = 0;
		if (netWorkOperator != null
				&& netWorkOperator.length() >= 5)
			mnc = Integer.valueOf(telManager.getNetworkOperator().substring(3));
		// Any failure in the request or the parsing, such as a reply without "location", lands in
		// the catch and returns false.
		DefaultHttpClient client = null;
		BufferedReader br = null;
		try {
			JSONObject holder = new JSONObject();
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("request_address", true);

			JSONArray array = new JSONArray();
			JSONObject data = new JSONObject();
			data.put("cell_id", cid);
			data.put("location_area_code", lac);
			data.put("mobile_country_code", mcc);
			data.put("mobile_network_code", mnc);
			array.put(data);
			holder.put("cell_towers", array);

			client = new DefaultHttpClient();
			HttpPost post = new HttpPost( "https://www.google.com/loc/json");
			StringEntity se = new StringEntity(holder.toString());
			post.setEntity(se);
			HttpResponse resp = client.execute(post);
			HttpEntity entity = resp.getEntity();

			// 取出返回的数据
			br = new BufferedReader(new InputStreamReader(
					entity.getContent()));
			StringBuffer stb = new StringBuffer();
			String result = br.readLine();
			while (result != null) {
				stb.append(result);
				result = br.readLine();
			}

			JSONObject data1 = new JSONObject(stb.toString());
			JSONObject data2 = (JSONObject) data1.get("location");
			Location loc = new Location(LocationManager.NETWORK_PROVIDER);
			// Values that do not come back as Double fail the cast, which the catch turns into
			// false.
			loc.setLatitude((Double) data2.get("latitude"));
			loc.setLongitude((Double) data2.get("longitude"));
			// The int cast truncates toward zero.
			int x = (int) (loc.getLongitude() * 3.6E06);
			int y = (int) (loc.getLatitude() * 3.6E06);
			mapCoor.x = x;
			mapCoor.y = y;
			bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return bSuccess;
	}
	
	/**
     * 设置当前位置,使用Broadcast实现
     * @param bSucess 位置正确性标志
     */
    public void setCurPos(boolean bSucess) {
        // timer is non-null only between start and stop, so a stopped lookup sends nothing.
        if ( timer != null ) {
            Intent intent = new Intent("NetWorkLocation");
            intent . putExtra ( "type", NaviControler.LOC_POS_BY_CELL );
            intent.putExtra("success", bSucess);
            if (bSucess) {
                Location location = new Location("");
                location.setAltitude(0);
                // Dividing by 3.6E06 restores degrees: 419,400,000 becomes 116.5.
                location.setLongitude(mapCoor.x / 3.6E06);
                location.setLatitude(mapCoor.y / 3.6E06);
                location.setTime(System.currentTimeMillis());
                intent.putExtra("loc", location);
            }
            if (!mStop) {
            	mContext.sendBroadcast(intent);
            }
        }
    }

}
