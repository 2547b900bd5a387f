/*
 * Runs a remote traffic-information service: clients register observers through the ITIService
 * binder interface, and a background thread downloads the traffic list for the current city and
 * broadcasts a result code to every registered observer. Map focus updates are debounced through a
 * Handler, turned into a city code and, when the city changes, wake the thread through
 * downloadLock. The shared field time2wait gates the thread: zero means idle, a positive value is
 * the wait between downloads, set first by registerListener and then by each server reply.
 * Unregistering the last observer sets it back to zero and clears the cached data.
 */
package com.evleria.maplet.trafinfo;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.evleria.maplet.MapCityData;
import com.evleria.maplet.MapletEngine;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

class TIDataService extends ITIService.Stub {
	
	private static final int MAPFOCUS_CHANGED = 0x9;

	private String datadir;
	
	/**
	 * Current city code; 0 means none is known yet, and the thread then reports 0 instead of
	 * downloading.
	 */
	private int citynum = 0;
	private long cityBatchTime = 0;
	/**
	 * Last result code sent to observers: the city code after a download, -1 after a failure;
	 * replayed to observers that register later.
	 */
	private int networkRes = 0;
	private TIMsgList mTrafInfoList;
	private String imsi;
	private int mBatchTime = 0;
	private int mTrafIndex = 0;
	private int time2wait = 0;
	private boolean dataThreadStop = false;
	private Object dataLock = new Object();//数据锁
	private Object downloadLock = new Object();//下载锁
	private int callbackCnt = 0;
	
