/*
 * Shows a Photo from the intent extras with its title, or a default title when that is null, and
 * its take date, loading the image through BitmapTool and shrinking it to fit the screen while
 * keeping its aspect ratio. An options-menu item opens UpPhoto with the same photo, any activity
 * result is passed straight up before closing, and onDestroy releases the bitmap held by the tool
 * together with the ImageView.
 */
package com.evleria.ugc.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.navi.NavitoActivity;
import com.evleria.navi.R;
import com.evleria.ugc.photo.common.BitmapTool;
import com.evleria.ugc.photo.common.DestoryBitmap;
import com.evleria.ugc.photo.obj.Photo;

/**
 * @description
 * 显示照片类
 */
public class ShowMyPicture extends NavitoActivity {
	private BitmapTool bitmapTool = new BitmapTool();
	private Photo photo;
	private ImageView iv;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        setContentView(R.layout.uishowpicture);
        TextView tv = (TextView) findViewById(R.id.show_picture_title);
        TextView dv=(TextView) findViewById(R.id.show_picture_date);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        photo = (Photo) bundle.getSerializable("photo");
        tv.setText((photo.getTitle()==null)?"我的照片":photo.getTitle());
        dv.setText(photo.getTake_date());
        iv = (ImageView) findViewById(R.id.show_picture);
        
		Bitmap bitmap = null;
		// Clears any bitmap the tool still holds before it loads the new one.
		bitmapTool.destoryBitmap();
		bitmap = bitmapTool.createBitmap(photo.getPath()+photo.getFileName());
        int picWidth = bitmap.getWidth();
        int picHeight = bitmap.getHeight();
        
        //取得屏幕的分辨率
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        //设置显示
        int screenWidth = dMetrics.widthPixels;
        int screenHeight = dMetrics.heightPixels;

        //最后显示的窗的大小
        int viewWidth = screenWidth;
        // 140 pixels of the screen height are held back from the image area.
        int viewHeight = screenHeight - 140;
        
        //如果图片的长度或者宽度大于窗的长度或者宽度，要先缩放图片
        
        if(picWidth > viewWidth ||  picHeight > viewHeight){
        	double scaleW = (double)viewWidth / (double)picWidth;//计算缩放比例
        	double scaleH = (double)viewHeight / (double)picHeight;//计算缩放比例
        	// The smaller ratio makes both sides fit; a 1600x1200 image in a 480x660 area gives
        	// scaleW 0.3 and scaleH 0.55, so the image becomes 480x360.
        	double scale = scaleW;
        	if(scaleW > scaleH)scale = scaleH;
        	picWidth = (int)(picWidth * scale);
        	picHeight = (int)(picHeight * scale);
			bitmap = bitmapTool.matrixImage(bitmap, picWidth, picHeight);

        }
        // The view is sized to the scaled image rather than the screen.
        iv.setLayoutParams(new LinearLayout.LayoutParams(picWidth,picHeight));
        iv.setImageBitmap(bitmap);
       
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 0 is the one matched in onMenuItemSelected.
		menu.add(0, 0, 0, "上传照片").setIcon(R.drawable.uugcupphoto);
		return true;
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case 0:
			Intent myIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("photo", photo);
			myIntent.putExtras(bundle);
			myIntent.setClass(this, UpPhoto.class);
			startActivity(myIntent);
			break;

		}
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes on whatever result code arrives and then closes this screen.
		setResult(resultCode);
        finish();
	}
	@Override
	public void onDestroy() {
		// The bitmap is released before super.onDestroy while the view is still available.
		DestoryBitmap.destory(bitmapTool.getBitmap(), iv);
		super.onDestroy();
	}
}
