/*
 * A read cursor over a byte array. Wrap the array, optionally switch to big-endian with order, and
 * each get then advances m_iPos by the bytes it consumes. Every read checks bounds first through
 * need, so a buffer that is too short raises BufferUnderflowException and leaves the position
 * where it was.
 */
package com.evleria.maplet.tools;

import java.nio.BufferUnderflowException;

/**
 * 引擎数据与网络数据的读取缓冲区，默认小端字节序
 */
public class ByteBuffer {
	private byte[] m_pData;
	private int m_iPos;
	private boolean m_bBigEndian;

	private ByteBuffer(byte[] data) {
		m_pData = data;
	}

	public static ByteBuffer wrap(byte[] data) {
		return new ByteBuffer(data);
	}

	public ByteBuffer order(ByteOrder order) {
		m_bBigEndian = (order == ByteOrder.BIG_ENDIAN);
		return this;
	}

	private void need(int n) {
		if (m_iPos + n > m_pData.length) {
			throw new BufferUnderflowException();
		}
	}

	private long read(int n, boolean bigEndian) {
		need(n);
		long v = 0;
		for (int i = 0; i < n; i++) {
			// The byte order picks the index: little-endian takes the last byte first, so bytes 01
			// 02 read as 0x0201 = 513, while big-endian gives 0x0102 = 258.
			int b = m_pData[m_iPos + (bigEndian ? i : n - 1 - i)] & 0xff;
			v = (v << 8) | b;
		}
		m_iPos += n;
		return v;
	}

	public byte get() {
		need(1);
		return m_pData[m_iPos++];
	}

	public short getShort() {
		// The cast keeps the low 16 bits as a signed value, which is why callers cast the result
		// to char to get 0..65535.
		return (short) read(2, m_bBigEndian);
	}

	/** 以相反的字节序读一个 short */
	public short getReverseShort() {
		return (short) read(2, !m_bBigEndian);
	}

	public int getInt() {
		return (int) read(4, m_bBigEndian);
	}

	/** 读 n 个 UTF-16 字符 */
	public String getUNIString(int n) {
		char[] chars = new char[n];
		for (int i = 0; i < n; i++) {
			chars[i] = (char) read(2, m_bBigEndian);
		}
		return new String(chars);
	}

	/** 读一个 UTF-8 字符串：相反字节序的 short 长度，再是该长度的字节 */
	public String getUTFString(int n) {
		// The length prefix is read as an unsigned value in the byte order opposite to the
		// buffer's current one.
		int len = getReverseShort() & 0xffff;
		need(len);
		String s = new String(m_pData, m_iPos, len, java.nio.charset.StandardCharsets.UTF_8);
		m_iPos += len;
		return s;
	}

	public void skip(int n) {
		need(n);
		m_iPos += n;
	}

	public boolean hasRemaining() {
		return m_iPos < m_pData.length;
	}

	public byte[] array() {
		return m_pData;
	}

	/** 当前读位置 */
	public int offset() {
		return m_iPos;
	}

	/**
	 * Writes into the wrapped array at the cursor, checked against the array length the same way
	 * the reads are.
	 */
	public ByteBuffer put(byte[] src, int offset, int length) {
		need(length);
		System.arraycopy(src, offset, m_pData, m_iPos, length);
		m_iPos += length;
		return this;
	}
}
