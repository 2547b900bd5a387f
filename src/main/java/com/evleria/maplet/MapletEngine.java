/*
 * Wraps the native map library and the POI search engine. Static methods forward to native calls
 * and turn the byte arrays those calls return into Java objects by reading a ByteBuffer in
 * sequence. Each section starts with an int count, and each record constructor consumes its own
 * bytes. The static block picks which native map library to load before any native method can run.
 * The synchronized natives lock on the class, so they run one at a time with each other; the Java
 * wrappers hold no lock and share no state.
 */
package com.evleria.maplet;

import android.graphics.Bitmap;

import com.evleria.maplet.engine.POIEngine;
import com.evleria.maplet.mapex.DataSet;
import com.evleria.maplet.mapex.MapPlineEx;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.maplet.mapex.MapRegionEx;
import com.evleria.maplet.tools.ByteBuffer;

import java.util.ArrayList;
import java.util.List;

public class MapletEngine {
	static {
		try {
			// HelloMap.isUsr() selects the library variant: true loads m4_u, false loads m4.
			if(!HelloMap.isUsr())
			{
				 System.loadLibrary("m4");
			}
			else
			{
				 System.loadLibrary("m4_u");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static native void setupDataPath(String dataPath);
	public static native void setFontScale(float fFontScale);
	public static native String getMapEngineVersion();
	public static native byte[] getThemeList();											// 获取地图引擎主题列表
	/**
	 * Synchronized on the class, so a render never runs at the same time as getMapData, clean or
	 * getAreaCodeNative.
	 */
	public static synchronized native int getMapImage(
			int			iLon,
			int			iLat,
			int			iZoom,
			int			iWidth,
			int			iHeight,
			int			iAngle,
			int         i3DAngle,
			int[]		phPixelBuf,
			Bitmap		pBitBuf
			);
	/**
	 * Parses the blob for the envelope into a DataSet: an int count of points and then the points,
	 * then the same for polylines and then for regions. Each record is read by its constructor, so
	 * the three sections must be read in this order. Returns null when the native call returns
	 * null.
	 */
	public static DataSet getMapData(MapEnvelope curEnvelope,int iMapIndex,int iLayerID)
	{
		byte[] mapdata = getMapData(
			curEnvelope.m_iStartLon ,
			curEnvelope.m_iStartLat ,
			curEnvelope.m_iEndLon	,
			curEnvelope.m_iEndLat	,
			iMapIndex				,
			iLayerID
			);
		if(mapdata != null)
		{
			int objCount = 0;
			// One counter covers all three sections: once 0x2800 points have been read, any
			// polyline or region makes the method return with only the points.
			int objCountLimit = 0x2800;
			ByteBuffer myBuffer = ByteBuffer.wrap(mapdata);
			DataSet res = new DataSet();
			int poicnt = myBuffer.getInt();
			int pluscnt = 0;
			int regcnt = 0;
			for(int i = 0;i<poicnt;++i)
			{
				// Once the cap is hit, what was read so far is returned, as the next count would be
				// read from wherever the buffer stopped.
				if(objCount++ >= objCountLimit) 
					return res;
				MapPointEx poi = new MapPointEx(myBuffer);
				res.m_pPointList.append(poi);
			}
			pluscnt = myBuffer.getInt();
			for(int i = 0;i < pluscnt;++i)
			{
				if(objCount++ >= objCountLimit) 
					return res;
				MapPlineEx pl = new MapPlineEx(myBuffer);
				res.m_pPlineList.append(pl);
			}
			regcnt = myBuffer.getInt();
			for(int i = 0;i < regcnt;++i)
			{
				if(objCount++ >= objCountLimit) 
					return res;
				MapRegionEx reg = new MapRegionEx(myBuffer);
				res.m_pRegionList.append(reg);
			}
			return res;
		}
		else
			return null;
	}
	public static synchronized native byte[] getMapData	(int left,int top,int right,int bottom,int iMapIndex,int iLayerID);
	public static native synchronized void clean(); //清除缓存
	public static native Bitmap allocLocBitmap(int x,int y);
	public static native Bitmap allocLocBitmapConf(int x,int y,int conf);
	public static native void freeLocBitmap(Bitmap bm);	
	public static native void setDispPois(int flag); //设置显示poi点，标注
	/***
	 * POI查询相关代码
	 */
	public static List<String> searchInputWord(String inputstr,int citycode,int reslimit,int []filteridarray)
	{
		// Keeps only the names, skipping records whose name is null, so the list can be shorter
		// than the count. A null result from the engine yields null rather than an empty list.
		byte[] searchRes = POIEngine.getInputData(inputstr,citycode,reslimit,filteridarray);
		if(searchRes != null)
		{
			List<String> resList = new ArrayList<String>();
			ByteBuffer myBuffer = ByteBuffer.wrap(searchRes);
			int poicnt = myBuffer.getInt();
			for (int i = 0;i<poicnt;++i) {
				MapPoint poi = new MapPoint(myBuffer);
				if(poi.m_pName != null)
					resList.add(poi.m_pName);
			}
			return resList;
		}
		else
			return null;
	}
	/**
	 * Merges several searches in a fixed order: pinyin matches first, then keyword matches, then
	 * address and telephone matches only while the total stays at 50 or fewer. Entries are not
	 * deduplicated, so a POI found by two searches appears twice. Never returns null.
	 */
	public static com.evleria.maplet.tools.ArrayList searchPOI(String poiName,int citycode,int reslimit,int []filteridarray)
	{
		// res stays null unless every char of the query is at most 256; in that case the pinyin
		// search gets the query in upper case.
		byte[] res = null;
		//获取拼音搜索的结果
		if(isAlphabet(poiName))
			res = POIEngine.getPOIDataByPY(poiName.toUpperCase(),citycode,reslimit);
		//获取关键字搜索的结果
		byte[] knowres = POIEngine.getPOIData(poiName,citycode,reslimit,filteridarray);
		com.evleria.maplet.tools.ArrayList resdata = new com.evleria.maplet.tools.ArrayList(10);
		com.evleria.maplet.tools.ArrayList pyresdata = new com.evleria.maplet.tools.ArrayList(10);
		com.evleria.maplet.tools.ArrayList knwresdata = new com.evleria.maplet.tools.ArrayList(10);
		ByteBuffer myBuffer;
		if(res != null)
		{
			myBuffer = ByteBuffer.wrap(res);
			int poicnt = myBuffer.getInt();
			for(int i = 0;i< poicnt;++i)
			{
				MapPoint poi = new MapPoint(myBuffer);
				// Pinyin hits whose name is longer than the query are dropped: query "BJ" (length
				// 2) keeps a two-character name but not a three-character one.
				if(poi.m_pName != null && poi.m_pName.length() <= poiName.length())
					pyresdata.append(poi);
			}
		}
		if(knowres != null)
		{
			myBuffer = ByteBuffer.wrap(knowres);
			int poicnt = myBuffer.getInt();
			for(int i = 0;i< poicnt;++i)
			{
				MapPoint poi = new MapPoint(myBuffer);
				knwresdata.append(poi);
			}
		}
		//优先返回拼音结果
		for(int i = 0;i < pyresdata.size(); ++i)
		{
			MapPoint poi = (MapPoint)pyresdata.get(i);
			resdata.append(poi);
		}
		//附加关键字的结果
		for(int i = 0;i < knwresdata.size(); ++i)
		{
			MapPoint poi = (MapPoint)knwresdata.get(i);
			resdata.append(poi);
		}		
		//结果不超过50条时获取地址搜索结果，仍不超过50条则获取电话搜索结果
		if(resdata.size() <= 50) 
		{
			// Example: 30 pinyin and keyword hits trigger the address search. If it adds 25 (total
			// 55), the telephone search is skipped; if it adds 15 (total 45), the telephone search
			// runs too.
			byte[] addres = POIEngine.getPOIByAddr(poiName,citycode,reslimit,filteridarray);
			if(addres != null)
			{
				myBuffer = ByteBuffer.wrap(addres);
				int poicnt = myBuffer.getInt();
				for(int i = 0;i< poicnt;++i)
				{
					MapPoint poi = new MapPoint(myBuffer);
					resdata.append(poi);
				}
			}
			if(resdata.size() <= 50) 
			{
				byte[] telres = POIEngine.getPOIByTele(poiName,citycode,reslimit,filteridarray);
				if(telres != null)
				{
					myBuffer = ByteBuffer.wrap(telres);
					int poicnt = myBuffer.getInt();
					for(int i = 0;i< poicnt;++i)
					{
						MapPoint poi = new MapPoint(myBuffer);
						resdata.append(poi);
					}
				}		
			}
		}
		return resdata;
	}
	/**
	 * Returns true for an empty string; any char above 256 rules out the pinyin search.
	 */
	private static boolean isAlphabet(String input)
	{
		for (int i = 0; i < input.length(); i++) {
			if (input.charAt(i) > 256) {
				return false;
			}
		}
		return true;
	}
	public static MapCityData getAreaCode(int lon,int lat,int nTag)
	{
		// Reads a one-byte city type, an int area code, then a one-byte name length. m_pName is
		// left unset when that length is zero, and the method returns null when the native call
		// returns null.
		byte[] resdata = getAreaCodeNative(lon,lat,nTag);
		if(resdata == null)
			return null;
        ByteBuffer myBuffer = ByteBuffer.wrap(resdata);
    	MapCityData res = new MapCityData();
    	res.m_iCityType = myBuffer.get();
    	res.m_iAreaCode = myBuffer.getInt();
    	int namelength = myBuffer.get();
    	if(namelength > 0)
    		res.m_pName = myBuffer.getUNIString(namelength);
    	return res;
	}
	private static synchronized native byte[] getAreaCodeNative(int lon,int lat,int nTag);
}
