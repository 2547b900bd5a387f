/*
 * Runs the account login screen: the user enters a name and password, and `AmountTools` carries
 * out the login and reports back through `mHandler`, which maps each result code to a dialog. On a
 * successful login the reply's `NICK=` and `IMSI=` values are stored through `tools`. In
 * `onCreate`, if no account is stored yet and the device IMSI is known, an automatic registration
 * is started through `ToolRegister`, and its reply arrives in `m_hRegisterHandler`. Dialogs are
 * built on demand in `onCreateDialog`, and the code calls `removeDialog` before `showDialog` so
 * each one is rebuilt with current text. Success dialogs call `resetLoginInfo` when they close,
 * which refreshes the greeting from the stored account name.
 */
package com.evleria.personal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.NavitoActivity;
import com.evleria.navi.R;
import com.evleria.navi.tools.ToolRegister;

public class AmountLoginActivity extends NavitoActivity {

	/**
	 * Dialog ids used by `showDialog` and `removeDialog` and switched on in `onCreateDialog`, so
	 * each value must be distinct.
	 */
	private static final int DIALOG_PROGRESS_LOGIN = 0;
	private static final int DIALOG_NET_ERROR = 1;
	private static final int DIALOG_NO_USER = 2;
	private static final int DIALOG_PASSWORD_WRONG = 3;
	private static final int DIALOG_PARA_ERROR = 4;
	private static final int DIALOG_BIND_NEED_IMSI = 5;
	private static final int DIALOG_SUCCESS = 6;
	private static final int DIALOG_SUCCES_NO_PASSWORD = 7;
	private static final int DIALOG_LOGIN = 8;
	private static final int DIALOG_AUTO_LOGIN_SUCCSS = 9;
	private static final int DIALOG_AUTO_LOGIN_FAIL = 10;
	private static final int DIALOG_PROGRESS_AUTO_LOGIN = 11;
	private static final int DIALOG_NAME_NULL = 12;
	private static final int DIALOG_NAME_BIND = 13;
	private static final int DIALOG_UN_ERROR = 14;

	private EditText m_etName = null;
	private EditText m_etPwd = null;
	private TextView m_tvDescription = null;
	private CheckBox mCheckBox = null;
	private Button m_btLogin = null;
	private Button m_btCancel = null;

	private AmountTools tools = null;
	private ToolRegister tool = null;

