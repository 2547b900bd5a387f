/*
 * Static JNI bindings loaded at class initialisation from library t2, or t2_u when
 * HelloMap.isUsr() is true. clean, updateTrafInfo and getTrafImage are synchronized on the class;
 * setupDataPath and putdata are not.
 */
package com.evleria.maplet.trafinfo;

import android.graphics.Bitmap;

import com.evleria.maplet.HelloMap;

public class TrafInfoServer2 {
	static {
		try {
			if(!HelloMap.isUsr()){
				System.loadLibrary("t2"); 
			} else {
				System.loadLibrary("t2_u");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static native void setupDataPath(String path);
	public static native synchronized void clean();
	public static native synchronized void updateTrafInfo();
	public static native void putdata(int linkhead, int linktail, int key, int status);
	public static native synchronized int getTrafImage(int sizew,int sizeh,
			int cenlon, int cenlat, int zoom, int angle, Bitmap res);
}
