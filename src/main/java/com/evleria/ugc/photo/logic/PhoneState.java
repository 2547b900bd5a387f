/*
 * Classifies the active network and shows a prompt dialog for it. promptState stores the context
 * in a static field that netState reads, so promptState must be called before netState is used on
 * its own. With no network the prompt has one button; mobile and Wi-Fi get confirm and cancel
 * buttons that set the static isState. Any other type returns true with no dialog. The dialog
 * helpers return isState as it stands when show() returns; a click changes only what later calls
 * return.
 */
package com.evleria.ugc.photo.logic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class PhoneState {
	public static final int MOBILE_NET =100;
	public static final int WIFI_NET = 1;
	public static final int UNKONOWN_NET = 0;
	public static final int NO_NET =-1;
	static Context context;
	private static boolean isState = false;
	public static boolean promptState(Context context){
		PhoneState.context = context;
		// netState is evaluated up to three times here, and each call queries ConnectivityManager
		// again.
		if(netState() == NO_NET ){
			return createNoNETDialog("没有发现可用网络，请检查网络状态!");
		}else if(netState()==MOBILE_NET){
			return createNetPromptDialog("使用移动网络将产生数据流量费用!");
		}else if(netState()==WIFI_NET){
			return createNetPromptDialog("系统使用wifi传送数据!");
		}else{
			return true;
		}
	}
	
	private static boolean createNoNETDialog(String message){
		new AlertDialog.Builder(context)
		.setTitle("提示:")
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				isState = false;
			}
		}).show();
		return isState;
	}
	
	private static boolean createNetPromptDialog(String message){
		new AlertDialog.Builder(context)
		.setTitle("提示:")
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				isState = true;
			}
		})
		.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				isState = false;
			}
		}).show();
		return isState;
	}
	
	
	
	public static int netState(){
		//得到连接管理器对象
		ConnectivityManager mConnectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// No active network gives NO_NET, which leads to the one-button dialog.
		if(info == null){
			return NO_NET;
		}
		int netType = info.getType();
		int netSubtype = info.getSubtype();
		if (netType == ConnectivityManager.TYPE_WIFI) {
			return WIFI_NET;
		} else if (netType == ConnectivityManager.TYPE_MOBILE) {
			// 100 is the value of MOBILE_NET.
			return 100;
		}
		// Types other than Wi-Fi and mobile give UNKONOWN_NET, for which promptState returns true.
		return UNKONOWN_NET;
	}
}
