/*
 * Shows a vertical column of four image buttons on the left of the map: navigate, end, start and
 * search. ReSet chooses normal or highlighted images from the map addons' start and end points and
 * from the panel manager's state bits. setOnClickListener must be called with the hosting activity
 * to wire the buttons. It attaches touch listeners that show a pressed image and vibrate on down,
 * and act on up. ShowPanel and HidePanel toggle visibility with a slide animation, and SetPos pads
 * the column toward the bottom of the screen.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;

public class MapPanelLeft extends LinearLayout {
	private Button btnNavi = null;
	private Button btnSearch = null;
	private Button btnStart = null;
	private Button btnEnd = null;
	
	private int m_nSize = 16;
	/**
	 * Opaque green in ARGB, applied as text colour to the start and end buttons after they are
	 * tapped.
	 */
	private int m_nColorSelected  = 0xFF008000;

	public MapPanelLeft(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		
		btnNavi = new Button(context);
		btnNavi.setBackgroundResource(R.drawable.ui_panel_left_1);

		btnEnd = new Button(context);
		btnEnd.setBackgroundResource(R.drawable.ui_panel_left_2);

		btnStart = new Button(context);
		btnStart.setBackgroundResource(R.drawable.ui_panel_left_3);

		btnSearch = new Button(context);
		btnSearch.setBackgroundResource(R.drawable.ui_panel_left_4);

		// Children are stacked top to bottom in this order; SetPos assumes four buttons of the
		// first image's height.
		addView(btnNavi);
		addView(btnEnd);
		addView(btnStart);
		addView(btnSearch);

		// Needs the MainInfo singletons, addons and navi controller to be ready when the panel is
		// constructed.
		ReSet();
	}

	public void ShowPanel(Activity act) {
		if (act == null)
			return;

		// Animates only on an actual change, so repeated calls do not restart the slide.
		if (getVisibility() != VISIBLE) {
			setVisibility(View.VISIBLE);
			this.setAnimation(AnimationUtils.loadAnimation(act,
					R.anim.slide_left_in));
		}

	}

	public void HidePanel(Activity act) {
		if (act == null)
			return;

		if (getVisibility() == VISIBLE) {
			this.setVisibility(INVISIBLE);
			this.setAnimation(AnimationUtils.loadAnimation(act,
					R.anim.slide_right_out));
		}
	}

	/**
	 * Consumes every event handed to it.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		return true;
	}

	public void SetPos() {
		int top = 0;
		DisplayMetrics dp = this.getResources().getDisplayMetrics();
		int left = 10;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape reserves four button heights plus 35 pixels; portrait also subtracts the
			// menu image height, so 800 high, 80-pixel buttons and a 60-pixel menu give top 385.
			top = dp.heightPixels
					- getResources().getDrawable(R.drawable.ui_panel_left_1)
							.getIntrinsicHeight() * 4 - 35;
		} else {
			top = dp.heightPixels
					- getResources().getDrawable(R.drawable.ui_panel_left_1)
							.getIntrinsicHeight()
					* 4
					- getResources().getDrawable(R.drawable.ui_panel_menu_2)
							.getIntrinsicHeight() - 35;
		}
		this.setPadding(left, top, 0, 0);
	}

	public void ReSet() {
		// Navigate is shown only once an end point exists.
		if (MainInfo.GetInstance().GetMapAddons().GetEndPoint() == null) {
			btnNavi.setVisibility(INVISIBLE);
		} else {
			btnNavi.setVisibility(VISIBLE);
		}

		int nState = MainInfo.GetInstance().getNaviControler()
				.getMPManager().GetState();

		// The highlighted navigate image is set when bit 0x400 or 0x200 is on.
		if ((nState & 0x400) > 0
				|| (nState & 0x200) > 0) {
			btnNavi.setBackgroundResource(R.drawable.ui_panel_left_1_s);
		} else {
			btnNavi.setBackgroundResource(R.drawable.ui_panel_left_1);
		}

		if ((nState & 4) > 0) {
			btnSearch.setBackgroundResource(R.drawable.ui_panel_left_4_s);
		} else {
			btnSearch.setBackgroundResource(R.drawable.ui_panel_left_4);
		}

		if (MainInfo.GetInstance().GetMapAddons().GetStartPoint() != null)
			btnStart.setBackgroundResource(R.drawable.ui_panel_left_3_s);
		else
			btnStart.setBackgroundResource(R.drawable.ui_panel_left_3);

		if (MainInfo.GetInstance().GetMapAddons().GetEndPoint() != null)
			btnEnd.setBackgroundResource(R.drawable.ui_panel_left_2_s);
		else
			btnEnd.setBackgroundResource(R.drawable.ui_panel_left_2);
	}

	public void setOnClickListener(final Activity act) {
		// Each listener returns true, so it consumes the whole gesture and the Button's own click
		// handling is not reached.
		btnNavi.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnNavi.setBackgroundResource(R.drawable.ui_panel_left_1_p);
					MainInfo.GetInstance().Vibrate(20);
					break;
				case MotionEvent.ACTION_UP:
					btnNavi.setBackgroundResource(R.drawable.ui_panel_left_1);
					// The up event restores the plain image even when ReSet had set the
					// highlighted one.
					act.showDialog(282);
					break;
				}
				return true;
			}
		});

		btnSearch.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnSearch
							.setBackgroundResource(R.drawable.ui_panel_left_4_p);
					MainInfo.GetInstance().Vibrate(20);
					break;
				case MotionEvent.ACTION_UP:
					int nState = MainInfo.GetInstance().getNaviControler()
							.getMPManager().GetState();
					
					// Search toggles bits 4 and 0x10 together. Turning on collapses the state to 3
					// when either low bit is set, so 0x401 becomes 0x17 and 0 becomes 0x14. The
					// result is sent as the message code to the manager's handler.
					if ((nState & 4) > 0) {
						nState &= ~4;
						nState &= ~0x10;
						btnSearch
								.setBackgroundResource(R.drawable.ui_panel_left_4);
					} else {
						if ((nState & 3) > 0)
							nState = 3;
						nState |= 4;
						nState |= 0x10;

						btnSearch
								.setBackgroundResource(R.drawable.ui_panel_left_4_s);
					}

					Handler handler = MainInfo.GetInstance()
							.getNaviControler().getMPManager().GetHandler();
					handler.sendMessage(handler.obtainMessage(nState));
					break;
				}
				return true;
			}
		});

		btnStart.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnStart
							.setBackgroundResource(R.drawable.ui_panel_left_3_p);
					MainInfo.GetInstance().Vibrate(20);
					break;
				case MotionEvent.ACTION_UP:
					btnStart.setBackgroundResource(R.drawable.ui_panel_left_3_s);
					btnStart.setTextColor(m_nColorSelected);

					// The start point is cleared and the user-start flag set before redraw, so the
					// redraw uses the updated addons. The stored destination and POJ entries are
					// then deleted.
					MainInfo.GetInstance().GetMapAddons()
							.SetShowRoute(true);
					MainInfo.GetInstance().GetMapAddons()
							.SetStartPoint(null);
					MainInfo.GetInstance().getNaviControler()
							.setM_bStartByUser(true);
					// 回复起点当前点，不设置起点；进入发车状态，设置发车标志
					MainInfo.GetInstance().GetMap().Redraw();
					
					OpDB oDB = new OpDB(null);
					oDB.delNaviDestPoint();
					oDB.delNaviPOJ();

					break;
				}
				return true;
			}
		});

		btnEnd.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnEnd.setBackgroundResource(R.drawable.ui_panel_left_2_p);
					MainInfo.GetInstance().Vibrate(20);
					break;
				case MotionEvent.ACTION_UP: 
					btnEnd.setBackgroundResource(R.drawable.ui_panel_left_2_s);

					if (btnNavi.getVisibility() != VISIBLE) {
						btnNavi.setVisibility(VISIBLE);
					}

					btnEnd.setTextColor(m_nColorSelected);
					// With no start point, the end is cleared and dialog 282 opens. Otherwise the
					// route is shown, the end is cleared and the map redrawn. Both paths then
					// delete the stored destination.
					if (MainInfo.GetInstance().GetMapAddons()
							.GetStartPoint() == null) {
						MainInfo.GetInstance().GetMapAddons()
								.SetEndPoint(null);
						act.showDialog(282);
					} else {
						MainInfo.GetInstance().GetMapAddons()
								.SetShowRoute(true);
						MainInfo.GetInstance().GetMapAddons()
								.SetEndPoint(null);
						MainInfo.GetInstance().GetMap().Redraw();
					}

					OpDB oDB = new OpDB(null);
					oDB.delNaviDestPoint();
					oDB.delNaviPOJ();
					
					break;
				}
				return true;
			}
		});
	}
}
