/*
 * Shows a list of points parsed from the "pois" extra next to a rendered map image of the
 * highlighted point, and lets the user step through them with the prev/next buttons or the D-pad.
 * Each move updates m_nSelected and the row highlight. setTimer then schedules a 250 ms TimerTask
 * that posts message 1 to handler, and showmap redraws the shared HelloMap only when the index
 * differs from _selectNum. Tapping a row writes that point's coordinates into the "photo" extra
 * and saves them through EditPositionImpl. isButton and isPrev record which input moved the
 * selection, and showmap reads them.
 */
package com.evleria.ugc.photo;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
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
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.NavitoListActivity;
import com.evleria.navi.R;
import com.evleria.navi.SelectItem;
import com.evleria.navi.SelectItemArrayAdapter;
import com.evleria.navi.obj.PoiBase;
import com.evleria.ugc.photo.common.DestoryBitmap;
import com.evleria.ugc.photo.common.NetTools;
import com.evleria.ugc.photo.facade.EditPositionImpl;
import com.evleria.ugc.photo.facade.EditPositionInterface;
import com.evleria.ugc.photo.obj.Photo;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 查看POI 操作 
 */
public class EditResult extends NavitoListActivity {
	
	/**
	 * Parsed points in "pois" order; list row i and map index i both refer to poiBaseList.get(i).
	 */
	private ArrayList<PoiBase> poiBaseList = new ArrayList<PoiBase>();			//obj 集合
	private int viewWidth = 0; 													//view width
	private int viewHeight = 0; 												//view height
	private Bitmap m_Bitmap;													//bitmap
	private ImageView img;													    //地图控件
	private int mapWidth = 0;												 	//地图显示宽度
	private int mapHeight = 0;												 	//地图显示高度
	private HelloMap map;  														//地图对象
	/**
	 * Index of the point now drawn on the map; it starts at 0 because onCreate draws the first
	 * point directly, so showmap does not redraw while the index stays 0.
	 */
	private int _selectNum = 0;													//上次选中记录
	Bundle bundle; 
	Intent intent;
	private LinearLayout mapbg;													 //画图底图
	private Animation animation = null;
	private SelectItemArrayAdapter adapter;
	private ListView lv;
	private Button prevBut,nextBut;
	/**
	 * Index of the highlighted row; the buttons move it, and after D-pad moves it is reread from
	 * the ListView's own selection. The button handlers and setBut treat -1 as no selection.
	 */
	public int m_nSelected = 0;
	/**
	 * True when the last move came from prev/next, false after a D-pad key; showmap uses it to
	 * choose between m_nSelected and the ListView selection.
	 */
	private boolean isButton = true;
	/**
	 * True until the first D-pad move after a button move; while true, the key handler sets the
	 * selection itself and showmap clears the button highlight once.
	 */
	private boolean isPrev = true;
	/**
	 * Pending debounce timer and task; setTimer cancels both before scheduling again.
	 */
	private Timer timer;
	private TimerTask task;
	
	private Message message;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
		viewWidth = this.getResources().getDisplayMetrics().widthPixels;
		viewHeight = this.getResources().getDisplayMetrics().heightPixels;
		setContentView(R.layout.uiresultpoi);
		prevBut = (Button)findViewById(R.id.prev);
		nextBut = (Button)findViewById(R.id.next);
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText("  请点击地图上的左右键浏览结果");
		
		
		map = MainInfo.GetInstance().GetMap();  	//获取地图
		img = (ImageView) findViewById(R.id.map);   //地图控件
		mapbg = (LinearLayout)findViewById(R.id.mapbg);
		FrameLayout mapLayout = (FrameLayout)findViewById(R.id.mapLayout);
		
