/*
 * Turns touch input on a GL map view into map moves and 3D camera changes. Two-finger events are
 * handled directly in onTouchEvent: a matching vertical drag of both fingers tilts the view
 * through the 3D controller, and fingers moving against each other rotate the map by the change in
 * angle of the line joining them. Single-finger events go to a GestureDetector whose listeners
 * scroll, fling, center on a tap and zoom on a double tap. Instance flags keep the previous
 * two-finger sample, so once a gesture becomes a tilt or a rotation it stays that kind until a
 * lift, cancel or single-finger event clears them.
 */
package com.evleria.m3d;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.Projection;
import com.evleria.maplet.mapex.ScrCoordinate;

class M3DGLSurface extends GLSurfaceView
{
	private M3DController m_3DCtrl;
	private MapController m_MapCtrl;
	private Projection m_Proj;
	
	/**
	 * Marks that no finger-line angle is stored; while set, the next two-finger angle is only
	 * stored.
	 */
	private final static int NOT_A_ANGLE = Integer.MIN_VALUE;
	/**
	 * Angle in degrees (0 to 359) of the finger line, updated only when unset or while rotating,
	 * so the 10-degree start threshold is measured from where the gesture began.
	 */
	private int m_iLastAngle;
	/**
	 * Pointer 0 and pointer 1 positions from the previous two-finger event, used for per-event
	 * deltas.
	 */
	private float m_iLastX0;
	private float m_iLastY0;
	private float m_iLastX1;
	private float m_iLastY1;
	/**
	 * Set after any two-finger event; the rotate and bend flags lock the gesture into one mode.
	 */
	private boolean m_bLastMultiple;
	private boolean m_bRotating;
	private boolean m_bBending;
	
	private GestureDetector m_GestureDetector;

    public M3DGLSurface(Context context, MapController mCtrl, M3DController m3dCntrl, M3DRenderer renderer)
    {
        super(context);
        
        m_MapCtrl = mCtrl;
        m_3DCtrl = m3dCntrl;
        
        m_Proj = m_MapCtrl.getProjection();

        //设置渲染器
        setRenderer(renderer);
        //按需渲染（只会在创建的时候和调用requestRender()（渲染线程）或者onResume()（UI线程）的时候调用。）
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        
        m_GestureDetector = new GestureDetector(context, new TouchGestureDetecter());
        m_GestureDetector.setOnDoubleTapListener(new DoubleClickDetecter());
        
        m_iLastAngle = NOT_A_ANGLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) 
    { 
    	// Only pointers 0 and 1 are read; extra fingers are ignored.
    	if (2 <= event.getPointerCount())
    	{
    		int iAngle = 0;
    		// Tilt needs both fingers moving vertically the same way, at least one by over a
    		// pixel, neither more than three times the other. Example: dy 4 and 2 give product 8
    		// and ratios 2 and 0.5, so tilt by (4+2)/8 = 0.75.
    		if (m_bLastMultiple == true && m_bRotating == false)
    		{
    			float lastDy1 = (m_iLastY0 - event.getY(0));
        		float lastDy2 = (m_iLastY1 - event.getY(1));
        		if ((Math.abs(lastDy1) > 1 || Math.abs(lastDy2) > 1) && lastDy1*lastDy2 > 1 && 
        				(lastDy2/lastDy1 < 3 && lastDy1/lastDy2 < 3))
        		{
        			m_bBending = true;
        			m_3DCtrl.lookDownUp((lastDy1 + lastDy2)/8);
        			requestRender();
        		}
    		}
    		
    		// acos yields 0 to 180; when pointer 1 is above pointer 0 (negative dy) it is mirrored
    		// to cover a full circle, e.g. dx 0, dy -10 gives 90, then 270.
    		if (m_bBending == false)
    		{
	    		float fdx = event.getX(1) - event.getX(0);
        		float fdy = event.getY(1) - event.getY(0);
        		// 两指连线的角度
        		iAngle = (int)(Math.acos(fdx/((float)Math.sqrt(fdx*fdx + fdy*fdy)))*180/Math.PI);
        		if (fdy < 0)
        		{
        			iAngle = 360 - iAngle;
        		}
    		}
    		
    		// Rotation starts after the angle drifts more than 10 degrees from the stored one,
    		// then continues each event.
    		if (m_bLastMultiple == true && 
    			(Math.abs(iAngle - m_iLastAngle) > 10 || m_bRotating == true) && m_bBending == false)
    		{
    			// check that two points during multiple points not move to one direction
    			float lastDx1 = (m_iLastX0 - event.getX(0));
        		float lastDx2 = (m_iLastX1 - event.getX(1));
        		float lastDy1 = (m_iLastY0 - event.getY(0));
        		float lastDy2 = (m_iLastY1 - event.getY(1));
        		// A negative delta product means the fingers moved in opposite directions on that
        		// axis, so a two-finger pan does not rotate. Example: stored 30, now 45 turns the
        		// map to its current angle minus 15.
        		if (lastDx1*lastDx2 < -10 || lastDy1*lastDy2 < -10)
        		{
        			m_bRotating = true;
		    		m_MapCtrl.rotate(m_MapCtrl.getRotateAngle() - (iAngle - m_iLastAngle));
		    		requestRender();
        		}
    		}
    		
    		m_bLastMultiple = true;
    		
    		if (NOT_A_ANGLE == m_iLastAngle || m_bRotating == true)
    		{
    			m_iLastAngle = iAngle;
    		}
    		m_iLastX0 = event.getX(0);
			m_iLastY0 = event.getY(0);
			m_iLastX1 = event.getX(1);
			m_iLastY1 = event.getY(1);
			
			// Gesture end clears all mode flags so the next touch starts fresh.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				m_iLastAngle = NOT_A_ANGLE;
	    		m_bLastMultiple = false;
	    		m_bBending = false;
	    		m_bRotating = false;
			}
    	}
    	else 
    	{
    		// The first single-pointer event after a two-finger one is withheld from the detector,
    		// so the finger left after lifting the other does not scroll or tap.
    		if (m_bLastMultiple == false)
    		{
    			m_GestureDetector.onTouchEvent(event);
    		}
    		m_iLastAngle = NOT_A_ANGLE;
    		m_bLastMultiple = false;
    		m_bBending = false;
    		m_bRotating = false;
    	}
     
