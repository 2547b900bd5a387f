/*
 * Draws a simplified navigation screen: a background, centred next and current road names, a turn
 * icon, remaining and total distance spelled out with one bitmap per character, a green progress
 * bar, a speed needle, a rotating compass, and GPS and speed-limit icons. SetCurPointSimp polls
 * the VNInterface singleton and stores the turn id, road names, distance strings, heading, speed
 * and icons in fields, then calls postInvalidate so that onDraw paints them. Pixel positions come
 * from one of two hard-coded layouts chosen by orientation, and m_bW marks the landscape one.
 * onSizeChanged swaps layouts only when the orientation no longer matches that flag.
 */
package com.evleria.navi.maper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.R;
import com.evleria.navi.data.VNInterface;
import com.evleria.navi.pub.NaviInfo;

import java.util.HashMap;

public class SimpNaviView extends View {
	/**
	 * Maps integer keys to drawable ids in ranges that each lookup builds its own way: turn ids
	 * plus 1000, character codes for the large distance glyphs, a digit's code minus 38 for the
	 * small ones, the GPS count plus 130, and the speed limit plus 150.
	 */
	static public HashMap<Integer, Integer> iconMap = new HashMap<Integer, Integer>();

	static {
		iconMap.put(1001, R.drawable.navi_s_1);
		iconMap.put(1002, R.drawable.navi_s_2);
		iconMap.put(1003, R.drawable.navi_s_3);
		iconMap.put(1004, R.drawable.navi_s_4);
		iconMap.put(1005, R.drawable.navi_s_5);
		iconMap.put(1006, R.drawable.navi_s_6);
		iconMap.put(1007, R.drawable.navi_s_7);
		iconMap.put(1008, R.drawable.navi_s_8);
		iconMap.put(1009, R.drawable.navi_s_9);
		iconMap.put(1010, R.drawable.navi_s_10);
		iconMap.put(1011, R.drawable.navi_s_11);
		iconMap.put(1012, R.drawable.navi_s_12);
		iconMap.put(1013, R.drawable.navi_s_13);
		iconMap.put(1014, R.drawable.navi_s_14);
		iconMap.put(1015, R.drawable.navi_s_15);
		iconMap.put(1022, R.drawable.navi_s_22);
		iconMap.put(1027, R.drawable.navi_s_27);
		iconMap.put(1028, R.drawable.navi_s_28);
		iconMap.put(1029, R.drawable.navi_s_29);
		iconMap.put(1035, R.drawable.navi_s_35);
		iconMap.put(1042, R.drawable.navi_s_42);
		iconMap.put(1043, R.drawable.navi_s_43);
		iconMap.put(1044, R.drawable.navi_s_44);
		iconMap.put(1501, R.drawable.navi_s_501);
		iconMap.put(1502, R.drawable.navi_s_502);

		// Keys 48 to 57 are the character codes of '0' to '9', so drawDistText can look up each
		// character of the remaining-distance string directly.
		iconMap.put(48, R.drawable.navi_s_l_0);
		iconMap.put(49, R.drawable.navi_s_l_1);
		iconMap.put(50, R.drawable.navi_s_l_2);
		iconMap.put(51, R.drawable.navi_s_l_3);
		iconMap.put(52, R.drawable.navi_s_l_4);
		iconMap.put(53, R.drawable.navi_s_l_5);
		iconMap.put(54, R.drawable.navi_s_l_6);
		iconMap.put(55, R.drawable.navi_s_l_7);
		iconMap.put(56, R.drawable.navi_s_l_8);
		iconMap.put(57, R.drawable.navi_s_l_9);
		iconMap.put((int) 'k', R.drawable.navi_s_l_k);
		iconMap.put((int) 'm', R.drawable.navi_s_l_m);
		iconMap.put((int) '.', R.drawable.navi_s_l_dot);
		
		// Small glyphs for the total distance: '0' (code 48) minus 38 gives key 10, and '9' gives
		// 19.
		iconMap.put(10, R.drawable.navi_s_s_0);
		iconMap.put(11, R.drawable.navi_s_s_1);
		iconMap.put(12, R.drawable.navi_s_s_2);
		iconMap.put(13, R.drawable.navi_s_s_3);
		iconMap.put(14, R.drawable.navi_s_s_4);
		iconMap.put(15, R.drawable.navi_s_s_5);
		iconMap.put(16, R.drawable.navi_s_s_6);
		iconMap.put(17, R.drawable.navi_s_s_7);
		iconMap.put(18, R.drawable.navi_s_s_8);
		iconMap.put(19, R.drawable.navi_s_s_9);
		iconMap.put((int) 'K', R.drawable.navi_s_s_k);
		iconMap.put((int) 'M', R.drawable.navi_s_s_m);
		  
	    // Looked up as the clamped GPS count plus 130, so only counts 1 to 6 have an icon.
	    iconMap.put(131,R.drawable.navi_s_gps_1);
	    iconMap.put(132,R.drawable.navi_s_gps_2);
	    iconMap.put(133,R.drawable.navi_s_gps_3);
	    iconMap.put(134,R.drawable.navi_s_gps_4);
	    iconMap.put(135,R.drawable.navi_s_gps_5);
	    iconMap.put(136,R.drawable.navi_s_gps_6);
	    
	    iconMap.put(155,R.drawable.navi_sp_5);	 
        iconMap.put(180,R.drawable.navi_sp_30);
        iconMap.put(190,R.drawable.navi_sp_40);
        iconMap.put(210,R.drawable.navi_sp_60);
        iconMap.put(220,R.drawable.navi_sp_70);
        iconMap.put(230,R.drawable.navi_sp_80);
        iconMap.put(240,R.drawable.navi_sp_90);
        iconMap.put(270,R.drawable.navi_sp_120);
	}

