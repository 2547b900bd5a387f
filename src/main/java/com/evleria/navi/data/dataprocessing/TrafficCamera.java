/*
 * Reads traffic camera points from a read-only binary file and returns the ones inside a query
 * rectangle. TrafficCameraNew opens the file, and TrafficCameraInit loads the top-level index from
 * the offset and count stored in the file's 8-byte trailer; each index node carries a bounding
 * envelope. TrafficCameraGetPoints walks those nodes, and TrafficCameraNodeSearch reads a node's
 * children from the file the first time its envelope meets the query, then caches them in
 * m_pSubNodeList. The file handle must therefore stay open until TrafficCameraFree, which closes
 * it and releases the cached tree.
 */
package com.evleria.navi.data.dataprocessing;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.maplet.MapEnvelope;
import com.evleria.navi.data.TrafficCameraInfo;

import java.io.File;
import java.io.RandomAccessFile;

public class TrafficCamera{
	RandomAccessFile  m_pIFile = null;
	/**
	 * Top-level index nodes in file order. TrafficCameraNew creates this list before
	 * TrafficCameraInit appends to it.
	 */
	ArrayList m_pNodeList = null;
	/**
	 * Set by TrafficCameraInit only when the six bytes before the trailer match C, A, M, D, A, T;
	 * otherwise it stays false.
	 */
	boolean m_bExtraInfo;

	
	private static final int BUFFER_WIDTH = 1600;
	
	/**
	 * Builds a point record. X and Y go to iX and iY, which RectIncludepoint tests against the
	 * longitude and latitude bounds respectively.
	 */
	public static TrafficCameraInfo TrafficCameraInfoNew(short type, short speed, int prop, int X, int Y){
		TrafficCameraInfo pRes = new TrafficCameraInfo();
		if (pRes == null)
			return null;
		
		pRes.type = type;
		pRes.speed = speed;
		pRes.prop = prop;
		pRes.iX = X;
		pRes.iY = Y;
		return pRes;
	}
	
	/**
	 * Has an empty body. The free routines call it for each point, so records are released only
	 * when the list references to them are dropped.
	 */
	public static void TrafficCameraInfoFree(TrafficCameraInfo poIn){
		
	}
	
	
	public static SpcSTRNode TrafficSpcSTRNodeNew(){
		SpcSTRNode pNode = new SpcSTRNode();
		if (pNode != null)
			pNode.m_pSubNodeList = null;
		return pNode;
	}
	
	/**
	 * Releases a node's loaded children recursively. A nonzero m_iMeshID marks a leaf whose list
	 * holds TrafficCameraInfo records; zero marks an inner node whose list holds child SpcSTRNode
	 * objects. A node that was never searched has a null list and returns at once.
	 */
	public static void TrafficSpcSTRNodeFree(SpcSTRNode poIn){
		if (poIn == null || poIn.m_pSubNodeList == null)
			return;
		int i;
		if (poIn.m_pSubNodeList.size() > 0 ){
			
			if (poIn.m_iMeshID != 0){
				for (i = 0; i < poIn.m_pSubNodeList.size(); i++){
					TrafficCameraInfo pInfo = (TrafficCameraInfo)poIn.m_pSubNodeList.get(i);
					if (pInfo != null){
						TrafficCameraInfoFree(pInfo);
					}
				}
			}else{
				for ( i = 0; i < poIn.m_pSubNodeList.size(); i++){
					SpcSTRNode pNode = (SpcSTRNode)poIn.m_pSubNodeList.get(i);
					if (pNode != null){
						TrafficSpcSTRNodeFree(pNode);
					}
				}
			}
		}
		poIn.m_pSubNodeList.clear();
		poIn.m_pSubNodeList = null;
	}
	
