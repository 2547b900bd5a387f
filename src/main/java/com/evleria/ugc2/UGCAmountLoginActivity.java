/*
 * Runs a login screen for an account: the user enters a name and password, optionally binding the
 * phone's SIM, and AmountTools runs the login and reports a result code to mHandler, which maps
 * each code to a dialog built in onCreateDialog. On creation, when no name is stored and a SIM
 * IMSI is known, ToolRegister tries an automatic registration and answers on m_hRegisterHandler,
 * which parses the NICK= and IMSI= keys from the reply. Both success paths store the name and IMSI
 * through AmountTools and Constant.Acount_imsi. Confirming a success dialog calls resetLoginInfo,
 * which redraws the greeting.
 */
package com.evleria.ugc2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import com.evleria.personal.AmountModifyActivity;
import com.evleria.personal.AmountTools;

public class UGCAmountLoginActivity extends NavitoActivity 
{
	// 对话框ID
	private final static int DIALOG_PROGRESS_LOGIN = 0; // 正在登陆
	/**
	 * IDs passed to showDialog and removeDialog; onCreateDialog switches on them, so each must
	 * stay unique, and an unknown ID falls through to the superclass.
	 */
	private final static int DIALOG_NET_ERROR = 1; // 网络错误
	private final static int DIALOG_NO_USER = 2; // 用户不存在
	private final static int DIALOG_PASSWORD_WRONG = 3; // 密码错误
	private final static int DIALOG_PARA_ERROR = 4; // 参数错误
	private final static int DIALOG_BIND_NEED_IMSI = 5; // 没有手机卡不能绑定
	private final static int DIALOG_SUCCESS= 6; // 登陆成功
	private final static int DIALOG_SUCCES_NO_PASSWORD = 7; //登陆成功，没有密码
	private final static int DIALOG_LOGIN = 8; // 您尚未登录
	private final static int DIALOG_AUTO_LOGIN_SUCCSS= 9; // 自动登陆成功
	private final static int DIALOG_AUTO_LOGIN_FAIL = 10; // 自动登陆失败
	private final static int DIALOG_PROGRESS_AUTO_LOGIN = 11; // 正在自动登陆
	private final static int DIALOG_NAME_NULL = 12; // 用户名为空
	private final static int DIALOG_NAME_BIND = 13; //确认绑定 
	private final static int DIALOG_UN_ERROR= 14; // 未知服务器错误，显示该对话框只是为了处理没有处理到的信息
	private EditText m_etName = null;
	private EditText m_etPwd = null;
	private TextView m_tvDescription = null;
	private CheckBox mCheckBox = null;
	private Button m_btLogin = null;
	/**
	 * Public so a subclass can replace the cancel listener that addListener installs during
	 * onCreate.
	 */
	public	Button m_btCancel = null; 
	
