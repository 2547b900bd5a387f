/*
 * Shows the saved traffic channels as a list and lets the user add, open, rename and delete them.
 * Channels come from a ChannelManager built in onCreate. Two adapters take turns on the one
 * ListView: SelectItemListAdapter shows normal rows, and SelectItemListDeleteAdapter shows
 * check-box rows plus a button bar. The delete rows share the outer checkstate map, the m_delete
 * id list and the selection flags with the two bar buttons. Adding, opening or deleting a channel
 * often ends by starting a fresh WidgetConfActivity and finishing this one, so the list is always
 * rebuilt from the manager instead of being patched in place.
 */
package com.evleria.navi.traffic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.maplet.trafinfo.Channel;
import com.evleria.maplet.trafinfo.ChannelManager;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.navi.obj.PoiBase;
import com.evleria.tts.SoundPlayerControler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Widget配置主界面
 */
public class WidgetConfActivity extends ListActivity {

	private static final String TAG = "WidgetConfActivity";

	/**
	 * Static, so it keeps the id of the last tapped row even after this instance finishes and a
	 * new one starts.
	 */
	public static long m_selectId = -1;

	/**
	 * Row position used by the rename and delete dialogs to read the current name out of
	 * m_channelList; set by both tap and long press.
	 */
	public static int m_selectIndex = 0;

	private ListView lv;

	private Channel cnl;

	private List<Channel> m_channelList;

	private String m_selectName;

	private final static int CHANNEL_ADD = 0;

	private final static int CHANNEL_DEL = 1;

	private final int DIALOG_MODIFYCHANNEL = 11;

	private final int DIALOG_CHANGECHANNELNAME = 12;

	private final int DIALOG_DEL = 13;

	/**
	 * Channel id captured on long press; the rename and delete dialogs act on this id, not on the
	 * row position.
	 */
	private long m_selectedChannelID = -1;

	/**
	 * True when the manager had no channels and m_channelList holds only the placeholder entry; it
	 * switches rows, taps and the menu into the empty-list behaviour.
	 */
	private boolean m_bNoChannel = false;

	/**
	 * Written only by the adapter constructors: false for the normal adapter, true for the delete
	 * adapter. onKeyDown reads it to decide whether back leaves delete mode.
	 */
	private boolean m_isDelete = false;

	private LinearLayout button;

	private Button button1, button2;

	/**
	 * Ids ticked for deletion; it is created only when the delete adapter is built, and the bar
	 * that uses it is only visible from then on.
	 */
	private ArrayList<Long> m_delete = null;

	/**
	 * Tick state keyed by row position; the delete adapter's constructor fills an entry for every
	 * row so getView can unbox it without a null.
	 */
	private Map<Integer, Boolean> checkstate = new HashMap<Integer, Boolean>();

	private SelectItemListAdapter m_adapter;

	private SelectItemListDeleteAdapter m_adapter_delete;

	/**
	 * Selection flag that the delete adapter's constructor reads to decide whether the delete
	 * button starts disabled.
	 */
	boolean m_isClearQuan = true;

	private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

	/**
	 * Holds the channel data for the whole screen; the adapters, dialogs and bar buttons all query
	 * it directly, so counts and ids come from the manager rather than from a cached copy.
	 */
	private ChannelManager mChannelMgr = null;

	boolean m_isQuanBu = false;

