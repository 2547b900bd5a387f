/*
 * Hosts a five-tab photo-sharing screen: the user's shared photos, newest shares, taking a photo,
 * popular photos and photos stored on the device. Tab changes, from a tap or a horizontal fling,
 * go through onTabChanged to changeTab, which resets every icon and adapter, sets one mode flag
 * and calls createTabContent to show one list or grid and start its loader. Background loaders and
 * the delete thread report back through three Handlers, which toggle the shared progress dialog in
 * Constant.progressDialog, the loading footer and the bRefreshable/nRefreshNum pair that pages a
 * grid when it is scrolled to its end. Child activities for login, capture and viewing return
 * result codes that onActivityResult maps back to a tab.
 */
package com.evleria.ugc2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.evleria.maplet.MapCityData;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.NaviTabActivity;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.personal.AmountTools;
import com.evleria.tts.SoundPlayerControler;
import com.evleria.ugc2.adapter.UGCImageListAdapter;
import com.evleria.ugc2.adapter.UGCMyPhotoListAdapter;
import com.evleria.ugc2.adapter.UGCShareListAdapter2;
import com.evleria.ugc2.data.UGCAlertDialogFactory;
import com.evleria.ugc2.data.UGCPhotoItem;
import com.evleria.ugc2.data.UGCShareItem;
import com.evleria.ugc2.logic.UGCSqlPhoto;
import com.evleria.ugc2.utils.GetGridViewAsyncTask;
import com.evleria.ugc2.utils.GetShareViewAsyncTask;
import com.evleria.ugc2.utils.UGCDelPhotoThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own TabContentFactory, so the TabHost asks createTabContent for each tab's view, and
 * as its own tab-change listener.
 */
public class UGCMainActivity extends NaviTabActivity implements TabHost.OnTabChangeListener, TabHost.TabContentFactory 
{
	/**
	 * Tab order in this host must match the TAB_INDEX_* values, because changeTab reads the
	 * indicator views by those indices.
	 */
	private TabHost				m_TabHost;
	private TabWidget			m_TabWidget;
	private TextView			mTop_title;
	private LinearLayout		mLoadingLayout;
	/**
	 * Hint TextView shown when a tab has nothing to display; createTabContent clears it on every
	 * call and the dialogs and cancel path write into it.
	 */
	private TextView			mContent;
	/**
	 * The four content views share one layout and are toggled with setVisibility; they are looked
	 * up lazily in createTabContent and dropped again in onDestroy.
	 */
	private ListView			mMyShareView;
	private GridView			mNewShareView;
	private GridView			mNewHotView;
	private ListView			mMyPhotoView;
	private Context   			mContext;
	
	/*touch event*/
	private GestureDetector 	m_GestureDetector;
	
	/*-------------------------改变panel颜色图标-----------------------------*/
	private ImageView 			mMyshareIV;
	/**
	 * Indicator icons are cached on the first changeTab call and swapped between their _false and
	 * _true drawables on every later one.
	 */
	private ImageView 			mNewShareIV;
	private ImageView			mTakePhotoIV;
	private ImageView			mNewHotIV;
	private ImageView 			mMyPhotoIV;
	
	/*-----------------------各单项目部分变量--------------------------------*/	
	static public Bitmap 			mImgNull;/*默认图片*/
	/**
	 * Static and only ever raised: each grid scroll callback stores the largest visible item count
	 * seen so far, starting from 20.
	 */
	static public 	int     		nVisibleCount = 20;//listview当前界面图片数目
	
	/**
	 * Static, so the index survives a recreated activity; the fling handler steps it and changeTab
	 * overwrites it with the chosen tab.
	 */
	private static int 				m_CurrentView = 0;/*当前tab的Index*/
	/**
	 * Tab to return to after the take-photo or login screens finish without naming a tab; set for
	 * new share, hot, my photo and my share.
	 */
	private static int 				nPreTab		  = 0;/*拍照前的tab*/
	/**
	 * Highest tab index; flings wrap between 0 and this value.
	 */
	private static final int 		m_MaxTabIndex = 4;/*控制Tab Index左右滑动变换的范围*/
	
	/**
	 * Loader tasks are kept in fields so the progress dialog's cancel listener can cancel
	 * whichever is still running.
	 */
	private GetShareViewAsyncTask 	mGetMyShare;
	private GetGridViewAsyncTask 	mGetNewShare;
	private GetGridViewAsyncTask 	mGetHot;
		
	public static final int 		MAIN_LOGIN = 666;/*登录*/
	
	/**
	 * Result codes returned by child activities; onActivityResult picks the tab to show from them.
	 */
	public static int 				RESULTCODE_TAKEPHOTO = 0x111;/*拍照返回码*/
	public static int 				RESULTCODE_SHOWMYPHOTO = 0x112;/*我的照片返回码*/
	public static int 				RESULTCODE_UPSUCCESS = 0x113;/*上传照片返回码*/
	public static int 				RESULTCODE_LOGIN = 0x114;/*登录返回码*/
	public static int 				RESULTCODE_MYSHARE = 0x115;/*我的分享返回码*/
	
	private Activity 				mAct;
	
	/*-------------------本地照片部分变量------------------------*/
	private List<UGCPhotoItem> 		mImages;/*照片信息链表*/
	private UGCPhotoItem 			m_PhotoItem;/*单个本地UGC photoitem*/
	/**
	 * Database helper shared by getPhotoFile; the delete confirmation builds its own separate
	 * instance.
	 */
	UGCSqlPhoto 					ugcDB = new UGCSqlPhoto();/*数据库操作*/
	
