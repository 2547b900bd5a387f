/*
 * A single-method callback that compares two untyped objects.
 */
package com.evleria.maplet.tools;

/**
 * ArrayList.sort 的比较器
 */
public interface Comparor {
	int compare(Object o1, Object o2);
}
