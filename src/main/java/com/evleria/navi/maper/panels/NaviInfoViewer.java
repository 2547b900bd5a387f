/*
 * A custom Android View draws a navigation info panel whose content depends on a state code:
 * nothing, a route panel, a total-distance banner, or a taxi fee line. The route panel has a
 * direction icon, distances, speed, time left, a speed-camera bar and an image looked up by
 * m_pszArrowImgID. setStat switches state, frees bitmaps tied to the old state and reloads
 * backgrounds through SetBGBMP, which also runs on orientation changes, with m_bReset marking that
 * a reload is due. Callers supply data through setNaviInfo, setDistance, setTaxiInfo and
 * SetCurSpeed, and onDraw reads those fields on every frame. The arrow image is read from an image
 * archive, rewritten pixel by pixel, scaled to half the view and cached until its ID or the view
 * size changes.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.evleria.ImageTool.ImgManager;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.navi.maper.NaviDirRes;
import com.evleria.navi.pub.NaviInfo;

import java.nio.IntBuffer;

public class NaviInfoViewer extends View 
{
	public static final int NAVIINFOSTAT_NONE = 0;
	public static final int NAVIINFOSTAT_NAVI = 1;
	public static final int NAVIINFOSTAT_DIST = 2;
	public static final int NAVIINFOSTAT_TAXI = 3;
	/**
	 * Path of the archive ImgManager opens in DrawCrossMap, built once when the class loads from
	 * the data path MainInfo reports at that moment.
	 */
	public static String fileName=MainInfo.GetInstance().GetDataPath()+"locdata/crossingpic/image.bin" ;
	/**
	 * Baseline reference for the text rows in onDraw: fields go at offsets such as TOP_LINE - 10,
	 * +17, +45 and +75.
	 */
	static int TOP_LINE		   = 45;

	private int screenWidth = -1;
	private int screenHeight = -1;
	private int m_nSpeed = -1; //当前速度
	
	int m_iCurStat = 0;
	Paint paint = new Paint();

	private int naviinfo_img_x = 0;

	/**
	 * True while the configuration is landscape; it picks resource variants, text x positions and
	 * the half-view layout of the arrow image.
	 */
	private boolean m_bW;
	/**
	 * Set whenever state or orientation changes; SetBGBMP clears it only after its reload
	 * succeeds, so a failed decode is retried on its next call.
	 */
	private boolean m_bReset = true;
	/**
	 * Set by onSizeChanged so DrawCrossMap rebuilds its scaled image at the new size even when the
	 * image ID is unchanged.
	 */
	private boolean m_bSizeOnCrossMapChanged = false;
	private boolean m_cross = false;
	
	NaviInfo m_pNaviInfo;
	
	Bitmap m_NaviInfoBmp;	
	Bitmap m_BmpNaviInfo = null;
	Bitmap m_BmpProgBG =null;
	private String m_strName = null;
	
	Bitmap m_DistBmp;
	String m_strDist;

	Bitmap m_TaxiBmp;
	String m_taxiFee;
	String m_taxiPrice;
	
	private IntBuffer m_bitmapBG = null;
	private IntBuffer m_bitmapF = null;
	ImgManager m_ImgManager = null;

	public NaviInfoViewer(Context ctx)
	{
		super(ctx);
		
		// screenWidth starts from the display metrics, while screenHeight stays -1 until
		// onSizeChanged reports the real view size.
		screenWidth  = ctx.getResources().getDisplayMetrics().widthPixels;
		
		try
		{
			if(m_iCurStat == NAVIINFOSTAT_DIST)
			{
				m_DistBmp = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.ui_naviinfodist);
			}
			else if(m_iCurStat == NAVIINFOSTAT_TAXI)
			{
				m_TaxiBmp = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.ui_naviinfotaxi);
			}
			else if(m_iCurStat != NAVIINFOSTAT_NONE)
			{
				m_NaviInfoBmp = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.ui_naviinfo);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}


		paint.setTextSize(20);
		paint.setAntiAlias(true);

		// isLandscape
		if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// m_bReset is raised only when the landscape flag actually flips, so SetBGBMP skips
			// its decode when nothing changed.
			if (!m_bW)
			{
				m_bW = true;
				m_bReset = true;
			}
		}
		else
		{
			if (m_bW)
			{
				m_bW = false;
				m_bReset = true;
			}
		}
		SetBGBMP();

	}
	
	public void SetCurSpeed(int nSpeed)
	{
		m_nSpeed = nSpeed;
	}
	public int getCurSpeed()
	{
		return m_nSpeed;
	}

	/**
	 * Repeats the constructor's orientation check; SetBGBMP then decodes again only if the flag
	 * flipped or a reset was already pending.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if (!m_bW)
			{
				m_bW = true;
				m_bReset = true;
			}
		}
		else
		{
			if (m_bW)
			{
				m_bW = false;
				m_bReset = true;
			}
		}
		SetBGBMP();
	}
	
	/**
	 * Records the view size used for scaling and for positioning the arrow image, and forces
	 * DrawCrossMap to rescale on the next draw.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		screenWidth  = w;
		screenHeight = h;

		m_bSizeOnCrossMapChanged = true;
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Does nothing when the code is unchanged, so calling it with the current state never triggers
	 * a reload.
	 */
	public void setStat(int statcode)
	{
		if(m_iCurStat != statcode) {
			m_iCurStat = statcode;

			// Leaving the route state frees the arrow image and progress background and forgets
			// m_strName, so re-entering it decodes them again.
			if (NAVIINFOSTAT_NAVI != m_iCurStat) {
				if (m_BmpNaviInfo != null) {
					if (m_BmpNaviInfo != null)
						m_BmpNaviInfo.recycle();
					m_BmpNaviInfo = null;
					m_strName = null;
				}
				if (m_BmpProgBG != null) {
					m_BmpProgBG.recycle();
					m_BmpProgBG = null;
				}
			}

			m_bReset = true;
			SetBGBMP();

			// NAVIINFOSTAT_NONE hides the view; every other code makes it visible.
			if(m_iCurStat == NAVIINFOSTAT_NONE)
			{
				setVisibility(View.INVISIBLE);
			}
			else
			{
				setVisibility(View.VISIBLE);

			}
		}
	}
	
	/**
	 * Works only when m_bReset is set. In the distance state with its bitmap already loaded it
	 * just clears the flag; otherwise it recycles every state bitmap and decodes the ones the
	 * current state and orientation need.
	 */
	private void SetBGBMP()
	{	
		if (m_bReset)
		{
			if(m_iCurStat == NAVIINFOSTAT_DIST && m_DistBmp != null)
			{
				m_bReset = false;
			}
			else
			{	
				if(m_DistBmp != null)
				{
					m_DistBmp.recycle();
					m_DistBmp = null;
				}

				if(m_NaviInfoBmp != null)
					m_NaviInfoBmp.recycle();
				
				if(m_TaxiBmp != null)
					m_TaxiBmp.recycle();
				
				m_NaviInfoBmp = null;
				m_TaxiBmp = null;
				
				try
				{
					Context ctx = getContext();
					
					// Only the taxi background has separate landscape and portrait resources; the
					// distance background is the same resource in both branches.
					if (m_bW)
					{
						if(m_iCurStat == NAVIINFOSTAT_DIST)
						{
							m_DistBmp = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.ui_naviinfodist);
						}
						else if(m_iCurStat == NAVIINFOSTAT_TAXI)
						{
							m_TaxiBmp = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.ui_naviinfotaxiland);
						}
					}
					else if (!m_bW)
					{
						if(m_iCurStat == NAVIINFOSTAT_DIST)
						{
							m_DistBmp = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.ui_naviinfodist);
						}
						else if(m_iCurStat == NAVIINFOSTAT_TAXI)
						{
							m_TaxiBmp = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.ui_naviinfotaxi);
						}
					}

					// Navi
					if(m_iCurStat != NAVIINFOSTAT_NONE)
					{
						// The route background is decoded for every state except NONE, including
						// the distance and taxi states.
						m_NaviInfoBmp = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.ui_naviinfo);
					}
					
					m_bReset = false;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Runs on each route-state frame. Without an arrow image ID it frees the cached bitmaps; with
	 * one it reuses the cache when m_strName matches and no resize happened, otherwise it decodes
	 * and scales a new image before drawing it with its text.
	 */
	private void DrawCrossMap(Canvas canvas)
	{
		if(m_pNaviInfo.m_pszArrowImgID == null){
			if(m_BmpNaviInfo != null){
				m_BmpNaviInfo.recycle();
				m_BmpNaviInfo = null;
			}
			
			if(m_BmpProgBG != null){
				m_BmpProgBG.recycle();
				m_BmpProgBG = null;
			}
			
			m_strName = null;
		}
		else
		{		
			boolean bReset = true;
			
			// Any mismatch also clears the resize flag, so one rebuild consumes the resize that
			// requested it.
			if (m_pNaviInfo.m_pszArrowImgID != null && m_strName != null && m_strName.equals(m_pNaviInfo.m_pszArrowImgID) && !m_bSizeOnCrossMapChanged)
			{
				bReset = false;
			}else m_bSizeOnCrossMapChanged = false;
			
			
			if(bReset)
			{
				// The archive lookup tries the lower-case extension first and falls back to the
				// upper-case one when getImg returns null.
				String cross_fileName=m_pNaviInfo.m_pszArrowImgID+".png" ;
				String cross_fileName1=m_pNaviInfo.m_pszArrowImgID+".PNG" ;

				if(m_BmpNaviInfo != null){
					m_BmpNaviInfo.recycle();
					m_BmpNaviInfo = null;
				}
				
				if(m_BmpProgBG != null){
					m_BmpProgBG.recycle();
					m_BmpProgBG = null;
				}

				
				ImgManager m_ImgManager = null;
				try
				{						
					// A new ImgManager is opened for each rebuild and closed in the finally block,
					// whether decoding succeeded or threw.
					m_ImgManager = new ImgManager(fileName);

					Bitmap bitmapT=null;
					bitmapT=m_ImgManager.getImg(cross_fileName);
					if(bitmapT==null){
						bitmapT=m_ImgManager.getImg(cross_fileName1);
					}
					final Bitmap bitmapBG = bitmapT;
					
					// If neither name is found bitmapBG is null and this line throws; the catch
					// prints the trace, m_BmpNaviInfo stays null, and because m_strName is unset
					// the next frame tries again.
					final int nSize = bitmapBG.getWidth() * bitmapBG.getHeight();
					
					if (m_bitmapBG == null || m_bitmapBG.capacity() < nSize * 2)
					{
						// The background buffer holds twice the pixel count of a crossing image and
						// is reused afterwards; it is made again for a later image with more
						// pixels than it holds.
						m_bitmapBG = IntBuffer.allocate( nSize * 2 );
					}
					else
					{
						m_bitmapBG.rewind();
					}
					
					bitmapBG.copyPixelsToBuffer(m_bitmapBG);
					
					if (m_bitmapF == null || m_bitmapF.capacity() < nSize)
					{
						// Sized to the image's pixel count and only rewound afterwards, unless a
						// later image has more pixels than it holds.
						m_bitmapF = IntBuffer.allocate( nSize );
					}
					else
					{
						m_bitmapF.rewind();
					}
					
					bitmapBG.copyPixelsToBuffer(m_bitmapF);

					// copy every pixel that is not one of the key colors
					for(int nCount=0;nCount<nSize;nCount++)
					{
						// Each pixel of the second copy that differs from all three listed values
						// is written into the first copy at the same index; pixels equal to one of
						// them keep whatever the first copy holds there.
						int nColor = m_bitmapF.get(nCount);
						if (nColor != 0xf81ff81f && nColor != 0xfff800f8 && nColor != 0xffFF00FF)
							m_bitmapBG.put(nCount,m_bitmapF.get(nCount));						
					}

					// Rewinding is needed because copyPixelsFromBuffer reads from the buffer's
					// current position.
					m_bitmapBG.rewind();
					bitmapBG.copyPixelsFromBuffer(m_bitmapBG);
					
					// Landscape scales the image to the left half of the view at full height;
					// portrait scales it to full width and the top half.
					if (m_bW)
					{
						m_BmpNaviInfo = Bitmap.createScaledBitmap(bitmapBG, screenWidth/2, screenHeight, true);
					}
					else
					{
						m_BmpNaviInfo = Bitmap.createScaledBitmap(bitmapBG, screenWidth, screenHeight/2, true);
					}


					// The decoded source is recycled once the scaled copy exists, and the ID is
					// recorded only after scaling, so failures leave the cache empty.
					bitmapBG.recycle();
					m_strName = m_pNaviInfo.m_pszArrowImgID;
					
					// The progress background is 47 px high and 53 px narrower than the image
					// area, e.g. 720 - 53 = 667 px wide for a 720 px portrait view.
					if(m_BmpProgBG == null){

						Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ui_backgroup);

						if(m_bW){
							m_BmpProgBG = Bitmap.createScaledBitmap(bmp, screenWidth/2-53, 47, true);
						}
						else{
							m_BmpProgBG = Bitmap.createScaledBitmap(bmp, screenWidth-53, 47, true);					
						}
						bmp.recycle();					
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(m_ImgManager != null) m_ImgManager.closeImgMgr();
				}
				
			}
			
			if(m_BmpNaviInfo != null)
			{	
				// top is the bottom edge of the image area: screenHeight in landscape,
				// screenHeight/2 in portrait; the bar and both texts sit above it.
				final int top = m_bW ?  screenHeight : screenHeight/2;

				canvas.drawBitmap(m_BmpNaviInfo, 0, 0, paint);

				canvas.drawBitmap(m_BmpProgBG, 28, top - m_BmpProgBG.getHeight(), paint);

				//NaviInfo Text

				String strTemp;

				strTemp = m_pNaviInfo.m_paestrInfo2;
				String distance_nextRoad=strTemp;
				// A distance like "12.5km" splits to "12.5", which is over 10 and has a dot, so it
				// becomes "12km"; "8.3km" and "15km" stay unchanged. A part before "k" that is not
				// a number throws and ends the frame through onDraw's catch.
				if(strTemp.contains("k")){

					String string_arr[]= strTemp.split("k");
					float distance = Float.parseFloat(string_arr[0]);
					if(distance>10&&strTemp.contains(".")){
						distance_nextRoad=(int) distance+"km";
					}
				}
				canvas.drawText(distance_nextRoad, 40, top-20, paint);

				// The road text is right-aligned 40 px in from the image area's right edge; onDraw
				// resets alignment to LEFT at the start of each frame.
				paint.setTextAlign(Align.RIGHT); 

				if (m_bW)
				{
					canvas.drawText(m_pNaviInfo.m_paestrInfo1, screenWidth/2 - 40, top-20, paint);
				}
				else	canvas.drawText(m_pNaviInfo.m_paestrInfo1, screenWidth - 40, top-20, paint);
			}
		}
	}
	
	/**
	 * Saves the text size, draws with size 24 for the current state, then restores the saved size
	 * at the end.
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{
		try
		{
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Align.LEFT); 
			float fOld = paint.getTextSize();
			paint.setTextSize(24);

			switch(m_iCurStat)
			{
			case NAVIINFOSTAT_NONE:
				{
				}
				break;
			case NAVIINFOSTAT_NAVI:
				{
						// In the route state every panel element is drawn only while
						// VNInterfaceCrossImage() is false, while DrawCrossMap runs whenever
						// m_pNaviInfo is set.
						if(m_pNaviInfo == null)
							return;

						if (m_NaviInfoBmp != null && MainInfo.GetInstance().GetVNavi().VNInterfaceCrossImage() == false)
						{
							naviinfo_img_x = 0;
							canvas.drawBitmap(m_NaviInfoBmp, naviinfo_img_x, 0, paint);
						}

						// ID
						if(m_pNaviInfo.m_nID > 0)
						{
							if(MainInfo.GetInstance().GetVNavi().VNInterfaceCrossImage() == false)
							{
								int res = NaviDirRes.getResID(m_pNaviInfo.m_nID);
		
								Bitmap bmpDir = BitmapFactory.decodeResource(getResources(), res);
								int iWidth = bmpDir.getWidth();
								int iHeight = bmpDir.getHeight();
		
								// Centres the icon on the point (45, 43): e.g. a 40x30 icon gives
								// x = 50 - 20 - 5 = 25 and y = 48 - 15 - 5 = 28.
								int x = 50 - iWidth / 2 + naviinfo_img_x - 5;
								int y = 48 - iHeight / 2 - 5;
		
								canvas.drawBitmap(bmpDir, x, y, paint);
		
								bmpDir.recycle();
							}
						}

						// Text2

						String strTemp;

						strTemp = m_pNaviInfo.m_paestrInfo2;
						if (strTemp != null && MainInfo.GetInstance().GetVNavi().VNInterfaceCrossImage() == false)
						{
							String distance_nextRoad=strTemp;
							if(strTemp.contains("k")){

								String string_arr[]= strTemp.split("k");
								float distance = Float.parseFloat(string_arr[0]);
								if(distance>10&&strTemp.contains(".")){
									distance_nextRoad=(int) distance+"km";
								}
							}
							canvas.drawText(distance_nextRoad, naviinfo_img_x + 20, TOP_LINE + 75, paint);
						}
						strTemp = m_pNaviInfo.m_paestrInfo1;
						if (strTemp != null && MainInfo.GetInstance().GetVNavi().VNInterfaceCrossImage() == false)
						{
							// Names longer than 9 characters keep their first 8 plus "...", e.g.
							// 10 characters become 11.
							if (strTemp.length() > 9)
								strTemp	= strTemp.substring(0, 8) + "...";

							paint.setTextSize(30);
							canvas.drawText(strTemp, naviinfo_img_x + 107, TOP_LINE - 10, paint);
						}

						paint.setTextSize(24);
						strTemp = m_pNaviInfo.m_paestrCurRName;
						if (strTemp != null)
						{
							strTemp = "当前:" + strTemp;
							if (MainInfo.GetInstance().GetVNavi().VNInterfaceCrossImage() == false)
							{
								// The 3-character prefix counts toward the limit, so the result is
								// at most 11 characters plus "...".
								if (strTemp.length() > 12)
									strTemp	= strTemp.substring(0, 11) + "...";
								canvas.drawText(strTemp, naviinfo_img_x + 107, TOP_LINE + 17, paint);
							}
						}
						// Speed
						if (m_nSpeed >= 0 && MainInfo.GetInstance().GetVNavi().VNInterfaceCrossImage() == false)
						{
							String strSpeed;
							strSpeed = m_nSpeed + " km/h";
							canvas.drawText(strSpeed, naviinfo_img_x + 145, TOP_LINE + 45, paint);
						}
						// Distance left
						strTemp = m_pNaviInfo.m_paestrDisLeft;
						// Only strings longer than 6 characters are shortened. "123.45km" has a
						// dot at index 3 and the character with code 107 after index 0, giving
						// "123km"; "1234.5m" gives "1234m"; "1234567" has no dot and becomes
						// "123456".
						if (strTemp != null && strTemp.length() > 6)
						{
							int i = strTemp.indexOf('.');
							int j = strTemp.indexOf(107);
							if (i > 0)
							{
								if (j > 0)
									strTemp = m_pNaviInfo.m_paestrDisLeft.substring(0, i) + "km";
								else
									strTemp = m_pNaviInfo.m_paestrDisLeft.substring(0, i) + "m";
							}
							else
								strTemp = strTemp.substring(0, 6);
						}
						if (strTemp != null && MainInfo.GetInstance().GetVNavi().VNInterfaceCrossImage() == false)
							canvas.drawText(strTemp, naviinfo_img_x + 145, TOP_LINE + 75, paint);

						// Time Left
						strTemp = m_pNaviInfo.m_NaviTime;
						if (strTemp != null && MainInfo.GetInstance().GetVNavi().VNInterfaceCrossImage() == false)
							canvas.drawText(strTemp, naviinfo_img_x + 275, TOP_LINE + 75, paint);
						
						// display Speed camera

						DisplayMetrics dm = getResources().getDisplayMetrics();
						// The camera icon and bar are shown only for a non-zero camera code within
						// 500 of the camera; landscape stacks them below twice the compass icon
						// height, portrait measures them up from the display height.
						if ((m_pNaviInfo.m_nSpeedCamera != 0) && (m_pNaviInfo.m_nDisToCamera <= 500) && MainInfo.GetInstance().GetVNavi().VNInterfaceCrossImage() == false)
						{
							int x = 10;
							int y = 0;

							int res = NaviDirRes.getSpeedRes(m_pNaviInfo.m_nSpeedCamera);
							Bitmap bmpDir = BitmapFactory.decodeResource(getResources(), res);
							
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
								y = 2 * getResources().getDrawable(R.drawable.ui_panel_north_compass_1).getIntrinsicHeight();
							else
								y = dm.heightPixels - 155 - getResources().getDrawable(R.drawable.navi_speed_20).getIntrinsicHeight() - getResources().getDrawable(R.drawable.ui_panel_menu_3).getIntrinsicHeight();
							
							canvas.drawBitmap(bmpDir, (float)x, (float)y, paint);
							bmpDir.recycle();
							
							x = 10;
							
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
								y = 2 * getResources().getDrawable(R.drawable.ui_panel_north_compass_1).getIntrinsicHeight() + getResources().getDrawable(R.drawable.navi_speed_20).getIntrinsicHeight() + 5;
							else
								y = dm.heightPixels - 150 - getResources().getDrawable(R.drawable.ui_panel_menu_3).getIntrinsicHeight();
							
							
							bmpDir = BitmapFactory.decodeResource(getResources(), R.drawable.navi_speed_bar);
							canvas.drawBitmap(bmpDir, (float)x, (float)y, paint);
							bmpDir.recycle();
							
							int nBarWidth = 69;

							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
								y = 2 * getResources().getDrawable(R.drawable.ui_panel_north_compass_1).getIntrinsicHeight() + getResources().getDrawable(R.drawable.navi_speed_20).getIntrinsicHeight() + 6;
							else
								y = dm.heightPixels - 149 - getResources().getDrawable(R.drawable.ui_panel_menu_3).getIntrinsicHeight();
														 
							RectF rc = new RectF();
							rc.left = x + 1;
							rc.top = y;
							// The bar grows with distance in integer arithmetic: 500 gives the
							// full 69 px, 250 gives 17250/500 = 34 px.
							rc.right = rc.left +  (long)(m_pNaviInfo.m_nDisToCamera * nBarWidth / 500);
							rc.bottom = rc.top + 5;
							canvas.drawRect(rc, paint);

						}

						DrawCrossMap(canvas);
				}
				break;
			case NAVIINFOSTAT_DIST:
				{
					if(m_strDist != null && m_DistBmp != null)
					{		
						// In landscape the banner is centred horizontally; in portrait it starts
						// at the left edge.
						int left = (m_bW) ? (screenWidth/2 - m_DistBmp.getWidth()/2) : 0;
						canvas.drawBitmap(m_DistBmp,left, 0, paint);
						canvas.drawText("总里程：" + m_strDist, left + 110, TOP_LINE+5, paint);
					}
				}
				break;
			case NAVIINFOSTAT_TAXI:
				{
					int y = TOP_LINE+5;
					
					// The taxi row uses wider x offsets in landscape (88, 328, 543) than in
					// portrait (35, 160, 270) for distance, fee and price.
					naviinfo_img_x = 0;
					
					if(m_TaxiBmp != null)
					{		
						canvas.drawBitmap(m_TaxiBmp,naviinfo_img_x, 0, paint);
					}
					
					if(m_strDist != null)
					{
						if(!m_bW)
							canvas.drawText(m_strDist, naviinfo_img_x + 35, y, paint);
						else
							canvas.drawText(m_strDist, naviinfo_img_x + 88, y, paint);
					}
						
					if(m_taxiFee != null)
					{
						if(!m_bW)
							canvas.drawText(m_taxiFee, naviinfo_img_x + 160, y, paint);
						else
							canvas.drawText(m_taxiFee, naviinfo_img_x + 328, y, paint);
					}
					
					if(m_taxiPrice != null)
					{
						if(!m_bW)
							canvas.drawText(m_taxiPrice, naviinfo_img_x + 270, y, paint);
						else
							canvas.drawText(m_taxiPrice, naviinfo_img_x + 543, y, paint);
					}
				}
				break;
			default:break;
			}
			
			paint.setTextSize(fOld);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Returns a copy of srcBmp scaled by the two factors through a Matrix, or null when srcBmp is
	 * null.
	 */
	private Bitmap lessenBitmap(Bitmap srcBmp, float scaleX, float scaleY)
	{
		if (srcBmp == null)
			return null;
		
		int ow = srcBmp.getWidth();
		int oh = srcBmp.getHeight();
		
		// create matrix
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		
		Bitmap resizedBitmap = Bitmap.createBitmap( srcBmp, 0, 0, ow, oh, matrix, true );
		
		return resizedBitmap;
	}
	
	/**
	 * These setters only store values; the new data appears the next time onDraw runs.
	 */
	public void setNaviInfo(NaviInfo info)
	{
		m_pNaviInfo = info;
	}
	
	public void setDistance(String strDis)
	{
		m_strDist = strDis;
	}
	
	public void setTaxiInfo(String strFee, String strPrice)
	{
		m_taxiFee = strFee;
		m_taxiPrice = strPrice;
	}
	
}
