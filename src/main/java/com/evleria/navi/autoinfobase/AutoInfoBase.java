/*
 * Turns text records of key=value pairs into AutoInfoBase objects and keeps only those that have
 * not expired. Parser splits the input on the literal "|%#" and hands each record to ParserOne,
 * which splits on "$" into pairs and fills fields by key. Parser then drops any record with no end
 * time or with an end time at or before now. Fields that never appear or fail to parse keep their
 * defaults of -1 or null.
 */
package com.evleria.navi.autoinfobase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

/**
 * 动态信息
 * */
public class AutoInfoBase {
	/**
	 * 动态信息类型
	 * */
	public int m_nType = -1;
	/**
	 * 动态信息类型名称
	 * */
	public String m_strTName = null;
	/**
	 * 动态信息城市名称
	 * */
	public String m_strCName = null;
	/**
	 * 动态信息内容
	 * */
	public String m_strMMsg = null;
	/**
	 * 动态信息X坐标
	 * */
	public int m_nlon = -1;
	/**
	 * 动态信息Y坐标
	 * */
	public int m_nlat = -1;
	/**
	 * 动态信息行政区代码
	 * */
	public int m_nAreaCode = -1;
	/**
	 * 动态信息开始时间
	 * */
	public Calendar m_oCalStartTime = null;
	/**
	 * 动态信息结束时间
	 * */
	public Calendar m_oCalEndTime = null;
	/**
	 * 动态信息链接网址给定名称
	 * */
	public ArrayList<String> m_oAryUrln = null;
	/**
	 * 动态信息链接网址URL
	 * */
	public ArrayList<String> m_oAryUrl = null;
	
	public AutoInfoBase(){}
	
	public AutoInfoBase(String msg,String co){
		m_strMMsg = msg;
		m_strCName = co;
	}
	@Override
	public String toString() {
		StringBuffer oSB = new StringBuffer();
		// int + String starts string concatenation, so null fields appear as "null" and numbers
		// run straight into the neighbouring text with no separator.
		oSB.append(  m_nType      +
					 m_strTName   +
					 m_strCName   +
					 m_strMMsg    +
					 m_nlon       +
					 m_nlat       +
					 m_nAreaCode  +
					 m_oCalStartTime +
					 m_oCalEndTime);
		if(m_oAryUrln != null){
			int size = m_oAryUrln.size();
			for(int index = 0;index < size; index++){
				// Link names and URLs are paired by index; a null name skips its pair.
				if(index < m_oAryUrl.size() && 
						(m_oAryUrln.get(index)) != null){
					oSB.append(m_oAryUrln.get(index));
					oSB.append(m_oAryUrl.get(index));
				}
			}
		}
		return oSB.toString();
	}
	
	/**
	 * 将动态信息字符串转换成动态信息对象，并规避时间过期信息
	 * */
	public static Vector<AutoInfoBase> Parser(String strIn){
		Vector<AutoInfoBase> oRes = new Vector<AutoInfoBase>();
		AutoInfoBase oTemp = null;
		String[] pStrList = strIn.split("\\|%#");
		for(int index = 0;index < pStrList.length;index++){
			oTemp = ParserOne(pStrList[index]);
			// Each record is compared with the current time, so the same input can yield fewer
			// records when parsed later.
			if(oTemp == null || oTemp.m_oCalEndTime == null || oTemp.m_oCalEndTime.getTimeInMillis() <=Calendar.getInstance().getTimeInMillis() ){continue;}
			oRes.add(oTemp);
		}
		return oRes;
	}
	
