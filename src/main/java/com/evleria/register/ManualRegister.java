/*
 * Shows a screen where the user types an activation code, checks it with Register.isANRight, and
 * reports the outcome in a dialog. The OK button sorts the input as empty, valid or invalid,
 * stores valid codes through DBRegister, and posts the outcome code to a Handler. The Handler's
 * callback calls showDialog with that code, and onCreateDialog builds the matching alert. The
 * typed text is kept in the "register" preferences through the SharedPreferencesHelper taken from
 * Register: onCreate fills the field from it and onStop writes it back, so a half-typed code
 * survives leaving the screen. Confirming the success dialog sets result code 1 and closes the
 * activity.
 */
package com.evleria.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evleria.navi.R;

public class ManualRegister extends Activity {
	/**
	 * Preference key under which the activation field's text is saved in onStop and restored in
	 * onCreate.
	 */
	private static final String AN="activationNum";
	private Register register;
	private SharedPreferencesHelper sph;
	
	private EditText et=null;
	private EditText version=null;
	private EditText deviceNum=null;
	private Button button_ok,button_back;
	
	private Handler handler;
	/**
	 * Outcome codes. Each is used both as Message.what and as the dialog id, so onCreateDialog
	 * must handle every value the OK button can post.
	 */
	private static final int SUCCESS=0,WRONG=1,INPUT_NULL=2;
	
	private DBRegister db;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android rejects window feature requests made
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uimanualregister);
		
		db=new DBRegister(ManualRegister.this);
		
		register=new Register(ManualRegister.this);
		// Reuses the Register's helper so that the field reads and writes the same "register"
		// preference file that Register opened.
		sph=register.getSph();
		
		et=(EditText) findViewById(R.id.activation);
		version=(EditText) findViewById(R.id.version);
		deviceNum=(EditText) findViewById(R.id.devicenum);

		et.setImeOptions(EditorInfo.IME_ACTION_DONE);
		TextView declaretion=(TextView) findViewById(R.id.declaretion);
		declaretion.setText("请您登陆www.navi.example" +
						"选择用户注册选项，选择相应机型，依照网页提示获得激活码，" +
							"然后将激活码准确输入下方输入框。");
		//初始化文本框
		et.setText(sph.getValue(AN));
		// Shows the app's version name and the shortened device number, which are the same values
		// RegisterThread sends when it requests a code.
		version.setText(register.getVersion());
		deviceNum.setText(register.getDeviceNum());
		
		button_ok=(Button)findViewById(R.id.OK);
		button_back=(Button)findViewById(R.id.back);
				
		// The callback turns each posted outcome code into showDialog with the same id; showDialog
		// creates each dialog once through onCreateDialog and reuses it on later calls.
		handler=new Handler(new Callback() {	
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case SUCCESS:
					showDialog(SUCCESS);
					break;
				case WRONG:
					showDialog(WRONG);
					break;
				case INPUT_NULL:
					showDialog(INPUT_NULL);
					break;
				}
				return true;
			}
		});

		button_ok.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				String activationNum=et.getText().toString();
				Message m=new Message();
				
				// Only a truly empty field skips the license check; input made only of spaces is
				// not treated as empty and goes on to isANRight.
				if(activationNum==null||activationNum.equals("")){
					m.what=INPUT_NULL;
				}else {
					if(register.isANRight(activationNum)){
						// Only a code that passes the check is stored in the database, while the
						// preference copy is written regardless in onStop.
						db.saveAN(activationNum);
						m.what=SUCCESS;
					}else {
						m.what=WRONG;
					}	
				}
				// The handler was created in onCreate on the UI thread, so the dialog is shown
				// after this click handler returns, not inside it.
				handler.sendMessage(m);
			}
		});
		
		button_back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				ManualRegister.this.finish();			
			}
		});
	}
	
	/**
	 * Builds one alert per outcome id; ids other than the three codes fall through to the default
	 * Activity behaviour.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id) {
		case SUCCESS:
			dialog=new AlertDialog.Builder(this)
			       .setIcon(R.drawable.ui_lefticon)
			       .setTitle("提示")
			       .setMessage("注册成功，感谢您的配合，祝您使用愉快。")
			       .setPositiveButton("确定", new DialogInterface.OnClickListener() {				
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Result code 1 is set only on this path, so a caller can tell success
							// apart from a Back press or any other close.
							setResult(1);
							ManualRegister.this.finish();
						}
					}).create();
			break;
		case WRONG:
			dialog=new AlertDialog.Builder(this)
			       .setIcon(R.drawable.ui_lefticon)
			       .setTitle("提示")
			       .setMessage("您输入的激活码有误，请重新确认。" +
			       			    "详询客服010-12345678")
			       .setPositiveButton("确定", new DialogInterface.OnClickListener() {				
						// The WRONG and INPUT_NULL dialogs only dismiss, which leaves the user on
						// this screen to edit the code.
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					}).create();
			break;
		case INPUT_NULL:
			dialog=new AlertDialog.Builder(this)
			       .setIcon(R.drawable.ui_lefticon)
			       .setTitle("提示")
			       .setMessage("输入不能为空！")
			       .setPositiveButton("确定", new DialogInterface.OnClickListener() {				
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					}).create();
			break;
		default:
			dialog=super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onStop() {
		// Saves the current field text, even if it is empty or failed validation, so it reappears
		// when onCreate runs again.
		sph.putValue(AN, et.getText().toString());
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on Back and still passes the event on to the default key handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
