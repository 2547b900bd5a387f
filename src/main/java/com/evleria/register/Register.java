/*
 * Collects device and app identity values and validates or requests activation codes. The values
 * come from TelephonyManager (line number, subscriber id, device id), the package manager (version
 * name) and DBRegister (a platform id keyed by Build.MODEL), each with a fixed fallback when
 * absent. isANRight checks a code locally with gisencoder against the shortened device number.
 * getAN sends the phone, serial, device number, version and platform id as an HTTP GET query and
 * returns the trimmed response body, or null on any failure. The instance also owns the "register"
 * SharedPreferencesHelper that ManualRegister reuses.
 */
package com.evleria.register;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.evleria.gisencoder.gisencoder;
import com.evleria.maplet.tools.ByteBuffer;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class Register {

	private Context mContext;
	private SharedPreferencesHelper sph;
	
	public Register(Context context) {
		mContext=context;
		// Opens the preference file named "register"; getSph hands out this same helper.
		sph=new SharedPreferencesHelper(mContext, "register");
	}
	
	public SharedPreferencesHelper getSph(){
		return sph;
	}
	
	/**
	 * 判断输入的手机号是否为11位
	 * @param phoneNum 
	 * @return 11位为true，否则为false
	 */
	public boolean isPhoneNum(String phoneNum) {
		boolean bl = true;
		
		TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// The result depends only on length: 11 characters gives true, anything else gives false,
		// and the comparison with the SIM line number never changes bl. A null phoneNum throws at
		// length().
		if( phoneNum.length() == 11 ) {
			if(telMgr.getLine1Number()!=null&&!telMgr.getLine1Number().equals("")&&
					telMgr.getLine1Number().equals(phoneNum)){
			}
		}else {
			bl = false;
		}
		
		return bl;
	}
	public String getPhoneNum(){
		TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// The platform returns null when the line number is unavailable, so callers must handle
		// null.
		return telMgr.getLine1Number();
	}

	/**
	 * 获取本机的IMSI号
	 * @return IMSI号
	 */
	public String getImsi() {
		String s_Imsi = null;		
		TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// A null subscriber id is replaced by a fixed fallback, so getImsi itself never returns
		// null.
		if(telMgr.getSubscriberId()!=null){
			s_Imsi = telMgr.getSubscriberId();
		}else {
			s_Imsi="460121234567890";	
		}
		return s_Imsi;
	}
	/**
	 * MID
	 * @return Uppercase MID
	 */
	public String getDeviceNum(){
		TelephonyManager telMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String device= telMgr.getDeviceId();
		String deviceNum;
		// Shortens the device id. Ids of 9 to 15 characters keep everything after the first eight,
		// padded with '0' up to eight characters. Longer ids keep their first seven characters,
		// and ids of eight or fewer pass through unchanged. Example: a 15-digit id keeps its last
		// seven digits plus one '0'.
		if(device==null){
			deviceNum="00000000";
		}else {
			if (device.length() > 8 && device.length() <= 15) {
				deviceNum = device.substring(8);
				while (deviceNum.length() < 8) {
					deviceNum += "0";
				}
			} else if (device.length() > 15) {
				deviceNum = device.substring(0, 7);
			} else {
				deviceNum = device;
			}
			// Upper-casing only changes letters; a purely numeric id comes out unchanged.
			deviceNum = deviceNum.toUpperCase();
		}
		return deviceNum;
	}
	/**
	 * 返回平台号
	 * @return 平台号，未找到时为"15"
	 */
	public String getDeviceID(){
		DBRegister db=new DBRegister(mContext);
		// Looks up the platform number for the current Build.MODEL; models missing from the table
		// fall back to "15".
		String did=db.getDid(Build.MODEL);
		if(did==null){
			did="15";
		}
		return did;
	}
	/**
	 * 获取当前版本
	 * @return String类型版本号信息
	 * @description 版本号为Manifest.xml中versionName属性值
	 */
	public String getVersion(){
		PackageManager pm = mContext.getPackageManager();
		String version="";
		try {
			// Flag 0 asks for no extra package details because only versionName is read; a failed
			// lookup yields an empty string.
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);			
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version="";
		}
		return version;
	}
	/**
	 * 测试当前激活码是否可用
	 * @param activationNum 当前激活码
	 * @return 是否有效：有效为true，无效为false
	 */
	public boolean isANRight(String activationNum){
		boolean bCL=false;
		String strIMSI=getImsi();
		String strMID=getDeviceNum();
		if(strIMSI!=null)
		{
			gisencoder m_GE = new gisencoder();
			// The verdict comes from gisencoder.CheckLicense on the code and the shortened device
			// number; the IMSI is not passed in.
			bCL=m_GE.CheckLicense(activationNum,strMID);
		}
		return bCL;
	}
	/**
	 * 获取激活码
	 * @param phoneNum 电话号
	 * @param serialNum 序列号
	 * @param deviceNum 机器号
	 * @param version 版本号
	 * @param deviceID 平台号
	 * @return 激活码
	 */
	public String getAN(String phoneNum,String serialNum,String deviceNum,String version,String deviceID){
		StringBuffer strURL = new StringBuffer();
		String res = null;
		try {
            // Every parameter goes through URLEncoder with UTF-8, so spaces become '+' and
            // reserved characters are percent-escaped. A null argument throws inside encode, and
            // the outer catch then returns null.
            strURL.append("http://www.navi.example/License/LicenseSv?ID=");
            strURL.append(60);
            strURL.append("&").append("TEL=");
            strURL.append(URLEncoder.encode(phoneNum, "UTF-8"));
            strURL.append("&").append("SN=");
            strURL.append(URLEncoder.encode(serialNum, "UTF-8"));
            strURL.append("&").append("MID=");
            strURL.append(URLEncoder.encode(deviceNum, "UTF-8"));
            strURL.append("&").append("VR=");
            strURL.append(URLEncoder.encode(version, "UTF-8"));
            strURL.append("&").append("DID=");
		    strURL.append(URLEncoder.encode(deviceID, "UTF-8"));
            strURL.append("&").append("AndEx=");
            strURL.append(URLEncoder.encode("HISENSE", "UTF-8"));
            
            URL url = new URL(strURL.toString());
            URLConnection conn = url.openConnection();
            
            InputStream is=null;
			try{			
				// A SocketException here returns null at once; other IO failures reach the outer
				// catch, which also returns null.
				is=conn.getInputStream();
			}catch(SocketException ex) {	
				ex.printStackTrace();
				return null;
			}
			
			// Starts with an 8192-byte array and grows it by 4096 bytes each time it fills.
			int nSize = 8192;
			int nRead = 0, nCount = 0;

			BufferedInputStream buffer = new BufferedInputStream(is,nSize);

			byte[] data = new byte[nSize];
			
			nRead = buffer.read(data, 0, nSize);
			
			System.out.println("nSize = " + buffer.available());
			System.out.println("nSize = "+nSize);
			
			// 缓冲区写满时扩容4096字节后继续读取
			while(nRead != -1 ){
				nCount += nRead;
				// Growing whenever the array is full keeps the next read length, nSize-nCount,
				// positive. Example: a full first read makes nCount 8192, so nSize becomes 12288,
				// the 8192 bytes are copied into the new array, and the next read may add up to
				// 4096 more.
				if(nCount >= nSize){
					nSize += 4096;
					byte tmp[] = new byte[nSize];
					ByteBuffer bb = ByteBuffer.wrap(tmp);
					bb.put(data, 0, nCount);
					data = tmp;
				}
				nRead = buffer.read(data, nCount, nSize-nCount);
			}
			if(data == null)
			{
				return null;
			}
			System.out.println("nSize = "+nSize);
			// Decodes the whole array, including the unused zero bytes past nCount; trim drops
			// those trailing NUL characters along with any whitespace.
			res = new String(data,0,nSize,"UTF-8").trim();
			is.close();		
			buffer.close();
		} catch (Exception e) {
			e.printStackTrace();
            return null;
        }	
		return res;
	}
}
