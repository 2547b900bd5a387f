/*
 * Lays out a horizontal row: an optional icon, then the name alone or above a description, then an
 * optional trailing arrow image. The text width is worked out by hand, starting from the full
 * screen width in pixels and subtracting each icon, padding and arrow width, so the text fills
 * what remains. The constructor does all the work, and the resulting view is fixed once it is
 * built.
 */
package com.evleria.navi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SelectItemView extends LinearLayout {

	ImageView leafImage;
	/**
	 * Extra height, in pixels, added to the scaled large font size to give the minimum height of a
	 * name-only row.
	 */
	private final int ITEMHEIGHT = 45;

	public SelectItemView(Context context, Drawable drawable, String itemName, String itemDescribe, boolean hasLeaf,
			int resid, int color, int color1, boolean isSingleLine, boolean isIndex, int[] font, int[] imgLTRB) {
		super(context);

		if (resid != -1)
			this.setBackgroundResource(resid);

		// Starting width for the text; each block below subtracts what it adds to the row.
		// Example: a 480-pixel screen, a 40-pixel icon with default padding and a 20-pixel arrow
		// leave 480-15-40-20=405, then 385 after the name's 10+10 padding.
		int textWidth = context.getResources().getDisplayMetrics().widthPixels;
Log.d("freeze",textWidth+" = textWidth");
		leafImage = new ImageView(context);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		if (isIndex) {
			// This runs after any resid background is set, so an index row always shows the green
			// drawable.
			this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.green));
		}

		// 图标
		if (drawable != null) {
			ImageView iconImage = new ImageView(context);
			iconImage.setImageDrawable(drawable);

			// When not null, the array must have at least four entries.
			if (imgLTRB != null) {
				iconImage.setPadding(imgLTRB[0], imgLTRB[1], imgLTRB[2], imgLTRB[3]);
				// Only the horizontal padding reduces the text width; the top and bottom padding
				// do not.
				textWidth -= (imgLTRB[0] + imgLTRB[2]);
			} else {
				iconImage.setPadding(10, 2, 5, 2);
				textWidth -= (10 + 5);
			}
			textWidth -= drawable.getIntrinsicWidth();
			addView(iconImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// 箭头
		if (hasLeaf) {
			// The arrow is set up and measured here, but it is added to the row only at the end,
			// after the text.
			leafImage.setBackgroundResource(R.drawable.uiphotogps);
			textWidth -= context.getResources().getDrawable(R.drawable.uiphotogps).getIntrinsicWidth();
		}
		
		TextView nameText = new TextView(context);
		nameText.setTextColor(color);
		nameText.setText(itemName);
		// With a font array, an entry of 0 keeps the TextView's default size, so a caller can set
		// just one of the two sizes.
		if (font == null) {
			nameText.setTextSize(FontSizeManager.LARGESIZE);
		} else if (font[0] != 0) {
			nameText.setTextSize(font[0]);
		}

		nameText.setEllipsize(TruncateAt.MARQUEE);
		// A null or whitespace-only description gives a single text with taller padding and a
		// minimum height, instead of the two-line layout.
		if (itemDescribe == null || itemDescribe.trim().equals("")) {// 文字
			nameText.setPadding(10, 15, 10, 15);
			textWidth -= (10 + 10);
			nameText.setWidth(textWidth);
			// Adding 0.5 before the int cast rounds the scaled size to the nearest pixel.
			nameText.setMinHeight((int) (FontSizeManager.CITY_LARGESIZE * Constant.scal + 0.5f) + ITEMHEIGHT);
			nameText.setGravity(Gravity.CENTER_VERTICAL);
			addView(nameText, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {// 文字加描述

			if (isSingleLine) {
				nameText.setSingleLine();
			}
			LinearLayout textLayout = new LinearLayout(context);
			textLayout.setOrientation(VERTICAL);
			textLayout.setGravity(Gravity.CENTER_VERTICAL);

			textLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			textLayout.addView(nameText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView describeText = new TextView(context);
			describeText.setTextColor(color1);
			describeText.setText(itemDescribe);
			if (font == null) {
				describeText.setTextSize(FontSizeManager.MIDDLESIZE);
			} else if (font[1] != 0) {
				describeText.setTextSize(font[1]);
			}

			nameText.setPadding(10, 15, 10, 0);
			describeText.setPadding(10, 0, 10, 15);
			// The same 10+10 horizontal padding as in the name-only case; both texts share it and
			// get the same width.
			textWidth -= 20;
			nameText.setWidth(textWidth);
			describeText.setWidth(textWidth);

			if (isSingleLine) {
				describeText.setSingleLine();
			}
			describeText.setEllipsize(TruncateAt.MARQUEE);
			textLayout.addView(describeText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			addView(textLayout);
		}

		if (hasLeaf) {// 箭头
			LinearLayout relLayout = new LinearLayout(context);
			relLayout.setOrientation(HORIZONTAL);
			relLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			relLayout.addView(leafImage, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// An empty TextView as wide as the arrow, placed after it so the arrow sits one
			// arrow-width in from the right edge.
			TextView blank = new TextView(context);
			blank.setWidth(context.getResources().getDrawable(R.drawable.uiphotogps).getIntrinsicWidth());
			relLayout.addView(blank, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			addView(relLayout, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

		}
	}
}
