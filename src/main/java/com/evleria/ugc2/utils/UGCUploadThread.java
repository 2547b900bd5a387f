/*
 * Builds and sends the upload request on the thread's own run. It streams the text fields first,
 * then the file, and reads the whole reply before choosing the result code. Stop and run share the
 * stream field and the isBreak flag: Stop closes the stream to cut a write or read short, and run
 * then stays silent, so the handler sees only Stop's message. The handler must be ready before
 * construction, because the constructor already posts to it.
 */
package com.evleria.ugc2.utils;

import android.app.Activity;
import android.os.Handler;

import com.evleria.navi.Constant;
import com.evleria.navi.R;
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
 * 上传照片 (v2): the photo file with its title, position, description, date and nickname as the
 * same multipart POST as PoiUpPhotoThread's, without the POI's ids. Reports 103 from the
 * constructor, 4 when the upload ends (from Stop instead, once, when stopped), then what=2 with
 * obj 11 (the reply is the new picture id, kept in the photo's row), 2 (refused) or 10 (network
 * failure).
 */
public class UGCUploadThread extends Thread
{
	private UGCPhotoItem		pb;
	private Handler				handler;
	private Activity			act;
	private DataOutputStream	ds;
	/**
	 * The flag is volatile so that run, on its own thread, sees a Stop made from another thread
	 * before it decides whether to report.
	 */
	private volatile boolean	isBreak	= false;

	public UGCUploadThread(Handler handler, Activity act, UGCPhotoItem pb)
	{
		this.handler = handler;
		this.act = act;
		this.pb = pb;
		handler.sendEmptyMessage(103);
	}

	public void Stop()
	{
		isBreak = true;
		if (ds != null)
		{
			try
			{
				ds.close();
			}
			catch (IOException e)
			{
			}
		}
		handler.sendEmptyMessage(4);
	}

	@Override
	public void run()
	{
		// The result stays 10 unless a reply is read; any exception on the way, including one
		// caused by Stop closing the stream, leaves it at 10.
		int result = 10;
		try
		{
			String end = "\r\n";
			String boundary = "pdageruploadx";
			String strUrl = new StringBuffer().append(act.getString(R.string.UGC_server)).append("UGC/UpLoadPictureSV")
					.append("?version=2&mdn=").append(Constant.mdn).append("&imsi=")
					.append(URLEncoder.encode(Constant.Acount_imsi)).toString();
			URLConnection con = new URL(strUrl).openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(end + end);
			String[][] parts = {
					{ "mdn", Constant.mdn.equals("") ? UGCRegisterInfo.getPropertiesPhone(act) : Constant.mdn },
					{ "imsi", Constant.Acount_imsi }, { "version", "2" }, { "subject", pb.getImgTitle() },
					{ "longitude", "" + pb.getX() }, { "latitude", "" + pb.getY() },
					{ "description", pb.getImgDescribe() }, { "date", pb.getPublication_date() },
					{ "nickName", pb.getNickName() == null ? "匿名" : pb.getNickName() } };
			for (String[] part : parts)
			{
				ds.writeBytes("--" + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"" + part[0] + "\"" + end + end);
				// Values are written as UTF-8 bytes, because writeBytes keeps only each char's low
				// byte and would mangle the Chinese text. A null value is sent as an empty part.
				ds.write((part[1] == null ? "" : part[1]).getBytes("UTF-8"));
				ds.writeBytes(end);
			}
			ds.writeBytes("--" + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"" + pb.getLocalFileName() + "\""
					+ end + end);
			// The file is opened from getLocalPath alone, while the filename in the part header
			// comes from getLocalFileName.
			FileInputStream fStream = new FileInputStream(pb.getLocalPath());
			try
			{
				byte[] buffer = new byte[1024];
				int length;
				while ((length = fStream.read(buffer)) != -1)
				{
					ds.write(buffer, 0, length);
				}
			}
			finally
			{
				fStream.close();
			}
			// The closing boundary with its trailing dashes ends the multipart body, and the flush
			// pushes it out before the reply is read.
			ds.writeBytes(end + "--" + boundary + "--" + end);
			ds.flush();

			InputStream is = con.getInputStream();
			StringBuffer b = new StringBuffer();
			int ch;
			while ((ch = is.read()) != -1)
			{
				b.append((char) ch);
			}
			is.close();
			ds.close();
			String reply = b.toString().trim();
			// Once any reply arrives, the result is 2 unless the text is non-empty and does not
			// start with error. A non-numeric reply makes parseInt throw, and the result then
			// stays 2.
			result = 2;
			if (!reply.equals("") && !reply.startsWith("error"))
			{
				pb.setPid(Integer.parseInt(reply));
				pb.setFlag(1);
				// The photo is marked uploaded, both in memory and in its row, before the result
				// turns to 11.
				new UGCSqlPhoto().updatePhotoUpload(1, pb.getId(), pb);
				result = 11;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The stream is closed here so it is released even when a write fails; any error from
			// this close is ignored.
			if (ds != null)
			{
				try
				{
					ds.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		// Skipped after Stop, which has already posted 4. Otherwise 4 is posted first, then
		// message 2 carrying the result as its obj.
		if (!isBreak)
		{
			handler.sendEmptyMessage(4);
			handler.sendMessage(handler.obtainMessage(2, Integer.valueOf(result)));
		}
	}
}
