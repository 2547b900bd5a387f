/*
 * Shows a disclaimer screen with the same uiabout layout as the about screen, putting a hard-coded
 * risk notice into the body and a fixed heading into the title.
 */
package com.evleria.navi;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class AboutAnnounce extends NavitoActivity{
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView; Android throws if it is
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uiabout);
		TextView tv=(TextView) findViewById(R.id.about);
		TextView tvTitle=(TextView) findViewById(R.id.title);	
		tv.setText("\t    尊敬的用户，在使用途语 NaviTo 导航业务之前请先了解此业务可能产生的风险，风险提示:\n" +
			"\t    A.请不要在驾驶汽车过程中对本产品进行操作，否则将有可能造成交通事故。\n" +
			"\t    B.由于我国道路信息更新具有时效性，在途语NaviTo导航使用过程中将有可能出现地图数据与实际道路不符的情况。\n" +
			"\t     示例软件集团, 对使用途语NaviTo导航业务因以上风险造成的损失将不承担任何法律责任。");
		tvTitle.setText("免责声明");
	}

}
