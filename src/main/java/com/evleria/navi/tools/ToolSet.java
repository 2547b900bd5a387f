/*
 * Packs and unpacks values in little-endian order, low byte first, by writing single bytes,
 * because DataOutputStream's own writeShort and writeInt put the high byte first. A string is a
 * one-byte character count followed by each char as a two-byte little-endian value. readUNIString
 * takes that count as an argument, so the caller reads it with readByte first.
 */
package com.evleria.navi.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 打包的工具类
 */
public class ToolSet {

	/**
	 * 写一个字节
	 * @param os 打包对象
	 * @param data 要写的数据
	 */
	public static void writeByte(DataOutputStream os, int data) throws IOException
	{
		os.writeByte(data);
	}
	
	/**
	 * 读一个字节
	 * @param is 解包对象
	 * @return 读出的数据
	 */
	public static int readByte (DataInputStream is) throws IOException
	{
		// Masking gives 0 to 255 instead of a signed byte, so the shifted sums in readShort and
		// readInt never pick up stray sign bits.
		int data = is.readByte() & 0xff;
		return data;
	}
	
	/**
	 * 写两个字节
	 * @param os 打包对象
	 * @param data 要写的数据
	 */	
	public static void writeShort(DataOutputStream os, int data) throws IOException
	{
		int tempNum = 0;
		tempNum = data & 0xff;
		os.writeByte(tempNum);
		// Example: 0x1234 is written as 0x34 then 0x12. Bits above 16 are dropped.
		tempNum = (data>>8)  & 0xff;
		os.writeByte(tempNum);
	}
	
	/**
	 * 读两个字节
	 * @param is 解包对象
	 * @return 读出的数据
	 */	
	public static int readShort(DataInputStream is)  throws IOException
	{
		int res = 0;
		int tempNum = 0;
		res = readByte(is);
		tempNum = (readByte(is)  <<8) ;
		res += tempNum;
		return res;
	}	
	
	/**
	 * 写4个字节
	 * @param os 打包对象
	 * @param data 要写的数据
	 */		
	public static void writeInt(DataOutputStream os, int data) throws IOException
	{
		int tempNum = 0;
		os.writeByte(data);
		tempNum = (data>>8);
		os.writeByte(tempNum);
		tempNum = (data>>16);  
		os.writeByte(tempNum);
		tempNum = (data>>24);
		os.writeByte(tempNum);
	}
	
	/**
	 * 读4个字节
	 * @param is 解包对象
	 * @return 读出的数据
	 */		
	public static int readInt(DataInputStream is) throws IOException
	{
		int res = 0;
		res = readByte(is);
		res += (readByte(is) << 8);  
		res += (readByte(is) << 16);  
		// Shifting the top byte by 24 restores the sign. Bytes FF FF FF FF give 255 + 65280 +
		// 16711680 + (255<<24 = -16777216) = -1.
		res += (readByte(is) << 24);  
		return res;
	}	
	
	/**
	 * 写字符串：先写一个字节的长度，再每个字符写两个字节
	 * @param os 打包对象
	 * @param uniStr 要写的字符串
	 */
	public static void marshalUNIString(DataOutputStream os, String uniStr) throws IOException
	{
		int nameLength = 0;
		int tempNum = 0;
		if (null == uniStr || uniStr.length() == 0) {
			os.writeByte(nameLength);
			return;
		}	
		nameLength = uniStr.length();
		// writeByte keeps only the low 8 bits of the count, so a 300-character string is written
		// with count 44 followed by all 300 chars.
		os.writeByte(nameLength);
		int i = 0;
		for (i=0; i<nameLength; i++)
		{
			tempNum = uniStr.charAt(i);
			writeShort(os, tempNum);
		}
	}	

   /**
    * 读出指定字符个数的字符串，每个字符两个字节
    * @param dis 解包对象
    * @param nLength 字符个数
    * @return 读出的字符串
    */
   public static String readUNIString(DataInputStream dis, int nLength) throws IOException
   {
		if(nLength > 0)
		{
		
		short nTempChar = 0; 
		StringBuffer sb = new StringBuffer("");
		for(int i=0; i<nLength ; i++)
		{
			// readShort yields 0 to 65535, and the casts through short to char keep the same 16
			// bits.
			nTempChar =(short) readShort(dis);	
			sb.append((char)nTempChar);
		}
		String strTemp = sb.toString();
		return strTemp;
		}
		else
		{
			return "";
		}
   }	
}
