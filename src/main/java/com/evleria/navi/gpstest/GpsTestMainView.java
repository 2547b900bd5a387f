/*
 * Builds the full-screen GPS test start page in code, with no layout file: a black title bar at
 * the top, a scrollable help image in the middle and two equal-width buttons at the bottom. The
 * first button checks whether the GPS provider is on and then opens dialog 318 through the hosting
 * NaviControler, or plays a message asking the user to turn GPS on first. The second button opens
 * the system location settings. The hosting Context must be a NaviControler, because both click
 * handlers cast it to one.
 */
package com.evleria.navi.gpstest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.navi.maper.NaviControler;
import com.evleria.tts.SoundPlayerControler;

public class GpsTestMainView extends RelativeLayout {
	private Context mContext;

	public GpsTestMainView(Context context) {
		super(context);
		mContext = context;
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		// Alpha 100 out of 255 gives a semi-transparent gray overlay over whatever lies behind
		// this view.
		int backgroundColor = Color.argb(100, 60, 60, 60);
		this.setBackgroundColor(backgroundColor);

		// These hand-picked ids (200 here, 300 and 100 below) exist only so that RelativeLayout
		// rules can refer to sibling views, and they must stay distinct within this layout.
		int top_left = 200;
		RelativeLayout topLayout = new RelativeLayout(mContext);
		topLayout.setBackgroundColor(Color.BLACK);
		topLayout.setId(top_left);

		int top_right = 300;
		ProgressBar mProgressBar = new ProgressBar(mContext);
		mProgressBar.setVisibility(View.INVISIBLE);
		mProgressBar.setId(top_right);
		LayoutParams top_rightParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		top_rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		topLayout.addView(mProgressBar, top_rightParams);

		TextView mTitleView = new TextView(mContext);
		mTitleView.setSingleLine(true);
		mTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		SpannableString ss = new SpannableString("GPS检测工具");
		ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTitleView.setText(ss);
		LayoutParams top_leftParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// CENTER_VERTICAL is a yes/no rule, so any nonzero anchor, here 300, just switches
		// vertical centering on.
		top_leftParams.addRule(RelativeLayout.CENTER_VERTICAL, top_right);
		topLayout.addView(mTitleView, top_leftParams);

		LayoutParams abovePara = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		abovePara.addRule(ALIGN_PARENT_TOP);
		this.addView(topLayout, abovePara);

		ScrollView sv = new ScrollView(mContext);
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(R.drawable.ti_help);
		sv.addView(iv, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		Button startTest = new Button(mContext);
		startTest.setText("开始检测");

		Button startGps = new Button(mContext);
		startGps.setText("重启GPS");
		startTest.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The provider state is read on every click rather than cached, so turning GPS on
				// in settings takes effect without rebuilding this view.
				LocationManager locationManager = (LocationManager) mContext
						.getSystemService(Context.LOCATION_SERVICE);
				boolean isGpsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				// Removing the dialog before showing it discards any cached instance, so the
				// activity builds dialog 318 fresh on each test run.
				if(isGpsOpen){
					((NaviControler) mContext).removeDialog(318);
					((NaviControler) mContext).showDialog(318);
				} else {
					SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(),1,"GPS未开启，请使用"+"\"重启GPS\""+"开启后再检测", 0, false);	
				}
			}
		});
		startGps.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The catch covers both a failed launch of the settings screen and a host that is
				// not a NaviControler, and falls back to telling the user to change GPS by hand.
				try {
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					((NaviControler) mContext).startActivityForResult(intent, 0);
				} catch (Exception e) {
					SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(),1,"无法打开GPS设置页面，请手动在系统设置页面进入后采取关闭、开启操作", 0, false);	
				}
			}
		});

		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(startTest, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		layout.addView(startGps, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		LayoutParams belowPara = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		belowPara.addRule(ALIGN_PARENT_BOTTOM);
		// The bottom bar's id must be set before the middle area's ABOVE rule points at it.
		int below_id = 100;
		layout.setId(below_id);
		this.addView(layout, belowPara);

		LayoutParams middlePara = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Anchoring between the bottom bar (100) and the title bar (200) lets the help image fill
		// and scroll only in the space left between them.
		middlePara.addRule(ABOVE, below_id);
		middlePara.addRule(BELOW, top_left);
		this.addView(sv, middlePara);
	}

}
