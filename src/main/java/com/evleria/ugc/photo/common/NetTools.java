/*
 * Networking and text helpers for photos. parser turns a server reply of '|'-separated records,
 * each a '$'-separated list of key=value fields, into Photo objects. getInput2 and getPicture
 * fetch a URL as UTF-8 text or as a decoded Bitmap, and both grow a byte array as data arrives.
 * encoding and decoding wrap URL percent-encoding in UTF-8. In the two fetchers, failures are
 * printed and returned as null.
 */
package com.evleria.ugc.photo.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.ugc.photo.obj.Photo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

public class NetTools {
	public static ArrayList<Photo> parser(String resultValue) {

		// A null or empty reply, or one beginning with "error", gives null rather than an empty
		// list.
		if (resultValue == null || resultValue.equals("")
				|| resultValue.startsWith("error")) {
			return null;
		}
		ArrayList<Photo> photoList = new ArrayList<Photo>();
		String[] items = resultValue.split("\\|");
		for (int i = 0; i < items.length; i++) {
			String[] fields = items[i].split("\\$");
			String fieldTemp = null;
			String valueTemp = null;
			int pid = 0;
			String title = null;
			String nickName = null;

			int pointX = 0;
			int pointY = 0;
			String describe = null;
			String publication_date = null;
			int comment_count = 0;
			int userid = 0;

			// j starts at 1, so the first '$' piece of each record is never read. For example,
			// "x$ID=5$Subject=Hi" yields pid 5 and title "Hi".
			for (int j = 1; j < fields.length; j++) {
				// The split happens at the first '=', so any later '=' stays in the value. Pieces
				// with no '=' or with an empty value leave the defaults unchanged.
				int pos = fields[j].indexOf("=");
				if (pos != -1) {
					fieldTemp = fields[j].substring(0, pos);
					valueTemp = fields[j].substring(pos + 1);

					if (null != valueTemp && !valueTemp.equals("")) {
						if (fieldTemp.equals("userid")) {
							// A non-numeric userid, CommentCount or ID throws
							// NumberFormatException out of parser. Only CX and CY catch the error,
							// and they fall back to 0.
							userid = Integer.parseInt(valueTemp);
						}
						if (fieldTemp.equals("phone")) {

						}

						if (fieldTemp.equals("REVIEW_COUNT")) {
							int commentCount = Integer.parseInt(valueTemp);
						}
						if (fieldTemp.equals("CommentCount")) {
							comment_count = Integer.parseInt(valueTemp);
						}
						if (fieldTemp.equals("ID")) {
							pid = Integer.parseInt(valueTemp);
						}
						if (fieldTemp.equals("Date")) {
							publication_date = valueTemp;
						}
						if (fieldTemp.equals("Comment")) {

						}

						if (fieldTemp.equals("ID")) {
							pid = Integer.parseInt(valueTemp);
						} else if (fieldTemp.equals("NICKNAME")) {
							nickName = valueTemp;
						} else if (fieldTemp.equals("Desription")) {
							describe = valueTemp;
						} else if (fieldTemp.equals("Subject")) {
							title = valueTemp;
						} else if (fieldTemp.equals("CX")) {
							try {
								pointX = Integer.parseInt(valueTemp);
							} catch (Exception e) {

							}
						} else if (fieldTemp.equals("CY")) {
							try {
								pointY = Integer.parseInt(valueTemp);
							} catch (Exception e) {

							}
						}
					}
				}
			}

			// A Photo is added for every record, so a record with no recognised field still gives
			// one with zero and null defaults and flag -1.
			Photo photo = new Photo();

			photo.setPid(pid);
			photo.setTitle(title);
			photo.setNickName(nickName);
			photo.setX(pointX);
			photo.setY(pointY);
			photo.setFlag(-1);
			photo.setDescribe(describe);
			photo.setPublication_date(publication_date);
			photo.setComment_count(comment_count);
			photo.setUserid(userid);
			photoList.add(photo);
		}
		return photoList;
	}

