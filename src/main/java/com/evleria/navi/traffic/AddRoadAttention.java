/*
 * Lets the user pick a traffic channel to add a set of road links to, and rename or delete
 * channels. The caller passes parallel int arrays mapid and linkid in the intent extras, where
 * entry i of both names one link. Tapping a channel looks each link up in the map and groups the
 * links by road name. It then adds the groups to that channel through ChannelManager, announces
 * success and closes the screen. Long-pressing opens a menu that leads to the rename or delete
 * dialogs. The adapter asks ChannelManager for the list on every call, so notifyDataSetChanged
 * shows edits at once.
 */
package com.evleria.navi.traffic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.maplet.LinkData;
import com.evleria.maplet.trafinfo.Channel;
import com.evleria.maplet.trafinfo.ChannelManager;
import com.evleria.maplet.trafinfo.RoadAttentionObj;
import com.evleria.maplet.trafinfo.RoadSection;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.tts.SoundPlayerControler;

import java.util.ArrayList;
import java.util.List;

public class AddRoadAttention extends ListActivity {
	public static int m_selectIndex;

	public static long m_selectId = -1;

	private ListView lv;

	private SelectItemListAdapter m_adapter;

	private static final String TAG = "WidgetConfActivity";

	private final int DIALOG_MODIFYCHANNEL = 11;

	private final int DIALOG_CHANGECHANNELNAME = 12;

	private final int DIALOG_DEL = 13;

	/**
	 * Id of the channel last long-pressed. The rename and delete dialogs act on it, and it stays
	 * -1 until a long press.
	 */
	private long m_selectedChannelID = -1;

	int[] mapid = null;

	int[] linkid = null;

	private ChannelManager mChannelMgr = null;

