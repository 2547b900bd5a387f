/*
 * Keeps a mutable list of overlays and draws every frame in two passes over that list.
 */
package com.evleria.maplet;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;

/**
 * HelloMap 的叠加层集合：先画全部阴影，再画全部图层
 */
public class OverlayBundle {
	private List<Overlay> m_Overlays = new ArrayList<Overlay>();

	public List<Overlay> getOverlays() {
		return m_Overlays;
	}

	/**
	 * @return true 表示有叠加层需要再绘制一帧
	 */
	public boolean draw(Canvas canvas, HelloMap map, long when) {
		boolean again = false;
		// Every shadow pass runs before any normal pass, so all shadows lie beneath all layers;
		// the OR stays true if any overlay asks for another frame.
		for (Overlay o : m_Overlays) {
			again |= o.draw(canvas, map, true, when);
		}
		for (Overlay o : m_Overlays) {
			again |= o.draw(canvas, map, false, when);
		}
		return again;
	}
}
