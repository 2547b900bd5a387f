/*
 * Posts a user comment on a photo to the UGC server in the background while a cancellable progress
 * dialog is shown, then updates the comment list and announces the result. execute takes a
 * UGCNoScrollListView and a UGCCommentItem. doInBackground encodes the comment as a form body, and
 * uploadFile posts it and returns the reply. publishProgress carries that reply back to the UI
 * thread, where the dialog is dismissed. The list's adapter must be a UGCCommentListAdapter.
 */
package com.evleria.ugc2.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.tts.SoundPlayerControler;
import com.evleria.ugc2.adapter.UGCCommentListAdapter;
import com.evleria.ugc2.data.UGCCommentItem;
import com.evleria.ugc2.view.UGCNoScrollListView;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class SubmitCommentAsyncTask extends AsyncTask<Object, Object, Void>{
	private Context m_Context;
	private ProgressDialog m_ProgressDialog = null;
	
	public SubmitCommentAsyncTask(Context context) {
		m_Context = context;
	}
	
	@Override
	protected void onPreExecute() {
		// Cancelling the dialog also cancels the task, with interruption of the worker thread.
		m_ProgressDialog = new ProgressDialog(m_Context);
		m_ProgressDialog.setTitle("提示");
		m_ProgressDialog.setMessage("正在向服务器提交评论,请稍候...");
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SubmitCommentAsyncTask.this.cancel(true);
			}
		});
		m_ProgressDialog.show();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}



	@Override
	protected Void doInBackground(Object... params) {
		UGCNoScrollListView commentListView = (UGCNoScrollListView) params[0];
		UGCCommentItem commentItem = (UGCCommentItem) params[1];

		// The body holds pid, mdn, imsi, nickname, flag=UP, comment, date and version=2; nickname
		// and comment pass through String.valueOf, so a null becomes the text "null" before
		// encoding.
		StringBuffer commentRequestString = new StringBuffer().append("pid=").
		append(commentItem.getPid()).append("&mdn=").append(Constant.mdn).append("&imsi=").
		append(URLEncoder.encode(Constant.imsi)).append("&nickname=").append(URLEncoder.encode(String.valueOf(commentItem.getUsername()))).
		append("&flag=UP").append("&comment=").append(URLEncoder.encode(String.valueOf(commentItem.getContent()))).append("&date=").
		append(commentItem.getPublishTime()).append("&version=2");
		
		// The reply reaches the UI through onProgressUpdate; onPostExecute adds nothing.
		String resultValue = uploadFile(commentRequestString.toString());
		publishProgress(commentListView, commentItem, resultValue);
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		UGCNoScrollListView commentListView = (UGCNoScrollListView) values[0];
		UGCCommentItem commentItem = (UGCCommentItem) values[1];
		String resultValue = (String) values[2];
		
		if(m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
			m_ProgressDialog.dismiss();
		}
		
		// A null reply from any network failure, or one starting with "error", counts as failure,
		// and anything else as success; both outcomes are reported through the sound player with
		// the toast handler.
		if(resultValue == null || resultValue.startsWith("error")) {
			SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(), 1, "评论失败!", -1L, false);
		} else {
			UGCCommentListAdapter adapter = (UGCCommentListAdapter) commentListView.getAdapter();
			// hasItem keeps the same comment from being added twice, and setting the same adapter
			// again redraws the list.
			if(! adapter.hasItem(commentItem)) {
				adapter.addItem(commentItem);
			}
			commentListView.setAdapter(adapter);
			commentListView.refreshDrawableState();
			SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(), 1, "评论成功!", -1L, false);
		}
	}

	private String uploadFile(String commentRequestString) {
		URLConnection con = null;
		try {
			URL url = new URL(new StringBuffer().append(
					m_Context.getString(R.string.UGC_server)).append(
							"UGC/ShowCommentServlet").toString());
			// setDoOutput(true) makes the HTTP connection send a POST carrying the body written
			// below.
			con = url.openConnection();
			
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			InputStream is = null;
			try {
				ds.write(commentRequestString.toString().getBytes("UTF-8"));
				ds.flush();
			
				StringBuffer b = new StringBuffer();
				is = con.getInputStream();
				int ch;
				// The reply is read byte by byte, each byte becoming one char, so it is handled as
				// single-byte text.
				while ((ch = is.read()) != -1) {
					b.append((char) ch);
				}

				return b.toString();
			} finally {
				try {
					ds.close();
				} finally {
					if (is != null) {
						is.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (con instanceof HttpURLConnection)
				((HttpURLConnection) con).disconnect();
		}
		return null;
	}

	
}
