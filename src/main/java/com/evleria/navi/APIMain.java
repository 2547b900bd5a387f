/*
 * Handles launches from another app. An intent with no extras and no data is forwarded to
 * MainPage. Otherwise it shows a progress dialog, checks storage, data files and the map, then
 * dispatches on the integer extra "code". Codes 4 and 9 start a POI or nearby search through
 * ApiManipulate, which reports to the shared handler; the handler flattens the results into one
 * "result" string, returns it with result code 1, stops MainInfo's search threads and finishes.
 * Other codes forward the intent to NaviControler via startAct.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Window;

import com.evleria.api.ApiManipulate;
import com.evleria.maplet.MapPointInfo;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.panels.DialogManager;
import com.evleria.navi.obj.AroundPoi;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;

public class APIMain extends Activity {

	private ProgressDialog progress;
	/**
	 * Kept as fields because handler case 4 reissues the nearby search with them; typeCode stays
	 * -1 when no "typeCode" extra came, which selects the key-based search.
	 */
	private String keyForPoiAround = "";
	private int typeCode = -1;
	private Intent intent;
	
	/**
	 * Set true in onCreate for launches carrying extras or data, and cleared for a plain launch or
	 * on handler message 0.
	 */
	public static boolean m_bLauncherbyAPI = false;
	/**
	 * Each closing case stops the relevant search threads, sets result code 1, then calls finish
	 * before MainInfo.finalize; case 4 keeps the activity open.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 440:// 数据发送完毕
				if (message.obj != null) {
					// Joins with "%%" and no trailing separator, e.g. ["a","b"] gives "a%%b"; an
					// empty list gives an empty "result".
					ArrayList<String> listNet = (ArrayList<String>)message.obj;
					String rsNet = "";
					for (int i = 0; i < listNet.size(); i++) {
						if (i != 0) {
							rsNet += "%%";
						}
						rsNet += listNet.get(i);
					}
					if (MainInfo.GetInstance().GetPOISearchNetT() != null) {
						MainInfo.GetInstance().GetPOISearchNetT().OnStop();
					}
					if (MainInfo.GetInstance().GetPOISearchT() != null) {
						MainInfo.GetInstance().GetPOISearchT().OnStop();
					}
					Intent it = new Intent();
					it.putExtra("result", rsNet);
					APIMain.this.setResult(1, it);
					finish();
					MainInfo.GetInstance().finalize();
				}
				break;
			case 450:// 百业 数据发送完毕
				if (message.obj != null) {
					ArrayList<String> listr = new ArrayList<String>();
					ArrayList<AroundPoi> listA = (ArrayList<AroundPoi>)message.obj;
					for (int i = 0; i < listA.size(); i++) {
						PoiBase poi = listA.get(i).getPoi();
						// One record per POI, fields split by "^^": name, x, y, address, tel, id,
						// country, province, city, district. Looked-up fields keep a literal label
						// before the value, so a missing address yields just "address".
						StringBuffer sbf = new StringBuffer(1024);
						sbf.append(poi.name);
						sbf.append("^^");
						sbf.append(poi.x);
						sbf.append("^^");
						sbf.append(poi.y);
						sbf.append("^^");
						sbf.append("address");
						String string = MainInfo.GetInstance().GetMap().MapPointGetAddress(poi.x, poi.y, poi.id);
						if(string != null){
							sbf.append(string);
						}
						sbf.append("^^");
						sbf.append("tel");
						string = MainInfo.GetInstance().GetMap().MapPointGetTelephone(poi.x, poi.y, poi.id);
						if(string != null){
							sbf.append(string);
						}
						sbf.append("^^");
						sbf.append(poi.id);
						MapPointInfo mappInfo = MainInfo.GetInstance().GetMap().MapGetMapPointInfo(poi.x, poi.y);
						sbf.append("^^");
						sbf.append("country");
						string = mappInfo.getCountry();
						if(string != null){
							sbf.append(string);
						}
						sbf.append("^^");
						sbf.append("province");
						string = mappInfo.getProvience();
						if(string != null){
							sbf.append(string);
						}
						sbf.append("^^");
						sbf.append("city");
						string = mappInfo.getCity();
						if(string != null){
							sbf.append(string);
						}
						sbf.append("^^");
						sbf.append("district");
						string = mappInfo.getDistrict();
						if(string != null){
							sbf.append(string);
						}
						listr.add(sbf.toString());
					}
					// Records are joined with "%%" as in case 440, so callers split on "%%" and
					// then on "^^".
					String rs = "";
					for (int i = 0; i < listr.size(); i++) {
						if (i != 0) {
							rs += "%%";
						}
						rs += listr.get(i);
					}
					if (MainInfo.GetInstance().GetPOISearchANetT() != null) {
						MainInfo.GetInstance().GetPOISearchANetT().OnStop();
					}
					if (MainInfo.GetInstance().GetPOISearchAT() != null) {
						MainInfo.GetInstance().GetPOISearchAT().OnStop();
					}
					Intent intent = new Intent();
					intent.putExtra("result", rs);
					APIMain.this.setResult(1, intent);
					finish();
					MainInfo.GetInstance().finalize();
				}

				break;
			// Stops all four search threads and returns result code 1 with no "result" extra; only
			// the missing extra tells this apart from an empty result.
			case 2:
				if (MainInfo.GetInstance().GetPOISearchNetT() != null) {
					MainInfo.GetInstance().GetPOISearchNetT().OnStop();
				}
				if (MainInfo.GetInstance().GetPOISearchT() != null) {
					MainInfo.GetInstance().GetPOISearchT().OnStop();
				}
				if (MainInfo.GetInstance().GetPOISearchANetT() != null) {
					MainInfo.GetInstance().GetPOISearchANetT().OnStop();
				}
				if (MainInfo.GetInstance().GetPOISearchAT() != null) {
					MainInfo.GetInstance().GetPOISearchAT().OnStop();
				}
				Intent errorIntent = new Intent();
				APIMain.this.setResult(1, errorIntent);
				finish();
				MainInfo.GetInstance().finalize();
				break;
			// Advances the shared Constant.distance_idx and restarts the nearby search with the
			// stored key, or type code when one came.
			case 4:// 补充数据
				Constant.distance_idx++;
				int[] nntypeCode = typeCode == -1 ? null : new int[] { typeCode };
				MainInfo.GetInstance().StartPOISearchA(handler, APIMain.this,
						keyForPoiAround, nntypeCode, null, false);
				break;
			case 0:
				finish();
				MainInfo.GetInstance().finalize();
				m_bLauncherbyAPI = false;
				break;
			}
			super.handleMessage(message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int poiCode = -1;
		String poiName = "";
		String addrName = "";
		String keyName = "";
		int lon = -1;
		int lat = -1;
		String proName = "";
		String cityName = "";

		intent = getIntent();
		Bundle bundle = intent.getExtras();
		Uri uri = intent.getData();
		// The flag is cleared and the rest of onCreate is skipped.
		if (bundle == null && uri == null) {
			m_bLauncherbyAPI = false;
			intent = new Intent(APIMain.this, MainPage.class);
			startActivity(intent);
			finish();
			return;
		} else {
			m_bLauncherbyAPI = true;
		}

		if (progress != null) {
			if (progress.isShowing()) {
				progress.dismiss();
			}
		}
		progress = new ProgressDialog(this);
		progress.setTitle("请稍等");
		progress.setMessage("正在加载数据，请稍后...");
		{
			final APIMain mAPIMain = this;
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mAPIMain.finish();
				    MainInfo.GetInstance().finalize();
					return;
				}
			});
		}
		progress.show();
		
		if (bundle != null) {
			// poiCode stays -1 when the extra is absent or only data was sent, which leads to
			// startAct below.
			if (bundle.containsKey("code")) {
				poiCode = bundle.getInt("code");
			}
		}

		MainInfo.GetInstance().SetContext(this);
		
		// Init 
		ToolCheck.init(this);
		ToolCheck.checkImsiMdn(this);
		 
		// A failed SD card or file check shows dialog 291 or 292 and returns, leaving the progress
		// dialog up.
		if (!ToolCheck.checkSDCard()) {
			showDialog(291);
			return;
		}
		if (!MainInfo.GetInstance().CheckFiles()) {
			showDialog(292);
			return;
		}
		if (MainInfo.GetInstance().InitMap(getApplicationContext())) {
			MainInfo.GetInstance().InitBG();
		}
		else
		{
			finish();
			return;
		}
		
		// Code 3 without GPS only shows dialog 305 (GPS settings); code 3 with GPS reaches
		// startAct like any unhandled code.
		if(!MainInfo.GetInstance().CheckGPS() && poiCode == 3)
			showDialog(305);
		else if (poiCode == 4 || poiCode == 9) {
			switch (poiCode) {
			case 4:
				// 此接口供用户搜索POI后，当用户点击确定后返回POI的相关信息，
				// bundle获取-name（String型）,原始城市数据，地理数据读取 , KEY
				if (bundle.containsKey("name")) {
					keyName = bundle.getString("name");
				}
				if (bundle.containsKey("proName")) {
					proName = bundle.getString("proName");
				}
				if (bundle.containsKey("cityName")) {
					cityName = bundle.getString("cityName");
				}
				ApiManipulate api = new ApiManipulate();
				api.apiSearPoiForResult(handler, this, keyName, proName,
						cityName);
				break;
			case 9:
				// 此接口返回的为百业数据。通过传入经度、纬度、名称、地址、以及typeCode或者key
				// bundle获取lon（float型，单位度）,lat（float型，单位度）,名称（String型）,地址名（String型）,
				// code或者key
				if (bundle.containsKey("lon")) {
					// Degrees become integers in 1/3600000 degree, e.g. 116.4 gives about
					// 419040000; 180 degrees gives 648000000, inside int range. A missing extra
					// leaves -1.
					lon = (int) (bundle.getFloat("lon") * 3600000.0f);
				}
				if (bundle.containsKey("lat")) {
					lat = (int) (bundle.getFloat("lat") * 3600000.0f);
				}
				if (bundle.containsKey("name")) {
					addrName = bundle.getString("name");
				}
				if (bundle.containsKey("address")) {
					poiName = bundle.getString("address");
				}

				PoiBase poi = new PoiBase(addrName, poiName, lon, lat);

				if (bundle.containsKey("typeCode")) {
					typeCode = bundle.getInt("typeCode");
				}
				// Without a typeCode extra the "key" extra, empty if absent, drives the search.
				if (typeCode == -1) {
					if (bundle.containsKey("key")) {
						keyForPoiAround = bundle.getString("key");
					}
					ApiManipulate api1 = new ApiManipulate();
					api1.apiSearPoiAroundForResult(handler, this, poi,
							keyForPoiAround);
				} else {

					ApiManipulate api2 = new ApiManipulate();
					api2.apiSearPoiAroundForResult(handler, this, poi, typeCode);
				}

			default:
				break;
			}
		}
		else
		{
			startAct();
		}
	}

	protected Dialog onCreateDialog(int id) {
		// 305: code 3 needs GPS, which is off
		if (id == 305) {
			return new AlertDialog.Builder(this).setIcon(R.drawable.ui_lefticon).setTitle("提示")
					.setMessage("尚未设定可用的GPS功能,按确定进入系统设置")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).create();
		}
		return DialogManager.onCreateDialog(this, id);
	}

	/**
	 * Forwards the launch intent with its extras to NaviControler. When one already exists, the
	 * intent is also posted to its API-launch handler and the activity is reordered to the front.
	 */
	private void startAct() {
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		if (MainInfo.GetInstance().getNaviControler() != null) {
			Message msg = new Message();
			msg.obj = intent;
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this, NaviControler.class);
			startActivity(intent);
			MainInfo.GetInstance().getNaviControler().getMLauchByAPIHandler()
					.sendMessage(msg);
			finish();
		} else {
			intent.setClass(this, NaviControler.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
			finish();
		}
	}
	
    /**
     * Dismissing here keeps a still-showing dialog from outliving its window.
     */
    public void onDestroy() {
        if (progress != null) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
        super.onDestroy();
    }
}
