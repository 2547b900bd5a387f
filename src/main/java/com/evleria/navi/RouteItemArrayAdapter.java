/*
 * Supplies rows to a ListView from a list of RouteItem values. In the default mode each row is a
 * new RouteItemView built from its item and remembered by position. In mode 1 a row is a plain
 * TextView with the road name and an icon. updItem changes items in place, and callers then
 * refresh the list with notifyDataSetChanged.
 */
package com.evleria.navi;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class RouteItemArrayAdapter extends BaseAdapter {

	private Context context;
	public ArrayList<RouteItem> items;
	private int mContextIndex = 0;
	private ArrayList<RouteItemView> itemViews;

	public RouteItemArrayAdapter(Context contextValue) {
		context = contextValue;
		items = new ArrayList<RouteItem>();
		itemViews = new ArrayList<RouteItemView>();
	}
	
	/**
	 * Returns the last view built for that row. It is null for a slot that was only padded, and an
	 * index past the list throws.
	 */
	public RouteItemView getView(int index)
	{
		return itemViews.get(index);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RouteItem item = items.get(position);
		RouteItemView itemView;
		// 1: the followed-road list, one name per row with its icon on the right
		if (mContextIndex == 1) {
			TextView tv = new TextView(context);
			tv.setText(item.nextText);
			tv.setTextSize(22);
			tv.setTextColor(Color.BLACK);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, item.icon, null);
			tv.setBackgroundResource(R.drawable.uitransfer);
			return tv;
		}
		// A new view is built on every call and convertView is ignored; itemViews keeps the
		// latest view for each position.
		itemView = new RouteItemView(context, item.prevText, item.resbm, item.nextText,item.resid);
		while (itemViews.size() <= position) {
			itemViews.add(null);
		}
		itemViews.set(position, itemView);
		return itemView;
	}
	/**
	 * Does not notify the list, so callers must call notifyDataSetChanged afterwards.
	 */
	public void updItem(int index, RouteItem rt)
	{
		items.set(index, rt);
	}
	public void setContextIndex(int index) {
		mContextIndex = index;
	}

	public void addItem(RouteItem it) {
		items.add(it);
	}


	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Ids equal positions, which MyListView relies on when it passes an item id to updItem.
	 */
	public long getItemId(int position) {
		return position;
	}
}
