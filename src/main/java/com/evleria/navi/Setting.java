/*
 * Shows a settings list whose ten rows each open an Android managed dialog that edits one group of
 * navigation preferences, stored through OpDB as integer keys. A row click usually loads the
 * stored value into a field, calls removeDialog so that onCreateDialog rebuilds the dialog, then
 * calls showDialog. onCreateDialog builds each dialog, and its button handlers either save the
 * pending field values or discard them; some handlers reopen a parent dialog. Pending choices live
 * in activity fields that the list handler, the dialog builders and their listeners all share. The
 * inner SeekBarVolumizer ties the volume dialog's seek bar to the music stream, plays a preview
 * sound on changes and can restore the saved volume.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evleria.navi.maper.MapExMenuAdapter;
import com.evleria.navi.maper.MapExMenuItemCheckable;

/**
 * Extends NavitoListActivity, which supplies the list view. Row positions in the click handler
 * follow the order in which onCreate adds the items.
 */
public class Setting extends NavitoListActivity 
{
	/**
	 * Row positions in the settings list. Each must equal the index at which onCreate adds the
	 * matching item, because the click handler switches on the clicked position.
	 */
	private final int SEARCH_SETTING = 0;//搜索设置
	private final int AUTOCITY_SETTING = 1;//自动设置城市
	private final int DELAY_SETTING = 2;//超时设置
	private final int NAVI_SETTING = 3;//导航模式设置
	private final int CSBJ_SETTING = 4;//超速报警设置
	private final int SAFEDRIVING = 5; //安全驾驶提示
	private final int ZHOUYE_SETTING = 6;//显示模式设置
	private final int FONTSIZE_SETTING = 7;//字体大小设置
	private final int VOL_SETTING = 8;//音量调节设置
	private final int RESET_SETTING = 9;//重置系统设置
	
	/**
	 * Managed dialog ids passed to showDialog and removeDialog. They must stay distinct from each
	 * other and from the ids below, because the Activity caches one dialog per id.
	 */
	private final int DIALOG_SEARCH_SETTING = 32;
	private final int DIALOG_ZHOUYE_SETTING = 34;
	private final int DIALOG_CSBJ_SETTING = 36;	
	private final int DIALOG_NAVI_SETTING = 37;	
	private final int DIALOG_SAFEDRIVING  = 39;
	private final int DIALOG_VOL_SETTING  = 40;
	private final int DIALOG_FONT_SIZE_SETTING = 42; 
	private final int DIALOG_GPS_DELAY_SETTING = 43; 
	private final int DIALOG_RESET_SETTING = 44;
	private final int DIALOG_CITY_SETTING = 46;
	private final int DIALOG_INTEREST_SETTING = 47;
	
	
	/**
	 * Ids of dialogs opened from other dialogs rather than from the list: the three speed-limit
	 * editors, the mileage chooser, the day/night chooser and its two time pickers.
	 */
	private final int DIALOG_OVERSPEED_0=12;
	private final int DIALOG_OVERSPEED_1=14;
	private final int DIALOG_OVERSPEED_2=15;
	private final int DIALOG_KM = 16;
	private final int DIALOG_BTHY_SETTING = 17;
	private final int DIALOG_BT_SETTING = 18;
	private final int DIALOG_HY_SETTING = 19;
	
	private String[] navivols;
	private String[] options;
	private String[] overspeed;
	private String[] kilometers;
	private String[] Time;
	private String[] messages;
	/**
	 * Views and pending values of the three speed-limit dialogs; suffixes 1, 2 and 3 match
	 * DIALOG_OVERSPEED_0, _1 and _2. rbCheckedN is 1 while the alarm is switched on, and sIdN is
	 * the view id of the 'on' radio button.
	 */
	private TextView tv1,tv2,tv3;
	private SeekBar seek1,seek2,seek3;
	private int vol1 = 0,vol2=0,vol3=0;
	private int rbChecked1 = 0,rbChecked2=0,rbChecked3=0;
	private int sId1 = 0,sId2=0,sId3=0;
	private int monivol = 0;
	private OpDB op;
	/**
	 * Safe-driving switches as the dialog shows them (true means checked), next to their stored
	 * form, where the database holds 0 for on and 1 for off.
	 */
	private boolean isMonitor = true,isLineDr = true,isRestTip =true;
	private int Monitor = 0,LineDr = 0,RestTip = 0;  //初始化
	private int kilometer=0;
	private int zhouye = 0;
	/**
	 * Hour and minute passed between the time pickers and the packed daytime or nighttime value.
	 */
	private int mHour,mMinute;
	private int search_setting = 0;
	private int index2 = 0;
	private int index1 = 0;
	/**
	 * Stored day/night mode, used as the preselected row; zhouye holds the row picked before OK.
	 */
	private int iZY = 0;
	private int iMonivol = 0;
	int checkedItem = 0;
	/**
	 * Pending index into delays for the location timeout dialog, saved only on OK.
	 */
	private int mWhichButton;
	private int whichSize = 0;
	/**
	 * Location timeout labels. The stored "delay" setting is the index into this array (0 to 3),
	 * not a time.
	 */
	private static final String[] delays = { "30 秒","60 秒","2 分钟","3 分钟"};
	