	/**
	 * Returns null if the name is null, the file is absent or cannot be opened, or the index
	 * cannot be read. In each failing case the partly built object is first passed to
	 * TrafficCameraFree.
	 */
	public static TrafficCamera TrafficCameraNew(String pszFileName){
		if (pszFileName == null)
			return null;
		TrafficCamera pRes = new TrafficCamera();
		if (pRes == null)
			return null;
		pRes.m_pIFile = null;
		pRes.m_pNodeList = null;
		pRes.m_bExtraInfo = false;
		try{
			File file = new File(pszFileName);
			if (file.exists()){
				pRes.m_pIFile = new RandomAccessFile(pszFileName,"r");
			}
		}catch(Exception e){
			pRes.m_pIFile = null;
		}
		if (pRes.m_pIFile == null){
			TrafficCameraFree(pRes);
			return null;
		}
		// This list must exist before TrafficCameraInit runs, because that method appends the
		// top-level nodes to it.
		pRes.m_pNodeList = new ArrayList(30);
		if (TrafficCameraInit(pRes) == false){
			TrafficCameraFree(pRes);
			return null;
		}
		return pRes;
	}
	
	/**
	 * Accepts null and partly initialized objects. It closes the file, ignoring any close error,
	 * and then frees each top-level node's cached subtree.
	 */
	public static void TrafficCameraFree(TrafficCamera poIn){
		if (poIn == null)
			return;
		if (poIn.m_pIFile != null){
			try{
				poIn.m_pIFile.close();
			}catch(Exception e){
				
			}
			poIn.m_pIFile = null;
		}
		if (poIn.m_pNodeList != null){
			if (poIn.m_pNodeList.size() > 0){
				for (int i = 0; i < poIn.m_pNodeList.size(); i++){
					SpcSTRNode pNode = (SpcSTRNode)poIn.m_pNodeList.get(i);
					TrafficSpcSTRNodeFree(pNode);
				}
			}
			poIn.m_pNodeList.clear();
			poIn.m_pNodeList = null;
		}

	}

