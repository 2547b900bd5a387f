/*
 * Helpers for fetching text or images from URLs, for case-insensitive regex replacement, and for
 * parsing a delimited server reply into PhotoBase objects. The fetch methods read the whole stream
 * into a byte array that grows whenever it fills, then either decode it as UTF-8 text or hand it
 * to BitmapFactory. Failures are printed and reported as null rather than thrown, except when
 * parser meets a non-numeric ID.
 */
package com.evleria.navi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.navi.obj.PhotoBase;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tool {
	//访问互联网的方法2
	public String getInput2(String strUrl)
	{
		try
		{
			URL url = new URL(strUrl);
			URLConnection connection = url.openConnection();
	        InputStream is =null;
	        try {
				is = connection.getInputStream();
			} catch (SocketException e) {
				// A socket failure while connecting yields null before any stream is read.
				return null;
			}
            BufferedInputStream buffer = new BufferedInputStream(is,8192);
            int nSize = 8192, nCount = 0, nRes;
            byte []data = new byte[nSize];
            try {
            nRes = buffer.read(data, 0, nSize);
            while (nRes != -1)
            {
                nCount += nRes;		//返回实际读取的大小
                // The array is full once nCount reaches nSize, so it grows by 4096 before the next
                // read: after 8192 bytes it becomes 12288, which keeps nSize - nCount above zero.
                if (nCount >= nSize)
                {
                    nSize += 4096;
                    byte []dataT = new byte[nSize];
                    ByteBuffer buf = ByteBuffer.wrap(dataT);
                	buf.put(data, 0, nCount);
                    data = dataT;
                }
                nRes = buffer.read(data, nCount, nSize - nCount);
            }
            } finally {
            is.close();
            buffer.close();
            }
            // This decodes all nSize bytes, not just nCount; the unfilled tail is zero bytes,
            // which trim() strips along with surrounding whitespace.
            return new String(data, 0, nSize, "UTF-8").trim();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	//访问互联网的方法3
	public String getInput3(String strUrl)
	{
		try
		{
			// These are the same download steps as in getInput2.
			URL url = new URL(strUrl);
			URLConnection connection = url.openConnection();
	        InputStream is =null;
	        try {
				is = connection.getInputStream();
			} catch (SocketException e) {
				return null;
			}
            BufferedInputStream buffer = new BufferedInputStream(is,8192);
            int nSize = 8192, nCount = 0, nRes;
            byte []data = new byte[nSize];
            try {
            nRes = buffer.read(data, 0, nSize);
            while (nRes != -1)
            {
                nCount += nRes;		//返回实际读取的大小
                if (nCount >= nSize)
                {
                    nSize += 4096;
                    byte []dataT = new byte[nSize];
                    ByteBuffer buf = ByteBuffer.wrap(dataT);
                	buf.put(data, 0, nCount);
                    data = dataT;
                }
                nRes = buffer.read(data, nCount, nSize - nCount);
            }
            } finally {
            is.close();
            buffer.close();
            }
            return new String(data, 0, nSize, "UTF-8").trim();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	//查找字符串中的关键词并替换成相应的词
	public String eregi_replace(String strFrom, String strTo, String strTarget) 
	{
		// (?i) makes matching ignore case, so eregi_replace("abc", "x", "ABCd") returns "xd";
		// strTo is a replacement string, so $ and backslash in it are special.
		String strPattern = "(?i)"+strFrom;
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strTarget);
		if (m.find()) {
			// find() and replaceAll both use the case-insensitive pattern. strFrom is a regex in both calls.
			return strTarget.replaceAll(strPattern, strTo);
		}
		return strTarget;
	}
	//显示网络图片
	//若成功，返回Bitmap 若失败，则返回null
	public Bitmap getPicture(String uriPic)	
	{
        Bitmap bitmap = null;
        try
        {
            URL imageUrl = new URL(uriPic);
            URLConnection conn = imageUrl.openConnection();
            InputStream is = conn.getInputStream();
            BufferedInputStream buffer = new BufferedInputStream(is);			
            byte[] picbuffer = getData(buffer); //InputStream转入byte[]
            if(picbuffer==null)
            {
                buffer.close();
                return null;
            }
            // decodeByteArray returns null for data it can't decode, so a non-image reply also
            // ends in null.
            bitmap = BitmapFactory.decodeByteArray(picbuffer, 0, picbuffer.length);		
            buffer.close();
            buffer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

        return bitmap;      
	}
	   
	private byte[] getData(BufferedInputStream buffer ){
		byte[] data=null;
        int nSize = 8192, nCount = 0, nRes;
        data = new byte[nSize];
        
        try {
			nRes = buffer.read(data, 0, nSize);
			while (nRes != -1)
	        {
	            nCount += nRes;		//返回实际读取的大小
	            if (nCount >= nSize)
	            {
	                // The array grows by 8192 whenever it is full, for example from 8192 to 16384,
	                // so the next read always has space.
	                nSize += 8192;
	                byte []dataT = new byte[nSize];
	                ByteBuffer buf = ByteBuffer.wrap(dataT);
	            	buf.put(data, 0, nCount);
	                data = dataT;
	            }
	        nRes = buffer.read(data, nCount, nSize - nCount);
	        }
			// The nCount bytes read are copied into an exact-size array; an empty stream gives a
			// zero-length array, not null.
			byte[] dataT = new byte[nCount];
            ByteBuffer buf = ByteBuffer.wrap(dataT);
        	buf.put(data, 0, nCount);
            data = dataT;
        	
        	return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
        
	}
	
	public ArrayList<PhotoBase> parser(String resultValue) {
		ArrayList<PhotoBase> photoList = null;
		// A null, empty or "error"-prefixed reply returns null rather than an empty list.
		if (resultValue != null && !resultValue.equals("")
				&& !resultValue.startsWith("error")) {
			photoList = new ArrayList<PhotoBase>();
			// Records are split on '|' and fields on '$'; for example, "p$ID=5$CX=100$CY=200"
			// gives id 5, longitude 100 and latitude 200.
			String[] items = resultValue.split("\\|");// 按照"|"符号解析
			for (int i = 0; i < items.length; i++) {
				String[] fields = items[i].split("\\$");

				int id = 0;
				String subject = null;
				String name = null;
				int longitudue = 0;
				int latitude = 0;
				// Field 0 of each record is skipped; the rest are KEY=value pairs split at the
				// first '=', so a value may itself contain '='.
				for (int j = 1; j < fields.length; j++) {
					int flag2 = fields[j].indexOf("=");
					if (flag2 != -1) {
						String fieldTemp = fields[j].substring(0, flag2);
						String valueTemp = fields[j].substring(flag2 + 1);
						// Empty values and unknown keys leave the defaults: 0 for numbers and null
						// for strings.
						if(valueTemp==null||valueTemp.equals("")){
							
						}else{
							if (fieldTemp.equals("ID")) {
								// Unlike CX and CY, a non-numeric ID is not caught here, so the
								// NumberFormatException propagates out of parser.
								id = Integer.parseInt(valueTemp);
							} else if (fieldTemp.equals("NICKNAME")) {
								name = valueTemp;
							} else if (fieldTemp.equals("Desription")) {
								// 描述字段不使用
							} else if (fieldTemp.equals("Subject")) {
								subject = valueTemp;
							} else if (fieldTemp.equals("CX")) {
								try {
									longitudue = Integer.parseInt(valueTemp);
								} catch (Exception e) {
								}
							} else if (fieldTemp.equals("CY")) {
								try {
									latitude = Integer.parseInt(valueTemp);
								} catch (Exception e) {
								}
							}
						}
					}
				}
				PhotoBase photo = new PhotoBase(id, subject, name,
						longitudue, latitude);
				photoList.add(photo);
			}
		}
		return photoList;
	}
}
