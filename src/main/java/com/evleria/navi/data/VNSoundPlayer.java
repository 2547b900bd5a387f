/*
 * Turns navigation prompt requests into audio that is played back. VNSoundPlayerStart screens each
 * request: it drops it when sound is off or muted, when the vehicle has moved backward, or when it
 * may not interrupt the current playback. VNSoundPlayerSetSList then builds the prompt ID list in
 * m_pnSoundIDList and its length in m_nCount. VNSoundPlayerCreateMediaFile either uses a
 * prerecorded file or joins the texts and synthesizes them with TTSEngine, and VNSoundPlayerPlay
 * starts the SoundPlayer and schedules a polling timer. The fields m_nRouteID, m_nDist2Notice,
 * m_nPreSoundID and m_nCurrentType carry the last prompt between calls and are cleared by
 * VNSoundPlayerReset.
 */
package com.evleria.navi.data;

import android.content.Context;

import com.evleria.navi.MainInfo;
import com.evleria.navi.data.timer.TimerTaskSoundPlay;

import java.io.File;
import java.util.Timer;

public class VNSoundPlayer
{
	/**
	 * Set only by VNSoundPlayerSetVolume(0). While true, VNSoundPlayerStart returns true without
	 * playing and VNSoundPlayerGetVolume reports 0.
	 */
	public boolean m_bMute = false;

	public boolean m_bEnableSound;
	public VNaviDataManager m_poVNMgr;
	public SoundPlayer      m_poSoundPlayer;

	public int[] 	m_pnSoundIDList;
	public char[]	m_pcHeadSoundIDList;
	/**
	 * Filled during text building: m_routeName takes a distance text or the first road name,
	 * m_irouteName any later road name.
	 */
	public String m_routeName;
	public String m_irouteName;

	private Timer poTimer; 
	
	/**
	 * -1 in the four fields below means no prompt yet; m_nCurrentType keeps the last nSID,
	 * m_nPreSoundID the last distance band ID.
	 */
	public int		m_nCurrentType;
	public int     m_nPreSoundID;
	public int     m_nRouteID;
	public int     m_nDist2Notice;

	boolean m_bEnableStraight;

	public int m_nVolume;

	public boolean Calling;
	public VNSoundPlayer(VNaviDataManager poIn)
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

		m_poSoundPlayer = new SoundPlayer();

		m_bEnableStraight = true;

		m_nVolume = 100;
		
