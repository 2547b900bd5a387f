/*
 * Drives the camera screen UGCTakePhotoActivity in Robolectric with ShadowCamera. Each test first
 * registers camera info so that a camera can be opened. The tests then check where a shot is
 * stored, that the shutter works again after a failed save, and that the camera and the
 * orientation sensor are released on pause. One test also checks how the flash behaves on cameras
 * that report no flash modes. An enabled shutter serves throughout as the sign that the camera is
 * ready.
 */
package com.evleria.ugc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.evleria.TestEnv;
import com.evleria.navi.R;
import com.evleria.ugc.Ugc;
import com.evleria.ugc2.data.UGCPhotoItem;
import com.evleria.ugc2.logic.UGCSqlPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** The photo centre's camera. */
@RunWith(RobolectricTestRunner.class)
public class UGCTakePhotoActivityTest {
	@Test
	public void aPhotoIsKeptWithItsThumbnail() {
		Ugc.open();
		// Without a registered CameraInfo for id 0, the shadow has no camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		UGCTakePhotoActivity cam = Ugc.start(UGCTakePhotoActivity.class, new Intent());
		TestEnv.await(cam.findViewById(R.id.takePhoto)::isEnabled);
		cam.findViewById(R.id.takePhoto).performClick();
		// Waits until the local photo store holds the shot; the same query is then run again to
		// read it.
		TestEnv.await(() -> new UGCSqlPhoto().getMyPhoto(999, 100, null).size() == 1);
		List<UGCPhotoItem> mine = new UGCSqlPhoto().getMyPhoto(999, 100, null);
		UGCPhotoItem p = mine.get(0);
		// A photo that has only been taken has flag 0; UGCUpPhotoActivityTest expects 1 once the
		// photo has been uploaded.
		assertEquals(0, p.getFlag());
		assertTrue(new File(p.getLocalPath() + p.getLocalFileName()).exists());
		// The thumbnail sits next to the photo, named by replacing every .jpg with _s.jpg, so
		// IMG1.jpg has IMG1_s.jpg.
		assertTrue(new File(p.getLocalPath() + p.getLocalFileName().replace(".jpg", "_s.jpg")).exists());
	}

	@Test
	public void theShutterWorksAgainAfterAPhotoCouldNotBeSaved() {
		Ugc.open();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		UGCTakePhotoActivity cam = Ugc.start(UGCTakePhotoActivity.class, new Intent());
		View shutter = cam.findViewById(R.id.takePhoto);
		TestEnv.await(shutter::isEnabled);
		// The shot is taken inside Ugc.withoutAlbums and must be answered with T卡空间不足.
		Ugc.withoutAlbums(() -> {
			shutter.performClick();
			Ugc.shows("T卡空间不足");
		});
		// After the failed save, the shutter must be enabled again rather than staying locked.
		TestEnv.await(shutter::isEnabled);
	}

	@Test
	public void noCameraIsHeldOnceTheScreenIsLeftAtOnce() throws InterruptedException {
		Ugc.open();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// Built step by step instead of with setup(), so that pause can follow resume before the
		// camera has been opened.
		ActivityController<UGCTakePhotoActivity> cam = Robolectric.buildActivity(UGCTakePhotoActivity.class, new Intent())
				.create().start().postCreate(null).resume();
		cam.pause();
		// the camera opens half a second after the screen comes up
		Thread.sleep(1000);
		// Runs whatever is pending on the main looper after the wait, so any camera opening
		// scheduled from resume gets its chance to run.
		ShadowLooper.idleMainLooper();
		// mCamera is read by reflection; null means the screen holds no camera.
		assertNull(ReflectionHelpers.getField(cam.get(), "mCamera"));
	}

	@Test
	public void aCameraWithoutFlashKeepsItsFlashOffAndIsSwitchedTo() {
		Ugc.open();
		// Ids 0 and 1 both get a CameraInfo and have flash-mode-values removed from their
		// parameters, so neither camera lists any flash mode.
		for (int id = 0; id < 2; id++) {
			ShadowCamera.addCameraInfo(id, new Camera.CameraInfo());
			Camera c = Camera.open(id);
			c.getParameters().remove("flash-mode-values");
			c.release();
		}
		UGCTakePhotoActivity cam = Ugc.start(UGCTakePhotoActivity.class, new Intent());
		TestEnv.await(cam.findViewById(R.id.takePhoto)::isEnabled);
		// Pressing the flash control on such a camera must leave the flash mode off.
		cam.findViewById(R.id.flash_controller).performClick();
		ShadowLooper.idleMainLooper();
		Camera open = ReflectionHelpers.getField(cam, "mCamera");
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, open.getParameters().getFlashMode());
		// After switching to the other camera, which also lacks flash modes, the flash control
		// must be disabled.
		cam.findViewById(R.id.switch_camera).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(cam.findViewById(R.id.flash_controller).isEnabled());
	}

	@Test
	public void theOrientationSensorIsHeldOnlyWhileTheScreenIsShown() {
		Ugc.open();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Adds an accelerometer so the screen has a sensor to register a listener on.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// setup() takes the screen through to resume, so a listener must already be registered at
		// this point.
		ActivityController<UGCTakePhotoActivity> cam = Robolectric.buildActivity(UGCTakePhotoActivity.class, new Intent()).setup();
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		cam.pause();
		// Pause must remove every listener and resume must add one back; the last pause leaves
		// none registered.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		cam.resume();
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		cam.pause();
	}
}
