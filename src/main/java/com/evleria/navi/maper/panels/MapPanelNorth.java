/*
 * Stacks a direction layer, a GPS view that receives GpsStatus updates and a map scale view in a
 * vertical column at the right screen edge. Tapping the direction layer switches the map's view
 * angle, and tapping the GPS view restarts GPS. Tapping the scale view toggles flag 0x20 in the
 * panel manager's state, which MapPanelMapRule clears again. The panel listens for type 8 map
 * status events to redraw the direction layer, and ShowPanel and HidePanel slide it in and out.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.location.GpsStatus;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.evleria.maplet.mapex.MapController;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;

import java.util.Timer;
import java.util.TimerTask;

public class MapPanelNorth extends LinearLayout implements
		MapController.MapStatusListener {

	private MapDirectionLayer m_BTDir;
	private GpsNumView m_BTGps;
	private MapScaleView m_BTScale;
	
	/**
	 * Intrinsic width of the compass drawable, which SetPos uses to align the column with the
	 * right edge.
	 */
	private int m_w = 0;
	private int m_h = 0;

	public MapPanelNorth(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		m_BTDir = new MapDirectionLayer(context);
		m_BTDir.setBackgroundResource(R.drawable.ui_panel_north_compass_1);
		m_BTGps = new GpsNumView(context);
		m_BTGps.setBackgroundResource(R.drawable.ui_panel_north_2);
		
		m_BTScale = new MapScaleView(context);
		m_BTScale.setBackgroundResource(R.drawable.ui_panel_north_3);
		
		this.addView(m_BTDir);
		this.addView(m_BTGps);
		this.addView(m_BTScale);

		m_w = getResources().getDrawable(R.drawable.ui_panel_north_compass_1)
				.getIntrinsicWidth();
		
		// Requires GetMap() to be non-null. Type 8 events make onMapStatusChanged redraw the
		// direction layer.
		MainInfo.GetInstance().GetMap().getController().registerStatusListener(this, 8);
	}

	public void setGpsStatus(GpsStatus gsv) {
		m_BTGps.setGpsStatus(gsv);
	}

	public void setOnClickListener(final Activity act) {
		m_BTDir.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					MainInfo.GetInstance().Vibrate(20);
					m_BTDir.setBackgroundResource(R.drawable.ui_panel_north_compass_1_p);
					break;

				case MotionEvent.ACTION_UP:
					
					// block repeated taps until the handler re-enables the button
					m_BTDir.setEnabled(false);
					// A one-shot Timer sends message 0 after 500 ms and then cancels itself, which
					// ends its thread. The handler then re-enables the button, so taps inside that
					// window are ignored.
					final Timer timer = new Timer();
					TimerTask timertask = new TimerTask() {						
						@Override
						public void run() {
							handler.sendEmptyMessage(0);
							timer.cancel();
						}
					};
					timer.schedule(timertask, 500);
					// This is an exact float comparison: only a DAngle of exactly 90 animates the
					// angle to 0, and any other value resets the map with reset(true).
					if (90.0f != MainInfo.GetInstance().GetMap().getController().getDAngle()){
						switchToNormal();
					}else{	
						switchTo3D();
					}	
					
					m_BTDir.setBackgroundResource(R.drawable.ui_panel_north_compass_1);
					
					break;
				default:
					break;
				}
				return true;

			}
		});

		m_BTGps.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					m_BTGps.setBackgroundResource(R.drawable.ui_panel_north_2_p);
					MainInfo.GetInstance().Vibrate(20);
					break;

				// Release restarts GPS and calls exchangView(true) on the navigation controller
				// before restoring the normal drawable.
				case MotionEvent.ACTION_UP:
					MainInfo.GetInstance().RestartGPS();
					MainInfo.GetInstance().getNaviControler().exchangView(true);				
					m_BTGps.setBackgroundResource(R.drawable.ui_panel_north_2);
					break;
				default:
					break;
				}
				return true;

			}
		});

		m_BTScale.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					m_BTScale.setBackgroundResource(R.drawable.ui_panel_north_3_p);
					MainInfo.GetInstance().Vibrate(20);
					break;

				case MotionEvent.ACTION_UP:
				
					MapPanelManager mpManager = MainInfo.GetInstance().getNaviControler().getMPManager();
					int nState = mpManager.GetState();	
					m_BTScale.setBackgroundResource(R.drawable.ui_panel_north_3);
					// toggle the map rule panel flag (0x20)
					if((nState&0x20)>0){
						mpManager.exChangeState(nState-32);
					}else{
						mpManager.exChangeState(nState+32);
					}
					break;
				default:
					break;
				}
				return true;

			}
		});
	}

	/**
	 * Left padding puts the column's left edge one compass width from the right edge, for example
	 * 480-50 = 430. There is no top padding.
	 */
	public void SetPos() {
		DisplayMetrics dp = this.getResources().getDisplayMetrics();
		int h = 0;
		int w = 0;
		w = dp.widthPixels - m_w;
		this.setPadding(w, h, 0, 0);

	}

	/**
	 * Callback handler bound to the constructing thread's Looper, so the direction button is
	 * re-enabled on that thread rather than on the Timer thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			m_BTDir.setEnabled(true);
			return true;
		}
	});

	public void ReSet() {

	}

	private void switchTo3D() {
		MainInfo.GetInstance().GetMap().getController().animateToDAngle(0);
	}

	private void switchToNormal() {
		MainInfo.GetInstance().GetMap().reset(true);

	}

	/**
	 * A null activity makes this a no-op. The slide-in animation is set only when the panel
	 * actually changes to visible; HidePanel likewise slides out only from the visible state.
	 */
	public void ShowPanel(Activity act) {
		if (act == null) {
			return;
		}
		if (this.getVisibility() != View.VISIBLE) {
			this.setVisibility(View.VISIBLE);
			setAnimation(AnimationUtils.loadAnimation(act,
					com.evleria.navi.R.anim.slide_right_in));
		}
	}

	public void HidePanel(Activity act) {
		if (act == null) {
			return;
		}
		if (this.getVisibility() == View.VISIBLE) {
			this.setVisibility(View.INVISIBLE);
			setAnimation(AnimationUtils.loadAnimation(act,
					com.evleria.navi.R.anim.slide_left_out));
		}
	}

	/**
	 * postInvalidate may be called from any thread, so type 8 events redraw the direction layer
	 * without going through a handler. Other event types are ignored.
	 */
	@Override
	public void onMapStatusChanged(int event, int value) {
		switch (event) {
		case 8:
			m_BTDir.postInvalidate();
			break;
		default:
			break;
		}
	}
}
