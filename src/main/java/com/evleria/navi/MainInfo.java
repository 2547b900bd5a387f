/*
 * Keeps the navigation app's shared runtime state in one lazily created instance that screens
 * reach through GetInstance(). That state includes the application context, the map engine, the
 * voice engine, the database manager, the wake lock, GPS broadcasting, route recording and the
 * background search threads. Most resources are built on first request and cached in fields.
 * SetContext or InitMap must supply a context before anything that reads m_oContext runs. InitBG
 * warms the heavy engines on a worker thread. Exit broadcasts "ExitSystem", and finalize saves map
 * state, frees the engines and ends the process.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evleria.gisencoder.gisencoder;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapletEngine;
import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.navi.data.VNInterface;
import com.evleria.navi.maper.CNetAssistedPos;
import com.evleria.navi.maper.LocationBroadcaster;
import com.evleria.navi.maper.MapAddons;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.routerecoder.RouteRecoder;
import com.evleria.navi.update.Utils;
import com.evleria.navi.usrdata.UserDataManager;
import com.evleria.statinfo.AppInfo;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class MainInfo
{

    /**
     * Static and shared by every caller. It holds the application context, never an Activity, once
     * SetContext, CheckContext or InitMap has set it, and finalize clears it.
     */
    public static Context m_oContext = null;
    /**
     * Static exit flag. Exit sets it before broadcasting, and the route receiver checks it so that
     * late location broadcasts are ignored. SetContext and finalize clear it.
     */
    private static boolean m_bExit = false;
    /**
     * The lone instance, created on the first GetInstance call.
     */
    private static MainInfo m_hinst = null;

    HelloMap m_hMap = null;
    MapAddons m_MapAddons = null;
    VNInterface m_oVNavi = null;
    private PowerManager.WakeLock mWakeLock;
    public static Timer timer;
    private gisencoder m_GE = null;
    private AppInfo m_AppInfo = null;

    private LocationBroadcaster m_oLB = null;
    private NaviControler m_oControler;
    private LinearLayout m_layout = null;
    /**
     * Free-heap threshold in bytes used by MemCheck. It starts at 700000 and is lowered in 50000
     * steps, but not below 400000.
     */
    private int m_nMemLimit = 700000;
    /**
     * Set true only at the end of a complete InitThread run. SetContext, InitBG and finalize read
     * it.
     */
    private boolean m_bInit = false;
    /**
     * Day/night mode from the "zhouye" setting: 0 day, 1 night, 2 automatic by time of day.
     */
    private int m_nRes = 0;
    private boolean m_bAuto = true;
    private POISearchThread m_tPOI = null;
    private POINetSearchThread m_tPOINet = null;
    private AroundSearchThread m_tPOIA = null;
    private AroundNetSearchThread m_tPOINetA = null;
    /**
     * Makes AutoReg run at most once per instance, whether or not a registration thread was
     * started.
     */
    private boolean m_bAReged = false;
    private int accountOfInput2 = 0;
    private int accountOfPicture = 0;
    private int accountOfUpload = 0;
    private boolean m_bTInfo = false;

    private PoiBase poi;

    private CityListBuilder m_CityList = null;

    /**
     * Window brightness saved by SetScreen before it forces full brightness, so the restore path
     * can put it back.
     */
    private float m_fScreenBrightness = 1.0f;

    private DBManager m_DBManger = null;

    private UserDataManager m_UserDataManger = null;

    private String m_strDataPath = null;

    private CNetAssistedPos mAssiPos = null;

    private Handler m_hToast = null;

    private boolean m_bRegistered = false;

    /**
     * Seven integers read from the header of evleria.nav. CheckFiles resets every slot to -1,
     * meaning unknown.
     */
    private int[] m_nMapDataVersion = new int[7];

    /**
     * Cached query-string fragment built by getSimInfo.
     */
    private String m_nSimInfo = null;

    private boolean isUseFirst = false;

    /**
     * 接受GPS的自定义广播
     */
    private BroadcastReceiver locationReceiver = null;
    /**
     * 设定主画面是否正在被开启
     */
    private boolean mainPageRunning = false;
    /**
     * 用于标识当前屏幕是否被锁定 N = 0；Y != 0
     */
    private int m_nScreenLock = 0;

    private RouteRecoder mRouteRecoder = null;
    private LocationManager mLocationManager = null;
    /**
     * 标记变量 轨迹记录仪是否正在使用
     */
    private boolean m_bTrackStarted = false;

    private MainInfo()
    {
    }

    // 签名类型
    public int IsFunctionWork_SingedType()
    {
        // Fixed values: these feature switches consult no device or license state.
        return 1;
    }

    // 是否为下载版
    public static boolean IsDownloadVersion()
    {
        return true;
    }

    /**
     * 返回是否支持注册机能
     */
    public int IsFunctionWork_Register()
    {
        return 0;
    }

    public boolean IsFunctionWork_TU_JING_DIAN()
    {
        return true;
    }

    /**
     * 判断用于锁屏的功能是否被支持
     * 
     * @return 是否支持锁屏机能
     */
    public boolean IsFunctionWork_ScreenLock()
    {
        return true;
    }

    /**
     * 判断调试功能是否被支持
     * 
     * @return 是否支持调试机能
     */
    public boolean IsFunctionWork_Debug()
    {
        return true;
    }

    /**
     * Builds the device-identity fragment once, caches it and returns the cached text afterwards.
     * On a CDMA phone the device id fills both MEID and ESN. On a GSM phone it fills IMEI. Other
     * phone types leave all three unset. String concatenation turns every unset value into the
     * text null, so on a GSM phone the result starts "&MEID=null&IMEI=".
     */
    public String getSimInfo(Context context)
    {
        if (m_nSimInfo == null || m_nSimInfo.equals(""))
        {
            TelephonyManager telMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String meid = null, esn = null, imei = null, userid = null, mdn = null;
            if (telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
            {
                meid = telMgr.getDeviceId();
                esn = telMgr.getDeviceId();
            }
            else if (telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
            {
                imei = telMgr.getDeviceId();
            }
            m_nSimInfo = "&MEID=" + meid + "&IMEI=" + imei + "&ESN=" + esn + "&USERID="
                    + userid + "&MDN=" + mdn;
        }
        return m_nSimInfo;
    }

    /**
     * Appends one timestamped line to Navito.txt in the data directory, opening the file in append
     * mode each call. Date fields are not zero-padded, so seven minutes prints as "7". A null
     * argument writes nothing, and any I/O error is printed rather than thrown.
     */
    public void LogAdd(String strIn)
    {
        if (strIn == null)
            return;
        try
        {
            java.util.Date date = new java.util.Date();
            FileWriter fw = new FileWriter(GetInstance().GetDataPath() + "Navito.txt", true);
            
            
            fw.write((date.getYear() + 1900) + "-" + (date.getMonth() + 1) + "-"
                    + date.getDate() + " " + date.getHours() + ":" + date.getMinutes() + ":"
                    + date.getSeconds() + " " + strIn + "\r\n");
            fw.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reads 28 bytes starting at offset 4 of evleria.nav under the current m_strDataPath and
     * decodes them as seven ints in order. If the file is missing or short, the IOException is
     * swallowed and the array keeps what it held before: the -1 values from CheckFiles or values
     * read at an earlier candidate path.
     */
    private void SetMapDataVersion()
    {
        if (m_strDataPath == null)
        {
            // CheckFiles always assigns a path before it calls back into this method, so this
            // branch cannot recurse.
            CheckFiles();
        }
        RandomAccessFile navfile = null;
        try
        {
            int[] versionnum = new int[7];
            byte[] buffer = new byte[28];
            navfile = new RandomAccessFile(m_strDataPath + "locdata/mapdata/evleria.nav", "r");
            navfile.seek(4);
            navfile.readFully(buffer);
            ByteBuffer myBuffer = ByteBuffer.wrap(buffer);
            for (int i = 0; i < 7; i++)
            {
                versionnum[i] = myBuffer.getInt();
            }
            // Copies into the existing array rather than replacing it, so callers holding the
            // array from GetMapDataVersion see the new values.
            this.m_nMapDataVersion[0] = versionnum[0];
            this.m_nMapDataVersion[1] = versionnum[1];
            this.m_nMapDataVersion[2] = versionnum[2];
            this.m_nMapDataVersion[3] = versionnum[3];
            this.m_nMapDataVersion[4] = versionnum[4];
            this.m_nMapDataVersion[5] = versionnum[5];
            this.m_nMapDataVersion[6] = versionnum[6];
        }
        catch (IOException e1)
        {
        }
        finally
        {
            if (navfile != null)
            {
                try
                {
                    navfile.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * 获取地图数据的版本
     * 
     * @return 地图数据的版本
     */
    public int[] GetMapDataVersion()
    {
        if (m_strDataPath == null)
        {
            CheckFiles();
        }

        // Returns the internal array itself, not a copy.
        return m_nMapDataVersion;
    }

    /**
     * 获取地图数据的版本 String
     * 
     * @return 地图数据的版本 String
     */
    public String GetMapDataVersionString()
    {
        // Fields 1 to 4 are padded to two digits, and the remaining fields are joined by
        // underscores. For example, {12, 3, 4, 5, 6, 7, 8} becomes "12_03_040506_7_8". The result
        // is null while the first slot is still -1.
        return (m_nMapDataVersion[0] != (-1)) ? String.format("%d_%02d_%02d%02d%02d_%d_%d",
                m_nMapDataVersion[0], m_nMapDataVersion[1], m_nMapDataVersion[2],
                m_nMapDataVersion[3], m_nMapDataVersion[4], m_nMapDataVersion[5],
                m_nMapDataVersion[6]) : null;
    }

    /**
     * 判断屏幕是否已被锁定
     * 
     * @return 屏幕是否已被锁定
     */
    public boolean IsScreenLocked()
    {
        return m_nScreenLock != 0;
    }

    public int GetScreenLock()
    {
        return m_nScreenLock;
    }

    public void SetScreenLock(int nIn)
    {
        m_nScreenLock = nIn;
    }

    /**
     * 判断主画面是否正在被开启
     * 
     * @return 主画面是否正在被开启
     */
    public boolean isMainPageRunning()
    {
        return mainPageRunning;
    }

    public void setMainPageRunning(boolean mainPageRunning)
    {
        this.mainPageRunning = mainPageRunning;
    }

    public void Vibrate(int nMSenc)
    {
        Vibrator vibrator = (Vibrator) m_oContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(nMSenc);
    }

    public boolean isUseFirst()
    {
        return isUseFirst;
    }

    public void setUseFirst(boolean isUseFirst)
    {
        this.isUseFirst = isUseFirst;
    }

    public boolean isM_bTrackStarted()
    {
        return m_bTrackStarted;
    }

    /**
     * Starts recording the travelled route, unless recording is already on. It lazily creates the
     * LocationManager and RouteRecoder. When isOutOfCount(15) is true, it shows the full-storage
     * toast and records nothing. Otherwise it registers a receiver for the "receiveLocation"
     * broadcasts and marks recording as started.
     */
    public void startRecord()
    {
        if (!m_bTrackStarted)
        {
            if (mLocationManager == null)
            {
                // Used here only as a non-null guard for registering the receiver. stopRecord
                // checks the same field before unregistering, which keeps registration and
                // unregistration paired.
                mLocationManager = (LocationManager) m_oContext.getSystemService("location");
            }

            if (mRouteRecoder == null)
            {
                mRouteRecoder = new RouteRecoder(m_oContext);
            }

            if (mRouteRecoder.isOutOfCount(15))
            {
                Toast.makeText(m_oContext, R.string.toast_mycollection_route_record_full, 500)
                        .show();
            }
            else
            {
                if (locationReceiver == null)
                {
                    locationReceiver = new BroadcastReceiver()
                    {

                        @Override
                        public void onReceive(Context context, Intent intent)
                        {
                            if (MainInfo.GetInstance().IsExit())
                            {
                                return;
                            }
                            // stopRecord nulls the recorder, so a broadcast that arrives after
                            // stopping is dropped here.
                            if (mRouteRecoder == null)
                            {
                                return;
                            }
                            if (intent.getAction().equals("receiveLocation"))
                            {
                                Location location = (Location) intent.getParcelableExtra("loc");
                                // Fixes with zero or negative latitude or longitude are skipped.
                                // The remaining fixes are converted to map coordinates through
                                // m_GE and stored with their speed and timestamp.
                                if (location != null && location.getLatitude() > 0
                                        && location.getLongitude() > 0)
                                {
                                    MapCoordinate mapCoor = m_GE.GetGPSRes(location, null);
                                    float speed = location.getSpeed();
                                    long time = location.getTime();
                                    mRouteRecoder.add(mapCoor, speed, time);
                                }
                            }
                        }
                    };
                }
                if (mLocationManager != null)
                {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("receiveLocation");
                    // The filter also accepts "ExitSystem" and configuration-change intents.
                    // onReceive acts only on "receiveLocation", so those two fall through with no
                    // effect.
                    filter.addAction("ExitSystem");
                    filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
                    m_oContext.registerReceiver(locationReceiver, filter);
                }
                Toast.makeText(m_oContext, "途语提示: \n\t开始记录轨迹", Toast.LENGTH_SHORT).show();
                m_bTrackStarted = true;
            }
        }
    }

    /**
     * Saves the recorded route, shows whether anything was stored, and tears down recording state
     * so that the next startRecord begins with a fresh recorder and receiver.
     */
    public void stopRecord()
    {
        if (m_bTrackStarted && m_oContext != null)
        {

            // The route is saved under a name built from the current time (24-hour clock).
            String name = (new SimpleDateFormat("yyyy_MM_dd_HHmmss")).format(new java.util.Date());

            // The second argument is passed as 0. A false result means the recorder had no points,
            // as the toast text below states.
            boolean success = mRouteRecoder.stop(name, 0);
            if (success)
            {
                Toast.makeText(m_oContext, "途语提示: \n\t轨迹已存储", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(m_oContext, "途语提示: \n\t没有轨迹点，轨迹未存储", Toast.LENGTH_SHORT)
                        .show();
            }
            mRouteRecoder = null;

            if (mLocationManager != null)
            {
                // Unregisters under the same mLocationManager condition that guarded
                // registerReceiver in startRecord.
                m_oContext.unregisterReceiver(locationReceiver);
                locationReceiver = null;
            }

            m_bTrackStarted = false;
        }
    }

    /**
     * Probes four candidate roots in fixed order and keeps the first one that holds every required
     * data file. When none qualifies, it returns false, but m_strDataPath is left at the last
     * candidate, "/sdcard/navito/". So after any call, GetDataPath never returns null.
     */
    public boolean CheckFiles()
    {
        int idx = 0;
        for (idx = 0; idx < 7; idx++)
        {
            this.m_nMapDataVersion[idx] = -1;
        }
        m_strDataPath = "/sdcard/sd/navito/";

        if (CheckFilebyPath(m_strDataPath))
            return true;
        m_strDataPath = "/sdcard/external_sd/navito/";
        if (CheckFilebyPath(m_strDataPath))
            return true;
        m_strDataPath = "/sdcard-ext/navito/";
        if (CheckFilebyPath(m_strDataPath))
            return true;
        m_strDataPath = "/sdcard/navito/";
        if (CheckFilebyPath(m_strDataPath))
            return true;
        return false;
    }

    /**
     * Refreshes the version array from this candidate before the existence check, because
     * SetMapDataVersion reads from whatever m_strDataPath holds. The candidate is accepted only
     * when all five files exist: the city list, map, nav, path and TTS data.
     */
    private boolean CheckFilebyPath(String strIn)
    {

        SetMapDataVersion();

        if ((new File(strIn + "locdata/citylistdata/citylist_Y.dat")).exists() == false
                || (new File(strIn + "locdata/mapdata/0.map")).exists() == false
                || (new File(strIn + "locdata/navdata/0.nav")).exists() == false
                || (new File(strIn + "locdata/pathdata/0.pth")).exists() == false
                || (new File(strIn + "locdata/ttsdata/media.dat")).exists() == false)
        {
            return false;
        }
        else
            return true;

    }

    public String GetDataPath()
    {
        if (m_strDataPath == null)
        {
            CheckFiles();
        }
        return m_strDataPath;
    }

    public UserDataManager GetUserDataManager()
    {
        if (m_UserDataManger == null)
        {
            m_UserDataManger = new UserDataManager();
        }
        return m_UserDataManger;
    }

    /**
     * Both database getters create the DBManager lazily with the current static context.
     * SetContext and CheckContext discard the manager, so it is recreated with the new context on
     * the next call.
     */
    public SQLiteDatabase getReadableDatabase()
    {
        if (m_DBManger == null)
        {
            m_DBManger = new DBManager(m_oContext);
        }
        return m_DBManger.GetReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase()
    {
        if (m_DBManger == null)
        {
            m_DBManger = new DBManager(m_oContext);
        }
        return m_DBManger.GetWritableDatabase();
    }

    public boolean IsExit()
    {
        return m_bExit;
    }

    /**
     * With bRestore false, it saves the window brightness, forces full brightness and replaces any
     * held wake lock with a FULL_WAKE_LOCK. With bRestore true, it restores the saved brightness
     * and calls WakeOn, which takes a SCREEN_BRIGHT_WAKE_LOCK because the old lock was just
     * released. The changed attributes are applied to the window only at the end. A null activity
     * does nothing.
     */
    public void SetScreen(Activity act, boolean bRestore)
    {
        if (act != null)
        {
            WindowManager.LayoutParams lp = act.getWindow().getAttributes();
            if (mWakeLock != null)
            {

                mWakeLock.release();
                mWakeLock = null;
            }

            if (!bRestore)
            {
                m_fScreenBrightness = lp.screenBrightness;
                lp.screenBrightness = 1.0f;
                PowerManager pm = (PowerManager) m_oContext
                        .getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm
                        .newWakeLock(PowerManager.FULL_WAKE_LOCK, m_oContext.getPackageName());
                mWakeLock.acquire();
            }
            else
            {
                lp.screenBrightness = m_fScreenBrightness;
                WakeOn();
            }
            act.getWindow().setAttributes(lp);
        }
    }

    /**
     * Runs at most once until the flag is cleared again. FLAG_RECEIVER_REGISTERED_ONLY limits
     * delivery to receivers registered at run time, such as the one in startRecord.
     */
    public void Exit()
    {
        if (m_oContext != null && !m_bExit)
        {
            m_bExit = true;
            final Intent intent = new Intent("ExitSystem");
            intent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            m_oContext.sendBroadcast(intent);
        }
    }

    public CityListBuilder GetCityList()
    {
        if (m_CityList == null)
        {
            m_CityList = new CityListBuilder();
        }
        return m_CityList;
    }

    /**
     * Creates a broadcaster first if none exists. GetLocationBroadcaster returns null when there
     * is no context.
     */
    public void RestartGPS()
    {
        if (m_oLB == null)
        {
            GetLocationBroadcaster();
        }
        m_oLB.start();
        if (m_oControler != null)
        {
            m_oControler.ReStartGPS();
        }
    }

    public void StopGPS()
    {
        if (m_oLB != null)
        {
            m_oLB.stop();
        }
        if (m_oControler != null)
        {
            m_oControler.StopGPS();
            // Also resets the controller's satellite count to 0, so that no stale count remains
            // after GPS is stopped.
            m_oControler.setGpsNum((byte) 0);
        }
    }

    public MapAddons GetMapAddons()
    {
        if (m_MapAddons == null)
        {
            m_MapAddons = new MapAddons();
        }
        return m_MapAddons;
    }

    public boolean IsSupportTInfo()
    {
        return m_bTInfo;
    }

    /**
     * Traffic info is treated as supported only when trafinfo.dat exists under the data path. In
     * that case the map, created on demand by GetMap, is given the traffic server from the string
     * resources.
     */
    public void SetTInfo()
    {
        final File file = new File(GetInstance().GetDataPath()
                + "locdata/trafinfodata/trafinfo.dat");
        if (file.exists())
        {
            m_bTInfo = true;
            final HelloMap map = GetInstance().GetMap();
            if (map != null)
                map.MapSetTrafinfoServer(m_oContext.getString(R.string.traffic_server), 1);
        }
        else
        {
            m_bTInfo = false;
        }
    }

    public void addInput2(int nCount)
    {
        accountOfInput2 += nCount;
    }

    public void addPicture(int nCount)
    {
        accountOfPicture += nCount;
    }

    public void addUpload(int nCount)
    {
        accountOfUpload += nCount;
    }

    public int getAccountOfInput2()
    {
        return accountOfInput2;
    }

    public int getAccountOfPicture()
    {
        return accountOfPicture;
    }

    public int getAccountOfUpload()
    {
        return accountOfUpload;
    }

    /**
     * Starts background registration only when an IMSI is known and the local database has not
     * recorded it as registered. m_bAReged is set in every branch, so later calls return at once.
     */
    public void AutoReg()
    {
        if (m_oContext != null && !m_bAReged)
        {
            final OpDB db = new OpDB(m_oContext);
            if (!Constant.imsi.equals("") && !db.isMobileRegisted(Constant.imsi))
            {
                AutoRegister reg = new AutoRegister();
                reg.start();
            }
            m_bAReged = true;
        }
    }

    /**
     * Each search kind keeps at most one worker. Starting a new search stops and drops the
     * previous worker of the same kind before the new thread starts. The ReSet methods stop a
     * worker without starting another.
     */
    public void StartPOISearchA(Handler handler, Activity act, String typeKey, int[] typeCode,
            String typeName, boolean bUI)
    {
        if (m_tPOIA != null)
        {
            m_tPOIA.Stop();
            m_tPOIA = null;
        }
        m_tPOIA = new AroundSearchThread(handler, act, typeKey, typeCode, typeName, bUI);
        m_tPOIA.start();
    }

    public void StartPOISearchANet(Handler handler, Activity act, String typeKey, int[] typeCode,
            String typeName)
    {
        if (m_tPOINetA != null)
        {
            m_tPOINetA.Stop();
            m_tPOINetA = null;
        }
        m_tPOINetA = new AroundNetSearchThread(handler, act, typeKey, typeCode, typeName);
        m_tPOINetA.start();
    }

    public AroundNetSearchThread GetPOISearchANetT()
    {
        return m_tPOINetA;
    }

    public void ReSetPOISearchANetT()
    {
        if (m_tPOINetA != null)
        {
            m_tPOINetA.Stop();
            m_tPOINetA = null;
        }
    }

    public AroundSearchThread GetPOISearchAT()
    {
        return m_tPOIA;
    }

    public void ReSetPOISearchAT()
    {
        if (m_tPOIA != null)
        {
            m_tPOIA.Stop();
            m_tPOIA = null;
        }
    }

    public POISearchThread GetPOISearchT()
    {
        return m_tPOI;
    }

    public void ReSetPOISearchT()
    {
        if (m_tPOI != null)
        {
            m_tPOI.Stop();
            m_tPOI = null;
        }
    }

    public POINetSearchThread GetPOISearchNetT()
    {
        return m_tPOINet;
    }

    public void ReSetPOISearchNetT()
    {
        if (m_tPOINet != null)
        {
            m_tPOINet.Stop();
            m_tPOINet = null;
        }
    }

    public void StartPOISearch(Handler handler, Activity act, String strKey, int citycode,
            boolean bUI)
    {
        if (m_tPOI != null)
        {
            m_tPOI.Stop();
            m_tPOI = null;
        }
        m_tPOI = new POISearchThread(handler, act, strKey, citycode, bUI);
        m_tPOI.start();
    }

    public void StartPOISearchNet(Handler handler, Activity act, String strKey, int citycode)
    {
        if (m_tPOINet != null)
        {
            m_tPOINet.Stop();
            m_tPOINet = null;
        }
        m_tPOINet = new POINetSearchThread(handler, act, strKey, citycode);
        m_tPOINet.start();
    }

    /**
     * Takes a SCREEN_BRIGHT_WAKE_LOCK only if no lock is held, so repeated calls do not stack
     * locks. The lock lasts until WakeOff or SetScreen releases it.
     */
    public void WakeOn()
    {
        System.out.println("MainInfo.WakeOn ... S");
        if (mWakeLock == null)
        {
            PowerManager pm = (PowerManager) m_oContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm
                    .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, m_oContext.getPackageName());
            mWakeLock.acquire();
        }
        System.out.println("MainInfo.WakeOn ... E");
    }

    public void WakeOff()
    {
        System.out.println("MainInfo.WakeOff ... S");
        if (mWakeLock != null)
        {
            mWakeLock.release();
            mWakeLock = null;
            System.out.println("MainInfo.WakeOff ... E");
        }
    }

    /**
     * Forces a GC when free heap drops below m_nMemLimit. If memory is still short afterwards, it
     * lowers the limit by 50000 while the limit is above 400000, so the sequence is 700000, 650000
     * and so on down to 400000, where lowering stops. It then only logs the system-wide memory
     * figures.
     */
    public void MemCheck()
    {
        Runtime rt = Runtime.getRuntime();
        System.out.println("MainInfo.MemCheck " + rt.freeMemory());
        if (rt.freeMemory() < m_nMemLimit)
        {
            rt.gc();
            if (rt.freeMemory() < m_nMemLimit && m_nMemLimit > 400000)
            {
                m_nMemLimit -= 50000;
            }
            System.out.println("MainInfo.MemCheck + GC : " + rt.freeMemory());
        }
        if (m_oContext != null)
        {

            ActivityManager activityManager = (ActivityManager) m_oContext
                    .getSystemService(Context.ACTIVITY_SERVICE);

            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(outInfo);

            System.out.println("MainInfo.MemCheck + availMem : " + outInfo.availMem);
            System.out.println("MainInfo.MemCheck + threshold : " + outInfo.threshold);
            System.out.println("MainInfo.MemCheck + lowMemory : " + outInfo.lowMemory);
        }
    }

    public boolean CheckGPS()
    {
        boolean bRes = false;
        if (m_oContext == null)
            return false;
        LocationManager locationManager = (LocationManager) m_oContext
                .getSystemService(Context.LOCATION_SERVICE);
        bRes = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return bRes;
    }

    public boolean IsSameMapLayout(LinearLayout layout)
    {
        boolean bRes = false;
        if (layout != null && layout.equals(m_layout))
        {
            bRes = true;
        }
        return bRes;
    }

    /**
     * Removes the map view from the previously recorded layout, clears the new layout and records
     * it as m_layout. The map view itself is not added here.
     */
    public void AddMapView(LinearLayout layout)
    {
        if (layout != null)
        {
            RemoveViewMap();
            layout.removeAllViews();
            m_layout = layout;
        }
    }

    public void RemoveViewMap()
    {
        if (m_layout != null)
        {
            m_layout.removeView(m_hMap);
        }
    }

    public gisencoder GetGisEncoder()
    {
        if (m_GE == null)
        {
            m_GE = new gisencoder();

        }
        return m_GE;
    }

    // 使用统计，第一次取得时记录程序启动
    public AppInfo getAppInfo()
    {
        if (m_AppInfo == null)
        {
            m_AppInfo = new AppInfo(m_oContext, m_oContext.getPackageName(),
                    new Utils(m_oContext).getInstalledVersion());
        }
        return m_AppInfo;
    }

    public NaviControler getNaviControler()
    {
        return m_oControler;
    }

    public void setNaviControler(NaviControler controler)
    {
        m_oControler = controler;
    }

    /**
     * Resets font scaling and redraws. GetMap creates the map first if it does not exist yet.
     */
    public void ReStart()
    {
        FontSizeManager.reset();
        GetMap().Redraw();
    }

    public boolean IsAutoCheck()
    {
        // Automatic checking counts only in night-mode setting 2, the time-based mode.
        return m_bAuto && (2 == m_nRes);

    }

    public void SetAutoCheck(boolean bIn)
    {
        m_bAuto = bIn;
    }

    /**
     * Reloads the mode from the "zhouye" setting, applies it, then redraws whether or not the mode
     * changed.
     */
    public void NightModeUpdate()
    {
        final OpDB db = new OpDB(m_oContext);
        int nRes = db.getSetting("zhouye");
        m_nRes = nRes;
        NightModeSet();
        final HelloMap map = GetMap();
        if (map != null)
            map.Redraw();
    }

    /**
     * Mode values other than 0, 1 and 2 match no case and leave the map as it is. Each branch
     * calls setNightMode and redraws only when the mode actually changes.
     */
    public void NightModeSet()
    {
        int nRes = m_nRes;
        final HelloMap map = GetMap();
        if (map == null)
            return;

        switch (nRes)
        {
            case 0: // 白天
            {
                if (map.isNightMode())
                {
                    map.setNightMode(false);
                    map.Redraw();
                }
                break;
            }
            case 1: // 夜晚
            {
                if (!map.isNightMode())
                {
                    map.setNightMode(true);
                    map.Redraw();
                }
                break;
            }
            case 2: // 自动
            {
                final OpDB db = new OpDB(m_oContext);
                int nResDay = db.getSetting("daytime");
                int nResNight = db.getSetting("nighttime");
                final java.util.Date date = new java.util.Date();
                // Times are compared as hhmm integers. For example, 21:30 gives 2130. With daytime
                // 700 and nighttime 1900, 2130 and 630 both count as night, and 1200 counts as
                // day.
                int nCtime = date.getHours() * 100 + date.getMinutes();
                if (nCtime >= nResNight || nCtime < nResDay)
                // 如果处于夜间时间区间
                {
                    if (map.isNightMode() == false)
                    {
                        map.setNightMode(true);
                        map.Redraw();
                    }
                }
                else
                {
                    if (map.isNightMode())
                    {
                        map.setNightMode(false);
                        map.Redraw();
                    }

                }
                break;
            }
        }
    }

    public void Reset()
    {
        NightModeUpdate();
        ReSetVol();
    }

    /**
     * Applies the stored "vol" setting to the music stream. Flag 0 changes the volume without
     * showing the system volume UI.
     */
    private void ReSetVol()
    {
        if (m_oContext != null)
        {
            final OpDB db = new OpDB(m_oContext);
            final AudioManager oAudioManager = (AudioManager) m_oContext
                    .getSystemService(Context.AUDIO_SERVICE);
            final int volume = db.getSetting("vol");

            if (oAudioManager != null)
                oAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    public void setPoiBase(PoiBase poi)
    {
        this.poi = poi;
    }

    public PoiBase getPoi()
    {
        return poi;
    }

    /**
     * Builds and configures the voice engine once. Its camera data, resource, sound, TTS data and
     * TTS output paths all come from the data path. The TTS output directory is created if it is
     * missing.
     */
    public VNInterface GetVNavi()
    {
        if (m_oVNavi == null)
        {
            m_oVNavi = new VNInterface();
            m_oVNavi.VNInterfaceSetCamDataPath(GetInstance().GetDataPath()
                    + "locdata/mapdata/tc.dat");
            m_oVNavi.VNInterfaceSetResFile(m_oContext);
            m_oVNavi.VNInterfaceSetSoundResDir("raw");
            m_oVNavi.VNInterfaceSetTTSDataPath(GetInstance().GetDataPath() + "locdata/ttsdata/");
            String strtmpvoice = GetInstance().GetDataPath() + "locdata/tmpvoice/.tnew";
            File file = new File(strtmpvoice);
            if (!file.isDirectory())
                file.mkdirs();
            m_oVNavi.VNInterfaceSetTTSDestPath(strtmpvoice);

        }
        return m_oVNavi;
    }

    /**
     * Full shutdown sequence. It stops recording and the wake lock, stops an unfinished InitThread
     * and saves the map centre, zoom and destination. Then it closes the database, frees the voice
     * engine, GPS and map, clears state, and ends the process with System.exit(0). Map state must
     * be saved before ExitMap, which runs later in the sequence.
     */
    @Override
    public void finalize()
    {
        System.out.println("MainInfo.finalize ...  S");
        if (m_bTrackStarted)
        {
            stopRecord();
        }
        WakeOff();
        if (!m_bInit && m_tInit != null)
        {
            m_tInit.Stop();
        }
        if (m_hMap != null)
        {
            final OpDB db = new OpDB(m_oContext);
            final MapCoordinate center = new MapCoordinate();
            m_hMap.MapGetCenter(center);
            db.updCenterPoints(center.x, center.y);
            db.updateMapZoom(m_hMap.getZoom());
        }
        if (m_MapAddons != null)
        {
            // m_MapAddons is non-null here, so GetMapAddons returns the existing instance rather
            // than a new empty one.
            final PoiBase poiEnd = GetInstance().GetMapAddons().GetEndPoint();
            if (poiEnd != null)
            {
                final OpDB db = new OpDB(null);
                db.saveDesPoint(poiEnd.x, poiEnd.y, poiEnd.name);
            }
        }

        if (m_DBManger != null)
        {
            if (m_DBManger.GetWritableDatabase() != null)
                m_DBManger.GetWritableDatabase().close();
            m_DBManger.close();
            m_DBManger = null;
        }

        if (m_GE != null)
        {
            m_GE = null;
        }
        if (m_AppInfo != null)
        {
            m_AppInfo.destroy();
            m_AppInfo = null;
        }
        if (m_oVNavi != null)
        {
            System.out.println("MainInfo.finalize ...  VNInterfaceFree");
            m_oVNavi.VNInterfaceFree();
            m_oVNavi = null;
        }
        StopGPS();
        if (m_hMap != null)
        {
            System.out.println("MainInfo.finalize ...  ExitMap");
            m_hMap.ExitMap();
            m_hMap = null;
        }
        m_oLB = null;
        m_oControler = null;
        m_MapAddons = null;
        m_oContext = null;
        m_bInit = false;
        m_bExit = false;
        System.out.println("MainInfo.finalize ...  E");
        System.exit(0);

    }

    /**
     * Always builds a new broadcaster and stops the old one first, so only the newest one runs. It
     * returns null, and keeps any old broadcaster, when there is no context.
     */
    public LocationBroadcaster GetLocationBroadcaster()
    {

        if (m_oContext == null)
            return null;
        if (m_oLB != null)
            m_oLB.stop();
        m_oLB = new LocationBroadcaster(m_oContext);
        return m_oLB;
    }

    /**
     * On the first call, it adopts the activity's application context, clears the exit flag and
     * drops any DB manager bound to an older context. Once a context exists or initialisation has
     * finished, it defers to CheckContext.
     */
    public void SetContext(Activity oIn)
    {
        if (m_oContext == null && !m_bInit)
        {
            m_oContext = oIn.getApplicationContext();
            m_bExit = false;
            if (m_DBManger != null)
            {
                if (m_DBManger.GetWritableDatabase() != null)
                    m_DBManger.GetWritableDatabase().close();
                m_DBManger.close();
                m_DBManger = null;
            }
        }
        else
        {
            CheckContext(oIn);
        }
    }

    /**
     * Returns true when the activity shares the stored application context. A different context is
     * treated as a restart after the process state was lost. In that case it closes the database,
     * adopts the new context, restarts GPS and wake lock, reapplies the saved font settings,
     * relaunches NaviControler with CLEAR_TOP and returns false.
     */
    public boolean CheckContext(Activity oIn)
    {

        if (oIn == null)
            return false;

        if (m_oContext != null
                && m_oContext.equals(oIn.getApplicationContext()))
            return true;
        // The manager is closed and dropped only when it has a writable database.
        if (m_DBManger != null)
        {
            if (m_DBManger.GetWritableDatabase() != null)
            {
                m_DBManger.GetWritableDatabase().close();
                m_DBManger.close();
                m_DBManger = null;
            }
        }
        m_oContext = oIn.getApplicationContext();
        StopGPS();
        WakeOn();
        SetTInfo();
        Toast.makeText(m_oContext, R.string.toast_prompt_exception_reboot,
                Toast.LENGTH_LONG).show();

        {
            Intent intent = new Intent();
            intent.setClass(oIn, NaviControler.class);
            final OpDB db = new OpDB(oIn);
            if (db.getSetting("fontsize") == 1)
            {
                FontSizeManager.enlarge();
            }
            if (db.getSetting("mapfontsize") == 1)
            {
                FontSizeManager.enlargeMapFontSize();
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            oIn.startActivity(intent);
        }
        RestartGPS();
        return false;
    }

    /**
     * Creates the map on first use with the stored context. If creation fails, it broadcasts the
     * exit request and returns null, so callers must handle a null map.
     */
    public HelloMap GetMap()
    {
        if (m_hMap == null)
        {
            if (!InitMap(m_oContext))
            {
                Exit();
            }
        }

        return m_hMap;
    }

    /**
     * Kept so that finalize can stop an initialisation that has not finished.
     */
    private InitThread m_tInit = null;

    /**
     * Starts warm-up on a new thread unless initialisation has already completed. Repeated calls
     * before completion start further threads.
     */
    public void InitBG()
    {
        if (!m_bInit)
        {
            m_tInit = new InitThread();
            m_tInit.start();
        }
    }

    /**
     * Warms up the engines in stages. m_bStop is checked between stages, so Stop only skips the
     * stages that have not begun and does not interrupt one already running. m_bInit is set only
     * when the last stage runs.
     */
    class InitThread extends Thread
    {
        private boolean m_bStop = false;

        public InitThread()
        {

        }

        public void Stop()
        {
            m_bStop = true;
        }

        @Override
        public void run()
        {
            if (m_bStop)
                return;

            GetInstance().SetTInfo();

            // Reads the day/night mode into m_nRes without redrawing. The map may not exist yet at
            // this point.
            int nRes = new OpDB(m_oContext).getSetting("zhouye");
            if (nRes != m_nRes)
            {
                m_nRes = nRes;
            }

            if (!m_bStop)
            {
                GetInstance().GetVNavi();
                GetInstance().Init();
            }
            else
                return;

            if (!m_bStop)
            {
                GetInstance().GetGisEncoder();
                GetInstance().getAppInfo();
            }
            else
                return;
            if (!m_bStop)
            {
                // Creates and immediately releases a MediaPlayer, so no playback object is kept
                // after this stage.
                MediaPlayer player = new MediaPlayer();
                player.stop();
                player.release();

                GetInstance().WakeOn();
                m_bInit = true;
            }
        }

    }

    /**
     * Raises the minimum heap to 4 MiB, then renders a throwaway 1x1 map image into a bitmap that
     * is recycled at once. The coordinate pair is the same one InitMap uses when no saved centre
     * exists.
     */
    protected void Init()
    {
        VMRuntime.getRuntime().setMinimumHeapSize(4 * 1024 * 1024);
        System.out.println("MainInfo.InitBG ... MapletEngine.getMapImage ... S");
        Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        MapletEngine.getMapImage(1, 1, 419009760, 143661805, 1, 0, 0, null, bmp);
        bmp.recycle();
        System.out.println("MainInfo.InitBG ... MapletEngine.getMapImage ... E");
    }

    /**
     * Needs a context from an earlier call or from the argument. A non-null argument replaces the
     * stored one. It builds the map only once. It centres on the saved point when both of its
     * coordinates are non-zero, and otherwise on the built-in pair. It records that centre as the
     * current POI, clears objects and restores the saved zoom. Any exception leaves m_hMap null
     * and returns false.
     */
    public boolean InitMap(Context oIn)
    {
        if (m_oContext == null && oIn == null)
        {
            System.out.println("Error: InitMap() must SetMapContext first!");
            return false;
        }
        System.out.println("MainInfo.InitMap ... S");
        if (oIn != null)
        {
            m_oContext = oIn;
        }
        try
        {
            if (m_hMap == null)
            {
                System.out.println("new HelloMap");
                int nX, nY;

                OpDB db = new OpDB(m_oContext);
                final int[] poi = db.getCenterPoints();
                HelloMap.setUsrLib(IsDownloadVersion());
                if (poi != null && poi[0] != 0 && poi[1] != 0)
                {
                    m_hMap = new HelloMap(m_oContext, GetInstance().GetDataPath() + "locdata/",
                            poi[0], poi[1], 4);
                    setPoiBase(new PoiBase(null, null, null, poi[0], poi[1]));
                }
                else
                {
                    nX = 419009760;
                    nY = 143661805;
                    m_hMap = new HelloMap(m_oContext, GetInstance().GetDataPath() + "locdata/",
                            nX, nY, 4);
                    setPoiBase(new PoiBase(null, null, null, nX, nY));
                }

                m_hMap.RemoveAllObjs();
                // 获得上一次的比例尺
                m_hMap.setZoom(db.getMapZoom());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            m_hMap = null;
            return false;
        }
        System.out.println("MainInfo.InitMap ... E");
        return true;
    }

    /**
     * Sends one registration request built from the MDN, IMSI and IMEI. mdnres is 1 when the phone
     * reports no line number and 0 otherwise. A null response is retried once. A reply that parses
     * to 0 or 1 marks the IMSI as registered in the database. A null or non-numeric reply after
     * the retry ends in the printed exception, and nothing is saved.
     */
    private class AutoRegister extends Thread
    {
        @Override
        public void run()
        {
            if (m_oContext != null)
            {
                try
                {
                    TelephonyManager telMgr = (TelephonyManager) m_oContext
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    String imei = "";
                    if (telMgr.getDeviceId() != null)
                    {
                        imei = telMgr.getDeviceId();
                    }
                    int mdnres = 0;
                    if (telMgr.getLine1Number() == null || telMgr.getLine1Number().equals(""))
                    {
                        mdnres = 1;
                    }
                    StringBuffer sbf = new StringBuffer()
                            .append(m_oContext.getString(R.string.user_server))
                            .append("usermanager/MobileRegister?mdn=").append(Constant.mdn)
                            .append("&imsi=").append(Constant.imsi).append("&imei=").append(imei)
                            .append("&phonetype=MOTO_Titanium&business=navito_android")
                            .append("&mdnres=").append(mdnres);
                    Tool t = new Tool();
                    String strContent = t.getInput2(sbf.toString());
                    if (strContent == null)
                    {
                        strContent = t.getInput2(sbf.toString());
                    }
                    int code = Integer.parseInt(strContent.trim());
                    if (code == 0 || code == 1)
                    {
                        OpDB db = new OpDB(MainInfo.m_oContext);
                        db.saveMobileRegisted(Constant.imsi);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static MainInfo GetInstance()
    {
        if (m_hinst != null)
        {
            return m_hinst;
        }
        m_hinst = new MainInfo();
        return m_hinst;
    }

    public Context getM_oContext()
    {
        return m_oContext;
    }

    public String getImsi()
    {
        return Constant.imsi;
    }

    /**
     * At most one assisted-positioning worker runs at a time. It is started with 3000, and
     * stopAssistedPos nulls it so that a later call can start a new one.
     */
    public void startAssistedPos()
    {

        if (mAssiPos == null)
        {
            mAssiPos = new CNetAssistedPos();
            mAssiPos.start(3 * 1000);
        }
    }

    public void stopAssistedPos()
    {
        if (mAssiPos != null)
        {
            mAssiPos.stop();
            mAssiPos = null;
        }
    }

    /**
     * 语音提示的文字以Toast显示（SoundPlayerControler.playInThread的结果消息，obj为文字）
     */
    public Handler getToastHander()
    {
        if (m_hToast == null)
        {
            // Bound to the main looper, so worker threads can post messages and the toast is still
            // shown on the UI thread. Messages without obj, or those arriving after the context
            // was cleared, are ignored.
            m_hToast = new Handler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if (m_oContext != null && msg.obj != null)
                    {
                        Toast.makeText(m_oContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            };
        }
        return m_hToast;
    }

    /**
     * The window flag keeps the screen on only while this window is visible, with no wake lock
     * involved.
     */
    public void setScreenOn(Window window)
    {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setM_bRegistered(boolean bRegistered)
    {
        m_bRegistered = bRegistered;
    }

}
