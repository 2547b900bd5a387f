/*
 * Drives the GL frame loop for the 3D map, keeping M3DEngine's center, zoom and rotation in step
 * with a MapController and rendering each frame from the six camera values held in M3DController.
 * Every registered M3DLayer is called before and after that render, and again when the surface is
 * created or resized. On creation it loads the engine's data, pushes the map's current state,
 * tells layers the renderer is ready, then notifies data-loading listeners. Another frame is
 * requested while the engine or the map animation reports more work.
 */
package com.evleria.m3d;

import android.opengl.GLSurfaceView;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.MapRotator;
import com.evleria.maplet.mapex.MapZoomer;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class M3DRenderer implements GLSurfaceView.Renderer, MapController.MapStatusListener {
	interface DataLoadingListener{
		public void onDataLoaded();
	}
	
	private MapController m_MapCtrl;
	private MapCoordinate m_Focus;
	private MapZoomer m_Zoomer;
	private MapRotator m_Rotator;
	private M3DController m_3DCtrl;
	private String datadir;
	
	/**
	 * Read on the GL thread and changed from other threads; every access here synchronizes on the
	 * list itself.
	 */
	private List<M3DSurface.M3DLayer> lisList = new ArrayList<M3DSurface.M3DLayer>();
	private List<DataLoadingListener> dataLisList = new ArrayList<DataLoadingListener>();
	/**
	 * Adding the same listener twice keeps a single entry.
	 */
	public void addDataLoadingListener(DataLoadingListener lis)
	{
		if(!dataLisList.contains(lis))
			dataLisList.add(lis);
	}
	public void removeDataLoadingListener(DataLoadingListener lis)
	{
		dataLisList.remove(lis);
	}

	private M3DSurface surface;
	public M3DRenderer(M3DSurface surf, M3DController cont,MapController mapController, String dir)
	{
		super();
		datadir = dir;
		surface = surf;
		m_3DCtrl = cont;
		m_MapCtrl = mapController;
		m_Focus = mapController.getCenterRef();
		m_Zoomer = mapController.getZoomer();
		m_Rotator = mapController.getRotator();
		// status mask of the map changes this renderer follows
		m_MapCtrl.registerStatusListener(this, MapController.LISTENER_TYPE_ALL);
	}
	
	public void addM3DLayer(M3DSurface.M3DLayer lis)
	{
		synchronized (lisList) {
			if(!lisList.contains(lis))
				lisList.add(lis);
		}
	}
	
	public void removeM3DLayer(M3DSurface.M3DLayer lis)
	{
		synchronized (lisList) {
			lisList.remove(lis);
		}
	}

	/**
	 * Per frame: beforeRender on all layers, the engine render, then onRender with the engine's
	 * return value.
	 */
	public void onDrawFrame(GL10 gl) {
		synchronized (lisList) {
			for(M3DSurface.M3DLayer lis : lisList)
			{
				lis.beforeRender(gl);
			}
		}
		int ret = M3DEngine.render(1, m_3DCtrl.ex,m_3DCtrl.ey,m_3DCtrl.ez, m_3DCtrl.lx,m_3DCtrl.ly,m_3DCtrl.lz);
        // A nonzero engine result asks for another frame; so does a map animation that still has
        // steps.
        if(ret != 0)
        {
        	surface.requestRender();
        }
		if(m_MapCtrl.stepAnimation()) {
			surface.requestRender();
		}
		synchronized (lisList) {
			for(M3DSurface.M3DLayer lis : lisList)
			{
				lis.onRender(gl,ret);
			}
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Updates the surface's window geometry before resizing the engine, so both use the new
		// size.
		surface.onSizeChanged(width, height, 0, 0);
		M3DEngine.resize(width, height,30,5, 1000);
		// This loop, and the one in onSurfaceCreated, holds the same lisList lock used in
		// onDrawFrame.
		synchronized (lisList) {
			for(M3DSurface.M3DLayer lis : lisList)
			{
				lis.onSurfaceChanged(gl, width, height);
			}
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if(M3DEngine.load(datadir)==true){
			System.out.println("Load success!");
		} else {
			System.out.println("Load fail!");
		}

		// Engine setup, then the map's current center, zoom and rotation are pushed so the engine
		// starts at the map's present state.
		M3DEngine.scale(0.05f, 0.05f, 0.05f);
		M3DEngine.glmEnable(M3DEngine.GLM_BD);
		M3DEngine.glmDisable(M3DEngine.GLM_CURSOR);
		
		M3DEngine.setCenter(m_Focus.x, m_Focus.y);
		M3DEngine.setzoomval(m_Zoomer.getZoomVal());
		// An angle of 0 turns rotation off; any other angle is sent negated.
		if(m_Rotator.getAngle()==0)
			M3DEngine.closeRotate();
		else
			M3DEngine.rotate(-m_Rotator.getAngle());
		
		synchronized (lisList) {
			for(M3DSurface.M3DLayer lis : lisList)
			{
				lis.onRenderReady(gl);
			}
		}

		// Data listeners run last, once the layers have been told the renderer is ready.
		for(DataLoadingListener lis : dataLisList)
		{
			lis.onDataLoaded();
		}
	}
	
	/**
	 * Mirrors one map change into the engine; other type codes are ignored.
	 */
	public void onMapStatusChanged(int type, int value) {
		switch(type)
		{
		case 1: // center moved
			M3DEngine.setCenter(m_Focus.x, m_Focus.y);
			break;
		case 4: // zoom changed
			M3DEngine.setzoomval(m_Zoomer.getZoomVal());
			break;
		case 2: // rotation changed
			if(m_Rotator.getAngle()==0)
				M3DEngine.closeRotate();
			else
				M3DEngine.rotate(-m_Rotator.getAngle());
			break;
		}
	}
}
