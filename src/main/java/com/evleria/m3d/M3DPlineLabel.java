/*
 * Places a pre-rendered text label along a polyline that is assembled from several coordinate
 * runs. The constructor draws the outlined text into a bitmap once, addLonLats collects runs, and
 * buildLonLat stitches them into one chain in lon/lat. buildLabelCoordinate then projects the
 * chain to screen pixels, looks for a straight enough stretch at least as long as the text, and
 * checks it against the rectangles that earlier labels put in the shared curRectList. The chosen
 * end points are stored in map coordinates, so onDraw can reproject and rotate the bitmap each
 * frame, and reset drops the collected runs once remainCnt counts down past zero.
 */
package com.evleria.m3d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapletEngine;
import com.evleria.maplet.tools.AEELine;
import com.evleria.maplet.tools.LineCliper;

import java.util.ArrayList;
import java.util.List;

public class M3DPlineLabel {

	/**
	 * One collected run and its bounding envelope; the arrays are kept by reference, and
	 * buildLonLat later shrinks them to just the two end points.
	 */
	private static class LonLat{
		MapEnvelope env;
		int lon[];
		int lat[];
		LonLat(int lon[], int lat[])
		{
			this.lon = lon;
			this.lat = lat;
			env = new MapEnvelope();
			for(int i = 0; i < lon.length; i++)
			{
				env.ext2inc(lon[i], lat[i]);
			}
		}
	};
	
	/**
	 * Number of valid points in lon/lat; after trimming, the arrays can be longer than this.
	 */
	private int lonlatcnt = 0;
	private int lon[];
	private int lat[];
	
	/**
	 * Envelope of the stitched chain, grown as each run is attached.
	 */
	private MapEnvelope env = new MapEnvelope();
	
	private List<LonLat> lonlatList = new ArrayList<LonLat>();
	
	/**
	 * Number of lonlatList entries already consumed by buildLonLat; entries from this index on are
	 * new.
	 */
	private int buildsize;
	
	//画布的临时变量，需要在算法之前初始化
	private Paint paint = new Paint();
	/**
	 * Text width and height are padded by 4 after the text is drawn, so they equal the bitmap
	 * size.
	 */
	private Bitmap texBitmap;
	private short textLength;
	private short textHeight;

	/**
	 * One collision box per character; these are refilled by each validatePosition call.
	 */
	private List<LabelRect> rectList = new ArrayList<LabelRect>();
	
	private boolean toDraw = false;
	/**
	 * Label end points in map coordinates, so the label follows the map when it pans or rotates.
	 */
	private int labelslon = 0;
	private int labelslat = 0;
	private int labelelon = 0;
	private int labelelat = 0;
	/**
	 * Set to 2 on each successful placement; reset lets the runs survive until this count drops
	 * below zero.
	 */
	private int remainCnt;
	
	public M3DPlineLabel(String text, int textSize, int linecolorR, int linecolorG, int linecolorB, int textColor)
	{
		// The width-4 stroke is why the bitmap is padded by 2 pixels on every side, which keeps
		// the outline from being cut off.
		paint.setStrokeWidth(4);//使用描边功能
		paint.setTextSize(textSize);
		textHeight = (short) (paint.descent() - paint.ascent());
		textLength = (short) (paint.measureText(text));
		for(int i = 0; i < text.length(); i++)
		{
			rectList.add(new LabelRect());
		}
		
		texBitmap = MapletEngine.allocLocBitmapConf(
				textLength + 4, textHeight + 4, 
				1);
		
		// Clears the bitmap to fully transparent, because alpha is 0, so only the drawn glyphs
		// show.
		texBitmap.eraseColor(Color.argb(0, linecolorR, linecolorG, linecolorB));
		Canvas tmpCanvas = new Canvas(texBitmap);
		paint.setAntiAlias(false);//使用边线
		paint.setStyle(Paint.Style.STROKE);
		paint.setARGB(255, linecolorR, linecolorG, linecolorB);
		// The outline pass is drawn first in the line colour, and the filled pass is drawn over it
		// in textColor. The baseline textHeight - descent + 2 puts the descent at the bottom of
		// the padded area.
		tmpCanvas.drawText(text, 2, textHeight - paint.descent() + 2, paint);
		paint.setAntiAlias(true);//使用internal
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		tmpCanvas.drawText(text, 2, textHeight - paint.descent() + 2, paint);
		
		textHeight += 4;
		textLength += 4;
		
		// Replaces the text paint with one that filters bitmaps, so onDraw's rotated bitmap is
		// smoothed.
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}
	
