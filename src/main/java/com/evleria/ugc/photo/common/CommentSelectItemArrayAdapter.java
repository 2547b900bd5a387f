/*
 * Backs a list widget with an in-memory list of SelectItem entries and builds a
 * CommentSelectItemView for each row from the entry's fields. Rows can be inserted at an index,
 * appended or replaced by index, and each row's id is its position.
 */
package com.evleria.ugc.photo.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evleria.navi.SelectItem;

import java.util.ArrayList;

public class CommentSelectItemArrayAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SelectItem> items;

	public CommentSelectItemArrayAdapter(Context ctx) {
		context = ctx;
		items = new ArrayList<SelectItem>();
	}

	/**
	 * convertView is ignored, so a new row view is built on every call and none is reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectItem item = items.get(position);
		CommentSelectItemView iv = new CommentSelectItemView(context,
				item.drawable, item.itemName, item.itemDescribe, item.hasLeaf,
				item.resid, item.color);
		return iv;
	}

	/**
	 * A position outside 0..size is dropped without notice. A position equal to size appends the
	 * item.
	 */
	public void addItem(int position, SelectItem item) {
		if (position >= 0 && position <= items.size()) {
			items.add(position, item);
		}
	}

	public void addItem(SelectItem item) {
		items.add(item);
	}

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

	@Override
	public long getItemId(int position) {
		return position;
	}
}
