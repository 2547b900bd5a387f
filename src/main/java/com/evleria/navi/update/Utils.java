/*
 * Device and file helpers for the update feature. Static fields capture build information when the
 * class loads. Instance methods read telephony, connectivity, Wi-Fi, Bluetooth and display state
 * through the Context given to the constructor. Other helpers list directories, look for a navito
 * folder under fixed sdcard paths, start the package installer for an APK, and parse or compare
 * version strings.
 */
package com.evleria.navi.update;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.evleria.navi.update.browse.DirObj;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {

	public static String type = android.os.Build.MODEL;
	public static String Brand_MODEL = android.os.Build.BRAND + "*"
			+ android.os.Build.MODEL;

	public static int sysVersion = android.os.Build.VERSION.SDK_INT;
	/**
	 * Build.TIME is in milliseconds, and here it is formatted in the default locale.
	 */
	public static String MakeTime = new java.util.Date(
			android.os.Build.TIME).toLocaleString();
	public static String PhoneID = android.os.Build.ID;
	/**
	 * Drops the last three characters of the ABI name, so "armeabi-v7a" becomes "armeabi-"; a name
	 * shorter than three characters would throw while the class initializes.
	 */
	public static String CPU = android.os.Build.CPU_ABI.substring(0,
			android.os.Build.CPU_ABI.length() - 3);
	/**
	 * Filled by the constructor with a fixed list of model names.
	 */
	public ArrayList<String> brand = new ArrayList<String>();
	private Context mContext;

	public Utils(Context context) {
		mContext = context;

		brand.add("HTC Dream");
		brand.add("HTC Magic");
		brand.add("HTC Hero");
		brand.add("HTC Legend");
		brand.add("HTC Desire");
		brand.add("XT800");
		brand.add("XT701");
		brand.add("XT711");
		brand.add("XT702");
		brand.add("XT806");
		brand.add("XT808");
		brand.add("SCH-i899");
		brand.add("SCH-i909");
		brand.add("GT-I9088");
		brand.add("SCH-W899");
		brand.add("E90");
		brand.add("EG968");
		brand.add("R750");

	}

	/**
	 * 获取网络管理接口
	 * 
	 * @return
	 */
	public ConnectivityManager GetConnectManager() {
		ConnectivityManager cmanager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cmanager;
	}

	/**
	 * 获取电话管理接口
	 * 
	 * @return
	 */
	public TelephonyManager GetTelephonyManager() {
		TelephonyManager tmanager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tmanager;
	}

	/**
	 * Only CDMA, GSM and none are mapped; any other type code returns null.
	 */
	public String GetPhoneType() {
		int t = GetTelephonyManager().getPhoneType();
		String s = null;
		switch (t) {
		case TelephonyManager.PHONE_TYPE_CDMA:
			s = "CDMA";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			s = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			s = "UNKNOWN";
			break;
		}
		return s;
	}

	/**
	 * 获取IMSI码
	 * 
	 * @return
	 */
	public String GetImsi() {
		// These telephony getters need the phone-state permission and can return null when the
		// value is unavailable.
		return GetTelephonyManager().getSubscriberId();
	}

	/**
	 * 获取手机号
	 * 
	 * @return
	 */
	public String GetMsisdn() {
		return GetTelephonyManager().getLine1Number();
	}

	/**
	 * 获取ICCID号
	 * 
	 * @return
	 */
	public String GetIccid() {
		return GetTelephonyManager().getSimSerialNumber();
	}

	/**
	 * 获取IMEI码
	 * 
	 * @return
	 */
	public String GetImei() {
		return GetTelephonyManager().getDeviceId();
	}

	/**
	 * 获取网络类型
	 * 
	 * @return
	 */
	public String GetNetType() {
		// Describes the mobile data connection only. getNetworkInfo can return null on devices
		// without mobile data, in which case the no-connection text is returned.
		NetworkInfo info = GetConnectManager().getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		return (info != null && info.isConnected() && info.getExtraInfo() != null
				&& !info.getExtraInfo().equals("")) ? info
				.getExtraInfo().toString() : "无网络连接";
	}

	/**
	 * 获取WIFI状态
	 * 
	 * @return
	 */
	public String GetWifiState() {
		// getSystemService may return null, which skips straight to the empty string, as does any
		// state other than the four listed.
		WifiManager manager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (manager != null) {
			if (manager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				return "WIFI已经开启";
			} else if (manager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
				return "WIFI开启中...";
			} else if (manager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
				return "WIFI已经关闭";
			} else if (manager.getWifiState() == WifiManager.WIFI_STATE_DISABLING) {
				return "WIFI关闭中...";
			}
		}
		return "";
	}

	/**
	 * 获取蓝牙状态
	 * 
	 * @return
	 */
	public String GetBlueToothState() {
		// A null default adapter means the device has no Bluetooth; the turning-on and turning-off
		// states fall through to the empty string.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
				return "蓝牙已经关闭";
			} else if (adapter.getState() == BluetoothAdapter.STATE_ON) {
				return "蓝牙已经开启";
			}
		} else {
			return "请检测蓝牙设配";
		}
		return "";
	}

	/**
	 * 获得手机的屏幕的像素
	 * 
	 * @return
	 */
	public String Getdisplaly() {
		DisplayMetrics dis = mContext.getResources().getDisplayMetrics();
		// Width and height follow the current orientation, giving for example "480*800" in
		// portrait; Translate accepts either order.
		return dis.widthPixels + "*" + dis.heightPixels;
	}

	/*
	 * 获得某个特定的目录下面的所有文件夹
	 */
	public ArrayList List_SpecificPath(String path) {
		// Recurses depth first, adding each directory before its subdirectories and skipping plain
		// files; a path that cannot be listed gives an empty list.
		ArrayList<String> list = new ArrayList<String>();
		File file = new File(path);

		File[] listfile = file.listFiles();
		if (listfile != null) {
			for (int i = 0; i < listfile.length; i++) {
				if (listfile[i].isDirectory()) {
					list.add(listfile[i].getAbsolutePath());
					list.addAll(List_SpecificPath(listfile[i].getAbsolutePath()));
				}
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * 安装Apk文件
	 * 
	 * @param apkName
	 *            apk名字
	 * @param apkPath
	 *            apk文件的所在目录
	 */
	public void install(String apkName, String apkPath) {
		Intent intent = new Intent();
		// NEW_TASK is needed so the installer can start when the Context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(new File(apkPath, apkName)),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	/*
	 * 在找图片的时候，转换一下文件名称
	 */
	public String Translate(String pix) {
		String s;
		// Any size not listed, such as "720*1280", falls back to "HVGA".
		if (pix.equals("480*320") || pix.equals("320*480"))
			s = "HVGA";
		else if (pix.equals("800*480") || pix.equals("480*800"))
			s = "WVGA800";
		else if (pix.equals("854*480") || pix.equals("480*854"))
			s = "WVGA854";
		else
			s = "HVGA";
		return s;
	}

	private boolean CheckFilebyPath(String path) {
		File file = null;
		file = new File(path);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public String CheckFiles() {
		// The paths are checked in this order and the first that exists is returned, whether it is
		// a file or a folder; if none exists the result is an empty string.
		String PATH1 = "/sdcard/sd/navito";
		if (CheckFilebyPath(PATH1) == true)
			return PATH1;
		else {
			String PATH2 = "/sdcard/external_sd/navito";
			if (CheckFilebyPath(PATH2) == true)
				return PATH2;
			else {
				String PATH3 = "/sdcard/navito";
				if (CheckFilebyPath(PATH3) == true)
					return PATH3;
				else
					return "";
			}
		}

	}

	/**
	 * 获得已安装的本程序的版本号
	 * 
	 * @return
	 */
	public String getInstalledVersion() {
		String installedVersion = "";
		// Scans all installed packages for this app's package name and returns an empty string if
		// it is not found.
		List<PackageInfo> list = mContext.getPackageManager()
				.getInstalledPackages(0);

		for (PackageInfo pi : list) {
			if (pi.packageName.equals("com.evleria.navi")) {
				installedVersion = pi.versionName;
				return installedVersion;
			}
		}
		return installedVersion;
	}

	public Double Transfer(String installedVer) {
		Double d_installedVer = 0.0;
		// Keeps the part before the first dot and joins every later digit after one dot: "1.2.3"
		// gives t ".2.3", then "23", so the result is 1.23; a string with no dot throws here.
		String t = installedVer.substring(installedVer.indexOf("."),
				installedVer.length());
		t = t.replace(".", "");
		d_installedVer = Double.parseDouble(installedVer.substring(0,
				installedVer.indexOf(".")).concat(".").concat(t));
		return d_installedVer;
	}

	/**
	 * 将指定目录下面的文件编程ArrayList
	 * 
	 * @param path
	 *            指定列举文件的路径
	 */
	public static ArrayList<DirObj> ListSpeFile(String path) {
		// listFiles returns null for a missing path or one that is not a directory, so an empty
		// list is returned in that case.
		ArrayList<DirObj> list = new ArrayList<DirObj>();
		File file = new File(path);
		File[] files = file.listFiles();
		if (files == null) {
			return list;
		}
		for (int i = 0; i < files.length; i++) {
			DirObj obj = new DirObj();
			obj.setDirName(files[i].getName());
			obj.setDirPath(files[i].getAbsolutePath());
			list.add(obj);
		}
		return list;
	}

	public static ArrayList<String> ListSpeFile_string(String path) {
		ArrayList<String> list = new ArrayList<String>();
		File file = new File(path);
		File[] files = file.listFiles();
		if (files == null) {
			return list;
		}
		for (int i = 0; i < files.length; i++) {
			list.add(files[i].getAbsolutePath());
		}
		return list;
	}

	/**
	 * 比较当前版本和最新版本分割后是否一致用于判断是否有新版本
	 * 
	 * @param sysVersion
	 * @param maxVersion
	 * @return
	 */
	public boolean compare(String sysVersion, String maxVersion) {
		boolean result = false;
		// Underscores are removed and three-character results are padded to four before the first
		// four characters are compared as text. For example "1_2_3" becomes "1230" and "1_2_4"
		// becomes "1240". The result is false only when the first string sorts higher, and a
		// shorter result throws.
		String sys = sysVersion.replace("_", "");
		String max = maxVersion.replace("_", "");
		if (sys.length() == 3) {
			sys = sys + "0";
		}
		if (max.length() == 3) {
			max = max + "0";
		}
		if (sys.substring(0, 4).compareTo(max.substring(0, 4)) > 0) {
			return result;
		}
		return true;
	}

}
