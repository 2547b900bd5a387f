/*
 * Dialog helpers for photos. One shows an alert saying no photo was found and to take one first,
 * with a single button that only closes it. The other builds a spinner progress dialog saying it
 * is connecting to the network, but does not show it.
 */
package com.evleria.ugc.photo.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evleria.navi.R;

public class PhotoTools {
	public static void noExitPhoto(Context ctx) {
		new AlertDialog.Builder(ctx)
				.setTitle("我的照片")
				.setMessage("没有发现照片，请先拍照!")
				.setPositiveButton(R.string.ui_center,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	/**
	 * The caller must show and dismiss the dialog. Cancelling does nothing beyond closing it.
	 */
	public static ProgressDialog getProgressDialog(Context act) {
		ProgressDialog progressDialog = new ProgressDialog(act);
		progressDialog.setTitle("请稍等");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在连接网络...");
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
		return progressDialog;
	}
}
