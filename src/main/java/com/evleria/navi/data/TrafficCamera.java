/*
 * Reads a read-only camera file organised as a tree of bounding envelopes and answers box queries
 * with copies of the camera records that fall inside the box. TrafficCameraNew opens the file and
 * TrafficCameraInit loads the top-level index from the file's trailer. TrafficCameraNodeSearch
 * then reads each branch or leaf block on the first query that reaches it and caches the result in
 * that node's m_pSubNodeList, so later queries are served from memory. Every read seeks the one
 * shared RandomAccessFile, so init must finish before any query runs and queries must not overlap.
 * TrafficCameraFree closes the file and drops the cached tree, and GetMapEnvelope builds query
 * boxes around a line segment.
 */
package com.evleria.navi.data;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.MapEnvelope;

import java.io.File;
import java.io.RandomAccessFile;

public class TrafficCamera {

	
	static private final int        BUFFER_WIDTH     = 1600;
	
	/**
	 * Stays open until TrafficCameraFree, because lazy node loading in TrafficCameraNodeSearch
	 * seeks and reads through it long after init.
	 */
	RandomAccessFile				    m_pIFile;
	/**
	 * Top-level SpcSTRNode entries decoded from the index; deeper levels hang off each node's
	 * m_pSubNodeList once they are loaded.
	 */
	ArrayList					m_pNodeList;
	/**
	 * True only when the six tag bytes before the trailer all match; a mismatch leaves it false
	 * but does not fail init.
	 */
	boolean								m_bExtraInfo;
	
	public static TrafficCameraInfo TrafficCameraInfoNew(short type, short speed, int prop, int X, int Y)
	{
		TrafficCameraInfo pRes = new TrafficCameraInfo();
		
		{
			pRes.type = type;
			pRes.speed = speed;
			pRes.prop = prop;
			pRes.iX = X;
			pRes.iY = Y;
		}
		
		return pRes;
	}
	
	public static void TrafficCameraInfoFree(TrafficCameraInfo poIn)
	{
		if (poIn == null)
		{
			return;
		}
		
		poIn = null;
	}
	
	public static SpcSTRNode TrafficSpcSTRNodeNew()
	{
		SpcSTRNode pNode = new SpcSTRNode();
		
		{
			pNode.m_pSubNodeList = null;
		}
		
		return pNode;
	}
	
	/**
	 * The mesh id decides what m_pSubNodeList holds: zero means child SpcSTRNode entries, which
	 * are freed recursively, and non-zero means TrafficCameraInfo records.
	 */
	public static void TrafficSpcSTRNodeFree(SpcSTRNode poIn)
	{
		if (poIn == null)
		{
			return;
		}
		
		if (poIn.m_pSubNodeList != null)
		{
			if (poIn.m_pSubNodeList.size() > 0)
			{
				if (poIn.m_iMeshID != 0)
				{
					for (int i = 0; i < poIn.m_pSubNodeList.size(); i++)
					{
						TrafficCameraInfo pInfo = (TrafficCameraInfo) poIn.m_pSubNodeList.get(i);
						
						if (pInfo == null)
						{
							continue;
						}
						
						TrafficCameraInfoFree(pInfo);
					}
				}
				else
				{
					for (int i = 0; i < poIn.m_pSubNodeList.size(); i++)
					{
						SpcSTRNode pNode = (SpcSTRNode) poIn.m_pSubNodeList.get(i);
						
						if (pNode == null)
						{
							continue;
						}
						
						TrafficSpcSTRNodeFree(pNode);
					}
				}
			}
			
			poIn.m_pSubNodeList.clear();
			poIn.m_pSubNodeList = null;
		}
	}

	/**
	 * Returns null when the name is null, the file does not exist or cannot be opened, or
	 * TrafficCameraInit fails; in the failure cases the half-built object first goes through
	 * TrafficCameraFree so an opened file is closed.
	 */
	public static TrafficCamera TrafficCameraNew(String pszFileName)
	{
		TrafficCamera pRes = null;
		
		if (pszFileName == null)
		{
			return pRes;
		}
		
		pRes = new TrafficCamera();
		
		if (pRes != null)
		{
			pRes.m_pIFile = null;
			pRes.m_pNodeList = null;
			pRes.m_bExtraInfo = false;
			    		
    		try
    		{
    			File file = new File(pszFileName);
    			if(file.exists())
    			{
    				pRes.m_pIFile = new RandomAccessFile(pszFileName, "r");
    			}
    		}
    		catch (Exception e)
    		{
    			pRes.m_pIFile = null;
    		}
    		
    		if (pRes.m_pIFile == null)
			{
    			TrafficCameraFree(pRes);
				pRes = null;
				
				return pRes;
			}
    		
    		// Must exist before init runs, because TrafficCameraInit appends the top-level entries
    		// straight into it.
    		pRes.m_pNodeList = new ArrayList(30);
    		
    		if(pRes.m_pNodeList != null)
    		{
	    		if (TrafficCameraInit(pRes) != true)
	    		{
	    			TrafficCameraFree(pRes);
	    			pRes = null;
	    			return pRes;
	    		}
    		}
		}

		return pRes;
	}

