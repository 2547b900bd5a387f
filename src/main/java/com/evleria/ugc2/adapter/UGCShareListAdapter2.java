/*
 * Backs a list of shared photos. Each row shows the item's image, an elapsed-time label, a title
 * line and a description, a place name resolved from the item's coordinates, and a comment count.
 * Its buttons jump to the map, start navigation, ask the owner to delete, or open the photo
 * viewer. Callers add items first. Images arrive later through loadHandler, which fills one item
 * at a time from index nWhich and starts the next load after each result. ClearAdapter stops that
 * chain, empties the list and recycles the bitmaps recorded in lstBitmap.
 */
package com.evleria.ugc2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleria.maplet.MapCityData;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.Poi_action;
import com.evleria.navi.R;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.PoiBase;
import com.evleria.personal.AmountTools;
import com.evleria.ugc2.UGCMainActivity;
import com.evleria.ugc2.UGCShowPhotoActivity;
import com.evleria.ugc2.data.UGCShareItem;
import com.evleria.ugc2.utils.LoadImageThread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UGCShareListAdapter2 extends BaseAdapter {
	private Context m_Context;
	private ArrayList<UGCShareItem> m_Items;
	/**
	 * Receives delete requests from the rows; this handler's owner decides what to do with them.
	 */
	private Handler m_Handler;
	private Activity act;

	public UGCShareListAdapter2(Activity act, Handler handler) {
		this.act = act;
		this.m_Handler = handler;
		// Inflation and intent targets use the application context, while finishing or starting
		// activities goes through act.
		m_Context = act.getApplicationContext();
		m_Items = new ArrayList<UGCShareItem>();
	}

	public int getCount() {
		return m_Items.size();
	}

	public void addItem(UGCShareItem item) {
		m_Items.add(item);
	}

	/**
	 * List.remove matches by equals and removes only the first match. The adapter does not call
	 * notifyDataSetChanged here, so the caller must refresh the view.
	 */
	public void removeItem(UGCShareItem item) {
		m_Items.remove(item);
	}

	public Object getItem(int position) {
		return m_Items.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so ids of later rows shift whenever an earlier item is removed.
		return position;
	}

	/**
	 * Returns the live list rather than a copy, so a caller's edits change what the adapter shows.
	 */
	public ArrayList<UGCShareItem> getPhotoItemList() {
		return m_Items;
	}

	/**
	 * Replaces the list reference; loadHandler keeps indexing with nWhich into whichever list is
	 * current.
	 */
	public void setPhotoItemList(ArrayList<UGCShareItem> mItems) {
		m_Items = mItems;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final UGCShareItem item = m_Items.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(m_Context).inflate(
					R.layout.ugc_shareitem, null);
			holder = new ViewHolder();
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.ugc_icon_head);
			holder.locImage = (ImageView) convertView
					.findViewById(R.id.ugc_icon_loc);
			holder.naviImage = (ImageView) convertView
					.findViewById(R.id.ugc_icon_navi);
			holder.delImage = (ImageView) convertView
					.findViewById(R.id.ugc_icon_del);
			holder.imageBody = (ImageView) convertView
					.findViewById(R.id.ugc_content_img);
			holder.imgTitle = (TextView) convertView
					.findViewById(R.id.ugc_imgTitle);
			holder.imgTime = (TextView) convertView
					.findViewById(R.id.ugc_imgTime);
			holder.imgDesc = (TextView) convertView
					.findViewById(R.id.ugc_content_comment);
			holder.imgLoc = (TextView) convertView.findViewById(R.id.ugc_imgloc);
			holder.imgcommentNum = (TextView) convertView.findViewById(R.id.ugc_commentNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are rebound on every call because a recycled row may have shown another item;
		// each closure captures this position's item.
		holder.locImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.ugc_icon_loc_false);
				MainInfo.GetInstance().setPoiBase(
						new PoiBase(item.getImgTitle(), null, item.getX(), item
								.getY()));
				Intent spIntent = new Intent();
				spIntent.setClass(m_Context, NaviControler.class);
				spIntent.putExtra("setupcode", NaviControler.SETUPCODE_MAPPOI);
				// Result code 256 with the setupcode extra hands the chosen point back to the
				// launching activity, and finish closes this screen.
				act.setResult(256, spIntent);
				act.finish();
			}
		});
		holder.naviImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainInfo.GetInstance().setPoiBase(
						new PoiBase(item.getImgTitle(), null, item.getX(), item
								.getY()));
				Intent intent_navi = new Intent();
				intent_navi.putExtra("entry", "search");
				intent_navi.setClass(m_Context, Poi_action.class);
				act.startActivityForResult(intent_navi, 0);
			}
		});
		holder.delImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion is only requested: a message with what 256 and the item as obj goes to
				// the owner's handler, and nothing is removed here.
				Message msg = new Message();
				msg.what = 256;
				msg.obj = item;
				m_Handler.sendMessage(msg);
			}
		});
		// The bitmap may still be null until loadHandler sets it and calls notifyDataSetChanged.
		holder.imageBody.setImageBitmap(item.getShareBitmap());
		AmountTools tools = new AmountTools();
		// Shows the registered user name, or "匿名" when there is none. The item's own title goes
		// into the description line.
		holder.imgTitle.setText(tools.getRegisterName() == null ? "匿名" : tools.getRegisterName());
		Date date;
		java.util.Date d;
		// space stays 0 if the stored time fails to parse, so the label falls through to "刚刚".
		long space = 0L;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			date = sdf.parse(item.getImgTime());
			d = new Date();
			space = d.getTime() - date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Units are checked from largest to smallest, with a month as 30 days and a year as 365.
		// For example, 90 minutes is 5,400,000 ms: 0 days and 1 hour, giving "1小时前". Forty-five
		// minutes gives "半小时前", 10 minutes gives "10分钟前", and one minute or less gives "刚刚". A
		// time more than a minute in the future matches no branch and leaves the recycled text
		// unchanged.
		if (space / 1000 / 60 / 60 / 24 / 365 > 0) {
			holder.imgTime.setText(String.valueOf(space / 1000 / 60 / 60 / 24
					/ 365)
					+ "年前");
		} else if (space / 1000 / 60 / 60 / 24 / 30 > 0) {
			holder.imgTime.setText(String.valueOf(space / 1000 / 60 / 60 / 24
					/ 30)
					+ "月前");
		} else if (space / 1000 / 60 / 60 / 24 > 0) {
			holder.imgTime.setText(String.valueOf(space / 1000 / 60 / 60 / 24)
					+ "天前");
		} else if (space / 1000 / 60 / 60 > 0) {
			holder.imgTime.setText(String.valueOf(space / 1000 / 60 / 60) + "小时前");
		} else if (space / 1000 / 60 > 30) {
			holder.imgTime.setText("半小时前");
		} else if (space / 1000 / 60 > 1) {
			holder.imgTime.setText(String.valueOf(space / 1000 / 60) + "分钟前");
		} else if (space / 1000 / 60 >= 0) {
			holder.imgTime.setText("刚刚");
		}
		StringBuffer strDesc = new StringBuffer();
		strDesc.append("标题：" + item.getImgTitle()).append("   ")
				.append("描述：" + (item.getImgInfo() == null ? "未添加描述" : item.getImgInfo()));
		holder.imgDesc.setText(strDesc.toString());
		holder.imgLoc.setText(this.getCurCityCode(item.getX(), item.getY()));
		holder.imgcommentNum.setText(""+item.getCommentNum());
		
		// One listener, shared by the time, image, title, description, place and comment views,
		// opens the photo viewer on tab 0 with this item's photo data.
		View.OnClickListener mBtnClick = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(m_Context, UGCShowPhotoActivity.class);
				intent.putExtra("myShareTab", 0);
				intent.putExtra("UGCPhotoItem", item.getPhotoItem());
				act.startActivityForResult(intent, 0);
			}
		};
		holder.imgTime.setOnClickListener(mBtnClick);
		holder.imageBody.setOnClickListener(mBtnClick);
		holder.imgTitle.setOnClickListener(mBtnClick);
		holder.imgDesc.setOnClickListener(mBtnClick);
		holder.imgLoc.setOnClickListener(mBtnClick);
		holder.imgcommentNum.setOnClickListener(mBtnClick);
		return convertView;
	}
	/**
	 * Turns map coordinates into an area name. It looks up level 2 and, for certain codes, refines
	 * to level 3. It returns "未知区域" when no area is found.
	 */
	private String getCurCityCode(int x,int y) {
		String m_pName = "";
		MapCityData city = null;
		MapCoordinate pLonLat = new MapCoordinate();;
		pLonLat.x = x;
		pLonLat.y = y;
		// A non-positive x or y is replaced by the current map centre before the lookup.
		if (x <= 0 || y <= 0) {
			MainInfo.GetInstance().GetMap().getController().getCenter(pLonLat);
		}
		city = MainInfo.GetInstance().GetMap().MapGetAreaCode(pLonLat.x, pLonLat.y, 2);
		
		if (city != null) {
			int cityCode = city.m_iAreaCode;
			// For codes such as 110105, 110105 / 10000 = 11, so the level-3 area is looked up and
			// its name is used if found. Otherwise the level-2 name stays.
			if ((cityCode / 10000) == 11 || (cityCode / 10000) == 31) {
				MapCityData district = MainInfo.GetInstance().GetMap().MapGetAreaCode(pLonLat.x, pLonLat.y, 3);
				if (district != null) {
					city = district;
					int m_iAreaCode = city.m_iAreaCode;
				}
			}
			m_pName = city.m_pName;
		} else
			m_pName = "未知区域";
		return m_pName;
	}

	/**
	 * Setting bIsStop first makes any load result still in flight be ignored. The list is then
	 * emptied, the running loader stopped, and every recorded bitmap recycled.
	 */
	public void ClearAdapter() {
		bIsStop = true;
		m_Items.clear();
		if (mLoadThread != null) {
			mLoadThread.Stop();
			mLoadThread = null;
		}
		synchronized (lstBitmap) {
			for (Bitmap bmp : lstBitmap) {
				// lstBitmap can hold nulls from failed loads, and a bitmap may already be
				// recycled; both are skipped.
				if ((bmp != null) && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			lstBitmap.clear();
		}
	}

	/**
	 * The loader currently running; each finished load replaces it with a new one for the next
	 * item.
	 */
	private LoadImageThread mLoadThread = null;
	/**
	 * Index of the item that the next loaded image belongs to; it advances by one per result.
	 */
	private int nWhich = 0;
	private boolean bIsStop = false;
	/**
	 * Every bitmap delivered by the loader, kept so ClearAdapter can recycle them.
	 */
	List<Bitmap> lstBitmap = new ArrayList<Bitmap>();

	/**
	 * The first result is stored into the item at index nWhich, so strUrl should be that item's
	 * image address.
	 */
	public void StartRefresh(String strUrl) {
		mLoadThread = new LoadImageThread(m_Context,
				true, loadHandler);
		mLoadThread.setUrl(strUrl);
		mLoadThread.start();
	}

	// Loads the share images one after another, each finished load starting the next
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UGCMainActivity.MSG_LOAD_IMG_SUCCESS:
				if (!bIsStop) {
					// A null result gets the shared placeholder UGCMainActivity.mImgNull, but
					// lstBitmap records the raw result, so the placeholder is never recycled here.
					if ((Bitmap) msg.obj != null) {
						m_Items.get(nWhich)
								.setShareBitmap((Bitmap) msg.obj);
					} else {
						m_Items.get(nWhich)
								.setShareBitmap(
										UGCMainActivity.mImgNull);
					}
					lstBitmap.add((Bitmap) msg.obj);
					notifyDataSetChanged();
					nWhich++;
					// The chain ends once nWhich passes the last item; otherwise the next item's
					// URL is loaded with this same handler.
					if (nWhich < m_Items.size()) {
						mLoadThread = new LoadImageThread(m_Context,
								true, loadHandler);
						mLoadThread.setUrl(m_Items.get(nWhich).getImgURL());
						mLoadThread.start();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	static class ViewHolder {
		ImageView headImage;
		ImageView locImage;
		ImageView naviImage;
		ImageView delImage;
		ImageView imageBody;
		TextView imgTitle;
		TextView imgTime;
		TextView imgDesc;
		TextView imgLoc;
		TextView imgcommentNum;
	}
}
