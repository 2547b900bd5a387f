/*
 * Shows the list of route actions for the point of interest held by MainInfo, with a title chosen
 * by the "entry" extra. Tapping any of the first four rows starts a position fix through
 * PositionHelper behind a progress dialog. resultHandler then gets either a failure code or a
 * coordinate; on a coordinate it sets the route start to that coordinate and the end to the point
 * of interest, then opens NaviControler with a setup code chosen from curSelectedPosition.
 * Constant.isSeek, Constant.progressDialog and Constant.timer are shared static state, so onCreate
 * restarts an unfinished fix when the activity is recreated.
 */
package com.evleria.navi;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.navi.maper.panels.DialogManager;
import com.evleria.navi.obj.PoiBase;

public class Poi_action extends NavitoListActivity {
  
	/**
	 * Static, so every instance shares it and it keeps its last value when an intent carries no
	 * extras; it picks the layout and title text, and "navi" or "sistant" also adds the map and
	 * favorites rows.
	 */
	private static String entry = null;
	private PositionHelper positionHelper;
	/**
	 * Index (0 to 3) of the tapped navigation row, read by resultHandler to choose the setup code;
	 * saved and restored so a recreated activity still maps the fix to the right action.
	 */
	private int curSelectedPosition = 0;
	
	/**
	 * Dismisses the shared progress dialog and stops positioning when the activity leaves the
	 * screen, and nulls the dialog field so later null checks see none; Constant.isSeek is left as
	 * it is.
	 */
	@Override
	public void onStop(){
		if(Constant.progressDialog != null)
		{
			Constant.progressDialog.dismiss();
			Constant.progressDialog = null;
		}
		if(positionHelper != null && positionHelper.isRegistered())
		{
			positionHelper.stop();
		}
		super.onStop();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curSelectedPosition", curSelectedPosition);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a point of interest nothing else is set up and the activity only finishes.
		if(MainInfo.GetInstance().getPoi() == null)
		{
			finish();
		}
		else
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);	
			
			Bundle bunde = getIntent().getExtras();
			if(bunde != null)
			     entry = bunde.getString("entry");
			
			// In landscape each of the two titles gets half the width minus a margin, e.g. 800
			// pixels gives (800-10)/2 = 395 per title.
			int viewWidth = getResources().getDisplayMetrics().widthPixels;
			
			// "sistant" and "navi" both use the two-title layout and differ only in the second
			// title's text.
			if(entry.equals("sistant")){
				setContentView(R.layout.uidoublelist);	
				TextView tv = (TextView) findViewById(R.id.main_title);
				TextView tv_second = (TextView) findViewById(R.id.second_title);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{	
					tv.setWidth((viewWidth-10)/2);
					tv_second.setWidth((viewWidth-10)/2);
				}
				tv.setText("驾车导航");
				tv_second.setText("目的地:"+MainInfo.GetInstance().getPoi().name);
			}
			else if(entry.equals("navi")){
				setContentView(R.layout.uidoublelist);	
				TextView tv = (TextView) findViewById(R.id.main_title);
				TextView tv_second = (TextView) findViewById(R.id.second_title);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{	
					tv.setWidth((viewWidth-10)/2);
					tv_second.setWidth((viewWidth-10)/2);
				}
				tv.setText("驾车导航");
				tv_second.setText("目的地已设置完毕");
			}
			else {
				setContentView(R.layout.uisinglelist);		
				TextView tv = (TextView) findViewById(R.id.title);
				if(entry.equals("around"))
				{
					tv.setText("查找周边设施");
				}
				else if(entry.equals("col"))
				{	
					tv.setText(MainInfo.GetInstance().getPoi().name);
				}
				else if(entry.equals("search"))
				{
					tv.setText("地图查询");
				}
			}

