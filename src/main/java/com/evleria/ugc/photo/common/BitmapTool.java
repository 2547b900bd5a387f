package com.evleria.ugc.photo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.evleria.ugc.photo.obj.Photo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具: holds the picture a screen shows (zoomed by small/big from the one it was given),
 * scales, decodes, marks a thumbnail with the GPS badge and saves a picture with its "_s"
 * thumbnail.
 */
public class BitmapTool
{
	/** 缩放步长 */
	private static final float	ZOOM	= 1.25f;
	/** 缩略图边长 */
	private static final int	THUMB	= 100;

	private Bitmap	source;
	private Bitmap	bitmap;
	private float	scale	= 1;

	/**
	 * "x.jpg" gives "x_s.jpg", the thumbnail's name beside the picture.
	 */
	public static String setMatrixFileName(String fileName)
	{
		if (fileName == null)
		{
			return null;
		}
		return fileName.substring(0, fileName.lastIndexOf(".")) + "_s.jpg";
	}

	/**
	 * A copy of bitmap with the drawable drawn in its lower right corner.
	 */
	public static Bitmap addWaterMark(Context ctx, Bitmap bitmap, int resId)
	{
		Bitmap mark = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Drawable d = ctx.getResources().getDrawable(resId);
		int w = Math.min(d.getIntrinsicWidth(), mark.getWidth());
		int h = Math.min(d.getIntrinsicHeight(), mark.getHeight());
		d.setBounds(mark.getWidth() - w, mark.getHeight() - h, mark.getWidth(), mark.getHeight());
		d.draw(new Canvas(mark));
		return mark;
	}

	public Bitmap matrixImage(Bitmap bm, int w, int h)
	{
		return Bitmap.createScaledBitmap(bm, Math.max(w, 1), Math.max(h, 1), true);
	}

	public Bitmap create(byte[] data)
	{
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public Bitmap createBitmap(String path)
	{
		setBitmap(BitmapFactory.decodeFile(path));
		return bitmap;
	}

	public void destoryBitmap()
	{
		DestoryBitmap.destory(bitmap);
		source = null;
		bitmap = null;
	}

	public void setBitmap(Bitmap bm)
	{
		source = bm;
		bitmap = bm;
		scale = 1;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void small()
	{
		zoom(scale / ZOOM);
	}

	public void big()
	{
		zoom(scale * ZOOM);
	}

	private void zoom(float s)
	{
		if (source == null)
		{
			return;
		}
		try
		{
			bitmap = matrixImage(source, (int) (source.getWidth() * s), (int) (source.getHeight() * s));
			scale = s;
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}
	}

	public int getBitmapWidth()
	{
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public int getBitmapHeight()
	{
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	/**
	 * Writes the picture to the photo's path and file name, and its thumbnail beside it.
	 */
	public boolean savePhoto(Photo photo, Context ctx)
	{
		return save(photo.getPath() + photo.getFileName());
	}

	protected boolean save(String fileName)
	{
		if (bitmap == null)
		{
			return false;
		}
		try
		{
			new File(fileName).getParentFile().mkdirs();
			write(bitmap, fileName);
			write(matrixImage(bitmap, THUMB, THUMB), setMatrixFileName(fileName));
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	private void write(Bitmap bm, String fileName) throws Exception
	{
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName));
		boolean ok = false;
		try
		{
			if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, bos))
			{
				throw new Exception("JPEG compress returned false: " + fileName);
			}
			bos.flush();
			ok = true;
		}
		finally
		{
			if (!ok)
			{
				new File(fileName).delete();
			}
			bos.close();
		}
	}
}