	/**
	 * 将一个字符串转换成动态信息
	 * */
	public static AutoInfoBase ParserOne(String strIn){
		// A blank record, such as the single empty piece from splitting an empty input, yields
		// null, and Parser skips it.
		if(strIn == null || strIn.length() <= 0){return null;}
		AutoInfoBase oAInfo = new AutoInfoBase();
		String[] info = strIn.split("\\$");
		if(info == null || info.length <= 0){return oAInfo;}
		String[] temp = null;
		int year = 0;
		int month = 0;
		int day = 0;
		int hourOfDay = 0;
		int minute = 0;
		int second = 0;
		for(int index = 0;index < info.length; index++){
			temp = info[index].split("=");
			// A pair must split into exactly two parts. "T=" gives one part because split drops
			// the trailing empty string, and a value holding another "=" gives three, so both are
			// skipped.
			if(temp == null || temp.length != 2 || temp[0] == null){continue;}
			if(temp[0].equals("T")){
				try{
					oAInfo.m_nType = Integer.parseInt(temp[1]);
				}catch(NumberFormatException oE){
					oE.printStackTrace();
				}
			}else if(temp[0].equals("TN")){
				oAInfo.m_strTName = temp[1];
			}else if(temp[0].equals("CN")){
				oAInfo.m_strCName = temp[1];
			}else if(temp[0].equals("MM")){
				oAInfo.m_strMMsg = temp[1];
			}else if(temp[0].equals("CX")){
				try{
					// Scales the decimal value by 3,600,000 and truncates; "116.5" gives
					// 419,400,000.
					oAInfo.m_nlon = (int)(Float.parseFloat(temp[1])*(3600f*1000f));
				}catch(NumberFormatException oE){
					oE.printStackTrace();
				}
			}else if(temp[0].equals("CY")){
				try{
					oAInfo.m_nlat = (int)(Float.parseFloat(temp[1])*(3600f*1000f));
				}catch(NumberFormatException oE){
					oE.printStackTrace();
				}
			}else if(temp[0].equals("AC")){
				try{
					oAInfo.m_nAreaCode = Integer.parseInt(temp[1]);
				}catch(NumberFormatException oE){
					oE.printStackTrace();
				}
			}else if(temp[0].equals("ST")){
				// Expects 14 characters: a 4-digit year, then two digits each for month, day,
				// hour, minute and second. Any other length, or a part that fails to parse, leaves
				// the time null.
				String time = temp[1];
				if(time != null && time.length() == 14){
					try{
						year = Integer.parseInt(time.subSequence(0, 4).toString());
						// Calendar months count from zero, so the two month digits are reduced by
						// one.
						month = Integer.parseInt(time.subSequence(4, 6).toString())-1;
						day = Integer.parseInt(time.subSequence(6, 8).toString());
						hourOfDay = Integer.parseInt(time.subSequence(8, 10).toString());
						minute = Integer.parseInt(time.subSequence(10, 12).toString());
						second = Integer.parseInt(time.subSequence(12, 14).toString());
						oAInfo.m_oCalStartTime = Calendar.getInstance();
						oAInfo.m_oCalStartTime.set(year, month, day, hourOfDay, minute, second);
					}catch(NumberFormatException oE){
						
					}
				}
			}else if(temp[0].equals("DT")){
				String time = temp[1];
				if(time != null && time.length() == 14){
					try{
						year = Integer.parseInt(time.subSequence(0, 4).toString());
						month = Integer.parseInt(time.subSequence(4, 6).toString())-1;
						day = Integer.parseInt(time.subSequence(6, 8).toString());
						hourOfDay = Integer.parseInt(time.subSequence(8, 10).toString());
						minute = Integer.parseInt(time.subSequence(10, 12).toString());
						second = Integer.parseInt(time.subSequence(12, 14).toString());
						oAInfo.m_oCalEndTime = Calendar.getInstance();
						oAInfo.m_oCalEndTime.set(year, month, day, hourOfDay, minute, second);
					}catch(NumberFormatException oE){
						
					}
				}
			}else if(temp[0].equals("URLN")){
				// Both lists are created together on the first name or URL so they stay aligned by index.
				if(oAInfo.m_oAryUrln == null){
					oAInfo.m_oAryUrln = new ArrayList<String>();
					oAInfo.m_oAryUrl = new ArrayList<String>();
				}
				oAInfo.m_oAryUrln.add(temp[1]);
			}else if(temp[0].equals("URL")){
				if(oAInfo.m_oAryUrl == null){
					oAInfo.m_oAryUrln = new ArrayList<String>();
					oAInfo.m_oAryUrl = new ArrayList<String>();
				}
				oAInfo.m_oAryUrl.add(temp[1]);
			}
		}
		return oAInfo;
	}
}