	static Typeface bigFont = Typeface.create(Typeface.DEFAULT,
			Typeface.NORMAL);
	static Typeface mFont = Typeface.create(Typeface.DEFAULT,
			Typeface.NORMAL);

	/**
	 * The constructor and onSizeChanged overwrite all of these pixel positions with the portrait
	 * or landscape set.
	 */
	private int nextRoadname_y = 60;

	private int compass_x = 0;

	private int compass_center = 682;
	private int compass_rotate_x = 240;

	private int progressBar_left = 15;
	private int progressBar_top = 457;

	private int currRoadName_y = 530;

	private int length_y = 452;
	private int length_x = 360;
	private int gpsImg_x = 2;
	private int gpsImg_y = 582;

	private int speedImg_x = 0;
	private int speedImg_y = 612;
	
	private int speed_x = 104;
	private int speed_y = 655;
	
	private int pointerImg_x  = 0;
	
	/**
	 * Compass bitmap height, cached on the first onDraw; -1 means it has not been read yet.
	 */
	private int m_imgHeight_navi_s_round = -1;
	
	/**
	 * Length of the progress bar in pixels when the route is fully covered.
	 */
	public static short PROGRESS_LEN = 285;
	
	Bitmap compassImg = null;

	/**
	 * True while the landscape layout is loaded; onSizeChanged compares it with the current
	 * orientation to decide whether to rebuild.
	 */
	private boolean m_bW = false;

	/**
	 * sw is the width that text and icons are centred across; landscape fixes it at 500.
	 */
	int sw = 0;
	int sh = 0;

	private Bitmap bgImg = null;

	int m_iconId = 0;
	/**
	 * Turn id whose icon is held in tImgs; -1 forces the first lookup.
	 */
	private int m_tImgsID = -1;
	volatile Bitmap tImgs = null;
	
	private int m_speedImgsID = -1;
	private Bitmap speedImgs = null;
	/**
	 * Speeds above this are clamped before the needle angle is computed.
	 */
	private final static int MAX_SPEED_IN_POINTER = 130;
	
	private int m_gpsImgsID = -1;
	Bitmap gpsImg = null;
	
	/**
	 * angle is the negated heading used to rotate the compass; d is the remaining distance
	 * formatted when sDist is empty; ld mirrors totalDist.
	 */
	int angle = 0;
	int d = 0;
	int ld = 0;

	/**
	 * Fraction of the route already covered, set by drawDistText and read by the progress bar, so
	 * drawDistText must run first in onDraw.
	 */
	double percent = 0.0;

	int count = 0, totalDist = 1, icount = 48;
	private String nextRoadname = "", curRoadname = "";
	int mFontHeight = 0;
	short textGap = 0;
	
