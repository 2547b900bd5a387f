/*
 * Sends a photo's new coordinates to the server on its own thread. run builds a GET URL from the
 * UGC_server string resource, operation code 03, the mdn, the photo's pid and its x and y, then
 * passes the URL to NetTools.getInput2.
 */
package com.evleria.ugc.photo.facade;

import android.app.Activity;

import com.evleria.navi.R;
import com.evleria.ugc.photo.common.NetTools;
import com.evleria.ugc.photo.obj.Photo;

class UpPhotoInfoThread extends Thread {

	/**
	 * 显示
	 */
	public boolean isShow = true;

	private String mdn;
	private Activity act;
	private Photo photo;

	public UpPhotoInfoThread(Activity act, Photo photo, String mdn) {
		this.act = act;
		this.photo = photo;
		this.mdn = mdn;
	}

	@Override
	public void run() {

		StringBuffer sbf = new StringBuffer();
		sbf.append(act.getString(R.string.UGC_server));
		sbf.append("UGC/PictureOperatedSV");
		sbf.append("?ID=03&mdn=");
		sbf.append(mdn);
		sbf.append("&pid=");
		sbf.append(photo.getPid());
		sbf.append("&x=" + photo.getX() + "&y=" + photo.getY());
		// Runs on this worker thread so the request stays off the UI thread; the reply is not
		// read.
		NetTools.getInput2(sbf.toString());

	}

}
