/*
 * Stand-in for the native traffic renderer libt2/libt2_u (com.evleria.maplet.trafinfo.TrafInfoServer):
 * a plain tile renderer. It keeps the congested (state 122) and slow (115) links that TrafInfoMgr
 * hands it, takes the batch in with updateTrafInfo, and draws those links as plain 3-pixel lines, red
 * and violet (colours that no road kind of the map picture uses), into the 256x256 tiles of the map's
 * traffic layer. Link shapes come from trafinfo.dat in the data path that setupDataPath names (lines
 * "mesh<TAB>link<TAB>lon,lat<TAB>lon,lat ...").
 */
package com.evleria.stubs;

import android.graphics.Bitmap;

import com.evleria.maplet.trafinfo.TrafInfoServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

@Implements(TrafInfoServer.class)
public class ShadowTrafInfoServer {
	private static final int RED = 0xFFE02020;
	private static final int SLOW = 0xFF8C28DC;

	private static final Map<String, int[]> shapes = new HashMap<String, int[]>();
	private static Map<String, Integer> batch = new HashMap<String, Integer>();
	private static Map<String, Integer> shown = new HashMap<String, Integer>();

	@Implementation
	protected static void setupDataPath(String dataPath) {
		synchronized (shapes) {
			shapes.clear();
			try {
				for (String line : Files.readAllLines(Paths.get(dataPath, "trafinfo.dat"), StandardCharsets.UTF_8)) {
					String[] f = line.split("\t");
					if (line.startsWith("#") || f.length < 4) {
						continue;
					}
					int[] pts = new int[(f.length - 2) * 2];
					for (int i = 2; i < f.length; i++) {
						String[] xy = f[i].split(",");
						pts[(i - 2) * 2] = Integer.parseInt(xy[0].trim());
						pts[(i - 2) * 2 + 1] = Integer.parseInt(xy[1].trim());
					}
					shapes.put(f[0].trim() + " " + f[1].trim(), pts);
				}
			} catch (IOException e) {
				// no shapes: nothing to draw
			}
		}
	}

	@Implementation
	protected static synchronized void putdata(int meshId, int linkId, int direction, int state) {
		batch.put(meshId + " " + linkId, state);
	}

	@Implementation
	protected static synchronized void updateTrafInfo() {
		shown = batch;
		batch = new HashMap<String, Integer>();
	}

	@Implementation
	protected static synchronized void clean() {
		batch.clear();
		shown.clear();
	}

	/** Draws the shown links into the tile centred at (cenlon, cenlat); 1 px = zoom*5 lon, zoom*4 lat units. */
	@Implementation
	protected static synchronized int getTrafImage(int w, int h, int cenlon, int cenlat, int zoom, int angle, Bitmap bmp) {
		int drawn = 0;
		for (Map.Entry<String, Integer> e : shown.entrySet()) {
			int[] p;
			synchronized (shapes) {
				p = shapes.get(e.getKey());
			}
			if (p == null || zoom <= 0) {
				continue;
			}
			int color = e.getValue() == 122 ? RED : SLOW;
			for (int i = 0; i + 3 < p.length; i += 2) {
				line(bmp, w / 2 + (p[i] - cenlon) / (zoom * 5), h / 2 - (p[i + 1] - cenlat) / (zoom * 4),
						w / 2 + (p[i + 2] - cenlon) / (zoom * 5), h / 2 - (p[i + 3] - cenlat) / (zoom * 4), color);
			}
			drawn++;
		}
		return drawn;
	}

	private static void line(Bitmap bmp, int x0, int y0, int x1, int y1, int color) {
		int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
		for (int i = 0; i <= n; i++) {
			int x = n == 0 ? x0 : x0 + (x1 - x0) * i / n;
			int y = n == 0 ? y0 : y0 + (y1 - y0) * i / n;
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					if (x + dx >= 0 && y + dy >= 0 && x + dx < bmp.getWidth() && y + dy < bmp.getHeight()) {
						bmp.setPixel(x + dx, y + dy, color);
					}
				}
			}
		}
	}
}
