/*
 * Stand-in for the crash reporter that the app was built with (absent here): posts a report as
 * form fields (UTF-8) to the report server, retrying on I/O errors.
 */
package com.evleria.cra.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequest {
	private int connectionTimeOut = 3000;
	private int socketTimeOut = 5000;
	private int maxNrRetries = 3;

	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}

	public void setSocketTimeOut(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}

	public void setMaxNrRetries(int maxNrRetries) {
		this.maxNrRetries = maxNrRetries;
	}

	public void sendEvleriaBugPost(URL url, Map<String, String> parameters) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		byte[] data = body.toString().getBytes("UTF-8");
		for (int i = 0;; i++) {
			try {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(connectionTimeOut);
				conn.setReadTimeout(socketTimeOut);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
				int code = conn.getResponseCode();
				conn.disconnect();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code);
				}
				return;
			} catch (IOException e) {
				if (i >= maxNrRetries) {
					throw e;
				}
			}
		}
	}
}
