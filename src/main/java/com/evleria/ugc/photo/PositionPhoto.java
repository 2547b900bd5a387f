/*
 * Shows a five-entry menu for location photos, and the clicked position picks the action: taking a
 * photo, opening local photos, listing uploaded photos, or fetching the latest or hot photos with
 * CatchPhotoInfoThread in modes 0, 1 and 2. Listing uploaded photos needs a registered mdn. An
 * empty mdn opens Register_input for a result, and a locally saved registration lists the photos
 * at once. Otherwise PostServer asks the user server and reports back through the handler. The
 * handler runs on the main thread and turns background results into UI steps by message code.
 */
package com.evleria.ugc.photo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.Constant;
import com.evleria.navi.NavitoListActivity;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.SelectItem;
import com.evleria.navi.SelectItemArrayAdapter;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.ugc.camera.TakePhotoActivity;
import com.evleria.ugc.photo.common.NetTools;
import com.evleria.ugc.photo.logic.CatchPhotoInfoThread;
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.sql.UgcSqlPhoto;

import java.util.ArrayList;
import java.util.List;

public class PositionPhoto extends NavitoListActivity {

	private final int ITEM_RECENT_PHOTO = 3;
	private final int ITEM_HOT_PHOTO = 4;

	public ProgressDialog progressDialog = null;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Code 1 stores a coordinate, code 2 shows a dialog by id, and code 3 starts the
			// uploaded-photo fetch.
			switch (msg.what) {
			case 1:
				{
					Constant.isSeek = false;
					if (Constant.progressDialog != null) {
						Constant.progressDialog.dismiss();
						Constant.progressDialog = null;
					}
					// msg.obj must be a MapCoordinate here: x goes to lon and y to lat.
					MapCoordinate cord = (MapCoordinate) msg.obj;
					TakePhotoActivity.lon = cord.x;
					TakePhotoActivity.lat = cord.y;
	
				}
				break;
			case 2:
				// The dialog id is parsed from msg.obj's text. PostServer sends Integer 10, which
				// onCreateDialog maps to the network failure dialog.
				showDialog(Integer.parseInt(msg.obj.toString()));
				break;
			// Sent by PostServer after the server confirms registration. It builds the same URL as
			// ListUploadedPhoto and uses mode 2.
			case 3:// 已注册，列出上传的照片
			{
				String strUrl=new StringBuffer().append(getString(R.string.UGC_server)).
				append("UGC/ShowMyPhotoServlet?mdn=").append(Constant.mdn).toString(); 
				showDialog();
				new CatchPhotoInfoThread(handler,PositionPhoto.this,strUrl,2,progressDialog).start();
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void showDialog()
	{
		
	}

	// 取消等待画面
	private void dismiss() {
		// 取消等待
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uisinglelist);
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText("位置照片");

		/** Create an array adapter and list items */
		SelectItemArrayAdapter aa = new SelectItemArrayAdapter(this);
		aa.addItem(new SelectItem(getResources().getDrawable(
				R.drawable.ui_lefticon), "照片拍摄", "使用手机摄像头照相", false));
		aa.addItem(new SelectItem(getResources().getDrawable(
				R.drawable.ui_lefticon), "我的照片", "已经存在的用户照片", false));
		aa.addItem(new SelectItem(getResources().getDrawable(
				R.drawable.ui_lefticon), "我上传的照片", "已经存储在网络服务器的照片", false));
		aa.addItem(new SelectItem(getResources().getDrawable(
				R.drawable.ui_lefticon), "最新照片", "最新上传的用户照片", false));
		aa.addItem(new SelectItem(getResources().getDrawable(
				R.drawable.ui_lefticon), "热门照片", "浏览次数最多的照片", false));

		this.setListAdapter(aa);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "注册信息").setIcon(R.drawable.uugcupphoto);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case 0:
			Intent myIntent = new Intent();
			Bundle myBundle = new Bundle();
			myIntent.setClass(this, com.evleria.ugc.photo.Register_input.class);
			startActivity(myIntent);
			break;
		}
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent myIntent = new Intent();
		switch (position) {

		case 0:// 照片拍摄;
		{
			myIntent.setClass(this,TakePhotoActivity.class);
			startActivity(myIntent);
		}
			
			
			break;

		case 1:// 我的照片;
		{
			UgcSqlPhoto sp = new UgcSqlPhoto();
			List<Photo> myPhotoList = new ArrayList<Photo>();//所有本地照片列表
			List<Photo> lst = null;
			// A null result is treated the same as an empty list.
			lst = sp.getMyPhoto(999, 100, null);

			if (lst != null) {
				myPhotoList.addAll(lst);
			}

			if (myPhotoList == null || myPhotoList.size() == 0) { // 没有本地照片
				AlertDialogFactory.createAlertDialoy(PositionPhoto.this,
						"我的照片", "没有发现照片，请先拍照!");
			} else {
				// More than 100 local photos blocks the screen and asks the user to tidy up first.
				if (myPhotoList.size() > 100) {
					AlertDialogFactory.createAlertDialoy(PositionPhoto.this,
							"我的照片", "照片过多，请先整理!");
				}
				else {
					myIntent.setClass(this,
							com.evleria.ugc.photo.NewMyPhoto.class);
					startActivity(myIntent);
				}
			}
		}
			break;

		case 2:// 我上传的照片;
		{
			 // An empty mdn counts as unregistered. Request code 0 comes back through
			 // onActivityResult.
			 if (Constant.mdn.equals(""))// 增加未注册校验
			 {
			  myIntent.setClass(this, Register_input.class);
			   startActivityForResult(myIntent, 0);
			 }
			 else
			 {
			 OpDB dbop=new OpDB(this);
			 // A registration saved in the local DB skips the server check.
			 if(dbop.isRegisted(Constant.mdn))
			 {
			  ListUploadedPhoto();
			 }
			 else
			 {
			   new PostServer().start();
			 }
			 }
		}
			break;

		case 3:// 最新照片
			{
				showDialog();
							
				new CatchPhotoInfoThread(handler,this, new StringBuffer().append(getString(R.string.UGC_server)).append(
						"UGC/ShowLastUploadSV").toString(), 0,progressDialog).start();
	
			}
			break;
		case 4:// 热门照片
			{
				showDialog();
				new CatchPhotoInfoThread(handler,this, new StringBuffer().append(getString(R.string.UGC_server)).append(
						"UGC/ShowHotPicSV").toString(), 1,progressDialog).start();
			}
			break;
		}
	}

	private void ListUploadedPhoto() {
		StringBuffer strUrl=new StringBuffer().append(getString(R.string.UGC_server)).
		append("UGC/ShowMyPhotoServlet?mdn=").append(Constant.mdn);
		    showDialog();
		new CatchPhotoInfoThread(handler,PositionPhoto.this,strUrl.toString(),2,progressDialog).start();
		
	}

	/**
	 * The constructor runs on the calling UI thread and shows the spinner. run() does the network
	 * work off that thread.
	 */
	private class PostServer extends Thread {
		private ProgressDialog progressDialog = null;
		private int oldOri = 1;

		private PostServer()
		{
			progressDialog = new ProgressDialog(PositionPhoto.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("请稍等");
			progressDialog.setMessage("正在获取注册信息...");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		    progressDialog.show();
		    oldOri = PositionPhoto.this.getRequestedOrientation();
		}
		public void run() {
			String urlStr = new StringBuffer().
				append(getString(R.string.user_server)).
				append("usermanager/IsRegister?mdn=").
				append(Constant.mdn).toString();
			String strServ = NetTools.getInput2(urlStr);
			// 首次获取失败时重试一次
			if(strServ==null||strServ.trim().equals(""))
			{
				strServ = NetTools.getInput2(new StringBuffer().
						append(getString(R.string.user_server)).
						append("usermanager/IsRegister?mdn=").
						append(Constant.mdn).toString());
			}
			
			progressDialog.dismiss();
			if(strServ!=null&&!strServ.trim().equals(""))
			{
				// Boolean parses "true" in any case as true and any other text as false, so an
				// unexpected reply leads to the registration screen.
				Boolean b = new Boolean(strServ.trim());
				if(!b)
				{
					Intent myIntent = new Intent();
					myIntent.setClass(PositionPhoto.this,Register_input.class);
					startActivityForResult(myIntent,0);
				}
				else
				{
					OpDB dbop=new OpDB(PositionPhoto.this);
					// Saving the mdn lets the next click take the local path without asking the
					// server.
					dbop.saveRegister(Constant.mdn);
					Message msg = handler.obtainMessage(3);
					handler.sendMessage(msg);
				}		
			}
			else
			{
				// Both attempts failed: dialog id 10 goes through handler code 2 to the network
				// failure dialog.
				Message msg = handler.obtainMessage(2, Integer.valueOf(10));
				handler.sendMessage(msg);	
			}
		}
	}

	/**
	 * Ids 6 and 8 share the "no photo list" alert, and 10 is the network failure dialog. Any other
	 * id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
	
		case 6:
		case 8:
			dlg = new AlertDialog.Builder(this).setIcon(R.drawable.ui_lefticon)
					.setTitle("提示").setMessage("未获取到照片列表，请稍后再试。")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case 10:// 网络异常
			dlg = Constant.getDialog(this, "网络连接失败，请稍后再试。");
			
			break;

		}
		return dlg;
	}

	/**
	 * Back finishes the activity. Other keys return false without reaching super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 1 lists uploaded photos; any other result does nothing.
		if (resultCode == 1) {
			ListUploadedPhoto();
		}
	}

	public void onDestroy()
	{
		// Clears the same shared flag that handler code 1 clears.
		Constant.isSeek = false;
		// pt is stopped only when it is set and registered.
		if(pt!=null&&pt.isRegistered())
			pt.stop();
		super.onDestroy();
	}
	private PositionHelper pt;
}
