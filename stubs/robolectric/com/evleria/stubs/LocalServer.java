/*
 * Stand-in for the app's servers (search, call centre, photos, traffic, update, feedback, statistics,
 * crash reports, accounts, licence): one HTTP server on this machine's loopback, port 80, that the
 * server addresses of res/values/strings.xml and stubs/hosts point at. Each part registers its own
 * paths below; each answers from the data it is given or keeps, not canned bytes.
 */
package com.evleria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LocalServer {
	public static final int PORT = 80;
	private static HttpServer server;

	/**
	 * Starts the server once per process; later calls return at once. Test classes of another
	 * Robolectric sandbox (e.g. native graphics) load their own copy of this class: the copy that
	 * starts last takes the port over, so each test talks to the server whose state it sees.
	 */
	public static synchronized void start() throws IOException {
		Object running = System.getProperties().get(LocalServer.class.getName());
		if (server != null && running == server) {
			return;
		}
		if (running instanceof HttpServer) {
			((HttpServer) running).stop(0);
		}
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		// each part of the app adds its paths here
		ShellServer.register(s);
		TrafficServer.register(s);
		UgcServer.register(s);
		// accounts: update check and download, feedback, statistics, sign-in, licence
		UpdateServer.register(s);
		FeedbackServer.register(s);
		StatServer.register(s);
		AccountServer.register(s);
		LicenceServer.register(s);
		NetPosServer.register(s);
		CellLocServer.register(s);
		s.start();
		server = s;
		System.getProperties().put(LocalServer.class.getName(), s);
	}

	/** The query string of a request as a map of decoded values. */
	public static Map<String, String> query(HttpExchange ex) {
		return form(ex.getRequestURI().getRawQuery());
	}

	/** "k=v&k=v" (URL-encoded, as a query string or a posted form) as a map of decoded values. */
	public static Map<String, String> form(String q) {
		Map<String, String> m = new HashMap<String, String>();
		if (q == null) {
			return m;
		}
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	public static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	/** Text is sent as UTF-8 and its header says so; a type the part set itself is kept. */
	public static void reply(HttpExchange ex, String text) throws IOException {
		if (!ex.getResponseHeaders().containsKey("Content-Type")) {
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		}
		reply(ex, 200, text.getBytes(StandardCharsets.UTF_8));
	}
}
