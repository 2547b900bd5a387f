/*
 * Holds the data for one result row and builds its ListResultItemView on the first request,
 * returning that same view afterwards.
 */
package com.evleria.navi.results;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.evleria.navi.obj.PoiBase;

public class ListResultItem {
	public Drawable drawable;
	public String itemName;
	public String address;
	public String area;
	public String tel;
	public int itemId = -1;
	public boolean bIsPoiComment = false;
	public PoiBase poi = null;
	private ListResultItemView view = null;

	public ListResultItem(Drawable drawable, String itemName, String address, String area, String tel, boolean bIsPoiComment, PoiBase poi) {
		this.drawable = drawable;
		this.itemName = itemName;
		this.address = address;
		this.area = area;
		this.tel = tel;
		this.bIsPoiComment = bIsPoiComment;
		this.poi = poi;
	}

	/**
	 * The view is built once from the field values at that moment, so later changes to the fields
	 * never reach it; the first context passed is the one it keeps.
	 */
	public View getView(Context context) {
		if(view == null) {
			view = new ListResultItemView(context, drawable, itemName, address, area, tel, bIsPoiComment, poi);
		}
		return view;
	}
}
