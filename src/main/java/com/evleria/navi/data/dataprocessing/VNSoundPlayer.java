/*
 * Turns navigation events into spoken notices and plays them. VNSoundPlayerStart is the entry
 * point. It checks mute and enable flags and asks SoundPlayerControler whether the new notice may
 * override the current one, stopping playback and raising the level for some notice IDs.
 * VNSoundPlayerSetSList then builds an int list of sound IDs in m_pnSoundIDList, with m_nCount
 * valid entries, falling back to camera and traffic notices when no maneuver is due.
 * VNSoundPlayerCreateMediaFile joins the list into one text for the controller, and
 * VNSoundPlayerPlay starts it with a polling timer. Fields m_nRouteID, m_nDist2Notice,
 * m_nPreSoundID and m_nCurrentType persist between calls to suppress repeats.
 */
package com.evleria.navi.data.dataprocessing;

import android.content.Context;

import com.evleria.navi.MainInfo;
import com.evleria.navi.data.VNSoundPlayerRes;
import com.evleria.navi.pub.CommonDefination;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.data.timer.TimerTaskSoundPlay;
import com.evleria.tts.SoundPlayerControler;

import java.util.Timer;

public class VNSoundPlayer {

	/**
	 * Number of valid entries in m_pnSoundIDList; the array can be longer than this.
	 */
	public byte					m_nCount;
	public int[]            	m_pnSoundIDList;
	public char[]				m_pcHeadSoundIDList;
	public String				m_routeName;
	public String				m_irouteName;
	public int 					m_nCurrentType;
	public int 					m_nPreSoundID;
	/**
	 * Route index and distance of the last accepted notice; -1 means none yet, as set by the
	 * constructor and VNSoundPlayerReset.
	 */
	public int 					m_nRouteID;
	public int 					m_nDist2Notice;
	public boolean      		m_bEnableSound;
	public boolean				m_bEnableStraight;
	public int					m_nVolume;
	public VNaviDataManager 	m_poVNMgr;
	public boolean 				Calling;
	/**
	 * Priority level passed to SoundPlayerControler: VNSoundPlayerStart sets 257, or 258 when it
	 * interrupts the current playback.
	 */
	private int                 m_ittsLevel;
	/**
	 * Index in the camera list where PlayCameraVoice resumes its search.
	 */
	public int                  m_nCameraID; 
	public boolean 		 		m_bMute = false;
	public boolean              m_bLoadRes;
	private String				m_TIMsg;
	/**
	 * Traffic cursors: m_nTrafStartID is the first message not yet passed, and m_nTrafID is the
	 * next message to try.
	 */
	private int					m_nTrafStartID;
	private int					m_nTrafID;
	/**
	 * Time at which the traffic list was last used up; PlayTrafficVoice stays silent for
	 * TRAF_INTERVAL_TIME ms after it.
	 */
	private long				m_TrafTime;
	private int 				m_nDisbridge	= -1;
	private Timer				poTimer;
	
	/**
	 * Traffic messages are spoken only when their distance lies strictly between TRAF_MIN and
	 * TRAF_MAX, in the same units as m_nDisLeft.
	 */
	private static final int			TRAF_MAX = 10*1000;
	private static final int			TRAF_MIN = 500;
	private static final int			TRAF_INTERVAL_TIME = 60*1000;
	
	public long getTrafTime()
	{
		return m_TrafTime;
	}
	
	public VNSoundPlayer(VNaviDataManager			 poIn)
	{
		m_poVNMgr = poIn;
		m_pnSoundIDList = null;
		m_pcHeadSoundIDList = null;
		m_routeName = null;
		m_irouteName = null;
		m_nCurrentType = -1;
		m_nPreSoundID = -1;
		m_nRouteID = -1;
		m_nDist2Notice = -1;
		m_bEnableSound = true;
		m_bEnableStraight = true;
		m_nVolume = 100;
		Calling = false;
		m_ittsLevel = -1;
		m_nCameraID = 0;
		m_nTrafStartID = 0;
		m_nTrafID = 0;
		m_TrafTime = 0;
	}

	/**
	 * Cancels the poll timer, rewinds the camera and traffic cursors and drops the sound lists.
	 */
	public void VNSoundPlayerFree()
	{
		if (poTimer!=null) poTimer.cancel();
		m_nCameraID = 0;
		m_nTrafStartID = 0;
		m_nTrafID = 0;
		m_TrafTime = 0;
		m_pcHeadSoundIDList = null;
		m_pnSoundIDList = null;
	}
	
	public void VNSoundPlayerSetRes(Context pContext)
	{
	}