	/**
	 * Reads the trailer, loads the whole top-level index into memory, and checks the optional
	 * six-byte marker. Returns false on a bad trailer, a short index read or any exception; the
	 * caller then frees the object.
	 */
	public static boolean TrafficCameraInit(TrafficCamera poIn){
		boolean bContinue;
		int i;
		if (poIn == null || poIn.m_pIFile == null)
			return false;
		int nfilesize = 0;
		int itmp;
	    int indexsize = 0;
	    int indexpos = 0;
	    try{
		    // The file length is cast to int, and the trailer is read from the last 8 bytes.
		    nfilesize = (int)poIn.m_pIFile.length();
		    poIn.m_pIFile.seek(nfilesize - 8);

			int shiftBy;
		    int[] intbyte = { 0, 0, 0, 0 };
		    
			// index position and entry count, little-endian, in the last 8 bytes
			intbyte[0] = poIn.m_pIFile.readUnsignedByte();
			intbyte[1] = poIn.m_pIFile.readUnsignedByte();
			intbyte[2] = poIn.m_pIFile.readUnsignedByte();
			intbyte[3] = poIn.m_pIFile.readUnsignedByte();
			// Assembles the value as little-endian: byte k is shifted left by 8*k, so bytes 0x10,
			// 0x02, 0, 0 give 0x0210 = 528.
			for (shiftBy = 0; shiftBy < 32; shiftBy += 8) {
				indexpos |= (intbyte[shiftBy / 8] & 0xff) << shiftBy;
			}
		    
			intbyte[0] = poIn.m_pIFile.readUnsignedByte();
			intbyte[1] = poIn.m_pIFile.readUnsignedByte();
			intbyte[2] = poIn.m_pIFile.readUnsignedByte();
			intbyte[3] = poIn.m_pIFile.readUnsignedByte();
			for (shiftBy = 0; shiftBy < 32; shiftBy += 8) {
				indexsize |= (intbyte[shiftBy / 8] & 0xff) << shiftBy;
			}
		    // A negative position, or a count of zero or less, means there is no usable index, so
		    // initialization fails.
		    if (indexpos < 0 || indexsize <= 0){
		    	return false;
		    }
		    
		    // Each index entry is 26 bytes: a 2-byte mesh ID, a 4-byte position, a 4-byte size and
		    // four 4-byte envelope bounds. For example, 10 entries need 260 bytes.
		    int buffersize = indexsize * 26;
		    byte[] pbuffer = new byte[buffersize];
		    if (pbuffer == null)
		    	return false;
		    
		    ByteBuffer pmyBuffer = ByteBuffer.wrap(pbuffer);
		    if (pmyBuffer == null){
		    	pbuffer = null;
		    	return false;
		    }

		    poIn.m_pIFile.seek(indexpos );
		    // A short read fails initialization rather than decoding a partial index.
		    if (buffersize != poIn.m_pIFile.read(pbuffer,0,buffersize))
		    	return false;
		    // 6-byte marker just before the trailer
		    poIn.m_pIFile.seek(nfilesize - 8 - 6 );
		    bContinue = true;
		    // Compares the six bytes in order and stops at the first mismatch. A mismatch only
		    // leaves m_bExtraInfo false; it does not fail initialization.
		    for(itmp = 0 ; itmp < 6 ; itmp++){
				switch (itmp){
				case 0:
					if ('C'!= poIn.m_pIFile.readUnsignedByte())
						bContinue = false;
					break;
				case 1:
					if ('A'!= poIn.m_pIFile.readUnsignedByte())
						bContinue = false;
					break;
				case 2:
					if ('M'!= poIn.m_pIFile.readUnsignedByte())
						bContinue = false;
					break;
				case 3:
					if ('D'!= poIn.m_pIFile.readUnsignedByte())
						bContinue = false;
					break;
				case 4:
					if ('A'!= poIn.m_pIFile.readUnsignedByte())
						bContinue = false;
					break;
				case 5:
					if ('T'!= poIn.m_pIFile.readUnsignedByte())
						bContinue = false;
					break;
				}
				
				if (!bContinue){
					break;
				}
		    }
		    if (bContinue){
		    	poIn.m_bExtraInfo = true;
		    }

		    // Decodes entries in the same field order as the 26-byte layout. The mesh ID is read
		    // as a short and sign-extended into the int field.
		    for (i = 0; i < indexsize; i++){
			    SpcSTRNode pNode = TrafficSpcSTRNodeNew();
				if (pNode != null){
					pNode.m_iMeshID = pmyBuffer.getShort();
					pNode.m_iPos = pmyBuffer.getInt();
					pNode.m_iSize = pmyBuffer.getInt();
					pNode.m_Envlope = new MapEnvelope();
					pNode.m_Envlope.m_iStartLon = pmyBuffer.getInt();
					pNode.m_Envlope.m_iStartLat = pmyBuffer.getInt();
					pNode.m_Envlope.m_iEndLon = pmyBuffer.getInt();
					pNode.m_Envlope.m_iEndLat = pmyBuffer.getInt();
					poIn.m_pNodeList.append(pNode);
				}
		    }
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    	return false;
	    }
	    return true;
	}
	
	/**
	 * Appends to pResList without clearing it, so results build up across calls. Null node slots
	 * are skipped.
	 */
	public static void TrafficCameraGetPoints(TrafficCamera poIn, MapEnvelope pEnv, ArrayList pResList){
		if (poIn == null || pEnv == null || pResList == null|| poIn.m_pNodeList == null)
			return;
		SpcSTRNode pNode = null;
		for (int i = 0; i < poIn.m_pNodeList.size(); i++){
			pNode = (SpcSTRNode)poIn.m_pNodeList.get(i);
			if (pNode != null)
				TrafficCameraNodeSearch(poIn, pNode, pEnv, pResList);
		}
	}
	
