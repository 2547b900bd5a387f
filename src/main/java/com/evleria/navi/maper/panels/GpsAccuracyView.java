/*
 * Draws a translucent accuracy circle and a heading arrow around the map point given to setLonLat.
 * The circle's size comes from the Location passed to setGpsStatus, and it is tilted to match the
 * map. onResume registers an orientation-sensor listener and onPause removes it. Each sensor event
 * updates nAngle and requests a redraw. If the map cannot project the point onto the screen,
 * nothing is drawn.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.ScrCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;

public class GpsAccuracyView  extends View
{
	HelloMap mapview = MainInfo.GetInstance().GetMap();
	Paint paint = new Paint();
	Paint paint1 = new Paint();
	/**
	 * Reused on every draw: mc carries the point in and LonLat2Screen writes its screen position
	 * into sc.
	 */
	MapCoordinate mc = new MapCoordinate();
	ScrCoordinate sc = new ScrCoordinate();

	Bitmap m_bmCompass = null;//导航箭头
	/**
	 * Heading of the arrow in degrees: the map rotation plus the sensor azimuth.
	 */
	private float nAngle = 0;

	private int m_nSatNum = 0;//卫星号

	private Location m_loc = null;

	private boolean m_bShow = false;
	int MyposImgMidpoint_x;
	int MyposImgMidpoint_y;

	int lon = 0;
	int lat = 0;

	Context mContext;
	private SensorManager mSensorManager;

	public GpsAccuracyView(Context context)
	{
		super(context);
		mContext = context;
		mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setLonLat(int lon , int lat)
	{
		this.lon = lon;
		this.lat = lat;
	}

	public void onPause()
	{
		mSensorManager.unregisterListener(mListener);
	}

	public void onResume()
	{
		mSensorManager.registerListener(
				mListener, 
				mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	SensorEventListener mListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent event) {
			float orentation = event.values[0];
			setnAngle(orentation);
			// postInvalidate lets the redraw be requested from the sensor callback's thread.
			postInvalidate();
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	/**
	 * Does not invalidate, so a new accuracy appears on the next redraw.
	 */
	public void setGpsStatus(Location location)
	{
		m_loc = location;
	}

	@Override
	protected void onDraw(Canvas g)
	{
		double r;

		mc.x = lon;
		mc.y = lat;

		if (mapview.LonLat2Screen(mc, sc))
		{
			int zoom = (int)(mapview.getController().getZoomVal());
			if(m_loc != null && m_loc.hasAccuracy())
			{
				// Accuracy in meters is scaled by 40/zoom and then converted to pixels. For
				// example, 10 m at zoom 4 gives 100 m, then metersToEquatorPixels(100).
				r = m_loc.getAccuracy()*40/zoom;
				r = mapview.getController().getProjection().metersToEquatorPixels((int)(r));
			}
			else if(m_loc != null)
			{
				// A fix without accuracy uses 30 m; no fix at all uses 200 m.
				r = mapview.getController().getProjection().metersToEquatorPixels(30);
			}
			else
			{
				r = mapview.getController().getProjection().metersToEquatorPixels(200);
			}
			g.save();
			paint.setColor(Color.BLUE);
			paint.setAlpha(25);

			paint.setAntiAlias(true);
			paint.setColor(Color.argb(50, 102, 153, 255));
			// Reset to FILL on every draw because the outline pass below leaves the paint in
			// STROKE.
			paint.setStyle(Paint.Style.FILL);

			// Moves the origin to the point, so the circle and arrow are drawn at 0,0.
			g.translate(sc.x, sc.y);
			Matrix matrix = new Matrix();
			// Circles of 15 pixels or less are skipped, leaving only the arrow.
			if(r > 15)
			{
				Camera mCamera = new Camera();
				mCamera.save();
				// Tilting by 90 minus the map's DAngle turns the circle into an ellipse that lies
				// on the map plane.
				mCamera.rotateX(90 - MainInfo.GetInstance().GetMap().getController().getDAngle());
				mCamera.getMatrix(matrix);
				g.save();

				g.concat(matrix);		

				g.drawCircle(0, 0, (float)r, paint);

				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(3);
				paint.setColor(Color.argb(80, 0, 51, 153));
				g.drawCircle(0, 0, (float)r, paint);	
				// Pops only the tilt; the translate stays for the arrow.
				g.restore();
			}

			// Decoded on first draw and then cached.
			if( null == m_bmCompass )
			{
				m_bmCompass = BitmapFactory.decodeResource(getResources(), R.drawable.ui_navigate);
			}

			Matrix matrix1 = new Matrix();
			// Rotates about the bitmap centre; the translate below then puts that centre on the
			// point.
			matrix1.setRotate(nAngle, m_bmCompass.getWidth() / 2,m_bmCompass.getHeight() / 2);

			//绘制指南箭头
			g.translate(-m_bmCompass.getWidth()/2,-(m_bmCompass.getHeight()/2));
			g.drawBitmap(m_bmCompass, matrix1, paint1);

			// Undoes the translate so later drawing on this canvas is not affected.
			g.restore();
		}
	}
	private void setnAngle(float orentation) {
		MapController mapCtrl = MainInfo.GetInstance().GetMap().getController();
		// For example, map rotation 30 and azimuth 90 give an arrow at 120 degrees.
		nAngle = mapCtrl.getRotateAngle() + orentation;
	}

}
