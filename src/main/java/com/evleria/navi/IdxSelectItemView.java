/*
 * Builds one horizontal list row: an index label followed by a name, both 22 sp in the given
 * color. With resid -1, the row has no background and the name gets a marquee and a minimum
 * height. Otherwise, the background is set and the index label gets 10 px top and bottom margins.
 */
package com.evleria.navi;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IdxSelectItemView extends LinearLayout {
    private final int ITEMHEIGHT=50;
	private final int RIGHTWIDTH=10;
	public TextView nameText = null; 
	
	 public IdxSelectItemView(Context c,String index,String itemName, int resid,int fcolor) {  
	  super(c);
	  if(resid!=-1)
		 this.setBackgroundResource(resid);
	  this.setOrientation(LinearLayout.HORIZONTAL);
	  this.setGravity(Gravity.CENTER_VERTICAL);
	  
	  TextView index_tv=new TextView(c);
	  index_tv.setTextColor(fcolor);
	  index_tv.setText(index);
	  index_tv.setTextSize(22);
	  LinearLayout.LayoutParams para=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	  this.addView(index_tv,para);  
	  
	  
	  int viewwidth;
	  if(this.getResources().getConfiguration().orientation==1)
	  {
		  viewwidth=c.getResources().getDisplayMetrics().widthPixels;
	  }
	  else
	  {
		  viewwidth=c.getResources().getDisplayMetrics().widthPixels;
	  }
	  // Both orientation branches use the full screen width; the name's maximum width is 75 px
	  // less, e.g. 480 − 75 = 405.
	  viewwidth -=75;
	  
	  nameText = new TextView(c); 
	  nameText.setText(itemName); 
	  nameText.setTextSize(22);
	  nameText.setMaxWidth(viewwidth);
	  if(resid==-1)
	  {
		 nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE); 
		 // The scaled font size is rounded to the nearest pixel, then 50 px are added.
		 nameText.setMinHeight((int)(Constant.scal*FontSizeManager.CITY_LARGESIZE+0.5f)+50);
	  }
	  else
	  {
		  // Child 0 is index_tv, and its params object is the one passed to addView, so setting
		  // margins on it changes the label in place.
		  LinearLayout.LayoutParams clayOutParams = (LinearLayout.LayoutParams) this.getChildAt(0).getLayoutParams();
		  clayOutParams.setMargins(0,RIGHTWIDTH,0,RIGHTWIDTH);	
	  }
	  nameText.setTextColor(fcolor); 	  
	  nameText.setGravity(Gravity.CENTER_VERTICAL); 
	  para=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);		  	  
	  this.addView(nameText,para);		  
	 }

	
}
