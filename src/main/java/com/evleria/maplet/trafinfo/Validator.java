/*
 * Fetches and caches a numeric id from the traffic logon service. A cached non-zero value is
 * returned without a request. Otherwise an HTTP request runs, and only a 200 response with a
 * positive content length is read fully; the long after a 4-byte header is taken as the id. Any
 * failure leaves the id at 0, so the next call tries again, and resetValidateID forces a new
 * fetch.
 */
package com.evleria.maplet.trafinfo;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.maplet.tools.ByteOrder;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Validator {
	private static long validateid = 0;

	public static void resetValidateID(){
		Validator.validateid = 0;
	}
	
	public static long getValidateID(){
		if (0 != Validator.validateid) {
			return Validator.validateid;
		}

		HttpURLConnection conn = null;
		try {
			URL url = new URL(TrafInfoMgr4.baseurl + 
					"/trafficplat/logonservice?provider=example_provider&userid=example_user&sid=example_sid&pwd=YOUR_PASSWORD");
			conn = (HttpURLConnection)url.openConnection();
			// HttpURLConnection reports -1 when the length is unknown, and that case is treated
			// like a failed response.
			int insize = conn.getContentLength();
			int respCode = conn.getResponseCode();
			if (insize > 0 && HttpURLConnection.HTTP_OK == respCode) {
				DataInputStream dis = new DataInputStream(conn.getInputStream());
				byte[] buffer = new byte[insize];
				try {
					dis.readFully(buffer);
				} finally {
					dis.close();
				}
				ByteBuffer bb = ByteBuffer.wrap(buffer);
				// Set explicitly so the 8-byte id is decoded most-significant byte first.
				bb.order(ByteOrder.BIG_ENDIAN);
				// 4-byte response header precedes the 8-byte validate id
				bb.skip(2);
				bb.get();
				bb.get();
				Validator.validateid = bb.getLong();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return Validator.validateid;
	}
}
