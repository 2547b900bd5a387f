/*
 * Declares the native POI search library; the static block loads i2_u when HelloMap.isUsr() is
 * true and i2 otherwise. The search methods return byte arrays that start with an int record
 * count, which MapletEngine decodes into MapPoint lists. Every native except setupDataPath is
 * synchronized, so those calls run one at a time on the class lock.
 */
package com.evleria.maplet.engine;

import com.evleria.maplet.HelloMap;

public class POIEngine {
	static {
		try {
			if(!HelloMap.isUsr())
			{
				System.loadLibrary("i2");
			}
			else
			{
				System.loadLibrary("i2_u");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static native void setupDataPath(String dataPath); // 设置引擎数据路径
	public static native synchronized byte[] getPOIData(String searchWord, int cityId, int resLimit, int[] kindID);
	public static native synchronized byte[] getInputData(String searchWord, int cityId, int resLimit, int[] kindID);
	public static native synchronized byte[] getPOIByAddr(String searchWord, int cityId, int resLimit, int[] kindID); 
	public static native synchronized byte[] getPOIByTele(String searchWord, int cityId, int resLimit, int[] kindID); 
	public static native synchronized byte[] getPOIDataByPY(String searchWord, int cityId, int resLimit); 
	public static native synchronized void clean();
	public static native synchronized String getPOIAddress(int lon, int lat, int poiID);
	public static native synchronized String getPOITelephone(int lon, int lat, int poiID);
	public static native synchronized String getPOIEngineVersion();
}
