/*
 * Shows one shared photo passed in the launching Intent as a serialized UGCPhotoItem, with its
 * title, relative upload age, description, area name, the image loaded from the UGC server and its
 * comment list. A row of five icon-only tabs drives the actions: comment, show on map, navigate,
 * add to favourites and save the photo locally. Network work runs in async tasks that report back
 * through m_Handler, which also tracks the shared progress dialog held in Constant.progressDialog.
 * Position lookups run through PositionHelper and report to the second handler, which writes the
 * found coordinates into m_PhotoItem. Results of ACTIVITY_FINISH from child activities are passed
 * up so the whole chain can close.
 */
package com.evleria.ugc2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.evleria.maplet.MapCityData;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.NaviTabActivity;
import com.evleria.navi.OpDB;
import com.evleria.navi.Poi_action;
import com.evleria.navi.R;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.navi.obj.PoiBase;
import com.evleria.personal.AmountTools;
import com.evleria.tts.SoundPlayerControler;
import com.evleria.ugc2.adapter.UGCCommentListAdapter;
import com.evleria.ugc2.data.UGCCommentItem;
import com.evleria.ugc2.data.UGCPhotoItem;
import com.evleria.ugc2.logic.UGCBitmapTool;
import com.evleria.ugc2.logic.UGCDestoryBitmap;
import com.evleria.ugc2.logic.UGCPubDate;
import com.evleria.ugc2.logic.UGCSqlPhoto;
import com.evleria.ugc2.utils.AsyncLoadImageTask;
import com.evleria.ugc2.utils.GetPhotoCommentsAsyncTask;
import com.evleria.ugc2.utils.SubmitCommentAsyncTask;
import com.evleria.ugc2.view.UGCCommentDialog;
import com.evleria.ugc2.view.UGCNoScrollListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own TabContentFactory so that every tab shows the same scroll view; tabs differ only
 * in their indicator icons and click actions.
 */
public class UGCShowPhotoActivity extends NaviTabActivity implements TabHost.TabContentFactory{

	private final int TAB_INDEX_COMMENT = 0;  // 跟tabwidget顺序里边index一致
	private final int TAB_INDEX_LOCATION = 1;
	private final int TAB_INDEX_NAVI = 2;
	private final int TAB_INDEX_COLLECTION = 3;
	private final int TAB_INDEX_DOWNLOAD = 4;
	/**
	 * Matches no case in changeTab, so passing it only resets all icons; used when the favourites
	 * dialog is cancelled.
	 */
	private final int TAB_INDEX_NULL = 5;
	
	/**
	 * Dialog ids share one onCreateDialog switch with 2, 17, 18 and 103, so each must stay
	 * distinct or showDialog would return the wrong cached dialog.
	 */
	private final int DLG_ID_COLLECTION = 256; //收藏UGC地点
	private final int DLG_ID_COMMENT = 257;//评论
	private final int DLG_ID_EMPTY = 258;//评论内容为空对话框
	
	
	private final int DIALOG_SUCCESS = 17;//收藏成功
	private final int DIALOG_FAIL = 18;//收藏失败
	/**
	 * Public so other classes given m_Handler can post the server's comment count in arg1.
	 */
	public static final int MSG_COMMENT = 19;
	
	private ScrollView m_ScrollView;

	private TabHost m_TabHost;
	private TabWidget m_TabWidget;
	
