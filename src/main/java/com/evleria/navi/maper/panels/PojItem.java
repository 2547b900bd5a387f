/*
 * Holds one row's icon, title, description, background resource and text colour, plus whether the
 * row shows a delete button (hasDel) instead of an add button.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PojItem {
	private String itemName;
	private String describeName;
	private Drawable drawable;
	/**
	 * -1 means the row gets no background resource.
	 */
	private int resid;
	private int color;
	private boolean hasDel;
	
	public boolean isHasDel()
	{
		return hasDel;
	}
	
	public String getItemName(){
		return itemName;
	}
	
	public String getDescribeName(){
		return describeName;
	}
	
	public Drawable getDrawable(){
		return drawable;
	}
	
	public int getResid(){
		return resid;
	}
	
	public int getColor(){
		return color;
	}
		
	/**
	 * The context argument is not stored.
	 */
	public PojItem(Context context,Drawable drawable,String itemName,String describeName, int resid,int color,boolean hasDel){
		this.drawable = drawable;
		this.itemName = itemName;
		this.describeName = describeName;
		this.resid = resid;
		this.color = color;
		this.hasDel = hasDel;
	}
	
}
