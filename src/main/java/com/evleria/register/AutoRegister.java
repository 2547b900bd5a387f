/*
 * Collects a phone number and serial, then runs the registration request on a RegisterThread while
 * a 40-second Timer races it. Both report back through one Handler. Whichever message arrives
 * first stops the timer, the progress dialog and the thread, and is then sorted by its what code
 * or by a reply string carrying $AN or $ERR. A valid AN is stored through DBRegister, and the
 * success dialog returns result 1 to the caller. Typed values are kept in SharedPreferencesHelper
 * across pauses.
 */
package com.evleria.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evleria.navi.R;

import java.util.Timer;
import java.util.TimerTask;

public class AutoRegister extends Activity {
	private EditText phoneNum;
	private EditText version;
	private DBRegister db;
	private EditText serial;
	private EditText deviceNum;
	private Button button_ok;
	private Button button_back;
	private String str_phoneNum, str_serial;
	private Handler handler;
	private Register register;
	private ProgressDialog pd;
	private RegisterThread rt;
	private Timer timer;
	private SharedPreferencesHelper sph;

	/**
	 * These are local message and dialog ids. SN_WRONG, SN_REGISTERED and SN_TRANSFINITE also
	 * match the numeric error codes parsed from a $ERR reply.
	 */
	private static final int SUCCESS = 0;
	private static final int SN_WRONG = 1;
	private static final int SN_REGISTERED = 2;
	private static final int SN_TRANSFINITE = 3;
	private static final int INPUT_NULL = 4;
	private static final int NET_UNCONNECTED = 5;
	private static final int NET_BREAKOUT = 6;
	private static final int PN_WRONG = 7;

	private static final String PHONE_NUM = "phoneNum";
	private static final String SERIAL_NUM = "serial";
	
	/**
	 * Failed attempts counted by the handler and passed to enter.
	 */
	private int count = 0;
	
