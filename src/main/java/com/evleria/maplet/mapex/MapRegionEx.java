/*
 * Adds no fields or parsing; the superclass constructor consumes the whole record.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.tools.ByteBuffer;

/**
 * 面要素（水系、绿地等），记录与线要素相同
 */
public class MapRegionEx extends MapPlineEx {
	public MapRegionEx(ByteBuffer buf) {
		super(buf);
	}
}