	private final RemoteCallbackList<ITIObserver> mCallbacks	= new RemoteCallbackList<ITIObserver>();
	/**
	 * Built without a Looper argument, so it runs on the thread that constructs the service; arg1
	 * and arg2 carry the longitude and latitude.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			MapCityData city = MapletEngine.getAreaCode(msg.arg1, msg.arg2, 2);
			if(city != null)
			{
				int citycode = city.m_iAreaCode;
				// Codes whose first two digits are 11, 12, 31 or 50 are rounded down to a multiple
				// of 10000, e.g. 110105 becomes 110000, so every code under that prefix maps to
				// one city number.
				if(citycode/10000 == 11 || citycode/10000==12 || citycode/10000==31 || citycode/10000==50)
					citycode = (citycode/10000)*10000;

				if(citycode!=0 && citycode != citynum)
				{
					citynum = citycode;
					cityBatchTime = 0;
					
					// notify dataThread
					if(callbackCnt != 0)
					{
						clearData();
						synchronized (downloadLock)
						{
							downloadLock.notify();
						}
					}
				}
			}
		}
	};
	
	public TIDataService(String imsi)
	{
		this.imsi = imsi;
		
		// The thread starts at once but blocks in an untimed wait, because time2wait starts at 0,
		// until registerListener or a city change notifies downloadLock.
		dataThread.start();
	}
	
	public void close()
	{
		mCallbacks.kill();
		
		callbackCnt = 0;
		
		// Setting the flag before the notify lets the woken thread see it at the loop head or just
		// before the request.
		dataThreadStop = true;
		clearData();
		synchronized (downloadLock) {
			downloadLock.notify();
		}
	}
	
	public boolean hasClients()
	{
		return callbackCnt>0;
	}
	
	private void clearData()
	{
		synchronized (dataLock) {
			// 清空已保存的数据
			networkRes = 0;
			mTrafIndex = 0;
			cityBatchTime = 0;
			mTrafInfoList = null;
			
			dataLock.notify();
		}
	}
	
	private void notifyCallbacks(int code)
	{
		// beginBroadcast and finishBroadcast must be paired, and a RemoteCallbackList allows only
		// one broadcast at a time.
		final int N = mCallbacks.beginBroadcast();
        for (int i=0; i<N; i++) {
            try {
                mCallbacks.getBroadcastItem(i).onTrafficUpdated(code);
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        mCallbacks.finishBroadcast();
	}
	
	private Thread dataThread = new Thread()
	{
		public void run() {
			
			while (!dataThreadStop)
			{
				synchronized (downloadLock)
				{
					try {
						// A timed wait returns after time2wait milliseconds or on notify,
						// whichever comes first.
						if ( time2wait > 0 )
						{
							downloadLock.wait(time2wait);
						}
						else
							downloadLock.wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// 判断是否真正执行下载
				if ( time2wait <= 0 )
					continue;
				
				// 执行下载
				if( 0 == citynum )
				{
					// Reached only when time2wait is positive; with no city yet, observers get
					// code 0 and no request is made.
					notifyCallbacks(citynum);
					continue;
				}
				
				if(dataThreadStop)
					return;
				
				byte[] postdata = null;
				
				boolean toPostFabData = false;
				
				String url = "http://tmc.traffic.example/traffic/Widget?citynum="+citynum+"&version=6&imsi="+imsi;
				if(toPostFabData)
					url += "&fab=1";
				
				HttpClient httpClient = null;  
			    HttpPost httpost; 
			    HttpResponse response;
			    
			    try{
					httpClient = new DefaultHttpClient();  
					httpost = new HttpPost(url); 
			    	
			    	if(toPostFabData)
			    		httpost.setEntity(new ByteArrayEntity(postdata));

					response = httpClient.execute(httpost);
					
			    	if(null != response && 200 == response.getStatusLine().getStatusCode())
					{
						HttpEntity inputEntity = response.getEntity();
						// A non-positive content length, including -1 for an unknown length, is
						// treated as no data: observers get the city code and the next try comes
						// after four minutes.
						int insize = (int)inputEntity.getContentLength();
						if(insize<=0)
						{
							time2wait = 4*60*1000;
							notifyCallbacks(citynum);
							networkRes = citynum;
							cityBatchTime = System.currentTimeMillis();
							continue;
						}
						
						byte[] buffer = new byte[insize];
						DataInputStream dis = new DataInputStream( inputEntity.getContent());
						dis.readFully(buffer);
						dis.close();
						
						// The batch time, traffic index and wait time from the reply replace the
						// service's values, so the server decides the next poll interval.
						TIMsgList contentList = new TIMsgList(buffer);
						mBatchTime = contentList.getBatchTime();
						mTrafIndex = contentList.getTrafIndex();
						time2wait = contentList.getTime2Wait();
						
						// The list and its timestamp are set under dataLock so they cannot
						// interleave with clearData.
						synchronized (dataLock) {
							cityBatchTime = System.currentTimeMillis();
							mTrafInfoList = contentList;
							dataLock.notify();
						}
						
						notifyCallbacks(citynum);
						networkRes = citynum;
						continue;
					}
			    	
					// A non-200 status keeps the previous time2wait and reports -1.
					System.out.println("dataThread2 Response Code Error");
					notifyCallbacks(-1);
					networkRes = -1;
					cityBatchTime = System.currentTimeMillis();
				}
				catch (Exception e) {
					// On any exception the thread reports -1 and pauses five seconds before
					// waiting again.
					notifyCallbacks(-1);
					networkRes = -1;
					try {
						Thread.sleep(5*1000);
					} catch (Exception ee) {
					}
					e.printStackTrace();
				}
				finally {
					// The finally block also runs on the continue branches above, so the
					// connection manager is shut down on every path.
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}
			}
			System.out.println("dataThread2 exit");
		}
	};
	
	@Override
	public int getBatchTime() throws RemoteException {
		return mBatchTime;
	}
	
	@Override
	public TIMsgList getTIMsgList() throws RemoteException {
		return mTrafInfoList;
	}
	
	@Override
	public int getTrafficIndex() throws RemoteException {
		return mTrafIndex;
	}
	
	@Override
	public void registerListener(ITIObserver cb) throws RemoteException {
		if (cb != null)
		{
			// register returns false once kill has been called or the caller's process is gone,
			// and then the count is left unchanged.
			if (mCallbacks.register(cb))
			{
				synchronized (this) {
					callbackCnt++;
				}
				
				// The first observer turns polling on with a 10-second wait and wakes the thread;
				// later observers keep the interval already set.
				if(time2wait==0)
				{
					time2wait = 10*1000;
					synchronized (downloadLock) {
						downloadLock.notify();
					}
				}
				// A nonzero cityBatchTime means a result exists, so the new observer gets the last
				// code at once; a failure of that call is ignored.
				if(0 != cityBatchTime)
				{
					try{
						cb.onTrafficUpdated( networkRes );
					}catch (Exception e) {
					}
				}
			}
		}
	}
	
	@Override
	public void unregisterListener(ITIObserver cb) throws RemoteException {
		if (cb != null)
		{
			if(mCallbacks.unregister(cb))
			{
				synchronized (this) {
				callbackCnt--;
				
				// When the last observer leaves, polling stops and the cached list and result code
				// are dropped.
				if(callbackCnt<=0)
				{
					time2wait = 0;
					clearData();
				}
				}
			}
		}
	}
	
	@Override
	public void updateMapFocus(int lon, int lat) throws RemoteException {
		// Removing pending messages first debounces focus changes, so only a position held for 500
		// ms is looked up.
		handler.removeMessages(MAPFOCUS_CHANGED);
		handler.sendMessageDelayed(handler.obtainMessage(MAPFOCUS_CHANGED, lon, lat), 500);
	}
	
	/**
	 * Reads the channel database in the given application data directory,
	 * or returns null when no data directory is found or reading fails.
	 */
	byte[] getFavoritesData(String appDataDir) {
		//获得文件
		byte[] res = null;
		// getSDDir only decides whether the read is attempted, while the file comes from
		// appDataDir; a null lookup is retried on the next call.
		if(datadir == null)
			datadir = getSDDir();
		if(datadir != null)
		{
			try {
				String path = appDataDir+"/databases/com.evleria.channel.db";
				RandomAccessFile raf = new RandomAccessFile(path,"r");
				try {
					res = new byte[(int) raf.length()];
					raf.readFully(res);
				} finally {
					raf.close();
				}
			} catch (IOException e1) {
				res = null;
			}
		}
		return res;
		
	}	
	
	public String getSDDir() {
		String strDataPath = "/sdcard/sd/navito/";
		// Candidates are tried in this order, and the first whose locdata/ttsdata subdirectory
		// exists is returned.
		if (!CheckFilebyPath(strDataPath)) {
			strDataPath = "/sdcard/external_sd/navito/";
			if (!CheckFilebyPath(strDataPath)) {
				strDataPath = "/sdcard-ext/navito/";
				if (!CheckFilebyPath(strDataPath)) {
					strDataPath = "/sdcard/navito/";
					if (!CheckFilebyPath(strDataPath)) {
						return null;
					}
				}
			}
		}
		return strDataPath;
	}
	private boolean CheckFilebyPath(String strIn) {
		File file = new File(strIn + "locdata/ttsdata/");
		return file.exists();
	}	
	
}
