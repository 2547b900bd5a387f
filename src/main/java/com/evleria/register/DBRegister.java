/*
 * Keeps registration data in SQLite tables: license holds activation numbers, did maps device
 * names to ids, and register records SIM IMSIs. onCreate builds the schema. Every query and insert
 * goes through the database that MainInfo.GetInstance() hands out, and this class keeps no state
 * of its own.
 */
package com.evleria.register;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evleria.navi.MainInfo;

public class DBRegister {

	public DBRegister(Context mContext) {

	}
	//创建数据库
	public void onCreate(SQLiteDatabase db) {
		// license has no key, so each saveAN adds a row. did and register use primary keys, so a
		// repeated id or IMSI is rejected.
		db.execSQL("create table license( AN text)");
		db.execSQL("create table did( id text primary key, device text )");
		db.execSQL("create table register( imsi text primary key )");
		// Seeds one device mapping, so getDid("E90") returns "15" on a fresh database.
		db.execSQL("insert into did(id, device) values('15', 'E90')");
	}
	//更新数据库版本
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	//根据设备名获取did
	public String getDid(String device) {
		String did = null;
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		String[] columns = { "id" };
		String[] args = { device };
		Cursor c = db.query("did", columns, "device=?", args, null, null, null);
		c.moveToFirst();
		// getCount guards the empty result, so an unknown device yields null.
		if (c.getCount() > 0) {
			did = c.getString(0);
		}
		c.close();
		return did;
	}
	//获取AN号
	public String getAN() {
		String AN = null;
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		String[] columns = { "AN" };
		Cursor c = db.query("license", columns, null, null, null, null,
		                    null);
		// With no ORDER BY, getAN returns whichever license row the query yields first, or null
		// when the table is empty.
		c.moveToFirst();
		if (c.getCount() > 0) {
			AN = c.getString(0);
		}
		c.close();
		return AN;
	}
	//判断是否有AN号
	public boolean hasLicense() {
		boolean isRegisted = false;
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		String[] columns = { "AN" };
		Cursor c = db.query("license", columns, null, null, null, null,
		                    null);
		// A null cursor is treated as not registered. Any row at all in license counts as a
		// license, whatever its AN.
		if (c == null) {
			return false;
		}
		c.moveToFirst();
		if (c.getCount() > 0) {
			isRegisted = true;
		}
		c.close();
		return isRegisted;
	}
	//将AN号保存到一个名为license的表里
	public void saveAN(String strAN) {
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("AN", strAN);
		db.insert("license", null, values);
		// The result of hasLicense is discarded here.
		hasLicense();
	}
	//判断手机SIM卡是否已经注册
	public boolean isMobileRegisted(String imsi) {
		boolean isRegisted = false;
		// A null IMSI is never looked up and counts as not registered.
		if (imsi == null) {
			return false;
		}
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		String[] columns = { "imsi" };
		String[] args = { imsi };
		Cursor c = db.query("register", columns, "imsi=?", args, null, null,
		                    null);
		c.moveToFirst();
		if (c.getCount() > 0) {
			isRegisted = true;
		}
		c.close();
		return isRegisted;
	}
	//添加注册IMSI号
	public void saveMobileRegisted(String imsi) {
		if (imsi == null) {
			return;
		}
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("imsi", imsi);
		// insert returns -1 rather than throwing when the IMSI is already stored, so saving it
		// twice leaves one row.
		db.insert("register", null, values);
	}
}
