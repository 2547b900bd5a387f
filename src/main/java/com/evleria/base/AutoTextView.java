/*
 * Auto-complete text field whose suggestions come from the inputHis table in the database that
 * MainInfo provides. getStrings reads every saved keyword. The reset methods build a new
 * ArrayAdapter from that list, either unfiltered, filtered by a word, or merged with a list from
 * the caller, and they record in flagNullAdapter whether an adapter was installed. addSearchKey
 * trims and upper-cases a keyword, stores it as the newest row and caps the history. It takes each
 * new _id from a counter kept in key_idx by getId.
 */
package com.evleria.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.evleria.navi.MainInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：这是自动完成的View类，向用户提供输入关键字的历史。
 */
public class AutoTextView extends AutoCompleteTextView{

	/**
	 * When a keyword is added and the table holds exactly this many rows, the row with the
	 * smallest _id is deleted first.
	 */
	private final static int MAXNUM_HISTORY	= 20;
	public boolean firstClickFlag				= true;
	/**
	 * The constructor and the reset methods set this false when they install an adapter. The
	 * constructor, resSetAdapterFromDB and resSetDBAdapter set it true when there were no strings
	 * to use.
	 */
	public boolean flagNullAdapter			= true;  //只是标示。

	
	/**
	* @param context
	*  构造函数。
	*/
	public AutoTextView(Context context) {
		super(context);
		//下拉列表的宽度设为设备的宽度
		DisplayMetrics dp = getResources().getDisplayMetrics();
		int length = dp.widthPixels;
		String[ ] strings = getStrings();
		if( strings != null){
			ArrayAdapter<String> adapter = new ArrayAdapter<String>( this.getContext(), android.R.layout.simple_dropdown_item_1line, strings );
			this.setAdapter( adapter );
			flagNullAdapter = false;
		} else {
			flagNullAdapter = true;
		}
		// The built-in filtering starts only after 100 typed characters, so shorter input does not
		// replace the list the reset methods installed.
		this.setThreshold( 100 );
		this.setDropDownWidth(length);
		this.setHorizontallyScrolling(true);
		this.firstClickFlag		= true;
	}
	/**
	* @return boolean
	* @param 键盘响应，进行联想的处理。
	*/
	public boolean resSetAdapterFromDB(String word)
	{
		String[ ] strings = getStrings();
		// word must not be null, because its length is read before anything else.
		int wordLen = word.length();
		List<String> tempList = new ArrayList<String>();
		if(strings != null){
			for(int i=0;i<strings.length;i++){
				// An entry is kept only if it contains word and is strictly longer than it, so an
				// exact match is left out. Matching is case-sensitive, and addSearchKey stores
				// keywords in upper case.
				if(strings[i].indexOf(word) >= 0 && strings[i].length() > wordLen){
					tempList.add(strings[i]);
				}
			}
			if(tempList.size() > 0){
				String[] newStrings = new String[tempList.size()];
				for(int i= 0;i<tempList.size();i++){
					newStrings[i] = tempList.get(i);
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>( this.getContext(), android.R.layout.simple_dropdown_item_1line, newStrings );
				this.setAdapter( adapter );
				flagNullAdapter = false;
				return true;
			}else{
				flagNullAdapter = true;
				return false;
			}
		}else{
			flagNullAdapter = true;
			return false;
		}
	}
	
	/**
	 * Shows the whole history without filtering. It returns false and leaves the adapter unchanged
	 * when the table has no rows or cannot be read.
	 */
	public boolean resSetDBAdapter()
	{
		String[ ] strings = getStrings();
		if( strings != null){
			ArrayAdapter<String> adapter = new ArrayAdapter<String>( this.getContext(), android.R.layout.simple_dropdown_item_1line, strings );
			this.setAdapter( adapter );
			flagNullAdapter = false;
			return true;
		} else {
			flagNullAdapter = true;
			this.setThreshold( 100 );
			return false;
		}
	}
	/**
	* @return boolean
	* @param 键盘响应，进行联想的处理。
	*/
	public boolean reSetAdapter(List<String > strList,String inputWord)
	{
		//根据字符串位置设置
		boolean bsuccess = false;
		String[ ] newStrings = null;
		String[ ] strings = getStrings();
		// Null or empty input returns false before the adapter or flagNullAdapter are touched.
		if( inputWord == null ||  inputWord.length() < 1){
			return bsuccess;
		}
		int lenThreshold =  inputWord.length();
		List<String > tempList = null;
		//删除无用的被过滤掉的搜索记录
		if(strings != null){
			tempList= new ArrayList<String > ();
			for(int i = 0;i<strings.length;i++){
				if(strings[i].indexOf(inputWord) >= 0 && strings[i].length() > lenThreshold){
					tempList.add(strings[i]);
				}
			}
		}
		// This pass runs only when both lists are non-empty. Caller entries no longer than the
		// input are removed from strList itself, so the caller's list is changed. Each remaining
		// caller entry removes one equal history entry, so the same word is not shown twice.
		if(tempList != null && tempList.size() > 0 && strList != null && strList.size() > 0){
			for(int j = 0;j<strList.size();j++){
				String targetStr = strList.get(j);
				if(targetStr.length() > lenThreshold){
					for(int i = 0;i<tempList.size();i++){
						if(targetStr.compareTo(tempList.get(i))==0){
							tempList.remove(i);
							break;
						}
					}
				}else{
					strList.remove(j);
					// Stepping back re-checks the index that the removal just shifted into.
					j--;
				}
			}
		}
		int lenTempList = (tempList== null) ? 0 : tempList.size();
		int lenStrList = (strList == null) ? 0 : strList.size();
		int lenNewStrings = lenTempList+lenStrList ;
		if(lenNewStrings >= 0){
			// Caller entries come first, then the remaining history. For input "AB", strList
			// ["ABC"] and history ["XABY","ABC"], the history's "ABC" is dropped and the result is
			// ["ABC","XABY"].
			newStrings = new String[lenNewStrings];
			int ppos = 0;
			if(strList != null){
				for(int i = 0;i<strList.size();i++){
					newStrings[i] = strList.get(i);
				}
				ppos = strList.size();
			}
			if(tempList != null){
				int j=ppos;
				for(int i= 0;i<tempList.size();i++){
					newStrings[j++] = tempList.get(i);
				}
			}
		}
		if(newStrings != null)
		{
			ArrayAdapter<String> adapter = new ArrayAdapter<String>( this.getContext(), android.R.layout.simple_dropdown_item_1line, newStrings );
			this.setAdapter( adapter );
			flagNullAdapter = false;
			bsuccess = true;
		}else{
			bsuccess = false;
			flagNullAdapter = true;
		}
		return bsuccess;
	}
	/**
	 * 说明：从数据库中获取字符串向量。<br>
	 * 
	 * @return String [ ]
	 */
	private String[ ] getStrings( )
	{
		//数组的初始化
		String[ ] strs = null;
		// Returns null, not an empty array, when there is no database or the table has no rows.
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if( db == null ){
			return strs;
		}
		//查询name字段的内容
		String columns[] = new String[] { "name" };
		// Any exception from the query is treated as a missing table: the table is created and
		// null is returned.
		try
		{
			//输入关键字的表是inputHis
			Cursor c = db.query( "inputHis", columns, null, null, null, null, null );
			if( c != null && c.getCount() > 0){
				strs = new String[c.getCount()];
				// The cursor is walked from its last row to its first, so the array is in reverse
				// query order.
				c.moveToLast();
				for( int i = 0; i < c.getCount();i++ ){
					strs[i] = c.getString( 0 );
					c.moveToPrevious();
				}
			}
			c.close();
		}catch( Exception e ){
			//不存在这张表，新建这个表
			db.execSQL( "create table inputHis ( name text, _id Integer primary key )" );
		}
		return strs;
	}
	/**
	 * 说明：对输入的关键字，更新到数据库中，保存已经输入过的关键字。<br>
	 * 
	 * @param String keyword
	 */
	public void addSearchKey( String keyword )
	{
		//更新到数据库中，保存已经输入过的关键字。
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if(db == null){
			return;
		}
		int  id = -1;
		int  begin = -1;
		int  end = -1;
		//取首字符
		for( int i = 0;i < keyword.length();i++ ){
			// Only the space character is skipped at either end; tabs and other whitespace are
			// kept.
			if( keyword.charAt( i ) != ' ' ){
				begin = i;
				break;
			}
		}
		//取尾字符
		for( int i = keyword.length() - 1;i >= 0;i-- ){
			if( keyword.charAt( i ) != ' ' ){
				end = i;
				break;
			}
		}
		// An empty or all-space keyword returns here without writing anything.
		if(begin == -1 || end == -1){
			return;
		}
		// For "  ab " begin is 2 and end is 3, giving "ab", which is then stored as "AB".
		String searchKey =  keyword.substring( begin, end + 1 );
		searchKey = searchKey.toUpperCase();
		String where = "name=?";
		String[ ] whereArgs = { searchKey };
		String table = "inputHis";
		//查询语句
		Cursor c = db.query(
				table,
				new String[]{ "_id" },
				where,
				whereArgs,
				null,
				null,
				null );
		//查不到记录。
		if( c.getCount() <= 0 )
		{
			//列表已满时，删除最旧的一条。
			c.close();
			// The rows are sorted by _id, so the first row has the smallest id.
			c = db.query( table, new String[]{ "_id" }, null, null, null, null, "_id" );
			int temp = c.getCount();
			if( temp == MAXNUM_HISTORY ){
				c.moveToFirst( );
				temp = c.getInt( 0 );
				db.execSQL( "delete from " + table + " where _id=" + temp );
			}
		} else {
			//自动补齐列表中存在的话，直接删除旧的，加上新的。
			c.moveToFirst( );
			// An existing keyword is deleted and then inserted again with a new id, which makes it
			// the newest row.
			id = c.getInt( 0 );
			db.execSQL( "delete from " + table + " where _id=" + id );
		}
		
		//自动完成的词添加到最新的列表中
		ContentValues cv = new ContentValues( );
		// The id comes from the key_idx counter, not from the inputHis table, so it keeps rising
		// even after rows are deleted.
		cv.put( "_id", getId( "keys", db ) );
		cv.put( "name", searchKey );
		db.insert( table, null, cv );
		//更新adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this.getContext( ), android.R.layout.simple_dropdown_item_1line, getStrings( ) );
		// The adapter is rebuilt from the full history here, and flagNullAdapter is not changed.
		this.setAdapter( adapter );
		//关闭游标
		c.close();
	}
	/**
	 * 说明：为数据表保存ID。<br>
	 * 
	 * @param String tablename
	 * @param SQLiteDatabase db
	 * @return int
	 */
	private int getId( String tablename, SQLiteDatabase db )
	{
		int id = 0;
		String columns[] = new String[] { "tableid" };
		String where = "tablename=?";
		String whereValues[] = new String[] { tablename };
		try
		{
			// If there is no matching row, reading the empty cursor throws and the catch below
			// runs.
			Cursor c2 = db.query( "key_idx", columns, where, whereValues, null, null, null );
			try {
				c2.moveToFirst();
				id = c2.getInt( 0 );
			} finally {
				c2.close();
			}
		}catch( Exception e ){
			// Any failure to create the table is ignored, because the table may already exist. A
			// 'keys' row starting at 0 is then inserted.
			try {
				db.execSQL( "create table key_idx ( tablename text primary key,tableid Integer )" );
			} catch( Exception ex ) {
			}
			db.execSQL( "insert into key_idx( tablename,tableid ) values('keys',0)" );
		}
		// On the first call the counter starts at 0, so this call stores and returns 1 and the
		// next call returns 2.
		id++;

		db.execSQL( "update key_idx set tableid=? where tablename=?", new Object[] { id, tablename } );
		return id;
	}
	
}
