/*
 * Draws traffic events from TIService as blinking icons on the map and returns them as named
 * points for a given area. open binds to the service, and once it connects an observer is
 * registered. Each onTrafficUpdated fetches the message list, keeps only codes 201 to 203, 710 and
 * 493 in eventList, rebuilds trafPointList from it and repaints the map. draw projects each event
 * to pixels and draws one of two icon frames; while any icon is visible it schedules another
 * repaint 500 ms later so the blinking continues.
 */
package com.evleria.maplet.trafinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.evleria.m3d.M3DEngine;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.Overlay;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.navi.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrafEventOverlay extends Overlay {
	private Drawable[] mAcciIcon = new Drawable[2];
	private Drawable[] mForbIcon = new Drawable[2];
	private Drawable[] mWorkIcon = new Drawable[2];
	private HelloMap m_Map = null;
	private List<TIService.TIMsg> eventList = new ArrayList<TIService.TIMsg>();
	private List<MapPointEx> trafPointList = new ArrayList<MapPointEx>();
	private final Context mContext;
	private volatile boolean mIsOnScreen;

	/**
	 * A Handler built with no looper argument runs on the thread that constructs the overlay; each
	 * message only asks the map to repaint.
	 */
	private Handler drawHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(m_Map != null)
				m_Map.postInvalidate();
		}
	};
	public TrafEventOverlay(Context context,HelloMap map) {
		m_Map = map;
		mContext = context;
		mAcciIcon[0] = mContext.getResources().getDrawable(R.drawable.acci1);
		mAcciIcon[1] = mContext.getResources().getDrawable(R.drawable.acci2);
		mForbIcon[0] = mContext.getResources().getDrawable(R.drawable.forb1);
		mForbIcon[1] = mContext.getResources().getDrawable(R.drawable.forb2);
		mWorkIcon[0] = mContext.getResources().getDrawable(R.drawable.work1);
		mWorkIcon[1] = mContext.getResources().getDrawable(R.drawable.work2);

		int w,h;
		// These bounds put the icon's bottom centre on the drawing point; for w 20 and h 30 they
		// are (-10, -30, 10, 0). The second frame is given the first frame's size.
		if(mAcciIcon[0] != null){
			w = mAcciIcon[0].getIntrinsicWidth();
			h = mAcciIcon[0].getIntrinsicHeight();
			mAcciIcon[0].setBounds(-w/2, -h, w/2, 0);
			mAcciIcon[1].setBounds(-w/2, -h, w/2, 0);
		}
		if(mForbIcon[0] != null){
			w = mForbIcon[0].getIntrinsicWidth();
			h = mForbIcon[0].getIntrinsicHeight();
			mForbIcon[0].setBounds(-w/2, -h, w/2, 0);
			mForbIcon[1].setBounds(-w/2, -h, w/2, 0);
		}
		if(mWorkIcon[0] != null){
			w = mWorkIcon[0].getIntrinsicWidth();
			h = mWorkIcon[0].getIntrinsicHeight();
			mWorkIcon[0].setBounds(-w/2, -h, w/2, 0);
			mWorkIcon[1].setBounds(-w/2, -h, w/2, 0);
		}
	}
	public void drawMyLocation(Canvas canvas, boolean shadow,long when) {
		Drawable mEventDot = null;
		int width = m_Map.getWidth();
		int height = m_Map.getHeight();
		// Projected points pack x into the high 16 bits and y into the low 16 bits as signed
		// shorts. The y half of this result, clamped at 0, is the top limit, and events with a
		// smaller y are skipped.
		int sxy = M3DEngine.glToPixel(0, height*2, 0);
		int miny = Math.max(0, (short)(0xffff&sxy));
		// The frame switches every 250 ms of the millisecond remainder. A remainder of 300 gives
		// 300*10000/1000/2500 = 1, and 600 gives 2 % 2 = 0. So 0 to 249 and 500 to 749 pick frame
		// 0, while 250 to 499 and 750 to 999 pick frame 1.
		int level = (int)(when % 1000) * 10000/1000/2500 % 2;
	
		synchronized (eventList) {
			for (TIService.TIMsg t : eventList) {
				sxy = M3DEngine.lonlatToPixel(t.lon, t.lat,  0);
				short x = (short) (sxy >> 16);
				short y = (short) (0xffff & sxy);
				if (y < miny || y > height || x < 0 || x > width)
					continue;

				mIsOnScreen = true;					
				// eventList holds only these five codes, so one branch always sets mEventDot
				// before drawAt.
				if (t.evtcode == 201 || t.evtcode == 202 || t.evtcode == 203) {
					mEventDot = mAcciIcon[level];
				} else if (t.evtcode == 710) {
					mEventDot = mWorkIcon[level];
				} else if (t.evtcode == 493){
					mEventDot = mForbIcon[level];
				}
				drawAt(canvas, mEventDot, x, y, false);
			}
		}
	}
	// 设置交通信息点群，重绘时显示画点。
	public void setPointList(List<TIService.TIMsg> timlist){
		// Rebuilt in full on each call; the observer calls this while still holding the eventList
		// lock.
		synchronized(trafPointList){
			trafPointList.clear();
		}
		Iterator<TIService.TIMsg> irt = timlist.iterator();
		while(irt.hasNext()){
			TIService.TIMsg t = irt.next();
			MapPointEx trafPoint = new MapPointEx();
			// 设置点属性
			trafPoint.m_pLonLatx = t.lon;
			trafPoint.m_pLonLaty = t.lat;
			// A point whose code matches none of these branches keeps a null name, and
			// getPointList leaves it out.
			if (t.evtcode == 201 || t.evtcode == 202 || t.evtcode == 203) {
				trafPoint.m_pName = "事故信息 : "+ t.msg;
			} 
			if (t.evtcode == 710) {
				trafPoint.m_pName = "施工信息 : "+ t.msg;
			}
			if (t.evtcode == 493){
				trafPoint.m_pName = "交通管制: "+ t.msg;
			}
			// 点信息加入List数组
			synchronized(trafPointList){
				trafPointList.add(trafPoint);
			}
		}
	}
	// 获取对应显示区域的交通信息点群
	public List<MapPointEx> getPointList(int lon,int lat){
		MapEnvelope mapenv = new MapEnvelope();
		int zoom = M3DEngine.getZoomValue();
		// The area spans zoom*120 in lon and zoom*96 in lat on each side of the centre; at zoom 10
		// that is ±1200 and ±960.
		mapenv.m_iStartLon = lon - zoom*24*5;
		mapenv.m_iEndLon = lon + zoom*24*5;
		mapenv.m_iStartLat = lat - zoom*24*4;
		mapenv.m_iEndLat = lat + zoom*24*4;
		List<MapPointEx> res = new ArrayList<MapPointEx>();

		synchronized (trafPointList) {
			for  (MapPointEx pl : trafPointList){
				if(pl.m_pName != null && mapenv.include(pl.m_pLonLatx, pl.m_pLonLaty))
					res.add(pl);
			}
		}

		return res;
	}

	@Override
	public boolean draw(Canvas canvas, HelloMap map, boolean shadow, long when) {
		// Reset here and set by drawMyLocation. removeMessages keeps at most one repaint pending,
		// so redrawing every frame does not pile up messages.
		mIsOnScreen = false;
		drawMyLocation(canvas, shadow, when);
		if(mIsOnScreen){
			drawHandler.removeMessages(1);
			drawHandler.sendEmptyMessageDelayed(1, 500);
		}
		return false;
	}

	public void open() {
		mContext.bindService(
				new Intent(mContext, TIService.class),mConnection, Context.BIND_AUTO_CREATE);
	}
	/**
	 * Errors from unregistering and unbinding are swallowed, so close also returns quietly when
	 * the overlay was never bound.
	 */
	public void close() {
		synchronized (eventList) {
			eventList.clear();
		}

		if (mTIService != null) {
			try {
				mTIService.unregisterListener(mTICallback);
			} catch (RemoteException ex) { }
		}
		try {
			mContext.unbindService(mConnection);
		} catch (Exception ex) { }
	}

	private ITIService mTIService = null;
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mTIService = ITIService.Stub.asInterface(service);
			try {
				mTIService.registerListener(mTICallback);
			} catch (RemoteException ex) { }
		}

		public void onServiceDisconnected(ComponentName className) {
			mTIService = null;
		}
	};

	/**
	 * Binder callbacks arrive on a binder thread, so eventList is filled under its lock and the
	 * map repaints through postInvalidate.
	 */
	private ITIObserver mTICallback = new ITIObserver.Stub() {
		public void onTrafficUpdated(int value) throws RemoteException {
			TIMsgList list = mTIService.getTIMsgList();
			if (list != null) {
				synchronized (eventList) {
					eventList.clear();
					for (int i=0; i<list.size(); i++) {
						TIService.TIMsg timsg = list.get(i);
						if (timsg.evtcode == 201 || timsg.evtcode == 202 ||
							timsg.evtcode == 203 || timsg.evtcode == 710 ||
							timsg.evtcode == 493) {
							eventList.add(timsg);
						}
					}
					setPointList(eventList);
				}			
				if(m_Map != null)
					m_Map.postInvalidate();
			}
		}
	};
}
