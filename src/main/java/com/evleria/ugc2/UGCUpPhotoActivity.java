/*
 * Collects a title and description for a photo item passed in by the launching intent, then
 * uploads it on a background UGCUploadThread. The upload button checks the input and saves the
 * title through OpDB. It then either starts the upload or first opens registration, whose result
 * comes back into parsePhotoBase through onActivityResult. The upload thread reports through the
 * handler's message codes, which show dialogs by numeric id or update progress. The shared
 * Constant.progressDialog is built by onCreateDialog(103) and dismissed when the upload completes
 * or in onStop.
 */
package com.evleria.ugc2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.evleria.maplet.MapCityData;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.NavitoActivity;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.personal.AmountTools;
import com.evleria.ugc2.data.UGCPhotoItem;
import com.evleria.ugc2.logic.UGCPubDate;
import com.evleria.ugc2.utils.UGCUploadThread;

public class UGCUpPhotoActivity extends NavitoActivity {
	
	private EditText etName;
	private EditText etDate;
	private EditText etDesc;
	private EditText etLoc;
	/**
	 * Read from the "photoItem" extra and changed in place (coordinates, title, date, description,
	 * nickname) before the upload thread gets it.
	 */
	private UGCPhotoItem photoItem;
	
	/**
	 * The other dialog ids are bare literals: 5 and 6 for empty input, 10 for network failure, 11
	 * for success, 103 for the progress spinner; any other id gets a generic stop dialog.
	 */
	public static final int DIALOG_UP_FAIL = 2;
    private Button upBut,cancelBut;
	private int viewWidth;
	/**
	 * Null until the first parsePhotoBase call, and replaced by a new thread on every call; the
	 * retry and cancel handlers and onStop call Stop on the current one.
	 */
	private UGCUploadThread thread = null;
	
	private PositionHelper pt;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	   setContentView(R.layout.ugc_upphoto);
	   setProgressBarVisibility(true);
	   Intent intent = getIntent();
	   Bundle bundle = intent.getExtras();
	   // The launching intent must carry extras with a serializable "photoItem"; without extras
	   // this line throws a NullPointerException.
	   photoItem = (UGCPhotoItem) bundle.getSerializable("photoItem");
	   
	   // Must run before the location hint below, so getCurCityCode sees filled-in coordinates.
	   setLocation();
	   
	   etName = (EditText)this.findViewById(R.id.ugc_imgname);
	   etName.setHint("输入标题，字符数限制为20");
	   etName.requestFocus();
	   etDate = (EditText)this.findViewById(R.id.ugc_imgdate);
	   // Display only: parsePhotoBase asks UGCPubDate for the date again at upload time, so this
	   // text is never read back.
	   etDate.setText(UGCPubDate.getPubDate());
	   etDesc = (EditText)this.findViewById(R.id.ugc_imgdesc);
	   etDesc.setHint("输入描述，字符数限制为100");
	   etLoc = (EditText)this.findViewById(R.id.ugc_imglocDesc);
	   etLoc.setHint(getCurCityCode(photoItem.getX(), photoItem.getY()));
	   etLoc.setEnabled(false);
	   
