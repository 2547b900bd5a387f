/*
 * Converts between screen pixels and map coordinates around a focus: the map point m_Focus sits at
 * the window's focus pixel, and each pixel spans zoom times 5 map units across and zoom times 4
 * vertically. When the rotator reports rotation, offsets are turned by its sin and cos, which are
 * scaled by 1024 and unscaled by a shift or a division. The window, focus, rotator and zoomer are
 * held by reference, so each call reads their current state.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapWindow;

/********************************************************************************
 * 地图坐标投影变换类(支持屏幕坐标和地图坐标二者间的转换)
 ********************************************************************************/
public class MapProjection implements Projection
{
	/**
	 * 屏幕像素到地图坐标的换算系数
	 */
	public static final int MAPCOORFACTORX = 5;
	public static final int MAPCOORFACTORY = 4;
	
	/**
	 * 地图最大经纬范围
	 * 全球应注意180度的回转问题
	 */
	public static final int MAXLON         = 648000000;          
	public static final int MAXLAT         = 324000000;
	
	private MapWindow m_MapWindow;
	private MapRotator m_Rotator;
	private MapZoomer m_Zoomer;
	private MapCoordinate m_Focus;
	
	/**
	 * 返回地图坐标对象
	 */
	public MapProjection(
			MapWindow win,
			MapCoordinate focus ,MapRotator rotator,
			MapZoomer zoomer)
	{
		m_MapWindow = win;
		m_Focus = focus;
		m_Rotator = rotator;
		m_Zoomer = zoomer;
	}
	
	/**
	 * 从点坐标到地理坐标
	 * @param x  	屏幕上点的横坐标
	 * @param y  	屏幕上点的纵坐标
	 * @param zoom  给定的scale
	 * @param coor  输出的经纬度对象
	 */
	void fromPixels(int x,int y,int zoom,MapCoordinate coor)
	{
		if(!m_Rotator.getRotateStat())
		{
			//无旋转对应关系
			coor.x = m_Focus.x + (x-m_MapWindow.m_iFocusX)*(zoom*MAPCOORFACTORX);
			// Screen y grows downward while latitude grows upward, so the y offset is subtracted;
			// e.g. at zoom 2, a pixel 10 below the focus gives focus.y - 80.
			coor.y = m_Focus.y - (y-m_MapWindow.m_iFocusY)*(zoom*MAPCOORFACTORY);
		}
		else 
		{
			//大级别上改变计算方式,解决可能的最大值溢出问题
			if(m_Zoomer.getZoomVal() < 1024)
			{
				//有旋转对应关系,需要再乘sin或cos
				int scrdx = m_MapWindow.m_iFocusX-x;
				int scrdy = m_MapWindow.m_iFocusY-y;
				coor.x = m_Focus.x - (((m_Rotator.getCos()*scrdx-m_Rotator.getSin()*scrdy)
										*zoom*MAPCOORFACTORX)>>10);
				coor.y = m_Focus.y + (((m_Rotator.getSin()*scrdx+m_Rotator.getCos()*scrdy)
										*zoom*MAPCOORFACTORY)>>10);
			}
			else
			{
				//有旋转对应关系,需要再乘sin或cos
				int scrdx = m_MapWindow.m_iFocusX-x;
				int scrdy = m_MapWindow.m_iFocusY-y;
				coor.x = m_Focus.x - (((m_Rotator.getCos()*scrdx-m_Rotator.getSin()*scrdy)
										/1024)*zoom*MAPCOORFACTORX);
				coor.y = m_Focus.y + (((m_Rotator.getSin()*scrdx+m_Rotator.getCos()*scrdy)
								/1024)*zoom*MAPCOORFACTORY);
			}
		}
	}
	
	/**
	 * 从点坐标到地理坐标
	 * @param x  	屏幕上点的横坐标
	 * @param y  	屏幕上点的纵坐标
	 * @param coor  输出的经纬度对象
	 */
	public void fromPixels(int x,int y,MapCoordinate coor)
	{
		fromPixels(x,y,m_Zoomer.getZoomVal(),coor);
	}
	
	/**
	 * 从点坐标到地理坐标
	 * @param x  	屏幕上点的横坐标
	 * @param y  	屏幕上点的纵坐标
	 * 
	 * @return  	产生的经纬度对象
	 */
	public MapCoordinate fromPixels(int x,int y)
	{
		MapCoordinate res = new MapCoordinate();
		fromPixels(x,y,res);
		return res;
	}
	
