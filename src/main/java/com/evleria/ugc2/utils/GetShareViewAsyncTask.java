/*
 * Fetches a list of shared photos from the UGC server on a background thread, parses it into photo
 * and share items, and gives the share items to a new list adapter on the UI thread.
 * doInBackground picks one of three request URLs from the type in params[1]. It downloads and
 * parses the reply through getInput2, which fills photoList and shareList as a side effect. It
 * then publishes the ListView from params[0] together with the raw reply. onProgressUpdate reads
 * those lists, so parsing must finish before publishProgress. The handler always receives message
 * 4, and also gets 222 or 6 on error replies.
 */
package com.evleria.ugc2.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ListView;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.navi.Constant;
import com.evleria.navi.R;
import com.evleria.ugc2.adapter.UGCShareListAdapter2;
import com.evleria.ugc2.data.UGCPhotoItem;
import com.evleria.ugc2.data.UGCShareItem;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetShareViewAsyncTask extends AsyncTask<Object, Object, Void>{
	/**
	 * photoList and shareList are filled in step, one entry each per record, so equal indexes
	 * describe the same photo; both become null when the reply is empty or starts with "error",
	 * and they are never cleared between parses.
	 */
	private ArrayList<UGCPhotoItem> photoList = new ArrayList<UGCPhotoItem>();
	private ArrayList<UGCShareItem> shareList = new ArrayList<UGCShareItem>();
	/**
	 * Selects the request URL in doInBackground, and in parsing makes items flag 1 only when it is
	 * 2.
	 */
	private int m_photoType;
	private Context m_Context;
	private Handler handler;
	private String m_StrServerURL;
	private Activity act;
	
	
	/**
	 * The application context is used for string resources, while the Activity itself is needed to
	 * build the list adapter.
	 */
	public GetShareViewAsyncTask(Handler handler,Activity act) {
		m_Context = act.getApplicationContext();
		this.handler = handler;
		this.act = act;
	}

	@Override
	protected Void doInBackground(Object... params) {
		// params must be a ListView then an Integer; a type other than 0, 1 or 2 leaves
		// m_StrServerURL null, and getInput2 then fails inside its catch and returns null.
		ListView shareView = (ListView) params[0];
		m_photoType = (Integer) params[1];
		switch(m_photoType)
		{
		case 0:
			// The imsi value is URL-encoded, and version=2 ends every variant of the query.
			m_StrServerURL = new StringBuffer().append(
			 m_Context.getString(R.string.UGC_server)).append(
			 "UGC/ShowLastUploadSV?")					 
			 .append("&imsi=").append(URLEncoder.encode(Constant.Acount_imsi))
			 .append("&version=2").toString();
		 
		    break;
		case 1:
			m_StrServerURL = new StringBuffer().append(
			 m_Context.getString(R.string.UGC_server)).append(
			 "UGC/ShowHotPicSV?")		                 
			 .append("&imsi=").append(URLEncoder.encode(Constant.Acount_imsi))
			 .append("&version=2").toString();
		    break;
		case 2:
			m_StrServerURL = new StringBuffer().append(
			 m_Context.getString(R.string.UGC_server)).append(
			 "UGC/ShowMyPhotoServlet?mdn=")
			 .append(Constant.mdn).append("&imsi=")
			 .append(URLEncoder.encode(Constant.Acount_imsi))
			 .append("&version=2").toString();
		    break;
		}
		
		// getInput2 both downloads and parses, so the lists are ready by the time publishProgress
		// runs; the raw reply is still passed on so the UI can tell error codes apart.
		String resultValue = this.getInput2(m_StrServerURL);
		publishProgress(shareView, resultValue);
		return null;
	}

	

	@Override
	protected void onProgressUpdate(Object... values) {
		ListView shareView = (ListView) values[0];
		String resultValue = (String) values[1];
		
		// A fresh adapter is set on every run, so the list shows empty until setPhotoItemList
		// below, and stays empty on failure.
		UGCShareListAdapter2 ugcAdapter = new UGCShareListAdapter2(act,handler);
		shareView.setAdapter(ugcAdapter);
		
		// On no items, message 4 goes out first; then a null, blank or "error…" reply adds 222 for
		// exactly "error=3" and 6 for any other error.
		if (photoList == null || shareList == null || shareList.size() == 0) {
			handler.sendEmptyMessage(4);
			if(resultValue == null || resultValue.trim().equals("") || resultValue.startsWith("error")) {
				if(resultValue != null && resultValue.equals("error=3")) {
					handler.sendEmptyMessage(222);
				} else {
					handler.sendMessage(handler.obtainMessage(6));
				}
			}
		}
		else
		{
			ugcAdapter.setPhotoItemList(shareList);
			ugcAdapter.notifyDataSetChanged();
			// get(0) cannot fail here because this branch requires a non-empty shareList; the
			// photo list travels as the object of message 4.
			ugcAdapter.StartRefresh(shareList.get(0).getImgURL());
			handler.sendMessage(handler.obtainMessage(4,photoList));
		}
	}
	
	/**
	 * Returns the trimmed UTF-8 body, or null for status 400 and up or any exception; the body is
	 * parsed into the lists before returning.
	 */
	private String getInput2(String strUrl) {
		String s = null;
		HttpClient httpClient = null;
		try {
			URL url = new URL(strUrl);
			httpClient = new DefaultHttpClient();
			HttpGet pageGet = new HttpGet(url.toURI());
			HttpResponse response = httpClient.execute(pageGet);
			
			if (response.getStatusLine().getStatusCode() >= 400) {
				return null;
			}
			
			InputStream is = response.getEntity().getContent();
			long l = response.getEntity().getContentLength();
			if (l <= 0) {
				l = is.available();
			}

			// The buffer starts at 1024 bytes and grows by 256 each time it fills. For example,
			// with an 1100-byte reply whose first read fills all 1024 bytes, the buffer grows to
			// 1280, and the next read asks for 256 bytes and gets the remaining 76.
			int nSize = 1024;
			BufferedInputStream inbuff = new BufferedInputStream(is, nSize);
			int nCount = 0;
			int nRes = 0;
			byte data[] = new byte[nSize];
			byte dataT[] = null;
			nRes = inbuff.read(data, 0, nSize);
			
			while (nRes != -1) {
				nCount += nRes;

				// grow the buffer once it is full
				if (nCount >= nSize) {
					nSize += 256;
					dataT = new byte[nSize];
					ByteBuffer byteBuffer = ByteBuffer.wrap(dataT);
					// The nCount bytes read so far are put into the larger array before it
					// replaces data.
					byteBuffer.put(data, 0, nCount);
					data = dataT;
					dataT = null;
				}

				nRes = inbuff.read(data, nCount, nSize - nCount);
			}

			// The string spans the whole array including unfilled zero bytes; trim() strips them
			// because it removes every char at or below U+0020.
			s = (new String(data, 0, nSize, "UTF-8")).trim();
			// Parsing runs inside the try, so a NumberFormatException from it lands in the catch
			// and makes this method return null.
			parserIntoShareItems(s);
			is.close();
			inbuff.close();
		} catch (Exception exception) {
			exception.printStackTrace();
			s = null;
		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return s;
	}
	
	/**
	 *    	用于解析返回的摄影图集信息
	 * @param resultValue	服务返回的信息字段串
	 */
	private void  parserIntoShareItems(String resultValue)
	{
		// Records are separated by "|", fields by "$", and each field is "name=value". The first
		// "$" segment of every record is skipped. For example, "a$ID=5$NICKNAME=b$CX=10" yields id
		// 5, nickname "b" and x 10.
		if(resultValue == null || resultValue.equals("") || resultValue.startsWith("error")) {
			photoList = null;
			shareList = null;
		} else {
			String[] valueTempAry = null;
			String[] fTempAry = null;
			String fieldTemp ="";
			String valueTemp ="";
			int i =0;
			int j =0;
			int POS = 0;
			String subject = null;
			String nickname = null;
			int x = 0;
			int y = 0;;
			int id = 0;
			String imgURL = null;
			String imgDescribe = null;
			String strData = null;
			int commentNum = 0;
			int userid = 0;
			valueTempAry = resultValue.split("\\|");
			for(i=0; i<valueTempAry.length;i++)
			{
				 fTempAry = valueTempAry[i].split("\\$");
				 // Per-record values are reset so a missing field leaves 0 or null instead of the
				 // previous record's value.
				 id = 0;
				 subject = null;
				 nickname = null;
				 x = 0;
				 y = 0;
				 imgURL = null;
				 imgDescribe = null;
				 strData = null;
				 commentNum = 0;
				 userid = 0;
				 for(j=1; j<fTempAry.length;j++)
				 {
					 // Fields without "=" or with an empty value are skipped; only CX and CY
					 // tolerate non-numeric text, staying 0, while other numeric fields abort the
					 // whole parse on bad input.
					 POS = fTempAry[j].indexOf("=");
					 if(POS == -1)
						 continue;
					 fieldTemp = fTempAry[j].substring(0,POS);
					 valueTemp = fTempAry[j].substring(POS+1);
					 
					 if(valueTemp == null || valueTemp.equals(""))
						 continue;
					 if(fieldTemp.equals("userid"))
						 userid = Integer.parseInt(valueTemp);
					 if(fieldTemp.equals("phone"))
						 ;
					 if(fieldTemp.equals("REVIEW_COUNT"))
						 Integer.parseInt(valueTemp);
					 if(fieldTemp.equals("CommentCount"))
						 commentNum = Integer.parseInt(valueTemp);
					 if(fieldTemp.equals("ID"))
						 id = Integer.parseInt(valueTemp);
					 if(fieldTemp.equals("Date"))
						 strData = valueTemp;
					 if(fieldTemp.equals("Comment"))
						 ;
					 
					 if(fieldTemp.equals("ID"))
						 id = Integer.parseInt(valueTemp);
					 else if(fieldTemp.equals("NICKNAME"))
						 nickname = valueTemp;
					 else if(fieldTemp.equals("Desription"))
						 imgDescribe = valueTemp;
					 else if(fieldTemp.equals("Subject"))
						 subject = valueTemp;
					 else if(fieldTemp.equals("CX"))
						 try {
							x = Integer.parseInt(valueTemp);
						} catch (Exception e) {
						}
					 else if(fieldTemp.equals("CY"))
						 try {
							y = Integer.parseInt(valueTemp);
						} catch (Exception e) {
						}
				 }
				 // The image URL is built from the server base and the record ID, not read from
				 // the reply, so a record without ID gets pid=0.
				 imgURL = new StringBuffer().append(m_Context.getString(R.string.UGC_server)).append(
				 "UGC/PictureShowSV?pid=").append(id).append("&type=1").toString();
				 
				 UGCPhotoItem photoItem = new UGCPhotoItem();
				 photoItem.setPid(id);
				 photoItem.setImgTitle(subject);
				 photoItem.setNickName(nickname);
				 photoItem.setX(x);
				 photoItem.setY(y);
				 photoItem.setImgURL(imgURL);
				 // Flag 1 marks items fetched with type 2; every other type gets -1.
				 if(m_photoType == 2 ){
					 photoItem.setFlag(1);
				 }else
				 {
					 photoItem.setFlag(-1);
				 }
				 photoItem.setImgDescribe(imgDescribe);
				 photoItem.setCommitDate(strData);
				 photoItem.setCommentNum(commentNum);
				 photoItem.setUserid(userid);
				 photoList.add(photoItem);
				 
				 //将photoItem塞入shareItem
				 UGCShareItem shareItem = new UGCShareItem();
				 // The share item copies the same fields and keeps a reference to its photo item.
				 shareItem.setImgTitle(subject);
				 shareItem.setX(x);
				 shareItem.setY(y);
				 shareItem.setImgURL(imgURL);
				 shareItem.setImgInfo(imgDescribe);
				 shareItem.setImgTime(strData);
				 shareItem.setCommentNum(commentNum);
				 shareItem.setUserID(userid);
				 shareItem.setPhotoItem(photoItem);
				 shareList.add(shareItem);
			}
		}
		
	}
	
	
}
