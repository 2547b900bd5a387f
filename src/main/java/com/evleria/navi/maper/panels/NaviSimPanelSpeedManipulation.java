/*
 * Builds an initially hidden horizontal strip of four buttons that drive the navigation
 * simulation: step back, step forward, run or pause, and cycle the playback speed. Each button has
 * a touch listener that shows a pressed image on ACTION_DOWN and acts on ACTION_UP, reading and
 * changing the shared simulation state through MainInfo's VNavi object. The speed level is kept in
 * the "monivol" setting as 3 minus the level, so ReSet can restore the last chosen speed. ReSet
 * needs all four buttons to be built already. SetPos places the strip near the screen bottom, and
 * ShowPanel and HidePanel slide it in and out.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;

public class NaviSimPanelSpeedManipulation extends LinearLayout {

	private Button	prev;
	private Button	next;
	private Button	pause;
	
	private Button	speed_manipulation;
	
	/**
	 * Base step for the speed value: a level n from 0 to 3 gives SPEED_BASE << n, which is 20, 40,
	 * 80 or 160.
	 */
	private static final int SPEED_BASE = 20;
	/**
	 * Last speed value sent to the map player and VNavi; it stays 0 until ReSet or the speed
	 * button sets it.
	 */
	private int nSpeed=0;
	
	public NaviSimPanelSpeedManipulation(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		prev = new Button(context);
		prev.setBackgroundResource(R.drawable.ui_panel_navi_sim_prev);
		next = new Button(context);
		next.setBackgroundResource(R.drawable.ui_panel_navi_sim_next);
		pause = new Button(context);
		pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_pause);
		
		speed_manipulation = new Button(context);
		
		// Runs only after all four buttons exist, because ReSet sets every button's background and
		// pushes the stored speed to the simulator.
		this.ReSet();
		
		addView(prev);
		addView(next);
		addView(pause);
		addView(speed_manipulation);
		
		// Stays hidden until ShowPanel, which only animates in when the panel is not already
		// visible.
		setVisibility(View.INVISIBLE);
	}
	
	public void setOnClickListener(final Activity act) {
		// Returning true consumes every touch event, so only the DOWN and UP cases below change
		// anything.
		prev.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					prev.setBackgroundResource(R.drawable.ui_panel_navi_sim_prev_p);
					break;
				case MotionEvent.ACTION_UP:
					prev.setBackgroundResource(R.drawable.ui_panel_navi_sim_prev);  
					// After a jump, the run button shows the start image.
					pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_start);
					MainInfo.GetInstance().GetVNavi().SimPreSoundPoint();
					break;
				}
				
				return true;
			}});
		
		next.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					next.setBackgroundResource(R.drawable.ui_panel_navi_sim_next_p);
					break;
				case MotionEvent.ACTION_UP:
					next.setBackgroundResource(R.drawable.ui_panel_navi_sim_next); 
					pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_start);
					MainInfo.GetInstance().GetVNavi().SimNextSoundPoint();
					break;
				}
				return true;
			}});
		
		pause.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					
					// The pressed image matches the current state: the pause image while running,
					// the start image while stopped.
					if (MainInfo.GetInstance().GetVNavi().simRunState())
						pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_pause_p);
					else
						pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_start_p);
					
					break;
				case MotionEvent.ACTION_UP:
					// Toggles the state: a running simulation is paused and the button then offers
					// start; a stopped one is started and the button offers pause.
					if(MainInfo.GetInstance().GetVNavi().simRunState())
					{
						pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_start); 
						MainInfo.GetInstance().GetVNavi().SimPause();

					}
					else 
					{
						pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_pause);
						MainInfo.GetInstance().GetVNavi().SimStart();

					}
					
					break;
				
				}
				return true;
			}});
		

		speed_manipulation.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Current level from VNavi, 0 to 3; DOWN shows that level pressed, and UP moves to
				// the next level.
				int i = MainInfo.GetInstance().GetVNavi().simSpeedLever();
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					switch(i)
					{
					case 0:
						speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_1x_p);
						break;
					case 1:
						speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_2x_p);
						break;
					case 2:
						speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_4x_p);
						break;
					case 3:
						speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_8x_p);
						break;							
					}
					break;
				case MotionEvent.ACTION_UP:
					i ++;
					// Wraps around: level 3 becomes 4 % 4 = 0, which is back to 1x with nSpeed =
					// 20.
					i %= 4;
					switch(i){
					case 0:
						speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_1x);
						nSpeed = SPEED_BASE << 0;
		
						break;
					case 1:
						speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_2x);
						nSpeed = SPEED_BASE << 1;
						
						break;
					case 2:
						speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_4x);
						nSpeed = SPEED_BASE << 2;
						
						break;
					case 3:
						speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_8x);
						nSpeed = SPEED_BASE << 3;
						
						break;
					}
					OpDB dba = new OpDB(null);
					// Stores the level inverted, e.g. level 1 (2x) is saved as 2; ReSet relies on
					// this mapping.
					dba.updSetting("monivol", 3 - i );
					// The same level and speed go to both VNavi and the map player, so the two
					// stay in step.
					MainInfo.GetInstance().GetVNavi().Selectsimspeed(i);
				        MainInfo.GetInstance().getNaviControler().getMPManager().SetSpeed(nSpeed);
					MainInfo.GetInstance().GetVNavi().VNInterfaceSetSpeed(nSpeed);
					break;
				}
				
				return true;
			}});
	
	
	}

	public void SetPos()
	{
		DisplayMetrics dp = this.getResources().getDisplayMetrics();
		// The top padding pushes the buttons down: screen height minus the menu image height, the
		// prev image height and 50 px, e.g. 800 - 100 - 80 - 50 = 570.
		int top = dp.heightPixels - this.getResources().getDrawable(R.drawable.ui_panel_menu_2).getIntrinsicHeight() - 
							    	this.getResources().getDrawable(R.drawable.ui_panel_navi_sim_prev).getIntrinsicHeight() - 50;
		
		this.setPadding(0,top, 0, 0);
	}
	
	public void ReSet()
	{		
		prev.setBackgroundResource(R.drawable.ui_panel_navi_sim_prev);
		next.setBackgroundResource(R.drawable.ui_panel_navi_sim_next);
		if(MainInfo.GetInstance().GetVNavi().simRunState())
			pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_pause); 
		else
        	pause.setBackgroundResource(R.drawable.ui_panel_navi_sim_start); 
	        
	        OpDB dba = new OpDB(null);
			// The stored value is 3 minus the level, so 3 means 1x and 0 means 8x.
			int speed_level = dba.getSetting("monivol");
	        switch(speed_level)
	        {
			case 3:
	        	speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_1x);
	        	nSpeed = SPEED_BASE << 0;
				break;
			case 2:
	        	speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_2x);
	        	nSpeed = SPEED_BASE << 1;
				break;
			case 1:
	        	speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_4x);
	        	nSpeed = SPEED_BASE << 2;
				break;
			case 0:
	        	speed_manipulation.setBackgroundResource(R.drawable.ui_panel_navi_sim_8x);
	        	nSpeed = SPEED_BASE << 3;
				break;
	        }
	        // A stored value outside 0..3 matches no case and leaves the image and nSpeed as they
	        // were, while 3 - speed_level is still passed to Selectsimspeed.
	        MainInfo.GetInstance().GetVNavi().Selectsimspeed(3 - speed_level);
	    	MainInfo.GetInstance().getNaviControler().getMPManager().SetSpeed(nSpeed);
			MainInfo.GetInstance().GetVNavi().VNInterfaceSetSpeed(nSpeed);
			
	}
	
	public void ShowPanel(Activity act) {
		// A null activity, or a panel that is already visible, does nothing.
		if( act != null && getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			setAnimation( AnimationUtils.loadAnimation(act,R.anim.slide_left_in));
		}
	}
	
	public void HidePanel(Activity act) {
		if( act != null && getVisibility() == View.VISIBLE) {
			setVisibility(View.INVISIBLE);
			setAnimation( AnimationUtils.loadAnimation(act,R.anim.slide_right_out));
		}
	}
	
}
