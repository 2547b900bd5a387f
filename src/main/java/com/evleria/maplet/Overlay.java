/*
 * The base for a drawable map layer. Each subclass implements draw, which OverlayBundle calls once
 * with shadow true and once with shadow false per frame; returning true asks for another frame.
 */
package com.evleria.maplet;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 地图上的叠加层，由 HelloMap 按优先级依次绘制
 */
public abstract class Overlay {
	/** 绘制优先级（HelloMap.addOverlay 按它排序），各叠加层都是同一级 */
	public enum PriorityLevel {
		NORMAL
	}

	/**
	 * 绘制叠加层
	 * @return true 表示需要再绘制一帧
	 */
	public abstract boolean draw(Canvas canvas, HelloMap map, boolean shadow, long when);

	public PriorityLevel getPriorityLevel() {
		return PriorityLevel.NORMAL;
	}

	/**
	 * 以 (x, y) 为图标底边中点绘制图标
	 */
	protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
		// The shadow pass paints nothing here, so the icon appears only on the normal pass.
		if (shadow) {
			return;
		}
		// The drawable's own bounds are saved and put back afterwards, so its bounds are the same
		// after this call as before it.
		Rect old = drawable.copyBounds();
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// For example, a 20x30 icon at (100, 200) gets bounds (90, 170, 110, 200), which puts the
		// midpoint of its bottom edge on the point.
		drawable.setBounds(x - w / 2, y - h, x - w / 2 + w, y);
		drawable.draw(canvas);
		drawable.setBounds(old);
	}
}
