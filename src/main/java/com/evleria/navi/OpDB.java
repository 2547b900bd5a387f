/*
 * Stores the navigation app's local data in SQLite: settings as option/value rows, city choices,
 * searched and collected places, fixed special places, destination points, photo titles, SIM card
 * and registration records, and one logged-in account. onCreate builds the schema and seeds the
 * rows that later updates depend on, and onUpgrade adds a few tables that older databases may
 * lack. Most other methods get the database from MainInfo.GetInstance() and return a default such
 * as false, null, -1 or an empty Vector when it is null. Collection and history ids come from
 * per-table counters in the idx table. A static flag and the Constant class carry state across
 * calls.
 */
package com.evleria.navi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evleria.navi.obj.MobileCard;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.obj.PoiInDB;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Vector;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Holds no per-instance state; the constructor ignores its Context, so every instance reads the
 * same database and shares the static isFirst flag.
 */
public class OpDB {

	// 最大存储历史记录
	private static final int MAXNUM_HISTORY = 10;
	
	// 最大存储收藏个数
	private static final int MAXNUM_COLLETION = 200;
	
	public OpDB(Context context) {}
	
	/**
	 * Ignores both version numbers. Each step probes sqlite_master and acts only on what is
	 * present or absent, so running it again after a first pass changes nothing.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

		// count(*) always yields exactly one row, so getCount() is 1 and getInt(0) carries the
		// answer: 0 when no object has that name.
		Cursor ret = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE NAME = ?", new String[] {"grid"});
		ret.moveToFirst();
		if(ret.getCount() > 0 && ret.getInt(0) > 0)
		{
			db.execSQL("drop table grid;");
		}
		ret.close();
		
		ret = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE NAME = ?", new String[] {"use"});
		ret.moveToFirst();
		if (ret.getCount() > 0 && ret.getInt(0) == 0)
		{
			// The single row starts at 0, which isUseFirst reads as first use.
			db.execSQL("create table use ( useFirst int );");
			db.execSQL("insert into use(useFirst) values( 0)");
		}
		ret.close();

		ret = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE NAME = ?", new String[] {"t_photo"});
		ret.moveToFirst();
		if (ret.getCount() > 0 && ret.getInt(0) == 0)
		{
			// Same column list as in onCreate, so upgraded and new databases get a matching
			// t_photo.
			db.execSQL("create table t_photo ( id Integer primary key autoincrement, fileName TEXT ,flag Integer,pid Integer,path TEXT,title TEXT,userid Integer,nickName TEXT,describe TEXT,username TEXT,take_date TEXT ,publication_date TEXT,x Integer,y Integer,place TEXT);");
		}
		ret.close();
		
		ret = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE NAME = ?", new String[] {"navidestpoint"});
		ret.moveToFirst();
		if (ret.getCount() > 0 && ret.getInt(0) == 0)
		{		
			db.execSQL("create table navidestpoint (x Integer , y Integer, poiname text )");			
		}		
		ret.close();
		
		ret = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE NAME = ?", new String[] {"poj"});
		ret.moveToFirst();
		if (ret.getCount() > 0 && ret.getInt(0) == 0)
		{		
			// poj has no key column; saveNaviPOJ and getNaviPOJ treat id as a slot number.
			db.execSQL("create table poj(id Integer, x Integer , y Integer, poiname text )");			
		}		
		
		ret.close();
	}

	/**
	 * Runs on a new database. It creates every table, then seeds rows that other methods only
	 * update: the use flag, four specPoi rows, the idx counters, the city_choose items and each
	 * settings option. updSetting, setCity, saveSpec and updCenterPoints change existing rows and
	 * never insert, so an option not seeded here cannot be stored through them.
	 */
	public void onCreate(SQLiteDatabase db){
	
		db.execSQL("create table t_photo ( id Integer primary key autoincrement, fileName TEXT ,flag Integer,pid Integer,path TEXT,title TEXT,userid Integer,nickName TEXT,describe TEXT,username TEXT,take_date TEXT ,publication_date TEXT,x Integer,y Integer,place TEXT);");
		
		db.execSQL("create table use ( useFirst int );");
		db.execSQL("create table photo_title( picName text primary key, title text );");
		db.execSQL("create table photo_upload( picName text primary key);");
		db.execSQL("create table city_choose ( bussiness_item text primary key,city_name text,city_code Integer);");
		db.execSQL( "create table settings (opt text primary key,val Integer);");
		db.execSQL( "create table settings_text (opt text primary key,val text);");
		
		// One row per list holds the last id handed out; addCol reads it, adds one, writes it
		// back, and uses the result as the new row's id.
		db.execSQL( "create table idx ( tablename text primary key,tableid Integer )");		
		db.execSQL( "create table centerpoint (x Integer , y Integer )");	
		db.execSQL( "create table destpoint (x Integer , y Integer, poiname text )");			
		db.execSQL( "create table navidestpoint (x Integer , y Integer, poiname text )");			
		db.execSQL( "create table poj (id Integer, x Integer , y Integer, poiname text )");			

		// No primary key here; the ids 0 to 3 are fixed by the seed rows below, and saveSpec and
		// saveSpecName select rows by them.
		db.execSQL( "create table specPoi( id Integer, poiName text, address text, lon Integer, lat Integer );");
		// Ids are given explicitly by addCol from the idx counter, not generated by SQLite.
		db.execSQL( "create table collection( id Integer primary key, poiName text, address text, lon Integer, lat Integer );");
		db.execSQL( "create table history( id Integer primary key, poiName text, address text, lon Integer, lat Integer );");
		
		// 进入城市页面输入的城市名称
		db.execSQL( "create table input( pageName text primary key, inputVal text );");

		// 第一次注册手机卡Imsi
		db.execSQL( "create table registerImsi( imsi text primary key )");		

		// 注册手机卡信息
		db.execSQL( "create table cardInfo( mdn text, imsi text )");

		// 注册手机号码
		db.execSQL( "create table registerMDN( mdn text )");

		// 登录的帐号（只保存一个）
		db.execSQL( "create table amount( nick text, pwd text )");
		
		db.execSQL("insert into use(useFirst) values( 0)");
		
		// Seeded with lon and lat 0 until saveSpec stores a real position for the id.
		db.execSQL("insert into specPoi(poiName,address,lon,lat,id) values( '我家','未设定',0,0,"+0+" )");
		db.execSQL("insert into specPoi(poiName,address,lon,lat,id) values( '我的办公室','未设定',0,0,"+1+" )");		
		db.execSQL("insert into specPoi(poiName,address,lon,lat,id) values( 'LMX','扫描二维码输入的地点',0,0,"+2+" )");
		db.execSQL("insert into specPoi(poiName,address,lon,lat,id) values( '路线','实际路线记录',0,0,"+3+")");
		
		//  初始值, 历史记录和收藏夹都是从0开始的
		db.execSQL("insert into idx( tablename,tableid ) values('collection',0)");
		db.execSQL("insert into idx( tablename,tableid ) values('history',0)");

		db.execSQL("insert into input( pageName,inputVal) values('NaviSearch','')");
		
		// All three business items start with the same city. setCity changes one item by name, or
		// all of them on the first call of an install.
		db.execSQL("insert into city_choose(bussiness_item,city_name,city_code) values('"+"search"+"','北京市',110000)");
		
		db.execSQL("insert into city_choose(bussiness_item,city_name,city_code) values('"+"init"+"','北京市',110000)");
		db.execSQL("insert into city_choose(bussiness_item,city_name,city_code) values('"+"desc"+"','北京市',110000)");
		
		db.execSQL("insert into settings(opt,val) values('vol',5)");//设置语音音量
		
		db.execSQL("insert into settings(opt,val) values('method',0)");//设置为初始化路线规划方式为推荐路线
		// getCenterPoints reads the first row and updCenterPoints rewrites rows without a where
		// clause, so this table is meant to hold exactly one row.
		db.execSQL("insert into centerpoint(x,y) values(419009760,143661805)");//设置初始中心点为北京市
		db.execSQL("insert into settings(opt,val) values('mapcolor',0)");//设置地图颜色
		db.execSQL("insert into settings(opt,val) values('isTimeShort',1)");//设置时间短
		db.execSQL("insert into settings(opt,val) values('isLight',0)");//设置是否距离最短
		db.execSQL("insert into settings(opt,val) values('isEludeFee',0)");//设置是否躲避收费
		db.execSQL("insert into settings(opt,val) values('GPS',0)");//设置GPS
		db.execSQL("insert into settings(opt,val) values('monivol',0)");//设置模拟导航
		db.execSQL("insert into settings(opt,val) values('zhouye',0)");//设置周边路况
		db.execSQL("insert into settings(opt,val) values('caosu1',120)");//设置高速公路超速界限
		db.execSQL("insert into settings(opt,val) values('caosu2',80)");//设置城市快道超速界限
		db.execSQL("insert into settings(opt,val) values('caosu3',60)");//设置城市普通道路超速界限		
		db.execSQL("insert into settings(opt,val) values('guibi',0)");//设置导航电子狗
		db.execSQL("insert into settings(opt,val) values('xlguihua',0)");//设置驾驶告警
		db.execSQL("insert into settings(opt,val) values('monitor',0)");//设置安全监控
		db.execSQL("insert into settings(opt,val) values('zhixingmonitor',0)");//设置执行安全监控
		db.execSQL("insert into settings(opt,val) values('resttip',0)");//设置提示休息
		db.execSQL("insert into settings(opt,val) values('kmtx',0)");//设置上一段路提示
		db.execSQL("insert into settings(opt,val) values('daytime',700)");
		db.execSQL("insert into settings(opt,val) values('nighttime',1900)");
		db.execSQL("insert into settings(opt,val) values('rb1',1)");//设置百度直达通道
		db.execSQL("insert into settings(opt,val) values('rb2',1)");//设置语音播报
		db.execSQL("insert into settings(opt,val) values('rb3',1)");//设置路况提示播放
		db.execSQL("insert into settings(opt,val) values('startorclose',0)");//设置执行自动日夜切换
		db.execSQL("insert into settings(opt,val) values('search_setting',0)");//设置搜索列表的排序，查询的范围
		db.execSQL("insert into settings(opt,val) values('map3d',0)");//设置3D
		db.execSQL("insert into settings(opt,val) values('radius',2)");//周边设置
		db.execSQL("insert into settings(opt,val) values('fontsize',0)");//信息字体
		db.execSQL("insert into settings(opt,val) values('nevershow',0)");
		db.execSQL("insert into settings(opt,val) values('delay', 2)");//超速的判断
		db.execSQL("insert into settings(opt,val) values('mapfontsize',0)");//信息字体
		db.execSQL("insert into settings(opt,val) values('mapzoom',4)");//地图缩放等级
		db.execSQL("insert into settings(opt,val) values('isAutoCity',0)");//是否自动更换城市
	}

