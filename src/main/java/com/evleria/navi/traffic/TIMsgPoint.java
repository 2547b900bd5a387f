/*
 * Plain data holder: an index, x and y coordinates, and a message.
 */
package com.evleria.navi.traffic;

public class TIMsgPoint {
	public int index;
	public int x;
	public int y;
	public String msg;
	public TIMsgPoint()
	{
		
	}
}
