/*
 * Feeds GyroscopeItem rows to a list view from its own itemlist rather than ArrayAdapter's
 * storage: add, getItem, getCount and getItemId all read itemlist, and getView hands each row to
 * its item, which builds and caches its own view.
 */
package com.evleria.navi.maper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 陀螺仪显示Data adapter
 * 
 */
public class GyroscopeAdapter extends ArrayAdapter<GyroscopeItem> {
    /**
     * My context
     */
    private Context m_Context;
    /**
     * 设置显示条目
     */
    private List<GyroscopeItem> itemlist = new ArrayList<GyroscopeItem>();

    
    /**
     * Construct function
     * @param context - Android context
     * @param textViewResourceId - ID
     */
    public GyroscopeAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        m_Context = context;
    }

    @Override
    public GyroscopeItem getItem(int position) {
        return itemlist.get(position);
    }

    @Override
    public int getCount() {
        return itemlist.size();
    }

    /**
     * 添加数据项
     * @param object - data object
     */
    @Override
    public void add(GyroscopeItem object) {
        // Does not call super, so unlike ArrayAdapter.add it does not notify observers; callers
        // must call notifyDataSetChanged.
        itemlist.add(object);
    }

    @Override
    public long getItemId(int position){
        GyroscopeItem item = itemlist.get(position);
        // A null entry falls back to its position as id.
        return item == null ? position : item.mItemID;
     }

    /**
     * 根据数据项绘制View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GyroscopeItem item = itemlist.get(position);  
        // convertView is ignored; each item returns the view it cached.
        return item.getView(m_Context);
    }

}
