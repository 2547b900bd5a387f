/*
 * Adapter for the share list, whose rows are UGCItemView views built once per position and cached,
 * with at most 76 kept. Each row shows an asynchronously loaded image, the registered user name, a
 * relative time, the title and description, a city name looked up from the map, and the comment
 * count. Tapping the content opens UGCShowPhotoActivity. The icons act on the Activity and Handler
 * given to the three-argument constructor: the location icon returns the spot to the caller and
 * finishes the activity, the navi icon opens Poi_action, and the delete icon sends message 256
 * with the item to the Handler.
 */
package com.evleria.ugc2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.maplet.MapCityData;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.Poi_action;
import com.evleria.navi.R;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.PoiBase;
import com.evleria.personal.AmountTools;
import com.evleria.ugc2.UGCShowPhotoActivity;
import com.evleria.ugc2.data.UGCPhotoItem;
import com.evleria.ugc2.data.UGCShareItem;
import com.evleria.ugc2.utils.AsyncLoadImageTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 分享列表自定义Adapter
 * 
 *
 */
public class UGCShareListAdapter extends BaseAdapter {

	List<Integer> lstPosition = new ArrayList<Integer>();
	List<UGCItemView> lstView = new ArrayList<UGCItemView>();	

	private Handler m_Handler;
	private Activity act;
	private ArrayList<UGCShareItem> m_Items; // 相片数据对象集合
	private Context m_Context;

	private String getCurCityCode(int x, int y) { // 根据当前经纬度, 获取当前的城市名
		// Returns the area name for a map coordinate, falling back to "未知区域" when no area is
		// found.
		String cityName = null;
		MapCoordinate pLonLat = new MapCoordinate();
		pLonLat.x = x;
		pLonLat.y = y;

		// A zero or negative coordinate counts as no position, and the map's current center is
		// used instead.
		if ((x <= 0) || (y <= 0)) {

			MainInfo.GetInstance().GetMap().getController().getCenter(pLonLat);
		}
		;
		// Looks up the area at level 2 first.
		MapCityData cityData = MainInfo.GetInstance().GetMap().MapGetAreaCode(pLonLat.x, pLonLat.y, 2);
		if (cityData != null) {

			int cityCode = cityData.m_iAreaCode;
			// Codes whose value divided by 10000 is 11 or 31 are looked up again at level 3. For
			// example, 110105/10000 = 11 triggers the second lookup.
			if ((cityCode / 10000 == 11) || (cityCode / 10000 == 31)) {

				MapCityData subData = MainInfo.GetInstance().GetMap().MapGetAreaCode(pLonLat.x, pLonLat.y, 3);
				if (subData != null) {
					cityData = subData;
					cityCode = cityData.m_iAreaCode;
				}
			}

			cityName = cityData.m_pName;

		} else
			cityName = "未知区域";
		return cityName;
	}

	/**
	 * Leaves act and m_Handler null; the row icons that use them need the three-argument
	 * constructor.
	 */
	public UGCShareListAdapter(Context context) {

		m_Context = context;
		m_Items = new ArrayList<UGCShareItem>();
	}

	public UGCShareListAdapter(Context ctx, Handler handler, Activity act) {

		m_Context = ctx;
		m_Handler = handler;
		this.act = act;
		m_Items = new ArrayList<UGCShareItem>();
	}

	@Override
	public int getCount() {

		return m_Items.size();
	}

	/*
	 * 添加分享项
	 * 
	 * @param item
	 */
	public void addItem(UGCShareItem item) {

		m_Items.add(item);
	}

	/**
	 * 移除分享项
	 * 
	 * @param item
	 */
	public void removeItem(UGCShareItem item) {

		// Removes by equality. Cached rows in lstPosition/lstView are cleared, since their
		// positions no longer match.
		m_Items.remove(item);
		lstPosition.clear();
		lstView.clear();
	}

	/*
	 * get Item Object
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {

		return m_Items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/*
	 * 获取相片集合
	 */
	public ArrayList<UGCShareItem> getPhotoItemList() {

		return m_Items;
	}

	public void setPhotoItemList(ArrayList<UGCShareItem> mItems) {

		// Replaces the reference and clears the cached rows and their positions.
		m_Items = mItems;
		lstPosition.clear();
		lstView.clear();
	}

