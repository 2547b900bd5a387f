/*
 * Stand-in for the native POI engine libi2 / libi2_u (class com.evleria.maplet.engine.POIEngine): keyword,
 * pinyin-initial, address and telephone search over locdata/poidata/poi.txt, limited to a city and to POI
 * kinds, answering in the records that MapletEngine and MapPoint read.
 */
package com.evleria.stubs;

import com.evleria.maplet.engine.POIEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(POIEngine.class)
public class ShadowPOIEngine {
	private static MapData data;
	private static final int NAME = 0, PINYIN = 1, ADDRESS = 2, TELEPHONE = 3, INPUT = 4;

	@Implementation
	protected static void setupDataPath(String dir) {
		data = MapData.of(dir);
	}

	@Implementation
	protected static String getPOIEngineVersion() {
		return "i2-standin " + data.pois.size();
	}

	@Implementation
	protected static byte[] getPOIData(String word, int city, int limit, int[] kinds) {
		return search(NAME, word, city, limit, kinds);
	}

	@Implementation
	protected static byte[] getInputData(String word, int city, int limit, int[] kinds) {
		return search(INPUT, word, city, limit, kinds);
	}

	@Implementation
	protected static byte[] getPOIByAddr(String word, int city, int limit, int[] kinds) {
		return search(ADDRESS, word, city, limit, kinds);
	}

	@Implementation
	protected static byte[] getPOIByTele(String word, int city, int limit, int[] kinds) {
		return search(TELEPHONE, word, city, limit, kinds);
	}

	@Implementation
	protected static byte[] getPOIDataByPY(String word, int city, int limit) {
		return search(PINYIN, word, city, limit, null);
	}

	@Implementation
	protected static String getPOIAddress(int lon, int lat, int id) {
		MapData.Poi p = find(lon, lat, id);
		return p == null ? null : p.addr;
	}

	@Implementation
	protected static String getPOITelephone(int lon, int lat, int id) {
		MapData.Poi p = find(lon, lat, id);
		return p == null ? null : p.tel;
	}

	private static MapData.Poi find(int lon, int lat, int id) {
		for (MapData.Poi p : data.pois) {
			if ((short) p.id == id && p.lon == lon && p.lat == lat) {
				return p;
			}
		}
		return null;
	}

	/** int n; n POI records, the matches in file order up to limit */
	private static byte[] search(int by, String word, int city, int limit, int[] kinds) {
		MapData.Rec rec = new MapData.Rec();
		java.util.List<MapData.Poi> res = new java.util.ArrayList<MapData.Poi>();
		for (MapData.Poi p : data.pois) {
			if ((limit <= 0 || res.size() < limit) && inCity(p.area, city) && ofKind(p.kind, kinds)
					&& matches(by, p, word)) {
				res.add(p);
			}
		}
		rec.i(res.size());
		for (MapData.Poi p : res) {
			MapData.poi(rec, p);
		}
		return rec.bytes();
	}

	private static boolean matches(int by, MapData.Poi p, String word) {
		switch (by) {
		case NAME:
			return p.name.contains(word);
		case PINYIN:
			return p.py.startsWith(word);
		case ADDRESS:
			return p.addr.contains(word);
		case TELEPHONE:
			return word.length() > 0 && p.tel.replace("-", "").contains(word.replace("-", ""));
		default:
			return p.name.startsWith(word) || p.py.startsWith(word.toUpperCase());
		}
	}

	/** city 0 is everywhere; 110000 holds 110101 (trailing zero pairs are a whole level) */
	private static boolean inCity(int area, int city) {
		if (city <= 0) {
			return true;
		}
		String c = String.valueOf(city);
		while (c.endsWith("00")) {
			c = c.substring(0, c.length() - 2);
		}
		return String.valueOf(area).startsWith(c);
	}

	/** as MapEngine's kind filter: an exact kind, or a whole class for a code ending in 00 */
	private static boolean ofKind(int kind, int[] kinds) {
		if (kinds == null) {
			return true;
		}
		for (int k : kinds) {
			if (kind == k || (kind / 100 == k / 100 && k % 100 == 0)) {
				return true;
			}
		}
		return false;
	}
}
