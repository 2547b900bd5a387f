/*
 * Draws the cursor drawable centred on the map's cursor position. It redraws whenever the map
 * controller reports a status change to this registered listener.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.ScrCoordinate;
import com.evleria.navi.R;

/**
 * 绘制地图鼠标的层
 */
public class MapCursorLayer extends View implements MapController.MapStatusListener {
	Drawable cursor;
	
	public MapCursorLayer(Context context){
		super(context);
		cursor = context.getResources().getDrawable(R.drawable.cursornone);
		// Bounds centred on 0,0, so translating to the cursor position centres the image on it.
		cursor.setBounds(-cursor.getIntrinsicWidth()/2, -cursor.getIntrinsicHeight()/2,
				+cursor.getIntrinsicWidth()/2, cursor.getIntrinsicHeight()/2);
		HelloMap.getInstance().getController().registerStatusListener(this, 
				8);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ScrCoordinate coor = HelloMap.getInstance().getCursorPos();
		canvas.save();
		canvas.translate(coor.x, coor.y);
		cursor.draw(canvas);
		canvas.restore();
	}

	@Override
	public void onMapStatusChanged(int id, int status) {
		// Only requests a redraw; the cursor position is read fresh in onDraw.
		postInvalidate();
	}
}