     	return true; 
    }
    
    
    /**
     * Both tap handlers ignore, yet consume, taps above a row taken from the engine's glToPixel
     * result: its low 16 bits, read as a signed short and clamped at 0, give the pixel y. Other
     * taps are turned into lon/lat by the engine; a double tap zooms in there, a confirmed single
     * tap animates the map there.
     */
    private class DoubleClickDetecter implements GestureDetector.OnDoubleTapListener
	{
		@Override
		public boolean onDoubleTap(MotionEvent e) 
		{
			if (e.getPointerCount() >= 2)
			{
				return false;
			}

			int y = (int)e.getY();
			int sxy = M3DEngine.glToPixel(0, 2*getHeight(), 0);
			int miny = Math.max(0, (short)(sxy & 0xffff));
			if (y < miny)
			{
				return true;
			}

			int[] lonlat = new int[2];
			MapCoordinate coor = new MapCoordinate();
			M3DEngine.pixelToLonLat((int)e.getX(), y, lonlat);
			coor.x = lonlat[0];
			coor.y = lonlat[1];
			m_MapCtrl.zoomIn(coor);
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) 
		{
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) 
		{
			if (e.getPointerCount() >= 2)
			{
				return false;
			}

			int y = (int)e.getY();
			int sxy = M3DEngine.glToPixel(0, 2*getHeight(), 0);
			int miny = Math.max(0, (short)(sxy & 0xffff));
			if (y < miny)
			{
				return true;
			}

			int[] lonlat = new int[2];
			MapCoordinate coor = new MapCoordinate();
			M3DEngine.pixelToLonLat((int)e.getX(), y, lonlat);
			coor.x = lonlat[0];
			coor.y = lonlat[1];
			m_MapCtrl.animateTo(coor);
			return true;
		}	
	}
	
	private class TouchGestureDetecter implements GestureDetector.OnGestureListener
	{

		@Override
		public boolean onDown(MotionEvent e) 
		{
			// Returning true from onDown lets the detector go on to report scroll and fling for
			// the gesture.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) 
		{
			if (e1.getPointerCount() >= 2 || e2.getPointerCount() >= 2)
			{
				return false;
			}
			MapCoordinate center = m_MapCtrl.getCenterRef();
			ScrCoordinate centerscr = m_Proj.toPixels(center.x, center.y);
			
			// Velocity divided by 16 becomes a pixel offset; the target is the screen center moved
			// against the fling, e.g. velocityX 800 moves it 50 px left.
			short lx = (short)(velocityX/16);
			short ly = (short)(velocityY/16);
			MapCoordinate despoint = m_Proj.fromPixels(centerscr.x - lx, centerscr.y - ly);
			m_MapCtrl.decelerateAnimateTo(despoint);
			
			requestRender();
			
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) 
		{
			if (e1.getPointerCount() >= 2 || e2.getPointerCount() >= 2)
			{
				return false;
			}
			// Any running animation is stopped before moving by the scroll distance.
			m_MapCtrl.stopAnimation(false);
			m_MapCtrl.scrollBy((int)distanceX, (int)distanceY);
			requestRender();
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {}

		@Override
		public boolean onSingleTapUp(MotionEvent e) 
		{
			return false;
		}
	}
}
