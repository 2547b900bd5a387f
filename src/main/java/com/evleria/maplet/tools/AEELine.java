/*
 * Mutable segment from (sx, sy) to (ex, ey); LineCliper rewrites it in place.
 */
package com.evleria.maplet.tools;

public class AEELine {
	public int sx;
	public int sy;
	public int ex;
	public int ey;
}
