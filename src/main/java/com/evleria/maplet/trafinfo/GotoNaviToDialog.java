/*
 * Shows a single confirmation dialog, chosen by the "actCode" intent extra, and nothing else. On
 * confirm, the extras of the launching intent are passed unchanged to TIService and the activity
 * finishes. Declining or cancelling only finishes. Codes other than 1 and 2 finish at once without
 * a dialog.
 */
package com.evleria.maplet.trafinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class GotoNaviToDialog extends Activity
{
	private final static int DIALOG_CHANNEL_SETTING = 10;
	private final static int DIALOG_GOTONAVITO= 11;
	
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		
		// Hidden so that only the dialog shows over whatever lies beneath.
		this.setVisible(false);

		int actCode = this.getIntent().getIntExtra("actCode",0);
		
		if (actCode == 1)
		{
			this.showDialog(DIALOG_CHANNEL_SETTING);
		}
		else if (actCode == 2)
		{
			this.showDialog(DIALOG_GOTONAVITO);
		}
		else
		{
			this.finish();
		}
	}
	
	
	/**
	 * Called by showDialog once per id and then reused; both dialogs behave the same and differ
	 * only in their message.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch(id) 
		{
			case DIALOG_CHANNEL_SETTING:
				dialog = new AlertDialog.Builder(this)
					.setTitle("途语路况")
					.setMessage("是否进入途语路况频道设置？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							// The whole extras bundle, actCode included, is forwarded as it is.
							Bundle b = GotoNaviToDialog.this.getIntent().getExtras();
							
							Intent intent = new Intent();
							intent.setClass(GotoNaviToDialog.this, TIService.class);
							intent.putExtras(b);
							startService(intent);
							GotoNaviToDialog.this.finish();
							
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							GotoNaviToDialog.this.finish();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
					// Cancelling must also finish, or the invisible activity would stay on top
					// with no dialog.
					@Override
					public void onCancel(DialogInterface dialog)
					{
						GotoNaviToDialog.this.finish();
					}
					})
					.create();
				break;
			case DIALOG_GOTONAVITO:
				dialog = new AlertDialog.Builder(this)
				.setTitle("途语路况")
				.setMessage("是否进入途语路况列表？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						Bundle b = GotoNaviToDialog.this.getIntent().getExtras();
						
						Intent intent = new Intent();
						intent.setClass(GotoNaviToDialog.this, TIService.class);
						intent.putExtras(b);
						startService(intent);
						GotoNaviToDialog.this.finish();
						
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						GotoNaviToDialog.this.finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					GotoNaviToDialog.this.finish();
				}
				})
				.create();
			break;
		}
		return dialog;
	}
}
