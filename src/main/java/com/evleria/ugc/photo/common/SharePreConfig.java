/*
 * Instance wrapper over the "register_input" preferences, opened through the application context.
 * Reads return null, or a default the caller gives, when a key is absent.
 */
package com.evleria.ugc.photo.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreConfig {
	private SharedPreferences pre;
	private Context ctx;

	public SharePreConfig(Context ctx) {
		this.ctx = ctx;
		pre = ctx.getApplicationContext().getSharedPreferences("register_input",
				Context.MODE_PRIVATE);
	}

	public String getValueByKey(String keyEn) {
		String keyValue = pre.getString(keyEn, null);
		return keyValue;
	}

	public String getValueByKey(String keyEn, String defalutValue) {
		String keyValue = pre.getString(keyEn, defalutValue);
		return keyValue;
	}

	public void setValueByKey(String key, String value) {
		// commit() writes synchronously on the calling thread, and its boolean result is
		// discarded.
		pre.edit().putString(key, value).commit();
	}
}
