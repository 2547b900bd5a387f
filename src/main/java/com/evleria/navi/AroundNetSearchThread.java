/*
 * Runs a nearby-place search against a remote server on a worker thread and reports the outcome to
 * the caller's Handler. The constructor shows a progress dialog, and cancelling that dialog clears
 * isShow so that run() sends nothing. run() builds a request URL from the current position, the
 * selected range and either a category code or a keyword. It splits the text reply into AroundPoi
 * records, each carrying its distance from the current position. The size of the result and
 * Constant.distance_idx then decide which message codes reach the handler.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.obj.AroundPoi;
import com.evleria.navi.obj.PoiBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class AroundNetSearchThread extends Thread {
	private ProgressDialog progressDialog = null;
	private String typeKey = null; // 地点类型—分类名称String
	private int[] typeCode = null; // 地点类型—分类编码
	private Handler handler = null; // Activity传来的handler
	public boolean isShow = true;

	private Activity act;
	private String typeName;

	private String serverResponse = null;// 服务器返回的查询结果
	private boolean m_bFinished = false;
	private boolean m_bShowed = false;

	public AroundNetSearchThread(Handler handler, Activity act, String typeKey, int[] typeCode,
			String typeName) {
		this.handler = handler;
		this.act = act;
		this.typeKey = typeKey;
		this.typeCode = typeCode;
		this.typeName = typeName;

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(act);
		progressDialog.setTitle("请稍等");
		progressDialog.setMessage("正在搜索数据...");
		progressDialog
				.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						isShow = false;
						m_bShowed = true;
					}
				});
		progressDialog.show();
	}

	public void Stop() {
		this.OnStop();
	}

	/**
	 * Clears isShow first so a search still running in run() sends no message, then drops act and
	 * handler; run() works on its own copies, taken when it starts, so calling this before then
	 * only makes the request fail, which is handled as an empty result.
	 */
	public void OnStop() {
		isShow = false;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		act = null;
		handler = null;
	}

	public void run() {

		Activity act = this.act;
		Handler handler = this.handler;
		Tool t = new Tool();
		if (typeCode != null) {
			try {
			// Positions are held as integers in units of 1/3600000 degree, so they are divided
			// back to degrees for the query; for example x = 419040000 is sent as CX=116.4.
			serverResponse = t.getInput2(new StringBuffer().append(
					act.getString(R.string.search_server)).append(
					"telecomnavi/PoiSearchSv?ID=2")
					.append("&CX=").append(
							MainInfo.GetInstance().getPoi().x / 3600000.0)
					.append("&CY=").append(
							MainInfo.GetInstance().getPoi().y / 3600000.0).append(
							"&CS=").append(typeCode[0]).append("&RG=")
					.append(Constant.DISTANCEVALLIST[Constant.distance_idx]).append(
							"&DV=1002").toString());
			} catch (Exception e) {
				// A failed request leaves serverResponse null, and the code below then treats it
				// as an empty result.
				e.printStackTrace();
			}
		} else {
			try {
				// Without a category code the search is by keyword (ID=3), with typeKey
				// URL-encoded as UTF-8 in the QS parameter.
				serverResponse = t.getInput2(new StringBuffer().append(
						act.getString(R.string.search_server)).append(
						"telecomnavi/PoiSearchSv?ID=3")
						.append("&CX=").append(
								MainInfo.GetInstance().getPoi().x / 3600000.0)
						.append("&CY=").append(
								MainInfo.GetInstance().getPoi().y / 3600000.0).append(
								"&QS=").append(URLEncoder.encode(typeKey, "UTF-8")).append(
								"&RG=").append(
								Constant.DISTANCEVALLIST[Constant.distance_idx])
						.append("&DV=1002").toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		m_bFinished = true;
		m_bShowed = true;

		ArrayList<AroundPoi> poiList = new ArrayList<AroundPoi>();
		// Blank, whitespace-only and "error"-prefixed replies give an empty poiList.
		if (serverResponse != null && !serverResponse.trim().equals("")
				&& !serverResponse.startsWith("error")) {
			// The reply is "|"-separated records of "$"-separated fields, such as
			// "CN=A$CX=116.4$CY=39.9|CN=B$...". A record missing a field keeps the default name ""
			// or coordinate 0.
			StringTokenizer stk = new StringTokenizer(serverResponse, "|");
			while (stk.hasMoreTokens()) {
				String ele = stk.nextToken();
				StringTokenizer stk_child = new StringTokenizer(ele, "$");
				String name = "";
				int x = 0, y = 0;
				while (stk_child.hasMoreTokens()) {
					String tmp = stk_child.nextToken();

					if (tmp.startsWith("CN=")) {
						name = tmp.substring(3);
					} else if (tmp.startsWith("CX=")) {
						// Degrees are scaled back to the integer unit and truncated toward zero,
						// so "116.4" becomes 419040000.
						x = (int) (Double.parseDouble(tmp.substring(3)) * 3600000);
					} else if (tmp.startsWith("CY=")) {
						y = (int) (Double.parseDouble(tmp.substring(3)) * 3600000);
					}
				}
				if (name == null) {
					name = typeName;
				}
				// The distance is measured from the same current position that was sent as CX/CY.
				poiList.add(new AroundPoi(new PoiBase(name, null, null, x, y),
						GisToolSet.GetLonLatDist(new MapCoordinate(x, y),
								new MapCoordinate(MainInfo.GetInstance().getPoi().x,
												  MainInfo.GetInstance().getPoi().y))));

			}
		}
		// Nothing is sent after the dialog was cancelled or OnStop ran.
		if (isShow && handler != null) {
			Message message;
			if (serverResponse == null || poiList == null || poiList.size() == 0) {
				// Away from index 4, an empty result sends message 4. At index 4 it sends message
				// 3 with MSG_POI_LOC and hands the same query to MainInfo.StartPOISearchA with
				// false as its last argument.
				if (Constant.distance_idx != 4) {
					message = handler.obtainMessage(4);
					handler.sendMessage(message);
				} else {
					message = handler.obtainMessage(3, Integer
							.valueOf(Constant.MSG_POI_LOC));
					handler.sendMessage(message);
					// 开始自动识别检索
					MainInfo.GetInstance().StartPOISearchA(handler, act, typeKey,
							typeCode, typeName, false);

				}
			} else {
				if (poiList.size() == 0) {// 返回结果为0
					if (Constant.distance_idx != 4) {
						message = handler.obtainMessage(4);
						handler.sendMessage(message);
					} else {
						message = handler.obtainMessage(2, Integer.valueOf(6));
						handler.sendMessage(message);
					}
				} else {
					// Fewer than 50 hits at a smaller range also asks to widen; otherwise the list
					// goes out as message 450, as in AroundSearchThread.
					if (Constant.distance_idx != 4 && poiList.size() < 50) {
						message = handler.obtainMessage(4);
						handler.sendMessage(message);
					} else {
						// The list is followed by message 3 with MSG_POI_END.
						message = handler.obtainMessage(450, poiList);
						handler.sendMessage(message);
						message = handler.obtainMessage(3, Integer
								.valueOf(Constant.MSG_POI_END));
						handler.sendMessage(message);
					}
				}
			}

		}
	}
};