		int i;
		// Portrait gives the map the full width and half the height, minus TIPHEIGHT and the title
		// height; landscape gives half the width and the full height minus the title height.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			mapWidth = viewWidth;
			mapHeight = viewHeight/2 - Constant.TIPHEIGHT - tv.getHeight();
		}
		else{
			mapWidth = viewWidth/2;
			mapHeight = viewHeight - tv.getHeight();
		}
		
		mapLayout.setLayoutParams(new LinearLayout.LayoutParams(mapWidth,mapHeight));
		
		

		intent = getIntent();
		bundle= intent.getExtras();  		 //将上一个页面的Bundle传给本页面
		adapter = new SelectItemArrayAdapter(this);
		
		// Each entry needs at least four tokens; fewer throw NoSuchElementException, and
		// non-numeric coordinates throw NumberFormatException, which ends onCreate.
		ArrayList<String> list = bundle.getStringArrayList("pois");

   
		for(i = 0 ;i<list.size();i++) {
			String tmp = list.get(i);
			// StringTokenizer treats "^^" as a set of delimiter characters, so any run of '^'
			// separates tokens. Example: "Park^^1163^^399^^address Main St" gives name "Park", lon
			// 1163, lat 399, and the fourth token splits into ["", " Main St"], which is stored as
			// "Main St".
			StringTokenizer stk = new StringTokenizer(tmp ,"^^");
			String name = stk.nextToken();
			int lon = Integer.parseInt(stk.nextToken());
			int lat = Integer.parseInt(stk.nextToken());
			// The address text is whatever follows the literal "address" in the fourth token.
			String[] add = stk.nextToken().split("address");
			String address;
			// Without the "address" marker, or when the token is exactly "address", split yields
			// fewer than two elements and the address is empty.
			if(add.length>1)
				 address =add[1];
			else
				 address ="";
			
		
			PoiBase base = new PoiBase(name, address != null&&address.length()!=0?address.trim():"", lon, lat);
			
			poiBaseList.add(base);
		}

		//设置初始 显示界面
		if(poiBaseList != null && poiBaseList.size()!=0){
			for( i=0 ;i<poiBaseList.size() ;i++){
				
				PoiBase photo = poiBaseList.get(i);
				
				// Only the first point is rendered here, into a bitmap sized to the map frame
				// computed above; later points are drawn by showmap.
				if(i == 0){
				
					map.RemoveAllObjs();	//移除图标
					map.AddPoint(photo.x,photo.y, 0, photo.name, R.drawable.icon201);
					// 移动到中心点
					map.MapSetCenter(photo.x, photo.y);
					if (m_Bitmap!=null) {
						m_Bitmap.recycle();
						m_Bitmap=null;
					}
					if(m_Bitmap==null)
						m_Bitmap = Bitmap.createBitmap(mapWidth,mapHeight, Bitmap.Config.RGB_565);
					
					map.MapGetDrawable(m_Bitmap.getWidth(),m_Bitmap.getHeight(),photo.x,photo.y,m_Bitmap);
					img.setImageBitmap(m_Bitmap);
				}
				
				
				StringBuffer sbf = new StringBuffer();
				if (i<9){
					sbf.append("   ");
				}else{
					sbf.append(" ");
				}
				
				// Rows are added in poiBaseList order, so list positions match point indices in
				// onListItemClick and showmap.
				if(photo.x == 0){
					adapter.addItem(new SelectItem(null, photo.name,  photo.address, false,-1,-1 ));
				}else{
					adapter.addItem(new SelectItem(null,  photo.name,photo.address, true,-1,-1 ));
				}
				
				
				
			}

			setListAdapter(adapter);
			lv= getListView();
			if (m_nSelected!=-1) {
				lv.setSelection(m_nSelected-1);
			}
			setBut();
			
			// Prev rebuilds the current row with background -1 to clear its highlight, lowers the
			// index and schedules the redraw; setBut hides this button at index 0.
			prevBut.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					if(m_nSelected!=-1)
					{
						if(m_nSelected!=-1)
						{
							SelectItem item=(SelectItem)lv.getItemAtPosition(m_nSelected);
							SelectItem itemx=new SelectItem(item.drawable, item.itemName, item.itemDescribe, item.hasLeaf, -1);
							adapter.updItem((int)lv.getItemIdAtPosition(m_nSelected), itemx);
						}
						m_nSelected--;	
						isButton = true;
						setTimer();
					}
					
				}
			});
			// Next does the same in the other direction and does not move past row getCount()-1.
			nextBut.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					if(m_nSelected!=lv.getCount()-1)
					{
						if(m_nSelected!=-1)
						{
							SelectItem item=(SelectItem)lv.getItemAtPosition(m_nSelected);
							SelectItem itemx=new SelectItem(item.drawable, item.itemName, item.itemDescribe, item.hasLeaf, -1);
							adapter.updItem((int)lv.getItemIdAtPosition(m_nSelected), itemx);
						}
						
						m_nSelected++;
						isButton = true;
						setTimer();
					}
				}
			});
		}else{
			// With no points, both buttons are hidden and a single placeholder row is shown; taps
			// on it do nothing because poiBaseList is empty.
			prevBut.setVisibility(View.INVISIBLE);
			nextBut.setVisibility(View.INVISIBLE);

			adapter.addItem(new SelectItem(null, "        暂无", null,false));
			setListAdapter(adapter);
		}

		//上下键处理
		if (poiBaseList!=null && poiBaseList.size()>0) {
			
			// Returning false lets the ListView also handle the key, so its own selection moves
			// and showmap later reads it with getSelectedItemPosition. While isPrev holds, the
			// handler first places the selection one step away from m_nSelected.
			lv.setOnKeyListener(new OnKeyListener() {
				
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode==KeyEvent.KEYCODE_DPAD_DOWN) {
						if(isPrev)
							lv.setSelection(m_nSelected+1);
						isButton = false;
						setTimer();
					}
							
					if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
						if(isPrev)
							lv.setSelection(m_nSelected-1);
						isButton = false;
						setTimer();
					}
					return false;
				}
			});
		}
		
	}
	/**
	 * Prev shows only past the first row and next only before the last. Example with 3 points:
	 * index 0 shows next, 1 shows both, 2 shows prev; -1 is handled like 0.
	 */
	private void setBut()
	{
		if (m_nSelected!=-1&&m_nSelected!=0) {
			if(m_nSelected==poiBaseList.size()-1)
			{
				nextBut.setVisibility(View.INVISIBLE);
				prevBut.setVisibility(View.VISIBLE);
				
			}	
			else
			{
				prevBut.setVisibility(View.VISIBLE);
				nextBut.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			prevBut.setVisibility(View.INVISIBLE);
			nextBut.setVisibility(View.VISIBLE);			
		}
	}
	
	/**
	 * Stores the tapped point in MainInfo without an address, overwrites x/y of the "photo" extra
	 * with it and passes the photo to saveGps; position indexes poiBaseList directly because the
	 * rows share its order.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if(poiBaseList != null && poiBaseList.size() > 0){
			PoiBase poi = poiBaseList.get(position);
			MainInfo.GetInstance().setPoiBase(new PoiBase(poi.name, null, poi.x, poi.y));  
			super.onListItemClick(l, v, position, id);
			Intent intent = getIntent();
			Photo photo = (Photo)intent.getExtras().getSerializable("photo");
			
			EditPositionInterface ep = new EditPositionImpl(this);
			
			photo.setX(poi.x);
			photo.setY(poi.y);
			
			ep.saveGps(photo);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reopens NewMyPhoto in a new task and finishes this screen; the event is still
		// passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(EditResult.this, NewMyPhoto.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 更新选中项并延时刷新地图
	private void setTimer()
	{
		// For button moves, the new row gets the pressed background and the list selects the row
		// above it; e.g. moving to index 4 selects row 3.
		setBut();
		if (isButton==true) {
			SelectItem item=(SelectItem)lv.getItemAtPosition(m_nSelected);
			SelectItem itemx=new SelectItem(item.drawable, item.itemName, item.itemDescribe, item.hasLeaf, R.drawable.ui_menuitem_background_pressed );
			adapter.updItem((int)lv.getItemIdAtPosition(m_nSelected), itemx);
			setListAdapter(adapter);
			lv.setSelection(m_nSelected-1);
		}
		
				// Cancelling the old task and timer first means a burst of moves within 250 ms
				// produces one message 1 and one redraw.
				if (timer!=null) {
					task.cancel();
					task=null;
					timer.cancel();
					timer=null;
				}
				timer=new Timer();
				task=new TimerTask() {  
					
					@Override  
					public void run() {  
						// The TimerTask runs on the Timer's own thread, so it only posts message
						// 1; showmap then runs in handler's handleMessage.
						message = handler.obtainMessage(1);  
						handler.sendMessage(message);
					}  
				};
				timer.schedule(task,250);
	}
	
	/**
	 * Message 1 redraws the map; message 2 opens dialog 13.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				showmap();
				break;

			case 2:
				showDialog(13);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	//显示地图
	private void showmap() {		
		int selectNum=0;
		// Button moves use m_nSelected as it is and set isPrev again for the next D-pad move.
		// D-pad moves clear the stale button highlight once, then take the ListView's selected
		// position as the new index.
		if (isButton==true) {
			selectNum=m_nSelected;
			isPrev = true;
		}
		else
		{
			if (isPrev) {
					SelectItem item=(SelectItem)lv.getItemAtPosition(m_nSelected);
					SelectItem itemx=new SelectItem(item.drawable,item.itemName, item.itemDescribe,item.hasLeaf,-1);
					adapter.updItem((int)lv.getItemIdAtPosition(m_nSelected), itemx);
					adapter.notifyDataSetChanged();	
				isPrev = false;
			}
			
			m_nSelected=lv.getSelectedItemPosition();
			setBut();
			selectNum = lv.getSelectedItemPosition();
		}
		
		// -1, meaning no list selection, falls back to the first point.
		if(selectNum==-1)
			selectNum=0;
		if(selectNum != _selectNum){
			map.RemoveAllObjs();	//移除图标
			map.AddPoint(poiBaseList.get(selectNum).x,poiBaseList.get(selectNum).y, 0, poiBaseList.get(selectNum).name, R.drawable.icon201);
			// 移动到中心点
			map.MapSetCenter(poiBaseList.get(selectNum).x, poiBaseList.get(selectNum).y);
			
			// The current image becomes mapbg's background before the new bitmap replaces it, so
			// the old image stays visible behind the one-second fade from alpha 0 to 1.
			mapbg.setBackgroundDrawable(img.getDrawable());
			
			// A new bitmap is made on each redraw, sized from the screen rather than from mapWidth
			// and mapHeight.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
			{
				m_Bitmap = Bitmap.createBitmap(viewWidth, viewHeight/2-Constant.TIPHEIGHT, Bitmap.Config.RGB_565);
			}
			else
				m_Bitmap = Bitmap.createBitmap(viewWidth/2, viewHeight, Bitmap.Config.RGB_565);
			
			map.MapGetDrawable(m_Bitmap.getWidth(),m_Bitmap.getHeight(),poiBaseList.get(selectNum).x,poiBaseList.get(selectNum).y,m_Bitmap);
			img.setImageBitmap(m_Bitmap);


			animation = new AlphaAnimation(0.0f,1.0f);  
			animation.setDuration(1000);   //动画行为持续1秒;
			img.setAnimation(animation);
			img.startAnimation(animation);

		}
		
		// Recorded even when nothing was redrawn, so the next comparison uses the latest index.
		_selectNum = selectNum;
	}
	public void onDestroy() {
		// Stopping the timer and removing queued message 1 keeps showmap from running after
		// destruction; the bitmap is then passed to DestoryBitmap.destory.
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
		handler.removeMessages(1);
		DestoryBitmap.destory(m_Bitmap);
		super.onDestroy();
	}
	
	
	/**
	 * Fetches the picture for picid from the UGC_server address with type=0 and retries once on
	 * null. On success it posts message 1 to the given handler with an Obj holding the id and
	 * bitmap; a second failure posts nothing.
	 */
	private class GetMiniPicThread extends Thread{
	private int id;
	private int picid;
	private Handler handler;
	private GetMiniPicThread(int id,int picid,Handler handler){
	this.id=id;
	this.picid=picid;
	this.handler=handler;
	}
	public void run() {
	Bitmap bitmap = NetTools.getPicture(new StringBuffer().append(
	getString(R.string.UGC_server)).append(
	"UGC/PictureShowSV?pid=").append(picid).append(
	"&type=0").toString());
	if (bitmap == null) {
	bitmap = NetTools.getPicture(new StringBuffer().append(
	getString(R.string.UGC_server)).append(
	"UGC/PictureShowSV?pid=").append(picid).append(
	"&type=0").toString());
	}
	if (bitmap != null) {
	Message message = this.handler.obtainMessage(1, new Obj(id, bitmap));
	this.handler.sendMessage(message);
	}
	}
	}
	/**
	 * Message payload that pairs the caller's id with a downloaded bitmap.
	 */
	private class Obj{
	int id;
	Bitmap bitmap;
	public Obj(int id,Bitmap bitmap){
	this.id=id;
	this.bitmap=bitmap;
	}
	}
	
}