	/**
	 * Skips the node and its whole subtree unless its envelope meets pEnv. A leaf (nonzero
	 * m_iMeshID) holds camera records at m_iPos that span m_iSize bytes; an inner node (zero)
	 * holds m_iSize child index entries at m_iPos. Children are read once and cached in
	 * m_pSubNodeList, so later searches go to the file only for nodes not yet loaded.
	 */
	public static void TrafficCameraNodeSearch(TrafficCamera poIn, SpcSTRNode pNode, MapEnvelope pEnv, ArrayList pResList){
		if (pNode == null || pEnv == null || pResList == null)
			return;

	    if (MapEnvelopeIntersectNew(pNode.m_Envlope, pEnv)){
	    	int i,ix,iy,iprop;
	    	short itype,ispeed;
	    	int buffersize;
	    	if (pNode.m_iMeshID != 0){
	    		if (pNode.m_pSubNodeList == null){
	        		pNode.m_pSubNodeList = new ArrayList(30);
	        		if (pNode.m_pSubNodeList == null){
	        				return;
	        		}

					// For a leaf, m_iSize is a byte count.
					byte[] pbuffer = new byte[pNode.m_iSize];
					if (pbuffer == null)
						return;
				    
				    ByteBuffer pmyBuffer = ByteBuffer.wrap(pbuffer);
				    if (pmyBuffer == null){
				    	pbuffer = null;
				    	return;
				    }
				    try{
					    poIn.m_pIFile.seek(pNode.m_iPos );
					    if (pNode.m_iSize != poIn.m_pIFile.read(pbuffer,0,pNode.m_iSize)){
					    	pNode.m_pSubNodeList = null;
					    	return;
					    }
				    }catch(Exception ex){
				    	ex.printStackTrace();
				    	pNode.m_pSubNodeList = null;
				    	return;
				    }    		

				   // Each camera record is 16 bytes: X, Y and prop as ints, then type and speed as
				   // shorts. A 48-byte leaf therefore yields three records.
				   while(pmyBuffer.hasRemaining()){
						 ix = pmyBuffer.getInt();
						 iy = pmyBuffer.getInt();
						 iprop = pmyBuffer.getInt();
						 itype = pmyBuffer.getShort();
						 ispeed = pmyBuffer.getShort();
						 TrafficCameraInfo pTrafficCameraInfo = TrafficCameraInfoNew( itype, ispeed, iprop ,ix , iy);
						 if (pTrafficCameraInfo != null)
							 pNode.m_pSubNodeList.append(pTrafficCameraInfo);
				   }
	    		}
	    		// Appends new copies rather than the cached records, so callers can change or
	    		// discard results without touching the cache.
	    		for (i = 0; i < pNode.m_pSubNodeList.size(); i++){
					TrafficCameraInfo poi = (TrafficCameraInfo)pNode.m_pSubNodeList.get(i); 
					if (poi != null){
						if (RectIncludepoint(pEnv,poi)){
							TrafficCameraInfo pNewPoi = TrafficCameraInfoNew(poi.type, poi.speed, poi.prop, poi.iX, poi.iY);
							if (pNewPoi != null)
								pResList.append(pNewPoi);
						}
					}
	    		}
	    	}else{
				if (pNode.m_pSubNodeList == null){
					pNode.m_pSubNodeList = new ArrayList(pNode.m_iSize);
					if (pNode.m_pSubNodeList == null)
						return;

				    // For an inner node, m_iSize counts child entries of 26 bytes each, so 4
				    // children read 104 bytes.
				    buffersize = pNode.m_iSize * 26;
				    byte[] pbuffer = new byte[buffersize];
				    if (pbuffer == null)
				    	return;
				    
				    ByteBuffer pmyBuffer = ByteBuffer.wrap(pbuffer);
				    if (pmyBuffer == null){
				    	pbuffer = null;
				    	return;
				    }
				    
				    try{
					    poIn.m_pIFile.seek(pNode.m_iPos );
					    if (buffersize != poIn.m_pIFile.read(pbuffer,0,buffersize)){
					    	pNode.m_pSubNodeList = null;
					    	return;
					    }
				    }catch(Exception ex){
				    	ex.printStackTrace();
				    	pNode.m_pSubNodeList = null;
				    	return;
				    }       		
				    for (int j = 0; j < pNode.m_iSize; j++){
						SpcSTRNode pSubNode = TrafficSpcSTRNodeNew();
						if (pSubNode == null){
							pNode.m_pSubNodeList.clear();
							pNode.m_pSubNodeList = null;
							return;
						}
						pSubNode.m_iMeshID = pmyBuffer.getShort();
						pSubNode.m_iPos = pmyBuffer.getInt();
						pSubNode.m_iSize = pmyBuffer.getInt();
						pSubNode.m_Envlope = new MapEnvelope();
						pSubNode.m_Envlope.m_iStartLon = pmyBuffer.getInt();
						pSubNode.m_Envlope.m_iStartLat = pmyBuffer.getInt();		
						pSubNode.m_Envlope.m_iEndLon = pmyBuffer.getInt();		
						pSubNode.m_Envlope.m_iEndLat = pmyBuffer.getInt();					
						pNode.m_pSubNodeList.append(pSubNode);
				    }
				}
				// Recurses into every cached child; each child makes its own envelope test.
				for (i = 0; i < pNode.m_pSubNodeList.size(); i++){
					SpcSTRNode pSubNode = (SpcSTRNode)pNode.m_pSubNodeList.get(i);
					TrafficCameraNodeSearch( poIn, pSubNode, pEnv, pResList );
				}
			}
	   }
	}
	/**
	 * Uses strict comparisons, so a point lying exactly on any edge of pEnv is not counted. With
	 * bounds 0..100, an X of 0 or 100 is excluded.
	 */
	public static boolean RectIncludepoint(MapEnvelope pEnv,TrafficCameraInfo pTrafficCameraInfo){
		if (pEnv == null || pTrafficCameraInfo == null)
			return false;
		if (pTrafficCameraInfo.iX > pEnv.m_iStartLon  && 
				pTrafficCameraInfo.iX < pEnv.m_iEndLon && 
				pTrafficCameraInfo.iY > pEnv.m_iStartLat && 
				pTrafficCameraInfo.iY < pEnv.m_iEndLat)
			return true;
		else return false;	
	 }
	
	
	/**
	 * The test is inclusive on all four sides, so envelopes that only share an edge or a corner
	 * count as intersecting. A null envelope never intersects.
	 */
	public static boolean MapEnvelopeIntersectNew(MapEnvelope pEnv1, MapEnvelope pEnv2){
		if (pEnv1 == null || pEnv2 == null)
			return false;
		if (pEnv1.m_iStartLat <= pEnv2.m_iEndLat &&
			pEnv1.m_iStartLon <= pEnv2.m_iEndLon &&
			pEnv1.m_iEndLat >= pEnv2.m_iStartLat &&
			pEnv1.m_iEndLon >= pEnv2.m_iStartLon)
			return true;
		else
			return false;
	}
	
