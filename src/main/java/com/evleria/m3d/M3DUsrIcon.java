/*
 * Keeps a list of user point icons on a View and paints them over the 3D map. Points are added,
 * moved, re-iconed and removed under the object's monitor. Ids come from one counter that addPline
 * also uses. The onRender layer callback posts an invalidate, so onDraw later projects each point
 * through M3DEngine.lonlatToPixel and draws its drawable centred at the returned screen position.
 */
package com.evleria.m3d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapObj;
import com.evleria.maplet.mapex.MapPointEx;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class M3DUsrIcon extends View implements M3DSurface.M3DLayer {
	
	Paint paint = null;

	public M3DUsrIcon(Context context, M3DIcons mgr) {
		super(context);
		paint = new Paint();
	}
	
	/**
	 * Incremented before each use, so the first id is 1 and 0 is never handed out; the update
	 * methods use -1 to mean no point matched.
	 */
	private int objID = 0;
	private static class UsrPoint extends MapPointEx {
		Drawable icon;
		int id;
		int z;
	}
	List<UsrPoint> usrPointList = new ArrayList<UsrPoint>();

	/**
	 * The drawable is stored as given and its bounds are not touched, so where it lands relative
	 * to the point depends on bounds the caller set.
	 */
	public synchronized int addPoint(int x, int y, short z, int i_obj_type, String disc, Drawable drawable) {
		objID ++;
		UsrPoint up = new UsrPoint();
		up.m_ID = i_obj_type;
		up.m_pName = disc;
		up.id = objID;
		up.m_pLonLatx = x;
		up.m_pLonLaty = y;
		up.z = z;
		up.icon = drawable;
		usrPointList.add(up);
		return objID;
	}

	public synchronized int addPoint(int x, int y, short z, int i_obj_type, String disc, int modid) {
		objID ++;
		UsrPoint up = new UsrPoint();
		up.m_ID = i_obj_type;
		up.m_pName = disc;
		up.id = objID;
		up.m_pLonLatx = x;
		up.m_pLonLaty = y;
		up.z = z;
		up.icon = getResources().getDrawable(modid);
		if(up.icon != null) {
        	// Bounds centred on the origin put the icon's centre on the point after onDraw
        	// translates to it; a 32x24 icon gets bounds (-16,-12,16,12).
        	up.icon.setBounds(-up.icon.getIntrinsicWidth()/2, -up.icon.getIntrinsicHeight()/2,up.icon.getIntrinsicWidth()/2, up.icon.getIntrinsicHeight()/2);
        }
		usrPointList.add(up);
		return objID;
	}
	
	/**
	 * Linear search by id; only the first match is changed, returning nID, else -1.
	 */
	public synchronized  int updatePointXY(int nID , int ilon, int ilat, short z) {
		for (UsrPoint p:usrPointList) {
			if(p.id == nID)
			{
				p.m_pLonLatx = ilon;
				p.m_pLonLaty = ilat;
				p.z = z;
				return nID; 
			}
		}
		return -1;
	}
	
	public synchronized  int updatePointIcon(int nID, int newtype) {
		for (UsrPoint p:usrPointList) {
			if(p.id == nID)
			{
				// Resolves the resource again and re-centres it the same way addPoint does.
				p.icon = getResources().getDrawable(newtype);
				if(p.icon != null) {
		        	p.icon.setBounds(-p.icon.getIntrinsicWidth()/2, -p.icon.getIntrinsicHeight()/2,p.icon.getIntrinsicWidth()/2, p.icon.getIntrinsicHeight()/2);
		        }
				return nID; 
			}
		}
		return -1;
	}
	
	public synchronized  int updatePointIcon(int nID, Drawable icon) {
		for (UsrPoint p:usrPointList) {
			if(p.id == nID)
			{
				// Unlike the resource overload, the new drawable's bounds are not reset here.
				p.icon = icon;
				return nID; 
			}
		}
		return -1;
	}
	
	/**
	 * Only the id is taken under the lock, and the polyline goes to M3DEngine rather than
	 * usrPointList, so removeObj and removeAllObjs do not remove it.
	 */
	public int addPline(int[] x, int[] y, short[] z, String disc, int type) {
		int id;
		synchronized (this) {
			objID ++;
			id = objID;
		}
		M3DEngine.addPline(x, y, z, disc, type, id);
		return id;
	}

	public synchronized  void removeAllObjs() {
		// Only points are cleared; the id counter keeps counting, so old ids are never reused.
		usrPointList.clear();
	}
	
	public synchronized  boolean removeObj(int objID) {
		// An index loop lets the match be removed by index and the loop exit at once; the
		// parameter hides the objID field.
		for (int i = 0; i < usrPointList.size(); i++) {
			UsrPoint p = usrPointList.get(i);
			if(p.id == objID)
			{
				usrPointList.remove(i);
				return true; 
			}
		}
		return false;
	}
	
	
	@Override
	public synchronized void onDraw(Canvas canvas) {
		int wh = this.getHeight();
		int ww = this.getWidth();
		// Takes the low 16 bits of the packed result as a screen y and clamps it to at least 0;
		// icons projected above this row are skipped.
		short miny = (short) (M3DEngine.glToPixel(0, wh*2, 0) & 0xffff);
		miny = (short) Math.max(0, miny);
		for (int i = 0; i < usrPointList.size(); i++) {
			UsrPoint p = usrPointList.get(i);
			if(p == null || p.icon == null) {
				continue;
			}
			int sxy = M3DEngine.lonlatToPixel(p.m_pLonLatx, p.m_pLonLaty, p.z);
			// The short casts sign-extend each 16-bit half, so off-screen negatives survive:
			// 0xFFF60064 gives x = -10, y = 100, which fails the x < 0 test.
			int x = (short) (sxy >> 16);
			int y = (short) (sxy & 0x0000ffff);
			if(y < miny || y > wh || x < 0 || x > ww) {
				continue;
			}
			// save and restore keep each translate from adding onto the next icon's position.
			canvas.save();
			canvas.translate(x, y);
			p.icon.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public void beforeRender(GL10 gl) {
	}

	@Override
	public void onRender(GL10 gl, int ret) {
		// postInvalidate may be called from any thread, so the view repaints on the UI thread
		// after each render.
		this.postInvalidate();
	}

	@Override
	public void onRenderReady(GL10 gl) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	/**
	 * Synchronized, so it reads the point list under the same lock as point edits.
	 */
	public synchronized void getData(MapEnvelope env, int datatype, int DisMin,
			List<MapObj> res) {
		// Only the envelope filters points; datatype and DisMin are not read.
		for(UsrPoint point:usrPointList) {
			if(env.include(point.m_pLonLatx, point.m_pLonLaty)) {
				res.add(point);
			}
		}
	}

}
