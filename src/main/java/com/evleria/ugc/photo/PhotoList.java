/*
 * Lists user photos passed in the launching intent, or cached in the application object, beside a
 * static map preview drawn for the selected photo. The user moves through the list with the
 * prev/next buttons, D-pad keys or taps. m_nSelected holds the highlighted row. Each move clears
 * the old row's highlight, marks the new row, and arms a 250 ms timer; its message to handler runs
 * showmap, which redraws the map only when the index differs from _selectNum. Thumbnails load on
 * background threads that post to picHandler. A tapped row becomes selectPhoto and opens an action
 * dialog whose network work runs on worker threads that report back through handlers.
 */
package com.evleria.ugc.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.maplet.HelloMap;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.NavitoListActivity;
import com.evleria.navi.OpDB;
import com.evleria.navi.Poi_action;
import com.evleria.navi.R;
import com.evleria.navi.SelectItem;
import com.evleria.navi.SelectItemArrayAdapter;
import com.evleria.navi.Tool;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.PoiBase;
import com.evleria.ugc.photo.common.MyApplication;
import com.evleria.ugc.photo.logic.CatchPhotoInfoThread;
import com.evleria.ugc.photo.logic.CommentList;
import com.evleria.ugc.photo.logic.DelPhotoThread;
import com.evleria.ugc.photo.logic.UpdPhotoInfoThread;
import com.evleria.ugc.photo.obj.Comment;
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.sql.UgcSqlPhoto;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Rows are added in photoList order, so a list position is also the photo index used by the
 * handlers and dialogs.
 */
