/*
 * Splash activity that plays a sliding logo animation, checks the environment and hands off after
 * a 2500 ms timer. In normal mode the checks are the device model (when IsFunctionWork_Register
 * returns 0), the SD card, the map data version array, map init and GPS, and the timer then opens
 * Announce. When the "extra" string ends with "noannounce", it calls MainInfo.Reset and the timer
 * opens NaviControler instead. The MainPage-running flag in MainInfo is set on entry and cleared
 * at each hand-off; Main also reads it. The timer tt is shared by onCreate, the GPS dialog, the
 * back key and onDestroy.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.panels.DialogManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @brief 程序入口类
 */
public class MainPage extends Activity {

	private static final int DIALOG_NO_GPS = 0;

	private boolean hasSD = true;
	private boolean m_bGps = true;
	private View sv1;
	/**
	 * TimerTask runs on the Timer's background thread, so the hand-off tasks start activities off
	 * the UI thread.
	 */
	private Timer tt;

	// 外部调用标识
	private String m_strExtra = null;
	// 是否是遗残页面
	private boolean m_bReset = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

		setContentView(R.layout.uimainpage);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null)
		  m_strExtra = bundle.getString("extra");
		if(m_strExtra!=null && m_strExtra.endsWith("noannounce"))
			m_bReset = true;
		
		Context mContext = MainInfo.GetInstance().getM_oContext();
		// Another live context, outside a reset and with MainPage not running, leads to dialog 294
		// instead of the splash.
		if( (mContext != null && !m_bReset ) && !MainInfo.GetInstance().isMainPageRunning())
		{
			showDialog(294);
		}
		else
		{
			// Set before any hand-off; ReTimerTask, ReTimerTask2, EnterAPP and onActivityResult
			// clear it again.
			MainInfo.GetInstance().setMainPageRunning(true);
			MainInfo.GetInstance().SetContext(this);
			sv1 = new SampleView(this.getApplicationContext(), null); // 主界面动画
			addContentView(sv1, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));

			Animation shake = AnimationUtils.loadAnimation(MainPage.this,
					R.anim.shake1);

			sv1.startAnimation(shake);// 动画

			tt = new Timer();
			if (m_bReset) {
				//防止复位时地图未释放
				if(MainInfo.GetInstance().GetMap()!=null){
					// The hand-off is scheduled before Reset is sent; ReTimerTask2 skips it if
					// MainInfo has exited by then.
					tt.schedule(new ReTimerTask2(), 2500);
					// 发送复位消息
					MainInfo.GetInstance().Reset();
				}
				else{
					Toast.makeText(MainPage.this, "途语提示:\r\t系统异常,请重新进入应用。",
							Toast.LENGTH_LONG).show();
					MainPage.this.finish();
					MainInfo.GetInstance().Exit();
				}
			} else {
				//高级用户验证是否是机型的一致，如果不一致则给出提示。
				if(MainInfo.GetInstance().IsFunctionWork_Register() == 0){
					boolean flag = false;
					// The resource is split on commas and both sides are uppercased, with no
					// trimming. For example, "ABC,DEF" matches the model "abc", but " DEF" (with a
					// leading space) would not match "DEF".
					String otherAdd = MainPage.this.getResources()
							.getString(R.string.phonemodel).toUpperCase();
					String nowModel = Build.MODEL.toUpperCase();
					String[] otherAddNL = otherAdd.split(",");
					for(int i = 0; i < otherAddNL.length;i++){
					   if(nowModel.equals(otherAddNL[i])){
						 flag = true;
						 break;
					   }
					}
					//对非指定型号给出提示。
					if (flag == false){
		            	// Returns here, so none of the later checks run and no timer is scheduled.
		            	showDialog(293);
						return;
					}
				}
				// 初始化 手机IMSI MDN
				ToolCheck.checkImsiMdn(this);

				// 检查sd卡是否存在
				hasSD = ToolCheck.checkSDCard();
				if (!hasSD) {
					// 没有SD卡 显示 提示 对话框
					showDialog(291);
				} else {
					// 检查文件是否拷贝成功
					if (MainInfo.GetInstance().GetMapDataVersion()[0] == -1) {
						showDialog(292);
					} else if(MainInfo.GetInstance().GetMapDataVersion()[6] != 2){
						// 检查文件是否有用
						showDialog(299);
					} else if(MainInfo.GetInstance().GetMapDataVersion()[5] < 3){
						// 检查文件版本
						showDialog(297);
					}
					else {

						/* 初始化 地图 */
						if (MainInfo.GetInstance().InitMap(
								getApplicationContext())) {
							MainInfo.GetInstance().InitBG();
						} else {
							// finish does not stop this method, so return here to skip the GPS check.
							finish();
							return;
						}

						/* 检查GPS是否打开，如果没有打开，设置界面可以打开 */
						if (!MainInfo.GetInstance().CheckGPS()) {
							m_bGps = false;
							showDialog(DIALOG_NO_GPS);
						} else {
							tt.schedule(new ReTimerTask(), 2500);
							ToolCheck.init(this);
						}
					}
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if(id >= 256)
		{
			dialog = DialogManager.onCreateDialog(this, id);
		}
		else
		{
			switch (id) {
			case DIALOG_NO_GPS:
				dialog = new AlertDialog.Builder(this).setIcon(
						R.drawable.ui_lefticon).setTitle("提示").setMessage(
						"尚未设定可用的GPS功能,按确定进入系统设置").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
	
									Intent myIntent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(myIntent, 0);
								} catch (Exception ex) {
									// If location settings cannot be opened, the app is entered
									// directly.
									EnterAPP();
								}
							}
						}).setOnCancelListener(new OnCancelListener() {
	
					@Override
					public void onCancel(DialogInterface dialog) {
						MainInfo.GetInstance().finalize();
						MainPage.this.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 没有打开GPS 直接进入动画
	
						Bundle bundle = getIntent().getExtras();
						if(bundle!=null)
						  m_strExtra = bundle.getString("extra");
	
						// 2500 结束 sv1动画
						if (tt != null)
							tt.cancel();
						tt = new Timer();
						if(m_strExtra!=null && m_strExtra.endsWith("noannounce"))
							tt.schedule(new ReTimerTask2(), 2500);
						else
							tt.schedule(new ReTimerTask(), 2500);
					}
				}).create();
				break;
			}
		}
		return dialog;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 with result 1 restarts MainPage with "result" = false. Every other
		// request, including 0 from location settings, goes to EnterAPP.
		if (requestCode == 2) {
			if (resultCode ==1) {
				Intent intent = new Intent();
				intent.setClass(MainPage.this, MainPage.class);
				intent.putExtra("result", false);
				startActivity(intent);
				MainInfo.GetInstance().setMainPageRunning(false);
			}
			finish();
		} else {
			// 对话框返回
			EnterAPP();
		}
	}

	private void EnterAPP(){
		// GPS still off only triggers a toast; the app is entered anyway.
		if (!MainInfo.GetInstance().CheckGPS())
			Toast.makeText(MainInfo.GetInstance().m_oContext,
					R.string.toast_prompt_gps_no_use, Toast.LENGTH_LONG).show();
		// 进入第一个界面
		Intent intent = new Intent();
		intent.setClass(MainPage.this, Announce.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		MainInfo.GetInstance().setMainPageRunning(false);
		MainPage.this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back cancels the pending hand-off, finishes any NaviControler and releases MainInfo,
			// returning true to consume the key.
			if (hasSD && m_bGps) {
				if (tt != null) {
					tt.cancel();
					tt = null;
				}

				if (MainInfo.GetInstance().getNaviControler() != null)
					MainInfo.GetInstance().getNaviControler().finish();
				MainInfo.GetInstance().finalize();

				return true;
			} else {
				// 没有SD 强制关闭程序
				finish();
				return false;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * onDraw invalidates on every pass, so the view keeps redrawing while the drawable follows its
	 * animation.
	 */
	public class SampleView extends View {
		private AnimateDrawable mDrawable;

		public SampleView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setFocusable(true);
			setFocusableInTouchMode(true);// 使view获得焦点

			// 设置动画
			Drawable dr = context.getResources().getDrawable(
					R.drawable.uinavito);
			dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());

			Animation an;

			// The logo slides horizontally over 2000 ms. In landscape it moves from x 854 to 96 at
			// y 247; in portrait from x 430 to 117 at y 352.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				an = new TranslateAnimation(854, 96, 247, 247);
			else
				// /竖屏
				an = new TranslateAnimation(430, 117, 352, 352);

			an.setDuration(2000);
			an.setRepeatCount(0);
			// An Animation must be initialized before it produces transformations; it is given
			// sizes of 10.
			an.initialize(10, 10, 10, 10);

			mDrawable = new AnimateDrawable(dr, an);
			an.startNow();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			mDrawable.draw(canvas);
			invalidate();
		}
	}// 动画结束

	class ReTimerTask extends TimerTask {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClass(MainPage.this, Announce.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MainPage.this.startActivity(intent);
			MainInfo.GetInstance().setMainPageRunning(false);
			MainPage.this.finish();
		}
	}

	class ReTimerTask2 extends TimerTask {
		@Override
		public void run() {
			// 已退出时不再跳转
			if (MainInfo.GetInstance().IsExit() == true)
				return;
			Intent intent = new Intent();
			intent.setClass(MainPage.this, NaviControler.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MainPage.this.startActivity(intent);
			MainInfo.GetInstance().setMainPageRunning(false);
			MainPage.this.finish();
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling here stops a pending hand-off from firing after the activity is gone.
		if (tt != null) {
			tt.cancel();
			tt = null;
		}
		super.onDestroy();
	}

}
