/*
 * Draws map text labels on a view laid over the 3D surface, rebuilding them on a background
 * thread. Render callbacks post delayed messages to a handler; the handler sets a request flag and
 * wakes the worker, which reads a packed little-endian record list from the engine, reconciles it
 * with two name-keyed maps of point and polyline labels, lays them out against a shared list of
 * occupied rectangles, and posts a redraw. onDraw and the worker share the maps, synchronising on
 * a map while they walk it. A change of zoom value drops all cached labels.
 */
package com.evleria.m3d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class M3DLabelLayer extends View implements M3DSurface.M3DLayer
{
	/**
	 * Time the last rebuild finished; onRender uses it to choose the delay before the next one.
	 */
	private long updateTime = 0;

	private M3DIcons iconMgr = null;
	private M3DSurface surface = null;
	
	private Map<String, M3DPointLabel> pointLabelList = new HashMap<String, M3DPointLabel>();
	private Map<String, M3DPlineLabel> plineLabelList = new HashMap<String, M3DPlineLabel>();
	
	/**
	 * Zoom value the cached labels were built at; a different value discards them all.
	 */
	private int labelCacheZoom;
	
	/**
	 * Rectangles claimed during layout; cleared at the start of each rebuild and returned by
	 * getContextRects.
	 */
	private List<LabelRect> curRectList = new ArrayList<LabelRect>();
	
	private Handler datahandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The flag is set before notify so a worker not yet waiting still sees the request.
			dataReq = 1;
			synchronized(dataCond)
			{
				dataCond.notify();
			}
		}
	};
	
	private volatile boolean isRunning = false;
	private volatile int dataReq = 0;
	private Object dataCond = new Object();
	private Thread labelDataThread = new Thread()
	{
		public void run()
		{
			isRunning = true;
			while(isRunning)
			{
				synchronized(dataCond)
				{
					// The loop guards against spurious wakeups; several requests before the worker
					// runs collapse into one rebuild, since dataReq is a flag.
					while (dataReq == 0)
					{
						try
						{
							dataCond.wait();
						}
						catch (Exception e) {}
					}
					dataReq = 0;
				}
				if (!isRunning) return;
				
				// Type mask passed to the engine; more bits are added when the zoom value is below
				// 600.
				int labeldatatype = 0x0F;	
				if (M3DEngine.getZoomValue() < 600)
				{
					labeldatatype |= 0xF0;
				}
				
				byte[] data = M3DEngine.getLabelContext(labeldatatype);
				
				// No data means no labels: everything is recycled and the view redrawn.
				if (data == null) 
				{
					synchronized(pointLabelList)
					{
						for (M3DPointLabel pl : pointLabelList.values())
						{
							pl.recycle();
						}
						pointLabelList.clear();
					}
					synchronized(plineLabelList)
					{
						for (M3DPlineLabel pl : plineLabelList.values())
						{
							pl.recycle();
						}
						plineLabelList.clear();
					}
					postInvalidate();
					continue;
				}
				curRectList.clear();
								
				int ww = surface.getWidth();
				int wh = surface.getHeight();
				
				// Points and lines use different top limits, from glToPixel at twice the height
				// and at the height; each takes the low 16 bits as a signed short, clamped at 0.
				int sxy = M3DEngine.glToPixel(0, 2*wh, 0);
				int minyp = Math.max(0, (short)(sxy & 0xffff));
				sxy = M3DEngine.glToPixel(0, wh, 0);
				int minyl = Math.max(0, (short)(sxy & 0xffff));
									
				// Every existing key starts as a deletion candidate; each record matching a label
				// removes its name, and leftovers are recycled after parsing.
				List<String> pointKeysTobeDel;
				synchronized(pointLabelList)
				{
					pointKeysTobeDel = new ArrayList<String>(pointLabelList.keySet());
				}
				List<String> plineKeysTobeDel;
				synchronized(plineLabelList)
				{
					plineKeysTobeDel = new ArrayList<String>(plineLabelList.keySet());
				}
				
				// At the same zoom, polyline labels are reset so the records can refill their
				// coordinates; otherwise all labels are recycled and the candidate lists emptied.
				if (labelCacheZoom == M3DEngine.getZoomValue())
				{
					synchronized(plineLabelList)
					{
						Iterator<M3DPlineLabel> plineIt = plineLabelList.values().iterator();
						M3DPlineLabel label;
						while (plineIt.hasNext())
						{
							label = plineIt.next();
							label.reset();
						}
					}
				}
				else
				{
					plineKeysTobeDel.clear();
					synchronized(plineLabelList)
					{
						Iterator<M3DPlineLabel> plineIt = plineLabelList.values().iterator();
						M3DPlineLabel label;
						while (plineIt.hasNext())
						{
							label = plineIt.next();
							label.recycle();
						}
						plineLabelList.clear();
					}
					
					pointKeysTobeDel.clear();
					synchronized(pointLabelList)
					{
						Iterator<M3DPointLabel> pointIt = pointLabelList.values().iterator();
						M3DPointLabel label;
						while (pointIt.hasNext())
						{
							label = pointIt.next();
							label.recycle();
						}
						pointLabelList.clear();
					}
		
					labelCacheZoom = M3DEngine.getZoomValue();
				}
				
				String name;
				int r;
				int g;
				int b;
				int pos;
				int lon;
				int lat;
				short econt;
				int iconid;
				int sz;
				int font;
				
				ByteBuffer buffer = ByteBuffer.wrap(data);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				// Point record (type 1): length byte n, n UTF-16 chars, font byte, lon and lat
				// ints, three colour bytes, icon short, econt short, i.e. 16 bytes after the name.
				// Polyline record (type 0): length, chars, font, two colour triples, a count int
				// and count lon/lat int pairs; e.g. count 3 adds 24 bytes.
				while (buffer.hasRemaining())
				{
					int type = buffer.get();
					if (1 == type)
					{
						sz = buffer.get();
						name = null;
						if (sz != 0)
						{
							char[] cname = new char[sz];
							for (int k = 0; k < sz; k++)
							{
								cname[k] = buffer.getChar();
							}
							name = new String(cname);
						}
						
						if (name == null || name.length() == 0)
						{
							// Skips font plus the 15 remaining bytes of an unnamed point record.
							buffer.position(buffer.position() + 16);
							continue;
						}
						
						font = buffer.get();
						if (font <= 0)
						{
							buffer.position(buffer.position() + 15);
							continue;
						}
						// An existing point label is kept as it is and only spared from deletion.
						if (pointLabelList.get(name) != null)
						{
							pointKeysTobeDel.remove(name);
							buffer.position(buffer.position() + 15);
							continue;
						}
						
						lon = buffer.getInt();
						lat = buffer.getInt();
						r = buffer.get();
						// Java bytes are signed; adding 256 maps -1 back to 255.
						if (r < 0) r += 256;
						g = buffer.get();
						if (g < 0) g += 256;
						b = buffer.get();
						if (b < 0) b += 256;
						
						iconid = buffer.getShort();
						econt = buffer.getShort();

			            // The icon is null when the engine's icon id has no file.
			            M3DPointLabel label = new M3DPointLabel(name, econt, font, iconMgr.getIcon(iconid), Color.rgb(r, g, b));
			            label.setLonLat(lon, lat);
			            synchronized (pointLabelList)
						{
							pointLabelList.put(name, label);
						}
					}
					else if (0 == type)
					{
						sz = buffer.get();
						name = null;
						if (sz != 0)
						{
							char[] cname = new char[sz];
							for (int k = 0; k < sz; k++)
							{
								cname[k] = buffer.getChar();
							}
							name = new String(cname);
						}
						
						if (name == null || name.length() == 0)
						{
							// Skips font and both colour triples, then the coordinate pairs by
							// their count.
							buffer.position(buffer.position() + 7);
							pos = buffer.getInt();
							buffer.position(buffer.position() + pos*8);
							continue;
						}
						
						font = buffer.get();
						if (font <= 0)
						{
							buffer.position(buffer.position() + 6);
							pos = buffer.getInt();
							buffer.position(buffer.position() + pos*8);
							continue;
						}
						
						int tr = buffer.get();
						if (tr < 0) tr += 256;
						int tg = buffer.get();
						if (tg < 0) tg += 256;
						int tb = buffer.get();
						if (tb < 0) tb += 256;
						
						r = buffer.get();
						if (r < 0) r += 256;
						g = buffer.get();
						if (g < 0) g += 256;
						b = buffer.get();
						if (b < 0) b += 256;
						
						pos = buffer.getInt();
						int[] lons = new int[pos];
						int[] lats = new int[pos];
						for (int i = 0; i < pos; i++)
						{
							lons[i] = buffer.getInt();
							lats[i] = buffer.getInt();
						}
						
						M3DPlineLabel label = plineLabelList.get(name);
						// Records sharing a name add their coordinate runs to one label.
						if (label != null)
						{
							label.addLonLats(lons, lats);
							plineKeysTobeDel.remove(name);
							continue;
						}
						label = new M3DPlineLabel(name, font, r, g, b, Color.rgb(tr,tg,tb));
						label.addLonLats(lons, lats);
						synchronized(plineLabelList)
						{
							plineLabelList.put(name, label);
						}
					}
				}
				
				synchronized(pointLabelList)
				{
					for (String pn : pointKeysTobeDel)
					{
						M3DPointLabel pl = pointLabelList.remove(pn);
						if (null != pl)
						{
							pl.recycle();
						}
					}
				}
				synchronized(plineLabelList)
				{
					for (String pn : plineKeysTobeDel)
					{
						M3DPlineLabel pl = plineLabelList.remove(pn);
						if (null != pl)
						{
							pl.recycle();
						}
					}
				}
				
				// Point icons register their rectangles first, then lines are placed against the
				// list, then points reset their positions against it.
				synchronized(pointLabelList)
				{
					for (M3DPointLabel pl : pointLabelList.values())
					{
						pl.registIconPos(ww, wh, minyp, curRectList);
					}
				}
				synchronized(plineLabelList)
				{
					for (M3DPlineLabel pl : plineLabelList.values())
					{
						pl.buildLonLat();
						pl.buildLabelCoordinate(labelCacheZoom, ww, wh, minyl, curRectList);
					}
				}
				synchronized(pointLabelList)
				{
					for (M3DPointLabel pl : pointLabelList.values())
					{
						pl.resetPos(ww, wh, minyp, curRectList);
					}
				}
				
				updateTime = System.currentTimeMillis();
				postInvalidate();		
			}				
		}
	};
		
    public M3DLabelLayer(Context context, M3DSurface surf, M3DIcons iconMgr)
    {
          super(context);
          surface = surf;
          this.iconMgr = iconMgr;
          // The worker runs from construction on; requests arrive only through the handler.
          labelDataThread.start();
    }
    
    public void finalize()
    {
    	// Clears the running flag and raises a request so the worker leaves its wait and returns.
    	isRunning = false;
		dataReq = 1;
		synchronized(dataCond)
		{
			dataCond.notify();
		}
    }
    
    /**
     * Recycles and clears both maps; labelCacheZoom is left as it was.
     */
    public void reset()
    {
  		synchronized(pointLabelList)
		{
			for (M3DPointLabel pl : pointLabelList.values())
			{
				pl.recycle();
			}
			pointLabelList.clear();
		}
		synchronized(plineLabelList)
		{
			for (M3DPlineLabel pl : plineLabelList.values())
			{
				pl.recycle();
			}
			plineLabelList.clear();
		}
    }
    
    @Override
    public void onDraw(Canvas canvas)
    {
  		// Limits are computed the same way as in the worker so drawing matches layout.
  		int ww = surface.getWidth();
  		int wh = surface.getHeight();
  		
  		int sxy = M3DEngine.glToPixel(0, 2*wh, 0);
		int minyp = Math.max(0, (short)(sxy & 0xffff));
		sxy = M3DEngine.glToPixel(0, wh, 0);
		int minyl = Math.max(0, (short)(sxy & 0xffff));
  		
		synchronized(pointLabelList)
		{
			Iterator<M3DPointLabel> pointIt = pointLabelList.values().iterator();
			M3DPointLabel label;
			while (pointIt.hasNext())
			{
				label = pointIt.next();
				label.onDraw(canvas, ww, wh, minyp);
			}
		}
		
		synchronized(plineLabelList)
		{
			Iterator<M3DPlineLabel> plineIt = plineLabelList.values().iterator();
			M3DPlineLabel label;
			while (plineIt.hasNext())
			{
				label = plineIt.next();
				label.onDraw(canvas ,ww, wh, minyl);
			}
		}
    }
    
	@Override
	public void beforeRender(GL10 gl) 
	{
	}

	@Override
	public void onRender(GL10 gl, int ret) 
	{
		postInvalidate();
		// Each frame cancels the pending rebuild and schedules another: 100 ms if the last ended
		// over 600 ms ago, else 300 ms, so during continuous rendering rebuilds wait until frames
		// pause.
		datahandler.removeMessages(1);
		if (System.currentTimeMillis() - updateTime > 600)
		{
			datahandler.sendEmptyMessageDelayed(1, 100);
		}
		else
		{
			datahandler.sendEmptyMessageDelayed(1, 300);
		}
	}

	@Override
	public void onRenderReady(GL10 gl) 
	{
		// First rebuild request once rendering is ready.
		datahandler.sendEmptyMessageDelayed(1, 100);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		datahandler.sendEmptyMessageDelayed(1, 100);
	}
	
	/**
	 * Returns the live list, which the worker clears and refills.
	 */
	public List<LabelRect> getContextRects()
	{
		return curRectList;
	}
}
