/*
 * Checks the camera screen end to end: a location broadcast gives a fix, the shutter stores one
 * photo row with its coordinates and two image files, the camera parameters keep sizes from the
 * camera's own lists, a failed save re-enables the shutter, and pausing early leaves no camera
 * held. Each test opens the shared environment with Ugc.open() before starting the activity.
 */
package com.evleria.ugc.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.util.DisplayMetrics;
import android.widget.ImageButton;

import com.evleria.TestEnv;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.ugc.Ugc;
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.sql.UgcSqlPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoActivityTest {
	@Test
	public void aPhotoIsKeptWithItsThumbnailAndThePlaceOfTheFix() {
		Ugc.open();
		// The field is static, so it is set before the activity starts rather than carried over
		// from whatever ran before in the same process.
		TakePhotoActivity.lon = 0;
		TakePhotoActivity a = Ugc.start(TakePhotoActivity.class, new Intent());
		Location fix = new Location("gps");
		fix.setLongitude(116.3975);
		fix.setLatitude(39.9087);
		// The fix reaches the activity only as a "receiveLocation" broadcast with the Location
		// under "loc", so the action and extra key must match what the activity listens for.
		a.sendBroadcast(new Intent("receiveLocation").putExtra("loc", fix));
		ImageButton shutter = (ImageButton) a.findViewById(R.id.takePhoto);
		// The shutter is awaited until enabled, and only then clicked, so the photo is taken once
		// the screen is ready.
		TestEnv.await(shutter::isEnabled);
		shutter.performClick();

		List<Photo> mine = new UgcSqlPhoto().getMyPhoto(999, 100, null);
		assertEquals(1, mine.size());
		Photo p = mine.get(0);
		// Stored coordinates are degrees times 3,600,000, so 116.3975 is kept as about
		// 419,031,000, within a tolerance of 1.
		assertEquals(116.3975 * 3600000, p.getX(), 1);
		assertEquals(39.9087 * 3600000, p.getY(), 1);
		assertEquals(MainInfo.GetInstance().GetDataPath() + "albums/", p.getPath());
		assertTrue(new File(p.getPath() + p.getFileName()).exists());
		// The thumbnail's name comes from the photo's by replacing ".jpg" with "_s.jpg", for
		// example X.jpg beside X_s.jpg in the same folder.
		assertTrue(new File(p.getPath() + p.getFileName().replace(".jpg", "_s.jpg")).exists());
	}

	@Test
	public void theCameraIsGivenOnlySizesItLists() {
		Ugc.open();
		TakePhotoActivity a = Ugc.start(TakePhotoActivity.class, new Intent());
		TestEnv.await(a.findViewById(R.id.takePhoto)::isEnabled);
		// a phone's camera refuses the screen's size when it is not among its own, so it keeps its own
		Camera camera = ReflectionHelpers.getField(a, "mCamera");
		Camera.Parameters para = camera.getParameters();
		DisplayMetrics screen = a.getResources().getDisplayMetrics();
		// This precondition makes the test meaningful: the screen's size must not be one of the
		// camera's picture sizes, otherwise the last assertion could not tell the two apart.
		assertFalse(para.getSupportedPictureSizes().contains(camera.new Size(screen.widthPixels, screen.heightPixels)));
		assertTrue(para.getSupportedPreviewSizes().contains(para.getPreviewSize()));
		assertNotEquals(camera.new Size(screen.widthPixels, screen.heightPixels), para.getPictureSize());
	}

	@Test
	public void theShutterWorksAgainAfterAPhotoCouldNotBeSaved() {
		Ugc.open();
		TakePhotoActivity a = Ugc.start(TakePhotoActivity.class, new Intent());
		ImageButton shutter = (ImageButton) a.findViewById(R.id.takePhoto);
		TestEnv.await(shutter::isEnabled);
		Ugc.withoutAlbums(() -> {
			shutter.performClick();
			// The save fails while the albums are unavailable, and the user sees this message.
			Ugc.shows("T卡空间不足");
		});
		// The shutter must come back enabled after the failure, or no further photo could be
		// taken.
		TestEnv.await(shutter::isEnabled);
	}

	@Test
	public void noCameraIsHeldOnceTheScreenIsLeftAtOnce() throws InterruptedException {
		Ugc.open();
		ActivityController<TakePhotoActivity> cam = Robolectric.buildActivity(TakePhotoActivity.class, new Intent())
				.create().start().postCreate(null).resume();
		// The pause comes before the delayed open, so the open must notice that the screen has
		// gone.
		cam.pause();
		// the camera opens half a second after the screen comes up
		Thread.sleep(1000);
		// The real sleep outlasts the half-second delay, and idling the main looper runs whatever
		// it posted, so the field is checked only after any open has had its chance.
		ShadowLooper.idleMainLooper();
		assertNull(ReflectionHelpers.getField(cam.get(), "mCamera"));
	}
}
