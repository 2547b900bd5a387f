/*
 * Static helpers that send a GET to a URL and return the response as a String. getInput2 uses
 * HttpClient and reads the whole body into a byte array that it grows as needed. getInputUTF reads
 * a single length-prefixed string with DataInputStream.readUTF and lets any exception reach its
 * caller.
 */
package com.evleria.ugc.poi;

import com.evleria.maplet.tools.ByteBuffer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**	
 * 普通网络连接，获取输入流、返回String
 */
public class PoiNetTools {
	
	/**
	 * 普通的网络连接，获取输入流
	 * @param strUrl
	 * @return
	 */
	public static String getInput2(String strUrl) {
		String resultValue = null;
		int i = 0, j;
		HttpClient httpClient = null;
		InputStream is = null;

		try {
			URL url = new URL(strUrl);
			httpClient = new DefaultHttpClient();
			HttpGet pageGet = new HttpGet(url.toURI());
			HttpResponse pageResponse = httpClient.execute(pageGet);

			// Any status below 400 has its body read; 400 and higher return null.
			if (pageResponse.getStatusLine().getStatusCode() < 400) {

				is = pageResponse.getEntity().getContent();
				if (pageResponse.getEntity().getContentLength() <= 0) {
					long available = is.available();
				}

				int nSize = 1024;
				BufferedInputStream bis = new BufferedInputStream(is, nSize);
				byte[] pageData = new byte[nSize];
				j = bis.read(pageData, 0, nSize);
				while (j != -1) {
					i += j;
					// When the buffer fills, it is copied into one 256 bytes larger and reading
					// resumes at offset i.
					if (i >= nSize) {
						// attempt to extend (badly performing)
						nSize += 256;
						byte[] pageDataT = new byte[nSize];
						ByteBuffer pageDataBuf = ByteBuffer.wrap(pageDataT);
						pageDataBuf.put(pageData, 0, i);
						pageData = pageDataT;
					}
					j = bis.read(pageData, i, nSize - i);
				}

				if (pageData == null) {
					return null;
				}
				// Decodes all nSize bytes rather than only the i read; trim then removes the zero
				// bytes left at the end, since it strips every char up to space.
				resultValue = new String(pageData, 0, nSize,
						"UTF-8").trim();

				is.close();
				bis.close();
			}
		} catch (Exception e) {
			// Any error yields null.
			e.printStackTrace();
			resultValue = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return resultValue;
	}
	
	/**
	 * 普通的网络连接，获取输入流
	 * @param strUrl
	 * @return
	 * @throws Exception 
	 */
	public static String getInputUTF(String strUrl) throws Exception
	{ 
		URL url = new URL(strUrl);
		URLConnection con = url.openConnection(); 
		con.setUseCaches(false); 
		con.setDoOutput(true); 
		con.setDoInput(true); 

		DataInputStream in = new DataInputStream(con.getInputStream()); 
		try {
			// readUTF expects a two-byte length followed by modified UTF-8, so the server must send
			// that framing; a short or malformed reply throws to the caller.
			String str = in.readUTF();
			return str;
		} finally {
			in.close();
		}
	}
}
