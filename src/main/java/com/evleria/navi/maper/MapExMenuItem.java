/*
 * Describes one menu row and lazily builds its View: a horizontal LinearLayout with an optional
 * icon followed by a single-line name. When a description is given, a gray single-line description
 * is stacked under the name. The view is built on the first getView call and cached in m_ItemView,
 * which subclasses may extend or clear to force a rebuild. Text width is capped so the row leaves
 * room for a radio-button-sized image.
 */
package com.evleria.navi.maper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.navi.FontSizeManager;
import com.evleria.navi.R;

public class MapExMenuItem {

    private   Drawable m_Drawable;
    /**
     * -9999999 marks that no color was given; getView then uses dark gray.
     */
    private   int m_iTextColor = -9999999;
    private   String m_ItemName;
    private   String m_ItemDescribe;
    /**
     * Public so the adapter can report it as the row ID.
     */
    public    int    m_iItemID;
    protected LinearLayout m_ItemView;

    public MapExMenuItem( int itemid, Drawable drawable, String itemName, String itemDescribe )
    {
        m_iItemID       = itemid;
        m_Drawable      = drawable;
        m_ItemName      = itemName;
        m_ItemDescribe  = itemDescribe;
    }
    
    public MapExMenuItem( int itemid, Drawable drawable, String itemName, String itemDescribe, int textColor)
    {
        m_iItemID       = itemid;
        m_Drawable      = drawable;
        m_ItemName      = itemName;
        m_ItemDescribe  = itemDescribe;
        m_iTextColor = textColor;
    }
    
    /**
     * Builds a text-only row with no icon and no description, so getView uses the single-line
     * layout.
     */
    public MapExMenuItem( int itemid, String name )
    {
        m_iItemID       = itemid;
        m_ItemName      = name;
    }

    public View getView(Context context) {
        // Fields are read only on the first build; later calls return the cached layout.
        if (m_ItemView == null) {
            m_ItemView = new LinearLayout(context);
            m_ItemView.setOrientation(LinearLayout.HORIZONTAL);
            m_ItemView.setGravity(Gravity.CENTER_VERTICAL);

            if (m_Drawable != null) {
                ImageView icon_image = new ImageView(context);
                icon_image.setImageDrawable(m_Drawable);
                icon_image.setPadding(0, 2, 5, 2);
                m_ItemView.addView(icon_image, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics(); 
            Drawable checkpic = context.getResources().getDrawable(R.drawable.btn_radio_on);
            // Width budget: screen width minus the btn_radio_on image, and minus the icon plus 10
            // more when there is one. For example, a 480 px screen, a 32 px radio and a 48 px icon
            // leave 480-32-48-10 = 390 px.
            int max_str_width = metrics.widthPixels - checkpic.getIntrinsicWidth();
            if (m_Drawable != null)
            {
                max_str_width = max_str_width - m_Drawable.getIntrinsicWidth() - 10;
            }

            TextView name = new TextView(context);
            if(m_iTextColor == -9999999)
                name.setTextColor(Color.DKGRAY);
            else
                name.setTextColor(m_iTextColor);
            name.setText(m_ItemName);
            name.setTextSize(FontSizeManager.LARGESIZE);
            name.setMaxWidth(max_str_width);
            // Single line with marquee ellipsis keeps long names on one line within max_str_width
            // instead of wrapping.
            name.setSingleLine();
            name.setEllipsize(TruncateAt.MARQUEE);
            
            // Without a description, the name alone gets a fixed 70 px height, centered
            // vertically.
            if (m_ItemDescribe == null) {
                name.setHeight(70);
                name.setGravity(Gravity.CENTER_VERTICAL);
                m_ItemView.addView(name, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            } else {
                // With a description, the name and description stack in a vertical layout that
                // sits where the name alone would.
                LinearLayout intro_layout = new LinearLayout(context);
                intro_layout.setOrientation(LinearLayout.VERTICAL);
                intro_layout.setGravity(Gravity.CENTER_VERTICAL);
                intro_layout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                intro_layout.addView(name, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                TextView describe = new TextView(context);
                describe.setText(m_ItemDescribe);
                describe.setTextColor(Color.GRAY);
                describe.setTextSize(FontSizeManager.MIDDLESIZE);
                describe.setMaxWidth(max_str_width);
                describe.setSingleLine();
                describe.setEllipsize(TruncateAt.MARQUEE);
                intro_layout.addView(describe, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                m_ItemView.addView(intro_layout);
            }
        }

        return this.m_ItemView;
    }
}
