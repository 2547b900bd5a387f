/*
 * Geometry helpers. The three GetLonLatDist overloads pass two points to the map held by the
 * MainInfo singleton and return its distance, and GetPointDistance sums those distances along a
 * polyline. GetPointLineDist instead uses plain planar arithmetic on the raw integers.
 */
package com.evleria.navi.pub;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.Node;
import com.evleria.navi.MainInfo;

public class GisToolSet {
	
	public static int GetLonLatDist(MapCoordinate coor1, MapCoordinate coor2) {
		int dis=MainInfo.GetInstance().GetMap().MapGetPathLonLatDist(
				coor1.x, coor1.y, coor2.x,
				coor2.y);
		return dis;
	}
	public static int GetLonLatDist(int X1,int Y1,int X2,int Y2) {
		int dis=MainInfo.GetInstance().GetMap().MapGetPathLonLatDist(
				X1, Y1, X2,
				Y2);
		return dis;
	}
	public static int GetLonLatDist(Node node1, Node node2) {
		int dis=MainInfo.GetInstance().GetMap().MapGetPathLonLatDist(
				node1.m_iX, node1.m_iY, node2.m_iX,
				node2.m_iY);
		return dis;
	}

	
	/**
	 * Clamps the projection to the segment ends and writes the nearest point into res, truncating
	 * it to int. The return value is the planar distance in raw units, not the map's distance.
	 * Example: p(5,5), s(0,0), e(10,0) gives r 0.5, res (5,0) and distance 5.
	 */
	public static double GetPointLineDist(int px, int py, int sx, int sy, int ex, int ey,MapCoordinate res) {
	       double r, dist;

	       // A zero-length segment would make the division below divide by zero.
	       if( (sx==ex)&&(sy==ey) )
	       {
	    	   res.x=sx;
	    	   res.y=sy;
	              dist = (double)(px-sx)*(px-sx) + (double)(py-sy)*(py-sy);
	              dist = Math.sqrt(dist);
	              return (dist);
	       }

	       // projection parameter of the point onto the segment
	       r = (double)(px-sx)*(ex-sx) + (double)(py-sy)*(ey-sy);
	       r /= ( (double)(ex-sx)*(ex-sx) + (double)(ey-sy)*(ey-sy) );

	       if(r<=0)
	       {
	    	   res.x=sx;
	    	   res.y=sy;
	              dist = (double)(px-sx)*(px-sx) + (double)(py-sy)*(py-sy);
	              dist = Math.sqrt(dist);
	              return dist;
	       }
	       if(r>=1)
	       {
	    	   res.x=ex;
	    	   res.y=ey;
	              dist = (double)(px-ex)*(px-ex) + (double)(py-ey)*(py-ey);
	              dist = Math.sqrt(dist);
	              return dist;
	       }

	       res.x=(int)((ex-sx) * r) + sx;
	       res.y=(int)((ey-sy) * r) + sy;

	       double A=(double)(sy-py)*(ex-sx)-(double)(sx-px)*(ey-sy);
	       A*=A;
	       dist=A/((double)(ey-sy)*(ey-sy)+(double)(ex-sx)*(ex-sx));	
	       dist = Math.sqrt(dist);

	       return (dist);
	}

	
	/**
	 * Adds map distances for segments i to i+1 from StartPos up to EndPos, so EndPos must be below
	 * the array length and those elements non-null; a StartPos at or past EndPos yields 0.
	 */
	public static int GetPointDistance(MapCoordinate[] pCoordinates, int StartPos, int EndPos) {
		int nRes = 0;

		if (pCoordinates == null)
			return 0;

		for (int i = StartPos; i < EndPos; i++) {
     		nRes += GetLonLatDist(pCoordinates[i], pCoordinates[i + 1]);
		}

		return nRes;
	}
	

}
