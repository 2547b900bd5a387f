/*
 * Base tab activity tied to the shared MainInfo lifecycle. onCreate finishes at once if the app is
 * exiting or MainInfo rejects this context. Otherwise it registers and installs a receiver that
 * exits the app on SD card removal or an "ExitSystem" broadcast. onResume rechecks the exit flag,
 * onDestroy unregisters and stops the four search threads, and onActivityResult passes the finish
 * and reset codes up the activity chain.
 */
package com.evleria.navi;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.evleria.tts.SoundPlayerControler;

public class NaviTabActivity extends TabActivity {

	/**
	 * Result codes that make each NaviTabActivity in a stack finish and hand the same code to its
	 * own caller.
	 */
	protected static int ACTIVITY_FINISH = 0x100;
	protected static int ACTIVITY_RESET = 0x101;

	/**
	 * Set only when onCreate passes the exit and context checks, so onDestroy tests it before
	 * unregistering.
	 */
	private BroadcastReceiver m_BR = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	if (MainInfo.GetInstance().IsExit())
    		finish();
        else if (!MainInfo.GetInstance().CheckContext(this))
        	finish();
        else {
    		MainInfo.GetInstance().AutoReg();
            
            m_BR = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("android.intent.action.MEDIA_REMOVED") ||
                        intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED") ||
                        intent.getAction().equals("android.intent.action.MEDIA_BAD_REMOVAL")) {
                        	// Plays a spoken toast, calls MainInfo.Exit and finishes; other
                        	// activities see IsExit in their onResume and finish too.
                        	SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(), 
                        			2, context.getText(R.string.toast_prompt_SD_out).toString(), -1, false);
                        	MainInfo.GetInstance().Exit();
                        	finish();
                    } else if(intent.getAction().equals("ExitSystem")) {
                    	SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(), 
                    			2, context.getText(R.string.toast_prompt_system_shutdown).toString(), -1, false);
                    	MainInfo.GetInstance().Exit();
                    	finish();
                    }
                }
            };
            
            IntentFilter intentFilter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
            intentFilter.addAction("ExitSystem");
            intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
            intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
            intentFilter.addAction("android.intent.action.MEDIA_SHARED");
            intentFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
            intentFilter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
            intentFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
            // Media broadcasts carry the mount point as a file URI, and a filter with a data
            // scheme only matches intents with such data, so "ExitSystem" must also carry a file
            // URI to arrive.
            intentFilter.addDataScheme("file");
            registerReceiver(m_BR, intentFilter);
        }
	}
	
    public void onPause() {
        super.onPause();
    }

    /**
     * Catches an exit that happened while this activity was in the background.
     */
    public void onResume() {
        super.onResume();
        if (MainInfo.GetInstance().IsExit())
        	finish();
    }

    public void onDestroy() {
        super.onDestroy();
        if(m_BR != null) {
        	unregisterReceiver(m_BR);
        	m_BR = null;
        }
        // Stops whichever of the four search threads MainInfo currently holds, as APIMain does.
        if(MainInfo.GetInstance().GetPOISearchNetT() != null)
        {
        	MainInfo.GetInstance().GetPOISearchNetT().OnStop();
        }
        if(MainInfo.GetInstance().GetPOISearchT() != null)
        {
        	MainInfo.GetInstance().GetPOISearchT().OnStop();
        }
        if(MainInfo.GetInstance().GetPOISearchANetT() != null)
        {
        	MainInfo.GetInstance().GetPOISearchANetT().OnStop();
        }
        if(MainInfo.GetInstance().GetPOISearchAT() != null)
        {
        	MainInfo.GetInstance().GetPOISearchAT().OnStop();
        }
    }

    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	return super.onKeyUp(keyCode, event);
    }
    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the finish or reset code with its data and closes, so one result unwinds a
		// whole chain; other codes get default handling.
		if(resultCode == NaviTabActivity.ACTIVITY_FINISH || resultCode == NaviTabActivity.ACTIVITY_RESET){
			this.setResult(resultCode, data);
			this.finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
