/*
 * Lays out one list row horizontally: an optional icon, a title with an optional description below
 * it, and a right-aligned group holding a header-styled TextView and the add or delete button. The
 * maximum text width starts from the screen width and subtracts each fixed-width piece, so the
 * text is limited to the space left. getButton exposes the button so the adapter can attach its
 * click handler.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.navi.Constant;
import com.evleria.navi.FontSizeManager;
import com.evleria.navi.R;

public class PojItemView extends LinearLayout {

	/**
	 * Extra pixels added to the minimum height of a row that has a title only.
	 */
	private final int ITEMHEIGHT = 45;
	ImageView leafImage;
	private Button button;
		
	public Button getButton()
	{
		return button;
	}
	
	public PojItemView(Context context,Drawable drawable,String itemName,String itemDescribe
			,int resid,int color,boolean hasDel) {
		super(context);
		// -1 means no background resource is set.
		if (resid != -1){
			setBackgroundResource(resid);
		}
		leafImage = new ImageView(context);
		
		setOrientation( LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		
		// Example: a 480 px screen and a 32 px icon give 480 - 32 - 15 = 433; a 40 px button image
		// leaves 393; a 10 px header image leaves 383; minus 20 for text padding gives a 363 px
		// maximum text width.
		int textWidth = context.getResources().getDisplayMetrics().widthPixels;
		if( drawable != null ){
			ImageView iconImage = new ImageView(context);
			iconImage.setImageDrawable(drawable);
			iconImage.setPadding(10, 2, 5, 2);
			addView(iconImage,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			textWidth = textWidth - drawable.getIntrinsicWidth() - 15;
		}
		
		button = new Button(context);
		// The width of the chosen button image is subtracted, so the add and delete images can
		// give different text widths.
		if ( hasDel ){
			button.setBackgroundResource(R.drawable.ui_poj_del);
			textWidth = textWidth - context.getResources().getDrawable(R.drawable.ui_poj_del).getIntrinsicWidth();
		}else{
			button.setBackgroundResource(R.drawable.ui_poj_add);
			textWidth = textWidth - context.getResources().getDrawable(R.drawable.ui_poj_add).getIntrinsicWidth();
		}		
		
		TextView tva = new TextView(context);
		tva.setBackgroundResource(android.R.drawable.dark_header);
		textWidth = textWidth - context.getResources().getDrawable(android.R.drawable.dark_header).getIntrinsicWidth();
		
		
		TextView nameText = new TextView(context);
		nameText.setTextColor(color);
		nameText.setText(itemName);
		nameText.setTextSize(FontSizeManager.LARGESIZE);        	
		nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		// With a description, the title and description stack in a vertical layout; without one,
		// the title alone is padded top and bottom and given a minimum height.
		if(itemDescribe != null && !itemDescribe.trim().equals("")){
			
			nameText.setSingleLine();
			
			LinearLayout textLayout = new LinearLayout(context);
			textLayout.setOrientation( LinearLayout.VERTICAL);
			textLayout.setGravity(Gravity.CENTER_VERTICAL);
			textLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			textLayout.addView(nameText,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			TextView describeText = new TextView(context);
			describeText.setTextColor(color);
			describeText.setText(itemDescribe);
			describeText.setTextSize(FontSizeManager.MIDDLESIZE);    
			describeText.setSingleLine();
			describeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			
			nameText.setPadding(10, 15, 10, 0);
			describeText.setPadding(10, 0, 10, 15);
			textWidth = textWidth - 20;
			nameText.setMaxWidth(textWidth);
			describeText.setMaxWidth(textWidth);
			textLayout.addView(describeText,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			addView(textLayout);
		}
		else{
			nameText.setPadding(10, 15, 10, 15);
			textWidth = textWidth - 20;
			nameText.setMaxWidth(textWidth);
			// The minimum height is the city large font size times Constant.scal, rounded to the
			// nearest pixel, plus ITEMHEIGHT.
			nameText.setMinHeight( (int)(  FontSizeManager.CITY_LARGESIZE * Constant.scal +  0.5f ) + ITEMHEIGHT );
			nameText.setGravity(Gravity.CENTER_VERTICAL);
			addView(nameText,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		}
		
		LinearLayout relLayout = new LinearLayout(context);
		relLayout.setOrientation( LinearLayout.HORIZONTAL);
		relLayout.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		relLayout.addView(tva,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT));		
		
		relLayout.addView(button,new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		addView(relLayout,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
				
		// Keeps the button from taking focus, so the list row itself can still receive focus and
		// item clicks.
		button.setFocusable(false);
	}

}
