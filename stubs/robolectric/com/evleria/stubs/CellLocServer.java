/*
 * Stand-in for the retired cell and Wi-Fi position web service that GCellLocProvider and
 * WifiLocProvider post to (www.google.com, through stubs/hosts): POST /loc/json with a JSON body whose
 * "cell_towers" hold {cell_id, location_area_code, mobile_country_code, mobile_network_code} and whose
 * "wifi_towers" hold {mac_address, signal_strength}. It places the phone at the mean of the cells and
 * access points that it finds in the table of the data folder (locdata/mapdata/cells.txt) and answers
 * {"location":{"latitude":..,"longitude":..}} in degrees; when it knows none of them, it answers {}.
 */
package com.evleria.stubs;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CellLocServer {
	static void register(HttpServer s) {
		s.createContext("/loc/json", ex -> {
			Map<String, int[]> known = table();
			long lon = 0, lat = 0;
			int n = 0;
			try {
				JSONObject req = new JSONObject(new String(LocalServer.body(ex), StandardCharsets.UTF_8));
				JSONArray cells = req.optJSONArray("cell_towers");
				for (int i = 0; cells != null && i < cells.length(); i++) {
					JSONObject c = cells.getJSONObject(i);
					int[] p = known.get("c " + c.optInt("mobile_country_code") + " " + c.optInt("mobile_network_code")
							+ " " + c.optInt("location_area_code") + " " + c.optInt("cell_id"));
					if (p != null) {
						lon += p[0];
						lat += p[1];
						n++;
					}
				}
				JSONArray aps = req.optJSONArray("wifi_towers");
				for (int i = 0; aps != null && i < aps.length(); i++) {
					int[] p = known.get("w " + aps.getJSONObject(i).optString("mac_address").toLowerCase(Locale.ROOT));
					if (p != null) {
						lon += p[0];
						lat += p[1];
						n++;
					}
				}
			} catch (Exception e) {
				n = 0;
			}
			LocalServer.reply(ex, n == 0 ? "{}" : String.format(Locale.ROOT,
					"{\"location\":{\"latitude\":%.6f,\"longitude\":%.6f}}", lat / 3600000.0 / n, lon / 3600000.0 / n));
		});
	}

	/** Rows "C mcc mnc lac cid lon lat" and "W mac lon lat" as "c mcc mnc lac cid" / "w mac" -> {lon, lat}. */
	private static Map<String, int[]> table() throws IOException {
		Map<String, int[]> t = new HashMap<String, int[]>();
		for (String line : Files.readAllLines(Paths.get(ShellServer.DATA, "mapdata/cells.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\t");
			if (line.startsWith("#") || f.length < 4) {
				continue;
			}
			int k = f.length - 2;
			t.put(String.join(" ", Arrays.copyOfRange(f, 0, k)).toLowerCase(Locale.ROOT),
					new int[] { Integer.parseInt(f[k]), Integer.parseInt(f[k + 1]) });
		}
		return t;
	}
}
