/*
 * Holds one camera record as decoded by TrafficCamera: position, type, speed and prop.
 */
package com.evleria.navi.data;

public class TrafficCameraInfo{
	
	public int iX,iY;
	public short type,speed;
	public int prop;

}
