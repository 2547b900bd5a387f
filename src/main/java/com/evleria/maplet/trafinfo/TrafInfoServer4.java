/*
 * Static JNI bindings behind TrafInfoMgr4, loaded from library t4, or t4_u when HelloMap.isUsr()
 * is true. Every method is static synchronized, so calls from drawing, route parsing and data
 * feeding run one at a time on the class lock.
 */
package com.evleria.maplet.trafinfo;

import android.graphics.Bitmap;

import com.evleria.maplet.HelloMap;

public class TrafInfoServer4 {

	static {
		try {
			if(!HelloMap.isUsr()){
				System.loadLibrary("t4"); 
			} else {
				System.loadLibrary("t4_u");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized native void setupDataPath(String path);
	public static synchronized native void clean();
	public static synchronized native void setCityCode(int cityCode);
	public static synchronized native void putTrafInfoData(int mapid, int linkid, int dir, int key, int value);
	public static synchronized native int getLinkTrafStat(int mapid, int linkid, int dir);
	public static synchronized native int getTrafImage(int sizew,int sizeh,
	                                                   int cenlon, int cenlat, int zoom, int angle, Bitmap res);
	/**
	 * TrafInfoMgr4 calls setCityCode before this and treats a null result as no record for the
	 * code.
	 */
	public static synchronized native byte [] getTILocation(int locCode);
	
}
