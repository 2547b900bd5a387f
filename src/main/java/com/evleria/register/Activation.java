/*
 * Offers the first registration choice before navigation starts. The select button opens
 * AutoRegister or ManualRegister for a result, and a result code of 1 sends the user on to
 * NaviControler and closes this screen. The exit button and the back key both route to the shared
 * MainInfo singleton, and onResume and onDestroy call finalize on it whenever it reports IsExit.
 */
package com.evleria.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.navi.maper.NaviControler;

public class Activation extends Activity {
	private Button select;
	private Button cancle;
	private RadioButton autoRegister;
	private RadioButton manualRegister;
	
	private static final int DIALOG_EXIT = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uiactivation);
		
		TextView textView = (TextView)findViewById(R.id.declaretion);
		textView.setText("尊敬的用户，为了您更好的使用NaviTo导航软件，请您先进行软件注册。");
		
		autoRegister = (RadioButton)findViewById(R.id.auto);
		manualRegister = (RadioButton)findViewById(R.id.manual);
		select = (Button)findViewById(R.id.select);
		
		cancle = (Button)findViewById(R.id.out);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// Each button gets half the screen's pixel width, so on a 480-pixel-wide screen both are
		// 240 pixels and sit side by side.
		select.setWidth(screenWidth/2);
		cancle.setWidth(screenWidth/2);
		
		select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The checked radio button picks the target screen. Request code 0 is the only one
				// used, so onActivityResult never checks it.
				if(autoRegister.isChecked()){
					intent.setClass(Activation.this, AutoRegister.class);
				}else if(manualRegister.isChecked()){
					intent.setClass(Activation.this, ManualRegister.class);
				}
				startActivityForResult(intent, 0);
			}
		});
		
		//退出系统
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_EXIT);
			}
		});  
	}

	// 找回活动场景
	public void onResume() {
		super.onResume();
		MainInfo app = MainInfo.GetInstance();
		// When MainInfo reports an exit, finalize is called here and again in onDestroy, so the
		// check runs in whichever of the two callbacks comes next.
		if(app.IsExit())
		{
			app.finalize();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		MainInfo app = MainInfo.GetInstance();
		if(app.IsExit())
		{
			app.finalize();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_EXIT:
			// The managed-dialog mechanism builds this once per id. Confirming calls finalize on
			// MainInfo, while the cancel button only closes the dialog.
			dialog = new AlertDialog.Builder(this).setTitle("注意").setMessage(
					"您确定要退出吗？").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							MainInfo.GetInstance().finalize();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}
			}).create();
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Among the shown screens, only AutoRegister's success dialog sets code 1. Any other
		// result, such as leaving with the back key, keeps the user on this screen.
		if(resultCode == 1){
			Intent intent = new Intent(Activation.this,NaviControler.class);
			Bundle bundle = getIntent().getExtras();
			// Extras that started this screen are passed through to NaviControler unchanged; when
			// there are none, a setupcode of 12 is sent instead.
			if(bundle != null){
				intent.putExtras(bundle);
			}else{
				int setup = 12;
				intent.putExtra("setupcode",setup);
			}
			startActivity(intent);
			finish();
		}
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
 		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes this screen, then calls Exit on the shared MainInfo before the key
			// goes to the superclass.
			finish();
			MainInfo.GetInstance().Exit(); 
		}
     return super.onKeyDown(keyCode, event);
    }
}