	/**
	 * With remainCnt at 0 the first call clears everything. After a placement (remainCnt 2), the
	 * third call without a new placement clears: 2→1→0→-1.
	 */
	public void reset()
	{
		remainCnt--;
		if(remainCnt < 0)
		{
			for(LonLat lonlat : lonlatList)
			{
				lonlat.lon = null;
				lonlat.lat = null;
			}
			
			toDraw = false;
			lonlatList.clear();
			lon = null;
			lat = null;
			lonlatcnt = 0;
			buildsize = 0;
		}
	}
	
	public void recycle()
	{
		if(texBitmap != null)
		{
			MapletEngine.freeLocBitmap(texBitmap);
			texBitmap = null;
		}
		
		for(LonLat lonlat : lonlatList)
		{
			lonlat.lon = null;
			lonlat.lat = null;
		}
		lonlatList.clear();
	}
	
	
	public void addLonLats(int lon[], int lat[])
	{
		// Runs are treated as the same when both end points match. This still works after
		// buildLonLat shrinks stored runs, because it keeps exactly those two points.
		for(LonLat lonlat : lonlatList)
		{
			//排除相同的
			if( lonlat.lon[0] == lon[0] &&
				lonlat.lat[0] == lat[0] &&
				lonlat.lon[lonlat.lon.length-1] == lon[lon.length-1] &&
				lonlat.lat[lonlat.lat.length-1] == lat[lat.length-1])
				return;
		}
		
		lonlatList.add(new LonLat(lon, lat));
	}
	
