/*
 * Downloads the comments of one photo and shows them in a UGCNoScrollListView. doInBackground
 * builds the ShowCommentServlet URL from the photo's pid and fetches the reply with getInput2. It
 * then publishes the view, the photo item and the raw text. onProgressUpdate fills commentList
 * through parser and getOneComment, attaches a new UGCCommentListAdapter and posts the row count
 * to the Handler as message 19. commentList starts as an empty list, so a failed fetch still
 * attaches an adapter with no rows.
 */
package com.evleria.ugc2.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.navi.Constant;
import com.evleria.navi.R;
import com.evleria.ugc2.adapter.UGCCommentListAdapter;
import com.evleria.ugc2.data.UGCCommentItem;
import com.evleria.ugc2.data.UGCPhotoItem;
import com.evleria.ugc2.view.UGCNoScrollListView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 该类负责从服务器获取评论数据列表
 */
public class GetPhotoCommentsAsyncTask extends AsyncTask<Object, Object, Void> {

	private Context m_Context;

	private String m_strCommentUrl;
	
	/**
	 * Replaced by a fresh list on each parsed reply; stays the initial empty list when the reply
	 * is null, empty or starts with "error".
	 */
	private ArrayList<UGCCommentItem> commentList = new ArrayList<UGCCommentItem>();

	private Handler handler;

	public GetPhotoCommentsAsyncTask(Context c) {
		m_Context = c;
	}

	public GetPhotoCommentsAsyncTask(Context c, Handler h) {
		m_Context = c;
		handler = h;
	}

