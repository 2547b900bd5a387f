/*
 * Sets a stored photo's position in three ways from the photo menu: from a keyword search result,
 * from a favourite returned by the favourites chooser, and from a location fix. A second test
 * reaches positioning through the failure dialog of a photo with x 0. After each "坐标获取成功，请保存!"
 * prompt is confirmed, the test reads the single stored photo back and checks its x.
 */
package com.evleria.ugc.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.evleria.navi.Collection;
import com.evleria.navi.R;
import com.evleria.ugc.Ugc;
import com.evleria.ugc.photo.facade.EditPositionImpl;
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.sql.UgcSqlPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Setting where a photo of mine was taken: by a keyword search, from my favourites or by a fix. */
@RunWith(RobolectricTestRunner.class)
public class EditResultTest {
	/**
	 * Each test keeps exactly one photo, so the first row of the list is the one being edited.
	 */
	private static Photo stored() {
		return new UgcSqlPhoto().getMyPhoto(999, 100, null).get(0);
	}

	@Test
	public void thePlaceComesFromASearchedPoiAFavouriteOrAFix() {
		Ugc.open();
		Ugc.takePhoto(Ugc.start(PositionPhoto.class, new Intent()), 419123700, 143632555);
		NewMyPhoto my = Ugc.start(NewMyPhoto.class, new Intent());
		Ugc.click((ListView) my.findViewById(R.id.listmyphoto), 0);
		Ugc.pick(3);
		Ugc.pick(1);
		// The newest dialog is the keyword search, which takes the search name before OK.
		AlertDialog search = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.search_name)).setText("故宫");
		Ugc.ok();

		EditResult pois = Ugc.follow(my, EditResult.class);
		Ugc.click(pois.getListView(), 0);
		Ugc.shows("坐标获取成功，请保存!");
		Ugc.ok();
		// The first search result's coordinates replace those the photo was taken with.
		assertEquals(419009760, stored().getX());
		assertEquals(143691055, stored().getY());

		NewMyPhoto again = Ugc.follow(pois, NewMyPhoto.class);
		Ugc.click((ListView) again.findViewById(R.id.listmyphoto), 0);
		Ugc.pick(3);
		Ugc.pick(2);
		Intent chooser = Ugc.next(again);
		assertEquals(Collection.class.getName(), chooser.getComponent().getClassName());
		// The chooser's answer is simulated as a "poi" extra holding "x,y", and its first number
		// becomes the stored x.
		shadowOf(again).receiveResult(chooser, 1, new Intent().putExtra("poi", "419064620,143723555"));
		Ugc.ok();
		assertEquals(419064620, stored().getX());

		// or from a position fix
		NewMyPhoto third = Ugc.follow(again, NewMyPhoto.class);
		Ugc.click((ListView) third.findViewById(R.id.listmyphoto), 0);
		Ugc.pick(3);
		Ugc.pick(0);
		// The fix is simulated only after the position menu asked for it, so a listener is already
		// registered to receive it.
		fixAtTiananmen(third);
		Ugc.shows("坐标获取成功，请保存!");
		Ugc.ok();
		// 116.3975 degrees times 3,600,000 gives about 419,031,000, and a tolerance of 1 absorbs
		// rounding.
		assertEquals(116.3975 * 3600000, stored().getX(), 1);
	}

	/** A GPS fix at 116.3975, 39.9087. */
	private static void fixAtTiananmen(Context c) {
		// The fix goes through Robolectric's shadow LocationManager, so any listener the screen
		// registered for GPS updates receives it.
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.3975);
		fix.setLatitude(39.9087);
		shadowOf(lm).simulateLocation(fix);
	}

	@Test
	public void aPlaceNotFoundIsFoundByTheFixThatTheFailureOffers() {
		Ugc.open();
		Ugc.takePhoto(Ugc.start(PositionPhoto.class, new Intent()), 419009760, 143663755);
		NewMyPhoto my = Ugc.start(NewMyPhoto.class, new Intent());
		// a place without a position (x 0): the failure dialog's 保存 starts positioning
		Photo unplaced = stored();
		unplaced.setX(0);
		new EditPositionImpl(my).saveGps(unplaced);
		Ugc.shows("定位失败");
		Ugc.ok();
		// The fix is simulated after OK is pressed, because pressing OK is what starts the
		// positioning.
		fixAtTiananmen(my);
		Ugc.shows("坐标获取成功，请保存!");
		Ugc.ok();
		assertEquals(116.3975 * 3600000, stored().getX(), 1);
	}
}
