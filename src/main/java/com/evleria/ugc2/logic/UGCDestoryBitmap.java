/*
 * Recycles a bitmap's pixels, skipping null or already-recycled bitmaps, so repeated calls do
 * nothing.
 */
package com.evleria.ugc2.logic;

import android.graphics.Bitmap;

import com.evleria.ugc.photo.common.DestoryBitmap;

public class UGCDestoryBitmap extends DestoryBitmap
{
	public static void destoryRecycle(Bitmap bitmap)
	{
		if (null != bitmap && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
	}
}