	public void buildLonLat()
	{
		// Nothing new has been added since the last build.
		if(lonlatList.size() <= buildsize)
			return;
		
		// With a single run the arrays are shared rather than copied, and no trimming is done.
		if(lonlatList.size() == 1)
		{
			LonLat lonlat = lonlatList.get(0);
			this.lon = lonlat.lon;
			this.lat = lonlat.lat;
			lonlatcnt = lonlat.lon.length;
			buildsize = 1;
			env = new MapEnvelope(lonlat.env);
			return;
		}
		
		int addcnt = 0;
		int i;
		for(i = buildsize; i< lonlatList.size(); i++)
		{
			LonLat lonlat = lonlatList.get(i);
			addcnt += lonlat.lon.length;
		}
		
		// The capacity covers every point of every unconsumed run. Attaching reuses these arrays
		// in place, so no reallocation is needed.
		int newlon[] = new int[lonlatcnt+addcnt];
		int newlat[] = new int[lonlatcnt+addcnt];
		
		if(lon != null)
		{
			for(i = 0; i< lonlatcnt; i++)
			{
				newlon[i] = lon[i];
				newlat[i] = lat[i];
			}
		}
		else
		{
			// With no chain yet, the first unconsumed run seeds it, along with its envelope.
			LonLat lonlat = lonlatList.get(buildsize);
			for(i = 0; i < lonlat.lon.length; i++)
			{
				newlon[i] = lonlat.lon[i];
				newlat[i] = lonlat.lat[i];
			}
			env = new MapEnvelope(lonlat.env);
			
			lonlatcnt = lonlat.lon.length;
			buildsize++;
		}
		lon = newlon;
		lat = newlat;
		
		// Two end points count as connected when both coordinate differences are below 1024, for
		// example dx 500 and dy 1000.
		int delta = 1024;
		while(buildsize< lonlatList.size())
		{
			LonLat nextlonlat = null;
			int nextcorner = 0;
			int nextarea = 0;
			
			// Each candidate is tested against the chain ends in a fixed order, and only its first
			// matching pairing is used. Among all candidates, the one that grows the envelope area
			// most wins, and ties keep the earlier one.
			for(i = buildsize; i< lonlatList.size(); i++)
			{
				LonLat lonlat = lonlatList.get(i);
				if( Math.abs(lonlat.lon[0]-lon[0]) < delta &&
					Math.abs(lonlat.lat[0]-lat[0]) < delta	)
				{
					MapEnvelope tmpenv = new MapEnvelope(env);
					tmpenv.ext2inc(lonlat.env);
					if(	nextlonlat == null || 
						tmpenv.area() - env.area() > nextarea	)
					{
						nextarea = tmpenv.area() - env.area();
						nextlonlat = lonlat;
						nextcorner = 1;
					}
				}
				else if(Math.abs(lonlat.lon[0]-lon[lonlatcnt-1]) < delta &&
						Math.abs(lonlat.lat[0]-lat[lonlatcnt-1]) < delta	)
				{
					MapEnvelope tmpenv = new MapEnvelope(env);
					tmpenv.ext2inc(lonlat.env);
					if(	nextlonlat == null || 
						tmpenv.area() - env.area() > nextarea	)
					{
						nextarea = tmpenv.area() - env.area();
						nextlonlat = lonlat;
						nextcorner = 2;
					}
				}
				else if(	Math.abs(lonlat.lon[lonlat.lon.length-1]-lon[0]) < delta &&
							Math.abs(lonlat.lat[lonlat.lon.length-1]-lat[0]) < delta	)
				{
					MapEnvelope tmpenv = new MapEnvelope(env);
					tmpenv.ext2inc(lonlat.env);
					if( nextlonlat == null || 
						tmpenv.area() - env.area() > nextarea	)
					{
						nextarea = tmpenv.area() - env.area();
						nextlonlat = lonlat;
						nextcorner = 3;
					}
				}
				else if(	Math.abs(lonlat.lon[lonlat.lon.length-1]-lon[lonlatcnt-1]) < delta &&
							Math.abs(lonlat.lat[lonlat.lon.length-1]-lat[lonlatcnt-1]) < delta	)
				{
					MapEnvelope tmpenv = new MapEnvelope(env);
					tmpenv.ext2inc(lonlat.env);
					if( nextlonlat == null || 
						tmpenv.area() - env.area() > nextarea	)
					{
						nextarea = tmpenv.area() - env.area();
						nextlonlat = lonlat;
						nextcorner = 4;
					}
				}
			}
			
			// No remaining run touches either end, so stitching stops.
			if(nextlonlat == null)
				break;
			
			//将nextlonlat插入lonlat
			int cnt = 0;
			cnt = nextlonlat.lon.length;
			switch(nextcorner)
			{
			// The candidate's start meets the chain start, so the chain is shifted right by cnt
			// and the candidate is written in reverse in front of it. Shifting from the back
			// avoids overwriting points before they are moved.
			case 1://接在最前面, 反向
				for(int j = lonlatcnt-1; j >= 0; j--)
				{
					this.lon[j+cnt] = this.lon[j];
					this.lat[j+cnt] = this.lat[j];
				}
				for(int j = 0; j < cnt; j++)
				{
					this.lon[j] = nextlonlat.lon[cnt-j-1];
					this.lat[j] = nextlonlat.lat[cnt-j-1];
				}
				break;
			case 2://接在最后面
				System.arraycopy(nextlonlat.lon, 0, this.lon, lonlatcnt, cnt);
				System.arraycopy(nextlonlat.lat, 0, this.lat, lonlatcnt, cnt);
				break;
			case 3://接在最前面
				for(int j = lonlatcnt-1; j >= 0; j--)
				{
					this.lon[j+cnt] = this.lon[j];
					this.lat[j+cnt] = this.lat[j];
				}
				System.arraycopy(nextlonlat.lon, 0, this.lon, 0, cnt);
				System.arraycopy(nextlonlat.lat, 0, this.lat, 0, cnt);
				break;
			case 4://接在最后面, 反向
				for(int j = 0; j < cnt; j++)
				{
					this.lon[lonlatcnt+j] = nextlonlat.lon[cnt-j-1];
					this.lat[lonlatcnt+j] = nextlonlat.lat[cnt-j-1];
				}
				break;
			}
			
			// The attached run is moved to index buildsize, so indexes below buildsize are always
			// the consumed runs. Its arrays are then cut to the two end points, which addLonLats
			// still needs for duplicate checks.
			lonlatList.remove(nextlonlat);
			lonlatList.add(buildsize, nextlonlat);
			int p_lon[] = new int[2];
			int p_lat[] = new int[2];
			p_lon[0] = nextlonlat.lon[0];
			p_lat[0] = nextlonlat.lat[0];
			p_lon[1] = nextlonlat.lon[nextlonlat.lon.length-1];
			p_lat[1] = nextlonlat.lat[nextlonlat.lon.length-1];
			nextlonlat.lon = p_lon;
			nextlonlat.lat = p_lat;
			
			env.ext2inc(nextlonlat.env);
			lonlatcnt += cnt;
			buildsize++;
			
		}
		//去掉多余点
		for(i = buildsize; i< lonlatList.size(); i++)
		{
			LonLat lonlat = lonlatList.get(i);
			
			int p_lon[] = new int[2];
			int p_lat[] = new int[2];
			p_lon[0] = lonlat.lon[0];
			p_lat[0] = lonlat.lat[0];
			p_lon[1] = lonlat.lon[lonlat.lon.length-1];
			p_lat[1] = lonlat.lat[lonlat.lon.length-1];
			lonlat.lon = p_lon;
			lonlat.lat = p_lat;
		}
		
		buildsize = lonlatList.size();
		
		int startindex = 0;
		int endindex = 0;
		// The chain is trimmed to the part between its extreme points along the wider envelope
		// axis. The last matching index wins for each extreme.
		int w = env.m_iEndLon - env.m_iStartLon;
		int h = env.m_iEndLat - env.m_iStartLat;
		if(w > h)
		{
			for(i = 0; i < lonlatcnt; i++)
			{
				if(lon[i] == env.m_iStartLon)
					startindex = i;
				else if(lon[i] == env.m_iEndLon)
					endindex = i;
			}
		}
		else
		{
			for(i = 0; i < lonlatcnt; i++)
			{
				if(lat[i] == env.m_iStartLat)
					startindex = i;
				else if(lat[i] == env.m_iEndLat)
					endindex = i;
			}
		}
		
		
		// For example, the minimum at index 3 and the maximum at index 1 give indexes 1..3 and
		// lonlatcnt 3, which are then moved to the front of the arrays.
		if(startindex > endindex)
		{
			int tmp = startindex;
			startindex = endindex;
			endindex = tmp;
		}
		
		lonlatcnt = endindex - startindex + 1;
		for(i=0; i<lonlatcnt; i++)
		{
			lon[i] = lon[startindex+i];
			lat[i] = lat[startindex+i];
		}
	}
	
	
	private boolean validatePosition(int labelsx, int labelsy, int labelex,
			int labeley, List<LabelRect> curRectList) {
		// gap is the unpadded text height and step is the padded width per character. Box k is a
		// gap-sized square centred at fraction (step*k+gap/2)/textLength along the label. For
		// example, with textLength 104, 4 characters and gap 20, box 1 is centred 36 pixels from
		// the start of a horizontal label.
		int gap = textHeight-4;
		int step = textLength / rectList.size();
		int deltax = labelex - labelsx;
		int deltay = labeley - labelsy;
		for(int k = 0; k < rectList.size(); k++)
		{
			LabelRect rect = rectList.get(k);
			rect.minx = (short) ((step * k + gap / 2) * deltax / textLength + labelsx - gap/2);
			rect.miny = (short) ((step * k + gap / 2) * deltay / textLength + labelsy - gap/2);
			rect.maxx = (short) (rect.minx + gap);
			rect.maxy = (short) (rect.miny + gap);
			if (rect.intersect(curRectList)) 
			{
				return false;
			}
		}
		// The boxes are claimed only when none of them intersects an existing one.
		curRectList.addAll(rectList);
		return true;
	}
	
