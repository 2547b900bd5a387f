/*
 * Shows, over the view's background, how many satellites with PRN up to 32 have a positive SNR in
 * the latest GpsStatus. setGpsStatus stores the status and redraws.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.view.View;

import java.util.Iterator;

public class GpsNumView extends View
{	
	private Paint paint = new Paint();
	private GpsStatus m_gsv;
	public GpsNumView(Context context )
	{
		super(context);
	}	

	public void setGpsStatus( GpsStatus gsv )
	{
		m_gsv = gsv;
		invalidate();
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Sizes the view to the background drawable's minimum size, so a background must be set.
		super.setMeasuredDimension( getBackground().getMinimumWidth(), getBackground().getMinimumHeight() );
	}
	
	@Override
	protected void onDraw(Canvas g)
	{
		getBackground().draw(g);
		int nSaltnum = 0;
		float[] mSnrs = new float[32];
		if( m_gsv != null )
		{
			Iterable<GpsSatellite> sats = m_gsv.getSatellites();
			int mSatellites = 0;
			Iterator<GpsSatellite> iter = sats.iterator();
			while (iter.hasNext())
			{
				GpsSatellite sat = iter.next();
				// Only satellites with PRN 32 or lower are kept in mSnrs.
				if(sat.getPrn() <= 32)
				{
					mSnrs[mSatellites] = sat.getSnr();
					mSatellites++;
				}
			}

			for ( int i = 0; i < mSatellites; i++)
			{
				// Only a positive SNR counts a satellite as used.
				if (mSnrs[i] <= 0)
				{
					mSnrs[i] = 0.0f;
				}
				else
				{
					nSaltnum ++;
				}
			}
		}

		String GpsNum = String.valueOf(nSaltnum);

		int x = 26;
		int y = 22;
		paint.setTextSize(20);
		paint.setColor(0xff99ce39);
		// Moves two-digit counts left so they fit where one digit sits at x=26.
		if(nSaltnum >9)
			x = 21;
		g.drawText(GpsNum, x, y, paint);
	}
}
