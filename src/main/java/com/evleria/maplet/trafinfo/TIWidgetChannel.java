/*
 * Contract for a channel source: type description, count of text items, traffic index, text to
 * read, timing values, remote version, header and tail flags, and reset.
 */
package com.evleria.maplet.trafinfo;

public interface TIWidgetChannel {
	public String getChannelTypeDescribe();
	
	// 频道 文本描述个数
	public int size();
	
	public int getTrafIndex();
	
	public String getTextToRead();
	
	public int getBatchTime();
	
	public int getSentencesDelay();
	
	public int getTime2Wait();
	
	// 获取远程文件版本号
	public int getRemoteFabVersion();
	
	//当前文本属于头部文本
	public boolean currentTxtIsHeader();
	
	//当前文本属于尾部文本
	public boolean currentTxtIsTail();
	
	public void reset();
}
