/*
 * Shows one saved photo record: its title, how long ago it was taken, description, full-size image
 * and location text, with a bottom tab bar of five icon buttons for upload, show on map, navigate,
 * share and delete. The record arrives as a serialized UGCPhotoItem extra, and onCreate also
 * publishes it as the current POI in the shared MainInfo. Editing a missing position runs
 * PositionHelper, which reports to handler. handler stores the coordinate and posts to m_Handler,
 * which resolves an area name. Results from child activities are passed back up through setResult
 * before finishing.
 */
package com.evleria.ugc2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.maplet.MapCityData;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.NaviTabActivity;
import com.evleria.navi.Poi_action;
import com.evleria.navi.R;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.navi.obj.PoiBase;
import com.evleria.tts.SoundPlayerControler;
import com.evleria.ugc2.data.UGCPhotoItem;
import com.evleria.ugc2.logic.UGCDestoryBitmap;
import com.evleria.ugc2.logic.UGCSqlPhoto;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every tab gets the same ScrollView as its content through createTabContent, so the tab icons act
 * as action buttons with their own click listeners rather than switching pages.
 */
public class UGCShowMyPhotoActivity extends NaviTabActivity implements TabHost.TabContentFactory {

	/**
	 * Stays null when the intent lacks the extra, yet the tab click handlers and dialogs
	 * dereference it without checks.
	 */
	private UGCPhotoItem photoItem;
	private ScrollView m_ScrollView;
	private TabHost m_TabHost;
	private TabWidget m_TabWidget;
	/**
	 * These indices match the order in which setupTab adds the tabs, which is also the child order
	 * that getChildAt relies on in initTab and changeTab.
	 */
	private final int TAB_INDEX_UPPHOTO = 0;
	private final int TAB_INDEX_LOCATION = 1;
	private final int TAB_INDEX_NAVI = 2;
	private final int TAB_INDEX_SENDTO = 3;
	private final int TAB_INDEX_DEL = 4;
	private final int TAB_INDEX_NULL = 5;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private final int DIALOG_INPUT_EMPTY = 0x0101;
	private final int DIALOG_SUCCESS = 0x0011;
	private final int DIALOG_FAIL = 0x0012;
	private final int DIALOG_DEL = 0x0013;
	/**
	 * Compared in onActivityResult after UGCMainActivity.RESULTCODE_UPSUCCESS, so the earlier
	 * branch wins if a child returns that code.
	 */
	public static int RESULTCODE_UPSUCCESS = 0x0200;
	/**
	 * Created only by editPosition; onStop stops it while it is still registered.
	 */
	private PositionHelper pt;
	/**
	 * Full-size image decoded in initView; recycled before the file is deleted and again in
	 * onDestroy.
	 */
	private Bitmap bitmap;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uiugcshowmyphoto);
		m_ScrollView = (ScrollView) findViewById(R.id.ugcScrollView);
		// A default result is set first so that leaving with Back still reports
		// RESULTCODE_SHOWMYPHOTO to the caller.
		setResult(UGCMainActivity.RESULTCODE_SHOWMYPHOTO);
		Intent intent = getIntent();
		if(intent.getSerializableExtra("UGCPhotoItem")!= null){
			photoItem = (UGCPhotoItem)intent.getSerializableExtra("UGCPhotoItem");
			// Makes the photo's coordinates the current POI in the shared MainInfo, which other
			// screens such as navigation can read.
			MainInfo.GetInstance().setPoiBase(new PoiBase(photoItem.getImgTitle(),null,
					photoItem.getX(),photoItem.getY()));
		}
		setupTab();
		if(photoItem!=null){
			initView(photoItem);
		}
	
	// Posted so the scroll runs after layout; calling scrollTo directly here would act before the
	// content has its size.
	m_ScrollView.post(new Runnable() {
		
		@Override
		public void run() {
			m_ScrollView.scrollTo(0, 0);			
		}
	});
	 // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, which gets a tab background; portrait
	 // keeps the default.
	 if(getResources().getConfiguration().orientation == 2){
			m_TabWidget.setBackgroundResource(R.drawable.ugc_repeat_tab_bg_white);	 
	 }
	}
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape sets the tab background and portrait (1) clears it, so the bar follows
		// rotations after creation.
		if(getResources().getConfiguration().orientation == 2){
			m_TabWidget.setBackgroundResource(R.drawable.ugc_repeat_tab_bg_white);	 
		}else if(getResources().getConfiguration().orientation == 1){
			m_TabWidget.setBackgroundDrawable(null);
		}
	}
	
	private void initView(UGCPhotoItem item){
		TextView ugc_imgTitle = (TextView)findViewById(R.id.ugc_imgTitle);
		ugc_imgTitle.setText(item.getImgTitle());
		// Caps the title at four ninths of the screen width, e.g. 720 px wide gives 320 px.
		ugc_imgTitle.setMaxWidth(getResources().getDisplayMetrics().widthPixels*4/9);
		
		// Show how long ago the photo was taken
		TextView ugc_imgTime = (TextView)findViewById(R.id.ugc_imgTime);
		// If parsing fails, space stays 0 and the last branch is chosen; a take date in the future
		// makes space negative, no branch matches and the text is left unchanged.
		long space = 0;
		
		try {
			Date dateParse = new SimpleDateFormat("yyyy_MM_dd_HHmmss").parse(item.getTakeDate());
			Date dataServer = new Date();
			space = dataServer.getTime()-dateParse.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Integer division from the largest unit down, with a year as 365 days and a month as 30
		// days. E.g. 40 days: 40/365 is 0, 40/30 is 1, so the month branch shows 1. 45 minutes
		// shows the fixed half-hour text, 10 minutes shows 10, and 0 or 1 minute shows the fixed
		// text of the last branch.
		if(space/1000/60/60/24/365>0){
			ugc_imgTime.setText(space/1000/60/60/24/365 +"\u5e74\u524d");
		}else if(space/1000/60/60/24/30>0){
			ugc_imgTime.setText(space/1000/60/60/24/30 +"\u6708\u524d");
		}else if(space/1000/60/60/24>0){
			ugc_imgTime.setText(space/1000/60/60/24 +"\u5929\u524d");
		}else if(space/1000/60/60>0){
			ugc_imgTime.setText(space/1000/60/60 +"\u5c0f\u65f6\u524d");
		}else if(space/1000/60>30){
			ugc_imgTime.setText("\u534a\u5c0f\u65f6\u524d");
		}else if(space/1000/60>1){
			ugc_imgTime.setText(space/1000/60 +"\u5206\u949f\u524d");
		}else if(space/1000/60>=0){
			ugc_imgTime.setText("\u521a\u521a");
		}
		
		TextView ugc_content_comment = (TextView) findViewById(R.id.ugc_content_comment);
		ugc_content_comment.setText(item.getImgDescribe());
		ImageView content_center_photo = (ImageView) findViewById(R.id.content_center_photo);
		content_center_photo.setBackgroundResource(R.drawable.ugc_detailcontent2);
			// Replaces the title set above with the local file name when the record has no title.
			ugc_imgTitle.setText(item.getImgTitle() == null ? item.getLocalFileName(): item.getImgTitle());
		  try {
			  // The stored path may name the thumbnail, so it is mapped to the full-size name
			  // first. An OutOfMemoryError while decoding shows a toast and falls back to
			  // UGCMainActivity.mImgNull.
			  bitmap = BitmapFactory.decodeFile(setMAXFileName(item.getLocalPath()));
	          content_center_photo.setImageBitmap(bitmap);
		     	} catch (OutOfMemoryError e){
				Toast.makeText(UGCShowMyPhotoActivity.this,  "\u56fe\u7247\u592a\u5927\uff0c\u65e0\u6cd5\u6b63\u5e38\u6253\u5f00\uff01", Toast.LENGTH_LONG).show();
				content_center_photo.setImageBitmap(UGCMainActivity.mImgNull);	
				e.printStackTrace();
			}
			TextView ugc_imgloc = (TextView)findViewById(R.id.ugc_imgloc);
			ugc_imgloc.setText(item.getImgLocation());
	}
	
	// Maps a thumbnail name ("..._s.jpg") to the full-size image name
	private String setMAXFileName(String fileName){
		if(fileName == null){
			return null;
		} 
		if(fileName.contains("_s")){
			// Cuts at the last "_s" and appends ".jpg", e.g. "/x/img_s.jpg" becomes "/x/img.jpg".
			// Names without "_s" are returned unchanged.
			String s = fileName.substring(0,fileName.lastIndexOf("_s"));
			return s+".jpg";
		}
		return fileName;
	}
	
	// Maps a full-size image name to its thumbnail name
	private String setMiniFileName(String fileName){
		if(fileName == null){
			return null;
		}
		// Replaces everything from the last dot on, e.g. "img.jpg" becomes "img_s.jpg"; used only
		// to find the thumbnail to delete.
		String s = fileName.substring(0, fileName.lastIndexOf("."));
		return s+"_s"+".jpg";
	}
	
	private void setupTab() {
		TabHost localTabHost = getTabHost();
		m_TabWidget = localTabHost.getTabWidget();
		m_TabHost = localTabHost;
		// The order of addTab fixes the child indices 0 to 4 that initTab and changeTab read back.
		m_TabHost.addTab(createTabSpec("upphoto", R.drawable.ugc_upphoto_false));
		m_TabHost.addTab(createTabSpec("location", R.drawable.ugc_location_false));
		m_TabHost.addTab(createTabSpec("navi", R.drawable.ugc_navi_false));
		m_TabHost.addTab(createTabSpec("sendto", R.drawable.ugc_sendto_false));
		m_TabHost.addTab(createTabSpec("del", R.drawable.ugc_del_false));
		initTab();
	}
	
	private void initTab() {
		RelativeLayout upphoto_layout = (RelativeLayout) m_TabWidget.getChildAt(0);
		ImageView upPhotoView = (ImageView) upphoto_layout.findViewById(R.id.my_icon);		
		upPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fills in coordinates when none are set, so the upload screen always receives a
				// position.
				setLocation();
				changeTab(TAB_INDEX_UPPHOTO);
				Intent myIntent  = new Intent();
				Bundle bundle = new Bundle();
				// Rewrites the record's path to the full-size file in place before serializing it;
				// the sendto tab does the same.
				photoItem.setLocalPath(setMAXFileName(photoItem.getLocalPath()));
				bundle.putSerializable("photoItem", photoItem);
				myIntent.putExtras(bundle);
				myIntent.setClass(UGCShowMyPhotoActivity.this, UGCUpPhotoActivity.class);
				// Request code 0; the outcome returns through onActivityResult, where an upload
				// success code is forwarded or marks the flag.
				startActivityForResult(myIntent, 0);
			}
		});
		
		RelativeLayout location_layout = (RelativeLayout) m_TabWidget.getChildAt(1);
		ImageView locationView = (ImageView) location_layout.findViewById(R.id.my_icon);
		locationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(TAB_INDEX_LOCATION);
				// Continues only when the photo has coordinates. Otherwise setMapPOI has already
				// shown a prompt that leads to editPosition.
				if(setMapPOI())
				{
					Intent spIntent = new Intent();
					spIntent.setClass(UGCShowMyPhotoActivity.this, NaviControler.class);
					// Returns ACTIVITY_FINISH with setupcode 7 so the caller chain can close and
					// open the map view on the POI set by setMapPOI.
					spIntent.putExtra("setupcode", NaviControler.SETUPCODE_MAPPOI);
					setResult(ACTIVITY_FINISH, spIntent);
					finish();
				}
			}
		});
		
		RelativeLayout navi_layout = (RelativeLayout) m_TabWidget.getChildAt(2);
		ImageView naviView = (ImageView) navi_layout.findViewById(R.id.my_icon);
		naviView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(TAB_INDEX_NAVI);
				Intent intent_navi = new Intent();
				// The POI search screen is started for a result; its ACTIVITY_FINISH is forwarded
				// by onActivityResult.
				intent_navi.putExtra("entry", "search");
				intent_navi.setClass(UGCShowMyPhotoActivity.this, Poi_action.class);
				startActivityForResult(intent_navi, 0);				
			}
		});
		
		RelativeLayout sendto_layout = (RelativeLayout) m_TabWidget.getChildAt(3);
		ImageView sendtoView = (ImageView) sendto_layout.findViewById(R.id.my_icon);
		sendtoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(TAB_INDEX_SENDTO);
				photoItem.setLocalPath(setMAXFileName(photoItem.getLocalPath()));
				mailPhoto(photoItem);
				
			}
		});		
		
		RelativeLayout del_layout = (RelativeLayout) m_TabWidget.getChildAt(4);
		ImageView delView = (ImageView) del_layout.findViewById(R.id.my_icon);
		delView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(TAB_INDEX_DEL);
				// Deletion runs only from the dialog's OK button.
				showDialog(DIALOG_DEL);
			}
		});
		
	}
	
	private TabHost.TabSpec createTabSpec(String paramString, int paramInt) {
		TabHost.TabSpec localTabSpec = m_TabHost.newTabSpec(paramString);
		// The inflated indicator holds the my_icon ImageView that initTab and changeTab later look
		// up through the tab widget's children.
		RelativeLayout localRelativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.ugc_main_tab_indicator, null);
		ImageView localImageView = (ImageView) localRelativeLayout.findViewById(R.id.my_icon);
		localImageView.setImageResource(paramInt);
		localTabSpec.setIndicator(localRelativeLayout);
		// Content comes from createTabContent, which returns the shared ScrollView.
		localTabSpec.setContent(this);
		return localTabSpec;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		Constant c = new Constant();
		// Activity.showDialog creates each id once and reuses it. Ids not handled here, such as
		// 305 from editPosition, go to the superclass.
		switch(id){
		case 2:
			dialog = c.getKeySearchDialog(handler, this, "search");
			break;
		case DIALOG_SUCCESS:
			dialog = Constant.getDialog(this, "\u64cd\u4f5c\u6210\u529f\uff01");
			break;
		case DIALOG_FAIL:
			dialog = Constant.getDialog(this, "\u6536\u85cf\u4e2d\u5df2\u5b58\u5728\u76f8\u540c\u7684\u5730\u70b9\uff01");
			break;
		case DIALOG_INPUT_EMPTY:
			dialog = new AlertDialog.Builder(UGCShowMyPhotoActivity.this)
			.setIcon(R.drawable.smile)
			.setTitle("\u63d0\u793a")
			.setMessage("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a\uff01")
			.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		case DIALOG_DEL:
			dialog = new AlertDialog.Builder(UGCShowMyPhotoActivity.this)
			.setTitle("\u63d0\u793a")
			.setMessage("\u786e\u5b9a\u5220\u9664\u7167\u7247\uff1f")
			.setNeutralButton(R.string.ui_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                		// The full image under the data path's albums folder is removed first; only
                		// when that file exists is the ImageView cleared and bitmap recycled.
                		File file = new File(MainInfo.GetInstance().GetDataPath()+"albums/"+photoItem.getLocalFileName());
        				if (file.exists()) {											
        					((ImageView) findViewById(R.id.content_center_photo)).setImageBitmap(null);
        					UGCDestoryBitmap.destoryRecycle(bitmap);
        					file.delete();
        				}
        				File file_s = new File(MainInfo.GetInstance().GetDataPath()+"albums/"+setMiniFileName(photoItem.getLocalFileName()));
        				if(file_s.exists()){
        					file_s.delete();
        				}
        				// The database row is deleted after the files. Only when delPhotoFile does
        				// not return -1 does the screen report back, finish and play the toast.
        				UGCSqlPhoto db = new UGCSqlPhoto();
        				int id = photoItem.getId();
        				if (db.delPhotoFile(id) != -1) {
        					Intent intent = new Intent();
        					intent.setClass(UGCShowMyPhotoActivity.this, UGCMainActivity.class);
        					setResult(UGCMainActivity.RESULTCODE_SHOWMYPHOTO, intent);
        					UGCShowMyPhotoActivity.this.finish();
        					SoundPlayerControler.getInstance().playInThread(
        							MainInfo.GetInstance().getToastHander(), 1,
        							"\u5220\u9664\u6210\u529f  ... ", (long) -1, false);
        				}
                }
				})
			.setNegativeButton(R.string.ui_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            })
            .create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;				
		}
		return dialog;
	}

	
	/**
	 * Resets all five icons to their _false drawables, then the switch reapplies the drawable for
	 * tabIndex; an unknown index leaves them reset.
	 */
	private void changeTab(int tabIndex) {
		RelativeLayout upphoto_layout = (RelativeLayout) m_TabWidget.getChildAt(0);
		RelativeLayout location_layout = (RelativeLayout) m_TabWidget.getChildAt(1);
		RelativeLayout navi_layout = (RelativeLayout) m_TabWidget.getChildAt(2);
		RelativeLayout sendto_layout = (RelativeLayout) m_TabWidget.getChildAt(3);
		RelativeLayout del_layout = (RelativeLayout) m_TabWidget.getChildAt(4);
		((ImageView) upphoto_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_upphoto_false);
		((ImageView) location_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_location_false);
		((ImageView) navi_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_navi_false);
		((ImageView) sendto_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_sendto_false);
		((ImageView) del_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_del_false);
		switch (tabIndex) {
		case TAB_INDEX_UPPHOTO:
			((ImageView) upphoto_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_upphoto_false);
			break;
		case TAB_INDEX_LOCATION:
			((ImageView) location_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_location_false);
			break;
		case TAB_INDEX_NAVI:
			((ImageView) navi_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_navi_false);
			break;
		case TAB_INDEX_SENDTO:
			((ImageView) sendto_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_sendto_false);
			break;
		case TAB_INDEX_DEL:
			((ImageView) del_layout.findViewById(R.id.my_icon)).setImageResource(R.drawable.ugc_del_false);
			break;
		default:
			break;
		}
	}

	@Override
	public View createTabContent(String tag) {
		// Returns the same view for every tag.
		return m_ScrollView;
	}
	
	public boolean setMapPOI()
	{
		// A zero in either coordinate counts as no position set.
		if(photoItem.getX()!=0&&photoItem.getY()!=0){
			MainInfo.GetInstance().setPoiBase(new PoiBase(photoItem.getImgTitle(),null, photoItem.getX(), photoItem.getY()));
			return true;
		}else{
			// The dialog does not block: false is returned at once, and only pressing OK starts
			// editPosition.
			new AlertDialog.Builder(UGCShowMyPhotoActivity.this).setTitle("\u8bf7\u5148\u8bbe\u7f6e\u7167\u7247\u4f4d\u7f6e")
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					editPosition();  
				}  
				}).show();
		return false;
		}
	}
	
	private void editPosition(){
		// Without GPS it shows dialog 305 but still goes on to start positioning.
		if(!MainInfo.GetInstance().CheckGPS())
		{
			showDialog(305);
		}
		// isSeek stays true until handler receives either a fix (1) or a timeout (1001).
		Constant.isSeek = true;
		pt = new PositionHelper(this, handler);
		pt.start();
		// The progress dialog is kept in the shared Constant.progressDialog, which handler and
		// onStop dismiss and clear.
		Constant.getProgressDialog(this, pt, handler);
		Constant.progressDialog.show(); 					
	}
	
	 
	@Override 
	protected void onStop() {
		// Dismisses the shared progress dialog and stops pt when it is still registered, so
		// positioning does not continue once the screen is no longer visible.
		if(Constant.progressDialog!=null){
			Constant.progressDialog.dismiss();
			Constant.progressDialog = null;
		}
		if(pt!=null&&pt.isRegistered()){
			pt.stop();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		UGCDestoryBitmap.destoryRecycle(bitmap);
		super.onDestroy();
	}

	/**
	 * Receives results from PositionHelper and from the key search dialog built in onCreateDialog.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// Position found
				Constant.isSeek = false;
				MapCoordinate cord = (MapCoordinate)msg.obj;
				if(Constant.progressDialog != null){
					Constant.progressDialog.dismiss();
					Constant.progressDialog = null;
					// The timer is cancelled only when the progress dialog still existed at this
					// point.
					if(Constant.timer!=null){
					Constant.timer.cancel();
				} 
				}
				// Stores the fix on the record, then asks m_Handler to resolve the area name in a
				// later message.
				photoItem.setX(cord.x);
				photoItem.setY(cord.y);
				m_Handler.sendEmptyMessage(200);
				break;
			case 1001:
				// Positioning timed out
				Constant.isSeek = false;
				// On timeout only the flag and dialog are cleared; the coordinates keep their
				// previous values.
				SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance()
				.getToastHander(), 1,
				"\u9014\u8bed\u63d0\u793a:\n\t\u5b9a\u4f4d\u8d85\u65f6", (long) -1,
				false);
				if(Constant.progressDialog != null){
				Constant.progressDialog.dismiss();
				Constant.progressDialog = null;
		}	
				break;
			default:
				break;
			}
		}
	};
	
	private Handler m_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 200:
				// Stores the area name string returned by getCurCityCode as the record's location
				// text.
				photoItem.setImgLocation(getCurCityCode(photoItem.getX(),photoItem.getY()));
				break;
			default:
				break;
			}
		}
	};
	
private void setLocation(){
		
		// Only X is checked; a record with X set keeps its coordinates even when Y is 0.
		if(photoItem.getX() == 0){
			// The user's current position is preferred; the fixed pair below is used only when
			// none is known.
			MapCoordinate m = MainInfo.GetInstance().GetUserDataManager().GetCurPos();
			if (m!=null) {
				photoItem.setX(m.x);
				photoItem.setY(m.y);
			}else{
				// Fallback position when no current position is known
				photoItem.setX(419031529);
				photoItem.setY(143659566);
			}
		}
	}

private String getCurCityCode(int x,int y){
	MapCoordinate pLonLat = new MapCoordinate();
	pLonLat.x = x;
	pLonLat.y = y;
	// A non-positive coordinate is replaced by the map's current center before the lookup.
	if (x <= 0 || y <= 0) {
		MainInfo.GetInstance().GetMap().getController().getCenter(pLonLat);
	}
	// Queries at level 2 first, and returns a fixed fallback string when that query gives null.
	MapCityData city = MainInfo.GetInstance().GetMap()
			.MapGetAreaCode(pLonLat.x, pLonLat.y,
					2);
	if (city != null) {
		int cityCode = city.m_iAreaCode;
		
		// Area codes 11xxxx and 31xxxx are resolved one level further
		if ((cityCode / 10000 == 11) || (cityCode / 10000 == 31)) {
			MapCityData district = MainInfo
					.GetInstance()
					.GetMap()
					.MapGetAreaCode(pLonLat.x, pLonLat.y,
							3);
			if (district != null) {
				city = district;
				cityCode = city.m_iAreaCode;
			}
		}
		
		// Returns the name of the last successful lookup, not the numeric code.
		return city.m_pName;
	}
	return "\u672a\u77e5\u533a\u57df";
}

	private void mailPhoto(UGCPhotoItem photoItem) {	
		File file = new File(photoItem.getLocalPath());
		// Shares the file as a stream through ACTION_SEND. The MIME type is chosen from the
		// .gz, .txt and .jpg extensions; anything else is sent as application/octet-stream.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, photoItem.getImgTitle());
		intent.putExtra(Intent.EXTRA_TEXT, "\u534f\u8fdb\u9014\u8bed");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// Set the MIME type
		if (file.getName().endsWith(".gz")) {
			intent.setType("application/x-gzip");
		} else if (file.getName().endsWith(".txt")) {
			intent.setType("text/plain");
		} else if (file.getName().endsWith(".jpg")) {
			intent.setType("image/jpeg");
		} else {
			intent.setType("application/octet-stream");
		}
		// A negative request code means no result is delivered, so this behaves like
		// startActivity.
		startActivityForResult(intent, -1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches are tested in order: ACTIVITY_FINISH forwards data up and closes;
		// UGCMainActivity's upload success closes as well; this class's own code only sets the
		// flag to 1 and keeps the screen open.
		if(resultCode == ACTIVITY_FINISH)
		{
			setResult(ACTIVITY_FINISH, data);
			finish();
		}else if(resultCode == UGCMainActivity.RESULTCODE_UPSUCCESS){
			setResult(UGCMainActivity.RESULTCODE_UPSUCCESS);
			finish();
		}else if(resultCode == RESULTCODE_UPSUCCESS){
			photoItem.setFlag(1);
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	};
}
