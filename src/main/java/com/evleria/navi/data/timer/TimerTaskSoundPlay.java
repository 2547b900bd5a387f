/*
 * Timer task that, on every run, asks the sound player it was given to check its playback; a null
 * player makes each run do nothing.
 */
package com.evleria.navi.data.timer;

import com.evleria.navi.data.dataprocessing.VNSoundPlayer;

import java.util.TimerTask;

public class TimerTaskSoundPlay extends TimerTask
{
	VNSoundPlayer pSoundPlayer = null ;

	public TimerTaskSoundPlay( VNSoundPlayer poPlayer )
	{
		pSoundPlayer = poPlayer ;
	}

	public void run()
	{
		if( pSoundPlayer != null )
			pSoundPlayer.CheckPlaying();
	}
};
