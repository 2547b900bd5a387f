/*
 * Posts one new point-of-interest comment to the server and, on success, adds it to the list on
 * screen. onPreExecute shows a cancellable progress dialog. doInBackground encodes the item into a
 * key=value body, sends it through uploadFile, and passes the reply back via publishProgress
 * together with the list, item and text field. onProgressUpdate then dismisses the dialog, reports
 * failure or success through SoundPlayerControler, and on success updates the adapter and clears
 * the input. The Context must be able to host a dialog, such as the calling activity.
 */
package com.evleria.ugc.poi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.tts.SoundPlayerControler;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * <p>
 * 提交UGC信息
 * </p>
 */
public class SubmitCommentAsyncTask extends AsyncTask<Object, Object, Void> {
	private Context m_Context;
	/**
	 * Created in onPreExecute and dismissed in onProgressUpdate; null until the task starts.
	 */
	private ProgressDialog m_ProgressDialog = null;

	public SubmitCommentAsyncTask(Context context) {
		m_Context = context;
	}

	@Override
	protected void onPreExecute() {
		m_ProgressDialog = new ProgressDialog(m_Context);
		m_ProgressDialog.setTitle("提示");
		m_ProgressDialog.setMessage("正在向服务器提交评论,请稍候...");
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels the task with interruption allowed, so a running
				// request may be abandoned.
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
		ListView commentListView = (ListView) params[0];
		PoiCommentItem item = (PoiCommentItem) params[1];
		EditText edit = (EditText) params[2];
		// Always 0 here, so the anonymity field sent is fixed.
		int anony = 0;

		// Numeric fields are appended as they are; only the text fields go through URLEncoder.
		StringBuffer sbf = new StringBuffer().append("flag=2&localid=").append(item.getLocalId());
		sbf.append("&mapid=").append(item.getMapId());
		sbf.append("&city=").append(item.getCity());
		sbf.append("&x=").append(item.getX());
		sbf.append("&y=").append(item.getY());
		sbf.append("&grade=").append(item.getGrade());
		sbf.append("&anony=").append(anony);
		// The one-argument encode uses the platform default charset, while name and content below
		// are encoded explicitly as UTF-8.
		sbf.append("&imsi=").append(URLEncoder.encode(item.getImsi()));

		// If the encoding exception fires, the remaining fields are skipped and the shorter body
		// is still sent.
		try {
			sbf.append("&name=").append(URLEncoder.encode(item.getPoiName(), "utf-8"));
			sbf.append("&content=").append(URLEncoder.encode(item.getContent(), "utf-8"));
			sbf.append("&nickname=").append(URLEncoder.encode(item.getNickName()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A null result stands for any failure inside uploadFile.
		String result = uploadFile(sbf.toString());
		// The reply reaches the UI thread through publishProgress rather than onPostExecute, which
		// adds nothing beyond the base call.
		publishProgress(commentListView, item, result, edit);
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		ListView commentListView = (ListView) values[0];
		PoiCommentItem item = (PoiCommentItem) values[1];
		String result = (String) values[2];
		EditText edit = (EditText) values[3];
		if (m_ProgressDialog != null && m_ProgressDialog.isShowing())
			m_ProgressDialog.dismiss();
		// A reply that starts with neither "error" nor "comment=" only dismisses the dialog and
		// shows no message.
		if (result == null || result.startsWith("error")) {
			SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(),
					1, "评论失败!", -1L, false);
		} else if (result.startsWith("comment=")) {
			// The posted item is added only if the adapter doesn't already hold it, and the
			// adapter is set on the list again in case it was created here.
			if (commentListView != null) {
				// 取出ListView当前的ugcAdapter
				PoiCommentListAdapter ugcAdapter = (PoiCommentListAdapter) commentListView.getAdapter();
				// 如果ugcAdapter为空。则新建
				if (ugcAdapter == null)
					ugcAdapter = new PoiCommentListAdapter(m_Context);
				// 如果没有该item则添上
				if (!ugcAdapter.hasItem(item))
					ugcAdapter.addItem(item);
				ugcAdapter.notifyDataSetChanged();
				// 为ListView提供数据ugcAdapter
				commentListView.setAdapter(ugcAdapter);
				commentListView.refreshDrawableState();
				// The keyboard is hidden and the field cleared only after a successful post, so
				// after a failure the text stays for another try.
				InputMethodManager inputMethod = (InputMethodManager) MainInfo.GetInstance().getNaviControler()
						.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethod.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				edit.setText("");
			}
			SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(),
					1, "评论成功!", -1L, false);
		}

	}

	/**
	 * 向服务器提交评论请求
	 * 
	 * @param request
	 *            要提交的请求参数
	 * @return 服务器的响应，失败时为null
	 */
	private String uploadFile(String request) {
		URL url;
		URLConnection con = null;
		DataOutputStream ds = null;
		InputStream is = null;
		try {
			// The endpoint is the UGC_server string resource with the servlet path appended.
			url = new URL(m_Context.getString(R.string.UGC_server) + "UGC/PoiCommentServlet");
			con = url.openConnection();
			// Enabling output makes an HTTP connection send the body as a POST.
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			ds = new DataOutputStream(con.getOutputStream());
			ds.write(request.toString().getBytes("UTF-8"));
			ds.flush();
			StringBuffer response = new StringBuffer();
			is = con.getInputStream();
			int ch;
			// Reads until end of stream, turning each byte into one char.
			while ((ch = is.read()) != -1) {
				response.append((char) ch);
			}

			ds.close();
			is.close();
			return response.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(ds);
			closeQuietly(is);
			if (con instanceof HttpURLConnection)
				((HttpURLConnection) con).disconnect();
		}

		return null;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
