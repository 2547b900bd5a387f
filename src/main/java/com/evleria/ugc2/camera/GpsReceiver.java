/*
 * Turns location broadcasts into the map's current position and into the static coordinates read
 * by both camera activities, and closes the owning activity on app exit. getBroadcastReceiver must
 * be called first with an Activity context, because it stores ctx and builds the receiver.
 * ReStartGPS then registers that receiver for "receiveLocation", and StopGPS unregisters it.
 * m_bGPSStopped and mLocationManager together keep the receiver registered at most once.
 */
package com.evleria.ugc2.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.ugc.camera.TakePhotoActivity;
import com.evleria.ugc2.UGCTakePhotoActivity;

public class GpsReceiver {

	private BroadcastReceiver locationReceiver;
	private boolean m_bGPSStopped = true ;

	private Context getContext(){
		return ctx;
	}
	
	public void createBroadcastReceiver() {
		locationReceiver = new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				// Exit checks come first. Both cast the stored context to Activity, so
				// getBroadcastReceiver must have been given an Activity.
				if (MainInfo.GetInstance().IsExit() == true) {
					((Activity) getContext()).finish();
					return;
				}
				if (i.getAction().equals("ExitSystem") == true) {
					MainInfo.GetInstance().Exit();
					((Activity) getContext()).finish();
					return;
				}
				if (i.getAction().equals("receiveLocation") == true) {
					Location location = (Location) i.getParcelableExtra("loc");
					// Fixes with a non-positive latitude or longitude are dropped and leave the
					// last stored position unchanged.
					if( location == null || location.getLatitude() <= 0 || location.getLongitude() <= 0 )
					{
						return;
					}
					// The converted coordinate becomes the user's current position and the lon/lat
					// that the camera screens stamp onto new photos.
					MapCoordinate mapCoor = MainInfo.GetInstance().GetGisEncoder().GetGPSRes(location,null);
					MainInfo.GetInstance().GetUserDataManager().SetCurPos(mapCoor);
					UGCTakePhotoActivity.lon = mapCoor.x;
					UGCTakePhotoActivity.lat = mapCoor.y;
					// 第一版相机 (ugc.camera.TakePhotoActivity) 也从这个接收器取坐标
					TakePhotoActivity.lon = mapCoor.x;
					TakePhotoActivity.lat = mapCoor.y;
				}
			}
		};
	}
	private Context ctx;

	public BroadcastReceiver getBroadcastReceiver(Context ctx){
		this.ctx = ctx;
		createBroadcastReceiver();
		return this.locationReceiver;
	}
	private LocationManager mLocationManager = null;
	
	public void ReStartGPS() {
		// Does nothing while already started, which avoids registering the same receiver twice.
		if( m_bGPSStopped == true )
		{
			if( mLocationManager == null )
			{
				mLocationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
			}
			if( mLocationManager != null )
			{
				IntentFilter filter = new IntentFilter();
				filter.addAction("receiveLocation");
				ctx.registerReceiver(locationReceiver, filter);
			}
			m_bGPSStopped = false;
		}
	}
	
	public boolean StopGPS() {
		// A non-null mLocationManager marks that ReStartGPS registered the receiver, so
		// unregistering happens only then. The method always returns true.
		if( mLocationManager != null )
		{
	    	ctx.unregisterReceiver(locationReceiver);
	    	mLocationManager = null;
		}
		m_bGPSStopped = true;
		return m_bGPSStopped ;
	}

}
