/*
 * Shows the compass image tilted by part of the map's tilt and turned against the map's rotation.
 * setVisability adds the view to the map or removes it. When added, the image centre is placed at
 * posX,posY.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.MapLayoutParams;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;

public class MapDirectionLayer extends ImageView {
	//图片
	Bitmap icon;
	HelloMap mapView = MainInfo.GetInstance().GetMap();
	MapController mapController = mapView.getController();
	//是否可见
	boolean visible = true;
	//图片位置
	short posX = 50;
	short posY = 50;
	public MapDirectionLayer(Context context) {
		super(context);
		try{

			icon = BitmapFactory.decodeResource(getResources(), R.drawable.ui_compass);
		}catch(Exception e){
			// On decode failure icon stays null and no image is set.
			icon = null;
		}
		if(icon != null)
			setImageBitmap(icon);
		
	}
	@Override
	public void onDraw(Canvas canvas) {

		if(visible) {
			canvas.save();
			//translate to the origin of the compass
			canvas.translate(this.getWidth()/2, this.getHeight()/2);
			Matrix matrix = new Matrix();
			Camera mCamera = new Camera();                          //倾斜角度
			mCamera.save(); 
			// Uses two thirds of the map tilt. For example, a DAngle of 60 gives a 20 degree tilt.
			mCamera.rotateX((90-mapController.getDAngle())*2/3);
			mCamera.getMatrix(matrix);
			mCamera.restore();
			canvas.concat(matrix); 
			// Rotating by the negative map rotation keeps the compass turned against the map.
			canvas.rotate(-mapController.getRotateAngle());
			// Moves back so super.onDraw draws at view coordinates while the tilt and rotation
			// pivot on the centre.
			canvas.translate(-this.getWidth()/2, -this.getHeight()/2);
			super.onDraw(canvas);
			canvas.restore();

		}
	}
	public void setVisability(boolean vis) {
		// Acts only on a change, so the view is never added or removed twice in a row.
		if(visible != vis) {
			visible = vis;
			if(!visible) {
				mapView.removeView(this);
			}else {
				mapView.addView(this, new MapLayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,
						posX - icon.getWidth()/2, 
						posY - icon.getHeight()/2,
						Gravity.TOP|Gravity.LEFT));
			}
		}
	}
}
