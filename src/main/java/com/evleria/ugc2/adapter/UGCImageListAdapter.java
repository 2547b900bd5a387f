/*
 * Adapter for an image list whose pictures are downloaded one at a time. StartRefresh launches a
 * LoadImageThread for a URL, and each result arrives at loadHandler as a Bitmap. The handler
 * builds and caches a row for position nWhich, advances nWhich, and then starts the thread for the
 * next item's URL. When the last item is done it sends 512 to the Handler from setLoadHandler.
 * getView serves cached rows for loaded positions, and ClearAdapter stops the chain and recycles
 * the loaded bitmaps.
 */
package com.evleria.ugc2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evleria.navi.R;
import com.evleria.ugc2.UGCMainActivity;
import com.evleria.ugc2.data.UGCPhotoItem;
import com.evleria.ugc2.utils.LoadImageThread;

import java.util.ArrayList;
import java.util.List;

public class UGCImageListAdapter extends BaseAdapter{
	
	/**
	 * Parallel lists: the same index in each refers to one loaded position, its row view and its
	 * bitmap.
	 */
	List<Integer> lstPosition = new ArrayList<Integer>();
	List<View> lstView = new ArrayList<View>();
	List<Bitmap> lstBitmap = new ArrayList<Bitmap>();	
	
	private Handler loadHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case UGCMainActivity.MSG_LOAD_IMG_SUCCESS:
				// Once ClearAdapter has set bIsStop, late results are dropped and no further
				// thread is started.
				if(!bIsStop)
				{
					
					View innerView = LayoutInflater.from(m_Context).inflate(R.layout.ugc_imageitem, null); 
					ImageView itemImage = (ImageView) innerView.findViewById(R.id.itemImage);
					Bitmap bmp = (Bitmap)msg.obj;
					if (bmp!=null)
						itemImage.setImageBitmap(bmp);
					else
						itemImage.setImageBitmap(UGCMainActivity.mImgNull);
					// A null bitmap is stored as well, which keeps the three lists in step;
					// ClearAdapter skips nulls when recycling.
					lstBitmap.add((Bitmap) msg.obj);
					// The result is credited to nWhich. This holds only because the next load
					// starts after this one is handled, so results come back in request order.
					lstPosition.add(nWhich);
					lstView.add(innerView);
					notifyDataSetChanged();
					nWhich++;
					if (nWhich < m_Items.size()){
						// Creates a new thread for each image, so only one download is in flight
						// at a time.
						mLoadThread = new LoadImageThread(m_Context, true, loadHandler);
						mLoadThread.setUrl(m_Items.get(nWhich).getImgURL());
						mLoadThread.start();
					} else {
						// Reached once nWhich equals the item count; the completion message is
						// only sent if setLoadHandler supplied a Handler.
						if(mHandler != null) // 加载完成
							mHandler.sendMessage(mHandler.obtainMessage(UGCMainActivity.MSG_REFRESH_OK));
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private Handler mHandler = null;
	
    private Context m_Context;
    
	/**
	 * Index of the image currently being loaded. The first result from StartRefresh is therefore
	 * filed as position 0.
	 */
	private int nWhich = 0;
	private LoadImageThread mLoadThread = null;
	private boolean bIsStop = false;
	
	private ArrayList<UGCPhotoItem> m_Items;

    public UGCImageListAdapter(Context context) {

        m_Context = context;
        m_Items = new ArrayList<UGCPhotoItem>();
    }

    public void addItem(UGCPhotoItem item) {

        m_Items.add(item);
    }

    @Override
    public int getCount() {

        return m_Items.size();
    }

    public ArrayList<UGCPhotoItem> getPhotoItemList() {
        
        return m_Items;
    }

    public void setPhotoItemList(ArrayList<UGCPhotoItem> mItems) {
        
        m_Items = mItems;
    }

    public void addPhotoItemList(ArrayList<UGCPhotoItem> mItems) {
        
        m_Items.addAll(mItems);
    }

    @Override
    public Object getItem(int position) {

        return m_Items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	UGCPhotoItem item;
    	View innerView;
    	
    	// A position that has not finished loading gets a temporary row built from its local file.
    	// That row is not cached, so the next call after loading returns the cached downloaded row
    	// instead.
    	if(!lstPosition.contains(position)) {
    		item = m_Items.get(position);
    		innerView = LayoutInflater.from(m_Context).inflate(R.layout.ugc_imageitem, null); 
    		
    		ImageView itemImage = (ImageView) innerView.findViewById(R.id.itemImage);

    		if(item.getLocalPath() != null) {
    			Bitmap bitmap = null;
    			// decodeFile returns null for a missing or undecodable file, which leaves the
    			// image empty.
    			bitmap = BitmapFactory.decodeFile(item.getLocalPath());
    			itemImage.setImageBitmap(bitmap);
    		}
    	} else {
    		innerView = lstView.get(lstPosition.indexOf(position));
    	}
        return innerView;
    }

	/*
	 * 清空适配器
	 * 
	 */
	public void ClearAdapter() {
		
		m_Items.clear();			//清除数据
		lstPosition.clear();
		lstView.clear();
		nWhich = 0;
		
		//停止加载图片
		bIsStop = true;
		// Stops the download in flight so it does not keep posting into a cleared adapter.
		if(mLoadThread != null) {
			
			mLoadThread.Stop();
			mLoadThread = null;
		}
		
		// Recycles each distinct, still-live bitmap, then forgets them all.
		synchronized(lstBitmap){
			
			for (Bitmap bitmap : lstBitmap) {
		    	
		        if (bitmap != null && !bitmap.isRecycled()) {
		        	
		            bitmap.recycle();
		         }
		     }
			
			lstBitmap.clear();
		 }
	}
	
	public void StartRefresh(String strUrl){
		
		bIsStop = false;
		mLoadThread = new LoadImageThread(m_Context, true, loadHandler);
		mLoadThread.setUrl(strUrl);
		mLoadThread.start();
	}
	
	public void notifyDataSetChanged() {
		
		// Also called from loadHandler after each image is added.
		super.notifyDataSetChanged();
	}
	
	public void setLoadHandler(final Handler handler) {
		
		this.mHandler = handler;
	}
}
