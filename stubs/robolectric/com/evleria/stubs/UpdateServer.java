/*
 * Stand-in for the update server (update_server = http://127.0.0.1/update/CheckUpdate) and its download.
 * The release it offers is the folder `dir` (data/update/ of the repository unless a test points it
 * elsewhere): a file "release" in the server's own "K=V;..." form, at least VER (e.g. 2.4.0) and FILENAME
 * (a file beside it), optionally KEY, PACK, UPDATE, REASON. CheckUpdate compares VER with the VER the
 * app sends (2_3_3) and answers RES=0 with the download address and FILESIZE when the release is newer,
 * else RES=1 with a REASON. /update/download/<file> sends the file, from a "Range: bytes=N-" on with
 * 206, at a phone network's pace (so a download can be paused); the app appends its SIM fields to the
 * address ("&MEID=..."), which are cut off.
 */
package com.evleria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateServer {
	public static File dir = new File("data/update");

	static void register(HttpServer s) {
		s.createContext("/update/CheckUpdate", UpdateServer::check);
		s.createContext("/update/download/", UpdateServer::download);
	}

	static Map<String, String> release() throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		File f = new File(dir, "release");
		if (f.isFile()) {
			for (String kv : new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim().split(";")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(kv.substring(0, i).trim(), kv.substring(i + 1).trim());
				}
			}
		}
		return m;
	}

	/** a.b.c or a_b_c: positive when v1 is newer than v2 */
	static int compare(String v1, String v2) {
		String[] a = v1.split("[._]"), b = v2.split("[._]");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x - y;
			}
		}
		return 0;
	}

	private static void check(HttpExchange ex) throws IOException {
		Map<String, String> q = LocalServer.query(ex);
		Map<String, String> r = release();
		String ver = r.get("VER");
		File apk = ver == null ? null : new File(dir, r.getOrDefault("FILENAME", ""));
		if (apk == null || !apk.isFile() || compare(ver, q.getOrDefault("VER", "")) <= 0) {
			LocalServer.reply(ex, "RES=1;REASON=已是最新版本,不需要更新");
			return;
		}
		StringBuilder sb = new StringBuilder("RES=0");
		r.put("FILENAME", "http://127.0.0.1/update/download/" + apk.getName());
		r.put("FILESIZE", String.valueOf(apk.length()));
		for (Map.Entry<String, String> e : r.entrySet()) {
			sb.append(';').append(e.getKey()).append('=').append(e.getValue());
		}
		LocalServer.reply(ex, sb.toString());
	}

	private static void download(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/update/download/".length()).split("&")[0];
		File f = new File(dir, name);
		if (name.contains("/") || !f.isFile()) {
			LocalServer.reply(ex, 404, new byte[0]);
			return;
		}
		long from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
		}
		long len = f.length() - from;
		if (from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (f.length() - 1) + "/" + f.length());
		}
		ex.sendResponseHeaders(from > 0 ? 206 : 200, len);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream os = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
				os.flush();
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the app paused and closed the connection
		}
	}
}
