/*
 * Shows live GPS satellite details inside a SlidingDrawer: the number of usable satellites, their
 * PRNs, their signal strengths and the elapsed test time against the configured period.
 * startPosition starts a one-second timer that counts mTime up to period, recomputes satellite
 * data on a short-lived thread every second tick, and asks mHandler to redraw the text. When the
 * period is used up the timer's 16393 message makes mHandler call stopPosition. The drawer handle
 * image is rebuilt on each open and close so that it points the right way, and ShowView and
 * HideView animate the drawer only when the requested state changes.
 */
package com.evleria.navi.gpstest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GpsTestPositionView extends LinearLayout {
	private Context mContext;
	private static final int MAX_SATELLITE_COUNT = 12;

	private List<Integer> mPrns;
	private List<Float> mSnrs = null;
	private int mUsedInFix;
	/**
	 * Counts satellites that pass the validity filter in computeSatelliteInfo; it stays 0 until
	 * the first computation.
	 */
	private int mAvaliabelSatelliteCount; // 所有可用

	private DecimalFormat mPrnFormat;
	private DecimalFormat mSnrFormat;
	private int mBlackWidth;
	private Bitmap mBitmap;
	private TextView mBlackTextView;

	private HorizontalScrollView horizontalScrollView;

	private TextView mSateCountTextView;
	private TextView mPrnsTextView;
	private TextView mSnrsTextView;
	private TextView mTimeTextView;

	private int mTime;
	/**
	 * Test length in seconds, read from the saved delay setting each time startPosition runs.
	 */
	private int period;// 测试延迟时间

	private SlidingDrawer mSlidingDrawer;
	private ImageButton mButton;

	private Timer mTimer;
	private TimerTask mTimerTask;

	/**
	 * Tracks the last state requested through ShowView or HideView, so that repeated calls do not
	 * restart the drawer animation.
	 */
	private boolean m_bShow = false;

	public GpsTestPositionView(Context context) {
		super(context);
		mPrns = null;
		mSnrs = null;
		mBlackWidth = 2;
		mPrnFormat = new DecimalFormat("00");
		mSnrFormat = new DecimalFormat("00");

		mContext = context;

		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);// 右边界

		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout mLayout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.slidingdrawer, null);
		mButton = (ImageButton) mLayout.findViewById(R.id.handle);
		mSlidingDrawer = (SlidingDrawer) mLayout.findViewById(R.id.sliding);

		mSlidingDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					public void onDrawerClosed() {
						// The old handle bitmap is recycled before a new one is set, so that each
						// open or close does not keep an extra decoded bitmap in memory.
						if (mBitmap != null) {
							mBitmap.recycle();
							mBitmap = null;
						}
						mBitmap = getBitmap(true);
						mButton.setImageBitmap(mBitmap);
					}
				});
		mSlidingDrawer
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					public void onDrawerOpened() {
						if (mBitmap != null) {
							mBitmap.recycle();
							mBitmap = null;
						}
						mBitmap = getBitmap(false);
						mButton.setImageBitmap(mBitmap);
					}
				});

		mBitmap = getBitmap(true);
		mButton.setImageBitmap(mBitmap);
		mButton.setBackgroundResource(R.drawable.ui_gps_btn_background);

		// 卫星数目，总数...
		mSateCountTextView = new TextView(mContext);
		mSateCountTextView.setSingleLine(true);
		mSateCountTextView.setTextColor(Color.BLACK);
		// 卫星编号...
		mPrnsTextView = new TextView(mContext);
		mPrnsTextView.setSingleLine(true);
		mPrnsTextView.setPadding(0, 20, 0, 0);
		mPrnsTextView.setTextColor(Color.BLACK);
		// 信噪比...
		mSnrsTextView = new TextView(mContext);
		mSnrsTextView.setSingleLine(true);
		mSnrsTextView.setPadding(0, 20, 0, 0);
		mSnrsTextView.setTextColor(Color.BLACK);
		// 时间
		mTimeTextView = new TextView(mContext);
		mTimeTextView.setSingleLine(true);
		mTimeTextView.setPadding(0, 20, 0, 0);
		mTimeTextView.setTextColor(Color.BLACK);

		layout.addView(mSateCountTextView, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		layout.addView(mPrnsTextView, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		layout.addView(mSnrsTextView, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		layout.addView(mTimeTextView, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		ScrollView verticalScrollView = new ScrollView(mContext);
		verticalScrollView.setVerticalScrollBarEnabled(true);
		verticalScrollView.addView(layout, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		horizontalScrollView = (HorizontalScrollView) (mLayout
				.findViewById(R.id.content));
		horizontalScrollView.setHorizontalScrollBarEnabled(true);
		horizontalScrollView.setFillViewport(true);
		horizontalScrollView.addView(verticalScrollView,
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));

		horizontalScrollView.setBackgroundResource(R.drawable.uimzbg);

		mBlackTextView = new TextView(mContext);
		int color = Color.argb(0xFF, 0x42, 0x97, 0xFF);
		mBlackTextView.setBackgroundColor(color);
		mBlackTextView.setWidth(mBlackWidth);

		addView(mLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		// The drawer content starts hidden.
		horizontalScrollView.setVisibility(View.GONE);
		// Fills the text views straight away, with a count of 0, empty PRN and SNR rows and a time
		// of 0/0.
		resetInfo();
	}

	/**
	 * Rebuilds every line from the current fields, so it must run on the UI thread; mHandler,
	 * which is created with this view, is the path used from the timer.
	 */
	private void resetInfo() {
		// 可用卫星数目,总数目...
		mSateCountTextView.setText("可用卫星数：" + mAvaliabelSatelliteCount);

		mPrnsTextView.setText("卫星编号：");
		if (mPrns != null) {
			for (int num : mPrns) {
				// The "00" pattern pads each PRN to two digits, so 5 shows as 05.
				mPrnsTextView.append("  " + mPrnFormat.format(num) + "  ");
			}
		}

		mSnrsTextView.setText("信号强度：");
		if (mSnrs != null) {
			for (float snr : mSnrs) {
				// SNRs are rounded to whole numbers by the same pattern, so 23.6 shows as 24.
				mSnrsTextView.append("  " + mSnrFormat.format(snr) + "  ");
			}
		}
		mTimeTextView.setText("时间：" + mTime + "/" + period + "(秒)");
	}

	public void startPosition() {
		OpDB m_opDB = new OpDB(mContext);
		int n = m_opDB.getSetting("delay");
		period = Constant.delays[n];
		// The count restarts from 0 on each call, and any timer left from an earlier run is
		// cancelled before the new one is scheduled.
		mTime = 0;

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
		mTimerTask = new TimerTask() {
			public void run() {
				if (mTime < period) {
					mTime++;
					// With period 4, the ticks at 0 s to 3 s raise mTime to 1, 2, 3 and 4, and the
					// satellite list is recomputed on ticks 2 and 4; the tick at 4 s finds mTime
					// equal to period and sends 16393.
					if (mTime % 2 == 0) {
						new Thread() {
							public void run() {
								computeSatelliteInfo();
								// The redraw request is sent only after the computation finishes,
								// so the text shows the new lists.
								mHandler.sendEmptyMessage(0);
							}
						}.start();
					} else {
						mHandler.sendEmptyMessage(0);
					}
				} else {
					mHandler.sendEmptyMessage(16393);
				}
			}
		};
		mTimer = new Timer();
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	public void stopPosition() {
		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if(mTimer != null){
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * New lists replace the old ones only when a GpsStatus exists and reports a positive maximum;
	 * otherwise the last values stay on screen.
	 */
	private void computeSatelliteInfo() {
		GpsStatus gsv = MainInfo.GetInstance().getNaviControler().GetCurGSV();

		if (gsv != null) {
			Iterable<GpsSatellite> sats = gsv.getSatellites();
			Iterator<GpsSatellite> iter = sats.iterator();

			int nMaxNum = gsv.getMaxSatellites();
			if (nMaxNum > 0) {
				List<Integer> prns = new ArrayList<Integer>();
				List<Float> snrs = new ArrayList<Float>();
				mUsedInFix = 0;
				int count = 0;
				while (iter.hasNext()) {
					GpsSatellite gpsSatellite = iter.next();

					int mPrn = gpsSatellite.getPrn();
					float mSnr = gpsSatellite.getSnr();
					float mElev = gpsSatellite.getElevation();
					float mAzi = gpsSatellite.getAzimuth();

					// 无效星
					if ((mElev >= 90) || (mAzi < 0) || mPrn <= 0 || mSnr < 0) {
						continue;
					}
					prns.add(mPrn);
					snrs.add(mSnr);
					if (gpsSatellite.usedInFix()) {
						mUsedInFix++;
					}
					count++;
				}
				mPrns = prns;
				mSnrs = snrs;
				mAvaliabelSatelliteCount = count;
			}
		}
	}

	public void ShowView() {
		if (m_bShow == false) {
			mSlidingDrawer.animateOpen();
		}
		m_bShow = true;
	}

	public void HideView() {
		if (m_bShow == true) {
			mSlidingDrawer.animateClose();
		}
		m_bShow = false;
	}

	/**
	 * The drawable is decoded fresh on every call; when the drawer is open it is rotated 180
	 * degrees, and the unrotated original is recycled once the rotated copy exists.
	 */
	private Bitmap getBitmap(boolean bclose) {
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ui_gps_btn);
		if (!bclose) {
			Matrix matrix = new Matrix();
			matrix.postRotate(180);
			Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			bitmap.recycle();
			bitmap = bitmap2;
		}
		return bitmap;
	}

	/**
	 * Created on the thread that builds this view, so handleMessage runs there, even for messages
	 * sent from the timer and worker threads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 16393:
				stopPosition();
				break;
			default:
				resetInfo();
				break;
			}
		}
	};
}