	/**
	 * ID 368 returns the traffic text stored by PlayTrafficVoice; any other ID is looked up at
	 * 1000 plus the ID, so 42 reads key 1042.
	 */
	public String VNSoundPlayerGetStr(int nID)	
	{
		String pwstrRes = null;
		int nBaseID = 1000;
		if ( nID == 368 ) pwstrRes = m_TIMsg;
		else pwstrRes = VNSoundPlayerRes.getResString(nBaseID+nID);
		return pwstrRes;
	}
	
    /**
     * The marker positions passed in are -1 when absent, so the result is -1 when none of them is
     * present.
     */
    private int Maximum(int nNum1, int nNum2, int nNum3, int nNum4)
    {
    	int nRslt = 0;
    	nRslt = Math.max(nNum1, nNum2);
    	nRslt = Math.max(nRslt, nNum3);
    	nRslt = Math.max(nRslt, nNum4);
    	return nRslt;
    }
	
	/**
	 * Returns true when there is nothing to do, for example when muted, and false when the notice
	 * is refused or cannot be built.
	 */
	public boolean VNSoundPlayerStart(int  nID, int[] pnSList, int nLength, int nDis, int nRouteID, int nType)
	{
		if ( m_bMute || !m_bEnableSound ) return true;
		m_ittsLevel = 257;
		
		// for filtering older notices
		if ( -1 == nID && nDis >= 0 )
		{
			boolean bBackward = false;
			// A candidate with no fixed ID only updates the route and distance tracking here: the
			// first call, or a lower route index, resets both, while the same route or the next
			// one takes the new distance, except a longer one on the same route, which is marked
			// backward.
			if ( m_nRouteID < 0 )
			{
				m_nRouteID = nRouteID;
				m_nDist2Notice = nDis;
			}
			
			if ( nRouteID < m_nRouteID )
			{
				m_nRouteID = nRouteID;
				m_nDist2Notice = nDis;
			}
			else if ( nRouteID == m_nRouteID )
			{
				if ( m_nDist2Notice < 0 )
				{
					m_nDist2Notice = nDis;
				}
				else if ( nDis > m_nDist2Notice )
				{
					bBackward = true;
				}
				else
					m_nDist2Notice = nDis;
			}
			else if ( nRouteID == m_nRouteID + 1 )
			{
				m_nDist2Notice = nDis;
			}
			if ( bBackward )
			{
				if ( CommonDefination.VN_MODE_NV_SIM != m_poVNMgr.m_nMode )
				{
					return false;
				}
			}
		}

		// If the normal level cannot override, notice 14, 301 or 363 arriving while another type
		// plays, or anything replacing a 303 notice, stops playback and retries at 258 with
		// suspend set.
		if ( !SoundPlayerControler.getInstance().canOverrideMediaFile(m_ittsLevel,false) )
		{
			// these notices interrupt the one currently playing
			boolean bSuspendCurPlay = false;
			if ( ( CommonDefination.VN_VOICE_END == nID && m_nCurrentType != CommonDefination.VN_VOICE_END )
			  || (nID == CommonDefination.VN_VOICE_OVERSPEED && m_nCurrentType != CommonDefination.VN_VOICE_OVERSPEED )
			  || (CommonDefination.VN_VOICE_GPSINVALID == m_nCurrentType && CommonDefination.VN_VOICE_GPSINVALID != nID )
			  || (nID == CommonDefination.VN_VOICE_PATHPOINT && m_nCurrentType != CommonDefination.VN_VOICE_PATHPOINT ) )
			{
				VNSoundPlayerStop();
			    m_ittsLevel = 258;
			    bSuspendCurPlay = true;
			}
			if ( !SoundPlayerControler.getInstance().canOverrideMediaFile(m_ittsLevel,bSuspendCurPlay) ) 
			return false;
		}
		
		if ( pnSList == null && nID <= 0 ) return true;
		if ( !VNSoundPlayerSetSList(nID, pnSList, nLength, nDis, nRouteID) ) return false;
		if ( !VNSoundPlayerCreateMediaFile(nType) ) return false;
		// Modes 1 and 5 always play; other modes play only when the stored type is set and is not
		// 369, 43 or 14.
		if ( CommonDefination.VN_MODE_NV == m_poVNMgr.m_nMode || CommonDefination.VN_MODE_NV_SIM == m_poVNMgr.m_nMode ) VNSoundPlayerPlay();
		else if ( -1 != m_nCurrentType && 369 != m_nCurrentType && CommonDefination.VN_VOICE_START != m_nCurrentType 
		       && CommonDefination.VN_VOICE_END != m_nCurrentType ) VNSoundPlayerPlay();
		return true;
	}
	

