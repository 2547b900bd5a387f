/*
 * Builds a dialog-style GPS check screen: a black title bar with a spinner, a scrolling log with a
 * position view stacked over it, and a start/stop button beside a back button. A GpsTestManager is
 * given mHandler, and the handler's cases react to its messages by appending a status line and
 * usually calling the manager's next step (startGps, checkGps, checkNetWorkGps, startGetPosition).
 * m_bStop is true while a check is running; every case that ends a check sets it false and calls
 * resetButtonStart, which logs the end, drops queued messages and hides the spinner. The
 * constructor ends by calling stopGps, the same call the button uses to begin a new check, and
 * destroy must be called on exit to stop the manager and clear the queue.
 */
package com.evleria.navi.gpstest;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.navi.maper.BaseHandlerMsg;
import com.evleria.navi.maper.NaviControler;
import com.evleria.tts.SoundPlayerControler;

/**
 * GPS检测界面
 * 
 */
@SuppressWarnings({"FieldCanBeLocal"})
public class GpsTestView extends RelativeLayout{
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * GPS测试功能管理类
     */
    private GpsTestManager mGpsManager;
    /**
     * GPS测试状态标志位
     */
    private boolean m_bStop = true;
    /**
     * 输出信息scrollView
     */
    private ScrollView  mScrollView;
    /**
     * 输出信息TextView
     */
    private TextView   mGpsInfoTextView;
    /**
     * 右上方进度条
     */
    private ProgressBar mProgressBar;
    /**
     * 开始结束按钮
     */
    private Button      mButtonStart;
    /**
     * 返回按钮
     */
    private Button      mButtonBack;
    /**
     * 当前位置显示pos
     */
    private GpsTestPositionView mPositionView;
    /**
     * 是否展开详细信息的显示
     */
    private boolean   m_bParticularShow = false;

