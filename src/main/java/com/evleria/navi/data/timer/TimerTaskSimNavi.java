/*
 * Timer task that forwards each run to SimTimer on the data manager it holds, set by the
 * constructor or setter; with null, runs do nothing.
 */
package com.evleria.navi.data.timer;

import com.evleria.navi.data.dataprocessing.VNaviDataManager;

import java.util.TimerTask;

public class TimerTaskSimNavi extends TimerTask
{
	VNaviDataManager pVNMger = null ;

	public TimerTaskSimNavi( VNaviDataManager poVNMgr )
	{
		pVNMger = poVNMgr ;
	}

	public void SetVNaviDataManager( VNaviDataManager poVNMgr){
		pVNMger = poVNMgr ;
	}

	public void run()
	{
		if( pVNMger != null )
			pVNMger.SimTimer();
	}
};
