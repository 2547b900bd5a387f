/*
 * Shows a full-screen viewer for a point of interest's photos, built in code as a progress spinner
 * layered under a centred ImageSwitcher, with the name and a page counter along the bottom.
 * onCreate reads the intent extras and starts an AsyncLoadImageTask for the first picture. A
 * Handler receives the decoded Bitmap with what == 4, caches it in drawables at the current index
 * i, and swaps the spinner for the image. Horizontal flings move i around the list with
 * wrap-around, reusing a cached drawable or fetching the picture again through the same handler.
 * The spinner's visibility doubles as a busy flag: while it shows, touches are ignored.
 */
package com.evleria.ugc.poi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.ugc2.data.UGCPhotoItem;
import com.evleria.ugc2.utils.AsyncLoadImageTask;

import java.util.ArrayList;

/**	
 * 兴趣点图片浏览
 */
public class PoiImageSwitcher extends Activity{
	/**
	 * Single picture passed as the imageItem extra; when present it is fetched once and shown
	 * without paging.
	 */
	private UGCPhotoItem imageItem = new UGCPhotoItem();
	private ArrayList<UGCPhotoItem> imageList = new ArrayList<UGCPhotoItem>();
	/**
	 * Cache parallel to imageList: slot n holds the decoded picture for imageList entry n, or null
	 * until it has been fetched.
	 */
	private ArrayList<Drawable> drawables = new ArrayList<Drawable>();
    private Handler handler;
    private TextView page_tv;
    /**
     * Index of the picture on screen; the Handler reads it when a download finishes to choose the
     * cache slot for the Bitmap.
     */
    private int i = 0;
    private ProgressBar m_ProgressBar;
    private ImageSwitcher mSwitcher;
    /**
     * One-based counter text, e.g. i = 2 with five items gives "3/5".
     */
    private String promptContent(){
    	return ((i+1) + "/" + imageList.size());
    }
    
    
    /**
     * Stays null unless a list of pictures was passed, in which case onTouchEvent returns false and
     * swiping does nothing.
     */
    private GestureDetector m_GestureDetector = null;
    
