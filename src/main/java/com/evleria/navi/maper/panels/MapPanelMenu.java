/*
 * Builds the bottom toolbar: an options-menu button, zoom-out and zoom-in buttons, and a button
 * that toggles the browse flags in the panel manager's state. Touch handlers, wired by
 * setOnClickListener, change the map or the shared state held by MapPanelManager. ReSet and a
 * delayed handler message then bring the button drawables and enabled flags back in line with the
 * map's zoom limits. The panel listens for type 4 map status events, registered in the
 * constructor, and collapses each burst of them into one zoom-button refresh. registerLisnter and
 * unRegisterListener add and remove its listeners.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evleria.maplet.mapex.MapController;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;

public class MapPanelMenu extends LinearLayout implements
		MapController.MapStatusListener {
	
	/**
	 * Listener type that is registered and unregistered only through registerLisnter and
	 * unRegisterListener. Events of this type reach onMapStatusChanged but fall to its default
	 * case.
	 */
	private int m_MapSListenerType = 2;
	/**
	 * Tracks whether type 4 is registered. This lets the constructor and registerLisnter avoid
	 * adding the listener for type 4 twice, and lets unRegisterListener remove it only once.
	 */
	private boolean m_bStatus4Registered = false;
	
	private Button menu;
	private Button zoom_up;
	private Button zoom_down;
	private Button browser;
	
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	private LinearLayout layout;
	
	/**
	 * Sum of the intrinsic widths of the four button drawables, which SetPos uses to centre the
	 * row.
	 */
	private int m_nWidth = 0;
	
	public MapPanelMenu(Context context) {
		super(context);
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		
		// layout holds three groups: menu on the left, both zoom buttons in the centre and browser
		// on the right. Their fixed widths are set only in SetPos.
		layout = new LinearLayout(context);
		layout.setOrientation(HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
	
		layout1 = new LinearLayout(context);
		layout1.setGravity(Gravity.LEFT);
		layout1.setOrientation(HORIZONTAL);
			
		layout2 = new LinearLayout(context);
		layout2.setOrientation(HORIZONTAL);
		layout2.setGravity(Gravity.CENTER);

		layout3 = new LinearLayout(context);
		layout3.setGravity(Gravity.RIGHT);
		layout3.setOrientation(HORIZONTAL);
		
		menu = new Button(context);
		menu.setBackgroundResource(R.drawable.ui_panel_menu_1);
		zoom_down = new Button(context);
		zoom_down.setBackgroundResource(R.drawable.ui_panel_menu_2);
		zoom_up = new Button(context);
		zoom_up.setBackgroundResource(R.drawable.ui_panel_menu_3);		
		browser = new Button(context);
		browser.setBackgroundResource(R.drawable.ui_panel_menu_4_s);
		
		layout1.addView(menu);
		layout2.addView(zoom_down);
		layout2.addView(zoom_up);
		layout3.addView(browser);
		
		layout.addView(layout1);
		layout.addView(layout2);
		layout.addView(layout3);
		
		this.addView(layout);
		
		m_nWidth += getResources().getDrawable(R.drawable.ui_panel_menu_1).getIntrinsicWidth();
		m_nWidth += getResources().getDrawable(R.drawable.ui_panel_menu_2).getIntrinsicWidth();
		m_nWidth += getResources().getDrawable(R.drawable.ui_panel_menu_3).getIntrinsicWidth();
		m_nWidth += getResources().getDrawable(R.drawable.ui_panel_menu_4).getIntrinsicWidth();
		
		// Requires GetMap() to be non-null, since this registration skips the null check that
		// registerLisnter makes.
		MainInfo.GetInstance().GetMap().getController().registerStatusListener(this, 4);
		m_bStatus4Registered = true;
		
	}
	
	/**
	 * Left padding centres the row, and top padding places it 35 px above the bottom, less the
	 * height of the zoom drawable. Example: a 480 px width with four 80 px drawables gives
	 * (480-320)/2 = 80. An 800 px height with a 60 px drawable gives 800-60-35 = 705.
	 */
	public void SetPos() {	
		DisplayMetrics dp = this.getResources().getDisplayMetrics();

		int x = 0;
		int y = 0;
		int w = (dp.widthPixels - m_nWidth)/2;
		int h = dp.heightPixels 
				- this.getResources().getDrawable(R.drawable.ui_panel_menu_2).getIntrinsicHeight() - 35;
		
		layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		layout1.setLayoutParams(new LayoutParams(
								this.getResources().getDrawable(R.drawable.ui_panel_menu_1).getIntrinsicWidth(),
								LayoutParams.WRAP_CONTENT));
		layout2.setLayoutParams(new LayoutParams(
								this.getResources().getDrawable(R.drawable.ui_panel_menu_2).getIntrinsicWidth()+
								this.getResources().getDrawable(R.drawable.ui_panel_menu_3).getIntrinsicWidth(),
								LayoutParams.WRAP_CONTENT));
		layout3.setLayoutParams(new LayoutParams(
								this.getResources().getDrawable(R.drawable.ui_panel_menu_4).getIntrinsicWidth(),
								LayoutParams.WRAP_CONTENT));
		this.setPadding(w,h,x,y);

	}
	
	public void setOnClickListener(final Activity act) {
		// canZoomIn is checked on press and again on release. The button shows the pressed look
		// and vibrates only when zooming is possible, and a release zooms only if it still is.
		// After zooming, the other button gets its normal drawable and the panel manager's ReSet
		// is called.
		zoom_up.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (MainInfo.GetInstance().GetMap().canZoomIn()){
						zoom_up.setBackgroundResource(R.drawable.ui_panel_menu_3_p);
						MainInfo.GetInstance().Vibrate(20);
					}
				    break;
			
				case MotionEvent.ACTION_UP:
					if (MainInfo.GetInstance().GetMap().canZoomIn()){
						MainInfo.GetInstance().GetMap().zoomIn();
						MainInfo.GetInstance().GetMap().Redraw();
						zoom_down.setBackgroundResource(R.drawable.ui_panel_menu_2);
						MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
					}
						
				    break;
				default:
					break;
				}
				return true;
				
			}
		});
		
		zoom_down.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (MainInfo.GetInstance().GetMap().canZoomOut()){
						zoom_down.setBackgroundResource(R.drawable.ui_panel_menu_2_p);
						MainInfo.GetInstance().Vibrate(20);
					}
				    break;
			
				case MotionEvent.ACTION_UP:
					
					if (MainInfo.GetInstance().GetMap().canZoomOut()){
						MainInfo.GetInstance().GetMap().zoomOut();
						MainInfo.GetInstance().GetMap().Redraw();
						zoom_up.setBackgroundResource(R.drawable.ui_panel_menu_3);
						MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
					}
					
				    break;
				default:
					break;
				}
				return true;
			}
		});
		// Release restores the normal drawable and opens the options menu through the navigation
		// controller.
		menu.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					menu.setBackgroundResource(R.drawable.ui_panel_menu_1_p);
					MainInfo.GetInstance().Vibrate(20);
				    break;
			
				case MotionEvent.ACTION_UP:
					menu.setBackgroundResource(R.drawable.ui_panel_menu_1);
					MainInfo.GetInstance().getNaviControler().openOptionsMenu();
				    break;
				default:
					break;
				}
				return true;
				
			}
		});
		
		// Release toggles flags 0x1 and 0x2. If either is set, both are cleared. Otherwise 2 is
		// added when 0x200 or 0x400 is set, and 3 when neither is. Adding equals setting bits here
		// because neither bit is set in that branch: 0x20 becomes 0x23, and 0x200 becomes 0x202.
		// The new state goes to exChangeState in a single call.
		browser.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					browser.setBackgroundResource(R.drawable.ui_panel_menu_4_p);
					MainInfo.GetInstance().Vibrate(20);
				    break;
			
				case MotionEvent.ACTION_UP:
					
					MapPanelManager mpManager = MainInfo.GetInstance().getNaviControler().getMPManager();
					boolean b2DShown = false;
					int nState = mpManager.GetState();
					// flags 0x1 and 0x2 mark the browse panels as shown
					if ((nState&1)>0
						||(nState&2)>0){		
						b2DShown = true;
					}
					
					if (b2DShown){
						// Only bits proven set are subtracted, so other flags survive; for
						// example, 0x23 becomes 0x20.
						if ((nState&1)>0){
							nState-=1;
						}
						if ((nState&2)>0){
							nState-=2;
						}
						browser.setBackgroundResource(R.drawable.ui_panel_menu_4);
						
					}else{
						if (((nState&0x400)>0)
								|| ((nState&0x200)>0)){
							nState+=2;
						}
						else{
							nState+=3;
						}
						
						browser.setBackgroundResource(R.drawable.ui_panel_menu_4_s);
					}
					mpManager.exChangeState(nState);			    
				    break;
					
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * The browser drawable follows bit 0x2 alone: clear shows the plain drawable, and set shows
	 * the _4_s variant that ShowPanel also uses. Both zoom buttons are then refreshed from the
	 * map.
	 */
	public void ReSet() {
		int nState = MainInfo.GetInstance().getNaviControler().getMPManager().GetState();
		if ((nState&2)==0){
			browser.setBackgroundResource(R.drawable.ui_panel_menu_4);
		}else if((nState&2)>0){
			browser.setBackgroundResource(R.drawable.ui_panel_menu_4_s);
		}
		resetZoomIn();
    	resetZoomOut();			
	}
	
	/**
	 * Only swaps the browser drawable; the panel's own visibility is not changed. A null activity
	 * makes this a no-op.
	 */
	public void ShowPanel(Activity act){
		if (act == null){
			return;
		}
        browser.setBackgroundResource(R.drawable.ui_panel_menu_4_s);
	}
	
	public void HidePanel(Activity act){
		if (act == null){
			return;
		}
        browser.setBackgroundResource(R.drawable.ui_panel_menu_4);
	}
	
	/**
	 * resetZoomIn and resetZoomOut always run as a pair, in this order. Each sets one button's
	 * drawable from the map and may change the enabled flag of either button, so reordering them
	 * changes which setEnabled call wins.
	 */
	private void resetZoomIn(){
    	if (MainInfo.GetInstance().GetMap().canZoomIn()){   			
    		zoom_up.setBackgroundResource(R.drawable.ui_panel_menu_3); 
    		zoom_down.setEnabled(true);
		}else{   	
			zoom_up.setEnabled(false);
			zoom_up.setBackgroundResource(R.drawable.ui_panel_menu_3_d);    
		}
    }
    
    private void resetZoomOut(){
    	if (MainInfo.GetInstance().GetMap().canZoomOut()){        		
    		zoom_down.setBackgroundResource(R.drawable.ui_panel_menu_2); 
    		zoom_up.setEnabled(true);
		}else{
			zoom_down.setEnabled(false);
			zoom_down.setBackgroundResource(R.drawable.ui_panel_menu_2_d);       		
		}
    }
    
    /**
     * Bound to the Looper of the thread that constructs the panel. Every message, whatever its
     * what, refreshes both zoom buttons on that thread, so the status callback never touches the
     * buttons directly.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg){   	    		
    		resetZoomIn();
    		resetZoomOut();
    		super.handleMessage(msg);
    	}
    };

	/**
	 * Only type 4 events are acted on. Removing the pending message 0 before posting a new one 200
	 * ms later means three events 50 ms apart produce one refresh, 200 ms after the last.
	 */
	@Override
	public void onMapStatusChanged(int event, int value) {
		switch (event) {
		case 4:
			// coalesce bursts of status changes into one button refresh
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0,200);
			break;
		default:
			break;
		}	
	}
	
	/**
	 * Does nothing while GetMap() is null. Type m_MapSListenerType is registered on every call,
	 * and type 4 only when it is not already registered.
	 */
	public void registerLisnter() {
		if (MainInfo.GetInstance().GetMap() != null){
			MainInfo.GetInstance().GetMap().getController().registerStatusListener(this, m_MapSListenerType);
			if (!m_bStatus4Registered){
				MainInfo.GetInstance().GetMap().getController().registerStatusListener(this, 4);
				m_bStatus4Registered = true;
			}
		}
	}

	/**
	 * Mirrors registerLisnter. Clearing the flag lets a later registerLisnter add type 4 again.
	 */
	public void unRegisterListener() {
		if (MainInfo.GetInstance().GetMap() != null){
			MainInfo.GetInstance().GetMap().getController().unRegisterStatusListener(this, m_MapSListenerType);
			if (m_bStatus4Registered){
				MainInfo.GetInstance().GetMap().getController().unRegisterStatusListener(this, 4);
				m_bStatus4Registered = false;
			}
		}		
	}

}
