/*
 * Fetches the destination set for one mdn from a server on this worker thread while a cancellable
 * progress dialog is shown. The constructor shows the dialog, so it runs on the UI thread before
 * start(). Cancelling only clears isShow, which run() checks before sending a message or opening a
 * screen. run() either stores a parsed PoiBase in MainInfo and opens Poi_action, or sends the
 * handler a message with what = 2 and an integer dialog code.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evleria.navi.obj.PoiBase;

import java.util.StringTokenizer;

public class GetPoiFromServiceThread extends Thread {
	 private Handler handler=null;		 //页面传过来的Handler
	 private ProgressDialog progressDialog=null;
	 private Activity act;	 //父Activity
	 private String mdn;
	 /**
	  * The dialog's cancel listener writes this on the UI thread and run() reads it on this
	  * thread, hence volatile; once it is false, results are dropped.
	  */
	 public volatile boolean isShow=true;
public GetPoiFromServiceThread(Handler Handler,Activity act,String mdn)
{
    this.handler=Handler;
    this.act=act;    
    this.mdn=mdn; 
    this.progressDialog=new ProgressDialog(act);   
    this.progressDialog.setTitle("请稍等");
	this.progressDialog.setMessage("获取您设置的目的地,请稍候...");
	this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
        	isShow=false;;
        }
    });
	this.progressDialog.show();
}
public void run()
{
	try{
		boolean isSucess=false;
		Tool tool=new Tool();
		// The URL is the server base from the cs_server string resource plus the getPoi path, with
		// mdn appended as given.
		String strUrl=new StringBuffer().append(act.getString(R.string.cs_server)).append("CSmanager/getPoi?mdn=").append(mdn).toString();		
		String res= tool.getInput3(strUrl);
		if (res==null)
		 {
			if(isShow)
			{
				progressDialog.dismiss();		
				Message message=handler.obtainMessage(2,Integer.valueOf(Constant.DIALOG_NET_ERROR));
				handler.sendMessage(message);
			}
		 }
		 else
		 {
			if(res.trim().equals(""))
			{
				if(isShow)
				{
					progressDialog.dismiss();
					Message message=handler.obtainMessage(2,Integer.valueOf(Constant.DIALOG_SISITANT_NOINFO));
					handler.sendMessage(message);
				}
			}	
			else
			{		
				// The response is a '$'-separated list of KEY=value tokens; CN holds the name, CX
				// and CY the coordinates in degrees. A missing key leaves the name null or a
				// coordinate 0.
				if(res!=null&&!res.equals("")&&res.indexOf("$CN")>-1)
				{
					String poiName=null;
					int poiLon=0,poiLat=0;
					StringTokenizer stk=new StringTokenizer(res,"$");
					while(stk.hasMoreTokens())
					{
						String tmp=stk.nextToken();
						if(tmp.startsWith("CN="))
						{
							poiName=tmp.substring(3);
						}else if(tmp.startsWith("CX="))
						{
							// Converts degrees to milliseconds of arc: 116.5 × 3600 × 1000 =
							// 419,400,000. A malformed number throws and ends in the outer catch,
							// which reports code 0.
							poiLon=(int) (Double.parseDouble(tmp.substring(3))*3600*1000);
						}else if(tmp.startsWith("CY="))
						{
							poiLat=(int) (Double.parseDouble(tmp.substring(3))*3600*1000);
						}
					}	
					// Stored even after the dialog was cancelled; only the screen change depends
					// on isShow.
					MainInfo.GetInstance().setPoiBase(new PoiBase(poiName,null,null,poiLon,poiLat));
					if(isShow)
					{
						progressDialog.dismiss();
						Intent intent=new Intent();
						intent.putExtra("entry", "sistant");
						intent.setClass(act, Poi_action.class);
					    act.startActivity(intent);
					}		
					return;
					
				}else
				{
				    if(isShow)
				    {
					   progressDialog.dismiss();
					   if (!isSucess)
					   {
						   int code=0;
						   try{
						   // Any other response is read as a numeric status code; text that is not
						   // an integer leaves code 0.
						   code=Integer.parseInt(res);}
						   catch(Exception e)
						   {}
						   Message message=handler.obtainMessage(2,Integer.valueOf(code));
						   handler.sendMessage(message);
					   }
				    }
				} 	
			}
		 }	     	     
  }catch(Exception e)
  {
  	e.printStackTrace();
  	// Runs even when the dialog was already cancelled; the message, code 0 as for an
  	// unparseable response, is sent only while isShow holds.
  	progressDialog.dismiss();
  	if(isShow)
  	{
  		Message message=handler.obtainMessage(2,Integer.valueOf(0));
  		handler.sendMessage(message);
  	}
  }
}
}
