/*
 * Runs a one-shot update check on a background thread and reports the outcome to the given
 * Handler. checkUpdate gathers app and device details and sends them through TPInterface. parse
 * reads the reply and fills mBundle when a new version is offered. The Handler receives a network
 * error for a null reply, otherwise a found-new or up-to-date message carrying mBundle.
 */
package com.evleria.navi.update;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.navi.update.netcheck.TPInterface;

import java.util.HashMap;

public class UpgradeCheckThread extends Thread {
	
	/**
	 * Read only once at the start of run, so Stop has an effect only if it is called before the
	 * thread begins.
	 */
	private boolean bIsRun = true;
	private Context mContext = null;
	private Handler mHandler = null;
	private Bundle mBundle;
	
	public UpgradeCheckThread(Context context, Handler hander) {
		mContext = context;
		mHandler = hander;
	}
	
	public void Stop() {
		bIsRun = false;
	}

	public void run() {
		if(bIsRun) {
			String res = checkUpdate(mContext);
			
			if (res == null) {
				mHandler.sendEmptyMessage(UpgradeInterface.MSG_UPGRADE_NET_ERROR);
				return;
			}
			else {
				boolean update = false;
				// A blank reply counts as no update and is reported as up to date; mBundle then
				// keeps its previous value, null unless an earlier parse filled it.
				if(res != null && !res.trim().equals(""))
					update = parse(res);
				
				if(update) {
					mHandler.sendMessage(mHandler.obtainMessage(UpgradeInterface.MSG_UPGRADE_FIND_NEW, mBundle));
				}
				else {
					mHandler.sendMessage(mHandler.obtainMessage(UpgradeInterface.MSG_UPGRADE_NOW_IS_NEW, mBundle));
				}
			}
		}
	}
	
	private String checkUpdate(Context context) {
		Utils tools = new Utils(context);
		TPInterface tpi = new TPInterface(null);
		String version = tools.getInstalledVersion();
		// Dots become underscores, so "2.1.3" is sent as "2_1_3".
		version = version.replace(".", "_");
		String type = Utils.type;
		String display = tools.Translate(tools.Getdisplaly());
        String sysVersion = String.valueOf(Utils.sysVersion);
        MainInfo.GetInstance();
        String IsDownloadVersion = String.valueOf(MainInfo.IsDownloadVersion()?"1":"0");
        // Two flags joined as text: "1" or "0" for the download version, then the signed-type
        // value in string form.
        String FunctionFlag = IsDownloadVersion+
        		MainInfo.GetInstance().IsFunctionWork_SingedType();
        String mapDataVeriosn = MainInfo.GetInstance().GetMapDataVersionString();
        String updateServer = context.getString(R.string.update_server);
        String regFlag = String.valueOf(MainInfo.GetInstance().IsFunctionWork_Register());
        String sim_str = MainInfo.GetInstance().getSimInfo(context);
        
        String apk_name = tpi.checkUpdate("", version, type, display, 
                    sysVersion, FunctionFlag, mapDataVeriosn, updateServer, 
                    regFlag, sim_str);
		
		
		return apk_name;
	}
	
	// The response is a ';'-separated list of KEY=VALUE pairs; a value may itself contain '='.
	private boolean parse(String sRes) {
		String[] results = sRes.split(";");
		
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < results.length; i++) {
			if(results[i] == null)
				continue;
			
			// Limit 2 splits at the first '=' only, so "KEY=a=b" maps KEY to "a=b"; pieces with no
			// '=' are dropped, and a later duplicate key overwrites an earlier one.
			String[] pair = results[i].split("=", 2);
			
			if(pair != null && pair.length == 2)
				map.put(pair[0], pair[1]);
		}
		
		String resCode = map.get("RES");
		if(resCode == null)
			return false;
		
		// A non-numeric RES value makes parseInt throw NumberFormatException.
		int res = Integer.parseInt(resCode);
		boolean isnew = false;
		
		switch (res) {
		// Only code 0 means a new version, and its fields are copied into mBundle for the handler;
		// codes 1 and -6, and any other code, leave the result false.
		case 0:
			
			mBundle = new Bundle();
			mBundle.putString("apk", map.get("FILENAME"));
			mBundle.putString("version", map.get("VER"));
			mBundle.putString("key", map.get("KEY"));
			mBundle.putString("pack", map.get("PACK"));
			mBundle.putString("all_size", map.get("FILESIZE"));
			mBundle.putString("update", map.get("UPDATE"));
			isnew = true;
			break;
		case 1:
			isnew = false;
			break;
		case -6:
			isnew = false;
			break;
		default:
			break;
		}
		
		return isnew;
	}
}
