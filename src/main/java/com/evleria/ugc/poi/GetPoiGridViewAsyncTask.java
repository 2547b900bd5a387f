/*
 * Loads the photos of a place from a server and shows them in a grid, in a top image and, for
 * longer lists, in a Handler message. doInBackground downloads the reply with getInput2, which
 * also parses it into photoList, then publishes the grid, the reply and the top image.
 * onProgressUpdate runs on the UI thread: it loads the first photo into the top image, wires a tap
 * on it to PoiImageSwitcher, and fills the grid with at most three photos. photoList becomes null
 * when the reply is empty or starts with "error", and that hides the top image.
 */
package com.evleria.ugc.poi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.navi.R;
import com.evleria.ugc2.adapter.UGCImageListAdapter;
import com.evleria.ugc2.data.UGCPhotoItem;
import com.evleria.ugc2.utils.AsyncLoadImageTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetPoiGridViewAsyncTask extends AsyncTask<Object, Object, Void>
{
	private Context m_Context;
	private ArrayList<UGCPhotoItem> photoList = new ArrayList<UGCPhotoItem>();
	/**
	 * Receives a full copy of photoList before photoList is trimmed to three, so the Handler gets
	 * every photo.
	 */
	private ArrayList<UGCPhotoItem> imageList = new ArrayList<UGCPhotoItem>();	
	private Activity act;

	private String m_StrServerURL;
	private Handler handler;

	public GetPoiGridViewAsyncTask(Activity act, Handler handler)
	{
		this.act = act;
		this.m_Context = act.getApplicationContext();
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Object... params)
	{
		// Expected execute arguments: [0] the GridView, [1] the request URL, [2] the top
		// ImageView.
		GridView girdView = (GridView) params[0];
		m_StrServerURL = (String) params[1];
		ImageView topImage = (ImageView) params[2];
		String resultValue = getInput2(m_StrServerURL);

		publishProgress(girdView, resultValue, topImage);
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values)
	{
		final GridView girdView = (GridView) values[0];
		final String resultValue = (String) values[1];
		final ImageView topImage = (ImageView) values[2];
		
		topImage.setVisibility(View.VISIBLE);
		// If the download failed or returned a status above 400, photoList is still empty rather
		// than null, so the top image stays visible with no picture.
		if (photoList != null)
		{
			if (photoList.size() > 0) // 有图片
			{
				final UGCPhotoItem photoItem = photoList.get(0);			

				topImage.setBackgroundResource(R.drawable.ugc_image_loading);

				new AsyncLoadImageTask(m_Context, true).execute(topImage,
						photoItem.getImgURL());
				topImage.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent();
						intent.putExtra("poiName", photoItem.getImgTitle());
						intent.putExtra("imageItem", photoItem);
						intent.setClass(m_Context, PoiImageSwitcher.class);
						act.startActivityForResult(intent, 0);
					}
				});

				// With five photos, the Handler gets what = 5 and the full list, and the grid
				// shows only indices 0 to 2.
				if (photoList.size() > 3)
				{					

					for (int i = 0; i < photoList.size(); i++)
					{
						imageList.add(i, photoList.get(i));
					}

					handler.sendMessage(handler.obtainMessage(imageList.size(),
							imageList));

					// Removing from the end down to index 3 keeps the remaining indices from
					// shifting during the loop.
					for (int i = photoList.size() - 1; i >= 3; i--)
					{
						photoList.remove(i);
					}
				}

				UGCImageListAdapter ugcImageAdapter = new UGCImageListAdapter(
						m_Context);
				ugcImageAdapter.setPhotoItemList(photoList);
				ugcImageAdapter.StartRefresh(photoList.get(0).getImgURL());
				girdView.setAdapter(ugcImageAdapter);
				girdView.refreshDrawableState();
			}
		} else
			topImage.setVisibility(View.GONE);

		show(resultValue);
	}

	

	private String getInput2(String strUrl)
	{

		String s = null;
		HttpClient httpClient = null;
		try
		{
			URL url = new URL(strUrl);
			httpClient = new DefaultHttpClient();
			HttpGet pageGet = new HttpGet(url.toURI());
			HttpResponse response = null;
			response = httpClient.execute(pageGet);
			int nStatusCode = response.getStatusLine().getStatusCode();
			// Any status below 400 is read as a body.
			if (nStatusCode < 400)
			{
				InputStream is = response.getEntity().getContent();
				String servStat = null;
				long nContLen = response.getEntity().getContentLength();
				if (nContLen <= 0)
				{
					nContLen = is.available();
				}
				int nSize = 1024;
				BufferedInputStream buffer = new BufferedInputStream(is, nSize);

				int nRes, nCount = 0;
				byte[] data = new byte[nSize];

				// 读取全部数据，缓冲区满时扩容
				for (nRes = buffer.read(data, 0, nSize); nRes != -1; nRes = buffer.read(data, nCount, nSize - nCount))
				{
					nCount += nRes;
					if (nCount >= nSize)
					{
						nSize += 256;
						byte[] dataT = new byte[nSize];
						ByteBuffer buf = ByteBuffer.wrap(dataT);
						buf.put(data, 0, nCount);
						data = dataT;
					}
				}

				if (data == null)
					return null;

				// The string covers the whole buffer, and trim strips the unused zero bytes at the
				// end because it drops every character at or below U+0020.
				servStat = new String(data, 0, nSize, "UTF-8").trim();

				// Parsing here, on the background thread, fills photoList before publishProgress
				// reaches the UI thread.
				parserIntoPhotoItems(servStat);
				is.close();
				buffer.close();
				return servStat;
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return s;
	}

	private void parserIntoPhotoItems(String resultValue)
	{

		if ((resultValue != null) && (!resultValue.equals(""))
				&& (!resultValue.startsWith("error")))
		{

			// Each record becomes a UGCPhotoItem even when fields are missing, with 0 for numbers
			// and null for strings.
			String items[] = resultValue.split("\\|");
			for (int i = 0; i < items.length; i++)
			{

				String fields[] = items[i].split("\\$");

				
				int id = 0; // 图片id
				int x = 0;
				int y = 0;
				int userid = 0; // 用户id
				
				int commentNum = 0; //评论数
				
				String subject = null; // 图片标题
				String imgURL = null; // 图片url地址
				String describe = null; // 图片注释
				String nickname = null; // 用户昵称
				String date = null; //评论显示日期
		
				
				// The first field of each record is skipped. A parse failure in CX or CY just
				// leaves 0, but a non-numeric userid, CommentCount or ID throws out to getInput2's
				// catch, which then returns null while photoList keeps the records added so far.
				for (int j = 1; j < fields.length; j++)
				{

					int flag = fields[j].indexOf("=");

					if (flag != -1)
					{
						String fieldTemp = fields[j].substring(0, flag);
						String valueTemp = fields[j].substring(flag + 1);

						if ((valueTemp != null) && (!valueTemp.equals("")))
						{
							
							if (fieldTemp.equals("userid"))
							{
								userid = Integer.parseInt(valueTemp);
							}	
							
							if (fieldTemp.equals("phone"))
							{
							}	
							if (fieldTemp.equals("REVIEW_COUNT"))
							{
								Integer.parseInt(valueTemp);
							}													
							
							if (fieldTemp.equals("CommentCount"))
							{
								commentNum =  Integer.parseInt(valueTemp);
							}							
							if (fieldTemp.equals("ID"))
							{
								id =  Integer.parseInt(valueTemp);
							}						
							
							
							if (fieldTemp.equals("Date"))
							{
								date = valueTemp;								
							}
							
							if (fieldTemp.equals("Comment"))
							{
							}				
							
							
							if (fieldTemp.equals("ID"))
							{
								id = Integer.parseInt(valueTemp);

							} else if (fieldTemp.equals("NICKNAME"))
							{
								nickname = valueTemp;
							} else if (fieldTemp.equals("Desription"))
							{
								describe = valueTemp;
							} else if (fieldTemp.equals("Subject"))
							{
								 subject = valueTemp;
							} else if (fieldTemp.equals("CX"))
							{
								try
								{
									x = Integer.parseInt(valueTemp);
								} catch (Exception e)
								{
								}
							}else if (fieldTemp.equals("CY"))
							{
								try
								{
									y = Integer.parseInt(valueTemp);
								} catch (Exception e)
								{
								}
							}
						}
					}
				}

				// Example: ID 42 gives server + "UGC/PictureShowSV?pid=42&type=0".
				imgURL = new StringBuffer().append(
						m_Context.getString(R.string.UGC_server)).append(
						"UGC/PictureShowSV?pid=").append(id).append("&type=0")
						.toString();
				
				UGCPhotoItem m_PhotoItem = new UGCPhotoItem();
				m_PhotoItem.setPid(id);
				m_PhotoItem.setImgTitle(subject);
				m_PhotoItem.setNickName(nickname);
				m_PhotoItem.setX(x);
				m_PhotoItem.setY(y);
				m_PhotoItem.setImgURL(imgURL);
				m_PhotoItem.setImgDescribe(describe);
				m_PhotoItem.setCommitDate(date);
				m_PhotoItem.setCommentNum(commentNum);
				m_PhotoItem.setUserid(userid);

				photoList.add(m_PhotoItem);

			}

		} else
		{
			photoList = null;
		}
	}

	public void show(String resultValue)
	{
		if (resultValue != null && !resultValue.trim().equals(""))
		{

			if (resultValue.startsWith("error"))
			{
			}

		}
	}

}
