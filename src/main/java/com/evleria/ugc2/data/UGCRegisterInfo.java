/*
 * Reads saved registration input strings from Android SharedPreferences, returning "" when the key
 * is missing. Every call reassigns the shared static pre field before reading, so pre only holds
 * the preference file that the most recent call opened.
 */
package com.evleria.ugc2.data;

import android.content.Context;
import android.content.SharedPreferences;

public class UGCRegisterInfo {
	/**
	 * 获取注册用户输入数据
	 */
	private static SharedPreferences pre = null;
	/**
	 * The key argument names the preference file here, not the entry, and the entry read is always
	 * "et_tel".
	 */
	public static String getProperties(Context ctx,String key,int mode){
		String ret = "";
		pre = ctx.getSharedPreferences(key, mode);
		String value  = pre.getString("et_tel", "");
		ret = value;
		return ret;
	}
	public static String getPropertiesPhone(Context ctx){
		String ret = "";
		pre = ctx.getSharedPreferences("register_input", Context.MODE_PRIVATE);
		String value  = pre.getString("et_tel", "");
		ret = value;
		return ret;
	}
	public static String getProperties(Context ctx,String key){
		String ret = "";
		pre = ctx.getSharedPreferences("register_input", Context.MODE_PRIVATE);
		String value  = pre.getString(key, "");
		ret = value;
		return ret;
	}
}
