/*
 * Converts Android Location fixes into integer MapCoordinate values. It uses the native "gc"
 * library when it loaded and plain scaling when it did not. The static block records whether
 * loading worked in m_bLoaded. GetGPSRes passes position and GPS week time to getLL and reads its
 * results from one-element arrays that belong to the instance, and the method is synchronized so
 * that calls on one instance do not share those arrays mid-call. CheckLicense has the native code
 * decode an activation code and compares the result with a machine id.
 */
package com.evleria.gisencoder;

import android.location.Location;

import com.evleria.maplet.MapCoordinate;

public class gisencoder {


	static boolean m_bLoaded;
	int[] m_nLong = null;
	int[] m_nLat = null;

	static
	{
		m_bLoaded = true;
		try
		{
			System.loadLibrary("gc");
		}
		catch (UnsatisfiedLinkError e)
		{ 
			m_bLoaded = false;
		}
		catch (SecurityException se)
		{
			m_bLoaded = false;
		}
		
	}

	/**
	 * Subtracted from the Location time before the time is split into weeks of 604800000 ms (seven
	 * days) and the milliseconds within the week.
	 */
	private static final long TTD_OFFSET = 315964800000L;

	public gisencoder()
	{
		m_nLong = new int[1];
		m_nLat = new int[1];
	}

	private native int getLL(int lng, int la, int alt, int week, int sec, int[] retlng, int[] retlat);
    private native int CheckLicenseInfoEx(byte inlicense[],byte outlicense[]);

	// 激活码解出其所属的机器号(MID)，与本机的一致才有效
	public boolean CheckLicense(String an, String mid)
	{
		byte[] out = new byte[64];
		if (CheckLicenseInfoEx(an.getBytes(), out) != 0)
			return false;
		// A nonzero native result means false. Otherwise the output bytes are decoded with the
		// platform charset and trimmed before the comparison.
		return new String(out).trim().equals(mid);
	}

	public synchronized MapCoordinate GetGPSRes(Location location  ,MapCoordinate poIn )
	{
		MapCoordinate posout=poIn;
		
		double dlng = location.getLongitude();
		double dlat = location.getLatitude();
		double dAlt = location.getAltitude();	
		if (m_bLoaded)
		{
			// 转换为周数和周内毫秒数
			long lTime =  location.getTime() - TTD_OFFSET;		
			int nWeek = (int) (lTime / 604800000);
			int nSec = (int) (lTime % 604800000);
			// The input is in units of 1/1024 arcsecond. If getLL answers in the same units,
			// dividing by 1.024 gives the fallback's milliarcsecond scale: 1 degree goes in as
			// 3686400 and comes out as 3600000.
			getLL( (int)(dlng * 3600 * 1024), (int)(dlat * 3600 * 1024),  (int)dAlt, nWeek, nSec, m_nLong, m_nLat);
			if(posout==null){posout=new MapCoordinate();}
			posout.x = (int)(m_nLong[0] / 1.024);//都转化为双精度
			posout.y = (int)(m_nLat[0] / 1.024);
		} 
		else 
		{
			if(posout==null){posout=new MapCoordinate();}
			posout.x = (int)(dlng * 3600000.0);
			posout.y = (int)(dlat * 3600000.0);

		}
		return posout;
	}
}
