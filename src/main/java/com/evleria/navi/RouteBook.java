/*
 * Shows the current navigation route as a list of steps next to a map preview of the selected
 * step. onCreate reads the route info from the shared MainInfo instance, builds one RouteItem per
 * step into a RouteItemArrayAdapter, draws the first step's map and wires the prev and next
 * buttons, row taps and D-pad keys. Each of these paths updates m_nSelected, moves the row
 * highlight through MyListView's setSelect and unSelect, and calls showMap. showMap redraws only
 * when the index differs from the last drawn one, kept in _selectNum. Direction icons come from a
 * bitmap cache sorted by resource id, which onDestroy releases along with the map bitmap.
 */
package com.evleria.navi;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.maplet.HelloMap;
import com.evleria.navi.data.VNInterface;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.NaviDirRes;
import com.evleria.navi.pub.NaviRoute;
import com.evleria.navi.pub.NaviRouteInfo;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class RouteBook extends NavitoActivity {

	private RouteItemArrayAdapter adapter; 
	private Bitmap    m_Bitmap;
	private MyListView lv;
	private HelloMap  map ;
	private ImageView img;
	private Button    prevBut;
	private Button    nextBut;
	private NaviRouteInfo m_RouteInfo; 
	/**
	 * Screen size in pixels from the display metrics, read once in onCreate.
	 */
	private int       viewWidth  = 0;
	private int       viewHeight = 0;
	/**
	 * Index of the step whose map was last drawn. It starts at 0 because onCreate draws step 0, so
	 * a later showMap for row 0 skips the redraw.
	 */
	private int       _selectNum = 0;
	/**
	 * Index of the highlighted row; the code also treats -1 as no row and clamps it in showMap.
	 */
	public  int       m_nSelected = 0;
	/**
	 * Size of the map frame and of the bitmaps showMap creates, set in onCreate from the
	 * orientation.
	 */
	private int mapWidth=0;
	private int mapHeight=0;
	/**
	 * Set once a row tap has started NaviControler, so later taps only move the map until onResume
	 * clears it.
	 */
	private boolean   m_bTrans = false;
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("ID", m_nSelected); 
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Lets the next row tap start NaviControler again after the user returns here.
		m_bTrans = false;
		MainInfo.GetInstance().GetMapAddons().AddNaviTXTLine();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
		// Re-applies the custom row highlight when the activity comes back from being stopped.
		lv.setSelect(m_nSelected); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	// Must come before setContentView, because Android rejects window features requested after
    	// the content is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics dm = getResources().getDisplayMetrics();
        viewWidth = dm.widthPixels;
        viewHeight = dm.heightPixels;
        
		setContentView(R.layout.uiroutebook);
        // A selection saved by onSaveInstanceState takes priority over the default of row 0.
        if( savedInstanceState != null && savedInstanceState.containsKey("ID"))
        	m_nSelected = savedInstanceState.getInt("ID");
        else
        	m_nSelected = 0;
        TextView tv= (TextView)findViewById(R.id.title);
        tv.setText(getResources().getString(R.string.ui_rount_browse));
        
        // Portrait gives the map frame the full width and half the height less TIPHEIGHT and the
        // title height; for example, 1080×1920 gives 1080 by 960 - TIPHEIGHT - title. Landscape
        // gives it half the width and the full height less the title height.
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
        	mapWidth = viewWidth;
        	mapHeight = viewHeight/2 - Constant.TIPHEIGHT -tv.getHeight();
        	
        }else{
        	mapWidth = viewWidth/2;
        	mapHeight = viewHeight- tv.getHeight();
        	
        }
        
        
        
        FrameLayout mapLayout=(FrameLayout)findViewById(R.id.mapLayout);
        mapLayout.setLayoutParams(new LinearLayout.LayoutParams(mapWidth,mapHeight));
        img = (ImageView) findViewById(R.id.map);		
		
		 map = MainInfo.GetInstance().GetMap();
		

		adapter = new RouteItemArrayAdapter(this); 
		VNInterface m_Navi = MainInfo.GetInstance().GetVNavi();
		m_RouteInfo = m_Navi.VNInterfaceGetNaviRouteInfo() ;
		
		if(m_RouteInfo!=null){
		for( int i=0; i< m_RouteInfo.m_nRouteNum; i++){
			String RouteTitle ="";
			String strDist ="";
			NaviRoute m_pNaviRoute = m_RouteInfo.m_pNaviRoute[i];
			// Row 0 is the departure row. It uses fixed text instead of a distance and road name,
			// and it also centres the map on that step's end point and draws the first map.
			if(i==0){
				strDist = "从";
				RouteTitle = "出发行驶大约";
				map.MapSetCenter(m_pNaviRoute.m_corEndPoint.x, m_pNaviRoute.m_corEndPoint.y);
				
				if( m_Bitmap != null ){
					if( viewWidth != m_Bitmap.getWidth() ){
						m_Bitmap.recycle();
						m_Bitmap = null;
					}
				}
				if( m_Bitmap == null){
					if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
						
						// RGB_565 stores 2 bytes per pixel. In portrait this is screen width by
						// half height less TIPHEIGHT, and in landscape half the width by the full
						// height.
						m_Bitmap = Bitmap.createBitmap(viewWidth, viewHeight/2 - Constant.TIPHEIGHT, Bitmap.Config.RGB_565);
					
					}else{
						
						m_Bitmap = Bitmap.createBitmap(viewWidth/2, viewHeight, Bitmap.Config.RGB_565);
					}
				}
				// Passes step 0 to the addons' NaviTextMove before rendering, as showMap does for
				// other steps.
				MainInfo.GetInstance().GetMapAddons().NaviTextMove(0);
				map.MapGetDrawable(m_Bitmap.getWidth(), m_Bitmap.getHeight(), m_Bitmap );
				img.setImageBitmap(m_Bitmap);
			}else{
				// Under 1000 the distance is shown as is; otherwise it is shown in units of 1000,
				// rounded up. For example, 2500 gives 2 plus 1 for the remainder 500, so 3, while
				// 3000 gives exactly 3.
				if(m_pNaviRoute.m_nRouteDist<1000){
					strDist = m_pNaviRoute.m_nRouteDist+"米";
				}else{
					int d = m_pNaviRoute.m_nRouteDist/1000+(m_pNaviRoute.m_nRouteDist%1000==0?0:1);
					strDist = d+"千米";
				}
				RouteTitle = m_pNaviRoute.m_paeRouteName;
			}
			// Only the restored row starts with the pressed background; -1 makes RouteItemView use
			// its default background.
			if(i==m_nSelected)
				adapter.addItem(new RouteItem(strDist, 
						GetBitmapbyresID(NaviDirRes.getResID(m_pNaviRoute.m_nRouteDir)), 
						RouteTitle, 
						R.drawable.ui_menuitem_background_pressed));
			else
				adapter.addItem(new RouteItem(strDist, 
						GetBitmapbyresID(NaviDirRes.getResID(m_pNaviRoute.m_nRouteDir)), 
						RouteTitle, 
						-1));
		}

		// MyListView is created here and added to the container, which brings its highlight
		// helpers and touch timer into play.
		lv = new MyListView( getBaseContext());
		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		container.addView(lv);		
		lv.setAdapter(adapter);		
		if( m_nSelected != -1 )
		{
			lv.setSelection(m_nSelected);
		}

		prevBut= (Button) findViewById(R.id.prev);
		nextBut=(Button)findViewById(R.id.next);
		// Shows or hides the step buttons to match the restored row.
		setBut();
		
		prevBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves the highlight one row up; setBut hides this button on row 0.
				if( m_nSelected != -1 )
				{
					lv.unSelect( m_nSelected );					
					m_nSelected -= 1;
					lv.setSelection(m_nSelected);
					lv.setSelect(m_nSelected);
					showMap();
				}
			}
		});
		
		nextBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An index past the end is pulled back to the second-to-last row so that the step
				// below lands on the last row; on the last row the tap does nothing. With 5 rows,
				// index 7 becomes 3 and then 4.
				if (m_nSelected > lv.getCount()-1){
					m_nSelected = lv.getCount()-2;
				}else if(m_nSelected == lv.getCount()-1){
					return;
				}
				lv.unSelect( m_nSelected );	
				m_nSelected+=1;
				lv.setSelection(m_nSelected);
				lv.setSelect(m_nSelected);		
				showMap();
			}
		});
	
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				// A tap moves the selection and the map. While m_bTrans is false, it also opens
				// NaviControler with the tapped index as focusedid.
				lv.setSelection( position );
				m_nSelected = position;
				showMap();
	        	if( !m_bTrans ){
	        		Intent myIntent = new Intent(RouteBook.this, NaviControler.class);
	        		myIntent.putExtra("setupcode",NaviControler.SETUPCODE_RTEXT_SHOW);
	        		myIntent.putExtra("focusedid",m_nSelected);
	        		startActivity(myIntent);
	        		m_bTrans = true;
					MainInfo.GetInstance().GetMapAddons().AddNaviTXTLine();
	        	}
			}
			
		});
		
		lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1,
            		int position, long arg3) {
            	
            	
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
          });
		
		lv.setOnKeyListener(new View.OnKeyListener() {
		
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// inTop flags a key pressed at an edge (down on the last row or up on the first).
				// That key is consumed so the list does not move past its ends.
				boolean inTop = false;
				if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP){
					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
						if (lv.getSelectedItemPosition() == lv.getCount() -1){
							inTop = true;
						}
					}else{
						if(lv.getSelectedItemPosition() == 0){
							inTop = true;
						}
					}
					if (inTop) return true;
					// Each D-pad move arrives twice: the first moves the highlight, the second redraws the map
					isSingle = (event.getAction() == KeyEvent.ACTION_DOWN);
					if (isSingle){
						// The key-down branch moves only the custom highlight, clamped to the
						// first and last rows; the list selection and the map follow in the key-up
						// branch.
						lv.unSelect(m_nSelected);						
						if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
							if (m_nSelected != lv.getCount()-1){
								m_nSelected+=1;
							}
						}else{
							if ((m_nSelected != -1) && (m_nSelected != 0)){
								m_nSelected-=1;	
							}
						}
						if (m_nSelected != -1){
							lv.setSelect(m_nSelected);
						}
						isSingle = false;						
					}else{
						isSingle = true;
						lv.setSelection(m_nSelected);
						showMap();
					}
					// Both key-down and key-up are consumed, so ListView's own D-pad handling
					// never runs for up or down.
					return true;
				}else
					return false;									
		}
	});		
			
		}else{
			// Reached only when no route info is available, so there is nothing to list.
			finish();
		}
	}
	/**
	 * Set from each D-pad event: true for a key-down (or its repeats), which moves the highlight;
	 * the key-up redraws the map.
	 */
	private boolean isSingle = true;
	private void setBut(){
		// Prev is hidden on the first row (or -1) and next on the last step; both show in between.
		if( m_nSelected== -1 ||m_nSelected==0)
		{
			prevBut.setVisibility(View.INVISIBLE);
			nextBut.setVisibility(View.VISIBLE);
		}else if(m_nSelected== m_RouteInfo.m_nRouteNum -1){
			nextBut.setVisibility(View.INVISIBLE);
			prevBut.setVisibility(View.VISIBLE);
		}else{
			prevBut.setVisibility(View.VISIBLE);
			nextBut.setVisibility(View.VISIBLE);
		}
	}
	private void showMap(){
		setBut();
		// -1 is clamped to 0 so that the map always shows a real step.
		if( m_nSelected == -1 )
			m_nSelected = 0;
		// Drawing is skipped when the index matches _selectNum, so repeated calls for the same
		// step do no work.
		if( m_nSelected != _selectNum )
		{
			MainInfo.GetInstance().GetMapAddons().NaviTextMove(m_nSelected);
			// A bitmap whose width differs from the screen width is recycled and replaced by one
			// of mapWidth × mapHeight; otherwise the same bitmap is drawn over in place.
			if( m_Bitmap != null ){
				if( viewWidth != m_Bitmap.getWidth() ){
					m_Bitmap.recycle();
					m_Bitmap = null;
				}
			}
			if( m_Bitmap == null ){
				
				m_Bitmap = Bitmap.createBitmap( mapWidth , mapHeight, Bitmap.Config.RGB_565);
				
			}
			// MapGetDrawable receives the bitmap and its size, and the image view is then given
			// the bitmap again so it shows the new pixels.
			map.MapGetDrawable( m_Bitmap.getWidth(), m_Bitmap.getHeight(), m_Bitmap );

			img.setImageBitmap(m_Bitmap);
		}
		
		// Records the index even when drawing was skipped.
		_selectNum = m_nSelected;
	}
	@Override
	public void onDestroy()
	{
		// Stops the touch timer so that no task posts to the list's handler once the activity is
		// gone.
		if( lv != null && lv.timer != null ){
			lv.timer.cancel();
			lv.timer = null;
		}
		if( m_Bitmap != null ){
			m_Bitmap.recycle();
			m_Bitmap = null;
		}
		
		// Unless the app is exiting, the map addons go back to the full navigation line without
		// step text, and the shared map is redrawn.
		if( !MainInfo.GetInstance().IsExit() )
		{
			MainInfo.GetInstance().GetMapAddons().ClearNaviLine();
			MainInfo.GetInstance().GetMapAddons().ClearNaviText();
			MainInfo.GetInstance().GetMapAddons().AddNaviLine();
			MainInfo.GetInstance().GetMap().Redraw();
		}
		// Drops the cache's references to the decoded icon bitmaps.
		for( int i=0; i<m_vBitmap.size(); i++ ){
			m_vBitmap.get(i).m_bp = null;
		}
		
		super.onDestroy();
	}
	/************************************************** 图片资源界面 **************************************************/		
	private Vector<BitmapObj>      m_vBitmap = new Vector<RouteBook.BitmapObj>(12,4); 
	 
	 /**
	  * Cache entry that pairs a drawable resource id with its bitmap, decoded once with the
	  * activity's resources when the entry is built.
	  */
	 public class BitmapObj
	 {
		 public int			m_ResID  = -1;
		 public Bitmap		m_bp     = null;
		 
		 public BitmapObj(int nID){
			 m_ResID = nID;
			 m_bp = BitmapFactory.decodeResource(getResources(), nID);
		 }
	 }	 
	 // Cache kept sorted by resource id
	 private Bitmap GetBitmapbyresID( int nID )
	 {
		 // Inserts before the first larger id so the order holds. With cached ids [5, 9], asking
		 // for 7 stops at 9 and gives [5, 7, 9], while asking for 9 returns the cached bitmap.
		 for( int i=0; i<m_vBitmap.size(); i++ ){
			 BitmapObj oBm = m_vBitmap.get(i);
			 if( nID < oBm.m_ResID ){
				 oBm = new BitmapObj(nID);
				 m_vBitmap.add(i, oBm);
				 return oBm.m_bp;
			 }
			 else if( nID == oBm.m_ResID )
				 return oBm.m_bp;
		 }
		 // An id larger than every cached one is appended, which keeps the order.
		 BitmapObj oBm = new BitmapObj(nID);
		 m_vBitmap.add(oBm);
		 
		return oBm.m_bp;
	 }
	
	/**
	 * ListView whose highlight is the background id stored in each adapter RouteItem rather than
	 * ListView's own selection state.
	 */
	private class MyListView extends ListView{
		Timer timer;
		TimerTask task;
		public MyListView(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Each touch-down replaces the timer. Its task runs at once and posts message 1, so
			// the handler clears the highlight of the last position passed to setSelection.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				if (timer != null) {
					task.cancel();
					task=null;
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				task = new TimerTask() {
						public void run() {
							Message message = handler.obtainMessage(1);
							handler.sendMessage(message);
						}
				};
				timer.schedule(task,0);	
			}
		return super.onTouchEvent(ev);
		}

		/**
		 * Last index passed to setSelection, -1 until the first call; the touch handler
		 * unhighlights it.
		 */
		private int position=-1;

		/**
		 * Created with the list on the UI thread, so the timer's message is handled there, where
		 * the adapter and views may be changed.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					unSelect(position);
					break;
				}
				super.handleMessage(msg);
			}
		};

		@Override
		public void setSelection(int position) {
			this.position = position;			
			super.setSelection(position);
		}
		
		/**
		 * Replaces the row's item with a copy whose background id is -1, then refreshes the list;
		 * -1 is ignored. The item id equals the position, so it indexes the adapter's list.
		 */
		public void unSelect(int position){
			if(position!=-1){
				RouteItem item = (RouteItem)getItemAtPosition(position);
				
				RouteItem item_new =  new RouteItem(item.prevText, 
						item.resbm , 
						item.nextText, 
						-1);
				((RouteItemArrayAdapter)getAdapter()).updItem((int)(getItemIdAtPosition(position)), item_new);
				((RouteItemArrayAdapter)getAdapter()).notifyDataSetChanged();
			}
		}
		
		/**
		 * Applies the same copy with the pressed background, then scrolls the row to 50 pixels
		 * below the list top.
		 */
		public void setSelect(int position){
			RouteItem item = (RouteItem)getItemAtPosition(position);
			RouteItem item_new  =  new RouteItem(item.prevText, 
					item.resbm , 
					item.nextText, 
					R.drawable.ui_menuitem_background_pressed);
			((RouteItemArrayAdapter)getAdapter()).updItem((int)(getItemIdAtPosition(position)), item_new);		
			((RouteItemArrayAdapter)getAdapter()).notifyDataSetChanged();
			super.setSelectionFromTop(position, 50);
		}

		protected void drawableStateChanged() {
			super.drawableStateChanged();
		}
	}
}
