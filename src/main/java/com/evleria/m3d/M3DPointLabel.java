/*
 * Builds and places one map label: a point icon plus a pre-rendered text bitmap, positioned around
 * a longitude/latitude that M3DEngine projects to screen pixels. The constructor measures and
 * wraps the text, draws it once into textBitmap with a white outline under the colored fill, and
 * stores the text box as a rect offset from the point. Each frame, resetPos and registIconPos
 * claim screen space in a list of occupied rectangles that callers share between labels. onDraw
 * relies on the drawn flag and rect that resetPos last set, so resetPos must run for a frame
 * before onDraw. recycle releases the text bitmap.
 */
package com.evleria.m3d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evleria.maplet.MapletEngine;

import java.util.ArrayList;
import java.util.List;

public class M3DPointLabel{
	private Bitmap iconBitmap;
	private Bitmap textBitmap;
	private short textWidth;
	private short textHeight;
	private int lat;
	private int lon;
	//default position is top-right:0, top-left:1, bottom-left:2, bottom-right:3
	private byte curpos = 0;
	private byte iconsize = 10;
	/**
	 * Set by resetPos and read by onDraw: true when the text found a free spot on screen.
	 */
	private boolean drawn = false;
	/**
	 * True unless conftype/100 is 91 or 92; when true, icon and text are placed and hidden as one
	 * unit, and when false the icon is still drawn if its text gets no room, with registIconPos
	 * reserving its area.
	 */
	private boolean iconTextBanded = true;
	/**
	 * Text box offset from the projected point, in pixels; onDraw uses minx/miny as the top-left
	 * corner of textBitmap.
	 */
	private LabelRect rect = new LabelRect();
	
	/**
	 * One wrapped line: characters start..end of the label text plus a horizontal shift that
	 * centers it within the widest line.
	 */
	private static class TextBreak{
		int start, end, startposx;
		TextBreak(int s, int e, int spx){
			start = s; end = e; startposx = spx;
		}
	}
	
	/**
	 * Clears the bitmap to transparent and draws every line twice, first as an unantialiased white
	 * stroke and then filled in the given color. All outlines go down before any fill, so one
	 * line's outline cannot cover a neighboring line's fill; with tb null the whole text is a
	 * single line.
	 */
	private void buildTexBmp(Bitmap texBmp,String text, int color,Bitmap icon, List<TextBreak> tb, Paint paint) {
		
		texBmp.eraseColor(Color.argb(0, 255, 255, 255));
		Canvas c = new Canvas(texBmp);

		short lineHeight = (short) (paint.descent() - paint.ascent());
		int posx = 2;
		// Baseline of the first line: a 2 px inset plus the ascent (lineHeight minus descent),
		// matching the 4 px margin the constructor adds to the bitmap size.
		int posy = 2 + (int) (lineHeight - paint.descent());
		
		if(tb != null)
		{
			int py = posy;
			paint.setAntiAlias(false);
			// The stroke width of 4 set in the constructor gives the outline thickness.
			paint.setStyle(Paint.Style.STROKE);  
			paint.setARGB(255, 255, 255, 255);
			
			for(int i = 0; i < tb.size(); ++i) {
				TextBreak lbrk = tb.get(i);
				c.drawText(text, lbrk.start, lbrk.end, posx + lbrk.startposx, py, paint);
				py+=lineHeight;
			}
			
			// Reset so the fill pass lands exactly on top of the outline pass.
			py = posy;
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			
			for(int i = 0; i < tb.size(); ++i) {
				TextBreak lbrk = tb.get(i);
				
				paint.setColor(color);
				c.drawText(text, lbrk.start, lbrk.end, posx + lbrk.startposx, py, paint);
				
				py+=lineHeight;
			}
		}
		else
		{
			paint.setAntiAlias(false);
			paint.setStyle(Paint.Style.STROKE);  
			paint.setARGB(255, 255, 255, 255); 
			c.drawText(text, posx,posy, paint);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			c.drawText(text, posx,posy, paint);
		}
	}

