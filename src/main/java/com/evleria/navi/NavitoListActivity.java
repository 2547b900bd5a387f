/*
 * List-screen counterpart of the plain base screen. It closes when the MainInfo exit flag is set,
 * and otherwise listens for storage removal and "ExitSystem" broadcasts, which set that flag and
 * finish it. The back key is timed through the static MainInfo.timer: a quick release finishes the
 * list, and a long hold opens NaviControler. Unlike the plain screen it does not call AutoReg().
 * Its timer task and onKeyUp lock on the instance rather than the class.
 */
package com.evleria.navi;

import android.app.ListActivity;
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

public class NavitoListActivity extends ListActivity {

	
	/**
	 * Null unless onCreate passed both checks and registered it; onDestroy relies on that null.
	 */
	private BroadcastReceiver m_BR = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A list created after Exit() finishes immediately and leaves no receiver registered.
		if(MainInfo.GetInstance().IsExit())
		{
			finish();
		}else{
			if(!MainInfo.GetInstance().CheckContext(this)){
				finish();
			}else {
				m_BR = new BroadcastReceiver(){
					@Override
					public void onReceive(Context context, Intent intent) {
						// The filter also lets mounted, shared and scanner actions through, but
						// only these cases and "ExitSystem" trigger an exit.
						if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED) ||
								intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
								intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
							Toast.makeText(context, R.string.toast_prompt_SD_out, Toast.LENGTH_LONG).show();
							// Setting the shared flag first makes every other screen close in its
							// own onResume.
							MainInfo.GetInstance().Exit();
							NavitoListActivity.this.finish();
						}else if(intent.getAction().equals("ExitSystem")){
							Toast.makeText(context, R.string.toast_prompt_system_shutdown, Toast.LENGTH_LONG).show();
							MainInfo.GetInstance().Exit();
							NavitoListActivity.this.finish();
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
				// With a scheme in the filter, only intents whose data has a file: URI match, and
				// that includes "ExitSystem".
				intentFilter.addDataScheme("file");
				registerReceiver(m_BR, intentFilter);
			} 
		}
	}

	public void onResume() {
		super.onResume();
		// Part of the chain that closes each screen in turn after Exit().
		if(MainInfo.GetInstance().IsExit())
		{
			finish();
		}
	}

	public void onDestroy(){
		super.onDestroy();
		// Unregistering a receiver that was never registered would throw, and this one is not
		// registered when onCreate returned early.
		if (m_BR != null)
		{
			unregisterReceiver(m_BR);
			m_BR = null;
		}
		// Stops the shared search threads held by MainInfo, whichever screen started them.
		if(MainInfo.GetInstance().GetPOISearchNetT() != null){
			MainInfo.GetInstance().GetPOISearchNetT().OnStop();
		}
		if(MainInfo.GetInstance().GetPOISearchT() != null){
			MainInfo.GetInstance().GetPOISearchT().OnStop();
		}
		if(MainInfo.GetInstance().GetPOISearchANetT() != null){
			MainInfo.GetInstance().GetPOISearchANetT().OnStop();
		}
		if(MainInfo.GetInstance().GetPOISearchAT() != null){
			MainInfo.GetInstance().GetPOISearchAT().OnStop();
		}
	}
	
	/**
	 * The task scheduled for the current long press; cleared once either the timeout or the
	 * release handles it.
	 */
	private TimerTask task;
	
	// 按住返回键1.5秒，直接进入地图界面
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// While a press is pending through the shared timer, all keys are swallowed by returning
    	// false without calling super.
    	if(MainInfo.timer != null)
    	{
    		return false;
    	}else {
    		if(keyCode == KeyEvent.KEYCODE_BACK){
    			MainInfo.timer = new Timer();  
    	        task = new TimerTask() {  
    	            @Override  
    	            public void run() {  
    	            	// Locks the instance, the same monitor as the synchronized onKeyUp, so
    	            	// only one of the timeout and the release acts on a press.
    	            	synchronized (NavitoListActivity.this) {
    	            		if (task != this) {
    	            			return;
    	            		}
    	            		task.cancel();
    	            		task = null;
    	            		MainInfo.timer.cancel();  
    	            		MainInfo.timer = null;  
    	            	}
    	            	// 展开地图
    	    			Intent intent = new Intent();
    	    			// Runs off the main thread once the timer is cleared; CLEAR_TOP brings
    	    			// back an existing NaviControler and drops the screens above it.
    	    			intent.setClass(NavitoListActivity.this, NaviControler.class);
    	    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    			NavitoListActivity.this.startActivity(intent);
    	            }  
    	        };
		        // The task runs only if no release has cancelled it within 1500 ms.
		        MainInfo.timer.schedule(task, 1500);
		        return false;
    		}else {
    			return super.onKeyDown(keyCode, event);
			}
		}
    }
    
    // 1.5秒内松开返回键，关闭当前界面
    public synchronized boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Also requires task to be non-null, so a release after run() has already cleared the
    	// press falls through to the default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK && MainInfo.timer != null && task != null)
    	{
    		task.cancel();
        	task = null;
        	MainInfo.timer.cancel();  
        	MainInfo.timer = null;
    		finish();
    		return true;
		}else {
    		return super.onKeyUp(keyCode, event);
		}
    }
	
}
