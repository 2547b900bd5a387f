package com.evleria.navi;

import android.graphics.Bitmap;

/**
 * One row of the route list: a distance text, a direction icon, and the road name. A resid of -1
 * means the unselected background.
 */
public class RouteItem  {

	public String prevText;
	public String nextText;
	public Bitmap resbm;
	public int resid;
	
	public RouteItem(String strPrevText, Bitmap bmRes, String strNextText, int resid) {
		super();
		this.resbm = bmRes;
		this.prevText = strPrevText;
		this.nextText = strNextText;
		this.resid = resid;
	}


}
