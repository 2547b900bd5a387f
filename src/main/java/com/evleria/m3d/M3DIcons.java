/*
 * Loads icon bitmaps named by a numeric type from a directory and keeps them in memory by that
 * number. The path is the directory string joined directly with the number and ".png", so the
 * directory must end with a separator.
 */
package com.evleria.m3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class M3DIcons 
{
	private Map<Integer, Bitmap> iconmap = new HashMap<Integer, Bitmap>();
	private String m_IconsDir;
	
    public M3DIcons(Context context, String dir)
    {
    	m_IconsDir = dir;
    }
    
    public Bitmap getIcon(int conftype)
    {
    	Bitmap bitmap = iconmap.get(conftype);
    	// A missing or undecodable file is not cached, so it is retried on every call.
    	if (bitmap  == null)
    	{
    		File f = new File(m_IconsDir + conftype + ".png");
    		
			if (!f.exists())
				return null;
    		
    		bitmap = BitmapFactory.decodeFile(m_IconsDir + conftype + ".png");
    		
    		if (null == bitmap)
    		{
    			return null;
    		}
    		iconmap.put(conftype, bitmap);
    	}
    	return bitmap;
    }
}
