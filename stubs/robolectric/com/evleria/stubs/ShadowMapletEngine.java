/*
 * Stand-in for the native map renderer libm4 / libm4_u (class com.evleria.maplet.MapletEngine): a plain
 * picture of the data folder's roads and POIs (MapData.draw), the POIs of a box, and the area of a point
 * from locdata/mapdata/area.txt, in the records that MapletEngine reads.
 */
package com.evleria.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.evleria.maplet.MapletEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(MapletEngine.class)
public class ShadowMapletEngine {
	static MapData data;
	static float fontScale = 1;

	@Implementation
	protected static void setupDataPath(String dir) {
		data = MapData.of(dir);
	}

	@Implementation
	protected static void setFontScale(float scale) {
		fontScale = scale;
	}

	@Implementation
	protected static String getMapEngineVersion() {
		return "m4-standin " + data.roadList.size() + "/" + data.pois.size();
	}

	/** called as (w, h, lon, lat, zoom value, angle, style option: 9 day, 73 night, null, bitmap) */
	@Implementation
	protected static int getMapImage(int w, int h, int lon, int lat, int zoom, int angle, int opt, int[] buf,
			Bitmap bmp) {
		if (data == null || bmp == null) {
			return -1;
		}
		data.draw(new Canvas(bmp), w, h, lon, lat, zoom, angle, opt == 73);
		return 0;
	}

	/** int n; n POI records; int 0 polylines; int 0 regions (only points are kept here) */
	@Implementation
	protected static byte[] getMapData(int left, int bottom, int right, int top, int index, int layers) {
		List<MapData.Poi> in = new ArrayList<MapData.Poi>();
		if ((layers & 0x000F) != 0) {
			for (MapData.Poi p : data.pois) {
				if (p.lon >= left && p.lon <= right && p.lat >= bottom && p.lat <= top) {
					in.add(p);
				}
			}
		}
		MapData.Rec r = new MapData.Rec().i(in.size());
		for (MapData.Poi p : in) {
			MapData.poi(r, p);
		}
		return r.i(0).i(0).bytes();
	}

	@Implementation
	protected static Bitmap allocLocBitmap(int w, int h) {
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	@Implementation
	protected static Bitmap allocLocBitmapConf(int w, int h, int conf) {
		return Bitmap.createBitmap(w, h, conf == 1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
	}

	@Implementation
	protected static void freeLocBitmap(Bitmap bmp) {
		bmp.recycle();
	}

	/** tag 1 province, 2 city, 3 district: byte type; int code; byte n; n UTF-16 units; or null */
	@Implementation
	protected static byte[] getAreaCodeNative(int lon, int lat, int tag) {
		for (MapData.Area a : data.areas) {
			if (a.level == tag && lon >= a.l && lon <= a.r && lat >= a.b && lat <= a.t) {
				return new MapData.Rec().b(a.type).i(a.code).name(a.name).bytes();
			}
		}
		return null;
	}
}
