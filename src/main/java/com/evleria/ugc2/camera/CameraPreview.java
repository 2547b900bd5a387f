package com.evleria.ugc2.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera's picture on screen: a surface that the camera set on it draws its preview into.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	private Camera	mCamera;

	public CameraPreview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Shows the camera's preview here; null detaches the one shown.
	 */
	public void setCamera(Camera camera)
	{
		mCamera = camera;
		if (mCamera != null)
		{
			try
			{
				mCamera.setPreviewDisplay(getHolder());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		setCamera(mCamera);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
