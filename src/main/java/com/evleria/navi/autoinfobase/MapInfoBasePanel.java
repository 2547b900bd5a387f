/*
 * A horizontal panel that shows the info entries as one scrolling line over a background button.
 * The constructor adds one welcome entry and builds a FrameLayout that holds the button and a
 * vertical LinearLayout. It then calls ReSet, which joins all entries into one string and replaces
 * the AutoScrollTextView in that layout. If the broadcast function is on, a timer runs once a
 * minute; while m_bFlush is true and a position has been set, it asks ToolAutoInfoBase for new
 * infos. mHandler swaps in mTools.getAutoInfos() and calls ReSet again. onDestroy stops the
 * fetching and cancels the timer.
 */
package com.evleria.navi.autoinfobase;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MapInfoBasePanel extends LinearLayout
{
	Button mBtnInfo = null;
	Button mBtnRefresh = null;

	private AutoScrollTextView autoScrollTextView;
	FrameLayout fl = null;
	LinearLayout ll = null;

	/**
	 * Entries shown in the scroll line; ReSet never leaves it empty, since it adds the welcome
	 * entry back.
	 */
	private Vector<AutoInfoBase> array;
	Timer timer = null;
	private String strText, m_strUserName;
	private Context mContext;
	private int nViewWidth = 0;
	private int m_nWidth = 0;
	private int m_nHeight = 0;
	/**
	 * -1 in either field means no position yet, and the timer task skips fetching until setCoor
	 * sets both.
	 */
	private MapCoordinate mCoor = new MapCoordinate(-1, -1);
	private ToolAutoInfoBase mTools;
	private boolean m_bFlush = false;
	private Timer mAutoFlush;
	private TimerTask mTimerTast;
	/**
	 * One minute in milliseconds, the interval of mAutoFlush.
	 */
	private static final long period = 1 * 60 * 1000;

	private int type = -1;
	/**
	 * Created on the constructing thread, so handleMessage runs on that thread's Looper, where
	 * ReSet can rebuild views.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			array = mTools.getAutoInfos();
			ReSet();
		}
	};

	public MapInfoBasePanel(Context context)
	{
		super(context);
		this.mContext = context;

		mTools = new ToolAutoInfoBase(this.mContext, mHandler);
		m_strUserName = mTools.getRegisterName();
		// Periodic fetching starts on only when the stored setting is 0; ShowPanel and HidePanel
		// later overwrite the flag.
		m_bFlush = 0 == new OpDB(mContext).getAutoInfo() ? true : false;
		array = new Vector<AutoInfoBase>();
		array.add(new AutoInfoBase("尊敬的用户您好，欢迎使用示例导航服务", "欢迎"));

		fl = new FrameLayout(context);

		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));// fill_parent
		mBtnInfo = new Button(context);
		mBtnInfo.setBackgroundResource(R.drawable.ui_naviinfodist);
		m_nHeight = getResources().getDrawable(R.drawable.ui_naviinfodist).getIntrinsicHeight();

		m_nWidth = getResources().getDrawable(R.drawable.ui_compass).getIntrinsicWidth();
		// In landscape the display height is used instead, so the panel keeps the width of the
		// shorter side.
		nViewWidth = getResources().getDisplayMetrics().widthPixels;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			nViewWidth = getResources().getDisplayMetrics().heightPixels;

		// Button width is the screen width minus the compass drawable width minus 20 px; its
		// height comes from its own drawable.
		fl.addView(mBtnInfo, nViewWidth - m_nWidth - 20, m_nHeight);

		ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		fl.addView(ll);

		this.addView(fl);

		ReSet();
		mAutoFlush = new Timer();
		mTimerTast = new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the Timer thread. It only starts a fetch here and leaves the view
				// changes to mHandler.
				if (m_bFlush == true)
				{
					m_strUserName = mTools.getRegisterName();

					if (mCoor.x == -1 || mCoor.y == -1)
						return;

					mTools.startGettingInfo(m_strUserName, type, mCoor, 0);

				}
			}
		};

		if (MainInfo.GetInstance().IsFunctionWork_BrocastInfo())
		{
			mAutoFlush.schedule(mTimerTast, 0, period);
		}

	}

	public void setCoor(int x, int y)
	{
		mCoor.x = x;
		mCoor.y = y;
	}

	public void ResetInfo()
	{
		mTools.startGettingInfo(m_strUserName, type, mCoor, 0);
	}

	public void onDestroy()
	{
		mTools.stopGettingInfo();
		if (mAutoFlush != null)
		{
			mAutoFlush.cancel();
		}
	}

	/**
	 * Joins the entries as a leading marker, then "name: message" for each, with a marker between
	 * entries and none after the last. Example: two entries give "     ◎N1: m1     ◎N2: m2". The
	 * line is nViewWidth - m_nWidth - 8 - 8 - 30 wide, so 480 - 60 - 46 = 374 px.
	 */
	public synchronized void ReSet()
	{
		int nPadLeft = 8;
		int nPadRight = 8;

		if (ll != null)
		{
			ll.removeAllViews();
			ll.setPadding(nPadLeft, 0, nPadRight, 0);
		}

		// Cancels and drops any earlier timer before rebuilding.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if (strText != "")
			strText = "";
		int arrySize = array.size();
		if (arrySize == 0)
		{
			array.add(new AutoInfoBase("尊敬的用户您好，欢迎使用示例导航服务", "欢迎"));
			arrySize = array.size();
		}
		for (int i = 0; i < arrySize; i++)
		{
			if (i == 0)
				strText += "     ◎";

			strText += array.get(i).m_strCName + ": " + array.get(i).m_strMMsg;

			if (i != arrySize - 1)
				strText += "     ◎";
		}

		// A new view is made on every call; removeAllViews above has already taken out the old
		// one, so ll holds one scroll line.
		autoScrollTextView = new AutoScrollTextView(mContext);
		autoScrollTextView.setText(strText);
		autoScrollTextView.setTextColor(Color.WHITE);
		autoScrollTextView.setTextSize(22);
		autoScrollTextView.setAspect(nViewWidth - m_nWidth - nPadRight
				- nPadLeft - 30, m_nHeight);
		autoScrollTextView.setScrollSpeed(0.8f);
		autoScrollTextView.init();
		// reset() starts scrolling 800 ms on, so the line moves shortly after it is added.
		autoScrollTextView.reset();

		ll.addView(autoScrollTextView, new LayoutParams(nViewWidth - m_nWidth
				- nPadRight - nPadLeft - 30, m_nHeight));

		if (this.array.size() > 0 && this.array.get(0) != null)
		{
			// The listener reads the array field when clicked, so it passes the newest list.
			// removeDialog before showDialog makes the activity build the dialog again instead of
			// reusing the old one.
			mBtnInfo.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MainInfo.GetInstance().getAppInfo()
							.addActionInfo("NaviControler", "autoinfo", null);

					MainInfo.GetInstance().getNaviControler().getMPManager()
							.setAutoInfoBase(array);

					MainInfo
							.GetInstance()
							.getNaviControler()
							.removeDialog(302);
					MainInfo.GetInstance().getNaviControler().showDialog(302);
				}
			});
		}

	}

	/**
	 * In landscape the left padding is half of (width - height + m_nWidth + 20), which centres the
	 * button, sized for the shorter side. Example: 800x480 screen with m_nWidth 60 gives (800 -
	 * 480 + 60 + 20) / 2 = 200 px.
	 */
	public void SetPos()
	{
		DisplayMetrics dp = getResources().getDisplayMetrics();
		int left = 0;
		int top = 0;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			left = (dp.widthPixels - dp.heightPixels + m_nWidth + 20) / 2;
		}
		this.setPadding(left, top, 0, 0);
	}

	/**
	 * Turns periodic fetching on even when act is null; the visibility changes only when an
	 * activity is given.
	 */
	public void ShowPanel(Activity act)
	{
		m_bFlush = true;
		if (act != null && this.getVisibility() != View.VISIBLE)
		{
			this.setVisibility(View.VISIBLE);
		}
	}

	public void HidePanel(Activity act)
	{
		m_bFlush = false;
		if (act != null && this.getVisibility() == View.VISIBLE)
		{
			this.setVisibility(View.GONE);
		}
	}
}
