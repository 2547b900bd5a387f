/*
 * Runs a background service that downloads traffic and weather bulletins for the device's position
 * and speaks them over looping background music, reporting status to a home-screen widget. A
 * download thread waits on downloadLock and swaps in a fresh currentChannel. A reporting thread
 * posts GPS positions and may queue extra texts in exList. Handler messages drive playback: take
 * the next text, synthesize a WAV, play it, then reschedule after the clip. Location callbacks
 * update the shared position and city and wake the download thread. Widget intents toggle running,
 * switch channels or open activities, and the service stops once no widget or bound client
 * remains.
 */
package com.evleria.maplet.trafinfo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evleria.gisencoder.gisencoder;
import com.evleria.maplet.MapCityData;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapletEngine;
import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.maplet.tools.ByteOrder;
import com.evleria.navi.R;
import com.evleria.tts.TTSEngine;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Also acts as the LocationListener for every platform provider and locater it registers.
 * Coordinates are stored as degrees multiplied by 3,600,000 throughout, and (0,0) means no
 * position is known yet.
 */
public class TIService extends Service implements LocationListener {
	private static final String TAG = "TIService";
    public static final String baseURL = "http://traffic-info.example";

    /**
     * IDs of the two built-in channels. Channel switching and getCurrentChannel fall back to
     * SYSCHNL_PUBLIC (1) when the stored ID is not in the list.
     */
    private static final long SYSCHNL_PUBLIC = 1;
    private static final int SYSCHNL_WEATHER = 2;
    /**
     * Handler message codes. REFLESH_CMD_MSG and START_CMD_MSG also serve as the values of the
     * TIWidgetAction intent extra in handleStartCommmand, so changing either number changes which
     * intent value triggers it.
     */
    private static final int START_CMD_MSG = 3;
    private static final int PLAY_LOOP_MSG = 4;
    private static final int LOCATION_MSG = 5;
    private static final int BG_VOLUME_DOWN = 6;
    private static final int PLAY_TTS_DELAY = 8;
    private static final int RESET_NETERR_MSG = 10;
    private static final int RESET_NETSTAT_MSG = 12;
    private static final int RESET_GPSSTAT_MSG = 11;
    private static final int PAUSE_SOUND_MSG = 13;
    private static final int RESUME_SOUND_MSG = 14;
    private static final int NEW_NETPOS_MSG = 15;
    private static final int REFLESH_CMD_MSG = 1;
    private static final int PLAY_ERRO_DELAY = 16;

    /**
     * Length of the GPS history arrays filled by onLocationChanged; the newest entry sits at index
     * LOCHISTCNT-1.
     */
    private static final int LOCHISTCNT = 5;

    /**
     * Status texts shown on the widget in place of a bulletin. updateWidget compares mTrafInfo
     * with MSG_DOWNLOADING and MSG_LOCATING by value to decide whether to show the loading
     * indicator.
     */
    private static final String MSG_IDLE = "交通信息服务未开启";
    private static final String MSG_LOCATING = "正在定位确定城市...";
    private static final String MSG_DOWNLOADING = "正在下载交通信息...";
    private static final String MSG_NETWORKERROR = "网络错误，请检查网络连接";
    private static final String MSG_NOTRAFINFO = "所在城市当前没有交通信息";

    /**
     * Identifier appended to server requests. onCreate fills it from the subscriber ID, or from
     * the device ID when no subscriber ID is available.
     */
    private String imsi = "";
    /**
     * Area code of the current position from MapletEngine, 0 until known. It is sent as the
     * citynum parameter of traffic requests, and a change to it wakes the download thread.
     */
    private int citynum = 0;

    /**
     * Current position, written by location callbacks on the main thread and read by both worker
     * threads. Speed is whole metres per second from Location.getSpeed, and direction is the
     * heading in degrees computed in onLocationChangedIner.
     */
    private int curPosLon;
    private int curPosLat;
    private int curSpeed;
    private int curDirection;

    /**
     * mbRunning is the user's on/off switch. mbInApp and mbInTelephony suppress speech while the
     * main app is in front or a call is ringing or active.
     */
    private boolean mbRunning = false;
    private boolean mbInApp = false;
    private boolean mbInTelephony = false;

    /**
     * mTrafInfo is the text currently shown and spoken. mTrafInfoLon/Lat hold the position of the
     * current TIMsgList item, or 0 when there is none, and gotoApp opens the map there.
     */
    private int mTrafIndex = 0;
    private String mTrafInfo = MSG_IDLE;
    private int mTrafInfoLon = 0;
    private int mTrafInfoLat = 0;
    /**
     * Texts pushed by the server through locCommitThread. getNextTrafInfo plays them one at a
     * time, ahead of the channel loop, and the list is guarded by its own monitor.
     */
    private List<String> exList = new ArrayList<String>();

    /**
     * Number under which TTSEngine writes its output. initSoundPlayer derives the WAV path from
     * it, so the file is 65535.wav in the app data directory.
     */
    private static final int ttsID = 0xffff;
    private static final int DIALECT_PUTONGHUA = 0;

    /**
     * Gap added after each clip before the next PLAY_LOOP_MSG. It is set per channel in
     * getNextTrafInfo and to 2000 for the short weather.
     */
    private static int m_secondsBetweenSentences = 1000; // 两个相邻句子之间额外的延时

    /**
     * Counter that alternates the voice. playString reduces it modulo 2 and uses the result as the
     * accent index, then increments it.
     */
    private static int ttstypeidx = 0; // 说话者交替出现

    /**
     * Bulletin list being looped. The download thread replaces it wholesale and the handler reads
     * it; null means nothing has been downloaded yet.
     */
    private TIWidgetChannel currentChannel = null;

    /**
     * Number of items advanced since the list was installed. Once it exceeds the list size,
     * onLocationChangedIner treats the list as played through.
     */
    private int currentChannelLoopIndex = 0;

    /**
     * ID of the selected channel, starting at 1, the public channel. It is compared with int
     * constants, which unboxes it.
     */
    private Long m_currentChannelID = 1L;
    /**
     * Channel file version last loaded from ChannelManager. The channel lookup methods reload the
     * user list whenever the manager reports a different version.
     */
    private int currentFileVersion = -1;
    
    /**
     * Widget indicators that turn true on each location update or traffic request.
     * RESET_GPSSTAT_MSG and RESET_NETSTAT_MSG turn them back to false 4 seconds later unless they
     * are refreshed first.
     */
    private boolean m_bGPSOK = false;
    private boolean m_bNETOK = false;

    /**
     * Storage root from TIDataService. The map data path and the TTS resource paths are built
     * under it.
     */
    private String datadir;

    // weather
    private String weather_str_short = null;
    /**
     * Time the short weather text was last fetched; downloadWeather compares it with now to decide
     * on a refresh. broadcastWeather marks that the current minute window has already been spoken.
     */
    private Date lastTimeGetWeather = new Date();
    private boolean broadcastWeather = false;

    // current weather channel
    private TIWeatherChannel m_weatherChannel = null;

    private int mBatchTime = 0;

    // service
    private TIDataService mBinder=null;
    
    /**
     * mSysChannelList holds the built-in weather and public channels, and mChannelList holds the
     * user channels from ChannelManager. mChannelListTemp is a scratch list, locked on itself,
     * that is rebuilt as system channels followed by user channels on every lookup.
     */
    private ChannelManager mChannelMgr=null;
    private List<Channel> mChannelList=null;
    private List<Channel> mSysChannelList=null;
    private List<Channel> mChannelListTemp=null;

    /**
     * Monitor held while the current text, the item position and the list position are changed
     * together.
     */
    private Object dataLock = new Object();
    
    /**
     * Pause before speaking: 2000 ms for a channel header and 0 otherwise. ttsResFile is the WAV
     * that initSoundPlayer directs TTSEngine to write. mBGVolume is the music level that
     * BG_VOLUME_DOWN ramps down.
     */
    private int mTTSDelay = 0; // before play
    private String ttsResFile = null;
    private MediaPlayer mTTSPlayer = null;
    private boolean mHasBGMusic = true;
    private float mBGVolume = (float) 1.0; // 0~1

    private MediaPlayer mBGPlayer = null;

    /**
     * Network errors counted modulo 3 in onNetErro, so only every third error is spoken.
     */
    private static int netErroReportCnt=0;

    /**
     * Kept so onDestroy can unregister it from the TelephonyManager.
     */
    private PhoneStateListener mPhoneListener = null;

