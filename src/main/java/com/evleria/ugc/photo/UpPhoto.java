/*
 * Lets the user title, describe and upload a photo passed in the Intent. When upload is pressed,
 * photos flagged 1, 2 or 3 are refused. Otherwise the title is checked, the phone number is taken
 * from Constant.mdn or a stored preference, and registration is settled by OpDB, by the PostServer
 * server query or by the Register_input screen. Each successful path ends in parsePhotoBase, which
 * fills the photo fields and starts UploadThread. Worker threads report through the handler:
 * message 1 starts the upload, 2 shows the dialog whose id is in msg.obj, and 3 updates progress.
 */
package com.evleria.ugc.photo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.NavitoActivity;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.ugc.photo.common.NetTools;
import com.evleria.ugc.photo.common.RegisterInfo;
import com.evleria.ugc.photo.logic.UploadThread;
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.obj.PubDate;

public class UpPhoto extends NavitoActivity{
	
	private Photo photo=null;
	private PositionHelper pt;
	/**
	 * Also shown when a state message in the handler cannot be parsed.
	 */
	final static public int DIALOG_UP_FAIL=2;
	
	private EditText et,etDate,etDesc;
	private Button upBut,cancelBut;
	private int viewWidth;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.uiupphoto);
	setProgressBarVisibility(true);
	Intent intent=getIntent();
	photo=(Photo)intent.getExtras().getSerializable("photo");
	setLocation();
	et=(EditText)findViewById(R.id.photoname);
	et.setText(photo.getTitle());
	et.requestFocus();
	
	etDate=(EditText)findViewById(R.id.photo_date);
	etDate.setText(PubDate.getPubDate());
	etDesc=(EditText)findViewById(R.id.photo_desc);
	etDesc.setText(photo.getDescribe());
	et.setFocusableInTouchMode(true);

	buttonAction();
	
	}

	/**
	 * Only a photo whose X is 0 gets coordinates: the user's current position, or a fixed fallback
	 * pair when no position is known.
	 */
	private void setLocation() {
		if(photo.getX()==0){// photo信息没有XY地图坐标才需要从LOCMANAGER获取
		    MapCoordinate m=MainInfo.GetInstance().GetUserDataManager().GetCurPos();
		    if(m!=null){
			   photo.setX(m.x);
		       photo.setY(m.y);
		    }else{
			  photo.setX(419031529);
		      photo.setY(143659566);
		    }       
	   }
	}

	private void buttonAction() {
		viewWidth=getResources().getDisplayMetrics().widthPixels;
		upBut=(Button)findViewById(R.id.upload);
		cancelBut=(Button)findViewById(R.id.cancel);
		// Each button takes half the screen width; onConfigurationChanged repeats this after the
		// screen size changes.
		upBut.setWidth(viewWidth/2);
		cancelBut.setWidth(viewWidth/2);
		upBut.setOnClickListener(new View.OnClickListener(){


			public void onClick(View v) {
			   // Only photos with a flag other than 1, 2 or 3 are uploaded; for the others the
			   // notice's button closes the screen.
			   if(photo.getFlag()!=1 && photo.getFlag()!=2 && photo.getFlag()!=3){ 
				String title=et.getText().toString();
				// A blank or whitespace-only title opens dialog 5 instead.
				if(title!=null&&! title.trim().equals( "")){
					if(etDesc.getText().toString()!=null){	
							OpDB db = new OpDB(UpPhoto.this);
							// The title change is stored before any registration check.
							db.savePhotoTitle(photo.getTitle(),title);

							SharedPreferences pre =getSharedPreferences("register_input", MODE_PRIVATE);
							String phoneNumber= Constant.mdn;
							// When Constant.mdn is not set, the stored "et_tel" value is used
							// instead.
							if(phoneNumber==null){
								phoneNumber=pre.getString("et_tel", null);
								Constant.mdn=phoneNumber;
							}
							// With no number in either place, the user registers first; a result
							// code of 1 from that screen continues in onActivityResult.
							if (phoneNumber==null){
								Intent intent = new Intent();
								intent.setClass(UpPhoto.this ,Register_input.class);			
							    startActivityForResult(intent,0);	    
							}else{
								// A registration recorded in OpDB skips the network check.
								if(!db.isRegisted(Constant.mdn)){
									// 向服务器查询注册状态
									new PostServer().start();
								}else{
									parsePhotoBase();
								}
							}	
					}
				}
				else{
					showDialog(5);//"请输入标题:")
				}
			 }else{
				 new AlertDialog.Builder(UpPhoto.this).
					setTitle("提示:").
					setMessage("文件已经上传!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).show();
			 }		
				
		}
		});
		
		cancelBut.setOnClickListener(new View.OnClickListener(){		
				public void onClick(View v) {
					finish();
				}
			});
	}

	@Override
	public void onStop() {
		// The shared progress dialog in Constant is closed and cleared so it does not outlive this
		// screen.
		if (Constant.progressDialog != null) {
			Constant.progressDialog.dismiss();
			Constant.progressDialog = null;
		}
		if (pt != null && pt.isRegistered())
			pt.stop();
		super.onStop();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
	
		case DIALOG_UP_FAIL:
			dialog=Constant.getDialog(this,"上传失败。");
	        break;
	        
	  case 5:
			dialog=Constant.getDialog(this,"请输入标题:");
			break;
	  case Constant.DIALOG_NET_ERROR:
			dialog = new AlertDialog.Builder(this) 
					.setIcon(R.drawable.ui_lefticon)
					.setTitle("提示") 
					.setMessage("网络连接失败，请稍后再试。") 
					.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) { 
						finish(); 
						} 
						}) 
					.create();		
			break;
	  case Constant.DIALOG_UP_SUCCESS:
			setResult(2);
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.ui_lefticon)		
			.setTitle("提示") 
			.setMessage("上传成功。") 
			.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) {  
					finish();
				} 
			}) 		.create();	
			break;	
			
	  default:
			dialog=Constant.getDialog(this,"上传终止！");
			break;
		}
		return dialog;
	}

	
	/**
	 * 进行注册信息检查的线程
	 * 
	 */
	private class PostServer extends Thread {
		/**
		 * The spinner is shown from the constructor, so PostServer is built on the main thread,
		 * and run dismisses it once the query ends.
		 */
		private ProgressDialog progressDialog = null;

		private PostServer(){
			progressDialog = new ProgressDialog(UpPhoto.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("请稍等");
			progressDialog.setMessage("正在获取注册信息...");

			progressDialog
			.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					
				}
			});
			progressDialog.show(); // 直接显示进度条对话框
		}

		public void run() {
			String str = null;
			
			// The registration query is tried at most twice; two null replies end in the
			// network-error dialog through handler message 2.
			str = NetTools
			.getInput2(new StringBuffer().append(getString(R.string.user_server))
					.append("usermanager/IsRegister?mdn=").append(Constant.mdn).toString());
			// 若中途失败,再连一次
			if (str == null) {
				str = NetTools.getInput2(new StringBuffer().append(
						getString(R.string.user_server)).append(
				"usermanager/IsRegister?mdn=").append(Constant.mdn).toString());
				
			 }
	
			progressDialog.dismiss();
			if (str == null) {
				Message message = handler.obtainMessage(2,Integer.valueOf(Constant.DIALOG_NET_ERROR));
				handler.sendMessage(message);
			}else {
				// Only a reply equal to "true", ignoring case and surrounding spaces, counts as
				// registered.
				boolean isRegisted = new Boolean(str.trim());
	
				// An unregistered number opens Register_input; a registered one is recorded in
				// OpDB, and message 1 then starts the upload.
				if (!isRegisted){
					Intent intent = new Intent();
					intent.setClass(UpPhoto.this ,Register_input.class);		  
					startActivityForResult(intent,0);
					return;
				}
				else{
					OpDB db = new OpDB(UpPhoto.this);
					db.saveRegister(Constant.mdn);
					 // 发消息进行上传
					Message message = handler.obtainMessage(1);
					handler.sendMessage(message);
				}
			}
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
           // Only result code 1 from the registration screen goes on to the upload; any other code
           // does nothing.
           if(resultCode == 1){
        		parsePhotoBase();
           } 
	}
	
	
	Handler handler = new Handler(){
		
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
			 case 1:
				parsePhotoBase();
	        	return;
			 case 2:       
				 try{
					// msg.obj holds a dialog id, e.g. Integer DIALOG_NET_ERROR, which toString
					// turns into a parseable number; anything unparsable shows DIALOG_UP_FAIL.
					int state=Integer.parseInt(msg.obj.toString());
					showDialog(state);
				 }catch(Exception e){
					showDialog(DIALOG_UP_FAIL);
				 }
				 break;
			 case 3: // 更新显示进度
                 int pen = (Integer) msg.obj;
                 if (pen >= 100) { // 当进度达到100%时显示完成
                     // Values above 100 are shown as 100.
                     pen = 100;
                 } 
                 // The interrupt check reads the main thread, the thread that runs this handler.
                 if (!Thread.currentThread().isInterrupted()){    
   
                     setProgress(pen);
                 }
                 break;
			 }
		
		
		}
	     
	};
	
	/**
	 * 解析图片的基本属性并上传
	 */
	private void parsePhotoBase(){
        // Any exception while filling the fields returns without uploading or showing a message;
        // the nickname comes from the stored registration value "et_nick".
        try{
			photo.setPublication_date(PubDate.getPubDate());
			photo.setTitle(et.getText().toString());
			photo.setDescribe(etDesc.getText().toString()==null?"":etDesc.getText().toString());
			photo.setNickName(RegisterInfo.getProperties(this, "et_nick"));

		}catch(Exception e){
			return;
		}
		new UploadThread(handler,this,photo).start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		viewWidth=getResources().getDisplayMetrics().widthPixels;
		upBut.setWidth(viewWidth/2);
		cancelBut.setWidth(viewWidth/2);
	}
		
}
