/*
 * Stand-in for the phone's camera (a Robolectric shadow of android.hardware.Camera): Robolectric's own
 * camera shadow, whose takePicture hands the JPEG callback an empty picture, here hands it a picture
 * of the set picture size (a JPEG of one colour), as a camera sensor would; and focusing, which
 * that shadow leaves pending, succeeds at once.
 */
package com.evleria.stubs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class ShadowCamera extends org.robolectric.shadows.ShadowCamera {
	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void autoFocus(Camera.AutoFocusCallback cb) {
		super.autoFocus(cb);
		invokeAutoFocusCallback(true, camera);
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		super.takePicture(shutter, raw, null);
		if (jpeg != null) {
			Camera.Size size = getParameters().getPictureSize();
			BufferedImage img = new BufferedImage(Math.max(size.width, 1), Math.max(size.height, 1), BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(new Color(0x3a7bd5));
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "jpg", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}
}
