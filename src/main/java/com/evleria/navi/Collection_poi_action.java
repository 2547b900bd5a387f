/*
 * Shows the actions for one saved place, whose name, address, phone and coordinates come from
 * MainInfo's current POI: navigate, view it on the map, rename it or delete it. onCreate fills the
 * title and list and reads the id, the isSpec flag and an optional dialog to open from the
 * launching intent. List clicks either start other activities or open the rename or delete
 * dialogs, and onCreateDialog builds those dialogs. The static id and isSpec decide whether
 * changes go to a collection row or to a special place slot through OpDB.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.PoiBase;

public class Collection_poi_action extends NavitoListActivity{
	
	/**
	 * Dialog ids go to showDialog and are matched in onCreateDialog, so they must stay distinct;
	 * DIALOG_SAVE_NAME also travels as an intent extra.
	 */
	final private int DIALOG_EDIT=0;
	final private int DIALOG_DEL=1;
	
	final private int DIALOG_INPUT_EMPTY=5;
	final private int DIALOG_SAVE_NAME=6;
	
	/**
	 * Static, so these outlive the instance; the relaunches after a rename pass no id or isSpec
	 * and depend on the old values remaining.
	 */
	private static boolean isSpec=false;
	private static int id=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.uisinglelist);

        TextView tv=(TextView)findViewById(R.id.title);       
        // getPoi() may be null here; later dialog code checks it before use.
        if(MainInfo.GetInstance().getPoi()!=null){
        	tv.setText(MainInfo.GetInstance().getPoi().name);
        }
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),"导航","导航相关功能",false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),"查看地图",null,false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),"编辑名称",null,false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),"删除地点",null,false));
		setListAdapter(adapter);
		
		Intent it=getIntent();
		Bundle ex=it.getExtras();
		if(ex!=null){
			// The relaunch after a rename carries no "id"; the static id is kept then.
			id=ex.getInt("id",id);
			// isSpec changes only when the key is present; otherwise it keeps the value from the
			// previous launch.
			if(ex.containsKey("isSpec")){
				isSpec=ex.getBoolean("isSpec");
			}
			if(ex.containsKey("dialog")){
				showDialog(ex.getInt("dialog"));
			}
		}
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		switch(position){
		case 0://导航
			Intent it=new Intent();
			it.putExtra("entry", "col");
			it.setClass(this, Poi_action.class);
			startActivity(it);
			break;
		case 1://查看地图
			Intent intent=new Intent(this,NaviControler.class);
			intent.putExtra("setupcode", NaviControler.SETUPCODE_MAPPOI);
			// CLEAR_TOP brings an existing NaviControler in the task to the front and closes the
			// activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case 2://编辑名称
			showDialog(DIALOG_EDIT);
			break;
		case 3://删除
			showDialog(DIALOG_DEL);
			break;
		}
	}
	@Override
	protected Dialog onCreateDialog(int _id) {
		Dialog resultDialog=null;
		switch (_id) {
		case DIALOG_EDIT:
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.uicollection_edit_dialog, null);
			resultDialog=new AlertDialog.Builder(this)   
			.setIcon(R.drawable.ui_lefticon)   
			.setTitle("编辑名称")   
			.setView(textEntryView)   
			.setPositiveButton(   
					"确定",    new DialogInterface.OnClickListener() {    
						public void onClick(DialogInterface dialog, int whichButton) {
							EditText editname=(EditText)textEntryView.findViewById(R.id.name);
							String name=editname.getText().toString();
							// The check uses trim, so a name made only of spaces counts as empty
							// and brings up the warning dialog instead.
							if(name.trim().equals("")){
								showDialog(DIALOG_INPUT_EMPTY);
							}else{
								OpDB op=new OpDB(Collection_poi_action.this);
								// The result code 2 is set before the branch, so both kinds of
								// place report it.
								setResult(2);
								// The in-memory POI is rebuilt with the new name and its other
								// fields copied, so the title shows the new name after the
								// relaunch; nothing happens here when there is no current POI.
								if(MainInfo.GetInstance().getPoi()!=null){
								MainInfo.GetInstance().setPoiBase(new PoiBase(name,MainInfo.GetInstance().getPoi().address,
										MainInfo.GetInstance().getPoi().tel,
										MainInfo.GetInstance().getPoi().x,
										MainInfo.GetInstance().getPoi().y));
								}
								// A special place shows the success dialog in this instance. A
								// collection entry finishes and relaunches instead, and the
								// "dialog" extra makes the new onCreate open that dialog.
								if(isSpec){
									op.saveSpecName(name,id);
									showDialog(DIALOG_SAVE_NAME);
								}else{
									op.saveCollectionName(name,id);
									finish();
									Intent it=new Intent();
									it.setClass(Collection_poi_action.this, Collection_poi_action.class);
									Bundle b=new Bundle();
									// onCreate shows the dialog that this extra names.
									b.putInt("dialog",DIALOG_SAVE_NAME);
									it.putExtras(b);
									startActivity(it);
								}
							}
						}   
					}
			)   
			.setNegativeButton(   
					"取消",    new DialogInterface.OnClickListener() {    
						public void onClick(DialogInterface dialog, int whichButton) {   
						}   
					}   
			)   
			.create();
			break;
		case DIALOG_DEL:
			resultDialog=new AlertDialog.Builder(this)   
			.setIcon(R.drawable.ui_lefticon)   
			.setTitle("删除")   
			.setMessage("是否删除此地点?")   
			.setPositiveButton(   
					"是",    new DialogInterface.OnClickListener() {    
						public void onClick(DialogInterface dialog, int whichButton) { 
							OpDB op=new OpDB(Collection_poi_action.this);
							if(isSpec){
								// A special slot is reset to a placeholder rather than removed:
								// null address and phone, coordinates 0,0.
								op.saveSpec(new PoiBase("未设定",null,null,0,0), id);
							}else{
								op.onExecSQL("delete from collection where id="+id);
							}
							Intent it=new Intent();
        	        		it.setClass(Collection_poi_action.this, Collection.class);
        	        		// CLEAR_TOP goes back to the existing Collection screen and closes
        	        		// this one and everything above it.
        	        		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	        		startActivity(it);						
						}   
					}
			)   
			.setNegativeButton(   
					"否",    new DialogInterface.OnClickListener() {    
						public void onClick(DialogInterface dialog, int whichButton) {   
						}   
					}   
			)   
			.create();
			break;
		case DIALOG_INPUT_EMPTY:
			resultDialog=new AlertDialog.Builder(this)   
			.setIcon(R.drawable.ui_lefticon)   
			.setTitle("提示")   
			.setMessage("名称不能为空。")   
			.setPositiveButton(   
					"确定",    new DialogInterface.OnClickListener() {    
						public void onClick(DialogInterface dialog, int whichButton) { 
							// Reopens the rename dialog that was already built, with the text that
							// was entered.
							showDialog(DIALOG_EDIT);
						}   
					}   
			)   
			.create();
			break;
		case DIALOG_SAVE_NAME:
			resultDialog=new AlertDialog.Builder(this)   
			.setIcon(R.drawable.ui_lefticon)   
			.setTitle("提示")   
			.setMessage("修改成功！")   
			.setPositiveButton(   
					"确定",    new DialogInterface.OnClickListener() {    
						public void onClick(DialogInterface dialog, int whichButton) { 
							// For a collection entry, OK relaunches the activity once more without
							// extras, so the static id and isSpec stay as they are; for a special
							// place the dialog only closes.
							if(!isSpec){
								finish();
								Intent it=new Intent();
								it.setClass(Collection_poi_action.this, Collection_poi_action.class);
								startActivity(it);
							}
						}   
					}   
			)   
			.create();
			break;
		}
		
		return resultDialog;
	}

}
