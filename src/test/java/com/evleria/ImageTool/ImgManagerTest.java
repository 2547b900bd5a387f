package com.evleria.ImageTool;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.evleria.TestEnv;
import com.evleria.navi.MainInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Crossing pictures from the data folder's picture pack, as the navigation panel opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgManagerTest {
	@Test
	public void readsThePicturesOfThePack() throws Exception {
		TestEnv.layData();
		ImgManager m = new ImgManager(MainInfo.GetInstance().GetDataPath() + "locdata/crossingpic/image.bin");
		// the first and the last picture of the pack: each start is counted from the header's end
		assertNotNull(m.getImg("jtks.png"));
		assertNotNull(m.getImg("dehl_r.png"));
		assertNull(m.getImg("jtks.PNG"));
		assertNull(m.getImg(" "));
		m.closeImgMgr();
	}
}
