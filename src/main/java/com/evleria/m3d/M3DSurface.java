/*
 * Hosts the 3D map as a FrameLayout: a GL view at the bottom with a user-icon layer and a label
 * layer stacked above it, all sharing one MapController, M3DController and M3DRenderer built from
 * the data directory. It registers background, label and user-point layers with the renderer and
 * can add or drop a traffic layer on demand. Point, polyline and object calls are forwarded to the
 * user-icon layer, which also answers the map data queries made through this class as
 * MapDataProvider. Night mode is held here and re-applied to the engine each time its data loads.
 */
package com.evleria.m3d;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.evleria.maplet.MapDataProvider;
import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapObj;
import com.evleria.maplet.MapWindow;
import com.evleria.maplet.mapex.MapController;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class M3DSurface extends FrameLayout implements M3DRenderer.DataLoadingListener, MapDataProvider {
	private MapWindow m_MapWindow = new MapWindow();
	private M3DController m_3DController = new M3DController();
	private MapController m_MapController;
	private M3DRenderer m_Renderer;

	private M3DGLSurface map3d;
	private M3DIcons icomMgr;
	private M3DLabelLayer labelContext;
	private M3DUsrIcon usrPointLayer;

	private boolean bNightMode;
	private MapBGLayer mapbg;
	private TrafInfoLayer trafinfoLayer;

	public interface M3DLayer {
		public void onRenderReady(GL10 gl);

		public void beforeRender(GL10 gl);

		public void onRender(GL10 gl, int ret);

		public void onSurfaceChanged(GL10 gl, int width, int height);
	}

	public M3DSurface(Context context, String dir, int cenlon, int cenlat,
			int zoom) {
		super(context);

		// Map data is read from the mapdata folder under dir, and this view serves as the
		// controller's data provider.
		m_MapController = new MapController(cenlon, cenlat, zoom, dir
				+ "mapdata/", m_MapWindow, this, m_3DController);
		m_Renderer = new M3DRenderer(this, m_3DController, m_MapController, dir);

		map3d = new M3DGLSurface(context, m_MapController, m_3DController,
				m_Renderer);
		// Added first, so it sits below the overlays added next.
		this.addView(map3d);
		
		icomMgr = new M3DIcons(context, dir+"mapdata/mapertheme/.poiicon/icon");
		usrPointLayer = new M3DUsrIcon(context,icomMgr);
		this.addView(usrPointLayer);
		
		labelContext = new M3DLabelLayer(context, this, icomMgr);
		this.addView(labelContext);
		mapbg = new MapBGLayer(this);

		// Layers get renderer callbacks in the order they are added here.
		m_Renderer.addM3DLayer(mapbg);
		m_Renderer.addM3DLayer(labelContext);
		m_Renderer.addM3DLayer(usrPointLayer);

		bNightMode = false;
		// Lets onDataLoaded restore night mode after the engine loads.
		m_Renderer.addDataLoadingListener(this);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		m_MapWindow.m_iStartX = 0;
		m_MapWindow.m_iStartY = 0;
		m_MapWindow.m_iWindowWidth = w;
		m_MapWindow.m_iWindowHeight = h;
		m_MapWindow.m_iFocusX = w / 2;
		m_MapWindow.m_iFocusY = h / 2;
		m_3DController.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void finalize()
	{
		// Layers leave the renderer before being finalized, so no later frame calls into them.
		m_Renderer.removeM3DLayer(mapbg);
		m_Renderer.removeM3DLayer(labelContext);
		m_Renderer.removeM3DLayer(usrPointLayer);
		mapbg.finalize();
		labelContext.finalize();
	}

	public void onResume() {
		if(map3d == null) {
			map3d = new M3DGLSurface(getContext(), m_MapController, m_3DController, m_Renderer);
			// Index 0 puts the new GL view back below the overlays.
			addView(map3d, 0);
		}
	}

	/**
	 * Drops the GL view entirely; requestRender does nothing until onResume builds a new one.
	 */
	public void onPause() {
		if(map3d != null) {
			removeView(map3d);
			map3d = null;
		}
	}

	public void requestRender() {
		if(map3d != null) {
			map3d.requestRender();
		}
	}

	public MapController getController() {
		return m_MapController;
	}

	public void addM3DLayer(M3DLayer lis) {
		m_Renderer.addM3DLayer(lis);
	}

	public void removeM3DLayer(M3DLayer lis) {
		m_Renderer.removeM3DLayer(lis);
	}

	/**
	 * Turning on creates the traffic layer only once; turning off unregisters it before finalizing
	 * it and clears the field, which getTrafInfoStat reports.
	 */
	public void setTrafInfoStat(boolean stat) {
		if(stat) {
			if(trafinfoLayer == null) {
				trafinfoLayer = new TrafInfoLayer(this);
				m_Renderer.addM3DLayer(trafinfoLayer);
			}
		} else {
			if(trafinfoLayer != null) {
				m_Renderer.removeM3DLayer(trafinfoLayer);
				trafinfoLayer.finalize();
				trafinfoLayer = null;
			}
		}
	}

	public boolean getTrafInfoStat() {
		return trafinfoLayer != null;
	}

	public void onTrafInfoUpdated() {
		if(trafinfoLayer != null) {
			trafinfoLayer.reset();
		}
	}

	/**
	 * Acts only on a real change, switching the engine and background and then resetting the
	 * labels.
	 */
	public void setNightMode(boolean flag) {
		if(bNightMode != flag) {
			bNightMode = flag;
			if(bNightMode) {
				M3DEngine.setNightMode(1);
				mapbg.setNightMode(true);
			} else {
				M3DEngine.setNightMode(0);
				mapbg.setNightMode(false);
			}
			labelContext.reset();
		}
	}

	public boolean isNightMode() {
		return bNightMode;
	}

	/**
	 * Runs after each engine load in onSurfaceCreated, so a rebuilt surface keeps the chosen mode.
	 */
	public void onDataLoaded() {
		if(bNightMode) {
			M3DEngine.setNightMode(1);
		} else {
			M3DEngine.setNightMode(0);
		}
	}

	public int addPoint(int x, int y, short z, int id, String disc, int modid) {
		return usrPointLayer.addPoint(x,y,z,id,disc,modid);
	}
	public int addPoint(int x, int y, short z, int id, String disc, Drawable drawable) {
		return usrPointLayer.addPoint(x,y,z,id,disc,drawable);
	}
	public int updatePointXY(int nID, int ilon, int ilat, short z) {
		return usrPointLayer.updatePointXY(nID,ilon,ilat,z);
	}
	public int updatePointIcon(int nID, int newtype) {
		return usrPointLayer.updatePointIcon(nID,newtype);
	}
	public int updatePointIcon(int nID, Drawable newicon) {
		return usrPointLayer.updatePointIcon(nID,newicon);
	}
	public int addPline(final int[] x, final int[] y, final short[] z, String disc, int style){
		return usrPointLayer.addPline(x, y, z, disc, style);
	}

	/**
	 * Clears the engine's objects and the user layer's objects.
	 */
	public void removeAllObjs(){
		M3DEngine.removeAllObjs();
		usrPointLayer.removeAllObjs();
	}

	/**
	 * The user layer is tried first; only when it reports no such id does the engine remove it.
	 */
	public void removeObj(int id){
		if(!usrPointLayer.removeObj(id))
			M3DEngine.removeObj(id);
	}

	/**
	 * Queries made through MapDataProvider are answered by the user layer alone.
	 */
	public void getData(MapEnvelope env, int zoom, int type, List<MapObj> res) {
		usrPointLayer.getData(env, zoom, type, res);
	}
}
