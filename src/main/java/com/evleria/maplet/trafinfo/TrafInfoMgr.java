/*
 * Polls a traffic server in the background and feeds the congested and slow road links it returns
 * into the native TrafInfoServer and into linkStat for lookups. open and close post messages 8 and
 * 9 to m_Handler after 1.5 s, cancelling each other's pending message, so init or clean runs on
 * the handler's thread. init starts an UpdateThread that fetches data for the map centre, commits
 * it, then waits while reporting area and zoom changes. The worker shows no toasts itself; it
 * sends message codes 1 to 7 to m_Handler.
 */
package com.evleria.maplet.trafinfo;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCityData;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapletEngine;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class TrafInfoMgr {
	
	/**
	 * Set false while starting or stopping and true after each committed update.
	 */
	public static boolean inited = false;

	private static String serverAddr = "http://traffic.example/EvleRiaTIS/EvleRiaTIS?";
	/**
	 * Sent as the comp parameter; when it is 0 the response body is read through gzip.
	 */
	private static int isComp = 0;
	
	HelloMap m_Map = null;
	Thread updateThread = null;
	UpdateThread updateRutine = null;
	
	int curCityCode = 0;
	int curZoomIndex = 0;
	/**
	 * Cleared by message 6 to end the current wait early; reset to true after each wait.
	 */
	boolean waitForLoop = true;
	String curCityName = "";
	// 最近一次更新的道路路况："图幅号 道路号" → 122 拥堵，115 缓行
	Map<String, Integer> linkStat = new HashMap<String, Integer>();
	
	public TrafInfoMgr(HelloMap map, String trafinfodatadir) {
		m_Map = map;		
		TrafInfoServer.setupDataPath(trafinfodatadir);
	}
	
	/**
	 * Looks up the area of the map centre at level 2; when the code divided by 10000 is 11 or 31,
	 * e.g. 110105, it looks again at level 3, and that result, possibly null, is returned.
	 */
	private MapCityData getCurCityCode() {
		MapCoordinate pLonLat = new MapCoordinate();
		m_Map.getController().getCenter(pLonLat);
		MapCityData city = MapletEngine.getAreaCode(pLonLat.x, pLonLat.y, 2);
		int m_iAreaCode = 0;
		if (city != null) {
			m_iAreaCode = city.m_iAreaCode;
		}
		if (m_iAreaCode / 10000 == 11 || m_iAreaCode / 10000 == 31) { 
			city = MapletEngine.getAreaCode(pLonLat.x, pLonLat.y, 3);
			if (city != null) m_iAreaCode = city.m_iAreaCode;
		}
		return city;
	}
	
	/**
	 * Any previous worker is flagged and interrupted first, so its loop exits at its next check of
	 * m_bIsRunning; the area is read before the toasts so message 6 and later updates can name it.
	 */
	private void init() {		
		inited = false;
		if (updateRutine != null) {
			updateRutine.m_bIsRunning = false;
			try {
				updateThread.interrupt();
			}catch (Exception e) {}
		}
		MapCityData city = getCurCityCode();
		if (city != null) {
			curCityCode = city.m_iAreaCode;
			curCityName = city.m_pName;
		}
		
		m_Handler.sendEmptyMessage(1);
		updateRutine = new UpdateThread();
		updateThread = new Thread(updateRutine);
		updateThread.start();
	}
	
	/**
	 * The closing toast appears only if a worker existed; the native store and linkStat are
	 * emptied either way.
	 */
	private void clean() {
		inited = false;
		if (updateRutine != null) { 
			try {
				updateRutine.m_bIsRunning = false;
				updateThread.interrupt();
				
				updateRutine = null;
				updateThread = null;			
			}catch (Exception e) {				
			}
			m_Handler.sendEmptyMessage(2);
		}
		TrafInfoServer.clean();		
		linkStat = new HashMap<String, Integer>();
	}

	/**
	 * Because both pending codes are removed and the new one is delayed 1.5 s, a quick run of open
	 * and close calls ends with only the last taking effect.
	 */
	public void open() {
		m_Handler.removeMessages(8);
		m_Handler.removeMessages(9);
		m_Handler.sendEmptyMessageDelayed(8, 1500);
	}

	public void close() {
		m_Handler.removeMessages(8);
		m_Handler.removeMessages(9);
		m_Handler.sendEmptyMessageDelayed(9, 1500);
	}
	/**
	 * A no-argument Handler binds to the Looper of the thread constructing TrafInfoMgr, so that
	 * thread needs one, and init and clean run there.
	 */
	Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			case 1:
				Toast.makeText(m_Map.getContext(), "开始接收交通信息", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(m_Map.getContext(), "交通信息已关闭", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(m_Map.getContext(), (((String)msg.obj).trim() + "交通数据已更新 "), Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(m_Map.getContext(), (((String)msg.obj).trim() + "暂无交通信息，更新已暂停 "), Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(m_Map.getContext(), "交通数据接收失败，请检查网络", Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(m_Map.getContext(), ("当前区域：" + ((String)msg.obj).trim()), Toast.LENGTH_LONG).show();
				// Ends the worker's wait so the new area is fetched in the next cycle.
				waitForLoop = false;
				break;
			case 7:
				Toast.makeText(m_Map.getContext(), "该地图级别不支持交通信息显示", Toast.LENGTH_LONG).show();
				break;
			case 8:
				init();
				break;
			case 9:
				clean();
				break;
			default:
				break;
			}		
		};
	};

	/**
	 * m_bIsRunning is the stop flag, cleared by init or clean from the handler thread.
	 */
	class UpdateThread implements Runnable {
		boolean m_bIsRunning;

		public void run() {

			m_bIsRunning = true;

			while (m_bIsRunning) {
				boolean success = false;
				HttpURLConnection conn = null;
				InputStream in = null;
				DataInputStream dis = null;

				try {
					MapCoordinate pLonLat = new MapCoordinate();
					m_Map.getController().getCenter(pLonLat);
					// The request carries the map centre's x and y as lon and lat.
					URL url = new URL(serverAddr + "lon=" + pLonLat.x + "&lat="
							+ pLonLat.y + "&time=0" + "&version=1"
							+ "&datares=1" + "&comp=" + isComp);

					conn = (HttpURLConnection) url.openConnection();
					int insize = conn.getContentLength();
					int respCode = conn.getResponseCode();
					// An empty body or a non-200 status counts as no data, so the retry comes
					// after the short wait.
					if (insize <= 0 || HttpURLConnection.HTTP_OK != respCode) {
						m_Handler.sendMessage(m_Handler.obtainMessage(4, curCityName));
					} else {								
						in = conn.getInputStream();
						
						if(isComp == 0)
						{
							GZIPInputStream zipin = new GZIPInputStream(in);
							dis = new DataInputStream(zipin);
						}
						else {
							dis = new DataInputStream(in);	
						}

						// After 4 skipped bytes come a congested section and then a slow section;
						// each is a mesh count, then per mesh its id, a link count and that many
						// unsigned 16-bit link ids.
						dis.skip(4);
						Map<String, Integer> stat = new HashMap<String, Integer>();
						int meshcnt = dis.readInt();
						for(int i = 0; i < meshcnt; i++) {
							if(!m_bIsRunning)
								break;
							
							int meshid = dis.readInt();
							int linkcnt = dis.readInt();
							for(int k = 0; k < linkcnt; k++) {
								int linkid  = dis.readUnsignedShort();
								TrafInfoServer.putdata(meshid, linkid, -1, 122);
								// Key format "mesh link", matching getLinkTrafStat; a link listed
								// in both sections ends up 115 in stat because slow links are read
								// second.
								stat.put(meshid + " " + linkid, 122);
							}										
						}											

						meshcnt = dis.readInt();
						for(int i = 0; i < meshcnt; i++) {	
							if(!m_bIsRunning)
								break;								
							
							int meshid = dis.readInt();
							int linkcnt = dis.readInt();
			
							for(int k = 0; k < linkcnt; k++) {	
								int linkid  = dis.readUnsignedShort();									
								TrafInfoServer.putdata(meshid, linkid, -1, 115);										
								stat.put(meshid + " " + linkid, 115);
							}											
						}											
					
						// A stop mid-parse leaves before updateTrafInfo and before linkStat is
						// replaced, though links already passed to putdata stay there.
						if(!m_bIsRunning) {
							break;								
						}

						TrafInfoServer.updateTrafInfo();
						// The whole map is swapped in rather than changed in place.
						linkStat = stat;
						if	(m_Map != null) {
							m_Map.onTrafInfoUpdated();
						}
						inited = true;
						m_Handler.sendMessage(m_Handler.obtainMessage(3, curCityName));
						success = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
					m_Handler.sendEmptyMessage(5);
				} catch(Exception e)
				{						
					m_Handler.sendEmptyMessage(5);
				} finally {
					// Runs on every path, including the break for a stop request.
					if(conn != null)
						conn.disconnect();

					if(in != null) {
						try{in.close();}catch(IOException e){}					
					}

					if(dis != null) {
						try{dis.close();}catch(IOException e){}
					}
				}

				if(!m_bIsRunning)
					break;

				// wait 60 ticks of 5 s after a successful update, only the last 2 after a failure
				int sleepcnt = 0;	
				if(!success) {
					sleepcnt = 58;
				}

				// Sixty ticks of 5 s make five minutes; after a failure sleepcnt starts at 58, so
				// only 58 and 59 pass the test and the wait is 10 s.
				while(sleepcnt++ < 60 && waitForLoop && m_bIsRunning)
				{
					// An interrupt from init or clean cuts the sleep short, and the flag check
					// below ends the loop.
					try{Thread.sleep(5000);}catch(Exception e) {}
					if(!m_bIsRunning)
						break;
					MapCityData city = getCurCityCode();
					if (city != null && city.m_iAreaCode != curCityCode) {
						curCityCode = city.m_iAreaCode;
						curCityName = city.m_pName;
						m_Handler.removeMessages(6);
						// Any pending 6 is removed and the new one delayed 2 s, so while the map
						// keeps moving only the latest area is toasted.
						m_Handler.sendMessageDelayed(m_Handler.obtainMessage(6, curCityName), 2000);
					}
					if (m_Map.getController().getZoomIndex() != curZoomIndex) {
						curZoomIndex = m_Map.getController().getZoomIndex();
						// Only a change of zoom index to above 14 triggers the unsupported-level
						// toast.
						if ((m_Map.getController().getZoomIndex()) > 14) {
							m_Handler.removeMessages(7);
							m_Handler.sendEmptyMessageDelayed(7, 1000);
						}
					}
				}
				if(!m_bIsRunning)
					break;
				waitForLoop = true;
			}
		}
	}
	
	/**
	 * 道路的路况（122 拥堵，115 缓行），没有时为0；该版本的数据不分方向。
	 */
	public int getLinkTrafStat(int iMapID, int iLinkID, int iDirect) {
		Integer stat = linkStat.get(iMapID + " " + iLinkID);
		return stat == null ? 0 : stat;
	}

	/**
	 * 该版本的路况数据没有位置编码表，所以没有位置对应的道路。
	 */
	public List<TIService.TrafLink> getTrafLinkList(int iRouteID, int iLength, int iFlag) {
		return null;
	}

	/**
	 * When the first dot-separated part of domain parses as the number 10 no port is added, any
	 * other number adds port 8898, and a non-numeric part makes parseInt throw so no port is
	 * added. A null domain changes nothing; otherwise isComp is always set.
	 */
	public static void setServerAddr(String domain, int isCompress) {
		
		if (domain == null) {
			return;
		}
		String[] addr = domain.split("\\.");
		isComp = isCompress;
		try {
			int testi = Integer.parseInt(addr[0]);
			if (10 == testi) {
				serverAddr = "http://" + domain + "/EvleRiaTIS/EvleRiaTIS?";
			} else {
				serverAddr = "http://" + domain + ":8898/EvleRiaTIS/EvleRiaTIS?";
			}
		} catch (Exception e) {
			serverAddr = "http://" + domain + "/EvleRiaTIS/EvleRiaTIS?";
		}
	}
}
