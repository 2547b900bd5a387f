/*
 * Builds one horizontal list row in code. The row holds an optional icon, then the text, then an
 * optional leaf image. The text is either a two-line name and description block or a single name
 * centred vertically. If hasLeaf is set, a group with right gravity at the end holds the leaf
 * image and a blank spacer of the same width. The caller supplies the text colour and an optional
 * background resource, and FontSizeManager supplies the text sizes.
 */
package com.evleria.ugc.photo.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.navi.Constant;
import com.evleria.navi.FontSizeManager;
import com.evleria.navi.R;

public class CommentSelectItemView extends LinearLayout {
	/**
	 * Pixels added to the single-line name's scaled text height to give the row its minimum
	 * height.
	 */
	private final int ITEMHEIGHT = 45;
	ImageView leafImage;

	public CommentSelectItemView(Context context, Drawable drawable,
			String itemName, String itemDescribe, boolean hasLeaf, int resid,
			int color) {
		super(context);
		// Passing -1 keeps the default background.
		if (resid != -1) {
			setBackgroundResource(resid);
		}
		// This view is always created, so the field is never null, but it is only added to the row
		// when hasLeaf is true.
		leafImage = new ImageView(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int mWidth = 0;

		if (drawable != null) {
			ImageView iconImage = new ImageView(context);
			iconImage.setImageDrawable(drawable);
			iconImage.setPadding(0, 2, 5, 2);
			this.addView(iconImage, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		if (hasLeaf) {
			leafImage.setBackgroundResource(R.drawable.uiphotogps);
		}

		mWidth = context.getResources().getDisplayMetrics().widthPixels;

		mWidth = mWidth - 10;
		if (drawable != null) {
			mWidth -= (drawable.getIntrinsicWidth() + 10);
		}
		if (hasLeaf) {
			mWidth -= context.getResources()
					.getDrawable(R.drawable.uiphotogps).getIntrinsicWidth();
		}

		TextView nameText = new TextView(context);
		nameText.setTextColor(color);
		nameText.setText(itemName);
		nameText.setTextSize(FontSizeManager.LARGESIZE);

		// 判断是否有第二行说明信息,若是，则在第一行左对齐，若否，则在第一行居中对齐
		if (null != itemDescribe && !itemDescribe.trim().equals("")) {
			// The name (LARGESIZE) and the description (MIDDLESIZE) are stacked in a nested
			// vertical layout, both in the same colour.
			LinearLayout textLayout = new LinearLayout(context);
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setGravity(Gravity.CENTER_VERTICAL);
			textLayout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			textLayout.addView(nameText, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView describeText = new TextView(context);

			describeText.setTextColor(color);
			describeText.setText(itemDescribe);
			describeText.setTextSize(FontSizeManager.MIDDLESIZE);
			textLayout.addView(describeText, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			this.addView(textLayout);
		} else {
			// With no description, the lone name's minimum height is Constant.scal times
			// CITY_LARGESIZE, rounded to the nearest pixel, plus ITEMHEIGHT. For example, 1.5 × 20
			// + 0.5 = 30.5, which truncates to 30, giving 75 px.
			nameText.setMinHeight((int) (Constant.scal * FontSizeManager.CITY_LARGESIZE + 0.5f)
					+ ITEMHEIGHT);
			nameText.setGravity(Gravity.CENTER_VERTICAL);

			this.addView(nameText, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		if (hasLeaf) {

			// After the leaf image comes a blank TextView as wide as the uiphotogps drawable,
			// which leaves a gap of that width at the right edge.
			LinearLayout relLayout = new LinearLayout(context);
			relLayout.setOrientation(LinearLayout.HORIZONTAL);
			relLayout.setGravity(Gravity.RIGHT
					| Gravity.CENTER_VERTICAL);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			relLayout.addView(leafImage, params);

			TextView blank = new TextView(context);
			blank.setWidth(context.getResources()
					.getDrawable(R.drawable.uiphotogps).getIntrinsicWidth());

			relLayout.addView(blank, new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			this.addView(relLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

}