    // main loop handler
    private Handler handler = new Handler() {
        // Patterns for ttsStringProcess: a marker character, a few more characters, then a garment
        // word. The first character of each match is rewritten before synthesis.
        private final Pattern mClothesPattern = Pattern.compile(
                "着[^x00-xff]{0,4}(衣|外套|夹克|衫|服|装|马甲|背心|吊带|裙|旗袍)", Pattern.CASE_INSENSITIVE);
        private final Pattern mClothesPattern2 = Pattern.compile(
                "呢[^x00-xff]{0,3}(衣|外套|夹克|衫|服|装|马甲|背心|吊带|裙|旗袍)", Pattern.CASE_INSENSITIVE);

        // Runs on the thread that created the service. Each message first checks that a widget
        // instance or a bound client still exists; if neither does, all queued work is dropped and
        // the service stops, which is how the repeating loops end.
        @Override
        public void handleMessage(Message msg) {
            if (!TIWidget.hasInstances(TIService.this) && !mBinder.hasClients()) {// 判断是否存在桌面widget也没有主界面的连接,如果都没有则关闭时钟服务
                clearMessages();
                stopSelf();
                return;
            }

            switch (msg.what) {
            case REFLESH_CMD_MSG: {
                updateWidget();
                break;
            }
            // Sent 500 ms after the user toggles the service. The value of time2wait, set before
            // notifying, decides what the download thread does when it wakes: a positive value
            // means download now and then sleep that long, and zero means wait again with no
            // timeout.
            case START_CMD_MSG: {
                // 从主界面或者桌面widget启动等方式走到当前函数中，如果时钟是启动状态则立即开始下载
            	if (mbRunning)
                    time2wait = 10000;
                else
                    time2wait = 0;

                synchronized (downloadLock) {
                    downloadLock.notify();
                }
                break;
            }
            // Core playback step: take the next text, refresh the widget and synthesize the text.
            // If nothing was synthesized, it retries in 3 seconds; on success the loop continues
            // from PLAY_TTS_DELAY after the clip ends.
            case PLAY_LOOP_MSG: {
                if (!mbRunning || broadcastShortWeather())//若正在播放短天气预报,则不再启动TTS
                    break;
                boolean bPlay = false;
                if (getNextTrafInfo()) {
                    updateWidget();
                    if( !mbInApp  && !mbInTelephony)
                    {
                    	String playStr = ttsStringProcess(mTrafInfo);
                    	bPlay = playString(playStr, mTTSDelay);
                    }
                }
                if( !bPlay )//没有播放,3秒后继续
                {
                    handler.removeMessages(PLAY_LOOP_MSG);
                    handler.sendEmptyMessageDelayed(PLAY_LOOP_MSG, 3000);
                }
                break;
            }
            // Repeats every 30 seconds for the life of the service. startLocation does nothing
            // while updates are already registered.
            case LOCATION_MSG:
                if (TIService.this.mbRunning)
                    startLocation();
                handler.removeMessages(LOCATION_MSG);
                handler.sendEmptyMessageDelayed(LOCATION_MSG, 30000);

                break;
            // Lowers the music by 0.05 every 800 ms until the level reaches 0.3. Starting from 1.0
            // this takes roughly fourteen steps, about eleven seconds, so a header starts loud and
            // then fades under the speech.
            case BG_VOLUME_DOWN:
                if (mBGPlayer != null && mBGVolume > (float) 0.3) {
                    mBGVolume -= (float) 0.05;
                    if (mBGPlayer != null)
                        mBGPlayer.setVolume(mBGVolume, mBGVolume);
                    handler.removeMessages(BG_VOLUME_DOWN);
                    handler.sendEmptyMessageDelayed(BG_VOLUME_DOWN, 800);
                }
                break;
            // Plays the WAV that playString generated, starting the background track at 0.3 when
            // music is on and no track is playing. The next loop step is scheduled after the clip
            // length plus the sentence gap; for example, a 4200 ms clip with a 1000 ms gap gives
            // 5200 ms. This local time2wait shadows the download thread's field and keeps its 2000
            // ms default when the clip cannot be played.
            case PLAY_TTS_DELAY:
                if (mbRunning) {
                    int time2wait = 2000;
                    if ( mbInApp || mbInTelephony) {
                        // 应用程序在运行,不进行播放
                        handler.removeMessages(PLAY_LOOP_MSG);
                        handler.sendEmptyMessageDelayed(PLAY_LOOP_MSG, 3000);
                        break;
                    }
                    if (mTTSPlayer == null)
                    {
                    	mTTSPlayer = new MediaPlayer();
                    	mTTSPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    }
                    if (mBGPlayer == null && mHasBGMusic) {
                        mBGVolume = (float) 0.3;
                        mBGPlayer = MediaPlayer.create(TIService.this,
                                getBgMusic());
                        mBGPlayer.setLooping(true);
                        mBGPlayer.setVolume(mBGVolume, mBGVolume);
                        mBGPlayer.start();
                    }
                    
                    try{
                    	mTTSPlayer.reset();
                    	mTTSPlayer.setDataSource(ttsResFile);
                    	mTTSPlayer.prepare();
                        mTTSPlayer.start();
                        time2wait = mTTSPlayer.getDuration();
                    }
                    catch(Exception e)
                    {
                    	// no sound
                    }
                    handler.removeMessages(PLAY_LOOP_MSG);
                    handler.sendEmptyMessageDelayed(PLAY_LOOP_MSG,
                            time2wait + m_secondsBetweenSentences);
                }
                break;
            // Posted by onNetErro for errors that are not spoken. It stops the audio, clears the
            // list and shows the network error text.
            case RESET_NETERR_MSG:
            	reset();
            	mTrafInfo=MSG_NETWORKERROR;
            	updateWidget();
            	break;
            case RESET_GPSSTAT_MSG:
            	m_bGPSOK=false;
            	updateWidget();
            	break;
            case RESET_NETSTAT_MSG:
            	m_bNETOK=false;
            	updateWidget();
            	break;
            // Posted when a call rings or is active, or when the app comes to the front. Both
            // players are released here, and PLAY_TTS_DELAY creates them again on resume.
            case PAUSE_SOUND_MSG:
            	stopTTS();
            	stopBGMusic();
            	updateWidget();
            	break;
            // Restarts the loop at once. PLAY_LOOP_MSG still checks mbInApp and mbInTelephony, so
            // resuming while either is still set only keeps polling every 3 seconds.
            case RESUME_SOUND_MSG:
            	handler.removeMessages(PLAY_LOOP_MSG);
                handler.sendEmptyMessage(PLAY_LOOP_MSG);
            	break;
            // Fires 15 seconds after the latest network position, so that position is applied even
            // when onLocationChanged skipped it because GPS had reported recently.
            case NEW_NETPOS_MSG:
            	onLocationChangedIner(networkLocation);
            	break;
            // Speaks the network error text that onNetErro attached to the message.
            case PLAY_ERRO_DELAY:
            	String erro=(String) msg.obj;
            	playString(erro, mTTSDelay);
            }
        }

        // Prepares display text for synthesis. It removes angle-bracket tags and bracketed asides
        // in ASCII or full-width parentheses, turns spaces into enumeration commas, and swaps a
        // fixed set of words for substitutes. String.replace rewrites every occurrence of a
        // matched text, not only the one found. The trailing period adds a final pause.
        private String ttsStringProcess(String str) {
            String playStr = str.replaceAll("<[^>]*>", "")
                    .replaceAll("[\\(（][^\\)）]*[\\)）]", "")
                    .replaceAll(" ", "、")
                    .replaceAll("京藏", "京奘")
                    .replaceAll("上地", "上帝")
                    .replaceAll("着凉", "招凉")
                    .replaceAll("一路同行", "一路同形")
                    .replaceAll("蓟门桥", "记门桥")
                    .replaceAll("车多缓慢", ",车多缓慢");


            Matcher matcher = mClothesPattern.matcher(playStr);
            while (matcher.find()) {
                String matcherStr = matcher.group();
                playStr = playStr.replace(matcherStr, "穿、" + matcherStr.substring(1));
            }

            matcher = mClothesPattern2.matcher(playStr);
            while (matcher.find()) {
                String matcherStr = matcher.group();
                playStr = playStr.replace(matcherStr, "泥" + matcherStr.substring(1));
            }

            playStr += '.'; // 增加最后的停顿时间
            return playStr;
        }

        // Chooses the next text. A pushed message from exList takes priority and leaves the loop
        // position untouched. Otherwise the loop index advances, and the channel supplies its next
        // text, sentence gap, index and, for a TIMsgList, the item position. Returns false only
        // when there is no list or the list is empty, which makes PLAY_LOOP_MSG retry later.
        private boolean getNextTrafInfo() {
            boolean exLoop = false;
            synchronized (exList) {
                if (exList.size() != 0) {
                    synchronized (dataLock) {
                        mTrafInfo = exList.remove(0);
                    }
                    exLoop = true;
                }
            }
            if (!exLoop) {
                // 移到下一条播报信息
            	mTTSDelay = 0;
                synchronized (dataLock) {
                    currentChannelLoopIndex++;
                    if (currentChannel == null
                            || currentChannel.size() == 0) {
                        mTrafInfoLon = 0;
                        mTrafInfoLat = 0;
                        dataLock.notify();
                        exLoop = false;
                    } else {
                        mTrafInfo = currentChannel
                                .getTextToRead();
                        m_secondsBetweenSentences = currentChannel.getSentencesDelay();
                        mTrafIndex = currentChannel.getTrafIndex();
                        if (currentChannel instanceof TIMsgList) {
                            mTrafInfoLon = ((TIMsgList) currentChannel).getCurrentMsg().lon;
                            mTrafInfoLat = ((TIMsgList) currentChannel).getCurrentMsg().lat;
                        }
                        // On a header text, when speech is allowed, the background track restarts
                        // with the next tune at full volume and then fades through BG_VOLUME_DOWN,
                        // with a 2-second pause before the speech.
                        if (currentChannel.currentTxtIsHeader()
                                && TIService.this.mbRunning && !mbInApp && !mbInTelephony) {
                            mTTSDelay = 2000;
                            mBGVolume = (float) 1.0;
                            if (mBGPlayer != null) {
                                mBGPlayer.release();
                                mBGPlayer = MediaPlayer.create(TIService.this,
                                        getBgMusic());
                                mBGPlayer.setLooping(true);
                                mBGPlayer.setVolume(mBGVolume, mBGVolume);
                                mBGPlayer.start();
                            }
                            handler.sendEmptyMessage(BG_VOLUME_DOWN);
                        }
                        dataLock.notify();
                        exLoop = true;
                    }
                }
            }
            return exLoop;
        }
    };

