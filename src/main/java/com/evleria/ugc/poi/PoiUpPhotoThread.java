/*
 * Uploads one photo with its title, position, description, date, nickname and ids to the UGC
 * server as a hand-built multipart/form-data POST on its own thread. Results reach the caller only
 * as empty Handler messages: 103 on construction, 4 whenever the upload ends, then 773 or 774. A
 * reply that is non-empty and does not start with "error" is parsed as the picture id and saved
 * with the photo in the local database. Stop may be called from another thread to close the stream
 * and mark the upload interrupted.
 */
package com.evleria.ugc.poi;

import android.app.Activity;
import android.os.Handler;

import com.evleria.navi.Constant;
import com.evleria.navi.R;
import com.evleria.personal.AmountTools;
import com.evleria.ugc2.data.UGCPhotoItem;
import com.evleria.ugc2.data.UGCRegisterInfo;
import com.evleria.ugc2.logic.UGCSqlPhoto;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * 兴趣点上传照片
 * <p>Title: PoiUpPhotoThread.java</p>
 */
public class PoiUpPhotoThread extends Thread{
	private UGCPhotoItem pb;
	private Handler handler;
	private String title;
	private int x,y;
	private String desc;
	private String strUrl;
	private DataOutputStream ds;
	private Activity act;
	private long localid,mapid;
	/**
	 * Set by Stop before the stream is closed; afterwards the thread sends nothing more, as Stop
	 * has sent message 4.
	 */
	private volatile boolean isBreak = false;
	public PoiUpPhotoThread(Handler handler,Activity act, UGCPhotoItem pb,long localid,long mapid){
		this.handler = handler;
		this.act = act;
		this.pb = pb;
		x = pb.getX();
		y = pb.getY();
		this.handler = handler;
		this.title = pb.getImgTitle();
		this.desc = pb.getImgDescribe();
		this.localid = localid;
		this.mapid = mapid;
		// Sent from the constructor on the caller's thread, before the thread starts.
		handler.sendEmptyMessage(103);
	}
	/**
	 * Closes the stream only after uploadFile has opened it; message 4 is sent either way.
	 */
	public void Stop(){
		if(ds != null){
			try {
				isBreak = true;
				ds.close();
			} catch (IOException e) {
			}
		}
		handler.sendEmptyMessage(4);
	}
	