	/**
	 * nLen is only the array size estimate; the final count ends up in m_nCount.
	 */
	public boolean VNSoundPlayerSetSList(int nSID, int[] pList, int nLength, int nDis, int nRouteID)
	{
		int nLen = nLength + 1;
		int nID = -1;
		
		boolean bCamera = false;
		boolean bOilStation = false;
		boolean bFeeStation = false;
		boolean bHaveTrafLight = false;
		boolean bHaveStraight = false;
		
		int nPosCamera = -1;
		int nPosOilStation = -1;
		int nPosFeeStation = -1;
		int nPosBridge = -1;
		int nPosStraight = -1;
		int nPosThen = -1;
		
		m_nCount = 0;
		m_bLoadRes = false;

		// From 2500 on, a notice for a route other than the tracked one is replaced by the fixed
		// ID 208, except traffic notice 368.
		if ( nDis >= CommonDefination.MAP_VOICE_ALLSTRAIGHT_DIS && nSID != 368 )
		{
			if ( nRouteID != m_nRouteID )
				nSID = CommonDefination.VN_VOICE_ALLSTRAIGHT;
		}
		
		// First pass sizes the array: 308 needs three header slots plus the list, fixed IDs need
		// one slot, 14 needs two, and 43, 369, 63 and 363 need a header plus the list.
		switch(nSID)
		{
		case CommonDefination.VN_VOICE_TURNAROUND:
			nLen = nLength+3;
			break;
		case CommonDefination.VN_VOICE_GPSINVALID:
		case CommonDefination.VN_VOICE_TAKEAREST:
		case CommonDefination.VN_VOICE_GPSRESUME:
		case CommonDefination.VN_VOICE_WELCOME:
		case CommonDefination.VN_VOICE_RESTART:
		case CommonDefination.VN_VOICE_BACK:
		case CommonDefination.VN_VOICE_OUT:
		case CommonDefination.VN_VOICE_NEAR_END:
		case CommonDefination.VN_VOICE_FAILED_NET:
		case CommonDefination.VN_VOICE_ONSHIP:
		case CommonDefination.VN_VOICE_ALLSTRAIGHT:
		case CommonDefination.VN_VOICE_OVERSPEED:
		case 368:
			nLen = 1;
			break;
		case CommonDefination.VN_VOICE_START:
		case 369:
			nLen = nLength + 1;
			break;
		case CommonDefination.VN_VOICE_END:
			nLen = 2;
			break;
		case CommonDefination.VN_VOICE_PATHPOINT:
		case CommonDefination.VN_VOICE_CAMERA:
			nLen = nLength + 1;
			break;
		default:
			{
				if ( nDis >= 0 ){
					// Maneuver notices are built only inside a distance band; outside any band, or
					// with an empty list, a camera notice is tried and then a traffic notice.
					nID = VNSoundPlayerGetSoundID(nDis); 
					if ( nID >= 0 && nLength > 0 )
					{
						Route pRoute = m_poVNMgr.GetRouteObj(nRouteID);
						if ( pRoute != null)
						{
							int nDir = pRoute.m_nIconID;
							// With straight notices disabled, a route whose icon is 1 and has 44
							// in its first two sound entries produces no notice.
							if ( !m_bEnableStraight && nDir == 1 )
								if ( 44 == pRoute.m_pSoundList[0] || 44 == pRoute.m_pSoundList[1] ) 
									return false;
						}

						if ( nID > 0 ) {
							// A positive band ID needs its own slot; bands 55 and 57 get one more.
							nLen++;
							if ( nID == CommonDefination.MAP_VN_SOUND_500 || nID == CommonDefination.MAP_VN_SOUND_200) {
								pRoute = m_poVNMgr.GetRouteObj(nRouteID);
								if ( pRoute != null)
								{
									int nDir = pRoute.m_nIconID;
								}
								nLen++;
							}
						}
					}
					else return (PlayCameraVoice( nRouteID ) || PlayTrafficVoice( nRouteID ) );
				} else return false;
				// The same band on the same route was already spoken, so each band plays once and
				// the fallbacks get a chance.
				if ( nID == m_nPreSoundID && nRouteID == m_nRouteID ) 
					return (PlayCameraVoice( nRouteID ) || PlayTrafficVoice( nRouteID ) );
				
				// A lower route index, or a longer distance on the same route, counts as moving
				// backwards; mode 5 refuses such notices.
				boolean bBack = false;
				if (nRouteID < m_nRouteID) bBack = true;
				else if ( m_nRouteID == nRouteID && nDis > m_nDist2Notice ) bBack = true;
				if ( bBack )
				{
					if ( CommonDefination.VN_MODE_NV_SIM == m_poVNMgr.m_nMode )
					{
						return false;
					}
				}

				if ( pList != null )
				{
					// Scans the list: 44 with a nonzero band goes to the fallbacks, bands 57 and 0
					// skip the remaining checks, and 209 or 20 end the scan. Entries of 20000 or
					// more are matched to a road name from the current route index on, and
					// getRouteQ returning false aborts the notice.
					for (int TempI = 0; TempI < nLength; TempI++ )
					{
						if ( pList[TempI] == 44 && nID != 0  )
						{
							return (PlayCameraVoice( nRouteID ) || PlayTrafficVoice( nRouteID ) );
						} 
						else if ((nID == CommonDefination.MAP_VN_SOUND_500) || (nID == 0))
						{
							continue;
						} 
						else if ( pList[TempI] == 209 || pList[TempI] == 20 )
						{
							break;
						}
						else if ( pList[TempI] >= 20000 )
						{
							String pwszTmp = null;
							int nTemp = m_poVNMgr.m_poVNaviPosInfo.m_nRID;
							for (; nTemp < m_poVNMgr.m_poVNaviData.m_nSubNum; nTemp++)
							{
								Route pTempRoute = m_poVNMgr.GetRouteObj(nTemp);
								if ( null == pTempRoute || pTempRoute.m_nVoiceRoadNameID != pList[TempI] ) continue;

								if ( pTempRoute.m_paeRoadName != null ) 
								{
									pwszTmp = pTempRoute.m_paeRoadName;
								}
								else if ( pTempRoute.m_paeName != null )
								{
									pwszTmp = pTempRoute.m_paeName;
								}
								
								break;
							}
							
							if ( null != pwszTmp ) 
							{
								if ( !VNSoundPlayerProcess.getInstance().getRouteQ(pwszTmp) )
								{
									return false;
								}						
							}
						}
					}
				}
			}
		}

		// Stops the current playback before the list is replaced.
		VNSoundPlayerStop();

		int[] pRes = new int[nLen + 1];
		if ( pRes == null ) 
		{
			return false;
		}
		int offset = 0;
		int nTmp = 0;
		switch(nSID)
		{
		// Layout for 308 is [308, 20, 10000, list...]; VNSoundPlayerCreateMediaFile replaces 10000
		// with a spoken distance.
		case CommonDefination.VN_VOICE_TURNAROUND:
			pRes[0] = nSID;
			pRes[1] = 20;
			pRes[2] = 10000;
			for ( offset = 0; offset < nLength; offset++ )
				pRes[offset+3] = pList[offset];
			offset += 3;
			break;
		case CommonDefination.VN_VOICE_GPSINVALID:
		case CommonDefination.VN_VOICE_TAKEAREST:
		case CommonDefination.VN_VOICE_GPSRESUME:
		case CommonDefination.VN_VOICE_WELCOME:
		case CommonDefination.VN_VOICE_RESTART:
		case CommonDefination.VN_VOICE_BACK:
		case CommonDefination.VN_VOICE_OUT:
		case CommonDefination.VN_VOICE_NEAR_END:
		case CommonDefination.VN_VOICE_FAILED_NET:
		case CommonDefination.VN_VOICE_ALLSTRAIGHT:
		case CommonDefination.VN_VOICE_ONSHIP:
		case CommonDefination.VN_VOICE_OVERSPEED:
		case 368:
			pRes[0] = nSID;
			offset++;
			break;
		case CommonDefination.VN_VOICE_CAMERA:
		case CommonDefination.VN_VOICE_PATHPOINT:
			// Layout for 63 and 363 is [42, list...]; the count stays at nLength + 1 from the
			// first pass.
			pRes[offset++] = 42;
			for ( int n = 0; n < nLength; n++ )
				pRes[offset++] = pList[n];
			break;
		case CommonDefination.VN_VOICE_END:
			pRes[offset++] = nSID;
			pRes[offset++] = 36;
			break;
		case CommonDefination.VN_VOICE_START:
		case 369:
			// Without a list only the header entry is counted.
			pRes[offset++] = nSID;
			if ( pList != null ) for ( int i = 0; i < nLength; offset++, i++ )
				pRes[offset] = pList[i];
			else nLen = 1;
			break;
		default:
			{
				// Maneuver prefix: band 0 gives [42, ...] and band 1 gives [42, 1, ...].
				if ( nID == 0 )
				{
					pRes[offset++] = 42;
				}

				if ( nID > 0 )
				{
					pRes[offset++] = 42;
					pRes[offset++] = nID;
				}
				int nSListLen = nLength;
				for (int i = 0; i < nSListLen; i++)
				{
					// Entries of 10001 or more are copied unchanged and 231 is dropped. All other
					// entries are copied while the positions of markers 44, 61, 63, 64, 62, 20 and
					// 315 are recorded.
					if ( pList[i] >= 10001 )
					{
						pRes[offset++] = pList[i]; 
					}
					else if ( 231 == pList[i] ) continue;
					else
					{
						pRes[offset] = pList[i];
						switch(pList[i])
						{
						case 44:
							bHaveStraight = true;
							nPosStraight = offset;
							break;
						case 61:
							bHaveTrafLight = true;
							nPosStraight = offset;
							break;
						case 63:
							bCamera = true;
							nPosCamera = offset;
							break;
						case 64:
							bFeeStation = true;
							nPosFeeStation = offset;
							break;
						case 62:
							bOilStation = true;
							nPosOilStation = offset;
							break;
						case 20:
							nPosThen = offset;
							break;
						case 315:
							bCamera = true;
							nPosCamera = offset;							
							break;
						default:
							break;
						}
						offset++;
					}
				}
				// A trailing 20 is cut off: for [42, 1, X, 20], offset is 4 and nPosThen is 3, so
				// nLen becomes 3.
				nLen = offset;
				if ( nPosThen >= nLen - 1 ) nLen = nPosThen;
				break;
			}
		}
		// for filtering out the points to be made up
		m_nCount = (byte)nLen;
		if ( null != m_pnSoundIDList ) m_pnSoundIDList = null;
		// Maneuver lists with camera, oil or fee markers are rebuilt into pnewRes; other lists are
		// used as built.
		if ( (bCamera || bOilStation || bFeeStation ) && -1 == nSID  )
		{
			int[] pnewRes = null;
			if (nID == CommonDefination.MAP_VN_SOUND_500 || nID == CommonDefination.MAP_VN_SOUND_200) pnewRes = new int[nLen + 2];
			else pnewRes = new int[nLen + 1];
			if ( bHaveStraight && !bHaveTrafLight && !bCamera ) 
			{
				nTmp = 0;
				// Keeps entries before the straight marker, then skips the marker and keeps the
				// entries after it up to the last marker. With straight at 2 and oil at 4, entries
				// 0, 1, 3 and 4 are kept and the count is 4.
				for ( int iTmp = 0; iTmp < nPosStraight; iTmp++ )
				{
					pnewRes[nTmp++] = pRes[iTmp];
				}
				m_nCount = (byte)nPosStraight;
				int nMax = Maximum( nPosBridge, nPosCamera, nPosFeeStation, nPosOilStation );
				if ( nMax > nPosStraight )
				{
					for ( int iTmp = nPosStraight + 1; iTmp <= nMax; iTmp++ )
					{
						pnewRes[nTmp++] = pRes[iTmp];
					}	
					m_nCount += nMax - nPosStraight;
				}
			}
			else
			{
				// Lists of length 1 or 2, or with a 20 marker, are copied unchanged; otherwise the
				// marker entries are dropped, so markers at 3 in a count of 5 leave 4.
				if ( 1 == nLength || nPosThen > 0 || 2 == nLength || ( nPosThen > 0 && bCamera ) )
				{
					for ( int iTmp = 0; iTmp < m_nCount; iTmp++ )
					{
						pnewRes[iTmp] = pRes[iTmp];
					}
				}
				else
				{
					nTmp = 0;
					for ( int iTmp = 0; iTmp < m_nCount; iTmp++ )
					{
						if ( iTmp == nPosCamera || iTmp == nPosFeeStation || iTmp == nPosOilStation ) continue;
						pnewRes[nTmp++] = pRes[iTmp];
					}
					m_nCount = (byte)nTmp;
				}
			}
			pRes = null;
			m_pnSoundIDList = pnewRes; 	
		}
		else m_pnSoundIDList = pRes;
		// Stores route and distance for the repeat and backward checks in later calls.
		if ( nRouteID >= 0 )
		{
			m_nRouteID = nRouteID;
			m_nDist2Notice = nDis;
		}
		// Camera notices leave the current type and previous band unchanged, so they do not block
		// the next maneuver band.
		if ( 63 != nSID  )
		{
			m_nPreSoundID = nID;
			m_nCurrentType = nSID;
		} 	
		return true;
	}

