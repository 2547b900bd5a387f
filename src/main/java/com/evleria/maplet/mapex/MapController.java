/*
 * Keeps the map view's state (a focus coordinate, a zoom held by MapZoomer, an in-plane angle held
 * by MapRotator and a 3D angle read from M3DController) and changes it either at once or through
 * animations. Each setter mutates that state and then notifies the listener list for its kind of
 * change. animateTo builds a MapAnimator from the current state to a target. Repeated
 * stepAnimation calls then apply each interpolated frame through setCenter, setZoomVal, rotate and
 * the controller's setAngle. At the end it clears the dirty flag and sends an optional Message.
 * The constructor registers this object with the 3D controller so that its angle changes reach the
 * 3D listeners.
 */
package com.evleria.maplet.mapex;

import android.os.Message;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.evleria.m3d.M3DController;
import com.evleria.m3d.M3DSurface;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapWindow;
import com.evleria.maplet.mapex.MapAnimator.MapAnimatCoordinate;

import java.util.ArrayList;
import java.util.List;

public class MapController implements M3DController.AngleListener
{
	public interface MapStatusListener
	{
		void onMapStatusChanged(int type, int val);
	}

	MapRotator				m_Rotator			= new MapRotator();
	private MapZoomer		m_Zoomer;
	private MapWindow		m_Window;
	private MapProjection	m_Projection;

	private MapCoordinate	m_Focus;

	private M3DSurface		m_Surface;
	M3DController			m_3DController;

	/**
	 * Non-null only while an animation is pending; it is replaced by animateTo and cleared by
	 * stopAnimation or when stepAnimation reaches the end.
	 */
	private MapAnimator					m_Animator;
	/**
	 * Reused output buffer that the animator fills for every frame and for the end state, so
	 * stepping allocates nothing.
	 */
	private MapAnimatCoordinate			m_InterpolatPoint;
	/**
	 * Set when animateTo starts and cleared by clean() once the animation finishes; isDirty
	 * reports it.
	 */
	private boolean						m_bDirty;
	private Message						m_AnimationEndMsg;

	private Interpolator				m_ADInter			= new AccelerateDecelerateInterpolator();
	private Interpolator				m_DInter			= new DecelerateInterpolator();

	/**
	 * Bit flags that can be OR-ed together for registerStatusListener and
	 * unRegisterStatusListener; ALL is the OR of the four flags.
	 */
	public static final int	LISTENER_TYPE_FOCUS	= 0x00000001;
	public static final int	LISTENER_TYPE_ROTATE= 0x00000002;
	public static final int	LISTENER_TYPE_ZOOM	= 0x00000004;
	public static final int	LISTENER_TYPE_3D	= 0x00000008;
	public static final int	LISTENER_TYPE_ALL	= 0x0000000F;

	List<MapStatusListener>	m_FocusListenerList;
	List<MapStatusListener>	m_RotateListenerList;
	List<MapStatusListener>	m_ZoomListenerList;
	List<MapStatusListener>	m_DAngleListenerList;

	/**
	 * Four entries indexed by map grade (COUNTRY 0 through STREET 3), handed to the MapZoomer
	 * constructor and read by getZoom.
	 */
	public int[]			m_piMapGradeZoomIndex;

	public MapController(int cenlon, int cenlat, int zoom, String datadir,
			MapWindow win, M3DSurface surface, M3DController d3cont)
	{
		m_Window = win;
		m_Surface = surface;
		m_3DController = d3cont;

		m_Focus = new MapCoordinate(cenlon, cenlat);
		m_piMapGradeZoomIndex = new int[4];
		m_Zoomer = new MapZoomer(datadir, m_piMapGradeZoomIndex, zoom);
		// The projection is given the same focus, rotator and zoomer objects that this controller
		// later mutates.
		m_Projection = new MapProjection(win, m_Focus, m_Rotator, m_Zoomer);
		m_InterpolatPoint = new MapAnimatCoordinate();

		m_FocusListenerList = new ArrayList<MapController.MapStatusListener>();
		m_RotateListenerList = new ArrayList<MapController.MapStatusListener>();
		m_ZoomListenerList = new ArrayList<MapController.MapStatusListener>();
		m_DAngleListenerList = new ArrayList<MapController.MapStatusListener>();

		m_3DController.registerAngleListener(this);
	}

