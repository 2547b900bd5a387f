/*
 * Stand-in for the feedback server (navi.feedback.FeedbackMgr: service.example/feedback/commit, reached
 * through stubs/hosts). type=add takes the posted <feedback> XML and keeps it in memory with its time;
 * type=getmyfb lists the kept feedback of the same imsi and devid, newest last, as
 * <status>0</status><reslist><fb><content/><time/></fb>...</reslist>. A body that is not XML is
 * refused with status 3.
 */
package com.evleria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FeedbackServer {
	/** { imsi, devid, content, time } */
	private static final List<String[]> feedbacks = new ArrayList<String[]>();

	static void register(HttpServer s) {
		s.createContext("/feedback/commit", FeedbackServer::commit);
	}

	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		String t = l.getLength() == 0 ? "" : l.item(0).getTextContent();
		return "null".equals(t) ? "" : t;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static synchronized void commit(HttpExchange ex) throws IOException {
		Map<String, String> q = LocalServer.query(ex);
		String status = "2";
		StringBuilder list = new StringBuilder();
		if ("add".equals(q.get("type"))) {
			Element fb;
			try {
				fb = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(LocalServer.body(ex))).getDocumentElement();
			} catch (Exception e) {
				fb = null;
			}
			if (fb == null) {
				status = "3";
			} else {
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				feedbacks.add(new String[] { text(fb, "imsi"), text(fb, "devid"), text(fb, "content"), time });
				status = "0";
			}
		} else if ("getmyfb".equals(q.get("type"))) {
			String imsi = q.getOrDefault("imsi", ""), devid = q.getOrDefault("devid", "");
			for (String[] f : feedbacks) {
				if (f[0].equals(imsi) && f[1].equals("null".equals(devid) ? "" : devid)) {
					list.append("<fb><content>").append(esc(f[2])).append("</content><time>").append(f[3]).append("</time></fb>");
				}
			}
			status = "0";
			list.insert(0, "<reslist>").append("</reslist>");
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		LocalServer.reply(ex, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><res><status>" + status + "</status>" + list + "</res>");
	}
}
