/*
 * Shows and edits one traffic attention channel: an editable name, the destination, the creation
 * time, a count of followed road names and a list of those names, with Save and Cancel buttons
 * underneath. onCreate reads the intent extras and picks the channel id in one of two ways: from
 * the extras in the "poi_detail" flow, where a new channel is built from a POI, or from
 * WidgetConfActivity otherwise. It then loads road names through ChannelManager, and getRoads
 * groups the intent's links by road name. Save writes through ChannelManager. Cancel and Back
 * compare the name and isChannelChanged before leaving. Most state is static and shared between
 * onCreate, the dialogs and the list adapter.
 */
package com.evleria.navi.traffic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.maplet.LinkData;
import com.evleria.maplet.trafinfo.Channel;
import com.evleria.maplet.trafinfo.ChannelDestination;
import com.evleria.maplet.trafinfo.ChannelManager;
import com.evleria.maplet.trafinfo.RoadAttentionObj;
import com.evleria.maplet.trafinfo.RoadSection;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.navi.RouteItem;
import com.evleria.navi.RouteItemArrayAdapter;
import com.evleria.navi.obj.PoiBase;
import com.evleria.tts.SoundPlayerControler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionRouadList extends Activity {

	private ListView lv_ti;
	private Button btn_left,btn_right;
	/**
	 * Public static so the delete-all dialog can update the count shown in the header.
	 */
	public static TextView tv_road_size;
	private static TextView tv_msg;
	private LinearLayout rl;
	private LinearLayout layout_name,layout_des,layout_time,layout_road,layout_btn,layout_ed_text;
	private TextView tv_name_left,tv_des_left,tv_time_left;
	private EditText et_name_right;
	private TextView tv_des_right,tv_time_right;
	/**
	 * Road names shown in the list; index i matches adapter item i, and each name is also a key in
	 * b_isDel.
	 */
	public static String[] m_roads = null;
	public static ChannelManager mChannelMgr = null;
	public static Channel m_channel = null;
	public static int listtiAtten = 0;
	private PoiBase m_poiBase;
	/**
	 * Set to true by delete-all and reset by save or discard; together with the name comparison it
	 * decides whether leaving needs a confirmation dialog.
	 */
	public static boolean isChannelChanged = false;
	/**
	 * Parallel arrays from the intent: mapid[i] and linkid[i] together identify one link.
	 */
	int[] mapid = null;
	int[] linkid = null;
	int text_size = 20;
	public long id;
	/**
	 * One-based number shown in the "频道 N：" label.
	 */
	private int selectIndex;
	private static GradientDrawable grad;
	private static String des;
	private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	private static String roadList;
	private static RouteItemArrayAdapter adapter;
	public static Map<String,Boolean> b_isDel ;//是否被选中删除
	/**
	 * Links from the intent grouped by road name; saved to the channel with addAttentionRoad.
	 */
	public static List<RoadAttentionObj> roads;
	private String flag=null;//标志
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置当前屏幕常亮
		MainInfo.GetInstance().setScreenOn(getWindow());
		// Must be called before any content view is added, which is why it comes before all layout
		// code.
		requestWindowFeature((Window.FEATURE_NO_TITLE));
		mChannelMgr = new ChannelManager(this);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			flag = bundle.getString("flag");
			mapid = bundle.getIntArray("mapid");
			linkid = bundle.getIntArray("linkid");
		}
		// In the POI flow a new channel is numbered after the existing ones, e.g. 3 channels gives
		// the label "频道 4".
		if(flag!=null&&flag.equals("poi_detail")){
			m_poiBase = (PoiBase)bundle.get("poi");
			// The channelId extra is read through its string form, so a boxed number or a numeric
			// string both parse; any other text throws NumberFormatException.
			id = Long.valueOf(String.valueOf(bundle.get("channelId"))).longValue();
			selectIndex= mChannelMgr.getChannelList().size()+1;
		}else{
			id = WidgetConfActivity.m_selectId;
			selectIndex= WidgetConfActivity.m_selectIndex+1;
		}
		// When this is null (no channel yet for the id), the name, destination and time fields
		// below fall back to the POI.
		m_channel = mChannelMgr.getChannelByID(id);

		lv_ti = new ListView(this);
		rl = new LinearLayout(this);
		rl.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		rl.setOrientation(LinearLayout.VERTICAL);

		grad = new GradientDrawable(
				Orientation.TOP_BOTTOM,new int[] {this.getResources().getColor(R.drawable.gray2), this.getResources().getColor(R.drawable.gray3)});

		layout_name = new LinearLayout(this);
		layout_name.setOrientation(LinearLayout.HORIZONTAL);
		layout_name.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		layout_name.setPadding(25, 25, 0, 0);
		
		layout_ed_text = new LinearLayout(this);
		layout_ed_text.setOrientation(LinearLayout.HORIZONTAL);
		layout_ed_text.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		layout_ed_text.setPadding(67, 00, 0, 0);

		layout_des = new LinearLayout(this);
		layout_des.setOrientation(LinearLayout.HORIZONTAL);
		layout_des.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		layout_des.setPadding(25, 00, 0, 0);

		layout_time = new LinearLayout(this);
        layout_time.setOrientation(LinearLayout.HORIZONTAL);
        layout_time.setLayoutParams(new LayoutParams(
        		LayoutParams.FILL_PARENT,
        		LayoutParams.WRAP_CONTENT));
        layout_time.setPadding(25, 00, 0, 25);
        
		// The order matters: id and m_channel must be set before getRoads, which may replace
		// m_roads and always rebuilds b_isDel from it.
		m_roads = mChannelMgr.getRoadSecList(id);
		getRoads();
		
		layout_road = new LinearLayout(this);
		layout_road.setPadding(30, 0, 0, 00);
		// The count header exists only when road names exist; otherwise the strip gets a fixed
		// 30px height and tv_road_size is not created here.
		if(m_roads!=null){
			tv_road_size = new TextView(this);
			tv_road_size.setText(getTextViewAtten(m_roads.length));
			layout_road.addView(tv_road_size);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams
					(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rlp.setMargins(0, 20, 0, 0);
			layout_road.setLayoutParams(rlp);
		}else{
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams
					(LayoutParams.FILL_PARENT,30);
			rlp.setMargins(0, 20, 0, 0);
			layout_road.setLayoutParams(rlp);
		}
		layout_road.setBackgroundDrawable(grad);

		layout_btn = new LinearLayout(this);
		layout_btn.setOrientation(LinearLayout.HORIZONTAL);
		layout_btn.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		// Each button takes half the screen width, e.g. 720px wide gives 360px each;
		// onConfigurationChanged reapplies this rule.
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;

		btn_left = new Button(this);
		btn_left.setText("保存");
		btn_left.setLayoutParams(new ViewGroup.LayoutParams((width/2),LayoutParams.WRAP_CONTENT));
		
		btn_right = new Button(this);
		btn_right.setText("取消");
		btn_right.setLayoutParams(new ViewGroup.LayoutParams((width/2),LayoutParams.WRAP_CONTENT));
		layout_btn.addView(btn_left);
		layout_btn.addView(btn_right);

		tv_name_left = new TextView(this);
		tv_name_left.setTextColor(Color.WHITE);
		tv_name_left.setText("频道 "+selectIndex+"：");
		tv_name_left.setTextSize(text_size-2);
		tv_name_left.setPadding(0, 20, 0, 0);
		tv_name_left.setTextColor(Color.rgb(189, 189, 189));
		
		et_name_right = new EditText(this);
		et_name_right.setSingleLine(true);
		if(m_channel!=null){
			et_name_right.setText(m_channel.getName());
		}else{
			// Without a channel, the POI name is the default channel name.
			et_name_right.setText(m_poiBase.name);
		}
		et_name_right.setTextSize(text_size);
		et_name_right.setWidth(300);

		tv_des_left = new TextView(this);
		tv_des_left.setTextColor(Color.WHITE);
		tv_des_left.setText("目的地：");
		tv_des_left.setTextSize(text_size-2);
		tv_des_left.setTextColor(Color.rgb(189, 189, 189));

		tv_des_right = new TextView(this);
		tv_des_right.setTextColor(Color.WHITE);
		if(m_channel!=null){
			tv_des_right.setText(m_channel.getDest().getName());
		}else{
			tv_des_right.setText(m_poiBase.name);
		}
		tv_des_right.setTextSize(text_size);
		tv_des_right.setPadding(80, 10, 0, 0);

		tv_time_left = new TextView(this);
		tv_time_left.setTextColor(Color.WHITE);
		tv_time_left.setText("创建时间：");
		tv_time_left.setTextSize(text_size-2);
		tv_time_left.setTextColor(Color.rgb(189, 189, 189));

		tv_time_right = new TextView(this);
		tv_time_right.setTextColor(Color.WHITE);
		if(m_channel!=null){
			tv_time_right.setText(dateformat.format( m_channel.getCreateTime()));
		}else{
		    tv_time_right.setText("当前时间");
		}
		tv_time_right.setTextSize(text_size);
		tv_time_right.setPadding(30, 10, 0, 0);

		layout_name.addView(tv_name_left);
		layout_des.addView(tv_des_left);
		layout_des.addView(tv_des_right);
		layout_time.addView(tv_time_left);
		layout_time.addView(tv_time_right);
		
		lv_ti.setCacheColorHint(0xFF000000);
		// resetTiBook also replaces the static adapter, which the save handler reads to detect an
		// emptied list.
		lv_ti.setAdapter(resetTiBook(this));		
		layout_ed_text.addView(et_name_right);
		layout_name.addView(layout_ed_text);
		rl.addView(layout_name);
		rl.addView(layout_des);
		rl.addView(layout_time);
		rl.addView(layout_road);
		
		// Clicks on list rows are ignored; roads are removed only through the delete-all menu.
		lv_ti.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
			}
		});
		lv_ti.setFocusable(true);
		lv_ti.requestFocus();
		rl.addView(lv_ti);
		// The list area takes a fraction of the screen height so the button bar fits below it:
		// portrait 1280/1.14 truncates to 1122px, and landscape 720/1.3 truncates to 553px.
		int i = (int) (height/1.14);
		if(getResources().getConfiguration().orientation==android.content.res.Configuration.ORIENTATION_LANDSCAPE){
			 i = (int) (height/1.3);
		}
		addContentView(rl, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT,i));
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams
				(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rlp.addRule(12);
		layout_btn.setVerticalGravity(80);
		addContentView(layout_btn, rlp);
				
		btn_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With 64 or more channels, adding a new channel is refused and a spoken or toast
				// message is played instead.
				if(flag!=null&&flag.equals("poi_detail")&&mChannelMgr.getChannelList().size()>63){
					SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance()
							.getToastHander(), 1, "当前关注频道数已满，请先删除", -1, false);
					
					return;
				}
				// The trimmed name is checked. Empty names and names over 20 characters get a
				// dialog and nothing is saved; length counts chars, so 21 Chinese characters are
				// rejected.
				String name = et_name_right.getText().toString().trim();
				if (name.equals("")) {
					Constant.getDialog(AttentionRouadList.this, "频道名不能为空！").show();
				} else if(name.length()>20){
					Constant.getDialog(AttentionRouadList.this, "当前频道名称已超过20个字符，请修改").show();
				}else {
					// The POI flow first creates the channel with the entered name and the POI's
					// coordinates as destination; if addChannel returns false the name is taken,
					// and the screen stays open.
					if(flag!=null&&flag.equals("poi_detail")){
						String poiName ;//选中频道名称，如果没有则为选中POI名称
						poiName = m_poiBase.name;
						if(!name.equals(m_poiBase.name)){
							poiName = name;
						}
						if(!mChannelMgr.addChannel(new Channel(id,
								poiName,new ChannelDestination(m_poiBase.name,m_poiBase.x,m_poiBase.y)))){
							SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance()
									.getToastHander(), 3, "频道名称已存在,请修改", -1, false);
							return;
						}else{
							SoundPlayerControler.getInstance().playInThread( MainInfo.GetInstance()
									.getToastHander(), 3, "频道添加成功！", -1, false);
						}
					}
					// For an existing channel, a rename happens only when the text differs; a
					// duplicate name stops the save before any road changes.
					if(m_channel!=null){
						if(!name.equals(m_channel.getName())){
							boolean flag = mChannelMgr.updateChannelNameById(id,name);
							if(!flag){
								SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance()
										.getToastHander(), 3, "频道名称已存在,请修改", -1, false);
								return;
							}
						}
						// An empty adapter means delete-all was confirmed, so every stored section
						// is removed from the channel.
						if(adapter.items.size()==0){
							mChannelMgr.delAllRoadSection(m_channel.getId());
						}
						//删除路段
						for(int i=0;i<b_isDel.size();i++){
							if(b_isDel.get(m_roads[i])){
								String road = m_roads[i];
								mChannelMgr.deleteRoadSection(m_channel.getId(),road);
							}
						}
					}

					// Runs in both flows; when delete-all has cleared roads, nothing is added.
					mChannelMgr.addAttentionRoad(id, roads);
					isChannelChanged = false;

					AttentionRouadList.this.finish();
				}
			}
		});

		// Cancel finishes directly only for an existing channel whose name is unchanged and with
		// no pending delete-all; a new channel always asks. The name is not trimmed here, so a
		// trailing space counts as a change.
		btn_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String name = et_name_right.getText().toString();
				if(m_channel!=null){
					String attentionName = m_channel.getName();
					if(name.equals(attentionName)&&!isChannelChanged){
						finish();
					}else{
						showDialog(DIALOG_CHANGE);
					}
				}else{
					String poiName = m_poiBase.name;
					showDialog(DIALOG_CHANGE);
				}

			}
		});
	}

	/**
	 * Builds "N  条" with the number large and bold and the suffix white. Alonecolor holds {0,
	 * digit count, total length}; for 12 that is {0,2,5}. Both i==0 and i==1 hit the else branch,
	 * giving [0,2) bold at 60px, and i==2 gives [2,5) white at 45px. The i==0 colour spans cover
	 * [0,0).
	 */
	public static SpannableString getTextViewAtten(int listtiAtten){
		String name = listtiAtten+"  条";
			int[] Alonecolor ={0,String.valueOf(listtiAtten).length(),name.length()};
			SpannableString sp = new SpannableString(name);
			for(int i=0;i < Alonecolor.length;i++){
				if(i==0){
					sp.setSpan(new ForegroundColorSpan(Color.rgb(255, 126, 0)), 0, Alonecolor[0], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(new AbsoluteSizeSpan(45),0, Alonecolor[0], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if(i==2){
					sp.setSpan(new ForegroundColorSpan(Color.WHITE),Alonecolor[1], Alonecolor[2], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(new AbsoluteSizeSpan(45),Alonecolor[1], Alonecolor[2], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
				}
				else{
					sp.setSpan(new StyleSpan(Typeface.BOLD),Alonecolor[0], Alonecolor[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(new AbsoluteSizeSpan(60),Alonecolor[0], Alonecolor[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} 
		return sp;	

	}

	/**
	 * Builds a new adapter on every call and stores it in the static field, with one row per road
	 * name, indented by four spaces and showing the ui_poj_del icon. listtiAtten ends up holding
	 * the row count.
	 */
	public  RouteItemArrayAdapter resetTiBook(Activity act){
		adapter = new RouteItemArrayAdapter(act);
		adapter.setContextIndex(1);
	    int[] aloneColor =new int[4];
	    if(m_roads!=null){
	    	listtiAtten = m_roads.length;
	    	for(int i =0;i<listtiAtten;i++){
		       roadList = m_roads[i];
		       adapter.addItem(new RouteItem(null, "    "+roadList,null, aloneColor, false, false,act.getResources().getDrawable(R.drawable.ui_poj_del)));
	        }
	    }
	    return adapter;
	}

	private static final int DELDEST_MENUITEMID = 21;
	private static final int DELALL_MENUITEMID = 22;
	private static final int SETDEST_MENUITEMID = 20;
	private static final int DIALOG_EDIT = 23;
	private static final int DIALOG_DEL = 24;
	private static final int DIALOG_CHANGE = 25;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens, offering delete-all only while road names exist.
		menu.clear();
		if(m_roads!=null)
			menu.add(0, DELALL_MENUITEMID, 0, "删除特别关注路段");
		return true;
	}
	/**
	 * Groups the intent's links by road name. For links A (name X), B (Y) and C (X) it yields
	 * X:[A,C] and Y:[B], keeping the order of first appearance. Unnamed links get "无名路" written
	 * into their LinkData. The group lookup is a linear scan by name.
	 */
	public void getRoads(){
        roads = new ArrayList<RoadAttentionObj>();
        if(linkid!=null&&mapid!=null){
		for(int i = 0;i<linkid.length;i++){
			// Reads mapid at the same index as linkid, so mapid must be at least as long as
			// linkid.
			LinkData linkdata = MainInfo.GetInstance().GetMap().MapGetLinkData(mapid[i], linkid[i]);
			if(linkdata!=null){
			if(linkdata.m_pName==null){
				linkdata.m_pName = "无名路";
			}
			List<RoadSection> list = null;
			for(RoadAttentionObj roadObj:roads){
				if(roadObj.getName().equals(linkdata.m_pName)){
					list = roadObj.getRoadList();
				}
			}
			if(list==null){
				list = new ArrayList<RoadSection>();
				roads.add(new RoadAttentionObj(linkdata.m_pName,list));
			}
			list.add(new RoadSection(mapid[i],linkid[i]));
		}
	  }
	}
        // An existing channel shows its stored names; a new one shows the trimmed group names
        // built above.
        if(m_channel!=null){
           m_roads = mChannelMgr.getRoadSecList(id);
		}else{
	        m_roads = new String[roads.size()];
			for(int i = 0;i<roads.size();i++){
				m_roads[i] = roads.get(i).getName().trim();
			}
          }
			// Every road starts unmarked; duplicate names share a single key.
			b_isDel = new HashMap<String,Boolean>();
			if(m_roads!=null){
			for(int i=0;i<m_roads.length;i++){
				b_isDel.put(m_roads[i], false);
			}
			}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SETDEST_MENUITEMID:
			// Request code 0 is handled in onActivityResult, which stores the chosen destination.
			startActivityForResult(new Intent(this, setDes.class), 0);
			break;
		case DELDEST_MENUITEMID:
			// Removes the destination, reloads the channel, reports RESULT_OK and closes the
			// screen.
			mChannelMgr.delChannelDestination(m_channel.getId());
			m_channel = mChannelMgr.getChannelByID(id);
			setResult(RESULT_OK);
			finish();
			break;
		case DELALL_MENUITEMID:
			showDialog(DIALOG_DEL);
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case 0:
			// Stores the returned name, lon and lat as the channel destination and reloads
			// m_channel so it reflects the change.
			if (resultCode == RESULT_OK) {
				Bundle bd = data.getExtras();
				String name = bd.getString("name");
				des = name;
				int lon = bd.getInt("lon");
				int lat = bd.getInt("lat");
				ChannelDestination dest = new ChannelDestination(name, lon, lat);
				mChannelMgr.addOrUpdateChannelDestination(id, dest);
				m_channel = mChannelMgr.getChannelByID(id);
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				// The restart carries no extras, so the new instance takes the WidgetConfActivity
				// path for its channel id.
				Intent intent = new Intent(this,AttentionRouadList.class);
				startActivity(intent);
			}
			break;
		
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Mirrors the Cancel button. Returning false without calling super keeps the Activity open
	    // while the dialog shows.
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	    	String name = et_name_right.getText().toString();
	    	if(m_channel==null){
	    		String poiName = m_poiBase.name;
		    		showDialog(DIALOG_CHANGE);
		    		return false;
	    	}
	    	String attentionName = m_channel.getName();
	    	if(name.equals(attentionName)&&!isChannelChanged){
	    		return super.onKeyDown(keyCode, event);
	    	}
	    	showDialog(DIALOG_CHANGE);
	    	return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_EDIT:
			final String editName= et_name_right.getText().toString();
			String msg = "您确定将频道名更改为“"+editName+"”吗？";
			dialog = new AlertDialog.Builder(this)
			.setTitle("注意")
			.setMessage(msg)
			.setPositiveButton("确定", 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						// On success, result code 3 tells the caller the channel was renamed, and
						// the screen closes.
						boolean flag = mChannelMgr.updateChannelNameById(
								AttentionRouadList.this.id,editName);
						if(flag){
							removeDialog(DIALOG_EDIT);
							setResult(3);
							finish();
						}else{
							SoundPlayerControler.getInstance().playInThread( MainInfo.GetInstance()
									.getToastHander(), 3, "频道名称已存在,请重新输入", -1, false);
							removeDialog(DIALOG_EDIT);
						}
					}
				}
			)
			.setNegativeButton("取消",
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						removeDialog(DIALOG_EDIT);
						finish();
					}
				}
			)
			.create();
			break;
		case DIALOG_DEL:
			dialog = new AlertDialog.Builder(this)
				.setTitle("注意")
				.setMessage("您确定要删除全部关注路段吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears only the in-memory lists and the count; storage changes on Save,
						// where the empty adapter triggers delAllRoadSection. Setting the flag
						// makes Cancel and Back ask first.
						roads.clear();
						adapter.items.clear();
						adapter.notifyDataSetChanged();
						tv_road_size.setText(getTextViewAtten(adapter.items.size()));
						isChannelChanged = true;
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
			.create();
			break;
		case DIALOG_CHANGE:
			String pot ;
			if(m_channel!=null){
				pot = "您确定要放弃修改？";
		    }else{
			   pot = "您确定要放弃添加此频道？";
		    }
			dialog = new AlertDialog.Builder(this)
			.setTitle("注意")
			.setMessage(pot)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing the flag here means the next opening of the screen starts with no
					// pending changes.
					isChannelChanged = false;
					finish();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
						
				}
			})
			.create();
			break;
		}
		return dialog;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adapter==lv_ti.getAdapter()){
			tv_road_size = null;
			grad = null;
			adapter = null;
			mChannelMgr = null;
		}
	}
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {  
		// Runs in place of recreation when the Activity handles configuration changes itself,
		// reapplying the same half-width button rule and height fractions used in onCreate.
		super.onConfigurationChanged(newConfig);  
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		btn_left.getLayoutParams().width = (width/2);
		btn_right.getLayoutParams().width = (width/2);
		if(getResources().getConfiguration().orientation==android.content.res.Configuration.ORIENTATION_LANDSCAPE){
			 rl.getLayoutParams().height = (int) (height/1.3);
		}else if(getResources().getConfiguration().orientation==android.content.res.Configuration.ORIENTATION_PORTRAIT){  
			 rl.getLayoutParams().height = (int) (height/1.14);
		}
	}
}
