/*
 * Looks up the voice prompt record for one turn at a map node. The node gives an offset and size
 * into a data file, that slice is read whole, and its records are scanned in order until one
 * matches the entering link, the leading exit links and the chosen exit link. The matching record
 * fills a new instance with a road name, a padded list of voice ints and an arrow image name. A
 * miss, short read, bad header or exception gives null.
 */
package com.evleria.navi.data;

import android.util.Log;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Node;
import com.evleria.navi.MainInfo;
import com.evleria.navi.pub.ByteBuffer;

import java.io.IOException;
import java.io.RandomAccessFile;

public class HighVoiceInfo {
	String m_szArrowImageName;
	/**
	 * Holds m_iVoiceLength voice ints read from the record, then unused slots up to m_iListLength.
	 */
	int[] m_iVoiceList;
	String m_VoiceRoadName;
	int m_iImageNo;
	String[] routeName = new String[30];
	int[] routeSound = new int[30];
	int count = 0;
	/**
	 * Index of the last voice int above 4000, or 0 if none is.
	 */
	int m_RoadVoiceIDPos;
	int m_iListLength;
	int m_iVoiceLength;
	
	public HighVoiceInfo()
	{
		m_szArrowImageName = null;
		m_iVoiceList = null;
		m_VoiceRoadName = null;
	}
	
