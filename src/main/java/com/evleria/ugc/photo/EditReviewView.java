/*
 * Lets the user write a reply to the Comment from the "comment" extra and upload it. The upload
 * listener checks the text, builds a Review and gets the phone number and nickname through
 * register(). It then starts an UploadComment thread that reports to commentHandler with message 1
 * for success or 2 for failure. isUpload stops a second upload from starting until a failure
 * re-enables it, and success returns the review to the caller through setResult.
 */
package com.evleria.ugc.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.navi.Constant;
import com.evleria.navi.NavitoActivity;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.ugc.photo.common.PortLandConfig;
import com.evleria.ugc.photo.logic.UploadComment;
import com.evleria.ugc.photo.obj.Comment;
import com.evleria.ugc.photo.obj.PubDate;
import com.evleria.ugc.photo.obj.Review;

/**
 * 回复 评论
 */
public class EditReviewView extends NavitoActivity {
	
	EditText editText ;
	TextView timeTextView; 
	Button uploadButton;
	Button cancelButton;
	Comment comment;
	static final int  COMMENT_MAX_LENGTH = 70;
	CheckBox checkButton ;
	boolean isAnonymous = false;
	/**
	 * Cleared when an upload starts and set again only by failure message 2, so one reply is in
	 * flight at a time.
	 */
	boolean isUpload = true;
	Review review;
	@Override  
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// init must run first, since it sets the layout, cancelButton and comment that the
		// listeners use.
		init();
		onUploadButton();
		onCancelButton();
	}
	
	private void onUploadButton(){
		uploadButton = (Button)this.findViewById(R.id.uploadReview);
		uploadButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(isUpload)
					uploadButton.setEnabled(true);
				// Checks run in order: empty, longer than 70 chars (String.length counts UTF-16
				// units, so 70 Chinese characters pass and 71 fail), then any '&' or '%'. The
				// first failing check shows its dialog and nothing is uploaded.
				if(editText.getText() != null){
					String rReview = editText.getText().toString();
					//1、判断内容是否为空
					if(rReview == null || rReview.length() == 0){
						String message = "对不起，回复内容不能为空，最多70个汉字,请编辑后发表,感谢使用途语导航！";
						AlertDialogFactory.createAlertDialoy(EditReviewView.this, R.string.eidtComment, message);
					}else if(rReview.length() > 70){
						String message = "对不起，回复限制长度70个汉字,请编辑后发表,感谢使用途语导航！";
						AlertDialogFactory.createAlertDialoy(EditReviewView.this, R.string.eidtComment, message);
					}
					//2、判断内容是否有非法字符
					else if(rReview.indexOf("&") > -1 ||rReview.indexOf("%") > -1 ){
						String message = "对不起,回复含有非法字符，请重新编辑后发表!";
						AlertDialogFactory.createAlertDialoy(EditReviewView.this, R.string.eidtComment, message);
					}
					else{
						review = new Review();
						// review must exist before register(), because register writes the
						// nickname into it.
						String phoneNumber = register();
						// A missing phone number shows a dialog that closes the screen on confirm.
						// The review is not uploaded in that case.
						if(phoneNumber == null){
							new AlertDialog.Builder(EditReviewView.this) 
						    .setTitle(R.string.eidtReview) 
						    .setMessage("电话号码有误！")
						    .setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {  
						    	public void onClick(DialogInterface dialog, int which) {
						    		finish();
						         } 
						     })
						    .show();	
						    return;
						}
						
						// The reply is linked to the original comment by its cid and stamped with
						// the current publish time.
						review.setCid(comment.getCid());
						review.setReviewContent(rReview);
						review.setPublicationTime(PubDate.getPubDate());
		
						if(isUpload){
							isUpload = false;  
							uploadButton.setEnabled(false);
							new UploadComment(commentHandler, EditReviewView.this, review, phoneNumber).start();
						}		
					}
				}
			}

		});
	} 
	/**
	 * Takes the phone number from Constant.mdn when non-empty, otherwise from the "et_tel"
	 * preference, and returns null if neither has one. Anonymous replies get the nickname 匿名 with
	 * no registration check; others use the stored "et_nick" when OpDB knows the number, and
	 * otherwise open Register_input.
	 */
	private String register(){
		String phoneNumber;
		OpDB db = new OpDB(this);
		SharedPreferences pre = getSharedPreferences("register_input", MODE_PRIVATE);
		//1、判断是否匿名登陆
		if(checkButton.isChecked()){
			setNickName("匿名");
			if(Constant.mdn != null && Constant.mdn.length() != 0) 
				phoneNumber = Constant.mdn;
			else 
				phoneNumber = pre.getString("et_tel", null);
		}else {
			if(Constant.mdn != null && Constant.mdn.length() != 0) 
				phoneNumber = Constant.mdn;
			else 
				phoneNumber = pre.getString("et_tel", null);
			
			if((phoneNumber != null&&db.isRegisted(phoneNumber))){
				setNickName(pre.getString("et_nick", "匿名"));
			}else{
				// startActivity returns at once, so the nickname set below is the one stored now,
				// and the returned number is the one read before registering.
				Intent intent = new Intent();
				intent.setClass(this, Register_input.class);
				startActivity(intent);
				
				if(review.getNickname() == null)
					setNickName(pre.getString("et_nick", "匿名"));
			}
		}
		return phoneNumber;
	}
	private void setNickName(String nickName){
		review.setNickname(nickName);
	}
	
	private void  onCancelButton(){
		cancelButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
	private void init(){
		setContentView(R.layout.editreview);
		comment = (Comment)getIntent().getExtras().getSerializable("comment");
		editText = (EditText)this.findViewById(R.id.rwidget29);
		editText.setText("");
		editText.setGravity(Gravity.TOP);
		editText.setScrollContainer(true) ;
		timeTextView = (TextView)this.findViewById(R.id.rwidget28);
		timeTextView.setText(PubDate.getPubDate());
		checkButton = (CheckBox)this.findViewById(R.id.rlogin);
		checkButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {  
				
			}
		});
		cancelButton = (Button)this.findViewById(R.id.abortReview);
		uploadButton = (Button)this.findViewById(R.id.uploadReview);
		// Each button gets half the screen width; the text area takes 3/5 of the screen height in
		// portrait and 1/2 in landscape, e.g. 480 or 400 px on an 800 px high screen.
		int width = this.getResources().getDisplayMetrics().widthPixels;
		cancelButton.setWidth(width/2);
		uploadButton.setWidth(width/2);
		
		DisplayMetrics dm = new DisplayMetrics(); 
		dm = getApplicationContext().getResources().getDisplayMetrics(); 
		
		int screenWidth = dm.widthPixels; 
		int screenHeigh = dm.heightPixels;
		
			LinearLayout ll = (LinearLayout)findViewById(R.id.reditTextComment);
			if(!PortLandConfig.isLand(this)){
				ll.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeigh * 3/5));
			}else {
				ll.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeigh * 1/2));
			}
	}

	/**
	 * Message 1 shows a success dialog whose confirm returns RESULT_OK with the review under
	 * "review" and closes the screen; message 2 sets isUpload again, re-enables the button and
	 * reports the failure.
	 */
	Handler  commentHandler = new Handler(){
		public void  handleMessage(Message msg){
			switch (msg.what) {
			case 1:  
				new AlertDialog.Builder(EditReviewView.this) 
			    .setTitle(R.string.eidtReview) 
			    .setMessage("回复成功！")
			    .setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {  
			         public void onClick(DialogInterface dialog, int which) {
			        	   Intent intent = new Intent();
				           Bundle bundle = new Bundle();
				           bundle.putSerializable("review", review);
				           intent.putExtras(bundle);
				           intent.setClass(EditReviewView.this, ActivityListReview.class);
				           setResult(RESULT_OK, intent);
				           finish();
			         } 
			     })
			    .show();
				break;   
			case 2: 
				isUpload = true;
				uploadButton.setEnabled(true);
				String message = "上传回复失败！";
				AlertDialogFactory.createAlertDialoy(EditReviewView.this, R.string.eidtReview, message);
				break;
			}
			super.handleMessage(msg); 
		}
	}; 

}
