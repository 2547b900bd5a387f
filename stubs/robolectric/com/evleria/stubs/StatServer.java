/*
 * Stand-in for the usage-statistics server (statinfo.AppInfo posts appstat.dat to stat_server =
 * http://127.0.0.1/AppInfoStat/AppInfoStats?app=<name>). It keeps each upload's text in memory and
 * answers 200.
 */
package com.evleria.stubs;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatServer {
	public static final List<String> uploads = new CopyOnWriteArrayList<String>();

	static void register(HttpServer s) {
		s.createContext("/AppInfoStat/AppInfoStats", ex -> {
			uploads.add(LocalServer.query(ex).get("app") + "\n" + new String(LocalServer.body(ex), StandardCharsets.UTF_8));
			LocalServer.reply(ex, 200, new byte[0]);
		});
	}
}
