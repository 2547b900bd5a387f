/*
 * Stand-in for the photo-sharing (UGC) server and the two small services beside it: photos that
 * are uploaded are kept (with their pictures) and answered from, in the "|" / "$" record text
 * that the app parses: latest, hot (most viewed) and own lists with paging, thumbnails and
 * scaled pictures, comments and their replies, rename / delete / move, a POI's photos, comments,
 * comment count and favourites. The phone-number registration (usermanager/IsRegister,
 * UserRegister, UGC/UserServlet) is a plain sign-in stand-in that accepts and remembers numbers;
 * UserRegister with version=2 (the photo centre's automatic account) answers NICK=..|IMSI=... and
 * makes that user, without password and bound to the SIM, in AccountServer's store of users.
 * PoiExtraServer (search_server) answers a POI's address and phone from the POI list of the data
 * folder (locdata/poidata/poi.txt through MapData), in DataOutputStream.writeUTF framing.
 */
package com.evleria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class UgcServer {
	static class Photo {
		int pid;
		String mdn = "", imsi = "", subject = "", nick = "", desc = "", date = "";
		int x, y, views;
		String localid = "", mapid = "";
		byte[] image;
		final List<Comment> comments = new ArrayList<Comment>();
	}

	static class Comment {
		int cid, pid;
		String nick = "", content = "", date = "";
		final List<String[]> reviews = new ArrayList<String[]>();
	}

	/** 100 x 100, the size of the thumbnails the app makes itself */
	static final int THUMB = 100;
	static final Map<Integer, Photo> photos = new LinkedHashMap<Integer, Photo>();
	static final Map<Integer, Comment> comments = new HashMap<Integer, Comment>();
	/** "localid/mapid" -> {id, nickname, content, date, grade} */
	static final Map<String, List<String[]>> poiComments = new HashMap<String, List<String[]>>();
	/** registered phone numbers -> nickname */
	static final Map<String, String> users = new LinkedHashMap<String, String>();
	static int nextId = 1;

	static void register(HttpServer s) {
		handle(s, "/UGC/UpLoadPictureSV", UgcServer::upload);
		handle(s, "/UGC/ShowLastUploadSV", ex -> list(ex, "last"));
		handle(s, "/UGC/ShowHotPicSV", ex -> list(ex, "hot"));
		handle(s, "/UGC/ShowMyPhotoServlet", ex -> list(ex, "mine"));
		handle(s, "/UGC/ShowPoiPictureServlet", ex -> list(ex, "poi"));
		handle(s, "/UGC/PictureShowSV", UgcServer::picture);
		handle(s, "/UGC/PictureOperatedSV", UgcServer::operate);
		handle(s, "/UGC/ShowCommentServlet", UgcServer::comment);
		handle(s, "/UGC/PoiCommentServlet", UgcServer::poiComment);
		handle(s, "/UGC/UserServlet", ex -> {
			Map<String, String> q = LocalServer.query(ex);
			users.put(q.getOrDefault("mdn", ""), q.getOrDefault("nick", ""));
			return "0";
		});
		handle(s, "/usermanager/IsRegister", ex -> "" + users.containsKey(LocalServer.query(ex).get("mdn")));
		handle(s, "/usermanager/UserRegister", ex -> {
			Map<String, String> q = LocalServer.query(ex);
			if (q.containsKey("version")) {
				// the photo centre's automatic account for this phone (ToolRegister)
				String imsi = q.getOrDefault("imsi", "");
				String nick = q.getOrDefault("nick", "");
				nick = nick.equals("") || nick.equals("null") ? "途友" + imsi : nick;
				AccountServer.users.putIfAbsent(nick, new String[] { "", imsi });
				return "NICK=" + nick + "|IMSI=" + imsi;
			}
			return users.put(q.getOrDefault("mdn", ""), q.getOrDefault("nick", "")) == null ? "0" : "1";
		});
		s.createContext("/PoiExtraServer/PoiExtraServer", ex -> {
			Map<String, String> q = LocalServer.query(ex);
			String info = "NONE,,NONE";
			for (MapData.Poi p : MapData.of(ShellServer.DATA).pois) {
				if (("" + p.id).equals(q.get("localId")) && ("" + p.lon).equals(q.get("lon"))
						&& ("" + p.lat).equals(q.get("lat"))) {
					info = none(p.addr) + ",," + none(p.tel);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new DataOutputStream(out).writeUTF(info);
			LocalServer.reply(ex, 200, out.toByteArray());
		});
	}

	static String none(String v) {
		return v == null || v.equals("") ? "NONE" : v;
	}

	interface Answer {
		Object answer(HttpExchange ex) throws IOException;
	}

	/** A text answer, or the bytes of a picture. */
	static void handle(HttpServer s, String path, Answer a) {
		HttpHandler h = ex -> {
			Object r;
			synchronized (UgcServer.class) {
				r = a.answer(ex);
			}
			if (r instanceof byte[]) {
				LocalServer.reply(ex, 200, (byte[]) r);
			} else {
				LocalServer.reply(ex, r.toString());
			}
		};
		s.createContext(path, h);
	}

	static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
	}

	/** Record values must not hold the record and field separators. */
	static String clean(String v) {
		return v == null ? "" : v.replace('|', ' ').replace('$', ' ').replace('\r', ' ').replace('\n', ' ');
	}

	static String record(Photo p) {
		return "P$ID=" + p.pid + "$Subject=" + clean(p.subject) + "$NICKNAME=" + clean(p.nick) + "$Desription="
				+ clean(p.desc) + "$CX=" + p.x + "$CY=" + p.y + "$Date=" + p.date + "$CommentCount="
				+ p.comments.size() + "$userid=" + userid(p.mdn) + "$phone=" + clean(p.mdn);
	}

	static int userid(String mdn) {
		int i = new ArrayList<String>(users.keySet()).indexOf(mdn);
		return i + 1;
	}

	static String join(List<Photo> l) {
		StringBuilder b = new StringBuilder();
		for (Photo p : l) {
			b.append(b.length() == 0 ? "" : "|").append(record(p));
		}
		return b.toString();
	}

	static List<Photo> mine(String mdn, String imsi) {
		List<Photo> l = new ArrayList<Photo>();
		for (Photo p : photos.values()) {
			if (!mdn.equals("") ? mdn.equals(p.mdn) : !imsi.equals("") && imsi.equals(p.imsi)) {
				l.add(0, p);
			}
		}
		return l;
	}

	/** The photo lists: newest first, hot by views; page/limit cut a page, "max" past the end. */
	static Object list(HttpExchange ex, String kind) {
		Map<String, String> q = LocalServer.query(ex);
		List<Photo> l = new ArrayList<Photo>();
		if (kind.equals("mine")) {
			l = mine(q.getOrDefault("mdn", ""), q.getOrDefault("imsi", ""));
		} else {
			for (Photo p : photos.values()) {
				if (!kind.equals("poi") || p.localid.equals(q.get("localid")) && p.mapid.equals(q.get("mapid"))) {
					l.add(0, p);
				}
			}
			if (kind.equals("hot")) {
				l.sort((a, b) -> b.views - a.views);
			}
		}
		if (q.containsKey("page")) {
			int page = Integer.parseInt(q.get("page"));
			int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
			if (page > 0 && page * limit >= l.size()) {
				return "max";
			}
			l = l.subList(Math.min(page * limit, l.size()), Math.min(page * limit + limit, l.size()));
		}
		return l.isEmpty() ? "error=3" : join(l);
	}

	/** Picture bytes: type 0 the thumbnail, otherwise the picture fitted into w x h when given. */
	static Object picture(HttpExchange ex) throws IOException {
		Map<String, String> q = LocalServer.query(ex);
		Photo p = photos.get(Integer.valueOf(q.getOrDefault("pid", "0")));
		if (p == null || p.image == null) {
			return "error=2";
		}
		if ("0".equals(q.get("type"))) {
			return scale(p.image, THUMB, THUMB, false);
		}
		p.views++;
		if (q.containsKey("w") && q.containsKey("h")) {
			return scale(p.image, Integer.parseInt(q.get("w")), Integer.parseInt(q.get("h")), true);
		}
		return p.image;
	}

	static byte[] scale(byte[] image, int w, int h, boolean keepRatio) throws IOException {
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
		if (src == null) {
			return image;
		}
		if (keepRatio) {
			double f = Math.min(1.0, Math.min((double) w / src.getWidth(), (double) h / src.getHeight()));
			w = Math.max(1, (int) (src.getWidth() * f));
			h = Math.max(1, (int) (src.getHeight() * f));
		}
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		dst.getGraphics().drawImage(src.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(dst, "jpg", out);
		return out.toByteArray();
	}

	/** ID=01 rename, 02 delete (answering the owner's photos left), 03 move. */
	static Object operate(HttpExchange ex) {
		Map<String, String> q = LocalServer.query(ex);
		String id = q.getOrDefault("ID", "");
		Photo p = photos.get(Integer.valueOf(q.getOrDefault("pid", "0")));
		String mdn = q.getOrDefault("mdn", "");
		if (p == null || !p.mdn.equals(mdn)) {
			return "error=" + id;
		}
		if (id.equals("01")) {
			p.subject = q.getOrDefault("subject", "");
		} else if (id.equals("02")) {
			photos.remove(p.pid);
			for (Comment c : p.comments) {
				comments.remove(c.cid);
			}
		} else if (id.equals("03")) {
			p.x = Integer.parseInt(q.get("x"));
			p.y = Integer.parseInt(q.get("y"));
			return "0";
		} else {
			return "error=" + id;
		}
		List<Photo> l = mine(mdn, "");
		return l.isEmpty() ? "0:" : "0|" + join(l);
	}

	/** The multipart upload: the fields and "file1"; answers the new picture id. */
	static Object upload(HttpExchange ex) throws IOException {
		Map<String, String> q = LocalServer.query(ex);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		byte[] body = LocalServer.body(ex);
		Map<String, String> f = new HashMap<String, String>();
		byte[] file = null;
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int at = text.indexOf(boundary);
		while (at >= 0) {
			int head = at + boundary.length();
			int next = text.indexOf("\r\n" + boundary, head);
			int data = text.indexOf("\r\n\r\n", head);
			if (next < 0 || data < 0 || data > next) {
				break;
			}
			String headers = text.substring(head, data);
			int n = headers.indexOf("name=\"");
			String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
			byte[] value = java.util.Arrays.copyOfRange(body, data + 4, next);
			if (headers.contains("filename=")) {
				file = value;
			} else {
				f.put(name, new String(value, StandardCharsets.UTF_8));
			}
			at = next + 2;
		}
		if (file == null || file.length == 0) {
			return "error=1";
		}
		Photo p = new Photo();
		p.pid = nextId++;
		p.mdn = f.getOrDefault("mdn", q.getOrDefault("mdn", ""));
		p.imsi = f.getOrDefault("imsi", q.getOrDefault("imsi", ""));
		p.subject = f.getOrDefault("subject", "");
		p.desc = f.getOrDefault("description", "");
		p.nick = f.getOrDefault("nickName", "");
		p.date = now();
		p.x = Integer.parseInt(f.getOrDefault("longitude", "0"));
		p.y = Integer.parseInt(f.getOrDefault("latitude", "0"));
		p.localid = f.getOrDefault("localid", q.getOrDefault("localid", ""));
		p.mapid = f.getOrDefault("mapid", q.getOrDefault("mapid", ""));
		p.image = file;
		photos.put(p.pid, p);
		return "" + p.pid;
	}

	/**
	 * A posted form; the first version sends its text unencoded, except its comments and replies,
	 * the second (version=2) encoded.
	 */
	static Map<String, String> form(HttpExchange ex) throws IOException {
		String body = new String(LocalServer.body(ex), StandardCharsets.UTF_8);
		String path = ex.getRequestURI().getPath();
		boolean encoded = ("&" + body + "&").contains("&version=2&") || path.contains("Poi") || path.contains("ShowCommentServlet");
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				String v = kv.substring(i + 1);
				m.put(kv.substring(0, i), encoded ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
			}
		}
		return m;
	}

	/** A photo's comments (GET pid), a comment's replies (GET cid, flag=GET_REVIEW), posting either. */
	static Object comment(HttpExchange ex) throws IOException {
		Map<String, String> q = LocalServer.query(ex);
		if (ex.getRequestMethod().equals("POST")) {
			Map<String, String> f = form(ex);
			if ("SAVE_REVIEW".equals(f.get("flag"))) {
				Comment c = comments.get(Integer.valueOf(f.getOrDefault("cid", "0")));
				if (c == null || f.getOrDefault("review", "").trim().equals("")) {
					return "error=2";
				}
				c.reviews.add(0, new String[] { "" + nextId, f.getOrDefault("nickname", ""), f.get("review"), now() });
				return "review=" + nextId++;
			}
			Photo p = photos.get(Integer.valueOf(f.getOrDefault("pid", "0")));
			if (p == null || f.getOrDefault("comment", "").trim().equals("")) {
				return "error=2";
			}
			Comment c = new Comment();
			c.cid = nextId++;
			c.pid = p.pid;
			c.nick = f.getOrDefault("nickname", "");
			c.content = f.get("comment");
			c.date = now();
			p.comments.add(0, c);
			comments.put(c.cid, c);
			return "cid=" + c.cid;
		}
		StringBuilder b = new StringBuilder();
		if ("GET_REVIEW".equals(q.get("flag"))) {
			Comment c = comments.get(Integer.valueOf(q.getOrDefault("cid", "0")));
			for (String[] r : c == null ? new ArrayList<String[]>() : c.reviews) {
				b.append(b.length() == 0 ? "" : "|").append("R$ID=" + r[0] + "$Date=" + r[3] + "$Review="
						+ clean(r[2]) + "$NICKNAME=" + clean(r[1]));
			}
		} else {
			Photo p = photos.get(Integer.valueOf(q.getOrDefault("pid", "0")));
			for (Comment c : p == null ? new ArrayList<Comment>() : p.comments) {
				b.append(b.length() == 0 ? "" : "|").append("C$ID=" + c.cid + "$NICKNAME=" + clean(c.nick)
						+ "$Comment=" + clean(c.content) + "$Date=" + c.date + "$Subject=" + clean(p.subject)
						+ "$REVIEW_COUNT=" + c.reviews.size());
			}
		}
		return b.length() == 0 ? "error=3" : b.toString();
	}

	/** A POI's comments: flag 1 count, 3 list, 4 favourite (GET), 2 post. */
	static Object poiComment(HttpExchange ex) throws IOException {
		Map<String, String> q = ex.getRequestMethod().equals("POST") ? form(ex) : LocalServer.query(ex);
		String flag = q.getOrDefault("flag", "");
		List<String[]> l = poiComments.computeIfAbsent(q.get("localid") + "/" + q.get("mapid"),
				k -> new ArrayList<String[]>());
		if (flag.equals("1")) {
			return "" + l.size();
		}
		if (flag.equals("2")) {
			if (q.getOrDefault("content", "").trim().equals("")) {
				return "error=2";
			}
			l.add(0, new String[] { "" + nextId, q.getOrDefault("nickname", ""), q.get("content"), now(),
					q.getOrDefault("grade", "0") });
			return "comment=" + nextId++;
		}
		if (flag.equals("4")) {
			return "0";
		}
		StringBuilder b = new StringBuilder();
		for (String[] c : l) {
			b.append(b.length() == 0 ? "" : "|").append("C$ID=" + c[0] + "$NICKNAME="
					+ URLEncoder.encode(c[1], StandardCharsets.UTF_8) + "$Comment="
					+ URLEncoder.encode(c[2], StandardCharsets.UTF_8) + "$Date=" + c[3]);
		}
		return b.length() == 0 ? "error=3" : b.toString();
	}
}
