/*
 * Converts between map coordinates and screen pixels in both directions, offering forms that
 * return a new object and forms that fill a caller's object.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapEnvelope;

public interface Projection
{
	public void toPixels(MapCoordinate p, ScrCoordinate out);
	public ScrCoordinate toPixels ( int x , int y );
	public void toPixels ( int x , int y , ScrCoordinate pScr );
	public MapCoordinate fromPixels(int rpix, int downloadlevel);
	public void fromPixels (  int rpix, 
			  				  int downloadlevel, 
			  				  MapCoordinate outPt );
	public MapEnvelope getMapEnvelope();

	int  metersToEquatorPixels(int meters);
}
