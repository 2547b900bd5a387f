/*
 * Shows the comments for one point of interest passed in the launching intent and lets the user
 * post a new one. onCreate fills a PoiCommentItem from the intent's "poi" extra and starts
 * GetPoiCommentsAsyncTask to load comments into the list. The submit button builds a second item
 * with the typed text and hands it to SubmitCommentAsyncTask. Both tasks work on the same ListView
 * and its PoiCommentListAdapter. The loader also gets m_Handler, where a MSG_NETERROR message
 * raises the network-error dialog built in onCreateDialog.
 */
package com.evleria.ugc.poi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.NavitoActivity;
import com.evleria.navi.R;
import com.evleria.navi.obj.PoiBase;
import com.evleria.personal.AmountTools;

/**
 * <P>
 * 查看兴趣点评论界面
 * </P>
 */
public class ShowPoiCommentActivity extends NavitoActivity {
	private final int DIALOG_ID_EMPTY = 0x100;
	private final int DIALOG_ID_NETERROR = 0x101;
	public static final int MSG_NETERROR = 0x200;
	private PoiCommentItem m_PoiItem;
	private PoiBase poi;
	/**
	 * Runs on the thread that created the activity, so background work can raise dialogs by
	 * sending messages; removeDialog first drops any cached instance so that showDialog builds a
	 * fresh one through onCreateDialog.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NETERROR:
				removeDialog(DIALOG_ID_NETERROR);
				showDialog(DIALOG_ID_NETERROR);
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainInfo.GetInstance().setScreenOn(getWindow());
		// requestWindowFeature has to come before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uicomment);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		m_PoiItem = new PoiCommentItem();
		Intent intent = getIntent();
		// Without the extra, m_PoiItem keeps only the defaults from its constructor, and the list
		// is still loaded with that item.
		if (intent.getSerializableExtra("poi") != null) {
			poi = (PoiBase) intent.getSerializableExtra("poi");
			m_PoiItem.setPoiName(poi.name);
			m_PoiItem.setX(poi.x);
			m_PoiItem.setY(poi.y);
			String[] getCityInfo = MainInfo.GetInstance().getNaviControler().getCityInfo(poi.x, poi.y);
			if (getCityInfo != null) {
				// The city code is parsed from the first element of the array returned for these
				// coordinates, and it stays unset when no info comes back.
				m_PoiItem.setCity(Integer.parseInt(getCityInfo[0]));
			}
			m_PoiItem.setImsi(Constant.imsi);
			AmountTools tools = new AmountTools();
			// Falls back to the fixed anonymous nickname when no registered name is available.
			m_PoiItem.setNickName(tools.getRegisterName() == null ? "匿名" : tools.getRegisterName());
			m_PoiItem.setLocalId(poi.id);
			m_PoiItem.setMapId(getMapId(poi.x, poi.y));
		}
		final ListView commentListView = (ListView) findViewById(R.id.poicomment);
		commentListView.setCacheColorHint(0);
		commentListView.setScrollingCacheEnabled(false);
		// Loads the existing comments off the UI thread; the task receives the list view, the
		// lookup item and the number 3, plus the handler.
		new GetPoiCommentsAsyncTask(ShowPoiCommentActivity.this, m_Handler).execute(commentListView, m_PoiItem, 3);
		final EditText edit = (EditText) findViewById(R.id.poieditcomment);
		final Button submitbtn = (Button) findViewById(R.id.submit);
		submitbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Text made only of whitespace counts as empty: it just shows the warning dialog
				// and nothing is sent.
				if (edit.getText().toString().trim().equals("")) {
					showDialog(DIALOG_ID_EMPTY);
				} else if (poi != null) {
					PoiCommentListAdapter ugcAdapter = (PoiCommentListAdapter) commentListView.getAdapter();
					// A fresh item is built on every submit, so the posted text never leaks into
					// the lookup item; city and grade are not set here.
					PoiCommentItem item = new PoiCommentItem();
					item.setContent(edit.getText().toString());
					item.setPoiName(poi.name);
					item.setX(poi.x);
					item.setY(poi.y);
					item.setImsi(Constant.Acount_imsi);

					AmountTools tools = new AmountTools();
					item.setNickName(tools.getRegisterName() == null ? "匿名" : tools.getRegisterName());
					item.setLocalId(poi.id);
					item.setMapId(getMapId(poi.x, poi.y));
					// Makes sure the list holds an adapter before the task starts, because
					// SubmitCommentAsyncTask reads the adapter back from the list to append the
					// posted comment.
					if (ugcAdapter == null)
						ugcAdapter = new PoiCommentListAdapter(ShowPoiCommentActivity.this);
					commentListView.setAdapter(ugcAdapter);
					commentListView.refreshDrawableState();
					new SubmitCommentAsyncTask(ShowPoiCommentActivity.this).execute(commentListView, item, edit);

				}
			}
		});
		final Button cancelbtn = (Button) findViewById(R.id.cancel);
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 根据经纬度计算mapId
	 * 
	 * @param lon
	 *            经度
	 * @param lat
	 *            纬度
	 * @return 换算的MapId
	 */
	public static long getMapId(long lon, long lat) {
		// Offsets each coordinate, truncates it into a cell index by integer division, then puts
		// the longitude index in the high part by multiplying by 65536 and adds the latitude index
		// below it. For lon=0, lat=0: lonind=648000000/20000=32400, latind=324000000/10000=32400,
		// mapid=32400*65536+32400=2123398800. The two indices stay separable only while latind is
		// below 65536.
		long lonind = (648000000 + lon) / 20000;
		long latind = (324000000 + lat) / 10000;
		long mapid = lonind * 65536 + latind;
		return mapid;
	}

	/**
	 * 创建对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Constant constant = new Constant();
		switch (id) {
		case DIALOG_ID_EMPTY:
			// Both dialogs only offer a button that closes them; the activity creates them once
			// per id and caches them.
			dialog = new AlertDialog.Builder(ShowPoiCommentActivity.this).setIcon(R.drawable.ui_lefticon).setTitle("提示")
					.setMessage("内容不能为空！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
						}
					}).create();
			break;
		case DIALOG_ID_NETERROR:
			dialog = new AlertDialog.Builder(ShowPoiCommentActivity.this).setIcon(R.drawable.ui_lefticon).setTitle("提示")
					.setMessage("网络连接失败，请稍后重试！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
						}
					}).create();
			break;
		default:
			// Ids this class doesn't handle go to the base implementation.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
