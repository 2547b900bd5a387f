/*
 * Holds the data for one selectable list row and builds that row's view when first asked. Each
 * constructor fills a different subset of fields and leaves the rest at their defaults. getView
 * passes every field to TrafSelectItemView once and caches the result, so later calls return the
 * same View and any field change made after the first call is not shown.
 * TrafSelectItemArrayAdapter reads itemId and calls getView for each position.
 */
package com.evleria.navi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class TrafSelectItem{
	/**
	 * Default true: the row shows its right-hand button unless a constructor passes false.
	 */
	public boolean hasLeaf = true;
	public Drawable drawable;
	public String itemName;
	public String itemDescribe;
	/**
	 * Only the seven-argument constructor sets this; when it is null or blank the view hides the
	 * speed text and centres the name.
	 */
	public String speedStr;
	/**
	 * -1 means no background resource was given, so the view falls back to R.drawable.listview_bg.
	 */
	public int resid = -1;
	/**
	 * Passed straight to setTextColor for the name; the default -1 is the ARGB int 0xFFFFFFFF,
	 * which is opaque white.
	 */
	public int color = -1;
	/**
	 * Cache for getView, built at most once per item.
	 */
	private TrafSelectItemView itemView = null;//记录item的view
	private boolean isSingleLine = false;
	private int color1 = Color.GRAY;
	private boolean isIndex = false;
	private int[] font = null;
	/**
	 * When not null, read as left, top, right and bottom icon padding, so it needs at least four
	 * entries.
	 */
	private int[] imgLTRB = null;
	/**
	 * Index 0 styles the name and index 1 the speed text; null entries or a shorter array keep the
	 * default typeface.
	 */
	private Typeface[] mTypeface = null;
	/**
	 * Only the first two constructors set this; -1 makes the adapter use the row position as the
	 * id instead.
	 */
	public int itemId = -1;

	public TrafSelectItem(int itemId, Drawable drawable, String itemName, String itemDescribe, boolean hasLeaf) {
		this.itemId = itemId;
		this.drawable = drawable;
		this.itemName = itemName;
		this.itemDescribe = itemDescribe;
		this.hasLeaf = hasLeaf;
	}

	public TrafSelectItem(int itemId, Drawable drawable, String itemName, String itemDescribe, boolean hasLeaf, boolean isSingleLine) {
		this.itemId = itemId;
		this.drawable = drawable;
		this.itemName = itemName;
		this.itemDescribe = itemDescribe;
		this.hasLeaf = hasLeaf;
		this.isSingleLine = isSingleLine;
	}
	
	public TrafSelectItem(Drawable drawable, String itemName, String itemDescribe, String speedStr, boolean hasLeaf, int resid, int color) {
		this.drawable = drawable;
		this.itemName = itemName;
		this.speedStr = speedStr;
		this.itemDescribe = itemDescribe;
		this.hasLeaf = hasLeaf;
		this.resid = resid;
		this.color = color;
	}
	
	public TrafSelectItem(Drawable drawable, String itemName, String itemDescribe, boolean hasLeaf) {
		this.drawable = drawable;
		this.itemName = itemName;
		this.itemDescribe = itemDescribe;
		this.hasLeaf = hasLeaf;
	}
	
	public TrafSelectItem(Drawable drawable, String itemName, String itemDescribe, boolean hasLeaf,int resid) {
	    this.drawable = drawable;
        this.itemName = itemName;
        this.itemDescribe = itemDescribe;
        this.hasLeaf = hasLeaf;
        this.resid = resid;
    }
	
	public TrafSelectItem(Drawable drawable, String itemName, String itemDescribe, boolean hasLeaf,int resid, int color) {
        this.drawable = drawable;
        this.itemName = itemName;
        this.itemDescribe = itemDescribe;
        this.hasLeaf = hasLeaf;
        this.resid = resid;
        this.color = color;
    }
	
	public TrafSelectItem(Drawable drawable, String itemName, String itemDescribe, boolean hasLeaf,int resid, int color, int color1, boolean isSingleLine, boolean isIndex, int[] font, int[] imgLTRB) {
	    this.drawable = drawable;
        this.itemName = itemName;
        this.itemDescribe = itemDescribe;
        this.hasLeaf = hasLeaf;
        this.resid = resid;
        this.color = color;
        this.color1 = color1;
        this.isSingleLine = isSingleLine;
        this.isIndex = isIndex;
        this.font = font;
        this.imgLTRB = imgLTRB;
    }
	
	public TrafSelectItem(Drawable drawable, String itemName, String itemDescribe, boolean hasLeaf,int resid, int color, int color1, boolean isSingleLine, boolean isIndex, int[] font, int[] imgLTRB, Typeface[] typeface) {
        this.drawable = drawable;
        this.itemName = itemName;
        this.itemDescribe = itemDescribe;
        this.hasLeaf = hasLeaf;
        this.resid = resid;
        this.color = color;
        this.color1 = color1;
        this.isSingleLine = isSingleLine;
        this.isIndex = isIndex;
        this.font = font;
        this.imgLTRB = imgLTRB;
        this.mTypeface = typeface;
    }

	public TrafSelectItem(Drawable drawable, String itemName, String itemDescribe, boolean hasLeaf, boolean isSingleLine) {
		this.drawable = drawable;
		this.itemName = itemName;
		this.itemDescribe = itemDescribe;
		this.hasLeaf = hasLeaf;
		this.isSingleLine = isSingleLine;
	}

	/**
	 * Builds the view on the first call with the given context; later calls ignore context and
	 * return the cached view.
	 */
	public View getView(Context context) { 
		if(itemView == null)
			itemView = new TrafSelectItemView(context, drawable, itemName, itemDescribe, speedStr, hasLeaf, resid, color, color1, isSingleLine, isIndex, font, imgLTRB, mTypeface);   
		return itemView; 
	}
}
