/*
 * Clips a segment to an axis-aligned integer rectangle in Cohen–Sutherland style. Each endpoint
 * gets an outcode of the window edges it lies beyond, and a segment whose endpoints share an
 * outside bit is rejected. Otherwise one outside endpoint at a time is moved onto the crossed edge
 * until both codes are zero.
 */
package com.evleria.maplet.tools;

public class LineCliper {

	private static final int	CLIP_LEFT	= 1;
	private static final int	CLIP_RIGHT	= 2;
	private static final int	CLIP_BOTTOM	= 4;
	private static final int	CLIP_TOP	= 8;

	private int	sx;
	private int	ex;
	private int	sy;
	private int	ey;


	/**
	 * Arguments are x minimum, x maximum, y minimum, y maximum in that order, not two corner
	 * points.
	 */
	public LineCliper(int sx, int ex, int sy, int ey) {
		this.sx = sx;
		this.ex = ex;
		this.sy = sy;
		this.ey = ey;

	}



	/**
	 * Returns false when the segment is wholly outside; otherwise pLine itself holds the visible
	 * part. With window 0..100 on both axes, (-50,50)-(50,150) has start LEFT moved to (0,100) and
	 * end TOP moved to (0,100), giving true with a single point.
	 */
	public boolean ClipLine(AEELine pLine) {
		int code1;
		int code2;
		int code;
		int x = 0;
		int y = 0;

		code1 = ClipGetPCode(pLine.sx, pLine.sy);
		code2 = ClipGetPCode(pLine.ex, pLine.ey);
		while ((code1 | code2) != 0) {
			if ((code1 & code2) != 0) {
				return false;
			}
			code = code1;
			if (code1 == 0) {
				code = code2;
			}

			if ((code & CLIP_LEFT) != 0) {

				x = sx;
				// Integer division truncates the intersection toward zero.
				y = pLine.sy + ((x - pLine.sx) * (pLine.ey - pLine.sy))/(pLine.ex - pLine.sx); 

			} else if ((code & CLIP_RIGHT) != 0) {

				x = this.ex;
				y = pLine.sy + ((x - pLine.sx) * (pLine.ey - pLine.sy))/(pLine.ex - pLine.sx); 
			} else if ((code & CLIP_BOTTOM) != 0) {

				y = this.sy;
				x = pLine.sx + ((y - pLine.sy) * (pLine.ex - pLine.sx))/(pLine.ey - pLine.sy); 

			} else if ((code & CLIP_TOP) != 0) {

				y = this.ey;
				x = pLine.sx + ((y - pLine.sy) * (pLine.ex - pLine.sx))/(pLine.ey - pLine.sy); 
			}

			// When both endpoints are outside, the start is clipped first.
			if (code == code1) {

				pLine.sx = x;
				pLine.sy = y;
				code1 = ClipGetPCode(x, y);				
			} else {
				pLine.ex = x;
				pLine.ey = y;
				code2 = ClipGetPCode(x, y);
			}
		}
		return true;

	}


	private int ClipGetPCode(int x, int y){
		int res = 0;

		if (x < this.sx) {
			res |= CLIP_LEFT;
		} else if (x > this.ex) {
			res |= CLIP_RIGHT;
		}

		if (y < this.sy) {
			res |= CLIP_BOTTOM;
		} else if (y > this.ey) {
			res |= CLIP_TOP;
		}

		return res;

	}
}
