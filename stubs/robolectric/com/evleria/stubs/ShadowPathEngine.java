/*
 * Stand-in for the native route engine libpath7 / libpath7_u (class com.evleria.maplet.path.PathEngine):
 * shortest or fastest path (Dijkstra) over the road graph of locdata/pathdata/roads.txt, with avoided
 * links, toll avoidance and turn advice; answers in the records that PathFinder, Link, Node and LinkData
 * read.
 */
package com.evleria.stubs;

import com.evleria.maplet.path.PathEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

@Implements(PathEngine.class)
public class ShadowPathEngine {
	private static MapData data;
	private static final Set<Long> eluded = new HashSet<Long>();

	@Implementation
	protected static void setupDataPath(String dir) {
		data = MapData.of(dir);
		eluded.clear();
	}

	@Implementation
	protected static void cleanEngineData() {
		eluded.clear();
	}

	@Implementation
	protected static String getPathEngineVersion() {
		return "path-standin " + data.roadList.size() + " links";
	}

	@Implementation
	protected static byte[] getLinkData(int mapid, int id) {
		MapData.Road r = data.road(mapid, id);
		if (r == null) {
			return null;
		}
		MapData.Rec rec = new MapData.Rec().s(r.xs.length);
		for (int k = 0; k < r.xs.length; k++) {
			rec.i(r.xs[k]).i(r.ys[k]);
		}
		// kind, property (1 = toll), name, road levels of the link and its two ends
		return rec.b(r.kind).b(r.toll ? 1 : 0).name(r.name).b(0).b(0).b(0).bytes();
	}

	@Implementation
	protected static byte[] getLink(int mapid, int id) {
		MapData.Road r = data.road(mapid, id);
		if (r == null) {
			return null;
		}
		return new MapData.Rec().s(r.s.id).s(r.e.id).i(r.len).i(r.time).b(r.dir).bytes();
	}

	@Implementation
	protected static byte[] getNode(int mapid, int id) {
		MapData.Node n = data.nodes.get(id);
		if (n == null) {
			return null;
		}
		List<MapData.Road> out = new ArrayList<MapData.Road>();
		for (MapData.Road r : n.roads) {
			if (r.open(n)) {
				out.add(r);
			}
		}
		MapData.Rec rec = new MapData.Rec().i(n.x).i(n.y).b(n.light ? 1 : 0).i(mapid).s(n.id).b(out.size());
		for (MapData.Road r : out) {
			rec.s(r.id);
		}
		return rec.bytes();
	}

	@Implementation
	protected static int getLonLatDist(int lon0, int lat0, int lon1, int lat1) {
		return MapData.metres(lon0, lat0, lon1, lat1);
	}

	/** metres from the point to the nearest road */
	@Implementation
	protected static int getBandDist(int lon, int lat) {
		MapData.Foot f = data.nearest(lon, lat);
		return f == null ? -1 : (int) f.dist;
	}

	@Implementation
	protected static byte[] getBandObj(int lon, int lat) {
		MapData.Foot f = data.nearest(lon, lat);
		if (f == null) {
			return null;
		}
		return new MapData.Rec().i(f.x).i(f.y).i((int) f.dist).i(f.road.map).s(f.road.id).bytes();
	}

	@Implementation
	protected static void setEludedPath(int[] mapids, int[] linkids) {
		eluded.clear();
		for (int i = 0; i < mapids.length; i++) {
			eluded.add(MapData.key(mapids[i], linkids[i]));
		}
	}

	/**
	 * opt bytes: 0 search type (1 shortest distance, else fastest), 1 avoid toll, 2 avoid jams (no
	 * traffic data here), 3 turn advice (fewer links). The route starts at the first start point
	 * (on a replan the car's newest fix); the next ones are tried in order only when it gives no
	 * route. Answer: int 0; int code (0, or 2001 when no route); int n; n x {int map; short link}.
	 */
	@Implementation
	protected static byte[] findPath(int[] slons, int[] slats, int elon, int elat, int opt) {
		MapData.Foot end = data.nearest(elon, elat);
		List<MapData.Road> route = null;
		for (int i = 0; end != null && route == null && i < slons.length; i++) {
			route = search(data.nearest(slons[i], slats[i]), end, opt);
		}
		MapData.Rec rec = new MapData.Rec().i(0);
		if (route == null) {
			return rec.i(2001).i(0).bytes();
		}
		rec.i(0).i(route.size());
		for (MapData.Road r : route) {
			rec.i(r.map).s(r.id);
		}
		return rec.bytes();
	}

