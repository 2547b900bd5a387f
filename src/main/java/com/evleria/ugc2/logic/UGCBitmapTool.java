package com.evleria.ugc2.logic;

import android.content.Context;

import com.evleria.ugc.photo.common.BitmapTool;
import com.evleria.ugc2.data.UGCPhotoItem;

/**
 * The photo centre's picture tool: the first version's, saving a UGCPhotoItem.
 */
public class UGCBitmapTool extends BitmapTool
{
	public boolean savePhoto(UGCPhotoItem item, Context ctx)
	{
		return save(item.getLocalPath() + item.getLocalFileName());
	}
}