	/**
	 * Sets textWidth and textHeight and returns line breaks, or null when the text is no wider
	 * than 6*fontsize. Longer text is cut into lines of at most 4*fontsize px until the rest is no
	 * wider than 6*fontsize, and any part from the first '(' or full-width parenthesis on gets its
	 * own last line. Example: fontsize 20, no parenthesis, width 200: the loop cuts about 80 px,
	 * leaving about 120, which is not over 120, so it becomes line two; textWidth is 120 and line
	 * one gets startposx (120-80)/2 = 20.
	 */
	private List<TextBreak> measure(String text, Paint paint, int fontsize) {
		
		short lineHeight = (short) (paint.descent() - paint.ascent());
		textWidth = (short) paint.measureText(text);
		textHeight = lineHeight;

		List<TextBreak> tb = null;
		int pixellimit = 6 * fontsize;
		int widthtobreak = 4 * fontsize;
		
		if(textWidth > pixellimit)
		{
			// Recounted below, one lineHeight per line added.
			textHeight = 0;
			tb = new ArrayList<TextBreak>();
			
			
			int arketeindx = text.indexOf('(');
			if(-1 == arketeindx)
			{
				arketeindx = text.indexOf('\uff08');
			}
			int txtend = text.length();
			
			if(-1 != arketeindx)
				txtend = arketeindx;
			int txtbeg = 0;
			
			short widthleft = textWidth;
			if(-1 != arketeindx)
			{
				// Only the text before the parenthesis is wrapped.
				widthleft = (short) paint.measureText(text, txtbeg, arketeindx);
			}
			
			while(widthleft > pixellimit)
			{
				int breakc = 0;
				// Number of characters from txtbeg that fit within widthtobreak pixels.
				breakc = paint.breakText(text, txtbeg, txtend, true, widthtobreak, null);
				tb.add(new TextBreak(txtbeg, txtbeg + breakc, 0));
				textHeight += lineHeight;
				txtbeg = txtbeg + breakc;				
				widthleft = (short) paint.measureText(text, txtbeg, txtend);
			}
			
			if(widthleft > 0)
			{
				// The remainder is wider than the cut lines, so it sets the width and every
				// earlier line shifts right by half the difference; otherwise the remainder is
				// centered within widthtobreak.
				if(widthleft > widthtobreak)
				{
					textWidth = widthleft;
					for(TextBreak t : tb)
					{
						t.startposx = (widthleft - widthtobreak) /2;
					}
					tb.add(new TextBreak(txtbeg, txtend, 0));
				}
				else
				{
					textWidth = (short)widthtobreak;
					tb.add(new TextBreak(txtbeg, txtend, (widthtobreak - widthleft) /2));
				}
				textHeight += lineHeight;
			}
			
			if(-1 != arketeindx)
			{
				short arketewidth = (short) paint.measureText(text, arketeindx, text.length());	
				// A parenthesis line at least as wide as the rest sets the width and pushes
				// earlier lines right by half the difference; a narrower one is centered itself.
				if(arketewidth >= textWidth)
				{
					for(TextBreak t : tb)
					{
						t.startposx += (arketewidth - textWidth) /2;
					}
					tb.add(new TextBreak(arketeindx, text.length(),0));
					textWidth = arketewidth;
				}
				else
				{
					tb.add(new TextBreak(arketeindx, text.length(), (textWidth - arketewidth) /2));
				}
				textHeight += lineHeight;
			}
			return tb;
		}
		return tb;

	}
	
	/**
	 * conftype only decides iconTextBanded; a null icon leaves the default iconsize of 10.
	 */
	public M3DPointLabel(String text, short conftype, int fontsize, Bitmap icon, int color)
	{
		Paint p = new Paint();

		p.setStrokeWidth(4);
		p.setTextSize(fontsize);
		List<TextBreak> textbreaks =  measure(text, p, fontsize);
		
		if(icon != null)
		{
			// 60% of the icon's larger side, e.g. a 32x24 icon gives max(14, 19) = 19; it is the
			// gap between point and text and sets the reach of the square resetPos reserves.
			iconsize = (byte)Math.max(icon.getHeight()*3/5, icon.getWidth()*3/5);
		}
		else
		{
			iconsize = 10;
		}
		
		iconBitmap = icon;
		textBitmap = MapletEngine.allocLocBitmapConf(textWidth + 4, textHeight + 4, 1);
		buildTexBmp(textBitmap,text,color, icon,textbreaks,p);
				
		// Widened after the bitmap is allocated so the placement box includes the 4 px margin;
		// textHeight is not widened.
		textWidth += 4;

		iconTextBanded = (conftype/100) !=91 && (conftype/100) != 92; 
		
		// Centered horizontally on the point and starting iconsize px below it.
		rect.minx = (short) (-textWidth /2);
		rect.maxx = (short) (rect.minx + textWidth);
		rect.miny = (short) (iconsize);
		rect.maxy = (short) (rect.miny + textHeight);
	}

	/**
	 * Only the text bitmap is freed; the icon was handed in and is left alone.
	 */
	public void recycle()
	{
		if(textBitmap != null)
		{
			MapletEngine.freeLocBitmap(textBitmap);
			textBitmap = null;
		}
	}

	public void setLonLat(int lon, int lat) {
		this.lon = lon;
		this.lat = lat;
	}
	
	/**
	 * For labels whose icon stands alone, reserves the icon's screen rectangle in curRectList so
	 * later labels avoid it; banded labels and labels without an icon reserve nothing here.
	 */
	public void registIconPos(int ww, int wh, int miny, List<LabelRect> curRectList)
	{
		if(iconTextBanded || iconBitmap == null)
			return;
		
		// Packed result: x in the high 16 bits and y in the low 16, each sign-extended by the
		// short cast.
		int sxy = M3DEngine.lonlatToPixel(lon, lat, 0);
		int x = (short) (sxy >> 16);
		int y = (short) (sxy & 0xffff);

		// Same visibility test as resetPos and onDraw: x within 0..ww and y within miny..wh.
		if(y < miny || y > wh || x < 0 || x > ww)
			return;
		
		LabelRect rect = new LabelRect();
		rect.minx = (short) (x - iconBitmap.getWidth()/2);
		rect.maxx = (short) (x + iconBitmap.getWidth()/2);
		rect.miny = (short) (y - iconBitmap.getHeight()/2);
		rect.maxy = (short) (y + iconBitmap.getHeight()/2);
		curRectList.add(rect);
	}
	
