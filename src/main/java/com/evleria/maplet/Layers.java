/*
 * Defines POI category bit flags, each a distinct power of two, so flags combine with bitwise OR.
 */
package com.evleria.maplet;

public class Layers {
	public static final int POI_PARK = 0x1;
	public static final int POI_GASSTATION = 0x2;
	public static final int POI_RESTAURANT = 0x4;
	public static final int POI_BANK = 0x8;
}
