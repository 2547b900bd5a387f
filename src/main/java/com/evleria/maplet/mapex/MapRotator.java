/*
 * Holds the rotation state that MapProjection reads through getRotateStat, getSin and getCos, and
 * turns a screen window into the box that bounds it once it is rotated. The unrotated state pairs
 * angle 0 with cos 1024 and sin 0, so the scaled formulas reduce to the identity. The
 * three-argument constructor and setStat each derive sin and cos from the angle in one step, and
 * copyStat copies all four fields.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapWindow;
import com.evleria.maplet.tools.MathToolSet;

/**
 * 地图旋转类
 * 角度以int类型的度数保存,cos,sin扩大1024倍以整数保存
 */
public class MapRotator
{
	/**
	 * The fields are public, so writing m_iAngle directly leaves m_iSin and m_iCos unchanged;
	 * setStat keeps all three in step.
	 */
	public boolean m_bRotate;
	public int m_iAngle;
	public int m_iSin;
	public int m_iCos;
	
	/**
	 * 默认构造函数
	 */
	public MapRotator()
	{
		m_bRotate = false;
		m_iAngle = 0;
		m_iCos = 1024;
		m_iSin = 0;
	}
	
	/**
	 * 构造函数
	 */
	public MapRotator(boolean rotate)
	{
		m_bRotate = rotate;
		m_iAngle = 0;
		m_iCos = 1024;
		m_iSin = 0;
	}
	
	/**
	 * 构造函数
	 */
	public MapRotator(boolean rotate, int angle)
	{
		m_bRotate = rotate;
		if( m_bRotate)
		{
			m_iAngle = angle;
			// Degrees are converted to radians with 3.14 in place of pi, so 90 degrees becomes
			// 1.57 radians.
			double radangle = angle*3.14/180;
			m_iSin = MathToolSet.getSinByArc(radangle);
			m_iCos = MathToolSet.getCosByArc(radangle);
		}
		else
		{
			m_iAngle = 0;
			m_iCos = 1024;
			m_iSin = 0;
		}
	}	
	
	public void setStat(boolean rotate, int angle)
	{
		
		m_bRotate = rotate;
		if( m_bRotate)
		{
			m_iAngle = angle;
			double radangle = angle*3.14/180;
			m_iSin = MathToolSet.getSinByArc(radangle);
			m_iCos = MathToolSet.getCosByArc(radangle);
		}
		else
		{
			// Turning rotation off discards the given angle and resets to the identity values.
			m_iAngle = 0;
			m_iCos = 1024;
			m_iSin = 0;
		}
	}
	
	public void copyStat(MapRotator rotator)
	{
		m_bRotate = rotator.m_bRotate;
		m_iAngle = rotator.m_iAngle;
		m_iCos = rotator.m_iCos;
		m_iSin = rotator.m_iSin;
	}
	
	public boolean getRotateStat()
	{
		return m_bRotate;
	}
	
	public int getCos()
	{
		return m_iCos;
	}
	
	public int getSin()
	{
		return m_iSin;
	}
	
	public int getAngle()
	{
		return m_iAngle;
	}
	
	/**
	 * Returns the axis-aligned box around the four window corners rotated about the focus; the
	 * new window keeps that focus.
	 */
	public MapWindow rotateWindow(MapWindow srcwin)
	{
		MapWindow deswin = new MapWindow();
		// Corners run clockwise from top-left (0) through top-right and bottom-right to
		// bottom-left (3). Each is offset from the focus and rotated by cos and sin, and every
		// product is divided by 1024 on its own, so each term truncates separately.
		int x0 = srcwin.m_iFocusX-((srcwin.m_iFocusX-srcwin.m_iStartX)*m_iCos/1024
								 - (srcwin.m_iFocusY-srcwin.m_iStartY)*m_iSin/1024);
		int y0 = srcwin.m_iFocusY-((srcwin.m_iFocusX-srcwin.m_iStartX)*m_iSin/1024
				 				 + (srcwin.m_iFocusY-srcwin.m_iStartY)*m_iCos/1024);
		int x1 = srcwin.m_iFocusX+((srcwin.m_iStartX+srcwin.m_iWindowWidth-srcwin.m_iFocusX)*m_iCos/1024
								 + (srcwin.m_iFocusY-srcwin.m_iStartY)*m_iSin/1024);
		int y1 = srcwin.m_iFocusY-(-(srcwin.m_iStartX+srcwin.m_iWindowWidth-srcwin.m_iFocusX)*m_iSin/1024
				 				 + (srcwin.m_iFocusY-srcwin.m_iStartY)*m_iCos/1024);
		int x2 = srcwin.m_iFocusX+((srcwin.m_iStartX+srcwin.m_iWindowWidth-srcwin.m_iFocusX)*m_iCos/1024
								 - (srcwin.m_iStartY+srcwin.m_iWindowHeight-srcwin.m_iFocusY)*m_iSin/1024);
		int y2 = srcwin.m_iFocusY+((srcwin.m_iStartX+srcwin.m_iWindowWidth-srcwin.m_iFocusX)*m_iSin/1024
								 + (srcwin.m_iStartY+srcwin.m_iWindowHeight-srcwin.m_iFocusY)*m_iCos/1024);
		int x3 = srcwin.m_iFocusX-((srcwin.m_iFocusX-srcwin.m_iStartX)*m_iCos/1024
								 + (srcwin.m_iStartY+srcwin.m_iWindowHeight-srcwin.m_iFocusY)*m_iSin/1024);
		int y3 = srcwin.m_iFocusY+(-(srcwin.m_iFocusX-srcwin.m_iStartX)*m_iSin/1024
				 		  		 + (srcwin.m_iStartY+srcwin.m_iWindowHeight-srcwin.m_iFocusY)*m_iCos/1024);
		// The minimum and maximum over the four corners give the new bounds. With cos 1024 and sin
		// 0 the corners are unchanged, so the result equals the source window.
		int minx = x0;
		if(x1 < minx) minx = x1;
		if(x2 < minx) minx = x2;
		if(x3 < minx) minx = x3;
		int miny = y0;
		if(y1 < miny) miny = y1;
		if(y2 < miny) miny = y2;
		if(y3 < miny) miny = y3;
		int maxx = x0;
		if(x1 > maxx) maxx = x1;
		if(x2 > maxx) maxx = x2;
		if(x3 > maxx) maxx = x3;
		int maxy = y0;
		if(y1 > maxy) maxy = y1;
		if(y2 > maxy) maxy = y2;
		if(y3 > maxy) maxy = y3;
		deswin.m_iStartX = minx;
		deswin.m_iStartY = miny;
		deswin.m_iWindowWidth = maxx-minx;
		deswin.m_iWindowHeight = maxy-miny;
		deswin.m_iFocusX = srcwin.m_iFocusX;
		deswin.m_iFocusY = srcwin.m_iFocusY;
		
		return deswin;
	}
}