	/*-------------------Refresh Page事件变量-----------------------------*/
	private boolean    			    bRefreshable = false;/*判断是否可以更自动新的照片列表*/ 				
	/**
	 * Message codes posted to mRefreshHandler by the paging loaders and, for MSG_REFRESH_OK, also
	 * to m_Handler.
	 */
	public static final int 		MSG_REFRESH_OK = 0x200;//消息响应参数
	public static final int 		MSG_REFRESH_NET_ERROR = 0x201;//消息响应参数
	public static final int 		MSG_LOAD_IMG_SUCCESS = 0x202;//消息响应参数
	public static final int 		MSG_REFRESH_OVER = 0x203;//消息响应参数
	/**
	 * Page counter passed to each paging loader; reset to 1 when a grid tab opens and raised by
	 * one after each successful page.
	 */
	private int 					nRefreshNum = 1;/*刷新页数*/
	/**
	 * Receives results from the paging loaders started in the grid scroll listeners, never from
	 * the first load of a tab.
	 */
	private Handler 				mRefreshHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message message) 
        {	
			switch (message.what) 
			{
			// A page arrived: hide the footer, allow the next end-of-list trigger and move to the
			// next page, so with nRefreshNum at 1 the next scroll load asks for 2.
			case MSG_REFRESH_OK:
				{					
					//网络通信成功
					mLoadingLayout.setVisibility(View.GONE);
					bRefreshable = true;
					nRefreshNum += 1;
				}
				break;
			// On a network error paging stays disabled until the tab is opened again, because only
			// MSG_REFRESH_OK sets bRefreshable back to true.
			case MSG_REFRESH_NET_ERROR:	
				{					
					//网络通信错误
					mLoadingLayout.setVisibility(View.GONE);
					bRefreshable = false;
					
					if (mNewHotView != null)
					{//更新热门图片
						UGCImageListAdapter ugcNewHotAdapter = (UGCImageListAdapter)mNewHotView.getAdapter();					
						// The toast is played only if the grid's own mode flag is set, so a result
						// from a tab the user has already left stays silent.
						if (ugcNewHotAdapter != null && bHot)
						{
							SoundPlayerControler.getInstance().playInThread( MainInfo.GetInstance().getToastHander(),1, "网络错误，请稍后重试...", -1, false);
						}				
					}					
					
					if (mNewShareView != null)
					{//更新最新照片分享
						UGCImageListAdapter ugcNewShareAdapter = (UGCImageListAdapter)mNewShareView.getAdapter();
						if (ugcNewShareAdapter != null && bNewShare)
						{
							SoundPlayerControler.getInstance().playInThread( MainInfo.GetInstance().getToastHander(),1, "网络错误，请稍后重试...", -1, false);
						}
					}
				}
				break;
			// Loading is finished: paging is switched off for good on this tab and the visible
			// grid jumps to its last item.
			case MSG_REFRESH_OVER:
				{	
					//网络通信成功,照片加载完毕
					mLoadingLayout.setVisibility(View.GONE);
					bRefreshable = false;

					if (mNewHotView != null)
					{//更新热门图片
						UGCImageListAdapter ugcNewHotAdapter = (UGCImageListAdapter)mNewHotView.getAdapter();					
						if (ugcNewHotAdapter != null && bHot)
						{
							// Posting defers the selection until the grid has laid out the items
							// just added, so getCount reflects them.
							mNewHotView.post(new Runnable() 
							{
								public void run() 
								{
									mNewHotView.setSelection(mNewHotView.getCount() - 1);
								}
							});
							SoundPlayerControler.getInstance().playInThread( MainInfo.GetInstance().getToastHander(),1, "更新完成", -1, false);
						}				
					}					
					
					if (mNewShareView != null)
					{//更新最新照片分享
						UGCImageListAdapter ugcNewShareAdapter = (UGCImageListAdapter)mNewShareView.getAdapter();
						if (ugcNewShareAdapter != null && bNewShare)
						{
							mNewShareView.post(new Runnable() 
							{
								public void run() 
								{
									mNewShareView.setSelection(mNewShareView.getCount() - 1);
								}
							});
							SoundPlayerControler.getInstance().playInThread( MainInfo.GetInstance().getToastHander(),1, "更新完成", -1, false);
						}
					}
				}
				break;
				default:
					break;	
			}
		}			
	};
	
	/*---------------------各单项目元素bool变量------------------------*/	
	private boolean     		bMyshare = false;/*我的分享*/
	/**
	 * Mode flags checked by createTabContent and by the click and scroll listeners; changeTab sets
	 * them, so listeners from a tab visited earlier stop acting after a switch.
	 */
	private boolean     		bNewShare = false;/*最新分享*/
	private boolean     		bTakePhoto = false;/*拍照上传*/
	private boolean     		bHot = false;/*热门照片*/
	private boolean     		bMyphoto = false;/*我的照片*/
		
	/*---------------------单项目元素Index------------------------------*/
	private final int   		TAB_INDEX_MYSHARE = 0;	
	/**
	 * Indices follow the order tabs are added in setupTab: myshare, newshare, takephoto, hot,
	 * myphoto.
	 */
	private final int   		TAB_INDEX_NEWSHARE = 1;
	private final int   		TAB_INDEX_TAKEPHOTO = 2;
	private final int   		TAB_INDEX_HOT = 3;	
	private final int   		TAB_INDEX_MYPHOTO = 4;
	
	/*--------------------显示分享信息部分变量--------------------------*/
	private UGCShareItem 		m_UGCShareItem;// UGC分享数据
	
	/*--------------------分享数据删除部分变量-------------------------*/
	private UGCDelPhotoThread   mDelThread = null;
	/**
	 * Dialog ids handled in onCreateDialog next to the bare ids 6 and 103 used by the handlers.
	 */
	public static final int 	DIALOG_DELETE_SHAREITEM = 0x100;/*删除分享项*/
	private final int DIALOG_SHARE_EMPTY = 0x103;/*没有发现分享照片*/
	
