/*
 * Stand-in for the native 3D map renderer libm3d / libm3d_u (class com.evleria.m3d.M3DEngine): keeps the
 * view state (centre, zoom value, rotation, size, night mode), projects flat (no tilt, the 2D formula
 * of MapProjection), hands out the tiles that cover the view and keeps the bitmaps drawn for them, keeps
 * added polylines, gives road and POI labels of the view (text size from MapletEngine.setFontScale),
 * and draws a frame (background, tiles, polylines) into the surface that ShadowGLHost lends during render.
 */
package com.evleria.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evleria.m3d.M3DEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@Implements(M3DEngine.class)
public class ShadowM3DEngine {
	private static class Layer {
		Bitmap buffer;
		boolean visible = true;
		final Map<String, Bitmap> tiles = new HashMap<String, Bitmap>();
	}

	private static class Pline {
		int[] xs, ys;
		int type;
	}

	private static int cx, cy, zoom, rot, w, h, night;
	private static String dir;
	private static final TreeMap<Integer, Layer> layers = new TreeMap<Integer, Layer>();
	private static final Map<Integer, Pline> plines = new LinkedHashMap<Integer, Pline>();

	@Implementation
	protected static synchronized boolean load(String mapdir) {
		dir = mapdir;
		layers.clear();
		// layer 0 is the base map
		layers.put(0, new Layer());
		return MapData.of(mapdir) != null;
	}

	@Implementation
	protected static synchronized void setCenter(int x, int y) {
		cx = x;
		cy = y;
	}

	@Implementation
	protected static synchronized void setzoomval(int z) {
		zoom = z;
	}

	@Implementation
	protected static synchronized int getZoomValue() {
		return zoom;
	}

	/** the engine turns the other way than the app's MapRotator */
	@Implementation
	protected static synchronized void rotate(int degree) {
		rot = -degree;
	}

	@Implementation
	protected static synchronized void closeRotate() {
		rot = 0;
	}

	@Implementation
	protected static synchronized int getRotateAngle() {
		return -rot;
	}

	@Implementation
	protected static void setLookAngle(int degree) {
		// drawn flat: the tilt is not kept
	}

	@Implementation
	protected static synchronized void resize(int width, int height, int centerY, float near, float far) {
		w = width;
		h = height;
	}

	@Implementation
	protected static synchronized void setNightMode(int mode) {
		night = mode;
		for (Layer l : layers.values()) {
			l.tiles.clear();
		}
	}

	private static int pack(float x, float y) {
		return ((int) x << 16) | ((int) y & 0xffff);
	}

	@Implementation
	protected static synchronized int lonlatToPixel(int lon, int lat, int alt) {
		if (zoom <= 0) {
			return 0;
		}
		float[] p = MapData.project(lon, lat, cx, cy, zoom, rot, w, h);
		return pack(p[0], p[1]);
	}

	/** 0 when there is no view yet */
	@Implementation
	protected static synchronized int pixelToLonLat(float x, float y, int[] lonlat) {
		if (zoom <= 0 || w <= 0) {
			return 0;
		}
		int[] p = MapData.unproject(x, y, cx, cy, zoom, rot, w, h);
		lonlat[0] = p[0];
		lonlat[1] = p[1];
		return 1;
	}

	/** GL space here is the view's pixels around its centre, y up */
	@Implementation
	protected static synchronized int glToPixel(int x, int y, int z) {
		return pack(w / 2 + x, h / 2 - y);
	}

	@Implementation
	protected static synchronized int lonlatToGL(int lon, int lat, int alt) {
		int p = lonlatToPixel(lon, lat, alt);
		return pack((short) (p >> 16) - w / 2, h / 2 - (short) (p & 0xffff));
	}

	@Implementation
	protected static synchronized int addTilesLayer(int size, int tilenum) {
		int id = layers.isEmpty() ? 1 : Math.max(1, layers.lastKey() + 1);
		layers.put(id, new Layer());
		return id;
	}

	@Implementation
	protected static synchronized void removeTilesLayer(int id) {
		layers.remove(id);
	}

	@Implementation
	protected static synchronized void setTilesLayerMap(int id, Bitmap bmp, int tw, int th) {
		Layer l = layer(id);
		l.buffer = bmp;
	}

	@Implementation
	protected static synchronized void resetTilesLayer(int id) {
		Layer l = layer(id);
		l.tiles.clear();
	}

	@Implementation
	protected static synchronized void setTilesLayerVisibility(int id, int visible) {
		layer(id).visible = visible != 0;
	}

	private static Layer layer(int id) {
		Layer l = layers.get(id);
		if (l == null) {
			l = new Layer();
			layers.put(id, l);
		}
		return l;
	}

	/** a tile is 256 pixels; the tiles of a zoom value lie on a grid of that size */
	private static List<int[]> tilesInView() {
		List<int[]> res = new ArrayList<int[]>();
		if (zoom <= 0 || w <= 0) {
			return res;
		}
		long tw = 256L * zoom * 5, th = 256L * zoom * 4;
		double r = Math.sqrt((double) w * w + (double) h * h) / 2;
		long i0 = Math.floorDiv(cx - (long) (r * zoom * 5), tw), i1 = Math.floorDiv(cx + (long) (r * zoom * 5), tw);
		long j0 = Math.floorDiv(cy - (long) (r * zoom * 4), th), j1 = Math.floorDiv(cy + (long) (r * zoom * 4), th);
		for (long i = i0; i <= i1; i++) {
			for (long j = j0; j <= j1; j++) {
				res.add(new int[] { (int) (i * tw + tw / 2), (int) (j * th + th / 2), zoom });
			}
		}
		// nearest first
		res.sort((a, b) -> Long.compare(Math.abs((long) a[0] - cx) / 5 + Math.abs((long) a[1] - cy) / 4,
				Math.abs((long) b[0] - cx) / 5 + Math.abs((long) b[1] - cy) / 4));
		return res;
	}

