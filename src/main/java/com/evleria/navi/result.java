/*
 * Shows a list of points of interest passed in the launching intent, and a map image of the
 * selected one beside or above the list. Each record is a string split on '^' into a name, x and
 * y, with optional extra fields. The prev and next buttons and the d-pad keys move the selection.
 * Each move restarts a 250 ms timer whose task posts message 1 to handler, and handler redraws the
 * map in showmap on the UI thread. Tapping a row stores that point, records it through OpDB, and
 * then either finishes with a result code or opens NaviControler, depending on the enterAct name.
 */
package com.evleria.navi;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.maplet.HelloMap;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class result extends NavitoListActivity {
	private HelloMap map;

	private ImageView img;
	private LinearLayout mapbg;
	/**
	 * Kept parallel to list and to the adapter rows, so index i in each refers to the same record.
	 */
	private ArrayList<PoiBase> pois = new ArrayList<PoiBase>();

	private String enterActName;

	private int viewWidth = 0;
	private int viewHeight = 0;
	private int mapWidth = 0;
	private int mapHeight = 0;
	/**
	 * Index of the point currently drawn on the map; showmap skips redrawing when the new
	 * selection equals it.
	 */
	private int _selectNum = 0;

	private Animation animation = null;

	private Timer timer;
	private TimerTask task;
	private Message message;

	/**
	 * Index of the highlighted row, saved under "ID" across recreation; a value of -1 is treated
	 * as row 0 when drawing.
	 */
	public int m_nSelected = 0;

	/**
	 * True when the last move came from a button, so showmap uses m_nSelected rather than the
	 * list's own selected position.
	 */
	private boolean isButton = true;
	/**
	 * Stays true until the first key-driven move is drawn. While true, the key handler sets the
	 * list selection from m_nSelected, and showmap clears the old highlight once.
	 */
	private boolean isPrev = true;

	/**
	 * The RGB_565 buffer the map renders into; it is recycled in onDestroy.
	 */
	private Bitmap m_Bitmap;
	private ArrayList<String> list;
	private IdxSelectItemArrayAdapter adapter;
	private ListView lv;
	private Button nextBut, prevBut;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("ID", m_nSelected);
		super.onSaveInstanceState(outState);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey("ID")) {
			m_nSelected = savedInstanceState.getInt("ID");
		} else {
			m_nSelected = 0;
		}
		// Must be called before setContentView, or the no-title feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		viewWidth = getResources().getDisplayMetrics().widthPixels;
		viewHeight = getResources().getDisplayMetrics().heightPixels;

		setContentView(R.layout.uiresult);

		final TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("  请点击地图上的左右键浏览地图");

		map = MainInfo.GetInstance().GetMap();

		img = (ImageView) findViewById(R.id.map);

		mapbg = (LinearLayout) findViewById(R.id.mapbg);

		FrameLayout mapLayout = (FrameLayout) findViewById(R.id.mapLayout);

		// Portrait places the map above the list at full width. Landscape places it beside the
		// list at half width: on an 800x480 landscape screen that gives 400 wide and 480 minus the
		// title height tall.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mapWidth = viewWidth;
			mapHeight = viewHeight / 2 - Constant.TIPHEIGHT - tv.getHeight();
		} else {
			mapWidth = viewWidth / 2;
			mapHeight = viewHeight - tv.getHeight();
		}

		mapLayout.setLayoutParams(new LinearLayout.LayoutParams(mapWidth, mapHeight));

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		adapter = new IdxSelectItemArrayAdapter(this);
		if (bundle != null) {
			this.enterActName = bundle.getString("enterAct");
			list = bundle.getStringArrayList("pois");

			for (int i = 0, max = list.size(); i < max; i++) {
				try {
					StringBuffer sbf = new StringBuffer();
					String tmp = list.get(i);
					String date = "";

					int cx, cy;
					String name;
					// StringTokenizer treats each character of "^^" as a delimiter, so a single
					// '^' separates fields and empty fields are skipped.
					StringTokenizer stk = new StringTokenizer(tmp, "^^");
					name = stk.nextToken();
					cx = Integer.parseInt(stk.nextToken());
					cy = Integer.parseInt(stk.nextToken());

					pois.add(new PoiBase(name, "", null, cx, cy));

					// Only the selected record is drawn on creation; the rest are drawn later by
					// showmap when the selection moves.
					if (i == (m_nSelected == -1 ? 0 : m_nSelected)) {
						_selectNum = i;
						map.RemoveAllObjs();

						// After name, x and y are read, three or more remaining tokens mean the
						// sixth field exists; the fourth and fifth are skipped and the sixth is
						// passed as the extra integer to AddPoint.
						if (stk.countTokens() > 2) {

							stk.nextToken();
							stk.nextToken();
							map.AddPoint(cx, cy, 0, name, R.drawable.icon201,
									Integer.parseInt(stk.nextToken()));
						} else {
							map.AddPoint(cx, cy, 0, name, R.drawable.icon201);
						}
						map.MapSetCenter(cx, cy);

						// Frees any earlier buffer before a new one of the map layout size is
						// allocated.
						if (null != m_Bitmap) {
							m_Bitmap.recycle();
							m_Bitmap = null;
						}

						if (null == m_Bitmap) {
							m_Bitmap = Bitmap.createBitmap(mapWidth, mapHeight,
									Bitmap.Config.RGB_565);
						}

						map.MapGetDrawable(m_Bitmap.getWidth(),
								m_Bitmap.getHeight(), cx, cy, m_Bitmap);
						img.setImageBitmap(m_Bitmap);
					}
					/* 把每个列表项都编号 */
					if (i < 9) {
						sbf.append("   ");
					} else {
						sbf.append(" ");
					}
					if (date != null && date != "") {
						if (i == m_nSelected) {
							adapter.addItem(new IdxSelectItem(sbf
									.append(i + 1).append(". ").toString(),
									date,
									R.drawable.ui_menuitem_background_pressed));
						} else {
							adapter.addItem(new IdxSelectItem(sbf
									.append(i + 1).append(". ").toString(),
									date, -1));
						}
					} else {
						// Only the selected row gets the pressed background; -1 means no
						// background resource.
						if (i == m_nSelected) {
							adapter.addItem(new IdxSelectItem(sbf
									.append(i + 1).append(". ").toString(),
									name,
									R.drawable.ui_menuitem_background_pressed));
						} else {
							adapter.addItem(new IdxSelectItem(sbf
									.append(i + 1).append(". ").toString(),
									name, -1));
						}
					}
				} catch (Exception ex) {
					// A malformed record is dropped, and i and max are stepped back so the record
					// that shifts into slot i is not skipped. For example, with 3 records and a
					// failure at i=1, the list shrinks to 2, i returns to 1 and max becomes 2.
					list.remove(i);
					// pois holds an entry for i only when the failure happened after the add, for
					// example while drawing.
					if (pois.size() > i) {
						pois.remove(i);
					}
					i--;
					max--;
					ex.printStackTrace();
				}
			}
		}

		setListAdapter(adapter);
		lv = getListView();
		if (lv.getCount() == 0) {
		} else {
			if (m_nSelected != -1) {
				// Scrolls so the row before the highlighted one sits at the top, keeping one row
				// of context visible.
				lv.setSelection(m_nSelected - 1);
			}

			prevBut = (Button) findViewById(R.id.prev);
			nextBut = (Button) findViewById(R.id.next);

			setBut();

			prevBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_nSelected != -1) {
						if (m_nSelected != -1) {
							IdxSelectItem item = (IdxSelectItem) lv
									.getItemAtPosition(m_nSelected);
							IdxSelectItem itemx;
							itemx = new IdxSelectItem(item.idx, item.itemName,
									-1);
							// Clears the highlight on the current row before the index moves;
							// setTimer then highlights the new row.
							adapter.updItem(
									(int) lv.getItemIdAtPosition(m_nSelected),
									itemx);
						}
						m_nSelected--;
						isButton = true;
						setTimer();
					}
				}
			});

			nextBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An index past the end is clamped to count-2 so the increment lands on the
					// last row. For example, count 5 and index 7 become 3, then 4. Being on the
					// last row already makes the button do nothing.
					if (m_nSelected > lv.getCount() - 1) {
						m_nSelected = lv.getCount() - 2;
					} else {
						if (m_nSelected == lv.getCount() - 1) {
							return;
						}
					}
					if (m_nSelected != -1) {
						IdxSelectItem item = (IdxSelectItem) lv
								.getItemAtPosition(m_nSelected);
						IdxSelectItem itemx;
						itemx = new IdxSelectItem(item.idx, item.itemName, -1);
						adapter.updItem(
								(int) lv.getItemIdAtPosition(m_nSelected),
								itemx);
					}
					m_nSelected++;
					isButton = true;
					setTimer();
				}
			});

			// Returns false, so the ListView still moves its own selection; the 250 ms timer lets
			// that position settle before showmap reads it.
			lv.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						if (isPrev) {
							lv.setSelection(m_nSelected + 1);
						}
						isButton = false;
						setTimer();
					}
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						if (isPrev) {
							lv.setSelection(m_nSelected - 1);
						}
						isButton = false;
						setTimer();
					}
					return false;
				}
			});
		}

	}

	/**
	 * Prev is hidden on row 0 or -1, and next is hidden on the last index of list; with a single
	 * record both are hidden.
	 */
	private void setBut() {
		if (m_nSelected != -1 && m_nSelected != 0) {
			if (m_nSelected == list.size() - 1) {
				nextBut.setVisibility(View.INVISIBLE);
				prevBut.setVisibility(View.VISIBLE);
			} else {
				prevBut.setVisibility(View.VISIBLE);
				nextBut.setVisibility(View.VISIBLE);
			}
		} else {
			prevBut.setVisibility(View.INVISIBLE);
			if (m_nSelected == list.size() - 1) {
				nextBut.setVisibility(View.INVISIBLE);
			} else {
				nextBut.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		MainInfo.GetInstance().setPoiBase(pois.get(position));
		// Removes the highlight from the current row before leaving this screen.
		IdxSelectItem item = (IdxSelectItem) lv.getItemAtPosition(m_nSelected);
		if (null == item) {
			System.out.println("Error: null == item  result");
			System.out.println("Error: m_nSelected= " + (m_nSelected)
					+ "Count" + lv.getCount());
		} else {
			IdxSelectItem itemx;
			itemx = new IdxSelectItem(item.idx, item.itemName, -1);
			adapter.updItem((int) lv.getItemIdAtPosition(m_nSelected), itemx);
			adapter.notifyDataSetChanged();

			super.onListItemClick(l, v, position, id);

			OpDB db = new OpDB(this);
			db.addCol(pois.get(position), false);

			Intent intent = new Intent();
			// The caller is chosen by name suffix: Collection_setSpec saves the spec and returns
			// 2, Pro_set returns 1, and any other caller launches NaviControler with CLEAR_TOP.
			if (enterActName.endsWith("Collection_setSpec")) {
				db.saveSpec(pois.get(position), Collection_setSpec.colID);
				setResult(2);
				finish();
				return;
			} else if (enterActName.endsWith("Pro_set")) {
				setResult(1);
				finish();
				return;
			} else {
				MainInfo.GetInstance().setPoiBase(pois.get(position));
				intent.setClass(result.this, NaviControler.class);
				intent.putExtra("setupcode", NaviControler.SETUPCODE_MAPPOI);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		}
	}

	/**
	 * Updates the buttons. On button moves it also highlights the new row and rebinds the adapter.
	 * It then replaces any pending timer, so several presses within 250 ms cause only one redraw.
	 */
	private void setTimer() {
		setBut();
		if (isButton) {
			IdxSelectItem item = (IdxSelectItem) lv
					.getItemAtPosition(m_nSelected);
			IdxSelectItem itemx;
			itemx = new IdxSelectItem(item.idx, item.itemName,
					R.drawable.ui_menuitem_background_pressed);
			adapter.updItem((int) lv.getItemIdAtPosition(m_nSelected), itemx);
			setListAdapter(adapter);
			lv.setSelection(m_nSelected - 1);
		}
		if (null != timer) {
			task.cancel();
			task = null;
			timer.cancel();
			timer = null;
		}

		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				// The task runs on the timer thread, so it posts to handler to get showmap onto
				// the UI thread, where views may be changed.
				message = handler.obtainMessage(1);
				handler.sendMessage(message);
			}
		};
		// 延迟刷新地图
		timer.schedule(task, 250L);
	}

	/**
	 * On button moves the index comes from m_nSelected. On key moves it comes from the list's
	 * selected position, which is also copied back into m_nSelected and the buttons.
	 */
	private void showmap() {
		int selectNum;
		if (isButton) {
			selectNum = m_nSelected;
			isPrev = true;
		} else {
			if (isPrev) {
				IdxSelectItem item = (IdxSelectItem) lv
						.getItemAtPosition(m_nSelected);
				IdxSelectItem itemx;
				itemx = new IdxSelectItem(item.idx, item.itemName, -1);
				adapter.updItem((int) lv.getItemIdAtPosition(m_nSelected),
						itemx);

				adapter.notifyDataSetChanged();
				isPrev = false;
			}
			m_nSelected = lv.getSelectedItemPosition();
			setBut();
			selectNum = lv.getSelectedItemPosition();
		}

		// -1 means the list has no selection, so the first record is drawn.
		if (selectNum == -1)
			selectNum = 0;
		if (selectNum != _selectNum) {
			map.RemoveAllObjs();
			map.AddPoint(pois.get(selectNum).x, pois.get(selectNum).y, 0,
					pois.get(selectNum).name, R.drawable.icon201);
			map.MapSetCenter(pois.get(selectNum).x, pois.get(selectNum).y);
			// The old image becomes the background of mapbg, so the new image fades in over it
			// from transparent during 1000 ms.
			mapbg.setBackgroundDrawable(img.getDrawable());
			m_Bitmap = null;
			if (null == m_Bitmap) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// Portrait height here is half the screen minus TIPHEIGHT, without subtracting
					// the title height used at creation.
					m_Bitmap = Bitmap.createBitmap(viewWidth, viewHeight / 2
							- Constant.TIPHEIGHT, Bitmap.Config.RGB_565);

				} else {
					m_Bitmap = Bitmap.createBitmap(viewWidth / 2, viewHeight,
							Bitmap.Config.RGB_565);
				}
			}

			if (null == m_Bitmap)
				return;

			map.MapGetDrawable(m_Bitmap.getWidth(), m_Bitmap.getHeight(),
					pois.get(selectNum).x, pois.get(selectNum).y, m_Bitmap);
			img.setImageBitmap(m_Bitmap);

			animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(1000);
			img.setAnimation(animation);
			img.startAnimation(animation);
		}
		// Records what is now drawn, so repeated timer firings on the same row do nothing.
		_selectNum = selectNum;
	}

	/**
	 * Message 1 redraws the map. Message 2 shows the dialog whose id is in msg.obj and stops both
	 * search threads. Message 3 stops them only when obj equals MSG_POI_END. Both 2 and 3 hand
	 * orientation back to the sensor.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showmap();
				break;
			case 2: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				result.this.showDialog(Integer.parseInt(msg.obj.toString()));

				if (MainInfo.GetInstance().GetPOISearchNetT() != null) {
					MainInfo.GetInstance().GetPOISearchNetT().OnStop();
				}
				if (MainInfo.GetInstance().GetPOISearchT() != null) {
					MainInfo.GetInstance().GetPOISearchT().OnStop();
				}
			}
				break;
			case 3: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				if (null != msg.obj && Integer.parseInt(msg.obj.toString()) == Constant.MSG_POI_LOC) {
				} else {
					if (null != msg.obj && Integer.parseInt(msg.obj.toString()) == Constant.MSG_POI_END) {
						if (MainInfo.GetInstance().GetPOISearchNetT() != null) {
							MainInfo.GetInstance().GetPOISearchNetT().OnStop();
						}
						if (MainInfo.GetInstance().GetPOISearchT() != null) {
							MainInfo.GetInstance().GetPOISearchT().OnStop();
						}
					}
				}
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDestroy() {
		// Cancels the timer so no message 1 arrives after the views are gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (m_Bitmap != null) {
			m_Bitmap.recycle();
			m_Bitmap = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes a child's result code up to this activity's caller and closes, so finishing a
		// launched screen also closes this list.
		setResult(resultCode);
		this.finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
