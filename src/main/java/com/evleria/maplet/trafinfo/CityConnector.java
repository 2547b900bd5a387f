/*
 * Polls traffic data for one city on a background thread and reports progress through
 * TrafInfoStatListener. Each cycle first fetches a six-byte batch header carrying a status byte,
 * the batch time and the next wait. On success it downloads the traffic records and hands them to
 * TrafInfoServer4, then downloads floating-car positions into trafficerList. setCityNum debounces
 * city changes through a Handler that wakes the thread, and stop ends the loop. downloadLock is
 * shared by the thread, the Handler and stop, while time2wait is written by the thread to pace the
 * next cycle.
 */
package com.evleria.maplet.trafinfo;

import android.os.Handler;
import android.os.Message;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.maplet.tools.ByteOrder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityConnector {
	private static final int START = 1;
	private static final int STOP = 2;

	public static final int TRAF_STAT_STARTED = 1;
	public static final int TRAF_STAT_STOPED = 2;
	public static final int TRAF_STAT_CITYCHANGED = 3;
	public static final int TRAF_STAT_DATAERROR = 4;
	public static final int TRAF_STAT_DATAUPDATED = 5;
	public static final int TRAF_STAT_NOTRAFINFO = 6;

	/**
	 * Milliseconds to wait before the next cycle; 0 means wait until notified, which holds until
	 * the first valid header arrives.
	 */
	private int time2wait;

	public interface TrafInfoStatListener {

		void onTrafInfoStatChanged(CityConnector tiCnnctr, int stat);
	}

	private boolean running = true;
	private TrafInfoStatListener listener;
	/**
	 * hhmmss of the last batch fully loaded; 0 asks the server for the whole data set.
	 */
	private int former_batchtime = 0;
	private int cur_batchtime = 0;

	private Object downloadLock = new Object();

	/**
	 * Floating cars keyed by sid; guarded by synchronizing on the map itself.
	 */
	Map<Integer, Trafficer> trafficerList = new HashMap<Integer, Trafficer>();

	private int citynum;

	public static class Trafficer {
		int dir;
		int lon;
		int lat;
		int speed;
		int sid;
	}

	public CityConnector(TrafInfoStatListener lis) {
		this.listener = lis;

		// The thread starts at once but blocks on downloadLock until a city change or stop wakes
		// it, because time2wait starts at 0.
		downLoader.start();
	}

	/**
	 * Reads exactly size bytes in chunks of at most 8192, since one read may return fewer; a
	 * stream that ends early throws EOFException instead of returning a short array.
	 */
	private static byte[] readBody(DataInputStream in, int size)
			throws IOException {
		byte[] chunk = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size,
				chunk.length));
		int left = size;
		while (left > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, left));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			left -= n;
		}
		return out.toByteArray();
	}

	public void stop() {
		this.running = false;
		// Wakes the thread if it is waiting; the loop then sees running as false and exits.
		synchronized (downloadLock) {
			downloadLock.notify();
		}
		try {
			downLoader.interrupt();
		} catch (Exception e) {
		}
	}

	private static final int CITYCHANGE = 3;
	private static final int TIME_DELAY = 1000;

	/**
	 * Compares against the city already applied, not one still pending. Each call drops any
	 * pending change and reschedules it, so only the last number set within one second takes
	 * effect.
	 */
	public void setCityNum(int citynum) {
		if (this.citynum != citynum) {
			m_Handler.removeMessages(CITYCHANGE);
			m_Handler.sendMessageDelayed(m_Handler.obtainMessage(CITYCHANGE,
					citynum, 0), TIME_DELAY);
		}
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs CityConnector, and city changes are applied on that thread.
	 */
	Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CITYCHANGE:
				// Resetting the batch time makes the next cycle request the full data for the new
				// city; done under downloadLock so a cycle still running for the old city cannot
				// store its batch time over it.
				synchronized (downloadLock) {
					citynum = msg.arg1;
					former_batchtime = 0;
					downloadLock.notify();
				}
				break;

			default:
				break;
			}
		}
	};

	private Thread downLoader = new Thread() {
		public void run() {

			while (running) {

				synchronized (downloadLock) {
					try {
						if (time2wait > 0) {
							downloadLock.wait(time2wait);
						} else {
							downloadLock.wait();
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
					downloadLock.notify();

				}

				if (!running) {
					break;
				}

				boolean noError = false;
				int cycleCity = citynum;
				// 下载批次强求
				HttpURLConnection conn = null;
				try {
					URL url = new URL(
							"http://if.tuyulbs.cn/trafficplat/batchinfoservice?validateid="
									+ Validator.getValidateID() + "&citynum="
									+ citynum);
					conn = (HttpURLConnection) url.openConnection();

					int insize = conn.getContentLength();
					int respCode = conn.getResponseCode();
					if (!running) {
						conn.disconnect();
						return;
					}

					if (insize > 0 && 200 == respCode) {
						// A valid header is exactly six bytes: two skipped, one status byte, a
						// two-byte batch time and one byte of wait minutes.
						if (insize != 6) {
							conn.disconnect();
							// 返回无批次信息
							listener.onTrafInfoStatChanged(CityConnector.this,
									TRAF_STAT_DATAERROR);
							// continue skips the floating-car download and the update event, and
							// keeps the previous time2wait.
							continue;
						}
						DataInputStream dis = new DataInputStream(conn
								.getInputStream());
						byte[] buffer = new byte[insize];
						dis.readFully(buffer);
						dis.close();
						ByteBuffer bb = ByteBuffer.wrap(buffer);
						bb.order(ByteOrder.BIG_ENDIAN);

						bb.skip(2);
						int check = bb.get();
						if (check != 0) {
							if (1 == check) {
								// 当前给出的ｖａｌｉｄｅｉｄ或者ｉｐ有问题，请将其清空
								Validator.resetValidateID();
							}
							conn.disconnect();

							listener.onTrafInfoStatChanged(CityConnector.this,
									TRAF_STAT_NOTRAFINFO);
							// Any nonzero status backs off for five minutes before the next try.
							time2wait = 300000;
							continue;
						}
						if (!running) {
							conn.disconnect();
							return;
						}
						cur_batchtime = bb.getShort();
						// getShort is signed, so times from hour 16 on read negative. Adding 65536
						// restores the unsigned value: 20:00:00 is 40960 and reads as -24576.
						// Decoding then turns 25541 (12<<11 | 30<<5 | 5) into 123010.
						if (cur_batchtime < 0) {
							cur_batchtime += 65536;
						}

						// 解析打包的时间：时(5位)、分(6位)、秒/2(5位)，转为hhmmss
						cur_batchtime = (cur_batchtime >> 11) * 10000
								+ ((cur_batchtime & 0x7FF) >> 5) * 100
								+ (cur_batchtime & 0x1F) * 2;

						// The last header byte gives the minutes until the next cycle, so 5
						// becomes 300000 ms.
						time2wait = bb.get();
						time2wait *= 60000;
						URL url1 = null;
						// Batch times below 100000 (before 10:00) get a leading 0 in the query, so
						// 93010 is sent as 093010; 0 is sent unchanged to request everything.
						if (former_batchtime == 0
								|| former_batchtime >= 100000) {
							url1 = new URL(
									"http://if.tuyulbs.cn/trafficplat/trafficservice?validateid="
											+ Validator.getValidateID()
											+ "&citynum="
											+ citynum
											+ "&former_batchtime="
											+ former_batchtime);
						} else {
							url1 = new URL(
									"http://if.tuyulbs.cn/trafficplat/trafficservice?validateid="
											+ Validator.getValidateID()
											+ "&citynum="
											+ citynum
											+ "&former_batchtime=0"
											+ former_batchtime);
						}
						conn.disconnect();

						// 下载６标搜信息
						conn = (HttpURLConnection) url1.openConnection();

						insize = conn.getContentLength();
						respCode = conn.getResponseCode();
						if (!running) {
							conn.disconnect();
							return;
						}

						if (insize > 0 && 200 == respCode) {

							DataInputStream dis1 = new DataInputStream(conn
									.getInputStream());
							buffer = readBody(dis1, insize);

							dis1.close();

							// 解析
							TrafInfoServer4.setCityCode(citynum);
							// 解析数据
							List<TIDataCell> dataList = TIDataParser
									.parse(buffer);
							for (TIDataCell c : dataList) {
								TrafInfoServer4.putTrafInfoData(c.loccode,
										c.dir, c.range, c.evtcode, c.speed);
							}

							// Recorded only after all records are stored, so a failed parse
							// repeats the same request next cycle, and only while the city is
							// the one this cycle began with.
							synchronized (downloadLock) {
								if (cycleCity == citynum) {
									former_batchtime = cur_batchtime;
								}
							}
							noError = true;

						} else {
							conn.disconnect();
							listener.onTrafInfoStatChanged(CityConnector.this,
									TRAF_STAT_DATAERROR);
						}

					} else {
						conn.disconnect();
						listener.onTrafInfoStatChanged(CityConnector.this,
								TRAF_STAT_DATAERROR);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// 下载浮动车
				try {

					// Runs every cycle even when the traffic download failed, because the catch
					// above does not leave the loop.
					URL url = new URL(
							"http://if.tuyulbs.cn/trafficplat/xinfo?citynum="
									+ citynum);
					conn = (HttpURLConnection) url.openConnection();

					int insize = conn.getContentLength();
					int respCode = conn.getResponseCode();
					if (!running) {
						conn.disconnect();
						return;
					}

					if (insize > 0 && 200 == respCode) {

						DataInputStream dis = new DataInputStream(conn
								.getInputStream());
						byte[] buffer = readBody(dis, insize);
						dis.close();
						ByteBuffer bb = ByteBuffer.wrap(buffer);
						bb.order(ByteOrder.LITTLE_ENDIAN);

						int tcnt = bb.getInt();
						// Each record is 18 bytes (four ints and one short) after the 4-byte
						// count. A 40-byte body allows at most (40 - 4) / 18 = 2 records, and a
						// larger or negative count is rejected before the map is touched.
						if (tcnt < 0 || tcnt > (buffer.length - 4) / 18) {
							conn.disconnect();
							listener.onTrafInfoStatChanged(CityConnector.this,
									TRAF_STAT_DATAERROR);
							throw new IOException("record count out of range: "
									+ tcnt);
						}
						System.out.println("tcnt:" + tcnt);
						synchronized (trafficerList) {
							// Starts with every known sid. Ids seen in this batch are removed and
							// whatever remains is dropped afterwards, so the map ends up holding
							// exactly this batch's cars.
							List<Integer> idsToDel = new ArrayList<Integer>(
									trafficerList.keySet());

							for (int i = 0; i < tcnt; i++) {
								int sid = bb.getInt();
								Trafficer trafficer = trafficerList.get(sid);
								if (trafficer == null) {
									trafficer = new Trafficer();
									trafficer.sid = sid;
									trafficerList.put(sid, trafficer);
								} else {
									// The cast selects remove(Object); passing the int would
									// remove by index instead.
									idsToDel.remove((Integer) sid);
								}

								trafficer.lon = bb.getInt();
								trafficer.lat = bb.getInt();
								trafficer.speed = bb.getInt();
								trafficer.dir = bb.getShort();

								System.out.println("sid=" + sid + " lon="
										+ trafficer.lon + " lat="
										+ trafficer.lat + " s="
										+ trafficer.speed + " dir="
										+ trafficer.dir);

							}
							for (int sidToDel : idsToDel) {
								trafficerList.remove(sidToDel);
							}
							noError = true;
						}
					} else {
						conn.disconnect();
						listener.onTrafInfoStatChanged(CityConnector.this,
								TRAF_STAT_DATAERROR);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// DATAUPDATED fires if either download succeeded, possibly after a DATAERROR for
				// the other one.
				if (noError)
					listener.onTrafInfoStatChanged(CityConnector.this,
							TRAF_STAT_DATAUPDATED);
			}
		}
	};

}