	/**
	 * Tries the stored rect first; on overlap, up to three shifts around the point follow, each
	 * moving rt from where the previous one left it, in the direction given by curpos. The claimed
	 * rectangle is added to curRectList and drawn is set to the outcome.
	 */
	public void resetPos(int ww, int wh, int miny, List<LabelRect> curRectList) {

		int sxy = M3DEngine.lonlatToPixel(lon, lat, 0);
		int x = (short) (sxy >> 16);
		int y = (short) (sxy & 0xffff);

		if(y < miny || y > wh || x < 0 || x > ww)//outside of window
		{
			drawn = false;
			return;
		}

		LabelRect rrext = new LabelRect(rect);
		rrext.translate(x, y);
		// Banded labels also claim a square reaching 2*iconsize on each side of the point,
		// covering the icon.
		if(iconTextBanded)
		{
			rrext.extendToInc(x - iconsize *2, y - iconsize *2, x + iconsize *2, y + iconsize *2);
		}
		if(!rrext.intersect(curRectList)) {
			curRectList.add(rrext);
			drawn = true;
			return;
		}
		
		LabelRect rt = new LabelRect(rect);
		LabelRect rrext1 = new LabelRect();
		
		rt.translate(x, y);
		rrext1.copy(rt);
		if(iconTextBanded)
		{
			rrext1.extendToInc(x - iconsize *2, y - iconsize *2, x + iconsize *2, y + iconsize *2);
		}
		
		// rrext1 starts equal to the rectangle that just collided, so the loop below always runs
		// at least once.
		int trycount = 0;
		
		// try other positions around the point until no overlap or the tries run out
		while(rrext1.intersect(curRectList) && trycount < 3) 
		{
			if(curpos == 0)
			{
				// E.g. textWidth 84, textHeight 30, iconsize 10: moves 52 px right and 25 px up.
				rt.translate(textWidth/2 + iconsize, -textHeight/2 - iconsize);
			}
			else if(1 == curpos)
			{
				rt.translate(-textWidth/2 -iconsize, -textHeight/2 -iconsize);
			}
			else if(2 == curpos)
			{
				rt.translate(-textWidth/2 -iconsize, textHeight/2 + iconsize);
			}
			else if(3 == curpos)
			{
				rt.translate(textWidth/2+iconsize, textHeight/2 +iconsize);
			}
			
			curpos++;
			curpos %= 4;
			
			trycount ++;
			rrext1.copy(rt);
			if(iconTextBanded)
			{
				rrext1.extendToInc(x - iconsize *2, y - iconsize *2, x + iconsize *2, y + iconsize *2);
			}
		}
		
		// Advancing curpos once more makes the next call start its shifts from another direction.
		if(trycount >= 3 && rrext1.intersect(curRectList))
		{
			curpos++;
			curpos %= 4;
			
			drawn = false;
			return;
		}
		
		// Runs only after a move, handing rect and the negated point position to rt.getTranslate;
		// an unmoved label leaves rect as it was.
		if(trycount != 0)
		{
			rt.getTranslate(rect, -x, -y);
		}
		// Claims the box with the banded square included, so later labels avoid both icon and
		// text.
		curRectList.add(rrext1);
		drawn = true;
		
		return;
	}
	
	
	/**
	 * Returns true only when the text bitmap was drawn. Without a placement only non-banded labels
	 * draw their icon; a placed label draws the icon, then the text at rect's offset from the
	 * point.
	 */
	public boolean onDraw(Canvas canvas, int ww, int wh, int miny)
	{
		if(!drawn)
		{//only iconbitmap need to draw
			if(iconTextBanded)
				return false;
			
			int sxy = M3DEngine.lonlatToPixel(lon, lat, 0);
			int x = (short) (sxy >> 16);
			int y = (short) (sxy & 0xffff);

			if(y < miny || y > wh || x < 0 || x > ww)
				return false;
			
			if(iconBitmap != null)
				canvas.drawBitmap(iconBitmap, x - iconBitmap.getWidth()/2,
						y - iconBitmap.getHeight()/2, null);
			return false;
		}
		else
		{//text should be drawn
			
			int sxy = M3DEngine.lonlatToPixel(lon, lat, 0);
			int x = (short) (sxy >> 16);
			int y = (short) (sxy & 0xffff);

			if(y < miny || y > wh || x < 0 || x > ww)
				return false;
			
			if(iconBitmap != null)
				canvas.drawBitmap(iconBitmap, x - iconBitmap.getWidth()/2,
						y - iconBitmap.getHeight()/2, null);
			canvas.drawBitmap(textBitmap, rect.minx+x, rect.miny+y, null);
			return true;
		}
	}
}
