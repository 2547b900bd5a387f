/*
 * Collects usage events into a static text buffer shared by all instances and by the receiver,
 * stores them in a private file, and later uploads that file to a statistics server. The
 * constructor sets appStarted, resolves the server from a string resource and records a start
 * line; each add method builds a tab-separated message that appendMsg prefixes with a timestamp
 * and the subscriber ID, writing to the file once the buffer passes 1024 characters. destroy
 * records an exit line, writes the buffer out and clears appStarted. As a broadcast receiver,
 * onReceive schedules an upload only when appStarted is false, the file has data and the active
 * network is not mobile; the file is deleted after a 200 response.
 */
package com.evleria.statinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.evleria.navi.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 用于统计在活动状态下的应用程序的启动信息。
 * 
 *
 */
public class AppInfo extends BroadcastReceiver {
	
	// 每行信息记录
	private static final char separator = '\t';
	/**
	 * Static, so one flag covers every instance and the receiver; while it is true, onReceive and
	 * the upload task do nothing.
	 */
	private static boolean appStarted = false;
	/**
	 * Created on first use and shared by the static and instance add methods.
	 */
	private static StringBuffer buffer = null;
	private static String fileName = "appstat.dat";
	private static String appletName = null;
	
	private static String baseUrl = null;
	/**
	 * Initialised from baseUrl while that is still null, so server stays null until setServer
	 * accepts a URL or the constructor is given an app name.
	 */
	private static String server = baseUrl;
	
	private Context context = null;
	/**
	 * Per instance; limits addActionInfo to 10 entries and is reset by destroy.
	 */
	private int actionInfoCount = 0;
	
	/**
	 * Leaves context null, so appendMsg on this instance writes the default subscriber ID and
	 * never flushes to the file.
	 */
	public AppInfo(){

	}
	
	/**
	 * 
	 * @param context  应用程序的上下文
	 * @param appName  应用程序的名字
	 * @param appVersion  应用程序的版本号
	 */
	public AppInfo(Context context, String appName, String appVersion)
	{
		this.context = context;
		// Set first so that a broadcast arriving while the app runs skips uploading.
		appStarted = true;
		setServer(context.getString(R.string.stat_server));
		
		// 指定了应用名时，服务器地址附带应用名
		if(appName != null)
		{
			appletName = appName;
			// Example: a base URL B and app name N give B?app=N.
			server = baseUrl + "?app=" + appName;
		}
				
		StringBuffer sb = new StringBuffer();
		
		// 操作类型：应用程序的启动
		sb.append("appstart");
		sb.append(separator);
		sb.append(appName);
		sb.append(separator);
		sb.append(appVersion);
		
		appendMsg(context, sb);
	}
	
	/**
	 * 应用程序退出时调用
	 * 表示应用程序的终止，之前收集的信息将被保存到磁盘中去。
	 */
	public void destroy()
	{
		// The exit line is appended before the flush so it is written in the same file write.
		StringBuffer sb = new StringBuffer("appexit");
		
		appendMsg(context, sb);
		
		if(context != null)
			saveFile(context);
		
		context = null;
		actionInfoCount = 0;
		// Clearing the flag lets the next broadcast upload the stored file.
		appStarted = false;
	}
	
	/**
	 * 重新指定统计信息的服务器地址
	 * @param serverUrl 服务器的地址
	 */
	public static void setServer(String serverUrl)
	{
		// URLs of 10 characters or fewer are ignored, leaving baseUrl and server unchanged.
		if(serverUrl == null || 10 >= serverUrl.length())
			return;
		
		baseUrl = serverUrl;
		
		// Keeps the app query parameter when a name was given earlier.
		if(appletName != null)
			server = baseUrl + "?app=" + appletName;
		else
			server = baseUrl;
	}
	
	/**
	 *
	 * @param context  应用程序的上下文
	 * @param msg  记录字符串
	 */
	private static void appendMsg(Context context, StringBuffer msg)
	{
		if(buffer == null)
			buffer = new StringBuffer();
		
		Calendar c = Calendar.getInstance();
		
		buffer.append(c.get(Calendar.YEAR));
		// Calendar months count from 0, hence the + 1; all fields are zero-padded so each line
		// starts with a fixed-width timestamp.
		buffer.append(String.format("%02d", c.get(Calendar.MONTH)+1));
		buffer.append(String.format("%02d", c.get(Calendar.DATE)));
		
		buffer.append(" ");
		
		buffer.append(String.format("%02d", c.get(Calendar.HOUR_OF_DAY)));
		buffer.append(":");
		buffer.append(String.format("%02d", c.get(Calendar.MINUTE)));
		buffer.append(":");
		buffer.append(String.format("%02d", c.get(Calendar.SECOND)));
		buffer.append(":");
		buffer.append(String.format("%03d", c.get(Calendar.MILLISECOND))); // 取0 - 999之间的毫秒值
		
		buffer.append(separator);
		buffer.append(getImsi(context));
		buffer.append(separator);
		
		buffer.append(msg);
		buffer.append("\n");
		
		// Writing needs a context; with a null context the buffer keeps growing past 1024.
		if(buffer.length() > 1024)
			saveFile(context);
	}
	
