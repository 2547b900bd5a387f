package com.evleria.ugc.photo;

import android.app.AlertDialog;
import android.content.Context;

import com.evleria.navi.R;

/**
 * 提示框: shows a message with one confirm button that only closes it.
 */
public class AlertDialogFactory
{
	public static void createAlertDialoy(Context ctx, String title, String msg)
	{
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setNeutralButton(R.string.dialog_confirm, null).show();
	}

	public static void createAlertDialoy(Context ctx, int title, String msg)
	{
		createAlertDialoy(ctx, ctx.getString(title), msg);
	}
}
