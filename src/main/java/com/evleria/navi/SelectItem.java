/*
 * Holds the data for one list row and lazily builds, then caches, a SelectItemView from it. The
 * shorter constructors leave the styling fields at their defaults: resid -1 means no background is
 * set, color -1 gives opaque white name text, and the description is gray, single-line and
 * unhighlighted, with default font sizes and icon padding.
 */
package com.evleria.navi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

public class SelectItem {

	public Drawable drawable;
	public String itemName;
	public String itemDescribe;
	public boolean hasLeaf = true;
	public int resid = -1;
	public int color = -1;

	private SelectItemView itemView = null;

	private boolean isSingleLine = true;
	private int color1 = Color.GRAY;
	private boolean isIndex = false;
	/**
	 * Two sizes: index 0 is for the name text and index 1 is for the description; an entry of 0
	 * keeps the TextView's default size.
	 */
	private int[] font = null;
	/**
	 * Left, top, right and bottom padding for the icon, in that index order.
	 */
	private int[] imgLTRB = null;


	public SelectItem(Drawable drawable, String itemName, String itemDescribe, boolean hasLeaf) {
		this.drawable = drawable;
		this.itemName = itemName;
		this.itemDescribe = itemDescribe;
		this.hasLeaf = hasLeaf;
	}

	public SelectItem(Drawable drawable, String itemName, String itemDescribe, boolean hasLeaf, int resid) {
		this.drawable = drawable;
		this.itemName = itemName;
		this.itemDescribe = itemDescribe;
		this.hasLeaf = hasLeaf;
		this.resid = resid;
	}

	public SelectItem(Drawable drawable, String itemName, String itemDescribe, boolean hasLeaf, int resid, int color) {
		this.drawable = drawable;
		this.itemName = itemName;
		this.itemDescribe = itemDescribe;
		this.hasLeaf = hasLeaf;
		this.resid = resid;
		this.color = color;
	}

	public SelectItem(Drawable drawable, String itemName, String itemDescribe, boolean hasLeaf, int resid, int color,
			int color1, boolean isSingleLine, boolean isIndex, int[] font, int[] imgLTRB) {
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

	/**
	 * The view is created only on the first call; later calls return that same view even with
	 * another context, and changes made to the public fields afterwards no longer affect it.
	 */
	public View getView(Context context) {
		if (itemView == null) {
			itemView = new SelectItemView(context, drawable, itemName, itemDescribe, hasLeaf, resid, color, color1,
					isSingleLine, isIndex, font, imgLTRB);
		}

		return itemView;
	}

}
