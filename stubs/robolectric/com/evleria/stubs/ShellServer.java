/*
 * Stand-in for the servers of the app's own screens, under the addresses of res/values/strings.xml and
 * stubs/hosts:
 * - POI network search (search_server telecomnavi/PoiSearchSv): ID=30 keyword in a city (AC), ID=2
 *   category (CS) and ID=3 keyword around CX,CY (degrees) within RG metres, answered from the POI list
 *   of the data folder (locdata/poidata/poi.txt through MapData) as "CN=name$CX=lon$CY=lat" records
 *   joined by "|", nearest first around a point; nothing found gives an empty answer;
 * - call centre (cs_server CSmanager/getPoi?mdn=): the destination that the call-centre agent set for
 *   that number (assign), as "$CN=..$CX=..$CY=.."; none set gives an empty answer;
 * - IMSI registration (user_server usermanager/MobileRegister), a plain sign-in stand-in: 0 for a new
 *   IMSI, 1 for one it knows;
 * - crash reports (crash-report.example feedback/bugreport?type=add): keeps each posted form.
 */
package com.evleria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShellServer {
	static final String DATA = "/sdcard/navito/locdata/";
	/** mdn -> POI name that the call-centre agent chose */
	private static final Map<String, String> destinations = new HashMap<String, String>();
	private static final Set<String> imsis = new HashSet<String>();
	/** the crash reports received, as form fields */
	public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	static void register(HttpServer s) {
		s.createContext("/telecomnavi/PoiSearchSv", ShellServer::search);
		s.createContext("/CSmanager/getPoi", ex -> {
			MapData.Poi p = find(destinations.get(LocalServer.query(ex).get("mdn")));
			LocalServer.reply(ex, p == null ? "" : "$" + record(p));
		});
		s.createContext("/usermanager/MobileRegister",
				ex -> LocalServer.reply(ex, imsis.add(LocalServer.query(ex).get("imsi")) ? "0" : "1"));
		s.createContext("/feedback/bugreport", ex -> {
			reports.add(LocalServer.form(new String(LocalServer.body(ex), StandardCharsets.UTF_8)));
			LocalServer.reply(ex, "");
		});
	}

	/** The call-centre agent sets the destination of a caller: a POI of the data folder, by name. */
	public static void assign(String mdn, String poiName) {
		destinations.put(mdn, poiName);
	}

	private static MapData.Poi find(String name) {
		for (MapData.Poi p : MapData.of(DATA).pois) {
			if (p.name.equals(name)) {
				return p;
			}
		}
		return null;
	}

	private static String record(MapData.Poi p) {
		return "CN=" + p.name + "$CX=" + p.lon / 3600000.0 + "$CY=" + p.lat / 3600000.0;
	}

	private static void search(HttpExchange ex) throws IOException {
		Map<String, String> q = LocalServer.query(ex);
		String id = q.getOrDefault("ID", "");
		String key = q.getOrDefault("QS", "");
		final List<MapData.Poi> hits = new ArrayList<MapData.Poi>();
		if (id.equals("30")) {
			int ac = Integer.parseInt(q.getOrDefault("AC", "0"));
			for (MapData.Poi p : MapData.of(DATA).pois) {
				// a province or municipality code (xx0000) takes its whole area, a city code (xxxx00) its districts
				boolean inCity = ac % 10000 == 0 ? p.area / 10000 == ac / 10000 : p.area / 100 == ac / 100;
				if (inCity && !key.isEmpty() && (p.name.contains(key) || p.py.equalsIgnoreCase(key))) {
					hits.add(p);
				}
			}
		} else if (id.equals("2") || id.equals("3")) {
			final int x = (int) Math.round(Double.parseDouble(q.get("CX")) * 3600000);
			final int y = (int) Math.round(Double.parseDouble(q.get("CY")) * 3600000);
			int rg = Integer.parseInt(q.getOrDefault("RG", "0"));
			int cs = id.equals("2") ? Integer.parseInt(q.getOrDefault("CS", "0")) : -1;
			for (MapData.Poi p : MapData.of(DATA).pois) {
				// a category code ending in 00 takes the whole class
				boolean kind = cs < 0 ? p.name.contains(key) : cs % 100 == 0 ? p.kind / 100 == cs / 100 : p.kind == cs;
				if (kind && MapData.metres(x, y, p.lon, p.lat) <= rg) {
					hits.add(p);
				}
			}
			hits.sort((a, b) -> MapData.metres(x, y, a.lon, a.lat) - MapData.metres(x, y, b.lon, b.lat));
		} else {
			LocalServer.reply(ex, "error:ID");
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (MapData.Poi p : hits) {
			sb.append(sb.length() == 0 ? "" : "|").append(record(p));
		}
		LocalServer.reply(ex, sb.toString());
	}
}
