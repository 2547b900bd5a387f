/*
 * Shows one photo passed in the launching Intent, with its title, date and description, and offers
 * menu actions for comments, the shot location and saving. Photos flagged 1, 2 or 3 are decoded
 * from their path plus file name; others are fetched by a CatchPhotoThread, whose results reach
 * the handler as message 1 (bitmap), 2 (progress) or 3 (close). On message 1 the bitmap is fitted
 * to the screen, the photo is pointed at its storage location, and the file and its database row
 * are saved when writing succeeds. One BitmapTool holds the current bitmap for display, zooming,
 * saving and release in onDestroy.
 */
package com.evleria.ugc.photo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.navi.MainInfo;
import com.evleria.navi.NavitoActivity;
import com.evleria.navi.R;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.obj.PoiBase;
import com.evleria.ugc.photo.common.BitmapTool;
import com.evleria.ugc.photo.common.DestoryBitmap;
import com.evleria.ugc.photo.common.PhotoTools;
import com.evleria.ugc.photo.logic.CatchPhotoInfoThread;
import com.evleria.ugc.photo.logic.CatchPhotoThread;
import com.evleria.ugc.photo.logic.CommentList;
import com.evleria.ugc.photo.obj.Comment;
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.obj.PubDate;
import com.evleria.ugc.photo.sql.UgcSqlPhoto;

import java.util.List;

public class ShowPicture extends NavitoActivity{

	/**
	 * Request type taken from the Intent extra "flag"; it is sent as "type" in the download URL
	 * and, in setPhoto, turns the photo's own flag into 2 (for 2) or 3 (for 1).
	 */
	private int flag=1;
	private ImageView iv;
	private Photo photo=null;
	public static boolean isLoaded=false;
	private BitmapTool bitmapTool=new BitmapTool();

