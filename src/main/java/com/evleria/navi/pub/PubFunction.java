/*
 * Heading math: vector components become an angle from the +y axis, two points become a line
 * heading, and two lines become the turn angle between them.
 */
package com.evleria.navi.pub;

import com.evleria.maplet.MapCoordinate;

public class PubFunction {
	/**
	 * acos gives 0 to 180 from the +x axis, and y<0 mirrors that into the lower half; 90 minus the
	 * result measures clockwise from +y, so results lie in (-270, 90]. For example, (0,-1) gives
	 * -180.
	 */
	public static double getAngleToNorth(double x, double y) {
		double k = Math.sqrt(x * x + y * y);
		if (k == 0)
			return 0;
		double resAngle = Math.acos(x / k) * 180.0 / Math.PI;
		if (y < 0)
			resAngle = 360 - resAngle;
		resAngle = 90- resAngle;
		return resAngle;
	}
	
	public static double GetLineAngle(MapCoordinate pos1,MapCoordinate pos2)
	{
		// Integer division runs before the double conversion, so x changes under 5 and y changes
		// under 4 count as zero.
		double iAngle=getAngleToNorth((pos2.x-pos1.x)/5,(pos2.y-pos1.y)/4);
		return iAngle;
	}
	
	public static double GetLineAngle(int nX1,int nY1,int nX2,int nY2)
	{
		double iAngle=getAngleToNorth((nX2-nX1)/5,(nY2-nY1)/4);
		return iAngle;
	}
	
	public static double Get2LineAgle(MapCoordinate Pos1, MapCoordinate Pos2, MapCoordinate Pos3, MapCoordinate Pos4)
	{
		double iAngle = 180.0;
		if (Pos1 == null || Pos2 == null || Pos3 == null || Pos4 == null)
			return iAngle;
		iAngle = (GetLineAngle(Pos3, Pos4)-GetLineAngle( Pos2  ,Pos1) + 360.0) % 360.0;
		if (iAngle < 0.0)
			iAngle = iAngle + 360.0;
		return iAngle;
	}
}
