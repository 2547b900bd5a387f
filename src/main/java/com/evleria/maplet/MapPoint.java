package com.evleria.maplet;

import com.evleria.maplet.tools.ByteBuffer;

/**
 * 点要素数据类，<font color='red'><b>该类涉及到内部编码实现，请勿修改该类定义。</b></font> 
 * 主要包含点要素数据编号，坐标，名称等信息。该类被引擎内部引用
 *
 */

public class MapPoint extends MapObj{
	
	
	/** 点要素编号*/
	public int			  m_ID;

	/** 点要素 X 坐标*/
	public int 		  	m_pLonLatx;

	/** 点要素 y 坐标*/
	public int 		  	m_pLonLaty;

	public MapPoint()
	{
		;
	}
	
	public MapPoint(ByteBuffer myBuffer)
	{
		// Read order: 16-bit id, 16-bit kind, int x, int y, a name-length byte, then the name. The
		// layout must match the data file exactly.
		m_ID = myBuffer.getShort();
		//kind
		m_iConfType = myBuffer.getShort();

		//loncoordinate
		m_pLonLatx = myBuffer.getInt();
		//lat coordinate
		m_pLonLaty = myBuffer.getInt();
		int namelength = (int)myBuffer.get();
		// A zero or negative length, which means a byte of 0x80 or more, leaves the name unset.
		if (namelength>0)
		{
			//Name
			this.m_pName =  myBuffer.getUNIString(namelength);
		}
	}
	
	
}