	/*
	 * 创建分享视图
	 * 
	 * @param position 位置信息
	 * @param convertView
	 * @param parent
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View localView;

		// 判断分享列表项是否已经加载了
		if (!lstPosition.contains(position)) {

			// 缓存的视图过多时移除最早的一项
			if (lstPosition.size() > 75) {

				// Both lists drop their oldest entry together to stay aligned. A size of 76 drops
				// to 75, then grows back to 76 with the new row, so at most 76 rows are cached.
				lstPosition.remove(0);
				lstView.remove(0);
			}

			UGCShareItem item = m_Items.get(position);
			UGCItemView itemView = new UGCItemView(m_Context,item);
			// Links the item to its row so holders of the item can reach the row's views, such as
			// the public imgcommentNum.
			item.setItemView(itemView);

			lstPosition.add(position);
			lstView.add(itemView);
			localView = itemView;

		} else {

			// The same position index in lstPosition gives the matching row in lstView.
			UGCItemView itemView = lstView.get(lstPosition.indexOf(position));
			localView = itemView;
		}
		return localView;
	}

	/**
	 * ugc cell data finds out the bubble view
	 * 
	 */
	public class UGCItemView extends LinearLayout implements View.OnClickListener {

		private ImageView headImage;
		private ImageView locImage;
		private ImageView naviImage;
		private ImageView delImage;
		private TextView imgTitle;
		private TextView imgLoc;
		/**
		 * Public so the comment count can be updated from outside the row.
		 */
		public TextView imgcommentNum;
		private ImageView imageBody;
		private TextView imgTime;
		private TextView imgDesc;
		private UGCShareItem m_Item;
		private Context m_Context;

		public UGCItemView(Context context, UGCShareItem shareItem) {
			
			super(context);
			m_Context = context;
			m_Item = shareItem;
			RelativeLayout localRelativeLayout;
			
			// Final so the anonymous click listeners below can capture it.
			final UGCPhotoItem m_PhotoItem = shareItem.getPhotoItem();
			
			localRelativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ugc_shareitem, null);
			
			headImage = (ImageView) localRelativeLayout.findViewById(R.id.ugc_icon_head);
			headImage.setOnClickListener(this);

			locImage = (ImageView) localRelativeLayout.findViewById(R.id.ugc_icon_loc);
			locImage.setBackgroundResource(R.drawable.ugc_icon_loc_false);
			locImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Puts the photo's title and coordinates into the shared POI, then ends this
					// activity with result code 0x100 and a setupcode extra for the caller to act
					// on.
					v.setBackgroundResource(R.drawable.ugc_icon_loc_false);
					
