/*
 * A mutable bean whose fields stay unset (null name, zero start and length) until the setters fill
 * them; start is a long, length an int.
 */
package com.evleria.ImageTool;

/**
 * 图片包头列表中的一项：图片名、相对头结尾的起始位置和字节长度
 */
public class Imgitem {
	private String name;
	private long start;
	private int len;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}
}
