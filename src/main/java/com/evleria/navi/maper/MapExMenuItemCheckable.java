/*
 * Menu row that adds a check box or radio image at the right edge of the base row. isCheck picks
 * box versus radio drawables, and m_bChecked picks on versus off. The combined view is cached like
 * the base view, and setCheckStat clears the cache so the next getView rebuilds it with the new
 * state.
 */
package com.evleria.navi.maper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.navi.R;

public class MapExMenuItemCheckable extends MapExMenuItem {

    boolean     m_bChecked = false;
    private boolean isCheck =false;

    public MapExMenuItemCheckable( int itemid, Drawable drawable, String itemName, String itemDescribe,boolean bchecked, boolean isCheck)
    {
        super( itemid, drawable, itemName, itemDescribe );

        m_bChecked = bchecked;
        this.isCheck=isCheck;
       
    }
    
    public MapExMenuItemCheckable( int itemid, Drawable drawable, String itemName, String itemDescribe,boolean bchecked, boolean isCheck, int textColor)
    {
        super( itemid, drawable, itemName, itemDescribe,textColor );

        m_bChecked = bchecked;
        this.isCheck=isCheck;
       
    }
    
    @Override
    public View getView(Context context) {
    	LinearLayout relLayout = null;
    	TextView blank = null;
    	// The early return keeps the check image from being appended again to a cached view, since
    	// super.getView would hand back that same layout.
    	if (this.m_ItemView != null) {
            return this.m_ItemView;
        }

        // The cast holds because the base class only ever stores a LinearLayout in m_ItemView.
        this.m_ItemView = (LinearLayout)super.getView(context);
        
        ImageView check_image = new ImageView(context);

        if(isCheck)
        {
	        if (m_bChecked) {
	        	check_image.setBackgroundResource(R.drawable.btn_check_on);
	        } else {
	        	check_image.setBackgroundResource(R.drawable.btn_check_off);
	        }
        }
        else {
	        if (m_bChecked) {
	        	check_image.setBackgroundResource(R.drawable.btn_radio_on);
	        } else {
	        	check_image.setBackgroundResource(R.drawable.btn_radio_off);
	        }

        }
        // Right-aligned container holding the image and then a 10 px blank; the FILL_PARENT width
        // below lets it take the space left after the text.
        relLayout = new LinearLayout(context);
        relLayout.setOrientation(LinearLayout.HORIZONTAL);
		relLayout.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
        relLayout.addView(check_image, 
        		new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT));

        blank = new TextView(context);
        blank.setWidth(10);
        relLayout.addView( blank, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT) );

        this.m_ItemView.addView(relLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT));

        return this.m_ItemView;
    }
    
    public void setCheckStat( boolean flag ){
    	m_bChecked = flag;
    	// Dropping the cached view makes both this getView and the base one rebuild from scratch
    	// on the next call.
    	this.m_ItemView = null;
    }
    public boolean getCheckStat(){
    	return m_bChecked; 
    }
}
