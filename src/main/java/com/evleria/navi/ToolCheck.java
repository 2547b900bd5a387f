/*
 * Device checks and settings setup. It compares the device model to a resource list, tests the SD
 * card state and converts base sizes into pixels for the screen density. It also stores defaults
 * for missing settings, reads phone identity into Constant and picks the city from a CDMA cell.
 * init reads each setting through a new OpDB and inserts a default whenever getSetting returns -1.
 */
package com.evleria.navi;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

public class ToolCheck {

	public static boolean checkIn(Activity act)
	{
		boolean bModel = false;
		
		// The phonemodel resource is a comma-separated model list; both sides are upper-cased and
		// compared exactly, so spaces around commas prevent a match.
		String strphonemodel = act.getResources().getString(R.string.phonemodel).toUpperCase();
		
		String[] strNL = strphonemodel.split(",");

		String str1 = Build.MODEL.toUpperCase();
		
		for(int i=0;i<strNL.length;i++)
		{
			if(str1.equals(strNL[i]))
			{
				bModel = true;
				
				break;
			}
		}
		
		return bModel;
	}
	
	public static boolean checkSDCard()
	{
		String sDStateString = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		if(sDStateString.equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		else
			return false;
	}
	
	public static void init(Activity act)
	{
		// 得到ＤＰＩ
		Constant.scal = act.getResources().getDisplayMetrics().density;

		// Sizes are converted from dp to px, rounded to nearest: at density 1.5, 38 becomes 57 and
		// 50 becomes 75.
		Constant.TIPHEIGHT = (int) (38 * Constant.scal + 0.5f);
		Constant.BUTTONHEIGHT = (int) (50 * Constant.scal + 0.5f);
		
		Constant.TIP_TEXT_SIZE = (int) (16 * Constant.scal + 0.5f);
		Constant.INPUT_TEXT_SIZE = (int) (18 * Constant.scal + 0.5f);
		
		/* 首次运行 */
		if(new OpDB(act).getSetting("radius") == -1){
			new OpDB(act).insertRaduis();
		}

		if(new OpDB(act).getSetting("fontsize") == -1){
			new OpDB(act).insertFonstSize();
		}

		if(new OpDB(act).getSetting("nevershow") == -1){
			new OpDB(act).insertNeverShow();
		}
		
		if(new OpDB(act).getSetting("delay") == -1){
			new OpDB(act).insertDelay();
		}
		
		if(new OpDB(act).getSetting("mapfontsize") == -1) {
			new OpDB(act).insertMapFonstSize();
		}
		
		// This runs after the defaults are inserted, so a setting that was absent already has its
		// stored value here.
		if (new OpDB(act).getSetting("fontsize") == 1) {
			FontSizeManager.enlarge();
		}

		if (new OpDB(act).getSetting("mapfontsize") == 1) {
			FontSizeManager.enlargeMapFontSize();
		}
		
		if(new OpDB(act).getSetting("mapzoom") == -1) {
			new OpDB(act).insertMapZoom();
		}
		
		if(new OpDB(act).getSetting("isAutoCity") == -1) {
			new OpDB(act).insertAutoCity();
		}
		
		MainInfo.GetInstance().setUseFirst(new OpDB(act).isUseFirst());
		
		if (new OpDB(act).getSetting("isAutoCity") == 1) {
			TelephonyManager telephonyManager = (TelephonyManager) act
			.getSystemService(Context.TELEPHONY_SERVICE);

			// City detection needs a CDMA cell location; on other networks the stored city is left
			// unchanged.
			if (telephonyManager.getCellLocation() instanceof CdmaCellLocation) {
		
				CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) telephonyManager
						.getCellLocation();
		
				int sid = cdmaCellLocation.getSystemId();
		
				OpDB database = new OpDB(act);

				setAutoCity(database,sid);
				
			}
		}
		
	}
	
	public static void checkImsiMdn(Activity act){
		TelephonyManager telMgr = (TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE);
		String mdn = "";
		String imsi = "";
		if(telMgr.getSubscriberId() != null){
			imsi = telMgr.getSubscriberId();
		}
		Constant.imsi = imsi;
		
		OpDB db = new OpDB(act);
		// The number comes from TelephonyManager's line number, else the number stored under this
		// IMSI, else an empty string; Constant.mdn is what Sistant_next sends with its service
		// request.
		if(telMgr.getLine1Number() == null || telMgr.getLine1Number().equals("")){
			if(!imsi.equals("")){
				String mdn_db = db.getMDN(Constant.imsi);
				if(mdn_db == null || mdn_db.equals("")){
					mdn = "";
				}else{
					mdn = mdn_db;
				}
			}
		}else{
			mdn = telMgr.getLine1Number();
		}
		Constant.mdn = mdn;
		
	}
	
	private static void setAutoCity(OpDB db,int sid)
	{
		String strAreaCode = null;
		String strCityName = null;
		
		int areacode = 110000; //默认北京
		String cityname = "北京市";
		CityListBuilder build = MainInfo.GetInstance().GetCityList();
		// build() runs before getCityInfo; entry 0 is the area code and entry 1 the city name, and
		// each falls back to the defaults when null.
		build.build();
		String[] cityInfo = build.getCityInfo(sid);
		strAreaCode = cityInfo[0];
		strCityName = cityInfo[1];
		
		if(strAreaCode != null)
			areacode = Integer.parseInt(strAreaCode);
		if(strCityName != null)
			cityname = strCityName;
		
		// The same city is saved under all three keys.
		db.setCity(cityname, areacode,"search");
		db.setCity(cityname, areacode,"init");
		db.setCity(cityname, areacode,"desc");
	}
}