	String sDist = "";
	String sLd = "";
	NaviControler m_Controler;
	
	Matrix matrix = new Matrix();
	Matrix matrix2 = new Matrix();
	
	int speed = 0;
	
	/**
	 * Stays false until SetCurPointSimp has fetched the route's total distance.
	 */
	boolean bCalced = false;

	public SimpNaviView(Context context, int screenWidth, int screenHeight) {
		super(context);

		// The hosting context must be a NaviControler or this cast throws; SetCurPointSimp asks it
		// for the GPS count.
		m_Controler = (NaviControler)context;
		int nImgID = R.drawable.navi_s_bg_;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			
			// 竖屏
			sw = screenWidth;
			
			nextRoadname_y = 60;

			compass_center = 682;
			progressBar_left = 15;
			progressBar_top = 457;

			currRoadName_y = 530;

			length_y = 452;
			length_x = 360;

			gpsImg_x = 2;
			gpsImg_y = 582;
			speedImg_x = 0;
			speedImg_y = 612;
			
			compass_rotate_x = 240;
			compass_x = 0;
			
			speed_x = 104;
			speed_y = 658;
			
			pointerImg_x = 0;
		} else {
			// 横屏
			nImgID = R.drawable.navi_s_bg_h;
			
			// Landscape centres text in a fixed 500-pixel band rather than across the screen
			// width.
			sw = 500;
			
			nextRoadname_y = 45;

			compass_center = 300;
			progressBar_left = 25;
			progressBar_top = 73;

			currRoadName_y = 150;

			length_y = 80;
			length_x = 400;

			gpsImg_x = 42;
			gpsImg_y = 210;
			speedImg_x = 20;
			speedImg_y = 235;
			
			compass_x  = 5;
			compass_rotate_x = 260;
			
			speed_x = 124;
			speed_y = 285;
			
			pointerImg_x = 10;
			
			m_bW = true;
		}

		// A decode failure is only printed, and the affected bitmap stays null.
		try {
			bgImg = BitmapFactory.decodeResource(
					this.getResources(), nImgID);
			compassImg = BitmapFactory.decodeResource(getResources(), R.drawable.navi_s_round);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		sh = screenHeight;

		
		// Makes the first bound SetCurPointSimp call read the total distance.
		bCalced = false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		boolean bReset = false;
		int nImgID = R.drawable.navi_s_bg_;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// The portrait layout is already loaded, so there is nothing to rebuild.
			if (!m_bW)
				return;
			bReset = true;
			// 竖屏
			sw = this.getResources().getDisplayMetrics().widthPixels;
			nextRoadname_y = 60;

			compass_center = 682;
			progressBar_left = 15;
			progressBar_top = 457;

			currRoadName_y = 530;

			length_y = 452;
			length_x = 360;

			gpsImg_x = 2;
			gpsImg_y = 582;
			speedImg_x = 0;
			speedImg_y = 612;
			
			compass_rotate_x = 240;
			compass_x = 0;
			
			speed_x = 104;
			speed_y = 658;
			
			pointerImg_x = 0;

			m_bW = false;
		} else {
			// The landscape layout is already loaded, so there is nothing to rebuild.
			if (m_bW)
				return;
			bReset = true;
			// 横屏
			nImgID = R.drawable.navi_s_bg_h;
			
			sw = 500;
			nextRoadname_y = 45;

			compass_center = 300;
			progressBar_left = 25;
			progressBar_top = 73;

			currRoadName_y = 150;

			length_y = 80;
			length_x = 400;

			gpsImg_x = 42;
			gpsImg_y = 210;
			speedImg_x = 20;
			speedImg_y = 235;
			
			compass_x  = 5;
			compass_rotate_x = 260;
			
			speed_x = 124;
			speed_y = 285;
			
			pointerImg_x = 10;
			
			m_bW = true;
		}