	public static void TrafficCameraFree(TrafficCamera poIn)
	{
		if(poIn != null)
		{
			if(poIn.m_pIFile != null)
			{
				try
				{
					poIn.m_pIFile.close();
				}
				catch(Exception e)
				{
					
				}
				
				poIn.m_pIFile = null;
			}

			if(poIn.m_pNodeList != null)
			{
				if(poIn.m_pNodeList.size() > 0)
				{
					for(int i = 0; i < poIn.m_pNodeList.size(); i++)
					{
						SpcSTRNode pNode = (SpcSTRNode) poIn.m_pNodeList.get(i);
						TrafficSpcSTRNodeFree(pNode);
					}
				}

				poIn.m_pNodeList.clear();
				poIn.m_pNodeList = null;
			}
		}
	}

	/**
	 * Reads the 8-byte trailer, then indexsize entries of 26 bytes each from indexpos into
	 * m_pNodeList; any IOException, such as the negative seek on a file shorter than 8 bytes, is
	 * caught and reported as false.
	 */
	public static boolean TrafficCameraInit(TrafficCamera poIn)
	{
		boolean bRes = false;
		
		if (poIn == null || poIn.m_pIFile == null)
		{
			return bRes;
		}			
		
		int indexpos  = 0;
		int indexsize = 0; 
		
		try{
			// The length is cast to int, so the trailer is found correctly only in files under 2
			// GB.
			int nfilesize = (int)poIn.m_pIFile.length();
			
			// the last 8 bytes hold the index position and the index entry count, little-endian
			poIn.m_pIFile.seek(nfilesize - 8);
			
		    int shiftBy = 0;
		    int intbyte[] = new int[4];
		    intbyte[0] = poIn.m_pIFile.readUnsignedByte(); intbyte[1] = poIn.m_pIFile.readUnsignedByte();		
		    intbyte[2] = poIn.m_pIFile.readUnsignedByte(); intbyte[3] = poIn.m_pIFile.readUnsignedByte();
		    
			// Assembles the four bytes least significant first: the bytes 10 02 00 00 give 0x0210,
			// which is 528.
			for (shiftBy = 0; shiftBy < 32; shiftBy += 8) 
			{
		        indexpos |= (int)(intbyte[shiftBy / 8] & 0xff) << shiftBy;
		    }								

			intbyte[0] = poIn.m_pIFile.readUnsignedByte(); intbyte[1] = poIn.m_pIFile.readUnsignedByte();	
			intbyte[2] = poIn.m_pIFile.readUnsignedByte(); intbyte[3] = poIn.m_pIFile.readUnsignedByte();		
			
			for(shiftBy = 0; shiftBy < 32; shiftBy +=8){
				indexsize |= (int)(intbyte[shiftBy/8] & 0xff) << shiftBy;
			}
			
			// A negative position or a count of zero or less fails init before the index buffer is
			// allocated.
			if (indexpos < 0 || indexsize <= 0)
			{
				return bRes;
			}
			
			// each index entry: short mesh id, int pos, int size and four int envelope bounds
			int buffersize = indexsize * 26;		
				
			byte[] pbuffer = new byte[buffersize];
			ByteBuffer pmyBuffer = ByteBuffer.wrap(pbuffer);	
			
			if (pmyBuffer == null)
			{
				poIn = null;
				pbuffer = null;
				return bRes;
			}
			
			poIn.m_pIFile.seek(indexpos);
			
			// A short read fails init, so the whole index must lie inside the file.
			if (buffersize != poIn.m_pIFile.read(pbuffer, 0, buffersize))
			{	
				return bRes;
			}
			
			//检查Cameradata		
			poIn.m_pIFile.seek(nfilesize - 8 - 6);
			// Each character is read as one byte, so the six-character tag occupies the 6
			// bytes before the trailer.
			boolean bContinue = true;
			// The loop stops at the first byte that does not match; whatever the result, init goes
			// on to parse the index.
			for(int itmp = 0; itmp < 6; itmp++){
				switch(itmp)
				{
				case 0:
					{
						if( 'C' != poIn.m_pIFile.readUnsignedByte())
							bContinue = false;
					}
					break;
				case 1:
					{
						if( 'A' != poIn.m_pIFile.readUnsignedByte())
							bContinue = false;
					}
					break;
				case 2:
					{
						if( 'M' != poIn.m_pIFile.readUnsignedByte())
							bContinue = false;
					}
					break;
				case 3:
					{
						if( 'D' != poIn.m_pIFile.readUnsignedByte())
							bContinue = false;
					}
					break;
				case 4:
					{
						if( 'A' != poIn.m_pIFile.readUnsignedByte())
							bContinue = false;
					}
					break;
				case 5:
					{
						if( 'T' != poIn.m_pIFile.readUnsignedByte())
							bContinue = false;
					}
					break;
					default:
						break;
				}
				
				if(!bContinue){
					break;
				}
			}
			
			if(bContinue)
			{
				bContinue = true;
				poIn.m_bExtraInfo = bContinue;
			}	
			
			// Entries are decoded in file order from the buffer read above, 26 bytes each, so
			// decoding all indexsize entries consumes exactly buffersize bytes.
			for (int i = 0; i < indexsize; i++)
			{
				SpcSTRNode pNode = TrafficSpcSTRNodeNew();
				
				if (pNode != null)
				{
					pNode.m_iMeshID = (int) (pmyBuffer.getShort());
					pNode.m_iPos = pmyBuffer.getInt();
					pNode.m_iSize = pmyBuffer.getInt();
					
					
					pNode.m_Envlope = new MapEnvelope();
					
					{
						pNode.m_Envlope.m_iStartLon = pmyBuffer.getInt();
						pNode.m_Envlope.m_iStartLat = pmyBuffer.getInt();
						pNode.m_Envlope.m_iEndLon = pmyBuffer.getInt();
						pNode.m_Envlope.m_iEndLat = pmyBuffer.getInt();
					}
																
					poIn.m_pNodeList.append(pNode);
				}
				
			}
			
			bRes = true;
		}catch(Exception e){
			
			e.printStackTrace();
		}
		
		return bRes;
	}


