/*
 * Bitmap helpers that act only on a bitmap that is non-null and not yet recycled: each logs the
 * bitmap and asks for garbage collection. The ImageView form clears the view's image before
 * calling recycle, so the view is not left drawing a recycled bitmap.
 */
package com.evleria.ugc.photo.common;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

public class DestoryBitmap {
	public static void destory(Bitmap bitmap) {
		if (null!= bitmap && !bitmap.isRecycled()) {
			Log.e("photodebug","destory "+bitmap.getClass().getName());
			bitmap.isRecycled();
			System.gc();
		}
	}
	
	public static void destory(Bitmap bitmap,ImageView iconView){
	       
        if(null!= bitmap && !bitmap.isRecycled()){
        	
        	iconView.setImageBitmap(null);
            Log.e("photodebug","destory "+bitmap.getClass().getName());
            bitmap.recycle();
            System.gc();
        }
    }
}
