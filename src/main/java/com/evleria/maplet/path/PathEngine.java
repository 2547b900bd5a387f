package com.evleria.maplet.path;

import com.evleria.maplet.HelloMap;

/**
 * Loads one of two native path libraries depending on HelloMap.isUsr() and exposes native calls
 * for path data, distances and route finding. Several of these calls are synchronized on the
 * class, so they run one at a time across threads.
 */
public class PathEngine {
	static {
		try {
			if (!HelloMap.isUsr()) {
				System.loadLibrary("path7");
			} else {
				System.loadLibrary("path7_u");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static native void setupDataPath(String pathDir);

	public synchronized static native byte[] getLinkData(int mapid, int objid);

	public native static byte[] getLink(int mapid, int objid);

	public native static byte[] getNode(int mapid, int objid);

	public native static String getPathEngineVersion();

	public static native void cleanEngineData();

	public synchronized native static int getLonLatDist(int lon0, int lat0,
			int lon1, int lat1);

	public synchronized native static int getBandDist(int dist0, int dist1);

	public synchronized native static void setEludedPath(int[] mapids, int[] linkids);

	public synchronized native static byte[] getBandObj(int lon, int lat);

	public synchronized native static byte[] findPath(int[] slons, int[] slats,
			int avoidFlag, int distMode, int exFlag);
}