	// 页面创建时调用
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uiwidgetconf);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("请选择一个要添加的频道");

		// Created before the adapter, because every adapter method reads the channel list from it.
		mChannelMgr = new ChannelManager(this);

		getViews();
		setListeners();
		m_adapter = new SelectItemListAdapter(this);
		lv.setAdapter(m_adapter);
		Bundle bundle = this.getIntent().getExtras();
		mapid = bundle.getIntArray("mapid");
		linkid = bundle.getIntArray("linkid");
		// The click handler indexes both arrays with the same i, so missing arrays or unequal
		// lengths close the screen. finish does not return early, so onCreate still runs to its
		// end.
		if (mapid == null || linkid == null || mapid.length != linkid.length) {
			finish();
		}
	}

	private void getViews() {
		lv = getListView();
	}

	private void setListeners() {
		lv.setFocusable(true);
		lv.requestFocus();
		lv.setLongClickable(true);
		lv.setClickable(true);
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// id is the value from getItemId, which is the channel's own id, not the row
				// position.
				Channel cnl = mChannelMgr.getChannelByID(id);
				if (cnl != null) {
					List<RoadAttentionObj> roads = new ArrayList<RoadAttentionObj>();
					for (int i = 0; i < linkid.length; i++) {
						LinkData linkdata = MainInfo.GetInstance().GetMap()
								.MapGetLinkData(mapid[i], linkid[i]);
						if (linkdata != null) {
							// The default name is written into the LinkData itself, so all unnamed
							// links fall into one road group.
							if (linkdata.m_pName == null)
								linkdata.m_pName = "无名路";
							List<RoadSection> list = null;
							// Looks for a group that already has this link's name. Example: links
							// named X, none and X make two groups, X with the first and third
							// sections and 无名路 with the second. Links with no LinkData are
							// skipped.
							for (RoadAttentionObj obj : roads)
								if (obj.getName().equals(linkdata.m_pName))
									list = obj.getRoadList();
							if (list == null) {
								list = new ArrayList<RoadSection>();
								roads.add(new RoadAttentionObj(linkdata.m_pName,
										list));
							}
							// The section goes into the list found above, or into the list just
							// handed to the new RoadAttentionObj.
							list.add(new RoadSection(mapid[i], linkid[i]));
						}
					}
					// All groups are added in one call after the loop, and the list is refreshed
					// before finish closes the screen.
					mChannelMgr.addAttentionRoad(id, roads);
					m_adapter.notifyDataSetChanged();
					SoundPlayerControler
							.getInstance()
							.playInThread(
									MainInfo.GetInstance().getToastHander(),
									3,
									"添加关注路线成功",
									-1L,
									false);
					// 关闭此页面
					finish();
				}
			}
		});
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is kept for the dialogs. removeDialog discards any cached menu so
				// onCreateDialog builds it again, and returning true stops a normal click from
				// following.
				m_selectedChannelID = id;
				removeDialog(DIALOG_MODIFYCHANNEL);
				showDialog(DIALOG_MODIFYCHANNEL);
				return true;
			}
		});
	}

	private class SelectItemListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private Context context;

		public SelectItemListAdapter(Context ctx) {
			context = ctx;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Fetches the channel list on each call and reuses convertView when one is given. The
		 * row's tag holds the Channel it shows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Channel cnl = null;
			List<Channel> channellist = mChannelMgr.getChannelList();

			if (convertView == null) {
				view = mInflater.inflate(R.layout.list_item, null);
			} else
				view = convertView;

			// position is below getCount, the list size, so the index is in range as long as the
			// list does not change between calls.
			cnl = channellist.get(position);
			view.setTag(cnl);

			// 频道名称
			TextView btn = (TextView) view.findViewById(R.id.btn_channel);
			btn.setTextSize(26);
			btn.setText(cnl.getName());
			return view;
		}

		@Override
		public int getCount() {
			List<Channel> channellist = mChannelMgr.getChannelList();

			int i = 0;
			// A null channel list gives zero rows instead of an exception.
			if (channellist != null) {
				i = channellist.size();
				Log.e(TAG, "getCount=" + i);
			} else {
				Log.e(TAG, "getCount=0");
			}

			return i;
		}

		public Object getItem(int position) {
			List<Channel> channellist = mChannelMgr.getChannelList();
			if (channellist != null && position < channellist.size())
				return channellist.get(position);
			else
				return null;

		}

		public long getItemId(int position) {

			List<Channel> channellist = mChannelMgr.getChannelList();
			// Uses the same bounds check as getItem: a position out of range returns -1 instead of
			// throwing.
			if (channellist != null && position < channellist.size()) {
				return channellist.get(position).getId();
			} else {
				return -1;
			}
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_MODIFYCHANNEL:
			// The order of the menu items sets whichButton: 0 opens rename and 1 opens delete. The
			// OK and cancel buttons only close the menu.
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.ui_widgetsetting_modifyChannel).setItems(
					new String[] { "修改频道名称", "删除频道" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							switch (whichButton) {
							case 0:
								// The rename dialog is removed first, so each show builds it anew
								// with an empty box.
								removeDialog(DIALOG_CHANGECHANNELNAME);
								showDialog(DIALOG_CHANGECHANNELNAME);
								break;
							case 1:
								removeDialog(DIALOG_MODIFYCHANNEL);
								showDialog(DIALOG_DEL);
								break;
							default:
								break;
							}
						}
					}).setPositiveButton(R.string.ui_OK,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setNegativeButton(R.string.ui_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			break;
		case DIALOG_CHANGECHANNELNAME:
			RelativeLayout rl = new RelativeLayout(this);
			final EditText search_name = new EditText(this);
			search_name.setMaxHeight(30);

			InputFilter[] FilterArray = new InputFilter[1];
			// Input is capped at 20 characters, but the OK handler rejects more than 8, so names
			// of 9 to 20 characters can be typed and then refused.
			FilterArray[0] = new InputFilter.LengthFilter(20);
			search_name.setFilters(FilterArray);
			search_name.setSingleLine(true);
			search_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
			MarginLayoutParams edit_mp = new MarginLayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			edit_mp.setMargins(10, 0, 10, 0);

			RelativeLayout.LayoutParams edit_rlpara = new RelativeLayout.LayoutParams(
					edit_mp);
			edit_rlpara.addRule(RelativeLayout.BELOW, 100);
			rl.addView(search_name, edit_rlpara);

			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ui_lefticon).setTitle("频道名字修改")
					.setView(rl).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String strKey = search_name.getText()
											.toString();
									// The checks run in order: over 8 characters, then blank after
									// trim, then the rename itself. A false result from the rename
									// is reported as a name already in use.
									if (strKey.length() > 8) {
										SoundPlayerControler
												.getInstance()
												.playInThread(
														MainInfo.GetInstance()
																.getToastHander(),
														3,
														"频道名称大于8个字,请重新输入",
														-1L,
														false);
									} else if (strKey.trim().equals("")) {
										SoundPlayerControler
												.getInstance()
												.playInThread(
														MainInfo.GetInstance()
																.getToastHander(),
														3,
														"频道名称不能为空,请重新输入",
														-1L,
														false);
									} else if (mChannelMgr
											.updateChannelNameById(
													m_selectedChannelID,
													strKey)) {
										// 修改频道成功，更新列表
										m_adapter.notifyDataSetChanged();
									} else {
										SoundPlayerControler
												.getInstance()
												.playInThread(
														MainInfo.GetInstance()
																.getToastHander(),
														3,
														"频道名称已存在,请重新输入",
														-1L,
														false);
									}
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_DEL:
			dialog = new AlertDialog.Builder(this).setTitle("注意").setMessage(
					"您确定要删除吗？").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Deletes the long-pressed channel and refreshes the list, which the
							// adapter rereads from ChannelManager.
							mChannelMgr.delChannelByID(m_selectedChannelID);
							m_adapter.notifyDataSetChanged();
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			break;
		}
		return dialog;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Request code 0 returning RESULT_OK opens the AttentionRouadList screen. Other codes
			// and results do nothing.
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(AddRoadAttention.this,
						AttentionRouadList.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Static, so the selected id is shared by all instances and can be read without one.
	 */
	public static void setM_selectId(long m_selectId) {
		AddRoadAttention.m_selectId = m_selectId;
	}

	public static long getM_selectId() {
		return m_selectId;
	}

}
