/*
 * Builds one route-list row as a horizontal strip: the prefix text, the direction icon, then the
 * name. The resid argument sets the row background, with -1 meaning the default background. It
 * also chooses whether the name stays on one line or may wrap.
 */
package com.evleria.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

 public class RouteItemView extends LinearLayout {
    
     public RouteItemView(Context context, String prevText, Bitmap bmRes,String nextText, int resid) {
        super(context);
        if( resid != -1)
        	this.setBackgroundResource(resid);
        else{
        	setBackgroundResource(R.drawable.uitransfer);
        }
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

       
        ImageView iconImage = new ImageView(context);
        iconImage.setImageBitmap(bmRes);
        
        iconImage.setPadding(0, 2, 5, 2);
        
        TextView prevTV = new TextView(context);
        prevTV.setTextColor(Color.BLACK);
        // Two leading spaces set the prefix off from the row edge.
        prevTV.setText("  " + prevText );
        prevTV.setTextSize(22);
        this.addView(prevTV, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));        
        
        this.addView(iconImage, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        
        // Caps the name's width at the screen width less the icon and prefix widths and 20 pixels.
        int textWidth = dm.widthPixels - iconImage.getWidth() - prevTV.getWidth() - 10 - 10;
        
        TextView nextTV = new TextView(context);
       
        nextTV.setTextColor(Color.BLACK);
        // Plain rows keep the name on one line with marquee truncation. Highlighted rows let it
        // wrap up to textWidth and give the prefix, child 0, 10-pixel top and bottom margins.
        if(resid == -1){
            nextTV.setSingleLine();
        	nextTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
        else{
        	LinearLayout.LayoutParams param = (LayoutParams) this.getChildAt(0).getLayoutParams();
        	param.setMargins(0, 10, 0, 10);
        }
        
        nextTV.setText(nextText);
        nextTV.setTextSize(22);
        nextTV.setMaxWidth(textWidth);
        
        nextTV.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(nextTV, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    }

 }
