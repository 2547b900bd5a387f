/*
 * Adapter for the user's own photos. Each row is built once per position and then reused from the
 * lstPosition/lstView cache. A row's picture comes from its local file when there is one, and
 * otherwise is fetched asynchronously from the image URL. The row also shows the title, location
 * and description. ClearAdapter drops the data and cached rows and recycles the bitmaps decoded
 * from local files.
 */
package com.evleria.ugc2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleria.navi.R;
import com.evleria.ugc2.UGCMainActivity;
import com.evleria.ugc2.data.UGCPhotoItem;
import com.evleria.ugc2.utils.AsyncLoadImageTask;

import java.util.ArrayList;
import java.util.List;

/*
 * 我的相片列表自定义Adapter
 * 
 */
public class UGCMyPhotoListAdapter extends BaseAdapter{
	
	/**
	 * Parallel lists: matching indexes in lstPosition and lstView hold a built position and its
	 * row. lstBitmap only holds locally decoded bitmaps, not those loaded asynchronously.
	 */
	List<Integer> lstPosition = new ArrayList<Integer>();
	List<View> lstView = new ArrayList<View>();	
	List<Bitmap> lstBitmap = new ArrayList<Bitmap>();	
	
    private ArrayList<UGCPhotoItem> m_Items = new ArrayList<UGCPhotoItem>();  //相片数据对象集合
    private Context m_Context;

    public UGCMyPhotoListAdapter(Context context) {
    	
        m_Context = context;
        m_Items = new ArrayList<UGCPhotoItem>();
    }
    

	
	/*
	 * 添加相片项
	 * 
	 * @param item
	 */
    public void addItem(UGCPhotoItem item) {
    	
        m_Items.add(item);
    }

    @Override
    public int getCount() {
    	
        return m_Items.size();
    }

    /*
     * 获取相片集合
     * 
     */
    public ArrayList<UGCPhotoItem> getPhotoItemList(){
    	
    	return m_Items;
    }

    public void setPhotoItemList(ArrayList<UGCPhotoItem> mItems) {
    	
        // Cached rows are kept, so positions already built keep showing their earlier view until
        // ClearAdapter runs.
        m_Items = mItems;
    }
    
    /*
     * get Item Object
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
    	
        return m_Items.get(position);
    }

    @Override
    public long getItemId(int position) {
        
        // The id is the position itself.
        return position;
    }

   
	/*
	 * 创建相片视图
	 * 
	 * @param position		位置信息
	 * @param convertView
	 * @param parent
	 */
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	View innerView;
    	UGCPhotoItem item;

    	// 判断列表项是否已经加载了
		if(!lstPosition.contains(position)) {
			
			item = m_Items.get(position);
			innerView = LayoutInflater.from(m_Context).inflate(R.layout.ugc_myphoto, null);     
			
			ImageView icon = ((ImageView) innerView.findViewById(R.id.myphoto_icon));
			
			// Without a local file, AsyncLoadImageTask fills the icon from the image URL in the
			// background.
			if(item.getLocalPath() == null) {
				
				new AsyncLoadImageTask(m_Context, false).execute(icon, item.getImgURL());
			} else {
				
				try{
				
					// A null result from an undecodable file is still added to lstBitmap; the
					// recycle loop skips nulls.
					Bitmap bmp = BitmapFactory.decodeFile(item.getLocalPath());
					lstBitmap.add(bmp);
					icon.setImageBitmap(bmp); // 本地路径不为空，则加载本地图片，否则读取后台
				} catch (OutOfMemoryError e) {
					
					icon.setImageBitmap(UGCMainActivity.mImgNull); // 内存不足时显示默认图片
					e.printStackTrace();
				}
			}
			
			TextView tv = ((TextView) innerView.findViewById(R.id.myphoto_imgTitle));  
			tv.setText(item.getImgTitle());
			
			tv = ((TextView) innerView.findViewById(R.id.myphoto_imglocation));  
			tv.setText(item.getImgLocation());
			
			tv = ((TextView) innerView.findViewById(R.id.myphoto_imgdescription));  
			tv.setText(item.getImgDescribe());
			
			// Every built row stays cached until ClearAdapter, so getView never rebuilds a
			// position.
			lstPosition.add(position);
			lstView.add(innerView);
		} else  
			innerView = lstView.get(lstPosition.indexOf(position));

        // convertView is never reused; rows come only from the cache or a new inflation.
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
		
		if(lstBitmap != null) {
			
			for (Bitmap bitmap : lstBitmap) {
		    	
		       
		        // Skips null entries and entries already recycled, so bitmaps listed twice are not
		        // recycled twice.
		        if (bitmap != null && !bitmap.isRecycled()) {
		             bitmap.recycle();
		         }
		     }
		}
	}
}