	private static double weight(MapData.Road r, int opt) {
		double w = (opt & 0xff) == 1 ? r.len : r.time;
		if (((opt >> 8) & 0xff) != 0 && r.toll) {
			w *= 10;
		}
		if (((opt >> 24) & 0xff) != 0) {
			w += 60;
		}
		return w;
	}

	/** metres along road from its start node to the foot */
	private static int along(MapData.Foot f) {
		MapData.Road r = f.road;
		int m = 0;
		for (int k = 1; k < f.seg; k++) {
			m += MapData.metres(r.xs[k - 1], r.ys[k - 1], r.xs[k], r.ys[k]);
		}
		return m + MapData.metres(r.xs[f.seg - 1], r.ys[f.seg - 1], f.x, f.y);
	}

	/** Dijkstra from the start foot to the end foot; the route's roads in order, or null. */
	private static List<MapData.Road> search(MapData.Foot start, MapData.Foot end, int opt) {
		MapData.Road sr = start.road, er = end.road;
		if (eluded.contains(MapData.key(sr.map, sr.id)) || eluded.contains(MapData.key(er.map, er.id))) {
			return null;
		}
		double sw = weight(sr, opt) / Math.max(1, sr.len), ew = weight(er, opt) / Math.max(1, er.len);
		int sa = along(start), ea = along(end);
		double direct = Double.MAX_VALUE;
		if (sr == er && (sa <= ea ? sr.open(sr.s) : sr.open(sr.e))) {
			direct = Math.abs(ea - sa) * sw;
		}
		final Map<MapData.Node, Double> dist = new HashMap<MapData.Node, Double>();
		Map<MapData.Node, MapData.Road> via = new HashMap<MapData.Node, MapData.Road>();
		PriorityQueue<Object[]> queue = new PriorityQueue<Object[]>(11,
				(a, b) -> Double.compare((Double) a[1], (Double) b[1]));
		// from the start foot along its road to either end node the road lets it reach
		if (sr.open(sr.e)) {
			dist.put(sr.s, sa * sw);
			queue.add(new Object[] { sr.s, sa * sw });
		}
		if (sr.open(sr.s)) {
			double c = (sr.len - sa) * sw;
			if (!dist.containsKey(sr.e) || c < dist.get(sr.e)) {
				dist.put(sr.e, c);
				queue.add(new Object[] { sr.e, c });
			}
		}
		Set<MapData.Node> done = new HashSet<MapData.Node>();
		while (!queue.isEmpty()) {
			Object[] q = queue.poll();
			MapData.Node n = (MapData.Node) q[0];
			if (!done.add(n)) {
				continue;
			}
			for (MapData.Road r : n.roads) {
				if (!r.open(n) || eluded.contains(MapData.key(r.map, r.id))) {
					continue;
				}
				MapData.Node m = r.other(n);
				double c = dist.get(n) + weight(r, opt);
				if (!dist.containsKey(m) || c < dist.get(m)) {
					dist.put(m, c);
					via.put(m, r);
					queue.add(new Object[] { m, c });
				}
			}
		}
		// into the end road from the node the road lets one enter by
		MapData.Node last = null;
		double total = direct;
		if (er.open(er.s) && dist.containsKey(er.s) && dist.get(er.s) + ea * ew < total) {
			last = er.s;
			total = dist.get(er.s) + ea * ew;
		}
		if (er.open(er.e) && dist.containsKey(er.e) && dist.get(er.e) + (er.len - ea) * ew < total) {
			last = er.e;
			total = dist.get(er.e) + (er.len - ea) * ew;
		}
		if (total == Double.MAX_VALUE) {
			return null;
		}
		List<MapData.Road> res = new ArrayList<MapData.Road>();
		if (last == null) {
			res.add(sr);
			return res;
		}
		res.add(er);
		for (MapData.Node n = last; via.containsKey(n); n = via.get(n).other(n)) {
			if (res.get(res.size() - 1) != via.get(n)) {
				res.add(via.get(n));
			}
		}
		if (res.get(res.size() - 1) != sr) {
			res.add(sr);
		}
		Collections.reverse(res);
		return res;
	}
}