	/**
	 * Joins the sound list into one text and creates the media file from it. On any lookup failure
	 * it stops playback and returns false.
	 */
	private boolean VNSoundPlayerCreateMediaFile(int nType)
	{
		if ( m_bLoadRes ) return true;
		StringBuffer pwStr = new StringBuffer();
		if ( null == pwStr ) return true;
		boolean isCanAfter = false;
		String pwszTmp;
		String pwsz;	
		int     nDis     = 0;
		int     nID      = -1;
		int     i_count  = 0;

		// The tracked distance feeds both the 308 distance and the band test further on.
		if ( m_nRouteID >= 0 )
		{
			nDis = m_nDist2Notice;
			nID = VNSoundPlayerGetSoundID(nDis);
		}

		for ( int i = 0; i < m_nCount; i++ )
		{
			pwszTmp = null;
			// 10000 becomes a spoken number, the notice distance for 308 and the navigation
			// distance otherwise. Entries of 20000 or more become road names; other IDs of 1000 or
			// more add nothing.
			if (m_pnSoundIDList[i] >= 1000 )
			{
				if ( m_pnSoundIDList[i] == 10000 )//distance that needs special speaking process
				{
					if ( 308 == m_nCurrentType )
					{
						pwszTmp = m_poVNMgr.TransNumToCh(nDis);
					}
					else 
					{
						pwszTmp = m_poVNMgr.TransNumToCh( m_poVNMgr.m_poVNaviData.m_nDistance );
					}
					if ( null == pwszTmp )
					{
						VNSoundPlayerStop();
						return false;
					}
					m_routeName = pwszTmp;
					pwStr.append(pwszTmp);
				}
				else if ( m_pnSoundIDList[i] >= 20000 )
				{
					// The search starts at route index ID minus 20000 and stops once a route's
					// voice ID is larger than the wanted one.
					for (int nTemp = m_pnSoundIDList[i] - 20000; nTemp < m_poVNMgr.m_poVNaviData.m_nSubNum; nTemp++)
					{
						Route pTempRoute = m_poVNMgr.GetRouteObj(nTemp);
						if ( pTempRoute == null ) continue;
						if ( pTempRoute.m_nVoiceRoadNameID > m_pnSoundIDList[i]) break;
						if ( pTempRoute.m_nVoiceRoadNameID == m_pnSoundIDList[i])
						{
							if ( pTempRoute.m_paeRoadName != null ) 
							{
								pwszTmp = pTempRoute.m_paeRoadName;
							}
							else if ( pTempRoute.m_paeName != null )
							{
								pwszTmp = pTempRoute.m_paeName;
							}
							break;
						}
					}

					// no road name found, give up
					if ( null == pwszTmp ) 
					{
						VNSoundPlayerStop();
						return false;
					}

					// The first road name goes to m_routeName and later ones to m_irouteName.
					if ( i_count == 0 ) 
					{
						m_routeName = pwszTmp;
						i_count++;
					}
					else m_irouteName = pwszTmp;

					String pwszTmp_temp = VNSoundPlayerProcess.getInstance().SoundPlayerProcess( pwszTmp );
					pwStr.append( pwszTmp_temp);
				}
			}
			else {
				//"then" followed by "Entry", or "then" followed by "Exit": stop here
				if ( m_pnSoundIDList[i] == 20 )
				{
					// Once a 20 has been seen, a later 209, or a 77 not followed by 364 or 365,
					// ends the text.
					isCanAfter = true;
					if ( m_pnSoundIDList[i+1] == 209 
							|| ( m_pnSoundIDList[i+1] == 77 
								&& m_pnSoundIDList[i+2] != 364 && m_pnSoundIDList[i+2] != 365 ) )
						break;
				}
				if ( isCanAfter 
						&& ( m_pnSoundIDList[i] == 209 
							|| ( m_pnSoundIDList[i] == 77 
								&& m_pnSoundIDList[i+1] != 364 && m_pnSoundIDList[i+1] != 365 ) ) )
					break;

				pwszTmp = VNSoundPlayerGetStr(m_pnSoundIDList[i]);
				if ( null == pwszTmp )
				{
					VNSoundPlayerStop();
					return false;
				}
				pwStr.append(pwszTmp);
				// For nType 1 in band 0, the entry 42 is followed by about 70% of the distance
				// rounded down to tens: nDis 95 gives 66 and then 60.
				if ( 1 == nType && 0 == nID && 42 == m_pnSoundIDList[i] )
				{
					int nDist = nDis * 7 / 10;
					nDist -= nDist % 10;
					if ( 200 <= nDist ) 
					{
						VNSoundPlayerStop();
						return false;
					}
					else if ( 0 == nDist ) continue;
					else pwsz = m_poVNMgr.TransNumToCh(nDist);

					if ( null == pwsz )
					{
						VNSoundPlayerStop();
						return false;
					}
					pwStr.append("大约");
					pwStr.append(pwsz);
				}
			}
		}

		// The text is logged before the empty check.
		MainInfo.GetInstance().LogAdd( pwStr.toString());

		if ( null == pwStr || (null != pwStr && 0 == pwStr.length())) 
		{
			VNSoundPlayerStop();
			return false;
		}

		boolean isSucess = false;

		// Level 258 passes true, matching the suspend flag VNSoundPlayerStart used when it
		// interrupted.
		if (m_ittsLevel==258)
			isSucess = SoundPlayerControler.getInstance().createMediaFile(m_ittsLevel, pwStr.toString(),true);
		else    
			isSucess = SoundPlayerControler.getInstance().createMediaFile(m_ittsLevel, pwStr.toString(),false);
			
		if( !isSucess ) 
		{
			VNSoundPlayerStop();
			return false;
		}

		return true;
	}

