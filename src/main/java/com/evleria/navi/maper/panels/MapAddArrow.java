/*
 * At map zoom 3 or below, draws a polyline through the points given to setLonLat, ending in an
 * arrowhead at the last point. Each point is projected to the screen with its matching height from
 * hort, and if any projection fails the draw is dropped. The arrowhead is filled and outlined
 * first, then a dark 16 px line and a white 12 px line are drawn on top to give an outlined route.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.ScrCoordinate;
import com.evleria.navi.MainInfo;

public class MapAddArrow extends View {
	HelloMap mapview = MainInfo.GetInstance().GetMap();
	Paint paint = new Paint();
	MapCoordinate[] mc = null;
	ScrCoordinate[] sc = null;
	private int[] hort = null;

	Context mContext;

	public MapAddArrow(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * hort is indexed in step with m, so it needs at least m.length entries.
	 */
	public void setLonLat(MapCoordinate[] m, int[] hort) {
		mc = m;
		this.hort = hort;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mapview.getZoom() <= 3 && mc != null) {
			int[] xcoor = new int[mc.length];
			int[] ycoor = new int[mc.length];
			for (int i = 0; i < mc.length; i++) {
				xcoor[i] = mc[i].x;
				ycoor[i] = mc[i].y;
			}
			if (sc != null) {
				sc = null;
			}
			sc = new ScrCoordinate[mc.length];
			for (int i = 0; i < mc.length; i++) {
				sc[i] = new ScrCoordinate();
				// Uses the overload that also takes a height; one unprojectable point ends the
				// draw with nothing drawn.
				if (!mapview.LonLat2Screen(mc[i].x, mc[i].y, hort[i], sc[i])) {
					return;
				} 
			}
			int[] coorlistx = new int[sc.length];
			int[] coorlisty = new int[sc.length];
			for (int i = 0; i < sc.length; i++) {
				coorlistx[i] = sc[i].x;
				coorlisty[i] = sc[i].y;
			}

			// i is the last index; the arrow also reads i-1, so at least two points are needed.
			int i = coorlisty.length-1;
			//添加箭头
			Path mypath = new Path();
			paint.setAntiAlias(true); 
			paint.setColor(Color.argb(220, 200, 200, 200));
			paint.setStyle(Paint.Style.FILL);
			int startx = coorlistx[i];
			int starty = coorlisty[i];
			int dx = coorlistx[i] - coorlistx[i-1];
			int dy = coorlisty[i] - coorlisty[i-1];
			float reallength = (float)Math.sqrt(dx*dx + dy*dy);
			// Unit direction from the second-last to the last point, scaled to 23 px. secdx/secdy
			// are the perpendicular at 0.7 of that. For example, dx=10, dy=0 gives a tip at
			// (startx+23, starty) and wings at starty±16.1.
			float firdx = dx*23 / reallength;
			float firdy = dy*23 / reallength;
			float secdx = dy*23 / reallength * 0.7F;
			float secdy = dx*(-23) / reallength * 0.7F;
			// The path starts and ends at 0.6 of each wing, so the filled head has a notched base.
			mypath.moveTo(startx-secdx*0.6f, starty-secdy*0.6f);
			mypath.lineTo(startx-secdx, starty-secdy);
			mypath.lineTo(startx+firdx, starty+firdy);
			mypath.lineTo(startx+secdx, starty+secdy);
			mypath.lineTo(startx+secdx*0.6f, starty+secdy*0.6f);
			canvas.drawPath(mypath, paint);
			
			Path mypath11 = new Path();
			paint.setAntiAlias(true);                           
			paint.setStyle(Paint.Style.STROKE);   
			paint.setColor(Color.argb(170, 0, 0, 0));
			paint.setStrokeWidth(2);
			startx = coorlistx[i];
			starty = coorlisty[i];
			dx = coorlistx[i] - coorlistx[i-1];
			dy = coorlisty[i] - coorlisty[i-1];
			reallength = (float)Math.sqrt(dx*dx + dy*dy);
			firdx = dx*23 / reallength;
			firdy = dy*23 / reallength;
			secdx = dy*23 / reallength * 0.7F;
			secdy = dx*(-23) / reallength * 0.7F;
			// The outline uses 0.3 of each wing, so its base runs further in than the fill's.
			mypath11.moveTo(startx-secdx*0.3f, starty-secdy*0.3f);
			mypath11.lineTo(startx-secdx, starty-secdy);
			mypath11.lineTo(startx+firdx, starty+firdy);
			mypath11.lineTo(startx+secdx, starty+secdy);
			mypath11.lineTo(startx+secdx*0.3f, starty+secdy*0.3f);
			canvas.drawPath(mypath11, paint);

			Path mypath1 = new Path();
			paint.setStrokeWidth(16);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.argb(170, 0, 0, 0));
			// Drawn from the last point back to the first, after the arrow, so the line covers the
			// arrow's base.
			mypath1.moveTo(coorlistx[i], coorlisty[i]);
			for (int j = i-1; j >= 0; j--) {
				mypath1.lineTo(coorlistx[j], coorlisty[j]);
			}
			canvas.drawPath(mypath1, paint);

			Path mypath2 = new Path();
			paint.setStrokeWidth(12);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.argb(200, 255, 255, 255));
			mypath2.moveTo(coorlistx[i], coorlisty[i]);
			for (int j = i-1; j >= 0; j--) {
				mypath2.lineTo(coorlistx[j], coorlisty[j]);
			}
			canvas.drawPath(mypath2, paint);
		}
	}
}
