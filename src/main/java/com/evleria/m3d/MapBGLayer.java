/*
 * Background map tile layer with id 0. It allocates a 256x256 bitmap on first need, hands it to
 * M3DEngine as the layer's target, and fills tiles with MapletEngine.getMapImage. The map option
 * passed there switches between two values when night mode changes.
 */
package com.evleria.m3d;

import android.graphics.Bitmap;

import com.evleria.maplet.MapletEngine;

import javax.microedition.khronos.opengles.GL10;

public class MapBGLayer extends MapTilesLayer {
	int m_iMapOpt = 9;
	boolean bNightMode = false;
	public MapBGLayer(M3DSurface surf) {
		super(surf);
		layerid = 0;
		bNightMode = false;
	}

	@Override
	public void beforeRender(GL10 gl) {
		if(buffer == null) {
			buffer = MapletEngine.allocLocBitmap(256, 256);
			M3DEngine.setTilesLayerMap(layerid, buffer, 256, 256);
		}
	}

	@Override
	public void onRenderReady(GL10 gl) {
		if(buffer == null) {
			buffer = MapletEngine.allocLocBitmap(256, 256);
		}
		// Registers the buffer on every call, whereas beforeRender does so only when it allocates
		// one.
		M3DEngine.setTilesLayerMap(layerid, buffer, 256, 256);
	}

	public void setNightMode(boolean flag) {
		if (bNightMode != flag) {
			bNightMode = flag;
			if(bNightMode) {
				m_iMapOpt = 73;
			} else {
				m_iMapOpt = 9;
			}
			// Runs only when the flag actually changes, so repeated calls with the same value do
			// not reset the layer.
			M3DEngine.resetTilesLayer(layerid);
		}
	}

	@Override
	public boolean getTile(int sizew, int sizeh, int cenlon, int cenlat,
			int zoom, int mapopt, Bitmap res) {
		// The requested sizes and mapopt are ignored; tiles are always 256x256 with the layer's
		// own option, and the result is always true.
		MapletEngine.getMapImage(256, 256, cenlon, cenlat, zoom, 0, m_iMapOpt , null, res);
		return true;
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}
}
