/*
 * Shows a floating bubble above the map cursor that lists the named points found at the map
 * centre. ReSet reads the centre, builds one TextMapView page per point in a ViewFlipper, and adds
 * a FixedInfoView with district and city below it. When there are several pages, a Timer posts
 * MSG_FLIP every three seconds, and the Handler resizes the button and flips on its own thread. A
 * controller status of 8 posts MSG_RESET, which only repositions the bubble. A separate one-shot
 * timer started by each ReSet checks a second later whether the centre moved and forwards a state
 * message to the panel manager.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapPointInfo;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.maplet.mapex.ScrCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.PicMapButton;
import com.evleria.navi.R;
import com.evleria.navi.bubble.FixedInfoView;
import com.evleria.navi.bubble.TextMapView;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MapInfoPanel extends LinearLayout implements MapController.MapStatusListener {

	PicMapButton btn = null;
	ViewFlipper vf = null;
	FrameLayout fl = null;
	LinearLayout ll = null;
	Timer timer = null;

	private int info_width = 0;
	private int info_height = 0;

	/**
	 * Negative so it can never clash with MSG_FLIP in the handler's switch.
	 */
	public static final int MSG_RESET = -1;

	/**
	 * Centre recorded by the last ReSet, or by the auto-check after it sends its message; the
	 * auto-check compares against it.
	 */
	MapCoordinate m_point = null;

	public MapInfoPanel(Context context) {
		super(context);
		fl = new FrameLayout(context);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		btn = new PicMapButton(context);

		fl.addView(btn);
		btn.setVisibility(View.INVISIBLE);

		ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		fl.addView(ll);
		addView(fl);

		// Subscribes to status code 8, the only code onMapStatusChanged acts on.
		MainInfo.GetInstance().GetMap().getController()
				.registerStatusListener(this, 8);
	}

	public synchronized void ReSet() {
		{

			// Runs before any early return, so the one-second centre check is rearmed even when
			// the panel ends up hidden.
			ResetTimer();
			MapCoordinate point = new MapCoordinate();
			HelloMap map = MainInfo.GetInstance().GetMap();
			map.MapGetCenter(point);

			m_point = point;

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			// Drops queued flips so a message from the old timer cannot advance the flipper that
			// is about to be replaced.
			handler.removeMessages(MSG_FLIP);
			MapPointInfo mappInfo = map.MapGetMapPointInfo(point.x, point.y);

			if (mappInfo == null || mappInfo.getPointList() == null
					|| mappInfo.getPointList().size() == 0) {
				this.setVisibility(INVISIBLE);
				return;
			} else {
				this.setVisibility(View.VISIBLE);
			}
			ArrayList<MapPointEx> poiArry;
			poiArry = mappInfo.getPointList();
			if (poiArry.size() == 0) {
				setVisibility(INVISIBLE);
				return;
			}

			// vec holds names already taken, so duplicates by name are skipped; names A, A, B give
			// pages A and B.
			Vector<Object> vec = new Vector<Object>();
			Vector<MapPointEx> poiVec = new Vector<MapPointEx>();
			PoiBase poi = MainInfo.GetInstance().getPoi();
			for (int i = 0; i < poiArry.size(); i++) {
				if (poiArry.get(i) != null
						&& !poiArry.get(i).m_pName.equals("")
						&& !vec.contains(poiArry.get(i).m_pName)) {
					// A point matching the current POI by id and name replaces everything
					// collected so far and ends the scan; with list [A, B, C] and B selected, only
					// B is shown.
					if (poi != null && poi.id == poiArry.get(i).m_ID
							&& poi.name != null
							&& poi.name.equals(poiArry.get(i).m_pName)) {
						poiVec.removeAllElements();
						poiVec.add(poiArry.get(i));
						break;
					} else {
						poiVec.add(poiArry.get(i));
						vec.add(poiArry.get(i).m_pName);
					}
				}
			}

			if (poiVec.size() == 0) {
				setVisibility(INVISIBLE);
				return;
			}
			// Clears the previous flipper and the container so pages from an earlier ReSet do not
			// stack up.
			if (vf != null) {
				vf.removeAllViews();
				vf = null;
				ll.removeAllViews();
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			int arrySize = poiVec.size();
			vf = new ViewFlipper(getContext());
			vf.setMeasureAllChildren(false);
			int minWidth = 0;
			String strInfo = null;
			int temp;
			int m_ID;
			String addr;
			String tel;
			int x, y;
			for (int i = 0; i < arrySize; i++) {
				TextMapView text = new TextMapView(getContext());
				m_ID = poiVec.get(i).m_ID;
				x = poiVec.get(i).m_pLonLatx;
				y = poiVec.get(i).m_pLonLaty;

				addr = map.MapPointGetAddress(x, y, m_ID);
				if (addr != null && !addr.trim().equals(""))
					addr = "地址:" + addr;

				tel = map.MapPointGetTelephone(x, y, m_ID);

				if (tel != null && !(tel.trim()).equals(""))
					tel = "电话:" + tel;

				// strInfo stays null for a single page; with three pages the second page reads
				// item 2 of 3.
				if (arrySize > 1) {
					strInfo = "第" + (i + 1) + "项，共" + arrySize + "项";
				}

				text.setText(poiVec.get(i).m_pName, addr, tel, strInfo);
				text.setVisibility(View.VISIBLE);
				// minWidth becomes the widest page background and is given to the district/city
				// view so it is at least that wide.
				temp = text.getBackground().getIntrinsicWidth();
				if (minWidth < temp) {
					minWidth = temp;
				}

				// Appended, not inserted at an index: newer ViewFlippers move the shown page on
				// when a page is inserted at or before it, which left no page shown.
				vf.addView(text);
			}

			FixedInfoView info = new FixedInfoView(getContext());
			info.setMinWidth(minWidth);
			info.setText(mappInfo.getDistrict(), mappInfo.getCity());
			info.setVisibility(View.VISIBLE);

			// The button width is the larger of the first page and the info view, and its height
			// is their sum; a 200-wide page with a 240-wide info view gives 240.
			temp = vf.getChildAt(0).getBackground().getIntrinsicWidth();
			info_width = info.getBackground().getIntrinsicWidth();
			info_height = info.getBackground().getIntrinsicHeight();

			if (temp < info_width)
				temp = info_width;
			btn.set(temp, vf.getChildAt(0).getBackground()
					.getIntrinsicHeight()
					+ info_height);

			if (vf.getChildCount() > 1) {
				vf.setOutAnimation(AnimationUtils.loadAnimation(vf.getContext(),
						R.anim.push_up_out));
				vf.setInAnimation(AnimationUtils.loadAnimation(vf.getContext(),
						R.anim.push_up_in));
				timer = new Timer();

				TimerTask task = new TimerTask() {
					public void run() {
						handler.sendEmptyMessage(MSG_FLIP);
					}
				};

				// The TimerTask runs on the timer's thread, so it only posts MSG_FLIP; first flip
				// after 3000 ms, then every 3000 ms.
				timer.scheduleAtFixedRate(task, 3000, 3000);
			}

			ll.addView(vf);
			ll.addView(info);

			final Vector<MapPointEx> poiVec_ = poiVec;
			if (poiVec.get(0).m_pName != null) {
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Page titles are unique in poiVec because of the name filter, so the
						// first match is the shown point.
						TextMapView text = (TextMapView) vf.getCurrentView();
						int arry_size = poiVec_.size();
						String strName = text.getTitle().toString();

						for (int i = 0; i < arry_size; i++) {

							if (!strName.equals(poiVec_.get(i).m_pName))
								continue;

							int id = poiVec_.get(i).m_ID;
							int x = poiVec_.get(i).m_pLonLatx;
							int y = poiVec_.get(i).m_pLonLaty;

							PoiBase poi = new PoiBase(strName, map
									.MapPointGetAddress(x, y, id), map
									.MapPointGetTelephone(x, y, id), x, y);

							MainInfo.GetInstance().setPoiBase(poi);
							MainInfo.GetInstance().getNaviControler()
									.removeDialog(276);
							MainInfo.GetInstance().getNaviControler()
									.showDialog(276);
							OpDB oDB = new OpDB(v.getContext());
							oDB.addCol(poi, false);
							break;
						}
					}
				});
				SetPos();
				btn.setVisibility(View.VISIBLE);
				setVisibility(View.VISIBLE);
			} else
				this.setVisibility(INVISIBLE);
		}
	}

	final private int MSG_FLIP = 1;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the panel, so view
	 * work in handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FLIP:
				// Wraps past the last page: with three pages, showing index 2 gives next index 0.
				int idx = vf.getDisplayedChild() + 1;
				int width;
				if (idx == vf.getChildCount())
					idx = 0;

				width = vf.getChildAt(idx).getBackground().getIntrinsicWidth();

				if (width < info_width)
					width = info_width;

				// The button is resized to the incoming page before showNext, so SetPos centres
				// the new size.
				btn.set(width, vf.getChildAt(idx).getBackground()
						.getIntrinsicHeight()
						+ info_height);
				SetPos();
				vf.showNext();
				break;

			case MSG_RESET:
				SetPos();
				break;
			}
		}
	};

	/**
	 * Pads the panel so the button's bottom edge sits on the cursor and it is centred
	 * horizontally; cursor (300, 400) with a 240x150 background gives left 180, top 250.
	 */
	public void SetPos() {
		int width = btn.getBackground().getIntrinsicWidth();
		int height = btn.getBackground().getIntrinsicHeight();

		ScrCoordinate strCoor = MainInfo.GetInstance().GetMap().getCursorPos();
		int top = strCoor.y - height;
		int left = strCoor.x - width / 2;

		this.setPadding(left, top, 0, 0);
	}

	private Timer m_TimerAutoCheck = null;

	/**
	 * Cancels any pending check and schedules exactly one run after 1000 ms.
	 */
	private void ResetTimer() {
		if (m_TimerAutoCheck != null) {
			m_TimerAutoCheck.cancel();
		}
		m_TimerAutoCheck = new Timer();
		m_TimerAutoCheck.schedule(new TimerTaskAutoCheck(), 1000);
	}

	// 地图中心点改变
	class TimerTaskAutoCheck extends TimerTask {

		@Override
		public void run() {
			MapPanelManager mpManger = MainInfo.GetInstance()
					.getNaviControler().getMPManager();
			MapCoordinate point = new MapCoordinate();
			HelloMap map = MainInfo.GetInstance().GetMap();
			map.MapGetCenter(point);

			// With no recorded centre, the first run adopts the current one and so sees no
			// movement.
			if (m_point == null)
				m_point = point;

			if (point.x != m_point.x || point.y != m_point.y) {
				if ((mpManger.GetState() & 0x40) > 0) {
					Handler handler = mpManger.GetHandler();
					handler.sendMessage(handler.obtainMessage(mpManger
							.GetState()
							- 0x40));
					m_point = point;
				}
			}
		}

	}

	@Override
	public void onMapStatusChanged(int message, int value) {
		switch (message) {

		case 8: {
			handler.sendMessage(handler.obtainMessage(MSG_RESET));
			break;
		}
		}
	}
}
