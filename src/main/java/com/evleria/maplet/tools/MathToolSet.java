/*
 * Rounds Math.sin and Math.cos to ints; for example, getSinByDgr(30) gives round(0.5 x 1024) =
 * 512.
 */
package com.evleria.maplet.tools;

/**
 * 定点三角函数，结果放大 1024 倍
 */
public class MathToolSet {
	public static int getSinByArc(double arc) {
		return (int) Math.round(Math.sin(arc) * 1024);
	}

	public static int getCosByArc(double arc) {
		return (int) Math.round(Math.cos(arc) * 1024);
	}

	public static int getSinByDgr(int dgr) {
		return getSinByArc(Math.toRadians(dgr));
	}
}
