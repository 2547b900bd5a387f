/*
 * Stand-in for the map data that the native engines (libm4, libi2, libpath7, libm3d) read from the data
 * folder: loads the plain text files of locdata/ (poidata/poi.txt, pathdata/roads.txt, mapdata/area.txt,
 * formats in the README) and writes the little-endian records that the app's parsers read.
 */
package com.evleria.stubs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MapData {
	static final class Poi {
		int id, kind, lon, lat, area;
		String name, py, addr, tel;
	}

	static final class Node {
		int id, x, y;
		boolean light;
		final List<Road> roads = new ArrayList<Road>();
	}

	static final class Road {
		int map, id, dir, kind, len, time;
		boolean toll;
		Node s, e;
		String name;
		int[] xs, ys;

		/** true when the road may be driven from node a to its other end */
		boolean open(Node a) {
			return dir == 0 || dir == 1 || (dir == 3 ? a == e : a == s);
		}

		Node other(Node a) {
			return a == s ? e : s;
		}
	}

	static final class Area {
		int level, code, type, l, b, r, t;
		String name;
	}

	/** the nearest point of a road to a given point */
	static final class Foot {
		Road road;
		int x, y, seg;
		double dist;
	}

	private static final Map<String, MapData> loaded = new HashMap<String, MapData>();

	final List<Poi> pois = new ArrayList<Poi>();
	final Map<Integer, Node> nodes = new HashMap<Integer, Node>();
	final Map<Long, Road> roads = new HashMap<Long, Road>();
	final List<Road> roadList = new ArrayList<Road>();
	final List<Area> areas = new ArrayList<Area>();

	/** The data of a locdata/ folder (any path inside it is taken back to it), read once. */
	static synchronized MapData of(String dir) {
		int i = dir.indexOf("locdata/");
		String root = i < 0 ? dir : dir.substring(0, i + 8);
		MapData d = loaded.get(root);
		if (d == null) {
			d = new MapData(root);
			loaded.put(root, d);
		}
		return d;
	}

	private MapData(String root) {
		// id kind lon lat area name pinyin address telephone
		for (String[] f : rows(root + "poidata/poi.txt")) {
			Poi p = new Poi();
			p.id = Integer.parseInt(f[0]);
			p.kind = Integer.parseInt(f[1]);
			p.lon = Integer.parseInt(f[2]);
			p.lat = Integer.parseInt(f[3]);
			p.area = Integer.parseInt(f[4]);
			p.name = f[5];
			p.py = f[6];
			p.addr = f[7];
			p.tel = f[8];
			pois.add(p);
		}
		// N id lon lat light | L map id snode enode dir kind toll name [lon,lat ...]
		for (String[] f : rows(root + "pathdata/roads.txt")) {
			if (f[0].equals("N")) {
				Node n = new Node();
				n.id = Integer.parseInt(f[1]);
				n.x = Integer.parseInt(f[2]);
				n.y = Integer.parseInt(f[3]);
				n.light = f[4].equals("1");
				nodes.put(n.id, n);
				continue;
			}
			Road r = new Road();
			r.map = Integer.parseInt(f[1]);
			r.id = Integer.parseInt(f[2]);
			r.s = nodes.get(Integer.parseInt(f[3]));
			r.e = nodes.get(Integer.parseInt(f[4]));
			r.dir = Integer.parseInt(f[5]);
			r.kind = Integer.parseInt(f[6]);
			r.toll = f[7].equals("1");
			r.name = f[8];
			String[] shape = f.length > 9 ? f[9].trim().split(" +") : new String[0];
			r.xs = new int[shape.length + 2];
			r.ys = new int[shape.length + 2];
			r.xs[0] = r.s.x;
			r.ys[0] = r.s.y;
			for (int k = 0; k < shape.length; k++) {
				String[] xy = shape[k].split(",");
				r.xs[k + 1] = Integer.parseInt(xy[0]);
				r.ys[k + 1] = Integer.parseInt(xy[1]);
			}
			r.xs[shape.length + 1] = r.e.x;
			r.ys[shape.length + 1] = r.e.y;
			for (int k = 1; k < r.xs.length; k++) {
				r.len += metres(r.xs[k - 1], r.ys[k - 1], r.xs[k], r.ys[k]);
			}
			// km/h by road kind: 1 expressway, 7 city fast road, others streets
			int speed = r.kind == 1 ? 80 : r.kind == 7 ? 60 : 30;
			r.time = r.len * 36 / (speed * 10);
			r.s.roads.add(r);
			r.e.roads.add(r);
			roads.put(key(r.map, r.id), r);
			roadList.add(r);
		}
		// level(1 province, 2 city, 3 district) code type name left bottom right top
		for (String[] f : rows(root + "mapdata/area.txt")) {
			Area a = new Area();
			a.level = Integer.parseInt(f[0]);
			a.code = Integer.parseInt(f[1]);
			a.type = Integer.parseInt(f[2]);
			a.name = f[3];
			a.l = Integer.parseInt(f[4]);
			a.b = Integer.parseInt(f[5]);
			a.r = Integer.parseInt(f[6]);
			a.t = Integer.parseInt(f[7]);
			areas.add(a);
		}
	}

	/** Tab-separated rows of a UTF-8 text file, without blank and '#' lines; none if it is missing. */
	private static List<String[]> rows(String path) {
		List<String[]> res = new ArrayList<String[]>();
		File f = new File(path);
		if (!f.exists()) {
			return res;
		}
		try {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					res.add(line.split("\t"));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return res;
	}

	static long key(int map, int id) {
		return ((long) map << 16) | (id & 0xffff);
	}

	Road road(int map, int id) {
		return roads.get(key(map, id));
	}

	/** Metres between two points (map units are 1/3600000 degree). */
	static int metres(int x0, int y0, int x1, int y1) {
		double lat = (y0 + y1) / 2 / 3600000.0 * Math.PI / 180;
		double dx = (x1 - x0) / 3600000.0 * 111320 * Math.cos(lat);
		double dy = (y1 - y0) / 3600000.0 * 110574;
		return (int) Math.round(Math.sqrt(dx * dx + dy * dy));
	}

	/** The nearest point of any road to (x, y), or null without roads. */
	Foot nearest(int x, int y) {
		Foot best = null;
		for (Road r : roadList) {
			for (int k = 1; k < r.xs.length; k++) {
				Foot f = foot(r, k, x, y);
				if (best == null || f.dist < best.dist) {
					best = f;
				}
			}
		}
		return best;
	}

	/** nearest point of segment k-1..k of road r */
	private static Foot foot(Road r, int k, int x, int y) {
		// measured in metre-like units: longitude scaled by cos(latitude)
		double c = Math.cos(y / 3600000.0 * Math.PI / 180);
		double sx = r.xs[k - 1] * c, sy = r.ys[k - 1], ex = r.xs[k] * c, ey = r.ys[k];
		double px = x * c, py = y;
		double l2 = (ex - sx) * (ex - sx) + (ey - sy) * (ey - sy);
		double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - sx) * (ex - sx) + (py - sy) * (ey - sy)) / l2));
		Foot f = new Foot();
		f.road = r;
		f.seg = k;
		f.x = (int) Math.round(r.xs[k - 1] + (r.xs[k] - r.xs[k - 1]) * t);
		f.y = (int) Math.round(r.ys[k - 1] + (r.ys[k] - r.ys[k - 1]) * t);
		f.dist = metres(x, y, f.x, f.y);
		return f;
	}

	/**
	 * Screen position of a map point for a view of w x h pixels centred on (cx, cy): a pixel spans
	 * zoom*5 units of longitude and zoom*4 of latitude (as MapProjection), turned by rot degrees.
	 */
	static float[] project(int lon, int lat, int cx, int cy, int zoom, int rot, int w, int h) {
		double u = (double) (lon - cx) / (zoom * 5), v = (double) (cy - lat) / (zoom * 4);
		double a = Math.toRadians(rot);
		return new float[] { (float) (w / 2 + Math.cos(a) * u + Math.sin(a) * v),
				(float) (h / 2 - Math.sin(a) * u + Math.cos(a) * v) };
	}

	/** the map point under pixel (x, y), the inverse of project */
	static int[] unproject(float x, float y, int cx, int cy, int zoom, int rot, int w, int h) {
		double a = Math.toRadians(rot), dx = x - w / 2, dy = y - h / 2;
		double u = Math.cos(a) * dx - Math.sin(a) * dy, v = Math.sin(a) * dx + Math.cos(a) * dy;
		return new int[] { (int) Math.round(cx + u * zoom * 5), (int) Math.round(cy - v * zoom * 4) };
	}

	/** Plain map picture: background, roads as lines (wider and coloured by kind), POIs as dots. */
	void draw(Canvas c, int w, int h, int cx, int cy, int zoom, int rot, boolean night) {
		c.drawColor(night ? Color.rgb(30, 36, 48) : Color.rgb(242, 239, 233));
		if (zoom <= 0) {
			return;
		}
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeCap(Paint.Cap.ROUND);
		for (Road r : roadList) {
			p.setStrokeWidth(r.kind == 1 ? 7 : r.kind == 7 ? 6 : 4);
			p.setColor(r.kind == 1 ? Color.rgb(230, 120, 40) : r.kind == 7 ? Color.rgb(240, 200, 60)
					: night ? Color.rgb(120, 120, 130) : Color.WHITE);
			float[] a = project(r.xs[0], r.ys[0], cx, cy, zoom, rot, w, h);
			for (int k = 1; k < r.xs.length; k++) {
				float[] b = project(r.xs[k], r.ys[k], cx, cy, zoom, rot, w, h);
				c.drawLine(a[0], a[1], b[0], b[1], p);
				a = b;
			}
		}
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.rgb(60, 110, 200));
		for (Poi o : pois) {
			float[] a = project(o.lon, o.lat, cx, cy, zoom, rot, w, h);
			c.drawCircle(a[0], a[1], 3, p);
		}
	}

	/** Little-endian record writer; strings are UTF-16 code units after a length. */
	static final class Rec {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Rec b(int v) {
			out.write(v);
			return this;
		}

		Rec s(int v) {
			return b(v).b(v >> 8);
		}

		Rec i(int v) {
			return s(v).s(v >> 16);
		}

		Rec str(String v) {
			for (int k = 0; k < v.length(); k++) {
				s(v.charAt(k));
			}
			return this;
		}

		/** a length byte and the string, length 0 for none */
		Rec name(String v) {
			if (v == null) {
				return b(0);
			}
			return b(v.length()).str(v);
		}

		byte[] bytes() {
			return out.toByteArray();
		}
	}

	/** POI record as MapPoint reads it */
	static void poi(Rec r, Poi p) {
		r.s(p.id).s(p.kind).i(p.lon).i(p.lat).name(p.name);
	}
}
