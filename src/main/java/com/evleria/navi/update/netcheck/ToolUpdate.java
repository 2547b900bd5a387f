/*
 * Queries an update server and downloads an APK over HTTP into one local file, counting bytes
 * written. It broadcasts a DOWNLOAD intent when a transfer starts, pauses or succeeds, and after
 * every four buffers in between. start downloads from byte zero. continued resumes from the local
 * file's length after checking that the file's last ten bytes match the server's. The pause flag
 * is static and volatile, so every instance shares it: pause raises it, the copy loop checks it
 * per buffer, and results come back as DOWNLOAD_FLAG_* codes.
 */
package com.evleria.navi.update.netcheck;

import android.content.Context;
import android.content.Intent;
import android.os.StatFs;
import android.util.Log;
import android.webkit.URLUtil;

import com.evleria.maplet.tools.ByteBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ToolUpdate {

	private Context mContext;
	private File file = null;
	/**
	 * Starts as the file length at construction, is reset to zero by start and to the file length
	 * by continued, then grows by each buffer written.
	 */
	private long count;// 文件已下载字节

	private Intent intent;

	public static final String ACTION_PROGRESS_DOWNLOAD = "DOWNLOAD";

	/** 文件下载成功 */
	public static final int DOWNLOAD_FLAG_SUCCESS = 1;
	/** 下载链接错误 */
	public static final int DOWNLOAD_FLAG_URL_WRONG = 0;
	/** 文件下载失败(多由网络问题) */
	public static final int DOWNLOAD_FLAG_FAIL = 2;
	/** 文件暂停下载 */
	public static final int DOWNLOAD_FLAG_PAUSE = 3;
	/** 创建文件失败(多由sd卡不存在或存储空间不够) */
	public static final int DOWNLOAD_FLAG_FILE_NOT_FOUND = 4;
	/** 文件已存在，但与服务器数据不一致，需要重试 */
	public static final int DOWNLOAD_FLAG_CONTINUE_WRONG = 5;
	/** 文件不存在，不能使用继续下载功能，需重头下载 */
	public static final int DOWNLOAD_FLAG_CONTINUE_FILE_WRONG = 6;
	/** 文件继续下载成功 */
	public static final int DOWNLOAD_FLAG_CONTINUE_SUCCESS = 7;

	/** 下载控制 */
	private static volatile boolean mBPause = true;
	/** 文件缓存大小1K */
	private static final int BUFFER_SIZE = 1 * 1024;

	public ToolUpdate(Context context, File dirPath, String path_file) {
		mContext = context;
		this.file = new File(dirPath, path_file);
		intent = new Intent(ACTION_PROGRESS_DOWNLOAD);
		// File.length() gives 0 for a missing file, so a new download starts the count at zero.
		this.count = file.length();
	}

	public ToolUpdate(Context context, String pathFile) {
		mContext = context;
		this.file = new File("/sdcard", pathFile);
		intent = new Intent(ACTION_PROGRESS_DOWNLOAD);
		this.count = file.length();
	}

	public long getCount() {
		return count;
	}

	public File getFile() {
		return file;
	}

	public void changePath(File dirPath) {
		// Acts only when the target directory differs from the current parent. A non-empty file is
		// moved with renameTo, and nothing changes if the move fails. An empty or missing file is
		// deleted, and the object then points at the new location.
		if (!file.getParent().equals(dirPath.getAbsolutePath())) {
			File tempFile = new File(dirPath, file.getName());
			if (file != null && file.length() > 0) {
				if (!file.renameTo(tempFile)) {
					return;
				}
			}
			file.delete();
			file = tempFile;
			count = file.length();
		}
	}

	public boolean checkFile() {
		// Checks only that the file exists and its name ends in "apk"; neither size nor content is
		// examined.
		return file.exists() && file.getName().endsWith("apk");
	}
	
	private static String getInput2(String url2) {
		InputStream is = null;
		try {
			URL url = new URL(url2);
			
			URLConnection connection = url.openConnection();
			try {
				is = connection.getInputStream();
			} catch (SocketException e) {
				// A socket failure while connecting returns null, the same as any other failure
				// below.
				return null;
			}
			
			// Reads the whole reply into an array that starts at 8192 bytes and grows by 4096 each
			// time it fills. For example, a 10000-byte reply ends in a 12288-byte array.
			int nSize = 1*1024*8;
			int nCount = 0;
			BufferedInputStream buffer = new BufferedInputStream(is,nSize);
			byte[] data = new byte[nSize];
			
			int nRes = buffer.read(data,0,nSize);
			while(nRes != -1) {
				nCount += nRes;
				if(nCount >= nSize) {
					nSize += 1*1024*4;
					byte[] dataT = new byte[nSize];
					ByteBuffer.wrap(dataT).put(data, 0, nCount);
					data = dataT;
				}
				nRes = buffer.read(data, nCount, nSize-nCount);
			}
			
			is.close();
			buffer.close();
			
			String strRes = null;
			if(data != null) {
				// Decodes the full array, including the unused zero bytes past the data; trim()
				// strips them because it removes characters at or below U+0020.
				strRes =  new String(data,0,nSize,"UTF-8").trim();
			}
			
			return strRes;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Parameters are appended in a fixed order. simInfo is appended unencoded and only when it
	 * begins with "&", so it has to be a ready-made query fragment.
	 */
	public static String checkUpdate(String appName, String VER, String model, String scr, String platForm, String sinId, String mapDataVersion, String strUrl,String regId,String simInfo) {
		StringBuffer sb = new StringBuffer();
		sb.append(strUrl)
		.append("?SCR=")
		.append(encodeParam(scr))
		.append("&PLATFORM=")
		.append(encodeParam(platForm))
		.append("&VER=")
		.append(encodeParam(VER))
		.append("&SINID=")
		.append(encodeParam(sinId))
		.append("&MAPDATAVER=")
		.append(encodeParam(mapDataVersion))
		.append("&REG=")
		.append(encodeParam(regId))
		.append("&MODEL=")
		.append(encodeParam(model));
		if (simInfo != null && simInfo.startsWith("&")) {
			sb.append(simInfo);
		}
		Log.d("freeze", sb.toString());
		String strRes = getInput2(sb.toString());
		return strRes;
	}

	private static String encodeParam(String value) {
		try {
			// String.valueOf turns null into the text "null", so a null parameter is sent as that
			// word.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	public long getPosition() {
		return file.exists() ? file.length() : 0;
	}

	public boolean canContinue() {
		// Needs a non-empty local file and no transfer running; because the flag is static, a
		// download by any instance counts as running.
		return file.exists() && file.length() > 0 && mBPause;
	}

	public boolean isDownloading() {
		return !mBPause;
	}

	/** 下载文件
	 */
	private int download(long pos, String torrentURL) {
		// A URL that is not http or https leaves the file untouched and reports the paused state.
		if (!URLUtil.isNetworkUrl(torrentURL)) {
			mBPause = true;
			sendBroadcast();
			return DOWNLOAD_FLAG_URL_WRONG;
		}
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			mBPause = true;
			sendBroadcast();
			return DOWNLOAD_FLAG_FILE_NOT_FOUND;
		}
		
		// 续传时回退若干字节，用于校验本地文件与服务器数据是否一致
		int nFileSize = 10;
		// Example: a 1000-byte file gives pos 990, so the request asks for bytes=990- and local
		// bytes 990-999 are compared with the first ten bytes received. Files of ten bytes or
		// fewer fall back to pos 0 and are rewritten from the start.
		pos -= nFileSize;
		if(pos < 0) {
			pos = 0;
		}

		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) new URL(torrentURL).openConnection();
		} catch (Exception e) {
			return DOWNLOAD_FLAG_FAIL;
		}
		InputStream is;
		try {
			if (pos > 0) {
				conn.setRequestProperty("RANGE", "bytes=" + pos + "-");
				fis = new FileInputStream(file);
			} else {
				// Opening without append truncates the file here, before the connection is made.
				fos = new FileOutputStream(file);
			}
			is = conn.getInputStream();
			if (pos > 0) {
				byte[] buffer_file = new byte[nFileSize];
				byte[] buffer_conn = new byte[nFileSize];
				fis.skip(pos);
				fis.read(buffer_file);
				int nRead = 0;
				while (nRead < nFileSize) {
					int n = is.read(buffer_conn, nRead, nFileSize - nRead);
					if (n == -1) {
						break;
					}
					nRead += n;
				}
				for (int i = 0; i < nFileSize; i++) {
					if (mBPause) {
						if(fis != null) {
							fis.close();
							fis = null;
						}
						if(is != null) {
							is.close();
						}
						
						return DOWNLOAD_FLAG_PAUSE;
					}
					// On a mismatch the file is left as it is and CONTINUE_WRONG is returned, so
					// the caller can restart with start.
					if (buffer_file[i] != buffer_conn[i]) {
						if(fis != null) {
							fis.close();
							fis = null;
						}
						if(is != null) {
							is.close();
						}
						return DOWNLOAD_FLAG_CONTINUE_WRONG;
					}
				}
			}
			if(fis != null) {
				fis.close();
				fis = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mBPause = true;
			sendBroadcast();
			return DOWNLOAD_FLAG_FAIL;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		boolean bAll = false;
		try {
			if (pos > 0) {
				// Append mode keeps the verified prefix, and the ten compared bytes were already
				// read from the stream, so the next byte read belongs at the file's current end.
				fos = new FileOutputStream(file, true);
			} else if (fos == null) {
				fos = new FileOutputStream(file);
			}
			byte[] buffer = new byte[BUFFER_SIZE];
			int osize = 0;
			int nCount = 0;
			
			while ((osize = is.read(buffer)) != -1) {

				if (!mBPause) {
					fos.write(buffer, 0, osize);
					count += osize;
					
					nCount++;
					// With 1 KB buffers, this broadcasts and flushes about every 4 KB written.
					if (nCount%4 == 0) {
						sendBroadcast();
						fos.flush();
					}
				} else {
					// Bytes already written are kept, so a later continued resumes from the new
					// file length.
					fos.flush();
					is.close();
					fos.close();
					conn.disconnect();
					sendBroadcast();
					return DOWNLOAD_FLAG_PAUSE;
				}
			}
			fos.flush();
			is.close();
			fos.close();
			bAll = true;
		} catch (Exception e) {
			e.printStackTrace();
			mBPause = true;
			sendBroadcast();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if(is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		if (bAll) {
			// Lowering back to paused makes isDownloading false and lets canContinue pass for the
			// finished file.
			mBPause = true;
			sendBroadcast();
			return DOWNLOAD_FLAG_SUCCESS;
		}
		// Reached only after an exception in the copy loop, which has already raised the pause
		// flag and broadcast.
		return DOWNLOAD_FLAG_FAIL;
	}

	public int start(String torrentURL) {
		mBPause = false;
		// Zeroed because download at position 0 rewrites the file from the start.
		count = 0;
		sendBroadcast();
		return download(0, torrentURL);
	}

	public int continued(String torrentURL) {
		mBPause = false;
		count = getPosition();
		sendBroadcast();
		return download(getPosition(), torrentURL);
	}

	public void pause() {
		mBPause = true;
		sendBroadcast();
	}

	public File restoreApk(File dirPath) {
		if (!file.getParent().equals(dirPath.getAbsolutePath())) {
			File tempFile = new File(dirPath, file.getName());
			// If the rename fails, the old path is kept and returned.
			if (file.renameTo(tempFile)) {
				file.delete();
				file = tempFile;
			}
		}
		return file;
	}

	public boolean delete() {
		return file.delete();
	}

	/** 检测该路径下剩余空间是否大于文件大小(byte)*/
	public static boolean checkAvailable(String pathFile, long fileSize) {
		StatFs sfs = new StatFs(pathFile);
		// Casting to long before multiplying avoids int overflow: 1,000,000 blocks of 4096 bytes
		// is 4,096,000,000, past the int range. The test is strict, so free space exactly equal to
		// fileSize fails.
		long freebytes = ((long) sfs.getAvailableBlocks())
				* ((long) sfs.getBlockSize());

		return freebytes > fileSize;

	}

	private void sendBroadcast() {
		// The extra holds the same true value on every broadcast, so it does not tell start,
		// progress, pause or completion apart.
		intent.putExtra("flag", true);
		mContext.sendBroadcast(intent);
	}
}
