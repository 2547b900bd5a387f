/*
 * Wraps one private SharedPreferences file for string values, returning "" for keys never written.
 */
package com.evleria.register;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private Context mContext;

	public SharedPreferencesHelper(Context context,String spName){
		mContext=context;
		sp=mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
		editor=sp.edit();
	}
	
	public void putValue(String key,String value){
		// Each write takes a fresh editor and commits synchronously.
		editor=sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public String getValue(String key){
		return sp.getString(key,"");
	}
}
