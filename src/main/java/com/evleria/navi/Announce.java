/*
 * Startup disclaimer that decides whether to go straight to the map. When the stored "nevershow"
 * setting is nonzero, it clears the map's objects, restores a saved center point as the POI and
 * calls register at once. Otherwise the disclaimer is laid out to fit the screen. Agree stores
 * "nevershow" if the box is ticked, then calls register. Disagree or Back opens the exit dialog.
 * register opens NaviControler with the caller's extras, or with flags for a saved destination,
 * and then finishes this screen.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.PoiBase;

public class Announce extends Activity {
	/**
	 * Id for the exit confirmation dialog from Constant.
	 */
	private static final int DIALOG_EXIT = 99;
	
	private boolean neverShow=false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {	
			case KeyEvent.KEYCODE_BACK:
				showDialog(DIALOG_EXIT);
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uiannounce);

		// Any nonzero stored value skips the disclaimer.
		neverShow=(new OpDB(this)).getSetting("nevershow") !=0;
		if(neverShow){
			// Holds x at index 0 and y at index 1, or is null when no center point is saved.
			int[] p=(new OpDB(this)).getCenterPoints();
			if(MainInfo.GetInstance().m_hMap != null)
			    MainInfo.GetInstance().GetMap().RemoveAllObjs();
			if(p!=null)
				MainInfo.GetInstance().setPoiBase(new PoiBase(null, null, null, p[0], p[1]));
			// register calls finish, but onCreate keeps running, so the layout below is still
			// built and the festival toast can still appear.
			register();
		}
		
		// 修改title相关
		int viewWidth = this.getResources().getDisplayMetrics().widthPixels;
		int viewHeight = this.getResources().getDisplayMetrics().heightPixels;
		TextView tvTitle =(TextView) findViewById(R.id.shengming);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setLayoutParams(new LinearLayout.LayoutParams (viewWidth, 60));
		// 修改免责声明部分的背景图的大小
		ScrollView agreementView =(ScrollView) Announce.this.findViewById(R.id.declaretionBG);
		LinearLayout bottomLayout = (LinearLayout) Announce.this.findViewById(R.id.bottomLayout);
		int bottomLayout_height=140;
		bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, bottomLayout_height));
		agreementView.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewHeight-36 -60 -bottomLayout_height));
		
		//修改按钮部分	
		Button agreeBut  = (Button) Announce.this.findViewById(R.id.agree);
		Button disagreeBut  = (Button) Announce.this.findViewById(R.id.disagree);
		// Each of the two buttons takes half the screen width.
		agreeBut.setWidth(viewWidth/2);
		disagreeBut.setWidth(viewWidth/2);
		agreeBut.setText(R.string.btn_yes);
		disagreeBut.setText(R.string.btn_no);
		// 调整显示信息内容部分
		TextView et1=(TextView)findViewById(R.id.declaretion);		
		et1.setText(getText(R.string.moto_announce)+"\n"+getText(R.string.navito_announce));
		et1.setTextColor(Color.BLACK);
		final CheckBox check=(CheckBox)findViewById(R.id.check);
		check.setTextColor(Color.WHITE);
		agreeBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpDB db=new OpDB(v.getContext());
				// The setting is only written when the box is ticked; an unticked box stores
				// nothing.
				if(check.isChecked()){
					db.updSetting("nevershow", 1);
				}
				register();
			}
		});
		disagreeBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_EXIT);
			}
		});
		// A festival message is shown only when GetCurrentInfo returns one.
		String strInfo = new festival().GetCurrentInfo();
		if(strInfo != null)
		{
			Toast.makeText(MainInfo.GetInstance().m_oContext, strInfo, Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Restarts this screen so the pixel sizes from onCreate are worked out again for the new
	 * screen dimensions.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Intent intent = new Intent(this,Announce.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_EXIT:// 退出系统前的确认窗口
			Constant consts = new Constant();
			dialog = consts.getExitDialog(this);
			return dialog;
		}
		return null;
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The shared MainInfo is finalized only when it reports that the app is exiting.
		if(MainInfo.GetInstance().IsExit())
			MainInfo.GetInstance().finalize();
	}
	
	private void register(){
		Intent intent = new Intent(this,NaviControler.class);//进入地图
		Bundle bundle=this.getIntent().getExtras();
		// Extras from the caller are forwarded unchanged. Only without them are the "continue" and
		// "despoint" flags and the map-show setup code added.
		if(bundle!=null){
			intent.putExtras(bundle);
		}else{
			OpDB db_temp=new OpDB(this);
			PoiBase pb=db_temp.getNaviDesPoint();
			Bundle bd=new Bundle();
			// A point at x or y zero counts as no saved point.
			if(pb!=null&&pb.x!=0&&pb.y!=0){
				bd.putBoolean("continue", true);
			}
			pb=db_temp.getDesPoint();
			if(pb!=null&&pb.x!=0&&pb.y!=0){
				bd.putBoolean("despoint", true);
			}
			intent.putExtras(bd);
			intent.putExtra("setupcode", NaviControler.SETUPCODE_MAPSHOW);
		}
		startActivity(intent);
		finish();
	}
}
