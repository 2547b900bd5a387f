/*
 * Adapts KF to MapCoordinate: each indata call filters one fix and returns the truncated position,
 * or null when the filter zeroed it.
 */
package com.evleria.navi.kalmanfilter;

import com.evleria.maplet.MapCoordinate;

public class KFTest {
	KF kf = null ;

	public KFTest()
	{
		kf = new KF();
	}
	public MapCoordinate indata(MapCoordinate newGPSCoor)
	{
		MapCoordinate m_currCoordinate = new MapCoordinate();
		KFParameter kfParamOut=new KFParameter();
		kfParamOut = kf.kfFilter(newGPSCoor.x, newGPSCoor.y);
		m_currCoordinate.x = (int)kfParamOut.getMatX().get(0, 0);
		m_currCoordinate.y = (int)kfParamOut.getMatX().get(3, 0);
		// A genuine (0,0) estimate is also reported as null.
		if(m_currCoordinate.x==0&&m_currCoordinate.y==0)
			m_currCoordinate=null;
		return m_currCoordinate;
	}
}
