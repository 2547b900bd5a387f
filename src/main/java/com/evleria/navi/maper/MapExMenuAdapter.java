/*
 * ArrayAdapter that serves rows from its own list of MapExMenuItem rather than the base class's
 * storage, so rows must be added with addItem. Each row's View comes from the item itself.
 */
package com.evleria.navi.maper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class MapExMenuAdapter extends ArrayAdapter<MapExMenuItem> {

    private List<MapExMenuItem> itemlist = new ArrayList<MapExMenuItem>();

    private Context m_Context;

    public MapExMenuAdapter( Context context, int textViewResourceId )
    {
        super( context, textViewResourceId );
        m_Context = context;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        // convertView is not reused; the item builds its view or returns its cached one.
        MapExMenuItem item = itemlist.get( position ); // 获取当前项

        return item.getView(m_Context);
    }

    @Override
    public int getCount()
    {
        return itemlist.size();
    }
    
    @Override
    public MapExMenuItem getItem( int position )
    {
        return itemlist.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        MapExMenuItem item = itemlist.get( position );

        // A null entry falls back to its position as the ID.
        return item == null ? position : item.m_iItemID;
    }


    public void addItem( MapExMenuItem item ) {
        itemlist.add(item);
    }
}