	/**
	 * Null when the Intent carried no photo; many tab actions dereference it without checking.
	 */
	private UGCPhotoItem m_PhotoItem;
	/**
	 * Filled by message 4 once the image download finishes, copied into bitmapTool on save and
	 * recycled in onDestroy.
	 */
	private Bitmap bitmap;
	/**
	 * Assigned only in initView, so the handler checks it for null before updating the count.
	 */
	private TextView ugc_commentNum;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uiugcshowphoto);
		m_ScrollView = (ScrollView)findViewById(R.id.ugcScrollView);
		Intent intent = getIntent();
		// A myShareTab extra of 0 sets the RESULTCODE_MYSHARE result now; a later setResult, such
		// as ACTIVITY_FINISH from the location tab, replaces it.
		if ((intent.getSerializableExtra("myShareTab")!=null)
				&&((Integer)(intent.getSerializableExtra("myShareTab"))==0))
		{
			setResult(UGCMainActivity.RESULTCODE_MYSHARE);
		}
		
		if (intent.getSerializableExtra("UGCPhotoItem")!=null)
		{
			// The photo's title and coordinates become the app-wide current POI right away, so map
			// and route screens opened later can use it.
			m_PhotoItem = (UGCPhotoItem)intent.getSerializableExtra("UGCPhotoItem");
			MainInfo.GetInstance().setPoiBase(new PoiBase(m_PhotoItem.getImgTitle(),
					null, m_PhotoItem.getX(), m_PhotoItem.getY()));
		}
			
		
		// Must run before the landscape check below, which uses the m_TabWidget that setupTab
		// assigns.
		setupTab();
		
		if (m_PhotoItem != null)
		{
			initView(m_PhotoItem); 
		}else
		{
			// Without a photo, the list gets one empty comment item so the layout still renders.
			UGCNoScrollListView commentListView = (UGCNoScrollListView)findViewById(R.id.commentListView);
			UGCCommentListAdapter adapter = new UGCCommentListAdapter(UGCShowPhotoActivity.this);
			UGCCommentItem item = new UGCCommentItem();
			adapter.addItem(item);
			commentListView.setAdapter(adapter);
			commentListView.setCacheColorHint(0);
			commentListView.setScrollingCacheEnabled(false);
		}
		
		// Posted so the scroll runs after layout; the list view's content could otherwise leave
		// the scroll view scrolled away from the top.
		m_ScrollView.post(new Runnable() {
            public void run() {
            	m_ScrollView.scrollTo(0,0);  
            }
        });
		
		if(UGCShowPhotoActivity.this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			m_TabWidget.setBackgroundResource(R.drawable.ugc_repeat_tab_bg_white);
		}
		
	}
	/***
	 * 横竖屏切换处理相关控件
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape gets the tab background and portrait clears it; other orientation values leave
		// it unchanged.
		if(UGCShowPhotoActivity.this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			m_TabWidget.setBackgroundResource(R.drawable.ugc_repeat_tab_bg_white);
		}else if(UGCShowPhotoActivity.this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			m_TabWidget.setBackgroundDrawable(null);
		}
	}
	
	private void initView(UGCPhotoItem item)
	{
		// Message 103 makes m_Handler rebuild and show the blocking progress dialog, which message
		// 4 dismisses when the image arrives.
		m_Handler.sendEmptyMessage(103);
		TextView ugc_imgTitle = (TextView)findViewById(R.id.ugc_imgTitle);
		// The title's width is also capped at 4/9 of the screen, e.g. 480 px wide gives 213 px.
		ugc_imgTitle.setText(item.getImgTitle());
		//标题宽度
		ugc_imgTitle.setMaxWidth(getResources().getDisplayMetrics().widthPixels*4/9);
		
		
		TextView ugc_imgTime = (TextView)findViewById(R.id.ugc_imgTime);
		if(item.getCommitDate()!=null)
		{
			// Stays 0 if neither date format parses, which makes the cascade below show the "just
			// now" text.
			long space = 0l;
			try {
				// Tries the slash format first and falls back to the dashed format with seconds.
				Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(item.getCommitDate());
				space = new Date().getTime()-date.getTime();
			} catch (ParseException e) {
				try {
					Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getCommitDate());
					space = new Date().getTime()-date.getTime();
				} catch (ParseException e2)
				{
					e2.printStackTrace();
				}
				e.printStackTrace();
			}
			
			// Integer division picks the largest whole unit, with 30-day months and 365-day years;
			// e.g. 90 minutes is 5,400,000 ms, which gives 0 days and 1 hour, so "1小时前" is shown.
			if(space/1000/60/60/24/365>0)
			{
				ugc_imgTime.setText(space/1000/60/60/24/365+"年前");
			}else if(space/1000/60/60/24/30>0)
			{
				ugc_imgTime.setText(space/1000/60/60/24/30+"月前");
			}else if(space/1000/60/60/24>0)
			{
				ugc_imgTime.setText(space/1000/60/60/24+"天前");
			}else if(space/1000/60/60>0)
			{
				ugc_imgTime.setText(space/1000/60/60+"小时前");
			}else if(space/1000/60>30)
			{
				ugc_imgTime.setText("半小时前");
			}else if(space/1000/60>1)
			{
				ugc_imgTime.setText(space/1000/60+"分钟前");
			}else if(space/1000/60>=0)
			{
				ugc_imgTime.setText("刚刚");
			}
		}
		else
		{
			ugc_imgTime.setText("获取不到上传时间");
		}
		
		
		TextView ugc_content_comment = (TextView)findViewById(R.id.ugc_content_comment); 
		ugc_content_comment.setText(item.getImgDescribe());
		
		ImageView content_center_photo = (ImageView)findViewById(R.id.content_center_photo);
		// The image URL is the server base string plus the picture servlet path, with the photo's
		// pid and type=1.
		String strUrl = new StringBuffer().append(getString(R.string.UGC_server)).append("UGC/PictureShowSV?pid=")
				.append(item.getPid()).append("&type=1").toString(); 
		// The task puts the image into the ImageView and reports completion to m_Handler as
		// message 4, with the Bitmap in obj.
		new AsyncLoadImageTask(this,false, m_Handler).execute(content_center_photo, strUrl);
		content_center_photo.setBackgroundResource(R.drawable.ugc_detailcontent2);
		
		TextView ugc_imgloc = (TextView)findViewById(R.id.ugc_imgloc);
		// Resolves a readable area name from the coordinates, falling back to the map centre for
		// missing ones.
		ugc_imgloc.setText(getCurCityCode(item.getX(),item.getY()));
		
		ugc_commentNum = (TextView)findViewById(R.id.content_buttom_commentNum);
		ugc_commentNum.setText(String.valueOf(item.getCommentNum()));
		
		UGCNoScrollListView commentListView = (UGCNoScrollListView)findViewById(R.id.commentListView);
		commentListView.setCacheColorHint(0);
		commentListView.setScrollingCacheEnabled(false);
		
	    // Loads the photo's comments in the background and installs the list adapter; until that
	    // finishes, getAdapter returns null.
	    new GetPhotoCommentsAsyncTask(this, m_Handler).execute(commentListView,item);
	    // Tapping a comment opens a reply dialog addressed to that comment's author.
	    commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
					UGCCommentItem m_UGCCommentItem = (UGCCommentItem)commentListView.getItemAtPosition(position);
					LayoutInflater replyInflater = LayoutInflater.from(UGCShowPhotoActivity.this);
					final View replyView = replyInflater.inflate(R.layout.ugc_replycomment, null);
					TextView replyName = (TextView)replyView.findViewById(R.id.ugc_replyname); 
					final EditText replyContent = (EditText)replyView.findViewById(R.id.ugc_replycontent);
					replyName.setText(m_UGCCommentItem.getUsername());
					AlertDialog builder = new AlertDialog.Builder(UGCShowPhotoActivity.this)
					.setIcon(R.drawable.smile)
					.setTitle("回复评论")
					.setView(replyView)
					.setPositiveButton("回复评论", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// Whitespace-only replies are rejected with the shared empty-content
							// dialog.
							if(replyContent.getText().toString().trim().equals(""))
							{
								showDialog(DLG_ID_EMPTY);
							}else
							{
								OpDB balanceDB = new OpDB(UGCShowPhotoActivity.this);
								AmountTools amountTools = new AmountTools();
								// A stored MDN allows replying directly; otherwise a registered
								// name is needed, and without one the registration screen is
								// opened.
								String phoneNumber = balanceDB.getMdn();
								if (phoneNumber != null)
								{
									UGCNoScrollListView commentListView = (UGCNoScrollListView)findViewById(R.id.commentListView);
									UGCCommentListAdapter ugcAdapter = (UGCCommentListAdapter)commentListView.getAdapter();
									UGCCommentItem item = new UGCCommentItem();
									item.setDateTime(new Date());
									// A cid of -1 marks a comment created on the device rather
									// than one loaded from the server.
									item.setCid(-1);
									item.setPid(m_UGCCommentItem.getPid());
									item.setUsername(amountTools.getRegisterName()==null?"匿名":amountTools.getRegisterName());
									// The reply text gets a prefix naming the author being replied
									// to.
									item.setContent("回复"+m_UGCCommentItem.getUsername()+":  "+replyContent.getText().toString());
									item.setPublishTime(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
									commentListView.setAdapter(ugcAdapter);
									// The shown count goes up at once, before the server has
									// confirmed the submission.
									m_PhotoItem.setCommentNum(m_PhotoItem.getCommentNum()+1);
									ugc_commentNum.setText(String.valueOf(m_PhotoItem.getCommentNum()));
									
									commentListView.refreshDrawableState();
									commentListView.setCacheColorHint(0);
									commentListView.setScrollingCacheEnabled(false);
									
									
									// Sends the new comment to the server in the background with
									// the list view.
									new SubmitCommentAsyncTask(UGCShowPhotoActivity.this).execute(commentListView,item);
									
								}
								else
								{
									// Without an MDN or a registered name the user must register
									// first; the reply text is not kept.
									if (amountTools.getRegisterName() == null) 
									{
										Intent intent = new Intent();
										intent.setClass(UGCShowPhotoActivity.this, com.evleria.ugc2.UGCRegister_input.class);
										UGCShowPhotoActivity.this.startActivityForResult(intent, 0);
									}
									else
									{
										UGCNoScrollListView commentListView = (UGCNoScrollListView)findViewById(R.id.commentListView);
										UGCCommentListAdapter ugcAdapter = (UGCCommentListAdapter)commentListView.getAdapter();
										UGCCommentItem item = new UGCCommentItem();
										item.setDateTime(new Date());
										item.setCid(-1);
										item.setPid(m_UGCCommentItem.getPid());
										item.setContent("回复"+m_UGCCommentItem.getUsername()+":  "+replyContent.getText().toString());
										item.setUsername(amountTools.getRegisterName()==null?"匿名":amountTools.getRegisterName());
										item.setPublishTime(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
										commentListView.setAdapter(ugcAdapter);
										m_PhotoItem.setCommentNum(m_PhotoItem.getCommentNum()+1);
										ugc_commentNum.setText(String.valueOf(m_PhotoItem.getCommentNum()));
										
										commentListView.refreshDrawableState();
										commentListView.setCacheColorHint(0);
										commentListView.setScrollingCacheEnabled(false);
										
										new SubmitCommentAsyncTask(UGCShowPhotoActivity.this).execute(commentListView,item);
									}
									
								}
								
							}
							
						}
					})
					.setNegativeButton("取消回复", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.create();
					builder.show();
			}
		});

	}
	
	private void setupTab() {
		TabHost tabHost = getTabHost();
		// m_TabWidget and m_TabHost are set here and are used by every later tab lookup.
		m_TabWidget = tabHost.getTabWidget();;
		m_TabHost = tabHost;
		
        // This order fixes the child indices that the TAB_INDEX_ constants use in initTab and
        // changeTab.
        m_TabHost.addTab(createTabSpec("comment", R.drawable.ugc_comment_false));
        m_TabHost.addTab(createTabSpec("location", R.drawable.ugc_location_false));
        m_TabHost.addTab(createTabSpec("navi", R.drawable.ugc_navi_false));
        m_TabHost.addTab(createTabSpec("collection", R.drawable.ugc_collection_false));
        m_TabHost.addTab(createTabSpec("sendto", R.drawable.ugc_download_false));
        
        initTab();
    }
	
	/**
	 * Click listeners go on each indicator's icon view, so actions run on every tap, even when the
	 * tab is already selected.
	 */
	private void initTab()
	{
		RelativeLayout comment_layout = (RelativeLayout)m_TabWidget.getChildAt(TAB_INDEX_COMMENT);
		ImageView commentView = (ImageView)comment_layout.findViewById(R.id.my_icon);
		commentView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeTab(TAB_INDEX_COMMENT);
				// Same login rule as replying: an MDN or a registered name opens the comment
				// dialog, and neither opens registration.
				OpDB balanceDB = new OpDB(UGCShowPhotoActivity.this);
				String phoneNumber = balanceDB.getMdn();
				if (phoneNumber != null)
				{
					showDialog(DLG_ID_COMMENT);
				}
				else
				{
					AmountTools at = new AmountTools();
					if (at.getRegisterName() == null) 
					{
						Intent intent = new Intent();
						intent.setClass(UGCShowPhotoActivity.this, com.evleria.ugc2.UGCRegister_input.class);
						UGCShowPhotoActivity.this.startActivityForResult(intent, 0);
					}
					else
					{
						showDialog(DLG_ID_COMMENT);
					}
					
				}
			}
		});
		
		RelativeLayout location_layout = (RelativeLayout)m_TabWidget.getChildAt(TAB_INDEX_LOCATION);
		ImageView locationView = (ImageView)location_layout.findViewById(R.id.my_icon);
		locationView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeTab(TAB_INDEX_LOCATION);
				
				// Only with non-zero coordinates does the activity close with a result asking the
				// caller to show the POI set by setMapPOI; otherwise setMapPOI prompts for a
				// position.
				if(m_PhotoItem != null && setMapPOI() == true)
				{
					Intent spIntent = new Intent();
					spIntent.setClass(UGCShowPhotoActivity.this,NaviControler.class);
					spIntent.putExtra("setupcode", NaviControler.SETUPCODE_MAPPOI);
					UGCShowPhotoActivity.this.setResult(ACTIVITY_FINISH,spIntent);
					UGCShowPhotoActivity.this.finish();
				}
			}
		});
		
		
		RelativeLayout navi_layout = (RelativeLayout)m_TabWidget.getChildAt(TAB_INDEX_NAVI);
		ImageView naviView = (ImageView)navi_layout.findViewById(R.id.my_icon);
		naviView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeTab(TAB_INDEX_NAVI);

				// Refreshes the current POI, which may have gained coordinates from a position
				// lookup, before opening the POI action screen.
				if (m_PhotoItem != null)
				{
					MainInfo.GetInstance().setPoiBase(new PoiBase(m_PhotoItem.getImgTitle(), 
							null, m_PhotoItem.getX(), m_PhotoItem.getY()));
				}
				
				Intent intent_navi = new Intent();
				intent_navi.putExtra("entry", "search");
				intent_navi.setClass(UGCShowPhotoActivity.this, Poi_action.class);
				startActivityForResult(intent_navi,0);
			}
		});
		
		RelativeLayout collention_layout = (RelativeLayout)m_TabWidget.getChildAt(TAB_INDEX_COLLECTION);
		ImageView collectionView = (ImageView)collention_layout.findViewById(R.id.my_icon);
		collectionView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeTab(TAB_INDEX_COLLECTION);
				// Opens a confirmation; doCollection runs only on the positive button.
				showDialog(DLG_ID_COLLECTION);
			}
		});
		
		
		RelativeLayout download_layout = (RelativeLayout)m_TabWidget.getChildAt(TAB_INDEX_DOWNLOAD);
		ImageView downloadView = (ImageView)download_layout.findViewById(R.id.my_icon);
		downloadView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeTab(TAB_INDEX_DOWNLOAD);
				// An existing database entry for this pid means the photo was saved already.
				if(getMyPhoto(m_PhotoItem.getPid()) != null)
				{
					alert("照片已经保存!");
				}else{
					// Copies the downloaded bitmap into the tool, scales it to the screen, fills
					// in the local file fields and then writes it; if the download has not
					// finished, bitmap is null, setImage shows a failure alert and saveImage
					// writes nothing.
					bitmapTool.setBitmap(bitmap);;
					setImage();
					setPhoto(); 
					saveImage();
				}
			}
		});
		
	}
	  
	 /**
	  * Inflates a custom indicator layout whose my_icon view holds the tab's icon.
	  */
	 private TabHost.TabSpec createTabSpec(String tag, int iconResId) 
	 {
		 TabHost.TabSpec tabSpec = m_TabHost.newTabSpec(tag);
		 RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this)
        	.inflate(R.layout.ugc_main_tab_indicator, null);
        
		 ImageView ivImage = (ImageView)layout.findViewById(R.id.my_icon);
		 ivImage.setImageResource(iconResId);
		 tabSpec.setIndicator(layout);
		  
		 // Content comes from createTabContent, which returns the same scroll view for every tag.
		 tabSpec.setContent(this);
		 
		 return tabSpec;
	 }

	 @Override
	 protected Dialog onCreateDialog(final int iDlgId) 
	 {
		 // Dialogs are built once per id and cached by the activity; 103 is the exception, since
		 // m_Handler removes it before each show.
		 Constant constant = new Constant();
		 Dialog dlg = null;
		 switch (iDlgId) {  		
		// Id 2 builds the key search dialog that reports to handler.
		case 2:
			dlg = constant.getKeySearchDialog(handler, this, "search");
			break;
		case DIALOG_SUCCESS:
			dlg = Constant.getDialog(this, "收藏成功！");
			break;
		case DIALOG_FAIL:
			dlg = Constant.getDialog(this, "收藏中已存在相同的地点！");
			break;
		// The progress dialog is stored in the static Constant.progressDialog so that handlers and
		// onStop can dismiss it.
		case 103:// 我是分享者进度条
			Constant.progressDialog = new ProgressDialog(UGCShowPhotoActivity.this);
			Constant.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Constant.progressDialog.setTitle("请稍等");
			Constant.progressDialog.setMessage("正在获取信息...");
			// Pressing back, counting only the first key event, closes the whole activity rather
			// than just the dialog.
			Constant.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
					{
						UGCShowPhotoActivity.this.finish();
						return true;
					}
					return false;
				}
			});
			// Cancelling the progress dialog in any other way also closes the activity.
			Constant.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					UGCShowPhotoActivity.this.finish();
				}
			});
			dlg = Constant.progressDialog;
			break;
		case DLG_ID_COLLECTION:
				 AlertDialog alertDialog = new AlertDialog.Builder(UGCShowPhotoActivity.this)
			.setIcon(R.drawable.smile)
			.setTitle("提示")
			.setMessage("您确定要加入收藏吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					doCollection();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling resets all tab icons through the index that matches no case.
					changeTab(TAB_INDEX_NULL);
				}
			})
			.create();
			dlg = alertDialog;
			break;
		case DLG_ID_COMMENT:
			// The callback receives the text typed in the custom comment dialog.
			UGCCommentDialog commentDialog = new UGCCommentDialog(UGCShowPhotoActivity.this, new UGCCommentDialog.Iexcute() {
				
				public void excute(String comment) {
					if (comment != null && !comment.equals(""))
					{
							UGCNoScrollListView commentListView = (UGCNoScrollListView)findViewById(R.id.commentListView);
							UGCCommentListAdapter ugcAdapter = (UGCCommentListAdapter)commentListView.getAdapter();
							// The adapter is null until GetPhotoCommentsAsyncTask has installed
							// it, so the comment is refused and a toast asks the user to reload.
							if(ugcAdapter != null)
							{
								UGCCommentItem item = new UGCCommentItem();
								item.setDateTime(new Date());
								item.setCid(-1);
								item.setPid(m_PhotoItem.getPid());
								AmountTools amountTools = new AmountTools();
								item.setUsername(amountTools.getRegisterName()==null?"匿名":amountTools.getRegisterName());
								item.setContent(comment);
								item.setPublishTime(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
								
								commentListView.setAdapter(ugcAdapter);
								
								m_PhotoItem.setCommentNum(m_PhotoItem.getCommentNum()+1);
								ugc_commentNum.setText(String.valueOf(m_PhotoItem.getCommentNum()));
								
								commentListView.refreshDrawableState();
								commentListView.setCacheColorHint(0);
								commentListView.setScrollingCacheEnabled(false);
								
								new SubmitCommentAsyncTask(UGCShowPhotoActivity.this).execute(commentListView,item);
							}else{
								// Sent to the app's toast handler with these arguments.
								SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(),
										1, "请重新加载图片后评论!", -1, false);
							}
					
					}else
					{
						showDialog(DLG_ID_EMPTY);
					}
					}
			});
			dlg = commentDialog;
			break;
			
		// Shared by new comments and replies whose text is empty.
		case DLG_ID_EMPTY:
			alertDialog = new AlertDialog.Builder(UGCShowPhotoActivity.this).setIcon(R.drawable.smile)
				.setTitle("提示")
				.setMessage("内容不能为空！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.create();
			dlg = alertDialog;
			break;
		default:
			// Other ids, such as 305 from editPosition, go to the superclass.
			dlg = super.onCreateDialog(iDlgId);
			break;
		 } 	
			
		 return dlg;
	 }
	 
	 /**
	  * Receives results from the image and comment tasks and the request to show the progress
	  * dialog.
	  */
	 private Handler m_Handler = new Handler()
		{
			 @Override
				public void handleMessage(Message msg) {
					
					switch(msg.what)
					{
					// The image task finished; the progress dialog is closed, and the bitmap is
					// kept only when one was delivered.
					case 4:
						// 图片下载完成
						if(Constant.progressDialog!=null)
						{
							Constant.progressDialog.dismiss();
							
						}
						
						if(msg.obj != null)
						{
							UGCShowPhotoActivity.this.bitmap = (Bitmap)msg.obj;
						}
						break;
					// A new position was found: the place under the photo follows it.
					case 200:
						m_PhotoItem.setImgLocation(getCurCityCode(m_PhotoItem.getX(), m_PhotoItem.getY()));
						((TextView)findViewById(R.id.ugc_imgloc)).setText(m_PhotoItem.getImgLocation());
						break;
					case MSG_COMMENT:
						if(UGCShowPhotoActivity.this.m_PhotoItem != null)
						{
							UGCShowPhotoActivity.this.m_PhotoItem.setCommentNum(msg.arg1);
						}
						if(ugc_commentNum!=null)
						{
							ugc_commentNum.setText(String.valueOf(msg.arg1));
						}
						break;
					// Removing before showing discards the cached dialog, so onCreateDialog builds
					// a fresh one and stores it in Constant.progressDialog.
					case 103:
						UGCShowPhotoActivity.this.removeDialog(103);
						UGCShowPhotoActivity.this.showDialog(103);
						break;
					}
					super.handleMessage(msg);
				}
		};
	
		/**
		 * Receives PositionHelper and search dialog results; both handled cases clear
		 * Constant.isSeek.
		 */
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				
				switch(msg.what)
				{
					// Position timeout: tells the user and discards the progress dialog.
					case 1001:
						Constant.isSeek = false;
						SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(),
								1, "途语提示:\n\t定位超时", -1, false);
						
						if(Constant.progressDialog != null)
						{
							Constant.progressDialog.dismiss();
							Constant.progressDialog = null;
						}
						break;
					// A position was found: the timer stops only when a progress dialog was still
					// open, and the photo takes the new coordinates.
					case 1:
						Constant.isSeek = false;
						MapCoordinate cord = (MapCoordinate)msg.obj;
						if(Constant.progressDialog != null)
						{
							Constant.progressDialog.dismiss();
							Constant.progressDialog = null;
							//停止计时器
							if(Constant.timer != null)
							{
								Constant.timer.cancel();
							}
						}
						m_PhotoItem.setX(cord.x);
						m_PhotoItem.setY(cord.y);
						m_Handler.sendEmptyMessage(200);
						break;
				}		
			
			}
		};

	    /**
	     * Holds the bitmap being scaled and saved, kept apart from the downloaded bitmap field.
	     */
	    private UGCBitmapTool bitmapTool = new UGCBitmapTool();

		/**
		 * Resets all five indicator icons to their _false drawables, looked up by the child
		 * indices fixed in setupTab.
		 */
		private void changeTab(int index)
		{
			RelativeLayout comment_layout = (RelativeLayout)m_TabWidget.getChildAt(TAB_INDEX_COMMENT);
			RelativeLayout location_layout = (RelativeLayout)m_TabWidget.getChildAt(TAB_INDEX_LOCATION);
			RelativeLayout navi_layout = (RelativeLayout)m_TabWidget.getChildAt(TAB_INDEX_NAVI);
			RelativeLayout collection_layout = (RelativeLayout)m_TabWidget.getChildAt(TAB_INDEX_COLLECTION);
			RelativeLayout sendto_layout = (RelativeLayout)m_TabWidget.getChildAt(TAB_INDEX_DOWNLOAD);
			((ImageView)comment_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_comment_false);
			((ImageView)location_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_location_false);
			((ImageView)navi_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_navi_false);
			((ImageView)collection_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_collection_false);
			((ImageView)sendto_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_download_false);
			
			switch(index)
			{
				case TAB_INDEX_COMMENT:
					((ImageView)comment_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_comment_false);
					break;
				case TAB_INDEX_LOCATION:
					((ImageView)location_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_location_false);
					break;
				case TAB_INDEX_NAVI:
					((ImageView)navi_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_navi_false);
					break;
				case TAB_INDEX_COLLECTION:
					((ImageView)collection_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_collection_false);
					break;
				case TAB_INDEX_DOWNLOAD:
					((ImageView)sendto_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_download_false);
					break;
			}
		}

		/**
		 * Every tag gets the same view, so switching tabs never changes the content.
		 */
		public View createTabContent(String tag) {
			return m_ScrollView;
		}
	
		
		/**
		 * Returns false, and asks for a position, when either coordinate is 0; otherwise it sets
		 * the photo as the current POI and returns true.
		 */
		public boolean setMapPOI()
		
		{
			boolean bFag = true;
			if(!(m_PhotoItem.getX() == 0 || m_PhotoItem.getY() == 0))
			{
				MainInfo.GetInstance().setPoiBase(new PoiBase(m_PhotoItem.getImgTitle(),
						null, m_PhotoItem.getX(), m_PhotoItem.getY()));
			}else
			{
				new AlertDialog.Builder(UGCShowPhotoActivity.this)
				.setTitle("请先设置照片位置")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								editPosition();
							}
						}).show();
				bFag = false;
			}
			
			return bFag;
		}
		
		/**
		 * Starts a position lookup that reports to handler, showing the progress dialog while it
		 * runs.
		 */
		private void editPosition()
		{
			if(!MainInfo.GetInstance().CheckGPS())
			{
				// With GPS off, id 305 goes to the superclass's dialog handling, and the lookup
				// still starts.
				showDialog(305);
			}
			
			Constant.isSeek = true;
			pt = new PositionHelper(this,handler);
			pt.start();
			// Builds the shared progress dialog tied to pt and handler before it is shown.
			Constant.getProgressDialog(this,pt,handler);
			Constant.progressDialog.show();
		}
		/**
		 * Only X is checked here, whereas setMapPOI rejects a zero value of either coordinate.
		 */
		private void doCollection()
		{
			if(m_PhotoItem.getX() == 0)
			{
				new AlertDialog.Builder(UGCShowPhotoActivity.this)
				.setTitle("请先设置照片位置")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								editPosition();
							}
						}).show();
			}else
			{
				PoiBase poi = new PoiBase(m_PhotoItem.getImgTitle(),null, 
						m_PhotoItem.getX(), m_PhotoItem.getY());
				// addCol returning false shows the "already in favourites" dialog.
				boolean isSucc =  new OpDB(this).addCol(poi,true);
				if (isSucc == true)
				{
					showDialog(DIALOG_SUCCESS);
				}
				else
				{
					showDialog(DIALOG_FAIL);
				}
				
			}
			
			
		}
		/**
		 * Kept so onStop can stop a lookup that is still running.
		 */
		private PositionHelper pt;  
		  /**
		   * Drops the shared progress dialog and stops the position helper, so neither outlives
		   * the visible activity.
		   */
		  @Override
		  protected void onStop() {

				if(Constant.progressDialog != null)
				{
					Constant.progressDialog.dismiss();
					Constant.progressDialog = null;
				}
				if (pt != null && pt.isRegistered())
				{
					pt.stop();
				}
				super.onStop();
		  }
		  
		  public void onDestroy() {
			  // Recycles the downloaded bitmap; bitmapTool's scaled copy is not touched here.
			  UGCDestoryBitmap.destoryRecycle(bitmap);
			  super.onDestroy();
		  }
		  
			/**
			 * ACTIVITY_FINISH from the navigation or registration screens is passed on with its
			 * data, and this activity closes too.
			 */
			protected void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				if(resultCode == ACTIVITY_FINISH)
				{
					setResult(ACTIVITY_FINISH, data);
					UGCShowPhotoActivity.this.finish();
				}else{
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		
			/**
			 * Asks the map for the level-2 area, and for some code prefixes asks again at level 3,
			 * returning "未知区域" when none is found.
			 */
			private String getCurCityCode(int x,int y)
			{
				
				MapCoordinate pLonLat = new MapCoordinate();
				
				pLonLat.x = x;
				pLonLat.y = y;
				// A zero or negative coordinate makes the current map centre be used instead.
				if(x <= 0 || y <= 0)
				{
					MainInfo.GetInstance().GetMap().getController().getCenter( pLonLat );
				}
				
				MapCityData city = null;
				city = MainInfo.GetInstance().GetMap().MapGetAreaCode(pLonLat.x, pLonLat.y, 2);

				int m_iAreaCode = -1;
				String m_pName = "未知区域";
				if (city != null)
				{
					m_iAreaCode = city.m_iAreaCode;
					// The prefix is the code divided by 10000; e.g. code 110105 gives 11 and
					// triggers the level-3 query.
					if (m_iAreaCode/10000 == 11 || m_iAreaCode/10000 == 31)
					{
						MapCityData district = MainInfo.GetInstance().GetMap().MapGetAreaCode(pLonLat.x, pLonLat.y, 3);
						if (district != 	null)
						{
							city = district;
							m_iAreaCode = city.m_iAreaCode;
						}
					}
					m_pName = city.m_pName; 
				}
        	return m_pName;		
			}
			
			/**
			 * Sets the albums folder, the file name <pid>.jpg, flag 3 and a publish date before
			 * saving; savePhoto uses these fields.
			 */
			private void setPhoto()
			{
				m_PhotoItem.setLocalPath(MainInfo.GetInstance().GetDataPath()+"albums/");
				m_PhotoItem.setLocalFileName(m_PhotoItem.getPid() + ".jpg");
				m_PhotoItem.setFlag(3);
				m_PhotoItem.setTakeDate(UGCPubDate.getPubDate());
			}
			
			/**
			 * Returns the first stored row for the pid, or null when there is none.
			 */
			private UGCPhotoItem getMyPhoto(int pid)
			{
				UGCSqlPhoto ugcDB = new UGCSqlPhoto();
				List<UGCPhotoItem> list = ugcDB.getMyPhoto(pid);
				if(list.size() > 0)
				{
					return list.get(0);
				}else
				{
					return null;
				}
			}
			
			/**
			 * Scales the bitmap down to fit the screen, keeping its aspect ratio, only when it is
			 * larger than the screen.
			 */
			private void setImage()
			{
				DisplayMetrics dMetrics = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
				int i_width = dMetrics.widthPixels;
				// 140 px of the screen height is set aside and is not used for the image.
				int i_height = dMetrics.heightPixels - 140;
				if(bitmapTool.getBitmap() != null)
				{
					int w = bitmapTool.getBitmap().getWidth();
					int h = bitmapTool.getBitmap().getHeight();
					
					if (w > i_width || h > i_height)
					{
						 double ratio1 = (double)i_width/w;
						 double ratio2 = (double)i_height/h;
						 // The width ratio is used unless the height ratio is smaller and the area
						 // is taller than wide; e.g. a 480x660 area with a 960x1280 image gives
						 // ratios 0.5 and about 0.516, so the image becomes 480x640.
						 if ((ratio1 > ratio2 )&& (i_height > i_width))
						 {
							 ratio1 = ratio2;
						 }
					
						 w = (int)(w * ratio1);
						 h = (int)(h * ratio1);
						
						 bitmapTool.setBitmap(bitmapTool.matrixImage(bitmapTool.getBitmap(),w, h));
					}
				}else
				{
					AlertDialog alert = new AlertDialog.Builder(UGCShowPhotoActivity.this)  
					.setTitle("提示")
					.setIcon(R.drawable.ui_lefticon)
					.setMessage("下载图片失败，稍后再试！")
					.setPositiveButton(R.string.ui_OK,new DialogInterface.OnClickListener() 
		            {  
		                public void onClick(DialogInterface dialog, int which) 
		                {   
		                }  
		            })  
		            .show(); 
				}
				
			}
			
			/**
			 * Writes the image and records it in the database only when savePhoto succeeds, then
			 * tells the user the outcome.
			 */
			private void saveImage()
			{
				if(bitmapTool.getBitmap() != null)
				{
					if(bitmapTool.savePhoto(m_PhotoItem,UGCShowPhotoActivity.this))
					{
						UGCSqlPhoto ugcDB = new UGCSqlPhoto();
						// Checks again so a second save never inserts a duplicate row.
						if(getMyPhoto(m_PhotoItem.getPid()) == null)
						{
							ugcDB.addPhoto(m_PhotoItem);
						}
						
						alert("保存照片成功!");
					}else{
						alert("保存照片失败!");
					}
				}
				
			}
	   
			/**
			 * Shows a simple message dialog whose single button only closes it.
			 */
			private void alert(String message)
			{
				AlertDialog alert = new AlertDialog.Builder(this)  
				.setTitle("提示")
				.setIcon(R.drawable.ui_lefticon)
				.setMessage(message)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() 
	            {  
	                public void onClick(DialogInterface dialog, int which) 
	                {   
	                }  
	            })  
	            .show(); 
			}

}