	/**
	 * Receives the outcome of `tools.startLogin`. The login progress dialog is removed before the
	 * switch, so every message ends the spinner, including codes that have no case here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AmountLoginActivity.this.removeDialog(AmountLoginActivity.DIALOG_PROGRESS_LOGIN);
			switch (msg.what) {
			case AmountTools.LOGIN_MSG_SUCCESS_PLUS:
				// The reply is stored first and the dialog is shown afterwards; the dialog's close
				// handlers then refresh the header through `resetLoginInfo`.
				AmountLoginActivity.this.saveLoginInfo(msg.obj);
				// 登录成功，但没有设置密码
				AmountLoginActivity.this.removeDialog(AmountLoginActivity.DIALOG_SUCCES_NO_PASSWORD);
				// The preceding `removeDialog` drops the cached instance, so `onCreateDialog`
				// builds this message again from the current checkbox state and name field.
				AmountLoginActivity.this.showDialog(AmountLoginActivity.DIALOG_SUCCES_NO_PASSWORD);
				break;
			case AmountTools.LOGIN_MSG_SUCCESS:
				AmountLoginActivity.this.saveLoginInfo(msg.obj);
				AmountLoginActivity.this.removeDialog(AmountLoginActivity.DIALOG_SUCCESS);
				// 登录成功
				AmountLoginActivity.this.showDialog(AmountLoginActivity.DIALOG_SUCCESS);
				break;
			case AmountTools.LOGIN_MSG_PASSWORD_WRONG:
				AmountLoginActivity.this.removeDialog(AmountLoginActivity.DIALOG_PASSWORD_WRONG);
				// 密码错误
				AmountLoginActivity.this.showDialog(AmountLoginActivity.DIALOG_PASSWORD_WRONG);
				break;
			case AmountTools.LOGIN_MSG_NO_USER:
				AmountLoginActivity.this.removeDialog(AmountLoginActivity.DIALOG_NO_USER);
				// 没有此用户
				AmountLoginActivity.this.showDialog(AmountLoginActivity.DIALOG_NO_USER);
				break;
			case AmountTools.LOGIN_MSG_PARA_ERROR:
				AmountLoginActivity.this.removeDialog(AmountLoginActivity.DIALOG_PARA_ERROR);
				// 参数错误
				AmountLoginActivity.this.showDialog(AmountLoginActivity.DIALOG_PARA_ERROR);
				break;
			case AmountTools.LOGIN_MSG_NET_ERROR:
				AmountLoginActivity.this.removeDialog(AmountLoginActivity.DIALOG_NET_ERROR);
				// 网络错误
				AmountLoginActivity.this.showDialog(AmountLoginActivity.DIALOG_NET_ERROR);
				break;
			case AmountTools.LOGIN_UN_ERROR:
				AmountLoginActivity.this.removeDialog(AmountLoginActivity.DIALOG_UN_ERROR);
				// 未知错误
				AmountLoginActivity.this.showDialog(AmountLoginActivity.DIALOG_UN_ERROR);
				break;

			default:
				break;
			}

		}

	};
	/**
	 * Receives the auto-registration reply from the `ToolRegister` started in `onCreate`. A reply
	 * with `NICK=` stores that nick with an empty password, stores an IMSI, marks the app as
	 * registered and reports success. Otherwise, including a null or empty reply (which leaves
	 * `strResultCode` null), it reports failure.
	 */
	private Handler m_hRegisterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// --注册完毕后，取消注册的ProgressDialog
			AmountLoginActivity.this.removeDialog(AmountLoginActivity.DIALOG_PROGRESS_AUTO_LOGIN);

			String strResultCode = null;
			if (msg.obj != null && !msg.obj.toString().equals(""))
				strResultCode = msg.obj.toString();

			// --处理返回结果，注册成功后，将帐号及IMSI信息存在数据库里
			String strNick = ToolRegister.getKey(strResultCode, "NICK=");
			if (strNick != null) {
				AmountLoginActivity.this.tools.insertAmount(strNick, "");
				String strIMSI = ToolRegister.getKey(strResultCode, "IMSI=");
				if (strIMSI != null) {
					AmountLoginActivity.this.tools.saveRegisterIMSI(strIMSI);
					Constant.Acount_imsi = strIMSI;
				} else {
					// When the reply has no `IMSI=` key, the device's own `Constant.imsi` is
					// stored with the `IMSI=` prefix and becomes the account IMSI.
					AmountLoginActivity.this.tools.saveRegisterIMSI("IMSI=" + Constant.imsi);
					Constant.Acount_imsi = Constant.imsi;
				}
				MainInfo.GetInstance().setM_bRegistered(true);
				AmountLoginActivity.this.showDialog(DIALOG_AUTO_LOGIN_SUCCSS);
			} else
				AmountLoginActivity.this.showDialog(DIALOG_AUTO_LOGIN_FAIL);

