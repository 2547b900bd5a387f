package com.evleria.maplet.mapex;

import android.content.Context;

import com.evleria.maplet.MapDataProvider;
import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapObj;
import com.evleria.maplet.MapPointInfo;
import com.evleria.maplet.MapletEngine;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.maplet.tools.ByteBuffer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * 地图引擎信息类</br>
 * 实现获取地图的版本信息、制图信息以及某点附近的POI信息
 */
public class MapEngine
{
	//查询制图对象的对象类型
	public static final int LAYERMGR_QUERY_PLINE = 0x00F0;
	//查询制图对象的对象类型
	public static final int LAYERMGR_QUERY_REGION = 0x0F00;
	//查询制图对象的对象类型
	public static final int LAYERMGR_QUERY_POINT = 0x000F;
	
	//Context
	private Context m_Context;
	//控制类
	private MapController m_Controler;
	//数据提供接口
	private MapDataProvider m_DataProvider;
	//地图投影显示类
	private Projection m_Projection;
	//地图版本信息
	private String m_dataVersion;
	//地图制图信息
	private String m_CensorCode;
	private String m_ISBNCode;
	
	/**
	 * 构造函数</br>
	 * 在该函数内部,会读取地图包的初始版本信息,并进行初始化工作。
	 * @param context 			引用上下文
	 * @param cotrl				引用地图控制类
	 * @param datadir			读取地图包的绝对路径
	 * @param dataProvider		数据提供类
	 */
	public MapEngine(Context context, MapController cotrl,
			String datadir, MapDataProvider dataProvider)
	{
		// On an IOException the version and code fields stay null, yet construction goes on.
		RandomAccessFile navfile = null;
		try
		{
			// Seven ints read from the header form the version string, so the buffer must hold at
			// least 7*4 = 28 bytes; it takes the rest of the file, where the two codes follow.
			int versionnum[] = new int[7];
			int NAVIGATOR_VERSIONINFO_LENGTH = 28;
			navfile = new RandomAccessFile(datadir+"evleria.nav","r");
			byte versioninfo[] = new byte[Math.max(NAVIGATOR_VERSIONINFO_LENGTH, (int) navfile.length() - 4)];
			// The first 4 bytes of the file are skipped; the version block starts at offset 4.
			navfile.seek(4);
			navfile.readFully(versioninfo);
			//数据处理
			ByteBuffer myBuffer = ByteBuffer.wrap(versioninfo);
			for(int i=0;i<7;i++)
			{
				versionnum[i] = myBuffer.getInt();
			}
			// Example: ints 3,5,7,9,11,2,1 give "3.05.070911.2.1".
			m_dataVersion = String.format("%d.%02d.%02d%02d%02d.%d.%d", versionnum[0],versionnum[1],
					versionnum[2],versionnum[3],versionnum[4],versionnum[5],versionnum[6]);
			// The two length-prefixed code strings are read only if the buffer holds more than the
			// 28 version bytes.
			if(myBuffer.hasRemaining())
			{
				int codelength = myBuffer.getInt();
				m_CensorCode = myBuffer.getUNIString(codelength);
				codelength = myBuffer.getInt();
				m_ISBNCode = myBuffer.getUNIString(codelength);
			}
		}
		catch (IOException e)
		{
			//版本读取失败,版本信息保持为空
		}
		finally
		{
			if(navfile != null )
			{
				try
				{
					//关闭被打开的地图引擎包
					navfile.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		m_Context = context;
		m_Controler = cotrl;
		m_DataProvider = dataProvider;
		// The projection is fetched once here, so the controller must already hold it when the
		// engine is built.
		m_Projection = m_Controler.getProjection();

	}
	
	/**
	 * 获得程序的上下文
	 * @return  context			返回上下文
	 */
	public Context getContext()
	{
		return m_Context;
	}
	
	/**
	 * 获得数据的版本
	 * @return 					返回数据版本号
	 */
	public String getDataVersion()
	{
		return m_dataVersion;
	}
	
	/**
	 * 获得制图单位信息
	 * @return 					返回制图单位
	 */
	public String getCensorCode()
	{
		return m_CensorCode;
	}
	
	/**
	 * 获得发布单位号
	 * @return 					返回发布单位号
	 */
	public String getISBNCode()
	{
		return m_ISBNCode;
	}
	
	/**
	 * 获得地图控制类
	 * @return 					返回地图控制类的引用
	 */
	public MapController getController()
	{
		return m_Controler;
	}

	/**
	 * 获取指定点的制图信息
	 * @param lon				经度坐标
	 * @param lat				纬度坐标
	 * @param datalayerstat		传给制图信息对象的ID
	 * 
	 * @return   			    制图信息
	 */
	//根据x 和 y 查制图信息
	public MapPointInfo MapGetMapPointInfo(int lon, int lat, int datalayerstat)
	{
		return new MapPointInfo(this,lon,lat,datalayerstat);
	}
	
	/**
	 * 获得目标点周围的POI点的信息
	 * @param lon				经度坐标
	 * @param lat				纬度坐标
	 * 
	 * @return   			               目标点附近的POI点的信息
	 */
	public ArrayList MapGetMapPointList(int lon, int lat)
	{
		int centerdist = 1000 ;
		MapPointEx nearestpoi = null;
		ArrayList res = new ArrayList(3);
		ScrCoordinate scrcoor = new ScrCoordinate();
		
		MapPointEx destpoi = new MapPointEx(lon, lat, null, 0, 0);
		MapEnvelope mapenv = new MapEnvelope();
		
		int datamask = MapEngine.LAYERMGR_QUERY_POINT;
		// The query box is 80 units per zoom step in longitude and 64 in latitude around the
		// point, i.e. 16 pixels at the projection's 5 and 4 units per pixel.
		mapenv.m_iStartLon = lon - (int)m_Controler.getZoomVal() * 16*5 ;
		mapenv.m_iEndLon   = (int)m_Controler.getZoomVal() * 16*5 + lon;
		mapenv.m_iStartLat = lat - (int)m_Controler.getZoomVal() * 16*4 ;
		mapenv.m_iEndLat   = (int)m_Controler.getZoomVal() * 16*4 + lat;
		DataSet pQueryDataSet = MapletEngine.getMapData(mapenv, (int)m_Controler.getZoomVal(), datamask);
		if(pQueryDataSet != null)
		{
			// Every point gets screen coordinates first, because the nearness test below is done
			// in pixels.
			for(int i=0; i<pQueryDataSet.m_pPointList.size(); i++)
			{
				MapPointEx poi = (MapPointEx) pQueryDataSet.m_pPointList.get(i);
				
				m_Projection.toPixels(poi.m_pLonLatx,poi.m_pLonLaty,scrcoor);
				poi.m_ScreenX = scrcoor.x;
				poi.m_ScreenY = scrcoor.y;				
			}
			
			List<MapObj> usrList = new java.util.ArrayList<MapObj>();
			// Points from the data provider go into usrList and are cast to MapPointEx, so the
			// provider must only return MapPointEx for point queries.
			m_DataProvider.getData(mapenv,(int)m_Controler.getZoomVal(),datamask,usrList);
			for (int i=0;i<usrList.size();i++)
			{
				MapPointEx p = (MapPointEx) usrList.get(i);
				m_Projection.toPixels(p.m_pLonLatx,p.m_pLonLaty,scrcoor);
				p.m_ScreenX = scrcoor.x;
				p.m_ScreenY = scrcoor.y;
			}
			
			m_Projection.toPixels(destpoi.m_pLonLatx,destpoi.m_pLonLaty,scrcoor);
			destpoi.m_ScreenX = scrcoor.x;
			destpoi.m_ScreenY = scrcoor.y;
			
			int dist = 0;
			// Only named points within 16 pixels are kept; centerdist starts at 1000, so the first
			// match always becomes the nearest.
			for(int i=0; i<usrList.size(); i++)
			{
				MapPointEx poi = (MapPointEx) usrList.get(i);
				if(poi.m_pName == null) continue;
				dist = (int)Math.sqrt((poi.m_ScreenX-destpoi.m_ScreenX)*(poi.m_ScreenX-destpoi.m_ScreenX)
									+(poi.m_ScreenY-destpoi.m_ScreenY)*(poi.m_ScreenY-destpoi.m_ScreenY));
				if(dist <= 16)
				{
					if(dist < centerdist)
					{
						res.append(nearestpoi);
						nearestpoi = poi;
						centerdist = dist;                       //距离取最小
					}
					else
					{
						res.append(poi);
					}
				}
			}
			
			for(int i=0; i<pQueryDataSet.m_pPointList.size(); i++)
			{
				MapPointEx poi = (MapPointEx) pQueryDataSet.m_pPointList.get(i);
				if(poi.m_pName == null) continue;
				dist = (int)Math.sqrt((poi.m_ScreenX-destpoi.m_ScreenX)*(poi.m_ScreenX-destpoi.m_ScreenX)
									+(poi.m_ScreenY-destpoi.m_ScreenY)*(poi.m_ScreenY-destpoi.m_ScreenY));
				if(dist <= 16)
				{
					if(dist < centerdist)
					{
						// Here the old nearest is appended before it is replaced, as in the
						// usrList loop, so the nearest so far is appended only at the
						// end.
						res.append(nearestpoi);
						nearestpoi = poi;
						centerdist = dist;                       //距离取最小
					}
					else
					{
						res.append(poi);
					}
				}
			}
			// The nearest point, if any matched, is appended last; append skips null.
			res.append(nearestpoi);
			// The dataset's lists are cleared and dropped, so the dataset must not be used after
			// this call.
			pQueryDataSet.m_pPlineList.clear();
			pQueryDataSet.m_pPlineList = null;
			pQueryDataSet.m_pPointList.clear();
			pQueryDataSet.m_pPointList = null;
			pQueryDataSet.m_pRegionList.clear();
			pQueryDataSet.m_pRegionList = null;
			
			pQueryDataSet.m_pUsrPlineList.clear();
			pQueryDataSet.m_pUsrPlineList = null;
			pQueryDataSet.m_pUsrPointList.clear();
			pQueryDataSet.m_pUsrPointList = null;
			pQueryDataSet.m_pUsrRegionList.clear();
			pQueryDataSet.m_pUsrRegionList = null;
			
			return res;
		}
		// Null means the map query gave no dataset, not that no point was near.
		return null;
	}
	
	
	/**
	 * 获取指定点范围指定关键字的POI的信息
	 * @param cenlon			经度坐标
	 * @param cenlat			纬度坐标
	 * @param radius			制定的静图范围半径
	 * @param textfilter		标题关键字
	 * @param kindfilter	     POI的所属分类
	 * @param searchrescnt		返回结果的数量上限 
	 * 
	 * @return   			目标点周围的POI点的信息
	 */
	public ArrayList MapGetPOIData(int cenlon, int cenlat, int radius, String textfilter,
	                               int []kindfilter, int searchrescnt)
	{
		// The search starts with a box of 40*40 = 1600 units each side of the centre and doubles
		// intRadius each round while it is below radius.
		int intRadius = 40;
		int objcntlimit = 128;
		if(searchrescnt > 0)
		{
			objcntlimit = searchrescnt;
		}
		byte[] mapdata;
		int poicnt;
		char charfilter[] = null;
		if(textfilter != null)
		{
			charfilter = new char[textfilter.length()];
			textfilter.getChars(0, textfilter.length(), charfilter, 0);
		}
		MapPointEx poi;
		MapEnvelope env = new MapEnvelope();
		// The list is sized by searchrescnt, which may be 0 or negative even though objcntlimit
		// then falls back to 128.
		ArrayList res = new ArrayList(searchrescnt);
		while(intRadius < radius)
		{
			res.clear();
			env.m_iStartLon = cenlon-intRadius*40;
			env.m_iStartLat = cenlat-intRadius*40;
			env.m_iEndLon = cenlon+intRadius*40;
			env.m_iEndLat = cenlat+intRadius*40;
			intRadius *= 2;
			mapdata = MapletEngine.getMapData(env.m_iStartLon, env.m_iStartLat,
												env.m_iEndLon, env.m_iEndLat,
												-1, MapEngine.LAYERMGR_QUERY_POINT);
			if(mapdata != null)
			{
				ByteBuffer myBuffer = ByteBuffer.wrap(mapdata);
				poicnt = myBuffer.getInt();
				// When the box holds fewer raw points than the limit, the next, larger box is
				// tried without parsing; the last box is always parsed.
				if(poicnt < objcntlimit && intRadius < radius)
				{
					continue;
				}
				// Parsing stops at 256 kept points, whatever the limit.
				for(int i=0; i<poicnt && res.size()<256; i++)
				{
					poi = new MapPointEx(myBuffer);

					if (!POIFiltePOIByKind(poi.m_iConfType,kindfilter)) continue;

					if (!POIFilteDataByName(poi.m_pName,charfilter)) continue;

					res.append(poi);
					
				}
			}
			else
			{
				// A null map result ends the search and null is returned.
				res = null;
				break;
			}
			// The loop ends once enough filtered points are kept; otherwise the next round clears
			// res and searches a larger box.
			if(res.size() >= objcntlimit)
			{
				break;
			}
		}
		return res;
	}  
	
	/**
	 * A null filter lets every name through; a null name fails any filter.
	 */
	private static boolean POIFilteDataByName(String pMapDataName, char[] pFilterStr)
	{
		if(pFilterStr==null) return true;
		if(pMapDataName==null) return false;
		//名称须包含关键字中的每一个字符
		for(int i=0;i<pFilterStr.length;i++)
		{
			if(pMapDataName.indexOf(pFilterStr[i])==-1)
				return false;
		}
		return true;
	}

	/**
	 * A filter code ending in 00 matches its whole class, e.g. 1200 matches 1234 because 1234/100
	 * == 1200/100; other codes need an exact match.
	 */
	private static boolean POIFiltePOIByKind(int iConfType,int[] pFilter)
	{
		if(pFilter != null)
		{
			for(int i=0;i<pFilter.length;i++)
			{
				if( iConfType == pFilter[i] ||
					(iConfType/100 == pFilter[i]/100) && (pFilter[i]%100 == 0)
					) return true;

			}
			return false;
		}
		return true;
	}	
}