	public static String getInput2(String strUrl) {
		try {
			URL url = new URL(strUrl);

			URLConnection connection = url.openConnection();
			InputStream is = null;
			// A SocketException while opening the stream returns null at once. Other exceptions
			// reach the outer catch.
			try {
				is = connection.getInputStream();
			} catch (SocketException e) {
				return null;
			}
			try {
			int n = is.available();
			int nSize = 8192;
			BufferedInputStream buffer = new BufferedInputStream(is, nSize);
			byte[] data = new byte[nSize];
			int nRes = 0;
			int nCount = 0;
			// Reading continues at offset nCount. When the filled count reaches the array size, a
			// larger array is made (4096 bytes more) and the filled bytes are put into it. For
			// example, after 8192 bytes the array becomes 12288.
			nRes = buffer.read(data, 0, nSize);
			while (nRes != -1) {
				nCount += nRes;
				if (nCount >= nSize) {
					nSize += 4096;
					byte[] dataT = new byte[nSize];
					ByteBuffer buf = ByteBuffer.wrap(dataT);
					buf.put(data, 0, nCount);
					data = dataT;
				}
				nRes = buffer.read(data, nCount, nSize - nCount);
			}

			// The string is built from all nSize bytes, not only nCount. trim() then strips the
			// zero bytes left in the unused tail, because it removes characters at or below space.
			String result = new String(data, 0, nSize, "UTF-8");
			result = result.trim();
			is.close();
			buffer.close();

			return result;
			} finally {
				is.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
		return null;
	}

	public static Bitmap getPicture(String uriPic) {
		Bitmap bitmap = null;
		try {
			URL imageUrl = new URL(uriPic);
			URLConnection conn = imageUrl.openConnection();
			InputStream is = conn.getInputStream();
			try {

			BufferedInputStream buffer = new BufferedInputStream(is);
			byte[] data = getData(buffer);
			// getData returns null only when a read throws IOException.
			if (null == data) {
				return null;
			}
			bitmap = android.graphics.BitmapFactory.decodeByteArray(data, 0,
					data.length);
			buffer.close();
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Reads the whole stream into an 8 KB array that grows by 8 KB each time it fills. It then
	 * copies exactly nCount bytes into an array of that size, so an empty stream gives a
	 * zero-length array.
	 */
	private static byte[] getData(BufferedInputStream buffer) {
		int nSize = 1024 * 8;
		byte[] data = new byte[nSize];
		int nRes = 0;
		int nCount = 0;
		try {
			nRes = buffer.read(data, 0, nSize); // 读取相应的数据流

			while (nRes != -1) {

				nCount += nRes;
				if (nCount >= nSize) {
					nSize += 1024 * 8;
					byte[] dataT = new byte[nSize];
					ByteBuffer buf = ByteBuffer.wrap(dataT);
					buf.put(data, 0, nCount);
					data = dataT;
				}
				nRes = buffer.read(data, nCount, nSize - nCount);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		byte[] dataT = new byte[nCount];
		ByteBuffer buf = ByteBuffer.wrap(dataT);
		buf.put(data, 0, nCount);
		data = dataT;
		return data;
	}

	/**
	 * The content is trimmed before encoding. Null stays null, and if encoding fails the error is
	 * printed and null is returned.
	 */
	public static String encoding(String content) {
		String nick = null;
		if (content == null) {
			nick = null;
		} else {
			try {
				nick = URLEncoder.encode(content.trim(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return nick;
	}

	/**
	 * Reinterprets the string's ISO-8859-1 bytes as UTF-8 before URL-decoding, which recovers
	 * UTF-8 text that was read as Latin-1. A malformed % escape makes URLDecoder throw
	 * IllegalArgumentException, which is not caught here.
	 */
	public static String decoding(String content) {
		String nick = content;
		if (nick == null) {
			nick = null;
		} else {
			try {
				nick = new String(content.getBytes("ISO-8859-1"), "UTF-8");
				nick = URLDecoder.decode(nick, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return nick;
	}
}
