/*
 * Sends user feedback to an HTTP service and fetches this device's earlier feedback from it,
 * exchanging XML built and parsed with dom4j. The constructor reads the app version and a phone
 * identity (phone number or subscriber ID, plus device ID) once. Each public call then starts a
 * worker thread that does a blocking POST and reports an integer result code, plus a FeedbackObj
 * list for history, by filling and sending the caller's Message. The shared m_bCanceled flag only
 * stops that final message. Codes come from the server's status element or from local failures
 * such as HTTP errors and exceptions.
 */
package com.evleria.navi.feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FeedbackMgr {

	private static final String m_appid = "YOUR_APP_ID";
	/**
	 * Static default, overwritten with the package versionName by each constructor call; it keeps
	 * this value if the package lookup fails.
	 */
	private static String m_appver = "1167";
	/**
	 * Ends with '?', so callers append the query string directly, e.g. "type=add".
	 */
	private static final String usrfeedbackUrl = "http://service.example/feedback/commit?";

	private String m_imsi = "";
	private String m_devid = "";
	
	/**
	 * getResCode and parseFeedbacksFromXML turn the server's numeric status straight into these
	 * codes, so a status of 7 reads as RESCODE_ERRO_SERVER and 0 as success.
	 */
	public static final int RESCODE_SUCCESS         = 0x00;
	public static final int RESCODE_ERRO_OTHER		= 0x01; //未知错误
	public static final int RESCODE_ERRO_TYPENOTDEF	= 0x02; //未定义类型
	public static final int RESCODE_ERRO_PARAM		= 0x03; //参数错误
	public static final int RESCODE_ERRO_NOCONTENT	= 0x04; //用户写入评论null
	public static final int RESCODE_ERRO_XMLPARSE	= 0x05; //xml解析错误
	public static final int RESCODE_ERRO_NET        = 0x06; //网络访问错误
	public static final int RESCODE_ERRO_SERVER     = 0x07; //服务器访问错误
	
	/**
	 * Result of a history fetch: res defaults to RESCODE_ERRO_OTHER, so any path that never sets
	 * it reports an unknown error, and list stays null unless a success reply had at least one fb
	 * element.
	 */
	private class FeedbackListRes {
		int res;
		List<FeedbackObj> list;
		public FeedbackListRes() {
			res = RESCODE_ERRO_OTHER;
		}
	}
	
	/**
	 * Must match the server's time format; the adapter formats parsed times back with the same
	 * pattern.
	 */
	private SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Context mContext;
	/**
	 * Set by calcel and cleared by each new request; worker threads read it only after their
	 * request returns.
	 */
	public boolean m_bCanceled = false;

	public FeedbackMgr(Context context) {
		mContext = context;
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			m_appver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String strID = mTelephonyMgr.getLine1Number();
		// A phone number of exactly 11 characters becomes the identity; otherwise the subscriber
		// ID is used, which may be null.
		if (strID != null && strID.length() == 11) {
			m_imsi = strID;
		} else{
			String strIMSI = mTelephonyMgr.getSubscriberId();
			strIMSI = mTelephonyMgr.getSubscriberId();
			m_imsi = strIMSI;			
		}
		m_devid = mTelephonyMgr.getDeviceId();
	}

	/**
	 * 提交反馈
	 * 
	 * @param name
	 *            : 用户名称
	 * @param content
	 *            : 反馈内容
	 * @param sex
	 *            : 性别
	 * @param age
	 *            : 年龄区间
	 * @param point
	 *            : 评分
	 * @param tel
	 *            : 电话号码
	 * @param notify
	 *            : 通知
	 */
	public void commitFeedback(final String name, final String content, final int sex,
			final int age, final float point, final String tel, final Message notify) {
		// A null content starts nothing and never sends the Message.
		if (content != null) {
			m_bCanceled = false;
			new Thread() {
				@Override
				public void run() {
					FeedbackObj fb = new FeedbackObj();
					fb.setAge(age);
					fb.setContent(content);
					fb.setSex(sex);
					fb.setImsi(m_imsi);
					fb.setDevId(m_devid);
					fb.setPoint(point);
					fb.setName(name);
					fb.setTel(tel);
					// postFeedback blocks on the network, which is why it runs on this thread;
					// arg1 then carries the code to the caller's handler.
					int res = postFeedback(fb);
					if (notify != null && !m_bCanceled) {
						notify.arg1 = res;
						notify.sendToTarget();
					}
				}
			}.start();
		}
	}

	/**
	 * 获取我的反馈
	 * 
	 * @param notify
	 */
	public void getMyFeedbacks(final Message notify) {
		// Without a Message no fetch starts, since there would be nowhere to deliver the list.
		if (notify != null) {
			m_bCanceled = false;
			new Thread() {
				@Override
				public void run() {
					FeedbackListRes res = getMyFeedbackFromServer();
					if (notify != null && !m_bCanceled) {
						notify.arg1 = res.res;
						notify.obj = res.list;
						notify.sendToTarget();
					}
				}
			}.start();
		}
	}

	/**
	 * 获取反馈列表
	 */
	public List<String> getFeedbackList() {
		return null;
	}

	private int postFeedback(FeedbackObj fb) {
		if(fb == null)
		{
			return RESCODE_ERRO_PARAM;
		}
		String url = usrfeedbackUrl + "type=add";
		String xml = getRequestXmlContent(fb);
		int resCode = postRequest(url, xml);
		return resCode;
	}
	
	private int postRequest(String url, String xmlToPost) {
		int res = RESCODE_ERRO_OTHER;
		if (url != null) {
			DefaultHttpClient m_httpclient = new DefaultHttpClient(); 
			HttpPost httpost = new HttpPost(url);
			HttpEntity reqEntity = null;
			try {
				// A null or blank XML leaves the POST without a body.
				if(xmlToPost != null && !"".equals(xmlToPost.trim())) {
					xmlToPost = xmlToPost.replace("&#26;", ""); //去掉 &#26; 字符引用
					reqEntity = new StringEntity(xmlToPost, "utf8");
					((StringEntity) reqEntity).setContentType("text/xml");
				}
				if(reqEntity != null) {
					httpost.setEntity(reqEntity);
				}
				HttpResponse httpresponse = m_httpclient.execute(httpost);
				// Non-200 gives RESCODE_ERRO_SERVER, 200 with a body gives the body's status, 200
				// without a body stays RESCODE_ERRO_OTHER, and any I/O exception gives
				// RESCODE_ERRO_NET.
				if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpresponse.getEntity();
					String strResult = null;
					if (entity != null) {
						strResult = EntityUtils.toString(entity);
					}
					if (strResult != null) {
						System.out.println(strResult);
						res = getResCode(strResult);
					} else {
						System.out.println("unsolved response");
					}
				} else {
					httpost.abort();
					return RESCODE_ERRO_SERVER;
				}
			} catch (UnsupportedEncodingException e) {
				res = RESCODE_ERRO_NET;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				res = RESCODE_ERRO_NET;
				e.printStackTrace();
			} catch (IOException e) {
				res = RESCODE_ERRO_NET;
				e.printStackTrace();
			} finally {
				// Runs on every exit, including the early server-error return, so each call's
				// fresh client releases its connections.
				m_httpclient.getConnectionManager().shutdown();
			}
		}
		return res;
	}
	
	private FeedbackListRes getMyFeedbackFromServer() {
		FeedbackListRes res;
		DefaultHttpClient m_httpclient = new DefaultHttpClient(); 
		// Parameters travel in the query string and the POST has no body; a null imsi is sent as
		// an empty value.
		String reqUrl = usrfeedbackUrl + "type=getmyfb&imsi=" + URLEncoder.encode(m_imsi == null ? "" : m_imsi) + "&devid=" + m_devid;
		HttpPost httpost = new HttpPost(reqUrl);
		try {
			HttpResponse httpresponse = m_httpclient.execute(httpost);
			if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpresponse.getEntity();
				if (entity != null) {
					String strResult = EntityUtils.toString(entity);
					res = parseFeedbacksFromXML(strResult);
					return res;
				}
			} else {
				httpost.abort();
				res = new FeedbackListRes();
			    res.res = RESCODE_ERRO_SERVER;
			    return res;
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			m_httpclient.getConnectionManager().shutdown();
		}
		// Reached after an exception or after a 200 reply without a body; both report
		// RESCODE_ERRO_NET.
		res = new FeedbackListRes();
		res.res = RESCODE_ERRO_NET;
		return res;
	}
	
	private FeedbackListRes parseFeedbacksFromXML(String strxml) {
		FeedbackListRes res = new FeedbackListRes();
		Document document = null; 
		Element root = null;
		try {
			document = DocumentHelper.parseText(strxml);
			root = document.getRootElement();
		} catch (DocumentException e1) {
			//xml解析错误
			res.res = RESCODE_ERRO_OTHER;
			return res;
		}
		if (root != null) {
			String rescode = root.elementText("status");
			// Only the text "0" means success, and the fb children of reslist become FeedbackObj
			// entries. Any other status is parsed as the code, e.g. "6" gives RESCODE_ERRO_NET,
			// and a missing status leaves RESCODE_ERRO_OTHER.
			if(rescode != null && rescode.equals("0")) //success
			{
				res.res = RESCODE_SUCCESS;
				Element reslist = root.element("reslist");
				List<Element> fbs = reslist.elements("fb");
				if(fbs.size() > 0) {
					res.list = new ArrayList<FeedbackObj>(fbs.size());
					for(int i=0; i< fbs.size(); i++) {
						FeedbackObj obj = new FeedbackObj();
						Element fb = fbs.get(i);
						obj.setContent(fb.elementText("content"));
						String time = fb.elementText("time");
						if(time != null) {
							try {
								// An unparsable time is logged and the entry is kept without a
								// time, which the adapter shows as empty.
								obj.setTime(dateformat.parse(time));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						
						res.list.add(obj);
					}
				}
			} else if (rescode != null) { //failed
				res.res = Integer.parseInt(rescode);
			}
		} else { // 解析为空
			res.res = RESCODE_ERRO_OTHER;
		}
		return res;
	}
	
	/**
	 * Age, sex and point are always written, e.g. age text 0 for the first spinner entry and point
	 * text 3.5; name, imsi, devid, content and tel are added only when non-null and not blank.
	 */
	private String getRequestXmlContent(FeedbackObj fb) {
        Document document = DocumentHelper.createDocument();     
        Element root = document.addElement("feedback");  
        root.addElement("age").addText(""+fb.getAge());
        root.addElement("sex").addText(""+fb.getSex());
        if(fb.getName() != null && !"".equals(fb.getName().trim())) {
        	root.addElement("name").addText(fb.getName());
        }
        root.addElement("point").addText(fb.getPoint()+"");
        if(fb.getImsi() != null && !"".equals(fb.getImsi().trim())) {
        	root.addElement("imsi").addText(fb.getImsi());
        }
        if(fb.getDevId() != null && !"".equals(fb.getDevId().trim())) {
        	root.addElement("devid").addText(fb.getDevId());
        }
        if(fb.getContent() != null && !"".equals(fb.getContent().trim())) {
        	root.addElement("content").addText(fb.getContent());
        }
        if(fb.getTel() != null && !"".equals(fb.getTel().trim())) {
        	root.addElement("tel").addText(fb.getTel());
        }
        return document.asXML();
	}
	
	/**
	 * Builds a buginfo document from the stored identity, app id and version, plus the given
	 * report type, user description and stack; each element is written only when its value is
	 * non-null and not blank.
	 */
	private String getBugReportXmlContent(String reportType, String usrdesc, String stack) {
        Document document = DocumentHelper.createDocument();     
        Element root = document.addElement("buginfo");  
        if(m_imsi != null && !"".equals(m_imsi.trim())) {
        	root.addElement("imsi").addText(m_imsi);
        }
        if(m_devid != null && !"".equals(m_devid.trim())) {
        	root.addElement("devid").addText(m_devid);
        }
        if(m_appid != null && !"".equals(m_appid.trim())) {
        	root.addElement("appid").addText(m_appid);
        }
        if(m_appver != null && !"".equals(m_appver.trim())) {
        	root.addElement("appver").addText(m_appver);
        }
        if(reportType != null && !"".equals(reportType.trim())) {
        	root.addElement("reptype").addText(reportType);
        }
        if(usrdesc != null && !"".equals(usrdesc.trim())) {
        	root.addElement("usrdesc").addText(usrdesc);
        }
        if(stack != null && !"".equals(stack.trim())) {
        	root.addElement("stack").addText(stack);
        }
        return document.asXML();
	}
	
	/**
	 * Reads the root's status text as an int; unparsable XML, a missing root, or a missing or
	 * blank status gives RESCODE_ERRO_OTHER.
	 */
	private int getResCode(String xml) {
		int resCode = RESCODE_ERRO_OTHER;
		Document document = null; 
		Element root = null;
		try {
			document = DocumentHelper.parseText(xml);
			root = document.getRootElement();
            if(root == null)
            {
            	return RESCODE_ERRO_OTHER;
            }
		} catch (DocumentException e1) {
			return RESCODE_ERRO_OTHER;
		}
        String rescode = root.elementText("status");
        if (rescode != null && !"".equals(rescode.trim())) {
        	resCode = Integer.parseInt(rescode);
        }
		return resCode;
	}
	
	/**
	 * Does not interrupt a running request; the worker thread finishes it and then skips sending
	 * its Message.
	 */
	public void calcel() {
		m_bCanceled = true;
	}

}
