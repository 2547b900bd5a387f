/*
 * Formats the current time, or reshapes a photo's taken-date string, as "yyyy/MM/dd HH:mm".
 */
package com.evleria.ugc2.logic;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UGCPubDate {
	public static String getPubDate(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		return dateFormat.format(new Date());		//yyyy/MM/dd HH:mm
	}
	
	public static String getPubDate(String takeDate){
		String pubDate=getPubDate();
		// A string with exactly two "/" is returned as is. Otherwise "2012_05_06_1430" becomes
		// "2012/05/06 14:30". Three, or five or more, fields give the current year plus the first
		// three fields, and fewer than three fields give the current time. The time field must have
		// at least four characters or substring throws.
		if(takeDate.split("/").length==3){
			return takeDate;
		}else{
			String[] datesArr=takeDate.split("_");
			if(datesArr.length<3){//判断是否有3个字段	
				takeDate=pubDate;
			}else{
				if(datesArr.length==4){//判断是否年月日时间格式
					takeDate=datesArr[0] +"/"+
					datesArr[1]+"/"+ 
					datesArr[2]+" "+ 
					datesArr[3].substring(0, 2)+":"+ 
					datesArr[3].substring(2,4);				
				}else{
					takeDate=new SimpleDateFormat("yyyy").format(new Date())
					+"/"+datesArr[0] +"/"+
					datesArr[1]+" "+ 
					datesArr[2].substring(0, 2)+":"+ 
					datesArr[2].substring(2, 4);				
				}
			}
		}
		return takeDate;
	}
}
