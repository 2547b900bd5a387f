/*
 * Supplies a location to Locationer from the access points in range, looked up in the same remote
 * JSON service as GCellLocProvider (wifi_towers instead of cell_towers). No scan results, or any
 * failure of the lookup, give null.
 */
package com.evleria.maplet.trafinfo;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WifiLocProvider implements Locationer.LocationProvider
{
	private static final String NAME = "EvleRia:Wifi";
	private WifiManager wifiManager;

	public WifiLocProvider(Context context)
	{
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public int getTime2Wait()
	{
		// Locationer sleeps this many milliseconds, 30 seconds, between lookups.
		return 30000;
	}

	@Override
	public Location getLocation()
	{
		if (wifiManager == null)
			return null;
		// Uses the results of the last scan the system made; when there are none, no request is
		// sent and null is returned.
		List<ScanResult> scans = wifiManager.getScanResults();
		if (scans == null || scans.size() == 0)
			return null;
		DefaultHttpClient client = new DefaultHttpClient();
		try
		{
			JSONObject holder = new JSONObject();
			// The request body gives the version and host fields, asks for an address, and lists
			// each access point by its BSSID and signal level.
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("request_address", true);
			JSONArray array = new JSONArray();
			for (ScanResult sr : scans)
			{
				JSONObject data = new JSONObject();
				data.put("mac_address", sr.BSSID);
				data.put("signal_strength", sr.level);
				array.put(data);
			}
			holder.put("wifi_towers", array);
			HttpPost post = new HttpPost("http://www.google.com/loc/json");
			post.setEntity(new StringEntity(holder.toString()));
			HttpResponse resp = client.execute(post);
			// Only the location object's latitude and longitude are read; a missing field or a
			// reply that is not JSON throws, is caught below, and gives null.
			JSONObject data2 = new JSONObject(EntityUtils.toString(resp.getEntity())).getJSONObject("location");
			Location newLoc = new Location(NAME);
			newLoc.setLatitude(data2.getDouble("latitude"));
			newLoc.setLongitude(data2.getDouble("longitude"));
			// The fix is stamped with the local clock at the time of reception, not with a time
			// from the service.
			newLoc.setTime(System.currentTimeMillis());
			return newLoc;
		}
		catch (Exception e)
		{
		}
		finally
		{
			// A new client is made for each call, and its connections are closed on every path,
			// whether the lookup succeeds or fails.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	public String getName()
	{
		return NAME;
	}
}
