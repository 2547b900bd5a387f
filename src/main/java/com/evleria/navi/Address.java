/*
 * Lists saved route recordings from DBRouteRecoder as numbered items and acts on the tapped one.
 * With an "enterAct" extra, a tap runs a quick setting straight away. Without one, a menu offers
 * viewing the route on the map, KML export, renaming or deleting it. Most changes reload the list
 * by starting a fresh Address and finishing this one. They pass "modifysuccess" or
 * "deletesuccess", which onCreate turns into toasts. The fields vector, road_id and record are
 * shared by onCreate, the click handler and the dialogs, so a click must set road_id before the
 * rename dialog uses it.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.routerecoder.DBRouteRecoder;
import com.evleria.navi.routerecoder.OutPutKML;
import com.evleria.navi.routerecoder.PointInfo;
import com.evleria.navi.routerecoder.Route;

import java.util.Vector;

public class Address extends NavitoListActivity {
	
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog; each must be distinct.
	 */
	private static final int DIALOG_INPUT_EMPTY = 0;
	private static final int DIALOG_EDIT = 1;
	private final int DIALOG_DEL = 3;
	/**
	 * Extras of the launching intent, or null when there are none; the click handler reads
	 * "enterAct" from it.
	 */
	private Bundle bundle = null;
	private DBRouteRecoder dbRouteRecoder;
	private Vector<MapCoordinate> record;
	/**
	 * Routes shown in the list, kept in the same order as the adapter items so a list position
	 * indexes into it.
	 */
	private Vector<Route> vector;
	/**
	 * Id of the most recently clicked route, used by the menu actions and the rename dialog.
	 */
	private int road_id;
	private IdxSelectItemArrayAdapter adapter;
	/**
	 * Holds the launching intent at first, then is reused for the intents that reopen this screen
	 * or open the map.
	 */
	private Intent intent;
	private String name = "";	
	private PointInfo pointInfo;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv=getListView();
		adapter = new IdxSelectItemArrayAdapter(this);	
		intent=getIntent();
		bundle=intent.getExtras();
		// These flags are set by the relaunch that follows a rename or a delete.
		if(bundle!=null){
			if(bundle.getBoolean("modifysuccess"))
				Toast.makeText(this, R.string.toast_modify_srccuess, 1000).show();
			if(bundle.getBoolean("deletesuccess"))
				Toast.makeText(this, R.string.toast_delete_srccuess, 1000).show();
		}
		dbRouteRecoder = new DBRouteRecoder(this);	
		vector = dbRouteRecoder.getNames();
		// finish does not end onCreate, so the loop below runs zero times and an empty adapter is
		// still attached.
		if(vector.size()==0||vector==null){
			Toast.makeText(Address.this, R.string.toast_no_route_record, 1000).show();
			Address.this.finish();
		}
		for (int i = 0; i < vector.size(); i++) {
			// An empty route is removed and the list is reopened
			if(dbRouteRecoder.getRecord(vector.get(i).getId()) == null || dbRouteRecoder.getRecord(vector.get(i).getId()).size() == 0){
				// The break stops building this list; the new instance reads the routes again, so
				// each relaunch removes the next route that has no points.
				dbRouteRecoder.delete(vector.get(i).getId());
				intent = new Intent();
				intent.setClass(this, Address.class);
				startActivity(intent);
				Address.this.finish();
				break;
			}
			String itemName = vector.get(i).getName();
			StringBuffer sbf= new StringBuffer();
			// Numbers 1 to 9 get three leading spaces and 10 onward get one, e.g. "   9. " and "
			// 10. ".
			if(i<9){
				sbf.append("   ");
			}else{
				sbf.append(" ");
			}
			if (itemName != null && itemName != "") {
				adapter.addItem(new IdxSelectItem(
						sbf.append(i+1).append(". ").toString(), itemName, -1));
			} else {
				vector.remove(i);
				i--;
			}
		}
		lv.setAdapter(adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, final int position,
			long id) {
		super.onListItemClick(l, v, position, id);	
		// The position is used as an index into vector; routes skipped in onCreate were removed
		// from vector, so every route in it has an adapter item in the same order.
		road_id = vector.get(position).getId();
		// Loaded here for the quick-setting branches; the view action loads it again.
		record = dbRouteRecoder.getRecord(road_id);
		// "setPro" sets the route's first and last points as start and end and returns result 4;
		// "setNavi" stores the last point and opens Poi_action. "setSearch" and "setAround" only
		// show a toast. Any other value falls through to the action menu.
		if(bundle!= null && bundle.containsKey("enterAct")){	
			if(bundle.getString("enterAct").equals("setPro")){
				pointInfo = dbRouteRecoder.getPoints(road_id);					
				CharSequence s = "路线";
				name = vector.get(position).getName();
				if(!name.contains("路线记录")){
					new StringBuilder().append(s).append(name).toString();
				}else{
					s = "";
					new StringBuilder().append(s).append(name).toString();
				}	
				//单路线设置退出路线地图模式
				MainInfo.GetInstance().GetMapAddons().SetShowRoute(false);
				// Reads the first and last points, so record needs at least one; onCreate deletes
				// routes without points before listing them.
				MainInfo.GetInstance().GetMapAddons().SetStartPointbyPOI(
						new PoiBase("路线出发地", null, null, record.get(0).x,
								record.get(0).y));
				MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(
						new PoiBase("路线目的地", null, null, record
								.get(record.size() - 1).x, record.get(record.size() - 1).y));
				setResult(4);
				Address.this.finish();
				return;
			}else if(bundle.getString("enterAct").equals("setSearch")){// 设为搜索中心
				Toast.makeText(this, R.string.toast_quickset_desc_no_realize, 1000).show();
				return;
			}else if(bundle.getString("enterAct").equals("setNavi")){
				if (record != null && record.size() != 0) {
					// Only the route's last point is kept, as the destination handed to
					// Poi_action.
					PoiBase p1=new PoiBase("路线记录", " ", null, record.get(record.size() - 1).x, record.get(record.size() - 1).y);
					MainInfo.GetInstance().setPoiBase(p1);		
				}
				Bundle bundle1 = new Bundle();
				bundle1.putString("entry", "navi");
				Intent intent1 = new Intent();
				intent1.putExtras(bundle1);
				intent1.setClass(this, Poi_action.class);
				startActivity(intent1);
				return;
			}else if(bundle.getString("enterAct").equals("setAround")){
				Toast.makeText(this, R.string.toast_quickset_search_around_no_realize, 1000).show();
				return;
			}
		}
		// The item indexes 0 to 3 map to the switch cases below.
		new AlertDialog.Builder(this).setIcon(
				R.drawable.ui_lefticon).setTitle("请选择").setItems(new String[] {"查看","输出", "重命名", "删除"},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0://在地图中显示记录
							// The setup code and road_id tell NaviControler which recorded route
							// to show.
							intent = new Intent(Address.this, NaviControler.class);
							intent.putExtra("setupcode", NaviControler.SETUPCODE_VNRPV_);
							record = dbRouteRecoder.getRecord(road_id);
							
							if (record != null && record.size() != 0) {
								intent.putExtra("road_id", road_id);
								//单路线设置退出路线地图模式
								MainInfo.GetInstance().GetMapAddons().SetShowRoute(false);			
								MapCoordinate point = new MapCoordinate();
								point.x = record.get(0).x;
								point.y = record.get(0).y;
								MainInfo.GetInstance().GetMapAddons().SetStartPoint(point);
								MapCoordinate point1 = new MapCoordinate();
								point1.x = record.get(record.size()-1).x;
								point1.y = record.get(record.size()-1).y;					
								MainInfo.GetInstance().GetMapAddons().SetEndPoint(point1);
								// CLEAR_TOP returns to an existing NaviControler in the task and
								// closes the activities above it, including this list.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							}else{
								Toast.makeText(Address.this, R.string.toast_data_null, 1000).show();
								// The route has no points, so it is deleted. The intent now
								// targets Address, and the shared startActivity below reopens the
								// list.
								dbRouteRecoder.delete(road_id);
								intent = new Intent();
								intent.setClass(Address.this, Address.class);
								Address.this.finish();
							}
							startActivity(intent);
							break;
						case 1://输出
							// Exports the selected route, identified by road_id.
							OutPutKML out = new OutPutKML(Address.this, road_id);
							// Result codes from createKMLFile: 1 means success, 0 means there are
							// no points, 4 means a storage read or write error. Any other value
							// shows no message.
							int result = out.createKMLFile();
							if(result==1)
								Toast.makeText(Address.this, R.string.toast_printout_success, 1000).show();
							if(result==0)
								Toast.makeText(Address.this, R.string.toast_record_null_build_fail, 1000).show();
							if(result==4)
								Toast.makeText(Address.this, R.string.toast_rw_wrong_check_T_FLASH, 1000).show();
							
							break;
						case 2://重命名
							// Android builds a dialog once per id and reuses it, so the name field
							// may still hold text from an earlier use.
							showDialog(DIALOG_EDIT);
							break;
						case 3://删除
							// Deletes the route, then reopens the list with the deletesuccess flag
							// so the new instance shows a toast.
							dbRouteRecoder.delete(road_id);
							intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putBoolean("deletesuccess", true);
							intent.putExtras(bundle);
							intent.setClass(Address.this,Address.class);
							startActivity(intent);
							Address.this.finish();
							break;
						}
					}
				}).show();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is shown when there are no routes; otherwise there is a single "delete all" item
		// with id 0.
		if(vector.size()==0){
			return false;
		}else{
			super.onCreateOptionsMenu(menu);
			menu.add(0, 0, 0, "删除全部");
			return true;
		} 
	}
	
	public boolean onOptionsItemSelected(MenuItem aMenuItem) {
		if(vector.size()==0){
			return false;
		}else{
			// The only menu item opens the delete-all confirmation.
			showDialog(DIALOG_DEL);
			return super.onOptionsItemSelected(aMenuItem); 
		} 	 
	}
		
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DEL:
			AlertDialog quityesno = new AlertDialog.Builder(Address.this)
					.setIcon(R.drawable.ui_lefticon).setTitle("删除").setMessage(
							"是否删除全部记录?").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {	
										// Empties both the road and record tables, then closes the
										// list with result code 2.
										DBRouteRecoder dbRouteRecoder = new DBRouteRecoder(Address.this);	
										dbRouteRecoder.onExecSQL("delete from road");
										dbRouteRecoder.onExecSQL("delete from record");
										Address.this.setResult(2);
									    Address.this.finish();
								}

							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked Cancel */
								}
							}).create();
			return quityesno;
		case DIALOG_EDIT:
			// The inflated view holds the name field read when OK is pressed.
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.uicollection_edit_dialog, null);
			AlertDialog edit = new AlertDialog.Builder(Address.this).setIcon(
					R.drawable.ui_lefticon).setTitle("编辑名称").setView(textEntryView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							EditText tmpName = (EditText) textEntryView
									.findViewById(R.id.name);
							String newName = tmpName.getText().toString();
							// A blank or whitespace-only name opens DIALOG_INPUT_EMPTY, and its OK
							// button reopens the edit dialog, so the user loops until entering a
							// real name or cancelling.
							if (newName.trim().equals("")) {
								showDialog(DIALOG_INPUT_EMPTY);
							} else {
								// Renames the route selected by the last click, then reopens the
								// list with the modifysuccess flag.
								dbRouteRecoder.updateName(road_id, newName);
								Address.this.finish();
								intent = new Intent();
								intent.setClass(Address.this,Address.class);
								Bundle bundle = new Bundle();
								bundle.putBoolean("modifysuccess", true);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}

					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							/* User clicked Cancel */
						}
					}).create();
			return edit;
		case DIALOG_INPUT_EMPTY:// 输入内容为空
			AlertDialog alert = new AlertDialog.Builder(Address.this).setIcon(
					R.drawable.ui_lefticon).setTitle("提示").setMessage("名称不能为空。")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									showDialog(DIALOG_EDIT);
								}

							}).create();
			return alert;
		}
		// Unknown ids yield no dialog.
		return null;
	}

}
