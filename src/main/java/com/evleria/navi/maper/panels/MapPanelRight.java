/*
 * A vertical column of map buttons sits near the right edge. The position button is always there;
 * screen-lock and traffic buttons are added only when MainInfo reports those features. m_nButNum
 * counts the added buttons, and SetPos uses it to place the column above the bottom edge.
 * setOnClickListener repeats the same feature checks, so handlers are attached only to buttons
 * that were added. The traffic button mirrors the map's traffic-info flag, and ReSet re-syncs it
 * from the map.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.navi.maper.MapForm;

public class MapPanelRight extends LinearLayout
{
	/**
	 * Always created, even when not added to the layout, so ReSet can set its background
	 * unconditionally.
	 */
	private Button btnTraf   = null;
	private Button btnPos    = null;
	/**
	 * Stays null unless the screen-lock feature is on; every use is guarded by the same check.
	 */
	private Button btnScrLock = null;
	/**
	 * Starts at 1 for the position button, which is always added.
	 */
	private int m_nButNum = 1;

	public MapPanelRight( Context context )
	{
		super( context );
		setOrientation( LinearLayout.VERTICAL );
		setLayoutParams( new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.FILL_PARENT ) );

		btnTraf = new Button( context );
		btnTraf.setBackgroundResource( R.drawable.ui_panel_right_1 );

		btnPos = new Button( context );
		btnPos.setBackgroundResource( R.drawable.ui_panel_right_2 );
		
		if(MainInfo.GetInstance().IsFunctionWork_ScreenLock())
		{
			btnScrLock = new Button( context );			
			if(MainInfo.GetInstance().IsScreenLocked())
				btnScrLock.setBackgroundResource( R.drawable.ui_panel_right_3_s );
			else
				btnScrLock.setBackgroundResource( R.drawable.ui_panel_right_3 );				
			// The add order puts screen lock on top, then traffic, then position at the bottom.
			addView( btnScrLock );
			m_nButNum ++;
		}
		
		if(MainInfo.GetInstance().IsSupportTInfo())
		{
			addView( btnTraf );
			m_nButNum ++;
		}
		addView( btnPos );
		ReSet();
	}

	public void ShowPanel( Activity act )
	{
		if ( act == null )
			return;
		// The animation runs only on an actual change, so repeated calls do not replay it.
		if ( getVisibility() != VISIBLE )
		{
			this.setVisibility( View.VISIBLE );

			Animation slide_right_in = AnimationUtils.loadAnimation(act, R.anim.slide_right_in );

			setAnimation( slide_right_in );
		}
	}

	public void HidePanel( Activity act )
	{		
		if ( act == null )
			return;
		if ( getVisibility() == VISIBLE )
		{
			this.setVisibility( View.INVISIBLE );

			Animation slide_left_out = AnimationUtils.loadAnimation(act, R.anim.slide_left_out );
			setAnimation( slide_left_out );
		}
	}
	
	public boolean handleTouchEvent(MotionEvent event)
	{
		// Reports every event as handled without looking at it.
		return true;
	}

	public void SetPos()
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();		
		int nBTnum = m_nButNum;
		// Every button is assumed to share ui_panel_right_1's size, both here and in the height
		// below; 10 pixels of margin are kept from the right edge.
		int x = dm.widthPixels
				- getResources().getDrawable( R.drawable.ui_panel_right_1 ).getIntrinsicWidth() - 10;		
		int y = 0;
		// in portrait the bottom menu bar also takes space below the buttons
		if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
			y = dm.heightPixels
			- getResources().getDrawable( R.drawable.ui_panel_right_1 ).getIntrinsicHeight() * nBTnum- 35;
		else
			y = dm.heightPixels
			- getResources().getDrawable( R.drawable.ui_panel_right_1 ).getIntrinsicHeight() * nBTnum
			- getResources().getDrawable( R.drawable.ui_panel_menu_3 ).getIntrinsicHeight() - 35;

		// For example, in landscape with height 720, button height 80 and 3 buttons, y = 720 - 240
		// - 35 = 445.
		this.setPadding( x, y, 0, 0 );
	}
	public void ReSet()
	{
		// The selected drawable marks traffic info as on.
		if ( MainInfo.GetInstance().GetMap().getTrafInfoStat() )
			btnTraf.setBackgroundResource( R.drawable.ui_panel_right_1_s );
		else
			btnTraf.setBackgroundResource( R.drawable.ui_panel_right_1 );
	}
	
	public void setOnClickListener( final Activity act )
	{
		if(MainInfo.GetInstance().IsFunctionWork_ScreenLock())
		{
			btnScrLock.setOnTouchListener( new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					switch ( event.getAction() )
					{
					case MotionEvent.ACTION_DOWN:
						btnScrLock.setBackgroundResource( R.drawable.ui_panel_right_3_p );
						break;
					case MotionEvent.ACTION_UP:
						// Toggles the lock. Unlocking passes 0 and hands rotation back to the
						// sensor. Locking fixes the current orientation, passing 2 for landscape
						// and 1 for portrait.
						if(MainInfo.GetInstance().IsScreenLocked())
						{
							MainInfo.GetInstance().SetScreenLock(0);
							act.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
						}
						else
						{
							if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
							{
								act.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
								MainInfo.GetInstance().SetScreenLock(2);
							}
							else
							{
								act.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
								MainInfo.GetInstance().SetScreenLock(1);
							}
						}
						// The drawable is read back from IsScreenLocked, so it shows MainInfo's
						// state after the change, not an assumed toggle.
						if(MainInfo.GetInstance().IsScreenLocked())
							btnScrLock.setBackgroundResource( R.drawable.ui_panel_right_3_s );
						else
							btnScrLock.setBackgroundResource( R.drawable.ui_panel_right_3 );							
						break;
					}
					return true;
				}
			} );
		}
		btnPos.setOnTouchListener( new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				switch ( event.getAction() )
				{
				case MotionEvent.ACTION_DOWN:
					btnPos.setBackgroundResource( R.drawable.ui_panel_right_2_p );
					MainInfo.GetInstance().Vibrate( 20 );
					break;
				case MotionEvent.ACTION_UP:
					btnPos.setBackgroundResource( R.drawable.ui_panel_right_2 );					
					
					// When there is no current map form, the tap only restores the drawable.
					MapForm Mform = MainInfo.GetInstance().getNaviControler().GetCurentMapForm();
					if(Mform != null)
						Mform.BTChewei();
					
					
					break;
				default:
					break;
				}

				return true;
			}
		} );
		if(MainInfo.GetInstance().IsSupportTInfo()){
			btnTraf.setOnTouchListener( new OnTouchListener()
			{

				public boolean onTouch(View v, MotionEvent event)
				{
					switch ( event.getAction() )
					{
					case MotionEvent.ACTION_DOWN:						
						btnTraf.setBackgroundResource( R.drawable.ui_panel_right_1_p );												
						MainInfo.GetInstance().Vibrate( 20 );
						break;
					case MotionEvent.ACTION_UP:						
						// Flips the map's traffic flag and shows the matching drawable. Redraw
						// then repaints the map with the new setting.
						if ( MainInfo.GetInstance().GetMap().getTrafInfoStat() )
						{
							MainInfo.GetInstance().GetMap().setTrafInfoStat( false);
							btnTraf.setBackgroundResource( R.drawable.ui_panel_right_1 );							
						}
						else
						{
							btnTraf.setBackgroundResource( R.drawable.ui_panel_right_1_s );							
							MainInfo.GetInstance().GetMap().setTrafInfoStat( true );
						}
						MainInfo.GetInstance().GetMap().Redraw();						
						break;
					default:
						break;
					}
					return true;
				}
			} );
		}		
	}
}