			super.handleMessage(msg);
		}
	};

	
	/**
	 * Stores a login reply: the nick comes from the reply's `NICK=` key, and the password is
	 * whatever the password field holds when the reply arrives. `Constant.Acount_imsi` is replaced
	 * only if the reply carries `IMSI=`; otherwise the previous value is saved again with the
	 * prefix. With a null `msg`, only `insertAmount` runs, using the nick parsed from a null code.
	 */
	private void saveLoginInfo(Object msg) {
		String strResultCode = null;
		if (msg != null && !msg.toString().equals(""))
			strResultCode = msg.toString();

		String strNick = ToolRegister.getKey(strResultCode, "NICK=");
		String strPass = AmountLoginActivity.this.m_etPwd.getText().toString();
		AmountLoginActivity.this.tools.insertAmount(strNick, strPass);
		if (msg != null) {
			String imsi = ToolRegister.getKey(msg.toString(), "IMSI=");
			if (imsi != null)
				Constant.Acount_imsi = imsi;
			AmountLoginActivity.this.tools.saveRegisterIMSI("IMSI=" + Constant.Acount_imsi);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uilogin);
		// `tools` and `tool` must exist before `init`, because `init` reads
		// `tools.getRegisterName()`.
		tools = new AmountTools(this, mHandler);
		tool = new ToolRegister(this, m_hRegisterHandler);
		init();
		addListener();
		// Auto-registration runs only when no account is stored and the device IMSI is non-empty.
		// The map's current center is passed as the registration coordinate.
		if (tools.getRegisterName() == null && Constant.imsi != null && !Constant.imsi.equals("")) {
			// 如果有IMSI号就为用户注册并自动登录，否则要求用户输入用户名密码
			MapCoordinate coord = new MapCoordinate();
			MainInfo.GetInstance().GetMap().MapGetCenter(coord);
			tool.startRegister(coord, 0);
			removeDialog(DIALOG_PROGRESS_AUTO_LOGIN);
			showDialog(DIALOG_PROGRESS_AUTO_LOGIN);
		}
	}

	public boolean onCreateOptionsMenu(Menu Menu) {

		// A single entry (group 0, id 0, order 1); `onOptionsItemSelected` handles any selection
		// the same way.
		Menu.add(0, 0, 1, "修改个人信息");
		return true;

	}

	/**
	 * With an account stored, this opens the modify screen for result code 0, which
	 * `onActivityResult` handles; without one, it asks the user to log in first.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// 已登录则进入个人信息修改页面，否则提示先登录
		if (tools.getRegisterName() != null) {
			Intent intent = new Intent(AmountLoginActivity.this, AmountModifyActivity.class);
			startActivityForResult(intent, 0);
		} else {
			showDialog(DIALOG_LOGIN);
		}

		return super.onOptionsItemSelected(item);
	}

	private void addListener() {
		// Checking the box asks for confirmation: the bind dialog if an IMSI is present, otherwise
		// an explanation. Both dialogs uncheck the box when declined; unchecking the box shows
		// nothing.
		this.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// 按下的时候判断是否需要绑定手机号
					if (Constant.imsi != null && !Constant.imsi.equals(""))
						showDialog(DIALOG_NAME_BIND);
					else
						showDialog(DIALOG_BIND_NEED_IMSI);
				}
			}
		});
		// 登录按钮的单击事件
		this.m_btLogin.setOnClickListener(new View.OnClickListener() {
			// Any login already running through `tools` is stopped before the name is checked. An
			// empty name only shows a prompt, while a name of spaces passes this check and is
			// sent.
			public void onClick(View v) {
				String strName = AmountLoginActivity.this.m_etName.getText().toString();
				String strPwd = AmountLoginActivity.this.m_etPwd.getText().toString();
				boolean bCheck = AmountLoginActivity.this.mCheckBox.isChecked();
				AmountLoginActivity.this.tools.stopLogin();
				if (strName.equals(""))
					showDialog(DIALOG_NAME_NULL);
				else {
					AmountLoginActivity.this.tools.startLogin(strName, strPwd, bCheck);
					AmountLoginActivity.this.showDialog(DIALOG_PROGRESS_LOGIN);
				}
			}
		});
		// 取消登录按钮的单击事件
		this.m_btCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The running login is stopped before the activity closes.
				AmountLoginActivity.this.tools.stopLogin();
				finish();
			}
		});
	}

	/**
	 * Binds the views and sets the keyboard action to "next" on the name field and "done" on the
	 * password field. When an account is stored, the name hint and greeting show it. This uses
	 * `append`, whereas `resetLoginInfo` uses `setText`.
	 */
	private void init() {
		this.m_etName = (EditText) this.findViewById(R.id.name);
		this.m_etPwd = (EditText) this.findViewById(R.id.pwd);
		m_etName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_etPwd.setImeOptions(EditorInfo.IME_ACTION_DONE);
		this.mCheckBox = (CheckBox) this.findViewById(R.id.check);
		this.m_btLogin = (Button) this.findViewById(R.id.login);
		this.m_btCancel = (Button) this.findViewById(R.id.cancel);
		this.m_tvDescription = (TextView) findViewById(R.id.description);
		String sUser = this.tools.getRegisterName();
		if (sUser != null) {
			this.m_etName.setHint("当前用户：" + sUser);
			this.m_tvDescription.append("用户 " + sUser + " 您好，您已经登录。\n");
			this.m_tvDescription.append("如果登录其他账户，可输入用户名和密码后登录 \n");
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGRESS_LOGIN:
			// 进度条
			ProgressDialog proDialog = new ProgressDialog(this);
			proDialog.setTitle("请稍后");
			proDialog.setMessage("正在登录...");
			// Cancelling the spinner, for example with back, also stops the login through `tools`.
			proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					AmountLoginActivity.this.tools.stopLogin();
					dialog.dismiss();
				}
			});
			dialog = proDialog;
			break;
		case DIALOG_NET_ERROR:
			String strmessage = "登录失败，请检查您的网络连接";
			dialog = getDialog(strmessage);
			break;
		case DIALOG_NO_USER:
			strmessage = "登录失败，用户名不存在，请重新输入";
			dialog = getDialog(strmessage);

			break;
		case DIALOG_PASSWORD_WRONG:
			dialog = new AlertDialog.Builder(this).setTitle("提醒").setMessage("登录失败，您输入的密码有误，请重新输入")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							// After a wrong-password notice, focus returns to the password field
							// for retyping.
							AmountLoginActivity.this.m_etPwd.requestFocus();
						}
					}).create();

			break;
		case DIALOG_PARA_ERROR:
			strmessage = "登录失败，您输入的参数有误，请重新输入";
			dialog = getDialog(strmessage);
			break;
		case DIALOG_UN_ERROR:
			strmessage = "登录失败，请尝试重新登录";
			dialog = getDialog(strmessage);
			break;
		case DIALOG_BIND_NEED_IMSI:
			// Both OK and cancel uncheck the box, so it cannot stay checked on a device without an
			// IMSI.
			dialog = new AlertDialog.Builder(this).setTitle("提醒").setMessage("没有手机卡，不能绑定，如想绑定请插入手机卡重试")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							AmountLoginActivity.this.mCheckBox.setChecked(false);

						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							AmountLoginActivity.this.mCheckBox.setChecked(false);
						}
					}).create();
			break;
		case DIALOG_SUCCESS:
			// The text is fixed when the dialog is built, which is why the handler removes the
			// dialog before each show.
			String str = "通过验证，登录成功!";
			if (mCheckBox.isChecked())
				str = str + "用户名:" + m_etName.getText().toString() + " 已经绑定在您的手机上";

			dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(str)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							resetLoginInfo();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							resetLoginInfo();
						}
					}).create();

			break;

		case DIALOG_SUCCES_NO_PASSWORD:
			String shuoming = "通过验证，登录成功!";
			if (mCheckBox.isChecked())
				shuoming = shuoming + "用户名:" + m_etName.getText().toString() + " 已经绑定在您的手机上";

			// Added for reply code 1, which the login thread maps to `LOGIN_MSG_SUCCESS_PLUS`.
			shuoming = shuoming + "您没有设置密码,下次登录可不必输入密码";
			dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(shuoming)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							resetLoginInfo();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							resetLoginInfo();
						}
					}).create();

			break;
		case DIALOG_LOGIN:

			dialog = new AlertDialog.Builder(this).setTitle("提醒").setMessage("尚未登录，您需要登录后才可以进入个人中心进行操作")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							AmountLoginActivity.this.m_etName.requestFocus();
						}
					}).create();
			break;
		case DIALOG_AUTO_LOGIN_SUCCSS:

			dialog = new AlertDialog.Builder(this).setTitle("提醒").setMessage("自动登录成功")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							resetLoginInfo();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							resetLoginInfo();
						}
					}).create();
			break;
		case DIALOG_AUTO_LOGIN_FAIL:
			dialog = new AlertDialog.Builder(this).setTitle("提醒").setMessage("登录失败，请手动登录")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							AmountLoginActivity.this.m_etName.requestFocus();
						}
					}).create();
			break;
		case DIALOG_PROGRESS_AUTO_LOGIN:
			// 进度条
			proDialog = new ProgressDialog(this);
			dialog = proDialog;
			proDialog.setTitle("请稍后");
			proDialog.setMessage("正在自动登录...");
			// Cancelling this spinner stops the registration started in `onCreate`.
			proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					AmountLoginActivity.this.tool.StopRegister();
					dialog.dismiss();
				}
			});
			break;
		case DIALOG_NAME_NULL:
			dialog = new AlertDialog.Builder(this).setTitle("提醒").setMessage("用户名不能为空，请输入用户名")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							AmountLoginActivity.this.m_etName.requestFocus();
						}
					}).create();
			break;
		case DIALOG_NAME_BIND:
			// The positive button does nothing, which leaves the box checked; the negative button
			// and cancel both uncheck it.
			dialog = new AlertDialog.Builder(this)
					.setTitle("提醒")
					.setMessage("选中此项会将手机号与您输入的用户名关联，同时会删除此手机号原有账户的用户名，确定是否绑定？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							AmountLoginActivity.this.mCheckBox.setChecked(false);

						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							AmountLoginActivity.this.mCheckBox.setChecked(false);
						}
					}).create();

			break;
		default:
			// Ids with no case here go to the base `Activity.onCreateDialog`, which returns null.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Builds a plain notice dialog whose OK button just closes it; it is shared by the network,
	 * no-user, parameter and unknown-error cases.
	 */
	private Dialog getDialog(String strMessage) {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提醒").setMessage(strMessage).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		}).create();
		return dialog;
	}

	public void onDestroy() {
		tools.stopLogin();
		// Both background jobs are stopped, and pending registration replies are dropped, so no
		// dialog is shown after the activity is destroyed.
		tool.StopRegister();
		m_hRegisterHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 is `Activity.RESULT_CANCELED`, the code returned when the modify screen is left with
		// back. In that case the greeting is refreshed from the stored account.
		if (resultCode == 0) {
			resetLoginInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Re-reads the stored account name. `setText` replaces the greeting, so repeated calls do not
	 * stack lines; with no stored name, the view is left unchanged.
	 */
	private void resetLoginInfo() {
		String sUser = this.tools.getRegisterName();
		if (sUser != null) {
			this.m_etName.setHint("当前用户：" + sUser);
			this.m_tvDescription.setText("用户 " + sUser + " 您好，您已经登录。\n");
			this.m_tvDescription.append("如果登录其他账户，可输入用户名和密码后登录");
		}

	}

	private String getImsi(String sImsi) {

		if (sImsi != null) {
			if (!sImsi.startsWith("IMSI=")) {
				if (sImsi.contains("|")) {
					String str = sImsi.substring(sImsi.indexOf("|") + 1);
					sImsi = ToolRegister.getKey(str, "IMSI=");
				} else {
					sImsi = null;
				}
			}
		}
		return sImsi;
	}
}
