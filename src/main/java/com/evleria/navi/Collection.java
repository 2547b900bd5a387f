/*
 * Lists saved places: the specPoi rows from OpDB first, then the collection rows. Parallel arrays
 * hold each row's name, id and coordinates by list position. Positions 2 and 3 open other screens:
 * 2 opens a time-sorted landmark list in result, and 3 opens Address. Other positions behave
 * according to the optional "action" extra. With no action they open a detail screen. With an
 * action they return coordinates or a result code, or they open Poi_action. The menu deletes every
 * place and restarts this activity. onActivityResult passes result codes 1 and 4 back to the
 * caller and reloads on code 2.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.obj.PoiInDB;
import com.evleria.navi.us.GetFileTimes;
import com.evleria.navi.us.PositonFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Collection extends NavitoListActivity {
	private OpDB db = new OpDB(this);
	private Vector<PoiInDB> specVec, colVec;
	private String[] nameList = null;
	private int[] idList = null;
	private PoiBase[] poiList = null;// 通过longlat经纬度组成的地点数组；
	private String action = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uisinglelist);
		TextView tv = (TextView) this.findViewById(R.id.title);
		tv.setText("我的收藏");

		specVec = db.getSpecList();
		colVec = db.getColList(true);
		// Positions 0 to specVec.size()-1 hold specPoi rows, and later positions hold collection
		// rows offset by specVec.size(). For example, with four specPoi rows the first collection
		// row sits at position 4.
		nameList = new String[specVec.size() + colVec.size()];
		idList = new int[specVec.size() + colVec.size()];
		poiList = new PoiBase[specVec.size() + colVec.size()];
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);

		int i;

		for (i = 0; i < specVec.size(); i++) {
			nameList[i] = specVec.get(i).poi.name;
			idList[i] = specVec.get(i).id;
			poiList[i] = new PoiBase(specVec.get(i).poi.name, null,
					null, specVec.get(i).poi.x,
					specVec.get(i).poi.y);

			adapter.addItem(new SelectItem(getResources().getDrawable(
					R.drawable.ui_lefticon),
					specVec.get(i).poi.name,
					specVec.get(i).poi.address, false));

		}
		for (i = 0; i < colVec.size(); i++) {
			nameList[i + specVec.size()] = colVec.get(i).poi.name;
			idList[i + specVec.size()] = colVec.get(i).id;
			poiList[i + specVec.size()] = new PoiBase(
					colVec.get(i).poi.name, null, null,
					colVec.get(i).poi.x,
					colVec.get(i).poi.y);
			adapter.addItem(new SelectItem(getResources().getDrawable(
					R.drawable.ui_lefticon),
					colVec.get(i).poi.name,
					colVec.get(i).poi.address, false));

		}
		this.setListAdapter(adapter);
		Intent intent = this.getIntent();
		Bundle b = intent.getExtras();
		// action stays null when the activity is started without extras or without an "action"
		// key.
		if (b != null) {

			if (b.containsKey("action")) {
				action = b.getString("action");
			}
		}

	}

	/**
	 * Shown when the chosen place has x == 0, which this screen treats as not set.
	 */
	private final int DIALOG_EMPTY = 0;

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "删除全部").setIcon(R.drawable.ui_menu_clear);

		return true;
	}

	/**
	 * Every menu item opens the delete dialog, since the menu adds only one item.
	 */
	public boolean onOptionsItemSelected(MenuItem aMenuItem) {

		showDialog(DIALOG_DEL);

		return super.onOptionsItemSelected(aMenuItem);
	}

	private final int DIALOG_DEL = 1;

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_EMPTY:
			dialog = Constant.getDialog(Collection.this, "尚未设置，不能选择");
			break;
		case DIALOG_DEL:
			dialog = new AlertDialog.Builder(Collection.this)
					.setIcon(R.drawable.ui_lefticon).setTitle("删除").setMessage(
							"是否删除全部地点?").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									OpDB db = new OpDB(Collection.this);

									// Empties the collection table and resets every specPoi row
									// except ids 2 and 3 to address '未设定' at lon 0 and lat 0.
									// Their x == 0 then marks them as not set below.
									db.onExecSQL("delete from collection");
									db.onExecSQL("update specPoi set address='未设定',lon=0,lat=0 where id <> 2 and id <>3");
									Intent intent = new Intent();
									if (action != null) {
										Bundle bundle = new Bundle();
										bundle.putString("action", action);
										intent.putExtras(bundle);
									}
									// The reload keeps the same action and forwards the result to
									// the original caller.
									intent
											.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
									intent.setClass(Collection.this,
											Collection.class);
									startActivity(intent);
									finish();

								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		}
		return dialog;
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions 2 and 3 open other screens instead of choosing a place, so they do not set the
		// current PoiBase.
		if (position != 2 && position != 3) {
			MainInfo.GetInstance().setPoiBase(poiList[position]);
		}
		super.onListItemClick(l, v, position, id);
		Class c = Collection_poi_action.class;
		Bundle bundle = null;
		if (position == 2) {
			GetFileTimes gt = new GetFileTimes();
			List<PositonFile> list = gt.sort(gt.getPositonFile());
			if (list == null || list.size() == 0) {
				Toast.makeText(this, R.string.toast_prompt_lmx_not_exist,
						1000).show();
				return;
			}
			String[] times = gt.getTime(list);
			ArrayList<String> poiList = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				// Each entry has the form "name^^longitude^^latitude^^time", with times[i] taken
				// from the same sorted list.
				poiList.add(new StringBuffer()
						.append(list.get(i).getLandMark().getName())
						.append("^^").append(
								list.get(i).getLandMark().getCoordinates()
										.getLongitude()).append("^^")
						.append(
								list.get(i).getLandMark().getCoordinates()
										.getLatitude()).append("^^")
						.append(times[i]).toString());
			}
			c = result.class;
			bundle = new Bundle();
			bundle.putStringArrayList("pois", poiList);
			// An action not named here leaves enterAct unset.
			if (action == null) {
				bundle.putString("enterAct", "NaviSearch");
			} else if (action.equals("setPro")) {
				bundle.putString("enterAct", "Pro_set");
			} else if (action.equals("setNavi")) {
				bundle.putString("enterAct", "NaviSearch");
			} else if (action.equals("setSearch")) {
				bundle.putString("enterAct", "Main");
			} else if (action.equals("setAround")) {
				bundle.putString("enterAct", "Around");
			}
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this, c);
			this.startActivityForResult(intent, 0);
		} else if (position == 3) {
			c = Address.class;

			Bundle bundle1 = new Bundle();

			Intent intent = new Intent();

			intent.setClass(this, c);
			{
				// Without an action, Address starts without extras and without a result. Otherwise
				// it starts for a result, with enterAct equal to the action.
				if (action == null) {

					this.startActivity(intent);
				} else {
					if (action.equals("setSearch")) {
						bundle1.putString("enterAct", "setSearch");

					} else if (action.equals("setPro")) {
						bundle1.putString("enterAct", "setPro");

					} else if (action.equals("setNavi")) {
						bundle1.putString("enterAct", "setNavi");

					} else if (action.equals("setAround")) {
						bundle1.putString("enterAct", "setAround");
					}
					intent.putExtras(bundle1);
					this.startActivityForResult(intent, 0);
				}
			}

		} else {
			if (action == null) {
				Intent intent = new Intent();
				bundle = new Bundle();
				bundle.putInt("id", idList[position]);
				// Positions 0 and 1 are specPoi rows. A row with x == 0 opens Collection_setSpec
				// instead of Collection_poi_action.
				if (position == 0 || position == 1) {

					bundle.putBoolean("isSpec", true);
					if (specVec.get(position).poi.x == 0) {
						c = Collection_setSpec.class;
					}
				} else {
					bundle.putBoolean("isSpec", false);

				}

			} else {
				// When a place is requested by a caller, a place that is not set, with x == 0,
				// shows the empty dialog instead.
				if (poiList[position].x == 0) {
					this.showDialog(DIALOG_EMPTY);
					return;
				}
				if (action.equals("editPosition")) {
					// b cannot be null here, because action was read from it. The coordinates go
					// back as "poi" in the form "x,y", for example "419040000,143640000".
					Intent intent = getIntent();
					Bundle b = intent.getExtras();
					b.putString("poi", new StringBuilder(String
							.valueOf(poiList[position].x)).append(
							",").append(poiList[position].y)
							.toString());
					intent.putExtras(b);

					setResult(1, intent);
					this.finish();
					return;
				} else if (action.equals("setPro")) {
					// The chosen place has already been stored through setPoiBase, so only result
					// code 1 is returned.
					setResult(1);
					finish();
					return;
				}

				if (action.equals("setNavi")) {
					bundle = new Bundle();
					bundle.putString("entry", "navi");
					c = Poi_action.class;
				}

			}
			// Any other action, such as setSearch, reaches here with bundle null and opens
			// Collection_poi_action.
			if (action == null || !(action.equals("setPro"))) {
				Intent intent = new Intent();

				if (null != bundle) {

					intent.putExtras(bundle);
				}

				intent.setClass(this, c);

				this.startActivityForResult(intent, 0);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 restarts this activity so that the lists are reloaded from OpDB.
		if (resultCode == 2) {
			finish();
			Intent intent = new Intent();
			intent.setClass(this.getBaseContext(), Collection.class);
			startActivity(intent);

		} else if (resultCode == 1) {
			setResult(1);
			finish();

		} else if (resultCode == 4) {
			setResult(4);
			finish();

		}
	}

}
