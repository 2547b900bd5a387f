/*
 * Lets the user write a comment on a Photo passed in the intent extras and uploads it. A tap on
 * upload checks the text (non-empty, at most 70 chars, no & or %), works out the phone number and
 * nickname, then starts an UploadComment thread that reports back through commentHandler. Message
 * 1 stores the returned id and shows a success dialog, which adds the comment to the photo and
 * either returns it to the caller or opens ActivityListComment. Message 2 re-enables uploading.
 * The isUpload flag, together with disabling the button, keeps a second tap from starting another
 * upload.
 */
package com.evleria.ugc.photo;

import android.app.Activity;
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
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.obj.PubDate;

import java.util.ArrayList;

/**
 * 编辑评论界面
 * 
 *
 */
public class EditCommentView extends NavitoActivity {
	/**
	 * length() counts UTF-16 chars, so 70 passes and 71 is rejected.
	 */
	static final int COMMENT_MAX_LENGTH = 70;
	EditText editText;				// 编辑文本
	Button cancelButton;
	CheckBox checkButton;
	Button uploadButton;
	boolean isAnonymous = false;
	Photo photo;
	Comment comment;
	/**
	 * Cleared when an upload starts and when the registration screen returns; only a failure
	 * message (what 2) sets it back to true.
	 */
	boolean isUpload = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first: it sets the content view and finds cancelButton, which
		// onCancelButton uses without looking it up.
		init();							// 初始化
		onUploadButton();	// 点击上传监听
		onCancelButton();	// 点击取消监听
	}
	// 上传评论
	private void onUploadButton() {
		isUpload = true;
		uploadButton = (Button) findViewById(R.id.uploadComment);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (isUpload) {
					// 发表按钮可点
					uploadButton.setEnabled(true);
				}
				// 是否有内容
				if(editText.getText() == null) {
					return;
				}
				String sComment = editText.getText().toString();		// 当前评论
				// 判断是否为空
				if(sComment == null || sComment.length() == 0) {
					String message = "对不起，评论内容不能为空，请编辑后发表,感谢使用途语导航！";
					AlertDialogFactory.createAlertDialoy(EditCommentView.this, R.string.eidtComment, message);
					return;
				}
				if(sComment.length() > COMMENT_MAX_LENGTH) {
					String message = "对不起,评论限制长度为140个字符或者70个汉字，请重新编辑后发表!";
					AlertDialogFactory.createAlertDialoy(EditCommentView.this, R.string.eidtComment, message);
					return ;
				}
				// A comment containing & or % gets only the message; nothing is uploaded and
				// isUpload is unchanged.
				if (sComment.indexOf("&") > -1 || sComment.indexOf("%") > -1) {
					String message = "对不起,评论含有非法字符，请重新编辑后发表!";
					AlertDialogFactory.createAlertDialoy(EditCommentView.this, R.string.eidtComment, message);
				}else{
					// 操作数据库
					comment = new Comment();	// 评论对象
					// registerPhoneNumber writes the nickname into comment, so the new Comment
					// above must be created first.
					String phoneNum = registerPhoneNumber();
					// The dialog only offers to close the screen; without a number nothing is
					// uploaded.
					if (phoneNum == null) {
						new AlertDialog.Builder(EditCommentView.this).setTitle(R.string.eidtReview).setMessage("电话号码有误！").setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {							
								finish();
							}})
							.show();
						return;
					}
					// -1 stays until a success message sets the id parsed from the reply.
					comment.setCid(-1);
					comment.setPid(photo.getPid());
					comment.setContent(sComment);
					comment.setPublicationTime(PubDate.getPubDate());
					// The button is disabled and isUpload cleared before the thread starts, so
					// another tap cannot start a second upload; results come back through
					// commentHandler.
					if (isUpload) {
						isUpload = false;
						uploadButton.setEnabled(false);
						UploadComment uUploadComment = new UploadComment(commentHandler, EditCommentView.this, comment, phoneNum);
						uUploadComment.start();
					}
				}
			}
		});
	}

	/**
	 * 注册手机号,检查评论时手机号是否被注册。
	 */
	private String registerPhoneNumber() {
		// The number is chosen the same way in both branches: Constant.mdn if non-empty, else
		// et_tel from the register_input preferences, else null. With the box checked, the
		// nickname is 匿名 and no registration check is made.
		String mdn = null;
		OpDB opDB = new OpDB(EditCommentView.this);
		SharedPreferences regInput = getSharedPreferences("register_input",
		Activity.MODE_PRIVATE);
		if( checkButton.isChecked() ){		//复选框选中 
			setNickName("匿名");
			if(Constant.mdn != null && Constant.mdn.length()!= 0){				
				mdn = Constant.mdn;
			}else{
			mdn = regInput.getString("et_tel", null);
			}
		}
		else {			//复选框未选中
			if(Constant.mdn != null && Constant.mdn.length()!= 0){				
				mdn = Constant.mdn;		//电话号码为登录窗口输入的电话号码
			}else{
				mdn = regInput.getString("et_tel", null);
			}
			if(mdn!= null && opDB.isRegisted(mdn))				//如果登录窗口有电话号码，则以当前输入的电话号码为准。没有则以之前注册的号码为准。
				setNickName(regInput.getString("et_nick", "匿名"));
			else {
				//跳转至注册界面
				Intent intent = new Intent();
				intent.setClass(this, Register_input.class);
				// startActivityForResult returns at once, so the unregistered or null number goes
				// back to the caller without waiting: null ends at the 电话号码有误 dialog, and a
				// non-null number still uploads.
				startActivityForResult(intent, 0);
				if(comment.getNickname()==null)
					setNickName(regInput.getString("et_nick", "匿名"));				
			}			
		}
		return mdn;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Any result from Register_input leaves isUpload false, so later taps on this screen pass
		// validation but start no UploadComment.
		isUpload = false;
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setNickName(String nickName) {
		comment.setNickname(nickName);
	}
	

	// 取消评论
	private void onCancelButton() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditCommentView.this.finish();
			}
		});
	}

	/**
	 * Shown by commentHandler on message 1; its 查看 button puts the new comment at the head of
	 * photo's list and raises the count, so the next screen shows it without reloading.
	 */
	private AlertDialog createAlert() {
		AlertDialog alert = new AlertDialog.Builder(EditCommentView.this)
		.setTitle(R.string.eidtComment).setMessage("发表成功！")
		.setNegativeButton("查看", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				if (comment != null) {
					if (photo.getCommentList() == null)
						photo.setCommentList(new ArrayList<Comment>());
					photo.getCommentList().add(0,comment);
					// 增加照片评论数量
					if (photo.getComment_count() >= 0) {
						photo.setComment_count(photo.getComment_count()+1);
					}
				}
				bundle.putSerializable("comment", comment);
				bundle.putSerializable("photo", photo);
				intent.putExtras(bundle);
				intent.setClass(EditCommentView.this, ActivityListComment.class);
				// Without a showpicture extra, the comment and updated photo go back to the caller
				// through setResult with RESULT_OK; with it, ActivityListComment is started
				// directly and receives showpicture too.
				if (getIntent().getExtras().getString("showpicture") == null) {
					intent.putExtras(bundle);
					EditCommentView.this.setResult(RESULT_OK, intent);
				}else {
					bundle.putString("showpicture", "showpicture");
					intent.putExtras(bundle);
					intent.setClass(EditCommentView.this, ActivityListComment.class);
					EditCommentView.this.startActivity(intent);
				}				
				EditCommentView.this.finish();
			}
		}).create();
		return alert;
	}

	/**
	 * 初始加载
	 */
	private void init() {
		setContentView(R.layout.editcomment);
	    // The launching intent must carry extras with a Photo under photo, since getExtras() is
	    // used without a null check.
	    photo = (Photo) getIntent().getExtras().getSerializable("photo");
		// 文本
		editText = (EditText) findViewById(R.id.widget29);	
		editText.setText("");
		editText.setGravity(Gravity.TOP);		
		editText.setScrollContainer(true);
		
		// 日期
		TextView timeTextView = (TextView) findViewById(R.id.widget28);
		timeTextView.setText(PubDate.getPubDate());
		// 勾选匿名
		checkButton = (CheckBox) findViewById(R.id.login);
		checkButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
		});
		// 取消
		cancelButton = (Button) findViewById(R.id.abortComment);
		// 上传		
		uploadButton = (Button) findViewById(R.id.uploadComment);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int displayWidth = metrics.widthPixels; // 屏幕宽
		
		// Cancel and upload each take half the screen width, e.g. 480 px each on a screen 960 px
		// wide.
		cancelButton.setWidth(displayWidth / 2);
		uploadButton.setWidth(displayWidth / 2);

		DisplayMetrics dm = new DisplayMetrics();  
		dm = getApplicationContext().getResources().getDisplayMetrics();  
		int screenWidth = dm.widthPixels;  
		int screenHeight = dm.heightPixels;		
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.editTextComment);
	    // The text area gets 3/5 of the screen height in portrait and 1/2 in landscape: a screen
	    // 800 px tall gives 480 or 400.
	    if(!PortLandConfig.isLand(this)) {
	    	linearLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight * 3/5));
	    }else {
	    	linearLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight * 1/2));	    	
	    }
	}

	/**
	 * Made with the no-argument constructor while the activity is constructed on the main thread,
	 * so it binds to the main looper and handleMessage can touch views.
	 */
	Handler commentHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:		// 成功
				if (comment != null) {
					// The new id is the text between the first and second '=' of the reply: an obj
					// reading cid=57 gives 57.
					comment.setCid(Integer.parseInt(msg.obj.toString().split("=")[1]));
				}
				AlertDialog alert = createAlert();					// 建立对话框
				alert.show();
				break;
			case 2:		// 失败
				// Restores the flag and the button so the user can try again.
				isUpload = true;
				uploadButton.setEnabled(true);
				String message = "上传评论失败！";
				AlertDialogFactory.createAlertDialoy(EditCommentView.this, R.string.eidtComment, message);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
