/*
 * Fetches one page of photo records from the UGC server, parses them into UGCPhotoItem objects and
 * binds them to a GridView. The list is latest uploads, hot pictures or the user's own.
 * doInBackground builds the request URL from the photo type and the paging fields. getInput2 then
 * downloads the reply and fills photoList through parserIntoPhotoItems before the raw text is
 * published. onProgressUpdate sets up or reuses the adapter, replaces or appends the items, moves
 * the selection and calls show, which reports the outcome to the Handler. photoList and
 * m_photoType carry state between the background and UI steps, so each instance serves one
 * request.
 */
package com.evleria.ugc2.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.GridView;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.navi.Constant;
import com.evleria.navi.R;
import com.evleria.ugc2.UGCMainActivity;
import com.evleria.ugc2.adapter.UGCImageListAdapter;
import com.evleria.ugc2.data.UGCPhotoItem;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetGridViewAsyncTask extends AsyncTask<Object, Object, Void> {
	private Context m_Context;

	/**
	 * Filled by parserIntoPhotoItems; set to null when the reply is empty or starts with "error"
	 * or "max".
	 */
	private ArrayList<UGCPhotoItem> photoList = new ArrayList<UGCPhotoItem>();
	
	private String m_StrServerURL;

	/**
	 * False requests page 0 and replaces the adapter's items; true requests page nPage and appends
	 * to them.
	 */
	private boolean bRefresh = false;
	
	private int nPage = 0;
	
	private UGCImageListAdapter mImageAdapter = null;
	
	private int m_photoType;
	
	private Activity act ;
	
	private Handler handler ;
	
	public GetGridViewAsyncTask(Context c, Handler handlerTemp, Activity at) {
		m_Context = c;
		act = at;
		handler = handlerTemp;
	}	
	public GetGridViewAsyncTask(Context c, Handler handlerTemp, Activity at,
			boolean bRefresh2, UGCImageListAdapter imageAdapter2, int nRefreshNum) {

		m_Context = c;
		act = at;
		handler = handlerTemp;
		
		bRefresh = bRefresh2;
		mImageAdapter = imageAdapter2;
		nPage = nRefreshNum;
		
	}

	@Override
	protected Void doInBackground(Object... params) {
		// params must be the GridView followed by an Integer photo type of 0, 1 or 2.
		GridView girdView = (GridView)params[0];
		m_photoType = (Integer) params[1];
		
		// Any other type leaves m_StrServerURL null; the URL built below then fails to parse and
		// getInput2 returns null.
		switch (m_photoType) {
		case 0:
			// 最新上传的图片
			m_StrServerURL = new StringBuffer()
								.append(m_Context.getString(R.string.UGC_server))
								.append("UGC/ShowLastUploadSV?")
								.append("&imsi=")
								.append(URLEncoder.encode(Constant.Acount_imsi))
								.append("&version=2").toString();
			
			break;
		
		case 1:
			// 热门图片
			m_StrServerURL = new StringBuffer()
								.append(m_Context.getString(R.string.UGC_server))
								.append("UGC/ShowHotPicSV?")
								.append("&imsi=")
								.append(URLEncoder.encode(Constant.Acount_imsi))
								.append("&version=2").toString();
			
			break;
		//我的图片
		case 2:
			m_StrServerURL = new StringBuffer()
								.append(m_Context.getString(R.string.UGC_server))
								.append("UGC/ShowMyPhotoServlet?mdn=")
								.append(Constant.mdn)
								.append("&imsi=")
								.append(URLEncoder.encode(Constant.Acount_imsi))
								.append("&version=2").toString();

			break;
			
		}
		
		// Example: with nVisibleCount 12 and nPage 3 a refresh adds "&page=3&limit=12"; without
		// refresh the page is always 0.
		if(bRefresh){
			m_StrServerURL = new StringBuffer()
								.append(m_StrServerURL)
								.append("&page="+nPage)
								.append("&limit="+UGCMainActivity.nVisibleCount).toString();
		}
		else{
			m_StrServerURL = new StringBuffer()
								.append(m_StrServerURL)
								.append("&page=0")
								.append("&limit="+UGCMainActivity.nVisibleCount).toString();
		}
		
		String resultValue = getInput2(m_StrServerURL);
		publishProgress(girdView, resultValue);
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		GridView gridView = (GridView)values[0];
		String resultValue = (String)values[1];
		// A refresh reuses the adapter passed to the constructor, so appended items join the
		// earlier ones; a new adapter is made only when none was given.
		if (mImageAdapter == null) 
		{
			mImageAdapter = new UGCImageListAdapter(m_Context);
		}
		mImageAdapter.setLoadHandler(handler);
		gridView.setAdapter(mImageAdapter);
		// With nothing parsed, the adapter is still attached but its items stay unchanged; only
		// show reports the result.
		if (photoList == null || photoList.size() == 0)
		{
			
		}
		else
		{
			if(!bRefresh)
			{
				mImageAdapter.setPhotoItemList(photoList);
				mImageAdapter.notifyDataSetChanged();
			}
			else if(bRefresh && mImageAdapter != null)
			{	
				mImageAdapter.addPhotoItemList(photoList);
				mImageAdapter.notifyDataSetChanged();
				
				// Moves the selection one and a half pages back from the end; with 60 items and
				// nVisibleCount 12 it becomes 60 - 12*3/2 = 42.
				gridView.setSelection(gridView.getCount() - UGCMainActivity.nVisibleCount * 3/2);
			}
			// 第一页数据
			if(nPage == 0 || nPage == 1){
				// 回到列表顶部
				gridView.setSelection(0);
			}
			// photoList holds at least one item here, so reading index 0 cannot go out of range.
			mImageAdapter.StartRefresh(photoList.get(0).getImgURL());
		}
		
		show(resultValue);
	}

	/**
	 * Replies with status below 400 are read in full as UTF-8 and parsed into photoList before
	 * the text is returned. 400 and up return null without parsing. Any exception returns null,
	 * leaving photoList with whatever items were added before it.
	 */
	private String getInput2(String strUrl) {
		String sflow = null;
		HttpClient httpdef = null;
		try {
			URL url = new URL(strUrl);
			httpdef = new DefaultHttpClient();
			HttpGet pageGet = new HttpGet(url.toURI());
			HttpResponse res = httpdef.execute(pageGet);
			if (res.getStatusLine().getStatusCode() < 400) {
				InputStream in = res.getEntity().getContent();
				if (res.getEntity().getContentLength() <= 0) 
				{
					int count = in.available();
				}

				BufferedInputStream inBuffer = new BufferedInputStream(in,
						1024);
				int nOffset = 0;
				int nCurrent;
				// The buffer starts at 1024 bytes, and whenever it fills, its bytes are put into
				// an array 256 bytes larger; a 1500-byte reply grows it 1024, 1280, 1536.
				byte[] data = new byte[1024];
				nCurrent = inBuffer.read(data, 0, data.length);
				while (nCurrent != -1) {
					nOffset += nCurrent;
					// 缓冲区已满时扩容
					if (nOffset >= data.length) {
						byte[] dataT = new byte[data.length + 256];
						ByteBuffer buf;
						buf = ByteBuffer.wrap(dataT);
						buf.put(data, 0, nOffset);
						data = dataT;
					}
					nCurrent = inBuffer
							.read(data, nOffset, data.length - nOffset);
				}
				// Trimming strips leading whitespace so the "error" and "max" prefix checks in
				// parserIntoPhotoItems and show see the first real character.
				sflow = new String(data, 0, nOffset, "UTF-8").trim();
				parserIntoPhotoItems(sflow);

				in.close();
				inBuffer.close();
			} 
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (httpdef != null)
				httpdef.getConnectionManager().shutdown();
		}
		return sflow;
	}

	private void parserIntoPhotoItems(String resultValue) {
		if(resultValue == null || resultValue.equals("") || resultValue.startsWith("error") || resultValue.startsWith("max")){
			photoList = null;
			
		}else{
			
			//将传过来的字符串进行解析
			String[] items = resultValue.split("\\|");
			for(int i = 0;i < items.length ;i++){
				String[] fields = items[i].split("\\$");
				
				//里面所包含的字段
				int id = 0;
				String subject = null;
				String nickname = null;
				int lon = 0;
				int lat = 0;
				String describe = null;
				String date = null;
				int commentCount = 0;
				int userid = 0;
				
				for(int j = 1; j < fields.length;j++){
					int flag = fields[j].indexOf("=");
					if (flag != -1){
						String fieldTemp = fields[j].substring(0,flag);
						String valueTemp = fields[j].substring(flag + 1);
						// Empty values are skipped, so those fields keep their defaults of 0 or
						// null. A non-numeric ID, userid or CommentCount throws from parseInt,
						// ending the parse in getInput2's catch; only CX and CY fall back to 0.
						if (valueTemp != null && !valueTemp.equals("")){
							if(fieldTemp.equals("userid"))
							{
								userid =Integer.parseInt(valueTemp);
							}
							if(fieldTemp.equals("phone"))//手机号码
							{
							}
							if(fieldTemp.equals("REVIEW_COUNT"))//点赞数
							{
								int nCount = Integer.parseInt(valueTemp);
							}
							if(fieldTemp.equals("CommentCount"))
							{
								commentCount = Integer.parseInt(valueTemp);  //评论数
							}
							if(fieldTemp.equals("ID"))
							{
								id = Integer.parseInt(valueTemp);   //id
							}
							if(fieldTemp.equals("Date"))
							{
								date = valueTemp;    //日期
							}
							if(fieldTemp.equals("Comment"))//评论
							{
							}
							if(fieldTemp.equals("ID")){
								id = Integer.parseInt(valueTemp);
							} else if(fieldTemp.equals("NICKNAME")){
								nickname = valueTemp;
							} else if(fieldTemp.equals("Desription")){
								describe = valueTemp;
							} else if(fieldTemp.equals("Subject")){
								subject = valueTemp;
							} else if(fieldTemp.equals("CX")){
								try{
									lon = Integer.parseInt(valueTemp);
								}catch(Exception e){
								}
							} else if(fieldTemp.equals("CY")){
								try{
									lat = Integer.parseInt(valueTemp);
								}catch(Exception e){
								}
							}
						}
					}
				}
				//获取图片url
				String imgURL = new StringBuffer().append(m_Context.getString(R.string.UGC_server))
										.append("UGC/PictureShowSV?pid=")
										.append(id)
										.append("&type=0").toString();
				//将解析后的数据传入PhotoItem中
				UGCPhotoItem photoItem = new UGCPhotoItem();
				photoItem.setPid(id);
				photoItem.setImgTitle(subject);
				photoItem.setNickName(nickname);
				photoItem.setX(lon);
				photoItem.setY(lat);
				photoItem.setImgURL(imgURL);
				// Items from the user's own list (type 2) get flag 1; all others get -1.
				if (m_photoType == 2)
					photoItem.setFlag(1);
				else
					photoItem.setFlag(-1);
				photoItem.setImgDescribe(describe);
				photoItem.setCommitDate(date);
				photoItem.setCommentNum(commentCount);
				photoItem.setUserid(userid);
				photoList.add(photoItem);
			}
		}
	}
	
	/**
	 * Always posts message 4 with photoList, which may be null, first. An empty or "error" reply
	 * then posts 6 on a first load, or 513 on a refresh with nPage above 0. A "max" reply posts
	 * 515 only when nPage is above 0. handler must not be null.
	 */
	public void show(String value){
		handler.sendMessage(handler.obtainMessage(
				4,photoList));
		if(value == null || value.trim().equals("")){
			if(!bRefresh)
				handler.sendMessage(handler.obtainMessage(
						6));
			else if(nPage>0)
				handler.sendMessage(handler.obtainMessage(
						UGCMainActivity.MSG_REFRESH_NET_ERROR));
		}else if(value.startsWith("error")){
			if(!bRefresh)
				handler.sendMessage(handler.obtainMessage(
						6));
			else if(nPage>0)
				handler.sendMessage(handler.obtainMessage(
						UGCMainActivity.MSG_REFRESH_NET_ERROR));
		}else if(value.startsWith("max")){
			if(nPage>0)	//不在首页时发出“没有更多数据”的提示 
				handler.sendMessage(handler.obtainMessage(
								UGCMainActivity.MSG_REFRESH_OVER));
		}		
	}
}