	private static final int	LONLEFT	= 65700000 * 4;
	private static final int	LONRIGHT	= 120600000 * 4;

	private static final int	LATBOTTOM	= 2700000 * 4;
	private static final int	LATTOP		= 47700000 * 4;
	/**
	 * True when either coordinate lies outside the fixed rectangle above; translate uses it to
	 * undo a pan that would leave it.
	 */
	private boolean outOfBound(int coorx, int coory)
	{
		return coorx < LONLEFT || coorx > LONRIGHT || coory < LATBOTTOM
				|| coory > LATTOP;
	}

	public float getDAngle()
	{
		return m_3DController.getAngle();
	}

	public void setDAngle(int angle)
	{
		m_3DController.setAngle(angle);
	}

	public synchronized boolean zoomIn()
	{
		if (!canZoomIn())
		{
			return false;
		}

		// A non-positive step value skips the animation, but the method still returns true.
		int zoomval = m_Zoomer.getInZoomVal();
		if (zoomval > 0)
		{
			// Animates to the new zoom around the current focus, keeping both angles.
			animateTo(m_Focus, zoomval, m_Rotator.getAngle(),
					m_3DController.getAngle(), m_ADInter, null, null);
		}
		return true;
	}

	public synchronized boolean zoomIn(MapCoordinate focus)
	{
		if (!canZoomIn())
		{
			return false;
		}

		int zoomval = m_Zoomer.getInZoomVal();
		if (zoomval > 0)
		{
			animateTo(focus, zoomval, m_Rotator.getAngle(),
					m_3DController.getAngle(), m_ADInter, null, null);
		}
		return true;
	}

	public synchronized boolean zoomOut()
	{
		if (!canZoomOut())
		{
			return false;
		}

		int zoomval = m_Zoomer.getOutZoomVal();
		if (zoomval > 0)
		{
			animateTo(m_Focus, zoomval, m_Rotator.getAngle(),
					m_3DController.getAngle(), m_ADInter, null, null);
		}
		return true;
	}

	public boolean scaleBy(double fact)
	{
		// A factor above 1 shrinks the zoom value, so it is refused at the minimum; a factor below
		// 1 is refused at the maximum.
		if (fact > 1 && m_Zoomer.getZoomVal() <= m_Zoomer.getMinZoom())
		{
			return false;
		}
		else if (fact < 1 && m_Zoomer.getZoomVal() >= m_Zoomer.getMaxZoom())
		{
			return false;
		}
		else
		{
			// Scales through a factor of 100 and then truncates, e.g. zoom 300 with fact 1.5 gives
			// 30000 / 1.5 = 20000, then 200.
			double zoomval = m_Zoomer.getZoomVal() * 100;
			zoomval /= fact;
			if (!m_Zoomer.setZoomVal((int) (zoomval / 100)))
			{
				return false;
			}
			else
			{
				dispatchZoomChanged();
				return true;
			}
		}
	}

	public boolean setZoomVal(int zoom)
	{
		// An unchanged value reports success without notifying listeners.
		if (m_Zoomer.getZoomVal() == zoom)
		{
			return true;
		}
		else
		{
			if (!m_Zoomer.setZoomVal(zoom))
			{
				return false;
			}
			else
			{
				dispatchZoomChanged();
				return true;
			}
		}
	}