		// Only the background differs by orientation, so compassImg is kept; the old background is
		// recycled first to release its pixels.
		if (bReset) {
			if(null != bgImg)
			{
				bgImg.recycle();
			}
			bgImg = null;
			try {
				bgImg = BitmapFactory.decodeResource(
						this.getResources(), nImgID);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void setGPSImage(Bitmap ti) {
		gpsImg = ti;
	}
	
	public void setImages(Bitmap ti) {
		tImgs = ti;
	}

	/**
	 * Negated so the compass turns against the heading: a heading of 90 rotates the dial by -90
	 * degrees.
	 */
	public void setCurAngle(int a) {
		angle = -a;
	}

	public void setNextRoadname(String roadname, String crn) {
		nextRoadname = roadname;
		curRoadname = crn;
	}

	public void setDistString(String d, String l) {
		sDist = d;
		sLd = l;
	}

	public void setTotalDist(int td) {
		totalDist = td;
		ld = td;
	}

	/**
	 * Draws the remaining distance in large glyphs centred in the turn area, then the total route
	 * distance in small glyphs from length_x, and finally derives percent from the distance-left
	 * string.
	 */
	private void drawDistText(Canvas g) {
		int ld = this.ld;
		int td = d;
		int tld = totalDist, tlen = 0, numWidth = 0;
		
		String dstr;
		// Fallback formatting of d: 12345 becomes 12km, 2345 becomes 2300m, 234 becomes 230m, 20
		// stays 20m, and 15 or less shows 0m.
		if (td >= 10000) {
			td = td / 1000;
			dstr = td + "km";
		} else if (td > 1000) {
			td = (td / 100) * 100;
			dstr = td + "m";
		} else if (td > 100) {
			td = (td / 10) * 10;
			dstr = td + "m";
		} else if (td > 15) {
			dstr = td + "m";
		} else {
			dstr = "0m";
		}

		// A non-empty sDist replaces the computed text and is lowercased so its letters hit the
		// 'k' and 'm' glyph keys.
		if(null != sDist && sDist.length() > 0)
		{
			dstr = sDist.toLowerCase();
		}		

		tlen = dstr.length();

		// Centring assumes every character is as wide as the '0' glyph.
		numWidth = this.getResources().getDrawable(R.drawable.navi_s_l_0).getIntrinsicWidth();
		int x = 0;
		int y = 0;
		if(m_bW)
		{
			// Landscape centres within a 360-pixel band starting at x 495; portrait centres across
			// sw.
			x = (360 - tlen * numWidth) / 2 + 495;
			y = 350;
		}
		else
		{
			x = (sw - tlen * numWidth) / 2;
			y = 370;
		}
		for (int i = 0; i < tlen; i++) {
			char c = dstr.charAt(i);
			Bitmap bi = BitmapFactory.decodeResource(this
					.getResources(), iconMap.get((int) c));
			
			if (bi != null) {
				g.drawBitmap(bi, x, y, null);
				x += bi.getWidth();
			}
		}

		// Total distance switches to kilometres from 3000, so 3500 becomes 3KM and 2345 becomes
		// 2300M; the uppercase letters select the small 'K' and 'M' glyphs.
		if (tld >= 3000) {
			tld = tld / 1000;
			dstr = tld + "KM";
		} else if (tld > 1000) {
			tld = (tld / 100) * 100;
			dstr = tld + "M";
		} else if (tld > 100) {
			tld = (tld / 10) * 10;
			dstr = tld + "M";
		} else if (tld > 15) {
			dstr = tld + "M";
		} else {
			dstr = "0M";
		}
		int ls = 0;
		// Parses the distance left into metres: with a 'k' after the first character, the last two
		// characters are dropped and the value is scaled, so 2.5km gives 2500; otherwise the last
		// character is dropped, so 800m gives 800.
		if(null != sLd && sLd.length() > 0 && sLd.indexOf('k') > 0)
		{
			ls = (int)(Double.parseDouble(sLd.substring(0,(sLd.length()-2))) * 1000); 
		}
		else if(null != sLd && sLd.length() > 0)
		{
			ls = (int)(Double.parseDouble(sLd.substring(0,(sLd.length()-1)))); 
		}

		tlen = dstr.length();
		
		int s = length_x;
		for (int i = 0; i < tlen; i++) {
			char c = dstr.charAt(i);
			Bitmap bi;
			// 'K' (75) and 'M' (77) use their own codes; digits have lower codes and take the
			// offset branch.
			if(c >= 'K')
			{
				
				bi = BitmapFactory.decodeResource(this.getResources(), 
						iconMap.get((int) c));
			}
			else
			{
				// digits map to the small-digit icons (keys 10-19)
				bi = BitmapFactory.decodeResource(this.getResources(), 
				iconMap.get(c - 38));
			}

			if (bi != null) {
				g.drawBitmap(bi, s, length_y, null);
				s += bi.getWidth();
			}
		}
		
		// For example, a totalDist of 10000 with 2500 left gives 0.75, a bar about 214 pixels
		// long; an empty sLd leaves ls at 0 and gives 1.0.
		percent = 1.0 * (totalDist - ls) / totalDist;
	}

	/**
	 * Draws the next road name at 40-pixel size and the current one at 30, each centred across sw,
	 * and then the turn icon.
	 */
	private void drawTurnInfo(Canvas g, int x, int y) {
		g.translate(0, 0);

		Paint p = new Paint();
		Rect bounds = new Rect();
		p.setColor(Color.WHITE);

		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setTypeface(bigFont);
		p.setTextSize(40f);

		p.setColor(Color.WHITE);
		if (nextRoadname != null) {
			// An empty name is replaced in the field itself with a placeholder meaning unnamed
			// road, so later frames skip this branch.
			if (nextRoadname.length() == 0)
				nextRoadname = "无名路";

			p.getTextBounds(nextRoadname, 0, nextRoadname.length(), bounds);
			mFontHeight = bounds.height();
			int len = (sw - bounds.width()) / 2;
			g.drawText(nextRoadname, len, nextRoadname_y, p);
		}

		p.setTextSize(30f);
		if (curRoadname != null) {
			if (curRoadname.length() == 0)
				curRoadname = "无名路";

			p.getTextBounds(curRoadname, 0, curRoadname.length(), bounds);
			mFontHeight = bounds.height();
			int len = (sw - bounds.width()) / 2;
			g.drawText(curRoadname, len, currRoadName_y, p);
		}

		if (tImgs != null) {
			// Landscape centres the icon in a 390-pixel band starting at x 520; portrait centres
			// it across sw.
			if(m_bW)
			{
				g.drawBitmap(tImgs, ((390 - tImgs
						.getWidth()) / 2 + 520), 100, null);
			}
			else
			{
				g.drawBitmap(tImgs, ((sw - tImgs
						.getWidth()) / 2), 130, null);
			}
			
		}
	}
	
	/**
	 * Maps speed to needle rotation at 1.5 degrees per unit from a 220-degree start, wrapped once:
	 * 0 gives 220, 60 gives 310, and 100 gives 370, which wraps to 10; the clamp to 130 caps the
	 * raw value at 415, so one subtraction is enough.
	 */
	private int getDegree(int speed)
	{
		int speed1 = (int)(speed * 1.5f);
		int degree = 220 + speed1;
		if(degree >= 360)
		{
			degree = degree - 360;
		}
		return degree;
	}

	@Override
	public void onDraw(Canvas g) {
		super.onDraw(g);
		
		Paint paint = new Paint(); 
		paint.setAntiAlias(true);
		try
		{
			// Each step paints over the previous one, so the background goes first; any exception
			// ends the frame and is only printed.
			g.drawBitmap(bgImg, 0, 0, paint);
			
			drawTurnInfo(g, 0, 0);
			drawDistText(g);
			
			paint.setColor(Color.rgb(10, 200, 10));
			// The bar grows from progressBar_left by percent times PROGRESS_LEN and is 8 pixels
			// tall.
			if (percent > 0) {			
				g.drawRoundRect(new RectF(progressBar_left,
						progressBar_top, (float) (progressBar_left + percent
								* PROGRESS_LEN), progressBar_top + 8), 2,
						2, paint);
			}
	
			// The needle is a thin triangle pointing up from the origin, so rotating the canvas
			// about speed_x, speed_y sweeps it around the dial.
			Path mPath = new Path();
			mPath.moveTo(0, 0);
			mPath.lineTo(2, -30);
			mPath.lineTo(4, 0);
			mPath.close();
			
			paint.setAntiAlias(true);		
			paint.setColor(Color.RED);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			
			int degree1 = getDegree(speed);
			
			g.save();
			g.translate(speed_x, speed_y);
			g.rotate(degree1);
			g.drawPath(mPath, paint);
			g.restore();

			// 画指南针
			g.save();
			// setMatrix replaces the canvas matrix outright, so the rotation is in absolute view
			// coordinates; save and restore bracket it.
			if(m_imgHeight_navi_s_round < 0)
			{
				m_imgHeight_navi_s_round = compassImg.getHeight();
			}
			
			// The pivot is compass_rotate_x horizontally and the vertical centre of the bitmap
			// drawn at compass_center.
			int compass_rotate_y  = m_imgHeight_navi_s_round / 2  + compass_center;
			matrix.setRotate(angle, compass_rotate_x, compass_rotate_y);		
		    g.setMatrix(matrix);
		    
		    paint.setAntiAlias(true);
		    
		    g.drawBitmap(compassImg, compass_x, 
		    		compass_center, paint);
		    
		    g.restore();
			
			if (gpsImg != null) {
				g.drawBitmap(gpsImg, gpsImg_x, gpsImg_y, null);
			}

			if (speedImgs != null) {
				g.drawBitmap(speedImgs, speedImg_x, speedImg_y, null);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Pulls one update from VNInterface and stores it for onDraw, decoding images only when their
	 * id changes; when bBinded is false, stnavi stays null, so the call returns before changing
	 * anything.
	 */
	public void SetCurPointSimp(boolean bBinded){
		
		VNInterface poVNInterface = VNInterface.GetInstance();
		try 
		{
			MapCoordinate poCurrCoor = null;
			NaviInfo stnavi = null;
			if(!bBinded)
			{
				poCurrCoor = poVNInterface.VNInterfaceGetCurrPos();
			}
			else
			{
				poCurrCoor = poVNInterface.VNInterfaceGetBindPos();
				stnavi = poVNInterface.VNInterfaceGetNaviInfo();
			}

			if (poCurrCoor == null || stnavi == null)
				return;
			
			byte iBarRatio = m_Controler.getGpsNum();
			
			speed = poVNInterface.VNInterfaceGetSpeed();
			
			if(speed > MAX_SPEED_IN_POINTER)
			{
				speed = MAX_SPEED_IN_POINTER;
			}
			
			// Counts above 6 share the highest GPS icon.
			if(iBarRatio > 6)
			{
				iBarRatio = 6;
			}
			// Total distance is read only once per view, on the first update that gets this far.
			if(!bCalced)
			{
				int totaldist = poVNInterface.VNInterfaceGetDistance();
				setTotalDist(totaldist);
				bCalced = true;
			}
			// Turn ids are offset by 1000 to match iconMap, so id 5 selects key 1005; an unmapped
			// id clears the icon.
			int iconId = stnavi.m_nID + 1000;
			setDistString(stnavi.m_paestrInfo2, stnavi.m_paestrDisLeft);
			if(m_tImgsID != iconId)
			{
				Integer ti = iconMap.get(iconId);
				tImgs = (ti != null) ? BitmapFactory.decodeResource(this.getResources(), ti) : null;
				m_tImgsID = iconId;
			}
			
			setCurAngle(stnavi.m_iAngle);
			
			setNextRoadname(stnavi.m_paestrInfo1 , stnavi.m_paestrCurRName);

			if(m_gpsImgsID != iBarRatio)
			{
				
				Integer gi = iconMap.get(iBarRatio + 130);
				if(gi != null)
				{
					// The old GPS bitmap is recycled only when a new one replaces it.
					if(gpsImg != null)
					{
						gpsImg.recycle();
					}
					gpsImg = BitmapFactory.decodeResource(this.getResources(), gi);
				}
				else
				{
					gpsImg = null;
				}
				
				m_gpsImgsID = iBarRatio;
			}
			
			int spd = poVNInterface.VNInterfaceGetCurRouteLimitSpeed();
			
			if(m_speedImgsID != spd)
			{
				// Speed-limit icons are keyed as the limit plus 150. For example, a limit of 60
				// maps to key 210. An unmapped limit clears the image and still records the id.
				Integer si = iconMap.get(spd + 150);
				if(si != null)
				{
					speedImgs = BitmapFactory.decodeResource(this.getResources(), si);
				}
				else
				{
					speedImgs = null;
				}
				m_speedImgsID = spd;
			}
			
			// postInvalidate schedules onDraw and may be called from a thread other than the UI
			// thread.
			postInvalidate();	
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