public class PhotoList extends NavitoListActivity {
	private SelectItemArrayAdapter adapter;
	/**
	 * Comes from the intent extras or the application cache; stays null when the activity starts
	 * without extras.
	 */
	private ArrayList<Photo> photoList = null;
	private ImageView img;
	private HelloMap map;
	private LinearLayout mapbg;
	private Animation animation;
	private Bitmap m_Bitmap;
	private Button prevBut, nextBut;
	/**
	 * Screen size in pixels, read in onCreate and used to size the map area and the bitmaps
	 * rendered later.
	 */
	private int viewWidth = 0, viewHeight = 0;
	private int mapWidth = 0, mapHeight = 0;
	/**
	 * Index of the highlighted row; -1 means none and is treated as row 0 when drawing the map. It
	 * is saved across recreation under the key "ID".
	 */
	private int m_nSelected = 0;
	/**
	 * Index that the map preview currently shows; showmap compares the new index with it to skip
	 * needless redraws.
	 */
	private int _selectNum = 0;
	private Message message;
	private Timer timer;
	private TimerTask task;
	/**
	 * True when the last move came from a button or tap, where m_nSelected is already set; false
	 * for D-pad moves, where showmap reads the index back from the ListView.
	 */
	private boolean isButton = true;
	/**
	 * True while the highlight was last set by a button or tap; the first D-pad move clears it so
	 * the ListView's own selection takes over.
	 */
	private boolean isPrev = true;
	private String resultValue;
	/**
	 * Static, so the dialogs, handlers and result callbacks all act on the photo chosen in the
	 * last onListItemClick.
	 */
	private static Photo selectPhoto = null;
	/**
	 * Positions of the entries in R.array.myphoto, compared with the clicked index, so they must
	 * follow that array's order.
	 */
	private final int ITEM_NAVI = 6;
	private final int SHOW_PICTURE = 0;
	private final int SHOW_COMMENT = 1;
	private final int LOOK_PLACE = 2;
	private final int EDIT_TITLE = 3;
	private final int DEL_PHOTO = 4;
	private final int ITEM_COLLECTION = 5;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; each case label there must be
	 * distinct.
	 */
	private final int DIALOG_SUCCESS = 66;
	private final int DIALOG_FAIL = 77;
    private final int DIALOG_EDIT=2;
	private final int DIALOG_INPUT_EMPTY=5;
	private final int DIALOG_DEL=6;
	private int photoItem =0;//最新照片0，热门照片1，我的照片2
	private final int DIALOG_FREELOOK=0;
	private final int DIALOG_MYPHOTO=1;
	private ListView lv;
	private int position=0;
	/**
	 * Keeps the highlighted row across recreation, for example after rotation, so onCreate can
	 * restore it.
	 */
	public void onSaveInstanceState(Bundle outState) {   
		outState.putInt("ID", m_nSelected);
        super.onSaveInstanceState(outState);   
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null) && savedInstanceState.containsKey("ID")) {   
		          m_nSelected = savedInstanceState.getInt("ID");   
		} else {   
		   m_nSelected = 0;   
		}
        // Window features must be requested before setContentView, which follows.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		viewWidth = this.getResources().getDisplayMetrics().widthPixels;
		viewHeight = this.getResources().getDisplayMetrics().heightPixels;

		this.setContentView(R.layout.uiresult);
		prevBut = (Button) findViewById(R.id.prev);
		nextBut = (Button) findViewById(R.id.next);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("  请点击地图上的左右键浏览结果");

		map = MainInfo.GetInstance().GetMap();
		img = (ImageView) findViewById(R.id.map);
		mapbg = (LinearLayout) findViewById(R.id.mapbg);

		FrameLayout mapLayout = (FrameLayout) findViewById(R.id.mapLayout);
		// Portrait gives the map the full width and half the height, less the tip strip and the
		// title; landscape gives it half the width and the full height, less the title. Example:
		// 480x800 in portrait is 480 wide and 400 - TIPHEIGHT - title height tall.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mapWidth = viewWidth;
			mapHeight = viewHeight / 2 - Constant.TIPHEIGHT - tv.getHeight();
		} else {
			mapWidth = viewWidth / 2;
			mapHeight = viewHeight - tv.getHeight();
		}

		mapLayout.setLayoutParams(new LinearLayout.LayoutParams(mapWidth,
				mapHeight));

		Intent intent = getIntent();
	    Bundle bundle = intent.getExtras();
	    adapter = new SelectItemArrayAdapter(this);
    	
	    if(bundle!=null){
			// Assumes the application object is a MyApplication.
			MyApplication myApp = (MyApplication) getApplicationContext();
            if(bundle.containsKey("photoItem")){
            	
                this.photoItem=bundle.getInt("photoItem");
            }
			// An explicit list wins and replaces the cache; without one the cached list is reused,
			// except for my photos (photoItem 2).
			photoList = (ArrayList) bundle.getSerializable("photoList");
			if (photoList != null) {
				myApp.setPhotoList(photoList);
			} else if(photoItem!=2){   //我拍的照片不能缓存
				photoList = myApp.getPhotoList();
			}

			if (photoList!=null&&photoList.size()!=0){	
				Photo photo;
				for (int i =0;i< photoList.size();i++) {
					photo = photoList.get(i);
					// 构建listItems数据
					if (i == (m_nSelected == -1 ? 0 : m_nSelected)) {
						// Only the selected photo (the first when none is selected) seeds the map
						// preview at creation; other rows only get list items.
						_selectNum = i;
						map.RemoveAllObjs();
						map.AddPoint(getX(photo), getY(photo), 0, photo.getTitle(),
								R.drawable.icon201);
						map.MapSetCenter(getX(photo), getY(photo));

						// Drops any earlier bitmap before allocating one that matches the map
						// layout, so MapGetDrawable can fill it.
						if (m_Bitmap != null) {
							m_Bitmap.recycle();
							m_Bitmap = null;
						}
						if (m_Bitmap == null)
							m_Bitmap = Bitmap.createBitmap(mapWidth, mapHeight,
									Bitmap.Config.RGB_565);

						map.MapGetDrawable(m_Bitmap.getWidth(), m_Bitmap
								.getHeight(), getX(photo), getY(photo),
								m_Bitmap);

						img.setImageBitmap(m_Bitmap);

					}
					StringBuffer sbf = new StringBuffer();
					if (i < 9) {
						sbf.append("   ");
					}
					else {
						sbf.append(" ");
					}
					// Appended in loop order, which keeps adapter position i paired with photoList
					// index i.
					addItem(i, photo);

				}
				this.setListAdapter(adapter);
				// 设置当前选择的条目索引
				 lv=this.getListView();
				// Scrolls the row above the selected one to the top, so the selected row shows
				// just below it.
				if(this.m_nSelected!=-1)
				 lv.setSelection(m_nSelected-1);

				// Sets the arrows for the restored index before any listener can fire.
				setBut();
				// 设置“上一张”按键的监听
				prevBut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the old row's highlight by copying it with background -1, steps
						// back, then lets setTimer highlight the new row and schedule the map
						// redraw.
						if(m_nSelected!=-1){
							
							if (m_nSelected != -1) {
								SelectItem item = (SelectItem) lv.getItemAtPosition(m_nSelected);
								SelectItem newItem = new SelectItem(item.drawable,item.itemName, item.itemDescribe, item.hasLeaf, -1);
								adapter.updItem((int) lv.getItemIdAtPosition(m_nSelected), newItem);
							}
							// 左箭头按钮
							m_nSelected--;
							isButton = true;
							setTimer();
						}
					}
				});

				// 设置“下一张”按键的监听
				nextBut.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stops at the last row; from -1 the first press moves to row 0.
						if (m_nSelected != lv.getCount() - 1) {
							if (m_nSelected != -1) {		
									SelectItem item = (SelectItem) lv.getItemAtPosition(m_nSelected);
									SelectItem newItem = new SelectItem(item.drawable, item.itemName, item.itemDescribe, item.hasLeaf, -1);
				                    adapter.updItem((int) lv.getItemIdAtPosition(m_nSelected), newItem);				
							}
							// 右箭头按钮
							m_nSelected++;
							isButton = true;
							setTimer();
						}

					}
				});

			}
			else {
				// No photos: the arrows are hidden, and a single placeholder row is shown.
				prevBut.setVisibility(View.INVISIBLE);
				nextBut.setVisibility(View.INVISIBLE);
				
				adapter.addItem(new SelectItem(null, "        暂无", null, false));
				this.setListAdapter(adapter);
			}
		}
		// lv is assigned only when photos exist, so the key listener and thumbnail loads sit
		// behind the same check.
		if (photoList != null && photoList.size() > 0) {
			lv.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// On the first D-pad step after a button move, the selection is set by hand
					// one row away. The listener returns false, so the ListView also handles the
					// key. setTimer runs with isButton false, so showmap reads the resulting
					// selection.
					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						if (isPrev)
							lv.setSelection(m_nSelected + 1);
						isButton = false;
						setTimer();
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						if (isPrev)
							lv.setSelection(m_nSelected - 1);
						isButton = false;
						setTimer();
					}
					return false;
				}

			});
			// One thread per photo; results may arrive in any order, and each is tagged with its
			// row index.
			for (int i = 0; i < photoList.size(); i++) {
				Photo pb = photoList.get(i);
				new GetMiniPicThread(i, pb.getPid(), picHandler).start();//获得照片
			}
		}
	}

	/**
	 * Every row starts with the placeholder thumbnail. The hasLeaf flag is true only when the
	 * photo has a non-zero X. The selected row gets the pressed background, and other rows get -1,
	 * meaning no override.
	 */
	private void addItem(int i, Photo photo) {
		String nickName = photo.getNickName();

		if (i == m_nSelected) {

			if (getX(photo) == 0) {
				adapter.addItem(new SelectItem(getResources().getDrawable(
						R.drawable.ui_nopic), photo.getTitle(),
						getPhotoInfo(photo), false,R.drawable.ui_menuitem_background_pressed));
			} else {
				adapter.addItem(new SelectItem(getResources().getDrawable(
						R.drawable.ui_nopic), photo.getTitle(),
						getPhotoInfo(photo), true,R.drawable.ui_menuitem_background_pressed));
			}
		} else {
			if (getX(photo) == 0)
				adapter.addItem(new SelectItem(getResources().getDrawable(
						R.drawable.ui_nopic), photo.getTitle(),
						getPhotoInfo(photo), false,-1));
			else {
				adapter.addItem(new SelectItem(getResources().getDrawable(
						R.drawable.ui_nopic), photo.getTitle(),
						getPhotoInfo(photo), true,-1));
			}
		}

	}

	/**
	 * Flag 1 shows the publication date, and any other flag shows the comment count; a missing
	 * nickname is replaced before formatting.
	 */
	private String getPhotoInfo(Photo photo) {
		String nickName = photo.getNickName();
		if (nickName == null) {
			nickName = "匿名";
		}

		String photoInfo;
		if (photo.getFlag() == 1) {
			photoInfo = nickName + " " + photo.getPublication_date();
		} else {
			photoInfo = nickName + " " + "   评论(" + photo.getComment_count()
					+ ")";

		}
		return photoInfo;
	}

	/**
	 * A coordinate of 0 is read elsewhere as "no position".
	 */
	private int getX(Photo photo) {
		return photo.getX();
	}
	private int getY(Photo photo) {
		return photo.getY();
	}

	// 根据当前位置、照片量判断，确定button的可见性
	private void setBut() {
		if(m_nSelected!=-1){
			if(m_nSelected==0){       //是第一个
				prevBut.setVisibility(View.INVISIBLE);
				nextBut.setVisibility(View.VISIBLE);
			}else if(m_nSelected == photoList.size() - 1){      //是最后一个 
				nextBut.setVisibility(View.INVISIBLE);
				prevBut.setVisibility(View.VISIBLE);
			}else{                //该条照片处于中间  
				prevBut.setVisibility(View.VISIBLE);
				nextBut.setVisibility(View.VISIBLE);
			}
		}else{                   //刚进入该页面
			prevBut.setVisibility(View.INVISIBLE);
			nextBut.setVisibility(View.VISIBLE);		
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The stored value is not read again in the code shown.
		this.position=position;
		if (photoList != null && photoList.size() > 0) {
			
			//设置前一个条目的样式
			Photo photo = photoList.get(position);
			// 重新设置中心点位置
			MainInfo.GetInstance().setPoiBase(
					new PoiBase(photo.getTitle(), null, getX(photo), getY(photo)));
			// Same highlight hand-off as the arrow buttons, so a tap moves the map exactly as a
			// button would.
			if (m_nSelected != -1) {
				SelectItem item = (SelectItem) lv.getItemAtPosition(m_nSelected);
				SelectItem newItem = new SelectItem(item.drawable, item.itemName, item.itemDescribe, item.hasLeaf, -1);
				adapter.updItem((int) lv.getItemIdAtPosition(m_nSelected), newItem);
			}
			m_nSelected = position;
			isButton = true;
			setTimer();
			super.onListItemClick(l, v, position, id);
			// Stores the row index on the photo so updatePhotoComment can rewrite the right row
			// later.
			selectPhoto = photoList.get(position);
			selectPhoto.setPosition(position);
			// 判断菜单项：免费浏览、我拍的照片
			if(photoItem==2||selectPhoto.getFlag() == 0 || selectPhoto.getFlag() == 1){
				showDialog(DIALOG_MYPHOTO);
			}else{
				showDialog(DIALOG_FREELOOK);
			}
		}
	}

	// 创建DIALOG，及其响应事件
	protected Dialog onCreateDialog(int id) {
		// The Activity caches each dialog by id after first creation; the click listeners read
		// selectPhoto only when clicked, so later photos still work. The free-look title, however,
		// comes from photoItem at first creation.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_FREELOOK:
			String title;
			if(photoItem==0)
				title="最新照片";
			else
				title="热门照片";
			dialog = new AlertDialog.Builder(PhotoList.this).setTitle(title).setItems(R.array.free_look, new CommentHandle()).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).create();
			break;
		case DIALOG_MYPHOTO:
			dialog = new AlertDialog.Builder(PhotoList.this).setTitle("我的照片").setItems(R.array.myphoto, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent spIntent = new Intent();
					Bundle bundle = new Bundle();
					switch (which) {
					case SHOW_PICTURE: // 查看照片
						// Resets the loaded flag before starting the viewer; flag 2 is passed with
						// the photo.
						ShowPicture.isLoaded=false;
						bundle.putSerializable("photo", selectPhoto);
						bundle.putInt("flag", 2);
						spIntent.putExtras(bundle);
						spIntent.setClass(PhotoList.this, ShowPicture.class);
						PhotoList.this.startActivity(spIntent);
						break;
					case SHOW_COMMENT: // 查看评论
						checkComment();
						break;
					case LOOK_PLACE: // 查看位置
						// setMapPOI shows the no-position dialog and returns false when a
						// coordinate is 0.
						if (setMapPOI()) {
							// 跳转到map界面
							Intent naviIntent = new Intent(PhotoList.this,
									NaviControler.class);
							naviIntent.putExtra("setupcode", NaviControler.SETUPCODE_MAPPOI);
							// 重置navitostack
							naviIntent
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PhotoList.this.startActivity(naviIntent);
						}
						break;
					case EDIT_TITLE: // 编辑标题
						showDialog(DIALOG_EDIT);
						break;
					case DEL_PHOTO: // 删除照片
						showDialog(DIALOG_DEL);
						break;
					case ITEM_COLLECTION:// 收藏照片
						// The POI is stored first, so addCol saves this photo's place; false is
						// reported as the place already being in the collection.
						if (setMapPOI()) {
							PoiBase poi = MainInfo.GetInstance().getPoi();
							boolean isSucc = new OpDB(PhotoList.this).addCol(poi,
									true);
							if (isSucc)
								showDialog(DIALOG_SUCCESS);
							else
								showDialog(DIALOG_FAIL);
						}
						break;
					case ITEM_NAVI:// 设置起始点或者终点
						// Opens Poi_action with entry "navi", using the POI just stored.
						if (setMapPOI()) {
							Intent intent = new Intent();
							intent.putExtra("entry", "navi");
							intent.setClass(PhotoList.this, Poi_action.class);
							PhotoList.this.startActivity(intent);
						}
						break;
					}

				}

			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			break;
				
		case DIALOG_EDIT: // 编辑标题

			// Inflated once with the dialog; the EditText is read only when OK is pressed.
			final View textEntryView = LayoutInflater.from(PhotoList.this).inflate(R.layout.uicollection_edit_dialog, null);
			dialog = new AlertDialog.Builder(PhotoList.this)
					.setIcon(R.drawable.ui_lefticon).setTitle("编辑标题")
					.setView(textEntryView).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									EditText editname = (EditText) textEntryView
											.findViewById(R.id.name);
									String newName = editname.getText()
											.toString();
									// Blank or whitespace-only input opens the empty-input notice,
									// whose OK reopens this editor.
									if (newName.trim().equals("")) {
										showDialog(DIALOG_INPUT_EMPTY);
									} else {
										// The update result comes back to picHandler, whose case 2
										// opens the dialog whose id is in the message text.
										UpdPhotoInfoThread upt = new UpdPhotoInfoThread(
												picHandler, PhotoList.this,
												newName, selectPhoto.getPid(),
												Constant.mdn);
										upt.start();
									}
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_INPUT_EMPTY: // 输入为空
			dialog = new AlertDialog.Builder(PhotoList.this)
					.setIcon(R.drawable.ui_lefticon).setTitle("提示")
					.setMessage("名称不能为空。").setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					 showDialog(DIALOG_EDIT);
					
				}
			}).create();
			break;

		case DIALOG_DEL: // 删除
			dialog = new AlertDialog.Builder(PhotoList.this)
					.setIcon(R.drawable.ui_lefticon).setTitle("删除")
					.setMessage("是否删除此照片?")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// The local record is set to flag 0 before the server delete starts;
							// handler's case 2 shows the delete-failure dialog.
							UgcSqlPhoto ugcDB = new UgcSqlPhoto();
							selectPhoto.setFlag(0);
							ugcDB.updatePhotoUpload(0, selectPhoto.getPid(),
									selectPhoto);
							DelPhotoThread dpt = new DelPhotoThread(handler,
									PhotoList.this, selectPhoto.getPid());
							dpt.start();
						}
					})
					.setNegativeButton("否", new DialogInterface.OnClickListener() 
					{

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {	
						}
					}).create();
			break;

				
		case DIALOG_SUCCESS:
			dialog = Constant.getDialog(this, "收藏成功！");
			break;

		case DIALOG_FAIL:
			dialog = Constant.getDialog(this, "收藏中已存在相同的地点！");
			break;
		// Update-failure notice, reached through picHandler's case 2.
		case 8:
			dialog = Constant.getDialog(this, "更新失败，请稍后再试。");
			break;
		case Constant.DIALOG_NO_POSITION:
			dialog = Constant.getDialog(this, "该照片没有相应的位置信息。");
			break;
		case Constant.DIALOG_DEL_FAIL:  //删除失败
			dialog = Constant.getDialog(this, "删除失败，请稍后再试。");
			break;
		default:
			break;
		}
		return dialog;
	}

	private void checkComment() {
		// A fresh handler is built for each request, so each result opens its own comment screen.
		Handler handler = checkCommentHandler();
		getCommentByURL(handler);
	}

	private void getCommentByURL(Handler handler) {

		// Builds the comment query from the UGC_server string and the photo's pid.
		StringBuffer surl = new StringBuffer();
		surl.append(getString(R.string.UGC_server))
				.append("UGC/ShowCommentServlet?pid=").append(
						selectPhoto.getPid());

		new CatchPhotoInfoThread(handler, PhotoList.this, surl.toString(),
				3, null).start();
	}

	// 获取评论处理
	private Handler checkCommentHandler() {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				// Case 1 parses the returned text into the photo's comment list and opens
				// ActivityListComment for result; onActivityResult handles what comes back. Case 2
				// shows "cannot fetch" when comments were already cached, and "no comments"
				// otherwise.
				switch (msg.what) {
				case 1:
					String sReturnComment = msg.obj.toString();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					selectPhoto.setCommentList(new CommentList().parser(
							sReturnComment, selectPhoto.getId(), PhotoList.this));
					bundle.putSerializable("photo", selectPhoto);
					intent.putExtras(bundle);
					intent.setClass(PhotoList.this, ActivityListComment.class);
					startActivityForResult(intent, 0);
					break;
				case 2:
				    int k=selectPhoto.getCommentList()==null?0:selectPhoto.getCommentList().size();	
					new AlertDialog.Builder(PhotoList.this).setTitle(
							R.string.myphotos).setMessage(
							k>0?"暂时无法获取评论！":"此图片暂时无评论!").setNeutralButton(R.string.dialog_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}

				super.handleMessage(msg);
			}
		};
		return handler;
	}

	// 处理缩略图加载结果及标题更新的提示
	private Handler picHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 缩略图加载完成
				Obj obj = (Obj) msg.obj;
				SelectItem item1 = (SelectItem) lv
						.getItemAtPosition(obj.id);
				SelectItem newItem1;
				if(obj.id==m_nSelected)
				 newItem1 = new SelectItem(new BitmapDrawable(obj.bitmap),
						item1.itemName, item1.itemDescribe, item1.hasLeaf,R.drawable.ui_menuitem_background_pressed);
				else
				 newItem1 = new SelectItem(new BitmapDrawable(obj.bitmap),
							item1.itemName, item1.itemDescribe, item1.hasLeaf,-1);
				adapter.updItem(
						(int) lv.getItemIdAtPosition(obj.id), newItem1);
				PhotoList.this.setListAdapter(adapter);
				// 设置当前选择的条目索引
				if(m_nSelected!=-1)
				 lv.setSelection(m_nSelected - 1);				
				break;
			case 2:
				// The message text is parsed as a dialog id.
				showDialog(Integer.parseInt(msg.obj.toString()));
			}
			super.handleMessage(msg);
		}
	};

	// 设置地图中心点和弹出框标题
	protected boolean setMapPOI() {
		// Either coordinate at 0 counts as no position.
		if (getX(selectPhoto) == 0 || getY(selectPhoto) == 0) {
			showDialog(Constant.DIALOG_NO_POSITION);
			return false;
		} else {
			MainInfo.GetInstance().setPoiBase(
					new PoiBase(selectPhoto.getTitle(), null, getX(selectPhoto),
							getY(selectPhoto)));
			return true;
		}
	}

	/**
	 * Refreshes the arrows and, for button or tap moves, highlights the new row. Any pending timer
	 * is cancelled, so only the last of several quick moves redraws the map: three fast next taps
	 * give one showmap. The task runs off the UI thread, so it only posts what 1 to handler.
	 */
	private void setTimer() {
		setBut();
		if (isButton) {
			SelectItem item = (SelectItem) lv.getItemAtPosition(m_nSelected);
			// An index with no row returns before any timer is scheduled, so the map is not
			// refreshed.
			if(item==null)
				return;
			SelectItem newItem = new SelectItem(item.drawable, item.itemName, item.itemDescribe, item.hasLeaf, R.drawable.ui_menuitem_background_pressed);
			adapter.updItem((int) lv.getItemIdAtPosition(m_nSelected), newItem);
			setListAdapter(adapter);		
			lv.setSelection(m_nSelected-1);	
		}
		if (timer != null) {
			task.cancel();
			task = null;
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				message = handler.obtainMessage(1);
				handler.sendMessage(message);

			}
		};
		
		timer.schedule(task, 250); //250ms后刷新地图
	}
	
	/**
	 * Runs on the UI thread: what 1 is the timer's map refresh, and what 2 is a delete failure.
	 */
	Handler handler = new Handler() {
	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showmap();
				break;
			case 2:
				showDialog(Constant.DIALOG_DEL_FAIL);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Button and tap moves use m_nSelected. The first D-pad move clears the old highlight and then
	 * follows the ListView selection; -1 falls back to 0. The map is redrawn only when the index
	 * changed.
	 */
	private void showmap() {
		int selectNum;
		if (isButton) { // 如果按下左右移动键
			selectNum = m_nSelected;
			isPrev = true;
		} else { // 如果按下上下移动键
			if (isPrev) {
			
				SelectItem item = (SelectItem) lv.getItemAtPosition(m_nSelected);
			    SelectItem newItem = new SelectItem(item.drawable, item.itemName, item.itemDescribe, item.hasLeaf, -1);
				adapter.updItem((int) lv.getItemIdAtPosition(m_nSelected), newItem);
				// 通知ListView更新
				adapter.notifyDataSetChanged();
				isPrev = false;
				
			}
			m_nSelected = lv.getSelectedItemPosition();
			setBut();
			// 赋值当前条目索引
			selectNum = lv.getSelectedItemPosition();
		}

		if (selectNum == -1)
			selectNum = 0;

		if (selectNum != _selectNum) { // 地图和底部图标是否要更新

			map.RemoveAllObjs();
			map.AddPoint(getX(photoList.get(selectNum)), getY(photoList.get(selectNum)), 0, photoList.get(selectNum).getTitle(), R.drawable.icon201);
			map.MapSetCenter(getX(photoList.get(selectNum)),getY(photoList.get(selectNum)));

			
			// The old image becomes the background, so the one-second fade-in of the new bitmap
			// plays over the previous view.
			mapbg.setBackgroundDrawable(img.getDrawable());
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// The new bitmap is sized from the screen dimensions for the current orientation.
				m_Bitmap = Bitmap.createBitmap(viewWidth, viewHeight / 2
						- Constant.TIPHEIGHT, Bitmap.Config.RGB_565);
			} else {
				m_Bitmap = Bitmap.createBitmap(viewWidth / 2, viewHeight,
						Bitmap.Config.RGB_565);
			}
			map.MapGetDrawable(m_Bitmap.getWidth(), m_Bitmap.getHeight(),getX(photoList.get(selectNum)),  
					getY(photoList.get(selectNum)), m_Bitmap);

			img.setImageBitmap(m_Bitmap);
			animation = new AlphaAnimation(0, 1);
			animation.setDuration(1000);
			img.setAnimation(animation);
			img.startAnimation(animation);
		}

		// Recorded even when nothing was redrawn, so the next comparison uses the latest index.
		_selectNum = selectNum;
		
	}

	public void onDestroy() {
		// Stops the timer and drops queued refresh messages, so showmap cannot run after the
		// bitmap is recycled.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler.removeMessages(1);
		if (m_Bitmap != null) {
			m_Bitmap.recycle();
			m_Bitmap = null;
		}
		super.onDestroy();
	}

	@Override
	/**
	 * 从ActivityListComment,获取带回的comment来添加到PhotoList的selectPhoto上。
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on RESULT_OK with data. photoItem is read again from the launching intent
		// before the comment is applied.
		switch (resultCode) {

		case Activity.RESULT_OK:// 返回相应的操作
			if (data != null) {
				Intent intent = getIntent();
				Bundle bundle = intent.getExtras();
				//更新时还需要photoItem，不要舍弃
	            if(bundle.containsKey("photoItem")){
	                this.photoItem=bundle.getInt("photoItem");
	            }
				updatePhotoComment(data);
			}
			break;
		}

	}

	/**
	 * Reads the "comment" extra and adds it only if its cid is not already in the list, raising
	 * the count by one. The row at the stored position is then rebuilt with the pressed background
	 * and no image, so a new thumbnail load puts the picture back.
	 */
	private void updatePhotoComment(Intent data) {

		if (selectPhoto.getNickName() == null)
			selectPhoto.setNickName("匿名");

		Comment comment = (Comment) data.getExtras().get("comment");
		if (selectPhoto.getCommentList() == null)
			selectPhoto.setCommentList(new ArrayList<Comment>());
		if (!isContains(comment)) {
			selectPhoto.getCommentList().add(comment);
			selectPhoto.setComment_count(selectPhoto.getComment_count() + 1);
		}

		adapter.updItem(
				selectPhoto.getPosition(),
				new SelectItem(null, selectPhoto.getTitle(),
						selectPhoto.getNickName() + "   评论("
								+ selectPhoto.getComment_count() + ")",
						getX(selectPhoto) != 0,
						R.drawable.ui_menuitem_background_pressed));
		// 通知ListView更新
		this.setListAdapter(adapter);

		new GetMiniPicThread(selectPhoto.getPosition(), selectPhoto.getPid(),
				this.picHandler).start();
		
	}

	@Override
	public void onResume() {
  	    if(getIntent()!=null){
        	Bundle b =getIntent().getExtras();
        	// The extra is removed before use, so the comment from this intent is applied only
        	// once, even if onResume runs again.
        	if(b!=null&&b.getString("showpicture")!=null){
        		getIntent().removeExtra("showpicture");
	        	this.updatePhotoComment(getIntent());  
        	}
	    }
		super.onResume();
	}

	/**
	 * Matches by cid only; an empty list is reported as not present without looping.
	 */
	private boolean isContains(Comment comment) {
		if (selectPhoto.getCommentList().size() == 0)
			return false;
		for (Comment c : selectPhoto.getCommentList()) {
			if (c.getCid() == comment.getCid())
				return true;
		}
		return false;
	}

	/**
	 * 获取图片资源为了初始化地图显示列表。
	 */
	private class GetMiniPicThread extends Thread {

		private int id;

		private int picid;

		private Handler handler;

		private GetMiniPicThread(int id, int picid, Handler handler) {
			this.id = id;
			this.picid = picid;
			this.handler = handler;
		}

		public void run() {

			Tool t = new Tool();

			Bitmap bitmap = t.getPicture(new StringBuffer().append(
					getString(R.string.UGC_server)).append(
					"UGC/PictureShowSV?pid=").append(this.picid).append("&type=0").toString());
			
			if (bitmap == null)
				bitmap = t.getPicture(new StringBuffer().append(
						getString(R.string.UGC_server))
						.append("UGC/PictureShowSV?pid=").append(this.picid).append("&type=0")
						.toString());
			if (bitmap != null) {
				// The row index travels with the bitmap, so picHandler updates the right row
				// whatever order the threads finish in.
				Message message = handler.obtainMessage(1, new Obj(id, bitmap));
				handler.sendMessage(message);
				}
				
		}

	}

	/**
	 * Pairs a row index with its loaded thumbnail for the what 1 message.
	 */
	private class Obj {
		int id;
		Bitmap bitmap;

		public Obj(int id, Bitmap bitmap) {
			this.id = id;
			this.bitmap = bitmap;
		}

	}
	
	//评论处理方式
	public  class CommentHandle implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent spIntent = new Intent();
			Bundle bundle = new Bundle();
			switch (which) {
			case 0: // 查看照片

				showPicture(spIntent, bundle,2);
				break;
			case 1: // 查看评论

				checkComment();
				break;
			case 2:// 收藏照片

				doCollection();
				break;
			
			case 3://查看位置
				viewMapOfPhoto();
				break;
			}
		}

		private void viewMapOfPhoto() {
			// 查看位置
			if (getX(selectPhoto) == 0 || getY(selectPhoto) == 0) {
				showDialog(Constant.DIALOG_NO_POSITION);
			} else {
				MainInfo.GetInstance().setPoiBase(
						new PoiBase(selectPhoto.getTitle(), null,
								getX(selectPhoto), getY(selectPhoto)));
				// 跳转到map界面
				Intent spIntent = new Intent(PhotoList.this, NaviControler.class);
				spIntent.putExtra("setupcode", NaviControler.SETUPCODE_MAPPOI);
				// 重置navitostack
				spIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PhotoList.this.startActivity(spIntent);
			}
			
		}

		/**
		 * Saves the POI held in MainInfo, which onListItemClick set from the tapped photo.
		 */
		private void doCollection() {
			if (getX(selectPhoto) == 0 || getY(selectPhoto) == 0) {
				showDialog(Constant.DIALOG_NO_POSITION);
				return;
			}
			PoiBase poi = MainInfo.GetInstance().getPoi();
			boolean isSucc = new OpDB(PhotoList.this).addCol(poi, true);
			if (isSucc)
				showDialog(DIALOG_SUCCESS);
			else
				showDialog(DIALOG_FAIL);
		}

		/**
		 * Always builds its own intent and bundle; the photo and flag go to ShowPicture after its
		 * loaded flag is reset.
		 */
		private void showPicture(Intent spIntent, Bundle bundle,int flag) {
			ShowPicture.isLoaded=false;
			Intent intent = new Intent();
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("photo", selectPhoto);
			bundle2.putInt("flag", flag);
			intent.putExtras(bundle2);
			intent.setClass(PhotoList.this,
					   ShowPicture.class);
			PhotoList.this.startActivity(intent);
		}

		/**
		 * Loads the comments first, so EditCommentView opens with the list already attached to the
		 * photo.
		 */
		private void editComment() {
			// 读取评论并编辑评论
			Handler handler = readCommentByHandler(PhotoList.this,
					EditCommentView.class);
			getCommentByURL(handler);

		}
		/**
		 * Case 1 attaches the parsed comments. Case 2 attaches an empty list, so a comment can
		 * still be written. Any other result closes the activity. Both success paths start the
		 * target screen for result with request code 0.
		 */
		private Handler readCommentByHandler(
				final Context context, final Class targetClass) {

			final Context savedContext = context;
			final Class savedClass = targetClass;

			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						String sReturnComment = msg.obj.toString();
						selectPhoto.setCommentList(new CommentList().parser(
								sReturnComment, selectPhoto.getId(),
								PhotoList.this));
						start(savedContext, savedClass);
						break;
					case 2:
						// 无评论或者异常都可以评论，Activity使用
						selectPhoto.setCommentList(new ArrayList<Comment>());
						start(savedContext, savedClass);
						break;
					default:
						PhotoList.this.finish();
					}
					super.handleMessage(msg);
				}

				private void start(Context context2, Class targetClass2) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("photo", selectPhoto);
					intent.putExtras(bundle);
					intent.setClass(context2, targetClass2);
					PhotoList.this.startActivityForResult(intent, 0);
				}
			};
			return handler;
		}
	}

}
