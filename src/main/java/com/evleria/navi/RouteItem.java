package com.evleria.navi;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * One row of the route list: a distance text, a direction icon, and the road name. A resid of -1
 * means the unselected background.
 */
public class RouteItem  {

	public String prevText;
	public String nextText;
	public Bitmap resbm;
	public int resid;
	public Drawable icon;
	
	public RouteItem(String strPrevText, Bitmap bmRes, String strNextText, int resid) {
		super();
		this.resbm = bmRes;
		this.prevText = strPrevText;
		this.nextText = strNextText;
		this.resid = resid;
	}

	/**
	 * Row of the followed-road list (traffic): the road name with an icon on its right; that row
	 * shows nothing of the other values.
	 */
	public RouteItem(String strPrevText, String strNextText, String strLastText, int[] color,
			boolean bSelected, boolean bFocused, Drawable icon) {
		this.prevText = strPrevText;
		this.nextText = strNextText;
		this.icon = icon;
		this.resid = -1;
	}


}
