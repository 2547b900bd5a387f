/*
 * Stand-in for the native library "gc" behind com.evleria.gisencoder.gisencoder (a Robolectric shadow).
 * getLL: the plain conversion that the Java code falls back to without the library (WGS-84 handed back
 * unchanged, no map offset). CheckLicenseInfoEx: the activation-code check; it always refuses, and no
 * code is valid.
 */
package com.evleria.stubs;

import com.evleria.gisencoder.gisencoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(gisencoder.class)
public class ShadowGisencoder {

	@Implementation
	protected int getLL(int lng, int la, int alt, int week, int sec, int[] retlng, int[] retlat) {
		retlng[0] = lng;
		retlat[0] = la;
		return 0;
	}

	@Implementation
	protected int CheckLicenseInfoEx(byte[] inlicense, byte[] outlicense) {
		return -1;
	}
}
