/*
 * Stores recorded routes in SQLite through the shared database from MainInfo; the constructor
 * ignores its context. Each route has one row in road: its name, start and end names and points,
 * and a type. Its points go into one or more rows of record, keyed by road_id. add inserts the
 * road row and returns its new id. Callers pass that id to insertCol, which packs a whole point
 * list into one blob, and getRecord joins every blob of a road back into one list. delete removes
 * both parts, while deleteRecord and deleteRoad each remove only one.
 */
package com.evleria.navi.routerecoder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;

import java.nio.ByteBuffer;
import java.util.Vector;

public class DBRouteRecoder {

	/**
	 * Row id from the last add call. It stays -1 until then, and SQLiteDatabase.insert also
	 * returns -1 when the insert fails.
	 */
	public long id = -1;
	public DBRouteRecoder(Context context ){
	}
	/**
	 * 升级数据库
	 * @param db  数据库
	 * @param oldVersion 原版本
	 * @param newVersion  新版本
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Both tables are dropped and rebuilt, so every stored route is lost on upgrade.
		db.execSQL("drop table road;");
		db.execSQL("drop table record;");
		onCreate(db);
	}

	/**
	 * 创建数据库
	 * @param db 数据库
	 */
	public void onCreate(SQLiteDatabase db) {
		// Because id is an integer primary key, inserting null for it, as add does, makes SQLite
		// assign the next row id.
		db
				.execSQL("create table road (id Integer primary key,name text, initname text,x1"
						+ " Integer,y1 Intrger, desname text,x2 Integer,y2 Integer, ntype Integer);");
		// Each insertCol call adds one row here, so several rows can share one road_id.
		db
				.execSQL("create table record (id Integer primary key,road_id Integer, records blob);");
	}
	/**
	 * 数据库取名称
	 * @return Vector<Route>
	 */
	public Vector<Route> getNames() {
		SQLiteDatabase sdb = null;
		Vector<Route> vec = new Vector<Route>();
		sdb = MainInfo.GetInstance().getReadableDatabase();
		if (sdb != null) {
			String[] strCol = { "id", "name" };
			Cursor cursor = sdb.query("road", strCol, null, null, null, null,
					null);
			// The loop is bounded by getCount, so an empty table gives an empty vector. A null
			// database instead gives null.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Route ro = new Route();
				ro.setId(cursor.getInt(0));
				ro.setName(cursor.getString(1));
				vec.add(ro);
				cursor.moveToNext();
			}
			cursor.close();
			cursor = null;
		} else {
			vec = null;
		}
		return vec;
	}

	/**
	 * 数据库取点信息，用于显示轨迹
	 * @param road_id 道路ID
	 * @return PointInfo
	 */
	public PointInfo getPoints(int road_id) {
		PointInfo po = new PointInfo();
		SQLiteDatabase sdb = null;
		sdb = MainInfo.GetInstance().getReadableDatabase();
		if (sdb == null) {
			po = null;
		} else {
			String[] strCol = { "initname", "x1", "y1", "desname", "x2", "y2" };
			String args[] = { new Integer(road_id).toString() };
			Cursor cursor = sdb.query("road", strCol, "id=?", args, null, null,
					null);
			// Requires a road row with this id. The reads below assume the cursor is on a row.
			cursor.moveToFirst();
			po.setInitname(cursor.getString(0));
			po.setX1(cursor.getInt(1));
			po.setY1(cursor.getInt(2));
			po.setDesname(cursor.getString(3));
			po.setX2(cursor.getInt(4));
			po.setY2(cursor.getInt(5));
			cursor.close();
			cursor = null;
		}
		return po;
	}

	/**
	 * 数据库取轨迹数据
	 * @param road_id 道路ID
	 * @return Vector<MapCoordinate>
	 */
	public Vector<MapCoordinate> getRecord(int road_id) {
		Vector<MapCoordinate> vec = new Vector<MapCoordinate>();
		SQLiteDatabase sdb = null;
		sdb = MainInfo.GetInstance().getReadableDatabase();
		ByteBuffer bb;
		if (sdb == null) {
			vec = null;
		} else {
			String[] strCol = { "id", "records" };
			String args[] = { new Integer(road_id).toString() };
			Cursor cursor = sdb.query("record", strCol, "road_id=?", args, null,
					null, null);
			cursor.moveToFirst();
			try {
				// Rows come back in query order, and their points are appended one after another,
				// so a route saved in several blobs becomes one list.
				while (!cursor.isAfterLast()) {
					// A blob is a run of 8-byte entries: x then y, each a big-endian int, the
					// ByteBuffer default. limit()/8 drops trailing partial bytes, so a 24-byte
					// blob yields 3 points.
					bb = ByteBuffer.wrap(cursor.getBlob(1));
					for (int i = 0; i < (bb.limit()) / 8; i++) {
						MapCoordinate map = new MapCoordinate();
						map.x = bb.getInt();
						map.y = bb.getInt();
						vec.add(map);
					}
					cursor.moveToNext();
				}
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
			}
			cursor.close();
			cursor=null;
		}
		return vec;
	}

	/**
	 * 删除点信息和轨迹数据
	 * @param nRoadID 道路ID
	 */
	public void delete(int nRoadID){
		SQLiteDatabase sdb = null;
		sdb = MainInfo.GetInstance().getWritableDatabase();
		if(sdb!=null){
		// The id is an int, so the appended text is only digits.
		StringBuffer buf1= new StringBuffer("delete from road where id=");
		buf1.append(nRoadID);
		sdb.execSQL(buf1.toString());
		StringBuffer buf2 = new StringBuffer("delete from record where road_id=");
		buf2.append(nRoadID);
		sdb.execSQL(buf2.toString());
		}
	}

	/**
	 * 删除轨迹数据
	 * @param road_id 道路ID
	 */
	public void deleteRecord(int road_id){
		SQLiteDatabase sdb = null;
		sdb = MainInfo.GetInstance().getWritableDatabase();
		if(sdb!=null){
			StringBuffer buf = new StringBuffer("delete from record where road_id=");
			buf.append(road_id);
			sdb.execSQL(buf.toString());
		}
	}

	/**
	 * 删除信息点
	 */
	public void deleteRoad(int road_id){
		SQLiteDatabase sdb = null;
		sdb = MainInfo.GetInstance().getWritableDatabase();
		if(sdb!=null){
			StringBuffer buf=new StringBuffer("delete from road where id=");
			buf.append(road_id);
			sdb.execSQL(buf.toString());
		}
	}

	/**
	 * 添加 道路名name，开始点名initname；开始点(x1,y1)，目的地地名desname，经纬度(x2,y2)，道路类型ntype       
	 * @param name 道路名称
	 * @param initname 道路起始点
	 * @param x1  
	 * @param y1
	 * @param desname 道路目的地
	 * @param x2
	 * @param y2
	 * @return long
	 */
	public long add(String name, String initname, int x1, int y1,
			String desname, int x2, int y2, int ntype) {
		ContentValues values = null;
		SQLiteDatabase sdb = null;
		long result;
		sdb = MainInfo.GetInstance().getWritableDatabase();
		if (sdb == null) {
			result = -1;
		} else {
			values = new ContentValues();
			values.putNull("id");
			values.put("name", name);
			values.put("initname", initname);
			values.put("x1", x1);
			values.put("y1", y1);
			values.put("desname", desname);
			values.put("x2", x2);
			values.put("y2", y2);
			values.put("ntype", ntype);
			// The new row id, or -1 on failure, is kept in the id field as well as returned.
			id = sdb.insert("road", null, values);
			result = id;
		}
		return result;
	}

	/**
	 * 插入一条轨迹
	 * @param mapCoordinates 路线经纬度集合
	 * @param nRoadID 路线ID
	 */
	public void insertCol(Vector<MapCoordinate> mapCoordinates,int nRoadID) {
		SQLiteDatabase sdb = null;
		sdb = MainInfo.GetInstance().getWritableDatabase();
		ByteBuffer bb;
		if (sdb != null) {
			ContentValues values = new ContentValues();
			// 8 bytes per point, the layout getRecord expects. For example, 3 points take 24
			// bytes.
			bb = ByteBuffer.allocate((mapCoordinates.size()) * 8);
			values.putNull("id");
			values.put("road_id", nRoadID);
			for (int i = 0; i < mapCoordinates.size(); i++) {
				MapCoordinate mc = new MapCoordinate();
				mc = mapCoordinates.get(i);
				bb.putInt(mc.x);
				bb.putInt(mc.y);
			}
			// The buffer was filled exactly to its capacity, so the whole backing array holds only
			// point data.
			values.put("records", bb.array());
			sdb.insert("record", null, values);
		}
	}

	/**
	 * 更新路线名字
	 * @param nRoadID 路线ID
	 * @param strName 路线名字
	 */
	public void updateName(int nRoadID,String strName)
	{
		SQLiteDatabase sdb = null;
		sdb = MainInfo.GetInstance().getWritableDatabase();
		if (sdb != null) {
			ContentValues values = new ContentValues();
			values.put("name", strName);
			String[] args={new Integer(nRoadID).toString()};
			// Only the name column changes. If no row matches, nothing is updated.
			sdb.update("road", values, "id=?", args);
		}
	}
	/**
	 * SQL操作
	 * @param strSQL SQL语句
	 */
	public void onExecSQL(String strSQL)
	{
		SQLiteDatabase sdb = null;
		sdb = MainInfo.GetInstance().getWritableDatabase();
		if (sdb != null) {
			// The statement runs unchanged. Nothing happens if no database is available.
			sdb.execSQL(strSQL);
		}
	}
}
