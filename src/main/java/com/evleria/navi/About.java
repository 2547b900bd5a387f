/*
 * Shows a static about screen with no window title, using the uiabout layout, filling its body
 * from a string resource and setting a fixed heading as the title.
 */
package com.evleria.navi;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class About extends NavitoActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uiabout);
		TextView tv=(TextView) findViewById(R.id.about);
		TextView tvTitle=(TextView) findViewById(R.id.title);	
		tv.setText(R.string.ui_about);
		tvTitle.setText("关于");
	}

}
