/*
 * Keeps a traffic overlay fed from a remote service: open and close post delayed messages to a
 * Handler, which starts or stops a background worker. Each worker cycle builds a request from the
 * map centre and reads a binary list of red links, then yellow links, grouped by stream. Every
 * link goes both into TrafInfoServer2 and into trafInfoData, a stream-to-link map guarded by this
 * object's lock. Between cycles the worker polls every five seconds for an area or zoom change,
 * and the Handler shows a toast for each state. getLinkTrafStat reads trafInfoData, while
 * getTrafImage defers to TrafInfoServer2.
 */
package com.evleria.maplet.trafinfo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCityData;
import com.evleria.maplet.MapCoordinate;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class TrafInfoMgr2 extends TrafInfoMgr {


    /**
     * 事件提示状态.
     */
    public static final int    AUTONAVI_EVENTCODE_GREEN        = 124;
    public static final int  AUTONAVI_EVENTCODE_YELLOW         = 115;
    public static final int  AUTONAVI_EVENTCODE_RED            = 122;
    /** 无提示事件 */
    public static final int    AUTONAVI_EVENTCODE_NOINFO       = 2041;
    /** 道路事故 */
    public static final int     AUTONAVI_EVENTCODE_ACCIDENT    = 201;
    /**
     * Static, so it is shared by every instance; it is set true only after a cycle finishes
     * parsing while still running, and reset to false by init and clean.
     */
    public static boolean inited = false;
    HelloMap m_Map = null;
    Thread updateThread = null;
    UpdateThread updateRutine = null;
    int curCityCode = 0;
    int curZoomIndex = 0;
    /**
     * Cleared only by message 6, which ends the worker's current wait early so the next fetch
     * starts sooner; the worker sets it back to true after each wait.
     */
    boolean waitForLoop = true;
    String curCityName = "";
    /**
     * When this is 0 the response body is read through GZIPInputStream, otherwise it is read raw;
     * setServerAddr is the only place that changes it.
     */
    private static int isComp = 0;   //是否压缩

    /**
     * Messages 1 to 7 show status toasts, and message 6 also ends the worker's wait; messages 8
     * and 9 run init and clean on this Handler's thread, which is how open and close take effect.
     */
    Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Toast.makeText(m_Map.getContext(), "开始接收交通信息", Toast.LENGTH_LONG).show();
                }
                break;
                case 2: {
                    Toast.makeText(m_Map.getContext(), "交通信息已关闭", Toast.LENGTH_LONG).show();
                }
                break;
                case 3: {
                    Toast.makeText(m_Map.getContext(), ((String) msg.obj).trim() + "交通数据已更新", Toast.LENGTH_LONG).show();
                }
                break;
                case 4: {
                    Toast.makeText(m_Map.getContext(), ((String) msg.obj).trim() + "暂无交通信息，更新已暂停", Toast.LENGTH_LONG).show();
                }
                break;
                case 5: {
                    Toast.makeText(m_Map.getContext(), "交通数据接收失败，请检查网络", Toast.LENGTH_LONG).show();
                }
                break;
                case 6: {
                    Toast.makeText(m_Map.getContext(), "当前区域" + ((String) msg.obj).trim(), Toast.LENGTH_LONG).show();
                    waitForLoop = false;
                }
                break;
                case 7: {
                    Toast.makeText(m_Map.getContext(), "该地图级别不支持交通信息显示", Toast.LENGTH_LONG).show();
                }
                break;
                case 8: {
                    init();
                }
                break;
                case 9: {
                    clean();
                }
                break;
            }
        }
    };

    public TrafInfoMgr2(HelloMap map, String trafinfodatadir) {
        super();
        m_Map = map;
        TrafInfoServer2.setupDataPath(trafinfodatadir);
    }

    /**
     * Looks up the area at the map centre at level 2; if the code's leading digits (code / 10000)
     * are 11, 12, 31 or 50, it queries again at level 3 and returns that result instead. For
     * example, level-2 code 310000 gives 31, so the level-3 lookup is used. The returned object
     * can be null even when the level-2 lookup succeeded.
     */
    private MapCityData getCurCityCode() {
        MapCoordinate pLonLat = new MapCoordinate();
        m_Map.getController().getCenter(pLonLat);
        int  areacode = 0;
        MapCityData mapGetAreaCode = null;
        mapGetAreaCode = m_Map.MapGetAreaCode(pLonLat.x, pLonLat.y, 2);
        if (mapGetAreaCode != null) {
            areacode = mapGetAreaCode.m_iAreaCode;
        }
        if (areacode / 10000 == 11 || areacode / 10000 == 12 || areacode / 10000 == 31 || areacode / 10000 == 50) {   //直辖市  省+市 为同一级编码
            mapGetAreaCode = m_Map.MapGetAreaCode(pLonLat.x, pLonLat.y, 3);
            if (mapGetAreaCode != null) {
                areacode = mapGetAreaCode.m_iAreaCode;
            }
        }

        return mapGetAreaCode;
    }

    /**
     * Stops any previous worker by clearing its flag and interrupting its sleep, then records the
     * current area so later changes can be detected, and only then starts a new worker.
     */
    private void init() {
        //create thread
        inited = false;
        if (updateRutine != null) {
            updateRutine.m_bIsRunning = false;
            try {
                 updateThread.interrupt();
            }catch (Exception e){}
        }
        MapCityData citycode = getCurCityCode();
        if (citycode != null) {
            curCityCode = citycode.m_iAreaCode;
            curCityName = citycode.m_pName;
        }
        m_Handler.sendEmptyMessage(1);
        updateRutine = new UpdateThread();
        updateThread = new Thread(updateRutine);
        updateThread.start();
    }

    /**
     * Clearing m_bIsRunning before interrupting makes the worker return after its sleep is broken
     * instead of looping again; toast 2 is shown only if a worker existed.
     */
    private void clean() {
        inited = false;
        if (updateRutine != null) {
            try {
                updateRutine.m_bIsRunning = false;
                updateThread.interrupt();
                updateRutine = null;
                updateThread = null;
            }catch (Exception e){}
            m_Handler.sendEmptyMessage(2);
        }
        TrafInfoServer2.clean();
    }

    @Override
    public void open() {
        // Removing pending 8 and 9 messages first means rapid open/close calls collapse into one
        // action, the last one made, which runs 1.5 s later.
        m_Handler.removeMessages(8);
        m_Handler.removeMessages(9);
        m_Handler.sendEmptyMessageDelayed(8, 1500);
    }

    @Override
    public void close() {
        // Clearing and nulling the map at once, under the same lock as putData and
        // getLinkTrafStat, makes lookups return 0 and putData drop entries until a new worker
        // installs a fresh map.
        synchronized (this) {
            clearTrafInfoData();
            trafInfoData=null;
        }
        m_Handler.removeMessages(8);
        m_Handler.removeMessages(9);
        m_Handler.sendEmptyMessageDelayed(9, 1500);
    }

    private static String serverAddr = "http://traffic.example/EvleRiaTIS/EvleRiaTIS?";

    //  key:Stream ID
    //  value:map (key:Link ID;value :Event  ID )
     public Map<Integer, Map<Integer,Integer>> trafInfoData = null;

     /**插入 路交通信息
      * @param stream_id Stream Id(mesh-id)
      * @param link_id   Link Id
      * @param  evt     路段综合指数
      */
     private synchronized void  putData( int stream_id , int link_id , Integer evt){
         // Only red and yellow codes are stored; any other code is ignored, and nothing is stored
         // while trafInfoData is null.
         Map<Integer,Integer> streamlinkmap;
         if (trafInfoData == null) {
             return;
         }
         if(evt == TrafInfoMgr2.AUTONAVI_EVENTCODE_RED || evt == TrafInfoMgr2.AUTONAVI_EVENTCODE_YELLOW ) {
             streamlinkmap = trafInfoData.get(stream_id);

             if (streamlinkmap == null) {
                 streamlinkmap = new HashMap<Integer, Integer>();
                 trafInfoData.put(stream_id, streamlinkmap);
             }
             streamlinkmap.put(link_id, evt);
         }
     }

    /**清空 交通信息
     */
    private synchronized void clearTrafInfoData(){
        if(null != trafInfoData ){
            trafInfoData.clear();
        }
    }
    /**
     * Shares trafInfoData, curCityCode, curCityName and waitForLoop with the Handler thread; only
     * m_bIsRunning is volatile.
     */
    class UpdateThread implements Runnable {
        volatile boolean m_bIsRunning;

        @Override
        public void run() {
            m_bIsRunning = true;
            while (m_bIsRunning) {

                HttpURLConnection conn = null;
                InputStream in = null;
                DataInputStream dis = null;
                boolean ret = false;
                // A new empty map replaces the old one before each request, so readers see only
                // the current response's links as they are filled in, never leftovers from the
                // previous cycle.
                synchronized (TrafInfoMgr2.this) {
                    if (trafInfoData==null){
                        trafInfoData= new HashMap<Integer,Map<Integer,Integer>>();
                    }else {
                        //过滤旧数据
                        clearTrafInfoData();
                        trafInfoData = new HashMap<Integer, Map<Integer, Integer>>();
                    }
                }
                try {
                    int insize = 0;
                    int respCode = 0;
                    String reqUrl = serverAddr;
                    URL url;
                    MapCoordinate pLonLat = new MapCoordinate();
                    m_Map.getController().getCenter(pLonLat);
                    // Only the map centre varies between requests; time, version and datares are
                    // fixed, and comp carries isComp.
                    reqUrl += "lon=" + pLonLat.x + "&lat=" + pLonLat.y + "&time=" + 0 + "&version=" + 1 + "&datares=" + 1 + "&comp=" + isComp;
                    url = new URL(reqUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    insize = conn.getContentLength();
                    respCode = conn.getResponseCode();
                    // A missing or zero Content-Length or any status other than 200 is treated as
                    // "no data" (toast 4), not as a failure, so the worker still waits the full
                    // cycle before retrying.
                    if (insize > 0 && HttpURLConnection.HTTP_OK == respCode) {
                        in = conn.getInputStream();
                        if (isComp == 0) {
                            dis = new DataInputStream(new GZIPInputStream(in));
                        } else {
                            dis = new DataInputStream(in);
                        }
                        // Layout after the 4 skipped bytes: an int stream count, then per stream
                        // an int stream id, an int link count and that many 16-bit link ids. The
                        // whole layout repeats once for red and once for yellow.
                        dis.skip(4);
                        //read red data
                        int nStreamCnt = dis.readInt();
                        for (int nStreamIdx = 0; nStreamIdx < nStreamCnt && m_bIsRunning; nStreamIdx++) {
                            int nStreamId = dis.readInt();
                            int nLinkCnt = dis.readInt();
                            for (int nLinkIdx = 0; nLinkIdx < nLinkCnt; nLinkIdx++) {
                                //short的整型值不需要进行转换
                                int nLinkId =dis.readShort();
                                TrafInfoServer2.putdata(nStreamId, nLinkId, -1, AUTONAVI_EVENTCODE_RED);
                                putData( nStreamId, nLinkId,AUTONAVI_EVENTCODE_RED);
                            }
                        }
                        //read yellow data
                        nStreamCnt = dis.readInt();
                        for (int nStreamIdx = 0; nStreamIdx < nStreamCnt && m_bIsRunning; nStreamIdx++) {
                            int nStreamId = dis.readInt();
                            int nLinkCnt = dis.readInt();
                            for (int nLinkIdx = 0; nLinkIdx < nLinkCnt; nLinkIdx++) {
                                int nLinkId = dis.readShort();
                                TrafInfoServer2.putdata(nStreamId, nLinkId, -1, AUTONAVI_EVENTCODE_YELLOW);
                                putData( nStreamId, nLinkId,AUTONAVI_EVENTCODE_YELLOW);
                            }
                        }
                        // If the worker was stopped mid-parse, TrafInfoServer2 is not told to
                        // rebuild, and neither the map nor the toast is notified.
                        if (m_bIsRunning) {
                            //updata
                            TrafInfoServer2.updateTrafInfo();
                            if( m_Map!= null){
                                 m_Map.onTrafInfoUpdated();
                             }
                            inited = true;
                            m_Handler.sendMessage(m_Handler.obtainMessage(3, curCityName));
                            ret = true;
                        }

                        // The external listener is notified, with arg1 0, after every response
                        // that was parsed, even one cut short by stopping.
                        if (updateHandler != null) {
                            Message message = new Message();
                            message.arg1 = 0;
                            updateHandler.sendMessage(message);
                        }
                    } else {
                        m_Handler.sendMessage(m_Handler.obtainMessage(4, curCityName));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    m_Handler.sendEmptyMessage(5);
                }
                catch (Exception e){
                    m_Handler.sendEmptyMessage(5);
                }
                finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (dis != null) {
                        try {
                            dis.close();
                        } catch (IOException e) {
                        }
                    }
                }//try

                // A successful cycle starts the counter at 0, giving up to 60 sleeps of 5 s (300
                // s). A failed one starts at 58, giving 2 sleeps (10 s) before retrying.
                if (m_bIsRunning == true) {
                    //检测进入新的区域
                    int nSleepCnt = 0;
                    if (!ret) {
                        nSleepCnt = 58;//retry after 2*5=10secs
                    }
                    while (nSleepCnt < 60) {
                        nSleepCnt++;
                        // The loop also ends early when a sleep is interrupted, so a stop request
                        // or an area change leads to an immediate exit or refetch.
                        if (!waitForLoop || !m_bIsRunning) {
                            break;
                        }

                        try {
                            Thread.sleep(5000);
                        } catch (Exception e) {
                            break;
                        }
                        MapCityData citycode = getCurCityCode();
                        // An area change updates the current code and name, then posts message 6
                        // after 2 s. Handling it sets waitForLoop false, which breaks this wait
                        // loop on a later pass.
                        if (citycode != null && citycode.m_iAreaCode != curCityCode) {
                            curCityCode = citycode.m_iAreaCode;
                            curCityName = citycode.m_pName;
                            m_Handler.removeMessages(6);
                            m_Handler.sendMessageDelayed(m_Handler.obtainMessage(6, curCityName), 2000);
                        }
                        // Zoom changes are tracked whenever they occur, but toast 7 is posted only
                        // when the new index is 8 or more.
                        if (m_Map.getController().getZoomIndex() != curZoomIndex) {
                            curZoomIndex = m_Map.getController().getZoomIndex();
                            if (m_Map.getController().getZoomIndex() >= 8) {
                                m_Handler.removeMessages(7);
                                m_Handler.sendEmptyMessageDelayed(7, 1000);
                            }
                        }

                    }
                }
                else {
                    return;
                }

                waitForLoop = true;
            }//while exit when m_bIsRunning == false
        }//public void run exit

    }

    //--------------------------------------------------
    //-----------------Inheritance----------------------
    //--------------------------------------------------

    @Override
    public int getTrafImage(int sizew, int sizeh, int cenlon, int cenlat, int zoom, int angle, Bitmap res) {
        return TrafInfoServer2.getTrafImage(sizew, sizeh, cenlon, cenlat, zoom, angle, res);
    }

    @Override
    public void setServerAddr(String domain, int isCompress) {
        // The domain is split on dots. If its first part parses to 10, no port is added; otherwise
        // port 8898 is appended. A first part that is not a number throws, so no port is added. A
        // null domain leaves both the address and isComp unchanged.
        if (domain != null) {
            String[] domains = domain.split("\\.");
            isComp = isCompress;
            try {
                int testi = Integer.parseInt(domains[0]);
                if (10 == testi) {
                    serverAddr = "http://" + domain + "/EvleRiaTIS/EvleRiaTIS?";
                } else {
                    serverAddr = "http://" + domain + ":8898" + "/EvleRiaTIS/EvleRiaTIS?";
                }
            } catch (Exception e) {
                serverAddr = "http://" + domain + "/EvleRiaTIS/EvleRiaTIS?";
            }
        }
    }
    @Override
    public synchronized int getLinkTrafStat(int meshid, int linkid, int dir) {
        int trafstat = 0;
        if(null!=trafInfoData && trafInfoData.containsKey(meshid)){
            Map<Integer,Integer>  lMap= trafInfoData.get(meshid);
            if(lMap.containsKey(linkid)){
                trafstat = lMap.get(linkid);
            }else { //根据lbs数据没有返回则设置为绿色
                trafstat = AUTONAVI_EVENTCODE_GREEN;}
        }
        return trafstat;
    }

    @Override
    public List<TIService.TrafLink>  getTrafLinkList(int loccode,int range,int dir) {
        return null;
    }

    Handler updateHandler;

    /**
     * A null handler is ignored, so once set, the listener cannot be cleared through this method.
     */
    @Override
    public void setUpdateHandler(Handler handler) {
        if (handler != null) {
            updateHandler = handler;
        }
    }

}
