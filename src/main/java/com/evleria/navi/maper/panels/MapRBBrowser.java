/*
 * Overlays a bar of three buttons, previous, list and next, near the bottom of the map together
 * with an arrow view, to step through the segments of the current navigation route. The segment
 * list comes from ReSetResult, which builds it from the navigation route info, or from ShowPOI,
 * which takes the panel manager's list. SelectSet clamps the chosen index, draws the turn arrow
 * for middle segments and moves the route text to match. Touch and long-press listeners are
 * attached only when setOnClickListener is called. The panel stays invisible while the list is
 * empty.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.navi.RoutePoiBase;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.pub.NaviRoute;
import com.evleria.navi.pub.NaviRouteInfo;

import java.util.ArrayList;

public class MapRBBrowser extends FrameLayout {
	private Button btnList = null;
	private int m_w = 0;
	public ArrayList<RoutePoiBase> m_pois;
	private int m_nSize = 15;
	private NaviRouteInfo naviInfo = null;
	private MapCoordinate[] coordinate = null;
	private int[] hort = null;
	
	public MapRBBrowser(Context context) {
		super(context);
		
		DisplayMetrics dp = this.getResources().getDisplayMetrics();
		
		// The three button drawables' widths are added up so that the row can be centred. On a 480
		// px wide screen with widths 60+120+60 = 240, left becomes (480-240)/2 = 120.
		m_w += getResources().getDrawable(R.drawable.ui_panel_poibrowser_1).getIntrinsicWidth();
		m_w += getResources().getDrawable(R.drawable.ui_panel_poibrowser_2).getIntrinsicWidth();
		m_w += getResources().getDrawable(R.drawable.ui_panel_poibrowser_3).getIntrinsicWidth();
		
		// The row is placed by padding inside a full-screen layout, 200 px above the bottom edge.
		int top = dp.heightPixels - 200;
		int left = (dp.widthPixels - m_w) / 2;
		
		this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		m_nIndex = 0;
		
		prev = new Button(context);
		prev.setBackgroundResource(R.drawable.ui_panel_poibrowser_1);
		next = new Button(context);
		next.setBackgroundResource(R.drawable.ui_panel_poibrowser_3);
		
		btnList = new Button(context);
		btnList.setBackgroundResource(R.drawable.ui_panel_poibrowser_2);
		
		//用于显示箭头
		arrow = new MapAddArrow(context);
		arrow.setLonLat(null, null);
		
		// The arrow is added before the button row, so the FrameLayout draws the buttons above it.
		this.addView(arrow);
		
		layout.addView(prev);
		layout.addView(btnList);
		layout.addView(next);
		layout.setPadding(left, top, 0, 0);

		this.addView(layout);
	
		// m_pois is still null here, so the panel always starts invisible.
		if (m_pois == null || m_pois.size() == 0)
			this.setVisibility(View.INVISIBLE);
	}
	
	public void ReSet(){
		
		MainInfo.GetInstance().getNaviControler().getMPManager();
		
		if (m_pois == null || m_pois.size() == 0)
			this.setVisibility(View.INVISIBLE);
		else
			this.setVisibility(View.VISIBLE);
	}

	/**
	 * Pairs each route segment's end point as poi_start with the next segment's end point as
	 * poi_dest, and the last segment gets a null dest. For 3 segments this gives r0→r1, r1→r2 and
	 * r2→null. Null segments add no entry.
	 */
	void ReSetResult(){
		m_nIndex = 0;
		m_pois = new ArrayList<RoutePoiBase>();

		NaviRouteInfo m_RouteInfo = MainInfo.GetInstance().GetVNavi()
		.VNInterfaceGetNaviRouteInfo();
		if( m_RouteInfo != null) {
			for (int i = 0; i < m_RouteInfo.m_nRouteNum; i++) {
				NaviRoute m_pNaviRoute = m_RouteInfo.m_pNaviRoute[i];
				NaviRoute m_dNaviRoute = null;
				PoiBase poi_start = null, poi_dest = null;
				int dis = 0;
				short dir = 0;
				int[] sound_tag = null;
				if (i+1 < m_RouteInfo.m_nRouteNum)
					m_dNaviRoute = m_RouteInfo.m_pNaviRoute[i+1];
				
				if (m_dNaviRoute != null)
					poi_dest = new PoiBase(m_dNaviRoute.m_paeRouteName, "",m_dNaviRoute.m_corEndPoint.x, m_dNaviRoute.m_corEndPoint.y);
				
				if (m_pNaviRoute != null) {					
					dis = m_pNaviRoute.m_nRouteDist;
					dir = m_pNaviRoute.m_nRouteDir;
					sound_tag = m_pNaviRoute.m_nSoundPlayer;
					
					poi_start = new PoiBase(m_pNaviRoute.m_paeRouteName, "",m_pNaviRoute.m_corEndPoint.x, m_pNaviRoute.m_corEndPoint.y);
										
					m_pois.add(new RoutePoiBase(dis, dir, poi_start, poi_dest, sound_tag));
				}
			}
		}
	}
	
	/**
	 * Out-of-range indexes are clamped, not rejected. With 5 entries, -1 becomes 0 and 5 becomes
	 * 4, so prev on the first entry and next on the last stay where they are.
	 */
	void SelectSet(int index){
		if (m_pois == null || m_pois.size() == 0) {
			m_nIndex = 0;
			return ;
		}
	
		MainInfo.GetInstance().getNaviControler().getMPManager().HideMapInfo();
		
		m_nIndex = index;
		if (m_nIndex < 0) m_nIndex = 0;
		else if (m_nIndex >= m_pois.size()) m_nIndex = m_pois.size() - 1;
		
		PoiBase poi_start = m_pois.get(m_nIndex).poi_start;
		
		//显示箭头
		naviInfo = MainInfo.GetInstance()
				.GetVNavi().VNInterfaceGetNaviRouteInfo();
		
		MainInfo.GetInstance().getNaviControler().getMPManager().HideMapInfo();
		// The first and last segments get their arrow cleared. Only middle segments fetch arrow
		// coordinates and heights from the navigation engine by route id pair, and they also make
		// the panel visible.
		if(m_nIndex <= 0 || m_nIndex >= naviInfo.m_nRouteNum-1){
			if(m_nIndex == 0 || m_nIndex == naviInfo.m_nRouteNum-1)				
				arrow.setLonLat(null, null);
		}else{
			this.setVisibility(View.VISIBLE);	
			coordinate = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviArraw(
					naviInfo.m_pNaviRoute[m_nIndex].m_nRouteId,
					naviInfo.m_pNaviRoute[m_nIndex].m_nRouteId_portreeve);
			hort = MainInfo.GetInstance().GetVNavi()
					.VNInterfaceGetNaviArrawHort();
			arrow.setLonLat(coordinate, hort);
		}
		// The navigation text follows the selected index.
		MainInfo.GetInstance().GetMapAddons().NaviTextMove(m_nIndex);
		
	}
	
	void SetPos(){
		
	}
	
	/**
	 * Index into m_pois of the selected segment, kept between 0 and size-1 by SelectSet whenever
	 * the list is non-empty.
	 */
	private int m_nIndex;
	private Button prev;
	private Button next;
	private MapAddArrow arrow;
	
	/**
	 * ArrayList.equals compares element by element, so the selection only jumps back to the first
	 * entry when the manager holds a different list; a null list is ignored.
	 */
	public void ShowPOI(){
		ArrayList<RoutePoiBase> l = MainInfo.GetInstance().getNaviControler().getMPManager().GetRBPOIS();
		if (l != null && !l.equals(m_pois))
		{
			m_nIndex = 0;
			m_pois = l;
			SelectSet(m_nIndex);
		}
	}
	
	public void setOnClickListener(Activity act)
	{
		// Each button shows its pressed drawable and vibrates on DOWN, and acts on UP. The list
		// button returns true and consumes the whole gesture; prev and next return false so the
		// button still detects long press.
		prev.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {	  
				switch (event.getAction()) {  
				case MotionEvent.ACTION_DOWN:  
					prev.setBackgroundResource(R.drawable.ui_panel_poibrowser_1_p);
					MainInfo.GetInstance().Vibrate(20);
					break;  
				case MotionEvent.ACTION_MOVE:  
					break;  
				case MotionEvent.ACTION_UP:  
					prev.setBackgroundResource(R.drawable.ui_panel_poibrowser_1);
					SelectSet(m_nIndex - 1);
					break;  
				default:  
					break;  
				}
				return false;
		}});
		
		btnList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {	  
				switch (event.getAction()) {  
				case MotionEvent.ACTION_DOWN:
					btnList.setBackgroundResource(R.drawable.ui_panel_poibrowser_2_p);
					MainInfo.GetInstance().Vibrate(20);
					break;  
				case MotionEvent.ACTION_MOVE:  
					break;  
				case MotionEvent.ACTION_UP:  
					btnList.setBackgroundResource(R.drawable.ui_panel_poibrowser_2);

					// The dialog is removed before it is shown so that it is rebuilt, and
					// DialogManager.m_nIndex is set first so that the new dialog can read the
					// current segment.
					MainInfo.GetInstance().getNaviControler().removeDialog(300);
					DialogManager.m_nIndex = m_nIndex;
					MainInfo.GetInstance().getNaviControler().showDialog(300);
					break;  
				default:  
					break;  
				}
				return true;
		}});
			
		next.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {	  
				switch (event.getAction()) {  
				case MotionEvent.ACTION_DOWN:
					next.setBackgroundResource(R.drawable.ui_panel_poibrowser_3_p);
					MainInfo.GetInstance().Vibrate(20);
					break;  
				case MotionEvent.ACTION_MOVE:  
					break;  
				case MotionEvent.ACTION_UP:  
					next.setBackgroundResource(R.drawable.ui_panel_poibrowser_3);
					SelectSet(m_nIndex + 1);
					break;  
				default:  
					break;  
				}
				return false;
		}});	
		
		prev.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SelectSet(0);
				return true;
		}});
			
		next.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Jumps to the last segment; SelectSet clamps the index.
				SelectSet(m_pois.size() - 1);
				return true;
		}});

	}
	
	/**
	 * A null activity makes this a no-op; the activity is used for nothing else.
	 */
	public void ShowPanel(Activity act) {
		
		if (act == null) return;
		
		if (this.getVisibility() != View.VISIBLE) {
			this.setVisibility(View.VISIBLE);
		}
	}
	
	public void HidePanel(Activity act) {
		
		if (act == null) return;
		
		if (this.getVisibility() == View.VISIBLE) {
			this.setVisibility(View.INVISIBLE);
		}
	}
}