	/**
	 * Created with the activity, so handleMessage runs on the main thread and may touch views when
	 * the worker thread posts results.
	 */
	Handler handler = new Handler(){
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
             case 1:  //Picture
                 bitmapTool.setBitmap((Bitmap)msg.obj);
                 setImage();
                 setPhoto();
                 // Saving runs only when a bitmap arrived and BitmapTool wrote it, so a failed
                 // write leaves no database row behind.
                 if (bitmapTool.getBitmap()!=null && bitmapTool.savePhoto(photo,ShowPicture.this))
                 savePhoto();                         
                 break;
             case 2: // 更新显示进度
                 // The worker must box the percentage as an Integer; any other type in msg.obj
                 // throws ClassCastException here.
                 int pen = (Integer) msg.obj;
                 if (pen >= 100) { // 当进度达到100%时结束本线程
                     // A value of 100 or more skips setProgress.
                     break;
                 } 
                 
                 setProgress(pen);
                 break;
             case 3: 
            	 finish();
            	 break;
             
			 }
			 super.handleMessage(msg);			     
		 }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uishowpicture);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras(); 
        // The launching Intent must carry a serializable "photo"; getInt returns 0 when "flag" is
        // absent.
        photo=(Photo)bundle.getSerializable("photo"); 
        flag=bundle.getInt("flag");
		TextView v=(TextView)findViewById(R.id.show_picture_title);
		String title=photo.getTitle();
		v.setText(title);
		v.setText(title);
		
		TextView v_Date=(TextView)findViewById(R.id.show_picture_date);
		v_Date.setText(photo.getPublication_date());
		
		TextView v_Description=(TextView)findViewById(R.id.show_picture_des);
		v_Description.setText(photo.getDescribe()); 
		iv=(ImageView)findViewById(R.id.show_picture);
		
		// For a downloaded photo (flag 3) the stored row replaces the passed copy, so its saved
		// path and file name are used for loading.
		if(getMyPhoto(photo.getPid())!=null && photo.getFlag() ==3)
			photo=getMyPhoto(photo.getPid());
		
        // A failed local decode leaves the bitmap null, and setImage then shows the failure
        // dialog.
        if(photo.getFlag() ==1 || photo.getFlag() ==2 || photo.getFlag() ==3){   // flag为1、2、3时加载本地图片，其他加载网络图片
            bitmapTool.createBitmap(photo.getPath()+photo.getFileName());
            setImage();
		}else{
			// The server is asked for the picture sized to the full display, e.g.
			// "...?pid=42&type=1&w=480&h=800" on a 480x800 screen; the thread answers through
			// handler.
			new CatchPhotoThread(this, handler, new StringBuffer().append(getString(R.string.UGC_server)).append("UGC/PictureShowSV?pid=")
	    			.append(photo.getPid()).append("&type=" +flag+"&w="+getViewWidth()+"&h="+getViewHeight()).toString()).start(); 	
		
		}
        
        final Button zoom_down=new Button(this);
		zoom_down.setBackgroundResource(R.drawable.ui_panel_menu_2);
		
 		final Button zoom_up=new Button(this);
 		zoom_up.setBackgroundResource(R.drawable.ui_panel_menu_3);
		

		// Each click shrinks the held bitmap with BitmapTool.small and resizes the ImageView to
		// the new bitmap dimensions before showing it.
		zoom_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bitmapTool.small();
				zoom_down.setEnabled(true);
				
				getButtonHeight(zoom_up );				
				iv.setLayoutParams(new LinearLayout.LayoutParams(bitmapTool.getBitmapWidth(), bitmapTool.getBitmapHeight()));
				iv.setImageBitmap(bitmapTool.getBitmap());
			}

			private int getButtonHeight(Button zoom_in) {
				int ButtonHeight=zoom_in.getHeight();
				return ButtonHeight;
			}
			
		});
		
		// Same as the zoom-out listener, but enlarges through BitmapTool.big.
		zoom_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bitmapTool.big();
				zoom_up.setEnabled(true);
				int zoom_out_height=zoom_down.getHeight();		
				iv.setLayoutParams(new LinearLayout.LayoutParams(bitmapTool.getBitmapWidth(), bitmapTool.getBitmapHeight()));
				iv.setImageBitmap(bitmapTool.getBitmap());
			}
		});	
		
	}	
	/**
	 * Returns the first stored row for pid, or null when the query returns an empty list.
	 */
	private Photo getMyPhoto(int pid) {
		UgcSqlPhoto ugcDB=new UgcSqlPhoto();
		List<Photo> list=ugcDB.getMyPhoto(pid);
		if(list.size()>0)
			return list.get(0);
		else
			return null;
		}
	/**
	 * Full display height in pixels; together with getViewWidth it only sets the requested
	 * download size.
	 */
	private int getViewHeight() {
		int viewHeight=getResources().getDisplayMetrics().heightPixels;
		return viewHeight;
	}

	private int getViewWidth() {
		int viewWidth=getResources().getDisplayMetrics().widthPixels;		
		return viewWidth;
	}

	/**
	 * Fits the bitmap into the screen minus 140 pixels of height, keeping its aspect ratio; it
	 * only ever shrinks, so a bitmap that already fits keeps its size.
	 */
	private void setImage(){
    	DisplayMetrics dMetrics=new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

		int viewWidth=dMetrics.widthPixels;
		int viewHeight=dMetrics.heightPixels-140;
		if(bitmapTool.getBitmap()!=null){

			int picWidth=bitmapTool.getBitmap().getWidth();
			int picHeight=bitmapTool.getBitmap().getHeight();
			if(picWidth>viewWidth || picHeight>viewHeight){

				// Example: a 1000x800 picture on a 480x800 screen gets a 480x660 area; scale_up is
				// 0.48 and scale_down 0.825, so 0.48 is used and the result is 480x384.
				double scale_up=(double)viewWidth/(double)picWidth;
				double scale_down=(double)viewHeight/(double)picHeight;
	
				double scale=1;
				// The smaller of the two factors is used, on a portrait or a landscape screen, so
				// the image fits the area.
				if(scale_up>scale_down){
					scale=scale_down;
				}else{
					scale=scale_up;
				}
				
				// The int cast truncates, so a side may end up one pixel below the exact product.
				picWidth=(int)(picWidth*scale);
				picHeight=(int)(picHeight*scale);
				
				bitmapTool.setBitmap(bitmapTool.matrixImage(bitmapTool.getBitmap() , picWidth, picHeight));
			}


			iv.setLayoutParams(new LinearLayout.LayoutParams(picWidth, picHeight));
			iv.setImageBitmap(bitmapTool.getBitmap());
		}else{
			// No bitmap means the decode or download failed; the dialog's single button closes the
			// activity.
			new AlertDialog.Builder(this).
			setTitle("位置照片").
			setMessage("下载图片失败，稍后再试！").setNeutralButton(
			R.string.dialog_confirm, new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					finish();
					
				}
			}).show();
		}

	}
	/**
	 * Points the photo at "albums/" under the app data path with the name "<pid>.jpg" and stamps
	 * the take date; for a flag other than 1 or 2 the photo's own flag stays as it was.
	 */
	private void setPhoto(){
        
        photo.setPath(MainInfo.GetInstance().GetDataPath()+"albums/");
        photo.setFileNme(photo.getPid()+".jpg");
        if(flag==2){
			photo.setFlag(2);//代表导航图片
        }
        if(flag==1){
			photo.setFlag(3);//下载图片
        }
        photo.setTake_date(PubDate.getPubDate());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		menu.add(0,Menu.FIRST,0, "查看评论").setIcon(R.drawable.uugccomment);
		menu.add(0,Menu.FIRST+1,0, "发表评论").setIcon(R.drawable.uugcdocomment);		
		// The location item exists only when X is nonzero; its id Menu.FIRST-1 matches the first
		// case in onMenuItemSelected.
		if(photo.getX()!=0)
		   menu.add(0,Menu.FIRST-1,0, "查看拍照地点").setIcon(R.drawable.uugcview_poi);
		menu.add(0,Menu.FIRST+2,0, "保存照片").setIcon(R.drawable.uugcsave);	
		
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		super.onMenuItemSelected(featureId, item);

			switch(item.getItemId())
			{
			
				case Menu.FIRST-1: //查看位置				
					// The map screen reads its target from the shared MainInfo instance, so it is
					// set before the Intent starts.
					MainInfo.GetInstance().setPoiBase(new PoiBase(photo.getTitle(),null,photo.getX(),photo.getY()));	
					Intent myIntent = new Intent(this, NaviControler.class);
					myIntent.putExtra("setupcode", NaviControler.SETUPCODE_MAPPOI);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);							
					startActivity(myIntent);
					break;
				case Menu.FIRST: //查看评论
					// Comments load on a worker thread; this local handler dismisses the progress
					// dialog on any reply, then opens the list for message 1 or reports that there
					// are no comments for message 2.
					final ProgressDialog p = PhotoTools.getProgressDialog(this);
					Handler handler = new Handler(){					
						 public void handleMessage(Message msg) {
							 p.dismiss();
							 switch (msg.what) {
				                 case 1:  
				                	 String sReturnComment = msg.obj.toString();
				                	 Intent intent = new Intent();
				     				 Bundle bundle=new Bundle();
				     				 // The server text is parsed into the photo before it is
				     				 // serialized, so the list screen receives the comments inside
				     				 // the "photo" extra.
				     				 photo.setCommentList(new CommentList().parser(sReturnComment,photo.getPid(), ShowPicture.this));
				     				 bundle.putSerializable("photo", photo);
				     				 intent.putExtras(bundle);  
				     				 intent.setClass(ShowPicture.this ,ActivityListComment.class);
				     				 startActivity(intent);
					                 break;				             
				                 case 2:
				                	 new AlertDialog.Builder(ShowPicture.this).
				     					setTitle(R.string.myphotos).
				     					setMessage("此图片暂时没有评论！").setNeutralButton(
				     					R.string.dialog_confirm, new DialogInterface.OnClickListener() {
				     				
				     						public void onClick(DialogInterface dialog, int which) {
				     									     							
				     						}
				     					}).show(); 	
					                 break;
							 }
							 super.handleMessage(msg);			     
						 }
					};
					String strUrl = new StringBuffer().append(getString(R.string.UGC_server)).append(
					"UGC/ShowCommentServlet?pid=").append(photo.getPid()).toString();
					p.show();
					new CatchPhotoInfoThread(handler ,this ,strUrl ,3,null).start();
					break;
				case Menu.FIRST+1: //发表评论
					Intent intent1 = new Intent();
					Bundle bundle1=new Bundle();
					bundle1.putSerializable("photo", photo);
					bundle1.putString("showpicture", "showpicture");
					intent1.putExtras(bundle1); 
					intent1.setClass(this,EditCommentView.class);
					startActivityForResult(intent1,0);	
					// This screen closes as soon as the comment editor has started.
					finish();
					break;
				case Menu.FIRST+2: 
					// An existing row for this pid means the photo is already saved; otherwise
					// setPhoto sets the storage path first so saveImage writes there.
					if (getMyPhoto(photo.getPid())!=null)
						alert("照片已经保存!");
					else{
						setPhoto();
						saveImage();
					}
					break;
				}	
			return true;
	}
	
	/**
	 * Adds a row only when none exists for this pid, so saving twice does not duplicate records.
	 */
	private void savePhoto(){
		UgcSqlPhoto ugcDB=new UgcSqlPhoto();
		if (getMyPhoto(photo.getPid())==null )
			ugcDB.addPhoto(photo);
		
	}
	
	/**
	 * Writes the current bitmap with BitmapTool, records it on success and reports the outcome;
	 * with no bitmap nothing happens and no message appears.
	 */
	private void saveImage() {
		if(bitmapTool.getBitmap()!=null){

			boolean success=bitmapTool.savePhoto(photo,this);
			if (success){
				savePhoto();
				alert("保存照片成功!");
			}else
				alert("保存照片失败!");
        }
		
		
	}
	
	private void alert(String msg) {
		 AlertDialog dlg = new AlertDialog.Builder(this)
           .setTitle("提示")
           .setMessage(msg).setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                      
                     }
             }).show();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result Intent is only logged.
		if(data==null)
			Log.e("evleria","data is null");
		else{
			switch(resultCode)
			{
				// A returned comment is kept so that onBackPressed can pass it back to the caller.
				case RESULT_OK:
					Comment newComment=(Comment)data.getExtras().get("newcomment");
					comment=newComment;
					isNewComment=true;
					break;
				default:
					break;
			}
		}
	}
		boolean isNewComment=false;
		Comment comment=null;
	     @Override
	     public void onBackPressed() {
	      // Without a new comment the screen just closes; with one, it is returned as the
	      // RESULT_OK extra "comment" and the flag is cleared.
	      if(!isNewComment)
	       finish();
	      else{
	       isNewComment=false;
	       Intent intent = new Intent();
	       Bundle bundle=new Bundle();
	       bundle.putSerializable("comment", comment); 
	       intent.putExtras(bundle);  
	       setResult(RESULT_OK, intent);
	       finish();
	      }
	     }


	
	/**
	 * Unlike setImage, takes the larger of the two factors and only sizes the ImageView, leaving
	 * the bitmap itself unscaled.
	 */
	private void zoomInImage(){
		
		
		int viewWidth=getResources().getDisplayMetrics().widthPixels;
		int viewHeight=getResources().getDisplayMetrics().heightPixels-140;
		   
		 
		 
		   int picWidth=bitmapTool.getBitmap().getWidth();  	
		   int picHeight=bitmapTool.getBitmap().getHeight();
		  
		   if(picWidth>viewWidth || picHeight>viewHeight){
		  
		   double scale_up=(double)viewWidth/(double)picWidth;
		   double scale_down=(double)viewHeight/(double)picHeight;

		   double scale=1;
		   if(scale_up>scale_down){
		    scale=scale_up;
		   }else{
		    scale=scale_down;
		   }

		   picWidth=(int)(picWidth*scale);
		   picHeight=(int)(picHeight*scale);

		   }
			if(bitmapTool.getBitmap()!=null)
			{
			iv.setLayoutParams(new LinearLayout.LayoutParams(picWidth, picHeight));
			iv.setImageBitmap(bitmapTool.getBitmap());
			}else{
				iv.setBackgroundResource(R.drawable.uineterror);
			}
	}

    public void onDestroy(){
    	
    	// Releases the held bitmap and the ImageView through DestoryBitmap before the activity is
    	// torn down.
    	DestoryBitmap.destory(bitmapTool.getBitmap(), iv);

    	super.onDestroy();
    }

}
