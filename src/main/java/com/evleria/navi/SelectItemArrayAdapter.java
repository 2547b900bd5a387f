/*
 * Backs an AdapterView with an in-memory list of SelectItem; each row's view comes from the item
 * itself, and convertView is ignored.
 */
package com.evleria.navi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter over SelectItem rows; each row shows the item's own cached view.
 */
public class SelectItemArrayAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SelectItem> items;

	public SelectItemArrayAdapter(Context ctx) {
		context = ctx;
		items = new ArrayList<SelectItem>();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return items.get(position).getView(context);
	}

	public void addItem(SelectItem item) {
		items.add(item);
	}

	/**
	 * A position outside 0..size is dropped silently; a position equal to size appends the item.
	 */
	public void addItem(int position, SelectItem item) {
		if (position >= 0 && position <= items.size()) {
			items.add(position, item);
		}
	}

	/**
	 * Replaces the item at index id; an index outside the list throws IndexOutOfBoundsException.
	 */
	public void updItem(int id, SelectItem item) {
		items.set(id, item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The id is just the position, so ids shift whenever an item is inserted before others.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
