/*
 * Loads a province and city list from a GBK text file once, when the class is initialized, into
 * static collections, and shows it as an expandable list of provinces with their cities. Tapping a
 * city puts its coordinates into the shared MainInfo and brings up the map screen. Other screens
 * read the same static data through getCitys, getProvList and getProvCodeList. The back key
 * distinguishes a short press, which finishes this screen in onKeyUp, from a hold of 1500 ms,
 * after which a timer task opens NewMyPhoto.
 */
package com.evleria.ugc.photo;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.PoiBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class CityListExpand extends ExpandableListActivity {

	/**
	 * Provinces keyed by their AC code, with key 0 for the group that gathers zoneid-0 rows; a
	 * city row finds its parent here by rounding its code down to a multiple of 10000.
	 */
	private static Map<Integer, Province> m_ProvinceList = new HashMap<Integer, Province>();
	/**
	 * Groups in file order; the adapter's group positions and the arrays from getProvList and
	 * getProvCodeList all index into this list.
	 */
	private static ArrayList<Province> m_ProvinceNameList = new ArrayList<Province>();	// 用于列表显示
	/**
	 * Built on the first call to getProvList and then cached; the static loader below always runs
	 * first, since it is part of class initialization.
	 */
	private static String[] provList;	// 省列表名称
	private static int[] provCodeList;		// 省ID列表
	
	/**
	 * Text size for group rows; child rows override it with CITY_MIDDLESIZE.
	 */
	public static int CITY_LARGESIZE = 24;
	public static final float CITY_MIDDLESIZE = 16;

	ExpandableListAdapter mAdapter;
	
	/**
	 * One comma-separated row of the city file; toString returns name, which is the text the list
	 * rows show.
	 */
	public static class CityInfo{
		byte zoneid;
		String shortDec;
		String name;
		int SID;
		int AC;
		/**
		 * Filled from the file's two decimal columns multiplied by 3.6e6 and truncated, e.g. 116.4
		 * becomes 419040000.
		 */
		int mapcoord[]; // x,y
		short citylevel;
		byte taxi,bus,traffic;
		
		private CityInfo(byte zoneid, String shortDec, String name, int SID,
				int AC, int mapcoord[], short citylevel, byte taxi,
				byte bus, byte traffic) {
			this.zoneid = zoneid;
			this.shortDec = shortDec;
			this.name = name;
			this.AC = AC;
			this.mapcoord = mapcoord;
			this.citylevel = citylevel;
			this.taxi = taxi;
			this.bus = bus;
			this.traffic = traffic;
		}
				
		private CityInfo(){}
		
		private CityInfo(String name,int ac)
		{
			this.name = name; this.AC = ac;
		}

		public String toString()
		{
			return name;
		}
	}

    /**
     * A province row; m_Citys starts empty, since the adapter calls size() on it for every group,
     * including a province that no city row follows.
     */
    private static class Province extends CityInfo{
    	List<CityInfo> m_Citys = new ArrayList<CityInfo>();
    	
    	private Province(byte zoneid, String shortDec, String name, int SID,
				int AC, int[] mapcoord, short citylevel, byte taxi,
				byte bus, byte traffic) {
    		super(zoneid, shortDec, name, SID, AC, mapcoord, citylevel, taxi, bus,
    				traffic);
		}
    	
    	public String toString()
    	{
    		return super.toString();
    	}
    }

    private TimerTask task;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      // 消除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.uicity);	// 所见列表布局
		((TextView)findViewById(R.id.title)).setText("地区/城市地图浏览");		
        
        // Set up our adapter
        mAdapter = new MyExpandableListAdapter();
        setListAdapter(mAdapter);
        
        registerForContextMenu(getExpandableListView());
    }

 // [城市列表] 子项目点击
 	@Override
 	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
 		// Group and child positions map straight to m_ProvinceNameList and its m_Citys, the same
 		// lookup the adapter's getChild uses.
 		CityInfo cityInfo = m_ProvinceNameList.get(groupPosition).m_Citys.get(childPosition);
 		// The chosen city's coordinates reach the map through the MainInfo singleton, not through
 		// the intent.
 		MainInfo.GetInstance().setPoiBase(new PoiBase(null, null, cityInfo.mapcoord[0], cityInfo.mapcoord[1]));		
 		// Reuses the intent that launched this screen, so its extras travel on to NaviControler
 		// along with setupcode.
 		Intent intent = getIntent(); 
		intent.setClass(CityListExpand.this, NaviControler.class); 
		intent.putExtra("setupcode", NaviControler.SETUPCODE_MAPPOI);	// 启动标记:地图层
		// With CLEAR_TOP, an existing NaviControler in the task comes forward and the activities
		// above it, this list included, are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);	// 弹到地图界面
		return true;
 	}
 	
	/* 根据省份代码，获取所在城市列表 */
	public static List<CityInfo> getCitys(int provCode)
	{
		Province pro = m_ProvinceList.get(provCode);
		// Returns null for an unknown code, and an empty list for a province without cities.
		if(pro == null) return null;
		else return pro.m_Citys;
	}
	
    public static  String[] getProvList() {
    	// The first call fixes the array; later calls return the same instance, so a caller that
    	// writes into it changes what every other caller sees.
    	if(provList == null) {
    		provList = new String[m_ProvinceNameList.size()];
    		for(int i=0;i<m_ProvinceNameList.size();i++) {
    			provList[i] = m_ProvinceNameList.get(i).name;
    		}
    	}
		return provList;
	}
    
    /* 获取省份ID列表*/
    public static int[] getProvCodeList() {
    	// Parallel to getProvList: index i here holds the AC of the group named at index i there.
    	if(provCodeList == null) {
    		provCodeList = new int[m_ProvinceNameList.size()];
    		for(int i=0;i<m_ProvinceNameList.size();i++) {
    			provCodeList[i] = m_ProvinceNameList.get(i).AC;
    		}
    	}
		return provCodeList;
	}
    /*********************** the following is for get the city data ***********************/
    static{
    	
    	try {
    		System.currentTimeMillis();
    		// Read from a fixed path on external storage in GBK encoding; if the file is missing,
    		// the exception is printed and the lists stay empty, so the screen shows no groups.
    		File cityFile = new File("/sdcard/navito/locdata/citylistdata/citylist_Y.dat");
    		InputStreamReader is = new InputStreamReader(new FileInputStream(cityFile), "gbk");
    		String str;
    		String strArray[];
    		BufferedReader reader = new BufferedReader(is);
    		// Each line carries 11 fields read in order: zoneid, shortDec, name, SID, AC, two
    		// coordinates, citylevel, taxi, bus, traffic. split is used only to peek at field 4,
    		// while the tokenizer consumes the fields one by one; StringTokenizer skips empty
    		// fields, so every field must be non-empty.
    		while((str = reader.readLine()) != null  ){
    			strArray = str.split(",");
    			StringTokenizer tokenizer = new StringTokenizer(str,",");

    			// For example 110000 is a province row, while 110100 is a city that is later filed
    			// under 110000.
    			if(Integer.parseInt(strArray[4])%10000 == 0){//判断是否是省级
    				// new String(getBytes(), "utf8") encodes the decoded text with the default
    				// charset and reads it back as UTF-8; on Android, whose default charset is
    				// UTF-8, this returns the same text.
    				Province pro = new Province(
    						Byte.parseByte(tokenizer.nextToken()),
    						new String(tokenizer.nextToken().getBytes(),"utf8"),
    						new String(tokenizer.nextToken().getBytes(),"utf8"),
    						Integer.parseInt(tokenizer.nextToken()),
    						Integer.parseInt(tokenizer.nextToken()),
    						new int[]{(int)(3.6e6*Double.parseDouble(tokenizer.nextToken())),
    								  (int)(3.6e6*Double.parseDouble(tokenizer.nextToken()))},
    								  Short.parseShort(tokenizer.nextToken()),
    								  Byte.parseByte(tokenizer.nextToken()),
    								  Byte.parseByte(tokenizer.nextToken()),
    								  Byte.parseByte(tokenizer.nextToken()));
	    			// Rows with a nonzero zoneid become their own group; zoneid-0 province rows
	    			// are folded into one group stored under key 0.
	    			if(pro.zoneid != Byte.parseByte("0")){
	    				m_ProvinceList.put(pro.AC, pro);
	    				m_ProvinceNameList.add(pro);
	    			}else{
	    				// Group 0 is created only by a zoneid-0 row met while no province is
	    				// stored yet. That row itself becomes the group, renamed 直辖市, and its
	    				// original name becomes the first child. A zoneid-0 row that comes after
	    				// other provinces takes the else branch, which needs group 0 to exist
	    				// already.
	    				if(m_ProvinceList.isEmpty()){
	    					String tmpDec = pro.name;
	    					pro.name = "直辖市";
	    					m_ProvinceList.put(0, pro);
	    					m_ProvinceNameList.add(pro);
	    					pro.m_Citys = new ArrayList<CityInfo>();
	    					pro.m_Citys.add(new CityInfo(pro.zoneid,
	    							pro.shortDec,
	    							tmpDec,
	    							0,
	    							pro.AC,
	    							pro.mapcoord,
	    							pro.citylevel,
	    							pro.taxi,
	    							pro.bus,
	    							pro.traffic));
	    				}else{
	    					// Later zoneid-0 rows join group 0 as children, keeping their own
	    					// names and codes.
	    					m_ProvinceList.get(new Integer(0)).m_Citys.add(new CityInfo(
	    							pro.zoneid,
	    							pro.shortDec,
	    							pro.name,
	    							0,
	    							pro.AC,
	    							pro.mapcoord,
	    							pro.citylevel,
	    							pro.taxi,
	    							pro.bus,
	    							pro.traffic));
	    				}
	    			}
  				
    			}else {
    				CityInfo city = new CityInfo(
    						Byte.parseByte(tokenizer.nextToken()),
    						new String(tokenizer.nextToken().getBytes(),"utf8"),
    						new String(tokenizer.nextToken().getBytes(),"utf8"),
    						Integer.parseInt(tokenizer.nextToken()),
    						Integer.parseInt(tokenizer.nextToken()),
    						new int[]{(int)(3.6e6*Double.parseDouble(tokenizer.nextToken())),
    								  (int)(3.6e6*Double.parseDouble(tokenizer.nextToken()))},
    								  Short.parseShort(tokenizer.nextToken()),
    								  Byte.parseByte(tokenizer.nextToken()),
    								  Byte.parseByte(tokenizer.nextToken()),
    								  Byte.parseByte(tokenizer.nextToken()));
    				// Integer division drops the last four digits to find the parent:
    				// 110105/10000*10000 = 110000. A city whose parent was not read earlier, or
    				// whose province was folded into group 0, is dropped.
    				Province prov = m_ProvinceList.get(city.AC/10000*10000);
    				if(prov!=null){
    					if(prov.m_Citys == null) prov.m_Citys = new ArrayList<CityInfo>();
    					prov.m_Citys.add(city);
    				}
    			}
    		}	
    		reader.close();
    		is.close();
    		reader = null;
    		is = null;
    	} catch (IOException e) {
    		// Any I/O or parse error stops reading at that line; groups and cities added before it
    		// stay in the lists.
    		e.printStackTrace();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    // java中的内部类，这个内部类是为了你的外部类服务的，所以直接像使用类的一个成员一样来使用这个内部类。
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
    	public static final int CITYINFO_NAMECODE = 1;
		
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return m_ProvinceNameList.get(groupPosition).m_Citys.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are the positions themselves, e.g. the third city of any group has id 2.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
        	 return CityListExpand.m_ProvinceNameList.get(groupPosition).m_Citys.size(); 
        }

        /**
         * Builds a fresh row 64 pixels high on each call; getChildView and getGroupView ignore
         * convertView, so every row shown creates a new TextView.
         */
        public TextView getGenericView() {
            // Layout parameters for the ExpandableListView
        	 AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                     ViewGroup.LayoutParams.FILL_PARENT, 64);	// FILL_PARENT
        	 TextView textView = new TextView(CityListExpand.this);
        	 textView.setLayoutParams(lp);
        	 
            // Center the text vertically
             textView.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
             // Set the text starting position
             textView.setPadding(36, 0, 0, 0);
             textView.setTextSize(CITY_LARGESIZE);
             return textView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            TextView textView = getGenericView();
            textView.setText(getChild(groupPosition, childPosition).toString());
            // Overrides the size set in getGenericView, so cities render at 16 and provinces at
            // CITY_LARGESIZE (24).
            textView.setTextSize(CITY_MIDDLESIZE);
            return textView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return CityListExpand.m_ProvinceNameList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
        	 return CityListExpand.m_ProvinceNameList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            TextView textView = getGenericView();
            // Three leading spaces, on top of the 36-pixel padding, indent group names; child
            // names get only the padding.
            String str = "   "+getGroup(groupPosition).toString();
            textView.setText(str);
            return textView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// While a back-press timer is pending, further key-downs, including the auto-repeat of a
    	// held back key, are ignored here and not passed to super.
    	if(MainInfo.timer != null) return false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Holding back for 1500 ms lets the task open NewMyPhoto; releasing it sooner is
			// caught by onKeyUp, which cancels the task and finishes this screen. The timer is
			// kept in MainInfo, so it is shared outside this activity.
			MainInfo.timer = new Timer();
			task = new TimerTask() {
				public void run() {
					// The task runs on the Timer's thread, so it locks the activity, as the
					// synchronized onKeyUp does; the task != this check drops a run whose task
					// onKeyUp has already cleared.
					synchronized (CityListExpand.this) {
						if (task != this) return;
						task.cancel();task = null;
						MainInfo.timer.cancel(); MainInfo.timer  = null;
					}
					// Started after the shared timer is cleared and outside the lock, so a new
					// back press can schedule again.
					Intent intent = new Intent();
					intent.setClass(CityListExpand.this, NewMyPhoto.class);
					startActivity(intent);
				}
			};
			MainInfo.timer.schedule(task, 1500);
			return false;
		}else{
			return super.onKeyDown(keyCode, event); 
		}
	}
	public synchronized boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only a release while the task is still pending counts as a short press; once the task
		// has fired, both fields are null and the event goes to super.
		if(keyCode == KeyEvent.KEYCODE_BACK && MainInfo.timer != null &&task != null){
			task.cancel();task = null;
			MainInfo.timer.cancel(); MainInfo.timer  = null;
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event); 
	}

}
