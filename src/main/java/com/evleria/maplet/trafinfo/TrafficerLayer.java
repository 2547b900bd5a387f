/*
 * Map overlay that draws other travellers as animated arrow icons. update() copies the connector's
 * traveller list from TrafInfoMgr4 into a local list under that list's lock, and draw reads it
 * under the same lock. For each entry, draw projects it to the screen, skips entries carrying this
 * device's session id or lying off screen, then tilts and rotates the canvas before drawing an
 * icon whose colour comes from the speed and whose frame comes from the time. While any icon is
 * drawn, it schedules a repaint every 500 ms so the animation keeps running.
 */
package com.evleria.maplet.trafinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.evleria.m3d.M3DEngine;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Overlay;
import com.evleria.maplet.mapex.MapController;
import com.evleria.navi.R;

import java.util.ArrayList;
import java.util.List;

public class TrafficerLayer extends Overlay{

	private HelloMap mapView;
	private MapService mMapService;
	private MapController mapController;
	private Drawable[] icon_g = new Drawable[3];
	private Drawable[] icon_y = new Drawable[3];
	private Drawable[] icon_r = new Drawable[3];
	private TrafInfoMgr4 trafMgr;
	private List<CityConnector.Trafficer> trafficerList = new ArrayList<CityConnector.Trafficer>();
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mapView.postInvalidate();
		}
	};
	private ServiceConnection mConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mMapService = ((MapService.LocalBinder)service).getService();
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mMapService = null;
		}
	};
	
	/**
	 * Only a TrafInfoMgr4 gets icons and a service binding; for any other manager trafMgr stays
	 * null, so update does nothing and draw finds an empty list. Each colour array holds three
	 * animation frames.
	 */
	public TrafficerLayer(Context context, HelloMap map, TrafInfoMgr trafMgr) {
		this.mapView = map;
		this.mapController = mapView.getController();
		if(trafMgr instanceof TrafInfoMgr4){
			this.trafMgr = (TrafInfoMgr4)trafMgr;
			this.icon_g[0] = context.getResources().getDrawable(R.drawable.trafficer_gb);
			setBound(this.icon_g[0]);
			this.icon_g[1] = context.getResources().getDrawable(R.drawable.trafficer_gm);
			setBound(this.icon_g[1]);
			this.icon_g[2] = context.getResources().getDrawable(R.drawable.trafficer_gs);
			setBound(this.icon_g[2]);
			this.icon_y[0] = context.getResources().getDrawable(R.drawable.trafficer_yb);
			setBound(this.icon_y[0]);
			this.icon_y[1] = context.getResources().getDrawable(R.drawable.trafficer_ym);
			setBound(this.icon_y[1]);
			this.icon_y[2] = context.getResources().getDrawable(R.drawable.trafficer_ys);
			setBound(this.icon_y[2]);
			this.icon_r[0] = context.getResources().getDrawable(R.drawable.trafficer_rb);
			setBound(this.icon_r[0]);
			this.icon_r[1] = context.getResources().getDrawable(R.drawable.trafficer_rm);
			setBound(this.icon_r[1]);
			this.icon_r[2] = context.getResources().getDrawable(R.drawable.trafficer_rs);
			setBound(this.icon_r[2]);
			context.bindService(new Intent(context, MapService.class), mConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Centres the icon on the origin. For example, a 40×30 icon gets bounds (-20,-15,20,15), so
	 * drawing at x,y centres it there.
	 */
	private void setBound(Drawable icon){
		int w = icon.getIntrinsicWidth() / 2;
		int h = icon.getIntrinsicHeight() / 2;
		icon.setBounds(-w, -h, w, h);
	}
	
	public void update(){
		if(this.trafMgr!=null){
			synchronized(this.trafficerList){
				this.trafMgr.getTrafficerList(trafficerList);
			}
		}
	}

	@Override
	public boolean draw(Canvas canvas, HelloMap mapview, boolean shadow, long when) {
		int ww = mapview.getWidth();
		int wh = mapview.getHeight();
		// The packed result holds x in the upper 16 bits and y in the lower 16 bits as signed
		// shorts. miny is the screen y for GL y = 2·height, clamped to 0; icons above it are
		// skipped.
		int sxy = M3DEngine.glToPixel(0, wh*2, 0);
		int miny = Math.max(0, (short)(sxy&0xFFFF));
		int mySessionID = 0;
		boolean draw = false;
		// Until the service connects the session id stays 0, so entries with sid 0 are skipped.
		if(this.mMapService != null){
			mySessionID = this.mMapService.getSessionID();
		}
		synchronized(this.trafficerList){
			for(CityConnector.Trafficer trafficer : this.trafficerList){
				if(trafficer.sid == mySessionID){
					continue;
				}
				sxy = M3DEngine.lonlatToPixel(trafficer.lon, trafficer.lat, 0);		
				short x = (short)(sxy>>16);
				short y = (short)(sxy&0xFFFF);
				if((y<miny)||(y>wh)||(x<0)||(x>ww)){
					continue;
				}
				Drawable icon;
				// when%6000 gives 0 to 5999 ms, /500 gives 0 to 11, and %3 gives frames cycling
				// 0,1,2 every 500 ms. For example, when = 7700 gives 1700/500 = 3, which is frame
				// 0.
				int index = (int)(when%6000)/500%3;
				canvas.save();
				canvas.translate(x, y);
				Matrix matrix = new Matrix();
				Camera mCamera = new Camera();
				mCamera.save();
				// The tilt is two thirds of (90 − dAngle) degrees, so dAngle 60 gives 20°. The
				// surrounding translates make the tilt and rotation pivot on the icon's own point.
				mCamera.rotateX((90.0f-this.mapController.getDAngle())*2.0f/3.0f);
				mCamera.getMatrix(matrix);
				mCamera.restore();
				canvas.concat(matrix);
				canvas.rotate(-trafficer.dir - this.mapController.getRotateAngle() + 90);
				canvas.translate(-x, -y);
				// A speed of 5 or less selects red and 10 or more selects green; anything between,
				// such as 7, selects yellow.
				if(trafficer.speed <= 5){
					icon = this.icon_r[index];
					drawAt(canvas, icon, x, y, false);
				}else if(trafficer.speed >= 10){
					icon = this.icon_g[index];
					drawAt(canvas, icon, x, y, false);
				}else{
					icon = this.icon_y[index];
					drawAt(canvas, icon, x, y, false);
				}
				canvas.restore();
				draw = true;
			}
		}
		// Removing the pending message first keeps at most one repaint queued. The handler's
		// postInvalidate leads back into draw, which continues the loop while icons stay visible.
		if(draw){
			this.handler.removeMessages(1);
			this.handler.sendEmptyMessageDelayed(1, 500);
		}
		return false;
	}
}
