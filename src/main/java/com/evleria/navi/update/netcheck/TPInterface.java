/*
 * Wraps one ToolUpdate so a caller can check for updates and run an APK download on a background
 * thread, with the result code reported through a Handler. setData must be called first. Until
 * then, each method that needs the download object returns 0, false or null, or does nothing.
 * start and continued first call stop, which pauses the running transfer and blocks until the
 * worker thread raises its finished flag. They then launch a new thread whose ToolUpdate result
 * code is posted to the Handler as the message's what value.
 */
package com.evleria.navi.update.netcheck;

import android.content.Context;
import android.os.Handler;

import java.io.File;

public class TPInterface {
	private ToolUpdate toolUpdate;
	private Handler mHandler;
	private Thread thread = null;
	/**
	 * Raised by the worker thread once ToolUpdate returns; stop polls it and lowers it again so
	 * the next run begins with it false.
	 */
	private volatile boolean m_bStopped = false;

	public TPInterface(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * 
	 * 初始化文件下载信息
	 * 
	 * @param context
	 *            ,上下文
	 * @param dirPath
	 *            ,下载文件的存储目录的绝对路径
	 * @param path_file
	 *            ,下载APK的名字
	 */
	public void setData(Context context, File dirPath, String path_file) {
		toolUpdate = new ToolUpdate(context, dirPath, path_file);
	}

	/**
	 * 
	 * 初始化文件下载信息
	 * 
	 * @param context
	 *            ,上下文
	 * @param path_file
	 *            ,下载文件在/sdcard下的路径，如"<NaviCtx>/appupdate.apk"
	 */
	public void setData(Context context, String path_file) {
		toolUpdate = new ToolUpdate(context, path_file);
	}

	/**
	 * 
	 * 获取当前文件下载的字节数
	 * 
	 * @return ,已下载的字节数
	 */
	public long getCount() {
		return (toolUpdate != null) ? toolUpdate.getCount() : 0;
	}

	/**
	 * 
	 * 更改文件下载路径
	 * 
	 * @param dirPath
	 *            ,更改的新路径
	 */
	public void changePath(File dirPath) {
		if(toolUpdate != null) {
			toolUpdate.changePath(dirPath);
		}
	}

	/**
	 * 
	 * 文件已经下载完成，检测该文件是否合格
	 * 
	 * @return ,文件是否可用
	 */
	public boolean checkFile() {
		return (toolUpdate != null) ? toolUpdate.checkFile() : false;
	}

	/**
	 * Static delegation, so it works before setData; it returns the server's reply text, or null
	 * when the request fails.
	 */
	public String checkUpdate(String appName, String ver, String MODEL, String scr, String platForm, String sinId,
	String mapDataVersion, String strUrl, String regId, String simInfo) {
		return ToolUpdate.checkUpdate(appName, ver, MODEL, scr, platForm, sinId, mapDataVersion, strUrl, regId, simInfo);
	}
	
	/**
	 * 
	 * 获取本地已下载文件的字节数
	 * 
	 * @return ,返回已下载文件的字节数
	 */
	public long getPosition() {
		return (toolUpdate != null) ? toolUpdate.getPosition() : 0;
	}

	/**
	 * 
	 * 检测该文件下载是否可以继续下载
	 * 
	 * @return ,该文件是否可以继续下载
	 */
	public boolean canContinue() {
		return (toolUpdate != null) ? toolUpdate.canContinue() : false;
	}

	/**
	 * 
	 * 检测文件下载是否处于下载状态
	 * 
	 * @return ,是否为下载状态
	 */
	public boolean isDownloading() {
		return (toolUpdate != null) ? toolUpdate.isDownloading() : false;
	}

	/** 中止线程 */
	public synchronized void stop() {
		// Returns at once when no worker has been started since the last stop, including before
		// any download.
		if (toolUpdate != null && thread != null) {
			toolUpdate.pause();
			// wait(200) releases this object's monitor and rechecks every 200 ms, since the worker
			// raises the flag without calling notify.
			while (!m_bStopped) {
				try {
					this.wait(200);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			thread = null;
			m_bStopped = false;
		}
	}

	/**
	 * 
	 * 从下载链接重新下载文件
	 * 
	 * @param torrentURL
	 *            ,下载文件的链接
	 */
	public void start(final String torrentURL) {
		if (toolUpdate != null) {
			stop();
			thread = new Thread() {
				public void run() {
					// Blocks until the transfer ends, pauses or fails; the returned
					// DOWNLOAD_FLAG_* code becomes the message's what value.
					int nExitCode = toolUpdate.start(torrentURL);
					// Raised before posting, so a stop() already waiting on the flag can return
					// without depending on the Handler.
					m_bStopped = true;
					mHandler.sendEmptyMessage(nExitCode);
					super.run();
				}
			};
			thread.start();
		}

	}

	/**
	 * 
	 * 继续下载该文件
	 * 
	 * @param torrentURL
	 *            ,下载文件的链接
	 */
	public void continued(final String torrentURL) {
		if (toolUpdate != null) {
			stop();
			thread = new Thread() {
				public void run() {
					// Resumes from the current length of the local file rather than truncating it.
					int nExitCode = toolUpdate.continued(torrentURL);
					m_bStopped = true;
					mHandler.sendEmptyMessage(nExitCode);
					super.run();
				}
			};
			thread.start();
		}
	}

	/**
	 * 
	 * 暂停文件的下载
	 */
	public void pause() {
		// Only raises the pause flag; unlike stop it neither waits for the worker thread nor
		// clears the thread reference.
		if (toolUpdate != null) {
			toolUpdate.pause();
		}
	}

	/**
	 * 
	 * 还原下载文件的存储路径
	 * 
	 * @param dirPath
	 *            ,下载文件的还原路径
	 */
	public File restoreApk(File dirPath) {
		return (toolUpdate != null) ? toolUpdate.restoreApk(dirPath) : null;
	}

	/**
	 * 
	 * 删除下载的文件
	 */
	public boolean delete() {
		return (toolUpdate != null) ? toolUpdate.delete() : false;
	}

	/** 检测可用空间是否足够(byte) */
	public boolean checkAvailable(String pathFile, long fileSize) {
		return ToolUpdate.checkAvailable(pathFile, fileSize);
	}
}
