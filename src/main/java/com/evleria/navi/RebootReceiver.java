/*
 * Checks for a software update after receiving a broadcast, and starts the main screen when one is
 * found. One timer runs the network check after 60 seconds on its own thread. Another timer sets a
 * stop flag at 70 seconds. A result that arrives after the flag is set is ignored. When parse
 * finds an update, it fills a bundle with the update details. startAct then hands that bundle,
 * with "showversion" set, to Main.
 */
package com.evleria.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evleria.navi.update.Utils;
import com.evleria.navi.update.netcheck.TPInterface;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 接收广播后延时检测软件更新，有更新时启动主界面
 */
public class RebootReceiver extends BroadcastReceiver {

	/**
	 * Context from the latest onReceive, used by the timer thread for the check and to start the
	 * activity.
	 */
	private Context mContext;
	/**
	 * Update details filled by parse and sent to Main by startAct; onReceive creates a new one
	 * each time.
	 */
	private Bundle mBundle;
	private boolean m_bStop=false;  //是否停止更新检测

    @Override 
    public void onReceive(Context context, Intent intent) {
  		mContext = context;
  		//70秒后停止检测
		new Timer().schedule( new TimerTask(){
			// Set from a timer thread and read from another, it limits how late a result may still
			// open the main screen.
			public void run() { m_bStop = true; } }, 70*1000  );  
		
		mBundle = new Bundle();
		
		// The check runs 60 s after the broadcast, on the timer's thread rather than the
		// receiver's.
		new Timer().schedule( new TimerTask(){
		public void run() { 
       	    String strResponse=checkUpdate(mContext);
       	    boolean bHaveUpdate=false;
       	    if(strResponse!=null && !strResponse.trim().equals(""))
       	    	bHaveUpdate = parse(strResponse);
       	    
       	   // If the check takes longer than 10 s, the 70 s stop flag is already set and the found
       	   // update is dropped.
       	   if(!m_bStop && bHaveUpdate)
		    	startAct(mContext);
		    }
		}, 60*1000  );      
    } 
    
    
   	//检查更新,此方法有长时间网络处理，应放入线程中执行
   private String checkUpdate(Context context)
   {
   	Utils tools = new Utils(context);
	// When CheckFiles fails, no network request is made and no update is reported.
	if(!MainInfo.GetInstance().CheckFiles())
		return null;

	TPInterface ip = new TPInterface(null);
	
 	// Dots in the installed version are replaced by underscores, e.g. "1.2.3" becomes "1_2_3".
 	String apk_name = ip.checkUpdate("", tools.getInstalledVersion().replace(".", "_"),Utils.type, tools.Translate(tools.Getdisplaly()),
				String.valueOf(Utils.sysVersion),String.valueOf(MainInfo.GetInstance().IsFunctionWork_SingedType()),
				 MainInfo.GetInstance().GetMapDataVersionString(),context.getString(R.string.update_server),
				 String.valueOf(MainInfo.GetInstance().IsFunctionWork_Register()),MainInfo.GetInstance().getSimInfo(context));
	if(apk_name != null)
		return apk_name;

   	return null;
   }
   
   
	//返回值表示是否要升级
    private boolean parse(String sRes){
    	// The response is a list of key=value pairs separated by ";". Only the first "=" splits,
    	// so "KEY=a=b=" stores "a=b=".
    	String[] pstrRes = sRes.split(";");
    	HashMap<String,String> hMap = new HashMap<String,String>();
    	for(int i=0;i<pstrRes.length;i++){
    		if(pstrRes[i] != null){
	    		String pstrT[] = pstrRes[i].split("=", 2);
	    		if((pstrT != null) && (pstrT.length==2))
	    			hMap.put(pstrT[0], pstrT[1]);
    		}
    	}
    	
    	// A response without a RES key counts as no update.
    	String strTemp = hMap.get("RES");
    	if(strTemp == null)
    		return false;
    	else{
    		// RES must be an integer; a non-numeric value makes Integer.parseInt throw.
    		int nRes = Integer.parseInt(strTemp);
    		// Only RES=0 means an update; keys missing from the response are stored in the bundle
    		// as null.
    		if(nRes == 0){//可升级
				mBundle.putString("apk", hMap.get("FILENAME"));
				mBundle.putString("version", hMap.get("VER"));
				mBundle.putString("key", hMap.get("KEY"));
				mBundle.putString("pack", hMap.get("PACK"));
				mBundle.putString("all_size", hMap.get("FILESIZE"));
    			return true;
    		}
    		else  //不用升级
    			return false;
    	}
    }
       
    /**
     * Starts Main as a launcher entry with the update bundle; FLAG_ACTIVITY_NEW_TASK is needed
     * because the context here is not an activity.
     */
    private void startAct(Context context) {
    	String action = "android.intent.action.MAIN";
    	String category = "android.intent.category.LAUNCHER";
    	Intent mIntent = new Intent(context, Main.class);   //程序主界面
    	// "showversion" is added at launch, so it is present only when an update was found.
    	mBundle.putBoolean("showversion", true);
    	mIntent.setAction(action);
    	mIntent.addCategory(category);
    	mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	mIntent.putExtras(mBundle);
    	context.startActivity(mIntent);
    }
}
