/*
 * Holds shared constants and static state for the navigation screens, and builds their dialogs: a
 * locating progress dialog with a timeout, and the keyword search chain of keyword input, province
 * list, city list, empty-input and no-result dialogs. The search dialogs pass control to each
 * other through the activity's showDialog and removeDialog with the DIALOG_ ids. The chosen
 * province travels in the static prov_which, the chosen city in OpDB's stored city, and the typed
 * keyword in the static strKey. The static progressDialog, timer and m_ADNoResult are each
 * dismissed or cancelled by their builder before being replaced.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.navi.maper.PositionHelper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class Constant {

	
	public static final String DID = "1234";
	public static final String COLLECTIONFAIL = "收藏中已存在相同的地点！";
	public static final String INPUTEMPTY = "关键字不能为空";
	private LinearLayout singleLine;
	/** messages list */
	public static final int MSG_POI_LOC = 129;
	public static final int MSG_POI_END = 130;
		
	public static final int ITEM_RECENT_PHOTO = 0;
	public static final int ITEM_HOT_PHOTO = 1;
	public static final int ITEM_MY_PHOTO = 2;
	public static final int ITEM_COMMENT = 3;
	public static final int ITEM_UPLOADED_MY_PHOTO = 3;
	
	/** dialog list */
	public static final int DIALOG_SUCCESS = 0;
	public static final int DIALOG_KEYSEARCH_CHOICE = 2;
	public static final int DIALOG_PROV_CHOICE = 3;
	public static final int DIALOG_CITY_CHOICE = 4;
	public static final int DIALOG_INPUT_EMPTY=5;
	public static final int DIALOG_NO_RESULT = 6;
	public static final int DIALOG_NO_RESULT_UGC = 7;
	public static final int DIALOG_FAIL = 8;
	public static final int DIALOG_AROUND_DISTANCE = 9;
	public static final int DIALOG_NET_ERROR = 10;
	public static final int DIALOG_UP_SUCCESS = 11;
	public static final int DIALOG_NO_POSITION = 12;
	public static final int DIALOG_DEL_FAIL = 13;
	public static final int DIALOG_SISITANT_NOINFO = 15;
	public static final int DIALOG_MDN_EXIST = 102;
	public static final int DIALOG_PARAM_ERROR = 103;
	
	/** my collection list */
	public static final int MYHOME = 0;
	public static final int MYCO = 1;
	public static final int MYXML = 2;
	public static final int MYADDR = 3;
	
	/** search_poi type list */
	public static final int SEARCH_POI_TYPE = 0;
	public static final int AROUNDSEARCH_POI_TYPE = 1;
	
	public static int prov_which;
	public static float scal = 1.0f;
	public static final String ACTION_EXIT = "ExitSystem";
	public static String mdn = "";
	public static String imsi = "";
	public static String Acount_imsi = "";
	public static String strKey;
	public static final int TEXT_COLOR = Color.WHITE;
	public static final int CLOSE = 111;
	public static final int MESSAGE_FAIL = 1001;
	public static final String BUSSINESS_SEARCH = "search";
	public static final String BUSSINESS_DESC = "desc";
	public static final String BUSSINESS_INIT = "init";
	/** button hight */
	public static final float BUTTONHEIGHT_SCAL = 50;
	public static int TIPHEIGHT = 38;
	public static final float TIPHEIGHT_SCAL = 38;
	public static int BUTTONHEIGHT = 72;

	/** dialog text size */
	public static int TIP_TEXT_SIZE = 16;
	public static final float TIP_TEXT_SIZE_SCAL = 16;
	public static int INPUT_TEXT_SIZE = 18;
	public static final float INPUT_TEXT_SIZE_SCAL = 18;
	public static final float LARGESIZE_SCAL = 20;
	public static final float MIDDLESIZE_SCAL = 12;

	/** around search text*/
	public static int distance_idx = 2;
	/**
	 * Parallel to DISTANCEVALLIST index by index, so distance_idx picks both the label and the
	 * metres: the default 2 gives "2公里" and 2000.
	 */
	public static final String[] DISTANCELIST = new String[] { "500米", "1公里",
			"2公里", "5公里", "10公里" };
	public static final int[] DISTANCEVALLIST = new int[] {500, 1000, 2000, 5000, 10000};
	/**
	 * Cleared when the user cancels the locating progress dialog.
	 */
	public static boolean isSeek = false;
	public static Timer timer = null;
    public static ProgressDialog progressDialog = null;
    private static int delay = 0;
    public static int[] delays = new int[]{30, 60, 120, 180}; //定位超时的可选秒数
    //定位进度框，超时后向handler发送MESSAGE_FAIL
    public static ProgressDialog getProgressDialog(Context context,final PositionHelper pt, final Handler handler){
    	// Dismissing the previous dialog and cancelling its timer first means an older timeout can
    	// no longer post MESSAGE_FAIL into the new locating attempt.
    	if(progressDialog != null){
        	progressDialog.dismiss();
        	progressDialog = null;
        }
    	if(timer != null){
    		timer.cancel();
    		timer = null;
    	}
    	timer = new Timer();
    	// The stored setting is used as an index into delays, so it must be 0 to 3. For example, 2
    	// selects 120 seconds, which gives a delay of 120000 ms.
    	int delayIndex = new OpDB(context).getSetting("delay");
    	delay = delays[delayIndex] * 1000;
    	final Handler putmeHandler = handler;
    	progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("请稍等");
		progressDialog.setMessage("定位中,请稍候...");
		// Cancelling stops the PositionHelper only if it is still registered, and kills the
		// pending timeout so no MESSAGE_FAIL follows a user cancel.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
		public void onCancel(android.content.DialogInterface dialog) {
			isSeek = false;
			if(pt != null){
				if(pt.isRegistered()){
     				pt.stop();
    				System.out.println(" Constant.isSeek  "+Constant.isSeek);
     			}
       	}
			if(timer != null){
    		timer.cancel();
    		timer = null;
    	    }
		};
		});
		// Fires once after delay on the Timer's own thread; the Handler then delivers MESSAGE_FAIL
		// on its own thread, which is how the caller learns that locating timed out.
		timer.schedule(new TimerTask() {
		public void run() {
			Message msg = handler.obtainMessage(Constant.MESSAGE_FAIL);
			putmeHandler.sendMessage(msg);
		}
		}, delay);
    	// The dialog is built but not shown; the caller decides when to show it.
    	return progressDialog;
    }
    
	/**
	 * Province and city lists come from the MainInfo singleton when this object is constructed,
	 * and they feed getProvDialog and getCityDialog.
	 */
	private CityListBuilder build = MainInfo.GetInstance().GetCityList();
	private String cityname;
	private int citycode;
	private int distance_which = 0;
	/**
	 * Kept as a field so the search button's listener can find the EditText when it is clicked; it
	 * reads the most recently inflated view.
	 */
	private View textEntryView = null;
	private String[] cityList;
	private int[] citycodeList;

	/**
	 * Static so that a later keyword search can rewrite the message of the dialog already created,
	 * through SetNoResultDialogMsg.
	 */
	private static AlertDialog m_ADNoResult  = null;
	//返回一个没有发现搜索结果的dialog
	public Dialog getNoResultDialog(final Activity act) {
		if(m_ADNoResult != null)
		{
			m_ADNoResult.dismiss();
			m_ADNoResult = null;
		}

		m_ADNoResult = new AlertDialog.Builder(act)
				.setIcon(R.drawable.ui_lefticon).setTitle("提示")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Confirming the message sends the user straight back to the
								// keyword input dialog.
								act.showDialog(DIALOG_KEYSEARCH_CHOICE);
							}
						}).create();
		
		// The message is filled from strKey right away, because the dialog was created without
		// one.
		SetNoResultDialogMsg();
		
		return m_ADNoResult;

	}
	/**
	 * Does nothing until getNoResultDialog has run. If strKey is null, StringBuffer appends the
	 * text "null".
	 */
	private void SetNoResultDialogMsg(){
		if(m_ADNoResult != null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("未查询到包含")
			  .append(strKey)
			  .append("的地点");
			m_ADNoResult.setMessage(sb.toString());
		}			
	}
	/**
	 * 
	 * @描述：退出系统的对话框
	 * 
	 * @param act
	 * @return
	 */
	public Dialog getExitDialog(final Activity act) {
		Dialog dialog = new AlertDialog.Builder(act)
				.setTitle("注意").setMessage("您确定要退出吗？").setPositiveButton(
						"确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming hands shutdown to MainInfo; the negative button only
								// closes the dialog.
								MainInfo.GetInstance().finalize();
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		return dialog;

	}

	/**
	 * 
	 * @描述：显示指定内容的提示dialog
	 * 
	 * @param context
	 * @param str
	 * @return
	 */
	public static Dialog getDialog(Context context, String str) {
		// A plain message dialog whose OK button only dismisses it; static, so it needs no
		// Constant instance.
		Dialog dialog = new AlertDialog.Builder(context)
		.setIcon(R.drawable.ui_lefticon).setTitle("提示").setMessage(str).setPositiveButton(
				"确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		return dialog;
	}

	/**
	 * 
	 * @描述：提供输入关键字的dialog
	 * 
	 * @param act
	 * @return
	 */
	public Dialog getKeySearchDialog(final Handler handler, final Activity act, final String bussiness_item) {

		LayoutInflater factory = LayoutInflater.from(act);
		textEntryView = factory.inflate(R.layout.uiinput_dialog, null);

		/** 给dialog输入关键字设置输入框设置 **/
		singleLine = (LinearLayout) textEntryView.findViewById(R.id.singleLine);

		OpDB db = new OpDB(act);
		// city[0] is the display name and city[1] the numeric area code for this business item. A
		// non-numeric code makes parseInt throw NumberFormatException.
		String[] city = db.getCity(bussiness_item);
		this.cityname = city[0];
		this.citycode = Integer.parseInt(city[1]);

		TextView tv = (TextView) textEntryView.findViewById(R.id.city);

		// Names longer than four characters are cut to three plus "...": a five-character name
		// shows as its first three characters and "...". A name of exactly four is kept whole.
		// Only the label is shortened, not the code used for searching.
		if (cityname.length() > 4) {
			cityname = cityname.substring(0, 3);
			cityname = cityname + "...";
		}
		tv.setText(cityname);

		Button btn = (Button) textEntryView.findViewById(R.id.changecity);
		btn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the province list, which leads on to the city list and then back to this
				// dialog.
				act.showDialog(Constant.DIALOG_PROV_CHOICE);
			}
		});

		return new AlertDialog.Builder(act).setIcon(R.drawable.ui_lefticon)
				.setTitle("关键字搜索").setView(textEntryView).setPositiveButton(
				"搜索", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						EditText et = (EditText) textEntryView
								.findViewById(R.id.search_name);
						strKey = et.getText().toString();

						// A key of only whitespace counts as empty, but a non-empty key is
						// searched as typed, without trimming.
						if (strKey.trim().equals(""))
							act.showDialog(DIALOG_INPUT_EMPTY);
						else {
							//更新搜索结果为空的dialog的内容
							SetNoResultDialogMsg();
							//获取本地搜索还是网络搜索
							OpDB db = new OpDB(act);
							int nSearchSetting = db.getSetting("search_setting");
							// Pins the activity to the orientation it currently has, so it stays
							// unchanged while the search runs.
							if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
								act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							} else if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
								act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
							// Setting 0 starts StartPOISearch; any other value starts
							// StartPOISearchNet. Both use the city code read when the dialog was
							// built.
							if(nSearchSetting == 0)
								MainInfo.GetInstance().StartPOISearch(handler, act, strKey, citycode, true);
							else
								MainInfo.GetInstance().StartPOISearchNet(handler, act, strKey, citycode);
						}
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
	}

	public Dialog getProvDialog(final Activity act, final String bussiness_item) {

		return new AlertDialog.Builder(act).setTitle("更改搜索地区/城市").setItems(
				build.getProvList(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice is passed through a static because getCityDialog reads it to
						// find the province code.
						Constant.prov_which = which;
						// Removing the cached city dialog makes the activity build it again
						// instead of reusing one that lists the previous province's cities.
						act.removeDialog(Constant.DIALOG_CITY_CHOICE);
						act.showDialog(Constant.DIALOG_CITY_CHOICE);
					}
				}).setNegativeButton("返回",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
	}

	public Dialog getCityDialog(final Activity act, final String bussiness_item) {
		// prov_which must be a valid index into the province code list; it is the row tapped in
		// the province dialog.
		int provCode = build.getProvCodeList()[Constant.prov_which];
		Vector<RegionNode> cityVec = build.getCities(provCode);

		// Names and codes are kept in parallel arrays, so the tapped row's index selects both when
		// the city is saved.
		cityList = new String[cityVec.size()];
		citycodeList = new int[cityVec.size()];

		for (int i = 0; i < cityVec.size(); i++) {
			cityList[i] = cityVec.get(i).name;
			citycodeList[i] = cityVec.get(i).AC;
		}

		return new AlertDialog.Builder(act).setTitle("更改搜索地区/城市").setItems(
				cityList, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						OpDB db = new OpDB(act);
						// Saving the city in OpDB is how the keyword dialog learns it: that dialog
						// is removed and rebuilt, so getKeySearchDialog reads the new city again.
						db.setCity(cityList[which], citycodeList[which], bussiness_item);
						act.removeDialog(DIALOG_KEYSEARCH_CHOICE);
						act.showDialog(DIALOG_KEYSEARCH_CHOICE);
					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Both the back button and a cancel return to the province list rather than
				// leaving the search chain.
				act.showDialog(DIALOG_PROV_CHOICE);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				act.showDialog(DIALOG_PROV_CHOICE);
			}
		}).create();

	}

	public Dialog getInputEmptyDialog(final Activity act) {
		return new AlertDialog.Builder(act)
				.setIcon(R.drawable.ui_lefticon)
				.setTitle("提示")
				.setMessage("关键字不能为空")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Acknowledging the warning reopens the keyword input so the user
								// can type again.
								act.showDialog(DIALOG_KEYSEARCH_CHOICE);
							}
						}).create();

	}

}
