/*
 * Static bridge to a native traffic library, chosen by HelloMap.isUsr() and loaded when the class
 * initialises; clean and getTrafImage are synchronized on the class, so they never run at once.
 */
package com.evleria.maplet.trafinfo;

import android.graphics.Bitmap;

import com.evleria.maplet.HelloMap;

public class TrafInfoServer {
	
	static{ 
		try{
			if (!HelloMap.isUsr()) {
				System.loadLibrary("t2");
			} else {
				System.loadLibrary("t2_u");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static native void setupDataPath(String dataPath);
	public static native void putdata(int meshId, int linkId, int direction, int state);
	public static native void updateTrafInfo();
	public static synchronized native void clean();
	public static synchronized native int getTrafImage(int x, int y, int imgW, int imgH, int level, int tileIndex, Bitmap bitmap);
}
