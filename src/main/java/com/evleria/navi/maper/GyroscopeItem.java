/*
 * Holds one selectable row with an id, a name, a checked flag and a disabled flag, and builds its
 * view lazily. getView creates a horizontal LinearLayout on the first call and returns that same
 * instance afterwards; setCheckStat and setUnableStat drop the cached view so the next getView
 * rebuilds it with the new state. A disabled row (mUnable true) shows grey text and no check
 * image; an enabled row shows black text and the on or off check image at the right.
 */
package com.evleria.navi.maper;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.navi.R;

/**
 * Item of 陀螺仪data
 * 
 */
public class GyroscopeItem {
    /**
     * Item View layout
     */
    private LinearLayout m_ItemView;
    /**
     * Item ID 设定ID值，由外部使用这个ID
     */
    public int     mItemID;
    /**
     * Item name
     */
    public String  mItemName;
    /**
     * Item Check状态
     */
    public boolean mChecked;
    /**
     * 使能状态
     */
    public boolean mUnable;
    
    /**
     * Leaves mUnable false, so the row is enabled and shows its check image.
     */
    public GyroscopeItem(int itemID, String itemName, boolean itemChecked) {
        this.mItemID    = itemID;
        this.mItemName  = itemName;
        this.mChecked   = itemChecked;
    }
    
    public GyroscopeItem(int itemID, String itemName, boolean itemChecked,boolean itemUnable) {
        this.mItemID    = itemID;
        this.mItemName  = itemName;
        this.mChecked   = itemChecked;
        this.mUnable    = itemUnable;
    }
    
    public View getView(Context context) {
        // The context is used only while building; later calls return the view built with the
        // first context.
        if (m_ItemView == null) {
            // Item layout
            m_ItemView = new LinearLayout(context);
            m_ItemView.setOrientation(LinearLayout.HORIZONTAL);
            m_ItemView.setGravity(Gravity.CENTER_VERTICAL);
            m_ItemView.setBackgroundResource(R.drawable.listview_bg);
            
            // Screen width minus the check image width caps the name: a 480-pixel screen and a
            // 48-pixel image allow 432 pixels.
            int nTextWidth = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDrawable(R.drawable.btn_check_on).getIntrinsicWidth();
            // Item name
            TextView itemNameView = new TextView(context);
            if(mUnable){
                itemNameView.setTextColor(Color.GRAY);
            }else{
                itemNameView.setTextColor(Color.BLACK);
            }
            // The two leading spaces indent the name from the row's left edge.
            itemNameView.setText("  " + mItemName);
            itemNameView.setTextSize(24);
            itemNameView.setMaxWidth(nTextWidth);
            itemNameView.setSingleLine();
            itemNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);   
            // Fixed row height of 100 pixels, whatever the text size.
            itemNameView.setHeight(100);
            itemNameView.setGravity(Gravity.CENTER_VERTICAL);
            m_ItemView.addView(itemNameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            if( !mUnable ){
                // Item checked
                ImageView itemCheckedView = new ImageView(context);
                if( mChecked ){
                    itemCheckedView.setBackgroundResource(R.drawable.btn_check_on);
                } else {
                    itemCheckedView.setBackgroundResource(R.drawable.btn_check_off);
                }
                
                LinearLayout relLayout = new LinearLayout(context);
                relLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Right gravity pushes the check image to the row's right edge, and the
                // 10-pixel-wide empty TextView after it keeps a small gap at that edge.
                relLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                relLayout.addView(itemCheckedView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                
                TextView textView = new TextView(context);
                textView.setWidth(10);
                relLayout.addView(textView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                // FILL_PARENT lets this group take the width left after the name.
                m_ItemView.addView(relLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        return m_ItemView;
    }
    /**
     * 设定item的checked 状态
     * 
     * @param status - item check状态
     */
    public void setCheckStat(boolean status) {
        mChecked   = status;
        // Writing the public mChecked or mUnable fields directly does not clear the cached view,
        // so the old look stays until one of these setters runs.
        m_ItemView = null;
    }

    /**
     * 获取当前的Item状态
     * @return boolean - current checked status
     */
    public boolean getCheckStat() {
        return mChecked;
    }
    
    /**
     * 设定使能/没有使能状态.
     * @param status 使能/没有使能
     */
    public void setUnableStat(boolean status) {
        mUnable   = status;
        m_ItemView = null;
    }
    
    /**
     * 获取使能状态
     * @return 使能/没有使能
     */
    public boolean getUnableStat() {
        return mUnable;
    }
}
