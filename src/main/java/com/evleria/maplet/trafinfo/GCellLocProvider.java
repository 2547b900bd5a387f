/*
 * Supplies a location to Locationer by looking up the current GSM cell in a remote JSON service.
 * getLocation reads the serving cell id and area code. queryLoc adds the country and network codes
 * from the operator string, posts them and parses the returned latitude and longitude. The
 * previous result is kept so each new fix can carry a rough speed.
 */
package com.evleria.maplet.trafinfo;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GCellLocProvider implements Locationer.LocationProvider
{

	private static final String NAME = "EvleRia:GCell";
	private Context mContext ;
	private TelephonyManager telManager;
	/**
	 * Last fix returned; used only to derive the next fix's speed.
	 */
	private Location lastLocation;
	public GCellLocProvider(Context context)
	{
		mContext = context;
		telManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public int getTime2Wait()
	{
		return 60000;
	}

	@Override
	public Location getLocation()
	{
		Location location = null;
		if (telManager != null)
		{
			int nType = telManager.getPhoneType();
			// Only GSM phones are looked up; every other phone type returns null.
			switch(nType)
			{
			case TelephonyManager.PHONE_TYPE_GSM:
				GsmCellLocation gcl = (GsmCellLocation)telManager.getCellLocation();
				if (gcl != null)
				{
					location = queryLoc(gcl.getCid(), gcl.getLac());
				}
				break;
			case TelephonyManager.PHONE_TYPE_NONE:
				break;
			case TelephonyManager.PHONE_TYPE_CDMA:
				break;
			case TelephonyManager.PHONE_TYPE_SIP:
				break;
			}

		}
		return location;
	}

	private Location queryLoc(int cid, int lac)
	{
		String netWorkOperator = telManager.getNetworkOperator();
		int mcc = 0;
		// The operator string starts with the three-digit country code followed by the network
		// code, so "31026" gives 310 and 26; shorter strings leave the codes at 0.
		if(netWorkOperator!=null && netWorkOperator.length()>=3)
		{
			mcc = Integer.valueOf(telManager.getNetworkOperator().substring(0, 3));
		}
		int mnc = 0;
		if(netWorkOperator!=null && netWorkOperator.length()>=5)
		{
			mnc = Integer.valueOf(telManager.getNetworkOperator().substring(3));
		}
		// Any failure, from the network to a missing location field or a non-Double value, lands
		// in the catch and returns null without changing lastLocation.
		DefaultHttpClient client = null;
		BufferedReader br = null;
		try
		{
			JSONObject holder = new JSONObject();
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("request_address", true);
			JSONArray array = 	new JSONArray();
			JSONObject data =  new JSONObject();
			data.put("cell_id", cid);
			data.put("location_area_code", lac);
			data.put("mobile_country_code", mcc);
			data.put("mobile_network_code", mnc);
			array.put(data);
			holder.put("cell_towers", array);
			client = new DefaultHttpClient();
			HttpPost post = new HttpPost("http://www.google.com/loc/json");
			StringEntity se = new StringEntity(holder.toString());
			post.setEntity(se);
			HttpResponse resp = client.execute(post);
			HttpEntity entity = resp.getEntity();
			br = new BufferedReader(new InputStreamReader(entity.getContent()));
			StringBuffer stb = new StringBuffer();
			String result = br.readLine();
			while( result != null)
			{
				stb.append(result);
				result = br.readLine();
			}
			br.close();
			JSONObject data1 = new JSONObject(stb.toString());
			JSONObject data2 = (JSONObject)data1.get("location");
			Location newLoc = new Location(NAME);
			newLoc.setLatitude((Double)(data2.get("latitude")));
			newLoc.setLongitude((Double)(data2.get("longitude")));
			newLoc.setTime(System.currentTimeMillis());
			if(lastLocation != null){
				double dlon = newLoc.getLongitude() - lastLocation.getLongitude();
				double dlat = newLoc.getLatitude() - lastLocation.getLatitude();
				dlon *= dlon;
				dlat *= dlat;
				// Straight-line difference in degrees, not a ground distance.
				double dist = Math.sqrt(dlon+dlat);
				
				// Elapsed time in milliseconds; because the division is done in double, a zero
				// difference yields an infinite or NaN speed rather than an exception.
				long timeDiff = newLoc.getTime() - lastLocation.getTime();
				newLoc.setSpeed((float) (dist*3600*25000/timeDiff));// 大概预测一下移动速度
			}
			lastLocation = newLoc;
			return newLoc;
		}
		catch(Exception e)
		{

		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
				}
			}
			if (client != null)
			{
				client.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	@Override
	public String getName()
	{
		return NAME;
	}
}
