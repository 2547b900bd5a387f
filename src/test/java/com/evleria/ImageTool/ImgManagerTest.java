package com.evleria.ImageTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Crossing pictures from a picture pack: header end, then name/start/length records, starts counted from the header end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void readsThePicturesOfAPack() throws Exception {
		byte[] a = png(40, 30), b = png(20, 10);
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(head);
		h.writeUTF("a1.png");
		h.writeLong(1);
		h.writeInt(a.length);
		h.writeUTF("b2.png");
		h.writeLong(1 + a.length);
		h.writeInt(b.length);
		File pack = tmp.newFile("image.bin");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(pack))) {
			out.writeLong(8 + head.size());
			head.writeTo(out);
			out.write(a);
			out.write(b);
		}
		ImgManager m = new ImgManager(pack.getPath());
		assertEquals(40, m.getImg("a1.png").getWidth());
		assertEquals(10, m.getImg("b2.png").getHeight());
		assertNull(m.getImg("c3.png"));
		assertNull(m.getImg(" "));
		m.closeImgMgr();
	}
}
