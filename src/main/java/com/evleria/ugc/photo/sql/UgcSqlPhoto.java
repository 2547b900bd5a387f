/*
 * Stores photo records and their comments in SQLite tables, on the writable database handed out by
 * the MainInfo singleton. Each method fetches that handle, returns a failure value (false, -1, 0
 * or null) if it is null, and then runs one statement or query. Rows read from the photo table
 * become Photo objects in getPhoto, which relies on the order of the columns array. Write methods
 * close the handle when done, while the list queries close only their cursor.
 */
package com.evleria.ugc.photo.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evleria.navi.MainInfo;
import com.evleria.ugc.photo.obj.Comment;
import com.evleria.ugc.photo.obj.Photo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UgcSqlPhoto
{

	/**
	 * Extends Throwable directly, so catch (Exception) blocks do not catch it.
	 */
	public class MyException extends Throwable
	{
		public MyException()
		{
		}

		public MyException(String msg)
		{
		}
	}

	private final String	TABLE_NAME	= "t_photo";
	/**
	 * Order matters: getPhoto reads each cursor by position, from id at index 0 to flag at index
	 * 11, so reordering or inserting here shifts every field it fills.
	 */
	private final String	columns[]	= { "id", "fileName", "path", "title", "nickName", "take_date", "x", "y",
											"place", "pid", "publication_date", "flag" };

	private final String	comment_colums[]	= { "pid", "comment" };

	private final String	COMMENT_TABLE_NAME	= "t_comment";

	/**
	 * Every public method gets its handle here; a null result makes it return its failure value.
	 */
	private SQLiteDatabase getSQLiteDB()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		return db;
	}

	/**
	 * Only x and y of the row whose id equals p's id change; the result is true when at least one
	 * row was updated.
	 */
	public boolean updatePhotoXY(Photo p)
	{
		boolean ret = false;
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return ret;
		}
		String whereclause = "id=?";
		String[] arg =
		{ "" + p.getId() };
		ContentValues values = new ContentValues();
		values.put("x", p.getX());
		values.put("y", p.getY());
		if (db.update(TABLE_NAME, values, whereclause, arg) > 0)
		{
			ret = true;
		}
		db.close();
		return ret;
	}

	/**
	 * Compares tablename, case-sensitively, with the tbl_name column of each table listed in
	 * sqlite_master. With no tables, getString on the unpositioned cursor throws and the catch
	 * yields false.
	 */
	public boolean isTableExits(String tablename)
	{
		boolean flag = false;
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return false;
		}
		String str = "SELECT name,tbl_name FROM sqlite_master WHERE type='table'";
		Cursor c = null;
		try
		{
			c = db.rawQuery(str, null);
			c.moveToFirst();
			// The database is closed once all rows have been read.
			do
			{
				if (c.getString(1).equals(tablename))
				{
					flag = true;
				}
			} while (c.moveToNext());
			c.close();
			if (db != null)
			{
				db.close();
			}
		}
		catch (Exception e)
		{
			if (c != null)
			{
				c.close();
			}
			db.close();
		}
		return flag;
	}

	/**
	 * Runs a plain create table with no existence check, so a second call throws inside execSQL
	 * and returns false. The schema also holds userid, describe and username, which the columns
	 * array does not read back.
	 */
	public boolean createTable(String tableName)
	{
		boolean ret = false;
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return ret;
		}

		try
		{
			db.execSQL("create table " + TABLE_NAME + "( "
										+ "id Integer primary key autoincrement, "
										+ "fileName TEXT ,"
										+ "flag Integer,"
										+ "pid Integer,"
										+ "path TEXT,"
										+ "title TEXT,"
										+ "userid Integer,"
										+ "nickName TEXT,"
										+ "describe TEXT,"
										+ "username TEXT,"
										+ "take_date TEXT ,"
										+ "publication_date TEXT,"
										+ "x Integer,"
										+ "y Integer,"
										+ "place TEXT" + ");");
		}
		catch (Exception e)
		{
			return ret;
		}
		db.close();
		return true;
	}

	/**
	 * Inserts a row with only fileName set and returns the new row id, or -1 when the insert fails
	 * or no database is available.
	 */
	public long savePhotoFile(String fn)
	{
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("fileName", fn);
		long result = db.insert(TABLE_NAME, null, values);
		db.close();
		return result;
	}

	/**
	 * Returns the number of rows deleted; 0 when none matched or no database is available.
	 */
	public int delPhotoFile(int id)
	{
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return 0;
		}
		int result = db.delete(TABLE_NAME, " id ='" + id + "'", null);
		db.close();
		return result;
	}

	/**
	 * Returns file names ordered newest id first; the result is null, not an empty array, when the
	 * table has no rows.
	 */
	public String[] queryPhotoFileName()
	{
		String photoFile[] = null;
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return photoFile;
		}
		String colums[] =
		{ "id", "fileName" };
		Cursor c = db.query(TABLE_NAME, colums, null, null, null, null, "id desc ");
		c.moveToFirst();
		if (c.getCount() > 0)
		{
			photoFile = new String[c.getCount()];
			for (int i = 0; i < c.getCount(); i++)
			{
				photoFile[i] = c.getString(1);
				c.moveToNext();
			}
		}
		c.close();
		return photoFile;
	}

	/**
	 * Each column name must match a field declared on Photo. A name that does not match is logged
	 * and left out of the insert, so that column stays NULL.
	 */
	public long addPhoto(Photo photo)
	{
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return -1;
		}
		String[] metaColumns =
		{ "fileName", "flag", "pid", "path", "title", "userid", "nickName",
			"describe", "username", "take_date", "publication_date", "x", "y", "place" };
		ContentValues values = new ContentValues();
		for (String fieldValue : metaColumns)
		{
			try
			{
				values.put(fieldValue, getProperty(photo, fieldValue));
			}
			catch (Exception e)
			{
				Log.d("yanei", e.getMessage());
			}
		}
		long result = db.insert(TABLE_NAME, null, values);
		db.close();
		return result;
	}

	/**
	 * Reads a field by name with reflection, private ones included, and returns its string form,
	 * with null becoming an empty string. getDeclaredField looks only at the owner's own class, so
	 * inherited fields throw NoSuchFieldException.
	 */
	public static String getProperty(Object owner, String fieldName) throws Exception
	{
		Class<?> ownerClass = Class.forName(owner.getClass().getName());
		Field field = ownerClass.getDeclaredField(fieldName);
		field.setAccessible(true);
		Object property = field.get(owner);
		return property == null ? "" : property + "";
	}

	/**
	 * An upst of 999 selects every row whose flag is below 999; any other value must match flag
	 * exactly. Rows come back newest id first.
	 */
	public List<Photo> getMyPhoto(int upst, int search_mode, String part)
	{
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return null;
		}
		List<Photo> photoFile = getPhotoFiles();
		Cursor c = null;
		String sql = "flag = ?";
		if (upst == 999)
		{
			sql = "flag < ? ";
		}
		c = getQuery(sql, upst, db);
		getPhoto(photoFile, c);
		if (c != null)
		{
			c.close();
		}
		return photoFile;
	}

	public List<Photo> getMyPhoto(int pid)
	{
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return null;
		}
		List<Photo> photoFile = getPhotoFiles();
		Cursor c = null;
		String sql = "pid = ? ";
		c = getQuery(sql, pid, db);
		getPhoto(photoFile, c);
		if (c != null)
		{
			c.close();
		}
		return photoFile;
	}

	/**
	 * Same as getMyPhoto without the 999 case: flag must equal upst.
	 */
	public List<Photo> getMyUploadedPhoto(int upst, int search_mode, String part)
	{
		List<Photo> photoFile = getPhotoFiles();
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return null;
		}
		String sql = "flag = ?";
		Cursor c = getQuery(sql, upst, db);
		getPhoto(photoFile, c);
		if (c != null)
		{
			c.close();
		}
		return photoFile;
	}

	/**
	 * Matches flag like getMyUploadedPhoto, but orders by take_date descending, compared as text.
	 */
	public List<Photo> getMyDownloadedPhoto(int downst, int search_mode, String part)
	{
		List<Photo> photoFile = getPhotoFiles();
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return null;
		}
		Cursor c = getQueryDownload("flag = ?", downst, db);
		getPhoto(photoFile, c);
		if (c != null)
		{
			c.close();
		}
		return photoFile;
	}

	private Cursor getQueryDownload(String sql, int downst, SQLiteDatabase db)
	{
		Cursor c;
		String[] par =
		{ downst + "" };
		c = db.query(TABLE_NAME, columns, sql, par, null, null, "take_date desc ");
		return c;
	}

	/**
	 * Walks every row of c in order and appends one Photo per row to photoFile, reading indexes
	 * that follow the columns array.
	 */
	private void getPhoto(List<Photo> photoFile, Cursor c)
	{
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++)
		{
			Photo p = new Photo();
			p.setId(c.getInt(0));
			p.setFileNme(c.getString(1));
			p.setPath(c.getString(2));
			p.setTitle(c.getString(3));
			p.setNickName(c.getString(4));
			p.setTake_date(c.getString(5));
			p.setX(c.getInt(6));
			p.setY(c.getInt(7));
			p.setPlace(c.getString(8));
			p.setPid(c.getInt(9));
			p.setPublication_date(c.getString(10));
			p.setFlag(c.getInt(11));
			photoFile.add(p);
			c.moveToNext();
		}
	}

	private List<Photo> getPhotoFiles()
	{
		List<Photo> photoFile = new ArrayList();
		return photoFile;
	}

	private Cursor getQuery(String sql, int upst, SQLiteDatabase db)
	{
		Cursor c;
		String[] par =
		{ upst + "" };
		c = db.query(TABLE_NAME, columns, sql, par, null, null, "id desc ");
		return c;
	}

	/**
	 * Copies flag, pid, nickName and publication_date from p. Type 1 updates the row whose id
	 * equals id. Type 0 matches the same id value against the pid column instead, so it can update
	 * several rows. Any other type updates nothing and returns false.
	 */
	public boolean updatePhotoUpload(int type, int id, Photo p)
	{
		boolean ret = false;
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return ret;
		}
		String whereclause = "id=?";
		String[] arg =
		{ "" + id };
		ContentValues values = new ContentValues();
		values.put("flag", p.getFlag());
		values.put("pid", p.getPid());
		values.put("nickName", p.getNickName());
		values.put("publication_date", p.getPublication_date());

		if (type == 1)
		{
			if (db.update(TABLE_NAME, values, whereclause, arg) > 0)
			{
				ret = true;
			}
		}
		if (type == 0)
		{
			whereclause = "pid=?";
			if (db.update(TABLE_NAME, values, whereclause, arg) > 0)
			{
				ret = true;
			}
		}
		db.close();
		return ret;
	}

	public boolean updatePhotoTitle(int id, String title)
	{
		boolean ret = false;
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return ret;
		}
		String whereclause = "id=?";
		String[] arg =
		{ "" + id };
		ContentValues values = new ContentValues();
		values.put("title", title);
		if (db.update(TABLE_NAME, values, whereclause, arg) > 0)
		{
			ret = true;
		}
		db.close();
		return ret;
	}

	/**
	 * Creates t_comment with pid and comment columns; as in createTable, an existing table makes
	 * execSQL throw and the method return false.
	 */
	public boolean createCommnetTable(String tableName)
	{
		boolean ret = false;
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return ret;
		}

		try
		{
			// Uses COMMENT_TABLE_NAME, a separate table from the photo table.
			db.execSQL("create table " + COMMENT_TABLE_NAME + "( "
										+ "pid Integer , "
										+ "comment TEXT " + ");");
		}
		catch (Exception e)
		{
			return ret;
		}
		db.close();
		return true;
	}

	public long addCommnet(int pid, String comment)
	{
		long result = -1;
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return result;
		}

		ContentValues values = new ContentValues();
		values.put("pid", pid);
		values.put("comment", comment);
		result = db.insert(COMMENT_TABLE_NAME, null, values);

		db.close();
		return result;
	}

	/**
	 * One ContentValues is reused, each put overwriting the previous pair. The result is the id of
	 * the last insert, or -1 for an empty list.
	 */
	public long addCommnet(int pid, List<Comment> commentList)
	{
		long result = -1;
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return result;
		}

		ContentValues values = new ContentValues();
		for (Comment p : commentList)
		{
			values.put("pid", pid);
			values.put("comment", p.getContent());
			result = db.insert(COMMENT_TABLE_NAME, null, values);
		}
		db.close();
		return result;
	}

	/**
	 * Loads every comment row for pid into Comment objects and returns how many there were; -1
	 * means no database.
	 */
	public int getCommentCount(int pid)
	{
		List<Comment> commentList = new ArrayList();
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
		{
			return -1;
		}
		// Selects the comment columns, so indexes 0 and 1 here are pid and comment.
		Cursor c = db.query(COMMENT_TABLE_NAME, comment_colums, "pid = ?", new String[] { pid + "" }, null, null, null);
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++)
		{
			Comment p = new Comment();
			p.setPid(c.getInt(0));
			p.setContent(c.getString(1));
			commentList.add(p);
			c.moveToNext();
		}
		c.close();
		return commentList.size();

	}
}