		Calling=false;
	}

	/**
	 * Afterwards m_poSoundPlayer is null and only CheckPlaying checks for that, so no other method
	 * should be called after this one.
	 */
	public void VNSoundPlayerFree()
	{
		if( poTimer != null )
		{
			poTimer.cancel();
		}
		if( m_poSoundPlayer != null)
		{
			m_poSoundPlayer.SoundPlayerFree();
		   m_poSoundPlayer = null;
		}
		
		m_pcHeadSoundIDList = null;
	    m_pnSoundIDList = null;
	}
	public void VNSoundPlayerSetRes(Context pContext)
	{
		m_poSoundPlayer.SetContext(pContext);
	}
	/**
	 * Example: nID 42 reads resource 1042.
	 */
	public String VNSoundPlayerGetStr(int nID)
	{
		// sound texts are stored from resource ID 1000 on
		int nBaseID = 1000;
		return VNSoundPlayerRes.getResString(nBaseID+nID);
	}
	
	private int Maximum(int nNum1, int nNum2, int nNum3, int nNum4)
	{
		int nMax;

		nMax = Math.max(nNum1, nNum2);
		nMax = Math.max(nMax, nNum3);
		nMax = Math.max(nMax, nNum4);

		return nMax;
	}

	byte m_nCount;
	boolean m_bLoadRes;
	/**
	 * Returns true when the request is handled or ignored because sound is off or muted, and false
	 * when it is rejected or building fails.
	 */
	public boolean VNSoundPlayerStart( int nID, int[] pnSList, int nLength, int nDis, int nRouteID, int nType)
	{
		if( false == m_bEnableSound )
		{
			return true;
		}
		if( m_bMute == true )
		{
			return true;
		}
		
		// Backward check for distance-only requests. Example: same route, last notice at 500 and a
		// new distance of 600 means backward, and outside mode 5 the request is dropped.
		if( -1 == nID && nDis >= 0 )
		{
			boolean bBackward = false;
			// The first call adopts the given route and distance, so the same-route branch below
			// then sees equal values and does not count it as backward.
			if( m_nRouteID < 0 )
			{
				m_nRouteID = nRouteID;
				m_nDist2Notice = nDis;
			}
			if( nRouteID < m_nRouteID )
			{
				bBackward = true;
			}
			else if( nRouteID == m_nRouteID )
			{
				if( m_nDist2Notice < 0 )
				{
					bBackward = false;
					m_nDist2Notice = nDis;
				}
				else if( nDis > m_nDist2Notice )
				{
					bBackward = true;
				}
				else
				{
					bBackward = false;
					m_nDist2Notice = nDis;
				}
			}
			else if( nRouteID == m_nRouteID + 1)
			{
				bBackward = false;
				m_nDist2Notice = nDis;
			}
			if( bBackward )
			{
				if( 5 != m_poVNMgr.m_nMode )
				{
					return false;
				}
			}
		}
		
		if( m_poSoundPlayer.IsPlaying() )
		{
			// only these prompts may interrupt the current playback
			boolean bSuspendCurPlay = false;
			// && binds tighter than ||, so these are four separate cases: 14, 301 and 363
			// interrupt anything except themselves, and any other prompt interrupts a 303.
			if( 14 == nID && m_nCurrentType != 14
				|| nID == 301 && m_nCurrentType != 301
				|| 303 == m_nCurrentType && 303 != nID 
				|| nID == 363 && m_nCurrentType != 363)
			{
				m_poSoundPlayer.Stop( );
				bSuspendCurPlay = true;
			}
				
			if( !bSuspendCurPlay )
				return false;
		}
			
		// With a null list and nID <= 0, nothing is built and true is returned.
		if( pnSList != null || nID > 0 )
		{
			if( false == VNSoundPlayerSetSList(nID, pnSList, nLength, nDis, nRouteID, nType) )
				return false;

			if( false == VNSoundPlayerCreateMediaFile(nType) )
				return false;
			
			// m_nCurrentType now holds the nSID that VNSoundPlayerSetSList used. Outside modes 1
			// and 5, prompts of type -1, 43 or 14 are built but not played.
			if( 1 == m_poVNMgr.m_nMode || 5 == m_poVNMgr.m_nMode || 
					(-1 != m_nCurrentType && 43 != m_nCurrentType && 14 != m_nCurrentType) )
				VNSoundPlayerPlay();
		}
		return true;
	}
	// fills m_pnSoundIDList
	public boolean VNSoundPlayerSetSList( int nSID, int[] pList, int nLength, int nDis, int nRouteID, int nType)
	{
		int nLen;
		int nID;
		boolean bCamera;
		boolean bOilStation;
		boolean bFeeStation;
		boolean bHaveTrafLight;
		boolean bHaveStraight;
		int nPosCamera;
		int nPosOilStation;
		int nPosFeeStation;
		int nPosBridge;
		int nPosThen;
		int nPosStraight;
		nLen = nLength+1;
		nID = -1;
		bCamera = false;
		bOilStation = false;
		bFeeStation = false;
		bHaveTrafLight = false;
		bHaveStraight = false;
		nPosCamera = -1;
		nPosOilStation = -1;
		nPosFeeStation = -1;
		nPosBridge = -1;
		nPosStraight = -1;
		nPosThen = -1;
		m_nCount = 0;
		
		m_bLoadRes = false;
		// On a new route, any request at 2500 or more becomes the single prompt 208.
		if( nDis >= 2500 && nRouteID != m_nRouteID )
			nSID = 208;
		
		// This first switch only sizes the list and validates it; the second switch fills it.
		switch( nSID)
		{
			case 303:
			case 304:
			case 310:
			case 311:
				// played from a prerecorded sound file
				m_bLoadRes = true;
				// fall through
			case 208:
			case 38:
			case 40:
			case 41:
			case 91:
			case 101:
			case 301:
			case 307:
			case 363:
				nLen = 1;
				break;
			case 43:
				nLen = nLength +1;
				break;
			case 14:
				nLen = 2;
				break;
			case 308:
				nLen = nLength +3;
				break;
			// Example: nDis 500 gives band ID 57, which later costs two extra slots.
			default:
				if( nDis < 0 )
					return false;
				
				nID = VNSoundPlayerGetSoundID(nDis);
				if( nID < 0 || nLength <= 0 )
					return false;

				Route pRoute = m_poVNMgr.GetRouteObj(nRouteID);
				if( pRoute != null )
				{
					int nDir = pRoute.m_nIconID;
					// Reads the first two entries of m_pSoundList, so those entries must exist
					// whenever straight prompts are disabled.
					if( false == m_bEnableStraight && 1 == nDir )
					{
						if( (44 == pRoute.m_pSoundList[0]) || (44 == pRoute.m_pSoundList[1]) )
							return false;
					}
					
				}
				
				// nLen already counts the 42 prefix plus the list, and a positive band ID needs
				// one more slot.
				if( nID != 0 )
				{
					if( nID > 0 )
						nLen++;
				}
				
				if( nID == 57 || nID == 55 )
				{
					pRoute = m_poVNMgr.GetRouteObj(nRouteID);
					if( pRoute != null )
					{
						int nDir = pRoute.m_nIconID;
					}
						
					nLen++;						
				}

				// the same prompt was already played for this route segment
				if( nID == m_nPreSoundID && nRouteID == m_nRouteID )
				{
					return false;
				}
				
				// Unlike VNSoundPlayerStart, a backward move here is rejected only in mode 5.
				boolean bBack = false;
				if( nRouteID < m_nRouteID )
				{
					bBack = true;
				}
				else if (m_nRouteID == nRouteID)
				{
					if( nDis > m_nDist2Notice )
					{
						bBack = true;
					}
				}
				if( bBack )
				{	
					if( 5 == m_poVNMgr.m_nMode )
						return false;
				}
				
				if( pList==null || nID == 57 )
					break;
				// nID is at least 0 here. A straight entry (44) rejects any positive band, and a
				// list made of only 63 is rejected.
				for( int TempI = 0; TempI < nLength; TempI++ )
				{
					if ((pList[TempI] == 44 && nID != 0)|| (pList[TempI] == 63 && 1 == nLength) )
					{
						return false;
					}
				}
				
				break;
		}
		// The old list is about to be replaced, so any running playback is stopped first.
		if( m_poSoundPlayer.IsPlaying() )
		{
			m_poSoundPlayer.Stop();
		}
		
		// One slot more than nLen, which the trimming below relies on.
		int[] pRes = new int[nLen+1];
		int i;
		int nHeadID = 0;
		
		switch( nSID )
		{
			case 38:
			case 40:
			case 41:
			case 91:
			case 101:
			case 208:
			case 303:
			case 304:
			case 301:
			case 307:
			case 310:
			case 311:
			case 363:
				pRes[nHeadID] = nSID;
				break;
			case 14: 
				pRes[0] = 14;
				pRes[1] = 36; 
				break;
			case 43:
				pRes[nHeadID] = nSID;
				if( pList != null )
				{
					int iBase = 1;
					for( i=0; i<nLength; i++ )
					{
						pRes[i+iBase] = pList[i];
					}
					nLen = nLength+1;
				}
				else
					nLen = 1;
				
				break;
			// 10000 is a marker that VNSoundPlayerCreateMediaFile replaces with the spoken stored
			// distance for type 308.
			case 308:
				pRes[0] = 308;
				pRes[1] = 20;
				pRes[2] = 10000; //use the value to distinct real length
				for( int n =0; n<nLength; n++ )
				{
					pRes[n+3] = pList[n];
				}
				break;
			// The list is written as 42, then the band ID if positive, then the entries; 231
			// entries are dropped, and only entries below 10001 get their positions recorded.
			default:
				if(nID==0)
				{
					pRes[nHeadID++] = 42;
				}
				if(nID>0)
				{
					pRes[0] = 42;
					pRes[1] = nID;
					nHeadID += 2;
				}
				for( i=0; i<nLength; i++ )
				{
					if( pList[i]>=10001 )//insert at front position
					{
						pRes[nHeadID] = pList[i]; 
						nHeadID++;
					}
					else if( 231 == pList[i] )
					{
						// skipped
					}
					else
					{
						pRes[nHeadID] = pList[i]; 
						switch( pList[i] )
						{
							case 63:
								bCamera = true;
								nPosCamera = nHeadID;
								break;
							case 315:
								bCamera = true;
								nPosCamera = nHeadID;
								break;
							case 62:
								bOilStation = true;
								nPosOilStation = nHeadID;
								break;
							case 64:
								bFeeStation = true;
								nPosFeeStation = nHeadID;
								break;
							case 44:
								bHaveStraight = true;
								nPosStraight = nHeadID;								
								break;
							case 20: //Then
								nPosThen = nHeadID;
								break;
							case 61:
								bHaveTrafLight = true;
								nPosStraight = nHeadID;
								break;
						}
						nHeadID++;
					}
				}
				// A trailing "then" (20) is cut. Example: [42,57,5,20] has nPosThen 3 and nLen 4,
				// so nLen becomes 3.
				nLen = nHeadID;
				if(nPosThen>=nLen-1)
				{
					nLen=nPosThen;
				}
				break;
		}
		// VNSoundPlayerCreateMediaFile reads exactly m_nCount entries.
		m_nCount = (byte) nLen;
		if( m_pnSoundIDList != null )
		{
			m_pnSoundIDList = null;
		}
			
		// a distance prompt with camera, oil station or fee station marks gets trimmed
		if( (bCamera || bOilStation || bFeeStation) && (-1 == nSID))
		{
			int nTmp;
			int[] pnewRes;
			if( nID == 57 || nID == 55 )
			 pnewRes = new int[nLen+2];
			else
				pnewRes = new int[nLen+1];

				// Keeps the entries before the straight, then those after it up to the furthest
				// marker. Example: [42,57,44,62] gives [42,57,62] with count 3. nPosBridge is
				// always -1.
				if( bHaveStraight && !bHaveTrafLight && !bCamera )
				{
					nTmp = 0;
					for( i=0; i<nPosStraight; i++ )
					{
						pnewRes[nTmp] = pRes[i];
						nTmp++;
					}
					m_nCount = (byte)nPosStraight;
					int nMax = Maximum(nPosBridge, nPosCamera, nPosFeeStation, nPosOilStation);
					if( nMax > nPosStraight )
					{
						for( i=nPosStraight+1; i<=nMax; i++ )
						{
							pnewRes[nTmp] = pRes[i];
							nTmp++;
						}
						
						m_nCount += (nMax-nPosStraight);
					}
				}
				else if( 1==nLength || nPosThen>0 || 2 == nLength || (nPosThen>0 && bCamera))
				{
					for( i=0; i<m_nCount; i++ )
					{
						pnewRes[i] = pRes[i];
					}
				}
				else
				{
					// Otherwise camera, fee and oil station entries are removed and the count
					// shrinks to match.
					nTmp = 0;
					for( i=0; i<m_nCount; i++ )
					{
						if( (nPosCamera != i) && (nPosFeeStation != i) && (nPosOilStation != i)   )
						{
							pnewRes[nTmp] = pRes[i];
							nTmp++;
						}
					}
					m_nCount = (byte)nTmp;
				}
		
			pRes =null;
			pRes = pnewRes;
			m_pnSoundIDList = pRes;
		}
		else
		{
			m_pnSoundIDList = pRes;
		}

		// A negative route ID leaves the route tracking untouched.
		if( nRouteID >= 0 )
		{

			m_nRouteID = nRouteID;
			m_nDist2Notice = nDis;
		}
		
		// Stored for the repeat check in VNSoundPlayerSetSList.
		m_nPreSoundID = nID;
		m_nCurrentType = nSID;
		
		return true;
	}
	// builds the prompt text and synthesizes it with the TTS engine
	private boolean VNSoundPlayerCreateMediaFile( int nType )
	{
		if ( false == m_bLoadRes )
		{
			StringBuffer pwStr =  new StringBuffer();
			String pwszTmp = null;
			String pwsz;
			int nDist = 0;
			int nDis = 0; 

			int nID = -1;

			// The band is recomputed from the stored notice distance, which VNSoundPlayerSetSList
			// has just updated.
			if( m_nRouteID >= 0 )
			{
				nDis = m_nDist2Notice;
				nID = VNSoundPlayerGetSoundID( nDis );
			}
			int i_count = 0;
			for (int i = 0; i < m_nCount; i++)
			{

				pwszTmp = null;
				// IDs below 1000 are texts. Values from 1000 to 9999 and from 10001 to 19999 add
				// nothing here.
				if (m_pnSoundIDList[i] < 1000)
				{
					pwszTmp = VNSoundPlayerGetStr( m_pnSoundIDList[i]);
					if (pwszTmp == null)
					{
						VNSoundPlayerStop();
						return false;
					}

					pwStr.append(pwszTmp);
					// For type 1 in the near band, a rounded distance follows the 42 text: 70%
					// rounded down to tens, e.g. nDis 150 gives 105 and then 100.
					if(1 == nType && nID==0 && 42 == m_pnSoundIDList[i])
					{
						nDist = nDis*7/10;
						nDist = nDist - nDist%10;
					
						if( 200 <= nDist )
						{
							VNSoundPlayerStop();
							return false;
						}

						if( 0 != nDist )		
						{
							pwsz = m_poVNMgr.TransNumToCh(nDist);
							if (pwsz == null)
							{
								VNSoundPlayerStop();
								return false;
							}
							
							pwStr.append("\u5927\u7ea6");
							pwStr.append(pwsz);
						}
					}
					
				}
				else if( m_pnSoundIDList[i] == 10000 ) // distance
				{
					// Type 308 speaks the stored notice distance; all other types speak the
					// manager's current m_nDistance.
					if( 308 == m_nCurrentType )
						pwszTmp = m_poVNMgr.TransNumToCh(nDis);
					else
						pwszTmp = m_poVNMgr.TransNumToCh( m_poVNMgr.m_poVNaviData.m_nDistance);
						
					if (pwszTmp == null)
					{
						VNSoundPlayerStop();
						return false;
					}

					m_routeName = pwszTmp;
					pwStr.append(pwszTmp);
				}
				else if( m_pnSoundIDList[i] >= 20000 ) // road name
				{
					// The scan starts at route index ID-20000 and ends at m_nSubNum, at the first
					// route whose voice ID passes the target, or at a match. A match prefers
					// m_paeRoadName over m_paeName.
					int nTemp = m_pnSoundIDList[i]-20000; 
					Route pTempRoute = null;
					for( ; nTemp < m_poVNMgr.m_poVNaviData.m_nSubNum; nTemp++ )
					{
						pTempRoute = m_poVNMgr.GetRouteObj(nTemp);
						if( pTempRoute != null )
						{
							if( pTempRoute.m_nVoiceRoadNameID > m_pnSoundIDList[i] )
								break;
							else if( pTempRoute.m_nVoiceRoadNameID == m_pnSoundIDList[i] )
							{
								if( pTempRoute.m_paeRoadName != null )
								{
									pwszTmp = pTempRoute.m_paeRoadName;
								} 
								else if( pTempRoute.m_paeName != null )
								{
									pwszTmp = pTempRoute.m_paeName;
								}
								break;
							}
						}
					}
					
					if (pwszTmp == null)
					{
						VNSoundPlayerStop();
						return false;
					}
					
					if(0 == i_count)	
					{
						m_routeName = pwszTmp;
						i_count++;
					}
					else
					{
						m_irouteName =  pwszTmp;						
					}
					pwStr.append(pwszTmp);
				}
			}
			
			MainInfo pInfo = MainInfo.GetInstance();
			if( pInfo.IsFunctionWork_Debug() )
			{
				String tmpString = pwStr.toString();
				if( tmpString.length() != 0 )
					pInfo.LogAdd(tmpString);
			}
	
			//调用合成部分
			if( pwStr.length()!=0 && 1 == TTSEngine.gen(pwStr.toString(), 20000) )
				return true;
			else
				VNSoundPlayerStop();
			return false;
		}
		else 
		{
			return true;
		}
	}
	
    /**
     * Prerecorded prompts play navi<first ID>.wav, e.g. navi303.wav. While Calling is true the
     * file is set but not started, so no timer is scheduled.
     */
    public void VNSoundPlayerPlay()
    {
    	if( poTimer != null )
		{
			PlayTimerCancel();
		}
    	String filename;
    	if (m_bLoadRes)
    	{
    		filename = m_poVNMgr.m_pszSoundResDir + File.separator
			+ "navi" + m_pnSoundIDList[0] + ".wav";
    		m_poSoundPlayer.SetFileName(filename);
    	}
    	else
    	{
    		filename = m_poVNMgr.m_pszTTSDestDir + File.separator
			+ 20000 + ".wav";
    		m_poSoundPlayer.SetFileName(filename);
    	}
    	if( false == Calling )
    		m_poSoundPlayer.Start();
    	if( m_poSoundPlayer.IsPlaying() )
		{
			// polls for the end of the playback
			try{
				poTimer = new Timer ( );
				// The first check comes after 2000 ms, then one every 1000 ms.
				poTimer.schedule (new TimerTaskSoundPlay(this), 2000, 1000);
			}
			catch( Exception e )
    		{
				e.printStackTrace();
    		}
		}
    	
    }
    
	/**
	 * poTimer is nulled even if cancel throws, so the next play can create a new timer.
	 */
	void PlayTimerCancel()
	{
		if( poTimer != null )
		{
			try
			{
				poTimer.cancel(); //this should kill the TimerTask
			}catch (Exception e)
			{
				e.printStackTrace();
			}finally
			{
				poTimer = null;
			}
		}
	}
	
	/**
	 * Once playback has ended, stops polling and notifies the manager through SoundPlayCB.
	 */
	public void CheckPlaying() {
		if( m_poSoundPlayer != null && !m_poSoundPlayer.IsPlaying()  )
		{
			PlayTimerCancel();
			m_poVNMgr.SoundPlayCB();
		}
	}

	public void VNSoundPlayerStop()
	{
		if( poTimer != null )
		{
			PlayTimerCancel();
		}
		m_poSoundPlayer.Stop();
	}

	// maps the distance to the next notice point to a distance prompt ID
	public int VNSoundPlayerGetSoundID(int nIn)
	{
		if (nIn < 0)
		{
			return -1; //error
		}
		else if (nIn <= 200) //[...200]
		{
			if (nIn <= 20)
				return -1;
			else
				return 0;
		}
		else if (nIn <= 300) //(200, 300]
		{
			return -1;
		}
		else if (nIn <= 400) //(300, 400]
		{	
			return 55;
			
		}
		else if (nIn <= 650) //(400, 650]
		{
			return 57;
		}
		else if (nIn <= 850) //(650, 850]
		{
			return 59;
		}
		else if (nIn <= 1200) //(850, 1200]
		{
			return 1;
		}
		else if (nIn  > 1700 && nIn < 2300) //(1700, 2300)
		{
			return 2;
		}
		else
		{
			return -1;
		}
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
	 * Values are clamped, so 150 becomes 100. Volume 0 mutes and stops playback but keeps the old
	 * m_nVolume.
	 */
	public boolean VNSoundPlayerSetVolume(int nVolume)
	{
		if(nVolume<0)
			nVolume = 0;
		if(100<nVolume)
			nVolume = 100;
		
		//0 means mute
		if(nVolume==0)
		{
			m_bMute = true;
			VNSoundPlayerStop();
		}
		else
		{
			m_bMute = false;
			m_nVolume = nVolume;
			m_poSoundPlayer.SetVolumeLevel(m_nVolume);
		}

		return true;
	}

	public int VNSoundPlayerGetVolume()
	{
		return m_bMute==true ? 0: m_nVolume;
	}

	public boolean VNSoundPlayerIsPlaying()
	{	
		return m_poSoundPlayer.IsPlaying();
	}

	/**
	 * Clears mute and the prompt tracking so the next prompt counts as the first one.
	 * m_bEnableSound, the volume and the straight setting are left unchanged.
	 */
	public void VNSoundPlayerReset()
	{
		m_bMute = false;
		m_nCurrentType = -1;
		m_nPreSoundID = -1;
		m_nRouteID = -1;
		m_nDist2Notice = -1;
		m_poSoundPlayer.Reset();
	}


}
