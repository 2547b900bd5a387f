/*
 * Stand-in for the traffic servers (R.string.traffic_server for the map colouring, traffic-info.example
 * for the widget service, tmc.traffic.example for its binder clients). It answers from the traffic it is
 * given: stubs/traffic.txt at start, or what a test sets with setData (format in that file). Paths:
 *   /EvleRiaTIS/EvleRiaTIS  red and yellow links grouped by map mesh (gzip when comp=0)
 *   /traffic/Widget          type=cl: position report; type=weather: wkind=1 text, wkind=2 XML;
 *                            else the message list (near the way to dx,dy for a user channel), which
 *                            also keeps the channel database a client posts with fab=1.
 */
package com.evleria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class TrafficServer {
	/** 0.01 degree: how far a message may lie from a reported position or a channel's way. */
	private static final int NEAR = 36000;

	private static List<String[]> data = new ArrayList<String[]>();
	private static int batch = 0;
	/** Per imsi: the posted channel database, the batch last listed, the messages already reported. */
	public static final Map<String, byte[]> fab = new HashMap<String, byte[]>();
	private static final Map<String, Integer> listed = new HashMap<String, Integer>();
	private static final Map<String, List<String>> told = new HashMap<String, List<String>>();
	/** Per imsi: the last reported position {x, y, speed, direction}. */
	public static final Map<String, int[]> positions = new HashMap<String, int[]>();

	static void register(HttpServer s) throws IOException {
		load();
		s.createContext("/EvleRiaTIS/EvleRiaTIS", TrafficServer::links);
		s.createContext("/traffic/Widget", TrafficServer::widget);
	}

	/** Back to the traffic of stubs/traffic.txt. */
	public static void load() throws IOException {
		setData(new String(Files.readAllBytes(Paths.get("stubs/traffic.txt")), StandardCharsets.UTF_8));
	}

	public static synchronized void setData(String text) {
		data = new ArrayList<String[]>();
		for (String line : text.split("\n")) {
			if (!line.startsWith("#") && line.trim().length() > 0) {
				data.add(line.trim().split("\t"));
			}
		}
		batch++;
	}

	private static synchronized List<String[]> rows(String kind) {
		List<String[]> l = new ArrayList<String[]>();
		for (String[] r : data) {
			if (r[0].equals(kind)) {
				l.add(r);
			}
		}
		return l;
	}

	/** No congested links: an empty answer ("no traffic information"). */
	private static void links(HttpExchange ex) throws IOException {
		if (rows("R").isEmpty() && rows("Y").isEmpty()) {
			LocalServer.reply(ex, 200, new byte[0]);
			return;
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		out.writeInt(batch);
		for (String kind : new String[] { "R", "Y" }) {
			Map<Integer, List<Integer>> meshes = new LinkedHashMap<Integer, List<Integer>>();
			for (String[] r : rows(kind)) {
				meshes.computeIfAbsent(Integer.valueOf(r[1]), k -> new ArrayList<Integer>()).add(Integer.valueOf(r[2]));
			}
			out.writeInt(meshes.size());
			for (Map.Entry<Integer, List<Integer>> m : meshes.entrySet()) {
				out.writeInt(m.getKey());
				out.writeInt(m.getValue().size());
				for (int link : m.getValue()) {
					out.writeShort(link);
				}
			}
		}
		byte[] body = bo.toByteArray();
		if ("0".equals(LocalServer.query(ex).get("comp"))) {
			bo = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bo)) {
				gz.write(body);
			}
			body = bo.toByteArray();
		}
		LocalServer.reply(ex, 200, body);
	}

	private static void widget(HttpExchange ex) throws IOException {
		Map<String, String> q = LocalServer.query(ex);
		String imsi = String.valueOf(q.get("imsi"));
		if ("cl".equals(q.get("type"))) {
			report(ex, imsi, num(q, "x"), num(q, "y"), num(q, "s"), num(q, "d"));
		} else if ("weather".equals(q.get("type"))) {
			weather(ex, "2".equals(q.get("wkind")));
		} else {
			if ("1".equals(q.get("fab"))) {
				fab.put(imsi, LocalServer.body(ex));
			}
			list(ex, imsi, num(q, "x"), num(q, "y"), Long.parseLong(q.getOrDefault("cid", "0")), num(q, "dx"), num(q, "dy"));
		}
	}

	private static int num(Map<String, String> q, String k) {
		String v = q.get(k);
		return v == null || v.length() == 0 ? 0 : Integer.parseInt(v);
	}

	/** The message list; a user channel (cid above 2 with a destination) gets those near its way. */
	private static void list(HttpExchange ex, String imsi, int x, int y, long cid, int dx, int dy) throws IOException {
		List<String[]> msgs = new ArrayList<String[]>();
		for (String[] m : rows("M")) {
			int lon = Integer.parseInt(m[1]);
			int lat = Integer.parseInt(m[2]);
			if (cid <= 2 || (dx == 0 && dy == 0) || (lon >= Math.min(x, dx) - NEAR && lon <= Math.max(x, dx) + NEAR
					&& lat >= Math.min(y, dy) - NEAR && lat <= Math.max(y, dy) + NEAR)) {
				msgs.add(m);
			}
		}
		synchronized (TrafficServer.class) {
			listed.put(imsi, batch);
		}
		if (msgs.isEmpty()) {
			LocalServer.reply(ex, 200, new byte[0]);
			return;
		}
		List<String[]> index = rows("I");
		byte[] db = fab.get(imsi);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		// the version of a posted channel database is its SQLite header's user_version
		out.writeInt(db == null || db.length < 64 ? 0 : java.nio.ByteBuffer.wrap(db, 60, 4).getInt());
		out.writeInt(1000);
		out.writeInt(5000);
		out.writeInt(batch);
		out.writeInt(300000);
		out.writeInt(index.isEmpty() ? 0 : Integer.parseInt(index.get(0)[1]));
		out.writeInt(msgs.size());
		for (String[] m : msgs) {
			out.writeShort(m[8].length());
			out.writeChars(m[8]);
			for (int i = 1; i <= 7; i++) {
				out.writeInt(Integer.parseInt(m[i]));
			}
		}
		LocalServer.reply(ex, 200, bo.toByteArray());
	}

	/** Keeps the position; answers 1 when the traffic changed since the last list, and the nearest message not yet told. */
	private static void report(HttpExchange ex, String imsi, int x, int y, int s, int d) throws IOException {
		String text = "";
		int flag;
		synchronized (TrafficServer.class) {
			positions.put(imsi, new int[] { x, y, s, d });
			flag = listed.containsKey(imsi) && listed.get(imsi) != batch ? 1 : 0;
			List<String> done = told.computeIfAbsent(imsi, k -> new ArrayList<String>());
			long best = (long) NEAR * NEAR;
			for (String[] m : rows("M")) {
				long ddx = Integer.parseInt(m[1]) - x;
				long ddy = Integer.parseInt(m[2]) - y;
				if (ddx * ddx + ddy * ddy <= best && !done.contains(m[8])) {
					best = ddx * ddx + ddy * ddy;
					text = m[8];
				}
			}
			if (text.length() > 0) {
				done.add(text);
			}
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		out.writeInt(flag);
		out.writeInt(text.length());
		out.writeChars(text);
		LocalServer.reply(ex, 200, bo.toByteArray());
	}

	private static void weather(HttpExchange ex, boolean channel) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (!channel) {
			for (String[] w : rows("W")) {
				sb.append(w[1]);
			}
		} else if (!rows("F").isEmpty()) {
			sb.append("<weather><time2wait>600000</time2wait><pause>1000</pause><loopPause>5000</loopPause><index>");
			for (String[] f : rows("F")) {
				sb.append("<item>").append(f[1].replace("&", "&amp;").replace("<", "&lt;")).append("</item>");
			}
			sb.append("</index></weather>");
		}
		ex.getResponseHeaders().set("Content-Type", (channel ? "text/xml" : "text/plain") + "; charset=UTF-8");
		LocalServer.reply(ex, 200, sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
