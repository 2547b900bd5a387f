/*
 * Stand-in for the carrier's network-assisted positioning server (traffic.location.example, through
 * stubs/hosts): GET /LocationServer/le?ReqInfo=TPID:<phone number or IMSI> UID:.. UPWD:.. LTYPE:0.
 * It answers where the network last saw that phone (place), as
 * "RESID:0 TPNO:<id> Time:<date> <time> Longitude:<deg> Latitude:<deg> TimeUsed:<ms>"; a phone it has
 * not seen gives "RESID:1".
 */
package com.evleria.stubs;

import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NetPosServer {
	/** phone number or IMSI -> {longitude, latitude} in degrees */
	private static final Map<String, double[]> seen = new HashMap<String, double[]>();

	static void register(HttpServer s) {
		s.createContext("/LocationServer/le", ex -> {
			long t0 = System.currentTimeMillis();
			Map<String, String> req = new HashMap<String, String>();
			for (String kv : LocalServer.query(ex).getOrDefault("ReqInfo", "").split(" ")) {
				int i = kv.indexOf(':');
				if (i > 0) {
					req.put(kv.substring(0, i), kv.substring(i + 1));
				}
			}
			String id = req.get("TPID");
			double[] p;
			synchronized (seen) {
				p = seen.get(id);
			}
			if (p == null) {
				LocalServer.reply(ex, "RESID:1");
				return;
			}
			LocalServer.reply(ex, "RESID:0 TPNO:" + id + " Time:"
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " Longitude:" + p[0]
					+ " Latitude:" + p[1] + " TimeUsed:" + (System.currentTimeMillis() - t0));
		});
	}

	/** The network sees the phone with this number or IMSI at this place (degrees). */
	public static void place(String id, double lon, double lat) {
		synchronized (seen) {
			seen.put(id, new double[] { lon, lat });
		}
	}
}
