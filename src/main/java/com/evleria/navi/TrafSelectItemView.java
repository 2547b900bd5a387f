/*
 * Builds one list row by inflating R.layout.pojitemview and adding it to this LinearLayout. The
 * constructor sets, in order, the background, icon, right-hand button, name, description and speed
 * text. Later steps overwrite padding, size and gravity set by earlier ones, so the speed branch
 * decides the final layout of the name.
 */
package com.evleria.navi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TrafSelectItemView extends LinearLayout {
	
	private final int ITEMHEIGHT = 45;

	public TrafSelectItemView(Context context, Drawable drawable, String itemName,
			String itemDescribe, String speedStr, boolean hasLeaf, int resid, int color, int color1, boolean isSingleLine, boolean isIndex, int[] font, int[] imgLTRB, Typeface[] typeface) {
		super(context);

		LayoutInflater mInflater = LayoutInflater.from(context);
		View itemView = mInflater.inflate(R.layout.pojitemview, null);
		if(resid != -1)
		    itemView.setBackgroundResource(resid); 
		else
		    itemView.setBackgroundResource(R.drawable.listview_bg); 
		// Runs after the background choice above, so an index row is always green whatever resid
		// was.
		if(isIndex) {
		    itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green));
		}
		/***** 设置icon *****/
		ImageView iconImage = (ImageView) itemView.findViewById(R.id.leftIcon);
		// Without a drawable the icon is left as the layout defines it.
		if (drawable != null) { 
			iconImage.setImageDrawable(drawable);
			if(imgLTRB != null)
			    iconImage.setPadding(imgLTRB[0], imgLTRB[1], imgLTRB[2], imgLTRB[3]); //左上右下
			else
			    iconImage.setPadding(10, 2, 5, 2); //左上右下
		}
		/*** 设置右边的小按钮 ***/
		Button button = (Button) itemView.findViewById(R.id.button);
		if (hasLeaf) {
			button.setBackgroundResource(R.drawable.uiphotogps);
		} else {
			button.setVisibility(View.GONE);
		}

		/********* 设置item 项信息 ********/
		TextView name = (TextView) itemView.findViewById(R.id.name);
		TextView describ = (TextView) itemView.findViewById(R.id.describe);
		TextView speed = (TextView) itemView.findViewById(R.id.blank);
		//未重新设置item样式的时候，使用默认的样式（只设置文字颜色）
		name.setTextColor(color);
		if(typeface != null && typeface.length > 0 && typeface[0] != null)
		    name.setTypeface(typeface[0]);
		name.setText(itemName);
		describ.setText(itemDescribe);
		// 当description为空的时候，将名字竖向居中 
		if(itemDescribe == null || itemDescribe.trim().equals("")) {//如果道路描述信息为空则将其设置为不显示，道路名称竖向居中 
			name.setPadding(10, 15, 10, 15);
			// The minimum height is the scaled font size, rounded half up, plus 45; scal 1.5 and
			// size 20 give (int)(30.5) = 30, so 75 px.
			int realItemZize = (int)(Constant.scal*FontSizeManager.CITY_LARGESIZE+0.5f)+45;
			name.setMinHeight(realItemZize);
			name.setGravity(Gravity.CENTER_VERTICAL);
			describ.setVisibility(View.GONE);
		} 
		
		if(speedStr != null && !speedStr.trim().equals("")) {
		    if(isSingleLine) {
		        name.setSingleLine();
	            name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		    }
		    // Overrides the padding set above for an empty description.
		    name.setPadding(40, 10, 30, 10);
		    speed.setTextSize(18f);
            speed.setTextColor(Color.GRAY);
		    speed.setPadding(0, 0, 50, 0);
		    speed.setText(speedStr);
		    if(typeface != null && typeface.length > 1 && typeface[1] != null)
		        speed.setTypeface(typeface[1]);
		    name.setTextSize(16f);
		    if(isSingleLine) {
		        speed.setSingleLine();
		        speed.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		    }
		} else { 
			speed.setVisibility(View.GONE);
			name.setTextSize(20f);
            // Replaces the CENTER_VERTICAL set above for an empty description with full centring.
            name.setGravity(Gravity.CENTER);
			// Names longer than 10 characters get a taller vertical padding of 20.
			if(itemName.length()>10)
				name.setPadding(40, 20, 40, 20);
		}
		this.addView(itemView);
	}
}