	public synchronized boolean setZoom(int zoom)
	{
		// Clamps the index into 0..count-1, so 99 with 20 levels becomes 19.
		if (zoom > m_Zoomer.getZoomCnt() - 1)
		{
			zoom = m_Zoomer.getZoomCnt() - 1;
		}
		else if (zoom < 0)
		{
			zoom = 0;
		}

		// Returns false when the clamped index equals the current one, and no event is sent.
		if (zoom == m_Zoomer.getZoomIndex())
		{
			return false;
		}
		else
		{
			m_Zoomer.setZoomIndex(zoom);
			dispatchZoomChanged();
			return true;
		}
	}

	public synchronized boolean setCenter(int lon, int lat)
	{
		// Compares before the reduction, so the remainders are stored. Java's % keeps the sign, so
		// negative inputs stay negative.
		if (m_Focus.x != lon || m_Focus.y != lat)
		{
			m_Focus.x = lon % (3600000 * 180);
			m_Focus.y = lat % (3600000 * 90);
			dispatchFocusChanged();
		}
		return true;
	}

	public synchronized boolean translate(int dx, int dy)
	{
		int currFx = m_Focus.x;
		int currFy = m_Focus.y;
		if (!m_Rotator.m_bRotate)
		{
			// Pans in proportion to the zoom value, with a factor of 4 for y and 5 for x. For
			// example zoom 10 with dx 3 moves x by 150. Screen y grows downward, so it is
			// subtracted.
			m_Focus.y = m_Focus.y - m_Zoomer.getZoomVal() * dy * 4 ;
			m_Focus.x = m_Focus.x + m_Zoomer.getZoomVal() * dx * 5 ;
			// Wraps x back by a full turn of 3600000 * 360 once it passes 3600000 * 180.
			if (m_Focus.x > (3600000 * 180))
			{
				m_Focus.x -= (3600000 * 360);
			}
		}
		else
		{
			// Rotated panning treats m_iCos and m_iSin as sine and cosine scaled by 1024. Below
			// zoom 2048 the whole product is shifted right by 10, keeping the fraction. At higher
			// zooms the product could overflow int, so it is computed in floating point and
			// truncated after being scaled by zoom.
			if (m_Zoomer.getZoomVal() < 2048)
			{
				m_Focus.x += ((m_Rotator.m_iCos * dx - m_Rotator.m_iSin * dy)
						* m_Zoomer.getZoomVal() * 5) >> 10;
				m_Focus.y -= ((m_Rotator.m_iSin * dx + m_Rotator.m_iCos * dy)
						* m_Zoomer.getZoomVal() * 4) >> 10;
			}
			else
			{
				m_Focus.x += (int) ((m_Rotator.m_iCos * dx / 1024.0 - m_Rotator.m_iSin
						* dy / 1024.0) * m_Zoomer.getZoomVal() * 5);
				m_Focus.y -= (int) ((m_Rotator.m_iSin * dx / 1024.0 + m_Rotator.m_iCos
						* dy / 1024.0) * m_Zoomer.getZoomVal() * 4);
			}
		}

		// A pan that leaves the rectangle is undone silently. No event is sent, yet the method
		// still returns true.
		if (outOfBound(m_Focus.x, m_Focus.y))
		{
			m_Focus.x = currFx;
			m_Focus.y = currFy;
		}
		else
		{
			dispatchFocusChanged();
		}
		return true;
	}

	/**
	 * A repeated angle returns early with no event. With ajust set, angle 0 switches rotation off
	 * entirely; animation frames use this so that ending at 0 leaves the map unrotated.
	 */
	private synchronized boolean rotate(int angle, boolean ajust)
	{
		if (angle == m_Rotator.m_iAngle)
		{
			return true;
		}
		else
		{
			if (ajust && angle == 0)
			{
				m_Rotator.setStat(false, 0);
			}
			else
			{
				m_Rotator.setStat(true, angle);
			}
			dispatchRotationAngleChanged();
			return true;
		}
	}

	public boolean rotate(int angle)
	{
		// Passes ajust false, so rotating to 0 here keeps the rotated state switched on.
		return rotate(angle, false);
	}

