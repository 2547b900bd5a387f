package com.evleria.navi.data;

/**
 * One camera record as read from a 16-byte leaf entry; iX/iY are compared against MapEnvelope
 * lon/lat bounds.
 */
class TrafficCameraInfo{
	
	int iX,iY;
	short type,speed;
	int prop;

}
