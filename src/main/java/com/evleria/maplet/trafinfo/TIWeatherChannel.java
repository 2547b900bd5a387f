/*
 * Supplies weather text lines for rotation, built from an XML document whose root may hold
 * time2wait, pause, loopPause and an index element of item entries. getTextToRead cycles through
 * the lines, and getSentencesDelay gives the gap after the current line. needUpdate compares the
 * creation time with the current time to decide when fresh weather data is due.
 */
package com.evleria.maplet.trafinfo;

import java.io.StringReader;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class TIWeatherChannel implements TIWidgetChannel {
	
	private int textIndex = -1;
	private int m_secondsBetweenSentences = 1000;//两条字幕的间隔
	private int m_slideDelay = 5000;//轮询
	private int m_time2wait = 10000;
	
	/**
	 * Set once at construction; needUpdate measures elapsed time from here.
	 */
	private Date m_timeStamp = new Date();

	/**
	 * Starts as a one-line placeholder, and within this class it is only replaced by a non-empty
	 * array.
	 */
	String[] msgList = {
		"暂无天气预报信息"	
	};

	public TIWeatherChannel(String xmlstr) {
		// Null or blank input keeps every default.
		if(xmlstr!=null && (!xmlstr.trim().equals("")))
		{
			textIndex = -1;
			
			Element root = null;
			try {
				SAXReader reader = new SAXReader();
				// external entities resolve to empty content
				reader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				Document document = reader.read(new StringReader(xmlstr));
				root = document.getRootElement();//根
			} catch (DocumentException e) {
				e.printStackTrace();
			}
			
			if(root!=null)
			{
				Element time2wait, pause, loopPause, index;
				
				time2wait = root.element("time2wait");
				pause = root.element("pause");
				loopPause = root.element("loopPause");
				index = root.element("index");
				
				// Each timing element is optional; its trimmed text must be a decimal integer, or
				// Integer.parseInt throws NumberFormatException out of the constructor.
				if(time2wait != null)
					m_time2wait = Integer.parseInt(time2wait.getTextTrim());
				
				if(pause != null)
					m_secondsBetweenSentences = Integer.parseInt(pause.getTextTrim());
				
				if(loopPause != null)
					m_slideDelay = Integer.parseInt(loopPause.getTextTrim());
				
				if(index != null)
				{
					List<Element> items = index.elements("item");
					// An index with no item elements keeps the placeholder line; item text is
					// taken untrimmed.
					if(items.size()>0)
					{
						msgList = new String[items.size()];
						for(int i=0; i<items.size(); i++)
						{
							msgList[i] = items.get(i).getText();
						}
					}
				}
			}
			
		}
	}
	
	@Override
	public int getRemoteFabVersion() {
		return 0;
	}
	
	@Override
	public int getBatchTime() {
		return 0;
	}
	
	@Override
	public String getTextToRead() {
		if(msgList == null)
			return null;
		else
		{
			textIndex = (textIndex+1)%msgList.length; 
			return msgList[textIndex];
		}
	}
	
	@Override
	public int getSentencesDelay() {
		if(msgList == null)
			return 0;
		else
		{
			if(textIndex == (msgList.length-1))
				return m_slideDelay;
			else
				return m_secondsBetweenSentences;
		}
	}
	
	@Override
	public int getTrafIndex() {
		return 0;
	}
	
	@Override
	public int size() {
		return (msgList==null? 0:msgList.length);
	}
	
	@Override
	public int getTime2Wait() {
		return (msgList==null? 3000:m_time2wait);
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
	
	public boolean needUpdate()
	{
		if( msgList==null || msgList.length<=0 )
			return true;
		
		Date now = new Date();
		// getDay gives the day of the week, so a different weekday from construction always
		// returns true.
		if( m_timeStamp.getDay() == now.getDay() )
		{
			// 判断时间长度，没有跨天
			long times = now.getTime() - m_timeStamp.getTime();
			// On the same weekday an update is due once the elapsed time reaches m_time2wait or
			// one hour, e.g. with the default 10000 ms, 12 seconds after construction returns
			// true.
			if( times >= m_time2wait || times>=1*60*60*1000 )
				return true;
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Maps hours 0-7 to 1, 8-11 to 2, 12-19 to 3 and 20-23 to 4; a null date gives 0.
	 */
	private int getTimeSection(Date date)
	{
		int timesection = 0;
		
		if(date!=null)
		{
			int hour = date.getHours();
			if(hour>=0 && hour<8)
				timesection = 1;
			else if (hour>=8 && hour<12)
				timesection = 2;
			else if (hour>=12 && hour<20)
				timesection = 3;
			else if (hour>=20 && hour<24)
				timesection = 4;
		}
		
		return timesection;
	}
	
	@Override
	public void reset()
	{
		textIndex = -1;
	}
	
	@Override
	public String getChannelTypeDescribe() {
		return "天气";
	}
	
}
