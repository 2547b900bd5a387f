/*
 * The private constructor leaves BIG_ENDIAN as the only instance; order treats null as
 * little-endian.
 */
package com.evleria.maplet.tools;

/**
 * ByteBuffer 的字节序
 */
public final class ByteOrder {
	public static final ByteOrder BIG_ENDIAN = new ByteOrder();

	private ByteOrder() {
	}
}
