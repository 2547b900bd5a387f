package com.evleria.navi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter for the route rows. Items are replaced through updItem to change the highlight.
 */
public class RouteItemArrayAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<RouteItem> items;
	private ArrayList<RouteItemView> itemViews;

	public RouteItemArrayAdapter(Context contextValue) {
		context = contextValue;
		items = new ArrayList<RouteItem>();
		itemViews = new ArrayList<RouteItemView>();
	}
	
	public RouteItemView getView(int index)
	{
		return itemViews.get(index);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RouteItem item = items.get(position);
		RouteItemView itemView;
		// A new view is built on every call and convertView is ignored, so itemViews grows with
		// every redraw.
		itemView = new RouteItemView(context, item.prevText, item.resbm, item.nextText,item.resid);
		itemViews.add(itemView);
		return itemView;
	}
	public void updItem(int index, RouteItem rt)
	{
		// Throws IndexOutOfBoundsException if index is outside the current items.
		items.set(index, rt);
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
	 * Returns the position as the id, which RouteBook relies on for updItem.
	 */
	public long getItemId(int position) {
		return position;
	}
}