	/**
	 * Builds the screen, wires the bar buttons and loads the channel list. An empty or null list
	 * becomes a single placeholder entry. That keeps the adapter at one row, which it draws as the
	 * create-a-channel prompt.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MainInfo.GetInstance().setScreenOn(getWindow());
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The caller's intent is passed straight on to AttentionRouadList under CHANNEL_DEL; when
		// that returns, this screen restarts with a plain intent that has no extra, so the forward
		// happens once.
		if (getIntent().getBooleanExtra("attention", false)) {
			startActivityForResult(getIntent().setClass(this, AttentionRouadList.class), CHANNEL_DEL);
		}

		setContentView(R.layout.uiwidgetconf);

		mChannelMgr = new ChannelManager(this);

		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);

		// Gradient from the gray2 colour at the top to the gray3 colour at the bottom of the root
		// layout.
		GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				getResources().getColor(R.drawable.gray2), getResources().getColor(R.drawable.gray3) });
		layout.setBackgroundDrawable(grad);

		m_isDelete = false;

		button = (LinearLayout) findViewById(R.id.button);
		button1 = (Button) findViewById(R.id.button1);

		button2 = (Button) findViewById(R.id.button2);
		if (button1 != null) {
			button1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles on the button's own label: the mark-all label ticks every row and
					// the other label clears every tick, and each pass rewrites m_delete and the
					// delete button state to match.
					if (button1.getText().equals("全部标记")) {
						for (int i = 0; i < mChannelMgr.getChannelList().size(); i++) {
							checkstate.put(i, true);
						}

						button1.setText("全部取消选择");
						button2.setEnabled(true);
						m_isQuanBu = true;
						m_isClearQuan = false;
						// Removes items one at a time from the front, which empties the list in
						// place, so every reference to this list sees the change.
						while (m_delete.size() > 0) {
							m_delete.remove(0);
						}

						for (int i = 0; i < m_channelList.size(); i++) {
							m_channelList = mChannelMgr.getChannelList();
							m_delete.add(m_channelList.get(i).getId());
						}

					} else {

						// Untick every row; with m_delete emptied below, nothing is left to
						// delete, so the delete button is disabled.
						for (int i = 0; i < mChannelMgr.getChannelList().size(); i++) {
							checkstate.put(i, false);
						}

						m_channelList = mChannelMgr.getChannelList();

						button1.setText("全部标记");

						button2.setEnabled(false);
						m_isClearQuan = true;
						m_isQuanBu = false;

						while (m_delete.size() > 0) {
							m_delete.remove(0);
						}
					}

					m_adapter_delete.notifyDataSetChanged();
				}
			});
		}

		if (button2 != null) {
			button2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletes every ticked channel through the manager, removing each id from the
					// front of m_delete until it is empty.
					button2.setEnabled(false);

					for (int i = 0; i < mChannelMgr.getChannelList().size(); i++) {
						checkstate.put(i, false);
					}
					// The button is disabled whenever nothing is ticked, but the check also
					// returns early if a tap still arrives with an empty or null list.
					if (m_delete != null && m_delete.size() != 0) {
						int sum = m_delete.size();

						while (m_delete.size() > 0) {
							mChannelMgr.delChannelByID(m_delete.get(0));
							m_delete.remove(0);

							sum = sum - 1;
						}

						m_adapter_delete.notifyDataSetChanged();

						m_isClearQuan = true;
						m_isQuanBu = false;
						// When the last channel is gone, the screen is restarted so onCreate can
						// add the placeholder row; without this the delete adapter would keep
						// showing stale rows.
						if (mChannelMgr.getChannelList().size() == 0) {
							Intent intent = new Intent(WidgetConfActivity.this, WidgetConfActivity.class);
							startActivity(intent);
							finish();
						}

					} else {
						return;
					}
				}
			});
		}

		// m_isDelete was just set to false, so the bar always starts hidden; it is shown only when
		// the delete adapter is built.
		if (m_isDelete == false) {
			button.setVisibility(View.GONE);
		}

		getViews();

		setListeners();

		m_channelList = mChannelMgr.getChannelList();
		if (m_channelList == null || (m_channelList != null && m_channelList.size() == 0)) {
			if (m_channelList == null) {
				m_channelList = new ArrayList<Channel>();
			}
			// Placeholder with id 0, an empty name and no destination; its rows never read the
			// destination because m_bNoChannel routes them to the prompt layout.
			m_channelList.add(new Channel(0, "", null));
			m_bNoChannel = true;
		}

		m_adapter = new SelectItemListAdapter(this, m_channelList);
		lv.setAdapter(m_adapter);
	}

	/**
	 * 点击back键恢复原来的形式
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In delete mode, back (key code 4) hides the bar, resets the mark-all label and puts back
		// a normal adapter, whose constructor clears m_isDelete; it returns without calling super,
		// so the press leaves delete mode and the activity is not closed. Menu (key code 82) is
		// swallowed while in delete mode.
		if(m_isDelete){
			if(keyCode == 4 ){
				button1.setText("全部标记");
				button2.setEnabled(false);				
				button.setVisibility(View.GONE);
				m_adapter = new SelectItemListAdapter(this, m_channelList);
				lv.setAdapter(m_adapter);
				return false;
			}else if(keyCode == 82){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
		
	}
	private void getViews() {
		lv = this.getListView();
	}

	/**
	 * A tap opens setDes to create a channel when only the placeholder is shown, and otherwise
	 * records the row and opens AttentionRouadList under CHANNEL_DEL. A long press on a real row
	 * opens the modify menu.
	 */
	private void setListeners() {

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_bNoChannel) {
					Intent mSearchIntent = new Intent(WidgetConfActivity.this, setDes.class);
					startActivityForResult(mSearchIntent, CHANNEL_ADD);
				} else {
					// The id here comes from SelectItemListAdapter.getItemId, which is the
					// manager's channel id for that position.
					m_selectId = id;
					m_selectIndex = position;
					startActivityForResult(new Intent(WidgetConfActivity.this, AttentionRouadList.class), CHANNEL_DEL);
				}
			}

		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false for the placeholder leaves the long press unhandled, so no
				// modify menu appears.
				if (m_bNoChannel) {
					return false;
				} else {
					m_selectedChannelID = id;
					m_selectIndex = position;

					// showDialog reuses a dialog built earlier for the same id; removing it first
					// makes onCreateDialog run again for the row just pressed.
					removeDialog(DIALOG_MODIFYCHANNEL);
					showDialog(DIALOG_MODIFYCHANNEL);
				}

				return true;
			}

		});
	}

	/**
	 * Builds three dialogs: a two-item menu (rename, delete), a rename box preloaded with the
	 * current name, and a delete confirmation. All three use m_selectIndex for display and
	 * m_selectedChannelID for the change they make.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog1 = null;

		switch (id) {

		case DIALOG_MODIFYCHANNEL:

			dialog1 = new AlertDialog.Builder(WidgetConfActivity.this).setTitle(R.string.ui_widgetsetting_modifyChannel)
					.setItems(new String[] { "修改频道名称", "删除频道" }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							switch (whichButton) {
							case 0: // Modify the traffic channel name
								removeDialog(DIALOG_CHANGECHANNELNAME);
								showDialog(DIALOG_CHANGECHANNELNAME);
								break;
							case 1: // Delete traffic channel dialog
								// The menu dialog is dropped before the confirmation opens so a
								// later long press rebuilds it.
								removeDialog(DIALOG_MODIFYCHANNEL);
								showDialog(DIALOG_DEL);
								break;
							default:
								break;
							}
						}
					}).setNegativeButton(R.string.ui_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();

			break;

		case DIALOG_CHANGECHANNELNAME:

			// The EditText sits in a RelativeLayout so it can get 10-pixel side margins inside the
			// AlertDialog.
			final RelativeLayout rl = new RelativeLayout(this);
			final EditText search_name = new EditText(this);
			search_name.setMaxHeight(30);
			// The length filter already stops typing past 20 characters; the check in the OK
			// handler repeats the limit on the trimmed text.
			search_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			search_name.setSingleLine(true);

			// Rebuilt on every show because the callers remove the dialog first, so the box always
			// opens with the selected row's current name.
			String s = m_channelList.get(m_selectIndex).getName();
			search_name.setText(s);

			// The layout parameter of the EditText
			ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			mp.setMargins(10, 0, 10, 0);
			RelativeLayout.LayoutParams rlpara = new RelativeLayout.LayoutParams(mp);
			rlpara.addRule(RelativeLayout.BELOW, 100);
			rl.addView(search_name, rlpara);
			dialog1 = new AlertDialog.Builder(WidgetConfActivity.this).setIcon(R.drawable.ui_lefticon).setTitle("频道名字修改")
					.setView(rl).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							// The function of the new name saved.
							String strKey = search_name.getText().toString().trim();
							// Three outcomes: too long gives a spoken toast, blank gives an error
							// dialog, and otherwise the manager tries the rename. A false result
							// from the manager is reported as a name that already exists, and the
							// dialog is rebuilt so the user can try again.
							if (strKey.length() > 20) {
								SoundPlayerControler.getInstance().playInThread(
										MainInfo.GetInstance().getToastHander(), 3,
										"频道名称大于20个字,请重新输入", -1, false);
							} else {
								// The text was trimmed already, so a name made only of spaces
								// counts as blank here.
								if (strKey.trim().equals("")) {
									Dialog dialog2 = Constant.getDialog(WidgetConfActivity.this, "频道名不能为空！");
									dialog2.show();
								} else if (mChannelMgr.updateChannelNameById(m_selectedChannelID, strKey)) {
									// 更改成功，刷新界面
									m_adapter.notifyDataSetChanged();
									removeDialog(DIALOG_CHANGECHANNELNAME);

								} else {
									SoundPlayerControler.getInstance().playInThread(
											MainInfo.GetInstance().getToastHander(), 3,
											"频道名称已存在,请重新输入", -1, false);
									// Removing before showing makes the reopened dialog reload the
									// stored name rather than keep the rejected text.
									removeDialog(DIALOG_CHANGECHANNELNAME);
									showDialog(DIALOG_CHANGECHANNELNAME);
								}
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							removeDialog(DIALOG_CHANGECHANNELNAME);
							search_name.setText(cnl.getName());
						}
					}).create();

			break;

		case DIALOG_DEL:
			// The name shown is read by position from m_channelList, while the delete itself uses
			// the id captured on long press.
			String alertMsg = m_channelList.get(m_selectIndex).getName();
			dialog1 = new AlertDialog.Builder(WidgetConfActivity.this).setIcon(R.drawable.ui_lefticon).setTitle("注意")
					.setMessage("您确定要删除频道 “" + alertMsg + "” 吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mChannelMgr.delChannelByID(m_selectedChannelID);

							m_adapter.notifyDataSetChanged();

							// Reload the screen when no channels are left.
							if (mChannelMgr.getChannelList().size() == 0) {
								// Same restart as the batch delete: an empty manager list needs
								// onCreate to insert the placeholder row.
								Intent intent = new Intent(WidgetConfActivity.this, WidgetConfActivity.class);
								startActivity(intent);
								finish();
							}

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();

			break;

		default:
			break;
		}

		return dialog1;
	}

	/**
	 * CHANNEL_ADD takes a chosen destination from setDes and passes it on to AttentionRouadList;
	 * CHANNEL_DEL restarts this screen so the list is read again from the manager.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case CHANNEL_ADD:
			m_adapter.notifyDataSetChanged();

			Intent intent = new Intent();

			// A cancelled or empty result from setDes adds nothing; only the list is refreshed.
			if (resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				PoiBase poi = new PoiBase(bundle.getString("name"), null, bundle.getInt("lon"), bundle.getInt("lat"));
				// The new channel id is the current time in milliseconds, for example
				// 1700000000000, so two adds in the same millisecond would get the same id.
				long channelId = System.currentTimeMillis(); // 新添加的频道id
				intent.putExtra("flag", "poi_detail");
				intent.putExtra("poi", poi);

				intent.putExtra("channelId", channelId);
				// 添加返回到添加目的地父activity
				intent.setClass(WidgetConfActivity.this, AttentionRouadList.class);
				// Request code 1 equals CHANNEL_DEL, so when AttentionRouadList returns, the
				// CHANNEL_DEL branch restarts this screen and the new channel appears.
				startActivityForResult(intent, 1);
			}

			break;

		case CHANNEL_DEL:
			// 刷新界面
			startActivity(new Intent(this, WidgetConfActivity.class));
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The menu is cleared and rebuilt every time it opens; the item ids 0 and 1 are the ones
	 * onOptionsItemSelected switches on.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(0, 0, 0, "增加频道").setIcon(R.drawable.ui_menu_more);
		// With only the placeholder there is nothing to delete, so only the add item is offered.
		if (!m_bNoChannel)
			menu.add(0, 1, 0, "删除频道").setIcon(R.drawable.ui_menu_clear);

		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Adding is refused once the manager holds more than 63 channels: at 63 one more may be
		// added, making 64, and from 64 on a spoken toast is played instead.
		case 0:

			// 记录的频道已经足够的多的时候提示删除某些不用的频道，才能添加新的频道
			if (mChannelMgr.getChannelList().size() > 63) {

				SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(),
						1, "当前关注频道数已满，请先删除", -1, false);
			} else {
				Intent mSearchIntent = new Intent(this, setDes.class);
				startActivityForResult(mSearchIntent, CHANNEL_ADD);
			}

			break;

		case 1:
			// Entering delete mode is done entirely by building this adapter: its constructor
			// shows the bar, sets m_isDelete and starts a fresh m_delete and checkstate.
			m_adapter_delete = new SelectItemListDeleteAdapter(this, m_channelList);
			lv.setAdapter(m_adapter_delete);
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * 频道列表适配器
	 */
	private class SelectItemListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private Context context;

		private List<Channel> mchannelList;

		/**
		 * Normal row adapter; building it is also what marks the screen as out of delete mode.
		 */
		public SelectItemListAdapter(Context ctx, List<Channel> channelList) {
			context = ctx;
			mInflater = LayoutInflater.from(context);
			m_isDelete = false;
			mchannelList = channelList;
		}

		/**
		 * A new view is inflated on every call and convertView is never reused. Each call also
		 * stores the row's channel in the outer cnl field.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;

			// In placeholder mode the single row is a prompt inviting the user to create a
			// channel.
			if (m_bNoChannel) {
				view = mInflater.inflate(R.layout.list_item3, null);

				// Traffic channel
				TextView channel = (TextView) view.findViewById(R.id.btn_channel);
				channel.setText("当前没有频道，请点击这里或菜单键创建一个新频道");
				channel.setTextColor(Color.rgb(255, 90, 0));

			} else {
				cnl = mchannelList.get(position);
				String des = cnl.getDest().getName();
				view = mInflater.inflate(R.layout.list_item, null);
				view.setTag(cnl);

				// Traffic channel
				TextView channel = (TextView) view.findViewById(R.id.btn_channel);

				// Channel instruction
				TextView channelDes = (TextView) view.findViewById(R.id.channel_des);

				// Channel establish time
				TextView channelTime = (TextView) view.findViewById(R.id.channel_time);

				// Channel numbers shown to the user are 1-based positions, not channel ids.
				int channelId = position + 1;

				String channelText = "频道 " + channelId + "：" + cnl.getName();
				// sp[0] is the length of the label prefix and sp[1] the full length. For row
				// position 2 the prefix is the label, a space, 3 and a full-width colon: 5
				// characters. A 4-character name then gives sp = {5, 9}, so characters 0-5 get
				// size 35 and 5-9 get size 45.
				int[] sp = { String.valueOf("频道 " + channelId + "：").length(), channelText.length() };// 字体长度截取
				SpannableString sp_String = new SpannableString(channelText);

				sp_String.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sp[0], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置选中的字体颜色
				sp_String.setSpan(new AbsoluteSizeSpan(35), 0, sp[0], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小

				sp_String.setSpan(new ForegroundColorSpan(Color.WHITE), sp[0], sp[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置选中的字体颜色
				sp_String.setSpan(new AbsoluteSizeSpan(45), sp[0], sp[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小

				channel.setText(sp_String);

				channelText = "目的地：" + des;

				sp = new int[] { String.valueOf("目的地：").length(), channelText.length() };// 字体长度截取

				SpannableString sp_String1 = new SpannableString(channelText);

				sp_String1.setSpan(new ForegroundColorSpan(Color.rgb(189, 189, 189)), 0, sp[0],
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置选中的字体颜色

				sp_String1.setSpan(new AbsoluteSizeSpan(35), 0, sp[0], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小

				sp_String1.setSpan(new ForegroundColorSpan(Color.rgb(189, 189, 189)), sp[0], sp[1],
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置选中的字体颜色
				sp_String1.setSpan(new AbsoluteSizeSpan(35), sp[0], sp[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小

				channelDes.setText(sp_String1);

				// Creation time printed as year.month.day hour:minute using the shared dateformat
				// field.
				String time1 = dateformat.format(cnl.getCreateTime());
				channelText = "创建时间：" + time1;
				sp = new int[] { String.valueOf("创建时间：").length(), channelText.length() };// 字体长度截取

				SpannableString sp_String2 = new SpannableString(channelText);

				sp_String2.setSpan(new ForegroundColorSpan(Color.rgb(189, 189, 189)), 0, sp[0],
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置选中的字体颜色
				sp_String2.setSpan(new AbsoluteSizeSpan(35), 0, sp[0], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小

				sp_String2.setSpan(new ForegroundColorSpan(Color.rgb(189, 189, 189)), sp[0], sp[1],
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置选中的字体颜色
				sp_String2.setSpan(new AbsoluteSizeSpan(35), sp[0], sp[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小
				channelTime.setText(sp_String2);

			}

			return view;
		}

		/**
		 * A null list counts as zero rows.
		 */
		public int getCount() {
			int size = 0;

			if (mchannelList != null) {
				Log.e(TAG, "getCount=" + mchannelList.size());
				size = mchannelList.size();
			} else
				Log.e(TAG, "getCount=0");

			return size;
		}

		public Object getItem(int position) {
			if (mchannelList != null && position < mchannelList.size())
				return mchannelList.get(position);
			else
				return null;
		}

		/**
		 * Ids come from the manager's current list, not from mchannelList; for the placeholder
		 * row, with the manager empty, this returns -1.
		 */
		public long getItemId(int position) {
			List<Channel> channellist = mChannelMgr.getChannelList();

			if (channellist != null && position < channellist.size())
				return channellist.get(position).getId();
			else
				return -1;
		}
	}

	/**
	 * 删除助手
	 * 
	 */
	private class SelectItemListDeleteAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private Context context;

		private List<Channel> mchannelList;

		/**
		 * Shows the button bar and starts a fresh m_delete. Every row is marked unticked, so each
		 * delete-mode session begins with nothing selected.
		 */
		public SelectItemListDeleteAdapter(Context ctx, List<Channel> channelList) {
			boolean m_isQuanBu = false;
			context = ctx;
			mInflater = LayoutInflater.from(context);
			m_isDelete = true;
			mchannelList = channelList;

			button.setVisibility(View.VISIBLE);

			if (m_isQuanBu) {
				button2.setEnabled(true);
			}
			if (m_isClearQuan) {

				button2.setEnabled(false);
			}

			m_delete = new ArrayList<Long>();

			for (int i = 0; i < mchannelList.size(); i++) {
				checkstate.put(i, false);
			}
		}

		/**
		 * Same row text and spans as the normal adapter, drawn in the delete layout with the road
		 * line hidden and a check box bound to checkstate.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;

			final Channel cnl = mchannelList.get(position);
			String des = cnl.getDest().getName();
			mChannelMgr.getRoadSecList(cnl.getId());

				view = mInflater.inflate(R.layout.list_item3_delete, null);
				TextView channelRoad = (TextView) view.findViewById(R.id.channel_road1);
				channelRoad.setVisibility(View.GONE);
				view.setTag(cnl);

				// Traffic channel
				TextView channel = (TextView) view.findViewById(R.id.btn_channel1);

				// Channel instruction
				TextView channelDes = (TextView) view.findViewById(R.id.channel_des1);

				// Channel establish time
				TextView channelTime = (TextView) view.findViewById(R.id.channel_time1);

				int channelId = position + 1;

				String channelText = "频道 " + channelId + "：" + cnl.getName();
				int[] sp = { String.valueOf("频道 " + channelId + "：").length(), channelText.length() };// 字体长度截取
				SpannableString sp_String = new SpannableString(channelText);

				sp_String.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sp[0], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置选中的字体颜色
				sp_String.setSpan(new AbsoluteSizeSpan(35), 0, sp[0], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小

				sp_String.setSpan(new ForegroundColorSpan(Color.WHITE), sp[0], sp[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置选中的字体颜色
				sp_String.setSpan(new AbsoluteSizeSpan(45), sp[0], sp[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小

				channel.setText(sp_String);

				channelText = "目的地：" + des;

				sp = new int[] { String.valueOf("目的地：").length(), channelText.length() };// 字体长度截取

				SpannableString sp_String1 = new SpannableString(channelText);

				sp_String1.setSpan(new ForegroundColorSpan(Color.rgb(189, 189, 189)), 0, sp[0],
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置选中的字体颜色

				sp_String1.setSpan(new AbsoluteSizeSpan(35), 0, sp[0], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小

				sp_String1.setSpan(new ForegroundColorSpan(Color.rgb(189, 189, 189)), sp[0], sp[1],
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置选中的字体颜色
				sp_String1.setSpan(new AbsoluteSizeSpan(35), sp[0], sp[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小

				channelDes.setText(sp_String1);

				String time1 = dateformat.format(cnl.getCreateTime());
				channelText = "创建时间：" + time1;
				sp = new int[] { String.valueOf("创建时间：").length(), channelText.length() };// 字体长度截取

				SpannableString sp_String2 = new SpannableString(channelText);

				sp_String2.setSpan(new ForegroundColorSpan(Color.rgb(189, 189, 189)), 0, sp[0],
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置选中的字体颜色
				sp_String2.setSpan(new AbsoluteSizeSpan(35), 0, sp[0], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小

				sp_String2.setSpan(new ForegroundColorSpan(Color.rgb(189, 189, 189)), sp[0], sp[1],
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置选中的字体颜色
				sp_String2.setSpan(new AbsoluteSizeSpan(35), sp[0], sp[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小
				channelTime.setText(sp_String2);
			CheckBox check = (CheckBox) view.findViewById(R.id.serif_cb);
			// The saved tick is applied before the listener below is attached, so drawing a row
			// does not fire the listener or add its id to m_delete a second time.
			check.setChecked(checkstate.get(position));
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Ticking records the position and the channel id. The mark-all label switches
					// to its cancel form only when every channel is ticked, and the delete button
					// is enabled from the first tick.
					if (isChecked) {

						// 状态的改变
						checkstate.put(position, true);

						// 将选中的频道id加到集合上
						if (m_delete != null)
							m_delete.add(cnl.getId());

						if (m_delete == null || m_delete.size() == 0) {

						} else if (m_delete != null && m_delete.size() != 0) {

							// Compares the ticked count with m_channelList, so ticking all 3 of 3
							// rows flips the label while 2 of 3 keeps the mark-all label.
							if (m_delete.size() == m_channelList.size()) {

								m_isClearQuan = true;
								m_isQuanBu = false;
								button1.setText("全部取消标记");
							} else {
								m_isClearQuan = false;
								m_isQuanBu = true;
								button1.setText("全部标记");
							}

							button2.setEnabled(true);
						}

					} else {
						// 状态的改变
						checkstate.put(position, false);

						// Unticking removes the first matching id from m_delete; the delete button
						// stays enabled only while some id is left.
						if (m_delete != null) {
							if (m_delete.size() == 0) {
							} else {
								for (int i = 0; i < m_delete.size(); i++) {
									if (m_delete.get(i) == cnl.getId()) {

										m_delete.remove(i);
										break;
									}
								}
							}

							if (m_delete != null && m_delete.size() != 0) {
								m_isClearQuan = false;
								m_isQuanBu = true;
								button2.setEnabled(true);

								button1.setText("全部标记");
							} else if (m_delete != null && m_delete.size() == 0) {
								m_isClearQuan = false;
								m_isQuanBu = true;
								button2.setEnabled(false);

								button1.setText("全部标记");
							}

						}
					}

				}
			});
			return view;
		}

		/**
		 * Row count follows the list passed in, which can include the placeholder only if delete
		 * mode were entered without channels; the menu hides that item in that case.
		 */
		public int getCount() {
			return mchannelList != null ? mchannelList.size() : 0;
		}

		public Object getItem(int position) {
			if (mchannelList != null && position < mchannelList.size())
				return mchannelList.get(position);
			else
				return null;
		}

		/**
		 * Unlike the normal adapter, ids here come from the adapter's own list.
		 */
		public long getItemId(int position) {
			return mchannelList != null && position < mchannelList.size() ? mchannelList.get(position).getId() : -1;
		}
	}
}
