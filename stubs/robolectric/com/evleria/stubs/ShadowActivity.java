/*
 * The phone's own Activity.removeDialog for the host: on Android it dismisses the managed dialog
 * of that id before it forgets it, while Robolectric's ShadowActivity only forgets it, so a
 * progress dialog that the app removes would stay on the screen. The rest is the host's own.
 */
package com.evleria.stubs;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Activity.class)
public class ShadowActivity extends org.robolectric.shadows.ShadowActivity {
	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog dialog = getDialogById(id);
		if (dialog != null) {
			dialog.dismiss();
		}
		super.removeDialog(id);
	}
}
