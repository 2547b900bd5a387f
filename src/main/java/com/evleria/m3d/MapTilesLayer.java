/*
 * Base for tile layers that fill one shared bitmap on a worker thread. On each render, onRender
 * asks M3DEngine for the next tile and wakes the worker if one is pending. The worker copies the
 * tile's centre and zoom, has the subclass draw it into buffer, and reports it with
 * updateTilesLayerMap. It then requests another render and waits. Subclasses set layerid and
 * buffer.
 */
package com.evleria.m3d;

import android.graphics.Bitmap;

import com.evleria.maplet.MapletEngine;

import javax.microedition.khronos.opengles.GL10;

public abstract class MapTilesLayer implements M3DSurface.M3DLayer{
	private M3DSurface map3d;
	private boolean isRunning = false;
	private Object toDrawCond = new Object();
	/**
	 * Holds centre lon, centre lat and zoom at indexes 0, 1 and 2, guarded by its own lock between
	 * the render thread and the worker.
	 */
	private int[] todrawtile = new int[3];
	protected Bitmap buffer;
	protected int layerid = -1;

	public MapTilesLayer(M3DSurface surf) {
		map3d = surf;
		// The thread starts before any subclass constructor body runs, so buffer may still be
		// null; the loop skips work until it is set.
		bgDrawThread.start();
	}

	@Override
	public void finalize() {
		// Clearing the flag and notifying lets the worker leave its wait and exit. The bitmap is
		// freed under its lock so it cannot be freed while a tile is being drawn.
		isRunning = false;
		synchronized (toDrawCond) {
			toDrawCond.notify();
		}
		if (buffer != null) {
			synchronized (buffer) {
				MapletEngine.freeLocBitmap(buffer);
				buffer = null;
			}
		}
	}

	@Override
	public void onRender(GL10 gl, int ret) {
		int res = 0;
		synchronized (todrawtile) {
			res = M3DEngine.getToDrawTile(layerid, todrawtile);
		}
		if (res > 0) {
			synchronized (toDrawCond) {
				toDrawCond.notify();
			}
		}
	}

	public abstract boolean getTile(int sizew, int sizeh, int cenlon, int cenlat,
			int zoom, int mapopt, Bitmap res);

	private Thread bgDrawThread = new Thread() {
		public void run() {
			isRunning = true;
			do {
				synchronized (toDrawCond) {
					// Requesting a render before waiting makes onRender run again and fetch the
					// next tile to draw.
					map3d.requestRender();
					try {
						// 这儿阻塞就行
						toDrawCond.wait();
					} catch (Exception e) {
					}
				}
				if (!isRunning)
					break;
				if (buffer == null) {
					continue;
				}

				int cenlon = 0;
				int cenlat = 0;
				int zoom = 0;

				synchronized (todrawtile) {
					int[] tile = todrawtile;
					zoom = tile[2];
					cenlon = tile[0];
					cenlat = tile[1];
				}
				// Any zero coordinate or zoom is taken as no tile to draw.
				if ((cenlon == 0) || (cenlat == 0) || (zoom == 0)
						|| (buffer == null)) {
					continue;
				}

				int sizew = 256;
				int sizeh = 256;
				synchronized (buffer) {
					if (!getTile(sizew, sizeh, cenlon, cenlat, zoom, 0, buffer)) {
						continue;
					}
					M3DEngine.updateTilesLayerMap(layerid, cenlon, cenlat, zoom,
							0);
				}
			} while (isRunning);
		}
	};
}
