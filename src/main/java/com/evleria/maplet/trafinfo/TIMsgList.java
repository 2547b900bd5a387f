/*
 * Holds one batch of traffic messages and hands them out one at a time. A batch is built either
 * from the server's big-endian reply or from a Parcel, and writeToParcel writes the same fields in
 * the same order the Parcel constructor reads them. textIndex tracks the rotation: getTextToRead
 * advances it cyclically, and getSentencesDelay, currentTxtIsHeader, currentTxtIsTail and
 * getCurrentMsg report on the message it points at.
 */
package com.evleria.maplet.trafinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.maplet.tools.ByteOrder;

public class TIMsgList implements TIWidgetChannel, Parcelable {
	
	public static String TAG = "TIMsgList";
	
	public static final Parcelable.Creator<TIMsgList> CREATOR	= new Parcelable.Creator<TIMsgList>()
	{
		@Override
		public TIMsgList createFromParcel(Parcel in) {
			return new TIMsgList(in);
		}
		
		@Override
		public TIMsgList[] newArray(int size) {
			return new TIMsgList[size];
		}
	};
	
	/**
	 * Null when built from a null buffer or from a Parcel with count 0; an empty array when the
	 * server sent count 0.
	 */
	private TIService.TIMsg[] msgList;
	
	private int m_secondsBetweenSentences = 1000;//两条字幕的间隔
	
	private int m_slideDelay = 5000;//轮询
	
	private int remoteFabVersion = 0;
	
	private int mBatchTime = 0;
	
	private int time2wait = 0;
	
	private int mTrafIndex = 0;
	
	/**
	 * Starts at -1 so the first getTextToRead returns message 0; it is not written to a Parcel, so
	 * a copy restarts at -1.
	 */
	private int textIndex = -1;
	
	private TIMsgList(Parcel in)
	{
		remoteFabVersion = in.readInt();
		m_secondsBetweenSentences = in.readInt();
		m_slideDelay = in.readInt();
		mBatchTime = in.readInt();
		time2wait = in.readInt();
		mTrafIndex = in.readInt();
		int cnt = in.readInt();
		if( cnt > 0 )
		{
			msgList = new TIService.TIMsg[cnt];
			for(int i=0; i<cnt; i++)
			{
				msgList[i] = new TIService.TIMsg( in );
			}
		}
	}
	
	public TIMsgList(byte[] buffer)
	{
		if(buffer!=null)
		{
			textIndex = -1;
			
			ByteBuffer myBuffer = ByteBuffer.wrap(buffer);
			myBuffer.order(ByteOrder.BIG_ENDIAN);
			
			// The header is seven ints, 28 bytes, read in this order.
			remoteFabVersion = myBuffer.getInt();
			
			m_secondsBetweenSentences = myBuffer.getInt();
			m_slideDelay = myBuffer.getInt();
			
			mBatchTime = myBuffer.getInt();
			
			time2wait = myBuffer.getInt();
			
			int index = myBuffer.getInt();
			// The traffic index is clamped to 0..5, e.g. 9 becomes 5 and -2 becomes 0.
			mTrafIndex = Math.max(0, Math.min(5, index));

			int cnt;
			cnt = myBuffer.getInt();
			
			// each message takes at least 30 bytes after the 28-byte header
			if(cnt < 0 || cnt > (buffer.length - 28) / 30)
				throw new IllegalArgumentException("invalid message count: " + cnt);
			
			msgList = new TIService.TIMsg[cnt];
			for(int i=0; i<cnt; i++)
			{
				TIService.TIMsg msg = new TIService.TIMsg();
				
				// Each message is a short length, the text, then the seven ints below, which gives
				// 2 + 28 = 30 bytes when the text is empty.
				int textlength = myBuffer.getShort();
				msg.msg = myBuffer.getUNIString(textlength);
				
				msg.lon = myBuffer.getInt();
				msg.lat = myBuffer.getInt();
				
				int speedunits = myBuffer.getInt();
				// Speed arrives in 5 km/h units, e.g. 12 becomes "60 km/h"; zero or less gives a
				// fixed placeholder text.
				if(speedunits<=0)
					msg.speed = "未知";
				else
					msg.speed = new StringBuilder().append(speedunits*5).append(" km/h").toString();
				
				msg.loccode = myBuffer.getInt();
				msg.range = myBuffer.getInt();
				msg.dir = myBuffer.getInt();
				msg.evtcode = myBuffer.getInt();
				
				msgList[i] = msg;
			}
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(remoteFabVersion);
		out.writeInt(m_secondsBetweenSentences);
		out.writeInt(m_slideDelay);
		out.writeInt(mBatchTime);
		out.writeInt(time2wait);
		out.writeInt(mTrafIndex);
		// A null list is written as count 0, which the Parcel constructor reads back as a null
		// list.
		if( msgList == null )
			out.writeInt(0);
		else
		{
			out.writeInt(msgList.length);
			for(int i=0; i<msgList.length; i++)
			{
				msgList[i].writeToParcel(out, arg1);
			}
		}
	}
	
	@Override
	public int getRemoteFabVersion() {

		return remoteFabVersion;
	}

	@Override
	public int getBatchTime() {
		
		return mBatchTime;
	}
	
	@Override
	public String getTextToRead() {
		if(msgList == null || msgList.length == 0)
			return null;
		else
		{
			// Wraps to 0 after the last message, e.g. with three messages the indices go 0, 1, 2,
			// 0.
			textIndex = (textIndex+1)%msgList.length; 
			return msgList[textIndex].msg;
		}
	}
	
	@Override
	public int getSentencesDelay() {
		if(msgList == null)
			return 0;
		else
		{
			// The longer loop delay follows the last message and the sentence gap follows every
			// other one; with an empty array, -1 equals length-1, so the loop delay is returned.
			if(textIndex == (msgList.length-1))
				return m_slideDelay;
			else
				return m_secondsBetweenSentences;
		}
		
	}
	
	@Override
	public int getTrafIndex() {
		return mTrafIndex;
	}
	
	@Override
	public int size() {
		return (msgList==null? 0:msgList.length);
	}
	
	@Override
	public int getTime2Wait() {
		return time2wait;
	}
	
	
	/**
	 * i must lie in 0..size()-1.
	 */
	public TIService.TIMsg get(int i)
	{
		return (msgList==null ? null:msgList[i]);
	}

	public void set(int i, TIService.TIMsg msg)
	{
		if(msgList!=null)
			msgList[i] = msg;
	}
	
	public TIService.TIMsg getCurrentMsg()
	{
		// Returns the message last handed out, so getTextToRead must have run since construction
		// or reset.
		return (msgList==null ? null:msgList[textIndex]);
	}
	
	@Override
	public boolean currentTxtIsHeader()
	{
		return (msgList!=null && textIndex == 0);
	}
	
	@Override
	public boolean currentTxtIsTail()
	{
		return (msgList!=null && textIndex == (msgList.length-1));
	}
	
	@Override
	public void reset()
	{
		// The next getTextToRead starts over at message 0.
		textIndex = -1;
	}
	
	@Override
	public String getChannelTypeDescribe() {
		return "交通";
	}
	
}