	/**
	 * Replaces any earlier timer; playback is skipped while Calling is set, but the timer is still
	 * scheduled, with a 2000 ms delay and a 1000 ms period.
	 */
	public void VNSoundPlayerPlay()
	{
		if ( null != poTimer ) PlayTimerCancel();
                
        if ( !Calling ) SoundPlayerControler.getInstance().play(-1L);
        try 
        {
        	poTimer = new Timer();
            poTimer.schedule( new TimerTaskSoundPlay(this), 2000, 1000);             
        } 
        catch(Exception e) 
        {
            e.printStackTrace();
        }
	}

	/**
	 * Clears poTimer in finally so that later null checks see no timer even if cancel throws.
	 */
	void PlayTimerCancel()
	{
        if (poTimer!=null) 
        {
            try 
            { 
                poTimer.cancel(); 
            } 
            catch(Exception e) {e.printStackTrace();} 
            finally{poTimer = null;} 
        }		
	}
	
	
	/**
	 * Acts only for type 14: when the controller allows an override at level -2, it calls
	 * SoundPlayCB and stops polling.
	 */
	public void CheckPlaying()
	{
		if ( m_nCurrentType == 14 
			&& SoundPlayerControler.getInstance().canOverrideMediaFile(-2,false) )
		{
			m_poVNMgr.SoundPlayCB();
        	PlayTimerCancel();
        }
	}

