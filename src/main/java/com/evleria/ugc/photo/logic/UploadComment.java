/*
 * Posts a photo comment or a review to the comment servlet on a background thread. Each
 * constructor shows a cancellable spinner and builds the whole form body up front, choosing the
 * fields and flag: UP for a Comment with pid and mdn, SAVE_REVIEW for a Review with cid. run then
 * writes that body, reads the reply as UTF-8 and reports to the handler with what=1 for success or
 * what=2 for an error reply or a failure.
 */
package com.evleria.ugc.photo.logic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.evleria.navi.R;
import com.evleria.ugc.photo.obj.Comment;
import com.evleria.ugc.photo.obj.Review;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UploadComment extends Thread {
	// 发送handler对象
	private Handler handler;
	// Activity对象
	private Activity act;
	// 消息框
	private ProgressDialog progressDialog = null;
	// 数据实体
	private Comment comment;
	private Review review;
	
	private String request;
	
	/**
	 * Cleared when the user cancels the dialog; only the exception path checks it, so a reply that
	 * arrives after cancelling is still sent to the handler.
	 */
	private boolean isShow = true;

	/**
	 * The request is built once as a form-encoded body. Nickname and content are URL-encoded,
	 * so '&' or '=' in them does not change the fields the server sees.
	 */
	public UploadComment(Handler handler, Activity act, Comment comment,
			String mdn) {
		this.comment = comment;
		this.act = act;
		this.handler = handler;
		progressDialog = new ProgressDialog(act);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("请稍等");
		progressDialog.setMessage("正在上传...");
		progressDialog
				.setOnCancelListener(new ProgressDialog.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						isShow = false;
					}
				});
		progressDialog.show();
		
		StringBuffer sb = new StringBuffer();
		sb.append("pid=" + comment.getPid() + 
				"&mdn=" + mdn + 
				"&nickname=" + encodeParam(comment.getNickname()) + 
				"&flag=UP" + 
				"&comment=" + encodeParam(comment.getContent()) + 
				"&date=" + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
		
		this.request = sb.toString();
	}
	
	/**
	 * Builds a SAVE_REVIEW body keyed by the review's cid; as in the other constructor, the date
	 * is the moment of construction, not of sending.
	 */
	public UploadComment(Handler handler, Activity act, Review review,
			String mdn) {
		this.review = review;
		this.act = act;
		this.handler = handler;
		progressDialog = new ProgressDialog(act);
		progressDialog.setTitle("请稍等");
		progressDialog.setMessage("正在上传...");
		progressDialog
				.setOnCancelListener(new ProgressDialog.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						isShow = false;
					}
				});
		progressDialog.show();
		
		StringBuffer sb = new StringBuffer();
		sb.append("cid=" + review.getCid() + 
				"&nickname=" + encodeParam(review.getNickname()) + 
				"&flag=SAVE_REVIEW" +
				"&review=" + encodeParam(review.getReviewContent()) + 
				"&date=" + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
		
		this.request = sb.toString();
	}
	

	/**
	 * 发送线程
	 * 
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		uploadFile();
	}
	
	/**
	 * String.valueOf turns a null value into the text 'null', which is then encoded and sent; if
	 * UTF-8 is refused, the raw text is returned unencoded.
	 */
	private static String encodeParam(String value) {
		String s = String.valueOf(value);
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
	
	/**
	 * 建立连接
	 */
	private void uploadFile() {
		
		DataOutputStream ds = null;
		InputStream is = null;
		try {
			
			StringBuffer sb = new StringBuffer();
			sb.append(act.getString(R.string.UGC_server));
			sb.append("UGC/ShowCommentServlet");
			URL url = new URL(sb.toString());
			URLConnection con = url.openConnection();

			// 设置是否向httpUrlConnection输出，因为这个是post请求，参数要放在http正文内，因此需要设为true
			con.setDoOutput(true);
			con.setDoInput(true);
			// Post 请求不能使用缓存
			con.setUseCaches(false);
			
			// Opening and writing the output stream is what sends the request; with doOutput set,
			// an HTTP connection issues it as a POST.
			ds = new DataOutputStream(con.getOutputStream());
			ds.write(request.toString().getBytes("UTF-8"));
			ds.flush();
			
			// The spinner goes away once the body is flushed, so no dialog is shown while the
			// reply is awaited.
			progressDialog.dismiss();
			
			StringBuffer b = new StringBuffer();
			
			is = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int ch;
			// The reply is collected as bytes and decoded as UTF-8.
			while ((ch = is.read()) != -1) {
				bos.write(ch);
			}
			b.append(new String(bos.toByteArray(), "UTF-8"));
			ds.close();
			is.close();
			// A reply starting with 'error' is passed on verbatim as what=2; any other reply, even
			// an empty one, becomes what=1 with the reply text.
			if (b.toString().startsWith("error")) {
				Message message = handler.obtainMessage(2, b.toString());
				handler.sendMessage(message);
				return;
			}
			
			Message message = handler.obtainMessage(1, b.toString());
			handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
			progressDialog.dismiss();
			if (isShow) {
				Message message = handler.obtainMessage(2, Integer.valueOf(10));
				handler.sendMessage(message);
			}
		} finally {
			// Close errors here are swallowed, including those from streams already closed above.
			try {
				if (ds != null) ds.close();
			} catch (Exception e) {
			}
			try {
				if (is != null) is.close();
			} catch (Exception e) {
			}
		}
	}
}