	/**
	 * Reuses the previous placement if both reprojected end points are still inside
	 * [0,ww]×[minh,wh] and the label still fits and is not blocked. Success refreshes remainCnt.
	 */
	private boolean getLastPosition(int ww, int wh, int minh, List<LabelRect> curRectList) {
		if(!toDraw)
			return false;
		
		int xy = M3DEngine.lonlatToPixel(labelslon, labelslat, 0);
		int sx = (int)(short)(xy>>16);
		int sy = (int)(short)(xy&0xffff);
		if(sx < 0)
			return false;
		if(sx > ww)
			return false;
		if(sy < minh)
			return false;
		if(sy > wh)
			return false;
		
		xy = M3DEngine.lonlatToPixel(labelelon, labelelat, 0);
		int ex = (int)(short)(xy>>16);
		int ey = (int)(short)(xy&0xffff);
		
		if(ex < 0)
			return false;
		if(ex > ww)
			return false;
		if(ey < minh)
			return false;
		if(ey > wh)
			return false;
		
		float curlen = (float) Math.sqrt((sx-ex)*(sx-ex) + (sy-ey)*(sy-ey));
		
		// Integer division is used, so a textLength of 104 needs at least 93 pixels.
		if(curlen < textLength * 9 / 10)
			return false;
		
		// Centres a span exactly textLength long on the projected segment. When curlen is shorter,
		// the offset is negative and the label overhangs both ends equally.
		int labelsx = (int) (sx + (ex-sx)*(curlen-textLength)/curlen / 2);
		int labelsy = (int) (sy + (ey-sy)*(curlen-textLength)/curlen / 2);
		int labelex = (int) (labelsx + (ex-sx)*textLength/curlen);
		int labeley = (int) (labelsy + (ey-sy)*textLength/curlen);

		if (!validatePosition(labelsx, labelsy, labelex, labeley, curRectList)) 
		{
			return false;
		}
		remainCnt = 2;
		return true;
	}