	public void VNSoundPlayerStop()
	{
		if ( null != poTimer ) PlayTimerCancel();
		SoundPlayerControler.getInstance().stopPlay();
	}

	/**
	 * Maps a distance to a band ID: 21–100 gives 0, 221–260 gives 55, 521–560 gives 57, 901–1100
	 * gives 1 and 1901–2099 gives 2. Gaps give -1, so 240 gives 55 and 150 gives -1.
	 */
	public int VNSoundPlayerGetSoundID(int nIn)
	{
		int nRes = -1;
		if ( nIn <= 20 ) nRes = -1;
		else if ( nIn > 20 && nIn <= 100 ) nRes = 0;
		else if ( nIn > 220 && nIn <= 260 ) nRes = CommonDefination.MAP_VN_SOUND_200;
		else if ( nIn > 520 && nIn <= 560 ) nRes = CommonDefination.MAP_VN_SOUND_500;
		else if ( nIn > 900 && nIn <= 1100 ) nRes = CommonDefination.MAP_VN_SOUND_1K;
		else if ( nIn > 1900 && nIn < 2100 ) nRes = CommonDefination.MAP_VN_SOUND_2K;
		else nRes = -1;
		return nRes;
	}

	public void VNSoundPlayerSetEnableStraight(boolean bEnable)
	{
		m_bEnableStraight = bEnable;
	}

