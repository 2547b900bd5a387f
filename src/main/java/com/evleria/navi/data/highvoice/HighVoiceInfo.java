/*
 * Holds one decoded junction voice record. HighVoiceMaker fills it, and HighDataCache files it by
 * m_iMapID, m_iObjID and m_iObjID_OutLinkID.
 */
package com.evleria.navi.data.highvoice;

//高清语音包
public class HighVoiceInfo implements Cloneable
{
	public short inlinkid;    //传入路口编号
	public short outlinkid;   //唯一传出路口编号
	public int  lengths;      //传出路口的数目
	public short[] outlinkids; //传出路口编号集合
	public int arrownamelength;//箭头名字长度
	public int m_iImageNo;     //箭头索引号
	public int[] m_iObjID_OutLinkID;    //传出路口编号集合(int)，用作缓存键

	public int m_iObjID;       //唯一传出路口编号，用作缓存键
	public int m_RoadVoiceLength;//路语音名称长度
	public String m_VoiceRoadName;//路语音名称
	public int m_RoadVoiceIDPos;
	public String m_szArrowImageName = null;

	/**
	 * Its capacity is m_iListLength, and only the first m_iVoiceLength entries come from the file.
	 */
	public int[] m_iVoiceList;      //接下来的语音内容

	public int m_iListLength;        //接下来语音长度
	public int m_iVoiceLength;       //接下来语音编号的长度

	public int m_iMapID;        //传入路口编号，用作缓存键
	
	public int m_nlength;
}
