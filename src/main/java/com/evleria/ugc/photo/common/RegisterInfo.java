/*
 * Static readers for string values in SharedPreferences, returning an empty string when a key is
 * absent. Two readers use the "register_input" file in private mode. The third takes the file name
 * and mode from the caller but always reads "et_tel". Each call stores the loaded preferences in a
 * shared static field.
 */
package com.evleria.ugc.photo.common;

import android.content.Context;
import android.content.SharedPreferences;

public class RegisterInfo {
	private static SharedPreferences pre = null;

	public static String getProperties(Context ctx, String key, int code) {
		pre = ctx.getSharedPreferences(key, code);
		String keyValue = pre.getString("et_tel", "");
		return keyValue;

	}

	public static String getPropertiesPhone(Context ctx) {
		pre = ctx.getSharedPreferences("register_input",
				Context.MODE_PRIVATE);

		String keyValue = pre.getString("et_tel", "");
		return keyValue;

	}

	public static String getProperties(Context ctx, String keyValue) {
		pre = ctx.getSharedPreferences("register_input",
				Context.MODE_PRIVATE);

		String value = pre.getString(keyValue, "");
		return value;

	}

}