	public void buildLabelCoordinate(int zoom, int r, int b, int minh, List<LabelRect> curRectList)
	{
		if(getLastPosition(r, b, minh, curRectList))
			return;
		
		
		// At zoom below 10 segments are clipped to the window; otherwise off-screen vertices are
		// skipped.
		if(zoom < 10)
		{
			buildLabelCoordinateLineClip(r, b, minh, curRectList);
		}
		else
		{
			buildLabelCoordinatePointClip(r, b, minh, curRectList);
		}
	}
	
	/**
	 * Pixel coordinates come packed as two signed 16-bit halves, x in the high half and y in the
	 * low half.
	 */
	private void buildLabelCoordinatePointClip(int ww, int wh, int minh, List<LabelRect> curRectList) {
		int i = 0;
		int beginx = 0;
		int beginy = 0;
		float curlen = 0;
		float curangle = 0;
		int xy = M3DEngine.lonlatToPixel(lon[i], lat[i], 0);
		int lastx = (int)(short)(xy>>16);
		int lasty = (int)(short)(xy&0xffff);
		// Skips leading vertices that fall outside the visible area, and gives up if every vertex
		// does.
		while(lastx < 0 || 
				lastx > ww || 
				lasty < minh || 
				lasty > wh )
		{
			i++;
			if(i>=lonlatcnt)
			{
				toDraw = false;
				return;
			}
			xy = M3DEngine.lonlatToPixel(lon[i], lat[i], 0);
			lastx = (int)(short)(xy>>16);
			lasty = (int)(short)(xy&0xffff);
		}
		
		i++;
		
		for(; i< lonlatcnt; i++)
		{
			xy = M3DEngine.lonlatToPixel(lon[i], lat[i], 0);
			int x = (int)(short)(xy>>16);
			int y = (int)(short)(xy&0xffff);
			// An off-screen vertex breaks the run. The scan jumps to the next visible vertex,
			// restarts from it and clears curlen.
			while(	x < 0 || 
					x > ww || 
					y < minh || 
					y > wh	)
			{
				i++;
				if(i>=lonlatcnt)
				{
					toDraw = false;
					return;
				}
				xy = M3DEngine.lonlatToPixel(lon[i], lat[i], 0);
				x = (int)(short)(xy>>16);
				y = (int)(short)(xy&0xffff);
				lastx = x;
				lasty = y;
				curlen = 0;
			}
			
			// lastx/lasty are not advanced on these skips, so tiny steps add up until a segment
			// reaches 8 pixels from the last kept point.
			if(x == lastx && y == lasty)
				continue;
			
			float len = (float) Math.sqrt((x-lastx)*(x-lastx) + (y-lasty)*(y-lasty));
			if( len < 8)
				continue;
			// The direction is in degrees from 0 to 360 and grows clockwise on screen, because y
			// points down.
			float angle = (float) (Math.acos((x-lastx)/len)*180/Math.PI);
			if(y < lasty)
				angle = 360-angle;
			
			// A single segment long enough for the text takes the label centred on it.
			if(len >= textLength)
			{
				//分割点计算
				int labelsx = (int) (lastx + (x-lastx)*(len-textLength)/len / 2);
				int labelsy = (int) (lasty + (y-lasty)*(len-textLength)/len / 2);
				int labelex = (int) (labelsx + (x-lastx)*textLength/len);
				int labeley = (int) (labelsy + (y-lasty)*textLength/len);
				
				if (validatePosition(labelsx, labelsy, labelex, labeley, curRectList)) {
					int[] out = new int[2];
					M3DEngine.pixelToLonLat(labelsx, labelsy, out);
					labelslon = out[0];
					labelslat = out[1];
					M3DEngine.pixelToLonLat(labelex, labeley, out);
					labelelon = out[0];
					labelelat = out[1];
					toDraw = true;
					remainCnt = 2;
					return ;
				}
				
			}
			
			// A curlen of 0 means no run is active. Segments within 10 degrees, including across
			// the 0/360 wrap, extend the run. For example, curangle 355 and angle 3 differ by 352,
			// so the new value is (355+3+360)/2 % 360 = 359.
			if(	curlen > 1 && 
					(	Math.abs(angle-curangle) < 10 ||
						Math.abs(angle-curangle) > 350	)
				)
			{
				curlen += len;
				curangle = ((curangle + angle + (Math.abs(angle-curangle) > 350 ? 360 : 0)) / 2) % 360;
				
				if(curlen >= textLength)
				{
					//分割点计算
					int labelsx = (int) (beginx + (x-beginx)*(curlen-textLength)/curlen / 2 );
					int labelsy = (int) (beginy + (y-beginy)*(curlen-textLength)/curlen / 2 );
					int labelex = (int) (labelsx + (x-beginx)*textLength/curlen);
					int labeley = (int) (labelsy + (y-beginy)*textLength/curlen);
					
					if (validatePosition(labelsx, labelsy, labelex, labeley, curRectList)) {
						int[] out = new int[2];
						M3DEngine.pixelToLonLat(labelsx, labelsy, out);
						labelslon = out[0];
						labelslat = out[1];
						M3DEngine.pixelToLonLat(labelex, labeley, out);
						labelelon = out[0];
						labelelat = out[1];
						toDraw = true;
						remainCnt = 2;
						return ;
					}
					
				}
			}
			else
			{
				// A bend starts a new run at this segment.
				curlen = len;
				beginx = lastx;
				beginy = lasty;
				curangle = angle;
			}
			lastx = x;
			lasty = y;
		}
		toDraw = false;
	}

