/*
 * Destination chooser of the traffic channels: the user picks a favourite (CollectionSelect) and
 * the choice goes back to the caller as it came, extras name (String), lon and lat (int) with
 * RESULT_OK; backing out gives RESULT_CANCELED.
 */
package com.evleria.navi.traffic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class setDes extends Activity {
	private static final int SELECT_COLLECTION = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(this, CollectionSelect.class), SELECT_COLLECTION);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}
}