			// Row order is relied on: positions 0 to 3 are mapped to setup codes in resultHandler,
			// 4 opens the settings dialog, and 5 and 6 exist only for "navi" and "sistant".
			SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
			adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon), "启动驾车导航", "必须在室外启动", false));
			adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon), "路线预览", "查看导航规划路线(室外启动)", false));
			adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon), "模拟导航", "预览导航行程(室外启动)", false));
			adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon), getResources().getString(R.string.ui_rount_browse), "线路描述信息(室外启动)", false));
			adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon), "导航设置", "设置导航规划选项", false));
			if(entry.equals("navi") || entry.equals("sistant"))
			{
				adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon), "查看地图", null, false));
				adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon), "加入收藏夹", null, false));
			}
			setListAdapter(adapter);
			
			if(savedInstanceState != null)
			{
				curSelectedPosition = savedInstanceState.getInt("curSelectedPosition", 0);
			}
			// isSeek still true means a fix was underway when the activity was recreated, so
			// positioning and the progress dialog are started again.
			if(Constant.isSeek)
			{
				positionHelper = new PositionHelper(this,resultHandler);
				positionHelper.start();
				Constant.getProgressDialog(this, positionHelper, resultHandler).show();
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Rows 0 to 3 all need the current position first; the action itself runs later in
		// resultHandler.
		if(position < 4)
		{
			// Setting isSeek before starting lets onCreate resume this fix if the activity is
			// recreated before a result arrives.
			Constant.isSeek = true;
			this.curSelectedPosition = position; 
			positionHelper = new PositionHelper(v.getContext(),resultHandler);
			positionHelper.start();
			Constant.getProgressDialog(this, positionHelper, resultHandler);
			Constant.progressDialog.show();
		}
		else
		{
			switch(position)
			{
				case 4:
				{
					// Id 281 is built by DialogManager in onCreateDialog.
					showDialog(281);//显示路线设置对话框
				}break;
				
				case 5:
				{
					Intent it = new Intent(this,NaviControler.class);
					it.putExtra("setupcode", NaviControler.SETUPCODE_MAPPOI);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
				}break;
				
				case 6:
				{
					// addCol returning false shows dialog 8, whose text says the same place is
					// already in the favorites.
					OpDB tempOpDB = new OpDB(this);
					boolean isSucc = tempOpDB.addCol(MainInfo.GetInstance().getPoi(),true);
					if(isSucc){
						showDialog(0);
					}
					else showDialog(8);
				}break;
			}
		}
	}
	
	/**
	 * Message code 1001 means the fix failed; every other code is treated as success, with msg.obj
	 * cast to the MapCoordinate of the current position.
	 */
	private Handler resultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1001: // gps 定位失败
				{
					//关闭定位等待框，停止定位，提示
					Constant.isSeek = false;
					if(Constant.progressDialog != null)
					{
						Constant.progressDialog.dismiss();
						Constant.progressDialog = null;
					}
					// A failed fix shows a toast and opens nothing.
					if(positionHelper != null && positionHelper.isRegistered())
					{
						positionHelper.stop();
					}
					Toast.makeText(Poi_action.this, R.string.toast_gps_fail, 500).show();
				}break;
					
				default:
				{
					Constant.isSeek = false;
					if(Constant.progressDialog != null)
					{
						Constant.progressDialog.dismiss();
						Constant.progressDialog = null;
					}
					// Only the success path also cancels and clears the shared Constant.timer.
					if(Constant.timer != null)
					{
						Constant.timer.cancel();
						Constant.timer = null;
					}
					
					MapCoordinate cord = (MapCoordinate)msg.obj;
					Intent it = new Intent();	
					// Route display is switched off while the new start and end points are set; if
					// the point of interest was cleared meanwhile, only the start point is set and
					// no "endname" extra is added.
					MainInfo.GetInstance().GetMapAddons().SetShowRoute(false);
					MainInfo.GetInstance().GetMapAddons().SetStartPoint(cord);
					if(MainInfo.GetInstance().getPoi()!=null)
					{
						MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(MainInfo.GetInstance().getPoi());
						it.putExtra("endname", MainInfo.GetInstance().getPoi().name);
					}
					
					// nMod stays -1 when curSelectedPosition is outside 0 to 3, and then no
					// activity is started.
					int nMod = -1;
					
					switch(curSelectedPosition)
					{
						case 0:
						{
							nMod = NaviControler.SETUPCODE_VNGPS;//启动导航
						}break;
						
						case 1:
						{
							nMod = NaviControler.SETUPCODE_VNRPV;//路线预览
						}break;
						
						case 2:
						{
							nMod = NaviControler.SETUPCODE_VNSIM;//模拟导航
						}break;
						
						case 3:
						{
							nMod = NaviControler.SETUPCODE_RTEXT;//路线描述
						}break;
					
					}
					
					if(nMod != -1){
						it.setClass(Poi_action.this, NaviControler.class);
						it.putExtra("setupcode", nMod);
						// FLAG_ACTIVITY_CLEAR_TOP brings an existing NaviControler to the front
						// and removes the activities above it, instead of stacking a second one.
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);					
						startActivity(it);
					}
				}break;
			}
		}
	};
	
	/**
	 * Builds the dialogs for ids 0, 8 and 281; any other id gives null.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		switch(id)
		{
			case 0:
				dialog=Constant.getDialog(this, "收藏成功！");
				break;
			case 8:
				dialog=Constant.getDialog(this, "收藏中已存在相同的地点！");
				break;
			case 281:
				dialog = DialogManager.onCreateDialog(this,id);
				break;
		}
		return dialog;
	}	
}
