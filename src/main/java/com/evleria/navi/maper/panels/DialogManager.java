/*
 * Builds every modal dialog of the map and navigation screens and runs the actions their buttons
 * and list rows trigger. onCreateDialog maps a DIALOG_* id to a factory method, and the dialogs
 * chain to one another through the hosting Activity's showDialog and removeDialog calls. Data
 * moves between dialogs through static fields. The collection lists fill nameList, sectionList,
 * idList and poiList. A long click stores positionNum, the leaf-type dialog reads mainType, and
 * the route list keeps lv and adapter1. Settings are read from and written to OpDB. Map, route and
 * engine changes go through the MainInfo singleton, and the mhl handler finishes the position
 * lookup that the navigation menu starts.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapPointInfo;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.navi.CityListBuilder;
import com.evleria.navi.Constant;
import com.evleria.navi.Help;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.POITypeParser;
import com.evleria.navi.R;
import com.evleria.navi.RegionNode;
import com.evleria.navi.RoutePoiBase;
import com.evleria.navi.SelectItem;
import com.evleria.navi.SelectItemArrayAdapter;
import com.evleria.navi.TypeNode;
import com.evleria.navi.data.VNSoundPlayerRes;
import com.evleria.navi.maper.MapExMenuAdapter;
import com.evleria.navi.maper.MapExMenuItem;
import com.evleria.navi.maper.MapExMenuItemCheckable;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.NaviDirRes;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.obj.PoiInDB;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A stateless-looking class: all members are static, so every Activity that shows these dialogs
 * shares the same lists, flags and selections. Whichever dialog was built most recently decides
 * what the others read.
 */
public class DialogManager{
	/**
	 * Dialog ids sit at 256 and up so they can share an Activity's dialog id space. DIALOG_BASE
	 * equals DIALOG_POICOL, so showDialog(DIALOG_BASE) opens the name-entry dialog for a new
	 * favourite.
	 */
	public final static int	DIALOG_BASE  				= 256;
	public final static int	DIALOG_POICOL				= DIALOG_BASE;
	public final static int	DIALOG_SUCCESS				= DIALOG_BASE + 1;
	public final static int	DIALOG_FAIL					= DIALOG_BASE + 2;
	public final static int	DIALOG_EMPTY				= DIALOG_BASE + 3;
	public final static int	DIALOG_SETTING				= DIALOG_BASE + 4;
	public final static int DIALOG_SETTING_SEARCH		= DIALOG_BASE + 5;
	public final static int DIALOG_PROV_CHOICE			= DIALOG_BASE + 6;
	public final static int DIALOG_CITY_CHOICE			= DIALOG_BASE + 7;
	public final static int DIALOG_NO_RESULT			= DIALOG_BASE + 8;
	public final static int DIALOG_RESULT_SHOW			= DIALOG_BASE + 9;
	public final static int DIALOG_MY_COLLECTION		= DIALOG_BASE + 10;
	public final static int DIALOG_MY_COLLECTION_SETTING= DIALOG_BASE + 11;
	public final static int DIALOG_DEL					= DIALOG_BASE + 12;
	public final static int DIALOG_AROUND_SELECT		= DIALOG_BASE + 13;
	public final static int DIALOG_MAIN_TYPE_CHOICE		= DIALOG_BASE + 14;
	public final static int DIALOG_LEAF_TYPE_CHOICE		= DIALOG_BASE + 15;
	public final static int DIALOG_AROUND_NO_RESULT		= DIALOG_BASE + 16;
	public final static int DIALOG_RECENT_RECORD		= DIALOG_BASE + 17;
	public final static int DIALOG_MY_COLLECTION_BROWSE = DIALOG_BASE + 18;
	public final static int DIALOG_AROUND_SETTING		= DIALOG_BASE + 19;
	public final static int DIALOG_MAP_MENU				= DIALOG_BASE + 20;
	public final static int DIALOG_INPUT_EMPTY			= DIALOG_BASE + 21;
	public final static int DIALOG_PATHFIND_ERROR		= DIALOG_BASE + 23;
	public final static int DIALOG_PATHFIND_TOO_CLOSE	= DIALOG_BASE + 24;
	public final static int DIALOG_NAVI_INFO_SHOW		= DIALOG_BASE + 25;
	public final static int DIALOG_NAVI_MENU			= DIALOG_BASE + 26;
	public final static int DIALOG_FLIP_OPTIONS			= DIALOG_BASE + 32;
	public final static int DIALOG_POJ_BROWSE			= DIALOG_BASE + 33;
	public final static int DIALOG_POJ_SET				= DIALOG_BASE + 34;
	public final static int DIALOG_NO_SD				= DIALOG_BASE + 35;
	public final static int DIALOG_NO_FILE				= DIALOG_BASE + 36;
	public final static int DIALOG_NOT_IN				= DIALOG_BASE + 37;
	public final static int DIALOG_ALREADY_LAUNCH		= DIALOG_BASE + 38;
	public final static int DIALOG_MESSAGE_FAIL			= DIALOG_BASE + 39;
	public final static int DIALOG_TEL					= DIALOG_BASE + 40;
	public final static int DIALOG_NOT_CORRECT_MDVER	= DIALOG_BASE + 41;
	public final static int DIALOG_CONTINUE_NAVI		= DIALOG_BASE + 42;
	public final static int DIALOG_DOWN_NEW_VER			= DIALOG_BASE + 43;
	public final static int DIALOG_RESULT_RB_SHOW		= DIALOG_BASE + 44;
	/**
	 * Message ids start at 4096, apart from the dialog id range.
	 */
	public final static int MSG_BASE			= 4096;
	public final static int MSG_NO_CANCLED		= MSG_BASE + 1;
	/**
	 * Set together with typeCode and typeKey when a leaf category is chosen, and passed unchanged
	 * to the around-search start call.
	 */
	protected static String typeName;
	/**
	 * Inserted into the "no result" message when DIALOG_NO_RESULT is built. It must be set before
	 * that dialog is created, because the text is fixed at creation.
	 */
	public static String strKey;
	
	public final static int FLAG_FLIP_INTERACTION = 1 << 23;
	
	private final static int STARTNAVI_MENUITEMID = 0;
	private final static int SIMNAVI_MENUITEMID   = 1;
	private final static int PATHDISC_MENUITEMID  = 2;
	private final static int RENAVI_MENUITEMID    = 3;
	private final static int NAVIOPT_MENUITEMID   = 4;
	/**
	 * Reset to false each time the name-entry dialog is built, and set by its TextWatcher on any
	 * edit. The OK handler uses it to choose between the typed text and the suggested name in msg.
	 */
	private static boolean isTextChanged = false;
    /**
     * Suggested favourite name of the current name-entry dialog. It is the default placeholder
     * text unless a name was found, and it is saved as-is when the user leaves the field
     * untouched.
     */
    private static String msg = null;
    /**
     * Bitmap cache kept sorted by ascending resource id; GetBitmapbyresID inserts new entries in
     * order and returns cached ones. It starts with capacity 12 and grows by 4.
     */
    private static Vector<BitmapObj> m_vBitmap = new Vector<BitmapObj>(12,4);
    /**
     * Parallel arrays filled by getCollection, getCollectionBrowse and getRecentRecord. They are
     * indexed by list row, and setCollection and delCollection index into them with positionNum.
     * These dialogs therefore act on whichever list was built last.
     */
    private static String[] nameList = null;
	private static String[] sectionList = null;
	private static int[] idList = null;
	private static PoiBase[] poiList = null;
	/**
	 * Row long-pressed in the collection list. It is read when DIALOG_MY_COLLECTION_SETTING and
	 * DIALOG_DEL are created. Rows 0 and 1 are the two fixed special places; other rows are
	 * ordinary favourites.
	 */
	private static int positionNum = -1; 
	private static POITypeParser typeParser = new POITypeParser();
	/**
	 * Category codes of the chosen leaf type, handed to the POI around-search together with
	 * typeName.
	 */
	public static int[] typeCode = null;
	protected static String typeKey = null;
	public static int isPOIEndStart = 0;
	/**
	 * The point offered by getAddChannelDialog. It must be non-null before that dialog is built,
	 * because the message reads poi.name at creation.
	 */
	public static PoiBase poi = null;
	/**
	 * Number of special places kept by getCollectionBrowse, which skips those with a zero
	 * coordinate. Favourite rows start at this index, and the click handler reads it to tell a
	 * real list from the placeholder row.
	 */
	static int specPosition = 0;
	static boolean m_bNightMode = false;
	static boolean m_bTInfo = false;
	static boolean m_b3D = false;
	static boolean m_bAutoMove = false;
	static boolean m_bAutoRotate = false;
	static boolean m_bMapErect = false;
	static boolean[] oldStat = new boolean[6];
	static boolean[] newStat = new boolean[6];
	
	/**
	 * Returns the dialog for nID, or null when act is null or nID has no case.
	 * DIALOG_RESULT_RB_SHOW is the one case whose factory also shows the dialog itself.
	 */
	public static Dialog onCreateDialog(Activity act, int nID) {
		Dialog dialog = null;
		if(act!=null){
			switch(nID) {
				case DIALOG_POICOL:
					dialog=getDlgPOICOL(act);
					break;
				case DIALOG_SUCCESS:
					dialog=getDialog(act,"收藏成功！");
					break;
				case DIALOG_FAIL:
					dialog=getDialog(act,"收藏中已存在相同的地点！");
					break;
				case DIALOG_EMPTY:
					dialog=getInputEmptyDialog(act);
					break;
				case DIALOG_SETTING:
					dialog=getSetting(act);
					break;
				case DIALOG_SETTING_SEARCH:
					dialog=getSettingSearch(act);
					break;
				case DIALOG_PROV_CHOICE:
					dialog=getProvDialog(act,"search");
					break;
				case DIALOG_CITY_CHOICE:
					dialog=getCityDialog(act,"search");
					break;
				case DIALOG_NO_RESULT:
					dialog=getDialog(act,new StringBuffer().append("未查询到包含").append(strKey).append("的地点").toString());
					break;
				case DIALOG_RESULT_SHOW:
					// The result list is built from the POIs the manager holds at this moment. A
					// newer search only shows up if the dialog is removed and created again.
					dialog=getResult(act,MainInfo.GetInstance().getNaviControler().getMPManager().GetPOIS());
					break;
				case DIALOG_MY_COLLECTION:
					dialog=getCollection(act);
					break;
				case DIALOG_MY_COLLECTION_SETTING:
					// positionNum is read now, so the long-click handler must set it before it
					// shows DIALOG_MY_COLLECTION_SETTING.
					dialog=setCollection(act,positionNum);
					break;
				case DIALOG_DEL:
					dialog=delCollection(act,positionNum);
					break;
				case DIALOG_AROUND_SELECT:
					dialog=getAroundSelect(act);
					break;
				case DIALOG_MAIN_TYPE_CHOICE:
					dialog=getAroundTypeList(act);
					break;
				case DIALOG_LEAF_TYPE_CHOICE:
					dialog=getAroundList(act);
					break;
				case DIALOG_AROUND_NO_RESULT:
					dialog=getDialog(act,"未查询到符合条件的地点");
					break;
				case DIALOG_RECENT_RECORD:
					dialog=getRecentRecord(act);
					break;
				case DIALOG_MY_COLLECTION_BROWSE:
					dialog = getCollectionBrowse(act);
					break;
				case DIALOG_AROUND_SETTING:
					dialog = getAroundSetting(act);
					break;
				case DIALOG_MAP_MENU:
					dialog = getMapMenu(act);
					break;
  				case DIALOG_PATHFIND_ERROR:	
  					dialog = getPahtFindError(act);
  					break;
  				case DIALOG_PATHFIND_TOO_CLOSE:
  					dialog = getPahtFind2Close(act);
  					break;
				case DIALOG_INPUT_EMPTY:
  					// OK goes straight back to DIALOG_POICOL. That dialog rebuilds its suggestion
  					// only if it has been removed; otherwise the Activity shows the existing one
  					// again.
  					dialog = new AlertDialog.Builder(act)
  				        .setIcon(R.drawable.ui_lefticon).setTitle("提示")
  				        .setMessage("名称不能为空。").setPositiveButton("确定", 
  				        		new DialogInterface.OnClickListener() {
  				        	public void onClick(DialogInterface dialog, int whichButton) {
  				        		
  				        		// Goes back to the name-entry dialog.
  				        		act.showDialog(DIALOG_POICOL);
  				        	}
  				        })
  				        .create();
  					break;
  				case DIALOG_NAVI_INFO_SHOW:
  					dialog=setProMethod(act);
  					break;
  				case DIALOG_NAVI_MENU:
  					dialog=getNaviMenu(act);
  					break;
  				case DIALOG_FLIP_OPTIONS:
  					dialog = getFlipCloseDlg(act);
  					break;
  				case DIALOG_POJ_BROWSE:
  					dialog = getPointOfJourney(act,MainInfo.GetInstance().GetMapAddons().getPojList());
  					break;
  				case DIALOG_POJ_SET:
  					dialog = setPointOfJourney(act);
  					break;
  				case DIALOG_NO_SD:
  					dialog = getDialog_NO_SD(act);
  					break;
  				case DIALOG_NO_FILE:
  					dialog = getDialog_NO_FILE(act);
  					break;
  				case DIALOG_NOT_IN:
  					dialog = getDialog_NOT_IN(act);
  					break;
  				case DIALOG_ALREADY_LAUNCH:
  					dialog = getDialog_ALREADY_LAUNCH(act);
  					break;
  				case DIALOG_MESSAGE_FAIL:
  					dialog = getDialog(act,"定位超时，请重新定位");
  					break;
  				case DIALOG_TEL:
  					dialog = getTel(act);
  					break;
  				case DIALOG_NOT_CORRECT_MDVER:
  					dialog = getDialog_NOT_CORRECT_MDVER(act);
  					break;
  				case DIALOG_CONTINUE_NAVI:
  					dialog = getContinueNavi(act);
  					break;
  				case	DIALOG_DOWN_NEW_VER:
  					dialog = getNewVer(act);
  					break;
  				case	DIALOG_RESULT_RB_SHOW:
  					// getRouteResult replaces the shared lv and adapter1, so the route list always
  					// reflects the latest manager data.
  					dialog = getRouteResult(act, MainInfo.GetInstance().getNaviControler().getMPManager().GetRBPOIS());
  					break;
			}
		}

		
		// Null for an unhandled id or a null Activity; callers of Activity.onCreateDialog may
		// return that as-is.
		return dialog;
	}
	
