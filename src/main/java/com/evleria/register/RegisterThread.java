/*
 * Runs the network request for an activation code off the UI thread and posts the result to a
 * caller's Handler. The constructors gather the device, version and platform values from Register
 * up front and lock the activity to its current orientation. onStop releases that lock to sensor
 * orientation and drops the activity, handler and register references. run calls getAN and, unless
 * onStop has run, sends a Message whose obj is the code, or the literal string "null" on failure.
 */
package com.evleria.register;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;

public class RegisterThread extends Thread {
	
	private Activity act;
	private Handler handler;
	
	private Register register;
	
	private String phoneNum;
	private String serialNum;
	private String deviceNum;
	private String version;
	private String deviceID;
	
	/**
	 * Cleared by onStop so that run does not post to a handler that has been detached.
	 */
	private boolean isShow=true;
	
	/**
	 * This form leaves phoneNum and serialNum null, so getAN's URL encoding fails and run posts
	 * "null".
	 */
	public RegisterThread(Activity act, Handler handler, Register register) {
		this.act=act;
		this.handler=handler;
		this.register=register;
		this.deviceID=register.getDeviceID();
		this.deviceNum=register.getDeviceNum();
		this.version=register.getVersion();
		// Pins the current orientation so that a rotation does not recreate the activity while the
		// request runs.
		if(act.getApplicationContext().getResources().getConfiguration().orientation
				==Configuration.ORIENTATION_PORTRAIT){
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	public RegisterThread(Activity act, Handler handler, Register register,String phoneNum,String serialNum) {
		this.act=act;
		this.handler=handler;
		this.register=register;
		this.deviceID=register.getDeviceID();
		this.deviceNum=register.getDeviceNum();
		this.phoneNum=phoneNum;
		this.serialNum=serialNum;
		this.version=register.getVersion();
		if(act.getApplicationContext().getResources().getConfiguration().orientation
				==Configuration.ORIENTATION_PORTRAIT){
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	public void onStop() {
		isShow=false;
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		handler=null;
		act=null;
		register=null;
	}
	@Override
	public void run() {
		String str_AN=register.getAN(phoneNum, serialNum, deviceNum, version, deviceID);
		if(isShow){			
			Message msg=new Message();		
			if(str_AN!=null){
				msg.obj = str_AN;
			}else {
				// A failure is sent as the four-letter string "null", not as a null obj.
				msg.obj = "null";
			}
			handler.sendMessage(msg);				
		}
	}

}
