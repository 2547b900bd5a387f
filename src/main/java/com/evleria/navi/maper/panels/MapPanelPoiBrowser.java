/*
 * A horizontal bar of three buttons steps through the point-of-interest list fetched from the
 * map-point manager and shows the chosen point on the map. The list and the current index are
 * shared state. SelectSet clamps the index and does the showing, and the prev and next touch
 * handlers and long presses all go through it. ShowPOI refetches the list and restarts at index
 * zero when the contents differ. setOnClickListener must run after construction to wire the
 * buttons, and SetPos places the bar with padding, using the width summed in the constructor.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;

public class MapPanelPoiBrowser extends LinearLayout
{
	
	private Button	  prev;
	private Button	  next;
	private Button	  btnList	   = null;
	/**
	 * Selected position; SelectSet keeps it within 0 to size-1 while the list is non-empty.
	 */
	private int		  m_nIndex	   = 0;
	private ArrayList< PoiBase > m_pois	   = null;
	/**
	 * Sum of the three button drawables' intrinsic widths; SetPos uses it to centre the bar.
	 */
	private int		  m_w = 0;
	private int		  m_nSize = 15;

	public MapPanelPoiBrowser( Context context )
	{
		super( context );
		this.setOrientation( LinearLayout.HORIZONTAL );
		this.setLayoutParams( new LinearLayout.LayoutParams( android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT ) );

		m_pois = MainInfo.GetInstance().getNaviControler().getMPManager().GetPOIS();
		m_nIndex = 0;
		prev = new Button( context );
		prev.setBackgroundResource( R.drawable.ui_panel_poibrowser_1 );
		next = new Button( context );
		next.setBackgroundResource( R.drawable.ui_panel_poibrowser_3 );
		btnList = new Button( context );
		btnList.setBackgroundResource( R.drawable.ui_panel_poibrowser_2 );
		addView( prev );
		addView( btnList );
		addView( next );
		// The bar starts hidden when there is nothing to browse, and stays hidden until ReSet or
		// ShowPanel changes its visibility.
		if ( m_pois == null || m_pois.size() == 0 )
			this.setVisibility( View.INVISIBLE );
		// For example, widths of 80, 120 and 80 give m_w = 280.
		m_w += getResources().getDrawable( R.drawable.ui_panel_poibrowser_1 ).getIntrinsicWidth();
		m_w += getResources().getDrawable( R.drawable.ui_panel_poibrowser_2 ).getIntrinsicWidth();
		m_w += getResources().getDrawable( R.drawable.ui_panel_poibrowser_3 ).getIntrinsicWidth();
	}

	public void ReSet()
	{
		MainInfo.GetInstance().getNaviControler().getMPManager();
		// Visibility follows whether the held list is non-empty, and then the current index is
		// shown again.
		if ( m_pois == null || m_pois.size() == 0 )
			this.setVisibility( View.INVISIBLE );
		else
			this.setVisibility( View.VISIBLE );
		SelectSet( m_nIndex );
	}

	void ReSetResult()
	{
		// Only refetches the list and rewinds the index; nothing is shown and visibility is
		// unchanged until ReSet or SelectSet runs.
		m_nIndex = 0;
		m_pois = MainInfo.GetInstance().getNaviControler().getMPManager().GetPOIS();

	}

	void SelectSet(int index)
	{
		// With no list, the index goes back to 0 and the map is left untouched.
		if(m_pois == null ||m_pois.size() == 0)
		{
			m_nIndex = 0;
			return;
		}
		
		// The previous map info is hidden before the new point is shown.
		MainInfo.GetInstance().getNaviControler().getMPManager().HideMapInfo();
		m_nIndex = index;
		// Out-of-range requests are clamped, not wrapped. With 5 points, index 5 becomes 4 and -1
		// becomes 0, so pressing next on the last point shows it again.
		if ( m_nIndex < 0 )
			m_nIndex = 0;
		else if ( m_nIndex >= m_pois.size() )
			m_nIndex = m_pois.size() - 1;
		PoiBase node = m_pois.get( m_nIndex );
		MainInfo.GetInstance().getNaviControler().ShowPOIForMap( node );
	}

	void SetPos()
	{
		this.setGravity( Gravity.LEFT );
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// centre the three buttons horizontally, 200px above the bottom edge
		int y = dm.heightPixels - 200;
		// For example, a width of 1080 and m_w of 280 give x = 400.
		int x = ( dm.widthPixels - m_w ) / 2;
		this.setPadding( x, y, 0, 0 );
	}	
	public void ShowPOI()
	{
		ArrayList< PoiBase > pois = MainInfo.GetInstance().getNaviControler().getMPManager().GetPOIS();
		// ArrayList.equals compares element by element, so a fresh list with the same points keeps
		// the current index. A null result keeps the old list.
		if ( pois != null && !pois.equals(m_pois))
		{
			m_nIndex = 0;
			m_pois = pois;
			SelectSet( m_nIndex );
		}

	}
	public void setOnClickListener(final Activity act)
	{
		prev.setOnTouchListener( new View.OnTouchListener()
		{
			// Only the up event moves the selection; the down event just swaps in the pressed
			// drawable and vibrates.
			public boolean onTouch(View v, MotionEvent event)
			{
					// The pressed drawable is set on down and restored on up. Returning false
					// lets the button still detect long presses.
					switch ( event.getAction() )
					{
					case MotionEvent.ACTION_DOWN:
						prev.setBackgroundResource( R.drawable.ui_panel_poibrowser_1_p );
						MainInfo.GetInstance().Vibrate( 20 );
						break;
					case MotionEvent.ACTION_UP:
						prev.setBackgroundResource( R.drawable.ui_panel_poibrowser_1 );
						SelectSet(m_nIndex - 1 );
						break;
					default:
						break;
					}
				return false;
			}
		} );
		
		// Returning true consumes every event, so this button gets no long-press handling, unlike
		// prev and next.
		this.btnList.setOnTouchListener( new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				switch ( event.getAction() )
				{
				case MotionEvent.ACTION_DOWN:
					btnList.setBackgroundResource( R.drawable.ui_panel_poibrowser_2_p );					
					MainInfo.GetInstance().Vibrate( 20 );
					break;
				case MotionEvent.ACTION_UP:
					btnList.setBackgroundResource( R.drawable.ui_panel_poibrowser_2 );
					MainInfo.GetInstance().getNaviControler().removeDialog( 265 );
					MainInfo.GetInstance().getNaviControler().showDialog( 265 );
					break;
				default:
					break;
				}
				return true;
			}
		} );
		this.next.setOnTouchListener( new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				switch ( event.getAction() )
				{
				case MotionEvent.ACTION_DOWN:
					next.setBackgroundResource( R.drawable.ui_panel_poibrowser_3_p );
					MainInfo.GetInstance().Vibrate( 20 );
					break;
				case MotionEvent.ACTION_UP:
					next.setBackgroundResource( R.drawable.ui_panel_poibrowser_3 );
					SelectSet(m_nIndex + 1 );
					break;
				default:
					break;
				}
				return false;
			}
		} );
		// A long press on prev jumps to the first point, and one on next jumps to the last.
		this.prev.setOnLongClickListener( new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				SelectSet( 0 );
				return true;
			}
		} );
		this.next.setOnLongClickListener( new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				SelectSet( m_pois.size() - 1 );
				return true;
			}
		} );
	}
	public void ShowPanel(Activity act )
	{
		// act is only checked for null. The bar is shown even when the list is empty.
		if(act == null) return;
		if ( getVisibility() != VISIBLE )
			setVisibility( View.VISIBLE );
	}
	public void HidePanel(Activity act )
	{
		if(act == null) return;
		if ( getVisibility() == VISIBLE )
			setVisibility( View.INVISIBLE );
	}
}
