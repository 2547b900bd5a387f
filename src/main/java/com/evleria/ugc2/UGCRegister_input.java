/*
 * Runs the same login screen but, when the ActivityType extra is 666, sends RESULTCODE_LOGIN back
 * to UGCMainActivity, once in onCreate and again on cancel or back. It replaces the cancel
 * listener after the parent's onCreate has installed its own.
 */
package com.evleria.ugc2;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class UGCRegister_input extends UGCAmountLoginActivity 
{

	private int nTab = 0;
	private Intent i;
	private boolean bKEYCODE_BACK = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		i = getIntent();
		
		if (i.getSerializableExtra("ActivityType") != null) 
		{
			// The extra is read as a serialized Integer; other values keep the normal cancel and
			// back behaviour.
			nTab = (Integer) i.getSerializableExtra("ActivityType");
			if ( nTab == 666)
			{
				bKEYCODE_BACK = true;
				setResult(UGCMainActivity.RESULTCODE_LOGIN, i);
			}
		}		
		m_btCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				tools.stopLogin();
				if ( bKEYCODE_BACK )
				{
					i.setClass(UGCRegister_input.this, UGCMainActivity.class);
					UGCRegister_input.this.setResult(UGCMainActivity.RESULTCODE_LOGIN, i);
				}
				finish();
			}
		});	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// 返回键：返回登录结果给UGCMainActivity
		if (keyCode == KeyEvent.KEYCODE_BACK && bKEYCODE_BACK )
		{
			i.setClass(UGCRegister_input.this, UGCMainActivity.class);
			setResult(UGCMainActivity.RESULTCODE_LOGIN, i);
			finish();
		    return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
  	}

}