	   etName.setFocusableInTouchMode(true);
	   buttonAction();
	}
	
	private void setLocation()
	{
		// An X of 0 counts as having no position; Y is not checked. The current user position is
		// used, or a fixed coordinate pair if there is none.
		if(photoItem.getX() == 0) {
			MapCoordinate m = MainInfo.GetInstance().GetUserDataManager().GetCurPos();
    		if(m != null) {
    			photoItem.setX(m.x);
    			photoItem.setY(m.y);
    		}
    		else {
    			photoItem.setX(419031529);
    			photoItem.setY(143659566);
    		}
		}
	}
	
	private void buttonAction()
	{
		// Each button gets half the screen width; onConfigurationChanged repeats this when the
		// width changes.
		viewWidth = getResources().getDisplayMetrics().widthPixels;
		upBut = (Button)this.findViewById(R.id.upload);
		cancelBut = (Button)this.findViewById(R.id.cancel);
		upBut.setWidth(viewWidth / 2);
		cancelBut.setWidth(viewWidth / 2);
		upBut.setOnClickListener(new Button.OnClickListener(){  
			public void onClick(View v) {
				
				// Flags 1, 2 and 3 all count as already uploaded; the notice's OK button closes
				// the activity without uploading.
				if (photoItem.getFlag() == 1 || photoItem.getFlag() == 2 || photoItem.getFlag() == 3) {
					new AlertDialog.Builder(UGCUpPhotoActivity.this).setTitle("提示:").setMessage("文件已经上传!")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									UGCUpPhotoActivity.this.finish();
								}
							}).show();
				} else {
					String title = etName.getText().toString();
					String Desc = etDesc.getText().toString();
					// The title is checked first, then the description; a value that is blank
					// after trimming shows dialog 5 or 6.
					if (title != null && !title.trim().equals("")) {
						if (Desc != null && !Desc.trim().equals("")) {
							OpDB db = new OpDB(UGCUpPhotoActivity.this);
							// The typed title is stored under the item's current image title
							// before the account check, so it is kept even if registration is
							// abandoned.
							db.savePhotoTitle(photoItem.getImgTitle(), title);
							String phoneNumber = db.getMdn();
							// With a stored number the upload starts at once.
							if (phoneNumber != null) {
								parsePhotoBase();
							} else {
								SharedPreferences pre = getSharedPreferences("register_input",
										Context.MODE_PRIVATE);
								if (Constant.mdn == null) {
									pre.getString("et_tel", null);
									// 判断是否登录过本软件并且保存过一个号码值了
								}
								AmountTools at = new AmountTools();
								// With no registered name the registration screen opens with
								// request code 0; onActivityResult starts the upload when it
								// returns result code 1.
								if (at.getRegisterName() == null) {
									Intent intent = new Intent();
									intent.setClass(UGCUpPhotoActivity.this,
											UGCRegister_input.class);
									UGCUpPhotoActivity.this.startActivityForResult(intent, 0);
								} else {
									photoItem.setImgTitle(title);
									parsePhotoBase();
								}
							}
						} else {
							showDialog(6);
						}
					} else {
						showDialog(5);
					}
				}
			}
		});
		
		cancelBut.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Stops the upload and dismisses the shared progress dialog, then nulls it so the next
	 * onCreateDialog(103) builds a new one.
	 */
	public void onStop() {
		if(thread!=null)thread.Stop();
		if (Constant.progressDialog != null) {
			Constant.progressDialog.dismiss();
			Constant.progressDialog = null;
		}
		if(pt != null && pt.isRegistered())
			pt.stop();
		super.onStop();		
	}
	
	@Override
    protected Dialog onCreateDialog(int id) 
	{
        // The activity caches each dialog by id after the first call, so this runs once per id
        // unless removeDialog is called.
        Dialog dialog = null;

        switch (id) {
        case DIALOG_UP_FAIL:
        	dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.ui_lefticon)
            .setTitle("提示")
            .setMessage("上传失败。")
            .setPositiveButton("重试",
                    new DialogInterface.OnClickListener() {
        	            public void onClick(
        	                    DialogInterface dialog,
        	                    int whichButton) {        	            	
        	            	// Retry stops the old thread, then parsePhotoBase rebuilds the item's
        	            	// fields from the current text and starts a new thread.
        	            	if(thread!=null)thread.Stop();
        	            	parsePhotoBase();
        	            }
	            }
            )
            .setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
        	            public void onClick(
        	                    DialogInterface dialog,
        	                    int which) {
        	            	if(thread!=null)thread.Stop();
        	            }
	            }
            )
	        .create();
        	break;
        case 5:
        	dialog = Constant.getDialog(UGCUpPhotoActivity.this, "标题不能为空，请输入标题");
        	break;
        case 6:
        	dialog = Constant.getDialog(UGCUpPhotoActivity.this, "描述不能为空，请输入描述");
        	break;        
        // Same retry and cancel behaviour as DIALOG_UP_FAIL, with a network-failure message.
        case Constant.DIALOG_NET_ERROR:
        	dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.ui_lefticon)
            .setTitle("提示")
            .setMessage("网络连接失败，请稍后再试。")
            .setPositiveButton("重试",
                    new DialogInterface.OnClickListener() {
        	            public void onClick(
        	                    DialogInterface dialog,
        	                    int whichButton) {        	            	
        	            	if(thread!=null)thread.Stop();
        	            	parsePhotoBase();
        	            }
	            }
            )
            .setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
        	            public void onClick(
        	                    DialogInterface dialog,
        	                    int which) {
        	            	if(thread!=null)thread.Stop();
        	            }
	            }
            )
	        .create();
        	break;
        case 103:
    		// Kept in a static field so onStop and handler message 4 can dismiss it; cancelling
    		// the spinner stops the upload thread.
    		Constant.progressDialog = new ProgressDialog(this);
    		Constant.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		Constant.progressDialog.setTitle("请稍等");
    		Constant.progressDialog.setMessage("正在上传...");
    		Constant.progressDialog.setOnCancelListener(new ProgressDialog.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface arg0) {
					if(thread!=null)thread.Stop();
				}
			});
    		dialog = Constant.progressDialog;
    		break;
        // OK returns UGCMainActivity.RESULTCODE_UPSUCCESS with "Tab" 0 and finishes. Back-cancel
        // only sets UGCShowMyPhotoActivity's code without finishing.
        case Constant.DIALOG_UP_SUCCESS:
        	dialog = new AlertDialog.Builder(this)
        	.setIcon(R.drawable.ui_lefticon)
            .setTitle("提示")
            .setMessage("上传成功。")
            .setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
        	            public void onClick(
        	                    DialogInterface dialog,
        	                    int whichButton) {
						Intent spIntent = new Intent();
						spIntent.setClass(UGCUpPhotoActivity.this,
								UGCMainActivity.class);
						spIntent.putExtra("Tab", 0);
						UGCUpPhotoActivity.this.setResult(
								UGCMainActivity.RESULTCODE_UPSUCCESS, spIntent);
						UGCUpPhotoActivity.this.finish();
        	            	
					}
				}).setOnCancelListener(
						new android.content.DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
                                setResult(UGCShowMyPhotoActivity.RESULTCODE_UPSUCCESS);
							}								
						}).create();
			break;

        default:
        	dialog = Constant.getDialog(UGCUpPhotoActivity.this, "上传终止！");
        	break;
        }
        return dialog;
    }
	
	/**
	 * Created with the activity, so messages posted by the upload thread run on the main thread.
	 * Codes: 1 restarts, 2 carries a dialog id as text, 3 carries a progress Integer, 4 ends, 103
	 * shows the spinner.
	 */
	Handler handler = new Handler (){
		@Override
        public void handleMessage(Message msg)
        {                                            
			switch(msg.what){
			case 1:
				parsePhotoBase();
				break;
			case 2://上传异常
				try {
					// Text that does not parse as an int is ignored and no dialog is shown.
					int id = Integer.parseInt(msg.obj.toString());
					showDialog(id);
				} catch (Exception e) {}
				break;
			case 3://上传进度
				// Below 100 the value goes to setProgress (for example 40 gives setProgress(40));
				// at 100 or more setProgress is skipped.
				int pen = (Integer) msg.obj;
	    		if(pen >= 100) {
	    			return;
	    		}
				if(!Thread.currentThread().isInterrupted())
					setProgress(pen);
	    		break;
			case 4://所有上传完成
				if (Constant.progressDialog != null) {
					Constant.progressDialog.dismiss();
				}
				break;
			case 103://显示上传进度框
				// Removing first makes onCreateDialog build a new spinner, because the cached one
				// may already have been dismissed and nulled in Constant.
				UGCUpPhotoActivity.this.removeDialog(103);
				showDialog(103);
				break;
			}
        }
	};
	
	  protected void onActivityResult(int requestCode, int resultCode,
              Intent intent) {
        // The request code is not checked; result code 1, or coming back from the login screen
        // (which returns no code of its own) with a login, starts the upload.
        if (resultCode == 1 || new AmountTools().getRegisterName() != null) {
               parsePhotoBase();
        } else {
               super.onActivityResult(requestCode, resultCode, intent);
        }
  }
	
	private void parsePhotoBase()
	{
		try {
			// Title, date, description and nickname are filled in at upload time; any exception
			// here returns without starting a thread or showing a message.
			photoItem.setPublication_date(UGCPubDate.getPubDate());
			photoItem.setImgTitle(etName.getText().toString());
			photoItem.setImgDescribe(etDesc.getText().toString() == null ? "" : etDesc.getText().toString());
			AmountTools at = new AmountTools();
			photoItem.setNickName(at.getRegisterName());
		} catch (Exception e) {
			return;
		}
		thread = new UGCUploadThread(handler, this, photoItem);
		thread.start();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		viewWidth = getResources().getDisplayMetrics().widthPixels;
		upBut.setWidth(viewWidth / 2);
		cancelBut.setWidth(viewWidth / 2);
	}
	
	//根据坐标点取得当时的城市名称
	private String getCurCityCode(int x, int y) {
		// Returns the area's name from m_pName. Coordinates at or below zero are replaced by the
		// map centre before the level-2 area lookup.
		String cityName;
		MapCoordinate pLonLat = new MapCoordinate();
		pLonLat.x = x;
		pLonLat.y = y;
		if(x <= 0 || y <= 0)
			MainInfo.GetInstance().GetMap().getController().getCenter(
					pLonLat);
		MapCityData city = MainInfo.GetInstance().GetMap().MapGetAreaCode(pLonLat.x,
				pLonLat.y, 2);
		if (city != null) {
			int cityCode = city.m_iAreaCode;
			int areaCode;
			// Example: area code 110000 gives 110000 / 10000 = 11, so a district found by a level-3
			// lookup at the same point replaces city.
			if (cityCode / 10000 == 11 || cityCode / 10000 == 31) {// 北京 上海
				MapCityData district = MainInfo.GetInstance().GetMap().MapGetAreaCode(pLonLat.x,
						pLonLat.y, 3);
				if (district != null) {
					city = district;
					areaCode = city.m_iAreaCode;
				}
			}
			cityName = city.m_pName;
		} else {
			// When the level-2 lookup finds nothing, this fixed text is returned instead.
			cityName = "未知区域";
		}
		return cityName;
	}
	
}
