/*
 * Runs the app upgrade flow. An instance starts a check thread that reports results to the
 * caller's Handler. The static handlers turn those messages into dialogs, spoken messages and
 * download calls on a shared TPInterface. Check results such as the URL, file name, version, key,
 * package and size are kept in static fields. Those fields are read later by the download branch
 * and by the progress receiver, so they hold whatever the last message set. StartDownloadListener
 * registers the progress receiver and StopDownloadListener unregisters it, so calls should be
 * paired.
 */
package com.evleria.navi.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleria.navi.MainInfo;
import com.evleria.navi.update.netcheck.TPInterface;
import com.evleria.navi.update.netcheck.ToolUpdate;
import com.evleria.tts.SoundPlayerControler;

import java.io.File;

public class UpgradeInterface {
	
	/**
	 * Values 778 to 788; handleMessageDownload switches on ToolUpdate's flags, not on these.
	 */
	public final static int DOWNLOAD_FLAG_URL_WRONG = 778;							//Url地址错误
	public final static int DOWNLOAD_FLAG_SUCCESS = 779;		
	public final static int DOWNLOAD_FLAG_FAIL = 780;								//下载失败
	public final static int DOWNLOAD_FLAG_PAUSE = 781;								//暂停
	public final static int DOWNLOAD_FLAG_FILE_NOT_FOUND = 782;
	public final static int DOWNLOAD_FLAG_CONTINUE_WRONG = 783;						//未到断点
	public final static int DOWNLOAD_FLAG_CONTINUE_FILE_WRONG = 784;
	public final static int DOWNLOAD_FLAG_CONTINUE_SUCCESS = 785;	
	public final static int DOWNLOAD_FLAG_START = 786;	
	public final static int DOWNLOAD_FLAG_DATA_UPDATA = 787;	
	public final static int DOWNLOAD_FLAG_CONTINUED = 788;
	
	private Context mContext = null;
	private Handler UpgradeHandler = null;
	
	private UpgradeCheckThread 		mCheckThread = null;
	public static String strNewVersionNum = "";
	public static int nNewVersionTotalSize = 0;
	public static String apk = null;
	public static String key = null;
	public static String pack = null;
	public static String name = null;
	public static boolean bIsUpdate = false;
	public static ProgressBar mProgressBar = null;
	public static TextView	m_otDesc = null;
	public static File file = null;
	/**
	 * Built in the constructor around the caller's Handler, and replaced by each new instance; the
	 * static handlers and the receiver use whichever one is current.
	 */
	public static TPInterface tp = null;
	
	/**
	 * Message codes run from 769 to 772, so they stay apart from the download flag range.
	 */
	private final static int MSG_BASE_UPGRADE 	   			= 768;
	public final static int MSG_UPGRADE_NET_ERROR  	   		= MSG_BASE_UPGRADE+1;		// 获取最新版本信息失败
	public final static int MSG_UPGRADE_NOW_IS_NEW 	   		= MSG_BASE_UPGRADE+2;		// 当前是最新版本
	public final static int MSG_UPGRADE_FIND_NEW	   		= MSG_BASE_UPGRADE+3;		// 发现新版本
	public final static int MSG_UPGRADE_START_DOWNLOAD 		= MSG_BASE_UPGRADE+4;		// 开始下载最新版本	
	
	public UpgradeInterface(Context context,Handler handler)
	{
		this.mContext = context;
		this.UpgradeHandler = handler;
		
		//下载类
		tp = new TPInterface(handler);
	}
	
	/**
	 * Reuses an existing check thread; only UpgradeCheckStop clears the field, so a later start
	 * builds a fresh one.
	 */
	public void UpgradeCheckStart()
	{
		if( this.mCheckThread == null )
		{
			this.mCheckThread = new UpgradeCheckThread(this.mContext,this.UpgradeHandler);
		}
		// 开始检测
		this.mCheckThread.start();
	}
	
	public void UpgradeCheckStop()
	{
		if( this.mCheckThread != null )
		{
			this.mCheckThread.Stop();
			this.mCheckThread = null;
		}
	}
	