	public synchronized boolean closeRotate()
	{
		if (m_Rotator.m_bRotate)
		{
			m_Rotator.setStat(false, 0);
			dispatchRotationAngleChanged();
		}
		return true;
	}

	public synchronized boolean canZoomIn()
	{
		return m_Zoomer.canZoomIn();
	}

	public synchronized boolean canZoomOut()
	{
		return m_Zoomer.canZoomOut();
	}

	public void getCenter(MapCoordinate pLonLat)
	{
		// Copies the focus into the caller's object and ignores null.
		if (pLonLat != null)
		{
			pLonLat.x = m_Focus.x;
			pLonLat.y = m_Focus.y;
		}
	}

	/**
	 * Returns the live focus object, so writes through it move the map without any listener being
	 * notified.
	 */
	public MapCoordinate getCenterRef()
	{
		return m_Focus;
	}

	public MapRotator getRotator()
	{
		return m_Rotator;
	}

	public double getZoomVal()
	{
		return m_Zoomer.getZoomVal();
	}

	public int getZoomIndex()
	{
		return m_Zoomer.getZoomIndex();
	}

	public int getZoom(HelloMap.MapGrade grade)
	{
		// Any grade not listed keeps index 0.
		int index = 0;
		switch (grade)
		{
		case COUNTRY:
			index = 0;
			break;
		case PROVIENCE:
			index = 1;
			break;
		case CITY:
			index = 2;
			break;
		case STREET:
			index = 3;
			break;
		default:
			break;
		}
		return m_piMapGradeZoomIndex[index];
	}

	public int getRotateAngle()
	{
		return m_Rotator.m_iAngle;
	}

	public boolean isRotating()
	{
		return m_Rotator.m_bRotate;
	}

	/**
	 * Each flag set in type adds the listener to that kind's list, so one listener can be in
	 * several lists. The contains check keeps it from being added twice to the same list.
	 */
	public synchronized void registerStatusListener(MapStatusListener lis, int type)
	{
		if ((type & LISTENER_TYPE_FOCUS) != 0)
		{
			if (!m_FocusListenerList.contains(lis))
				m_FocusListenerList.add(lis);
		}
		if ((type & LISTENER_TYPE_ROTATE) != 0)
		{
			if (!m_RotateListenerList.contains(lis))
				m_RotateListenerList.add(lis);
		}
		if ((type & LISTENER_TYPE_ZOOM) != 0)
		{
			if (!m_ZoomListenerList.contains(lis))
				m_ZoomListenerList.add(lis);
		}
		if ((type & LISTENER_TYPE_3D) != 0)
		{
			if (!m_DAngleListenerList.contains(lis))
			{
				m_DAngleListenerList.add(lis);
			}
		}
	}

	public synchronized void unRegisterStatusListener(MapStatusListener lis, int type)
	{
		if ((type & LISTENER_TYPE_FOCUS) != 0)
		{
			m_FocusListenerList.remove(lis);
		}
		if ((type & LISTENER_TYPE_ROTATE) != 0)
		{
			m_RotateListenerList.remove(lis);
		}
		if ((type & LISTENER_TYPE_ZOOM) != 0)
		{
			m_ZoomListenerList.remove(lis);
		}
		if ((type & LISTENER_TYPE_3D) != 0)
		{
			m_DAngleListenerList.remove(lis);
		}
	}

	/**
	 * Dispatch methods iterate the lists directly and are not synchronized, unlike registration.
	 */
	public void dispatchRotationAngleChanged()
	{
		for (MapStatusListener lis : m_RotateListenerList)
		{
			lis.onMapStatusChanged(LISTENER_TYPE_ROTATE, m_Rotator.m_iAngle);
		}
	}

	public void dispatchFocusChanged()
	{
		// Focus events carry 0; listeners must read the centre themselves.
		for (MapStatusListener listener : m_FocusListenerList)
			listener.onMapStatusChanged(LISTENER_TYPE_FOCUS, 0);
	}

