/*
 * Lets the user save a photo's map coordinates, after asking first. saveGps picks a dialog by the
 * photo's x: above zero shows a save prompt, otherwise a locate prompt. Saving writes x/y through
 * UgcSqlPhoto, starts a background upload when the photo's flag is 1, then opens NewMyPhoto and
 * finishes the activity. The locate prompt starts a PositionHelper whose result reaches the
 * handler, which writes the coordinate into the photo and calls saveGps again. The photo field is
 * shared by saveGps, the handler and updateDB, so saveGps must run before either of the others.
 */
package com.evleria.ugc.photo.facade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.Constant;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.ugc.photo.NewMyPhoto;
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.sql.UgcSqlPhoto;

/**
 * Bound to one Activity, which is used for every dialog, toast and navigation step.
 */
public class EditPositionImpl implements EditPositionInterface {
	private Activity act;
	/**
	 * Created only when the user chooses to locate from the failure dialog; the handler stops it
	 * on timeout.
	 */
	private PositionHelper pt;
	/**
	 * Created in the constructor; updateDB recreates it if it is null.
	 */
	private UgcSqlPhoto op;
	/**
	 * Photo being edited: set by saveGps, then read by the handler and updateDB.
	 */
	private Photo photo;
	/**
	 * Receives the fix of the positioning that the failure dialog starts (1, a MapCoordinate) or
	 * its timeout (Constant.MESSAGE_FAIL), and offers the fix for saving as saveGps does.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog and timer are static fields in Constant, so both are torn down
			// for either message and reset to null so the next positioning run starts without
			// them.
			if (Constant.progressDialog != null) {
				Constant.progressDialog.dismiss();
				Constant.progressDialog = null;
			}
			if (Constant.timer != null) {
				Constant.timer.cancel();
				Constant.timer = null;
			}
			// Message 1 carries the fix; re-entering saveGps shows the save prompt if the new x is
			// above zero and the locate prompt again otherwise.
			if (msg.what == 1) {
				MapCoordinate cord = (MapCoordinate) msg.obj;
				photo.setX(cord.x);
				photo.setY(cord.y);
				saveGps(photo);
			} else if (msg.what == Constant.MESSAGE_FAIL) {
				// Stops the helper started from the failure dialog so it reports no further fixes.
				pt.stop();
				Toast.makeText(act, "定位失败！", 2000).show();
			}
		}
	};

	public EditPositionImpl(Activity act) {
		this.act = act;
		op = new UgcSqlPhoto();
	}

	/**
	 * b stays false when updatePhotoXY throws, so the exception toast is followed by the
	 * update-failed toast.
	 */
	private void updateDB() {
		boolean b = false;
		try {
			if (op == null)
				op = new UgcSqlPhoto();
			b = op.updatePhotoXY(photo);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(act, "系统异常  ... ", 500).show();
		}

		if (b) {
			Toast.makeText(act, "更新记录成功  ... ", 500).show();

			// Only flag 1 sends the new coordinates to the server, using Constant.mdn; other flags
			// update the local record only.
			if (photo.getFlag() == 1) {
				UpPhotoInfoThread up = new UpPhotoInfoThread(act, photo,
						Constant.mdn);
				up.start();
			}
			// After a successful update the user goes to NewMyPhoto, and finish() removes this
			// editing activity from the back stack.
			Intent intent1 = new Intent();
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent1.setClass(act, NewMyPhoto.class);
			act.startActivity(intent1);
			act.finish();
		} else

			Toast.makeText(act, "更新记录失败  ... ", 500).show();

	}

	/**
	 * Example: a photo with x 116.3 gets the save prompt; x 0, a negative x, or a null photo gets
	 * the locate prompt.
	 */
	public void saveGps(final Photo photo) {
		String t1 = "保存";
		String t2 = "放弃";

		if (photo != null && photo.getX() > 0) {
			// Stored so updateDB, run from the positive button, writes this photo.
			this.photo = photo;
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle("获取坐标");
			builder.setMessage("坐标获取成功，请保存!");
			builder.setPositiveButton(t1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							try {
								// updateDB catches errors from the database call itself; this
								// catch covers anything thrown later, in the upload start or
								// navigation.
								updateDB();
							} catch (Exception e) {
								Toast.makeText(act, "保存失败！", 2000).show();
							}
						}

					});
			// Giving up or cancelling writes nothing; coordinates already set on the photo object
			// stay in memory only.
			builder.setNegativeButton(t2,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {

						}
					});
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {

				}
			});
			builder.show();

		} else {
			// Kept for the handler, which saves the fix to this photo.
			this.photo = photo;
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle("定位失败");
			// The positive button starts positioning. Constant.getProgressDialog must run before
			// Constant.progressDialog.show(), because it fills that static field; it also receives
			// pt and handler.
			builder.setPositiveButton(t1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							try {
								pt = new PositionHelper(act, handler);
								pt.start();
								Constant.getProgressDialog(act, pt, handler);
								Constant.progressDialog.show();

							} catch (Exception e) {
								// Any failure while creating or starting the helper only shows a
								// toast; no dialog or timer is left to clear.
								Toast.makeText(act, "定位失败！", 2000).show();
							}
						}

					});

			builder.setNegativeButton(t2,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {

						}
					});

			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {

				}
			});
			builder.show();
		}

	}
}