		/**
		 * Each record starts with a byte giving the voice int count, then the two-byte entering
		 * link id; records that do not match are skipped along the same layout so the cursor lands
		 * on the next record's count byte.
		 */
		static public HighVoiceInfo HighVoiceInfoGetVoiceList(int MapID, int NodeID, int InLinkID, int outLinkID,int[] outLinkIDs)
		{
			HighVoiceInfo pRes = null;
			Node node = null;
			short            outlinks_length;
			int m_RoadVoiceLength;
			int NeedMallocLength = 0;
			
			HelloMap map = MainInfo.GetInstance().GetMap();
			RandomAccessFile raf = null;
			try
			{
			node = map.MapGetNode(MapID, NodeID);
			if(node == null || node.m_iSpeechInfoPos < 0 || node.m_iSpeechInfoSize <= 0)
			{
				return null;
			}
			
			raf = new RandomAccessFile( MainInfo.GetInstance().GetDataPath() + "locdata/pathdata/evleria.ni", "r");
			// The file must begin with this header mark or nothing is read.
			int fileMark = raf.readInt();
			// 文件头标识
			if(fileMark !=  20110221)
			{
				raf.close();
				return null;
			}
			raf.seek(node.m_iSpeechInfoPos);	//!< 节点语音信息在命名文件中的位置
			byte []buffer = new byte[node.m_iSpeechInfoSize];
			// A read shorter than the node's stated size means the data is cut off, so no result
			// is given.
			if(node.m_iSpeechInfoSize != raf.read(buffer, 0, node.m_iSpeechInfoSize))
			{
				 buffer = null;
				 raf.close();
				 return null;
			}
			raf.close();
			
			 ByteBuffer myBuffer = ByteBuffer.wrap(buffer);
			  if (myBuffer == null)
			  {
			    buffer = null;
			    return null;
			  }
			  Log.e("ligang","HighVoiceInfoGetVoiceList=2222222 "+"  3333");
			  short inlinkid;
			  boolean isoutlinks;
			  int namelength1;
			  
			  for(;myBuffer.hasRemaining();)
			  {
			    isoutlinks = true;
			    
			    int length = (int)myBuffer.get();
			    
			    inlinkid=(short)myBuffer.getShort();
			    Log.e("inlinkID = ","inlinkid = "+inlinkid);
			    if (inlinkid!= InLinkID)
			    {
			      // Skipped layout: exit link count byte, that many two-byte ids, the two-byte
			      // chosen exit id, a name length byte with, when nonzero, a reverse-order short
			      // giving bytes to skip, then count times four bytes of voice ints and an arrow
			      // name length byte with its bytes.
			      outlinks_length = (short)myBuffer.get();
			      Log.e("Test Liujian","outlinks_length = "+outlinks_length);
			      long temp = outlinks_length *2;
			      myBuffer.skip((int)temp);
			      short  seq = 2;
			      myBuffer.skip(seq);
			      namelength1 = (int)myBuffer.get();	      
			      if (namelength1 != 0)
			      {
	
				    	    short temp2 = (short)myBuffer.getReverseShort();
				    	    myBuffer.skip(temp2);
			      }
	
			     myBuffer.skip(length*4);
			      
			      int namelength3 = (int)myBuffer.get();
			      myBuffer.skip(namelength3);
	
			    }
			    else
			    {
			      int length1 = (int)myBuffer.get();
			      short[] outlinkids = new short[length1];
			      short out_links;
			      // Only the first min(record count, caller count) exit ids are compared, position
			      // by position; a record listing 3 ids checked against a caller list of 2
			      // compares two and skips the third.
			      if (length1 < outLinkIDs.length)
			      {
			    	  
			        for (int i = 0; i < length1; i++)
			        {    
					out_links = (short)myBuffer.getShort();
					outlinkids[i] = out_links;
					Log.e("Test Lliujian ","outlinkids[i] = "+out_links);
					if (out_links != outLinkIDs[i])
					{
						isoutlinks = false;
					}
				 }
			      }
			      else
			      {
			    	  
			        for (int i = 0; i < outLinkIDs.length; i++)
			        {
						out_links = (short)myBuffer.getShort();
						outlinkids[i] = out_links;
						if (out_links != outLinkIDs[i])
						{
							isoutlinks = false;
						}
				  }
				  myBuffer.skip((length1 - outLinkIDs.length) * 2);
			      
				  }
				 
			      if (!isoutlinks)
			      {
			        short  seq = 2;
				myBuffer.skip(seq);
				namelength1 = (short)myBuffer.get();
			        if (namelength1 != 0)
			        {
				    	    short temp1 = (short)myBuffer.getReverseShort();
				    	    myBuffer.skip(temp1);
			        }
			  
			        myBuffer.skip(length*4);
			        int namelength3 = (int)myBuffer.get();
			        myBuffer.skip(namelength3);
			        continue;
			      }
			    // The chosen exit link id must also equal outLinkID, or the rest of the record is
			    // skipped.
			    short outlinkid = (short)myBuffer.getShort();
			   
			  Log.e("ligang","HighVoiceInfoGetVoiceList="+inlinkid+" "+InLinkID+" "+outLinkID+" "+outlinkid);
			    if (outlinkid != outLinkID)
			    {
				    namelength1 = (short)myBuffer.get();
				    if (namelength1 != 0)
				    {
				    	   short temp3  = (short)myBuffer.getReverseShort();
				    	    myBuffer.skip(temp3);
				    }
			      myBuffer.skip(length*4);
			      int namelength3 = (int)myBuffer.get();	
			      myBuffer.skip(namelength3);
			      continue;
			    }
			    
			    pRes = new HighVoiceInfo();
			    
			    m_RoadVoiceLength = (int)myBuffer.get();
			    if(m_RoadVoiceLength != 0)
			    {
			    		pRes.m_VoiceRoadName = myBuffer.getUTFString(m_RoadVoiceLength);
			    }
			    // The list gets at least 16 slots: a count of 10 allocates 16, a count of 20
			    // allocates 36, and only the first count slots are filled.
			    if (length > 0)
				{
					if(length < 15){
						NeedMallocLength = 16;
					}else{
						NeedMallocLength = length+16;
					}
				pRes.m_iVoiceList = new int[NeedMallocLength];
				for (int j1= 0; j1 < length; j1++)
				{
					pRes.m_iVoiceList[j1] = myBuffer.getInt();
					
					Log.e("Liuj Test","m_iVoiceList "+j1+" = "+pRes.m_iVoiceList[j1]);
					
					if (pRes.m_iVoiceList[j1] > 4000)
					{
						pRes.m_RoadVoiceIDPos = j1;
					}
					
					
				}
				pRes.m_iListLength = NeedMallocLength;
				pRes.m_iVoiceLength = length;
				Log.e("Liuj Test","m_iVoiceLength = "+pRes.m_iVoiceLength);
			}
			   Log.e("Test LIujina","length"+length);
			    
			    int arrownamelength = (int)myBuffer.get();
			    Log.e("Liuj Test","arrownamelength = "+arrownamelength);
			    
			    if (arrownamelength != 0)
			    {
			    	byte[] array = new byte[arrownamelength];
			    	// The name bytes are copied from the buffer's current offset without moving
			    	// it, so the skip afterwards advances past them.
			    	System.arraycopy(myBuffer.array(), myBuffer.offset(), array, 0, arrownamelength);
			    	for(int k = 0;k < array.length;k ++)
			    	{
			    		Log.e("liujian test"," array "+k+" = "+array[k]);
			    	}
			    	pRes.m_szArrowImageName = new String(array, "UTF-8");
			    	myBuffer.skip(arrownamelength);
			    }
			    // Scanning stops at the first matching record; if none matches pRes stays null.
			    break;
			    }
			  }
			  
			  buffer = null;
			}
			 catch (Exception e) 
			  {
				// Any exception closes the file if it was opened and discards a partly filled
				// result.
				if(raf != null)
				  {
					try {
						raf.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				  }
			    e.printStackTrace();
			    pRes = null;
			  }
			  return pRes;
		}
	
		/**
		 * Drops the voice list and road name; the arrow image name stays set.
		 */
		public void HighVoiceInfoFree()
	{
		
		if (m_iVoiceList != null) 
		m_iVoiceList = null;
			if (m_VoiceRoadName != null)
		{
			
			m_VoiceRoadName = null;
		}		
	}
	
	
}
