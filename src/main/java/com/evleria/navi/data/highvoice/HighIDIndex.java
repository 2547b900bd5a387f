/*
 * Resolves a map id and item id to one block of mesh data in the voice file, through a three-level
 * index read lazily from disk. The constructor loads the unit table, which sits just below the
 * index position. A unit's 64-slot map table and a map's mesh table are loaded on first use and
 * kept until clean drops them. getObj chains the levels: the unit id is mapid/100, and the map
 * slot comes from mapid's last two decimal digits. The mesh is the first one whose starting item
 * id is at least the requested item id.
 */
package com.evleria.navi.data.highvoice;

import com.evleria.maplet.tools.ByteBuffer;

import java.io.IOException;
import java.io.RandomAccessFile;

/** 数据索引分析
 * 
 *
 */
public class HighIDIndex
{
	/**
	 * The last unit found is checked first, so repeated lookups in the same unit skip the binary
	 * search.
	 */
	private UnitIDIndex m_pCurUnitIndex;
	private UnitIDIndex[] m_pUnitIndex;
	
	private RandomAccessFile m_hDataFile;
	/**
	 * Besides anchoring the unit table, this position is the upper bound accepted for mesh data
	 * offsets.
	 */
	private int m_iIndexPos;
	private int m_iIndexType;
	
	public HighIDIndex(RandomAccessFile hFile,int pos, int type) throws IOException
	{
		//初始化变量
		m_hDataFile=hFile;
		m_iIndexPos=pos;
		m_iIndexType=type;
		
		IDIndexInitIndex();
	}
	
	/**
	 * Needed after the owning pool reopens the file, because every later seek and read goes
	 * through this handle.
	 */
	public void setDataFile(RandomAccessFile datafile)
	{
		m_hDataFile=datafile;
	}
	
	/**
	 * Only the map and mesh tables are dropped. The unit table and m_pCurUnitIndex stay, and the
	 * next getObj reloads the dropped tables from the file.
	 */
	public void clean()
	{
		MapIDIndex mapindex;
		UnitIDIndex unitindex;
		
		for(int i=0;i<m_pUnitIndex.length;i++)
		{
			unitindex=m_pUnitIndex[i];
			
			if(unitindex.m_pMapIDIndex!=null)
			{
				for(int j=0;j<unitindex.m_pMapIDIndex.length;j++)
				{
					mapindex=unitindex.m_pMapIDIndex[j];
					
					if(mapindex!=null)
					{
						if(mapindex.m_pMeshIndex!=null)
						{
							for(int k=0;k<mapindex.m_pMeshIndex.length;k++)
								mapindex.m_pMeshIndex[k]=null;
							mapindex.m_pMeshIndex=null;
						}
					}
					
				}
				unitindex.m_pMapIDIndex=null;
			}
		}
	}

	public ByteBuffer getObj(int mapid, int itemid) throws IOException
	{
		ByteBuffer buffer=null;
		// For example, mapid 12345 falls in unit 123.
		int unitid=mapid/100;
		UnitIDIndex unitIndex=IDIndexGetUnitIndex(unitid);
		if(unitIndex!=null){
			MapIDIndex mapIndex=IDIndexGetMapIndex(unitIndex,mapid);
			if(mapIndex!=null){
				MeshIndex meshIndex=IDIndexGetMeshIndex(mapIndex,itemid);
				if(meshIndex!=null)
					buffer=IDIndexGetMeshData(meshIndex);
			}
		}
		return buffer;
	}

	//初始化index
	private boolean IDIndexInitIndex() throws IOException
	{
		// 6 每个区域索引的大小
		int unitIndexSize = 6 ;

		byte[] buffer=new byte[4];
		ByteBuffer myBuffer=ByteBuffer.wrap(buffer);
		
		//4 当前位置4个字节 存储区域的个数
		m_hDataFile.seek(m_iIndexPos-4);
		m_hDataFile.readFully(buffer);
		
		int unitCnt=myBuffer.getInt();
		if (unitCnt<=0 )
			return false; 
				
		//2 区域ID 4 位置起始索引
		m_pUnitIndex=new UnitIDIndex[unitCnt];
		if(m_pUnitIndex!=null)
		{
			buffer=new byte[unitIndexSize*unitCnt];
			myBuffer=ByteBuffer.wrap(buffer);
			
			m_hDataFile.seek(m_iIndexPos-unitCnt*unitIndexSize-4);//4为本身存储数量的大小
			m_hDataFile.readFully(buffer);
			
			for(int j=0;j<unitCnt;j++)
			{
				m_pUnitIndex[j] = new UnitIDIndex();
				m_pUnitIndex[j].m_iUnitID=myBuffer.getShort();
				m_pUnitIndex[j].m_iIndexPos=myBuffer.getInt();
			}
			return true;
		}
		else
			return false;
	}
	
	private UnitIDIndex IDIndexGetUnitIndex(int unitid)
	{
		UnitIDIndex temp;
		
		if(m_pCurUnitIndex!=null && m_pCurUnitIndex.m_iUnitID == unitid)
			temp=m_pCurUnitIndex;
		else
		{
			temp=IDIndexSearchUnitIndex(m_pUnitIndex,unitid);
			if(temp!=null)
				m_pCurUnitIndex=temp;
		}
		return temp;
	}


