/*
 * Serves high-definition junction voice records from one data file, with a negative-result pool
 * and a decoded-record cache in front of it. The constructor checks a header integer and reads the
 * index position from the file's last four bytes. It builds the index, cache, null pool and record
 * maker only when the header matches. A lookup tries the null pool, then the cache, then reads the
 * node's mesh data through the index and decodes records until one matches. Closing the file can
 * be undone: the next uncached lookup reopens it and hands the new handle to the index.
 */
package com.evleria.navi.data.highvoice;

import com.evleria.maplet.tools.ByteBuffer;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 路口高清语音数据池
 *
 */
public class HighDataPool {
	//数据池基本属性变量
	private String m_pFileName;
	private RandomAccessFile m_hDataFile;
	//数据池数据信息
	private HighIDIndex m_pHighVoiceInfoIDIndex;
	private HighDataCache m_pHighVoiceInfoCache;
	private HighNullPool m_pNullHighVoiceInfoPool;
	private HighVoiceMaker m_pHighVoiceInfoMaker;
	/**
	 * @para:filename 文件路径
	 */
	public HighDataPool(String filename) throws IOException{
		int NETI_NODE_HEADER_FLAG = 20110221;
		int indexpos = 0;
		int filesize = 0;
		m_pFileName=filename;
		m_hDataFile = new RandomAccessFile(m_pFileName, "r");
		// When the header differs, every helper stays null. Lookups then fail inside getObj, and
		// the catch in DataPoolGetHighVoiceInfo turns that failure into null.
		try {
		if(m_hDataFile.readInt() == NETI_NODE_HEADER_FLAG){
			filesize=(int)m_hDataFile.length();
			byte[] buffer=new byte[4];
			ByteBuffer myBuffer=ByteBuffer.wrap(buffer);
			
			//4 位置起始索引
			m_hDataFile.seek(filesize-4);
			m_hDataFile.readFully(buffer);
			if(buffer!=null){
				indexpos=myBuffer.getInt();
				//初始化data indexpos from 4
				m_pHighVoiceInfoIDIndex=new HighIDIndex(m_hDataFile,indexpos,3);
				//初始化缓冲
				if(m_pHighVoiceInfoCache==null)
					m_pHighVoiceInfoCache=new HighDataCache();
				
				m_pNullHighVoiceInfoPool=new HighNullPool(3);
	
				m_pHighVoiceInfoMaker=new HighVoiceMaker();
			}
		}
		} catch (IOException e) {
			try {
				m_hDataFile.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
	}
	/**
	 * 查找语音包：先查空池和缓存，再从文件读取
	 */
	private HighVoiceInfo getObj(int mapid, int objid, int inlinkid, int[] outlinkids, int outlinkid, HighDataCache cache, HighIDIndex index, HighVoiceMaker objmaker, HighNullPool nullpool) throws IOException
	{
		HighVoiceInfo res=null;
		boolean isOver=false;
		short s;
		byte size;
		ByteBuffer nodeBuffer;
		
		// A combination already recorded as absent returns null without touching the cache or the
		// file.
		if(nullpool.NullPoolInc(inlinkid,outlinkid,outlinkids))
			return null;
		
		//先从缓存中查找
		res=cache.DataCache3GetObj(inlinkid,outlinkid,outlinkids);
		if(res==null)
		{			
			if(m_hDataFile==null)
			{
				m_hDataFile=new RandomAccessFile(m_pFileName,"r");
				if(m_pHighVoiceInfoIDIndex!=null)
					m_pHighVoiceInfoIDIndex.setDataFile(m_hDataFile);
			}
		
			nodeBuffer=index.getObj(mapid, objid);
			if(nodeBuffer!=null)
			{
				// Each group starts with a short and a record count. makeObj consumes one full
				// record per call whether it matches or not, so the loop stays on record
				// boundaries until the first match is cached.
				while(nodeBuffer.hasRemaining())
				{
					s=nodeBuffer.getShort(); 
					size=nodeBuffer.get();
					for(int i=0;i<size;i++)
					{
						if((res=objmaker.makeObj(nodeBuffer,inlinkid, outlinkids,outlinkid))!=null)
						{
							cache.DataCache3PutObj(res);
							isOver=true;
							break;
						}
					}
					if(isOver)
						break;
				}
                
				//再从缓存中查找一次
				res=cache.DataCache3GetObj(inlinkid,outlinkid,outlinkids); 
				//缓存中不存在直接加入空池
				if(res==null)
					nullpool.NullPoolAdd(inlinkid,outlinkid,outlinkids);
			}
			else
			{
				// When the index has no mesh data, nothing is added to the null pool, so the file
				// is consulted again on the next call.
				res=null;
			}
		}
		return res;
		
	}
	
	/**
	 * 返回特定的接路语音
	 * 
	 * */
	HighVoiceInfo DataPoolGetHighVoiceInfo(int mapid,int nodeid,int inlinkid,int[] outlinkids,int outlinkid)  
	{
		HighVoiceInfo info=null;
		try
		{
			info=getObj(mapid, nodeid, inlinkid, outlinkids,outlinkid, m_pHighVoiceInfoCache, m_pHighVoiceInfoIDIndex, m_pHighVoiceInfoMaker, m_pNullHighVoiceInfoPool);
		}
		catch(Exception e)
		{
			
		}
		
		return info;
	}
	
	/**
	 * 提前关闭数据池 
	 */
	void DataPoolCloseFile()
	{
		if(m_hDataFile!=null)
		{
			try {
				m_hDataFile.close();
			} catch (Exception e) {
			}
			// Clearing the handle is what lets getObj reopen the file on a later lookup.
			m_hDataFile=null;
		}
	}
	/**
	 * 数据池清理缓存
	 */
	void DataPoolClean()
	{
		if(m_pHighVoiceInfoCache!=null)
			m_pHighVoiceInfoCache.DataCache3Clean();
		if(m_pHighVoiceInfoIDIndex!=null)
			m_pHighVoiceInfoIDIndex.clean();
	}
}
