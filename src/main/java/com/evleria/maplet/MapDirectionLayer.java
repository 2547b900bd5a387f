/*
 * Draws an image from the data directory as an icon on top of the map, with its centre near the
 * map's top-left corner. On each draw it tilts the icon about the X axis by the controller's angle
 * and counter-rotates it by the map's rotation angle. Hiding it removes the view from the map, and
 * showing it adds it again.
 */
package com.evleria.maplet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.MapLayoutParams;

public class MapDirectionLayer extends ImageView {
    HelloMap mapView;
	MapController mapController;
	boolean visible;
    Bitmap icon;
    short posX,posY;
    
	public MapDirectionLayer(Context context, String datadir, HelloMap mapview) {
		super(context);
		mapView = mapview;
		mapController = mapView.getController();
		visible = true;
		posX = 50;
		posY = 50;
		try{
			icon = BitmapFactory.decodeFile(datadir + "mapertheme3d/.skybox/mapdir.png");
		}catch(Exception e){icon = null;};
		
		// When decoding fails, the view is never added, and setVisability cannot add it later
		// either.
		if(icon != null){
			setImageBitmap(icon);
			// The offset centres the icon on (posX, posY); a 40-pixel icon gets left and top of
			// 30.
			mapView.addView( this,
					new MapLayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT,posX-icon.getWidth()/2,posY-icon.getHeight()/2, Gravity.TOP|Gravity.LEFT));
		}
	}

	public void onDraw(Canvas canvas) {
		if(visible){
		    canvas.save();
	        canvas.translate(this.getWidth()/2, this.getHeight()/2);
	        // tilt the icon to follow the map's viewing angle, then rotate it with the map
	        Matrix m = new Matrix();
	        Camera c = new Camera();
	        c.save();
	        // An angle of 90 gives no tilt; an angle of 0 gives 60 degrees.
	        c.rotateX( (90.0f-mapController.getDAngle()) * 2/3);
	        c.getMatrix(m);
	        c.restore();
	        canvas.concat(m);
	        canvas.rotate(-mapController.getRotateAngle());
	        canvas.translate(-this.getWidth()/2, -this.getHeight()/2);
			super.onDraw(canvas);
			canvas.restore();			
		}
    }
    
    public void setVisability(boolean vis){
    	// Skipping unchanged values keeps the view from being added twice or removed when absent.
    	if(visible != vis){
    		visible = vis;
    	    if(!visible)
    	        mapView.removeView(this);
    	    else if(icon != null) mapView.addView( this,
					new MapLayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT,posX-icon.getWidth()/2,posY-icon.getHeight()/2, Gravity.TOP|Gravity.LEFT));    		
    	}
    }
    
	/**
	 * Every touch is consumed and resets the map.
	 */
	public boolean onTouchEvent(MotionEvent event) { 
		this.mapView.reset(true);
		return true; 
	}
}