	/**
	 * Builds the "edit name" dialog for saving the map centre as a favourite. The suggested name
	 * comes first from the current POI, then from the first named point at the map centre, else
	 * from the default placeholder text.
	 */
	public static Dialog getDlgPOICOL(final Activity act) {
		final View textEntryView = LayoutInflater.from(act).inflate(
		R.layout.uicollection_edit_dialog, null);
		final EditText eText =(EditText)textEntryView.findViewById(R.id.name);
		// Must be reset before the watcher is added, because setText below fires onTextChanged.
		// The listener is attached only after the prefill, so the prefill does not count as a user
		// edit.
		isTextChanged = false;
		String centerTitle=null;
		if(MainInfo.GetInstance().getPoi()!=null){
			centerTitle = MainInfo.GetInstance().getPoi().name;
		}
		// Runs only when there is no current POI or it has no name. It asks the map for the point
		// info at the centre and takes the first entry with a non-empty name.
		if(centerTitle==null){		
			MapCoordinate point=new MapCoordinate();
			HelloMap map = MainInfo.GetInstance().GetMap();
			map.MapGetCenter(point);
			 MapPointInfo mappInfo = MainInfo.GetInstance().GetMap().MapGetMapPointInfo(point.x, point.y);
			 ArrayList<MapPointEx> poiArry= mappInfo.getPointList();
		       if(poiArry.size()!=0){
		    	   for( int i = 0 ; i<poiArry.size();i++){
		    		   // Skips points whose name is null or an empty string.
		    		   if(poiArry.get(i).m_pName == null || poiArry.get(i).m_pName.equals("")){
		    			   
		    		   }else{
		    			   centerTitle = poiArry.get(i).m_pName;
		    			   break;
		    		   }
		    	   }  
		       }
		}
	       // Default name used when nothing better is found. The hint and msg both hold it, so an
	       // untouched field saves this text.
	       msg = "地图点选地点";
		eText.setHint(msg);
		// With a found name, the field is prefilled, msg is replaced, and the cursor goes to the
		// end. For example, a centre point named "A" gives text "A", msg "A", and selection 1.
		if(centerTitle!=null){
			eText.setText(centerTitle);
			msg = centerTitle;
			eText.setSelection(eText.length());
		}
		// Only onTextChanged matters; any edit, even one that restores the original text, makes
		// the OK handler read the field.
		eText.addTextChangedListener(new TextWatcher(){
            public void onTextChanged(CharSequence s, int start, int before, int count){
            	isTextChanged = true;
            }   
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }   
            public void afterTextChanged(Editable s) { 
            }
        }); 
		