	@Override
	protected Void doInBackground(Object... params) {
		// params[0] is the list view, passed through unchanged to the UI step, and params[1] is
		// the UGCPhotoItem.
		UGCPhotoItem item = (UGCPhotoItem) params[1];
		StringBuffer sbf = new StringBuffer()
							.append(m_Context.getString(R.string.UGC_server))
							.append("UGC/ShowCommentServlet?pid=")
							.append(item.getPid());
		sbf.append("&imsi=");
		sbf.append(URLEncoder.encode(Constant.Acount_imsi));
		sbf.append("&version=2");
		m_strCommentUrl = sbf.toString();
		String resultValue = getInput2(m_strCommentUrl);
		publishProgress(params[0], item, resultValue);
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		UGCNoScrollListView commentListView = (UGCNoScrollListView) values[0];
		UGCPhotoItem item = (UGCPhotoItem) values[1];
		String resultValue = (String) values[2];
		if (resultValue != null) {
			parser(resultValue, item.getPid());
		}
		if (commentList != null) {
			// 构造adapter对象
			UGCCommentListAdapter commentAdapter = new UGCCommentListAdapter(m_Context);
			// 设置数据源
			commentAdapter.setCommentList(commentList);
			commentListView.setAdapter(commentAdapter);
			commentListView.refreshDrawableState();
			if (handler != null) {
				Message msg = new Message();
				msg.what = 19;
				// Counted after setAdapter, so arg1 is the number of comments just bound.
				msg.arg1 = commentListView.getCount();
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 传入String型的URL,从URL地址获取资源并转化成String返回
	 * 
	 * @param strUrl
	 *            资源访问的URL地址
	 * @return 从URL地址获取到的资源转化为String
	 * 
	 */
	private String getInput2(String strUrl) {
		String sflow = null;
		HttpClient httpdef = null;
		try {

			// The URL from doInBackground contains "?", so the first branch adds "&imsi=" with
			// Constant.imsi after the Acount_imsi value already there.
			if (strUrl.indexOf("?") > -1) {
				strUrl = strUrl + "&imsi=" + URLEncoder.encode(Constant.imsi);
			} else {
				strUrl = strUrl + "?&imsi=" + URLEncoder.encode(Constant.imsi);
			}

			URL url = new URL(strUrl);
			httpdef = new DefaultHttpClient();
			HttpGet pageGet = new HttpGet(url.toURI());
			HttpResponse res = httpdef.execute(pageGet);
			// Replies with status 400 or above return null, which onProgressUpdate treats as no new
			// comments.
			if (res.getStatusLine().getStatusCode() < 400) {
				InputStream in = res.getEntity().getContent();

				if (res.getEntity().getContentLength() <= 0) 
				{
					int count = in.available();
				}

				int nCurrent;
				ByteBuffer buf;
				BufferedInputStream inBuffer = new BufferedInputStream(
						in, 1024);
				int nOffset = 0;
				byte[] data = new byte[1024];
				nCurrent = inBuffer.read(data, nOffset, data.length
						- nOffset);
				// Same growth scheme as the photo list: 1024 bytes, plus 256 whenever full, so a
				// 1300-byte reply ends in a 1536-byte array.
				while (nCurrent != -1) {
					nOffset += nCurrent;
					// 缓冲区已满时扩容
					if (nOffset >= data.length) {
						byte[] dataT = new byte[data.length + 256];
						buf = ByteBuffer.wrap(dataT);
						buf.put(data, 0, nOffset);
						data = dataT;
					}
					nCurrent = inBuffer.read(data, nOffset, data.length
							- nOffset);
				}
				sflow = new String(data, 0, nOffset, "UTF-8").trim();
				in.close();
				inBuffer.close();
			} else {
				return null;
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

	/**
	 * 解析从服务器上得到的评论字符串
	 * 
	 * @param sComment
	 *            从服务器获取到的评论
	 * @param pid
	 *            照片ID
	 * @return 一个存储UGCCommentItem的List数组
	 */
	private List<UGCCommentItem> parser(String sComment, int pid) {
		// onProgressUpdate ignores the return value; the parsed comments reach the adapter only
		// through commentList.
		if (sComment == null || sComment.equals("") || sComment.startsWith("error")) {
			return null;
		} else {
			if(sComment!=null){
				commentList = new ArrayList<UGCCommentItem>();
				//将传过来的字符串进行解析
				String[] items = sComment.split("\\|");
				// Walks the records from last to first, so the list is in reverse server order:
				// "a|b|c" yields c, b, a.
				for(int i = items.length - 1;i >= 0 ;i--){
					UGCCommentItem comment = getOneComment(pid, items, i);
					commentList.add(comment);
				}
			}
			return commentList;
		}
	}

	/**
	 * 根据解析出来的评论列表(items)和指定的索引号(i)进行评论的还原
	 * 
	 * @param pid
	 *            指定的图片Pid
	 * @param items
	 *            解析出来的评论列表
	 * @param i
	 *            需要还原的索引号
	 * @return 还原成一个评论信息出来的对象
	 */
	private UGCCommentItem getOneComment(int pid, String[] items, int i) {
		// Field 0 is skipped, and each later field is split at its first '=', so a value may
		// itself contain '='. Example: "x$ID=3$Comment=ok$REVIEW_COUNT=2" gives cid 3, content
		// "ok" and review count 2.
		String[] fields = items[i].split("\\$");
		
		//里面所包含的字段
		int id = 0;
		String subject = null;
		String nickname = null;
		String date = null;
		String content = null;
		int review_count = 0;
		
		for(int j = 1; j < fields.length;j++){
			int flag = fields[j].indexOf("=");
			if (flag != -1){
				String fieldTemp = fields[j].substring(0,flag);
				String valueTemp = fields[j].substring(flag + 1);
				// A non-numeric REVIEW_COUNT or ID throws NumberFormatException, which nothing on
				// this path catches, so it leaves onProgressUpdate.
				if (valueTemp != null && !valueTemp.equals("")){
					if(fieldTemp.equals("REVIEW_COUNT"))//点赞数
					{
						review_count = Integer.parseInt(valueTemp);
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
						content = valueTemp;
					}
					if(fieldTemp.equals("ID")){
						id = Integer.parseInt(valueTemp);
					} else if(fieldTemp.equals("NICKNAME")){
						nickname = valueTemp;
					} else if(fieldTemp.equals("Desription")){
					} else if(fieldTemp.equals("Subject")){
						subject = valueTemp;
					}
				}
			}
		}
		
		UGCCommentItem comment = new UGCCommentItem();
		comment.setCid(id);
		// pid comes from the caller rather than the record, tying every comment to the photo that
		// was requested.
		comment.setPid(pid);
		comment.setSubject(subject);
		comment.setUsername(nickname);
		comment.setContent(content);
		comment.setPublishTime(date);
		comment.setReviewCount(review_count);
		return comment;
	}

}
