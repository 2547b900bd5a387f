/*
 * Holds one route step's distance, direction code, start and destination points, and the int array
 * passed as sounds, all set by the constructor.
 */
package com.evleria.navi;

import com.evleria.navi.obj.PoiBase;

public class RoutePoiBase {
    public int dist;
    public short routeDir;
    public PoiBase poi_start;
    public PoiBase poi_dest;
    public int[] soundplayer;
    
    public RoutePoiBase(int dist, short routeDir, PoiBase poi_start, PoiBase poi_dest, int[] sounds) {
	this.dist = dist;
	this.routeDir = routeDir;
	this.poi_start = poi_start;
	this.poi_dest = poi_dest;
	this.soundplayer = sounds;
    }
}