		return new AlertDialog.Builder(act)
			.setIcon(R.drawable.ui_lefticon)
			.setTitle("编辑名称")
			.setMessage(msg)
			.setView(textEntryView)
			.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						String newName = null;
						// Untouched field: the suggestion in msg is used. Edited field: its text
						// is read from the inflated view.
						if(isTextChanged)
							newName=((EditText)textEntryView.findViewById(R.id.name)).getText().toString();
						else
							newName = msg;
						// A name of only blanks counts as empty and opens DIALOG_INPUT_EMPTY,
						// which returns here.
						if (newName != null && !newName.trim().equals("")) {
							MapCoordinate center=new MapCoordinate();
							MainInfo.GetInstance().GetMap().MapGetCenter(center);
							// The favourite always stores the current map centre, not the
							// coordinates of the POI whose name was suggested.
							PoiBase poi=new PoiBase(newName, null,null,center.x,center.y);
							OpDB oDB=new OpDB(act);
							// addCol with true adds to the favourites; a false result shows
							// DIALOG_FAIL, whose text says the same place is already saved.
							boolean isSucc = oDB.addCol(poi, true);
							if (isSucc)
								act.showDialog(DialogManager.DIALOG_SUCCESS);
							else {
								act.showDialog(DialogManager.DIALOG_FAIL);
							}
						}
						else{
							act.showDialog(DialogManager.DIALOG_INPUT_EMPTY);
						}
					}
				}
			)
			.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {	
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
				}
			})
			.create();
	}

	/**
	 * Plain notice with one OK button that only dismisses; used for the fixed success, failure and
	 * "no result" messages.
	 */
	public static Dialog getDialog(final Context context,final String str) {
		return new AlertDialog.Builder(context)
				.setIcon(R.drawable.ui_lefticon).setTitle("提示")
				.setMessage(str).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}
	
	/**
	 * Empty-keyword notice; OK reopens DIALOG_BASE, the same id as DIALOG_POICOL.
	 */
	public static Dialog getInputEmptyDialog(final Activity act) {
			return new AlertDialog.Builder(act)
				.setIcon(R.drawable.ui_lefticon)
				.setTitle("提示")
				.setMessage("关键字不能为空")
				.setPositiveButton("确定", 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						act.showDialog(DIALOG_BASE);
					}
				})
				.create();
	}
	
	/**
	 * Settings root with two items. Each item removes this dialog and the target dialog before
	 * showing the target, so the target is rebuilt with current values instead of a cached
	 * instance.
	 */
	public static Dialog getSetting(final Activity act) {
		String[] setting = {"搜索方式", "城市选择"};
		return new AlertDialog.Builder(act)
		.setTitle("请选择")
		.setItems(setting, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
					case 0:
						MainInfo.GetInstance().getNaviControler().removeDialog(DIALOG_SETTING);
						MainInfo.GetInstance().getNaviControler().removeDialog(DIALOG_SETTING_SEARCH);
						MainInfo.GetInstance().getNaviControler().showDialog(DIALOG_SETTING_SEARCH);
						break;
					case 1:
						MainInfo.GetInstance().getNaviControler().removeDialog(DIALOG_SETTING);
						MainInfo.GetInstance().getNaviControler().removeDialog(DIALOG_PROV_CHOICE);
						MainInfo.GetInstance().getNaviControler().showDialog(DIALOG_PROV_CHOICE);
						break;
				}
			}				
		})
		.setNeutralButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MainInfo.GetInstance().getNaviControler().removeDialog(DIALOG_SETTING);
			}
		})
		.create();
	}
	
	/**
	 * Choice held while the search-mode dialog is open, preset from the stored "search_setting".
	 * It is written back only on OK.
	 */
	private static int search_setting;
	public static Dialog getSettingSearch(final Activity act) {
		OpDB op=new OpDB(act);
		// The stored value doubles as the checked item index in R.array.search_setting.
		// getAroundList treats 0 as local search and any other value as network search.
		search_setting=op.getSetting("search_setting");
		return new AlertDialog.Builder(act)
		.setTitle(R.string.ui_setting_search)
		.setSingleChoiceItems(R.array.search_setting, search_setting, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// A row click only records the index; nothing is saved until OK.
				search_setting = whichButton;
			}							
		})
		.setPositiveButton(R.string.ui_center, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Saves the pending choice under the same key it was read from.
				op.updSetting("search_setting", search_setting);
			}
			
		})
		.setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel and back both remove this dialog and return to the settings root, so the
				// next visit rereads the stored value.
				act.removeDialog(DIALOG_SETTING_SEARCH);
				act.showDialog(DIALOG_SETTING);
			}	
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface arg0) {
				act.removeDialog(DIALOG_SETTING_SEARCH);
				act.showDialog(DIALOG_SETTING);
			}
		})
		.create();
	}
	
	/**
	 * Province list from the city list builder. The chosen index goes to Constant.prov_which,
	 * which getCityDialog reads when it is built.
	 */
	public static Dialog getProvDialog(final Activity act,final String bussiness_item) {
		return new AlertDialog.Builder(act)
		.setTitle("更改搜索地区/城市")
		.setItems(MainInfo.GetInstance().GetCityList().getProvList(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The city dialog is removed before it is shown so it is rebuilt for the newly
				// chosen province instead of reusing the old city list.
				Constant.prov_which=which;
				act.removeDialog(DIALOG_CITY_CHOICE);
				act.showDialog(DIALOG_CITY_CHOICE);
			}				
		})
		.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				act.removeDialog(DIALOG_CITY_CHOICE);
				act.showDialog(DIALOG_SETTING);
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface arg0) {
				act.removeDialog(DIALOG_CITY_CHOICE);
				act.showDialog(DIALOG_SETTING);
			}
		})
		.create();
	}
	
	/**
	 * Lists the cities of the province stored in Constant.prov_which. The label array is filled in
	 * the same order as m_cityVec, so a row index selects the matching RegionNode.
	 */
	public static Dialog getCityDialog(final Activity act,final String bussiness_item) {
		final CityListBuilder build=MainInfo.GetInstance().GetCityList();
		// Constant.prov_which must already hold a valid index into the province code list;
		// getProvDialog sets it before showing this dialog.
		int provCode = build.getProvCodeList()[Constant.prov_which];
		final Vector<RegionNode> m_cityVec = build.getCities(provCode);
		String[] cityList=new String[m_cityVec.size()];
		for (int i = 0; i < m_cityVec.size(); i++)
			cityList[i] = m_cityVec.get(i).name;
		return new AlertDialog.Builder(act)
		.setTitle("更改搜索地区/城市")
		.setItems(cityList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {		
				// Choosing a city stores its name and AC for bussiness_item, drops a marker at the
				// city's map coordinate, centres the map there and resets the POI manager.
				RegionNode city=m_cityVec.get(which);
				OpDB op=new OpDB(act);
				op.setCity(city.name, city.AC,bussiness_item);
				PoiBase poi = new PoiBase(null, null, null, city.mapcoord[0], city.mapcoord[1]);
				MainInfo.GetInstance().GetMapAddons().AddPOI(poi);
				MainInfo.GetInstance().getNaviControler().ShowPOIForMap(poi);
				MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
			}				
		})
		.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// Back and cancel reopen the province dialog without removing it, so that list is
				// shown as last built.
				act.showDialog(DIALOG_PROV_CHOICE);
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				act.showDialog(DIALOG_PROV_CHOICE);
			}
		})
		.create();
	}
	
	/**
	 * Returns null when there is no result list; onCreateDialog passes that null on. Rows are
	 * numbered from 1, so the first POI "X" is shown as "1. X".
	 */
	public static Dialog getResult(final Activity act,final ArrayList<PoiBase> list) {
		if(list != null)
		{
			final SelectItemArrayAdapter adapter=new SelectItemArrayAdapter(act);
			String address = null;
			StringBuffer str = new StringBuffer();
			for(int i=0;i<list.size();i++)
			{
				String name = list.get(i).name;
				address = list.get(i).address;
				StringBuffer sbf = new StringBuffer();
				// An empty address is turned into null before the row is built, so empty and
				// missing addresses are treated alike.
				if(address != null && address.length() == 0) address = null;
				adapter.addItem(new SelectItem(
						null,
						sbf.append(i+1).append(". ").append(name).toString(),
						address,
						false,
						-1,
						Color.BLACK,
						Color.BLACK,
						false,
						false,
						null,
						null));
			}
		    return new AlertDialog.Builder(act)
				.setTitle("搜索结果")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							// Picking row n selects POI n in the manager and records it with
							// addCol(..., false), the same flag getRecentRecord reads back with
							// getColList(false).
							MainInfo.GetInstance().getNaviControler().getMPManager().SetPOISelect(which);
							OpDB oDB=new OpDB(act);
							oDB.addCol(list.get(which), false);
					}				
				})
				.create();
		}
		else
			return null;
	}
	
	/**
	 * Builds and immediately shows a full-screen route overview. A header shows the remaining
	 * distance and time with mixed text styles, and a list below shows the maneuvers from
	 * resetResult. A row click selects that maneuver's POI and closes the dialog.
	 */
	public static Dialog getRouteResult(final Activity act, final ArrayList<RoutePoiBase> list) {
		// Stored in the static lv because resetResult sets its adapter there; this line must run
		// before resetResult is called.
		lv = new ListView(act);
		LinearLayout layout = new LinearLayout(act);
		layout.setOrientation(1);
		layout.setBackgroundColor(Color.BLACK);
		TextView textview = new TextView(act);
		GradientDrawable grad= new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM,  new int[] {act.getResources().getColor(R.drawable.gray2),act.getResources().getColor(R.drawable.gray3)});
		textview.setBackgroundDrawable(grad);
		textview.setTextColor(Color.WHITE);
		textview.setGravity(Gravity.CENTER);
		textview.setTextSize(26);
		StringBuffer str,strtime;
		// Span lengths, in order: 0 distance number, 1 distance unit, 2 spacer, 3 hours number, 4
		// hours unit, 5 minutes number, 6 minutes unit. Entries left at 0 are skipped when spans
		// are applied.
		int[] stringLength = new int[9];
		int disleft = MainInfo.GetInstance().GetVNavi().VNInterfaceGetDistance();
		int navitime = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviTime();
		// Under 1000 metres the distance is shown in metres as-is, for example 850 gives "850米"
		// with lengths 3 and 1.
		if(disleft<1000){
			str = new StringBuffer();
		    str.append(disleft);
		    str.append("米");
		    stringLength[0] = new StringBuilder().append(disleft).toString().length();
		    stringLength[1] = "米".length();
		}else if(disleft<10000){
			str = new StringBuffer();
			// Between 1 and 10 km, one decimal place is shown. A remainder above 950 rounds up to
			// the next whole km, for example 2960 gives "3千米".
			if((disleft%1000)>950){
				int dis = disleft/1000+1;
				str.append(dis);
				stringLength[0] = str.toString().length();
			}else if((disleft%1000)>50&&(disleft%1000)<=950){
				int nNum = disleft%1000;
				int nNm = nNum/100;
				if(nNum%100>50)
				{
					nNm+=1;
				}
			    str.append(disleft/1000);
				str.append(".");
			    str.append(nNm);
			    stringLength[0] = str.toString().length();
			}else{
				str.append(disleft/1000);
				stringLength[0] = str.toString().length();
			}
			str.append("千米");   
		    stringLength[1] = "千米".length();
		}else{
			// At 10 km or more the distance rounds up to whole km, so 12300 gives 13 and 12000
			// stays 12.
			disleft = disleft/1000+((disleft%1000)==0?0:1);
			str = new StringBuffer();
			str.append(disleft);
			stringLength[0] = str.toString().length();
			str.append("千米");
			stringLength[1] = "千米".length();
		}
		// A zero navigation time shows "1分钟" when there is distance left, else "0分钟". Both strings
		// have a one-character number, so stringLength[5] is 1.
		if(navitime==0){
			strtime = new StringBuffer();
			if(disleft>0)
			{
				strtime.append("1分钟");
			}
			else
			{
				strtime.append("0分钟");
			}
			stringLength[3] = 0;
			stringLength[4] = 0;
			stringLength[5] = "1".length();
			stringLength[6] = "分钟".length();
		}else if((navitime/60)<60){
			strtime = new StringBuffer();
			if((navitime%60)==0){
				strtime.append(new StringBuilder().append(navitime/60).append("分钟").toString());
				stringLength[5] = String.valueOf(navitime/60).length();
				stringLength[6] = "分钟".length();
			}else{
				strtime.append(new StringBuilder().append((navitime/60)+1).append("分钟").toString());
				stringLength[3] = 0;
				stringLength[4] = 0;
				stringLength[5] = String.valueOf(navitime/60+1).length();
				stringLength[6] = "分钟".length();
			}
			   
		}else{
			// From an hour up, the time is split into hours and rounded-up minutes. For example,
			// 3725 seconds is 1 hour with 125 seconds left, which is 2 whole minutes plus 5
			// seconds, giving "1小时3分钟".
			strtime = new StringBuffer();
			if((navitime%3600)%60==0){
				strtime.append(new StringBuilder().append(navitime/3600).append("小时").append((navitime%3600)/60).append("分钟").toString());
				stringLength[5] = String.valueOf((navitime%3600)/60).length();
			}else{
				strtime.append(new StringBuilder().append(navitime/3600).append("小时").append(((navitime%3600)/60)+1).append("分钟").toString());   
				stringLength[5] = String.valueOf(((navitime%3600)/60)+1).length();
			}
			stringLength[3] = String.valueOf(navitime/3600).length();
			stringLength[4] = "小时".length();
			stringLength[6] = "分钟".length();
		}
 		// Header text is the distance, three spaces, then the time. For example, "2.4千米   3分钟" has
 		// lengths 3, 2, 3, 0, 0, 1, 2.
 		String strtext = new StringBuilder().append(str.toString()).append("   ").append(strtime.toString()).toString();
 	    stringLength[2] = "   ".length();
 		SpannableString sp = new SpannableString(strtext);
 		int s = 0;
 		// Walks the seven parts in text order, adding each length to the start offset s. Parts 1,
 		// 4 and 6 (units) get grey 25px. Parts 0, 2, 3 and 5 (numbers and spacer) get bold 45px.
 		for (int i = 0; i < 7; i++) {
			if(i<=2&&i%2==1){
				if(stringLength[i]!=0){
					sp.setSpan(new ForegroundColorSpan(Color.GRAY), s, s+stringLength[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(new AbsoluteSizeSpan(25), s, s+stringLength[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
 			}else if((i>2&&i%2==0)){
 				if(stringLength[i]!=0){
					sp.setSpan(new ForegroundColorSpan(Color.GRAY), s, s+stringLength[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(new AbsoluteSizeSpan(25), s, s+stringLength[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
 				}
 			}else{
				if(stringLength[i]!=0){ 
					sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), s, s+stringLength[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(new AbsoluteSizeSpan(45), s, s+stringLength[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
 				}
 			}
 			// The offset advances even for zero-length parts, which keeps s equal to the text
 			// position of the next part.
 			s=s+stringLength[i];
		}
		textview.setText(sp); 
 		textview.setHeight(100);
		layout.addView(textview);
		lv.setCacheColorHint(Color.BLACK);
		// resetResult fills adapter1 and attaches it to lv; the extra setAdapter below attaches
		// the same adapter again.
		resetResult(act, MainInfo.GetInstance().getNaviControler().getMPManager().GetRBPOIS());
		lv.setAdapter(adapter1);
		// Full-screen themed Dialog. It is referenced by the row listener, which dismisses it
		// after a pick.
		final Dialog dialog = new Dialog(act,R.style.Dialog_Fullscreen);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MainInfo.GetInstance().getNaviControler().getMPManager().SetRBPOISelect(position);
				OpDB oDB=new OpDB(act);
				oDB.addCol(MainInfo.GetInstance().getNaviControler().getMPManager().GetRBPOIS().get(position).poi_start, false);
				dialog.dismiss();
			}
		  });
		layout.addView(lv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		dialog.setContentView(layout);
		// The dialog is shown here rather than by the Activity. The key listener is attached after
		// show and consumes only the search key; all other keys fall through.
		dialog.show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_SEARCH){
					return true;
				}
				return false;
			}
		});
		return dialog;
	}
	
	/**
	 * Looks up a decoded bitmap by resource id in the sorted cache. It walks until it finds an
	 * equal id or the first larger one. On a miss it decodes a new entry and inserts it at that
	 * position, or appends it when every cached id is smaller.
	 */
	private static Bitmap GetBitmapbyresID(Activity act,int nID)
	{
		for(int i = 0;i<m_vBitmap.size();i++)
		{
			BitmapObj oBm = m_vBitmap.get(i);
			if(nID<oBm.m_ResID)
			{
				oBm = new BitmapObj(act, nID);
				m_vBitmap.add(i,oBm);
				return oBm.m_bp;
			}
			else if(nID == oBm.m_ResID)
			{
				return oBm.m_bp;
			}
		}
		BitmapObj oBm = new BitmapObj(act, nID);
		m_vBitmap.add(oBm);
		return oBm.m_bp;
	}
	
	/**
	 * Favourites editor. The special places come first, then all favourites, and the four shared
	 * arrays are filled row by row. A click shows the place; a long click either sets an unset
	 * special place to the map centre or opens the edit dialog.
	 */
	public static Dialog getCollection(final Activity act) {
		OpDB db=new OpDB(act);
		Vector<PoiInDB> specVec=db.getSpecList();
		final Vector<PoiInDB> colVec=db.getColList(true);
		nameList=new String[specVec.size()+colVec.size()];
		sectionList=new String[specVec.size()+colVec.size()];
		idList = new int[specVec.size()+colVec.size()];
		poiList=new PoiBase[specVec.size()+colVec.size()];
		SelectItemArrayAdapter adapter=new SelectItemArrayAdapter(act);
		int i = 0;
		// The last two special-place rows are not listed. With 4 of them, rows 0 and 1 are the
		// special places and favourites start at row 2. Each array has two trailing slots that are
		// never filled.
		for(i=0;i<specVec.size()-2;i++)
		{
			nameList[i]=specVec.get(i).poi.name;
			sectionList[i]=specVec.get(i).poi.address;
			idList[i]=specVec.get(i).id;
			poiList[i]=new PoiBase(specVec.get(i).poi.name, null, specVec.get(i).poi.tel, 
					specVec.get(i).poi.x, specVec.get(i).poi.y);
			adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_lefticon)
					,specVec.get(i).poi.name
					,specVec.get(i).poi.address,
					false,
					-1,
					Color.BLACK));
		}
		// Favourites follow the listed special places at index specVec.size()-2+i, so they line up
		// with the adapter rows.
		for(i=0; i<colVec.size(); i++)
		{
			nameList[specVec.size()+i-2]=colVec.get(i).poi.name;
			sectionList[specVec.size()+i-2]=colVec.get(i).poi.address;
			idList[specVec.size()+i-2]=colVec.get(i).id;
			poiList[specVec.size()+i-2]=new PoiBase(colVec.get(i).poi.name,
					colVec.get(i).poi.address, colVec.get(i).poi.tel,
					colVec.get(i).poi.x, colVec.get(i).poi.y);
			adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_lefticon)
					,colVec.get(i).poi.name
				    ,colVec.get(i).poi.address
					,false
					,-1
					,Color.BLACK));
		}
		ListView list=new ListView(act);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				act.removeDialog(DIALOG_MY_COLLECTION);
				// A zero x marks a place that is not set yet. Clicking it stores the map centre as
				// that place, passing the row index as its position. Set places are centred on the
				// map and become the current POI.
				if(poiList[position].x == 0){
					MapCoordinate center=new MapCoordinate();
					MainInfo.GetInstance().GetMap().MapGetCenter(center);
					PoiBase poi = new PoiBase("地图点选地点", null, null, center.x, center.y);
					OpDB oDB = new OpDB(act);
					oDB.saveSpec(poi, position);
			}else{
				MainInfo.GetInstance().getNaviControler().ShowPOIForMap(poiList[position]);
				MainInfo.GetInstance().setPoiBase(poiList[position]);
			}
		}});
	list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View v,
			int position, long arg3) {
		
			act.removeDialog(DIALOG_MY_COLLECTION);
			positionNum = position;
	    // Long click on an unset special place does the same save as a click and then toasts. Row
	    // 0 gets the home message and any other row the office message. It returns false in that
	    // case and true only when the settings dialog opens.
	    if(poiList[position].x == 0){
			MapCoordinate center=new MapCoordinate();
			MainInfo.GetInstance().GetMap().MapGetCenter(center);
			PoiBase poi = new PoiBase("地图点选地点", null, null, center.x, center.y);
			OpDB oDB = new OpDB(act);
			oDB.saveSpec(poi, position);
			if(positionNum == 0)
				Toast.makeText(MainInfo.GetInstance().m_oContext, "设定成功(我的家位置为地图中心)", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(MainInfo.GetInstance().m_oContext, "设定成功(我的公司位置为地图中心)", Toast.LENGTH_SHORT).show();
		}else{
			// Opens the edit dialog for this row; positionNum was set above so setCollection reads
			// the right row.
			act.showDialog(DIALOG_MY_COLLECTION_SETTING);
            return true;
		}
		return false;
	}});
	list.setCacheColorHint(Color.WHITE);
	return new AlertDialog.Builder(act)
			.setTitle("我的收藏")
			.setPositiveButton("加入收藏", 
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				act.removeDialog(DIALOG_MY_COLLECTION);
				// "Add to favourites" closes this list and opens the name-entry dialog through
				// DIALOG_BASE.
				act.showDialog(DIALOG_BASE);
			}
		})
		.setView(list)
		.setInverseBackgroundForced(true)
		.setNegativeButton("返回",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				act.removeDialog(DIALOG_MY_COLLECTION);
			}
		})
			.setOnCancelListener(new OnCancelListener(){

				public void onCancel(DialogInterface dialog) {
					act.removeDialog(DIALOG_MY_COLLECTION);
				}
				
			})
		.create();
	}
	
	/**
	 * Edit dialog for row pNum of the arrays that getCollection built. Rows 0 and 1 get fixed,
	 * non-editable names; other rows allow renaming. Buttons are delete, modify and back.
	 */
	public static Dialog setCollection(final Activity act,final int pNum){
		final View textEntryView = LayoutInflater.from(act).inflate(
				R.layout.uicollection_set_dialog, null);
		EditText nameText = (EditText)textEntryView.findViewById(R.id.collection_name);
		EditText sectionText = (EditText)textEntryView.findViewById(R.id.collection_section);
		// Only the section field is taken from the stored data for the two special rows; their
		// name fields show fixed labels and are disabled.
		if(pNum==0){
			nameText.setText("我家");
			sectionText.setText(sectionList[pNum]);
			nameText.setEnabled(false);
		}else if(pNum==1){
			nameText.setText("我的办公室");
			sectionText.setText(sectionList[pNum]);
			nameText.setEnabled(false);
		} else {
			nameText.setText(nameList[pNum]);
			sectionText.setText(sectionList[pNum]);
			nameText.setEnabled(true);
		}
			return new AlertDialog.Builder(act)
				.setView(textEntryView)
				.setPositiveButton("删除",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						act.removeDialog(DialogManager.DIALOG_MY_COLLECTION_SETTING);
						act.showDialog(DialogManager.DIALOG_DEL);
					}
				})
				.setNeutralButton("修改",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						act.removeDialog(DialogManager.DIALOG_MY_COLLECTION_SETTING);
						// Both fields are trimmed and saved as they are, even when empty.
						String newName=((EditText)textEntryView.findViewById(R.id.collection_name)).getText().toString().trim();
						String newSection=((EditText)textEntryView.findViewById(R.id.collection_section)).getText().toString().trim();
						
						// For rows 0 and 1 only the section text is saved against the row's
						// database id, and the disabled name is ignored. Other rows save both name
						// and section.
						if(pNum == 0 || pNum == 1 ){
	 						OpDB oDB=new OpDB(act);
							oDB.saveSpecName(newSection, idList[pNum]);
						}else{
								OpDB oDB=new OpDB(act);								
	 							oDB.saveCollection(newName, newSection, idList[pNum]);
						}							
					}
				})
				.setNegativeButton("返回",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						act.removeDialog(DIALOG_MY_COLLECTION_SETTING);
						act.showDialog(DIALOG_MY_COLLECTION);							
					}
				})
				.setOnCancelListener(new OnCancelListener(){

					public void onCancel(DialogInterface dialog) {
						act.removeDialog(DIALOG_MY_COLLECTION_SETTING);
						act.showDialog(DIALOG_MY_COLLECTION);	
					}
					
				})
				.create();
			}
	
	/**
	 * Delete confirmation for row pNum of the shared arrays. The row index is fixed when the
	 * dialog is created.
	 */
	public static Dialog delCollection(final Activity act,final int pNum){
		return new AlertDialog.Builder(act)
			.setTitle("注意")
			.setMessage("确定删除该地点吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {	
					act.removeDialog(DIALOG_DEL);
						// Special places are not deleted but reset to the "未设定" name at (0, 0).
						// That zero x is what getCollection treats as unset and
						// getCollectionBrowse skips.
						if(pNum==0 || pNum == 1)
						{    OpDB oDB=new OpDB(act);
							 PoiBase poi = new PoiBase("未设定", null, null, 0 , 0);
						     oDB.saveSpec(poi, idList[pNum]);
						}
						else{OpDB oDB=new OpDB(act);
							// Other rows delete their favourites record by database id; the id is
							// appended to the SQL as an int.
							oDB.onExecSQL(
									new StringBuffer()
									.append("delete from collection where id=")
									.append(idList[pNum])
									.toString()
							);
						}
					}
				})
			.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					act.removeDialog(DIALOG_DEL);
				}
			})
				.setOnCancelListener(new OnCancelListener(){

					public void onCancel(DialogInterface dialog) {
						act.removeDialog(DIALOG_DEL);	
					}
					
				})
			.create();
		}
	
	/**
	 * Exit prompt: item 0 shuts the app down through MainInfo.Exit, and item 1 and the neutral
	 * button only remove this dialog.
	 */
	public static Dialog getFlipCloseDlg(final Activity act){
		String[] setting = {"关闭应用", "返回"};
		return new AlertDialog.Builder(act)
		.setTitle("请选择")
		.setItems(setting, new DialogInterface.OnClickListener() {
			protected void onPrepareDialog(int id, Dialog dialog) {
				dialog.getWindow().addFlags(FLAG_FLIP_INTERACTION);
			}
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
					
					case 0:
						MainInfo.GetInstance().Exit();
						break;
					case 1:
						MainInfo.GetInstance().getNaviControler().removeDialog(DIALOG_FLIP_OPTIONS);
						break;
				}
			}				
		})
		.setNeutralButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MainInfo.GetInstance().getNaviControler().removeDialog(DIALOG_FLIP_OPTIONS);
			}
		})
		.create();
	}
	
	/**
	 * Choice between category search and keyword search around the map point. Category opens the
	 * main-type list; keyword switches the manager's state flags.
	 */
	public static Dialog getAroundSelect(Activity act){
		
		String[] GENDERS = new String[] { "按类别查找", "按关键字查找" };
		return new AlertDialog.Builder(act)
		.setTitle(R.string.ui_setting_search)
		.setItems(GENDERS, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
					case 0:
						act.showDialog(DIALOG_MAIN_TYPE_CHOICE);
						break;
					case 1:
						// Keyword search toggles the 8 bit of the manager state. If it is set, 8
						// is subtracted. Otherwise bit 4 is cleared and bit 8 set, so 12 becomes 4
						// and 5 becomes 9.
						int nState=MainInfo.GetInstance().getNaviControler().getMPManager().GetState();
						if((nState&8)>0)
						{
							MainInfo.GetInstance().getNaviControler().getMPManager().exChangeState(nState-8);
						}
						else
						{
							nState = nState & (~4);
							MainInfo.GetInstance().getNaviControler().getMPManager().exChangeState(nState|8);
						}
						break;
				}
			}				
		})
		.setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				act.removeDialog(DIALOG_AROUND_SELECT);
			}	
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface arg0) {
				act.removeDialog(DIALOG_AROUND_SELECT);
			}
		})
		.create();
	}
	
	private static String[] mainTypeList;
	/**
	 * Main category list. The chosen name is stored in mainType, and the leaf dialog is removed
	 * and shown again so it lists that category's children.
	 */
	public static Dialog getAroundTypeList(final Activity act) {
		mainTypeList = typeParser.getMainTypeList();
		return new AlertDialog.Builder(act)
		.setTitle("按类别查找")
		.setItems(mainTypeList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// mainType must be set before the leaf dialog is created, since getAroundList
				// reads it at build time.
				mainType = mainTypeList[which];
				act.removeDialog(DIALOG_LEAF_TYPE_CHOICE);
				act.showDialog(DIALOG_LEAF_TYPE_CHOICE);
			}				
		})
		.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				act.removeDialog(DIALOG_LEAF_TYPE_CHOICE);
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				act.removeDialog(DIALOG_LEAF_TYPE_CHOICE);
			}
		})
		.create();
	}
	
	private static String mainType; 
	private static String[] leafTypeNameList;
	private static Vector<int[]>leafTypeCodeList;
	public static Dialog getAroundList(final Activity act) {
		// Builds parallel lists of leaf names and their code arrays, so index which in the click
		// handler picks both.
		Vector<TypeNode> leafVec = typeParser.getChildren(mainType);
		leafTypeNameList = new String[leafVec.size()];
		leafTypeCodeList = new Vector<int[]>();
		for (int i = 0; i < leafVec.size(); i++){
			leafTypeNameList[i] = leafVec.get(i).name;
			leafTypeCodeList.add(leafVec.get(i).codes);
		}

		return new AlertDialog.Builder(act)
			.setTitle("按类别查找")
			.setItems(leafTypeNameList, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A category search sends no keyword; only the codes and display name of the
					// chosen leaf go to the search.
					typeKey = null;
					typeCode = leafTypeCodeList.get(which);
					typeName = leafTypeNameList[which];
					dialog.dismiss();
					MapCoordinate center = new MapCoordinate();
					MainInfo.GetInstance().GetMap().MapGetCenter(center);
					// The search centre is the current map centre, stored as an unnamed current
					// POI before the search starts.
					MainInfo.GetInstance().setPoiBase(new PoiBase(null, null, null, center.x, center.y));
					OpDB oDB = new OpDB(act);
					int nSearchSetting = oDB.getSetting("search_setting");
					// A new search starts at the radius chosen in DIALOG_AROUND_SETTING.
					Constant.distance_idx = oDB.getSetting("radius");
					// search_setting 0 searches the local POIs, any other value the network.
					if(nSearchSetting == 0)
					{
						MainInfo.GetInstance().StartPOISearchA(
								MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPSearchAround().getHandler()
								, act ,typeKey, typeCode,typeName, true);
					}
					else
						MainInfo.GetInstance().StartPOISearchANet(
								MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPSearchAround().getHandler()
								, act ,typeKey, typeCode,typeName);
				}				
			})
			.setNegativeButton("返回", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					act.removeDialog(DIALOG_LEAF_TYPE_CHOICE);
					act.showDialog(DIALOG_MAIN_TYPE_CHOICE);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					act.removeDialog(DIALOG_LEAF_TYPE_CHOICE);
					act.showDialog(DIALOG_MAIN_TYPE_CHOICE);
				}
			})
			.create();
		}
	/**
	 * Recent places read with getColList(false). When there are none, a single "暂无" row is shown,
	 * and the click guard on colVec makes that row inert.
	 */
	public static Dialog getRecentRecord(final Activity act){
		OpDB oDB=new OpDB(act);
		final Vector<PoiInDB> colVec = oDB.getColList(false);
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(act);
		// Only nameList and poiList are rebuilt here; sectionList and idList keep whatever the
		// last favourites dialog put there.
		if(colVec.size()>0){
			nameList=new String[colVec.size()];
			poiList=new PoiBase[colVec.size()];
			for(int i = 0 ;i<colVec.size();i++){
				nameList[i] = colVec.get(i).poi.name;
				poiList[i]=new PoiBase(colVec.get(i).poi.name, null, null, 
					colVec.get(i).poi.x, colVec.get(i).poi.y);
				adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_lefticon),
						                      colVec.get(i).poi.name
				                              ,colVec.get(i).poi.address,
				                              false,
				                              -1,
				                              Color.BLACK));
			}	
		}else{
			adapter.addItem(new SelectItem(null,"        暂无",null,false,-1,Color.BLACK));
		}
		ListView list = new ListView(act);
		list.setAdapter(adapter);
		list.setCacheColorHint(Color.WHITE);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// With an empty list the placeholder row does nothing; otherwise the picked place
				// becomes the current POI and is shown on the map.
				if(colVec.size()!=0){
				MainInfo.GetInstance().setPoiBase(poiList[position]);
				MainInfo.GetInstance().getNaviControler().ShowPOIForMap(poiList[position]);
				act.removeDialog(DIALOG_RECENT_RECORD);
				}
			}
		});
		return new AlertDialog.Builder(act)
		.setTitle("近期地点")
		.setView(list)
		.setInverseBackgroundForced(true)
		.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				act.removeDialog(DIALOG_RECENT_RECORD);
			}
		})
		.setOnCancelListener(new OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				act.removeDialog(DIALOG_RECENT_RECORD);
			}
		})
		.create();
	};
	
	
	/**
	 * Read-only favourites list. Special places with a zero coordinate are left out, and
	 * favourites follow right after the kept ones. A click shows the place and makes it the
	 * current POI.
	 */
	public static Dialog getCollectionBrowse(final Activity act) {
		OpDB oDB=new OpDB(act);
		Vector<PoiInDB> specVec = oDB.getSpecList();
		final Vector<PoiInDB> colVec = oDB.getColList(true);
		specPosition = 0;
		nameList=new String[specVec.size()+colVec.size()];
		sectionList=new String[specVec.size()+colVec.size()];
		idList = new int[specVec.size()+colVec.size()];
		poiList=new PoiBase[specVec.size()+colVec.size()];
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(act);
		int i = 0;
		// Like getCollection, the last two special-place rows are skipped. Here, too, any row with
		// x or y equal to 0 is skipped, and specPosition counts only the rows kept.
		for(i=0;i<specVec.size()-2;i++)
		{
			// unset special points (zero coordinate) are not listed
			if(specVec.get(i).poi.x==0||specVec.get(i).poi.y==0)
				continue;
			nameList[specPosition]=specVec.get(i).poi.name;
			sectionList[specPosition]=specVec.get(i).poi.address;
			idList[specPosition]=specVec.get(i).id;
			poiList[specPosition]=new PoiBase(specVec.get(i).poi.name, null, specVec.get(i).poi.tel, 
					specVec.get(i).poi.x, specVec.get(i).poi.y);
			adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_lefticon)
					,specVec.get(i).poi.name
					,specVec.get(i).poi.address,
					false,
					-1,
					Color.BLACK));
			specPosition++;
		}
		// Favourites start at specPosition. For example, with home set and office unset, home is
		// row 0 and the first favourite is row 1. The "暂无" row is added only when no place at all
		// was kept.
		if(colVec.size()>0){
			for(i=0; i<colVec.size(); i++)
			{
				nameList[specPosition+i]=colVec.get(i).poi.name;
				sectionList[specPosition+i]=colVec.get(i).poi.address;
				idList[specPosition+i]=colVec.get(i).id;
				poiList[specPosition+i]=new PoiBase(colVec.get(i).poi.name, 
						colVec.get(i).poi.address, colVec.get(i).poi.tel,
						colVec.get(i).poi.x, colVec.get(i).poi.y);
				adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_lefticon)
						,colVec.get(i).poi.name
						,colVec.get(i).poi.address,
						false,
						-1,
						Color.BLACK));
			}}else if(specPosition == 0){
				adapter.addItem(new SelectItem(null,"        暂无",null,false,-1,Color.BLACK));
			}
			ListView list = new ListView(act);
			list.setAdapter(adapter);
			list.setCacheColorHint(Color.WHITE);
			list.setOnItemClickListener(new OnItemClickListener() {
		        	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		        	    // specPosition is static and read at click time; a zero total means the
		        	    // only row is the placeholder.
		        	    if(colVec.size()+specPosition!=0){
		        		MainInfo.GetInstance().getNaviControler().ShowPOIForMap(poiList[position]);
						MainInfo.GetInstance().setPoiBase(poiList[position]);
				                act.removeDialog(DialogManager.DIALOG_MY_COLLECTION_BROWSE);
		        	    }
		        	}
		        });
		return new AlertDialog.Builder(act)
		.setTitle("我的收藏")
		.setView(list)
		.setInverseBackgroundForced(true)
		.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				act.removeDialog(DIALOG_MY_COLLECTION_BROWSE);
			}
		})
		.setOnCancelListener(new OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				act.removeDialog(DIALOG_MY_COLLECTION_BROWSE);
			}
		})
		.create();
		}
	
	/**
	 * Radius index pending while the radius dialog is open, preset from the stored "radius". It
	 * indexes Constant.DISTANCELIST and is saved only on OK.
	 */
	private static int whichDistance;
	public static Dialog getAroundSetting(final Activity act) {
		OpDB db = new OpDB(act);
		whichDistance=new OpDB(act).getSetting("radius");
		return new AlertDialog.Builder(act)
		.setIcon(R.drawable.ui_lefticon)
		.setTitle("设定搜索半径")
		.setSingleChoiceItems(Constant.DISTANCELIST, 
				whichDistance,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						whichDistance = whichButton;
					}
		})
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Saved under "radius", which getAroundList copies into Constant.distance_idx at
				// the start of each category search.
				db.updSetting("radius", whichDistance);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				act.removeDialog(DIALOG_AROUND_SETTING);
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				act.removeDialog(DIALOG_AROUND_SETTING);
			}
		})
		.create();
	}
	
	/**
	 * Lists each number in the current POI's tel field, split on "/". Picking one starts a call to
	 * it; cancel returns to the map menu.
	 */
	private static Dialog getTel(final Activity act){
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(act);
		String tels = MainInfo.GetInstance().getPoi().tel;
		// StringTokenizer drops empty pieces, so "a//b" and "a/b" both give two rows. vecTel keeps
		// the same order as the rows so which selects the right number.
		StringTokenizer stk = new StringTokenizer(tels,"/");
		Vector<String> vecTel = new Vector<String>();
		while(stk.hasMoreTokens()){	
			String tel = stk.nextToken();
			vecTel.add(tel);
			adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_menu_sistant),
                    new StringBuffer()
					 .append("拨打:")
					 .append(tel)
					 .toString(),null,false,-1,Color.BLACK));
			}
		final Vector<String> telsForDial = vecTel;
		return new AlertDialog.Builder(act)
		.setTitle("拨打电话")
		.setAdapter(adapter,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// ACTION_CALL dials directly instead of opening the dialer; the number is used
				// exactly as stored.
				Intent dial_intent = new Intent(Intent.ACTION_CALL,
						Uri.parse(new StringBuffer()
						.append("tel:")
						.append(telsForDial.get(which))
						.toString()));
				act.startActivity(dial_intent);
				act.removeDialog(DIALOG_TEL);
			}
		})
		.setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				act.removeDialog(DIALOG_TEL);
				act.showDialog(DIALOG_MAP_MENU);
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog){
				act.removeDialog(DIALOG_TEL);
				act.showDialog(DIALOG_MAP_MENU);
			}
			
			
		})
		.create();
	}
	
	/**
	 * Context menu for the current POI. Rows are added in a fixed order: an optional phone row,
	 * destination, start, an optional via-point row, around search, and add to favourites. The
	 * click handler shifts indexes to undo the optional rows.
	 */
	public static Dialog getMapMenu(final Activity act){	
		
			SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(act);
				final String tel = MainInfo.GetInstance().getPoi().tel;
			// The phone row appears only for a non-empty number. A single number dials directly; a
			// "/" means several, and the row opens the number list instead.
			if(tel!=null&&!tel.equals("")){
				if(tel.indexOf("/")==-1){
					adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_menu_sistant),
		                    new StringBuffer()
							 .append("拨打:")
							 .append(MainInfo.GetInstance().getPoi().tel)
							 .toString(),null,false,-1,Color.BLACK));
				}else{
					adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_menu_sistant),
		                    "查看更多电话",null,false,-1,Color.BLACK));
				}
			}
			// When a destination already exists, its row offers replacement and shows its name. An
			// empty name is replaced in the stored POI object itself.
			PoiBase poi = MainInfo.GetInstance().GetMapAddons().GetEndPoint();
			if(poi!=null){
				if(poi.name == null ||poi.name.trim().equals("")){
			    	   poi.name = "地图点选目的地";
			       }
			    adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_menu_des),
			            "替换为目的地",poi.name,false,-1,Color.BLACK));
			}else{
				adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_menu_des),
			            "设为目的地",null,false,-1,Color.BLACK));
			}
			
			poi = MainInfo.GetInstance().GetMapAddons().GetStartPoint();
			if(poi!=null){
				if(poi.name == null ||poi.name.trim().equals("")){
			    	   poi.name = "地图点选出发地";
			       }
			    adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_menu_start),
			            "替换为出发地",poi.name,false,-1,Color.BLACK));
			}
			else
			{
				adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_menu_start),
			            "设为出发地",null,false,-1,Color.BLACK));
			}
			
			// The via-point row exists only when that function is enabled; the click handler
			// shifts which to skip its slot when it is absent.
			if(MainInfo.GetInstance().IsFunctionWork_TU_JING_DIAN())
			{
				adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_menu_poj),
		                "设为途经点",null,false,-1,Color.BLACK));
			}
			
			adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_menu_around),
		                "周边搜索",null,false,-1,Color.BLACK));
			adapter.addItem(new SelectItem(act.getResources().getDrawable(R.drawable.ui_menu_add_collection),
	                "加入收藏",null,false,-1,Color.BLACK));
			
			// The title is the POI name plus its address on a second line. An unnamed POI shows
			// the placeholder title and no address.
			PoiBase pInfo = MainInfo.GetInstance().getPoi();
			String title =pInfo.name;
			if(title==null||title.trim().equals("")){
				title = "地图点选地点";
			}
			else
			{
				if( pInfo.address != null && !pInfo.address.trim().equals(""))
					title += "\n"+pInfo.address;	
			}
			
 			// In status 1 the start row is greyed: index 2 after the phone row, or 1 without it.
 			// Case 1 below does nothing in that status.
 			if(MainInfo.GetInstance().getNaviControler().getM_iCurStatus()==1)
 			{
 				int grayIndex = 2;
 				if(tel==null||tel.equals(""))
				{
					grayIndex--;
				}
 				((SelectItem)adapter.getItem(grayIndex)).getView(act).setBackgroundColor(Color.GRAY);

 			}
			return new AlertDialog.Builder(act)
			.setTitle(title)
			.setAdapter(adapter,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					// Removes the phone row's offset. Tapping the phone row itself gives -1, which
					// falls to the default case.
					if(tel!=null&&!tel.equals("")){
						which = which-1;
					}
					// Without the via-point row, indexes from 2 move up by one. For example, with
					// no phone and no via point, row 2 (around search) becomes case 3.
					if(!MainInfo.GetInstance().IsFunctionWork_TU_JING_DIAN()&&which>=2)
						which ++;
					
					switch(which){
					 case 0:
						 // With no start point, the destination is set and the navigation menu
						 // opens. With a start point, the route is shown and the destination
						 // replaced. Both paths reset the manager and clear the saved navigation
						 // destination and via points.
						 if(MainInfo.GetInstance().GetMapAddons().GetStartPoint()==null)
						 {
							 MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(MainInfo.GetInstance().getPoi());
					    	 act.showDialog(DIALOG_NAVI_MENU);
						 }
						 else
						 {
							 MainInfo.GetInstance().GetMapAddons().SetShowRoute(true);
							 MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(MainInfo.GetInstance().getPoi());
						 }	
				 		 MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
				 		 OpDB oDB = new OpDB(null);
				oDB.delNaviDestPoint();
				oDB.delNaviPOJ();
						 break;

					 case 1:
						 
						 // Setting a start point is skipped in status 1. The saved navigation
						 // records are cleared in either case.
						 if(MainInfo.GetInstance().getNaviControler().getM_iCurStatus()!=1)
						 {
							 MainInfo.GetInstance().GetMapAddons().SetShowRoute(true);
							 MainInfo.GetInstance().GetMapAddons().SetStartPointbyPOI(MainInfo.GetInstance().getPoi());
							 MainInfo.GetInstance().getNaviControler().setM_bStartByUser(true);
							 MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
						 }
						 else
						 {
						 }
						 oDB=new OpDB(null);
						 oDB.delNaviDestPoint();
						 oDB.delNaviPOJ();
						 break;
						 
					 case 2:
						 // A via point is refused if it is already in the list or too close to
						 // another one; each case toasts and leaves this switch. Otherwise the
						 // slot picker is rebuilt fresh.
						 if(MainInfo.GetInstance().GetMapAddons().existPoj(MainInfo.GetInstance().getPoi()))//重复时
						 {
							 Toast.makeText(act, "设置途经点失败，已存在该途经点", 500).show();
							 break;
						 }
						 if(MainInfo.GetInstance().GetMapAddons().existPojDis(MainInfo.GetInstance().getPoi()))
						 {
							 Toast.makeText(act, "设置途经点失败，两个途经点之间的距离过近", 500).show();
							 break;
						 }
					     act.removeDialog(DIALOG_POJ_SET);
						 act.showDialog(DIALOG_POJ_SET);
						 break;
					 case 3:
						 MainInfo.GetInstance().getNaviControler().removeDialog(DIALOG_MAIN_TYPE_CHOICE);
						 MainInfo.GetInstance().getNaviControler().showDialog(DIALOG_MAIN_TYPE_CHOICE);
						 break;
					 case 4:
						 MainInfo.GetInstance().getNaviControler().removeDialog(DIALOG_POICOL);
						 MainInfo.GetInstance().getNaviControler().showDialog(DIALOG_POICOL);
						 break;
					 default:
							// Reached only through the phone row, where tel is non-empty. A single
							// number is dialled at once; several open DIALOG_TEL.
							if(tel.indexOf("/")==-1){
								Intent dial_intent = new Intent(Intent.ACTION_CALL,
										Uri.parse(new StringBuffer()
										.append("tel:")
										.append(MainInfo.GetInstance().getPoi().tel)
										.toString()));
								act.startActivity(dial_intent);
							}else{
								act.showDialog(DIALOG_TEL);
							}	  
				              break;
					 }
					// Runs after every case, so the menu is always gone once a row is handled.
					act.removeDialog(DIALOG_MAP_MENU);
				}
				
			})
			.setNegativeButton(R.string.ui_cancle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					act.removeDialog(DIALOG_MAP_MENU);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog){
					act.removeDialog(DIALOG_MAP_MENU);
				}
				
				
			})
			.create();
	}
	
	/**
	 * Route calculation failure. OK switches the controller back to map display, posts message 3
	 * to the POI manager's handler, and removes this dialog.
	 */
	public static Dialog getPahtFindError(final Activity act)
	{
		return new AlertDialog.Builder(act).setIcon(R.drawable.ui_lefticon)
		.setTitle("提示").setMessage("路线计算失败，请重试！").setPositiveButton("确定", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				{
					

					MainInfo.GetInstance().getNaviControler().onModeChange(-1, NaviControler.SETUPCODE_MAPSHOW);
					
					Handler handler = MainInfo.GetInstance().getNaviControler().getMPManager().GetHandler();
					handler.sendMessage(handler.obtainMessage(3));
					act.removeDialog(DIALOG_PATHFIND_ERROR);

				}
			}
		})
		.create();
	}
	
	/**
	 * Start and destination too close: the drawn route line is cleared before returning to map
	 * display, then the same message 3 is posted as for a failed calculation.
	 */
	public static Dialog getPahtFind2Close(final Activity act)
	{
		return new AlertDialog.Builder(act).setIcon(R.drawable.ui_lefticon)
		.setTitle("提示").setMessage("出发地、目的地太近，请重新设置！").setPositiveButton("确定", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				{
					MainInfo.GetInstance().GetMapAddons().ClearNaviLine();
					MainInfo.GetInstance().getNaviControler().onModeChange(-1, NaviControler.SETUPCODE_MAPSHOW);
					
					Handler handler = MainInfo.GetInstance().getNaviControler().getMPManager().GetHandler();
					handler.sendMessage(handler.obtainMessage(3));
					act.removeDialog(DIALOG_PATHFIND_TOO_CLOSE);

				}
			}
		})
		.create();
	}
	
	/**
	 * Lists the via-point slots of list. A null slot shows "未设置" and is created with the last flag
	 * false. Tapping a set slot centres and animates the map to it; tapping an empty one toasts.
	 */
	public static Dialog getPointOfJourney(final Activity act,final ArrayList<PoiBase> list)
	{  
		final PojAdapter adapter = new PojAdapter(act);
		adapter.setItemName("途经点");
		
		for(int i = 0;i<list.size();i++)
		{ if(list.get(i)!=null)
				adapter.addItem(new PojItem(act,act.getResources().getDrawable(R.drawable.ui_lefticon),
						"途经点"+(i+1),list.get(i).name,-1,Color.BLACK,true));
		  else
			    adapter.addItem(new PojItem(act,act.getResources().getDrawable(R.drawable.ui_lefticon),
						"途经点"+(i+1),"未设置",-1,Color.BLACK,false));
		}
		
		return new AlertDialog.Builder(act)
		.setTitle("途经点列表")
		.setAdapter(adapter,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// isHasDel tells a set slot from an empty one here, matching the true and false
				// flags given when the items were created.
				if(((PojItem)adapter.getItem(which)).isHasDel())
				{
				MainInfo.GetInstance().GetMap().MapSetCenter(list.get(which).x, list.get(which).y);
				MainInfo.GetInstance().GetMap().getController().animateTo(new MapCoordinate(list.get(which).x, list.get(which).y));
				}	  
				else{
					Toast.makeText(act, "不存在"+((PojItem)adapter.getItem(which)).getItemName(), 1000).show();
				}
				// When the adapter reports a change, the route is cleared, redrawn and the manager
				// reset. The same check runs on row click, back and cancel, so any way out applies
				// the change.
				if(adapter.isChanged())
				{
					MainInfo.GetInstance().GetMapAddons().ClearRoute();
					MainInfo.GetInstance().getNaviControler().ShowRoute();
					MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
				}
				act.removeDialog(DIALOG_POJ_BROWSE);
					}
		})
		.setPositiveButton("返回",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				if(adapter.isChanged())
				{
					MainInfo.GetInstance().GetMapAddons().ClearRoute();
					MainInfo.GetInstance().getNaviControler().ShowRoute();
					MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
				}
				act.removeDialog(DIALOG_POJ_BROWSE);
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				if(adapter.isChanged())
				{
					MainInfo.GetInstance().GetMapAddons().ClearRoute();
					MainInfo.GetInstance().getNaviControler().ShowRoute();
					MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
				}
				act.removeDialog(DIALOG_POJ_BROWSE);
			}
		})
		.create();
	}
	
	/**
	 * Slot picker for the current POI as a via point: row which is the slot index in the via-point
	 * list.
	 */
	public static Dialog setPointOfJourney(final Activity act)
	{
		final PojAdapter adapter = new PojAdapter(act);
		adapter.setItemName("设置为途经点");
		final ArrayList<PoiBase> poiList = MainInfo.GetInstance().GetMapAddons().getPojList();
		for(int i = 0;i<poiList.size();i++)
		{
			  if(poiList.get(i)!=null)
					adapter.addItem(new PojItem(act,act.getResources().getDrawable(R.drawable.ui_lefticon),
							"设置为途经点"+(i+1),poiList.get(i).name,-1,Color.BLACK,true));
			  else
				    adapter.addItem(new PojItem(act,act.getResources().getDrawable(R.drawable.ui_lefticon),
							"设置为途经点"+(i+1),"未设置",-1,Color.BLACK,false));
		}
		return new AlertDialog.Builder(act)
		.setTitle("设置途经点")
		.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MainInfo.GetInstance().GetMapAddons().SetShowRoute(true);
				// An unnamed POI gets the placeholder name in the stored object before it is saved
				// into the slot.
				PoiBase poi = MainInfo.GetInstance().getPoi();
				if(poi.name == null ||poi.name.trim().equals("")){
					poi.name = "地图点选地点";
				}
				MapCoordinate PathPoin = new MapCoordinate();
				PathPoin.x=poi.x;
				PathPoin.y=poi.y;			
				
                // The engine receives the point for slot which first; then the map add-ons store
                // the POI in the same slot and the manager is reset.
                MainInfo.GetInstance().GetVNavi().VNInterfaceLoadPathData(PathPoin, which);
                
                MainInfo.GetInstance().GetMapAddons().updOnePoj(poi, which);
                MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
				act.removeDialog(DIALOG_POJ_SET);
			}
			
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(adapter.isChanged())
				{
					MainInfo.GetInstance().GetMapAddons().ClearRoute();
					MainInfo.GetInstance().getNaviControler().ShowRoute();
					MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
				}
				act.removeDialog(DIALOG_POJ_SET);
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				if(adapter.isChanged())
				{
					MainInfo.GetInstance().GetMapAddons().ClearRoute();
					MainInfo.GetInstance().getNaviControler().ShowRoute();
					MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
				}
				act.removeDialog(DIALOG_POJ_SET);
			}
		})
		.create();	
	}
	/**
	 * Navigation options. Rows 0 to 2 choose the route preference stored as "xlguihua"; rows 3 and
	 * 4 toggle avoiding traffic lights and toll roads, stored together as "guibi". The *_old
	 * copies taken here detect whether OK changed anything.
	 */
	public static Dialog setProMethod(final Activity act)
	{
		final OpDB db = new OpDB(act);
	    isTimeShort_init = db.getSetting("xlguihua");
	    isTimeShort_old = isTimeShort_init;
	    MapExMenuAdapter menuadapter = new MapExMenuAdapter(act, android.R.layout.simple_list_item_single_choice);
		menuadapter.addItem(new MapExMenuItemCheckable(0, null, "系统推荐", null,(isTimeShort_init==0), false,Color.BLACK));
		menuadapter.addItem(new MapExMenuItemCheckable(1, null, "时间最短", null,(isTimeShort_init==1), false,Color.BLACK));
		menuadapter.addItem(new MapExMenuItemCheckable(2, null, "路径最短",null, (isTimeShort_init==2), false,Color.BLACK));
		// "guibi" packs both toggles: 0 neither, 1 lights only, 2 tolls only, 3 both. Any other
		// stored value leaves isLight and isFee as they were from the last dialog.
		isLight_init = db.getSetting("guibi");
		isLight_old = isLight_init;
		if(isLight_init == 0)    {isLight = false ;isFee = false;}
		if(isLight_init == 1)  {isLight = true ;isFee = false;}
		if(isLight_init == 2)  {isFee = true ;isLight = false;}
		if(isLight_init == 3)  {isLight= true ;isFee= true;}
		menuadapter.addItem(new MapExMenuItemCheckable(3, null, "规避红绿灯", null, isLight, true,Color.BLACK));
		menuadapter.addItem(new MapExMenuItemCheckable(4, null, "规避收费路段", null,isFee , true,Color.BLACK));
		return new AlertDialog.Builder(act)
		.setTitle("导航设置")
		.setSingleChoiceItems(menuadapter, -1, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				// Rows 0 to 2 act as radio buttons by hand: the chosen one is checked and the
				// others unchecked. Rows 3 and 4 flip their own check mark and the matching flag.
				if(which < 3){
					switch(which){
						case 0://"系统推荐"
							isTimeShort_init = 0;
							break;
						case 1://"时间最短"
							isTimeShort_init = 1;
							break;
						case 2://"路径最短"
							isTimeShort_init = 2;
							break;
					}
					for(int i = 0;i<3;i++)
					{
						if(i==isTimeShort_init)
							((MapExMenuItemCheckable)menuadapter.getItem(i)).setCheckStat(true);
						else
							((MapExMenuItemCheckable)menuadapter.getItem(i)).setCheckStat(false);
					}
				}else{
					((MapExMenuItemCheckable)menuadapter.getItem(which)).setCheckStat(!((MapExMenuItemCheckable)menuadapter.getItem(which)).getCheckStat());
					switch(which){
						case 3://"规避红绿灯"
							isLight = !isLight;
							break;
						case 4://"规避收费路段"
							isFee = !isFee;
							break;
						
					}
					
				}
			}
		})
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Re-encodes the two flags with the same 0 to 3 scheme used when reading, so
				// lights plus tolls saves 3.
				if( isLight &&  isFee)
					isLight_init = 3;
				if(isLight &&  !isFee)
					isLight_init = 1;
				if( !isLight && isFee)
					isLight_init = 2;
				if(!isLight && !isFee)
					isLight_init = 0;
				db.updSetting("xlguihua", isTimeShort_init);
				db.updSetting("guibi", isLight_init);
				
				// From the navigation screen, and only with both endpoints set and some option
				// changed, the engine data is cleared and the route drawn again. From the
				// Pro_method screen, the result is set to 1 and the screen closes.
				if (act.getClass().getName().contains("NaviControler")){
					if(MainInfo.GetInstance().GetMapAddons().GetEndPoint() != null && MainInfo.GetInstance().GetMapAddons().GetStartPoint() != null)
					{
						if((isLight_old != isLight_init ||isTimeShort_old != isTimeShort_init))
						{
							MainInfo.GetInstance().GetVNavi().VNInterfaceClearVNData();//清空引擎数据
							MainInfo.GetInstance().getNaviControler().ShowRoute();//重新画途经点及目的地
						}
					}	
				} else if(act.getClass().getName().contains("Pro_method")){
					act.setResult(1);
					act.finish();
				} else {	
				}
				act.removeDialog(DIALOG_NAVI_INFO_SHOW);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				act.removeDialog(DIALOG_NAVI_INFO_SHOW);
				if (act.getClass().getName().contains("Pro_method")){
					act.setResult(1);
					act.finish();
				} 
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog){
				act.removeDialog(DIALOG_NAVI_INFO_SHOW);
				if (act.getClass().getName().contains("Pro_method")){
					act.setResult(1);
					act.finish();
				}
			}
			
			
		})
		.create();	
		
	}
	/**
	 * Working copies of the navigation options; they persist between openings of the dialog, and
	 * only OK writes them to OpDB.
	 */
	private static boolean isLight = false;
	private static boolean isFee = false;
	private static int  isLight_init,isLight_old;
	private static int isTimeShort_init,isTimeShort_old;
	/**
	 * Navigation menu: start, simulate, route description, an optional return trip, and options.
	 * Opening it also turns route display on. Simulation and route description need a start point;
	 * without one they first look up the current position through mhl.
	 */
	public static Dialog getNaviMenu(final Activity act)
	{
	

		final ListView list = new ListView(act);
		list.setBackgroundColor(Color.argb(255, 255, 255, 255));
		final MapExMenuAdapter menuadapter = new MapExMenuAdapter(act.getApplicationContext(),R.layout.ui_linear_list_single_btn);	
		menuadapter.addItem(new MapExMenuItem(STARTNAVI_MENUITEMID,act.getResources().getDrawable(R.drawable.ui_menu_navi_start),"   开始导航","  必须在室外启动"));
		menuadapter.addItem(new MapExMenuItem(SIMNAVI_MENUITEMID,act.getResources().getDrawable(R.drawable.ui_menu_navi_sim),"   模拟导航","  预览导航行程"));
		menuadapter.addItem(new MapExMenuItem(PATHDISC_MENUITEMID,act.getResources().getDrawable(R.drawable.ui_menu_navi_route),"   "+act.getResources().getString(R.string.ui_rount_browse),"  线路描述信息"));
		// The return-trip row is added only when both a start point and a current end point exist;
		// it comes after the first three rows, so their positions stay 0, 1 and 2.
		if(MainInfo.GetInstance().GetMapAddons().GetStartPoint()!=null&&MainInfo.GetInstance().GetMapAddons().GetCurEndPoint()!=null)
			menuadapter.addItem(new MapExMenuItem(RENAVI_MENUITEMID,act.getResources().getDrawable(R.drawable.ui_menu_navi_back),"   回程规划","  查看返程导航规划路线"));
		menuadapter.addItem(new MapExMenuItem(NAVIOPT_MENUITEMID,act.getResources().getDrawable(R.drawable.ui_menu_navi_setting),"   导航设置","  设置导航规则选项"));
		MainInfo.GetInstance().GetMapAddons().SetShowRoute(true);
		list.setAdapter(menuadapter);
		list.setCacheColorHint(Color.WHITE);
	    list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position, long itemid) {
				// The row position is stored for mhl, which maps 1 to simulation and 2 to route
				// description once a position arrives. The switch below uses the row id instead.
				curSelectedPosition = position;
	            boolean bLoc = false;
				switch((int)itemid){
					case STARTNAVI_MENUITEMID://开始导航
					{
						// Starting navigation switches to GPS guidance and then saves the
						// destination and any pending via points, so getContinueNavi can offer to
						// resume later.
						MainInfo.GetInstance().getNaviControler().onModeChange(-1,NaviControler.SETUPCODE_VNGPS);

 						act.removeDialog(DIALOG_NAVI_MENU);
 						PoiBase poiEnd = MainInfo.GetInstance().GetMapAddons().GetEndPoint();
 						{
 							if(poiEnd != null)
 							{
 								OpDB db = new OpDB(null);
 								db.saveNaviDesPoint(poiEnd.x, poiEnd.y, poiEnd.name);
 								db.delNaviPOJ();
 								ArrayList<PoiBase> pois = MainInfo.GetInstance().GetMapAddons().getPojList();
 								// A status of 0 marks a via point as still to be visited, and only
 								// those are saved, each under its slot index. pois must have at
 								// least as many slots as the status array.
 								int[] num = MainInfo.GetInstance().GetVNavi().VNInterfacePathPointstuta();
 								if(num!=null){
	 								for(int i = 0;i<num.length;i++)
	 								{
	 									PoiBase poi = pois.get(i);
	 									if(num[i]==0&&poi!=null)
	 										db.saveNaviPOJ(i, poi.x, poi.y, poi.name);	 									
	 								}
 								}
 							}
 						}
 					}
					break;
					case SIMNAVI_MENUITEMID://模拟导航
						MainInfo.GetInstance().GetVNavi().VNInterfaceStopVN();
						// Simulation stops any running guidance first. With no start point it sets
						// bLoc, so a position lookup starts instead of the mode change.
						if(MainInfo.GetInstance().GetMapAddons().GetStartPoint() == null)
						{
							bLoc = true;
						}
						else
						{

							
							MainInfo.GetInstance().getNaviControler().onModeChange(-1,NaviControler.SETUPCODE_VNSIM);
							
        					MainInfo.GetInstance().getNaviControler().ShowRoute();
	        					
						}
						act.removeDialog(DIALOG_NAVI_MENU);
					break;
					case PATHDISC_MENUITEMID://线路详情
						if(MainInfo.GetInstance().GetMapAddons().GetStartPoint()==null)
						{
							bLoc = true;
						}
						else
						{
							MainInfo.GetInstance().getNaviControler().onModeChange(-1,NaviControler.SETUPCODE_RTEXT);
		 					MainInfo.GetInstance().getNaviControler().ShowRoute();
		 					
						}
						act.removeDialog(DIALOG_NAVI_MENU);
					break;
					
	 				case RENAVI_MENUITEMID://回程规划
	 					if((MainInfo.GetInstance().GetMapAddons().GetStartPoint()!=null)&&(MainInfo.GetInstance().GetMapAddons().GetEndPoint()!=null))
	 					{
		 					// The return trip swaps start and destination before the mode change
		 					// and redraw.
		 					MainInfo.GetInstance().GetMapAddons().ExchangePoints();
							MainInfo.GetInstance().getNaviControler().onModeChange(-1,NaviControler.SETUPCODE_VNRPV);
		 					MainInfo.GetInstance().getNaviControler().ShowRoute();
	 					}
						act.removeDialog(DIALOG_NAVI_MENU);
					break;
	 				case NAVIOPT_MENUITEMID://导航设置
						act.removeDialog(DIALOG_NAVI_MENU);
						act.showDialog(DIALOG_NAVI_INFO_SHOW);
					break;
				}
				// Starts a PositionHelper that reports to mhl and shows a progress dialog.
				// Constant.isSeek marks the lookup as running until mhl clears it.
				if(bLoc)
	    		{
					{
						Constant.isSeek = true;
						curSelectedPosition = position;
						pt = new PositionHelper(v.getContext(), mhl);
						pt.start();
						Constant.getProgressDialog(act,pt,mhl);
						Constant.progressDialog.show();
					}
				}
			}
			
			});
		// If the menu is rebuilt while a lookup is still marked running, the old helper is stopped
		// when registered and a new lookup with its progress dialog starts.
		if(Constant.isSeek){
			if(pt != null && pt.isRegistered())
			{
				pt.stop();
			}
			pt = new PositionHelper(act, mhl);
			pt.start();
			Constant.getProgressDialog(act,pt,mhl).show();
		}
		return new AlertDialog.Builder(act)
		.setTitle("导航")
		.setView(list)
		.setInverseBackgroundForced(true)
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				act.removeDialog(DIALOG_NAVI_MENU);
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				act.removeDialog(DIALOG_NAVI_MENU);
			}
		})
		.create();
	}
	
	/**
	 * Row position of the last tap in the navigation menu, read by mhl to decide which mode to
	 * enter once the position is known.
	 */
	private static int curSelectedPosition = 0;
	
	/**
	 * Fatal notice: OK and cancel both call MainInfo.finalize and finish the Activity. The
	 * missing-data, wrong-version and unauthorised dialogs below follow the same pattern.
	 */
	public static Dialog getDialog_NO_SD(final Activity act) {
		return new AlertDialog.Builder(act)
			.setIcon(R.drawable.ui_lefticon)
			.setTitle("提示")
			.setMessage("未检测到SD卡，请退出服务。")
			.setPositiveButton("确定", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MainInfo.GetInstance().finalize();
					act.finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					MainInfo.GetInstance().finalize();
					act.finish();
				}
			})
			.create();
	}
	
	public static Dialog getDialog_NO_FILE(final Activity act) {
		return new AlertDialog.Builder(act)
			.setIcon(R.drawable.ui_lefticon)
			.setTitle("提示")
			.setMessage("SD卡中缺失途语导航数据内容，" + 
					"请到服务网站 http://www.navidata.example 下载对应数据。")
			.setPositiveButton("确定", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MainInfo.GetInstance().finalize();
					act.finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					MainInfo.GetInstance().finalize();
					act.finish();
				}
			})
			.create();
	}
	/**
	 * Offers poi as the destination of a new traffic channel. OK opens the channel editor on it,
	 * as the channel settings do after the destination chooser.
	 */
	public static Dialog getAddChannelDialog(final Context context) {
		// The message is built from poi.name at creation; OK opens the channel list with the flag
		// "poi_detail", the POI, and the current time in milliseconds as the channel id.
		return new AlertDialog.Builder(context)
			.setIcon(R.drawable.ui_lefticon)
			.setTitle("设置为路况频道")
			.setMessage("是否以“" + poi.name + "”为目的地新建路况频道？")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(context, com.evleria.navi.traffic.AttentionRouadList.class);
					intent.putExtra("flag", "poi_detail");
					intent.putExtra("poi", poi);
					intent.putExtra("channelId", System.currentTimeMillis());
					context.startActivity(intent);
				}
			})
			.setNegativeButton("取消", null)
			.create();
	}

	public static Dialog getDialog_NOT_CORRECT_MDVER(final Activity act) {
		return new AlertDialog.Builder(act)
			.setIcon(R.drawable.ui_lefticon)
			.setTitle("提示")
			.setMessage("SD卡中数据版本不对，" + 
					"请到服务网站 http://www.navidata.example 下载相应数据。")
			.setPositiveButton("确定", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MainInfo.GetInstance().finalize();
					act.finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					MainInfo.GetInstance().finalize();
					act.finish();
				}
			})
			.create();
	}
	
	public static Dialog getDialog_NOT_IN(final Activity act) {
		return new AlertDialog.Builder(act)
			.setIcon(R.drawable.ui_lefticon)
			.setTitle("提示")
			.setMessage("非法用户，请退出服务。")
			.setPositiveButton("确定", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MainInfo.GetInstance().finalize();
					act.finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					MainInfo.GetInstance().finalize();
					act.finish();
				}
			})
			.create();
	}
	
	public static Dialog getDialog_ALREADY_LAUNCH(final Activity act) {
		return new AlertDialog.Builder(act)
			.setIcon(R.drawable.ui_lefticon)
			.setTitle("提示")
			.setMessage("途语Navito已经启动并在后台运行，为安全起见请退出后再进入应用")
			.setPositiveButton("确定", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Unlike the other fatal notices, this one only finishes the Activity and does
					// not call MainInfo.finalize.
					act.finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					act.finish();
				}
			})
			.create();
	}
	
	/**
	 * Resume prompt for the navigation saved when guidance was started. Yes restores the via
	 * points and destination and enters GPS guidance; No deletes the saved destination.
	 */
	public static Dialog getContinueNavi(final Activity act) {
		return new AlertDialog.Builder(act)
			.setIcon(R.drawable.ui_lefticon)
			.setTitle("提示")
			.setMessage("是否继续上一次导航？")
			.setPositiveButton("是", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					OpDB oDB = new OpDB(act);
					PoiBase poi = oDB.getNaviDesPoint();
					ArrayList<PoiBase> pois = oDB.getNaviPOJ();
					// A saved destination with a zero x or y counts as missing and only shows an
					// error toast.
					if(poi != null && poi.x != 0 && poi.y != 0){
							MainInfo.GetInstance().GetMapAddons().SetShowRoute(true);
        					if(pois != null)
        					{
        						for(int i =0;i<pois.size();i++)
        						{
        							PoiBase poit = pois.get(i);
        							// Via points are restored into their original slot index i,
        							// and points with a zero coordinate are skipped, so gaps stay
        							// empty.
        							if(poit != null && poit.x != 0 && poit.y != 0){
                                        MainInfo.GetInstance().GetVNavi().VNInterfaceLoadPathData(new MapCoordinate(poit.x, poit.y), i);
        								MainInfo.GetInstance().GetMapAddons().updOnePoj(poit, i);
        							}
        						}
        					}
        					MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(poi);
        					MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
        					MainInfo.GetInstance().getNaviControler().onModeChange(-1, NaviControler.SETUPCODE_VNGPS);
					}else{
						Toast.makeText(act, "继续导航出错，请重新导航", 1000).show();
					}
				}
			}).setNegativeButton("否",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					OpDB db = new OpDB(act);
					// Only the destination record is deleted here; the saved via points stay until
					// the next save or clear.
					db.delNaviDestPoint();
				}
			})
			.create();
	}

	/**
	 * Version mismatch prompt. OK opens Help with "exit" set to true and closes this Activity;
	 * cancel shuts the app down through MainInfo.finalize.
	 */
	public static Dialog getNewVer(final Activity act) {
		return new AlertDialog.Builder(act)
			.setIcon(R.drawable.ui_lefticon)
			.setTitle("提示")
			.setMessage("由于导航版本与数据版本不匹配，下载与之匹配的导航版本？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent();
					intent.putExtra("exit", true);
					intent.setClass(act, Help.class);
					act.startActivity(intent);
					act.finish();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MainInfo.GetInstance().finalize();
					act.finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					MainInfo.GetInstance().finalize();
					act.finish();
				}
			}).create();
		}
	/**
	 * Adapter of the route maneuver list, replaced on every resetResult call and shown in lv.
	 */
	private static SelectItemArrayAdapter adapter1;
	/**
	 * Index of the maneuver row drawn highlighted; resetResult compares each row index with it.
	 */
	public static int  m_nIndex;
	/**
	 * List view created by getRouteResult. resetResult needs it to exist already.
	 */
	private static ListView lv;
	
	/***
	 * 重置线路展示的adapter，长度需与数据一致
	 */
	public static void resetResult(final Activity act,final ArrayList<RoutePoiBase>list) {
		// Builds one row per route entry. The row icon comes from routeDir, the title from the
		// spoken-instruction ids, and the second line from the distance to the next entry.
		adapter1 = new SelectItemArrayAdapter(act);
			{
				String routeName;
				for(int i=0;i<list.size();i++)
				{
					short routeDir = list.get(i).routeDir;
					int dist = 0;
					// A row shows the dist stored on the following entry, and the last row has
					// none. For example, entries with dist 0, 1500 and 300 give 1500 on row 0 and
					// 300 on row 1.
					if(i+1<list.size()){
						dist = list.get(i+1).dist;
					}
					String strDist;
					// Distances of 1000 m or more round up to whole km: 1500 gives "2千米" and 3000
					// stays "3千米".
					if(dist<1000){
						strDist =new StringBuffer().append(dist).append("米").toString();
					}else{
						int i1=dist/1000;
						int dist1 = i1+((dist%1000)==0?0:1);
						strDist = new StringBuffer().append(dist1).append("千米").toString();
					}
					// The first row is titled with its start POI's name and the last with the
					// arrival text. A one-entry list takes the first branch, and its distance is
					// cleared further down.
					if(i==0){
						routeName = list.get(i).poi_start.name;
					}
					else if(i==list.size()-1)
					{
						routeName = "到达目的地";
						strDist = null;
					}else {
						// The title is built from the entry's sound ids, each shifted by 1000 and
						// looked up as text. Ids with no text are dropped, except right after an
						// id of 209 or 77.
						int[] soundlist = list.get(i).soundplayer;
						StringBuffer str = null;
						if(soundlist!=null){
							int nBaseID = 1000;
							str = new StringBuffer();
							boolean isRanhou = false;
							for (int k = 0; k < soundlist.length; k++) {
								if (soundlist[k]==20) {
									isRanhou = true;
								}	
								if (k - 1 >= 0) {//防止声音ID索引越界 
									// After a 209 or 77, an id with no text is replaced by a name.
									// It is the destination POI's name if a 20 has been seen so
									// far, the start POI's name otherwise, and "无名路" when there is
									// no start POI.
									if (soundlist[k - 1] == 209 || soundlist[k - 1] == 77) {
										if (VNSoundPlayerRes.getResString(soundlist[k]+nBaseID) != null) {
											str.append(VNSoundPlayerRes.getResString(soundlist[k]+nBaseID));
										} else if (list.get(i).poi_start != null) {
											if(isRanhou){
												str.append(list.get(i).poi_dest.name);
											}else{
												str.append(list.get(i).poi_start.name);
											}
										} else {
											str.append("无名路");
										}
									} else {
										if (VNSoundPlayerRes.getResString(soundlist[k]+nBaseID) != null) {
											str.append(VNSoundPlayerRes.getResString(soundlist[k]+nBaseID));
										}
									}
								} else {
									// The first id is appended only when it has text.
									if (VNSoundPlayerRes.getResString(soundlist[k]+nBaseID) != null) {
										str.append(VNSoundPlayerRes.getResString(soundlist[k]+nBaseID));
									}
								}
							}
						}
						// Rows whose text is empty or the literal "null" become the camera warning,
						// and so do rows with no sound ids.
						if(str==null||str.length()==0||str.toString().equals("null")||str.toString()==null)
							routeName = "注意摄像头";
						else
							routeName = str.toString() ;
				    }
					// Adds the wording prefix: the first row gets "前行", middle rows "继续前行", and
					// the last row has no second line.
					if(i==list.size()-1)//末尾不显示长度属性
					{
						strDist=null;
					}
					else if(i==0)
					{
						strDist = "前行"+strDist;				
					}
					else
					{
						strDist = "继续前行"+strDist;
					}
					boolean isIndex = false;
					// The row equal to m_nIndex is passed to SelectItem as the highlighted one.
					if(i==m_nIndex)
					{
						isIndex = true;
					}
					int[] font = {18,15};
					int[] imgLTRB = {20,4,10,0};
					adapter1.addItem(new SelectItem(
							act.getResources().getDrawable(NaviDirRes.getResID(routeDir)),
							routeName
							,strDist ,false,-1,-1,Color.GRAY,false,isIndex,font,imgLTRB));
					
				}
			}
		// Replaces the adapter of the shared list view, so a later call refreshes the rows that
		// getRouteResult is showing.
		lv.setAdapter(adapter1);
	}
	
	/**
	 * One cache entry: a resource id and the bitmap decoded from it when the entry is built.
	 */
	public static class BitmapObj{
		public int m_ResID = -1;
		public Bitmap m_bp = null;
		public BitmapObj(Activity act,int nID)
		{
			m_ResID = nID;
			m_bp = BitmapFactory.decodeResource(act.getResources(), nID);
			
		}
		
	}
	

	
	
	
	/**
	 * Receives the position lookup result started from the navigation menu. Message 1001 reports
	 * failure; any other message carries a MapCoordinate in obj.
	 */
	public static Handler mhl = new Handler(){
		public void handleMessage(final Message msg){
			switch(msg.what)
			 {
				// On failure the lookup flag is cleared, the progress dialog dismissed, the helper
				// stopped if registered, and a toast shown. The menu stays open.
				case 1001:
					Constant.isSeek = false;
					if(Constant.progressDialog != null)
					{
						Constant.progressDialog.dismiss();
						Constant.progressDialog = null;
					}
					if(pt != null && pt.isRegistered())
					{
						pt.stop();
					}
					Toast.makeText(MainInfo.GetInstance().getNaviControler(), R.string.toast_gps_fail, 500).show();
					break;
				// On success the progress dialog and its timer are cleared. The mode chosen in the
				// menu is entered: position 1 centres the map and simulates, and position 2 shows
				// the route text.
				default:
					Constant.isSeek = false;
					MapCoordinate cord=(MapCoordinate)msg.obj;
					if(Constant.progressDialog != null)
					{
						Constant.progressDialog.dismiss();
						Constant.progressDialog = null;
					}
					if(Constant.timer != null)
					{
						Constant.timer.cancel();
						Constant.timer = null;
					}
					switch(curSelectedPosition)
					 {
						case 1:
							if(MainInfo.GetInstance().GetMap() != null)
							{
								MainInfo.GetInstance().GetMap().MapSetCenter(cord.x, cord.y);
							}
							MainInfo.GetInstance().getNaviControler().onModeChange(-1,NaviControler.SETUPCODE_VNSIM);
							break;
						case 2:
							MainInfo.GetInstance().getNaviControler().onModeChange(-1, NaviControler.SETUPCODE_RTEXT);
							break;
						default:
							break;
					 }
					// The found position becomes the start point "当前位置" after the mode change, and
					// the navigation menu is removed.
					MainInfo.GetInstance().GetMapAddons().SetStartPointbyPOI(
							new PoiBase("当前位置", null, null, cord.x, cord.y));
					MainInfo.GetInstance().getNaviControler().removeDialog(DIALOG_NAVI_MENU);
					break;
			}
		}
	};
	
	/**
	 * Position lookup shared by getNaviMenu, which starts it, and mhl, which stops it after a
	 * failure.
	 */
	private static PositionHelper pt = null;
}
