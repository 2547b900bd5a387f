/*
 * Locates the high-definition voice data file under the app's data path and forwards junction
 * voice lookups to the single HighDataPool opened for it. Failures to open the file are swallowed,
 * and lookups then return null. close and clean walk the pools held in m_pDataPoolSet.
 */
package com.evleria.navi.data.highvoice;

import com.evleria.navi.MainInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class HighPathDataPool 
{
	private RandomAccessFile m_hHighVoiceInfoInfoFile;
	
	private String m_pDataDir;
	//路线文件数量区分
	private Map<Integer,HighDataPool> m_pDataPoolSet;
	
	private HighDataPool datapool;
	
	public HighPathDataPool() throws IOException
	{
		//路口数据池变量
		m_pDataDir= null;
		m_pDataPoolSet=new HashMap<Integer,HighDataPool>();
		// MainInfo's data path with locdata/pathdata/ appended; PathPoolGetDataPool opens
		// evleria.nis beneath it.
		m_pDataDir=String.valueOf(MainInfo.GetInstance().GetDataPath()) + "locdata/pathdata/";
		
		datapool=PathPoolGetDataPool(); 
		if(datapool!=null) m_pDataPoolSet.put(0, datapool);
	}
	
	/**
     * 关闭路径数据池的所有文件 文件句柄
     */
	public void close()
	{   //关闭文件的句柄
		if(m_hHighVoiceInfoInfoFile!=null)
		{
			try {
				m_hHighVoiceInfoInfoFile.close();
			}catch (IOException e) { }
		}
		
		for(HighDataPool pool:m_pDataPoolSet.values())
		{
			pool.DataPoolCloseFile();
		}
	}
	
	/**
	 * 清理路径数据池缓存
	 */
	public void clean()
	{
		for(HighDataPool pool:m_pDataPoolSet.values())
			pool.DataPoolClean();
	}
	
	/**
	 * 获取接路语音
	 * @param mapid      地图编号
	 * @param nodeid     当前路口编号
	 * @param inlinkid   传入路口编号
	 * @param outlinkids 传出路口编号集合
	 * @param outlinkid  唯一传出路口编号
	 * @return 高清语音包
	 */
	public HighVoiceInfo PathDataPoolGetHighVoiceInfo(int mapid,int nodeid,int inlinkid,int[] outlinkids,int outlinkid)
	{  
		// datapool is null when the file could not be opened, and DataPoolGetHighVoiceInfo itself
		// returns null on any failure, so callers only need a null check.
		return datapool==null?null:datapool.DataPoolGetHighVoiceInfo(mapid, nodeid, inlinkid, outlinkids,outlinkid);
	}
	
    /**
     * 打开高清语音数据文件，创建对应的数据池
     */
	private HighDataPool PathPoolGetDataPool()
	{
		StringBuilder sb=new StringBuilder(m_pDataDir);
		sb.append("/evleria.nis");
		
		HighDataPool res=null;
		
		try
		{
			
			res= new HighDataPool(sb.toString());
		}catch(IOException e)
		{
			return null;
		}
		
		return res;
	}
}