    /**
     * 处理分线程发送的消息
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private Handler mHandler = new Handler() {
		// The handler is bound to the looper of the thread that constructs this view, so every log
		// append and button change below runs there.
		@Override
		public void handleMessage(Message msg) {
		    switch ( msg . what ) {
	            case BaseHandlerMsg.MSG_GPS_TEST_NET_WORK_LOCK:
                    // 未开启网络辅助定位功能
                    if ( mGpsInfoTextView != null )
                        mGpsInfoTextView.append("\n未开启网络辅助定位功能，正在尝试使用GPS下载星历数据...");
                    if ( mGpsInfoTextView != null )
                        mGpsInfoTextView.append("\n正在定位...");
                    // Both network-check outcomes lead into positioning in the same way; only the
                    // log text that comes before differs.
                    mGpsManager.startGetPosition();
                    if ( mPositionView != null )
                        mPositionView.startPosition();
                    break;
                case BaseHandlerMsg.MSG_GPS_TEST_NET_WORK_UNLOCK:
                    // 开启了网络辅助定位功能
                    if ( mGpsInfoTextView != null )
                        mGpsInfoTextView.append("\n正在尝试使用网络辅助功能下载星历数据...");
                    if ( mGpsInfoTextView != null )
                        mGpsInfoTextView.append("\n正在定位...");
                    mGpsManager.startGetPosition();
                    if ( mPositionView != null )
                        mPositionView.startPosition();
                    break;
                case BaseHandlerMsg.MSG_GPS_TEST_SHOW_SAT_OVERTIME:
                    // 获取卫星数量超时，显示对话框
                    MainInfo . GetInstance().getNaviControler().showDialog(0);
                    break;
                case BaseHandlerMsg.MSG_GPS_TEST_START_SUCCESS:
                    // 监听GPS成功
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e . printStackTrace();
                    }
                    if ( mGpsInfoTextView != null )
                        mGpsInfoTextView.append("\nGPS监听成功");
                    mGpsManager . checkGps();
                    break;
                case BaseHandlerMsg.MSG_GPS_TEST_START_FAIL:
                    // GPS监听失败
                    if ( mGpsInfoTextView != null )
                        mGpsInfoTextView.append("\n监听GPS失败，可能已经监听GPS。建议重新检测");
                    // A failed listener start tears down the manager and the position view before
                    // marking the check as ended.
                    mGpsManager . Stop();
                    if ( mPositionView != null )
                        mPositionView.stopPosition();
                    m_bStop = false;
                    resetButtonStart();
                    break;
	            case BaseHandlerMsg.MSG_GPS_TEST_STOP:
                    // 正在重新监听GPS
                    if ( mGpsInfoTextView != null )
                        mGpsInfoTextView.append("\n正在重新监听GPS");
                    // After the stop message the listener is restarted with true, which is where a
                    // check begun through stopGps continues.
                    mGpsManager . startGps(true);
                    break;
				// The literal 1 is the positioning-success message; removeHandlerAllMsg also
				// clears what 1, so both places must change together.
				case 1:
                    // 定位成功
                    if ( mGpsInfoTextView != null )
                        mGpsInfoTextView.append("\n定位成功，检测完毕，您可以使用与定位相关的所有功能");
                    if ( mPositionView != null )
                        mPositionView.stopPosition();
                    m_bStop = false;
                    resetButtonStart();
					break;
                case BaseHandlerMsg.MSG_GPS_TEST_POSITION_FAIL:
                    // 定位超时
                    if ( mGpsInfoTextView != null )
                        mGpsInfoTextView.append("\n定位超时");
                    // A positioning timeout ends the check and, like success and listener
                    // failure, stops mPositionView.
                    if ( mPositionView != null )
                        mPositionView.stopPosition();
                    m_bStop = false;
                    resetButtonStart();
                    break;
			    case BaseHandlerMsg.MSG_GPS_TEST_GPS_UNLOCK:
                    // 正在接收星历数据
                    if ( mGpsInfoTextView != null )
                        mGpsInfoTextView.append("\n正在接收星历数据...");
                    // Once ephemeris reception starts, the next step is the network-assisted
                    // check, whose LOCK or UNLOCK reply chooses the log text at the top of this
                    // switch.
                    mGpsManager . checkNetWorkGps();
			        break;
			    case BaseHandlerMsg.MSG_GPS_TEST_GPS_LOCK:
			        // 请重启GPS
                    if ( mGpsInfoTextView != null )
                        mGpsInfoTextView.append("\n接收星历数据失败，请重启GPS");
                    m_bStop = false;
                    resetButtonStart();
                    break;
			}
		    // Posted instead of run at once so the scroll happens after the appended line has been
		    // laid out; it runs for every message, including codes with no case.
		    mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                }   
            });
	    }
    };
    
    // mContext must be a NaviControler, because the back button casts it to one.
    public GpsTestView(Context context) {
        super(context);
        mContext = context;
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Alpha 100 of 255 gives a semi-transparent grey behind the dialog content.
        setBackgroundColor(Color.argb(100, 60, 60, 60));
        
        RelativeLayout llayout = new RelativeLayout(mContext);
        llayout.setBackgroundColor(Color.BLACK);
        // Ids 200 (header) and 100 (button bar) are the anchors para2 uses to place the log
        // between them.
        llayout.setId(200);
        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setId(300);
        RelativeLayout.LayoutParams top_right = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        top_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        llayout . addView ( mProgressBar , top_right );
        TextView mTitleView = new TextView(mContext);
        mTitleView . setSingleLine ( true );
        mTitleView . setEllipsize ( TextUtils . TruncateAt . MARQUEE  ); 
        SpannableString ss = new SpannableString("GPS检测工具");
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTitleView.setText(ss);
        RelativeLayout.LayoutParams top_left = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);    
        top_left.addRule(RelativeLayout.CENTER_VERTICAL, mProgressBar.getId());
        llayout.addView(mTitleView, top_left);
        RelativeLayout.LayoutParams para0 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        para0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(llayout, para0);
        
        mButtonStart = new Button(mContext);
        // Works here only because m_bStop starts true: that branch touches just mProgressBar,
        // created above, while the false branch appends to mGpsInfoTextView, which does not exist
        // yet.
        resetButtonStart();
        mButtonBack  = new Button(mContext);
        mButtonBack  . setText ( "返回" );
        //创建GPS测试管理类
        mGpsManager  = new GpsTestManager( mContext , mHandler );
        
        //监听按钮事件
        mButtonStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // True means a check is running, so this branch stops it; the else branch starts a
                // new one through stopGps, and resetButtonStart then relabels the button to match.
                if ( m_bStop ) {
                    m_bStop = false;
                    mGpsManager . Stop();
                    if ( mPositionView != null )
                        mPositionView.stopPosition();
                } else {
                    m_bStop = true;
                    mGpsManager.stopGps();
                }
                resetButtonStart();
            }
        });
        //返回按钮事件
        mButtonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the check and asks the NaviControler to remove dialog 318, which holds
                // this view.
                mGpsManager . Stop();
                if ( mPositionView != null )
                    mPositionView.stopPosition();
                ((NaviControler)mContext).removeDialog(318);
            }
        });
        
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        layout . setOrientation ( LinearLayout . HORIZONTAL );
        layout.addView(mButtonStart, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
        layout.addView(mButtonBack , new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
        RelativeLayout.LayoutParams para1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        para1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.setId(100);
        addView(layout, para1);
        
        //显示GPS状态
        FrameLayout fLayout = new FrameLayout(mContext);
        mScrollView = new ScrollView ( mContext );
        mGpsInfoTextView = new TextView(mContext);
        // mPositionView is stacked over the scroll view in the same FrameLayout, so the log keeps
        // a right margin of the ui_gps_btn image width plus 5 pixels.
        mGpsInfoTextView . setPadding( 0 , 0 , getResources().getDrawable(R.drawable.ui_gps_btn).getIntrinsicWidth() + 5 , 0 );
        mScrollView . addView ( mGpsInfoTextView , new LayoutParams ( LayoutParams . FILL_PARENT , LayoutParams . FILL_PARENT ) );
        fLayout . addView ( mScrollView , new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT) );
        mPositionView = new GpsTestPositionView ( mContext );
        // Added after the scroll view, so it draws on top of the log.
        fLayout . addView ( mPositionView , new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT) );
        RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        para2.addRule(RelativeLayout.ABOVE, layout.getId());
        para2.addRule(RelativeLayout.BELOW, llayout.getId());
        addView(fLayout, para2);
        mGpsManager . stopGps();
    }
    
    /**
     * 重置按钮显示
     */
    private void resetButtonStart() {
        // The true branch only relabels the button and shows the spinner. The false branch ends a
        // check: it logs, clears queued manager messages so late replies cannot add lines, speaks
        // the end notice through the TTS player, and hides the spinner; every false-path call adds
        // a log line, the button's stop included.
        if ( m_bStop ) {
            mButtonStart.setText("检测终止");
            mProgressBar.setVisibility(VISIBLE);
        } else {
            mButtonStart.setText("重新检测");
            mGpsInfoTextView . append ( "\n检测终止" );
            removeHandlerAllMsg ();
            SoundPlayerControler . getInstance ().playInThread(MainInfo.GetInstance().getToastHander(), 1, "检测终止", 0L, false);
            mProgressBar.setVisibility(INVISIBLE);
        }
    }
    
