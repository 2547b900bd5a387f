/*
 * A search bar panel for the map: a text field with suggestions, plus search, setting, collection
 * and recent buttons. Typing feeds a TextWatcher that cleans the text and fills the field's
 * dropdown from the database or from MapletEngine word lookup. Search starts a local or network
 * POI search with the nested handler, and that handler's 440 case turns the returned strings into
 * m_pois and updates the map-panel manager's state. The panel listens to map status changes while
 * shown: a change posts MSG_RESET, which compares the city under the map center with the stored
 * search city and refreshes the hint when they differ.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evleria.base.AutoTextView;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapletEngine;
import com.evleria.maplet.mapex.MapController;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.tools.SemiFullTransfer;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MapPanelSearch extends LinearLayout implements MapController.MapStatusListener
{
	/**
	 * Equal to -1 as an int, so it cannot clash with the positive message codes the handler also
	 * receives.
	 */
	public static final int MSG_RESET 		= 0xffffffff;	
	
	private AutoTextView m_etInput=null;
	private Button m_btSearch=null;
	private Button m_btSetting=null;
	private Button m_btCollection=null;
	private Button m_btRecent=null;
	/**
	 * Raw result strings from the last 440 message; FormatResult reads them from here.
	 */
	private ArrayList<String> list = null;
	/**
	 * Parsed results of the latest search; set to null when a new search starts and when a search
	 * returns nothing.
	 */
	public  ArrayList<PoiBase> m_pois	=  null;
	private LinearLayout layout1=null;
	private LinearLayout layout2=null;
	private LinearLayout layout3=null;
	private LinearLayout layout4=null;
	/**
	 * True while the hint shows the empty-input warning, so the next real search restores the city
	 * hint first.
	 */
	private boolean m_bResetHint	= false;
	/**
	 * Combined intrinsic width of the collection and recent drawables, which form the bottom row;
	 * SetPos centers the panel with it in landscape.
	 */
	private int m_nPanelWidth		= 0;
	/**
	 * Listener type passed to both registerStatusListener and unRegisterStatusListener, so the two
	 * calls must use the same value.
	 */
	private int m_MapSListenerType	= 1;
	
	/**
	 * Runs on the thread that created the panel and takes messages posted by onMapStatusChanged
	 * and by the search calls that receive this handler.
	 */
	Handler handler = new Handler()
	{
		public void  handleMessage(Message msg)	
		{
			switch (msg.what)
			{
				case MSG_RESET:
				{
					// Gets the city at the current map center. bacsinfo[0] holds the city id as
					// text and bacsinfo[1] its name; a blank id ends the case early, which also
					// skips super.handleMessage.
					MapCoordinate mp = new MapCoordinate();
					MainInfo.GetInstance().GetMap().MapGetCenter(mp);
					String[] bacsinfo=MainInfo.GetInstance().getNaviControler().getCityInfo(mp.x, mp.y);
					if(bacsinfo[0]==null||bacsinfo[0].trim().equals(""))
						return;
					int cityid =Integer.parseInt(bacsinfo[0]);
					String cityname=bacsinfo[1];
					if(cityid!=-1&&cityname!=null)
					{
						
						OpDB opdb=new OpDB(MainInfo.GetInstance().getNaviControler());
						String[] cityinfo=opdb.getCity("search");
						int ct=Integer.parseInt(cityinfo[1]);
						// Only a change of city rewrites the stored search city and the hint, so
						// plain panning inside one city touches neither the database nor the
						// field.
						if(cityid!=ct)
						{
							opdb.setCity(cityname, cityid, "search");
							ReSet();
						}
					}
					break;
				}
				case 2:
				{
					// Both search tasks are stopped before the dialog is shown, so neither keeps
					// running behind it.
					if(MainInfo.GetInstance().GetPOISearchNetT() != null)
					{
						MainInfo.GetInstance().GetPOISearchNetT().OnStop();
					}
					if(MainInfo.GetInstance().GetPOISearchT() != null)
					{
						MainInfo.GetInstance().GetPOISearchT().OnStop();
					}
					
					int nDlgID = Integer.parseInt(msg.obj.toString());
					// removeDialog discards the activity's managed instance, so showDialog builds
					// the dialog again with current data rather than reusing a stale one.
					MainInfo.GetInstance().getNaviControler().removeDialog(nDlgID);
					MainInfo.GetInstance().getNaviControler().showDialog(nDlgID);
					
					if(nDlgID == 264)
					{
						MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
					}
					break;
				}	
				case 3:
				{
					// Only obj 130 goes on to stop the searches; a null obj or any other value,
					// 129 included, just leaves the switch.
					if(		(msg.obj == null)
						||	(Integer.parseInt(msg.obj.toString())	!=	130)
						)
					{
						if(msg.obj != null && Integer.parseInt(msg.obj.toString())	==	129)
						{}
						break;
					}
					
					if(MainInfo.GetInstance().GetPOISearchNetT() != null)
					{
						MainInfo.GetInstance().GetPOISearchNetT().OnStop();
					}
					if(MainInfo.GetInstance().GetPOISearchT() != null)
					{
						MainInfo.GetInstance().GetPOISearchT().OnStop();
					}
					break;
				}
				case 440:
				{
					if(msg.obj == null)	break;
					list	=	(ArrayList<String>)msg.obj;
					// The state is read before either branch so a flag can be ORed in: 0x10 when
					// results arrived, 4 when the list is empty.
					int	nState	=	MainInfo.GetInstance().getNaviControler().getMPManager().GetState();
					if(list != null && list.size() > 0)
					{
						// FormatResult runs before the manager is reset, so m_pois is already
						// filled when the manager redraws.
						FormatResult(list);
						MainInfo.GetInstance().getNaviControler().getMPManager().exChangeState(nState | 0x10);
						MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
					}
					else
					{
						m_pois	=	null;
						MainInfo.GetInstance().getNaviControler().getMPManager().exChangeState(nState | 4);
						Toast.makeText(MainInfo.GetInstance().getNaviControler(), R.string.toast_no_result, 500).show();
					}
					
					// Both search tasks are stopped whether or not results arrived.
					if(MainInfo.GetInstance().GetPOISearchNetT() != null)
					{
						MainInfo.GetInstance().GetPOISearchNetT().OnStop();
					}
					if(MainInfo.GetInstance().GetPOISearchT() != null)
					{
						MainInfo.GetInstance().GetPOISearchT().OnStop();
					}
					break;
				}	
				case	4097:
				{
					MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};	
	
	
	public MapPanelSearch(Context context) 
	{
		super(context);	
		// Layout: layout1 holds layout2 (the input field) and layout3 (search and setting) side by
		// side, and layout4 (collection and recent) forms a second row below it.
		this.setOrientation(this.VERTICAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout1=new LinearLayout(context);
		layout1.setOrientation(HORIZONTAL);
		layout1.setGravity(Gravity.TOP|Gravity.LEFT);
		layout2=new LinearLayout(context);
		layout2.setOrientation(HORIZONTAL);
		layout3=new LinearLayout(context);
		layout3.setOrientation(HORIZONTAL);
		layout3.setGravity(Gravity.LEFT);
		layout4=new LinearLayout(context);
		layout4.setOrientation(HORIZONTAL);
		
		
		m_etInput=new AutoTextView(context);
		m_etInput.setBackgroundResource(R.drawable.ui_panel_search_bg);
		// The field is as wide as its background drawable, so the text area matches the artwork.
		m_etInput.setWidth(this.getResources().getDrawable(R.drawable.ui_panel_search_bg).getIntrinsicWidth());
		m_etInput.setSingleLine(true);

		m_btSearch=new Button(context);
		m_btSearch.setBackgroundResource(R.drawable.ui_panel_search_1);
		m_btSetting=new Button(context);
		m_btSetting.setBackgroundResource(R.drawable.ui_panel_search_2);
		m_btCollection=new Button(context);
		m_btCollection.setBackgroundResource(R.drawable.ui_panel_search_3);
		m_btRecent=new Button(context);
		m_btRecent.setBackgroundResource(R.drawable.ui_panel_search_4);
		
		//left
		layout2.addView(m_etInput);
		
		layout3.addView(m_btSearch);
		layout3.addView(m_btSetting);
		layout4.addView(m_btCollection);
		layout4.addView(m_btRecent);

		layout1.addView(layout2);
		layout1.addView(layout3);

		this.addView(layout1);
		this.addView(layout4);
		
		// Example: drawables 150 and 150 pixels wide give 300, which SetPos subtracts from the
		// screen width.
		m_nPanelWidth	=	this.getResources().getDrawable(R.drawable.ui_panel_search_3).getIntrinsicWidth()
							+	this.getResources().getDrawable(R.drawable.ui_panel_search_4).getIntrinsicWidth();
		
		// Shows the stored search city in the hint right away, before any map status change
		// arrives.
		ReSet();
		
    	MainInfo.GetInstance().GetMap().getController().registerStatusListener(this,1);
	}
	
	
	/** 
	 * <p>处理当用户点击键盘回车键和返回键的实现</p>
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean rs=false;
		// Enter is handled only while the panel is visible. The keyboard is hidden and the
		// threshold raised before searching, so the dropdown does not open over the results.
		if((keyCode==KeyEvent.KEYCODE_ENTER)&&(this.getVisibility()==VISIBLE))//处理当用户点击键盘回车键的实现
		{
				InputMethodManager	imm	=	(InputMethodManager)MainInfo.GetInstance().getNaviControler().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_etInput.getWindowToken(), 0);//收起软键盘
				m_etInput.setThreshold(100);
				Search(MainInfo.GetInstance().getNaviControler());
				rs=true;
		}else if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			  if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			  {
				  	String keyWord = m_etInput.getText().toString();//输入框内容
					InputMethodManager imm=(InputMethodManager)MainInfo.GetInstance().getNaviControler().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				    // Only in landscape, with a fullscreen input method and more than one
				    // character, is Back used to close the input method and show the suggestions.
				    // The threshold drops to 1 just long enough for showDropDown, then goes back
				    // to 100.
				    if (imm.isFullscreenMode()&&keyWord.length()>1)//输入法处于全屏模式时
				    {
				    	imm.hideSoftInputFromWindow(m_etInput.getWindowToken(), 0);//关闭输入法
						if(!m_etInput.flagNullAdapter)
						{
							m_etInput.setThreshold(1);
							m_etInput.showDropDown();//点击输入结果返回部分联想键符
							m_etInput.setThreshold(100);
							rs=true;//屏蔽系统返回键
							return rs;
						}
				    }
			   }
			   // In every other case Back goes to the default LinearLayout handling.
			   rs=super.onKeyDown(keyCode, event);
		}
		return rs;	
	}
	
	/**
	 * <p>当点击输入框中的联想部分进行模糊搜索</p>
	 */
	public void setOnTextChangedListener(final Activity act)
	{
		m_etInput.setOnItemClickListener
		(
			new AdapterView.OnItemClickListener()
			{
            	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            	{
            		m_etInput.dismissDropDown();
					// Restores the normal search button image in case it was left in its pressed
					// state, then searches with whatever text the field now holds.
					m_btSearch.setBackgroundResource(R.drawable.ui_panel_search_1);
					Search(act);
            	}
            }
		);
	}
	
	/**
	 * Each button swaps to its pressed drawable and vibrates for 20 on ACTION_DOWN, then restores
	 * the drawable and acts on ACTION_UP. The three side buttons open dialogs 274, 273 and 260,
	 * and the search button runs Search.
	 */
	public void setOnClickListener(final Activity act)
	{
		m_btCollection.setOnTouchListener(new AutoTextView.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch(event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
					{
						m_btCollection.setBackgroundResource(R.drawable.ui_panel_search_3_p);
						MainInfo.GetInstance().Vibrate(20);
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						m_btCollection.setBackgroundResource(R.drawable.ui_panel_search_3);
						MainInfo.GetInstance().getNaviControler().showDialog(274);
						break;
					}	
				}		
				// Returning true consumes the whole gesture so that this button gets the matching
				// ACTION_UP.
				return true;
			}
		});
		
		m_btRecent.setOnTouchListener(new AutoTextView.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch(event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
					{
						m_btRecent.setBackgroundResource(R.drawable.ui_panel_search_4_p);
						MainInfo.GetInstance().Vibrate(20);
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						m_btRecent.setBackgroundResource(R.drawable.ui_panel_search_4);
						MainInfo.GetInstance().getNaviControler().showDialog(273);
						break;
					}	
				}		
				return true;
			}
		});
		
		m_btSetting.setOnTouchListener(new AutoTextView.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch(event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
					{
						m_btSetting.setBackgroundResource(R.drawable.ui_panel_search_2_p);
						MainInfo.GetInstance().Vibrate(20);
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						m_btSetting.setBackgroundResource(R.drawable.ui_panel_search_2);
						MainInfo.GetInstance().getNaviControler().showDialog(260);
						break;
					}	
				}		
				return true;
			}
		});

		m_btSearch.setOnTouchListener(new AutoTextView.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch(event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
					{
						m_btSearch.setBackgroundResource(R.drawable.ui_panel_search_1_p);
						MainInfo.GetInstance().Vibrate(20);
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						m_btSearch.setBackgroundResource(R.drawable.ui_panel_search_1);
						Search(act);
						break;
					}
				}
				
				return true;
			}
		});
		m_etInput.setOnTouchListener(new AutoTextView.OnTouchListener() 
		{
			
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean result=false;
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
				{
					// A tap on an empty field in landscape alternates on firstClickFlag. The first
					// tap sets TYPE_NULL, so no keyboard opens, and shows the stored-entry
					// dropdown; the next tap restores text input and toggles the keyboard.
					String strKey=m_etInput.getText().toString();
					if (strKey==null||strKey.equals("")) 
					{
						if (MapPanelSearch.this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
						{
							if(m_etInput.firstClickFlag)
							{
								m_etInput.setInputType(InputType.TYPE_NULL);
								if(m_etInput.resSetDBAdapter())
								m_etInput.showDropDown();
								m_etInput.firstClickFlag=false;
							}else 
							{
								m_etInput.setInputType(InputType.TYPE_CLASS_TEXT);
								InputMethodManager imm=(InputMethodManager)MainInfo.GetInstance().getNaviControler().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
								m_etInput.firstClickFlag=true;
							}
						}else 
						{
							InputMethodManager imm=(InputMethodManager)MainInfo.GetInstance().getNaviControler().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
							if(m_etInput.resSetDBAdapter())
							m_etInput.showDropDown();
						}
					}else
					{
						// A field that already has text always gets normal text input and the
						// keyboard.
						m_etInput.setInputType(InputType.TYPE_CLASS_TEXT);
						InputMethodManager imm =(InputMethodManager)MainInfo.GetInstance().getNaviControler().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
					m_etInput.requestFocus();
					result=true;
					break;
				}

				}
				// Only ACTION_DOWN is consumed; other actions return false and reach the field's
				// default handling.
				return result;
			}
		});
	}
	
	
	/**
	 * Blank or all-space input does not search. It replaces the hint with a warning, marks it for
	 * restoring and shakes the field.
	 */
	private void Search(Activity act)
	{
		String strKey = m_etInput.getText().toString();
		if(strKey == null || strKey.trim().equals(""))
		{
			m_etInput.setHint("输入为空");
			m_bResetHint = true;
			Animation shake=AnimationUtils.loadAnimation(act, R.anim.shake);
			m_etInput.startAnimation(shake);
			return ;
		}	
		// The key is added to the field's search history and published through
		// DialogManager.strKey before the search starts.
		m_etInput.addSearchKey(strKey);
		if(m_bResetHint)	ReSet();
		
		InputMethodManager	imm	=	(InputMethodManager)MainInfo.GetInstance().getNaviControler().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_etInput.getWindowToken(), 0);
		
		DialogManager.strKey	=	strKey;
		OpDB opdb = new OpDB(act);
		
		// A search_setting of 0 starts the local POI search; any other value starts the network
		// one. Both are limited to the stored search city id.
		int n = opdb.getSetting("search_setting");
		m_pois	=	null;
		String[] cityinfo=opdb.getCity("search");
		int ct=Integer.parseInt(cityinfo[1]);

		if(n == 0)
		{	
			MainInfo.GetInstance().StartPOISearch(handler, act,strKey,ct,true);	
		}
		else
		{
			MainInfo.GetInstance().StartPOISearchNet(handler, act, strKey,ct);	
		}	
	}
	
	/**
	 * A null key searches the text already in the field; otherwise the key is placed in the field
	 * first, with the threshold raised so setText does not open the dropdown.
	 */
	public void searchKey(String key,Activity actvitiy)
	{
		if(key != null)
		{
			m_etInput.setText(key);
			m_etInput.setThreshold(100);
		}
		Search(actvitiy);
	}
	
	/**
	 * Builds the hint from the stored search city and clears m_bResetHint. If no city is stored it
	 * returns early and the flag stays set.
	 */
	public void ReSet()
	{
		Context	m_oContext	=	MainInfo.GetInstance().m_oContext; 
		OpDB	opdb		=	new OpDB(m_oContext);
		String[] cityinfo	=	opdb.getCity("search");	
		if(cityinfo == null || cityinfo[0] == null)	return;
		
		// Names over 6 characters are cut to their first 5 plus "...", so a 7-character name
		// becomes 5 characters and an ellipsis.
		if(cityinfo[0].length()>6)
		{
			cityinfo[0] = cityinfo[0].substring(0,5) + "...";
		}	
							
		String hint = "在" + cityinfo[0] + "搜索";
		
		m_etInput.setHint(hint);
		m_bResetHint = false;
	}
	
	/**
	 * Iterates the field list rather than points; the 440 case sets both to the same object before
	 * calling this.
	 */
	private void FormatResult(ArrayList<String> points)
	{
		m_pois	=	new ArrayList<PoiBase>();
		int listSize = list.size();	
		for(int i	=	0; i < listSize;i++)				
		{
			String tmp	= list.get(i);
			// StringTokenizer treats "^^" as a set of delimiter characters, so any run of '^'
			// splits and empty tokens are skipped. Example: "Park^^1163^^399" gives name Park, lon
			// 1163 and lat 399, and takes the five-argument constructor.
			StringTokenizer stk = new StringTokenizer(tmp,"^^");
			String name = stk.nextToken();	
			int lon = Integer.parseInt(stk.nextToken());
			int lat = Integer.parseInt(stk.nextToken());
			if(stk.hasMoreTokens())
			{
				// With more tokens present, three more are read: the first loses its first 7
				// characters, the second its first 3, and the third is parsed as an int.
				m_pois.add(new PoiBase(name,
						   			     stk.nextToken().substring(7),
						   				 stk.nextToken().substring(3),
										 lon,
										 lat,
										 Integer.parseInt(stk.nextToken())));	
			}
			else
			{
				m_pois.add(new PoiBase(	name,
									  	"",
									  	null,
									  	lon,	
									  	lat)	);	
			}
		}
	}

	public void SetPos()
	{
		DisplayMetrics	dettmp	=	this.getResources().getDisplayMetrics();
	
		// Portrait has no padding. In landscape the left padding centers the bottom row: an
		// 800-pixel screen and a 300-pixel panel give (800-300)/2 = 250.
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			setPadding(0, 0, 0, 0);
		}
		else
		{
			int n=(dettmp.widthPixels-m_nPanelWidth)/2;
			setPadding(n, 0, 0, 0);
		}
		layout1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		// Row heights follow the intrinsic heights of the input and search drawables.
		layout2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,this.getResources().getDrawable(R.drawable.ui_panel_search_bg).getIntrinsicHeight()));
		layout3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,this.getResources().getDrawable(R.drawable.ui_panel_search_1).getIntrinsicHeight()));
		layout4.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));	
	}
	
	public Handler getHandler()
	{
		return	handler;
	}	
	
	
	public void ShowPanel(Activity act)
	{
		// Already being visible returns early, so the status listener and text watcher are not
		// added a second time.
		if(act == null || this.getVisibility() == View.VISIBLE)	return;
		this.setVisibility(VISIBLE);
    	MainInfo.GetInstance().GetMap().getController().registerStatusListener(this,m_MapSListenerType);
		addTextChangedListener();
	}
	
	public void HidePanel(Activity act)
	{
		if(act == null)	return;
		// The listener is removed and the keyboard closed only if the panel was visible, matching
		// the registration in ShowPanel; the watcher is removed in either case.
		if(this.getVisibility() == View.VISIBLE)
		{
			this.setVisibility(GONE);
	    	MainInfo.GetInstance().GetMap().getController().unRegisterStatusListener(	this,
	    																				m_MapSListenerType	);
	    	
	    	InputMethodManager	imm	=	(InputMethodManager)MainInfo.GetInstance().getNaviControler().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	imm.hideSoftInputFromWindow(m_etInput.getWindowToken(), 0);
		}
		removeTextChangedListener();
	}
	
	private void addTextChangedListener() {
		m_etInput.addTextChangedListener(watcher);
	}
	private void removeTextChangedListener() {
		m_etInput.removeTextChangedListener(watcher);
	}
	
	
	/**
	 * Added in ShowPanel and removed in HidePanel, so suggestions are looked up only while the
	 * panel is shown.
	 */
	TextWatcher watcher=new TextWatcher() {
		public void afterTextChanged(Editable s) 
		{
			String keyWord = m_etInput.getText().toString();//输入框内容
			
			SemiFullTransfer transfer = new SemiFullTransfer();
			// The text is passed through SemiFullTransfer.FullToSemi, then ASCII spaces are
			// trimmed from both ends and the rest is upper-cased. Example: "  ab1 " becomes "AB1".
			keyWord	= transfer.FullToSemi(keyWord);
		
			int head = -1;
			int tail = -1;
			if(keyWord != null)
			{
				for(int i = 0;i < keyWord.length();i++)
				{
					if(keyWord.charAt(i) != ' ')
					{
						head = i;
						break;
					}
				}
				for(int i = keyWord.length()-1;i >= 0;i--)
				{
					if(keyWord.charAt(i) != ' ')
					{
						tail = i;
						break;
					}
				}
			}
			// If head or tail stayed -1, the text was empty or only spaces and the key becomes "".
			if(head != -1 && tail != -1)
			{
				keyWord = keyWord.substring(head, tail+1).toUpperCase();
			}
			else
			{
				keyWord = "";
			}	
			
			// Goes ahead for any non-empty key unless it is all "number" and longer than 3.
			// Example: "1234" lands in the too-short branch, while "123", "12" and "AB" go ahead.
			if(keyWord.length()>=1&&(!IsAllNumber(keyWord)||keyWord.length()<=3))
			{
				// Only exactly three number characters reach this branch; they are matched against
				// stored entries through resSetAdapterFromDB.
				if(IsAllNumber(keyWord)&&keyWord.length()>2)//当只为数字时
				{
						if(m_etInput.resSetAdapterFromDB(keyWord))//数字在收藏夹或最近访问中
						{
						  m_etInput.setThreshold(1);
						  m_etInput.showDropDown();//界面显示联想结果
						}
						m_etInput.setThreshold(100);//界面不显示联想结果
				}else//含有英文字母或汉字，或为较短的数字时
				{
					// Letters, ideographs, or one or two number characters are looked up through
					// MapletEngine for the stored search city, asking for 10 matches.
					int citycode = Integer.parseInt(new OpDB(null).getCity("search")[1]);
					List<String> resList=MapletEngine.searchInputWord(keyWord, citycode, 10, null);
					if(m_etInput.reSetAdapter(resList,keyWord))//在联想库中有所搜索的词条
					{
						m_etInput.setThreshold(1);
						m_etInput.showDropDown();
					}
					m_etInput.setThreshold(100);//界面不显示联想结果
				}
			}else
			{
				m_etInput.setThreshold(100);//禁止收藏夹和最近访问显示为联想关联项
				Log.d("TextChanged", "too short");
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	
	/**
	 * 判断字符串非空且不含大写英文字母和汉字
	 */
	public static boolean IsAllNumber(String word)
	{
		boolean rs=false;
		if(word==null||word.length()<1) return rs;
		for(int i=0;i<word.length();i++)
		{
			if((word.charAt(i)>='A'&&word.charAt(i)<='Z')||(word.charAt(i)>='一'&&word.charAt(i)<='龦')){
				rs=false;
				break;
			}else 
				rs=true;
		}
		return rs;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		// Reads the current resource configuration, not newConfig. Landscape closes the dropdown,
		// and portrait resets firstClickFlag so the next landscape tap starts with the
		// stored-entry list.
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE&&m_etInput!=null)
		{
			//横屏
			//关闭下拉框
			m_etInput.dismissDropDown();
			
		}else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT&&m_etInput!=null)
		{
			//竖屏
			m_etInput.firstClickFlag=true;
		}
	}

	/**
	 * Only flag 1 is acted on. It is posted to the handler rather than handled here, so the city
	 * check and hint update run in handleMessage.
	 */
	public void onMapStatusChanged(int flags, int errno) 
	{
		switch(flags)
		{
			case	1:
			{
					handler.sendMessage(handler.obtainMessage(MapPanelSearch.MSG_RESET));
				break;
			}
		}
	}
	
}