	/**
	 * The same search as the point-clip variant, except that each segment is clipped to the window
	 * so partly visible segments still count. Vertices are only skipped while their GL y is
	 * negative and their pixel y is above minh.
	 */
	private void buildLabelCoordinateLineClip(int ww, int wh, int minh, List<LabelRect> curRectList) {
		int i = 0;
		int beginx = 0;
		int beginy = 0;
		float curlen = 0;
		float curangle = 0;
		AEELine line = new AEELine();
		LineCliper cliper = new LineCliper(0, ww, minh, wh);
		int xyofgl = M3DEngine.lonlatToGL(lon[i], lat[i], 0);
		int xofgl = (short)(xyofgl>>16);
		int yofgl = (short)(xyofgl&0xffff);
		int xy = M3DEngine.glToPixel(xofgl, yofgl, 0);
		int lastx = (int)(short)(xy>>16);
		int lasty = (int)(short)(xy&0xffff);
		
		
		while(	minh>0 && 
				yofgl < 0 &&
				lasty < minh	)
		{
			i++;
			if(i>=lonlatcnt)
			{
				toDraw = false;
				return;
			}
			xyofgl = M3DEngine.lonlatToGL(lon[i], lat[i], 0);
			xofgl = (short)(xyofgl>>16);
			yofgl = (short)(xyofgl&0xffff);
			xy = M3DEngine.glToPixel(xofgl, yofgl, 0);
			lastx = (int)(short)(xy>>16);
			lasty = (int)(short)(xy&0xffff);
		}
		i++;
		for(; i< lonlatcnt; i++)
		{
			xyofgl = M3DEngine.lonlatToGL(lon[i], lat[i], 0);
			xofgl = (short)(xyofgl>>16);
			yofgl = (short)(xyofgl&0xffff);
			xy = M3DEngine.glToPixel(xofgl, yofgl, 0);
			int x = (int)(short)(xy>>16);
			int y = (int)(short)(xy&0xffff);
			while(	minh>0 &&
					yofgl < 0 &&
					y < minh	)
			{
				curlen = 0;
				i++;
				if(i>=lonlatcnt)
				{
					toDraw = false;
					return;
				}
				xyofgl = M3DEngine.lonlatToGL(lon[i], lat[i], 0);
				xofgl = (short)(xyofgl>>16);
				yofgl = (short)(xyofgl&0xffff);
				xy = M3DEngine.glToPixel(xofgl, yofgl, 0);
				x = (int)(short)(xy>>16);
				y = (int)(short)(xy&0xffff);
				lastx = x;
				lasty = y;
			}
			
			if(x == lastx && y == lasty)
				continue;
			
			line.sx = lastx;
			line.sy = lasty;
			line.ex = x;
			line.ey = y;
			
			// The segment lies wholly outside the window, so the run restarts.
			if(!cliper.ClipLine(line))
			{
				lastx = x;
				lasty = y;
				curlen = 0;
				continue;
			}
			
			// A clipped start means the segment entered from outside, so it cannot continue the
			// previous run.
			if(line.sx != lastx || 
					line.sy != lasty)
			{
				curlen = 0;
			}
			
			int deltax = line.ex - line.sx;
			int deltay = line.ey - line.sy;
			float len = (float) Math.sqrt(deltax*deltax + deltay*deltay);
			if(len < 8)
				continue;
			float angle = (float) (Math.acos(deltax/len)*180/Math.PI);
			if(deltay < 0)
				angle = 360-angle;
			
			if(len >= textLength)
			{
				//分割点计算
				int labelsx = (int) (line.sx + deltax*(len-textLength)/len / 2);
				int labelsy = (int) (line.sy + deltay*(len-textLength)/len / 2);
				int labelex = (int) (labelsx + deltax*textLength/len);
				int labeley = (int) (labelsy + deltay*textLength/len);
				
				if (validatePosition(labelsx, labelsy, labelex, labeley, curRectList)) {
					int[] out = new int[2];
					M3DEngine.pixelToLonLat(labelsx, labelsy, out);
					labelslon = out[0];
					labelslat = out[1];
					M3DEngine.pixelToLonLat(labelex, labeley, out);
					labelelon = out[0];
					labelelat = out[1];
					toDraw = true;
					remainCnt = 2;
					return ;
				}
				
			}
			
			// The angle tolerance here is 15 degrees, wider than the 10 degrees used in point-clip
			// mode.
			if(	curlen > 1 && 
					(	Math.abs(angle-curangle) < 15 ||
						Math.abs(angle-curangle) > 345	)
				)
			{
				curlen += len;
				curangle = ((curangle + angle + (Math.abs(angle-curangle) > 345 ? 360 : 0)) / 2) % 360;
				
				if(curlen >= textLength)
				{
					//分割点计算
					int labelsx = (int) (beginx + (line.ex-beginx)*(curlen-textLength)/curlen / 2 );
					int labelsy = (int) (beginy + (line.ey-beginy)*(curlen-textLength)/curlen / 2 );
					int labelex = (int) (labelsx + (line.ex-beginx)*textLength/curlen);
					int labeley = (int) (labelsy + (line.ey-beginy)*textLength/curlen);
					
					if (validatePosition(labelsx, labelsy, labelex, labeley, curRectList)) {
						int[] out = new int[2];
						M3DEngine.pixelToLonLat(labelsx, labelsy, out);
						labelslon = out[0];
						labelslat = out[1];
						M3DEngine.pixelToLonLat(labelex, labeley, out);
						labelelon = out[0];
						labelelat = out[1];
						toDraw = true;
						remainCnt = 2;
						return ;
					}
					
				}
			}
			else
			{
				curlen = len;
				beginx = line.sx;
				beginy = line.sy;
				curangle = angle;
			}
			lastx = x;
			lasty = y;
		}
		toDraw = false;
	}
	
	
	/**
	 * Returns true only if the bitmap was drawn. An end point above minh, or a span shorter than
	 * half the text, hides the label for this frame.
	 */
	public boolean onDraw(Canvas canvas, int w, int h, int minh)
	{
		if(!toDraw)
			return false;
		
		
		int xy = M3DEngine.lonlatToPixel(labelslon, labelslat, 0);
		int sx = (int)(short)(xy>>16);
		int sy = (int)(short)(xy&0xffff);
		if(sy < minh && minh > 0)
			return false;
		
		xy = M3DEngine.lonlatToPixel(labelelon, labelelat, 0);
		int ex = (int)(short)(xy>>16);
		int ey = (int)(short)(xy&0xffff);
		if(ey < minh && minh > 0)
			return false;
		
		float curlen = (float) Math.sqrt((sx-ex)*(sx-ex) + (sy-ey)*(sy-ey));
		
		if(curlen < textLength / 2)
			return false;
		
		float angle = (float) (Math.acos((ex-sx)/curlen)*180/Math.PI);
		if(ey < sy)
			angle = 360-angle;
				
		//文字朝向反过来时调转180度，保持文字正向
		if(angle > 90 && angle <= 270)
			angle += 180;
		
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.translate((sx+ex)/2, (sy+ey)/2);
		canvas.rotate(angle);
		
		// The bitmap is centred on the midpoint of the end points after translation and rotation.
		canvas.drawBitmap(texBitmap, -textLength/2, -textHeight/2, paint);
		canvas.restore();
		return true;
	}

}
