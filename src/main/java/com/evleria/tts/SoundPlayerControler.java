/*
 * Turns text into speech through a single shared controller that plays the sounds by priority.
 * createMediaFile first compares the new level with the level of the sound now playing, may stop
 * that sound, and asks TTSEngine to synthesize the text. play then starts the SoundPlayer, arms a
 * timer that cuts playback after a delay, and promotes the file's level to the playing level. The
 * two playInThread variants run that pair on a fresh thread, honor a shared mute flag and can
 * report the outcome to a Handler. setWaveDir builds the player's path from DEST_FILENAME, the
 * same number that generate receives.
 */
package com.evleria.tts;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SoundPlayerControler 
{
	/**
	 * Every utterance goes through this one output number: generate receives it as the destination
	 * name, and setWaveDir appends ".wav" to it.
	 */
	private static final int DEST_FILENAME		= 2000;
	/**
	 * Built on the first getInstance call and cleared by destroy, so the next getInstance builds a
	 * fresh controller and a fresh SoundPlayer.
	 */
	private static SoundPlayerControler mControler = null;
	public static final int MSG_READY_PLAY	 = 1;
	public static final int MSG_CANNOT_PLAY	 = 2;
	public static final int MSG_MUTE_PLAY	 = 3;
	/**优先级(每个优先级之间互不干扰，因此我们以后可以设置更多的优先级而互相不干扰)**/
	public static final int LEVEL_LOW 			= 0X0001;   //低优先级(如：欢迎使用..)
	public static final int LEVEL_MEDIUM		= 0X0002;	//中等优先级(如：、第二行驶方案已规划好)
	public static final int LEVEL_HIGN			= 0X0003;	//高优先级(如：实时的导航语音,"向左转")
	public static final int LEVEL_NAVI_BASE		= 0X0100;   //以LEVEL_NAVI开始的为导航专用的优先级别
	public static final int LEVEL_NAVI_LOW		= 0X0101;	//导航里面低优先级(如：行驶提示)
	public static final int LEVEL_NAVI_HIGH		= 0X0102;	//导航里面高优先级(如：导航语)
	
	
	private SoundPlayer mPlayer = null;
	/**
	 * Level of the sound that is now playing, -1 before anything has started; it is written only
	 * in play, and only after Start succeeds.
	 */
	private int mLevel = -1;
	/**
	 * Level of the most recently generated file, held here until a successful play copies it into
	 * mLevel.
	 */
	private int mLevel_file = -1;
	private Timer	mTimer = null;
	/**
	 * Once set by destroy, play never calls Start again on this instance.
	 */
	private boolean	mDestroyed = false;
	private boolean mbMute = false;

	private SoundPlayerControler() 
	{
		mPlayer = new SoundPlayer();
		mLevel = -1;
		mTimer = new Timer();
		mDestroyed = false;
	}
	
	/**
	*  初始化TTSEngine
	*  @param strLibName		接近库的库文件名
	 */	
	public boolean initTTS(String strLibName)
	{
		return TTSEngine.init(strLibName);
	}
	
	public static SoundPlayerControler getInstance()
	{
		if( null == mControler )
		{
			mControler = new SoundPlayerControler();
		}
		
		return mControler;
	}
	/**
	*  设置TTS的资源文件路径
	*  @param dir		目标路径
	*/
	public void setTTSDataPath( String dir )
	{
		TTSEngine.setSrcDir(dir);
	}
	
	/**
	 *  设置TTSEngine的生成wav的目标路径
	 *  @param dir		目标路径
	 */	
	public void setTTSEngineDesDir( String dir )
	{
		TTSEngine.setDesDir(dir);
	}
	
	/**
	 * 设置TTS的引擎参数
	 * @param nParamID						参数ID
	 * @param nParamValue					参数值
	 */
	public void setTTSParams(int nParamID, int nParamValue)
	{
		TTSEngine.setParams(nParamID, nParamValue);
	}

	/**
	 * For dir "/sdcard/tts" the player is given "/sdcard/tts/2000.wav", built with the platform
	 * separator.
	 */
	public void setWaveDir( String dir )
	{
		mPlayer.setDataFile( dir + File.separator + DEST_FILENAME + ".wav" );
	}

	/**
	 * 检查是否可以覆盖播放文件
	 * @param level  	播放文件的优先级别，数值越大优先级越高
	 * @return			是否可以被覆盖播放, true - 可以被覆盖播放, false - 不能被覆盖
	 */
	public boolean canOverrideMediaFile(int level, boolean override)
	{
		// An idle player accepts any level, so a stale mLevel left behind after a stop never
		// blocks a new sound.
		if( false == mPlayer.isPlaying() )		// 没在播放中
			return true;
		
		if( level < mLevel )		// 新的静音文件优先级比现在播放中的静音文件优先级低！
			return false;
		
		// Example: with level 2 playing, a new level 2 with override false gives false, the same
		// with override true gives true, and level 3 gives true.
		if( false == override && level == mLevel )		// 新的静音文件优先级跟当前误差在播放文件等级相同 并且override == false！
			return false;
		
		return true;
	}
	
	/**
	 * 创建静音文件
	 */
	public synchronized boolean createMediaFile(int level, String data, boolean override)
	{
		// Uses the same rules as canOverrideMediaFile but also stops the losing sound; for
		// example, with LEVEL_HIGN (3) playing, LEVEL_LOW (1) returns false and leaves playback
		// alone, while LEVEL_NAVI_LOW (0x101) stops it.
		boolean	bRes = false;
		if( mPlayer.isPlaying() == true )		// 正在播放中，先判断播放的优先级
		{
			if( level < mLevel )		// 新的静音文件优先级比现在播放中的静音文件优先级低！
				return bRes;
				
			if( override == true && level == mLevel )		// 新的静音文件优先级跟当前误差在播放文件等级相同 并且override == true！
				mPlayer.Stop();		// 停止播放
			else
				if( level > mLevel )		// 停止当前正在播放的低优先级声音
					mPlayer.Stop();
				else					// 新的静音文件优先级跟当前误差在播放文件等级相同 并且override == false！
					return bRes;
		}
		// Synthesis runs only after any stop, and mLevel_file changes only on success, so a failed
		// generate keeps the previous pending level.
		if( TTSEngine.generate(data, DEST_FILENAME) )
		{
			mLevel_file = level;
			bRes = true;
		}
		
		return bRes;
	}
	

	/*
	 * 设置非阻塞的播放函数的静音模式，TTS于此函数设置完后，每次执行非阻塞的播放函数都不会实际去播放声音
	 * @param bMute				true - 静音, false - 解除静音
	 */
	public void setPlayInThreadMute(boolean bMute)
	{
		// Only the playInThread variants read this flag; direct calls to createMediaFile and play
		// still make sound.
		mbMute = bMute;
	}
	
	/**
	 * 非阻塞的播放,调用此函数后，将一些需要耗时的操作放进另一个线程中进行
	 * Controller 需要手动去停止此操作
	 */
	public synchronized void playInThread( final int level, final String data, final long delay, final boolean override)
	{
		// The synchronized modifier covers only starting the thread; inside it the thread holds
		// the controller lock across createMediaFile and play.
		new Thread() 
		{
			public void run() {

				// When muted, nothing is generated and nothing is reported.
				if (mbMute == false)
					synchronized (SoundPlayerControler.this)
					{
						if (createMediaFile(level, data, override))
							play(delay);
					}
			}
		}.start();
	}
	
	/* 带handler的非阻塞播放,调用此函数后，将一些需要耗时的操作放进另一个线程中进行
	 * @param handler			接收处理结果消息的Handler
	 * @param level  			播放文件的优先级别，数值越大优先级越高.
	 * @param data  			文本数据
	 * @param delay 			静音后，多少毫秒后自动停止播放
	 * @param override 			是否可以覆盖播放
	 */
	public synchronized void playInThread(final Handler handler, final int level,final String data, final long delay ,final boolean override)
	{
		new Thread() 
		{
			public void run() {
				// Muted calls still send a message if a handler was given, with the text as obj.
				if(mbMute){//如果处于静音模式，通过handler发出静音消息。
					Message	msg = new Message( );
					msg.what = MSG_MUTE_PLAY;
					msg.obj = data;
					if( null != handler )
						handler.sendMessage(msg);
				}
				else{
					Message	msg = new Message( );
					msg.obj = data;
					// The message starts as MSG_CANNOT_PLAY and switches to MSG_READY_PLAY when
					// generation succeeds; it is sent whatever play returns.
					msg.what = MSG_CANNOT_PLAY;
					synchronized (SoundPlayerControler.this)
					{
						if (createMediaFile(level, data, override))
						{
							msg.what = MSG_READY_PLAY;
							play( delay );
						}
					}
					
					if( null != handler )
						handler.sendMessage( msg );	
				}
			}
		}.start();
	}

	/**
	 * 播放之前要先加载媒体文件
	 * @param delay 静音后，多少毫秒后自动停止播放
	 * @return   true - 播放成功, false - 播放失败
	 */
	public boolean play( long delay )
	{
		// Each call cancels the previous timer so that only the latest delay applies; a cancelled
		// Timer cannot be scheduled again, so a new one is created.
		if( null != mTimer )		// 重新启动延时处理
			mTimer.cancel();
		
		mTimer = new Timer();
		// A delay of zero or less means no automatic stop; with 3000, the player is stopped 3
		// seconds later if it is still playing.
		if( delay > 0 )
		{
			mTimer.schedule(new TimerTask() 		 
	        { 
	            public void run() 
	            {
	            	if(mPlayer.isPlaying())		// 仍在播放中则立即停止
	            		mPlayer.Stop();
	            }                 
	        }, delay); //delay多少毫秒后执行task
		}
		
		boolean bRes = false;
		// After destroy this returns false, although the timer scheduled above is still armed.
		if( !mDestroyed )
			bRes = mPlayer.Start();
		if( bRes )
		{
			mLevel = mLevel_file;
			return true;
		}
		else return false;
	}
	
	/**
	 * 停止播放
	 */
	public void stopPlay()
	{
		// mLevel is not reset here; that is harmless because both override checks look at
		// isPlaying first.
		mPlayer.Stop();
		mTimer.cancel();
	}
	
	public void destroy()
	{
		// Clearing the singleton makes the next getInstance build a new controller, while this
		// instance refuses to play.
		mDestroyed = true;
		mControler = null;
		mTimer.cancel();
		mPlayer.SoundPlayerFree();
		TTSEngine.cleanup();
		
	}

}