	/**
	 * Static, so it is shared by every instance and is true again only in a new process; setCity
	 * clears it after its first call.
	 */
	private static boolean isFirst = true;

	/**
	 * Returns true only when the use row holds 0. An empty table or a null database gives false,
	 * and after updateUseFirst sets the row to 1 it returns false.
	 */
	public boolean isUseFirst()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return false;
		
		String[] columns = { "useFirst" };
		Cursor c = db.query( "use", columns, null, null,	null, null, null );
		
		c.moveToFirst();
		boolean val = false;
		
		if ( c.getCount() > 0 )
		{
			if ( c.getInt(0) == 0 )
			{
				val = true;
			}
			else
			{
				val = false;
			}
		}
		
		c.close();
		
		return val;
	}
	
	/**
	 * Reports true once the update has run, even if the use table had no row to change.
	 */
	public boolean updateUseFirst()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return false;
		
		String sql = "update use set useFirst =1";		
		db.execSQL( sql );
		return true;
	}
	
	/**
	 * Upsert keyed by picName. An existing row is rewritten only when the title differs, and title
	 * must be non-null in that case because equals is called on it.
	 */
	public void savePhotoTitle(String picName, String title)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		String[] columns = { "title" };
		String[] args = { picName };
		Cursor c = db.query( "photo_title", columns, "picName=?", args, null, null, null );
		
		c.moveToFirst();
		
		if ( c.getCount() > 0 )
		{
			if ( !title.equals(c.getString(0)) )
			{
				ContentValues values = new ContentValues();
				values.put( "title", title );
				String[] args2 = { picName };
				db.update( "photo_title", values, "picName=?", args2 );
			}
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put( "picName", picName );
			values.put( "title", title );
			db.insert( "photo_title", null, values );
		}
		
		c.close();
	}
	
	/**
	 * A stored title wins. Otherwise the title comes from the file name: "trip-3.jpg" becomes
	 * "trip" (text before the first dash), and "trip.jpg" becomes "trip" (text before the first
	 * dot).
	 */
	public String getPhotoTitle(String picName)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return null;
		
		String title;
		String[] columns = { "title" };
		String[] args = { picName };
		Cursor c = db.query( "photo_title", columns, "picName=?", args, null, null, null );
		
		c.moveToFirst();
		
		if ( c.getCount() > 0 )
		{
			title = c.getString(0);
		}
		else
		{			
			// The test is "> 0", so a dash at index 0 does not count and the dot branch is used.
			// Names reaching that branch are expected to contain a dot.
			if(picName.indexOf("-")>0)
			{
				title = picName.substring(0,picName.indexOf("-"));
			}
			else
			{
				title =picName.substring(0,picName.indexOf("."));
			}
		}
		
		c.close();

		return title;
	}
	
	public boolean isPhotoUpload(String picName)
	{

		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return false;
		
		String[] columns = { "picName" };
		String[] args = { picName };
		Cursor c = db.query( "photo_upload", columns, "picName=?", args, null, null, null );
		
		c.moveToFirst();
		
		boolean ret = false;
		
		if ( c.getCount() > 0 )
		{
			ret = true;
		}
		
		c.close();

		return ret;
	}
	
	/**
	 * Checks first because picName is the primary key of photo_upload, so a second insert of the
	 * same name would be rejected.
	 */
	public void savePhotoUpload(String picName)
	{
		if ( !isPhotoUpload(picName) )
		{
			SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
			if ( db == null )
				return;
			
			ContentValues values = new ContentValues();
			values.put( "picName", picName );
			db.insert( "photo_upload", null, values );
		}
	}
	
	// 判断imsi是否已经注册过
	public boolean isMobileRegisted(String imsi)
	{
		// Existence check only; false also covers an unavailable database.
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return false;
		
		String[] columns = { "imsi" };
		String[] args = { imsi };
		Cursor c = db.query( "registerImsi", columns, "imsi=?", args, null, null, null );
		
		c.moveToFirst();
		
		boolean ret = false;
		
		if ( c.getCount() > 0 )
		{
			ret = true;
		}
	
		c.close();
		return ret;
	}
	
	public void saveMobileRegisted(String imsi)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		ContentValues values = new ContentValues();
		values.put( "imsi", imsi );
		// imsi is the primary key, so inserting a number already present makes
		// SQLiteDatabase.insert return -1 instead of adding a row.
		db.insert( "registerImsi", null, values );
	}

	// 删除已注册的imsi
	public void deleteRegisterIMSI()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;

		// No where clause: clears the registration for every IMSI, not just the current card.
		db.delete( "registerImsi", null, null );
	}

	// 已登录的用户名，未登录时为null
	public String getNickName()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return null;

		String nick = null;
		Cursor c = db.query( "amount", new String[] { "nick" }, null, null, null, null, null );
		// moveToFirst returns false on an empty table, which leaves nick null. Only the first row
		// is read, and insertAmount keeps at most one.
		if ( c.moveToFirst() )
			nick = c.getString(0);
		c.close();
		return nick;
	}

	// 保存登录的帐号，替换原有的；密码只存加盐散列，不存明文
	public boolean insertAmount(String nick, String pwd)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return false;

		// Deleting everything first keeps amount at a single row, the latest account.
		db.delete( "amount", null, null );
		ContentValues values = new ContentValues();
		values.put( "nick", nick );
		// hashPwd returns null if the key factory fails, and the pwd column is then stored as
		// null.
		values.put( "pwd", hashPwd(pwd) );
		// insert returns the new row id or -1, so true means the row was written.
		return db.insert( "amount", null, values ) != -1;
	}

	// 密码的PBKDF2散列，存为“盐:散列”（十六进制）
	private static String hashPwd(String pwd)
	{
		try {
			// A fresh 16-byte salt on each call means the same password yields a different stored
			// string each time. A check must split off the salt and recompute with the same
			// parameters.
			byte[] salt = new byte[16];
			new SecureRandom().nextBytes(salt);
			// PBKDF2 with HMAC-SHA1, 1000 iterations and a 160-bit key gives a 20-byte hash.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(pwd.toCharArray(), salt, 1000, 160)).getEncoded();
			// BigInteger(1, …) reads the bytes as an unsigned number, and the widths pad with
			// zeros: 16 salt bytes become 32 hex digits and 20 hash bytes become 40. For example,
			// a salt starting with byte 0x00 still shows as "00…", so the string is always 73
			// characters.
			return String.format("%032x:%040x", new BigInteger(1, salt), new BigInteger(1, hash));
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	// 本机手机卡保存的号码，没有时为null
	public String getMdn()
	{
		// Skips the query and returns null when no IMSI is known for this device.
		return Constant.imsi == null ? null : getMDN(Constant.imsi);
	}
	
	// 得到Imsi对应的Mdn
	public String getMDN(String imsi)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return null;
		
		String mdn = null;
		String[] columns = { "mdn" };
		String[] args = { imsi };
		String selection = "imsi=?";
		// Rows with the same imsi are not merged elsewhere, so only the first match's mdn is
		// returned.
		Cursor c = db.query( "cardInfo", columns, selection, args, null, null, null );
		
		c.moveToFirst();
		
		if ( c.getCount() > 0 )
		{
			mdn = c.getString(0);
		}
	
		c.close();
		return mdn;
	}
	
	// 得到所有n组mdn和imsi
	public MobileCard[] getMobileCard()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return (MobileCard[])null;
		
		// Stays null when cardInfo is empty, so callers get null rather than a zero-length array.
		MobileCard[] cardList = (MobileCard[])null;
		String[] columns = { "mdn", "imsi" };
		Cursor c = db.query( "cardInfo", columns, null, null, null, null, null );
		
		c.moveToFirst();
		
		if ( c.getCount() > 0 )
		{
			cardList = new MobileCard[c.getCount()];
			// Each pass reads the current row and then advances, filling the array in cursor
			// order, one card per row.
			for(int i = 0; i < c.getCount(); i++)
			{
				MobileCard card = new MobileCard(c.getString(0),c.getString(1));
				cardList[i] = card;
				c.moveToNext();
			}
		}
	
		c.close();
		return cardList;
	}
	
	// 保存mdn，imsi
	public void saveCardInfo(String mdn, String imsi)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		String[] columns = { "mdn" };
		String[] args = { imsi };
		String selection = "imsi=?";
		Cursor c = db.query( "cardInfo", columns, selection, args, null, null, null );
		
		c.moveToFirst();
		
		// Upsert keyed by imsi. The update uses the same selection, so it rewrites mdn on every
		// row with that imsi. mdn must be non-null when a row exists.
		if ( c.getCount() > 0 )
		{
			String old_mdn = c.getString(0);
			if ( !mdn.equals(old_mdn))
			{
				ContentValues values = new ContentValues();
				values.put( "mdn", mdn );
				db.update( "cardInfo", values, selection, args );
			}
		}
		else				
		{
			ContentValues values = new ContentValues();
			values.put( "mdn", mdn );
			values.put( "imsi", imsi );
			db.insert( "cardInfo", null, values );
		}
		
		// Set whichever branch ran, so Constant.mdn follows the last saved card even when the
		// stored value was unchanged.
		Constant.mdn = mdn;
		
		c.close();
	}
	
	// 保存注册信息
	public void saveRegister(String mdn)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		ContentValues values = new ContentValues();
		values.put( "mdn", mdn );
		// registerMDN has no key, so saving the same number twice adds a second row; isRegisted
		// only tests that at least one exists.
		db.insert( "registerMDN", null, values );
	}
	
	// 判断该手机号码是否已经注册过
	public boolean isRegisted(String mdn)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return false;
		
		String[] columns = { "mdn" };
		String[] args = { mdn };
		Cursor c = db.query( "registerMDN", columns, "mdn=?", args, null, null, null );
		
		c.moveToFirst();
		
		boolean ret = false;
		
		if ( c.getCount() > 0 )
		{
			ret = true;
		}
	
		c.close();
		return ret;
	}
	
	// 兴趣点详情页收藏的兴趣点 (名称, 编号)
	private SQLiteDatabase getPoiColDB()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db != null )
			db.execSQL( "create table if not exists poiCol( poiName text, id Integer )" );
		return db;
	}

	public boolean isExitInPoiCol(String name)
	{
		SQLiteDatabase db = getPoiColDB();
		if ( db == null )
			return false;
		
		Cursor c = db.query( "poiCol", new String[] { "id" }, "poiName=?", new String[] { name }, null, null, null );
		// Only the row count matters, so the cursor is never positioned.
		boolean ret = c.getCount() > 0;
		c.close();
		return ret;
	}

	public void addPoiCol(String name, int id)
	{
		SQLiteDatabase db = getPoiColDB();
		if ( db == null )
			return;
		
		ContentValues values = new ContentValues();
		values.put( "poiName", name );
		values.put( "id", id );
		// No duplicate check here; isExitInPoiCol tells whether the name is already stored.
		db.insert( "poiCol", null, values );
	}
	
	public void updCenterPoints(int x, int y)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		// No where clause, so every row in centerpoint is rewritten. The ints are concatenated
		// directly, which needs no quoting.
		String sql = "update centerpoint set x ="+x+", y = "+y;		
		db.execSQL( sql );
	}
	
	public int[] getCenterPoints()
	{
		// Reads through the writable handle and relies on the row seeded by onCreate being
		// present.
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return (int[])null;

		int[] val;
		val = new int[2];
		String[] columns = { "x", "y" };
		Cursor c = db.query( "centerpoint", columns, null, null, null, null, null );
		
		c.moveToFirst();
		
		val[0] = c.getInt(0);
		val[1] = c.getInt(1);
		
		c.close();
		
		return val;
	}
	
	/**
	 * Synchronized on this instance only. It returns -1 both for a missing option and for a null
	 * database, so a stored value of -1 cannot be told apart from either.
	 */
	public synchronized int getSetting( String opt )
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return -1;
		
		String[] columns = { "val" };
		String[] args = { opt };
		Cursor c = db.query( "settings", columns, "opt=?", args, null, null, null );
		
		c.moveToFirst();
		int val = -1;
		if ( c.getCount() > 0 )
		{
			val = c.getInt(0);
		}
		c.close();
		return val;
	}

	/**
	 * null when the option has no row; setCity uses this to detect its cityInit marker.
	 */
	public String getSettings_text( String opt )
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return null;
		
		String[] columns = { "val" };
		String[] args = { opt };
		Cursor c = db.query( "settings_text", columns, "opt=?", args, null, null, null );
		
		c.moveToFirst();
		String val = null;
		if ( c.getCount() > 0 )
		{
			val = c.getString(0);
		}
		c.close();
		return val;
	}
	
	/**
	 * opt is the primary key of settings, so these insert helpers suit databases whose settings
	 * table lacks the option. When the row already exists, execSQL raises a constraint error.
	 */
	public void insertRaduis()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		db.execSQL( "insert into settings(opt,val) values('radius',2)");
		
	}
	
	public void insertFonstSize()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		db.execSQL( "insert into settings(opt,val) values('fontsize',0)");
		
	}
	
	public void insertMapFonstSize()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		db.execSQL( "insert into settings(opt,val) values('mapfontsize',0)");
		
	}

	public void insertNeverShow()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		db.execSQL( "insert into settings(opt,val) values('nevershow',0)");
		
	}
	
	public void insertDelay()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		db.execSQL( "insert into settings(opt,val) values('delay',2)");
		
	}
	
	/**
	 * Changes an existing option only. An option with no row is left absent, because update
	 * touches zero rows and nothing is inserted.
	 */
	public void updSetting( String opt, int val )
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		ContentValues values = new ContentValues();
		values.put( "val", val );
		String[] args2 = { opt };	
		db.update( "settings", values, "opt=?", args2 );	
	}
	
	public void updSetting_text( String opt, String val )
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		ContentValues values = new ContentValues();
		values.put( "val", val );
		String[] args2 = { opt };	
		db.update( "settings_text", values, "opt=?", args2 );	
	}
	
	public void setCity(String cityname, int citycode, String bussiness_item)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		ContentValues values = new ContentValues();
		values.put( "city_name", cityname );
		values.put( "city_code", citycode );
		String[] args2 = { bussiness_item };	
		// Changes only the named business item; the first-call block below may then widen the
		// change to every item.
		db.update( "city_choose", values, "bussiness_item=?", args2 );
		
		// 首次设置城市时同时更新所有业务项
		if(isFirst)
		{
			// The first setCity call on this install copies the same city to every business
			// item, not just the one named. A cityInit row in settings_text records that it has
			// happened, so later processes leave the other items alone.
			if ( getSettings_text( "cityInit" ) == null )
			{
				// A null where clause rewrites every business item, the named one included.
				db.update( "city_choose", values, null,null );
				ContentValues flag = new ContentValues();
				flag.put( "opt", "cityInit" );
				flag.put( "val", "1" );
				db.insert( "settings_text", null, flag );
			}
			isFirst = false;
		}
	}
	
	/**
	 * Same lookup as getSetting("method"), but it returns 0 when the database is null, and it
	 * reads the row without a count check because onCreate seeds it.
	 */
	public int getMethod()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return 0;
		String[] columns = { "val" };
		String[] args = { "method" };
		Cursor c = db.query( "settings", columns, "opt=?", args, null, null, null );
		
		c.moveToFirst();
		int val=c.getInt(0);
		
		c.close();
		
		return val;

	}
	
	public void saveSpecName( String name, int id )
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		ContentValues values = new ContentValues();
		// The name goes into the address column; the poiName label seeded by onCreate is kept.
		values.put( "address", name );
		
		// The id is bound as text. The id column's integer affinity lets "1" compare equal to the
		// stored 1.
		String[] args2 = { (new Integer(id)).toString() };

		db.update( "specPoi", values, "id=?", args2 );	
		
	}
	
	public void saveCollectionName( String name,int id )
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		ContentValues values = new ContentValues();
		values.put( "poiName", name );
		
		String[] args2 = { (new Integer(id)).toString() };

		// Renames one collection entry by id; an id with no row changes nothing.
		db.update( "collection", values, "id=?", args2 );	
		
	}
	
	public void saveCollection( String name,String address,int id )
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		ContentValues values = new ContentValues();
		values.put( "poiName", name );
		values.put( "address", address );

		String[] args2 = { (new Integer(id)).toString() };

		// Updates name and address together and leaves the stored position unchanged.
		db.update( "collection", values, "id=?", args2 );	
		
	}
	
	public void saveSpec( PoiBase poi, int id )
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		ContentValues values = new ContentValues();
		// As in saveSpecName, the place name fills the address column, and x and y become lon and
		// lat.
		values.put( "address", poi.name );
		values.put( "lon", poi.x );
		values.put( "lat", poi.y );
		
		String[] args2 = { (new Integer(id)).toString() };

		db.update( "specPoi", values, "id=?", args2 );		
	}

	public void saveMethod( int method )
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		ContentValues values = new ContentValues();
		values.put( "val", method );
		String[] args2 = { "method" };	
		db.update( "settings", values, "opt=?", args2 );	
		
	}

	/**
	 * Always returns a two-element array; both entries are null when the item has no row.
	 * city_code is read as a string, so a stored 110000 comes back as "110000".
	 */
	public synchronized String[] getCity(String bussiness_item )
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return (String[])null;

		String[] columns = { "city_name","city_code" };
		String[] args = { bussiness_item };
		Cursor c = db.query( "city_choose", columns, "bussiness_item=?", args, null, null, null );
		
		c.moveToFirst();
		String[] val;
		val = new String[2];
		if ( c.getCount() > 0 )
		{
			val[0] = c.getString(0);
			val[1] = c.getString(1);
		}
		c.close();
		return val;

	}
	
	
	/**
	 * Rejects by name alone: an entry with the same poiName but other coordinates still blocks the
	 * add. Otherwise it defers to addCol, which checks position and name together.
	 */
	public boolean addCol_notRepeat(PoiBase poi,boolean isCol)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return false;
		
		boolean res;
		String table = isCol?"collection":"history";
		String[] columns = { "id" };
		String[] args = { poi.name };
		Cursor c = db.query( table, columns, "poiName=?", args, null, null, null );
		
		if(c.getCount()>0)//如果发现了相同的收藏夹或记录就不增加新的
		{
			c.close();
			res = false;
		}
		else
		{
			c.close();
			res = addCol(poi,isCol);
		}
		
		return res;

	}
	
	/**
	 * Returns false when the same position and name are already in the list. Otherwise it trims
	 * the list to make room, takes the next id from idx, and inserts. For example, history holds
	 * ids 3 to 12 and idx is 12: id 3 is deleted, idx becomes 13, and the new row gets id 13, so
	 * ten rows remain.
	 */
	public boolean addCol(PoiBase poi,boolean isCol)
	{

		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return false;
		
		boolean res;
		String table = isCol?"collection":"history";
		String[] columns = { "id" };
		// Argument order matches the placeholders: lon, lat, then poiName.
		String[] args = { (new Integer(poi.x)).toString(),(new Integer(poi.y)).toString(),poi.name };
		Cursor c = db.query( table, columns, "lon=? and lat=? and poiName=?", args, null, null, null );
		
		if(c.getCount()>0)//如果发现了相同的收藏夹或记录就不增加新的
		{
			res = false;
			c.close();
		}
		else
		{
			c.close();
			
			db = MainInfo.GetInstance().getReadableDatabase();
			// Sorted by id ascending, so the first row is the oldest entry, the one removed when
			// the cap is reached.
			c = db.query( table, columns, null, null, null, null, "id" );
			
			int max = MAXNUM_COLLETION;
			int num = c.getCount();
			
			//判断纪录数量是否超出限制，是则删除以前内容
			if(!isCol)
			{
				max = MAXNUM_HISTORY;
				if(num>=max)//纪录数量超过最大限制，删掉最早的纪录：数据库取出的纪录是按id从小到大排序的
				{
					c.moveToFirst();
					int id = c.getInt(0);
					onExecSQL("delete from history where id="+id);
				}
			}
			else
			{
				if(num>=max)
				{
					c.moveToFirst();
					int id = c.getInt(0);
					onExecSQL("delete from collection where id="+id);
				}
			}
			
			c.close();
			
			String[] columns1 = { "tableid" };
			String[] args1 = { table };
			
			db = MainInfo.GetInstance().getReadableDatabase();
			c = db.query( "idx", columns1, "tablename=?", args1, null, null, null );
			
			c.moveToFirst();
			int id = c.getInt(0);
			c.close();
			id++;
			
			// The counter is written before the insert, so ids keep rising even after old rows are
			// deleted and are never reused.
			onExecSQL("update idx set tableid="+id+" where tablename='"+table+"'");

			ContentValues values = new ContentValues();
			values.put( "id", id );
			values.put( "poiName", poi.name );
			// A null address is stored as an empty string.
			values.put( "address", poi.address==null?"":poi.address );
			values.put( "lon", poi.x );
			values.put( "lat", poi.y );
			db.insert( table, null, values );
			
			
			res = true;
			
		}
		
		return res;

	}
	
	
	/**
	 * Runs the string as given, with no bind arguments; callers build the SQL themselves.
	 */
	public void onExecSQL( String sql )
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		db.execSQL( sql );

	}
	
	public void dropTable(String tName)
	{

		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		// "if exists" makes dropping an absent table a no-op; the name is concatenated into the
		// statement.
		String sql = "drop table if exists "+tName;
		db.execSQL( sql );

	}
	
  /**
   * Resets each settings option to the value onCreate seeds. Because these are updates, an option
   * missing from the table stays missing, and cities, settings_text and the lists are not touched.
   */
  public void onCreateSettings()
  {

	  SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
	  if ( db == null )
		  return;
	  
	  db.execSQL( "update settings set val=5 where opt='vol'");//设置语音音量
	  db.execSQL( "update settings set val=0 where opt='mapcolor'");//设置地图颜色
	  db.execSQL( "update settings set val=0 where opt='method'");
	  db.execSQL( "update settings set val=1 where opt='isTimeShort'");
	  db.execSQL( "update settings set val=0 where opt='isLight'");
	  db.execSQL( "update settings set val=0 where opt='isEludeFee'");
	  db.execSQL( "update settings set val=0 where opt='GPS'");
	  db.execSQL( "update settings set val=0 where opt='monivol'");
	  db.execSQL( "update settings set val=0 where opt='zhouye'");
	  db.execSQL( "update settings set val=120 where opt='caosu1'");//设置高速公路超速界限
	  db.execSQL( "update settings set val=80 where opt='caosu2'");//设置城市快道超速界限
	  db.execSQL( "update settings set val=60 where opt='caosu3'");//设置城市普通道路超速界限
	  db.execSQL( "update settings set val=0 where opt='guibi'");//设置电子狗	   	  
	  db.execSQL( "update settings set val=0 where opt='xlguihua'");//设置驾驶告警	  
	  db.execSQL( "update settings set val=0 where opt='monitor'");//设置安全监控
	  db.execSQL( "update settings set val=0 where opt='zhixingmonitor'");//设置安全监控
	  db.execSQL( "update settings set val=0 where opt='resttip'");//设置提示休息
	  db.execSQL( "update settings set val=0 where opt='kmtx'");//设置上一段路提示
	  db.execSQL( "update settings set val=700 where opt='daytime'");
	  db.execSQL( "update settings set val=1900 where opt='nighttime'");
	  db.execSQL( "update settings set val=1 where opt='rb1'");//设置百度直达通道
	  db.execSQL( "update settings set val=1 where opt='rb2'");//设置语音播报
	  db.execSQL( "update settings set val=1 where opt='rb3'");//设置路况提示播放	  
	  db.execSQL( "update settings set val=0 where opt='startorclose'");//设置执行自动日夜切换
	  db.execSQL( "update settings set val=0 where opt='map3d'");//设置3D
	  db.execSQL( "update settings set val=0 where opt='search_setting'");//设置搜索列表的排序，查询的范围
	  db.execSQL( "update settings set val=2 where opt='radius'");//周边设置
	  db.execSQL( "update settings set val=0 where opt='fontsize'");//信息字体
	  db.execSQL( "update settings set val=0 where opt='nevershow'");
	  db.execSQL( "update settings set val=2 where opt='delay'");
	  db.execSQL( "update settings set val=0 where opt='mapfontsize'");//信息字体
	  db.execSQL( "update settings set val=4 where opt='mapzoom'");//地图缩放等级
	  db.execSQL( "update settings set val=0 where opt='isAutoCity'");//是否自动更换城市
  }	

	public Vector<PoiInDB> getColList(boolean isCol)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if(db == null)
		{
			return new Vector<PoiInDB>();
		}
		
		String[] columns = { "id", "poiName", "address", "lon", "lat" };
		
		String table = isCol?"collection":"history";
		Cursor c;
		Vector<PoiInDB> vec = new Vector<PoiInDB>();
		
		// Descending id order returns the newest entry first, since addCol hands out increasing
		// ids.
		c = db.query( table, columns, null, null, null, null, "id desc" );
		
		c.moveToFirst();
		
		for(int i = 0;i < c.getCount() ;++i)
		{
			// Builds each entry from id, name, address and position; the third PoiBase argument is
			// always null here.
			vec.add(new PoiInDB(c.getInt(0), new PoiBase( c.getString(1), c.getString(2), null, c.getInt(3), c.getInt(4) )));
			
			c.moveToNext();
		}			

		c.close();
		
		return vec;
	}

	public Vector<PoiInDB> getSpecList()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if(db == null)
		{
			return new Vector<PoiInDB>();
		}
		String[] columns = { "id", "poiName", "address", "lon", "lat" };
		
		Cursor c;
		Vector<PoiInDB> vec = new Vector<PoiInDB>();
		
		// Ascending id order returns the special places in their seeded order, 0 to 3.
		c = db.query( "specPoi", columns, null, null, null, null, "id" );
		
		c.moveToFirst();
		
		for(int i = 0;i < c.getCount() ;++i)
		{
			vec.add(new PoiInDB(c.getInt(0), new PoiBase( c.getString(1), c.getString(2), null, c.getInt(3), c.getInt(4) )));
			
			c.moveToNext();
		}			

		c.close();
		
		return vec;
	}
	
	public void saveDesPoint(int x, int y , String strName)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		ContentValues values = new ContentValues();
		values.put( "x", x);
		values.put( "y", y );
		// A null name is replaced by a fixed label so the row always has one.
		values.put( "poiname", strName==null ? "地图点选的目的地":strName );
		
		// Clearing first keeps destpoint at a single row, the last destination saved.
		db.execSQL( "delete from destpoint");
		db.insert("destpoint", null, values);
	}
	
	public PoiBase getDesPoint()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return null;

		String[] columns = { "x", "y","poiname" };
		Cursor c = db.query( "destpoint", columns, null, null, null, null, null );
		
		c.moveToFirst();
		// An empty table gives null, which callers can read as "no destination".
		if(c.getCount() <= 0){c.close();return null;}			
		
		// Only name and position are filled; address stays null.
		PoiBase mapcor = new PoiBase( c.getString(2), null, null, c.getInt(0), c.getInt(1) );
		c.close();
		return mapcor;
	}
	
	public void delDestPoint()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		// Any failure of the delete is printed and swallowed, so callers never see it.
		try
		{
			db.execSQL( "delete from destpoint");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}	
	
	public void saveNaviDesPoint(int x, int y , String strName)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		ContentValues values = new ContentValues();
		values.put( "x", x);
		values.put( "y", y );
		values.put( "poiname", strName==null ? "地图点选的目的地":strName );
		
		// Same single-row pattern as saveDesPoint, for the navigation destination table.
		db.execSQL( "delete from navidestpoint");
		db.insert("navidestpoint", null, values);
	}
	
	public PoiBase getNaviDesPoint()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return null;

		String[] columns = { "x", "y","poiname" };
		Cursor c = db.query( "navidestpoint", columns, null, null, null, null, null );
		
		c.moveToFirst();
		// null when no navigation destination is stored.
		if(c.getCount() <= 0){c.close();return null;}			
		
		PoiBase mapcor = new PoiBase( c.getString(2), null, null, c.getInt(0), c.getInt(1) );
		c.close();
		return mapcor;
	}
	
	public void delNaviDestPoint()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;

		// Unlike delDestPoint, errors here propagate to the caller.
		db.execSQL( "delete from navidestpoint");
	}	
	
	public void saveNaviPOJ(int id, int x, int y , String strName)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		ContentValues values = new ContentValues();
		values.put( "id", id);
		values.put( "x", x);
		values.put( "y", y );
		values.put( "poiname", strName==null ? "地图点选地点":strName );
		
		String[] columns = { "x", "y" }; 
		String[] args = { id+"" };
		// The existing row for this id is looked up to choose between update and insert.
		Cursor c = db.query( "poj", columns, "id=?", args, null, null, null );
		c.moveToFirst();

		// An update happens only when the first match has x and y both above 0. A row with id 1
		// and x 0 is left in place and a new id 1 row is added beside it.
		if(c.getCount()>0 && c.getInt(0)>0 && c.getInt(1)>0)
		{
			String[] args2 = { id+"" };	
			db.update( "poj", values, "id=?", args2 );	
		}else
		{
			db.insert("poj", null, values);
		}
		c.close();
	}
	
	public ArrayList<PoiBase> getNaviPOJ()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db == null )
			return null;

		String[] columns = { "id", "x", "y","poiname" };
		Cursor c = db.query( "poj", columns, null, null, null, null, null );
		
		c.moveToFirst();
		// An empty table gives null, not a list of three nulls.
		if(c.getCount() <= 0){c.close();return null;}			
		
		ArrayList<PoiBase> pois = new ArrayList<PoiBase>();

		// Three pre-filled null slots let set() place entries by id.
		for(int i=0; i<3; i++)
		{
			pois.add(null);
		}
			
		// 按id放到对应位置
		for(int i=0; i<c.getCount(); i++)
		{
			// The stored id is the slot index, so ids must lie between 0 and 2. Rows sharing an id
			// overwrite each other, and the last one in cursor order wins.
			pois.set(c.getInt(0),new PoiBase( c.getString(3), null, null, c.getInt(1), c.getInt(2) ));
			c.moveToNext();
		}
		
		c.close();
		return pois;
	}
	
	public void delNaviPOJ()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		db.execSQL( "delete from poj");
	}	
	
	public int getMapZoom()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		// Returns 4 when the database is null but -1 when the mapzoom row is missing.
		if ( db == null )
			return 4;
		
		String[] columns = { "val" };
		String[] args = { "mapzoom" };
		Cursor c = db.query( "settings", columns, "opt=?", args, null, null, null );
		
		c.moveToFirst();
		int val = -1;
		if ( c.getCount() > 0 )
		{
			val = c.getInt(0);
		}
		c.close();

		return val;
	}
	
	public void updateMapZoom(int zoom)
	{
		updSetting("mapzoom",zoom);
	}
	
	public void insertMapZoom()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		// Like the other insert helpers, this is for databases lacking the row; with opt as the
		// primary key, a second insert raises a constraint error.
		db.execSQL( "insert into settings(opt,val) values('mapzoom',4)");
	}
	
	
	public void insertAutoCity()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null )
			return;
		
		// Adds the isAutoCity option with value 0, under the same rule as the other insert
		// helpers.
		db.execSQL( "insert into settings(opt,val) values('isAutoCity',0)");
	}
}