// 	删除分享线程的消息处理
	private Handler handler = new Handler(){
 		// Receives progress from UGCDelPhotoThread, started by the delete confirmation dialog.
 		public void handleMessage(Message msg){
 			//更新UI
 			switch (msg.what){
 			// removeDialog before showDialog drops the cached instance, so onCreateDialog builds a
 			// fresh one instead of reusing the last.
 			case 2:{
 				removeDialog(Constant.DIALOG_DEL_FAIL);
 				showDialog(Constant.DIALOG_DEL_FAIL);
 				break;
 			}
 			// Dismisses whichever progress dialog was last stored in the shared Constant field by
 			// dialog 103.
 			case 4:{
 				if (Constant.progressDialog != null){	
 					Constant.progressDialog.dismiss();
 				}
 				break;
 			}
 			case 103:{
 				removeDialog(103);
 	 			showDialog(103);
 				break;
 			}
 			// After a delete finishes, the my-share list is reloaded from scratch under a new
 			// progress dialog, with the same argument 2 used when the tab first opens.
 			case -1:{
 				ListView curListView = (ListView)findViewById(R.id.ugcListView1);
 				removeDialog(103);
	 			showDialog(103);
 				// The reload reports to m_Handler, not this handler, so its completion runs the
 				// normal loader cases.
 				mGetMyShare = new GetShareViewAsyncTask(m_Handler, mAct);
 				mGetMyShare.execute(curListView, 2);
 				
	 			//播放声音
	 			SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(), 1, "删除成功!", -1, false);
 				break;
 			}
 			}
 		}
 	};
 	
 	/*--------------------我的分享、最新分享、热门照片加载的消息处理---------------*/
 	private Handler m_Handler = new Handler(){
 		// Receives results from the first-page loaders and from the share list, including delete
 		// requests raised from a list row.
 		public void handleMessage(Message msg){
 			//更新UI
 			switch (msg.what){
 			// Shows the alert whose OK button writes a no-photos hint into mContent.
 			case 6:{
 				removeDialog(6);
 	 			showDialog(6);
 				break;
 			}
 			case 103:{
 				removeDialog(103);
 	 			showDialog(103);
 				break;
 			}
 			// A row asked to delete its share: the item and its photo are kept in fields because
 			// the confirmation dialog's OK handler reads m_PhotoItem later.
 			case 256:{
 				m_UGCShareItem = (UGCShareItem)msg.obj;
 				m_PhotoItem    = m_UGCShareItem.getPhotoItem();
 				showDialog(DIALOG_DELETE_SHAREITEM);
 				break;
 			}
 			// No shares found: the earlier error dialog is removed and the empty-share prompt
 			// rebuilt, so its side effect on mContent runs again.
 			case 222:{
 				removeDialog(6);
 				removeDialog(DIALOG_SHARE_EMPTY);
 				showDialog(DIALOG_SHARE_EMPTY);
 				break;
 			}
 			// removeDialog(103) only runs when a progress dialog exists, dropping the cached one
 			// so the next showDialog(103) creates a new one.
 			case 4:{
 				if (Constant.progressDialog != null){	
 					Constant.progressDialog.dismiss();
 					removeDialog(103);
 				}
 				break;
 			}
 			// A first page loaded: enable paging and start counting from page 1; there is no break
 			// because this is the last case.
 			case MSG_REFRESH_OK:
 				{
 					bRefreshable = true;
 					nRefreshNum = 1;
 				}
 			}
 		}
 	};
 	
 	/*--------------------各Tab view布局-----------------------------------*/
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		// The window feature must be requested before setContentView, or the platform throws.
 		super.onCreate(savedInstanceState);
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		setContentView(R.layout.uiugc);
 		mAct = this;
 		mContext = getApplicationContext();
 		
 	    /*---------------对静态默认图片加载---------------------*/
 	    mImgNull = BitmapFactory.decodeResource(getResources(), R.drawable.ugc_image_null);
 		// setupTab selects the first tab, which already runs changeTab and starts a loader before
 		// onCreate returns.
 		setupTab();
 		
 		/*---------------创建GestureDetector-------------------*/
 		m_GestureDetector = new GestureDetector(new MyGestureDetector());
 		
 		// Landscape gets a dark tab bar background; onConfigurationChanged keeps this in step
 		// after rotation.
 		if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
 			m_TabWidget.setBackgroundResource(R.drawable.ugc_repeat_tab_bg_black);
 		}
 	}
 	
 	/**
 	 * 横竖屏改变tab背景图片
 	 */
 	@Override
 	public void onConfigurationChanged(Configuration newConfig) {
 	    // Portrait clears the background set for landscape; other orientations leave it unchanged.
 	    super.onConfigurationChanged(newConfig);
 	    if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
 	    {
 	    	m_TabWidget.setBackgroundResource(R.drawable.ugc_repeat_tab_bg_black);
 	    }
 	    else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
 	    {
 	    	m_TabWidget.setBackgroundDrawable(null);
 	    }
 	}
 	
 	/**
 	 * 公用dialog
 	 * 
 	 */
 	@Override
 	protected Dialog onCreateDialog(int id) {
 		// Ids not handled here fall through to the superclass and may yield null.
 		Dialog dialog = null;
 		switch (id){
 		case Constant.DIALOG_DEL_FAIL:{//删除分享失败
 			dialog = Constant.getDialog(this, "删除失败，请稍后再试。");
 			break;
 		}
 		case 6:{
 			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.ui_lefticon).setTitle("提示")
 			.setMessage("未获取到照片列表，请稍后再试。")
 			.setPositiveButton("确定", new DialogInterface.OnClickListener(){

 				public void onClick(DialogInterface dialog, int whichButton){
 					mContent.setText("未获取到照片!");
 					}}).create();
 			break;
 		}
 		// The progress dialog is also stored in the static Constant.progressDialog so both
 		// handlers can dismiss it without a reference to this instance.
 		case 103:{//获取照片信息进度框
 			Constant.progressDialog = new ProgressDialog(this);
 			Constant.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
 			Constant.progressDialog.setTitle("请稍等");
 			Constant.progressDialog.setMessage("正在获取信息...");
 			// Cancelling by Back stops every running loader and the delete thread, then hides and
 			// empties all four views, leaving only the hint text until a tab is picked again.
 			Constant.progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					if (mDelThread != null)
						mDelThread.Stop();
					if (mGetMyShare != null)
						mGetMyShare.cancel(true);
					if (mGetNewShare != null)
						mGetNewShare.cancel(true);
					if (mGetHot != null)
						mGetHot.cancel(true);
					// Each view is null-checked because the cancel can fire before
					// createTabContent has looked the views up, or after the my-photo branch set
					// its field to null.
					if (mMyShareView != null){
						mMyShareView.setVisibility(View.GONE);
						if (mMyShareView.getAdapter()!=null)
						{
						    ((UGCShareListAdapter2)mMyShareView.getAdapter()).ClearAdapter();	
						    ((UGCShareListAdapter2)mMyShareView.getAdapter()).notifyDataSetChanged();
						}
					}
					if (mNewShareView != null){
 						mNewShareView.setVisibility(View.GONE);
 						if (mNewShareView.getAdapter()!=null)
						{
 						    ((UGCImageListAdapter)mNewShareView.getAdapter()).ClearAdapter();
 						    ((UGCImageListAdapter)mNewShareView.getAdapter()).notifyDataSetChanged();
						}
 					}
					if (mNewHotView != null){
 						mNewHotView.setVisibility(View.GONE);
 						if (mNewHotView.getAdapter()!=null)
						{
 						    ((UGCImageListAdapter)mNewHotView.getAdapter()).ClearAdapter();
 						    ((UGCImageListAdapter)mNewHotView.getAdapter()).notifyDataSetChanged();
						}
 					}
					if (mMyPhotoView != null){
 						mMyPhotoView.setVisibility(View.GONE);
 						if (mMyPhotoView.getAdapter()!=null)
						{
 						   ((UGCMyPhotoListAdapter)mMyPhotoView.getAdapter()).ClearAdapter();
 						   ((UGCMyPhotoListAdapter)mMyPhotoView.getAdapter()).notifyDataSetChanged();
						}
 					}
 					if (mLoadingLayout != null){
 						mLoadingLayout.setVisibility(View.GONE);
 					}
 					// Replaces any earlier hint so the user sees that loading was cancelled.
 					mContent.setText("您已取消加载照片, 请重新加载...");
				}
			});
 			dialog = Constant.progressDialog;
 			break;
 		}
 		// Delete confirmation for the share stored by m_Handler case 256; it expects m_PhotoItem
 		// to be set already.
 		case DIALOG_DELETE_SHAREITEM:
 		{//是否确定删除该分享项
 			dialog = new AlertDialog.Builder(this).
 			setIcon(R.drawable.smile).
 			setTitle("提示").
 			setMessage("您确定要删除该分享项吗？").
 			setPositiveButton("确定",new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog,int which)
 			{
 				dialog.dismiss();
 				//先更新数据库中的flag，然后删除服务器上的分享
 				
 				UGCSqlPhoto ugcDB = new UGCSqlPhoto();
 				// The local upload flag is cleared before the server delete starts, so the photo
 				// counts as not uploaded even if the thread fails.
 				m_PhotoItem.setFlag(0);
 				ugcDB.updatePhotoUpload(0,m_PhotoItem.getPid(),m_PhotoItem);
 				// The thread reports on handler, whose case -1 reloads the list once the delete is
 				// done.
 				mDelThread = new UGCDelPhotoThread(handler, UGCMainActivity.this, m_PhotoItem.getPid());
 			    mDelThread.start();
 			}}).
 			setNegativeButton("取消", new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog,int which){}}).create();
 			break;
 		}
 		// The hint is written while the dialog is built, which is why m_Handler removes this
 		// dialog first so it is rebuilt on every show.
 		case DIALOG_SHARE_EMPTY:{//没有分享照片提示框
 			mContent.setText("没有分享照片!");
            dialog = new AlertDialog.Builder(this).setIcon(R.drawable.ui_lefticon).setTitle("提示")
			.setMessage("您没有分享照片，请点击确定进入我的照片")
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					m_TabHost.setCurrentTab(TAB_INDEX_MYPHOTO);
				}
            }).setNegativeButton("取消", new DialogInterface.OnClickListener(){
            	public void onClick(DialogInterface dialog, int which){
				}
			}).create();
			break;
 		}
 		default:
 			dialog = super.onCreateDialog(id);
 			break;
 		}
 		return dialog;
 	}
 	
 	/*
 	 * tab左右滑动事件
 	 */
 	public boolean dispatchTouchEvent(MotionEvent event)
 	{
 		// When the detector reports the event as handled it is turned into a cancel before normal
 		// dispatch, so child views drop the touch in progress.
 		if (m_GestureDetector.onTouchEvent(event))
 		{
 			event.setAction(MotionEvent.ACTION_CANCEL);
 		}
 		return super.dispatchTouchEvent(event);
 	}
 	/**
 	 * Turns a mostly horizontal fling into a move to the neighbouring tab, wrapping at both ends.
 	 */
 	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener 
 	{
 		/**
 		 * Pixel and pixel-per-second limits: vertical drift must stay within 200, horizontal
 		 * travel must exceed 200 and horizontal speed 250.
 		 */
 		private static final int SWIPE_MAX_OFF_PATH = 200;
 		private static final int SWIPE_MIN_DISTANCE = 200;
 		private static final int SWIPE_THRESHOLD_VELOCITY = 250;

 		@Override
 		public boolean onFling(MotionEvent e1, MotionEvent e2,
 				float velocityX, float velocityY)
 		{
 			try
 			{
 				// Example: a start at y=100 and an end at y=350 drift 250, so the fling is ignored
 				// as vertical.
 				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
 					return false;

 				// Example: x from 600 to 350 is 250 to the left at 300 px/s, so the next tab
 				// opens; on tab 4 it wraps to tab 0.
 				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
 				{
 					//right to left here	
 					if (m_CurrentView==m_MaxTabIndex)
 					{
 						m_CurrentView=0;
 					}
 					else
 					{
 						m_CurrentView++;
 					}
 					// setCurrentTab fires onTabChanged, which runs changeTab and sets
 					// m_CurrentView again to the same index.
 					m_TabHost.setCurrentTab(m_CurrentView);
 				}
 				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
 				{
 					//left to right here					
 					if (m_CurrentView==0)
 					{
 						// Swiping right from the first tab wraps to the last.
 						m_CurrentView=m_MaxTabIndex;
 					}
 					else
 					{
 						m_CurrentView--;
 					}
 					m_TabHost.setCurrentTab(m_CurrentView);
 				}
 			}
 			catch (Exception e)
 			{
 				// nothing
 			}
 			// Always reports the fling as unhandled; any exception, such as from a null start
 			// event, is swallowed.
 			return false;
 		}
 	}
 	
 	/*
 	 * 建立Tab
 	 */
 	private void setupTab()
 	{
 		// getTabHost comes from the tab activity base class and needs the content layout already
 		// set.
 		final TabHost localTabHost = getTabHost();
 		this.m_TabWidget = localTabHost.getTabWidget();
 		this.m_TabHost   = localTabHost;
 		
 		/*-------------添加Tab----------------*/
 		this.m_TabHost.addTab(createTabSpec("myshare", R.drawable.ugc_myshare_false));
 		this.m_TabHost.addTab(createTabSpec("newshare", R.drawable.ugc_newshare_false));
 		this.m_TabHost.addTab(createTabSpec("takephoto", R.drawable.ugc_takephoto_false));
 		this.m_TabHost.addTab(createTabSpec("hot", R.drawable.ugc_hot_false));
 		this.m_TabHost.addTab(createTabSpec("myphoto", R.drawable.ugc_myphoto_false));

 		// The listener is set after all tabs exist, so adding tabs does not run changeTab before
 		// the host is complete.
 		this.m_TabHost.setOnTabChangedListener(this);
 		
 		Intent intent = getIntent();
		// A caller can open a given tab through a serializable Integer extra named "Tab";
		// otherwise the hot tab opens.
		if (intent.getSerializableExtra("Tab") != null){
			int nCurrentTab = (Integer)intent.getSerializableExtra("Tab");
			m_TabHost.setCurrentTab(nCurrentTab);
		}
		else{
			this.m_TabHost.setCurrentTab(TAB_INDEX_HOT);	
		}
 	}

 	/*
 	 * @param paramString
 	 * @param paramInt
 	 * @return
 	 * Tab图标
 	 */
 	private TabHost.TabSpec createTabSpec(String paramString, int paramInt)
 	{
 		// The tag given here is the string that onTabChanged and createTabContent compare against.
 		TabHost.TabSpec localTabSpec = this.m_TabHost.newTabSpec(paramString);
 		RelativeLayout localRelativeLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.ugc_main_tab_indicator, null);
 		((ImageView)localRelativeLayout.findViewById(R.id.my_icon)).setImageResource(paramInt);
 		localTabSpec.setIndicator(localRelativeLayout);
 		// The TabHost calls createTabContent(tag) the first time each tab is shown.
 		localTabSpec.setContent(this);//Tab内容由createTabContent提供
 		return localTabSpec;
 	}
 	
 	/**
 	 * Maps a tab tag to its index and stores the return tab for later child activities; take-photo
 	 * is left out so returning from it goes back to where the user was.
 	 */
 	public void onTabChanged(String paramString) 
 	{
 		// Paging is turned off on every switch, so a grid listener cannot start a page load until
 		// the new tab's first load succeeds.
 		bRefreshable = false;
 		if (paramString.equals("myshare"))
 			changeTab(TAB_INDEX_MYSHARE);
 		else if (paramString.equals("newshare"))
 		{
 			nPreTab = TAB_INDEX_NEWSHARE;
 			changeTab(TAB_INDEX_NEWSHARE);
 		}
 		else if (paramString.equals("takephoto")){
 			changeTab(TAB_INDEX_TAKEPHOTO);
 		}
 		else if (paramString.equals("hot"))
 		{
 			nPreTab = TAB_INDEX_HOT;
 			changeTab(TAB_INDEX_HOT);
 		}
 		else if (paramString.equals("myphoto"))
 		{
 			nPreTab = TAB_INDEX_MYPHOTO;
 			changeTab(TAB_INDEX_MYPHOTO);
 		}
 	}
 	
 	/*
 	 * @param nIndex
 	 * 切换Tab，更新图标和内容
 	 */
 	private void changeTab(int nIndex)
 	{	
 		/*------当前view变换-------*/
 		m_CurrentView = nIndex;
 		
 		// Indicator views are read by index, so the tab order from setupTab must hold.
 		RelativeLayout localRelativeLayout1 = (RelativeLayout)m_TabWidget.getChildAt(TAB_INDEX_MYSHARE);
 		RelativeLayout localRelativeLayout2 = (RelativeLayout)m_TabWidget.getChildAt(TAB_INDEX_NEWSHARE);
 		RelativeLayout localRelativeLayout3 = (RelativeLayout)m_TabWidget.getChildAt(TAB_INDEX_TAKEPHOTO);
 		RelativeLayout localRelativeLayout4 = (RelativeLayout)m_TabWidget.getChildAt(TAB_INDEX_HOT);
 		RelativeLayout localRelativeLayout5 = (RelativeLayout)m_TabWidget.getChildAt(TAB_INDEX_MYPHOTO);
 		                                                                          
 		// Every icon is reset to its unselected drawable first, then only the chosen tab's icon is
 		// set to its selected one below.
 		if(mMyshareIV==null) mMyshareIV = (ImageView)localRelativeLayout1.findViewById(R.id.my_icon);
 		mMyshareIV.setImageResource(R.drawable.ugc_myshare_false);
 		
 		if (mNewShareIV==null) mNewShareIV = (ImageView)localRelativeLayout2.findViewById(R.id.my_icon);
 		mNewShareIV.setImageResource(R.drawable.ugc_newshare_false);
 		
 		if (mTakePhotoIV==null) mTakePhotoIV = (ImageView)localRelativeLayout3.findViewById(R.id.my_icon);
 		mTakePhotoIV.setImageResource(R.drawable.ugc_takephoto_false);
 		
 		if (mNewHotIV==null) mNewHotIV = (ImageView)localRelativeLayout4.findViewById(R.id.my_icon);
 		mNewHotIV.setImageResource(R.drawable.ugc_hot_false);
 		
 		if (mMyPhotoIV==null) mMyPhotoIV = (ImageView)localRelativeLayout5.findViewById(R.id.my_icon);
 		mMyPhotoIV.setImageResource(R.drawable.ugc_myphoto_false);
 		
 		// All adapters are emptied before the new tab loads, so a switch never shows items from
 		// another tab.
 		if (mMyShareView != null&&mMyShareView.getAdapter()!=null)
 		{
 		    ((UGCShareListAdapter2)mMyShareView.getAdapter()).ClearAdapter();
 		    ((UGCShareListAdapter2)mMyShareView.getAdapter()).notifyDataSetChanged();
 		}
 		
 		if (mNewShareView != null&&mNewShareView.getAdapter()!=null)
 		{
 			((UGCImageListAdapter)mNewShareView.getAdapter()).ClearAdapter();
 			((UGCImageListAdapter)mNewShareView.getAdapter()).notifyDataSetChanged();
 		}

 		if (mNewHotView != null&&mNewHotView.getAdapter()!=null)
 		{
 			((UGCImageListAdapter)mNewHotView.getAdapter()).ClearAdapter();
 			((UGCImageListAdapter)mNewHotView.getAdapter()).notifyDataSetChanged();
 		}
 		
 		if (mMyPhotoView != null&&mMyPhotoView.getAdapter()!=null)
 		{
 			((UGCMyPhotoListAdapter)mMyPhotoView.getAdapter()).ClearAdapter();
 			((UGCMyPhotoListAdapter)mMyPhotoView.getAdapter()).notifyDataSetChanged();
 		}
 		
 		// Each case sets its own flag and clears the other four, then builds the tab's
 		// content directly.
 		switch(m_CurrentView)
 		{
 		case 0:// 我的分享
 			{
 				mMyshareIV.setImageResource(R.drawable.ugc_myshare_true);
 				//检测注册信息
				OpDB db = new OpDB(this);
				// A stored phone number counts as logged in; otherwise a stored register name from
				// AmountTools is accepted instead.
				String phoneNumber = db.getMdn();
				if (phoneNumber != null){
					bMyshare = true;
					bNewShare = false;
					bTakePhoto = false;
					bHot = false;
					bMyphoto = false;
		 			createTabContent("myshare");
				}
				else{//未登录
					AmountTools at = new AmountTools();
					// With neither value, the login screen opens and is told which tab to return
					// to; its RESULTCODE_LOGIN result is handled in onActivityResult.
					if (at.getRegisterName() == null){
						Intent intent = new Intent();
						intent.putExtra("preTab", nPreTab);
						intent.putExtra("ActivityType", MAIN_LOGIN);
						intent.setClass(this, UGCRegister_input.class);
						startActivityForResult(intent, 0);
					}
					else{
						bMyshare = true;
						bNewShare = false;
						bTakePhoto = false;
						bHot = false;
						bMyphoto = false;
			 			createTabContent("myshare");
					}
				}			
 				break;
 			}
 		case 1:// 最新照片分享
 			{
 				mNewShareIV.setImageResource(R.drawable.ugc_newshare_true);
 				bMyshare = false;
 				bNewShare = true;
 				bTakePhoto = false;
 				bHot = false;
 				bMyphoto = false;
 				createTabContent("newshare");
 				break;
 			}
 		case 2: //拍照上传
 			{
 				mTakePhotoIV.setImageResource(R.drawable.ugc_takephoto_true);
 				bMyshare = false;
 				bNewShare = false;
 				bTakePhoto = true;
 				bHot = false;
 				bMyphoto = false;
 				createTabContent("takephoto");
 				break;
 			}
 		case 3: //热门照片
 			{
 				mNewHotIV.setImageResource(R.drawable.ugc_hot_true);
 				bMyshare = false;
 				bNewShare = false;
 				bTakePhoto = false;
 				bHot = true;
 				bMyphoto = false;
 				createTabContent("hot");
 				break;
 			}
 		case 4://我的照片
 			{
 				mMyPhotoIV.setImageResource(R.drawable.ugc_myphoto_true);
 				bMyshare = false;
 				bNewShare = false;
 				bTakePhoto = false;
 				bHot = false;
 				bMyphoto = true;
 				createTabContent("myphoto");
 				break;
 			}
 		}
 		
 		
 	}
 	
 	/* (non-Javadoc)
 	 * @see android.widget.TabHost.TabContentFactory#createTabContent(java.lang.String)
 	 */
 	@Override
 	public View createTabContent(String tag) {
 		// The local mContent shadows the field: the local one is the view returned to the TabHost,
 		// while this.mContent is always the hint TextView.
 		View mContent = null;
 		
 		//Parent UI Element 赋值
 		if (mTop_title==null)
 			mTop_title = (TextView)findViewById(R.id.top_title);
 		
 		//提示语
 		if (this.mContent==null)
 			this.mContent = (TextView)findViewById(R.id.content);
 		// Lookups run only while fields are null, so after onDestroy or the my-photo empty case
 		// the views are found again.
 		this.mContent.setText("");
 		
 		//加载更多layout
 		if (mLoadingLayout==null)
 			mLoadingLayout = (LinearLayout)findViewById(R.id.loading);
 		mLoadingLayout.setVisibility(View.GONE);
 		
 		//listview
 		if (mMyShareView == null)
 			mMyShareView = (ListView)findViewById(R.id.ugcListView1);
 		
 		//gridview
 		if (mNewShareView == null)
 			mNewShareView = (GridView)findViewById(R.id.ugcGridview1);
 		if (mNewHotView == null)
 			mNewHotView = (GridView)findViewById(R.id.ugcGridview2);
 		//listview
 		if (mMyPhotoView == null)
 			mMyPhotoView = (ListView)findViewById(R.id.ugcListView2);
 		
 		// A branch runs only when the tag and its mode flag agree; a TabHost call for a tab that
 		// is not the chosen mode falls to the final else and gets the hint view.
 		if(tag.equals("myshare") && bMyshare)
 		{//我的分享 Model
 			nPreTab = TAB_INDEX_MYSHARE;
 			mTop_title.setText("我的分享");
 			if (mMyShareView == null)
 				mMyShareView = (ListView)findViewById(R.id.ugcListView1);	
 			mMyShareView.setDivider(null);
 			mMyShareView.setCacheColorHint(0);
 			mMyShareView.setScrollingCacheEnabled(false);
 			/*显示当前视图，隐藏其他视图*/
 			mNewShareView.setVisibility(View.GONE);
 			mNewHotView.setVisibility(View.GONE);
 			mMyPhotoView.setVisibility(View.GONE);
 			mMyShareView.setVisibility(View.VISIBLE);
 			// A new progress dialog is shown before the loader starts, and the loader's messages
 			// to m_Handler dismiss it.
 			removeDialog(103);
 			showDialog(103);
 			mGetMyShare = new GetShareViewAsyncTask(m_Handler, mAct);
 			mGetMyShare.execute(mMyShareView, 2);
 			// The view was made non-null above, so the list itself is returned.
 			if (mMyShareView == null){
 				this.mContent.setText("没有分享照片!");
 				mContent = this.mContent;
 			}
 			else{
 				mContent = mMyShareView;
 			}
 		}
 		else if(tag.equals("newshare") && bNewShare)
 		{//最新照片分享 Model
 			mTop_title.setText("最新分享");
 			/*显示当前视图，隐藏其他视图*/
 			mMyShareView.setVisibility(View.GONE);
 			mNewHotView.setVisibility(View.GONE);
 			mMyPhotoView.setVisibility(View.GONE);	
 			if (mNewShareView == null)
 				mNewShareView = (GridView)findViewById(R.id.ugcGridview1);
 			mNewShareView.setVisibility(View.VISIBLE);
 			removeDialog(103);
 			showDialog(103);
 			mGetNewShare = new GetGridViewAsyncTask(getApplicationContext(), m_Handler, mAct);
 			mGetNewShare.execute(mNewShareView, 0);
 			
 			/*--加载新的照片信息--*/  			
 			nRefreshNum = 1;
 			// The listener reads bRefreshable and nRefreshNum at scroll time, so it follows
 			// whatever the handlers set later.
 			mNewShareView.setOnScrollListener(new AbsListView.OnScrollListener(){

 				@Override
 				public void onScroll(AbsListView view,
 						int firstVisibleItem, int visibleItemCount,
 						int totalItemCount) {
 					if (nVisibleCount<visibleItemCount)
 						nVisibleCount = visibleItemCount;
 					// Example: with first=12, visible=8 and total=20 the end is reached and a page
 					// load starts; an empty grid with total 0 never triggers one.
 					if (bRefreshable)
 					{
 						if (firstVisibleItem
 								+ visibleItemCount == totalItemCount
 								&& totalItemCount != 0)
 						{	
 							
 							// Cleared before the task starts so later scroll callbacks do not
 							// start a second load while this one runs.
 							bRefreshable = false;
 		 					mLoadingLayout.setVisibility(View.VISIBLE);
 		 					if (mNewShareView != null){
 		 						UGCImageListAdapter ugcImageAdapter = (UGCImageListAdapter)mNewShareView.getAdapter();
 		 						if (ugcImageAdapter != null)
 		 						{
 		 							// This loader adds to the existing adapter and reports to
 		 							// mRefreshHandler, using the current page number.
 		 							GetGridViewAsyncTask mGetmore = new GetGridViewAsyncTask(mContext, mRefreshHandler, mAct, true, ugcImageAdapter, nRefreshNum);
		 		 		 			mGetmore.execute(mNewShareView, 0);		 		 		 					
 		 						}
 		 					}
 						}		
 					}
 				}

 				@Override
 				public void onScrollStateChanged(AbsListView view,
 						int scrollState) {
 					
 				}});
 			
 			mNewShareView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

 				@Override
 				public void onItemClick(AdapterView<?> av, View vSelected,
 						int position, long id) {
 					UGCImageListAdapter ugcImageAdapter = (UGCImageListAdapter)mNewShareView.getAdapter();
 					// Taps are ignored once another tab has cleared bNewShare.
 					if (bNewShare){
 						if (ugcImageAdapter != null){
 							UGCPhotoItem item = (UGCPhotoItem)ugcImageAdapter.getItem(position);
 							Intent intent = new Intent();
 							intent.putExtra("UGCPhotoItem", item);
 							intent.setClass(UGCMainActivity.this, UGCShowPhotoActivity.class);
 							startActivityForResult(intent, 0);
 						}	
 					}				
 				}
 			});
 			if (mNewShareView == null){
 				this.mContent.setText("未上传照片!");
 				mContent = this.mContent;
 			}
 			else{
 				mContent = mNewShareView;
 			}
 		}
 		else if(tag.equals("takephoto") && bTakePhoto)
 		{//拍照上传 Model
 			// Opens the capture screen with the tab to return to; its RESULTCODE_TAKEPHOTO result
 			// switches back.
 			Intent intent = new Intent();
 			intent.putExtra("preTab", nPreTab);
 			intent.setClass(UGCMainActivity.this, UGCTakePhotoActivity.class);
 			startActivityForResult(intent, 0);
 			// The capture tab has no content of its own, so the hint view stands in.
 			mContent = this.mContent;
 		}
 		else if(tag.equals("hot") && bHot)
 		{//热门照片 Model
 			mTop_title.setText("热门照片");
 			/*显示当前视图，隐藏其他视图*/
 			mMyShareView.setVisibility(View.GONE);
 			mNewShareView.setVisibility(View.GONE);
 			mMyPhotoView.setVisibility(View.GONE);	
 			if (mNewHotView == null)
 				mNewHotView = (GridView)findViewById(R.id.ugcGridview2);
 			mNewHotView.setVisibility(View.VISIBLE);
 			removeDialog(103);
 			showDialog(103);
 			// Same flow as the new-share grid, but the loader is given 1 instead of 0 and uses the
 			// second grid.
 			mGetHot = new GetGridViewAsyncTask(getApplicationContext(), m_Handler, mAct);
 			mGetHot.execute(mNewHotView, 1);
 			
 			nRefreshNum = 1;
 			/*--加载新的照片信息--*/  			
 			mNewHotView.setOnScrollListener(new AbsListView.OnScrollListener(){
 				@Override
 				public void onScroll(AbsListView view,
 						int firstVisibleItem, int visibleItemCount,
 						int totalItemCount) {
 					if (nVisibleCount<visibleItemCount)
 						nVisibleCount = visibleItemCount;
 					if (bRefreshable)
 					{
 						if (firstVisibleItem
 								+ visibleItemCount == totalItemCount
 								&& totalItemCount != 0)
 						{	
 							
 							bRefreshable = false;
 		 					mLoadingLayout.setVisibility(View.VISIBLE);
 		 					if (mNewHotView != null){
 		 						UGCImageListAdapter ugcImageAdapter = (UGCImageListAdapter)mNewHotView.getAdapter();
 		 						if (ugcImageAdapter != null)
 		 						{
 		 							GetGridViewAsyncTask mGetmore = new GetGridViewAsyncTask(mContext, mRefreshHandler, mAct, true, ugcImageAdapter, nRefreshNum);
		 		 		 			mGetmore.execute(mNewHotView, 1);		 		 		 					
 		 						}
 		 					}
 						}		
 					}
 				}

 				@Override
 				public void onScrollStateChanged(AbsListView view,
 						int scrollState) {
 					
 				}});	
 			
 			mNewHotView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

 				@Override
 				public void onItemClick(AdapterView<?> av, View vSelected,
 						int position, long id) {
 					UGCImageListAdapter ugcImageAdapter = (UGCImageListAdapter)mNewHotView.getAdapter();
 					if (bHot){
 						if (ugcImageAdapter != null){
 							UGCPhotoItem item = (UGCPhotoItem)ugcImageAdapter.getItem(position);
 							Intent intent = new Intent();
 							intent.putExtra("UGCPhotoItem", item);
 							intent.setClass(UGCMainActivity.this, UGCShowPhotoActivity.class);
 							startActivityForResult(intent, 0);
 						}	
 					}				
 				}
 			});
 			if (mNewHotView == null){
 				this.mContent.setText("没有热门照片!");
 				mContent = this.mContent;
 			}
 			else{
 				mContent = mNewHotView;
 			}
 		}
 		else if(tag.equals("myphoto") && bMyphoto)
 		{//我的照片 Model
 			mTop_title.setText("我的照片");
 			/*显示当前视图，隐藏其他视图*/
 			mMyShareView.setVisibility(View.GONE);
 			mNewShareView.setVisibility(View.GONE);
 			mNewHotView.setVisibility(View.GONE);	
 			if (mMyPhotoView == null)
 				mMyPhotoView = (ListView)findViewById(R.id.ugcListView2);	
 			mMyPhotoView.setDivider(null);
 			mMyPhotoView.setCacheColorHint(0);
 			mMyPhotoView.setScrollingCacheEnabled(false);
 			mMyPhotoView.setVisibility(View.VISIBLE);
 			UGCMyPhotoListAdapter ugcMyPhotoAdapter = new UGCMyPhotoListAdapter(this);
 			// Returns null when the table cannot be made, no photos exist, or none of the files
 			// remain on disk; an alert has already been shown in each case.
 			mImages = getPhotoFile();
 			if (mImages == null) {
 				mMyPhotoView.setVisibility(View.GONE);
 				// Setting the field to null is undone at the top of the next createTabContent
 				// call, which looks the view up again.
 				mMyPhotoView = null;
 				this.mContent.setText("我的照片为空！");
 				mContent = this.mContent;
 			}
 			else
 			{
 				for (UGCPhotoItem p : mImages){
 					m_PhotoItem 	= new UGCPhotoItem();
 					// The listed path is swapped for the thumbnail's path, so the row uses the
 					// small image rather than the full one.
 					String localPath = p.getLocalPath()+p.getLocalFileName();
 					localPath = setMiniFileName(localPath);				
 					m_PhotoItem.setId(p.getId());
 					m_PhotoItem.setLocalFileName(p.getLocalFileName());
 					m_PhotoItem.setTakeDate(p.getTakeDate());
 					m_PhotoItem.setLocalPath(localPath);
 					m_PhotoItem.setImgTitle(p.getImgTitle());
 					m_PhotoItem.setFlag(p.getFlag());
 					m_PhotoItem.setX(p.getX());
 					m_PhotoItem.setY(p.getY());
 					m_PhotoItem.setNickName(p.getNickName());
 					m_PhotoItem.setPid(p.getPid());
 					// The stored coordinates are turned into an area name at list time, which may
 					// query the map once per photo.
 					m_PhotoItem.setImgLocation(getCurCityCode(p.getX(),p.getY()));
 					m_PhotoItem.setImgDescribe(p.getImgDescribe());
 					ugcMyPhotoAdapter.addItem(m_PhotoItem);
 				}			
 				// A new adapter is built on every visit, so the list shows the database as it is
 				// now.
 				mMyPhotoView.setAdapter(ugcMyPhotoAdapter);
 				this.mContent.setText("");
 				mMyPhotoView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

 	 				@Override
 	 				public void onItemClick(AdapterView<?> av, View vSelected,
 	 						int position, long id) {
 	 					if (bMyphoto){
 	 						UGCMyPhotoListAdapter ugcMyPhotoAdapter = (UGCMyPhotoListAdapter)mMyPhotoView.getAdapter();
 	 						UGCPhotoItem item = (UGCPhotoItem)ugcMyPhotoAdapter.getItem(position);
 							Intent intent = new Intent();
 							intent.putExtra("UGCPhotoItem", item);
 							intent.setClass(UGCMainActivity.this, UGCShowMyPhotoActivity.class);
 							startActivityForResult(intent, 0);
 	 					}				
 	 				}
 	 			});
         		mContent = this.mMyPhotoView;
 			}        			
 		}
 		else
 		{
 			// Reached when the tag and mode flag disagree, including calls from the TabHost for
 			// tabs not currently chosen.
 			mContent = this.mContent;
 		}
 		 		
 		// Only the TabHost uses the return value; changeTab ignores it.
 		return mContent;
 	}
 	
 	/**
 	 * 获取照片文件列表
 	 * @return
 	 */
 	private List<UGCPhotoItem> getPhotoFile(){
 		// Creates the photo table when it is missing; failing that, the storage card is treated as
 		// unusable and null is returned.
 		boolean f;
 		//如果照片表不存在，则建立照片表
 		f = ugcDB.isTableExits("t_photo");
 		if (!f){
 			f = ugcDB.createTable("t_photo");
 			if (!f){
 				UGCAlertDialogFactory.createAlertDialoy(this, "我的照片", "无法浏览照片，请检查存储卡是否正常!");
 				return null;
 			}
 		}
 		List<UGCPhotoItem> files = new ArrayList<UGCPhotoItem>();
 		// The query result may be null, which is treated the same as an empty list.
 		List<UGCPhotoItem> l = ugcDB.getMyPhoto(999, 100, null);
    	if (l != null)
    		files.addAll(l);
    	  
    	if (files == null || files.size() == 0) {
    		UGCAlertDialogFactory.createAlertDialoy(this, "我的照片", "没有发现照片，请先拍照!");
    		return null;
    	}
    	else if (files.size() > 100){
    		UGCAlertDialogFactory.createAlertDialoy(this, "我的照片", "照片过多，请先整理!");
    	}
    	//判断文件是否存在，如果不存在，则删除该记录
    	for (int i=0;i<files.size();i++){
    		UGCPhotoItem p = files.get(i);
    		// A record is dropped from the list and deleted from the database when its full image
    		// or its thumbnail is missing.
    		if (!isExit(p)){
    			files.remove(p);
    			ugcDB.delPhotoFile(p.getId());
    			// Stepping back one index keeps the element that shifted into the removed slot
    			// from being skipped.
    			i--;
    		}
    	}
    	
    	// Checked again because the cleanup may have removed every record.
    	if (files == null || files.size() == 0) {
    		UGCAlertDialogFactory.createAlertDialoy(this, "我的照片", "没有发现照片，请先拍照!");
    		return null;
    	}
    	
    	if (files != null){
    		int nNum = files.size();
    	}
    	
    	return files;
 	}

 	/**
 	 * 是否存在该文件
 	 * @param UGCPhotoItem p
 	 * @return
 	 */
 	private boolean isExit(UGCPhotoItem p){
 		// Both the full file and its _s thumbnail must exist for the photo to count as present.
 		String fileName = p.getLocalPath()+p.getLocalFileName();		
		boolean f = (new File(fileName).exists());
		if (f){
			f = (new File(setMiniFileName(fileName)).exists());
		}
		return f;
 	}
 	
 	/**
 	 * 获得缩略图文件名
 	 * @param fileName
 	 * @return
 	 */
 	private String setMiniFileName(String fileName){
 		// Expects a name containing a dot; a null name gives null.
 		if (fileName == null){
 			return null;
 		}
 		else{
 			// Example: "dir/p1.jpg" becomes "dir/p1_s.jpg", and "dir/p1.png" also becomes
 			// "dir/p1_s.jpg".
 			String f = fileName.substring(0,fileName.lastIndexOf("."));
 			f = f + "_s" + ".jpg";
 			return f;
 		}
 	}
 	
 	/**
 	 * 获得当前图片地名
 	 * @return
 	 */
 	private String getCurCityCode(int x,int y)
	{		
		// Returns a default placeholder name when no area is found for the point.
		MapCityData sitem;
		MapCoordinate pLonLat = new MapCoordinate();
		pLonLat.x = x;
		pLonLat.y = y;
		// Zero or negative coordinates are replaced by the current map centre, written into
		// pLonLat.
		if (x<=0 || y<=0)
		    MainInfo.GetInstance().GetMap().getController().getCenter(pLonLat);
		String m_pName = "未知区域";
		// The point is looked up at level 2 first; level 3 is tried only for the two area-code
		// prefixes below.
		sitem = MainInfo.GetInstance().GetMap().MapGetAreaCode(pLonLat.x, pLonLat.y, 2);
		if (sitem!=null)
		{
			/*--北京,上海直辖市，查询其区域名称--*/
			int cityCode = sitem.m_iAreaCode;
			// Integer division keeps the leading digits: 110105/10000 is 11 and 310115/10000 is
			// 31, so both take the level-3 lookup.
			if (cityCode/10000 == 11 || cityCode/10000 == 31)
			{
				MapCityData district = MainInfo.GetInstance().GetMap().MapGetAreaCode(pLonLat.x, pLonLat.y, 3);
				if (district!=null){
					int m_iAreaCode = district.m_iAreaCode;
					sitem = district;
				}					
			}
			// If the level-3 lookup returned null, the level-2 name is kept.
			m_pName = sitem.m_pName;
		}		
		return m_pName;
	}
 	
 	/**
 	 * 注册activity变换返回,
 	 * 分享上传成功或取消返回，自动跳转至我的分享
 	 */
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
 	{
 		// ACTIVITY_FINISH from a child is passed on to this activity's caller and this screen
 		// closes too.
 		if(resultCode == ACTIVITY_FINISH)
		{
 			setResult(ACTIVITY_FINISH, data);
 			this.finish();
		}
		else if (resultCode == RESULTCODE_TAKEPHOTO){
			// The child may name a tab in a "Tab" extra; otherwise the tab saved in nPreTab is
			// shown.
			if (data.getSerializableExtra("Tab") != null){
				int nCurrentTab = (Integer)data.getSerializableExtra("Tab");
				m_TabHost.setCurrentTab(nCurrentTab);
			}
			else{
				m_TabHost.setCurrentTab(nPreTab);
			}
		}
		else if (resultCode == RESULTCODE_SHOWMYPHOTO){
			// changeTab is called directly because setCurrentTab does nothing when the tab is
			// already current, and the list must still reload.
			changeTab(TAB_INDEX_MYPHOTO);
			m_TabHost.setCurrentTab(TAB_INDEX_MYPHOTO);
		}
		else if (resultCode == RESULTCODE_UPSUCCESS){
			// The cached empty-share dialog is dropped because an upload has just succeeded.
			removeDialog(DIALOG_SHARE_EMPTY);
			if (m_TabHost.getCurrentTab() == TAB_INDEX_MYSHARE)
				changeTab(TAB_INDEX_MYSHARE);
			m_TabHost.setCurrentTab(TAB_INDEX_MYSHARE);
		}
		else if (resultCode == RESULTCODE_LOGIN){//登录信息
			// Login is checked the same way as in changeTab: a phone number first, then a register
			// name.
			OpDB db = new OpDB(this);
			String phoneNumber = db.getMdn();
			if (phoneNumber != null){
				changeTab(TAB_INDEX_MYSHARE);
				m_TabHost.setCurrentTab(TAB_INDEX_MYSHARE);
			}
			else{//未登录
				AmountTools at = new AmountTools();
				// Still not logged in: leave the my-share tab for the "Tab" extra or the saved
				// tab, so the login screen is not opened again right away.
				if (at.getRegisterName() == null){
					if (data.getSerializableExtra("Tab") != null){
						int nCurrentTab = (Integer)data.getSerializableExtra("Tab");
						m_TabHost.setCurrentTab(nCurrentTab);
					}
					else{
						m_TabHost.setCurrentTab(nPreTab);
					}
				}
				else{
					changeTab(TAB_INDEX_MYSHARE);
					m_TabHost.setCurrentTab(TAB_INDEX_MYSHARE);
				}
			}
		}
		else {
			// Codes not handled above also reach the superclass handler.
			if (resultCode == RESULTCODE_MYSHARE){
				changeTab(TAB_INDEX_MYSHARE);
				m_TabHost.setCurrentTab(TAB_INDEX_MYSHARE);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
 	}


 	
 	/**
 	 * Recycles the static default bitmap and empties every adapter so their items are released
 	 * when the screen closes.
 	 */
 	@Override
 	public void onDestroy() {
 		// The field is nulled after recycling so a recycled bitmap is not handed out later.
 		if (mImgNull != null && !mImgNull.isRecycled()) {
			mImgNull.recycle();
			mImgNull = null;
		}
 		// A view field is nulled only if it had an adapter; views without one keep their
 		// reference.
 		if (mMyShareView != null && mMyShareView.getAdapter() != null){
 			((UGCShareListAdapter2)mMyShareView.getAdapter()).ClearAdapter();	
 			mMyShareView = null;
 		}
 		if (mNewShareView != null && mNewShareView.getAdapter() != null){
 			((UGCImageListAdapter)mNewShareView.getAdapter()).ClearAdapter();	
 			mNewShareView = null;
 		}
 		if (mNewHotView != null && mNewHotView.getAdapter() != null){
 			((UGCImageListAdapter)mNewHotView.getAdapter()).ClearAdapter();	
 			mNewHotView = null;
 		}
 		if (mMyPhotoView != null && mMyPhotoView.getAdapter() != null){
 			((UGCMyPhotoListAdapter)mMyPhotoView.getAdapter()).ClearAdapter();	
 			mMyPhotoView = null;
 		}
 		if (mImages != null){
 			mImages.clear();
 			mImages = null;
 		}

 	    // The superclass runs last, after this activity's own state is released.
 	    super.onDestroy();
 	}
}
