/*
 * Handler bound to the Looper passed in, adding no behaviour of its own.
 */
package com.evleria.navi;

import android.os.Handler;
import android.os.Looper;

public class NavitoHandler extends Handler {
	public NavitoHandler(Looper loop){
		super(loop);
	}
}
