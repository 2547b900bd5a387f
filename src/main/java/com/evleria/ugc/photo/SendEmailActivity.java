/*
 * Prefills an email form for a Photo passed in the intent extras, then on a button press hands the
 * photo file as an attachment to whatever app handles ACTION_SEND, and closes. Recipient, CC and
 * subject are read at click time, so the user's edits are what gets sent; isEmail is a standalone
 * static format check.
 */
package com.evleria.ugc.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evleria.navi.NavitoActivity;
import com.evleria.navi.R;
import com.evleria.ugc.photo.obj.Photo;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description 发送邮箱功能类
 *
 */
public class SendEmailActivity extends NavitoActivity{
    private static final int PICK_CONTACT_SUBACTIVITY = 2;
    public static final int EWAIL_RESULT = 101;
	private String strEmailReciver[];
	private String strEmailCC[];
	private String strEmailSubject;
	private String strEmailBody ;
	private Button myButton;
	private EditText myEditText;
	private EditText myEditText2;
	private EditText myEditText3;
	private Photo photo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sendmail);

		myButton = (Button) findViewById(R.id.myButton1);
		myEditText = (EditText) findViewById(R.id.myEditText1);
		myEditText2 = (EditText) findViewById(R.id.myEditText2);
		myEditText3 = (EditText) findViewById(R.id.myEditText3);

		myButton.setEnabled(true);
		myEditText.setText("recipient@mail.example");
		Bundle b = this.getIntent().getExtras();
		// The intent must carry a Serializable Photo under "photo"; without extras, b is null and
		// this line throws.
		photo = (Photo) b.getSerializable("photo");
		
		// The subject defaults to the photo's title.
		myEditText3.setText(photo.getTitle());
		
		myButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 取得照片file
				File file = new File(photo.getPath() + photo.getFileName());
				
				// 构建intent
				Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
				
				// 设置邮件收件人
				strEmailReciver = new String[] { myEditText.getText().toString() };
				strEmailCC = new String[] { myEditText2.getText().toString()};
				strEmailSubject = myEditText3.getText().toString();
				
				
				myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, strEmailReciver);
				myIntent.putExtra(android.content.Intent.EXTRA_CC, strEmailCC);
				myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strEmailSubject);
				myIntent.putExtra(android.content.Intent.EXTRA_TEXT, strEmailBody);

				// 把file挂到intent上
				myIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));

				// 根据文件名的后缀来设置文件类型。
				if (file.getName().endsWith(".gz")) {
					myIntent.setType("application/x-gzip");
				} else if (file.getName().endsWith(".txt")) {
					myIntent.setType("text/plain");
				} else if (file.getName().endsWith(".jpg")) {
					myIntent.setType("image/jpeg");
				} else {
					myIntent.setType("application/octet-stream");
				}

				// 调用系统的email发送邮件
				startActivity(myIntent);
				// Finishing right after the hand-off means this screen is not shown again when the
				// mail app closes.
				finish();
			}
		});
	}// onCreate

	/**
	 * 判断email格式是否正确
	 * 
	 * @param strEmail
	 * @return
	 */
	public static boolean isEmail(String strEmail) {		
		String strPattern = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}
}