	/**
	 * A binary search that relies on the stored unit table being sorted ascending by unit id. It
	 * returns null once l passes r.
	 */
	private UnitIDIndex IDIndexSearchUnitIndex(UnitIDIndex[] unitIndexList, int unitID)
	{
		int l=0;
		int r=unitIndexList.length-1;
		int m;
		UnitIDIndex unit;
		
		do{
			m=(l+r)/2;
			unit=unitIndexList[m];
			if(unit!=null && unit.m_iUnitID==unitID){
				return unit;
			}
			else
			{
				
				if(l>r)
					return null;
				if(unit.m_iUnitID < unitID)
					l=m+1;
				else
					r=m-1;
			}
		}
		while(true);    
	}

	
	/**
	 * The last decimal digit is the column and the tens digit is the row of an eight-wide grid.
	 * For example, mapid 12345 gives x 5 and y 4, so the slot is 4*8+5 = 37.
	 */
	private int IDIndexMapID2Offset(int mapid){
		int xoffset;
		int yoffset;
		xoffset=mapid%10;
		yoffset=(mapid/10)%10;
		return yoffset*8+xoffset;
	}
	
	private MapIDIndex IDIndexGetMapIndex(UnitIDIndex unitIndex, int mapid) throws IOException
	{
		//10 每个地图索引信息的大小
		int mapindexsize = 10;
		int offset;
		//8*8 地图信息数目
		int mapindexlength = 64;
		ByteBuffer myBuffer;
		byte[] buffer;
		int tmpmapid;
		// The 64 ten-byte map entries (int id, int mesh table position, short mesh count) are read
		// in one block. Slots whose id is 0 stay null, so lookups landing on them return null.
		if(unitIndex.m_pMapIDIndex==null)
		{
			unitIndex.m_pMapIDIndex=new MapIDIndex[mapindexlength];
			buffer=new byte[mapindexsize*mapindexlength];
			myBuffer=ByteBuffer.wrap(buffer);
			m_hDataFile.seek(unitIndex.m_iIndexPos);
			m_hDataFile.readFully(buffer);
			for(int i=0;i<mapindexlength;i++)
			{
				tmpmapid=myBuffer.getInt();
				if(tmpmapid!=0)
				{
					unitIndex.m_pMapIDIndex[i]=new MapIDIndex();
					unitIndex.m_pMapIDIndex[i].m_iMapID = tmpmapid;
					unitIndex.m_pMapIDIndex[i].m_iMeshIndexPos=myBuffer.getInt();
					unitIndex.m_pMapIDIndex[i].m_iMeshIndexCnt=myBuffer.getShort();
				}
				else
				{
					//跳过4字节网格索引位置和2字节网格数目
					myBuffer.skip(6);
				}
			}
		}
		
		offset=IDIndexMapID2Offset(mapid);
		return unitIndex.m_pMapIDIndex[offset];
	}

    		
	private MeshIndex IDIndexGetMeshIndex(MapIDIndex mapindex, int itemid) throws IOException
	{
		//4*2+2 网格索引文件指针 网格大小 id起始
		int meshIndexSize = 10;
		int buffersize;
		ByteBuffer myBuffer;
		byte[] buffer;
		
		// Loaded once per map. Each ten-byte entry holds an int data position, an int data size
		// and a short first item id.
		if(mapindex.m_pMeshIndex==null)
		{
			buffersize=meshIndexSize*mapindex.m_iMeshIndexCnt;
			mapindex.m_pMeshIndex=new MeshIndex[mapindex.m_iMeshIndexCnt];
			
			buffer=new byte[buffersize];
			myBuffer=ByteBuffer.wrap(buffer);
			
			m_hDataFile.seek(mapindex.m_iMeshIndexPos);
			m_hDataFile.readFully(buffer);
			
			for(int i=0;i<mapindex.m_iMeshIndexCnt;i++)
			{
				mapindex.m_pMeshIndex[i] =new MeshIndex();
				mapindex.m_pMeshIndex[i].m_iMeshPos=myBuffer.getInt();
				mapindex.m_pMeshIndex[i].m_iMeshSize=myBuffer.getInt();
				mapindex.m_pMeshIndex[i].m_iItemIDIndex=myBuffer.getShort();
			}
		}
		
		return IDIndexSearchMeshIndex(mapindex, itemid);
	}

	private ByteBuffer IDIndexGetMeshData(MeshIndex meshindex) throws IOException 
	{
		ByteBuffer res=null;
		byte[] buffer;
		
		// Only positions between 0 and the index position are read. Anything else yields null,
		// which getObj passes on.
		if(meshindex.m_iMeshPos<=m_iIndexPos && meshindex.m_iMeshPos>=0)
		{
			 buffer=new byte[meshindex.m_iMeshSize];
			 res=ByteBuffer.wrap(buffer);
			 m_hDataFile.seek(meshindex.m_iMeshPos);
			 m_hDataFile.readFully(buffer);
		}
		return res;
	}

	
	/**
	 * A linear scan for the first mesh whose m_iItemIDIndex is not below itemid. With entries 10,
	 * 20 and 30, itemid 15 selects 20 and itemid 31 gives null.
	 */
	private MeshIndex IDIndexSearchMeshIndex(MapIDIndex mapindex, int itemid)
	{
		int i;
		
		for(i=0;i<mapindex.m_iMeshIndexCnt;i++)
		{
			if(mapindex.m_pMeshIndex[i].m_iItemIDIndex<itemid)
				continue;
			else
				break;
		}
		
		return i<mapindex.m_iMeshIndexCnt?mapindex.m_pMeshIndex[i]:null;
	}


	private class UnitIDIndex
	{
		int m_iUnitID;
		int m_iIndexPos;
		/**
		 * Stays null until the first lookup in this unit, and clean sets it back to null.
		 */
		MapIDIndex[] m_pMapIDIndex;
	}

	private class MapIDIndex
	{
		int m_iMapID;
		int m_iMeshIndexPos;
		int m_iMeshIndexCnt;
		MeshIndex[] m_pMeshIndex;
	}

	private class MeshIndex
	{
		int m_iMeshPos;
		int m_iMeshSize;
		int m_iItemIDIndex;
	}
}
