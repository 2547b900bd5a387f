/*
 * Lets the user set the home or office slot, chosen by the static colID, by keyword search, by a
 * GPS fix or by choosing a recent place. A GPS fix arrives through the handler as a MapCoordinate;
 * it is stored in lon and lat, and a name dialog then saves a PoiBase into the slot through OpDB
 * and returns to Collection. The static Constant.isSeek, progressDialog and timer are shared with
 * other screens: onCreate restarts positioning when isSeek is still set, and the handler and
 * onStop clear the progress state. Results 1 and 2 from activities opened from here are passed on
 * to this activity's caller.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.navi.obj.PoiBase;

public class Collection_setSpec extends NavitoListActivity{
	
	/**
	 * Static, so it keeps the last slot when a launch carries no "id" extra; the title uses 0 for
	 * home and any other value for office.
	 */
	public static int colID=0;//0 家	1 公司
	
	private static final int DIALOG_EDIT_NAME=0;
	
	private static final int DIALOG_NAME_EMPTY=11;
	
	/**
	 * Set only by handler message 1 and read when the name is saved; they stay 0 in a new instance
	 * until a fix arrives.
	 */
	private int lon;
	private int lat;
	
	private PositionHelper pt;
	
	@Override
	public void onStop(){
		if(Constant.progressDialog!=null){
			Constant.progressDialog.dismiss();
			Constant.progressDialog=null;
		}
		if(pt!=null&&pt.isRegistered()){
			pt.stop();
		}
		super.onStop();
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent it=getIntent();
        Bundle b=it.getExtras();
		if(b != null&&b.containsKey("id")){
			colID=b.getInt("id");
		}
        
        setContentView(R.layout.uisinglelist);
        TextView tv=(TextView)findViewById(R.id.title);
        if(colID==0){
        	tv.setText("设置我家");
        }else{
        	tv.setText("设置我的办公室");
        }
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),"关键字搜索","输入关键字进行搜索",false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),"自我定位","通过GPS定位当前自己的位置",false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),"近期地点记录","从近期地点中选择",false));
		setListAdapter(adapter);
		// isSeek is set when self-location starts and cleared on a fix or on failure; if it is
		// still true here, an interrupted search is restarted together with its progress dialog.
		if(Constant.isSeek){
			pt=new PositionHelper(this,handler);
			pt.start();
			Constant.getProgressDialog(Collection_setSpec.this, pt,handler).show();
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog resultDialog = null;
		Constant c=new Constant();
		LayoutInflater factory;
		final View textEntryView;
	// Ids 2 to 6 and 10 are built by Constant's dialog helpers; handler message 2 can show any of
	// them because its payload is the dialog id.
	switch (id) {
		case DIALOG_EDIT_NAME:
		factory = LayoutInflater.from(this);
		textEntryView = factory.inflate(R.layout.uicollection_edit_dialog, null);
		resultDialog=new AlertDialog.Builder(this)   
		.setIcon(R.drawable.ui_lefticon)   
		.setTitle("编辑名称")   
		.setView(textEntryView)   
		.setPositiveButton(   
				"确定",    new DialogInterface.OnClickListener() {    
					public void onClick(DialogInterface dialog, int whichButton) {   
						EditText editname=(EditText)textEntryView.findViewById(R.id.name);
						String name=editname.getText().toString();
						if(name.trim().equals("")){
							showDialog(DIALOG_NAME_EMPTY);
						}else{
							OpDB op=new OpDB(Collection_setSpec.this);   	        		   	   
	        	    		// Stores the typed name with no address or phone and the lon and lat
	        	    		// from the last fix.
	        	    		op.saveSpec(new PoiBase(editname.getText()+"",null,null,lon,lat), colID);
	        	    		Intent it=new Intent();
	        	    		it.setClass(Collection_setSpec.this, Collection.class);
	        	    		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	    		startActivity(it);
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
		case 2:
		resultDialog = c.getKeySearchDialog(handler,Collection_setSpec.this,"search");
		break;
		case 3:
		resultDialog = c.getProvDialog(Collection_setSpec.this,"search");
        break;
		case 4:
		resultDialog = c.getCityDialog(Collection_setSpec.this,"search");
        break;
		case 5:
		resultDialog = c.getInputEmptyDialog(Collection_setSpec.this);
        break;
		case 6:
		resultDialog = c.getNoResultDialog(Collection_setSpec.this);
        break;
		case 10:
		resultDialog = Constant.getDialog(Collection_setSpec.this,"网络连接失败，请稍后再试。");
        break;
		case DIALOG_NAME_EMPTY:
		resultDialog=new AlertDialog.Builder(this)   
		.setIcon(R.drawable.ui_lefticon)   
		.setTitle("提示")   
		.setMessage("请输入地点名称。")   
		.setPositiveButton(   
				"确定",    new DialogInterface.OnClickListener() {    
					public void onClick(DialogInterface dialog, int whichButton) {   
						showDialog(DIALOG_EDIT_NAME);
					}   
				}
		)   
		.create();
	}
	return resultDialog;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent it;
		Bundle b;
		switch(position){
		case 0://关键字
			showDialog(2);
			break;
		case 1://自我定位
			// The flag is set before positioning starts, so a recreated instance resumes the
			// search in its onCreate.
			Constant.isSeek=true;				
			pt=new PositionHelper(v.getContext(),handler);
			pt.start();
			Constant.getProgressDialog(Collection_setSpec.this, pt,handler);
			Constant.progressDialog.show();
			break;
		case 2://历史记录
			it=new Intent();
			b=new Bundle();
			// History receives action "setSpec" and the slot number to work with.
			b.putString("action","setSpec");
			b.putInt("id", colID);
			it.putExtras(b);
			it.setClass(Collection_setSpec.this, History.class);
			startActivity(it);
			break;
		}
		
	}
	Handler handler=new Handler(){
		
		public void handleMessage(Message msg){
			switch(msg.what){
			// Message 1 is a successful fix: the shared progress state is torn down, x is stored
			// as lon and y as lat, and the name dialog opens.
			case 1:
				Constant.isSeek=false;
				if(Constant.progressDialog!=null){
					Constant.progressDialog.dismiss();
					Constant.progressDialog=null;
				}
				if(Constant.timer!=null){
					Constant.timer.cancel();
					Constant.timer=null;
				}
				MapCoordinate cord=(MapCoordinate)msg.obj;
				lon=cord.x;
				lat=cord.y;
				showDialog(DIALOG_EDIT_NAME);
				break;
			case 2:
				// msg.obj must convert to an integer dialog id, or parseInt throws; both POI
				// search threads are then stopped.
				showDialog(Integer.parseInt(msg.obj.toString()));
				if(MainInfo.GetInstance().GetPOISearchNetT()!=null)MainInfo.GetInstance().GetPOISearchNetT().OnStop();
				if(MainInfo.GetInstance().GetPOISearchT()!=null)MainInfo.GetInstance().GetPOISearchT().OnStop();
				break;
			case 3:
				// Message 3 restores sensor-driven orientation, and on MSG_POI_END it stops both
				// search threads.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				if(msg.obj!=null && Integer.parseInt(msg.obj.toString())==Constant.MSG_POI_LOC){
					
				}else if(msg.obj!=null && Integer.parseInt(msg.obj.toString())==Constant.MSG_POI_END){
					if(MainInfo.GetInstance().GetPOISearchNetT()!=null)MainInfo.GetInstance().GetPOISearchNetT().OnStop();
					if(MainInfo.GetInstance().GetPOISearchT()!=null)MainInfo.GetInstance().GetPOISearchT().OnStop();
				}
				break;
			// Message 1001 is a GPS failure: the flag and dialog are cleared, the helper stops
			// listening and a toast reports it.
			case 1001:
				Constant.isSeek=false;
				if(Constant.progressDialog!=null){
					Constant.progressDialog.dismiss();
					Constant.progressDialog=null;
				}
				if(pt!=null){
					if(pt.isRegistered()){
						pt.stop();
					}
				}
				Toast.makeText(Collection_setSpec.this, R.string.toast_gps_fail, 500).show();
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 1 and 2 pass to this activity's caller unchanged and it closes; any other
		// code, including a cancel, leaves it open.
		if(resultCode==1){
    		setResult(1);
    		finish();
    	}else if(resultCode==2){
    		setResult(2);
    		finish();
    	}
	}

}
