/*
 * Reports whether the context passed to isLand is in landscape orientation. Any other orientation
 * gives false.
 */
package com.evleria.ugc.photo.common;

import android.content.Context;
import android.content.res.Configuration;

public class PortLandConfig {
	private static Context ctx;

	public PortLandConfig(Context ctx) {
		PortLandConfig.ctx = ctx;
	}

	public static boolean isLand(Context ctx) {
		Configuration cfg = ctx.getResources().getConfiguration();
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else {
			return false;
		}
	}

}
