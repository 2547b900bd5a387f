/*
 * Panel that starts hidden and joins the map controller's status listeners at construction;
 * ShowPanel and HidePanel call onResume or onPause only on an actual visibility change, so
 * repeated calls do not repeat them.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.mapex.MapController;

/**
 * 我的位置面板：在当前位置画精度圈和方向箭头（GpsAccuracyView），地图变化时重画。
 * 显示时注册方向传感器，隐藏时注销。
 */
public class MapPanelGpsAccuracy extends GpsAccuracyView implements MapController.MapStatusListener {

	public MapPanelGpsAccuracy(Context context) {
		super(context);
		setVisibility(View.INVISIBLE);
		HelloMap.getInstance().getController().registerStatusListener(this, 8);
	}

	public void ShowPanel(Activity act) {
		if (act == null) {
			return;
		}
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			onResume();
		}
	}

	public void HidePanel(Activity act) {
		if (act == null) {
			return;
		}
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.INVISIBLE);
			onPause();
		}
	}

	public void onMapStatusChanged(int id, int status) {
		// postInvalidate lets the status callback come from any thread.
		postInvalidate();
	}
}
