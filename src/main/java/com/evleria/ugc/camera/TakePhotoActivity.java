/*
 * Full-screen camera screen that opens the device camera 500 ms after each resume, shows its
 * preview on a SurfaceView, and hands each captured JPEG to a TakePhoto, which writes the files
 * and the database row. A capture starts from the shutter button, key code 27 or a camera-button
 * broadcast; the key and broadcast paths autofocus first and shoot from the focus callback.
 * m_bSaving blocks a second capture until jpegCallback finishes. The shutter button is disabled
 * and re-enabled through messages to handler, which also stores GPS coordinates in the static lon
 * and lat that TakePhoto reads.
 */
package com.evleria.ugc.camera;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.NavitoActivity;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.ugc.photo.AlertDialogFactory;
import com.evleria.ugc.photo.NewMyPhoto;
import com.evleria.ugc.photo.common.DestoryBitmap;
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.sql.UgcSqlPhoto;
import com.evleria.ugc2.camera.GpsReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TakePhotoActivity extends NavitoActivity implements
		SurfaceHolder.Callback {
	private ImageButton browserPhoto;
	private ImageButton but_cancel;
	private ImageButton but_takePhoto;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Set as soon as initCamera starts opening; cleared on open failure, in resetCamera and in
	 * surfaceDestroyed, and onKeyDown uses it to open the camera lazily.
	 */
	private boolean m_bInit = false;
	/**
	 * True from takePicture until jpegCallback finishes saving; while set, no new capture or
	 * camera open starts.
	 */
	private boolean m_bSaving = false;
	/**
	 * True between onStop and onResume, so camera-button broadcasts are ignored while stopped.
	 */
	private boolean m_bStop = false;
	/**
	 * True once the camera is open; takePicture requires it and resetCamera releases the camera
	 * only when it is set.
	 */
	private boolean bIfPreview = false;
	private ImageButton flash_controller;
	private boolean isopen = false;
	boolean flash_on;
	private Camera mCamera;
	private Parameters mParameters;
	private Toast toast = null;
	private BroadcastReceiver cameraButtonReceiver = null;
	KeyguardManager.KeyguardLock m_KeyLock = null;
	/** Opens the camera shortly after onResume; onPause cancels it, so it opens none while paused. */
	private Timer m_oOpenTimer = null;
	private Bitmap bm = null;
	/** 数据库SQL操作对象 */
	private OpDB db = new OpDB(this);
	/** 用户新版UGC数据库 */
	private UgcSqlPhoto ugcDB = new UgcSqlPhoto();
	/** 经度 */
	public static int lon = 0;
	/** 纬度 */
	public static int lat = 0;
	private GpsReceiver gpsReceiver = new GpsReceiver();

	private RelativeLayout line;

	private LinearLayout line2;
	private Animation hideAction;
	boolean menuShowed;
	private Animation showAction;
	private Animation hideActionZoom;
	boolean zoomMenuShowed;
	private Animation showActionZoom;
	/**
	 * Created during construction on the main thread, so every message runs there even when posted
	 * from the timer thread in initCamera. TakePhoto posts the enable message, what 1 must carry a
	 * MapCoordinate in obj, and GPS_STATE reports whether lon is still 0.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TakePhotoConstant.MSG_SET_TAKEPHOTO_ENABLED:
				but_takePhoto.setEnabled(true);
				but_takePhoto.invalidate();
				break;
			case TakePhotoConstant.MSG_SET_TAKEPHOTO_DISENABLED:
				but_takePhoto.setEnabled(false);
				but_takePhoto.invalidate();
				break;
			case 1:
				MapCoordinate cord = (MapCoordinate) msg.obj;
				lon = cord.x;
				lat = cord.y;
				Toast.makeText(TakePhotoActivity.this,
						R.string.toast_photo_gps_ok, 2000).show();
				break;
			case TakePhotoConstant.GPS_STATE:
				if (lon == 0) {
					Toast.makeText(TakePhotoActivity.this,
							R.string.toast_photo_gps_no_ok, 2000).show();
				} else {
					Toast.makeText(TakePhotoActivity.this,
							R.string.toast_photo_gps_ok, 2000).show();
				}
				break;
			default:
				break;
			}
		}
	};
	private TakePhoto takePhoto;

	private BroadcastReceiver locationReceiver = gpsReceiver
			.getBroadcastReceiver(this);

	/**
	 * Shoots only when focus succeeds; a failed focus takes no photo and the user must press
	 * again.
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			if (success && camera != null) {
				camera.cancelAutoFocus();
				isopen = true;
				takePicture();
			}
		}
	};

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {

		}
	};

	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] _data, Camera _camera) {
			Toast.makeText(TakePhotoActivity.this, R.string.toast_preserve,
					500).show();
		}
	};

	/**
	 * Saving runs synchronously inside this callback, then the preview is restarted because the
	 * platform stops it for a capture; m_bSaving is cleared last so no capture starts mid-save.
	 */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] _data, Camera _camera) {
			// If resetCamera has already nulled the camera, the picture data is dropped.
			if (mCamera != null) {
				if(_data==null){
					Toast.makeText(TakePhotoActivity.this, R.string.toast_camera_oom, 500).show();
					return;
				}
				takePhoto.savePhoto(_data, bm);
				mCamera.startPreview();
				DestoryBitmap.destory(bm);
				m_bSaving = false;
			}
		}
	};

	/**
	 * The albums directory and the t_photo table are created here, before any save can need them;
	 * the camera-button receiver is built here but registered only in onResume.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		takePhoto = new TakePhoto(this, handler);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must precede setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uicamera);
		File file = new File(MainInfo.GetInstance().GetDataPath() + "albums");
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		if (!ugcDB.isTableExits("t_photo")) {
			ugcDB.createTable("t_photo");
		}
		crateButton();
		cameraButtonReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Aborting the ordered broadcast keeps lower-priority receivers from handling the
				// press; onResume registers this receiver at priority 100000.
				this.abortBroadcast();
				if (intent.getAction().equals(Intent.ACTION_CAMERA_BUTTON)) {
					if (m_bStop || m_bSaving) {
						return;
					}
					if (mCamera != null) {
						mCamera.autoFocus(autoFocusCallback);
					}
				}
			}
		};

	}

	private void crateButton() {
		but_takePhoto = (ImageButton) findViewById(R.id.takePhoto);
		but_cancel = (ImageButton) findViewById(R.id.cancel);
		browserPhoto = (ImageButton) findViewById(R.id.browser);
		flash_controller = (ImageButton) findViewById(R.id.flash_controller);

		// Transparent backgrounds leave only the button icons over the preview.
		but_takePhoto.getBackground().setAlpha(0);
		but_cancel.getBackground().setAlpha(0);
		browserPhoto.getBackground().setAlpha(0);
		flash_controller.getBackground().setAlpha(0);
		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		line = (RelativeLayout) findViewById(R.id.camera_menu);
		line2 = (LinearLayout) findViewById(R.id.camera_menu_main);
		line2.setBackgroundColor(Color.argb(150, 83, 83, 83));
		// Slides in from one view-width to the right to its place over 200 ms; hideAction runs the
		// reverse.
		showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		showAction.setDuration(200);
		hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		menuShowed = true;
		flash_on = false;
		hideAction.setDuration(200);
		showActionZoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f);
		showActionZoom.setDuration(200);
		hideActionZoom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f);
		zoomMenuShowed = true;
		hideActionZoom.setDuration(200);
		line.setVisibility(View.VISIBLE);
		// Each tap on the preview toggles the menu bar with the matching slide animation.
		mSurfaceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menuShowed) {
					menuShowed = false;
					zoomMenuShowed = false;
					line.startAnimation(hideAction);
					line.setVisibility(View.GONE);

				} else {
					menuShowed = true;
					zoomMenuShowed = true;
					line.startAnimation(showAction);
					line.setVisibility(View.VISIBLE);
				}
			}
		});
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		but_takePhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				takePicture();
			}
		});

		// Kept disabled until initCamera starts the preview and posts the enable message.
		but_takePhoto.setEnabled(false);

		// The new mode follows flash_on rather than the camera's reported mode, and the preview is
		// stopped and restarted around setParameters.
		flash_controller.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mCamera == null) {
					return;
				}
				mParameters = mCamera.getParameters();
				String flashMode = mCamera.getParameters().getFlashMode();
				if (flash_on) {
					flash_on = false;
					mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
					toast = Toast.makeText(getApplicationContext(), "闪光灯已关",
							200);
					flash_controller.setImageResource(R.drawable.ugc_noflash);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					flash_on = true;
					mParameters.setFlashMode(Parameters.FLASH_MODE_ON);
					toast = Toast.makeText(getApplicationContext(), "闪光灯已开",
							200);
					flash_controller.setImageResource(R.drawable.ugc_flash);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				mCamera.stopPreview();
				mCamera.lock();
				mCamera.setParameters(mParameters);
				mCamera.startPreview();
				flashMode = mCamera.getParameters().getFlashMode();

			}

		});
		// The camera is released before finishing, so it is free for other apps.
		but_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				resetCamera();
				finish();
			}
		});

		browserPhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toMyPhoto();
			}
		});
	}

	/**
	 * 到照片浏览界面
	 */
	private void toMyPhoto() {
		// An empty result shows a dialog; more than 100 photos shows a different dialog instead of
		// opening the browser.
		UgcSqlPhoto sqlPhoto = new UgcSqlPhoto();
		List<Photo> files = new ArrayList<Photo>();
		List<Photo> list = sqlPhoto.getMyPhoto(999, 100, null);
		if (list != null) {
			files.addAll(list);
		}
		if (files == null || files.size() == 0) {
			AlertDialogFactory.createAlertDialoy(TakePhotoActivity.this,
					"我的照片", "没有发现照片，请先拍照!");
			return;
		} else {
			if (files.size() > 100) {
				// 照片过多，提示先整理
				AlertDialogFactory.createAlertDialoy(TakePhotoActivity.this,
						"我的照片", "照片过多，请先整理!");
			} else {
				Intent intent = new Intent();
				intent.setClass(TakePhotoActivity.this, NewMyPhoto.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Opens the camera on a key press if the timer has not done so yet; key code 27 is always
	 * consumed and starts focus-then-shoot, while other keys go to the superclass.
	 */
	public boolean onKeyDown(int _keyCode, KeyEvent _event) {
		if (m_bInit == false) {
			initCamera();
		}
		boolean ret = false;
		if (_keyCode == 27) {
			if (!m_bSaving) {
				if (mCamera != null) {
					mCamera.autoFocus(autoFocusCallback);
				} else {
					takePicture();
				}
			}
			ret = true;
		} else {
			if ((_keyCode == 27) && (mCamera != null)) {
				mCamera.autoFocus(autoFocusCallback);
			}
			ret = super.onKeyDown(_keyCode, _event);
		}
		return ret;
	}

	/**
	 * Runs on the Timer thread via TimerTaskOpen or on the UI thread via onKeyDown, which is why
	 * button state changes go through handler messages.
	 */
	private void initCamera() {
		if (!m_bInit && !m_bSaving && !bIfPreview) {
			m_bInit = true;
			try {
				mCamera = Camera.open();
			} catch (Exception e) {
				mCamera = null;
				m_bInit = false;
			}

			if (mCamera == null) {
				AlertDialogFactory.createAlertDialoy(this, "",
						"相机设备被占用，无法使用拍照功能。");
			} else {
				bIfPreview = true;
				if ((mCamera != null) && (bIfPreview == true)) {
					Camera.Parameters para = mCamera.getParameters();
					para.setPictureFormat(ImageFormat.JPEG);
					DisplayMetrics dMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
					// Preview and picture sizes are set to the screen size where the camera lists
					// that size, as it refuses others; otherwise it keeps its own.
					Camera.Size screen = mCamera.new Size(dMetrics.widthPixels,
							dMetrics.heightPixels);
					// Example: a 480x800 display sets preview and picture sizes only if the camera
					// lists exactly 480x800; otherwise its defaults stay.
					if (para.getSupportedPreviewSizes().contains(screen))
						para.setPreviewSize(dMetrics.widthPixels,
								dMetrics.heightPixels);
					if (para.getSupportedPictureSizes().contains(screen))
						para.setPictureSize(dMetrics.widthPixels,
								dMetrics.heightPixels);
					mCamera.setParameters(para);
					// Flash off takes effect only through the second setParameters call below.
					para.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					try {
						mCamera.lock();
						mCamera.setParameters(para);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					try {
						mCamera.setPreviewDisplay(mSurfaceHolder);
						mCamera.startPreview();
						// The shutter is re-enabled only if the preview actually started.
						Message msg = handler
								.obtainMessage(TakePhotoConstant.MSG_SET_TAKEPHOTO_ENABLED);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Sent once per successful open so the user learns whether a GPS fix already
				// exists.
				Message msg = handler.obtainMessage(TakePhotoConstant.GPS_STATE);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Clears every flag so the next initCamera can reopen the camera.
	 */
	private void resetCamera() {
		m_bSaving = false;
		if ((mCamera != null) && (bIfPreview == true)) {

			mCamera.release();
			mCamera = null;
		}
		m_bInit = false;
		bIfPreview = false;
		isopen = false;
		m_bSaving = false;
	}

	/**
	 * The button is disabled and m_bSaving set before takePicture, so repeated presses are ignored
	 * until jpegCallback runs.
	 */
	private void takePicture() {
		if (!m_bSaving && mCamera != null && this.bIfPreview) {
			Message msg = handler
					.obtainMessage(TakePhotoConstant.MSG_SET_TAKEPHOTO_DISENABLED);
			handler.sendMessage(msg);
			Toast.makeText(this, R.string.toast_photograph, 500).show();
			m_bSaving = true;
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	}

	public void surfaceChanged(SurfaceHolder _surfaceholder, int _format,
			int _w, int _h) {
		_surfaceholder.setFixedSize(_w, _h);
		_surfaceholder.setFormat(_format);
	}

	public void surfaceCreated(SurfaceHolder _surfaceholder) {

	}

	/**
	 * Deletes the fixed default snapshot file and releases the camera when the preview surface
	 * goes away.
	 */
	public void surfaceDestroyed(SurfaceHolder _surfaceholder) {
		try {
			takePhoto.delFile();
			if (mCamera != null) {
				mCamera.release();
				m_bInit = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		DestoryBitmap.destory(bm);
		cameraButtonReceiver = null;
		locationReceiver = null;
		super.onDestroy();
	}

	/**
	 * Cancelling the timer stops a pending open from firing after pause; WakeOff and keyguard
	 * re-enabling undo what onResume turned on.
	 */
	public void onPause() {
		MainInfo.GetInstance().WakeOff();
		m_oOpenTimer.cancel();
		resetCamera();
		if (m_KeyLock != null) {
			m_KeyLock.reenableKeyguard();
		}
		super.onPause();
	}

	/**
	 * A new Timer is made on each resume because a cancelled java.util.Timer cannot schedule
	 * again.
	 */
	public void onResume() {
		m_oOpenTimer = new Timer();
		TimerTask task = new TimerTaskOpen();
		m_oOpenTimer.schedule(task, 500);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.CAMERA_BUTTON");
		intentFilter.setPriority(100000);
		registerReceiver(cameraButtonReceiver, intentFilter);
		m_bStop = false;
		gpsReceiver.ReStartGPS();
		MainInfo.GetInstance().WakeOn();
		if (m_KeyLock == null) {
			KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			m_KeyLock = mKeyguardManager.newKeyguardLock("navito");
		}
		m_KeyLock.disableKeyguard();
		super.onResume();
	}

	/**
	 * Unregisters the receiver that onResume registered, keeping the two calls paired.
	 */
	public void onStop() {
		m_bStop = true;
		unregisterReceiver(cameraButtonReceiver);
		if (gpsReceiver.StopGPS()) {
			m_bStop = true;
		}
		super.onStop();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Opens the camera on the Timer's background thread, 500 ms after onResume schedules it.
	 */
	class TimerTaskOpen extends TimerTask {

		@Override
		public void run() {
			initCamera();
		}

	}
}
