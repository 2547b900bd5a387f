/*
 * Holder for one local photo row: bitmap, display name, and the isGps and isUpload flags read by
 * LocalPhotoAdapter.
 */
package com.evleria.ugc.photo.logic;

import android.graphics.Bitmap;

public class LocalPhotoItem {
	public Bitmap bm;
	public String itemName;
	public boolean isGps=false;
	public boolean isUpload=false;
	
	public LocalPhotoItem(Bitmap bm, String itemName,boolean isGps,boolean isUpload) {
		this.bm = bm;
		this.itemName = itemName;
		this.isGps=isGps;
		this.isUpload=isUpload;
	}
}