					// 添加图片的位置到地图上,并返回
					MainInfo.GetInstance().setPoiBase(new PoiBase(m_PhotoItem.getImgTitle(), null, m_PhotoItem.getX(), m_PhotoItem.getY()));
					Intent spIntent = new Intent();
					spIntent.setClass(m_Context, NaviControler.class);
					spIntent.putExtra("setupcode", NaviControler.SETUPCODE_MAPPOI);
					act.setResult(0x100, spIntent);
					act.finish();
				}
			});

			// 可以直接导航, 导航操作在Poi_Action类中处理
			naviImage = (ImageView) localRelativeLayout.findViewById(R.id.ugc_icon_navi);
			naviImage.setBackgroundResource(R.drawable.ugc_icon_navi_false);
			naviImage.setOnClickListener(this);

			delImage = (ImageView) localRelativeLayout.findViewById(R.id.ugc_icon_del);
			delImage.setBackgroundResource(R.drawable.ugc_icon_del_false);
			delImage.setOnClickListener(this);

			imageBody = (ImageView) localRelativeLayout.findViewById(R.id.ugc_content_img); // 图片
			// The image is filled in asynchronously, so the row appears before the picture
			// arrives.
			new AsyncLoadImageTask(m_Context, false).execute(imageBody, shareItem.getImgURL());
			imageBody.setBackgroundColor(0x90abab);

			// 设置标题为注册用户名
			imgTitle = (TextView) localRelativeLayout.findViewById(R.id.ugc_imgTitle);
			AmountTools user = new AmountTools();
			// The name comes from AmountTools, not from the share item, so every row shows the
			// same registered name, or "匿名" when there is none.
			imgTitle.setText(user.getRegisterName() == null ? "匿名" : user.getRegisterName());

			imgTime = (TextView) localRelativeLayout.findViewById(R.id.ugc_imgTime);
			// Stays 0 if the time cannot be parsed, so the label falls back to "刚刚".
			long imgTimeSpace = 0;
			try {

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				Date result = sdf.parse(m_Item.getImgTime());
				Date currentTime = new Date();
				imgTimeSpace = currentTime.getTime() - result.getTime();
			} catch (ParseException exce) {
				exce.printStackTrace();
			}
			// 写入时间间隔
			if (imgTimeSpace / 1000 / 60 / 60 / 24 / 365 > 0) {

				// The same thresholds as the comment list apply; for example, a gap of 3 hours 10
				// minutes gives 190/60 = 3, shown as "3小时前".
				imgTime.setText(imgTimeSpace / 1000 / 60 / 60 / 24 / 365 + "年前");
			} else if (imgTimeSpace / 1000 / 60 / 60 / 24 / 30 > 0) {

				imgTime.setText(imgTimeSpace / 1000 / 60 / 60 / 24 / 30 + "月前");
			} else if (imgTimeSpace / 1000 / 60 / 60 / 24 > 0) {

				imgTime.setText(imgTimeSpace / 1000 / 60 / 60 / 24 + "天前");
			} else if (imgTimeSpace / 1000 / 60 / 60 > 0) {

				imgTime.setText(imgTimeSpace / 1000 / 60 / 60 + "小时前");
			} else if (imgTimeSpace / 1000 / 60 > 30) {

				imgTime.setText("半小时前");
			} else if (imgTimeSpace / 1000 / 60 > 1) {

				imgTime.setText(imgTimeSpace / 1000 / 60 + "分钟前");
			} else if (imgTimeSpace / 1000 / 60 >= 0) {

				imgTime.setText("刚刚");
			}

			// 设置图片 描述
			imgDesc = (TextView) localRelativeLayout.findViewById(R.id.ugc_content_comment);
			StringBuffer imgDescBf = new StringBuffer();
			// Title and description are joined on one line, with "未添加描述" used when the description
			// is null.
			imgDescBf.append("标题：" + m_Item.getImgTitle()).append("   ").append("描述："
					+ (m_Item.getImgInfo() == null ? "未添加描述" : m_Item.getImgInfo()));

			imgDesc.setText(imgDescBf.toString());

			// 设置图片拍摄城市
			imgLoc = (TextView) localRelativeLayout.findViewById(R.id.ugc_imgloc);
			// Runs a map area lookup for every row as it is built.
			imgLoc.setText(getCurCityCode(m_Item.getX(), m_Item.getY()));

			// 设置评论数
			imgcommentNum = (TextView) localRelativeLayout.findViewById(R.id.ugc_commentNum);
			imgcommentNum.setText((m_Item.getCommentNum() + ""));

			// One listener is shared by all content views, so tapping any of them opens the photo
			// detail screen for this item.
			OnClickListener mBtnClick = new OnClickListener() {
				public void onClick(View v) {
					
					// 进入图片详细信息显示
					Intent intent = new Intent();
					intent.setClass(m_Context, UGCShowPhotoActivity.class);
					intent.putExtra("myShareTab", 0);
					intent.putExtra("UGCPhotoItem", m_PhotoItem);
					act.startActivityForResult(intent, 0);
				}
			};
			imgTime.setOnClickListener(mBtnClick);
			imageBody.setOnClickListener(mBtnClick);
			imgTitle.setOnClickListener(mBtnClick);
			imgDesc.setOnClickListener(mBtnClick);
			imgLoc.setOnClickListener(mBtnClick);
			imgcommentNum.setOnClickListener(mBtnClick);

			// The inflated layout becomes this view's only child.
			this.addView(localRelativeLayout);
		}

		public void refreshIcons() {
			// Puts all three icons back to their idle background.
			locImage.setBackgroundResource(R.drawable.ugc_icon_loc_false);
			naviImage.setBackgroundResource(R.drawable.ugc_icon_navi_false);
			delImage.setBackgroundResource(R.drawable.ugc_icon_del_false);
		}

		protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {

			// Icons are reset on every focus change, whether focus is gained or lost.
			refreshIcons();
			super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ugc_icon_navi:
				v.setBackgroundResource(R.drawable.ugc_icon_navi_false);
				
				// 设置图片的位置为当前POI
				MainInfo.GetInstance().setPoiBase(new PoiBase(m_Item.getImgTitle(), null, m_Item.getX(), m_Item.getY()));

				Intent intent_navi = new Intent();
				
				// 通过导航进入时，执行search时的处理
				intent_navi.putExtra("entry", "search");

				intent_navi.setClass(m_Context, Poi_action.class);
				act.startActivityForResult(intent_navi, 0);
				break;
			case R.id.ugc_icon_del:
				v.setBackgroundResource(R.drawable.ugc_icon_del_false);
				Message msg = new Message();
				// The row does not remove itself. The Handler gets the item in obj and decides
				// what to do with it.
				msg.what = 256;
				msg.obj = m_Item;
				m_Handler.sendMessage(msg);
				break;
			default:
				break;
			}
		}
	}

}
