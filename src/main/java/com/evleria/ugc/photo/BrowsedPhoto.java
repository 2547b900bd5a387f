/*
 * Lists the user's stored photos in a scrolling list and offers per-photo actions from a menu
 * dialog. onCreate calls getImages, which loads records from two UgcSqlPhoto queries, drops and
 * deletes any record whose image or thumbnail file is missing, and fills the shared images and
 * list fields. Each row shows the thumbnail, the file name, and the date plus city name. Tapping a
 * row stores its position in index and opens the MAIN_MENU dialog, whose actions all read
 * getImage(index). After deleting, renaming or returning from a started activity, the screen
 * starts a fresh copy of itself so the list is reloaded.
 */
package com.evleria.ugc.photo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.evleria.maplet.MapCityData;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapletEngine;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.NavitoActivity;
import com.evleria.navi.OpDB;
import com.evleria.navi.Poi_action;
import com.evleria.navi.R;
import com.evleria.navi.SelectItem;
import com.evleria.navi.SelectItemArrayAdapter;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.PoiBase;
import com.evleria.ugc.photo.common.BitmapTool;
import com.evleria.ugc.photo.common.DestoryBitmap;
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.obj.PubDate;
import com.evleria.ugc.photo.sql.UgcSqlPhoto;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BrowsedPhoto extends NavitoActivity {
	/**
	 * Passed as the limit to each of the two record queries in getPhotoFile.
	 */
	public static final int MAX_PHOTO = 100;
	/**
	 * Records as loaded by getPhotoFile, or null when the table cannot be created or no record is
	 * found; row positions in the list view follow this order, so a row position is also an index
	 * here.
	 */
	private List<Photo> images;
	/**
	 * Position of the most recently tapped row; every menu action and dialog resolves its photo
	 * through it.
	 */
	private int index;
	/**
	 * Full file paths, one per entry of images in the same order; ImageAdapter decodes thumbnails
	 * from it by position.
	 */
	private List<String> list;
	/**
	 * Last bitmap decoded by ImageAdapter; it is released in onPause, onStop and onDestroy and
	 * before a photo file is deleted.
	 */
	private Bitmap bitmap;
	private ListView listView;
	
	private int email_state = 0;

	/**
	 * Only set here, so the photo preview always receives false from this class.
	 */
	private Boolean has_Poisiton =false;
     
	OpDB db = new OpDB(this);
	
	
	UgcSqlPhoto ugcDB = new UgcSqlPhoto();
	
	/**
	 * The ITEM_ values are compared with the position tapped in items, e.g. position 1, the second
	 * label "发送邮件", runs mailPhoto.
	 */
	private  final int ITEM_NAVI = 5;
	private  final int ITEM_PHOTO_MAP =1;

	private  final int ITEM_UPLOAD_PHOTO = 0;   
	private  final int ITEM_DEL_PHOTO = 6;
	private  final int ITEM_EIDT_NAME =2;         
	private  final int ITEM_COLLECTION = 3;
	private  final int ITEM_POSITION = 4;

	private  final int DIALOG_EDIT_NAME = 14;
	private  final int DIALOG_INPUT_EMPTY = 15;
	private  final int DIALOG_SUCCESS = 17;
	private  final int DIALOG_FAIL = 18;
	 private final int MAIN_MENU = 100;
	
	
	 /**
	  * Menu labels in the order the dialog lists them; their positions must stay in step with the
	  * ITEM_ constants.
	  */
	 private String[] items = { "预览照片", "发送邮件", "查看拍照地点", "删除照片", "加入收藏夹", "导航"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmyphoto);
		// Also fills images as a side effect, which the row loop below depends on.
		list = getImages();
		
		// Each row fades in while sliding down from one row height above; the 0.5 delay starts
		// each row halfway through the previous row's animation.
		AnimationSet set = new AnimationSet(true);  
		  
		Animation animation = new AlphaAnimation(0.0f, 1.0f);  
		animation.setDuration(50);  
		set.addAnimation(animation);
		  
		animation = new TranslateAnimation(  
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,  
		TranslateAnimation.RELATIVE_TO_SELF, -1.0f,TranslateAnimation.RELATIVE_TO_SELF, 0.0f  
		);   
		animation.setDuration(100);  
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);  
		
		listView=(ListView)findViewById(R.id.listmyphoto);
		SelectItemArrayAdapter Adapter=new SelectItemArrayAdapter(this);
		// images is null when there are no records, leaving an empty adapter.
		if (images != null) {
			for(Photo p :images){
					// The thumbnail is decoded from the "_s.jpg" companion file, not the full
					// image.
					Adapter.addItem(new SelectItem(
							new BitmapDrawable(this.createBitmap(p.getPath()+p.getFileName())),
							p.getFileName(),
							PubDate.getPubDate(p.getTake_date())+"    "+getCurCityCode(p.getX(),p.getY()),
							false)
							);
			}
		}
		listView.setAdapter(Adapter);
		
		listView.setLayoutAnimation(controller);		
		
		// The menu dialog is built once and reused, so its handlers read index at click time
		// rather than capturing a position.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    index=position;	      
			    showDialog(MAIN_MENU);
			}
		});
		
		
		
		ToastEmail();
	}

	/**
	 * Returns the city name for a coordinate. Non-positive coordinates are replaced with a fixed
	 * default point. A level-2 lookup is made first; when its area code divided by 10000 is 11 or
	 * 31, the lookup is repeated at level 3. If either lookup yields null, "" is returned.
	 */
	private String getCurCityCode(int longitude, int latitude){
		//当前城市
		MapCoordinate pLonLat = new MapCoordinate();
		pLonLat.x = longitude;
		pLonLat.y = latitude;
		if(pLonLat.x <=0 || pLonLat.y<=0)	
		{
			pLonLat.x = 419031529;
			pLonLat.y = 143659566;
		}
		MapCityData city = MapletEngine.getAreaCode(pLonLat.x, pLonLat.y, 2);
		int iAreaCode = 0;
		if(city != null)
		{
			iAreaCode = city.m_iAreaCode;
			if(iAreaCode/10000 == 11 || iAreaCode/10000 == 31){
				city = MapletEngine.getAreaCode(pLonLat.x, pLonLat.y, 3);
				if(city != null)
				{
					iAreaCode = city.m_iAreaCode;
				}
			}
		}
		return city != null ? city.m_pName : "";
	}
	
	/**
	 * Shows a toast once when the activity was restarted after sending mail; the extra is removed
	 * so the toast does not repeat for the same intent.
	 */
	private void ToastEmail(){
		Bundle b =this.getIntent().getExtras();
		if(b!=null){
			// getInt returns 0 when the key is absent, so only the value 101 set by
			// onActivityResult triggers the toast.
			int infoId = b.getInt("email");
			if(infoId==101){
				Toast.makeText(this, "发送邮件", 1000).show();
			}
			this.getIntent().removeExtra("email");
		}
			
	}
	
	private Photo getImage(int i) {
		return images.get(i);
	}

	
	/**
	 * Decodes the thumbnail of a full path. Any exception, including a missing file, shows a toast
	 * and returns null.
	 */
	private Bitmap createBitmap( String path) {
		Bitmap bitmap=null;
		try {
			InputStream is = new FileInputStream(setMatrixFileName(path));
			bitmap= BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			Toast.makeText(this, "图片太大，请浏览下一张图片！", Toast.LENGTH_SHORT).show();
		}
		return bitmap;
	}
	
	/**
	 * Same as above, but the path comes from list at the given position.
	 */
	private Bitmap  createBitmap( int position) {
		Bitmap bitmap=null;
		try {
			InputStream is = new FileInputStream(setMatrixFileName(list.get(position)));
			bitmap= BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			Toast.makeText(this, "图片太大，请浏览下一张图片！", Toast.LENGTH_SHORT).show();
		}
		return bitmap;
	}
	
	
	
	// 缩略图文件名：去掉扩展名后加上 "_s.jpg"
	private String setMatrixFileName(String fileName) {
		if (fileName == null)
			return null;
		String f = fileName.substring(0, fileName.lastIndexOf("."));
		return f + "_s" + ".jpg";
	}

	/**
	 * Back goes to PositionPhoto with CLEAR_TOP and finishes this screen rather than using the
	 * default back behaviour.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(BrowsedPhoto.this, PositionPhoto.class);
			startActivity(intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Any result, from the preview (request 0) or the mail chooser (request 101), finishes this
	 * instance and starts a new one so the list is reloaded; for 101 an "email" extra is added so
	 * ToastEmail fires in the new instance.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode);
		
		
		this.finish();
		
		Intent intent = new Intent();
			
		if(requestCode ==101){
			Bundle bundle = new Bundle();
			bundle.putInt("email", 101);
			intent.putExtras(bundle);
		}
		
		intent.setClass(BrowsedPhoto.this, BrowsedPhoto.class);
		startActivity(intent);
		
	}

	/**
	 * Returns an empty list, never null, even when getPhotoFile returns null.
	 */
	public List<String> getImages() {
		List<String> list = new ArrayList<String>();
		images = getPhotoFile();
		if (images!=null && images.size() > 0) {
			
		
			for (int i = 0; i < images.size(); i++) {
				list.add(getImage(i).getPath() + getImage(i).getFileName());
			}
			return list;
		}
		
		return list;
		
		
	}

	private String getPickName() {

		return getImage(index).getTitle();
	}

	private String getPhotoName() {
		return getImage(index).getFileName();
	}

	private int getPhotoX() {
		return getImage(index).getX();
	}

	private int getPhotoY() {
		return getImage(index).getY();
	}

	/**
	 * Creates the t_photo table if it is missing and shows an alert and returns null if that
	 * fails. Records from the queries with first argument 3 and then 2 are merged in that order.
	 * An alert is shown and null returned when none are found.
	 */
	private List<Photo> getPhotoFile() {

		if (!ugcDB.isTableExits("t_photo")) {
			boolean f = ugcDB.createTable("t_photo");
			if (f == false) {
				
				AlertDialogFactory.
				createAlertDialoy(
						this, 
						"浏览过的照片", 
						"无法浏览照片，请检查存储卡是否正常!");
				
				return null;
			}
		}

		// 检查记录对应的文件是否存在
		List<Photo> files =new ArrayList<Photo>();
		List<Photo> list = ugcDB.getMyDownloadedPhoto(3, MAX_PHOTO, null);
		if (list != null) {
			files.addAll(list);
		}

		list = ugcDB.getMyDownloadedPhoto(2,MAX_PHOTO, null);
		if (list != null) {
			files.addAll(list);
		}

		if (files == null || files.size() == 0) {
			
			AlertDialogFactory.
			createAlertDialoy(
					this, 
					"浏览过的照片", 
					"没有发现照片!");
			
			return null;
		}

		// Removing inside an index loop shifts later entries down, so i-- makes the next pass
		// revisit the same index instead of skipping an entry; each dropped record is also deleted
		// from the database.
		for (int i = 0; i < files.size(); i++) {
			Photo p = files.get(i);
			if (!isExit(p)) {
				files.remove(p);
				i--;
				// 从 数据库中 删除掉
				ugcDB.delPhotoFile(p.getId());
			}
		}

		if (files != null && files.size() > 0)
			Toast.makeText(this, "读记录成功  ... ", 500).show();

		return files;

	}

	/**
	 * True only when both the full image and its "_s.jpg" thumbnail exist.
	 */
	private boolean isExit(Photo p) {
		String fileName = p.getPath() + p.getFileName();
		boolean f = new File(fileName).exists();
		if (f) {
			f = new File(setMatrixFileName(fileName)).exists();
		}
		return f;
	}

	/**
	 * Removes only the database record of the current photo; a return value of -1 is taken as
	 * failure and shows no toast.
	 */
	public void delPhotoFile() {
		UgcSqlPhoto db = new UgcSqlPhoto();
		if (db.delPhotoFile(getImage(index).getId()) != -1) {
			Toast.makeText(this, "删除记录成功  ... ", 500).show();
		}

	}

	/**
	 * An x of 0 is treated as "no position set" and only prompts; otherwise the photo is stored in
	 * the MainInfo singleton as a PoiBase before Poi_action is opened with entry "search".
	 */
	private void doNavi() {
		if( getPhotoX() ==0 ){
			prompt();
		}else {
			MainInfo
			.GetInstance()
			.setPoiBase(
					new PoiBase(
							getPickName(),
							null,
							getPhotoX(),
							getPhotoY()
							)
						);
			
			
			Intent intent = new Intent();
			intent.putExtra("entry", "search");
			intent.setClass(BrowsedPhoto.this, Poi_action.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Opens the map on the photo's coordinates via the "ugcx"/"ugcy" extras and SETUPCODE_MAPPOI,
	 * after the same x == 0 check.
	 */
	private void checkPosition(){
		
		if( getPhotoX() ==0 ){
			prompt();
		}else {
			Bundle b=new Bundle();
			b.putInt("ugcx", getPhotoX());
			b.putInt("ugcy", getPhotoY());
			Intent myIntent = new Intent(this, NaviControler.class);
			myIntent.putExtras(b);
			myIntent.putExtra("setupcode", NaviControler.SETUPCODE_MAPPOI);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
		}
	}

	private String getPath() {
		return MainInfo.GetInstance().GetDataPath() + "albums/";
	}


	/**
	 * addCol returning false shows DIALOG_FAIL, whose text says the place already exists in
	 * favourites.
	 */
	private void doCollection() {
		if( getPhotoX() ==0 ){
			prompt();
		}else {
			PoiBase poi = new PoiBase(getPickName(), null, getPhotoX(), getPhotoY());
	         OpDB db = new OpDB(this);
	         boolean isSucc = db.addCol(poi,true);
	         if(isSucc)
	         {
	        	showDialog(DIALOG_SUCCESS);
	         }
	         else
	         {
	        	showDialog(DIALOG_FAIL);
	         }
		}
	}
	
	private void prompt(){
		new AlertDialog.Builder(this).setTitle("请先设置照片位置")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {									
			public void onClick(DialogInterface dialog, int whichButton) {																		
			}
		}).show();
	}
	
	/**
	 * Shares the full image through ACTION_SEND with a MIME type chosen by extension, e.g. "a.jpg"
	 * gives "image/jpeg" and anything unmatched gives "application/octet-stream". Request code 101
	 * lets onActivityResult recognise the return.
	 */
	private void mailPhoto(Intent myIntent ,Bundle bundle) {
		File file = new File(getImage(index).getPath()
				+ getImage(index).getFileName());
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, getImage(index).getTitle());
		intent.putExtra(Intent.EXTRA_TEXT,"协进途语");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		if (file.getName().endsWith(".gz")) {
			intent.setType("application/x-gzip");
		} else if (file.getName().endsWith(".txt")) {
			intent.setType("text/plain");
		} else if (file.getName().endsWith(".jpg")) {
			intent.setType("image/jpeg");
		} else {
			intent.setType("application/octet-stream");
		}
		startActivityForResult( intent, 101);
	}
	
	
	
	/**
	 * Android calls this once per id and caches the result, so each dialog's content is fixed at
	 * first use.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		View textEntryView;
		switch (id) {
		case MAIN_MENU:
	        dialog = new AlertDialog.Builder(this)         
		        .setTitle("我的照片")
		        .setItems(items, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	Intent myIntent;	 
		            	Bundle bundle;
		            	myIntent = new Intent();
		            	bundle = new Bundle();
		                // which is the tapped label's position: 0 preview, 1 mail, 2 map, 3 delete
		                // confirmation, 4 favourites, 5 navigation.
		                switch(which) {
		                case ITEM_UPLOAD_PHOTO:
		                	bundle.putBoolean("has_Poisiton", has_Poisiton);
			     			bundle.putSerializable("photo",getImage(index));
			     			myIntent.putExtras(bundle);
			     			myIntent.setClass(BrowsedPhoto.this, ShowPicture.class);
			     			startActivityForResult(myIntent,0);
		                	break;
		                case ITEM_PHOTO_MAP:
		                	 mailPhoto( myIntent ,bundle);
		                	break;
		                case ITEM_EIDT_NAME:
		                	checkPosition();
		                	break;
		                case ITEM_COLLECTION:
		                	// Id 2 is the delete confirmation defined further below.
		                	showDialog(2);
		                	break;
		                case ITEM_POSITION:
		                	doCollection();
		                	break;
		                case ITEM_NAVI:
		                	doNavi();
		                	break;
		                }
		            }
		        })
		        .setNegativeButton(R.string.dialog_cancel,
		            new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                }
		            })		           
		            .create();
		        break;
		case DIALOG_SUCCESS:
			dialog = Constant.getDialog(this, "收藏成功！");
			break;
		case DIALOG_FAIL:
			dialog = Constant.getDialog(this, "收藏中已存在相同的地点！");
			break;
		case Constant.DIALOG_UP_SUCCESS:
			dialog = Constant.getDialog(this, "上传成功。");
			break;
		case DIALOG_EDIT_NAME:
			textEntryView = LayoutInflater.from(this).inflate(
					R.layout.uicollection_edit_dialog, null);
			dialog = returnNewAlert(textEntryView);

			break;
		case DIALOG_INPUT_EMPTY:
			dialog = new AlertDialog.Builder(this)
								.setIcon(R.drawable.ui_lefticon).setTitle(
												"提示").setMessage(
												"标题不能为空!")
									.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															// Reopens the title editor after the user
															// acknowledges the empty-title warning.
															showDialog(DIALOG_EDIT_NAME);
														}
													}).
													create();

			break;
		// Delete confirmation: releases the shared bitmap, deletes the full image if present, then
		// the thumbnail and the database record, and restarts the screen to reload the list.
		case 2:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.myphotos)
					.setMessage("确定删除照片？")
					.setNeutralButton(R.string.dialog_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									File file = new File(getImage(index).getPath()+ getPhotoName());
									if (file.exists()) {
										DestoryBitmap.destory(bitmap);
										file.delete();
									}
									// Runs even when the full image was missing, so a leftover
									// thumbnail is still removed.
									new File(setMatrixFileName(file.getPath())).delete();
									delPhotoFile();
									BrowsedPhoto.this.finish();
									Intent intent = new Intent();								
									intent.setClass(BrowsedPhoto.this,BrowsedPhoto.class);
									startActivity(intent);
								}
							}).setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		default:
			dialog = null;
		}
		return dialog;

	}

	/**
	 * Title editor: a blank or whitespace-only entry opens DIALOG_INPUT_EMPTY; otherwise the new
	 * title is saved for the current photo and a new BrowsedPhoto is started.
	 */
	private Dialog returnNewAlert(final View textEntryView) {
		return new AlertDialog.Builder(this)
				.setIcon(R.drawable.ui_lefticon).setTitle("编辑标题").setView(
						textEntryView).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								EditText text = (EditText) textEntryView
										.findViewById(R.id.name);
								String newName = text.getText()
										.toString();
								if (newName.trim().equals("")) {
									showDialog(DIALOG_INPUT_EMPTY);
								} else {
									UgcSqlPhoto ugcDB = new UgcSqlPhoto();
									ugcDB.updatePhotoTitle(getImage(index).getId(), newName);
									Intent intent = new Intent();
									intent.setClass(BrowsedPhoto.this,
											BrowsedPhoto.class);
									startActivity(intent);
								}
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();

	}
	
	
	/**
	 * Adapter that shows 100x100 center-cropped thumbnails built from list, reusing recycled
	 * ImageViews.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) { // if it's not recycled, initialize some
				// attributes
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);               

			} else {
				imageView = (ImageView) convertView;
			}

			// Each call overwrites the shared bitmap field, so the lifecycle methods release only
			// the most recently decoded bitmap.
			bitmap = createBitmap( position);	
			if( bitmap == null )
			{
				imageView = null;
			}
			else
			{				

				
				// A positive x means the photo has a position, so a GPS mark is drawn onto the
				// thumbnail.
				if(images.get(position).getX() > 0 )
				{
					imageView.setImageBitmap(BitmapTool.addWaterMark(mContext,bitmap,R.drawable.uiphotogps));
				}
				else
				{
					imageView.setImageBitmap(bitmap);
				}
			}

			
			return imageView;
		}
	}

	
	
	/**
	 * Binds Bitmap data to ImageViews for SimpleAdapter; returning false for other pairs leaves
	 * them to the adapter's default binding.
	 */
	public class MyViewBinder implements SimpleAdapter.ViewBinder {
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {

			boolean r = false;
			if ((view instanceof ImageView) & (data instanceof Bitmap)) {
				ImageView iv = (ImageView) view;
				Bitmap bm = (Bitmap) data;
				iv.setImageBitmap(bm);
				r = true;
			}
			return r;
		}

	}

	
	

	/**
	 * The bitmap is released on pause, stop and destroy alike, so it is freed as soon as the
	 * screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		DestoryBitmap.destory(bitmap);
		super.onPause();
	}

	@Override
	protected void onStop() {
		DestoryBitmap.destory(bitmap);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		DestoryBitmap.destory(bitmap);
		super.onDestroy();

	}
}
