/*
 * Shows the user's stored photos as an animated list, each row with a thumbnail, its file name, a
 * date and a place name, and opens a menu of actions for the tapped photo. onCreate calls
 * getImages, which fills the images field from UgcSqlPhoto, drops records whose files are gone and
 * builds the parallel list of full paths. A row click stores the row in index, and every menu
 * action, dialog button, handler message and activity result then works on getImage(index). New
 * coordinates are written back through EditPositionImpl.saveGps. Deleting, renaming and some
 * results start a new NewMyPhoto so the list is rebuilt from the database.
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
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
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
import com.evleria.navi.Collection;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.NavitoActivity;
import com.evleria.navi.OpDB;
import com.evleria.navi.Poi_action;
import com.evleria.navi.R;
import com.evleria.navi.SelectItem;
import com.evleria.navi.SelectItemArrayAdapter;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.navi.obj.PoiBase;
import com.evleria.ugc.photo.common.BitmapTool;
import com.evleria.ugc.photo.common.DestoryBitmap;
import com.evleria.ugc.photo.facade.EditPositionImpl;
import com.evleria.ugc.photo.facade.EditPositionInterface;
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.obj.PubDate;
import com.evleria.ugc.photo.sql.UgcSqlPhoto;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NewMyPhoto extends NavitoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmyphoto);

		// getImages also sets the images field as a side effect, so it must run before the adapter
		// is filled below; images stays null when loading fails or finds nothing.
		list = getImages();
		
		  //添加动画Begin 
		AnimationSet set = new AnimationSet(true);
		// Rows fade from fully transparent to opaque over 50 ms while sliding down from one row
		// height above, -1.0 of their own height, to their place over 100 ms.
		AlphaAnimation alpha = new AlphaAnimation(0,1);
		alpha.setDuration(50);
		set.addAnimation(alpha);
		
		TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF,0,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF,0);
		translate.setDuration(100);
		set.addAnimation(translate);
		
		// The delay of 0.5 is a fraction of the animation length, so each row starts half an
		// animation after the row above it instead of all rows moving together.
		LayoutAnimationController controller = new LayoutAnimationController(set,0.5f);
		listView = (ListView) findViewById(R.id.listmyphoto);
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
		// A null images means getPhotoFile already showed an alert or found nothing, so the list
		// is skipped and the user is sent back to PositionPhoto.
		if (images != null) {
			for (Photo p : images) {
				// Each row decodes the small "_s.jpg" copy of the photo, not the full file, and
				// joins the formatted take date and the area name with four spaces.
				adapter.addItem(new SelectItem(new BitmapDrawable(
						createBitmap(p.getPath() + p.getFileName())), p
						.getFileName(), PubDate.getPubDate(p.getTake_date())+"    "+getCurCityCode(p.getX(), p.getY()),
						false));
			}

			listView.setAdapter(adapter);
			
			listView.setLayoutAnimation(controller);

			// Only the position is kept here; the menu dialog reads index when an item is clicked,
			// so it acts on the latest row even though showDialog reuses the dialog it built
			// first.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					index = position;

					showDialog(MAIN_MENU);

				}

			});

			// Runs only when the list was built, so the mail toast appears on a fresh list started
			// by onActivityResult.
			ToastEmail();
		
		} else {
			returnPositionPhoto();
		}

	}

	/**
	 * CLEAR_TOP removes activities above an existing PositionPhoto on the back stack, and finish
	 * closes this screen, so Back and the empty-list case both end on PositionPhoto.
	 */
	private void returnPositionPhoto(){
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, PositionPhoto.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Returns the area name for the coordinate, not a code, by asking MapletEngine for a level-2
	 * area and for some areas a level-3 one.
	 */
	private String getCurCityCode(int x,int y){
	      MapCoordinate pLonLat = new MapCoordinate(); 
		  pLonLat.x = x; 
		  pLonLat.y = y;
		  
		  // A zero or negative axis counts as no position, and a fixed fallback coordinate is
		  // looked up instead, so a row is not left without a name only because the photo was
		  // never located.
		  if(x <=0 || y <=0){
			  pLonLat.x = 419031529;
			  pLonLat.y = 143659566;
		  }
		  
		  MapCityData city = MapletEngine.getAreaCode(pLonLat.x, pLonLat.y, 2);
		  if (city!=null){
			  int iCityCode = city.m_iAreaCode;
			  // Integer division keeps the digits above the last four, e.g. an area code of 123456
			  // gives 12, which is compared with the two values below.
			  int iProvider = iCityCode/10000;

			  if (iProvider == 11 || iProvider == 31) //直辖市需要再取三级行政区作为市级
			  {
				  MapCityData district = MapletEngine.getAreaCode(pLonLat.x, pLonLat.y, 3);
				  if (district!=null){
					  city = district;
					  iCityCode = city.m_iAreaCode;
				  }
			  }

		  }
        
		  // The name comes from the level-3 lookup when the second lookup succeeds, and from the
		  // level-2 lookup otherwise. An empty name is returned when no area is found.
		  return city != null ? city.m_pName : "";
	
}
	/**
	 * Shows a toast when the intent carries email = 101, the flag onActivityResult adds after the
	 * mail chooser returns.
	 */
	private void ToastEmail() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			int state = b.getInt("email");
			if (state == 101) {
				Toast.makeText(this, "发送邮件", 1000).show();
			}

			// Removing the extra keeps a later call on the same intent from showing the toast
			// again.
			getIntent().removeExtra("email");
		}
	}

	/**
	 * The position must lie within images; the list rows, the path list and index all use the same
	 * order as images.
	 */
	private Photo getImage(int i) {

		return images.get(i);
	}

	// 创建图片
	private Bitmap createBitmap(String path) {
		// Decodes the thumbnail beside the given file, e.g. "/a/pic.jpg" is read from
		// "/a/pic_s.jpg". A failed open or decode shows a toast and returns null, which
		// BitmapDrawable then receives.
		Bitmap bitmap = null;
		try {
			InputStream is = new FileInputStream(setMatrixFileName(path));
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			Toast.makeText(this, "图片太大，请浏览下一张图片！", Toast.LENGTH_SHORT).show();
		}
		return bitmap;
	}

	// 创建图片
	private Bitmap createBitmap(int position) {
		// Same as the path version but reads the path from list, so position must be valid for
		// list.
		Bitmap bitmap = null;
		try {
			InputStream is = new FileInputStream(setMatrixFileName(list
					.get(position)));
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			Toast.makeText(this, "图片太大，请浏览下一张图片！", Toast.LENGTH_SHORT).show();
		}
		return bitmap;
	}

	/**
	 * Grid adapter over list that decodes a thumbnail on every getView call and reuses convertView
	 * when one is passed in.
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
			// New views get a fixed 100 by 100 size and are center-cropped, so thumbnails of any
			// shape fill the cell.
			if (convertView == null) {
				imageView = new ImageView(mContext);

				imageView.setLayoutParams(new ListView.LayoutParams(100, 100));

				imageView.setAdjustViewBounds(false);

				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			} else {
				imageView = (ImageView) convertView;
			}

			// Stores the decoded thumbnail in the bitmap field, which the lifecycle methods and
			// the delete dialog later pass to DestoryBitmap.
			bitmap = createBitmap(position);
			if (bitmap == null) {
				imageView = null;
			} else {
				// A positive X means a position was saved, and the GPS icon is drawn onto the
				// thumbnail as a watermark.
				if(images.get(position).getX() > 0){
					imageView.setImageBitmap(BitmapTool.addWaterMark(mContext, bitmap,
							R.drawable.uiphotogps));
				}else{
					imageView.setImageBitmap(bitmap);
				}
			}
			return imageView;
		}
	}

	/**
	 * Lets a SimpleAdapter put Bitmap values into ImageViews; for any other view or data pair it
	 * returns false so the adapter's default binding runs.
	 */
	public class MyViewBinder implements SimpleAdapter.ViewBinder {
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			boolean result = false;
			if ((view instanceof ImageView) & (data instanceof Bitmap)) {
				ImageView iv = (ImageView) view;
				Bitmap bm = (Bitmap) data;
				iv.setImageBitmap(bm);
				// 必须返回true ，否则系统会使用setText() 方法来设定这一栏的文本内容，转入Bitmap
				// 参数导致Exception
				result = true;
			}
			return result;
		}
	}

	/**
	 * Turns a photo path into its thumbnail path by replacing everything from the last dot with
	 * "_s.jpg"; a null name gives null.
	 */
	private String setMatrixFileName(String fileName) {
		if (fileName == null) {
			return null;
		} else {
			String f = fileName.substring(0, fileName.lastIndexOf("."));
			f = f + "_s" + ".jpg";
			return f;
		}
	}

	// 返回事件处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to PositionPhoto instead of the previous activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnPositionPhoto();
			return true;
		}
		// Only Back is consumed here; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}
    /**
     * Handles two kinds of result. resultCode 1 carries a chosen point in a "poi" extra written as
     * "lon,lat", which is saved on the selected photo. Any other result closes this screen and
     * starts a new list, with email = 101 when the request was the mail intent.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==1){
  			Bundle bundle = data.getExtras();
  			// The string is split twice, once per axis; e.g. "1200,3400" gives lon 1200 and lat
  			// 3400.
  			int lon = Integer.parseInt(bundle.getString("poi").split(",")[0]);
  			int lat = Integer.parseInt(bundle.getString("poi").split(",")[1]);
  			EditPositionImpl ep = new EditPositionImpl(this);
  			Photo photo = getImage(index);
  			photo.setX(lon);
  			photo.setY(lat);
  			ep.saveGps(photo);
  			// Returning here keeps the current list open; the new position is not redrawn in the
  			// row until the list is rebuilt.
  			return ;
  		}else{
			// The result code is passed on to whoever started this activity before it closes.
			setResult(resultCode);
			finish();
		}
		
		Intent intent = new Intent();
		// 101 is the request code mailPhoto uses, so only a return from sending mail marks the new
		// list for the mail toast.
		if (requestCode == 101) {
			Bundle bundle = new Bundle();
			bundle.putInt("email", 101);
			intent.putExtras(bundle);
		}

		intent.setClass(this, NewMyPhoto.class);
		this.startActivity(intent);

    } 

	/**
	 * Returns full paths in the same order as images; when loading fails the returned list is
	 * empty while images is null, and onCreate checks images.
	 */
	public List<String> getImages() {
		List<String> list = new ArrayList<String>();
		images = getPhotoFile();

		if (images != null && images.size() > 0) {

			for (int i = 0; i < images.size(); i++) {
				list.add(getImage(i).getPath() + getImage(i).getFileName());
			}
			return list;
		} else {
			return list;
		}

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
	
	

	private List<Photo> getPhotoFile() {
		// The table is created on first use; if that fails an alert is shown and null is returned.
		if (!ugcDB.isTableExits("t_photo")) {
			boolean f = ugcDB.createTable("t_photo");
			if (!f) {
				AlertDialogFactory.createAlertDialoy(this, "我的照片", "无法浏览照片，请检查存储卡是否正常!");
				return null;
			}
		}
		List<Photo> files = new ArrayList<Photo>();

		// MAX_PHOTO caps the number of records read at 100.
		List<Photo> list = ugcDB.getMyPhoto(999, MAX_PHOTO, null);
		if (list != null) {
			files.addAll(list);
		}
		if (files == null || files.size() == 0) {
			AlertDialogFactory.createAlertDialoy(this, "我的照片", "没有发现照片，请先拍照!");
			return null;
		}
		// A record is kept only when both the photo and its thumbnail exist; others are removed
		// from the list and their rows deleted from the database.
		for (int i = 0; i < files.size(); i++) {
			Photo p = files.get(i);
			if (!isExit(p)) {
				files.remove(p);
				ugcDB.delPhotoFile(p.getId());
				// 移除后下一项前移到当前位置
				i--;

			}
		}
		// Pruning can empty the list, so the same no-photo alert and null result are used as for
		// an empty table.
		if (files != null && files.size() > 0) {

			Toast.makeText(this, "读记录成功  ... ", 500).show();
		} else {
			AlertDialogFactory.createAlertDialoy(this, "我的照片", "没有发现照片，请先拍照!");
			return null;
		}

		return files;
	}

	/**
	 * True only when the full-size file and its "_s.jpg" thumbnail both exist.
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
	 * Deletes only the database row; the files are removed by the delete dialog before this runs.
	 * A result of -1 means the delete failed and no toast is shown.
	 */
	public void delPhotoFile() {
		UgcSqlPhoto db = new UgcSqlPhoto();
		long id = db.delPhotoFile(getImage(index).getId());

		if (id != -1) {
			Toast.makeText(this, "删除记录成功  ... ", 500).show();
		}
	}

	/**
	 * Dialog ids used with showDialog; they must differ from each other, from MAIN_MENU and from
	 * the ids onCreateDialog hands to Constant.
	 */
	private final int DIALOG_DEL = 812;
	private final int DIALOG_EDIT_NAME = 814;
	private final int DIALOG_INPUT_EMPTY = 815;
	private final int DIALOG_SUCCESS = 817;
	private final int DIALOG_FAIL = 818;
	public final static int MAX_PHOTO = 100;

	private int email_state = 0;
	private final int MAIN_MENU = 100;
	/**
	 * Sent to ShowMyPicture with the preview request; it starts as false.
	 */
	private Boolean has_Poisiton = false;


    
   /**
    * An X of exactly 0 counts as no position and only shows the prompt; otherwise the photo title
    * and coordinate are set as the current POI in MainInfo before Poi_action opens.
    */
   private void doNavi() {
	   if(getPhotoX()==0){	  
		   prompt();
		} else {
	    MainInfo.GetInstance().setPoiBase(new
						PoiBase(getPickName(),null ,
								getPhotoX(),getPhotoY()));			
					Intent intent = new Intent();
					intent.putExtra("entry", "search");
					intent.setClass(NewMyPhoto.this, Poi_action.class);
					startActivity(intent);
		   }
   }
	/**
	 * Shows the photo's saved coordinate on the map screen, passing it as ugcx and ugcy with the
	 * map-POI setup code; CLEAR_TOP brings back an existing NaviControler instead of stacking a
	 * new one.
	 */
	private void checkPosition(){
		if(getPhotoX()==0){	  
		prompt();
		}else{		
		Bundle b = new Bundle();
		b.putInt("ugcx",getPhotoX());
		b.putInt("ugcy",getPhotoY());		
		Intent myIntent = new Intent(this, NaviControler.class);				
		myIntent.putExtras( b );
		myIntent.putExtra("setupcode", NaviControler.SETUPCODE_MAPPOI);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
      }
	}
	
	    
		/**
		 * Passes the album folder under the data path, the file name, the title and the Photo
		 * itself to UpPhoto, with request code 0.
		 */
		private void upPhoto(final Intent myIntent,final Bundle bundle) {
			bundle.putString("photoPath",getPath());
			bundle.putString("photoName",getPhotoName());
			bundle.putString("title",getPickName());
			bundle.putSerializable("photo", getImage(index));
			myIntent.putExtras(bundle);
			myIntent.setClass(this, UpPhoto.class);
	        startActivityForResult(myIntent, 0);
		}
		
		private String getPath(){
			return  MainInfo.GetInstance().GetDataPath()+"albums/";	
		}
		
	/**
	 * list holds the full path of each entry in images at the same index.
	 */
	private List<String> list;
	private List<Photo> images;
	/**
	 * Row chosen last in the list; every per-photo action reads it.
	 */
	private int index;
	private ListView listView;
	/**
	 * Last thumbnail decoded by ImageAdapter.getView, or null.
	 */
	private Bitmap bitmap;

	/**
	 * Called by the handler when a POI search returns its results; it reuses this activity's own
	 * intent to pass the photo and the result strings to EditResult, then closes the list.
	 */
	public void actionPoiSelect(ArrayList<String> arrayList) {
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
			bundle.putSerializable("photo", getImage(index));
			bundle.putStringArrayList("pois", arrayList);
			intent.putExtras(bundle);
			intent.setClass(this, EditResult.class);
			startActivity(intent);

		finish();
	}

	/**
	 * These are built when the activity object is created, before onCreate, and ugcDB is used by
	 * getPhotoFile during onCreate.
	 */
	OpDB db = new OpDB(this);
	UgcSqlPhoto ugcDB = new UgcSqlPhoto();
	private	void prompt(){
		new AlertDialog.Builder(this)
				.setTitle("请先设置照片位置")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.show();
	}
	
	/**
	 * Shares the full-size file, not the thumbnail, through the system send chooser; request code
	 * 101 lets onActivityResult flag the mail toast.
	 */
	private void mailPhoto(final Intent myIntent,final Bundle bundle){
		File file = new File(getImage(index).getPath()
				+ getImage(index).getFileName());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, getImage(index).getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, "协进途语");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// The MIME type is picked from the file extension, and anything other than .gz, .txt or
		// .jpg is sent as a generic binary stream.
		if (file.getName().endsWith(".gz")) {
			intent.setType("application/x-gzip");
		} else if (file.getName().endsWith(".txt")) {
			intent.setType("text/plain");
		} else if (file.getName().endsWith(".jpg")) {
			intent.setType("image/jpeg");
		} else {
			intent.setType("application/octet-stream");
		}
		startActivityForResult(intent, 101);

	}
	/**
	 * The order of these labels matches the case numbers in the MAIN_MENU click handler, e.g.
	 * index 6 opens the delete dialog and index 8 starts navigation.
	 */
	private String[] items = new String[] { "预览照片", "上传照片","发送照片", "获取位置", "拍照地点",
			"编辑标题", "删除照片", "加入收藏", "导航" };
	/**
	 * Offers three ways to set the photo's position, and each one reports back asynchronously and
	 * writes to getImage(index).
	 */
	private void editPosition(Bundle bundle){
		new AlertDialog.Builder(this)
		.setTitle("获取位置")
		.setItems(itemsLoc, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0://自我定位
					// The helper reports through handler, whose case 1 expects a MapCoordinate,
					// saves it and closes Constant.progressDialog.
					PositionHelper positionHelper = new PositionHelper(NewMyPhoto.this, handler);
					positionHelper.start();
					Constant.getProgressDialog(NewMyPhoto.this,positionHelper, handler);
					Constant.progressDialog.show();
					break;
				case 1://搜索
					Toast.makeText(NewMyPhoto.this, "关键字搜索", 2000).show();
					Constant c = new Constant();
					// Search results come back through handler as message 440 with a list of
					// result strings.
					Dialog dialog1 = c.getKeySearchDialog(handler, NewMyPhoto.this, "search");
					dialog1.show();
					break;
				case 2://收藏
					// The activity's own intent is reused with extra flags; the chosen point
					// returns through onActivityResult as resultCode 1.
					Intent intent = getIntent();
					Bundle bundle = intent.getExtras();
					if (bundle == null) {
						bundle = new Bundle();
					}
					bundle.putString("action", "editPosition");
					bundle.putBoolean("isInit", true);

					intent.putExtras(bundle);
					intent.setClass(NewMyPhoto.this, Collection.class);
					startActivityForResult(intent, 0);		
					break;
				}
			}
			
		})
		.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
		}).show();
	}
	/**
	 * Labels for editPosition, in the order of its switch cases.
	 */
	private String[] itemsLoc = new String[] { "自我定位", "关键字搜索", "我的收藏" };
	
	/**
	 * Adds the photo's title and coordinate to the collection through OpDB; a false result shows
	 * the already-exists dialog.
	 */
	private void doCollection(){
		if(getPhotoX()==0){
			prompt();
			return;
		}
		PoiBase poi = new PoiBase(getPickName(),null ,
				getPhotoX(),getPhotoY());
		OpDB db = new OpDB(NewMyPhoto.this);
		boolean isSucc = db.addCol(poi, true);
		if (isSucc) {
			showDialog(DIALOG_SUCCESS);
		} else {
			showDialog(DIALOG_FAIL);
		}
	}
	
	/**
	 * Android calls this once per id and reuses the dialog after that, so the title editor and
	 * menu are built only once unless removeDialog is called, as the handler does for case 2.
	 */
	protected Dialog onCreateDialog(int id) {
		Constant c = new Constant();
		switch (id) {
		// Ids 2 to 6 and 10 are search and notice dialogs built by Constant; the handler's case 2
		// reopens one by the id given in the message.
		case 2:
			Dialog dialog1 = c.getKeySearchDialog(handler, this, "search");
			return dialog1;
		case 3:
			return c.getProvDialog(this, "search");
		case 4:
			return c.getCityDialog(this, "search");
		case 5:
			return c.getInputEmptyDialog(this);
		case 6:
			return c.getNoResultDialog(this);
		case 10:
			return Constant.getDialog(NewMyPhoto.this, "网络连接失败，请稍后再试。");
		case Constant.DIALOG_UP_SUCCESS:
			return Constant.getDialog(NewMyPhoto.this, "上传成功。");

		case MAIN_MENU:			
			return new AlertDialog.Builder(this)
					.setTitle("我的照片")
					.setItems(items, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Intent myIntent = new Intent();
							Bundle bundle = new Bundle();
							// Cases follow the positions in items, not the order written here.
							switch (which) {
							case 0:
								bundle.putBoolean("has_Poisiton", has_Poisiton);
								bundle.putSerializable("photo", getImage(index));
								myIntent.putExtras(bundle);
								myIntent.setClass(NewMyPhoto.this,
										ShowMyPicture.class);
								startActivityForResult(myIntent, 0);
								break;
							case 6:
								showDialog(DIALOG_DEL);
								break;
							case 1:
								upPhoto(myIntent,bundle);
								break;
							case 2:
								mailPhoto(myIntent,bundle);
								break;
							case 5:
								showDialog(DIALOG_EDIT_NAME);
								break;
							case 4:
								checkPosition();
								break;
							case 8:
								doNavi();
								break;
							case 3://获取位置	
								editPosition(bundle);
								break;
							case 7:
								doCollection();
								break;
							}
						}
					})
					.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
					}).create();
		
		case DIALOG_DEL:
			return new AlertDialog.Builder(this)
					.setTitle(R.string.myphotos)
					.setMessage("确定删除照片？")
					.setNeutralButton(R.string.dialog_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// Both the full file and the thumbnail are deleted before the
									// database row, then the list restarts so the removed row
									// disappears.
									File file = new File(getImage(index).getPath()
											+ getPhotoName());
									if (file.exists()) {
										DestoryBitmap.destory(bitmap);
										file.delete();
									}
									// The thumbnail is deleted even when the main file is already
									// missing.
									new File(setMatrixFileName(file.getPath())).delete();
									delPhotoFile();
									finish();
									Intent intent = new Intent();
									intent.setClass(NewMyPhoto.this,
											NewMyPhoto.class);
									startActivity(intent);
								}
							}).setNegativeButton(R.string.dialog_cancel,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
							}).create();
		// The layout must contain an EditText with id name, which returnNewAlert reads.
		case DIALOG_EDIT_NAME:

			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.uicollection_edit_dialog, null);
			return returnNewAlert(textEntryView);
		case DIALOG_INPUT_EMPTY:
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.ui_lefticon).setTitle("提示")
					.setMessage("标题不能为空!")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									// After the empty-title notice, OK reopens the cached title
									// editor, which still holds the text typed before.
									showDialog(DIALOG_EDIT_NAME);
								}
							}).create();

		case DIALOG_SUCCESS:
			return Constant.getDialog(this,"收藏成功！");

		case DIALOG_FAIL:
			return Constant.getDialog(this,"收藏中已存在相同的地点！");

		}
		return null;
	}

	

	/**
	 * A blank or spaces-only title shows DIALOG_INPUT_EMPTY; any other text is saved by the
	 * photo's id and a new list is started to show it.
	 */
	private Dialog returnNewAlert(final View textEntryView) {

		return new AlertDialog.Builder(this)
				.setIcon(R.drawable.ui_lefticon)
				.setTitle("编辑标题")
				.setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {

								EditText editText = (EditText) textEntryView.findViewById(R.id.name);
								String newName = editText.getText().toString();
								if (newName.trim().equals("")) {
									showDialog(DIALOG_INPUT_EMPTY);
								} else {
									UgcSqlPhoto ugcDB = new UgcSqlPhoto();
									ugcDB.updatePhotoTitle(getImage(index)
											.getId(), newName);
									Intent intent = new Intent();
									intent.setClass(NewMyPhoto.this,
											NewMyPhoto.class);
									startActivity(intent);
								}

							}
						}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	
		

	}

	/**
	 * Receives results from the position helper and the search dialogs on the main thread; several
	 * cases first stop both POI search tasks held by MainInfo, each when present.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 440 carries the search result list, passed to actionPoiSelect, which moves to
			// EditResult.
			case 440:
				if(msg.obj != null){
					if(MainInfo.GetInstance().GetPOISearchNetT() != null)
					  MainInfo.GetInstance().GetPOISearchNetT().OnStop();
					if(MainInfo.GetInstance().GetPOISearchT() != null)
					  MainInfo.GetInstance().GetPOISearchT().OnStop();
					ArrayList<String> list = (ArrayList) msg.obj;
					actionPoiSelect(list);
				}
				break;
			case 2:
				if(MainInfo.GetInstance().GetPOISearchNetT() != null)
				  MainInfo.GetInstance().GetPOISearchNetT().OnStop();
				if(MainInfo.GetInstance().GetPOISearchT() != null)
				  MainInfo.GetInstance().GetPOISearchT().OnStop();
				// The message object holds a dialog id as text; removing it first makes
				// onCreateDialog build a new dialog rather than reuse the old one.
				int nDlgID = Integer.parseInt(msg.obj.toString());
				removeDialog(nDlgID);
				showDialog(nDlgID);
				break;
			// A GPS fix: the seek flag is cleared, the progress dialog is closed and the
			// coordinate is saved on the selected photo.
			case 1:
				Constant.isSeek = false;
				MapCoordinate cord = (MapCoordinate) msg.obj;
				Toast.makeText(NewMyPhoto.this, "GPS已就绪", 2000).show();
				if (Constant.progressDialog != null) {
					Constant.progressDialog.dismiss();
					Constant.progressDialog = null;
				}
				Photo photo = getImage(index);
				EditPositionInterface ep = new EditPositionImpl(NewMyPhoto.this);
				photo.setX(cord.x);
				photo.setY(cord.y);
				ep.saveGps(photo);
				break;
			case 3:
				if(msg.obj != null)
				{
					if(Integer.parseInt(msg.obj.toString())==Constant.MSG_POI_LOC)
					{					
					}
					else if(Integer.parseInt(msg.obj.toString())==Constant.MSG_POI_END)
					{
						// Both search tasks stop only at the end message; the location message
						// leaves them running.
						if(MainInfo.GetInstance().GetPOISearchNetT() != null)
						  MainInfo.GetInstance().GetPOISearchNetT().OnStop();
						if(MainInfo.GetInstance().GetPOISearchT() != null)
						  MainInfo.GetInstance().GetPOISearchT().OnStop();
					}
				}
				break;
				
			}

		}
	};
	
    /**
     * The bitmap field is passed to DestoryBitmap here and again in onStop and onDestroy, so each
     * of these lifecycle points gets the last decoded thumbnail.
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
    public void onDestroy(){
		DestoryBitmap.destory(bitmap);
    	super.onDestroy();
    }
}