	public void dispatchZoomChanged()
	{
		for (MapStatusListener lis : m_ZoomListenerList)
		{
			lis.onMapStatusChanged(LISTENER_TYPE_ZOOM, m_Zoomer.getZoomVal());
		}
	}

	public void dispatchDAngleChanged()
	{
		for (MapStatusListener lis : m_DAngleListenerList)
		{
			lis.onMapStatusChanged(LISTENER_TYPE_3D, (int)m_3DController.getAngle());
		}
	}

	public Projection getProjection()
	{
		return m_Projection;
	}

	/*
	 * Animation section
	 */
	public void animateToNDAngle(int nAngle, int dAngle)
	{
		animateTo(m_Focus, m_Zoomer.getZoomVal(), nAngle, dAngle, m_ADInter,
				null, null);
	}

	public void animateToNAngle(int nAngle)
	{
		animateTo(m_Focus, m_Zoomer.getZoomVal(), nAngle,
				m_3DController.getAngle(), m_ADInter, null, null);
	}

	public void animateToDAngle(int dAngle)
	{
		animateTo(m_Focus, m_Zoomer.getZoomVal(), m_Rotator.getAngle(), dAngle,
				m_ADInter, null, null);
	}

	public void animateTo(MapCoordinate point)
	{
		int zoomval = m_Zoomer.getZoomVal();
		animateTo(point, zoomval, m_Rotator.getAngle(),
				m_3DController.getAngle(), m_ADInter, null, null);
	}

	public void animateTo(MapCoordinate point, Message message)
	{
		int zoomval = m_Zoomer.getZoomVal();
		animateTo(point, zoomval, m_Rotator.getAngle(),
				m_3DController.getAngle(), m_ADInter, null, message);
	}

	public void animateTo(MapCoordinate point, Runnable runnable)
	{
		int zoomval = m_Zoomer.getZoomVal();
		animateTo(point, zoomval, m_Rotator.getAngle(),
				m_3DController.getAngle(), m_ADInter, runnable, null);
	}

	public void animateTo(MapCoordinate point, int zoom)
	{
		animateTo(point, zoom, m_Rotator.getAngle(), m_3DController.getAngle(),
				m_ADInter, null, null);
	}

	public void decelerateAnimateTo(MapCoordinate point)
	{
		int zoomval = m_Zoomer.getZoomVal();
		animateTo(point, zoomval, m_Rotator.getAngle(),
				m_3DController.getAngle(), m_DInter, null, null);
	}

	public void animateTo(MapCoordinate point, float zoom, float nangle, float dangle,
			Interpolator iter, Runnable runnable, Message message)
	{
		// Drops any running animation where it stands, without jumping to its end and without
		// sending its message.
		stopAnimation(false);
		m_AnimationEndMsg = message;

		// The duration stays 1000 ms when neither position nor zoom changes, for example when only
		// an angle is animated.
		int durtime = 1000;
		int zoomtime = 0;
		int zoomval = m_Zoomer.getZoomVal();
		if (zoomval != zoom)
		{
			// A zoom change adds 10000 under the square root below.
			zoomtime = 10000;
		}
		if (point.x != m_Focus.x || point.y != m_Focus.y || zoomval != zoom)
		{
			ScrCoordinate scrp = m_Projection.toPixels(point.x, point.y);
			ScrCoordinate censcr = m_Projection.toPixels(m_Focus.x, m_Focus.y);
			// Duration is 5 times the square root of the squared pixel distance plus zoomtime,
			// capped at 2000. A 100 px move alone gives 500 ms. The same move with a zoom change
			// gives 5 * sqrt(20000), about 707 ms.
			durtime = (int) Math
					.min(
							2000,
							5 * Math
									.sqrt((scrp.x - censcr.x)
											* (scrp.x - censcr.x)
											+ (scrp.y - censcr.y)
											* (scrp.y - censcr.y) + zoomtime));
		}

		// Starts from the current rotator angle even when rotation is switched off.
		MapAnimatCoordinate start = new MapAnimatCoordinate(m_Focus.x, m_Focus.y,
				zoomval, m_Rotator.m_iAngle, m_3DController.getAngle());
		MapAnimatCoordinate end = new MapAnimatCoordinate(point.x, point.y, zoom,
				nangle, dangle);
		m_Animator = new MapAnimator(start, end, durtime, iter);
		m_Animator.startNow();

		m_bDirty = true;
		if (durtime > 3000)
		{
			stopAnimation(true);
			clean();
		}
		else
		{
			// Requests a frame so that rendering can begin stepping the animation.
			repaint();
		}
	}