    /**
     * Turns a horizontal fling into a page change; flings shorter than SWIPE_MIN_DISTANCE pixels
     * or slower than SWIPE_THRESHOLD_VELOCITY pixels per second return false.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 100;
        private static final int SWIPE_THRESHOLD_VELOCITY = 180;
                
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, 
                float velocityX, float velocityY) { 
        	
            try {
                // Finger moved left by more than 100 pixels: advance to the next picture.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { 
                    // to left
                    m_ProgressBar.setVisibility(View.VISIBLE);
                    // The spinner goes up first; while it is visible onTouchEvent also blocks
                    // further flings until the picture is shown.
                    mSwitcher.setVisibility(View.GONE);
                    i++;
                    // Wrap past the last picture back to the first, e.g. with 5 items i goes 4 to
                    // 5 to 0.
                    if(i >= imageList.size()){
                    	i=0;
                    }
                    // Not yet cached: request it from the server; the Handler fills slot i and
                    // reveals the switcher when the Bitmap arrives. The ImageView handed to the
                    // task is never added to the layout.
                    if(drawables.get(i) == null){
                        String strImageUrl = new StringBuffer().append(getString(R.string.UGC_server)).append("UGC/PictureShowSV?pid=").append(imageList.get(i).getPid()).append("&type=1").toString();
                        ImageView image = new ImageView(PoiImageSwitcher.this);
                        new AsyncLoadImageTask(PoiImageSwitcher.this, false, handler).execute(image, strImageUrl);
                        
                        page_tv.setText(promptContent());
                    } else{
                    	// Already cached: show it at once and hide the spinner, with no network
                    	// call.
                    	mSwitcher.setBackgroundDrawable(drawables.get(i));
                    	page_tv.setText(promptContent());
                    	mSwitcher.setVisibility(View.VISIBLE);
           				m_ProgressBar.setVisibility(View.GONE);
                    }
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                     // to right
                    m_ProgressBar.setVisibility(View.VISIBLE);
                    mSwitcher.setVisibility(View.GONE);
                    i--;
                    // Wrap before the first picture to the last, e.g. with 5 items i goes 0 to -1
                    // to 4.
                    if(i < 0){
                    	i = imageList.size() - 1;
                    }
                    if(drawables.get(i) == null){
                        String strImageUrl = new StringBuffer().append(getString(R.string.UGC_server)).append("UGC/PictureShowSV?pid=").append(imageList.get(i).getPid()).append("&type=1").toString();
                        ImageView image = new ImageView(PoiImageSwitcher.this);
                        new AsyncLoadImageTask(PoiImageSwitcher.this, false, handler).execute(image, strImageUrl);
                        
                        page_tv.setText(promptContent());
                    } else{
                    	mSwitcher.setBackgroundDrawable(drawables.get(i));
                    	page_tv.setText(promptContent());
                    	mSwitcher.setVisibility(View.VISIBLE);
           				m_ProgressBar.setVisibility(View.GONE);
                    }
                    return true;
                }
            } catch (Exception e) {
                    // Any exception is printed and the fling falls through to return false.
                    e.printStackTrace();
            } 
            return false;
        } 
    } 
    
    /**
     * Clears and nulls both lists; the Handler checks drawables for null, so a picture that
     * arrives after this is dropped.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if(imageList!=null){
			imageList.clear();
			imageList = null;
		}
		if(drawables!=null){
			drawables.clear();
			drawables = null;
		}
	}

    /**
     * Routes touches to the gesture detector only when paging is enabled and no picture is
     * loading.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	if(null != m_GestureDetector){        
    		// 图片加载中不响应手势
    		if(null != m_ProgressBar && View.VISIBLE == m_ProgressBar.getVisibility()){
    			return false;
    		}
            return m_GestureDetector.onTouchEvent(event);
        }
        return false;
}
    
/**	
 * 创建兴趣点图片浏览界面
 * parameter("imageList"  兴趣点图片列表请传ArrayList<UGCPhotoItem>)
 * parameter("imageItem"  兴趣点图片传UGCPhotoItem)
 * parameter("poiName"传兴趣点名称String)
 * 
 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainInfo.GetInstance().setScreenOn(getWindow());
		Intent intent = getIntent();
		
		int nViewWidth = getResources().getDisplayMetrics().widthPixels;
		int nViewHeight = getResources().getDisplayMetrics().heightPixels;
		// In landscape the height, the shorter side, stands in for the width, so the bottom
		// margins come out as in portrait.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
			nViewWidth = nViewHeight;
		
		// Must run before setContentView, since Android only accepts window features requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout fl_layout = new FrameLayout(this);
		
		LinearLayout progressBar_ll = new LinearLayout(this);
		progressBar_ll.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
		progressBar_ll.setGravity(Gravity.CENTER);
		
		m_ProgressBar = new ProgressBar(this, null,android.R.attr.progressBarStyleLarge);
		m_ProgressBar.setPadding(0, 0, 0, 0);
		progressBar_ll.addView(m_ProgressBar);
		// The spinner is added first, so it sits beneath the picture layer in the FrameLayout.
		fl_layout.addView(progressBar_ll);
		
		RelativeLayout view_rl = new RelativeLayout(this);
		view_rl.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
		
		mSwitcher = new ImageSwitcher(this);
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
		
		// Fixed area of 640 by 480 pixels, centred, whatever the screen size.
		RelativeLayout.LayoutParams switcher_rlpara = new RelativeLayout.LayoutParams(640, 480);
		switcher_rlpara.addRule(RelativeLayout.CENTER_IN_PARENT);
		view_rl.addView(mSwitcher,switcher_rlpara);

		RelativeLayout bottom_rl = new RelativeLayout(this);
		bottom_rl.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TextView poiName_tv = new TextView(this,null,android.R.attr.textAppearanceLarge);
		poiName_tv.setTextColor(Color.WHITE);
		String poiName = "";
		if(intent.getSerializableExtra("poiName")!=null){
			poiName = (String)intent.getSerializableExtra("poiName");
		}
		//如果兴趣点名称太长，截取兴趣点名称，结尾加…
		if(poiName.length() > 8){
			poiName = poiName.substring(0,8) + "...";
		}
		poiName_tv.setText(poiName);
		RelativeLayout.LayoutParams poiName_rlpara = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		poiName_rlpara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bottom_rl.addView(poiName_tv,poiName_rlpara);
		
		// The counter spans the same row as the name but is right-aligned, so both share one line
		// at the bottom.
		page_tv = new TextView(this,null,android.R.attr.textAppearanceMedium);
		page_tv.setTextColor(Color.WHITE);
		page_tv.setGravity(Gravity.RIGHT);
		RelativeLayout.LayoutParams page_rlpara = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		page_rlpara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bottom_rl.addView(page_tv,page_rlpara);
		
		RelativeLayout.LayoutParams bottom_rlpara = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// Side margins of 1/36 of the width, e.g. 20 pixels on a 720-pixel-wide screen.
		bottom_rlpara.setMargins(nViewWidth/36, 0, nViewWidth/36, 0);
		bottom_rlpara.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		view_rl.addView(bottom_rl,bottom_rlpara);
		
		fl_layout.addView(view_rl);

		setContentView(fl_layout);

		
		
		// Receives results from AsyncLoadImageTask; only messages with what == 4 and a Bitmap in
		// obj are used.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 界面销毁后到达的图片不再处理
				if(msg.obj!=null &&msg.what == 4 && drawables != null){
					       Bitmap bm = (Bitmap)msg.obj;
					       BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
					       Drawable drawable = bitmapDrawable;
					       // Stores into the current slot; when the cache is shorter, the bitmap
					       // is inserted at i instead, e.g. appended as the first entry when the
					       // cache is empty and i is 0.
					       if(i < drawables.size()){
					    	   drawables.set(i, drawable);
					       } else {
					    	   drawables.add(i, drawable);
					       }
					       mSwitcher.setBackgroundDrawable(drawable);
					       
					       // The counter is skipped when no list was passed, so a single imageItem
					       // shows no page number.
					       if(!(imageList.size() == 0)){
					    	   page_tv.setText(promptContent());
					       }
		   				mSwitcher.setVisibility(View.VISIBLE);
		   				m_ProgressBar.setVisibility(View.GONE);
				}
			}
		};
		if(intent.getSerializableExtra("imageList")!=null){
			imageList = (ArrayList<UGCPhotoItem>) intent.getSerializableExtra("imageList");
			
			// Paging is set up for any non-empty list; an empty one gets neither a download nor a
			// gesture detector here.
			if(imageList!=null&&imageList.size() > 0){
				String strImageUrl = new StringBuffer().append(getString(R.string.UGC_server)).append("UGC/PictureShowSV?pid=").append(imageList.get(0).getPid()).append("&type=1").toString();
				ImageView image = new ImageView(PoiImageSwitcher.this);
				new AsyncLoadImageTask(PoiImageSwitcher.this, false, handler).execute(image, strImageUrl);
				// Shows "1/n" straight away while the first picture loads.
				page_tv.setText(promptContent());
				m_GestureDetector = new GestureDetector(new MyGestureDetector());
				
				// Pre-sizes the cache to one null per picture so the lookups in onFling stay in
				// range; this loop's i shadows the field, which stays 0.
				for(int i = 0; i < imageList.size(); i++){
					drawables.add(0, null);
				}
			}
		}
		// Fetched independently of the list; its Bitmap reaches the same Handler and is stored in
		// the slot at the current index.
		if(intent.getSerializableExtra("imageItem")!=null){
			imageItem = (UGCPhotoItem) intent.getSerializableExtra("imageItem");
			ImageView image = new ImageView(PoiImageSwitcher.this);
			String strImageItemUrl = new StringBuffer().append(getString(R.string.UGC_server)).append("UGC/PictureShowSV?pid=").append(imageItem.getPid()).append("&type=1").toString();
			new AsyncLoadImageTask(PoiImageSwitcher.this, false, handler).execute(image, strImageItemUrl);
		}
		
		
		
	}
}