	public AmountTools tools = null;
	// 自动登陆
	private ToolRegister tool = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去除Title
 		setContentView(R.layout.uilogin);
 		// 初始化数据
 		tools = new AmountTools(UGCAmountLoginActivity.this, mHandler);
 		tool = new ToolRegister(UGCAmountLoginActivity.this, m_hRegisterHandler);
 		// init must come before addListener and setPos because they use the views it looks up;
 		// init also reads the stored name, so tools must already exist.
 		init();
		addListener();
		setPos();
		// 显示时自动登陆
		if ( tools.getRegisterName() == null )
		{
			// Auto registration runs only when no name is stored and the IMSI is non-empty.
			if ( Constant.imsi != null  && !Constant.imsi.equals( "") )
			{
				// The map's current centre is sent as the position of the registration request.
				MapCoordinate pos = new MapCoordinate();
				MainInfo.GetInstance().GetMap().MapGetCenter(pos); 
				tool.startRegister(pos, 0);
				// 显示对话框
				removeDialog(DIALOG_PROGRESS_AUTO_LOGIN);
				showDialog(DIALOG_PROGRESS_AUTO_LOGIN);
			}
		}
	}

	// 按下menu去修改个人信息
	public boolean onCreateOptionsMenu(Menu menu)
	{
		 // Only one item is added, so onOptionsItemSelected does not check the item ID.
		 menu.add(0, 0, 1, "修改个人信息");
		 return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// A stored name counts as logged in; the modify screen's result comes back through
		// onActivityResult.
		if ( tools.getRegisterName() != null )	
		{
			Intent intent = new Intent(UGCAmountLoginActivity.this, AmountModifyActivity.class);
			startActivityForResult(intent, 0);
		}
		else
		{
			// 尚未登录，需要登录才可以改变个人信息
			showDialog(DIALOG_LOGIN);
		}
		return super.onOptionsItemSelected(item);
	}
	

    /**
     * Receives login results from AmountTools; the progress dialog is removed first, so every
     * code, including unlisted ones that reach default, closes it.
     */
    private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			removeDialog(DIALOG_PROGRESS_LOGIN);
			switch ( msg.what ) 
			{
			// 网络错误
			case AmountTools.LOGIN_MSG_NET_ERROR:
				removeDialog(DIALOG_NET_ERROR);
				showDialog(DIALOG_NET_ERROR);
				break;
			// 用户不存在
			case AmountTools.LOGIN_MSG_NO_USER: 
				removeDialog(DIALOG_NO_USER);
				showDialog(DIALOG_NO_USER);
				break;
			// 密码错误
			case AmountTools.LOGIN_MSG_PASSWORD_WRONG:
				removeDialog(DIALOG_PASSWORD_WRONG);
				showDialog(DIALOG_PASSWORD_WRONG);
				break;
			// 参数错误
			case AmountTools.LOGIN_MSG_PARA_ERROR:
				removeDialog(DIALOG_PARA_ERROR);
				showDialog(DIALOG_PARA_ERROR);
				break;
			// 成功,保存信息
			case AmountTools.LOGIN_MSG_SUCCESS:
				// Codes 0 and 1 both mean success; they differ only in the dialog, which for 1
				// adds that no password is set.
				saveLoginInfo(msg.obj);
				// Success dialogs read the bind checkbox and name field when they are built, so
				// removing the cached one keeps the text current.
				removeDialog(DIALOG_SUCCESS);
				showDialog(DIALOG_SUCCESS);
				break;
			case AmountTools.LOGIN_MSG_SUCCESS_PLUS:
				saveLoginInfo(msg.obj);
				removeDialog(DIALOG_SUCCES_NO_PASSWORD);
				showDialog(DIALOG_SUCCES_NO_PASSWORD);
				break;
			case AmountTools.LOGIN_UN_ERROR:
				removeDialog(DIALOG_UN_ERROR);
				showDialog(DIALOG_UN_ERROR);
			break;
			default:
				break;
			}
		}
	};

	// 自动登陆
	private Handler m_hRegisterHandler = new Handler()
	{
		// msg.obj is read as a string; a null or empty reply leaves msgInfo null, and a reply
		// without a NICK= value is treated as failure.
		@Override
		public void handleMessage(Message msg)
		{
			// 隐藏对话框
			removeDialog(DIALOG_PROGRESS_AUTO_LOGIN);
			String msgInfo = null;
			// 成功,save msg.obj
			if (msg.obj != null)
			{
				if (!msg.obj.toString().equals(""))
				{
					msgInfo = msg.obj.toString();
				}
			}

			// 获取用户名
			String keyName = ToolRegister.getKey(msgInfo, "NICK=");

			// The name is saved with an empty password.
			if (keyName != null)
			{
				// 保存用户名
				tools.insertAmount(keyName, "");
				// 获取IMSI
				String imsi = ToolRegister.getKey(msgInfo, "IMSI=");
				// A server IMSI is stored as returned, while the fallback stores the local IMSI
				// with an IMSI= prefix; Constant.Acount_imsi gets the bare value in both cases.
				if (imsi != null)
				{
					// 保存IMSI
					tools.saveRegisterIMSI(imsi);
					Constant.Acount_imsi = imsi;
				}
				else
				{
					// 服务器没有返回IMSI，使用客户端的IMSI
					tools.saveRegisterIMSI("IMSI=" + Constant.imsi);
					Constant.Acount_imsi = Constant.imsi;
				}
				// 自动登陆成功
				MainInfo.GetInstance().setM_bRegistered(true);
				showDialog(DIALOG_AUTO_LOGIN_SUCCSS);
			}
			else
			{
				// 登陆失败，需要手动登陆
				showDialog(DIALOG_AUTO_LOGIN_FAIL);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Used only for success codes 0 and 1: the reply's NICK= value becomes the stored name, paired
	 * with whatever password the field holds now.
	 */
	private void saveLoginInfo(Object info)
	{
		String strName = null;
		if ( info != null) 
		{
			if (!info.toString().equals(""))
			{
				strName = info.toString();
			}
		}
		// 获取用户名
		String keyName = ToolRegister.getKey(strName, "NICK="); 
		// 获取密码
		String strPwd = m_etPwd.getText().toString();
		// 保留用户名和密码
		tools.insertAmount(keyName, strPwd);
		// 获取IMSI
		if ( info != null )
		{
			// When the reply has no IMSI= key, the existing Constant.Acount_imsi is kept and saved
			// again.
			String keyIMSI = ToolRegister.getKey(info.toString(), "IMSI=");
			if ( keyIMSI != null )
			{
				// 保存Imsi
				Constant.Acount_imsi = keyIMSI;		
			}
			// 保存IMSI号
			tools.saveRegisterIMSI("IMSI="	+ Constant.Acount_imsi);
		}
	} 
	
	private void addListener()
	{
		// 绑定手机号码
		CompoundButton.OnCheckedChangeListener checlListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) 
			{
				// Unchecking does nothing; checking needs a SIM and asks for confirmation, and
				// both the confirmation and error dialogs uncheck the box if the user declines.
				if ( isCheck )
				{
					// 判断是否有手机卡,如果有,显示确认绑定的对话框
					if ( Constant.imsi != null && !Constant. imsi.equals(""))
					{
						showDialog(DIALOG_NAME_BIND); 
					}
					else
					{
						// 没有检测到SIM，绑定失败
						showDialog(DIALOG_BIND_NEED_IMSI);
					}
				}
			}
		};
		mCheckBox.setOnCheckedChangeListener(checlListener);
		// 登陆，显示对话框
		View.OnClickListener loginListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String name = m_etName.getText().toString();
				String pwd = m_etPwd.getText().toString();
				boolean bIsBind = mCheckBox.isChecked();
				// 如果正在登陆，先停止登陆
				tools.stopLogin();
				// Only an empty name is rejected; an empty password is sent as it is.
				if ( name.equals(""))
				{
					// 用户名为空
					showDialog(DIALOG_NAME_NULL);
				}
				else
				{
					tools.startLogin(name, pwd, bIsBind);
					showDialog(DIALOG_PROGRESS_LOGIN);
				}
			}
		};
		m_btLogin.setOnClickListener(loginListener);
		// 取消
		View.OnClickListener cancelListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 停止登陆，关闭当前Activity
				tools.stopLogin();
				finish();
			}
	    };
		m_btCancel.setOnClickListener(cancelListener);
	}
	
	private void init()
	{
		m_etName = (EditText) findViewById(R.id.name);
		m_etPwd = (EditText) findViewById(R.id.pwd);
		mCheckBox = (CheckBox) findViewById(R.id.check);
		m_btLogin = (Button) findViewById(R.id.login);
		m_btCancel = (Button) findViewById(R.id.cancel);
		m_tvDescription = (TextView)findViewById(R.id.description);
		// With a stored name the greeting is appended to the layout's description text, whereas
		// resetLoginInfo replaces that text.
		String name = tools.getRegisterName();
		if ( name != null )
		{
			m_etName.setHint("当前用户：" + name);
			m_tvDescription.append("用户 " + name + " 您好，您已经登录。\n" );
			 m_tvDescription.append("如果登录其他账户，可输入用户名和密码后登录 \n");
		}
	}
	
	/**
	 * showDialog calls this only when no dialog with that ID is cached; the removeDialog calls
	 * elsewhere decide when a dialog is rebuilt.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		String msg = null;
		AlertDialog.Builder builder = null;
		switch (id)
		{
		case DIALOG_PROGRESS_LOGIN:
			ProgressDialog p = new ProgressDialog(this);
			p.setTitle( "请稍后" );
			p.setMessage("正在登录...");
			// Cancelling, for example with the back key, stops the request in progress.
			p.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					// 取消登陆状态
					tools.stopLogin();
					dialog.dismiss();
				}		
			});
			dialog = p;
			break;
		case DIALOG_NET_ERROR:
			msg = "登录失败，请检查您的网络连接"; 
			dialog = getDialog(msg);
			break;
		case DIALOG_NO_USER:
			msg = "登录失败，用户名不存在，请重新输入";
			dialog = getDialog(msg);
			break;
		case DIALOG_PASSWORD_WRONG:
			dialog = new AlertDialog.Builder(this)
			.setTitle("提醒").setMessage("登录失败，您输入的密码有误，请重新输入")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Returns focus to the password field so it can be re-entered.
					m_etPwd.requestFocus();
				}
			})
			.create();
			break;
		case DIALOG_PARA_ERROR:
			msg = "登录失败，您输入的参数有误，请重新输入"; 
			dialog = getDialog(msg);
			break;
		case DIALOG_BIND_NEED_IMSI:
			builder = new AlertDialog.Builder( this );
			{
				dialog = builder.setTitle("提醒").setMessage("没有手机卡，不能绑定，如想绑定请插入手机卡重试")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
			    {
			        @Override 
			        public void onClick(DialogInterface dialog, int which)
			        {
			       	 	// OK and cancel both uncheck the box, so it does not stay checked without
			       	 	// a SIM.
			       	 	mCheckBox.setChecked(false);
			        }
			    })
			    .setOnCancelListener(new DialogInterface.OnCancelListener() 
			    {
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						mCheckBox.setChecked(false);
					}
				})
				.create();
			}
			break;
		case DIALOG_SUCCESS:
			msg = "通过验证，登录成功!"; 
			// For example, with the box checked and the name field holding abc, the message adds
			// that abc is bound to this phone.
			if ( mCheckBox.isChecked() ) 
			{
				String bind = m_etName.getText().toString();
				msg = msg + "用户名:" + bind + " 已经绑定在您的手机上";
			}
			// 确认后刷新登录信息
			dialog = new AlertDialog.Builder(this)
			.setTitle("提示").setMessage(msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// OK and cancel both refresh the greeting from the newly stored name.
					resetLoginInfo();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					resetLoginInfo();
				}
			})
			.create();
			break;
		case DIALOG_SUCCES_NO_PASSWORD:
			msg = "通过验证，登录成功!"; 
			if ( mCheckBox.isChecked() )
			{
				String bind = m_etName.getText().toString();
				msg = msg + "用户名:" + bind + " 已经绑定在您的手机上";
			}
			// This sentence is appended after any binding sentence.
			msg = msg + "您没有设置密码,下次登录可不必输入密码";
			// 确认后刷新登录信息
			dialog = new AlertDialog.Builder(this)
			.setTitle("提示").setMessage(msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					resetLoginInfo();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					resetLoginInfo();
				}
			})
			.create();
			break;
		case DIALOG_LOGIN:
			dialog = new AlertDialog.Builder(this)
			.setTitle("提醒").setMessage("尚未登录，您需要登录后才可以进入个人中心进行操作")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					m_etName.requestFocus();
				}
			})
			.create();
			break;
		case DIALOG_AUTO_LOGIN_SUCCSS:	
			dialog = new AlertDialog.Builder(this)
			.setTitle("提醒").setMessage("自动登录成功")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					resetLoginInfo();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					resetLoginInfo();
				}
			})
			.create();
			break;
		case DIALOG_AUTO_LOGIN_FAIL:
			dialog = new AlertDialog.Builder(this)
			.setTitle("提醒").setMessage("登录失败，请手动登录")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					m_etName.requestFocus();
				}
			})
			.create();
			break;
		case DIALOG_PROGRESS_AUTO_LOGIN:
			ProgressDialog pdAuto = new ProgressDialog(this);
			dialog = pdAuto;
			pdAuto.setTitle( "请稍后" );
			pdAuto.setMessage("正在自动登录...");
			pdAuto.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					// Cancelling stops the automatic registration through ToolRegister.
					tool.StopRegister();
					dialog.dismiss();
				}		
			});
			break;
		case DIALOG_NAME_NULL:
			builder = new AlertDialog.Builder(this);
			if (builder != null)
			{
				dialog = builder.setTitle("提醒").setMessage("用户名不能为空，请输入用户名")
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								m_etName.requestFocus();
							}
						}).create();
			}
			break;
		case DIALOG_NAME_BIND:
			builder = new AlertDialog.Builder(this);
			if (builder != null)
			{
				dialog = builder.setTitle("提醒").setMessage("选中此项会将手机号与您输入的用户名关联，同时会删除此手机号原有账户的用户名，确定是否绑定？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							// Confirming leaves the box checked; the bind flag is read from it
							// when Login is pressed.
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								
							}
						})
						.setNegativeButton("取消", new  DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Declining or cancelling unchecks the box, so the next login is
								// sent without binding.
								mCheckBox.setChecked(false);
							}	
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() 
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								mCheckBox.setChecked(false);
							}	
						})
						.create();
			}
			break;
		case DIALOG_UN_ERROR:
			msg = "登录失败，请尝试重新登录";
			dialog = getDialog(msg);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Shared builder for plain error messages with one OK button that only closes the dialog.
	 */
	private Dialog getDialog(String msg)
	{
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (builder != null)
		{
			dialog = builder.setTitle("提醒").setMessage(msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// 进度条已经关闭
						}
					}).create();
		}
		return dialog;
	}
	
	public void onDestroy()
	{
		// Stops any pending login and automatic registration before the activity is destroyed.
		tools.stopLogin();
		tool.StopRegister();
		m_hRegisterHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Splits the screen width equally between the two buttons; for example, 480 px gives each 240
	 * px, and integer division drops an odd pixel.
	 */
	private void setPos()
	{
		DisplayMetrics dm = getResources().getDisplayMetrics(); 
		int screenWidth = dm.widthPixels; 
		int width_half = screenWidth / 2;
		m_btCancel.setWidth(width_half);
		m_btLogin.setWidth(width_half);
	}
	
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// The width changes on rotation, so the split is recomputed; Android delivers this
		// callback only for changes the activity declares it handles.
		setPos();
		super.onConfigurationChanged(newConfig);
	}
	// 修改个人信息后返回，需要更新UI
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// resultCode 0 equals Activity.RESULT_CANCELED, and in that case the greeting is refreshed
		// after the modify screen returns.
		if ( resultCode == 0)
		{
			 resetLoginInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void resetLoginInfo()
	{
		String name = tools.getRegisterName();
		if ( name != null )
		{
			m_etName.setHint("当前用户：" + name);
			m_tvDescription.setText("用户 " + name + " 您好，您已经登录。\n" );
			m_tvDescription.append("如果登录其他账户，可输入用户名和密码后登录");
		}
	}
	
	/**
	 * Returns the argument unchanged when it starts with IMSI=; otherwise passes the text after
	 * the first | to getKey for its IMSI= value, for example y from x|y; returns null when neither
	 * case applies.
	 */
	private String getImsi(String muty)
	{
		String imsi = null;
		if ( muty != null )
		{
			if ( !muty.startsWith("IMSI="))
			{
				if ( muty.contains("|"))
				{
					String strIname = muty.substring(muty.indexOf("|") + 1);
					// 获取IMSI
					imsi = ToolRegister.getKey( strIname , "IMSI=");
				}
			}
			else
			{
				imsi = muty;
			}
		}
		return imsi;
	}
}