	/**
	 * 记录某个Activity的动作，最多记录10次
	 * @param activityname  激活的Activity的名字
	 * @param action  动作
	 * @param param  动作的参数
	 */
	public void addActionInfo(String activityname, String action, String param)
	{
		if(actionInfoCount < 10)
		{
			actionInfoCount++;
			addActionInfoEx(activityname, action, param);
		}
	}
	
	/**
	 * 记录某个Activity的动作
	 * @param activityname  激活的Activity的名字
	 * @param action  动作
	 * @param param  动作的参数
	 */
	public void addActionInfoEx(String activityname, String action, String param)
	{
		StringBuffer sb = new StringBuffer();
		
		// 操作类型
		sb.append("activity");
		sb.append(separator);
		sb.append(activityname);
		sb.append(separator);
		sb.append(action);
		sb.append(separator);
		sb.append(param);
		
		appendMsg(context, sb);
	}
	
	/**
	 * 记录在列表中搜索时的操作信息，如查看信息，翻页查看下一页信息等等操作
	 * @param keyword 搜索关键字
	 * @param total 搜索结果的总数
	 * @param curIndex 当前查看的信息在结果集中的位置
	 * @param param 搜索结果条目的信息
	 */
	public void addSearchListAction(String keyword, int total, int curIndex, String param)
	{	
		StringBuffer sb = new StringBuffer();
		
		// 操作类型
		sb.append("searchlist");
		sb.append(separator);
		sb.append(keyword);
		sb.append(separator);
		// Written as position over total, for example 3/20.
		sb.append(curIndex);
		sb.append("/");
		sb.append(total);
		sb.append(separator);
		sb.append(param);
		
		appendMsg(context, sb);
	}
	
	/**
	 * 记录程序中发生的错误信息
	 * @param error 错误内容
	 */
	public void addErrorInfo(String error)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("error");
		sb.append(separator);
		sb.append(error);
		
