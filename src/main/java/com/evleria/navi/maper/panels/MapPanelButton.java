/*
 * A Button whose background switches between three drawable resources: normal, pressed and
 * selected. The StateListDrawable is built the same way in the constructor and in
 * setStateListBackground, so the images can be swapped after creation.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

/**
 * 地图控制按钮
 * 
 */
public class MapPanelButton extends Button {

    public MapPanelButton(Context context) {
        super(context);
    }

    /**
     * mImageIds must hold at least three resource ids in the order normal, pressed, selected, or
     * indexing fails.
     */
    public MapPanelButton(Context context, Integer[] mImageIds) {
        super(context);

        StateListDrawable mBackground = new StateListDrawable();

        Drawable normal = this.getResources().getDrawable(mImageIds[0]);
        Drawable pressed = this.getResources().getDrawable(mImageIds[1]);
        Drawable selected = this.getResources().getDrawable(mImageIds[2]);

        // StateListDrawable uses the first state set that matches. Pressed comes first so it wins
        // over selected, and the plain enabled entry is added last as the fallback.
        mBackground.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
        mBackground.addState(View.ENABLED_SELECTED_STATE_SET, selected);
        mBackground.addState(View.ENABLED_STATE_SET, normal);

        // This replaces any background set earlier.
        this.setBackgroundDrawable(mBackground);

    }

    /**
     * 设置背景多状态
     * @param mImageIds [0]默认样式;[1]按住样式;[2]选中样式;
     */
    public void setStateListBackground(Integer[] mImageIds){
        
        StateListDrawable mBackground = new StateListDrawable();

        Drawable normal = this.getResources().getDrawable(mImageIds[0]);
        Drawable pressed = this.getResources().getDrawable(mImageIds[1]);
        Drawable selected = this.getResources().getDrawable(mImageIds[2]);

        mBackground.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
        mBackground.addState(View.ENABLED_SELECTED_STATE_SET, selected);
        mBackground.addState(View.ENABLED_STATE_SET, normal);

        this.setBackgroundDrawable(mBackground);
        
    }

}
