/*
 * Custom view whose owner pushes data in through setGpsStatus, setExtraInfo and setLonLat; onDraw
 * reads only those fields and the current size. Size starts as the screen's pixels and is replaced
 * by the real view size in onSizeChanged, which decides landscape or portrait layout. The
 * GpsStatus is kept by reference and its satellites are read at draw time.
 */
package com.evleria.navi.maper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.view.KeyEvent;
import android.view.View;

import com.evleria.navi.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 卫星状态界面：天空图上按仰角和方位角画出每颗卫星（编号，定位用的为绿色，有信号的为黄色，
 * 无信号的为灰色），下面显示海拔、时间、速度和经纬度。返回键回到地图。
 */
public class SatelliteSkyView extends View {
	private Paint paint = new Paint();
	private GpsStatus m_gsv = null;
	private double m_dAlt = 0;
	private long m_lTime = 0;
	private int m_nSpeed = 0;
	private double m_dLon = 0;
	private double m_dLat = 0;
	private int m_nWidth;
	private int m_nHeight;

	public SatelliteSkyView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		m_nWidth = context.getResources().getDisplayMetrics().widthPixels;
		m_nHeight = context.getResources().getDisplayMetrics().heightPixels;
		setFocusable(true);
	}

	public void setGpsStatus(GpsStatus gsv) {
		m_gsv = gsv;
	}

	public void setExtraInfo(double alt, long time, int speed) {
		m_dAlt = alt;
		m_lTime = time;
		m_nSpeed = speed;
	}

	public void setLonLat(double lon, double lat) {
		m_dLon = lon;
		m_dLat = lat;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		m_nWidth = w;
		m_nHeight = h;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((NaviControler) getContext()).exchangView(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDraw(Canvas g) {
		boolean bLand = m_nWidth > m_nHeight;
		// The background is fetched on every draw and stretched over the whole view.
		Drawable bg = getResources().getDrawable(bLand ? R.drawable.navi_gpssv_h : R.drawable.navi_gpssv);
		bg.setBounds(0, 0, m_nWidth, m_nHeight);
		bg.draw(g);

		// 天空图：横屏在左边，竖屏在上边
		int size = bLand ? Math.min(m_nWidth / 2, m_nHeight) : Math.min(m_nWidth, m_nHeight / 2);
		float cx = size / 2f;
		float cy = size / 2f;
		// A 20-pixel margin leaves room for the north label above the circle and for dots at the
		// rim.
		float r = size / 2f - 20;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
		g.drawCircle(cx, cy, r, paint);
		// With the elevation mapping below, the ring at two thirds of r marks 30 degrees and the
		// one at a third marks 60 degrees.
		g.drawCircle(cx, cy, r * 2 / 3, paint);
		g.drawCircle(cx, cy, r / 3, paint);
		g.drawLine(cx - r, cy, cx + r, cy, paint);
		g.drawLine(cx, cy - r, cx, cy + r, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(16);
		g.drawText("北", cx - 8, cy - r - 4, paint);

		int nUsed = 0;
		int nAll = 0;
		if (m_gsv != null) {
			for (GpsSatellite sat : m_gsv.getSatellites()) {
				nAll++;
				// 仰角90度在圆心，0度在外圈；方位角从正北顺时针
				double d = r * (90 - sat.getElevation()) / 90;
				double a = Math.toRadians(sat.getAzimuth());
				float x = (float) (cx + d * Math.sin(a));
				float y = (float) (cy - d * Math.cos(a));
				// Used-in-fix is checked before signal strength, so a used satellite is green
				// whatever its SNR; only those add to nUsed.
				if (sat.usedInFix()) {
					nUsed++;
					paint.setColor(Color.GREEN);
				} else if (sat.getSnr() > 0) {
					paint.setColor(Color.YELLOW);
				} else {
					paint.setColor(Color.GRAY);
				}
				g.drawCircle(x, y, 12, paint);
				paint.setColor(Color.BLACK);
				g.drawText(String.valueOf(sat.getPrn()), x - 9, y + 6, paint);
			}
		}

		paint.setColor(Color.WHITE);
		paint.setTextSize(20);
		// Text goes right of the chart in landscape and below it in portrait, 28 pixels per line.
		float tx = bLand ? size + 10 : 10;
		float ty = bLand ? 30 : size + 30;
		// A time of 0 or less shows as "--"; otherwise it is formatted in the device's default
		// time zone.
		String strTime = m_lTime > 0 ? new SimpleDateFormat("HH:mm:ss").format(new Date(m_lTime)) : "--";
		// Altitude is truncated to whole metres by the int cast; longitude and latitude show five
		// decimals.
		String[] lines = { "卫星：" + nUsed + "/" + nAll, "海拔：" + (int) m_dAlt + "米", "时间：" + strTime,
				"速度：" + m_nSpeed + "公里/小时", "经度：" + String.format("%.5f", m_dLon),
				"纬度：" + String.format("%.5f", m_dLat) };
		for (int i = 0; i < lines.length; i++) {
			g.drawText(lines[i], tx, ty + i * 28, paint);
		}
	}
}
