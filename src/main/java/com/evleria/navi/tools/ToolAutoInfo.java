/*
 * Reads the stored nickname, or inserts an amount for a nickname, through OpDB. It opens a new
 * OpDB with the saved Context on each call.
 */
package com.evleria.navi.tools;

import android.content.Context;

import com.evleria.navi.OpDB;

public class ToolAutoInfo {
	private Context mContext = null;

	public static final String TYPE_FESTIVAL_SHOW = "001";

	public ToolAutoInfo(Context context) {
		mContext = context;
	}

	public String getRegisterName() {
		OpDB op = new OpDB(mContext);
		String strName = op.getNickName();
		return strName;
	}

	public boolean insertAmount(String nickName, String strAmount) {
		OpDB op = new OpDB(mContext);
		return op.insertAmount(nickName, strAmount);
	}
}
