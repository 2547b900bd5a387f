/*
 * List adapter that keeps ListResultItem rows in order and lets each row supply its own cached
 * view.
 */
package com.evleria.navi.results;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class ListResultItemAdapter extends BaseAdapter {
	ArrayList<ListResultItem> items;
	private Context context;

	public ListResultItemAdapter(Context con) {
		context = con;
		items = new ArrayList<ListResultItem>();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, because each item returns its own cached view.
		return items.get(position).getView(context);
	}

	public int getCount() {
		return items.size();
	}

	public void addItem(ListResultItem item) {
		items.add(item);
	}
	
	/**
	 * A negative position is ignored; a position at or past the end appends, so position 7 in a
	 * 3-item list adds at index 3.
	 */
	public void updateItem(int position, ListResultItem item) {
		if(position >= 0) {
			if(position < items.size()) {
				items.remove(position);
				items.add(position, item);
			} else {
				items.add(item);
			}
		}
	}
	
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * An itemId of -1 means no id was set, so the position is used instead.
	 */
	public long getItemId(int position) {
		int id = (items.get(position)).itemId;
		return id != -1 ? id : position;
	}

	public void removeItem(int position)
	{
		items.remove(position);
	}

}
