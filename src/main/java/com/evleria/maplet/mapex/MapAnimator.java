/*
 * Animates the map view between two sets of position, zoom, north angle and 3D angle. The
 * constructor computes the per-field change once, and startNow records the wall-clock start. Each
 * getInterpolation call then maps elapsed time through the Interpolator onto that change. After
 * the duration ends it reports false, and getEnd supplies the exact final values.
 */
package com.evleria.maplet.mapex;

import android.view.animation.Interpolator;

class MapAnimator
{
	static class MapAnimatCoordinate
	{
		public MapAnimatCoordinate()
		{
		}
		public MapAnimatCoordinate(float lon,float lat,float zoom,float nangle,float dangle)
		{
			m_iLon = lon;
			m_iLat = lat;
			m_iZoom = zoom;
			m_iNAngle = nangle;
			m_i3DAngle = dangle;
		}
		public MapAnimatCoordinate(MapAnimatCoordinate ano)
		{
			m_iLon = ano.m_iLon;
			m_iLat = ano.m_iLat;
			m_iZoom = ano.m_iZoom;
			m_iNAngle = ano.m_iNAngle;
			m_i3DAngle = ano.m_i3DAngle;
		}
		float m_iLon;
		float m_iLat;
		float m_iZoom;
		float m_iNAngle;
		float m_i3DAngle;
	}
	public MapAnimator(MapAnimatCoordinate _start,MapAnimatCoordinate _end,long duration,Interpolator iter)
	{
		start = _start;
		end = _end;
		// Java's % keeps the dividend's sign, so the delta is folded into -180..180 to take the
		// shorter turn: start 350 and end 10 give -340, then +360 = 20. Results such as 370 are
		// not wrapped back, and the 3D angle is not folded.
		float deltaangle = (end.m_iNAngle - start.m_iNAngle) % 360;
		if(deltaangle > 180) deltaangle -= 360;
		else if(deltaangle < -180) deltaangle += 360;
		delta = new MapAnimatCoordinate(
			end.m_iLon - start.m_iLon,
			end.m_iLat - start.m_iLat,
			end.m_iZoom - start.m_iZoom,
			deltaangle,
			end.m_i3DAngle - start.m_i3DAngle
		);
		m_iDuration = duration;
		m_bStarted = false;
		m_Iter = iter;
	}
	public void startNow()
	{
		m_bStarted = true;
		m_iStartTime = System.currentTimeMillis();
	}
	/**
	 * Returns false without touching result before startNow and once the duration has passed. The
	 * second case also clears m_bStarted, so later calls stay false until startNow runs again.
	 */
	public boolean getInterpolation(MapAnimatCoordinate result)
	{
		if(!m_bStarted)
		{
			return false;
		}
		
		float iElipsTime = System.currentTimeMillis() - m_iStartTime;
		if(iElipsTime >= m_iDuration)
		{
			m_bStarted = false;
			return false;
		}
		// Example: a duration of 500 ms with 250 ms elapsed gives 0.5 before the interpolator. A
		// zero duration never reaches this division, because elapsed >= 0 returns earlier.
		iElipsTime /= (float)m_iDuration;
		
		iElipsTime = m_Iter.getInterpolation(iElipsTime);	
		
		result.m_iLon = start.m_iLon + delta.m_iLon * iElipsTime;
		result.m_iLat = start.m_iLat + delta.m_iLat * iElipsTime;
		result.m_iZoom = start.m_iZoom + delta.m_iZoom * iElipsTime;
		result.m_iNAngle = start.m_iNAngle + delta.m_iNAngle * iElipsTime;
		result.m_i3DAngle = start.m_i3DAngle + delta.m_i3DAngle * iElipsTime;
		return true;
	}
	public void getEnd(MapAnimatCoordinate result)
	{
		result.m_iLon = end.m_iLon;
		result.m_iLat = end.m_iLat;
		result.m_iZoom = end.m_iZoom;
		result.m_iNAngle = end.m_iNAngle;
		result.m_i3DAngle = end.m_i3DAngle;
	}
	MapAnimatCoordinate start;
	MapAnimatCoordinate end;
	MapAnimatCoordinate delta;
	long m_iStartTime = 0;
	long m_iDuration;
	boolean m_bStarted = false;
	Interpolator m_Iter;
}