	public boolean VNSoundPlayerGetEnableStraight()
	{
		return m_bEnableStraight;
	}

	/**
	 * Clamps the volume to 0–100; 0 mutes and stops playback but keeps the stored volume, which
	 * VNSoundPlayerGetVolume hides while muted.
	 */
	public boolean VNSoundPlayerSetVolume(int nVolume)
	{
		if (nVolume < 0) nVolume = 0;
		if (100 < nVolume) nVolume = 100;

		if ( 0 == nVolume ) 
		{
			m_bMute = true;
			VNSoundPlayerStop();
		}
		else 
		{
			m_bMute = false;
			m_nVolume = nVolume;
		}
		return true;
	}

	public int VNSoundPlayerGetVolume()
	{
		return m_bMute?0:m_nVolume; 
	}

	/**
	 * Clears mute, call state and repeat tracking; the traffic cursors and m_TrafTime are kept.
	 */
	public void VNSoundPlayerReset()
	{
		m_bMute = false;
		Calling = false;
		m_nCurrentType = -1;
		m_nPreSoundID = -1;
		m_nRouteID = -1;
		m_nDist2Notice = -1;
		m_nCameraID = 0;
		m_pcHeadSoundIDList = null;
		m_pnSoundIDList = null;
	}
	
	/**
	 * Finds the first camera from m_nCameraID that is not behind the current point index minus 1
	 * and saves its index. A distance of 200 builds a 63 notice and moves past that camera, while
	 * 400 keeps it for a later call.
	 */
	private boolean PlayCameraVoice( int nRouteID )
	{
		boolean rslt = false;
		if ( m_poVNMgr.m_poVNaviData.m_vCamera != null )
		{
			for ( int ii = m_nCameraID; ii < m_poVNMgr.m_poVNaviData.m_vCamera.size(); ii++)
			{
				VNaviData.CamPoint pCamPoint = m_poVNMgr.m_poVNaviData.m_vCamera.get(ii);
				if ( m_poVNMgr.m_poVNaviPosInfo != null && m_poVNMgr.m_poVNaviPosInfo.m_nPointID - 1 <= pCamPoint.pos )
				{
			        int len = GisToolSet.GetLonLatDist(
			        		m_poVNMgr.m_poVNaviPosInfo.m_bindCoordinate.x,
			        		m_poVNMgr.m_poVNaviPosInfo.m_bindCoordinate.y,
			        		pCamPoint.x,
			        		pCamPoint.y );
			        m_nCameraID = ii;
			        if ( len < 300 && len > 60 )
			        {
			        	m_nCameraID++;
			        	return VNSoundPlayerSetSList(63, pCamPoint.SoundList, pCamPoint.nLength, len, nRouteID);
			        }
			        break;
				}
			}
		}
        return rslt;
	}	

