/*
 * Exposes a list of TrafSelectItem rows to a list widget, returning each item's own cached view
 * and ignoring convertView. None of the mutators call notifyDataSetChanged, so callers must do so
 * before the list refreshes.
 */
package com.evleria.navi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class TrafSelectItemArrayAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TrafSelectItem> items;

	public TrafSelectItemArrayAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<TrafSelectItem>();
	} 

	public View getView(int position, View convertView, ViewGroup parent) { 
		return items.get(position).getView(this.context);
	}
	
	/**
	 * Inserts only when 0 <= type < size; any other index, including size itself or any index on
	 * an empty list, drops the item silently.
	 */
	public void addItem(int type, TrafSelectItem it) {
		if(type >= 0 && type < items.size())
			items.add(type, it);
	}
	
	public void addItem(TrafSelectItem it) { items.add(it); }
	
	public void updItem(int id, TrafSelectItem item) { items.set(id, item); }

	public int getCount() { return items.size(); }

	public Object getItem(int position) { return items.get(position); }
	
	/**
	 * An item built with itemId 7 reports 7, while one left at -1 in position 3 reports 3.
	 */
	public long getItemId(int position) {
		int itemId = items.get(position).itemId;
		if(itemId != -1) return itemId;
		return position;
	}

	public void removeAll(){
		items.clear();
	}
	
	public void removeItem(int idx){
		items.remove(idx);
	}
}