	/**
	 * Builds a segment's bounding box, widened by 800 on both sides across the segment's main
	 * direction only. For (0,0) and (1000,200) the segment runs mostly along X, giving longitude
	 * 0..1000 and latitude -800..1000.
	 */
	public static MapEnvelope GetMapEnvelope(MapCoordinate poi1, MapCoordinate poi2){
		MapEnvelope pRes = new MapEnvelope();
		if (pRes == null)
			return null;
		
		if (LinePainterIsX(poi1,poi2)){
			if (poi1.x <= poi2.x){
				pRes.m_iStartLon = poi1.x ;
				pRes.m_iEndLon = poi2.x;
			}else{
				pRes.m_iStartLon = poi2.x ;
				pRes.m_iEndLon = poi1.x;
			}
			if (poi1.y <= poi2.y){
				pRes.m_iStartLat = poi1.y - 800;
				pRes.m_iEndLat = poi2.y + 800;
			}else{
				pRes.m_iStartLat = poi2.y - 800;
				pRes.m_iEndLat = poi1.y + 800;
			}
	
		}else{
			if (poi1.x <= poi2.x){
				pRes.m_iStartLon = poi1.x - 800;
				pRes.m_iEndLon = poi2.x + 800;
			}else{
				pRes.m_iStartLon = poi2.x - 800;
				pRes.m_iEndLon = poi1.x + 800;
			}
			if (poi1.y <= poi2.y){
				pRes.m_iStartLat = poi1.y;
				pRes.m_iEndLat = poi2.y;
			}else{
				pRes.m_iStartLat = poi2.y;
				pRes.m_iEndLat = poi1.y;
			}
		}

		return pRes;
		
	}

	/**
	 * True when the segment is at least as wide in X as it is tall in Y, including a single point,
	 * where both are zero.
	 */
	public static boolean LinePainterIsX(MapCoordinate poi1, MapCoordinate poi2){
		int nHeight = Math.abs(poi1.y - poi2.y) ;		
		int nWidth = Math.abs(poi1.x - poi2.x);		
		return nHeight <= nWidth ;
	}	

}
