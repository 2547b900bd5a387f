/*
 * Axis-aligned box in short coordinates, with inclusive edges. It is tested for overlap against
 * one box or a list of boxes, and it can be moved, copied or grown in place. Each result is
 * narrowed back to short, so values outside -32768..32767 wrap.
 */
package com.evleria.m3d;

import java.util.List;

public class LabelRect {
	public short minx;
	public short miny;
	public short maxx;
	public short maxy;
	
	public LabelRect()
	{
	}

	public LabelRect( LabelRect labelRect )
	{
		this.minx = labelRect.minx;
		this.miny = labelRect.miny;
		this.maxx = labelRect.maxx;
		this.maxy = labelRect.maxy;
	}
	
	public boolean intersect( LabelRect rect )
	{
		// Boxes that only share an edge count as overlapping: x ranges 0..10 and 10..20 intersect.
		if( this.minx <= rect.maxx &&
			this.miny <= rect.maxy &&
			this.maxx >= rect.minx &&
			this.maxy >= rect.miny )
			return true;
		else
			return false;
	}
	
	public boolean intersect( List<LabelRect> rectList )
	{
		// An empty list returns false.
		for(LabelRect rect:rectList)
			if (intersect(rect))
				return true;
		
		return false;
	}
	
	public void translate( int deltaX, int deltaY )
	{
		// The compound assignment narrows silently, so adding 1 to 32767 gives -32768.
		minx += deltaX;
		maxx += deltaX;

		miny += deltaY;
		maxy += deltaY;
	}
	
	public void getTranslate( LabelRect labelRect, int deltaX, int deltaY )
	{
		// Writes the moved box into labelRect and leaves this box unchanged.
		labelRect.minx = (short) (minx + deltaX);
		labelRect.maxx = (short) (maxx + deltaX);

		labelRect.miny = (short) (miny + deltaY);
		labelRect.maxy = (short) (maxy + deltaY);
	}
	
	public void copy( LabelRect labelRect )
	{
		minx = labelRect.minx;
		miny = labelRect.miny;
		maxx = labelRect.maxx;
		maxy = labelRect.maxy;
	}
	
	public void extendToInc( int minx, int miny, int maxx, int maxy )
	{
		// Each edge only ever moves outward, so a box that already contains the given bounds is
		// left unchanged.
		if( this.minx > minx )
			this.minx = (short) minx;
		
		if( this.miny > miny )
			this.miny = (short) miny;
		
		if( this.maxx < maxx )
			this.maxx = (short) maxx;
		
		if( this.maxy < maxy )
			this.maxy = (short) maxy;
	}
}