	/**
	 * 从地理坐标到点坐标
	 * @param lon  		经度坐标
	 * @param lat  		纬度坐标
	 * @param out  		输出的屏幕坐标
	 */
	public void toPixels(int lon,int lat,ScrCoordinate out)
	{
		int dlon   = lon-m_Focus.x;
		// Wraps the longitude difference across the ±MAXLON seam: focus.x 640000000 and lon
		// -640000000 give -1280000000, and adding 1296000000 yields 16000000.
		if(dlon > MAXLON)
		{
			dlon -= 2*MAXLON;
		}
		else if(dlon < -MAXLON)
		{
			dlon += 2*MAXLON;
		}
		int dlat   = m_Focus.y-lat;
		// Integer division truncates toward zero, so a part of a pixel step is dropped; e.g. at
		// zoom 3, a dlon of 29 gives 29/15 = 1 pixel.
		dlon /= (m_Zoomer.getZoomVal()*MAPCOORFACTORX);
		dlat /= (m_Zoomer.getZoomVal()*MAPCOORFACTORY);
		if(!m_Rotator.getRotateStat())
		{
			out.x = (short)(m_MapWindow.m_iFocusX + dlon);
			out.y = (short)(m_MapWindow.m_iFocusY + dlat);
		}
		else     //有旋转对应关系,需要再乘sin或cos
		{
			// Rotates the pixel offsets and shifts right by 10 to remove the 1024 scale; the
			// rotated branch of fromPixels undoes this up to rounding.
			out.x = (short)(m_MapWindow.m_iFocusX
					+ ((m_Rotator.getCos()*dlon+m_Rotator.getSin()*dlat)
							>>10));
			out.y = (short)(m_MapWindow.m_iFocusY
					- ((m_Rotator.getSin()*dlon-m_Rotator.getCos()*dlat)
							>>10));
		}
	}
	
	/**
	 * 从地理坐标到点坐标
	 * @param lonlat  	经纬度对象
	 * @param out  		输出的屏幕坐标
	 */
	public void toPixels(MapCoordinate lonlat,ScrCoordinate out)
	{
		toPixels(lonlat.x,lonlat.y,out);
	}
	
	/**
	 * 从地理坐标到点坐标
	 * @param lon  		经度坐标
	 * @param lat  		纬度坐标
	 * 
	 * @return  		输出的屏幕坐标
	 */
	public ScrCoordinate toPixels(int lon,int lat)
	{
		ScrCoordinate res = new ScrCoordinate();
		toPixels(lon,lat,res);
		return res;
	}
	
	/**
	 * 返回当前的地图经纬范围
	 * 
	 * @return  		返回经纬度的范围
	 */
	public MapEnvelope getMapEnvelope()
	{
		MapEnvelope env = new MapEnvelope();
		MapWindow win ;
		// When rotated, the window is first replaced by the bounding box of its rotated corners,
		// so the envelope covers the whole visible map.
		if(m_Rotator.getRotateStat())
		{
			win = m_Rotator.rotateWindow(m_MapWindow);
		}
		else
		{
			win = m_MapWindow;
		}
		env.m_iStartLon = m_Focus.x-(win.m_iFocusX-win.m_iStartX)*m_Zoomer.getZoomVal()*MAPCOORFACTORX;
		env.m_iEndLon   = m_Focus.x+(win.m_iStartX+win.m_iWindowWidth-win.m_iFocusX)*m_Zoomer.getZoomVal()*MAPCOORFACTORX;
		// The lower latitude bound comes from the bottom window edge, since screen y runs opposite
		// to latitude.
		env.m_iStartLat = m_Focus.y-(win.m_iStartY+win.m_iWindowHeight-win.m_iFocusY)*m_Zoomer.getZoomVal()*MAPCOORFACTORY;
		env.m_iEndLat   = m_Focus.y+(win.m_iFocusY-win.m_iStartY)*m_Zoomer.getZoomVal()*MAPCOORFACTORY;
		return env;
	}
	
	/**
	 * 将米换算成屏幕像素数
	 * @param meters  	米数
	 * 
	 * @return  		对应的像素数
	 */
	public int metersToEquatorPixels(int meters)
	{
		// Divides in sequence with integer truncation: 100 meters at zoom 4 gives 4000/4 = 1000,
		// then 1000/5 = 200 pixels.
		return meters*40/m_Zoomer.getZoomVal()/MAPCOORFACTORX;
	}	
}
