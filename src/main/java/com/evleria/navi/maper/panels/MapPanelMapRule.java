/*
 * Shows a horizontal row of four buttons that jump the map to a fixed zoom grade: country,
 * province, city and street. The panel starts GONE, and setOnClickListener must be called to wire
 * the buttons. ShowPanel makes the panel visible and restarts a 4-second auto-hide timer.
 * Releasing a button sets the zoom, redraws the map and removes flag 0x20 from the panel manager's
 * state; the timer removes the same flag through the manager's handler. SetPos places the row near
 * the top, ending one compass-drawable width from the right edge.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evleria.maplet.HelloMap;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;

import java.util.Timer;
import java.util.TimerTask;

public class MapPanelMapRule extends LinearLayout {
		
	/**
	 * Drawable ids for the released and pressed look. A press swaps in the pressed drawable; only
	 * ShowPanel restores the normal one, and only when the panel was not already visible.
	 */
	private int m_btBG_normal = R.drawable.ui_panel_maprule;
	private int m_btBG_pressed = R.drawable.ui_panel_maprule_p;	
	
	/**
	 * Intrinsic width in pixels of the normal button drawable. Together with spacing it sizes the
	 * wrapper layouts and the left padding in SetPos.
	 */
	private int button_width;
	private int spacing;
	
	/**
	 * Null until the first ShowPanel. Afterwards it holds the timer of the latest auto-hide
	 * schedule, so ResetTimer can cancel it.
	 */
	private Timer m_TimerAutoHide = null;
	    
	private Button level_country;
	private Button level_province;
	private Button level_city;
	private Button level_street;
	
	
	public MapPanelMapRule(Context context) {
		super(context);
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		this.setVisibility(GONE);
		
		button_width = context.getResources().getDrawable(m_btBG_normal).getIntrinsicWidth();
		spacing = 3;
				
		// The province, city and street buttons each sit in a right-gravity wrapper
		// button_width+spacing wide, so each is preceded by a gap of spacing pixels. The country
		// button is added bare, which makes the row 4*button_width+3*spacing wide.
		LinearLayout layout1 = new LinearLayout(context);
        layout1.setGravity(Gravity.RIGHT);
        layout1.setLayoutParams(new LayoutParams(button_width+spacing,LayoutParams.WRAP_CONTENT));
        
        LinearLayout layout2 = new LinearLayout(context);
        layout2.setGravity(Gravity.RIGHT);
        layout2.setLayoutParams(new LayoutParams(button_width+spacing,LayoutParams.WRAP_CONTENT));
        
        LinearLayout layout3 = new LinearLayout(context);
        layout3.setGravity(Gravity.RIGHT);
        layout3.setLayoutParams(new LayoutParams(button_width+spacing,LayoutParams.WRAP_CONTENT));
        
		level_country = new Button(context);
		level_province = new Button(context);
		level_city = new Button(context);
		level_street = new Button(context);
		
		level_country.setText("国家");
		level_province.setText("省际");
		level_city.setText("城市");
		level_street.setText("街道");
		
		level_country.setBackgroundResource(m_btBG_normal);
		level_province.setBackgroundResource(m_btBG_normal);
		level_city.setBackgroundResource(m_btBG_normal);
		level_street.setBackgroundResource(m_btBG_normal);
		
		
		layout1.addView(level_province);
		layout2.addView(level_city);
		layout3.addView(level_street);
		
		
		this.addView(level_country);
		this.addView(layout1);
		this.addView(layout2);
		this.addView(layout3);
		
		
	}
	
	/**
	 * Subtracting 32 equals clearing bit 0x20 only because the test proves the bit is set. For
	 * example, 0x23 (35) becomes 3. If the bit is already clear, the state is left untouched.
	 */
	private void Exit(){
		
		MapPanelManager mpManager = MainInfo.GetInstance().getNaviControler().getMPManager();
		int nState = mpManager.GetState();
		// clear the map rule panel flag (0x20)
		if ((nState&0x20)>0){
			mpManager.exChangeState(nState-32);
		}
	}
	
	public void setOnClickListener(final Activity act){
				
		// Each handler returns true so the button keeps receiving the gesture, including its
		// ACTION_UP. A press only changes the look and vibrates; the zoom change, the redraw and
		// Exit all happen on release.
		level_country.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {					
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					level_country.setBackgroundResource(m_btBG_pressed);	
					MainInfo.GetInstance().Vibrate(20);	
				    break;
			
				case MotionEvent.ACTION_UP:
					MainInfo.GetInstance().GetMap().setZoom(HelloMap.MapGrade.COUNTRY);
					MainInfo.GetInstance().GetMap().Redraw();
					Exit();
				    break;
				default:
					break;
				}
				return true;
			}
		});
        
        level_province.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					level_province.setBackgroundResource(m_btBG_pressed);
					MainInfo.GetInstance().Vibrate(20);
				    break;
			
				case MotionEvent.ACTION_UP:
					MainInfo.GetInstance().GetMap().setZoom(HelloMap.MapGrade.PROVIENCE);
					MainInfo.GetInstance().GetMap().Redraw();
					Exit();
				    break;
				default:
					break;
				}
				return true;
			}
		});    
        
        level_city.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					level_city.setBackgroundResource(m_btBG_pressed);
					MainInfo.GetInstance().Vibrate(20);
				    break;
			
				case MotionEvent.ACTION_UP:
					MainInfo.GetInstance().GetMap().setZoom(HelloMap.MapGrade.CITY);
					MainInfo.GetInstance().GetMap().Redraw();
					Exit();
				    break;
				default:
					break;
				}
				return true;
			}
		});    
        
        level_street.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					level_street.setBackgroundResource(m_btBG_pressed);
					MainInfo.GetInstance().Vibrate(20);
				    break;
			
				case MotionEvent.ACTION_UP:
					MainInfo.GetInstance().GetMap().setZoom(HelloMap.MapGrade.STREET);
					MainInfo.GetInstance().GetMap().Redraw();
					Exit();
				    break;
				default:
					break;
				}
				return true;
			}
		});        
       
	}
	
	/**
	 * Cancelling the previous Timer drops its pending task, so only the latest call counts. For
	 * example, ShowPanel at 0 s and again at 3 s leads to one hide request at 7 s. Each call
	 * starts a new Timer.
	 */
	private void ResetTimer(){
		if (m_TimerAutoHide != null)
			m_TimerAutoHide.cancel();
		m_TimerAutoHide = new Timer();
		m_TimerAutoHide.schedule(new TimerTaskAutoHide(), 4000);
	}
		
	/**
	 * A null activity makes this a no-op. The auto-hide timer restarts on every call, even when
	 * the panel is already visible. The drawable reset and the visibility change happen only when
	 * the panel is not yet visible.
	 */
	public void ShowPanel(Activity act){
		if (act == null){
			return;
		}
		ResetTimer();
		if (this.getVisibility() != View.VISIBLE){
			level_country.setBackgroundResource(m_btBG_normal);
			level_province.setBackgroundResource(m_btBG_normal);
			level_city.setBackgroundResource(m_btBG_normal);
			level_street.setBackgroundResource(m_btBG_normal);
			this.setVisibility(View.VISIBLE);
			level_country.setVisibility(View.VISIBLE);
			level_province.setVisibility(View.VISIBLE);
			
		}
	}
	
	public void HidePanel(Activity act){
		if (act == null){
			return;
		}
		if (this.getVisibility() == View.VISIBLE){
			this.setVisibility(View.INVISIBLE);
			
		}
	}
	
	/**
	 * Runs on the Timer's background thread. Instead of changing the state itself, it sends the
	 * manager's handler a message whose what is the state with 0x20 removed. Nothing is sent if
	 * the bit is already clear, for example after Exit.
	 */
	class TimerTaskAutoHide extends TimerTask{

		@Override
		public void run() {
			MapPanelManager mpManger = MainInfo.GetInstance().getNaviControler().getMPManager();
			int nState = mpManger.GetState();
			// ask the manager to drop the map rule panel flag (0x20)
			if ((nState&0x20)>0){
				Handler handler = mpManger.GetHandler();
	        	handler.sendMessage(handler.obtainMessage(nState-32));
			}
			
		}
		
	}

	/**
	 * Left padding pushes the row right so it ends one compass-drawable width short of the screen
	 * edge; top padding is a fixed 160 px. Example: width 480, button 60, spacing 3 and compass 50
	 * give 480-9-240-50 = 181.
	 */
	public void SetPos() {
		DisplayMetrics dp = this.getResources().getDisplayMetrics();			
		int x = 0;
		int y = 0;
		int w = dp.widthPixels - spacing*3 - button_width*4 - this.getResources().getDrawable(R.drawable.ui_panel_north_compass_1).getIntrinsicWidth();
		int h = 160;
		this.setPadding(w, h, x, y);

	}

}
