/*
 * Fetches the comments of one point of interest in the background and delivers them on the UI
 * thread. doInBackground builds a servlet URL from the UGC_server string resource, the flag and
 * the item's local and map ids, downloads the reply, and passes it through publishProgress.
 * onProgressUpdate then either parses a count and sends it to the Handler (flag 1) or parses a
 * comment list into a new adapter on the given ListView (flag 3). Replies are records separated by
 * '|', each made of '$'-separated key=value fields.
 */
package com.evleria.ugc.poi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ListView;

import com.evleria.navi.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class GetPoiCommentsAsyncTask extends AsyncTask<Object, Object, Void> {

	private Context m_Context;
	private Handler handler;
	private String m_strCommentUrl;

	/**
	 * Written in doInBackground before publishProgress and read in onProgressUpdate to choose how
	 * the reply is parsed.
	 */
	private int  m_flagType;
	private ArrayList<PoiCommentItem> commentList = new ArrayList<PoiCommentItem>();

	public GetPoiCommentsAsyncTask(Context context)
	{
		this.m_Context = context;
	}
	
	public GetPoiCommentsAsyncTask(Context context, Handler handler)
	{
		this.m_Context = context;
		this.handler = handler;
	}
	@Override
	protected Void doInBackground(Object... params)
	{
		// Expected execute arguments: [0] the ListView, [1] the PoiCommentItem, [2] the Integer
		// flag.
		PoiCommentItem item = (PoiCommentItem) params[1];
		m_flagType = (Integer) params[2];

		// Example: localid 12, mapid 5 and flag 3 give server +
		// "UGC/PoiCommentServlet?flag=3&localid=12&mapid=5".
		StringBuffer sbf = new StringBuffer().append(m_Context
				.getString(R.string.UGC_server)).append(
				"UGC/PoiCommentServlet?flag=").append(m_flagType);
		sbf.append("&localid=").append(item.getLocalId());
		sbf.append("&mapid=").append(item.getMapId());

		m_strCommentUrl = sbf.toString();
		String resultValue = PoiNetTools.getInput2(m_strCommentUrl);

		// The ListView and item are handed back unchanged, because only onProgressUpdate may touch
		// the view.
		publishProgress(params[0], item, resultValue);
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values)
	{
		ListView commentListView = (ListView) values[0];
		PoiCommentItem item = (PoiCommentItem) values[1];
		String resultValue = (String) values[2];

		if (resultValue != null)
		{
			switch (m_flagType)
			{
				// The message carries the count as what and the string "commentNum" as obj.
				case 1:		// 评论数
					int nNum = parserNum(resultValue);
					
					if (handler != null)
						handler.sendMessage(handler.obtainMessage(nNum, "commentNum"));
					break;
				case 3:		// 评论列表
					parserList(resultValue);
					// A reply that gives no comments leaves the ListView's current adapter in
					// place.
					if (commentList.size() != 0)
					{
						PoiCommentListAdapter adapter = new PoiCommentListAdapter(m_Context);
						adapter.setCommentList(commentList);	
	
						commentListView.setAdapter(adapter);
						commentListView.refreshDrawableState();
					}
	
					break;
			}

		} else
		{
			//网络错误
			if(handler!=null)	
			handler.sendEmptyMessage(512);
		}

	}

	private int parserNum(String result)
	{
		// An empty reply or one starting with "error" counts as zero; anything else goes straight
		// to Integer.parseInt.
		if ((result != null) && (!result.equals("")) && (!result.startsWith("error")) && (result != null))
		{
			return Integer.parseInt(result);
		} else
			return 0;

	}

	private List<PoiCommentItem> parserList(String sComment)
	{

		if ((sComment != null) && (!sComment.equals("")) && (!sComment.startsWith("error")))
		{
			// A fresh list is built for each parse, and the adapter receives that same list.
			commentList = new ArrayList<PoiCommentItem>();
			if (sComment != null)
			{

				// The separators are escaped because '|' and '$' are regex metacharacters;
				// "a$NICKNAME=Bob$Comment=Hi|b$Comment=Ok" yields two comments.
				String items[] = sComment.split("\\|");

				for (int i = 0; i < items.length; i++)
				{
					PoiCommentItem comment = getOneComment(items, i);
					commentList.add(comment);
				}

			}

			return commentList;
		} else
			return null;

	}

	private PoiCommentItem getOneComment(String[] items, int i)
	{

		String fields[] = items[i].split("\\$");

		String content = null;
		String nickname = null;

		// j starts at 1, so the first field of every record is skipped; fields with no '=' or with
		// an empty value are ignored.
		for (int j = 1; j < fields.length; j++)
		{

			// Only the first '=' splits key from value, so a value may itself contain '='.
			int flag = fields[j].indexOf("=");

			if (flag != -1)
			{
				String fieldTemp = fields[j].substring(0, flag);
				String valueTemp = fields[j].substring(flag + 1);

				if ((valueTemp != null) && (!valueTemp.equals("")))
				{

					if (fieldTemp.equals("ID"))
					{
						Integer.parseInt(valueTemp);
					}
					if (fieldTemp.equals("Date"))
					{ 
					}
					if (fieldTemp.equals("Comment"))
					{
						// URL-decodes the value, so "Hi%20there" is stored as "Hi there".
						content = URLDecoder.decode(valueTemp);
					}

					if (fieldTemp.equals("ID"))
					{
						Integer.parseInt(valueTemp);

					} else
					{
						if (fieldTemp.equals("NICKNAME"))
						{
							nickname = URLDecoder.decode(valueTemp);
						}

					}

				}
			}
		}

		PoiCommentItem comment = new PoiCommentItem();

		comment.setNickName(nickname);
		comment.setContent(content);
		return comment;

	}

}
