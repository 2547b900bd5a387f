/*
 * Stores local photo records (t_photo) and photo comments (t_comment) in SQLite, on the database
 * returned by MainInfo.GetInstance().getWritableDatabase(). Each method fetches that database
 * itself, catches and prints exceptions, and reports failure as false, -1, 0 or null. addPhoto
 * fills columns by reading the UGCPhotoItem fields of the same names through reflection. The query
 * methods read cursor columns by position in the columns array and pass them to UGCPhotoItem
 * setters.
 */
package com.evleria.ugc2.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evleria.navi.MainInfo;
import com.evleria.ugc2.data.UGCPhotoItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UGCSqlPhoto {
	private final String TABLE_NAME="t_photo";
	/**
	 * getPhoto reads cursor column i as columns[i], so reordering this array changes what each
	 * setter receives; every name must exist in the table because the queries project this whole
	 * array.
	 */
	private final String columns[]={
			"id"				   //0:主键	
			,"fileName"            //1：文件名
			,"path"               //2：路径
			,"title"              //3：标题

			,"nickName"           //4：用户昵称
			,"take_date"          //5：照片拍摄时间（排序用）
			
			,"x"                  //6：x
			,"y"                  //7：y
			,"place"              //8：地址
			,"pid"                //9：上传时id
			,"publication_date"   //10：上传时间
			,"flag"               //11：类型
	};
	private final String comment_colums[]={
			"pid"                //0：照片上传时id
			,"comment"            //1：照片评论
	};

	private SQLiteDatabase getSQLiteDB() {
		SQLiteDatabase db;
		db = MainInfo.GetInstance().getWritableDatabase();
		return db;
	}
    
	/**
	 * Writes only x and y to the row whose id equals photoItem.getId(); it returns true only when
	 * at least one row changed.
	 */
	public boolean updatePhotoXY(UGCPhotoItem photoItem) {
		boolean rtn = false;
		SQLiteDatabase db = getSQLiteDB();
		if (db != null) {
			String[] args = {""+ photoItem.getId()};
			try {
				ContentValues values = new ContentValues();
				values.put("x", photoItem.getX());
				values.put("y", photoItem.getY());
				if(db.update(TABLE_NAME,values, "id=?",args) > 0){
					rtn = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtn;
	}

	/**检查表是否存在
	 * @param tablename
	 * @return
	 * 		true存在
	 * 		false不存在
	 */
	public boolean isTableExits(String tablename) {
		// Compares tbl_name (column 1) of each table row in sqlite_master with tablename using
		// exact, case-sensitive equals; any exception leaves the result false.
		boolean is_exist = false;
		SQLiteDatabase db = null;
		db = getSQLiteDB();
		if(db==null)return is_exist;
		String sql = "SELECT name,tbl_name FROM sqlite_master WHERE type='table'";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			do {
				if (c.getString(1).equals(tablename))
					is_exist = true;
			} while (c.moveToNext());
			if (c != null) {
				c.close();
			}
			db.close();
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return is_exist;
	}

	/**
	 * The DDL is built for TABLE_NAME in a different column order from the columns array, and adds
	 * userid, describe and username; plain create table throws when the table exists, which
	 * returns false.
	 */
	public boolean createTable(String tableName) {
		StringBuilder sb=null;
		boolean rtn = false;
		SQLiteDatabase db = getSQLiteDB();
		if (db != null) {
			try {
				sb = new StringBuilder();
				sb.append("create table ");
				sb.append(TABLE_NAME);
				sb.append("(");
				sb.append(" ");
				sb.append(columns[0]);
				sb.append(" Integer primary key autoincrement, ");
				sb.append(columns[1]);
				sb.append(" TEXT ,");
				sb.append(columns[11]);
				sb.append(" Integer,");
				sb.append(columns[9]);
				sb.append(" Integer,");
				sb.append(columns[2]);
				sb.append(" TEXT,");
				sb.append(columns[3]);
				sb.append(" TEXT,");
				sb.append("userid");
				sb.append(" Integer,");
				sb.append(columns[4]);
				sb.append(" TEXT,");
				sb.append("describe");
				sb.append(" TEXT,");
				sb.append("username");
				sb.append(" TEXT,");
				sb.append(columns[5]);
				sb.append(" TEXT ,");
				sb.append(columns[10]);
				sb.append(" TEXT,");
				sb.append(columns[6]);
				sb.append(" Integer,");
				sb.append(columns[7]);
				sb.append(" Integer,");
				sb.append(columns[8]);
				sb.append(" TEXT");
				sb.append(");");
				db.execSQL(sb.toString());
				rtn = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtn;
	}

	/**保存照片文件名到表中
	 * @param fileName
	 * @return
	 */
	public long savePhotoFile(String fileName) {
		// Inserts a row with only fileName set and returns the new row id from insert, or -1.
		long rtn = -1;
		SQLiteDatabase db = getSQLiteDB();
		if (db == null) {
			return rtn;
		} else {
			ContentValues values = null;
			try {
				values = new ContentValues();
				values.put(columns[1], fileName);
				rtn = db.insert(TABLE_NAME, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtn;
	}

	public int delPhotoFile(int id) {
		int rtn = 0;
		SQLiteDatabase db = getSQLiteDB();
		if (db == null) {
			return rtn;
		} else {
			try {
				// Builds the where clause as text, so id 7 gives "id ='7'"; the result is the
				// number of rows deleted.
				String args = columns[0] + " ";
				args += "='" + id + "'";
				rtn = db.delete(TABLE_NAME, args, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtn;
	}

	public String[] queryPhotoFileName() {
		String[] photoFile = (String[]) null;
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
			return photoFile;
		// Names come back newest id first; the result is null, not an empty array, when the table
		// has no rows.
		String[] col = { columns[0], columns[1] };
		Cursor c = null;
		String sortOrder = columns[0] + " desc ";
		try {
			c = db.query(TABLE_NAME, col, null, null, null, null, sortOrder);
			c.moveToFirst();
			int count = c.getCount();
			if (count > 0) {
				photoFile = new String[count];
				for (int i = 0; i < count; i++) {
					String phonof = c.getString(1);
					photoFile[i] = phonof;
					c.moveToNext();
				}
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return photoFile;
	}

	public long addPhoto(UGCPhotoItem photoItem) {
		long rtn = -1;
		SQLiteDatabase db = getSQLiteDB();
		if (db == null) {
			return rtn;
		} else {
			// These names must match UGCPhotoItem field names because getProperty looks them up by
			// name; a missing field stores "". Every value goes in as a string, and SQLite's
			// column affinity turns numeric text into integers in the Integer columns.
			String[] fields1 = {
					columns[1]
					,columns[11]					
					,columns[9]
					,columns[2]
					,columns[3]
					
					,"userid"
					,columns[4]
					,"describe"
					,"username"	
					,columns[5]
					
					,columns[10]	
					,columns[6]
					,columns[7]
					,columns[8]					
			};
			ContentValues values = null;
			try {
				values = new ContentValues();
				for (String field : fields1) {
					try {
						values.put(field, getProperty(photoItem, field));
					} catch (Exception e) {
					}
				}
				// id is not in fields1, so autoincrement assigns it, and the new row id is
				// returned.
				return db.insert(TABLE_NAME, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtn;
	}

/**
 * 通过反射读取对象的字段值，转为字符串；读取失败或值为null时返回""
 * @param owner
 * @param fieldName
 * @return
 * @throws Exception  
 */
public static String getProperty(Object owner, String fieldName) throws Exception { 
      // Reads only fields declared on the owner's own runtime class, not inherited ones, forcing
      // access first. The value becomes text by concatenation, so int 5 gives "5" and null gives
      // "". Any failure is printed and gives "".
      Object rtn=null; 
      try {
          Class<?> ownerClass  = Class.forName(owner.getClass().getName());  //得到该类的Class对象 
          Field field = ownerClass.getDeclaredField(fieldName); //通过Class对象的getDeclaredField方法取得所需要访问的特定字段名称的Field对象 
          field.setAccessible(true); //修改访问控制权限 
          rtn= field.get(owner);  //获取字段的值 
      } catch (Exception e) { 
          e.printStackTrace(); 
      } 
      return  rtn==null?"":""+rtn; 
  }

	public class MyException extends Throwable {
		public MyException() {
		}

		public MyException(String detailMessage) {
		}
	}

	/**
	 * @param flag 类型，999时查询所有小于999的类型
	 * @param count
	 * @param sortFiled
	 * @return  
	 */
	public List<UGCPhotoItem> getMyPhoto(int flag, int count, String sortFiled) {
		// flag 999 switches the test to flag < 999. Rows come back newest id first through
		// getQuery; the list is empty when nothing matches and null only when there is no
		// database.
		List<UGCPhotoItem> photoFile = (List<UGCPhotoItem>) null;
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
			return photoFile;
		photoFile = getPhotoFiles();
		String select=columns[11]+" = ?";
		
		if(flag==999){		select=columns[11]+" < ? ";}
		Cursor c = getQuery(select, flag, db);
		getPhoto(photoFile, c);
		if (c != null)
			c.close();
		return photoFile;
	}

	/**
	 * @param pid
	 * @return
	 */
	public List<UGCPhotoItem> getMyPhoto(int pid) {
		List<UGCPhotoItem> photoFile = (List<UGCPhotoItem>) null;
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
			return photoFile;
		photoFile = getPhotoFiles();
		// Selects the rows whose upload id pid equals the argument, newest id first.
		Cursor c = getQuery(columns[9]+" = ? ", pid, db);
		getPhoto(photoFile, c);
		if (c != null)
			c.close();
		return photoFile;
	}
	
	/**
	 * @param photoType
	 * @param count
	 * @param sortFiled
	 * @return  
	 */
	public List<UGCPhotoItem> getMyUploadedPhoto(int photoType, int count,
			String sortFiled) {
		// Same filter as a flag query, but the list is created before the database check, and null
		// is returned when there is no database.
		List<UGCPhotoItem> photoFile = getPhotoFiles();
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
			return null;
		Cursor c = getQuery(columns[11]+" = ?", photoType, db);
		getPhoto(photoFile, c);
		if (c != null)
			c.close();
		return photoFile;
	}	
	
	/**
	 * @param photoType
	 * @param count
	 * @param sortFiled
	 * @return  
	 */
	public List<UGCPhotoItem> getMyDownloadedPhoto(int photoType, int count,
			String sortFiled) {
		List<UGCPhotoItem> photoFile = getPhotoFiles();
		SQLiteDatabase db = getSQLiteDB();
		if (db == null)
			return null;
		// Sorted by take_date as text, which matches time order only for fixed-width, zero-padded
		// dates such as yyyy/MM/dd HH:mm.
		Cursor c = getQueryDownload(columns[11]+" = ?", photoType, db);
		getPhoto(photoFile, c);
		if (c != null)
			c.close();
		return photoFile;
	}

	/**
	 * 按拍摄时间倒序查询
	 */
	private Cursor getQueryDownload(String selection, int i,
			SQLiteDatabase db) {
		// The int is passed as a string, and SQLite compares it against the Integer flag or pid
		// column.
		String[] selectionArgs = {""+i };
		Cursor c = null;
		try {
			c = db.query(TABLE_NAME,columns, selection, selectionArgs, null,
					null, columns[5]+" desc ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * 将游标中的记录读入列表
	 */
	private void getPhoto(List<UGCPhotoItem> photoFile, Cursor c) {
		// A null cursor, from a failed query, throws on moveToFirst; that error is caught, and the
		// rows added so far stay in the list.
		try {
			c.moveToFirst();
			int count = c.getCount();
			for (int i=0;i<count;i++) {
				UGCPhotoItem p = new UGCPhotoItem();
				p.setId(c.getInt(0));
				p.setLocalFileName(c.getString(1));
				p.setLocalPath(c.getString(2));
				p.setImgTitle(c.getString(3));
				p.setNickName(c.getString(4));
				p.setTakeDate(c.getString(5));
				p.setX(c.getInt(6));
				p.setY(c.getInt(7));
				p.setImgLocation(c.getString(8));
				p.setPid(c.getInt(9));
				p.setPublication_date(c.getString(10));
				p.setFlag(c.getInt(11));
				photoFile.add(p);
				c.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<UGCPhotoItem> getPhotoFiles() {
		List<UGCPhotoItem> photoFile = new ArrayList<UGCPhotoItem>();
		return photoFile;
	}

	/**
	 * 按id倒序查询
	 */
	private Cursor getQuery(String selection, int i,
			SQLiteDatabase db) {
		String[] selectionArgs = {""+i };
		Cursor c = null;
		try {
			c = db.query(TABLE_NAME,columns, selection, selectionArgs, null,
					null, columns[0]+" desc ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * photoType 1 matches the row by id, and 0 matches by pid, in which case the id argument holds
	 * a pid. Any other photoType updates nothing and returns false.
	 */
	public boolean updatePhotoUpload(int photoType, int id,UGCPhotoItem p) {
		boolean rtn = false;
		SQLiteDatabase db = getSQLiteDB();
		if (db != null) {
			String[] args = {"" + id};
			try {
				ContentValues values = new ContentValues();
				values.put(columns[11], p.getFlag()); //类型
				values.put(columns[9], p.getPid()); //上传时id
				values.put(columns[4], p.getNickName()); //用户昵称
				values.put(columns[10], p.getPublication_date()); //上传时间
				if (photoType == 1)
					if (db.update(TABLE_NAME, values, "id=?", args) > 0 )
						rtn = true;
				if (photoType == 0)
					if (db.update(TABLE_NAME, values, "pid=?", args) > 0 )
						rtn = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtn;
	}
	public boolean updatePhotoTitle(int id, String title) {
		boolean rtn = false;
		SQLiteDatabase db = getSQLiteDB();
		if (db != null) {
			String[] args = {"" + id};
			try {
				ContentValues values = new ContentValues();
				values.put(columns[3], title); //标题
				// True only when a row with this id existed and was updated.
				if(db.update(TABLE_NAME,values, "id=?",args) > 0){
					rtn = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtn;
	}
	/**
	 * Builds a two-column DDL, pid Integer and comment TEXT, under t_comment; failures, including
	 * a table that already exists, return false without printing anything.
	 */
	public boolean createCommnetTable(String tableName) {
		StringBuilder sb=null;
		boolean rtn = false;
		SQLiteDatabase db = getSQLiteDB();
		if (db != null) {
			try {
				sb = new StringBuilder();
				sb.append("create table ");
				sb.append("t_comment");
				sb.append("(");
				sb.append(" ");
				sb.append(comment_colums[0]);
				sb.append(" Integer , ");
				sb.append(comment_colums[1]);
				sb.append(" TEXT ");
				sb.append(");");
				db.execSQL(sb.toString());
				rtn = true;
			} catch (Exception e) {
			}
		}
		return rtn;
	}
	/**添加照片评论
	 * @param pid
	 * @param comment
	 * @return
	 */
	public long addCommnet(int pid,String comment) {
		// Inserts pid and comment into t_comment and returns the new row id, or -1 when there is
		// no database or the insert fails.
		long rtn = -1;
		SQLiteDatabase db = getSQLiteDB();
		if (db == null) {
			return rtn;
		} else {
			ContentValues values = null;
			try {
				values = new ContentValues();
				values.put(comment_colums[0], pid);
				values.put(comment_colums[1], comment);
				rtn = db.insert("t_comment", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtn;
	}
}