	/**
	 * Appends to pResList without clearing it first, so results from several calls accumulate in
	 * the caller's list.
	 */
	public static void TrafficCameraGetPoints(TrafficCamera poIn, MapEnvelope pEnv, ArrayList pResList)
	{
		if (poIn == null || pEnv == null || pResList == null|| poIn.m_pNodeList == null)
		{
			return;
		}			
		
		for (int i = 0; i < poIn.m_pNodeList.size(); i++)
		{
			SpcSTRNode pNode = (SpcSTRNode) poIn.m_pNodeList.get(i);
			
			if (pNode == null)
			{
				continue;
			}
						
			TrafficCameraNodeSearch(poIn, pNode, pEnv, pResList);
		}
	}
		
	/**
	 * Prunes any node whose envelope misses pEnv, then loads the node's block on its first visit:
	 * for mesh id 0 the block is m_iSize child index entries, and for any other id it is m_iSize
	 * bytes of camera records.
	 */
	public static void TrafficCameraNodeSearch(TrafficCamera poIn, SpcSTRNode pNode, MapEnvelope pEnv, ArrayList pResList)
	{
		if (pNode == null || pEnv == null  || pResList == null)
		{
			return;
		}
		
		if (MapEnvelopeIntersectNew(pNode.m_Envlope, pEnv) != true)
		{
			return;
		}
				
		if (pNode.m_iMeshID == 0)
		{
			//如果子块链表为空，需要创建子块链表
			if (pNode.m_pSubNodeList == null)
			{
				// In this branch m_iSize counts child entries, and it sizes both the list and the
				// read.
				pNode.m_pSubNodeList = new ArrayList(pNode.m_iSize);	
			
				if (pNode.m_pSubNodeList == null)
				{
					return;
				}										
			
				//分配内存，读取子块数据
				int buffersize = pNode.m_iSize * 26;			
											
				byte[] pbuffer = new byte[buffersize];		
			
				ByteBuffer pmyBuffer = ByteBuffer.wrap(pbuffer);

				if (pmyBuffer == null)
				{
					pbuffer = null;
					return;
				}
			
				try
				{
					poIn.m_pIFile.seek(pNode.m_iPos);
				
					// On a short read the empty list is dropped, so a later search reads again.
					if (buffersize != poIn.m_pIFile.read(pbuffer, 0, buffersize))
					{
						pNode.m_pSubNodeList = null;
						return;
					}	
				
					for (int i = 0; i < pNode.m_iSize; i++)
					{
						SpcSTRNode pSubNode = TrafficSpcSTRNodeNew();	
					
						if (pSubNode == null)
						{
							pNode.m_pSubNodeList.clear();										
							pNode.m_pSubNodeList = null;
							return;
						}
						
						pSubNode.m_iMeshID = (int) (pmyBuffer.getShort());
						pSubNode.m_iPos = pmyBuffer.getInt();
						pSubNode.m_iSize = pmyBuffer.getInt();
														
						pSubNode.m_Envlope = new MapEnvelope();
					
						if (pSubNode.m_Envlope != null)
						{
							pSubNode.m_Envlope.m_iStartLon = pmyBuffer.getInt();
							pSubNode.m_Envlope.m_iStartLat = pmyBuffer.getInt();
							pSubNode.m_Envlope.m_iEndLon = pmyBuffer.getInt();
							pSubNode.m_Envlope.m_iEndLat = pmyBuffer.getInt();	
						}
										
						pNode.m_pSubNodeList.append(pSubNode);	
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					pNode.m_pSubNodeList = null;
					return;
				}																					
			}	
						
			//对子块链表进行空间查找
			
			for (int i = 0; i < pNode.m_pSubNodeList.size(); i++)
			{
				SpcSTRNode  pSubNode = (SpcSTRNode) pNode.m_pSubNodeList.get(i);
				// Children whose envelopes miss pEnv return at the intersection test, so only
				// matching branches are read from the file.
				TrafficCameraNodeSearch(poIn, pSubNode, pEnv, pResList);
			}
		}
		else
		{			
			//如果子块链表为空，需要创建子块链表
			if (pNode.m_pSubNodeList == null)
			{
				pNode.m_pSubNodeList = new ArrayList(30);	
				
				if (pNode.m_pSubNodeList == null)
				{					
					return;
				}	
				
															
				//分配内存
				
				byte[] pbuffer = new byte[(int)pNode.m_iSize];
				
				ByteBuffer pmyBuffer = ByteBuffer.wrap(pbuffer);
				
				if (pmyBuffer == null)
				{					
					pbuffer = null;
					return;
				}
				
				//读取poi文件数据				
				try
				{					
					poIn.m_pIFile.seek(pNode.m_iPos);											
					// In this branch m_iSize is a byte length, not a count.
					if ((int)pNode.m_iSize != poIn.m_pIFile.read(pbuffer, 0, (int)pNode.m_iSize))
					{
						pNode.m_pSubNodeList = null;
						return;
					}
			
					// Each record is int x, int y, int prop, short type and short speed, 16 bytes
					// in all, so a 48-byte block yields three records.
					while (pmyBuffer.hasRemaining() == true)
					{
						//读取每一个poi的详细信息并创建poi
						int ix = pmyBuffer.getInt(); 
						int iy = pmyBuffer.getInt();
						int iprop = pmyBuffer.getInt();
						short itype = (short)pmyBuffer.getShort();
						short ispeed = (short) pmyBuffer.getShort();
					
						TrafficCameraInfo pTrafficCameraInfo = TrafficCameraInfoNew(itype, ispeed, iprop, ix, iy);
						
						if (pTrafficCameraInfo != null)
						{	
							pNode.m_pSubNodeList.append(pTrafficCameraInfo);	
						}													
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return;
				}
			
			}

			// Runs against the cached list on every visit, so the file is read only the first time
			// a leaf is reached.
			for (int i = 0; i < pNode.m_pSubNodeList.size(); i++)
			{
				TrafficCameraInfo poi = (TrafficCameraInfo) pNode.m_pSubNodeList.get(i);
		
				if (poi != null)
				{
					if (RectIncludepoint(pEnv, poi) == true)
					{
						// The caller gets copies, so changing a result never alters the cached
						// records.
						TrafficCameraInfo pNewPoi = TrafficCameraInfoNew(poi.type, poi.speed, poi.prop, poi.iX, poi.iY);
					
						if (pNewPoi != null)
						{
							pResList.append(pNewPoi);
						}
					}	
				}
			}		
		}
	}
	
	
	/**
	 * The comparisons are strict on all four sides: in a box from 0 to 100, a camera at x = 0 or x
	 * = 100 is left out.
	 */
	public static boolean  RectIncludepoint(MapEnvelope pEnv, TrafficCameraInfo pTrafficCameraInfo)
	{
		boolean bRes = false;
		
		if (pEnv == null || pTrafficCameraInfo == null)
		{
			return bRes;
		}
	
		if (pTrafficCameraInfo.iX > pEnv.m_iStartLon 
		 && pTrafficCameraInfo.iX < pEnv.m_iEndLon
		 && pTrafficCameraInfo.iY > pEnv.m_iStartLat
		 && pTrafficCameraInfo.iY < pEnv.m_iEndLat)
		{
			bRes = true;
		}
		
		
		return bRes;
	}
		
	/**
	 * Inclusive on all sides, so two boxes that only share an edge or a corner still count as
	 * intersecting.
	 */
	public static boolean  MapEnvelopeIntersectNew(MapEnvelope pEnv1, MapEnvelope pEnv2)
	{
		boolean bRes = false;
		
		if (pEnv1 == null || pEnv2 == null)
		{
			return bRes;
		}
		
		if (pEnv1.m_iStartLat <= pEnv2.m_iEndLat
		 && pEnv1.m_iStartLon <= pEnv2.m_iEndLon
		 && pEnv1.m_iEndLat >= pEnv2.m_iStartLat
		 && pEnv1.m_iEndLon >= pEnv2.m_iStartLon)
		{
			bRes = true;
		}
		
		return bRes;
	}
	
	/**
	 * Padding in map units, added only across the segment's direction.
	 */
	private final static int ENVELOPE_MARGIN = 800;
	/**
	 * For a segment at least as wide as it is tall, the longitude range is the segment's own span
	 * and the latitude range is padded by ENVELOPE_MARGIN at both ends; otherwise the two roles
	 * swap. For example, (0,0) to (1000,200) gives lon 0..1000 and lat -800..1000.
	 */
	public static MapEnvelope GetMapEnvelope(MapCoordinate poi1, MapCoordinate poi2)
	{
		MapEnvelope pRes = new MapEnvelope();
		if (LinePainterIsX(poi1,poi2))
		{
			if (poi1.x <= poi2.x)
			{
				pRes.m_iStartLon = poi1.x;
				pRes.m_iEndLon = poi2.x;
			}
			else
			{
				pRes.m_iStartLon = poi2.x;
				pRes.m_iEndLon = poi1.x;
			}
			
			if (poi1.y <= poi2.y)
			{
				pRes.m_iStartLat =  poi1.y - ENVELOPE_MARGIN;
				pRes.m_iEndLat = poi2.y + ENVELOPE_MARGIN;
			}
			else
			{
				pRes.m_iStartLat = poi2.y - ENVELOPE_MARGIN;
				pRes.m_iEndLat = poi1.y + ENVELOPE_MARGIN;
			}
		}
		else
		{		
			if (poi1.x <= poi2.x)
			{
				pRes.m_iStartLon = poi1.x - ENVELOPE_MARGIN;
				pRes.m_iEndLon = poi2.x + ENVELOPE_MARGIN;
			}
			else
			{
				pRes.m_iStartLon = poi2.x - ENVELOPE_MARGIN;
				pRes.m_iEndLon = poi1.x + ENVELOPE_MARGIN;
			}
			
			if (poi1.y <= poi2.y)
			{
				pRes.m_iStartLat =  poi1.y;
				pRes.m_iEndLat = poi2.y;
			}
			else
			{
				pRes.m_iStartLat = poi2.y;
				pRes.m_iEndLat = poi1.y;
			}
		}
		return pRes;
	}
	
	public static boolean  LinePainterIsX(MapCoordinate poi1, MapCoordinate poi2)
	{
		boolean bRes = false;
	
		int nHeight = Math.abs(poi1.y - poi2.y);
		int nWidth = Math.abs(poi1.x - poi2.x);
	
		// Ties count as horizontal, so a 45-degree segment or two equal points return true.
		bRes = (nHeight <= nWidth);
		
		return bRes;
	}

}