	public MapZoomer getZoomer()
	{
		return m_Zoomer;
	}

	/**
	 * jump to next frame
	 * 
	 * @return has next frame
	 */
	public boolean stepAnimation()
	{
		// Returns false when no animation is pending.
		if (m_Animator == null)
			return false;

		// While frames remain, applies the interpolated state; each setter notifies its own
		// listeners.
		if (m_Animator.getInterpolation(m_InterpolatPoint))
		{
			setCenter((int) m_InterpolatPoint.m_iLon, (int) m_InterpolatPoint.m_iLat);
			setZoomVal((int) m_InterpolatPoint.m_iZoom);
			rotate((int) m_InterpolatPoint.m_iNAngle, true);
			m_3DController.setAngle((int) m_InterpolatPoint.m_i3DAngle);
			return true;
		}
		else
		{
			// On the last step applies the exact end state, so truncation in earlier frames does
			// not leave the view short of the target.
			m_Animator.getEnd(m_InterpolatPoint);
			setCenter((int) m_InterpolatPoint.m_iLon, (int) m_InterpolatPoint.m_iLat);
			setZoomVal((int) m_InterpolatPoint.m_iZoom);
			rotate((int) m_InterpolatPoint.m_iNAngle, true);
			m_3DController.setAngle((int) m_InterpolatPoint.m_i3DAngle);
			clean();
			m_Animator = null;

			if (m_AnimationEndMsg != null)
			{
				try
				{
					// Any exception from delivering the end message is swallowed, so stepping
					// still returns false normally.
					m_AnimationEndMsg.sendToTarget();
				}
				catch (Exception e)
				{
				}
			}
			return false;
		}
	}

	public void stopAnimation(boolean jumpToFinish)
	{
		// Jumping applies the end state but neither clears the dirty flag nor sends the end
		// message.
		if (jumpToFinish && m_Animator != null)
		{
			m_Animator.getEnd(m_InterpolatPoint);
			setCenter((int) m_InterpolatPoint.m_iLon, (int) m_InterpolatPoint.m_iLat);
			setZoomVal((int) m_InterpolatPoint.m_iZoom);
			rotate((int) m_InterpolatPoint.m_iNAngle, true);
			m_3DController.setAngle((int) m_InterpolatPoint.m_i3DAngle);
		}

		m_Animator = null;
	}

	public void scrollBy(int x, int y)
	{
		// Takes the window centre shifted by (x, y) and writes its map coordinate straight into
		// the focus.
		int desx = m_Window.m_iStartX + m_Window.m_iWindowWidth / 2 + x;
		int desy = m_Window.m_iStartY + m_Window.m_iWindowHeight / 2 + y;
		m_Projection.fromPixels(desx, desy, m_Focus);
		dispatchFocusChanged();
	}

	void repaint()
	{

		// Only asks the surface to render; drawing happens on the surface's own schedule.
		m_Surface.requestRender();
	}

	public boolean isDirty()
	{
		return m_bDirty;
	}

	void clean()
	{
		m_bDirty = false;
	}

	/**
	 * Called back by the 3D controller after registration in the constructor. The angle argument
	 * is ignored, and the listeners receive the controller's current angle truncated to int.
	 */
	@Override
	public void onAngleChanged(int angle)
	{
		dispatchDAngleChanged();
	}
}