		appendMsg(context, sb);
	}
	
	/**
	 * 记录Widget发生的动作信息
	 * @param context 上下文信息
	 * @param action 动作
	 * @param param 动作的参数
	 */
	public static void addWidgetInfo(Context context, String action, String param)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("widget");
		sb.append(separator);
		sb.append(action);
		sb.append(separator);
		sb.append(param);
		
		appendMsg(context, sb);
	}
	
	/**
	 * 记录Widget发生错误时的错误信息
	 * @param context 上下文信息
	 * @param error 具体错误信息
	 */
	public static void addWidgetError(Context context, String error)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("widgeterror");
		sb.append(separator);
		sb.append(error);
		
		appendMsg(context, sb);
	}
	
	/**
	 *
	 * @param context  应用程序的上下文
	 * @return 本地缓存中数据的大小,以Byte为单位
	 */
	private long checkDataSize(Context context)
	{
		long res = 0;
		
		try
		{
			// 从 / data /data/pakageName/files 读取资料数据
			FileInputStream fis = context.openFileInput(fileName);
			if (fis != null)
			{
				// Uses available() on the open file as its size; a missing file throws, which is
				// caught, and 0 is returned.
				res = fis.available();
				fis.close();
			}
		}
		catch (Exception e)
		{

		}
		
		return res;
	}
	
	/**
	 * 
	 * @param context  应用程序的上下文
	 * @return 本地缓存
	 */
	private byte[] readFile(Context context)
	{
		byte[] res = (byte[]) null;
		
		try
		{
			// 从 / data /data/pakageName/files 读取资料数据
			FileInputStream fis = context.openFileInput(fileName);
			if (fis != null) {
				if (fis.available() > 0)
				{
					// Reads the whole file in a single read sized by available(); a missing or
					// empty file gives null.
					res = new byte[fis.available()];
					fis.read(res, 0, fis.available());
				}
				
				fis.close();
			}
		}
		catch (Exception e)
		{

		}

		return res;
	}
	
	/**
	 *
	 * @param context  应用程序的上下文
	 */
	private static void saveFile(Context context)
	{
		if(context == null)
			return;
		
		if(buffer == null || buffer.length() == 0)
			return;
		
		String string = buffer.toString();
		// The buffer is emptied before the space check and the write, so entries dropped there are
		// not kept for a later flush.
		buffer.setLength(0);
		
		try
		{
			File path = Environment.getDataDirectory();
			if(path != null)
			{
				StatFs stat = new StatFs(path.getPath());
				if(stat != null)
				{
					long blockSize = stat.getBlockSize();
					long availableBlocks = stat.getAvailableBlocks();
					long availableSize = blockSize * availableBlocks;
					
					// Needs the text length plus 5 KB of free space; for example 2000 characters
					// needs at least 7120 bytes free.
					if(string.length() + 5*1024 > availableSize)
						return;
				}
			}
			
			// 把资料数据写入 / data /data/pakageName/files
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_APPEND);
			if (fos != null)
			{
				try
				{
					fos.write(string.getBytes());
				}
				finally
				{
					fos.close();
				}
			}
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 *
	 * @param context 得到IMSI用到的应用程序上下文
	 * @return SIM卡的IMSI
	 */
	private static String getImsi(Context context)
	{
		// This default is returned when the context is null or the subscriber ID is null.
		String imsi = "000000000000000";
		
		if(context == null)
			return imsi;
		
		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if(telMgr.getSubscriberId() != null)
			imsi = telMgr.getSubscriberId();
		
		return imsi;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The server is re-read from resources on each broadcast, because static state may be
		// unset in this process.
		setServer(context.getString(R.string.stat_server));
		// 先确认服务器地址是有效的
		if(server == null || server.length() == 0)
			return;
		
		// 应用程序已经启动，则无法传输数据
		if(appStarted)
			return;
		
		// 如果缓存中没有数据，则不向服务器提交信息
		if(0 >= checkDataSize(context))
			return;
		
		// 检查手机是否联网
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm == null)
			return;
		
		// 仅在非移动网络下上传
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A null NetworkInfo means no active network; uploads happen only on available non-mobile
		// connections.
		if(ni != null && ni.isAvailable() && ni.getType() != ConnectivityManager.TYPE_MOBILE)
		{
			uploadStat(context);
		}
	}

	/**
	 * 上传数据到服务器
	 * @param context 应用程序上下文
	 */
	private void uploadStat(Context context)
	{	
		UploadTask upTask = new UploadTask(context);
		Timer timer = new Timer();
		upTask.timer = timer;
		// The task runs once after 10 seconds and cancels its own timer, so the timer thread ends
		// after the upload.
		timer.schedule(upTask, 10*1000);
	}
	
	/**
	 * 向服务器提交信息
	 */
	class UploadTask extends TimerTask
	{
		private Context tmpContext = null;
		private Timer timer = null;
		
		public UploadTask(Context ctx)
		{
			this.tmpContext = ctx;
		}
		
		/**
		 * Sends the first length bytes as an octet-stream POST; it returns true only for status
		 * 200, and the connection manager is shut down on both the success and the exception path.
		 */
		private boolean upload(byte[] buffer, int length)
		{
			boolean res = false;
			HttpClient httpclient = null;
			
			try
			{
				if (AppInfo.server == null || 6 > AppInfo.server.length())
					return false;
				
				httpclient = new DefaultHttpClient();
				
				String uri = AppInfo.server;
				
				HttpPost httppost = new HttpPost(uri);
				httppost.addHeader("Content-Type", "application/octet-stream");
				byte[] data = new byte[length];
				System.arraycopy(buffer, 0, data, 0, length);
				
				ByteArrayEntity byteEntity = new ByteArrayEntity(data);
				httppost.setEntity(byteEntity);
				
				// 同步方式发送请求，因为现在在子线程中执行
				HttpResponse rsp = httpclient.execute(httppost);
				
				if(rsp.getStatusLine().getStatusCode() == 200)
					res = true;
				
				httpclient.getConnectionManager().shutdown();
			}
			catch (Exception e)
			{
				if(httpclient != null)
					httpclient.getConnectionManager().shutdown();
				
			}
			
			return res;
		}

		@Override
		public void run()
		{
			if(timer != null)
				timer.cancel();
			Looper.prepare();

			// The body runs at most once, since every path ends in return or break; re-checking
			// appStarted after the delay drops the upload if the app started meanwhile.
			while (!appStarted)
			{
				if(AppInfo.server == null || AppInfo.server.length() == 0)
					return;
				
				byte[] buffer = readFile(tmpContext);
				if(buffer == null || buffer.length <= 0 || !upload(buffer, buffer.length))
					break;
				
				// The file is deleted only after a successful upload, so failed uploads keep the
				// data for the next broadcast.
				tmpContext.deleteFile(fileName);
				
				break;
			}
		}
	}
}