	@Override
	public void run() {
		uploadFile();		
	}
	private void uploadFile(){
		try {
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "pdageruploadx";
			
			// mdn, imsi and the ids go in the query string and again as form fields; the imsi is
			// URL-encoded here but written raw in the body.
			strUrl = new StringBuffer().append(act.getString(R.string.UGC_server)).
			append("UGC/UpLoadPictureSV").
			append("?version=2&mdn=").append(Constant.mdn).append("&imsi=").append(URLEncoder.encode(Constant.Acount_imsi)).append("&mapid=").append(mapid).append("&localid=").append(localid).toString();
			
			URL url=new URL(strUrl);
			URLConnection con=url.openConnection();
			con.setDoOutput(true);     
			con.setDoInput(true); 
			con.setUseCaches(false);
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			// Each part below is preceded by "--" plus this boundary and CRLF; the body ends with
			// the boundary followed by "--".
			con.setRequestProperty("Content-Type","multipart/form-data;boundary="+boundary);
			ds = new DataOutputStream(con.getOutputStream());
			
			//登陆用户的客户端手机号码
			ds.writeBytes(end + end);
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"mdn\"" + end+end);
			// An empty mdn falls back to the phone number from the registration properties.
			ds.writeBytes(Constant.mdn.equals("")?UGCRegisterInfo.getPropertiesPhone(act):Constant.mdn);
			
			ds.writeBytes(end + twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"imsi\"" + end+end);
			ds.writeBytes(Constant.Acount_imsi);
			
			ds.writeBytes(end + twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"version\"" + end+end);
			ds.writeBytes("2");
			
			//标题. String
			ds.writeBytes(end + twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"subject\"" + end+end);
			// Free-text fields go out as UTF-8 bytes; writeBytes is kept for ASCII values, since
			// it keeps only the low byte of each char.
			ds.write(title.getBytes("UTF-8"));
			
			//经度. int
			ds.writeBytes(end + twoHyphens + boundary +end);
			ds.writeBytes("Content-Disposition: form-data; name=\"longitude\"" + end+end);
			ds.writeBytes(new Integer(x).toString());
			
			//纬度. int
			ds.writeBytes(end + twoHyphens + boundary +end);
			ds.writeBytes("Content-Disposition: form-data; name=\"latitude\"" + end +end);
			ds.writeBytes(new Integer(y).toString());
			
			//描述. String
			ds.writeBytes(end + twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"description\"" + end+end);
			ds.write(desc.getBytes("UTF-8"));
			
			//日期. String
			ds.writeBytes(end + twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"date\"" + end+end);
			ds.write(pb.getPublication_date().getBytes("UTF-8"));
			
			//昵称. String
			ds.writeBytes(end + twoHyphens + boundary +end);
			ds.writeBytes("Content-Disposition: form-data; name=\"nickName\"" + end+end);
			ds.write(getNickName(pb.getNickName()).getBytes("UTF-8"));
			
			//localid. String
			ds.writeBytes(end + twoHyphens + boundary +end);
			ds.writeBytes("Content-Disposition: form-data; name=\"localid\"" + end+end);
			ds.write((localid+"").getBytes("UTF-8"));
			
			//mapid. String
			ds.writeBytes(end + twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"mapid\"" + end+end);
			ds.write((mapid+"").getBytes("UTF-8"));
			
			ds.writeBytes(end+twoHyphens+boundary+end);

			//图片文件
			ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\""  
	                + pb.getLocalFileName()+ "\"" + end+ end);
			// The file is streamed in 1024-byte chunks, flushing after each.
			FileInputStream fStream = new FileInputStream(pb.getLocalPath());
			/*设置每次写入1024bytes*/
			int bufferSize =1024;
			byte[] buffer =new byte[bufferSize];
			int length = -1;
			/*从文件读取数据至缓冲区*/
			try{
			while((length = fStream.read(buffer)) != -1){
			/*将资料写入DataOutputStream中*/
				ds.write(buffer, 0, length);
				ds.flush();
			}
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			}finally{
			fStream.close();
			}
			ds.flush();
			
			//取得Response内容
			InputStream is=con.getInputStream();
			int ch;
			StringBuffer b = new StringBuffer();
			try{
			while((ch=is.read())!=-1){
				b.append((char)ch);
			}
			}finally{
			is.close();
			}
			ds.close();
			// A stop during the transfer reports nothing more, even when the server replied.
			if(isBreak){
				return;
			}
			// A success reply must be the numeric picture id, e.g. "1234"; anything parseInt
			// rejects throws into the catch below.
			if(b!=null&& !b.toString().equals("") &&!b.toString().startsWith("error")){
				int pid = Integer.parseInt(b.toString().trim());
				handler.sendEmptyMessage(4);
				handler.sendEmptyMessage(PoiBrowseDetail.MSG_UP_SUCCESS);
				UGCSqlPhoto UGCugcDB = new UGCSqlPhoto(); 

				// Flag 1 marks the photo as uploaded in the database row found by its id.
				pb.setFlag(1);
				pb.setPid(pid);
				UGCugcDB.updatePhotoUpload(1, pb.getId(), pb);
			}else{
				handler.sendEmptyMessage(4);
				handler.sendEmptyMessage(PoiBrowseDetail.MSG_UP_FAIL);
			}

		}catch(Exception e){
			// Any exception, including the one Stop causes by closing the stream, sends 4 and 774
			// only when not stopped.
			if(!isBreak){
				handler.sendEmptyMessage(4);
				handler.sendEmptyMessage(PoiBrowseDetail.MSG_UP_FAIL);
			}
		}
	}
	/**
	 * A null nickname falls back to the registered name, then to the fixed anonymous label; an
	 * empty string is kept as it is.
	 */
	private String getNickName(String name) {
		String nickName = name;
		if(nickName == null){
			AmountTools at = new AmountTools();
			if(at.getRegisterName() != null){
				nickName = at.getRegisterName();
			}
			else{
				nickName = "匿名";
			}
		}
		return nickName;
	}
	
}
