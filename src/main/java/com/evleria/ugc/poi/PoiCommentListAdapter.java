/*
 * Supplies comment rows to a ListView from a list of PoiCommentItem. Each row is inflated from
 * uipoicommentitem, and its nickname (with a trailing colon) and content are shown in large text.
 * setCommentList keeps the caller's list by reference, so later changes to that list show through,
 * and getCommentList returns that same list.
 */
package com.evleria.ugc.poi;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleria.navi.FontSizeManager;
import com.evleria.navi.R;

import java.util.ArrayList;

public class PoiCommentListAdapter extends BaseAdapter
{
	private Context m_Context;
	private ArrayList<PoiCommentItem> m_Items;

	public PoiCommentListAdapter(Context context)
	{
		m_Context = context;
		m_Items = new ArrayList<PoiCommentItem>();
	}

	public void addItem(PoiCommentItem item)
	{
		// Inserting at index 0 puts the most recently added comment at position 0.
		m_Items.add(0, item);
	}

	@Override
	public int getCount()
	{
		return m_Items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_Items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is simply the position.
		return position;
	}

	public ArrayList<PoiCommentItem> getCommentList()
	{
		return m_Items;
	}

	public void setCommentList(ArrayList<PoiCommentItem> m_Items)
	{
		this.m_Items = m_Items;
	}

	public boolean hasItem(PoiCommentItem item)
	{
		return m_Items.contains(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater vi = LayoutInflater.from(m_Context);

		// A fresh row view is inflated for every position.
		View view = vi.inflate(R.layout.uipoicommentitem, null);

		PoiCommentItem item = m_Items.get(position);

		if (item != null)
		{
			// A null or empty nickname leaves that text view as it was inflated from the layout;
			// the content below follows the same rule.
			if ((item.getNickName() != null) && (!(item.getNickName().equals(""))))
			{
				TextView tv = (TextView) view.findViewById(R.id.poinickname);
				tv.setText(item.getNickName() + ":");
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(FontSizeManager.LARGESIZE);
			}

			if ((item.getContent() != null) && (!(item.getContent().equals(""))))
			{
				TextView tv = (TextView) view.findViewById(R.id.poicontent);
				tv.setText(item.getContent());
				tv.setTextColor(Color.GRAY);
				tv.setTextSize(FontSizeManager.LARGESIZE);
			}

		}

		return view;
	}
}
