/*
 * Plays one audio file at a time through an Android MediaPlayer: setDataFile stores the path, and
 * Start releases any current player, checks the file is readable, then creates, prepares and
 * starts a fresh player on the music stream with the stored volume. Stop releases the player and
 * deletes the file at the stored path, so SoundPlayerFree and Reset delete it too. Start, Stop and
 * isPlaying are synchronized on the instance, so these calls don't interleave across threads.
 */
package com.evleria.tts;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;

public class SoundPlayer implements  MediaPlayer.OnErrorListener
{
	boolean	m_bLocRes	= false;			//资源播放器
	public float m_nVolumeL	= 1.0f;			//取值范围(0.0到1.0)
	public float m_nVolumeR	= 1.0f;			//取值范围(0.0到1.0)
	private MediaPlayer player = null;
	String  m_pFileName = null;
	public SoundPlayer()
	{
		player = null;
		m_bLocRes = false;
	}
	public void SoundPlayerFree()
	{
		Stop();
	}
	public void SetContext(Context context)
	{
	}
	public void setDataFile(String filename)
	{
		// The file is deleted by Stop, so a clip plays once; the name stays for the next clip.
		m_pFileName = new String(filename);
	}
	//马上开始,如果有播放，先停止再播;如果没有，直接播放
	public synchronized boolean Start()
	{
		if(m_pFileName == null) 
		{
			return false;
		}
		if(player != null)
		{
			try
			{
				if(player.isPlaying())
				{
					player.pause();
					player.stop();
				}	
				player.release();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			player = null;
		}	
		File file = new File(m_pFileName);
		if (!file.exists() || !file.canRead())
		{
			return false;
		}
		boolean bRelease = false;
		
		try
		{			
			player = new MediaPlayer();
			player.setOnErrorListener(this);
			if (player != null)
			{
				player.setDataSource(m_pFileName);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);				
				player.prepare();
				bRelease = true;
				player.setVolume(m_nVolumeL, m_nVolumeR);
				player.start();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			if(player != null && bRelease) player.release();
			player = null;
			return false;
		}
		return true;
	}
	public int GetDuration()
	{
		// Reports 0 unless a player exists and is playing.
		if( player != null && player.isPlaying())
		{
			return player.getDuration();
		}
		return 0;
	}
	public synchronized void Stop()
	{		
		try
		{
			// 停止
			if(player != null)
			{
				if(player.isPlaying())
				{
					player.pause();
					player.stop();
				}
				player.release();
				player  = null;
			}
			if(m_pFileName != null)
			{
				File file = new File(m_pFileName);
				if (file.exists())
				{
					file.delete(); 
				}
			}
			m_bLocRes =  false;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	public void Reset()
	{
		Stop();
	}
	public synchronized boolean isPlaying()
	{
		// Starts true, so if the player's query throws, the method still reports playing.
		boolean bRes = true;
		if(player == null || m_pFileName == null) 
		{
			bRes = false;
		}
		else
		{
			try
			{
				bRes = player.isPlaying();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return bRes;
	}
	public void SetVolumeLevel(int volumeLevel)
	{
		// Maps 0..100 onto 0.0..1.0, e.g. 50 gives 0.5; the value reaches the player only at the
		// next Start, which calls setVolume.
		m_nVolumeL = volumeLevel / 100f;
		m_nVolumeR = volumeLevel / 100f;
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error handled, so MediaPlayer does not go on to its completion
		// callback; reset leaves this player idle until Start replaces it.
		mp.reset();
		return true;
	}
}