    // 以下用于下载交通信息
    private boolean dataThreadStop = false;
    /**
     * Milliseconds the download thread sleeps before its next download, written by the handler,
     * the download methods and the thread itself. A value of 0 makes the thread wait until
     * notified and skip downloading.
     */
    private int time2wait = 0;
    /**
     * Number of channel switches the download thread has not yet seen, changed under downloadLock.
     * While it is non-zero, downloadTraffic returns early, and the thread resets it to 0 after
     * waking.
     */
    private int downLoadTask = 0;
    private Object downloadLock = new Object();
    /**
     * Download loop: refresh the short weather, sleep on downloadLock, then, when running with a
     * wait time, locate if needed and download the selected channel. The wait before the next pass
     * comes from the download result.
     */
    private Thread dataThread = new Thread() {
        public void run() {
            while (!dataThreadStop) {
                // download short weather from server
                downloadWeather();
                synchronized (downloadLock) {
                    if (downLoadTask == 0) {
                        try {
                            if (time2wait > 0)
                                downloadLock.wait(time2wait);
                            else
                                downloadLock.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A channel switch that woke the thread with no wait time still forces a
                    // download, and the following pass waits 1 second. For example, time2wait 0
                    // with downLoadTask 1 gives time2wait 1000, and then downLoadTask is cleared.
                    if (downLoadTask != 0 && time2wait <= 0)
                        time2wait = 1000;
                    downLoadTask = 0;
                }
                if (time2wait > 0 && mbRunning) {// 下载
                    // 如果需要定位则重启定位
                    if (citynum == 0 && curPosLon == 0 && curPosLat == 0) {
                    	handler.removeMessages(LOCATION_MSG);
                        handler.sendEmptyMessage(LOCATION_MSG);
                        mTrafInfo = MSG_LOCATING;
                        handler.removeMessages(REFLESH_CMD_MSG);
                        handler.sendEmptyMessage(REFLESH_CMD_MSG);
                        continue;
                    }
                    if (dataThreadStop)
                        break;
                    // Resetting the item count marks the next list as not yet played through.
                    currentChannelLoopIndex = 0;

                    Channel cnl = getCurrentChannel();

                    // Weather channel: the current weather list is reused until needUpdate reports
                    // it as out of date. Otherwise the cached m_weatherChannel, rewound with
                    // reset, is tried before a new download. A failed or empty download is retried
                    // after 3 seconds.
                    if (cnl.getId() == SYSCHNL_WEATHER) {
                        TIWidgetChannel cur = currentChannel;
                        if (cur instanceof TIWeatherChannel) {
                            if (((TIWeatherChannel) cur)
                                    .needUpdate()) {
                                TIWidgetChannel channel = downloadWeatherChannel();
                                if (channel != null && channel.size() > 0) {
                                    currentChannel = channel;
                                    time2wait = channel.getTime2Wait();
                                    handler.removeMessages(PLAY_LOOP_MSG);
                                    handler.sendEmptyMessage(PLAY_LOOP_MSG);
                                } else {
                                    // 下载失败3秒后重新下载
                                    time2wait = 3000;
                                }
                            } else {
                                time2wait = cur.getTime2Wait();
                            }
                        } else {
                            if (m_weatherChannel != null
                                    && !m_weatherChannel.needUpdate()) {
                                currentChannel = m_weatherChannel;
                                m_weatherChannel.reset();
                                time2wait = m_weatherChannel.getTime2Wait();
                                handler.removeMessages(PLAY_LOOP_MSG);
                                handler.sendEmptyMessage(PLAY_LOOP_MSG);
                            } else {
                                m_weatherChannel = downloadWeatherChannel();
                                if (m_weatherChannel != null
                                        && m_weatherChannel.size() > 0) {
                                    currentChannel = m_weatherChannel;
                                    time2wait = m_weatherChannel.getTime2Wait();
                                    handler.removeMessages(PLAY_LOOP_MSG);
                                    handler.sendEmptyMessage(PLAY_LOOP_MSG);
                                } else {
                                    // 下载失败3秒后重新下载
                                    time2wait = 3000;
                                }
                            }
                        }
                    } else {
                        // Traffic channel: the return value becomes the next wait, for example
                        // 240000 when the server has nothing for the area or 3000 after an error.
                        TIService.this.time2wait = downloadTraffic(cnl);

                    }
                }
            }
        }
    };

    /**
     * Monitor the reporting thread sleeps on. onDestroy notifies it so the thread sees
     * dataThreadStop at once.
     */
    private Object locCommitLock = new Object();
    /**
     * Every ten seconds, while running with a GPS-sourced position, posts the position, speed and
     * heading. The reply is big-endian: an int flag, where 1 wakes the download thread early, then
     * a length and a text that is queued in exList for the playback loop.
     */
    private Thread locCommitThread = new Thread() {
        public void run() {
            while (!dataThreadStop) {

                synchronized (locCommitLock) {
                    try {
                        locCommitLock.wait(10000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (dataThreadStop)
                    break;
                if (!isCurPosGPS || !mbRunning)
                    continue;

                String url = null;
                int socods = -1;
                // The do/while(false) block runs once. A continue jumps to the false condition and
                // so leaves the block just as break does, ending this round until the next wake.
                do {
                    url = baseURL
                            + "/traffic/Widget?version=6&type=cl&x="
                            + curPosLon + "&y=" + curPosLat + "&s="
                            + curSpeed + "&d=" + curDirection +
                            "&imsi=" + imsi;

                    HttpClient httpClient = new DefaultHttpClient();
                    try {
                        HttpPost httpost = new HttpPost(url);
                        HttpResponse response = httpClient.execute(httpost);
                        if (response == null)
                        {
                        	socods = -1;
                        	continue;
                        }
                        socods = response.getStatusLine().getStatusCode();

                        if (200 != socods) {
                            continue;
                        }
                        HttpEntity inputEntity = response.getEntity();
                        {
                            // A zero or negative length, which HttpEntity reports when the length
                            // is unknown, skips the reply.
                            int insize = (int) inputEntity.getContentLength();
                            if (insize <= 0)
                                break;
                            byte[] buffer = readContent(inputEntity.getContent(), insize);
                            ByteBuffer myBuffer = ByteBuffer.wrap(buffer);
                            myBuffer.order(ByteOrder.BIG_ENDIAN);
                            if (1 == myBuffer.getInt()) {
                                synchronized (downloadLock) {
                                    downloadLock.notify();
                                }
                            }
                            int msgLength = myBuffer.getInt();
                            // A length that does not fit in the received bytes is rejected before
                            // the text is read.
                            if (msgLength < 0 || msgLength > buffer.length)
                                break;
                            String msg = myBuffer.getUNIString(msgLength);
                            synchronized (exList) {
                                if (msg == null || msg.length() == 0)
                                    break;
                                exList.add(msg);
                            }
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                } while (false);
            }
        }
    };

    /**
     * Favorites file version the server reported in the last TIMsgList, -1 until one arrives.
     * downloadTraffic uploads the local favorites when this differs from the local file version.
     */
    private int remoteFabVersion = -1;
    /**
     * TTS resource directories by accent index under datadir; getTTSDataPathByAccent falls back to
     * the first one. playString asks for index 0 and index 1 in turn.
     */
    private String[] m_strTTSDataPaths = {
            "locdata/ttsdata/putonghua/",
            "locdata/ttsdata/putonghua_man/", "locdata/ttsdata/guangdonghua/",
            "locdata/ttsdata/guangdonghua/", "locdata/ttsdata/henanhua/",
            "locdata/ttsdata/hunanhua/", "locdata/ttsdata/sichuanhua/", "locdata/ttsdata/dongbeihua/",
            "locdata/ttsdata/taiwanhua/" };

    /**
     * isCurPosGPS tells whether the last applied position came from the gps provider. gpsLocTime
     * is the elapsed-realtime of the last GPS update, or of the first network update after
     * locating began, and network updates are ignored for 10 seconds after it.
     */
    private boolean isCurPosGPS = false;
    private long gpsLocTime = 0;
    /**
     * The last five GPS positions in encoded coordinates, with their times, shifted one place on
     * each GPS update.
     */
    private int gpsLonHist[] = new int[LOCHISTCNT];
    private int gpsLatHist[] = new int[LOCHISTCNT];
    private long gpsTimeHist[] = new long[LOCHISTCNT];

    /**
     * mbLocationing stops startLocation and stopLocation from registering or unregistering twice.
     * networkLocation holds the latest network position for NEW_NETPOS_MSG.
     */
    private boolean mbLocationing = false;
    private Location networkLocation;// 暂存network定位信息
    /**
     * Additional position sources. The gsm and cdma ones stay null when their provider cannot be
     * created, and every use checks for null.
     */
    private Locationer wifiLocationer;
    private Locationer gsmLocationer;
    private Locationer cdmaLocationer;

    /**
     * Fills a MapCoordinate from each location in onLocationChanged, and the result replaces the
     * location's longitude and latitude.
     */
    private gisencoder mGisEncoder = new gisencoder();

    /**
     * Background track resources, which loadBGMusic loads once into playlist and bgmusicIdx cycles
     * through.
     */
    List<Integer> bgmusicList = null;
    private boolean m_bLoadBGMusic = false;
    private int bgmusicIdx = 0;
    private int playlist[] = null;

    /**
     * Sets up the locaters, the identifier, the call-state listener and the binder, starts both
     * worker threads, and schedules the first locating attempt 3 seconds later. It builds the
     * channel lists before the first widget refresh. The download thread starts before the lists
     * exist, but with no position and time2wait at 0 it blocks on downloadLock until notified.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        wifiLocationer = new Locationer(new WifiLocProvider(this));
        try {
            gsmLocationer = new Locationer(new GCellLocProvider(this));
        } catch (Exception e1) {
            gsmLocationer = null;
        }
        try {
            cdmaLocationer = new Locationer(new CCellLocProvider(this));
        } catch (Exception e1) {
            cdmaLocationer = null;
        }
        TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if( telMgr.getSubscriberId() != null )
        {        
        	imsi = telMgr.getSubscriberId();//IMSI is in here
        }
        if( imsi==null || imsi.length()==0 )
        {
        	imsi = telMgr.getDeviceId();//IMEI is in here
        }
        
        // Pauses speech and music while a call rings or is active, and resumes the loop when the
        // line goes idle.
        telMgr.listen(mPhoneListener = new PhoneStateListener(){

			@Override
			public void onCallStateChanged(int state,String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				switch (state)
				{
				case TelephonyManager.CALL_STATE_RINGING:
				    mbInTelephony = true;
					handler.sendEmptyMessage(PAUSE_SOUND_MSG);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					mbInTelephony = true;
					handler.sendEmptyMessage(PAUSE_SOUND_MSG);
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					mbInTelephony = false;
					handler.sendEmptyMessage(RESUME_SOUND_MSG);
					break;
				}
			}	
        	
        },PhoneStateListener.LISTEN_CALL_STATE);

        mBinder = new TIDataService(imsi);
        datadir = mBinder.getSDDir();
        // 小部件可在未打开地图的进程中运行：区域查询前先把数据路径交给地图引擎
        if (datadir != null)
            MapletEngine.setupDataPath(datadir + "locdata/");
        // start recoding data thread
        dataThread.start();
        handler.removeMessages(LOCATION_MSG);
        handler.sendEmptyMessageDelayed(LOCATION_MSG, 3000);

        // start Location thread
        locCommitThread.start();
        // Weather is added before public, so the combined order is weather, public, then user
        // channels.
        mChannelMgr = new ChannelManager(this);
        mSysChannelList = new ArrayList<Channel>(1);
		mChannelListTemp=new ArrayList<Channel>();
		mSysChannelList.add(new Channel(SYSCHNL_WEATHER, "天气频道", null, null));
		mSysChannelList.add(new Channel(SYSCHNL_PUBLIC, "公共频道", null, null));//将公共频道排在了最后,所以在Widget第一次显示时公共频道最后显示
		mChannelList=mChannelMgr.getChannelList();
		currentFileVersion=mChannelMgr.getFileVersion();
        updateWidget();
    }

    /**
     * Stops playback, queued messages, location and the call listener first. It then sets
     * dataThreadStop and wakes both threads so they leave their loops; a request already in
     * progress finishes before its thread exits.
     */
    @Override
    public void onDestroy() {
        mbRunning = false;
        reset();
        clearMessages();
        stopLocation();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        mBinder.close();
        dataThreadStop = true;

        synchronized (downloadLock) {
            downloadLock.notify();
        }
        synchronized (locCommitLock) {
            locCommitLock.notify();
        }
        super.onDestroy();
    }

    /**
     * Releasing and then nulling the player makes PLAY_TTS_DELAY create a new one if music is
     * still on.
     */
    private void stopBGMusic() {
        if (mBGPlayer != null) {
            mBGPlayer.release();
            mBGPlayer = null;
        }
    }

    /**
     * Nulling the player after release makes PLAY_TTS_DELAY create a fresh one for the next clip.
     */
    private void stopTTS() {
       	if( mTTSPlayer != null )
   		{
       		mTTSPlayer.release();
       		mTTSPlayer = null;
       		}
    }

    /**
     * Returns to the idle state: drops the current list and stops both players.
     */
    private void reset() {
        clearData();
        stopTTS();
        stopBGMusic();
    }

    /**
     * Removes the message types that reschedule themselves or start playback, which ends the
     * playback, locating and fade loops.
     */
    private void clearMessages() {
        handler.removeMessages(START_CMD_MSG);
        handler.removeMessages(PLAY_LOOP_MSG);
        handler.removeMessages(LOCATION_MSG);
        handler.removeMessages(BG_VOLUME_DOWN);
        handler.removeMessages(PLAY_TTS_DELAY);
        handler.removeMessages(RESET_NETERR_MSG);
        handler.removeMessages(PAUSE_SOUND_MSG);
        handler.removeMessages(RESUME_SOUND_MSG);
    }

    /**
     * Forgets the current list and both stored positions under dataLock, and shows the downloading
     * text. Clearing mTrafInfoListLon/Lat makes the next GPS position appear far from the last
     * download position.
     */
    private void clearData() {
        synchronized (dataLock) {

            mTrafIndex = 0;
            mTrafInfoLon = 0;
            mTrafInfoLat = 0;
            mTrafInfo = "正在下载交通信息...";

            mTrafInfoListLon = 0;
            mTrafInfoListLat = 0;
            currentChannel = null;
            currentChannelLoopIndex = 0;
            dataLock.notify();
        }
    }
    
    /**
     * Moves to the previous channel in the combined list. When running, speech stops, the list is
     * cleared, and downLoadTask is raised so an in-progress download gives up its result and the
     * woken data thread fetches the new channel.
     */
    private void gotoPreChannel()
    {
    	long preChannelId=getPreChannelId();
    	if( m_currentChannelID.longValue() != preChannelId )
    	{
    		m_currentChannelID = preChannelId;
    		if( mbRunning )
    		{
    			stopTTS();
    	    	clearData();
			
	    		synchronized (downloadLock) {
				    downLoadTask++;
	                downloadLock.notifyAll();
				}
    		}
    		updateWidget();
    	}
    }
    
    /**
     * Same as gotoPreChannel, but moves in the other direction through the combined list.
     */
    private void gotoNextChannel()
    {
    	long nextChannelId=getNextChannelId();
    	if( m_currentChannelID.longValue() != nextChannelId )
    	{
    		m_currentChannelID = nextChannelId;
    		if( mbRunning )
    		{
    			stopTTS();
    	    	clearData();
			
	    		synchronized (downloadLock) {
				    downLoadTask++;
	                downloadLock.notifyAll();
				}
    		}
    		updateWidget();
    	}
    }

    /**
     * Routes a start intent by its extras, checked in this order: open the app, open settings,
     * toggle music, switch channel, app foreground state, then the TIWidgetAction refresh or
     * on/off toggle. Only the first matching action runs. A null intent, as on a sticky restart,
     * or one with no recognized extra falls through to the check that stops the service when
     * nothing uses it.
     */
    private void handleStartCommmand(Intent intent) {
        if (intent != null) {
            if (1 == intent.getIntExtra("GotoApp", 0) || 2 == intent.getIntExtra("actCode", 0)) {
                gotoApp();
                return;
            }
            if( 1 == intent.getIntExtra("WidgetSetting", 0) || 1 == intent.getIntExtra("actCode", 0) )
            {
            	gotoWidgetSetting();
            	return;
            }
            // Music toggling is ignored while stopped. Turning music back on takes effect when
            // PLAY_TTS_DELAY next finds no player.
            if (1 == intent.getIntExtra("bgMusic", 0)) {
                if (!mbRunning)
                    return;

                mHasBGMusic = !mHasBGMusic;

                updateWidget();
                if (!mHasBGMusic) {
                	stopBGMusic();
                }
                return;
            }
            int radiobtn = intent.getIntExtra("channelChanged", 0);
            if (radiobtn != 0) {
                if (1 == radiobtn) {
                	 gotoPreChannel();
                } else if (2 == radiobtn) {
                	gotoNextChannel();
                }
                return;
            }
            if (setAppStat(intent.getIntExtra("InApp", 0)))
            {
            	return;
            }
            switch (intent.getIntExtra("TIWidgetAction", 0)) {
            case REFLESH_CMD_MSG:
            	updateWidget();
            	return;
            // On/off toggle. Either way the current list and audio are dropped. Stopping also
            // cancels pending channel switches, messages and location; starting begins locating
            // and shows the locating or downloading text. START_CMD_MSG, 500 ms later, sets
            // time2wait and wakes the download thread.
            case START_CMD_MSG:{
            	mbRunning = !mbRunning;
            	//如果更改了应用程序状态必须终止所有下载以及播放
            	reset();
            	if (!mbRunning)
            	{
            		downLoadTask=0;
            		clearMessages();
            		stopLocation();
            	}
            	else
            	{
            		startLocation();
                	if (citynum == 0 && curPosLon == 0 && curPosLat == 0)
                		mTrafInfo = MSG_LOCATING;
                	else
                		mTrafInfo = MSG_DOWNLOADING;
            	}
                
            	updateWidget();

            	handler.removeMessages(START_CMD_MSG);
            	handler.sendEmptyMessageDelayed(START_CMD_MSG, 500);

                return;
            }
            }
        }
        if( !TIWidget.hasInstances(this) && !mBinder.hasClients())
        {
        	clearMessages();
        	this.stopSelf();
        }
    }

    /**
     * Called on the download thread. It builds the request from the city, identifier, position,
     * channel ID and the channel's destination, optionally posts the local favorites, and installs
     * the reply as a new TIMsgList before restarting playback. Returns the next wait in
     * milliseconds: the list's own value, 240000 for an empty reply, 3000 after an error, or 0
     * when a channel switch is already pending.
     */
    private int downloadTraffic(Channel cnl) {
        byte[] postdata = null;
        boolean toPostFabData = false;
        int fabVersion = mChannelMgr.getFileVersion();
        // Favorites are uploaded only when both versions are known and differ, for example local
        // version 5 against a server value of 4.
        if( fabVersion >0 && remoteFabVersion >= 0 && fabVersion!=remoteFabVersion )
        {
        	postdata = mBinder.getFavoritesData(getFilesDir().getParent());
        	if( postdata !=null )
        		toPostFabData = true;
        }
        if (currentChannel == null)
        {
            mTrafInfo = MSG_DOWNLOADING;
            handler.removeMessages(REFLESH_CMD_MSG);
            handler.sendEmptyMessage(REFLESH_CMD_MSG);
        }

        // A pending channel switch abandons this download. The same check is repeated after the
        // slower steps below.
        if (downLoadTask != 0)
            return 0;
        m_bNETOK = true;
        handler.removeMessages(RESET_NETSTAT_MSG);
    	handler.sendEmptyMessageDelayed(RESET_NETSTAT_MSG,4000);
        long cid = 0;
        int desx = 0, desy = 0;
        // Position captured before the request. Once the list is installed it becomes
        // mTrafInfoListLon/Lat, the reference point for the distance check in
        // onLocationChangedIner.
        int traflon = curPosLon;
        int traflat = curPosLat;
        if (cnl != null) {
            cid = cnl.getId();
            desx = cnl.getDest() == null ? 0 : cnl.getDest().getLon();
            desy = cnl.getDest() == null ? 0 : cnl.getDest().getLat();
        }
        String url = baseURL + "/traffic/Widget?citynum=" + citynum
                + "&version=6"
                + "&imsi=" + imsi
                + "&x="+curPosLon +"&y=" + curPosLat + "&cid=" + cid + "&dx=" + desx + "&dy=" + desy;

        if( toPostFabData )
        	url += "&fab="+1;
        
        Log.e(TAG, "url="+url);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpost = new HttpPost(url);
            if( toPostFabData )
            {
            	httpost.setEntity(new ByteArrayEntity(postdata));
            }
            HttpResponse response = httpClient.execute(httpost);
            if (response==null || 200 != response.getStatusLine().getStatusCode()) {
                time2wait = 3000;
                onNetErro();
                return 3000;
            }

            HttpEntity inputEntity = response.getEntity();
            int insize = (int) inputEntity.getContentLength();// 得到输入流的长度
            // A negative length, which HttpEntity reports when the length is unknown, is also
            // treated as no traffic information.
            if (insize <= 0) {
                // 当地没有交通信息,240000=4*60*1000
                time2wait = 240000;
                if (currentChannel == null)
                {
                    mTrafInfo = MSG_NOTRAFINFO;
                    handler.removeMessages(REFLESH_CMD_MSG);
                    handler.sendEmptyMessage(REFLESH_CMD_MSG);
                }
                return time2wait;
            }
            if (downLoadTask != 0)
                return time2wait;

            byte[] buffer = readContent(inputEntity.getContent(), insize);
            if (downLoadTask != 0)
                return time2wait;
            TIMsgList list = new TIMsgList(buffer);
            currentChannel = list;
            time2wait = list.getTime2Wait();
            // Remembered for the favorites comparison on the next request.
            remoteFabVersion = list.getRemoteFabVersion();
            if (downLoadTask != 0)
                return time2wait;
            synchronized (dataLock) {
                mTrafInfoListLon = traflon;
                mTrafInfoListLat = traflat;

                dataLock.notify();
            }
            handler.removeMessages(PLAY_LOOP_MSG);
            handler.sendEmptyMessage(PLAY_LOOP_MSG);
        } catch (Exception e) {
            time2wait = 3000;
            onNetErro();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return time2wait;
    }

    /**
     * Reads exactly size bytes in chunks of up to 4096 and closes the stream in every case; a
     * stream that ends early throws EOFException. For size 10000 the reads ask for 4096, 4096 and
     * then at most 1808 bytes, looping further whenever a read returns fewer.
     */
    private static byte[] readContent(InputStream in, int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int remaining = size;
        try {
            while (remaining > 0) {
                int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
                if (n < 0)
                    throw new EOFException();
                out.write(chunk, 0, n);
                remaining -= n;
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * Refreshes the short weather text on the download thread when there is none, when the weekday
     * has changed, or when more than 12 whole hours have passed. Integer division truncates, so 12
     * h 59 min counts as 12 and does not trigger a refresh. A failed request keeps the old text
     * and timestamp, so the next pass tries again.
     */
    private void downloadWeather() {
       
        if (curPosLon == 0 || curPosLat == 0) {// 如果无坐标则不进行后面的操作
            return;
        }
        // get weather_str
        boolean download = false;
        if (weather_str_short == null) {
            download = true;
        } else {// weather_str_short!=null
            Date now = new Date();

            // 判断是否进入新的一天
            if (lastTimeGetWeather.getDay() != now.getDay()) {
                download = true;
            }
            // 判断是否超过12个小时
            else if ((now.getTime() - lastTimeGetWeather.getTime()) / 1000 / 60
                    / 60 > 12) {
                download = true;
            }
        }
        if (download) {
            int traflon = curPosLon;
            int traflat = curPosLat;
            String weatherurl_short = baseURL + "/traffic/Widget?type=weather&x="
                    + traflon + "&y=" + traflat + "&wkind=1";

            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(weatherurl_short);
            try {
                // execute
                HttpResponse response = httpclient.execute(httpget);

                if (response.getStatusLine().getStatusCode() != 200) {
                    return;
                }
                HttpEntity entity = response.getEntity();

                int contentSize = (int) entity.getContentLength();
                if (contentSize <= 0)
                    return;

                weather_str_short = EntityUtils.toString(response.getEntity());
            }
            catch (ClientProtocolException e) {
                return;
            } catch (IOException e) {
                return;
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            lastTimeGetWeather = new Date();
        }
    }

    /**
     * Runs on the download thread. Every third error, counted across calls, speaks the network
     * error text and then sleeps 4 seconds so it can be heard; the other errors only reset the
     * display through RESET_NETERR_MSG. With the counter at 2, one more error makes it 0 and
     * triggers speech.
     */
    private void onNetErro() {
    	//每三次网络错误播报一次,其余只更新界面
        netErroReportCnt++;
    	netErroReportCnt %= 3;
    	if (netErroReportCnt == 0) {
    		Message newmsg = new Message();
            newmsg.what=PLAY_ERRO_DELAY;
            newmsg.obj = MSG_NETWORKERROR;
            handler.removeMessages(PLAY_ERRO_DELAY);
            handler.sendMessageDelayed(newmsg, 10);
            
            //休息4秒,让错误信息播放出来
      	  	try {
				Thread.sleep(4000);
			} catch ( InterruptedException e ) {
			}
    	}
    	else {
			handler.sendEmptyMessage( RESET_NETERR_MSG );
		}
    }

    /**
     * Fetches the long weather forecast for the current position and parses it into a
     * TIWeatherChannel. Returns null on a non-200 status, an empty or unknown-length body, or an
     * I/O or protocol error. Only the status and exception cases count as network errors.
     */
    private TIWeatherChannel downloadWeatherChannel() {
        TIWeatherChannel channel=null;
        int traflon = curPosLon;
        int traflat = curPosLat;
        String weatherurl_long = baseURL + "/traffic/Widget?type=weather&x="
                + traflon + "&y=" + traflat + "&wkind=2";
        Log.e(TAG, "weather url = " + weatherurl_long);

        String str = null;
        if (currentChannel == null) {
            mTrafInfo = MSG_DOWNLOADING;
            handler.removeMessages(REFLESH_CMD_MSG);
            handler.sendEmptyMessage(REFLESH_CMD_MSG);
        }

        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget2 = new HttpGet(weatherurl_long);
        try {
            // execute
            HttpResponse response2 = httpclient.execute(httpget2);

            if (response2.getStatusLine().getStatusCode() != 200) {
                onNetErro();
            } else {

                HttpEntity entity2 = response2.getEntity();

                int contentSize2 = (int) entity2.getContentLength();
                if (contentSize2 > 0) {

                    str = EntityUtils.toString(response2.getEntity());
                    channel = new TIWeatherChannel(str);
                }
            }

        } catch (ClientProtocolException e) {
            onNetErro();
        } catch (IOException e) {
            onNetErro();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return channel;
    }

    /**
     * Speaks the short weather once in each minute window, :27 to :33 and :57 to :03, unless the
     * weather channel is selected or no text is loaded. broadcastWeather stays true for the rest
     * of the window and is cleared by the first call outside it. Returns true only when it started
     * speech, so PLAY_LOOP_MSG skips its own text that round.
     */
    private boolean broadcastShortWeather() {
        boolean broadcasted = false;

        Date date = new Date();
        if ((date.getMinutes() >= 27 && date.getMinutes() <= 33)
                || (date.getMinutes() >= 0 && date.getMinutes() <= 3)
                || (date.getMinutes() >= 57 && date.getMinutes() <= 59)) {

            if (!broadcastWeather && m_currentChannelID != 2
                    && weather_str_short != null) {
                mTrafInfo = weather_str_short;
                handler.removeMessages(REFLESH_CMD_MSG);
                handler.sendEmptyMessage(REFLESH_CMD_MSG); // 由后台发起播放天气预报时需要更改界面
                String playStr = weather_str_short.replaceAll("<[^>]*>", "")
                        .replaceAll("[\\(（][^\\)）]*[\\)）]", "")
                        .replaceAll(" ", "、")
                        .replaceAll("京藏", "京奘")
                        .replaceAll("上地", "上帝")
                        .replaceAll("着凉", "招凉")
                        .replaceAll("衣着", "衣浊");
                // This gap stays in effect until getNextTrafInfo next reads a channel's value.
                m_secondsBetweenSentences = 2000;
                playString(playStr, 0);

                broadcastWeather = true;
                broadcasted = true;
            }
        } else {
            broadcastWeather = false;
        }
        return broadcasted;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleStartCommmand(intent);
    }

    /**
     * Returning 1, START_STICKY, asks the system to recreate the service after it is killed, and
     * this method is then called with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStartCommmand(intent);
        return 1;
    }

    /**
     * Synthesizes the text into the WAV file and schedules PLAY_TTS_DELAY after delay ms to play
     * it. The engine is reinitialized for the next voice before each attempt, and once more if
     * generation fails. After a second failure the loop is retried in 3 seconds and false is
     * returned. Example: ttstypeidx 3 becomes 1, so the second accent path is used, and it then
     * becomes 2 for the next call.
     */
    private boolean playString(String text, int delay) {
        try{
            if(mTTSPlayer!=null )
            	mTTSPlayer.reset();
            }catch(Exception e){
            }
        
        Log.e("lukuang",text);
        initSoundPlayer(DIALECT_PUTONGHUA,ttstypeidx %= 2);
        if( !TTSEngine.generate(text, ttsID) )
        {
        	if( !initSoundPlayer(DIALECT_PUTONGHUA,ttstypeidx %= 2)
        	        || !TTSEngine.generate(text, ttsID) )
        	{
                handler.removeMessages(PLAY_LOOP_MSG);
                handler.sendEmptyMessageDelayed(PLAY_LOOP_MSG, 3000);
                return false;
            }
        }
        ttstypeidx++;
        handler.removeMessages(PLAY_TTS_DELAY);
        handler.sendEmptyMessageDelayed(PLAY_TTS_DELAY, delay);
        return true;
    }

    /**
     * Maps an accent index to its directory under sddir. An out-of-range index is treated as 0,
     * and the first directory is used when the chosen one or its Resource.irf file is missing.
     */
    private String getTTSDataPathByAccent(String sddir, int nAccent) {
        if (nAccent >= m_strTTSDataPaths.length || nAccent < 0) {
            nAccent = 0;
        }
        String strPath = sddir + m_strTTSDataPaths[nAccent];
        File dirPath = new File(strPath);
        File resFile = new File(strPath + "Resource.irf");
        if (!dirPath.exists() || !resFile.exists()) {
            strPath = sddir
                    + m_strTTSDataPaths[0];
        }
        return strPath;
    }

    /**
     * Restarts the TTS engine, preferring tts2_u and falling back to tts2. It points the engine at
     * the accent's resources and at the app data directory for output, and records the output WAV
     * path. A trial generation of a short text decides success, and the method also returns false
     * when no storage root is available.
     */
    private boolean initSoundPlayer(int subtype, int modcount) {
        boolean ok = false;
        TTSEngine.cleanup();
        boolean bok = TTSEngine.init("tts2_u");
        if (!bok)
            TTSEngine.init("tts2");
        if (datadir == null) {
            datadir = mBinder.getSDDir();
        }
        if (datadir != null) {
            TTSEngine.setParams(1280, 0);
            String srcdir = getTTSDataPathByAccent(datadir, subtype
                    + modcount);
            TTSEngine.setSrcDir(srcdir);
            String dir = getFilesDir().getParent();
            if( !new File(dir).isDirectory() )
            	new File(dir).mkdirs();
            TTSEngine.setDesDir(dir);

            ttsResFile = dir+"/"+ttsID+".wav";
            ok = TTSEngine.generate("TTS", ttsID);
        }
        return ok;
    }

    /**
     * Handles the InApp extra: 1 pauses sound while the app is in front, 2 resumes it, and any
     * other value returns false so handleStartCommmand goes on to its next check.
     */
    private boolean setAppStat(int inApp) {
        boolean result = true;
        if (inApp == 1) {
            mbInApp = true;
            handler.sendEmptyMessage(PAUSE_SOUND_MSG);
        }
        else if (inApp == 2) {
            mbInApp = false;
            handler.sendEmptyMessage(RESUME_SOUND_MSG);
        }
        else 
            result = false;
        return result;
    }

    /**
     * Opens the map activity at the current item's position, or at the device position when the
     * item has none, converting to degrees; for example, 419040000 becomes 116.4. The activity
     * class depends on the package name.
     */
    private void gotoApp() {
        try {
        	String pack = getPackageName();
        	String className="com.evleria.navi.APIMain";
        	if( pack.equals("com.evleria.test"))
        	{
        		className="com.evleria.test.Maplet";
        	}

            Intent viewIntent = new Intent();
            Bundle viewBundle = new Bundle();
            if( mTrafInfoLon == 0 && mTrafInfoLat==0 )
            {
                viewBundle.putFloat("lon", curPosLon/3600000.0f);
                viewBundle.putFloat("lat", curPosLat/3600000.0f);
            }
            else
            {
                viewBundle.putFloat("lon", mTrafInfoLon/3600000.0f);
                viewBundle.putFloat("lat", mTrafInfoLat/3600000.0f);
            }
            viewBundle.putInt("code", 6);
            viewIntent.putExtras(viewBundle);
            
            viewIntent.setAction(pack);
            viewIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
            viewIntent.setClassName(pack, className);
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            		Intent.FLAG_ACTIVITY_CLEAR_TOP |
            		Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
            		Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(viewIntent);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Opens the same activity as gotoApp, with code 7 and no position.
     */
    private void gotoWidgetSetting()
    {//Switch To 菜单
        try {
    		String pack = getPackageName();
        	String className="com.evleria.navi.APIMain";
        	if( pack.equals("com.evleria.test"))
        	{
        		className="com.evleria.test.Maplet";
        	}
            Intent viewIntent = new Intent();
            Bundle viewBundle = new Bundle();
            viewBundle.putInt("code", 7);
            viewIntent.putExtras(viewBundle);
            
            viewIntent.setAction(pack);
            viewIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
            viewIntent.setClassName(pack, className);
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            		Intent.FLAG_ACTIVITY_CLEAR_TOP |
            		Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
            		Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(viewIntent);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Registers this listener with every available locater and with the platform network and GPS
     * providers, asking for updates with no minimum time or distance. Platform registrations from
     * before are removed first so they are not doubled.
     */
    private void startLocation() {

        if (!mbLocationing) {
            if (wifiLocationer != null) {
                wifiLocationer.requestLocationUpdates(this);
                mbLocationing = true;
            }
            if (gsmLocationer != null) {
                gsmLocationer.requestLocationUpdates(this);
                mbLocationing = true;
            }
            if (cdmaLocationer != null) {
                cdmaLocationer.requestLocationUpdates(this);
                mbLocationing = true;
            }
            LocationManager locationService = (LocationManager) this
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationService != null) {
                locationService.removeUpdates(this);
                if (locationService
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    mbLocationing = true;
                    locationService.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 0, 0, this);
                }
                if (locationService
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    mbLocationing = true;
                    locationService.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 0, 0, this);
                }
            }
        }
    }

    /**
     * Unregisters every source; it does nothing unless startLocation registered something.
     */
    private void stopLocation() {
        if (mbLocationing) {
            gpsLocTime = 0;// 保证定位器停止后再打开时候使用网络定位
            if (wifiLocationer != null) {
                wifiLocationer.removeUpdates(this);
            }
            if (gsmLocationer != null) {
                gsmLocationer.removeUpdates(this);
            }
            if (cdmaLocationer != null) {
                cdmaLocationer.removeUpdates(this);
            }
            LocationManager locationService = (LocationManager) this
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationService != null) {
                locationService.removeUpdates(this);
            }
            mbLocationing = false;
        }
    }

    /**
     * Builds the channel label shown on the widget, reloading the user channels and waking the
     * download thread when the file version has changed. Numbering starts at 1 minus the number of
     * system channels, so with two of them weather is -1, public is 0 and the first user channel
     * is 1. Only positive numbers get the numbered prefix, and an unknown current ID is reset to
     * the public channel.
     */
    private String getCurrentChannelDispName() {
    	int channelIndex=1;
    	String channelName=null;
        int fversion=mChannelMgr.getFileVersion();
        if (fversion!=currentFileVersion) {             
            synchronized (downloadLock) {
                downloadLock.notifyAll();
            }
            mChannelList=mChannelMgr.getChannelList();
            currentFileVersion=fversion;
        }
		synchronized (mChannelListTemp) {
			mChannelListTemp.clear();
			
			if( mSysChannelList!=null && mSysChannelList.size()>0 ) {
				channelIndex = 1 - mSysChannelList.size();
				mChannelListTemp.addAll(mSysChannelList);
			}
			
			if( mChannelList!=null && mChannelList.size()>0 )
				mChannelListTemp.addAll(mChannelList);

			if( mChannelListTemp!=null && mChannelListTemp.size()>0 ) {
				// 每次调用都要遍历一下,因为频道列表可能本身已经变化
				for( Channel cnl:mChannelListTemp ) {
					if( cnl.getId() == m_currentChannelID.longValue() ) {
						channelName = cnl.getName();
						break;
					}
					channelIndex++;
				}
				
				if( channelName==null ) {
					for( Channel c:mChannelListTemp ) {
						if( c.getId()==SYSCHNL_PUBLIC ) {
							channelName=c.getName();
							//重置频道从公共频道开始
							m_currentChannelID=SYSCHNL_PUBLIC;
						}
					} 
					if( mSysChannelList.size()>0 )
						channelIndex = 0;//显示公共频道
					else //没有系统频道
						channelIndex = 1;
				}
			}
			else
				channelName = "公共频道";
		}
		if( channelIndex>0 )
			channelName = "频道"+channelIndex+"-"+channelName;
		return channelName;
    }
    
    /**
     * Returns the ID before the current one in the combined list, wrapping around: with three
     * channels, index 0 gives (0 + 3 - 1) % 3 = 2. Returns -1 for an empty list and 1 when the
     * current ID is not found.
     */
    private long getPreChannelId() {
    // 取的时候如果版本发生变化则重新从配置文件中加载
    int fversion = mChannelMgr.getFileVersion();
    if (fversion!=currentFileVersion) {             
        synchronized (downloadLock) {
            downloadLock.notifyAll();
        }
        mChannelList=mChannelMgr.getChannelList();
        currentFileVersion=fversion;
    }
    
    synchronized (mChannelListTemp) {
        mChannelListTemp.clear();
        
        if( mSysChannelList!=null && mSysChannelList.size()>0 ) {
          mChannelListTemp.addAll(mSysChannelList);
        }
      
        if( mChannelList!=null && mChannelList.size()>0 )
          mChannelListTemp.addAll(mChannelList);
        if( mChannelListTemp == null || mChannelListTemp.size() == 0 )
          return -1L;
        
        int channelsize = mChannelListTemp.size();
        int currentchannelindex = -1;
        for( int i=0; i<channelsize; i++ ) {
          Channel cnl = mChannelListTemp.get(i);
          if( m_currentChannelID.longValue() == cnl.getId() ) {
            currentchannelindex = i;
            break;
          }
        }
        if( -1 == currentchannelindex ) // 当前按键无效,直接置成1频道
          return 1L;
    
        int prechannelIndex = (currentchannelindex + channelsize - 1) % channelsize;

        return mChannelListTemp.get(prechannelIndex).getId();
    }

  }
    
    /**
     * Mirror of getPreChannelId: with three channels, index 2 wraps to (2 + 3 + 1) % 3 = 0.
     */
    private long getNextChannelId() {
    	// 取的时候如果版本发生变化则重新从配置文件中加载
        int fversion = mChannelMgr.getFileVersion();
        if (fversion!=currentFileVersion) {             
            synchronized (downloadLock) {
                downloadLock.notifyAll();
            }
            mChannelList=mChannelMgr.getChannelList();
            currentFileVersion=fversion;
        }
    	
        synchronized (mChannelListTemp) {
            mChannelListTemp.clear();
            
            if( mSysChannelList!=null && mSysChannelList.size()>0 ) {
              mChannelListTemp.addAll(mSysChannelList);
            }
          
            if( mChannelList!=null && mChannelList.size()>0 )
              mChannelListTemp.addAll(mChannelList);
            if( mChannelListTemp == null || mChannelListTemp.size() == 0 )
              return -1L;
            
            int channelsize = mChannelListTemp.size();
            int currentchannelindex = -1;
            for( int i=0; i<channelsize; i++ ) {
              Channel cnl = mChannelListTemp.get(i);
              if( m_currentChannelID.longValue() == cnl.getId() ) {
                currentchannelindex = i;
                break;
              }
            }
            if( -1 == currentchannelindex ) // 当前按键无效,直接置成1频道
              return 1L;
        
            int nextchannelIndex = (currentchannelindex + channelsize + 1) % channelsize;

            return mChannelListTemp.get(nextchannelIndex).getId();
        }

    }


    /**
     * Resolves the stored ID to a Channel, falling back to the public channel and then to the
     * first entry. Returns null only when both lists are empty.
     */
    private Channel getCurrentChannel() {
    	
    	synchronized(mChannelListTemp) {
			mChannelListTemp.clear();
			if( mSysChannelList!=null && mSysChannelList.size()>0 )
				mChannelListTemp.addAll(mSysChannelList);
			
			if( mChannelList!=null && mChannelList.size()>0 )
				mChannelListTemp.addAll(mChannelList);
			if( mChannelListTemp == null || mChannelListTemp.size() == 0 )
				return null;
			for( Channel c:mChannelListTemp ) {
				if( c.getId() == m_currentChannelID.longValue() )
					return c;
			}
			for( Channel c:mChannelListTemp ) {
				if( c.getId()==SYSCHNL_PUBLIC )
					return c;
			}
			return mChannelListTemp.get(0);
    	}
    }

    /**
     * Pushes the current state to the widget: a loading layout while no list is installed,
     * otherwise the playing layout. The play flag is on only when running and neither the app nor
     * a call is blocking speech. While the weather channel is selected, the downloading text is
     * replaced with a weather-specific one before display.
     */
    private void updateWidget() {
        if (mTrafInfo == null)
            return;
        boolean loading = mTrafInfo.equals(MSG_DOWNLOADING)
                || mTrafInfo.equals(MSG_LOCATING);

        if (mTrafInfo.equals(MSG_DOWNLOADING)
                && m_currentChannelID == SYSCHNL_WEATHER)
            mTrafInfo = "正在下载天气信息...";

        String cname = getCurrentChannelDispName();
        if (currentChannel == null || currentChannel.size() == 0)
            TIWidget.pushUpdate(this, null, RadioState.LOADING, cname,
                    mbRunning, mTrafIndex, mTrafInfo, loading, m_bGPSOK, m_bNETOK,
                    false, mHasBGMusic);
        else
            TIWidget.pushUpdate(this, null, RadioState.PLAYNOMAL, cname,
                    mbRunning, mTrafIndex, mTrafInfo, false, m_bGPSOK, m_bNETOK,
                    mbRunning && !mbInApp && !mbInTelephony , mHasBGMusic);
    }

    /**
     * Position used for the last installed traffic list, or 0 after clearData.
     */
    private int mTrafInfoListLon = 0;
    private int mTrafInfoListLat = 0;

    /**
     * Distance in the same units as the coordinates: 60000 / 3,600,000 is about 0.017 degree.
     */
    private static final float MOTION_DIS = 60000;

    /**
     * Applies a converted location: updates the position, speed and heading, looks up the area
     * code, and wakes the download thread when the city changed or a redownload is due, except on
     * the weather channel. A redownload is due when no position was known before, or when a GPS
     * position lies more than MOTION_DIS from the list's download position and the list is missing
     * or played through. It also keeps the GPS indicator on for 4 seconds.
     */
    private void onLocationChangedIner(Location location) {
    	int lastPosLon = curPosLon;
        int lastPosLat = curPosLat;
        boolean bLastGPS = isCurPosGPS;
        boolean bPosChanged = false;
        if( curPosLon==0 && curPosLat==0 )
        	bPosChanged=true;
        float drawTrafPosLat = (float) (location.getLatitude() * 3600000.0);
        float drawTrafPosLon = (float) (location.getLongitude() * 3600000.0);

        float ddx = drawTrafPosLon - mTrafInfoListLon;
        float ddy = drawTrafPosLat - mTrafInfoListLat;
        float ddis = (float) Math.sqrt(ddx * ddx + ddy * ddy);

        isCurPosGPS = location.getProvider().equals("gps");

        // 离开上次下载交通信息的位置较远且当前列表已播放完时重新下载
        if (ddis > MOTION_DIS && isCurPosGPS && (currentChannel == null || currentChannelLoopIndex > currentChannel.size()))
        	bPosChanged=true;

        curPosLat = (int) ( location.getLatitude() * 3600000.0 );//纬度
        curPosLon = (int) ( location.getLongitude() * 3600000.0 ); //经度
        
        if( !mbRunning ) stopLocation(); //放这里防止其他地方启动定位却不被关闭

        if( isCurPosGPS ) {
        	curSpeed = (int) location.getSpeed();
        	if( bLastGPS ) {//只对gps有上次定位数据
       			// Heading is the angle of the move measured from increasing longitude, positive
       			// toward increasing latitude, in degrees from -180 to 180. A move of dx 0, dy 100
       			// gives acos(0), which is 90. A zero-length move gives NaN, which the int cast
       			// turns into 0.
       			float dx = curPosLon - lastPosLon;
    			float dy = curPosLat - lastPosLat;
        		double r = Math.sqrt(dx * dx + dy * dy);
        		double theta = Math.acos(dx / r);

        		if (dy < 0)
        			theta = -theta;

        		curDirection = (int) (((180.0 * theta) / Math.PI));
        	}
        	else
        		curDirection = 0;
        } else {
        	curSpeed = 0;
        	curDirection = 0;
        }
        
        int newcity = 0;
        MapCityData city = MapletEngine.getAreaCode(curPosLon, curPosLat, 2);
        if (city != null)
            newcity = city.m_iAreaCode;

        // Codes whose leading digits are 11, 12, 31 or 50 are truncated to multiples of 10000; for
        // example, 110105 becomes 110000, so moving within such an area does not count as a city
        // change.
        if (newcity / 10000 == 11 || newcity / 10000 == 12
                || newcity / 10000 == 31 || newcity / 10000 == 50)
            newcity = (newcity / 10000) * 10000;

        // && binds tighter than ||, so when bPosChanged is set, citynum is overwritten even with
        // 0.
        if (newcity != 0 && newcity != citynum || bPosChanged) {
            citynum = newcity;
            if (m_currentChannelID != 2) {
                synchronized (downloadLock) {
                    downloadLock.notify();
                }
            }
        }
        m_bGPSOK = true;
        updateWidget();
        handler.removeMessages(RESET_GPSSTAT_MSG);
    	handler.sendEmptyMessageDelayed(RESET_GPSSTAT_MSG,4000);
        return;
    }

    /**
     * Converts every location through the GIS encoder in place. GPS positions are recorded in the
     * history and applied at once. Network positions are held in networkLocation for
     * NEW_NETPOS_MSG 15 seconds later, and are applied now only if GPS has not reported in the
     * last 10 seconds. When gpsLocTime is 0, the difference is the whole time since boot, so that
     * network position is applied and starts the window itself.
     */
    @Override
    public void onLocationChanged(Location location) {
        if( location != null ) {
        	MapCoordinate coor = new MapCoordinate();
        	mGisEncoder.GetGPSRes(location, coor);
            location.setLongitude(coor.x/3600000.0);
            location.setLatitude(coor.y/3600000.0);
        	if( location.getProvider().equals("gps") ) {
        		gpsLocTime = SystemClock.elapsedRealtime();
        		for (int i = 1; i < LOCHISTCNT; i++) {
                    gpsLonHist[i - 1] = gpsLonHist[i];
                    gpsLatHist[i - 1] = gpsLatHist[i];
                    gpsTimeHist[i - 1] = gpsTimeHist[i];
        		}
                gpsLonHist[LOCHISTCNT - 1] = coor.x;
                gpsLatHist[LOCHISTCNT - 1] = coor.y;
                gpsTimeHist[LOCHISTCNT - 1] = gpsLocTime;
        	}
        	else {// network
        		networkLocation = location;
        		handler.removeMessages(NEW_NETPOS_MSG);
        		handler.sendEmptyMessageDelayed(NEW_NETPOS_MSG, 15000);
        		if( SystemClock.elapsedRealtime() - gpsLocTime < 10000 ) return;
        		if( 0 == gpsLocTime) gpsLocTime = SystemClock.elapsedRealtime();
        	}
        	onLocationChangedIner( location );
    	}
    }

    // 以下为空实现函数
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Bound clients receive the TIDataService created in onCreate. Their presence keeps the
     * service alive through the checks in handleMessage and handleStartCommmand.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    public static class TrafLink {
        public int linkid;
        public int mapid;
    }

    /**
     * One traffic item with its text and position. writeToParcel and the Parcel constructor must
     * handle the fields in the same order, or the values shift.
     */
    public static class TIMsg {
        public String msg;
        public int lon;
        public int lat;
        public String speed;
        public int loccode;
        public int range;
        public int dir;
        public int evtcode;

        public void writeToParcel(Parcel out, int flags) {
            out.writeString(msg);
            out.writeInt(lon);
            out.writeInt(lat);
            out.writeString(speed);
            out.writeInt(loccode);
            out.writeInt(range);
            out.writeInt(dir);
            out.writeInt(evtcode);
        }

        public TIMsg() {

        }

        public TIMsg(Parcel in) {
            msg = in.readString();
            lon = in.readInt();
            lat = in.readInt();
            speed = in.readString();
            loccode = in.readInt();
            range = in.readInt();
            dir = in.readInt();
            evtcode = in.readInt();
        }
    }

    /**
     * Returns the next background track resource, cycling through the playlist. It restarts the
     * voice alternation at 0, so each new track begins with the first accent.
     */
    private int getBgMusic() {
        loadBGMusic();
        if (bgmusicIdx >= playlist.length)
        {
        	bgmusicIdx = 0;
        }
        ttstypeidx = 0;
        return playlist[bgmusicIdx++];
    }

    /**
     * Builds the playlist once from the three bundled tracks; the flag makes later calls do
     * nothing.
     */
    private void loadBGMusic() {
        if (m_bLoadBGMusic == false) {
            m_bLoadBGMusic = true;
            bgmusicList = new ArrayList<Integer>();
            bgmusicList.add(R.raw.ti_bg0);
            bgmusicList.add(R.raw.ti_bg1);
            bgmusicList.add(R.raw.ti_bg2);
            playlist = new int[bgmusicList.size()];
            for (int i = 0; i < bgmusicList.size(); i++) {
                playlist[i] = bgmusicList.get(i);
            }
            bgmusicIdx = 0;
        }
    }
}