	/**
	 * Within the pause it only rewinds m_nTrafID to the start cursor. Otherwise it checks one
	 * message per call under mTIMsgLock and advances past messages already behind the position.
	 */
	private boolean PlayTrafficVoice( int nRouteID )
	{
		boolean rslt = false;

		if ( (System.currentTimeMillis() - m_TrafTime) < TRAF_INTERVAL_TIME )
		{
			m_nTrafID = m_nTrafStartID;
			return false;
		}
		
		synchronized ( m_poVNMgr.m_poVNaviData.mTIMsgLock )
		{
			if ( m_poVNMgr.m_poVNaviData.m_vTIMsg == null || !m_poVNMgr.m_bTrafAvable )
			{
				return false;
			}
			if ( m_nTrafID >= m_poVNMgr.m_poVNaviData.m_vTIMsg.size() )
			{
				// end of the list reached: pause traffic notices for an interval
				m_TrafTime = System.currentTimeMillis();
				return false;
			}
        	VNaviData.TIMsgPoint point = m_poVNMgr.m_poVNaviData.m_vTIMsg.get(m_nTrafID);
        	if ( m_poVNMgr.m_poVNaviPosInfo != null && m_poVNMgr.m_poVNaviPosInfo.m_nPointID <= point.index )
			{
        		// The distance is the remaining distance minus the message point's distance to the
        		// end: 8000 minus 5000 gives 3000, which is inside the window and so is spoken.
        		int len = m_poVNMgr.m_poVNaviData.m_nDisLeft - m_poVNMgr.m_poVNaviData.m_pCurToEndDis[point.index];
        		m_nTrafID++;
        		if ( len < TRAF_MAX && len > TRAF_MIN )
        		{
        			m_TIMsg = point.msg;
        			rslt = VNSoundPlayerSetSList( 368, null, 0, len, nRouteID );
        		}
			}
        	else
        	{
        		m_nTrafStartID++;
        		m_nTrafID = m_nTrafStartID;
        	}
		}
        return rslt;
	}
	
	/**
	 * Rewinds both traffic cursors under the same lock so that the next PlayTrafficVoice starts
	 * again from the first message.
	 */
	public void UpdateTrafficStatus()
	{
		synchronized( m_poVNMgr.m_poVNaviData.mTIMsgLock )
		{
			m_nTrafStartID = 0;
			m_nTrafID = 0;
		}
		return;
	}
}