	// 处理handler消息,检测服务器是否有新版本的线程
	public static boolean handleMessageVCheck(Message msg, Activity act)
	{
		Bundle mBundle = null;
		// Returns true for the upgrade codes it knows and false otherwise, so callers can pass
		// other messages on.
		switch(msg.what)
		{
			case UpgradeInterface.MSG_UPGRADE_NET_ERROR:
			case UpgradeInterface.MSG_UPGRADE_NOW_IS_NEW:
				break;
			case UpgradeInterface.MSG_UPGRADE_FIND_NEW:
				// 发现新版本
				if( msg.obj != null )
				{
					mBundle = (Bundle) msg.obj;
					if (mBundle != null && mBundle.containsKey("apk") ) {			
						apk = mBundle.getString("apk");

						// The file name is the last path segment, taken before the SIM suffix is
						// appended: "a/b/app.apk" gives "app.apk".
						String[] temp = apk.split("/");
						name = temp[temp.length-1];
						apk = apk + MainInfo.GetInstance().getSimInfo(act);
						strNewVersionNum = mBundle.getString("version");
						key = mBundle.getString("key");
						pack = mBundle.getString("pack");

						// bIsUpdate only changes when "update" is present, otherwise it keeps the
						// value from an earlier message; only "1" makes it true.
						if( mBundle.getString("update") != null )
							bIsUpdate  = mBundle.getString("update").equals("1");

						//下载
						if(mBundle.getString("all_size") != null)
							nNewVersionTotalSize = Integer.parseInt((mBundle.getString("all_size")));

						// The folder path is the data path with "apk" appended directly, no
						// separator added here.
						file = new File(MainInfo.GetInstance().GetDataPath()+"apk");
						File file_update = new File(file, name);
						// A dialog appears only for a flagged update: the finish dialog if a file
						// of exactly the announced size exists, otherwise the new-version dialog,
						// removed first so it is rebuilt.
						if(bIsUpdate)
						{
							//为更新
							if(file != null && file.exists() && file_update != null && file_update.exists() && file_update.length() == nNewVersionTotalSize) {				
								//文件已存在并且已下载完成
								act.showDialog(UpgradeDialog.DIALOG_UPGRADE_FINISH_NOINSTALL);						
							} else {
								//文件没有下载或者下载失败
								act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_NEW);
								act.showDialog(UpgradeDialog.DIALOG_UPGRADE_NEW);
							}
						}
					}
				}	
				break;
			case UpgradeInterface.MSG_UPGRADE_START_DOWNLOAD:

				// If the bundle is missing or has no "apk", the fields set by an earlier message
				// are used below.
				if( msg.obj != null )
				{
					mBundle = (Bundle) msg.obj;
					if (mBundle != null && mBundle.containsKey("apk") ) {	
						apk = mBundle.getString("apk");

						String[] temp = apk.split("/");
						name = temp[temp.length-1];
						apk = apk + MainInfo.GetInstance().getSimInfo(act);
						strNewVersionNum = mBundle.getString("version");
						key = mBundle.getString("key");
						pack = mBundle.getString("pack");

						//下载
						if(mBundle.getString("all_size") != null)
							nNewVersionTotalSize = Integer.parseInt((mBundle.getString("all_size")));
					}
				}
				file = new File(MainInfo.GetInstance().GetDataPath()+"apk");
				File file_download = new File(file, name);
				// A local file whose length equals the announced size counts as complete, and no
				// download starts.
				if(file != null && file.exists() && file_download != null && file_download.exists() && file_download.length() == nNewVersionTotalSize) {				
					//文件已存在并且已下载完成
					act.showDialog(UpgradeDialog.DIALOG_UPGRADE_FINISH_NOINSTALL);						
				}
				else{
					//文件没有下载或者下载失败
					if(UpgradeDialog.prepareDownload(act)){
						// The folder and file name are handed over before getCount is read to
						// choose a branch.
						tp.setData(act,file,name);
						//获取当前下载的位置
						if(tp.getCount() == nNewVersionTotalSize){	
							//文件下载完成
							act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_DOWNLOADING);
							if((file != null && file.exists())){
								act.showDialog(UpgradeDialog.DIALOG_UPGRADE_FINISH);
							}
							// This break and the one after the error message skip the downloading
							// dialog below.
							break;
						} else if(tp.getCount() == 0){//从头下载
							tp.start(apk);
						} else if (tp.getCount() > 0 && tp.getCount() < nNewVersionTotalSize){//断点续传
							tp.continued(apk);
						} else if (tp.getCount() > nNewVersionTotalSize){//断点续传
							String info = "\u7ee7\u7eed\u4e0b\u8f7d\u51fa\u9519\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d";
							SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(),
									1, info, -1, false);
							break;
						}
						// Removed before showing so the dialog is built again rather than reused.
						act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_DOWNLOADING);
						act.showDialog(UpgradeDialog.DIALOG_UPGRADE_DOWNLOADING);
					}
				}
				break;
			default:
				return false;
		}
		return true;
	}
	
	public static boolean handleMessageDownload(Message msg, Activity act)
	{
		// Returns true for every message, including ones not listed here.
		switch (msg.what){
		case ToolUpdate.DOWNLOAD_FLAG_FAIL:
			{
				String message = "\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(),
						1, message, -1, false);
				break;
			}
		case ToolUpdate.DOWNLOAD_FLAG_SUCCESS:
			// Both dialogs are removed so the finish dialog is shown freshly built.
			act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_DOWNLOADING);
			act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_FINISH);
			act.showDialog(UpgradeDialog.DIALOG_UPGRADE_FINISH);
			break;
		case ToolUpdate.DOWNLOAD_FLAG_CONTINUE_FILE_WRONG:
			SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(),
					1, "\u4e0b\u8f7d\u6587\u4ef6\u51fa\u9519\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d", -1, false);
			break;
		case ToolUpdate.DOWNLOAD_FLAG_URL_WRONG:
			SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(),
					1, "\u94fe\u63a5\u9519\u8bef", -1, false);
			break;
		case ToolUpdate.DOWNLOAD_FLAG_CONTINUE_WRONG:
			SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(),
					1, "\u7ee7\u7eed\u4e0b\u8f7d\u51fa\u9519\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d", -1, false);
			break;
		} 
		
		return true;
	}

	private BroadcastReceiver state_listener=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts whose "flag" extra is true trigger an update; a missing extra
			// defaults to false.
			boolean flag=intent.getBooleanExtra("flag", false);
			if(flag){	

				if(MainInfo.GetInstance().getNaviControler() != null )
				{
				// The widget updates are posted to the navigation controller's UI thread, and
				// nothing happens while that controller is null.
				MainInfo.GetInstance().getNaviControler().runOnUiThread(new Runnable() { 
					public void run() { 
						if(tp != null){
							long cur =  tp.getCount();
							// Skipping sizes 0 and -1 avoids dividing by zero and showing a
							// negative percentage.
							if((nNewVersionTotalSize != 0) && (nNewVersionTotalSize != -1))
							{
								// Example: 512000 bytes of 2048000 gives 25, shown as
								// "25%(500KB/2000KB)" with integer division.
								int proNum = (int)((100 * cur)/nNewVersionTotalSize);
								// mProgressBar and m_otDesc must already be assigned when a
								// broadcast with flag true arrives.
								mProgressBar.setProgress(proNum);		
								StringBuffer result = new StringBuffer();
								result.append(proNum).append("%").append("(").append(cur/1024).append("KB").append("/").append(nNewVersionTotalSize/1024).append("KB").append(")");
								String strMsg = result.toString();
								m_otDesc.setText(strMsg);
							}
						}	
					} 
				});
				}
			}
		}
	};
	
	/**
	 * Listens for the "DOWNLOAD" action; nothing is registered while the navigation controller is
	 * null.
	 */
	public void StartDownloadListener()
	{
		if(MainInfo.GetInstance().getNaviControler() != null )
		{
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("DOWNLOAD");
			MainInfo.GetInstance().getNaviControler().registerReceiver(state_listener, myIntentFilter);
		}
	}
	
	public void StopDownloadListener()
	{
		if(MainInfo.GetInstance().getNaviControler() != null )
		{
			// Android throws IllegalArgumentException if this receiver was never registered, for
			// example when the controller was null at start.
			MainInfo.GetInstance().getNaviControler().unregisterReceiver(state_listener);
		}
	}
	
}
