/*
 * Lets a caller ask any implementing feature for its bounding envelope.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapEnvelope;

/**
 * 带外包盒的地图要素
 */
public interface MapObjEx {
	MapEnvelope getEnvelope();
}
