/*
 * Creates and upgrades the shared navito.db by handing the SQLiteDatabase to each table owner's
 * own onCreate or onUpgrade. OpDB and DBRouteRecoder are built in the constructor and called again
 * for upgrades. DBRegister is only created on the spot during onCreate.
 */
package com.evleria.navi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evleria.navi.routerecoder.DBRouteRecoder;
import com.evleria.register.DBRegister;

/**
 * Opens one database shared by OpDB, DBRouteRecoder and DBRegister; each creates its own tables.
 */
public class DBManager extends SQLiteOpenHelper {

	/**
	 * Raising this number makes the platform call onUpgrade with the old and new versions on next
	 * open.
	 */
	public static final int DATABASE_VERSION = 85;
	public static final String DATABASE_NAME = "navito.db";
	private OpDB m_opDB = null;
	private DBRouteRecoder m_dbRRecoder = null;
	
	public DBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		m_opDB = new OpDB(context);
		m_dbRRecoder = new DBRouteRecoder(context);
	}

	/**
	 * Returns null instead of throwing if the database cannot be opened, so callers must check for
	 * null.
	 */
	public SQLiteDatabase GetReadableDatabase() {
		SQLiteDatabase db = null;
		
		try {
			db = getWritableDatabase();
		} catch (Exception e) {}
		
		return db;
	}
	
	public SQLiteDatabase GetWritableDatabase() {
		SQLiteDatabase db = null;
		
		try {
			db = getWritableDatabase();
		} catch (Exception e) {}
		
		return db;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		m_opDB.onCreate(db);
		m_dbRRecoder.onCreate(db);
		new DBRegister(null).onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only OpDB and DBRouteRecoder receive the version change.
		m_opDB.onUpgrade(db, oldVersion, newVersion);
		m_dbRRecoder.onUpgrade(db, oldVersion, newVersion);
	}	
}
