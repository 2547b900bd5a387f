/*
 * List adapter over an in-memory list of LocalPhotoItem entries. Each entry is shown as a
 * LocalPhotoItemView built from its bitmap, name and two flags. Items are added at the end or
 * replaced by position, and the position also serves as the item id.
 */
package com.evleria.ugc.photo.logic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evleria.ugc.photo.LocalPhotoItemView;

import java.util.ArrayList;

public class LocalPhotoAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<LocalPhotoItem> items;
	
	public LocalPhotoAdapter(Context context) {
		this.context = context;
		items = new ArrayList<LocalPhotoItem>();	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a new view on every call; convertView is not reused.
		LocalPhotoItem item = items.get(position);
		LocalPhotoItemView iv = new LocalPhotoItemView(context, item.bm, item.itemName,item.isGps,item.isUpload);
		return iv;
	}
	
	public void addItem(LocalPhotoItem item) {
		items.add(item);
	}
	/*
	 * 修改一个item
	 */
	public void updItem(int itemid,LocalPhotoItem item) {
		// itemid must be between 0 and getCount() - 1, or ArrayList.set throws.
		items.set(itemid, item);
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
