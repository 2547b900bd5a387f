/*
 * Base screen that closes itself whenever the shared MainInfo exit flag is set. Otherwise it
 * registers a broadcast receiver that sets that flag and finishes the screen when storage is
 * removed or an "ExitSystem" broadcast arrives. The back key is split by a timer kept in the
 * static MainInfo.timer: releasing it before the delay finishes the screen, and holding it past
 * the delay opens NaviControler. onDestroy unregisters the receiver and stops whichever of the
 * four POI search threads MainInfo holds.
 */
package com.evleria.navi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evleria.navi.maper.NaviControler;

import java.util.Timer;
import java.util.TimerTask;

public class NavitoActivity extends Activity {
	
	protected static int ACTIVITY_FINISH = 0x100;
	/**
	 * Stays null when onCreate finishes early, which is how onDestroy knows whether there is
	 * anything to unregister.
	 */
	private BroadcastReceiver m_BR = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked first, so a screen created after Exit() closes at once and never registers a
		// receiver.
		if(MainInfo.GetInstance().IsExit())
		{
			finish();
		}else{
			if(!MainInfo.GetInstance().CheckContext(NavitoActivity.this)){
				finish();
			}else {
				MainInfo.GetInstance().AutoReg();
				m_BR = new BroadcastReceiver(){
					@Override
					public void onReceive(Context context, Intent intent) {
						// Only these three media actions and "ExitSystem" do anything; the other
						// actions in the filter reach onReceive and are ignored.
						if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED) ||
								intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
								intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
							Toast.makeText(context, R.string.toast_prompt_SD_out, Toast.LENGTH_LONG).show();
							// The flag is set before finishing so that every screen checking
							// IsExit() in onResume also closes when it comes back to the front.
							MainInfo.GetInstance().Exit();
							NavitoActivity.this.finish();
						}else if(intent.getAction().equals("ExitSystem")){
							Toast.makeText(context, R.string.toast_prompt_system_shutdown, Toast.LENGTH_LONG).show();
							MainInfo.GetInstance().Exit();
							NavitoActivity.this.finish();
						}
					}
				};
				IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);//SD卡已装入
				intentFilter.addAction("ExitSystem");
				intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED); //SD卡已卸掉,如果SD卡存在但是没挂载,如 刚创建时、强制移除时、正在其他程序中使用时
				intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED); //完全拔掉
				intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
				intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
				intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
				intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
				// Once a filter has a data scheme, Android matches only intents whose data has a
				// file: URI, so an "ExitSystem" broadcast must carry such data to arrive here.
				intentFilter.addDataScheme("file");
				registerReceiver(m_BR, intentFilter);
			} 
		}
	}

    public void onResume() {
		super.onResume();
		// Lets a stack of these screens unwind after Exit(): each one finishes as soon as it is
		// shown again.
		if(MainInfo.GetInstance().IsExit())
		{
			finish();
		}
	}

	public void onDestroy(){
		super.onDestroy();
		// Calling unregisterReceiver for a receiver that was never registered throws
		// IllegalArgumentException, so the null check is needed.
		if (m_BR != null)
		{
			this.unregisterReceiver(m_BR);
			m_BR = null;
		}
		// The search threads are shared through MainInfo, so destroying any screen stops every
		// non-null one, including threads started by another screen.
		if(MainInfo.GetInstance().GetPOISearchNetT() != null)
			MainInfo.GetInstance().GetPOISearchNetT().OnStop();
		if(MainInfo.GetInstance().GetPOISearchT() != null)
			MainInfo.GetInstance().GetPOISearchT().OnStop();
		if(MainInfo.GetInstance().GetPOISearchANetT() != null)
			MainInfo.GetInstance().GetPOISearchANetT().OnStop();
		if(MainInfo.GetInstance().GetPOISearchAT() != null)
			MainInfo.GetInstance().GetPOISearchAT().OnStop();
	}
	
	/**
	 * The pending long-press task; run() compares itself with this field so that a task which is
	 * no longer current does nothing.
	 */
	private TimerTask task;
	
	// 按住返回键1.5秒，直接进入地图界面
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A non-null shared timer means a back press is still pending, so every key is swallowed
    	// by returning false without calling super.
    	if(MainInfo.timer != null)
    	{
    		return false;
    	}else {
    		if(keyCode == KeyEvent.KEYCODE_BACK){
    			MainInfo.timer = new Timer();  
    	        task = new TimerTask() {  
    	            @Override  
    	            public void run() {  
    	            	// Uses the same class lock as onKeyUp, so the release and the timeout
    	            	// cannot both claim one press: whichever runs first clears the timer, and
    	            	// the other finds it null.
    	            	synchronized (NavitoActivity.class) {
    	            		if (task != this || MainInfo.timer == null) return;
    	            	task.cancel();
    	            	task = null;
    	            	MainInfo.timer.cancel();  
    	            	MainInfo.timer = null;  
    	            	}
    	            	// 展开地图
    	    			Intent intent = new Intent();
    	    			// This runs on the Timer's thread after the lock is released;
    	    			// FLAG_ACTIVITY_CLEAR_TOP finishes the screens above an existing
    	    			// NaviControler instead of stacking a new one.
    	    			intent.setClass(NavitoActivity.this, NaviControler.class);
    	    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    			NavitoActivity.this.startActivity(intent);
    	            }  
    	        };
		        // If the key is still down after 1500 ms the task runs; a release before then
		        // reaches onKeyUp, which cancels it.
		        MainInfo.timer.schedule(task, 1500);
		        return false;
    		}else {
    			return super.onKeyDown(keyCode, event);
			}
		}
    }
    
    // 1.5秒内松开返回键，关闭当前界面
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	synchronized (NavitoActivity.class) {
    	// Only a back release while the timer is pending is handled here; any other key goes to
    	// the default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK && MainInfo.timer != null)
    	{
    		if(task != null)
    		{
    			task.cancel();
            	task = null;
    		}
        	MainInfo.timer.cancel();  
        	MainInfo.timer = null;
    		finish();
    		return true;
		}else {
    		return super.onKeyUp(keyCode, event);
		}
    	}
    }
}
