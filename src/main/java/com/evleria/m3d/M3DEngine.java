/*
 * Exposes the native map renderer as static methods and loads one of two native libraries, chosen
 * by HelloMap.isUsr(), when the class is first used. The GLM_ constants are integer ids passed to
 * native code. The methods cover rotation, pitch, centering, zoom and tile layers, coordinate
 * conversion, map objects, map loading and the per-frame render call. Methods marked synchronized
 * lock on the class, so they exclude one another but not the unsynchronized ones.
 */
package com.evleria.m3d;

import android.graphics.Bitmap;

import com.evleria.maplet.HelloMap;

public class M3DEngine {
	static{
	  // An UnsatisfiedLinkError here leaves the class unusable, and every later native call fails.
	  if(!HelloMap.isUsr())System.loadLibrary("m3d");
      else System.loadLibrary("m3d_u");
	}
	/**
	 * GLM_VERSION and GLM_LABEL share the value 1, so native code receives the same id for both.
	 */
	public static final int GLM_VERSION=1;
	public static final int GLM_LABEL=1;
	public static final int GLM_ROUTEHEIGHT=2;
	public static final int GLM_DEBUG=0;
	public static final int GLM_MODEL=3;
	public static final int GLM_SKY=5;
	public static final int GLM_FOG=6;
	public static final int GLM_LIGHT=7;
	public static final int GLM_CURSOR=4;
	public static final int GLM_MAPZOOMINDEX=1013;

	public static final int GLM_MODEL_CNT=1011;
	public static final int GLM_MODEL_TRI_CNT=1012;
	public static final int GLM_ICON=8;

	/**
	 * Ids from 1001 upward stay apart from the feature ids 0 to 10 above.
	 */
	public static final int GLM_TRIANGLE_CNT=1001;
	public static final int GLM_VECTOR_CNT=1002;
	public static final int GLM_LABEL_CNT= 1003 ;
	public static final int GLM_LABEL_DRAWCNT= 1004 ;
	public static final int GLM_POINT_CNT= 1005 ;
	public static final int GLM_POINT_DRAW_CNT= 1006 ;
	public static final int GLM_PLINE_CNT= 1007 ;
	public static final int GLM_PLINE_TRI_CNT= 1008;
	public static final int GLM_REGION_CNT= 1009 ;
	public static final int GLM_REGION_TRI_CNT= 1010 ;

	public static final int GLM_BD=9;
    public static final int GLM_BD_CNT=1014;
    public static final int GLM_BD_TRI_CNT=1015;
    public static final int GLM_ROUTE=10;

	public static native void rotate(int degree);
	public static native void closeRotate();
	public static native int getRotateAngle();

	public static native void setLookAngle(int degree);

	public static native void setCenter(int x,int y);
	public static native void getCenter(int[] centerlonlat);

	public static native void scale(float scale, float fx, float fy);

	public static native void resetTilesLayer(int zoom);
	public static native int getToDrawTile(int zoom,int[] texinfo);
	public static native void updateTilesLayerMap(int zoom,int tileX,int tileY,int textureID,int xyoffset);
	public static native void setTilesLayerMap(int zoom,Bitmap mapbmp,int tileX,int tileY);
	public static native boolean zoomIn();
	public static native boolean zoomOut();

	public static native void setTilesLayerVisibility(int zindex,int visib);
    public static native void setzoom(int zindex);
	
	public static native void setzoomval(int z);	
	public static native int getZoomValue();	
	public static native void resize(int width, int height,int centerY,float dx,float dx2);
	public static native int glmGetInteger(int what);
	/**
	 * glToPixel, lonlatToPixel and lonlatToGL pack two values into one int; M3DCar reads x from
	 * the signed high 16 bits and y from the signed low 16 bits, so 0x0064FFF6 gives x 100 and y
	 * -10.
	 */
	public static native int glToPixel(int x, int y, int z);
	public static native int glToLonLat(int x, int y,int[] LonLat);
	public static native int pixelToLonLat(float x, float y,int[] LonLat);
	public static native int lonlatToPixel(int lon, int lat, int alt);
	public static native int lonlatToGL(int lon, int lat, int alt);
	public static native float[] getGLModelMat();
    public static native float[] getGLProjMat();
    public static native int[] getGLViewPort();
    public static native void scrollBy(int dx,int dy);
    
    public static native void setNightMode(int mode);
    public static native void glmDisable(int what);
    public static native void glmEnable(int what);
    /**
     * Object edits share the class lock with render, so they cannot overlap a frame drawn on
     * another thread.
     */
    public static synchronized native int  addPoint(int lon, int lat, short iconId, String  pText, int data);
    public static synchronized native void updatePointXY(int p, int lon,int lat,short nIcon);
    public static synchronized native void updatePointMod(int pid,int data) ;
    public static synchronized native int addPline(int[] lonpbuf, int[] latpbuf, short[] layers, String pln, int count,int mod);
    public static synchronized native byte[] getLabelContext(int data);
    public static synchronized native void removeObj(int index);
    public static synchronized native void removeAllObjs();
    public static synchronized native void unload();
    public static synchronized native boolean load(String mapfile);
    /**
     * Synchronized, so a frame cannot run while load, unload or an object edit holds the lock.
     */
    public static synchronized native int render(int cardir_alpha, float dx, float dy, float rotdirx, float rotdiry, float rotdirz, float rotangle);
    public static native int confTypeToIconID(int type);

    public static synchronized native void onLowMemory();
    public static synchronized native void removeTilesLayer(int sceneID);
    public static synchronized native int addTilesLayer(int size, int tilenum);
}
