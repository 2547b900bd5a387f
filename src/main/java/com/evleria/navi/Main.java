/*
 * Entry activity that routes an external launch by its extras. With no extras it forwards to
 * MainPage. With "showversion" it offers an upgrade dialog. Otherwise it shows a progress dialog,
 * checks the SD card, data files, map init and GPS, and then opens NaviControler with a setup code
 * taken from the "code" extra. The shared intent field collects extras in onCreate and setStatus,
 * and startAct launches it. The handler handles search results and route or search requests: it
 * stops the search objects, sets a result, finishes and calls MainInfo.finalize.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.panels.DialogManager;

import java.util.ArrayList;
import java.util.Vector;

public class Main extends Activity {

	/**
	 * Dialog ids below 256 are built in onCreateDialog; ids from 256 up, such as 291, 292 and 294,
	 * go to DialogManager.
	 */
	private static final int DIALOG_NO_GPS = 0;
	private static final int DIALOG_SHOW_VERIOSN = 1;
	/**
	 * Values of the "code" extra that setStatus switches on; CODE_ROUTE_SHOW and CODE_POI_SEARCH
	 * are also handler message ids.
	 */
	private static final int CODE_ROUTE_SHOW = 0;
	private static final int CODE_POI_SHOW = 1;
	private static final int CODE_POI_SEARCH = 2;
	private static final int CODE_POI_SEARCH_RESULT = 4;// 结果显示

	private boolean hasSD = true;
	/**
	 * Together with hasSD, this gates onKeyDown: if either is false, any key finishes the
	 * activity.
	 */
	private boolean m_bGps = true;
	private Intent intent;
	private ProgressDialog progress;
	
	private boolean m_bEntrance = false;

	/**
	 * setStatus passes this handler to StartPOISearch, which is how search replies reach it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The list is joined with "&": ["A","B","C"] gives "A&B&C", and an empty list gives
			// "". The caller receives it as result code 1 under the "result" extra.
			case 440:// POI 搜索结果列表
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<String> list = (ArrayList<String>) msg.obj;
					String result = "";
					for (int i = 0; i < list.size(); i++) {
						if (i != 0)
							result += "&";
						result += list.get(i);
					}
					if(MainInfo.GetInstance().GetPOISearchNetT()!=null)
					 MainInfo.GetInstance().GetPOISearchNetT().OnStop();
					if(MainInfo.GetInstance().GetPOISearchT()!=null)
					 MainInfo.GetInstance().GetPOISearchT().OnStop();
					Intent intent = new Intent();
					intent.putExtra("result", result);
					// setResult must come before finish for the caller to receive the result.
					Main.this.setResult(1, intent);
					Main.this.finish();
					MainInfo.GetInstance().finalize();
				}
				break;
				
			// setStatus posts this for any unrecognised "code" value; the activity finishes
			// without setting a result.
			case CODE_ROUTE_SHOW:// 路径
				Main.this.finish();
				MainInfo.GetInstance().finalize();
				break;

			case CODE_POI_SHOW:// poi显示
				break;

			case CODE_POI_SEARCH:// poi搜索
				if(MainInfo.GetInstance().GetPOISearchNetT()!=null)
			    MainInfo.GetInstance().GetPOISearchNetT().OnStop();
				if(MainInfo.GetInstance().GetPOISearchT()!=null)
				 MainInfo.GetInstance().GetPOISearchT().OnStop();
				// The result code is CODE_POI_SHOW (1), with an empty intent.
				Main.this.setResult(CODE_POI_SHOW, new Intent());
				Main.this.finish();
				MainInfo.GetInstance().finalize();
				break;

			case CODE_POI_SEARCH_RESULT:// poi搜索结果显示
				
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

		intent = new Intent();

		Bundle bundle = this.getIntent().getExtras();
		
		// A plain launch with no extras goes straight to MainPage.
		if(bundle == null)
		{
			intent.setClass(this, MainPage.class);
			startActivity(intent);
			finish();
		}
		else if (bundle.getBoolean("showversion", false)) {
			MainInfo.GetInstance().SetContext(this);
			showDialog(DIALOG_SHOW_VERIOSN);
		} else {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			progress = new ProgressDialog(this);
			progress.setTitle("请稍等");
			progress.setMessage("正在加载数据，请稍后...");
			// Cancelling the progress dialog, for example with the back key, abandons loading and
			// releases MainInfo.
			progress.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Main.this.finish();
					MainInfo.GetInstance().finalize();
				}
			});
			progress.show();
			
			Context mContext = MainInfo.GetInstance().getM_oContext();
			// If MainInfo already holds a context and MainPage is not running, only dialog 294 is
			// shown and no checks run.
			if(mContext != null && !MainInfo.GetInstance().isMainPageRunning())
			{
				showDialog(294);
			}
			else
			{
				MainInfo.GetInstance().SetContext(this);
				
				// 初始化 手机IMSI MDN
				ToolCheck.init(this);
	
				ToolCheck.checkImsiMdn(this);
				
				// 检查sd卡是否存在
				hasSD = ToolCheck.checkSDCard();
				if (!hasSD) {
					// 没有SD卡 显示 提示 对话框
					showDialog(291);
				} else {
					// 检查文件是否拷贝成功
					if (MainInfo.GetInstance().CheckFiles() == false) {
						showDialog(292);
					} else {
	
						/* 初始化 地图 */
						if (MainInfo.GetInstance().InitMap(
								getApplicationContext())) {
							MainInfo.GetInstance().InitBG();
						} else {
							// finish only schedules teardown, so return here to skip the code below
							// after a failed map init.
							finish();
							return;
						}
	
						// 是否需要进行具体操作
						switch (getExtraStatus()) {
						case -1:// 没有附加操作
							break;
						default:// 具体操作的判断 在外面 具有进入地图操作
							m_bEntrance = true;
							Bundle m_bundle = this.getIntent().getExtras();
							if (m_bundle == null)
								m_bundle = new Bundle();
							m_bundle.putBoolean("m_bEntrance",m_bEntrance);
							// setStatus returns false for CODE_POI_SEARCH_RESULT and for unknown
							// codes. In that case onCreate returns before the GPS check and waits
							// for the handler to finish the activity.
							boolean enter = setStatus(m_bundle);
							intent.putExtras(m_bundle);
							if(!enter)
								return;
							break;
						}
	
						/* 检查GPS是否打开，如果没有打开，设置界面可以打开 */
						if (!MainInfo.GetInstance().CheckGPS()) {
							m_bGps = false;
							showDialog(DIALOG_NO_GPS);
						} else {
							// 启动主界面
							startAct();
						}
					}
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if(id >= 256)
		{
			dialog = DialogManager.onCreateDialog(this, id);
		}
		else
		{
			switch (id) {
			case DIALOG_NO_GPS:
				dialog = new AlertDialog.Builder(this).setIcon(
						R.drawable.ui_lefticon).setTitle("提示").setMessage(
						"尚未设定可用的GPS功能,按确定进入系统设置").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
	
									Intent myIntent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									// Request code 0; onActivityResult ignores the code and always
									// continues to startAct.
									startActivityForResult(myIntent, 0);
								} catch (Exception ex) {
	
								}
							}
						}).setOnCancelListener(new OnCancelListener() {
	
					@Override
					public void onCancel(DialogInterface dialog) {
						MainInfo.GetInstance().finalize();
						Main.this.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startAct();
					}
				}).create();
				break;
			case DIALOG_SHOW_VERIOSN:
				// Extras are known to be present here, because this dialog is only shown on the
				// "showversion" path.
				String ver = this.getIntent().getExtras().getString("version");
				dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(
						"途语导航检测到新版本："+ver+"\n\t是否需要升级？").setOnCancelListener(
						new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								MainInfo.GetInstance().finalize();
							}
						}).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent i = new Intent();
								// Help receives every original extra plus "exit" = true.
								i.putExtra("exit", true);
								i.putExtras(Main.this.getIntent().getExtras());
								i.setClass(Main.this, Help.class);
								Main.this.startActivity(i);
								Main.this.finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton){
						    	Main.this.finish();
						    	MainInfo.GetInstance().finalize();
						    }
						}).create();
				break;
			}
		}
		return dialog;
	}

	/**
	 * Whatever the settings screen returns, navigation continues; if GPS is still off, only a
	 * toast warns the user.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 对话框返回
		if (!MainInfo.GetInstance().CheckGPS())
			Toast.makeText(MainInfo.GetInstance().m_oContext,
					R.string.toast_prompt_gps_no_use, Toast.LENGTH_LONG).show();
		startAct();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (hasSD && m_bGps) {
			return super.onKeyDown(keyCode, event);
		} else {
			this.finish();
			// Returns false, so the key event is not reported as handled.
			return false;
		}
	}
	
	private void startAct(){
		intent.setClass(this, NaviControler.class);
		// FLAG_ACTIVITY_CLEAR_TOP makes an existing NaviControler in the task come to the front,
		// and activities above it are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onDestroy() {

		// Dismissing the progress dialog here prevents a leaked window when the activity is
		// destroyed while it is showing.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Maps code 0 to SETUPCODE_VNRPV, 1 to SETUPCODE_MAPPOI and 2 to SETUPCODE_MAPSHOW, returning
	 * true. Code 4 starts a search and any other code posts CODE_ROUTE_SHOW; both return false.
	 */
	private boolean setStatus(Bundle bundle){
		boolean flag = false;
		switch(getExtraStatus()){
		case CODE_ROUTE_SHOW:
			intent.putExtra("setupcode", NaviControler.SETUPCODE_VNRPV);
			flag = true;
			break;
		case CODE_POI_SHOW:
			intent.putExtra("setupcode", NaviControler.SETUPCODE_MAPPOI);
			flag = true;
			break;
		case CODE_POI_SEARCH:
			intent.putExtra("setupcode", NaviControler.SETUPCODE_MAPSHOW);
			String jxt = getIntent().getExtras().getString("name");
			// bundle is the one onCreate later merges into intent, so "name" and "success" reach
			// NaviControler.
			bundle.putString("name", jxt);
			// A search by name also stores the resolved city; "success" is set only when the city was found.
			if(getCityCode(true) != -1)
			  bundle.putBoolean("success", true);
			flag = true;
			break;
		case CODE_POI_SEARCH_RESULT:
			// The city code is resolved without saving it; -1 is passed on when no city matches.
			int ac = getCityCode(false);
			MainInfo.GetInstance().StartPOISearch(handler,this,getIntent().getExtras().getString("name"),ac,true);
			break;
		default:
			handler.sendEmptyMessage(CODE_ROUTE_SHOW);
			break;
		}
		return flag;
		
	}
	
	/**
	 * Returns -1 when the intent, its extras or the "code" key is missing.
	 */
	private int getExtraStatus(){
		int code = -1;
		Intent it = getIntent();
		if(it != null)
		{
			Bundle b = it.getExtras();
			if(b!= null && b.containsKey("code"))
				code = b.getInt("code",-1);
		}
		return code;
	}
	
	private int getCityCode(boolean DB){
		String pro = null,city = null;
		int code = -1;
		Bundle m_bundle = null;
		Intent intent= getIntent();
		m_bundle = intent.getExtras();
		if (m_bundle != null){
			pro = m_bundle.getString("proName");
			city = m_bundle.getString("cityName");
		}
		// A missing or blank "cityName" returns -1 without any lookup.
		if(city == null || city.trim().equals(""))
			return code;
		
		// An absent or unmatched province leaves pCode at 0, and getCities(0) is searched.
		int pCode = 0;
		if(pro != null && !pro.trim().equals("")){
			String[] allProv = MainInfo.GetInstance().GetCityList()
					.getProvList();
			int[] allCode = MainInfo.GetInstance().GetCityList()
					.getProvCodeList();
			// The arrays are parallel and every entry is scanned, so the last match wins; the same
			// holds for the city loop below.
			for (int i = 0; i < allProv.length; i++) {
				if ((allProv[i]).equals(pro))
					pCode = allCode[i];
			}
		}
		Vector<RegionNode> cityNode = MainInfo.GetInstance().GetCityList()
				.getCities(pCode);
		for (int i = 0; i < cityNode.size(); i++) {
			if (cityNode.get(i).name.equals(city))
				code = cityNode.get(i).AC;
		}
		// Saving happens only when DB is true; setCity also skips the save when code is -1.
		if(DB)
			setCity(city,code);
		return code;
	}
	
	private void setCity(String city,int code){
		if(code!=-1){
			OpDB op = new OpDB(this);
			// The same city and code are stored under three keys: "search", "init" and "desc".
			op.setCity(city, code, "search");
			op.setCity(city, code, "init");
			op.setCity(city, code, "desc");
		}
	}
	
	
}
