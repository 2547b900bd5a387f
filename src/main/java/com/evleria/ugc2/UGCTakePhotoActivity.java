/*
 * Runs a full-screen camera screen that opens a device camera, shows its preview, takes JPEG
 * photos and hands each one to UGCTakePhoto for saving, while a GPS receiver supplies the position
 * that is announced to the user. Switching cameras, shooting without autofocus and toggling the
 * flash are posted as codes 0, 1 and 2 to mCameraHandler, and autofocus results come back through
 * cb. Both paths end in takePicture, whose JPEG callback restarts the preview. A shared set of
 * boolean flags (m_bInit, bIfPreview, m_bSaving, m_bAutoFocusing, m_bTakePicture,
 * m_bTakingPicture, m_bSwitching) lets every path refuse to start while another camera operation
 * is running. initCamera opens the camera about 500 ms after onResume, and resetCamera releases it
 * in onPause or before leaving, so each open is paired with that release.
 */
package com.evleria.ugc2;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.NavitoActivity;
import com.evleria.navi.R;
import com.evleria.tts.SoundPlayerControler;
import com.evleria.ugc2.camera.CameraPreview;
import com.evleria.ugc2.camera.GpsReceiver;
import com.evleria.ugc2.camera.RotateImageView;
import com.evleria.ugc2.camera.UGCTakePhoto;
import com.evleria.ugc2.camera.VerticalSeekBar;
import com.evleria.ugc2.camera.VerticalSeekBar.OnSeekBarChangeListener;
import com.evleria.ugc2.data.UGCAlertDialogFactory;
import com.evleria.ugc2.data.UGCPhotoItem;
import com.evleria.ugc2.logic.UGCDestoryBitmap;
import com.evleria.ugc2.logic.UGCSqlPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UGCTakePhotoActivity extends NavitoActivity {
	private CameraPreview mCameraPreview;
	private UGCTakePhoto takePhoto;
	private RotateImageView but_takePhoto, but_cancel, browserPhoto, flash_controller;
	private SurfaceHolder mSurfaceHolder;
	private Parameters mParameters;
	private VerticalSeekBar seek;
	private RelativeLayout line;
	private LinearLayout line2;
	private LinearLayout line3;
	private Animation showAction;
	private Animation hideAction;
	private Animation showActionZoom;
	private Animation hideActionZoom;
	/**
	 * menuShowed tracks whether the side menu and zoom bar are visible; each tap on the preview
	 * flips it and runs the matching animations.
	 */
	boolean menuShowed, zoomMenuShowed;
	/**
	 * Mirrors the flash mode last applied; message 2 flips it, and a camera switch sets it again
	 * from the new camera's parameters.
	 */
	boolean flash_on;
	private RotateImageView m_oCameraSwitch;
	
	/**
	 * True from the start of initCamera until resetCamera runs or the open fails, so the timer and
	 * a key press cannot both open the camera.
	 */
	private boolean m_bInit = false;
	/**
	 * Set by takePicture and cleared by the JPEG callback or resetCamera; while set, new shots,
	 * flash toggles and camera switches are refused.
	 */
	private boolean m_bSaving = false;
	/**
	 * Becomes true once a camera has opened; resetCamera releases the camera only in that case,
	 * and takePicture requires it.
	 */
	private boolean bIfPreview = false;
	/**
	 * Set before an autofocus request and cleared in cb, in the JPEG callback or in resetCamera.
	 */
	private boolean m_bAutoFocusing = false;
	/**
	 * Marks that a shot was requested; takePicture does nothing unless it is set, which is why a
	 * focus-key autofocus clears it.
	 */
	private boolean m_bTakePicture = false;
	private boolean m_bSwitching = false;
	private boolean m_bTakingPicture = false;
	private Camera mCamera = null;
	private Toast toast = null;
	private int mLastOrientation = 0;
	/**
	 * Stays 1 below API level 9, which hides the switch-camera button.
	 */
	private int m_nCameraCount = 1;
	private int m_nCurrentCamera = 0;
	private Context m_oContext = null;
	KeyguardManager.KeyguardLock m_KeyLock = null;
	/**
	 * Opens the camera shortly after onResume; onPause cancels it, so it opens none while paused.
	 */
	private Timer m_oOpenTimer = null;
	private android.hardware.Camera.Parameters para;// 相机参数对象

	private Bitmap bm = null;
	private OrientationEventListener mOrientationListener;
	/**
	 * Static, and set from the received coordinate truncated to int; message 4 treats a lon of 0
	 * as no fix yet.
	 */
	public static int lon = 0;
	public static int lat = 0;

	private UGCSqlPhoto ugcDB = new UGCSqlPhoto();// 数据库保存图片位置和文件名数据

	private GpsReceiver gpsReceiver = new GpsReceiver();

	/**
	 * Runs UI messages on the main thread: 1 stores the MapCoordinate in obj and announces a fix,
	 * 2 and 3 enable and disable the shutter button, and 4 announces whether a fix is present. It
	 * is passed to UGCTakePhoto and used by initCamera and takePicture.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MapCoordinate cord = (MapCoordinate) msg.obj;
				lon = cord.x;
				lat = cord.y;
				SoundPlayerControler.getInstance().playInThread(
						MainInfo.GetInstance().getToastHander(),
						1,
						getText(R.string.toast_photo_gps_ok).toString(), -1,
						false);
				break;
			case 2: // 启用拍照按钮
				but_takePhoto.setEnabled(true);
				but_takePhoto.invalidate();
				break;
			case 3:// 禁用拍照按钮
				but_takePhoto.setEnabled(false);
				but_takePhoto.invalidate();
				break;
			case 4:
				if (lon == 0) {
					SoundPlayerControler.getInstance().playInThread(
							MainInfo.GetInstance().getToastHander(),
							1,
							getText(R.string.toast_photo_gps_no_ok).toString(),
							-1, false);
				} else {
					SoundPlayerControler.getInstance().playInThread(
							MainInfo.GetInstance().getToastHander(),
							1,
							getText(R.string.toast_photo_gps_ok).toString(),
							-1, false);
				}
				break;
			}
		}
	};

	/**
	 * Runs camera operations one at a time on the main thread: 0 switches camera, 1 shoots without
	 * autofocus, 2 toggles the flash. Senders check hasMessages first, so repeated taps queue at
	 * most one message of each kind.
	 */
	private Handler mCameraHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A switch is refused while a shot, a save, a focus or another switch is in
				// progress, because those paths still use mCamera.
				if (m_bSaving || m_bAutoFocusing || m_bSwitching
						|| m_bTakePicture || m_bTakingPicture) {
					break;
				}
				m_bSwitching = true;
				if (null != mCamera) {
					// The held camera is released before another is opened, and the preview is
					// detached from it.
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
					mCameraPreview.setCamera(null);
				}
				// Cycles through the camera indices; with 2 cameras, 0 becomes 1 and then 0 again.
				m_nCurrentCamera = (m_nCurrentCamera + 1) % m_nCameraCount;
				mCamera = Camera.open(m_nCurrentCamera);
				Camera.Parameters para = mCamera.getParameters();

				para.setPictureFormat(ImageFormat.JPEG);
				para.setFlashMode(Parameters.FLASH_MODE_OFF);
				List<Size> oLsize = para.getSupportedPictureSizes();
				Size psize = null;

				// Keeps the largest size whose area is below CONST, and drops the current pick
				// whenever its area is above CONST. Example: for sizes 2048x1536, 640x480 and
				// 800x600, 640x480 replaces the oversized first pick, then 800x600 (480000)
				// replaces it as the larger size below the limit.
				for (int i = 0; i < oLsize.size(); i++) {
					Size size = oLsize.get(i);
					if (psize == null) {
						psize = size;
					} else {
						int CONST = 921599;
						int res_size = size.height * size.width;
						int res_psize = psize.height * psize.width;
						if (res_size < CONST && res_psize < CONST
								&& res_size > res_psize) {
							psize = size;
						} else if (res_psize > CONST) {
							psize = size;
						}
					}
				}
				para.setPictureSize(psize.width, psize.height);

				if (para != null) {
					mCamera.setParameters(para);
				}

				// The preview surface must be attached before startPreview.
				mCameraPreview.setCamera(mCamera);
				mCamera.startPreview();
				List<String> flashModes = mCamera.getParameters()
						.getSupportedFlashModes();

				// The flash button is usable only when both on and off are supported; otherwise,
				// as for a camera without flash modes, it is disabled and shows the off icon.
				if (flashModes != null
						&& (flashModes.contains(Camera.Parameters.FLASH_MODE_ON))
						&& (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF))) {
					flash_controller.setEnabled(true);
					if (mCamera.getParameters().getFlashMode()
							.equals(Parameters.FLASH_MODE_ON)) {
						flash_controller.setImageResource(R.drawable.ugc_flash);
						flash_on = true;
					} else if (mCamera.getParameters().getFlashMode()
							.equals(Parameters.FLASH_MODE_OFF)) {
						flash_controller
								.setImageResource(R.drawable.ugc_noflash);
						flash_on = false;
					}
				} else {
					flash_controller.setEnabled(false);
					flash_controller.setImageResource(R.drawable.ugc_noflash);
				}
				m_bSwitching = false;
				break;
			case 1:
				// m_bTakingPicture is held around the call so that cb cannot start a second
				// capture inside it.
				if (m_bSwitching || m_bTakingPicture) {
					break;
				}
				m_bTakingPicture = true;
				takePicture();
				m_bTakingPicture = false;
				break;
			case 2:
				// Flips flash_on and the flash mode, then restarts the preview so the new
				// parameters apply; the results of the getFlashMode calls are discarded. A camera
				// that lacks on or off, such as one without flash, is left as it is.
				mParameters = mCamera.getParameters();
				mCamera.getParameters().getFlashMode();
				List<String> supportedFlash = mParameters.getSupportedFlashModes();
				if (supportedFlash == null
						|| !supportedFlash.contains(Parameters.FLASH_MODE_ON)
						|| !supportedFlash.contains(Parameters.FLASH_MODE_OFF)) {
					break;
				}
				if (flash_on) {
					flash_on = false;
					mParameters.setFlashMode("off");
					SoundPlayerControler.getInstance().playInThread(
							MainInfo.GetInstance().getToastHander(),
							1, "闪光灯已关", -1, false);
					flash_controller.setImageResource(R.drawable.ugc_noflash);
				} else {
					flash_on = true;
					mParameters.setFlashMode("on");
					SoundPlayerControler.getInstance().playInThread(
							MainInfo.GetInstance().getToastHander(),
							1, "闪光灯已开", -1, false);
					flash_controller.setImageResource(R.drawable.ugc_flash);
				}

				// The preview is stopped and the camera locked before setParameters. If lock
				// throws, the code waits 500 ms on the camera's monitor (wait needs the
				// synchronized block) and retries once.
				mCamera.stopPreview();
				try {
					mCamera.lock();

				} catch (Exception e2) {
					synchronized (mCamera) {
						try {
							mCamera.wait(500);// 如果锁失败，等待再次获取
							mCamera.lock();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				mCamera.setParameters(mParameters);
				mCamera.startPreview();
				mCamera.getParameters().getFlashMode();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Shoots whether or not focus succeeded. takePicture still checks m_bTakePicture, so an
	 * autofocus started by the focus key alone takes no photo. m_bAutoFocusing is cleared in both
	 * cases.
	 */
	private AutoFocusCallback cb = new AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera mCamera) {
			if (success) {
				if (null != mCamera && !m_bTakingPicture) {
					m_bTakingPicture = true;
					takePicture();
					m_bTakingPicture = false;
				}

			} else {
				if (!m_bTakingPicture) {
					m_bTakingPicture = true;
					takePicture();
					m_bTakingPicture = false;
				}

			}
			m_bAutoFocusing = false;
		}
	};

	private ShutterCallback shutterCallback = new ShutterCallback() {// 快门事件 no thing yet

		@Override
		public void onShutter() {

		}
	};

	/**
	 * Ignores the raw data and only plays the toast_preserve announcement.
	 */
	private PictureCallback rawCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			SoundPlayerControler.getInstance().playInThread(
					MainInfo.GetInstance().getToastHander(),
					1,
					getText(R.string.toast_preserve).toString(), -1, false);
		}
	};

	/**
	 * With data, it saves the photo through takePhoto.savePhoto, restarts the preview that
	 * takePicture stopped, frees bm and clears the busy flags so the next shot is allowed. Null
	 * data only plays the out-of-memory announcement.
	 */
	private PictureCallback jpegCallback = new PictureCallback() {// 处理jpg
		@Override
		public void onPictureTaken(final byte[] _data, Camera _camera) {
			if (null != mCamera) {
				if (_data == null) {
					SoundPlayerControler.getInstance().playInThread(
							MainInfo.GetInstance().getToastHander(),
							1,
							getText(R.string.toast_camera_oom).toString(), -1,
							false);
				} else {
					takePhoto.savePhoto(_data, bm);
					
					mCamera.startPreview();
					UGCDestoryBitmap.destory(bm);
					m_bSaving = false;
					m_bTakePicture = false;
					m_bAutoFocusing = false;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_oContext = this;
		// Camera indices need API level 9; the loop keeps the last back-facing camera it finds, or
		// 0 if there is none.
		if (Build.VERSION.SDK_INT >= 9) {
			m_nCameraCount = Camera.getNumberOfCameras();
			CameraInfo cameraInfo = new CameraInfo();
			for (int i = 0; i < m_nCameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					m_nCurrentCamera = i;
				}
			}
		}
		takePhoto = new UGCTakePhoto(this, handler);
		Window win = getWindow();

		// The window flags and requestWindowFeature must come before setContentView, which the
		// platform requires for window features.
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uicamera);
		// Creates the albums folder under the data path if it is not already a directory.
		File file = new File(
				MainInfo.GetInstance().GetDataPath() + "albums");// 创建闪拍文件夹
		if (!file.isDirectory()) {
			file.mkdirs();
		}

		// 初始化数据，并创建当前类型表
		if (!ugcDB.isTableExits("t_photo")) {
			ugcDB.createTable("t_photo");
		}

		gpsReceiver.getBroadcastReceiver(UGCTakePhotoActivity.this);// 初始化GPS广播
		crateButton();

		// Adds 90 to the sensor angle, rounds it to a quadrant and rotates the icons only when the
		// quadrant changes. Example: 100 becomes 190, which rounds to 180; 350 becomes 440, which
		// rounds to 90.
		mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {

				if (orientation != ORIENTATION_UNKNOWN) {
					orientation += 90;
				}

				orientation = roundOrientation(orientation);

				if (orientation != mLastOrientation) {
					mLastOrientation = orientation;
					setOrientationIndicator(mLastOrientation);
				}
			}
		};

		mOrientationListener.enable();
	}
	/**
	 * Looks up the five rotating buttons by id on each call and gives them all the same degree.
	 */
	public void setOrientationIndicator(int degree) {
		RotateImageView redoImage = (RotateImageView) findViewById(R.id.takePhoto);
		redoImage.setDegree(degree);

		RotateImageView doneImage = (RotateImageView) findViewById(R.id.cancel);
		doneImage.setDegree(degree);
		
		RotateImageView showPhotoImage = (RotateImageView) findViewById(R.id.browser);
		showPhotoImage.setDegree(degree);
		
		RotateImageView flashImage = (RotateImageView) findViewById(R.id.flash_controller);
	
		flashImage.setDegree(degree);	
		
		RotateImageView switchImage = (RotateImageView) findViewById(R.id.switch_camera);
		
		switchImage.setDegree(degree);
	}

	/**
	 * Maps an angle to the nearest of 0, 90, 180 or 270 using 45-degree boundaries. Example: 300
	 * gives 270, and 330 gives 0.
	 */
	public int roundOrientation(int orientationInput) {
		int orientation = orientationInput;
		int retVal;

		// The unknown value -1 is treated as 0.
		if (orientation == -1) {
			orientation = 0;
		}
		orientation = orientation % 360;
		if (orientation < 45) {
			retVal = 0;
		} else if (orientation < 135) {
			retVal = 90;
		} else if (orientation < 225) {
			retVal = 180;
		} else if (orientation < 315) {
			retVal = 270;
		} else {
			retVal = 0;
		}

		return retVal;
	}
	
	/**
	 * Finds the views and sets their sizes, the slide animations and all listeners; it must run
	 * after setContentView so that findViewById finds the layout.
	 */
	private void crateButton() {// 显示缩放按钮,拍照按钮，缩放，以及返回上级页面按钮
		but_takePhoto = (RotateImageView)findViewById(R.id.takePhoto);
		but_cancel = (RotateImageView)findViewById(R.id.cancel);
		browserPhoto = (RotateImageView)findViewById(R.id.browser);
		flash_controller = (RotateImageView)findViewById(R.id.flash_controller);
		seek = (VerticalSeekBar) findViewById(R.id.seek);
		seek.setVisibility(View.INVISIBLE);
		
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		// Each button is 120 px wide and a quarter of the screen height tall; on an 800 px tall
		// screen that is 200 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, dMetrics.heightPixels / 4);
		
		but_takePhoto.setLayoutParams(params);
		but_cancel.setLayoutParams(params);
		browserPhoto.setLayoutParams(params);
		flash_controller.setLayoutParams(params);
		
		mCameraPreview = (CameraPreview) findViewById(R.id.mCameraPreview);
		mSurfaceHolder = mCameraPreview.getHolder();
		line = (RelativeLayout) findViewById(R.id.camera_menu);
		line2 = (LinearLayout) findViewById(R.id.camera_menu_main);
		line2.setBackgroundColor(Color.argb(150, 83, 83, 83));
		line3 = (LinearLayout) findViewById(R.id.zoom_controller);
		// The menu slides in from one of its own widths to the right, and hides by sliding back
		// out. The zoom bar does the same vertically, from one of its own heights below.
		showAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showAction.setDuration(200);

		hideAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		// The menu starts visible, matching the setVisibility call below.
		menuShowed = true;
		flash_on = false;
		hideAction.setDuration(200);
		showActionZoom = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showActionZoom.setDuration(200);
		hideActionZoom = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		zoomMenuShowed = true;
		hideActionZoom.setDuration(200);
		line.setVisibility(View.VISIBLE);
		mCameraPreview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuShowed) {
					menuShowed = false;
					line.startAnimation(hideAction);
					line.setVisibility(View.GONE);
					line3.startAnimation(hideActionZoom);
					line3.setVisibility(View.GONE);

				} else {
					menuShowed = true;
					line.startAnimation(showAction);
					line.setVisibility(View.VISIBLE);
					line3.startAnimation(showActionZoom);
					line3.setVisibility(View.VISIBLE);
				}
			}
		});

		but_takePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A press is ignored while a save, shot or focus is running.
				if (m_bSaving || m_bTakingPicture || m_bAutoFocusing) {
					return;
				}

				if (null != mCamera) {
					m_bTakePicture = true;
				}
				// With autofocus, it focuses first and cb shoots. Otherwise it posts message 1.
				// With no camera, isSupportAutoFocus returns false and takePicture then does
				// nothing because mCamera is null.
				if (isSupportAutoFocus(mCamera)) {
					m_bAutoFocusing = true;
					mCamera.autoFocus(cb );
				} else {			
					if (!mCameraHandler.hasMessages(1)) {
						mCameraHandler.sendEmptyMessage(1);
					}
				}
			}
		});
		// The button stays disabled until initCamera posts message 2 after the preview starts.
		but_takePhoto.setEnabled(false);

		flash_controller.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_bSaving || m_bAutoFocusing) {
					return;
				}

				// The flash is toggled only with an open camera and no capture running.
				if (null != mCamera && !m_bTakingPicture) {
					if (!mCameraHandler.hasMessages(2)) {
						mCameraHandler.sendEmptyMessage(2);
					}
				}
			}
		});

		but_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The camera is released before the result is set and the screen finishes.
				resetCamera();

				Intent spIntent = new Intent();
				spIntent.setClass(UGCTakePhotoActivity.this, UGCMainActivity.class);
				setResult(UGCMainActivity.RESULTCODE_TAKEPHOTO, spIntent);
				finish();
			}
		});
		browserPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				toMyPhoto();
			}
		});

		// Uses progress times 5 as the zoom index and applies it only when it is within
		// getMaxZoom. Example: progress 4 gives 20, which is applied when the maximum is 30;
		// progress 7 gives 35, which is ignored.
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress,
					boolean fromUser) {
				Camera.Parameters p = mCamera.getParameters();
				int max = p.getMaxZoom();
				if ((seek.getProgress() * 5) <= max) {
					if (mCamera.getParameters().isSmoothZoomSupported()) {
						mCamera.startSmoothZoom(seek.getProgress() * 5);
					} else {
						Camera.Parameters para = mCamera.getParameters();
						para.setZoom(seek.getProgress() * 5);
						mCamera.setParameters(para);
					}
				}
			}
		});

		m_oCameraSwitch = (RotateImageView)findViewById(R.id.switch_camera);
		// With one camera the switch button is hidden and gets no listener.
		if (m_nCameraCount <= 1) {
			m_oCameraSwitch.setVisibility(View.GONE);
		} else {
			m_oCameraSwitch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!mCameraHandler.hasMessages(0)) {
						mCameraHandler.sendEmptyMessage(0);
					}
				}
			});
		}
	}

	/**
	 * Reads photo records and, only when there are between 1 and 100, returns to UGCMainActivity
	 * with Tab 4 and finishes. Otherwise it shows a dialog and stays on this screen.
	 */
	private void toMyPhoto() {// 进入我的照片

		UGCSqlPhoto sqlPhoto = new UGCSqlPhoto();
		List<UGCPhotoItem> files = new ArrayList<UGCPhotoItem>();
		List<UGCPhotoItem> list = sqlPhoto.getMyPhoto(999, 100, null);
		if (list != null) {
			files.addAll(list);
		}

		if (files == null || files.size() == 0) {// 照片为空
			UGCAlertDialogFactory.createAlertDialoy(UGCTakePhotoActivity.this,
					"我的照片", "没有发现照片，请先拍照!");
			return;
		}
		if (files.size() > 100) {// 大于100的话就提示用户删除
			UGCAlertDialogFactory.createAlertDialoy(UGCTakePhotoActivity.this,
					"我的照片", "照片过多，请先整理!");
			return;
		}

		Intent intent = new Intent();
		intent.setClass(UGCTakePhotoActivity.this, UGCMainActivity.class);
		intent.putExtra("Tab", 4);
		setResult(UGCMainActivity.RESULTCODE_TAKEPHOTO, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Any key press also opens the camera if the timer has not done so yet.
		if (!m_bInit) {
			initCamera();
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resetCamera();
			Intent spIntent = new Intent();
			spIntent.setClass(this, UGCMainActivity.class);
			setResult(UGCMainActivity.RESULTCODE_TAKEPHOTO, spIntent);
			finish();

		} else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			if (m_bSaving || null == mCamera || m_bAutoFocusing
					|| m_bTakingPicture) {
				return true;
			}

			m_bAutoFocusing = true;
			m_bTakePicture = true;

			if (isSupportAutoFocus(mCamera)) {
				mCamera.autoFocus(this.cb);
			} else {
				if (!mCameraHandler.hasMessages(1)) {
					mCameraHandler.sendEmptyMessage(1);
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS) {
			if (null == mCamera || m_bAutoFocusing || m_bTakingPicture) {
				return true;
			}
			m_bAutoFocusing = true;
			m_bTakePicture = false;
			if (isSupportAutoFocus(mCamera)) {
				mCamera.autoFocus(cb);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Scheduled from onResume; it runs initCamera on the Timer's thread.
	 */
	class TimerTaskOpen extends TimerTask {

		@Override
		public void run() {
			initCamera();
		}

	}

	/**
	 * Opens the chosen camera, picks a JPEG picture size with the flash off, locks the camera and
	 * applies the parameters, then starts the preview and posts messages 2 and 4.
	 */
	private void initCamera() {
		if (m_bInit || m_bSaving || bIfPreview) {
			return;
		}
		m_bInit = true;
		try {
			if (Build.VERSION.SDK_INT >= 9) {
				mCamera = Camera.open(m_nCurrentCamera);
			} else {
				mCamera = Camera.open();
			}
		} catch (Exception e) {
			mCamera = null;
			m_bInit = false;
		}

		if (null == mCamera) {
			return;
		} else {
			bIfPreview = true;
		}

		if (null != mCamera && bIfPreview) {
			para = mCamera.getParameters();
			para.setPictureFormat(ImageFormat.JPEG);
			para.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

			List<Size> oLsize = para.getSupportedPictureSizes();
			Size psize = null;
			// Same size choice as the camera switch, but with a limit of 1000000.
			for (int i = 0; i < oLsize.size(); i++) {
				Size size = oLsize.get(i);
				if (psize == null) {
					psize = size;
				} else {
					int CONST = 1000000;
					int res_size = size.height * size.width;
					int res_psize = psize.height * psize.width;
					if (res_size < CONST && res_psize < CONST
							&& res_size > res_psize) {
						psize = size;
					} else if (res_psize > CONST) {
						psize = size;
					}
				}
			}
			para.setPictureSize(psize.width, psize.height);

			// 参数只在成功获取锁之后才设置
			boolean bLocked = true;
			try {
				mCamera.lock();
			} catch (Exception e2) {
				try {
					synchronized (mCamera) {
						try {
							mCamera.wait(500);// 如果锁失败，等待再次获取
							mCamera.lock();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e3) {
					e3.printStackTrace();
					bLocked = false;
				}
			}
			if (bLocked) {
				try {
					mCamera.setParameters(para);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			try {
				mCameraPreview.setCamera(mCamera);
				mCamera.startPreview();
				// Enables the shutter once the preview has started. Message 4 is reached only when
				// a camera was opened, because the null case returned earlier.
				Message msg = handler.obtainMessage(2);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Message msg = handler.obtainMessage(4);
		handler.sendMessage(msg);
	}

	/**
	 * Releases the camera only when one is open and previewing, then clears every state flag so
	 * that initCamera can run again.
	 */
	private void resetCamera() {
		m_bSaving = false;
		if (mCamera != null && bIfPreview) {// 仅在摄像头已打开时释放
			try {
				mCamera.lock();
			} catch (Exception e2) {
				synchronized (mCamera) {
					try {
						mCamera.wait(500);// 如果锁失败，等待再次获取
						mCamera.lock();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// The preview is detached before stopPreview and release, and mCamera is nulled so
			// that later paths see no camera.
			mCameraPreview.setCamera(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		m_bInit = false;
		bIfPreview = false;
		m_bSaving = false;
		m_bTakePicture = false;
		m_bAutoFocusing = false;
	}

	/**
	 * Shoots only when a shot was requested, nothing is being saved and a previewing camera
	 * exists. It disables the shutter through message 3, plays the announcement, then captures
	 * with the three callbacks.
	 */
	private void takePicture() {
		if (!m_bSaving && m_bTakePicture && null != mCamera && bIfPreview) {
			m_bSaving = true;
			Message msg = handler.obtainMessage(3);
			handler.sendMessage(msg);
			SoundPlayerControler.getInstance().playInThread(
					MainInfo.GetInstance().getToastHander(),
					1,
					getText(R.string.toast_photograph).toString(), -1, false);

			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	}

	/**
	 * Returns true only for a non-null camera whose supported focus modes include FOCUS_MODE_AUTO.
	 */
	private boolean isSupportAutoFocus(Camera oIn) {
		if (null == oIn) {
			return false;
		}
		List<String> listFocusModes = oIn.getParameters()
				.getSupportedFocusModes();
		for (String focusMode : listFocusModes) {
			if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onDestroy() {
		// Frees bm through UGCDestoryBitmap before the activity is destroyed.
		UGCDestoryBitmap.destory(bm);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Cancels the camera's pending open, stops the orientation sensor that onResume starts,
		// releases the camera before pausing and re-enables the keyguard that onResume disabled.
		m_oOpenTimer.cancel();
		mOrientationListener.disable();
		resetCamera();
		if (m_KeyLock != null) {
			m_KeyLock.reenableKeyguard();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Opens the camera 500 ms later on a new Timer, restarts GPS and the orientation sensor
		// and disables the keyguard while the screen is shown.
		m_oOpenTimer = new Timer();
		m_oOpenTimer.schedule(new TimerTaskOpen(), 500);
		mOrientationListener.enable();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(Intent.ACTION_CAMERA_BUTTON);
		intentFilter.setPriority(100000);

		gpsReceiver.ReStartGPS();

		if (m_KeyLock == null) {
			m_KeyLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE))
					.newKeyguardLock("navito");
		}
		m_KeyLock.disableKeyguard();
		super.onResume();
	}

	@Override
	public void onStop() {
		// Stops the GPS that onResume restarted.
		gpsReceiver.StopGPS();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 555 finishes this screen; ACTIVITY_FINISH is passed on to the caller with
		// the same data before finishing.
		if (resultCode == 555) {

			finish();
		}

		if (resultCode == ACTIVITY_FINISH) {
			setResult(ACTIVITY_FINISH, data);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
}