	/**
	 * the nearest tile of the view that has no picture yet: {lon, lat, zoom}, 1; or 0. It is handed
	 * out again until its picture comes, as the tile worker misses a request that comes while it draws.
	 */
	@Implementation
	protected static synchronized int getToDrawTile(int id, int[] tile) {
		Layer l = layers.get(id);
		if (l == null || l.buffer == null || !l.visible) {
			return 0;
		}
		for (int[] t : tilesInView()) {
			String k = t[0] + "," + t[1] + "," + t[2];
			if (!l.tiles.containsKey(k)) {
				System.arraycopy(t, 0, tile, 0, 3);
				return 1;
			}
		}
		tile[0] = tile[1] = tile[2] = 0;
		return 0;
	}

	/** the layer's buffer now holds the picture of the tile centred on lon, lat */
	@Implementation
	protected static synchronized void updateTilesLayerMap(int id, int lon, int lat, int z, int xyoff) {
		Layer l = layers.get(id);
		if (l != null && l.buffer != null) {
			l.tiles.put(lon + "," + lat + "," + z, l.buffer.copy(Bitmap.Config.ARGB_8888, false));
		}
	}

	@Implementation
	protected static synchronized int addPline(int[] xs, int[] ys, short[] zs, String text, int type, int id) {
		Pline p = new Pline();
		p.xs = xs.clone();
		p.ys = ys.clone();
		p.type = type;
		plines.put(id, p);
		return id;
	}

	@Implementation
	protected static synchronized void removeObj(int id) {
		plines.remove(id);
	}

	@Implementation
	protected static synchronized void removeAllObjs() {
		plines.clear();
	}

	/**
	 * Labels of the view: POIs (type 1; only with 0xF0, the near zoom values) and road names (type 0),
	 * as M3DLabelLayer reads them.
	 */
	@Implementation
	protected static synchronized byte[] getLabelContext(int mask) {
		if (dir == null || zoom <= 0 || w <= 0) {
			return null;
		}
		MapData d = MapData.of(dir);
		MapData.Rec rec = new MapData.Rec();
		// text size, as MapletEngine.setFontScale sets it
		int font = Math.round(16 * ShadowMapletEngine.fontScale);
		if ((mask & 0xF0) != 0) {
			for (MapData.Poi p : d.pois) {
				float[] s = MapData.project(p.lon, p.lat, cx, cy, zoom, rot, w, h);
				if (s[0] >= 0 && s[0] <= w && s[1] >= 0 && s[1] <= h) {
					rec.b(1).name(p.name).b(font).i(p.lon).i(p.lat).b(40).b(40).b(40).s(p.kind / 100 * 100).s(p.kind);
				}
			}
		}
		// roads with a shape point about every 32 pixels, as map data has them
		for (MapData.Road r : d.roadList) {
			List<int[]> pts = new ArrayList<int[]>();
			pts.add(new int[] { r.xs[0], r.ys[0] });
			for (int k = 1; k < r.xs.length; k++) {
				int dx = r.xs[k] - r.xs[k - 1], dy = r.ys[k] - r.ys[k - 1];
				int n = 1 + (int) (Math.hypot(dx / 5.0, dy / 4.0) / zoom / 32);
				for (int j = 1; j <= n; j++) {
					pts.add(new int[] { r.xs[k - 1] + (int) ((long) dx * j / n), r.ys[k - 1] + (int) ((long) dy * j / n) });
				}
			}
			rec.b(0).name(r.name).b(font).b(60).b(60).b(60).b(255).b(255).b(255).i(pts.size());
			for (int[] p : pts) {
				rec.i(p[0]).i(p[1]);
			}
		}
		return rec.bytes();
	}

	/** draws a frame into the surface the GL host lends; 0: no further frame needed */
	@Implementation
	protected static synchronized int render(int alpha, float ex, float ey, float ez, float lx, float ly, float lz) {
		Bitmap surface = ShadowGLHost.surface();
		if (surface == null || zoom <= 0) {
			return 0;
		}
		Canvas c = new Canvas(surface);
		c.drawColor(night != 0 ? Color.rgb(30, 36, 48) : Color.rgb(242, 239, 233));
		for (Layer l : layers.values()) {
			if (!l.visible) {
				continue;
			}
			for (Map.Entry<String, Bitmap> t : l.tiles.entrySet()) {
				String[] k = t.getKey().split(",");
				if (Integer.parseInt(k[2]) != zoom) {
					continue;
				}
				float[] p = MapData.project(Integer.parseInt(k[0]), Integer.parseInt(k[1]), cx, cy, zoom, rot, w, h);
				c.save();
				c.translate(p[0], p[1]);
				c.rotate(-rot);
				c.drawBitmap(t.getValue(), -128, -128, null);
				c.restore();
			}
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		for (Pline p : plines.values()) {
			// type 31 is the route
			paint.setColor(p.type == 31 ? Color.rgb(40, 90, 220) : Color.rgb(200, 60, 160));
			for (int k = 1; k < p.xs.length; k++) {
				float[] a = MapData.project(p.xs[k - 1], p.ys[k - 1], cx, cy, zoom, rot, w, h);
				float[] b = MapData.project(p.xs[k], p.ys[k], cx, cy, zoom, rot, w, h);
				c.drawLine(a[0], a[1], b[0], b[1], paint);
			}
		}
		return 0;
	}
}
