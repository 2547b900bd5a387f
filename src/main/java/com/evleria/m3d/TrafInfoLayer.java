/*
 * Traffic overlay tile layer. It adds its own tiles layer to M3DEngine, allocates a 256x256 bitmap
 * through allocLocBitmapConf, and draws tiles with TrafInfoServer. While the zoom value is 1024 or
 * more, or TrafInfoMgr is not inited, it hides the layer and skips tile requests. Otherwise it
 * shows the layer and defers to the base class.
 */
package com.evleria.m3d;

import android.graphics.Bitmap;

import com.evleria.maplet.MapletEngine;
import com.evleria.maplet.trafinfo.TrafInfoMgr;
import com.evleria.maplet.trafinfo.TrafInfoServer;

import javax.microedition.khronos.opengles.GL10;

public class TrafInfoLayer extends MapTilesLayer {

	public TrafInfoLayer(M3DSurface surf) {
		super(surf);
	}
	@Override
	public void beforeRender(GL10 gl) {
		// A layerid of -1 means the engine layer has not been added yet; the layer is registered
		// only when something is missing.
		if ((buffer == null) || (-1 == this.layerid)) {
			if (-1 == this.layerid) {
				this.layerid = M3DEngine.addTilesLayer(8, 0);
			}
			if(buffer == null) {
				buffer = MapletEngine.allocLocBitmapConf(256, 256, 1);
			}
			M3DEngine.setTilesLayerMap(this.layerid, this.buffer, 256,
					256);
		}
	}
	@Override
	public void onRenderReady(GL10 gl) {
		if (buffer == null) {
			buffer = MapletEngine.allocLocBitmapConf(256, 256, 1);
		}
		// Always adds a new engine layer and replaces the id, unlike beforeRender.
		this.layerid = M3DEngine.addTilesLayer(8, 0);
		M3DEngine.setTilesLayerMap(this.layerid, this.buffer, 256, 256);
	}
	@Override
	public void onRender(GL10 gl, int ret) {
		if (M3DEngine.getZoomValue() >= 1024 || !TrafInfoMgr.inited) {
			M3DEngine.setTilesLayerVisibility(layerid, 0);
			return;
		}
		M3DEngine.setTilesLayerVisibility(layerid, 1);
		super.onRender(gl, ret);
	}
	@Override
	public void finalize() {
		// The engine layer is removed first, then the base class stops the worker and frees the
		// bitmap.
		M3DEngine.removeTilesLayer(this.layerid);
		super.finalize();
	}
	@Override
	public boolean getTile(int sizew, int sizeh, int cenlon, int cenlat,
			int zoom, int mapopt, Bitmap res) {
		// Erasing to 0 leaves a fully transparent tile when nothing is drawn. Returning true every
		// time means the base class always reports the tile.
		res.eraseColor(0);
		if (zoom >= 1024 || !TrafInfoMgr.inited) {
			return true;
		}
		TrafInfoServer.getTrafImage(sizew, sizeh, cenlon, cenlat, zoom, 0, res);
		return true;
	}
	
	public void reset() {
		M3DEngine.resetTilesLayer(this.layerid);
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

}
