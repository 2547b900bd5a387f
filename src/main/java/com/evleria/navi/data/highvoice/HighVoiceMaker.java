/*
 * Decodes one junction voice record from a mesh buffer and returns it only when it matches the
 * requested inlink, outlink list and outlink. Every call consumes exactly one record, matching or
 * not, so HighDataPool can call it repeatedly on the same buffer. A record holds, in order: a
 * voice count, the inlink id, the outlink list, the outlink id, an image number, the road name,
 * the voice ids and the arrow image name.
 */
package com.evleria.navi.data.highvoice;

import com.evleria.maplet.tools.ByteBuffer;

import java.io.UnsupportedEncodingException;

/**
 * 高清语音生产工具类
 *
 */
public class HighVoiceMaker {

	public HighVoiceMaker() {
	}
	/**
	 * 构造语音包
	 * @param voiceBuffer 
	 * @param inlinkid
	 * @param outlinkids
	 * @param outlinkid
	 * @return 匹配的语音包，不匹配时跳过该记录并返回null
	 * */
	public HighVoiceInfo makeObj(ByteBuffer voiceBuffer,int inlinkid, int[] outlinkids,int outlinkid) {
		
		HighVoiceInfo res=new HighVoiceInfo();
		short namelength;
		boolean isoutlinks=true;

		//读入传入路口的语音数目
		res.m_nlength=voiceBuffer.get();
		//读入传入路口编号
		res.inlinkid=voiceBuffer.getShort();
		//判断是否是当前路口语音
		if(res.inlinkid==inlinkid)
		{
			res.m_iMapID=res.inlinkid;
			//读入从路口语音的数目
			res.lengths=voiceBuffer.get();//获取传出路口的数目
			//读入从路口语音存储集合
			res.outlinkids=new short[res.lengths];
			//传出路口编号的int副本
			res.m_iObjID_OutLinkID=new int[res.lengths];
			int i;
			//为对象赋值
			for(i=0;i<res.lengths;i++)
			{
				res.outlinkids[i]=voiceBuffer.getShort();
				res.m_iObjID_OutLinkID[i] = res.outlinkids[i];
			}
			//判断出都路口语音存储集合是否统一
			if(res.lengths<outlinkids.length)
			{
				for(i=0;i<res.lengths;i++)
				{
					if(res.outlinkids[i]!=outlinkids[i])
					isoutlinks=false;
				}
			}
			else
			{
				for(i=0;i<outlinkids.length;i++)
				{
					if(res.outlinkids[i]!=outlinkids[i])
						isoutlinks=false;
				}
			}
			//出都路口语音集和不统一时在最后跳过的字节
			if(!isoutlinks)
			{
				voiceBuffer.skip(2);
				voiceBuffer.getInt();
				if((namelength=(short)voiceBuffer.get()) != 0)
				{
					namelength = voiceBuffer.getReverseShort();
					voiceBuffer.skip(namelength);
				}
				voiceBuffer.skip(res.m_nlength*4);
				
				namelength = (short) voiceBuffer.get();
				voiceBuffer.skip(namelength);
				
				return null;
			}
			
			res.outlinkid=voiceBuffer.getShort();
			if(res.outlinkid!=outlinkid)
			{
				// The outlink id is already consumed here, so this skip starts at the image
				// number.
				voiceBuffer.getInt();
				if((namelength=(short)voiceBuffer.get()) != 0)
				{
					namelength = voiceBuffer.getReverseShort();
					voiceBuffer.skip(namelength);
				}
				voiceBuffer.skip(res.m_nlength*4);
				
				namelength = (short) voiceBuffer.get();
				voiceBuffer.skip(namelength);
				
				return null;
			}
			res.m_iObjID=(int)res.outlinkid;
			
			int NeedMallocLength    = 16;//mallco length
			res.m_iImageNo = voiceBuffer.getInt();
			//读出接路口语音名字
			res.m_RoadVoiceLength = voiceBuffer.get();
			if(res.m_RoadVoiceLength!=0)
				res.m_VoiceRoadName = voiceBuffer.getUTFString(res.m_RoadVoiceLength);
			//读入语音编号列表
			if(res.m_nlength>0)
			{
				// Capacity is 16, or m_nlength+16 from 15 voices up. For example, 10 voices get 16
				// slots and 20 voices get 36.
				if(res.m_nlength >= 15)
					NeedMallocLength = res.m_nlength + NeedMallocLength;
				res.m_iVoiceList=new int[NeedMallocLength];
				res.m_RoadVoiceIDPos = -1;
				for(int j=0;j<res.m_nlength;j++)
				{
					res.m_iVoiceList[j] = voiceBuffer.getInt();
					// Ends holding the last index whose id exceeds 4000, or -1 when none does.
					if(res.m_iVoiceList[j]>4000) //id > 4000 为 道路名称编号
						res.m_RoadVoiceIDPos = j;
				}
				res.m_iListLength   = NeedMallocLength;
				res.m_iVoiceLength  = res.m_nlength;
			}
			//读取箭头图片名称
			res.arrownamelength = voiceBuffer.get();
			if(res.arrownamelength != 0){
				 
				byte[] array = new byte[res.arrownamelength];
				// The bytes are copied from the backing array at offset() and then skipped,
				// leaving the buffer positioned past the name.
				System.arraycopy(voiceBuffer.array(), voiceBuffer.offset(), array, 0, res.arrownamelength);
				try {
					res.m_szArrowImageName = new String(array, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				voiceBuffer.skip(res.arrownamelength);
			}
			return res;
		}
		
		// For a non-matching inlink, this skips the outlink ids at two bytes each, then the
		// outlink id and the same tail as the other skip paths.
		voiceBuffer.skip(voiceBuffer.get()*2);
		voiceBuffer.getShort();
		voiceBuffer.getInt();
		if((namelength=(short)voiceBuffer.get()) != 0)
		{
			namelength = voiceBuffer.getReverseShort();
			voiceBuffer.skip(namelength);
		}
		voiceBuffer.skip(res.m_nlength*4);
		
		namelength = (short) voiceBuffer.get();
		voiceBuffer.skip(namelength);

		return null;
	}

}
