/*
 * Adapter that fills the history list. Its constructor asks FeedbackMgr for this device's feedback
 * on a worker thread, and the list stays empty until the reply reaches the handler on the main
 * thread. The handler then either replaces the rows and refreshes the view, or shows an error
 * dialog chosen from the result code and the time elapsed. Each row shows an entry's content and
 * its send time as yyyy-MM-dd HH:mm:ss.
 */
package com.evleria.navi.feedback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleria.navi.Constant;
import com.evleria.navi.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FeedbackListAdapter extends BaseAdapter {

	Context m_context;

	private LayoutInflater mInflater;

	private FeedbackMgr mFeedbackMgr = null;

	private List<FeedbackObj> m_list = new ArrayList<FeedbackObj>();
	
	/**
	 * Construction time in milliseconds; the handler compares against it to tell a slow network
	 * failure from a quick one.
	 */
	private Long timestamp;
	
	private SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private static final int FEEDBACK_CODE     = 0x01;
	
	public FeedbackListAdapter(Context context) {
		m_context = context;
		mInflater = LayoutInflater.from(context);
		mFeedbackMgr = new FeedbackMgr(context);
		timestamp = System.currentTimeMillis();
		// The fetch starts here, so the first getCount returns 0; the handler field is already
		// built and tied to the constructing thread's looper.
		mFeedbackMgr.getMyFeedbacks(handler.obtainMessage(FEEDBACK_CODE));
		Constant.getDialog(context, "正在获取历史评价记录,请稍后");
	}

	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a view is inflated only when none is offered, and its TextViews are
		// cached in a ViewHolder tag so reuse skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.feedback_conversation_history_item, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.sendtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.content.setText(m_list.get(position).getContent());
		Object time = m_list.get(position).getTime();
		// Time is null when the server sent none or it failed to parse, and then shows as empty
		// text.
		holder.time.setText(time == null ? "" : dateformat.format(time));

		return convertView;
	}

	static class ViewHolder {
		TextView content;
		TextView time;
	}

	public void onDestroy() {
		mFeedbackMgr.calcel();
	}
	
	private Handler handler = new Handler() {
		// 转发命令给当主线程
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FEEDBACK_CODE: { //获取历史回复
				// Closes whatever progress dialog the shared Constant field holds, and clears it
				// so it is not cancelled twice.
				if (Constant.progressDialog != null) {
                    Constant.progressDialog.cancel();
					Constant.progressDialog = null;
                }
				if (msg.arg1 == FeedbackMgr.RESCODE_SUCCESS) {
					List<FeedbackObj> list = (List<FeedbackObj>)(msg.obj);
					// A null or empty reply keeps the current rows, which on the first reply means
					// the list stays empty.
					if (list != null && list.size() > 0) {
						m_list.clear();
						m_list.addAll(list);
						notifyDataSetChanged();
					}
				} else {
					// A network error reported more than 5000 ms after construction shows the
					// timeout dialog. One reported after, say, 2000 ms falls to the last branch
					// and shows the general network error, as do codes like RESCODE_ERRO_XMLPARSE.
					if(FeedbackMgr.RESCODE_ERRO_NET == msg.arg1 && (System.currentTimeMillis() - timestamp) > 5000) { //网络连接卡
						Constant.getDialog(m_context, "网络访问超时,请检查网络.").show();
					} else if (FeedbackMgr.RESCODE_ERRO_SERVER == msg.arg1) {
						Constant.getDialog(m_context, "服务器访问出错,请稍后再试.").show();
					}else{
						Constant.getDialog(m_context, "网络访问错误,请检查网络.").show();
					}
				}

			}break;

			default:
				break;
			}
		}
	};

}
