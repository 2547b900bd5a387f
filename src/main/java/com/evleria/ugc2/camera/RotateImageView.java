package com.evleria.ugc2.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A camera button whose picture turns with the phone (0, 90, 180 or 270 degrees).
 */
public class RotateImageView extends ImageButton
{
	private int	mDegree;

	public RotateImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDegree(int degree)
	{
		mDegree = degree % 360;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.save();
		canvas.rotate(-mDegree, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