	private final boolean canEnter = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uiautoregister);
		register = new Register(this);
		sph = register.getSph();
		db = new DBRegister(this);
		phoneNum = (EditText) findViewById(R.id.phonenum);
		if(register.getPhoneNum()!=null&&register.getPhoneNum().trim()!=""){
			phoneNum.setText(register.getPhoneNum().trim());
		}
		phoneNum.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		serial = (EditText) findViewById(R.id.serial);
		serial.setImeOptions(EditorInfo.IME_ACTION_DONE);
		deviceNum = (EditText) findViewById(R.id.devicenum);
		version = (EditText) findViewById(R.id.version);
		button_ok = (Button) findViewById(R.id.OK);
		button_back = (Button) findViewById(R.id.back);
		// A non-empty phone number saved by onPause replaces the one Register supplies. The serial
		// is always taken from the saved preferences.
		if(!"".equals(sph.getValue(PHONE_NUM))){
			phoneNum.setText(sph.getValue(PHONE_NUM));
		}
		serial.setText(sph.getValue(SERIAL_NUM));
		
		TextView textView = (TextView)findViewById(R.id.declaretion);
		textView.setText("序列号信息请参照随软件的注册卡输入。");
		
		pd = new ProgressDialog(AutoRegister.this);
		pd.setTitle("请稍后");
		pd.setMessage("正在注册...");
		// Cancelling the progress dialog stops the worker and the timer and nulls both, so a late
		// timeout cannot post NET_BREAKOUT after the user gave up.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (rt != null) {
					rt.onStop();
					rt = null;
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		});
		version.setText(register.getVersion());
		deviceNum.setText(register.getDeviceNum());
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Every message ends the current attempt first, so the thread's answer and the
				// timeout are not both acted on. A later message finds rt already null.
				if (timer != null) {
					timer.cancel();
				}
				if (pd != null) {
					pd.cancel();
				}
				if (rt != null) {
					rt.onStop();
					rt = null;
				}
				if (msg.what == INPUT_NULL) {
					showDialog(INPUT_NULL);
				} else if (msg.what == PN_WRONG){
					showDialog(PN_WRONG);
				} else if (msg.what == SN_WRONG){
					showDialog(SN_WRONG);
				} else if (msg.what == NET_BREAKOUT) {
					count++;
					if(!enter(count)){
						showDialog(NET_BREAKOUT);
					}
				} else if (msg.obj != null && !msg.obj.equals("null")) {
					String str_AN = msg.obj.toString();
					if (str_AN.contains("$AN")) {
						// substring(4) drops the three-character $AN tag and one following
						// character, so "$AN 12345" yields "12345". The AN is saved and success is
						// shown only when Register accepts it; otherwise it is refused as a wrong serial.
						String anNum = str_AN.substring(4).trim();
						if (register.isANRight(anNum)) {
							db.saveAN(anNum);
							showDialog(SUCCESS);
						} else {
							showDialog(SN_WRONG);
						}
					}
					if (str_AN.contains("$ERR")) {
						// substring(5) skips $ERR and one following character, so "$ERR 2" parses
						// to 2 and shows the SN_REGISTERED dialog. The remainder must be a plain
						// integer.
						int err_code = Integer.parseInt(str_AN.substring(5)
								.trim());
						switch (err_code) {
						case SN_WRONG:
							count++;
							if(!enter(count)){
								showDialog(SN_WRONG);
							}
							break;
						case SN_REGISTERED:
							showDialog(SN_REGISTERED);
							break;
						case SN_TRANSFINITE:
							showDialog(SN_TRANSFINITE);
							break;
						// Server codes 4 to 6 are written as literals and are counted and shown
						// like a wrong serial.
						case 4:
							count++;
							if(!enter(count)){
								showDialog(SN_WRONG);
							}
							break;
						case 5:
							count++;
							if(!enter(count)){
								showDialog(SN_WRONG);
							}
							break;
						case 6:
							count++;
							if(!enter(count)){
								showDialog(SN_WRONG);
							}
							break;
						}
					}
				} else {
					count++;
					if(!enter(count)){
						showDialog(NET_UNCONNECTED);
					}
				}
				return true;
			}
		});

		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str_phoneNum = phoneNum.getText().toString();
				str_serial = serial.getText().toString().trim();
				// Empty fields post INPUT_NULL, so the empty-input dialog is shown rather than the
				// wrong-serial one.
				if (str_phoneNum == null || str_serial == null || str_phoneNum.equals("") || str_serial.equals("")) {
					Message msg = new Message();
					msg.what = INPUT_NULL;
					handler.sendMessage(msg);
				}else{
					// The request starts only for a number Register accepts. The progress dialog
					// is shown before the thread starts, and the handler cancels it when any
					// result arrives.
					if(register.isPhoneNum(str_phoneNum)){	
					pd.show();
					rt = new RegisterThread(AutoRegister.this, handler, register, str_phoneNum,
							str_serial);
					rt.start();
					timer = new Timer();
					// The TimerTask runs off the UI thread, so after 40000 ms it only posts
					// NET_BREAKOUT and leaves the dialog work to the handler.
					timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								Message msg = new Message();
								msg.what = NET_BREAKOUT;
								handler.sendMessage(msg);
							}
						}, 40000);
					
					}else{
						Message msg = new Message();
						msg.what = PN_WRONG;
						handler.sendMessage(msg);
					}
				}
			}
		});
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs are created once per id by the managed-dialog mechanism and then reused. Ids
		// that only set str fall through to the generic one-button dialog at the end.
		String str = "";
		switch (id) {
		case SN_WRONG:
			str = "您输入的序列号有误，请重新输入。";
			break;
		case SN_REGISTERED:
			str = "您输入的序列号已经失效，详询客服010-55501234";
			break;
		case SN_TRANSFINITE:
			str = "您输入的序列号使用过多，详询客服010-55501234";
			break;
		case INPUT_NULL:
			return new AlertDialog.Builder(AutoRegister.this)
					.setIcon(R.drawable.ui_lefticon).setTitle("提示").setMessage(
							"输入不能为空！").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		case NET_UNCONNECTED:
			return new AlertDialog.Builder(AutoRegister.this)
					.setIcon(R.drawable.ui_lefticon).setTitle("提示").setMessage(
							"无法连接至网络").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		case SUCCESS:
			return new AlertDialog.Builder(AutoRegister.this)
					.setIcon(R.drawable.ui_lefticon).setTitle("提示").setMessage(
							"注册成功，感谢您的配合，祝您使用愉快。").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Result code 1 is the value Activation waits for before it
									// moves on to navigation.
									setResult(1);
									finish();
								}
							}).create();
		case NET_BREAKOUT:
			str = "网络连接超时，请稍后再试。请确保手机上网功能正常";
			break;
		case PN_WRONG:
			return new AlertDialog.Builder(AutoRegister.this)
					.setIcon(R.drawable.ui_lefticon).setTitle("提示").setMessage(
							"电话号码输入有误！").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
		return new AlertDialog.Builder(AutoRegister.this)
				.setIcon(R.drawable.ui_lefticon).setTitle("提示").setMessage(
						str).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}

	@Override
	protected void onPause() {
		// This runs on every pause, including before finishing, so the typed phone number and
		// serial reappear the next time this screen is created.
		sph.putValue(PHONE_NUM, phoneNum.getText().toString());
		sph.putValue(SERIAL_NUM, serial.getText().toString());
		super.onPause();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Always returns false, so the count kept by the handler never changes which dialog is shown.
	 */
	private boolean enter(int count){
		return false;
	}
}