	private int iAutoCity = 0;//自动设置城市的设置值
	private int autocity = 0;//默认设置为关闭状态
	private String[] autoCitySet;
	private String[] font_size;
	private static String[] mainTypeList;
	/**
	 * Static state of the route planning dialog: isTimeShort_init is the route mode 0 to 2,
	 * isLight_init the packed avoidance flags, and isFee and isLight the two avoidance toggles.
	 * Because they are static, every instance of this activity shares them.
	 */
	private static int isTimeShort_init;
	private static int isLight_init;
	private static boolean isFee = false;
	private static boolean isLight = false;
	/**
	 * Parser whose main type list fills the points-of-interest dialog.
	 */
	private static POITypeParser typeParser = new POITypeParser();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uisinglelist);
		TextView tv=(TextView)findViewById(R.id.title);
		tv.setText("系统设置");
		// Activity-wide database helper, read by the list handler and by
		// SeekBarVolumizer.revertVolume.
		op = new OpDB(this);
		navivols = new String[]{"高速","快速","中速","慢速"};
		overspeed = new String[]{"高速路","快速路","一般路"};
		autoCitySet = new String[]{"关闭","开启"};
		kilometers = new String[]{"50KM","80KM","120KM","160KM","220KM"};
		Time = new String[]{"白天模式时间设置","黑夜模式时间设置"};
		font_size = new String[]{"标准字体","超大字体"};
		// The ten items are added in the same order as the *_SETTING position constants;
		// reordering them shifts which dialog each row opens.
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this); 
		adapter.addItem( new SelectItem(getResources().getDrawable(R.drawable.icon_searchsetting),"搜索方式设置","设定关键字搜索方式",false) ); 
		adapter.addItem( new SelectItem(getResources().getDrawable(R.drawable.icon_autocity),"自动设置默认城市","设置默认城市为您当前所处的城市",false) );
		adapter.addItem( new SelectItem(getResources().getDrawable(R.drawable.icon_delay),"定位超时设置","设置定位超时的时间",false) );
		adapter.addItem( new SelectItem(getResources().getDrawable(R.drawable.icon_xlgh),"线路规划设置","设置不同的线路规划方式",false) );
		adapter.addItem( new SelectItem(getResources().getDrawable(R.drawable.icon_csbj),"超速报警设置","当车速超过设定值时软件将报警",false) );
		adapter.addItem( new SelectItem(getResources().getDrawable(R.drawable.icon_securitydriving),"安全驾驶提示","该功能可以更好的保障您驾驶安全",false) );
		adapter.addItem( new SelectItem(getResources().getDrawable(R.drawable.icon_zhouye),"昼夜模式设置","夜间模式将减少对您眼睛的刺激",false) );
		adapter.addItem( new SelectItem(getResources().getDrawable(R.drawable.icon_fontsize),"字体大小设置","设置功能菜单和地图的字体大小",false) );
		adapter.addItem( new SelectItem(getResources().getDrawable(R.drawable.icon_vol),"音量调节","调节导航提示音量",false) );
		adapter.addItem( new SelectItem(getResources().getDrawable(R.drawable.icon_reset),"恢复系统默认设置","恢复系统设置内选项为默认状态",false) );		
		lv = getListView();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// Most rows first load the stored value into the field that the dialog uses as its
				// preselected choice. They then call removeDialog so that showDialog runs
				// onCreateDialog again instead of reusing a cached dialog with stale state.
				switch(position)
				{				
				case SEARCH_SETTING :
				{
					search_setting = op.getSetting("search_setting");
					removeDialog(DIALOG_SEARCH_SETTING);
					showDialog(DIALOG_SEARCH_SETTING);
					break;
				}
				case AUTOCITY_SETTING:
				{
					// autocity starts equal to the stored value, so pressing OK without clicking a
					// row saves it unchanged.
					iAutoCity = op.getSetting("isAutoCity");
					autocity=iAutoCity;
					removeDialog(DIALOG_CITY_SETTING);
					showDialog(DIALOG_CITY_SETTING);
					break;
				}
				case DELAY_SETTING:
				{
					// The timeout dialog reads its own stored value inside onCreateDialog, so only
					// the removal is needed here.
					removeDialog(DIALOG_GPS_DELAY_SETTING);
					showDialog(DIALOG_GPS_DELAY_SETTING);
					break;
				}
				// No removeDialog here: setProMethod's buttons and cancel listener remove the
				// dialog themselves, so each later opening is rebuilt anyway.
				case  NAVI_SETTING:
				{
					showDialog(DIALOG_NAVI_SETTING);
					break;
				}
				case  CSBJ_SETTING:
				{
					removeDialog(DIALOG_CSBJ_SETTING);
					showDialog(DIALOG_CSBJ_SETTING);
					break;
				}
				case  SAFEDRIVING:
				{
					// The safe-driving dialog reads its three switches inside onCreateDialog, so
					// removal is enough to refresh them.
					removeDialog(DIALOG_SAFEDRIVING );
					showDialog(DIALOG_SAFEDRIVING);
					break;
				}
				case ZHOUYE_SETTING:
				{
					// zhouye starts equal to the stored mode, so OK without a click keeps it.
					iZY = op.getSetting("zhouye");
					zhouye = iZY;
					removeDialog(DIALOG_ZHOUYE_SETTING);
					showDialog(DIALOG_ZHOUYE_SETTING);
					break;
				}
				case FONTSIZE_SETTING:
				{
					whichSize = op.getSetting("fontsize");
					removeDialog(DIALOG_FONT_SIZE_SETTING);
					showDialog(DIALOG_FONT_SIZE_SETTING);
					break;
				}
				case VOL_SETTING:
				{
					removeDialog(DIALOG_VOL_SETTING);
					showDialog(DIALOG_VOL_SETTING);
					break;
				}
				case RESET_SETTING:
				{
					// The reset confirmation holds no state, so the cached dialog can be shown
					// again as it is.
					showDialog(DIALOG_RESET_SETTING);
					break;
				}
				
				}
			}
			});
		// Routes the hardware volume keys to the music stream while this activity is in front; the
		// volume dialog edits the same stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	@Override
	public void onDestroy()
	{
		// Stopping the volumizer ends any preview sound and unregisters its content observer from
		// the application context, which outlives this activity.
		if (mNotificationSeekBarVolumizer != null) {
			mNotificationSeekBarVolumizer.stop();
		}
		super.onDestroy();
	}
	/**
	 * Builds the dialog for an id on the first showDialog after creation or after removeDialog.
	 * Each case's listeners capture the local OpDB created just below.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// A separate OpDB instance from the field; the listeners created in this call write
		// through it.
		OpDB op = new OpDB(this);
		Dialog dialog = null;
		switch(id)
		{
		case DIALOG_OVERSPEED_0:
		{
			LayoutInflater factory1 = LayoutInflater.from(this);
			final View textEntryView1 = factory1.inflate(R.layout.uidialog1, null);
			seek1 = (SeekBar) textEntryView1.findViewById(R.id.seek1);
			tv1 = (TextView)textEntryView1.findViewById(R.id.showvol1);
			RadioGroup rg1 = (RadioGroup)textEntryView1.findViewById(R.id.menu1);
			RadioButton start_rb1 = (RadioButton)textEntryView1.findViewById(R.id.startB1);
			RadioButton stop_rb1 = (RadioButton)textEntryView1.findViewById(R.id.stopB1);
			// The radio group reports checked view ids, so the 'on' button's id is kept to tell
			// the two buttons apart in the listener.
			sId1 = start_rb1.getId();
			
			// caosu1 is the stored limit, shown as it is; rb1 is 1 when the alarm is on and 0 when
			// it is off.
			vol1 = op.getSetting("caosu1");
			rbChecked1 = op.getSetting("rb1");
			// Any other value leaves both buttons as the layout defines them; the two isChecked
			// tests below then match the seek bar to whichever button is checked.
			if ( rbChecked1==1 )
			{ 
				start_rb1.setChecked(true);
				stop_rb1.setChecked(false);
			}
			if ( rbChecked1 ==0 )//目的是设置rb的默认值
			{
				stop_rb1.setChecked(true);
				start_rb1.setChecked(false);
			}
			if( stop_rb1.isChecked() )
			{
				seek1.setEnabled(false);
				seek1.setFocusable(false);
			}
			if( start_rb1.isChecked() )
			{
				seek1.setEnabled(true);
				seek1.setFocusable(true);
			}
			// Switching buttons enables the seek bar only for 'on' and records the pending switch
			// in rbChecked1 for the OK handler.
			rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{ 
		           public void onCheckedChanged (RadioGroup group, int checkedId) 
		           { 
		                if(checkedId == sId1)
		                { 
		                    	seek1.setEnabled(true);
		                    	seek1.setFocusable(true);
		                    	rbChecked1 = 1;
		                }else{
		                    	seek1.setEnabled(false);
		                    	seek1.setFocusable(false);
		                    	rbChecked1 = 0;
		                    } 
		             } 
		        }); 
			tv1.setText("" + vol1);
			// Progress is offset by 40 from the stored limit, so a stored 80 puts the thumb at 40.
			seek1.setProgress(vol1 - 40);
			seek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){		
				public void onStopTrackingTouch(SeekBar seekBar) 
				{
				}				
				public void onStartTrackingTouch(SeekBar seekBar) 
				{
			}				
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
				{
					// Rounds progress up to the next multiple of 10 and adds 40. Progress 23 gives
					// 20, plus 10 for the remainder, so vol1 becomes 70; progress 30 also gives
					// 70; progress 0 gives the lowest value, 40.
					int i = (progress/10)*10;
					if(progress%10>0)
					{
						i+=10;
					}
					vol1=0;
					vol1 = i+40;
					tv1.setText("" +vol1);
				}
			});
			// OK saves both values and returns to the road type list. The dialog stays cached, so
			// reopening it shows the values just saved.
			dialog = new AlertDialog.Builder(this).setTitle("高速路").setView(textEntryView1)
			.setPositiveButton("确定",new DialogInterface.OnClickListener() 
				{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					op.updSetting("caosu1",vol1);
					op.updSetting("rb1",rbChecked1);
					showDialog(DIALOG_CSBJ_SETTING);
				}
				})
			.setNegativeButton("取消",new DialogInterface.OnClickListener() 
				{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// Cancel removes the dialog, so the next opening reloads the stored values and
					// drops the edits.
					removeDialog(DIALOG_OVERSPEED_0);
					showDialog(DIALOG_CSBJ_SETTING);
				}
				})
				.create();
				return dialog;
		}// end of overspeed 0
		case DIALOG_OVERSPEED_1:
		{
			LayoutInflater factory2 = LayoutInflater.from(this);
			final View textEntryView2 = factory2.inflate(R.layout.uidialog2, null);
			seek2 = (SeekBar) textEntryView2.findViewById(R.id.seek2);
			tv2 = (TextView)textEntryView2.findViewById(R.id.showvol2);
			RadioGroup rg2 = (RadioGroup)textEntryView2.findViewById(R.id.menu2);
			RadioButton start_rb2 = (RadioButton)textEntryView2.findViewById(R.id.startB2);
			RadioButton stop_rb2 = (RadioButton)textEntryView2.findViewById(R.id.stopB2);
			// Same flow as the high-speed dialog, using the caosu2 and rb2 keys and the uidialog2
			// layout.
			sId2 = start_rb2.getId();
			vol2 = op.getSetting("caosu2");
			rbChecked2 = op.getSetting("rb2");
			if ( rbChecked2==1 )
			{ 
				start_rb2.setChecked(true);
				stop_rb2.setChecked(false);
			}
			if ( rbChecked2 ==0 )//目的是设置rb的默认值
			{
				stop_rb2.setChecked(true);
				start_rb2.setChecked(false);
			}
			if( stop_rb2.isChecked() )
			{
				seek2.setEnabled(false);
				seek2.setFocusable(false);
			}
			if( start_rb2.isChecked() )
			{
				seek2.setEnabled(true);
				seek2.setFocusable(true);
			}
			rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){ 
		           public void onCheckedChanged (RadioGroup group, int checkedId) { 
		                if(checkedId == sId2){ 
		                    	seek2.setEnabled(true);
		                    	seek2.setFocusable(true);
		                    	rbChecked2 = 1;
		                }else{
		                    	seek2.setEnabled(false);
		                    	seek2.setFocusable(false);
		                    	rbChecked2 = 0;
		                    } 
		             } 
		        }); 
			tv2.setText("" + vol2);
			seek2.setProgress(vol2-40);
			seek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){		
				public void onStopTrackingTouch(SeekBar seekBar) 
				{
				}				
				public void onStartTrackingTouch(SeekBar seekBar) 
				{
				}				
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
				{
					// Same rounding as above: every progress from 1 to 10 gives 50.
					int i = (progress/10)*10;
					if(progress%10>0)
					{
						i+=10;
					}
					vol2=0;
					vol2 = i+40;
					tv2.setText("" +vol2);
				}
			});
			dialog = new AlertDialog.Builder(this).setTitle("快速路").setView(textEntryView2)
			.setPositiveButton("确定",new DialogInterface.OnClickListener() 
				{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					op.updSetting("caosu2", vol2);
					op.updSetting("rb2",rbChecked2);
					showDialog(DIALOG_CSBJ_SETTING);
				}
				})
			.setNegativeButton("取消",new DialogInterface.OnClickListener() 
				{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					removeDialog(DIALOG_OVERSPEED_1);
					showDialog(DIALOG_CSBJ_SETTING);
				}
				})
				.create();
				return dialog;
		}//end of overspeed 1
		case DIALOG_OVERSPEED_2:
		{
			LayoutInflater factory3 = LayoutInflater.from(this);
			final View textEntryView3 = factory3.inflate(R.layout.uidialog3, null);
			seek3 = (SeekBar) textEntryView3.findViewById(R.id.seek3);
			tv3 = (TextView)textEntryView3.findViewById(R.id.showvol3);
			RadioGroup rg3 = (RadioGroup)textEntryView3.findViewById(R.id.menu3);
			RadioButton start_rb3 = (RadioButton)textEntryView3.findViewById(R.id.startB3);
			RadioButton stop_rb3 = (RadioButton)textEntryView3.findViewById(R.id.stopB3);
			// Same flow again for ordinary roads, using the caosu3 and rb3 keys and the uidialog3
			// layout.
			sId3 = start_rb3.getId();
			System.out.println("sId3="+sId3);
			vol3 = op.getSetting("caosu3");
			rbChecked3 = op.getSetting("rb3");
			System.out.println("rbChecked3="+rbChecked3);
			if ( rbChecked3==1 )
			{ 
				start_rb3.setChecked(true);
				stop_rb3.setChecked(false);
			}
			if ( rbChecked3 ==0 )//目的是设置rb的默认值
			{
				stop_rb3.setChecked(true);
				start_rb3.setChecked(false);
			}
			if( stop_rb3.isChecked() )
			{
				seek3.setEnabled(false);
				seek3.setFocusable(false);
			}
			if( start_rb3.isChecked() )
			{
				seek3.setEnabled(true);
				seek3.setFocusable(true);
			}
			rg3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){ 
		           public void onCheckedChanged (RadioGroup group, int checkedId) { 
		                if(checkedId == sId3){ 
		                    	seek3.setEnabled(true);
		                    	seek3.setFocusable(true);
		                    	rbChecked3 = 1;
		                }else{
		                    	seek3.setEnabled(false);
		                    	seek3.setFocusable(false);
		                    	rbChecked3 = 0;
		                    } 
		             } 
		        }); 
			tv3.setText("" + vol3);
			seek3.setProgress(vol3-40);
			seek3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){		
				public void onStopTrackingTouch(SeekBar seekBar) 
				{
				}				
				public void onStartTrackingTouch(SeekBar seekBar) 
				{
				}				
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
				{
					// For example, progress 41 becomes 50 and the limit shown is 90.
					int i = (progress/10)*10;
					if(progress%10>0)
					{
						i+=10;
					}
					vol3=0;
					vol3 = i+40;
					tv3.setText("" + vol3);
				}
			});
			dialog = new AlertDialog.Builder(this).setTitle("一般公路").setView(textEntryView3)
			.setPositiveButton("确定",new DialogInterface.OnClickListener() 
				{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					System.out.println("op.upd...........rbChecked3="+rbChecked3);
					op.updSetting("caosu3", vol3);
					op.updSetting("rb3",rbChecked3);
					showDialog(DIALOG_CSBJ_SETTING);
				}
				})
			.setNegativeButton("取消",new DialogInterface.OnClickListener() 
				{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					removeDialog(DIALOG_OVERSPEED_2);
					showDialog(DIALOG_CSBJ_SETTING);
				}
				})
				.create();
				return dialog;
		}//end of overspeed 2
		case  DIALOG_KM:
		{
			// The stored kmtx value is an index into kilometers (0 for 50KM up to 4 for 220KM) and
			// is used as the preselected row.
			OpDB op2 = new OpDB(this);
			kilometer = op2.getSetting("kmtx");
			dialog = new AlertDialog.Builder(this)
			.setTitle("防疲劳驾驶提醒")
			.setSingleChoiceItems(kilometers,kilometer, new DialogInterface.OnClickListener() 
			{
               public void onClick(DialogInterface dialog, int whichButton) 
               {
               		// Each case copies the row index unchanged. The value is saved only when OK is
               		// pressed.
               		switch(whichButton)
               		{
           			case 0:
           			{
           				kilometer = 0;
           				break;
           			}         					
           			case 1:
           			{
           				kilometer = 1;
           				break;
           			}     
           			case 2:
           			{
           				kilometer = 2;
           				break;
           			}
           			case 3:
           			{
           				kilometer = 3;
           				break;
           			}     
           			case 4:
           			{
           				kilometer = 4;
           				break;
           			}
           			
               		}
               }
            })
            .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() 
            {
				public void onClick(DialogInterface dialog, int which) 
				{
					// Saves the index, then goes back to the safe-driving dialog from which this
					// one was opened.
					op2.updSetting("kmtx",kilometer);
						
					// Removing this dialog makes its next opening reread kmtx.
					removeDialog(DIALOG_KM);
					showDialog(DIALOG_SAFEDRIVING);
				}
			})
            .setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() 
            {
				public void onClick(DialogInterface dialog, int which) 
				{
					removeDialog(DIALOG_KM);
					showDialog(DIALOG_SAFEDRIVING);	
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				// Back key or touching outside also returns to the safe-driving dialog, without
				// saving.
				public void onCancel(DialogInterface dialog) 
				{
					removeDialog(DIALOG_KM);
					
					showDialog(DIALOG_SAFEDRIVING);
				}
			})
            .create();
			return dialog;
		} // end of DIALOG_KM
		case DIALOG_BTHY_SETTING:
		{			
			// Chooser between the daytime and night-time pickers, opened from row 2 of the
			// day/night mode dialog.
			dialog= new AlertDialog.Builder(this)			
			.setTitle("请设置白天黑夜时间")			
			.setItems(Time, new DialogInterface.OnClickListener() 			
					{				
						public void onClick(DialogInterface dialog,int which)			
						{			
							switch(which)		
							{		
							case 0:	
							{	
								// Removing the picker first makes it reread the stored time.
								// Removing the mode dialog makes it rebuild from the stored mode
								// the next time it opens.
								removeDialog(DIALOG_BT_SETTING);	
								removeDialog(DIALOG_ZHOUYE_SETTING);						
								showDialog(DIALOG_BT_SETTING);		
								break;
							}
							case 1:		
							{	
								removeDialog(DIALOG_ZHOUYE_SETTING);
								removeDialog(DIALOG_HY_SETTING);	
								showDialog(DIALOG_HY_SETTING);	
								break; 	
							}	
							}					
						}				
					}	
					).setNegativeButton("取消", new DialogInterface.OnClickListener() 
					{ 
							public void onClick(DialogInterface dialog, int whichButton)
							{
							}
					}).create();		
			return dialog;	
		}
		case DIALOG_BT_SETTING:
		{
			// daytime is packed as hour*100+minute, so a stored 705 opens the picker at 7:05.
			index1 = op.getSetting("daytime");
			mHour = updateHour(index1);
			mMinute = updateMinute(index1);		
			final TimePicker tp_BT = new TimePicker(this);
			tp_BT.setIs24HourView(true);
			tp_BT.setCurrentHour(mHour);
			tp_BT.setCurrentMinute(mMinute);
			dialog = new AlertDialog.Builder(this).setTitle("请设置白天切换时间")
			.setView(tp_BT)
			.setPositiveButton("确定",new DialogInterface.OnClickListener() 
				{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// Clearing focus makes a value still being edited in the picker count before
					// it is read.
					tp_BT.clearFocus();
					mHour = tp_BT.getCurrentHour();
					mMinute = tp_BT.getCurrentMinute();
					// Also saves the pending day/night mode, then asks MainInfo to update night
					// mode.
					op.updSetting("zhouye", zhouye);	
					// Packs the time as text: hour 7 and minute 5 become "7"+"05", which parses as
					// 705. Hour 0 and minute 30 give "030", which parses as 30 and splits back
					// into 0 and 30.
					op.updSetting("daytime",Integer.parseInt(String.valueOf(mHour)+String.valueOf(format(mMinute))));
					MainInfo.GetInstance().NightModeUpdate();
					removeDialog(DIALOG_BT_SETTING);					
				}
				})
			.setNegativeButton("取消",new DialogInterface.OnClickListener() 
				{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					removeDialog(DIALOG_BT_SETTING);
				}
				})
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					removeDialog(DIALOG_BT_SETTING);
				}
				})
				.create();
				return dialog;
		} // end of bt hours
		
		case  DIALOG_HY_SETTING: 
		{ 
			// Same as the daytime picker, but for the nighttime key; a stored 2230 opens at 22:30.
			index2 = op.getSetting("nighttime");
			mHour = updateHour(index2);
			mMinute = updateMinute(index2);
			final TimePicker tp_HY = new TimePicker(this); 
			tp_HY.setIs24HourView(true); 
			tp_HY.setCurrentHour(mHour); 
			tp_HY.setCurrentMinute(mMinute); 
			dialog = new AlertDialog.Builder(this).setTitle("请设置黑天切换时间") .setView(tp_HY) 
			.setPositiveButton("确定",new DialogInterface.OnClickListener(){ 
				@Override public void onClick(DialogInterface dialog, int whichButton){ 
					tp_HY.clearFocus(); 
					mHour = tp_HY.getCurrentHour(); 
					mMinute = tp_HY.getCurrentMinute(); 
					op.updSetting("zhouye", zhouye); 
					// Packed the same way as daytime, so 22:30 is stored as 2230.
					op.updSetting("nighttime",Integer.parseInt(String.valueOf(mHour)+String.valueOf(format(mMinute))));
					MainInfo.GetInstance().NightModeUpdate();
					removeDialog(DIALOG_HY_SETTING); 
				} 
			}) 
			.setNegativeButton("取消",new DialogInterface.OnClickListener(){ 
				@Override public void onClick(DialogInterface dialog, int whichButton){ 
					removeDialog(DIALOG_HY_SETTING); 
				} 
			}) 
			.setOnCancelListener(new DialogInterface.OnCancelListener(){ 
				@Override public void onCancel(DialogInterface dialog){ 
					removeDialog(DIALOG_HY_SETTING); 
				} 
			}).create(); 
			return dialog; 
		}//end of HOUR 
		case DIALOG_VOL_SETTING:
		{
			LayoutInflater inflater = LayoutInflater.from(this);
			View volumeView = inflater.inflate(R.layout.uivolumeset, null);
			SeekBar seekBar = (SeekBar) volumeView.findViewById(R.id.volume_seekbar);
			// tv must point at this dialog's label before the volumizer is created, because its
			// setup writes the current volume into tv.
			tv = (TextView)volumeView.findViewById(R.id.showvol);
			// The volumizer loads the current music volume into the volume field and takes over
			// the seek bar's listeners.
			mNotificationSeekBarVolumizer = new SeekBarVolumizer(getApplicationContext(), seekBar,
            		AudioManager.STREAM_MUSIC);        	
			// The layout supplies its own OK and Cancel buttons instead of AlertDialog buttons, so
			// each one removes the dialog itself.
			Button b1 = (Button)volumeView.findViewById(R.id.btn_cancel);
			b1.setOnClickListener(new android.view.View.OnClickListener() {  
	        	
				public void onClick(View v) {     
					// 点击"取消"按钮之后恢复原音量并关闭对话框     
					if (mNotificationSeekBarVolumizer != null) {
		                // Restores the stored "vol" level to the stream before the observer is
		                // released.
		                mNotificationSeekBarVolumizer.revertVolume();
		                mNotificationSeekBarVolumizer.stop();
		            }

					removeDialog(DIALOG_VOL_SETTING);  
				}  
	        }); 
	         
	        Button b2 = (Button)volumeView.findViewById(R.id.btn_ok);  
	        b2.setOnClickListener(new android.view.View.OnClickListener() {  
	        	
				public void onClick(View v) {   
					// Ends the preview and unregisters the observer; the level already applied
					// while dragging is the one saved next.
					if (mNotificationSeekBarVolumizer != null) {
		                mNotificationSeekBarVolumizer.stop();
		            }
					// 点击"确定"按钮之后，保存到数据库中
					op.updSetting("vol", volume);
					removeDialog(DIALOG_VOL_SETTING);				
				}
	        });  
	       
			dialog = new AlertDialog.Builder(this).setTitle(R.string.ui_setting_main_volume_control)
			.setView(volumeView)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {		
				// The back key acts like Cancel: the stream goes back to the saved level.
				public void onCancel(DialogInterface dialog) {
					removeDialog(DIALOG_VOL_SETTING);
		               // Restore the saved volume and stop previewing
		                if (mNotificationSeekBarVolumizer != null) {
		                    mNotificationSeekBarVolumizer.revertVolume();
		                    mNotificationSeekBarVolumizer.stop();
		                }
				}
		           
			}).setOnKeyListener(new DialogInterface.OnKeyListener(){
		       public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
		    	   // Only key-down events move the volume. Returning false leaves every key event
		    	   // unconsumed, so other handlers still receive it.
		    	   if (event.getAction() == KeyEvent.ACTION_DOWN) {
		               if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
		                   mNotificationSeekBarVolumizer.changeVolume(true);
		                   
		               } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
		                   mNotificationSeekBarVolumizer.changeVolume(false);
		                  
		               }               
		               
		           }
		    	   return false;
		       }
		    }).create();					
			return dialog;
		}
			
		case DIALOG_ZHOUYE_SETTING:
		{
			// Preselects the mode loaded into iZY by the list handler. There are three rows, and
			// row 2 also opens the time chooser.
			dialog = new AlertDialog.Builder(this)
			    .setTitle(R.string.ui_setting_main_dayornight)
			    .setSingleChoiceItems(R.array.dayornight, iZY, new DialogInterface.OnClickListener() 
			    {
			    	public void onClick(DialogInterface dialog, int whichButton) 
			    	{
			    		switch(whichButton) 
			    		{
			    		case 0:
			    		{
			    			zhouye = 0;
			    			break;
			    		}
			    		case 1:
			    		{
			    			zhouye = 1;
			    			break;
			    		}
			    		// Row 2 records the choice and opens the daytime/night-time chooser at
			    		// once; confirming a time there also saves this mode.
			    		case 2:
			    		{
			    			zhouye = 2;
			    			showDialog(DIALOG_BTHY_SETTING);
			    			break;
			    		}	
			    		}
			    	}
			    })
			    .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() 
			    {
			    	 public void onClick(DialogInterface dialog, int which) 
			    	 {
			    		 // Saves the picked mode and lets MainInfo apply it.
			    		 op.updSetting("zhouye", zhouye);
			    		 MainInfo.GetInstance().NightModeUpdate();
			    	 }
			    })
			    .setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() 
			    {
			    	public void onClick(DialogInterface dialog, int which) 
			    	{
			    		
			    	}
			    })
			    .create();
			
			return dialog;
		}
		case DIALOG_SEARCH_SETTING:
		{
			// Preselects the search_setting value loaded by the list handler. The clicked row
			// index is saved unchanged on OK.
			dialog= new AlertDialog.Builder(this)
			.setTitle(R.string.ui_setting_search)
		    .setSingleChoiceItems(R.array.search_setting, search_setting, new DialogInterface.OnClickListener() 
		    {
		        public void onClick(DialogInterface dialog, int whichButton) 
		        {
		        	search_setting = whichButton;
		        }
		    })
		    .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() 
		    {
		        public void onClick(DialogInterface dialog, int which) 
		        {
		        	op.updSetting("search_setting", search_setting);
		        }
		    })
		    .setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() 
		    {
		        public void onClick(DialogInterface dialog, int which) 
		        {
		        }
		    })
		    .create();
			return dialog;
		}
		case DIALOG_CSBJ_SETTING:
		{
			// Lists the three road types. Each opens its speed-limit dialog, whose buttons reopen
			// this list.
			dialog=new AlertDialog.Builder(this)
			.setTitle(R.string.ui_setting_main_alart)
			.setItems(overspeed, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int whichButton)
						{
							switch(whichButton)
							{
							case 0:
							{
								showDialog(DIALOG_OVERSPEED_0);
								break;
							}
							case 1:
							{
								showDialog(DIALOG_OVERSPEED_1);
								break;
							}
							case 2:
							{
								showDialog(DIALOG_OVERSPEED_2);
								break;
							}
							}
						}
					}
			).setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() 
			{
		        public void onClick(DialogInterface dialog, int which) 
		        {		 
		        } 
			})
			.setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface dialog, int which) 
			    {
			    }
			})
			.create();
			return dialog;
		}
		case DIALOG_NAVI_SETTING:
		{
			// Built by setProMethod, which reads and writes the route settings itself.
			dialog = setProMethod(this);
			return dialog;
		}
		case DIALOG_SAFEDRIVING:
		{
		    // Labels of the three switches. Their indexes match the cases in the click listener
		    // below.
		    final CharSequence[] items = new CharSequence[3];
		    items[0] = "摄像头提示";
		    items[1] = "直行提示";
		    items[2] = "防疲劳驾驶提醒";		    
		    OpDB op1 = new OpDB(this);
		    // monitor, zhixingmonitor and resttip store 0 for on and 1 for off, so they are
		    // inverted into checked flags; any stored value other than 1 counts as on.
		    Monitor = op1.getSetting("monitor");			   
		    LineDr=op1.getSetting("zhixingmonitor");
		    RestTip=op1.getSetting("resttip");
		    if(Monitor==1)
		    	isMonitor=false;
		    else
		    	isMonitor=true;
		    if(LineDr==1)
		    	isLineDr=false;
		    else
		    	 isLineDr=true;
		    if(RestTip==1)
		    	isRestTip=false;
		    else
		    	isRestTip=true;

		    boolean[] checkedItems = new boolean[items.length];
		    checkedItems[0]=isMonitor;
		    checkedItems[1]=isLineDr;
		    checkedItems[2]=isRestTip;
			// The multi-choice list keeps its own check marks. The listener copies them into the
			// fields, and the fields are saved only on OK.
			dialog = new AlertDialog.Builder(this)
			.setTitle("安全驾驶提示")
						.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {		         
		                public void onClick(DialogInterface dialogInterface, int i, boolean b) {
		                	switch(i)
		                	{
		                	case 0:
		                	{
		                		isMonitor=b;
		                		System.out.println("isMonitor="+"......"+isMonitor);
		                		break;
		                	}
		                	case 1:
		                	{
		                		isLineDr=b;
		                		System.out.println("isLineDr="+"......"+isLineDr);
		                		break;
		                	}
		                	case 2:
		                	{
		                		isRestTip=b;		                	
		                		// Checking the rest reminder opens the mileage chooser; unchecking
		                		// it does not.
		                		if(isRestTip==true)
		                			showDialog(DIALOG_KM);
		                		break;
		                	}		                
		                	}
		                }
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialogInterface, int i) 
		                {
		                	// Converts back to the stored form: checked gives 0 and unchecked
		                	// gives 1.
		                	op1.updSetting("monitor",isMonitor==true?0:1);
		        		    op1.updSetting("zhixingmonitor",isLineDr==true?0:1);
		        		    op1.updSetting("resttip",isRestTip==true?0:1);
		        		    
		                }
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialogInterface, int i) {
		                	// Cancel removes the dialog, so the next opening rereads the database
		                	// instead of keeping unsaved toggles.
		                	removeDialog(DIALOG_SAFEDRIVING);
		                }
					}).create();
				return dialog;
		}
		
		case DIALOG_FONT_SIZE_SETTING:
		{
			// Preselects whichSize, loaded by the list handler: 0 for standard and 1 for extra
			// large.
			dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.ui_lefticon)
            .setTitle("字体大小设置")
            .setSingleChoiceItems(font_size, whichSize, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which)
              {
            	  whichSize = which;
              }
            })
            .setPositiveButton("确定",new DialogInterface.OnClickListener()
            {
            	public void onClick(DialogInterface dialog, int whichButton)
            	{
            		// The same index is written to both the map and the menu font keys.
            		op.updSetting("mapfontsize", whichSize);
            		op.updSetting("fontsize", whichSize);
            		// Index 0 sets normal size for menu and map fonts; any other value enlarges
            		// both.
            		if ( whichSize==0 )
					{
            			FontSizeManager.normalize();
            			FontSizeManager.normalizeMapFontSize();
					}
            		else 
            		{
            			FontSizeManager.enlarge();
            			FontSizeManager.enlargeMapFontSize();
					}    
            		// Starting a new instance rebuilds the views at the new size, and finish
            		// removes the old instance.
            		startActivity(new Intent(Setting.this, Setting.class));
            		finish(); // 重新启动本界面以应用新字体
            	}
            }) 
            .setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
            	public void onClick(DialogInterface dialog, int whichButton)
            	{
            		
            		removeDialog(DIALOG_FONT_SIZE_SETTING);
            	}
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener()
            {
            	public void onCancel(DialogInterface dialog)
            	{
            		removeDialog(DIALOG_FONT_SIZE_SETTING);
            	}
            })
            .create();
			return dialog;
		}
		case DIALOG_GPS_DELAY_SETTING:
		{
			// Stored delay index, used both as the preselected row and as the pending value until
			// a row is clicked.
			checkedItem = op.getSetting("delay");
			mWhichButton = checkedItem;
		    dialog = new AlertDialog.Builder(this)
				.setTitle("定位超时设置")
				.setSingleChoiceItems(delays, checkedItem, new DialogInterface.OnClickListener() 
			 	{
					public void onClick(DialogInterface dialog, int which) 
					{
						mWhichButton=which;
					}
			 	})
		        .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	// Saves the index into delays, for example 2 for the two-minute entry.
		            	op.updSetting("delay", mWhichButton);
		            	removeDialog(DIALOG_GPS_DELAY_SETTING);
		            }
			    }) 
			    .setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	removeDialog(DIALOG_GPS_DELAY_SETTING);
		            }
			    })
			    .setOnCancelListener(new DialogInterface.OnCancelListener()
			    {
			    	public void onCancel(DialogInterface dialog) 
			    	{
			    		removeDialog(DIALOG_GPS_DELAY_SETTING);	
					}
			    })
			    .create();
		    return dialog;
		}
		case DIALOG_RESET_SETTING:
		{
			dialog = new AlertDialog.Builder(this)
			    .setTitle(R.string.ui_setting_main_reinit)
			    .setMessage(R.string.ui_setting_main_reback_mainPage)
			    .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() 
			    {
					public void onClick(DialogInterface dialog,int which)
					{
						// Calls onCreateSettings on this dialog's OpDB. The activity then
						// finishes, MainPage is started with the extra "noannounce", and MainInfo
						// is told to restart.
						op.onCreateSettings();
						Setting.this.finish();
					    Intent myIntent6 = new Intent(); //自定义Intent
	            		myIntent6.putExtra("extra","noannounce");
	            		myIntent6.setClass(Setting.this,MainPage.class);
	            		startActivity(myIntent6); //启动Activity
	            		MainInfo.GetInstance().ReStart();
					};
			    })
			    .setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() 
			    {
			    	public void onClick(DialogInterface dialog, int which) 
			    	{
			    	}
			    })
			    .create();
			
			return dialog;
		}
		//--------------------自动定位城市---------------------------
		case DIALOG_CITY_SETTING:
		{
			// iAutoCity was loaded by the list handler. Row 0 is off and row 1 is on, and the
			// index is saved unchanged as isAutoCity.
			dialog = new AlertDialog.Builder(this)
            .setTitle("自动设置默认城市")
            .setSingleChoiceItems(autoCitySet, iAutoCity, new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton) 
                {
                	autocity = whichButton;      
                }
            })
            .setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                	op.updSetting("isAutoCity", autocity);
                	removeDialog(DIALOG_CITY_SETTING);
                }
            })
            .setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                	removeDialog(DIALOG_CITY_SETTING);
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener()                          
            {
                public void onCancel(DialogInterface dialog)
                {
                	removeDialog(DIALOG_CITY_SETTING);
                }
            })
            .create();
			
			return dialog;
		}
		case DIALOG_INTEREST_SETTING:
		{
			// Built by getAroundTypeList from the main list of POI types.
			dialog=getAroundTypeList();
			
			return dialog;
		}
		} //end of switch
		// Reached only for ids without a case; no dialog is shown for them.
		return null;
		
	} // end of onCreateDialog	
	//---------------时间换算-------------------------
	private int updateHour(int x)
	{
		// Integer division drops the last two digits of the packed hour*100+minute value, so 1845
		// gives 18.
		int i=x/100;
		return i;
	}
	private int updateMinute(int x)
	{		
		// Keeps the last two digits: 1845 minus 1800 gives 45. For a value that is not negative
		// this equals x % 100.
		int i=x-(x/100)*100;
		return i;		
	}
	private String format(int x)
	{
		// Pads a one-digit value with a leading zero, so 5 minutes becomes "05" and the packed
		// time keeps its minutes in the last two digits. Longer values are returned unchanged.
		String s=""+x;
		if(s.length()==1)
		{
			s="0"+s;
		}
		return s;
	}
	// -------------------------------------------------------------------

	public class SeekBarVolumizer implements SeekBar.OnSeekBarChangeListener, Runnable, View.OnFocusChangeListener {
	      
		/**
		 * The volumizer links one seek bar to one audio stream: it shows and sets the stream
		 * volume, plays a preview on changes and watches the system volume setting. stop() must be
		 * called to release the observer and the sound.
		 */
		private Context mContext;
        /**
         * Created on the thread that builds the volumizer; posted volume writes and observer
         * callbacks run on it.
         */
        private Handler mHandler = new Handler();
        private AudioManager mAudioManager;
        private int mStreamType;
        /**
         * Field initializers run in declaration order, so mHandler already exists when the
         * observer is built here.
         */
        private VolumeObserver mVolumeObserver = new VolumeObserver(mHandler);
        /**
         * Latest progress waiting for run() to apply it to the stream.
         */
        private int mLastProgress;
        private SeekBar mSeekBar;
        private Ringtone mRingtone;
        /**
         * Called when the watched volume setting changes, for example after a volume key press; it
         * plays the preview unless one is already playing.
         */
        private class VolumeObserver extends ContentObserver {

            public VolumeObserver(Handler handler) {
                super(handler);
            }
            
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);

                if (mRingtone != null && !mRingtone.isPlaying()) {

                    sample();
                }
            }
        }

		/**
		 * Captures the stream's current volume into the outer volume field before initSeekBar uses
		 * it for the label and the thumb.
		 */
		public SeekBarVolumizer(Context context, SeekBar seekBar, int streamType) {
            mContext = context;
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mStreamType = streamType;
            mSeekBar = seekBar;
            volume = mAudioManager.getStreamVolume(mStreamType);            
            initSeekBar(seekBar);
		}

        private void initSeekBar(SeekBar seekBar) {
            // The range runs from 0 to the stream's maximum, so progress equals the volume level
            // directly.
            seekBar.setMax(mAudioManager.getStreamMaxVolume(mStreamType));         
          	// Uses the outer tv field, which must already point at the dialog's label.
          	tv.setText(new Integer(volume).toString());
            mSeekBar.setProgress(volume);
            // Writes back the level just read, with flags 0, so no system volume panel appears.
            mAudioManager.setStreamVolume(mStreamType, volume, 0);           
            seekBar.setOnSeekBarChangeListener(this);
            seekBar.setOnFocusChangeListener(this);
            // Watches the system setting for this stream's volume; VOLUME_SETTINGS is indexed by
            // stream type.
            mContext.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.VOLUME_SETTINGS[mStreamType]),
                    false, mVolumeObserver);
            // For the music stream the default notification sound is the preview, otherwise the
            // default ringtone. It plays on the same stream, so it sounds at the level being set.
            // It may be null, and each caller of sample checks for that first.
            mRingtone = RingtoneManager.getRingtone(mContext, 
            		mStreamType == AudioManager.STREAM_MUSIC?
            				Settings.System.DEFAULT_NOTIFICATION_URI : 
            				Settings.System.DEFAULT_RINGTONE_URI);
            if (mRingtone != null) {
                mRingtone.setStreamType(mStreamType);
            }

		}
        /**
         * Stops the preview, unregisters the observer and detaches both listeners from the seek
         * bar.
         */
        public void stop() {
            stopSample();
            mContext.getContentResolver().unregisterContentObserver(mVolumeObserver);
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar.setOnFocusChangeListener(null);
        }
        // 恢复为数据库中保存的音量
        public void revertVolume() {
        	if (op == null){
        		op = new OpDB(Setting.this);
        	}
        	// Reads the stored "vol" back into the outer volume field and applies it, undoing
        	// changes made while the dialog was open.
        	volume = op.getSetting("vol");
            mAudioManager.setStreamVolume(mStreamType,
            		volume,
                    0);
        }

        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromTouch) {
            tv.setText(new Integer(progress).toString());
            // Only a user drag changes the stream and the volume field. Progress set from code, as
            // by changeVolume, only updates the label.
            if (fromTouch) {        	 
            	postSetVolume(progress);
            	volume = progress;
            }
        }
        // called from outside when the volume keys are pressed
        public void changeVolume(boolean add){
        	if(mRingtone != null && !mRingtone.isPlaying()){
        		sample();
        	}
 
			// Starts from the stream's actual level, steps it by one within 0 to 15, then moves
			// the label and thumb; at 15, volume up leaves 15. The stream itself is not written
			// here, because a setProgress from code does not reach postSetVolume.
			volume = mAudioManager.getStreamVolume(mStreamType);
			if(add){
				if(volume < 15)
					volume += 1;
			}else{
				if(volume > 0)
					volume -= 1;
			}
			tv.setText(new Integer(volume).toString());
			mSeekBar.setProgress(volume);
						    	
        }

        private void postSetVolume(int progress) {
            // Do the volume changing separately to give responsive UI
            mLastProgress = progress;
            // Removing a run that is still pending before posting again means a burst of drags
            // applies only the latest progress when the handler runs.
            mHandler.removeCallbacks(this);
            mHandler.post(this);
			// 任何滑动都需要响铃提示
			if(mRingtone != null && !mRingtone.isPlaying()){
        		sample();
        	}
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
			// 任何滑动都需要响铃提示
            if(mRingtone != null && !mRingtone.isPlaying()){
        		sample();
        	}
        }

        public void run() {
            // Applies the progress saved by postSetVolume, with flags 0.
            mAudioManager.setStreamVolume(mStreamType, mLastProgress, 0);
        }

        private void sample() {
            // Callers check mRingtone for null before calling this.
            mRingtone.play();
        }
        public void stopSample() {
            if (mRingtone != null) {
                mRingtone.stop();
            }
        }

        public SeekBar getSeekBar() {
            return mSeekBar;
        }

        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus plays the preview if none is playing.
            if (hasFocus && mRingtone != null && !mRingtone.isPlaying()) {
                sample();
            }
        }
    }
	/**
	 * Volumizer of the open volume dialog; onDestroy and the dialog's key listener use it.
	 */
	private SeekBarVolumizer mNotificationSeekBarVolumizer;
	/**
	 * Music volume level shared by the volumizer and the OK handler, which saves it as "vol". The
	 * initial 5 is replaced whenever a volumizer is created.
	 */
	private int volume = 5;
	private ListView lv;
	/**
	 * Label of the volume dialog, assigned in the DIALOG_VOL_SETTING case before the volumizer
	 * writes to it.
	 */
	private TextView tv = null;
	
	
	//线路规划方式选择
	private Dialog setProMethod(final Activity act) {
		// Uses its own OpDB. The stored xlguihua route mode, 0 to 2, decides which of the first
		// three rows starts checked.
		final OpDB db = new OpDB(act);
		isTimeShort_init = db.getSetting("xlguihua");
		MapExMenuAdapter menuadapter = new MapExMenuAdapter(act,android.R.layout.simple_list_item_single_choice);

		MapExMenuItemCheckable item0 = new MapExMenuItemCheckable(0, null,
				"系统推荐", null, (isTimeShort_init == 0), false, Color.BLACK);
		MapExMenuItemCheckable item1 = new MapExMenuItemCheckable(1, null,
				"时间最短", null, (isTimeShort_init == 1), false, Color.BLACK);
		MapExMenuItemCheckable item2 = new MapExMenuItemCheckable(2, null,
				"路径最短", null, (isTimeShort_init == 2), false, Color.BLACK);

		menuadapter.addItem(item0);
		menuadapter.addItem(item1);
		menuadapter.addItem(item2);
		// guibi packs the two avoidance flags: 0 none, 1 traffic lights, 2 toll roads, 3 both.
		// Values outside 0 to 3 keep the flags left by the previous call, since the fields are
		// static.
		isLight_init =db.getSetting("guibi");
		if(isLight_init==0)
		{
			isFee=false;
			isLight=false;
		}
		if(isLight_init==1)
		{
			isFee=false;
			isLight=true;
		}
		if(isLight_init==2)
		{
			isFee=true;
			isLight=false;
		}
		if(isLight_init==3)
		{
			isFee=true;
			isLight=true;
		}
		MapExMenuItemCheckable item3 = new MapExMenuItemCheckable(3, null,
				"规避红绿灯", null, isLight, true, Color.BLACK);
		MapExMenuItemCheckable item4 = new MapExMenuItemCheckable(4, null,
				"规避收费路段", null, isFee, true, Color.BLACK);
		menuadapter.addItem(item3);
		menuadapter.addItem(item4);
		// -1 preselects no row of the list itself; the checked state lives in the menu items.
		return new AlertDialog.Builder(act).setTitle("线路规划设置")
				.setSingleChoiceItems(menuadapter, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// Rows 0 to 2 act as radio buttons: the clicked row becomes the
								// route mode and the loop unchecks the other two. Rows 3 and 4 are
								// independent toggles that flip their item and the matching flag.
								if (which < 3) {
									switch (which) {
									case 0:
										isTimeShort_init = 0;
										break;
									case 1:
										isTimeShort_init = 1;
										break;
									case 2:
										isTimeShort_init = 2;
										break;
									}
									for (int i = 0; i < 3; i++) {
										if (i == isTimeShort_init) {
											((MapExMenuItemCheckable) menuadapter
													.getItem(i))
													.setCheckStat(true);

										} else {
											((MapExMenuItemCheckable) menuadapter
													.getItem(i))
													.setCheckStat(false);
										}
									}
								} else {
									((MapExMenuItemCheckable) menuadapter
											.getItem(which))
											.setCheckStat(!((MapExMenuItemCheckable) menuadapter
													.getItem(which))
													.getCheckStat());
									// Flips the flag that OK packs into guibi.
									switch (which) {
									case 3:
										isLight = !isLight;
										break;
									case 4:
										isFee = !isFee;
										break;
									}
								}
							}
						})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Repacks the flags: lights only gives 1, tolls only gives 2, both give 3,
						// neither gives 0.
						if(isLight&&isFee)
							isLight_init=3;
						if(isLight&&!isFee)
							isLight_init=1;
						if(!isLight&&isFee)
							isLight_init=2;
						if(!isLight&&!isFee)
							isLight_init=0;
						// Both values are saved only here; Cancel and back leave the stored
						// settings as they were.
						db.updSetting("xlguihua", isTimeShort_init);
						db.updSetting("guibi", isLight_init);
						// Calling removeDialog through act discards the dialog, so the next
						// opening rereads both settings.
						act.removeDialog(DIALOG_NAVI_SETTING);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						act.removeDialog(DIALOG_NAVI_SETTING);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {

						act.removeDialog(DIALOG_NAVI_SETTING);

					}
				}).create();
	}// end of setProMethod
	/**
	 * Builds a multi-choice list of the main POI types from typeParser with nothing preselected;
	 * OK, Cancel and back each discard the dialog, so the list is fetched again on the next
	 * opening.
	 */
	private Dialog getAroundTypeList() {
		//创建数组显示兴趣点
		// 创建类型对话框
			mainTypeList = typeParser.getMainTypeList();
			 
			return new AlertDialog.Builder(this).setTitle(
					"兴趣点显示")
					.setMultiChoiceItems(mainTypeList,null,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which,boolean isChecked) {
						}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(DIALOG_INTEREST_SETTING);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				removeDialog(DIALOG_INTEREST_SETTING);
			}
		     }).setOnCancelListener(new DialogInterface.OnCancelListener()
		     {
		    	 public void onCancel(DialogInterface dialog) 
		    	 {
		    		 removeDialog(DIALOG_INTEREST_SETTING);	
				 }
		     })
		     .create();
		
	}

}