    /**
     * 移除所有handler消息.
     */
    private void removeHandlerAllMsg () {
        // Clears every GPS test code, including STOPPING and SHOW_SAT_NUM that handleMessage has
        // no case for, plus the literal 1; a new message code must be added here or it can still
        // arrive after a check has ended.
        mHandler . removeMessages ( BaseHandlerMsg . MSG_GPS_TEST_STOPPING );
        mHandler . removeMessages ( BaseHandlerMsg . MSG_GPS_TEST_START_SUCCESS );
        mHandler . removeMessages ( BaseHandlerMsg . MSG_GPS_TEST_START_FAIL );
        mHandler . removeMessages ( BaseHandlerMsg . MSG_GPS_TEST_STOP );
        mHandler . removeMessages ( BaseHandlerMsg . MSG_GPS_TEST_GPS_LOCK );
        mHandler . removeMessages ( BaseHandlerMsg . MSG_GPS_TEST_GPS_UNLOCK );
        mHandler . removeMessages ( BaseHandlerMsg . MSG_GPS_TEST_NET_WORK_UNLOCK );
        mHandler . removeMessages ( BaseHandlerMsg . MSG_GPS_TEST_NET_WORK_LOCK );
        mHandler . removeMessages ( BaseHandlerMsg . MSG_GPS_TEST_SHOW_SAT_NUM );
        mHandler . removeMessages ( BaseHandlerMsg . MSG_GPS_TEST_SHOW_SAT_OVERTIME );
        mHandler . removeMessages ( BaseHandlerMsg . MSG_GPS_TEST_POSITION_FAIL );
        // 移除定位成功消息
        mHandler . removeMessages ( 1 );
    }
    
    /**
     * 退出时销毁资源.
     */
    public void destroy () {
        // Same teardown as the back button, plus clearing the message queue so nothing is handled
        // after the view is gone.
        mGpsManager . Stop ();
        if ( mPositionView != null )
            mPositionView.stopPosition();
        removeHandlerAllMsg ();
    }
}
